/*
 * Dagger module that contributes a ConvergeAccountFactory into the injected set of AccountFactory
 * bindings.
 */
package com.fenterio.commerce;

import dagger.Provides;

@dagger.Module
public class AccountsModule {
    @Provides(type = Provides.Type.SET)
    AccountFactory createAccountCreator() {
        return new ConvergeAccountFactory();
    }

}
