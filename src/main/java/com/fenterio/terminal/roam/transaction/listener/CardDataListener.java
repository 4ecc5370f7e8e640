package com.fenterio.terminal.roam.transaction.listener;

import com.fenterio.commerce.datatype.ECLEmvApplication;
import com.fenterio.terminal.roam.RuaCryptogramInformationEvent;
import com.fenterio.terminal.roam.dto.RuaCardData;
import com.fenterio.terminal.roam.error.RuaWrapperError;
import com.roam.roamreaderunifiedapi.constants.Parameter;
import com.roam.roamreaderunifiedapi.constants.ResponseType;

import java.util.List;
import java.util.Map;

/**
 * Invoked with card data
 */
public interface CardDataListener extends StatusListener {
    /**
     * Invoked when applications for selections
     * @param applications
     */
    void onEmvApplicationSelection(List<ECLEmvApplication> applications);

    /**
     * Used to return the parameters received as part of a CARD_DATA event.
     *
     * @param responseType - the response type of the event
     * @param data - the card data of the event
     * @param params - event params as a Map of Parameters -> values
     */
    void onCardDataResponse(ResponseType responseType, RuaCardData data, Map<Parameter, Object> params);

    /**
     * Used to return the parameters received as part of a CARD_DATA event.
     *
     * @param ruaCryptogramInformationEvent - card data exposed as property object
     */
    void onCardResponse(RuaCryptogramInformationEvent ruaCryptogramInformationEvent);

    /**
     * Invoked when error occurs during flow
     * @param ruaWrapperError
     */
    void onError(RuaWrapperError ruaWrapperError);
}
