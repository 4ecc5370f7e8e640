/*
 * Holds the details of one transaction from a search as a plain data bag. Code in the same package
 * fills it through setters, and readers pull each value through a getter that pairs with an
 * availability getter. Every method but one is a single return or a single assignment. The
 * exception is getMaskedCardNumber, which builds a display string from the first-six and last-four
 * fields when no masked number is stored. Transactions can form a tree, because childTransactions
 * holds a list of this same type and parentTransaction holds one instance, but each side is set on
 * its own. No method copies, validates or locks anything, so the state is exactly what the last
 * setter calls left.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;

import nornelin.graphics.Bitmap;

import java.util.Date;
import java.util.List;

/**
 * Flat record of one transaction returned by a search. Nearly every value has a companion
 * ECLPropertyAvailability field. The class never sets or checks one from the other, so callers
 * must read the availability before trusting the value. There is no constructor, so until a setter
 * runs, object fields are null and booleans are false. Many setters are package-private, so only
 * code in com.fenterio.commerce can fill them. The ship-to, cardholder address, ICC, gratuity, sales
 * tax, description, card short description, balance due and amount requested setters are public.
 * All fields are protected, so subclasses can also write them directly without going through any
 * setter.
 */
public class ECLTransactionSearchResult {

    /**
     * Most pairs list the availability field first and then the value it describes. Later pairs
     * sometimes reverse that order, as with cardFirstSix and settled, or place the availability
     * far away, as with maskedCardNumber, refundable and voidable. Match pairs by name, not by
     * position, when adding or moving fields.
     */
    protected ECLPropertyAvailability shipToCompanyAvailability;
    protected String shipToCompany;

    protected ECLPropertyAvailability departureDateAvailability;
    /**
     * Dates in this block are kept as plain Strings, unlike utcDateTime, which is a
     * java.util.Date. No parsing or format check happens here, so a reader gets back whatever text
     * was stored.
     */
    protected String departureDate;

    protected ECLPropertyAvailability completionDateAvailability;
    protected String completionDate;

    protected ECLPropertyAvailability shipToAddressLine1Availability;
    protected String shipToAddressLine1;

    protected ECLPropertyAvailability shipToAddressLine2Availability;
    protected String shipToAddressLine2;

    protected ECLPropertyAvailability iccAppNameAvailability;
    protected String iccAppName;

    protected ECLPropertyAvailability iccApplicationIdAvailability;
    protected String iccApplicationId;

    protected ECLPropertyAvailability iccTerminalVerificationResultAvailability;
    protected String iccTerminalVerificationResult;

    protected ECLPropertyAvailability iccTransactionStatusInfoAvailability;
    protected String iccTransactionStatusInfo;

    protected ECLPropertyAvailability iccCardholderVerificationMethodResultAvailability;
    protected ECLCardholderVerificationMethod iccCardholderVerificationMethodResult;

    protected ECLPropertyAvailability shipToAddressLine3Availability;
    protected String shipToAddressLine3;

    protected ECLPropertyAvailability shipToFirstNameAvailability;
    protected String shipToFirstName;

    protected ECLPropertyAvailability shipToLastNameAvailability;
    protected String shipToLastName;

    protected ECLPropertyAvailability shipToCityAvailability;
    protected String shipToCity;

    protected ECLPropertyAvailability shipToCountryAvailability;
    protected String shipToCountry;

    protected ECLPropertyAvailability shipToStateAvailability;
    protected String shipToState;

    protected ECLPropertyAvailability shipToZipAvailability;
    protected String shipToZip;

    protected ECLPropertyAvailability cardholderAddressAvailability;
    protected String cardholderAddress;

    protected ECLPropertyAvailability cardholderAddressLine2Availability;
    protected String cardholderAddressLine2;

    protected ECLPropertyAvailability cardholderAddressLine3Availability;
    protected String cardholderAddressLine3;

    protected ECLPropertyAvailability cardholderCompanyAvailability;
    protected String cardholderCompany;

    protected ECLPropertyAvailability cardholderCityAvailability;
    protected String cardholderCity;

    protected ECLPropertyAvailability cardholderCountryAvailability;
    protected String cardholderCountry;

    protected ECLPropertyAvailability cardholderStateAvailability;
    protected String cardholderState;

    protected ECLPropertyAvailability cardholderZipAvailability;
    protected String cardholderZip;

    /**
     * cardType has no availability field named after it. A null here is therefore the only sign
     * that nothing was stored, and a reader cannot tell "not reported" from "never set".
     */
    protected ECLCardType cardType;

    protected ECLPropertyAvailability transactionDescriptionAvailability;
    protected String transactionDescription;

    protected ECLPropertyAvailability gratuityAvailability;
    protected ECLMoney gratuity;

    protected ECLPropertyAvailability salesTaxAvailability;
    protected ECLMoney salesTax;

    protected ECLPropertyAvailability cardShortDescriptionAvailability;
    protected String cardShortDescription;

    protected ECLPropertyAvailability avsResponseAvailability;
    /**
     * The value field keeps an upper-case name. Its accessors are getAVSResponse and
     * setAVSResponse, so a search for "avsResponse" in lower case finds only the availability
     * field and not these methods.
     */
    protected String AVSResponse;

    /**
     * As a primitive, voidable starts as false, and isVoidable returns false both for "not
     * voidable" and for "never set". voidableAvailability, declared much further down, is what
     * separates those two cases.
     */
    protected boolean voidable;
    protected ECLPropertyAvailability tenderTypeAvailability;
    protected ECLTenderType tenderType;

    protected ECLPropertyAvailability localizedTenderTypeAvailability;
    protected String localizedTenderType;

    protected String cardFirstSix;
    protected ECLPropertyAvailability cardFirstSixAvailability;

    /**
     * settled has the same two-case ambiguity as voidable. A false from isSettled is only
     * meaningful once settledAvailability, declared on the next line, has been read.
     */
    protected boolean settled;
    protected ECLPropertyAvailability settledAvailability;

    protected ECLPropertyAvailability amountRefundedAvailability;
    protected ECLMoney amountRefunded;

    /**
     * This field may be null or empty. getMaskedCardNumber treats both the same way and then
     * builds its result from cardFirstSix and cardLastFour instead.
     */
    protected String maskedCardNumber;
    /**
     * amountRefundable, amountRefunded, amountAuthorized, amount, balanceDue and amountRequested
     * are all set separately. Nothing in this class computes one from another, so any relation
     * between them holds only if the code filling the record keeps it.
     */
    protected ECLMoney amountRefundable;
    protected ECLPropertyAvailability amountRefundableAvailability;
    protected String identifier;
    protected ECLPropertyAvailability identifierAvailability;
    protected ECLCardEntryType cardEntryType;
    protected ECLTransactionType transactionType;
    /**
     * Three signature values share signatureAvailability: the Bitmap, the String and the format
     * declared below. Each has its own setter, so setting one leaves the others as they were.
     */
    protected ECLPropertyAvailability signatureAvailability;
    protected Bitmap signature;
    protected String signatureString;
    protected ECLPropertyAvailability utcDateTimeAvailability;
    /**
     * A java.util.Date is mutable. The setter stores the passed object and the getter returns that
     * same object, so a change made through either reference shows up in this record.
     */
    protected Date utcDateTime;
    /**
     * refundable starts as false like the other booleans. refundableAvailability, declared further
     * down, tells whether that false was actually reported.
     */
    protected boolean refundable;
    protected ECLPropertyAvailability invoiceNumberAvailability;
    protected String invoiceNumber;
    protected ECLPropertyAvailability localizedTypeAvailability;
    protected String localizedType;
    protected ECLPropertyAvailability localizedCardEntryTypeAvailability;
    protected String localizedCardEntryType;
    protected ECLPropertyAvailability localizedResultAvailability;
    protected String localizedResult;
    /**
     * signatureFormat has no availability field of its own. Read it together with
     * signatureAvailability and the signature values it sits beside.
     */
    protected ECLSignatureData.Format signatureFormat;
    protected ECLPropertyAvailability amountAuthorizedAvailability;
    protected ECLMoney amountAuthorized;
    protected ECLPropertyAvailability refundableAvailability;
    protected ECLPropertyAvailability localizedStateAvailability;
    protected String localizedState;
    protected ECLPropertyAvailability localizedSettledAvailability;
    protected String localizedSettled;
    protected ECLPropertyAvailability userIDAvailability;
    protected String userID;
    protected ECLPropertyAvailability maskedCardNumberAvailability;
    protected ECLPropertyAvailability cardSchemeAvailability;
    protected ECLCardTenderScheme cardScheme;
    protected ECLPropertyAvailability localizedCardSchemeAvailability;
    protected String localizedCardScheme;
    protected ECLPropertyAvailability stateAvailability;
    protected ECLTransactionState state;
    protected ECLPropertyAvailability noteAvailability;
    protected String note;
    protected ECLPropertyAvailability cardLastFourAvailability;
    protected String cardLastFour;
    protected ECLPropertyAvailability amountAvailability;
    protected ECLMoney amount;
    protected ECLPropertyAvailability voidableAvailability;
    protected ECLPropertyAvailability machineReferenceAvailability;
    protected String machineReference;
    protected ECLPropertyAvailability cardHoldersLastNameAvailability;
    protected String cardHoldersLastName;
    protected ECLPropertyAvailability cardHoldersFirstNameAvailability;
    protected String cardHoldersFirstName;
    /**
     * The child list and the parent reference are independent. Storing a list of children does not
     * set each child's parentTransaction, and storing a parent does not add this record to that
     * parent's list.
     */
    protected ECLPropertyAvailability childTransactionsAvailability;
    protected List<ECLTransactionSearchResult> childTransactions;
    /**
     * The availability name is plural while the value it sits beside, parentTransaction, holds a
     * single instance. Look them up by these exact names.
     */
    protected ECLPropertyAvailability parentTransactionsAvailability;
    protected ECLTransactionSearchResult parentTransaction;
    protected ECLPropertyAvailability expirationDateAvailability;
    protected String expirationDate;
    /**
     * authorizationResult has no availability field named after it. resultAvailability, declared
     * next, is not read or written by any code tied to authorizationResult in this class.
     */
    protected ECLTransactionAuthorizationResult authorizationResult;
    protected ECLPropertyAvailability resultAvailability;
    protected ECLPropertyAvailability typeAvailability;
    protected ECLPropertyAvailability cardEntryTypeAvailability;
    protected ECLPropertyAvailability terminalIDAvailability;
    protected String terminalID;

    protected ECLPropertyAvailability authCodeAvailability;
    protected String authCode;

    /**
     * balanceDue and amountRequested, with their availability fields, have public setters. Code
     * outside the package can therefore overwrite them after the package has filled the record.
     */
    protected ECLPropertyAvailability balanceDueAvailability;
    protected ECLMoney balanceDue;

    protected ECLPropertyAvailability amountRequestedAvailability;
    protected ECLMoney amountRequested;

    /**
     * Every ship-to accessor is public and comes in an availability/value pair. A caller that
     * writes the value without also writing the availability leaves readers seeing a stale or null
     * availability beside the new value.
     */
    public ECLPropertyAvailability getShipToCompanyAvailability() {
        return shipToCompanyAvailability;
    }

    public void setShipToCompanyAvailability(ECLPropertyAvailability shipToCompanyAvailability) {
        this.shipToCompanyAvailability = shipToCompanyAvailability;
    }

    public String getShipToCompany() {
        return shipToCompany;
    }

    public void setShipToCompany(String shipToCompany) {
        this.shipToCompany = shipToCompany;
    }

    /**
     * The departure and completion date accessors pass Strings through unchanged. A caller that
     * needs a date type has to parse the text, and gets no help from this class when it is empty
     * or malformed.
     */
    public ECLPropertyAvailability getDepartureDateAvailability() {
        return departureDateAvailability;
    }

    public void setDepartureDateAvailability(ECLPropertyAvailability departureDateAvailability) {
        this.departureDateAvailability = departureDateAvailability;
    }

    public String getDepartureDate() {
        return departureDate;
    }

    public void setDepartureDate(String departureDate) {
        this.departureDate = departureDate;
    }

    public ECLPropertyAvailability getCompletionDateAvailability() {
        return completionDateAvailability;
    }

    public void setCompletionDateAvailability(ECLPropertyAvailability completionDateAvailability) {
        this.completionDateAvailability = completionDateAvailability;
    }

    public String getCompletionDate() {
        return completionDate;
    }

    public void setCompletionDate(String completionDate) {
        this.completionDate = completionDate;
    }

    /**
     * The three ship-to address lines are separate fields with separate availability. A line can
     * be present while an earlier one is absent, so do not assume the lines fill in order.
     */
    public ECLPropertyAvailability getShipToAddressLine1Availability() {
        return shipToAddressLine1Availability;
    }

    public void setShipToAddressLine1Availability(ECLPropertyAvailability shipToAddressLine1Availability) {
        this.shipToAddressLine1Availability = shipToAddressLine1Availability;
    }

    public String getShipToAddressLine1() {
        return shipToAddressLine1;
    }

    public void setShipToAddressLine1(String shipToAddressLine1) {
        this.shipToAddressLine1 = shipToAddressLine1;
    }

    public ECLPropertyAvailability getShipToAddressLine2Availability() {
        return shipToAddressLine2Availability;
    }

    public void setShipToAddressLine2Availability(ECLPropertyAvailability shipToAddressLine2Availability) {
        this.shipToAddressLine2Availability = shipToAddressLine2Availability;
    }

    public String getShipToAddressLine2() {
        return shipToAddressLine2;
    }

    public void setShipToAddressLine2(String shipToAddressLine2) {
        this.shipToAddressLine2 = shipToAddressLine2;
    }

    public ECLPropertyAvailability getShipToAddressLine3Availability() {
        return shipToAddressLine3Availability;
    }

    public void setShipToAddressLine3Availability(ECLPropertyAvailability shipToAddressLine3Availability) {
        this.shipToAddressLine3Availability = shipToAddressLine3Availability;
    }

    public String getShipToAddressLine3() {
        return shipToAddressLine3;
    }

    public void setShipToAddressLine3(String shipToAddressLine3) {
        this.shipToAddressLine3 = shipToAddressLine3;
    }

    public ECLPropertyAvailability getShipToFirstNameAvailability() {
        return shipToFirstNameAvailability;
    }

    public void setShipToFirstNameAvailability(ECLPropertyAvailability shipToFirstNameAvailability) {
        this.shipToFirstNameAvailability = shipToFirstNameAvailability;
    }

    public String getShipToFirstName() {
        return shipToFirstName;
    }

    public void setShipToFirstName(String shipToFirstName) {
        this.shipToFirstName = shipToFirstName;
    }

    public ECLPropertyAvailability getShipToLastNameAvailability() {
        return shipToLastNameAvailability;
    }

    public void setShipToLastNameAvailability(ECLPropertyAvailability shipToLastNameAvailability) {
        this.shipToLastNameAvailability = shipToLastNameAvailability;
    }

    public String getShipToLastName() {
        return shipToLastName;
    }

    public void setShipToLastName(String shipToLastName) {
        this.shipToLastName = shipToLastName;
    }

    public ECLPropertyAvailability getShipToCityAvailability() {
        return shipToCityAvailability;
    }

    public void setShipToCityAvailability(ECLPropertyAvailability shipToCityAvailability) {
        this.shipToCityAvailability = shipToCityAvailability;
    }

    public String getShipToCity() {
        return shipToCity;
    }

    public void setShipToCity(String shipToCity) {
        this.shipToCity = shipToCity;
    }

    public ECLPropertyAvailability getShipToCountryAvailability() {
        return shipToCountryAvailability;
    }

    public void setShipToCountryAvailability(ECLPropertyAvailability shipToCountryAvailability) {
        this.shipToCountryAvailability = shipToCountryAvailability;
    }

    public String getShipToCountry() {
        return shipToCountry;
    }

    public void setShipToCountry(String shipToCountry) {
        this.shipToCountry = shipToCountry;
    }

    public ECLPropertyAvailability getShipToStateAvailability() {
        return shipToStateAvailability;
    }

    public void setShipToStateAvailability(ECLPropertyAvailability shipToStateAvailability) {
        this.shipToStateAvailability = shipToStateAvailability;
    }

    public String getShipToState() {
        return shipToState;
    }

    public void setShipToState(String shipToState) {
        this.shipToState = shipToState;
    }

    public ECLPropertyAvailability getShipToZipAvailability() {
        return shipToZipAvailability;
    }

    public void setShipToZipAvailability(ECLPropertyAvailability shipToZipAvailability) {
        this.shipToZipAvailability = shipToZipAvailability;
    }

    public String getShipToZip() {
        return shipToZip;
    }

    public void setShipToZip(String shipToZip) {
        this.shipToZip = shipToZip;
    }

    /**
     * The cardholder address accessors are public. The cardholder name accessors further down,
     * cardHoldersFirstName and cardHoldersLastName, are package-private and spelled with
     * "Holders", so the two groups differ both in access and in naming.
     */
    public ECLPropertyAvailability getCardholderAddressAvailability() {
        return cardholderAddressAvailability;
    }

    public void setCardholderAddressAvailability(ECLPropertyAvailability cardholderAddressAvailability) {
        this.cardholderAddressAvailability = cardholderAddressAvailability;
    }

    public String getCardholderAddress() {
        return cardholderAddress;
    }

    public void setCardholderAddress(String cardholderAddress) {
        this.cardholderAddress = cardholderAddress;
    }

    public ECLPropertyAvailability getCardholderAddressLine2Availability() {
        return cardholderAddressLine2Availability;
    }

    public void setCardholderAddressLine2Availability(ECLPropertyAvailability cardholderAddressLine2Availability) {
        this.cardholderAddressLine2Availability = cardholderAddressLine2Availability;
    }

    public String getCardholderAddressLine2() {
        return cardholderAddressLine2;
    }

    public void setCardholderAddressLine2(String cardholderAddressLine2) {
        this.cardholderAddressLine2 = cardholderAddressLine2;
    }

    public ECLPropertyAvailability getCardholderAddressLine3Availability() {
        return cardholderAddressLine3Availability;
    }

    public void setCardholderAddressLine3Availability(ECLPropertyAvailability cardholderAddressLine3Availability) {
        this.cardholderAddressLine3Availability = cardholderAddressLine3Availability;
    }

    public String getCardholderAddressLine3() {
        return cardholderAddressLine3;
    }

    public void setCardholderAddressLine3(String cardholderAddressLine3) {
        this.cardholderAddressLine3 = cardholderAddressLine3;
    }

    public ECLPropertyAvailability getCardholderCompanyAvailability() {
        return cardholderCompanyAvailability;
    }

    public void setCardholderCompanyAvailability(ECLPropertyAvailability cardholderCompanyAvailability) {
        this.cardholderCompanyAvailability = cardholderCompanyAvailability;
    }

    public String getCardholderCompany() {
        return cardholderCompany;
    }

    public void setCardholderCompany(String cardholderCompany) {
        this.cardholderCompany = cardholderCompany;
    }

    public ECLPropertyAvailability getCardholderCityAvailability() {
        return cardholderCityAvailability;
    }

    public void setCardholderCityAvailability(ECLPropertyAvailability cardholderCityAvailability) {
        this.cardholderCityAvailability = cardholderCityAvailability;
    }

    public String getCardholderCity() {
        return cardholderCity;
    }

    public void setCardholderCity(String cardholderCity) {
        this.cardholderCity = cardholderCity;
    }

    public ECLPropertyAvailability getCardholderCountryAvailability() {
        return cardholderCountryAvailability;
    }

    public void setCardholderCountryAvailability(ECLPropertyAvailability cardholderCountryAvailability) {
        this.cardholderCountryAvailability = cardholderCountryAvailability;
    }

    public String getCardholderCountry() {
        return cardholderCountry;
    }

    public void setCardholderCountry(String cardholderCountry) {
        this.cardholderCountry = cardholderCountry;
    }

    public ECLPropertyAvailability getCardholderStateAvailability() {
        return cardholderStateAvailability;
    }

    public void setCardholderStateAvailability(ECLPropertyAvailability cardholderStateAvailability) {
        this.cardholderStateAvailability = cardholderStateAvailability;
    }

    public String getCardholderState() {
        return cardholderState;
    }

    public void setCardholderState(String cardholderState) {
        this.cardholderState = cardholderState;
    }

    public ECLPropertyAvailability getCardholderZipAvailability() {
        return cardholderZipAvailability;
    }

    public void setCardholderZipAvailability(ECLPropertyAvailability cardholderZipAvailability) {
        this.cardholderZipAvailability = cardholderZipAvailability;
    }

    public String getCardholderZip() {
        return cardholderZip;
    }

    public void setCardholderZip(String cardholderZip) {
        this.cardholderZip = cardholderZip;
    }

    /**
     * transactionDescription and its availability can be set from any package, so the text here
     * may have been replaced after the search result was first built.
     */
    public ECLPropertyAvailability getTransactionDescriptionAvailability() {
        return transactionDescriptionAvailability;
    }

    public void setTransactionDescriptionAvailability(ECLPropertyAvailability transactionDescriptionAvailability) {
        this.transactionDescriptionAvailability = transactionDescriptionAvailability;
    }

    public String getTransactionDescription() {
        return transactionDescription;
    }

    public void setTransactionDescription(String transactionDescription) {
        this.transactionDescription = transactionDescription;
    }

    /**
     * gratuity and salesTax are ECLMoney references, stored and returned as given. Nothing here
     * adds them into amount or checks them against it.
     */
    public ECLPropertyAvailability getGratuityAvailability() {
        return gratuityAvailability;
    }

    public void setGratuityAvailability(ECLPropertyAvailability gratuityAvailability) {
        this.gratuityAvailability = gratuityAvailability;
    }

    public ECLMoney getGratuity() {
        return gratuity;
    }

    public void setGratuity(ECLMoney gratuity) {
        this.gratuity = gratuity;
    }

    public ECLPropertyAvailability getSalesTaxAvailability() {
        return salesTaxAvailability;
    }

    public void setSalesTaxAvailability(ECLPropertyAvailability salesTaxAvailability) {
        this.salesTaxAvailability = salesTaxAvailability;
    }

    public ECLMoney getSalesTax() {
        return salesTax;
    }

    public void setSalesTax(ECLMoney salesTax) {
        this.salesTax = salesTax;
    }

    /**
     * cardShortDescription is separate from the masked number and the card digits.
     * getMaskedCardNumber does not read it.
     */
    public ECLPropertyAvailability getCardShortDescriptionAvailability() {
        return cardShortDescriptionAvailability;
    }

    public void setCardShortDescriptionAvailability(ECLPropertyAvailability cardShortDescriptionAvailability) {
        this.cardShortDescriptionAvailability = cardShortDescriptionAvailability;
    }

    public String getCardShortDescription() {
        return cardShortDescription;
    }

    public void setCardShortDescription(String cardShortDescription) {
        this.cardShortDescription = cardShortDescription;
    }

    /**
     * Readers outside the package get this value but cannot set it. Only package code or a
     * subclass writing the protected field can change it.
     */
    public String getAVSResponse() {
        return AVSResponse;
    }

    /**
     * Package-private: only classes in com.fenterio.commerce can set this, unlike the public setters
     * above.
     */
    void setAVSResponse(String AVSResponse) {
        this.AVSResponse = AVSResponse;
    }

    /**
     * From here on the setters are package-private unless marked public. The setters for balance
     * due, amount requested and the ICC fields return to public near the end of the class.
     */
    public ECLPropertyAvailability getLocalizedTenderTypeAvailability() {
        return localizedTenderTypeAvailability;
    }

    void setLocalizedTenderTypeAvailability(ECLPropertyAvailability localizedTenderTypeAvailability) {
        this.localizedTenderTypeAvailability = localizedTenderTypeAvailability;
    }

    /**
     * getMaskedCardNumber does not consult this availability or the last-four one. It uses the raw
     * digit fields even when they are marked as unavailable.
     */
    public ECLPropertyAvailability getCardFirstSixAvailability() {
        return cardFirstSixAvailability;
    }

    void setCardFirstSixAvailability(ECLPropertyAvailability cardFirstSixAvailability) {
        this.cardFirstSixAvailability = cardFirstSixAvailability;
    }

    public ECLPropertyAvailability getSettledAvailability() {
        return settledAvailability;
    }

    void setSettledAvailability(ECLPropertyAvailability settledAvailability) {
        this.settledAvailability = settledAvailability;
    }

    public ECLPropertyAvailability getAmountRefundedAvailability() {
        return amountRefundedAvailability;
    }

    void setAmountRefundedAvailability(ECLPropertyAvailability amountRefundedAvailability) {
        this.amountRefundedAvailability = amountRefundedAvailability;
    }

    public ECLPropertyAvailability getIdentifierAvailability() {
        return identifierAvailability;
    }

    void setIdentifierAvailability(ECLPropertyAvailability identifierAvailability) {
        this.identifierAvailability = identifierAvailability;
    }

    /**
     * Pairs with getCardEntryTypeAvailability and with getLocalizedCardEntryType. These three
     * values are stored separately, and none is derived from another.
     */
    public ECLCardEntryType getCardEntryType() {
        return cardEntryType;
    }

    void setCardEntryType(ECLCardEntryType cardEntryType) {
        this.cardEntryType = cardEntryType;
    }

    /**
     * Returns transactionType. The getter name drops "Transaction" while the setter keeps it, and
     * the matching availability is getTypeAvailability.
     */
    public ECLTransactionType getType() {
        return transactionType;
    }

    /**
     * Writes the same field that getType returns. No setter named setType exists to pair with the
     * getter.
     */
    void setTransactionType(ECLTransactionType transactionType) {
        this.transactionType = transactionType;
    }

    /**
     * The cardholder first and last names each have their own availability. Either name can be
     * null while the other is set.
     */
    public String getCardHoldersLastName() {
        return cardHoldersLastName;
    }

    void setCardHoldersLastName(String cardHoldersLastName) {
        this.cardHoldersLastName = cardHoldersLastName;
    }

    public ECLPropertyAvailability getSignatureAvailability() {
        return signatureAvailability;
    }

    void setSignatureAvailability(ECLPropertyAvailability signatureAvailability) {
        this.signatureAvailability = signatureAvailability;
    }

    public ECLPropertyAvailability getInvoiceNumberAvailability() {
        return invoiceNumberAvailability;
    }

    void setInvoiceNumberAvailability(ECLPropertyAvailability invoiceNumberAvailability) {
        this.invoiceNumberAvailability = invoiceNumberAvailability;
    }

    public ECLPropertyAvailability getLocalizedTypeAvailability() {
        return localizedTypeAvailability;
    }

    void setLocalizedTypeAvailability(ECLPropertyAvailability localizedTypeAvailability) {
        this.localizedTypeAvailability = localizedTypeAvailability;
    }

    public String getLocalizedType() {
        return localizedType;
    }

    void setLocalizedType(String localizedType) {
        this.localizedType = localizedType;
    }

    public String getLocalizedResult() {
        return localizedResult;
    }

    void setLocalizedResult(String localizedResult) {
        this.localizedResult = localizedResult;
    }

    /**
     * Returns the stored Bitmap object itself, so callers share it with this record.
     */
    public Bitmap getSignature() {
        return signature;
    }

    void setSignature(Bitmap signature) {
        this.signature = signature;
    }

    /**
     * The String form of the signature is set separately from the Bitmap. One can be present while
     * the other is null.
     */
    public String getSignatureString() {
        return signatureString;
    }

    void setSignatureString(String signatureString) {
        this.signatureString = signatureString;
    }

    public ECLPropertyAvailability getAmountAuthorizedAvailability() {
        return amountAuthorizedAvailability;
    }

    /**
     * This value is set on its own with no link to the other two signature fields, so it may
     * describe neither of them.
     */
    public ECLSignatureData.Format getSignatureFormat() {
        return signatureFormat;
    }

    void setSignatureFormat(ECLSignatureData.Format signatureFormat) {
        this.signatureFormat = signatureFormat;
    }

    /**
     * This setter sits apart from the amountAuthorized setter. Both must be called to give a
     * reader a usable value and its availability.
     */
    void setAmountAuthorizedAvailability(ECLPropertyAvailability amountAuthorizedAvailability) {
        this.amountAuthorizedAvailability = amountAuthorizedAvailability;
    }

    public ECLPropertyAvailability getCardHoldersLastNameAvailability() {
        return cardHoldersLastNameAvailability;
    }

    void setCardHoldersLastNameAvailability(ECLPropertyAvailability cardHoldersLastNameAvailability) {
        this.cardHoldersLastNameAvailability = cardHoldersLastNameAvailability;
    }

    public ECLPropertyAvailability getCardSchemeAvailability() {
        return cardSchemeAvailability;
    }

    void setCardSchemeAvailability(ECLPropertyAvailability cardSchemeAvailability) {
        this.cardSchemeAvailability = cardSchemeAvailability;
    }

    /**
     * The expiration date is kept as stored text, with no parsing or validation, and its
     * availability is kept in expirationDateAvailability.
     */
    public String getExpirationDate() {
        return expirationDate;
    }

    void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    public ECLPropertyAvailability getCardHoldersFirstNameAvailability() {
        return cardHoldersFirstNameAvailability;
    }

    void setCardHoldersFirstNameAvailability(ECLPropertyAvailability cardHoldersFirstNameAvailability) {
        this.cardHoldersFirstNameAvailability = cardHoldersFirstNameAvailability;
    }

    public String getInvoiceNumber() {
        return invoiceNumber;
    }

    void setInvoiceNumber(String invoiceNumber) {
        this.invoiceNumber = invoiceNumber;
    }

    public ECLPropertyAvailability getUtcDateTimeAvailability() {
        return utcDateTimeAvailability;
    }

    void setUtcDateTimeAvailability(ECLPropertyAvailability utcDateTimeAvailability) {
        this.utcDateTimeAvailability = utcDateTimeAvailability;
    }

    // Falls back to "first six - last four" when no masked number was supplied
    public String getMaskedCardNumber() {
        if(maskedCardNumber == null || maskedCardNumber.isEmpty()){
            // String.format writes a null argument as the text "null". With neither part set, the
            // result is "null - null", not null or an empty string.
            return String.format("%s - %s", cardFirstSix, cardLastFour);
        } else {
            // A non-empty stored value is returned as is, with no reformatting and no check
            // against cardFirstSix or cardLastFour.
            return maskedCardNumber;
        }
    }

    void setMaskedCardNumber(String maskedCardNumber) {
        this.maskedCardNumber = maskedCardNumber;
    }

    public String getTerminalID() {
        return terminalID;
    }

    void setTerminalID(String terminalID) {
        this.terminalID = terminalID;
    }

    public ECLPropertyAvailability getLocalizedSettledAvailability() {
        return localizedSettledAvailability;
    }

    void setLocalizedSettledAvailability(ECLPropertyAvailability localizedSettledAvailability) {
        this.localizedSettledAvailability = localizedSettledAvailability;
    }

    /**
     * Returns the raw primitive. Callers should read getSettledAvailability first, because an
     * unset record returns false here.
     */
    public boolean isSettled() {
        return settled;
    }

    void setSettled(boolean settled) {
        this.settled = settled;
    }

    /**
     * Nothing checks that this value is consistent with getAmountRefunded or getAmount. Each is
     * returned exactly as stored.
     */
    public ECLMoney getAmountRefundable() {
        return amountRefundable;
    }

    void setAmountRefundable(ECLMoney amountRefundable) {
        this.amountRefundable = amountRefundable;
    }

    /**
     * The identifier has its own availability field. A null here may mean that the identifier was
     * not reported or that it was never set.
     */
    public String getIdentifier() {
        return identifier;
    }

    void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public ECLPropertyAvailability getAmountRefundableAvailability() {
        return amountRefundableAvailability;
    }

    void setAmountRefundableAvailability(ECLPropertyAvailability amountRefundableAvailability) {
        this.amountRefundableAvailability = amountRefundableAvailability;
    }

    public ECLPropertyAvailability getLocalizedResultAvailability() {
        return localizedResultAvailability;
    }

    void setLocalizedResultAvailability(ECLPropertyAvailability localizedResultAvailability) {
        this.localizedResultAvailability = localizedResultAvailability;
    }

    /**
     * authCode and authorizationResult are independent fields with independent setters, so one can
     * be set without the other.
     */
    public String getAuthCode() {
        return authCode;
    }

    void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    /**
     * Returns the stored object or null. No availability getter is named for it, so a null check
     * is the caller's only guard.
     */
    public ECLTransactionAuthorizationResult getAuthorizationResult() {
        return authorizationResult;
    }

    void setAuthorizationResult(ECLTransactionAuthorizationResult authorizationResult) {
        this.authorizationResult = authorizationResult;
    }

    /**
     * Returns the primitive, which is false by default. getRefundableAvailability tells whether
     * that false was reported.
     */
    public boolean isRefundable() {
        return refundable;
    }

    void setRefundable(boolean refundable) {
        this.refundable = refundable;
    }

    public String getLocalizedCardEntryType() {
        return localizedCardEntryType;
    }

    void setLocalizedCardEntryType(String localizedCardEntryType) {
        this.localizedCardEntryType = localizedCardEntryType;
    }

    public String getCardHoldersFirstName() {
        return cardHoldersFirstName;
    }

    void setCardHoldersFirstName(String cardHoldersFirstName) {
        this.cardHoldersFirstName = cardHoldersFirstName;
    }

    public ECLMoney getAmountAuthorized() {
        return amountAuthorized;
    }

    void setAmountAuthorized(ECLMoney amountAuthorized) {
        this.amountAuthorized = amountAuthorized;
    }

    public ECLPropertyAvailability getMaskedCardNumberAvailability() {
        return maskedCardNumberAvailability;
    }

    void setMaskedCardNumberAvailability(ECLPropertyAvailability maskedCardNumberAvailability) {
        this.maskedCardNumberAvailability = maskedCardNumberAvailability;
    }

    /**
     * state and localizedState are stored separately. Setting one does not update the other, so
     * they can disagree.
     */
    public ECLTransactionState getState() {
        return state;
    }

    void setState(ECLTransactionState state) {
        this.state = state;
    }

    public ECLPropertyAvailability getNoteAvailability() {
        return noteAvailability;
    }

    void setNoteAvailability(ECLPropertyAvailability noteAvailability) {
        this.noteAvailability = noteAvailability;
    }

    public String getLocalizedSettled() {
        return localizedSettled;
    }

    void setLocalizedSettled(String localizedSettled) {
        this.localizedSettled = localizedSettled;
    }

    public ECLMoney getAmountRefunded() {
        return amountRefunded;
    }

    void setAmountRefunded(ECLMoney amountRefunded) {
        this.amountRefunded = amountRefunded;
    }

    public ECLPropertyAvailability getCardLastFourAvailability() {
        return cardLastFourAvailability;
    }

    void setCardLastFourAvailability(ECLPropertyAvailability cardLastFourAvailability) {
        this.cardLastFourAvailability = cardLastFourAvailability;
    }

    public ECLPropertyAvailability getAmountAvailability() {
        return amountAvailability;
    }

    void setAmountAvailability(ECLPropertyAvailability amountAvailability) {
        this.amountAvailability = amountAvailability;
    }

    public ECLPropertyAvailability getVoidableAvailability() {
        return voidableAvailability;
    }

    void setVoidableAvailability(ECLPropertyAvailability voidableAvailability) {
        this.voidableAvailability = voidableAvailability;
    }

    /**
     * Returns the primitive, which is false by default. getVoidableAvailability tells whether that
     * false was reported.
     */
    public boolean isVoidable() {
        return voidable;
    }

    void setVoidable(boolean voidable) {
        this.voidable = voidable;
    }

    public String getMachineReference() {
        return machineReference;
    }

    void setMachineReference(String machineReference) {
        this.machineReference = machineReference;
    }

    public ECLPropertyAvailability getStateAvailability() {
        return stateAvailability;
    }

    void setStateAvailability(ECLPropertyAvailability stateAvailability) {
        this.stateAvailability = stateAvailability;
    }

    public ECLPropertyAvailability getMachineReferenceAvailability() {
        return machineReferenceAvailability;
    }

    void setMachineReferenceAvailability(ECLPropertyAvailability machineReferenceAvailability) {
        this.machineReferenceAvailability = machineReferenceAvailability;
    }

    public String getLocalizedTenderType() {
        return localizedTenderType;
    }

    void setLocalizedTenderType(String localizedTenderType) {
        this.localizedTenderType = localizedTenderType;
    }

    /**
     * Returns the stored list itself, or null if none was set. Changes a caller makes to the list
     * also change this record, and the elements may in turn have their own children.
     */
    public List<ECLTransactionSearchResult> getChildTransactions() {
        return childTransactions;
    }

    /**
     * Keeps the caller's list object without copying it. The children's parentTransaction fields
     * are left untouched, so set those separately if a reader walks upward.
     */
    void setChildTransactions(List<ECLTransactionSearchResult> childTransactions) {
        this.childTransactions = childTransactions;
    }

    /**
     * cardType has no availability accessor, so null is the only way to tell that it was not
     * stored.
     */
    public ECLCardType getCardType() {
        return cardType;
    }

    void setCardType(ECLCardType cardType) {
        this.cardType = cardType;
    }

    public ECLTenderType getTenderType() {
        return tenderType;
    }

    void setTenderType(ECLTenderType tenderType) {
        this.tenderType = tenderType;
    }

    public ECLPropertyAvailability getExpirationDateAvailability() {
        return expirationDateAvailability;
    }

    void setExpirationDateAvailability(ECLPropertyAvailability expirationDateAvailability) {
        this.expirationDateAvailability = expirationDateAvailability;
    }

    /**
     * This field feeds the fallback in getMaskedCardNumber. A null here makes that fallback start
     * with "null".
     */
    public String getCardFirstSix() {
        return cardFirstSix;
    }

    void setCardFirstSix(String cardFirstSix) {
        this.cardFirstSix = cardFirstSix;
    }

    public ECLPropertyAvailability getParentTransactionsAvailability() {
        return parentTransactionsAvailability;
    }

    void setParentTransactionsAvailability(ECLPropertyAvailability parentTransactionsAvailability) {
        this.parentTransactionsAvailability = parentTransactionsAvailability;
    }

    public String getNote() {
        return note;
    }

    void setNote(String note) {
        this.note = note;
    }

    public ECLPropertyAvailability getUserIDAvailability() {
        return userIDAvailability;
    }

    void setUserIDAvailability(ECLPropertyAvailability userIDAvailability) {
        this.userIDAvailability = userIDAvailability;
    }

    public ECLPropertyAvailability getLocalizedCardEntryTypeAvailability() {
        return localizedCardEntryTypeAvailability;
    }

    void setLocalizedCardEntryTypeAvailability(ECLPropertyAvailability localizedCardEntryTypeAvailability) {
        this.localizedCardEntryTypeAvailability = localizedCardEntryTypeAvailability;
    }

    public ECLPropertyAvailability getRefundableAvailability() {
        return refundableAvailability;
    }

    void setRefundableAvailability(ECLPropertyAvailability refundableAvailability) {
        this.refundableAvailability = refundableAvailability;
    }

    public String getLocalizedState() {
        return localizedState;
    }

    void setLocalizedState(String localizedState) {
        this.localizedState = localizedState;
    }

    /**
     * This field feeds the second half of the fallback in getMaskedCardNumber. A null here makes
     * that fallback end with "null".
     */
    public String getCardLastFour() {
        return cardLastFour;
    }

    void setCardLastFour(String cardLastFour) {
        this.cardLastFour = cardLastFour;
    }

    public ECLPropertyAvailability getTenderTypeAvailability() {
        return tenderTypeAvailability;
    }

    void setTenderTypeAvailability(ECLPropertyAvailability tenderTypeAvailability) {
        this.tenderTypeAvailability = tenderTypeAvailability;
    }

    public ECLPropertyAvailability getCardEntryTypeAvailability() {
        return cardEntryTypeAvailability;
    }

    void setCardEntryTypeAvailability(ECLPropertyAvailability cardEntryTypeAvailability) {
        this.cardEntryTypeAvailability = cardEntryTypeAvailability;
    }

    /**
     * Returns the stored Date object, so a caller that mutates it also changes this record's
     * timestamp.
     */
    public Date getUtcDateTime() {
        return utcDateTime;
    }

    /**
     * Stores the given Date object without copying it. Later changes made through the caller's
     * reference are visible through getUtcDateTime.
     */
    void setUtcDateTime(Date utcDateTime) {
        this.utcDateTime = utcDateTime;
    }

    public ECLPropertyAvailability getChildTransactionsAvailability() {
        return childTransactionsAvailability;
    }

    void setChildTransactionsAvailability(ECLPropertyAvailability childTransactionsAvailability) {
        this.childTransactionsAvailability = childTransactionsAvailability;
    }

    /**
     * cardScheme and localizedCardScheme have separate availability fields and separate setters.
     * Neither one is derived from the other.
     */
    public ECLCardTenderScheme getCardScheme() {
        return cardScheme;
    }

    void setCardScheme(ECLCardTenderScheme cardScheme) {
        this.cardScheme = cardScheme;
    }

    public ECLPropertyAvailability getLocalizedStateAvailability() {
        return localizedStateAvailability;
    }

    void setLocalizedStateAvailability(ECLPropertyAvailability localizedStateAvailability) {
        this.localizedStateAvailability = localizedStateAvailability;
    }

    public ECLPropertyAvailability getLocalizedCardSchemeAvailability() {
        return localizedCardSchemeAvailability;
    }

    void setLocalizedCardSchemeAvailability(ECLPropertyAvailability localizedCardSchemeAvailability) {
        this.localizedCardSchemeAvailability = localizedCardSchemeAvailability;
    }

    public String getUserID() {
        return userID;
    }

    void setUserID(String userID) {
        this.userID = userID;
    }

    public ECLPropertyAvailability getTerminalIDAvailability() {
        return terminalIDAvailability;
    }

    void setTerminalIDAvailability(ECLPropertyAvailability terminalIDAvailability) {
        this.terminalIDAvailability = terminalIDAvailability;
    }

    public ECLPropertyAvailability getTypeAvailability() {
        return typeAvailability;
    }

    void setTypeAvailability(ECLPropertyAvailability typeAvailability) {
        this.typeAvailability = typeAvailability;
    }

    public String getLocalizedCardScheme() {
        return localizedCardScheme;
    }

    void setLocalizedCardScheme(String localizedCardScheme) {
        this.localizedCardScheme = localizedCardScheme;
    }

    public ECLPropertyAvailability getResultAvailability() {
        return resultAvailability;
    }

    void setResultAvailability(ECLPropertyAvailability resultAvailability) {
        this.resultAvailability = resultAvailability;
    }

    public ECLPropertyAvailability getAuthCodeAvailability() {
        return authCodeAvailability;
    }

    void setAuthCodeAvailability(ECLPropertyAvailability authCodeAvailability) {
        this.authCodeAvailability = authCodeAvailability;
    }

    /**
     * Returns the single parent reference or null. A search's top-level results may have no
     * parent, and the parent's own list may not contain this record.
     */
    public ECLTransactionSearchResult getParentTransaction() {
        return parentTransaction;
    }

    /**
     * Does not add this record to the parent's childTransactions. If both links are needed, call
     * setChildTransactions on the parent as well.
     */
    void setParentTransaction(ECLTransactionSearchResult parentTransaction) {
        this.parentTransaction = parentTransaction;
    }

    /**
     * amount, amountAuthorized and amountRequested are three separate ECLMoney fields with no
     * arithmetic between them in this class.
     */
    public ECLMoney getAmount() {
        return amount;
    }

    void setAmount(ECLMoney amount) {
        this.amount = amount;
    }

    public ECLPropertyAvailability getBalanceDueAvailability() {
        return balanceDueAvailability;
    }

    /**
     * A public setter, so any caller can change this availability without changing balanceDue, and
     * a reader then sees the two out of step.
     */
    public void setBalanceDueAvailability(ECLPropertyAvailability balanceDueAvailability) {
        this.balanceDueAvailability = balanceDueAvailability;
    }

    public ECLMoney getBalanceDue() {
        return balanceDue;
    }

    public void setBalanceDue(ECLMoney balanceDue) {
        this.balanceDue = balanceDue;
    }

    public ECLPropertyAvailability getAmountRequestedAvailability() {
        return amountRequestedAvailability;
    }

    public void setAmountRequestedAvailability(ECLPropertyAvailability amountRequestedAvailability) {
        this.amountRequestedAvailability = amountRequestedAvailability;
    }

    public ECLMoney getAmountRequested() {
        return amountRequested;
    }

    public void setAmountRequested(ECLMoney amountRequested) {
        this.amountRequested = amountRequested;
    }

    /**
     * Every ICC accessor is public, and the ICC values are all Strings except the cardholder
     * verification method result. Each value has its own availability, so any one of them may be
     * missing while the others are present.
     */
    public ECLPropertyAvailability getIccApplicationIdAvailability() {
        return iccApplicationIdAvailability;
    }

    public void setIccApplicationIdAvailability(ECLPropertyAvailability iccApplicationIdAvailability) {
        this.iccApplicationIdAvailability = iccApplicationIdAvailability;
    }

    public String getIccApplicationId() {
        return iccApplicationId;
    }

    public void setIccApplicationId(String iccApplicationId) {
        this.iccApplicationId = iccApplicationId;
    }

    public ECLPropertyAvailability getIccTerminalVerificationResultAvailability() {
        return iccTerminalVerificationResultAvailability;
    }

    public void setIccTerminalVerificationResultAvailability(ECLPropertyAvailability iccTerminalVerificationResultAvailability) {
        this.iccTerminalVerificationResultAvailability = iccTerminalVerificationResultAvailability;
    }

    public String getIccTerminalVerificationResult() {
        return iccTerminalVerificationResult;
    }

    public void setIccTerminalVerificationResult(String iccTerminalVerificationResult) {
        this.iccTerminalVerificationResult = iccTerminalVerificationResult;
    }

    public ECLPropertyAvailability getIccTransactionStatusInfoAvailability() {
        return iccTransactionStatusInfoAvailability;
    }

    public void setIccTransactionStatusInfoAvailability(ECLPropertyAvailability iccTransactionStatusInfoAvailability) {
        this.iccTransactionStatusInfoAvailability = iccTransactionStatusInfoAvailability;
    }

    public String getIccTransactionStatusInfo() {
        return iccTransactionStatusInfo;
    }

    public void setIccTransactionStatusInfo(String iccTransactionStatusInfo) {
        this.iccTransactionStatusInfo = iccTransactionStatusInfo;
    }

    public ECLPropertyAvailability getIccAppNameAvailability() {
        return iccAppNameAvailability;
    }

    public void setIccAppNameAvailability(ECLPropertyAvailability iccAppNameAvailability) {
        this.iccAppNameAvailability = iccAppNameAvailability;
    }

    public String getIccAppName() {
        return iccAppName;
    }

    public void setIccAppName(String iccAppName) {
        this.iccAppName = iccAppName;
    }

    public ECLPropertyAvailability getIccCardholderVerificationMethodResultAvailability() {
        return iccCardholderVerificationMethodResultAvailability;
    }

    public void setIccCardholderVerificationMethodResultAvailability(ECLPropertyAvailability iccCardholderVerificationMethodResultAvailability) {
        this.iccCardholderVerificationMethodResultAvailability = iccCardholderVerificationMethodResultAvailability;
    }

    /**
     * Returns the stored ECLCardholderVerificationMethod value or null. Read it together with its
     * availability getter, just above.
     */
    public ECLCardholderVerificationMethod getIccCardholderVerificationMethodResult() {
        return iccCardholderVerificationMethodResult;
    }

    public void setIccCardholderVerificationMethodResult(ECLCardholderVerificationMethod iccCardholderVerificationMethodResult) {
        this.iccCardholderVerificationMethodResult = iccCardholderVerificationMethodResult;
    }
}
