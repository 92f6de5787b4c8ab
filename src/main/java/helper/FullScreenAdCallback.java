package helper;

import com.google.android.gms.ads.FullScreenContentCallback;

import helpers.AdManager;

/**
 * Content callback of the splash screen's full-screen ad: once the ad is dismissed it is dropped,
 * since a full-screen ad shows only once.
 */
public final class FullScreenAdCallback extends FullScreenContentCallback {
    public final AdManager manager;

    public FullScreenAdCallback(AdManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onAdDismissedFullScreenContent() {
        manager.fullScreenAd = null;
    }
}
