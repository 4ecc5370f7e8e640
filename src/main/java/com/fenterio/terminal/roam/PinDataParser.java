/*
 * Splits an encrypted PIN string into PIN data and key serial number for DUKPT, which is the only
 * encryption method this parser sets.
 */
package com.fenterio.terminal.roam;

public class PinDataParser {

  public RuaPinData parseDefault() {
    return buildPinData(null);
  }

  public RuaPinData parse(String encryptedPinData) {
    return buildPinData(encryptedPinData);
  }


  private RuaPinData buildPinData(String encryptedPinData) {
    RuaPinData pinData = new RuaPinData();

    RuaPinEntryEncryptionMethod encryptionMethod = RuaPinEntryEncryptionMethod.DUKPT;
    pinData.setEncryptionMethod(encryptionMethod);

    // Since the method is fixed to DUKPT, the else branch is reached only for null input, which
    // leaves the PIN data null and no KSN set.
    if (encryptionMethod == RuaPinEntryEncryptionMethod.DUKPT && encryptedPinData != null) {
      int end = encryptedPinData.length();
      int keySequenceNumberLength = 20;
      // Input must be at least 20 characters, or substring throws; e.g. a 36-character string
      // gives PIN data from 0 to 15 and KSN from 16 to 35.
      int start = end - keySequenceNumberLength;


      pinData.setKsn(encryptedPinData.substring(start, end));
      pinData.setPinData(encryptedPinData.substring(0, start));
    } else {
      pinData.setPinData(encryptedPinData);
    }

    return pinData;
  }
}
