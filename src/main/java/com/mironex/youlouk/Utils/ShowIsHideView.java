package com.mironex.youlouk.Utils;

import android.view.View;

/** Shows and hides views. */
public class ShowIsHideView {
    public static void show(View view) {
        view.setVisibility(View.VISIBLE);
    }

    public static void hide(View view) {
        // GONE also frees the view's space in the layout, unlike INVISIBLE.
        view.setVisibility(View.GONE);
    }
}
