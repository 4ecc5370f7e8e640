/*
 * Maps two-digit device status indicator codes to enum constants, looked up through a static map
 * built from every constant's id.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoStatusIndicator {
    Offline("00"),
    SlideInsertTapCard("01"),
    TransactionType("02"),
    EnterPin("03"),
    Amount("04"),
    Processing("05"),
    ApprovedDeclined("06"),
    PleaseSign("10"),
    SignatureAccepted("11"),
    CardInputCapture("12"),
    CardInputDataAvailable("13"),
    SelectLanguage("14"),
    AdvertisingOfflineAdvertising("15"),
    Menu("16"),
    Textbox("17"),
    EMV("18"),
    WIC("19"),
    SmartCard("20"),
    Idle("99"),
    /**
     * Empty and null ids each have their own constant, so "" returns Undefined_Empty and null
     * returns Undefined_Null; HashMap accepts the null key.
     */
    Undefined_Empty(""),
    Undefined_Null(null);

    private static final Map<String,IngenicoStatusIndicator> idMap = new HashMap<>();

    // Static block
    static
    {
        EnumSet<IngenicoStatusIndicator> allValues = EnumSet.allOf(IngenicoStatusIndicator.class);
        for(IngenicoStatusIndicator status : allValues) {
            // Reads the private id field directly, because the enum has no getter for it.
            idMap.put(status.id, status);
        }
    }

    // Enum values
    private String id;

    // Constructor
    IngenicoStatusIndicator(String id) {
        this.id = id;
    }

    // Getter
    public static IngenicoStatusIndicator getStatusIndicatorById(String id) {
        // Unlisted codes such as "07" return null.
        return  idMap.get(id);
    }
}
