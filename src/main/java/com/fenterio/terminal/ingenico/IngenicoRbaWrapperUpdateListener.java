package com.fenterio.terminal.ingenico;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.models.UpdateType;

/**
 * Start, success and failure callbacks are shared by every update kind, which is identified only
 * by UpdateType at the start. The three reboot methods only announce that a reboot should follow a
 * given update. They perform no reboot themselves.
 */
public interface IngenicoRbaWrapperUpdateListener {

    /**
     * A method called by the client whenever any kind of update operation starts
     *
     * @param updateType information about the type of update operation
     */
    void onDeviceUpdateStarting(UpdateType updateType);

    /**
     * A method called by the client whenever any kind of update operation succeeds
     */
    void onDeviceUpdateSuccess();

    /**
     * A method called by the client whenever any kind of update operation fails
     *
     * @param debugErrorInfo information about the possible failure reason
     */
    void onDeviceUpdateFailure(IngenicoRbaWrapperError debugErrorInfo);

    /**
     * A method called by the client after the emv tables update to inform the device should be rebooted
     */
    void onDeviceRebootAfterEMVKeyUpdate();

    /**
     * A method called by the client after the firmware update to inform the device should be rebooted
     */
    void onDeviceRebootAfterFirmwareUpdate();

    /**
     * A method called by the client after the colors update or font color update to inform the device should be rebooted
     */
    void onDeviceRebootAfterFenterioUpdate();
}
