/*
 * A search takes criteria of the type transactionSearchCriteria returns and reports to a listener;
 * cancelSearch names no search.
 */
package com.fenterio.commerce;

/**
 * Searches the gateway's transaction history
 */
public interface ECLHistorianInterface {
    void search(ECLTransactionSearchCriteriaInterface criteria, ECLTransactionSearchListener listener);

    void cancelSearch();

    ECLTransactionSearchCriteriaInterface transactionSearchCriteria();
}
