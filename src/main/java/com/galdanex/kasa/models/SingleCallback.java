/*
 * Adapts a list result to a single-value callback. An empty list delivers null, and more than one
 * result fails only in strict mode. Otherwise the first element is delivered, and failures pass
 * through unchanged.
 */
package com.galdanex.kasa.models;

import java.util.List;

public class SingleCallback<T> implements ICallback<List<T>> {
    private ICallback _callback;
    private boolean _strict;

    public SingleCallback(ICallback<T> callback, boolean strict) {
        _callback = callback;
        _strict = strict;
    }

    @Override
    public void onSuccess(List<T> results) {
        if (results.size() == 0)
            _callback.onSuccess(null);

        else if (results.size() > 1 && _strict)
            _callback.onFailure(new Exception("Multiple results found."));

        else
            _callback.onSuccess(results.get(0));
    }

    @Override
    public void onFailure(Throwable throwable) {
        _callback.onFailure(throwable);
    }
}
