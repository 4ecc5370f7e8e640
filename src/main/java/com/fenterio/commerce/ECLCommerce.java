package com.fenterio.commerce;

/**
 * The SDK's entry point: the factories of its parts, and account creation
 */
public class ECLCommerce {
    /** Set by ECLCommerceAndroid.initialize before any account is created. */
    public static CommerceFactories commerceFactories;

    /**
     * Creates an account with the first account factory that accepts the listener.
     * @return the account, or null when no factory accepts the listener
     */
    public static ECLAccountInterface createAccount(ECLAccountListener listener, ECLDispatcher dispatcher) {
        for (AccountFactory factory : commerceFactories.getAccountCreators()) {
            ECLAccountInterface account = factory.createAccount(listener, dispatcher);
            if (account != null)
                return account;
        }
        return null;
    }
}
