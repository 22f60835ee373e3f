/*
 * Wraps the billing service's binder calls in a callback API. startSetup must run first. It binds
 * to the store's billing service and, once connected, sets setupDone only when in-app billing
 * version 3 is supported. queryInventoryAsync and launchPurchaseFlow depend on that flag and on
 * the bound service. A purchase spans two calls: launchPurchaseFlow stores the request code and
 * the listener, and the activity's result must then be passed to handleActivityResult, which
 * clears them and reports. dispose unbinds the service and resets this shared state.
 */
package hu.alnonor.inapputil;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;

/**
 * Talks to the Play billing service (version 3) for in-app products. Only purchases whose
 * signature verifies against the app's public key are accepted.
 */
public class IabHelper {

    /**
     * Codes 0, 1 and 3 are the service's own responses. The negative codes are the helper's own,
     * used where it fails locally.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;

    static final int API_VERSION = 3;
    static final String ITEM_TYPE_INAPP = "inapp";
    /**
     * Keys of the bundles and intents the service returns; they must match what the service
     * writes.
     */
    static final String RESPONSE_CODE = "RESPONSE_CODE";
    static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    private static final String TAG = "IabHelper";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    private final Context context;
    private final String base64PublicKey;
    /**
     * Carries the inventory result from the worker thread back to the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set on connect and cleared on disconnect or dispose. Both operations check it for null
     * before calling it.
     */
    private IInAppBillingService service;
    private ServiceConnection serviceConnection;
    /**
     * True only after isBillingSupported returned OK.
     */
    private boolean setupDone = false;
    private boolean debugLogging = false;
    /**
     * Pending purchase state, kept between launchPurchaseFlow and handleActivityResult. A null
     * listener means no purchase is waiting.
     */
    private int purchaseRequestCode;
    private OnIabPurchaseFinishedListener purchaseListener;

    public IabHelper(Context context, String base64PublicKey) {
        this.context = context;
        this.base64PublicKey = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    /**
     * Binds to the billing service. Setup succeeds only when the service says in-app billing is
     * supported; the listener hears a failure otherwise, also when there is no service at all.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // The listener is called from this connection callback, so setup finishes after
        // bindService has returned.
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = IInAppBillingService.Stub.asInterface(binder);
                if (service == null) {
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
                    return;
                }
                try {
                    int response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
                    // Any code other than OK leaves setupDone false and is passed on in the
                    // result.
                    setupDone = response == BILLING_RESPONSE_RESULT_OK;
                    listener.onIabSetupFinished(new IabResult(response, setupDone ? "Setup successful." : "Billing v3 not supported."));
                } catch (RemoteException e) {
                    listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing."));
                }
            }
        };
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // The explicit package limits binding to the store's own billing service.
        serviceIntent.setPackage("com.android.vending");
        boolean bound = false;
        try {
            // A SecurityException from bindService counts the same as a false return.
            bound = context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            logDebug("Binding refused: " + e);
        }
        // When binding fails, the connection callback never runs, so this is the only report the
        // listener gets.
        if (!bound) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    /**
     * Reads the owned purchases off the UI thread and answers on the UI thread.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        // A new thread is used for each query. A RemoteException is turned into a result, so the
        // listener is always called.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Inventory inventory = new Inventory();
                IabResult result;
                try {
                    result = queryPurchases(inventory);
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
                }
                // Copied into a final local so the inner Runnable can capture it.
                final IabResult finalResult = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(finalResult, inventory);
                    }
                });
            }
        }).start();
    }

    private IabResult queryPurchases(Inventory inventory) throws RemoteException {
        // Without setup the inventory stays empty and the result carries code 3.
        if (!setupDone || service == null) {
            return new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing is not set up.");
        }
        Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, null);
        int response = getResponseCode(owned);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            return new IabResult(response, "Error refreshing inventory.");
        }
        List<String> purchaseData = owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
        List<String> signatures = owned.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
        // Data and signatures are paired by index, so lists of different lengths cannot be matched
        // and the whole response is rejected.
        if (purchaseData == null || signatures == null || purchaseData.size() != signatures.size()) {
            return new IabResult(IABHELPER_BAD_RESPONSE, "Bad purchase lists.");
        }
        for (int i = 0; i < purchaseData.size(); i++) {
            // A purchase that fails verification is skipped rather than treated as fatal. The
            // query still reports OK with the remaining items.
            if (!verify(purchaseData.get(i), signatures.get(i))) {
                logDebug("Purchase signature verification failed, not added: " + purchaseData.get(i));
                continue;
            }
            try {
                // The Purchase constructor throws JSONException when the JSON is malformed or has
                // no productId, so such items are skipped as well.
                inventory.addPurchase(new Purchase(purchaseData.get(i), signatures.get(i)));
            } catch (JSONException e) {
                logDebug("Bad purchase data: " + purchaseData.get(i));
            }
        }
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
    }

    /**
     * Asks the service for a buy intent and starts it for requestCode. A refusal reaches the
     * listener as a failure.
     *
     * @throws IllegalStateException when setup has not succeeded
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        // Unlike the other operations this throws, so callers must check that setup succeeded.
        if (!setupDone || service == null) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: launchPurchaseFlow");
        }
        try {
            Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = getResponseCode(buyIntentBundle);
            // A null bundle gives -1002 from getResponseCode and a null intent here, so both lead
            // into the failure branch below.
            PendingIntent pendingIntent = buyIntentBundle == null ? null : (PendingIntent) buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
            if (response != BILLING_RESPONSE_RESULT_OK || pendingIntent == null) {
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            // Stored only once the intent is ready, so a refused request does not replace the
            // pending state.
            purchaseRequestCode = requestCode;
            purchaseListener = listener;
            // The result arrives in the activity's onActivityResult under requestCode, which must
            // pass it on to handleActivityResult.
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        } catch (RemoteException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
        }
    }

    /**
     * Returns false for request codes other than the purchase flow's. For its own, the listener
     * hears success only for an OK result whose purchase data carries a valid signature.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // purchaseRequestCode starts at 0, so the null-listener check keeps request code 0 from
        // being claimed when no purchase was started.
        if (requestCode != purchaseRequestCode || purchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = purchaseListener;
        // Cleared before reporting, so each purchase flow reports exactly once, even if the
        // listener starts another flow.
        purchaseListener = null;
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled."), null);
            return true;
        }
        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }
        int response = getResponseCode(data.getExtras());
        String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        String signature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
        if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK) {
            // If the activity result is not OK while the response code says OK, -1002 is reported
            // instead, so the result never reads as success.
            listener.onIabPurchaseFinished(new IabResult(response == BILLING_RESPONSE_RESULT_OK ? IABHELPER_BAD_RESPONSE : response, "Problem purchasing item."), null);
        } else if (purchaseData == null || signature == null || !verify(purchaseData, signature)) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed."), null);
        } else {
            try {
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(purchaseData, signature));
            } catch (JSONException e) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
            }
        }
        return true;
    }

    public void dispose() {
        // Cleared first, so the operations refuse to run from here on.
        setupDone = false;
        if (serviceConnection != null && context != null) {
            try {
                context.unbindService(serviceConnection);
            } catch (IllegalArgumentException e) {
                logDebug("Service was not bound: " + e);
            }
        }
        serviceConnection = null;
        service = null;
        purchaseListener = null;
    }

    /**
     * A missing code counts as OK, as the billing service leaves it out on success.
     */
    private static int getResponseCode(Bundle bundle) {
        // A null bundle gives -1002. A code of any Number type, such as an Integer or Long 7,
        // gives 7, and any other type gives -1002.
        Object code = bundle == null ? null : bundle.get(RESPONSE_CODE);
        if (code == null) {
            return bundle == null ? IABHELPER_BAD_RESPONSE : BILLING_RESPONSE_RESULT_OK;
        }
        return code instanceof Number ? ((Number) code).intValue() : IABHELPER_BAD_RESPONSE;
    }

    /**
     * Checks a SHA1withRSA signature over the purchase data with the app's public key.
     */
    boolean verify(String purchaseData, String signature) {
        try {
            // The key is decoded from its Base64 X.509 form on each call. Any exception, such as
            // bad Base64 or an unusable key, makes the check return false.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            // The signature covers the UTF-8 bytes of the JSON string, so the string must be
            // checked exactly as it was received.
            verifier.update(purchaseData.getBytes("UTF-8"));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            logDebug("Signature check failed: " + e);
            return false;
        }
    }

    private void logDebug(String message) {
        // Messages are dropped unless enableDebugLogging(true) was called.
        if (debugLogging) {
            Log.d(TAG, message);
        }
    }
}
