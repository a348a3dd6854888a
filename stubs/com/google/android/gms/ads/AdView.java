package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the ad service's banner view: an empty view group, as no ad ever loads here.
 */
public class AdView extends FrameLayout {
    /**
     * Only view constructors exist: no loadAd or setAdUnitId, unlike the Google Mobile Ads AdView.
     */
    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
