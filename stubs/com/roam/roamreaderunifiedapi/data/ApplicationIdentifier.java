/* Stand-in for the mobile card reader SDK (com.roam.roamreaderunifiedapi), which no registry serves: only the members the wrapper calls. */
package com.roam.roamreaderunifiedapi.data;

/** An EMV application: RID and PIX, with the terminal settings sent with it. */
public class ApplicationIdentifier {
    private final String rid;
    private final String pix;
    private final String terminalAppVersion;
    private final String minIccAppVersion;
    private final String priorityIndex;
    private final String selectionFlags;
    private String floorLimit;
    private String cvmLimit;
    private String txnLimit;
    private String termCaps;
    private String tlv;
    private String applicationLabel;

    public ApplicationIdentifier(String rid, String pix, String terminalAppVersion, String minIccAppVersion,
            String priorityIndex, String selectionFlags) {
        this.rid = rid;
        this.pix = pix;
        this.terminalAppVersion = terminalAppVersion;
        this.minIccAppVersion = minIccAppVersion;
        this.priorityIndex = priorityIndex;
        this.selectionFlags = selectionFlags;
    }

    public ApplicationIdentifier(String rid, String pix, String terminalAppVersion, String minIccAppVersion,
            String priorityIndex, String selectionFlags, String floorLimit, String cvmLimit, String txnLimit,
            String termCaps, String tlv) {
        this(rid, pix, terminalAppVersion, minIccAppVersion, priorityIndex, selectionFlags);
        this.floorLimit = floorLimit;
        this.cvmLimit = cvmLimit;
        this.txnLimit = txnLimit;
        this.termCaps = termCaps;
        this.tlv = tlv;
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
