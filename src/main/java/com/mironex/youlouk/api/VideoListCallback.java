package com.mironex.youlouk.api;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.mironex.youlouk.base.ShortVideo;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callback for the video list. The listener gets the parsed videos together with the page number
 * reported by the server.
 */
class VideoListCallback implements Callback {
    final RegisterExample.GetVideoLister lister;
    final RegisterExample example;

    public VideoListCallback(RegisterExample example, RegisterExample.GetVideoLister lister) {
        this.example = example;
        this.lister = lister;
    }

    /**
     * Posted so every outcome reaches the lister on the main thread.
     */
    @Override
    public void onFailure(@NonNull Call call, @NonNull IOException e) {
        new Handler(Looper.getMainLooper()).post(() -> handleFailure(lister, e));
    }

    @Override
    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
        // Consumed before posting, since string() blocks and is one-shot. Only the saved string is
        // read on the main thread.
        final String body = response.body() != null ? response.body().string() : "";
        response.code();
        new Handler(Looper.getMainLooper()).post(() -> {
            // Non-2xx responses pass the raw body to Err with no status code prefix.
            if (!response.isSuccessful()) {
                lister.Err(body.toString());
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(body);
                // "data" must be an object, and both its "videos" array and its "meta" object are
                // read from it.
                JSONObject dataObj = jsonObject.getJSONObject("data");
                Log.e("GetYouLike", "getSeeking:listArr: " + jsonObject.toString());
                JSONArray listArr = dataObj.getJSONArray("videos");
                // Inside the lambda "this" is still the enclosing callback, which is passed as the
                // owner.
                Type type = new VideoListTypeToken(this).getType();
                // An empty "videos" array gives an empty list, still delivered with the page
                // number.
                List<ShortVideo> shortVideos = new Gson().fromJson(listArr.toString(), type);
                Log.e("GetVideo", "getSeeking:listArr: " + dataObj.toString());
                // meta.current_page is required. If it is missing, getInt throws after the videos
                // are already parsed, and the listener gets only Err.
                int currentPage = dataObj.getJSONObject("meta").getInt("current_page");
                Log.e("GetVideocurrent_page", "current_page = " + currentPage);

                // Reached only when both the list and the page number parsed.
                lister.GetVideo(shortVideos ,currentPage);

            } catch (JSONException e) {
                // Parse errors pass only the parser message, with no prefix.
                lister.Err(e.getMessage());
                Log.e("GetVideo", "getSeeking:listArr: " + e.getMessage());
                e.printStackTrace();
            }
        });
    }

    /**
     * Network failures pass only the exception message, which can be null.
     */
    private static void handleFailure(RegisterExample.GetVideoLister lister, IOException e) {
        lister.Err(e.getMessage());
    }
}
