/*
 * Dagger factory for the Handler binding: get calls providesHandler on every request, so each call
 * yields a new handler. A null result is converted into NullPointerException because the binding
 * is non-nullable. The static create builds a factory for a module.
 */
package nornelin;

import dagger.internal.Factory;

import nornelin.os.Handler;

public final class NornelinAndroidModule_ProvidesHandlerFactory implements Factory<Handler> {
    private final NornelinAndroidModule module;

    public NornelinAndroidModule_ProvidesHandlerFactory(
            NornelinAndroidModule module) {
        this.module = module;
    }

    @Override
    public Handler get() {
        Handler result = module.providesHandler();
        if (result == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return result;
    }

    public static Factory<Handler> create(NornelinAndroidModule module) {
        return new NornelinAndroidModule_ProvidesHandlerFactory(module);
    }
}
