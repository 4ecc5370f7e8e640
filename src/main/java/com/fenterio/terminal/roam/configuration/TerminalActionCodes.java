package com.fenterio.terminal.roam.configuration;

import com.roam.roamreaderunifiedapi.constants.Parameter;

/**
 * Terminal action codes (TAC default, denial, online) sent with the EMV transaction data. The
 * configuration holds none, so the values are the usual ones for an online-only terminal; American
 * Express applications (RID A000000025) take their own.
 */
public class TerminalActionCodes {
    private static final String AMEX_RID = "A000000025";

    private TerminalActionCodes() {
    }

    /**
     * @param aid the selected application, may be null
     * @param which TerminalActionCodeDefault, TerminalActionCodeDenial or TerminalActionCodeOnline
     * @return ten hex digits; null for any other parameter
     */
    public static String forApplication(String aid, Parameter which, RoamConfiguration configuration) {
        boolean amex = aid != null && aid.toUpperCase().startsWith(AMEX_RID);

        switch (which) {
            case TerminalActionCodeDefault:
                return amex ? "C800000000" : "DC4000A800";
            case TerminalActionCodeDenial:
                return "0010000000";
            case TerminalActionCodeOnline:
                return amex ? "C800000000" : "DC4004F800";
            default:
                return null;
        }
    }
}
