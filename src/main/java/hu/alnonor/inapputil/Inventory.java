package hu.alnonor.inapputil;

import java.util.HashMap;
import java.util.Map;

/**
 * The verified purchases the user owns, by product id.
 */
public class Inventory {

    private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    void addPurchase(Purchase purchase) {
        // Keeps one purchase per product id; a later one with the same id replaces the earlier
        // one.
        purchases.put(purchase.getSku(), purchase);
    }
}
