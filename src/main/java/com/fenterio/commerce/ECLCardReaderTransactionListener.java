/*
 * Declares the callbacks a card reader makes while it runs a transaction. Each callback names the
 * reader that raised it, so one implementation can serve several readers. All but the language and
 * progress callbacks also name the transaction. Card data arrives either as mag-stripe or as EMV
 * data. The signature and gratuity callbacks carry the outcome they belong to, together with the
 * value the reader captured.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;
import com.fenterio.commerce.datatype.ECLEmvApplication;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLSessionKeyType;

import java.util.EnumSet;
import java.util.List;

/**
 * Receives the events of a transaction running on a card reader.
 */
public interface ECLCardReaderTransactionListener {
    void cardReaderProvidedSwipeData(ECLCardReaderInterface reader, ECLCardReaderTransactionInterface transaction, ECLMagStripeCardData data);
    void cardReaderProvidedEmvData(ECLCardReaderInterface reader, ECLCardReaderTransactionInterface transaction, ECLEmvCardData data);
    void cardReaderSignatureRequired(ECLCardReaderInterface reader, ECLCardReaderTransactionInterface transaction, ECLTransactionOutcome outcome, ECLSignatureRequestReason reason);
    void cardReaderSignatureProvided(ECLCardReaderInterface reader, ECLCardReaderTransactionInterface transaction, ECLTransactionOutcome outcome, ECLSignatureData signature);
    void cardReaderGratuityAmountProvided(ECLCardReaderInterface reader, ECLCardReaderTransactionInterface transaction, ECLTransactionOutcome outcome, ECLMoney amount);
    /**
     * Carries an ECCError and no outcome, unlike the completion callback.
     */
    void cardReaderTransactionError(ECLCardReaderInterface reader, ECLCardReaderTransactionInterface transaction, ECCError error);
    /**
     * Has no transaction argument, so it can report a language change that is not tied to a
     * transaction.
     */
    void cardReaderLanguageChanged(ECLCardReaderInterface reader, ECLLanguageInformation language);
    void cardReaderTransactionCompleted(ECLCardReaderInterface reader, ECLCardReaderTransactionInterface transaction, ECLTransactionOutcome outcome);
    void cardReaderProgress(ECLCardReaderInterface reader, ECLTransactionProgress progress);
    void cardReaderTransactionStarted(ECLCardReaderInterface reader, ECLCardReaderTransactionInterface transaction);
    void cardReaderNeedsApplicationSelection(ECLCardReaderInterface reader, ECLCardReaderTransactionInterface transaction, List<ECLEmvApplication> applications);
    /**
     * The set lists the session key types named in this request.
     */
    void cardReaderConfigurationNeedsSessionKeys(ECLCardReaderInterface reader, ECLCardReaderTransactionInterface transaction, EnumSet<ECLSessionKeyType> keys);
}
