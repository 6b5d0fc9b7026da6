// Stand-in for the ad SDK's ad listener: the stand-in interstitial never loads an ad, so it is never called.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}
