package com.mironex.youlouk.ui.fragment;

import android.view.View;

import com.mironex.youlouk.api.RegisterExample;
import com.mironex.youlouk.base.ShortVideo;

class SketchFragmentAdapter$2 implements RegisterExample.VideoLikeLister {
    final SketchFragmentAdapter adapter;
    final SketchFragmentAdapter.VideoViewHolder holder;
    final ShortVideo video;

    public SketchFragmentAdapter$2(final SketchFragmentAdapter adapter, final SketchFragmentAdapter.VideoViewHolder holder, final ShortVideo video) {
        this.adapter = adapter;
        this.holder = holder;
        this.video = video;
    }

    /**
     * Static entry that forwards to applyUnlike.
     */
    public static void unlikeVideo(final ShortVideo v, final SketchFragmentAdapter.VideoViewHolder h) {
        applyUnlike(v, h);
    }

    private static void applyUnlike(final ShortVideo v, final SketchFragmentAdapter.VideoViewHolder h) {
        // The model is updated before the views, e.g. 5 likes becomes 4, so a later rebind shows
        // the same count.
        final int newLikeCount = v.getLike_count() - 1; // 点赞数减一
        v.setLike_count(newLikeCount);
        v.setIs_liked(false);

        h.ivLikes.setImageResource(2131755015);
        h.tvlikes.setText(String.valueOf(newLikeCount));
    }

    @Override
    public void Succeed(String token) {
        View view = holder.itemView;
        ShortVideo video = this.video;
        int likeCountMode = 0;

        // View.post runs the update on the main thread. Mode 0 is passed as-is.
        view.post(new LikeStateUpdater(video, holder, likeCountMode));
    }

    @Override
    public void Err(String error) {
        // Do nothing
    }
}
