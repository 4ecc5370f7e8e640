// Stand-in for the Flutter engine's BinaryMessenger (io.flutter.plugin.common): the channels'
// messenger. Calls from Dart reach the handler set for their channel; calls to Dart go to send.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);

    void send(String channel, MethodCall call);
}
