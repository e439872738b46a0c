package com.mironex.youlouk.api;

import com.google.gson.reflect.TypeToken;
import com.mironex.youlouk.base.RewardItem;

import java.util.List;

/**
 * Keeps List<RewardItem> as a runtime Type, so Gson builds typed elements despite erasure.
 */
class RegisterExample$42$1 extends TypeToken<List<RewardItem>> {
    final RegisterExample$42 this$1;

    public RegisterExample$42$1(RegisterExample$42 this$1) {
        this.this$1 = this$1;
    }
}
