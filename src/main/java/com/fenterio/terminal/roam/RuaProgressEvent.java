package com.fenterio.terminal.roam;

import com.roam.roamreaderunifiedapi.constants.ProgressMessage;

/**
 * <p>
 * Event that contains a {@link ProgressMessage} and its message {@link String}.
 * </p>
 */
public class RuaProgressEvent extends Response {

    private ProgressMessage progressMessage = null;
    private String message = null;

    /**
     * Both values are fixed at construction and have no setters. Nulls are stored as given.
     */
    public RuaProgressEvent(ProgressMessage progressMessage, String message) {
        super();
        this.progressMessage = progressMessage;
        this.message = message;
    }

    /**
     * <p>
     * Gives you the {@link ProgressMessage} that was received during the process.
     * </p>
     * 
     * @return The {@link ProgressMessage} received during the process.
     */
    public ProgressMessage getProgressMessage() {
        return progressMessage;
    }

    /**
     * <p>
     * Gives you the message that represents the {@link ProgressMessage} that was received during the process.
     * </p>
     * 
     * @return The message representing the {@link ProgressMessage}
     */
    public String getMessage() {
        return message;
    }

    @Override
    public void dispatch(RuaEventVisitor visitor) {
        // The static type of this selects visit(RuaProgressEvent).
        visitor.visit(this);
    }
}
