/*
 * Sends the host's authorization response to the reader as soon as the state is entered and
 * reports the reader's answer. setListener creates the operation, so it, setAuthResponse and
 * setAid must all be called before onEnter. A ResponseVariantU whose success is TRUE goes to the
 * listener as is; any other success value is logged and mapped to a wrapper error, and other
 * response types are only logged.
 */
package com.fenterio.terminal.roam.transaction;

import com.fenterio.terminal.roam.ResponseVariantU;
import com.fenterio.terminal.roam.Response;
import com.fenterio.terminal.roam.operation.RuaOperation;
import com.fenterio.terminal.roam.operation.listener.ErrorListener;
import com.fenterio.terminal.roam.dto.RuaEmvAuthorizationResponse;
import com.fenterio.terminal.roam.error.RuaErrorMapper;
import com.fenterio.terminal.roam.error.RuaWrapperError;
import com.fenterio.terminal.roam.models.TriStateBoolean;
import com.fenterio.terminal.roam.transaction.listener.ResponseListener;
import com.roam.roamreaderunifiedapi.constants.ErrorCode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EmvAuthResponseFlow extends TransactionState implements ErrorListener
{
    private static final Logger log = LoggerFactory.getLogger(EmvAuthResponseFlow.class);

    private ResponseListener listener = null;
    private RuaOperation transactionProcessor = null;

    private RuaEmvAuthorizationResponse authResponse = null;

    private String aid;

    public EmvAuthResponseFlow()
    {
        super();
    }

    public void setListener(ResponseListener listener)
    {
        this.listener = listener;

        // The operation is created here with this flow as its error listener, so errors it raises
        // return through onError.
        transactionProcessor = new RuaOperation(getResponseHandler(), getConfiguration(), getConnectivityHelper());
        transactionProcessor.setErrorListener(this);
    }

    @Override
    public TransactionFlowState getFlowState()
    {
        return TransactionFlowState.EMV_TXN_AUTH_RESPONSE;
    }

    @Override
    public void onEnter()
    {
        sendAuthResponse();
    }

    /**
     * Handles the response to the authorization response sent to the card reader.
     *
     * @param response the card reader response
     */
    @Override
    public void dispatchResponse(Response response)
    {
        if (response instanceof ResponseVariantU)
        {
            handleAuthResponse((ResponseVariantU)response);
        }
        else
        {
            logUnhandled(response);
        }
    }

    private void handleAuthResponse(ResponseVariantU response)
    {
        // Only TRUE counts as success; FALSE and the third state are both reported as errors.
        if (response.getSuccess() == TriStateBoolean.TRUE)
        {
          listener.onTransactionResponse(response);
        }
        else
        {
            ErrorCode errorCode = response.getErrorCode();
            log.error("doEmvAuthConfirmation - failed with {}", errorCode != null ? errorCode.toString() : "null errorCode");
            onError(RuaErrorMapper.convertRuaErrorToWrapperError(errorCode));
        }
    }

    public void setAuthResponse(RuaEmvAuthorizationResponse response)
    {
        authResponse = response;
    }

    public void setAid(String aid)
    {
        this.aid = aid;
    }

    private boolean isTargetAid()
    {
        // True only for a non-null AID beginning with these ten characters; a null or shorter AID
        // gives false.
        return aid != null && aid.startsWith("A000000152");
    }

    private void sendAuthResponse()
    {
        // The prefix check result is passed with the response so the operation can treat matching
        // applications differently.
        transactionProcessor.processAuthorizationResponse(authResponse, isTargetAid());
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
     * Finishing takes no action in this state.
     */
    @Override
    public void onFinish()
    {
    }
}
