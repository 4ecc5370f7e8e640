/*
 * Declares the callbacks that a default EMV transaction flow reports to: authorization request and
 * confirmation data, signature and application-selection prompts, status changes, completion or
 * failure, and three ignored-event notices. Unlike the step listeners in this package, it does not
 * extend StatusListener and has no default methods, so an implementer must write all eleven
 * methods.
 */
package com.fenterio.terminal.roam.transaction.listener;

import com.fenterio.commerce.datatype.ECLEmvApplication;
import com.fenterio.terminal.roam.RuaSignatureRequestReason;
import com.fenterio.terminal.roam.RuaWrapperStatus;
import com.fenterio.terminal.roam.dto.RuaEmvAuthorizationConfirmation;
import com.fenterio.terminal.roam.dto.RuaEmvAuthorizationRequest;
import com.fenterio.terminal.roam.dto.RuaTransactionFlowAuthorizationRequest;
import com.fenterio.terminal.roam.error.RuaWrapperError;

import java.util.List;

public interface RuaDefaultTransactionFlowListener {
    void onEmvAuthConfirmationDataAvailable(RuaEmvAuthorizationConfirmation emvAuthorizationConfirmation);

    void onAuthRequestDataAvailable(RuaTransactionFlowAuthorizationRequest request);

    void onEmvAuthRequestDataAvailable(RuaEmvAuthorizationRequest emvAuthorizationRequest);

    void onSignatureRequired(RuaSignatureRequestReason reason);

    /**
     * This is declared here directly and not inherited, so no default body forwards it to
     * onStatusChanged.
     */
    void onStatusUpdate(RuaWrapperStatus ruaWrapperStatus);

    void onEmvApplicationSelectionRequired(List<ECLEmvApplication> emvApplications);

    void onEmvTransactionCompleted();

    void onEmvTransactionFailed(RuaWrapperError error);

    void onIgnoredAuthResponse();

    void onIgnoredEmvTransactionStart();

    void onIgnoredEmvTransactionEnd();
}
