package com.fenterio.terminal.ingenico;

import com.alnolix.rba_sdk.PARAMETER_ID;
import com.alnolix.rba_sdk.RBA_API;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IngenicoParameterReader {

    private static final Logger logger = LoggerFactory.getLogger(IngenicoParameterReader.class);

    /**
     * Read the value of an RBA parameter.
     * 
     * @param paramId
     *            - the parameter ID to query
     * @return the stringified parameter value
     */
    public String getParameter(final PARAMETER_ID paramId) {
        final String value = RBA_API.GetParam(paramId);
        final String msg = "[INGENICO] getParameter :: " + paramId + " == " + value;
        // An empty value is reported as null, so callers need only a null check for "no value".
        if ( (value != null) && (value.length() > 0)) {
            return value;
        }

        return null;
    }

}
