/*
 * Holds one gateway response as string fields named after the ssl_ response tags, plus an error
 * code, name and message. setValueForProperty writes a tag's text into the field of the same name,
 * searching this class and then its superclasses. checkForErrorCode turns a non-blank error code
 * into a commerce error.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Class to hold the data from the Payment Gateway response.
 */
class TransactionResponse {
    ////
    // Transaction property list
    ////
    public String ssl_card_number;
    public String ssl_exp_date;
    public String ssl_amount;
    public String ssl_salestax;
    public String ssl_invoice_number;
    public String ssl_description;
    public String ssl_first_name;
    public String ssl_last_name;
    public String ssl_company;
    public String ssl_address2;
    public String ssl_address3;
    public String ssl_city;
    public String ssl_state;
    public String ssl_avs_zip;
    public String ssl_country;
    public String ssl_ship_to_first_name;
    public String ssl_ship_to_last_name;
    public String ssl_ship_to_company;
    public String ssl_ship_to_address1;
    public String ssl_ship_to_address2;
    public String ssl_ship_to_address3;
    public String ssl_ship_to_city;
    public String ssl_ship_to_state;
    public String ssl_ship_to_zip;
    public String ssl_ship_to_country;
    public String ssl_transaction_type;
    public String ssl_result_message;
    public String ssl_approval_code;
    public String ssl_card_type;
    public String ssl_avs_response;
    public String ssl_txn_id;
    public String ssl_cvv2_response;
    public String ssl_result;
    public String ssl_signature_type;
    public String ssl_cardholder_amount;
    public String ssl_cardholder_currency;
    public String ssl_cardholder_base_amount;
    public String ssl_cardholder_tip_amount;
    public String ssl_conversion_rate;
    public String ssl_signature_image;
    public String ssl_card_short_description;
    public String ssl_entry_mode;
    public String ssl_account_data;
    public String ssl_response_code;
    public String ssl_eci_ind;
    public String ssl_token;
    public String ssl_tip_amount;
    public String ssl_base_amount;
    public String ssl_txn_time;
    public String ssl_card_scheme;
    public String ssl_transaction_language;
    public String ssl_add_token_response;
    public String ssl_token_response;
    public String ssl_account_balance;
    public String ssl_requested_amount;
    public String ssl_departure_Date;
    public String ssl_completion_Date;
    public String ssl_refunded_amount;
    public String ssl_balance_due;
    /**
     * Repeatable tags: each occurrence appends to these lists instead of replacing the value.
     */
    public ArrayList<String> ssl_promo_code = new ArrayList<String>();
    public ArrayList<String> ssl_promo_code_name = new ArrayList<String>();
    public String ssl_trans_status;
    public String ssl_update_emv_keys;
    public String ssl_shift;
    public String ssl_user_id;
    public String ssl_avs_address;
    public String ssl_server;

    ////
    // Error code and message
    ////
    public String errorMessage;
    public String errorCode;
    public String errorName;

    ////
    // Functions
    ////

    public TransactionResponse() {
    }

    /**
     * Looks the name up among the fields declared by the runtime class first, then by each
     * superclass. Any exception, whether a missing field or a field that cannot take a String,
     * moves the search up a class, and a name that nothing accepts is dropped. Matching is
     * case-sensitive, so ssl_departure_Date is set only by a tag with that exact casing.
     */
    public void setValueForProperty(String name, String value) {
        Class<?> clazz = this.getClass();
        do {
            try {
                Field f = clazz.getDeclaredField(name);
                // List fields get the value appended; for example two ssl_promo_code tags leave a
                // list with two entries.
                if (f.getType().equals(ArrayList.class)) {
                    ArrayList list = (ArrayList)f.get(this);
                    list.add(value);
                } else {
                    f.set(this, value);
                }
                // Stops at the first class that declares the name, so a subclass field hides a
                // superclass field with the same name.
                break;
            } catch (Exception e) {
                clazz = clazz.getSuperclass();
            }
        } while (null != clazz);
    }

    /**
     * Returns null when errorCode is null, empty or only whitespace. A code such as " 4025 " is
     * trimmed, parsed and passed with errorMessage to TransactionMapper, while a code that is not
     * an integer gives ECLTransactionResponseBad.
     */
    protected ECCError checkForErrorCode() {
        ECCError error = null;

        if (errorCode != null) {
            String trimmedCode = errorCode.trim();
            if (0 < trimmedCode.length()) {
                try {
                    error = TransactionMapper.toCommerceError(Integer.parseInt(trimmedCode), errorMessage);
                } catch (NumberFormatException e) {
                    error = new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionResponseBad);
                }
            }
        }

        return error;
    }
}
