package com.mironex.youlouk.ui.fragment;

import android.view.View;

import com.mironex.youlouk.api.RegisterExample;
import com.mironex.youlouk.base.ShortVideo;

class SketchFragmentAdapter$3 implements RegisterExample.VideoLikeLister {
    final SketchFragmentAdapter adapter;
    final SketchFragmentAdapter.VideoViewHolder holder;
    final ShortVideo video;

    public SketchFragmentAdapter$3(final SketchFragmentAdapter adapter, final SketchFragmentAdapter.VideoViewHolder holder, final ShortVideo video) {
        this.adapter = adapter;
        this.holder = holder;
        this.video = video;
    }

    /**
     * Static entry that forwards to applyLike.
     */
    public static void likeVideo(final ShortVideo v, final SketchFragmentAdapter.VideoViewHolder h) {
        applyLike(v, h);
    }

    private static void applyLike(final ShortVideo v, final SketchFragmentAdapter.VideoViewHolder h) {
        // The model is updated before the views, e.g. 4 likes becomes 5, so a later rebind shows
        // the same count.
        final int newLikeCount = v.getLike_count() + 1;
        v.setLike_count(newLikeCount);
        v.setIs_liked(true);

        h.ivLikes.setImageResource(2131755016);
        h.tvlikes.setText(String.valueOf(newLikeCount));
    }

    @Override
    public void Succeed(String token) {
        View view = holder.itemView;
        ShortVideo video = this.video;
        int isLikedMode = 1;

        // View.post runs the update on the main thread. Mode 1 is passed as-is.
        view.post(new LikeStateUpdater(video, holder, isLikedMode));
    }

    @Override
    public void Err(String error) {
        // Do nothing
    }
}
