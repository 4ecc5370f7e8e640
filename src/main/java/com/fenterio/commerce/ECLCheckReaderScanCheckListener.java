/*
 * Receives the scanned checks on success, or an ECLCommerceError together with the list of scan
 * results on failure.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.checkreader.ECLCheckData;
import com.fenterio.commerce.datatype.checkreader.ECLCheckScanResult;

import java.util.List;

public interface ECLCheckReaderScanCheckListener {
    void checkReaderProvidedScanData(List<ECLCheckData> data);

    void checkReaderScanDataError(ECLCommerceError error, List<ECLCheckScanResult> results);
}
