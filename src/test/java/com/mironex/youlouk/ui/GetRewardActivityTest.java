package com.mironex.youlouk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mironex.youlouk.App;
import com.mironex.youlouk.Backend;
import com.mironex.youlouk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The rewards screen against the stand-in backend (a new user has 100 gold; the countdown gives 15 every 600 s). */
@RunWith(RobolectricTestRunner.class)
public class GetRewardActivityTest {
    private GetRewardActivity activity;

    @Before
    public void open() {
        // The screen asks the backend as soon as it is created, so the token must exist first.
        Backend.await(() -> App.instance.token.getValue() != null);
        activity = Robolectric.buildActivity(GetRewardActivity.class).setup().get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void countdownRewardIsShownAndAddedOnceThenRefusedUntilItsTime() {
        Backend.await(() -> text(R.id.goldText).equals("100"));
        activity.findViewById(R.id.countdownButton).performClick();
        // One countdown reward: 100 + 15 = 115.
        Backend.await(() -> text(R.id.goldText).equals("115"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You got 15 gold", shadowOf(dialog).getMessage().toString());

        // A second claim within 600 s is refused with a toast containing "not ready", and the
        // balance stays the same.
        activity.findViewById(R.id.countdownButton).performClick();
        Backend.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("not ready"));
        assertEquals("115", text(R.id.goldText));
    }

    @Test
    public void listsTheBackendsGoldToCashRowsAndOpensTheWheel() {
        LinearLayout list = activity.findViewById(R.id.exchangeList);
        // The backend sends four exchange rows.
        Backend.await(() -> list.getChildCount() == 4);
        assertEquals("1000 gold = $1.00", ((TextView) list.getChildAt(0)).getText().toString());
        // The rate is 1000 gold per dollar, so 50000 gold is $50.00.
        assertEquals("50000 gold = $50.00", ((TextView) list.getChildAt(3)).getText().toString());

        activity.findViewById(R.id.wheelButton).performClick();
        assertEquals(TurntableActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
