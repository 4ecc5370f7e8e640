/*
 * Routes payout method calls from Flutter to a PayoutService over the given database. upsertPayout
 * replies at once with whatever the service returns. getPayouts hands the service a ResultCallback
 * wrapping the proxy, so the service sends that reply. Any other method name replies
 * notImplemented.
 */
package com.galdanex.kasa.channels;

import com.couchbase.lite.Database;
import com.galdanex.kasa.models.ResultCallback;
import com.galdanex.kasa.models.ResultProxy;
import com.galdanex.kasa.services.PayoutService;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;

import java.util.Map;

public class PayoutChannel extends BaseChannel {
    private PayoutService _payoutService;

    public PayoutChannel(BinaryMessenger messenger, Database database) {
        super(messenger, "com.galdanex.kasa.payout");

        _payoutService = new PayoutService(database);
    }

    @Override
    public void onMethodCall(MethodCall call, ResultProxy proxy) throws Exception {
        switch (call.method) {
            case "upsertPayout": {
                String id = call.argument("id");
                Map<String, Object> payout = call.argument("map");
                proxy.success(_payoutService.upsertPayout(id, payout));
                break;
            }

            case "getPayouts": {
                // An absent from or to key yields null from call.argument, and that null is passed
                // to the service unchanged.
                String from = call.argument("from");
                String to = call.argument("to");
                _payoutService.getPayouts(from, to, new ResultCallback<>(proxy));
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
