/*
 * Turns each pin pad message callback from the SDK into a response object and queues it on the
 * newest dispatcher in a synchronized list. Message ids without a response class, including both
 * MAC messages and the default case, only get their response parameters recorded through
 * IngenicoOperation, and the session key message is ignored. The last-processor lookup and the
 * trim both hold the list's own lock, so a callback that runs during a trim picks from the full
 * list or the trimmed list, never from a half-cleared one.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.terminal.ingenico.dto.ResponseBase;
import com.fenterio.terminal.ingenico.keys.IngenicoOperation;
import com.alnolix.rba_sdk.EventHandlerInterface;
import com.alnolix.rba_sdk.MESSAGE_ID;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles callbacks from Ingenico pin pads. All commands are added to the last processor
 * registered with this handler.
 */
public class EventCallbackHandler2 implements EventHandlerInterface {

    private static final Logger log = LoggerFactory.getLogger(EventCallbackHandler2.class);

    /**
     * Entries stay in registration order and the last entry receives messages; compound steps lock
     * the list object itself.
     */
    private final List<CommandDispatcher> processors = Collections.synchronizedList(new ArrayList<CommandDispatcher>());

    public void addProcessor(CommandDispatcher processor) {
        // A duplicate, as judged by equals, keeps its old position, so adding it again does not
        // make it the receiver.
        if (!processors.contains(processor)) {
            processors.add(processor);
            log.debug("added processor to EventCallbackHandler - " + processor.hashCode());
        }
    }

    public void removeProcessor(CommandDispatcher processor) {
        // If the removed processor was last, the one registered before it receives later messages;
        // removing an absent one only logs.
        processors.remove(processor);
        log.debug("removed processor from EventCallbackHandler - " + processor.hashCode());
    }

    /**
     * Keeps only the first processor, the wrapper's own: a flow registered after it that the link
     * cut off before its end would otherwise take every later message. Its worker is not stopped,
     * so a call its owner still makes on it does not fail.
     */
    public void removeProcessorsAfterFirst() {
        synchronized (processors) {
            // Math.min keeps the start index valid: size 0 gives subList(0, 0), and size 3 gives
            // subList(1, 3), which clears two entries from the backing list.
            processors.subList(Math.min(1, processors.size()), processors.size()).clear();
        }
    }

    /**
     * Response classes that read device parameters, such as CardStatusResponse and
     * EmvStatusResponse, do so while being constructed here, before the object is queued.
     */
    @Override
    public void PinPadMessageCallBack(MESSAGE_ID message_id) {
        log.debug("[INGENICO] PinPadMessageCallBack --------- " + message_id);

        // Stays null for ids that are only recorded or ignored, which skips dispatch below.
        ResponseBase command = null;
       
        switch (message_id) {
            case M00_OFFLINE:
                command = new OfflineResponse(message_id);
                break;
			case M35_MENU:
				command = new MenuResponse(message_id);
				break;
			case M10_HARD_RESET:
				command = new HardResetResponse(message_id);
				break;
			case M23_CARD_READ:
				command = new IngenicoCardReadResult(message_id);
				break;
			case M58_DISCOVER_DEVICES:
				command = new DiscoverDevicesResponse(message_id);
				break;
				
			case M09_SET_ALLOWED_PAYMENT:
				command = new CardStatusResponse(MESSAGE_ID.M09_SET_ALLOWED_PAYMENT);
	            break;
	            
            case M04_SET_PAYMENT_TYPE:
            	command = new SetPaymentTypeResponse(message_id);
            	break;

			case M33_07_EMV_TERMINAL_CAPABILITIES:
				command = new EmvTerminalCapabilitiesResponse(message_id);
				break;
            case M20_SIGNATURE:
				command = new SignatureResponse(message_id);
            	break;

			case M13_AMOUNT:
				command = new DispatchableResponse(message_id);
				break;
				
			case M50_AUTHORIZATION:
				command = new IngenicoDefaultResponse(message_id);
				break;
            case M24_FORM_ENTRY:
				command = new FormEntryResponse(message_id);
				break;
            case M21_NUMERIC_INPUT:
            	command = new NumericInputResponse(message_id);
            	break;
            case M33_00_EMV_TRANSACTION_INITIATION:
            	command = new EmvTransactionInitiationResponse(message_id);
				break;
            case M33_01_EMV_STATUS:
            	command = new EmvStatusResponse(message_id);
				break;
            case M33_02_EMV_TRANSACTION_PREPARATION_RESPONSE:
            	command = new EmvTransactionPreparationResponse(message_id);
				break;
            case M33_03_EMV_AUTHORIZATION_REQUEST:
            	command = new EmvAuthorizationRequestResponse(message_id);
				break;
            case M33_04_EMV_AUTHORIZATION_RESPONSE:
            	command = new EmvAuthorizationResponse(message_id);
				break;
            case M33_05_EMV_AUTHORIZATION_CONFIRMATION:
            	command = new EmvAuthorizationConfirmationResponse(message_id);
				break;
            case M33_06_EMV_TERMINATE:
            	command = new EmvTerminateResponse(message_id);
				break;
            case M31_PIN_ENTRY:
				command = new PinEntryResponse(message_id);
				break;
            case M62_FILE_WRITE:
				command = new FileWriteResponse(message_id);
				break;
			case M80_MAC_CALCULATION:
				IngenicoOperation.registerResponseParams(message_id);
				break;
				
			case M81_MAC_VERIFICATION:
				IngenicoOperation.registerResponseParams(message_id);
				break; 
				
			case M03_SET_SESSION_KEY:
				break; 
            default:
            	IngenicoOperation.registerResponseParams(message_id);
            	break;
        }

        if (command != null) {
	        // With no processor registered the response is dropped, so its handle never runs and
	        // nothing acknowledges it.
	        CommandDispatcher processor = getLastProcessor();
	        if (processor != null) {
	        	processor.addCommand(command);
	        }
        }
	}

	private CommandDispatcher getLastProcessor() {
		// The size read and the get must share one lock, because a trim between them could make
		// get(size - 1) throw IndexOutOfBoundsException.
		synchronized (processors) {
	        CommandDispatcher processor = null;
	        int size = processors.size();
	        if (size > 0) {
	        	processor = processors.get(size - 1);
	    	    log.debug("retrieved processor from EventCallbackHandler (size = " + size + ") - " + processor.hashCode());
	        }
	        return processor;
		}
	}
}
