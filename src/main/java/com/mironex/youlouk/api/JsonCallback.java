package com.mironex.youlouk.api;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The callback of the calls that have no class of their own: like its siblings it reads the body
 * on the OkHttp thread and answers on the main thread, with the same error texts.
 */
abstract class JsonCallback implements Callback {
    final RegisterExample example;

    JsonCallback(RegisterExample example) {
        this.example = example;
    }

    /** A 2xx body, parsed; runs on the main thread. */
    abstract void onJson(JSONObject root, int code) throws JSONException;

    abstract void onError(String error);

    @Override
    public void onFailure(Call call, IOException e) {
        // Posted so that onError, like onJson, always runs on the main thread. A null message
        // shows as "null" in the text.
        new Handler(Looper.getMainLooper()).post(() -> onError("网络异常：" + e.getMessage()));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // string() reads and closes the body and can be read only once, so it is read here, off
        // the main thread. A missing body counts as empty, and an empty 2xx body then fails as
        // JSON.
        final String body = response.body() != null ? response.body().string() : "";
        final int code = response.code();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!response.isSuccessful()) {
                onError("HTTP " + code + " 错误：" + body);
                return;
            }
            try {
                // A body that is a JSON array rather than an object also ends in onError.
                onJson(new JSONObject(body), code);
            } catch (JSONException e) {
                onError("JSON 解析失败：" + e.getMessage());
            }
        });
    }
}
