/*
 * Declares an empty class with no fields or methods.
 */
package com.fenterio.terminal.ingenico.transaction;

public class PlaceholderTransactionState {
}
