package com.fenterio.commerce;

/**
 * Represents exceptions thrown from the commerce module.
 * 
 */
class CommerceException extends Exception {
    /**
     * Checked exception, so callers must catch or declare it; the message is passed on unchanged.
     */
    public CommerceException(String message){
        super(message);
    }
}
