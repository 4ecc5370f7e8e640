/*
 * Drives a receipt printer through the StarIO port API: it supplies the command bytes the base
 * printer class asks for (alignment, feed and cut, raster and image data) and sends finished byte
 * arrays to the device. Status reads, model detection and sending all go through withOpenPort,
 * which opens a port from portName, portSettings and timeoutMilliseconds, runs one operation and
 * then releases the port it opened, so no port stays open between calls. Paper width is detected
 * by reading the firmware model name and cached after the first successful read; character width
 * and image width both follow from it. Port errors are logged and turned into null, false or a
 * communication-failure error rather than thrown to the caller.
 */
package com.fenterio.commerce;

import android.graphics.BitmapFactory;

import com.fenterio.commerce.common.ECCError;
import com.starmicronics.stario.StarIOPort;
import com.starmicronics.stario.StarIOPortException;
import com.starmicronics.stario.StarPrinterStatus;
import com.starmicronics.stario.StarBitmapAndroid;
import com.starmicronics.stario.StarRasterDocument;

import nornelin.graphics.Bitmap;
import nornelin.graphics.android.AndroidBitmap;
import nornelin.graphics.android.AndroidBitmapUtil;
import nornelin.util.android.AndroidBase64;

import java.io.IOException;
import java.nio.charset.Charset;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StarMicronicsPrinterAndroid extends AbstractPrinter {

  public static final String BUSINESS_NAME = "business_name";
  public static final String CUSTOM_MESSAGE = "custom_message";
  private static final String TRANS_DATE_KEY = "trans_date";
  private static final String TRANS_TIME_KEY = "trans_time";
  private static final String TENDER_TYPE_KEY = "tender_type";
  private static final String CARD_NUMBER_KEY = "card_number";
  private static final String CARD_SCHEME_KEY = "card_scheme";
  private static final String AUTH_CODE_KEY = "auth_code";
  private static final String TRANS_REF_KEY = "trans_ref";
  private static final String TRANS_TYPE_KEY = "trans_type";
  private static final String TRANS_AMOUNT_KEY = "trans_amount";
  private static final String TRANS_TAX_KEY = "trans_tax";
  private static final String TRANS_TIP_KEY = "trans_tip";
  private static final String TRANS_DISCOUNT_KEY = "trans_discount";
  private static final String TRANS_TOTAL_KEY = "trans_total";
  private static final Logger LOGGER = LoggerFactory.getLogger(StarMicronicsPrinterAndroid.class);
  private static final int SHORT_TIMEOUT_MS = 1000 * 10;
  private static final int LONG_TIMEOUT_MS = 1000 * 30;

  /**
   * Entries are compared case-insensitively with the firmware "ModelName"; a match means the
   * printer is treated as 3-inch.
   */
  private static final String[] THREE_INCH_MODELS = new String[]{""};

  static final String TCP_PREFIX = "TCP:";
  static final String EMPTY = "";
  static final String USB_PREFIX = "USB:";
  private static final String PADDING = "  ";
  /**
   * Passed to StarIOPort.getPort on every open, so the setter only affects later calls.
   */
  int timeoutMilliseconds = 1000 * 20;
  /**
   * Null means not yet detected; it is set only after a successful firmware read, so a failed
   * detection is retried on the next call.
   */
  private Boolean printer3inchCache = null;
  String portName;
  String printerName;
  String portSettings;

  public StarMicronicsPrinterAndroid(ECLDispatcher dispatcher, String printerName, String portName) {
    super(dispatcher);
    this.printerName = printerName;
    this.portName = portName;
    // The settings string is handed unchanged to StarIOPort.getPort; setPortSettings replaces it
    // for later opens.
    this.portSettings = "MINI;f;l";
  }

  public String getPortName() {
    return portName;
  }

  public void setPortName(String portName) {
    this.portName = portName;
  }

  public String getPortSettings() {
    return portSettings;
  }

  public void setPortSettings(String portSettings) {
    this.portSettings = portSettings;
  }

  public int getTimeoutMilliseconds() {
    return timeoutMilliseconds;
  }

  public void setTimeoutMilliseconds(int timeoutMilliseconds) {
    this.timeoutMilliseconds = timeoutMilliseconds;
  }

  @Override
  public String getPrinterName() {
    return printerName;
  }

  public void setPrinterName(String printerName) {
    this.printerName = printerName;
  }

  @Override
  public int getPaperSize() {
    // 48 characters on 3 inch paper, otherwise 32
    return isPrinter3inch() ? 48 : 32;
  }

  public StarPrinterStatus getPrinterStatus() {
    // A one-element array lets the anonymous PortOperation hand its result back, because locals
    // captured by an inner class must be effectively final.
    final StarPrinterStatus[] starPrinterStatus = {null};

    try {
      withOpenPort(new PortOperation() {
        public void execute(StarIOPort port) throws StarIOPortException {
          starPrinterStatus[0] = port.retreiveStatus();
        }
      });
    } catch (StarIOPortException e) {
      LOGGER.error("getPrinterStatus: StarIOPortException=" + e.getMessage());
      // Null covers both a failed open and a failed status read.
      return null;
    }

    return starPrinterStatus[0];
  }

  @Override
  public boolean isPrinterOnline() {
    StarPrinterStatus printerStatus = getPrinterStatus();
    // An unreadable status counts as offline, so this returns false both when the printer reports
    // offline and when it cannot be reached.
    return printerStatus != null ? !printerStatus.offline : false;
  }

  public boolean isPrinter3inch () {
    // Until a result is cached, every call opens the port, which costs at least two seconds in
    // withOpenPort.
    if (printer3inchCache == null) {
      try {
        final boolean[] foundModel = new boolean[1];
          withOpenPort(new PortOperation() {
            public void execute(StarIOPort port) throws StarIOPortException {
              // Compare model names
              String model = (String) port.getFirmwareInformation().get("ModelName");
              for (String model3inch : THREE_INCH_MODELS) {
                // Calling equalsIgnoreCase on the list entry means a null model simply fails to
                // match instead of throwing.
                if (model3inch.equalsIgnoreCase(model)) {
                  foundModel[0] = true;
                  return;
                }
              }
              foundModel[0] = false;
            }
          });

        printer3inchCache = foundModel[0];
      } catch (StarIOPortException e) {
        LOGGER.error("Error in isPrinter3inch(): " + e.getLocalizedMessage());
        // Returns false without caching, so the next call queries the printer again.
        return false;
      }
    }
    return printer3inchCache;
  }

  @Override
  protected ECCError sendBytes(final byte[] bytes) {
    try {
      withOpenPort(new PortOperation() {
        public void execute(StarIOPort port) throws StarIOPortException {
          StarPrinterStatus status;

          status = port.beginCheckedBlock();

          // Checking before the write means an offline printer gets no data at all.
          if (status.offline) {
            throw new StarIOPortException("Printer is offline");
          }

          port.writePort(bytes, 0, bytes.length);

          status = port.endCheckedBlock();

          // After the write, cover open takes priority over paper empty, which takes priority over
          // offline; only the first matching condition is reported.
          if (status.coverOpen) {
            throw new StarIOPortException("Printer cover is open");
          } else if (status.receiptPaperEmpty) {
            throw new StarIOPortException("Receipt paper is empty");
          } else if (status.offline) {
            throw new StarIOPortException("PRINTER is offline");
          }
        }
      });

      return null;
    } catch (StarIOPortException e) {
      LOGGER.error("sendToPrinter: StarIOPortException=" + e.getMessage());
      return new ECLCommerceError(ECLCommerceError.Codes.ECLPrinterCommunicationFailure);
    }
  }

  /**
   * Sleeps one second before opening and one after, so each call takes at least two seconds plus
   * the operation; an interrupt ends a sleep early and the call carries on.
   */
  private void withOpenPort(PortOperation op) throws StarIOPortException {
    StarIOPort port = null;
    try {
      try {
        Thread.sleep(1000);
      } catch (InterruptedException e) {
      }

      port = StarIOPort.getPort(portName, this.portSettings, timeoutMilliseconds);

      try {
        Thread.sleep(1000);
      } catch (InterruptedException e) {
      }

      op.execute(port);
    } finally {
      if (port != null) {
        try {
          StarIOPort.releasePort(port);
        } catch (StarIOPortException e) {
          LOGGER.info("Unable to release port (" + port + "). Error: " + e.getLocalizedMessage());
        }
      }
    }
  }

  /**
   * One unit of work run on an open port, letting every caller share the open and release logic of
   * withOpenPort.
   */
  private interface PortOperation {
    void execute(StarIOPort port) throws StarIOPortException;
  }

  @Override
  public int getWidthInCharacters() {
    return this.getPaperSize();
  }

  @Override
  public byte[] getRightAlignmentBytes() {
    return StarMobile.alignmentBytes(StarMobile.Alignment.Right);
  }

  @Override
  public byte[] getLeftAlignmentBytes() {
    return StarMobile.alignmentBytes(StarMobile.Alignment.Left);
  }

  @Override
  public byte[] getCenterAlignmentBytes() {
    return StarMobile.alignmentBytes(StarMobile.Alignment.Center);
  }

  @Override
  public byte[] getFeedBytes() {
    // The feed command asks StarLineMode for a feed followed by a partial cut.
    return StarLineMode.feedCutCommand(StarLineMode.FeedCutMode.FeedAndPartialCut);
  }

  @Override
  public byte[] getInitialFormattingBytes() {
    // Init bytes get the same trailer as image data via appendTrailer.
    return appendTrailer(StarMobile.initBytes());
  }

  @Override
  public byte[] getEmphasizedText(boolean emphasis) {
    return StarMobile.emphasisBytes(emphasis);
  }

  @Override
  public byte[] getBigFontBytes(boolean bigFont) {
    return StarMobile.bigFontBytes(bigFont);
  }

    @Override
    public byte[] getColorBytes(FormatProvider.Color color) {
        // No color support: an empty array means color requests add nothing to the output.
        return new byte[0];
    }

    /**
     * True builds a raster document whose page-end modes are FeedAndFullCut, false one with None;
     * both use medium speed and the standard top margin, and the document is used only for its
     * begin-command bytes.
     */
    public byte[] getBeginRasterDocumentBytes(boolean partialCut) throws IOException {
    return (partialCut ?
            new StarRasterDocument(StarRasterDocument.RasSpeed.Medium,
              StarRasterDocument.RasPageEndMode.FeedAndFullCut,
              StarRasterDocument.RasPageEndMode.FeedAndFullCut,
              StarRasterDocument.RasTopMargin.Standard, 0, 0, 0, getCharset()) :
            new StarRasterDocument(StarRasterDocument.RasSpeed.Medium,
              StarRasterDocument.RasPageEndMode.None,
              StarRasterDocument.RasPageEndMode.None,
              StarRasterDocument.RasTopMargin.Standard, 0, 0, 0, getCharset())
            ).beginDocumentCommandData();
  }

  /**
   * Must build the same two document configurations as getBeginRasterDocumentBytes so that begin
   * and end commands match.
   */
  public byte[] getEndRasterDocumentBytes(boolean partialCut) {
    return (partialCut ?
      new StarRasterDocument(StarRasterDocument.RasSpeed.Medium,
          StarRasterDocument.RasPageEndMode.FeedAndFullCut,
          StarRasterDocument.RasPageEndMode.FeedAndFullCut,
          StarRasterDocument.RasTopMargin.Standard, 0, 0, 0, getCharset()) :
      new StarRasterDocument(StarRasterDocument.RasSpeed.Medium,
          StarRasterDocument.RasPageEndMode.None,
          StarRasterDocument.RasPageEndMode.None,
          StarRasterDocument.RasTopMargin.Standard, 0, 0, 0, getCharset())
    ).endDocumentCommandData();
  }

  public byte[] getImageRasterBytes(Bitmap bitmap, int size) {
    // size fills the same constructor slot that getPrintImageBytes fills with the width derived
    // from the paper size.
    return new StarBitmapAndroid(bitmap, false, size).getImageRasterDataForPrinting_Standard(true);
  }

  @Override
  public byte[] getPrintImageBytes(Bitmap b, boolean allowTransparency) {
    // The image width follows the same paper detection as the character width: 576 on 3-inch
    // printers, 384 otherwise.
    int imageSize = isPrinter3inch() ? 576 : 384;
    StarBitmapAndroid starBitmap = new StarBitmapAndroid(b, false, imageSize);
    try {
      return appendTrailer(starBitmap.getImageEscPosDataForPrinting(false, false));
    } catch (StarIOPortException e) {
      // A conversion failure yields an empty array, so the receipt prints without the image
      // instead of failing.
      return new byte[0];
    }
  }

  /**
   * Returns a new array holding data followed by the trailer, leaving data untouched; e.g. 5 data
   * bytes and a 2-byte trailer give 7 bytes with the trailer at indexes 5 and 6.
   * StarMobile.trailerBytes returns an empty array, so at present the result is a same-length
   * copy.
   */
  private byte[] appendTrailer(byte[] data) {
    byte[] trailer = StarMobile.trailerBytes();

    int trailerLength = trailer.length;
    int dataLength = data.length;

    byte[] newData = new byte[trailerLength + dataLength];

    System.arraycopy(data, 0, newData, 0, dataLength);
    System.arraycopy(trailer, 0, newData, dataLength, trailerLength);

    return newData;
  }

  @Override
  public Bitmap convertBase64ToBitmap(String base64) {
    byte[] bytes = new AndroidBase64().decode(base64, android.util.Base64.DEFAULT);
    // BitmapFactory.decodeByteArray returns null for undecodable data, and that null is wrapped in
    // AndroidBitmap unchecked.
    android.graphics.Bitmap nativeBitmap =
      BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    return new AndroidBitmap(nativeBitmap);
  }

  @Override
  public Bitmap convertSigBin2ToBitmap(String sigBin2) {
    // The text is encoded as UTF-8 bytes before conversion; an IOException from the conversion
    // yields null.
    byte[] sigBinBytes = sigBin2.getBytes(Charset.forName("UTF-8"));
    try {
      return AndroidBitmapUtil.convertToBitmap(sigBinBytes, sigBinBytes.length);
    } catch (IOException e) {
      return null;
    }
  }

  @Override
  public Charset getCharset() {
    return Charset.forName("");
  }
}
