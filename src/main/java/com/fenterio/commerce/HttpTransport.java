/*
 * Posts a request's bytes to the configured server URL with OkHttp and reports the result
 * asynchronously. send builds a fresh client for each request, choosing between two TLS setups by
 * server type, and adds a proxy when one is configured. It then attaches Basic credentials and
 * enqueues the call; each OkHttp callback ends by calling receiver.requestDone. In-flight calls
 * are kept in activeCalls so that cancelActiveSearch can cancel them by receiver type. A logging
 * interceptor on every client writes each request and response to files through BlobSaver.
 */
package com.fenterio.commerce;

import nornelin.util.Base64;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import okhttp3.Authenticator;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Credentials;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Route;
import okhttp3.internal.tls.OkHostnameVerifier;

import okio.Buffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  HttpTransport is responsible for sending over HTTP fully constructed requests.
 *  The transport provides security, timeout behavior, and reports connection failure.
 */
class HttpTransport {
    /**
     * Compared, ignoring case, against the IOException message in onFailure to tell a proxy
     * authentication failure apart from other transport failures.
     */
    private static final String PROXY_AUTH_FAILED_MESSAGE = "Failed to authenticate with proxy";
    // UTF-8 charset
    public final static Charset UTF_8 = Charset.forName("UTF-8");

    private ECCTransportServerInfo serverInfo;
    private Logger logger = LoggerFactory.getLogger(HttpTransport.class);
    private Base64 base64;
    /**
     * Maps each enqueued call to its receiver; a concurrent map because the OkHttp callbacks
     * remove entries on dispatcher threads while cancelActiveSearch may be iterating.
     */
    private final Map<Call, ECCTransportReceiver> activeCalls = new ConcurrentHashMap<>();

    public HttpTransport(ECCTransportServerInfo serverInfo, Base64 base64) {
        this.serverInfo = serverInfo;
        this.base64 = base64;
    }

    /**
     * Asynchronously sends the provided request to the transport URL. When data is received back the request is
     * processed as provided in the request object. When the data has been processed, requestDone is called
     * on the receiver.
     * @param request a fully formed request object.
     * @param receiver notified when the request is done.
     * @return success result.
     */
    public boolean send(final TransportRequest request, final ECCTransportReceiver receiver) {
        try {
            // The charset parameter is appended to whatever content type the request gives, e.g.
            // text/xml becomes text/xml; charset=utf-8.
            RequestBody body = RequestBody.create(MediaType.parse(request.getContentType() + "; charset=utf-8"), request.getContent());

            ECLProxyInfo proxyInfo = null;
            // A proxy lookup failure ends the request synchronously: the exception's error code is
            // recorded and requestDone is called before returning false.
            try {
                proxyInfo = serverInfo.getProxyInfo();
            } catch (final ECLCommerceException e) {
                request.failed(new ECLCommerceError(e.getCode()));
                receiver.requestDone(request);
                return false;
            }

            // create the client based on whether we are sending data to internal or external
            OkHttpClient client = null;
            try {
                // External servers get a client built on TlsSocketFactory(false), others one built
                // on TlsSocketFactory(true) plus a custom hostname verifier; any construction
                // exception is logged and leaves client null, which the next check turns into a
                // communication failure.
                client = serverInfo.isExternal() ?
                        newTrustAllClient(request) :
                        newVerifyingClient(request);
            } catch ( Exception error ) {
                logger.error("Unable to create an http client: {}", error);
            }

            if (client == null) {
                logger.error("Unable to create an http client");
                request.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLTransportCommunicationFailure));
                receiver.requestDone(request);
                return false;
            } else if (proxyInfo != null) {
                client = withProxy(client, proxyInfo);
            }

            Request.Builder builder = new Request.Builder();
            builder.url(serverInfo.getUrl())
                    .addHeader("Cache-Control", "no-cache, no-store")
                    .addHeader("Accept", "*/*")
                    .post(body);

            ECCSensitiveData username = serverInfo.getUsername();
            ECCSensitiveData password = serverInfo.getPassword();
            // Credentials are sent only when both username and password are present. The
            // user:password pair is URL-encoded before Base64, including the separating colon,
            // e.g. user a b with password c becomes a+b%3Ac.
            if ((username != null) && (password!= null)) {
                String credentials = URLEncoder.encode(username.getData() + ":" + password.getData(), "UTF-8");
                builder.addHeader("Authorization", "Basic " + base64.encodeToString(credentials.getBytes(), Base64.DEFAULT));
            }

            Call call = client.newCall(builder.build());
            // Registered before enqueue so that a cancelActiveSearch during flight can find the
            // call; both callbacks remove the entry first.
            activeCalls.put(call, receiver);

            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException error) {
                    activeCalls.remove(call);
                    logger.error("http client failure: {}", error.getMessage());

                    if (error.getMessage().equalsIgnoreCase(PROXY_AUTH_FAILED_MESSAGE)) {
                        request.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLInvalidProxyCredentials));
                    } else {
                        // OkHttp reports cancellation through onFailure too, so a call cancelled
                        // by cancelActiveSearch ends up recorded as a transport communication
                        // failure.
                        request.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLTransportCommunicationFailure));
                    }

                    receiver.requestDone(request);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    activeCalls.remove(call);
                    // Status and content type are recorded before the body is processed, so
                    // processResponse can consult them, e.g. through isSuccessfulXmlResponse; a
                    // non-200 status is not itself treated as a failure here.
                    request.setResponseStatus(response.code());
                    request.setResponseContentType(response.header("Content-Type"));
                    try {
                        request.processResponse(response.body().byteStream());
                    } catch (final IOException error) {
                        // Only an IOException while reading or processing the body maps to the
                        // bad-response error; requestDone follows either way.
                        request.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionResponseBad));
                    }

                    receiver.requestDone(request);
                }
            });
            return true;

        } catch ( IOException e ) {
            return false;
        }
    }

    /**
     * Cancels the requests in flight whose receiver is of the given class; each then fails.
     */
    public void cancelActiveSearch(Class receiverClass) {
        // Only the cancel is issued here; the entries are removed later by the callbacks, and each
        // affected request then fails through onFailure.
        for (Map.Entry<Call, ECCTransportReceiver> entry : activeCalls.entrySet()) {
            if (receiverClass.isInstance(entry.getValue()))
                entry.getKey().cancel();
        }
    }

    /**
     * Does nothing.
     */
    public void onRequestSent() {
    }

    /**
     * Does nothing.
     * @param serverType
     */
    public void configure(Class serverType) {
    }

    // hook for subclasses; does nothing by default
    protected void customize(final Request.Builder builder, TransportRequest request) {
    }

    /**
     * Create a ProxyAuthenticator.
     * @param proxyInfo
     * @return the ProxyAuthenticator
     */
    private Authenticator createProxyAuthenticator(final ECLProxyInfo proxyInfo) {
        return new Authenticator() {
            @Override
            public Request authenticate(Route route, Response response) throws IOException {
                // Returning a request tells OkHttp to retry with it and null tells it to stop, so
                // the header check limits the exchange to one attempt with the configured
                // credentials.
                if (response.request().header("Proxy-Authorization") != null) {
                    return null; // Give up, we've already attempted to authenticate.
                }
                String credential = Credentials.basic(proxyInfo.getUser().getData(), proxyInfo.getPassword().getData());
                return response.request().newBuilder()
                        .header("Proxy-Authorization", credential)
                        .build();
            }
        };
    }

    /**
     * Updates the client to use the proxy for connections.
     * @param client the OkHttp client.
     * @param proxyInfo the proxy information.
     * @return updated client using proxy info.
     */
    private OkHttpClient withProxy(OkHttpClient client, final ECLProxyInfo proxyInfo) {
        // An authenticator is attached only when a proxy user is set; in both branches the port
        // string is parsed as a decimal int, e.g. "8080" gives 8080, and the proxy is of HTTP
        // type.
        if (proxyInfo.getUser() != null) {
            return client.newBuilder()
                    .proxy(new Proxy(
                            Proxy.Type.HTTP,
                            new InetSocketAddress(proxyInfo.getAddress().getData(),
                                    Integer.parseInt(proxyInfo.getPort().getData()))))
                    .proxyAuthenticator(createProxyAuthenticator(proxyInfo))
                    .build();
        } else {
            return client.newBuilder()
                    .proxy(new Proxy(
                            Proxy.Type.HTTP,
                            new InetSocketAddress(proxyInfo.getAddress().getData(),
                                    Integer.parseInt(proxyInfo.getPort().getData()))))
                    .build();
        }
    }

    private OkHttpClient newTrustAllClient(TransportRequest request) throws
            NoSuchAlgorithmException, KeyManagementException, KeyStoreException {
        // Both clients apply the request's timeout, converted from seconds, separately to connect
        // and to read; e.g. a 30-second request gets 30000 ms for each phase.
        TlsSocketFactory sslSocketFactory = new TlsSocketFactory(false);
        return new OkHttpClient.Builder()
                .sslSocketFactory(sslSocketFactory, sslSocketFactory.getTrustManager())
                .connectTimeout(request.getTimeoutInMilliseconds(), TimeUnit.MILLISECONDS)
                .readTimeout(request.getTimeoutInMilliseconds(), TimeUnit.MILLISECONDS)
                .addInterceptor(new LoggingInterceptor())
                .build();
    }

    private OkHttpClient newVerifyingClient(TransportRequest request) throws
            NoSuchAlgorithmException, KeyManagementException, KeyStoreException {
        TlsSocketFactory sslSocketFactory = new TlsSocketFactory(true);
        return new OkHttpClient.Builder()
                .sslSocketFactory(sslSocketFactory, sslSocketFactory.getTrustManager())
                .connectTimeout(request.getTimeoutInMilliseconds(), TimeUnit.MILLISECONDS)
                .readTimeout(request.getTimeoutInMilliseconds(), TimeUnit.MILLISECONDS)
                .addInterceptor(new LoggingInterceptor())
                .hostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String s, SSLSession sslSession) {
                        // Any hostname containing the listed string is rejected outright; all
                        // others go through OkHttp's standard certificate hostname check.
                        boolean badHost = s.contains("www.blocked-host.example");
                        return !badHost && OkHostnameVerifier.INSTANCE.verify(s, sslSession);
                    }
                })
                .build();
    }

    /**
     * Added with addInterceptor, so it runs as an application interceptor and sees the request as
     * built in send and the final response.
     */
    private class LoggingInterceptor implements Interceptor {

        private String readBody(Request request) throws IOException {
            // Writes the body into an in-memory buffer and decodes it as UTF-8; the bodies built
            // in send wrap a byte array, so writing them here does not use them up for the real
            // send.
            final Request copy = request.newBuilder().build();
            final Buffer buffer = new Buffer();
            copy.body().writeTo(buffer);
            return buffer.readUtf8();
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();

            BlobSaver.saveString("Request%03d.txt", request.toString() + "\n" + readBody(request));

            Response response = chain.proceed(request);

            // the body can only be read once, so the response is rebuilt with the read content
            String body = response.body().string();
            Response response2 = response.newBuilder()
                    .body(ResponseBody.create(response.body().contentType(), body.getBytes()))
                    .build();

            BlobSaver.saveString("Response%03d.txt", response.toString() + "\n" + body);

            // The rebuilt response is returned rather than the original, whose body string() has
            // already consumed.
            return response2;
        }

    }
}
