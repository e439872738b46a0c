package com.mironex.youlouk.ui;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Swipe-to-refresh for YouLikeActivity. It advances one page per accepted swipe, at most once per
 * 3 seconds.
 */
class YouLikeRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final YouLikeActivity activity;

    public YouLikeRefreshListener(YouLikeActivity activity){
        this.activity = activity;
    }
    public static void stopRefreshing(YouLikeRefreshListener listener){
        listener.endRefresh();
    }
    @Override
    public void onRefresh() {
        long currTime = System.currentTimeMillis();
        // refreshes less than 3 seconds apart are ignored
        if (currTime - YouLikeActivity.getLastRefreshTime(activity) < YouLikeActivity.MIN_INTERVAL) {
            YouLikeActivity.getBinding(activity).youLikeSwipe.setRefreshing(false);
            return;
        }
        YouLikeActivity.setLastRefreshTime(activity,currTime);
        YouLikeActivity.setPage(activity,YouLikeActivity.getPage(activity) + 1);
        activity.GetMatch();
        // The spinner is hidden on the next frame, not when the request ends.
        YouLikeActivity.getBinding(activity).youLikeSwipe.post(() -> stopRefreshing(YouLikeRefreshListener.this));
    }
    private void endRefresh() {
        YouLikeActivity.getBinding(activity).youLikeSwipe.setRefreshing(false);
    }
}
