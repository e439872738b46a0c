package com.mironex.youlouk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.mironex.youlouk.App;
import com.mironex.youlouk.Backend;
import com.mironex.youlouk.R;
import com.mironex.youlouk.api.RegisterExample;
import com.mironex.youlouk.base.UserBase;
import com.mironex.youlouk.dialog.VideoFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {

    /**
     * Waits until contentLayout is visible, which is when the profile has loaded.
     */
    private static UserInfoActivity open(String id, String type) {
        Backend.await(() -> App.instance.token.getValue() != null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class)
                .putExtra("id", id).putExtra("type", type);
        UserInfoActivity activity = Robolectric.buildActivity(UserInfoActivity.class, intent).setup().get();
        Backend.await(() -> activity.findViewById(R.id.contentLayout).getVisibility() == View.VISIBLE);
        return activity;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Another device's user: [token, user]. */
    private static Object[] otherUser(String device) {
        // A different device string logs in a separate account.
        return Backend.ask(RegisterExample.DeviceLoginLister.class, (r, l) -> r.DeviceLogin(device, l)).args;
    }

    /**
     * Only the first page of 50 liked users of type "user" is read; likes beyond that are not
     * seen.
     */
    private static List<Integer> youLike() {
        List<UserBase> users = Backend.result(RegisterExample.GetYouLikeLister.class,
                (r, l) -> r.GetYouLike("user", 1, 50, App.instance.token.getValue(), l));
        return users.stream().map(UserBase::getId).collect(Collectors.toList());
    }

    @Test
    public void userProfileShowsTheBackendsDataAndGiftsAndRecordsTheVisit() {
        // The profile belongs to another account, so the visit can be read back with that
        // account's own token.
        Object[] other = otherUser("profile-owner");
        UserBase owner = (UserBase) other[1];
        // Waits for the app's own session before the gift is sent.
        Backend.await(() -> App.instance.token.getValue() != null);
        Backend.result(RegisterExample.sendGiftToUserLiter.class,
                (r, l) -> r.sendGift(1, owner.getId(), 0, App.instance.token.getValue(), l));

        UserInfoActivity activity = open(String.valueOf(owner.getId()), "user");
        assertEquals(owner.getUsername(), text(activity, R.id.usernameText));
        // For this account the field after the age is empty.
        assertEquals(owner.getUsername() + ",18,", text(activity, R.id.summaryText));
        assertEquals("LIKE", text(activity, R.id.likeButton));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activitiesButton).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.videoLayout).getVisibility());
        RecyclerView gifts = activity.findViewById(R.id.giftRecyclerView);
        // Exactly the one gift sent above.
        assertEquals(1, gifts.getAdapter().getItemCount());

        // Read with the owner's token (other[0]); opening the profile is what recorded the visit.
        List<UserBase> visitors = Backend.result(RegisterExample.GetVisitorLister.class, (r, l) -> r.GetVisitor(1, 15, (String) other[0], l));
        assertEquals(List.of(App.instance.userInfo.getValue().getId()), visitors.stream().map(UserBase::getId).collect(Collectors.toList()));
    }

    @Test
    public void robotProfileShowsTheBackendsDataWithoutActivities() {
        UserInfoActivity activity = open("1", "root");
        assertEquals("Luna", text(activity, R.id.usernameText));
        assertEquals("Luna,25,Music", text(activity, R.id.summaryText));
        assertEquals("Miami, Florida", text(activity, R.id.locationText));
        assertEquals("Luna loves short videos.", text(activity, R.id.bioText));
        assertEquals("Cooking", text(activity, R.id.iAmIntoText));
        assertEquals("Chat only", text(activity, R.id.iAmOpenToText));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.videoLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.activitiesButton).getVisibility());
    }

    @Test
    public void likeAndUnlikeChangeTheBackendAndTheButton() {
        UserInfoActivity activity = open("2", "user");
        View like = activity.findViewById(R.id.likeButton);
        like.performClick();
        Backend.await(() -> text(activity, R.id.likeButton).equals("LIKED"));
        // Each button press is checked against the backend, not only against the button's text.
        assertTrue(youLike().contains(2));
        like.performClick();
        Backend.await(() -> text(activity, R.id.likeButton).equals("LIKE"));
        assertFalse(youLike().contains(2));

        // A robot's like is checked by reopening the screen, so the LIKED state must come from the
        // backend.
        UserInfoActivity robot = open("3", "root");
        robot.findViewById(R.id.likeButton).performClick();
        Backend.await(() -> text(robot, R.id.likeButton).equals("LIKED"));
        assertEquals("LIKED", text(open("3", "root"), R.id.likeButton));
    }

    @Test
    public void theVideoPlaysFullScreenAfterTheAd() {
        UserInfoActivity activity = open("1", "user");
        activity.findViewById(R.id.videoLayout).performClick();
        // The dialog is added only after the ad, so its arrival is awaited.
        Backend.await(() -> activity.getSupportFragmentManager().findFragmentByTag("video_dialog") != null);
        VideoFragment video = (VideoFragment) activity.getSupportFragmentManager().findFragmentByTag("video_dialog");
        Player player = ((StyledPlayerView) video.getDialog().findViewById(R.id.playerView)).getPlayer();
        assertEquals(Backend.server.baseUrl() + "files/people/user1.mp4",
                player.getCurrentMediaItem().localConfiguration.uri.toString());
        assertTrue(player.getPlayWhenReady());
    }

    @Test
    public void messageOpensTheChatWithThisUserAfterTheAd() {
        UserInfoActivity activity = open("5", "user");
        activity.findViewById(R.id.messageButton).performClick();
        // Runs the work the click posted, so the chat has been started before it is read.
        shadowOf(activity.getMainLooper()).idle();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The user goes across serialized, with its id as an Integer.
        assertEquals(Integer.valueOf(5), ((UserBase) chat.getSerializableExtra("userBase")).getId());
        assertEquals("user", chat.getStringExtra("type"));
        assertEquals("5", chat.getStringExtra("id"));
    }

    @Test
    public void blockHidesTheUserFromTheMeetListAndClosesTheScreen() {
        UserInfoActivity activity = open("4", "user");
        activity.findViewById(R.id.moreButton).performClick();
        shadowOf(activity.getMainLooper()).idle();
        // Item 1 of the more menu is block; item 0 is report.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Lets the confirm dialog appear before it is fetched.
        shadowOf(activity.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Backend.await(() -> "The block was successful!".equals(ShadowToast.getTextOfLatestToast()));
        // Reads the deck through the same pager the report test uses.
        assertFalse(ReportActivityTest.meetIds().contains(4));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aProfileThatCannotBeFetchedStopsTheSpinnerAndSaysWhy() {
        Backend.await(() -> App.instance.token.getValue() != null);
        // No user has id 999. open() is not used because it would wait for a content layout that
        // never shows.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class)
                .putExtra("id", "999").putExtra("type", "root");
        UserInfoActivity activity = Robolectric.buildActivity(UserInfoActivity.class, intent).setup().get();
        // A failed fetch must still stop the spinner.
        Backend.await(() -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("No such user"));
    }

    @Test
    public void reportBeforeTheProfileHasLoadedOpensTheReportScreen() {
        Backend.await(() -> App.instance.token.getValue() != null);
        // Report must work even though the profile never loads; its id and type come from the
        // launching intent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class)
                .putExtra("id", "999").putExtra("type", "user");
        UserInfoActivity activity = Robolectric.buildActivity(UserInfoActivity.class, intent).setup().get();
        activity.findViewById(R.id.moreButton).performClick();
        shadowOf(activity.getMainLooper()).idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent report = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("999", report.getStringExtra("id"));
        assertEquals("user", report.getStringExtra("type"));
        // No huanxin extra is passed when the profile never loaded.
        assertNull(report.getStringExtra("huanxin"));
    }
}
