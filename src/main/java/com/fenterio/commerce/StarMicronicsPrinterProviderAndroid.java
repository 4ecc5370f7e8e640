/*
 * Discovers printers with StarIOPort.searchPrinter and builds StarMicronicsPrinterAndroid
 * instances for names the caller picks. findDevice runs the search on the dispatcher, reports each
 * name to the listener and then signals done; stopFindingDevice sets a shared flag that the search
 * checks between steps, and a stop ends the run without the done callback. provide repeats the
 * search and takes the port name from inside the parentheses of the matching entry. Only the
 * wireless connection type yields devices; wired and pairable searches report nothing found.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLDeviceProviderType;
import com.starmicronics.stario.PortInfo;
import com.starmicronics.stario.StarIOPort;
import com.starmicronics.stario.StarIOPortException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StarMicronicsPrinterProviderAndroid implements DeviceProvider<ECLPrinterInterface> {

  private static final String EMPTY = "";
  private static final Logger logger = LoggerFactory.getLogger(StarMicronicsPrinterProviderAndroid.class);

  private ECLDispatcher dispatcher;
  /**
   * Atomic because it is set on the caller's thread and read inside the runnable run by the
   * dispatcher.
   */
  private AtomicBoolean stopRequested = new AtomicBoolean();

  public StarMicronicsPrinterProviderAndroid(ECLDispatcher dispatcher) {
    this.dispatcher = dispatcher;
  }

  /**
   * Returns null when the search throws and an empty list when nothing is found, so callers must
   * tell failure from no printers. Each name is formatted from the port name minus its first three
   * characters and the MAC address.
   */
  private List<String> searchPrinters(String interfaceName) {
    List<String> result = new ArrayList<String>();

    try {
      List<PortInfo> intList = StarIOPort.searchPrinter(interfaceName);

      for (PortInfo port : intList) {
        String macAddress    = port.getMacAddress();
        String modelName     = port.getModelName();
        String portName      = port.getPortName();

        String name = String.format(EMPTY, portName.substring(3), macAddress);
        result.add(name);
      }
    } catch (StarIOPortException e) {
      logger.error("Unable to find star printers: exception = {}", e.getMessage());
      result = null;
    }

    return result;
  }

  private List<String> listPrinters() {
    return searchPrinters(EMPTY);
  }

  @Override
  public void findDevice(final DeviceProviderSearchingListener listener,
                         final EnumSet<ECLDeviceConnectionType> connectionTypes, final boolean pairableOnly, int timeoutMilliseconds) {
    // Reset first so that a stop from an earlier search does not cancel this one.
    stopRequested.set(false);

    final StarMicronicsPrinterProviderAndroid provider = this;
    this.dispatcher.postRunnable(new Runnable() {
      @Override
      public void run() {
        if (connectionTypes.contains(ECLDeviceConnectionType.WIRED)) {
          if (stopRequested.get()) {
            return;
          }
          // No Wired mode yet
        }

        if (connectionTypes.contains(ECLDeviceConnectionType.WIRELESS)) {
          if (stopRequested.get()) {
            return;
          }

          // The blocking search runs inside the posted runnable, not on the caller's thread.
          List<String> printers = StarMicronicsPrinterProviderAndroid.this.listPrinters();
          if (printers != null) {
            for (String printerName : printers) {
              // Checked before each report, so a stop takes effect between devices.
              if (stopRequested.get()) {
                return;
              }
              listener.deviceProviderSearchFound(provider, printerName, ECLDeviceConnectionType.WIRELESS);
            }
          }
        }
        // Reached only when no stop was seen at any checkpoint.
        listener.deviceProviderSearchDone(provider);
      }
    });
  }

  @Override
  public void findPairableDevice(final DeviceProviderSearchingListener listener,
                                 int timeoutMilliseconds) {

    final StarMicronicsPrinterProviderAndroid provider = this;
    dispatcher.postRunnable(new Runnable() {
      @Override
      public void run() {
        listener.deviceProviderSearchDone(provider);
      }
    });
  }

  @Override
  public void stopFindingDevice() {
    stopRequested.set(true);
  }

  @Override
  public void setPersistentSettings(ECLPersistentSettingsInterface persistentSettings) {
  }

  @Override
  public void applicationMovingToBackground() {
  }

  @Override
  public void applicationMovingToForeground() {
  }

  @Override
  public void setTerminalConfiguration(ECLTerminalConfiguration terminalConfiguration) {
    // Not used
  }

  @Override
  public ECLPrinterInterface provide(String deviceName, EnumSet<ECLDeviceConnectionType> connectionType) {
    if (connectionType.contains(ECLDeviceConnectionType.WIRELESS)) {

      List<String> printers = listPrinters();
      if (printers == null) {
        return null;
      }

      for (String printerName : printers) {

        // Matching is case-insensitive against a fresh search, so a printer that is no longer
        // found gives null.
        if (printerName.equalsIgnoreCase(deviceName)) {
          int offset = printerName.indexOf('(');

          if(offset == -1) {
            return null;
          }

          // Takes the text after the first '(' up to, but not including, the last character, e.g.
          // "Desk (BT:A1)" gives "BT:A1".
          String portName = StarMicronicsPrinterAndroid.EMPTY + printerName.substring(++offset, printerName.length() - 1);

          return new StarMicronicsPrinterAndroid(this.dispatcher, deviceName, portName);
        }
      }
    }

    return null;
  }

  @Override
  public ECLPrinterInterface getDefaultDevice() {
    // There is no default device; callers must name one through provide.
    return null;
  }

  @Override
  public List<ECLVersionInfo> getVersionInfos() {
    return Arrays.asList(new ECLVersionInfo("StarIO", StarIOPort.getStarIOVersion()));
  }

  @Override
  public ECLDeviceProviderType getDeviceProviderType() {
    return ECLDeviceProviderType.STAR;
  }
}
