package com.mironex.youlouk.base;

import java.io.Serializable;
import java.util.List;

/** A post ("activity") of a user: text, up to three images and its author. */
public class Activity implements Serializable {
    private String content;
    /**
     * Null when the JSON has no images field, since Gson leaves absent fields unset.
     */
    private List<String> images;
    private UserBase userinfo;

    public String getContent() {
        return content;
    }

    public List<String> getImages() {
        return images;
    }

    public UserBase getUserinfo() {
        return userinfo;
    }
}
