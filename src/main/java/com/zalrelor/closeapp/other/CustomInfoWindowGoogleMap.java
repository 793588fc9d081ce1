/*
 * Supplies the contents of Google Maps marker info windows. For each marker it inflates a layout,
 * fills the name and landmark from the marker's title and snippet parsed as HTML, and reads the
 * phone and logo from the InfoWindowData held in the marker's tag. Picasso loads the logo into the
 * image view.
 */
package com.zalrelor.closeapp.other;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.zalrelor.closeapp.R;
import com.squareup.picasso.Picasso;

public class CustomInfoWindowGoogleMap implements GoogleMap.InfoWindowAdapter {

    private Context context;

    public CustomInfoWindowGoogleMap(Context ctx){
        context = ctx;
    }

    /**
     * Returning null keeps the map's default window frame and makes the map call getInfoContents
     * for the inner view.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {

        // The context must be an Activity, because the cast is needed to reach its layout
        // inflater.
        View view = ((Activity)context).getLayoutInflater()
                .inflate(R.layout.customized_google_snippet, null);

        TextView nameTxt = view.findViewById(R.id.nameTxt);
        TextView phoneTxt = view.findViewById(R.id.phoneTxt);
        TextView landmarkTxt = view.findViewById(R.id.landmarkTxt);
        ImageView logo = view.findViewById(R.id.logo);

        nameTxt.setText(Html.fromHtml(marker.getTitle()));
        landmarkTxt.setText(Html.fromHtml(marker.getSnippet()));

        // Each marker needs an InfoWindowData tag before its window opens; a tag of another type
        // fails this cast.
        InfoWindowData infoWindowData = (InfoWindowData) marker.getTag();

        phoneTxt.setText(Html.fromHtml(infoWindowData.getPhone()));

        Picasso.with(context).load(infoWindowData.getLogo()).into(logo);

        return view;
    }
}
