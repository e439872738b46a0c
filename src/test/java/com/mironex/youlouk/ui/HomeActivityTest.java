package com.mironex.youlouk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.mironex.youlouk.R;

import com.mironex.youlouk.App;
import com.mironex.youlouk.Backend;
import com.mironex.youlouk.api.RegisterExample;
import com.mironex.youlouk.base.RewardData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import cin.novelad.ads.db.DataSet;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    @Test public void startShowsTheTabBar() {
        // Closing the controller tears the activity down at the end of each test.
        try (ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup()) {
            View bar = c.get().findViewById(R.id.tabBar);
            assertTrue(bar.isShown());
        }
    }

    @Test public void switchingTabsShowsTheChosenFragmentAndTellsTheOthers() {
        try (ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup()) {
            HomeActivity home = c.get();
            FragmentManager fm = home.getSupportFragmentManager();
            assertTrue(fm.findFragmentByTag("tabMeet").isVisible());
            ViewPager2 pager = fm.findFragmentByTag("tabVideos").requireView().findViewById(R.id.viewPager);
            // The Videos tab loads its feed while hidden.
            Backend.await(() -> pager.getAdapter().getItemCount() > 0);  // loaded while hidden
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // The page may not be laid out yet; a missing player counts as not playing.
            assertTrue("a hidden tab plays nothing", player(pager) == null || !player(pager).getPlayWhenReady());
            home.findViewById(R.id.tabVideos).performClick();
            AtomicReference<Player> player = new AtomicReference<>();
            // Re-read on every poll, since the page may be laid out only after the tab is shown.
            Backend.await(() -> {
                player.set(player(pager));
                return player.get() != null && player.get().getPlayWhenReady();
            });
            assertTrue(fm.findFragmentByTag("tabMeet").isHidden());
            assertTrue(home.findViewById(R.id.tabVideos).isSelected());

            home.findViewById(R.id.tabMessages).performClick();
            assertTrue(fm.findFragmentByTag("tabVideos").isHidden());
            // Hiding a tab must pause its player.
            assertFalse("the left tab heard it was hidden", player.get().getPlayWhenReady());
            home.findViewById(R.id.tabVideos).performClick();
            assertTrue(fm.findFragmentByTag("tabMessages").isHidden());
            Backend.await(() -> player.get().getPlayWhenReady());  // and that it is shown again
        }
    }

    /** The first video's player, once its page is laid out. */
    private static Player player(ViewPager2 pager) {
        RecyclerView.ViewHolder page = ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(0);
        return page == null ? null : ((StyledPlayerView) page.itemView.findViewById(R.id.video_view)).getPlayer();
    }

    @Test public void anInterstitialAndARewardedAdRunTheCodeAfterThem() {
        try (ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup()) {
            HomeActivity home = c.get();
            List<String> after = new ArrayList<>();
            home.AdInterstitial(home, DataSet.TARGET_AD_UNIT.CLAM1, () -> after.add("interstitial"));
            home.loadRewardAd(home, DataSet.TARGET_AD_UNIT.CLAM2, () -> after.add("rewarded"));
            // Both callbacks must run; their order is not checked.
            Backend.await(() -> after.size() == 2);
        }
    }

    @Test public void aConfirmedRewardShowsInTheGoldBalance() {
        try (ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup()) {
            HomeActivity home = c.get();
            App app = App.instance;
            Backend.await(() -> app.userInfo.getValue() != null);
            String token = app.token.getValue();
            List<Integer> gold = new ArrayList<>();
            app.gold.observe(home, gold::add);
            int before = app.userInfo.getValue().getGold_balance();
            RewardData chest = Backend.result(RegisterExample.GetTreasureChestRewardsLister.class, (r, l) -> r.GetTreasureChestRewards(token, l));
            AtomicReference<Backend.Answer> confirmed = new AtomicReference<>();
            home.ConfirmTheReward("chest", chest.getToken(), "2", token, Backend.listener(RegisterExample.ConfirmTheRewardLister.class, confirmed));
            // The confirmed amount "2" doubles the chest: for example, 100 gold and a num of 5
            // give 110.
            int expected = before + 2 * chest.getNum();
            // The observer records every value, so the last one is compared; earlier values can be
            // the old balance.
            Backend.await(() -> gold.get(gold.size() - 1) == expected);
            assertEquals(expected, (int) app.gold.getValue());
            // The listener received the answer to the "confirm" call.
            assertEquals("confirm", confirmed.get().method);
        }
    }
}
