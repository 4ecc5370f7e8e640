package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;
import com.fenterio.commerce.common.ECLServerType;
import com.fenterio.commerce.datatype.ECLCurrencyCode;

import nornelin.content.Context;

/**
 * Told of an account's start; gives the account its server and context
 */
public interface ECLAccountListener {
    void accountDidInitialize(ECLAccountInterface account);

    void accountDidFailToInitialize(ECLAccountInterface account, ECCError error);

    void accountDefaultCurrencyDidChange(ECLAccountInterface account, ECLCurrencyCode currencyCode);

    ECLServerType getServerType();

    Context getApplicationContext();
}
