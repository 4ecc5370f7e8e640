package com.fenterio.commerce.datatype;

/**
 * One EMV application on a chip card, offered for selection when a card holds several: its
 * application identifier (AID, the RID followed by the PIX) and its label.
 */
public class ECLEmvApplication {

    private final String aid;
    private final String rid;
    private final String pix;
    private final String label;

    public ECLEmvApplication(String aid, String rid, String pix, String label) {
        this.aid = aid;
        this.rid = rid;
        this.pix = pix;
        this.label = label;
    }

    public String getAid() {
        return aid;
    }
}
