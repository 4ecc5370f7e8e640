/*
 * Account whose constructor wires device providers, a transaction processor, a historian and a
 * receipt processor to two HTTP transports, then posts an initialization notice and a first
 * account-information retrieval. Each retrieval runs on a new thread: it checks credentials built
 * from the listener, claims a single in-flight slot, and sends a request whose handler reports
 * back to this account, which is itself a retrieval listener. The success and failure callbacks
 * store the result or the error. Then, on the dispatcher, they notify the account listener,
 * release the claimed retrieval listener and finish any pending validation. retrievalListener and
 * validationListener are one-shot slots, each emptied by its take method when answered.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;
import com.fenterio.commerce.common.ECLServerType;
import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLSessionKeyType;

import nornelin.provider.Settings;

import java.lang.reflect.Constructor;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.EnumSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ConvergeAccount extends BaseAccount implements ECLAccountInformationRetrievalListener
{
	private static final Logger log = LoggerFactory.getLogger(ConvergeAccount.class);
    /**
     * Pending validation, set by requestValidation and emptied by takeValidationListener when a
     * retrieval result or an in-progress rejection reaches it.
     */
    protected ECLAccountValidationListener validationListener;
    /**
     * Listener of the one retrieval in flight. Non-null means a retrieval is claimed, and
     * takeRetrievalListener empties it when the result is delivered.
     */
    private ECLAccountInformationRetrievalListener retrievalListener;
    /**
     * Last successfully retrieved information; null until the first success and left in place by a
     * later failure.
     */
    private ECLAccountInformation accountInformation;
    /**
     * Error of the latest failed retrieval, reset to null on success.
     */
    private ECCError error;

    /**
     * Resolves the transaction endpoint from the listener's current server type on each call, so a
     * changed server type takes effect without rebuilding the transport; it supplies no username
     * or password.
     */
    private final ECCTransportServerInfo primaryServerInfo = new ECCTransportServerInfo() {
        @Override
        public URL getUrl() throws MalformedURLException {
            return ServerUrls.processUrl( getServerType2() );
        }
        @Override
        public ECLProxyInfo getProxyInfo() {
            return getConvergeListener().getProxyInfo();
        }
        @Override
        public boolean isExternal() {
            return ServerUrls.isExternal( getServerType2() );
        }
        @Override
        public ECCSensitiveData getUsername() {
            return null;
        }
        @Override
        public ECCSensitiveData getPassword() {
            return null;
        }
    };
    /**
     * Used for transactions, history search, email receipts, key updates and session keys.
     */
    private final HttpTransport primaryTransport = new HttpTransport( primaryServerInfo, ECLCommerce.commerceFactories.getBase64() );
            
    /**
     * Same as the primary info except that the URL comes from ServerUrls.accountUrl; only account
     * retrieval uses its transport.
     */
    private final ECCTransportServerInfo secondaryServerInfo = new ECCTransportServerInfo() {
        @Override
        public URL getUrl() throws MalformedURLException {
            return ServerUrls.accountUrl( getServerType2() );
        }
        @Override
        public ECLProxyInfo getProxyInfo() throws ECLCommerceException {
            return getConvergeListener().getProxyInfo();
        }
        @Override
        public boolean isExternal() {
            return ServerUrls.isExternal( getServerType2() );
        }
        @Override
        public ECCSensitiveData getUsername() {
            return null;
        }
        @Override
        public ECCSensitiveData getPassword() {
            return null;
        }
    };
    private final HttpTransport secondaryTransport = new HttpTransport( secondaryServerInfo, ECLCommerce.commerceFactories.getBase64() );
            
    /**
     * Only an ECLConvergeAccountListener is taken, because getConvergeListener casts the stored
     * listener to that type wherever it is used.
     */
    public ConvergeAccount( ECLConvergeAccountListener listener, ECLDispatcher dispatcher )
    {
        super( listener, dispatcher );

        Set<DeviceProvider<ECLCardReaderInterface>> convergeCardReaders = ECLCommerce.commerceFactories.getConvergeCardReaders();
        if ( convergeCardReaders != null ) {
            // Nothing in the constructor chain has set terminalConfiguration yet, so providers get
            // null here; the configuration from the first retrieval is pushed to them later by
            // setTerminalConfiguration.
            final ECLTerminalConfiguration config = this.getTerminalConfiguration();
            ECLPersistentSettingsInterface settings = getConvergeListener().getPersistentSettings();
            for ( DeviceProvider<ECLCardReaderInterface> provider : convergeCardReaders ) {
                provider.setTerminalConfiguration( config );
                provider.setPersistentSettings( settings );
                cardReaders.addProvider( provider );
            }
        }

        Set<DeviceProvider<ECLPrinterInterface>> convergePrinters = ECLCommerce.commerceFactories.getConvergePrinters();
        if ( convergePrinters != null ) {
            for ( DeviceProvider<ECLPrinterInterface> provider : convergePrinters ) {
                printers.addProvider( provider );
            }
        }

        Set<DeviceProvider<ECLCheckReaderInterface>> convergeCheckReaders = ECLCommerce.commerceFactories.getConvergeCheckReaders();
        if ( convergeCheckReaders != null ) {
            for ( DeviceProvider<ECLCheckReaderInterface> provider : convergeCheckReaders ) {
                checkReaders.addProvider( provider );
            }
        }

        TransactionRequestFactory transactionRequestFactory = new TransactionRequestFactory(this);
        // Tries the optional processor class by reflection first; any failure yields null, and the
        // standard CardCashTransactionProcessor is used instead.
        transactionProcessor = createTransactionProcessor( this, this.dispatcher, primaryTransport, cardReaders, transactionRequestFactory );
        if (transactionProcessor == null) {
            transactionProcessor = new CardCashTransactionProcessor( this, this.dispatcher, primaryTransport, cardReaders, transactionRequestFactory );
        }
        // Must follow processor creation, because configureServerType casts transactionProcessor
        // and would fail on null.
        configureServerType();
        historian = new TransactionSearchOperation( primaryTransport, this );
        receiptProcessor = new EmailReceiptOperation( this.dispatcher, this, primaryTransport );

        final ConvergeAccount account = this;
        // Posted so that the initialization notice and the first retrieval run on the dispatcher
        // after the constructor returns. The retrieval uses this account as its listener, so its
        // result lands in this account's own callbacks.
        this.dispatcher.postRunnable( new Runnable() { public void run() {
            notifyAccountInitialized();
            retrieveAccountInfo( account, false );
        }});
    }
    
    /**
     * Both processor branches produce a CardCashTransactionProcessor, so the cast holds. Card
     * reading and reader auto-reconnect are enabled only for the PROD server type, and this runs
     * again on every propertiesDidChange.
     */
    private void configureServerType() {
        // CardCash-specific setting
        ((CardCashTransactionProcessor)transactionProcessor).setCardReaderEnabled(isProduction());

        cardReaders.setAutoReconnect(isProduction());
    }

    private boolean isProduction() {
        return getConvergeListener().getServerType() == ECLServerType.PROD;
    }

    void notifyAccountInitialized() {
        log.info("accountDidInitialize");
        accountListener.accountDidInitialize(this);
    }

    public ECLConvergeAccountListener getConvergeListener() {
        return (ECLConvergeAccountListener)accountListener;
    }

    public ECLServerType getServerType2() {
        return getConvergeListener().getServerType();
    }

    @Override
    public void appDidBecomeActive() {
        super.appDidBecomeActive();
        cardReaders.applicationMovingToForeground();
    }

    @Override
    public void appWillResignActive() {
        super.appWillResignActive();
        cardReaders.applicationMovingToBackground();
    }

    ECLCurrencyCode getCurrencyCode() {
        // The field is read once into a local, so the null check and the read use the same object
        // even if a retrieval replaces it in between.
        ECLAccountInformation accountInformation = this.accountInformation;
        return accountInformation != null ? accountInformation.getCurrencyCode() : null;

    }

    /**
     * This method gets called whenever the client properties change. It will call back to the client object with the
     * results of the validation of the attributes.
     * @param listener the listener being passed in to retrieve a validation callback
     */
    @Override
    public void propertiesDidChange(ECLAccountValidationListener listener) {
        // Server-type settings are refreshed first, so the processor and readers match the new
        // properties before the account is checked again.
        configureServerType();
        requestValidation(listener);
    }

    /**
     * This method request validates the account. It will call back to the client object about the
     * result.
     */
    @Override
    public void requestValidation( ECLAccountValidationListener listener )
    {
        // Replaces any earlier pending validation. A validation is just a retrieval with this
        // account as listener, finished in this account's success or failure callback.
        validationListener = listener;
        retrieveAccountInfo(this, false);
    }

    /**
	 * Retrieve the account information including credentials
	 * @param listener a {@link ECLAccountInformationRetrievalListener}
     */
    @Override
    protected void retrieveAccountInfo( final ECLAccountInformationRetrievalListener listener, boolean includeAccount )
    {
        // Credentials are read on the caller's thread; all checks and the send happen on a new
        // thread, so every outcome, including the credential failures, reaches the listener off
        // the caller's thread.
        final ClientCredentials credentials = buildCredentials();

        final ConvergeAccount account = this;

        Thread thread = new Thread() { public void run() {

			if ( credentials == null )
			{
				listener.accountInformationRetrievalDidFail( account, new ECLCommerceError( ECLCommerceError.Codes.ECLAccountInvalidCredentials ) );
			}
			else if ( credentials.getMerchantId() == null || credentials.getUserId() == null || credentials.getPin() == null )
			{
				// normalizeData turns blank values into null, so, for example, a pin of "   "
				// fails here with ECLAccountInvalidCredentials.
				listener.accountInformationRetrievalDidFail( account, new ECLCommerceError( ECLCommerceError.Codes.ECLAccountInvalidCredentials ) );
			}
			else if ( credentials.getVendorId() == null || credentials.getVendorAppName() == null || credentials.getVendorAppVersion() == null )
			{
				// Vendor fields are checked only after the merchant fields pass, so when both
				// groups are missing the credentials error is the one reported.
				listener.accountInformationRetrievalDidFail( account, new ECLCommerceError( ECLCommerceError.Codes.ECLAccountInvalidVendorInfo ) );
			}
			else if ( !claimRetrieval( listener ) )
			{
				// A validation hears of it directly: through this account's retrieval callback it
				// would end the retrieval in flight, whose result would then reach no one.
				ECCError inProgress = new ECLCommerceError( ECLCommerceError.Codes.ECLAccountRetrievalInProgress );
				if ( listener == account && validationListener != null )
				{
					takeValidationListener().accountDidFailToValidate( account, inProgress );
				}
				else
				{
					// The caller's listener is told directly, and the retrieval already in flight
					// keeps its claimed listener.
					listener.accountInformationRetrievalDidFail( account, inProgress );
				}
			}
			else
			{
                AccountRetrievalRequest request =
                        new AccountRetrievalRequest( getTerminalConfiguration(), credentials );
                // The handler reports to this account, not to the claimed listener; this account's
                // callbacks then pass the result on to whatever retrievalListener holds.
                AccountRetrievalHandler requestHandler = new AccountRetrievalHandler( request, account );
				requestHandler.sendRequestForAccount( account, secondaryTransport );
			}
        }};
        thread.start();
	}

    /**
     * Example: " abc1 " gives "abc1", or "ABC1" when updateToUppercase is true; null, null text
     * and whitespace-only text all give null. Each non-null result is a new object.
     */
    ECCSensitiveData normalizeData( ECCSensitiveData data, boolean updateToUppercase )
    {
        if ( data == null )
        {
            return null;
        }
        else if ( data.getData() == null || data.getData().trim().length() == 0 )
        {
            return null;
        }
        else if ( updateToUppercase )
        {
            return new ECCSensitiveData( data.getData().trim().toUpperCase() );
        }
        else
        {
            return new ECCSensitiveData( data.getData().trim() );
        }
    }

	/**
	 * [ Internal Use Only ]
	 * 
	 * Returns the current login credentials
	 * 
	 * @return the credentials to use
	 */
	ClientCredentials buildCredentials() {
        ECLConvergeAccountListener convergeAccountListener = getConvergeListener();
        ECCSensitiveData merchantId = normalizeData( convergeAccountListener.getMerchantId(this), false );
        ECCSensitiveData userId = normalizeData( convergeAccountListener.getUserId(this), false );
        ECCSensitiveData pin = normalizeData( convergeAccountListener.getPin(this), false );
        // Vendor values are uppercased, while merchant ID, user ID and PIN are only trimmed and
        // keep their case.
        ECCSensitiveData vendorId = normalizeData( convergeAccountListener.getVendorId(this), true );
        ECCSensitiveData vendorAppName = normalizeData( convergeAccountListener.getVendorAppName(this), true );
        ECCSensitiveData vendorAppVersion = normalizeData( convergeAccountListener.getVendorAppVersion(this), true );

        ClientCredentials credentials = new ClientCredentials(
                merchantId,
                userId,
                pin,
                vendorId,
                vendorAppName,
                vendorAppVersion );
        // Platform, platform version and device ID are taken from the listener's application
        // context, which is dereferenced here and so must not be null.
        credentials.setPlatform( Settings.Secure.getPlatform( convergeAccountListener.getApplicationContext().getContentResolver() ) );
        credentials.setPlatformVersion( Settings.Secure.getPlatformVersion( convergeAccountListener.getApplicationContext().getContentResolver() ) );
        credentials.setMobileId( DeviceIdHelper.getDeviceId( convergeAccountListener.getApplicationContext() ) );
        
        return credentials;
    }

    @Override
    public void accountInformationRetrievalDidSucceed( ECLAccountInterface account, ECLAccountInformation accountInformation )
    {
        // A success clears any earlier error. The default-currency change is reported only when a
        // currency code is present.
        error = null;
        // Stored right away, before the posted notices run, so getAccountInformation and
        // getCurrencyCode see the new value at once.
        this.accountInformation = accountInformation;

        {
            try {
                final ConvergeAccount acct = this;
                this.dispatcher.postRunnable(new Runnable() {
                    public void run() {
                        // Read from the field when the runnable runs, so if a later success
                        // replaced it in the meantime, that newer value is reported.
                        if ( acct.accountInformation.getCurrencyCode() != null ) {
                            getAccountListener().accountDefaultCurrencyDidChange( acct, acct.accountInformation.getCurrencyCode() );
                        }
                        ECLAccountInformationRetrievalListener accountRetrievalListener = null;
                        // The account listener is notified, through a dispatching wrapper, only if
                        // it also implements the retrieval-listener interface.
                        if (accountListener instanceof ECLAccountInformationRetrievalListener) {
                            accountRetrievalListener = (ECLAccountInformationRetrievalListener) accountListener;
                            AccountInformationDispatchingListener afterRetrievedListener = new AccountInformationDispatchingListener(accountRetrievalListener, dispatcher);
                            afterRetrievedListener.accountInformationRetrievalDidSucceed(acct, acct.accountInformation);
                        }
                        if ( retrievalListener != null ) {
                            // A claimed listener that is the account listener, or a wrapper around
                            // it, was already notified above; one that is this account would rerun
                            // this method if called. In both cases the slot is only emptied.
                            if ( isCurrentRetrievalListener(accountRetrievalListener) || isCurrentRetrievalListener(acct)) {
                                takeRetrievalListener();
                            } else {
                                takeRetrievalListener().accountInformationRetrievalDidSucceed( acct, acct.accountInformation );
                            }
                        }
                        // A pending validation completes here and its slot is emptied, so each
                        // requestValidation gets one answer.
                        if (validationListener != null) {
                            takeValidationListener().accountDidValidate( acct );
                        }
                    }
                });
            } catch ( IllegalArgumentException ex ) {
                // If posting throws IllegalArgumentException, no listener is notified, and the
                // stored information is left without a currency code.
                accountInformation.setCurrencyCode(null);
            }
        }
    }

    @Override
    public void accountInformationRetrievalDidFail( final ECLAccountInterface account, final ECCError error ) {
        // Stored immediately, so getError reflects the failure before the posted notices run;
        // accountInformation keeps its last successful value.
        this.error = error;

        final ConvergeAccount acct = this;
        // Notices run on the dispatcher in the same order as on success: the account listener,
        // then the claimed retrieval listener, then a pending validation.
        this.dispatcher.postRunnable(new Runnable() {
            public void run() {
                ECLAccountInformationRetrievalListener accountRetrievalListener = null;
                if (accountListener instanceof ECLAccountInformationRetrievalListener) {
                    accountRetrievalListener = (ECLAccountInformationRetrievalListener) accountListener;
                    AccountInformationDispatchingListener afterFailedToRetrieveListener = new AccountInformationDispatchingListener(accountRetrievalListener, dispatcher);
                    afterFailedToRetrieveListener.accountInformationRetrievalDidFail(account, error);
                }
                if ( retrievalListener != null ) {
                    if ( isCurrentRetrievalListener( accountRetrievalListener ) || isCurrentRetrievalListener( acct ) ) {
                        takeRetrievalListener();
                    } else{
                        takeRetrievalListener().accountInformationRetrievalDidFail(account, error);
                    }
                }
                if (validationListener != null) {
                    takeValidationListener().accountDidFailToValidate(account, error);
                } else {
                    // When no validation is waiting, the failure is only logged after the
                    // listeners above are told.
                    log.error("Account validation error: {}", error);
                }
            }
        });
    }

    /**
     * Reads and clears in one step, so a validation listener is answered at most once.
     */
    private ECLAccountValidationListener takeValidationListener() {
        ECLAccountValidationListener validationListener = this.validationListener;
        this.validationListener = null;
        return validationListener;
    }

    /**
     * Synchronized with takeRetrievalListener. When two retrievals overlap, only the first claims
     * the slot, and the second is rejected with ECLAccountRetrievalInProgress until a result
     * empties it.
     */
    private synchronized boolean claimRetrieval( ECLAccountInformationRetrievalListener listener ) {
        if ( retrievalListener != null ) {
            return false;
        }
        retrievalListener = listener;
        return true;
    }

    /**
     * Returns the claimed listener and frees the slot in one synchronized step, so the next
     * retrieval can claim it.
     */
    private synchronized ECLAccountInformationRetrievalListener takeRetrievalListener() {
        ECLAccountInformationRetrievalListener retrievalListener = this.retrievalListener;
        this.retrievalListener = null;
        return retrievalListener;
    }

    @Override
    ECLAccountInformation getAccountInformation() {
        return accountInformation;
    }

    public ECCError getError() {
        return error;
    }

    @Override
    public void processCardReader(CardReader cardReader) {
        TransactionRequestFactory transactionRequestFactory = new TransactionRequestFactory(this);
        BaseCommerceRequest request = transactionRequestFactory.createBasicHandler();
        KeyUpdateReceiver transportReceiver = new KeyUpdateReceiver(updateKeysListener, cardReader);
        boolean sent = primaryTransport.send(request, transportReceiver);

        // A send that returns false is reported as ECLTransactionRequestBad, but only when a keys
        // listener is set; otherwise nothing is reported.
        if (!sent && updateKeysListener != null) {
            ECLCommerceError error =
                    new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionRequestBad);
            updateKeysListener.updateKeysFailed(error);
        }
    }

    @Override
    public void retrieveSessionKeys(final EnumSet<ECLSessionKeyType> requestedKeyTypes,
                                    final ECLAccountRetrieveSessionKeysListener calledBack) {
        // Builds fresh credentials without the blank-field checks that retrieveAccountInfo
        // applies; the receiver sends the request over the primary transport.
        SessionKeysRetrieval sessionKeysRetrieval = new SessionKeysRetrieval(getTerminalConfiguration(),
                buildCredentials());
        new SessionKeysRetrievalReceiver(sessionKeysRetrieval, calledBack).execute(this, primaryTransport);
    }

    private CardCashTransactionProcessor createTransactionProcessor(BaseAccount account, ECLDispatcher dispatcher, HttpTransport primaryTransport, DeviceManager2<ECLCardReaderInterface> cardReaders, TransactionRequestFactory transactionRequestFactory) {
        try {
            ClassLoader loader = getClass().getClassLoader();
            // Loaded without initialization. A missing class, a constructor not matching these
            // five parameter types, a throwing constructor or a failed cast all land in the catch
            // and give null.
            Class type = Class.forName("com.fenterio.commerce.ConvergeTransactionProcessorPlus", false, loader);
            if (type != null) {
                Class[] paramTypes = {BaseAccount.class, ECLDispatcher.class, HttpTransport.class, DeviceManager2.class, TransactionRequestFactory.class };
                Constructor constructor;
                constructor = type.getDeclaredConstructor( paramTypes );

                Object[] args = { account, dispatcher, primaryTransport, cardReaders, transactionRequestFactory };
                return (CardCashTransactionProcessor) constructor.newInstance(args);
            }
        } catch (Exception e) {
            // ConvergeTransactionProcessorPlus is not available; the caller falls back to the standard processor
        }

        return null;
    }

    /**
     * True when the listener is the claimed one itself, or when the claimed one is an
     * AccountInformationDispatchingListener whose isDelegate accepts it; a null listener never
     * matches.
     */
    private boolean isCurrentRetrievalListener(ECLAccountInformationRetrievalListener listener) {
        if (listener == null) {
            return false;
        }

        if (listener == retrievalListener) {
            return true;
        }
        if (retrievalListener instanceof AccountInformationDispatchingListener) {
            final AccountInformationDispatchingListener listener1 = (AccountInformationDispatchingListener) retrievalListener;
            return listener1.isDelegate(listener);
        }
        return false;
    }
}
