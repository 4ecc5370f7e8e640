package com.fenterio.commerce;

/**
 * Interface for listening for RUA firmware/product keys updates.
 */
public interface RuaUpdateListener {
    /**
     * Called to inform of the type of update to be performed on the device.
     * @param updateType the type of update to be performed on the device.
     */
    void ondeviceUpdateStarting(ECLCommerceCardReaderUpdateType updateType);

    /**
     * Called to inform that the update was performed successfully.
     */
    void onDeviceUpdateSuccess();

    /**
     * Called to inform of an update failure.
     * @param error RUA error code explaining why update failed.
     */
    void onDeviceUpdateFailure(ECLCommerceError error);
}
