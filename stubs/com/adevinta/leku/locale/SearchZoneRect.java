// Stand-in for Leku's com.adevinta.leku.locale.SearchZoneRect: the rectangle an address search keeps to.
package com.adevinta.leku.locale;

import com.google.android.gms.maps.model.LatLng;

public class SearchZoneRect {
    final LatLng lowerLeft;
    final LatLng upperRight;

    public SearchZoneRect(LatLng lowerLeft, LatLng upperRight) {
        this.lowerLeft = lowerLeft;
        this.upperRight = upperRight;
    }
}
