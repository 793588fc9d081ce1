// Stand-in for Google Maps' UiSettings: remembers whether the zoom controls are enabled.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean zoomControlsEnabled;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        // Only stored here; the real class shows or hides the zoom buttons.
        zoomControlsEnabled = enabled;
    }

}
