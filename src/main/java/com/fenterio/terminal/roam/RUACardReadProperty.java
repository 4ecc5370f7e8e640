/*
 * Maps the property-name keys of a card read result to constants. The static block builds a
 * name-to-constant map over all fifteen constants, and getCardReadPropertyById resolves keys
 * through it, returning UNKNOWN for names it does not know.
 */
package com.fenterio.terminal.roam;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum RUACardReadProperty
{
    /**
     * UNKNOWN has its own key, "Unknown", so that exact string resolves to it through the map, and
     * any unmatched key reaches it through the fallback.
     */
    UNKNOWN ("Unknown"),
    CARD_EXPIRATION_DATE ("CardExpDate"),
    CARDHOLDER_NAME ("CardHolderName"),
    CARD_TYPE ("CardType"),
    COMMAND ("Command"),
    TRACK_ENCRYPTED ("EncryptedTrack"),
    TRACK_PACKED_ENCRYPTED ("PackedEncryptedTrack"),
    TRACK_DATA_1 ("Track1Data"),
    TRACK_DATA_2 ("Track2Data"),
    DATA_FORMAT_ID ("FormatID"),
    ENCRYPTION_KSN ("KSN"),
    PAN_LAST_4_DIGITS ("Last4PANDigits"),
    PAN ("PAN"),
    RESPONSE_CODE ("ResponseCode"),
    RESPONSE_TYPE ("ResponseType")
    ;

    private static final Map<String, RUACardReadProperty> propertiesById;

    static
    {
        // Keys are whole names, so "PAN" and "Last4PANDigits" are separate entries, with no prefix
        // overlap between them.
        propertiesById = new HashMap<>();
        final EnumSet<RUACardReadProperty> set = EnumSet.allOf(RUACardReadProperty.class);

        for (final RUACardReadProperty p : set)
        {
            propertiesById.put(p.getId(), p);
        }
    }

    private String id = null;
    private RUACardReadProperty(final String id)
    {
        this.id = id;
    }

    public String getId()
    {
        return id;
    }

    public static RUACardReadProperty getCardReadPropertyById(final String cardReadPropertyId)
    {
        // Matching is case-sensitive: "PAN" gives PAN and "Track2Data" gives TRACK_DATA_2, but
        // "pan" or null gives UNKNOWN.
        return (propertiesById.containsKey(cardReadPropertyId)) ? propertiesById.get(cardReadPropertyId) : UNKNOWN;
    }
}
