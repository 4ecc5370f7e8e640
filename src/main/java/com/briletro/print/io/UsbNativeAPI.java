/*
 * Wraps a native USB connection as a byte-level InterfaceAPI device that is opened, read, written
 * and closed. openDevice must succeed before readBuffer or writeBuffer, since both begin with
 * isOpen() and return -1 when it fails. The two fields are shared state: a failed open or a close
 * sets them to null, and the next openDevice builds new ones. Writes go out in chunks of at most
 * 10 KiB, and the bytes actually sent are summed.
 */
package com.briletro.print.io;

import android.annotation.SuppressLint;

import com.icod.libusb.UsbNative;
import com.briletro.print.log.Logger;

/**
 * USB方式
 */
public class UsbNativeAPI implements InterfaceAPI {

    /**
     * Built at construction, but openDevice rebuilds both whenever either has been set to null by
     * a failed open or a close.
     */
    private UsbNative mUsbNative = new UsbNative();
    private UsbConnection mUsbConnection = new UsbConnection(mUsbNative);

    @Override
    public int openDevice() {
        if(isOpen())
            return 0;

        if(mUsbNative == null || mUsbConnection == null){
            mUsbNative = new UsbNative();
            mUsbConnection = new UsbConnection(mUsbNative);
        }
        // -1 means no device was found; both fields are cleared so the next call starts over.
        int mDevNumber = mUsbConnection.find();
        if(mDevNumber == -1){
            Logger.e(" usb find 失败");
            mUsbConnection = null;
            mUsbNative = null;
            return -1;
        } else {
            // isOpen requires getDev_no() to be at least zero, so the number is stored before open
            // is called.
            mUsbNative.setDevNumber(mDevNumber);
            /// take it authority
            UsbTerminal.exec(1,
                    " chmod -R 777 /dev/bus/usb");
        }


        int result = mUsbConnection.open();
        Logger.i(" usb open  "+ result);
        if(result != 0) {
            Logger.e(" UsbNativeAPI 打开失败 " + result);
            mUsbConnection = null;
            mUsbNative = null;
            return -1;
        }
        return 0;
    }

    @Override
    public int closeDevice() {
        if(mUsbConnection == null)
            return 0;
        // Only mUsbConnection is cleared, which makes isOpen and getProductName fail until
        // openDevice rebuilds it.
        if(mUsbConnection.close() == 0) {
            mUsbConnection = null;
            return 0;
        }
        return -1;
    }

    @Override
    public Boolean isOpen(){
        return null != mUsbNative && null != mUsbConnection && mUsbNative.getDev_no() >= 0 && mUsbConnection.isOpen() == 0;
    }


    @Override
    @SuppressLint("NewApi")
    public int readBuffer(byte[] buffer, int offset, int length, int timeoutMilliSeconds) {
        if(!isOpen()){
            Logger.i("设备没有连接");
            return -1;
        }
        // The caller's timeout goes in the second slot here and in the first slot in writeBuffer,
        // with 1000 in the other slot.
        mUsbConnection.setOption(1000,timeoutMilliSeconds);
        // Reads into a temporary array so that only the numberRead bytes received are copied into
        // buffer at offset.
        byte[] rxBytes = new byte[length];
        int numberRead = mUsbConnection.read(rxBytes, length);
        if(numberRead > 0)
            System.arraycopy(rxBytes, 0, buffer, offset, numberRead);
        // A shorter read returns the count read, as a shorter write does. A failed read returns -1.
        if(numberRead == length){
            Logger.i("usb 读取成功 大小为"+numberRead);
        }else if(numberRead < 0)
            return -1;


        return numberRead;
    }

    @Override
    @SuppressLint("NewApi")
    public int writeBuffer(byte[] buffer, int offset, int length, int timeoutMilliSeconds) {
        if(! isOpen()){
            Logger.e("设备没有连接");
            return -1;
        }

        int length_send = 0;
        int len_total =0;

        mUsbConnection.setOption(timeoutMilliSeconds,1000);

        if(offset > length)
            return  -2;

        // length acts as an end index, not a count: offset 2 and length 10 send the 8 bytes
        // buffer[2..9].
        int need_send_size = length - offset;
        int offset_next =0;
        // Example: 25000 bytes go out as 10240, 10240 and 4520.
        int every_size = 10 * 1024;

        do {
            int send_size = 0;
            int remain_num = (need_send_size - offset_next);
            if (remain_num > 0){
                send_size = remain_num >= every_size ? every_size : remain_num;
            }else{
                break;
            }
            byte[] txBytes = new byte[send_size];
            System.arraycopy(buffer, offset_next + offset, txBytes, 0, txBytes.length);
            offset_next = offset_next + send_size;
            // A short write is not retried; its count is added and the loop moves on to the next
            // chunk.
            length_send =mUsbConnection.write(txBytes , txBytes.length);
            Logger.i("write size "+length_send);
            if(length_send < 0) {
                Logger.e("错误码为 "+length_send);
                return -1;
            } else
                len_total += length_send;
        } while (true);

        int need_send_size1 =  length - offset;
        // A mismatch is only logged; the caller sees the shortfall in the returned total.
        if(len_total == need_send_size1){
            Logger.i("已经全部传输完成 "+len_total);
        }else {
            Logger.e("usb 数据传输缺失 已经传输"+len_total+" 传输总数"+need_send_size1);
        }
        return len_total;

    }

    @Override
    public void clear() {
    }
    
    public String getProductName() {
        // Returns null after a failed open or after closeDevice.
        if(mUsbNative == null || mUsbConnection == null)
            return null;
              return mUsbConnection.getProductName(mUsbNative.getDev_no());
    }
}
