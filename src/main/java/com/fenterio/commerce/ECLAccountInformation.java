package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLTriState;

/**
 * Stores account specific information.
 */
public class ECLAccountInformation {

  /**
   * These fields, the currency and language fields, and the three tri-state fields below are all
   * null until set. The setters store whatever they are given, null included, without checks.
   */
  private String name;
  private ECLCurrencyCode currencyCode;
  private ECLLanguageInformation languageInformation;
  private String businessEmail;
  private String address1;
  private String city;
  private String stateProvince;
  private String postalCode;
  /**
   * Null here means never set, which is separate from every ECLTriState value, so callers of the
   * is...Enabled getters must handle null too.
   */
  private ECLTriState cvvEnabled;
  private ECLTriState avsEnabled;
  private ECLTriState invoiceEnabled;
  /**
   * Starts as UNKNOWN rather than null, but setMarketSegment(null) can still make it null.
   */
  private ECLAccountMarketSegment marketSegment = ECLAccountMarketSegment.UNKNOWN;
  // null when the account does not specify gratuity support
  private Boolean gratuitySupported = null;

  /**
   * Get the name of the account.
   * @return the name of the account
   */
  public String getName() {
    return name;
  }

  /**
   * Get the currency code that is applicable to the account's region.
   * @return An ECLCurrencyCode enumeration identifying one of the supported currency codes.
   */
  public ECLCurrencyCode getCurrencyCode() {
    return currencyCode;
  }

  /**
   * Get the user's language and country information
   * @return ECLLanguageInformation object describing the language and country code.
   */
  public ECLLanguageInformation getLanguageInformation() {
    return languageInformation;
  }

  /**
   * Get the country code for the account's region.
   * @return ECLCountryCode from the language information, or UNSET if there is none.
   */
  public ECLCountryCode getCountryCode() {
    // Never null when no language information is set, since it falls back to UNSET. Otherwise the
    // result is whatever languageInformation holds.
    return languageInformation != null ? languageInformation.getCountryCode() : ECLCountryCode.UNSET;
  }

  /**
   * Get the business email for the account.
   * @return the business email
   */
  public String getBusinessEmail() {
    return businessEmail;
  }

  /**
   * Get the address1 for the account.
   * @return the address1 for the account
   */
  public String getAddress1() {
    return address1;
  }

  /**
   * Get the city for the account.
   * @return the city for the account
   */
  public String getCity() {
    return city;
  }

  /**
   * Get the state or province for the account.
   * @return the state or province of the account
   */
  public String getStateProvince() {
    return stateProvince;
  }

  /**
   * Get the postal code for the account.
   * @return the postal code
   */
  public String getPostalCode() {
    return postalCode;
  }

  /**
   * Get the market segment for the account.
   * @return the market segment
   */
  public ECLAccountMarketSegment getMarketSegment() {
    return marketSegment;
  }

  /**
   * Get whether the account supports gratuity.
   * @return true if the account supports gratuity, null if not set
   */
  public Boolean isGratuitySupported() {
    // May be null, so unboxing the result into a boolean throws NullPointerException.
    return gratuitySupported;
  }

  /**
   * Get whether the account supports collecting CVV.
   * @return the ECLTriState for using cvv
   */
  public ECLTriState isCvvEnabled() {
    return cvvEnabled;
  }

  /**
   * Get whether the account supports collecting address verification (AVS) information
   * @return the ECLTriState for using avs
   */
  public ECLTriState isAvsEnabled() {
    return avsEnabled;
  }

  /**
   * Get whether the account supports collecting invoice information for the transaction
   * @return the ECLTriState for using invoice
   */
  public ECLTriState isInvoiceEnabled() {
    return invoiceEnabled;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setCurrencyCode(ECLCurrencyCode currencyCode) {
    this.currencyCode = currencyCode;
  }

  /**
   * Also changes getCountryCode; passing null makes it return UNSET.
   */
  public void setLanguageInformation(ECLLanguageInformation languageInformation) {
    this.languageInformation = languageInformation;
  }

  public void setBusinessEmail(String businessEmail) {
    this.businessEmail = businessEmail;
  }

  public void setAddress1(String address1) {
    this.address1 = address1;
  }

  public void setCity(String city) {
    this.city = city;
  }

  public void setStateProvince(String stateProvince) {
    this.stateProvince = stateProvince;
  }

  public void setPostalCode(String postalCode) {
    this.postalCode = postalCode;
  }

  public void setMarketSegment(ECLAccountMarketSegment segment) {
    this.marketSegment = segment;
  }

  /**
   * Passing null returns the account to "gratuity not specified".
   */
  public void setGratuitySupported(Boolean gratuitySupported) {
    this.gratuitySupported = gratuitySupported;
  }

  public void setCvvEnabled(ECLTriState cvvEnabled) {
    this.cvvEnabled = cvvEnabled;
  }

  public void setAvsEnabled(ECLTriState avsEnabled) {
    this.avsEnabled = avsEnabled;
  }

  public void setInvoiceEnabled(ECLTriState invoiceEnabled) {
    this.invoiceEnabled = invoiceEnabled;
  }
}
