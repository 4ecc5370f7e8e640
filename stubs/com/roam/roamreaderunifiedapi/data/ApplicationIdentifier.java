/* Stand-in for the mobile card reader SDK (com.roam.roamreaderunifiedapi), which no registry serves: only the members the wrapper calls. */
package com.roam.roamreaderunifiedapi.data;

/** An EMV application: RID and PIX (the terminal settings sent with it are not kept: nothing reads them). */
public class ApplicationIdentifier {
    private final String rid;
    private final String pix;
    private String applicationLabel;

    public ApplicationIdentifier(String rid, String pix, String terminalAppVersion, String minIccAppVersion,
            String priorityIndex, String selectionFlags) {
        this.rid = rid;
        this.pix = pix;
    }

    public ApplicationIdentifier(String rid, String pix, String terminalAppVersion, String minIccAppVersion,
            String priorityIndex, String selectionFlags, String floorLimit, String cvmLimit, String txnLimit,
            String termCaps, String tlv) {
        this(rid, pix, terminalAppVersion, minIccAppVersion, priorityIndex, selectionFlags);
    }

    public String getAID() {
        return (rid == null ? "" : rid) + (pix == null ? "" : pix);
    }

    public String getRID() {
        return rid;
    }

    public String getPIX() {
        return pix;
    }

    public String getApplicationLabel() {
        return applicationLabel;
    }

    public void setApplicationLabel(String applicationLabel) {
        this.applicationLabel = applicationLabel;
    }
}
