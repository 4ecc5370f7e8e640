package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reports a printer's status refresh on the callback dispatcher; it has no listener to hand it to,
 * so the report is logged.
 */
class PrinterStatusListenerDispatcher implements ECLPrinterStatusListener {
    private static final Logger LOG = LoggerFactory.getLogger(PrinterStatusListenerDispatcher.class);

    private ECLDispatcher dispatcher;

    PrinterStatusListenerDispatcher(ECLDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public void refreshStatusDidFail(final ECLPrinterInterface printer, final List<ECCError> errors) {
        dispatcher.postRunnable(new Runnable() {
            public void run() {
                LOG.info("refresh status of {} failed: {}", printer.getPrinterName(), errors);
            }
        });
    }
}
