package com.fenterio.terminal.roam.dto;

/**
 * Carries no state, so any instance serves equally well.
 */
public class RuaDeviceStatusRequest {
    /*
     * Placeholder request; it carries no fields.
    */
}
