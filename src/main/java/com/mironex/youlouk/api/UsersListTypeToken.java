package com.mironex.youlouk.api;

import com.google.gson.reflect.TypeToken;
import com.mironex.youlouk.base.UserBase;

import java.util.List;

/**
 * Subclassing keeps List<UserBase> visible at runtime, so Gson builds UserBase elements.
 */
class UsersListTypeToken extends TypeToken<List<UserBase>> {
    final UsersListCallback owner;

    public UsersListTypeToken(UsersListCallback owner) {
        this.owner = owner;
    }

}
