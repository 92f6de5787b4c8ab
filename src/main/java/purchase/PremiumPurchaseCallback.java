/*
 * Shows the price the product query returns in PurchaseActivity's priceFive view.
 */
package purchase;

import com.tormerio.filetranslator.PurchaseActivity;

public final class PremiumPurchaseCallback extends PriceCallback {

    public PremiumPurchaseCallback(PurchaseActivity activity) {
        super(activity, activity.priceFive);
    }
}
