/*
 * Calls must follow a fixed order. The constructor registers a USB receiver, configure caches
 * seven settings, initialize creates the account through asynchronous listener callbacks, sale
 * runs a card sale, and close unregisters the receiver. Two groups of fields act as state flags:
 * _account with _currency marks a usable account, and any non-null field among _transaction,
 * _tender and _transactionlistener marks a sale in progress. Results reach callers only through
 * callbacks fired by SDK listeners, and each terminal listener event clears the matching state so
 * the next call can start over.
 */
package com.galdanex.kasa.services;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.fenterio.commerce.ECCSensitiveData;
import com.fenterio.commerce.ECLAccountInformation;
import com.fenterio.commerce.ECLAccountInterface;
import com.fenterio.commerce.ECLCardTenderInterface;
import com.fenterio.commerce.ECLCardTransactionOutcome;
import com.fenterio.commerce.ECLCommerce;
import com.fenterio.commerce.ECLCommerceAndroid;
import com.fenterio.commerce.ECLCommerceError;
import com.fenterio.commerce.ECLCurrencyTransactionInterface;
import com.fenterio.commerce.ECLDispatcher;
import com.fenterio.commerce.ECLPersistentSettingsInterface;
import com.fenterio.commerce.ECLProxyInfo;
import com.fenterio.commerce.ECLTenderInterface;
import com.fenterio.commerce.ECLTenderRequirementsInterface;
import com.fenterio.commerce.ECLTransactionInterface;
import com.fenterio.commerce.ECLTransactionOutcome;
import com.fenterio.commerce.ECLTransactionProcessingListener;
import com.fenterio.commerce.ECLTransactionProgress;
import com.fenterio.commerce.ECLTransactionRequirementsInterface;
import com.fenterio.commerce.ECLUpdateKeysListener;
import com.fenterio.commerce.common.ECCError;
import com.fenterio.commerce.common.ECLServerType;
import com.fenterio.commerce.datatype.ECLConnectionMethod;
import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLMoney;
import com.galdanex.kasa.models.ICustomCallback;
import com.galdanex.kasa.models.IFenterioServiceListener;

import nornelin.android.os.AndroidHandler;
import nornelin.content.Context;
import nornelin.content.android.AndroidContext;

import java.util.List;

/**
 * Drives the Fenterio commerce SDK. It configures and initializes one merchant account, runs one
 * card sale at a time, and relays USB attach and detach broadcasts to the listener.
 */
public class FenterioService {
    /**
     * These action strings are matched both by the intent filter and by the receiver's switch, so
     * the two must stay identical.
     */
    private final String ACTION_USB_DEVICE_ATTACHED = "android.hardware.usb.action.USB_DEVICE_ATTACHED";
    private final String ACTION_USB_DEVICE_DETACHED = "android.hardware.usb.action.USB_DEVICE_DETACHED";

    private final String PERSISTENT_PREFERENCES_NAME = "com.galdanex.kasa.services.fenterio";

    private Application _application;
    private SharedPreferences _preferences;
    private IFenterioServiceListener _listener;
    private BroadcastReceiver _broadcastReceiver;

    /**
     * Configuration cached by configure. isConfigured needs all seven fields non-null, and the
     * account listener reads them whenever the SDK asks.
     */
    private String _merchantId;
    private String _userId;
    private String _pin;
    private String _vendorId;
    private String _vendorAppName;
    private String _vendorAppVersion;
    private ECLServerType _serverType;

    /**
     * Together these decide isInitialized. Separate account listener callbacks set them, and
     * resetInitialization clears them together.
     */
    private ECLAccountInterface _account;
    private ECLCurrencyCode _currency;
    /**
     * Live sale state; a non-null value in any of the three fields blocks a new sale until
     * resetTransaction clears them.
     */
    private ECLCurrencyTransactionInterface _transaction;
    private ECLCardTenderInterface _tender;
    private ECLTransactionProcessingListener _transactionlistener;

    public FenterioService(Application application, IFenterioServiceListener listener) {
        _application = application;
        _listener = listener;

        // MODE_PRIVATE limits the file to this app, and this one preferences object backs every
        // persistent-settings adapter created later.
        _preferences = _application.getSharedPreferences(PERSISTENT_PREFERENCES_NAME, android.content.Context.MODE_PRIVATE);

        // The receiver is registered once per instance here and is released only by close.
        registerReceiver();
    }

    public void close() {
        unregisterReceiver();
    }

    public void configure(String merchantId, String userId, String pin, String vendorId, String vendorAppName, String vendorAppVersion, ECLServerType serverType) {
        // Cache configuration values to use on the next initialize call.
        // Reset initialization so the Fenterio account is recreated with the new configuration.
        _merchantId = merchantId;
        _userId = userId;
        _pin = pin;
        _vendorId = vendorId;
        _vendorAppName = vendorAppName;
        _vendorAppVersion = vendorAppVersion;
        _serverType = serverType;
        // Clearing the account and currency makes isInitialized false, so the next initialize
        // builds a fresh account from these values. Fields of a pending sale are left untouched.
        resetInitialization();
    }

    public void initialize(final ICustomCallback<Void, ECCError> callback) {
        // Initializes the Fenterio account.
        // On initialize failure the state is reset, so the next call initializes again.

        if (!isConfigured()) {
            // Fails at once, before touching the SDK, when any of the seven configuration values
            // is null.
            callback.onFailure(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderCannotConfigure));
            return;
        }

        // Calls after a successful setup report success without creating a second account.
        if (isInitialized()) {
            callback.onSuccess(null);
            return;
        }

        // Registers the context and library
        ECCError error = ECLCommerceAndroid.initialize(_application);
        // A non-null error from library setup ends the call before any account is requested or
        // listener event fires.
        if (error != null) {
            callback.onFailure(error);
            return;
        }

        // Create the dispatcher for the account
        final nornelin.content.Context context = new AndroidContext(_application);
        final AndroidHandler handler = new AndroidHandler();
        final ECLDispatcher dispatcher = new ECLDispatcher(handler);

        // Creates the account listener
        IFenterioAccountListener accountListener = new IFenterioAccountListener() {
            @Override
            public nornelin.content.Context getApplicationContext() {
                return context;
            }

            @Override
            public void accountDidInitialize(ECLAccountInterface account) {
                // Only the account is stored here; isInitialized stays false until the currency
                // callback also supplies _currency.
                _account = account;
                // setUpdateKeysListener reads _account, so it must run after the assignment above.
                setUpdateKeysListener();
            }

            @Override
            public void accountDidFailToInitialize(ECLAccountInterface account, ECCError error) {
                // The caller hears of the failure first, and then the state is cleared, so a
                // retried initialize starts from scratch.
                callback.onFailure(error);
                resetInitialization();
            }

            @Override
            public void accountDefaultCurrencyDidChange(ECLAccountInterface account, ECLCurrencyCode currency) {
                // sale builds its ECLMoney from this value, so a currency change applies to the
                // next sale.
                _currency = currency;
            }

            @Override
            public ECLServerType getServerType() {
                return _serverType;
            }

            // Each credential getter wraps the field's current value in a new ECCSensitiveData at
            // request time, rather than capturing it when the listener is built.
            @Override
            public ECCSensitiveData getMerchantId(ECLAccountInterface account) {
                return new ECCSensitiveData(_merchantId);
            }

            @Override
            public ECCSensitiveData getUserId(ECLAccountInterface account) {
                return new ECCSensitiveData(_userId);
            }

            @Override
            public ECCSensitiveData getPin(ECLAccountInterface account) {
                return new ECCSensitiveData(_pin);
            }

            @Override
            public ECCSensitiveData getVendorId(ECLAccountInterface account) {
                return new ECCSensitiveData(_vendorId);
            }

            @Override
            public ECCSensitiveData getVendorAppName(ECLAccountInterface account) {
                return new ECCSensitiveData(_vendorAppName);
            }

            @Override
            public ECCSensitiveData getVendorAppVersion(ECLAccountInterface account) {
                return new ECCSensitiveData(_vendorAppVersion);
            }

            @Override
            public ECLPersistentSettingsInterface getPersistentSettings() {
                // The adapter maps SDK settings onto string entries of the private preferences
                // file. apply writes asynchronously, and a missing key reads back as null.
                return new ECLPersistentSettingsInterface() {
                    @Override
                    public void saveSetting(String key, String value) {
                        _preferences.edit().putString(key, value).apply();
                    }

                    @Override
                    public String retrieveSettingForKey(String key) {
                        return _preferences.getString(key, null);
                    }

                    @Override
                    public void clearSettingForKey(String key) {
                        _preferences.edit().remove(key).apply();
                    }
                };
            }

            @Override
            public void accountInformationRetrievalDidSucceed(ECLAccountInterface account, ECLAccountInformation information) {
                _account = account;
                // Success is reported only here, after account information arrives, not when the
                // account itself initializes.
                callback.onSuccess(null);
            }

            @Override
            public void accountInformationRetrievalDidFail(ECLAccountInterface account, ECCError error) {
                callback.onFailure(error);
                resetInitialization();
            }

            @Override
            public ECLProxyInfo getProxyInfo() {
                return null;
            }
        };

        // The listener is notified before createAccount, so this event comes before any account
        // callback of this attempt.
        _listener.accountInitialization();
        ECLCommerce.createAccount(accountListener, dispatcher);
    }

    /**
     * total goes into ECLMoney in the account's current currency with no conversion, and reference
     * becomes the merchant transaction reference.
     */
    public void sale(String reference, long total, final ICustomCallback<ECLCardTransactionOutcome, ECCError> callback) {
        // Creates an Fenterio sale transaction and starts processing it.
        // Transaction state is reset when the transaction completes, fails or is canceled.

        if (!isInitialized()) {
            // Both guards fail fast without touching the SDK: first for an uninitialized account,
            // then for a sale already pending.
            callback.onFailure(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderNotInitialized));
            return;
        }

        if (isTransactionPending()) {
            callback.onFailure(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionOtherTransactionBeingProcessed));
            return;
        }

        ECLMoney money = new ECLMoney(_currency, total);
        // The transaction and tender come from the account's transaction processor and are stored
        // before processing, so isTransactionPending is true from here on.
        _transaction = _account.getTransactionProcessor().createSaleTransactionWithSubtotal(money);
        _transaction.setMerchantTransactionReference(reference);
        _transaction.setGratuity(null);

        _tender = _account.getTransactionProcessor().createCardTender();
        // With partial approval allowed, the approved amount in the outcome may be lower than the
        // requested total.
        _tender.setPartialApprovalAllowed(true);
        _tender.cancelSignature(); // disable signature capture

        // Device search and progress events go to the service listener. The reader-choice and
        // information requests only reach the empty log method.
        _transactionlistener = new ECLTransactionProcessingListener() {
            @Override
            public void uponSearchingDevice(ECLConnectionMethod connectionMethod) {
                _listener.deviceDetection();
            }

            @Override
            public void shouldSetCardReaderToUse(ECLTransactionInterface transaction, ECLTenderInterface tender, List<String> list) {
                log("shouldSetCardReaderToUse");
            }

            @Override
            public void shouldProvideInformation(ECLTransactionInterface transaction, ECLTenderInterface tender, ECLTransactionRequirementsInterface transactionRequirementsInterface, ECLTenderRequirementsInterface tenderRequirementsInterface) {
                log("shouldProvideInformation");
            }

            @Override
            public void transactionProgress(ECLTransactionProgress progress, ECLTransactionInterface transaction, ECLTenderInterface tender) {
                _listener.transactionProgress(progress);
            }

            @Override
            public void transactionDidCancel(ECLTransactionInterface transactionInterface, ECLTenderInterface tenderInterface) {
                ECLCommerceError error = new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionCanceled);
                callback.onFailure(error);
                // Each terminal callback reports to the caller first and then clears the three
                // transaction fields. Until that reset runs, a new sale is still rejected as
                // pending.
                resetTransaction();
            }

            @Override
            public void transactionDidFail(ECLTransactionInterface transaction, ECLTenderInterface tender, List<ECCError> errors) {
                // A single error passes through unchanged. Any other count, including zero,
                // becomes one ECLTransactionFailure error that nests each entry; two errors, for
                // example, give a wrapper holding two nested errors.
                ECCError error = errors.size() == 1
                        ? errors.get(0)
                        : combineErrors(ECLCommerceError.Codes.ECLTransactionFailure, errors);
                callback.onFailure(error);
                resetTransaction();
            }

            @Override
            public void transactionDidComplete(ECLTransactionInterface transactionInterface, ECLTenderInterface tenderInterface, ECLTransactionOutcome transactionOutcome) {
                // The cast matches the tender, because this method only ever creates a card
                // tender.
                callback.onSuccess((ECLCardTransactionOutcome)transactionOutcome);
                resetTransaction();
            }

            private void log(String message) {
            }
        };

        // Processing uses the stored transaction, tender and listener, and results arrive later
        // through that listener rather than from sale's return.
        _account.getTransactionProcessor().processTransaction(_transaction, _tender, _transactionlistener);
    }

    /**
     * Does nothing when no sale is pending. The same three objects that started the sale are
     * passed back, and state is cleared only by a terminal listener callback, not here.
     */
    public void cancelTransaction() {
        // Force cancellation of any pending Fenterio transactions

        if (isTransactionPending())
            _account.getTransactionProcessor().cancelTransaction(_transaction, _tender, _transactionlistener);
    }

    private boolean isConfigured() {
        return _merchantId != null
                && _userId != null
                && _pin != null
                && _vendorId != null
                && _vendorAppName != null
                && _vendorAppVersion != null
                && _serverType != null;
    }

    /**
     * Both values are required, because sale needs the account's processor and its currency.
     */
    private boolean isInitialized() {
        return _account != null && _currency != null;
    }

    private void resetInitialization() {
        _account = null;
        _currency = null;
    }

    /**
     * A single non-null field counts as pending, so a partly set state still blocks a new sale.
     */
    private boolean isTransactionPending() {
        return _transaction != null
                || _tender != null
                || _transactionlistener != null;
    }

    private void resetTransaction() {
        _transaction = null;
        _tender = null;
        _transactionlistener = null;
    }

    private void registerReceiver() {
        // The switch compares the action string with the two constants, and any other action
        // produces no listener call.
        _broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context context, Intent intent) {
                // Fire listener events when a usb device is attached and detached.

                switch (intent.getAction()) {
                    case ACTION_USB_DEVICE_ATTACHED:
                        _listener.deviceConnected();
                        break;

                    case ACTION_USB_DEVICE_DETACHED:
                        _listener.deviceDisconnected();
                        break;
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_USB_DEVICE_ATTACHED);
        intentFilter.addAction(ACTION_USB_DEVICE_DETACHED);

        _application.registerReceiver(_broadcastReceiver, intentFilter);
    }

    private void unregisterReceiver() {
        _application.unregisterReceiver(_broadcastReceiver);
    }

    /**
     * Builds one error with the given code and nests each input error in list order.
     */
    private ECCError combineErrors(ECLCommerceError.Codes code, List<ECCError> errors) {
        ECLCommerceError combined = new ECLCommerceError(code);
        for (ECCError error : errors)
            combined.addNestedError(error);
        return combined;
    }

    private void setUpdateKeysListener() {
        // Only progress is forwarded. Completion and failure of the key update have empty
        // handlers, so the listener gets no end event.
        _account.setUpdateKeysListener(new ECLUpdateKeysListener() {
            @Override
            public void updateKeysProgress(ECLTransactionProgress progress) {
                _listener.updateKeysProgress(progress);
            }

            @Override
            public void updateKeysCompleted() {

            }

            @Override
            public void updateKeysFailed(ECCError eccError) {

            }
        });
    }
}
