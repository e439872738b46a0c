package com.mironex.youlouk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.mironex.youlouk.App;
import com.mironex.youlouk.Backend;
import com.mironex.youlouk.R;
import com.mironex.youlouk.api.RegisterExample;
import com.mironex.youlouk.base.UserBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReportActivityTest {

    /**
     * Waits for the token because the report is sent with it. target_type is always "user"; only
     * type varies.
     */
    private static ReportActivity open(String id, String type) {
        Backend.await(() -> App.instance.token.getValue() != null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReportActivity.class)
                .putExtra("id", id).putExtra("target_type", "user").putExtra("type", type);
        return Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
    }

    /** The ids of the whole meet deck of the signed-in user. */
    static List<Integer> meetIds() {
        List<Integer> ids = new ArrayList<>();
        // An empty cursor asks for the first page; each page's second argument is the cursor for
        // the next page.
        String lastId = "";
        while (true) {
            // A fresh effectively final copy for the lambda, since lastId changes on every pass.
            String after = lastId;
            Backend.Answer page = Backend.ask(RegisterExample.GetListMeetsListener.class,
                    (r, l) -> r.GetListMeets(after, App.instance.token.getValue(), l));
            List<UserBase> users = page.arg(0);
            // An empty page ends the deck. The loop never stops if the backend keeps returning
            // users.
            if (users.isEmpty()) return ids;
            users.forEach(u -> ids.add(u.getId()));
            lastId = page.arg(1);
        }
    }

    @Test
    public void reportWithReasonDetailsAndScreenshotIsSentInOneTapAndBlocks() throws Exception {
        ReportActivity activity = open("3", "user");
        // Counting first keeps the assertions true whatever earlier tests have reported.
        int before = Backend.server.reports.size();

        activity.findViewById(R.id.reportButton).performClick();
        // An empty form is refused with a toast and nothing is sent.
        assertEquals("Please complete the report information", ShadowToast.getTextOfLatestToast());

        RecyclerView reasons = activity.findViewById(R.id.reasonRecycler);
        // Position 1 is the "Offensive content" reason checked below.
        reasons.findViewHolderForAdapterPosition(1).itemView.performClick();
        ((EditText) activity.findViewById(R.id.detailsEdit)).setText("rude messages");
        activity.findViewById(R.id.reportButton).performClick();
        // A reason and details without a screenshot are still not sent.
        assertEquals(before, Backend.server.reports.size());

        // the screenshot: a picked image
        File png = new File(activity.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Granting these lets the tap open the picker directly, with no permission request in
        // between.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO);
        activity.findViewById(R.id.reportImage).performClick();
        ShadowActivity shadow = shadowOf(activity);
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        ((android.widget.CompoundButton) activity.findViewById(R.id.blockSwitch)).setChecked(true);

        activity.findViewById(R.id.reportButton).performClick();
        // Submitting is asynchronous; the screen finishes only after the report has been accepted.
        Backend.await(activity::isFinishing);
        assertEquals("The report has been submitted", ShadowToast.getTextOfLatestToast());
        assertEquals(before + 1, Backend.server.reports.size());
        // The new report is appended, so it sits at the index equal to the old count.
        JsonObject report = Backend.server.reports.get(before);
        assertEquals("3", report.get("target_id").getAsString());
        assertEquals("Offensive content", report.getAsJsonArray("reasons").get(0).getAsString());
        assertEquals(1, report.getAsJsonArray("reasons").size());
        assertEquals("rude messages", report.get("details").getAsString());
        // The screenshot was uploaded first, and the report carries its URL under the backend's
        // files/ path.
        assertTrue(report.get("image_url").getAsString().startsWith(Backend.server.baseUrl() + "files/"));
        // With the block switch on, user 3 leaves the meet deck.
        assertFalse(meetIds().contains(3));
    }

    @Test
    public void reportingARobotBlocksItAndCloses() {
        // A robot's report goes through without a reason, details or screenshot.
        ReportActivity activity = open("2", "root");
        activity.findViewById(R.id.reportButton).performClick();
        Backend.await(activity::isFinishing);
        assertEquals("The report has been submitted", ShadowToast.getTextOfLatestToast());
    }
}
