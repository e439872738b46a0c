package com.mironex.youlouk.api;

import com.google.gson.reflect.TypeToken;
import com.mironex.youlouk.base.UserBase;

import java.util.List;

/**
 * Subclassing keeps List<UserBase> visible at runtime for Gson's element type.
 */
class MeetsListTypeToken extends TypeToken<List<UserBase>> {
    final MeetsListCallback owner;

    public MeetsListTypeToken(MeetsListCallback owner) {
        this.owner = owner;
    }

}
