/*
 * Maps each reader-wrapper status to the transaction-progress value reported to callers. Most
 * statuses pass through to a progress value of the same name. A few are renamed or merged; for
 * example, both reinsert and insert prompts become CARD_INSERT_PROMPTED. Statuses without a case
 * are logged at debug level and produce null, so callers must handle a null progress. The class
 * keeps no state besides its logger.
 */
package com.fenterio.commerce;

import com.fenterio.terminal.roam.RuaWrapperStatus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RuaWrapperStatusToTransactionProgress {

    /**
     * Shared by all calls and used only to record statuses the switch does not cover.
     */
    private final static Logger logger = LoggerFactory.getLogger(RuaWrapperStatusToTransactionProgress.class);

    /**
     * Reads nothing but its argument, so the same status always yields the same progress value.
     */
    public static ECLTransactionProgress convert(RuaWrapperStatus status) {

        ECLTransactionProgress progress = null;

        // status must not be null, because the switch dereferences it and would throw
        // NullPointerException before the default branch could log anything.
        switch (status) {
            // UNDEFINED maps to a real progress constant, so it stays distinct from the null
            // returned for an unhandled status.
            case UNDEFINED:
                progress = ECLTransactionProgress.UNDEFINED;
                break;

                case ONLINE_AUTHORISATION:
                progress = ECLTransactionProgress.ONLINE_AUTHORISATION;
                break;

            // Card entry prompts and their error outcomes keep their names one for one. A rename
            // on either side breaks compilation here rather than silently changing the mapping.
            case CARD_ENTRY_PROMPTED:
                progress = ECLTransactionProgress.CARD_ENTRY_PROMPTED;
                break;

            case BAD_CARD_ENTRY_PROMPTED:
                progress = ECLTransactionProgress.BAD_CARD_ENTRY_PROMPTED;
                break;

            case CARD_READ_ERROR:
                progress = ECLTransactionProgress.CARD_READ_ERROR;
                break;

            case CARD_INSERT_ERROR:
                progress = ECLTransactionProgress.CARD_INSERT_ERROR;
                break;

            case CARD_REMOVE_PROMPTED:
                progress = ECLTransactionProgress.CARD_REMOVE_PROMPTED;
                break;

            case CARD_REMOVED:
                progress = ECLTransactionProgress.CARD_REMOVED;
                break;

            // Smart-card insertion and processing steps, including the online and reversal phases,
            // pass through unchanged.
            case SMARTCARD_INSERTED:
                progress = ECLTransactionProgress.SMARTCARD_INSERTED;
                break;

            case SMARTCARD_PROCESSING:
                progress = ECLTransactionProgress.SMARTCARD_PROCESSING;
                break;

            case SMARTCARD_PROCESSING_ONLINE:
                progress = ECLTransactionProgress.SMARTCARD_PROCESSING_ONLINE;
                break;

            case SMARTCARD_REVERSING:
                progress = ECLTransactionProgress.SMARTCARD_REVERSING;
                break;

            // Bypassed, timed-out and aborted card entry stay separate progress values, so callers
            // can tell the three endings apart.
            case CARD_ENTRY_BYPASSED:
                progress = ECLTransactionProgress.CARD_ENTRY_BYPASSED;
                break;

            case CARD_ENTRY_TIMED_OUT:
                progress = ECLTransactionProgress.CARD_ENTRY_TIMED_OUT;
                break;

            case CARD_ENTRY_ABORTED:
                progress = ECLTransactionProgress.CARD_ENTRY_ABORTED;
                break;

            case CARD_SWIPE_PROMPTED:
                progress = ECLTransactionProgress.CARD_SWIPE_PROMPTED;
                break;

            case CARD_SWIPED:
                progress = ECLTransactionProgress.CARD_SWIPED;
                break;

            case CARD_TAPPED:
                progress = ECLTransactionProgress.CARD_TAPPED;
                break;

            case SMARTCARD_TAPPED:
                progress = ECLTransactionProgress.SMARTCARD_TAPPED;
                break;

            case CARD_SWIPE_SMARTCARD_REJECTED:
                progress = ECLTransactionProgress.CARD_SWIPE_SMARTCARD_REJECTED;
                break;

            // Renamed: the retry status becomes SWIPE_CARD_ERROR_AND_CARD_ENTRY_PROMPTED, and the
            // fallback prompt below becomes CARD_SWIPE_FALLBACK_PROMPTED.
            case CARD_SWIPE_ERROR_RETRY:
                progress = ECLTransactionProgress.SWIPE_CARD_ERROR_AND_CARD_ENTRY_PROMPTED;
                break;

            case CARD_FALLBACK_PROMPT:
                progress = ECLTransactionProgress.CARD_SWIPE_FALLBACK_PROMPTED;
                break;

            // Language and application selection statuses map one for one, keeping manual and
            // automatic choices distinct.
            case LANGUAGE_SELECTED_MANUALLY:
                progress = ECLTransactionProgress.LANGUAGE_SELECTED_MANUALLY;
                break;

            case LANGUAGE_SELECTED_AUTOMATICALLY:
                progress = ECLTransactionProgress.LANGUAGE_SELECTED_AUTOMATICALLY;
                break;

            case APPLICATION_SELECTION_STARTED:
                progress = ECLTransactionProgress.APPLICATION_SELECTION_STARTED;
                break;

            case APPLICATION_SELECTED_MANUALLY:
                progress = ECLTransactionProgress.APPLICATION_SELECTED_MANUALLY;
                break;

            case APPLICATION_SELECTED_AUTOMATICALLY:
                progress = ECLTransactionProgress.APPLICATION_SELECTED_AUTOMATICALLY;
                break;

            case APPLICATION_SELECTION_ACCEPTED:
                progress = ECLTransactionProgress.APPLICATION_SELECTION_ACCEPTED;
                break;

            case APPLICATION_SELECTION_REJECTED:
                progress = ECLTransactionProgress.APPLICATION_SELECTION_REJECTED;
                break;

            case APPLICATION_SELECTION_COMPLETED:
                progress = ECLTransactionProgress.APPLICATION_SELECTION_COMPLETED;
                break;

            // PIN entry outcomes, including the incorrect and last-attempt statuses, map to values
            // of the same name.
            case PIN_ENTRY_STARTED:
                progress = ECLTransactionProgress.PIN_ENTRY_STARTED;
                break;

            case PIN_ENTRY_OFFLINE_ACCEPTED:
                progress = ECLTransactionProgress.PIN_ENTRY_OFFLINE_ACCEPTED;
                break;

            case PIN_ENTRY_ONLINE_ACCEPTED:
                progress = ECLTransactionProgress.PIN_ENTRY_ONLINE_ACCEPTED;
                break;

            case PIN_ENTRY_COMPLETED:
                progress = ECLTransactionProgress.PIN_ENTRY_COMPLETED;
                break;

            case PIN_ENTRY_ABORTED:
                progress = ECLTransactionProgress.PIN_ENTRY_ABORTED;
                break;

            case PIN_ENTRY_BYPASSED:
                progress = ECLTransactionProgress.PIN_ENTRY_BYPASSED;
                break;

            case PIN_ENTRY_TIMED_OUT:
                progress = ECLTransactionProgress.PIN_ENTRY_TIMED_OUT;
                break;

            case PIN_ENTRY_INCORRECT:
                progress = ECLTransactionProgress.PIN_ENTRY_INCORRECT;
                break;

            case LAST_PIN_ENTRY:
                progress = ECLTransactionProgress.LAST_PIN_ENTRY;
                break;

            // Amount confirmation keeps its five outcomes separate.
            case AMOUNT_CONFIRMATION_STARTED:
                progress = ECLTransactionProgress.AMOUNT_CONFIRMATION_STARTED;
                break;

            case AMOUNT_CONFIRMATION_COMPLETED:
                progress = ECLTransactionProgress.AMOUNT_CONFIRMATION_COMPLETED;
                break;

            case AMOUNT_CONFIRMATION_ABORTED:
                progress = ECLTransactionProgress.AMOUNT_CONFIRMATION_ABORTED;
                break;

            case AMOUNT_CONFIRMATION_BYPASSED:
                progress = ECLTransactionProgress.AMOUNT_CONFIRMATION_BYPASSED;
                break;

            case AMOUNT_CONFIRMATION_TIMED_OUT:
                progress = ECLTransactionProgress.AMOUNT_CONFIRMATION_TIMED_OUT;
                break;

            // Signature and voice-referral statuses pass through unchanged.
            case SIGNATURE_VERIFICATION_STARTED:
                progress = ECLTransactionProgress.SIGNATURE_VERIFICATION_STARTED;
                break;

            case SIGNATURE_VERIFICATION_COMPLETED:
                progress = ECLTransactionProgress.SIGNATURE_VERIFICATION_COMPLETED;
                break;

            case VOICE_REFERRAL_STARTED:
                progress = ECLTransactionProgress.VOICE_REFERRAL_STARTED;
                break;

            case VOICE_REFERRAL_COMPLETED:
                progress = ECLTransactionProgress.VOICE_REFERRAL_COMPLETED;
                break;

            case SIGNATURE_PROCESSING_STARTED:
                progress = ECLTransactionProgress.SIGNATURE_PROCESSING_STARTED;
                break;

            case VOICE_REFERRAL_PROCESSING_STARTED:
                progress = ECLTransactionProgress.VOICE_REFERRAL_PROCESSING_STARTED;
                break;

            // Key-update statuses gain a DEVICE_ prefix on the progress side, so a search by the
            // status name will not find the progress constant.
            case KEYS_UPDATE_STARTED:
                progress = ECLTransactionProgress.DEVICE_KEYS_UPDATE_STARTED;
                break;

            case KEYS_UPDATE_COMPLETED:
                progress = ECLTransactionProgress.DEVICE_KEYS_UPDATE_COMPLETED;
                break;

            case KEYS_UPDATE_ABORTED:
                progress = ECLTransactionProgress.DEVICE_KEYS_UPDATE_ABORTED;
                break;

            // PIN pad waiting, initialising, reset and reboot statuses map one for one, as does
            // the ATM card rejection between them.
            case PIN_PAD_WAITING_STARTED:
                progress = ECLTransactionProgress.PIN_PAD_WAITING_STARTED;
                break;

            case PIN_PAD_WAITING:
                progress = ECLTransactionProgress.PIN_PAD_WAITING;
                break;

            case PIN_PAD_WAITING_COMPLETED:
                progress = ECLTransactionProgress.PIN_PAD_WAITING_COMPLETED;
                break;

            case PIN_PAD_INITIALIZING:
                progress = ECLTransactionProgress.PIN_PAD_INITIALIZING;
                break;

            case ATM_CARD_REJECTED:
                progress = ECLTransactionProgress.ATM_CARD_REJECTED;
                break;

            case PIN_PAD_RESETTING:
                progress = ECLTransactionProgress.PIN_PAD_RESETTING;
                break;

            case PIN_PAD_REBOOTING:
                progress = ECLTransactionProgress.PIN_PAD_REBOOTING;
                break;

            case CARD_READER_TRANSACTION_STARTED:
                progress = ECLTransactionProgress.CARD_READER_TRANSACTION_STARTED;
                break;

            case CARD_READER_TRANSACTION_COMPLETED:
                progress = ECLTransactionProgress.CARD_READER_TRANSACTION_COMPLETED;
                break;

            // Payment-type, account-type and gratuity steps each map their started and completed
            // statuses to values of the same name.
            case PAYMENT_TYPE_SELECTION_STARTED:
                progress = ECLTransactionProgress.PAYMENT_TYPE_SELECTION_STARTED;
                break;

            case PAYMENT_TYPE_SELECTION_COMPLETED:
                progress = ECLTransactionProgress.PAYMENT_TYPE_SELECTION_COMPLETED;
                break;

            case ACCOUNT_TYPE_SELECTION_STARTED:
                progress = ECLTransactionProgress.ACCOUNT_TYPE_SELECTION_STARTED;
                break;

            case ACCOUNT_TYPE_SELECTION_COMPLETED:
                progress = ECLTransactionProgress.ACCOUNT_TYPE_SELECTION_COMPLETED;
                break;

            case GRATUITY_ENTRY_STARTED:
                progress = ECLTransactionProgress.GRATUITY_ENTRY_STARTED;
                break;

            case GRATUITY_ENTRY_COMPLETED:
                progress = ECLTransactionProgress.GRATUITY_ENTRY_COMPLETED;
                break;

            case GRATUITY_CUSTOM_VALUE_ENTRY_STARTED:
                progress = ECLTransactionProgress.GRATUITY_CUSTOM_VALUE_ENTRY_STARTED;
                break;

            case GRATUITY_CUSTOM_VALUE_ENTRY_COMPLETED:
                progress = ECLTransactionProgress.GRATUITY_CUSTOM_VALUE_ENTRY_COMPLETED;
                break;

            case GRATUITY_VALUE_VERIFICATION_STARTED:
                progress = ECLTransactionProgress.GRATUITY_VALUE_VERIFICATION_STARTED;
                break;

            case GRATUITY_VALUE_VERIFICATION_COMPLETED:
                progress = ECLTransactionProgress.GRATUITY_VALUE_VERIFICATION_COMPLETED;
                break;

            case GRATUITY_CANCELLATION_CONFIRMATION_STARTED:
                progress = ECLTransactionProgress.GRATUITY_CANCELLATION_CONFIRMATION_STARTED;
                break;

            case GRATUITY_CANCELLATION_CONFIRMATION_COMPLETED:
                progress = ECLTransactionProgress.GRATUITY_CANCELLATION_CONFIRMATION_COMPLETED;
                break;

            // Two statuses merge here. Both REINSERT_PROMPTED and CARD_READER_INSERT_PROMPTED
            // below become CARD_INSERT_PROMPTED, so the progress value does not show which one
            // occurred.
            case REINSERT_PROMPTED:
                progress = ECLTransactionProgress.CARD_INSERT_PROMPTED;
                break;

            // Renamed to CARD_RESWIPE_PROMPTED.
            case RESWIPE_PROMPTED:
                progress = ECLTransactionProgress.CARD_RESWIPE_PROMPTED;
                break;

            case CARD_READER_INSERT_PROMPTED:
                progress = ECLTransactionProgress.CARD_INSERT_PROMPTED;
                break;

            // A contactless read that reverts to contact is reported as a prompt to insert or
            // swipe.
            case CARD_CONTACTLESS_REVERTED_TO_CONTACT_PROMPTED:
                progress = ECLTransactionProgress.CARD_INSERT_OR_SWIPE_PROMPTED;
                break;

            // The update start uses a progress constant with a different prefix from the completed
            // and aborted values below, so code waiting for an update to start must match this
            // exact constant.
            case UPDATE_STARTED:
                progress = ECLTransactionProgress.FENTERIO_UPDATE_STARTED;
                break;

            case UPDATE_COMPLETED:
                progress = ECLTransactionProgress.DEVICE_UPDATE_COMPLETED;
                break;

            case UPDATE_ABORTED:
                progress = ECLTransactionProgress.DEVICE_UPDATE_ABORTED;
                break;

            case CHECK_CONTACTLESS_PHONE:
                progress = ECLTransactionProgress.CHECK_CONTACTLESS_PHONE;
                break;

            // For example, a status added to RuaWrapperStatus without a case here reaches this
            // branch, is logged by name and returns null.
            default:
                logger.debug("unhandle progress: " + status.toString());
                progress = null;
                break;

        }

        // Null only when the default branch ran.
        return progress;
    }
}
