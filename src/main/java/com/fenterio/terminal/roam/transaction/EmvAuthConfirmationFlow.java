/*
 * Turns the stored reader parameters into an EMV authorization confirmation for the listener as
 * soon as the state is entered. A Success response code yields a converted confirmation with the
 * cryptogram information data copied in; any other code is logged and mapped to a wrapper error.
 * setListener and setParameters must both be called before onEnter, and the parameter map must not
 * be null because it is read directly.
 */
package com.fenterio.terminal.roam.transaction;

import com.fenterio.terminal.roam.RuaEmvConfirmationConverter;
import com.fenterio.terminal.roam.device.listener.AuthConfirmationStepListener;
import com.fenterio.terminal.roam.dto.RuaEmvAuthorizationConfirmation;
import com.fenterio.terminal.roam.error.RuaErrorMapper;
import com.fenterio.terminal.roam.error.RuaWrapperError;
import com.fenterio.terminal.roam.transaction.listener.EmvAuthConfirmationListener;
import com.roam.roamreaderunifiedapi.constants.ErrorCode;
import com.roam.roamreaderunifiedapi.constants.Parameter;
import com.roam.roamreaderunifiedapi.constants.ResponseCode;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EmvAuthConfirmationFlow extends TransactionState implements AuthConfirmationStepListener
{
    private static final Logger log = LoggerFactory.getLogger(EmvAuthConfirmationFlow.class);
    RuaEmvConfirmationConverter confirmationBuilder = new RuaEmvConfirmationConverter();

    /**
     * The caller's map is held by reference, so changes the caller makes before onEnter are
     * visible here.
     */
    private Map<Parameter, Object> parameters = null;
    private EmvAuthConfirmationListener listener = null;

    public EmvAuthConfirmationFlow()
    {
        super();
    }

    public void setListener(EmvAuthConfirmationListener listener)
    {
        this.listener = listener;
    }

    public void setParameters(Map<Parameter, Object> params)
    {
        parameters = params;
    }

    @Override
    public void onEnter()
    {
        sendConfirmation();
    }

    @Override
    public TransactionFlowState getFlowState()
    {
        return TransactionFlowState.EMV_TXN_AUTH_CONFIRMATION;
    }

    /**
     * Builds the authorization confirmation from the stored parameters and passes it,
     * or the mapped error, to the listener.
     */
    @SuppressWarnings("Duplicates")
    private void sendConfirmation()
    {
        ResponseCode responseCode = (ResponseCode) parameters.get(Parameter.ResponseCode);

        // Only ResponseCode.Success builds a confirmation; any other code, including a missing
        // one, takes the error branch.
        if (responseCode == ResponseCode.Success)
        {
            RuaEmvAuthorizationConfirmation confirmation = confirmationBuilder.toAuthorizationConfirmation(parameters);
            String cryptoInfoData = (String) parameters.get(Parameter.CryptogramInformationData);
            // The cryptogram information data is set on the confirmation from the map after
            // conversion, whatever the converter put there.
            confirmation.setCryptogramInformationData(cryptoInfoData);

            listener.onEmvAuthConfirmation(confirmation);
        }
        else
        {
            // The error code may be absent, in which case the log shows placeholder text and the
            // mapper receives null.
            ErrorCode errorCode = (ErrorCode) parameters.get(Parameter.ErrorCode);
            log.error("doEmvAuthConfirmation - failed with {}", errorCode != null ? errorCode.toString() : "null errorCode");

            RuaWrapperError error = RuaErrorMapper.convertRuaErrorToWrapperError(errorCode);
            listener.onError(error);
        }
    }

    /**
     * Passes an error to the listener.
     * @param error The error that was raised (not a RUA error code)
     */
    @Override
    public void onError(RuaWrapperError error)
    {
        listener.onError(error);
    }

    /**
     * Cancellation takes no action in this state.
     */
    @Override
    public void onCancel()
    {

    }
}
