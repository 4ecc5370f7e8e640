/*
 * Base class for the results of card reader operations. Only onError must be implemented; every
 * other callback has an empty body, so a subclass overrides just the results it cares about and
 * all other events are ignored. Most operations report through a pair of methods: one for success
 * and one for failure, where the failure carries an ECLCommerceError.
 */
package com.fenterio.commerce;

import com.fenterio.terminal.ingenico.IngenicoCardData;

import java.util.Map;

abstract class RBATransactionListener {

  public abstract void onError(ECLCommerceError error);

  // Card reader transactions
  public void onDeviceStatusCompleted(CardReaderDeviceStatus deviceStatus) {}
  public void onDeviceStatusFailure(ECLCommerceError error) {}

  public void onRebootDeviceStarting() {}
  public void onRebootDeviceFailure(ECLCommerceError error) {}

  public void onResetDeviceStateSuccess() {}
  public void onResetDeviceStateFailure(ECLCommerceError error) {}

  public void onCardReadDataAvailable(IngenicoCardData cardData) {}
  public void onCardReadFailure(ECLCommerceError error) {}

  public void onPinEntryDataAvailable(ECLCardReaderPin cardReaderPin) {}
  public void onPinEntryFailure(ECLCommerceError error) {}

  public void onAuthorizationRequest(String authResponseCd, String authRefCd, IngenicoCardData cardData) {}
  /**
   * EMV authorization data arrives as a map of string keys to string values, not as
   * IngenicoCardData like the card-read and authorization callbacks.
   */
  public void onEmvAuthorizationRequest(Map<String, String> emvData) {}

  public void onSignatureCaptureDataAvailable(ECLSignatureData signatureData) {}
  public void onSignatureCaptureFailure(ECLCommerceError error) {}

  /**
   * Both form callbacks pass the Form, so one listener can tell which form request a result
   * belongs to.
   */
  public void onFormShown(ECLCardReaderInterface.Form form) {}

  public void onShowFormError(ECLCardReaderInterface.Form form, ECLCommerceError error) {}

  public void onConfirmAmount(boolean success) {}
  public void onConfirmAmountFailure(ECLCommerceError error) {}

  // Keys Update
  public void onKeysUpdateCompleted(final ECLCardReaderKeysResult keys) {}
  public void onKeysUpdateFailure(final ECLCommerceError error) {}

  // MAC Value calculation
  public void onCalculateMacValueCompleted(ECLMacValueData macValueData) {}
  public void onCalculateMacValueFailure(ECLCommerceError error) {}
  /**
   * Reports a completed check through the boolean. Failures of the check are reported separately
   * through onValidateMacValueFailure.
   */
  public void onValidateMacValueCompleted(boolean valid) {}
  public void onValidateMacValueFailure(ECLCommerceError error) {}
  public void onLoadSessionKeysCompleted() {}
  public void onLoadSessionKeysFailure(ECLCommerceError error) {}
}
