/*
 * Empty class with no members, not derived from TransactionState.
 */
package com.fenterio.terminal.ingenico.transaction;

public class PlaceholderState {
}
