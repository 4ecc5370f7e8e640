/*
 * Routes invoice method calls arriving from Flutter to an InvoiceService built over the given
 * Couchbase Lite database. Each MethodCall carries a method name and its arguments. Single-record
 * reads, upserts and deletes reply at once through the ResultProxy. The list queries pass the
 * proxy, wrapped in a ResultCallback, to the service and send no reply themselves. Names that
 * match no case reply notImplemented.
 */
package com.galdanex.kasa.channels;

import com.couchbase.lite.Database;
import com.galdanex.kasa.models.ResultCallback;
import com.galdanex.kasa.models.ResultProxy;
import com.galdanex.kasa.services.InvoiceService;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;

import java.util.Map;

public class InvoiceChannel extends BaseChannel {
    /**
     * Created once in the constructor and reused by every call, so all invoice calls share the
     * database passed in.
     */
    private InvoiceService _invoiceService;

    public InvoiceChannel(BinaryMessenger messenger, Database database) {
        super(messenger, "com.galdanex.kasa.invoice");

        _invoiceService = new InvoiceService(database);
    }

    @Override
    public void onMethodCall(MethodCall call, ResultProxy proxy) throws Exception {
        // Exceptions thrown by the service escape onMethodCall through its throws clause, so no
        // success reply is sent for that call.
        switch (call.method) {
            case "getInvoice": {
                String id = call.argument("id");
                proxy.success(_invoiceService.getInvoice(id));
                break;
            }
            case "getAllInvoices": {
                String date = call.argument("total");
                _invoiceService.getAllInvoices(date, new ResultCallback<>(proxy));
                break;
            }
            case "getPendingInvoices": {
                _invoiceService.getPendingInvoices(new ResultCallback<>(proxy));
                break;
            }
            case "getCompletedInvoices": {
                String from = call.argument("from");
                String to = call.argument("to");
                // Kept as boxed Integer so an absent skip or take reaches the service as null
                // instead of failing on unboxing.
                Integer skip = call.argument("skip");
                Integer take = call.argument("take");
                _invoiceService.getCompletedInvoices(from, to, skip, take, new ResultCallback<>(proxy));
                break;
            }
            case "getSoldItems": {
                String from = call.argument("from");
                String to = call.argument("to");
                _invoiceService.getSoldItems(from, to, new ResultCallback<>(proxy));
                break;
            }
            case "upsertInvoice": {
                String id = call.argument("id");
                Map<String, Object> invoiceMap = call.argument("map");
                proxy.success(_invoiceService.upsertInvoice(id, invoiceMap));
                break;
            }
            case "deleteInvoice": {
                String id = call.argument("id");
                // success() is reached only after deleteInvoice returns, so a delete that throws
                // sends no reply from this branch.
                _invoiceService.deleteInvoice(id);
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
