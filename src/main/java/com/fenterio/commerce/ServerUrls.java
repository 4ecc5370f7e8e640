/*
 * Maps a server type to a gateway base URL and appends the process or account endpoint path to
 * build a URL. Only PROD, DEMO and ALPHA count as supported.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECLServerType;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.EnumSet;

/**
 * Builds the server URLs for each server type.
 */
class ServerUrls {
    private final static String PROCESS_XML_PATH = "processxml.do";
    private final static String ACCOUNT_XML_PATH = "accountxml.do";

    /**
     * QA, TEST and DEV have base URLs below but sit outside this set, so isExternal is true for
     * them.
     */
    public static EnumSet<ECLServerType> SUPPORTED_SERVER_TYPES = EnumSet.of(ECLServerType.PROD, ECLServerType.DEMO, ECLServerType.ALPHA);

    public static boolean isSupported(ECLServerType serverType) {
        return (SUPPORTED_SERVER_TYPES.contains(serverType));
    }

    /**
     * Servers off the supported list are reached through HttpTransport's client without the
     * blocked-host check.
     */
    public static boolean isExternal(ECLServerType serverType) {
        return !isSupported(serverType);
    }

    private static String baseUrl(ECLServerType serverType) {
        // When the fenterio.gateway.baseUrl system property is set, it is returned for every
        // server type. The endpoint path is appended directly, so the value needs a trailing
        // slash.
        String o = System.getProperty("fenterio.gateway.baseUrl"); if (o != null) return o;
        switch(serverType) {
            case PROD: return "https://prod.gateway.example/gateway/";
            case DEMO: return "https://demo.gateway.example/gatewaydemo/";
            case ALPHA: return "https://alpha.gateway.example/gatewayalpha/";
            case QA: return "https://qa.gateway.example/gatewayqa/";
            case TEST: return "https://uat.gateway.example/gateway/";
            case DEV: return "https://ci.gateway.example/gateway/";
        }

        // For a type with no case, this null turns the concatenation into "nullprocessxml.do",
        // which has no protocol, so new URL throws MalformedURLException.
        return null;
    }

    public static URL processUrl(ECLServerType serverType) throws MalformedURLException {
        return new URL(baseUrl(serverType) + PROCESS_XML_PATH);
    }

    public static URL accountUrl(ECLServerType serverType) throws MalformedURLException {
        return new URL(baseUrl(serverType) + ACCOUNT_XML_PATH);
    }
}
