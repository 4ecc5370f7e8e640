/*
 * Drives an Ingenico pin pad through the RBA SDK. Each public operation builds a list of ParamData
 * (plus TagParamData for EMV tags) or a raw form string. It sends that through
 * ConnectionRetryHelper with the wrapper and turns the returned ERROR_ID into a callback on the
 * matching listener, using IngenicoRbaErrorMapper for failures. Listeners are stored by the
 * setters before an operation runs; without one, most operations still send but report nothing.
 * Values the device returns are read afterward with RBA_API.GetParam or GetTagParam, and form
 * screens pass through sendFormRequest, which may first query status and leave the current form.
 */
package com.fenterio.terminal.ingenico.keys;

import com.fenterio.commerce.datatype.ECLLanguageCode;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLTransactionProcessingResponseFlag;
import com.fenterio.terminal.ingenico.IngenicoBeepType;
import com.fenterio.terminal.ingenico.IngenicoConfigurationHelper;
import com.fenterio.terminal.ingenico.IngenicoConfigurationHelperProvider;
import com.fenterio.terminal.ingenico.IngenicoEmvStatus;
import com.fenterio.terminal.ingenico.IngenicoEmvStatusParser;
import com.fenterio.terminal.ingenico.IngenicoEmvTerminalCardInputCapabilityType;
import com.fenterio.terminal.ingenico.IngenicoEmvTerminalCvmCapabilityType;
import com.fenterio.terminal.ingenico.IngenicoEmvTerminalSecurityCapabilityType;
import com.fenterio.terminal.ingenico.IngenicoMacValueCalculationResponseStatus;
import com.fenterio.terminal.ingenico.IngenicoNonEmvTag;
import com.fenterio.terminal.ingenico.IngenicoParameterReader;
import com.fenterio.terminal.ingenico.IngenicoPaymentType;
import com.fenterio.terminal.ingenico.IngenicoPinEntryResponseStatus;
import com.fenterio.terminal.ingenico.IngenicoPinSessionKeyLoadResponseStatus;
import com.fenterio.terminal.ingenico.IngenicoPredefinedMessageType;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperOperationListener;
import com.fenterio.terminal.ingenico.IngenicoSetEmvTagDataCommandType;
import com.fenterio.terminal.ingenico.IngenicoSoftResetType;
import com.fenterio.terminal.ingenico.IngenicoStatusIndicator;
import com.fenterio.terminal.ingenico.IngenicoTransactionType;
import com.fenterio.terminal.ingenico.IngenicoVariableCommands;
import com.fenterio.terminal.ingenico.RbaWrapperException;
import com.fenterio.terminal.ingenico.operation.callback.AccountTypeSelectionListener;
import com.fenterio.terminal.ingenico.operation.callback.AmountListener;
import com.fenterio.terminal.ingenico.operation.callback.AmountVerificationListener;
import com.fenterio.terminal.ingenico.operation.callback.CardReadListener;
import com.fenterio.terminal.ingenico.operation.callback.EmvAuthorizationResponseListener;
import com.fenterio.terminal.ingenico.operation.callback.EmvSetDataListener;
import com.fenterio.terminal.ingenico.operation.callback.EmvTransactionInitiationListener;
import com.fenterio.terminal.ingenico.operation.callback.GenericConfirmationListener;
import com.fenterio.terminal.ingenico.operation.callback.HardResetListener;
import com.fenterio.terminal.ingenico.operation.callback.LanguageSelectionListener;
import com.fenterio.terminal.ingenico.operation.callback.MacCalculationListener;
import com.fenterio.terminal.ingenico.operation.callback.MacVerificationListener;
import com.fenterio.terminal.ingenico.operation.callback.NumericInputListener;
import com.fenterio.terminal.ingenico.operation.callback.PaymentTypeListener;
import com.fenterio.terminal.ingenico.operation.callback.PaymentTypeSelectionListener;
import com.fenterio.terminal.ingenico.operation.callback.PinEntryListener;
import com.fenterio.terminal.ingenico.operation.callback.PinSessionKeyLoadListener;
import com.fenterio.terminal.ingenico.operation.callback.SignatureListener;
import com.fenterio.terminal.ingenico.operation.callback.SoftResetListener;
import com.fenterio.terminal.ingenico.operation.callback.TerminalCapabilitiesListener;
import com.fenterio.terminal.ingenico.operation.callback.TerminalOfflineListener;
import com.fenterio.terminal.ingenico.operation.callback.TransactionTypeListener;
import com.fenterio.terminal.ingenico.operation.callback.WrapperStatusListener;
import com.fenterio.terminal.ingenico.dto.IngenicoAccountTypeSelectionRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoAmountVerificationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoCardReadRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoChangeLanguageRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvAuthorizationResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvTerminalCapabilities;
import com.fenterio.terminal.ingenico.dto.IngenicoGenericConfirmationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoGetStatusResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoGratuityCustomValueEntryRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoGratuityQuickValueSelectionRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoGratuityValueVerificationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoMacValueCalculationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoMacValueCalculationResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoMacValueVerificationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoMacValueVerificationResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoPaymentTypeSelectionRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoPinEntryRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoPinSessionKeyLoadRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoShowPredefinedMessageRequest;
import com.fenterio.terminal.ingenico.dto.ParamData;
import com.fenterio.terminal.ingenico.dto.ParamOperationType;
import com.fenterio.terminal.ingenico.dto.TagParamData;
import com.fenterio.terminal.ingenico.error.IngenicoRbaErrorMapper;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.gratuity.GratuityQuickValue;
import com.fenterio.terminal.ingenico.gratuity.callback.CompletionListener;
import com.fenterio.terminal.ingenico.gratuity.callback.ExitListener;
import com.fenterio.terminal.ingenico.gratuity.callback.GratuityErrorListener;
import com.fenterio.terminal.ingenico.util.Base64Codec;
import com.fenterio.terminal.ingenico.util.GratuityCalculator;
import com.fenterio.terminal.ingenico.util.HexDataUtil;
import com.fenterio.terminal.ingenico.util.IngenicoTlvData;
import com.fenterio.terminal.ingenico.util.MoneyLocaleUtil;
import com.fenterio.terminal.ingenico.util.TextUtil;
import com.alnolix.rba_sdk.ERROR_ID;
import com.alnolix.rba_sdk.MESSAGE_ID;
import com.alnolix.rba_sdk.PARAMETER_ID;
import com.alnolix.rba_sdk.RBA_API;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IngenicoOperation {
	private static final Logger LOGGER = LoggerFactory.getLogger(IngenicoOperation.class);

	/**
	 * Looked up once per instance and used for the ISC250 model check, clearing session keys and
	 * supplying the stored MAC session key; several methods still ask the provider again for the
	 * supported language count.
	 */
	private final IngenicoConfigurationHelper configHelper = IngenicoConfigurationHelperProvider.getConfigurationHelper();
	/**
	 * Every send made by the instance methods passes this wrapper to ConnectionRetryHelper; the
	 * static methods take their own wrapper argument with the same name instead.
	 */
	private final IngenicoRbaWrapper rbaWrapper;

    /**
     * Listener fields start as null and are changed only by the setters below; every operation
     * checks its listener for null before calling it, so a screen started without one runs without
     * reporting success or failure.
     */
    private LanguageSelectionListener languageListener = null;
    private CardReadListener cardReadListener = null;
    private TerminalCapabilitiesListener capabilitiesErrorListener;
    private PinEntryListener pinEntryListener = null;
    private EmvTransactionInitiationListener emvInitListener = null;
    private EmvAuthorizationResponseListener emvAuthListener = null;
    private AmountVerificationListener amountFormListener = null;
    private AmountListener amountListener = null;
    private TransactionTypeListener transactionTypeListener = null;
    private PaymentTypeSelectionListener paymentTypeListener = null;
    private AccountTypeSelectionListener accountTypeListener = null;
    /**
     * Notified by setPaymentType, which pushes a payment type and amount; kept apart from
     * paymentTypeListener, which only reports that the on-screen payment selection form was
     * started by selectPaymentType.
     */
    private PaymentTypeListener paymentAmountListener = null;
    private SignatureListener signatureListener = null;
    /**
     * The three gratuity listeners serve, in this order, the quick-value screen on both device
     * variants, the custom numeric entry started by requestGratuityCustomValue, and the
     * confirmation form shown by verifyGratuityValue.
     */
    private CompletionListener quickValueListener = null;
    private GratuityErrorListener customValueListener = null;
    private ExitListener valueVerificationListener = null;
    private GenericConfirmationListener genericConfirmListener = null;
    
    /**
     * Only stores the wrapper; nothing is sent to the device until an operation is called.
     */
    public IngenicoOperation(final IngenicoRbaWrapper wrapper) {
        rbaWrapper = wrapper;
    }

    public void setLanguageListener(LanguageSelectionListener listener) {
        languageListener = listener;
    }

    public void setCardReadListener(CardReadListener cardReadListener) {
        this.cardReadListener = cardReadListener;
    }

    public void setPinEntryListener(PinEntryListener pinEntryListener) {
        this.pinEntryListener = pinEntryListener;
    }

    public void setEmvInitListener(EmvTransactionInitiationListener emvInitListener) {
        this.emvInitListener = emvInitListener;
    }

    public void setEmvAuthListener(EmvAuthorizationResponseListener emvAuthListener) {
        this.emvAuthListener = emvAuthListener;
    }

    public void setAmountFormListener(AmountVerificationListener amountFormListener) {
        this.amountFormListener = amountFormListener;
    }
    
    public void setAmountListener(final AmountListener listener) {
        this.amountListener = listener;
    }

    public void setTransactionTypeListener(final TransactionTypeListener listener) {
        this.transactionTypeListener = listener;
    }
    
    /**
     * Fills paymentAmountListener, the field setPaymentType reports to, despite the
     * PaymentTypeListener type; setPaymentTypeListener below fills a different field.
     */
    public void setPaymentAmountListener(final PaymentTypeListener listener) {
        this.paymentAmountListener = listener;
    }

    /**
     * Fills paymentTypeListener, which selectPaymentType notifies when its form has been sent.
     */
    public void setPaymentTypeListener(final PaymentTypeSelectionListener listener) {
        this.paymentTypeListener = listener;
    }

    public void setAccountTypeListener(final AccountTypeSelectionListener listener) {
        this.accountTypeListener = listener;
    }

    public void setSignatureListener(SignatureListener signatureListener) {
        this.signatureListener = signatureListener;
    }

    /**
     * Both quick-value variants report here, through onComplete after a successful send and
     * onError otherwise.
     */
    public void setQuickValueListener(CompletionListener quickValueListener) {
        this.quickValueListener = quickValueListener;
    }

    public void setCustomValueListener(GratuityErrorListener customValueListener) {
        this.customValueListener = customValueListener;
    }

    /**
     * verifyGratuityValue reports a successful send through onExit on this listener and any
     * failure through onError.
     */
    public void setValueVerificationListener(ExitListener valueListener) {
        this.valueVerificationListener = valueListener;
    }

    public void setGenericConfirmListener(GenericConfirmationListener confirmListener) {
        this.genericConfirmListener = confirmListener;
    }

    /**
     * Starts an M23 card read. A null request sends the message with no parameters at all;
     * otherwise the enabled entry methods become a string of device letters that also picks the
     * prompt index and, when several languages are configured, a language-aware swipe form.
     */
    public void startCardRead(final IngenicoCardReadRequest cardReadRequest) {
		ArrayList<ParamData> sendParams = null;

		if (cardReadRequest != null) {
			sendParams = new ArrayList<>();
			// Letters are appended in the fixed order C, H, M, S, so each combination has exactly
			// one spelling, which both the switch below and getSwipeFormName can match as a whole
			// string.
			StringBuilder requestDevicesBuilder = new StringBuilder(5);

			// Either proximity flag alone adds C, so magnetic-stripe and chip contactless are not
			// told apart in the device list.
			if (cardReadRequest.isMsdProximityEnabled() || cardReadRequest.isChipProximityEnabled()) {
				requestDevicesBuilder.append("C"); // 'C' for contactless
			}

			if (cardReadRequest.isManualEntryEnabled()) {
				requestDevicesBuilder.append("H"); // 'H' for Hand Key
			}

			if (cardReadRequest.isSwipeEnabled()) {
				requestDevicesBuilder.append("M"); // 'M' for Magnetic Stripe
			}

			if (cardReadRequest.isChipContactEnabled()) {
				requestDevicesBuilder.append("S"); // 'S' for SmartCard
			}

			// Set the requested devices list
			if (requestDevicesBuilder.length() > 0) {
				// Device and prompt parameters are added only when at least one entry method is
				// enabled; with none, M23 goes out carrying at most a form name.
				sendParams.add(new ParamData(PARAMETER_ID.P23_REQ_ENABLE_DEVICES, requestDevicesBuilder.toString(), ParamOperationType.SET));

				// Set the prompt index based on the devices flag
				String promptIndex = "";
				// Example: swipe plus chip contact builds "MS" and prompt "311"; contactless alone
				// builds "C" and "388". Any string containing H, manual entry, is not listed here,
				// falls to default and sends an empty prompt index.
				switch (requestDevicesBuilder.toString()) {
					case "C":
						promptIndex = "388";
						break;

					case "CS":
						promptIndex = "389";
						break;

					case "M":
						promptIndex = "387";
						break;

					case "CM":
						promptIndex = "166";
						break;

					case "CMS":
						promptIndex = "312";
						break;

					case "S":
						promptIndex = "357";
						break;

					case "MS":
						promptIndex = "311";
						break;
					default:
						break;
				}
				sendParams.add(new ParamData(PARAMETER_ID.P23_REQ_PROMPT_INDEX, promptIndex, ParamOperationType.SET));
			}

			// A form name is added only when getSwipeFormName returns one: several languages
			// configured, on-device selection not forbidden, and one of its seven known device
			// strings.
			String formName = getSwipeFormName(
					IngenicoConfigurationHelperProvider.getConfigurationHelper().getSupportedLanguagesCount(),
					requestDevicesBuilder.toString(),
					cardReadRequest.isLanguageSelectionForbidden());
            if (formName != null) {
				sendParams.add(new ParamData(PARAMETER_ID.P23_REQ_FORM_NAME, formName, ParamOperationType.SET));
			}
		}

        // onCardReadStarted signals only that the M23 request was accepted; this method reads no
        // card data itself.
        ERROR_ID errorId = ConnectionRetryHelper.INSTANCE.execute(rbaWrapper, MESSAGE_ID.M23_CARD_READ, sendParams, null);
        if (errorId == ERROR_ID.RESULT_SUCCESS) {
            if (cardReadListener != null) {
                cardReadListener.onCardReadStarted();
            }
		}
		else if (cardReadListener != null) {
            IngenicoRbaWrapperError error = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(errorId);
            cardReadListener.onError(error);
        }
    }

    public void startPinEntry(IngenicoPinEntryRequest pinEntryRequest) {
        // A null request or an account number that is null or only whitespace is reported as
        // AccountNumberNotProvided, and nothing is sent to the device.
        if (pinEntryRequest == null || pinEntryRequest.getAccountNumber() == null || pinEntryRequest.getAccountNumber().trim().isEmpty()) {
            if (pinEntryListener != null) {
                pinEntryListener.onError(IngenicoRbaWrapperError.PinEntryError.AccountNumberNotProvided);
            }
        }
        else {
            ArrayList<ParamData> sendParams = new ArrayList<>();
            // The account number goes out exactly as given; trimming is used only for the blank
            // check above. Key type and encryption configuration are both sent as "*", and the
            // prompt index is "14".
            sendParams.add(new ParamData(PARAMETER_ID.P31_REQ_CUSTOMER_ACC_NUM, pinEntryRequest.getAccountNumber(), ParamOperationType.SET));
            sendParams.add(new ParamData(PARAMETER_ID.P31_REQ_SET_KEY_TYPE, "*", ParamOperationType.SET));
            sendParams.add(new ParamData(PARAMETER_ID.P31_REQ_SET_ENCRYPTION_CONFIGURATION, "*", ParamOperationType.SET));
            sendParams.add(new ParamData(PARAMETER_ID.P31_REQ_PROMPT_INDEX_NUMBER, "14", ParamOperationType.SET));

            // Success here means the M31 request went out; the PIN entry outcome is read
            // separately, for example through getPinEntryStatus.
            ERROR_ID errorId = ConnectionRetryHelper.INSTANCE.execute(rbaWrapper, MESSAGE_ID.M31_PIN_ENTRY, sendParams, null);
            if (errorId == ERROR_ID.RESULT_SUCCESS) {
                if (pinEntryListener != null) {
                    pinEntryListener.onPinEntryStarted();
                }
            }
            else if (pinEntryListener != null) {
                IngenicoRbaWrapperError error = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(errorId);
                pinEntryListener.onError(error);
            }
        }
    }

	/**
	 * Asks the device for tags 84 and 9F33 with M33.10 and builds capabilities from the reply. A
	 * failed send returns null; a successful one returns an object whose AID may be null and whose
	 * capability sets are filled only when three capability bytes are available.
	 */
	public IngenicoEmvTerminalCapabilities fetchTerminalCapabilities() {
		ERROR_ID errorId;
		IngenicoEmvTerminalCapabilities terminalCapabilities = null;

		// The sorted set fixes the order of the joined list: "84" sorts before "9F33", so the tag
		// list parameter becomes "84:9F33".
		SortedSet<String> tagList = new TreeSet<>();
		tagList.add("84");
		tagList.add("9F33");

		if (!tagList.isEmpty()) {
			ArrayList<ParamData> sendParams = new ArrayList<>();
			sendParams.add(new ParamData(PARAMETER_ID.P33_10_REQ_STATUS, "00", ParamOperationType.SET));
			sendParams.add(new ParamData(PARAMETER_ID.P33_10_REQ_EMVH_CURRENT_PACKET_NBR, "0", ParamOperationType.SET));
			sendParams.add(new ParamData(PARAMETER_ID.P33_10_REQ_EMVH_PACKET_TYPE, "0", ParamOperationType.SET));
			sendParams.add(new ParamData(PARAMETER_ID.P33_10_REQ_COMMAND_TYPE, "T", ParamOperationType.SET));

			StringBuilder tagListStringBuilder = new StringBuilder(tagList.size() * 5);

			Iterator<String> tagListIterator = tagList.iterator();
			// The first tag is written without a separator and every later tag gets a leading
			// colon, so no trailing or leading colon appears.
			tagListStringBuilder.append(tagListIterator.next());

			while (tagListIterator.hasNext()) {
				tagListStringBuilder.append(":");
				tagListStringBuilder.append(tagListIterator.next());
			}

			sendParams.add(new ParamData(PARAMETER_ID.P33_10_REQ_EMV_TAG_LIST, tagListStringBuilder.toString(), ParamOperationType.SET));

			errorId = ConnectionRetryHelper.INSTANCE.execute(rbaWrapper, MESSAGE_ID.M33_10_EMV_GET_DATA, sendParams, null);
			if (errorId == ERROR_ID.RESULT_SUCCESS) {
				IngenicoTlvData receivedTlvData = new IngenicoTlvData();
				ByteArrayOutputStream paramOutput = new ByteArrayOutputStream();

				// GetTagParam returns one tag per call, writing its value bytes into paramOutput
				// and returning the tag id; a return of zero or less ends the loop.
				int tagId = RBA_API.GetTagParam(MESSAGE_ID.M33_10_EMV_GET_DATA, paramOutput);
				while (tagId > 0) {
					// Integer.toHexString writes lowercase with no leading zeros, so 0x9F33 is
					// stored as "9f33" and 0x84 as "84"; the two lookups below use exactly those
					// spellings.
					String tagIdAsHexString = Integer.toHexString(tagId & 0xFFFF);

					StringBuilder tagValueStringBuilder = new StringBuilder();
					byte[] paramOutputByteArray = paramOutput.toByteArray();

					for (int i = 0; i < paramOutputByteArray.length; i++) {
						// Each byte is masked to 0..255 and written as two lowercase hex digits,
						// so a byte of -32 becomes "e0" and a three-byte value yields six
						// characters.
						tagValueStringBuilder.append(String.format("%02x", paramOutputByteArray[i] & 0xFF));
					}

					receivedTlvData.putEmvTagValue(tagIdAsHexString, tagValueStringBuilder.toString());
					// A fresh stream for each tag keeps the previous tag's bytes from being
					// prefixed to the next value.
					paramOutput = new ByteArrayOutputStream();

					tagId = RBA_API.GetTagParam(MESSAGE_ID.M33_10_EMV_GET_DATA, paramOutput);
				}

				// Clears the tag buffer the SDK holds for M33.10, so the values just read are not
				// returned again by a later GetTagParam on this message.
				RBA_API.ResetTagParam(MESSAGE_ID.M33_10_EMV_GET_DATA, -1);

				terminalCapabilities = new IngenicoEmvTerminalCapabilities();
				terminalCapabilities.setAid(receivedTlvData.getEmvTagValue("84"));

				// The three capability bytes are taken from the 9F33 value read above; the fixed
				// E0F8C8 stands in only when the device returned no 9F33.
				String terminalCapabilitiesHex = receivedTlvData.getEmvTagValue("9f33");
				byte[] terminalCapabilitiesBytes = HexDataUtil.hexStringToByteArray(terminalCapabilitiesHex != null ? terminalCapabilitiesHex : "E0F8C8");

				// A value that does not decode to exactly three bytes leaves all three capability
				// sets unset; the method still returns the object with its AID.
				if (terminalCapabilitiesBytes != null && terminalCapabilitiesBytes.length == 3) {
					// Byte order is fixed by position: the first byte gives card input types, the
					// second CVM types and the third security types.
					Set<IngenicoEmvTerminalCardInputCapabilityType> cardTypeSet = IngenicoEmvTerminalCardInputCapabilityType.getTypesForHexValue(terminalCapabilitiesBytes[0]);
					terminalCapabilities.setCardInputCapabilities(cardTypeSet);

					Set<IngenicoEmvTerminalCvmCapabilityType> cvmTypeSet = IngenicoEmvTerminalCvmCapabilityType.getTypesForHexValue(terminalCapabilitiesBytes[1]);
					terminalCapabilities.setCvmCapabilities(cvmTypeSet);

					Set<IngenicoEmvTerminalSecurityCapabilityType> securityTypeSet = IngenicoEmvTerminalSecurityCapabilityType.getTypesForHexValue(terminalCapabilitiesBytes[2]);
					terminalCapabilities.setSecurityCapabilities(securityTypeSet);
				}
			}
			else {
                IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(errorId);
			}
		}

		return terminalCapabilities;
	}

	/**
	 * Sends the terminal capabilities (tag 9F33) to the connected pin-pad device.
	 */
	public void setTerminalCapabilities(final IngenicoEmvTerminalCapabilities ingenicoEmvTerminalCapabilities) {
		// The three header parameters are always sent; the 9F33 tag is attached only when
		// capabilities are passed, so a null argument sends the header alone.
		ArrayList<ParamData> sendParams = new ArrayList<>();
		sendParams.add(new ParamData(PARAMETER_ID.P33_07_RES_STATUS, "00", ParamOperationType.SET));
		sendParams.add(new ParamData(PARAMETER_ID.P33_07_RES_EMVH_CURRENT_PACKET_NBR, "0", ParamOperationType.SET));
		sendParams.add(new ParamData(PARAMETER_ID.P33_07_RES_EMVH_PACKET_TYPE, "0", ParamOperationType.SET));

		ArrayList<TagParamData> sendTagParams = null;

		if (ingenicoEmvTerminalCapabilities != null) {
			// Packs the three bytes in the same order fetchTerminalCapabilities reads them: card
			// input, then CVM, then security.
			final byte[] tagValue = new byte[] { 
					ingenicoEmvTerminalCapabilities.getCardInputCapabilitiesAsByte(),
					ingenicoEmvTerminalCapabilities.getCvmCapabilitiesAsByte(), 
					ingenicoEmvTerminalCapabilities.getSecurityCapabilitiesAsByte() };

			sendTagParams = new ArrayList<>();
			// 40755 is tag 0x9F33
			sendTagParams.add(new TagParamData(MESSAGE_ID.M33_07_EMV_TERMINAL_CAPABILITIES, 
					40755, tagValue, ParamOperationType.ADD));
		}

		// Clearing the M33.07 tag buffer before the send keeps tags left from an earlier call from
		// going out together with this one.
		RBA_API.ResetTagParam(MESSAGE_ID.M33_07_EMV_TERMINAL_CAPABILITIES, -1);

		ERROR_ID errorId = ConnectionRetryHelper.INSTANCE.execute(rbaWrapper, MESSAGE_ID.M33_07_EMV_TERMINAL_CAPABILITIES, sendParams, sendTagParams);
		if (errorId == ERROR_ID.RESULT_SUCCESS) {
			// No success callback
		}
		else if (capabilitiesErrorListener != null) {
            IngenicoRbaWrapperError error = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(errorId);
            capabilitiesErrorListener.onError(error);
		}
	}
    
    /**
     * Sends nothing; it reads the P31 status the SDK currently holds and maps it to a status
     * value, so it reflects the latest PIN entry response received.
     */
    public IngenicoPinEntryResponseStatus getPinEntryStatus() {
        String response = RBA_API.GetParam(PARAMETER_ID.P31_RES_STATUS);
        return IngenicoPinEntryResponseStatus.getStatusById(response);
    }

    /**
     * Starts EMV processing with M33.00 and a resend timer of "5000". The update step list always
     * names every letter from A through T, while suspendSteps, when non-empty, adds a suspend
     * list.
     */
    public void startEmvTransaction(SortedSet<String> suspendSteps) {

        ArrayList<ParamData> sendParams = new ArrayList<>();
        sendParams.add(new ParamData(PARAMETER_ID.P33_00_REQ_STATUS, "00", ParamOperationType.SET));
        sendParams.add(new ParamData(PARAMETER_ID.P33_00_REQ_EMVH_CURRENT_PACKET_NBR, "0", ParamOperationType.SET));
        sendParams.add(new ParamData(PARAMETER_ID.P33_00_REQ_EMVH_PACKET_TYPE, "0", ParamOperationType.SET));
        sendParams.add(new ParamData(PARAMETER_ID.P33_00_REQ_RESEND_TIMER, "5000", ParamOperationType.SET));
        sendParams.add(new ParamData(PARAMETER_ID.P33_00_REQ_UPDATE_STEP_LIST, "ABCDEFGHIJKLMNOPQRST", ParamOperationType.SET));

        if((suspendSteps != null) && (!suspendSteps.isEmpty())) {
            StringBuilder stepList = new StringBuilder(32);

            // Steps are joined with no separator in the set's sorted order, so {"C", "A"} is sent
            // as "AC".
            for(String step : suspendSteps) {
                stepList.append(step);
            }

            sendParams.add(new ParamData(PARAMETER_ID.P33_00_REQ_SUSPEND_STEP_LIST, stepList.toString(), ParamOperationType.SET));            
        }

        ERROR_ID errorId = ConnectionRetryHelper.INSTANCE.execute(rbaWrapper, MESSAGE_ID.M33_00_EMV_TRANSACTION_INITIATION, sendParams, null);
        if (errorId == ERROR_ID.RESULT_SUCCESS) {
            if (emvInitListener != null) {
                emvInitListener.onEmvTransactionInitiated();
            }
        }
        else if (emvInitListener != null) {
            IngenicoRbaWrapperError error = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(errorId);
            emvInitListener.onError(error);
        }
    }

    /**
     * Sends M33.09 carrying only the command type the caller chose; commandType must be non-null,
     * and the outcome goes to the callback passed in rather than to a listener field.
     */
    public void setEmvTagData(IngenicoSetEmvTagDataCommandType commandType, EmvSetDataListener callback) {
        ArrayList<ParamData> sendParams = new ArrayList<>();
        sendParams.add(new ParamData(PARAMETER_ID.P33_09_REQ_STATUS, "00", ParamOperationType.SET));
        sendParams.add(new ParamData(PARAMETER_ID.P33_09_REQ_EMVH_CURRENT_PACKET_NBR, "0", ParamOperationType.SET));
        sendParams.add(new ParamData(PARAMETER_ID.P33_09_REQ_EMVH_PACKET_TYPE, "0", ParamOperationType.SET));
        sendParams.add(new ParamData(PARAMETER_ID.P33_09_REQ_COMMAND_TYPE, commandType.getId(), ParamOperationType.SET));

        ERROR_ID errorId = ConnectionRetryHelper.INSTANCE.execute(rbaWrapper, MESSAGE_ID.M33_09_EMV_SET_DATA, sendParams, null);
        if (errorId == ERROR_ID.RESULT_SUCCESS) {
            if (callback != null) {
                callback.onSuccess();
            }
        }
        else if (callback != null) {
            IngenicoRbaWrapperError error = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(errorId);
            callback.onError(error);
        }
    }
    
    /**
     * Builds the M33.04 reply from host authorization data. Tags 8A, 91, 71 and 72 go first, plus
     * a fixed tag 4100 after the first two, then every other tag in the response. addedTags stops
     * any tag id from being queued twice, and authResponse and its flag set must be non-null.
     */
    public void sendEmvAuthorizationResponse(IngenicoEmvAuthorizationResponse authResponse) {
        Set<String> addedTags = new TreeSet<>();
        ArrayList<ParamData> sendParams = new ArrayList<>();
        ArrayList<TagParamData> sendTagParams = new ArrayList<>();

        // The leading RESET entry with id -1 clears tags already queued for M33.04, so only the
        // ADD entries that follow are sent.
        sendTagParams.add(new TagParamData(MESSAGE_ID.M33_04_EMV_AUTHORIZATION_RESPONSE, -1, null, ParamOperationType.RESET));
        sendParams.add(new ParamData(PARAMETER_ID.P33_04_RES_STATUS, "00", ParamOperationType.SET));
        sendParams.add(new ParamData(PARAMETER_ID.P33_04_RES_EMVH_CURRENT_PACKET_NBR, "0", ParamOperationType.SET));
        sendParams.add(new ParamData(PARAMETER_ID.P33_04_RES_EMVH_PACKET_TYPE, "0", ParamOperationType.SET));

        // RBA specific tags
        if (authResponse.hasEmvTag("8A")) {
            String tagAuthResponseCodeValue = authResponse.getEmvTagValue("8A");
            // 138 is 0x8A. Its value is sent as the UTF-8 bytes of the string itself, so "00"
            // becomes the two bytes 0x30 0x30, whereas tags 91, 71 and 72 are decoded from hex.
            sendTagParams.add(new TagParamData(MESSAGE_ID.M33_04_EMV_AUTHORIZATION_RESPONSE, 138, tagAuthResponseCodeValue.getBytes(Charset.forName("UTF8")), ParamOperationType.ADD));
            addedTags.add("8A");
        }

        if (authResponse.hasEmvTag("91")) {
            String tagIssuerAuthenticationDataValue = authResponse.getEmvTagValue("91");
            // 145 is 0x91; the hex string is turned into raw bytes, so "1A2B" becomes the two
            // bytes 0x1A and 0x2B.
            sendTagParams.add(new TagParamData(MESSAGE_ID.M33_04_EMV_AUTHORIZATION_RESPONSE, 145, HexDataUtil.hexStringToByteArray(tagIssuerAuthenticationDataValue), ParamOperationType.ADD));
            addedTags.add("91");
        }

        // Tag 4100 always carries the text "1" and is recorded under the ECR_RESPONSE_AVAILABLE
        // id, so a response entry with that same id is skipped by the loop below.
        sendTagParams.add(new TagParamData(MESSAGE_ID.M33_04_EMV_AUTHORIZATION_RESPONSE, 4100, "1".getBytes(Charset.forName("UTF8")), ParamOperationType.ADD));
        addedTags.add(IngenicoNonEmvTag.ECR_RESPONSE_AVAILABLE.getTagId());


        if (authResponse.hasEmvTag("71")) {
            String tagIssuerResponseTemplateValue = authResponse.getEmvTagValue("71");
            // 113 is 0x71 and 114 below is 0x72; both values are hex-decoded in the same way as
            // tag 91.
            sendTagParams.add(new TagParamData(MESSAGE_ID.M33_04_EMV_AUTHORIZATION_RESPONSE, 113, HexDataUtil.hexStringToByteArray(tagIssuerResponseTemplateValue), ParamOperationType.ADD));
            addedTags.add("71");
        }

        if (authResponse.hasEmvTag("72")) {
            String tagIssuerScriptTemplate1Value = authResponse.getEmvTagValue("72");
            sendTagParams.add(new TagParamData(MESSAGE_ID.M33_04_EMV_AUTHORIZATION_RESPONSE, 114, HexDataUtil.hexStringToByteArray(tagIssuerScriptTemplate1Value), ParamOperationType.ADD));
            addedTags.add("72");
        }
       
        // Add all other tags
        for (String emvTag : authResponse.getEmvTags()) {
            // Remaining tags are compared in upper case, so "8a" counts as already sent. Their ids
            // are parsed as base 16 (a non-hex tag throws NumberFormatException), and their values
            // go as UTF-8 text, not decoded hex.
            if (!addedTags.contains(emvTag.toUpperCase())) {
                int tagId = Integer.valueOf(emvTag, 16);
                sendTagParams.add(new TagParamData(MESSAGE_ID.M33_04_EMV_AUTHORIZATION_RESPONSE, tagId, authResponse.getEmvTagValue(emvTag).getBytes(Charset.forName("UTF8")), ParamOperationType.ADD));
                addedTags.add(emvTag.toUpperCase()); 
            }
        }

        for (String addedTag : addedTags) {
        }

        // Handle auth response flags
        EnumSet<ECLTransactionProcessingResponseFlag> authResponseFlagSet = authResponse.getAuthorizationResponseFlags();
        // A MAC validation failure flag clears the stored session keys before the reply is sent;
        // every other flag leaves state unchanged.
        if (!authResponseFlagSet.isEmpty()) {

            for (ECLTransactionProcessingResponseFlag flag : authResponseFlagSet) {
                flag.name();
                switch (flag) {
                    case AUTH_REQUEST_MAC_VALIDATION_FAILED:
                        configHelper.clearSessionKeys();
                        break;

                    default:
                        flag.name();
                }
            }
        }

        // The header parameters and all queued tags go out together in a single send.
        ERROR_ID errorId = ConnectionRetryHelper.INSTANCE.execute(rbaWrapper, MESSAGE_ID.M33_04_EMV_AUTHORIZATION_RESPONSE, sendParams, sendTagParams);
        
        if (errorId == ERROR_ID.RESULT_SUCCESS) {
            if (emvAuthListener != null) {
                emvAuthListener.onAuthorizationResponseSent();
            }
        }
        else if (emvAuthListener != null) {
            IngenicoRbaWrapperError error = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(errorId);
            emvAuthListener.onError(error);
        }
    }

    /**
     * Shows the amount confirmation form. When the amount is null or zero, or the transaction type
     * is null, nothing is sent and no listener is called.
     */
    public void verifyAmount(IngenicoAmountVerificationRequest amountVerificationRequest) {
        ECLMoney finalAmount = amountVerificationRequest.getFinalAmount();
        IngenicoTransactionType transactionType = amountVerificationRequest.getTransactionType();

        if (finalAmount != null && finalAmount.getAmount() != 0L && transactionType != null) {
        	String promptId;
        	
            // RETURN, VOID and VOID_RETURN each get their own prompt, while SALE and any other
            // type use "390".
            switch (transactionType) {
                case RETURN:
                    promptId = "392";
                    break;
                case VOID:
                    promptId = "391";
                    break;
                case VOID_RETURN:
                    promptId = "393";
                    break;
                case SALE:
                default:
                    promptId = "390";
                    break;
            }
            final ArrayList<ParamData> sendParams = new ArrayList<>();
            // The form number is SET, and PROMPTLINE1 is SET, which starts the element list
            // afresh. PROMPTLINE2 and its value are ADDed, so both elements go out with their
            // texts paired in order. The second line carries formatted money text in the prompt
            // parameter instead of an index.
            sendParams.add(new ParamData(PARAMETER_ID.P24_REQ_FORM_NUMBER, "FENTERIO_AMTV.K3Z", ParamOperationType.SET));
            sendParams.add(new ParamData(PARAMETER_ID.P24_REQ_TEXT_ELEMENTID, "PROMPTLINE1", ParamOperationType.SET));
            sendParams.add(new ParamData(PARAMETER_ID.P24_REQ_PROMPT_IDX, promptId, ParamOperationType.SET));
            String promptText2 = MoneyLocaleUtil.formatMoney(finalAmount);
            sendParams.add(new ParamData(PARAMETER_ID.P24_REQ_TEXT_ELEMENTID, "PROMPTLINE2", ParamOperationType.ADD));
            sendParams.add(new ParamData(PARAMETER_ID.P24_REQ_PROMPT_IDX, promptText2, ParamOperationType.ADD));

            ERROR_ID errorId = ConnectionRetryHelper.INSTANCE.execute(rbaWrapper, MESSAGE_ID.M24_FORM_ENTRY, sendParams, null);

            if (errorId == ERROR_ID.RESULT_SUCCESS) {
                if (amountFormListener != null) {
                    amountFormListener.onAmountVerificationStarted();
                }
            }
            else if (amountFormListener != null) {
                IngenicoRbaWrapperError error = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(errorId);
                amountFormListener.onError(error);
            }
        }
    }

    /**
     * Builds a raw M24 form string: the form file followed by fields, each introduced by the 0x1C
     * file-separator character. Each allowed payment type adds one shown button named "btn" plus
     * the type id in lower case.
     */
    public void selectPaymentType(IngenicoPaymentTypeSelectionRequest paymentTypeSelectionRequest) {
        StringBuilder form = new StringBuilder(96);
        form.append("24.");
        form.append("FENTERIO_PAY1.K3Z");
        form.append('\u001c');
        form.append(String.format("TPROMPT6,%s", "6"));

        for(IngenicoPaymentType allowedPayment : paymentTypeSelectionRequest.getAllowedPaymentTypes()) {
            form.append('\u001c');
            // For example, a type with id "CREDIT" adds the field "Bbtncredit,S".
            form.append(String.format("Bbtn%s,S", allowedPayment.getId().toLowerCase()));
        }

        // Passing the base name lets sendFormRequest first leave this same form if the device is
        // already showing it.
        ERROR_ID errorId = sendFormRequest(form.toString(), "FENTERIO_PAY1");

        if (errorId == ERROR_ID.RESULT_SUCCESS) {
            if (paymentTypeListener != null) {
                paymentTypeListener.onPaymentTypeSelectionStarted();
            }
        }
        else if (paymentTypeListener != null) {
            IngenicoRbaWrapperError error = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(errorId);
            paymentTypeListener.onError(error);
        }
    }

    public void selectAccountType(IngenicoAccountTypeSelectionRequest accountTypeSelectionRequest) {
        StringBuilder form = new StringBuilder(96);
        form.append("24.");
        // The form string is fixed: buttons 1 and 3 are both set to S, shown.
        form.append("FENTERIO_ACCT.K3Z");
        form.append('\u001c');
        form.append("Bbtn1,S");
        form.append('\u001c');
        form.append("Bbtn3,S");

        ERROR_ID errorId = sendFormRequest(form.toString(), "FENTERIO_ACCT");

        if (errorId == ERROR_ID.RESULT_SUCCESS) {
            if (accountTypeListener != null) {
                accountTypeListener.onAccountTypeSelectionStarted();
            }
        }
        else if (accountTypeListener != null) {
            IngenicoRbaWrapperError error = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(errorId);
            accountTypeListener.onError(error);
        }
    }

    /**
     * ISC250 devices get the M24 button form; other models get the "35." form built by
     * showQuickValueGratuity. Both variants report to quickValueListener.
     */
    public void selectGratuityQuickValue(IngenicoGratuityQuickValueSelectionRequest quickValueSelectionRequest) {
        if (configHelper.isISC250()) {
            showIscQuickValueGratuity(quickValueSelectionRequest);
        }
        else {
            showQuickValueGratuity(quickValueSelectionRequest);
        }
    }

    /**
     * Builds a "35." request from the form name, the formatted base amount, a count field, three
     * slot texts and a closing separator. The base name given to sendFormRequest matches the form
     * name sent, since both come from getGratuityFormBase.
     */
    private void showQuickValueGratuity(IngenicoGratuityQuickValueSelectionRequest quickValueSelectionRequest) {
        boolean hasMultiLanguage = IngenicoConfigurationHelperProvider.getConfigurationHelper().getSupportedLanguagesCount() > 1;

        final StringBuilder form = new StringBuilder(96);
        form.append("35.");
        form.append(getGratuityFormName(hasMultiLanguage, quickValueSelectionRequest.isCustomEntryAllowed()));
        form.append('\u001c');
        form.append(MoneyLocaleUtil.formatMoney(quickValueSelectionRequest.getBaseAmount()));

		List<GratuityQuickValue> quickValues = quickValueSelectionRequest.getQuickValueSelections();
		// With no selections in the request, the GratuityCalculator defaults are appended into the
		// list the request returned, so that list must accept additions.
		if (quickValues.isEmpty()) {
			quickValues.addAll(GratuityCalculator.getQuickValues());
		}

		int quickValueCount = quickValues.size();
        form.append('\u001c');
		// Two or more quick values are written as "2"; a single value is written as "1".
		form.append(quickValueCount >= 2 ? "2" : String.valueOf(quickValueCount));

        // Percent formatting follows the default locale with at most one decimal, so 0.175 prints
        // "17.5%" and 0.15 prints "15%" in a US locale.
        NumberFormat ratioToPercentageFormat = NumberFormat.getPercentInstance();
        ratioToPercentageFormat.setMinimumFractionDigits(0);
        ratioToPercentageFormat.setMaximumFractionDigits(1);

        StringBuilder quickValueTipRatioStringBuilder = new StringBuilder(32);
        StringBuilder quickValueTipPercentStringBuilder = new StringBuilder(8);

        for (int ind = 0;ind < 3; ind++) {
            if (ind < quickValueCount) {
				GratuityQuickValue quickValue = quickValues.get(ind);
                // The calculated percentage is rounded half up to one decimal, divided by 100 and
                // formatted. '%' is swapped for a space and "pct." is appended, so 15 gives "15
                // pct.", followed by " = " and the formatted tip money.
                quickValueTipPercentStringBuilder.append(ratioToPercentageFormat.format(
                        GratuityCalculator.calculateTipPercentage(quickValue, quickValueSelectionRequest.getBaseAmount())
                        .setScale(1, BigDecimal.ROUND_HALF_UP)
                        .divide(BigDecimal.valueOf(100))
				).replace('%', ' ') + "pct.");

				quickValueTipRatioStringBuilder.append(quickValueTipPercentStringBuilder);
				quickValueTipRatioStringBuilder.append(" = ");
                quickValueTipRatioStringBuilder.append(MoneyLocaleUtil.formatMoney(GratuityCalculator.calculateTipMoney(quickValue,
                        quickValueSelectionRequest.getBaseAmount())));
            }
            else {
				// Slots beyond the available values still get a field holding a single space, so
				// the device always receives three slot fields.
				quickValueTipRatioStringBuilder.append(" ");
                quickValueTipPercentStringBuilder.append(" ");
            }

            form.append('\u001c');
            form.append(quickValueTipRatioStringBuilder);

            // Both builders are emptied for the next slot; here the percent text reaches the form
            // only through the ratio builder.
            quickValueTipRatioStringBuilder.setLength(0);
            quickValueTipPercentStringBuilder.setLength(0);
        }

        form.append('\u001c');

        ERROR_ID errorId = sendFormRequest(form.toString(), getGratuityFormBase(hasMultiLanguage, quickValueSelectionRequest.isCustomEntryAllowed()));
        
		if (errorId == ERROR_ID.RESULT_SUCCESS) {
			if (quickValueListener != null) {
				quickValueListener.onComplete();
			}
        }
		else {
			if (quickValueListener != null) {
                IngenicoRbaWrapperError error = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(errorId);
                quickValueListener.onError(error);
            }
        }
    }
    
    /**
     * ISC250 variant: an M24 form with per-slot elements. Each of the three slots emits four
     * fields: QUICKVALUEDESCn, its text, its button state (S shown, H hidden) and its button
     * label.
     */
    private void showIscQuickValueGratuity(IngenicoGratuityQuickValueSelectionRequest quickValueSelectionRequest) {
        boolean hasMultiLanguage = IngenicoConfigurationHelperProvider.getConfigurationHelper().getSupportedLanguagesCount() > 1;

        final StringBuilder form = new StringBuilder(96);
        form.append("24.");
        form.append(getGratuityFormName(hasMultiLanguage, quickValueSelectionRequest.isCustomEntryAllowed()));
        form.append('\u001c');
        form.append("TBASEAMOUNT,");
        form.append(MoneyLocaleUtil.formatMoney(quickValueSelectionRequest.getBaseAmount()));

		List<GratuityQuickValue> quickValues = quickValueSelectionRequest.getQuickValueSelections();
		if (quickValues.isEmpty()) {
			quickValues.addAll(GratuityCalculator.getQuickValues());
		}

        NumberFormat ratioToPercentageFormat = NumberFormat.getPercentInstance();
        ratioToPercentageFormat.setMinimumFractionDigits(0);
        ratioToPercentageFormat.setMaximumFractionDigits(1);

        boolean quickValueIsAvailable;
        int quickValueCount = quickValues.size();
        StringBuilder quickValueTipRatioStringBuilder = new StringBuilder(32);
        StringBuilder quickValueTipPercentStringBuilder = new StringBuilder(8);

        for (int ind = 0; ind < 3; ind++) {
            if (ind < quickValueCount) {
            	GratuityQuickValue quickValue = quickValues.get(ind);
                // Uses the same rounding as the other variant but keeps the '%', so a slot reads,
                // for example, "20% " plus formatted money, and its button label is just "20%".
                quickValueTipPercentStringBuilder.append(ratioToPercentageFormat.format(
                		GratuityCalculator.calculateTipPercentage(quickValue, quickValueSelectionRequest.getBaseAmount())
            			.setScale(1, BigDecimal.ROUND_HALF_UP)
            			.divide(BigDecimal.valueOf(100))
                ));

                quickValueTipRatioStringBuilder.append(quickValueTipPercentStringBuilder);
                quickValueTipRatioStringBuilder.append(" ");
                quickValueTipRatioStringBuilder.append(MoneyLocaleUtil.formatMoney(GratuityCalculator.calculateTipMoney(quickValue,
                        quickValueSelectionRequest.getBaseAmount())));

                quickValueIsAvailable = true;
            }
            else {
                quickValueTipRatioStringBuilder.append(" ");
                quickValueTipPercentStringBuilder.append(" ");

                quickValueIsAvailable = false;
            }

            form.append('\u001c');
			form.append("QUICKVALUEDESC");
			form.append(ind + 1);
            form.append('\u001c');
			form.append("TQUICKVALUEDESC");
			form.append(ind + 1);
            form.append(",");
			form.append(quickValueTipRatioStringBuilder);
			// The ratio text is cleared right after use, while the percent text is kept until it
			// has labelled the button below.
			quickValueTipRatioStringBuilder.delete(0, quickValueTipRatioStringBuilder.length());
            form.append('\u001c');
			form.append("Bbtn");
			form.append(ind + 1);
            form.append(",");
            // Only slots backed by a quick value are shown; with two values, button 3 is sent as
            // "Bbtn3,H" with a single-space label.
            form.append(quickValueIsAvailable ? "S" : "H");
            form.append('\u001c');
			form.append("Bbtn");
			form.append(ind + 1);
            form.append(",");
            form.append(quickValueTipPercentStringBuilder);
            quickValueTipPercentStringBuilder.delete(0, quickValueTipPercentStringBuilder.length());
        }

        // Button 4 is shown only when custom entry is allowed and is otherwise left out. Button A
        // is always sent, but it is shown only when more than one language is supported.
        if (quickValueSelectionRequest.isCustomEntryAllowed()) {
            form.append('\u001c');
            form.append("Bbtn4,S");
        }

        form.append('\u001c');
        form.append(hasMultiLanguage ? "BbtnA,S" : "BbtnA,H");

        // On ISC250, getGratuityFormName returned "E_GRAT_Q.K3Z", so this expected name matches
        // the form just requested.
        ERROR_ID errorId = sendFormRequest(form.toString(), "E_GRAT_Q");

		if (errorId == ERROR_ID.RESULT_SUCCESS) {
			if (quickValueListener != null) {
				quickValueListener.onComplete();
			}
        }
		else {
			if (quickValueListener != null) {
                IngenicoRbaWrapperError error = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(errorId);
                quickValueListener.onError(error);
            }
        }
    }

    /**
     * Buttons A, B and C stand for English, Spanish and French; each one is shown (S) or hidden
     * (H) according to whether the request supports that language.
     */
    public void changeLanguage(IngenicoChangeLanguageRequest languageRequest) {
        final StringBuilder form = new StringBuilder();
        form.append("24.E_LANG.K3Z");
        form.append('\u001c');
        form.append(languageRequest.isLanguageSupported(ECLLanguageCode.ENGLISH) ? "BbtnA,S" : "BbtnA,H");
        form.append('\u001c');
        form.append(languageRequest.isLanguageSupported(ECLLanguageCode.SPANISH) ? "BbtnB,S" : "BbtnB,H");
        form.append('\u001c');
        form.append(languageRequest.isLanguageSupported(ECLLanguageCode.FRENCH) ? "BbtnC,S" : "BbtnC,H");

        ERROR_ID errorId = sendFormRequest(form.toString(), "E_LANG");
        
        if (errorId == ERROR_ID.RESULT_SUCCESS) {
            if (languageListener != null) {
                languageListener.onLanguageSelectionStarted();
            }
        }
        else if (languageListener != null) {
            IngenicoRbaWrapperError error = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(errorId);
            languageListener.onError(error);
        }
    }
    
    public void requestGratuityCustomValue(IngenicoGratuityCustomValueEntryRequest customValueEntryRequest) {
        // Starts M21 numeric entry with prompt "19", format "22" and 0 to 10 digits on form
        // E_GRAT_CUS.K3Z. A successful send reaches customValueListener as onCancelled, and a
        // failure reaches it as onError.
        requestNumericInput(new NumericInputListener() {
            @Override
            public void onError(IngenicoRbaWrapperError error) {
                if (customValueListener != null) {
                    customValueListener.onError(error);
                }
            }

            @Override
            public void onSuccess() {
                if (customValueListener != null) {
                    customValueListener.onCancelled();
                }
            }
        }, "19", "22", 0, 10, "E_GRAT_CUS.K3Z");
    }
    
    public void verifyGratuityValue(IngenicoGratuityValueVerificationRequest gratuityValueVerificationRequest) {
        ECLMoney baseAmount = gratuityValueVerificationRequest.getBaseAmount();
        ECLMoney gratuityAmount = gratuityValueVerificationRequest.getGratuityAmount();
        BigDecimal gratuityPercentage = gratuityValueVerificationRequest.getGratuityPercentage();
        ECLMoney finalAmount = gratuityValueVerificationRequest.getFinalAmount();

        // All four values are required; if any is null, the listener gets
        // InvalidOperationParameters and nothing is sent.
        if (baseAmount != null && gratuityAmount != null && gratuityPercentage != null && finalAmount != null) {
            NumberFormat ratioToPercentageFormat = NumberFormat.getPercentInstance();
            ratioToPercentageFormat.setMinimumFractionDigits(0);
            ratioToPercentageFormat.setMaximumFractionDigits(1);

            final ArrayList<ParamData> sendParams = new ArrayList<>();
            sendParams.add(new ParamData(PARAMETER_ID.P24_REQ_FORM_NUMBER, "E_GRAT_CNF.K3Z", ParamOperationType.SET));
            // The form number is SET once, then each of the four text elements is ADDed followed
            // by its text, so every element stays paired with the value right after it.
            sendParams.add(new ParamData(PARAMETER_ID.P24_REQ_TEXT_ELEMENTID, "BASEAMOUNT", ParamOperationType.ADD));
            sendParams.add(new ParamData(PARAMETER_ID.P24_REQ_PROMPT_IDX, MoneyLocaleUtil.formatMoney(baseAmount), ParamOperationType.ADD));

            sendParams.add(new ParamData(PARAMETER_ID.P24_REQ_TEXT_ELEMENTID, "AMOUNTTOTALWITHGRATUITY", ParamOperationType.ADD));
            sendParams.add(new ParamData(PARAMETER_ID.P24_REQ_PROMPT_IDX, MoneyLocaleUtil.formatMoney(finalAmount), ParamOperationType.ADD));

            String promptText = String.format("%s", MoneyLocaleUtil.formatMoney(gratuityAmount));
            sendParams.add(new ParamData(PARAMETER_ID.P24_REQ_TEXT_ELEMENTID, "AMOUNTGRATUITY", ParamOperationType.ADD));
            sendParams.add(new ParamData(PARAMETER_ID.P24_REQ_PROMPT_IDX, promptText, ParamOperationType.ADD));

            // The percentage is treated as a whole-number percent: 18 becomes 0.18 and prints
            // "18%", while 17.5 prints "17.5%" in a US locale.
            String promptText2 = String.format("%s", ratioToPercentageFormat.format(gratuityPercentage.divide(BigDecimal.valueOf(100))));
            sendParams.add(new ParamData(PARAMETER_ID.P24_REQ_TEXT_ELEMENTID, "PERCENTAGEGRATUITY", ParamOperationType.ADD));
            sendParams.add(new ParamData(PARAMETER_ID.P24_REQ_PROMPT_IDX, promptText2, ParamOperationType.ADD));

            ERROR_ID errorId = ConnectionRetryHelper.INSTANCE.execute(rbaWrapper, MESSAGE_ID.M24_FORM_ENTRY, sendParams, null);
            if (errorId == ERROR_ID.RESULT_SUCCESS) {
                if (valueVerificationListener != null) {
                    valueVerificationListener.onExit();
                }
            }
            else if (valueVerificationListener != null) {
                IngenicoRbaWrapperError error = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(errorId);
                valueVerificationListener.onError(error);
            }
        }
        else if (valueVerificationListener != null) {
            valueVerificationListener.onError(IngenicoRbaWrapperError.GeneralError.InvalidOperationParameters);
        }
    }
    
    /**
     * Sends M33.01 and parses the EMV status on success; a failed send returns a new default
     * IngenicoEmvStatus from this method instead of null.
     */
    public IngenicoEmvStatus getEmvStatus() {
        ArrayList<ParamData> sendParams = new ArrayList<>();
        // These header values are ADDed, where the other EMV messages in this class SET them.
        sendParams.add(new ParamData(PARAMETER_ID.P33_01_REQ_STATUS, "00", ParamOperationType.ADD));
        sendParams.add(new ParamData(PARAMETER_ID.P33_01_REQ_EMVH_CURRENT_PACKET_NBR, "0", ParamOperationType.ADD));
        sendParams.add(new ParamData(PARAMETER_ID.P33_01_REQ_EMVH_PACKET_TYPE, "0", ParamOperationType.ADD));

        ERROR_ID errorId = ConnectionRetryHelper.INSTANCE.execute(rbaWrapper, MESSAGE_ID.M33_01_EMV_STATUS, sendParams, null);
        if (errorId == ERROR_ID.RESULT_SUCCESS) {
            IngenicoEmvStatusParser emvStatusParser = new IngenicoEmvStatusParser();
            return emvStatusParser.readEmvStatus();
        }

        return new IngenicoEmvStatus();
    }

	/**
	 * Static, so it can run without an instance. It sends M00 with reason code "0000" and reports
	 * to the listener given, calling it before returning.
	 */
	public static void setTerminalOffline(final IngenicoRbaWrapper rbaWrapper, TerminalOfflineListener listener) {
		ArrayList<ParamData> sendParams = new ArrayList<>();
		sendParams.add(new ParamData(PARAMETER_ID.P00_REQ_REASON_CODE, "0000", ParamOperationType.SET));

		ERROR_ID errorId = ConnectionRetryHelper.INSTANCE.execute(rbaWrapper, MESSAGE_ID.M00_OFFLINE, sendParams, null);
		if (errorId == ERROR_ID.RESULT_SUCCESS) {
			if (listener != null) {
				listener.onSuccess();
			}
		}
		else if (listener != null) {
            IngenicoRbaWrapperError error = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(errorId);
            listener.onError(error);
        }
    }

    /**
     * Sends M10 asking the device to clear the line display. A successful send makes no callback;
     * only a failure reaches the callback.
     */
    public void hardReset(HardResetListener callback) {
        final ArrayList<ParamData> sendParams = new ArrayList<>();
        sendParams.add(new ParamData(PARAMETER_ID.P10_REQ_CLEAR_LINE_DISPLAY, "1", ParamOperationType.SET));

        ERROR_ID errorId = ConnectionRetryHelper.INSTANCE.execute(rbaWrapper, MESSAGE_ID.M10_HARD_RESET, sendParams, null);
        if (errorId == ERROR_ID.RESULT_SUCCESS) {
        }
        else if (callback != null) {
            IngenicoRbaWrapperError error = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(errorId);
            callback.onError(error);
        }
    }

    /**
     * A LINE_ITEMS_RESET first clears the prompt through IngenicoVariableCommands before M15 is
     * sent; other reset types go straight to M15 with the type's id.
     */
    public static void softReset(IngenicoRbaWrapper rbaWrapper, IngenicoSoftResetType resetType, SoftResetListener callback) {
        if (resetType == IngenicoSoftResetType.LINE_ITEMS_RESET) {
            IngenicoVariableCommands.clearPrompt(rbaWrapper);
        }

        final ArrayList<ParamData> sendParams = new ArrayList<>();
        sendParams.add(new ParamData(PARAMETER_ID.P15_REQ_RESET_TYPE, resetType.getId(), ParamOperationType.SET));

        ERROR_ID errorId = ConnectionRetryHelper.INSTANCE.execute(rbaWrapper, MESSAGE_ID.M15_SOFT_RESET, sendParams, null);
        if (errorId == ERROR_ID.RESULT_SUCCESS) {
            if (callback != null) {
                callback.onSuccess();
            }
        }
        else if (callback != null) {
            IngenicoRbaWrapperError error = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(errorId);
            callback.onError(error);
        }
    }

    /**
     * Sends M11 with no parameters and maps the returned status indicator; any failed send yields
     * Undefined_Empty rather than null.
     */
    public IngenicoStatusIndicator getStatusIndicator() {
        ERROR_ID errorId = ConnectionRetryHelper.INSTANCE.execute(rbaWrapper, MESSAGE_ID.M11_STATUS, null, null);
        if (errorId == ERROR_ID.RESULT_SUCCESS) {
            String response = RBA_API.GetParam(PARAMETER_ID.P11_RES_STATUS_INDICATOR);
            return IngenicoStatusIndicator.getStatusIndicatorById(response);
        }
        return IngenicoStatusIndicator.Undefined_Empty;
    }

    public void setAmount(long amountValue) {
        // Zero-padding to width 3 turns 5 into "005" and 1250 into "1250". 1000000000 has ten
        // characters and is rejected as too large, so the largest accepted value is 999999999.
        String amountString = String.format("%03d", amountValue);
        long strLength = amountString.length();
        if (strLength < 3) {
            if (amountListener != null) {
                amountListener.onError(IngenicoRbaWrapperError.AmountVerificationError.AmountTooSmall);
            }
        }
        else if (strLength > 9) {
            if (amountListener != null) {
                amountListener.onError(IngenicoRbaWrapperError.AmountVerificationError.AmountTooLarge);
            }
        }
        else {
            ArrayList<ParamData> sendParams = new ArrayList<>();
            // The RESET entry clears any earlier P13 amount before the new one is SET, and
            // cashback is always sent as "0000".
            sendParams.add(new ParamData(PARAMETER_ID.P13_REQ_AMOUNT, null, ParamOperationType.RESET));
            sendParams.add(new ParamData(PARAMETER_ID.P13_REQ_AMOUNT, amountString, ParamOperationType.SET));
            sendParams.add(new ParamData(PARAMETER_ID.P13_REQ_CASHBACK, "0000", ParamOperationType.SET));

            ERROR_ID errorId = ConnectionRetryHelper.INSTANCE.execute(rbaWrapper, MESSAGE_ID.M13_AMOUNT, sendParams, null);
            if (errorId == ERROR_ID.RESULT_SUCCESS) {
                if (amountListener != null) {
                    amountListener.onAmountSet();
                }
            }
            else if (amountListener != null) {
                IngenicoRbaWrapperError error = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(errorId);
                amountListener.onError(error);
            }
        }
    }
    
    public void setTransactionType(IngenicoTransactionType transactionType) {
        LOGGER.info("IngenicoOperation::setTransactionType - Setting to value [{}]", transactionType);
        // A null type is reported as TransactionTypeInvalidOrNotSpecified without sending;
        // otherwise M14 carries the type's id.
        if (transactionType != null) {
            ArrayList<ParamData> sendParams = new ArrayList<>();
            sendParams.add(new ParamData(PARAMETER_ID.P14_REQ_TXN_TYPE, transactionType.getId(), ParamOperationType.SET));

            ERROR_ID errorId = ConnectionRetryHelper.INSTANCE.execute(rbaWrapper, MESSAGE_ID.M14_SET_TXN_TYPE, sendParams, null);
            if (errorId == ERROR_ID.RESULT_SUCCESS) {
                if (transactionTypeListener != null) {
                    transactionTypeListener.onTransactionTypeSet();
                }
            }
            else if (transactionTypeListener != null) {
                IngenicoRbaWrapperError error = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(errorId);
                transactionTypeListener.onError(error);
            }
        }
        else {
            if (transactionTypeListener != null) {
                transactionTypeListener.onError(IngenicoRbaWrapperError.TransactionError.TransactionTypeInvalidOrNotSpecified);
            }
        }
    }
    
    /**
     * Sends M04 with the payment type, a force flag and the amount; paymentType and amount must be
     * non-null.
     */
    public void setPaymentType(final IngenicoPaymentType paymentType, ECLMoney amount, boolean skipPinEntry) {
        ArrayList<ParamData> sendParams = new ArrayList<>();
        sendParams.add(new ParamData(PARAMETER_ID.P04_REQ_PAYMENT_TYPE, paymentType.getId(), ParamOperationType.SET));
        // skipPinEntry true sends "0" as the force flag, and false sends "1".
        sendParams.add(new ParamData(PARAMETER_ID.P04_REQ_FORCE_PAYMENT_TYPE, skipPinEntry ? "0" : "1", ParamOperationType.SET));
        // The amount is sent as the raw long from getAmount with no formatting, so 1250 becomes
        // "1250".
        sendParams.add(new ParamData(PARAMETER_ID.P04_REQ_AMOUNT, Long.toString(amount.getAmount()), ParamOperationType.SET));

        ERROR_ID errorId = ConnectionRetryHelper.INSTANCE.execute(rbaWrapper, MESSAGE_ID.M04_SET_PAYMENT_TYPE, sendParams, null);
        if (errorId == ERROR_ID.RESULT_SUCCESS) {
            if (paymentAmountListener != null) {
                paymentAmountListener.onPaymentTypeSet();
            }
        }
        else if (paymentAmountListener != null) {
            IngenicoRbaWrapperError error = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(errorId);
            paymentAmountListener.onError(error);
        }
    }
    
    /**
     * Sends M20 with prompt "165" on form SIGN.K3Z; the listener hears only that signature capture
     * started.
     */
    public void confirmSignature() {
        ArrayList<ParamData> sendParams = new ArrayList<>();
        sendParams.add(new ParamData(PARAMETER_ID.P20_REQ_PROMPT_INDEX, "165", ParamOperationType.SET));
        sendParams.add(new ParamData(PARAMETER_ID.P20_REQ_FORM_NAME, "SIGN.K3Z", ParamOperationType.SET));

        ERROR_ID errorId = ConnectionRetryHelper.INSTANCE.execute(rbaWrapper, MESSAGE_ID.M20_SIGNATURE, sendParams, null);
        
		if (errorId == ERROR_ID.RESULT_SUCCESS) {
			if (signatureListener != null) {
                signatureListener.onSignatureStarted();
            }
        }
        else if (signatureListener != null) {
            IngenicoRbaWrapperError error = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(errorId);
            signatureListener.onError(error);
        }
    }
    
    public static void showPredefinedMessage(IngenicoRbaWrapper rbaWrapper, IngenicoShowPredefinedMessageRequest predefinedMessageRequest, IngenicoRbaWrapperOperationListener listener) {
        // A missing request or message type is reported as MessageTypeNotProvided and the method
        // returns at once, without sending.
        if (predefinedMessageRequest == null || predefinedMessageRequest.getPredefinedMessageType() == null) {
            if (listener != null) {
                listener.onShowPredefinedMessageFailure(IngenicoRbaWrapperError.PredefinedMessageError.MessageTypeNotProvided);
            }
            return;
        }
        
        // Set default message and display time based on message type
        String promptIndex;
        Integer duration;

        // Each type picks a prompt index and its own display time. DEVICE_UPDATING instead puts
        // literal text on the line, and any unlisted type falls back to the PROCESSING prompt and
        // time.
        switch (predefinedMessageRequest.getPredefinedMessageType()) {
            case AUTHORIZING:
                promptIndex = "309";
                duration = IngenicoPredefinedMessageType.AUTHORIZING.getDisplayTime();
                break;

            case DEVICE_UPDATING:
				promptIndex = "Update in Progress... Do Not Disconnect!";
                duration = IngenicoPredefinedMessageType.DEVICE_UPDATING.getDisplayTime();
                break;

            case PROCESSING:
                promptIndex = "2";
                duration = IngenicoPredefinedMessageType.PROCESSING.getDisplayTime();
                break;

            case THANK_YOU:
                promptIndex = "394";
                duration = IngenicoPredefinedMessageType.THANK_YOU.getDisplayTime();
                break;

            case TXN_APPROVED:
                promptIndex = "21";
                duration = IngenicoPredefinedMessageType.TXN_APPROVED.getDisplayTime();
                break;

            case TXN_CANCELLED:
                promptIndex = "23";
                duration = IngenicoPredefinedMessageType.TXN_CANCELLED.getDisplayTime();
                break;

            case TXN_DECLINED:
                promptIndex = "22";
                duration = IngenicoPredefinedMessageType.TXN_DECLINED.getDisplayTime();
                break;

            case WAIT_PLEASE:
                promptIndex = "90";
                duration = IngenicoPredefinedMessageType.WAIT_PLEASE.getDisplayTime();
                break;

            default:
                promptIndex = "2";
                duration = IngenicoPredefinedMessageType.PROCESSING.getDisplayTime();
                break;
        }
        
        // A display time on the request overrides the type's default.
        Integer finalDuration = (predefinedMessageRequest.getDisplayTime() != null) ? predefinedMessageRequest.getDisplayTime() : duration;
        //Create form param string
        String formParams = "24.MSG.K3Z" + 
                            '\u001c' + "TPROMPTLINE1," + promptIndex +
                            '\u001c' + "t," + ( (finalDuration == -1) ? "0" : finalDuration.toString() );
        
        // Example: THANK_YOU with no override sends "24.MSG.K3Z", a 0x1C separator,
        // "TPROMPTLINE1,394", another separator, then "t," with THANK_YOU's display time. A time
        // of -1 is sent as "0".
        ERROR_ID errorId = ConnectionRetryHelper.INSTANCE.executeByString(rbaWrapper, formParams, false);

		if (listener != null) {
			if (errorId != ERROR_ID.RESULT_SUCCESS) {
                IngenicoRbaWrapperError error = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(errorId);
                listener.onShowPredefinedMessageFailure(error);
			}
			else {
				listener.onShowPredefinedMessageSuccess();
			}
		}
    }

    /**
     * Sends M51 with the beep type's tone and duration; the returned ERROR_ID is not examined and
     * there is no callback.
     */
    public static void beep(final IngenicoRbaWrapper rbaWrapper, final IngenicoBeepType beepType) {
        final ArrayList<ParamData> sendParams = new ArrayList<>();
        sendParams.add(new ParamData(PARAMETER_ID.P51_REQ_TONE, beepType.getTone(), ParamOperationType.SET));
        sendParams.add(new ParamData(PARAMETER_ID.P51_REQ_TIME, beepType.getDuration(), ParamOperationType.SET));

        ConnectionRetryHelper.INSTANCE.execute(rbaWrapper, MESSAGE_ID.M51_BEEP, sendParams, null);
    }

    public void showGenericConfirmation(IngenicoGenericConfirmationRequest confirmationRequest) {
        StringBuilder form = new StringBuilder(100);
        form.append("24.");
        form.append("E_GEN_CNF.K3Z");
        form.append('\u001c');
        form.append("TPROMPTLINE1,");
        form.append(confirmationRequest.getPromptIdOrText());

        // Buttons are emitted in the map's key iteration order; a key "1" mapped to "OK" adds
        // "Bbtn1,S" and then "Bbtn1,OK".
        for (String buttonId : confirmationRequest.getButtonIdToPromptMap().keySet()) {
            form.append('\u001c');
            form.append(String.format("Bbtn%s,S", buttonId));
            form.append('\u001c');
            form.append(String.format("Bbtn%s,%s", buttonId, confirmationRequest.getButtonIdToPromptMap().get(buttonId)));
        }

        ERROR_ID errorId = sendFormRequest(form.toString(), "E_GEN_CNF");
        
        if (errorId == ERROR_ID.RESULT_SUCCESS) {
            if (genericConfirmListener != null) {
                genericConfirmListener.onConfirmationStarted();
            }
        }
        else if (genericConfirmListener != null) {
            IngenicoRbaWrapperError error = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(errorId);
            genericConfirmListener.onError(error);
        }
    }
    
    /**
     * Shared M21 sender. Lengths are written with at least two digits, so 0 becomes "00" and 10
     * stays "10", and the form-specific index is sent only when non-null.
     */
    private void requestNumericInput(NumericInputListener listener, String promptIndex, String formSpecifier, int minLength, int maxLength, String formSpecificIndex) {
        ArrayList<ParamData> sendParams = new ArrayList<>();
        sendParams.add(new ParamData(PARAMETER_ID.P21_REQ_PROMPT_INDEX, promptIndex, ParamOperationType.SET));
        sendParams.add(new ParamData(PARAMETER_ID.P21_REQ_FORMAT_SPECIFIER, formSpecifier, ParamOperationType.SET));
        sendParams.add(new ParamData(PARAMETER_ID.P21_REQ_MIN_INPUT_LENGTH, String.format("%02d", minLength), ParamOperationType.SET));
        sendParams.add(new ParamData(PARAMETER_ID.P21_REQ_MAX_INPUT_LENGTH, String.format("%02d", maxLength), ParamOperationType.SET));
        sendParams.add(new ParamData(PARAMETER_ID.P21_REQ_DISPLAY_CHAR, "0", ParamOperationType.SET));
        
        if (formSpecificIndex != null) {
            sendParams.add(new ParamData(PARAMETER_ID.P21_REQ_FORM_SPECIFIC_INDEX, formSpecificIndex, ParamOperationType.SET));
        }

        ERROR_ID errorId = ConnectionRetryHelper.INSTANCE.execute(rbaWrapper, MESSAGE_ID.M21_NUMERIC_INPUT, sendParams, null);
        
        if (errorId == ERROR_ID.RESULT_SUCCESS) {
            if (listener != null) {
                listener.onSuccess();
            }
        }
        else if (listener != null) {
            listener.onError(IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(errorId));
        }
    }

    /**
     * Sends a raw form string. When an expected name is given, it first checks the current form
     * and sends "30.0" if the device is showing that form or one whose name starts with E_ or
     * FENTERIO.
     */
    private ERROR_ID sendFormRequest(final String formRequest, final String expectedFormName) {
        final String formParams = formRequest;
        
        // Leave the current form first if it is the expected form or another E_ / FENTERIO form
        if (expectedFormName != null) {
            // requestStatus calls onStatusResponse before it returns, so any "30.0" is sent before
            // the new form below. If the status query fails, no callback runs and the form is sent
            // straight away.
            requestStatus(new WrapperStatusListener() {
                @Override
                public void onSuccess() {/*Not Used.*/}

                @Override
                public void onError(IngenicoRbaWrapperError error) {/*Not Used.*/}

                @Override
                public void onStatusResponse(IngenicoGetStatusResponse statusResponse) {
                    String currentFormName = statusResponse.getFormName();
                    if (currentFormName != null) {
                        // The expected name is compared ignoring case, but the two prefixes are
                        // case-sensitive. A device on "E_LANG" asked for "FENTERIO_PAY1" is
                        // redirected because of the E_ prefix; one on "SIGN" is not.
                        boolean redirect = expectedFormName.equalsIgnoreCase(currentFormName) 
                                            || currentFormName.startsWith("E_")
                                            || currentFormName.startsWith("FENTERIO");
                        
                        // Send "30.0" so the device leaves the form before the new one is shown
                        if (redirect) {
                            // The new form is sent afterwards whatever this send returns.
                            ERROR_ID errorId = ConnectionRetryHelper.INSTANCE.executeByString(rbaWrapper, "30.0", false);
                        }
                    }
                }
            });
        }
        // Only this final send's result is returned to the caller.
        ERROR_ID errorId = ConnectionRetryHelper.INSTANCE.executeByString(rbaWrapper, formParams, false);
        return errorId;
    }
    
    /**
     * Asks M11 for the current form name. On success it reads the form name, display text and
     * status indicator and passes them to the listener within this call; on failure the listener
     * gets no call.
     */
    private void requestStatus(WrapperStatusListener listener) {
        ArrayList<ParamData> sendParams = new ArrayList<>();
        sendParams.add(new ParamData(PARAMETER_ID.P11_REQ_GET_CURRENT_FORM_NAME, "01", ParamOperationType.SET));

        ERROR_ID errorId = ConnectionRetryHelper.INSTANCE.execute(rbaWrapper, MESSAGE_ID.M11_STATUS, sendParams, null);
        
        if (errorId == ERROR_ID.RESULT_SUCCESS) {
            if (listener != null) {
                final String currentFormName = RBA_API.GetParam(PARAMETER_ID.P11_RES_CURRENT_FORM_NAME);
                final String currentDisplayText = RBA_API.GetParam(PARAMETER_ID.P11_RES_CURRENT_DISPLAY_TEXT);
                final String statusIndicator = RBA_API.GetParam(PARAMETER_ID.P11_RES_STATUS_INDICATOR);

                IngenicoStatusIndicator status = IngenicoStatusIndicator.getStatusIndicatorById(statusIndicator);
                listener.onStatusResponse(new IngenicoGetStatusResponse(status, currentFormName, currentDisplayText));
            }
        }
        else if (listener != null) {
            IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(errorId);
        }
    }

    /**
     * Two failure levels reach onError: a send error from ERROR_ID, then a P80 status other than
     * SUCCESS mapped through convertMacValueCalculationErrorToWrapperError. Key problems found
     * before sending arrive as RbaWrapperException and go to onError as well.
     */
    public void calculateMacValue(IngenicoMacValueCalculationRequest macValueCalculationRequest, MacCalculationListener listener) {
        try {
            ERROR_ID errorId = sendMacCalculation(
                    macValueCalculationRequest.getMacKeyIndex(),
                    macValueCalculationRequest.getSessionKey(),
                    macValueCalculationRequest.getMacData(),
                    macValueCalculationRequest.isDataPreEncoded());

            if (errorId == ERROR_ID.RESULT_SUCCESS) {
                if (listener != null) {
                    // The P80 reply is read only when a listener exists, since only the callback
                    // uses it.
                    final String macResponseStatus = RBA_API.GetParam(PARAMETER_ID.P80_RES_STATUS);
                    IngenicoMacValueCalculationResponseStatus macValueCalcResponseStatus = IngenicoMacValueCalculationResponseStatus.getStatusById(macResponseStatus);

                    if (macValueCalcResponseStatus == IngenicoMacValueCalculationResponseStatus.SUCCESS) {
                        final String macValue = RBA_API.GetParam(PARAMETER_ID.P80_RES_MAC_VALUE);
                        listener.onMacCalculated(new IngenicoMacValueCalculationResponse(macValue));
                    }
                    else {
                        listener.onError(IngenicoRbaErrorMapper.convertMacValueCalculationErrorToWrapperError(macValueCalcResponseStatus));
                    }
                }
            }
            else if (listener != null) {
                listener.onError(IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(errorId));
            }
        }
        catch (RbaWrapperException e) {
            if (listener != null) {
                listener.onError(e.getError());
            }
        }
    }

    public void verifyMacValue(IngenicoMacValueVerificationRequest macValueVerificationRequest, MacVerificationListener listener) {
        // A blank original MAC is reported as OriginalMacValueNotInvalid before anything is sent;
        // otherwise the MAC is computed exactly as in calculateMacValue and then compared.
        if (!TextUtil.isNotBlank(macValueVerificationRequest.getOriginalMacValue())) {
            if (listener != null) {
                listener.onError(IngenicoRbaWrapperError.MacSecurityError.OriginalMacValueNotInvalid);
            }
            return;
        }

        try {
            ERROR_ID errorId = sendMacCalculation(macValueVerificationRequest.getMacKeyIndex(),
                    macValueVerificationRequest.getSessionKey(),
                    macValueVerificationRequest.getMacData(),
                    macValueVerificationRequest.isDataPreEncoded());

            if (errorId == ERROR_ID.RESULT_SUCCESS) {
                if (listener != null) {
                    final String macResponseStatus = RBA_API.GetParam(PARAMETER_ID.P80_RES_STATUS);
                    IngenicoMacValueCalculationResponseStatus macValueCalcResponseStatus = IngenicoMacValueCalculationResponseStatus.getStatusById(macResponseStatus);

                    if (macValueCalcResponseStatus == IngenicoMacValueCalculationResponseStatus.SUCCESS) {
                        final String macValue = RBA_API.GetParam(PARAMETER_ID.P80_RES_MAC_VALUE);

                        // The comparison is exact and case-sensitive, so "ab12" and "AB12" count
                        // as different MACs.
                        boolean isOriginalMacValue = macValueVerificationRequest.getOriginalMacValue().equals(macValue);
                        listener.onMacVerified(new IngenicoMacValueVerificationResponse(isOriginalMacValue));
                    }
                    else {
                        listener.onError(IngenicoRbaErrorMapper.convertMacValueCalculationErrorToWrapperError(macValueCalcResponseStatus));
                    }
                }
            }
            else if (listener != null) {
                listener.onError(IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(errorId));
            }
        }
        catch (RbaWrapperException e) {
            if (listener != null) {
                listener.onError(e.getError());
            }
        }
    }
    
    public void loadPinSessionKey(IngenicoPinSessionKeyLoadRequest pinSessionKeyLoadRequest, PinSessionKeyLoadListener listener) {
        if (listener != null) {
            listener.onSuccess();
        }
        
        // A blank session key is reported as InvalidOperationParameters without sending. Otherwise
        // M03 is sent, and a P03 key status other than SUCCESS is reported as LoadFailure.
        if (TextUtil.isNotBlank(pinSessionKeyLoadRequest.getSessionKey())) {
            ArrayList<ParamData> sendParams = new ArrayList<>();

            sendParams.add(new ParamData(PARAMETER_ID.P03_REQ_SESSION_KEY, pinSessionKeyLoadRequest.getSessionKey(), ParamOperationType.SET));
            
            ERROR_ID errorId = ConnectionRetryHelper.INSTANCE.execute(rbaWrapper, MESSAGE_ID.M03_SET_SESSION_KEY, sendParams, null);
            if (errorId == ERROR_ID.RESULT_SUCCESS) {
                if (listener != null) {
                    final IngenicoPinSessionKeyLoadResponseStatus pinSessionKeyLoadResponseStatus = 
                            IngenicoPinSessionKeyLoadResponseStatus.getStatusById(RBA_API.GetParam(PARAMETER_ID.P03_RES_SESSION_KEY_STATUS));
                    
                    if (pinSessionKeyLoadResponseStatus == IngenicoPinSessionKeyLoadResponseStatus.SUCCESS) {
                        listener.onSessionKeyLoaded();
                    }
                    else {
                        listener.onError(IngenicoRbaWrapperError.PinSecurityError.LoadFailure);
                    }
                }
            }
            else if (listener != null) {
                listener.onError(IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(errorId));
            }
        }
        else if (listener != null) {
            listener.onError(IngenicoRbaWrapperError.GeneralError.InvalidOperationParameters);
        }
    }
    
    /**
     * Prepares and sends M80. It throws RbaWrapperException before sending when no key is given
     * and none is loaded, or when the key length is neither 16 nor 32 characters.
     */
    private ERROR_ID sendMacCalculation(int macKeyIndex, String sessionKey, String macDataString, boolean isMacDataBase64Encoded) throws RbaWrapperException {
        ERROR_ID errorId;

        // -1 stands for the default and selects master key index 9.
        if (macKeyIndex == -1) {
            macKeyIndex = 9;
        }

        // A blank session key falls back to the MAC session key kept by the configuration helper,
        // provided one is loaded.
        if (!TextUtil.isNotBlank(sessionKey)) {
            if (!configHelper.isMacSessionKeyLoaded()) {
                throw new RbaWrapperException(IngenicoRbaWrapperError.MacSecurityError.MacSessionKeyNotLoaded);
            }
            else {
                sessionKey = configHelper.getMacSessionKey();
            }
        }

        //Session Key length has a required value
        int sessionKeyLengthIndx = -1;
        if (TextUtil.isNotBlank(sessionKey)) {
            int sessionLength = sessionKey.length();

            // 16 characters map to length index 1 and 32 map to 2, so a 32-character key sends
            // "2"; any other length throws MacSessionKeyLengthInvalid.
            switch (sessionLength) {
                case 16: // single length key
                    sessionKeyLengthIndx = 1;
                    break;

                case 32: // double length key
                    sessionKeyLengthIndx = 2;
                    break;

                default:
                    throw new RbaWrapperException(IngenicoRbaWrapperError.MacSecurityError.MacSessionKeyLengthInvalid);
            }
        }

        final ArrayList<ParamData> sendParams = new ArrayList<>();
        sendParams.add(new ParamData(PARAMETER_ID.P80_REQ_MASTER_KEY_IDX, Integer.toString(macKeyIndex), ParamOperationType.SET));
        sendParams.add(new ParamData(PARAMETER_ID.P80_REQ_ENCR_MAC_SESSION_KEY, sessionKey, ParamOperationType.SET));
        sendParams.add(new ParamData(PARAMETER_ID.P80_REQ_SESSION_KEY_LENGTH, Integer.toString(sessionKeyLengthIndx), ParamOperationType.SET));
        
        // Pre-encoded data is passed through as is; otherwise the text's UTF-8 bytes are
        // Base64-encoded with Base64Codec. macDataString must be non-null.
        String base64MacDataString = isMacDataBase64Encoded ? macDataString : Base64Codec.encodeToString(macDataString.getBytes(Charset.forName("UTF-8")), false);
        
        sendParams.add(new ParamData(PARAMETER_ID.P80_REQ_MAC_DATA, base64MacDataString, ParamOperationType.SET));

        errorId = ConnectionRetryHelper.INSTANCE.execute(rbaWrapper, MESSAGE_ID.M80_MAC_CALCULATION, sendParams, null);
        return errorId;
    }

    /**
     * Returns null, meaning no form parameter, when on-device language selection is forbidden or
     * at most one language is configured. Otherwise each of the seven device strings without H
     * gets its own E_ form, and "H" or any string containing H returns null.
     */
    private String getSwipeFormName(int supportedLanguagesCount, String requestedDevices, boolean forbidOnDeviceLanguageSelection) {
        if (forbidOnDeviceLanguageSelection || supportedLanguagesCount <= 1) {
            return null;
        }

        switch (requestedDevices) {
            case "S":
                return "E_LSCOD.K3Z";

            case "M":
                return "E_LSWIPE.K3Z";

            case "CM":
                return "E_CLSWIPE.K3Z";

            case "MS":
                return "E_ELSWIPE.K3Z";

            case "CS":
                return "E_LCSCOD.K3Z";

            case "C":
                return "E_LCCOD.K3Z";

            case "CMS":
                return "E_CELSWIPE.K3Z";

			case "H":
            default:
                return null;
        }
    }

	private String getGratuityFormName(boolean hasMultiLanguage, boolean customEntry) {
		// Adds the .K3Z extension to the base name, so "E_GRAT_Q_A" becomes "E_GRAT_Q_A.K3Z".
		return getGratuityFormBase(hasMultiLanguage, customEntry) + ".K3Z";
	}

	private String getGratuityFormBase(boolean hasMultiLanguage, boolean customEntry) {
		// ISC250 always uses "E_GRAT_Q". Other models with several languages pick the A variant
		// for custom entry and L otherwise; with one language they pick O for custom entry and B
		// otherwise.
		if (configHelper.isISC250()) {
			return "E_GRAT_Q";
		}
		else {
			if (hasMultiLanguage) {
				return customEntry ? "E_GRAT_Q_A" : "E_GRAT_Q_L";
			}
			else {
				return customEntry ? "E_GRAT_Q_O" : "E_GRAT_Q_B";
			}
		}
	}

    /**
     * Static synchronized, so concurrent callers take turns on the class lock. It takes the device
     * offline and then runs a line-items soft reset whether or not going offline succeeded; the
     * soft reset callbacks only log.
     */
    public static synchronized void putCardReaderInReadyToStartMode(final IngenicoRbaWrapper rbaWrapper) {
		SoftResetListener terminalSoftResetCallback = new SoftResetListener() {
			@Override
			public void onSuccess() {
				LOGGER.info("IngenicoOperation::putCardReaderInReadyToStartMode::onTerminalSoftResetStarted()");
			}

			@Override
			public void onError(IngenicoRbaWrapperError error) {
				LOGGER.error("IngenicoOperation::putCardReaderInReadyToStartMode::onTerminalSoftResetFailure() {}", error);
			}
		};

		// setTerminalOffline calls its listener before returning, so the soft reset runs inside
		// this call and while the same lock is held.
		IngenicoOperation.setTerminalOffline(rbaWrapper, new TerminalOfflineListener() {
			@Override
			public void onSuccess() {
				LOGGER.info("IngenicoOperation::putCardReaderInReadyToStartMode::onSetTerminalOfflineStarted()");
				IngenicoOperation.softReset(rbaWrapper, IngenicoSoftResetType.LINE_ITEMS_RESET, terminalSoftResetCallback);
			}

			@Override
			public void onError(IngenicoRbaWrapperError error) {
				LOGGER.error("IngenicoOperation::putCardReaderInReadyToStartMode::onSetTerminalOfflineFailure() {}", error);
				IngenicoOperation.softReset(rbaWrapper, IngenicoSoftResetType.LINE_ITEMS_RESET, terminalSoftResetCallback);
			}
		});	
	}

    /*
        Reads every response parameter of the given message, from the first to the last
        response parameter known for that message.
     */
	public static void registerResponseParams(MESSAGE_ID messageId) {
        // -1 marks a message with no known range, and such messages read nothing.
        int responseStartIndex = -1;
        int responseEndIndex = -1;

        // Each case names a message's first and last response constants. The loop below walks
        // ordinals rather than names, so it counts on every constant declared between the two in
        // PARAMETER_ID belonging to that message.
        switch (messageId) {
            case M50_AUTHORIZATION: {
                responseStartIndex = PARAMETER_ID.P50_RES_PIN_PAD_SERIAL_NUM.ordinal();
                responseEndIndex = PARAMETER_ID.P50_RES_PROMPT_INDEX_NUM.ordinal();
                break;
            }
            case M35_MENU: {
                responseStartIndex = PARAMETER_ID.P35_RES_STATUS.ordinal();
                responseEndIndex = PARAMETER_ID.P35_RES_ID.ordinal();
                break;
            }
            case M33_00_EMV_TRANSACTION_INITIATION: {
                responseStartIndex = PARAMETER_ID.P33_00_RES_STATUS.ordinal();
                responseEndIndex = PARAMETER_ID.P33_00_RES_EMVH_PACKET_TYPE.ordinal();
                break;
            }
            case M33_02_EMV_TRANSACTION_PREPARATION_RESPONSE: {
                responseStartIndex = PARAMETER_ID.P33_02_RES_STATUS.ordinal();
                responseEndIndex = PARAMETER_ID.P33_02_RES_EMV_TAG.ordinal();
                break;
            }
            case M33_04_EMV_AUTHORIZATION_RESPONSE: {
                responseStartIndex = PARAMETER_ID.P33_04_RES_STATUS.ordinal();
                responseEndIndex = PARAMETER_ID.P33_04_RBA_EMVH_PACKET_TYPE.ordinal();
                break;
            }
            case M33_05_EMV_AUTHORIZATION_CONFIRMATION: {
                responseStartIndex = PARAMETER_ID.P33_05_RES_STATUS.ordinal();
                responseEndIndex = PARAMETER_ID.P33_05_RES_EMV_TAG.ordinal();
                break;
            }
            case M33_06_EMV_TERMINATE: {
                responseStartIndex = PARAMETER_ID.P33_06_RES_STATUS.ordinal();
                responseEndIndex = PARAMETER_ID.P33_06_RES_ERROR_NBR.ordinal();
                break;
            }
            case M33_07_EMV_TERMINAL_CAPABILITIES: {
                responseStartIndex = PARAMETER_ID.P33_07_RES_STATUS.ordinal();
                responseEndIndex = PARAMETER_ID.P33_07_RES_EMV_TAG.ordinal();
                break;
            }
            case M33_08_EMV_SET_VARIABLES: {
                responseStartIndex = PARAMETER_ID.P33_08_RES_STATUS.ordinal();
                responseEndIndex = PARAMETER_ID.P33_08_RES_EMVH_PACKET_TYPE.ordinal();
                break;
            }
            case M33_09_EMV_SET_DATA: {
                responseStartIndex = PARAMETER_ID.P33_09_RES_STATUS.ordinal();
                responseEndIndex = PARAMETER_ID.P33_09_RES_EMVH_PACKET_TYPE.ordinal();
                break;
            }
            case M33_10_EMV_GET_DATA: {
                responseStartIndex = PARAMETER_ID.P33_10_RES_STATUS.ordinal();
                responseEndIndex = PARAMETER_ID.P33_10_RES_EMV_TAG.ordinal();
                break;
            }
            case M33_12_EMV_EXTERNAL_AID_SELECT: {
                responseStartIndex = PARAMETER_ID.P33_12_RES_STATUS.ordinal();
                responseEndIndex = PARAMETER_ID.P33_12_RES_EMV_TAG.ordinal();
                break;
            }
            case M31_PIN_ENTRY: {
                responseStartIndex = PARAMETER_ID.P31_RES_STATUS.ordinal();
                responseEndIndex = PARAMETER_ID.P31_RES_PIN_DATA.ordinal();
                break;
            }
            case M24_FORM_ENTRY: {
                responseStartIndex = PARAMETER_ID.P24_RES_EXIT_TYPE.ordinal();
                responseEndIndex = PARAMETER_ID.P24_RES_BUTTON_STATE.ordinal();
                break;
            }
            case M23_CARD_READ: {
                responseStartIndex = PARAMETER_ID.P23_RES_EXIT_TYPE.ordinal();
                responseEndIndex = PARAMETER_ID.P23_RES_TRACK3.ordinal();
                break;
            }
            case M21_NUMERIC_INPUT: {
                responseStartIndex = PARAMETER_ID.P21_RES_EXIT_TYPE.ordinal();
                responseEndIndex = PARAMETER_ID.P21_RES_INPUT_DATA.ordinal();
                break;
            }
            case M20_SIGNATURE: {
                responseStartIndex = PARAMETER_ID.P20_RES_STATUS.ordinal();
                responseEndIndex = PARAMETER_ID.P20_RES_DATA.ordinal();
                break;
            }
            case M10_HARD_RESET: {
                responseStartIndex = PARAMETER_ID.P10_RES_DESTINATION.ordinal();
                // Start and end are the same constant, so exactly one parameter is read for M10.
                responseEndIndex = PARAMETER_ID.P10_RES_DESTINATION.ordinal();
                break;
            }
            case M09_SET_ALLOWED_PAYMENT: {
                responseStartIndex = PARAMETER_ID.P09_RES_CARD_TYPE.ordinal();
                responseEndIndex = PARAMETER_ID.P09_RES_CARD_STATUS.ordinal();
                break;
            }
            case M04_SET_PAYMENT_TYPE: {
                responseStartIndex = PARAMETER_ID.P04_RES_FORCE_PAYMENT_TYPE.ordinal();
                responseEndIndex = PARAMETER_ID.P04_RES_AMOUNT.ordinal();
                break;
            }
            case M58_DISCOVER_DEVICES: {
                responseStartIndex = PARAMETER_ID.P58_RES_SERIAL_NUMBER.ordinal();
                responseEndIndex = PARAMETER_ID.P58_RES_IP_ADDRESS.ordinal();
                break;
            }
            case RAW_PINPAD_RESPONSE: {
                responseStartIndex = PARAMETER_ID.RAW_REQUEST_DATA.ordinal();
                responseEndIndex = PARAMETER_ID.RAW_PINPAD_RESPONSE_DATA.ordinal();
                break;
            }
            default:
                break;
        }

        if ((responseStartIndex != -1) && (responseEndIndex != -1)) {
            IngenicoParameterReader parameterReader = new IngenicoParameterReader();

            // values() returns constants in ordinal order, so index i of this array holds the
            // constant whose ordinal is i.
            PARAMETER_ID[] responseParamters = PARAMETER_ID.values();

            while (responseStartIndex <= responseEndIndex) {
                // The end index is inclusive, and any index outside the array is skipped instead
                // of throwing.
                if ((responseStartIndex >= 0) && (responseStartIndex < responseParamters.length)) {
                    // Whatever getParameter returns is not kept here.
                    parameterReader.getParameter(responseParamters[responseStartIndex]);
                }
                responseStartIndex++;
            }
        }
    }
}
