package com.mironex.youlouk.api;

import com.google.gson.reflect.TypeToken;
import com.mironex.youlouk.base.ShortVideo;

import java.util.List;

/**
 * Keeps List<ShortVideo> as a runtime Type, so Gson builds typed elements despite erasure.
 */
class VideoListTypeToken extends TypeToken<List<ShortVideo>> {
    final VideoListCallback owner;

    /**
     * getType() reads the List<ShortVideo> type argument, and the owner plays no part.
     */
    public VideoListTypeToken(VideoListCallback owner) {
        this.owner = owner;
    }
}
