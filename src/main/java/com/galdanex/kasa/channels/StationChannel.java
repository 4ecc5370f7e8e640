/*
 * Answers station lookups from Flutter through a StationService over the given database.
 * getStation replies at once with the service's result for the id. getStations leaves the reply to
 * the service through a ResultCallback wrapping the proxy. Other names reply notImplemented.
 */
package com.galdanex.kasa.channels;

import com.couchbase.lite.Database;
import com.galdanex.kasa.models.ResultCallback;
import com.galdanex.kasa.models.ResultProxy;
import com.galdanex.kasa.services.StationService;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;

public class StationChannel extends BaseChannel {
    private StationService _stationService;

    public StationChannel(BinaryMessenger messenger, Database database) {
        super(messenger, "com.galdanex.kasa.station");

        _stationService = new StationService(database);
    }

    @Override
    public void onMethodCall(MethodCall call, ResultProxy proxy) throws Exception {
        switch (call.method) {
            case "getStation": {
                String id = call.argument("id");
                proxy.success(_stationService.getStation(id));
                break;
            }
            case "getStations": {
                // No reply is sent in this branch; the answer depends on the service invoking the
                // callback.
                _stationService.getStations(new ResultCallback<>(proxy));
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
