/*
 * Re-declares the SDK's connected callback so that implementations may throw
 * IngenicoRbaWrapperException from it.
 */
package com.fenterio.terminal.ingenico;

import com.alnolix.rba_sdk.ConnectedHandlerInterface;

public interface ConnectedCallbackListener extends ConnectedHandlerInterface {
    @Override
    void ConnectedCallBack() throws IngenicoRbaWrapperException;
}
