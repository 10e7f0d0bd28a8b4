/*
 * Drives a card-payment terminal over a TCP socket for sales and voids, and prints the resulting
 * vouchers. Entry points such as doAutoPayment, doVoid and doReprint show a dialog, then pass
 * through short wrapper chains; each wrapper reposts the result to the main looper through
 * SendResponseCallback, and the chain ends in physicalComm on a worker thread. Replies are split
 * on "|" into fields. ProcessResponse turns an approved reply into the shared result fields and an
 * infoExtra JSON, whose paymentResponse string printVoucherData later reads back. OPERATION
 * carries SALE or VOID from the send step to ProcessResponse.
 */
package com.selvorix.pos.exporters;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.ReadOnlyDataSourceOpener;
import com.selvorix.cloud.commons.generators.setup.download.GsonFactory;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cTicket.PaymentStructCommon;
import com.selvorix.pos.commons.persistence.TimeStringHelper;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.selvorix.pos.commons.persistence.sdTicketPayment;
import com.selvorix.pos.commons.persistence.CurrentDateProvider;
import com.selvorix.pos.commons.structs.NewVoucherData;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.text.DecimalFormat;
import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class cExporterVIVAWALLETECR extends cExporterPaymentSkeleton {

	/**
	 * Longer result text passed on by doAutoPayment and doVoid; ProcessResponse sets it empty on
	 * approval, to the getErrorMessage text for a declined code, and to the undefined-error text
	 * when the reply is too short.
	 */
	public String transactionResultExtendedText="";
	public String operationName;

	public String bankId = "9920";

	public static final int TX_APPROVED	= 0;
	public static final int TX_FAILED	= 1;
	public static final int TX_CANCEL	= 2;

	public String TAG = "cExporterVIVAWALLETECR";

	/**
	 * Merchant voucher mode, derived from the merchantVoucher setting by getPrintMerchantVoucher.
	 */
	public enum PrintMerchantVoucher {
		Always,
		Never
	}

	/**
	 * Customer voucher mode; Ask shows a question before printing the customer copy, and only an
	 * OK answer prints it.
	 */
	public enum PrintCustomerVoucher {
		Always,
		Ask,
		Never
	}

	/**
	 * Low-level result of physicalComm. onFinished runs once per call, on the thread that ran
	 * physicalComm; success false comes with a timeout text, with null after a socket timeout, or
	 * with a "-9998;"-prefixed text after any other exception.
	 */
	public interface ICommunicationsCallback {
		void onFinished(boolean success, String response);
	}

	public interface CompletionCallback {
		void completed();
	}

	/**
	 * Result carrier for the flows in this class: response is a String for messages and errors, a
	 * String[] of reply fields, or null from the reprint chain. The sendPayment_loop,
	 * sendAdjustCallback, reprintWithCallback, voidWithCallback and sendUnsupportedCallback
	 * wrappers turn a null response into resultCode -1.
	 */
	public interface ResponseCallback {
		void onResult(int resultCode, boolean success, Object response);
	}

	/**
	 * Which copies printVouchersForTarget handles; printVoucherData itself only tells Commerce and
	 * Customer apart for its dialog text and footer.
	 */
	public enum VoucherTarget {
		Commerce,
		Customer,
		Both
	}

	/**
	 * Delay in milliseconds before each posted callback runs. Every hop through
	 * SendResponseCallback adds it, so a sale result reaches doAutoPayment after two posts, about
	 * 400 ms after physicalComm finishes.
	 */
	public long callbackDelayMs = 200L;

	/**
	 * Summary of a reply built by ParseResponseBasics: resultCode 0 and success true for code
	 * "00", -1 for any other code, and -9999 when field 4 cannot be read.
	 */
	public class ParsedResponse {
		public int resultCode;
		public String resultText;
		public boolean success;
	}

	protected Thread CURRENT_PROCESS = null;
	/**
	 * The "|" is escaped because split takes a regex. The -1 limit keeps trailing empty fields, so
	 * "a||b|" yields four fields "a", "", "b", "" and field positions stay fixed. A null reply
	 * gives null, which the send callbacks treat as an unknown error.
	 */
	private String[] splitResponseFields(String response) {
		if (response == null) return null;
		return response.split("\\|", -1);
	}

	/**
	 * Turns off manual card entry and the cancelling of a running transaction in the base class
	 * for this exporter.
	 */
	public cExporterVIVAWALLETECR(String subtype, String facturar_a) {
		super(subtype, facturar_a);
		mAllowManual = false;
		mAllowCancelTransaction = false;
	}

	/**
	 * Operation in progress: set to "SALE" by sendPayment_internal and to "VOID" by
	 * sendVoidCommand, then read by ProcessResponse, which stores it in infoExtra and derives
	 * onlyAuth from it.
	 */
	protected String OPERATION;

	public static boolean isForSingleTerminal(String subType) {
		return true;
	}
	public static boolean isConfigurable(String subType) { 
		return true;
	}

	/**
	 * Exactly one subtype string makes this exporter instantiable; every other subtype, null
	 * included, returns false.
	 */
	public static boolean isInstanciable(String subType) {
		if (pBasics.isEquals("TEF00036", subType)) return true;
		return false;
	}

	/**
	 * Reads the refundId that ProcessResponse stored in the payment's infoExtra JSON. The text
	 * goes through JSONObject first, so anything that is not a JSON object throws, and the
	 * exception is only printed. The result is "" for a null payment or a failed parse, and null
	 * when the JSON has no refundId key.
	 */
	public String GetRefundId(PaymentStructCommon paystruct) {
		String refundId = "";
		if (paystruct != null) {
			String infoExtra = paystruct.infoExtra;
			Gson gson = GsonFactory.createGson();
			try {
				VivaWalletInfoExtra ikrResponseObject = gson.fromJson(new JSONObject(infoExtra).toString(), VivaWalletInfoExtra.class);
				refundId = ikrResponseObject.refundId;
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		return refundId;
	}

	@Override
	public pEnum.PrintVoucherMode printVoucherMode() { return pEnum.PrintVoucherMode.GatewayLibrary; }

	@Override
	public Reprint allowReprint() {
		return Reprint.Never;
	}

	@Override
	public void beforeClosing() {

	}

	/**
	 * Classifies a split reply by field 4 alone. Example: "00" there gives code 0, success true
	 * and empty text; "51" gives code -1 with getErrorMessage text. The two-field fallback
	 * {"-9999", text} throws on index 4; the exception is caught, giving code -9999, success false
	 * and the unknown-error text.
	 */
	public ParsedResponse ParseResponseBasics(String[] respuesta) {
		String Error;
		int IdError = -9999;
		boolean passed = false;

		try {

			String paymentStatus = respuesta[4];
			// split never yields null elements, so this null branch applies only to arrays built
			// elsewhere.
			if (paymentStatus != null) {
				if (paymentStatus.equals("00")) {
					IdError = 0;
					passed = true;
					Error = "";
				} else {
					IdError = -1;
					Error = getErrorMessage(respuesta[4]);
				}
			} else
				Error = psCommon.INSTANCE.getMasterLanguageString("UNKNOWN_PAYMENT_ERROR");
		} catch (Exception e) {

			Error = psCommon.INSTANCE.getMasterLanguageString("UNKNOWN_PAYMENT_ERROR");

		}

		ParsedResponse parsedResponse = new ParsedResponse();
		parsedResponse.resultCode = IdError;
		parsedResponse.resultText = Error;
		parsedResponse.success = passed;
		return parsedResponse;
	}

	@Override
	public String getConfigurationCaption() { return cCore.INSTANCE.getMasterLanguageString("ConfiguracionParametrosVIVAWALLET"); }
	@Override
	public String getOptionMenuImage(String subType) { return "a_menu_vivawallet";}
	@Override
	public String getOptionMenuText(String subType) { return "Viva Wallet";}

	public static boolean isCloseInBatchAvailable(String sSubtipo) {
		return false;
	}

	@Override
	public pEnum.preAuthEnum onlyPreAuth() {
		return pEnum.preAuthEnum.Never;
	}	

	@Override
	public boolean mustSignOnScreen() {
		return false;
	}

	@Override
	public void requestScreenSignature() {

	}

	@Override
	public Boolean isPaymentEnabled(Context CALLING_ACTIVITY) {
		return Boolean.TRUE;
	}

	@Override
	public boolean allowCashBack() {
		return false;
	}

	@Override
	public boolean allowVoidAfterClosing() {
		return true;
	}

	@Override
	public boolean isCloseable() {
		return false;
	}

	/**
	 * Adjustment entry point: it stores amount and currency, shows the dialog only when keepOpen
	 * is set, then asks sendAdjustWithStatus. With the sendAdjust_internal shown here, the answer
	 * is always the not-supported String. The callback therefore takes the String branch and
	 * reports PaymentError with that text. The other branch runs ProcessResponse and reports
	 * transactionResult.
	 */
	@Override
	public boolean doPostAuth(Context CALLING_ACTIVITY, double mOriginalAmount, double mAddAmount, int Currency, String TransNumber, PaymentStructCommon paystruct,  sdTicketPayment ticketpago,boolean keepOpen) {
		this.ticketpago = ticketpago;
		// -1 means no currency was given, so the configured default currency code is used.
		if (Currency == -1)
			Currency = getDefaultCurrency();
		mCurrency = Currency;
		mAmount = mOriginalAmount + mAddAmount;
		if (keepOpen) {
			showDialog();
			setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_ADJUSTING"), StatusKind.Normal);
			setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_ADJUSTING"), StatusKind.Normal);
		}

		sendAdjustWithStatus(mOriginalAmount, mAddAmount, TransNumber, paystruct, new ResponseCallback() {
			@Override
			public void onResult(int resultCode, boolean success, Object response) {
				// The dialog is dismissed only when this call opened it, which happens when
				// keepOpen is set.
				if (keepOpen) {
					dismissDialog();
				}
				if (response instanceof String) {
					PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, (String) response, resultCode, true);
				} else {
					ProcessResponse(resultCode, success, response);
					PrefetchExporterPaymentCallBackResult(transactionResult, "", resultCode, true);
				}
			}
		});
		return true;
	}

	@Override
	public boolean doRefund(Context CALLING_ACTIVITY, double mAmount, int Currency, String sReference, String Signature, sdTicketPayment ticketpago) {
		return false;
	}

	/**
	 * Posts a fixed not-supported failure to the main looper: code -1, success false and a String
	 * text. The close flow uses it.
	 */
	public final void sendNotSupported(ResponseCallback responseCallback) {
		SendResponseCallback(responseCallback, true, -1, false, cCore.INSTANCE.getMasterLanguageString("I2_OPERATION_NOT_SUPPORTED"));
	}

	/**
	 * Pads on the right: it appends tamano copies of caracter and keeps the first tamano
	 * characters, so the result is exactly tamano long. Example: LPad("123", 32, ' ') gives "123"
	 * followed by 29 spaces. A longer value is cut to its first tamano characters.
	 */
	public static String LPad(String value, Integer tamano, char caracter) {
		return (value + String.format("%" + tamano + "s", "").replace(" ", String.valueOf(caracter))).substring(0, tamano);
	}
	/**
	 * Pads on the left: it builds tamano pad characters followed by value and keeps the last
	 * tamano of them. Example: RPad("42", 5, '0') builds "0000042" and takes characters 2 to 7,
	 * giving "00042". A longer value keeps only its last tamano characters.
	 */
	public static String RPad(String value, Integer tamano, char caracter) {
		return (String.format("%" + tamano + "s", "").replace(" ", String.valueOf(caracter)) + value).substring(value.length(), value.length() + tamano);
	}

	/**
	 * Shape of the infoExtra JSON that ProcessResponse writes with Gson and that GetRefundId,
	 * reprintVouchers, sendVoidCommand, doAutoPayment and doVoid read back. paymentResponse is a
	 * URL-style string whose query parameters feed printVoucherData. refundId is the reply field
	 * that sendVoidCommand appends as the last field of a void frame.
	 */
	public static class VivaWalletInfoExtra {
		public String currency;
		public String refundId;
		public String merchantReceiptPAN;
		public String cardholderReceiptText;
		public String merchantReceiptText;
		public String paymentResponse;
		public String tipAmount;
		public String OPERATION;

	}

	/**
	 * With useMainThread true, the first branch posts on the current looper when that looper is
	 * already the main one, and the last line posts to the main looper otherwise. Either way the
	 * callback lands on the main thread, which matters because physicalComm answers on a worker
	 * thread. With useMainThread false, the post goes to the calling thread's own looper. A null
	 * callback drops the result.
	 */
	public void SendResponseCallback(ResponseCallback callback, boolean useMainThread, int resultCode, boolean success, Object response) {
		if (callback != null) {
			if (!useMainThread) {
				new Handler(Looper.myLooper()).postDelayed(() -> callback.onResult(resultCode, success, response), callbackDelayMs);
				return;
			}
			if (Looper.myLooper() == Looper.getMainLooper()) {
				new Handler(Looper.myLooper()).postDelayed(() -> callback.onResult(resultCode, success, response), callbackDelayMs);
				return;
			}
			new Handler(Looper.getMainLooper()).postDelayed(() -> callback.onResult(resultCode, success, response), callbackDelayMs);
		}
	}

	/**
	 * Same posting rules as the Object overload. Java picks this overload when the response
	 * argument is statically a String, and the callback still receives it as an Object.
	 */
	public void SendResponseCallback(ResponseCallback callback, boolean useMainThread, int resultCode, boolean success, String response) {
		if (callback != null) {
			if (!useMainThread) {
				new Handler(Looper.myLooper()).postDelayed(() -> callback.onResult(resultCode, success, response), callbackDelayMs);
				return;
			}
			if (Looper.myLooper() == Looper.getMainLooper()) {
				new Handler(Looper.myLooper()).postDelayed(() -> callback.onResult(resultCode, success, response), callbackDelayMs);
				return;
			}
			new Handler(Looper.getMainLooper()).postDelayed(() -> callback.onResult(resultCode, success, response), callbackDelayMs);
		}
	}

	/**
	 * Form for callers that have no keepOpen value; it passes false.
	 */
	public void ProcessResponse(int callbackResult, boolean processStatus, Object response) {
		ProcessResponse(callbackResult, processStatus, response, false);
	}

	/**
	 * Only a String[] reply is processed; any other response, including a String or null, leaves
	 * the result fields as they were.
	 */
	public void ProcessResponse(int callbackResult, boolean processStatus, Object response, boolean keepOpen) {
		if (response instanceof String[]) {
			ProcessResponse(callbackResult, processStatus, (String[]) response, keepOpen, null);
		}
	}

	/**
	 * Turns split reply fields into the base-class result fields. The guard marks a reply as
	 * PaymentError when it is a null array, has fewer than five fields, or has the approved code
	 * "00" with fewer than 31 fields. This lets the approved branch read indexes up to 30. A
	 * non-"00" code becomes MessageError with getErrorMessage text.
	 */
	public void ProcessResponse(int callbackResult, boolean processStatus, String[] response, boolean keepOpen, Object orginalResponseforDebugAndLog) {
		if (response == null || response.length < 5 || (pBasics.isEquals("00", response[4]) && response.length < 31)) {
			transactionResult = PaymentResult.PaymentError;
			transactionResultText = cCore.INSTANCE.getMasterLanguageString("PR_ERROR");
			transactionResultExtendedText = cCore.INSTANCE.getMasterLanguageString("UNDEFINED_ERROR");
		} else {
			if (response[4] != null) {
				if (pBasics.isEquals("00", response[4])) {
					transactionResult = PaymentResult.Success;
					transactionResultText = "PR_APPROVED";
					transactionResultExtendedText = "";
				} else {
					transactionResult = PaymentResult.MessageError;
					transactionResultText = getErrorMessage(response[4]); 
					transactionResultExtendedText = getErrorMessage(response[4]);
				}
			} else {
				transactionResult = PaymentResult.MessageError;
				transactionResultText = "PR_DENIED";
				transactionResultExtendedText = "";
			}
		}
		// Only an approved reply fills the card and receipt fields. The indexes read below are
		// fixed reply positions, for example 30 for the date, 19 for the terminal, 11 for the
		// amount and 8 for the value kept as refundId.
		if (transactionResult == PaymentResult.Success) { 

			String date = response[30];
			terminalID = response[19];
			String lastDigits = response[22];
			carholderNumber = response[7];
			// The "#.##" pattern drops trailing zeros, so 12.50 is stored as "12.5" and 12.00 as
			// "12". A comma that the locale uses as decimal separator is replaced by a dot.
			double serviceAmount = Double.parseDouble(response[11]);
			transactionAmount = new DecimalFormat("#.##").format(serviceAmount).replace(",", ".");

			cardBrand = response[6];

			carholderName = response[26];

			entryMethod = "NONE";
			AID = "";
			RRN = "";


			carholderExpires = response[27];

			String RFICCode = response[8];



			authCode = response[9];

			VivaWalletInfoExtra infoExtraStruct = new VivaWalletInfoExtra();

			// Currency codes 978 and 826 each get their own symbol, and every other configured
			// code falls back to "$". printVoucherData repeats this mapping when the stored symbol
			// is empty.
			switch (getDefaultCurrency()) {
				case 978:    
					infoExtraStruct.currency = "\u20ac";    
					break;
				case 826:
					infoExtraStruct.currency = "\u00a3";    
					break;
				default:
					infoExtraStruct.currency = "$";
			}

			infoExtraStruct.OPERATION = OPERATION;
			infoExtraStruct.refundId = RFICCode;
			infoExtraStruct.merchantReceiptPAN =lastDigits;
			infoExtraStruct.cardholderReceiptText = response[24];

			infoExtraStruct.merchantReceiptText = "";
			// The tip is not read from the reply; 0.00 formatted with "#.##" is stored as "0".
			infoExtraStruct.tipAmount = new DecimalFormat("#.##").format(0.00).replace(",", ".");

			// bloque con información
			StringBuilder bloqueinformacion = new StringBuilder();
			// The query keys appended here must match the getQueryParameter names used in
			// printVoucherData. merchantReceiptText, transactionReceiptAcquirerZone and aid are
			// written empty, and status takes reply field 5.
			bloqueinformacion.append("http://vivallet.com/");
			bloqueinformacion.append("?transactionDate=").append(date);
			bloqueinformacion.append("&amount=").append(transactionAmount);
			bloqueinformacion.append("&currencyFpos=").append(infoExtraStruct.currency);
			bloqueinformacion.append("&terminalSerialNumber=").append(terminalID);
			bloqueinformacion.append("&cardType=").append(cardBrand);
			bloqueinformacion.append("&cardholderReceiptPAN=").append(infoExtraStruct.merchantReceiptPAN);
			bloqueinformacion.append("&merchantReceiptText=").append("");
			bloqueinformacion.append("&cardholderReceiptText=").append(infoExtraStruct.cardholderReceiptText);
			bloqueinformacion.append("&transactionReceiptAcquirerZone=").append("");
			bloqueinformacion.append("&status=").append(response[5]);
			bloqueinformacion.append("&authorisationCode=").append(authCode);
			bloqueinformacion.append("&aid=").append("");

			// Kept as a plain string inside infoExtra; reprintVouchers, doAutoPayment and doVoid
			// parse it back into a Uri to print vouchers.
			infoExtraStruct.paymentResponse = Uri.parse(bloqueinformacion.toString()).toString();
			Gson gson = new Gson();
			infoExtra = gson.toJson(infoExtraStruct, VivaWalletInfoExtra.class);
			// Date and time stored for the payment come from the device clock, not from reply
			// field 30, which only goes into the voucher string.
			transactionStringDate = CurrentDateProvider.getCurrentDate();
			transactionStringTime = TimeStringHelper.currentTimeString();
			referenceNumber = response[29];
			merchantID = "";
			traceNumber = "";

			transactionSymbol = "$";

		}



		// Each later check overrides the earlier ones. onlyAuth therefore ends true only when
		// OPERATION contains "PREAUTH" and none of "SALE", "POSTAUTH" or "RETURN". With the "SALE"
		// and "VOID" values set in this class, it ends false.
		if (OPERATION == null)
			onlyAuth = false;
		else {
			onlyAuth = false;
			if (OPERATION.toUpperCase().contains("PREAUTH")) {
				onlyAuth = true;
			}
			if (OPERATION.toUpperCase().contains("SALE")) {
				onlyAuth = false;
			}
			if (OPERATION.toUpperCase().contains("POSTAUTH")) {
				onlyAuth = false;
			}
			if (OPERATION.toUpperCase().contains("RETURN")) {
				onlyAuth = false;
			}
		}

	}


	@Override
	public String getFieldHeader() {
		return "VIVAWALLETECR_";
	}

	@Override
	public String getConfigurationCaption(String sSubtipo) {
		return "ConfiguracionParametrosVIVAWALLET";
	}

	@Override
	public String getConfigurationHelpCaption(String sSubtipo) {
		return "Ayuda___CONFIGURACIONVIVAWALLET";
	}

	@Override
	public String getConfigurationHelpContent(String sSubtipo) {
		return cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Datacap);
	}

	/**
	 * Registers five terminal-level settings: the destination IP and port read by physicalComm,
	 * the default currency code, and the merchant and customer voucher modes. Saved values are
	 * loaded first. Empty ones then get defaults (currency "978", merchant "S", customer "A"), and
	 * everything is saved, so the currency and voucher settings are never empty afterwards.
	 */
	@Override
	public void defineFields() {
		addField("commDestIp", pEnum.EditorKindEnum.Edit, 4, 150, cCore.INSTANCE.getMasterLanguageString("EXP_PAX_DestIp"), "DM_NOMBRE_60", false, "COMM_DESTIP", variableClassEnum.Terminal, "", true);
		addField("commDestPort", pEnum.EditorKindEnum.Edit, 4, 150, cCore.INSTANCE.getMasterLanguageString("EXP_PAX_DestPort"), "DM_NOMBRE_60", false, "COMM_DESTPORT", variableClassEnum.Terminal, "", true);
		addField("defaultCurrency", pEnum.EditorKindEnum.ComboBox, 5, 200, cCore.INSTANCE.getMasterLanguageString("EXP_TRX_CurrencyCode"), "DM_PAYMENT_CURRENCY_EURO", false, "DEFAULTCURRENCY", variableClassEnum.Terminal, "", true);
		addField("merchantVoucher", pEnum.EditorKindEnum.ComboBox, 6, 200, cCore.INSTANCE.getMasterLanguageString("SELNEDEX_MERCHANTVOUCHER"), "DM_SELNEDEX_MERCHANTVOUCHER", false, "MERCHANTVOUCHER", variableClassEnum.Terminal, "", true);
		addField("customerVoucher", pEnum.EditorKindEnum.ComboBox, 6, 200, cCore.INSTANCE.getMasterLanguageString("SELNEDEX_CUSTOMERVOUCHER"), "DM_SELNEDEX_CUSTOMERVOUCHER", false, "CUSTOMERVOUCHER", variableClassEnum.Terminal, "", true);

		loadParameters();
		if (!pBasics.isNotNullAndEmpty(getField("defaultCurrency").value)) getField("defaultCurrency").value = "978";
		if (!pBasics.isNotNullAndEmpty(getField("merchantVoucher").value)) getField("merchantVoucher").value = "S";
		if (!pBasics.isNotNullAndEmpty(getField("customerVoucher").value)) getField("customerVoucher").value = "A";

		saveParameters();

	}

	/**
	 * Turns a terminal result code into "code - text". Listed codes look up a "VW_ERROR_" + code
	 * language string, and any other code uses the unknown-error string. Example: "51" gives "51 -
	 * " followed by the VW_ERROR_51 text. A switch on a null String throws, so both callers check
	 * the code for null first.
	 */
	public String getErrorMessage(String errorCode) {
		String toret = "";
		switch (errorCode) {
			case "IM":
			case "IP":
			case "NO":
			case "LC":
			case "NA":
			case "UN":
			case "ND":
			case "TO":
			case "RC":
			case "CE":
				toret = cCore.INSTANCE.getMasterLanguageString("VW_ERROR_" + errorCode);
				break;
			case "51":
			case "EC":
			case "UD":
			case "UC":
			case "XC":
				toret = cCore.INSTANCE.getMasterLanguageString("VW_ERROR_" + errorCode);
				break;
			default:
				toret = cCore.INSTANCE.getMasterLanguageString("VW_ERROR_UNKNOWN");
		}
		return errorCode + " - " + toret;
	}

	/**
	 * Formats with two fixed decimals and a dot whatever the locale: 3.456 gives "3.46" and 5
	 * gives "5.00". "0.00" is returned if formatting fails.
	 */
	public String getAmountString(double total) {
		String toret = "0.00";
		try {
			DecimalFormat formateador = new DecimalFormat("0.00");
			toret = formateador.format(total);
			if (toret != null) toret = toret.replace(',', '.');
			else 
				toret = "0.00";
		} catch (Exception e) {

		}
		return toret;
	}

	/**
	 * Runs physicalComm on the calling thread, so the callback also runs there; sendCommand is the
	 * threaded form.
	 */
	public final void sendRawCommand(String command, ICommunicationsCallback callback) {
		physicalComm(command, callback);
	}

	/**
	 * Starts a new thread for each command so the blocking socket work in physicalComm stays off
	 * the caller's thread; the callback then runs on that worker thread.
	 */
	public void sendCommand(String command, ICommunicationsCallback callback) {
		Thread thread = new Thread(() -> physicalComm(command, callback));
		thread.start();
	}

	/**
	 * Sends one framed command and waits for two replies. counter starts at 1, so only one attempt
	 * is made. A SocketTimeoutException reports (false, null), and any other exception leads to
	 * the final "-9998;" failure. An empty first reply reports the timeout text; otherwise the
	 * second reply is returned with success true. Connect and read timeouts are 90000 ms.
	 */
	public void physicalComm(String sData, ICommunicationsCallback callback) {
		int counter = 1;
		while (counter > 0) {
			Socket clientSocket = null;
			try {
				// IP and port come from the settings registered in defineFields. A port that is
				// not a number throws here and ends in the "-9998;" failure.
				InetSocketAddress address = new InetSocketAddress(getField("commDestIp").value, Integer.valueOf(getField("commDestPort").value));
				clientSocket = new Socket();
				clientSocket.setReceiveBufferSize(0x1FFFE);
				clientSocket.setSendBufferSize(0x1FFFE);
				String flagV = "";
				clientSocket.connect(address, 90000);
				clientSocket.setSoTimeout(90000);
				clientSocket.getOutputStream().write(sData.getBytes(), 0, sData.length());
				clientSocket.getOutputStream().flush();
				psCommon.INSTANCE.isExtendedLog();
				// Start of the 90000 ms window shared by both waits below, so the second wait only
				// gets what is left of it.
				Calendar cal = Calendar.getInstance();
				while (clientSocket.getInputStream().available() == 0 && Calendar.getInstance().getTimeInMillis() - cal.getTimeInMillis() <= 90000) ;
				// Reads chunks of whatever available() reports until it returns 0, so a reply
				// counts as complete once no more bytes are buffered. Bytes become a String with
				// the platform charset.
				int dataLength = clientSocket.getInputStream().available();
				while (dataLength > 0) {
					byte[] inputData = new byte[dataLength];
					clientSocket.getInputStream().read(inputData, 0, dataLength);
					flagV = flagV + new String(inputData);
					dataLength = clientSocket.getInputStream().available();
				}
				// No bytes within the window counts as a timeout, and the socket is closed before
				// reporting.
				if (!pBasics.isNotNullAndEmpty(flagV)) {
					try {
						clientSocket.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (callback != null) callback.onFinished(false, cComponentsCommon.INSTANCE.getMasterLanguageString("VIVAWALLET_ECR_TIMEOUT"));
					return;
				} else {
					splitResponseFields(flagV);
					psCommon.INSTANCE.isExtendedLog();

					// the terminal sends a second message, which is the one returned to the caller
					while (clientSocket.getInputStream().available() == 0 && Calendar.getInstance().getTimeInMillis() - cal.getTimeInMillis() <= 90000) ;

					// flagV is reset so the first reply is not mixed into the returned text. If
					// nothing arrives in the rest of the window, success true still comes with "".
					// That splits to one field, which ProcessResponse rejects as PaymentError.
					dataLength = clientSocket.getInputStream().available();
					flagV = "";
					while (dataLength > 0) {
						byte[] inputData = new byte[dataLength];
						clientSocket.getInputStream().read(inputData, 0, dataLength);
						flagV += new String(inputData);
						dataLength = clientSocket.getInputStream().available();
					}
					psCommon.INSTANCE.isExtendedLog();
					try {
						clientSocket.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (callback != null) callback.onFinished(true, flagV);
					return;
				}
			} catch (final SocketTimeoutException e) {
				counter--;
				if (counter <= 0) {
					if (callback != null) callback.onFinished(false, null);
					return;
				}
			} catch (final Exception e) {
				e.printStackTrace();
				counter--;
			}
			if (clientSocket != null) {
				try {
					clientSocket.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// The "-9998;" prefix stays inside the text. Because success is false, the send callbacks
		// split it into one field, and ParseResponseBasics reports its unknown-error text as a
		// String.
		if (callback != null) callback.onFinished(false, "-9998;" + psCommon.INSTANCE.getMasterLanguageString("PAYMENT_GATEWAYAPP_NOT_FOUND"));
	}

	/**
	 * Builds and sends a sale frame: the transaction number padded to 32 characters, the amount
	 * with two decimals and a dot, and a four-digit prefix counting the characters after it.
	 * Example: amount 12.5 gives "12.50". The body after the prefix is then 15 + 32 + 1 + 5 + 16 =
	 * 69 characters, so the frame starts with "0069".
	 */
	public void sendPayment_internal(double mAmountOrig, Double mAdjust, String TransNumber, boolean keepOpen, ResponseCallback callback) {
		// A null adjustment adds nothing; otherwise it is added to the original amount.
		final double amount = mAdjust != null ? (mAmountOrig + mAdjust) : mAmountOrig;
		OPERATION = "SALE";
		String trxId = LPad(TransNumber, 32,' ');
		String amt = new DecimalFormat("0.00").format(amount).replace(",", ".");
		String sData = "|002690|200|00|" + trxId + "|" + amt + "|0000|||||0.0|||";
		String xData = new DecimalFormat("0000").format(sData.length()) + sData;
		sendCommand(xData, new ICommunicationsCallback() {
			@Override
			public void onFinished(boolean success, String response) {
				// On success the whole field array is forwarded, with the code and flag from
				// ParseResponseBasics. On failure only the error text is forwarded, as a String,
				// which doAutoPayment reports as PaymentError. A null reply becomes the two-field
				// {"-9999", text} array in both cases.
				String[] respuesta = splitResponseFields(response);
				if (success) {
					if (respuesta != null) {
						ParsedResponse parsedResponse;
						parsedResponse = ParseResponseBasics(respuesta);
						SendResponseCallback(callback, true, parsedResponse.resultCode, parsedResponse.success, respuesta);
					} else {
						ParsedResponse parsedResponse;
						parsedResponse = ParseResponseBasics(new String[]{"-9999", psCommon.INSTANCE.getMasterLanguageString("UNKNOWN_PAYMENT_ERROR")});
						SendResponseCallback(callback, true, parsedResponse.resultCode, parsedResponse.success, new String[]{"-9999", psCommon.INSTANCE.getMasterLanguageString("UNKNOWN_PAYMENT_ERROR")});
					}
				} else {
					if (respuesta != null) {
						ParsedResponse parsedResponse;
						parsedResponse = ParseResponseBasics(respuesta);
						SendResponseCallback(callback, true, parsedResponse.resultCode, parsedResponse.success, parsedResponse.resultText);
					} else {
						ParsedResponse parsedResponse;
						parsedResponse = ParseResponseBasics(new String[]{"-9999", psCommon.INSTANCE.getMasterLanguageString("UNKNOWN_PAYMENT_ERROR")});
						SendResponseCallback(callback, true, parsedResponse.resultCode, parsedResponse.success, new String[]{"-9999", psCommon.INSTANCE.getMasterLanguageString("UNKNOWN_PAYMENT_ERROR")});
					}
				}
			}
		});
	}

	/**
	 * Reposts the sale result through the main looper, forcing resultCode -1 when there is no
	 * response.
	 */
	public void sendPayment_loop(double mAmountOrig, Double mAdjust, String TransNumber, final boolean keepOpen, final ResponseCallback callback) {
		sendPayment_internal(mAmountOrig, mAdjust, TransNumber, keepOpen, new ResponseCallback() {
			@Override
			public void onResult(int resultCode, boolean success, Object response) {
				if (response == null) resultCode = -1;
				SendResponseCallback(callback, true, resultCode, success, response);
			}
		});
	}


	/**
	 * Updates the dialog texts before the sale is sent; doAutoPayment shows the dialog before
	 * calling this.
	 */
	public void sendPayment(double mAmountOrig, Double mAdjust, String TransNumber, final boolean keepOpen, final ResponseCallback callback) {
		setDialogStatus(cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS"), StatusKind.Normal);
		setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"), StatusKind.Normal);
		sendPayment_loop(mAmountOrig, mAdjust, TransNumber, keepOpen, callback);
	}

	/**
	 * Converts a decimal total to hundredths. The cast truncates toward zero instead of rounding,
	 * so 1.999 gives 199.
	 */
	public long getAmountFromTotal(double total) {
		total *= 100.0;
		return (long) total;

	}

	/**
	 * Reverse of getAmountFromTotal: 1250 gives 12.5.
	 */
	public double getTotalFromAmount(long amount) {
		double toret = amount;
		toret = toret / 100.0;
		return toret;
	}


	/**
	 * Adjustments are not sent to the terminal. This answers with the not-supported text, code -1
	 * and success false.
	 */
	public void sendAdjust_internal(double mAmountOrig, Double mAdjust, String TransNumber, PaymentStructCommon paystruct, ResponseCallback callback) {

		SendResponseCallback(callback, true, -1, false, cCore.INSTANCE.getMasterLanguageString("I2_OPERATION_NOT_SUPPORTED"));
	}


	/**
	 * Reposts the adjustment result, forcing code -1 for a null response.
	 */
	public final void sendAdjustCallback(double mAmount, Double mAdjust, String TransNumber, PaymentStructCommon paystruct, final ResponseCallback callback) {
		sendAdjust_internal(mAmount, mAdjust, TransNumber, paystruct, new ResponseCallback() {
			@Override
			public void onResult(int resultCode, boolean success, Object response) {
				if (response == null) resultCode = -1;
				SendResponseCallback(callback, true, resultCode, success, response);
			}
		});
	}


	/**
	 * Sets the dialog texts and starts the adjustment chain used by doPostAuth.
	 */
	public final void sendAdjustWithStatus(double mAmountOrig, Double mAdjust, String TransNumber, PaymentStructCommon paystruct, ResponseCallback callback) {
		setDialogStatus(cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS"), StatusKind.Normal);
		setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"), StatusKind.Normal);
		sendAdjustCallback(mAmountOrig, mAdjust, TransNumber, paystruct, callback);
	}


	/**
	 * Tests reachability by launching the terminal app through an ACTION_VIEW intent with a fixed
	 * URI, as a new task kept out of recents. The result comes through the base class's
	 * gateway-intent callback, which is cleared on its first result so it fires once. -1, the
	 * value of Activity.RESULT_OK, reports success with a ready text. If the cast of mContext to
	 * AppCompatActivity fails or the launch fails, the error is caught and reported as not
	 * installed.
	 */
	public void sendTestCommand_internal(boolean keepOpen, ResponseCallback callback) {
		final Intent appintent = new Intent(Intent.ACTION_VIEW, Uri.parse("vivapayclient://pay/v1?merchantKey=MY_MERCHANT_KEY&appId=APP_ID&action=getPrintingSettings&apikey=API_KEY&apiSecret=API_SECRET&sourceID=Default&callback=vivawalletcallbackscheme://result"));
		appintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		appintent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

		setPaymentGatewayIntentResultCallback(new iPaymentGatewayIntentResultCallback() {
			@Override
			public void onResult(int requestCode, Intent data) {
				setPaymentGatewayIntentResultCallback(null);
				if (requestCode == -1) {
					SendResponseCallback(callback, true, -1, true, cCore.INSTANCE.getMasterLanguageString("PAX_READY_CARD"));
				} else {
					SendResponseCallback(callback, true, -1, false, psCommon.INSTANCE.getMasterLanguageString("INVALID_PAYMENT_RESULTCODE"));
				}
			}
		});
		try {
			((AppCompatActivity) mContext).startActivity(appintent);
		} catch (Exception ex) {
			SendResponseCallback(callback, true, -1, false, psCommon.INSTANCE.getMasterLanguageString("VIVAWALLET_NOT_INSTALLED"));
		}
	}


	/**
	 * Returns "0" on every path, including a null payment and a parse failure, which is only
	 * printed.
	 */
	@Override
	public String getGratuity(PaymentStructCommon paystruct) {
		String toret = "0";
		if (paystruct != null) {
			String infoExtra = paystruct.infoExtra;
			Gson gson = GsonFactory.createGson();
			try {
				VivaWalletInfoExtra ikrResponseObject = gson.fromJson(new JSONObject(infoExtra).toString(), VivaWalletInfoExtra.class);
				toret = "0";
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		return toret;
	}

	/**
	 * Builds a NewVoucherData from the stored paymentResponse query parameters plus company data,
	 * then prints it. A null paymentResponse completes at once without printing. After
	 * PrintVoucher returns, completion is posted to the main looper 5000 ms later, so in chained
	 * prints each voucher starts at least five seconds after the one before.
	 */
	public final void printVoucherData(Uri paymentResponse, VoucherTarget target, String OPER, CompletionCallback completion) {
		if (paymentResponse != null) {
			switch (target) {
				case Commerce:
					this.setDialogMainText(cComponentsCommon.INSTANCE.getMasterLanguageString("DIALOG_PRINTING_COMMERCE"));
					break;
				case Customer:
					this.setDialogMainText(cComponentsCommon.INSTANCE.getMasterLanguageString("DIALOG_PRINTING_CUSTOMER"));
					break;
			}
			NewVoucherData voucherData = new NewVoucherData();
			Bitmap imgLogoVoucher;
			int idLogoVoucherImage = R.drawable.logo_voucher_vivawallet2;
			Resources mResources = psCommon.INSTANCE.getContextMain().getResources();
			// Logos are decoded from app drawables and stored as JPEG bytes at quality 100; a
			// resource that fails to decode leaves that logo unset.
			imgLogoVoucher = BitmapFactory.decodeResource(mResources, idLogoVoucherImage);
			if (null != imgLogoVoucher) {
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				imgLogoVoucher.compress(Bitmap.CompressFormat.JPEG, 100, stream);
				voucherData.headerLogo = stream.toByteArray();
			}

			Bitmap imgLogoContactLess;
			int idLogoContactLessImage = R.drawable.contactless;
			imgLogoContactLess = BitmapFactory.decodeResource(mResources, idLogoContactLessImage);
			if (null != imgLogoContactLess) {
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				imgLogoContactLess.compress(Bitmap.CompressFormat.JPEG, 100, stream);
				voucherData.footerLogo = stream.toByteArray();
			}

			// Company name and address come from the first row of t0_Empresa. When the table has
			// no rows, they fall back to the businessDescription and address query parameters.
			Cursor cMain = null;
			String sql = "SELECT * from t0_Empresa";
			fpGenericDataSource ds_Main = ReadOnlyDataSourceOpener.open(null, "main", true, sql);
			cMain = ds_Main.getCursor().getCursor();
			if (cMain.getCount() > 0) {
				cMain.moveToFirst();
			}
			else
				cMain = null;
			if (cMain != null) {
				voucherData.commerceName = (cMain.getString(cMain.getColumnIndex("NombreFiscal")));
				voucherData.commerceAddress = (cMain.getString(cMain.getColumnIndex("Direccion")));
			} else {
				voucherData.commerceName = (paymentResponse.getQueryParameter("businessDescription"));
				voucherData.commerceAddress= (paymentResponse.getQueryParameter("address"));
			}
			// The data source is closed only after the cursor strings have been copied into
			// voucherData.
			ds_Main.closeDataConnection();
			ds_Main.destroy();

			voucherData.bankName = "";
			voucherData.tpv = "ShopTill";            
			voucherData.term = paymentResponse.getQueryParameter("terminalSerialNumber");
			voucherData.merchant = "Viva Wallet";
			try {
				// getQueryParameter decodes "+" as a space, so spaces are turned back into "+" to
				// restore a positive offset before ISO parsing. Instant.from needs an offset or
				// zone in the text. A value without one, or a missing parameter, throws and leaves
				// date and time empty.
				String date = paymentResponse.getQueryParameter("transactionDate").replace(" ", "+");
				DateTimeFormatter parseFormatter = DateTimeFormatter.ISO_DATE_TIME;
				Instant instant = Instant.from(parseFormatter.parse(date));
				Date datee = Date.from(instant);
				String dateString = pBasics.getShortStringFromDate(datee);
				String timeString = pBasics.getShortStringFromTime(datee);
				voucherData.date = dateString;
				voucherData.time = timeString;
			} catch (Exception xx) {
				voucherData.date = "";
				voucherData.time = "";
				xx.printStackTrace();
			}

			voucherData.sessionDate = "";
			voucherData.sessionNumber = "";
			voucherData.cardInformation = paymentResponse.getQueryParameter("cardType");
			voucherData.maskedCard = paymentResponse.getQueryParameter("cardholderReceiptPAN");
			double amount = Double.parseDouble(paymentResponse.getQueryParameter("amount"));

			// The currency symbol written by ProcessResponse is preferred; the default-currency
			// mapping applies only when it is empty.
			String currency;
			if (pBasics.isNotNullAndEmpty(paymentResponse.getQueryParameter("currencyFpos")))
				currency = paymentResponse.getQueryParameter("currencyFpos");
			else
				switch (getDefaultCurrency()) {
					case 978:    currency = "\u20ac";    break;
					case 826: currency = "\u00a3";    break;
					default: currency = "$";
				}

			DecimalFormat format = new DecimalFormat("0.00");
			voucherData.amount = format.format(amount) + " " + currency;
			voucherData.aid = paymentResponse.getQueryParameter("aid");
			// Only "SALE" and "VOID" set a label; any other operation leaves kind unset.
			switch (OPER) {
				case "SALE": voucherData.kind = cComponentsCommon.INSTANCE.getMasterLanguageString("VOUCHER_LABEL_SALE"); break;
				case "VOID": voucherData.kind = cComponentsCommon.INSTANCE.getMasterLanguageString("VOUCHER_LABEL_VOID"); break;
			}
			voucherData.transNumber = paymentResponse.getQueryParameter("transactionReceiptAcquirerZone");
			voucherData.authorizationNumber = paymentResponse.getQueryParameter("authorisationCode");
			voucherData.responseCode = paymentResponse.getQueryParameter("status");
			// The customer copy gets the cardholder receipt text and the merchant copy gets the
			// merchant text, which ProcessResponse stores empty.
			switch (target) {
				case Customer:
					voucherData.footer = paymentResponse.getQueryParameter("cardholderReceiptText");
					break;
				case Commerce:
					voucherData.footer = paymentResponse.getQueryParameter("merchantReceiptText");
					break;
			}

			PrintVoucher(voucherData);

			Handler mainHandler = new Handler(Looper.getMainLooper());

			Runnable myRunnable = new Runnable() {
				@Override
				public void run() {
					if (completion != null) completion.completed();
				}
			};
			mainHandler.postDelayed(myRunnable, 5000);           

		} else {
			if (completion != null) completion.completed();
		}
	}

	/**
	 * Decides which vouchers to print from the merchant and customer settings, then calls
	 * completion once everything is done. Commerce prints only when the merchant mode is Always.
	 * Customer prints on Always, asks on Ask and skips on Never. Both prints the merchant copy
	 * first when that is allowed and applies the customer rule in its completion; otherwise it
	 * applies the customer rule directly. Every path ends in exactly one completion call.
	 */
	public final void printVouchersForTarget(Uri paymentResponse, VoucherTarget target, String OPER, CompletionCallback completion) {
		switch (target) {
			case Commerce:
				if (this.getPrintMerchantVoucher() == PrintMerchantVoucher.Always) {
					this.printVoucherData(paymentResponse, VoucherTarget.Commerce, OPER, new CompletionCallback() { public void completed() {
								if (completion != null) completion.completed();
							}
					});
					return;
				}
				if (completion != null) completion.completed();
				break;
			case Customer:
				switch (this.getPrintCustomerVoucher()) {
					case Always:
						this.printVoucherData(paymentResponse, VoucherTarget.Customer, OPER, new CompletionCallback() { public void completed() {
								if (completion != null) completion.completed();
							}
						});
						return;
					case Ask:
						// The question is posted to the main looper so the dialog is built on the
						// UI thread. An OK answer prints the customer copy; any other answer
						// completes without printing.
						Handler handler = new Handler(Looper.getMainLooper());
						handler.post(() -> {
							String titulo = cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario");
							String mensaje = cComponentsCommon.INSTANCE.getMasterLanguageString("PRINT_CUSTOMER_COPY");
							pQuestion.RunNoModal(titulo, mensaje, mContext,30, (nr, dr) -> {
								if (dr == pQuestion.DialogResult.OK)
									printVoucherData(paymentResponse, VoucherTarget.Customer, OPER, new CompletionCallback() { public void completed() {
											if (completion != null) completion.completed();
										}
									});
								else if (completion != null) completion.completed();
							});
						});
						return;
					case Never:
						if (completion != null) completion.completed();
						break;
				}
				break;
			case Both:
				switch (this.getPrintMerchantVoucher()) {
					case Always: {
						// The customer rule runs inside the merchant copy's completion, so the two
						// vouchers print one after the other, never together.
						this.printVoucherData(paymentResponse, VoucherTarget.Commerce, OPER, () -> {
							switch (this.getPrintCustomerVoucher()) {
								case Always:
									printVoucherData(paymentResponse, VoucherTarget.Customer, OPER, new CompletionCallback() { public void completed() {
											if (completion != null) completion.completed();
										}
									});
									return;
								case Ask:
									Handler handler = new Handler(Looper.getMainLooper());
									handler.post(() -> {
										String titulo = cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario");
										String mensaje = cComponentsCommon.INSTANCE.getMasterLanguageString("PRINT_CUSTOMER_COPY");
										pQuestion.RunNoModal(titulo, mensaje, mContext,30, (nr, dr) -> {
											if (dr == pQuestion.DialogResult.OK)
												printVoucherData(paymentResponse, VoucherTarget.Customer, OPER, new CompletionCallback() { public void completed() {
														if (completion != null) completion.completed();
													}
												});
											else if (completion != null) completion.completed();
										});
									});
									return;
								// Never completes and then falls through to the default return, so
								// completion is still called only once.
								case Never:
									if (completion != null) completion.completed();
								default:
									return;
							}
						});
						return;
					}
					case Never: {

						switch (this.getPrintCustomerVoucher()) {
							case Always:
								printVoucherData(paymentResponse, VoucherTarget.Customer, OPER, new CompletionCallback() { public void completed() {
										if (completion != null) completion.completed();
									}
								});
								return;
							case Ask:
								Handler handler2 = new Handler(Looper.getMainLooper());
								handler2.post(() -> {
									String titulo = cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario");
									String mensaje = cComponentsCommon.INSTANCE.getMasterLanguageString("PRINT_CUSTOMER_COPY");
									pQuestion.RunNoModal(titulo, mensaje, mContext,30, (nr, dr) -> {
										if (dr == pQuestion.DialogResult.OK)
											printVoucherData(paymentResponse, VoucherTarget.Customer, OPER, new CompletionCallback() { public void completed() {
													if (completion != null) completion.completed();
												}
											});
										else if (completion != null) completion.completed();
									});
								});
								return;
							case Never:
								if (completion != null) completion.completed();
								return;
						}
					}
				}
				break;
		}
	}

	/**
	 * Reprints both copies from the stored infoExtra under its stored OPERATION, then reports
	 * success true with a null response. A null payment reports the same without printing.
	 */
	public final void reprintVouchers(PaymentStructCommon paystruct, ResponseCallback callback) {
		if (paystruct != null) {
			Gson gson = new Gson();
			VivaWalletInfoExtra extra = gson.fromJson(paystruct.infoExtra, VivaWalletInfoExtra.class);
			Uri paymentResponse = Uri.parse(extra.paymentResponse);
			printVouchersForTarget(paymentResponse, VoucherTarget.Both, extra.OPERATION, new CompletionCallback() { public void completed() {
					SendResponseCallback(callback, true, -1, true, null);
				}
			});
		} else {
			SendResponseCallback(callback, true, -1, true, null);
		}
	}

	/**
	 * Reposts the reprint result; the null response from reprintVouchers sets the code to -1.
	 */
	public final void reprintWithCallback(PaymentStructCommon paystruct, ResponseCallback callback) {
		reprintVouchers(paystruct, new ResponseCallback() { public void onResult(int resultCode, boolean success, Object response) {
				if (response == null) resultCode = -1;
				SendResponseCallback(callback, true, resultCode, success, response);
			}
		});
	}

	/**
	 * Reposts the test result unchanged, without replacing the code of a null response.
	 */
	public final void startTestDeviceFlow(ResponseCallback callback) {
		sendTestCommand_internal(false, new ResponseCallback() {
			@Override
			public void onResult(int resultCode, boolean success, Object response) {
				SendResponseCallback(callback, true, resultCode, success, response);
			}
		});
	}

	/**
	 * Sends a void frame built like the sale frame, with a different operation field and the
	 * stored refundId appended. paystruct and its infoExtra must be present. Results are handled
	 * as in sendPayment_internal: the field array on success, the error String on failure, and the
	 * two-field unknown-error array for a null reply.
	 */
	public final void sendVoidCommand(double amount, String reference, PaymentStructCommon paystruct, ResponseCallback callback) {
		// Set before sending so ProcessResponse records VOID in the new infoExtra.
		this.OPERATION = "VOID";
		VivaWalletInfoExtra extra = new Gson().fromJson(paystruct.infoExtra, VivaWalletInfoExtra.class);
		String refId = extra.refundId;
		String trxId = LPad(reference, 32, ' ');
		String amt = new DecimalFormat("0.00").format(amount).replace(",", ".");
		String sData = "|002690|200|04|" + trxId + "|" + amt + "|" + refId;
		String xData = new DecimalFormat("0000").format(sData.length()) + sData;
		sendCommand(xData, new ICommunicationsCallback() {
			@Override
			public void onFinished(boolean success, String response) {
				String[] respuesta = splitResponseFields(response);
				if (success) {
					if (respuesta != null) {
						ParsedResponse parsedResponse;
						parsedResponse = ParseResponseBasics(respuesta);
						SendResponseCallback(callback, true, parsedResponse.resultCode, parsedResponse.success, respuesta);
					} else {
						ParsedResponse parsedResponse;
						parsedResponse = ParseResponseBasics(new String[]{"-9999", psCommon.INSTANCE.getMasterLanguageString("UNKNOWN_PAYMENT_ERROR")});
						SendResponseCallback(callback, true, parsedResponse.resultCode, parsedResponse.success, new String[]{"-9999", psCommon.INSTANCE.getMasterLanguageString("UNKNOWN_PAYMENT_ERROR")});
					}
				} else {
					if (respuesta != null) {
						ParsedResponse parsedResponse;
						parsedResponse = ParseResponseBasics(respuesta);
						SendResponseCallback(callback, true, parsedResponse.resultCode, parsedResponse.success, parsedResponse.resultText);
					} else {
						ParsedResponse parsedResponse;
						parsedResponse = ParseResponseBasics(new String[]{"-9999", psCommon.INSTANCE.getMasterLanguageString("UNKNOWN_PAYMENT_ERROR")});
						SendResponseCallback(callback, true, parsedResponse.resultCode, parsedResponse.success, new String[]{"-9999", psCommon.INSTANCE.getMasterLanguageString("UNKNOWN_PAYMENT_ERROR")});
					}

				}
			}
		});

	}


	/**
	 * Reposts the void result, forcing -1 for a null response.
	 */
	public final void voidWithCallback(double amount, String reference, PaymentStructCommon paystruct, final ResponseCallback callback) {
		sendVoidCommand(amount, reference, paystruct, new ResponseCallback() {
			@Override
			public void onResult(int resultCode, boolean success, Object response) {
				if (response == null) resultCode = -1;
				SendResponseCallback(callback, true, resultCode, success, response);
			}
		});
	}

	/**
	 * Sets the dialog texts and starts the void chain used by doVoid.
	 */
	public final void startVoidFlow(double amount, String reference, PaymentStructCommon paystruct, ResponseCallback callback) {
		setDialogStatus(cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS"), StatusKind.Normal);
		setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"), StatusKind.Normal);
		voidWithCallback(amount, reference, paystruct, callback);
	}

	/**
	 * No close command is sent. The flow answers with the not-supported text, which doClose treats
	 * as success.
	 */
	public final void startCloseFlow(ResponseCallback callback) {
		setDialogStatus(cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS"), StatusKind.Normal);
		setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"), StatusKind.Normal);
		sendUnsupportedCallback(callback);
	}

	/**
	 * Reposts the not-supported answer, forcing -1 for a null response.
	 */
	public final void sendUnsupportedCallback(final ResponseCallback callback) {
		sendNotSupported(new ResponseCallback() {
			@Override
			public void onResult(int resultCode, boolean success, Object response) {
				if (response == null) resultCode = -1;
				SendResponseCallback(callback, true, resultCode, success, response);
			}
		});
	}

	/**
	 * Sets the dialog texts and starts the reprint chain used by doReprint.
	 */
	public final void startReprintFlow(PaymentStructCommon paystruct, ResponseCallback callback) {
		setDialogStatus(cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS"), StatusKind.Normal);
		setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"), StatusKind.Normal);
		reprintWithCallback(paystruct, callback);
	}

	/**
	 * Sale entry point: stores the amount, shows the dialog and sends the sale with Text as the
	 * transaction number. A String result is reported as PaymentError. A field array goes through
	 * ProcessResponse. On approval, both vouchers are printed as SALE from the new infoExtra and
	 * the result is reported after printing; otherwise it is reported at once. The method returns
	 * true immediately, and the outcome arrives through PrefetchExporterPaymentCallBackResult.
	 */
	@Override
	public boolean doAutoPayment(Context CALLING_ACTIVITY, double mOriginalAmount, Double mAddAmount, int Currency, boolean keepOpen, String Text, sdTicketPayment ticketpago) {
		this.ticketpago = ticketpago;
		if (Currency == -1)
			Currency = getDefaultCurrency();
		mCurrency = Currency;
		mAmount = mOriginalAmount;
		// mAmount includes the adjustment only when one is given; sendPayment gets both parts and
		// adds them itself.
		if (mAddAmount != null)		
			mAmount = mOriginalAmount + mAddAmount;
		boolean toret = true;
		showDialog();
		setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_LOCATING"), StatusKind.Normal);
		setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_LOCATING"), StatusKind.Normal);
		sendPayment(mOriginalAmount, mAddAmount, Text, keepOpen, new ResponseCallback() {
			@Override
			public void onResult(int resultCode, boolean success, Object response) {
				if (response instanceof String) {
					dismissDialog();
					PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, (String)response, resultCode, true);
				} else {
					// The infoExtra read below is the one this ProcessResponse call just wrote. A
					// rejected array, such as the two-field timeout fallback, ends in PaymentError
					// and skips printing.
					ProcessResponse(resultCode, success, response, keepOpen);
					if (transactionResult == PaymentResult.Success) {
						Gson gson = new Gson();
						VivaWalletInfoExtra extra = gson.fromJson(infoExtra, VivaWalletInfoExtra.class);
						Uri paymentResponse = Uri.parse(extra.paymentResponse);
						printVouchersForTarget(paymentResponse, VoucherTarget.Both, "SALE", new CompletionCallback() { public void completed() {
								dismissDialog();
								if (response != null) PrefetchExporterPaymentCallBackResult(transactionResult, transactionResultExtendedText, resultCode);
								else PrefetchExporterPaymentCallBackResult(transactionResult, transactionResultExtendedText, resultCode, true);
							}
						});
					} else { 
						dismissDialog();
						if (response != null) PrefetchExporterPaymentCallBackResult(transactionResult, transactionResultExtendedText, resultCode);
						else PrefetchExporterPaymentCallBackResult(transactionResult, transactionResultExtendedText, resultCode, true);
					}
				}
			}
		});
		return toret;
	}

	/**
	 * Void entry point: the amount comes from the ticket payment when one is given, overriding
	 * mOriginalAmount. Text is the reference padded into the frame. A String result is reported as
	 * PaymentError, and success false (the terminal did not answer "00") as Denied. An approved
	 * array goes through ProcessResponse, prints both vouchers as VOID, then reports Success. If
	 * it has fewer than 31 fields, it fails the guard and its PaymentError is reported.
	 */
	@Override
	public boolean doVoid(Context CALLING_ACTIVITY, double mOriginalAmount, int Currency, String Text, PaymentStructCommon paystruct, sdTicketPayment ticketpago) {
		this.ticketpago = ticketpago;
		if (Currency == -1)
			Currency = getDefaultCurrency();
		mCurrency = Currency;
		mAmount = mOriginalAmount;
		if (ticketpago != null) mAmount = ticketpago.getImporte();
		showDialog();
		setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_VOIDING"), StatusKind.Normal);
		setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_VOIDING"), StatusKind.Normal);
		startVoidFlow(mAmount, Text, paystruct, new ResponseCallback() {
			@Override
			public void onResult(int resultCode, boolean success, Object response) {
				dismissDialog();
				if (response instanceof String) {
					PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, (String)response, resultCode, true);
				} else {
					if (success) {
						ProcessResponse(resultCode, true, response);
						if (transactionResult == PaymentResult.Success) {
							Gson gson = new Gson();
							VivaWalletInfoExtra extra = gson.fromJson(infoExtra, VivaWalletInfoExtra.class);
							Uri paymentResponse = Uri.parse(extra.paymentResponse);
							printVouchersForTarget(paymentResponse, VoucherTarget.Both, "VOID", new CompletionCallback() { public void completed() {
									PrefetchExporterPaymentCallBackResult(PaymentResult.Success, "", resultCode,true);
								}
							});
						} else {
							PrefetchExporterPaymentCallBackResult(transactionResult, transactionResultExtendedText, resultCode);
						}
					} else {
						PrefetchExporterPaymentCallBackResult(PaymentResult.Denied, "", resultCode,true);
					}
				}
			}
		});
		return true;
	}

	/**
	 * Shows the dialog and runs the close chain. With the chain shown, the response is always the
	 * not-supported String, so the String branch reports Success. The other branch maps code -1 to
	 * Success and any other code to MessageError.
	 */
	@Override
	public void doClose(Context CALLING_ACTIVITY) {
		showDialog();
		setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_CLOSING"), StatusKind.Normal);
		setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_CLOSING"), StatusKind.Normal);
		startCloseFlow(new ResponseCallback() {
			@Override
			public void onResult(int resultCode, boolean success, Object response) {
				dismissDialog();
				if (response instanceof String) {
					ExporterPaymentCallBackResult(PaymentResult.Success, "", resultCode);
				} else {
					if (resultCode == -1)
						ExporterPaymentCallBackResult(PaymentResult.Success, "", resultCode);
					else
						ExporterPaymentCallBackResult(PaymentResult.MessageError, "", resultCode);
				}
			}
		});
	}

	/**
	 * Reprints stored vouchers. mContext is set from the calling activity only when it is unset,
	 * because the customer-copy question is shown with mContext. reprintVouchers reports success
	 * true in both of its paths.
	 */
	@Override
	public boolean doReprint(Context CALLING_ACTIVITY, PaymentStructCommon paystruct, Double mAdditional, boolean keepOpen, boolean useRawPrintCommand) {
		if (this.mContext == null) this.mContext = CALLING_ACTIVITY;
		showDialog();
		setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_REPRINTING"), StatusKind.Normal);
		setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_REPRINTING"), StatusKind.Normal);
		startReprintFlow(paystruct, new ResponseCallback() {
			@Override
			public void onResult(int resultCode, boolean success, Object response) {
				dismissDialog();
				if (success) {
					PrefetchExporterPaymentCallBackResult(PaymentResult.Success, "", resultCode,true);
				} else {
					PrefetchExporterPaymentCallBackResult(PaymentResult.MessageError, (String)response, resultCode,true);
				}
			}
		});
		return true;
	}

	/**
	 * Runs the app-launch test and shows the outcome as a message; a String response is appended
	 * to the found or not-found text.
	 */
	@Override
	public boolean doTest(Context CALLING_ACTIVITY, double mAmount, int Currency) {
		showDialog();
		setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_LOCATING"), StatusKind.Normal);
		setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_LOCATING"), StatusKind.Normal);
		startTestDeviceFlow(new ResponseCallback() {
			@Override
			public void onResult(int resultCode, boolean success, Object response) {
				dismissDialog();
				if (response instanceof String) {
					if (success)
						pMessage.ShowMessage(mContext, cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cCore.INSTANCE.getMasterLanguageString("PAYMENT_DEVICE_FOUND") + "\n" + (String)response, pEnum.MessageKind.Information);
					else
						pMessage.ShowMessage(mContext, cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cCore.INSTANCE.getMasterLanguageString("PAYMENT_DEVICE_NOT_FOUND") + "\n" + (String)response, pEnum.MessageKind.Error);
				} else {
					if (success)
						pMessage.ShowMessage(mContext, cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cCore.INSTANCE.getMasterLanguageString("PAYMENT_DEVICE_FOUND"), pEnum.MessageKind.Information);
					else
						pMessage.ShowMessage(mContext, cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cCore.INSTANCE.getMasterLanguageString("PAYMENT_DEVICE_NOT_FOUND"), pEnum.MessageKind.Error);
				}
			}
		});

		return true;

	}

	/**
	 * Maps the customerVoucher setting: "N" is Never, "S" is Always, and any other value,
	 * including the "A" default from defineFields, is Ask. The value must be non-null because a
	 * switch on a null String throws; defineFields fills it in.
	 */
	public PrintCustomerVoucher getPrintCustomerVoucher() {
		PrintCustomerVoucher toret = PrintCustomerVoucher.Ask;
		String set = getField("customerVoucher").value;		
		switch (set) {
			case "N": toret = PrintCustomerVoucher.Never; break;
			case "S": toret = PrintCustomerVoucher.Always; break;
		}
		return toret;
	}

	/**
	 * Only "N" turns merchant vouchers off; any other value, including the "S" default, prints
	 * them. The value must be non-null for equals.
	 */
	public PrintMerchantVoucher getPrintMerchantVoucher() {
		PrintMerchantVoucher toret = PrintMerchantVoucher.Always;
		String set = getField("merchantVoucher").value;		
		if (set.equals("N"))
			toret = PrintMerchantVoucher.Never;
		return toret;
	}

	@Override
	public void doInternalManualPayment(String DataCaptureData, String cardNumber, String cardExpDate, String sReference) {

	}

	@Override
	public boolean doManualPayment(Context CALLING_ACTIVITY, double mOriginalAmount, int Currency, sdTicketPayment ticketpago) {
		return false;
	}

	@Override
	public boolean doBatchPostAuth(Context CALLING_ACTIVITY, boolean keepOpen) {
		return false;
	}

	@Override
	public boolean doCancelCurrentOperation(Context CALLING_ACTIVITY) {
		return false;
	}

	@Override
	public void onDismissDialog() {
		deviceDisconnect();
	}

	public void deviceDisconnect() {

	}

	@Override
	public boolean doCheck(Context CALLING_ACTIVITY, double mAmount, int Currency) {
		return false;
	}

	@Override
	public pEnum.PrintVoucherEnum mustPrintVoucher() {
		return pEnum.PrintVoucherEnum.Never;
	}

	@Override
	public boolean mustEmailVoucher() {
		return false;
	}
}
