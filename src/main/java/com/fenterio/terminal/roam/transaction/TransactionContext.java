/*
 * A class with no fields; its only constructor takes no arguments and does nothing.
 */
package com.fenterio.terminal.roam.transaction;

public class TransactionContext
{

    public TransactionContext()
    {

    }
}
