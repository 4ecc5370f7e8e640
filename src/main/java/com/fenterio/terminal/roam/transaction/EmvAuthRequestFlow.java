/*
 * Builds the online authorization request as soon as the state is entered: it reports that online
 * processing has begun, packs the stored parameters into EMV TLV data and hands the wrapped
 * request to the listener. No reader command is sent here. setListener and setParameters must be
 * called first, since both are used without checks.
 */
package com.fenterio.terminal.roam.transaction;

import com.fenterio.terminal.roam.RuaEmvConfirmationConverter;
import com.fenterio.terminal.roam.RuaWrapperStatus;
import com.fenterio.terminal.roam.TlvDataMapper;
import com.fenterio.terminal.roam.device.listener.AuthRequestStepListener;
import com.fenterio.terminal.roam.dto.RuaEmvAuthorizationRequest;
import com.fenterio.terminal.roam.error.RuaWrapperError;
import com.fenterio.terminal.roam.transaction.listener.EmvAuthRequestListener;
import com.fenterio.terminal.roam.util.RuaTlvData;
import com.roam.roamreaderunifiedapi.constants.Parameter;

import java.util.Map;

public class EmvAuthRequestFlow extends TransactionState implements AuthRequestStepListener
{
    RuaEmvConfirmationConverter confirmationBuilder = new RuaEmvConfirmationConverter();
    private EmvAuthRequestListener listener = null;
    /**
     * Kept by reference as given to setParameters; it is read only when the request is built.
     */
    private Map<Parameter, Object> parameters = null;

    public EmvAuthRequestFlow()
    {
        super();
    }

    public void setListener(EmvAuthRequestListener listener)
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
        sendAuthRequest();
    }

    @Override
    public TransactionFlowState getFlowState()
    {
        return TransactionFlowState.EMV_TXN_AUTH_REQUEST;
    }

    /**
     * Builds the authorization request from the stored parameters and passes it to the listener.
     */
    private void sendAuthRequest()
    {
        // The online-processing status is reported before the request, so the listener sees the
        // status first.
        notifyProcessingOnline();

        // Build TLV data from the parameters
        TlvDataMapper tlvDataMapper = new TlvDataMapper();
        // The TLV data comes only from the parameters set by setParameters.
        RuaTlvData tlvData = tlvDataMapper.buildEmvTlvData(parameters);

        // Wrap raw TLV data
        RuaEmvAuthorizationRequest authRequest = new RuaEmvAuthorizationRequest();
        authRequest.setTlvData(tlvData);

        listener.onEmvAuthRequest(authRequest);
    }

    @Override
    public void onError(RuaWrapperError error)
    {
        listener.onError(error);
    }

    /**
     * The same status call is also reachable directly through the step listener interface, not
     * only from sendAuthRequest.
     */
    @Override
    public void notifyProcessingOnline()
    {
        listener.onStatus(RuaWrapperStatus.SMARTCARD_PROCESSING_ONLINE);
    }
}
