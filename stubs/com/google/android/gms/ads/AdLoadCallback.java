// Stand-in for the Google Mobile Ads SDK (not available here): told when a full-screen ad has loaded or failed to.
package com.google.android.gms.ads;

public abstract class AdLoadCallback<T> {

    public void onAdLoaded(T ad) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
