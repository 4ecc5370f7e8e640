// Stand-in for the printer kit's port interface (com.briletro.print.io.InterfaceAPI): a byte
// channel to one printer.
package com.briletro.print.io;

public interface InterfaceAPI {
    int openDevice();

    int closeDevice();

    Boolean isOpen();

    int readBuffer(byte[] buffer, int offset, int length, int timeoutMilliSeconds);

    int writeBuffer(byte[] buffer, int offset, int length, int timeoutMilliSeconds);

    void clear();
}
