package com.mironex.youlouk.ui;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/** Window insets for the screens' roots; the mode picks the screen whose handler applies them. */
public final class InsetsListener implements OnApplyWindowInsetsListener {

    public final int mode;

    public InsetsListener(int mode) {
        this.mode = mode;
    }

    @NonNull
    @Override
    public WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat insets) {
        switch (mode) {
            case 15:
                return PlayActivity.applyWindowInsets(v, insets);
            case 16:
                return PostInformationActivity.applyWindowInsets(v, insets);
            default:
                return insets;
        }
    }
}
