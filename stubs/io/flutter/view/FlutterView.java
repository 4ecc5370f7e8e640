// Stand-in for the Flutter engine's FlutterView (io.flutter.view): the view an activity hosts and the
// messenger of its channels. The Dart side (the console) calls in through call and hears what the
// channels send through its listener; everything crossing goes through StandardCodec.
package io.flutter.view;

import android.content.Context;
import android.view.View;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StandardCodec;

import java.util.HashMap;
import java.util.Map;

public class FlutterView extends View implements BinaryMessenger {
    /** The Dart side: hears each call a channel sends to Dart. */
    public interface DartListener {
        void onCall(String channel, MethodCall call);
    }

    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private DartListener listener;

    public FlutterView(Context context) {
        super(context);
    }

    /** Flutter bundles the app's assets under flutter_assets/. */
    public String getLookupKeyForAsset(String asset) {
        return "flutter_assets/" + asset;
    }

    public void setDartListener(DartListener listener) {
        this.listener = listener;
    }

    @Override
    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null)
            handlers.remove(channel);
        else
            handlers.put(channel, handler);
    }

    @Override
    public void send(String channel, MethodCall call) {
        if (listener != null)
            listener.onCall(channel, call);
    }

    /** A call from Dart; the reply reaches Dart only if the codec can carry it. */
    public void call(String channel, String method, Object arguments, final MethodChannel.Result reply) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.notImplemented();
            return;
        }
        handler.onMethodCall(new MethodCall(method, StandardCodec.carry(arguments)), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                reply.success(StandardCodec.carry(result));
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                reply.error(errorCode, errorMessage, StandardCodec.carry(errorDetails));
            }

            @Override
            public void notImplemented() {
                reply.notImplemented();
            }
        });
    }
}
