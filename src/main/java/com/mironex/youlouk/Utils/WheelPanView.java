package com.mironex.youlouk.Utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;

import com.mironex.youlouk.base.RewardItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The prize wheel: one slot per prize, slot 0 starting under the pointer at the top and the others
 * clockwise. startRotate turns it a few times round and stops with the chosen slot under the
 * pointer, then tells the RotateListener with the prize's token and amount.
 */
public class WheelPanView extends View {
    /**
     * Colours alternate by slot index, so with an odd slot count the last slot and slot 0 share a
     * colour.
     */
    private static final int[] SLOT_COLORS = {Color.parseColor("#FFC94A"), Color.parseColor("#FF7A59")};

    /** One slot of the wheel. */
    public static class Data {
        public int id;
        public String type;
        public int num;
    }

    public interface RotateListener {
        void rotateEnd(int index, @NonNull Data data, String token, int num);
    }

    public List<Data> dataList = new ArrayList<>();
    /** The won prize's token and amount, handed on when the wheel stops. */
    public String rewardToken;
    public int rewardNum;
    public boolean rotating;
    /** Every slot weighs 1: a random pick is even. */
    public int totalWeight;
    public int[] cumulativeWeights = new int[0];

    private RotateListener rotateListener;
    private final Paint slotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public WheelPanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.parseColor("#5A2D00"));
        textPaint.setTextAlign(Paint.Align.CENTER);
        // The size is 14 scaled pixels, so the labels follow the user's font size setting.
        textPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setRewardItems(List<RewardItem> items) {
        // A new list and weight table replace the old ones rather than adding to them.
        dataList = new ArrayList<>();
        cumulativeWeights = new int[items.size()];
        for (RewardItem item : items) {
            Data data = new Data();
            data.id = item.getId();
            data.type = item.getType();
            data.num = item.getNum();
            dataList.add(data);
            // The weights are cumulative with each slot adding 1, so four prizes give {1, 2, 3, 4}
            // and totalWeight 4.
            cumulativeWeights[dataList.size() - 1] = dataList.size();
        }
        totalWeight = dataList.size();
        invalidate();
    }

    public void setRotateListener(RotateListener rotateListener) {
        this.rotateListener = rotateListener;
    }

    /** Turns three times round and on until slot index is under the pointer. */
    public void startRotate(int index) {
        // The call is ignored while a spin runs and for an index outside the slots, so an empty
        // wheel never spins.
        if (rotating || index < 0 || index >= dataList.size()) return;
        rotating = true;
        float sweep = 360f / dataList.size();
        // the slot's middle is at index * sweep clockwise from the top: the wheel stops turned that far back
        setRotation(getRotation() % 360f);
        // Because the angle was first brought into one turn, this absolute target is three to five
        // turns away; starting from 1440 a second spin would barely move. For six slots and index
        // 2, sweep is 60 and the target is 1440 + 240 = 1680.
        animate().rotation(4 * 360f + (360f - index * sweep) % 360f).setDuration(2000)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The listener is removed so a later animate() on this view cannot call
                        // rotateEnd again.
                        animate().setListener(null);
                        rotating = false;
                        if (rotateListener != null) {
                            // rewardToken and rewardNum are whatever was set on the wheel by now,
                            // since the spin itself never changes them.
                            rotateListener.rotateEnd(index, dataList.get(index), rewardToken, rewardNum);
                        }
                    }
                }).start();
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        int n = dataList.size();
        if (n == 0) return;
        // The wheel is the largest square that fits, centred in the view.
        float size = Math.min(getWidth(), getHeight());
        oval.set((getWidth() - size) / 2, (getHeight() - size) / 2, (getWidth() + size) / 2, (getHeight() + size) / 2);
        float sweep = 360f / n;
        for (int i = 0; i < n; i++) {
            // slot i is centred at i * sweep clockwise from the top (-90 degrees on the canvas)
            float start = -90f + i * sweep - sweep / 2;
            slotPaint.setColor(SLOT_COLORS[i % 2]);
            canvas.drawArc(oval, start, sweep, true, slotPaint);
            double middle = Math.toRadians(start + sweep / 2);
            // Labels sit 0.33 of the size from the centre, which is two thirds of the radius.
            float x = (float) (oval.centerX() + size * 0.33 * Math.cos(middle));
            float y = (float) (oval.centerY() + size * 0.33 * Math.sin(middle));
            Data data = dataList.get(i);
            canvas.drawText(data.num + " " + data.type, x, y, textPaint);
        }
    }
}
