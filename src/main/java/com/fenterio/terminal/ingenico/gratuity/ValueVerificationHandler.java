/*
 * Drives the gratuity value verification step. start() sends a request built from the total
 * amount, the base amount with its percent, and the tip amount. The device answers with an M24
 * form message. Key Y or N is reported as a verified true or false response, and an ESC key is
 * reported as a cancellation on the device. init must run before start so that the callback and
 * the operation exist. onExit from the operation is passed on as a verification-started status
 * update, and onError is passed on unchanged.
 */
package com.fenterio.terminal.ingenico.gratuity;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;
import com.fenterio.terminal.ingenico.IngenicoShowFormExitStatus;
import com.fenterio.terminal.ingenico.dto.IngenicoGratuityValueVerificationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoGratuityValueVerificationResponse;
import com.fenterio.terminal.ingenico.error.IngenicoRbaErrorMapper;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.gratuity.callback.ExitListener;
import com.fenterio.terminal.ingenico.gratuity.callback.ValueVerificationListener;
import com.fenterio.terminal.ingenico.keys.IngenicoOperation;
import com.alnolix.rba_sdk.MESSAGE_ID;
import com.alnolix.rba_sdk.PARAMETER_ID;
import com.alnolix.rba_sdk.RBA_API;

import java.math.BigDecimal;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ValueVerificationHandler extends GratuityState implements ExitListener  
{
//	------------------------------------------------------------------------
// Private Members
//	------------------------------------------------------------------------
	private static final Logger log = LoggerFactory.getLogger(ValueVerificationHandler.class);
	private IngenicoRbaErrorMapper errorMapper = new IngenicoRbaErrorMapper();
	ValueVerificationListener callback = null;
	private ECLMoney amount = null;
	private ECLMoney baseAmount = null;
	private BigDecimal percent = null;
	private ECLMoney tipAmount = null;
	private IngenicoOperation flowController = null;
	
//  ------------------------------------------------------------------------
//	Initialization methods	
//	------------------------------------------------------------------------
	public void init(IngenicoRbaWrapper wrapper, ValueVerificationListener callback)
	{
		this.callback = callback;
		this.flowController = new IngenicoOperation(wrapper);
		// The handler registers itself as the operation's exit listener, which routes onExit and
		// onError below to this step's callback.
		this.flowController.setValueVerificationListener(this);
	}
	
	@Override
	public GratuityFlowState getState()
	{
		return GratuityFlowState.VERIFY_VALUE;
	}
	
	@Override
	public void start()
	{
		this.sendVerificationRequest();
	}
	
	public void setAmount(ECLMoney amount)
	{
		this.amount = amount;
	}
	
	/**
	 * The base amount and its percent are stored together and stay null until this is called; the
	 * request then receives them as they are.
	 */
	public void setBaseAmount(ECLMoney amount, BigDecimal percent)
	{
		this.baseAmount = amount;
		this.percent = percent;
	}
	
	public void setTipAmount(ECLMoney amount)
	{
		this.tipAmount = amount;
	}
	
    @Override
    public void handleMessage(MESSAGE_ID msgid
    	)
    {
        if (msgid == MESSAGE_ID.M24_FORM_ENTRY)
        {
			String response = RBA_API.GetParam(PARAMETER_ID.P24_RES_EXIT_TYPE);
			IngenicoShowFormExitStatus exitStatus = IngenicoShowFormExitStatus.getExitStatusById(response);
			if(exitStatus == IngenicoShowFormExitStatus.SUCCESS)
			{
				String val = RBA_API.GetParam(PARAMETER_ID.P24_RES_KEYID);
				// The comparison ignores case, so "y" and "n" count the same as "Y" and "N".
				if ("Y".equalsIgnoreCase(val))
				{
					this.callback.onValueVerified(new IngenicoGratuityValueVerificationResponse(true));
				}
				else if ("N".equalsIgnoreCase(val))
				{
					this.callback.onValueVerified(new IngenicoGratuityValueVerificationResponse(false));
				}
				else if ("\u001b".equalsIgnoreCase(val))
				{
					// A key id holding the ESC control character is reported as a cancellation on
					// the device. A key id that is none of Y, N or ESC leads to no callback.
					this.callback.onError(IngenicoRbaWrapperError.AmountVerificationError.CancelledOnDevice);
				}
			}
			else
			{
				// There was an error with the SHOW FORM command
				if (!"8".equals(response))
				{
					// A failed exit type of "8" is skipped here and nothing is reported; every
					// other failure is mapped to a wrapper error and passed to the callback.
					IngenicoRbaWrapperError error = IngenicoRbaErrorMapper.convertShowFormErrorToWrapperError(exitStatus);
					this.callback.onError(error);
				}
			}
		}
		else
		{
			this.handleUnhandledMessage(msgid);
		}
    }

	//	********************************************************************************************************
	//	Private Methods
	//	********************************************************************************************************
	private void sendVerificationRequest()
	{
		// The fields are read when the request is sent, so the setters must run before start. Any
		// field never set is passed as null.
		IngenicoGratuityValueVerificationRequest request = new IngenicoGratuityValueVerificationRequest(this.amount, this.baseAmount, this.percent, this.tipAmount);
		this.flowController.verifyGratuityValue(request);
	}
	
	@Override
	public void onError(IngenicoRbaWrapperError error)
	{
		this.callback.onError(error);
	}

	@Override
	public void onExit()
	{
		// An exit from the operation is reported only as a status update that verification has
		// started. The Y or N answer arrives later in handleMessage.
		this.callback.onStatusUpdate(IngenicoRbaWrapperStatus.GRATUITY_VALUE_VERIFICATION_STARTED);
	}
}
