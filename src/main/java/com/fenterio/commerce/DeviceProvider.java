package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLDeviceProviderType;

import java.util.EnumSet;
import java.util.List;

/**
 * A source of devices of one type. Searches report through DeviceProviderSearchingListener:
 * uponSearchingDevice for progress, deviceProviderSearchFound for each device found, and
 * deviceProviderSearchDone when the search ends. A device found by friendly name is fetched with
 * provide, limited to the given connection methods. findTimeoutInSeconds is in seconds, not
 * milliseconds.
 */
public interface DeviceProvider<DeviceType extends ECLDeviceInterface> {
  /**
   * Sets terminal configuration to be used to connect the device.
   *
   * @param config See {@link ECLTerminalConfiguration}
   */
  public void setTerminalConfiguration(ECLTerminalConfiguration config);
  
  /**
   * Sets persistent settings to be used for the provider.
   * 
   * @param allocated See {@link ECLPersistentSettingsInterface}.
   */
  public void setPersistentSettings(ECLPersistentSettingsInterface allocated);
  
  /**
   * Provides the device with the given friendly name.
   *
   * @param friendlyName              The friendly name of the device to get.
   * @param allowedConnectionMethods  The connection methods that may be used.
   *
   * @return The device.
   */
  public DeviceType provide(String friendlyName, EnumSet<ECLDeviceConnectionType> allowedConnectionMethods);

  /**
   * Returns the type of the provider.
   */
  public ECLDeviceProviderType getDeviceProviderType();
  
  /**
   * Called when the application is moving to the background.
   */
  public void applicationMovingToBackground();
  
  /**
   * Call this after the application has returned to the foreground.
   */
  public void applicationMovingToForeground();
  
  /**
   * Searches for a device.
   *
   * @param listener                  Events will be delivered here.
   * @param allowedConnectionMethods  The connection methods to search on.
   * @param fallbackAllowed           Whether a wider search is allowed.
   * @param findTimeoutInSeconds      The search timeout in seconds.
   */
  public void findDevice(DeviceProviderSearchingListener listener, EnumSet<ECLDeviceConnectionType> allowedConnectionMethods,
          boolean fallbackAllowed, int findTimeoutInSeconds);
  
  /**
   * Stops finding device.
   */
  void stopFindingDevice();
  
  /**
   * Finds a pairable device.
   *
   * @param findTimeoutInSeconds      The search timeout in seconds.
   */
  public void findPairableDevice(DeviceProviderSearchingListener listener, int findTimeoutInSeconds);
  
  /**
   * Return the default device available on this Provider.
   */
  public DeviceType getDefaultDevice();
  
  /**
   *  Return the version info of the provider, device, firmware, drivers etc
   */
  public List<ECLVersionInfo> getVersionInfos();
}
