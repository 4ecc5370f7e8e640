package com.fenterio.commerce;

/**
 * An interface to be implemented, the implementer will receive card reader update callbacks.
 */
public interface RBAUpdateListener {
  /*
   * @param type the type of component being updated.
   */
  public void ondeviceUpdateStarting(final ECLCommerceCardReaderUpdateType type);

	/*
	 * @param error the error received.
	 */
	public void onDeviceUpdateFailure(final ECLCommerceError error);

	/*
	 * Called when update was successful
	 */
	public void onDeviceUpdateSuccess();

	/*
	 * Called when device reboot after Fenterio update
	 */
	public void onDeviceRebootAfterFenterioUpdate();

	/*
	 * Called when device reboot after EMV key update
	 */
	public void onDeviceRebootAfterEMVKeyUpdate();

	/*
	 * Called when device reboot after firmware update
	 */
	public void onDeviceRebootAfterFirmwareUpdate();
}
