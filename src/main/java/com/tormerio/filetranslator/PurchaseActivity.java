/*
 * Shows the purchase screen: onCreate binds the price and translation-count labels, opens the
 * database, syncs a preference-backed counter with it, shows the count, and loads a banner. When
 * the device is online, onCreate also asks the application's billing helper for details of five
 * product ids, each paired with its own callback that is given this activity. onClick relies on
 * the app field set in onCreate. It refuses every button until billing reports ready. The first
 * four buttons launch a purchase of one product id each, and the fifth opens a store web page when
 * online.
 */
package com.tormerio.filetranslator;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import purchase.FiveFilePurchaseCallback;
import purchase.OneFilePurchaseCallback;
import purchase.PremiumPurchaseCallback;
import purchase.TenFilePurchaseCallback;
import purchase.ThreeFilePurchaseCallback;

import base.BaseActivity;

import helpers.AdManager;
import helpers.DatabaseHelper;
import helpers.PrefsStore;

public class PurchaseActivity extends BaseActivity {

    /**
     * Assigned in onCreate; onClick reads its ready flag and billingHelper, so onClick depends on
     * onCreate having run first.
     */
    public FileTransApplication app;
    public TextView priceOne, priceTwo, priceThree, priceFour, priceFive;
    public DatabaseHelper database;
    /**
     * Preference-backed counter; it is synced with the database before its count is shown.
     */
    public PrefsStore translationCounter;
    public TextView transCountText;
    public FrameLayout adFrame;

    @Override
    public final void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
    }

    @SuppressLint("NonConstantResourceId")
    public void onClick(View v) {

        // While billing is not ready, every button only shows this toast, including the fifth,
        // which does not use billing.
        if (!app.ready) {
            app.showToast(getApplicationContext().getString(R.string.billing_not_initialized));
            return;
        }

        // Buttons one to four map to the same first four product ids queried in onCreate; button
        // five opens a page instead of a purchase.
        switch (v.getId()) {
            case R.id.btn_buy1:
                app.billingHelper.launchPurchase(this, "s_onefiletranslation");
                break;
            case R.id.btn_buy2:
                app.billingHelper.launchPurchase(this, "s_threefiletranslation");
                break;
            case R.id.btn_buy3:
                app.billingHelper.launchPurchase(this, "s_fivefiletranslation");
                break;
            case R.id.btn_buy4:
                app.billingHelper.launchPurchase(this, "s_tenfiletranslation");
                break;
            case R.id.btn_buy5:
                ConnectivityManager cm = (ConnectivityManager) getApplicationContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                // getActiveNetworkInfo returns null with no network, so the null check leaves
                // isConnected false; a connection still being set up counts as connected.
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
                if (isConnected) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=com.tormerio.filetranslatorpro")
                    );
                    startActivity(browserIntent);
                } else {
                    // Offline, a short toast replaces the page.
                    Toast.makeText(getApplicationContext(),
                                    getResources().getString(R.string.connectionfail),
                                    Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            default:
                break;
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase);

        ImageButton backButton = findViewById(R.id.button_back);

        app = (FileTransApplication) getApplicationContext();
        priceOne = findViewById(R.id.tv_price1);
        priceTwo = findViewById(R.id.tv_price2);
        priceThree = findViewById(R.id.tv_price3);
        priceFour = findViewById(R.id.tv_price4);
        priceFive = findViewById(R.id.tv_price5);
        transCountText = findViewById(R.id.tv_trans_count);

        adFrame = findViewById(R.id.adFramePurchase);

        // The counter is built before the database is opened but synced only after the open
        // attempt.
        translationCounter = new PrefsStore(this);
        // An SQLException from opening is ignored and setup continues.
        try {
            database = new DatabaseHelper(this);
            database.open();
        } catch (SQLException ignored) {
        }
        // Syncing must come before the count is read for the label below.
        translationCounter.syncWith(database);

        AdManager adManager = new AdManager(this);
        adManager.loadBanner(adFrame);
        // Appending "" turns the int count into a string, because setText with a bare int would
        // treat it as a resource id.
        transCountText.setText(translationCounter.getTranslationCount() + "");

        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();

            }
        });

        // Same connectivity test as in onClick; product details are requested only when online.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

        if (isConnected) {
            // Five queries, one per product id, each with a callback bound to this activity; any
            // exception they throw is ignored so the screen stays open.
            try {
                app.billingHelper.queryProductDetails(new OneFilePurchaseCallback(this), "s_onefiletranslation");
                app.billingHelper.queryProductDetails(new ThreeFilePurchaseCallback(this), "s_threefiletranslation");
                app.billingHelper.queryProductDetails(new FiveFilePurchaseCallback(this), "s_fivefiletranslation");
                app.billingHelper.queryProductDetails(new TenFilePurchaseCallback(this), "s_tenfiletranslation");
                app.billingHelper.queryProductDetails(new PremiumPurchaseCallback(this), "com.tormerio.filetranslator.premium01");
            } catch (Exception ignored) {
            }
        }
    }
}
