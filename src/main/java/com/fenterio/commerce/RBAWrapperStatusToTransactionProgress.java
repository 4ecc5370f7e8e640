/*
 * Translates a status reported by the card-terminal wrapper layer into the matching
 * ECLTransactionProgress value used by the commerce layer. The single static convert method needs
 * no instance or earlier call, and its only shared state is the class-wide logger. Most statuses
 * map to a target constant of the same name, a few are renamed on the way, and any status without
 * a case is logged as a warning and converted to null.
 */
package com.fenterio.commerce;

import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no instance state; callers use the static convert method directly.
 */
public class RBAWrapperStatusToTransactionProgress {
    /**
     * Shared logger, used only by the default branch to report statuses that have no mapping.
     */
    private static final Logger logger = LoggerFactory.getLogger(RBAWrapperStatusToTransactionProgress.class);

    /**
     * Returns the progress value for status, or null when the switch has no case for it, so
     * callers must check for null before using the result. A null status is not handled: switching
     * on a null enum reference throws NullPointerException before any case is tested.
     */
    public static ECLTransactionProgress convert(IngenicoRbaWrapperStatus status) {
        // Left unassigned here; Java's definite-assignment rule then requires every branch,
        // default included, to set it before the return, so a new case that forgets to assign will
        // not build.
        ECLTransactionProgress progress;

        // Each case ends with break; dropping one would fall through and overwrite progress with
        // the next case's value, for example UNDEFINED would end up as ONLINE_AUTHORISATION.
        switch (status) {
            // UNDEFINED has its own case, so it maps to ECLTransactionProgress.UNDEFINED instead
            // of reaching default and returning null.
            case UNDEFINED:
                progress = ECLTransactionProgress.UNDEFINED;
                break;
            case ONLINE_AUTHORISATION:
                progress = ECLTransactionProgress.ONLINE_AUTHORISATION;
                break;
            case CARD_ENTRY_PROMPTED:
                progress = ECLTransactionProgress.CARD_ENTRY_PROMPTED;
                break;
            case BAD_CARD_ENTRY_PROMPTED:
                progress = ECLTransactionProgress.BAD_CARD_ENTRY_PROMPTED;
                break;
            case CARD_READ_ERROR:
                progress = ECLTransactionProgress.CARD_READ_ERROR;
                break;
            case CARD_READ_DECLINED:
                progress = ECLTransactionProgress.CARD_READ_DECLINED;
                break;
            case CARD_INSERT_ERROR:
                progress = ECLTransactionProgress.CARD_INSERT_ERROR;
                break;
            case CARD_REMOVE_PROMPTED:
                progress = ECLTransactionProgress.CARD_REMOVE_PROMPTED;
                break;
            // Renamed mapping: the source's CARD_REMOVED becomes SMARTCARD_REMOVED, so a search
            // for CARD_REMOVED in the target enum will not lead to this path.
            case CARD_REMOVED:
                progress = ECLTransactionProgress.SMARTCARD_REMOVED;
                break;
            case CARD_FLOOR_LIMIT_EXCEEDED:
                progress = ECLTransactionProgress.CARD_FLOOR_LIMIT_EXCEEDED;
                break;
            case CARD_PROXIMITY_FLOOR_LIMIT_EXCEEDED:
                progress = ECLTransactionProgress.CARD_PROXIMITY_FLOOR_LIMIT_EXCEEDED;
                break;
            // The smart-card statuses from here through SMARTCARD_REVERSING keep their names,
            // unlike the removal status above, which gains the SMARTCARD_ prefix only on the
            // target side.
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
            case CARD_ENTRY_BYPASSED:
                progress = ECLTransactionProgress.CARD_ENTRY_BYPASSED;
                break;
            case CARD_ENTRY_TIMED_OUT:
                progress = ECLTransactionProgress.CARD_ENTRY_TIMED_OUT;
                break;
            case CARD_ENTRY_ABORTED:
                progress = ECLTransactionProgress.CARD_ENTRY_ABORTED;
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
            case CARD_SWIPE_ERROR:
                progress = ECLTransactionProgress.CARD_SWIPE_ERROR;
                break;
            // Renamed mapping: CARD_FALLBACK_PROMPT becomes CARD_SWIPE_FALLBACK_PROMPTED.
            case CARD_FALLBACK_PROMPT:
                progress = ECLTransactionProgress.CARD_SWIPE_FALLBACK_PROMPTED;
                break;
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
            // The PIN entry statuses from here down to LAST_PIN_ENTRY map one-to-one by name,
            // covering start, offline and online acceptance, completion, abort, bypass, timeout
            // and incorrect entry.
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
            // Renamed mappings: the three KEYS_UPDATE statuses gain a DEVICE_ prefix in the target
            // enum, so KEYS_UPDATE_ABORTED becomes DEVICE_KEYS_UPDATE_ABORTED.
            case KEYS_UPDATE_STARTED:
                progress = ECLTransactionProgress.DEVICE_KEYS_UPDATE_STARTED;
                break;
            case KEYS_UPDATE_COMPLETED:
                progress = ECLTransactionProgress.DEVICE_KEYS_UPDATE_COMPLETED;
                break;
            case KEYS_UPDATE_ABORTED:
                progress = ECLTransactionProgress.DEVICE_KEYS_UPDATE_ABORTED;
                break;
            // The PIN pad waiting trio keeps three distinct targets, so start, in-progress and
            // completion stay distinguishable after conversion.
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
            case PIN_PAD_SIGNATURE_DRAWING_STARTED:
                progress = ECLTransactionProgress.PIN_PAD_SIGNATURE_DRAWING_STARTED;
                break;
            case PIN_PAD_SIGNATURE_DRAWING_COMPLETED:
                progress = ECLTransactionProgress.PIN_PAD_SIGNATURE_DRAWING_COMPLETED;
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
            // Gratuity statuses, including the quick-value, custom-value, verification and
            // cancellation-confirmation steps further down, pass through with identical names; a
            // gratuity status added to the source enum without a case here would fall to default
            // and return null.
            case GRATUITY_ENTRY_STARTED:
                progress = ECLTransactionProgress.GRATUITY_ENTRY_STARTED;
                break;
            case GRATUITY_ENTRY_COMPLETED:
                progress = ECLTransactionProgress.GRATUITY_ENTRY_COMPLETED;
                break;
            case CHANGE_LANGUAGE_STARTED:
                progress = ECLTransactionProgress.CHANGE_LANGUAGE_STARTED;
                break;
            case CHANGE_LANGUAGE_COMPLETED:
                progress = ECLTransactionProgress.CHANGE_LANGUAGE_COMPLETED;
                break;
            case GRATUITY_QUICK_VALUE_ENTRY_STARTED:
                progress = ECLTransactionProgress.GRATUITY_QUICK_VALUE_ENTRY_STARTED;
                break;
            case GRATUITY_QUICK_VALUE_ENTRY_COMPLETED:
                progress = ECLTransactionProgress.GRATUITY_QUICK_VALUE_ENTRY_COMPLETED;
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
            // Reached for any status that has no case above; it does not throw, so an unmapped
            // status shows up only as a warning in the log and a null result.
            default:
                // Built from the status's toString text, so the log line names the value that
                // could not be mapped.
                String message = "unhandle progress: " + status.toString();
                logger.warn(message);
                // null is the only signal the method gives for an unmapped status.
                progress = null;
                break;
        }

        // Single exit point: every branch, default included, has assigned progress by here.
        return progress;
    }
}
