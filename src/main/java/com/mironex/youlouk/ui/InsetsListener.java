package com.mironex.youlouk.ui;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/** One insets listener class for several screens; the index chosen at construction picks the handler. */
public final class InsetsListener implements OnApplyWindowInsetsListener {
    private final int index;

    public InsetsListener(int index) {
        this.index = index;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        return switch (index) {
            case 16 -> PostInformationActivity.applyWindowInsets(v, insets);
            default -> insets;
        };
    }
}
