/*
 * Dagger factory for the module's Bitmap binding: get calls providesBitmap on every request, so
 * each caller receives a fresh bitmap. A null result is rejected with NullPointerException because
 * the binding is non-nullable. The static create builds a factory around a given module.
 */
package nornelin;

import dagger.internal.Factory;

import nornelin.graphics.Bitmap;

public final class NornelinAndroidModule_ProvidesBitmapFactory implements Factory<Bitmap> {
    private final NornelinAndroidModule module;

    public NornelinAndroidModule_ProvidesBitmapFactory(
            NornelinAndroidModule module) {
        this.module = module;
    }

    @Override
    public Bitmap get() {
        Bitmap result = module.providesBitmap();
        if (result == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return result;
    }

    public static Factory<Bitmap> create(NornelinAndroidModule module) {
        return new NornelinAndroidModule_ProvidesBitmapFactory(module);
    }
}
