/*
 * Runs transaction history searches for the account on background threads. doSearch checks that
 * the account and its credentials are still available and fetches account information first when
 * the currency code is not yet known. performSearch then builds a query request and hands it to
 * the HTTP transport with a TransactionSearchReceiver. Failures found before or while sending are
 * reported to the search listener.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;

import java.lang.ref.WeakReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class TransactionSearchOperation extends AbstractHistorian {
	
	private static final Logger logger = LoggerFactory.getLogger(TransactionSearchOperation.class);
	
	private HttpTransport requestQueue;
	/**
	 * A weak reference, so this operation does not keep the account alive. Once the reference is
	 * cleared, searches fail with a bad-request error.
	 */
	private WeakReference<ConvergeAccount> sessionRef;
	
	public TransactionSearchOperation(HttpTransport requestQueue, ConvergeAccount session) {
		super(session.getDispatcher());
		this.requestQueue = requestQueue;
		sessionRef = new WeakReference<ConvergeAccount>(session);
	}

	@Override
	public ECLTransactionSearchCriteriaInterface transactionSearchCriteria() {
		return new TransactionCriteria();
	}

	@Override
	public void cancelActiveSearch() {
		// Cancels through the transport by receiver class, so it targets whatever search the
		// transport has active.
		requestQueue.cancelActiveSearch(TransactionSearchReceiver.class);
	}

	@Override
	public void doSearch(final ECLTransactionSearchCriteriaInterface searchCriteria, final ECLTransactionSearchListener searchListener) {
        Thread searchThread = new Thread() {
            public void run() {
            	// Credentials are built once here and reused even when account information must be
            	// fetched first.
            	final ClientCredentials credentials = getCredentials();
            	final ConvergeAccount session = sessionRef.get();
                if(credentials == null || session == null) {
                	searchListener.transactionSearchDidFail(searchCriteria,
                			new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionRequestBad));
                	
                } else {
                	// The currencyCode has already been found
                	if(session.getCurrencyCode() != null) {
                		// With the currency already known, the search runs directly on this thread
                		// and no account lookup happens.
                		performSearch(searchCriteria,
                				searchListener, credentials, session);
                		return;
                	}
                	
                	// We need the currencyCode before we can run
                	session.retrieveAccountInformation(new ECLAccountInformationRetrievalListener() {

						@Override
						public void accountInformationRetrievalDidSucceed(
								ECLAccountInterface eclai,
								ECLAccountInformation eclai1) {
							// The search is started on a new thread rather than run inside the
							// callback.
							Thread searchThread = new Thread() {
								@Override
								public void run() {
									performSearch(searchCriteria,
											searchListener, credentials, session);
								}
							};
							searchThread.start();
						}

						@Override
						public void accountInformationRetrievalDidFail(
								ECLAccountInterface eclai, ECCError eccError) {
		                	// The account lookup's own error is passed through unchanged.
		                	searchListener.transactionSearchDidFail(searchCriteria, eccError);
						}
                		
                	});
                	
                	
                }
            }
        };
        searchThread.start();
		
	}

	private void performSearch(final ECLTransactionSearchCriteriaInterface searchCriteria,
			final ECLTransactionSearchListener searchListener,
			ClientCredentials credentials, ConvergeAccount session) {
		try {
	    	TransactionQueryRequest txnQuery = new TransactionQueryRequest(session.getTerminalConfiguration(), credentials, searchCriteria, session.getCurrencyCode());
	    	TransactionSearchReceiver receiver = new TransactionSearchReceiver(searchListener, searchCriteria);
	    	// A send that returns false is reported as a bad request. Any exception thrown while
	    	// building or sending maps to a search-failure error.
	    	if(!requestQueue.send(txnQuery, receiver)) {
           	 searchListener.transactionSearchDidFail(searchCriteria,
                        new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionRequestBad));
	    	}
		} catch (Exception e) {
       	 searchListener.transactionSearchDidFail(searchCriteria,
       			 new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionSearchFailure));
		}
		
	}

    private ClientCredentials getCredentials() {
    	ConvergeAccount session = sessionRef.get();
        if(session == null) {
            return null;
        }
        return session.buildCredentials();
    }

}
