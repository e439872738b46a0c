package com.mironex.youlouk.api;

import com.google.gson.Gson;
import com.mironex.youlouk.base.Activity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Delivers the signed-in user's own posts ({"data":{"list":[...]}}) or an error to the lister, on
 * the main thread.
 */
class MyActivitiesCallback extends JsonCallback {
    final RegisterExample.GetActivitiesInfoLister lister;

    public MyActivitiesCallback(RegisterExample registerExample, RegisterExample.GetActivitiesInfoLister lister) {
        super(registerExample);
        this.lister = lister;
    }

    @Override
    void onJson(JSONObject root, int code) throws JSONException {
        // A missing data object or list array throws JSONException, which JsonCallback turns into
        // onError. The array is turned back into text for Gson.
        String list = root.getJSONObject("data").getJSONArray("list").toString();
        lister.ReturnActivityList(new Gson().<List<Activity>>fromJson(list, new ActivityTypeToken(this).getType()));
    }

    @Override
    void onError(String error) {
        lister.Err(error);
    }
}
