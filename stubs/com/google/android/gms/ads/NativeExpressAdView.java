// Stand-in for the Google Mobile Ads native express view (an ad service, not rebuilt here): a
// plain box that loads and shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class NativeExpressAdView extends View {

    public NativeExpressAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Does nothing, unlike the real view, which requests an ad.
     */
    public void loadAd(AdRequest request) {
    }
}
