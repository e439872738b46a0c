package com.mironex.youlouk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.android.billingclient.api.BillingClient;
import com.mironex.youlouk.R;
import com.mironex.youlouk.databinding.AppItemSubscribeBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The paywall against the Play Billing stand-in (stubs/com/android/billingclient), whose catalogue has 3 offers. */
@RunWith(RobolectricTestRunner.class)
public class AppSubscribeActivityTest {

    private ActivityController<AppSubscribeActivity> open() {
        // setup() is followed by 100 ms of looper time so the posted billing answers arrive and
        // the list is bound.
        ActivityController<AppSubscribeActivity> controller = Robolectric.buildActivity(AppSubscribeActivity.class).setup();
        idle(100);
        return controller;
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void idleTo(long uptimeMillis) {
        // Advances the looper to an absolute uptime, so the time open() idles counts toward it.
        idle(uptimeMillis - SystemClock.uptimeMillis());
    }

    private static AppItemSubscribeBinding row(AppSubscribeActivity activity, int position) {
        // Only rows that are laid out have a holder, which is why the third offer is read from the
        // adapter's list instead.
        return ((AppSubscribeActivity.SubscribeProductHolder) AppSubscribeActivity.getBinding(activity).productList
                .findViewHolderForAdapterPosition(position)).binding;
    }

    // What the stand-in was asked, e.g. "launchBillingFlow product_demo_2 offer premium-1y".
    private static List<String> billingCalls(String prefix) {
        List<String> calls = new ArrayList<>();
        // Each message the billing client under test logs records one request and its result.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BillingStandIn"))
            if (item.msg.startsWith(prefix)) calls.add(item.msg);
        return calls;
    }

    private static String snackbarText(AppSubscribeActivity activity) {
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    @Test
    public void showsTurningBannersAndTheCatalogueOffersHighestPriceFirstWithTheFirstSelected() {
        // The start time is taken before open(), so its 100 ms counts toward the banner timing.
        long start = SystemClock.uptimeMillis();
        AppSubscribeActivity activity = open().get();
        ViewPager2 pager = AppSubscribeActivity.getBinding(activity).bannerPager;

        // Banners turn every 2500 ms. The first is still shown at 2400 ms and the second at 2700
        // ms. After four turns (10,000 ms, plus 400 ms slack) the pager is back on the first.
        idleTo(start + 2400);
        assertEquals(0, pager.getCurrentItem());
        idleTo(start + 2700);
        assertEquals(1, pager.getCurrentItem());
        TextView title = AppSubscribeActivity.getBannerAdapter(activity).fragments.get(1).getView().findViewById(R.id.title_text);
        assertEquals("Unlimited chats", title.getText().toString());
        idleTo(start + 4 * 2500 + 400);
        assertEquals(0, pager.getCurrentItem());

        List<AppSubscribeActivity.SubscribeProducts> offers = AppSubscribeActivity.getAdapter(activity).subscribeProducts;
        assertEquals(3, offers.size());
        // The offers are listed highest price first (59.99, 24.99, 9.99), and the first is
        // selected on open.
        assertEquals("1 Year(s) for $59.99", row(activity, 0).titleText.getText().toString());
        assertEquals("3 month(s) for $24.99", row(activity, 1).titleText.getText().toString());
        assertEquals("1 month(s) for $9.99", offers.get(2).text);
        assertSame(offers.get(0), activity.activeSubscribeProducts);
        assertEquals(ContextCompat.getColor(activity, R.color.subscribe_title_selected), row(activity, 0).titleText.getCurrentTextColor());
        assertEquals(ContextCompat.getColor(activity, R.color.subscribe_title), row(activity, 1).titleText.getCurrentTextColor());
    }

    @Test
    public void tappingAnOfferSelectsIt() {
        AppSubscribeActivity activity = open().get();

        row(activity, 1).getRoot().performClick();
        // The looper is run so the rows rebind with their new colours.
        idle(100);

        assertSame(AppSubscribeActivity.getAdapter(activity).subscribeProducts.get(1), activity.activeSubscribeProducts);
        assertTrue(activity.activeSubscribeProducts.isActive);
        assertFalse(AppSubscribeActivity.getAdapter(activity).subscribeProducts.get(0).isActive);
        assertEquals(ContextCompat.getColor(activity, R.color.subscribe_title_selected), row(activity, 1).titleText.getCurrentTextColor());
        assertEquals(ContextCompat.getColor(activity, R.color.subscribe_title), row(activity, 0).titleText.getCurrentTextColor());
    }

    @Test
    public void payStartsTheFlowForTheSelectedOfferAndAnUnpaidAnswerShowsTheErrorAndAllowsATryAgain() {
        AppSubscribeActivity activity = open().get();

        AppSubscribeActivity.getBinding(activity).payButton.performClick();
        // The flow is for the selected first offer: product product_demo_2 with offer premium-1y.
        assertEquals(List.of("launchBillingFlow product_demo_2 offer premium-1y"), billingCalls("launchBillingFlow"));
        // a second tap while the flow is open starts nothing
        AppSubscribeActivity.getBinding(activity).payButton.performClick();
        // The second tap only shows this toast.
        assertEquals("Launching Google BillingClient", ShadowToast.getTextOfLatestToast());
        assertEquals(1, billingCalls("launchBillingFlow").size());

        // After 100 ms, BILLING_UNAVAILABLE arrives and the snackbar shows the billing_error_code
        // text followed by that code. The pay button then works again.
        idle(100);
        assertEquals(activity.getString(R.string.billing_error_code) + BillingClient.BillingResponseCode.BILLING_UNAVAILABLE,
                snackbarText(activity));

        AppSubscribeActivity.getBinding(activity).payButton.performClick();
        assertEquals(2, billingCalls("launchBillingFlow").size());
    }

    @Test
    public void leavingStopsTheBanners() {
        ActivityController<AppSubscribeActivity> controller = open();
        ViewPager2 pager = AppSubscribeActivity.getBinding(controller.get()).bannerPager;

        controller.pause().stop();
        // 5000 ms is two turn periods, yet the pager must stay on the first banner.
        idle(5000);

        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void aReportedPurchaseIsAcknowledgedOnceAndAPendingOneNot() {
        // State 0 is the paid purchase and state 4 the pending one, both not yet acknowledged.
        BillingClient.addPurchase(RuntimeEnvironment.getApplication(),
                "{\"productId\":\"product_demo_2\",\"purchaseToken\":\"paid-1\",\"purchaseState\":0,\"acknowledged\":false}");
        BillingClient.addPurchase(RuntimeEnvironment.getApplication(),
                "{\"productId\":\"product_demo_2\",\"purchaseToken\":\"pending-1\",\"purchaseState\":4,\"acknowledged\":false}");

        open();
        // Only paid-1 is acknowledged, with result 0.
        assertEquals(List.of("acknowledgePurchase paid-1: 0"), billingCalls("acknowledgePurchase"));

        // the next visit finds it acknowledged and leaves it be
        open();
        // Each open queries subscriptions and finds both purchases. The second open acknowledges
        // nothing more.
        assertEquals(List.of("queryPurchasesAsync subs: 2", "queryPurchasesAsync subs: 2"), billingCalls("queryPurchasesAsync"));
        assertEquals(1, billingCalls("acknowledgePurchase").size());
    }
}
