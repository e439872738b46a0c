// Stand-in for the CardStackView library (com.yuyakaido.android.cardstackview): the layout manager's settings,
// read on every layout, so they may be changed after the manager is made.
package com.yuyakaido.android.cardstackview.internal;

import com.yuyakaido.android.cardstackview.StackFrom;
import com.yuyakaido.android.cardstackview.SwipeAnimationSetting;

/**
 * Unlike the library's settings, there are no directions, swipeableMethod, rewindAnimationSetting
 * or overlayInterpolator fields.
 */
public class CardStackSetting {
    /** Side the cards under the top card show from (None: straight under it). */
    public StackFrom stackFrom = StackFrom.None;
    /** Number of cards shown at rest. */
    public int visibleCount = 3;
    /** Offset in dp of each card below the top one, towards stackFrom. */
    public float translationInterval = 8.0f;
    /** Scale lost by each card below the top one (0: all the same size). */
    public float scaleInterval = 0.05f;
    /** Dragged share of the card (0..1) past which a released card is swiped out. */
    public float swipeThreshold = 0.3f;
    /** Rotation in degrees of a card dragged a full card width sideways. */
    public float maxDegree = 20.0f;
    public boolean canScrollHorizontal = true;
    public boolean canScrollVertical = true;
    /** Animation of swipe(); a dragged card that is let go past the threshold leaves with its duration too. */
    public SwipeAnimationSetting swipeAnimationSetting = new SwipeAnimationSetting.Builder().build();
}
