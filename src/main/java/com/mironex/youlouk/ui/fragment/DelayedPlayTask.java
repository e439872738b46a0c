package com.mironex.youlouk.ui.fragment;

/** Starts a page's player once its rebind has made it. */
final class DelayedPlayTask implements Runnable {
    public final int position;
    public final int mode;
    public final SketchFragmentAdapter adapter;

    DelayedPlayTask(int position, int mode, SketchFragmentAdapter adapter) {
        this.position = position;
        this.mode = mode;
        this.adapter = adapter;
    }

    @Override
    public void run() {
        // The player is looked up by position when the task runs, so the task holds no view
        // holder.
        SketchFragmentAdapter.resumePlayer(adapter, position);
    }
}
