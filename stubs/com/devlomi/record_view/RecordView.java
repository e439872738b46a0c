// Stand-in for RecordView's com.devlomi.record_view.RecordView: while its RecordButton is held it shows the
// recording time and "< Slide to cancel", and it tells its OnRecordListener how the recording ends. It plays
// no sounds and draws no shimmer.
package com.devlomi.record_view;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.TextView;

public class RecordView extends LinearLayout {
    /** How far left (in dp) the finger slides from where it pressed to cancel. */
    private static final int CANCEL_DISTANCE_DP = 100;

    private final Chronometer counter;
    private final TextView slideToCancel;
    private OnRecordListener listener;
    private boolean recording;
    private long startTime;
    private float startX;

    public RecordView(Context context) {
        this(context, null);
    }

    public RecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        counter = new Chronometer(context);
        slideToCancel = new TextView(context);
        slideToCancel.setText("< Slide to cancel");
        slideToCancel.setPadding(24, 0, 0, 0);
        addView(counter);
        addView(slideToCancel);
        show(false);
    }

    public void setOnRecordListener(OnRecordListener listener) {
        this.listener = listener;
    }

    public void setShimmerEffectEnabled(boolean enabled) {
    }

    public void setSoundEnabled(boolean enabled) {
    }

    private void show(boolean shown) {
        counter.setVisibility(shown ? View.VISIBLE : View.GONE);
        slideToCancel.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    private void stop() {
        recording = false;
        counter.stop();
        show(false);
    }

    void start(float x) {
        recording = true;
        startTime = SystemClock.elapsedRealtime();
        startX = x;
        counter.setBase(startTime);
        counter.start();
        show(true);
        if (listener != null) {
            listener.onStart();
        }
    }

    void move(float x) {
        if (recording && startX - x > CANCEL_DISTANCE_DP * getResources().getDisplayMetrics().density) {
            cancel();
        }
    }

    void cancel() {
        if (!recording) {
            return;
        }
        stop();
        if (listener != null) {
            listener.onCancel();
        }
    }

    void finish() {
        if (!recording) {
            return;
        }
        stop();
        long recordTime = SystemClock.elapsedRealtime() - startTime;
        if (listener == null) {
            return;
        }
        if (recordTime < 1000) {
            listener.onLessThanSecond();
        } else {
            // limitReached is always false here, because this stub has no time limit, unlike the
            // library's setTimeLimit.
            listener.onFinish(recordTime, false);
        }
    }
}
