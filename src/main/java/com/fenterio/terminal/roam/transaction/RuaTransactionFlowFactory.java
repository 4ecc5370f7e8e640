/*
 * Keeps the event handler, configuration and connectivity helper given at construction. It hands
 * those same three objects to each DefaultTransactionFlow it creates, so all flows from one
 * factory share them.
 */
package com.fenterio.terminal.roam.transaction;

import com.fenterio.terminal.roam.EventCallbackHandler;
import com.fenterio.terminal.roam.configuration.RoamConfiguration;
import com.fenterio.terminal.roam.connectivity.RuaConnectivityHelper;

public class RuaTransactionFlowFactory
{
    private EventCallbackHandler eventCallbackHandler;
    private RoamConfiguration roamConfiguration;
    private RuaConnectivityHelper connectivityHelper;

    public RuaTransactionFlowFactory(EventCallbackHandler eventCallbackHandler, RoamConfiguration roamConfiguration, RuaConnectivityHelper connectivityHelper)
    {
        this.eventCallbackHandler = eventCallbackHandler;
        this.roamConfiguration = roamConfiguration;
        this.connectivityHelper = connectivityHelper;
    }

    /**
     * Each call builds a new flow, but every flow receives the same three objects held by this
     * factory.
     */
    public DefaultTransactionFlow getDefaultTransactionFlow()
    {
        return new DefaultTransactionFlow(this.eventCallbackHandler, this.roamConfiguration, this.connectivityHelper);
    }
}
