package com.mironex.youlouk.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.mironex.youlouk.App;
import com.mironex.youlouk.Backend;
import com.mironex.youlouk.R;
import com.mironex.youlouk.adapter.FriendAdapter;
import com.mironex.youlouk.base.UserBase;
import com.mironex.youlouk.ui.ChatActivity;
import com.mironex.youlouk.ui.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The Messages tab of HomeActivity against the stand-in chat and backend. */
@RunWith(RobolectricTestRunner.class)
public class MessagesFragmentTest {
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;
    private RecyclerView list;

    @Before
    public void openTheMessagesTab() {
        // receive() reads the signed-in user's Hx username, so the user info must have arrived
        // before any message is sent.
        Backend.await(() -> App.instance.userInfo.getValue() != null);
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        home.findViewById(R.id.tabMessages).performClick();
        // Lets the tab switch's posted work run, so the fragment lookup below finds the Messages
        // fragment and its view.
        idle();
        list = home.getSupportFragmentManager().findFragmentByTag("tabMessages").requireView().findViewById(R.id.recyclerView);
    }

    private static void idle() {
        // Runs the main-looper tasks due within the next 100 ms of Robolectric's clock, posted
        // callbacks included; later ones stay queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Another user of this process sends a message to the signed-in user. */
    private static void receive(String from) {
        EMMessage message = EMMessage.createTextSendMessage("hi from " + from, App.instance.userInfo.getValue().getHx_username());
        message.setFrom(from);
        EMClient.getInstance().chatManager().sendMessage(message);
        idle();
    }

    private FriendAdapter.Holder row(int position) {
        // Null while the row at that position is not laid out.
        return (FriendAdapter.Holder) list.findViewHolderForAdapterPosition(position);
    }

    private void awaitRows(int count) {
        // each message starts a profile look-up: wait for the one that knows every sender
        Backend.await(() -> ((FriendAdapter) list.getAdapter()).users.size() == count
                && ((FriendAdapter) list.getAdapter()).users.stream().allMatch(u -> u.getUsername() != null));
        idle();
    }

    @Test
    public void messagesArrivingLiveListTheirSendersNewestFirstMarkedUnread() {
        receive("user3");
        receive("root1");
        awaitRows(2);
        // root1 sent last, so its row leads; Luna is the name its profile look-up gives.
        assertEquals("Luna", row(0).binding.nameText.getText().toString());
        assertEquals("hi from root1", row(0).binding.messageText.getText().toString());
        assertEquals("hi from user3", row(1).binding.messageText.getText().toString());
        assertEquals(View.VISIBLE, row(0).binding.unreadDot.getVisibility());
        assertEquals(View.VISIBLE, row(1).binding.unreadDot.getVisibility());
    }

    @Test
    public void aProfileLookUpThatFailsAfterTheHomeScreenIsGoneIsDropped() {
        receive("user3");
        awaitRows(1);
        // The next profile look-up with this token fails.
        App.instance.token.setValue("expired");
        controller.pause().stop().destroy();
        // Waits a second of real time for that failed answer, which now arrives after the activity
        // is destroyed; the test has no assertion and passes as long as handling it throws
        // nothing.
        long answered = System.currentTimeMillis() + 1000;
        Backend.await(() -> System.currentTimeMillis() > answered);
    }

    @Test
    public void aRowOpensItsChatAndBackAfterTheAdClearsTheUnreadDot() {
        receive("user3");
        awaitRows(1);
        row(0).itemView.performClick();
        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("user3", ((UserBase) chat.getSerializableExtra("userBase")).getHx_username());
        // Type and id come from the username: "user3" gives type "user" and id "3".
        assertEquals("user", chat.getStringExtra("type"));
        assertEquals("3", chat.getStringExtra("id"));

        ChatActivity chatActivity = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
        idle();
        chatActivity.findViewById(R.id.backButton).performClick();
        assertFalse(chatActivity.isFinishing());  // the ad first
        // The ad's posted dismiss runs here, and only then does the back press finish the chat.
        idle();
        assertTrue(chatActivity.isFinishing());
        // Reads the holder afresh each time, since it can be replaced or absent while the list
        // rebinds.
        Backend.await(() -> row(0) != null && row(0).binding.unreadDot.getVisibility() == View.GONE);
    }
}
