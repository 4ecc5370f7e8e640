package com.fenterio.terminal.ingenico;

/**
 * Listener interface used to feedback updates to the consumer for the file write processes.
 *
 */
public interface IngenicoFileWriteListener {

    /**
     * Callback method invoked when the file write process has finished successfully.
     */
    void finishedSuccessfully();

    /**
     * Callback method invoked when the file write process has finished with an error.
     * @param fileWriteResult the result holding the error
     */
    void finishedWithError(IngenicoFileWriteResult fileWriteResult);

    /**
     * Callback method invoked to hold the status of the file write process.
     * @param fileWriteStatus the current status
     */
    void onStatusUpdate(IngenicoFileWriteStatus fileWriteStatus);
}
