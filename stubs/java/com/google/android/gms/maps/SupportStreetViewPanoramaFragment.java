// Stand-in for Google Maps' SupportStreetViewPanoramaFragment: a support Fragment with an empty FrameLayout view
// that keeps the StreetViewPanoramaOptions it was created with (nothing is drawn).
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportStreetViewPanoramaFragment extends Fragment {
    private StreetViewPanoramaOptions options;

    public static SupportStreetViewPanoramaFragment newInstance(StreetViewPanoramaOptions options) {
        SupportStreetViewPanoramaFragment fragment = new SupportStreetViewPanoramaFragment();
        fragment.options = options;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // An empty FrameLayout; the real fragment draws the panorama here.
        return new FrameLayout(inflater.getContext());
    }

    /** Read-back accessor for tests (not in the real API). */
    public StreetViewPanoramaOptions getOptions() {
        return options;
    }
}
