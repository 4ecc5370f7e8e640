/*
 * Passes search callbacks to a wrapped listener but drops found and done events once the session
 * has started another search. The filter keeps the search id it was made with and compares it to
 * session.getSearchId() on each of those calls.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLConnectionMethod;

/**
 * Filters out method call from an old search context.
 */
public class DeviceProviderSearchingListenerFilter<DeviceType extends ECLDeviceInterface> implements
DeviceProviderSearchingListener<DeviceProvider<DeviceType>>
{
  private int searchId;
  private DeviceManager2<DeviceType> session;
  private DeviceProviderSearchingListener<DeviceProvider<DeviceType>> listener;
  
  DeviceProviderSearchingListenerFilter(int searchId, DeviceManager2<DeviceType> session, DeviceProviderSearchingListener<DeviceProvider<DeviceType>> listener) {
    this.searchId = searchId;
    this.session = session;
    this.listener = listener;
  }
  @Override
  public void uponSearchingDevice(ECLConnectionMethod desiredConnectionMethod) {
    // Progress notices are forwarded without the search id check.
    listener.uponSearchingDevice(desiredConnectionMethod);
  }

  @Override
  public void deviceProviderSearchFound(DeviceProvider<DeviceType> provider, String friendlyName,
      ECLDeviceConnectionType connectionType) {
        // Example: built with id 3, if the session now reports 4, this device result is discarded
        // and the listener never sees it.
        if (session.getSearchId() != searchId) {
          return;
        } else {
          listener.deviceProviderSearchFound(provider, friendlyName, connectionType);
        }
      }

  @Override
  public void deviceProviderSearchDone(DeviceProvider<DeviceType> provider) {
    if (session.getSearchId() != searchId) {
      return;
    } else {
      listener.deviceProviderSearchDone(provider);
    }
  }
}
