/*
 * Receives the outcome of retrieving account information: the account with its information, or the
 * account with an error.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;

public interface ECLAccountInformationRetrievalListener {
    void accountInformationRetrievalDidSucceed(ECLAccountInterface account, ECLAccountInformation information);

    void accountInformationRetrievalDidFail(ECLAccountInterface account, ECCError error);
}
