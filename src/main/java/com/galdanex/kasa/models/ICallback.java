/*
 * Callback that reports either a typed success result or a Throwable.
 */
package com.galdanex.kasa.models;

public interface ICallback<T> {
    void onSuccess(T result);
    void onFailure(Throwable throwable);
}
