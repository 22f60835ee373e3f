/*
 * Contract for checking whether the pro item is owned and unlocking it.
 */
package hu.alnonor.common.listpage.purchases.inapp;

public interface InAppPaymentsLockHandler {

  public boolean isProBought();

  public void unlockByBuy();
  
}
