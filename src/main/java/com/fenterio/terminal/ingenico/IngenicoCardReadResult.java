/*
 * Builds a card read result from device parameters. The constructor reads the exit status, then
 * reads the card source only for exit statuses in the successful set, or sets a button flag for
 * BUTTON_PRESSED. Card data is fetched lazily through a wrapper and cached. handle visits first,
 * then acknowledges.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.terminal.ingenico.dto.ResponseBase;
import com.alnolix.rba_sdk.MESSAGE_ID;
import com.alnolix.rba_sdk.PARAMETER_ID;
import com.alnolix.rba_sdk.RBA_API;

import java.util.Arrays;

public class IngenicoCardReadResult extends ResponseBase {

    /**
     * The set includes failure-like outcomes such as BAD_READ and CARD_DECLINED, and the card
     * source is still read for each of them.
     */
    private static final IngenicoCardReadExitStatus[] successfulExitStatuses = {
            IngenicoCardReadExitStatus.SUCCESS, IngenicoCardReadExitStatus.BAD_READ,
            IngenicoCardReadExitStatus.CARD_FLOOR_LIMIT_EXCEEDED, IngenicoCardReadExitStatus.CARD_PROXIMITY_FLOOR_LIMIT_EXCEEDED,
            IngenicoCardReadExitStatus.ENCRYPTION_FAILED, IngenicoCardReadExitStatus.CARD_DECLINED,
            IngenicoCardReadExitStatus.AMOUNT_NOT_SET
    };

    private final IngenicoCardReadExitStatus exitStatus;
    private boolean buttonPressed = false;
    private IngenicoCardSource cardSource;
    private IngenicoCardData cardData;

    public IngenicoCardReadResult(MESSAGE_ID responseId) {
        super(responseId);
        IngenicoParameterReader parameterReader = new IngenicoParameterReader();
        exitStatus = IngenicoCardReadExitStatus.getExitStatusById(RBA_API.GetParam(PARAMETER_ID.P23_RES_EXIT_TYPE));
        // UNKNOWN remains the card source for BUTTON_PRESSED and for any exit status outside the
        // successful set.
        cardSource = IngenicoCardSource.UNKNOWN;

        if(Arrays.asList(successfulExitStatuses).contains(exitStatus)) {
            cardSource = IngenicoCardSource.getCardSourceById(parameterReader.getParameter(PARAMETER_ID.P23_RES_CARD_SOURCE));
        } else if (exitStatus == IngenicoCardReadExitStatus.BUTTON_PRESSED) {
            // This is set only when track 1 holds exactly "L"; any other value leaves
            // buttonPressed false.
            if ("L".compareTo(parameterReader.getParameter(PARAMETER_ID.P23_RES_TRACK1)) == 0) {
                buttonPressed = true;
            }
        }
    }

    public IngenicoCardReadExitStatus getExitStatus() {
        return exitStatus;
    }

    public boolean isButtonPressed() {
        return buttonPressed;
    }

    /**
     * Synchronized so that concurrent callers share one read. The first call reads the card data
     * using cardSource, and later calls return the cached object and ignore the wrapper argument.
     */
    public synchronized IngenicoCardData getCardData(IngenicoRbaWrapper rbaWrapper) {
        if (cardData == null) {
            cardData = new IngenicoCardDataReader().readCardData(rbaWrapper, cardSource);
        }

        return cardData;
    }

    public IngenicoCardSource getCardSource() {
        return cardSource;
    }

    @Override
    public void handle(ResponseVisitor visitor) {
        visitor.visit(this);
        acknowledge();
    }
}
