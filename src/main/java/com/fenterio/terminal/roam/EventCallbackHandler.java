/*
 * Receives device callbacks, wraps each in a typed event object and hands it to the most recently
 * added MessageQueue. onResponse picks the Response subtype from the Command parameter, copies
 * every parameter into it and queues it, while onProgress wraps progress messages in a
 * RuaProgressEvent. The listener list is guarded by synchronizing on it, so add, remove and lookup
 * do not interleave. Only the newest listener receives each event, and events are dropped when no
 * listener is registered.
 */
package com.fenterio.terminal.roam;

import com.roam.roamreaderunifiedapi.callback.DeviceResponseHandler;
import com.roam.roamreaderunifiedapi.constants.Command;
import com.roam.roamreaderunifiedapi.constants.Parameter;
import com.roam.roamreaderunifiedapi.constants.ProgressMessage;

import java.util.ArrayList;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EventCallbackHandler implements DeviceResponseHandler {

    private static final Logger log = LoggerFactory.getLogger(EventCallbackHandler.class);

	/**
	 * Order matters: the last element is the one that receives events, so the list acts as a
	 * stack.
	 */
	private final ArrayList<MessageQueue> listeners = new ArrayList<>();

	public EventCallbackHandler() {
	}

	/**
	 * A queue already present is not added again, so re-adding it does not move it to the top.
	 */
	public void addListener(MessageQueue q) {
        synchronized(this.listeners) {
            if (!listeners.contains(q)) {
                this.listeners.add(q);
            }
        }
	}

	/**
	 * Removing the top queue makes the previously added one receive later events.
	 */
	public void removeListener(MessageQueue q) {
        synchronized(this.listeners) {
            this.listeners.remove(q);
        }
	}
	
    @Override
    public void onResponse(Map<Parameter, Object> extraData) {

        // included for logging and debug tracing
        for(Parameter p : extraData.keySet()) {
    		// Logs every parameter before dispatch, including those for commands that produce no
    		// event.
    		log.debug("[RUA-Parameter] " + p + " = " + extraData.get(p) );
    	}

    	// A missing Command parameter gives null, and the callback then queues nothing. A value
    	// that is not a Command throws ClassCastException.
    	Command command = (Command) extraData.get(Parameter.Command);
    	
    	Response response2 = null;
    	
    	if (command != null) {
	    	// Commands not listed fall through to default and produce no event.
	    	switch (command) {
	    	case ReadCapabilities:
	    		response2 = new ResponseVariantP();
	    		break;
	    	case EnableContactless:
	    		response2 = new RuaCardEvent();
	    		break;
	    	case DisableContactless:
	    		response2 = new ResponseVariantQ();
	    	    break;
	    	case RawCommand:
	    		response2 = new RuaStatusEvent();
	    		break;
            case ClearAIDsList:
                response2 = new ResponseVariantS();
                break;
            case SubmitAIDsList:
                response2 = new ResponseVariantX();
                break;
            case SubmitContactlessAIDsList:
                response2 = new ResponseVariantY();
                break;
            case ClearPublicKeys:
                response2 = new ResponseVariantT();
                break;
            case SubmitPublicKey:
                response2 = new ResponseVariantZ();
                break;
	    	case ConfigureAmountDOLData:
	    		response2 = new ResponseVariantI();
	    		break;
	    	case ConfigureOnlineDOLData:
	    		response2 = new ResponseVariantM();
	    		break;
	    	case ConfigureResponseDOLData:
	    		response2 = new ResponseVariantN();
	    		break;
	    	case ConfigureContactlessOnlineDOLData:
	    		response2 = new ResponseVariantJ();
	    		break;
	    	case ConfigureContactlessResponseDOLData:
	    		response2 = new ResponseVariantK();
	    		break;
	    	case ConfigureUserInterfaceOptions:
	    		response2 = new ResponseVariantO();
	    		break;
	    	case ConfigureContactlessTransaction:
	    		response2 = new ResponseVariantL();
	    		break;
	    	case EMVStartTransaction:
	    		response2 = new ResponseVariantW();
	    		break;
	    	case EMVTransactionData:
	    		response2 = new RuaCryptogramInformationEvent();
	    		break;
	    	case EMVCompleteTransaction:
	    		response2 = new ResponseVariantU();
	    		break;
	    	case EMVTransactionStop:
	    		response2 = new RuaTerminalEvent();
	    		break;
	    	case EMVFinalApplicationSelection:
	    		response2 = new ResponseVariantV();
	    		break;
	    	default:
	    		// no-op
	    		break;
	    	}
    	}
    	
    	if (response2 != null) {
    		// All parameters, the Command included, are copied into the event before it is queued.
    		response2.putAllParameters(extraData);
 	        // The listener is only peeked, not removed, so the same queue keeps receiving events
 	        // until removeListener is called.
 	        final MessageQueue q = this.peekListener();
 	        if (q != null) {
 	        	q.addResponse(response2);
 	        }
    	}
    }

    
    @Override
    public void onProgress(ProgressMessage progressMessage,
            String additionalInfo) {
    	
    	RuaProgressEvent progressEvent = null;
    	
    	if (progressMessage != null) {
    		// additionalInfo is logged as "null" when missing but is passed to the event
    		// unchanged.
    		log.debug("onProgress: {} additional {}", progressMessage.name(), (additionalInfo != null ? additionalInfo : "null"));
    		progressEvent = new RuaProgressEvent(progressMessage, additionalInfo);
    	} else {
    		// no-op
    		log.debug("onProgress: null progressMessage");
    	}

    	if (progressEvent != null) {
    		final MessageQueue q = this.peekListener();
            if (q != null) {
            	q.addResponse(progressEvent);
            }
    	}
    }

    private MessageQueue peekListener() {
        synchronized(this.listeners) {
            // Returns the last element, or null when the list is empty.
            final int count = (listeners != null) ? listeners.size() : 0;
            return (count > 0) ? this.listeners.get(count - 1) : null;
        }
    }

}
