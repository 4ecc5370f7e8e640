/*
 * Checked exception that carries an IngenicoVariableResponseStatus, set by the constructor and
 * read back through getStatus.
 */
package com.fenterio.terminal.ingenico;

public class IngenicoVariableStatusException extends Exception {

    private static final long serialVersionUID = 3507266837988493639L;

    // Members

    private IngenicoVariableResponseStatus status = null;

    // Constructors

    public IngenicoVariableStatusException(final IngenicoVariableResponseStatus statusResponse) {

        this.status = statusResponse;

    }

    public IngenicoVariableResponseStatus getStatus() {

        return this.status;
    }

}
