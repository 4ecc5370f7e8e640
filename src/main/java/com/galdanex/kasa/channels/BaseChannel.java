/*
 * Base for each feature channel. The constructor registers a MethodChannel under the given name
 * and routes every Dart call to the subclass's onMethodCall, wrapped in a ResultProxy. Any thrown
 * exception becomes an error reply. Calls from native code back into Dart go through invokeMethod,
 * which posts to the main looper so that listeners running on other threads can use it.
 */
package com.galdanex.kasa.channels;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galdanex.kasa.models.ResultProxy;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public abstract class BaseChannel {

    //region Fields

    // MethodChannel.
    protected MethodChannel _methodChannel;

    // Handler.
    // - The platform channel can not receive method calls from other threads.
    private Handler _handler = new Handler(Looper.getMainLooper());

    //endregion

    //region MethodChannel

    protected abstract void onMethodCall(MethodCall methodCall, final ResultProxy result) throws Exception;

    protected void invokeMethod(@NonNull final String method) {
        invokeMethod(method, null);
    }

    protected void invokeMethod(@NonNull final String method, @Nullable final Object arguments) {
        // The call is queued rather than run here, so invokeMethod returns at once. The arguments
        // object is sent only when the main thread runs the Runnable, and nothing reports whether
        // Dart handled it.
        _handler.post(new Runnable() {
            @Override
            public void run() {
                _methodChannel.invokeMethod(method, arguments);
            }
        });
    }

    //endregion

    //region IDisposable

    public abstract void close();

    //endregion

    //region Constructors

    protected BaseChannel(BinaryMessenger messenger, String name) {
        // Instantiate method channel.
        _methodChannel = new MethodChannel(messenger, name);
        // Set method call handler.
        _methodChannel.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
                // _handler is already set here, because field initializers run before this
                // constructor body. The proxy receives the same main-looper handler that
                // invokeMethod uses.
                final ResultProxy proxy = new ResultProxy(_handler, result);
                try {
                    BaseChannel.this.onMethodCall(methodCall, proxy);
                } catch (Exception exception) {
                    proxy.error(exception);
                }
            }
        });
    }

    //endregion

}
