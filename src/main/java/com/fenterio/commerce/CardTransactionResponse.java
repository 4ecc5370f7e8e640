/*
 * Holds the reply fields of a card transaction as public strings named like the wire fields:
 * debit, MAC, trace and retrieval data, plus the chip card values and issuer data.
 */
package com.fenterio.commerce;

class CardTransactionResponse extends TransactionResponse {

	public String ssl_debit_response_code;
	public String ssl_mac_amount;
	public String ssl_mac_value;
	public String ssl_sys_trace_audit_no;
	public String ssl_processing_code;
	public String ssl_retrieval_reference_number;
	
	/**
	 * The ssl_icc_ fields carry the chip application values returned for the card.
	 */
	public String ssl_icc_app_name;
	public String ssl_icc_aid;
	public String ssl_icc_cardtype;
	public String ssl_icc_cvmr;
	public String ssl_icc_tvr;
	public String ssl_icc_tsi;
	public String ssl_icc_csn;
	public String ssl_icc_atc;
	public String ssl_icc_arpc;
	public String ssl_icc_issuerscript;
	public String ssl_issuer_response;
	public String ssl_update_emv_keys;
	
}
