/*
 * Connects to a USB accessory through UsbManager and exchanges bytes with it as plain file
 * streams. Connect reads the accessory list, opens the chosen accessory and wraps its single file
 * descriptor in an input stream and an output stream. Send, SendByte and Receive then use those
 * streams, and Disconnect closes them and the descriptor. Connect must succeed first, since the
 * stream fields are used without null checks.
 */
package com.alnolix.rbasdk_android_adapter;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class USB_Accessory_Adapter extends RBASDKAdapter{

	public static final String ACTION_REQUEST_USB_PERMISSION = "RBA_SDK.REQUEST_USB_PERMISSION";

	private UsbAccessory m_device;
	ParcelFileDescriptor m_fileDescriptor;
	FileInputStream m_inputStream;
	FileOutputStream m_outputStream;

	private byte m_recvdData[] = new byte[1];

	/**
	 * The vendor, product and filter arguments are not consulted: any accessory is taken, and when
	 * several are listed the last one wins. Without permission it requests it and returns
	 * RESULT_ERROR_NOT_AVAILABLE, so Connect must be called again once the user grants permission.
	 */
	public int Connect(int iVendorId, int iProductId, int srDevicesFilter) {
		Log.i("USB_Accessory_Adapter::Connect...","-->");

		if (m_ctx == null) {
			Log.e("USB_Accessory_Adapter::Connect ... ", "Application Contect is not available");
			Log.e("USB_Accessory_Adapter::Connect ... ", "Set Context by RBASDKAdapter.SetApplicationContext(Context ctx)");
			return ERROR_ID_AD.toInteger(ERROR_ID_AD.RESULT_ERROR_NOT_AVAILABLE);
		}

		UsbManager manager = (UsbManager) m_ctx.getSystemService(Context.USB_SERVICE);
		if (manager == null) {
			Log.e("USB_Accessory_Adapter::Connect ... ", "Context.USB_SERVICE is not available");
			Log.e("USB_Accessory_Adapter::Connect ... ", "Try to include a <uses-feature> in manifest");
			Log.e("USB_Accessory_Adapter::Connect ... ", "<uses-feature android:name=\"android.hardware.usb.host\" />");
			Log.e("USB_Accessory_Adapter::Connect ... ", "<uses-sdk android:minSdkVersion=\"12\" />");
			return ERROR_ID_AD.toInteger(ERROR_ID_AD.RESULT_ERROR_NOT_AVAILABLE);
		}

		UsbManager m_usbManager = (UsbManager) m_ctx.getSystemService(Context.USB_SERVICE);
		// getAccessoryList returns null when no accessory is attached, which ends the call here
		// with NOT_AVAILABLE.
		UsbAccessory[] deviceList = m_usbManager.getAccessoryList();
		if (deviceList == null) {
			Log.e("USB_Accessory_Adapter::Connect ... ", "USB Device List is null");
			return ERROR_ID_AD.toInteger(ERROR_ID_AD.RESULT_ERROR_NOT_AVAILABLE);
		}

		for (UsbAccessory device: deviceList) {
			m_device = device;
			Log.i("USB_Accessory_Adapter::Connect ... ", "device=" + m_device);
		}

		if (m_device != null) {
			if (manager.hasPermission(m_device)) {
				m_fileDescriptor = manager.openAccessory(m_device);
				if (m_fileDescriptor != null) {
					// Both streams wrap this same descriptor, which remains held by
					// m_fileDescriptor until Disconnect.
					FileDescriptor fd = m_fileDescriptor.getFileDescriptor();
					m_inputStream = new FileInputStream(fd);
					m_outputStream = new FileOutputStream(fd);
					Log.i("USB_Accessory_Adapter::Connect...", "Open Accessory success");
					return ERROR_ID_AD.toInteger(ERROR_ID_AD.RESULT_SUCCESS);
				} else {
					Log.e("USB_Accessory_Adapter::Connect...", "Open Accessory error");
					return ERROR_ID_AD.toInteger(ERROR_ID_AD.RESULT_ERROR);
				}
			} else {
				Log.e("USB_Accessory_Adapter::Connect...", "Request permition for USB");

				if(m_act == null) {
					Log.e("USB_Accessory_Adapter::Connect ... ", "Application Activity is not available");
					Log.e("USB_Accessory_Adapter::Connect ... ", "Set Activity by RBASDKAdapter.SetActivity(Activity act)");
					return ERROR_ID_AD.toInteger(ERROR_ID_AD.RESULT_ERROR_NOT_AVAILABLE);
				}

				PendingIntent permissionIntent =
						PendingIntent.getBroadcast(m_act, 0, new Intent(ACTION_REQUEST_USB_PERMISSION), 0);
				manager.requestPermission(m_device, permissionIntent);
			}
		}

		Log.e("USB_Accessory_Adapter::Connect...", "Error: resources not available");
		return ERROR_ID_AD.toInteger(ERROR_ID_AD.RESULT_ERROR_NOT_AVAILABLE);
	}

	/**
	 * Always reports success, and the descriptor is closed after the streams. Streams that were
	 * never opened are skipped.
	 */
	public int Disconnect() {
		// The first IOException ends the sequence, so in that case the later closes are skipped.
		try {
			if (m_inputStream != null) m_inputStream.close();
	        if (m_outputStream != null) m_outputStream.close();
	        if (m_fileDescriptor != null) m_fileDescriptor.close();
		} catch (IOException e) {
		}
        return ERROR_ID_AD.toInteger(ERROR_ID_AD.RESULT_SUCCESS);
	}

	@Override
	public int SendByte(byte cByteToSend) {
		try {
			m_outputStream.write(cByteToSend);
		} catch (IOException e) {
			return ERROR_ID_AD.toInteger(ERROR_ID_AD.RESULT_ERROR_IO_COMMUNICATION);
		}

        return 1;
	}

	@Override
	public int Send(byte[] cBufferToSend) {
		try {
			m_outputStream.write(cBufferToSend);
		} catch (IOException e) {
			return ERROR_ID_AD.toInteger(ERROR_ID_AD.RESULT_ERROR_IO_COMMUNICATION);
		}

        return cBufferToSend.length;
	}

	@Override
	public int Receive() {
		try {
			int bytesRecv = m_inputStream.available();
	        if ( bytesRecv > 0 ) {
	        	byte [] auxByte = new byte [bytesRecv];
	        	m_recvdData = auxByte;
	        	m_inputStream.read(auxByte, 0, bytesRecv);
	        }

	        return bytesRecv;
		} catch (Exception ex) {
			return ERROR_ID_AD.toInteger(ERROR_ID_AD.RESULT_ERROR_IO_COMMUNICATION);
		}
	}

	@Override
	public byte[] GetReceivedData() {
		return m_recvdData;
	}

}
