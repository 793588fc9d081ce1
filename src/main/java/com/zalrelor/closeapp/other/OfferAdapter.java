package com.zalrelor.closeapp.other;

import android.app.Activity;
import android.content.Context;

import java.util.List;

/**
 * Offers listed near me, subscribed and on the home page: the same rows and menu as a company's
 * offers, so it is MemberOffersAdapter under the name these screens use.
 */
public class OfferAdapter extends MemberOffersAdapter {

    /**
     * Adds no behaviour. Every argument goes unchanged to MemberOffersAdapter.
     */
    public OfferAdapter(int userid, Activity activity, Context context, List<OfferItem> offerlist) {
        super(userid, activity, context, offerlist);
    }
}
