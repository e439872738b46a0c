package com.mironex.youlouk.api;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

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
 * OkHttp callback that turns the response into a list and hands it, or an error text, to the
 * listener on the main thread.
 */
class YouExtraLikesCallback implements Callback {
    final RegisterExample.GetYouExtraLikesLister lister;
    final RegisterExample example;

    public YouExtraLikesCallback(RegisterExample example, RegisterExample.GetYouExtraLikesLister lister) {
        this.example = example;
        this.lister = lister;
    }

    /**
     * Posted so the lister sees failures on the main thread, as it does responses.
     */
    @Override
    public void onFailure(@NonNull Call call, @NonNull IOException e) {
        new Handler(Looper.getMainLooper()).post(() -> handleFailure(lister, e));
    }

    @Override
    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
        // Read here on the OkHttp thread, because string() blocks on I/O and the body can be read
        // only once. A missing body becomes "", which then fails JSON parsing.
        final String body = response.body() != null ? response.body().string() : "";
        // Copied with the body so the posted task uses saved values only.
        final int code = response.code();
        new Handler(Looper.getMainLooper()).post(() -> handleResponse(response, lister, code, body));
    }

    private static void handleFailure(RegisterExample.GetYouExtraLikesLister lister, IOException e) {
        lister.Err("网络异常：" + e.getMessage());
    }

    /**
     * Instance method because the type token is constructed with this callback.
     */
    private void handleResponse(Response response, RegisterExample.GetYouExtraLikesLister lister, int code, String body) {
        // Codes outside 200–299 report the code and raw body and skip parsing.
        if (!response.isSuccessful()) {
            lister.Err("HTTP " + code + " 错误：" + body);
            return;
        }
        try {
            // Both "data" and its "list" array are required. A missing key throws JSONException,
            // which goes to Err instead of ReturnMatch.
            JSONObject jsonObject = new JSONObject(body).getJSONObject("data");
            Log.e("GetYouExtraLikes", "getSeeking:listArr: " + body.toString());
            JSONArray listArr = jsonObject.getJSONArray("list");
            // The element type of the raw List below is fixed by this token's type argument.
            Type type = new YouExtraLikesTypeToken(this).getType();
            // An empty "list" array yields an empty list, which still reaches ReturnMatch.
            List matchItems = new Gson().fromJson(listArr.toString(), type);
            Log.e("GetYouExtraLikes", "getSeeking:listArr: " + matchItems.toString());
            lister.ReturnMatch(matchItems);
        } catch (JSONException e) {
            // Err gets a fixed prefix plus the parser message, and the stack trace is also logged.
            lister.Err("JSON 解析失败：" + e.getMessage());
            Log.e("GetYouExtraLikes", "JSON 解析失败 " + e.getMessage());
            e.printStackTrace();
        }
    }
}
