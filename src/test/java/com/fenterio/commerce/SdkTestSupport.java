package com.fenterio.commerce;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenterio.commerce.common.ECCError;
import com.fenterio.commerce.common.ECLServerType;
import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLMoney;

import gateway.GatewayServer;

import nornelin.android.os.AndroidHandler;
import nornelin.content.Context;
import nornelin.content.android.AndroidContext;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Starts the SDK under Robolectric as the app does, against the gateway stand-in, and opens an
 * account with the stand-in's credentials.
 */
final class SdkTestSupport {

    /**
     * Supplies fixed demo credentials and an Android context, and opens retrieved when account
     * information arrives. Subclasses override single callbacks, as TxAccountTest does for the
     * server type and the retrieval failure.
     */
    static class AccountListener implements ECLConvergeAccountListener, ECLAccountInformationRetrievalListener {
        final CountDownLatch retrieved = new CountDownLatch(1);
        /**
         * Backing store for getPersistentSettings. Each call returns a new wrapper, but every
         * wrapper shares this map, so saved settings last as long as this listener and start empty
         * for a new one.
         */
        final Map<String, String> settings = new HashMap<>();
        private final Context context = new AndroidContext(RuntimeEnvironment.getApplication());

        @Override public void accountDidInitialize(ECLAccountInterface account) { }
        @Override public void accountDidFailToInitialize(ECLAccountInterface account, ECCError error) { }
        @Override public void accountDefaultCurrencyDidChange(ECLAccountInterface account, ECLCurrencyCode currencyCode) { }
        @Override public ECLServerType getServerType() { return ECLServerType.DEMO; }
        @Override public Context getApplicationContext() { return context; }
        @Override public ECCSensitiveData getMerchantId(ECLAccountInterface account) { return new ECCSensitiveData("0017340"); }
        @Override public ECCSensitiveData getUserId(ECLAccountInterface account) { return new ECCSensitiveData("apiuser"); }
        @Override public ECCSensitiveData getPin(ECLAccountInterface account) { return new ECCSensitiveData("PIN1234"); }
        @Override public ECCSensitiveData getVendorId(ECLAccountInterface account) { return new ECCSensitiveData("vendor"); }
        @Override public ECCSensitiveData getVendorAppName(ECLAccountInterface account) { return new ECCSensitiveData("kasa"); }
        @Override public ECCSensitiveData getVendorAppVersion(ECLAccountInterface account) { return new ECCSensitiveData("1.0"); }
        @Override public ECLProxyInfo getProxyInfo() { return null; }

        @Override
        public ECLPersistentSettingsInterface getPersistentSettings() {
            return new ECLPersistentSettingsInterface() {
                @Override public void saveSetting(String key, String value) { settings.put(key, value); }
                @Override public String retrieveSettingForKey(String key) { return settings.get(key); }
                @Override public void clearSettingForKey(String key) { settings.remove(key); }
            };
        }

        @Override
        public void accountInformationRetrievalDidSucceed(ECLAccountInterface account, ECLAccountInformation information) {
            retrieved.countDown();
        }

        @Override
        public void accountInformationRetrievalDidFail(ECLAccountInterface account, ECCError error) { }
    }

    /** Initializes the SDK and opens an account on the gateway stand-in, once its settings have arrived. */
    static ConvergeAccount openAccount() throws Exception {
        return openAccount(new AccountListener());
    }

    static ConvergeAccount openAccount(AccountListener listener) throws Exception {
        GatewayServer.start();
        // initialize returns null on success; any returned error fails the test before an account
        // exists.
        assertNull(ECLCommerceAndroid.initialize(RuntimeEnvironment.getApplication()));
        ConvergeAccount account = (ConvergeAccount) ECLCommerce.createAccount(listener, new ECLDispatcher(new AndroidHandler()));
        // The wait ends only through accountInformationRetrievalDidSucceed counting retrieved
        // down.
        assertTrue("account settings from the gateway", listener.retrieved.await(20, TimeUnit.SECONDS));
        return account;
    }

    /**
     * A test class whose tests each get an account opened on the gateway stand-in (with the simulated
     * devices where the class says so); the stand-in stops after each test.
     */
    abstract static class AccountCase {
        ConvergeAccount account;
        ECLTransactionProcessorInterface processor;

        /**
         * Test classes that need the simulated devices override this to return true. The property
         * is set before openAccount, so the account is created with it in place.
         */
        boolean simulator() {
            return false;
        }

        @Before
        public void openAccountOnTheGateway() throws Exception {
            if (simulator()) {
                System.setProperty("fenterio.simulator", "true");
            }
            account = openAccount();
            processor = account.getTransactionProcessor();
        }

        /**
         * Runs after every test, so a simulator class cannot leave the property set for a later
         * class that expects real devices.
         */
        @After
        public void stopTheGateway() {
            GatewayServer.stop();
            System.clearProperty("fenterio.simulator");
        }
    }

    /** Records how a transaction ended. */
    static class Outcome extends ECLTransactionProcessingListener {
        /**
         * Opened by complete, fail or cancel. After a cancel, both outcome and errors stay null.
         */
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * volatile because the SDK's callback writes these while the test thread reads them after
         * done opens.
         */
        volatile ECLTransactionOutcome outcome;
        volatile java.util.List<ECCError> errors;

        @Override public void uponSearchingDevice(com.fenterio.commerce.datatype.ECLConnectionMethod connectionMethod) { }
        @Override public void transactionDidCancel(ECLTransactionInterface transaction, ECLTenderInterface tender) { done.countDown(); }
        @Override public void shouldProvideInformation(ECLTransactionInterface transaction, ECLTenderInterface tender,
                                                       ECLTransactionRequirementsInterface transactionRequirements,
                                                       ECLTenderRequirementsInterface tenderRequirements) { }
        @Override public void shouldSetCardReaderToUse(ECLTransactionInterface transaction, ECLTenderInterface tender, java.util.List<String> readers) { }
        @Override public void transactionProgress(ECLTransactionProgress progress, ECLTransactionInterface transaction, ECLTenderInterface tender) { }

        @Override
        public void transactionDidComplete(ECLTransactionInterface transaction, ECLTenderInterface tender, ECLTransactionOutcome outcome) {
            this.outcome = outcome;
            done.countDown();
        }

        @Override
        public void transactionDidFail(ECLTransactionInterface transaction, ECLTenderInterface tender, java.util.List<ECCError> errors) {
            this.errors = errors;
            done.countDown();
        }

        /**
         * Waits up to 20 seconds of real time without pumping the main looper, so it serves flows
         * whose callbacks arrive without it; runUntil(done) is for the others.
         */
        Outcome await() throws InterruptedException {
            assertTrue("transaction ended", done.await(20, TimeUnit.SECONDS));
            return this;
        }
    }

    /** A card sale started as the app starts it: partial approval allowed, no gratuity, no signature. */
    static final class CardSale {
        final ECLCurrencyTransactionInterface transaction;
        final ECLCardTenderInterface tender;

        CardSale(ECLTransactionProcessorInterface processor, long cents, Outcome listener) {
            this(processor, cents, true, listener);
        }

        CardSale(ECLTransactionProcessorInterface processor, long cents, boolean partialAllowed, Outcome listener) {
            // The subtotal is in USD cents, so 1234 is 12.34 dollars.
            transaction = processor.createSaleTransactionWithSubtotal(new ECLMoney(ECLCurrencyCode.USD, cents));
            transaction.setGratuity(null);
            tender = processor.createCardTender();
            tender.setPartialApprovalAllowed(partialAllowed);
            tender.cancelSignature();
            // Processing starts inside the constructor, so the listener must be ready before the
            // CardSale is built. transaction and tender are kept so a test can pass them to
            // cancelTransaction.
            processor.processTransaction(transaction, tender, listener);
        }
    }

    /** Part of a sale runs on the main looper, and the simulated reader waits by its clock: run it until the latch opens. */
    static void runUntil(CountDownLatch latch) throws InterruptedException {
        // Each round lets 100 ms of main-looper time run, then waits up to 10 ms of real time. At
        // most 3000 rounds allows 300 seconds of looper time and at least 30 seconds of real
        // waiting.
        for (int i = 0; i < 3000 && latch.getCount() > 0; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            latch.await(10, TimeUnit.MILLISECONDS);
        }
        // One last second of real waiting catches a latch opened by another thread just after the
        // loop; a latch still closed fails the test with this message.
        assertTrue("awaited event", latch.await(1, TimeUnit.SECONDS));
    }

    /** Disconnects the reader a sale used, if any, and waits until it is gone. */
    /** The historian's search results for the criteria. */
    static List<ECLTransactionSearchResult> search(ECLAccountInterface account, ECLTransactionSearchCriteriaInterface criteria)
            throws InterruptedException {
        // Holds the result list or the error, whichever callback fires. The latch makes that write
        // visible to this thread after await.
        final Object[] reply = new Object[1];
        final CountDownLatch done = new CountDownLatch(1);
        account.getHistorian().search(criteria, new ECLTransactionSearchListener() {
            @Override public void transactionSearchDidSucceed(ECLTransactionSearchCriteriaInterface c, List<ECLTransactionSearchResult> results) { reply[0] = results; done.countDown(); }
            @Override public void transactionSearchDidFail(ECLTransactionSearchCriteriaInterface c, ECCError error) { reply[0] = error; done.countDown(); }
        });
        assertTrue(done.await(20, TimeUnit.SECONDS));
        // A failure leaves an ECCError here, so the assertion fails with that error's text as its
        // message.
        assertTrue(String.valueOf(reply[0]), reply[0] instanceof List);
        @SuppressWarnings("unchecked") List<ECLTransactionSearchResult> results = (List<ECLTransactionSearchResult>) reply[0];
        return results;
    }

    static void disconnect(ECLCardReaderInterface reader) throws InterruptedException {
        if (reader == null) {
            return;
        }
        final CountDownLatch gone = new CountDownLatch(1);
        // A dynamic proxy, so only cardReaderDisconnected needs handling. equals and hashCode
        // answer by identity so the reader can keep the proxy in its listener collections, and
        // every other method returns null.
        reader.addConnectionListener((ECLCardReaderListener) Proxy.newProxyInstance(SdkTestSupport.class.getClassLoader(),
                new Class<?>[] {ECLCardReaderListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("cardReaderDisconnected")) {
                        gone.countDown();
                    }
                    return method.getName().equals("equals") ? proxy == args[0]
                            : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : null;
                }));
        // The listener is added before disconnecting, so the callback cannot be missed; runUntil
        // then pumps the looper until it arrives.
        reader.disconnect();
        runUntil(gone);
    }

    private SdkTestSupport() {
    }
}
