package com.fenterio.terminal.roam;

/**
 * A reader response that confirms the step a state waits on.
 */
public abstract class ConfirmationResponse extends Response {
}
