/*
 * Connects to the Play billing service, starts the single pro-pack purchase and tracks whether
 * that pack is unlocked. The constructor binds the billing service through init and then calls
 * setupInAppPurchase. The purchase and inventory callbacks set proPackBought, and a successful
 * purchase also writes a marker into the shared preferences. isProPackBought, which every other
 * pack query defers to, is true when either the in-memory flag or that stored marker says so, so
 * an unlock survives even when a later inventory query finds no purchase. disposeHelper releases
 * the helper and unbinds the same connection object that init bound.
 */
package hu.talsano.instafullsize.purchases;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import hu.alnonor.common.listpage.UnlockType;
import hu.alnonor.common.listpage.purchases.inapp.InAppPaymentsManager;
import hu.alnonor.common.listpage.purchases.inapp.InappUI;
import hu.alnonor.common.util.GAnalyticsHelper;
import hu.alnonor.inapputil.IabResult;
import hu.alnonor.inapputil.Inventory;
import hu.alnonor.inapputil.Purchase;

public class IFSInAppPaymentsManager extends InAppPaymentsManager {

    /**
     * Preference key whose stored value marks the unlock; unlockedProFeatures accepts two values
     * under it, and purchaseFinished writes one of them.
     */
    private static final String PRO_UNLOCKED = "isp_p_u";
    // Does the user have the premium upgrade?
    protected boolean proPackBought = false;
    /**
     * Request code handed to launchPurchaseFlow together with the pro-pack SKU.
     */
    public static int RC_REQUEST = 10001; // arbitrary request code for the purchase activity
    /**
     * Final and null, so every one of the four price getters below returns null.
     */
    private final String proPackPrice = null;
    static final String SKU_PROPACK = "instafullsizepropack";
    ServiceConnection mServiceConn;
    private static String TAG = "InAppPaymentsManager_reflection";

    public IFSInAppPaymentsManager(InappUI inAppUi, Context context, SharedPreferences preferences) {
        // Delegates to the full constructor with a fixed key string instead of a caller-supplied
        // public key.
        this(inAppUi, context, preferences, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
    }

    public IFSInAppPaymentsManager(InappUI inAppUi, Context context, SharedPreferences preferences, String base64EncodedPublicKey) {
        // Fields are set before init and setup because the purchase and inventory callbacks later
        // read inappUI, context and sharedPreferences.
        this.inappUI = inAppUi;
        this.context = context;
        sharedPreferences = preferences;
        init(context);
        setupInAppPurchase(base64EncodedPublicKey);
    }

    /**
     * created to bind to in app payment service.
     */
    @Override
    protected void init(Context context) {
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // An explicit package is needed because Android rejects implicit service intents from API
        // 21 on.
        serviceIntent.setPackage("com.android.vending");
        // Goes through getServiceConnection so that disposeHelper can later unbind with the very
        // same connection object, which unbindService requires; BIND_AUTO_CREATE starts the
        // service if it is not running.
        context.bindService(serviceIntent, getServiceConnection(), Context.BIND_AUTO_CREATE);
    }

    private void createServiceConnection() {
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                // disposeHelper checks mService, so after a disconnect it skips unbinding.
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
            }
        };
    }

    @Override
    protected ServiceConnection getServiceConnection() {
        // Created lazily on first use and reused after that, so bind and unbind share one
        // instance.
        if (mServiceConn == null) createServiceConnection();
        return mServiceConn;
    }

    @Override
    public void onProButtonClicked(Activity activity) {
        Log.d(TAG, "ProPackBought button clicked; launching purchase flow for upgrade.");
        // The wait screen goes up first; the catch below or purchaseFinished takes it down again.
        inappUI.setWaitScreen(true);

        // Empty developer payload; verifyDeveloperPayload later judges the purchases that carry
        // it.
        String payload = "";
        try {
            mHelper.launchPurchaseFlow(activity, SKU_PROPACK, RC_REQUEST, mPurchaseFinishedListener, payload);
        } catch (Exception e) {
            inappUI.complain("Cant connect to Google play.");
            inappUI.setWaitScreen(false);
        }
    }

    @Override
    protected void purchaseFinished(IabResult result, Purchase purchase) {
        Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

        // A null helper means disposeHelper already ran, so the result is dropped without touching
        // the UI.
        if (mHelper == null) return;

        if (result.isFailure()) {
            // Failures whose text contains "User canceled" only clear the wait screen and show no
            // error message.
            if (!result.toString().contains("User canceled")) {
                inappUI.complain("Error purchasing: " + result);
            }
            inappUI.setWaitScreen(false);
            return;
        }
        if (!verifyDeveloperPayload(purchase)) {
            inappUI.complain("Error purchasing. Authenticity verification failed.");
            inappUI.setWaitScreen(false);
            return;
        }

        Log.d(TAG, "Purchase successful.");

        // Only this SKU sets the flag; the preference marker below is written for any successful,
        // verified purchase.
        if (purchase.getSku().equals(SKU_PROPACK)) {
            proPackBought = true;
        }

        popupHandler.popupThanksDialog(UnlockType.BUYABLE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(PRO_UNLOCKED, "3_isp_bu");
        // commit writes synchronously, so the marker is stored before the UI refresh.
        editor.commit();

        updateUi();
        inappUI.setWaitScreen(false);
    }

    private boolean unlockedProFeatures() {
        String isUnlocked = sharedPreferences.getString(PRO_UNLOCKED, "-");
        // A missing key reads as "-" and therefore counts as locked.
        return isUnlocked.equals("3_isp_bu") || isUnlocked.equals("turbo_isp_bu");
    }

    @Override
    protected void queryInventoryFinished(IabResult result, Inventory inventory) {
        // Have we been disposed of in the meantime? If so, quit.
        if (mHelper == null) return;
        if (result.isFailure()) {
            inappUI.complain("Failed to query inventory: " + result);
            return;
        }
        Log.d(TAG, "Query inventory was successful.");
        Purchase premiumPurchase = inventory.getPurchase(SKU_PROPACK);
        // Recomputed from the inventory, so a query that finds no verified purchase resets the
        // flag to false.
        proPackBought = (premiumPurchase != null && verifyDeveloperPayload(premiumPurchase));
        String packsText = "";
        if (proPackBought) packsText = "all 3";
        Log.d(TAG, "User has the following packs: " + packsText);

        updateUi();
        inappUI.setWaitScreen(false);

        // The stored marker says unlocked but the store shows no verified purchase: this is
        // reported to analytics, while isProPackBought still returns true through the marker.
        if (unlockedProFeatures() && !proPackBought) {
            GAnalyticsHelper.trackFalseBoughtEvent(context, "false bought");
        }
    }

    @Override
    public void disposeHelper() {
        if (mHelper != null) mHelper.dispose();
        mHelper = null;

        // Unbinds only while connected, and with the same connection object that init bound.
        if (mService != null && context != null) context.unbindService(getServiceConnection());
    }

    public String getProPackPrice() {
        return proPackPrice;
    }

    public String getVideoPackPrice() {
        return proPackPrice;
    }

    public String getRatePackPrice() {
        return proPackPrice;
    }

    public String getInstagramPackPrice() {
        return proPackPrice;
    }

    @Override
    public boolean isProPackBought() {
        // True if either the purchase flag or the stored marker says so; the three other pack
        // queries return this same value.
        return proPackBought || unlockedProFeatures();
    }

    @Override
    public boolean isInstagramPackBought() {
        return isProPackBought();
    }

    @Override
    public boolean isVideoPackBought() {
        return isProPackBought();
    }

    @Override
    public boolean isRatePackBought() {
        return isProPackBought();
    }
}
