/*
 * Makes the purchase flow succeed: getBuyIntent answers code 0 with a PendingIntent for action
 * "test.BUY" instead of BillingServiceStandIn's refusal. The static helpers make an RSA pair,
 * export its public key and sign purchase data, and answer packs the data and signature into the
 * extras of the reply.
 */
package hu.talsano.instafullsize.host;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;

/**
 * A billing service whose purchase flow opens, so that a test can play the store's answer with
 * purchases signed by the test's own key.
 */
public class TestStore extends BillingServiceStandIn {

    /**
     * Purchase data naming the product with purchaseState 0, ready to pass to sign and answer or
     * to addOwnedPurchase.
     */
    public static final String PRO_PURCHASE = "{\"productId\":\"instafullsizepropack\",\"purchaseState\":0}";

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                new Intent("test.BUY"), PendingIntent.FLAG_IMMUTABLE));
        return answer;
    }

    public static KeyPair keys() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // Each call makes a fresh pair, so one pair must go to both publicKey and sign for a
        // signature to verify.
        generator.initialize(1024);
        return generator.generateKeyPair();
    }

    public static String publicKey(KeyPair keys) {
        return Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
    }

    public static String sign(KeyPair keys, String data) throws Exception {
        // Signs the UTF-8 bytes with SHA1withRSA, so a check must use that algorithm and encoding.
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(keys.getPrivate());
        signature.update(data.getBytes("UTF-8"));
        return Base64.getEncoder().encodeToString(signature.sign());
    }

    /** The store's answer to the purchase flow. */
    public static Intent answer(int responseCode, String purchaseData, String signature) {
        return new Intent().putExtra("RESPONSE_CODE", responseCode)
                .putExtra("INAPP_PURCHASE_DATA", purchaseData).putExtra("INAPP_DATA_SIGNATURE", signature);
    }
}
