package com.mironex.youlouk.base;

import java.io.Serializable;
import java.util.List;

/** A drama with its episode urls, handed on in an Intent. */
public class VideoInfo implements Serializable {
    private final Video video;
    /**
     * The list is kept by reference, so later changes made by the caller show here.
     */
    private final List<String> listVideo;

    public VideoInfo(Video video, List<String> listVideo) {
        this.video = video;
        this.listVideo = listVideo;
    }

    public Video getVideo() {
        return video;
    }

    public List<String> getListVideo() {
        return listVideo;
    }
}
