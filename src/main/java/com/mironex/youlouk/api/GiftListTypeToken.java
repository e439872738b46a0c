package com.mironex.youlouk.api;

import com.google.gson.reflect.TypeToken;
import com.mironex.youlouk.base.GiftItem;

import java.util.List;

/**
 * Subclassing keeps List<GiftItem> visible at runtime, so Gson builds GiftItem elements.
 */
class GiftListTypeToken extends TypeToken<List<GiftItem>> {
    final GiftListCallback owner;

    public GiftListTypeToken(GiftListCallback owner) {
        this.owner = owner;
    }

}
