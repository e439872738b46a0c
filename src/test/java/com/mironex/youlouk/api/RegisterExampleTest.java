package com.mironex.youlouk.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;


import com.mironex.youlouk.App;
import com.mironex.youlouk.Backend;
import com.mironex.youlouk.Backend.Answer;
import com.mironex.youlouk.base.Activity;
import com.mironex.youlouk.base.CashExchange;
import com.mironex.youlouk.base.GiftItem;
import com.mironex.youlouk.base.RewardData;
import com.mironex.youlouk.base.RewardItem;
import com.mironex.youlouk.base.ShortVideo;
import com.mironex.youlouk.base.Tags;
import com.mironex.youlouk.base.UserBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Constructor;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** The client against the stand-in backend, as the screens call it. */
@RunWith(RobolectricTestRunner.class)
public class RegisterExampleTest {
    /**
     * The token of the App's own signed-in user, passed to every call as the screens pass it.
     */
    private String me;

    @Before public void signedIn() {
        Backend.await(() -> App.instance.token.getValue() != null);
        me = App.instance.token.getValue();
    }

    /**
     * A new random device id signs in a second user who is distinct from the App's user and has no
     * earlier likes.
     */
    private static Answer login(String device) {
        return Backend.ask(RegisterExample.DeviceLoginLister.class, (r, l) -> r.DeviceLogin(device, l));
    }

    private static Set<Integer> ids(Answer answer) {
        List<UserBase> users = answer.arg(0);
        return users.stream().map(UserBase::getId).collect(Collectors.toSet());
    }

    @Test public void aLikeShowsInYouLikeAndInTheOtherUsersLikedYouLists() {
        Answer other = login("device-" + UUID.randomUUID());
        String otherToken = other.arg(0);
        int otherId = other.<UserBase>arg(1).getId();
        int myId = App.instance.userInfo.getValue().getId();
        // LikeUser reports success through the method named Succeed.
        assertEquals("Succeed", Backend.ask(RegisterExample.ReportUserActivityVideoLister.class,
                (r, l) -> r.LikeUser(String.valueOf(otherId), "user", me, l)).method);

        assertTrue(ids(Backend.ask(RegisterExample.GetYouLikeLister.class, (r, l) -> r.GetYouLike("user", 1, 15, me, l))).contains(otherId));
        assertTrue(ids(Backend.ask(RegisterExample.GetYouExtraLikesLister.class, (r, l) -> r.GetYouExtraLikes(1, 15, me, l))).contains(otherId));
        // The other user's lists are read with that user's own token.
        assertTrue(ids(Backend.ask(RegisterExample.GetLikeYouLister.class, (r, l) -> r.GetLikeYou("user", 1, 15, otherToken, l))).contains(myId));
        assertTrue(ids(Backend.ask(RegisterExample.GetExtraLikedYouLister.class, (r, l) -> r.GetExtraLikedYou(1, 15, otherToken, l))).contains(myId));

        // liking back makes a match, which is no longer an "extra" like
        Backend.ask(RegisterExample.ReportUserActivityVideoLister.class, (r, l) -> r.LikeUser(String.valueOf(myId), "user", otherToken, l));
        assertTrue(ids(Backend.ask(RegisterExample.GetMatchLister.class, (r, l) -> r.GetMatch(1, 15, me, l))).contains(otherId));
        assertFalse(ids(Backend.ask(RegisterExample.GetExtraLikedYouLister.class, (r, l) -> r.GetExtraLikedYou(1, 15, otherToken, l))).contains(myId));

        // viewing a profile records a visit
        Answer profile = Backend.ask(RegisterExample.GetUserIdInfoLister.class, (r, l) -> r.GetUserIdInfo(String.valueOf(myId), otherToken, l));
        assertEquals("onSuccess", profile.method);
        assertTrue(ids(Backend.ask(RegisterExample.GetVisitorLister.class, (r, l) -> r.GetVisitor(1, 15, me, l))).contains(otherId));
        // GetRootIdInfo for id 1 must answer the user whose hx_username is root1.
        UserBase robot = Backend.ask(RegisterExample.GetUserIdInfoLister.class, (r, l) -> r.GetRootIdInfo("1", me, l)).arg(0);
        assertEquals("root1", robot.getHx_username());
        List<UserBase> chat = Backend.ask(RegisterExample.GetHuanxingMessageUserinfoLister.class,
                (r, l) -> r.GetHuanxingMessageUserinfo(List.of("root2", "user3"), me, l)).arg(0);
        // One user comes back for each name asked: root2 and user3 give 2.
        assertEquals(2, chat.size());
    }

    @Test public void meetsPageByLastIdAndABlockedUserLeavesTheLists() {
        // An empty last id asks for the first page.
        Answer first = Backend.ask(RegisterExample.GetListMeetsListener.class, (r, l) -> r.GetListMeets("", me, l));
        List<UserBase> page1 = first.arg(0);
        String lastId = first.arg(1);
        // A page has 10 users, and the second result is the id of the last one, which is the
        // cursor for the next page. That next page holds only higher ids.
        assertEquals(10, page1.size());
        assertEquals(String.valueOf(page1.get(9).getId()), lastId);
        List<UserBase> page2 = Backend.ask(RegisterExample.GetListMeetsListener.class, (r, l) -> r.GetListMeets(lastId, me, l)).arg(0);
        assertTrue(page2.stream().allMatch(u -> u.getId() > Integer.parseInt(lastId)));

        // The blocked user must leave both the meets list read from the start and the first page
        // of users.
        int blocked = page1.get(0).getId();
        Backend.ask(RegisterExample.ReportUserActivityVideoLister.class, (r, l) -> r.BlockUserActivityVideo(String.valueOf(blocked), "user", me, l));
        assertFalse(ids(Backend.ask(RegisterExample.GetListMeetsListener.class, (r, l) -> r.GetListMeets("", me, l))).contains(blocked));
        assertFalse(ids(Backend.ask(RegisterExample.GetListUsersListener.class, (r, l) -> r.GetListUsers(1, me, l))).contains(blocked));
    }

    @Test public void rewardsWheelGiftsAndGoldMoveTheBalance() {
        // gold tracks the expected balance through every step and is checked against GetMe at the
        // end.
        int gold = App.instance.userInfo.getValue().getGold_balance();
        RewardData chest = Backend.ask(RegisterExample.GetTreasureChestRewardsLister.class, (r, l) -> r.GetTreasureChestRewards(me, l)).arg(0);
        // The chest's token confirms once. With "2" it adds num × 2, so a num of 5 adds 10. A
        // second confirm with the same token answers er.
        assertEquals("confirm", Backend.ask(RegisterExample.ConfirmTheRewardLister.class,
                (r, l) -> r.ConfirmTheReward("chest", chest.getToken(), "2", me, l)).method);
        assertEquals("er", Backend.ask(RegisterExample.ConfirmTheRewardLister.class,
                (r, l) -> r.ConfirmTheReward("chest", chest.getToken(), "2", me, l)).method);
        gold += chest.getNum() * 2;

        List<RewardItem> prizes = Backend.ask(RegisterExample.GetTreasureChestRewards.class, (r, l) -> r.GetTheProbabilityOfTheRoulette(me, l)).arg(0);
        // The count is 3 before the spin and 3 again after one spin and one ad for an extra spin.
        assertEquals(3, (int) Backend.ask(RegisterExample.getSpinRewardCountLister.class, (r, l) -> r.getSpinRewardCount(me, l)).arg(0));
        RewardItem prize = Backend.ask(RegisterExample.retrieveWheelPrizeLister.class, (r, l) -> r.retrieveWheelPrize(me, l)).arg(0);
        // The prize must be one entry of the roulette table, with the same id and num.
        assertTrue(prizes.stream().anyMatch(p -> p.getId() == prize.getId() && p.getNum() == prize.getNum()));
        Backend.ask(RegisterExample.ConfirmTheRewardLister.class, (r, l) -> r.ConfirmTheReward("spin", prize.getToken(), "1", me, l));
        gold += prize.getNum();
        assertEquals("Callback", Backend.ask(RegisterExample.showAdForExtraSpinLister.class, (r, l) -> r.showAdForExtraSpin(me, l)).method);
        assertEquals(3, (int) Backend.ask(RegisterExample.getSpinRewardCountLister.class, (r, l) -> r.getSpinRewardCount(me, l)).arg(0));

        RewardData countdown = Backend.ask(RegisterExample.claimCountdownRewardListener.class, (r, l) -> r.claimCountdownReward(me, l)).arg(0);
        gold += countdown.getNum();
        // The countdown reward can be claimed once, and a second claim answers Err.
        assertEquals("Err", Backend.ask(RegisterExample.claimCountdownRewardListener.class, (r, l) -> r.claimCountdownReward(me, l)).method);

        List<GiftItem> gifts = Backend.ask(RegisterExample.OnGiftListLoadedListener.class, (r, l) -> r.giftList(me, l)).arg(0);
        assertEquals("onLoaded", Backend.ask(RegisterExample.sendGiftToUserLiter.class, (r, l) -> r.sendGift(gifts.get(0).getId(), 0, 1, me, l)).method);
        // The first gift costs 10 gold here.
        gold -= 10;
        UserBase after = Backend.ask(RegisterExample.GetMeImageLister.class, (r, l) -> r.GetMe(me, l)).arg(0);
        // The expected balance is start + chest num × 2 + prize num + countdown num − 10.
        assertEquals(gold, after.getGold_balance());
        UserBase robot = Backend.ask(RegisterExample.GetUserIdInfoLister.class, (r, l) -> r.GetRootIdInfo("1", me, l)).arg(0);
        assertTrue(robot.getGifts().stream().anyMatch(g -> g.getName().equals(gifts.get(0).getName())));

        List<CashExchange> exchange = Backend.ask(RegisterExample.CashGoldCashLister.class, (r, l) -> r.GoldCash(me, l)).arg(0);
        // The fixed catalogue holds 4 exchange entries, and the first tag is Music.
        assertEquals(4, exchange.size());
        List<Tags> tags = Backend.ask(RegisterExample.GetUserTagsListener.class, (r, l) -> r.GetUserTags(me, l)).arg(0);
        assertEquals("Music", tags.get(0).getName());
    }

    @Test public void videosAndPostsArePagedAndListed() {
        Answer videos = Backend.ask(RegisterExample.GetVideoLister.class, (r, l) -> r.GetVideo(1, me, l));
        // The first page holds 5 videos, and the second result echoes the page asked for.
        assertEquals(5, videos.<List<ShortVideo>>arg(0).size());
        assertEquals(1, (int) videos.arg(1));
        assertEquals(2, (int) Backend.ask(RegisterExample.GetVideoLister.class, (r, l) -> r.GetVideo(2, me, l)).arg(1));

        Backend.ask(RegisterExample.ReleaseActivitiesLister.class, (r, l) -> r.ReleaseActivities("hello", List.of("u1"), me, l));
        String myId = String.valueOf(App.instance.userInfo.getValue().getId());
        List<Activity> posts = Backend.ask(RegisterExample.GetActivitiesInfoLister.class, (r, l) -> r.GetUserActivitiesInfo(myId, 30, me, l)).arg(0);
        // The new post comes first in the user's own list.
        assertEquals("hello", posts.get(0).getContent());
        List<Activity> mine = Backend.ask(RegisterExample.GetActivitiesInfoLister.class, (r, l) -> r.GetMyActivities(me, l)).arg(0);
        assertEquals(myId, String.valueOf(mine.get(0).getUserinfo().getId()));
    }

    @Test public void anUploadIsServedBackByItsUrl() throws Exception {
        File file = File.createTempFile("upload", ".txt");
        Files.write(file.toPath(), "picture bytes".getBytes());
        // The answer is a URL that must serve back exactly the uploaded bytes.
        String url = Backend.ask(RegisterExample.UploadImageLister.class, (r, l) -> r.UploadImage(App.instance, me, file, l)).arg(0);
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            assertArrayEquals("picture bytes".getBytes(), response.body().bytes());
        }
    }

    private static final Class<?>[] CALLBACKS = {
            MyActivitiesCallback.class, UserActivitiesCallback.class, HuanxingUsersCallback.class, MatchCallback.class,
            VisitorCallback.class, YouLikeCallback.class, LikeYouCallback.class, ExtraLikedYouCallback.class,
            YouExtraLikesCallback.class, VideoListCallback.class, TreasureChestRewardsCallback.class, ConfirmRewardCallback.class,
            RoulettePrizesCallback.class, WheelPrizeCallback.class, SpinRewardCountCallback.class, ExtraSpinCallback.class,
            CountdownRewardCallback.class, GiftListCallback.class, GoldCashCallback.class, MeetsListCallback.class,
            UsersListCallback.class, UserTagsCallback.class, RootIdInfoCallback.class, UserIdInfoCallback.class,
    };

    /** Every callback answers an HTTP error, a body that is not its JSON and a refused connection with its error, on the main thread. */
    @Test public void everyCallbackReportsErrorsOnTheMainThread() throws Exception {
        File text = File.createTempFile("not-json", ".txt");
        Files.write(text.toPath(), "{\"message\":\"Later\"}".getBytes());
        // This upload yields a URL whose body is JSON, but not in the shape any callback expects.
        String notTheJson = Backend.ask(RegisterExample.UploadImageLister.class, (r, l) -> r.UploadImage(App.instance, me, text, l)).arg(0);
        int closed;
        // A free port is bound and closed again, leaving it with nothing listening.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        // The three failures are: the me path fetched without a token (the HTTP error), the wrong
        // JSON, and a refused connection.
        String[] urls = {Backend.server.baseUrl() + "me", notTheJson, "http://127.0.0.1:" + closed + "/"};
        OkHttpClient client = new OkHttpClient();
        for (Class<?> type : CALLBACKS) {
            // Each callback's first constructor takes a RegisterExample and the listener, so the
            // listener type is read from its second parameter.
            Constructor<?> constructor = type.getConstructors()[0];
            Class<?> listenerType = constructor.getParameterTypes()[1];
            for (String url : urls) {
                AtomicReference<Answer> box = new AtomicReference<>();
                Callback callback = (Callback) constructor.newInstance(new RegisterExample(), Backend.listener(listenerType, box));
                // enqueue answers on an OkHttp thread, so the main-thread check shows that the
                // callback posts to the main looper.
                client.newCall(new Request.Builder().url(url).build()).enqueue(callback);
                Backend.await(() -> box.get() != null);
                String where = type.getSimpleName() + " " + url;
                assertTrue(where, Set.of("Err", "Er", "er", "onError").contains(box.get().method));
                assertTrue(where, box.get().onMain);
                // The error must carry a non-empty first argument.
                assertNotEquals(where, "", box.get().args[0]);
            }
        }
    }
}
