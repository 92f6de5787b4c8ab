/*
 * Shows the price the product query returns in PurchaseActivity's priceFour view.
 */
package purchase;

import com.tormerio.filetranslator.PurchaseActivity;

public final class TenFilePurchaseCallback extends PriceCallback {

    public TenFilePurchaseCallback(PurchaseActivity activity) {
        super(activity, activity.priceFour);
    }
}
