/*
 * Builds an SSLSocketFactory from a TLS context whose only trust manager is the platform's default
 * X509 one. The constructor finds that trust manager first, initializes the context with it, and
 * then takes the context's factory as the delegate that every override calls. getTrustManager
 * hands out the same manager instance the sockets check against.
 */
package com.fenterio.commerce;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Makes the TLS sockets of the gateway clients, with the platform's certificate checks whatever
 * verify says (the client for servers off the supported list passes false).
 */
class TlsSocketFactory extends SSLSocketFactory {
    private final X509TrustManager trustManager;
    private final SSLSocketFactory delegate;

    TlsSocketFactory(boolean verify) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException {
        // Looked up before the context is built because the context needs it, and kept so
        // getTrustManager returns the very manager used for the handshakes.
        trustManager = platformTrustManager();
        SSLContext context = SSLContext.getInstance("TLS");
        // No key managers means no client certificate is offered, and a null SecureRandom lets the
        // provider choose its default source.
        context.init(null, new TrustManager[]{trustManager}, null);
        delegate = context.getSocketFactory();
    }

    X509TrustManager getTrustManager() {
        return trustManager;
    }

    private static X509TrustManager platformTrustManager() throws NoSuchAlgorithmException, KeyStoreException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory load the platform's default trusted certificates.
        factory.init((KeyStore) null);
        // The first X509TrustManager in the factory's list is taken; if there is none, the
        // constructor fails with KeyStoreException.
        for (TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager)
                return (X509TrustManager) manager;
        }
        throw new KeyStoreException("no X509 trust manager");
    }

    /**
     * Cipher suite lists and every createSocket overload come straight from the context's factory,
     * unchanged.
     */
    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return delegate.createSocket(s, host, port, autoClose);
    }

    @Override
    public Socket createSocket() throws IOException {
        return delegate.createSocket();
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return delegate.createSocket(host, port);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return delegate.createSocket(host, port, localHost, localPort);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return delegate.createSocket(host, port);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return delegate.createSocket(address, port, localAddress, localPort);
    }
}
