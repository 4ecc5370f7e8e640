/*
 * Dagger factory for BitmapFactory that stores both the module and the Provider of Bitmap it was
 * built with. On every get call it forwards that same Provider to providesBitmapFactory. Nothing
 * is cached, so each call yields whatever new factory the module returns. A null result becomes a
 * NullPointerException because the binding is non-nullable.
 */
package nornelin;

import dagger.internal.Factory;

import nornelin.graphics.Bitmap;
import nornelin.graphics.BitmapFactory;

import javax.inject.Provider;

public final class NornelinAndroidModule_ProvidesBitmapFactoryFactory implements Factory<BitmapFactory> {
    private final NornelinAndroidModule module;
    private final Provider<Bitmap> bitmapProvider;

    public NornelinAndroidModule_ProvidesBitmapFactoryFactory(
            NornelinAndroidModule module,
            Provider<Bitmap> bitmapProvider) {
        this.module = module;
        this.bitmapProvider = bitmapProvider;
    }

    @Override
    public BitmapFactory get() {
        BitmapFactory result = module.providesBitmapFactory(bitmapProvider);
        if (result == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return result;
    }

    public static Factory<BitmapFactory> create(NornelinAndroidModule module, Provider<Bitmap> bitmapProvider) {
        return new NornelinAndroidModule_ProvidesBitmapFactoryFactory(module, bitmapProvider);
    }
}
