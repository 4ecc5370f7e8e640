/*
 * Builds a SIGNATURE request that attaches a signature payload to an earlier transaction. It takes
 * the transaction id from that outcome and the image type and data from the payload.
 */
package com.fenterio.commerce;

class SignatureTransaction extends TransactionRequest2 {
    public String ssl_txn_id;
    public String ssl_image_type;
    public String ssl_signature_image;

    private ECLTransactionOutcome originalOutcome;

    public SignatureTransaction(ECLTerminalConfiguration terminalConfiguration, ClientCredentials clientCredentials, SignaturePayload payload, ECLTransactionOutcome originalOutcome) {
        super(terminalConfiguration, clientCredentials, ConvergeTransactionType2.SIGNATURE);
        ssl_txn_id = originalOutcome.getIdentifier();
        ssl_image_type = payload.getFormat();
        ssl_signature_image = payload.getCompressedSignature();
        // Kept so the outcome being signed can be read back through getOriginalOutcome.
        this.originalOutcome = originalOutcome;
    }

    protected ECLTransactionOutcome getOriginalOutcome() {
        return originalOutcome;
    }

}
