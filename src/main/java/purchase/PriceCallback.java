/*
 * Base of the per-product price listeners; each subclass only picks which PurchaseActivity view
 * gets the price.
 */
package purchase;

import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.tormerio.filetranslator.PurchaseActivity;

import java.util.List;

/** Shows the price of the queried product in one of PurchaseActivity's price views. */
abstract class PriceCallback implements ProductDetailsResponseListener {

    public PurchaseActivity activity;
    public TextView priceView;

    PriceCallback(PurchaseActivity activity, TextView priceView) {
        this.activity = activity;
        this.priceView = priceView;
    }

    @Override
    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
        // A failed query or an empty result leaves the view's existing text unchanged.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK
                || productDetailsList == null || productDetailsList.isEmpty()) {
            return;
        }
        // Only the first returned product's price is shown.
        final String price = productDetailsList.get(0).getOneTimePurchaseOfferDetails().getFormattedPrice();
        // The text is posted to the UI thread, the only thread allowed to change views.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                priceView.setText(price);
            }
        });
    }
}
