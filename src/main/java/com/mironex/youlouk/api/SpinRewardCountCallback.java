package com.mironex.youlouk.api;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callback returning the number of available spins, read from data.spin_num.
 */
class SpinRewardCountCallback implements Callback {
    final RegisterExample.getSpinRewardCountLister listener;
    final RegisterExample example;

    public SpinRewardCountCallback(RegisterExample example, RegisterExample.getSpinRewardCountLister lister) {
        this.example = example;
        this.listener = lister;
    }

    /**
     * Network failures are posted too, so Err always runs on the main thread.
     */
    @Override
    public void onFailure(@NonNull Call call, @NonNull IOException e) {
        new Handler(Looper.getMainLooper()).post(() -> handleFailure(listener, e));
    }

    @Override
    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
        // Consumed on the OkHttp thread, since string() blocks and can be read once only.
        final String body = response.body() != null ? response.body().string() : "";
        // Copied with the body so the posted task works from saved values only.
        final int code = response.code();
        new Handler(Looper.getMainLooper()).post(() -> handleResponse(response, listener, code, body));
    }

    /**
     * Only the exception message follows the fixed prefix, and nothing is retried.
     */
    private static void handleFailure(RegisterExample.getSpinRewardCountLister listener, IOException e) {
        listener.Err("网络异常：" + e.getMessage());
    }

    private static void handleResponse(Response response, RegisterExample.getSpinRewardCountLister listener, int code, String body) {

        // A non-2xx status reports the code and raw body to Err and skips parsing.
        if (!response.isSuccessful()) {
            listener.Err("HTTP " + code + " 错误：" + body);
            return;
        }

        try {
            JSONObject root = new JSONObject(body);
            Log.d("getSpinRewardCount", "onResponse: " + root);
            // "data" itself is required. Without it, the parse error path runs instead of
            // Callback.
            JSONObject data = root.getJSONObject("data");
            // optInt yields 0 when spin_num is absent or not numeric, so a missing field looks
            // like zero spins. A numeric string such as "3" is converted to 3.
            int spinNum = data.optInt("spin_num");
            Log.e("getSpinRewardCount", "onResponse: " + spinNum);
            // Runs only after "data" parsed, so 0 here means either no spins or a missing field.
            listener.Callback(spinNum);

        } catch (JSONException e) {
            listener.Err("JSON 解析失败：" + e.getMessage());
        }
    }
}
