// Stand-in for the CardStackView library (com.yuyakaido.android.cardstackview): a RecyclerView layout manager that
// stacks the cards from the top position on, lets the top card be dragged (through CardStackView) or swiped out by
// swipe() with an animation, and tells the listener.
package com.yuyakaido.android.cardstackview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import androidx.recyclerview.widget.RecyclerView;

import com.yuyakaido.android.cardstackview.internal.CardStackSetting;

public class CardStackLayoutManager extends RecyclerView.LayoutManager {

    private final Context context;
    private final CardStackListener listener;
    private final CardStackSetting setting = new CardStackSetting();
    private int topPosition = 0;
    private int appearedPosition = RecyclerView.NO_POSITION;
    // offset of the top card from its place; moving while it is dragged or animated (one more card is laid out under it)
    private float dx, dy;
    private boolean moving;
    private ValueAnimator animator;

    public CardStackLayoutManager(Context context, CardStackListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public CardStackSetting getCardStackSetting() {
        return setting;
    }

    public int getTopPosition() {
        return topPosition;
    }

    public void setSwipeAnimationSetting(SwipeAnimationSetting swipeAnimationSetting) {
        setting.swipeAnimationSetting = swipeAnimationSetting;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        // a new adapter starts a new stack
        stopAnimation();
        topPosition = 0;
        appearedPosition = RecyclerView.NO_POSITION;
        dx = 0;
        dy = 0;
        moving = false;
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        stopAnimation();
        dx = 0;
        dy = 0;
        moving = false;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int count = state.getItemCount();
        if (topPosition > count) {
            topPosition = count;
        }
        int end = Math.min(topPosition + setting.visibleCount + (moving ? 1 : 0), count);
        // the lowest card first, so that the top card is drawn last
        for (int position = end - 1; position >= topPosition; position--) {
            View view = recycler.getViewForPosition(position);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            layoutDecoratedWithMargins(view, getPaddingLeft(), getPaddingTop(),
                    getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
            place(view, position - topPosition);
        }
        View top = findViewByPosition(topPosition);
        if (top != null && topPosition != appearedPosition) {
            appearedPosition = topPosition;
            listener.onCardAppeared(top, topPosition);
        }
    }

    private void place(View view, int index) {
        if (index == 0) {
            view.setTranslationX(dx);
            view.setTranslationY(dy);
            view.setRotation(getWidth() == 0 ? 0 : setting.maxDegree * dx / getWidth());
            view.setScaleX(1);
            view.setScaleY(1);
            return;
        }
        // the card laid out under a moving top card waits in the place of the last shown one
        int level = Math.max(0, Math.min(index, setting.visibleCount - 1));
        float scale = Math.max(0, 1 - setting.scaleInterval * level);
        float offset = setting.translationInterval * context.getResources().getDisplayMetrics().density * level;
        view.setTranslationX(0);
        view.setTranslationY(setting.stackFrom == StackFrom.Bottom ? offset : setting.stackFrom == StackFrom.Top ? -offset : 0);
        view.setRotation(0);
        view.setScaleX(scale);
        view.setScaleY(scale);
    }

    private void placeTop() {
        View top = findViewByPosition(topPosition);
        if (top != null) {
            place(top, 0);
        }
    }

    /** Swipes the top card out in the direction of the swipe animation setting; nothing while a card is moving. */
    void swipe() {
        if (animator != null || moving || findViewByPosition(topPosition) == null) {
            return;
        }
        SwipeAnimationSetting swipe = setting.swipeAnimationSetting;
        swipeOut(swipe.getDirection(), swipe.getInterpolator());
    }

    boolean canDrag(float x, float y, int touchSlop) {
        return animator == null && findViewByPosition(topPosition) != null
                && ((setting.canScrollHorizontal && Math.abs(x) > touchSlop)
                || (setting.canScrollVertical && Math.abs(y) > touchSlop));
    }

    void startDrag() {
        moving = true;
        requestLayout();
    }

    /** x, y: the finger's way since it went down. */
    void drag(float x, float y) {
        dx = setting.canScrollHorizontal ? x : 0;
        dy = setting.canScrollVertical ? y : 0;
        placeTop();
        listener.onCardDragging(direction(), ratio());
    }

    void endDrag() {
        if (ratio() >= setting.swipeThreshold) {
            swipeOut(direction(), setting.swipeAnimationSetting.getInterpolator());
        } else {
            animate(0, 0, new DecelerateInterpolator(), () -> {
                moving = false;
                requestLayout();
                listener.onCardCanceled();
            });
        }
    }

    private Direction direction() {
        if (Math.abs(dx) >= Math.abs(dy)) {
            return dx < 0 ? Direction.Left : Direction.Right;
        }
        return dy < 0 ? Direction.Top : Direction.Bottom;
    }

    private float ratio() {
        float x = getWidth() == 0 ? 0 : Math.abs(dx) / getWidth();
        float y = getHeight() == 0 ? 0 : Math.abs(dy) / getHeight();
        return Math.min(1, Math.max(x, y));
    }

    private void swipeOut(Direction direction, Interpolator interpolator) {
        float outX = getWidth() * 1.5f;
        float outY = getHeight() * 1.5f;
        float toX = direction == Direction.Left ? -outX : direction == Direction.Right ? outX : dx;
        float toY = direction == Direction.Top ? -outY : direction == Direction.Bottom ? outY : dy;
        animate(toX, toY, interpolator, () -> {
            int position = topPosition;
            View top = findViewByPosition(position);
            if (top != null) {
                listener.onCardDisappeared(top, position);
            }
            topPosition = position + 1;
            dx = 0;
            dy = 0;
            moving = false;
            requestLayout();
            listener.onCardSwiped(direction);
        });
    }

    private void animate(float toX, float toY, Interpolator interpolator, Runnable end) {
        float fromX = dx;
        float fromY = dy;
        if (!moving) {
            moving = true;
            requestLayout();
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(setting.swipeAnimationSetting.getDuration());
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(a -> {
            float f = (float) a.getAnimatedValue();
            dx = fromX + (toX - fromX) * f;
            dy = fromY + (toY - fromY) * f;
            placeTop();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animator = null;
                end.run();
            }
        });
        animator.start();
    }

    private void stopAnimation() {
        if (animator != null) {
            animator.removeAllListeners();
            animator.removeAllUpdateListeners();
            animator.cancel();
            animator = null;
        }
    }
}
