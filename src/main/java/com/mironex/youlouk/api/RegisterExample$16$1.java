package com.mironex.youlouk.api;

import com.google.gson.reflect.TypeToken;
import com.mironex.youlouk.base.UserBase;

import java.util.List;

// Carries the generic List<UserBase> type for Gson.
class RegisterExample$16$1 extends TypeToken<List<UserBase>> {
    /**
     * getType() reads only the List<UserBase> superclass argument, never this field.
     */
    final RegisterExample$16 callback;

    public RegisterExample$16$1(RegisterExample$16 callback) {
        this.callback = callback;
    }
}
