/*
 * Track data formats: MSD, EMV and contactless MSD.
 */
package com.fenterio.terminal.roam.transaction;

public enum RuaTrackDataFormat
{
    MSD,
    EMV,
    MSD_CONTACTLESS,
}
