package com.fenterio.terminal.ingenico;

import com.alnolix.rba_sdk.PARAMETER_ID;
import com.alnolix.rba_sdk.RBA_API;

public class IngenicoPinDataReader {

    private IngenicoConfigurationHelper configHelper = IngenicoConfigurationHelperProvider.getConfigurationHelper();

    //
    // Class visibility
    //

    /**
     * Default constructor.
     */
    public IngenicoPinDataReader() {
        super();
    }

    //
    // Public contract
    //

    /**
     * Reads the PIN Data from the RBA Response Object and converts the string
     * to the object.
     */
    public IngenicoPinData readPinData(final IngenicoRbaWrapper rbaWrapper) {

        // Reads whatever PIN data the SDK last stored, so this is meaningful only after a PIN
        // entry response has arrived.
        PARAMETER_ID parameterId = PARAMETER_ID.P31_RES_PIN_DATA;
        String SSStringPinData = RBA_API.GetParam(parameterId);
        return splitPinData(rbaWrapper, SSStringPinData);
    }

    /**
     * Wrapper for the splitPinData method.
     */
    public IngenicoPinData parsePinData(final IngenicoRbaWrapper rbaWrapper, final String pinDataString) {

        return splitPinData(rbaWrapper, pinDataString);
    }

    //
    // Private
    //

    /**
     * Splits Pin Data into the components of the data object.
     */
    private IngenicoPinData splitPinData(final IngenicoRbaWrapper rbaWrapper, final String pinData) {

        final IngenicoPinData retVal = new IngenicoPinData();

        // Encryption method
        String xstrControl = configHelper.readConfigurationParameter(rbaWrapper,
                "6",
                "7");

        // Set the encryption method
        final IngenicoPinEntryEncryptionMethod enm = IngenicoPinEntryEncryptionMethod.getMethodById(xstrControl);
        // The split below depends on the configured method, not on the content of pinData.
        retVal.setEncryptionMethod(enm);

        // Other data
        if (enm == IngenicoPinEntryEncryptionMethod.DUKPT) {

            // Split into data and ksn

            int dataLength = pinData.length();
            // For DUKPT the last 20 characters are the KSN and the rest is the PIN block. For
            // example, 36 characters gives a 16-character block. Input shorter than 20 characters
            // makes substring throw.
            int keyIdLength = 20;
            int splitPoint = dataLength - keyIdLength;

            retVal.setKsn(pinData.substring(splitPoint, dataLength));
            retVal.setPinData(pinData.substring(0, splitPoint));

        }
        else {

            // Get the PIN Data

            retVal.setPinData(pinData);
        }

        return retVal;

    }

}
