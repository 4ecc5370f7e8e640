package com.fenterio.terminal.roam;

import com.roam.roamreaderunifiedapi.constants.Parameter;
import com.roam.roamreaderunifiedapi.utils.EMVTagHelper;

/**
 * <p>
 * Event that contains the {@link Parameter#CryptogramInformationData} value.
 * </p>
 */
public class RuaCryptogramInformationEvent extends Response {

    private EMVTagHelper.CryptogramInformationData cryptogramInformationData = null;

    /**
     * <p>
     * Gives you the EMV {@link Parameter#CryptogramInformationData} tag value.
     * </p>
     * 
     * @return The {@link Parameter#CryptogramInformationData} value converted by {@link EMVTagHelper}.
     */
    public EMVTagHelper.CryptogramInformationData getCryptogramInformationData() {
        // The value is read from the parameter map on every call. A non-String value throws
        // ClassCastException.
        String value = (String) super.getParameters().get(Parameter.CryptogramInformationData);
        return EMVTagHelper.getCryptogramInformationDataEnum(value);
    }

    @Override
    public void dispatch(RuaEventVisitor visitor) {
        // Dispatch goes through the visitor overload for this event's own type. Subclasses must
        // override dispatch to reach their own overload.
        visitor.visit(this);
    }
}
