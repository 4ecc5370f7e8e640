/*
 * Dagger factory for the commerce-converge version entry. Each get() asks the module for a new
 * one-element list and wraps it in an immutable singleton set.
 */
package com.fenterio.commerce;

import dagger.internal.Factory;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public final class ConvergeVersionInfoModule_ProvidesConvergeCommerceVersionInfoFactory implements Factory<Set<List<ECLVersionInfo>>> {

    private final ConvergeVersionInfoModule module;

    public ConvergeVersionInfoModule_ProvidesConvergeCommerceVersionInfoFactory(ConvergeVersionInfoModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public Set<List<ECLVersionInfo>> get() {
        // Only the commerce-converge list is produced here; the Android-Converge list has its own
        // factory.
        return Collections.singleton(module.provideConvergeVersionInfo());
    }

    public static Factory<Set<List<ECLVersionInfo>>> create(ConvergeVersionInfoModule module) {
        return new ConvergeVersionInfoModule_ProvidesConvergeCommerceVersionInfoFactory(module);
    }
}
