/*
 * Server details for a transport: credentials held as ECCSensitiveData, proxy info, the URL and an
 * external flag; getting the proxy or the URL can throw checked exceptions.
 */
package com.fenterio.commerce;

import java.net.MalformedURLException;
import java.net.URL;

public interface ECCTransportServerInfo {
  public ECCSensitiveData getUsername();
  public ECCSensitiveData getPassword();
  public ECLProxyInfo getProxyInfo() throws ECLCommerceException;
  public URL getUrl() throws MalformedURLException;
  public boolean isExternal();
}
