/*
 * Passes ICallback results to a Flutter result on the calling thread. A failure becomes an error
 * whose code is the class toString, such as "class java.lang.Exception", and whose details are the
 * stack trace as one bracketed string.
 */
package com.galdanex.kasa.models;

import io.flutter.plugin.common.MethodChannel;

public class ResultCallback<T> implements ICallback<T> {
    private MethodChannel.Result _result;

    public ResultCallback(MethodChannel.Result result) {
        _result = result;
    }

    @Override
    public void onSuccess(T result) {
        _result.success(result);
    }

    @Override
    public void onFailure(Throwable throwable) {
        _result.error(throwable.getClass().toString(), throwable.getMessage(), java.util.Arrays.toString(throwable.getStackTrace()));
    }
}
