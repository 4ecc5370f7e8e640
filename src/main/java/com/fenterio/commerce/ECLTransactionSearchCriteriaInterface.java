/*
 * Collects the filters for a transaction-history search: transaction types, parts of the card
 * number or the full number, a transaction identifier with its date, a date range, a note, a
 * merchant reference, an amount, and paging. Each filter has a matching getAvailabilityOf method
 * that reports whether it can be used, so callers can check before they set it. validate gathers
 * all problems into ECLValidationErrors, while validDateRange checks a single from/to pair and
 * returns one ECCError.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;
import com.fenterio.commerce.datatype.ECLMoney;

import java.util.Date;
import java.util.List;

/**
 * What to search the transaction history for, and what the gateway can search by
 */
public interface ECLTransactionSearchCriteriaInterface {
    /**
     * getTransactionTypes returns the chosen types and getTransactionTypesAvailable returns those
     * that can be chosen; add and remove change the chosen list one type at a time.
     */
    void setTransactionTypesToIncludeToAll();
    void addTransactionTypeToInclude(ECLTransactionType transactionType);
    List<ECLTransactionType> getTransactionTypes();
    List<ECLTransactionType> getTransactionTypesAvailable();
    void removeTransactionTypeToInclude(ECLTransactionType transactionType);
    String getLastFourDigitsOfCardNumber();
    void setLastFourDigitsOfCardNumber(String lastFourDigitsOfCardNumber);
    String getFirstSixDigitsOfCardNumber();
    void setFirstSixDigitsOfCardNumber(String firstSixDigitsOfCardNumber);
    /**
     * The full card number is held as ECCSensitiveData, while the first six and last four digits
     * are plain strings.
     */
    ECCSensitiveData getCardNumber();
    void setCardNumber(ECCSensitiveData cardNumber);
    String getTransactionIdentifier();
    /**
     * The identifier is set together with a date, which getTransactionIdentifierDate returns;
     * there is no setter for the date alone.
     */
    void setTransactionIdentifier(String transactionIdentifier, Date date);
    ECLCriteriaAvailability getAvailabilityOfSearchingForLastFourOfCardNumber();
    ECLCriteriaAvailability getAvailabilityOfSearchingForFirstSixOfCardNumber();
    ECLCriteriaAvailability getAvailabilityOfSearchingForCardNumber();
    ECLCriteriaAvailability getAvailabilityOfSearchingForTransactionIdentifier();
    ECLCriteriaAvailability getAvailabilityOfSearchingForDateRange();
    ECLCriteriaAvailability getAvailabilityOfSearchingForNote();
    ECLCriteriaAvailability getAvailabilityOfSearchingForAmount();
    ECLCriteriaAvailability getAvailabilityOfChangingSearchPageSizeOfResults();
    ECLCriteriaAvailability getAvailabilityOfReturningSpecificPageNumberOfSearchResults();
    ECLCriteriaAvailability getAvailabilityOfSearchingForTransactionTypes();
    ECLCriteriaAvailability getAvailabilityOfSearchingForMerchantTransactionReference();
    /**
     * Page size and page number select a slice of the results; getDefaultPageSize gives a separate
     * page size value, and both paging filters have their own availability checks.
     */
    int getPageSize();
    void setPageSize(int pageSize);
    int getPageNumber();
    void setPageNumber(int pageNumber);
    int getMaximumNumberOfDaysInDateRange();
    Date getFrom();
    void setFrom(Date from);
    Date getTo();
    void setTo(Date to);
    String getNote();
    void setNote(String note);
    String getMerchantTransactionReference();
    void setMerchantTransactionReference(String merchantTransactionReference);
    ECLMoney getAmount();
    void setAmount(ECLMoney amount);
    Date getTransactionIdentifierDate();
    int getDefaultPageSize();
    ECCError validDateRange(Date from, Date to);
    ECLValidationErrors validate();
}
