package com.alnolix.rbasdk_android_adapter;

import android.app.Activity;
import android.content.Context;

/**
 * Base of the byte links the terminal SDK drives on Android (USB device, USB accessory). The
 * context and activity are set once by the app and shared by every adapter.
 */
public abstract class RBASDKAdapter {

	/**
	 * Results the adapters return, as the integers the SDK reads.
	 */
	public enum ERROR_ID_AD {
		RESULT_SUCCESS,
		RESULT_ERROR,
		RESULT_ERROR_NOT_AVAILABLE,
		RESULT_ERROR_IO_COMMUNICATION;

		/**
		 * Success is 0, each error a negative number, so a byte count can share the return value.
		 */
		public static int toInteger(ERROR_ID_AD error) {
			return -error.ordinal();
		}
	}

	protected static Context m_ctx;
	protected static Activity m_act;

	public static void SetApplicationContext(Context ctx) {
		m_ctx = ctx;
	}

	public static void SetActivity(Activity act) {
		m_act = act;
	}

	public abstract int Connect(int iVendorId, int iProductId, int srDevicesFilter);

	public abstract int Disconnect();

	public abstract int SendByte(byte cByteToSend);

	public abstract int Send(byte[] cBufferToSend);

	public abstract int Receive();

	public abstract byte[] GetReceivedData();
}
