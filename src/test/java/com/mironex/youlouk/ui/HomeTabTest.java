package com.mironex.youlouk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mironex.youlouk.App;
import com.mironex.youlouk.Backend;
import com.mironex.youlouk.R;
import com.mironex.youlouk.api.RegisterExample;
import com.mironex.youlouk.base.UserBase;
import com.mironex.youlouk.base.UserLike;
import com.yuyakaido.android.cardstackview.CardStackLayoutManager;
import com.yuyakaido.android.cardstackview.CardStackView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Collectors;

/** The home tab (HomeFragment, the first tab of HomeActivity): the meet cards and the user list, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {
    /**
     * Activities built through open() are torn down after the test in the order they were opened.
     * Ones built straight from Robolectric.buildActivity are closed by the test that built them.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private String token;

    @Before
    public void signIn() {
        // Each test starts only after the app holds a session token. The copy kept here lets a
        // test put the real token back after setting "expired".
        Backend.await(() -> App.instance.token.getValue() != null);
        token = App.instance.token.getValue();
    }

    @After
    public void close() {
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
    }

    <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views are laid out before the test touches them.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** The home screen with its first page of cards on the stack. */
    private CardStackView cards(HomeActivity home) {
        CardStackView cards = home.findViewById(R.id.cardStackView);
        Backend.await(() -> topCard(cards) != null);
        return cards;
    }

    private static View topCard(CardStackView cards) {
        CardStackLayoutManager manager = (CardStackLayoutManager) cards.getLayoutManager();
        // This is null until the layout manager is attached and has laid out a view at the top
        // position. cards() waits on exactly that.
        return manager == null ? null : manager.findViewByPosition(manager.getTopPosition());
    }

    private static UserBase top(CardStackView cards) {
        // The card view's tag must hold its UserBase. This throws if no top card is laid out, so
        // callers first wait through cards().
        return (UserBase) topCard(cards).getTag();
    }

    private static void idle(long millis) {
        // The main looper is paused in these tests. This advances its clock, running posted tasks
        // and animations due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A finger drag across the view, from its middle. */
    static void drag(View view, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        // The drag starts centred horizontally and a quarter of the way down. A downward pull of
        // 0.6 of the height therefore ends at 0.85 and stays inside the view.
        float x = view.getWidth() / 2f, y = view.getHeight() / 4f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // There are ten evenly spaced moves 16 ms apart, so the offset grows step by step rather
        // than in one jump. With dx = 600, each move adds 60 px.
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
        }
        // The UP comes at 200 ms, after the last move at 160 ms.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        // One simulated second lets the swipe or settle animation finish before the next read of
        // the top card.
        idle(1000);
    }

    /**
     * A pull down on a list. The layout calls its listener at the end of a view animation, which
     * Robolectric does not play: the test calls the listener the layout holds.
     */
    static void pull(SwipeRefreshLayout refreshLayout) {
        drag(refreshLayout, 0, refreshLayout.getHeight() * 0.6f);
        // If the layout is not refreshing here, the drag was not taken as a pull, and calling the
        // listener by hand would hide that.
        assertTrue(refreshLayout.isRefreshing());
        try {
            // "mListener" is a private field of the library. If it is renamed, getDeclaredField
            // throws, and the test fails with an AssertionError.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(refreshLayout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The rows of a user list, as "name, age". */
    static List<String> rows(RecyclerView list) {
        // Rows are read only once layout is done and there are either child views or an empty
        // adapter. An empty list then gives an empty result instead of racing a pending layout.
        Backend.await(() -> list.getAdapter() != null && !list.isLayoutRequested() && (list.getChildCount() > 0 || list.getAdapter().getItemCount() == 0));
        List<String> rows = new ArrayList<>();
        // Only attached children are read, i.e. the rows laid out on screen, not every adapter
        // item.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
        return rows;
    }

    static String row(UserBase user) {
        // This must match the text of a row's name view, e.g. "Amelia, 24".
        return user.getUsername() + ", " + user.getAge();
    }

    static List<Integer> ids(List<UserBase> users) {
        return users.stream().map(UserBase::getId).collect(Collectors.toList());
    }

    static List<UserBase> youLike(String token) {
        // Only page 1 of 100 entries is read, so a like beyond the first hundred would not be
        // seen.
        return Backend.result(RegisterExample.GetYouLikeLister.class, (r, l) -> r.GetYouLike("user", 1, 100, token, l));
    }

    private List<Integer> users() {
        return ids(Backend.result(RegisterExample.GetListUsersListener.class, (r, l) -> r.GetListUsers(1, token, l)));
    }

    /** Another member, signed in on another device. */
    static UserBase login(String[] token) {
        // Each call uses a fresh device id, so repeated calls never reuse one device.
        Backend.Answer login = Backend.ask(RegisterExample.DeviceLoginLister.class, (r, l) -> r.DeviceLogin("home-" + UUID.randomUUID(), l));
        // The token goes out through the array because the return value is the user.
        token[0] = login.arg(0);
        return login.arg(1);
    }

    static void send(Consumer<RegisterExample.ReportUserActivityVideoLister> request) {
        Backend.result(RegisterExample.ReportUserActivityVideoLister.class, (r, l) -> request.accept(l));
    }

    /**
     * This is a depth-first search returning the first ListView. A dialog's list sits nested
     * inside its decor view.
     */
    private static ListView listIn(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = listIn(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Opens the location picker (once the countries are read) and picks a country, a province and a city by position. */
    private static void pickPlace(FiltersActivity filters, int country, int province, int city) {
        ListView[] places = new ListView[1];
        // The picker is reopened until its list has entries, because the countries are read
        // asynchronously. An empty dialog is dismissed first, so getLatestDialog returns the new
        // one.
        Backend.await(() -> {
            filters.findViewById(R.id.locationLayout).performClick();
            idle(10);
            Dialog dialog = ShadowDialog.getLatestDialog();
            places[0] = listIn(dialog.getWindow().getDecorView());
            if (places[0].getCount() > 0) return true;
            dialog.dismiss();
            return false;
        });
        // All three clicks go to the same ListView, in the order country, province, city. Each
        // position applies to the list as it stands after the previous click.
        for (int position : new int[] {country, province, city}) {
            places[0].performItemClick(null, position, position);
        }
        idle(10);
    }

    private List<Integer> deck() {
        return ids(Backend.result(RegisterExample.GetListMeetsListener.class, (r, l) -> r.GetListMeets("", token, l)));
    }

    public static class LikePosts {
        final List<UserLike> posts = new ArrayList<>();

        @Subscribe
        public void on(UserLike like) {
            posts.add(like);
        }
    }

    @Test
    public void swipingTheTopCardRightLikesItsUserAndLeftSkipsIt() {
        CardStackView cards = cards(open(HomeActivity.class, null));
        UserBase liked = top(cards);
        drag(cards, cards.getWidth() * 0.6f, 0);
        UserBase skipped = top(cards);
        assertNotEquals(liked.getId(), skipped.getId());
        drag(cards, -cards.getWidth() * 0.6f, 0);
        assertNotEquals(skipped.getId(), top(cards).getId());

        // Likes and skips reach the backend asynchronously. The wait covers both effects, and then
        // the test checks that neither went to the other user.
        Backend.await(() -> ids(youLike(token)).contains(liked.getId()) && !deck().contains(skipped.getId()));
        assertFalse(ids(youLike(token)).contains(skipped.getId()));
        assertFalse(deck().contains(liked.getId()));
    }

    @Test
    public void aCardsButtonsLikeSkipAndCollectItsUserOnceAndSwipeItOff() {
        CardStackView cards = cards(open(HomeActivity.class, null));
        LikePosts likes = new LikePosts();
        // The default EventBus is static, so the subscriber is unregistered in finally. Otherwise
        // it would keep collecting posts in later tests.
        EventBus.getDefault().register(likes);
        try {
            UserBase liked = top(cards);
            topCard(cards).findViewById(R.id.likeButton).performClick();
            idle(1000);
            UserBase skipped = top(cards);
            assertNotEquals(liked.getId(), skipped.getId());
            topCard(cards).findViewById(R.id.skipButton).performClick();
            idle(1000);
            UserBase collected = top(cards);
            assertNotEquals(skipped.getId(), collected.getId());
            topCard(cards).findViewById(R.id.collectButton).performClick();
            // The collect is confirmed only by its toast, so the card must not be checked before
            // the answer arrives.
            Backend.await(() -> "Collected successfully".equals(ShadowToast.getTextOfLatestToast()));
            idle(1000);
            assertNotEquals(collected.getId(), top(cards).getId());

            // the button's like is the only one: the swipe it plays posts none, nor does the collect's
            assertEquals(1, likes.posts.size());
            Backend.await(() -> ids(youLike(token)).contains(liked.getId()) && !deck().contains(skipped.getId()));
            assertFalse(ids(youLike(token)).contains(collected.getId()));
        } finally {
            EventBus.getDefault().unregister(likes);
        }
    }

    @Test
    public void aCollectThatFailsLeavesTheCardAndSaysSoAndOneAnsweredAfterTheHomeScreenIsGoneIsDropped() {
        HomeActivity home = open(HomeActivity.class, null);
        CardStackView cards = cards(home);
        UserBase shown = top(cards);
        // An invalid token makes the collect fail. The card must stay on top, and the loading view
        // must be hidden again.
        App.instance.token.setValue("expired");
        topCard(cards).findViewById(R.id.collectButton).performClick();
        Backend.await(() -> home.findViewById(R.id.loadingView).getVisibility() == View.GONE);
        assertEquals("The system is busy. Please try again later.", ShadowToast.getTextOfLatestToast());
        assertEquals(shown.getId(), top(cards).getId());

        App.instance.token.setValue(token);
        // This is built outside open() so it can be destroyed while its collect request is still
        // unanswered.
        ActivityController<HomeActivity> left = Robolectric.buildActivity(HomeActivity.class).setup();
        topCard(cards(left.get())).findViewById(R.id.collectButton).performClick();
        left.pause().stop().destroy();
        // About one second is waited out after destruction. The test fails only if the late answer
        // throws on the gone screen.
        long answered = System.currentTimeMillis() + 1000;
        Backend.await(() -> System.currentTimeMillis() > answered);
    }

    @Test
    public void swipingTheLastCardLoadsTheNextPage() {
        CardStackView cards = cards(open(HomeActivity.class, null));
        RecyclerView.Adapter<?> firstPage = cards.getAdapter();
        int count = firstPage.getItemCount();
        assertEquals(10, count);
        for (int i = 0; i < count; i++) {
            UserBase user = top(cards);
            topCard(cards).findViewById(R.id.skipButton).performClick();
            idle(1000);
            // The last skip leaves no card on this page to compare with.
            if (i < count - 1) assertNotEquals(user.getId(), top(cards).getId());
        }
        // The next page arrives with a new adapter instance, and the stack starts again at
        // position 0.
        Backend.await(() -> cards.getAdapter() != firstPage && topCard(cards) != null);
        assertEquals(0, ((CardStackLayoutManager) cards.getLayoutManager()).getTopPosition());
    }

    @Test
    public void theUserTabShowsTheUserListAndPullingItRefreshesIt() {
        HomeActivity home = open(HomeActivity.class, null);
        home.findViewById(R.id.userTab).performClick();
        assertEquals(View.GONE, home.findViewById(R.id.meetContainer).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.userContainer).getVisibility());
        RecyclerView list = home.findViewById(R.id.searchRecyclerView);
        Backend.await(() -> list.getAdapter() != null && !rows(list).isEmpty());
        assertEquals("Amelia, 24", rows(list).get(0));
        list.getChildAt(0).performClick();
        Intent profile = shadowOf(home).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
        // Both extras are strings, so the first row's id is "1", not 1.
        assertEquals("1", profile.getStringExtra("id"));
        assertEquals("user", profile.getStringExtra("type"));

        // The first row's user is blocked before the pull, so the refreshed list must drop that
        // row.
        send(l -> new RegisterExample().BlockUserActivityVideo("1", "user", token, l));
        pull(home.findViewById(R.id.swipeRefreshLayout));
        Backend.await(() -> !rows(list).contains("Amelia, 24"));

        home.findViewById(R.id.meetTab).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.meetContainer).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.userContainer).getVisibility());
    }

    @Test
    public void savedFiltersReloadTheUserListAndTheCards() {
        // The interest tags must be loaded before the filters open, because the tag dialog is
        // clicked by position.
        Backend.await(() -> App.instance.tags.getValue() != null);
        HomeActivity home = open(HomeActivity.class, null);
        CardStackView cards = cards(home);
        home.findViewById(R.id.filterButton).performClick();
        FiltersActivity filters = open(FiltersActivity.class, shadowOf(home).getNextStartedActivity());

        filters.findViewById(R.id.tagsLayout).performClick();
        idle(10);
        AlertDialog tags = (AlertDialog) ShadowDialog.getLatestDialog();
        tags.getListView().performItemClick(null, 3, 3); // Fitness
        tags.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(10);
        assertEquals("Fitness", ((TextView) filters.findViewById(R.id.tagsText)).getText().toString());
        pickPlace(filters, 0, 0, 0);
        assertEquals("USA.Texas.Austin", ((TextView) filters.findViewById(R.id.locationText)).getText().toString());
        RecyclerView sort = filters.findViewById(R.id.sortRecycler);
        sort.findViewHolderForAdapterPosition(1).itemView.performClick(); // NEWEST
        filters.findViewById(R.id.doneButton).performClick();

        Backend.await(() -> "Set up for success".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(filters.isFinishing());
        home.findViewById(R.id.userTab).performClick();
        // Only the saved filters leave a single matching user, both in the user list and as the
        // one card.
        Backend.await(() -> rows(home.findViewById(R.id.searchRecyclerView)).equals(List.of("Amelia, 24")));
        home.findViewById(R.id.meetTab).performClick();
        Backend.await(() -> topCard(cards) != null && top(cards).getId() == 1 && cards.getAdapter().getItemCount() == 1);
    }

    @Test
    public void doneAfterTheSessionEndedSaysTheFiltersWereNotSaved() {
        Backend.await(() -> App.instance.tags.getValue() != null);
        FiltersActivity filters = open(FiltersActivity.class, null);
        filters.findViewById(R.id.tagsLayout).performClick();
        idle(10);
        AlertDialog tags = (AlertDialog) ShadowDialog.getLatestDialog();
        tags.getListView().performItemClick(null, 3, 3);
        tags.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        pickPlace(filters, 0, 0, 0);
        App.instance.token.setValue("expired");
        filters.findViewById(R.id.doneButton).performClick();
        // startsWith is used because the toast carries more text after the status code.
        Backend.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("HTTP 401"));
    }

    @Test
    public void doneWithoutInterestsShowsTheReminderAndSavesNothing() {
        Backend.await(() -> App.instance.tags.getValue() != null);
        FiltersActivity filters = open(FiltersActivity.class, null);
        // No interest is picked, so Done must stop at the reminder.
        pickPlace(filters, 1, 0, 0);
        filters.findViewById(R.id.doneButton).performClick();
        // One simulated second gives any save time to arrive before the test checks that nothing
        // was saved.
        idle(1000);

        assertEquals("Select sorting, location, and age range.", ShadowToast.getTextOfLatestToast());
        assertFalse(filters.isFinishing());
        assertTrue(users().contains(1)); // no Toronto filter
    }

    @Test
    public void meetOpensTheThreeListsAndPullingAListPastItsLastPageSaysSo() {
        UserBase me = App.instance.userInfo.getValue();
        String[] otherToken = new String[1];
        UserBase other = login(otherToken);
        send(l -> new RegisterExample().LikeUser(String.valueOf(me.getId()), "user", otherToken[0], l));
        Backend.result(RegisterExample.GetUserIdInfoLister.class, (r, l) -> r.GetUserIdInfo(String.valueOf(me.getId()), otherToken[0], l));
        send(l -> new RegisterExample().LikeUser("3", "user", token, l));

        HomeActivity home = open(HomeActivity.class, null);
        home.findViewById(R.id.meetButton).performClick();
        MeetActivity meet = open(MeetActivity.class, shadowOf(home).getNextStartedActivity());
        // Each row holds the button that opens the list, its RecyclerView and its
        // SwipeRefreshLayout. The ids differ from screen to screen.
        int[][] lists = {{R.id.likedYou, R.id.recyclerView, R.id.swipeRefresh}, {R.id.visitors, R.id.visitorRecycler, R.id.swip},
                {R.id.youLike, R.id.youLikeRecycler, R.id.youLikeSwipe}};
        Class<?>[] screens = {ExtraLikedYouActivity.class, VisitorActivity.class, YouLikeActivity.class};
        String[] expected = {row(other), row(other), "Mia, 22"};
        for (int i = 0; i < 3; i++) {
            meet.findViewById(lists[i][0]).performClick();
            Intent intent = shadowOf(meet).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            Activity screen = open(screens[i].asSubclass(Activity.class), intent);
            RecyclerView list = screen.findViewById(lists[i][1]);
            assertEquals(List.of(expected[i]), rows(list));

            // The count is taken before the pull, so the wait sees a new toast and not an earlier
            // one with the same text.
            int toasts = ShadowToast.shownToastCount();
            pull(screen.findViewById(lists[i][2]));
            Backend.await(() -> ShadowToast.shownToastCount() > toasts);
            assertEquals("Unable to load more", ShadowToast.getTextOfLatestToast());
            // A failed load-more must leave the rows as they were.
            assertEquals(List.of(expected[i]), rows(list));
        }
    }

    @Test
    public void theListsShowTheirEmptyViewsWhenTheBackendHasNobody() {
        // No likes or visits are made in this test, so each list must hide its refresh layout and
        // show its empty view.
        Activity liked = open(ExtraLikedYouActivity.class, null);
        Activity visitors = open(VisitorActivity.class, null);
        Activity youLike = open(YouLikeActivity.class, null);
        int[][] views = {{R.id.emptyLayout, R.id.swipeRefresh}, {R.id.visitorEmpty, R.id.swip}, {R.id.youLikeEmpty, R.id.youLikeSwipe}};
        Activity[] screens = {liked, visitors, youLike};
        for (int i = 0; i < 3; i++) {
            View empty = screens[i].findViewById(views[i][0]);
            Backend.await(() -> empty.getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, screens[i].findViewById(views[i][1]).getVisibility());
        }
    }
}
