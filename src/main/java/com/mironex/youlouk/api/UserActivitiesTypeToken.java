package com.mironex.youlouk.api;

import com.google.gson.reflect.TypeToken;
import com.mironex.youlouk.base.Activity;

import java.util.List;

// Carries the generic List<Activity> type for Gson.
class UserActivitiesTypeToken extends TypeToken<List<Activity>> {
    /**
     * getType() reads only the List<Activity> superclass argument, never this field.
     */
    final UserActivitiesCallback callback;

    /**
     * Any callback passed here, null included, yields the same List<Activity> type.
     */
    public UserActivitiesTypeToken(UserActivitiesCallback callback) {
        this.callback = callback;
    }
}
