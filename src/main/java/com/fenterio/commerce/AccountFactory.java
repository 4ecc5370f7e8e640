/*
 * Declares one factory method that builds an account from an account listener and a dispatcher.
 */
package com.fenterio.commerce;

interface AccountFactory {
	ECLAccountInterface createAccount(ECLAccountListener accountListener, ECLDispatcher dispatcher);
}
