package com.mironex.youlouk.ui;

import android.view.View;

/**
 * One click class routed by position: 0 to 2 pick an image slot, 3 submits, and any other value
 * goes back.
 */
public final class PostClickListener implements View.OnClickListener {
    public final int position;
    public final PublishAPostActivity activity;
    public PostClickListener (PublishAPostActivity activity, int position) {
        this.position = position;
        this.activity = activity;
    }
    @Override
    public final void onClick(View view) {
            switch (position) {
                case 0 -> PublishAPostActivity.callOnImageSlot0Click(activity, view);
                case 1 -> PublishAPostActivity.callOnImageSlot1Click(activity, view);
                case 2 -> PublishAPostActivity.callOnImageSlot2Click(activity, view);
                case 3 -> PublishAPostActivity.callOnSubmitClick(activity, view);
                default -> PublishAPostActivity.callOnBackClick(activity, view);
            }
        }
    }
