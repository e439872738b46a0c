package com.mironex.youlouk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.mironex.youlouk.App;
import com.mironex.youlouk.Backend;
import com.mironex.youlouk.R;
import com.mironex.youlouk.Utils.WheelPanView;
import com.mironex.youlouk.api.RegisterExample;
import com.mironex.youlouk.base.RewardItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The lucky wheel against the stand-in backend: its seed has 6 prizes of 5, 10, 20, 50, 100 and 2 gold; a user starts with 3 spins. */
@RunWith(RobolectricTestRunner.class)
public class TurntableActivityTest {
    private TurntableActivity activity;
    private WheelPanView wheel;

    @Before
    public void signIn() {
        Backend.await(() -> App.instance.token.getValue() != null);
    }

    private void open() {
        activity = Robolectric.buildActivity(TurntableActivity.class).setup().get();
        wheel = activity.findViewById(R.id.wheelPanView);
        // The prizes and the spin count load separately; both must be in before a test starts.
        Backend.await(() -> wheel.dataList.size() == 6 && spins().equals("3 Spins"));
    }

    private String spins() {
        return ((TextView) activity.findViewById(R.id.spinCountText)).getText().toString();
    }

    /**
     * Read from App.instance.userInfo, so checks on it must wait until the app refreshes the user.
     */
    private static int gold() {
        return App.instance.userInfo.getValue().getGold_balance();
    }

    /** A finger's tap on the middle of the view, which must have a height and lie inside the screen. */
    private void tap(View view) {
        // Touches go through the decor view, so unlike performClick they hit only a view that is
        // laid out, visible and not covered.
        View screen = activity.getWindow().getDecorView();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        assertTrue("on screen", view.getHeight() > 0 && at[1] >= 0 && at[1] + view.getHeight() <= screen.getHeight());
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // UP follows DOWN at the same point after 50 ms, which registers as a tap and not a long
        // press.
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void showsTheServersPrizesAndASpinLandsOnTheWonPrizeWhichIsAddedDoubled() {
        open();
        int[] nums = {5, 10, 20, 50, 100, 2};
        for (int i = 0; i < nums.length; i++) assertEquals(nums[i], wheel.dataList.get(i).num);
        int before = gold();

        tap(activity.findViewById(R.id.spinButton));
        Backend.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog prize = ShadowAlertDialog.getLatestAlertDialog();
        int won = wheel.rewardNum;
        assertEquals("You won " + won + " gold", shadowOf(prize).getTitle().toString());
        // the slot under the pointer (at the top) is the won prize
        int slot = Math.round(((360f - wheel.getRotation() % 360f) % 360f) / 60f) % 6;
        assertEquals(won, wheel.dataList.get(slot).num);
        // The wheel must stop exactly on a slot boundary: 240 + 2 × 60 = 360, and 360 % 360 = 0.
        assertEquals(0f, (wheel.getRotation() + slot * 60f) % 360f, 0.01f);

        prize.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming adds twice the won prize and uses up one of the 3 spins.
        Backend.await(() -> gold() == before + 2 * won && spins().equals("2 Spins"));
        assertEquals("You got " + 2 * won + " gold", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aSpinWithNoneLeftSaysSo() {
        // All 3 spins are spent through the backend first. open() is not used because it waits for
        // "3 Spins".
        for (int i = 0; i < 3; i++) {
            Backend.result(RegisterExample.retrieveWheelPrizeLister.class, (r, l) -> r.retrieveWheelPrize(App.instance.token.getValue(), l));
        }
        activity = Robolectric.buildActivity(TurntableActivity.class).setup().get();
        Backend.await(() -> spins().equals("0 Spins"));

        activity.findViewById(R.id.spinButton).performClick();
        Backend.await(() -> "Insufficient times".equals(ShadowToast.getTextOfLatestToast()));
        // With no spins left, no prize dialog appears.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void theExtraSpinAdAddsOne() {
        open();
        activity.findViewById(R.id.adButton).performClick();
        // One extra spin on top of the starting 3.
        Backend.await(() -> spins().equals("4 Spins"));
        assertTrue(ShadowToast.showedToast("You've received an extra spin."));
    }
}
