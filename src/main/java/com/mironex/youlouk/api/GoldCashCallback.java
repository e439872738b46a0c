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

/**
 * Gold cash list callback. It delivers a List<CashExchange> to Success or exactly one message to
 * Err, always on the main thread.
 */
class GoldCashCallback implements Callback {
    final RegisterExample example;
    final RegisterExample.CashGoldCashLister listener;

    public GoldCashCallback(RegisterExample example, RegisterExample.CashGoldCashLister listener) {
        this.example = example;
        this.listener = listener;
    }

    private static void handleFailure(RegisterExample.CashGoldCashLister listener, IOException e) {
        listener.Err("网络异常：" + e.getMessage());
    }

    /**
     * Runs on the main thread. A 2xx body must be an object whose "data" is an array; {"data":[]}
     * gives an empty list, while a missing or null "data" goes to Err.
     */
    private void handleResponse(Response response, RegisterExample.CashGoldCashLister listener, int code, String body) {
        // Both paths into the shared Err assign this before the labeled block ends, which
        // satisfies definite assignment.
        String error;
        // Both the HTTP and the parse failure end up in a single Err call
        reportError: {
            if (response.isSuccessful()) {
                try {
                    JSONObject root = new JSONObject(body);
                    JSONArray data = root.getJSONArray("data");
                    Log.e("GoadCashList", "onResponse: " + data);
                    Type type = (new GoldCashTypeToken(this)).getType();
                    // The token makes Gson build CashExchange elements rather than generic maps.
                    listener.Success((new Gson()).fromJson(data.toString(), type));
                } catch (JSONException e) {
                    error = "JSON 解析失败：" + e.getMessage();
                    // The break leaves the labeled block past the HTTP message, so Err gets the
                    // parse message instead.
                    break reportError;
                }

                // Success was already delivered, so this skips the shared Err below.
                return;
            }

            // Reached only for a status outside 200-299.
            error = "HTTP " + code + " 错误：" + body;
        }

        listener.Err(error);
    }

    /**
     * Failures are posted as well, so Err runs on the main thread in every case.
     */
    @Override
    public void onFailure(Call call, IOException e) {
        (new Handler(Looper.getMainLooper())).post(() -> handleFailure(this.listener, e));
    }

    /**
     * Runs on an OkHttp worker thread. The body is read here because string() blocks and can be
     * consumed only once. A missing body becomes "", which fails as a JSON error on a 2xx status.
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
