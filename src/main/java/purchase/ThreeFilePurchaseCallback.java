/*
 * Shows the price the product query returns in PurchaseActivity's priceTwo view.
 */
package purchase;

import com.tormerio.filetranslator.PurchaseActivity;

public final class ThreeFilePurchaseCallback extends PriceCallback {

    public ThreeFilePurchaseCallback(PurchaseActivity activity) {
        super(activity, activity.priceTwo);
    }
}
