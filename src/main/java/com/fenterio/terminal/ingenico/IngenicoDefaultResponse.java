/*
 * Carries only its message ID; handle passes it to the visitor's visit and then calls acknowledge,
 * in that order.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.terminal.ingenico.dto.ResponseBase;
import com.alnolix.rba_sdk.MESSAGE_ID;

public class IngenicoDefaultResponse extends ResponseBase {

    public IngenicoDefaultResponse(MESSAGE_ID responseId) {
        super(responseId);
    }

    @Override
    public void handle(ResponseVisitor visitor) {
        visitor.visit(this);
        acknowledge();
    }

}
