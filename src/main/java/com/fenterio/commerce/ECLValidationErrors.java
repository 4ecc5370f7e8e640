package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;

import java.util.ArrayList;
import java.util.List;

/**
 * The errors found while validating a transaction, tender or search criteria
 */
public class ECLValidationErrors {
    private final List<ECCError> errors = new ArrayList<>();

    public ECLValidationErrors() {
    }

    /**
     * Merge several validation results, in list order; null entries are skipped.
     */
    static ECLValidationErrors merge(List<ECLValidationErrors> list) {
        ECLValidationErrors merged = new ECLValidationErrors();
        for (ECLValidationErrors current : list) {
            if (current != null)
                merged.errors.addAll(current.errors);
        }
        return merged;
    }

    public void addError(ECLCommerceError.Codes code) {
        addErrorCode(code);
    }

    public void addErrorCode(ECLCommerceError.Codes code) {
        errors.add(new ECLCommerceError(code));
    }

    public void addError(ECCError error) {
        errors.add(error);
    }

    public int getCount() {
        return errors.size();
    }

    /**
     * @return null when there is no error, else one ECLTransactionValidationFail holding them all
     */
    public ECCError getError() {
        if (errors.isEmpty())
            return null;
        return ECLCommerceError.withNestedErrors(ECLCommerceError.Codes.ECLTransactionValidationFail, errors);
    }

    public List<ECCError> getErrors() {
        return new ArrayList<>(errors);
    }
}
