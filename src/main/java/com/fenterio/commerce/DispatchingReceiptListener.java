/*
 * Wraps a receipt processing listener. Success and failure notices are posted to a dispatcher and
 * reach the delegate later on that dispatcher. The three localized-text requests return a value,
 * so they call the delegate directly on the caller's thread.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;
import com.fenterio.commerce.datatype.ECLMoney;

import java.math.BigDecimal;

class DispatchingReceiptListener implements ECLReceiptProcessingListener {

  /**
   * Called with no null check, so it must be non-null both when the posted tasks run and during
   * the direct text calls.
   */
  private ECLReceiptProcessingListener delegate;
  private ECLDispatcher dispatcher;
  
  public DispatchingReceiptListener(ECLReceiptProcessingListener del, ECLDispatcher disp) {
    this.delegate = del;
    this.dispatcher = disp;
  }
  
  @Override
  public void receiptDidSucceed(ECLReceiptInterface receipt, ECLReceiptOutputType outputType) {
    // The captured receipt and output type are effectively final, so the anonymous task can read
    // them after this method returns.
    dispatcher.postRunnable(new Runnable() {
      public void run() {
        delegate.receiptDidSucceed(receipt, outputType);
      }
    });
  }

  @Override
  public void receiptDidFail(ECLReceiptInterface receipt, ECLReceiptOutputType outputType, ECCError error) {
    dispatcher.postRunnable(new Runnable() {
      public void run() {
        delegate.receiptDidFail(receipt, outputType, error);
      }
    });
  }
  
  /**
   * This is answered synchronously, unlike the two result callbacks.
   */
  @Override
  public String receiptShouldProvideLocalizedText(ECLReceiptInterface eclri, ECLReceiptTextIdentifier eclrti) {
    return delegate.receiptShouldProvideLocalizedText(eclri, eclrti);
  }
  
  @Override
  public String receiptShouldProvideLocalizedMoneyText(ECLReceiptInterface eclri, ECLMoney em) {
    return delegate.receiptShouldProvideLocalizedMoneyText(eclri, em);
  }
  
  @Override
  public String receiptShouldProvideLocalizedPercentageText(ECLReceiptInterface eclri, BigDecimal bd) {
    return delegate.receiptShouldProvideLocalizedPercentageText(eclri, bd);
  }
  
}
