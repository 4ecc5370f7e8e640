/*
 * Serves read-only vendor lookups from Flutter through a VendorService over the given database.
 * getAllVendors replies through a ResultCallback held by the service. getVendor replies at once
 * with the service's result. Other names reply notImplemented.
 */
package com.galdanex.kasa.channels;

import com.couchbase.lite.Database;
import com.galdanex.kasa.models.ResultCallback;
import com.galdanex.kasa.models.ResultProxy;
import com.galdanex.kasa.services.VendorService;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;

public class VendorChannel extends BaseChannel {
    private VendorService _vendorService;

    public VendorChannel(BinaryMessenger messenger, Database database) {
        super(messenger, "com.galdanex.kasa.vendor");

        _vendorService = new VendorService(database);
    }

    @Override
    public void onMethodCall(MethodCall call, ResultProxy proxy) throws Exception {
        switch (call.method) {
            case "getAllVendors": {
                _vendorService.getAllVendors(new ResultCallback<>(proxy));
                break;
            }
            case "getVendor": {
                String id = call.argument("id");
                // An absent id reaches getVendor as null, and its return value is sent back
                // unchanged.
                proxy.success(_vendorService.getVendor(id));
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
