package com.mironex.youlouk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.firebase.firestore.FirebaseFirestore;
import com.mironex.youlouk.App;
import com.mironex.youlouk.R;
import com.mironex.youlouk.adapter.AllVideosAdApter;
import com.mironex.youlouk.adapter.PlayAdapter;
import com.mironex.youlouk.base.VideoInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Short dramas: the feed (Dramas tab) over the Firestore stand-in's 4 seeded dramas, the player, the detail and "more". */
@RunWith(RobolectricTestRunner.class)
public class DramasTest {

    @After
    public void freshDatabase() {
        FirebaseFirestore.getInstance().terminate();
    }

    static void idle() {
        // 500 ms covers Firestore callbacks and page layout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    static HomeActivity openFeed() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.tabDramas).performClick();
        idle();
        return home;
    }

    static ViewPager2 pager(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentByTag("tabDramas").requireView().findViewById(R.id.viewPager);
    }

    static View item(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static View page(HomeActivity home, int position) {
        // Child 0 of a ViewPager2 is its internal RecyclerView, whose items are the pages.
        return item((RecyclerView) pager(home).getChildAt(0), position);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static int image(View view, int id) {
        // Tells the on and off icons apart by the resource the drawable was created from.
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static Set<String> stored(String key) {
        // Drama ids under the keys Likes_ids, Favorites_ids and History_ids; a missing key reads
        // as an empty set.
        return App.instance.getSharedPreferences("videoInfo_id", Context.MODE_PRIVATE).getStringSet(key, new HashSet<>());
    }

    static VideoInfo drama(int position) {
        // Positions here match pager positions.
        return App.instance.videoListData.getValue().get(position);
    }

    /** Clicks the view, checks that it asked for the screen and starts that screen with its intent. */
    static <T extends Activity> T follow(Activity from, View clicked, Class<T> screen) {
        clicked.performClick();
        // Null, and so a failure below, if the click started no activity.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    @Test
    public void feedShowsTheCollectionsDramasAndADocumentAddedLater() {
        HomeActivity home = openFeed();
        assertEquals(4, pager(home).getAdapter().getItemCount());
        assertEquals(drama(0).getVideo().getName(), text(page(home, 0), R.id.tv_name));

        Map<String, Object> added = new HashMap<>();
        added.put("id", "drama-9");
        added.put("name", "Late Arrival");
        // The episodes are a JSON string with a "videos" array; one url gives "All 1 episodes".
        added.put("videos", "{\"videos\":[\"http://127.0.0.1:8787/files/e1.mp4\"]}");
        FirebaseFirestore.getInstance().collection("VideoData").document("drama-9").set(added);
        idle();
        // The feed listens to the collection, so a later document appears without reopening.
        assertEquals(5, pager(home).getAdapter().getItemCount());
        // The added document is expected at position 0.
        pager(home).setCurrentItem(0, false);
        idle();
        assertEquals("Late Arrival", text(page(home, 0), R.id.tv_name));
        assertEquals("Watch now. All 1 episodes", text(page(home, 0), R.id.tv_all));
    }

    @Test
    public void theFeedsPagesStopUpdatingOnceTheHomeScreenIsGone() {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        home.get().findViewById(R.id.tabDramas).performClick();
        idle();
        home.pause().stop().destroy();
        idle();
        // A time of ZERO means no task is queued; any update still scheduled would give a later
        // time.
        assertEquals("nothing is left to run", Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void likeAndFavouriteChangeTheCountsAndSurviveARestart() {
        HomeActivity home = openFeed();
        String id = drama(0).getVideo().getId();
        int likes = drama(0).getVideo().getLikes();
        int favourites = drama(0).getVideo().getCollection();
        View page = page(home, 0);
        page.findViewById(R.id.iv_likes).performClick();
        page.findViewById(R.id.iv_Favorites).performClick();
        assertEquals("" + (likes + 1), text(page, R.id.tv_likes));
        assertEquals("" + (favourites + 1), text(page, R.id.tv_Favorites));
        assertEquals(Set.of(id), stored("Likes_ids"));
        assertEquals(Set.of(id), stored("Favorites_ids"));

        // After the restart, only the preferences carry the liked state.
        FirebaseFirestore.getInstance().terminate();
        home = openFeed();
        int position = 0;
        while (!drama(position).getVideo().getId().equals(id)) position++;
        pager(home).setCurrentItem(position, false);
        idle();
        page = page(home, position);
        assertEquals(R.mipmap.ic_like_on, image(page, R.id.iv_likes));
        assertEquals(R.mipmap.ic_favorite_on, image(page, R.id.iv_Favorites));
        page.findViewById(R.id.iv_likes).performClick();
        // Unliking shows one below the count read at the start.
        assertEquals("" + (likes - 1), text(page, R.id.tv_likes));
        assertEquals(R.mipmap.ic_like_off, image(page, R.id.iv_likes));
        assertTrue(stored("Likes_ids").isEmpty());
    }

    @Test
    public void playerPlaysTheChosenEpisodeChangesSpeedAndJumpsFromTheEpisodeList() {
        HomeActivity home = openFeed();
        View next = page(home, 0).findViewById(R.id.btn_next);
        next.performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(0, intent.getIntExtra("index", -1));
        // Overridden to open the third episode; the label counts from 1, so it shows "Episode 3".
        intent.putExtra("index", 2);
        PlayActivity player = Robolectric.buildActivity(PlayActivity.class, intent).setup().get();
        idle();
        ViewPager2 episodes = PlayActivity.getBinding(player).viewPager;
        assertEquals(2, episodes.getCurrentItem());
        assertEquals("Episode 3", PlayActivity.getBinding(player).tvEpisode.getText().toString());
        PlayAdapter.VideoViewHolder third = holder(episodes, 2);
        assertEquals(drama(0).getListVideo().get(2), third.player.getCurrentMediaItem().localConfiguration.uri.toString());
        assertTrue(third.player.getPlayWhenReady());

        PlayActivity.getBinding(player).llSpeed.performClick();
        // Item 4 of the speed dialog is 1.5x.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        assertEquals(1.5f, third.player.getPlaybackParameters().speed, 0f);

        PlayActivity.getBinding(player).llSelections.performClick();
        idle();
        DialogFragment sheet = (DialogFragment) player.getSupportFragmentManager().findFragmentByTag("fullscreenPhoto");
        RecyclerView cells = sheet.requireView().findViewById(R.id.rvEpisodes);
        item(cells, 0).findViewById(R.id.tv_size).performClick();
        idle();
        assertEquals(0, episodes.getCurrentItem());
        assertEquals("Episode 1", PlayActivity.getBinding(player).tvEpisode.getText().toString());
        assertTrue(holder(episodes, 0).player.getPlayWhenReady());
        // Jumping to another episode stops the previous episode's player.
        assertFalse(third.player.getPlayWhenReady());
    }

    @Test
    public void thePlayerOpenedWithoutAnEpisodeClosesCleanly() {
        // Without an episode index there is nothing to play; the player must still get through
        // destroy.
        Robolectric.buildActivity(PlayActivity.class).setup().pause().stop().destroy();
        idle();
    }

    static PlayAdapter.VideoViewHolder holder(ViewPager2 pager, int position) {
        return (PlayAdapter.VideoViewHolder) ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(position);
    }

    @Test
    public void detailListsEpisodesAndRecommendationsAndOpensThePlayer() {
        HomeActivity home = openFeed();
        VideoInfo shown = drama(0);
        ShortPlayActivity detail = follow(home, page(home, 0).findViewById(R.id.li_info), ShortPlayActivity.class);
        RecyclerView episodes = detail.findViewById(R.id.rvEpisodes);
        assertEquals(shown.getListVideo().size(), episodes.getAdapter().getItemCount());
        RecyclerView recommended = detail.findViewById(R.id.rvRecommend);
        List<VideoInfo> others = ((AllVideosAdApter) recommended.getAdapter()).videoList;
        // Two of the other three dramas are recommended, never the one shown.
        assertEquals(2, others.size());
        assertFalse(others.contains(shown));

        item(episodes, 1).findViewById(R.id.tv_episode).performClick();
        Intent episode = shadowOf(detail).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), episode.getComponent().getClassName());
        assertEquals(1, episode.getIntExtra("index", -1));
        detail.findViewById(R.id.llPlay).performClick();
        // The play button starts from the first episode.
        assertEquals(0, shadowOf(detail).getNextStartedActivity().getIntExtra("index", -1));
    }

    static RecyclerView list(MoreActivity more, String tag, int id) {
        return more.getSupportFragmentManager().findFragmentByTag(tag).requireView().findViewById(id);
    }

    @Test
    public void moreListsAllDramasAndTheWatchedAndLikedOnes() {
        HomeActivity home = openFeed();
        page(home, 0).findViewById(R.id.iv_likes).performClick();
        // "More" sits outside the pager, so it is looked up from the root view.
        MoreActivity more = follow(home, pager(home).getRootView().findViewById(R.id.moreText), MoreActivity.class);
        RecyclerView all = more.findViewById(R.id.allList);
        assertEquals(4, all.getAdapter().getItemCount());
        RecyclerView liked = list(more, "liked", R.id.list_like);
        assertEquals(1, liked.getAdapter().getItemCount());
        assertEquals(drama(0).getVideo().getName(), text(item(liked, 0), R.id.tvName));
        more.findViewById(R.id.tabHistory).performClick();
        idle();
        RecyclerView watched = list(more, "history", R.id.recyclerView);
        // Showing the first page in the feed was enough to record that drama as watched.
        assertEquals(1, watched.getAdapter().getItemCount());
        assertEquals(drama(0).getVideo().getName(), text(item(watched, 0), R.id.tvName));
    }

    @Test
    public void editSelectAllAndDeleteRemoveFromTheListAndThePreferences() {
        HomeActivity home = openFeed();
        // commit() writes synchronously, before the "more" screen reads the preferences.
        App.instance.getSharedPreferences("videoInfo_id", Context.MODE_PRIVATE).edit()
                .putStringSet("Likes_ids", new HashSet<>(Arrays.asList("drama-1", "drama-2")))
                .putStringSet("History_ids", new HashSet<>(Arrays.asList("drama-3", "drama-4"))).commit();
        MoreActivity more = follow(home, pager(home).getRootView().findViewById(R.id.moreText), MoreActivity.class);
        RecyclerView liked = list(more, "liked", R.id.list_like);
        more.findViewById(R.id.edit).performClick();
        // Delete with nothing selected removes nothing.
        more.findViewById(R.id.delete).performClick();
        idle();
        assertEquals(2, liked.getAdapter().getItemCount());
        assertEquals(2, stored("Likes_ids").size());

        more.findViewById(R.id.edit).performClick();
        more.findViewById(R.id.selectAll).performClick();
        more.findViewById(R.id.delete).performClick();
        idle();
        assertEquals(0, liked.getAdapter().getItemCount());
        assertTrue(stored("Likes_ids").isEmpty());

        more.findViewById(R.id.tabHistory).performClick();
        more.findViewById(R.id.edit).performClick();
        idle();
        RecyclerView watched = list(more, "history", R.id.recyclerView);
        String kept = text(item(watched, 1), R.id.tvName);
        // In edit mode a tap selects the item; item 1 is the one expected to remain.
        item(watched, 0).performClick();
        more.findViewById(R.id.delete).performClick();
        idle();
        assertEquals(1, watched.getAdapter().getItemCount());
        assertEquals(kept, text(item(watched, 0), R.id.tvName));
        assertEquals(1, stored("History_ids").size());
    }
}
