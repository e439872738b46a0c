package com.mironex.youlouk.api;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.mironex.youlouk.base.UserBase;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Delivers one UserBase or an error text to the listener, always on the main thread.
 */
class RootIdInfoCallback implements Callback {
    final RegisterExample example;
    final RegisterExample.GetUserIdInfoLister listener;

    public RootIdInfoCallback(RegisterExample example, RegisterExample.GetUserIdInfoLister listener) {
        this.example = example;
        this.listener = listener;
    }

    /**
     * Runs on the main thread and needs no instance state. A 2xx body must hold a "data" object,
     * which Gson maps onto one UserBase.
     */
    private static void handleResponse(Response response, RegisterExample.GetUserIdInfoLister listener, int code, String body) {
        if (response.isSuccessful()) {
            try {
                JSONObject root = new JSONObject(body);
                // This throws before anything is logged when "data" is absent or not an object.
                // The value is fetched again below.
                root.getJSONObject("data");
                Log.e("GetUserIdInfo", "respStr: " + body);
                JSONObject data = root.getJSONObject("data");
                Gson gson = new Gson();
                Log.e("GetUserIdInfo", "GetMe: " + data.toString());
                // Fields absent from "data" are left at their Gson defaults in the UserBase.
                listener.onSuccess(gson.fromJson(data.toString(), UserBase.class));
            } catch (JSONException e) {
                String error = "JSON 解析失败：" + e.getMessage();
                listener.onError(error);
                e.printStackTrace();
            }
        } else {
            // Codes outside 200–299 skip parsing and pass the code and raw body to onError.
            listener.onError("HTTP " + code + " 错误：" + body);
        }
    }

    /**
     * Network failures reach onError with only the exception message, and nothing is retried.
     */
    private static void handleFailure(RegisterExample.GetUserIdInfoLister listener, IOException e) {
        listener.onError("网络异常：" + e.getMessage());
    }

    /**
     * Posted to the main looper so failures, like responses, reach the listener on the main
     * thread.
     */
    @Override
    public void onFailure(Call call, IOException e) {
        (new Handler(Looper.getMainLooper())).post(() -> handleFailure(this.listener, e));
    }

    /**
     * Runs on an OkHttp worker thread, and string() blocks and can be read only once. A missing
     * body becomes "", which fails as JSON on 2xx.
     */
    @Override
    public void onResponse(Call call, Response response) throws IOException {
        String body;
        if (response.body() != null) {
            body = response.body().string();
        } else {
            body = "";
        }

        // Copied with the body so the posted task works from saved values.
        int code = response.code();
        (new Handler(Looper.getMainLooper())).post(() -> handleResponse(response, this.listener, code, body));
    }
}
