package com.mironex.youlouk.ui.fragment;

/** Fades the play icon of a page out once it has been shown (SketchFragmentAdapter). */
final class FragmentTaskRunnable implements Runnable {
    public final int mode;
    public final SketchFragmentAdapter.VideoViewHolder holder;

    FragmentTaskRunnable(SketchFragmentAdapter.VideoViewHolder holder, int mode) {
        this.mode = mode;
        this.holder = holder;
    }

    @Override
    public void run() {
        // The holder given at construction is the one faded, whatever video it shows by then.
        SketchFragmentAdapter.fadePlayIcon(holder);
    }
}
