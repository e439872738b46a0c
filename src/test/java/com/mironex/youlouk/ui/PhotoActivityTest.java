package com.mironex.youlouk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import com.mironex.youlouk.App;
import com.mironex.youlouk.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The profile photo: picked, compressed, moderated by the stand-in, uploaded, then the first picture. */
@RunWith(RobolectricTestRunner.class)
public class PhotoActivityTest {

    private PhotoActivity activity;

    @Before
    public void open() {
        Profiles.token();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoActivity.class).putExtra("tag", "tag");
        activity = Robolectric.buildActivity(PhotoActivity.class, intent).setup().get();
    }

    private void submit(boolean image) throws Exception {
        activity.findViewById(com.mironex.youlouk.R.id.avatarImage).performClick();
        Profiles.pick(activity, Profiles.file(image));
        activity.findViewById(com.mironex.youlouk.R.id.submitLayout).performClick();
    }

    @Test
    public void aPhotoThatPassesModerationBecomesTheFirstProfilePicture() throws Exception {
        submit(true);
        Backend.await(activity::isFinishing);

        List<String> pictures = Profiles.me().getProfilePictures();
        assertEquals(1, pictures.size());
        assertTrue(pictures.get(0).startsWith(Backend.server.baseUrl() + "files/"));
        assertEquals(0, App.instance.externalActivityCount);
    }

    @Test
    public void aPhotoThatFailsModerationIsNotUploaded() throws Exception {
        submit(false);
        Backend.await(() -> activity.findViewById(com.mironex.youlouk.R.id.progressBar).getVisibility() == View.GONE);

        assertEquals("The uploaded image does not meet the requirements.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertTrue(Profiles.me().getProfilePictures().isEmpty());
    }
}
