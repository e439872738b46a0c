package com.mironex.youlouk.api;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.mironex.youlouk.base.RewardItem;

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
 * Callback fetching the roulette reward list. Here "data" is a top-level array, not an object.
 */
class RoulettePrizesCallback implements Callback {
    final RegisterExample.GetTreasureChestRewards rewards;
    final RegisterExample example;

    public RoulettePrizesCallback(RegisterExample example, RegisterExample.GetTreasureChestRewards rewards) {
        this.example = example;
        this.rewards = rewards;
    }

    /**
     * Failures are posted too, so Er always runs on the main thread, as on the response path.
     */
    @Override
    public void onFailure(Call call, IOException e) {
        new Handler(Looper.getMainLooper()).post(() -> handleFailure(rewards, e));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // Body and code are taken on the OkHttp thread. string() blocks and can run only once, so
        // the posted task uses these copies.
        final String body = response.body() != null ? response.body().string() : "";
        final int code = response.code();
        new Handler(Looper.getMainLooper()).post(() -> handleResponse(response, rewards, code, body));
    }

    /**
     * Only the exception message is passed on. A null message appears as the text null.
     */
    private static void handleFailure(RegisterExample.GetTreasureChestRewards rewards, IOException e) {
        rewards.Er("网络异常：" + e.getMessage());
    }

    /**
     * Instance method only because the type token is built with this callback as its owner.
     */
    private void handleResponse(Response response, RegisterExample.GetTreasureChestRewards rewards, int code, String body) {
        // Codes outside 200–299 report the code and raw body to Er and skip parsing.
        if (!response.isSuccessful()) {
            rewards.Er("HTTP " + code + " 错误：" + body);
            return;
        }
        try {
            JSONObject root = new JSONObject(body);
            // getJSONArray throws if "data" is missing or is an object, which sends the error to
            // Er.
            JSONArray dataArray = root.getJSONArray("data");
            Log.e("GetTheProbabilityOfTheRoulette", "onResponse: " + dataArray);
            // The TypeToken keeps List<RewardItem> at runtime. A raw List.class would yield
            // untyped maps instead of RewardItem objects.
            Type type = new RoulettePrizesTypeToken(this).getType();
            List<RewardItem> rewardList = new Gson().fromJson(dataArray.toString(), type);
            // An empty "data" array gives an empty list, which still reaches GetTreasure.
            rewards.GetTreasure(rewardList);
        } catch (JSONException e) {
            rewards.Er("JSON 解析失败：" + e.getMessage());
        }
    }
}
