/* Stand-in for the mobile card reader SDK (com.roam.roamreaderunifiedapi), which no registry serves: only the members the wrapper calls. */
package com.roam.roamreaderunifiedapi;

import com.roam.roamreaderunifiedapi.callback.DeviceResponseHandler;
import com.roam.roamreaderunifiedapi.constants.Parameter;

import java.util.Map;

/** Sends transaction commands; the map's Parameter.Command says which. */
public interface TransactionManager {
    void sendCommand(Map<Parameter, Object> command, DeviceResponseHandler handler);

    /** Cancels the command still waiting for the card; it is answered with an error. */
    void cancelLastCommand();
}
