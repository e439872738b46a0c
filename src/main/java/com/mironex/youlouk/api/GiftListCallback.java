package com.mironex.youlouk.api;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class GiftListCallback implements Callback {
    final RegisterExample example;
    final RegisterExample.OnGiftListLoadedListener listener;

    public GiftListCallback(RegisterExample example, RegisterExample.OnGiftListLoadedListener listener) {
        this.example = example;
        this.listener = listener;
    }

    private static void handleFailure(RegisterExample.OnGiftListLoadedListener listener, IOException e) {
        listener.onError("网络异常：" + e.getMessage());
    }

    /**
     * Runs on the main thread. A 2xx body must carry a "data" array; {"data":[]} gives onLoaded an
     * empty list. A missing, null or non-array "data" is reported through the single onError
     * below.
     */
    private void handleResponse(Response response, RegisterExample.OnGiftListLoadedListener listener, int code, String body) {
        String error;
        // Both the HTTP and the parse failure end up in a single onError call
        reportError: {
            if (response.isSuccessful()) {
                try {
                    JSONObject root = new JSONObject(body);
                    JSONArray data = root.getJSONArray("data");
                    Log.e("GoadCashList", "onResponse: " + data);
                    Log.e("GoadCashList", "root: " + root);
                    Type type = (new GiftListTypeToken(this)).getType();
                    listener.onLoaded((new Gson()).fromJson(data.toString(), type));
                } catch (JSONException e) {
                    error = "JSON 解析失败：" + e.getMessage();
                    break reportError;
                }

                // onLoaded was already called, so this skips the shared onError.
                return;
            }

            error = "HTTP " + code + " 错误：" + body;
        }

        listener.onError(error);
    }

    @Override
    public void onFailure(Call call, IOException e) {
        (new Handler(Looper.getMainLooper())).post(() -> handleFailure(this.listener, e));
    }

    /**
     * Runs on an OkHttp worker thread, and the body is consumed once here. A missing body becomes
     * "", which fails as a JSON error on 2xx.
     */
    @Override
    public void onResponse(Call call, Response response) throws IOException {
        String body;
        if (response.body() != null) {
            body = response.body().string();
        } else {
            body = "";
        }

        int code = response.code();
        (new Handler(Looper.getMainLooper())).post(() -> handleResponse(response, this.listener, code, body));
    }
}
