package com.zalrelor.closeapp.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrelor.closeapp.R;
import com.zalrelor.closeapp.other.Config;

public class ShareAppFragment extends Fragment {

    private TextView linkTxt;
    private RelativeLayout shareRel;
    private String link;

    public ShareAppFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_share_app, container, false);

        link = new Config().appDownloadUrl();

        linkTxt = (TextView) view.findViewById(R.id.linkTxt);
        linkTxt.setText(link);

        shareRel = (RelativeLayout) view.findViewById(R.id.shareRel);
        shareRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_SUBJECT, "CloseApp");
                i.putExtra(Intent.EXTRA_TEXT, "Find the companies and services close to you with CloseApp: " + link);
                startActivity(Intent.createChooser(i, "Share CloseApp via"));
            }
        });

        return view;
    }
}
