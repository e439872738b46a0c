package com.mironex.youlouk.ui;

// Runs one of two UserInfoActivity actions, chosen by mode
public final class UserInfoDispatchTask implements Runnable {
    public final UserInfoActivity activity;
    public final String id;
    public final String token;
    public final int mode;

    public UserInfoDispatchTask(final UserInfoActivity activity, final String id, final String token, final int mode) {
        this.mode = mode;
        this.activity = activity;
        this.id = id;
        this.token = token;
    }

    @Override
    public final void run() {
        // Mode 0 fetches user info. Any other value, including negatives, fetches root info.
        switch (this.mode) {
            case 0 -> UserInfoActivity.invokeFetchUserInfo(activity, id, token);
            default -> UserInfoActivity.invokeFetchRootInfo(activity, id, token);
        }
    }
}
