// Stand-in for RecordView's com.devlomi.record_view.RecordButton: the hold-to-record button. Pressing it
// starts a recording in its RecordView, sliding the finger left cancels it, releasing it finishes it.
package com.devlomi.record_view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

public class RecordButton extends AppCompatImageView {
    private RecordView recordView;

    public RecordButton(Context context) {
        super(context);
    }

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRecordView(RecordView recordView) {
        this.recordView = recordView;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (recordView == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                recordView.start(event.getRawX());
                break;
            case MotionEvent.ACTION_MOVE:
                recordView.move(event.getRawX());
                break;
            case MotionEvent.ACTION_UP:
                setPressed(false);
                recordView.finish();
                break;
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                recordView.cancel();
                break;
            default:
                break;
        }
        return true;
    }
}
