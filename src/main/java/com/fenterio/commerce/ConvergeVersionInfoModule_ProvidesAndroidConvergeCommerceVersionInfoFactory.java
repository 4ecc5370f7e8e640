/*
 * Dagger factory that wraps the module's Android-Converge version list in an immutable one-element
 * set. get() calls the module each time, so a new list is built per call.
 */
package com.fenterio.commerce;

import dagger.internal.Factory;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public final class ConvergeVersionInfoModule_ProvidesAndroidConvergeCommerceVersionInfoFactory implements Factory<Set<List<ECLVersionInfo>>> {

    private final ConvergeVersionInfoModule module;

    public ConvergeVersionInfoModule_ProvidesAndroidConvergeCommerceVersionInfoFactory(ConvergeVersionInfoModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public Set<List<ECLVersionInfo>> get() {
        // The set holds the list itself, not its entries, which matches the Set of List shape that
        // getVersionInfo exposes.
        return Collections.singleton(module.provideAndroidConvergeVersionInfo());
    }

    public static Factory<Set<List<ECLVersionInfo>>> create(ConvergeVersionInfoModule module) {
        return new ConvergeVersionInfoModule_ProvidesAndroidConvergeCommerceVersionInfoFactory(module);
    }
}
