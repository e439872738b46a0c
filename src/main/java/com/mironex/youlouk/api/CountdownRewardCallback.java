package com.mironex.youlouk.api;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.mironex.youlouk.base.RewardData;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callback claiming the countdown reward. The "data" object is mapped onto RewardData and passed
 * to Success.
 */
class CountdownRewardCallback implements Callback {
    final RegisterExample.claimCountdownRewardListener listener;
    final RegisterExample example;

    public CountdownRewardCallback(RegisterExample example, RegisterExample.claimCountdownRewardListener listener) {
        this.example = example;
        this.listener = listener;
    }

    @Override
    public void onFailure(@NonNull Call call, @NonNull IOException e) {
        // Failures are posted as well, so Err never runs on the OkHttp thread.
        new Handler(Looper.getMainLooper()).post(() -> handleFailure(listener, e));
    }

    @Override
    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
        // Captured on the OkHttp thread, because string() blocks and can be read only once. A null
        // body becomes "" and then fails parsing.
        final String body = response.body() != null ? response.body().string() : "";
        final int code = response.code();
        new Handler(Looper.getMainLooper()).post(() -> handleResponse(response, listener, code, body));
    }

    private static void handleFailure(RegisterExample.claimCountdownRewardListener listener, IOException e) {
        listener.Err("网络异常：" + e.getMessage());
    }

    private static void handleResponse(Response response, RegisterExample.claimCountdownRewardListener listener, int code, String body) {

        // Codes outside 200-299 go to Err with the code and raw body and are not parsed.
        if (!response.isSuccessful()) {
            listener.Err("HTTP " + code + " 错误：" + body);
            return;
        }

        try {
            JSONObject root = new JSONObject(body);
            // "data" must be a JSON object. If it is missing or another type, the JSONException
            // reaches Err instead of Success.
            JSONObject data = root.getJSONObject("data");
            // data is serialized back to text for Gson. Fields absent from it keep RewardData's
            // defaults.
            RewardData rewardData = new Gson().fromJson(data.toString(), RewardData.class);
            // No "message" check here, unlike the other reward callbacks. Any 2xx response with a
            // data object counts as success.
            listener.Success(rewardData);

        } catch (JSONException e) {
            listener.Err("JSON 解析失败：" + e.getMessage());
        }
    }
}
