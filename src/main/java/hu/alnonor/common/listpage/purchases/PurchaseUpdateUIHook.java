/*
 * Callback a manager invokes once an unlock is recorded, so the UI can refresh.
 */
package hu.alnonor.common.listpage.purchases;

public interface PurchaseUpdateUIHook {

    void purchaseHappened();
}
