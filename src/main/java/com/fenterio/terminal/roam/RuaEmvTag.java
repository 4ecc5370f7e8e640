/*
 * Holds EMV and terminal tag identifiers as upper-case hexadecimal strings, one or two bytes long,
 * grouped under headings by the stage of a transaction they belong to. There are no methods: other
 * code reads a tag through a field name and compares it with tag text taken from card or terminal
 * data. A match therefore needs the same case and width, so "9f02" or "9F2" would not equal
 * AMOUNT_AUTHORIZED_NUMERIC. Many values are held by more than one field, so a tag string cannot
 * be turned back into a single field name for those tags.
 */
package com.fenterio.terminal.roam;

/**
 * Constants for the EMV tags.
 */
public class RuaEmvTag {

	//ISO/IEC AND APPLICATION TAGS
	public static final String APPLICATION_IDENTIFIER = "4F";
	public static final String APPLICATION_LABEL = "50";
	public static final String TRACK_2_EQUIVALENT_DATA = "57";
	public static final String APPLICATION_PRIMARY_ACCOUNT_NUMBER = "5A";
	/**
	 * Two-byte tag: under BER-TLV rules, a first byte whose low five bits are all set, as in 0x5F
	 * = 0101 1111, means the tag number continues in the next byte, here 0x2D. A byte like 0x50 =
	 * 0101 0000 ends the tag after one byte.
	 */
	public static final String LANGUAGE_PREFERENCE = "5F2D";
	public static final String ISSUER_URL = "5F50";
	/**
	 * The 0x20 bit of 0x6F = 0110 1111 is set, which in BER-TLV marks a constructed object whose
	 * value is itself a run of nested TLVs; 61, 62, 73 and A5 in this group carry the same bit.
	 */
	public static final String FILE_CONTROL_INFORMATION_TEMPLATE = "6F";
	public static final String APPLICATION_TEMPLATE = "61";
	public static final String FILE_CONTROL_PARAMETERS_TEMPLATE = "62";
	public static final String DIRECTORY_DEFINITION_FILE_NAME = "9D";
	public static final String DIRECTORY_DISCRETIONARY_TEMPLATE = "73";
	/**
	 * BF = 1011 1111 sets both the constructed bit and the five continuation bits, so this is a
	 * two-byte template tag with 0C as its second byte.
	 */
	public static final String FILE_CONTROL_INFORMATION_ISSUER_DISCRETIONARY_DATA = "BF0C";
	public static final String FILE_CONTROL_INFORMATION_PROPRIETARY_TEMPLATE = "A5";
	public static final String EXTENDED_SELECTION = "9F29";
	/**
	 * Not the same tag as EMV_CERTIFICATION_AUTHORITY_PUBLIC_KEY_INDEX, which holds 9F22; pick the
	 * field whose value matches the data being read.
	 */
	public static final String CERTIFICATION_AUTHORITY_PUBLIC_KEY_INDEX = "8F";
	
	
	//CARD TAGS
	public static final String TRACK_1_DATA  = "56";
	public static final String INTERNATIONAL_BANK_ACCOUNT_NUMBER  = "5F53";
	public static final String BANK_IDENTIFIER_CODE  = "5F54";
	public static final String ISSUER_COUNTRY_CODE  = "5F28";
	public static final String ISSUER_COUNTRY_CODE_ALPHA2  = "5F55";
	public static final String ISSUER_COUNTRY_CODE_ALPHA3  = "5F56";
	public static final String DEDICATED_FILE_NAME  = "84";
	public static final String CARDHOLDER_VERIFICATION_METHOD_LIST  = "8E";
	/**
	 * Holds 9F6B, not 57 like TRACK_2_EQUIVALENT_DATA, and CARD_CVM_LIMIT holds 9F6B as well.
	 */
	public static final String TRACK_2_DATA  = "9F6B";
	public static final String APPLICATION_PREFERRED_NAME  = "9F12";
	public static final String CARDHOLDER_NAME  = "5F20";
	public static final String APPLICATION_FILE_LOCATOR  = "94";
	public static final String ISSUER_IDENTIFICATION_NUMBER  = "42";
	public static final String TRANSACTION_CURRENCY_CODE  = "5F2A";
	public static final String TRANSACTION_REFERENCE_CURRENCY_CODE  = "5F3C";
	public static final String TRANSACTION_CURRENCY_EXPONENT  = "5F36";
	public static final String TRANSACTION_REFERENCE_CURRENCY_EXPONENT  = "5F3D";
	public static final String CARDHOLDER_NAME_EXTENDED  = "9F0B";
	public static final String TRACK_1_DISCRETIONARY_DATA  = "9F1F";
	public static final String TRACK_2_DISCRETIONARY_DATA  = "9F20";
	public static final String THIRD_PARTY_DATA  = "9F6E";
	public static final String APPLICATION_PROGRAM_IDENTIFIER  = "9F5A";
	public static final String EMV_TRANSACTION_REFERENCE_CURRENCY_CODE  = "9F3C";
	public static final String EMV_TRANSACTION_REFERENCE_CURRENCY_EXPONENT  = "9F3D";
	public static final String GEOGRAPHIC_INDICATOR  = "9F55";
	/**
	 * Same value as GEOGRAPHIC_INDICATOR, so a tag read as 9F55 matches both fields.
	 */
	public static final String ISSUER_AUTHENTICATION_FLAGS  = "9F55";
	public static final String TRANSACTION_CATEGORY_CODE  = "9F53";
	public static final String SERVICE_CODE  = "5F30";
	/**
	 * PCVC3_TRACK1 through NATC_TRACK2 run from 9F62 to 9F67. Three of these values are also held
	 * elsewhere: 9F62 by ENCRYPTED_PIN_ISO_95641_FORMAT_0, 9F63 by OFFLINE_COUNTER_INITIAL_VALUE
	 * and 9F66 by TERMINAL_TRANSACTION_QUALIFIERS.
	 */
	public static final String PCVC3_TRACK1  = "9F62";
	public static final String PUNATC_TRACK1  = "9F63";
	public static final String NATC_TRACK1  = "9F64";
	public static final String PCVC3_TRACK2  = "9F65";
	public static final String PUNATC_TRACK2  = "9F66";
	public static final String NATC_TRACK2  = "9F67";
	/**
	 * Same value as NATC_TRACK2.
	 */
	public static final String MSD_OFFSET  = "9F67";
	/**
	 * 9F60 is also held by ISSUER_UPDATE_PARAMETER and P3_GENERATED_3DES_KEYS.
	 */
	public static final String CVC3_TRACK1  = "9F60";
	public static final String CVC3_TRACK2  = "9F61";
	/**
	 * Single-byte private-class tags: 0xC4 = 1100 0100 has its top two bits set for the private
	 * class and low five bits 00100, so no second byte follows. The values are not in suffix order
	 * (default C4, decline C3, online C5, and CD, CF, CE for the second set), so one code cannot
	 * be derived from another by adding an offset.
	 */
	public static final String CARD_ISSUER_ACTION_CODE_DEFAULT = "C4";
	public static final String CARD_ISSUER_ACTION_CODE_DECLINE = "C3";
	public static final String CARD_ISSUER_ACTION_CODE_ONLINE = "C5";
	public static final String CARD_ISSUER_ACTION_CODE_PAYPASS_DEFAULT = "CD";
	public static final String CARD_ISSUER_ACTION_CODE_PAYPASS_DECLINE = "CF";
	public static final String CARD_ISSUER_ACTION_CODE_PAYPASS_ONLINE = "CE";
	public static final String CARD_RISK_MANAGEMENT_COUNTRY_CODE = "C8";
	public static final String CARD_RISK_MANAGEMENT_CURRENCY_CODE = "C9";
	public static final String ACCOUNT_TYPE  = "5F57";
	/**
	 * Shares 9F7D with DS_SUMMARY_1.
	 */
	public static final String VISA_APPLET_DATA  = "9F7D";
	public static final String UPPER_CONSECUTIVE_OFFLINE_LIMIT  = "9F23";
	public static final String LOWER_CONSECUTIVE_OFFLINE_LIMIT  = "9F14";
	public static final String CUMULATIVE_TOTAL_TRANSACTION_AMOUNT_UPPER_LIMIT  = "9F5C";
	public static final String LOWER_CUMULATIVE_OFFLINE_TRANSACTION_AMOUNT  = "CA";
	public static final String UPPER_CUMULATIVE_OFFLINE_TRANSACTION_AMOUNT  = "CB";
	public static final String EMV_CERTIFICATION_AUTHORITY_PUBLIC_KEY_INDEX  = "9F22";
	public static final String ISSUER_SCRIPT_COMMAND  = "86";
	public static final String ISSUER_SCRIPT_IDENTIFIER  = "9F18";
	public static final String ISSUER_SCRIPT_TEMPLATE_1  = "71";
	public static final String ISSUER_SCRIPT_TEMPLATE_2  = "72";
	public static final String TERMINAL_TRANSACTION_QUALIFIERS  = "9F66";
	/**
	 * The five protected envelopes take consecutive values 9F70 to 9F74. In order, each is also
	 * held by CARD_INTERFACE_CAPABILITIES, MOBILE_CVM_RESULTS,
	 * CONSECUTIVE_TRANSACTION_LIMIT_INTERNATIONAL_COUNTRY, CURRENCY_CONVERSION_PARAMETERS and
	 * VLP_ISSUER_AUTHORIZATION_CODE.
	 */
	public static final String PROTECTED_DATA_ENVELOPE_1 = "9F70";
	public static final String PROTECTED_DATA_ENVELOPE_2 = "9F71";
	public static final String PROTECTED_DATA_ENVELOPE_3 = "9F72";
	public static final String PROTECTED_DATA_ENVELOPE_4 = "9F73";
	public static final String PROTECTED_DATA_ENVELOPE_5 = "9F74";
	public static final String VLP_TERMINAL_SUPPORT_INDICATOR = "9F7A";
	/**
	 * DS_ODS_CARD, DS_ID and DS_SLOT_AVAILABILITY share their values with
	 * CUMULATIVE_TOTAL_TRANSACTION_AMOUNT_LIMIT, CONSECUTIVE_TRANSACTION_INTERNATIONAL_UPPER_LIMIT
	 * and OFFLINE_BALANCE respectively.
	 */
	public static final String DS_ODS_CARD = "9F54";
	public static final String DS_ID = "9F5E";
	public static final String DS_SUMMARY_1 = "9F7D";
	public static final String DS_SLOT_AVAILABILITY = "9F5F";
	public static final String DS_SLOT_MANAGEMENT_CONTROL = "9F6F";
	public static final String CARD_TRANSACTION_QUALIFIERS  = "9F6C";
	public static final String CARD_ADDITIONAL_PROCESSES  = "9F68";
	public static final String CARD_INTERFACE_CAPABILITIES  = "9F70";
	/**
	 * Also the value of UDOL.
	 */
	public static final String CARD_AUTHENTICATION_RELATED_DATA = "9F69";
	/**
	 * Also the value of DS_UNPREDICTABLE_NUMBER.
	 */
	public static final String CARD_PRODUCTION_LIFECYCLE_DATA = "9F7F";
	
	
	//PROCESSING RESTRICTIONS TERMINAL TAGS
	public static final String APPLICATION_VERSION_NUMBER  = "9F08";
	public static final String APPLICATION_USAGE_CONTROL  = "9F07";
	public static final String APPLICATION_EFFECTIVE_DATE  = "5F25";
	public static final String APPLICATION_EXPIRATION_DATE  = "5F24";
	public static final String APPLICATION_PRIMARY_ACCOUNT_NUMBER_SEQUENCE_NUMBER  = "5F34";
	public static final String TERMINAL_COUNTRY_CODE  = "9F1A";
	/**
	 * 9A = 1001 1010 has low five bits 11010, not all ones, so this is a single-byte tag even
	 * though it starts with 9 like the two-byte 9F tags.
	 */
	public static final String TRANSACTION_DATE  = "9A";
	public static final String TRANSACTION_TYPE  = "9C";
	public static final String TRANSACTION_CERTIFICATE_HASH_VALUE  = "98";

	
	//EMV COMMON TAGS FOR ROAM TERMINALS
	public static final String COMMAND_TEMPLATE  = "83";
	/**
	 * Format 1 uses 0x80 = 1000 0000 with the constructed bit clear, so its value is raw response
	 * bytes. Format 2 uses 0x77 = 0111 0111 with that bit set, so its value holds nested TLVs.
	 */
	public static final String RESPONSE_MESSAGE_TEMPLATE_FORMAT_1  = "80";
	public static final String RESPONSE_MESSAGE_TEMPLATE_FORMAT_2  = "77";
	public static final String RESPONSE_MESSAGE_TEMPLATE  = "70";
	public static final String APPLICATION_INTERCHANGE_PROFILE  = "82";
	public static final String APPLICATION_TRANSACTION_COUNTER  = "9F36";
	/**
	 * Shares 9F56 with ISSUER_AUTHENTICATION_INDICATOR.
	 */
	public static final String ISSUER_PROPRIETARY_BITMAP  = "9F56";
	public static final String ISSUER_PUBLIC_KEY_CERTIFICATE  = "90";
	public static final String ISSUER_PUBLIC_KEY_EXPONENT  = "9F32";
	public static final String ISSUER_PUBLIC_KEY_REMAINDER  = "92";
	public static final String SIGNED_APPLICATION_DATA  = "93";
	public static final String CARD_RISK_MANAGEMENT_DATA_OBJECT_LIST_1  = "8C";
	public static final String CARD_RISK_MANAGEMENT_DATA_OBJECT_LIST_2  = "8D";
	public static final String DYNAMIC_DATA_OBJECT_LIST  = "9F49";
	/**
	 * Same value as DYNAMIC_DATA_OBJECT_LIST.
	 */
	public static final String DYNAMIC_DATA_AUTHENTICATION_DATA_OBJECT_LIST  = "9F49";
	public static final String ISSUER_AUTHENTICATION_DATA  = "91";
	public static final String CARDHOLDER_VERIFICATION_METHOD_RESULTS  = "9F34";
	public static final String CARDHOLDER_VERIFICATION_STATUS  = "9F48"; //same as PUBLIC KEY REMAINDER
	/**
	 * 9F48 is held by three fields: this one, CARDHOLDER_VERIFICATION_STATUS and
	 * INTEGRATED_CIRCUIT_CARD_PUBLIC_KEY_REMAINDER.
	 */
	public static final String APPLICATION_PUBLIC_KEY_REMAINDER  = "9F48";
	public static final String ISSUER_APPLICATION_DATA  = "9F10";
	public static final String TERMINAL_TYPE  = "9F35";
	public static final String TERMINAL_CAPABILITIES  = "9F33";
	public static final String ADDITIONAL_TERMINAL_CAPABILITIES  = "9F40";
	public static final String TERMINAL_VERIFICATION_RESULTS  = "95";
	public static final String TRANSACTION_STATUS_INFORMATION  = "9B";
	public static final String SHORT_FILE_IDENTIFIER  = "88";
	public static final String UNPREDICTABLE_NUMBER  = "9F37";
	public static final String UNPREDICTABLE_NUMBER_NUMERIC  = "9F6A";
	public static final String ICC_DYNAMIC_NUMBER  = "9F4C";
	public static final String TRANSACTION_PIN_DATA  = "99";
	public static final String TRANSACTION_CERTIFICATE_DATA_OBJECT_LIST  = "97";
	/**
	 * Shares 9F52 with APPLICATION_DEFAULT_ACTION.
	 */
	public static final String TERMINAL_COMPATIBILITY_INDICATOR  = "9F52";
	
	
	//GPO
	public static final String COMMAND_TO_PERFORM  = "52";
	public static final String CDOL_1_RELATED_DATA_LENGTH  = "C7";
	public static final String TERMINAL_RISK_MANAGEMENT_DATA  = "9F1D";
	public static final String PIN_TRY_LIMIT  = "C6";
	public static final String ACQUIRER_IDENTIFIER  = "9F01";
	public static final String MERCHANT_CATEGORY_CODE  = "9F15";
	public static final String MERCHANT_IDENTIFIER  = "9F16";
	public static final String PIN_TRY_COUNTER  = "9F17";
	public static final String TERMINAL_FLOOR_LIMIT  = "9F1B";
	public static final String TERMINAL_IDENTIFICATION  = "9F1C";
	public static final String INTERFACE_DEVICE_SERIAL_NUMBER  = "9F1E";
	public static final String ISSUER_CODE_TABLE_INDEX  = "9F11";
	public static final String DATA_AUTHENTICATION_CODE  = "9F45";
	public static final String ISSUER_ACTION_CODE_DEFAULT  = "9F0D";
	public static final String ISSUER_ACTION_CODE_DENIAL  = "9F0E";
	public static final String ISSUER_ACTION_CODE_ONLINE  = "9F0F";
	/**
	 * DF = 1101 1111: the top bits 11 mark a private-class tag and the five set low bits make it
	 * two bytes long. The issuer action codes above start with 9F = 1001 1111, whose top bits 10
	 * mark the context-specific class instead.
	 */
	public static final String TERMINAL_ACTION_CODE_DEFAULT  = "DF03";
	public static final String TERMINAL_ACTION_CODE_DENIAL  = "DF04";
	public static final String TERMINAL_ACTION_CODE_ONLINE  = "DF05";
	public static final String SIGNED_DYNAMIC_APPLICATION_DATA  = "9F4B";
	public static final String STATIC_DATA_AUTHENTICATION_TAG_LIST  = "9F4A";
	public static final String INTEGRATED_CIRCUIT_CARD_PUBLIC_KEY_CERTIFICATE  = "9F46";
	public static final String INTEGRATED_CIRCUIT_CARD_PUBLIC_KEY_EXPONENT  = "9F47";
	public static final String INTEGRATED_CIRCUIT_CARD_PUBLIC_KEY_REMAINDER  = "9F48";
	public static final String APPLICATION_DISCRETIONARY_DATA  = "9F05";
	public static final String AMOUNT_AUTHORIZED_NUMERIC  = "9F02";
	public static final String AMOUNT_OTHER_NUMERIC  = "9F03";
	/**
	 * The binary amount uses the one-byte tag 81, while the numeric amount uses 9F02, so the two
	 * encodings of the authorised amount are looked up under different tags.
	 */
	public static final String AMOUNT_AUTHORIZED_BINARY  = "81";
	public static final String AMOUNT_OTHER_BINARY  = "9F04";
 	public static final String MERCHANT_NAME_AND_LOCATION   = "9F4E";
 	public static final String POS_ENTRY_MODE   = "9F39";
 	public static final String TRANSACTION_SEQUENCE_COUNTER   = "9F41";

	
	//CVM
	public static final String ENCRYPTED_PIN_ISO_95641_FORMAT_0  = "9F62";

	
	//COMMANDS
	public static final String APPLICATION_PRIORITY_INDICATOR  = "87";

	
	//RECORDS
	public static final String DSDOL  = "9F5B";
	/**
	 * Shares 9F51 with APPLICATION_CURRENCY_CODE_VIS.
	 */
	public static final String DRDOL  = "9F51";
	public static final String ISSUER_AUTHENTICATION_INDICATOR = "9F56";
	public static final String MOBILE_CVM_RESULTS = "9F71";
	/**
	 * 9F6E is also THIRD_PARTY_DATA and FORM_FACTOR_INDICATOR_FFI.
	 */
	public static final String FORM_FACTOR_INDICATOR_QVSDC = "9F6E";
	public static final String KERNEL_IDENTIFIER = "9F2A";
	public static final String KERNEL_APPLICATION_VERSION_NUMBER = "9F09";
	
	 
	//DS MAIN
	public static final String UDOL = "9F69";

	
	//QVSDC AUTHENTICATION
	public static final String SECONDARY_APPLICATION_CURRENCY_CODE = "9F76";
	public static final String APPLICATION_CURRENCY_CODE = "9F42";
	public static final String APPLICATION_REFERENCE_CURRENCY = "9F3B";
	public static final String APPLICATION_CURRENCY_EXPONENT = "9F44";
	public static final String APPLICATION_REFERENCE_CURRENCY_EXPONENT = "9F43";
	public static final String APPLICATION_CRYPTOGRAM = "9F26";
	public static final String TRANSACTION_TIME = "9F21";
	public static final String CRYPTOGRAM_INFORMATION_DATA = "9F27";
	
	 //MSD
	public static final String MAGSTRIPE_APPLICATION_VERSION_NUMBER = "9F6D";
	/**
	 * Shares 9F7C with MERCHANT_CUSTOM_DATA.
	 */
	public static final String CUSTOMER_EXCLUSIVE_DATA = "9F7C";
	
	
   //TRANSACTION
   public static final String APPLICATION_CURRENCY_CODE_VIS = "9F51";
   public static final String APPLICATION_DEFAULT_ACTION = "9F52";
   public static final String APPLICATION_IDENTIFIER_TERMINAL = "9F06";
   public static final String FORM_FACTOR_INDICATOR_FFI = "9F6E";
   /**
    * 9F53 is also TRANSACTION_CATEGORY_CODE and CONSECUTIVE_TRANSACTION_LIMIT_INTERNATIONAL.
    */
   public static final String TERMINAL_INTERCHANGE_PROFILE_DYNAMIC = "9F53";
   /**
    * Same value as APPLICATION_TEMPLATE, so a 61 template matches both names.
    */
   public static final String DIRECTORY_ENTRY = "61";
   
   
   //CONFIRMATION
   public static final String CONFIRMATION_RESPONSE_CODE = "1003";
   
   
   
   //ERROR
   public static final String ERROR_RESPONSE_CODE = "1010";
   
   
   //PAYPASS STUFF 
   public static final String KERNEL_4_READER_CAPABILITIES  = "9F6D";
   /**
    * Shares 9F6B with TRACK_2_DATA.
    */
   public static final String CARD_CVM_LIMIT  = "9F6B";
   
   
   //VLP OFFLINE SPEND
   public static final String VLP_RESET_THRESHOLD = "9F6D";
   /**
    * Same value as APPLICATION_CAPABILITIES_INFORMATION.
    */
   public static final String APPLICATION_OFFLINE_SPENDING_AMOUNT = "9F5D";
   public static final String APPLICATION_CAPABILITIES_INFORMATION = "9F5D";
   public static final String VLP_ISSUER_AUTHORIZATION_CODE = "9F74";
   /**
    * Shares 9F79 with UNPROTECTED_DATA_ENVELOPE_5.
    */
   public static final String VLP_AVAILABLE_FUNDS = "9F79";
   
   
   //CTQ
   public static final String MOBILE_SUPPORT_INDICATOR = "9F7E";
   
   /**
    * The unprotected envelopes run from 9F75 to 9F79, straight after the protected ones. In order,
    * each value also belongs to CUMULATIVE_TOTAL_TRANSACTION_AMOUNT_LIMIT_DUAL_CURRENCY,
    * SECONDARY_APPLICATION_CURRENCY_CODE, VLP_FUNDS_LIMIT, VLP_SINGLE_TRANSACTION_LIMIT and
    * VLP_AVAILABLE_FUNDS.
    */
   public static final String UNPROTECTED_DATA_ENVELOPE_1 = "9F75";
   public static final String UNPROTECTED_DATA_ENVELOPE_2 = "9F76";
   public static final String UNPROTECTED_DATA_ENVELOPE_3 = "9F77";
   public static final String UNPROTECTED_DATA_ENVELOPE_4 = "9F78";
   public static final String UNPROTECTED_DATA_ENVELOPE_5 = "9F79";
   
   public static final String CUMULATIVE_TOTAL_TRANSACTION_AMOUNT_LIMIT = "9F54";
   public static final String CUMULATIVE_TOTAL_TRANSACTION_AMOUNT_LIMIT_DUAL_CURRENCY = "9F75";
   public static final String CONSECUTIVE_TRANSACTION_COUNTER_LIMIT = "9F58";
   public static final String CONSECUTIVE_TRANSACTION_INTERNATIONAL_UPPER_LIMIT = "9F5E";
   public static final String CONSECUTIVE_TRANSACTION_LIMIT_INTERNATIONAL = "9F53";
   public static final String CONSECUTIVE_TRANSACTION_LIMIT_INTERNATIONAL_COUNTRY = "9F72";
   public static final String OFFLINE_COUNTER_INITIAL_VALUE = "9F63";
   
   public static final String VLP_FUNDS_LIMIT = "9F77";
   public static final String VLP_SINGLE_TRANSACTION_LIMIT = "9F78";
   public static final String OFFLINE_BALANCE = "9F5F";
   public static final String CONSECUTIVE_TRANSACTION_COUNTER_UPPER_LIMIT = "9F59";
   public static final String CURRENCY_CONVERSION_PARAMETERS = "9F73";
   
   public static final String VLP_TERMINAL_TRANSACTION_LIMIT = "9F7B";
   
   //VISA FLEET CDO LIMITATION
   public static final String AMOUNT_REFERENCE_CURRENCY = "9F3A";
   
   /**
    * BF50 is a two-byte tag whose first byte, BF = 1011 1111, has the constructed bit set, so its
    * value holds nested TLVs; BF60 below has the same form.
    */
   public static final String VISA_FLEET_CDO = "BF50";
   
   //DCVV
   public static final String PROCESSING_OPTIONS_DATA_OBJECT_LIST  = "9F38";
   
   public static final String INTEGRATED_DATA_STORAGE_RECORD_UPDATE_TEMPLATE = "BF60";
   /**
    * 9F5C is held by this field, CUMULATIVE_TOTAL_TRANSACTION_AMOUNT_UPPER_LIMIT and
    * MAGSTRIPE_DATA_OBJECT_LIST.
    */
   public static final String DS_REQUESTED_OPERATOR_ID  = "9F5C";
   public static final String DS_UNPREDICTABLE_NUMBER  = "9F7F";
   public static final String MERCHANT_CUSTOM_DATA  = "9F7C";
   public static final String MAGSTRIPE_DATA_OBJECT_LIST  = "9F5C";
   /**
    * Shares 9F5B with DSDOL.
    */
   public static final String ISSUER_SCRIPT_RESULTS  = "9F5B";
   
   //LOGGING TAGS
   public static final String APPLICATION_LIFE_CYCLE_DATA  = "9F7E";
   public static final String LAST_ONLINE_APPLICATION_TRANSACTION_COUNTER_REGISTER  = "9F13";
   public static final String LOG_ENTRY  = "9F4D";
   public static final String LOG_FORMAT  = "9F4F";
   public static final String OFFLINE_ACCUMULATOR_BALANCE  = "9F50";
   
   
   //ISSUER UPDATE PROCESSING
   public static final String ISSUER_UPDATE_PARAMETER = "9F60";
   /**
    * Same value as ISSUER_UPDATE_PARAMETER and CVC3_TRACK1.
    */
   public static final String P3_GENERATED_3DES_KEYS = "9F60";
   
   //CARD DATA FOR ISSUER UPDATE PROCESSING
   public static final String AUTHORIZATION_CODE = "89";
   /**
    * 8A = 1000 1010 is a one-byte context-specific tag, like 89 above it.
    */
   public static final String AUTHORIZATION_RESPONSE_CODE = "8A";
   
}
