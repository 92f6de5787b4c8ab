// Stand-in for the Google Play store behind the Billing Library (not available here): the catalogue and payments a test sets up.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Test hooks. The store starts empty: it sells nothing and nobody pays until a test says so.
 */
public final class StandInStore {

    /** Product id to formatted price, for the one-time products the store sells. */
    private static final Map<String, String> products = new LinkedHashMap<>();
    /** Product id to the number of coming purchase flows for it that the user pays. */
    private static final Map<String, Integer> payments = new HashMap<>();
    /** Purchase token to product id, for purchases made and not consumed yet. */
    private static final Map<String, String> owned = new LinkedHashMap<>();

    private StandInStore() {
    }

    /** The store sells productId (a one-time product) at formattedPrice, e.g. "$0.99". */
    public static synchronized void addProduct(String productId, String formattedPrice) {
        products.put(productId, formattedPrice);
    }

    /** The next purchase flow for productId ends paid; without this call a flow ends USER_CANCELED. */
    public static synchronized void addPurchase(String productId) {
        Integer count = payments.get(productId);
        payments.put(productId, count == null ? 1 : count + 1);
    }

    /** Product ids of the purchases made and not consumed, oldest first. */
    public static synchronized List<String> ownedProducts() {
        return new ArrayList<>(owned.values());
    }

    /** Forgets every product, payment and purchase. */
    public static synchronized void reset() {
        products.clear();
        payments.clear();
        owned.clear();
    }

    static synchronized ProductDetails findProduct(String productId) {
        String price = products.get(productId);
        return price == null ? null : new ProductDetails(productId, price);
    }

    /** Takes one payment for productId; returns the new purchase, or null when the user does not pay. */
    static synchronized Purchase pay(String productId) {
        Integer count = payments.get(productId);
        if (count == null || products.get(productId) == null) {
            return null;
        }
        if (count == 1) {
            payments.remove(productId);
        } else {
            payments.put(productId, count - 1);
        }
        String token = UUID.randomUUID().toString();
        owned.put(token, productId);
        return new Purchase(productId, token);
    }

    static synchronized boolean consume(String purchaseToken) {
        return owned.remove(purchaseToken) != null;
    }
}
