/*
 * Pairs a vendor id with the product ids accepted for it, in the form that
 * Connections.getPortsForVendorIdAndProductId takes. Product ids are kept in the order they were
 * added, and duplicates are kept.
 */
package nornelin.hardware;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DeviceGroup {
    private int vendorId;
    private List<Integer> productIds;

    public DeviceGroup(int vendorId) {
        this.vendorId = vendorId;
        this.productIds = new ArrayList<>();
    }
    
    public void addProductId(int productId) {
        this.productIds.add(productId);
    }

    public int getVendorId() {
        return vendorId;
    }
    
    /**
     * Returns the live list, so changes made through it show up in this group.
     */
    public List<Integer> getProductIds() {
        return this.productIds;
    }

    public int[] getProductIdsAsArray() {
        int[] productIdsArray = new int[productIds.size()];
        int i = 0;

        for(Integer entry : productIds)
            productIdsArray[i++] = entry;
        return productIdsArray;
    }
    
    @Override
    public String toString() {
        // A vendor of 1234 with products 1 and 2 prints as "VID: 1234 -- PIDs: [1, 2]".
        return String.format("VID: %d -- PIDs: %s", vendorId, Arrays.toString(getProductIdsAsArray()));
    }
}
