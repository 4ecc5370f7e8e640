/*
 * Wraps a card reader transaction listener so that each callback is handed to a dispatcher instead
 * of reaching the listener directly. Every method packs its arguments into a Runnable posted with
 * postRunnable, and that Runnable calls the same method on the wrapped listener with the same
 * arguments. When and on which thread the listener runs therefore depends on the dispatcher.
 * Nothing is filtered, merged or changed on the way.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;
import com.fenterio.commerce.datatype.ECLEmvApplication;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLSessionKeyType;

import java.util.EnumSet;
import java.util.List;

class DispatchingCardReaderTransactionListener implements ECLCardReaderTransactionListener {
    /**
     * Receives every callback as a posted Runnable.
     */
    ECLDispatcher dispatcher;
    /**
     * The wrapped listener that the posted Runnables finally call.
     */
    ECLCardReaderTransactionListener listener;
    DispatchingCardReaderTransactionListener(ECLCardReaderTransactionListener listener, ECLDispatcher dispatcher) {
        this.dispatcher = dispatcher;
        this.listener = listener;
    }

    @Override
    public void cardReaderProvidedSwipeData(final ECLCardReaderInterface reader, final ECLCardReaderTransactionInterface transaction, final ECLMagStripeCardData data) {
        // The parameters are final so the anonymous Runnable can capture them; the values are
        // those at call time.
        dispatcher.postRunnable(new Runnable() {
            @Override
            public void run() {
                listener.cardReaderProvidedSwipeData(reader, transaction, data);
            }
        });
    }

    @Override
    public void cardReaderProvidedEmvData(final ECLCardReaderInterface reader, final ECLCardReaderTransactionInterface transaction, final ECLEmvCardData data) {
        dispatcher.postRunnable(new Runnable() {
            @Override
            public void run() {
                listener.cardReaderProvidedEmvData(reader, transaction, data);
            }
        });
    }

    @Override
    public void cardReaderSignatureRequired(final ECLCardReaderInterface reader, final ECLCardReaderTransactionInterface transaction, final ECLTransactionOutcome outcome, final ECLSignatureRequestReason reason) {
        dispatcher.postRunnable(new Runnable() {
            @Override
            public void run() {
                // Outcome and reason are forwarded unchanged for the listener to act on once the
                // dispatcher runs the task.
                listener.cardReaderSignatureRequired(reader, transaction, outcome, reason);
            }
        });
    }

    @Override
    public void cardReaderSignatureProvided(final ECLCardReaderInterface reader, final ECLCardReaderTransactionInterface transaction, final ECLTransactionOutcome outcome, final ECLSignatureData signature) {
        dispatcher.postRunnable(new Runnable() {
            @Override
            public void run() {
                listener.cardReaderSignatureProvided(reader, transaction, outcome, signature);
            }
        });
    }

    @Override
    public void cardReaderGratuityAmountProvided(final ECLCardReaderInterface reader, final ECLCardReaderTransactionInterface transaction, final ECLTransactionOutcome outcome, final ECLMoney amount) {
        dispatcher.postRunnable(new Runnable() {
            @Override
            public void run() {
                listener.cardReaderGratuityAmountProvided(reader, transaction, outcome, amount);
            }
        });
    }

    @Override
    public void cardReaderTransactionError(final ECLCardReaderInterface reader, final ECLCardReaderTransactionInterface transaction, final ECCError error) {
        dispatcher.postRunnable(new Runnable() {
            @Override
            public void run() {
                listener.cardReaderTransactionError(reader, transaction, error);
            }
        });
    }

    @Override
    public void cardReaderLanguageChanged(final ECLCardReaderInterface reader, final ECLLanguageInformation language) {
        dispatcher.postRunnable(new Runnable() {
            @Override
            public void run() {
                listener.cardReaderLanguageChanged(reader, language);
            }
        });
    }

    @Override
    public void cardReaderTransactionCompleted(final ECLCardReaderInterface reader, final ECLCardReaderTransactionInterface transaction, final ECLTransactionOutcome outcome) {
        dispatcher.postRunnable(new Runnable() {
            @Override
            public void run() {
                listener.cardReaderTransactionCompleted(reader, transaction, outcome);
            }
        });
    }

    @Override
    public void cardReaderProgress(final ECLCardReaderInterface reader, final ECLTransactionProgress progress) {
        dispatcher.postRunnable(new Runnable() {
            @Override
            public void run() {
                listener.cardReaderProgress(reader, progress);
            }
        });
    }

    @Override
    public void cardReaderTransactionStarted(final ECLCardReaderInterface reader, final ECLCardReaderTransactionInterface transaction) {
        dispatcher.postRunnable(new Runnable() {
            @Override
            public void run() {
                listener.cardReaderTransactionStarted(reader, transaction);
            }
        });
    }

    @Override
    public void cardReaderNeedsApplicationSelection(final ECLCardReaderInterface reader, final ECLCardReaderTransactionInterface transaction, final List<ECLEmvApplication> applications) {
        dispatcher.postRunnable(new Runnable() {
            @Override
            public void run() {
                listener.cardReaderNeedsApplicationSelection(reader, transaction, applications);
            }
        });
    }

    @Override
    public void cardReaderConfigurationNeedsSessionKeys(final ECLCardReaderInterface reader, final ECLCardReaderTransactionInterface transaction, final EnumSet<ECLSessionKeyType> keys) {
        dispatcher.postRunnable(new Runnable() {
            @Override
            public void run() {
                listener.cardReaderConfigurationNeedsSessionKeys(reader, transaction, keys);
            }
        });
    }
}
