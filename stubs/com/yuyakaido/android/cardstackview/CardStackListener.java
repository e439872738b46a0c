// Stand-in for the CardStackView library (com.yuyakaido.android.cardstackview): what the layout manager reports.
package com.yuyakaido.android.cardstackview;

import android.view.View;

public interface CardStackListener {
    /** The top card is being dragged towards direction; ratio is the dragged share of the card (0..1). */
    void onCardDragging(Direction direction, float ratio);

    /** The top card has left the stack; the top position has already moved to the next card. */
    void onCardSwiped(Direction direction);

    /** A drag ended short of the swipe threshold and the card went back. */
    void onCardCanceled();

    /** Declared for the library's rewind; this stand-in has no rewind and never calls it. */
    void onCardRewound();

    /** The top card (view, adapter position) is leaving; called before onCardSwiped. */
    void onCardDisappeared(View view, int position);

    /** A card (view, adapter position) has been laid out as the new top card. */
    void onCardAppeared(View view, int position);
}
