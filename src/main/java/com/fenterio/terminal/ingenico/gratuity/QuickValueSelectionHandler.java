/*
 * Drives the gratuity quick-value selection step. start() builds a request from the amount, the
 * custom-entry flag and the quick values, then sends it through an IngenicoOperation. The device's
 * answer arrives as an M35 menu message or an M24 form message. Either one is decoded into a
 * selection, a skip or an error, which is reported to the QuickValueSelectionListener. init must
 * run before start because it creates the operation and sets the callback, and the setters must
 * run before start because the request reads the fields when it is sent.
 */
package com.fenterio.terminal.ingenico.gratuity;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;
import com.fenterio.terminal.ingenico.IngenicoShowFormExitStatus;
import com.fenterio.terminal.ingenico.dto.IngenicoGratuityQuickValueSelectionRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoGratuityQuickValueSelectionResponse;
import com.fenterio.terminal.ingenico.error.IngenicoRbaErrorMapper;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.gratuity.callback.CompletionListener;
import com.fenterio.terminal.ingenico.gratuity.callback.QuickValueSelectionListener;
import com.fenterio.terminal.ingenico.keys.IngenicoOperation;
import com.fenterio.terminal.ingenico.util.GratuityCalculator;
import com.alnolix.rba_sdk.MESSAGE_ID;
import com.alnolix.rba_sdk.PARAMETER_ID;
import com.alnolix.rba_sdk.RBA_API;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QuickValueSelectionHandler extends GratuityState implements CompletionListener  
{
//	------------------------------------------------------------------------
// Private Members
//	------------------------------------------------------------------------
	private static final Logger log = LoggerFactory.getLogger(QuickValueSelectionHandler.class);
	private IngenicoRbaErrorMapper errorMapper = new IngenicoRbaErrorMapper();
	private QuickValueSelectionListener callback = null;
	private ECLMoney amount = null;
	private List<GratuityQuickValue> quickValues = new ArrayList<GratuityQuickValue>();
	/**
	 * This defaults to true, unlike the false default in GratuityQuickValueConfig, so custom entry
	 * is offered unless a caller turns it off.
	 */
	private boolean customAllowed = true; 
	private IngenicoOperation flowController = null;
	
//  ------------------------------------------------------------------------
//	Initialization methods	
//	------------------------------------------------------------------------
	public void init(IngenicoRbaWrapper wrapper, QuickValueSelectionListener callback)
	{
		this.callback = callback;
		this.flowController = new IngenicoOperation(wrapper);
		// This registers the handler as the operation's completion listener, so onComplete and
		// onError below receive the result of sending the request.
		this.flowController.setQuickValueListener(this);
	}
	
	@Override
	public GratuityFlowState getState()
	{
		return GratuityFlowState.QUICK_VALUE_SELECTION;
	}
	
	@Override
	public void start()
	{
		this.sendQuickValueRequest();
	}
	
	public void setAmount(ECLMoney amount)
	{
		this.amount = amount;
	}
	
	public void setQuickValues(List<GratuityQuickValue> list)
	{
		this.quickValues.clear();
		// A null or empty list leaves the field empty, which makes sendQuickValueRequest fall back
		// to the GratuityCalculator defaults.
		if (null != list && !list.isEmpty())
		{
			this.quickValues.addAll(list);
		}
	}
	
	public void setCustomAllowed(boolean customAllowed)
	{
		this.customAllowed = customAllowed;
	}
	
    @Override
    public void handleMessage(MESSAGE_ID msgid
    	)
    {
        if(msgid == MESSAGE_ID.M35_MENU)
        {
			this.handleMenuResult();
        }
        else if(msgid == MESSAGE_ID.M24_FORM_ENTRY)
        {
			this.handleFormResult();
		}
		else
		{
			this.handleUnhandledMessage(msgid);
		}
    }

//	------------------------------------------------------------------------
// Make a Selection via Display Menu
//	------------------------------------------------------------------------
	private void handleMenuResult()
	{
		String status = RBA_API.GetParam(PARAMETER_ID.P35_RES_STATUS);
		String choice = RBA_API.GetParam(PARAMETER_ID.P35_RES_ID);
		
		switch(status)
		{
			case "0":// Selection
			{
				// Menu ids "1" to "3" map to OPTION_1 to OPTION_3. Any other id is reported as a
				// cancelled selection, not as a general error.
				switch(choice)
				{
					case "1":
					{
						callback.onQuickValueSelected(new IngenicoGratuityQuickValueSelectionResponse(IngenicoGratuityQuickValueSelection.OPTION_1));
						break;
					}
					case "2":
					{
						callback.onQuickValueSelected(new IngenicoGratuityQuickValueSelectionResponse(IngenicoGratuityQuickValueSelection.OPTION_2));
						break;
					}
					case "3":
					{
						callback.onQuickValueSelected(new IngenicoGratuityQuickValueSelectionResponse(IngenicoGratuityQuickValueSelection.OPTION_3));
						break;
					}
					default:
					{
						log.error("Gratuity QVal - unknown choice selected");
						callback.onError(IngenicoRbaWrapperError.GratuityFlowError.CancelledQuickValueSelectionOnDevice);
						break;
					}
				}
				break;
			}
			case "1":// Button
			{
				// Button "A" skips the tip and button "D" asks for a custom value. For example,
				// status "1" with choice "D" yields a CUSTOM selection.
				switch(choice)
				{
					case "A":
					{
						callback.onSkipped();
						break;
					}
					case "D":
					{
						callback.onQuickValueSelected(new IngenicoGratuityQuickValueSelectionResponse(IngenicoGratuityQuickValueSelection.CUSTOM));
						break;
					}
					default:
					{
						log.error("Gratuity QVal - unknown button selected");
						callback.onError(IngenicoRbaWrapperError.GratuityFlowError.CancelledQuickValueSelectionOnDevice);
						break;
					}
				}
				break;
			}
			case "2":// Cancel
			{
				callback.onError(IngenicoRbaWrapperError.GratuityFlowError.CancelledQuickValueSelectionOnDevice);
				break;
			}
			// Any status other than "0", "1" or "2" is reported as a GeneralError.
			default:
				callback.onError(IngenicoRbaWrapperError.GeneralError.GeneralError);
		}
	}
	
//	------------------------------------------------------------------------
// Make a Selection via Display Form
//	------------------------------------------------------------------------
	private void handleFormResult()
	{
		String response = RBA_API.GetParam(PARAMETER_ID.P24_RES_EXIT_TYPE);
		// The raw exit type string is kept in response because the failure branch below checks it
		// directly as well as through exitStatus.
		IngenicoShowFormExitStatus exitStatus = IngenicoShowFormExitStatus.getExitStatusById(response);
		
		if(exitStatus == IngenicoShowFormExitStatus.SUCCESS)
		{
			String val = RBA_API.GetParam(PARAMETER_ID.P24_RES_KEYID);
			// On the form, key "C" means custom, whereas the menu uses button "D". Keys "1" to "3"
			// and "A" match the menu's options and skip.
			switch(val)
			{
				case "1":
				{
					callback.onQuickValueSelected(new IngenicoGratuityQuickValueSelectionResponse(IngenicoGratuityQuickValueSelection.OPTION_1));
					break;
				}
				case "2":
				{
					callback.onQuickValueSelected(new IngenicoGratuityQuickValueSelectionResponse(IngenicoGratuityQuickValueSelection.OPTION_2));
					break;
				}
				case "3":
				{
					callback.onQuickValueSelected(new IngenicoGratuityQuickValueSelectionResponse(IngenicoGratuityQuickValueSelection.OPTION_3));
					break;
				}
				case "A":
				{
					callback.onSkipped();
					break;
				}
				case "C":
				{
					callback.onQuickValueSelected(new IngenicoGratuityQuickValueSelectionResponse(IngenicoGratuityQuickValueSelection.CUSTOM));
					break;
				}
				default:
				{
					callback.onError(IngenicoRbaWrapperError.GratuityFlowError.CancelledQuickValueSelectionOnDevice);
					break;
				}
			}
		}
		else
		{
			// There was an error with the SHOW FORM command
			if ("8".equals(response))
			{
				// An exit type of "8" is reported as a GeneralError instead of going through the
				// show-form error mapping.
				callback.onError(IngenicoRbaWrapperError.GeneralError.GeneralError);
			}
			else
			{
				// Every other failed exit status is translated by the static mapper, so the
				// listener receives a specific wrapper error.
				IngenicoRbaWrapperError error = IngenicoRbaErrorMapper.convertShowFormErrorToWrapperError(exitStatus);
				callback.onError(error);
			}
		}
	}
	
//	********************************************************************************************************
//	Private Methods
//	********************************************************************************************************
	private void sendQuickValueRequest()
	{
		IngenicoGratuityQuickValueSelectionRequest request = new IngenicoGratuityQuickValueSelectionRequest(this.amount, this.customAllowed);
		if (null == this.quickValues || this.quickValues.isEmpty())
		{
			// When no quick values were supplied, the calculator's defaults are used, so the
			// request always carries a list of selections.
			request.addQuickValueSelections(GratuityCalculator.getQuickValues());
		}
		else
		{
			request.addQuickValueSelections(this.quickValues);
		}
		
		// The device's answer does not come back from this call; it arrives later through
		// handleMessage.
		this.flowController.selectGratuityQuickValue(request);
	}
	
	@Override
	public void onError(IngenicoRbaWrapperError error)
	{
		this.callback.onError(error);
	}

	@Override
	public void onComplete()
	{
		// Completion of the send is reported only as a status update that quick-value entry has
		// started. The actual selection is delivered later from handleMessage.
		this.callback.onStatusUpdate(IngenicoRbaWrapperStatus.GRATUITY_QUICK_VALUE_ENTRY_STARTED);
	}
}
