package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLConnectionMethod;

/**
 * ProviderType is the type passed back as the provider argument.
 * DeviceProviderSearchingListenerFilter binds it to DeviceProvider<DeviceType>, so the found and
 * done callbacks tell the listener which provider reported.
 */
public interface DeviceProviderSearchingListener<ProviderType> {
  /**
   * Progress notification while searching.
   * 
   * @param desiredConnectionMethod The connection method that is currently being searched.
   */
  public void uponSearchingDevice(ECLConnectionMethod desiredConnectionMethod);
  
  /**
   * Called when a device has been found on one of the allowed connection methods.
   *          
   * @param friendlyName Friendly name of the device.
   * 
   * @param cm The connection method used to detect the device.
   */
  public void deviceProviderSearchFound(ProviderType provider, String friendlyName, ECLDeviceConnectionType cm);

  /**
   * The Device Provider is done searching for devices.
   *
   * @param provider  The Device Provider that was searching for devices
   */
  public void deviceProviderSearchDone(ProviderType provider);
}
