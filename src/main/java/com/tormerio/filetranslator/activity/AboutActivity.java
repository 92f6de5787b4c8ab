/*
 * Shows an about screen with the app's version name, which is read from the package manager and
 * left empty if the lookup fails. It also shows a privacy text that opens a web page when the
 * device is online and a toast otherwise. A banner is sized by screen size, and a back button
 * finishes the activity. The ad manager is initialized, then a banner is loaded, then it is
 * resumed, in that order.
 */
package com.tormerio.filetranslator.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.tormerio.filetranslator.R;

import base.BaseActivity;

import helpers.AdManager;
import helpers.PrefsStore;

public class AboutActivity extends BaseActivity {

    /**
     * Flags value passed to getPackageInfo; zero asks for no extra package details.
     */
    public static final int defaultCode = 0;

    public TextView privacyLink;
    public AdManager adManager;
    public FrameLayout adFrame;
    public TextView versionText;

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        ImageButton backButton = findViewById(R.id.button_back);
        adManager = new AdManager(this);
        adFrame = findViewById(R.id.adFrameAbout);
        privacyLink = findViewById(R.id.privacy);
        versionText = findViewById(R.id.appVersionNo);

        // The PrefsStore is constructed and not kept, so only its constructor has any effect here.
        new PrefsStore(this);
        // Stays empty if the package lookup throws, so the label then shows nothing.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), defaultCode).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        versionText.setText(version);

        privacyLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = getApplicationContext();
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                // A null active network means offline; connecting counts as online.
                boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

                if (isConnected) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://privacy.example/filetranslator/home")
                    );
                    startActivity(browserIntent);
                } else {
                    Toast.makeText(getApplicationContext(),
                                    getResources().getString(R.string.connectionfail),
                                    Toast.LENGTH_SHORT)
                            .show();

                }
            }
        });

        // Initialization comes before any banner load, and resume comes after it.
        adManager.initialize();

        // A getScreenInches value of 5.5 or more picks the large banner: 6.1 loads the large one,
        // and 5.0 loads the standard one.
        if (adManager.getScreenInches() >= 5.5) {
            adManager.loadLargeBanner(adFrame);

        } else {
            adManager.loadBanner(adFrame);
        }

        adManager.resume();

        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();

            }
        });

    }

}
