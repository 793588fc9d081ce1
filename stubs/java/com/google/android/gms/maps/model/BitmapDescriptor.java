// Stand-in for Google Maps' BitmapDescriptor: remembers which marker image was asked for (a drawable resource or a default-marker hue).
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final int resourceId;
    final float hue;

    BitmapDescriptor(int resourceId, float hue) {
        this.resourceId = resourceId;
        this.hue = hue;
    }
}
