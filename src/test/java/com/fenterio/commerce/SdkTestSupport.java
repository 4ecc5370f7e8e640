package com.fenterio.commerce;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenterio.commerce.common.ECCError;
import com.fenterio.commerce.common.ECLServerType;
import com.fenterio.commerce.datatype.ECLCurrencyCode;

import gateway.GatewayServer;

import nornelin.android.os.AndroidHandler;
import nornelin.content.Context;
import nornelin.content.android.AndroidContext;

import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Starts the SDK under Robolectric as the app does, against the gateway stand-in, and opens an
 * account with the stand-in's credentials.
 */
final class SdkTestSupport {

    static final class AccountListener implements ECLConvergeAccountListener, ECLAccountInformationRetrievalListener {
        final CountDownLatch retrieved = new CountDownLatch(1);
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
        GatewayServer.start();
        assertNull(ECLCommerceAndroid.initialize(RuntimeEnvironment.getApplication()));
        AccountListener listener = new AccountListener();
        ConvergeAccount account = (ConvergeAccount) ECLCommerce.createAccount(listener, new ECLDispatcher(new AndroidHandler()));
        assertTrue("account settings from the gateway", listener.retrieved.await(20, TimeUnit.SECONDS));
        return account;
    }

    /** Records how a transaction ended. */
    static class Outcome extends ECLTransactionProcessingListener {
        final CountDownLatch done = new CountDownLatch(1);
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

        Outcome await() throws InterruptedException {
            assertTrue("transaction ended", done.await(20, TimeUnit.SECONDS));
            return this;
        }
    }

    private SdkTestSupport() {
    }
}
