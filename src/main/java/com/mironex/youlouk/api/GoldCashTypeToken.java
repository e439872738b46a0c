package com.mironex.youlouk.api;

import com.google.gson.reflect.TypeToken;
import com.mironex.youlouk.base.CashExchange;

import java.util.List;

/**
 * Subclassing keeps List<CashExchange> visible at runtime, so Gson builds CashExchange elements.
 */
class GoldCashTypeToken extends TypeToken<List<CashExchange>>{
    final GoldCashCallback owner;

    /**
     * Only stores its argument. Every instance yields the same List<CashExchange> Type.
     */
    public GoldCashTypeToken(GoldCashCallback owner) {
        this.owner = owner;
    }

}
