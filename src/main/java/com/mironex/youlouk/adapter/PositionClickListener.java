package com.mironex.youlouk.adapter;

import android.view.View;

import com.mironex.youlouk.ui.PlayActivity;

/**
 * A click on the item at position of an adapter. The mode picks the handler; mode 4 is an episode
 * cell of PlayActivity's episode grid.
 */
public final class PositionClickListener implements View.OnClickListener {

    public final PlayActivity.EpisodesAdapter adapter;
    public final int position;
    public final int mode;

    public PositionClickListener(PlayActivity.EpisodesAdapter adapter, int position, int mode) {
        this.adapter = adapter;
        this.position = position;
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {
        // Clicks with any other mode are ignored.
        if (mode == 4) {
            // The position is fixed when the listener is built, so a listener must be built for
            // each bind to stay correct.
            PlayActivity.EpisodesAdapter.onItemClick(adapter, position, view);
        }
    }
}
