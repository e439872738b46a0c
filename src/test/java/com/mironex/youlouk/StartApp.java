package com.mironex.youlouk;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mironex.youlouk.ui.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command's host (README): runs the launcher screen under Robolectric against the
 * stand-in backend, prints the texts it shows and saves a picture of it as app/target/start.png.
 * Run it with: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test public void start() throws Exception {
        // setup() runs the screen through create, start and resume, and the controller is closed
        // when done.
        try (ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup()) {
            // Waits for sign-in, then for 3 seconds of looper time for the screen's own loads, as
            // there is no single condition to wait on.
            Backend.await(() -> App.instance.userInfo.getValue() != null);
            long settle = System.currentTimeMillis() + 3000;  // the first screen loads its data
            Backend.await(() -> System.currentTimeMillis() > settle);
            View screen = controller.get().getWindow().getDecorView();
            System.out.println("The first screen shows:");
            print(screen);
            // The decor view has its size only after setup, and a zero width or height would make
            // createBitmap throw.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            // The path is relative to the working directory, which is the module directory under
            // Maven, giving app/target/start.png.
            File png = new File("target/start.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality of 100 has no effect.
                assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
            }
            System.out.println("Saved " + png.getAbsolutePath());
        }
    }

    private static void print(View view) {
        // Hidden views are skipped along with their children, and empty texts are not printed.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
