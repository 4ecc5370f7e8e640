package com.fenterio.terminal.roam;

import com.fenterio.terminal.roam.dto.RuaEmvAuthorizationConfirmation;
import com.roam.roamreaderunifiedapi.constants.Parameter;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * This is a mark up class that is used for the confirmation of EMV transactions.
 * </p>
 */
public class RuaEmvConfirmationConverter {

    private static final Logger logger = LoggerFactory.getLogger(RuaEmvConfirmationConverter.class);

    private TlvDataMapper tlvBuilder;

    public RuaEmvConfirmationConverter() {
        // Each converter creates and keeps its own mapper.
        tlvBuilder = new TlvDataMapper();
    }

    /**
     * 
     * @param data The EMV data needed for the authorization confirmation.
     * @return The {@link RuaEmvAuthorizationConfirmation} built from the TLV data.
     */
    public RuaEmvAuthorizationConfirmation toAuthorizationConfirmation(Map<Parameter, Object> data) {
        // Only the TLV data is set. Other fields of the confirmation keep their defaults.
        RuaEmvAuthorizationConfirmation confirmation = new RuaEmvAuthorizationConfirmation();
        confirmation.setTlvData(tlvBuilder.buildTlvData(data));
        return confirmation;
    }
}
