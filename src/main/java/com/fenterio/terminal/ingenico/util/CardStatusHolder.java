/*
 * Stores one process-wide card status in a static field; both accessors synchronize on the class,
 * so a value set on one thread is seen by readers on another.
 */
package com.fenterio.terminal.ingenico.util;

import com.fenterio.terminal.ingenico.IngenicoCardStatus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holder for the current card status.
 */
public class CardStatusHolder {

    private static IngenicoCardStatus currentCardStatus;

    private static final Logger LOG = LoggerFactory.getLogger(CardStatusHolder.class);

    public synchronized static void setCurrentCardStatus(IngenicoCardStatus cardStatus) {
        currentCardStatus = cardStatus;

    }

    public synchronized static IngenicoCardStatus getCurrentCardStatus()
    {
        return currentCardStatus;
    }

}
