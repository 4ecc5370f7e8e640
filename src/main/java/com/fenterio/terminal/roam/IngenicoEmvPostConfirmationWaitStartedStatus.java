/*
 * Maps the post-confirmation wait started status id to one of three constants. The static block
 * indexes every constant by id during class load, and getStatusById looks incoming ids up there,
 * answering UNKNOWN when no entry exists.
 */
package com.fenterio.terminal.roam;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoEmvPostConfirmationWaitStartedStatus
{
    UNKNOWN ("-1"),
    POST_CONFIRMATION_WAIT_NOT_STARTED ("-"),
    POST_CONFIRMATION_WAIT_STARTED ("S")
    ;

    private static final Map<String, IngenicoEmvPostConfirmationWaitStartedStatus> statusesById;

    /**
     * Built after the constants exist, so each constant's id is ready to use as its key; distinct
     * ids keep every constant reachable.
     */
    static
    {
        statusesById = new HashMap<>();
        final EnumSet<IngenicoEmvPostConfirmationWaitStartedStatus> set = EnumSet.allOf(IngenicoEmvPostConfirmationWaitStartedStatus.class);

        for (final IngenicoEmvPostConfirmationWaitStartedStatus s : set)
        {
            statusesById.put(s.getId(), s);
        }
    }

    private String id = null;
    private IngenicoEmvPostConfirmationWaitStartedStatus(final String id)
    {
        this.id = id;
    }

    public String getId()
    {
        return id;
    }

    public static IngenicoEmvPostConfirmationWaitStartedStatus getStatusById(final String statusId)
    {
        // "S" gives POST_CONFIRMATION_WAIT_STARTED and "-" gives
        // POST_CONFIRMATION_WAIT_NOT_STARTED; null or "s" gives UNKNOWN.
        return (statusesById.containsKey(statusId)) ? statusesById.get(statusId) : UNKNOWN;
    }
}
