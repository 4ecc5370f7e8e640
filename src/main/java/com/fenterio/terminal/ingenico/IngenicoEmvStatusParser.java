/*
 * Reads the fields of the terminal's P33_01 EMV status response through a fresh
 * IngenicoParameterReader. It turns each raw value into the matching enum through that enum's
 * lookup method and stores it in a new IngenicoEmvStatus. Flags F1 to F27 each map to one setter.
 * The F28 current-step string feeds the transaction step and, only when contactless status F32 is
 * STARTED, the contactless suspend step as well. Some parameters are read but their values are not
 * used. Each call builds its own reader and result, so nothing is shared between calls.
 */
package com.fenterio.terminal.ingenico;

import com.alnolix.rba_sdk.PARAMETER_ID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IngenicoEmvStatusParser {
    private static final Logger log = LoggerFactory.getLogger(IngenicoEmvStatusParser.class);

    public IngenicoEmvStatusParser() {
    }

    /**
     * Returns a fully populated status; only the contactless suspend step can be left at its
     * constructor default by this method.
     */
    public IngenicoEmvStatus readEmvStatus() {
        IngenicoEmvStatus emvTransactionStatus = new IngenicoEmvStatus();
        // A new reader per call, so no reader state carries over from an earlier status read.
        IngenicoParameterReader parameterReader = new IngenicoParameterReader();

        // The values of these three reads (status, packet number, packet type) are discarded.
        parameterReader.getParameter(PARAMETER_ID.P33_01_RES_STATUS);
        parameterReader.getParameter(PARAMETER_ID.P33_01_RES_EMVH_CURRENT_PACKET_NBR);
        parameterReader.getParameter(PARAMETER_ID.P33_01_RES_EMVH_PACKET_TYPE);

        // Each line reads one raw string and passes it straight to the enum's lookup; how unknown
        // ids are mapped is decided by each enum.
        emvTransactionStatus.setTransactionType(IngenicoEmvTransactionType.getTransactionTypeById(parameterReader.getParameter(PARAMETER_ID.P33_01_RES_TRANSACTION_CODE)));
        emvTransactionStatus.setCardInsertedStatus(IngenicoEmvCardInsertedStatus.getStatusById(parameterReader.getParameter(PARAMETER_ID.P33_01_RES_F1_CHIP_CARD)));
        emvTransactionStatus.setStartedStatus(IngenicoEmvStartedStatus.getStatusById(parameterReader.getParameter(PARAMETER_ID.P33_01_RES_F2_EMV_STARTED)));
        emvTransactionStatus.setCompletedStatus(IngenicoEmvCompletedStatus.getStatusById(parameterReader.getParameter(PARAMETER_ID.P33_01_RES_F3_EMV_COMPLETED)));
        emvTransactionStatus.setLanguageSelectedStatus(IngenicoEmvLanguageSelectedStatus.getStatusById(parameterReader.getParameter(PARAMETER_ID.P33_01_RES_F4_LANGUAGE_SELECTED)));
        emvTransactionStatus.setApplicationSelectedStatus(IngenicoEmvApplicationSelectedStatus.getStatusById(parameterReader.getParameter(PARAMETER_ID.P33_01_RES_F5_APP_SELECTED)));
        emvTransactionStatus.setApplicationConfirmedStatus(IngenicoEmvApplicationConfirmedStatus.getStatusById(parameterReader.getParameter(PARAMETER_ID.P33_01_RES_F6_APP_CONFIRMED)));
        emvTransactionStatus.setRewardReceivedStatus(IngenicoEmvRewardReceivedStatus.getStatusById(parameterReader.getParameter(PARAMETER_ID.P33_01_RES_F7_REWARD_REQ_RECEIVED)));
        emvTransactionStatus.setPaymentTypeReceivedStatus(IngenicoEmvPaymentTypeReceivedStatus.getStatusById(parameterReader.getParameter(PARAMETER_ID.P33_01_RES_F8_PAYMENT_TYPE_RECEIVED)));
        emvTransactionStatus.setAmountConfirmedStatus(IngenicoEmvAmountConfirmedStatus.getStatusById(parameterReader.getParameter(PARAMETER_ID.P33_01_RES_F9_AMOUNT_CONFIRMED)));
        emvTransactionStatus.setLastPinTryStatus(IngenicoEmvLastPinTryStatus.getStatusById(parameterReader.getParameter(PARAMETER_ID.P33_01_RES_F10_LAST_PIN_TRY)));
        emvTransactionStatus.setOfflinePinEnteredStatus(IngenicoEmvOfflinePinEnteredStatus.getStatusById(parameterReader.getParameter(PARAMETER_ID.P33_01_RES_F11_OFFLINE_PIN_ENTERED)));
        emvTransactionStatus.setAccountTypeSelectedStatus(IngenicoEmvAccountTypeSelectedStatus.getStatusById(parameterReader.getParameter(PARAMETER_ID.P33_01_RES_F12_ACCOUNT_TYPE_SELECTED)));
        emvTransactionStatus.setAuthRequestSentStatus(IngenicoEmvAuthRequestSentStatus.getStatusById(parameterReader.getParameter(PARAMETER_ID.P33_01_RES_F13_AUTH_REQ_SENT)));
        emvTransactionStatus.setAuthResponseReceivedStatus(IngenicoEmvAuthResponseReceivedStatus.getStatusById(parameterReader.getParameter(PARAMETER_ID.P33_01_RES_F14_AUTH_RES_RECEIVED)));
        emvTransactionStatus.setAuthConfirmationSentStatus(IngenicoEmvAuthConfirmationSentStatus.getStatusById(parameterReader.getParameter(PARAMETER_ID.P33_01_RES_F15_CONFIRMATION_RES_SENT)));
        emvTransactionStatus.setTransactionCancelledStatus(IngenicoEmvTransactionCancelledStatus.getStatusById(parameterReader.getParameter(PARAMETER_ID.P33_01_RES_F16_TRANSACTION_CANCELLED)));
        // Flag F17 (card cannot read) is stored as the card-data-invalid status.
        emvTransactionStatus.setCardDataInvalidStatus(IngenicoEmvCardDataInvalidStatus.getStatusById(parameterReader.getParameter(PARAMETER_ID.P33_01_RES_F17_CARD_CANNOT_READ)));
        emvTransactionStatus.setCardOrAppBlockedStatus(IngenicoEmvCardOrAppBlockedStatus.getStatusById(parameterReader.getParameter(PARAMETER_ID.P33_01_RES_F18_CARD_OR_APP_BLOCKED)));
        emvTransactionStatus.setErrorDetectedStatus(IngenicoEmvErrorDetectedStatus.getStatusById(parameterReader.getParameter(PARAMETER_ID.P33_01_RES_F19_ERROR_DETECTED)));
        emvTransactionStatus.setPrematureCardRemovalStatus(IngenicoEmvPrematureCardRemovalStatus.getStatusById(parameterReader.getParameter(PARAMETER_ID.P33_01_RES_F20_PREMATURE_CARD_REMOVAL)));
        emvTransactionStatus.setCardNotSupportedStatus(IngenicoEmvCardNotSupportedStatus.getStatusById(parameterReader.getParameter(PARAMETER_ID.P33_01_RES_F21_CARD_NOT_SUPPORTED)));
        emvTransactionStatus.setMacVerifiedStatus(IngenicoEmvMacVerifiedStatus.getStatusById(parameterReader.getParameter(PARAMETER_ID.P33_01_RES_F22_MAC_VERIFICATION)));
        emvTransactionStatus.setPostConfirmationWaitStartedStatus(IngenicoEmvPostConfirmationWaitStartedStatus.getStatusById(parameterReader.getParameter(PARAMETER_ID.P33_01_RES_F23_POST_CONFIRM_START_TO_WAIT)));
        emvTransactionStatus.setSignatureRequestStatus(IngenicoEmvSignatureRequestStatus.getStatusById(parameterReader.getParameter(PARAMETER_ID.P33_01_RES_F24_SIGNATURE_REQUEST)));
        emvTransactionStatus.setTransactionPreparationSentStatus(IngenicoEmvTransactionPreparationSentStatus.getStatusById(parameterReader.getParameter(PARAMETER_ID.P33_01_RES_F25_TRANSACTION_PREPARATION_SENT)));
        emvTransactionStatus.setFlowSuspendedStatus(IngenicoEmvFlowSuspendedStatus.getStatusById(parameterReader.getParameter(PARAMETER_ID.P33_01_RES_F26_EMV_FLOW_SUSPENDED)));
        emvTransactionStatus.setOnlinePinRequestedStatus(IngenicoEmvOnlinePinRequestedStatus.getStatusById(parameterReader.getParameter(PARAMETER_ID.P33_01_RES_F27_ONLINE_PIN_REQUESTED)));    
        
        // Kept in a local because the same string is interpreted twice: once as a transaction step
        // here and, conditionally, as a contactless suspend step below.
        String currentEmvStep = parameterReader.getParameter(PARAMETER_ID.P33_01_RES_F28_CURRENT_EMV_STEP);
        emvTransactionStatus.setTransactionStep(IngenicoEmvTransactionStep.getTransactionStepById(currentEmvStep));
        
        // F29, F30 and F31 are read, but their values are not used.
        parameterReader.getParameter(PARAMETER_ID.P33_01_RES_F29_RESERVED);
        parameterReader.getParameter(PARAMETER_ID.P33_01_RES_F30_RESERVED);
        parameterReader.getParameter(PARAMETER_ID.P33_01_RES_F31_EMV_CASHBACK);
        // Kept in a local so the STARTED check below compares the mapped enum rather than the raw
        // string.
        IngenicoEmvContactlessTransactionStartedStatus contactlessStatus = IngenicoEmvContactlessTransactionStartedStatus
                .getStatusById(parameterReader.getParameter(PARAMETER_ID.P33_01_RES_F32_CONTACTLESS_STATUS));
        emvTransactionStatus.setContactlessTransactionStartedStatus(contactlessStatus);
        emvTransactionStatus.setContactlessErrorFlagStatus(IngenicoEmvContactlessErrorFlagStatus.getStatusById(parameterReader.getParameter(PARAMETER_ID.P33_01_RES_F33_CONTACTLESS_ERROR)));
        
        // If the contactless transaction did not begin the suspend step is not available. Set to UNKNOWN as default value.
        if (contactlessStatus == IngenicoEmvContactlessTransactionStartedStatus.STARTED) {
            // Example: with F32 mapping to STARTED, the F28 string is mapped by
            // IngenicoEmvContactlessTransactionSuspendStep.getTransactionStepById; with any other
            // status the field stays UNKNOWN.
            emvTransactionStatus.setContactlessTransactionSuspendStep(IngenicoEmvContactlessTransactionSuspendStep.getTransactionStepById(currentEmvStep));
        }
        
        return emvTransactionStatus;
    }

}
