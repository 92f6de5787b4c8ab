/*
 * Owns the ads of one activity. Each banner load creates a fresh AdView in the given frame.
 * Interstitial, rewarded and full-screen ads are loaded into fields, and each field is cleared
 * when its ad is shown or its load fails, so null means nothing is ready to show.
 */
package helpers;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;
import com.tormerio.filetranslator.R;

/** Banners, interstitials, the splash full-screen ad and rewarded ads of one screen. */
public class AdManager {
    private static final String BANNER_ID = "banner";
    private static final String INTERSTITIAL_ID = "interstitial";
    private static final String REWARDED_ID = "rewarded";
    private static final String FULLSCREEN_ID = "fullscreen";

    public Activity activity;
    /**
     * The splash screen's rewarded interstitial; FullScreenAdCallback nulls it once it is
     * dismissed.
     */
    public RewardedInterstitialAd fullScreenAd;
    public InterstitialAd interstitialAd;
    public RewardedAd rewardedAd;
    public AdView adView;

    public AdManager(Activity activity) {
        this.activity = activity;
    }

    public void initialize() {
        MobileAds.initialize(activity);
    }

    public void loadBanner(FrameLayout frame) {
        // FULL_BANNER is 468x60 dp; the LARGE_BANNER and BANNER used below are 320x100 and 320x50.
        showBanner(frame, AdSize.FULL_BANNER);
    }

    /** Banner in the activity's R.id.adFrame. */
    public void loadBanner() {
        // If the layout has no adFrame, the frame is null and showBanner returns without loading
        // anything.
        loadBanner((FrameLayout) activity.findViewById(R.id.adFrame));
    }

    public void loadLargeBanner(FrameLayout frame) {
        showBanner(frame, AdSize.LARGE_BANNER);
    }

    public void loadSmallBanner(FrameLayout frame) {
        showBanner(frame, AdSize.BANNER);
    }

    private void showBanner(FrameLayout frame, AdSize size) {
        if (frame == null)
            return;
        // Each call replaces adView, so resume reaches only the latest banner. removeAllViews
        // drops any older banner from the frame first.
        adView = new AdView(activity);
        adView.setAdSize(size);
        adView.setAdUnitId(BANNER_ID);
        frame.removeAllViews();
        frame.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    public void resume() {
        if (adView != null)
            adView.resume();
    }

    /** Screen diagonal in inches. */
    public double getScreenInches() {
        // xdpi and ydpi are physical densities. Example: 1080x2340 px at 420 dpi on both axes
        // gives 2.57 by 5.57 inches, a diagonal of about 6.14.
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        double width = metrics.widthPixels / metrics.xdpi;
        double height = metrics.heightPixels / metrics.ydpi;
        return Math.sqrt(width * width + height * height);
    }

    public void loadInterstitial() {
        InterstitialAd.load(activity, INTERSTITIAL_ID, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                interstitialAd = ad;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                interstitialAd = null;
            }
        });
    }

    /** Shows the loaded interstitial (if any) and loads the next one. */
    public void showInterstitial() {
        // The field is cleared before showing, so the same ad is never shown twice. A new load
        // starts even when nothing was shown.
        InterstitialAd ad = interstitialAd;
        interstitialAd = null;
        if (ad != null)
            ad.show(activity);
        loadInterstitial();
    }

    public void loadFullScreenAd() {
        RewardedInterstitialAd.load(activity, FULLSCREEN_ID, new AdRequest.Builder().build(), new RewardedInterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedInterstitialAd ad) {
                fullScreenAd = ad;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                fullScreenAd = null;
            }
        });
    }

    public void loadRewarded() {
        loadRewarded(-1);
    }

    /** Loads a rewarded ad; with showType >= 0 it is shown as showAd(showType) once loaded. */
    private void loadRewarded(final int showType) {
        // Only this path can show an ad on arrival; the public loadRewarded passes -1, so its ad
        // is just kept.
        RewardedAd.load(activity, REWARDED_ID, new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd ad) {
                rewardedAd = ad;
                if (showType >= 0)
                    showAd(showType);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                rewardedAd = null;
            }
        });
    }

    /** Shows a rewarded ad; its reward grants one free PDF conversion (type 2) or one free file. */
    public void showAd(final int type) {
        // With no ad ready, a load starts and the ad is shown as soon as it arrives, with the same
        // type.
        if (rewardedAd == null) {
            loadRewarded(type);
            return;
        }
        RewardedAd ad = rewardedAd;
        rewardedAd = null;
        // The reward listener runs only when the user earns the reward, not when the ad is closed
        // early.
        ad.show(activity, rewardItem -> {
            PrefsStore store = new PrefsStore(activity);
            // A fresh editor replaces the store's editor before writing. The flag is set to 1, not
            // added to, so rewards earned before the free item is used do not stack.
            store.editor = store.preferences.edit();
            store.editor.putInt(type == 2 ? "free_filepdf" : "free_file_ad", 1).commit();
        });
    }
}
