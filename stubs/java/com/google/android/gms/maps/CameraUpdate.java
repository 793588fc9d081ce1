// Stand-in for Google Maps' CameraUpdate: a camera move (new target and/or zoom) that the GoogleMap stand-in applies at once.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;      // null: keep the current target
    final Float zoom;         // null: keep the current zoom (plus zoomBy)
    final float zoomBy;

    CameraUpdate(LatLng target, Float zoom, float zoomBy) {
        this.target = target;
        this.zoom = zoom;
        this.zoomBy = zoomBy;
    }
}
