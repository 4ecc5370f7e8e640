/* Stand-in for the mobile card reader SDK (com.roam.roamreaderunifiedapi), which no registry serves: only the members the wrapper calls. */
package com.roam.roamreaderunifiedapi.callback;

/** Follows a Bluetooth pairing requested over the audio jack. */
public interface AudioJackPairingListener {
    void onPairConfirmation(String passkey, String devicePublicKey);

    void onPairSucceeded();

    void onPairNotSupported();

    void onPairFailed();
}
