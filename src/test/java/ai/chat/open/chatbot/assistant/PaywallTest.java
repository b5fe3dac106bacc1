/*
 * Drives UpgradeActivity against BillingClient, with the test registering product details and
 * purchases before the paywall is opened or clicked. Plans load when the activity starts, so
 * open() always comes after registerSubscriptions and after the AppPreferences that choose the
 * shown plans. Each test waits for the plan list's adapter, then checks the screen text, the
 * upgrade button, selectedItem and AppPreferences. Purchase outcomes are read from the Purchase
 * object, the latest toast, or a JSONL file the paywall writes under the app's files directory.
 */
package ai.chat.open.chatbot.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import androidx.recyclerview.widget.RecyclerView;

import ai.chat.open.chatbot.assistant.ui.activity.UpgradeActivity;
import ai.chat.open.chatbot.assistant.utils.AppPreferences;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The paywall for a free user: no plan while the billing stand-in is unpaid, the plans a test
 * registers, and a bought plan acknowledged and made premium up to the server verification, which
 * stops at the absent native key library. Then the settings that change which plans it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class PaywallTest {

    /**
     * The Robolectric application, fetched again in each setUp after reset.
     */
    private Context context;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // Taken before the first-open time is set, since that preference is written through this
        // context.
        context = RuntimeEnvironment.getApplication();
        // A free user past the first launch.
        AppPreferences.setFirstOpen(context, System.currentTimeMillis() - 86400000L);
    }

    @Test
    public void unpaidShowsNoPlanRegisteredPlansShowAndAPurchaseStopsAtTheKeyLibrary() throws Exception {
        // With no products registered, the plan list stays empty and the upgrade button stays
        // disabled.
        ActivityController<UpgradeActivity> unpaid = open();
        UpgradeActivity empty = unpaid.get();
        // An always-true condition, so this only gives waitFor's pending processing a turn before
        // the empty state is checked.
        TestSupport.waitFor(() -> true);
        assertEquals(0, plans(empty).getAdapter().getItemCount());
        assertFalse(empty.upgradeButton.isEnabled());
        assertFalse(empty.isFinishing());
        // Closes this paywall before registering plans, so the next one loads them as it starts.
        unpaid.pause().stop().destroy();

        registerSubscriptions();
        UpgradeActivity paywall = open().get();
        TestSupport.waitFor(() -> plans(paywall).getAdapter().getItemCount() == 2);
        String text = TestSupport.screenText(paywall);
        // The monthly line shows "3 days free" from freeTrialPeriod P3D; the weekly plan has no
        // trial and shows only its price.
        assertTrue(text, text.contains("Monthly, 3 days free | Then $9.99 per month")
                && text.contains("Weekly | $2.99 per week"));
        assertTrue(paywall.upgradeButton.isEnabled());

        // This purchase JSON has no purchaseState field; the test expects it to be treated as
        // bought and acknowledged.
        Purchase purchase = new Purchase("{\"productIds\":[\"" + sku(R.string.sku_premium_monthly)
                + "\"],\"purchaseToken\":\"token-1\",\"purchaseTime\":" + System.currentTimeMillis() + "}", "sig");
        BillingClient.registerPurchaseForTest(purchase);
        paywall.upgradeButton.performClick();
        // The purchase check stays closed: the server verification needs the native key library
        // (once its class failed to load, a later run in the same JVM gets NoClassDefFoundError with it).
        Throwable stop = assertThrows(Throwable.class, () -> TestSupport.waitFor(() -> false));
        // Joins the throwable and its cause, so the check finds UnsatisfiedLinkError at either
        // level.
        String cause = stop + " / " + stop.getCause();
        assertTrue(cause, cause.contains("UnsatisfiedLinkError"));
        // Before stopping, the purchase was acknowledged and the message-shown flag set. There is
        // no toast and the paywall stays open.
        assertTrue(purchase.isAcknowledged());
        assertTrue(AppPreferences.isMessageShown(context));
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(paywall.isFinishing());
    }

    @Test
    public void anUnavailableOrPendingPurchaseGivesNoPremium() throws Exception {
        registerSubscriptions();
        UpgradeActivity paywall = open().get();
        // Waits until the plans have loaded and the button is enabled, so the click below starts a
        // real purchase flow.
        TestSupport.waitFor(() -> paywall.upgradeButton.isEnabled());
        paywall.upgradeButton.performClick();
        // Nothing bought: the stand-in reports the product unavailable and the paywall logs it.
        File failures = new File(context.getFilesDir(), "firestore/" + sku(R.string.collection_name_purchases_other) + ".jsonl");
        TestSupport.waitFor(failures::exists);
        String log = new String(Files.readAllBytes(failures.toPath()), StandardCharsets.UTF_8);
        // The log line must name both the ITEM_UNAVAILABLE result and the monthly SKU it was for.
        assertTrue(log, log.contains("ITEM_UNAVAILABLE") && log.contains(sku(R.string.sku_premium_monthly)));
        assertFalse(AppPreferences.isMessageShown(context));
        assertFalse(paywall.isFinishing());

        Purchase pending = new Purchase("{\"productIds\":[\"" + sku(R.string.sku_premium_monthly)
                + "\"],\"purchaseToken\":\"token-2\",\"purchaseState\":2}", "sig");
        BillingClient.registerPurchaseForTest(pending);
        paywall.upgradeButton.performClick();
        // String.valueOf turns a missing toast into "null", so the check stays false rather than
        // failing before any toast appears.
        TestSupport.waitFor(() -> "Your purchase is pending".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // A pending purchase is neither acknowledged nor allowed to set premium state.
        assertFalse(pending.isAcknowledged());
        assertFalse(AppPreferences.isMessageShown(context));
        assertFalse(paywall.isFinishing());
    }

    @Test
    public void prepaidPlanAndDefaultPlanFollowTheirSettings() throws Exception {
        registerSubscriptions();
        // A one-month product with one offer and a single $4.99 pricing phase, registered through
        // the newer ProductDetails call alongside the two SKUs.
        BillingClient.registerProductDetailsForTest(new ProductDetails("{\"productId\":\""
                + sku(R.string.sku_premium_1month) + "\",\"productType\":\"subs\",\"subscriptionOfferDetails\":"
                + "[{\"offerToken\":\"offer\",\"pricingPhases\":[{\"formattedPrice\":\"$4.99\",\"priceCurrencyCode\":\"USD\"}]}]}"));

        AppPreferences.setShowPrepaidPlan(context, true);
        // "w" makes the weekly plan the default selection, as checked below.
        AppPreferences.setDefaultPremiumPlan(context, "w");
        ActivityController<UpgradeActivity> prepaid = open();
        TestSupport.waitFor(() -> plans(prepaid.get()).getAdapter().getItemCount() == 2);
        String text = TestSupport.screenText(prepaid.get());
        // With the prepaid plan on, the list still has 2 items: the prepaid month replaces the
        // monthly subscription, and no "per month" text remains.
        assertTrue(text, text.contains("1 month | $4.99 once, no renewal") && !text.contains("per month"));
        // selectedItem holds the SkuDetails of the default plan.
        assertEquals(sku(R.string.sku_premium_weekly), ((SkuDetails) prepaid.get().selectedItem).getSku());
        // Closes this paywall so the next one reads the changed preferences when it starts.
        prepaid.pause().stop().destroy();

        AppPreferences.setShowPrepaidPlan(context, false);
        // "m" makes the monthly subscription the default, and with the prepaid plan off it is
        // listed again.
        AppPreferences.setDefaultPremiumPlan(context, "m");
        UpgradeActivity subscriptions = open().get();
        TestSupport.waitFor(() -> plans(subscriptions).getAdapter().getItemCount() == 2);
        text = TestSupport.screenText(subscriptions);
        assertTrue(text, text.contains("$9.99 per month") && !text.contains("1 month"));
        assertEquals(sku(R.string.sku_premium_monthly), ((SkuDetails) subscriptions.selectedItem).getSku());
    }

    private ActivityController<UpgradeActivity> open() {
        // Every paywall here is opened with the home upgrade-card source.
        Intent intent = new Intent(context, UpgradeActivity.class)
                .putExtra("source", context.getString(R.string.upgrade_source_home_upgrade_card));
        return Robolectric.buildActivity(UpgradeActivity.class, intent).setup();
    }

    private void registerSubscriptions() throws Exception {
        // Monthly at $9.99 with a 3-day trial and weekly at $2.99, both subscriptions. The same
        // two SKUs fill the two-item lists above.
        BillingClient.registerSkuDetailsForTest(new SkuDetails("{\"productId\":\"" + sku(R.string.sku_premium_monthly)
                + "\",\"type\":\"subs\",\"price\":\"$9.99\",\"price_currency_code\":\"USD\",\"freeTrialPeriod\":\"P3D\"}"));
        BillingClient.registerSkuDetailsForTest(new SkuDetails("{\"productId\":\"" + sku(R.string.sku_premium_weekly)
                + "\",\"type\":\"subs\",\"price\":\"$2.99\",\"price_currency_code\":\"USD\"}"));
    }

    private String sku(int resId) {
        // SKUs and names come from the app's string resources, so the test stays in step with the
        // ids the paywall uses.
        return context.getString(resId);
    }

    private static RecyclerView plans(UpgradeActivity activity) {
        // The RecyclerView whose adapter holds the plans the paywall shows.
        return activity.findViewById(R.id.rvPurchaseItems);
    }
}
