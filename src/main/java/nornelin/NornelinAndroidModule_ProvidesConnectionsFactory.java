/*
 * Dagger factory for the Connections binding: get delegates to providesConnections on each call
 * and caches nothing. If the module returns null, get throws NullPointerException, since the
 * provider method carries no nullable marker. The static create constructs the factory from a
 * module instance.
 */
package nornelin;

import dagger.internal.Factory;

import nornelin.hardware.Connections;

public final class NornelinAndroidModule_ProvidesConnectionsFactory implements Factory<Connections> {
    private final NornelinAndroidModule module;

    public NornelinAndroidModule_ProvidesConnectionsFactory(
            NornelinAndroidModule module) {
        this.module = module;
    }

    @Override
    public Connections get() {
        Connections result = module.providesConnections();
        if (result == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return result;
    }

    public static Factory<Connections> create(NornelinAndroidModule module) {
        return new NornelinAndroidModule_ProvidesConnectionsFactory(module);
    }
}
