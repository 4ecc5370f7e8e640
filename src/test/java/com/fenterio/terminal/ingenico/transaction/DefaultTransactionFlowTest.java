/*
 * Runs a sale through the default transaction flow: sale() connects a wrapper, wires the flow to
 * it with a recording listener, and starts a SALE of 1250 in USD with no gratuity step. Each test
 * then answers the flow's authorization callback as a host would and waits for
 * onEmvTransactionCompleted. The swiped case answers a card-data request with a plain
 * authorization response. The chip case answers an EMV tag request with an approved EMV response,
 * then receives the card's confirmation before completion.
 */
package com.fenterio.terminal.ingenico.transaction;

import static org.junit.Assert.assertEquals;

import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;
import com.fenterio.commerce.datatype.ECLPosEntryMode;
import com.fenterio.terminal.ingenico.IngenicoConfirmationResponseCode;
import com.fenterio.terminal.ingenico.IngenicoPaymentType;
import com.fenterio.terminal.ingenico.IngenicoTransactionType;
import com.fenterio.terminal.ingenico.TerminalRig;
import com.fenterio.terminal.ingenico.TerminalTest;
import com.fenterio.terminal.ingenico.dto.IngenicoAuthorizationResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvAuthorizationConfirmation;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvAuthorizationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvAuthorizationResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoTransactionFlowAuthorizationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoTransactionFlowProperties;
import com.fenterio.terminal.ingenico.transaction.listener.IngenicoDefaultTransactionFlowListener;

import org.junit.Test;

/**
 * The transaction flow the payment SDK runs for a card sale, swiped and chip, against the terminal
 * stand-in.
 */
public class DefaultTransactionFlowTest extends TerminalTest {

    /**
     * Call this only after constructing the TerminalRig, whose terminal file connect needs.
     */
    private DefaultTransactionFlow sale(TerminalRig rig) throws Exception {
        wrapper = rig.connect();
        DefaultTransactionFlow flow = wrapper.getTransactionFlowFactory().getDefaultTransactionFlow();
        // The flow taken from the factory still gets the wrapper and the listener explicitly,
        // before startTransaction.
        flow.setIngenicoRbaWrapper(wrapper);
        flow.setTransactionFlowListener(rig.recorder(IngenicoDefaultTransactionFlowListener.class));
        IngenicoTransactionFlowProperties properties = new IngenicoTransactionFlowProperties();
        properties.setTransactionType(IngenicoTransactionType.SALE);
        properties.setTransactionBaseAmount(new ECLMoney(ECLCurrencyCode.USD, 1250L));
        properties.setUseGratuityFlow(false);
        flow.startTransaction(properties);
        return flow;
    }

    @Test
    public void swipedSaleGoesOnlineWithTheCardAndCompletesOnTheHostsAnswer() throws Exception {
        // With these form answers from the terminal file, the request comes back as a swiped
        // CREDIT payment.
        TerminalRig rig = new TerminalRig(tmp.getRoot(), "form.FENTERIO_PAY1=B", "form.FENTERIO_AMTV=Y");
        DefaultTransactionFlow flow = sale(rig);

        IngenicoTransactionFlowAuthorizationRequest request = (IngenicoTransactionFlowAuthorizationRequest) rig.await("onAuthRequestDataAvailable")[1];
        assertEquals("4761739001010010", request.getCardData().getPan());
        assertEquals(IngenicoPaymentType.CREDIT, request.getPaymentType());
        assertEquals(ECLPosEntryMode.SWIPED, request.getPosEntryMode());
        assertEquals(1250L, request.getTransactionBaseAmount().getAmount());
        // The host's answer; completion must follow without further input.
        flow.sendAuthResponse(new IngenicoAuthorizationResponse("261217", "AA", "123456", "80412399", "0001"));

        rig.await("onEmvTransactionCompleted");
    }

    @Test
    public void chipSaleSendsTheChipsRequestAndCompletesOnTheCardsConfirmation() throws Exception {
        // Chip entry: the card's track data and EMV tag values all come from the terminal file.
        TerminalRig rig = new TerminalRig(tmp.getRoot(), "card.entry=chip",
                "card.track1=%B4761739001010010^TESTCARD/VISA^27122011000000000000?",
                "card.track2=;4761739001010010=27122011000000000000?",
                "emv.4F=A0000000031010", "emv.84=A0000000031010", "emv.82=3800", "emv.9F26=1A2B3C4D5E6F7081",
                "emv.9F27=80", "emv.9F34=1F0302");
        DefaultTransactionFlow flow = sale(rig);

        IngenicoEmvAuthorizationRequest request = (IngenicoEmvAuthorizationRequest) rig.await("onEmvAuthRequestDataAvailable")[1];
        assertEquals("4761739001010010", request.getTlvData().getEmvTagValue("5A"));
        // The amount 1250 appears in tag 9F02 left-padded with zeros to twelve digits:
        // 000000001250.
        assertEquals("000000001250", request.getTlvData().getEmvTagValue("9F02"));
        IngenicoEmvAuthorizationResponse response = new IngenicoEmvAuthorizationResponse(ECLTransactionAuthorizationResult.APPROVED);
        // The approval carries tag 8A with value 00 to the card.
        response.putEmvTagValue("8A", "00");
        flow.sendEmvAuthResponse(response);

        // The card's own confirmation must arrive and read APPROVED before the flow completes.
        IngenicoEmvAuthorizationConfirmation confirmation = (IngenicoEmvAuthorizationConfirmation) rig.await("onEmvAuthConfirmationDataAvailable")[1];
        assertEquals(IngenicoConfirmationResponseCode.APPROVED, confirmation.getConfirmationResponseCode());
        rig.await("onEmvTransactionCompleted");
    }
}
