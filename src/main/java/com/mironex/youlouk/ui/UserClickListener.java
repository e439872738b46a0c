package com.mironex.youlouk.ui;

import android.view.View;

import com.mironex.youlouk.base.UserBase;

/**
 * One listener type for several views; the index chosen at construction decides which activity
 * action runs.
 */
public final class UserClickListener implements View.OnClickListener {
    public final int index;

    public final UserInfoActivity activity;

    public final UserBase base;

    public UserClickListener(UserInfoActivity activity, UserBase base, int index) {
        this.index = index;
        this.activity = activity;
        this.base = base;
    }

    @Override
    public final void onClick(View v) {
        // Index 0 is the like action; every other index opens the user's activities.
        switch (this.index) {
            case 0:
                UserInfoActivity.invokeLikeClick(activity, base, v);
                break;
            default:
                UserInfoActivity.invokeUserActivitiesClick(activity, base, v);
                break;
        }
    }
}
