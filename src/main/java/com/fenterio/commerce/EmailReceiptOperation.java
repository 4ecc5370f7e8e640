/*
 * Emails a receipt for a completed transaction by sending an email receipt request on a background
 * thread. It reads credentials and terminal configuration from the account held in accountRef and
 * takes the transaction identifier from the receipt. A ReceiptRequestReceiver then sends the
 * request on the shared HTTP transport and reports the result to the listener.
 */
package com.fenterio.commerce;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class EmailReceiptOperation extends ReceiptProcessorBase {
	
	private static final Logger logger = LoggerFactory.getLogger(EmailReceiptOperation.class);
    private HttpTransport requestQueue;

    public EmailReceiptOperation(ECLDispatcher dispatcher, BaseAccount baseSession, HttpTransport requestQueue) {
        super(dispatcher, baseSession);
        this.requestQueue = requestQueue;
    }

    @Override
    public List<ECLReceiptOutputType> supportedOutputsForCurrentTransaction() {
        // Current and historical transactions offer the same three outputs.
        return Arrays.asList(ECLReceiptOutputType.PRINTER, ECLReceiptOutputType.EMAIL, ECLReceiptOutputType.FILE);
    }

    @Override
    public List<ECLReceiptOutputType> supportedOutputsForHistoricalTransaction() {
       return Arrays.asList(ECLReceiptOutputType.PRINTER, ECLReceiptOutputType.EMAIL, ECLReceiptOutputType.FILE);
    }


    /**
     * Returns null once the account reference is empty. The account must be a ConvergeAccount, or
     * the cast throws.
     */
    private ClientCredentials getCredentials() {
    	ConvergeAccount session = (ConvergeAccount)accountRef.get();
        if(session == null) {
            return null;
        }
        return session.buildCredentials();
    }

    private ECLTerminalConfiguration getTerminalConfiguration() {
        ConvergeAccount session = (ConvergeAccount)accountRef.get();
        return (session != null) ? session.getTerminalConfiguration() : null;
    }

	@Override
	protected void sendEmail(final ReceiptBase receipt, final String emailAddress, final boolean updateCustomerEmail, final ECLReceiptProcessingListener listener) {
		
        // The work runs on a new thread, so sendEmail returns at once and the listener is called
        // from that thread.
        Thread receiptThread = new Thread() {
            public void run() {
            	
            	// Checks run in this order: receipts that are not a ReceiptInfoProvider, then
            	// missing credentials, then missing terminal configuration. Each failure reports
            	// once through receiptDidFail and stops the thread.
            	if(!(receipt instanceof ReceiptInfoProvider)) {
            		listener.receiptDidFail(receipt, ECLReceiptOutputType.EMAIL, 
            				new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionReceiptValidationUnsupportedOutputType));
            		return;
            	}
            	
            	ClientCredentials credentials = getCredentials();
                if(credentials == null) {
                	listener.receiptDidFail(receipt, ECLReceiptOutputType.EMAIL, 
                			new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionInvalidCredentials));
                	return;
                }
                
                ECLTerminalConfiguration terminalConfig = getTerminalConfiguration();
                if(terminalConfig == null) {
                	listener.receiptDidFail(receipt, ECLReceiptOutputType.EMAIL,
                            new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionInvalidTerminalConfiguration));
                	return;
                }
                
                // Grab the original identifier
                ReceiptInfoProvider infoProvider = (ReceiptInfoProvider)receipt;
                String transactionIdentifier = infoProvider.getTransactionIdentifier();

                // Send a request
                EmailReceiptRequest request = new EmailReceiptRequest(terminalConfig, credentials, emailAddress, transactionIdentifier);
                // The request asks to update the stored customer email only when the caller
                // requested it. Otherwise the request's default is left as it is.
                if(updateCustomerEmail) {
                    request.updateCustomerEmailAddressStoredInTransaction(true);
                }
                new ReceiptRequestReceiver(request, listener).execute(requestQueue, receipt);
            }
        };
        receiptThread.start();
	}

}
