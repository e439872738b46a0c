package com.mironex.youlouk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.mironex.youlouk.App;
import com.mironex.youlouk.Backend;
import com.mironex.youlouk.R;
import com.mironex.youlouk.api.RegisterExample;
import com.mironex.youlouk.base.UserBase;
import com.mironex.youlouk.ui.userfragmnet.EthnicityActivity;
import com.mironex.youlouk.ui.userfragmnet.MyActivitiesActivity;
import com.mironex.youlouk.ui.userfragmnet.MyBioActivity;
import com.mironex.youlouk.ui.userfragmnet.ReligionActivity;
import com.mironex.youlouk.ui.userfragmnet.UserNameActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.function.Function;

/** The Me tab (UserFragment in HomeActivity): each edit is saved by the stand-in backend and shows after the reload. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTabTest {
    private String token;
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;

    @Before
    public void openMe() {
        token = Profiles.token();
        // Image and video read permissions are granted before any screen opens, so the photo and
        // post screens run with them held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO);
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        home.findViewById(R.id.tabMe).performClick();
        // The signed-in name starts with "New member", so this wait means the Me tab has loaded
        // its user.
        Backend.await(() -> text(home, R.id.tvUserName).startsWith("New member"));
    }

    /** The fragment leaves the (static) EventBus only when destroyed. */
    @After
    public void close() {
        // The logout test destroys the home screen itself, so it is destroyed here only if still
        // alive.
        if (!home.isDestroyed()) controller.pause().stop().destroy();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void shows(int id, String text) {
        // Saves and reloads are asynchronous, so the label is polled rather than read once.
        Backend.await(() -> text.equals(text(home, id)));
    }

    /** The screen the row opened, started from its intent. */
    private <T extends Activity> T opened(int row, Class<T> type) {
        home.findViewById(row).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The editor is built from the row's intent so it receives the extras the row set.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private AlertDialog dialog(int row) {
        home.findViewById(row).performClick();
        // Running posted work shows the dialog before getLatestDialog fetches it.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View view, Class<T> type) {
        // This is a depth-first search returning the first view of the type, or null if there is
        // none.
        if (type.isInstance(view)) return (T) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void showsTheSignedInUser() {
        UserBase me = App.instance.userInfo.getValue();
        assertEquals(me.getUsername(), text(home, R.id.tvUserName));
        assertEquals("18", text(home, R.id.tvAge));
        assertEquals("100", text(home, R.id.tvCount));
    }

    @Test
    public void nameAndBioRemindOfAnEmptyTextAndSaveAText() {
        Object[][] editors = {{R.id.llUserName, UserNameActivity.class, R.id.editName, R.id.tvUserName},
                {R.id.tvMyBio, MyBioActivity.class, R.id.editBio, R.id.tvBio}};
        for (Object[] e : editors) {
            // The first submit, with empty text, must show the reminder and leave the editor open.
            Activity editor = opened((int) e[0], (Class<? extends Activity>) e[1]);
            editor.findViewById(R.id.submit).performClick();
            assertEquals("Please enter non-empty text before submitting", ShadowToast.getTextOfLatestToast());
            assertFalse(editor.isFinishing());

            ((EditText) editor.findViewById((int) e[2])).setText("Zoe");
            editor.findViewById(R.id.submit).performClick();
            shows((int) e[3], "Zoe");
            assertTrue(editor.isFinishing());
        }
        // Both editors were given "Zoe", one as the name and one as the bio.
        assertEquals("Zoe", Profiles.me().getUsername());
        assertEquals("Zoe", Profiles.me().getBio());
    }

    @Test
    public void ageSavesThePickedAge() {
        AlertDialog age = dialog(R.id.llAge);
        // setValue does not notify the picker's value-change listener. This passes only if the
        // value is read when the positive button is clicked.
        find(age.getWindow().getDecorView(), NumberPicker.class).setValue(30);
        age.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        shows(R.id.tvAge, "30");
        assertEquals(30, Profiles.me().getAge());
    }

    @Test
    public void locationSavesTheCityProvinceAndCountry() {
        // The picker is opened only once the location row is enabled.
        Backend.await(() -> home.findViewById(R.id.llLocation).isEnabled());
        ListView places = find(dialog(R.id.llLocation).getWindow().getDecorView(), ListView.class);
        // Three clicks at position 0 on the same list pick the country, then the province, then
        // the city.
        for (int i = 0; i < 3; i++) places.performItemClick(null, 0, 0);

        // Here the parts are joined with commas. The filters screen shows the same place as
        // "USA.Texas.Austin".
        shows(R.id.tvLocation, "USA,Texas,Austin");
        assertEquals("Austin", Profiles.me().getCity());
    }

    @Test
    public void religionAndEthnicitySaveTheChosenRow() {
        Object[][] choices = {{R.id.llReligion, ReligionActivity.class, R.id.tvReligion, "Christian"},
                {R.id.llEthnicity, EthnicityActivity.class, R.id.tvEthnicity, "Latino / Hispanic"}};
        for (Object[] c : choices) {
            Activity chooser = opened((int) c[0], (Class<? extends Activity>) c[1]);
            RecyclerView rows = chooser.findViewById(R.id.recyclerView);
            // The row at position 3 must be laid out, or findViewHolderForAdapterPosition returns
            // null.
            rows.findViewHolderForAdapterPosition(3).itemView.performClick();
            chooser.findViewById(R.id.submit).performClick();

            shows((int) c[2], (String) c[3]);
            assertTrue(chooser.isFinishing());
        }
        assertEquals("Latino / Hispanic", Profiles.me().getEthnicity());
    }

    @Test
    public void iAmIAmIntoAndOpenToSaveTheCheckedItems() {
        Object[][] rows = {
                {R.id.llIAm, R.id.tvIAm, (Function<UserBase, List<String>>) UserBase::getiAm, "Music, Travel"},
                {R.id.llIAmInto, R.id.tvIAmInto, (Function<UserBase, List<String>>) UserBase::getI_am_into, "Music, Travel"},
                {R.id.llOpenTo, R.id.tvOpenTo, (Function<UserBase, List<String>>) UserBase::getI_am_open_to, "Friendships, Relationships"}};
        for (Object[] r : rows) {
            AlertDialog choice = dialog((int) r[0]);
            // Checking positions 0 and 1 gives two items, shown joined with ", ".
            choice.getListView().performItemClick(null, 0, 0);
            choice.getListView().performItemClick(null, 1, 1);
            choice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

            Function<UserBase, List<String>> saved = (Function<UserBase, List<String>>) r[2];
            // The wait is on the in-memory user until both items arrive. Then the label and the
            // backend copy must agree.
            Backend.await(() -> saved.apply(App.instance.userInfo.getValue()).size() == 2);
            assertEquals(r[3], text(home, (int) r[1]));
            assertEquals(r[3], String.join(", ", saved.apply(Profiles.me())));
        }
    }

    @Test
    public void aChoiceTheBackendDoesNotSaveGoesBackAndSaysSo() {
        Backend.await(() -> home.findViewById(R.id.llLocation).isEnabled());
        int[] labels = {R.id.tvIAm, R.id.tvIAmInto, R.id.tvOpenTo, R.id.tvLocation};
        List<String> shown = new ArrayList<>();
        for (int label : labels) shown.add(text(home, label));
        // With an invalid token, every following choice and the location save fail.
        App.instance.token.setValue("expired");
        for (int row : new int[] {R.id.llIAm, R.id.llIAmInto, R.id.llOpenTo}) {
            AlertDialog choice = dialog(row);
            choice.getListView().performItemClick(null, 0, 0);
            choice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        ListView places = find(dialog(R.id.llLocation).getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < 3; i++) places.performItemClick(null, 0, 0);

        // The new location shows at once, before the failed save comes back and restores the old
        // one.
        assertNotEquals(shown.get(3), text(home, R.id.tvLocation));
        // All four labels must return to what they showed before the failed saves.
        Backend.await(() -> Arrays.stream(labels).mapToObj(label -> text(home, label)).collect(Collectors.toList()).equals(shown));
        assertEquals("The system is busy. Please try again later.", ShadowToast.getTextOfLatestToast());
    }

    private PhotoActivity submitPhoto(boolean image) throws Exception {
        PhotoActivity photo = opened(R.id.tvPhoto, PhotoActivity.class);
        photo.findViewById(R.id.avatarImage).performClick();
        Profiles.pick(photo, Profiles.file(image));
        photo.findViewById(R.id.submitLayout).performClick();
        return photo;
    }

    @Test
    public void aPhotoThatPassesModerationBecomesTheFirstProfilePicture() throws Exception {
        PhotoActivity photo = submitPhoto(true);
        Backend.await(() -> !App.instance.userInfo.getValue().getProfilePictures().isEmpty());

        assertTrue(photo.isFinishing());
        List<String> pictures = Profiles.me().getProfilePictures();
        assertEquals(App.instance.userInfo.getValue().getProfilePictures(), pictures);
        assertEquals(1, pictures.size());
        assertTrue(pictures.get(0).startsWith(Backend.server.baseUrl() + "files/"));
    }

    @Test
    public void aPhotoThatFailsModerationIsNotUploaded() throws Exception {
        PhotoActivity photo = submitPhoto(false);
        Backend.await(() -> photo.findViewById(R.id.progressBar).getVisibility() == View.GONE);

        assertEquals("The uploaded image does not meet the requirements.", ShadowToast.getTextOfLatestToast());
        assertFalse(photo.isFinishing());
        assertTrue(Profiles.me().getProfilePictures().isEmpty());
    }

    @Test
    public void aPickedImageThatCannotBeReadAnymoreIsToldNotCrashing() throws Exception {
        Object[][] screens = {{opened(R.id.tvPhoto, PhotoActivity.class), R.id.avatarImage, R.id.submitLayout},
                {Robolectric.buildActivity(PublishAPostActivity.class).setup().get(), R.id.image1, R.id.publish}};
        for (Object[] s : screens) {
            Activity screen = (Activity) s[0];
            screen.findViewById((int) s[1]).performClick();
            Uri picked = Profiles.file(true);
            Profiles.pick(screen, picked);
            // The file is deleted after it is picked but before submit. The screen must report it
            // and hide the progress bar instead of crashing.
            new File(picked.getPath()).delete();
            screen.findViewById((int) s[2]).performClick();
            assertEquals("The image file cannot be read", ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, screen.findViewById(R.id.progressBar).getVisibility());
        }
    }

    @Test
    public void aPostWithTwoImagesShowsInMyPostsAndItsDetail() throws Exception {
        home.findViewById(R.id.tvMyActivities).performClick();
        ActivityController<MyActivitiesActivity> mine =
                Robolectric.buildActivity(MyActivitiesActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        Backend.await(() -> mine.get().findViewById(R.id.empty).getVisibility() == View.VISIBLE);
        mine.get().findViewById(R.id.publish).performClick();
        PublishAPostActivity publish =
                Robolectric.buildActivity(PublishAPostActivity.class, shadowOf(mine.get()).getNextStartedActivity()).setup().get();
        // The list screen sits stopped while the post is published. restart().resume() then brings
        // it back, and the new post must appear.
        mine.pause().stop();

        publish.findViewById(R.id.image1).performClick();
        Profiles.pick(publish, Profiles.file(true));
        publish.findViewById(R.id.image2).performClick();
        Profiles.pick(publish, Profiles.file(true));
        ((EditText) publish.findViewById(R.id.content)).setText("Sunny day");
        publish.findViewById(R.id.publish).performClick();
        Backend.await(publish::isFinishing);

        mine.restart().resume();
        RecyclerView posts = mine.get().findViewById(R.id.recycler);
        Backend.await(() -> posts.findViewHolderForAdapterPosition(0) != null);
        // The new post must be the only one.
        assertEquals(1, posts.getAdapter().getItemCount());
        posts.findViewHolderForAdapterPosition(0).itemView.performClick();
        PostInformationActivity detail = Robolectric.buildActivity(PostInformationActivity.class,
                shadowOf(mine.get()).getNextStartedActivity()).setup().get();
        assertEquals("Sunny day", text(detail, R.id.tvContent));
        assertEquals(2, ((RecyclerView) detail.findViewById(R.id.rvPhotos)).getAdapter().getItemCount());
    }

    @Test
    public void privacyAndTermsOpenInTheWebScreen() {
        WebActivity privacy = opened(R.id.llPrivacy, WebActivity.class);
        assertEquals("https://sites.google.com/view/example-privacy/home",
                shadowOf((WebView) privacy.findViewById(R.id.webView)).getLastLoadedUrl());
        WebActivity terms = opened(R.id.llTerms, WebActivity.class);
        assertEquals("https://sites.google.com/view/example-terms/home",
                shadowOf((WebView) terms.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void subscribeAndRewardRowsOpenTheirScreens() {
        home.findViewById(R.id.llSubscribe).performClick();
        assertEquals(AppSubscribeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.llReward).performClick();
        assertEquals(GetRewardActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoutEndsTheSessionInTheBackendAndSignsThisDeviceInAgain() {
        assertTrue(signedIn(token));
        home.findViewById(R.id.btnLogout).performClick();
        // Logout must end the old session and start a new one with a different token.
        Backend.await(() -> !token.equals(App.instance.token.getValue()));
        assertFalse(signedIn(token));
        assertTrue(signedIn(App.instance.token.getValue()));
        // the Me tab goes on with the new session
        Activity editor = opened(R.id.llUserName, UserNameActivity.class);
        ((EditText) editor.findViewById(R.id.editName)).setText("Zoe");
        editor.findViewById(R.id.submit).performClick();
        shows(R.id.tvUserName, "Zoe");
        // the home screen is gone and a chat message arrives: no listener of its Messages tab is left to run
        controller.pause().stop().destroy();
        EMMessage message = EMMessage.createTextSendMessage("hi", App.instance.userInfo.getValue().getHx_username());
        message.setFrom("user3");
        EMClient.getInstance().chatManager().sendMessage(message);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean signedIn(String token) {
        // Signed in means GetMe answers through the ReturnToKen callback. Any other callback
        // counts as not signed in.
        return Backend.ask(RegisterExample.GetMeImageLister.class, (r, l) -> r.GetMe(token, l)).method.equals("ReturnToKen");
    }
}
