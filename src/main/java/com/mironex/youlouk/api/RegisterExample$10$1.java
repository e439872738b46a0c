package com.mironex.youlouk.api;

import com.google.gson.reflect.TypeToken;
import com.mironex.youlouk.base.Activity;

import java.util.List;

// Carries the generic List<Activity> type for Gson.
class RegisterExample$10$1 extends TypeToken<List<Activity>> {
    /**
     * getType() reads only the List<Activity> superclass argument, never this field.
     */
    final RegisterExample$10 callback;

    public RegisterExample$10$1(RegisterExample$10 callback) {
        this.callback = callback;
    }
}
