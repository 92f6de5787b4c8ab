/*
 * Shows the price the product query returns in PurchaseActivity's priceOne view.
 */
package purchase;

import com.tormerio.filetranslator.PurchaseActivity;

public final class OneFilePurchaseCallback extends PriceCallback {

    public OneFilePurchaseCallback(PurchaseActivity activity) {
        super(activity, activity.priceOne);
    }
}
