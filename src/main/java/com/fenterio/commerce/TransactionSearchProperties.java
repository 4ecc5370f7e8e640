/*
 * Sets an availability value on each search-result property, using only SEARCH,
 * TRANSACTION_IDENTIFIER_SEARCH and NEVER. Card, amount, state, auth and EMV properties are mostly
 * SEARCH. Signature, ship-to and cardholder address properties are TRANSACTION_IDENTIFIER_SEARCH.
 * Localized texts, settled, card scheme, terminal, machine reference, note and parent or child
 * links are NEVER. Everything happens in the constructor, so each instance starts with the same
 * fixed table.
 */
package com.fenterio.commerce;

class TransactionSearchProperties extends ECLTransactionSearchResult {
    private ECLPropertyAvailability amountRefundedAvailability2;
    private ECLPropertyAvailability currencyCodeAvailability;

    public TransactionSearchProperties() {
        // Every localized property set here is NEVER, while most of their raw counterparts, such
        // as tender type, type, result, state and card entry type, are SEARCH; settled and card
        // scheme are NEVER in both forms.
        localizedTenderTypeAvailability = ECLPropertyAvailability.NEVER;
        cardFirstSixAvailability = ECLPropertyAvailability.SEARCH;
        settledAvailability = ECLPropertyAvailability.NEVER;
        amountRefundedAvailability2 = ECLPropertyAvailability.SEARCH;
        identifierAvailability = ECLPropertyAvailability.SEARCH;
        // Signature is the only property outside the ship-to and cardholder address groups that is
        // limited to TRANSACTION_IDENTIFIER_SEARCH.
        signatureAvailability = ECLPropertyAvailability.TRANSACTION_IDENTIFIER_SEARCH;
        invoiceNumberAvailability = ECLPropertyAvailability.SEARCH;
        localizedTypeAvailability = ECLPropertyAvailability.NEVER;
        amountAuthorizedAvailability = ECLPropertyAvailability.SEARCH;
        amountRequestedAvailability = ECLPropertyAvailability.SEARCH;
        balanceDueAvailability = ECLPropertyAvailability.SEARCH;
        // Cardholder first and last names are SEARCH, unlike the cardholder address details
        // further down, which need a transaction identifier search.
        cardHoldersLastNameAvailability = ECLPropertyAvailability.SEARCH;
        cardSchemeAvailability = ECLPropertyAvailability.NEVER;
        cardHoldersFirstNameAvailability = ECLPropertyAvailability.SEARCH;
        utcDateTimeAvailability = ECLPropertyAvailability.SEARCH;
        localizedSettledAvailability = ECLPropertyAvailability.NEVER;
        amountRefundedAvailability = ECLPropertyAvailability.SEARCH;
        localizedResultAvailability = ECLPropertyAvailability.NEVER;
        maskedCardNumberAvailability = ECLPropertyAvailability.SEARCH;
        noteAvailability = ECLPropertyAvailability.NEVER;
        cardLastFourAvailability = ECLPropertyAvailability.SEARCH;
        currencyCodeAvailability = ECLPropertyAvailability.SEARCH;
        voidableAvailability = ECLPropertyAvailability.SEARCH;
        stateAvailability = ECLPropertyAvailability.SEARCH;
        machineReferenceAvailability = ECLPropertyAvailability.NEVER;
        expirationDateAvailability = ECLPropertyAvailability.SEARCH;
        // Parent and child transaction links are both NEVER, so results carry no related
        // transactions.
        parentTransactionsAvailability = ECLPropertyAvailability.NEVER;
        userIDAvailability = ECLPropertyAvailability.SEARCH;
        localizedCardEntryTypeAvailability = ECLPropertyAvailability.NEVER;
        refundableAvailability = ECLPropertyAvailability.SEARCH;
        tenderTypeAvailability = ECLPropertyAvailability.SEARCH;
        cardEntryTypeAvailability = ECLPropertyAvailability.SEARCH;
        childTransactionsAvailability = ECLPropertyAvailability.NEVER;
        localizedStateAvailability = ECLPropertyAvailability.NEVER;
        localizedCardSchemeAvailability = ECLPropertyAvailability.NEVER;
        terminalIDAvailability = ECLPropertyAvailability.NEVER;
        typeAvailability = ECLPropertyAvailability.SEARCH;
        resultAvailability = ECLPropertyAvailability.SEARCH;
        authCodeAvailability = ECLPropertyAvailability.SEARCH;
        // From here to the cardholder zip, every ship-to and cardholder address property is
        // TRANSACTION_IDENTIFIER_SEARCH, together with the departure and completion dates.
        shipToCompanyAvailability = ECLPropertyAvailability.TRANSACTION_IDENTIFIER_SEARCH;
        departureDateAvailability = ECLPropertyAvailability.TRANSACTION_IDENTIFIER_SEARCH;
        completionDateAvailability = ECLPropertyAvailability.TRANSACTION_IDENTIFIER_SEARCH;
        shipToAddressLine1Availability = ECLPropertyAvailability.TRANSACTION_IDENTIFIER_SEARCH;
        shipToAddressLine2Availability = ECLPropertyAvailability.TRANSACTION_IDENTIFIER_SEARCH;
        shipToAddressLine3Availability = ECLPropertyAvailability.TRANSACTION_IDENTIFIER_SEARCH;
        shipToFirstNameAvailability = ECLPropertyAvailability.TRANSACTION_IDENTIFIER_SEARCH;
        shipToLastNameAvailability = ECLPropertyAvailability.TRANSACTION_IDENTIFIER_SEARCH;
        shipToCityAvailability = ECLPropertyAvailability.TRANSACTION_IDENTIFIER_SEARCH;
        shipToCountryAvailability = ECLPropertyAvailability.TRANSACTION_IDENTIFIER_SEARCH;
        shipToStateAvailability = ECLPropertyAvailability.TRANSACTION_IDENTIFIER_SEARCH;
        shipToZipAvailability = ECLPropertyAvailability.TRANSACTION_IDENTIFIER_SEARCH;
        cardholderAddressAvailability = ECLPropertyAvailability.TRANSACTION_IDENTIFIER_SEARCH;
        cardholderAddressLine2Availability = ECLPropertyAvailability.TRANSACTION_IDENTIFIER_SEARCH;
        cardholderAddressLine3Availability = ECLPropertyAvailability.TRANSACTION_IDENTIFIER_SEARCH;
        cardholderCompanyAvailability = ECLPropertyAvailability.TRANSACTION_IDENTIFIER_SEARCH;
        cardholderCityAvailability = ECLPropertyAvailability.TRANSACTION_IDENTIFIER_SEARCH;
        cardholderCountryAvailability = ECLPropertyAvailability.TRANSACTION_IDENTIFIER_SEARCH;
        cardholderStateAvailability = ECLPropertyAvailability.TRANSACTION_IDENTIFIER_SEARCH;
        cardholderZipAvailability = ECLPropertyAvailability.TRANSACTION_IDENTIFIER_SEARCH;
        // Transaction description, gratuity and sales tax are all SEARCH, so they sit with the
        // amount properties rather than the address groups.
        transactionDescriptionAvailability = ECLPropertyAvailability.SEARCH;

        gratuityAvailability = ECLPropertyAvailability.SEARCH;
        salesTaxAvailability = ECLPropertyAvailability.SEARCH;

        // Allow card short description property on search results
        cardShortDescriptionAvailability = ECLPropertyAvailability.SEARCH;

        // Allow AVS Response on transaction search results
        avsResponseAvailability = ECLPropertyAvailability.SEARCH;

        // Allow EMV data on search results
        iccApplicationIdAvailability = ECLPropertyAvailability.SEARCH;
        iccAppNameAvailability = ECLPropertyAvailability.SEARCH;
        iccTerminalVerificationResultAvailability = ECLPropertyAvailability.SEARCH;
        iccTransactionStatusInfoAvailability = ECLPropertyAvailability.SEARCH;
        // The five EMV properties in this block are all SEARCH, so they match the card and amount
        // properties rather than the address groups.
        iccCardholderVerificationMethodResultAvailability = ECLPropertyAvailability.SEARCH;

    }
}
