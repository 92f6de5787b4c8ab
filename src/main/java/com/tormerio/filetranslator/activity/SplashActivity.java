/*
 * Splash screen that passes any launch extras on to FrontActivity and starts loading a banner and
 * a full-screen rewarded interstitial. It then waits for the close or purchase button.
 */
package com.tormerio.filetranslator.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.tormerio.filetranslator.R;

import helpers.AdManager;
import helper.FullScreenAdCallback;
import helpers.PrefsStore;

public class SplashActivity extends base.BaseActivity {
    public Intent frontIntent;
    public PrefsStore prefs;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        this.prefs = new PrefsStore(this);
        this.frontIntent = new Intent(this, FrontActivity.class);
        Bundle bundle = getIntent().getExtras();
        // Copies the launch extras so that data the screen was started with reaches FrontActivity.
        if (bundle != null) {
            this.frontIntent.putExtras(bundle);
        }
        AdManager adManager = new AdManager(this);
        adManager.loadBanner();
        adManager.loadFullScreenAd();
        ImageButton close = (ImageButton) findViewById(R.id.close_s);
        Button buy_pro = (Button) findViewById(R.id.buy_proS);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// FrontActivity starts first, and if the ad has loaded it is shown over it using
            	// adManager's activity, with an empty reward handler. If no ad has loaded yet, a
            	// new load is requested. The splash finishes either way.
            	startActivity(SplashActivity.this.frontIntent);
                RewardedInterstitialAd ad = adManager.fullScreenAd;
                if (ad != null) {
                    ad.setFullScreenContentCallback(new FullScreenAdCallback(adManager));
                    ad.show(adManager.activity, rewardItem -> { });
                } else {
                    adManager.loadFullScreenAd();
                }
                SplashActivity.this.finish();
            }
        });
        buy_pro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The purchase flow is handed to PrefsStore.
            	SplashActivity.this.prefs.openPurchase();
                
            }
        });
    }
}
