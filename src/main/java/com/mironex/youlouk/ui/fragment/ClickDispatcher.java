package com.mironex.youlouk.ui.fragment;

import android.view.View;

import com.mironex.youlouk.base.ShortVideo;

/**
 * The uploader's avatar and the like icon of a video page; the order of the constructor's
 * arguments tells them apart.
 */
final class ClickDispatcher implements View.OnClickListener {
    /**
     * True for the like icon and false for the avatar. Which constructor ran decides it.
     */
    public final boolean like;
    public final SketchFragmentAdapter adapter;
    public final SketchFragmentAdapter.VideoViewHolder holder;
    public final ShortVideo video;

    /** The avatar: opens the uploader's profile. */
    ClickDispatcher(SketchFragmentAdapter adapter, SketchFragmentAdapter.VideoViewHolder holder, ShortVideo video) {
        this(adapter, video, holder, false);
    }

    /** The like icon: likes or unlikes the video. */
    ClickDispatcher(SketchFragmentAdapter adapter, ShortVideo video, SketchFragmentAdapter.VideoViewHolder holder) {
        this(adapter, video, holder, true);
    }

    private ClickDispatcher(SketchFragmentAdapter adapter, ShortVideo video, SketchFragmentAdapter.VideoViewHolder holder, boolean like) {
        this.like = like;
        this.adapter = adapter;
        this.holder = holder;
        this.video = video;
    }

    @Override
    public void onClick(View v) {
        if (like) {
            SketchFragmentAdapter.onLikeClick(v, video, holder, adapter);
        } else {
            SketchFragmentAdapter.openUserProfile(v, video, holder, adapter);
        }
    }
}
