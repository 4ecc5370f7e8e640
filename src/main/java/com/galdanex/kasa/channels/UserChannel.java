/*
 * Routes user method calls from Flutter to a UserService over the given database. Lookup by id,
 * upsert and delete answer directly through the ResultProxy. The password lookup and the full list
 * answer through a ResultCallback handed to the service. Names that match no case reply
 * notImplemented.
 */
package com.galdanex.kasa.channels;

import com.couchbase.lite.Database;
import com.galdanex.kasa.models.ResultCallback;
import com.galdanex.kasa.models.ResultProxy;
import com.galdanex.kasa.services.UserService;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;

import java.util.Map;

public class UserChannel extends BaseChannel {
    private UserService _userService;

    public UserChannel(BinaryMessenger messenger, Database database) {
        super(messenger, "com.galdanex.kasa.user");

        _userService = new UserService(database);
    }

    @Override
    public void onMethodCall(MethodCall call, ResultProxy proxy) throws Exception {
        switch (call.method) {
            case "getUserByPassword": {
                // The value is forwarded to the service exactly as received; no hashing or
                // checking happens in this channel.
                String passwordHash = call.argument("passwordHash");
                _userService.getUserByPassword(passwordHash, new ResultCallback<>(proxy));
                break;
            }
            case "getUser": {
                String id = call.argument("id");
                proxy.success(_userService.getUser(id));
                break;
            }
            case "getAllUsers": {
                _userService.getAllUsers(new ResultCallback<>(proxy));
                break;
            }
            case "upsertUser": {
                String id = call.argument("id");
                Map<String, Object> userMap = call.argument("map");
                // Flutter receives whatever upsertUser returns, for both new and existing ids.
                proxy.success(_userService.upsertUser(id, userMap));
                break;
            }
            case "deleteUser": {
                String id = call.argument("id");
                // The empty success below is sent only after deleteUser returns normally.
                _userService.deleteUser(id);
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
