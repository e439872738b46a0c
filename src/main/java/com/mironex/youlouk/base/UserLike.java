package com.mironex.youlouk.base;

/** EventBus event: like a meet card; slide is true when the card still has to be swiped off. */
public class UserLike {
    public final String userlikeid;
    /**
     * False when the card is already off screen and only the like remains.
     */
    public final boolean slide;

    public UserLike(String userlikeid, boolean slide) {
        this.userlikeid = userlikeid;
        this.slide = slide;
    }
}
