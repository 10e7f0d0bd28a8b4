/*
 * Holds the fixed values of the IPP protocol as public static final constants, with no methods and
 * no mutable state. Integer groups cover activation and update results, MPOS status codes,
 * transaction status, request language, reversal reason, certificate mode, processing stage and
 * receipt type. String groups cover message key names, method names and card application IDs.
 * Several integer groups reuse the same numbers for different meanings, so a value only makes
 * sense next to the group it is checked against. Every field is a compile-time constant, so Java
 * copies its value into classes compiled against it, and changing one here means rebuilding those
 * classes too.
 */
package com.selvorix.pos.exporters.iPayComponents;

public class UATProtocol {

	/**
	 * Activation and update results are numbered 21 to 33. They do not match the MPOS_STATUS_
	 * codes of the same meaning: ACTIVATION_REQUIRED is 21 here but
	 * MPOS_STATUS_ACTIVATION_REQUIRED is 25, and 21 in the MPOS group is
	 * MPOS_STATUS_NO_PRINTER_AVAILABLE. The two groups therefore cannot be compared directly. The
	 * order of declaration is not numeric either: DEACTIVATION_UNSUCCESSFUL is 29 but appears
	 * after WRONG_CODE at 31.
	 */
	public static final int ACTIVATION_REQUIRED = 21;
	public static final int UPDATE_REQUIRED = 22;
	public static final int ACTIVATION_NOT_REQUIRED = 23;
	public static final int ACTIVATION_NOT_SUCCESSFUL = 24;
	public static final int UPDATE_NOT_FOUND = 25;
	public static final int UPDATE_UNSUCCESSFUL = 26;
	public static final int UPDATE_DO_NOT_WAIT_HOST = 27;
	public static final int UPDATE_WAIT_HOST = 28;
	public static final int UPDATE_OPTIONAL = 30;
	public static final int WRONG_CODE = 31;
	public static final int DEACTIVATION_UNSUCCESSFUL = 29;
	public static final int DEACTIVATION_NOT_FINISHED = 32;
	public static final int FINGERPRINT_NOT_FOUND = 33;
	
	
	/**
	 * MPOS status codes fill every value from 0 to 37, plus two outliers, -1 and 100. They are
	 * declared out of numeric order, so look through the whole group to find what a number means.
	 * For example, 12 is HOST_RECEIVE_ERROR, declared after 13 and 14.
	 */
	public static final int MPOS_STATUS_OK = 0;
	/**
	 * This is the only code above 37. A success test that compares only against MPOS_STATUS_OK
	 * treats this value as a failure.
	 */
	public static final int MPOS_STATUS_OK_WITH_INFO = 100;
	public static final int MPOS_STATUS_ACTIVATION_REQUIRED = 25;
	public static final int MPOS_STATUS_ACTIVATION_UNSUCCESSFUL = 28;
	public static final int MPOS_STATUS_ACTIVATION_NOT_REQUIRED = 27;
	/**
	 * This is the only negative code in the group.
	 */
	public static final int MPOS_STATUS_UNKNOWN = -1;
	public static final int MPOS_STATUS_TERMINAL_BUSY = 1;
	public static final int MPOS_STATUS_SYNTAX_ERROR = 2;
	public static final int MPOS_STATUS_UPDATE_REQUIRED = 26;
	public static final int MPOS_STATUS_UPDATE_NOT_FOUND = 29;
	public static final int MPOS_STATUS_UPDATE_UNSUCCESSFUL = 30;
	public static final int MPOS_STATUS_DEACTIVATION_UNSUCCESSFUL = 33;
	public static final int MPOS_STATUS_UPDATE_DO_NOT_WAIT_HOST = 31;
	public static final int MPOS_STATUS_UPDATE_WAIT_HOST = 32;
	public static final int MPOS_STATUS_UPDATE_OPTIONAL = 34;
	public static final int MPOS_STATUS_DEACTIVATION_NOT_FINISHED = 36;
	public static final int MPOS_STATUS_WROND_CODE = 35;
	public static final int MPOS_STATUS_FINGERPRINT_NOT_FOUND = 37;

	/**
	 * Codes 3 to 10 cover parameter, method, card and PIN failures. The following lines cover
	 * host, connection, transaction lookup and printer failures up to 24.
	 */
	public static final int MPOS_STATUS_NOT_SUPPORTED_PARAM = 3;
	public static final int MPOS_STATUS_NOT_SUPPORTED_METHOD = 4;
	public static final int MPOS_STATUS_NO_CARD_FOUND = 5;
	public static final int MPOS_STATUS_NOT_SUPPORTED_CARD = 6;

	public static final int MPOS_STATUS_CARD_CHIP_ERROR = 7;
	public static final int MPOS_STATUS_FALLBACK_TO_MAGSTRIPE = 8;
	public static final int MPOS_STATUS_INVALID_PIN = 9;
	public static final int MPOS_STATUS_MAX_PIN_COUNT_EXCEEDED = 10;

	//ONLINE PIN CHECK REQUIRED
	public static final int MPOS_STATUS_PIN_CHECK_ONLINE = 11;
	public static final int MPOS_STATUS_USER_CANCEL = 13;
	public static final int MPOS_STATUS_INTERNAL_ERROR = 14;
	public static final int MPOS_STATUS_HOST_RECEIVE_ERROR = 12;

	public static final int MPOS_STATUS_CONNECTION_ERROR = 15;
	public static final int MPOS_STATUS_SSL_ERROR = 16;
	public static final int MPOS_STATUS_TRANSACTION_NOT_FOUND = 17;
	public static final int MPOS_STATUS_REVERSAL_NOT_FOUND = 18;
	public static final int MPOS_STATUS_INVALID_REVERSAL_AMOUNT = 19;


	public static final int MPOS_STATUS_LAST_TRANSACTION_NOT_COMPLETED = 20;

	public static final int MPOS_STATUS_NO_PRINTER_AVAILABLE = 21;
	public static final int MPOS_STATUS_NO_PAPER = 22;

	/**
	 * In this group INCORRECT_LOGO_INDEX is 24 and INCORRECT_PRINT_DATA is 23, the reverse of
	 * their declared order. Among the TRANSACTION_STATUS_ values print data also has the lower
	 * number, 19 against 20.
	 */
	public static final int MPOS_STATUS_INCORRECT_LOGO_INDEX = 24;
	public static final int MPOS_STATUS_INCORRECT_PRINT_DATA = 23;
	
	
	/**
	 * The protocol version is held as the text "106", not as an int. Compare it with equals, not
	 * numerically.
	 */
	public static final String ProtocolName 				    = "IPP";
	public static final String ProtocolVersion   			    = "106";
	public static final String DefaultLanguage  			    = "EN";

	/**
	 * The Java field names do not always read like their key strings. KeyNameHostAddress is "IP",
	 * KeyNamePAN is "PAN_MASKED" and KeyNameMerchantCityAndCountry is "MERCHANT_AL1", so match
	 * keys by the string value rather than by the field name.
	 */
	public static final String KeyNameStatus    				= "STATUS";
	public static final String KeyNameReference 			    = "REFERENCE";
	public static final String KeyNameData      				= "DATA";
	public static final String KeyNameTransactionStatus   	    = "TX_STATUS";
	public static final String KeyNameAuthCode 	  				= "AUTH_CODE";
	public static final String KeyNamePAN 		  		        = "PAN_MASKED";
	public static final String KeyNameRetrievalReferenceNumber  = "RRN";
	public static final String KeyNameStage          	        = "STAGE";
	public static final String KeyNamePrintData                 = "PRINT_DATA";
	public static final String KeyNameLastTransactionType       = "LAST_TX_TYPE";
	public static final String KeyNameSystemTraceAuditNumber    = "STAN";
	public static final String KeyNameSessionID                 = "SID";
	public static final String KeyNameHostAddress               = "IP";
	public static final String KeyNameHostPort                  = "PORT";
	public static final String KeyNameProtocol                  = "PROTOCOL";
	public static final String KeyNameMerchantCityAndCountry    = "MERCHANT_AL1";
	public static final String KeyNameMerchantAddress           = "MERCHANT_AL2";
	public static final String KeyNameMerchantName              = "MERCHANT_NAME";
	public static final String KeyNameMerchantID                = "MERCHANT_ID";
	public static final String KeyNameTerminalID                = "TERMINAL_ID";

	public static final String KeyNameTransactionLocalTime      = "TX_TIME_LOCAL";
	public static final String KeyNameTransactionLocalDate      = "TX_DATE_LOCAL";
	public static final String KeyNameAmount                    = "AMOUNT";
	public static final String KeyNameCurrency                  = "CURRENCY";
	public static final String KeyNameReceiptConfiguration      = "PRINT_RECEIPT";
	public static final String KeyNameLanguage                  = "LANG";
	public static final String KeyNameEmbossName                = "EMBOSS_NAME";
	public static final String KeyNameApproval                  = "APPROVAL";

    /**
     * Like the keys above, these are exact uppercase strings. String.equals is case-sensitive, so
     * "method" would not match KeyNameMethod.
     */
    public static final String KeyNameOriginalSessionID         = "SID_ORIGINAL";
    public static final String KeyNameTriesLeft                 = "TRIES_LEFT";
    public static final String KeyNameHasPrinter                = "PRINTER";
    public static final String KeyNameMethod                    = "METHOD";
    public static final String KeyNameVersion                   = "VERSION";
    public static final String KeyNameTimeout                   = "TIMEOUT";
    public static final String KeyNameCertificate               = "CERT";
    public static final String KeyNameFingerprint1              = "FINGERPRINT";
    public static final String KeyNameCredential                = "CREDENTIAL";
    public static final String KeyNameApplicationID                = "AID";
    public static final String KeyNameApplicationIDName            = "AID_NAME";
	public static final String KeyNameReceiptType                  = "RECEIPT_TYPE";

	
	/**
	 * This holds the same string as KeyNameFingerprint1, so the two produce the same key.
	 */
	public static final String KeyNameFingerprint = "FINGERPRINT";
    /**
     * These keys are separate from the numbered FINGERPRINT1n and FINGERPRINT2n keys below, even
     * though the field names are similar.
     */
    public static final String KeyNamePrimaryFingerprint  = "PRIMARY_FINGERPRINT";
    public static final String KeyNameSecondaryFingerprint  = "SECONDARY_FINGERPRINT";

    public static final String KeyNameReason  = "REASON";
    public static final String KeyNameSignatureNotRequired = "SIGNATURE_NOT_REQ";

	/**
	 * Each numbered fingerprint key is FINGERPRINT followed by two digits. The first digit is 1
	 * for primary and 2 for secondary, and the second is the index from 1 to 4. For example,
	 * KeyNameSecondaryFingerprint3 is "FINGERPRINT23" and KeyNamePrimaryFingerprint4 is
	 * "FINGERPRINT14".
	 */
	public static final String KeyNamePrimaryFingerprint1  = "FINGERPRINT11";
	public static final String KeyNameSecondaryFingerprint1  = "FINGERPRINT21";
	public static final String KeyNamePrimaryFingerprint2  = "FINGERPRINT12";
	public static final String KeyNameSecondaryFingerprint2  = "FINGERPRINT22";
	public static final String KeyNamePrimaryFingerprint3  = "FINGERPRINT13";
	public static final String KeyNameSecondaryFingerprint3  = "FINGERPRINT23";
	public static final String KeyNamePrimaryFingerprint4  = "FINGERPRINT14";
	public static final String KeyNameSecondaryFingerprint4  = "FINGERPRINT24";

    /**
     * Method names are text values, and some differ from the field name.
     * ProtocolMethodPrintRandomData is "PRINT_EXT" and ProtocolMethodCompleteTransaction is
     * "COMPLETE_TX".
     */
    public static final String ProtocolMethodPurchase                   = "PURCHASE";
    public static final String ProtocolMethodReversal                   = "REVERSAL";
    public static final String ProtocolMethodRefund                     = "REFUND";
    public static final String ProtocolMethodCompleteTransaction        = "COMPLETE_TX";
    public static final String ProtocolMethodGetTransactionStatus       = "GET_STATUS";
    public static final String ProtocolMethodReprintReceipt             = "REPRINT_RECEIPT";
    public static final String ProtocolMethodUpdate                     = "UPDATE";
    public static final String ProtocolMethodActivate                   = "ACTIVATE";
    public static final String ProtocolMethodDeactivate                 = "DEACTIVATE";
    public static final String ProtocolMethodGetTrnData                 = "GET_TRN_DATA";
    public static final String ProtocolMethodPrintRandomData            = "PRINT_EXT";
    public static final String ProtocolMethodGetCertificate             = "GET_CERTIFICATE";

    /**
     * Each application ID is 14 uppercase hex digits. The first ten are shared within a card
     * scheme: Visa, Visa Electron and V Pay all start with A000000003, MasterCard and Maestro with
     * A000000004, and JCB with A000000065. Comparison with equals is case-sensitive, so a
     * lowercase ID would match none of them.
     */
    public static final String ApplicationIdVisa                        = "A0000000031010";
    public static final String ApplicationIdMasterCard                  = "A0000000041010";
    public static final String ApplicationIdMaestro                     = "A0000000043060";
    public static final String ApplicationIdVisaElectron                = "A0000000032010";
    public static final String ApplicationIdVPay                        = "A0000000032020";
    public static final String ApplicationIdJCB                         = "A0000000651010";

    // Values
    public static final int PACKET_HEADER_SIZE = 2;

    // Transaction status Values
    public static final int TRANSACTION_STATUS_UNKNOWN                          = 0;
    /**
     * Transaction status values fill every number from 0 to 20. They use their own numbering,
     * separate from the MPOS_STATUS_ codes: user cancel is 8 here but 13 there, and no printer is
     * 17 here but 21 there.
     */
    public static final int TRANSACTION_STATUS_IN_PROGRESS                      = 1;
    public static final int TRANSACTION_STATUS_ASK_FOR_RECEIPT                  = 2;
    public static final int TRANSACTION_STATUS_END_SUCCESS                      = 3;
    public static final int TRANSACTION_STATUS_SETTLEMENT_END_SUCCESS           = 4;
    public static final int TRANSACTION_STATUS_CONTINUE                         = 5;
    public static final int TRANSACTION_STATUS_INVALID_PIN                      = 6;
    public static final int TRANSACTION_STATUS_DATA_NOT_CORRECT                 = 7;
    public static final int TRANSACTION_STATUS_USER_CANCEL                      = 8;
    public static final int TRANSACTION_STATUS_BUSY                             = 9;
    public static final int TRANSACTION_STATUS_BLUETOOTH_NOT_CONNECTED          = 10;
    public static final int TRANSACTION_STATUS_ABORT                            = 11;
    public static final int TRANSACTION_STATUS_CARD_BLOCKED                     = 12;
    public static final int TRANSACTION_STATUS_HOST_COMMUNICATION_FAIL          = 13;
    public static final int TRANSACTION_STATUS_DECLINED_BY_HOST                 = 14;
    public static final int TRANSACTION_STATUS_DECLINED_BY_CARD_OR_TERMINAL     = 15;
    public static final int TRANSACTION_STATUS_NOT_FOUND                        = 16;

    public static final int TRANSACTION_STATUS_NO_PRINTER_AVAILABLE             = 17;
    public static final int TRANSACTION_STATUS_NO_PAPER                         = 18;
    public static final int TRANSACTION_STATUS_INCORRECT_PRINT_DATA             = 19;
    public static final int TRANSACTION_STATUS_INCORRECT_LOGO_INDEX             = 20;

    // Request language
    public static final int REQUEST_LANGUAGE_UNKNOWN    = 0;
    /**
     * Request languages are integers from 0 to 3, while DefaultLanguage is the text "EN". Code
     * that uses both forms has to convert between them.
     */
    public static final int REQUEST_LANGUAGE_BULGARIAN  = 1;
    public static final int REQUEST_LANGUAGE_ENGLISH    = 2;
    public static final int REQUEST_LANGUAGE_CROATIAN   = 3;

    /**
     * Reversal reasons run from 0 to 3. As in the language, stage, receipt and transaction status
     * groups, 0 means unknown. A Java int field that is never assigned defaults to 0, so it reads
     * as the unknown value of any of these groups.
     */
    public static final int REVERSAL_REASON_UNKNOWN             = 0;
    public static final int REVERSAL_REASON_USER_CANCELLATION   = 1;
    public static final int REVERSAL_REASON_SYSTEM_ERROR        = 2;
    public static final int REVERSAL_REASON_PARTIAL             = 3;

    // Certificate mode
    public static final int CERTIFICATE_CHAIN_MODE              = 1;
    public static final int SINGLE_CERTIFICATE_MODE             = 1;

    // Stage
    public static final int MPOS_STAGE_UNKNOWN                  = 0;
    /**
     * Stage numbers increase in the order the names list them. Request data check is 1, card
     * handling 2, PIN handling 3, data processing 4 and outcome processing 5.
     */
    public static final int MPOS_STAGE_CHECK_REQUEST_DATA       = 1;
    public static final int MPOS_STAGE_CARD_HANDLE              = 2;
    public static final int MPOS_STAGE_PIN_HANDLE               = 3;
    public static final int MPOS_STAGE_PROCESSING_DATA          = 4;
    public static final int MPOS_STAGE_PROCESSING_OUTCOME       = 5;

    /**
     * Receipt types run from 0 to 3, with 0 meaning unknown and 1 to 3 meaning paper, email and
     * SMS delivery.
     */
    public static final int RECEIPT_TYPE_UNKNOWN                = 0;
    public static final int RECEIPT_TYPE_PAPER                  = 1;
    public static final int RECEIPT_TYPE_EMAIL                  = 2;
    public static final int RECEIPT_TYPE_SMS                    = 3;

	
}
