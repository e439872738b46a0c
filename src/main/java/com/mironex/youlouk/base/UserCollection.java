package com.mironex.youlouk.base;

/** EventBus event: collect (favourite) the user of a meet card. */
public class UserCollection {
    /**
     * Kept as text; it is neither parsed nor checked here.
     */
    public final String UserCollectionid;

    public UserCollection(String UserCollectionid) {
        this.UserCollectionid = UserCollectionid;
    }
}
