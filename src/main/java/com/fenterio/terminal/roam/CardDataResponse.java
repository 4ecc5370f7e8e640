package com.fenterio.terminal.roam;

import com.fenterio.terminal.roam.dto.RuaCardData;
import com.roam.roamreaderunifiedapi.constants.Parameter;
import com.roam.roamreaderunifiedapi.constants.ResponseType;

import java.util.Map;

/**
 * Response carrying card data as raw reader parameters. The data object is built lazily from the
 * parameter map on first request and then cached, and the read source is taken from that data
 * unless a separate read source field is already set.
 */
public class CardDataResponse extends Response {
    private RuaCardReadSource cardReadSource;
    private RuaCardData cardData;
    private ResponseType responseType;


    /**
     * Keeps the response type apart from the parameter map, so getType can differ from
     * getResponseType.
     */
    public CardDataResponse(ResponseType responseType, Map<Parameter, Object> parameters) {
        this.responseType = responseType;
        this.putAllParameters(parameters);
    }


    public ResponseType getType() {
        return responseType;
    }


    public RuaCardData getCardData() {
        if (cardData == null) {
            // Converted once and cached, so parameter changes made after the first call are not
            // reflected.
            cardData = new RuaCardDataConverter().toCardData(this.getParameters());
            // The separate read source fills in only when the converter could not tell the source.
            if (cardData.getCardReadSource() == RuaCardReadSource.UNKNOWN && cardReadSource != null) {
                cardData.setCardReadSource(cardReadSource);
            }
        }

        return cardData;
    }

    public RuaCardReadSource getCardReadSource() {
        return cardReadSource != null ? cardReadSource : getCardData().getCardReadSource();
    }

    @Override
    public void dispatch(RuaEventVisitor handler) {

    }
}
