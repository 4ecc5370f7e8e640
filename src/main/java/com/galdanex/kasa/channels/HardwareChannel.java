/*
 * Forwards cash drawer, receipt printing and customer display requests from Dart to a
 * HardwareService obtained from HardwareService.factory with the activity. Closing the channel
 * disconnects that service. Each command replies with an empty success only after the service call
 * returns; any exception it throws reaches Dart as an error through BaseChannel.
 */
package com.galdanex.kasa.channels;

import com.galdanex.kasa.models.ResultProxy;
import com.galdanex.kasa.services.HardwareService;

import io.flutter.app.FlutterActivity;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;

public class HardwareChannel extends BaseChannel {

    //region Fields

    private HardwareService _hardwareService;

    //endregion

    //region IDisposable

    @Override
    public void close() {
        _hardwareService.disconnect();
    }

    //endregion

    //region Constructors

    public HardwareChannel(BinaryMessenger messenger, FlutterActivity activity) {
        super(messenger, "com.galdanex.kasa.hardware");
        // Instantiate services.
        _hardwareService = HardwareService.factory(activity);
    }

    //endregion

    //region MethodChannel

    @Override
    public void onMethodCall(MethodCall methodCall, ResultProxy result) throws Exception {
        switch (methodCall.method) {
            case "openDrawer":
                openDrawer(methodCall, result);
                break;
            case "print":
                print(methodCall, result);
                break;
            case "display":
                display(methodCall, result);
                break;
            default:
                result.notImplemented();
        }
    }

    private void openDrawer(MethodCall methodCall, ResultProxy result) throws Exception {
        _hardwareService.openDrawer();
        result.success();
    }

    private void print(MethodCall methodCall, ResultProxy result) throws Exception {
        // "body" is passed to the service unchanged. A non-string value fails this cast and
        // produces an error reply.
        String body = (String) methodCall.argument("body");
        _hardwareService.print(body);
        result.success();
    }

    private void display(MethodCall methodCall, ResultProxy result) throws Exception {
        String name = (String) methodCall.argument("name");
        String price = (String) methodCall.argument("price");
        String total = (String) methodCall.argument("total");
        // The Dart key "label" is read into paid and passed as the fourth argument of display,
        // after name, price and total.
        String paid = (String) methodCall.argument("label");
        _hardwareService.display(name, price, total, paid);
        result.success();
    }

    //endregion

}
