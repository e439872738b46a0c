// Stand-in for RecordView's com.devlomi.record_view.OnRecordListener: what a hold-to-record gesture reports.
package com.devlomi.record_view;

public interface OnRecordListener {
    void onStart();

    void onCancel();

    void onFinish(long recordTime, boolean limitReached);

    void onLessThanSecond();
}
