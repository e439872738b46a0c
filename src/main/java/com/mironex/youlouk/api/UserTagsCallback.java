package com.mironex.youlouk.api;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class UserTagsCallback implements Callback {
    final RegisterExample example;
    final RegisterExample.GetUserTagsListener listener;

    public UserTagsCallback(RegisterExample example, RegisterExample.GetUserTagsListener listener) {
        this.example = example;
        this.listener = listener;
    }

    /**
     * Network failures also go through Err, carrying the exception message after the prefix.
     */
    private static void handleFailure(RegisterExample.GetUserTagsListener listener, IOException e) {
        listener.Err("HTTP " + e.getMessage());
    }

    /**
     * Runs on the main thread. The body comes before the listener here, unlike in the sibling
     * callbacks. A 2xx body needs a "data" array.
     */
    private void handleResponse(Response response, String body, RegisterExample.GetUserTagsListener listener, int code) {
        String error;
        // Both the HTTP and the parse failure end up in a single Err call
        reportError: {
            if (response.isSuccessful()) {
                try {
                    JSONObject root = new JSONObject(body);
                    JSONArray data = root.getJSONArray("data");
                    Log.e("GetUserTags", "root: " + root);
                    Type type = (new UserTagsTypeToken(this)).getType();
                    List tags = (new Gson()).fromJson(data.toString(), type);
                    Log.e("GetUserTags", "onResponse: " + tags);
                    listener.GetTags(tags);
                } catch (JSONException e) {
                    Log.e("GetUserTags", "onResponse: " + e);
                    // toString includes the exception class name, so this message differs in shape
                    // from the HTTP one.
                    error = e.toString();
                    break reportError;
                }

                return;
            }

            Log.e("GetUserTags", "onResponse: " + body);
            error = "HTTP " + code + " 错误：" + body;
        }

        listener.Err(error);
    }

    @Override
    public void onFailure(Call call, IOException e) {
        (new Handler(Looper.getMainLooper())).post(() -> handleFailure(this.listener, e));
    }

    /**
     * Runs on an OkHttp worker thread, and string() can be read only once. A missing body becomes
     * "" and fails parsing on 2xx.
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
        (new Handler(Looper.getMainLooper())).post(() -> handleResponse(response, body, this.listener, code));
    }
}
