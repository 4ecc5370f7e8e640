/*
 * Names the cardholder fields, from first name to email, plus a merchant invoice field.
 */
package com.fenterio.commerce;

public enum ECLAVSField {
  CARDHOLDER_FIRST_NAME,
  CARDHOLDER_LAST_NAME,
  CARDHOLDER_ADDRESS,
  CARDHOLDER_CITY,
  CARDHOLDER_STATE,
  CARDHOLDER_ZIP,
  CARDHOLDER_COUNTRY,
  CARDHOLDER_EMAIL,

  MERCHANT_INVOICE,
}
