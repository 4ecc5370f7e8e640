/*
 * Abstract base for one step of the gratuity flow. Each subclass reports its GratuityFlowState and
 * begins its device exchange in start(). Device messages reach the step through handleMessage,
 * which by default only logs a warning. By default, onError2 returns false, canNavigateBack
 * returns true and isTerminal returns false, and subclasses override whichever of these differ.
 */
package com.fenterio.terminal.ingenico.gratuity;

import com.fenterio.terminal.ingenico.ResponseHandler;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.alnolix.rba_sdk.MESSAGE_ID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class GratuityState
{
	// ------------------------------------------------------------------------
	// Private Members
	// ------------------------------------------------------------------------
	private final Logger log = LoggerFactory.getLogger(getClass());
	
	public void handleMessage(MESSAGE_ID msgid)
	{
		this.handleUnhandledMessage(msgid);
	}

	// ------------------------------------------------------------------------
	protected void handleUnhandledMessage(MESSAGE_ID msgid)
	{
		// This is only a log entry: the message is dropped and no callback or state change
		// follows.
		log.warn(String.format("Message not handled by state (%s)", msgid));
	}
	
	public abstract GratuityFlowState getState();
	
	/**
	 * This does nothing by default, so a step reacts to a ResponseHandler only if it overrides
	 * this method.
	 */
	protected void handleEvent(ResponseHandler r)
	{
	}
	
	public abstract void start();
	
	public boolean onError2(IngenicoRbaWrapperError error)
	{
		return false;
	}

	public boolean canNavigateBack()
	{
		return true;
	}
	
	public boolean isTerminal()
	{
		return false;
	}
}
