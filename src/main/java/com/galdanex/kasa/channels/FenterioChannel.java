/*
 * Owns a FenterioService for card payments. The constructor creates it with a listener that relays
 * device, account and progress events to Dart, and close() closes it. The Dart calls are
 * "configure" (merchant, user, vendor and server details), "initialize", "sale" and "cancel". Each
 * is passed straight to the service, and this class enforces no order among them. "initialize" and
 * "sale" reply from the service's callbacks and may answer later; "configure" and "cancel" reply
 * at once.
 */
package com.galdanex.kasa.channels;

import android.app.Application;

import androidx.annotation.NonNull;

import com.fenterio.commerce.ECLCardTransactionOutcome;
import com.fenterio.commerce.ECLTransactionProgress;
import com.fenterio.commerce.common.ECCError;
import com.fenterio.commerce.common.ECLServerType;
import com.galdanex.kasa.models.ICustomCallback;
import com.galdanex.kasa.models.IFenterioServiceListener;
import com.galdanex.kasa.models.ObjectMap;
import com.galdanex.kasa.models.ResultProxy;
import com.galdanex.kasa.services.FenterioService;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;

import java.util.ArrayList;
import java.util.List;

/**
 * Bridges card payments through FenterioService. SDK events are forwarded to Dart as method calls
 * with the same names as the listener methods.
 */
public class FenterioChannel extends BaseChannel {

    //region Fields
    
    private FenterioService _fenterioService;
    
    //endregion

    //region IDisposable

    @Override
    public void close() {
        _fenterioService.close();
    }

    //endregion

    //region Constructors
    
    public FenterioChannel(BinaryMessenger messenger, Application application) {
        super(messenger, "com.galdanex.kasa.fenterio");
        // Initialize properties.
        _fenterioService = new FenterioService(application, new IFenterioServiceListener() {
            @Override
            public void accountInitialization() {
                invokeMethod("accountInitialization");
            }
            @Override
            public void deviceConnected() {
                invokeMethod("deviceConnected");
            }
            @Override
            public void deviceDisconnected() {
                invokeMethod("deviceDisconnected");
            }
            @Override
            public void deviceDetection() {
                invokeMethod("deviceDetection");
            }
            @Override
            public void transactionProgress(ECLTransactionProgress progress) {
                // Progress values are sent as their toString text, so Dart receives a string
                // rather than a structured value.
                invokeMethod("transactionProgress", progress.toString());
            }
            @Override
            public void updateKeysProgress(ECLTransactionProgress progress) {
                invokeMethod("updateKeysProgress", progress.toString());
            }
        });
    }

    //endregion

    //region MethodChannel

    @Override
    public void onMethodCall(MethodCall methodCall, final ResultProxy result) {
        switch (methodCall.method) {
            case "configure":
                configure(methodCall, result);
                break;
            case "initialize":
                initialize(methodCall, result);
                break;
            case "sale":
                sale(methodCall, result);
                break;
            case "cancel":
                cancel(methodCall, result);
                break;
            default:
                result.notImplemented();
                break;
        }
    }

    private void configure(MethodCall methodCall, final ResultProxy result) {
        String merchantId = methodCall.argument("merchantId");
        String userId = methodCall.argument("userId");
        String pin = methodCall.argument("pin");
        String vendorId = methodCall.argument("vendorId");
        String vendorAppName = methodCall.argument("vendorAppName");
        String vendorAppVersion = methodCall.argument("vendorAppVersion");
        // serverType must be the exact name of an ECLServerType constant. Any other string, or
        // null, makes valueOf throw, and BaseChannel then replies with an error before the service
        // is configured.
        ECLServerType serverType = ECLServerType.valueOf((String) methodCall.argument("serverType"));
        _fenterioService.configure(merchantId, userId, pin, vendorId, vendorAppName, vendorAppVersion, serverType);
        result.success();
    }

    private void initialize(MethodCall methodCall, final ResultProxy result) {
        // result is captured by the callback, so the reply is sent whenever the service calls
        // onSuccess or onFailure, after this method has returned.
        _fenterioService.initialize(new ICustomCallback<Void, ECCError>() {
            @Override
            public void onSuccess(Void success) {
                result.success();
            }
            @Override
            public void onFailure(ECCError error) {
                // Code and message appear both as the error's arguments and inside the details
                // map, which also carries the nested errors.
                result.error(error.getDisplayCode(), error.getDebugDescription(), errorToMap(error));
            }
        });
    }

    private void sale(MethodCall methodCall, final ResultProxy result) {
        String reference = methodCall.argument("reference");
        // The standard codec delivers a Dart int that fits in 32 bits as an Integer, which is
        // widened to the long the service takes. A larger value arrives as a Long, and a null
        // cannot be unboxed; both end in an error reply.
        Integer int32 = methodCall.argument("amount");
        Long amount = Long.valueOf(int32);
        _fenterioService.sale(reference, amount, new ICustomCallback<ECLCardTransactionOutcome, ECCError>() {
            @Override
            public void onSuccess(ECLCardTransactionOutcome outcome) {
                result.success(outcomeToMap(outcome));
            }
            @Override
            public void onFailure(ECCError error) {
                result.error(error.getDisplayCode(), error.getDebugDescription(), errorToMap(error));
            }
        });
    }

    private void cancel(MethodCall methodCall, final ResultProxy result) {
        // Success here only confirms that the cancel request was passed to the service; it does
        // not wait for the transaction to stop.
        _fenterioService.cancelTransaction();
        result.success();
    }

    //endregion

    //region Map utilities

    @NonNull
    private ObjectMap outcomeToMap(@NonNull ECLCardTransactionOutcome outcome) {
        // Enum-valued fields are sent as toString text. The "date", "amount" and "error" keys are
        // present only when the outcome has them, so Dart must treat those three as optional.
        ObjectMap map = new ObjectMap();
        map.put("id", outcome.getIdentifier());
        map.put("responseCode", outcome.getResponseCode().getCode());
        map.put("approved", outcome.isApproved());
        map.put("result", outcome.getAuthorizationResult().toString());
        map.put("authCode", outcome.getAuthCode());
        map.put("maskPan", outcome.getMaskPan());
        map.put("cardScheme", outcome.getCardScheme().toString());
        map.put("cardType", outcome.getCardType().toString());
        map.put("cardEntry", outcome.getCardEntryType().toString());
        if (outcome.getDateTime() != null) {
            map.put("date", outcome.getDateTime().getTime());
        }
        if (outcome.getAmountAuthorized() != null) {
            map.put("amount", outcome.getAmountAuthorized().getAmount());
        }
        if (outcome.getError() != null) {
            map.put("error", errorToMap(outcome.getError()));
        }
        return map;
    }

    @NonNull
    private ObjectMap errorToMap(@NonNull ECCError error) {
        // Recurses through the nested errors, so a chain of any depth becomes nested maps. For
        // example, one nested error gives {"code", "message", "nestedErrors": [{"code", "message",
        // "nestedErrors": []}]}.
        ObjectMap map = new ObjectMap();
        map.put("code", error.getDisplayCode());
        map.put("message", error.getDebugDescription());
        List<Object> nestedErrors = new ArrayList<>();
        for (ECCError nestedError : error.getNestedErrors()) {
            nestedErrors.add(errorToMap(nestedError));
        }
        map.put("nestedErrors", nestedErrors);
        return map;
    }

    //endregion

}
