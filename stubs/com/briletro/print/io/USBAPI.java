// Stand-in for the printer kit's USB port (com.briletro.print.io.USBAPI). The USB printer is played
// by a raw ESC/POS printer reached over TCP at the address in the system property
// briletro.printer (host:port, on this machine); with no address set, no printer opens.
package com.briletro.print.io;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class USBAPI implements InterfaceAPI {
    private Socket socket;

    public USBAPI(Context context) {
    }

    @Override
    public int openDevice() {
        String address = System.getProperty("briletro.printer");
        if (address == null || address.isEmpty())
            return -1;
        int colon = address.lastIndexOf(':');
        try {
            socket = new Socket();
            socket.connect(new InetSocketAddress(address.substring(0, colon),
                    Integer.parseInt(address.substring(colon + 1))), 2000);
            return 0;
        } catch (IOException | RuntimeException e) {
            socket = null;
            return -1;
        }
    }

    @Override
    public int closeDevice() {
        try {
            if (socket != null)
                socket.close();
            socket = null;
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    @Override
    public Boolean isOpen() {
        return socket != null && !socket.isClosed();
    }

    @Override
    public int readBuffer(byte[] buffer, int offset, int length, int timeoutMilliSeconds) {
        if (!isOpen())
            return -1;
        try {
            socket.setSoTimeout(timeoutMilliSeconds);
            return socket.getInputStream().read(buffer, offset, length);
        } catch (SocketTimeoutException e) {
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    @Override
    public int writeBuffer(byte[] buffer, int offset, int length, int timeoutMilliSeconds) {
        if (!isOpen())
            return -1;
        try {
            socket.getOutputStream().write(buffer, offset, length);
            socket.getOutputStream().flush();
            return length;
        } catch (IOException e) {
            return -1;
        }
    }

    @Override
    public void clear() {
        try {
            InputStream in = socket.getInputStream();
            while (in.available() > 0)
                in.read();
        } catch (IOException | RuntimeException e) {
            // Nothing to drop.
        }
    }
}
