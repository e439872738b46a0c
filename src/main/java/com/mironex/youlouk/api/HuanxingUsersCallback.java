package com.mironex.youlouk.api;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.mironex.youlouk.base.UserBase;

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
 * Parsed user lists, and HTTP or JSON errors, reach the lister on the main thread.
 */
class HuanxingUsersCallback implements Callback {
    final RegisterExample registerExample;
    final RegisterExample.GetHuanxingMessageUserinfoLister lister;

    public HuanxingUsersCallback(final RegisterExample registerExample, final RegisterExample.GetHuanxingMessageUserinfoLister getHuanxingMessageUserinfoLister) {
        super();
        this.registerExample = registerExample;
        lister = getHuanxingMessageUserinfoLister;
    }

    // Runs on the main thread with the already read body.
    private void handleResponse(Response response, RegisterExample.GetHuanxingMessageUserinfoLister lister, int code,
            String body) {
        // Codes outside 200-299 go to Err with the raw body and are not parsed.
        if (!response.isSuccessful()) {
            lister.Err("HTTP " + code + " \u9519\u8bef\uff1a" + body);
            return;
        }
        try {
            JSONObject object = new JSONObject(body);
            // Both keys are required. A missing one, or an empty body, lands in the JSONException
            // branch.
            JSONArray jsonArray = object.getJSONObject("data").getJSONArray("list");
            // The root is logged only once both keys have parsed.
            Log.e("GetHuanxingMessageUserinfoLister", "root \n" + object.toString());
            Log.e("GetHuanxingMessageUserinfoLister", " list\n" + jsonArray.toString());
            Gson gson = new Gson();
            // The anonymous subclass keeps List<UserBase> past erasure for Gson.
            Type type = new HuanxingUsersTypeToken(this).getType();
            // An empty array gives an empty list. JSON null elements become null entries.
            List<UserBase> list = gson.fromJson(jsonArray.toString(), type);
            // Each user is logged separately. An empty list logs nothing and still reaches
            // HuanxUser.
            for (int index = 0; index < list.size(); index++) {
                Log.e("GetHuanxingMessageUserinfoLister", " users\n" + list.get(index));
            }
            // Called once per successful parse, including with an empty list.
            lister.HuanxUser(list);
        } catch (JSONException e) {
            // HuanxUser is never called on this path.
            lister.Err("JSON \u89e3\u6790\u5931\u8d25\uff1a" + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(@NonNull final Call call, @NonNull final IOException ex) {
        // Unlike the other errors, this uses the exception's toString, which holds the class name
        // and message, e.g. "java.net.SocketTimeoutException: timeout".
        new Handler(Looper.getMainLooper()).post(() -> lister.Err(" 错误：" + ex));
    }

    @Override
    public void onResponse(@NonNull final Call call, @NonNull final Response response) throws IOException {
        String body;
        // string() consumes the body, so it is read once here, before posting. Null becomes an
        // empty string.
        if (response.body() != null) {
            body = response.body().string();
        } else {
            body = "";
        }
        final int code = response.code();
        // The response is used later only for isSuccessful, because its body has already been
        // consumed.
        new Handler(Looper.getMainLooper()).post(() -> handleResponse(response, this.lister, code, body));
    }
}
