/*
 * Plain holder for a MICR line and the fields split from it, all kept as public strings, the
 * amount included, and null until assigned.
 */
package com.fenterio.commerce.datatype.checkreader;

public class ECLMicrData {
    public String micrLine;
    public String checkNumber;
    public String serialNumber;
    public String onUs;
    public String routingNumber;
    public String tranCode;
    public String bankNumber;
    public String accountNumber;
    public String amount;
    public String epc;
}
