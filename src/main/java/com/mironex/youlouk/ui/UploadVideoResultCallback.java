package com.mironex.youlouk.ui;

import android.net.Uri;

import androidx.activity.result.ActivityResultCallback;

import java.util.Map;

public final class UploadVideoResultCallback implements ActivityResultCallback {
    public final int mode;
    public final UploadVideoActivity activity;

    public UploadVideoResultCallback(UploadVideoActivity uploadVideoActivity, int i) {
        this.mode = i;
        this.activity = uploadVideoActivity;
    }

    @Override // androidx.activity.result.ActivityResultCallback
    public final void onActivityResult(Object obj) {
        // Mode 0 must receive the picked content Uri. Every other mode casts the result to a
        // permission Map, so pairing a mode with the wrong contract throws ClassCastException.
        switch (this.mode) {
            case 0:
                UploadVideoActivity.onContentPicked(this.activity, (Uri) obj);
                return;
            default:
                UploadVideoActivity.onPermissionsResult(this.activity, (Map) obj);
                return;
        }
    }
}
