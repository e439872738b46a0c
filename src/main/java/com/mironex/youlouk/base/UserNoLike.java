package com.mironex.youlouk.base;

/** EventBus event: skip a meet card; slide is true when the card still has to be swiped off. */
public class UserNoLike {
    public final String userNoLikeid;
    /**
     * False when the card is already off screen and only the skip remains.
     */
    public final boolean slide;

    public UserNoLike(String userNoLikeid, boolean slide) {
        this.userNoLikeid = userNoLikeid;
        this.slide = slide;
    }
}
