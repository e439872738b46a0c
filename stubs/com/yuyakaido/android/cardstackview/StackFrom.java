// Stand-in for the CardStackView library (com.yuyakaido.android.cardstackview): the side the cards under the top
// card show from.
package com.yuyakaido.android.cardstackview;

/**
 * The library's StackFrom also has Left, Right and corner values such as TopAndLeft.
 */
public enum StackFrom {
    None,
    Top,
    Bottom
}
