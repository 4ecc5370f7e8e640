/*
 * Holds the account-retrieval reply as public string fields, which AccountRetrievalHandler reads
 * and converts into typed account settings.
 */
package com.fenterio.commerce;

/*[ Internal Use Only ]*/
class AccountInformationResponse extends TransactionResponse {
	public String vm_region;
	public String vm_currency;
	public String vm_friendly_name;
	public String POSLanguage;
	public String ContactEmail;
	public String Address1;
	public String City;
	public String StateProvince;
	public String PostalCode;
	public String vm_market_segment;
	public String CVN;
	public String AVS;
	public String InvoiceNumber;
}
