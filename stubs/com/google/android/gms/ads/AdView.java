// Stand-in for the Google Mobile Ads SDK, which is not served here: a loaded banner is a plain
// grey box of the ad's size.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class AdView extends View {
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = adSize.getWidthInPixels(getContext());
        params.height = adSize.getHeightInPixels(getContext());
        setLayoutParams(params);
        setBackgroundColor(0xFF9E9E9E);
    }
}
