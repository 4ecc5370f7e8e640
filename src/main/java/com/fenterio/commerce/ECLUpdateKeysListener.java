package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;

/**
 * Told of a card reader's key update that the gateway asked for
 */
public interface ECLUpdateKeysListener {
    void updateKeysProgress(ECLTransactionProgress progress);

    void updateKeysCompleted();

    void updateKeysFailed(ECCError error);
}
