package com.mironex.youlouk.base;

import java.io.Serializable;

/** A short drama of the "VideoData" collection; videos is JSON text {"videos":[episode urls]}. */
public class Video implements Serializable {
    /**
     * id is text here, unlike the Integer ids of the other models.
     */
    private String id;
    private String name;
    private String logo;
    private String info;
    /**
     * Raw JSON text, not a list; it must be parsed to get the episode urls.
     */
    private String videos;
    private int likes;
    private int collection;

    public Video() {
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }

    public String getInfo() {
        return info;
    }

    public String getVideos() {
        return videos;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public int getCollection() {
        return collection;
    }

    public void setCollection(int collection) {
        this.collection = collection;
    }
}
