/*
 * Shows the price the product query returns in PurchaseActivity's priceThree view.
 */
package purchase;

import com.tormerio.filetranslator.PurchaseActivity;

public final class FiveFilePurchaseCallback extends PriceCallback {

    public FiveFilePurchaseCallback(PurchaseActivity activity) {
        super(activity, activity.priceThree);
    }
}
