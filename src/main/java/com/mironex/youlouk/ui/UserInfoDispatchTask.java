package com.mironex.youlouk.ui;

// Runs one of two UserInfoActivity actions, chosen by mode
public final class UserInfoDispatchTask implements Runnable {
    public final UserInfoActivity activity;
    public final String firstArg;
    public final String secondArg;
    public final int mode;

    public UserInfoDispatchTask(final UserInfoActivity activity, final String firstArg, final String secondArg, final int mode) {
        this.mode = mode;
        this.activity = activity;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }

    @Override
    public final void run() {
        // Mode 0 fetches user info. Any other value, including negatives, fetches root info.
        switch (this.mode) {
            case 0 -> UserInfoActivity.invokeFetchUserInfo(activity, firstArg, secondArg);
            default -> UserInfoActivity.invokeFetchRootInfo(activity, firstArg, secondArg);
        }
    }
}
