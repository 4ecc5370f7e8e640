/*
 * Implements the printer, cash drawer and customer display operations by writing each request to
 * the Android debug log under the class name; disconnect does nothing.
 */
package com.galdanex.kasa.services;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class VirtualHardwareService extends HardwareService {

  @Override
  public void print(String data) throws Exception {
    Log("PRINT:\n" + data);
  }

  @Override
  public void openDrawer() throws Exception {
    Log("OPEN DRAWER");
  }

  @Override
  public void display(String name, String price, String total, String label) throws Exception {
    // Empty strings are left out, and a HashMap gives no fixed order for the logged fields.
    Map<String, String> lines = new HashMap<>();

    if (name.length() > 0)
      lines.put("Name", name);

    if (price.length() > 0)
      lines.put("Price", price);

    if (total.length() > 0)
      lines.put("Total", total);

    if (label.length() > 0)
      lines.put("Label", label);

    Log("DISPLAY:" + lines);
  }

  @Override
  public void disconnect() {
  }

  private void Log(String s) {
    Log.d(getClass().getName(), s);
  }
}
