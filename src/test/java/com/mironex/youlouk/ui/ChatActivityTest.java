package com.mironex.youlouk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.adevinta.leku.LocationPickerActivity;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCustomMessageBody;
import com.hyphenate.chat.EMLocationMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.mironex.youlouk.App;
import com.mironex.youlouk.Backend;
import com.mironex.youlouk.R;
import com.mironex.youlouk.adapter.FriendAdapter;
import com.mironex.youlouk.adapter.MessageAdapter;
import com.mironex.youlouk.api.RegisterExample;
import com.mironex.youlouk.base.UserBase;
import com.vanniktech.emoji.EmojiPopup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;

/** The chat with seed user 3 ("user3"), as UserInfoActivity opens it, against the stand-in backend and chat. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
    /**
     * Kept so tests can drive the chat's lifecycle (pause, stop, restart, destroy) after open().
     */
    private String token;
    private String me;
    private UserBase peer;
    private ActivityController<ChatActivity> controller;

    @Before
    public void signIn() {
        // Sign-in is asynchronous; the token and chat username exist only once userInfo is set.
        Backend.await(() -> App.instance.userInfo.getValue() != null);
        token = App.instance.token.getValue();
        // The signed-in user's chat username, to which receive() addresses its messages.
        me = App.instance.userInfo.getValue().getHx_username();
        // Also re-run by the like test after clearing peer, so it reloads the profile as the
        // backend now has it.
        peer = Backend.result(RegisterExample.GetUserIdInfoLister.class, (r, l) -> r.GetUserIdInfo("3", token, l));
    }

    private ChatActivity open() {
        // The chat is keyed by id "3"; its conversation id is "user3", and the report screen is
        // expected to get the same id and type.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("userBase", peer).putExtra("type", "user").putExtra("id", "3");
        // setup() runs create, start and resume; the short idle lets work those steps posted
        // finish before the test looks.
        controller = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        idle(100);
        return controller.get();
    }

    private static void idle(long millis) {
        // Advances the main looper's clock and runs only tasks due within that time; later delayed
        // tasks stay queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static List<EMMessage> shown(ChatActivity a) {
        // Reads the adapter's list, so it counts messages held, whether or not their views are
        // bound.
        return ((MessageAdapter) ((RecyclerView) a.findViewById(R.id.messageRecyclerView)).getAdapter()).messages;
    }

    private static EMMessage only(ChatActivity a) {
        // Fails unless exactly one message is shown.
        assertEquals(1, shown(a).size());
        return shown(a).get(0);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle(100);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** What another user of this process sends to the signed-in user. */
    private void receive(String from, String text) {
        EMMessage message = EMMessage.createTextSendMessage(text, me);
        // The message is addressed to the signed-in user with its sender overwritten, so the chat
        // receives it as coming from `from`.
        message.setFrom(from);
        EMClient.getInstance().chatManager().sendMessage(message);
        idle(100);
    }

    /** The document picker returns the file. */
    private static void pick(ChatActivity a, int button, File file) {
        click(a, button);
        // Null, and so a failure below, if the click started nothing for a result.
        ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.getAction());
        // Answers as a document picker would: RESULT_OK with the file's uri as data.
        shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle(100);
    }

    private static File file(String name, int size) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            // Gives a file of exactly `size` zero bytes. Only the size matters, for the video
            // limit; the content is not a real image or video.
            raf.setLength(size);
        }
        return file;
    }

    @Test
    public void sendsTheTypedTextToTheChatUserAndNothingWhenTheInputIsEmpty() {
        ChatActivity a = open();
        // An empty input sends nothing.
        click(a, R.id.sendButton);
        assertEquals(0, shown(a).size());

        EditText input = a.findViewById(R.id.messageInput);
        input.setText("hello there");
        click(a, R.id.sendButton);
        assertEquals("", input.getText().toString());
        assertEquals("hello there", ((EMTextMessageBody) only(a).getBody()).getMessage());
        // The sent message is stored in the "user3" conversation as well as shown.
        assertEquals(1, EMClient.getInstance().chatManager().getConversation("user3").getAllMessages().size());
        RecyclerView list = a.findViewById(R.id.messageRecyclerView);
        TextView shownText = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.text);
        assertEquals("hello there", shownText.getText().toString());
        int[] bubble = new int[2];
        int[] onScreen = new int[2];
        ((View) shownText.getParent()).getLocationOnScreen(bubble);
        list.getLocationOnScreen(onScreen);
        // The bubble must start in the list's right half. For example, with a list 400 px wide at
        // x 0, it must start past x 200.
        assertTrue("my bubble on the right", bubble[0] > onScreen[0] + list.getWidth() / 2);
    }

    @Test
    public void sendsAPickedImage() throws Exception {
        ChatActivity a = open();
        // The image, video and location buttons are reached through the attach button.
        click(a, R.id.attachButton);
        File image = file("photo.png", 64);
        pick(a, R.id.imageButton, image);
        assertEquals(EMMessage.Type.IMAGE, only(a).getType());
        // Nothing counts as an open picker once the result has come back.
        assertEquals(0, App.instance.pickerOpenCount);
    }

    @Test
    public void sendsAVoiceRecordingHeldForTwoSecondsButNotOneUnderASecond() {
        ChatActivity a = open();
        click(a, R.id.voiceToggleButton);
        assertEquals(View.VISIBLE, a.findViewById(R.id.voiceLayout).getVisibility());
        View record = a.findViewById(R.id.recordButton);
        // Event times come from uptimeMillis so they match the looper clock that idle() advances.
        long t = SystemClock.uptimeMillis();
        record.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        idle(500);
        // A 500 ms hold is under a second, so it is refused with a toast and nothing is sent.
        record.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 5, 5, 0));
        idle(100);
        assertEquals("The recording time is too short", toast());
        assertEquals(0, shown(a).size());

        t = SystemClock.uptimeMillis();
        record.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(View.VISIBLE, a.findViewById(R.id.recordingLayout).getVisibility());
        idle(2300);
        record.dispatchTouchEvent(MotionEvent.obtain(t, t + 2300, MotionEvent.ACTION_UP, 5, 5, 0));
        idle(100);
        EMMessage voice = only(a);
        assertEquals(EMMessage.Type.VOICE, voice.getType());
        // Held 2300 ms, the length is reported in whole seconds as 2.
        assertEquals(2, ((EMVoiceMessageBody) voice.getBody()).getLength());
        assertEquals(View.GONE, a.findViewById(R.id.recordingLayout).getVisibility());
    }

    @Test
    public void refusesAVideoOverTenMegabytesAndSendsASmallerOne() throws Exception {
        ChatActivity a = open();
        // 10 × 1024 × 1024 + 1 = 10,485,761 bytes, one byte over the 10 MB limit.
        pick(a, R.id.videoButton, file("big.mp4", 10 * 1024 * 1024 + 1));
        assertEquals("The video size cannot exceed 10MB", toast());
        assertEquals(0, shown(a).size());

        // 2048 bytes is far below the limit and is sent.
        pick(a, R.id.videoButton, file("small.mp4", 2048));
        assertEquals(EMMessage.Type.VIDEO, only(a).getType());
    }

    /** Play services and the Play Store as the library checks them: signed with Google's first certificate. */
    private static void installPlayServices() throws Exception {
        // Takes entry 0 of the certificate array the library reads, so the installed packages pass
        // its signature check.
        Field certs = Class.forName("com.google.android.gms.common.zzm").getDeclaredField("zza");
        certs.setAccessible(true);
        Method bytes = Class.forName("com.google.android.gms.common.zzj").getDeclaredMethod("zzf");
        bytes.setAccessible(true);
        Signature google = new Signature((byte[]) bytes.invoke(((Object[]) certs.get(null))[0]));
        for (String name : new String[] {"com.android.vending", "com.google.android.gms"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            // The highest possible version, so any minimum-version check passes.
            info.versionCode = Integer.MAX_VALUE;
            info.signatures = new Signature[] {google};
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            info.applicationInfo.enabled = true;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
    }

    @Test
    public void sharesTheLocationChosenInThePicker() throws Exception {
        // Installed before the chat opens, so the location button starts the picker.
        installPlayServices();
        ChatActivity a = open();
        click(a, R.id.locationButton);
        ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(LocationPickerActivity.class.getName(), request.intent.getComponent().getClassName());
        // These extra keys are the ones the chat reads from the picker's result.
        shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra("latitude", 40.4).putExtra("longitude", -3.7).putExtra("location_address", "Madrid"));
        idle(100);
        EMLocationMessageBody place = (EMLocationMessageBody) only(a).getBody();
        assertEquals("Madrid", place.getAddress());
        // A delta of 0, since the coordinate must arrive unchanged.
        assertEquals(40.4, place.getLatitude(), 0);
    }

    @Test
    public void sendsAGiftPaidInGoldAndShowsItAsAGiftMessageAndTheNewBalance() {
        Robolectric.buildActivity(HomeActivity.class).setup();  // the chat opened right after the start
        ChatActivity a = open();
        RecyclerView gifts = a.findViewById(R.id.giftRecyclerView);
        // Waits for the backend's five gifts before opening the panel.
        Backend.await(() -> gifts.getAdapter() != null && gifts.getAdapter().getItemCount() == 5);
        click(a, R.id.giftButton);
        gifts.findViewHolderForAdapterPosition(0).itemView.performClick();  // Rose, 10 gold
        Backend.await(() -> shown(a).size() == 1);
        EMCustomMessageBody gift = (EMCustomMessageBody) only(a).getBody();
        assertEquals("gift", gift.event());
        assertEquals("Rose", gift.getParams().get("name"));

        UserBase after = Backend.result(RegisterExample.GetMeImageLister.class, (r, l) -> r.GetMe(token, l));
        // A new user starts with 100 gold, so 100 - 10 for the rose leaves 90.
        assertEquals(90, after.getGold_balance());
        // The gold label updates asynchronously after the purchase.
        Backend.await(() -> ((TextView) a.findViewById(R.id.goldText)).getText().toString().equals("90"));
    }

    @Test
    public void showsTheChatUsersMessagesLiveAlsoAfterTheScreenWasStopped() {
        ChatActivity a = open();
        // Stopping and restarting checks that messages still arrive live afterwards.
        controller.pause().stop();
        controller.restart().resume();
        receive("user3", "hi from 3");
        // This belongs to another conversation, so only() proves it was not shown here.
        receive("user4", "hi from 4");  // another chat
        assertEquals("hi from 3", ((EMTextMessageBody) only(a).getBody()).getMessage());
    }

    @Test
    public void showsEarlierMessagesOnReopeningAndMarksThemRead() {
        ChatActivity a = open();
        ((EditText) a.findViewById(R.id.messageInput)).setText("first");
        click(a, R.id.sendButton);
        // Destroyed, so the next message arrives with no chat open and stays unread.
        controller.pause().stop().destroy();
        receive("user3", "while away");
        assertEquals(1, EMClient.getInstance().chatManager().getConversation("user3").getUnreadMsgCount());

        ChatActivity again = open();
        // Reopening loads the history oldest first: the sent "first", then "while away".
        assertEquals(2, shown(again).size());
        assertEquals("first", ((EMTextMessageBody) shown(again).get(0).getBody()).getMessage());
        assertEquals(0, EMClient.getInstance().chatManager().getConversation("user3").getUnreadMsgCount());
    }

    @Test
    public void marksWhatArrivedWhileCoveredReadOnReturning() {
        open();
        // Only paused: what arrives now stays unread until resume.
        controller.pause();
        receive("user3", "while covered");
        assertEquals(1, EMClient.getInstance().chatManager().getConversation("user3").getUnreadMsgCount());
        controller.resume();
        assertEquals(0, EMClient.getInstance().chatManager().getConversation("user3").getUnreadMsgCount());
    }

    @Test
    public void likesTheChatUserFromTheProfileTab() {
        ChatActivity a = open();
        click(a, R.id.profileTab);
        assertEquals(View.VISIBLE, a.findViewById(R.id.profileLayout).getVisibility());
        TextView like = a.findViewById(R.id.likeButton);
        assertEquals("LIKE", like.getText().toString());
        like.performClick();
        Backend.await(() -> like.getText().toString().equals("LIKED"));
        // Cleared so the check below sees the reloaded profile and not the old one.
        peer = null;
        signIn();  // the profile again, as the backend now sees it
        assertTrue(peer.isLiked());
    }

    private static void more(ChatActivity a, int item) {
        click(a, R.id.moreButton);
        // Menu items as used here: 0 block, 1 report, 2 profile, 3 delete conversation.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        idle(100);
    }

    @Test
    public void moreMenuReportsShowsTheProfileBlocksAfterConfirmingAndDeletesTheConversation() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The Messages fragment exists from setup even while hidden, so its list can be watched.
        RecyclerView chats = home.getSupportFragmentManager().findFragmentByTag("tabMessages").requireView().findViewById(R.id.recyclerView);
        ChatActivity a = open();
        receive("user3", "hi");
        // Waits until the chat is listed, so the deletion below can be seen to remove it.
        Backend.await(() -> listed(chats));
        more(a, 1);
        Intent report = shadowOf(a).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("3", report.getStringExtra("id"));
        assertEquals("user", report.getStringExtra("type"));

        more(a, 2);
        assertEquals(View.VISIBLE, a.findViewById(R.id.profileLayout).getVisibility());

        more(a, 0);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(confirm.isShowing());
        // Blocking happens only on the positive button; nothing is reported before that.
        assertFalse("The block was successful!".equals(toast()));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Backend.await(() -> "The block was successful!".equals(toast()));

        more(a, 3);
        assertEquals("The conversation has been deleted", toast());
        assertTrue(a.isFinishing());
        // Showing the Messages tab again reloads its list.
        home.findViewById(R.id.tabMessages).performClick();
        Backend.await(() -> !listed(chats));
    }

    /** The Messages tab lists the chat with user3. */
    private static boolean listed(RecyclerView chats) {
        // A hidden list counts as not listing the chat.
        return chats.getVisibility() == View.VISIBLE && ((FriendAdapter) chats.getAdapter()).conversations.stream()
                .anyMatch(c -> c.conversationId().equals("user3"));
    }

    @Test
    public void emojiButtonTogglesTheEmojiKeyboard() throws Exception {
        ChatActivity a = open();
        // The private field name is read by reflection; renaming the field breaks this test.
        Field field = ChatActivity.class.getDeclaredField("emojiPopup");
        field.setAccessible(true);
        EmojiPopup popup = (EmojiPopup) field.get(a);
        click(a, R.id.emojiButton);
        // what a real keyboard does when it opens (Robolectric's does not answer EmojiPopup)
        android.view.WindowInsets ime = new android.view.WindowInsets.Builder()
                .setInsets(android.view.WindowInsets.Type.ime(), android.graphics.Insets.of(0, 0, 0, 900)).build();
        a.getWindow().getDecorView().dispatchApplyWindowInsets(ime);
        // Gives the popup time to react to the keyboard height.
        idle(1000);
        assertTrue(popup.isShowing());
        click(a, R.id.emojiButton);
        assertFalse(popup.isShowing());
    }
}
