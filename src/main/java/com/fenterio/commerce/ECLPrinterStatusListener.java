/*
 * Reports a failed printer status refresh together with a list of errors.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;

import java.util.List;

public interface ECLPrinterStatusListener {
    void refreshStatusDidFail(ECLPrinterInterface printer, List<ECCError> errors);
}
