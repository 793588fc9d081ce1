/*
 * Hosts three tabs (search, offers and jobs) in a child fragment container and swaps between them
 * when a tab header is tapped. Each header builds a new tab fragment and passes it to showTab with
 * its tag, which skips the swap if a fragment with that tag is already attached. On a fresh start
 * onViewCreated shows the search tab. After a state restore, the child manager keeps whichever tab
 * was present.
 */
package com.zalrelor.closeapp.fragment;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zalrelor.closeapp.R;
import com.zalrelor.closeapp.tab.JobsFragment;
import com.zalrelor.closeapp.tab.OffersFragment;
import com.zalrelor.closeapp.tab.SearchFragment;

public class HomeFragment extends Fragment {

    // tags used to attach the tab fragments
    private static final String TAG_SEARCH = "search";
    private static final String TAG_OFFERS = "offers";
    private static final String TAG_JOBS = "jobs";

    private RelativeLayout searchTabRel, offersTabRel, jobsTabRel;

    public HomeFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        searchTabRel = (RelativeLayout) view.findViewById(R.id.searchTabRel);
        offersTabRel = (RelativeLayout) view.findViewById(R.id.offersTabRel);
        jobsTabRel = (RelativeLayout) view.findViewById(R.id.jobsTabRel);

        searchTabRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTab(new SearchFragment(), TAG_SEARCH);
            }
        });

        offersTabRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTab(new OffersFragment(), TAG_OFFERS);
            }
        });

        jobsTabRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTab(new JobsFragment(), TAG_JOBS);
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //the search tab is the first one shown
        if (savedInstanceState == null) {
            // Skipped when savedInstanceState is non-null, because the child fragment manager
            // restores the earlier tab and adding search here would replace it.
            showTab(new SearchFragment(), TAG_SEARCH);
        }
    }

    //shows the tab fragment, unless it is already shown
    private void showTab(Fragment tab, String tag) {
        // The tag check stops a repeat tap on the current tab from recreating it and losing its
        // state.
        if (getChildFragmentManager().findFragmentByTag(tag) != null) {
            return;
        }

        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        // replace removes whatever tab is in tab_frame, so only one tab lives there at a time.
        fragmentTransaction.replace(R.id.tab_frame, tab, tag);
        // Commits even after state has been saved, accepting that this change can be lost if the
        // fragment is later restored.
        fragmentTransaction.commitAllowingStateLoss();
    }
}
