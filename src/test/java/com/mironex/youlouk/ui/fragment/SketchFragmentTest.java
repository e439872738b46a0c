package com.mironex.youlouk.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.mironex.youlouk.App;
import com.mironex.youlouk.Backend;
import com.mironex.youlouk.R;
import com.mironex.youlouk.api.RegisterExample;
import com.mironex.youlouk.base.ShortVideo;
import com.mironex.youlouk.ui.HomeActivity;
import com.mironex.youlouk.ui.UserInfoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The short-video tab against the stand-in backend: 5 videos a page, every third seed video a robot's. */
@RunWith(RobolectricTestRunner.class)
public class SketchFragmentTest {
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;
    private ViewPager2 pager;

    @Before
    public void open() {
        // backendPage() sends this token, and the feed needs it before its first page.
        Backend.await(() -> App.instance.token.getValue() != null);
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        home.findViewById(R.id.tabVideos).performClick();
        pager = home.getSupportFragmentManager().findFragmentByTag("tabVideos").requireView().findViewById(R.id.viewPager);
        // One page is 5 videos; page 0 must also be bound before a test reads its views.
        Backend.await(() -> pager.getAdapter().getItemCount() == 5 && page(0) != null);
    }

    private View page(int position) {
        // ViewPager2's first child is the RecyclerView that holds its pages.
        RecyclerView.ViewHolder holder = ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private String text(int position, int id) {
        return ((TextView) page(position).findViewById(id)).getText().toString();
    }

    private static List<ShortVideo> backendPage(int number) {
        return Backend.result(RegisterExample.GetVideoLister.class, (r, l) -> r.GetVideo(number, App.instance.token.getValue(), l));
    }

    private static ShortVideo backendVideo(int index) {
        // Fetched afresh on each call, so like counts and is_liked show the backend's current
        // state.
        return backendPage(1).get(index);
    }

    @Test
    public void loadsPageOneAndTheEndOfTheListLoadsPageTwo() {
        assertEquals(backendVideo(0).getVideo_description(), text(0, R.id.tv_text));
        pager.setCurrentItem(4, true);
        // Lets the smooth scroll settle on index 4, the last video of page one, which is what asks
        // for page two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Backend.await(() -> pager.getAdapter().getItemCount() == 10);
        // Index 5 is the first video of page two: 5 videos a page.
        pager.setCurrentItem(5, false);
        Backend.await(() -> page(5) != null);
        assertEquals(backendPage(2).get(0).getVideo_description(), text(5, R.id.tv_text));
    }

    @Test
    public void theFirstVideoPlaysATapPausesAndResumesItAndItGoesOnAfterAnotherScreen() {
        StyledPlayerView video = page(0).findViewById(R.id.video_view);
        Backend.await(() -> video.getPlayer() != null && video.getPlayer().getPlayWhenReady());
        page(0).performClick();
        assertFalse(video.getPlayer().getPlayWhenReady());
        assertEquals(View.VISIBLE, page(0).findViewById(R.id.imvAppear).getVisibility());
        page(0).performClick();
        assertTrue(video.getPlayer().getPlayWhenReady());

        // another screen over the tab stops it and releases the players
        Object released = video.getPlayer();
        // Stopping and restarting the activity stands for another screen covering the tab and
        // leaving it.
        controller.pause().stop().restart().start().resume();
        Backend.await(() -> {
            Player now = ((StyledPlayerView) page(0).findViewById(R.id.video_view)).getPlayer();
            return now != released && now.getPlayWhenReady();
        });
    }

    @Test
    public void likingAndUnlikingChangesTheCountInTheBackendAndOnScreen() {
        int before = backendVideo(0).getLike_count();
        assertEquals(String.valueOf(before), text(0, R.id.tvlikes));
        page(0).findViewById(R.id.ivLikes).performClick();
        // The like goes through the backend, so the count changes only once its answer arrives.
        Backend.await(() -> text(0, R.id.tvlikes).equals(String.valueOf(before + 1)));
        assertEquals(before + 1, backendVideo(0).getLike_count());
        assertTrue(backendVideo(0).is_liked);

        page(0).findViewById(R.id.ivLikes).performClick();
        Backend.await(() -> text(0, R.id.tvlikes).equals(String.valueOf(before)));
        assertEquals(before, backendVideo(0).getLike_count());
    }

    // flips between the first two pages until the chest prompt shows, which must be after 5 to 10 page changes
    // counted since the last prompt; the feed's first page counts as one (its selection is a page change)
    private AlertDialog flipUntilTheChest(int counted) {
        for (int change = counted + 1; change <= 10; change++) {
            // Switching between pages 0 and 1 makes every call a page change and never needs a
            // page beyond those two.
            pager.setCurrentItem(1 - pager.getCurrentItem(), false);
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // The latest dialog can be an older one that is already closed, hence the showing and
            // title checks.
            if (dialog != null && dialog.isShowing() && shadowOf(dialog).getTitle().toString().equals("Treasure chest")) {
                // The prompt must not come before the fifth counted change.
                assertTrue(change >= 5);
                return dialog;
            }
        }
        throw new AssertionError("no chest after 10 page changes");
    }

    // opens the chest, claims it single or doubled (meanwhile runs before the claim's answer) and returns the amount the server gave
    private int claimTheChest(boolean doubled, int counted, Runnable meanwhile) {
        int before = App.instance.userInfo.getValue().getGold_balance();
        flipUntilTheChest(counted).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.await(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().startsWith("You won"));
        // The third word of the title is the amount: "You won 30 ..." gives 30.
        int num = Integer.parseInt(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().split(" ")[2]);
        ShadowAlertDialog.getLatestAlertDialog().getButton(doubled ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        meanwhile.run();
        // The positive button claims double and the negative one single, so 30 adds 60 or 30.
        int added = doubled ? 2 * num : num;
        Backend.await(() -> App.instance.userInfo.getValue().getGold_balance() == before + added);
        assertEquals("You got " + added + " gold", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        return added;
    }

    @Test
    public void theChestPromptAfterSomePageChangesAddsItsRewardSingleOrDoubled() {
        int start = App.instance.userInfo.getValue().getGold_balance();
        // The first claim counts the feed's first page as one change; the second counts none, as
        // counting restarts after a prompt.
        int added = claimTheChest(false, 1, () -> { }) + claimTheChest(true, 0, () -> { });
        View fragment = home.getSupportFragmentManager().findFragmentByTag("tabVideos").requireView();
        assertEquals(String.valueOf(start + added), ((TextView) fragment.findViewById(R.id.goldText)).getText().toString());
        assertEquals(View.GONE, fragment.findViewById(R.id.rootLayout).getVisibility());
        assertEquals(View.GONE, fragment.findViewById(R.id.loadingAnimation).getVisibility());
    }

    @Test
    public void aChestOpenedWhileTheLastOneIsClaimedLeavesThatClaimsRewardShown() {
        // page changes right after the claim, before its answer, open the next chest
        claimTheChest(false, 1, () -> {
            // Ten changes reach the 10-change limit, so the next chest opens before the claim is
            // answered.
            for (int i = 0; i < 10; i++) pager.setCurrentItem(1 - pager.getCurrentItem(), false);
        });
    }

    @Test
    public void aPageThatFailsToLoadSaysSo() {
        // From here the feed's requests carry an expired token and fail.
        App.instance.token.setValue("expired");
        Backend.await(() -> "The system is busy. Please try again later.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theAvatarOpensTheUploadersProfileAUserOrARobot() {
        page(0).findViewById(R.id.iv_photo).performClick();
        Intent profile = shadowOf(home).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(String.valueOf(backendVideo(0).getUser_id()), profile.getStringExtra("id"));
        assertEquals("user", profile.getStringExtra("type"));

        int robot = 0;
        while (!backendVideo(robot).isCustomize()) robot++;
        // An effectively final copy for the lambda below.
        int position = robot;
        pager.setCurrentItem(position, false);
        Backend.await(() -> page(position) != null);
        page(position).findViewById(R.id.iv_photo).performClick();
        profile = shadowOf(home).getNextStartedActivity();
        assertEquals(String.valueOf(backendVideo(robot).getUser_id()), profile.getStringExtra("id"));
        assertEquals("root", profile.getStringExtra("type"));
    }
}
