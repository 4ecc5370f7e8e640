/*
 * Configures which search criteria this search accepts: date range, card number, last four digits
 * and transaction identifier are optional, the other criteria set here are NEVER, and no
 * transaction types are offered.
 */
package com.fenterio.commerce;

import java.util.ArrayList;
import java.util.List;

class TransactionCriteria extends TransactionSearchCriteria {

    public TransactionCriteria() {
        pageNumberAvailability = ECLCriteriaAvailability.NEVER;
        pageSizeAvailability = ECLCriteriaAvailability.NEVER;
        amountAvailability = ECLCriteriaAvailability.NEVER;
        dateRangeAvailability = ECLCriteriaAvailability.OPTIONAL;
        transactionTypesAvailability = ECLCriteriaAvailability.NEVER;
        cardNumberAvailability = ECLCriteriaAvailability.OPTIONAL;
        firstSixDigitsAvailability = ECLCriteriaAvailability.NEVER;
        lastFourDigitsAvailability = ECLCriteriaAvailability.OPTIONAL;
        transactionIdentifierAvailability = ECLCriteriaAvailability.OPTIONAL;
        noteAvailability = ECLCriteriaAvailability.NEVER;

        minimumNumberOfDaysInDateRange = 0;
        // A date range may span from 0 up to 31 days.
        maximumNumberOfDaysInDateRange = 31;
    }

    @Override
    public List<ECLTransactionType> getTransactionTypesAvailable() {
        // Returns a new empty list on each call, which matches transactionTypesAvailability being
        // NEVER.
        return new ArrayList<ECLTransactionType>();
    }
}
