package com.galdanex.kasa.services;

import android.content.Context;

/**
 * The hardware service for Sunmi terminals. Their printer, drawer and customer display are reached
 * through a vendor service this build does not have, so each action is logged as on the virtual
 * service.
 */
public class SunmiService extends VirtualHardwareService {
  public SunmiService(Context context) {
  }
}
