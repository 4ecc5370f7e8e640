/*
 * Contract of a merchant account that hands out its transaction and receipt processors, historian,
 * printer, card reader and check reader collections, environment and terminal configuration.
 * Validation and information retrieval return nothing and report through the listener passed to
 * each call. The app reports lifecycle changes through appDidBecomeActive and appWillResignActive,
 * and property changes through propertiesDidChange, which also takes a validation listener.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLLanguageInformation;

/**
 * A merchant account: its processors, devices and settings
 */
public interface ECLAccountInterface {
    ECLDevicesInterface<ECLPrinterInterface> getPrinters();

    void validateAccount(ECLAccountValidationListener listener);

    void retrieveAccountInformation(ECLAccountInformationRetrievalListener listener);

    void retrieveAccountInformationWithUpdate(ECLAccountInformationRetrievalListener listener);

    ECLEnvironmentInfo getEnvironmentInfo();

    ECLTransactionProcessorInterface getTransactionProcessor();

    ECLReceiptProcessorInterface getReceiptProcessor();

    ECLHistorianInterface getHistorian();

    ECLDevicesInterface<ECLCardReaderInterface> getCardReaders();

    ECLDevicesInterface<ECLCheckReaderInterface> getCheckReaders();

    void setUpdateKeysListener(ECLUpdateKeysListener listener);

    ECLTerminalConfiguration getTerminalConfiguration();

    ECLLanguageInformation overrideDefaultTerminalLanguage(ECLLanguageInformation language);

    void appDidBecomeActive();

    void appWillResignActive();

    void propertiesDidChange(ECLAccountValidationListener listener);
}
