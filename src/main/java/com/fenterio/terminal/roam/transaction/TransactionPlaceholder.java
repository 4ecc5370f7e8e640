/*
 * Declares an empty class with no fields or behaviour.
 */
package com.fenterio.terminal.roam.transaction;

public class TransactionPlaceholder {
}
