/*
 * Builds an EMV update request that reports the outcome of an EMV card transaction: the
 * transaction id, the issuer script results and the final TSI. The signature constructor also
 * attaches a signature image with its format. The outcome object is kept and returned by
 * getOutcome.
 */
package com.fenterio.commerce;

import java.io.IOException;
import java.io.InputStream;

class EmvCardOutcomeRequest extends BaseCommerceRequest {
    protected String ssl_transaction_type;
    protected String ssl_image_type;
    protected String ssl_icc_isr;
    protected String ssl_icc_tsi;
    protected String ssl_txn_id;
    protected String ssl_signature_image;
    private ECLEmvCardTransactionOutcome outcome;

    public EmvCardOutcomeRequest(ECLTerminalConfiguration terminalConfig, ClientCredentials credentials,
            ECLEmvCardTransactionOutcome emvTxnOutcome, SignaturePayload payload) {
        // Sets the outcome fields first, then adds the signature's format and compressed image.
        this(terminalConfig, credentials, emvTxnOutcome);
        ssl_image_type = payload.getFormat();
        ssl_signature_image = payload.getCompressedSignature();
    }

    public EmvCardOutcomeRequest(ECLTerminalConfiguration terminalConfig, ClientCredentials credentials,
            ECLEmvCardTransactionOutcome emvTxnOutcome) {
        // No currency code is given, so the inherited currency factor for this request is 0.
        super(terminalConfig, credentials, null);
        ssl_transaction_type = ConvergeTransactionType2.EMV_UPDATE.toString();
        ssl_icc_isr = emvTxnOutcome.getIccIssuerScriptResults();
        ssl_icc_tsi = emvTxnOutcome.getIccFinalTsi();
        ssl_txn_id = emvTxnOutcome.getIdentifier();
        outcome = emvTxnOutcome;
    }

    public ECLEmvCardTransactionOutcome getOutcome() {
        return outcome;
    }

    @Override
    public void processResponse(InputStream stream) throws IOException {

    }

}
