/*
 * Printer base class that turns receipt text or a bitmap into printer bytes and hands them to the
 * subclass's sendBytes. The conversion and sending run on a worker dispatcher obtained from
 * ECLCommerce.commerceFactories. The success or failure result is then posted back on the callback
 * dispatcher given to the constructor. Pairing is reported as unsupported, and a status refresh
 * reports an unimplemented error.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;

import nornelin.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract class AbstractPrinter implements ECLPrinterInterface, FormatProvider {
    private static final Logger LOG = LoggerFactory.getLogger(AbstractPrinter.class);
    /**
     * Dispatcher on which every listener callback in this class is posted.
     */
    private ECLDispatcher callbackDispatcher;
    /**
     * Dispatcher for the formatting and sending work, so that sendBytes runs off the callback
     * dispatcher.
     */
    private ECLDispatcher workerDispatcher;
    /**
     * Registered device status listeners; addStatusListener keeps each listener in this list at
     * most once.
     */
    private List<ECLDeviceStatusListener> statusListeners = new ArrayList<>();
    /**
     * Status sink built over the callback dispatcher; refreshStatus reports through this, not
     * through statusListeners.
     */
    private ECLPrinterStatusListener statusListener;

    public AbstractPrinter(ECLDispatcher callbackDispatcher) {
        this.callbackDispatcher = callbackDispatcher;
        this.workerDispatcher = ECLCommerce.commerceFactories.getDispatcher();
        this.statusListener = new PrinterStatusListenerDispatcher(this.callbackDispatcher);
    }

    /**
     * Writes already-formatted bytes to the device; a null return means success, and any non-null
     * error is passed to printDidFail.
     */
    protected abstract ECCError sendBytes(byte[] bytes);

    @Override
    public void deviceWillBeReleased() {
        // nothing to release by default
    }

    @Override
    public boolean isCapableOfPairing() {
        return false;
    }

    @Override
    public void pair(final ECLDevicePairingListener listener) {
        // With no listener there is nobody to tell that pairing failed, so the call does nothing.
        if (listener == null) {
            return;
        }

        final AbstractPrinter printer = this;

        // The failure is posted rather than called directly, so the listener always hears it on
        // the callback dispatcher, even though pairing is never attempted.
        this.callbackDispatcher.postRunnable(new Runnable() {
            @Override
            public void run() {
                listener.devicePairingFailed(printer, new ECLCommerceError(ECLCommerceError.Codes.ECLDevicePairingNotSupported));
            }
        });
    }

    @Override
    public void printFormattedText(final String text, final ECLPrinterListener listener) {
        final AbstractPrinter printer = this;

        this.workerDispatcher.postRunnable(new Runnable() {
            public void run() {
                ECCError error = null;

                try {
                    // This printer is the FormatProvider, so its width, charset and control bytes
                    // decide how the tags in text become bytes.
                    byte[] data = ReceiptFormatter.formatToBytes(text, printer);
                    error = AbstractPrinter.this.sendBytes(data);
                } catch(Exception e) {
                    LOG.info(e.getMessage());
                    error = new ECLCommerceError(ECLCommerceError.Codes.ECLPrinterBadFormatting);
                }

                final ECCError finalError = error;
                // Only effectively final locals can be captured by the inner Runnable, so the
                // error is copied into finalError before the result is posted.
                AbstractPrinter.this.callbackDispatcher.postRunnable(new Runnable() {
                    public void run() {
                        if (finalError == null) {
                            listener.printDidSucceed(printer);
                        } else {
                            listener.printDidFail(printer, finalError);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void printImage(final Bitmap image, final ECLPrinterListener listener) {
        final AbstractPrinter printer = this;

        this.workerDispatcher.postRunnable(new Runnable() {
            public void run() {
                ECCError error = null;

                try {
                    // The image is converted straight to print bytes with the flag true;
                    // ReceiptFormatter passes false when it embeds images inside formatted text.
                    byte[] data = AbstractPrinter.this.getPrintImageBytes(image, true);
                    error = AbstractPrinter.this.sendBytes(data);
                } catch(Exception e) {
                    LOG.info(e.getMessage());
                    error = new ECLCommerceError(ECLCommerceError.Codes.ECLPrinterBadFormatting);
                }

                final ECCError finalError = error;
                AbstractPrinter.this.callbackDispatcher.postRunnable(new Runnable() {
                    public void run() {
                        if (finalError == null) {
                            listener.printDidSucceed(printer);
                        } else {
                            listener.printDidFail(printer, finalError);
                        }
                    }
                });
            }
        });
    }

    @Override
    public ECLCommerceError validate() {
        LOG.info("printer.validate");
        // Returns null when the printer is online, and ECLPrinterOffline otherwise.
        if (!isPrinterOnline()) {
            LOG.info("printer.validate failed");
            return new ECLCommerceError(ECLCommerceError.Codes.ECLPrinterOffline);
        } else {
            LOG.info("printer.validate ok");
            return  null;
        }
    }

    @Override
    public boolean isNameEqual(String name) {
        // Compares the name case-insensitively; name must not be null, since equalsIgnoreCase is
        // called on it.
        return name.equalsIgnoreCase(getPrinterName());
    }

    @Override
    public void addStatusListener(ECLDeviceStatusListener statusListener) {
        if(!this.statusListeners.contains(statusListener)) {
            this.statusListeners.add(statusListener);
        }
    }

    @Override
    public void removeStatusListener(ECLDeviceStatusListener statusListener) {
        // Removing a listener that is not registered leaves the list unchanged.
        this.statusListeners.remove(statusListener);
    }

    @Override
    public void refreshStatus() {
        // Always reports ECLTransactionUnimplemented as a single-error list; no device status is
        // queried.
        List<ECCError> errorArray = new ArrayList<>();
        errorArray.add(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionUnimplemented));
        this.statusListener.refreshStatusDidFail(this, errorArray);
    }
}
