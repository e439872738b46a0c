package com.mironex.youlouk.ui;

import android.view.View;

/**
 * One listener class serves several views of PlayActivity. The mode fixed at construction picks
 * which static handler gets the click.
 */
public final class ActivityClickListener implements View.OnClickListener {

    public final PlayActivity activity;
    public final int mode;

    public ActivityClickListener(PlayActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {
        // Modes 0 to 4 each pick their own handler. Every other value, negative or above 4, goes
        // to share, so a new handler needs its own case before default.
        switch (mode) {
            case 0 -> PlayActivity.onFullscreenClick(activity, view);
            case 1 -> PlayActivity.onSpeedClick(activity, view);
            case 2 -> PlayActivity.onFavoritesClick(activity, view);
            case 3 -> PlayActivity.onLikeClick(activity, view);
            case 4 -> PlayActivity.onCloseClick(activity, view);
            default -> PlayActivity.onShareClick(activity, view);
        }
    }
}
