/*
 * Finds an attached USB device that matches either a given vendor and product pair or, in filter
 * mode, one of three fixed vendor IDs, then claims its HID or CDC data interface and moves bytes
 * over that interface's IN and OUT endpoints. Connect runs SelectDevice and then
 * SelectInterfaceEndPoints on each device. SelectInterfaceEndPoints stores the interface and
 * endpoints in fields that Send, Receive and Disconnect use later. The device class picks the
 * transfer scheme: HID packets carry a two-byte header, while CDC packets carry raw bytes. Connect
 * must succeed before Send or Receive, since both read m_device and m_connection.
 */
package com.alnolix.rbasdk_android_adapter;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;

public class USBAdapter extends RBASDKAdapter{
	private static final int IngenicoVendorId = 0x0b00;
	private static final int IngenicoVendorId2 = 0x1000;
	private static final int IngenicoVendorId3 = 0x079b;

	/**
	 * Values for the srDevicesFilter argument of Connect; with any other value, SelectDevice
	 * rejects every device.
	 */
	private static final int SRED_FILTER_ON = 1;
	private static final int SRED_FILTER_OFF = 0;

	/**
	 * Action string placed in the PendingIntent that UsbManager.requestPermission fires once the
	 * user answers the permission prompt.
	 */
	public static final String ACTION_REQUEST_USB_PERMISSION = "RBA_SDK.REQUEST_USB_PERMISSION";

	/**
	 * Set by Connect only after a device passes both selection steps; Send and Receive read its
	 * device class to choose the HID or CDC path.
	 */
	private UsbDevice m_device;
	private UsbDeviceConnection m_connection;
	/**
	 * Filled by SelectInterfaceEndPoints, which resets them on every call, so when the loop in
	 * Connect breaks they hold the selected device's values.
	 */
	private UsbInterface m_intf;
	private UsbEndpoint m_ep_out;
	private UsbEndpoint m_ep_in;

	/**
	 * Starts as a one-byte array so GetReceivedData never returns null; it is replaced only when a
	 * receive yields at least one byte, and otherwise the previous data stays.
	 */
	private byte m_recvdData[] = new byte[1];

	/**
	 * Passed as the force flag of claimInterface, which lets Android detach a kernel driver
	 * holding the interface.
	 */
	private boolean m_forceClaim = true;

	/**
	 * Returns success only when a matching device is found, permission is already held, the device
	 * opens and the interface is claimed. Without permission it asks the user and still returns
	 * RESULT_ERROR_NOT_AVAILABLE, so no connection exists after that call and Connect must run
	 * again once permission is granted. iVendorId and iProductId matter only when srDevicesFilter
	 * is SRED_FILTER_OFF.
	 */
	public int Connect(int iVendorId, int iProductId, int srDevicesFilter) {
		Log.i("USBAdapter::Connect...","-->");

		if (m_ctx == null) {
			Log.e("USBAdapter::Connect ... ", "Application Contect is not available");
			Log.e("USBAdapter::Connect ... ", "Set Context by RBASDKAdapter.SetApplicationContext(Context ctx)");
			return ERROR_ID_AD.toInteger(ERROR_ID_AD.RESULT_ERROR_NOT_AVAILABLE);
		}

		UsbManager manager = (UsbManager) m_ctx.getSystemService(Context.USB_SERVICE);
		if (manager == null) {
			Log.e("USBAdapter::Connect ... ", "Context.USB_SERVICE is not available");
			Log.e("USBAdapter::Connect ... ", "Try to include a <uses-feature> in manifest");
			Log.e("USBAdapter::Connect ... ", "<uses-feature android:name=\"android.hardware.usb.host\" />");
			Log.e("USBAdapter::Connect ... ", "<uses-sdk android:minSdkVersion=\"12\" />");
			return ERROR_ID_AD.toInteger(ERROR_ID_AD.RESULT_ERROR_NOT_AVAILABLE);
		}

		// Only the map's values are walked, in its iteration order, and the first device that
		// passes both checks is kept.
		HashMap<String, UsbDevice> deviceList = manager.getDeviceList();
		if (deviceList == null) {
			Log.e("USBAdapter::Connect ... ", "USB Device List is null");
			return ERROR_ID_AD.toInteger(ERROR_ID_AD.RESULT_ERROR_NOT_AVAILABLE);
		}

		Iterator <UsbDevice> deviceIterator = deviceList.values().iterator();
		UsbDevice aDev;

		while(deviceIterator.hasNext()) {
			aDev = deviceIterator.next();
			Log.i("USBAdapter::Connect ... ", "device=" + aDev);

			// Short-circuit order matters: SelectInterfaceEndPoints overwrites m_intf and the
			// endpoints, so it runs only for devices whose class and IDs already match.
			if (SelectDevice(aDev, iVendorId, iProductId, srDevicesFilter) &&
					SelectInterfaceEndPoints(aDev)) {
				m_device = aDev;
				break;
			} else {
				Log.i("USBAdapter::Connect ... ", "ignore device");
			}
		}

		if (m_device != null) {
			// Interface 0's first endpoint must be of interrupt type or the connection is refused.
			// The interface claimed is the one whose endpoints were selected.
			UsbInterface intf = m_device.getInterface(0);
			if (intf.getEndpoint(0).getType() != UsbConstants.USB_ENDPOINT_XFER_INT) {
				Log.w("USBAdapter::Connect...", "End point is not interruptible.");
				return ERROR_ID_AD.toInteger(ERROR_ID_AD.RESULT_ERROR_NOT_AVAILABLE);
			}

			if (manager.hasPermission(m_device)) {
				m_connection = manager.openDevice(m_device);
				// Both a null connection and a refused claim give RESULT_ERROR, unlike the
				// NOT_AVAILABLE code used for missing resources.
				if ((m_connection != null) &&
						(m_connection.claimInterface(m_intf, m_forceClaim))) {
					Log.i("USBAdapter::Connect...", "Claim device success");
					return ERROR_ID_AD.toInteger(ERROR_ID_AD.RESULT_SUCCESS);
				} else {
					Log.e("USBAdapter::Connect...", "Claim device error");
					return ERROR_ID_AD.toInteger(ERROR_ID_AD.RESULT_ERROR);
				}
			} else {
				Log.e("USBAdapter::Connect...", "Request permition for USB");

				if(m_act == null) {
					Log.e("USBAdapter::Connect ... ", "Application Activity is not available");
					Log.e("USBAdapter::Connect ... ", "Set Activity by RBASDKAdapter.SetActivity(Activity act)");
					return ERROR_ID_AD.toInteger(ERROR_ID_AD.RESULT_ERROR_NOT_AVAILABLE);
				}

				// Request code 0 and no flags; the system broadcasts ACTION_REQUEST_USB_PERMISSION
				// through this intent when the user answers.
				PendingIntent permissionIntent = PendingIntent.getBroadcast(m_act, 0, new Intent(ACTION_REQUEST_USB_PERMISSION), 0);
				manager.requestPermission(m_device, permissionIntent);
			}
		}

		// Reached when no device matched or right after a permission request.
		Log.e("USBAdapter::Connect...", "Error: resources not available");
		return ERROR_ID_AD.toInteger(ERROR_ID_AD.RESULT_ERROR_NOT_AVAILABLE);
	}

	/**
	 * Accepts only devices whose class is communications or defined per interface. With
	 * SRED_FILTER_ON the vendor ID must equal one of the three vendor constants, and the given IDs
	 * are ignored. With SRED_FILTER_OFF both vendor and product must equal the arguments. Example:
	 * with filter 0 and arguments 0x1234 and 0x0001, a device with vendor 0x1234 and product
	 * 0x0002 is rejected.
	 */
	private boolean SelectDevice(UsbDevice aDev, int iVendorId, int iProductId, int srDevicesFilter) {
		int iDeviceClass = aDev.getDeviceClass();

		// Ensure is a Device Class the SDK supports and HID and CDC
		if ((iDeviceClass == UsbConstants.USB_CLASS_COMM) || (iDeviceClass == UsbConstants.USB_CLASS_PER_INTERFACE)) {

			// In SRED devices filter Mode the application must only connect to SRED devices
			if (((srDevicesFilter == SRED_FILTER_ON) &&
						((aDev.getVendorId() == IngenicoVendorId) ||
							(aDev.getVendorId() == IngenicoVendorId2) ||
							(aDev.getVendorId() == IngenicoVendorId3))) ||
						((srDevicesFilter == SRED_FILTER_OFF) &&
							(aDev.getVendorId() == iVendorId) &&
							(aDev.getProductId() == iProductId))) {

				return true;
			}
		}

		return false;
	}

	/**
	 * Maps the device class to the interface class to look for: per-interface devices use HID, and
	 * communications devices use CDC data. Returns true only when an interface of that class has
	 * both an OUT and an IN endpoint; otherwise m_intf, m_ep_out and m_ep_in are all left null.
	 */
	private boolean SelectInterfaceEndPoints(UsbDevice aDev) {
		UsbInterface aIntf;
		int iDeviceClass = aDev.getDeviceClass();
		int iInterfaceClass;

		if (iDeviceClass == UsbConstants.USB_CLASS_PER_INTERFACE) {
			iInterfaceClass = UsbConstants.USB_CLASS_HID;
		} else if (iDeviceClass == UsbConstants.USB_CLASS_COMM) {
			iInterfaceClass = UsbConstants.USB_CLASS_CDC_DATA;
		} else {
			return false;
		}

		// Reset first so values from an earlier device cannot survive a failed search.
		m_intf = null;
		m_ep_out = null;
		m_ep_in = null;

		// The device should have only one interface. However
		// We look for interface based on its interface class

		for (int i=0; i < aDev.getInterfaceCount(); i++) {
		    aIntf = aDev.getInterface(i);
		    // Only the first interface of the wanted class is examined; the break below stops the
		    // search even if that interface lacks an endpoint.
		    if (aIntf.getInterfaceClass() == iInterfaceClass) {
		    	m_intf = aIntf;

		    	// found the interface class
				for (int j=0; j < aIntf.getEndpointCount(); j++) {
					UsbEndpoint aEp = aIntf.getEndpoint(j);
					// If several endpoints share a direction, the last one listed wins.
					if (aEp.getDirection() == UsbConstants.USB_DIR_OUT) {
						m_ep_out = aEp;
					} else if (aEp.getDirection() == UsbConstants.USB_DIR_IN) {
						m_ep_in = aEp;
					}
				}
				break;
		    }
		}

		if ((m_ep_out == null) ||
				(m_ep_in == null) ||
				(m_intf == null)) {
			// No endpoint selected if missing interface or endpoint(s)
			m_intf = null;
			m_ep_out = null;
			m_ep_in = null;
			return false;
		}

		return true;
	}

	/**
	 * Releases the claimed interface, closes the connection and clears the selected device and
	 * endpoints, so a later Connect starts afresh. Any exception is swallowed, and success is
	 * returned regardless.
	 */
	public int Disconnect() {
		try {
			if (m_intf != null) {
				m_connection.releaseInterface(m_intf);
			}
			m_connection.close();

			m_device = null;
			m_intf = null;
			m_ep_out = null;
			m_ep_in = null;

		} catch (Exception e) {

		}
        return ERROR_ID_AD.toInteger(ERROR_ID_AD.RESULT_SUCCESS);
	}

	@Override
	public int SendByte(byte cByteToSend) {
		byte [] auxByte = new byte [1];
		auxByte[0] = cByteToSend;
		return Send(auxByte);
	}

	@Override
	public int Send(byte[] cBufferToSend) {
		int bytesWrite = 0;

		switch (m_device.getDeviceClass()) {
			case UsbConstants.USB_CLASS_PER_INTERFACE:
				// the HID interface was selected for this device class
				bytesWrite = SendHID(cBufferToSend);
				break;

			case UsbConstants.USB_CLASS_COMM:
				bytesWrite = SendCOM(cBufferToSend);
				break;

			default:
				bytesWrite = ERROR_ID_AD.toInteger(ERROR_ID_AD.RESULT_ERROR_NOT_AVAILABLE);
		}

		return bytesWrite;
	}

	/**
	 * Splits the data into chunks of at most the OUT endpoint's max packet size minus 2, puts a
	 * two-byte header in front of each and always transfers the full packet length. Example: with
	 * a max packet of 64 and 100 bytes of data, chunks of 62 then 38 are sent as 64-byte packets
	 * each, and the result is 100. A negative bulkTransfer result (1000 ms timeout) is returned at
	 * once in place of the count.
	 */
	private int SendHID(byte[] cBufferToSend) {
		int bytesWrite = 0;
		int trasmitted;
		byte buffer [];
		int leftLen;
		int iOutMaxPacketSize;
		int iContentSize;

		try {
			iOutMaxPacketSize = m_ep_out.getMaxPacketSize();
			leftLen = cBufferToSend.length;
			buffer = new byte [iOutMaxPacketSize];
			while (leftLen > bytesWrite) {
				if ((iOutMaxPacketSize - 2) > (leftLen - bytesWrite))
					iContentSize = leftLen - bytesWrite;
				else
					iContentSize = iOutMaxPacketSize - 2;

				buffer [0] = 0x02;
				// The length fits in one byte only while the max packet size minus 2 stays below
				// 256.
				buffer [1] = (byte)iContentSize;	// lenght of the content
				System.arraycopy(cBufferToSend, bytesWrite, buffer, 2, iContentSize);

				trasmitted = m_connection.bulkTransfer(m_ep_out, buffer, iOutMaxPacketSize, 1000);
				if (trasmitted < 0) {
					bytesWrite = trasmitted;
					break;
				}

				bytesWrite += iContentSize;
			}
		} catch (Exception e) {
			Log.e("USBAdapter::SendHID...", "exception: " + e);
			bytesWrite = ERROR_ID_AD.toInteger(ERROR_ID_AD.RESULT_ERROR_IO_COMMUNICATION);
		}

		return bytesWrite;

	}

	/**
	 * Uses the same chunk loop as SendHID but with no header, so each transfer carries only
	 * payload and a chunk may fill the whole packet. Example: with a max packet of 64, 100 bytes
	 * go out as 64 then 36. An empty array sends nothing and returns 0, and the first negative
	 * transfer result is returned as is.
	 */
	private int SendCOM(byte[] cBufferToSend) {
		int bytesWrite = 0;
		int trasmitted;
		byte buffer [];
		int leftLen;
		int iOutMaxPacketSize;
		int iContentSize;

		try {
			iOutMaxPacketSize = m_ep_out.getMaxPacketSize();
			leftLen = cBufferToSend.length;
			buffer = new byte [iOutMaxPacketSize];
			while (leftLen > bytesWrite) {
				if (iOutMaxPacketSize > (leftLen - bytesWrite))
					iContentSize = leftLen - bytesWrite;
				else
					iContentSize = iOutMaxPacketSize;

				System.arraycopy(cBufferToSend, bytesWrite, buffer, 0, iContentSize);

				trasmitted = m_connection.bulkTransfer(m_ep_out, buffer, iContentSize, 1000);
				if (trasmitted < 0) {
					bytesWrite = trasmitted;
					break;
				}

				bytesWrite += iContentSize;
			}
		} catch (Exception e) {
			Log.e("USBAdapter::SendCOM...", "exception: " + e);
			bytesWrite = ERROR_ID_AD.toInteger(ERROR_ID_AD.RESULT_ERROR_IO_COMMUNICATION);
		}

		return bytesWrite;

	}

	@Override
	public int Receive() {
		int bytesRecv = 0;

		switch (m_device.getDeviceClass()) {
			case UsbConstants.USB_CLASS_PER_INTERFACE:
				// the HID interface was selected for this device class
				bytesRecv = ReceiveHID();
				break;

			case UsbConstants.USB_CLASS_COMM:
				bytesRecv = ReceiveCOM();
				break;

			default:
				bytesRecv = ERROR_ID_AD.toInteger(ERROR_ID_AD.RESULT_ERROR_NOT_AVAILABLE);
		}

		return bytesRecv;
	}

	/**
	 * Queues one asynchronous read of a full IN packet and blocks in requestWait until a request
	 * completes; the result counts only if the completed request is this one. The payload length
	 * is read from byte 1 and the payload from byte 2 onward, matching the header SendHID writes.
	 */
	public int ReceiveHID() {
		int bytesRecv = 0;
		ByteBuffer buf;
		UsbRequest usbReq;

		int iInMaxPacketSize;

		try {
			iInMaxPacketSize = m_ep_in.getMaxPacketSize();
			buf = ByteBuffer.allocate(iInMaxPacketSize);
			usbReq = new UsbRequest();
			if (!usbReq.initialize(m_connection, m_ep_in)) {
				bytesRecv = ERROR_ID_AD.toInteger(ERROR_ID_AD.RESULT_ERROR_IO_COMMUNICATION);
				Log.e("USBAdapter::ReceiveHID ... ", "<-- UsbRequest initialize error");
				return bytesRecv;
			}

			usbReq.queue(buf, iInMaxPacketSize);
			if (m_connection.requestWait() == usbReq) {
				// ByteBuffer.get returns a signed byte, so a length byte of 0x80 or more gives a
				// negative count that is returned without copying, and zero leaves m_recvdData
				// unchanged. A length reaching past the buffer throws, and the catch turns that
				// into RESULT_ERROR_IO_COMMUNICATION.
				int iContentSize = buf.get(1);
				if (iContentSize > 0) {
					m_recvdData = new byte [iContentSize];
					for (int i=0; i<iContentSize; i++) {
						m_recvdData[i] = buf.get(i+2);
					}
				}

				bytesRecv = iContentSize;
			} else {
				Log.e("USBAdapter::ReceiveHID...", "requestWait failed");
				bytesRecv = ERROR_ID_AD.toInteger(ERROR_ID_AD.RESULT_ERROR_IO_COMMUNICATION);
			}
		} catch (Exception e) {
			Log.e("USBAdapter::ReceiveHID...", "exception: " + e);
			bytesRecv = ERROR_ID_AD.toInteger(ERROR_ID_AD.RESULT_ERROR_IO_COMMUNICATION);
		}

		return bytesRecv;
	}

	/**
	 * Does the same single queued read as ReceiveHID, but the whole received packet is payload
	 * with no header. The count comes from the buffer position after completion, and absolute get
	 * calls copy bytes 0 up to that count without flipping the buffer.
	 */
	public int ReceiveCOM() {
		int bytesRecv = 0;
		ByteBuffer buf;
		UsbRequest usbReq;

		int iInMaxPacketSize;
		int iContentSize;

		try {
			iInMaxPacketSize = m_ep_in.getMaxPacketSize();	// take care the end point size, use: m_ep_in.getMaxPacketSize()
			buf = ByteBuffer.allocate(iInMaxPacketSize);
			usbReq = new UsbRequest();
			if (!usbReq.initialize(m_connection, m_ep_in)) {
				bytesRecv = ERROR_ID_AD.toInteger(ERROR_ID_AD.RESULT_ERROR_IO_COMMUNICATION);
				Log.e("USBAdapter::ReceiveCOM ... ", "<-- UsbRequest initialize error");
				return bytesRecv;
			}

			usbReq.queue(buf, iInMaxPacketSize);
			if (m_connection.requestWait() == usbReq) {
				iContentSize = buf.position();
				if (iContentSize > 0) {
					m_recvdData = new byte [iContentSize];
					for (int i=0; i<iContentSize; i++) {
						m_recvdData[i] = buf.get(i);
					}
				}

				bytesRecv = iContentSize;
			} else {
				Log.e("USBAdapter::ReceiveCOM...", "requestWait failed");
				bytesRecv = ERROR_ID_AD.toInteger(ERROR_ID_AD.RESULT_ERROR_IO_COMMUNICATION);
			}
		} catch (Exception e) {
			Log.e("USBAdapter::ReceiveCOM...", "exception: " + e);
			bytesRecv = ERROR_ID_AD.toInteger(ERROR_ID_AD.RESULT_ERROR_IO_COMMUNICATION);
		}

		return bytesRecv;
	}

	@Override
	public byte[] GetReceivedData() {
		return m_recvdData;
	}

}
