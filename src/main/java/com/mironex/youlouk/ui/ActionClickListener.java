package com.mironex.youlouk.ui;

import android.view.View;

/** One click listener class for several screens; the index chosen at construction picks the handler. */
public final class ActionClickListener implements View.OnClickListener {
    private final Object activity;
    private final int index;

    public ActionClickListener(Object activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onClick(View view) {
        // Only index 3 is handled, and any other index makes the click do nothing. For index 3 the
        // activity must be a PostInformationActivity, or the cast throws.
        switch (index) {
            case 3 -> PostInformationActivity.onBackClick((PostInformationActivity) activity, view);
        }
    }
}
