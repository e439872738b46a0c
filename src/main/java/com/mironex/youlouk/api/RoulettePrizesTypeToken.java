package com.mironex.youlouk.api;

import com.google.gson.reflect.TypeToken;
import com.mironex.youlouk.base.RewardItem;

import java.util.List;

/**
 * Keeps List<RewardItem> as a runtime Type, so Gson builds typed elements despite erasure.
 */
class RoulettePrizesTypeToken extends TypeToken<List<RewardItem>> {
    /**
     * getType() comes from the List<RewardItem> type argument, not from this field.
     */
    final RoulettePrizesCallback owner;

    public RoulettePrizesTypeToken(RoulettePrizesCallback owner) {
        this.owner = owner;
    }
}
