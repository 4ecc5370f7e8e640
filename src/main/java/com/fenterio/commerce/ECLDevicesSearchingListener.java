package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLConnectionMethod;

import java.util.List;

/**
 * Search callbacks. uponSearchingDevice fires as each connection method is searched,
 * devicesSearchFound fires for each device found (keyed by serial number), and devicesSearchDone
 * delivers the full results when the search ends.
 */
public interface ECLDevicesSearchingListener {
    /**
     * This method will be called at the beginning of the search for every device.
     *
     * @param connectionType
     *          the connection method being searched
     */
    void uponSearchingDevice(ECLConnectionMethod connectionType);

    /**
     * This method keeps the user informed about the progress of the device search.
     * It is called every time a device has been found.
     *
     * @param deviceSN
     *          the device serial number uniquely identifying the given device
     * @param connectionType
     *          the connection type of the found device
     */
    void devicesSearchFound(String deviceSN, ECLDeviceConnectionType connectionType);

    /**
     *
     * This method is called, when the search is finished and delivers a list of full qualified {@link com.fenterio.commerce.ECLDeviceSearchResult} objects which could be found.
     * @param searchResults
     *          the search results found during device search, in a list of {@link com.fenterio.commerce.ECLDeviceSearchResult} objects
     */
    void devicesSearchDone(List<ECLDeviceSearchResult> searchResults);
}
