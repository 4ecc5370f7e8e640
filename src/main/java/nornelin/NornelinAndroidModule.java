/*
 * Dagger module that supplies Android-backed implementations of the program's platform
 * abstractions: handler, context, bitmap, bitmap factory, Base64 and connections. It holds the
 * Application passed at construction and hands it only to the context implementation. Every
 * provider method builds a new object on each call.
 */
package nornelin;

import android.app.Application;

import dagger.Provides;

import nornelin.android.os.AndroidHandler;
import nornelin.content.Context;
import nornelin.content.android.AndroidContext;
import nornelin.graphics.Bitmap;
import nornelin.graphics.BitmapFactory;
import nornelin.graphics.android.AndroidBitmap;
import nornelin.graphics.android.AndroidBitmapFactory;
import nornelin.hardware.Connections;
import nornelin.hardware.android.AndroidConnections;
import nornelin.os.Handler;
import nornelin.util.Base64;
import nornelin.util.android.AndroidBase64;

import javax.inject.Provider;

@dagger.Module
public class NornelinAndroidModule {

    private final Application application;

    public NornelinAndroidModule(Application application) {
        this.application = application;
    }

    /**
     * Package-private, unlike the other provider methods, but Dagger can still call it from
     * factories in this package.
     */
    @Provides
    Handler providesHandler() {
        return new AndroidHandler();
    }

    @Provides
    public Context providesContext() {
        return new AndroidContext(this.application);
    }

    @Provides
    public Bitmap providesBitmap() {
        return new AndroidBitmap();
    }

    @Provides
    public BitmapFactory providesBitmapFactory(Provider<Bitmap> bitmapProvider) {
        return new AndroidBitmapFactory(bitmapProvider);
    }

    @Provides
    public Base64 providesBase64() {
        return new AndroidBase64();
    }

    @Provides
    public Connections providesConnections() {
        return new AndroidConnections();
    }

}
