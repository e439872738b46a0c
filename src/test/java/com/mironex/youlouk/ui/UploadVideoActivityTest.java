package com.mironex.youlouk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.mironex.youlouk.App;
import com.mironex.youlouk.Backend;
import com.mironex.youlouk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;

/** Uploading a short video: the stand-in's review takes mp4 bytes ("ftyp" at 4) and refuses the rest. */
@RunWith(RobolectricTestRunner.class)
public class UploadVideoActivityTest {
    private UploadVideoActivity activity;

    @Before
    public void open() {
        Backend.await(() -> App.instance.token.getValue() != null);
        activity = Robolectric.buildActivity(UploadVideoActivity.class).setup().get();
    }

    // picks a file with these bytes through the screen's document picker
    private void pick(byte[] bytes) throws IOException {
        // The same file is rewritten on every pick. Its .mp4 name does not matter, because the
        // review looks at the bytes.
        File file = new File(activity.getCacheDir(), "picked.mp4");
        Files.write(file.toPath(), bytes);
        activity.findViewById(R.id.cover).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The picker must be a document picker, not a GET_CONTENT chooser.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    private void publish(String text) {
        ((EditText) activity.findViewById(R.id.content)).setText(text);
        activity.findViewById(R.id.submit).performClick();
    }

    private static String firstVideoOfTheFeed() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.tabVideos).performClick();
        // The fragment tagged "tabVideos" exists only after the tab has been clicked.
        ViewPager2 pager = home.getSupportFragmentManager().findFragmentByTag("tabVideos").requireView().findViewById(R.id.viewPager);
        // ViewPager2 keeps its pages in an internal RecyclerView, which is its first child.
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        // The first page binds asynchronously after the feed loads.
        Backend.await(() -> pages.findViewHolderForAdapterPosition(0) != null);
        return ((TextView) pages.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_text)).getText().toString();
    }

    @Test
    public void aVideoTheReviewRefusesSaysWhyAndIsNotPosted() throws IOException {
        pick("just some text".getBytes());
        // The review runs after the pick and reports its refusal in a toast.
        Backend.await(() -> "Video rejected for being not a video".equals(ShadowToast.getTextOfLatestToast()));
        publish("Refused clip");
        // Submitting after a refusal is rejected at once, and the screen stays open.
        assertEquals("The video is empty or does not meet the terms, please try again", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertNotEquals("Refused clip", firstVideoOfTheFeed());
    }

    @Test
    public void aVideoTheReviewAcceptsIsPostedAndLeadsTheFeed() throws IOException {
        // The bytes have "ftyp" at offset 4, which is what the review accepts.
        pick("\0\0\0\u0018ftypmp42 and the rest".getBytes());
        // The review is done once the form is back and the progress bar is no longer VISIBLE (0).
        Backend.await(() -> activity.findViewById(R.id.mainLayout).isShown() && activity.findViewById(R.id.progressBar).getVisibility() != 0);
        publish("My new clip");
        Backend.await(activity::isFinishing);
        assertEquals("The release was successful", ShadowToast.getTextOfLatestToast());
        assertEquals("My new clip", firstVideoOfTheFeed());
    }

    @Test
    public void aPostTheBackendRefusesBringsTheFormBack() throws Exception {
        // as after a submit's upload: the form hidden behind the progress; then the post is refused (a session that ended)
        activity.findViewById(R.id.mainLayout).setVisibility(View.GONE);
        // This is the state a submit leaves while the upload runs.
        activity.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        // getDeclaredMethod needs this exact name and parameter list; any change to PostVideo's
        // signature makes this throw NoSuchMethodException.
        Method post = UploadVideoActivity.class.getDeclaredMethod("PostVideo", String.class, String.class, String.class);
        post.setAccessible(true);
        post.invoke(activity, "video.mp4", "My new clip", "ended");
        // On refusal the form must come back and the progress bar must hide, without closing the
        // screen.
        Backend.await(() -> activity.findViewById(R.id.mainLayout).isShown());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        assertEquals("The release failed, please try again", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
