// Stand-in for the CardStackView library (com.yuyakaido.android.cardstackview): the way a card leaves the stack.
package com.yuyakaido.android.cardstackview;

public enum Direction {
    Left,
    Right,
    Top,
    Bottom
}
