package com.mironex.youlouk.api;

import com.google.gson.reflect.TypeToken;
import com.mironex.youlouk.base.Tags;

import java.util.List;

/**
 * Subclassing keeps List<Tags> visible at runtime, so Gson builds Tags elements.
 */
class UserTagsTypeToken extends TypeToken<List<Tags>> {
    final UserTagsCallback owner;

    public UserTagsTypeToken(UserTagsCallback owner) {
        this.owner = owner;
    }

}
