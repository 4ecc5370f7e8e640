/*
 * Builds request objects from data the pin pad has left in SDK parameters, variable commands and
 * TLV buffers. buildAuthorizationRequest copies authorization fields from RBA_API and card data
 * from IngenicoVariableCommands. The three EMV builders hand parsing to one IngenicoTlvReader and
 * take selected values from the parsed TLV data. Every value is read at call time, and nothing is
 * cached between calls.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.terminal.ingenico.dto.IngenicoAuthorizationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvAuthorizationConfirmation;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvAuthorizationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvTransactionPreparation;
import com.fenterio.terminal.ingenico.util.IngenicoTlvData;
import com.fenterio.terminal.ingenico.util.TrackDataParser;
import com.alnolix.rba_sdk.PARAMETER_ID;
import com.alnolix.rba_sdk.RBA_API;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IngenicoRequestBuilder {

	private static final Logger log = LoggerFactory.getLogger(IngenicoRequestBuilder.class);

	/**
	 * Fetched from the provider when the builder is created and used only for the EMV key date.
	 */
	private IngenicoConfigurationHelper configurationHelper = IngenicoConfigurationHelperProvider.getConfigurationHelper();
	/**
	 * One reader shared by the three EMV builders of this instance.
	 */
	private IngenicoTlvReader tlvParser = new IngenicoTlvReader();

	public IngenicoAuthorizationRequest buildAuthorizationRequest(IngenicoRbaWrapper rbaWrapper) {
		
		IngenicoAuthorizationRequest requestDto = new IngenicoAuthorizationRequest();
		
		// P50 values are copied as raw strings, with no parsing or validation.
		final String acctDataSrc = RBA_API.GetParam(PARAMETER_ID.P50_REQ_ACC_DATA_SOURCE);
		requestDto.setAccountDataSource(acctDataSrc);

		final String transCode = RBA_API.GetParam(PARAMETER_ID.P50_REQ_TRANSACTION_CODE);
		requestDto.setTransactionCode(transCode);

		final String transAmt = RBA_API.GetParam(PARAMETER_ID.P50_REQ_TRANSACTION_AMOUNT);
		requestDto.setTransactionAmount(transAmt);

		
		final String rPadSn = RBA_API.GetParam(PARAMETER_ID.P50_REQ_PIN_PAD_SERIAL_NUM);
		log.debug("[INGENICO] onIngenicoAuthRequest - P50_REQ_PIN_PAD_SERIAL_NUM: " + rPadSn);
		requestDto.setDeviceSerialNumber(rPadSn);

		
		final String posTransNum = RBA_API.GetParam(PARAMETER_ID.P50_REQ_POS_TRANSACTION_NUM);
		requestDto.setPosTransactionNumber(posTransNum);
		
		
		IngenicoCardData cardData = new IngenicoCardData();
		
		// The encryption type comes from a wrapper variable command, not from the P50 parameters.
		String encryptionType = IngenicoVariableCommands.getEncryptionTypeCode(rbaWrapper);
		// Any resolved type other than NONE or UNKNOWN counts as encrypted; the flag also decides
		// below whether the encrypted swipe data is read.
		boolean isEncrypted = IngenicoCardDataEncryptionType.getEncryptionTypeById(encryptionType) != IngenicoCardDataEncryptionType.NONE && IngenicoCardDataEncryptionType.getEncryptionTypeById(encryptionType) != IngenicoCardDataEncryptionType.UNKNOWN;
		cardData.setEncrypted(isEncrypted);
		log.debug("[INGENICO] onIngenicoAuthRequest - Encryption Type: " + encryptionType);

		
		String pan = IngenicoVariableCommands.getPan(rbaWrapper);
		cardData.setPan(pan);

		String expDate = IngenicoVariableCommands.getExpirationDate(rbaWrapper);
		cardData.setExpirationDate(expDate);

		String paymentType = IngenicoVariableCommands.getPaymentType(rbaWrapper);
		cardData.setFormatCode(paymentType);
		
		String svcCode = IngenicoVariableCommands.getServiceCode(rbaWrapper);
		cardData.setServiceCode(svcCode);
		
		String track1 = IngenicoVariableCommands.getTrack1Data(rbaWrapper);
		cardData.setTrack1(track1);

		String track2 = IngenicoVariableCommands.getTrack2Data(rbaWrapper);
		cardData.setTrack2(track2);

		String cardholderName = IngenicoVariableCommands.getAccountName(rbaWrapper);
		cardData.setCardholderName(cardholderName);
		// The first and second tokens become the first and last name, each set only when non-null,
		// so a missing token leaves that field unset.
		String[] cardholderNameTokens = TrackDataParser.parseSlashPair(cardholderName);
		if (cardholderNameTokens[0] != null) {
			cardData.setCardholderFirstName(cardholderNameTokens[0]);
		}
		if (cardholderNameTokens[1] != null) {
			cardData.setCardholderLastName(cardholderNameTokens[1]);
		}

		if (isEncrypted) {

			// Read only for encrypted cards; getKeyId and getFourthField take the KSN and the
			// encrypted track value from this one string.
			final String rMagStripeInfo = RBA_API.GetParam(PARAMETER_ID.P50_REQ_MAG_SWIPE_INFO);

			final String ksn1 = TrackDataParser.getKeyId(rMagStripeInfo);
			log.debug("[INGENICO] onIngenicoAuthRequest - P50_REQ_MAG_SWIPE_INFO - KSN: " + ksn1);
			cardData.setEncryptionKsn(ksn1);

			final String tracks1 = TrackDataParser.getFourthField(rMagStripeInfo);
			cardData.setTrackAllEncrypted(tracks1);
		}

		// Set for every card, whether encrypted or not.
		final String emvKeyDate = configurationHelper.getEmvKeyDate(rbaWrapper);
		log.debug("[INGENICO] onIngenicoAuthRequest - EMV Key Date: " + emvKeyDate);
		cardData.setEmvKeyDate(emvKeyDate);
		
		requestDto.setCardData(cardData);
		
		// The counter is read only for the log; the request carries just the encrypted PIN block.
		final String pinCntr = RBA_API.GetParam(PARAMETER_ID.P50_REQ_PIN_ENCRYPTION_COUNTER);
		log.debug("[INGENICO] onIngenicoAuthRequest - P50_REQ_PIN_ENCRYPTION_COUNTER: " + pinCntr);
		requestDto.setPinEncryptedBlock(RBA_API.GetParam(PARAMETER_ID.P50_REQ_PIN_ENCRYPTED_BLOCK));

		return requestDto;
	}

	public IngenicoEmvAuthorizationRequest buildEmvAuthorizationRequest(IngenicoRbaWrapper rbaWrapper, IngenicoTransactionType transactionType) {

		// The transaction type comes from the caller and the language from the parsed TLV data,
		// which is also kept whole on the request.
		IngenicoEmvAuthorizationRequest requestDto = new IngenicoEmvAuthorizationRequest(transactionType);
		
		IngenicoTlvData tlvData1 = tlvParser.readAuthorizationRequest(rbaWrapper);
		
		requestDto.setTlvData(tlvData1);
		
		requestDto.setTransactionLanguage(tlvData1.getTransactionLanguage());

		return requestDto;
	}

	public IngenicoEmvAuthorizationConfirmation buildEmvAuthorizationConfirmation(IngenicoRbaWrapper rbaWrapper) {

		// read the tlv data in the input confirmation message and then build the specific DTO for authorization confirmations
		IngenicoTlvData tlvData1 = tlvParser.readAuthorizationConfirmation(rbaWrapper);

		// Three non-EMV tags (transaction type, confirmation response code and error response
		// code) are read with getNonEmvTagHexValueAsString and each mapped to its enum. The
		// confirmation is then built around them and the full TLV data.
		String emvTxnCode = tlvData1.getNonEmvTagHexValueAsString(IngenicoNonEmvTag.TRANSACTION_TYPE_NON_EMV.getTagId());
		IngenicoEmvTransactionType emvTransactionType = IngenicoEmvTransactionType.getTransactionTypeById(emvTxnCode);
		String confirmationCode = tlvData1.getNonEmvTagHexValueAsString(IngenicoNonEmvTag.CONFIRMATION_RESPONSE_CODE.getTagId());
		IngenicoConfirmationResponseCode confirmationResponseCode = IngenicoConfirmationResponseCode.getByCode(confirmationCode);
		String errorResponseCode = tlvData1.getNonEmvTagHexValueAsString(IngenicoNonEmvTag.ERROR_RESPONSE_CODE.getTagId());
		IngenicoEmvErrorResponseCode errorCode = IngenicoEmvErrorResponseCode.getFromCode(errorResponseCode);
		IngenicoEmvAuthorizationConfirmation emvConfirmation = new IngenicoEmvAuthorizationConfirmation(emvTransactionType, confirmationResponseCode, errorCode, tlvData1);
		return emvConfirmation;
	}

	public IngenicoEmvTransactionPreparation buildEmvTransactionPreparation(IngenicoRbaWrapper rbaWrapper) {
		
		IngenicoEmvTransactionPreparation requestDto = new IngenicoEmvTransactionPreparation();
		
		// No fields are taken out here; the preparation only wraps the parsed TLV data.
		IngenicoTlvData tlvData = tlvParser.readPreparationResponse(rbaWrapper);
		
		requestDto.setTlvData(tlvData);

		return requestDto;
	}
}
