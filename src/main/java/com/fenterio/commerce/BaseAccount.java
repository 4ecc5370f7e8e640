package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.commerce.datatype.ECLLanguageCode;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLLanguageUtils;
import com.fenterio.commerce.datatype.ECLSessionKeyType;

import java.util.EnumSet;
import java.util.Set;

/**
 * Provides basic account and payment gateway functionality.
 */
abstract class BaseAccount implements ECLAccountInterface {

    /**
     * TransactionProcessor created specific to this account's payment gateway for processing.
     */
    protected ECLTransactionProcessorInterface transactionProcessor;

    /**
     * ReceiptProcessor created specific to this account's payment gateway for processing.
     */
    protected ECLReceiptProcessorInterface     receiptProcessor;

    /**
     * Can be used to anlayze activity and statistics of the device and affiliated Fenterio systems.
     */
    protected ECLHistorianInterface            historian;

    /**
     * {@link ECLUpdateKeysListener} associated with this Account
     */
    protected ECLUpdateKeysListener            updateKeysListener;

    /**
     * Used to store the terminal configuration (e.g. local language)
     */
    protected ECLTerminalConfiguration         terminalConfiguration;

    /**
     * An {@link ECLDispatcher} which the account will use to communicate to the delegate.
     */
    protected ECLDispatcher                    dispatcher;

    /**
     * A {@link ECLAccountListener}
     */
    protected ECLAccountListener               accountListener;

    /**
     * A manager for card reader devices for the account. Provides a collection of
     * card reader devices which this account may connect to for charging.
     */
    protected DeviceManager2<ECLCardReaderInterface> cardReaders;

    /**
     * A manager for printer devices for the account. Can possibly provide
     * printer devices which this account may connect (if drivers installed) in order to print out
     * receipts (in case they are not to be emailed).
     */
    protected DeviceManager2<ECLPrinterInterface> printers;

    /**
     * A manager for check reader devices for the account. Can possibly provide
     * check reader devices which this account may connect to (if drivers installed).
     */
    protected DeviceManager2<ECLCheckReaderInterface> checkReaders;

    /**
     * {@inheritDoc}
     */
    @Override
    public ECLDevicesInterface getPrinters() {
        // Printers are exposed through the same manager that getPrinterDevices returns.
        return getPrinterDevices();
    }

    /**
     * Constructor.
     * @param listener the listener to use for account information.
     * @param dispatcher the dispatcher to use for execution.
     */
    protected BaseAccount( ECLAccountListener listener, ECLDispatcher dispatcher )
    {
        this.dispatcher = dispatcher;
        this.accountListener = listener;

        // Each device manager gets the account's dispatcher plus the shared commerce-factory
        // dispatcher. The managers start empty, and subclass constructors add providers
        // afterwards.
        cardReaders = new DeviceManager2<ECLCardReaderInterface>( this.dispatcher, ECLCommerce.commerceFactories.getDispatcher() );
        printers = new DeviceManager2<ECLPrinterInterface>( this.dispatcher, ECLCommerce.commerceFactories.getDispatcher() );
        checkReaders = new DeviceManager2<ECLCheckReaderInterface>( this.dispatcher, ECLCommerce.commerceFactories.getDispatcher() );
    }


    ECLAccountListener getAccountListener() {
        return accountListener;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void validateAccount( ECLAccountValidationListener listener )
    {
        // The listener is wrapped so that validation results reach it through this account's
        // dispatcher.
        requestValidation(new DispatchingAccountValidationListener(listener, this.dispatcher));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void retrieveAccountInformation( ECLAccountInformationRetrievalListener listener )
    {
        // Plain retrieval passes includeAccount as false; retrieveAccountInformationWithUpdate
        // passes true.
        retrieveAccountInfo(new AccountInformationDispatchingListener(listener, this.dispatcher), false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void retrieveAccountInformationWithUpdate( ECLAccountInformationRetrievalListener listener ) {
        retrieveAccountInfo(new AccountInformationDispatchingListener(listener, this.dispatcher), true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ECLEnvironmentInfo getEnvironmentInfo() {
        return ECLEnvironmentInfo.getInstance( ECLCommerce.commerceFactories );
    }

    ECLDispatcher getDispatcher() {
        return dispatcher;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ECLTransactionProcessorInterface getTransactionProcessor() {
        return transactionProcessor;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ECLReceiptProcessorInterface getReceiptProcessor() {
        return receiptProcessor;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ECLHistorianInterface getHistorian() {
        return historian;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ECLDevicesInterface<ECLCardReaderInterface> getCardReaders() {
        return cardReaders;
    }
    public DeviceManager2<ECLPrinterInterface> getPrinterDevices() {
        return printers;
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public ECLDevicesInterface<ECLCheckReaderInterface> getCheckReaders() {
        return checkReaders;
    }

    @Override
    public void setUpdateKeysListener(ECLUpdateKeysListener listener){
        this.updateKeysListener = listener;
    }

    /**
     * Used to know what is the language to display messages to the customer
     * @param forDisplay if this call is to get the language for display to the customer
     */
    public ECLLanguageInformation getLanguageInformation(boolean forDisplay) {
        // With forDisplay, the result always goes through getFallbackLanguage, even when no
        // configuration is set. Otherwise a missing language comes back as UNSET/UNSET rather than
        // null.
        ECLLanguageInformation languageInformation = null;
        if ( terminalConfiguration!= null) {
            languageInformation = terminalConfiguration.getLanguage();
        }
         if (forDisplay) {
            languageInformation = ECLLanguageUtils.getFallbackLanguage(languageInformation);
        }
         else if ( languageInformation == null) {
            return new ECLLanguageInformation(ECLLanguageCode.UNSET, ECLCountryCode.UNSET);
        }

        return languageInformation;
    }

    @Override
    public ECLTerminalConfiguration getTerminalConfiguration() {
        return terminalConfiguration;
    }

    @Override
    public ECLLanguageInformation overrideDefaultTerminalLanguage(final ECLLanguageInformation newDefaultLanguage) {
        // The fallback-resolved language is what gets stored and returned, not necessarily the
        // value passed in.
        ECLLanguageInformation languageToUse = ECLLanguageUtils.getFallbackLanguage(newDefaultLanguage);
        // A configuration is created if none exists, so an override made before the account is
        // retrieved is kept.
        if (terminalConfiguration == null) {
            terminalConfiguration = new ECLTerminalConfiguration();
        }
        
        terminalConfiguration.overrideDefaultLanguage(languageToUse);
        // Card readers must see the new language right away.
        notifyCardReadersOfConfig();
        return languageToUse;
    }

    /**
     * Sets the terminal configuration for the account.
     * @param configuration the terminal configuration to use for the account.
     */
    public void setTerminalConfiguration( ECLTerminalConfiguration configuration )
    {
        // A null configuration is ignored: the current one stays and readers are not notified.
        if (configuration == null) {
            return;
        }
        
        if (terminalConfiguration == null) {
        	terminalConfiguration = new ECLTerminalConfiguration();
        }
        
        // A language override on the current configuration is carried onto the incoming one before
        // it replaces it. Without this step, a configuration from the server would drop the user's
        // override.
        configuration.overrideDefaultLanguage(terminalConfiguration.getOverriddenLanguage());
        terminalConfiguration = configuration;
        notifyCardReadersOfConfig();
    }

    /**
     * Pushes the current configuration to every card reader provider. A null provider set is
     * skipped.
     */
    private void notifyCardReadersOfConfig() {
        Set<DeviceProvider<ECLCardReaderInterface>> providers = cardReaders.getProviders();
        if ( providers != null ) {
            for ( DeviceProvider<ECLCardReaderInterface> provider : providers ) {
                provider.setTerminalConfiguration( terminalConfiguration );
            }
        }
    }

    /**
     * Informs Account that application became active.
     */
    @Override
    public void appDidBecomeActive() {}

    /**
     * Informs Account that application is about to stop being active and we should take whatever steps needed
     */
    @Override
    public void appWillResignActive() {}

    /**
     * @return the account information to return to the client account.
     */
    abstract ECLAccountInformation getAccountInformation();

    /**
     * Performs processing on the client property values after they change. This may include verification of client property values
     * for consistency. For example, you may require a minimum set of client properties in order to even start processing.
     * @param accountValidationListener the account validation listener to asynchronously communicate the results of
     * processing the property list.
     */
    @Override
    public abstract void propertiesDidChange(ECLAccountValidationListener accountValidationListener);

    /**
     * Requests a validation of the account. This occurs after a new client property list is set.
     * @param listener  the validation listener to notify
     */
    abstract void requestValidation( ECLAccountValidationListener listener );
    /**
     * Implementations report the result only through the given listener.
     */
    protected abstract void retrieveAccountInfo(ECLAccountInformationRetrievalListener listener, boolean includeAccount);

    /**
     * Requests a key update for the given card reader.
     */
    public abstract void processCardReader( final CardReader cardReader);

    /**
     * Retrieves session keys of the requested types.
     */
    public abstract void retrieveSessionKeys(final EnumSet<ECLSessionKeyType> requestedKeyTypes,
                                             final ECLAccountRetrieveSessionKeysListener calledBack );


}
