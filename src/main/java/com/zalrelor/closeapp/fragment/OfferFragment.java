package com.zalrelor.closeapp.fragment;

import android.support.v4.app.Fragment;

public class OfferFragment extends Fragment {
}
