/*
 * Wraps a billing client that belongs to the application object. The constructor connects at once
 * and mirrors the connection state in app.ready. launchPurchase first fetches the product's
 * details and then launches the flow. The store later calls onPurchasesUpdated, which writes each
 * grant through PrefsStore before consuming pack purchases.
 */
package com.tormerio.filetranslator;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.util.ArrayList;
import java.util.List;

import helpers.PrefsStore;

/**
 * Talks to the store: looks up product prices, runs purchase flows and grants what was bought.
 * Translation packs are kept as pref ints under their product ids and consumed, so each can be
 * bought again; premium is a pref boolean under its product id.
 */
public class BillingHelper implements PurchasesUpdatedListener {

    /**
     * Not a pack: packSize returns 0 for it, so onPurchasesUpdated sets the flag instead of adding
     * files and never consumes this purchase.
     */
    public static final String PREMIUM = "com.tormerio.filetranslator.premium01";

    public FileTransApplication app;
    public BillingClient billingClient;

    public BillingHelper(FileTransApplication app) {
        this.app = app;
        // This object is the listener for every purchase update from the client.
        // enablePendingPurchases must be called before build.
        billingClient = BillingClient.newBuilder(app).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Only an OK setup sets ready; a failed setup leaves ready unchanged.
                    BillingHelper.this.app.ready = true;
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                BillingHelper.this.app.ready = false;
            }
        });
    }

    /** Looks the product up, then opens the store's purchase flow for it; an unknown product buys nothing. */
    public void launchPurchase(final Activity activity, String productId) {
        queryProductDetails(new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK
                        || productDetailsList == null || productDetailsList.isEmpty()) {
                    return;
                }
                // Only the first details entry is used, since exactly one product id was queried.
                List<BillingFlowParams.ProductDetailsParams> params = new ArrayList<>();
                params.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetailsList.get(0)).build());
                billingClient.launchBillingFlow(activity,
                        BillingFlowParams.newBuilder().setProductDetailsParamsList(params).build());
            }
        }, productId);
    }

    /**
     * Queries a single one-time in-app product; the answer arrives asynchronously through
     * listener.
     */
    public void queryProductDetails(ProductDetailsResponseListener listener, String productId) {
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        products.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId)
                .setProductType(BillingClient.ProductType.INAPP)
                .build());
        billingClient.queryProductDetailsAsync(
                QueryProductDetailsParams.newBuilder().setProductList(products).build(), listener);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // A cancelled or failed purchase, or a missing purchase list, grants nothing.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            return;
        }
        // All grants of one purchase share this editor and are written by a single commit.
        PrefsStore prefsStore = new PrefsStore(app);
        for (Purchase purchase : purchases) {
            boolean pack = false;
            for (String productId : purchase.getProducts()) {
                int files = packSize(productId);
                if (files > 0) {
                    // Adds to what is already stored. Example: buying s_threefiletranslation while
                    // the pref holds 2 stores 2 + 3 = 5.
                    prefsStore.editor.putInt(productId, prefsStore.preferences.getInt(productId, 0) + files);
                    pack = true;
                } else if (PREMIUM.equals(productId)) {
                    prefsStore.editor.putBoolean(productId, true);
                }
            }
            // commit writes synchronously, so the grant is stored before the consume request is
            // sent.
            prefsStore.editor.commit();
            // A consumed pack is granted only once and can be bought again.
            if (pack) {
                billingClient.consumeAsync(
                        ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                        new ConsumeResponseListener() {
                            @Override
                            public void onConsumeResponse(BillingResult result, String purchaseToken) {
                                // A failed consume is only logged. The pack then stays owned and
                                // cannot be bought again until it is consumed.
                                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                    Log.e("BillingHelper", "Consume failed: " + result.getDebugMessage());
                                }
                            }
                        });
            }
        }
    }

    /** Files a translation pack adds, or 0 for a product that is not a pack. */
    public static int packSize(String productId) {
        // Maps product ids to file counts; any other id, PREMIUM included, gives 0. A null
        // productId throws, because a switch on a null String does.
        switch (productId) {
            case "s_onefiletranslation":
                return 1;
            case "s_threefiletranslation":
                return 3;
            case "s_fivefiletranslation":
                return 5;
            case "s_tenfiletranslation":
                return 10;
            default:
                return 0;
        }
    }
}
