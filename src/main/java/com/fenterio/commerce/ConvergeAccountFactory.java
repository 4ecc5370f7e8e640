/*
 * Creates accounts for the factory interface. A ConvergeAccount is built only when the listener is
 * an ECLConvergeAccountListener; for any other listener, including null, both methods return null.
 */
package com.fenterio.commerce;

class ConvergeAccountFactory implements AccountFactory {
    @Override
    public ECLAccountInterface createAccount( ECLAccountListener listener, ECLDispatcher dispatcher ) {
        return createConvergeAccount(listener, dispatcher);
    }

    public BaseAccount createConvergeAccount( ECLAccountListener listener, ECLDispatcher dispatcher ) {
        ConvergeAccount convergeAccount = null;
        if ( listener instanceof ECLConvergeAccountListener ) {
            ECLConvergeAccountListener eclListener = (ECLConvergeAccountListener)listener;
            convergeAccount = new ConvergeAccount( eclListener, dispatcher );
        }
        return convergeAccount;
    }
}
