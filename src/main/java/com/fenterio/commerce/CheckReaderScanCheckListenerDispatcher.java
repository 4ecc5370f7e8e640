/*
 * Forwards check-reader scan callbacks to a wrapped listener by posting each one to the dispatcher
 * as a Runnable. The listener therefore runs on whatever thread the dispatcher uses, not on the
 * caller's thread.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.checkreader.ECLCheckData;
import com.fenterio.commerce.datatype.checkreader.ECLCheckScanResult;

import java.util.List;

public class CheckReaderScanCheckListenerDispatcher implements ECLCheckReaderScanCheckListener
{
	ECLCheckReaderScanCheckListener listener;
	ECLDispatcher dispatcher;

	CheckReaderScanCheckListenerDispatcher(final ECLCheckReaderScanCheckListener listener, final ECLDispatcher dispatcher)
	{
		this.listener = listener;
		this.dispatcher = dispatcher;
	}

	@Override
	public void checkReaderProvidedScanData(final List<ECLCheckData> data)
	{
		dispatcher.postRunnable(new Runnable() {
			@Override
			public void run()
			{
				// The same list reference the caller passed is handed over later, so the listener
				// sees the list's contents as they are when the runnable runs.
				listener.checkReaderProvidedScanData(data);
			}
		});
	}

	@Override
	public void checkReaderScanDataError(final ECLCommerceError commerceError, final List<ECLCheckScanResult> results)
    {
		dispatcher.postRunnable(new Runnable() {
			@Override
			public void run()
			{
				listener.checkReaderScanDataError(commerceError, results);
			}
		});
	}
}
