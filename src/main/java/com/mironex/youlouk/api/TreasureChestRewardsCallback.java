package com.mironex.youlouk.api;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.mironex.youlouk.base.RewardData;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callback for treasure chest rewards. The whole "data" object is mapped onto RewardData.
 */
class TreasureChestRewardsCallback implements Callback {
    final RegisterExample.GetTreasureChestRewardsLister listener;
    final RegisterExample example;

    public TreasureChestRewardsCallback(RegisterExample example, RegisterExample.GetTreasureChestRewardsLister lister) {
        this.example = example;
        this.listener = lister;
    }

    /**
     * Network failures are posted as well, so every outcome reaches the listener on the main
     * thread.
     */
    @Override
    public void onFailure(Call call, IOException e) {
        new Handler(Looper.getMainLooper()).post(() -> {
            handleFailure(listener, e);
        });
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // Read before posting, because string() is blocking I/O and one-shot. A null body becomes
        // "", which fails parsing and is reported through Err.
        String body = response.body() != null ? response.body().string() : "";
        // Copied together with the body so the posted task needs nothing more from the response
        // stream.
        int code = response.code();
        new Handler(Looper.getMainLooper()).post(() -> {
            handleResponse(response, listener, code, body);
        });
    }

    /**
     * Reports only the exception message after a fixed prefix. Nothing is retried.
     */
    private static void handleFailure(RegisterExample.GetTreasureChestRewardsLister listener, IOException e) {
        listener.Err("网络异常：" + e.getMessage());
    }

    private static void handleResponse(Response response, RegisterExample.GetTreasureChestRewardsLister listener, int code, String body) {
        // isSuccessful covers codes 200–299. Any other code is reported with its number and the
        // raw body.
        if (!response.isSuccessful()) {
            listener.Err("HTTP " + code + " 错误：" + body);
            return;
        }

        try {
            JSONObject root = new JSONObject(body);
            Log.d("GetTreasureChestRewards", "onResponse: " + root);
            // getJSONObject throws when "data" is absent, null or an array, so Rewards only gets a
            // parsed object.
            JSONObject data = root.getJSONObject("data");
            // "data" is turned back into text so Gson can map it. Fields absent from the JSON are
            // left at their defaults.
            RewardData rewardData = new Gson().fromJson(data.toString(), RewardData.class);
            listener.Rewards(rewardData);

        } catch (JSONException e) {
            listener.Err("JSON 解析失败：" + e.getMessage());
        }
    }
}
