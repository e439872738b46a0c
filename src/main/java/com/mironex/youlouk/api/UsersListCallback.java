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

class UsersListCallback implements Callback {
    final RegisterExample example;
    final RegisterExample.GetListUsersListener listener;

    public UsersListCallback(RegisterExample example, RegisterExample.GetListUsersListener listener) {
        this.example = example;
        this.listener = listener;
    }

    private static void handleFailure(RegisterExample.GetListUsersListener listener, IOException e) {
        listener.onError("网络异常：" + e.getMessage());
    }

    /**
     * Runs on the main thread. It expects {"data":{"list":[...]}}, and a missing object or array
     * at either level is reported as a JSON error. An empty "list" reaches onSuccess as an empty
     * List.
     */
    private void handleResponse(Response response, RegisterExample.GetListUsersListener listener, int code, String body) {
        if (response.isSuccessful()) {
            try {
                JSONObject root = new JSONObject(body);
                JSONObject data = root.getJSONObject("data");
                JSONArray list = data.getJSONArray("list");
                Log.e("getSeeking:listArr", "getSeeking:listArr: " + data.toString());
                Gson gson = new Gson();
                Type type = (new UsersListTypeToken(this)).getType();
                // The list holds UserBase elements only because the token carries that element type.
                listener.onSuccess(gson.fromJson(list.toString(), type));
            } catch (JSONException e) {
                String error = "JSON 解析失败：" + e.getMessage();
                listener.onError(error);
                e.printStackTrace();
            }
        } else {
            listener.onError("HTTP " + code + " 错误：" + body);
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        (new Handler(Looper.getMainLooper())).post(() -> handleFailure(this.listener, e));
    }

    /**
     * Runs on an OkHttp worker thread, and the body is read once here before the hop. A missing
     * body becomes "" and then fails parsing on 2xx.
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
