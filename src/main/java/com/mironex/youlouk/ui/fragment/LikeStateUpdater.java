package com.mironex.youlouk.ui.fragment;

import com.mironex.youlouk.base.ShortVideo;

/** Shows a like (mode 1) or an unlike (mode 0) that the server accepted. */
final class LikeStateUpdater implements Runnable {
    public final ShortVideo video;
    public final SketchFragmentAdapter.VideoViewHolder holder;
    public final int mode;

    LikeStateUpdater(ShortVideo video, SketchFragmentAdapter.VideoViewHolder holder, int mode) {
        this.video = video;
        this.holder = holder;
        this.mode = mode;
    }

    @Override
    public void run() {
        // Mode 0 shows the unlike. Every other value, not only 1, shows the like.
        switch (mode) {
            case 0:
                SketchFragmentAdapter.VideoUnlikeCallback.unlikeVideo(video, holder);
                break;
            default:
                SketchFragmentAdapter.VideoLikeCallback.likeVideo(video, holder);
                break;
        }
    }
}
