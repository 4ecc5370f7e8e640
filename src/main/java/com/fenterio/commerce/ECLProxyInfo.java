package com.fenterio.commerce;

/**
 * An HTTP proxy to reach the gateway through
 */
public interface ECLProxyInfo {
    ECCSensitiveData getAddress();

    ECCSensitiveData getPort();

    ECCSensitiveData getUser();

    ECCSensitiveData getPassword();
}
