package com.mironex.youlouk.api;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callback confirming a reward. Success is decided by the "message" field, not by the HTTP status
 * alone.
 */
class ConfirmRewardCallback implements Callback {
    final RegisterExample.ConfirmTheRewardLister listener;
    final RegisterExample example;

    public ConfirmRewardCallback(RegisterExample example, RegisterExample.ConfirmTheRewardLister lister) {
        this.example = example;
        this.listener = lister;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // Failures are posted too, so the listener is always called on the main thread.
        new Handler(Looper.getMainLooper()).post(() -> handleFailure(listener, e));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // Body and code are captured on the OkHttp thread. The body can be read only once and must
        // not be read on the main thread.
        final String body = response.body() != null ? response.body().string() : "";
        final int code = response.code();
        // The Response is used afterwards only for isSuccessful, because its body has already been
        // consumed.
        new Handler(Looper.getMainLooper()).post(() -> handleResponse(response, listener, code, body));
    }

    private static void handleFailure(RegisterExample.ConfirmTheRewardLister listener, IOException e) {
        listener.er("网络异常：" + e.getMessage());
    }

    private static void handleResponse(Response response, RegisterExample.ConfirmTheRewardLister listener, int code, String body) {
        // Codes outside 200-299 go to er with the raw body and are never parsed.
        if (!response.isSuccessful()) {
            listener.er("HTTP " + code + " 错误：" + body);
            return;
        }
        try {
            JSONObject root = new JSONObject(body);
            // The whole root is logged at error level, even on success.
            Log.e("ConfirmTheRewardTAG", "errrr: " + root);
            // "data" must be an object even though it is only logged. Without it, the
            // JSONException path reports an error even when message is "Success".
            JSONObject data = root.getJSONObject("data");
            String message = root.optString("message");
            // The match ignores case. optString gives "" when "message" is absent, so that case
            // goes to er.
            if ("Success".equalsIgnoreCase(message)) {
                listener.confirm();
                Log.e("ConfirmTheRewardTAG", "成功: " + data);
            } else {
                Log.e("ConfirmTheRewardTAG", "失败: " + message);
                // er gets a fixed text here. The server's message reaches only the log line above.
                listener.er("JSON 解析失败：");
            }
        } catch (JSONException e) {
            listener.er("JSON 解析失败：" + e.getMessage());
        }
    }
}
