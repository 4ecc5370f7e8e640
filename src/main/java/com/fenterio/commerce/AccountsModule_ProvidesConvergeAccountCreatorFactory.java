/*
 * Dagger Factory for the AccountsModule set contribution: each get call asks the module for a new
 * account factory and wraps it in a one-element set, which Dagger merges into the full set of
 * AccountFactory bindings.
 */
package com.fenterio.commerce;

import dagger.internal.Factory;

import java.util.Collections;
import java.util.Set;

public final class AccountsModule_ProvidesConvergeAccountCreatorFactory implements Factory<Set<AccountFactory>> {

    private final AccountsModule module;

    public AccountsModule_ProvidesConvergeAccountCreatorFactory(AccountsModule module) {
        // The assert only runs when assertions are enabled; otherwise a null module surfaces later
        // as a NullPointerException inside get.
        assert( module != null );
        this.module = module;
    }

    @Override
    public Set<AccountFactory> get() {
        return Collections.singleton(module.createAccountCreator());
    }

    public static Factory<Set<AccountFactory>> create(AccountsModule module) {
        return new AccountsModule_ProvidesConvergeAccountCreatorFactory(module);
    }


}
