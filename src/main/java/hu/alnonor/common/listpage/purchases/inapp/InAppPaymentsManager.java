/*
 * Base class for Google Play in-app billing through an IabHelper. The constructor stores the UI,
 * context and preferences, runs the subclass init hook, then creates the helper and starts its
 * asynchronous setup. A successful setup queries the inventory. Inventory and purchase results
 * reach the subclass through the listener fields, which pass them to the abstract methods.
 * Registered PurchaseUpdateUIHook objects are told of changes through updateUi. disposeHelper
 * releases the helper and the subclass's service connection.
 */
package hu.alnonor.common.listpage.purchases.inapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import hu.alnonor.common.listpage.purchases.PurchaseUpdateUIHook;
import hu.alnonor.common.util.GAnalyticsHelper;
import hu.alnonor.common.util.popups.PopupHandler;
import hu.alnonor.inapputil.IabHelper;
import hu.alnonor.inapputil.IabResult;
import hu.alnonor.inapputil.Inventory;
import hu.alnonor.inapputil.Purchase;

import java.util.LinkedList;
import java.util.List;

public abstract class InAppPaymentsManager {

  static String TAG = "InAppPaymentsManager";
  static int RC_REQUEST = 10001;
  protected Context context;
  protected SharedPreferences sharedPreferences;
  protected InappUI inappUI;

  protected IInAppBillingService mService;
  protected IabHelper mHelper;
  /**
   * Passes every finished purchase, successful or not, straight to the subclass through
   * purchaseFinished.
   */
  protected IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
    // Callback for when a purchase is finished
    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
      purchaseFinished(result, purchase);
    }
  };
  /**
   * Started only from the setup callback after a successful setup, and hands the result to
   * queryInventoryFinished.
   */
  protected IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
      Log.d(TAG, "Query inventory finished.");
      queryInventoryFinished(result, inventory);
    }
  };
  protected PopupHandler popupHandler;
  /**
   * Stays null until the first hook is added; updateUi treats null as no hooks.
   */
  protected List<PurchaseUpdateUIHook> purchaseUpdateUIHooks;
  
  protected abstract void init(Context activity);

  protected abstract void purchaseFinished(IabResult result, Purchase purchase);

  protected abstract void queryInventoryFinished(IabResult result, Inventory inventory);
  
  protected abstract ServiceConnection getServiceConnection();

  /**
   * Runs neither init nor billing setup, so context, preferences and mHelper stay null until a
   * subclass assigns them.
   */
  public InAppPaymentsManager() {
  }

  /**
   * Base constructor, should be called by the subclasses
   */
  public InAppPaymentsManager(InappUI inappUI, Context context
      , SharedPreferences sharedPreferences, String base64EncodedPublicKey) {
    this.inappUI = inappUI;
    this.context = context;
    this.sharedPreferences = sharedPreferences;
    // init runs inside the superclass constructor, before any subclass field initializers, so it
    // cannot rely on subclass fields set by declarations.
    init(context);
    setupInAppPurchase(base64EncodedPublicKey);
  }

  protected void setupInAppPurchase(String base64EncodedPublicKey) {

    Log.d(TAG, "Creating IAB helper.");
    mHelper = new IabHelper(context, base64EncodedPublicKey);

    Log.d(TAG, "Starting setup.");
    if (mHelper != null) {
      mHelper.enableDebugLogging(true);
      mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
        public void onIabSetupFinished(IabResult result) {
          Log.d(TAG, "Setup finished.");
          // On failure only an analytics event is sent and no inventory query starts, so
          // queryInventoryFinished is never reached.
          if (!result.isSuccess()) {
            GAnalyticsHelper.trackFalseBoughtEvent(context, "In-app problem: " + result);
          } else {
            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null)
              return;

            // IAB is fully set up. Now, let's get an inventory of stuff we own.
            Log.d(TAG, "Setup successful. Querying inventory.");
            mHelper.queryInventoryAsync(mGotInventoryListener);
          }
        }
      });
    }
  }

  /**
   * Calls each hook in the order it was added; it does nothing when no hook is registered.
   */
  protected void updateUi() {
    if (purchaseUpdateUIHooks != null) {
      for (PurchaseUpdateUIHook uiHook : purchaseUpdateUIHooks) {
        uiHook.purchaseHappened();
      }
    }
  }

  /** The developer payload is not checked; every purchase is accepted. */
  protected boolean verifyDeveloperPayload(Purchase p) {
    return true;
  }

  /**
   * Setting mHelper to null makes handleActivityResult return false, and makes a setup callback
   * that arrives later quit without querying.
   */
  public void disposeHelper() {
    if (mHelper != null)
      mHelper.dispose();
    mHelper = null;
    // Unbinds only once mService has been assigned, so a manager that never bound a service does
    // not unbind.
    if (mService != null && context != null) {
      context.unbindService(getServiceConnection());
    }
  }

  public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
    // Returns false before the helper exists or after disposal; otherwise the helper decides
    // whether the result was its own.
    return mHelper == null ? false : mHelper.handleActivityResult(requestCode, resultCode, data);
  }

  public abstract boolean isProPackBought();
  
  public abstract boolean isVideoPackBought();
  
  public abstract boolean isRatePackBought();
  
  public abstract boolean isInstagramPackBought();
  
  public abstract void onProButtonClicked(Activity activity);
  
  public List<PurchaseUpdateUIHook> getPurchaseUpdateUIHooks() {
    return purchaseUpdateUIHooks;
  }

  public void addPurchaseUpdateUIHook(PurchaseUpdateUIHook purchaseUpdateUIHook) {
    // The list is created lazily. Duplicates are kept, so a hook added twice is notified twice per
    // update.
    if (purchaseUpdateUIHooks == null) {
      purchaseUpdateUIHooks = new LinkedList<PurchaseUpdateUIHook>();
    }
    purchaseUpdateUIHooks.add(purchaseUpdateUIHook);
  }

  /**
   * Stored for subclasses; nothing in this class reads it.
   */
  public void setPopupHandler(PopupHandler popupHandler) {
    this.popupHandler = popupHandler;
  }
}
