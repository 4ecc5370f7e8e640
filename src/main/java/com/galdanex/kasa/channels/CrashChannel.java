/*
 * Lets Dart feed the shared CrashService. "identify" sets a user name, "log" records a message,
 * and "report" sends an error text with a Dart stack trace rebuilt as Java StackTraceElements.
 * Each handled call replies with an empty success once the service returns; unknown names get
 * notImplemented.
 */
package com.galdanex.kasa.channels;

import com.galdanex.kasa.models.ResultProxy;
import com.galdanex.kasa.services.CrashService;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CrashChannel extends BaseChannel {

    //region Fields

    private CrashService _crashService;

    //endregion

    //region IDisposable

    @Override
    public void close() {
        // No-op. Prefer service dispose.
    }

    //endregion

    //region Constructors

    public CrashChannel(BinaryMessenger messenger, CrashService crashService) {
        super(messenger, "com.galdanex.kasa.crash");
        // Initialize properties.
        _crashService = crashService;
    }

    //endregion

    //region MethodChannel

    @Override
    public void onMethodCall(MethodCall methodCall, ResultProxy result) {
        // Call the appropriate handler.
        switch (methodCall.method) {
            case "identify":
                identify(methodCall, result);
                break;
            case "log":
                log(methodCall, result);
                break;
            case "report":
                report(methodCall, result);
                break;
            default:
                result.notImplemented();
                break;
        }
    }

    private void identify(MethodCall methodCall, ResultProxy result) {
        String userName = methodCall.argument("name");
        _crashService.identify(userName);
        result.success();
    }

    private void log(MethodCall methodCall, ResultProxy result) {
        String msg = methodCall.argument("message");
        _crashService.log(msg);
        result.success();
    }

    private void report(MethodCall methodCall, ResultProxy result) {
        String error = methodCall.argument("error");
        // Each frame arrives as a map with "class", "method", "library" and "line" keys. An
        // exception while converting them propagates to BaseChannel, which replies with an error
        // and nothing is reported.
        List<Map<String, Object>> traces = methodCall.argument("stackTrace");
        StackTraceElement[] stack = deserializeStackTrace(traces);
        _crashService.report(error, stack);
        result.success();
    }

    /**
     * Frames keep their order. For example, {"class": "Cart", "method": "add", "library":
     * "cart.dart", "line": 42} becomes new StackTraceElement("Cart", "add", "cart.dart", 42), with
     * the Dart library used as the file name.
     */
    private StackTraceElement[] deserializeStackTrace(List<Map<String, Object>> mapStackTrace) {
        final ArrayList<StackTraceElement> listStackTrace = new ArrayList<StackTraceElement>();
        for (Map<String, Object> map : mapStackTrace) {
            final String className = (String) map.get("class");
            final String methodName = (String) map.get("method");
            final String fileName = (String) map.get("library");
            // "line" must be a non-null integer because it is unboxed into StackTraceElement's int
            // parameter. An empty list yields an empty array.
            final Integer lineNumber = (Integer) map.get("line");
            final StackTraceElement traceElement = new StackTraceElement(className, methodName, fileName, lineNumber);
            listStackTrace.add(traceElement);
        }
        return listStackTrace.toArray(new StackTraceElement[listStackTrace.size()]);
    }

    //endregion

}
