/*
 * Presents the premium offer, runs the Google Play purchase flow and reports every outcome to
 * Firebase Analytics and Firestore. onCreate either forwards straight to MainActivity or builds
 * the screen and connects a BillingClient. Once connected, it chains the queries: subscription SKU
 * details first, then, if a preference allows, a prepaid product. showPlans then fills the two-row
 * PurchaseAdapter and enables the upgrade button. Tapping a row stores its product in
 * selectedItem, and the button copies it to pendingItem and launches billing. Results from the
 * PurchasesUpdatedListener and the owned-purchase query in onResume both reach handlePurchase,
 * which acknowledges, logs through logPurchase and closes the screen.
 */
package ai.chat.open.chatbot.assistant.ui.activity;

import ai.chat.open.chatbot.assistant.LiveDataCache;
import ai.chat.open.chatbot.assistant.R;
import ai.chat.open.chatbot.assistant.utils.AppPreferences;
import ai.chat.open.chatbot.assistant.utils.AppUtils;
import ai.chat.open.chatbot.assistant.utils.DateUtils;
import ai.chat.open.chatbot.assistant.utils.PurchaseVerifier;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.TimeUtils;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Serves both as a launcher entry (an ACTION_MAIN intent) and as a screen opened inside the app
 * with a "source" extra. Those intent details decide the animations, the analytics and whether
 * closing leads on to MainActivity.
 */
public class UpgradeActivity extends AppCompatActivity {

    /**
     * The initializer runs once the activity object exists, so context is simply this activity; it
     * is used for toasts, preferences, analytics and intents.
     */
    Context context = UpgradeActivity.this;
    /**
     * Holds the caller's "source" extra and stays empty when the intent lacks it. It is attached
     * to analytics events and to every Firestore purchase record.
     */
    public String source = "";
    /**
     * Set in onCreate when the stored first-open time is zero. It turns on the timed splash mask
     * and the check for an already valid purchase.
     */
    boolean firstOpen = false;
    /**
     * Set when the source equals the guide-page source. Every exit path then opens MainActivity
     * itself and logs why the user left.
     */
    boolean fromGuide = false;
    /**
     * Set for any other source extra, and only chooses the upgrade close animation in finish. With
     * no extra, both flags stay false and finish keeps the default transition.
     */
    boolean fromOtherSource = false;
    /**
     * True only for an ACTION_MAIN intent that carries categories. For a returning user this makes
     * onCreate forward to MainActivity instead of showing the offer.
     */
    boolean launchedFromMain = false;
    /**
     * Set by showPlans once both the monthly and the weekly SKU are loaded. The first-open timer
     * reads it at the two-second mark.
     */
    boolean hasPlans = false;
    /**
     * The first-open timer requires this flag together with hasPlans before it reveals the plans
     * instead of leaving for MainActivity.
     */
    private boolean plansReady = false;
    /**
     * Holds the SkuDetails or ProductDetails of the highlighted row. It is null until selectPlan
     * runs, and the upgrade button ignores taps while it is null.
     */
    public Object selectedItem;
    /**
     * Holds the product whose billing flow was launched most recently. logPurchase reads its SKU,
     * currency and price from it, and writes nothing when it is null.
     */
    public Object pendingItem;
    public Button upgradeButton;
    public BillingClient billingClient;
    private View firstOpenMask;
    private ProgressBar maskProgress;
    private RecyclerView purchaseList;
    private PurchaseAdapter adapter;
    private ProgressBar loadingBar;
    private TextView noticeText;
    FirebaseAnalytics analytics;
    private NestedScrollView scrollView;
    private BillingClientStateListener billingStateListener;
    /**
     * Copied from AppPreferences only after the subscription query succeeds, and reset to false
     * when the prepaid query fails. setPlans reads it to decide whether row 0 shows the prepaid
     * product instead of the monthly plan.
     */
    boolean showPrepaidPlan = false;

    // Turns a period such as "P3D", "P1W" or "P1M" into a number of days.
    private String parseTrialDays(String freeTrialPeriod) {
        // Only the single character after the leading "P" is read. The adapter passes only
        // three-character periods, so "P3D" gives "3", "P1W" gives 7 × 1 = "7" and "P2M" gives 2 ×
        // 30 = "60".
        if (freeTrialPeriod.endsWith("D")) {
            return freeTrialPeriod.substring(1, 2);
        }
        if (freeTrialPeriod.endsWith("W")) {
            return String.valueOf(7 * Integer.valueOf(freeTrialPeriod.substring(1, 2)).intValue());
        }
        if (freeTrialPeriod.endsWith("M")) {
            return String.valueOf(30 * Integer.valueOf(freeTrialPeriod.substring(1, 2)).intValue());
        }
        return "";
    }

    /**
     * Only a purchase in the purchased state (1) that is not yet acknowledged reaches
     * acknowledgement and the success path. An acknowledged purchase, such as one replayed from
     * onResume, passes through with no effect. A pending purchase (2) gets a toast, and an
     * unspecified one (0) is only logged.
     */
    private void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == 1) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams.Builder acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder();
                acknowledgePurchaseParams.setPurchaseToken(purchase.getPurchaseToken());
                AcknowledgePurchaseParams acknowledgePurchaseParams2 = acknowledgePurchaseParams.build();
                // The acknowledgement callback may arrive off the main thread. All its work is
                // therefore posted to the UI thread before it touches toasts, LiveData, intents or
                // finish.
                billingClient.acknowledgePurchase(acknowledgePurchaseParams2, new AcknowledgePurchaseResponseListener() {

                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        UpgradeActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Bundle responseDetails = new Bundle();
                                // The response code is turned into a readable message by
                                // PurchaseVerifier and logged for every acknowledgement, whether
                                // it succeeded or not.
                                String billingResponseCode = PurchaseVerifier.getResponseMessage(billingResult.getResponseCode(), context);
                                responseDetails.putString(getString(R.string.event_billing_param_response_code), billingResponseCode);
                                analytics.logEvent(getString(R.string.event_acknowledge_purchase), responseDetails);
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    // Preferences are updated and the purchase is sent for
                                    // verification only after an OK acknowledgement. Any other
                                    // result produces only the analytics event above, and the
                                    // screen stays open.
                                    AppPreferences.setMessageShown(context, true);
                                    AppPreferences.setStoredData1(context, "");
                                    AppUtils.sendPurchaseVerification(UpgradeActivity.this, billingClient, purchase, null);
                                    Toast.makeText(context, getString(R.string.message_thanks_for_your_support), Toast.LENGTH_LONG).show();
                                    // The first product id in the purchase names the plan. Despite
                                    // the variable's name it holds a SKU, which is compared below
                                    // against the five plan ids.
                                    String orderId = purchase.getSkus().get(0);
                                    Bundle acknowledgePurchaseParams = new Bundle();
                                    acknowledgePurchaseParams.putString(getString(R.string.event_key_sku), orderId);
                                    acknowledgePurchaseParams.putString(getString(R.string.event_key_source), source);
                                    acknowledgePurchaseParams.putString(getString(R.string.event_key_position), getString(R.string.event_upgrade_activity));
                                    // Example: a first open 90 minutes ago gives 5,400,000 ms, so
                                    // the minutes bucket becomes ">60", the hours bucket "1" and
                                    // the days value "0". Each value is added only when
                                    // non-negative, so a first-open time later than the current
                                    // clock adds none.
                                    long purchaseIntervalMillis = System.currentTimeMillis() - AppPreferences.getFirstOpen(context);
                                    long purchaseIntervalInMinutes = purchaseIntervalMillis / 60000;
                                    long purchaseIntervalInHours = purchaseIntervalMillis / 3600000;
                                    long purchaseIntervalInDays = purchaseIntervalMillis / 86400000;
                                    if (purchaseIntervalInMinutes >= 0) {
                                        String bucketedInterval = purchaseIntervalInMinutes > 60 ? ">60" : String.valueOf(purchaseIntervalInMinutes);
                                        acknowledgePurchaseParams.putString(getString(R.string.event_key_purchase_interval_minutes), bucketedInterval);
                                    }
                                    if (purchaseIntervalInHours >= 0) {
                                        String bucketedInterval = purchaseIntervalInHours > 72 ? ">72" : String.valueOf(purchaseIntervalInHours);
                                        acknowledgePurchaseParams.putString(getString(R.string.event_key_purchase_interval_hours), bucketedInterval);
                                    }
                                    if (purchaseIntervalInDays >= 0) {
                                        acknowledgePurchaseParams.putString(getString(R.string.event_key_purchase_interval_days), String.valueOf(purchaseIntervalInDays));
                                    }
                                    analytics.logEvent(getString(R.string.event_purchase_complete), acknowledgePurchaseParams);
                                    // Each known plan adds one plan-specific event. A SKU outside
                                    // these five still gets purchase_complete but no plan event.
                                    if (orderId.equals(getString(R.string.sku_premium_yearly))) {
                                        analytics.logEvent(getString(R.string.event_yearly_purchase), null);
                                    } else if (orderId.equals(getString(R.string.sku_premium_weekly))) {
                                        analytics.logEvent(getString(R.string.event_weekly_purchase), null);
                                    } else if (orderId.equals(getString(R.string.sku_premium_monthly))) {
                                        analytics.logEvent(getString(R.string.event_monthly_purchase), null);
                                    } else if (orderId.equals(getString(R.string.sku_premium_1year))) {
                                        analytics.logEvent(getString(R.string.event_1year_purchase), null);
                                    } else if (orderId.equals(getString(R.string.sku_premium_1month))) {
                                        analytics.logEvent(getString(R.string.event_1month_purchase), null);
                                    }
                                    // pendingItem is whatever the button launched last. For a
                                    // purchase replayed from onResume in a new activity it is
                                    // null, and logPurchase then writes nothing.
                                    logPurchase(pendingItem, purchase, BillingClient.BillingResponseCode.OK);
                                    // Publishes 1 on the shared LiveData from LiveDataCache, so
                                    // observers outside this activity learn of the completed
                                    // purchase.
                                    LiveDataCache.getCountLiveData().setValue(1);
                                    // Users from the guide continue into MainActivity with the
                                    // first_open_upgrade extra. A failure to start it is
                                    // swallowed, so finish still runs.
                                    if (fromGuide) {
                                        Bundle eventParams = new Bundle();
                                        eventParams.putString(getString(R.string.event_key_type), getString(R.string.type_purchase_complete));
                                        analytics.logEvent(getString(R.string.event_first_open_upgrade_exit), eventParams);
                                        try {
                                            context.startActivity(new Intent(context, MainActivity.class).putExtra("first_open_upgrade", true));
                                        } catch (Exception ignored) {
                                        }
                                    }
                                    finish();
                                }
                            }
                        });
                    }
                });
            }
        } else if (purchase.getPurchaseState() == 2) {
            // A pending purchase is not acknowledged here. handlePurchase acknowledges only state
            // 1, so the purchase is handled only if it arrives again later in that state.
            showPendingMessage(purchase);
            analytics.logEvent(getString(R.string.event_purchase_pending), null);
        } else if (purchase.getPurchaseState() == 0) {
            analytics.logEvent(getString(R.string.event_purchase_unspecified_state), null);
        }
    }

    /**
     * Shows the same long toast for every pending purchase, whatever its details.
     */
    private void showPendingMessage(Purchase purchase) {
        Toast.makeText(context, getString(R.string.message_purchase_pending), Toast.LENGTH_LONG).show();
    }

    /**
     * Single entry point used by both the purchase listener and the onResume query; it hands every
     * purchase to handlePurchase.
     */
    private void processPurchase(Purchase purchase) {
        handlePurchase(purchase);
    }

    /**
     * Fades the first-open mask over 500 ms, then sets it GONE so it no longer covers the plans or
     * takes touches. It does nothing when the mask was never looked up or is already hidden, so
     * calling it again does not restart the fade.
     */
    private void hideFirstOpenMask() {
        if (firstOpenMask != null && firstOpenMask.getVisibility() == View.VISIBLE) {
            firstOpenMask.animate()
                    .alpha(0f)
                    .setDuration(500)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            firstOpenMask.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {
                        }
                    })
                    .start();
        }
    }

    /**
     * results has two slots: index 0 holds the [monthly, weekly] list, and index 1 holds the
     * prepaid list or null. The method returns without any change unless slot 0 exists and both of
     * its entries are present. For example, if the query returned only weekly plus an unrelated
     * SKU, slot 0 is [null, weekly] and the screen keeps loading. Otherwise it fills the adapter,
     * enables the button and swaps the progress bar for the notice.
     */
    final void showPlans(List<List<?>> results) {
        if (results.get(0) == null) {
            return;
        }
        if (results.get(0).get(0) == null || results.get(0).get(1) == null) {
            return;
        }
        hasPlans = true;
        if (fromGuide) {
            Bundle eventParams = new Bundle();
            eventParams.putString(getString(R.string.event_key_type), "true");
            analytics.logEvent(getString(R.string.key_first_open_upgrade_available), eventParams);
        }
        adapter.setPlans(results);
        upgradeButton.setEnabled(true);
        loadingBar.setVisibility(View.INVISIBLE);
        noticeText.setVisibility(View.VISIBLE);
        analytics.logEvent(getString(R.string.event_premium_plans_visible), null);
    }

    /**
     * Writes one Firestore document per purchase outcome for a SkuDetails or ProductDetails
     * product; any other object returns without writing. With a purchase, the record goes to the
     * purchases collection with the purchase JSON and the interval from first open to purchase
     * time. Without one, it goes to the other collection with the billing response code and the
     * interval from first open to now.
     */
    final void logPurchase(Object productDetails, Purchase purchase, int responseCode) {
        String sku;
        String currencyCode;
        String price;
        if (productDetails == null) {
            return;
        }
        if (productDetails instanceof SkuDetails) {
            SkuDetails skuDetails = (SkuDetails) productDetails;
            sku = skuDetails.getSku();
            currencyCode = skuDetails.getPriceCurrencyCode();
            price = skuDetails.getPrice();
        } else {
            if (!(productDetails instanceof ProductDetails)) {
                return;
            }
            ProductDetails productDetailsDetails = (ProductDetails) productDetails;
            sku = productDetailsDetails.getProductId();
            // For a ProductDetails product, the first pricing phase of the first subscription
            // offer supplies the currency and the formatted price. The adapter displays the same
            // values.
            currencyCode = productDetailsDetails.getSubscriptionOfferDetails().get(0)
                    .getPricingPhases().getPricingPhaseList().get(0).getPriceCurrencyCode();
            price = productDetailsDetails.getSubscriptionOfferDetails().get(0)
                    .getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
        }
        // The Firestore work sits in a try block, so an exception from building or sending the
        // record is reported to Crashlytics instead of escaping the billing callback.
        try {
            FirebaseFirestore firestore = FirebaseFirestore.getInstance();
            Map<String, Object> purchaseData = new HashMap<>();
            purchaseData.put(getString(R.string.event_key_sku), sku);
            purchaseData.put(getString(R.string.field_name_currency_code), currencyCode);
            purchaseData.put(getString(R.string.field_name_price), price);
            purchaseData.put(getString(R.string.field_name_locale), Locale.getDefault().toString());
            purchaseData.put(context.getString(R.string.field_name_time), DateUtils.formatGmtDateTime());
            long firstOpenTimeMillis = AppPreferences.getFirstOpen(UpgradeActivity.this);
            // The raw first-open millis are reused below for the interval, and here they are
            // stored as a formatted GMT timestamp.
            purchaseData.put(getString(R.string.event_key_first_open), DateUtils.formatGmtTimestamp(firstOpenTimeMillis));
            purchaseData.put(getString(R.string.field_name_version), "128 (1.2.8)");
            purchaseData.put(getString(R.string.key_total_chat_count), AppPreferences.getTotalChatCount(UpgradeActivity.this));
            purchaseData.put(getString(R.string.event_key_source), source);
            if (purchase != null) {
                purchaseData.put(getString(R.string.field_name_json), purchase.getOriginalJson());
                StringBuilder purchaseDuration = new StringBuilder();
                // androidx TimeUtils.formatDuration appends the millisecond difference to the
                // builder as compact duration text. The record then keeps elapsed time in readable
                // form.
                TimeUtils.formatDuration(purchase.getPurchaseTime() - firstOpenTimeMillis, purchaseDuration);
                purchaseData.put(getString(R.string.field_name_interval), purchaseDuration.toString());
                purchaseData.put(context.getString(R.string.event_key_type), getString(R.string.purchase_type_completed));
                // add() returns at once with a task, so handlePurchase can go on to finish the
                // activity while the write is still in progress.
                firestore.collection(getString(R.string.collection_name_purchases))
                        .add(purchaseData)
                        .addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
                            @Override
                            public void onSuccess(DocumentReference documentReference) {

                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {

                            }
                        });
            } else {
                StringBuilder purchaseDuration = new StringBuilder();
                TimeUtils.formatDuration(System.currentTimeMillis() - firstOpenTimeMillis, purchaseDuration);
                purchaseData.put(getString(R.string.field_name_interval), purchaseDuration.toString());
                // Failed or aborted flows carry the readable billing response message instead of
                // purchase JSON.
                purchaseData.put(context.getString(R.string.event_billing_param_response_code), PurchaseVerifier.getResponseMessage(responseCode, UpgradeActivity.this));
                firestore.collection(getString(R.string.collection_name_purchases_other))
                        .add(purchaseData)
                        .addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
                            @Override
                            public void onSuccess(DocumentReference documentReference) {

                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {

                            }
                        });
            }
        } catch (Exception e) {
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public void setLoadingState(boolean isLoading) {

    }

    /**
     * overridePendingTransition must come after super.finish to apply to the closing transition.
     * Guide users get the fade, other sources get the upgrade slide, and with neither flag the
     * system default is used.
     */
    @Override
    public void finish() {
        super.finish();
        if (fromGuide) {
            overridePendingTransition(R.anim.fade_in_close_enter, R.anim.fade_out_close_exit);
        } else if (fromOtherSource) {
            overridePendingTransition(R.anim.upgrade_close_enter, R.anim.upgrade_close_exit);
        }
    }

    /**
     * The fragment back stack is popped first. With an empty stack, guide users are sent to
     * MainActivity with an exit event instead of simply closing.
     */
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else if (fromGuide) {
            Bundle eventParams = new Bundle();
            eventParams.putString(getString(R.string.event_key_type), getString(R.string.type_back_pressed));
            analytics.logEvent(getString(R.string.event_first_open_upgrade_exit), eventParams);
            startActivity(new Intent(UpgradeActivity.this, MainActivity.class));
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The offer screen is built when this is the first open or when the intent is not a launcher
     * ACTION_MAIN launch. A returning user who starts the app from the launcher falls to the final
     * else and is sent to MainActivity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DateUtils.refreshIfExpired(getApplicationContext());
        if (getIntent() != null && getIntent().hasExtra("source")) {
            source = getIntent().getStringExtra("source");
            // Any source other than the guide page, including the main-activity and GPT-4 sources,
            // counts as another source.
            if (source.equals(getString(R.string.source_guide_page))) {
                fromGuide = true;
                fromOtherSource = false;
            } else {
                fromGuide = false;
                fromOtherSource = true;
            }
        }
        // Both an action and categories are required. An explicit in-app intent without an action
        // therefore leaves launchedFromMain false and shows the offer.
        if (getIntent() != null && getIntent().getAction() != null && getIntent().getCategories() != null && getIntent().getAction().equals(Intent.ACTION_MAIN)) {
            launchedFromMain = true;
        }
        analytics = FirebaseAnalytics.getInstance(context);
        long firstOpenTimeMillis = AppPreferences.getFirstOpen(UpgradeActivity.this);
        // The code treats a stored first-open time of exactly zero as the first launch.
        firstOpen = firstOpenTimeMillis == 0;
        // The upgrade time is recorded before the branch, so it is updated even when the activity
        // only forwards to MainActivity.
        AppPreferences.setLastUpgradeTime(context, System.currentTimeMillis());
        if (firstOpen || !launchedFromMain) {
            if (firstOpen) {
                // The open animation is applied before the layout is set; the first-open path
                // always uses the fade.
                overridePendingTransition(R.anim.fade_in_open_enter, R.anim.fade_out_open_exit);
                setContentView(R.layout.activity_upgrade);
                // The mask views are looked up only on this path, which is why hideFirstOpenMask
                // checks for null.
                firstOpenMask = findViewById(R.id.firstOpenMask);
                maskProgress = findViewById(R.id.firstOpenMaskProgressBar);
                firstOpenMask.setVisibility(View.VISIBLE);
                maskProgress.setVisibility(View.GONE);
                // Timeline: at 0 ms the mask is visible without a spinner, at 1000 ms the spinner
                // appears, and at 2000 ms the next runnable decides whether the user stays or
                // leaves.
                firstOpenMask.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        firstOpenMask.setVisibility(View.VISIBLE);
                        maskProgress.setVisibility(View.VISIBLE);
                    }
                }, 1000);
                // After the splash delay either reveal the plans or continue to the main screen.
                firstOpenMask.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // If the plans are not both flagged ready at the two-second mark, the user
                        // goes to MainActivity instead of waiting. Both calls sit inside the try,
                        // so if startActivity throws, finish is skipped and the activity stays.
                        if (hasPlans && plansReady) {
                            hideFirstOpenMask();
                        } else {
                            try {
                                startActivity(new Intent(UpgradeActivity.this, MainActivity.class));
                                finish();
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }, 2000);
            } else {
                // The main-activity source and intents without a source get the fade; a GPT-4
                // source or any other source gets the upgrade slide.
                if (fromOtherSource) {
                    if (source.equals(getString(R.string.upgrade_source_open_main_activity))) {
                        overridePendingTransition(R.anim.fade_in_open_enter, R.anim.fade_out_open_exit);
                    } else if (source.startsWith(getString(R.string.upgrade_source_upgrade_to_gpt_4))) {
                        overridePendingTransition(R.anim.upgrade_open_enter, R.anim.upgrade_open_exit);
                    } else {
                        overridePendingTransition(R.anim.upgrade_open_enter, R.anim.upgrade_open_exit);
                    }
                } else {
                    overridePendingTransition(R.anim.fade_in_open_enter, R.anim.fade_out_open_exit);
                }
                setContentView(R.layout.activity_upgrade);
            }
            final View root = findViewById(R.id.root);
            // The root fits system windows only above API 23 (M), and its outline clips its
            // content.
            root.setFitsSystemWindows(Build.VERSION.SDK_INT > Build.VERSION_CODES.M);
            root.setClipToOutline(true);
            Bundle eventParams = new Bundle();
            eventParams.putString(getString(R.string.event_key_source), source);
            analytics.logEvent(getString(R.string.event_upgrade_activity), eventParams);
            upgradeButton = findViewById(R.id.btnUpgrade);
            // The button stays disabled and the spinner visible until showPlans receives both
            // subscription plans.
            upgradeButton.setEnabled(false);
            loadingBar = findViewById(R.id.progressBar);
            loadingBar.setVisibility(View.VISIBLE);
            purchaseList = findViewById(R.id.rvPurchaseItems);
            purchaseList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            // The adapter starts empty; rows appear only after setPlans fills its list.
            adapter = new PurchaseAdapter(new ArrayList<>());
            purchaseList.setAdapter(adapter);
            noticeText = findViewById(R.id.tvPurchaseNotice);
            // This default notice stays hidden until showPlans, and binding row 1 replaces it
            // according to the selected plan's trial.
            noticeText.setText(getString(R.string.purchase_notice_new_with_free_trial));
            noticeText.setVisibility(View.INVISIBLE);
            // Receives the results of flows launched by the upgrade button and moves them to the
            // UI thread before handling them.
            PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
                @Override
                public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Bundle responseDetails = new Bundle();
                            String billingResponseCode = PurchaseVerifier.getResponseMessage(billingResult.getResponseCode(), context);
                            responseDetails.putString(getString(R.string.event_billing_param_response_code), billingResponseCode);
                            // OK hands every returned purchase to processPurchase. The three
                            // service errors show a toast, and all other codes, including user
                            // cancel, are only logged.
                            switch (billingResult.getResponseCode()) {
                                case BillingClient.BillingResponseCode.OK:
                                    if (purchases != null) {
                                        for (Purchase purchase : purchases) {
                                            processPurchase(purchase);
                                        }
                                    }
                                    break;
                                case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                                    Toast.makeText(context, getString(R.string.message_response_code_service_unavailable), Toast.LENGTH_LONG).show();
                                    break;
                                case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                                    Toast.makeText(context, getString(R.string.message_response_code_service_disconnected), Toast.LENGTH_LONG).show();
                                    setLoadingState(false);
                                    break;
                                case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                                    Toast.makeText(context, getString(R.string.message_response_code_service_timeout), Toast.LENGTH_LONG).show();
                                    break;
                                default:
                                    break;
                            }
                            // Every outcome except OK and USER_CANCELED is written to Firestore as
                            // an unfinished attempt for pendingItem.
                            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK && billingResult.getResponseCode() != BillingClient.BillingResponseCode.USER_CANCELED) {
                                logPurchase(pendingItem, null, billingResult.getResponseCode());
                            }
                            // Every update, whatever its code, logs one billing event with the
                            // response message and the direct flag set to false.
                            responseDetails.putString(getString(R.string.event_key_direct), getString(R.string.event_value_false));
                            analytics.logEvent(getString(R.string.event_billing), responseDetails);
                        }
                    });
                }
            };
            // Two query routes are prepared here and used in the setup callback: legacy SkuDetails
            // for the monthly and weekly SKUs, and ProductDetails for the one-month prepaid
            // product.
            List<String> productIds = new ArrayList<>();
            productIds.add(getString(R.string.sku_premium_monthly));
            productIds.add(getString(R.string.sku_premium_weekly));
            SkuDetailsParams.Builder skuParamsBuilder = SkuDetailsParams.newBuilder();
            skuParamsBuilder.setSkusList(productIds);
            skuParamsBuilder.setType(BillingClient.SkuType.SUBS);
            SkuDetailsParams skuParams = skuParamsBuilder.build();
            QueryProductDetailsParams.Product.Builder productBuilder = QueryProductDetailsParams.Product.newBuilder();
            productBuilder.setProductId(getString(R.string.sku_premium_1month));
            productBuilder.setProductType("subs");
            List<QueryProductDetailsParams.Product> products = Collections.singletonList(productBuilder.build());
            QueryProductDetailsParams.Builder productParamsBuilder = QueryProductDetailsParams.newBuilder();
            productParamsBuilder.setProductList(products);
            QueryProductDetailsParams productParams = productParamsBuilder.build();
            BillingClient.Builder billingBuilder = BillingClient.newBuilder(context);
            billingBuilder.setListener(purchasesUpdatedListener);
            // Pending purchases are enabled, so Play can report state-2 purchases, which
            // handlePurchase answers with a toast.
            billingBuilder.enablePendingPurchases();
            billingClient = billingBuilder.build();
            // Only an OK setup starts the queries; any other setup result leaves the button
            // disabled and the spinner showing.
            billingStateListener = new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // Index 0 holds the subscription SKUs, index 1 the prepaid product.
                        final List<List<?>> productList = new ArrayList<>();
                        // Both slots are filled with null first, so set(0) and set(1) work later
                        // and showPlans can tell that a query did not fill its slot.
                        productList.add(null);
                        productList.add(null);
                        if (billingClient.isReady()) {
                            // On first open, an already valid purchase sends the user straight to
                            // MainActivity. This check runs alongside the SKU query below.
                            if (firstOpen) {
                                PurchaseVerifier.verify(billingClient, UpgradeActivity.this, new PurchaseVerifier.VerifyCallback() {
                                    @Override
                                    public void onResult(boolean isValid, Purchase purchase) {
                                        if (isValid) {
                                            Bundle eventParams = new Bundle();
                                            eventParams.putString(getString(R.string.event_key_type), getString(R.string.type_already_purchased));
                                            analytics.logEvent(getString(R.string.event_first_open_upgrade_exit), eventParams);
                                            startActivity(new Intent(UpgradeActivity.this, MainActivity.class));
                                            finish();
                                        }
                                    }
                                });
                            }
                            // The SKU callback is moved to the UI thread because it fills shared
                            // lists and updates views.
                            billingClient.querySkuDetailsAsync(skuParams, new SkuDetailsResponseListener() {
                                @Override
                                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The query must return OK and at least two products;
                                            // anything less leaves the screen in its loading
                                            // state.
                                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null && skuDetailsList.size() >= 2) {
                                                List<SkuDetails> subscriptionPlanList = new ArrayList<>();
                                                subscriptionPlanList.add(null);
                                                subscriptionPlanList.add(null);
                                                // Products go into slots by SKU regardless of the
                                                // order returned, monthly at 0 and weekly at 1. An
                                                // unmatched slot stays null and makes showPlans
                                                // return early.
                                                for (SkuDetails productDetails : skuDetailsList) {
                                                    if (productDetails.getSku().equals(getString(R.string.sku_premium_monthly))) {
                                                        subscriptionPlanList.set(0, productDetails);
                                                    } else if (productDetails.getSku().equals(getString(R.string.sku_premium_weekly))) {
                                                        subscriptionPlanList.set(1, productDetails);
                                                    }
                                                }
                                                productList.set(0, subscriptionPlanList);
                                                // The preference is read only after the
                                                // subscriptions loaded, so the prepaid query runs
                                                // only when the weekly row can be shown.
                                                showPrepaidPlan = AppPreferences.isShowPrepaidPlan(UpgradeActivity.this);
                                                if (showPrepaidPlan) {
                                                    billingClient.queryProductDetailsAsync(productParams, new ProductDetailsResponseListener() {
                                                        @Override
                                                        public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> prepaidProductList) {
                                                            runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    // On success the prepaid list fills slot 1. On
                                                                    // failure the flag is cleared, so setPlans falls
                                                                    // back to the monthly plan.
                                                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                                                        if (prepaidProductList.size() >= 1) {
                                                                            List<ProductDetails> prepaidPlanList = new ArrayList<>();
                                                                            prepaidPlanList.add(null);
                                                                            for (ProductDetails productDetails : prepaidProductList) {
                                                                                if (productDetails.getProductId().equals(getString(R.string.sku_premium_1month))) {
                                                                                    prepaidPlanList.set(0, productDetails);
                                                                                }
                                                                            }
                                                                            productList.set(1, prepaidPlanList);
                                                                            showPlans(productList);
                                                                        }
                                                                    } else {
                                                                        showPrepaidPlan = false;
                                                                        showPlans(productList);
                                                                    }
                                                                }
                                                            });
                                                        }
                                                    });
                                                } else {
                                                    showPlans(productList);
                                                }
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    setLoadingState(true);
                }
            };
            // Connects asynchronously; the queries and the first-open purchase check run in the
            // listener above.
            billingClient.startConnection(billingStateListener);
            upgradeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap does nothing until a row is selected. The product type then decides
                    // whether the legacy SkuDetails flow or the ProductDetails flow is built.
                    if (selectedItem != null) {
                        if (selectedItem instanceof SkuDetails) {
                            SkuDetails productDetails = (SkuDetails) selectedItem;
                            Bundle eventParams = new Bundle();
                            eventParams.putString(getString(R.string.event_key_sku), productDetails.getSku());
                            analytics.logEvent(getString(R.string.event_click_upgrade), eventParams);
                            // pendingItem is set before launch so the purchase listener and
                            // logPurchase can tie the result to this product.
                            pendingItem = selectedItem;
                            BillingFlowParams.Builder purchaseParamsBuilder = BillingFlowParams.newBuilder();
                            purchaseParamsBuilder.setSkuDetails(productDetails);
                            // The temporary uid from AppPreferences is attached to the flow as its
                            // account id.
                            purchaseParamsBuilder.setObfuscatedAccountId(AppPreferences.getTempUid(UpgradeActivity.this));
                            BillingFlowParams flowParams = purchaseParamsBuilder.build();
                            billingClient.launchBillingFlow(UpgradeActivity.this, flowParams);
                        } else if (selectedItem instanceof ProductDetails) {
                            ProductDetails productDetailsDetails = (ProductDetails) selectedItem;
                            Bundle eventParams = new Bundle();
                            eventParams.putString(getString(R.string.event_key_sku), productDetailsDetails.getProductId());
                            analytics.logEvent(getString(R.string.event_click_upgrade), eventParams);
                            // The first subscription offer's token is used, matching the price
                            // shown in row 0.
                            String offerToken = productDetailsDetails.getSubscriptionOfferDetails().get(0).getOfferToken();
                            BillingFlowParams.ProductDetailsParams.Builder productDetailsParamsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder();
                            productDetailsParamsBuilder.setProductDetails(productDetailsDetails);
                            productDetailsParamsBuilder.setOfferToken(offerToken);
                            List<BillingFlowParams.ProductDetailsParams> productDetailsParams = Collections.singletonList(productDetailsParamsBuilder.build());
                            BillingFlowParams.Builder flowParamsBuilder = BillingFlowParams.newBuilder();
                            flowParamsBuilder.setProductDetailsParamsList(productDetailsParams);
                            BillingFlowParams flowParams = flowParamsBuilder.build();
                            pendingItem = productDetailsDetails;
                            billingClient.launchBillingFlow(UpgradeActivity.this, flowParams);
                        }
                    }
                }
            });
            // One shared close handler for both close views. Guide users are also sent to
            // MainActivity, and every user then finishes.
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (fromGuide) {
                        Bundle eventParams = new Bundle();
                        eventParams.putString(getString(R.string.event_key_type), getString(R.string.type_close_button));
                        analytics.logEvent(getString(R.string.event_first_open_upgrade_exit), eventParams);
                        startActivity(new Intent(context, MainActivity.class));
                    }
                    finish();
                }
            };
            findViewById(R.id.layoutClose).setOnClickListener(onClickListener);
            findViewById(R.id.ivClose).setOnClickListener(onClickListener);
            scrollView = findViewById(R.id.scrollView);
            // Posting runs after layout, so scrolling to the top takes effect once the content has
            // its size.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo(0, 0);
                }
            });
            // When the intent carries both "source" and "message", the message is shown as a
            // snackbar after 400 ms. The isDestroyed check covers an activity that was closed
            // during that delay.
            if (getIntent() != null && getIntent().hasExtra("source") && getIntent().hasExtra("message")) {
                root.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isDestroyed()) {
                            String message = getIntent().getStringExtra("message");
                            AppUtils.showSnackbar(message, root, UpgradeActivity.this);
                        }
                    }
                }, 400);
            }
        } else {
            // On this forwarding path no layout or billing client is created. billingClient stays
            // null, so onResume and onDestroy check it for null.
            startActivity(new Intent(UpgradeActivity.this, MainActivity.class));
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The connection is ended only when it is ready, so nothing is called on a null or
        // unconnected client.
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Replays the owned subscriptions on each resume so purchases that are not yet
        // acknowledged are completed. It is skipped while the connection started in onCreate is
        // still pending.
        if (billingClient != null && billingClient.isReady()) {
            BillingClient client = this.billingClient;
            QueryPurchasesParams.Builder queryParamsBuilder = QueryPurchasesParams.newBuilder();
            queryParamsBuilder.setProductType("subs");
            client.queryPurchasesAsync(queryParamsBuilder.build(), new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK &&
                                    purchases != null) {
                                for (Purchase purchase : purchases) {
                                    processPurchase(purchase);
                                }
                            }
                        }

                    });
                }
            });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Holds exactly two rows. Row 0 is the monthly SkuDetails or the prepaid ProductDetails, and
     * row 1 is always the weekly SkuDetails. It keeps both row holders so selectPlan can switch
     * the highlight between them.
     */
    class PurchaseAdapter extends RecyclerView.Adapter<PurchaseAdapter.PlanViewHolder> {
        private List<Object> items = new ArrayList<>();
        /**
         * Both trial flags start true and are overwritten each time their row is bound.
         */
        private boolean[] planHasFreeTrial = new boolean[]{true, true};
        /**
         * The holders are recorded on bind, and selectPlan requires both entries to be set.
         */
        private PlanViewHolder[] planHolders = new PlanViewHolder[2];

        public PurchaseAdapter(List<Object> items) {
            this.items = items;
        }

        @Override
        public PlanViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_purchase, parent, false);
            return new PlanViewHolder(view);
        }

        @Override
        public void onBindViewHolder(PlanViewHolder holder, int position) {
            Object item = items.get(position);
            // Row 0 text depends on the product type. A SkuDetails row shows a trial or a no-trial
            // monthly text, and a prepaid ProductDetails row shows its first pricing phase with no
            // trial.
            if (position == 0) {
                planHolders[0] = holder;
                if (item instanceof SkuDetails) {
                    SkuDetails skuDetails = (SkuDetails) item;
                    // The length-3 check hands parseTrialDays only a one-digit period such as
                    // "P7D", which yields "7" days in the text.
                    if (skuDetails.getFreeTrialPeriod() != null && skuDetails.getFreeTrialPeriod().length() == 3) {
                        String freeTrialDays = parseTrialDays(skuDetails.getFreeTrialPeriod());
                        holder.line1.setText(getString(R.string.new_premium_plan_subs_line_1_monthly_with_free_trial, freeTrialDays));
                        holder.line2.setText(getString(R.string.new_premium_plan_subs_line_2_monthly_with_free_trial, skuDetails.getPrice()));
                        planHasFreeTrial[0] = true;
                    } else {
                        holder.line1.setText(getString(R.string.new_premium_plan_subs_line_1_monthly_without_free_trial_2));
                        holder.line2.setText(getString(R.string.new_premium_plan_subs_line_2_monthly_without_free_trial, skuDetails.getPrice()));
                        planHasFreeTrial[0] = false;
                    }
                } else if (item instanceof ProductDetails) {
                    ProductDetails productDetails = (ProductDetails) item;
                    holder.line1.setText(getString(R.string.new_premium_plan_prepaid_line_1_1month));
                    holder.line2.setText(getString(R.string.new_premium_plan_prepaid_line_2_1month,
                            productDetails.getSubscriptionOfferDetails().get(0)
                                    .getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice()));
                    planHasFreeTrial[0] = false;
                }
            } else if (position == 1) {
                planHolders[1] = holder;
                // Row 1 is cast without a check because setPlans always places the weekly
                // SkuDetails there.
                SkuDetails skuDetails = (SkuDetails) item;
                if (skuDetails.getFreeTrialPeriod() != null && skuDetails.getFreeTrialPeriod().length() == 3) {
                    String freeTrialDays = parseTrialDays(skuDetails.getFreeTrialPeriod());
                    holder.line1.setText(getString(R.string.new_premium_plan_subs_line_1_weekly_with_free_trial, freeTrialDays));
                    holder.line2.setText(getString(R.string.new_premium_plan_subs_line_2_weekly_with_free_trial, skuDetails.getPrice()));
                    planHasFreeTrial[1] = true;
                } else {
                    holder.line1.setText(getString(R.string.new_premium_plan_subs_line_1_weekly_without_free_trial));
                    holder.line2.setText(getString(R.string.new_premium_plan_subs_line_2_weekly_without_free_trial, skuDetails.getPrice()));
                    planHasFreeTrial[1] = false;
                }
                // The default selection is made when row 1 binds; row 0 is laid out first, so its
                // holder is already recorded. The preference "w" selects weekly and any other
                // value selects row 0. Example: with "w" and a weekly period of "P3D", row 1 is
                // selected and the notice uses the trial text.
                if (AppPreferences.getDefaultPremiumPlan(UpgradeActivity.this).equals("w")) {
                    selectPlan(1);
                    if (planHasFreeTrial[1]) {
                        noticeText.setText(getText(R.string.purchase_notice_new_with_free_trial));
                    } else {
                        noticeText.setText(getText(R.string.purchase_notice_new_without_free_trial));
                    }
                } else {
                    selectPlan(0);
                    if (planHasFreeTrial[0]) {
                        noticeText.setText(getText(R.string.purchase_notice_new_with_free_trial));
                    } else {
                        noticeText.setText(getText(R.string.purchase_notice_new_without_free_trial));
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Stores the chosen product for the upgrade button and marks that row's root and check
         * icon as selected while clearing the other row.
         */
        public void selectPlan(int position) {
            selectedItem = items.get(position);
            if (position == 0) {
                planHolders[0].root.setSelected(true);
                planHolders[1].root.setSelected(false);
                planHolders[0].checkIcon.setSelected(true);
                planHolders[1].checkIcon.setSelected(false);
            } else if (position == 1) {
                planHolders[0].root.setSelected(false);
                planHolders[1].root.setSelected(true);
                planHolders[0].checkIcon.setSelected(false);
                planHolders[1].checkIcon.setSelected(true);
            }
        }

        /**
         * Rebuilds the list as [prepaid, weekly] when the prepaid flag is set and slot 1 has
         * entries, otherwise as [monthly, weekly]. notifyDataSetChanged rebinds both rows, which
         * runs the default selection again.
         */
        public void setPlans(List<List<?>> results) {
            items.clear();
            if (showPrepaidPlan && results.get(1) != null && !results.get(1).isEmpty()) {
                items.add(results.get(1).get(0));
            } else {
                items.add(results.get(0).get(0));
            }
            items.add(results.get(0).get(1));
            notifyDataSetChanged();
        }

        /**
         * Caches the row's views. A tap on the row selects whatever position the holder currently
         * has in the adapter.
         */
        class PlanViewHolder extends RecyclerView.ViewHolder {
            View root;
            TextView line1;
            TextView line2;
            ImageView checkIcon;

            public PlanViewHolder(View itemView) {
                super(itemView);
                this.root = itemView;
                line1 = itemView.findViewById(R.id.tvLine1);
                line2 = itemView.findViewById(R.id.tvLine2);
                checkIcon = itemView.findViewById(R.id.premium_check);
                root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PurchaseAdapter.this.selectPlan(getAdapterPosition());
                    }
                });
            }
        }
    }
}
