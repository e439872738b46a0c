package com.mironex.youlouk.api;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.mironex.youlouk.base.RewardItem;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callback for a single wheel prize. "data" is one object mapped to a RewardItem, unlike the list
 * endpoint.
 */
class WheelPrizeCallback implements Callback {
    final RegisterExample.retrieveWheelPrizeLister listener;
    final RegisterExample example;

    public WheelPrizeCallback(RegisterExample example, RegisterExample.retrieveWheelPrizeLister lister) {
        this.example = example;
        this.listener = lister;
    }

    /**
     * Failures are posted too, so Er and GetTreasure always run on the main thread.
     */
    @Override
    public void onFailure(@NonNull Call call, @NonNull IOException e) {
        new Handler(Looper.getMainLooper()).post(() -> handleFailure(listener, e));
    }

    @Override
    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
        // Read before posting, because string() blocks and consumes the body, so it cannot run on
        // the main thread or twice. A null body becomes "" and fails parsing.
        final String body = response.body() != null ? response.body().string() : "";
        // Copied with the body so the posted task uses saved values only.
        final int code = response.code();
        new Handler(Looper.getMainLooper()).post(() -> handleResponse(response, listener, code, body));
    }

    /**
     * Only the exception message follows the fixed prefix, and nothing is retried.
     */
    private static void handleFailure(RegisterExample.retrieveWheelPrizeLister listener, IOException e) {
        listener.Er("网络异常：" + e.getMessage());
    }

    private static void handleResponse(Response response, RegisterExample.retrieveWheelPrizeLister listener, int code, String body) {
        // Any status outside 200–299 is reported with its code and the raw body.
        if (!response.isSuccessful()) {
            listener.Er("HTTP " + code + " 错误：" + body);
            return;
        }
        try {
            JSONObject root = new JSONObject(body);
            Log.d("GetTreasureChestRewards", "onResponse: " + root);
            // This throws when "data" is missing, null or an array, so GetTreasure only gets a
            // parsed object.
            JSONObject data = root.getJSONObject("data");
            // Fields absent from "data" are left at their Gson defaults in the RewardItem.
            listener.GetTreasure(new Gson().fromJson(data.toString(), RewardItem.class));

        } catch (JSONException e) {
            listener.Er("JSON 解析失败：" + e.getMessage());
        }
    }
}
