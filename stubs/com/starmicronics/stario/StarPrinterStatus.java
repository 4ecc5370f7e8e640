// Stand-in for the receipt-printer maker's StarIO kit (not served by any registry): a printer's status flags.
package com.starmicronics.stario;

public class StarPrinterStatus {
    public boolean offline;
    public boolean coverOpen;
    public boolean receiptPaperEmpty;
}
