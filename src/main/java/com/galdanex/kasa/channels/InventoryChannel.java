/*
 * Serves catalogue data through an InventoryService built over the database it is given. It covers
 * categories, departments and items, with lookups by id, barcode, name, child, part number or
 * category, plus upserts and deletes. List queries hand the service a ResultCallback around the
 * reply, so the service decides when to answer. Single-record reads, upserts and deletes reply
 * directly with what the service returns. MainActivity passes the public database here.
 */
package com.galdanex.kasa.channels;

import com.couchbase.lite.Database;
import com.galdanex.kasa.models.ResultCallback;
import com.galdanex.kasa.models.ResultProxy;
import com.galdanex.kasa.services.InventoryService;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;

import java.util.List;
import java.util.Map;

public class InventoryChannel extends BaseChannel {

    //region Fields
    
    private InventoryService _inventoryService;
    
    //endregion

    //region IDisposable

    @Override
    public void close() {
        // No-op. Prefer service dispose.
    }

    //endregion

    //region Constructors
    
    public InventoryChannel(BinaryMessenger messenger, Database database) {
        super(messenger, "com.galdanex.kasa.inventory");
        // Initialize properties.
        _inventoryService = new InventoryService(database);
    }

    //endregion

    //region MethodChannel

    @Override
    public void onMethodCall(MethodCall methodCall, ResultProxy result) {
        // Exceptions are caught here rather than left to BaseChannel, so any failure in a handler
        // becomes result.error on the same proxy.
        try {
            switch (methodCall.method) {
                // Method names must match the Dart side exactly; any other name falls to
                // notImplemented.
                case "getCategories":
                    getCategories(methodCall, result);
                    break;
                case "getCategoriesByItem":
                    getCategoriesByItem(methodCall, result);
                    break;
                case "getCategory":
                    getCategory(methodCall, result);
                    break;
                case "upsertCategory":
                    upsertCategory(methodCall, result);
                    break;
                case "deleteCategory":
                    deleteCategory(methodCall, result);
                    break;
                case "getAllDepartments":
                    getAllDepartments(methodCall, result);
                    break;
                case "getItemsByCategory":
                    getItemsByCategory(methodCall, result);
                    break;
                case "getItemsById":
                    getItemsById(methodCall, result);
                    break;
                case "getItemsByBarcode":
                    getItemsByBarcode(methodCall, result);
                    break;
                case "getItemsByName":
                    getItemsByName(methodCall, result);
                    break;
                case "getItemsByChild":
                    getItemsByChild(methodCall, result);
                    break;
                case "getItemsByPartNumber":
                    getItemsByPartNumber(methodCall, result);
                    break;
                case "getItem":
                    getItem(methodCall, result);
                    break;
                case "upsertItem":
                    upsertItem(methodCall, result);
                    break;
                case "deleteItem":
                    deleteItem(methodCall, result);
                    break;
                default:
                    result.notImplemented();
                    break;
            }
        } catch (Exception exception) {
            result.error(exception);
        }
    }

    private void getAllDepartments(MethodCall methodCall, ResultProxy result) throws Exception {
        // No reply is sent here. The call stays pending until the service uses the ResultCallback
        // built around the proxy.
        _inventoryService.getAllDepartments(new ResultCallback<>(result));
    }

    private void getCategories(MethodCall methodCall, ResultProxy result) throws Exception {
        _inventoryService.getCategories(new ResultCallback<>(result));
    }

    private void getCategoriesByItem(MethodCall methodCall, ResultProxy result) throws Exception {
        String id = (String) methodCall.argument("id");
        _inventoryService.getCategoriesByItem(id, new ResultCallback<>(result));
    }

    private void getCategory(MethodCall methodCall, ResultProxy result) throws Exception {
        String id = (String) methodCall.argument("id");
        // Single reads reply synchronously with the service's map as returned; what a missing id
        // yields is left to the service.
        Map<String, Object> map = _inventoryService.getCategory(id);
        result.success(map);
    }

    private void upsertCategory(MethodCall methodCall, ResultProxy result) throws Exception {
        String id = (String) methodCall.argument("id");
        // The raw map from Dart is passed through unchanged, and the reply carries the id the
        // service returns.
        Map map = (Map) methodCall.argument("map");
        String data = _inventoryService.upsertCategory(id, map);
        result.success(data);
    }

    private void deleteCategory(MethodCall methodCall, ResultProxy result) throws Exception {
        String id = (String) methodCall.argument("id");
        _inventoryService.deleteCategory(id);
        // Deletes reply with null, so Dart sees a success with no value. A delete that throws
        // becomes an error reply instead.
        result.success(null);
    }

    private void getItemsByCategory(MethodCall methodCall, ResultProxy result) throws Exception {
        String id = (String) methodCall.argument("id");
        _inventoryService.getItemsByCategory(id, new ResultCallback<>(result));
    }

    private void getItemsById(MethodCall methodCall, ResultProxy result) throws Exception {
        // The list from the codec is cast unchecked; its elements are not checked to be strings
        // here.
        List<String> ids = (List<String>) methodCall.argument("ids");
        _inventoryService.getItemsById(ids, new ResultCallback<>(result));
    }

    private void getItemsByBarcode(MethodCall methodCall, ResultProxy result) throws Exception {
        String barcode = (String) methodCall.argument("barcode");
        _inventoryService.getItemsByBarcode(barcode, new ResultCallback<>(result));
    }

    private void getItemsByName(MethodCall methodCall, ResultProxy result) throws Exception {
        String name = (String) methodCall.argument("name");
        _inventoryService.getItemsByName(name, new ResultCallback<>(result));
    }

    private void getItemsByChild(MethodCall methodCall, ResultProxy result) throws Exception {
        String id = (String) methodCall.argument("id");
        _inventoryService.getItemsByChild(id, new ResultCallback<>(result));
    }

    private void getItemsByPartNumber(MethodCall methodCall, ResultProxy result) throws Exception {
        String vendorId = (String) methodCall.argument("vendorId");
        String partNumber = (String) methodCall.argument("partNumber");
        // vendorId and partNumber go to the service together, and neither is checked for null
        // here.
        _inventoryService.getItemsByPartNumber(vendorId, partNumber, new ResultCallback<>(result));
    }

    private void getItem(MethodCall methodCall, ResultProxy result) throws Exception {
        String id = (String) methodCall.argument("id");
        Map<String, Object> map = _inventoryService.getItem(id);
        result.success(map);
    }

    private void upsertItem(MethodCall methodCall, ResultProxy result) throws Exception {
        String id = (String) methodCall.argument("id");
        // As with categories, the item map goes through as a raw Map, and the reply is the string
        // the service returns.
        Map map = (Map) methodCall.argument("map");
        String data = _inventoryService.upsertItem(id, map);
        result.success(data);
    }

    private void deleteItem(MethodCall methodCall, ResultProxy result) throws Exception {
        String id = (String) methodCall.argument("id");
        _inventoryService.deleteItem(id);
        result.success(null);
    }

    //endregion

}
