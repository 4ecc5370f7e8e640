/*
 * Supplies ECLDispatcher instances to Dagger. Each get() call asks the Provider for a Handler and
 * builds a new dispatcher around it, so this factory never hands out the same dispatcher twice.
 * The null check on the provider runs only when Java assertions are enabled.
 */
package com.fenterio.commerce;

import dagger.internal.Factory;

import nornelin.os.Handler;

import javax.inject.Provider;

public final class ECLDispatcher_Factory implements Factory<ECLDispatcher> {
    private final Provider<Handler> handlerProvider;

    public ECLDispatcher_Factory(Provider<Handler> handlerProvider) {  
        assert handlerProvider != null;
        this.handlerProvider = handlerProvider;
    }

    @Override
    public ECLDispatcher get() {  
        return new ECLDispatcher(handlerProvider.get());
    }

    public static Factory<ECLDispatcher> create(Provider<Handler> handlerProvider) {  
        return new ECLDispatcher_Factory(handlerProvider);
    }
}
