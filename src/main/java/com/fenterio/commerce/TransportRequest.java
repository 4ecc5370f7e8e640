package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;

import java.io.IOException;
import java.io.InputStream;

/**
 * TransportRequest represents a request for use by the transport chain.
 */
abstract class TransportRequest {
    private String responseContentType;
    private int responseStatus;

    private long timeoutSeconds;
    private String contentType;
    private ECCError error;

    public TransportRequest(int timeoutSeconds, String contentType) {
        this.timeoutSeconds = timeoutSeconds;
        this.contentType = contentType;
    }

    /**
     * Returns the body of the request.
     * @return the request content
     */
    public abstract byte[] getContent();
    public abstract void processResponse(InputStream responseStream) throws IOException;
    public void failed(ECCError error) {
        this.error = error;
    }

    public long getTimeoutInMilliseconds() {
        return timeoutSeconds * 1000;
    }

    public String getContentType() {
        return contentType;
    }

    public void setResponseContentType( String responseContentType ) {
        this.responseContentType = responseContentType;
    }

    public void setResponseStatus( int responseStatus ) {
        this.responseStatus = responseStatus;
    }

    /**
     * Get HTTP status
     * @return status code returned
     */
    public int getResponseStatus() {
        return responseStatus;
    }

    public void resetResponse() {
        error = null;
    }

    /**
     * @return the error set through {@link #failed(ECCError)}, or null
     */
    public ECCError getError() {
        return error;
    }

    /**
     * Quick test of a successful XML HTTP response
     * @param responseStatus
     * @param responseContentType
     * @return true if HTTP status code is 200 and the content type contains text/xml, false otherwise
     */
    boolean isSuccessfulXmlResponse(int responseStatus, String responseContentType) {
        return responseStatus == 200 && responseContentType.toLowerCase().indexOf("text/xml") != -1;
    }
}
