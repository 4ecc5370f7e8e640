/*
 * Dagger factory for the Context binding: each get call asks the module's providesContext for a
 * new context wrapper. A null result is not passed on but raises NullPointerException, because the
 * method is not nullable. The static create wraps a module in a new factory.
 */
package nornelin;

import dagger.internal.Factory;

import nornelin.content.Context;

public final class NornelinAndroidModule_ProvidesContextFactory implements Factory<Context> {
    private final NornelinAndroidModule module;

    public NornelinAndroidModule_ProvidesContextFactory(
            NornelinAndroidModule module) {
        this.module = module;
    }

    @Override
    public Context get() {
        Context result = module.providesContext();
        if (result == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return result;
    }

    public static Factory<Context> create(NornelinAndroidModule module) {
        return new NornelinAndroidModule_ProvidesContextFactory(module);
    }
}
