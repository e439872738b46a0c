package com.mironex.youlouk.base;

/** A short video of the feed; customize marks one posted by a robot ("root") profile. */
public class ShortVideo {
    private int id;
    /**
     * Field names match the backend's snake_case JSON keys, which Gson matches by field name.
     */
    private int user_id;
    private String video_url;
    private String video_description;
    private int like_count;
    /**
     * Has a setter but no getter, so reads go through the field itself.
     */
    public boolean is_liked;
    private boolean customize;
    private UserBase user;

    public int getId() {
        return id;
    }

    public int getUser_id() {
        return user_id;
    }

    public String getVideo_url() {
        return video_url;
    }

    public String getVideo_description() {
        return video_description;
    }

    public int getLike_count() {
        return like_count;
    }

    /**
     * Changes only this object, and nothing here sends the new count back.
     */
    public void setLike_count(int like_count) {
        this.like_count = like_count;
    }

    public void setIs_liked(boolean is_liked) {
        this.is_liked = is_liked;
    }

    public boolean isCustomize() {
        return customize;
    }

    public UserBase getUser() {
        return user;
    }
}
