/*
 * The account types a cardholder can pick: checking or savings.
 */
package com.fenterio.terminal.roam;

public enum RuaAccountType {
    CHECKING,
    SAVINGS
}
