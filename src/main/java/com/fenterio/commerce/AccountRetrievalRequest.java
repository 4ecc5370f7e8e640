/*
 * Account-retrieval request sent as a TERMINAL_SETUP transaction; createResponse makes its reply
 * parse into the AccountInformationResponse that the handler casts to.
 */
package com.fenterio.commerce;

/*[ Internal Use Only ]*/
class AccountRetrievalRequest extends TransactionRequest2 {
    public AccountRetrievalRequest( ECLTerminalConfiguration terminalConfiguration, ClientCredentials credentials ) {
        super( terminalConfiguration, credentials, ConvergeTransactionType2.TERMINAL_SETUP);
    }

    @Override
    protected TransactionResponse createResponse() {
        return new AccountInformationResponse();
    }
}
