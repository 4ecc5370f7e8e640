/*
 * Base contract that the void and refund transaction interfaces extend, giving type, language,
 * cancellability and validation.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLLanguageInformation;

/**
 * A transaction the processor can run
 */
public interface ECLTransactionInterface {
    boolean canCancel();

    ECLValidationErrors validate();

    ECLTransactionType getType();

    ECLLanguageInformation getLanguageInformation();
}
