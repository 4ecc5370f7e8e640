/*
 * Forwards Flutter method-channel replies onto the thread of the given Handler, so background work
 * can reply. Success and error replies are posted as runnables that catch any exception from the
 * underlying result and send it to Sentry; notImplemented is posted without that guard. The helper
 * overloads reply with null, or with an error built from an exception: for example, code "class
 * java.io.IOException", the exception's message, and no details.
 */
package com.galdanex.kasa.models;

import android.os.Handler;

import androidx.annotation.Nullable;

import io.flutter.plugin.common.MethodChannel;
import io.sentry.Sentry;

public class ResultProxy implements MethodChannel.Result {
    private Handler _handler;
    private MethodChannel.Result _result;

    public ResultProxy(Handler handler, MethodChannel.Result result) {
        _handler = handler;
        _result = result;
    }

    public void success() {
        success(null);
    }

    public void error(Exception e) {
        error(e.getClass().toString(), e.getMessage(), null);
    }

    // -- MethodChannel.Result

    @Override
    public void success(@Nullable final Object object) {
        _handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    _result.success(object);
                } catch (Exception e) {
                    Sentry.captureException(e);
                }
            }
        });
    }

    @Override
    public void error(final String code, @Nullable final String message, @Nullable final Object details) {
        _handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    _result.error(code, message, details);
                } catch (Exception e) {
                    Sentry.captureException(e);
                }
            }
        });
    }

    @Override
    public void notImplemented() {
        _handler.post(new Runnable() {
            @Override
            public void run() {
                _result.notImplemented();
            }
        });
    }
}
