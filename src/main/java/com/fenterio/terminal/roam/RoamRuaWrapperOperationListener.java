/*
 * Callbacks for standalone reader operations. Most operations report through a pair of methods: a
 * success method that carries its response object, or a status for reboot and reset, and a failure
 * method that takes a RuaWrapperError. The two authorization requests have no failure method, and
 * onStatusUpdate stands alone for progress in between.
 */
package com.fenterio.terminal.roam;

import com.fenterio.terminal.roam.dto.RuaAmountVerificationResponse;
import com.fenterio.terminal.roam.dto.RuaAuthorizationRequest;
import com.fenterio.terminal.roam.dto.RuaCardReadResponse;
import com.fenterio.terminal.roam.dto.RuaDeviceStatusResponse;
import com.fenterio.terminal.roam.dto.RuaEmvAuthorizationRequest;
import com.fenterio.terminal.roam.dto.RuaEmvCapkUpdateResponse;
import com.fenterio.terminal.roam.error.RuaWrapperError;

/**
 * Results of the reader operations RoamRuaWrapper runs outside a transaction flow.
 */
public interface RoamRuaWrapperOperationListener {

    void onAuthorizationRequest(RuaAuthorizationRequest ruaAuthorizationRequest);

    void onEmvAuthorizationRequest(RuaEmvAuthorizationRequest ruaEmvAuthorizationRequest);

    void onCardReadDataAvailable(RuaCardReadResponse ruaCardReadResponse);

    void onCardReadFailure(RuaWrapperError ruaWrapperError);

    void onEmvCapkUpdateCompleted(RuaEmvCapkUpdateResponse ruaEmvCapkUpdateResponse);

    void onEmvCapkUpdateFailure(RuaWrapperError ruaWrapperError);

    void onAmountVerificationAvailable(RuaAmountVerificationResponse ruaAmountVerificationResponse);

    void onAmountVerificationFailure(RuaWrapperError ruaWrapperError);

    /**
     * Success for a reboot is named as the reboot starting, not as it ending; after a reboot the
     * reader is normally not connected.
     */
    void onRebootDeviceStarting();

    void onRebootDeviceFailure(RuaWrapperError ruaWrapperError);

    void onResetDeviceStateSuccess();

    void onResetDeviceStateFailure(RuaWrapperError ruaWrapperError);

    /**
     * Carries progress rather than an outcome, so it can come between the start of an operation
     * and its result.
     */
    void onStatusUpdate(RuaWrapperStatus ruaStatus);

    void onDeviceStatusCompleted(RuaDeviceStatusResponse ruaDeviceStatusResponse);

    void onDeviceStatusFailure(RuaWrapperError ruaWrapperError);
}
