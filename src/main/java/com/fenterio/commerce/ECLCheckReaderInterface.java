/*
 * Marks a check reader as a device; it adds no members to ECLDeviceInterface.
 */
package com.fenterio.commerce;

public interface ECLCheckReaderInterface extends ECLDeviceInterface {
}
