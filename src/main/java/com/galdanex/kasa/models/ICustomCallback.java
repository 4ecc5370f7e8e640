/*
 * Callback variant with separate type parameters for success and failure values.
 */
package com.galdanex.kasa.models;

public interface ICustomCallback<S, F> {
    void onSuccess(S result);
    void onFailure(F throwable);
}
