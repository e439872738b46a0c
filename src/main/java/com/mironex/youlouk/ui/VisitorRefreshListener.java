package com.mironex.youlouk.ui;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Swipe-to-refresh for VisitorActivity. It moves to the next page, with at most one accepted swipe
 * per 3 seconds.
 */
class VisitorRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
   final VisitorActivity activity;

  public VisitorRefreshListener(VisitorActivity activity){
      this.activity = activity;
  }
 public static void stopRefreshing(VisitorRefreshListener listener){
     listener.endRefresh();
 }
      @Override
        public void onRefresh() {
           long currTime = System.currentTimeMillis();
                    // refreshes less than 3 seconds apart are ignored
                    if (currTime - VisitorActivity.getLastRefreshTime(activity) < VisitorActivity.MIN_INTERVAL) {
                        VisitorActivity.getBinding(activity).swip.setRefreshing(false);
                        return;
                    }
               VisitorActivity.setLastRefreshTime(activity,currTime);
               // The page advances before GetMatch reads it.
               VisitorActivity.setPage(activity,VisitorActivity.getPage(activity) + 1);
                    activity.GetMatch();
               // The spinner is hidden on the next frame, without waiting for the request.
               VisitorActivity.getBinding(activity).swip.post(() -> stopRefreshing(VisitorRefreshListener.this));

       }

    private void endRefresh() {
       VisitorActivity.getBinding(activity).swip.setRefreshing(false);
    }
}
