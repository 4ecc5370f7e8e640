/*
 * Drives a USB receipt printer and cash drawer through PrinterAPI and shows a customer-facing
 * presentation on a secondary display. The constructor connects the printer first, then shows the
 * presentation if exactly one presentation display exists. print, openDrawer and the printer part
 * of disconnect return quietly when the printer is not connected. display does nothing when no
 * presentation was created.
 */
package com.galdanex.kasa.services;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.view.Display;

import com.galdanex.kasa.presentations.CustomerPresentation;
import com.briletro.print.escpos.PrinterAPI;
import com.briletro.print.io.USBAPI;
import com.briletro.print.log.Utils;

import io.flutter.app.FlutterActivity;

public class WintecService extends HardwareService {

  PrinterAPI _printer;
  CustomerPresentation _presentation;

  public WintecService(FlutterActivity activity) {
    Context applicationContext = activity.getApplicationContext();
    connectPrinter(applicationContext);
    showPresentation(activity);
  }

  @Override
  public void print(String data) throws Exception {
    if (!_printer.isConnect())
      return;

    // Status is checked before printing, so a paper or door fault raises an exception instead of
    // sending data.
    int status = _printer.getStatus();
    if (status == 1032)
      throw new Exception("Printer paper empty.");
    else if (status == 1065)
      throw new Exception("Printer door open.");

    _printer.printString(data, "utf-8", true);
    _printer.cutPaper(66, 0);
  }

  @Override
  public void openDrawer() {
    if (!_printer.isConnect())
      return;

    _printer.openCashDrawer(0, 224, 240);
  }

  @Override
  public void display(String name, String price, String total, String label) {
    if (_presentation != null)
      _presentation.update(name, price, total, label);
  }

  @Override
  public void disconnect() {
    if (_presentation != null) {
      _presentation.dismiss();
      // Clearing the field makes later display calls do nothing and lets a second disconnect skip
      // the dismiss.
      _presentation = null;
    }

    if (!_printer.isConnect())
      return;

    _printer.disconnect();
  }

  private void connectPrinter(Context context) {
    Utils.init(context.getApplicationContext());
    _printer = PrinterAPI.getInstance();
    _printer.setOutput(true);
    _printer.connect(new USBAPI(context));
    _printer.setAlignMode(0);
  }

  private void showPresentation(FlutterActivity activity) {
    _presentation = getPresentation(activity);
    if (_presentation != null)
      _presentation.show();
  }

  private CustomerPresentation getPresentation(FlutterActivity activity) {
    Display display = getSecondaryDisplay(activity);
    if (display != null)
      return new CustomerPresentation(activity, display);
    else
      return null;
  }

  private Display getSecondaryDisplay(FlutterActivity activity) {
    DisplayManager displayService = (DisplayManager) activity.getSystemService(
            Context.DISPLAY_SERVICE);

    Display[] displays = displayService.getDisplays(
            DisplayManager.DISPLAY_CATEGORY_PRESENTATION);

    // Having no presentation display, or more than one, gives null, so in both cases the service
    // runs without a customer display.
    if (displays.length == 0)
      return null;

    // Only a single presentation display is supported
    if (displays.length > 1) {
      return null;
    }

    return displays[0];
  }
}
