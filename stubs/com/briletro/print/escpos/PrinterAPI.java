// Stand-in for the printer kit's ESC/POS printer (com.briletro.print.escpos.PrinterAPI): it sends
// ESC/POS commands through the port it is connected to and reads the printer's real-time status.
package com.briletro.print.escpos;

import com.briletro.print.io.InterfaceAPI;
import com.briletro.print.log.Logger;

import java.io.UnsupportedEncodingException;

public class PrinterAPI {
    /** Status codes: paper end, cover open; 0 ready, -1 no answer. */
    public static final int STATUS_PAPER_EMPTY = 1032;
    public static final int STATUS_DOOR_OPEN = 1065;

    private static PrinterAPI instance;

    private InterfaceAPI port;
    private boolean output;

    public static synchronized PrinterAPI getInstance() {
        if (instance == null)
            instance = new PrinterAPI();
        return instance;
    }

    /** Whether the sent commands are logged. */
    public void setOutput(boolean output) {
        this.output = output;
    }

    public int connect(InterfaceAPI port) {
        if (port.openDevice() != 0)
            return -1;
        this.port = port;
        return 0;
    }

    public boolean isConnect() {
        return port != null && Boolean.TRUE.equals(port.isOpen());
    }

    public int disconnect() {
        if (port == null)
            return -1;
        int result = port.closeDevice();
        port = null;
        return result;
    }

    /** ESC a n: 0 left, 1 centre, 2 right. */
    public int setAlignMode(int mode) {
        return send(new byte[]{0x1B, 'a', (byte) mode});
    }

    public int printString(String text, String charset, boolean lineFeed) {
        try {
            byte[] bytes = (lineFeed ? text + "\n" : text).getBytes(charset);
            return send(bytes);
        } catch (UnsupportedEncodingException e) {
            return -1;
        }
    }

    /** GS V m n: cut, after feeding n dots for m 65/66. */
    public int cutPaper(int mode, int feed) {
        return send(new byte[]{0x1D, 'V', (byte) mode, (byte) feed});
    }

    /** ESC p m t1 t2: a pulse on drawer pin m, on for t1*2 ms and off for t2*2 ms. */
    public int openCashDrawer(int pin, int onTime, int offTime) {
        return send(new byte[]{0x1B, 'p', (byte) pin, (byte) onTime, (byte) offTime});
    }

    /** DLE EOT 4 (paper sensor) then DLE EOT 2 (offline cause). */
    public int getStatus() {
        int paper = query(4);
        if (paper < 0)
            return -1;
        if ((paper & 0x60) == 0x60)
            return STATUS_PAPER_EMPTY;
        int offline = query(2);
        if (offline < 0)
            return -1;
        if ((offline & 0x04) != 0)
            return STATUS_DOOR_OPEN;
        return 0;
    }

    private int query(int n) {
        if (!isConnect())
            return -1;
        port.clear();
        if (send(new byte[]{0x10, 0x04, (byte) n}) < 0)
            return -1;
        byte[] answer = new byte[1];
        return port.readBuffer(answer, 0, 1, 1000) == 1 ? answer[0] & 0xFF : -1;
    }

    private int send(byte[] bytes) {
        if (!isConnect())
            return -1;
        if (output)
            Logger.d("send ", bytes);
        return port.writeBuffer(bytes, 0, bytes.length, 1000);
    }
}
