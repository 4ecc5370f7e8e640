package com.fenterio.terminal.ingenico;

import com.fenterio.terminal.ingenico.dto.ResponseBase;
import com.alnolix.rba_sdk.MESSAGE_ID;

/**
 * A response passed on to the visitor as it is, with no parameters of its own (used for M13).
 */
public class DispatchableResponse extends ResponseBase {

    public DispatchableResponse(MESSAGE_ID responseId) {
        super(responseId);
    }

    @Override
    public void handle(ResponseVisitor visitor) {
        visitor.visit(this);
        acknowledge();
    }

}
