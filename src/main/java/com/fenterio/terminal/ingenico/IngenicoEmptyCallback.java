/*
 * Callback with no state; reset has nothing to clear and does nothing.
 */
package com.fenterio.terminal.ingenico;

public class IngenicoEmptyCallback {

    public IngenicoEmptyCallback() {
        super();
    }

    public void reset() {
        // Nothing to do
    }

}
