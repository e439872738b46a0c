package com.mironex.youlouk.ui.fragment;

import android.view.View;

/** A tap on a video page: pause or resume it. */
final class PlayClickListener implements View.OnClickListener {
    public final int mode;
    public final SketchFragmentAdapter adapter;
    public final SketchFragmentAdapter.VideoViewHolder holder;
    public final int position;

    PlayClickListener(SketchFragmentAdapter adapter, SketchFragmentAdapter.VideoViewHolder holder, int position, int mode) {
        this.mode = mode;
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // The position is fixed when the listener is made, so the page must be rebound if its
        // position changes.
        SketchFragmentAdapter.onPlayClick(adapter, holder, position, v);
    }
}
