/*
 * Maps sound requests from Flutter onto a SoundService built from the Android Context. Each
 * recognised name plays through the service and then replies with an empty success. Unknown names
 * reply notImplemented.
 */
package com.galdanex.kasa.channels;

import android.content.Context;

import com.galdanex.kasa.models.ResultProxy;
import com.galdanex.kasa.services.SoundService;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;

public class SoundChannel extends BaseChannel {
    private SoundService _soundService;

    public SoundChannel(BinaryMessenger messenger, Context context) {
        super(messenger, "com.galdanex.kasa.sound");

        _soundService = new SoundService(context);
    }

    @Override
    public void onMethodCall(MethodCall call, ResultProxy proxy) {
        switch (call.method) {
            case "beep": {
                // Assigning to a primitive int unboxes the argument, so a missing version throws
                // NullPointerException before beep runs.
                int version = call.argument("version");
                _soundService.beep(version);
                proxy.success();
                break;
            }
            case "alert": {
                _soundService.alert();
                proxy.success();
                break;
            }
            case "notification": {
                _soundService.notification();
                proxy.success();
                break;
            }
            case "error": {
                _soundService.error();
                proxy.success();
                break;
            }
            default: {
                proxy.notImplemented();
                break;
            }
        }
    }

    @Override
    public void close() {
    }
}
