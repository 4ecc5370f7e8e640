/*
 * Routes purchase method calls from Flutter to a PurchaseService over the given database. Lookup
 * by id, upsert and delete reply directly through the ResultProxy. The full and per-item lists
 * reply only through the ResultCallback given to the service. Unknown names reply notImplemented.
 */
package com.galdanex.kasa.channels;

import com.couchbase.lite.Database;
import com.galdanex.kasa.models.ResultCallback;
import com.galdanex.kasa.models.ResultProxy;
import com.galdanex.kasa.services.PurchaseService;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;

import java.util.Map;

public class PurchaseChannel extends BaseChannel {
    private PurchaseService _purchaseService;

    public PurchaseChannel(BinaryMessenger messenger, Database database) {
        super(messenger, "com.galdanex.kasa.purchase");

        _purchaseService = new PurchaseService(database);
    }

    @Override
    public void onMethodCall(MethodCall call, ResultProxy proxy) throws Exception {
        switch (call.method) {
            case "getPurchase": {
                String id = call.argument("id");
                proxy.success(_purchaseService.getPurchase(id));
                break;
            }
            case "getAllPurchases": {
                // The cost argument is read as a String and forwarded as getAllPurchases' only
                // argument besides the callback.
                String cost = call.argument("cost");
                _purchaseService.getAllPurchases(cost, new ResultCallback<>(proxy));
                break;
            }
            case "getItemPurchases": {
                String itemId = call.argument("itemId");
                // No reply is sent in this branch; the caller waits until the service invokes the
                // callback built from the proxy.
                _purchaseService.getItemPurchases(itemId, new ResultCallback<>(proxy));
                break;
            }
            case "upsertPurchase": {
                String id = call.argument("id");
                Map<String, Object> purchaseMap = call.argument("map");
                // The reply value is whatever upsertPurchase returns, passed back unchanged to
                // Flutter.
                proxy.success(_purchaseService.upsertPurchase(id, purchaseMap));
                break;
            }
            case "deletePurchase": {
                String id = call.argument("id");
                // The empty success below follows the delete, so it is sent only if deletePurchase
                // returns normally.
                _purchaseService.deletePurchase(id);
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
