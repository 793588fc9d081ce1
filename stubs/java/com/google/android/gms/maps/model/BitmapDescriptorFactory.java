// Stand-in for Google Maps' BitmapDescriptorFactory: creates BitmapDescriptors for a drawable resource or a default-marker hue.
package com.google.android.gms.maps.model;

/**
 * Works without a MapsInitializer call, unlike the real factory, which throws until maps are
 * initialized.
 */
public final class BitmapDescriptorFactory {
    public static final float HUE_BLUE = 240.0f;

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId, 0f);
    }

    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(0, hue);
    }
}
