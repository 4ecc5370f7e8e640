/*
 * Transaction state that obtains the cardholder's account type. start must run before the state is
 * entered: it stores the listener and creates the form operation that calls back into this object.
 * On entry, a single allowed type is reported at once. Otherwise a selection form is sent, and
 * handleMessage turns the resulting form-entry message into CHECKING, SAVINGS or an error for the
 * listener.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.terminal.ingenico.IngenicoAccountType;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;
import com.fenterio.terminal.ingenico.IngenicoShowFormExitStatus;
import com.fenterio.terminal.ingenico.dto.IngenicoAccountTypeSelectionRequest;
import com.fenterio.terminal.ingenico.error.IngenicoRbaErrorMapper;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.keys.IngenicoOperation;
import com.fenterio.terminal.ingenico.operation.callback.AccountTypeSelectionCallback;
import com.fenterio.terminal.ingenico.transaction.listener.AccountTypeListener;
import com.alnolix.rba_sdk.MESSAGE_ID;
import com.alnolix.rba_sdk.PARAMETER_ID;
import com.alnolix.rba_sdk.RBA_API;

import java.util.Set;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AccountTypeSelectionState extends TransactionState implements AccountTypeSelectionCallback {

	private static final Logger logger2 = LoggerFactory.getLogger(AccountTypeSelectionState.class);
	private IngenicoRbaErrorMapper errorMapper = new IngenicoRbaErrorMapper();
	/**
	 * Package-private and null until start. If onEnter runs before start, it dereferences a null
	 * listener or a null form.
	 */
	AccountTypeListener listener = null;
	private IngenicoOperation selectionForm = null;
	/**
	 * Allowed types accumulate across addAllowedAccountTypes calls and are never cleared here.
	 * Duplicates collapse, and earlier types stay in the set.
	 */
	private Set<IngenicoAccountType> accountTypes = new TreeSet<IngenicoAccountType>();
	
	public void start(IngenicoRbaWrapper wrapper, AccountTypeListener cardholderVerificationListener) {
		this.listener = cardholderVerificationListener;
		this.selectionForm = new IngenicoOperation(wrapper);
		this.selectionForm.setAccountTypeListener(this);
	}

	@Override
	public TransactionFlowState getFlowState() {
		return TransactionFlowState.ACCOUNT_TYPE_SELECTION;
	}

	@Override
	public void onEnter() {
		this.sendAccountTypeRequest();
	}

	@Override
	public void handleMessage(MESSAGE_ID msg) {
		// Only form-entry responses are handled. Any other message is logged as unhandled.
		if (msg == MESSAGE_ID.M24_FORM_ENTRY) {
			String exitStr = RBA_API.GetParam(PARAMETER_ID.P24_RES_EXIT_TYPE);
			IngenicoShowFormExitStatus exitStatus = IngenicoShowFormExitStatus.getExitStatusById(exitStr);
			if (exitStatus == IngenicoShowFormExitStatus.SUCCESS) {
				// The pressed key id picks the type: "1" gives CHECKING, "3" gives SAVINGS, and
				// any other key is reported as a general error.
				String msgId = RBA_API.GetParam(PARAMETER_ID.P24_RES_KEYID);
				switch (msgId) {
				case "1":
					listener.onAccountType(IngenicoAccountType.CHECKING);
					break;
				case "3":
					listener.onAccountType(IngenicoAccountType.SAVINGS);
					break;
				default:
					listener.onError(IngenicoRbaWrapperError.GeneralError.GeneralError);
				}
			} else if("8".equals(exitStr)){
				// exit type "8" is not reported to the listener
			} else {
				// Any remaining exit status is converted by the error mapper and passed to the
				// listener as an error.
				IngenicoRbaWrapperError error = IngenicoRbaErrorMapper
						.convertShowFormErrorToWrapperError(exitStatus);
				listener.onError(error);
			}
		} else {
			this.logUnhandledMessage(msg);
		}
	}

	public void addAllowedAccountTypes(Set<IngenicoAccountType> allowed) {
		accountTypes.addAll(allowed);
	}

	private void sendAccountTypeRequest() {
		// With exactly one allowed type no prompt is needed, and the listener receives it
		// synchronously inside onEnter. With zero types or several types, the form is sent with
		// the whole set.
		if (accountTypes.size() == 1) {
			listener.onAccountType(accountTypes.iterator().next());
		} else {
			IngenicoAccountTypeSelectionRequest request = new IngenicoAccountTypeSelectionRequest();
			request.addAllowedAccountType(accountTypes);
			selectionForm.selectAccountType(request);
		}	
	}
	
	/**
	 * Errors from the form operation go straight through to the transaction listener.
	 */
	@Override
	public void onError(IngenicoRbaWrapperError error) {
		this.listener.onError(error);
	}

	/**
	 * The start of the form is reported to the listener as an ACCOUNT_TYPE_SELECTION_STARTED
	 * status.
	 */
	@Override
	public void onSelectionStarted() {
		this.listener.onStatusUpdate(IngenicoRbaWrapperStatus.ACCOUNT_TYPE_SELECTION_STARTED);
	}

}
