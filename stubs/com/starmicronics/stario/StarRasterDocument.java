// Stand-in for the receipt-printer maker's kit (not served by any registry): the settings of a
// raster document. The stand-in printer is a file, so a document's begin and end are written as
// one readable line each, in the document's character set.
package com.starmicronics.stario;

import java.nio.charset.Charset;

public class StarRasterDocument {
    public enum RasSpeed { Medium }

    public enum RasPageEndMode { None, FeedAndFullCut }

    public enum RasTopMargin { Standard }

    private final String settings;
    private final RasPageEndMode endMode;
    private final Charset charset;

    public StarRasterDocument(RasSpeed speed, RasPageEndMode pageEndMode, RasPageEndMode endOfDocumentMode,
                              RasTopMargin topMargin, int pageLength, int leftMargin, int rightMargin, Charset charset) {
        this.settings = speed + " " + pageEndMode + " " + topMargin + " " + pageLength + " " + leftMargin + " " + rightMargin;
        this.endMode = endOfDocumentMode;
        this.charset = charset;
    }

    public byte[] beginDocumentCommandData() {
        return ("[raster " + settings + "]\n").getBytes(charset);
    }

    public byte[] endDocumentCommandData() {
        return ("[/raster " + endMode + "]\n").getBytes(charset);
    }
}
