package com.mironex.youlouk.Utils;

import android.os.Handler;
import android.os.Looper;

import com.mironex.youlouk.App;
import com.mironex.youlouk.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Photo moderation: each image goes to the moderation service (the setting moderation_url) as the
 * multipart part "media". An image passes when the service answers "success" and rates it more
 * likely free of nudity than not; an error or any other answer fails it.
 */
public class SightengineUrlHelper {

    /** Gets the paths of the images that passed and of those that did not, on the main thread. */
    public interface CheckImagesCallback {
        void onResult(List<String> safe, List<String> unsafe);
    }

    private static final OkHttpClient client = new OkHttpClient();

    public static void checkImage(CheckImagesCallback callback, File file) {
        checkImages(Collections.singletonList(file), callback);
    }

    public static void checkImages(List<File> files, CheckImagesCallback callback) {
        // The URL is read on the calling thread, before the worker starts.
        String url = App.instance.getString(R.string.moderation_url);
        // The calls block, so they run off the main thread, one file after another, and each list
        // keeps the input order. An empty list gives two empty lists.
        new Thread(() -> {
            List<String> safe = new ArrayList<>();
            List<String> unsafe = new ArrayList<>();
            for (File file : files) {
                (isSafe(url, file) ? safe : unsafe).add(file.getPath());
            }
            // This is posted to the main looper so the callback may touch views.
            new Handler(Looper.getMainLooper()).post(() -> callback.onResult(safe, unsafe));
        }).start();
    }

    private static boolean isSafe(String url, File file) {
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("media", file.getName(), RequestBody.create(file, MediaType.get("application/octet-stream")))
                .build();
        try (Response response = client.newCall(new Request.Builder().url(url).post(body).build()).execute()) {
            // A body that is not JSON throws JSONException and fails the image.
            JSONObject json = new JSONObject(response.body().string());
            JSONObject nudity = json.optJSONObject("nudity");
            // A missing "none" score counts as 0, and a score of exactly 0.5 fails too.
            return "success".equals(json.optString("status")) && nudity != null && nudity.optDouble("none", 0) > 0.5;
        } catch (IOException | JSONException e) {
            return false;
        }
    }
}
