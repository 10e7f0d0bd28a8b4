/*
 * Connects the point-of-sale exporter framework to a cash-handling device of model EDR00004. The
 * supported do* entry points show a status dialog, then either start a worker thread or answer at
 * once with a "not supported" reply, and they receive the outcome through a ResponseCallback.
 * Relay wrappers set code -1 when the payload is null and re-post the result to the main looper
 * through SendResponseCallback, so each hop adds callbackDelayMillis. A String payload is treated
 * as a message to show, while an EdrPayCompleteData payload is turned into transaction fields by
 * ProcessResponse before the result is reported. The OPERATION field is set before a worker thread
 * starts and is read by ProcessResponse, and the infoExtra JSON written on approval is what
 * getAmountToReturn reads later to size a void.
 */
package com.selvorix.pos.exporters.edr;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.pos.commons.persistence.CurrentDateProvider;
import com.selvorix.pos.commons.persistence.TimeStringHelper;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.selvorix.pos.commons.persistence.sdTicketPayment;
import com.selvorix.pos.exporters.MasterLanguageFormatter;
import com.selvorix.pos.exporters.R;
import com.selvorix.pos.exporters.cExporterPaymentSkeleton;
import com.selvorix.pos.exporters.cExporterSkeleton;
import com.selvorix.pos.exporters.edr.payCompleteComponents.cHttpPaymentRequest;
import com.selvorix.pos.exporters.edr.payCompleteComponents.cHttpPaymentResponse;
import com.selvorix.pos.exporters.edr.payCompleteComponents.cPayCompleteClasses;
import com.google.gson.Gson;

import java.net.HttpURLConnection;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;

/**
 * Exporter for the cash device. Capability queries return fixed answers, and the device work is
 * split between background threads and main-looper callbacks that pass through the relay helpers
 * near the end of the class.
 */
public class cExporterEDRPAYCOMPLETE extends cExporterEDRSkeleton {
	/**
	 * Longer result text set by ProcessResponse: empty on approval, the device explanation on any
	 * other outcome, and a looked-up undefined-error text when no data came back.
	 */
	public String transactionResultExtendedText = "";

	public static final int TX_APPROVED = 0;
	public static final int TX_FAILED = 1;
	public static final int TX_CANCEL = 2;

	public String TAG = "cExporterEDRPAYCOMPLETE";

	/**
	 * Set to SALE by the deposit start and cancel paths and to VOID by the void path, each time
	 * just before the worker thread starts. ProcessResponse reads it to set onlyAuth, and a null
	 * value leaves onlyAuth false.
	 */
	protected String OPERATION = null;
	/**
	 * Identifier passed to the deposit-cancel request by doPaymentCancel. No method of this class
	 * assigns it.
	 */
	protected String OPERATION_ID = null;

	protected boolean sendPayment_internal_reint = false;

	public final int commandTimeout = 3*60;
	public final int statusTimeout = 60;
	public final int deviceTimeout = 60;

	/**
	 * Set to true by onCancelPaymentResult once a cancel request succeeds. No method of this class
	 * resets it.
	 */
	public boolean cancelled = false;
	public boolean aborted = false;

	/**
	 * Device outcome as consumed by ProcessResponse. An operationResult of "success" means
	 * approval, and any other value is read as a user cancel with operationResultExplanation as
	 * its text. The amounts and referenceId are only used on approval.
	 */
	public static class EdrPayCompleteData {
		public String operationResult;
		public String operationResultExplanation;
		public double amountRequested;
		public double amountEntered;
		public double amountReturned;
		public String referenceId;

	}

	/**
	 * Amounts kept with an approved payment. ProcessResponse serialises this class to the
	 * infoExtra JSON and getEdrInfoExtra parses it back, so these field names are the stored JSON
	 * keys and both sides must stay in step.
	 */
	public static class EdrPayCompleteInfoExtra {
		public double amountRequested;
		public double amountEntered;
		public double amountReturned;
	}

	public static boolean isForSingleTerminal(String model) {
		return true;
	}

	public static boolean isConfigurable(String model) {
		return true;
	}

	/**
	 * Only the model code EDR00004 can create this exporter; every other model gives false.
	 */
	public static boolean isInstanciable(String model) {
		if (pBasics.isEquals("EDR00004",model))
			return true;
		else
			return false;
	}

	public static boolean isCloseInBatchAvailable(String model) {
		return false;
	}


	/**
	 * Two-argument form; the callback-thread flag defaults to false.
	 */
	public void ProcessResponse(int code, boolean isSuccess, Object oResult) {
		this.ProcessResponse(code, isSuccess, oResult, false);
	}

	/**
	 * Only an EdrPayCompleteData payload is processed. Any other object, or null, leaves
	 * transactionResult and the other transaction fields as an earlier call left them.
	 */
	public void ProcessResponse(int code, boolean isSuccess, Object oResult, boolean callbackOnMainThread) {
		if (oResult instanceof EdrPayCompleteData)
			this.ProcessResponse(code, isSuccess, (EdrPayCompleteData) oResult, callbackOnMainThread, null);
	}

	/**
	 * Maps a device outcome onto the inherited transaction fields. It posts nothing itself, so
	 * callers report the result after it returns.
	 */
	public void ProcessResponse(int code, boolean isSuccess, EdrPayCompleteData result, boolean callbackOnMainThread, Object o) {
		// Starts from PaymentError so that every path below overwrites a known state.
		transactionResult = PaymentResult.PaymentError;
		if (result == null) {
		    transactionResult = PaymentResult.PaymentError;
		    transactionResultText = cCore.INSTANCE.getMasterLanguageString("PR_ERROR");
		    transactionResultExtendedText = cCore.INSTANCE.getMasterLanguageString("UNDEFINED_ERROR");
        } else {
            // A non-null result whose operationResult is not "success" becomes UserCancel rather
            // than an error, with the device explanation used as both texts.
            if (pBasics.isEquals("success", result.operationResult)) {
                transactionResult = PaymentResult.Success;
                transactionResultText = "PR_APPROVED";
                transactionResultExtendedText = "";
            } else {
                transactionResult = PaymentResult.UserCancel;
                transactionResultText = result.operationResultExplanation;
                transactionResultExtendedText = result.operationResultExplanation;
            }
        }

		// Success is only set when result is non-null, so the reads below always have data to work
		// with.
		if (transactionResult == PaymentResult.Success) {
			transactionStringDate = CurrentDateProvider.getCurrentDate();
			transactionStringTime = TimeStringHelper.currentTimeString();
            // The recorded amount is requested plus returned, formatted with "#.00", with any
            // comma turned into a dot for locales that use a comma separator. For example, 10
            // requested and 2.5 returned gives "12.50". A value of 0.5 gives ".50", because the
            // pattern forces no integer digit.
            transactionAmount = new DecimalFormat("#.00").format(result.amountRequested + result.amountReturned).replace(",", ".");

			referenceNumber = result.referenceId;

			// infoExtra is rebuilt from the three amounts as JSON. If entered is 20 and returned
			// is 7.5, a later doVoid derives 12.5 from it through getAmountToReturn.
			infoExtra = null;
			EdrPayCompleteInfoExtra extra = new EdrPayCompleteInfoExtra();
            extra.amountRequested = result.amountRequested;
            extra.amountEntered = result.amountEntered;
            extra.amountReturned = result.amountReturned;
			infoExtra = new Gson().toJson(extra, EdrPayCompleteInfoExtra.class);
		}

		// onlyAuth is recomputed on every call and the later checks win. A value containing both
		// PREAUTH and SALE therefore ends false. The SALE and VOID values this class assigns
		// always leave it false.
		onlyAuth = false;
		if (this.OPERATION != null) {
			if (this.OPERATION.toUpperCase().contains("PREAUTH")) onlyAuth = true;
			if (this.OPERATION.toUpperCase().contains("SALE")) onlyAuth = false;
			if (this.OPERATION.toUpperCase().contains("POSTAUTH")) onlyAuth = false;
			if (this.OPERATION.toUpperCase().contains("RETURN")) onlyAuth = false;
		}
	}

	/**
	 * Delivers a result after callbackDelayMillis and does nothing when the callback is null. With
	 * callbackOnMainThread false, the post goes to the current thread's looper, so the caller must
	 * be on a thread that has one. With true, the post lands on the main looper.
	 */
	public void SendResponseCallback(final ResponseCallback payCompleteResponseCallback, boolean callbackOnMainThread, final int code, final boolean isSuccess, final Object result) {
		if (payCompleteResponseCallback != null) {
			if (!callbackOnMainThread) {
				new Handler(Looper.myLooper()).postDelayed(() -> payCompleteResponseCallback.onResult(code, isSuccess, result), callbackDelayMillis);
			}
			else {
				// Both branches produce a handler on the main looper; the check only chooses which
				// call supplies that looper.
				Handler uiHandler = Looper.myLooper() == Looper.getMainLooper()
						? new Handler(Looper.myLooper())
						: new Handler(Looper.getMainLooper());
				uiHandler.postDelayed(() -> payCompleteResponseCallback.onResult(code, isSuccess, result), callbackDelayMillis);
			}

		}
	}

	/**
	 * String twin of the method above. The compiler picks it when the argument's static type is
	 * String, and it behaves the same way.
	 */
	public void SendResponseCallback(final ResponseCallback payCompleteResponseCallback, boolean callbackOnMainThread, final int code, final boolean isSuccess, final String result) {
		if (payCompleteResponseCallback != null) {
			if (!callbackOnMainThread) {
				new Handler(Looper.myLooper()).postDelayed(() -> payCompleteResponseCallback.onResult(code, isSuccess, result), callbackDelayMillis);
			}
			else {
				Handler uiHandler = Looper.myLooper() == Looper.getMainLooper()
						? new Handler(Looper.myLooper())
						: new Handler(Looper.getMainLooper());
				uiHandler.postDelayed(() -> payCompleteResponseCallback.onResult(code, isSuccess, result), callbackDelayMillis);
			}

		}
	}

	/**
	 * Result channel for every device request in this class. The handlers here treat a String
	 * hResult as a message to show and any other object as device data, and code -1 marks an error
	 * or a missing payload.
	 */
	public interface ResponseCallback {
		void onResult(int code, boolean isSuccess, Object hResult);
	}

	protected Thread CURRENT_PROCESS = null;

	/**
	 * Delay applied to every SendResponseCallback post. Where one relay wraps another, as in the
	 * close and reprint paths, the result reaches the final callback after two posts, about 400 ms
	 * at this default.
	 */
	public long callbackDelayMillis = 200L;

	/**
	 * Turns off transaction cancel and manual entry and marks the device kind as EDR before any
	 * flow runs.
	 */
	public cExporterEDRPAYCOMPLETE(String ExporterId, String modelNumber) {
		super(ExporterId, modelNumber);

		mAllowCancelTransaction = false;

		mPaymentDeviceKind = PaymentDeviceKind.EDR;
		mAllowManual = false;
	}

	@Override
	public String getConfigurationHelpCaption(String model) {
		return "Ayuda___CONFIGURACIONEDRTEST";
	}
	@Override
	public String getConfigurationHelpContent(String model) {
		return cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Datacap);
	}

	@Override
 	public String getConfigurationCaption() {
		return cCore.INSTANCE.getMasterLanguageString("ConfiguracionParametrosEDRTEST");
	}

	@Override
	public String getOptionMenuText(String model) {
		return "PayComplete";
	}

	@Override
	public String getOptionMenuImage(String model) {
		return "a_menu_edr";
	}

	@Override
	public String getConfigurationCaption(String model) {
		return "ConfiguracionParametrosEDRTEST";
	}

	@Override
	public boolean allowCashBack() {
		return false;
	}

	@Override
	public void defineFields() {
		// The only editable setting is the device address, stored per terminal under COMM_DESTIP.
		// getDeviceIP reads it back by the field name commDestIp.
		addField("commDestIp", pEnum.EditorKindEnum.Edit, 4, 240, cCore.INSTANCE.getMasterLanguageString("EXP_PAX_DeviceIp"), "DM_NOMBRE_60", false, "COMM_DESTIP", cExporterSkeleton.variableClassEnum.Terminal, "", true);

		// The status, levels and reboot buttons hold no stored value; they are per-terminal image
		// buttons with two-line captions.
		addField("testButton", pEnum.EditorKindEnum.Button, 9, 180, cCore.INSTANCE.getMasterLanguageString("EXP_TRX_GetTerminalStatus"), "", false, "", cExporterSkeleton.variableClassEnum.Terminal, "", true).setIsImageTextButton(true).setTwoLinesCaption(true).setDrawableResource(R.drawable.exp_get_status).setEditorHeight(120);
		addField("levelsButton", pEnum.EditorKindEnum.Button, 9, 180, cCore.INSTANCE.getMasterLanguageString("EXP_TRX_GetLevels"), "", false, "", cExporterSkeleton.variableClassEnum.Terminal, "", true).setIsImageTextButton(true).setTwoLinesCaption(true).setDrawableResource(R.drawable.exp_levels).setEditorHeight(120);
		addField("rebootButton", pEnum.EditorKindEnum.Button, 10, 180, cCore.INSTANCE.getMasterLanguageString("EXP_TRX_Reboot"), "", false, "", cExporterSkeleton.variableClassEnum.Terminal, "", true).setIsImageTextButton(true).setTwoLinesCaption(true).setDrawableResource(R.drawable.exp_reboot).setEditorHeight(120);

		// Called after every field has been added, so the loaded parameters can reach all of them.
		loadParameters();
	}

	@Override
	public String getFieldHeader() {
		return "EDRPAYCOMPLETE_";
	}

	public void logExtendedState(String msg) {
		// Only queries the extended-log flag; no log output is written
		psCommon.INSTANCE.isExtendedLog();
	}

	@Override
	public cExporterPaymentSkeleton.Reprint allowReprint() {
		return cExporterPaymentSkeleton.Reprint.Never;
	}

	@Override
	public pEnum.PrintVoucherEnum mustPrintVoucher() {
		return pEnum.PrintVoucherEnum.Never;
	}

	@Override
	public pEnum.preAuthEnum onlyPreAuth() {
		return pEnum.preAuthEnum.Never;
	}

	@Override
	public boolean allowVoidAfterClosing() {
		return true;
	}

	@Override
	public boolean mustSignOnScreen() {
		return false;
	}

	@Override
	public boolean mustEmailVoucher() {
		return false;
	}

	@Override
	public void requestScreenSignature() {
		return;
	}

	@Override
	public boolean isCloseable() {
		return false;
	}

	@Override
	public void beforeClosing() {
	}

	@Override
	public void onDismissDialog() {
		// deviceDisconnect has no body in this class, so dismissing the dialog has no device-side
		// effect here.
		deviceDisconnect();
	}

	@Override
	public Boolean isPaymentEnabled(Context context) {
		return Boolean.valueOf(true);
	}

	@Override
	public pEnum.PrintVoucherMode printVoucherMode() {
		return pEnum.PrintVoucherMode.GenericPrint;
	}

	@Override
	public boolean doAutoPayment(Context context, double amount, Double transactionAmount, int currency, boolean isPreAuth, String description, sdTicketPayment ticket) {
		// Starts a sale and returns true at once. The outcome arrives later through the callback
		// below, after the worker thread and the relay post.
		this.ticketpago = ticket;

		// A currency of -1 selects the default currency.
		mCurrency = (currency == -1) ? getDefaultCurrency() : currency;
		this.mAmount = ((Double)amount).doubleValue();
		// A given transactionAmount is added to amount, so 10 with 2.5 gives 12.5; a null one
		// leaves amount alone.
		if (transactionAmount != null) this.mAmount = transactionAmount + amount;

		// Closing the dialog runs finishPaymentDialog, which only dismisses it on the main looper.
		showDialog(() -> finishPaymentDialog(context));
		setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_LOCATING"), StatusKind.Normal);
		setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_LOCATING"), StatusKind.Normal);
		setDialogAmountValues(amount, 0, 0);

		// description and isPreAuth travel into sendPayment as its formattedPaymentAmount and
		// shouldStartingReceipt parameters.
		sendPayment(amount, transactionAmount, description, isPreAuth, new ResponseCallback() {
			@Override
			public void onResult(int code, boolean isSuccess, Object hResult) {
				dismissDialog();
				// A String payload always ends as MessageError. The error box with the text
				// appears only when isSuccess is false.
				if (hResult instanceof String) {
					if (!isSuccess) {
						pMessage.ShowMessage(
								context,
								cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
								MasterLanguageFormatter.appendMasterLanguageAndValue(cCore.INSTANCE, "EDR_PAYMENT_KO", new StringBuilder(), "\n", hResult),
								pEnum.MessageKind.Error
						);
					}
					ExporterPaymentCallBackResult(PaymentResult.MessageError, "", code);
				} else {

					// For data with success, ProcessResponse runs first so that transactionResult
					// is current when it is reported.
					if (isSuccess) {
						ProcessResponse(code, isSuccess, hResult);
						ExporterPaymentCallBackResult(transactionResult, "", code);
					} else {
						// A failure that carries data shows the numeric code rather than the
						// payload.
						pMessage.ShowMessage(
								context,
								cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
								MasterLanguageFormatter.appendMasterLanguageAndValue(cCore.INSTANCE, "EDR_PAYMENT_KO", new StringBuilder(), "\n", code),
								pEnum.MessageKind.Error
						);

						ExporterPaymentCallBackResult(PaymentResult.MessageError, "", code);
					}
				}
			}
		});

		return true;
	}

	@Override
	public boolean doTest(Context context, double amount, int currency) {
		// Checks the device through the GetStatusRunnable thread. relayTestResult brings the reply
		// back on the main looper, and in the String case the text is appended to the found or
		// not-found message.
		showDialog();
		setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_LOCATING"), StatusKind.Normal);
		setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_LOCATING"), StatusKind.Normal);

		relayTestResult(new ResponseCallback() {
			@Override
			public void onResult(int code, boolean isSuccess, Object hResult) {
				dismissDialog();
				if (hResult instanceof String) {
					if (isSuccess) {
						pMessage.ShowMessage(
								mContext,
								cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
								MasterLanguageFormatter.appendMasterLanguageAndValue(cCore.INSTANCE, "PAYMENT_DEVICE_FOUND", new StringBuilder(), "\n", hResult),
								pEnum.MessageKind.Information
						);
					} else {
						pMessage.ShowMessage(
								mContext,
								cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
								MasterLanguageFormatter.appendMasterLanguageAndValue(cCore.INSTANCE, "PAYMENT_DEVICE_NOT_FOUND", new StringBuilder(), "\n", hResult),
								pEnum.MessageKind.Error
						);
					}
				} else {

					if (isSuccess) {
						pMessage.ShowMessage(
								mContext,
								cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
								cCore.INSTANCE.getMasterLanguageString("PAYMENT_DEVICE_FOUND"),
								pEnum.MessageKind.Information
						);
					} else {
						pMessage.ShowMessage(
								mContext,
								cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
								cCore.INSTANCE.getMasterLanguageString("PAYMENT_DEVICE_NOT_FOUND"),
								pEnum.MessageKind.Error
						);
					}
				}
			}
		});
		return true;
	}

	@Override
	public boolean doReboot(Context context) {
		showDialog();
		setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_LOCATING"), StatusKind.Normal);
		setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_LOCATING"), StatusKind.Normal);

		// The reboot path begins with a status fetch. Its final outcome is shown by
		// onDeviceSearchResult with the same found and not-found messages as the test.
		relayRebootResult(this::onDeviceSearchResult);
		return true;
	}

	public boolean doPaymentCancel(Context context) {
		// Asks the device to cancel the running deposit for OPERATION_ID. onCancelPaymentResult
		// closes the fill dialog and then sets cancelled on success or shows an error on failure.
		setFillDialogStatus(cCore.INSTANCE.getMasterLanguageString("EDR_PAYMENT_CANCELLING"), StatusKind.Normal);

		relayPaymentFinishResult(OPERATION_ID, (code, isSuccess, hResult) -> onCancelPaymentResult(context, code, isSuccess, hResult));

		return true;
	}

	@Override
	public boolean doManualPayment(Context context, double amount, int currency, sdTicketPayment ticketPayment) {
		return false;
	}

	@Override
	public void doInternalManualPayment(String cardNumber, String expMonth, String expYear, String cw) {
	}

	@Override
	public boolean doVoid(Context context, double amount, int currency, String description, cTicket.PaymentStructCommon payment, sdTicketPayment ticketpago) {
		this.ticketpago = ticketpago;

		mCurrency = (currency == -1) ? getDefaultCurrency() : currency;
		this.mAmount = amount;
		// With a ticket payment, the void amount comes from its stored infoExtra as entered minus
		// returned, for example 20 entered and 7.5 returned gives 12.5, and it replaces the amount
		// argument. Missing or unreadable JSON gives 0.0.
		if (ticketpago != null) this.mAmount = getAmountToReturn(ticketpago.getPAYMENT_INFOEXTRA());

        showDialog();
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_VOIDING"), StatusKind.Normal);
        setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_VOIDING"), StatusKind.Normal);

		// Runs a dispense for mAmount on a worker thread with OPERATION set to VOID.
		startVoidFlow(this.mAmount, description, payment, new ResponseCallback() {
			@Override
			public void onResult(int code, boolean isSuccess, Object hResult) {
				dismissDialog();
				// A String payload becomes PaymentError and carries that text through to the
				// prefetch callback.
				if (hResult instanceof String) {
					PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, (String) hResult, code, true);
				} else {
					// The reported result is Success regardless of which transactionResult
					// ProcessResponse sets. ProcessResponse fills date, amount, reference and
					// infoExtra only when the data says success.
					if (isSuccess) {
						ProcessResponse(code, true, hResult);
						PrefetchExporterPaymentCallBackResult(PaymentResult.Success, "", code, true);
					} else {
						PrefetchExporterPaymentCallBackResult(PaymentResult.Denied, "", code, true);
					}
				}
			}
		});
        return true;
	}

	@Override
	public void doClose(Context context) {
	    showDialog();
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_CLOSING"), StatusKind.Normal);
        setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_CLOSING"), StatusKind.Normal);

		// The close flow answers at once with the not-supported text as a String, so this callback
		// takes the first branch and reports Success. The code -1 test only applies to non-String
		// replies.
		startCloseFlow(new ResponseCallback() {
			@Override
			public void onResult(int code, boolean isSuccess, Object hResult) {
				dismissDialog();
				if (hResult instanceof String)
					ExporterPaymentCallBackResult(PaymentResult.Success, "", code);
				else {
					if (code == -1) {
						ExporterPaymentCallBackResult(PaymentResult.Success, "", code);
					} else {
						ExporterPaymentCallBackResult(PaymentResult.MessageError, "", code);
					}
				}
			}
		});
	}

	@Override
	public boolean doGetLevels(Context context) {
		// Levels are fetched and shown asynchronously by sendGetLevels; the false return says
		// nothing about the outcome.
		sendGetLevels();
		return false;
	}

	@Override
	public boolean doCheck(Context context, double amount, int currency) {
		return false;
	}

	@Override
	public boolean doReprint(Context content, cTicket.PaymentStructCommon payment, Double extra, boolean bIsCompleted, boolean bIsReprint2) {
		showDialog();
		setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_REPRINTING"), StatusKind.Normal);
		setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_REPRINTING"), StatusKind.Normal);

		// No device request is made here. The reprint flow replies with isSuccess true and a null
		// payload, so the Success branch runs, with code -1 set by the relay.
		startReprintFlow(payment, new ResponseCallback() {
			@Override
			public void onResult(int code, boolean isSuccess, Object hResult) {
				dismissDialog();
				if (isSuccess) {
					PrefetchExporterPaymentCallBackResult(PaymentResult.Success, "", code, true);
				} else {
					PrefetchExporterPaymentCallBackResult(PaymentResult.MessageError, (String) hResult, code, true);
				}
			}
		});
		return true;

	}

	@Override
	public boolean doStackerCancellation(Context context, cExporterEDRSkeleton.EdrPeripheral peripheral) {
		return false;
	}

	@Override
	public boolean doOpenDoor(Context context, boolean showResult) {
		return false;
	}

	@Override
	public boolean doEmptying(Context context, EdrPart part, boolean showResult) {
		return false;
	}

	@Override
	public boolean doFill(Context context) {
		return false;
	}

	@Override
	public boolean doCancelCurrentOperation(Context context) {
		return false;
	}

	@Override
	public boolean doSetConfig(Context context) {
		return false;
	}

	@Override
	public boolean doPostAuth(Context context, double amount, double afterAmount, int currency, String description, cTicket.PaymentStructCommon payment, sdTicketPayment ticketpago, boolean toShow) {
		this.ticketpago = ticketpago;
		mCurrency = (currency == -1) ? getDefaultCurrency() : currency;
		// mAmount becomes amount plus afterAmount, so 10 and 2 give 12, before the adjust flow
		// runs.
		this.mAmount = amount + afterAmount;

		if (toShow) {
			showDialog();
			setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_ADJUSTING"), StatusKind.Normal);
			setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_ADJUSTING"), StatusKind.Normal);
		}

		// sendAdjust_internal replies with the not-supported text, so this ends in PaymentError
		// carrying that text. toShow decides both whether the dialog opens and whether it is
		// dismissed.
		startAdjustFlow(amount, afterAmount, description, payment, new ResponseCallback() {
			@Override
			public void onResult(int code, boolean isSuccess, Object hResult) {
				if (toShow) dismissDialog();
				if (hResult instanceof String) {
					PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, (String) hResult, code, true);
				} else {
					ProcessResponse(code, isSuccess, hResult);
					PrefetchExporterPaymentCallBackResult(transactionResult, "", code, true);
				}
			}
		});
		return true;
	}

	@Override
	public boolean doRefund(Context context, double amount, int currency, String description, String refNumber, sdTicketPayment ticketpago) {
		return false;
	}

	@Override
	public boolean doBatchPostAuth(Context context, boolean resetInnerArray) {
		return false;
	}

	/**
	 * Host and port for the base URL, taken from the commDestIp field.
	 */
	public String getDeviceIP() {
		String strReturn = null;;
		strReturn = getField("commDestIp").value;
		// A null value becomes empty and then gets the default port, giving ":37653". Any value
		// that already contains a colon is returned unchanged.
		if (strReturn == null) strReturn = "";

		// Default port when none is configured
		if (!strReturn.contains(":")) strReturn = strReturn + ":37653";
		return strReturn;
	}

	@Override
	public String getGratuity(cTicket.PaymentStructCommon payment) {
		return "0";
	}

	/**
	 * Formats to two decimals with a dot, so 3.5 gives "3.50" even in a locale that writes "3,50".
	 * A formatting exception falls back to "0.00".
	 */
	public String getAmountString(double amount) {
		String stringReturn = "";
		NumberFormat formatter = new DecimalFormat("0.00");
		try {
			stringReturn = formatter.format(amount); stringReturn = stringReturn.replace(',','.');
		} catch (Exception e) {
			stringReturn = "0.00";
		}
		return stringReturn;
	}

	public long getAmountFromTotal(double total) {
		// Converts to cents, rounded to the nearest cent. For example 0.29 gives 29.
		return Math.round(total * 100.0);
	}

	/**
	 * Inverse of getAmountFromTotal, turning cents into units; 29 gives 0.29.
	 */
	public double getTotalFromAmount(long amount) {
		return amount / 100.0;
	}

	@Override
	public double getAmountToReturn(String infoExtra) {
		// Amount to give back on a void: entered minus returned from the stored infoExtra. A null
		// string, or one that getEdrInfoExtra cannot read, gives 0.0.
		if (infoExtra != null) {
			cExporterEDRSkeleton.EdrInfoExtra extra = getEdrInfoExtra(infoExtra);
			if (extra != null)
				return extra.amountEntered - extra.amountReturned;
		}
		return 0.0;
	}

	@Override
	public cExporterEDRSkeleton.EdrInfoExtra getEdrInfoExtra(String infoExtra) {
		// Parses the JSON written by ProcessResponse into the skeleton's EdrInfoExtra, copying the
		// three amounts. Null input and any parse exception both give null.
		if (infoExtra != null) {
			try {
				EdrPayCompleteInfoExtra extraInfo = new Gson().fromJson(infoExtra, EdrPayCompleteInfoExtra.class);
				if (extraInfo != null) {
					cExporterEDRSkeleton.EdrInfoExtra extra = new cExporterEDRSkeleton.EdrInfoExtra();
					extra.amountRequested = extraInfo.amountRequested;
					extra.amountEntered = extraInfo.amountEntered;
					extra.amountReturned = extraInfo.amountReturned;
					return extra;
				}
			} catch (Exception ignored) {

			}
		}
		return null;
	}

	/**
	 * Plain http to the configured host and port with a trailing slash, so request names such as
	 * getStatus are appended directly.
	 */
	private String buildBaseUrl() {
		return "http://" + getDeviceIP() + "/";
	}

	/**
	 * Static access to the same base URL for other code in this package.
	 */
	static String getBaseUrl(cExporterEDRPAYCOMPLETE exporter) {
		return exporter.buildBaseUrl();
	}

	/**
	 * Reports a failed request as a String with code -1: the VNE_ERROR text, plus a newline and
	 * the response body when a response object exists.
	 */
	private void deliverHttpError(cHttpPaymentResponse response, ResponseCallback payCompleteResponseCallback) {
		String text = cCore.INSTANCE.getMasterLanguageString("VNE_ERROR");
		SendResponseCallback(payCompleteResponseCallback, true, -1, false,
				(response != null) ? "" + text + "\n" + response.getResponse() : text);
	}

	/**
	 * Used when the status body parses to null; reports EDR_ERROR_READING_STATUS as a String with
	 * code -1.
	 */
	private void reportStatusErrorNow(final ResponseCallback payCompleteResponseCallback) {
		String text = cCore.INSTANCE.getMasterLanguageString("EDR_ERROR_READING_STATUS");
		SendResponseCallback(payCompleteResponseCallback, true, -1, false, text);
	}

	/**
	 * Runs on the worker thread started by sendTestCommand_internal_data and issues a GET for
	 * getStatus. Only HTTP 200 counts as a reply; a null response or any other code goes to
	 * deliverHttpError.
	 */
	private void runFetchStatus(final ResponseCallback payCompleteResponseCallback) {
		String url = buildBaseUrl() + "getStatus";
		cHttpPaymentRequest statusRequest = new cHttpPaymentRequest();
		cHttpPaymentResponse statusResponse = statusRequest.doRequest(url, "GET", null);
		if (statusResponse != null && statusResponse.getCode() == HttpURLConnection.HTTP_OK) {
			cPayCompleteClasses.PayCompleteStatus payCompleteStatus = new Gson().fromJson(statusResponse.getResponse(), cPayCompleteClasses.PayCompleteStatus.class);
			// A parsed status goes to the callback on the main looper with code 0 and no
			// callbackDelayMillis delay. The error helpers post again through SendResponseCallback
			// and so do add that delay.
			if (payCompleteStatus != null)
				new Handler(Looper.getMainLooper()).post(() -> payCompleteResponseCallback.onResult(0, true, payCompleteStatus));
			else
				new Handler(Looper.getMainLooper()).post(() -> reportStatusErrorNow(payCompleteResponseCallback));
		} else {
			new Handler(Looper.getMainLooper()).post(() -> deliverHttpError(statusResponse, payCompleteResponseCallback));
		}
	}

	public void deviceDisconnect() {
	}

	/**
	 * Shared display for device lookups. It dismisses the dialog, then shows found or not found,
	 * appending the text when the payload is a String.
	 */
	private void onDeviceSearchResult(int code, boolean isSuccess, Object hResult) {
		dismissDialog();
		if (hResult instanceof String) {
			if (isSuccess)
				pMessage.ShowMessage(
						mContext,
						cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
						MasterLanguageFormatter.appendMasterLanguageAndValue(cCore.INSTANCE, "PAYMENT_DEVICE_FOUND", new StringBuilder(), "\n", hResult),
						pEnum.MessageKind.Information
				);
			else
				pMessage.ShowMessage(
						mContext,
						cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
						MasterLanguageFormatter.appendMasterLanguageAndValue(cCore.INSTANCE, "PAYMENT_DEVICE_NOT_FOUND", new StringBuilder(), "\n", hResult),
						pEnum.MessageKind.Error
				);
		} else {
			if (isSuccess)
				pMessage.ShowMessage(
						mContext,
						cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
						cCore.INSTANCE.getMasterLanguageString("PAYMENT_DEVICE_FOUND"),
						pEnum.MessageKind.Information
				);
			else
				pMessage.ShowMessage(
						mContext,
						cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
						cCore.INSTANCE.getMasterLanguageString("PAYMENT_DEVICE_NOT_FOUND"),
						pEnum.MessageKind.Error
				);
		}
	}

	/**
	 * Dismiss action for the payment dialog. It passes no success and no data, so postCompletion
	 * only dismisses the dialog.
	 */
	private void finishPaymentDialog(final Context context) {
		postCompletion(context, false, null, null);
	}

	/**
	 * Always runs its work on the main looper. Without success it dismisses the dialog and runs
	 * the completion; with success it shows the change message built from data, and closeDialog
	 * runs the completion.
	 */
	private void postCompletion(final Context _context, boolean isSuccess, final Object data, CompletionCallback completionCallback) {
		if (!isSuccess) {
			new Handler(Looper.getMainLooper()).post(() -> {
				dismissDialog();
				if (completionCallback != null) completionCallback.onCompleted();
			});
		} else {
			new Handler(Looper.getMainLooper()).post(() -> closeDialog(data, _context, completionCallback));
		}
	}

	public interface CompletionCallback {
		void onCompleted();

	}

	/**
	 * On the main looper: shows the message as an error when asked, then runs the completion
	 * callback.
	 */
	public final void showErrorMessage(final Context context, boolean showMessage, final String message, final CompletionCallback callback) {
		new Handler(Looper.getMainLooper()).post(() -> {
			// String.valueOf turns a null message into the text "null".
			if (showMessage) pMessage.ShowMessage(context, cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), String.valueOf(message), pEnum.MessageKind.Error);
			if (callback != null) callback.onCompleted();
		});
	}

	/**
	 * Shows PAYMENT_ADDITIONAL_CHANGE with data on the next line, where a null data prints as
	 * "null", then runs the callback. It does not dismiss the payment dialog.
	 */
	private void closeDialog(final Object data, final Context context, final CompletionCallback callback) {
		pMessage.ShowMessageInformation(context, cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                cCore.INSTANCE.getMasterLanguageString("PAYMENT_ADDITIONAL_CHANGE")+"\n"+data, "", null);
		if (callback != null) callback.onCompleted();
	}

	/**
	 * Closes the fill dialog opened by doPaymentCancel. Success sets cancelled, and failure shows
	 * EDR_PAYMENT_CANCELLED_KO with the text appended when the payload is a String.
	 */
	private void onCancelPaymentResult(Context context, int code, boolean isSuccess, Object hResult) {
		dismissFillDialog();
		if (hResult instanceof String) {
		    if (!isSuccess) {
                pMessage.ShowMessage(
                        context,
                        cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                        MasterLanguageFormatter.appendMasterLanguageAndValue(cCore.INSTANCE, "EDR_PAYMENT_CANCELLED_KO", new StringBuilder(), "\n", hResult),
                        pEnum.MessageKind.Error
                );
			} else {
		        cancelled = true;
            }
		} else {
			if (!isSuccess) {
				pMessage.ShowMessage(
                        context,
                        cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                        cCore.INSTANCE.getMasterLanguageString("EDR_PAYMENT_CANCELLED_KO"),
                        pEnum.MessageKind.Error
                );
			} else {
				cancelled = true;
			}
		}
	}

	/**
	 * Fetches device status and, on the main looper, turns it into EdrLevels for showLevels. A
	 * failure shows EDR_ERROR_READING_LEVELS, with the String detail appended when there is one.
	 */
	public void sendGetLevels() {
		sendTestCommand_internal_data(true, new ResponseCallback() {
			@Override
			public void onResult(int code, boolean isSuccess, Object hResult) {
				if (isSuccess) {
					// runFetchStatus reports success only together with a PayCompleteStatus, so
					// this cast holds on the success path.
					cPayCompleteClasses.PayCompleteStatus payStatus = (cPayCompleteClasses.PayCompleteStatus) hResult;

					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							EdrLevels edrLevels = new EdrLevels();

							// True means the current container can dispense. It is reset to true
							// for each container below.
							boolean checkDeposit = true;

							// The lists are fixed euro denominations starting at zero, filled by
							// matching the device denominations. A device denomination that is not
							// listed finds no entry and is only added to the totals.
							edrLevels.recyclerLevels.add(new EdrLevels.BillLevel(String.format(cCore.INSTANCE.getMasterLanguageString("EDR_BILLETE"),"5€"), 5.0, 0));
							edrLevels.recyclerLevels.add(new EdrLevels.BillLevel(String.format(cCore.INSTANCE.getMasterLanguageString("EDR_BILLETE"),"10€"), 10.0, 0));
							edrLevels.recyclerLevels.add(new EdrLevels.BillLevel(String.format(cCore.INSTANCE.getMasterLanguageString("EDR_BILLETE"),"20€"), 20.0, 0));
							edrLevels.recyclerLevels.add(new EdrLevels.BillLevel(String.format(cCore.INSTANCE.getMasterLanguageString("EDR_BILLETE"),"50€"), 50.0, 0));
							edrLevels.recyclerLevels.add(new EdrLevels.BillLevel(String.format(cCore.INSTANCE.getMasterLanguageString("EDR_BILLETE"),"100€"), 100.0, 0));
							edrLevels.recyclerLevels.add(new EdrLevels.BillLevel(String.format(cCore.INSTANCE.getMasterLanguageString("EDR_BILLETE"),"200€"), 200.0, 0));
							edrLevels.recyclerLevels.add(new EdrLevels.BillLevel(String.format(cCore.INSTANCE.getMasterLanguageString("EDR_BILLETE"),"500€"), 500.0, 0));

							edrLevels.stackerLevels.add(new EdrLevels.BillLevel(String.format(cCore.INSTANCE.getMasterLanguageString("EDR_BILLETE"),"5€"), 5.0, 0));
							edrLevels.stackerLevels.add(new EdrLevels.BillLevel(String.format(cCore.INSTANCE.getMasterLanguageString("EDR_BILLETE"),"10€"), 10.0, 0));
							edrLevels.stackerLevels.add(new EdrLevels.BillLevel(String.format(cCore.INSTANCE.getMasterLanguageString("EDR_BILLETE"),"20€"), 20.0, 0));
							edrLevels.stackerLevels.add(new EdrLevels.BillLevel(String.format(cCore.INSTANCE.getMasterLanguageString("EDR_BILLETE"),"50€"), 50.0, 0));
							edrLevels.stackerLevels.add(new EdrLevels.BillLevel(String.format(cCore.INSTANCE.getMasterLanguageString("EDR_BILLETE"),"100€"), 100.0, 0));
							edrLevels.stackerLevels.add(new EdrLevels.BillLevel(String.format(cCore.INSTANCE.getMasterLanguageString("EDR_BILLETE"),"200€"), 200.0, 0));
							edrLevels.stackerLevels.add(new EdrLevels.BillLevel(String.format(cCore.INSTANCE.getMasterLanguageString("EDR_BILLETE"),"500€"), 500.0, 0));

							edrLevels.coinLevels.add(new EdrLevels.CoinLevel(String.format(cCore.INSTANCE.getMasterLanguageString("EDR_MONEDA"),"0,01€"), 0.01, 0));
							edrLevels.coinLevels.add(new EdrLevels.CoinLevel(String.format(cCore.INSTANCE.getMasterLanguageString("EDR_MONEDA"),"0,02€"), 0.02, 0));
							edrLevels.coinLevels.add(new EdrLevels.CoinLevel(String.format(cCore.INSTANCE.getMasterLanguageString("EDR_MONEDA"),"0,05€"), 0.05, 0));
							edrLevels.coinLevels.add(new EdrLevels.CoinLevel(String.format(cCore.INSTANCE.getMasterLanguageString("EDR_MONEDA"),"0,10€"), 0.10, 0));
							edrLevels.coinLevels.add(new EdrLevels.CoinLevel(String.format(cCore.INSTANCE.getMasterLanguageString("EDR_MONEDA"),"0,20€"), 0.20, 0));
							edrLevels.coinLevels.add(new EdrLevels.CoinLevel(String.format(cCore.INSTANCE.getMasterLanguageString("EDR_MONEDA"),"0,50€"), 0.50, 0));
							edrLevels.coinLevels.add(new EdrLevels.CoinLevel(String.format(cCore.INSTANCE.getMasterLanguageString("EDR_MONEDA"),"1,00€"), 1.00, 0));
							edrLevels.coinLevels.add(new EdrLevels.CoinLevel(String.format(cCore.INSTANCE.getMasterLanguageString("EDR_MONEDA"),"2,00€"), 2.00, 0));

							// Extra coin entry that collects every deposit-only coin. Its count is
							// summed in hundredths of the denomination value, not in pieces.
							edrLevels.coinLevels.add(new EdrLevels.CoinLevel("Stacker", 1.00, 0));

							edrLevels.coinsTotal = 0;
							edrLevels.notesTotal = 0;

							if (payStatus != null) {
								if ((payStatus.machineStatus != null) &&
										(payStatus.machineStatus.devices != null))
								for (cPayCompleteClasses.Device device : payStatus.machineStatus.devices) {
									if (device != null) {
										if (device.containers != null)
											for (cPayCompleteClasses.Container container : device.containers) {
												if (container != null) {
													checkDeposit = true;

													// Deposit-only containers count towards the stacker
													if (container.capabilities != null) {
														// Capabilities are read in order and the last
														// DEPOSIT or DISPENSE wins. A container listing
														// DEPOSIT then DISPENSE counts as dispensing, and
														// one with no capabilities also counts as
														// dispensing.
														for (cPayCompleteClasses.Capability capa : container.capabilities) {
															if (capa == cPayCompleteClasses.Capability.DEPOSIT) checkDeposit = false;
															if (capa == cPayCompleteClasses.Capability.DISPENSE) checkDeposit = true;
														}
                                                    }

													if (container.moneyCounts != null) {
														for (cPayCompleteClasses.MoneyCount moneyCount : container.moneyCounts) {
															if (moneyCount.moneyItem != null) {
																if (moneyCount.moneyItem.type == cPayCompleteClasses.Type.COIN) {
																	if (checkDeposit) {
																		// Denomination values are in hundredths, so a value
																		// of 50 looks up the 0.50 coin. For example, 4 such
																		// coins add 4 to that entry and 2.0 to notesTotal.
																		EdrLevels.CoinLevel level = edrLevels.findCoinByValue(moneyCount.moneyItem.denomination.value / 100.0);
																		if (level != null) level.count += moneyCount.count;
																		edrLevels.notesTotal = edrLevels.notesTotal + moneyCount.count * moneyCount.moneyItem.denomination.value / 100.0;
																	}
																	else {
																		// For example, 3 deposit-only coins of value 200 add
																		// 600 to the Stacker count and 6.0 to coinsTotal.
																		EdrLevels.CoinLevel level = edrLevels.findStackerEntry();
																		if (level != null) level.count += moneyCount.count * moneyCount.moneyItem.denomination.value;
																		edrLevels.coinsTotal = edrLevels.coinsTotal + moneyCount.count * moneyCount.moneyItem.denomination.value / 100.0;
																	}
																}

																// Notes follow the same split: dispensing containers
																// feed the recycler list and notesTotal, and
																// deposit-only ones feed the stacker list and
																// coinsTotal. notesTotal therefore sums dispensing
																// containers and coinsTotal deposit-only ones,
																// whatever the item type.
																if (moneyCount.moneyItem.type == cPayCompleteClasses.Type.NOTE) {
																	if (checkDeposit) {
																		EdrLevels.BillLevel level = edrLevels.findRecyclerByValue(moneyCount.moneyItem.denomination.value / 100.0);
																		if (level != null) level.count += moneyCount.count;
																		edrLevels.notesTotal = edrLevels.notesTotal + moneyCount.count * moneyCount.moneyItem.denomination.value / 100.0;
																	}
																	else {
																		EdrLevels.BillLevel level = edrLevels.findStackerByValue(moneyCount.moneyItem.denomination.value / 100.0);
																		if (level != null) level.count += moneyCount.count;
																		edrLevels.coinsTotal = edrLevels.coinsTotal + moneyCount.count * moneyCount.moneyItem.denomination.value / 100.0;
																	}
																}
															}
														}
                                                    }
												}
											}
									}
								}
							}

							// Shown even when the status lists no devices, in which case every
							// count and total is zero.
							showLevels(edrLevels);
						}
					});
				}
				else {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							String textToShow = cCore.INSTANCE.getMasterLanguageString("EDR_ERROR_READING_LEVELS");
							if ((hResult != null) && (hResult instanceof String)) textToShow = textToShow + "\n" + hResult;

							pMessage.ShowMessage(
									mContext,
									cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
									textToShow,
									pEnum.MessageKind.Error
							);

						}
					});
                }
			}
		});
	}

	/**
	 * Starts GetStatusRunnable on a new thread, handing it this exporter and the callback.
	 */
	public void sendTestCommand_internal(boolean callbackOnMainThread, ResponseCallback payCompleteResponseCallback) {
		new Thread(new GetStatusRunnable(this, payCompleteResponseCallback)).start();
	}

	/**
	 * Starts runFetchStatus on a new thread; its replies reach the callback on the main looper.
	 */
	public void sendTestCommand_internal_data(boolean callbackOnMainThread, ResponseCallback payCompleteResponseCallback) {
		new Thread(() -> runFetchStatus(payCompleteResponseCallback)).start();
	}
	/**
	 * Relays the test reply to the caller on the main looper after callbackDelayMillis.
	 */
	private void relayTestResult(ResponseCallback payCompleteResponseCallback) {
		sendTestCommand_internal(false, new ResponseCallback() {
			@Override
			public void onResult(int code, boolean isSuccess, Object hResult) {
				SendResponseCallback(payCompleteResponseCallback, true, code, isSuccess, hResult);
			}
		});
	}

	/**
	 * Relays the reboot reply to the caller on the main looper after callbackDelayMillis.
	 */
	private void relayRebootResult(ResponseCallback payCompleteResponseCallback) {
		sendRebootCommand_internal(false, new ResponseCallback() {
			@Override
			public void onResult(int code, boolean isSuccess, Object hResult) {
				SendResponseCallback(payCompleteResponseCallback, true, code, isSuccess, hResult);
			}
		});
	}

	/**
	 * Reboot begins with a status fetch. RebootResultCallback receives that reply together with
	 * the caller's callback.
	 */
	public void sendRebootCommand_internal(boolean callbackOnMainThread, ResponseCallback payCompleteResponseCallback) {
		sendTestCommand_internal_data(true, new RebootResultCallback(this, payCompleteResponseCallback));
	}

	/**
	 * Starts WaitForCommandRunnable on a new thread with the amounts, start date, description and
	 * pre-auth flag.
	 */
	public void waitForCommandComplete_internal(double amount, Date startDate, String description, boolean isPreAuth, double afterAmount, ResponseCallback payCompleteResponseCallback) {
		new Thread(new WaitForCommandRunnable(this, payCompleteResponseCallback, startDate, amount, afterAmount, description, isPreAuth)).start();
	}

	/**
	 * Switches the dialog to the follow-instructions state before the deposit starts.
	 */
	public void sendPayment(double amount, Double afterAmount, String formattedPaymentAmount, boolean shouldStartingReceipt, ResponseCallback payCompleteResponseCallback) {
		setDialogStatus(cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS"), StatusKind.Normal);
		setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"), StatusKind.Normal);

		sendPayment_loop(amount, afterAmount, formattedPaymentAmount, shouldStartingReceipt, payCompleteResponseCallback);
	}

	/**
	 * Sets OPERATION to SALE before the DepositStart thread starts, so ProcessResponse sees it. A
	 * null afterAmount becomes 0.0.
	 */
	public void sendPayment_internal(double amount, Double afterAmount, String formattedPaymentAmount, boolean shouldStartingReceipt, ResponseCallback payCompleteResponseCallback) {
		double afterAmt = (afterAmount != null) ? afterAmount : 0.0;
		OPERATION = "SALE";
		new Thread(new DepositStart(this, amount, afterAmt, payCompleteResponseCallback)).start();
	}

	/**
	 * Wraps the caller's callback so that a null payload reports code -1 and the result is posted
	 * to the main looper.
	 */
	public void sendPayment_loop(double amount, Double afterAmount, String formattedPaymentAmount, boolean shouldStartingReceipt, final ResponseCallback payCompleteResponseCallback) {
		sendPayment_internal(amount, afterAmount, formattedPaymentAmount, shouldStartingReceipt, new ResponseCallback() {
			@Override
			public void onResult(int code, boolean isSuccess, Object hResult) {
				// A missing result is reported with code -1
			    if (hResult == null) code = -1;
				SendResponseCallback(payCompleteResponseCallback, true, code, isSuccess, hResult);
			}
		});
	}

	/**
	 * Immediate reply for operations this device path does not offer: the
	 * I2_OPERATION_NOT_SUPPORTED text as a String, with code -1 and isSuccess false.
	 */
	private void rejectUnsupported(ResponseCallback payCompleteResponseCallback) {
		String text = cCore.INSTANCE.getMasterLanguageString("I2_OPERATION_NOT_SUPPORTED");
		SendResponseCallback(payCompleteResponseCallback, true, -1, false, text);
	}

	/**
	 * Adds a relay hop. The text is non-null, so the code stays -1, and the result reaches the
	 * caller after two delayed posts.
	 */
	private void wrapRejectUnsupported(final ResponseCallback payCompleteResponseCallback) {
		rejectUnsupported(new ResponseCallback() {
			@Override
			public void onResult(int code, boolean isSuccess, Object hResult) {
				if (hResult == null) code = -1;
				SendResponseCallback(payCompleteResponseCallback, true, code, isSuccess, hResult);
			}
		});
	}

	/**
	 * Shows the same dialog texts as a sale, then hands over to the void relay.
	 */
	private void startVoidFlow(double amount, String formattedPaymentAmount, cTicket.PaymentStructCommon payment, final ResponseCallback payCompleteResponseCallback) {
		setDialogStatus(cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS"), StatusKind.Normal);
		setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"), StatusKind.Normal);
		relayVoidResult(amount, formattedPaymentAmount, payment, payCompleteResponseCallback);
	}

	/**
	 * Shows the same dialog texts as a sale, then hands over to the adjust relay.
	 */
	private void startAdjustFlow(double amount, Double afterAmount, String formattedPaymentAmount, cTicket.PaymentStructCommon payment, final ResponseCallback payCompleteResponseCallback) {
		setDialogStatus(cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS"), StatusKind.Normal);
		setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"), StatusKind.Normal);

		sendAdjustAndRelay(amount, afterAmount, formattedPaymentAmount, payment, payCompleteResponseCallback);
	}

	private void sendAdjustAndRelay(double amount, Double afterAmount, String formattedPaymentAmount, cTicket.PaymentStructCommon payment, final ResponseCallback payCompleteResponseCallback) {
		sendAdjust_internal(amount, afterAmount, formattedPaymentAmount, payment, new ResponseCallback() {
			@Override
			public void onResult(int code, boolean isSuccess, Object hResult) {
				if (hResult == null) code = -1;
				SendResponseCallback(payCompleteResponseCallback, true, code, isSuccess, hResult);
			}
		});
	}

    /**
     * Adjustments answer at once with the not-supported text as a String, code -1 and isSuccess
     * false.
     */
    public void sendAdjust_internal(double amount, Double afterAmount, String formattedPaymentAmount, cTicket.PaymentStructCommon payment, final ResponseCallback payCompleteResponseCallback) {
        String text = cCore.INSTANCE.getMasterLanguageString("I2_OPERATION_NOT_SUPPORTED");
        SendResponseCallback(payCompleteResponseCallback, true, -1, false, text);
	}

	/**
	 * The close flow never contacts the device and always ends in the not-supported reply.
	 */
	private void startCloseFlow(final ResponseCallback payCompleteResponseCallback) {
		setDialogStatus(cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS"), StatusKind.Normal);
		setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"), StatusKind.Normal);
		wrapRejectUnsupported(payCompleteResponseCallback);
	}

	/**
	 * Shows the same dialog texts as a sale, then hands over to the reprint relay.
	 */
	private void startReprintFlow(cTicket.PaymentStructCommon payment, final ResponseCallback payCompleteResponseCallback) {
		setDialogStatus(cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS"), StatusKind.Normal);
		setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"), StatusKind.Normal);

		reprintRelay(payment, payCompleteResponseCallback);
	}

	/**
	 * Reprint reply with success and no payload; the relay then sets code -1.
	 */
	private void sendEmptyReprintResult(cTicket.PaymentStructCommon payment, final ResponseCallback payCompleteResponseCallback) {
		SendResponseCallback(payCompleteResponseCallback, true, -1, true, null);
	}

	/**
	 * Sets OPERATION to VOID, then dispenses the amount on a new Dispense thread.
	 */
	private void runVoidThread(double amount, String formattedPaymentAmount, cTicket.PaymentStructCommon payment, final ResponseCallback payCompleteResponseCallback) {
		OPERATION = "VOID";

		new Thread(new Dispense(this,amount, payCompleteResponseCallback)).start();
	}

	/**
	 * Relays the cancel reply to the caller on the main looper after callbackDelayMillis.
	 */
	private void relayPaymentFinishResult(String transactionId, final ResponseCallback payCompleteResponseCallback) {
		sendPaymentFinishCommand_internal(transactionId, false, new ResponseCallback() {
			@Override
			public void onResult(int code, boolean isSuccess, Object hResult) {
				SendResponseCallback(payCompleteResponseCallback, true, code, isSuccess, hResult);
			}
		});
	}

	/**
	 * Starts DepositCancel for transactionId on a new thread, with OPERATION set to SALE first.
	 */
	public void sendPaymentFinishCommand_internal(String transactionId, boolean isVoid, ResponseCallback payCompleteResponseCallback) {
		OPERATION = "SALE";
		new Thread(new DepositCancel(this, transactionId, payCompleteResponseCallback)).start();
	}

	/**
	 * Wraps the void reply so that a null payload reports code -1 before it is posted to the
	 * caller.
	 */
	private void relayVoidResult(double amount, String formattedPaymentAmount, cTicket.PaymentStructCommon payment, final ResponseCallback payCompleteResponseCallback) {
		runVoidThread(amount, formattedPaymentAmount, payment, new ResponseCallback() {
			@Override
			public void onResult(int code, boolean isSuccess, Object hResult) {
				if (hResult == null) code = -1;
				SendResponseCallback(payCompleteResponseCallback, true, code, isSuccess, hResult);
			}
		});
	}

	/**
	 * Wraps the reprint reply. The payload is always null here, so the caller receives code -1
	 * with isSuccess true.
	 */
	private void reprintRelay(cTicket.PaymentStructCommon payment, final ResponseCallback payCompleteResponseCallback) {
		sendEmptyReprintResult(payment, new ResponseCallback() {
			@Override
			public void onResult(int code, boolean isSuccess, Object hResult) {
				if (hResult == null) code = -1;
				SendResponseCallback(payCompleteResponseCallback, true, code, isSuccess, hResult);
			}
		});
	}

}
