package com.fenterio.terminal.roam;

import com.fenterio.terminal.roam.error.RuaWrapperError;
import com.fenterio.terminal.roam.models.UpdateType;

/**
 * <p>
 * Callback listener for the update that will be performed on Roam card reader.
 * </p>
 */
public interface RuaWrapperUpdateListener {

    /**
     * <p>
     * Method called once an update is starting.
     * </p>
     * 
     * @param updateType The type of update that is starting.
     */
    public void onDeviceUpdateStarting(UpdateType updateType);

    /**
     * <p>
     * Method is called once the update succeeded.
     * </p>
     */
    public void onDeviceUpdateSuccess();

    /**
     * <p>
     * Method called when the update fails.
     * </p>
     * 
     * @param error Error code explaining the failure.
     */
    public void onDeviceUpdateFailure(RuaWrapperError error);
}
