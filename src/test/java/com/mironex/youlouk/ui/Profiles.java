package com.mironex.youlouk.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.mironex.youlouk.App;
import com.mironex.youlouk.Backend;
import com.mironex.youlouk.api.RegisterExample;
import com.mironex.youlouk.base.UserBase;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/** Helpers of the profile tests: the signed-in user as the backend has it, and picked files. */
final class Profiles {

    /**
     * Sign-in is asynchronous, so this waits for both the token and the tags before handing out a
     * token.
     */
    static String token() {
        Backend.await(() -> App.instance.token.getValue() != null && App.instance.tags.getValue() != null);
        return App.instance.token.getValue();
    }

    /**
     * Reads the user from the backend on each call, not from App.instance.userInfo, so it shows
     * changes the app has not loaded yet.
     */
    static UserBase me() {
        return Backend.result(RegisterExample.GetMeImageLister.class, (r, l) -> r.GetMe(token(), l));
    }

    /** A small real PNG (or, if not, bytes that are no image) as a file:// uri. */
    static Uri file(boolean image) throws IOException {
        // Each call gets its own temp file; the .png suffix is kept even for the non-image bytes.
        File file = File.createTempFile("picked", ".png");
        if (image) {
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", file);
        } else {
            Files.write(file.toPath(), "no image".getBytes());
        }
        return Uri.fromFile(file);
    }

    /** Answers the system picker the activity has just opened with the uri. */
    static void pick(Activity activity, Uri uri) {
        // Fails if the activity has not started an activity for result. Replying to that same
        // intent sends the result under its request code.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
    }
}
