package com.fenterio.commerce;

/**
 * The layout of the encrypted track data a reader delivers.
 */
public enum ECLTrackDataFormat {
    ROAM_EMV,
    ROAM_MSD,
    ROAM_MSD_CONTACTLESS,
    INGENICO_RBA_TRACK_GENERIC,
    UNSPECIFIED
}
