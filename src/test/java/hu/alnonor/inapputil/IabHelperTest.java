/*
 * Drives IabHelper against billing services that the tests install through Host. Setup is tried
 * with no service, with a refusing support check and with a working service. An inventory query
 * must drop a purchase whose signature does not match the app's key. The purchase flow must turn
 * each returned answer into success or failure. Every listener appends to the shared results list,
 * so lastResult is the newest answer of any kind. It is read only after Host.settle. A helper must
 * finish setup before launchPurchaseFlow, and handleActivityResult turns the returned intent into
 * a result.
 */
package hu.alnonor.inapputil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyPair;
import java.util.ArrayList;
import java.util.List;

import hu.talsano.instafullsize.host.BillingServiceStandIn;
import hu.talsano.instafullsize.host.Host;
import hu.talsano.instafullsize.host.TestStore;

/**
 * Setup, purchase verification and the result codes of the purchase flow.
 */
@RunWith(RobolectricTestRunner.class)
public class IabHelperTest {

    /**
     * Request code of the purchase flow; handleActivityResult does not consume a result that
     * carries any other code.
     */
    private static final int REQUEST = 10001;
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<IabResult> results = new ArrayList<IabResult>();
    private final List<Purchase> purchases = new ArrayList<Purchase>();
    /**
     * Both lists grow together, one entry for each purchase answer. A refused flow adds a null
     * purchase.
     */
    private final IabHelper.OnIabPurchaseFinishedListener purchaseListener = (result, purchase) -> {
        results.add(result);
        purchases.add(purchase);
    };

    /**
     * Builds a helper with the given public key and records its setup answer in results. Settling
     * before returning makes lastResult that setup answer.
     */
    private IabHelper setUp(String key) {
        IabHelper helper = new IabHelper(activity, key);
        helper.startSetup(results::add);
        Host.settle();
        return helper;
    }

    private IabResult lastResult() {
        return results.get(results.size() - 1);
    }

    @Test
    public void setupFailsWithoutAServiceOrSupportAndThePurchaseFlowThenRefusesToStart() {
        // The billing bind intent resolves to a component that hands back no service, so setup has
        // to fail.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "InAppBillingService"), null);
        IabHelper helper = setUp("key");
        assertTrue(lastResult().isFailure());
        // Once setup has failed, the flow throws IllegalStateException instead of reporting
        // through the listener.
        try {
            helper.launchPurchaseFlow(activity, "sku", REQUEST, purchaseListener, "");
            fail("the flow started without billing");
        } catch (IllegalStateException expected) {
        }

        Host.installBilling(new BillingServiceStandIn() {
            @Override
            public int isBillingSupported(int apiVersion, String packageName, String type) {
                // A non-zero answer from the support check makes setup fail, with that same number
                // as its response.
                return 3;
            }
        });
        setUp("key");
        assertEquals(3, lastResult().getResponse());

        Host.installBilling(new BillingServiceStandIn());
        setUp("key");
        assertTrue(lastResult().isSuccess());
    }

    @Test
    public void inventoryKeepsOnlyPurchasesSignedWithTheAppKey() throws Exception {
        KeyPair keys = TestStore.keys();
        // A second key pair signs the other purchase, so that purchase cannot verify against the
        // app's key.
        KeyPair otherKeys = TestStore.keys();
        String other = "{\"productId\":\"other\"}";
        BillingServiceStandIn billing = Host.installBilling(new BillingServiceStandIn());
        billing.addOwnedPurchase("instafullsizepropack", TestStore.PRO_PURCHASE, TestStore.sign(keys, TestStore.PRO_PURCHASE));
        billing.addOwnedPurchase("other", other, TestStore.sign(otherKeys, other));
        IabHelper helper = setUp(TestStore.publicKey(keys));

        List<Inventory> inventories = new ArrayList<Inventory>();
        List<Boolean> onMainThread = new ArrayList<Boolean>();
        helper.queryInventoryAsync((result, inventory) -> {
            results.add(result);
            inventories.add(inventory);
            // The listener must be called on the main looper; the check below reads this flag.
            onMainThread.add(Looper.myLooper() == Looper.getMainLooper());
        });
        Host.settle();

        assertTrue(lastResult().isSuccess());
        assertTrue(onMainThread.get(0));
        assertEquals("instafullsizepropack", inventories.get(0).getPurchase("instafullsizepropack").getSku());
        assertNull(inventories.get(0).getPurchase("other"));
    }

    @Test
    public void purchaseResultsSucceedOnlyWhenOkAndVerified() throws Exception {
        KeyPair keys = TestStore.keys();
        String signature = TestStore.sign(keys, TestStore.PRO_PURCHASE);

        Host.installBilling(new BillingServiceStandIn());
        IabHelper refusing = setUp(TestStore.publicKey(keys));
        refusing.launchPurchaseFlow(activity, "instafullsizepropack", REQUEST, purchaseListener, "");
        // The default BillingServiceStandIn answers the purchase request with response 4, and the
        // listener gets a null purchase.
        assertEquals(4, lastResult().getResponse());
        assertNull(purchases.get(0));

        Host.installBilling(new TestStore());
        IabHelper helper = setUp(TestStore.publicKey(keys));
        // Three answers in order. The first has code 0 and a signature that does not verify. The
        // second has code 6 and a good signature. The third has code 0 and a good signature. Only
        // the last may succeed.
        Intent[] answers = {
                TestStore.answer(0, TestStore.PRO_PURCHASE, "AAAA"),
                TestStore.answer(6, TestStore.PRO_PURCHASE, signature),
                TestStore.answer(0, TestStore.PRO_PURCHASE, signature)};

        helper.launchPurchaseFlow(activity, "instafullsizepropack", REQUEST, purchaseListener, "");
        assertNotNull(shadowOf(activity).getNextStartedActivityForResult());
        // A result for another request code is not consumed, so the pending flow is still open for
        // the cancel below.
        assertFalse(helper.handleActivityResult(REQUEST + 1, Activity.RESULT_OK, answers[2]));
        // A cancel with no data is still consumed. It is reported as a failure whose text says the
        // user cancelled.
        assertTrue(helper.handleActivityResult(REQUEST, Activity.RESULT_CANCELED, null));
        assertTrue(lastResult().isFailure());
        assertTrue(lastResult().toString().contains("User canceled"));

        // Each answer gets its own launch before it is handed back under the same request code.
        for (int i = 0; i < answers.length; i++) {
            helper.launchPurchaseFlow(activity, "instafullsizepropack", REQUEST, purchaseListener, "");
            assertTrue(helper.handleActivityResult(REQUEST, Activity.RESULT_OK, answers[i]));
        }
        assertTrue(results.get(results.size() - 3).isFailure());
        assertTrue(results.get(results.size() - 2).isFailure());
        assertTrue(lastResult().isSuccess());
        assertEquals("instafullsizepropack", purchases.get(purchases.size() - 1).getSku());

        // After dispose the helper no longer consumes results, even ones for its own request code.
        helper.dispose();
        assertFalse(helper.handleActivityResult(REQUEST, Activity.RESULT_OK, answers[2]));
    }
}
