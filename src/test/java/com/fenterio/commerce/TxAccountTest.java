package com.fenterio.commerce;

import static com.fenterio.commerce.TxRefundVoidPreAuthTest.approved;
import static com.fenterio.commerce.TxRefundVoidPreAuthTest.run;
import static com.fenterio.commerce.TxRefundVoidPreAuthTest.usd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenterio.commerce.common.ECCError;
import com.fenterio.commerce.common.ECLServerType;
import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLLanguageCode;
import com.fenterio.commerce.datatype.ECLLanguageInformation;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import gateway.GatewayServer;

import nornelin.android.os.AndroidHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/** Version and environment information, the terminal language override, account validation and refresh. */
@RunWith(RobolectricTestRunner.class)
public class TxAccountTest {
    private ConvergeAccount account;

    @Before
    public void setUp() throws Exception {
        account = SdkTestSupport.openAccount();
    }

    @After
    public void tearDown() {
        GatewayServer.stop();
        System.clearProperty("fenterio.gateway.pin");
    }

    /** Validates the account, through propertiesDidChange or validateAccount; null when it is valid. */
    private ECCError validate(boolean propertiesChanged) throws InterruptedException {
        // Set only by accountDidFailToValidate, so it stays null after a successful validation;
        // the latch makes the write visible here.
        final ECCError[] failure = new ECCError[1];
        final CountDownLatch done = new CountDownLatch(1);
        ECLAccountValidationListener l = new ECLAccountValidationListener() {
            @Override public void accountDidValidate(ECLAccountInterface a) { done.countDown(); }
            @Override public void accountDidFailToValidate(ECLAccountInterface a, ECCError error) { failure[0] = error; done.countDown(); }
        };
        // Both entry points report through the same listener, so one helper serves both.
        if (propertiesChanged) {
            account.propertiesDidChange(l);
        } else {
            account.validateAccount(l);
        }
        assertTrue(done.await(20, TimeUnit.SECONDS));
        return failure[0];
    }

    @Test
    public void environmentInformationNamesTheSdkVersionAndTheRuntime() {
        ECLEnvironmentInfo info = account.getEnvironmentInfo();
        // The first listed component must be the SDK core, with the build's version.
        ECLVersionInfo core = info.getComponentVersions().get(0);
        assertEquals("commerce-core", core.getName());
        assertEquals("1.0-SNAPSHOT", core.getVersion());
        assertEquals(System.getProperty("java.version"), info.findRuntimeInformationForName("java.version").getValue());
    }

    @Test
    public void overriddenLanguageGoesWithTheNextTransaction() throws Exception {
        // The request pairs French with US. The assertions show the account returns French with CA
        // and stores that returned value as the terminal language.
        ECLLanguageInformation french = account.overrideDefaultTerminalLanguage(
                new ECLLanguageInformation(ECLLanguageCode.FRENCH, ECLCountryCode.US));
        assertEquals(ECLLanguageCode.FRENCH, french.getLanguageCode());
        assertEquals(ECLCountryCode.CA, french.getCountryCode());
        assertEquals(french, account.getTerminalConfiguration().getLanguage());

        ECLTransactionProcessorInterface processor = account.getTransactionProcessor();
        ECLCurrencyTransactionInterface sale = processor.createSaleTransactionWithSubtotal(usd(100));
        sale.setGratuity(null);
        // A 100-cent cash sale with no gratuity must be approved before its language is checked.
        approved(run(processor, sale, processor.createCashTender()));
        assertEquals(ECLLanguageCode.FRENCH, sale.getLanguageInformation().getLanguageCode());

        ECLLanguageInformation spanish = account.overrideDefaultTerminalLanguage(
                new ECLLanguageInformation(ECLLanguageCode.SPANISH, ECLCountryCode.CA));
        assertEquals(ECLLanguageCode.ENGLISH, spanish.getLanguageCode());
        assertEquals(ECLCountryCode.CA, spanish.getCountryCode());
    }

    @Test
    public void validationAndRefreshAskTheGateway() throws Exception {
        assertNull(validate(false));

        final ECLAccountInformation[] refreshed = new ECLAccountInformation[1];
        final CountDownLatch done = new CountDownLatch(1);
        account.retrieveAccountInformationWithUpdate(new ECLAccountInformationRetrievalListener() {
            @Override public void accountInformationRetrievalDidSucceed(ECLAccountInterface a, ECLAccountInformation information) { refreshed[0] = information; done.countDown(); }
            // A failure also opens the latch but leaves refreshed[0] null, so the next line fails.
            @Override public void accountInformationRetrievalDidFail(ECLAccountInterface a, ECCError error) { done.countDown(); }
        });
        assertTrue(done.await(20, TimeUnit.SECONDS));
        assertEquals(ECLCurrencyCode.USD, refreshed[0].getCurrencyCode());
        assertEquals("Stand-in Merchant", refreshed[0].getName());

        GatewayServer.stop();
        System.setProperty("fenterio.gateway.pin", "OTHER");
        GatewayServer.start();
        ECCError error = validate(true);
        assertEquals(ECLCommerceError.Codes.ECLTransactionInvalidCredentials, ((ECLCommerceError) error).getCode());
    }

    @Test
    public void aServerOffTheSupportedListGetsNoRequestWithoutATrustedCertificate() throws Exception {
        // a TLS server on this machine with a self-signed certificate that names 127.0.0.1
        char[] password = "secret".toCharArray();
        // The server's key and self-signed certificate come from a PKCS12 resource beside this
        // class. No default trust store includes that certificate.
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = getClass().getResourceAsStream("self-signed-127.0.0.1.p12")) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        // Only key managers are given, with default trust managers and randomness, which is enough
        // for a server that asks no client certificate.
        tls.init(keyManagers.getKeyManagers(), null, null);
        // Port 0 lets the system pick a free port, read back below through getAddress.
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        final AtomicInteger requests = new AtomicInteger();
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) {
                // Counts each request that reaches the handler; the test expects none.
                requests.incrementAndGet();
                exchange.close();
            }
        });
        server.start();
        String gateway = System.getProperty(GatewayServer.BASE_URL_PROPERTY);
        System.setProperty(GatewayServer.BASE_URL_PROPERTY, "https://127.0.0.1:" + server.getAddress().getPort() + "/");
        try {
            final CountDownLatch failed = new CountDownLatch(1);
            // Relies on the SDK that setUp's openAccount already initialized. The new account is
            // not kept; only its retrieval failure matters.
            ECLCommerce.createAccount(new SdkTestSupport.AccountListener() {
                @Override public ECLServerType getServerType() { return ECLServerType.QA; }
                @Override public void accountInformationRetrievalDidFail(ECLAccountInterface a, ECCError error) { failed.countDown(); }
            }, new ECLDispatcher(new AndroidHandler()));
            // runUntil pumps the main looper until the failure callback arrives.
            SdkTestSupport.runUntil(failed);
            // Zero means the failure came before any HTTP request reached the server.
            assertEquals(0, requests.get());
        } finally {
            // Stops the server at once and restores the base URL even when an assertion failed.
            server.stop(0);
            System.setProperty(GatewayServer.BASE_URL_PROPERTY, gateway);
        }
    }
}
