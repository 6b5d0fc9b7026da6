// Stand-in for the ad SDK's banner view: it lets the layouts inflate and the grids run, and shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** With no ad in it, the view takes no room. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }

    /** No ad service is reached, so nothing is loaded and the view stays empty. */
    public void loadAd(AdRequest request) {
    }
}
