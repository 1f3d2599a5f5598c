/*
 * Checks which of UpgradeActivity's four panels shows when the store connects, is absent or fails.
 * It also covers what a cancelled, unverified or refused purchase does, and how the splash screen
 * sets IabStatusHelper's purchase flags. Each test registers its own billing service, or none,
 * through AppHarness before the screen starts, and tunes it with setPrice, setResponse or
 * addOwned. Purchase results are delivered by hand through ShadowActivity.callOnActivityResult,
 * with the request code of the tapped button. Purchases and owned items signed with FORGED must
 * never set a flag.
 */
package com.evverel.voetbalapp.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.android.vending.billing.BillingServiceStandIn;
import com.evverel.voetbalapp.lib.activity.UpgradeActivity;
import com.evverel.voetbalapp.lib.iab.IabStatusHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * The upgrade screen against the billing stand-in (a store where nothing is paid for), and the
 * purchase flags the splash screen takes from the store's inventory.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

    /**
     * Exactly one of these may be VISIBLE at a time; assertPanel requires every other one to be
     * GONE, so an INVISIBLE panel fails too.
     */
    private static final int[] PANELS = {R.id.screen_wait, R.id.screen_main, R.id.screen_not_available, R.id.screen_error};

    /** A signature that is valid Base64 but no store's signature of anything. */
    private static final String FORGED = "Zm9yZ2Vk";

    @Before
    public void setUp() throws Exception {
        AppHarness.setUp();
    }

    private static void assertPanel(Activity activity, int shown) {
        for (int panel : PANELS) {
            // The resource entry name is the failure message, so a failing check names the wrong
            // panel.
            assertEquals(activity.getResources().getResourceEntryName(panel),
                    panel == shown ? View.VISIBLE : View.GONE, activity.findViewById(panel).getVisibility());
        }
    }

    private static IabStatusHelper status() {
        return IabStatusHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void upgradeWaitsForTheStoreThenOffersBothUpgradesAtItsPrices() throws Exception {
        BillingServiceStandIn store = AppHarness.registerBillingService();
        // Only these two SKUs are priced; the assertions below look for these exact strings in the
        // screen's texts.
        store.setPrice("no_ads", "€ 1,49");
        store.setPrice("notifications", "€ 2,99");

        // Created and resumed, before the looper delivers the store's connection.
        ActivityController<UpgradeActivity> controller = Robolectric.buildActivity(UpgradeActivity.class)
                .create().start().postCreate(null).resume();
        // The service has not connected yet, so only the wait panel may show.
        UpgradeActivity upgrade = controller.get();
        assertPanel(upgrade, R.id.screen_wait);

        // Only after visible and settle does the main panel replace the wait panel.
        controller.visible();
        AppHarness.settle();
        assertPanel(upgrade, R.id.screen_main);
        String app = upgrade.getString(R.string.app_name);
        List<String> texts = AppHarness.visibleTexts(upgrade);
        // The format arguments go price first, then the app name.
        assertTrue(texts.toString(), texts.contains(upgrade.getString(R.string.upgrade_ads_text, "€ 1,49", app)));
        assertTrue(texts.toString(), texts.contains(upgrade.getString(R.string.upgrade_notifications_text, "€ 2,99", app)));
        assertEquals(View.VISIBLE, upgrade.findViewById(R.id.adsButton).getVisibility());
        assertEquals(View.VISIBLE, upgrade.findViewById(R.id.notificationsButton).getVisibility());
    }

    @Test
    public void withoutStoreTheScreenSaysUpgradesAreNotAvailable() throws Exception {
        // No billing service is registered here, so the screen finds no store and shows the
        // not-available panel.
        UpgradeActivity upgrade = AppHarness.launch(UpgradeActivity.class, null);
        assertPanel(upgrade, R.id.screen_not_available);
        String app = upgrade.getString(R.string.app_name);
        // upgrade_unsupported takes the app name twice.
        assertTrue(AppHarness.visibleTexts(upgrade).contains(upgrade.getString(R.string.upgrade_unsupported, app, app)));
    }

    @Test
    public void failedInventoryQueryShowsTheErrorPanel() throws Exception {
        // 6 is the code BillingServiceStandIn names RESULT_ERROR; the inventory query fails and
        // the error panel shows.
        AppHarness.registerBillingService().setResponse("getSkuDetails", 6);
        UpgradeActivity upgrade = AppHarness.launch(UpgradeActivity.class, null);
        assertPanel(upgrade, R.id.screen_error);
        assertTrue(AppHarness.visibleTexts(upgrade).contains(upgrade.getString(R.string.upgrade_error)));
    }

    @Test
    public void cancelledPurchaseShowsNothingAndFailedPurchasesShowTheErrorDialog() throws Exception {
        BillingServiceStandIn store = AppHarness.registerBillingService();
        UpgradeActivity upgrade = AppHarness.launch(UpgradeActivity.class, null);
        ShadowActivity shadow = shadowOf(upgrade);

        // The user leaves the store's purchase screen without paying.
        Dialog before = ShadowDialog.getLatestDialog();
        // The latest dialog was saved just before, so the cancel below can be shown to open no
        // dialog.
        upgrade.findViewById(R.id.adsButton).performClick();
        // The ads button uses request code 1001 and the notifications button 1002; the result must
        // come back under the same code.
        assertEquals(1001, shadow.getLastIntentSenderRequest().requestCode);
        shadow.callOnActivityResult(1001, Activity.RESULT_CANCELED, null);
        assertSame(before, ShadowDialog.getLatestDialog());

        // A purchase whose signature does not verify is a failure and buys nothing.
        upgrade.findViewById(R.id.notificationsButton).performClick();
        assertEquals(1002, shadow.getLastIntentSenderRequest().requestCode);
        // RESPONSE_CODE 0 means success, so only the signature check can reject this purchase.
        Intent data = new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"notifications\"}")
                .putExtra("INAPP_DATA_SIGNATURE", FORGED);
        shadow.callOnActivityResult(1002, Activity.RESULT_OK, data);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(error);
        assertTrue(error.isShowing());
        assertEquals(upgrade.getString(R.string.upgrade_purchase_error_title), shadowOf(error).getTitle().toString());
        // Failed verification leaves the flag false and keeps the button offered.
        assertFalse(status().purchasedNotifications());
        assertEquals(View.VISIBLE, upgrade.findViewById(R.id.notificationsButton).getVisibility());

        // The store refuses to start the purchase.
        error.dismiss();
        // getBuyIntent now answers 7, so the click must show a new alert dialog rather than the
        // one dismissed above.
        store.setResponse("getBuyIntent", 7);
        upgrade.findViewById(R.id.adsButton).performClick();
        assertNotSame(error, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(status().purchasedDisableAds());
    }

    @Test
    public void splashSetsThePurchaseFlagsFromTheInventoryOnEveryStart() throws Exception {
        // Both flags start true, so the test shows that the splash screen clears them rather than
        // merely never setting them.
        status().setPurchasedDisabledAds(true);
        status().setPurchasedNotifications(true);
        BillingServiceStandIn store = AppHarness.registerBillingService();
        // Owned in the store's answer, but under a signature that does not verify.
        store.addOwned("inapp", "no_ads", FORGED);
        // One item per type, no_ads under inapp and notifications under subs, both signed with
        // FORGED.
        store.addOwned("subs", "notifications", FORGED);

        AppHarness.openSplash();
        // Owned items whose signature fails count as not owned, so both flags go false.
        assertFalse(status().purchasedDisableAds());
        assertFalse(status().purchasedNotifications());

        // A start whose inventory query fails leaves the stored flags as they are.
        status().setPurchasedDisabledAds(true);
        status().setPurchasedNotifications(true);
        // 6 makes the inventory query fail, and the flags set true just before must survive.
        store.setResponse("getPurchases", 6);
        AppHarness.openSplash();
        assertTrue(status().purchasedDisableAds());
        assertTrue(status().purchasedNotifications());
    }
}
