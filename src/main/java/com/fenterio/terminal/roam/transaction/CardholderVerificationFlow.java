/*
 * Settles cardholder verification from a stored outcome as soon as the state is entered, without
 * sending any reader command. A verified outcome ends as a cancelled signature, a pending
 * signature starts signature verification, and a failed, unknown or missing outcome is reported as
 * an error with the retry flag false. start must run first, because it supplies the listener and
 * the outcome. Reader responses are only logged, and every error handed to handlesError is passed
 * on with the flag true and reported as handled.
 */
package com.fenterio.terminal.roam.transaction;

import com.fenterio.terminal.roam.CardholderValidationOutcome;
import com.fenterio.terminal.roam.Response;
import com.fenterio.terminal.roam.RuaSignatureRequestReason;
import com.fenterio.terminal.roam.RuaWrapperStatus;
import com.fenterio.terminal.roam.operation.RuaOperation;
import com.fenterio.terminal.roam.error.RuaErrorMapper;
import com.fenterio.terminal.roam.error.RuaWrapperError;
import com.fenterio.terminal.roam.transaction.listener.SignatureListener;

public class CardholderVerificationFlow extends TransactionState
{
  private RuaErrorMapper errorMapper;
  private SignatureListener listener;
  private CardholderValidationOutcome verificationResult;
  private RuaOperation transactionProcessor;

  public CardholderVerificationFlow()
  {
    // Error mapper helper
    errorMapper = new RuaErrorMapper();
    listener = null;
    transactionProcessor = null;
  }

  public void start(SignatureListener listener, CardholderValidationOutcome verificationResult)
  {
    this.listener = listener;
    this.verificationResult = verificationResult;

    transactionProcessor = new RuaOperation(getResponseHandler(), getConfiguration(), getConnectivityHelper());
  }

  @Override
  public TransactionFlowState getFlowState()
  {
    return TransactionFlowState.CARDHOLDER_VERIFICATION;
  }

  @Override
  public void onEnter()
  {
    checkVerification();
  }

  /**
   * No responses are expected in this state; all are logged as unhandled.
   *
   * @param response the card reader response
   */
  @Override
  public void dispatchResponse(Response response)
  {
    logUnhandled(response);
  }

  private void checkVerification()
  {
    // The checks run in this order, so an outcome that reports verified is never treated as
    // pending; failed and unrecognised outcomes both give CardholderVerificationFailed, and a null
    // outcome gives CardholderVerificationNotSpecified.
    if (verificationResult != null)
    {
      if (verificationResult.isVerified())
      {
        listener.onSignatureCancelled();
      }
      else if (verificationResult.isSignaturePending())
      {
        verifySignature();
      }
      else if (verificationResult.isFailed())
      {
        listener.onSignatureError(RuaWrapperError.TransactionError.CardholderVerificationFailed, false);
      }
      else
      {
        listener.onSignatureError(RuaWrapperError.TransactionError.CardholderVerificationFailed, false);
      }
    }
    else
    {
      listener.onSignatureError(RuaWrapperError.TransactionError.CardholderVerificationNotSpecified, false);
    }
  }

  private void verifySignature()
  {
    listener.onStatus(RuaWrapperStatus.SIGNATURE_VERIFICATION_STARTED);

    // A signature is requested only when the outcome reports it is not capturable; otherwise only
    // the verification-started status goes out.
    if (!verificationResult.isSignatureCapturable())
    {
      requestSignatureCapture();
    }
  }

  /**
   * Reports the reason first and then the cancelled callback straight after, so the listener
   * always receives both in that order.
   */
  public void requestSignatureCapture()
  {
    RuaSignatureRequestReason detail = RuaSignatureRequestReason.CVM_REQUIRED_DEVICE_CAPTURE_NOT_SUPPORTED;
    listener.onSignatureRequired(detail);

    listener.onSignatureCancelled();
  }

  @Override
  public boolean handlesError(RuaWrapperError error)
  {
    // Errors arriving here are passed on with the flag true, unlike the false used by
    // checkVerification, and true is returned for every error.
    listener.onSignatureError(error, true);
    return true;
  }
}
