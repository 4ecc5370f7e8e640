/* Stand-in for the mobile card reader SDK (com.roam.roamreaderunifiedapi), which no registry serves: only the members the wrapper calls. */
package com.roam.roamreaderunifiedapi.callback;

import com.roam.roamreaderunifiedapi.constants.Parameter;
import com.roam.roamreaderunifiedapi.constants.ProgressMessage;

import java.util.Map;

/** Receives the reader's answer to one command, and progress on the way. */
public interface DeviceResponseHandler {
    void onResponse(Map<Parameter, Object> data);

    void onProgress(ProgressMessage message, String additionalMessage);
}
