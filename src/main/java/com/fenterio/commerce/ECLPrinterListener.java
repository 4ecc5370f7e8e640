/*
 * Reports how a print ended: success, or failure with an ECCError.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;

public interface ECLPrinterListener {
    void printDidSucceed(ECLPrinterInterface printer);

    void printDidFail(ECLPrinterInterface printer, ECCError error);
}
