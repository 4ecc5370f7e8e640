package com.fenterio.commerce;

abstract class AbstractHistorian implements ECLHistorianInterface  {

    /**
     * Read on every search, so setDispatcher affects later searches but not a wrapper that was
     * already built.
     */
    private ECLDispatcher dispatcher;

    AbstractHistorian(ECLDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    void setDispatcher(ECLDispatcher dispatcher) { this.dispatcher = dispatcher; }

    /**
     * Validates the criteria, then either reports the validation errors or hands the search to doSearch.
     * The listener is wrapped together with the dispatcher before either happens.
     */
    @Override
    public void search(ECLTransactionSearchCriteriaInterface criteria, ECLTransactionSearchListener searchListener) {
        ECLValidationErrors validationErrors = criteria.validate();

        // The listener is wrapped before validation so that both the failure path and doSearch
        // report through the dispatcher.
        ECLTransactionSearchListener dispatchingSearchListener =
                new DispatchingTransactionSearchListener(searchListener, dispatcher);

        // A null error set counts as valid. Criteria that fail validation never reach doSearch.
        if( validationErrors == null || validationErrors.getCount() == 0) {
           doSearch(criteria, dispatchingSearchListener);
        } else {
            dispatchingSearchListener.transactionSearchDidFail(criteria, validationErrors.getError());
        }
    }

    /** Cancels the active search. */
    @Override
    public void cancelSearch() {
        cancelActiveSearch();
    }

    @Override
    public abstract ECLTransactionSearchCriteriaInterface transactionSearchCriteria();

    public abstract void doSearch(ECLTransactionSearchCriteriaInterface criteria, ECLTransactionSearchListener searchListener);

    public abstract void cancelActiveSearch();
}
