package com.mironex.youlouk.api;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callback for the extra-spin request. It signals "ok" only for a Success message.
 */
class ExtraSpinCallback implements Callback {
    final RegisterExample.showAdForExtraSpinLister listener;
    final RegisterExample example;

    public ExtraSpinCallback(RegisterExample example, RegisterExample.showAdForExtraSpinLister lister) {
        this.example = example;
        this.listener = lister;
    }

    @Override
    public void onFailure(@NonNull Call call, @NonNull IOException e) {
        // Failures are posted to the main thread like responses, so Er always runs there.
        new Handler(Looper.getMainLooper()).post(() -> handleFailure(listener, e));
    }

    @Override
    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
        // Read before posting, because string() blocks and is one-shot. A null body becomes "" and
        // fails parsing.
        final String body = response.body() != null ? response.body().string() : "";
        final int code = response.code();
        new Handler(Looper.getMainLooper()).post(() -> handleResponse(response, listener, code, body));
    }

    private static void handleFailure(RegisterExample.showAdForExtraSpinLister listener, IOException e) {
        listener.Er("网络异常：" + e.getMessage());
    }

    private static void handleResponse(Response response, RegisterExample.showAdForExtraSpinLister listener, int code, String body) {

        // Codes outside 200-299 go to Er with the code and raw body and skip parsing.
        if (!response.isSuccessful()) {
            listener.Er("HTTP " + code + " 错误：" + body);
            return;
        }

        try {
            JSONObject root = new JSONObject(body);
            // optString returns "" for a missing message. The comparison is case-sensitive, unlike
            // the confirm-reward callback. Any other message is reported to Er.
            String message = root.optString("message");
            if (message.equals("Success")){
                // Callback always gets the fixed "ok", never the server's text.
                listener.Callback("ok");
            } else {
                // The server's message is passed as is, so a missing message gives Er("").
                listener.Er(message);
            }

        } catch (JSONException e) {
            listener.Er("JSON 解析失败：" + e.getMessage());
        }
    }
}
