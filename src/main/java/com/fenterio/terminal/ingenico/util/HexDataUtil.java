package com.fenterio.terminal.ingenico.util;

/**
 * The hex helpers of the mobile-reader wrapper, under the name this package uses.
 */
public class HexDataUtil extends com.fenterio.terminal.roam.util.HexDataUtil {
}
