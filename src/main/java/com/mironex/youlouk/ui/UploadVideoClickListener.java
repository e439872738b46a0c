package com.mironex.youlouk.ui;

import android.view.View;

/**
 * One listener class serves several views. The mode fixed at construction picks the handler, and
 * any mode other than 0 or 1 goes to callOnBackClick.
 */
public final class UploadVideoClickListener implements View.OnClickListener {
    public final int mode;
    public final UploadVideoActivity activity;

    public UploadVideoClickListener(UploadVideoActivity uploadVideoActivity, int i) {
        this.mode = i;
        this.activity = uploadVideoActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                UploadVideoActivity.callOnPickVideoClick(this.activity, view);
                return;
            case 1:
                UploadVideoActivity.callOnSubmitClick(this.activity, view);
                return;
            default:
                UploadVideoActivity.callOnBackClick(this.activity, view);
                return;
        }
    }
}
