package com.mironex.youlouk.api;

import com.google.gson.reflect.TypeToken;
import com.mironex.youlouk.base.Activity;

import java.util.List;

/**
 * Subclassing keeps List<Activity> visible at runtime, so getType carries the element type.
 */
class ActivityTypeToken extends TypeToken<List<Activity>> {
    final MyActivitiesCallback owner;

    public ActivityTypeToken(MyActivitiesCallback owner) {
        this.owner = owner;
    }

}
