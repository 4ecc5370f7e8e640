/* Stand-in for the mobile card reader SDK (com.roam.roamreaderunifiedapi), which no registry serves: only the members the wrapper calls. */
package com.roam.roamreaderunifiedapi.constants;

public enum ResponseType {
    UNKNOWN, LIST_OF_AIDS, CONTACT_AMOUNT_DOL, MAGNETIC_CARD_DATA, CONTACTLESS_ONLINE_DOL
}
