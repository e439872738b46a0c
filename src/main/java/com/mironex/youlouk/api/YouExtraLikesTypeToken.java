package com.mironex.youlouk.api;

import com.google.gson.reflect.TypeToken;
import com.mironex.youlouk.base.UserBase;

import java.util.List;

// Carries the generic List<UserBase> type for Gson.
class YouExtraLikesTypeToken extends TypeToken<List<UserBase>> {
    /**
     * getType() reads only the List<UserBase> superclass argument, never this field.
     */
    final YouExtraLikesCallback callback;

    /**
     * The callback is only stored; the token's type is List<UserBase> whichever callback is
     * passed.
     */
    public YouExtraLikesTypeToken(YouExtraLikesCallback callback) {
        this.callback = callback;
    }
}
