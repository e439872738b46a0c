package com.mironex.youlouk.api;

import com.google.gson.reflect.TypeToken;
import com.mironex.youlouk.base.ShortVideo;

import java.util.List;

/**
 * Keeps List<ShortVideo> as a runtime Type, so Gson builds typed elements despite erasure.
 */
class RegisterExample$33$1 extends TypeToken<List<ShortVideo>> {
    final RegisterExample$33 this$1;

    public RegisterExample$33$1(RegisterExample$33 this$1) {
        this.this$1 = this$1;
    }
}
