package com.mironex.youlouk.api;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.mironex.youlouk.base.Activity;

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
 * Delivers the activity list or an error to the lister, always on the main thread.
 */
class UserActivitiesCallback implements Callback {
    final RegisterExample registerExample;
    final RegisterExample.GetActivitiesInfoLister lister;

    public UserActivitiesCallback(final RegisterExample registerExample, final RegisterExample.GetActivitiesInfoLister getActivitiesInfoLister) {
        super();
        this.registerExample = registerExample;
        lister = getActivitiesInfoLister;
    }

    /**
     * Network failures reach Err with a fixed prefix and the exception message, and nothing is
     * retried.
     */
    private static void reportFailure(RegisterExample.GetActivitiesInfoLister lister, IOException e) {
        lister.Err("\u7f51\u7edc\u5f02\u5e38\uff1a" + e.getMessage());
    }

    // Runs on the main thread with the already read body.
    private void handleResponse(Response response, RegisterExample.GetActivitiesInfoLister lister, int code,
            String body) {
        // Codes outside 200-299 go straight to Err with the raw body and are not parsed.
        if (!response.isSuccessful()) {
            lister.Err("HTTP " + code + " \u9519\u8bef\uff1a" + body);
            return;
        }
        try {
            // A missing data object or list array, or an empty body, throws JSONException and ends
            // in Err.
            JSONObject jsonObject = new JSONObject(body).getJSONObject("data");
            // Placed after "data" is found, so the body is logged only for responses that have it.
            Log.e("GetActivitiesInfo", "getSeeking:listArr: " + body.toString());
            // The items sit in data.list, and "data" itself is an object here.
            JSONArray jsonArray = jsonObject.getJSONArray("list");
            Gson gson = new Gson();
            // The anonymous subclass keeps List<Activity> past erasure, so Gson builds Activity
            // elements.
            Type type = new UserActivitiesTypeToken(this).getType();
            // An empty "list" array gives an empty list, which still goes to ReturnActivityList.
            List<Activity> list = gson.fromJson(jsonArray.toString(), type);
            Log.e("GetActivitiesInfo", "getSeeking:listArr: " + list.toString());
            lister.ReturnActivityList(list);
        } catch (JSONException e) {
            // Err receives a fixed prefix plus the parser message, and the stack trace is also
            // logged.
            lister.Err("JSON \u89e3\u6790\u5931\u8d25\uff1a" + e.getMessage());
            Log.e("GetActivitiesInfo", "JSON \u89e3\u6790\u5931\u8d25 " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Delivered like responses, so the lister never runs on an OkHttp thread.
     */
    @Override
    public void onFailure(final Call call, final IOException ex) {
        // Network failures are posted too.
        new Handler(Looper.getMainLooper()).post(() -> reportFailure(lister, ex));
    }

    @Override
    public void onResponse(final Call call, final Response response) throws IOException {
        String body;
        // string() consumes the body, so it is read once here, off the main thread. A null body
        // becomes an empty string.
        if (response.body() != null) {
            body = response.body().string();
        } else {
            body = "";
        }
        // Copied with the body so the posted task reads only saved values.
        final int code = response.code();
        new Handler(Looper.getMainLooper()).post(() -> handleResponse(response, this.lister, code, body));
    }
}
