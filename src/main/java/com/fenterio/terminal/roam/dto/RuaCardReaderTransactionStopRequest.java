package com.fenterio.terminal.roam.dto;

/**
 * Instances are interchangeable; the type itself is the whole message.
 */
public class RuaCardReaderTransactionStopRequest {
    /*
     * Carries no details; it only signals a request to stop the
     * card reading process.
    */
}
