/*
 * Runs the app's main screen, where a toolbar and a bottom navigation bar switch among four tab
 * fragments. The fragments are kept in an array and tagged by their index so they can be found
 * again after recreation. On creation it counts the launch, records the first-open time,
 * configures and fetches Firebase Remote Config, and shows optional update and info dialogs driven
 * by the fetched values. It also connects a billing client; the verification result sets isPremium
 * and is followed by maybeLoadAds, which runs the update checker behind a time and response-code
 * gate. isPremium is written by the billing callbacks, onResume and a LiveData observer, and is
 * read by the checker's success callback.
 */
package ai.chat.open.chatbot.assistant.ui.activity;

import ai.chat.open.chatbot.assistant.AppDatabase;
import ai.chat.open.chatbot.assistant.LiveDataCache;
import ai.chat.open.chatbot.assistant.R;
import ai.chat.open.chatbot.assistant.aicollection.ui.AiCollectionFragment;
import ai.chat.open.chatbot.assistant.aicollection.ui.ChatsFragment;
import ai.chat.open.chatbot.assistant.aicollection.ui.HomeFragment;
import ai.chat.open.chatbot.assistant.aicollection.ui.UserProfileFragment;
import ai.chat.open.chatbot.assistant.utils.PurchaseVerifier;
import ai.chat.open.chatbot.assistant.utils.RemoteConfigApplier;
import ai.chat.open.chatbot.assistant.utils.AppUtils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.google.android.check.client.Callback;
import com.google.android.check.client.UpdateChecker;
import com.google.android.check.client.UpdateListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.ArrayList;
import java.util.List;

import ai.chat.open.chatbot.assistant.utils.AppPreferences;

public class MainActivity extends AppCompatActivity {

    /**
     * The activity itself, used as the context for preferences, billing, analytics and dialogs.
     */
    private Context context = this;
    private Toolbar toolbar;
    private TextView titleView;
    public BottomNavigationView bottomNavigation;
    /**
     * Toolbar titles in tab order, matching the indexes of fragments; filled in onCreate before
     * any tab is shown.
     */
    private String[] titles;

    private FirebaseRemoteConfig remoteConfig;
    private FirebaseAnalytics analytics;

    private FragmentManager fragmentManager;
    /**
     * Tab slots 0 to 3: home, chats, AI collection and profile. A slot stays null until showTab
     * creates it or onCreate restores it, and each fragment is added under its index as a string
     * tag.
     */
    public Fragment[] fragments = new Fragment[4];
    /**
     * Last index chosen through the navigation listener; onBackPressed treats 0 as the point where
     * back leaves the activity.
     */
    public int selectedIndex = 0;
    public BillingClient billingClient;
    /**
     * Starts from a stored preference, is overwritten by each billing verification result, and is
     * set to true when the LiveData value is 1.
     */
    public boolean isPremium = false;
    /**
     * Purchase returned by the first verification in onCreate, null until then; it is passed along
     * whenever maybeLoadAds sends a purchase verification.
     */
    private Purchase purchase = null;

    private UpdateChecker updateChecker;
    /**
     * Creation time in milliseconds, used to measure the 3-second window in the billing setup
     * callback.
     */
    private long launchTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Taken first so the 3-second window counts from the start of creation and not from after
        // view and SDK setup.
        launchTime = System.currentTimeMillis();
        AppUtils.logPlayServicesError(this);
        // Must exist before maybeLoadAds can run, because that method returns at once when the
        // checker is null; onDestroy cancels it.
        updateChecker = new UpdateChecker(this, new UpdateListener());
        // Provisional premium state, used until billing verification reports the real one.
        isPremium = AppPreferences.isMessageShown(this);

        setContentView(R.layout.activity_main);

        toolbar = findViewById(R.id.toolbar);
        titleView = toolbar.findViewById(R.id.tvToolbarTitle);
        titleView.setTypeface(Typeface.createFromAsset(getAssets(), getString(R.string.font_bold)));
        setSupportActionBar(toolbar);

        analytics = FirebaseAnalytics.getInstance(context);
        analytics.logEvent(getString(R.string.event_main_activity), null);

        remoteConfig = FirebaseRemoteConfig.getInstance();
        // The minimum fetch interval comes from a resource integer; fetches made inside that
        // interval are answered from the Remote Config cache.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(getResources().getInteger(R.integer.seconds_firebase_cache))
                .build();
        remoteConfig.setConfigSettings(configSettings);
        // Defaults are set before the fetch so getString and getBoolean return defined values,
        // including the info_id that fetchRemoteConfig reads before fetching.
        remoteConfig.setDefaults(R.xml.remote_config_defaults);
        fetchRemoteConfig();

        // Zero means no first-open time has been stored; writing the current time makes later
        // launches skip this block.
        if (AppPreferences.getFirstOpen(this) == 0) {
            // first open
            AppPreferences.setFirstOpen(this, System.currentTimeMillis());
            AppDatabase.databaseExecutor.execute(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        // Incremented on every onCreate, so recreation such as a rotation also counts as a launch.
        AppPreferences.setLaunchCount(context, AppPreferences.getLaunchCount(this) + 1);

        BillingClient.Builder builder = BillingClient.newBuilder(context);
        builder.setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            }
        });
        // The billing library refuses to build a client unless pending purchases are enabled
        // first.
        builder.enablePendingPurchases();
        billingClient = builder.build();

        List<String> skuList = new ArrayList<> ();
        skuList.add(getString(R.string.sku_premium_monthly));
        skuList.add(getString(R.string.sku_premium_weekly));
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
        params.build();

        // The connection is asynchronous; every setup result leads to maybeLoadAds, either
        // straight away or after verification finishes.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                // A ready client is verified first and maybeLoadAds runs from the verification
                // callback; if the client is not ready, verification is skipped.
                if (billingClient.isReady()) {
                    PurchaseVerifier.verify(billingClient, context, new PurchaseVerifier.VerifyCallback() {
                        @Override
                        public void onResult(boolean isPremium, Purchase pp) {
                            // The fields are updated before the destroyed check, so the result is
                            // kept even when the activity is already gone.
                            MainActivity.this.isPremium = isPremium;
                            purchase = pp;
                            if (isDestroyed()) {
                                return;
                            }
                            // All three must hold: not premium, the result arrived within 3000 ms
                            // of launchTime, and the last upgrade time is more than three days
                            // old. For example, a stored upgrade time of 0 always passes the
                            // three-day test.
                            if (!MainActivity.this.isPremium && System.currentTimeMillis() - launchTime < 3E3
                                    && isOlderThanThreeDays()) {
                                if (!AppPreferences.isMemoryDisabled(MainActivity.this)
                                        && AppPreferences.getLastUpgradeTime(MainActivity.this) == 0) {
                                    long now = System.currentTimeMillis();
                                    long fOpen = AppPreferences.getFirstOpen(MainActivity.this);
                                }
                            }
                            maybeLoadAds();
                        }
                    });
                } else {
                    maybeLoadAds();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });

        bottomNavigation = findViewById(R.id.nav_view);
        // Order must match the tab indexes 0 to 3 used by fragments and by the navigation
        // listener.
        titles = new String[]{
                getString(R.string.title_home_toolbar),
                getString(R.string.title_chats),
                getString(R.string.title_ai_toolbar),
                getString(R.string.title_more_toolbar),
        };

        // The support action bar is non-null here because setSupportActionBar was called above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        titleView.setText(titles[0]);


        fragmentManager = getSupportFragmentManager();
        // On recreation the manager has restored the tabs under their index tags: take them back.
        for (int i = 0; i < fragments.length; i++) {
            fragments[i] = fragmentManager.findFragmentByTag(String.valueOf(i));
        }
        // With no restored home fragment, a new one is added under tag "0"; the other tabs are
        // created only when first selected.
        if (fragments[0] == null || !(fragments[0] instanceof HomeFragment)) {
            fragments[0] = new HomeFragment();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.container, fragments[0], "0");
            transaction.commit();
        }
        // Sets the toolbar and status bar colours for the starting home tab before any navigation
        // event.
        applyTabColor(0);

        bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {

            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Stays 0 for any unmatched item id, so an unknown item falls back to the home
                // tab.
                int index = 0;
                switch (item.getItemId()) {
                    case R.id.navigation_home:
                        index = 0;
                        break;
                    case R.id.navigation_chats:
                        index = 1;
                        break;
                    case R.id.navigation_ai:
                        index = 2;
                        break;
                    case R.id.navigation_settings:
                        index = 3;
                        break;
                }
                selectedIndex = index;
                showTab(fragmentManager, index);
                // Returning true lets the navigation view mark the item as selected.
                return true;
            }
        });

        // Posted so it runs after the view is laid out. Selecting home fires the listener above,
        // whose showTab(0) hides any restored tabs and shows home, including after recreation.
        bottomNavigation.post(new Runnable() {
            @Override
            public void run() {
                bottomNavigation.setSelectedItemId(R.id.navigation_home);
            }
        });

        // Because a reselect listener is set, tapping the current tab reaches this empty handler
        // instead of the selected listener, so showTab is not run again.
        bottomNavigation.setOnNavigationItemReselectedListener(new BottomNavigationView.OnNavigationItemReselectedListener() {
            @Override
            public void onNavigationItemReselected(@NonNull MenuItem item) {
            }
        });

        // Observed with the activity as lifecycle owner, so delivery stops once it is destroyed;
        // only the value 1 changes isPremium, and any other value leaves it as it is.
        LiveDataCache.getCountLiveData().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer state) {
                if (isDestroyed()) {
                    return;
                }

                if (state == 1) {
                    isPremium = true;
                }
            }
        });
    }

    private void fetchRemoteConfig() {
        // Read before fetchAndActivate, so it holds the previously active value, or the default on
        // a first run, for comparison after activation.
        String prevInfoId = remoteConfig.getString("info_id");
        Task<Boolean> task = remoteConfig.fetchAndActivate();
        // Bound to the activity, so the completion listener is dropped when the activity stops and
        // does not run against a stopped screen.
        task.addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(@NonNull Task<Boolean> task) {
                // After a failed fetch no dialog is shown and no config is applied; the failure
                // listener below only logs an event.
                if (!task.isSuccessful()) {
                    return;
                }
                // The update check runs before the info dialog logic, so both dialogs can appear
                // from a single fetch.
                checkForUpdate();

                boolean showInfoDialog = remoteConfig.getBoolean("show_info_dialog");
                if (showInfoDialog) {
                    boolean oneShot = remoteConfig.getBoolean("info_dialog_one_shot");
                    // When the dialog is not one-shot, the flag is set before it is read back
                    // below, so the dialog shows every time.
                    if (!oneShot) {
                        AppPreferences.setShowInfoDialog(context, true);
                    }
                    // Example: for a one-shot dialog whose flag was cleared earlier and whose
                    // info_id is unchanged, both tests are false and nothing is shown; if info_id
                    // changes, the dialog shows once and the flag stays false.
                    boolean infoShown = AppPreferences.isShowInfoDialog(context);
                    boolean infoIdChanged = !prevInfoId.equals(remoteConfig.getString("info_id"));
                    if (infoShown || infoIdChanged) {
                        // "0" shows the dialog to everyone, "1" only when the stored
                        // isMessageShown flag is true, "2" only when it is false; any other value
                        // shows nothing.
                        String audienceType = remoteConfig.getString("info_dialog_audience_type");
                        if (audienceType.equals("0")) {
                            showInfoDialog();
                        } else {
                            boolean subscriber = AppPreferences.isMessageShown(MainActivity.this);
                            if (audienceType.equals("1") && subscriber) {
                                showInfoDialog();
                            } else if (audienceType.equals("2") && !subscriber) {
                                showInfoDialog();
                            }
                        }
                        // For a one-shot dialog the flag is cleared, so only a new info_id shows
                        // it again.
                        if (oneShot) {
                            AppPreferences.setShowInfoDialog(context, false);
                        }
                    }
                }
                // Applied on every successful fetch, whether or not a dialog was shown.
                RemoteConfigApplier.applyRemoteConfig(context, remoteConfig);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // This listener is not bound to the activity, so it checks for destruction before
                // using it.
                if (!isDestroyed()) {
                    analytics.logEvent(getString(R.string.event_remote_config_error), null);
                }
            }
        });
    }

    /**
     * Compares now against the stored last upgrade time; a stored 0 makes the difference the full
     * epoch time, so the result is true.
     */
    private boolean isOlderThanThreeDays() {
        long userVerifiedTime = AppPreferences.getLastUpgradeTime(this);
        long timeDiff = System.currentTimeMillis() - userVerifiedTime;
        // The long literals keep the product in long arithmetic: 3 × 24 × 60 × 60 × 1000 =
        // 259,200,000 ms.
        return timeDiff > 3L * 1000L * 60L * 60L * 24L;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Fragment back stack entries are popped first. On the home tab with an empty stack, the
        // default handling ends the activity; on any other tab, back returns to home.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStackImmediate();
        } else if (selectedIndex == 0) {
            super.onBackPressed();
        } else {
            // Goes through the navigation listener, which also resets selectedIndex to 0 and calls
            // showTab.
            bottomNavigation.setSelectedItemId(R.id.navigation_home);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any check still pending from maybeLoadAds so its callbacks stop working for this
        // destroyed activity.
        if (updateChecker != null) {
            updateChecker.cancel();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean state = AppPreferences.isMessageShown(context);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The client is built in onCreate, so it is non-null here. On the first resume the
        // connection is usually not ready, and the setup callback handles verification instead.
        if (billingClient.isReady()) {
            PurchaseVerifier.verify(billingClient, this, new PurchaseVerifier.VerifyCallback() {
                @Override
                public void onResult(boolean isPremium, Purchase p) {
                    // Only isPremium is refreshed on resume; purchase keeps the value from the
                    // first verification.
                    MainActivity.this.isPremium = isPremium;
                }
            });
        }
    }

    /**
     * Runs the update checker when the network is available and the stored gate allows it; the
     * success callback stores the results and may send a purchase verification.
     */
    public void maybeLoadAds() {
        if (updateChecker == null) return;
        boolean netOk = AppUtils.isNetworkAvailable(MainActivity.this, false);
        if (!netOk) {
            return;
        }
        // These are captured once before the check, so the callbacks compare against values from
        // before this attempt.
        final int lastResponseCode = AppPreferences.getResponseCode(this);
        final long lastCheckTime = AppPreferences.getLastCheckTime(this);
        final long currentTime = AppPreferences.getCurrentTimeMillis(this);
        // 3300000 ms is 55 minutes. The check runs if the last one is older than that, if the
        // stored code is -1, or if isBillingOk accepts the stored code; a stored -1 therefore
        // always leads to a check.
        boolean shouldAttemptRetry = currentTime - lastCheckTime > 3300000
                || lastResponseCode == -1
                || AppUtils.isBillingOk(lastResponseCode);
        if (!shouldAttemptRetry) {
            return;
        }
        updateChecker.check(new Callback() {
            @Override
            public void onStart(int id) {
                if (isFinishing()) return;
            }

            @Override
            public void onFinish(int id) {
                if (isFinishing()) return;
            }

            @Override
            public void onSuccess(int id, String rc, String sft) {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                // New results and the check time are stored only when the code captured before the
                // check was not accepted by isBillingOk.
                if (!AppUtils.isBillingOk(lastResponseCode)) {
                    AppPreferences.setResponseCode(context, id);
                    AppPreferences.setStoredData2(context, rc);
                    AppPreferences.setStoredData3(context, sft);
                    // This local hides the captured lastCheckTime; the test further down still
                    // uses the value captured before the check.
                    long lastCheckTime = AppPreferences.getCurrentTimeMillis(context);
                    AppPreferences.setLastCheckTime(context, lastCheckTime);
                }
                String strMonthly = AppPreferences.getStoredData1(MainActivity.this);
                // With no stored monthly value, a verification is sent and the remaining tests are
                // skipped.
                if (strMonthly.isEmpty()) {
                    AppUtils.sendPurchaseVerification(MainActivity.this, billingClient, purchase, null);
                    return;
                }
                boolean isMonthly = AppUtils.isSubscribed(MainActivity.this, strMonthly);
                // This is the same as isMonthly != isPremium: when the stored subscription state
                // and the billing result disagree, a verification is sent.
                if ((!isMonthly && isPremium) || (isMonthly && !isPremium)) {
                    AppUtils.sendPurchaseVerification(MainActivity.this, billingClient, purchase, null);
                    return;
                }
                // retry when the response code changed or the last check is at least 55 minutes old
                if (!AppUtils.isBillingOk(lastResponseCode)) {
                    // Uses the pre-check values: a code that differs from the callback id, or a
                    // gap of 55 minutes or more, sends a verification.
                    if (lastResponseCode != id || (currentTime - lastCheckTime) >= 3300000) {
                        AppUtils.sendPurchaseVerification(MainActivity.this, billingClient, purchase, null);
                        return;
                    }
                }
            }

            @Override
            public void onError(int id) {
                if (isFinishing()) return;
            }
        });
    }

    /**
     * Colours are applied before the transaction, so they change even if the commit below fails.
     */
    private void showTab(FragmentManager fragmentManager, int id) {
        applyTabColor(id);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (fragments[id] == null) {
            // 0 is home, 1 chats, 2 AI collection, and any other index the profile fragment; each
            // is created once and then reused.
            Fragment fragment = id == 0 ? new HomeFragment() : (id == 1 ? new ChatsFragment() : (id == 2 ? new AiCollectionFragment() :
                    new UserProfileFragment()));
            fragments[id] = fragment;
            transaction.add(R.id.container, fragments[id], String.valueOf(id));
        }
        // Every existing fragment is hidden, the target included, and the later show in the same
        // transaction makes only the target visible.
        for (Fragment fragment : fragments) {
            if (fragment != null) {
                transaction.hide(fragment);
            }
        }
        transaction.show(fragments[id]);
        // commit throws IllegalStateException after the state has been saved; that tab switch is
        // then dropped and the title and toolbar are left unchanged.
        try {
            transaction.commit();
            titleView.setText(titles[id]);
            // Every tab currently gets a visible toolbar and the navigation bar shadow.
            if (id == 1) {
                toolbar.setVisibility(View.VISIBLE);
                setShadowEnabled(bottomNavigation, true);
            } else {
                toolbar.setVisibility(View.VISIBLE);
                setShadowEnabled(bottomNavigation, true);
            }
        } catch (IllegalStateException ignored) {
        }
    }

    private void setShadowEnabled(View v, boolean enabled) {
        // The BACKGROUND outline provider takes its shape from the view background so elevation
        // casts a shadow; a null provider gives no outline and no shadow.
        if (enabled) {
            v.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
        } else {
            v.setOutlineProvider(null);
        }
    }

    private void applyTabColor(int id) {
        // Every branch uses the same colour resource; the status bar colour is set only on API 23
        // and later.
        if (id == 0) {
            int primaryColor = ContextCompat.getColor(this, R.color.statusBarColorLightMainColored);
            toolbar.setBackgroundColor(primaryColor);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().setStatusBarColor(primaryColor);
            }
        } else if (id == 1) {
            int primaryColor = ContextCompat.getColor(this, R.color.statusBarColorLightMainColored);
            toolbar.setBackgroundColor(primaryColor);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().setStatusBarColor(primaryColor);
            }
        } else if (id == 2) {
            int primaryColor = ContextCompat.getColor(this, R.color.statusBarColorLightMainColored);
            toolbar.setBackgroundColor(primaryColor);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().setStatusBarColor(primaryColor);
            }
        } else {
            int primaryColor = ContextCompat.getColor(this, R.color.statusBarColorLightMainColored);
            toolbar.setBackgroundColor(primaryColor);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().setStatusBarColor(primaryColor);
            }
        }
    }

    private void handleDialogButton(String textButton, String url, String aid, final DialogInterface dialogInterface) {
        // A button with text but no URL and no app id only dismisses the dialog. Otherwise both
        // targets can open, the link first and then the Play Store page.
        if (!textButton.isEmpty() && url.isEmpty() && aid.isEmpty()) {
            dialogInterface.dismiss();
            return;
        }
        if (!url.isEmpty()) {
            // If no app can open the link, the error is swallowed and the Play Store step below
            // still runs.
            try {
                AppUtils.openLink(MainActivity.this, url);
            } catch (android.content.ActivityNotFoundException anfe) {
            }
        }
        if (!aid.isEmpty()) {
            AppUtils.openPlayStore(MainActivity.this, aid);
        }
    }

    private void showInfoDialog() {
        // Called from an asynchronous fetch callback, so the activity may have ended by then.
        if (isDestroyed() || isFinishing()) {
            return;
        }
        // Each part comes from Remote Config; an empty title, message or button text leaves that
        // part out of the dialog.
        showConfigurableDialog(
                remoteConfig.getString("info_dialog_title"),
                remoteConfig.getString("info_dialog_message"),
                remoteConfig.getString("info_dialog_positive_button_text"),
                remoteConfig.getString("info_dialog_positive_button_url"),
                remoteConfig.getString("info_dialog_positive_button_app_id"),
                remoteConfig.getString("info_dialog_negative_button_text"),
                remoteConfig.getString("info_dialog_negative_button_url"),
                remoteConfig.getString("info_dialog_negative_button_app_id"),
                remoteConfig.getString("info_dialog_neutral_button_text"),
                remoteConfig.getString("info_dialog_neutral_button_url"),
                remoteConfig.getString("info_dialog_neutral_button_app_id")
        );
    }

    private void showConfigurableDialog(String dialogTitle, String dialogMessage,
                                        String positiveButton, final String positiveUrl, final String positiveAid,
                                        String negativeButton, final String negativeUrl, final String negativeAid,
                                        String neutralButton, final String neutralUrl, final String neutralAid) {
        AlertDialog.Builder builder = new MaterialAlertDialogBuilder(context);
        if (!dialogTitle.isEmpty()) {
            builder.setTitle(dialogTitle);
        }
        if (!dialogMessage.isEmpty()) {
            // Remote values carry a literal backslash-n pair, which becomes a real line break
            // here.
            dialogMessage = dialogMessage.replace("\\n", "\n");
            builder.setMessage(dialogMessage);
        }
        // A button is added only when its text is non-empty; each click runs the button action and
        // then logs its own analytics event.
        if (!positiveButton.isEmpty()) {
            builder.setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    handleDialogButton(positiveButton, positiveUrl, positiveAid, dialog);
                    analytics.logEvent(getString(R.string.event_info_dialog_button_positive), null);
                }
            });
        }
        if (!negativeButton.isEmpty()) {
            builder.setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    handleDialogButton(negativeButton, negativeUrl, negativeAid, dialog);
                    analytics.logEvent(getString(R.string.event_info_dialog_button_negative), null);
                }
            });
        }
        if (!neutralButton.isEmpty()) {
            builder.setNeutralButton(neutralButton, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    handleDialogButton(neutralButton, neutralUrl, neutralAid, dialog);
                    analytics.logEvent(getString(R.string.event_info_dialog_button_neutral), null);
                }
            });
        }
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // Called after show() because the dialog creates its buttons when it is shown.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(false);
        alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setAllCaps(false);
    }

    private void checkForUpdate() {
        // Same guard as showInfoDialog, since this also runs from the fetch callback.
        if (isDestroyed() || isFinishing()) {
            return;
        }
        showUpdateDialog(
                remoteConfig.getBoolean("show_update_dialog"),
                remoteConfig.getString("update_dialog_title"),
                remoteConfig.getString("update_dialog_message"),
                remoteConfig.getString("update_dialog_positive_button_text"),
                remoteConfig.getString("update_dialog_negative_button_text"),
                remoteConfig.getBoolean("force_update")
        );
    }

    private void showUpdateDialog(boolean showUpdateDialog, String dialogTitle,
                                  String dialogMessage, String positiveButton, String negativeButton, boolean forceUpdate) {
        // The show_update_dialog flag alone decides whether anything appears.
        if (!showUpdateDialog) {
            return;
        }
        AlertDialog.Builder builder = new MaterialAlertDialogBuilder(context);
        // The title is set even when empty, unlike the info dialog.
        builder.setTitle(dialogTitle);
        if (dialogMessage.isEmpty()) {
            builder.setMessage(null);
        } else {
            dialogMessage = dialogMessage.replace("\\n", "\n");
            builder.setMessage(dialogMessage);
        }
        // A forced update cannot be cancelled by back or an outside tap, and the negative button
        // ends the process through finish() and System.exit(0).
        if (forceUpdate) {
            // The positive listener is null here and replaced after show(), so this button does
            // not dismiss the dialog.
            builder.setCancelable(false)
                    .setPositiveButton(positiveButton, null)
                    .setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    analytics.logEvent(getString(R.string.event_update_dialog_button_negative), null);
                    finish();
                    System.exit(0);
                }
            });
        } else {
            // An optional update opens the Play Store page for this app, and either button closes
            // the dialog.
            builder.setCancelable(true)
                    .setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            final String appPackageName = context.getPackageName(); // getPackageName() from Context or Activity object
                            AppUtils.openPlayStore(context, appPackageName);
                            analytics.logEvent(getString(R.string.event_update_dialog_button_positive), null);
                        }
                    })
                    .setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            analytics.logEvent(getString(R.string.event_update_dialog_button_negative), null);
                        }
                    });
        }
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(false);
        alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setAllCaps(false);

        // A listener set directly on the shown button replaces the dialog's own click handling, so
        // the forced dialog stays open after opening the store page.
        if (forceUpdate) {
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    final String appPackageName = context.getPackageName(); // getPackageName() from Context or Activity object
                    AppUtils.openPlayStore(context, appPackageName);
                    analytics.logEvent(getString(R.string.event_update_dialog_button_positive), null);
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}
