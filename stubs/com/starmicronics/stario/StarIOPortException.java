// Stand-in for the receipt-printer maker's StarIO kit (not served by any registry): the failure of a port operation.
package com.starmicronics.stario;

public class StarIOPortException extends Exception {
    public StarIOPortException(String message) {
        super(message);
    }
}
