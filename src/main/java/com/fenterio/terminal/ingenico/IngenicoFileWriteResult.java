/*
 * Carries the outcome of a file write process, passed to
 * IngenicoFileWriteListener.finishedWithError, as either an SDK ERROR_ID or an
 * IngenicoFileWriteStatus.
 */
package com.fenterio.terminal.ingenico;

import com.alnolix.rba_sdk.ERROR_ID;

public class IngenicoFileWriteResult {
    private ERROR_ID errorId;
    private IngenicoFileWriteStatus fileWriteStatus;

    /**
     * Sets only the error id; the file write status stays null until setFileWriteStatus is called.
     */
    public IngenicoFileWriteResult(ERROR_ID errorId) {
        this.errorId = errorId;
    }

    /**
     * Sets only the status; the error id stays null until setErrorId is called.
     */
    public IngenicoFileWriteResult(IngenicoFileWriteStatus fileWriteStatus) {
        this.fileWriteStatus = fileWriteStatus;
    }

    public ERROR_ID getErrorId() {
        return errorId;
    }

    public void setErrorId(ERROR_ID errorId) {
        this.errorId = errorId;
    }

    public IngenicoFileWriteStatus getFileWriteStatus() {
        return fileWriteStatus;
    }

    public void setFileWriteStatus(IngenicoFileWriteStatus fileWriteStatus) {
        this.fileWriteStatus = fileWriteStatus;
    }
}
