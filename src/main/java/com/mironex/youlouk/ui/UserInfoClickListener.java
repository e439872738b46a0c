package com.mironex.youlouk.ui;

import android.view.View;

/**
 * One listener class serves several views on UserInfoActivity. index selects which static handler
 * gets the click.
 */
public final class UserInfoClickListener implements View.OnClickListener {

    public final int index;

    public final UserInfoActivity instance;

    @Override
    public final void onClick(View view) {
        switch (this.index) {
            case 0 -> UserInfoActivity.invokeBackClick(this.instance, view);
            case 1 -> UserInfoActivity.invokeMoreClick(this.instance, view);
            case 2 -> UserInfoActivity.invokeVideoClick(this.instance, view);
            // Any id other than 0, 1 or 2 goes to the message handler.
            default -> UserInfoActivity.invokeMessageClick(this.instance, view);
        }
    }

    public UserInfoClickListener(UserInfoActivity userInfoActivity, int index) {
        super();
        this.index = index;
        this.instance = userInfoActivity;
    }
}
