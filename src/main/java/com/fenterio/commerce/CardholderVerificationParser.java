/*
 * Maps a verification code string to an ECLCardholderVerificationMethod by its first two
 * characters. Each group of codes in the arrays below maps to one method.
 */
package com.fenterio.commerce;

import java.util.Arrays;

class CardholderVerificationParser {

    private static final String[] FAILED_CODES =                    new String[]{"00" , "40"};
    private static final String[] PIN_CODES =                       new String[]{"01" , "41" , "02" , "42" , "04" , "44"};
    private static final String[] PIN_AND_SIGNATURE_CODES =         new String[]{"03" , "43" , "05" , "45"};
    private static final String[] SIGNATURE_CODES =                 new String[]{"1E" , "5E"};
    private static final String[] NO_CVM_CODES =                    new String[]{"1F" , "5F"};

    /**
     * Null or empty input gives UNKNOWN; otherwise the first two characters are checked against
     * each array in turn. For example, "4203" gives "42", which is in PIN_CODES, so the result is
     * PIN. The match is case-sensitive, so "1e" gives UNKNOWN. A one-character input makes
     * substring(0,2) throw StringIndexOutOfBoundsException.
     */
    public static ECLCardholderVerificationMethod parseMethod(String cvmCode){
        if (cvmCode == null || cvmCode.isEmpty()) { return ECLCardholderVerificationMethod.UNKNOWN; }
        if (Arrays.asList(FAILED_CODES).contains( cvmCode.substring(0,2) )) { return ECLCardholderVerificationMethod.FAILED; }
        if (Arrays.asList(PIN_CODES).contains( cvmCode.substring(0,2) )) { return ECLCardholderVerificationMethod.PIN; }
        if (Arrays.asList(PIN_AND_SIGNATURE_CODES).contains( cvmCode.substring(0,2) )) { return ECLCardholderVerificationMethod.PIN_AND_SIGNATURE; }
        if (Arrays.asList(SIGNATURE_CODES).contains( cvmCode.substring(0,2) )) { return ECLCardholderVerificationMethod.SIGNATURE; }
        if (Arrays.asList(NO_CVM_CODES).contains( cvmCode.substring(0,2) )) { return ECLCardholderVerificationMethod.NO_CVM_REQUIRED; }
        return ECLCardholderVerificationMethod.UNKNOWN;
    }

}
