package com.mironex.youlouk.base;

import java.io.Serializable;

/** A gift of the catalogue, or one a user has received. */
public class GiftItem implements Serializable {
    /**
     * Must stay Serializable, because UserBase holds a list of these and is serialized whole.
     */
    private int id;
    private String name;
    private String imageUrl;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
