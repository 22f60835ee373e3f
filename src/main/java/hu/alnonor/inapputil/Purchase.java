package hu.alnonor.inapputil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the billing service reports it: its JSON data and the signature over that data.
 */
public class Purchase {

    /**
     * Kept exactly as received, because the signature covers these very bytes.
     */
    private final String originalJson;
    private final String signature;
    private final String sku;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        // Throws for malformed JSON or a missing productId, so a Purchase always has a product id.
        this.sku = new JSONObject(jsonPurchaseInfo).getString("productId");
    }

    public String getSku() {
        return sku;
    }

    String getOriginalJson() {
        return originalJson;
    }

    String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "Purchase: " + originalJson;
    }
}
