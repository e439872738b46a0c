package com.mironex.youlouk.ui.fragment;

import android.view.View;

/** The share icon of a video page. */
final class ShareClickListener implements View.OnClickListener {
    public final int mode;
    public final SketchFragmentAdapter.VideoViewHolder holder;

    ShareClickListener(SketchFragmentAdapter.VideoViewHolder holder, int mode) {
        this.mode = mode;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // Sharing goes through the holder and the clicked view, and mode plays no part.
        SketchFragmentAdapter.shareApp(holder, v);
    }
}
