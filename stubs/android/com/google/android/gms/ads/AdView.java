// Stand-in for Google Play services Ads' AdView: a banner view. It loads nothing from the
// network; once loadAd is called it shows a grey placeholder labelled "Ad" at the set size.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Placeholder banner: empty until {@link #loadAd(AdRequest)}, then a grey box reading "Ad", its
 * size taken from the {@link AdSize} (dp converted to pixels).
 */
public class AdView extends TextView {

    /** Kept as given; the stand-in fetches nothing, so the unit id is not used. */
    private String mAdUnitId;

    public AdView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        float scale = getResources().getDisplayMetrics().density;
        setMinimumWidth((int) (adSize.getWidth() * scale + 0.5f));
        setMinimumHeight((int) (adSize.getHeight() * scale + 0.5f));
    }

    /**
     * Shows the placeholder in place of an ad.
     */
    public void loadAd(AdRequest request) {
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.DKGRAY);
        setText("Ad");
    }

    /**
     * Clears the placeholder; the view shows nothing afterwards.
     */
    public void destroy() {
        // Only clears the placeholder; the library's destroy releases the ad, and the view is not
        // to be used afterwards.
        setBackgroundColor(Color.TRANSPARENT);
        setText(null);
    }
}
