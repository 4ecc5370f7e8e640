/*
 * Chooses the payment type for the transaction, either automatically or by asking on the device.
 * Callers add the allowed types, and start wires the listener and an IngenicoOperation that calls
 * back into this object. onEnter either picks the only allowed type or sends a selection form. The
 * choice then arrives as an M24 form entry message, whose exit type and key id are read from the
 * SDK and turned into a selected type or an error for the listener.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.terminal.ingenico.IngenicoPaymentType;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;
import com.fenterio.terminal.ingenico.IngenicoShowFormExitStatus;
import com.fenterio.terminal.ingenico.dto.IngenicoPaymentTypeSelectionRequest;
import com.fenterio.terminal.ingenico.error.IngenicoRbaErrorMapper;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.keys.IngenicoOperation;
import com.fenterio.terminal.ingenico.operation.callback.PaymentTypeSelectionCallback;
import com.fenterio.terminal.ingenico.transaction.listener.PaymentTypeListener;
import com.alnolix.rba_sdk.MESSAGE_ID;
import com.alnolix.rba_sdk.PARAMETER_ID;
import com.alnolix.rba_sdk.RBA_API;

import java.util.Set;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PaymentTypeSelectionState extends TransactionState implements PaymentTypeSelectionCallback {
    private static final Logger logger = LoggerFactory.getLogger(PaymentTypeSelectionState.class);
    private IngenicoRbaErrorMapper errorMapper = new IngenicoRbaErrorMapper();
    PaymentTypeListener listener = null;
    private IngenicoOperation rbaApi = null;
    /**
     * A TreeSet keeps the allowed types sorted by their natural order and drops duplicates, so
     * repeated addPaymentTypes calls simply merge.
     */
    private Set<IngenicoPaymentType> paymentTypes = new TreeSet<>();

    public void start(IngenicoRbaWrapper wrapper, PaymentTypeListener listener) {
        this.listener = listener;
        this.rbaApi = new IngenicoOperation(wrapper);
        this.rbaApi.setPaymentTypeListener(this);
    }

    @Override
    public TransactionFlowState getFlowState() {
        return TransactionFlowState.PAYMENT_TYPE_SELECTION;
    }

    @Override
    public void onEnter() {
        selectPaymentType();
    }

    @Override
    public void handleMessage(MESSAGE_ID id) {
        if (id == MESSAGE_ID.M24_FORM_ENTRY) {
            String show_form_exitstatus = RBA_API.GetParam(PARAMETER_ID.P24_RES_EXIT_TYPE);
            IngenicoShowFormExitStatus exitStatus = IngenicoShowFormExitStatus.getExitStatusById(show_form_exitstatus);
            if (exitStatus == IngenicoShowFormExitStatus.SUCCESS) {
                String keyId = RBA_API.GetParam(PARAMETER_ID.P24_RES_KEYID);

                // Key ids A through E are each mapped to a payment type by id. Any other key id is
                // reported as a cancellation error, and a null key id would throw
                // NullPointerException from the switch.
                switch (keyId) {
                    case "A":
                    case "B":
                    case "C":
                    case "D":
                    case "E":
                        IngenicoPaymentType paymentType = IngenicoPaymentType.getPaymentTypeById(keyId);
                        this.listener.onPaymentTypeSelected(paymentType);
                        break;

                    default:
                        this.listener.onError(IngenicoRbaWrapperError.AmountVerificationError.CancelledOnDevice);
                        break;
                }
            } else {
                // As in the amount form, exit status id "8" yields no callback.
                if (!"8".equals(show_form_exitstatus)) {
                    IngenicoRbaWrapperError error = IngenicoRbaErrorMapper.convertShowFormErrorToWrapperError(exitStatus);
                    listener.onError(error);
                }
            }
        } else {
            logUnhandledMessage(id);
        }
    }

    /**
     * Adds to, rather than replaces, the types already held; it must be called before onEnter to
     * affect the selection.
     */
    public void addPaymentTypes(Set<IngenicoPaymentType> paymentTypes) {
        this.paymentTypes.addAll(paymentTypes);
    }

    private void selectPaymentType() {
        // Example: with only CREDIT allowed, the listener is told CREDIT at once and no form is
        // shown. With zero, two or more types, the device form is sent with the whole set, even if
        // it is empty.
        if (paymentTypes.size() == 1) {
            listener.onPaymentTypeSelected(paymentTypes.iterator().next());
        } else {
            IngenicoPaymentTypeSelectionRequest request = new IngenicoPaymentTypeSelectionRequest();
            request.addAllowedPaymentType(paymentTypes);
            rbaApi.selectPaymentType(request);
        }
    }

    @Override
    public void onError(IngenicoRbaWrapperError error) {
        this.listener.onError(error);
    }

    @Override
    public void onPaymentTypeSelectionStarted() {
        this.listener.onStatusUpdate(IngenicoRbaWrapperStatus.PAYMENT_TYPE_SELECTION_STARTED);
    }
}
