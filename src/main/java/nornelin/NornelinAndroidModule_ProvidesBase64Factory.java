/*
 * Dagger factory for the module's Base64 binding: each get call invokes providesBase64 again and
 * keeps no cached instance. A null result raises NullPointerException because the provider method
 * is not marked nullable. The static create wraps a module in a new factory.
 */
package nornelin;

import dagger.internal.Factory;

import nornelin.util.Base64;

public final class NornelinAndroidModule_ProvidesBase64Factory implements Factory<Base64> {
    private final NornelinAndroidModule module;

    public NornelinAndroidModule_ProvidesBase64Factory(
            NornelinAndroidModule module) {
        this.module = module;
    }

    @Override
    public Base64 get() {
        Base64 result = module.providesBase64();
        if (result == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return result;
    }

    public static Factory<Base64> create(NornelinAndroidModule module) {
        return new NornelinAndroidModule_ProvidesBase64Factory(module);
    }
}
