/*
 * Drives PurchaseActivity against StandInStore. The tests check the shown prices and pack count,
 * and the guard when billing is not ready. They also check that only paid purchases add files and
 * that each payment counts once, that premium changes MainActivity, and that the store-page button
 * needs a connection. Counts are read back from the same preferences file that PrefsStore uses.
 */
package com.tormerio.filetranslator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.StandInStore;
import com.google.android.gms.ads.AdView;
import com.tormerio.filetranslator.activity.MainActivity;

import androidx.test.core.app.ApplicationProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import helpers.PrefsStore;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    /**
     * Index i of IDS, BUY, PRICE and FILES belong together. The fifth id is the premium product,
     * which has a price view but no entry in BUY.
     */
    static final String[] IDS = {"s_onefiletranslation", "s_threefiletranslation", "s_fivefiletranslation",
            "s_tenfiletranslation", BillingHelper.PREMIUM};
    static final int[] BUY = {R.id.btn_buy1, R.id.btn_buy2, R.id.btn_buy3, R.id.btn_buy4};
    static final int[] PRICE = {R.id.tv_price1, R.id.tv_price2, R.id.tv_price3, R.id.tv_price4, R.id.tv_price5};
    static final int[] FILES = {1, 3, 5, 10};

    PurchaseActivity activity;

    /**
     * Resetting both before and after keeps one test's products and purchases out of the next.
     */
    @Before
    @After
    public void resetStore() {
        StandInStore.reset();
    }

    private PurchaseActivity open() {
        activity = Robolectric.buildActivity(PurchaseActivity.class).setup().get();
        // Runs the main-thread work queued during setup, so billing callbacks have landed before
        // the test checks anything.
        TestSupport.idle();
        return activity;
    }

    private SharedPreferences prefs() {
        return new PrefsStore(ApplicationProvider.getApplicationContext()).preferences;
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        TestSupport.idle();
    }

    @Test
    public void showsCountBannerAndEachProductsPrice() {
        prefs().edit()
                .putInt("s_threefiletranslation", 2).putInt("s_tenfiletranslation", 5).commit();
        // Prices "$0.99" to "$4.99" make each view's text tell which product it came from.
        for (int i = 0; i < 5; i++)
            StandInStore.addProduct(IDS[i], "$" + i + ".99");
        open();
        assertTrue(((FileTransApplication) activity.getApplication()).ready);
        // 2 + 5 files left give the banner 7.
        assertEquals("7", ((TextView) activity.findViewById(R.id.tv_trans_count)).getText().toString());
        assertTrue(activity.adFrame.getChildAt(0) instanceof AdView);
        for (int i = 0; i < 5; i++)
            assertEquals(IDS[i], "$" + i + ".99", ((TextView) activity.findViewById(PRICE[i])).getText().toString());
    }

    @Test
    public void buyBeforeBillingIsReadyOnlyToasts() {
        StandInStore.addProduct(IDS[0], "$1");
        StandInStore.addPurchase(IDS[0]);
        // Billing is marked not ready after setup, so the buy button must stop at the toast even
        // though a paid purchase is waiting.
        open().app.ready = false;
        click(R.id.btn_buy1);
        assertEquals(activity.getString(R.string.billing_not_initialized), ShadowToast.getTextOfLatestToast());
        assertEquals(0, prefs().getInt(IDS[0], 0));
    }

    @Test
    public void unpaidOrUnknownProductGrantsNothing() {
        open();
        click(R.id.btn_buy1); // the store knows no product
        StandInStore.addProduct(IDS[1], "$3");
        click(R.id.btn_buy2); // known product, nobody pays
        assertEquals(0, new PrefsStore(activity).getTranslationCount());
        assertTrue(StandInStore.ownedProducts().isEmpty());
    }

    @Test
    public void paidPurchaseGrantsItsPackOnceAndPremiumSwitchesMainToPro() {
        for (int i = 0; i < 5; i++) {
            StandInStore.addProduct(IDS[i], "$1");
            StandInStore.addPurchase(IDS[i]);
        }
        open();
        for (int id : BUY)
            click(id);
        // A second click on each button finds no new payment, so the counts stay at 1, 3, 5 and
        // 10.
        for (int id : BUY)
            click(id); // each payment was for one flow only
        for (int i = 0; i < 4; i++)
            assertEquals(IDS[i], FILES[i], prefs().getInt(IDS[i], 0));
        assertTrue(StandInStore.ownedProducts().isEmpty()); // packs are consumed
        assertFalse(hasProLabel());

        // Premium is bought through the billing helper directly, because the fifth button opens
        // the store page instead.
        activity.app.billingHelper.launchPurchase(activity, BillingHelper.PREMIUM);
        assertTrue(new PrefsStore(activity).isPremium());
        assertTrue(hasProLabel());
    }

    private boolean hasProLabel() {
        // A new MainActivity is built on each call, so it reads the premium flag as it stands at
        // that moment.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ArrayList<View> found = new ArrayList<>();
        main.getWindow().getDecorView().findViewsWithText(found, main.getString(R.string.pro_label),
                View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    @Test
    public void storePageOpensOnlyOnline() {
        open();
        click(R.id.btn_buy5);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertTrue(started.getDataString().contains("id=com.tormerio.filetranslatorpro"));
        // With no active network, the second click must show a toast and start nothing.
        TestSupport.goOffline();
        click(R.id.btn_buy5);
        assertEquals(activity.getString(R.string.connectionfail), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
