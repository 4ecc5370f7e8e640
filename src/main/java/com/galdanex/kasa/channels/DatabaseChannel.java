/*
 * Exposes DatabaseService to Dart. "initialize" passes the public and private URLs and the
 * credentials to the service, then subscribes to the public pull replication and forwards each
 * change event to Dart as "syncChanged". "getDocumentCount" returns the service's count. close()
 * leaves the service alone, since MainActivity closes it.
 */
package com.galdanex.kasa.channels;

import androidx.annotation.NonNull;

import com.couchbase.lite.replicator.Replication;
import com.galdanex.kasa.models.ObjectMap;
import com.galdanex.kasa.models.ResultProxy;
import com.galdanex.kasa.services.DatabaseService;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;

public class DatabaseChannel extends BaseChannel {

    //region Fields
    
    private DatabaseService _databaseService;
    
    //endregion

    //region IDisposable

    @Override
    public void close() {
        // No-op. Prefer service dispose.
    }

    //endregion

    //region Constructors
    
    public DatabaseChannel(BinaryMessenger messenger, DatabaseService databaseService) {
        super(messenger, "com.galdanex.kasa.database");
        // Initialize properties.
        _databaseService = databaseService;
    }

    //endregion

    //region MethodChannel

    @Override
    public void onMethodCall(MethodCall methodCall, ResultProxy result) throws Exception {
        switch (methodCall.method) {
            case "initialize":
                initialize(methodCall, result);
                break;
            case "getDocumentCount":
                getDocumentCount(methodCall, result);
                break;
            default:
                result.notImplemented();
        }
    }

    private void initialize(MethodCall methodCall, ResultProxy result) throws Exception {
        String publicUrl = (String) methodCall.argument("publicUrl");
        String privateUrl = (String) methodCall.argument("privateUrl");
        String username = (String) methodCall.argument("username");
        String password = (String) methodCall.argument("password");
        _databaseService.initialize(publicUrl, privateUrl, username, password);
        // The listener is attached only after initialize returns, and only to PublicPull, so Dart
        // gets progress for that replication alone. Replication callbacks may come off the main
        // thread; invokeMethod handles that by posting.
        _databaseService.PublicPull.addChangeListener(new Replication.ChangeListener() {
            @Override
            public void changed(Replication.ChangeEvent event) {
                invokeMethod("syncChanged", eventToMap(event));
            }
        });
        // If the service's initialize throws, no listener is added and BaseChannel replies with
        // the exception instead of this success.
        result.success();
    }

    private void getDocumentCount(MethodCall methodCall, ResultProxy result) throws Exception {
        int count = _databaseService.getDocumentCount();
        result.success(count);
    }

    //endregion

    //region Map utilities

    @NonNull
    private ObjectMap eventToMap(@NonNull Replication.ChangeEvent event) {
        // The status is sent as its enum name. For example, an active pull with 120 known and 45
        // completed changes gives {"status": "REPLICATION_ACTIVE", "changeCount": 120,
        // "completedChangeCount": 45}.
        ObjectMap map = new ObjectMap();
        map.put("status", event.getStatus().toString());
        map.put("changeCount", event.getChangeCount());
        map.put("completedChangeCount", event.getCompletedChangeCount());
        return map;
    }

    //endregion

}
