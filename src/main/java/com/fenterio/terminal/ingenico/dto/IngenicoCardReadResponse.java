/*
 * Wraps the card data produced by a read. It stays null until setCardData is called.
 */
package com.fenterio.terminal.ingenico.dto;

import com.fenterio.terminal.ingenico.IngenicoCardData;

public class IngenicoCardReadResponse
{
    private IngenicoCardData cardData = null;

    public IngenicoCardData getCardData()
    {
        return cardData;
    }

    public void setCardData(IngenicoCardData cardData)
    {
        this.cardData = cardData;
    }
}
