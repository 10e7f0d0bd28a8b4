/*
 * Provides the abstract base for payment-terminal exporters, plus static dispatchers that map a
 * device code to a concrete exporter and its capabilities. A concrete exporter runs an operation,
 * fills the public transaction fields, and reports an outcome through
 * PrefetchExporterPaymentCallBackResult. That method shows a message box unless silenced, then
 * calls ExporterPaymentCallBackResult. It copies the fields into a PaymentStructCommon and posts
 * it on the main thread to onExporterPaymentCallBack. A single shared dialog slot holds the
 * progress or signature window, and its setters can be called from any thread. Static hooks for
 * intent results, the external device link, voucher printing and bringing the app to front are
 * shared by every instance.
 */
package com.selvorix.pos.exporters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.view.View;
import android.widget.TextView;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.cCaptureSignature;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.components.forms.inoutToast;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.data.fpGenericDataView;
import com.selvorix.base.persistence.fpCommonDomains;
import com.selvorix.base.persistence.fpDataDomain;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.pay.cPayStoreStatus;
import com.selvorix.components.messages.ContentBox;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.dDevices;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.persistence.sdTicketPayment;
import com.selvorix.pos.commons.structs.NewVoucherData;
import com.selvorix.pos.exporters.edr.cExporterEDRAUTOMATED;
import com.selvorix.pos.exporters.edr.cExporterEDRPAYCOMPLETE;
import com.selvorix.pos.exporters.edr.cExporterEDRTEST;
import com.selvorix.pos.exporters.edr.cExporterEDRVNE;

import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;

public abstract class cExporterPaymentSkeleton extends cExporterSkeleton {
	/**
	 * A single process-wide slot: each call to the setter replaces the previous callback, and
	 * every exporter instance shares it.
	 */
	public static iPaymentGatewayIntentResultCallback paymentGatewayCallback = null;
	public static void setPaymentGatewayIntentResultCallback(iPaymentGatewayIntentResultCallback callback) {
		paymentGatewayCallback = callback;
	}
	public static iPaymentGatewayIntentResultCallback getPaymentGatewayIntentResultCallback() { return paymentGatewayCallback; }

	public interface iPaymentGatewayIntentResultCallback {
		public void onResult(int resultCode, Intent data);
	}

	/**
	 * Forwards an activity result to whichever callback is registered at the time; with none
	 * registered the result is dropped silently.
	 */
	public static void ProcessIntentResult(int resultCode, Intent data) {
		if (getPaymentGatewayIntentResultCallback()!=null) getPaymentGatewayIntentResultCallback().onResult(resultCode,data);
	}

	/**
	 * Instances start as card devices; only the EDR kind changes the layout and captions chosen in
	 * showDialog.
	 */
	protected PaymentDeviceKind mPaymentDeviceKind = PaymentDeviceKind.CreditCard;
	/**
	 * These hooks are static, so one registration serves all exporters, and each use below checks
	 * for null and does nothing when a hook is missing.
	 */
	protected static IExternalDeviceLink mExternalDeviceLink = null;
	protected static IPrintVoucher mPrintVoucher = null;
	public static IBringAppToFront mBringAppToFront = null;
	protected IDeviceListCallback mDeviceListCallback = null;

	public static void setExternalDeviceLink(IExternalDeviceLink value) {
		mExternalDeviceLink = value;
	}
	public static void setPrintVoucher(IPrintVoucher value) {
		mPrintVoucher = value;
	}
	public static void setBringAppToFront(IBringAppToFront value) {
		mBringAppToFront = value;
	}

	/**
	 * Kept as a plain Object; this class only stores it and never reads it back.
	 */
	protected Object mResultLauncher;
	public void setExternalDeviceResultLauncher(Object resultLauncher) { mResultLauncher = resultLauncher; }

	public void setDeviceListCallback(IDeviceListCallback value) { mDeviceListCallback = value; }

	/**
	 * Delegates the lookup to mDeviceListCallback and wraps the caller's callback so a null caller
	 * is tolerated; if no device-list callback was set, nothing runs and the caller's callback is
	 * never invoked.
	 */
	public void getDeviceList(final IDeviceListResultCallback callback) {
		if (mDeviceListCallback!=null) {
			mDeviceListCallback.onGetDeviceList(new IDeviceListResultCallback() {
				@Override
				public void onGetDeviceListResult(ArrayList<Object> devices) {
					if (callback!=null) callback.onGetDeviceListResult(devices);
				}
			});
		}
	}

	/**
	 * Value type returned by allowReprint.
	 */
	public enum Reprint {
		Never,
		Last,
		All
	}

	/**
	 * Chooses the background in setDialogStatus: Error gives red, Normal green and High orange.
	 */
	public enum StatusKind {
		Normal,
		Error,
		High,
	}

	/**
	 * Carried into the result struct as infoExtra by ExporterPaymentCallBackResult.
	 */
	public String infoExtra;
	public String deviceCode;
	public String deviceBtAddr;

	public String getDeviceCode() { return deviceCode; }
	public String getDeviceBTADDR() { return deviceBtAddr; }

	/**
	 * Maps only three numeric ISO 4217 codes (840 USD, 978 EUR, 826 GBP); every other value falls
	 * back to USD, so for example 756 or 975 both return the USD currency.
	 */
	public static Currency GetCurrencyFromIso(long iso) {
		if (iso==840) return Currency.getInstance("USD");
		else if (iso==978) return Currency.getInstance("EUR");
		else if (iso==826) return Currency.getInstance("GBP");
		else return Currency.getInstance("USD");
	}

	public abstract void onDismissDialog() throws RemoteException;

	/**
	 * Reports UserCancel straight to the listener, bypassing the user-cancel message box that the
	 * PrefetchExporterPaymentCallBackResult path would show.
	 */
	public void cancelDialogAction() {
		ExporterPaymentCallBackResult(PaymentResult.UserCancel,"",0);
	}

	public interface IPreSaveParametersCallback {
		public void completed(PreSaveParametersCallbackEnum rslt);
	}

    /**
     * Default device accessors store nothing and return null; exporters that track a selected
     * device override them.
     */
    public void setCurrentDevice(Object value) {}
	public Object getCurrentDevice() { return null; }
	public void setCurrentDeviceData(Object value) {}
	public Object getCurrentDeviceData() { return null; }

	/**
	 * The base has nothing to activate and reports success.
	 */
	public boolean doActivation(Context ctx) { return true; }
	/**
	 * The terminal's day (batch) close; the listener gets its answer. A terminal whose exporter has
	 * no close of its own closes nothing, and the listener is told so.
	 */
	public void doClose(Context ctx) {
		// Goes straight to ExporterPaymentCallBackResult, so no message box is shown; the listener
		// receives MessageError with an empty message and code -1.
		ExporterPaymentCallBackResult(PaymentResult.MessageError, "", -1);
	}
	public enum PreSaveParametersCallbackEnum {
		exit,
		save,
		cancel
	};
	/**
	 * Defaults to disabled; the default preSaveParameters never calls its callback, so a caller
	 * waiting on it would wait forever unless an exporter overrides both.
	 */
	public boolean isPreSaveParametersEnabled() { return false; }
	public void preSaveParameters(Context ctx, fpGenericDataView dataView, IPreSaveParametersCallback callback) {
	}

	/**
	 * Returning false means the base reacts to no field change.
	 */
	public boolean doFieldValueChanged(String fieldId, Object newValue) { return false; }
	/**
	 * The base accepts any parameter set; exporters override to validate.
	 */
	public boolean doCanSaveParameters(fpGenericDataView dataView) {
		return true;
	}
	/**
	 * Base exporters report no electronic lock.
	 */
	public boolean hasElectronicLock() { return false; }
	public abstract boolean doCheck(Context ctx, double amount, int currency);

	/**
	 * Each value selects a branch in PrefetchExporterPaymentCallBackResult; UpdateOK is the only
	 * one handled by its default branch.
	 */
	public enum PaymentResult {
		Success,
		Denied,
		ConnectionError,
		MessageError,
		PaymentError,
		ExternalLibraryNeeded,
		PaymentDeviceNotFound,
		UserCancel,
		UpdateOK,
		PartialSuccess
	}

	/**
	 * merchantID and terminalID are copied into every result struct; stroreID is not.
	 */
	public String merchantID = "";
	public String terminalID = "";
	public String stroreID = "";

	/**
	 * Filled together by setExtraData before an operation and otherwise left as they were.
	 */
	protected sdTicket ticket;
	protected String mediopago;
	protected String userid;
	protected String username;

	// Cuando se llama ejecutar la operaci√≥n, nos podemos hacer cargar del objeto ticket y del objeto sdTicketPayment de forma transparente.
	public void setExtraData(sdTicket ticket, String mediopago, String userid, String username) {
		this.ticket = ticket;
		this.mediopago = mediopago;
		this.userid = userid;
		this.username = username;
	}

	/**
	 * Passed to the listener as itemPayment and to doManualPayment after a device-not-found
	 * answer; within this class it is only read, so it stays null unless an exporter assigns it.
	 */
	protected sdTicketPayment ticketpago;
	/**
	 * Stores the context that the dialogs and message boxes use, so it must run before showDialog
	 * or any outcome is reported.
	 */
	public boolean startPaymentProcedure(Context ctx) {
		mContext = ctx;
		return true;
	}
	/**
	 * Closes any open dialog; exceptions are swallowed so stopping never throws.
	 */
	public void stopPaymentProcedure() {
		try {
			dismissDialog();
		} catch (Exception e) {}
	}

	/**
	 * Automatic tips are allowed unless an exporter overrides this.
	 */
	public boolean isAutoTipsEnabled() { return true; }

	public abstract boolean doPostAuth(Context ctx, double amount, double gratuity, int currency, String orderid, cTicket.PaymentStructCommon referenceData, sdTicketPayment item, boolean autoSale);
	public abstract boolean doManualPayment(Context ctx, double amount, int currency, sdTicketPayment item);
	public abstract boolean doAutoPayment(Context ctx, double amount, Double gratuity, int currency, boolean preticket, String orderid, sdTicketPayment item);
	public abstract boolean doBatchPostAuth(Context ctx, boolean onlyScreenMessage);
	public abstract boolean doRefund(Context ctx, double amount, int currency, String orderid, String authCode, sdTicketPayment item);
	public abstract boolean doVoid(Context ctx, double amount, int currency, String orderid, cTicket.PaymentStructCommon referenceData, sdTicketPayment item);
	public abstract boolean doReprint(Context ctx, cTicket.PaymentStructCommon referenceData, Double gratuity, boolean copy, boolean external);

	/**
	 * Only stored here; this class does not read it.
	 */
	public Activity mCallerActivity;
	/**
	 * Read back through getAmount and getCurrency, which the device-not-found retry uses; nothing
	 * in this class assigns them, so exporters must set them when an operation starts.
	 */
	protected double mAmount;
	protected double mGratuity;
	protected int mCurrency;

	/**
	 * Returns the cash-back payment record itself, not a numeric amount.
	 */
	public sdTicketPayment getCashBackAmount() { return cashBackPayment; }
	public void setCashBackAmount(sdTicketPayment value) { cashBackPayment = value; }

	public sdTicketPayment cashBackPayment = null;
	public abstract boolean doTest(Context ctx, double amount, int currency);
	public abstract boolean doCancelCurrentOperation(Context ctx);

	public abstract boolean allowCashBack();
	public abstract void beforeClosing();
	public abstract boolean allowVoidAfterClosing();
	public abstract Reprint allowReprint();
	public abstract pEnum.preAuthEnum onlyPreAuth();
	public abstract boolean mustSignOnScreen();
	public abstract pEnum.PrintVoucherEnum mustPrintVoucher();
	public abstract boolean mustEmailVoucher();
	public abstract pEnum.PrintVoucherMode printVoucherMode();
	public abstract String getGratuity(cTicket.PaymentStructCommon movementData);
	public abstract String getOptionMenuImage(String optionId);
	public abstract String getOptionMenuText(String optionId);
	public abstract void doInternalManualPayment(String paymentCode, String paymentName, String referenceStr, String amountStr);
	public abstract String getConfigurationHelpCaption(String fieldId);
	public abstract String getConfigurationHelpContent(String fieldID);
	public String getCurrentDeviceDataFieldName() { return ""; }
	public String getCurrentDeviceFieldName() { return ""; }
	/**
	 * Returns a boxed Boolean, so an exporter may return null.
	 */
	public abstract Boolean isPaymentEnabled(Context ctx);
	/**
	 * Unknown special actions succeed by default.
	 */
	public boolean doSpecialAction(Context ctx, String actionId) { return true; }
	public abstract String getConfigurationCaption(String fieldId);
	public abstract void requestScreenSignature();

	/**
	 * Starts as ConnectionError, so a transaction that never sets a result reads as a connection
	 * failure.
	 */
	public PaymentResult transactionResult = PaymentResult.ConnectionError;
	public String transactionStringDate = "";
	public String transactionStringTime = "";
	public Date transactionTime;

	/**
	 * Exporters fill these per transaction and ExporterPaymentCallBackResult copies most of them;
	 * nothing here resets them, so values from a previous transaction remain until overwritten.
	 */
	public String transactionSymbol="";
	public String orderid="";
	public String carholderType="";
	public String carholderName="";
	public String carholderNumber="";
	public String carholderExpires="";
	public String transactionAmount="";
	public String transactionCurrency;
	public String traceNumber="";
	public String referenceNumber="";
	public String authCode="";
	public String RRN="";
	public String AID="";
	/**
	 * Set by the Ok branch of showDialogSignature from the captured signature pad.
	 */
	public Bitmap carholderSignature=null;
	/**
	 * The numeric amount and gratuity, orderid and transactionCurrency are not copied into the
	 * result struct.
	 */
	public double transactionAmountDouble=0;
	public double transactionGratuityDouble=0;
	public boolean onlyAuth=false;
	public String cardBrand="";
	public String transactionType="";
	public String transactionResultText="";
	public String entryMethod = "";
	public String purchaseSequence = "";
	/**
	 * Suppresses only the PartialSuccess message box; the other outcomes ignore it.
	 */
	public boolean partial_aproval_silenced = false;

	public boolean mIncludesGratuity = false;

	/**
	 * Rejects two reserved codes, then tries each concrete exporter in a fixed order and lets the
	 * first whose isInstanciable accepts the code decide; an unknown code returns false. The order
	 * matches instantiatePayment, so both pick the same exporter for any code.
	 */
	public static boolean isConfigurable(String aCode) {
		if (pBasics.isEquals("TEF00001",aCode)) return false;
		else if (pBasics.isEquals("TEF00011",aCode)) return false;
		else if (cExporterIPAY.isInstanciable(aCode)) return cExporterIPAY.isConfigurable(aCode);
		else if (cExporterDATACAP.isInstanciable(aCode)) return cExporterDATACAP.isConfigurable(aCode);
		else if (cExporterFIRSTDATA.isInstanciable(aCode)) return cExporterFIRSTDATA.isConfigurable(aCode);
		else if (cExporterPAX.isInstanciable(aCode)) return cExporterPAX.isConfigurable(aCode);
		else if (cExporterPAXHEARTLAND.isInstanciable(aCode)) return cExporterPAXHEARTLAND.isConfigurable(aCode);
		else if (cExporterCLEARONE.isInstanciable(aCode)) return cExporterCLEARONE.isConfigurable(aCode);
		else if (cExporterLARO.isInstanciable(aCode)) return cExporterLARO.isConfigurable(aCode);
		else if (cExporterCOMERCIALANE.isInstanciable(aCode)) return cExporterCOMERCIALANE.isConfigurable(aCode);
		else if (cExporterCOMERCIAITOS.isInstanciable(aCode)) return cExporterCOMERCIAITOS.isConfigurable(aCode);
		else if (cExporterFACTORYGATEWAY.isInstanciable(aCode)) return cExporterFACTORYGATEWAY.isConfigurable(aCode);
		else if (cExporterSELNEDEX.isInstanciable(aCode)) return cExporterSELNEDEX.isConfigurable(aCode);
		else if (cExporterMYPOS.isInstanciable(aCode)) return cExporterMYPOS.isConfigurable(aCode);
		else if (cExporterVIVAWALLET.isInstanciable(aCode)) return cExporterVIVAWALLET.isConfigurable(aCode);
		else if (cExporterVIVAWALLETECR.isInstanciable(aCode)) return cExporterVIVAWALLETECR.isConfigurable(aCode);
		else if (cExporterYAVINPAYLOCAL.isInstanciable(aCode)) return cExporterYAVINPAYLOCAL.isConfigurable(aCode);
		else if (cExporterYAVINPAYINTENT.isInstanciable(aCode)) return cExporterYAVINPAYINTENT.isConfigurable(aCode);
		else if (cExporterADYEN.isInstanciable(aCode)) return cExporterADYEN.isConfigurable(aCode);
		else if (cExporterADYENNYC1.isInstanciable(aCode)) return cExporterADYENNYC1.isConfigurable(aCode);
		else if (cExporterEDRTEST.isInstanciable(aCode)) return cExporterEDRTEST.isConfigurable(aCode);
		else if (cExporterEDRVNE.isInstanciable(aCode)) return cExporterEDRVNE.isConfigurable(aCode);
		else if (cExporterEDRPAYCOMPLETE.isInstanciable(aCode)) return cExporterEDRPAYCOMPLETE.isConfigurable(aCode);
		else if (cExporterEDRAUTOMATED.isInstanciable(aCode)) return cExporterEDRAUTOMATED.isConfigurable(aCode);
		else if (cExporterINGENICOLatam.isInstanciable(aCode)) return cExporterINGENICOLatam.isConfigurable(aCode);
		else if (cExporterINGENICOIntegrator.isInstanciable(aCode)) return cExporterINGENICOIntegrator.isConfigurable(aCode);
		else if (cExporterINGENICO2.isInstanciable(aCode)) return cExporterINGENICO2.isConfigurable(aCode);
		else return false;
	}

	/**
	 * Falls back to the fixed default both when the key is absent and when the stored value is
	 * null or empty.
	 */
	public String getLastCloseTime() {
		String rslt = fpConfigData.getConfigWithDefault("CAJA","LASYPAYMENTCLOSETIME","19000101000000");
		if (!pBasics.isNotNullAndEmpty(rslt)) rslt = "19000101000000";
		return rslt;
	}
	/**
	 * Writes the current time, formatted by getFieldFromDate, under the same section and key that
	 * getLastCloseTime reads.
	 */
	public void setLastCloseTime() { fpConfigData.setConfig("CAJA","LASYPAYMENTCLOSETIME",pBasics.getFieldFromDate(new Date())); }

	/**
	 * The base exporter offers no close; exporters that do override this.
	 */
	public boolean isCloseable() { return false; }

	/**
	 * Parses the defaultCurrency field as a numeric ISO code; any exception while reading or
	 * parsing it, such as a value "abc", yields 840, while "978" yields 978.
	 */
	public int getDefaultCurrency() {
		try {
			return Integer.parseInt(getField("defaultCurrency").value);
		} catch (Exception e) {
			return 840;
		}
	}

	// The base skeleton itself is never instantiable; each exporter answers for its own code
	public static boolean isInstantiable(String aCode) {
		return false;
	}

	/**
	 * Factory used by callers holding a device code: null or empty codes and the two reserved
	 * codes give null, otherwise the first matching exporter in the fixed chain is built with the
	 * code as its deviceCode; an unknown code also gives null.
	 */
	public static cExporterPaymentSkeleton instantiatePayment(String aCode, String deviceBtAddr) {
		if (!pBasics.isNotNullAndEmpty(aCode)) return null;
		if (pBasics.isEquals("TEF00001",aCode)) return null;
		else if (pBasics.isEquals("TEF00011",aCode)) return null;
		else if (cExporterIPAY.isInstanciable(aCode)) return new cExporterIPAY(aCode,deviceBtAddr);
		else if (cExporterDATACAP.isInstanciable(aCode)) return new cExporterDATACAP(aCode,deviceBtAddr);
		else if (cExporterFIRSTDATA.isInstanciable(aCode)) return new cExporterFIRSTDATA(aCode,deviceBtAddr);
		else if (cExporterPAX.isInstanciable(aCode)) return new cExporterPAX(aCode,deviceBtAddr);
		else if (cExporterPAXHEARTLAND.isInstanciable(aCode)) return new cExporterPAXHEARTLAND(aCode,deviceBtAddr);
		else if (cExporterCLEARONE.isInstanciable(aCode)) return new cExporterCLEARONE(aCode,deviceBtAddr);
		else if (cExporterLARO.isInstanciable(aCode)) return new cExporterLARO(aCode,deviceBtAddr);
		else if (cExporterCOMERCIALANE.isInstanciable(aCode)) return new cExporterCOMERCIALANE(aCode,deviceBtAddr);
		else if (cExporterCOMERCIAITOS.isInstanciable(aCode)) return new cExporterCOMERCIAITOS(aCode,deviceBtAddr);
		else if (cExporterFACTORYGATEWAY.isInstanciable(aCode)) return new cExporterFACTORYGATEWAY(aCode,deviceBtAddr);
		else if (cExporterSELNEDEX.isInstanciable(aCode)) return new cExporterSELNEDEX(aCode,deviceBtAddr);
		else if (cExporterMYPOS.isInstanciable(aCode)) return new cExporterMYPOS(aCode,deviceBtAddr);
		else if (cExporterVIVAWALLET.isInstanciable(aCode)) return new cExporterVIVAWALLET(aCode,deviceBtAddr);
		else if (cExporterVIVAWALLETECR.isInstanciable(aCode)) return new cExporterVIVAWALLETECR(aCode,deviceBtAddr);
		else if (cExporterYAVINPAYLOCAL.isInstanciable(aCode)) return new cExporterYAVINPAYLOCAL(aCode,deviceBtAddr);
		else if (cExporterYAVINPAYINTENT.isInstanciable(aCode)) return new cExporterYAVINPAYINTENT(aCode,deviceBtAddr);
		else if (cExporterADYEN.isInstanciable(aCode)) return new cExporterADYEN(aCode,deviceBtAddr);
		else if (cExporterADYENNYC1.isInstanciable(aCode)) return new cExporterADYENNYC1(aCode,deviceBtAddr);
		else if (cExporterEDRTEST.isInstanciable(aCode)) return new cExporterEDRTEST(aCode,deviceBtAddr);
		else if (cExporterEDRVNE.isInstanciable(aCode)) return new cExporterEDRVNE(aCode,deviceBtAddr);
		else if (cExporterEDRPAYCOMPLETE.isInstanciable(aCode)) return new cExporterEDRPAYCOMPLETE(aCode,deviceBtAddr);
		else if (cExporterEDRAUTOMATED.isInstanciable(aCode)) return new cExporterEDRAUTOMATED(aCode,deviceBtAddr);
		else if (cExporterINGENICOLatam.isInstanciable(aCode)) return new cExporterINGENICOLatam(aCode,deviceBtAddr);
		else if (cExporterINGENICOIntegrator.isInstanciable(aCode)) return new cExporterINGENICOIntegrator(aCode,deviceBtAddr);
		else if (cExporterINGENICO2.isInstanciable(aCode)) return new cExporterINGENICO2(aCode,deviceBtAddr);
		else return null;
	}

	/**
	 * Same dispatch chain as isConfigurable but with no reserved-code or empty check; an unmatched
	 * code returns false.
	 */
	public static boolean isCloseInBatchAvailable(String aCode) {
		if (cExporterIPAY.isInstanciable(aCode)) return cExporterIPAY.isCloseInBatchAvailable(aCode);
		else if (cExporterDATACAP.isInstanciable(aCode)) return cExporterDATACAP.isCloseInBatchAvailable(aCode);
		else if (cExporterFIRSTDATA.isInstanciable(aCode)) return cExporterFIRSTDATA.isCloseInBatchAvailable(aCode);
		else if (cExporterPAX.isInstanciable(aCode)) return cExporterPAX.isCloseInBatchAvailable(aCode);
		else if (cExporterPAXHEARTLAND.isInstanciable(aCode)) return cExporterPAXHEARTLAND.isCloseInBatchAvailable(aCode);
		else if (cExporterCLEARONE.isInstanciable(aCode)) return cExporterCLEARONE.isCloseInBatchAvailable(aCode);
		else if (cExporterLARO.isInstanciable(aCode)) return cExporterLARO.isCloseInBatchAvailable(aCode);
		else if (cExporterCOMERCIALANE.isInstanciable(aCode)) return cExporterCOMERCIALANE.isCloseInBatchAvailable(aCode);
		else if (cExporterCOMERCIAITOS.isInstanciable(aCode)) return cExporterCOMERCIAITOS.isCloseInBatchAvailable(aCode);
		else if (cExporterFACTORYGATEWAY.isInstanciable(aCode)) return cExporterFACTORYGATEWAY.isCloseInBatchAvailable(aCode);
		else if (cExporterSELNEDEX.isInstanciable(aCode)) return cExporterSELNEDEX.isCloseInBatchAvailable(aCode);
		else if (cExporterMYPOS.isInstanciable(aCode)) return cExporterMYPOS.isCloseInBatchAvailable(aCode);
		else if (cExporterVIVAWALLET.isInstanciable(aCode)) return cExporterVIVAWALLET.isCloseInBatchAvailable(aCode);
		else if (cExporterVIVAWALLETECR.isInstanciable(aCode)) return cExporterVIVAWALLETECR.isCloseInBatchAvailable(aCode);
		else if (cExporterYAVINPAYLOCAL.isInstanciable(aCode)) return cExporterYAVINPAYLOCAL.isCloseInBatchAvailable(aCode);
		else if (cExporterYAVINPAYINTENT.isInstanciable(aCode)) return cExporterYAVINPAYINTENT.isCloseInBatchAvailable(aCode);
		else if (cExporterADYEN.isInstanciable(aCode)) return cExporterADYEN.isCloseInBatchAvailable(aCode);
		else if (cExporterADYENNYC1.isInstanciable(aCode)) return cExporterADYENNYC1.isCloseInBatchAvailable(aCode);
		else if (cExporterEDRTEST.isInstanciable(aCode)) return cExporterEDRTEST.isCloseInBatchAvailable(aCode);
		else if (cExporterEDRVNE.isInstanciable(aCode)) return cExporterEDRVNE.isCloseInBatchAvailable(aCode);
		else if (cExporterEDRPAYCOMPLETE.isInstanciable(aCode)) return cExporterEDRPAYCOMPLETE.isCloseInBatchAvailable(aCode);
		else if (cExporterEDRAUTOMATED.isInstanciable(aCode)) return cExporterEDRAUTOMATED.isCloseInBatchAvailable(aCode);
		else if (cExporterINGENICOLatam.isInstanciable(aCode)) return cExporterINGENICOLatam.isCloseInBatchAvailable(aCode);
		else if (cExporterINGENICOIntegrator.isInstanciable(aCode)) return cExporterINGENICOIntegrator.isCloseInBatchAvailable(aCode);
		else if (cExporterINGENICO2.isInstanciable(aCode)) return cExporterINGENICO2.isCloseInBatchAvailable(aCode);
		else return false;
	}

	/**
	 * Same dispatch chain again; an unmatched code is treated as not limited to a single terminal.
	 */
	public static boolean isForSingleTerminal(String aCode) {
		if (cExporterIPAY.isInstanciable(aCode)) return cExporterIPAY.isForSingleTerminal(aCode);
		else if (cExporterDATACAP.isInstanciable(aCode)) return cExporterDATACAP.isForSingleTerminal(aCode);
		else if (cExporterFIRSTDATA.isInstanciable(aCode)) return cExporterFIRSTDATA.isForSingleTerminal(aCode);
		else if (cExporterPAX.isInstanciable(aCode)) return cExporterPAX.isForSingleTerminal(aCode);
		else if (cExporterPAXHEARTLAND.isInstanciable(aCode)) return cExporterPAXHEARTLAND.isForSingleTerminal(aCode);
		else if (cExporterCLEARONE.isInstanciable(aCode)) return cExporterCLEARONE.isForSingleTerminal(aCode);
		else if (cExporterLARO.isInstanciable(aCode)) return cExporterLARO.isForSingleTerminal(aCode);
		else if (cExporterCOMERCIALANE.isInstanciable(aCode)) return cExporterCOMERCIALANE.isForSingleTerminal(aCode);
		else if (cExporterCOMERCIAITOS.isInstanciable(aCode)) return cExporterCOMERCIAITOS.isForSingleTerminal(aCode);
		else if (cExporterFACTORYGATEWAY.isInstanciable(aCode)) return cExporterFACTORYGATEWAY.isForSingleTerminal(aCode);
		else if (cExporterSELNEDEX.isInstanciable(aCode)) return cExporterSELNEDEX.isForSingleTerminal(aCode);
		else if (cExporterMYPOS.isInstanciable(aCode)) return cExporterMYPOS.isForSingleTerminal(aCode);
		else if (cExporterVIVAWALLET.isInstanciable(aCode)) return cExporterVIVAWALLET.isForSingleTerminal(aCode);
		else if (cExporterVIVAWALLETECR.isInstanciable(aCode)) return cExporterVIVAWALLETECR.isForSingleTerminal(aCode);
		else if (cExporterYAVINPAYLOCAL.isInstanciable(aCode)) return cExporterYAVINPAYLOCAL.isForSingleTerminal(aCode);
		else if (cExporterYAVINPAYINTENT.isInstanciable(aCode)) return cExporterYAVINPAYINTENT.isForSingleTerminal(aCode);
		else if (cExporterADYEN.isInstanciable(aCode)) return cExporterADYEN.isForSingleTerminal(aCode);
		else if (cExporterADYENNYC1.isInstanciable(aCode)) return cExporterADYENNYC1.isForSingleTerminal(aCode);
		else if (cExporterEDRTEST.isInstanciable(aCode)) return cExporterEDRTEST.isForSingleTerminal(aCode);
		else if (cExporterEDRVNE.isInstanciable(aCode)) return cExporterEDRVNE.isForSingleTerminal(aCode);
		else if (cExporterEDRPAYCOMPLETE.isInstanciable(aCode)) return cExporterEDRPAYCOMPLETE.isForSingleTerminal(aCode);
		else if (cExporterEDRAUTOMATED.isInstanciable(aCode)) return cExporterEDRAUTOMATED.isForSingleTerminal(aCode);
		else if (cExporterINGENICOLatam.isInstanciable(aCode)) return cExporterINGENICOLatam.isForSingleTerminal(aCode);
		else if (cExporterINGENICOIntegrator.isInstanciable(aCode)) return cExporterINGENICOIntegrator.isForSingleTerminal(aCode);
		else if (cExporterINGENICO2.isInstanciable(aCode)) return cExporterINGENICO2.isForSingleTerminal(aCode);
		else return false;
	}

	/**
	 * defineFields runs inside this constructor, so if a subclass overrides it, that override runs
	 * before the subclass's own field initializers.
	 */
	public cExporterPaymentSkeleton(String deviceCode, String deviceBtAddr) {
		mExporterKind = ExporterKindEnum.Payment;
		this.deviceCode = deviceCode;
		this.deviceBtAddr = deviceBtAddr;
		defineFields();
	}

	/**
	 * Plain public static ints, not final, so any code can reassign them.
	 */
	public static int PYM_STATUS_OK = 0;
	public static int PYM_ERROR_TIMEOUT = 1;
	public static int PYM_ERROR_CONTACT_SERVER = 2;

	/**
	 * Registers five static lookup domains in the global domain collection; each call appends
	 * another set without checking for ids already present.
	 */
	public static void AddCurrencyDomain() {
		fpDataDomain domain = new fpDataDomain();
		domain.setDomain_Id("DM_PAYMENT_CURRENCY");
		domain.setDomain_Align(pEnum.DataDomainAlign.Left);
		domain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
		domain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
		// Currency names are shown as given; only the device-kind domain further down is marked
		// for translation.
		domain.setMustBeTranstated(Boolean.FALSE);
		domain.setDomain_FieldSize(20);
		domain.getDomain_Lookup().CreateValue("840","US DOLLAR", pEnum.gsDataDomainLookUpValueStatEnum.True);
		domain.getDomain_Lookup().CreateValue("978","EURO", pEnum.gsDataDomainLookUpValueStatEnum.False);
		domain.getDomain_Lookup().CreateValue("826","GBP (UK)", pEnum.gsDataDomainLookUpValueStatEnum.False);
		domain.getDomain_Lookup().CreateValue("975","BGN", pEnum.gsDataDomainLookUpValueStatEnum.False);
		domain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
		domain.getDomain_Lookup().setLookupName("DM_PAYMENT_CURRENCY");
		domain.getDomain_Lookup().setLookupSourceKey("Key");
		domain.getDomain_Lookup().setLookupSourceDisplay("Value");
		fpCommonDomains.DomainCollection.add(domain);

		// Single-entry variant offering only the numeric euro code.
		domain = new fpDataDomain();
		domain.setDomain_Id("DM_PAYMENT_CURRENCY_EURO");
		domain.setDomain_Align(pEnum.DataDomainAlign.Left);
		domain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
		domain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
		domain.setMustBeTranstated(Boolean.FALSE);
		domain.setDomain_FieldSize(20);
		domain.getDomain_Lookup().CreateValue("978","EURO", pEnum.gsDataDomainLookUpValueStatEnum.False);
		domain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
		domain.getDomain_Lookup().setLookupName("DM_PAYMENT_CURRENCY_EURO");
		domain.getDomain_Lookup().setLookupSourceKey("Key");
		domain.getDomain_Lookup().setLookupSourceDisplay("Value");
		fpCommonDomains.DomainCollection.add(domain);

		// Uses letter keys such as "USD" instead of numeric codes, so a field bound to this domain
		// cannot be read by getDefaultCurrency or GetCurrencyFromIso without falling back.
		domain = new fpDataDomain();
		domain.setDomain_Id("DM_PAYMENT_CURRENCY_MYPOS");
		domain.setDomain_Align(pEnum.DataDomainAlign.Left);
		domain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
		domain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
		domain.setMustBeTranstated(Boolean.FALSE);
		domain.setDomain_FieldSize(20);
		domain.getDomain_Lookup().CreateValue("USD","US DOLLAR", pEnum.gsDataDomainLookUpValueStatEnum.True);
		domain.getDomain_Lookup().CreateValue("EUR","EURO", pEnum.gsDataDomainLookUpValueStatEnum.False);
		domain.getDomain_Lookup().CreateValue("GBP","GBP (UK)", pEnum.gsDataDomainLookUpValueStatEnum.False);
		domain.getDomain_Lookup().CreateValue("BGN","BGN", pEnum.gsDataDomainLookUpValueStatEnum.False);
		domain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
		domain.getDomain_Lookup().setLookupName("DM_PAYMENT_CURRENCY_MYPOS");
		domain.getDomain_Lookup().setLookupSourceKey("Key");
		domain.getDomain_Lookup().setLookupSourceDisplay("Value");
		fpCommonDomains.DomainCollection.add(domain);

		// Adds 756 for CHF, which GetCurrencyFromIso and GetCurrencyStringFromIso both map to USD.
		domain = new fpDataDomain();
		domain.setDomain_Id("DM_PAYMENT_CURRENCY_FACTORYPAY");
		domain.setDomain_Align(pEnum.DataDomainAlign.Left);
		domain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
		domain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
		domain.setMustBeTranstated(Boolean.FALSE);
		domain.setDomain_FieldSize(20);
		domain.getDomain_Lookup().CreateValue("840","US DOLLAR", pEnum.gsDataDomainLookUpValueStatEnum.True);
		domain.getDomain_Lookup().CreateValue("978","EURO", pEnum.gsDataDomainLookUpValueStatEnum.False);
		domain.getDomain_Lookup().CreateValue("756","CHF", pEnum.gsDataDomainLookUpValueStatEnum.False);
		domain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
		domain.getDomain_Lookup().setLookupName("DM_PAYMENT_CURRENCY_FACTORYPAY");
		domain.getDomain_Lookup().setLookupSourceKey("Key");
		domain.getDomain_Lookup().setLookupSourceDisplay("Value");
		fpCommonDomains.DomainCollection.add(domain);

		// Device-kind choice with keys TOP and EXT; its display values go through translation.
		domain = new fpDataDomain();
		domain.setDomain_Id("DM_PAYMENT_FACTORYPAY_DEVICE_KIND");
		domain.setDomain_Align(pEnum.DataDomainAlign.Left);
		domain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
		domain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
		domain.setMustBeTranstated(Boolean.TRUE);
		domain.setDomain_FieldSize(20);
		domain.getDomain_Lookup().CreateValue("TOP","TAP_ON_PAY_DEVICE", pEnum.gsDataDomainLookUpValueStatEnum.True);
		domain.getDomain_Lookup().CreateValue("EXT","EXTERNAL_DEVICE", pEnum.gsDataDomainLookUpValueStatEnum.False);
		domain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
		domain.getDomain_Lookup().setLookupName("DM_PAYMENT_FACTORYPAY_DEVICE_KIND");
		domain.getDomain_Lookup().setLookupSourceKey("Key");
		domain.getDomain_Lookup().setLookupSourceDisplay("Value");
		fpCommonDomains.DomainCollection.add(domain);
	}

	/**
	 * On success the on-screen signature, when required, is requested before the listener is told.
	 */
	private void onSuccessFeedback(PaymentResult result, String message, int code) {
		if (mustSignOnScreen()) requestScreenSignature();
		ExporterPaymentCallBackResult(result,message,code);
	}

	/**
	 * Same order as the success path: signature request first, then the report.
	 */
	private void onPartialSuccessFeedback(PaymentResult result, String message, int code) {
		if (mustSignOnScreen()) requestScreenSignature();
		ExporterPaymentCallBackResult(result,message,code);
	}

	/**
	 * These handlers only forward to the listener; they exist as separate continuations for each
	 * outcome's message box.
	 */
	private void onDeniedFeedback(PaymentResult result, String message, int code) {
		ExporterPaymentCallBackResult(result,message,code);
	}

	private void onRetryFeedback(PaymentResult result, String message, int code) {
		ExporterPaymentCallBackResult(result,message,code);
	}

	private void onConnectionErrorFeedback(PaymentResult result, String message, int code) {
		ExporterPaymentCallBackResult(result,message,code);
	}

	private void onInstallLibraryFeedback(PaymentResult result, String message, int code) {
		ExporterPaymentCallBackResult(result,message,code);
	}

	private void onMessageErrorFeedback(PaymentResult result, String message, int code) {
		ExporterPaymentCallBackResult(result,message,code);
	}

	/**
	 * Final forwarders let an exporter report an outcome directly without any message box or
	 * beforeClosing call.
	 */
	public final void onCancelResult(PaymentResult result, String message, int code) {
		ExporterPaymentCallBackResult(result,message,code);
	}

	public final void onEndResult(PaymentResult result, String message, int code) {
		ExporterPaymentCallBackResult(result,message,code);
	}

	public final void onPlainResult(PaymentResult result, String message, int code) {
		ExporterPaymentCallBackResult(result,message,code);
	}

	public interface IDeviceListResultCallback {
		public void onGetDeviceListResult(ArrayList<Object> devices);
	}

	public interface IDeviceListCallback {
		public void onGetDeviceList(final IDeviceListResultCallback callback);
	}

	public interface IExternalDeviceOperationResult {
		public void result(boolean ok, Object data);
	}

	/**
	 * Link to an app-based external device; each operation answers asynchronously through
	 * IExternalDeviceOperationResult.
	 */
	public interface IExternalDeviceLink {
		public void warmUp(Context ctx);
		public void warmUpAndClearSession(Context ctx);
		public void doVoid(Context ctx, String auth, String terminal, String ref, Object currentData, String ticket, Object extraData, IExternalDeviceOperationResult result);
		public void doSale(Context ctx, String amount, String currency, String ref, Object currentDeviceData, String currentDevice, Object extraData, IExternalDeviceOperationResult result);
		public void getDeviceId(Context ctx, IExternalDeviceOperationResult result);
		public void clearSession();
	}

	public interface IPrintVoucher {
		public void print(NewVoucherData voucher, String terminal);
	}

	public interface IBringAppToFront {
		public void execute();
	}

	public enum PaymentDeviceKind {
		CreditCard,
		EDR
	}

	/**
	 * Does nothing when no hook is registered.
	 */
	public static void BringAppToFront() {
		if (mBringAppToFront!=null) mBringAppToFront.execute();
	}
	/**
	 * When true, dialogs are not created and most message boxes are skipped; the UserCancel
	 * message box in PrefetchExporterPaymentCallBackResult is shown regardless.
	 */
	protected boolean mSilenced = false;
	public void setSilenced(boolean value) { mSilenced = value; }

	public PaymentDeviceKind getPaymentDeviceKind() { return mPaymentDeviceKind; }

	/**
	 * Clears the slot even if Close throws, so later dialog setters find null and do nothing.
	 */
	public void dismissDialog() {
		if (dialog!=null) {
			try {
				dialog.Close();
			} catch (Exception e) {}
			dialog = null;
		}
	}

	public interface IAsyncLoad {
		public void completed();
	}
	/**
	 * The base completes at once on the caller's thread; exporters with real loading override it.
	 */
	public void asyncLoad(IAsyncLoad param) {
		if (param!=null) param.completed();
	}

	public interface ICancelDialogCallback {
		public void onCancel();
	}

	public double getAmount() { return mAmount; }
	public int getCurrency() { return mCurrency; }

	/**
	 * Protected settings that this class stores but does not read.
	 */
	protected String mInvoiceNumber = "";
	protected boolean mAllowManual = true;
	protected boolean mAllowCancelTransaction = true;

	public void setInvoiceNumber(String value) { mInvoiceNumber = value; }

	/**
	 * Cleared by showDialog and set by setUSER_CANCEL_FLAG; this class does not read it.
	 */
	protected boolean USER_CANCEL_FLAG = false;
	public void resetUSER_CANCEL_FLAG() { USER_CANCEL_FLAG = false; }
	public void setUSER_CANCEL_FLAG() { USER_CANCEL_FLAG = true; }

	/**
	 * One shared slot: showDialog and showDialogSignature each dismiss whatever is there before
	 * replacing it, so only one dialog exists at a time.
	 */
	protected ContentBox dialog = null;
	public void showDialog() {
		showDialog(null);
	}

	protected Context mContext;
	/**
	 * Resets the cancel flag and closes any earlier dialog before building a new one, so repeated
	 * calls never stack windows.
	 */
	public void showDialog(final ICancelDialogCallback cancelCallback) {
		resetUSER_CANCEL_FLAG();
		dismissDialog();
		// Nuestra costumbre es que si el flag mSilenced est√° a true no salga nunguna pantalla
		if (!mSilenced) {
			int activeLayout = R.layout.payment_dialog;
			// EDR devices get the layout that contains the amount panel used by
			// setDialogAmountValues.
			if (getPaymentDeviceKind() == PaymentDeviceKind.EDR) activeLayout = R.layout.payment_edr_dialog;
			// The close caption is supplied only when a cancel callback exists; every other button
			// slot receives "*HIDE*".
			dialog = new ContentBox("",activeLayout, mContext, ContentBox.ContentBoxKind.Regular, (cancelCallback!=null ? cComponentsCommon.INSTANCE.getMasterLanguageString("Cerrar") : "*HIDE*"), "*HIDE*", "*HIDE*", new ContentBox.OnDialogResult() {
				@Override
				public boolean onResult(View v, ContentBox.DialogResult aResult) {
					// Any button result runs the cancel callback when one was given.
					if (cancelCallback != null) cancelCallback.onCancel();
					return false;
				}
			}).setCleanHeader(true).RunNoModal();
			// For EDR the amount panel is made visible at once and its captions are set and
			// bolded.
			if (getPaymentDeviceKind() == PaymentDeviceKind.EDR) {
				dialog.getDialogView().findViewById(R.id.layoutValues).setVisibility(View.VISIBLE);
				((TextView) dialog.getDialogView().findViewById(R.id.captionSolicitado)).setText(cComponentsCommon.INSTANCE.getMasterLanguageString("EDR_SOLICITADO"));
				((TextView) dialog.getDialogView().findViewById(R.id.captionEntrado)).setText(cComponentsCommon.INSTANCE.getMasterLanguageString("EDR_INTRODUCIDO"));
				((TextView) dialog.getDialogView().findViewById(R.id.captionDevuelto)).setText(cComponentsCommon.INSTANCE.getMasterLanguageString("EDR_DEVUELTO"));
				((TextView) dialog.getDialogView().findViewById(R.id.captionSolicitado)).setTypeface(psCommon.INSTANCE.getTf_Bold());
				((TextView) dialog.getDialogView().findViewById(R.id.captionEntrado)).setTypeface(psCommon.INSTANCE.getTf_Bold());
				((TextView) dialog.getDialogView().findViewById(R.id.captionDevuelto)).setTypeface(psCommon.INSTANCE.getTf_Bold());
			}
		} else {
			// With no dialog, every setDialog and amount call becomes a no-op.
			dialog = null;
		}
	}
	/**
	 * Unlike showDialog, this does not reset USER_CANCEL_FLAG.
	 */
	public void showDialogSignature() {
		dismissDialog();
		// Nuestra costumbre es que si el flag mSilenced est√° a true no salga nunguna pantalla
		if (!mSilenced) {
			int activeLayout = R.layout.signature_dialog;

			dialog = new ContentBox("", activeLayout, mContext, ContentBox.ContentBoxKind.Regular, "*HIDE*", "*HIDE*", "*HIDE*", new ContentBox.OnDialogResult() {
				@Override
				public boolean onResult(View v, ContentBox.DialogResult aResult) {
					switch (aResult) {
						case Ok:
							try {
								// An empty pad shows an alert and returns without reporting, so no
								// Success is sent until the customer signs.
								if (!((cCaptureSignature) dialog.getAlertDialog().findViewById(R.id.cCaptureSignature1)).hasPath) {
									pMessage.ShowMessage(mContext, cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cCore.INSTANCE.getMasterLanguageString("PAYMENT_EMPTY_SIGNATURE"), pEnum.MessageKind.Alert);
									return false;
								}
								cExporterPaymentSkeleton.this.carholderSignature = cCaptureSignature.getBitmapFromView(((cCaptureSignature)dialog.getAlertDialog().findViewById(R.id.cCaptureSignature1)));
							} catch (Exception e) { e.printStackTrace(); }
							// The dialog is closed before Success is reported directly, so this
							// path shows no success message box.
							dismissDialog();
							ExporterPaymentCallBackResult(PaymentResult.Success,"",0);
							return true;
						// Cancel only clears the pad and reports nothing to the listener.
						case Cancel:
							try {
								((cCaptureSignature) dialog.getAlertDialog().findViewById(R.id.cCaptureSignature1)).clear();
							} catch (Exception e) {
								e.printStackTrace();
							}
							return false;
					}
					return false;
				}
			}).setCleanHeader(true).RunNoModal();
		} else {
			dialog = null;
		}
	}
	/**
	 * UI work must run on the main thread, so off-thread calls are posted there; the dialog is
	 * re-checked when the post runs, so text queued after a dismiss is ignored.
	 */
	public void setDialogMainText(String text) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			if (dialog!=null) {
				try {
					TextView c = (TextView) dialog.getAlertDialog().findViewById(R.id.textAction);
					if (c!=null) c.setText(text);
				} catch (Exception e) {}
			}
		} else {
			new Handler(Looper.getMainLooper()).post(() -> {
				if (dialog!=null) {
					try {
						TextView c = (TextView) dialog.getAlertDialog().findViewById(R.id.textAction);
						if (c!=null) c.setText(text);
					} catch (Exception e) {}
				}
			});
		}
	}

	/**
	 * Writes the secondary status line, textAction1, and tints it by kind; any lookup or cast
	 * failure is swallowed.
	 */
	public void setDialogStatus(final String text, final StatusKind kind) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			if (dialog!=null) {
				try {
					TextView c = (TextView) dialog.getAlertDialog().findViewById(R.id.textAction1);
					if (c!=null) {
						c.setText(text);
						switch (kind) {
							case Error:
								c.setBackgroundResource(R.drawable.backgroudusbinfo_red);
								break;
							case Normal:
								c.setBackgroundResource(R.drawable.backgroudusbinfo_green);
								break;
							case High:
								c.setBackgroundResource(R.drawable.backgroudusbinfo_orange);
								break;
						}
					}
				} catch (Exception e) {}
			}
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					if (dialog!=null) {
						try {
							TextView c = (TextView) dialog.getAlertDialog().findViewById(R.id.textAction1);
							if (c!=null) {
								c.setText(text);
								switch (kind) {
									case Error:
										c.setBackgroundResource(R.drawable.backgroudusbinfo_red);
										break;
									case Normal:
										c.setBackgroundResource(R.drawable.backgroudusbinfo_green);
										break;
									case High:
										c.setBackgroundResource(R.drawable.backgroudusbinfo_orange);
										break;
								}
							}
						} catch (Exception e) {}
					}
				}
			});
		}
	}

	/**
	 * Targets the main line, textAction, like setDialogMainText; kind does not change its colour.
	 */
	public void setDialogStatusMain(final String text, final StatusKind kind) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			if (dialog!=null) {
				try {
					TextView c = (TextView) dialog.getAlertDialog().findViewById(R.id.textAction);
					if (c!=null) {
						c.setText(text);
					}
				} catch (Exception e) {}
			}
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					if (dialog!=null) {
						try {
							TextView c = (TextView) dialog.getAlertDialog().findViewById(R.id.textAction);
							if (c!=null) {
								c.setText(text);
							}
						} catch (Exception e) {}
					}
				}
			});
		}
	}

	/**
	 * Shows the EDR amount panel with numbers formatted by the shared number format; for example
	 * 10, 20 and 10 show as requested 10, entered 20 and returned 10 in that format.
	 */
	public void setDialogAmountValues(final double requestedValue,final double enteredValue, final double returnValue) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			if (dialog!=null) {
				try {
					dialog.getDialogView().findViewById(R.id.layoutValues).setVisibility(View.VISIBLE);
					((TextView)dialog.getDialogView().findViewById(R.id.valueSolicitado)).setText(psCommon.INSTANCE.getNFormat().format(requestedValue));
					((TextView)dialog.getDialogView().findViewById(R.id.valueEntrado)).setText(psCommon.INSTANCE.getNFormat().format(enteredValue));
					((TextView)dialog.getDialogView().findViewById(R.id.valueDevuelto)).setText(psCommon.INSTANCE.getNFormat().format(returnValue));
				} catch (Exception e) {}
			}
		} else {
			new Handler(Looper.getMainLooper()).post(() -> {
				if (dialog!=null) {
					try {
						dialog.getDialogView().findViewById(R.id.layoutValues).setVisibility(View.VISIBLE);
						((TextView)dialog.getDialogView().findViewById(R.id.valueSolicitado)).setText(psCommon.INSTANCE.getNFormat().format(requestedValue));
						((TextView)dialog.getDialogView().findViewById(R.id.valueEntrado)).setText(psCommon.INSTANCE.getNFormat().format(enteredValue));
						((TextView)dialog.getDialogView().findViewById(R.id.valueDevuelto)).setText(psCommon.INSTANCE.getNFormat().format(returnValue));
					} catch (Exception e) {}
				}
			});
		}
	}

	/**
	 * GONE removes the panel from layout rather than only hiding it.
	 */
	public void hideDialogAmountValues() {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			if (dialog!=null) {
				try {
					dialog.getDialogView().findViewById(R.id.layoutValues).setVisibility(View.GONE);
				} catch (Exception e) {}
			}
		} else {
			new Handler(Looper.getMainLooper()).post(() -> {
				if (dialog!=null) {
					try {
						dialog.getDialogView().findViewById(R.id.layoutValues).setVisibility(View.GONE);
					} catch (Exception e) {}
				}
			});
		}
	}

	/**
	 * Requires the CAJA IMPRACTIVA setting to equal "S" exactly and a printer or ticket printer to
	 * be configured.
	 */
	public boolean isPrinterAvailableAndEnabled() {
		if (!pBasics.isEquals(fpConfigData.getConfig("CAJA","IMPRACTIVA"),"S")) return false;
		else return dDevices.isDevicePrinterOrTicketPrinterConfigured();
	}

	/**
	 * Convenience overload that reports without the silent flag.
	 */
	public void PrefetchExporterPaymentCallBackResult(PaymentResult result, String message, int code) {
		PrefetchExporterPaymentCallBackResult(result,message,code,false);
	}

	/**
	 * Central outcome dispatcher: every branch except PaymentDeviceNotFound calls beforeClosing
	 * first; when a message box is shown, the listener is told only when that box finishes, and
	 * the silent flag affects only the Success and PartialSuccess branches.
	 */
	public void PrefetchExporterPaymentCallBackResult(final PaymentResult result, final String message, final int code, final boolean silent) {
		switch (result) {
			// When silenced, a toast still announces the success, and the signature request and
			// report happen immediately.
			case Success:
				beforeClosing();
				if (!mSilenced && !silent) {
					pMessage.ShowMessage(mContext, cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),cCore.INSTANCE.getMasterLanguageString("PAYMENT_SUCCESSFUL"), pEnum.MessageKind.Information,5,()->{
						onSuccessFeedback(result,message,code);
					});
				} else {
					inoutToast.ShowInformationLongToast(cCore.INSTANCE.getMasterLanguageString("PAYMENT_SUCCESSFUL"));
					if (mustSignOnScreen()) requestScreenSignature();
					ExporterPaymentCallBackResult(result,message,code);
				}
				break;
			// Needs mSilenced, silent and partial_aproval_silenced all false to show the alert
			// box; otherwise it reports at once.
			case PartialSuccess:
				beforeClosing();
				if (!mSilenced && !silent && !partial_aproval_silenced) {
				    pMessage.ShowMessage(mContext, cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),cCore.INSTANCE.getMasterLanguageString("PAYMENT_PARTIAL_SUCCESSFUL"), pEnum.MessageKind.Alert,5,()->{
						onPartialSuccessFeedback(result,message,code);
				    });
				} else {
				    if (mustSignOnScreen()) requestScreenSignature();
				    ExporterPaymentCallBackResult(result,message,code);
				}
				break;
			// No silence check here, so a cancel always shows its message box before the listener
			// is told.
			case UserCancel:
				beforeClosing();
				pMessage.ShowMessage(mContext, cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cCore.INSTANCE.getMasterLanguageString("USER_CANCELLED"), pEnum.MessageKind.Alert,5,()->{
					ExporterPaymentCallBackResult(result,message,code);
				});
				break;
			case Denied:
				beforeClosing();
				if (!mSilenced) {
					// The box appends the code to the text, for example code 51 shows the denied
					// text, a new line, the error-code label and 51.
					pMessage.ShowMessage(mContext, cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), (cCore.INSTANCE.getMasterLanguageString("PAYMENT_DENIED")+"\n"+cCore.INSTANCE.getMasterLanguageString("PAYMENT_ERROR_CODE")+" "+code), pEnum.MessageKind.Error,5,()->{
						onDeniedFeedback(result,message,code);
					});
				} else {
					ExporterPaymentCallBackResult(result,message,code);
				}
				break;
			case ConnectionError:
				beforeClosing();
				// A code of -1 selects the generic connection message; any other code shows the
				// exporter's own message plus a retry hint with a longer box.
				if (!mSilenced && code!=-1) {
					pMessage.ShowMessage(mContext, cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), message+"\n"+cCore.INSTANCE.getMasterLanguageString("PAYMENT_RETRY"), pEnum.MessageKind.Error,30,()->{
						onRetryFeedback(result,message,code);
					});
				} else {
					if (!mSilenced) {
						pMessage.ShowMessage(mContext, cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cCore.INSTANCE.getMasterLanguageString("PAYMENT_CONN_ERROR"), pEnum.MessageKind.Error,5,()->{
							onConnectionErrorFeedback(result,message,code);
						});
					} else {
						ExporterPaymentCallBackResult(result,message,code);
					}
				}
				break;
			case MessageError:
				beforeClosing();
				if (!mSilenced) {
					pMessage.ShowMessage(mContext, cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), message, pEnum.MessageKind.Error,5,()->{
						onMessageErrorFeedback(result,message,code);
					});
				} else {
					ExporterPaymentCallBackResult(result,message,code);
				}
				break;
			// With a message, "notcompleted" or "returned" (any case) are replaced by translated
			// EDR texts and shown as "[code] text"; the listener still receives the original
			// message. With an empty message, transactionResultText is shown instead.
			case PaymentError:
				beforeClosing();
				if (!mSilenced) {
					if (pBasics.isNotNullAndEmpty(message)) {
						String text = message;
						if (pBasics.isEqualsIgnoreCase(message,"notcompleted")) text = cCore.INSTANCE.getMasterLanguageString("EDR_NOT_ENOUGH_CHANGE");
						if (pBasics.isEqualsIgnoreCase(message,"returned")) text = cCore.INSTANCE.getMasterLanguageString("EDR_RETURNING_PAYMENT");
						pMessage.ShowMessage(mContext, cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), "["+code+"] "+text, pEnum.MessageKind.Error,5,()->{
							ExporterPaymentCallBackResult(result,message,code);
						});
					} else {
						pMessage.ShowMessage(mContext, cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), transactionResultText, pEnum.MessageKind.Error,5,()->{
							ExporterPaymentCallBackResult(result,message,code);
						});
					}
				} else {
					ExporterPaymentCallBackResult(result,message,code);
				}
				break;
			case ExternalLibraryNeeded:
				beforeClosing();
				if (!mSilenced) {
					pMessage.ShowMessage(mContext, cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), message+"\n"+cCore.INSTANCE.getMasterLanguageString("PAYMENT_INSTALL_LIBRARY"), pEnum.MessageKind.Error,5,()->{
						onInstallLibraryFeedback(result,message,code);
					});
				} else {
					ExporterPaymentCallBackResult(result,message,code);
				}
				break;
			// This branch never calls the listener: OK starts doManualPayment with the stored
			// amount, currency and ticketpago, and decline or silence only runs beforeClosing.
			case PaymentDeviceNotFound:
				if (!mSilenced) {
					pQuestion.RunNoModal(cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),cCore.INSTANCE.getMasterLanguageString("PAYMENT_DEVICE_NOT_FOUND"),mContext,new pQuestion.OnDialogResult() {
						@Override
						public void onResult(Object dialogObject, pQuestion.DialogResult dialogResult) {
							if (dialogResult== pQuestion.DialogResult.OK) {
								doManualPayment(mContext,getAmount(),getCurrency(),ticketpago);
							} else {
								beforeClosing();
							}
						}
					});
				} else {
					beforeClosing();
				}
				break;
			// Reached only by UpdateOK, which is reported without any message.
			default:
				beforeClosing();
				ExporterPaymentCallBackResult(result,message,code);
				break;
		}
	}

	/**
	 * Snapshots the transaction fields at call time, then posts the report to the main thread, so
	 * the listener always runs there whatever thread reported.
	 */
	public void ExporterPaymentCallBackResult(final PaymentResult result, final String message, final int code) {
		cTicket.PaymentStructCommon struct = new cTicket.PaymentStructCommon();

		struct.carholderExpires = this.carholderExpires;
		struct.carholderName = this.carholderName;
		struct.carholderNumber = this.carholderNumber;
		struct.referenceNumber = this.referenceNumber;
		struct.traceNumber = this.traceNumber;
		struct.carholderSignature = this.carholderSignature;
		// Stamped with the time of reporting, not with the transactionTime field.
		struct.transactionTime = new Date();
		struct.AID = this.AID;
		struct.authCode = this.authCode;
		struct.carholderType = this.carholderType;
		struct.merchantID = this.merchantID;
		struct.RRN = this.RRN;
		struct.terminalID = this.terminalID;
		struct.transactionAmount = this.transactionAmount;
		struct.transactionStringDate = this.transactionStringDate;
		struct.transactionStringTime = this.transactionStringTime;
		struct.cardBrand = this.cardBrand;
		struct.transactionType = this.transactionType;
		struct.transactionResult = this.transactionResultText;
		struct.entryMethod = this.entryMethod;
		struct.purchaseSequence = this.purchaseSequence;
		struct.transactionSymbol = this.transactionSymbol;
		struct.onlyAuth = this.onlyAuth;
		struct.infoExtra = this.infoExtra;
		// Built before posting so field changes made by the exporter after this call do not alter
		// the struct the listener receives.
		final cTicket.PaymentStructCommon fStruct = struct;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// The listener is read when the post runs; if none is set by then, the result is
				// dropped.
				if (onExporterPaymentCallBack != null)
					onExporterPaymentCallBack.onResult(cExporterPaymentSkeleton.this, result, message, code, fStruct, ticketpago);
			}
		});
	}

	public OnExporterPaymentCallBack onExporterPaymentCallBack = null;

	public void setOnExporterPaymentCallBack(OnExporterPaymentCallBack onExporterPaymentCallBack) {
		this.onExporterPaymentCallBack = onExporterPaymentCallBack;
	}

	public interface OnExporterPaymentCallBack {
		public void onResult(Object skeleton, PaymentResult eResult, String message, int code, cTicket.PaymentStructCommon struct, sdTicketPayment itemPayment);
	}

	/**
	 * Prefers the currency of ticketpago and falls back to the CLNT DIVISA setting when there is
	 * no payment or its code is null or empty; the fallback itself may still be empty.
	 */
	public String GetCurrencyCode() {
		String rslt = null;
		if (ticketpago!=null) rslt = cTicket.GetCurrencyCodeFromDivisa(this.ticketpago.getDivisa());
		if (!pBasics.isNotNullAndEmpty(rslt)) rslt = cTicket.GetCurrencyCodeFromDivisa(fpConfigData.getConfig("CLNT","DIVISA"));
		return rslt;
	}
	/**
	 * Same three-code mapping as GetCurrencyFromIso, returned as a code string; any other value
	 * gives "USD".
	 */
	public static String GetCurrencyStringFromIso(long iso) {
		if (iso==840) return "USD";
		else if (iso==978) return "EUR";
		else if (iso==826) return "GBP";
		else return "USD";
	}

	/**
	 * Prints with a null terminal; nothing happens when no printer hook is registered.
	 */
	public static void PrintVoucher(NewVoucherData voucher) {
		if (mPrintVoucher!=null) mPrintVoucher.print(voucher,null);
	}

	public static void PrintVoucher(NewVoucherData voucher, String terminal) {
		if (mPrintVoucher!=null) mPrintVoucher.print(voucher,terminal);
	}

	/**
	 * For test, dev and prod API kinds the parameter is cast; a wrong type is caught and gives a
	 * not-enrolled status, while a null parameter casts without error and returns null. Any other
	 * API kind reports enrolled regardless of the parameter.
	 */
	public cPayStoreStatus getFactoryPayStatus(Object param) {
		switch (psCommon.currentPragma.apiKind) {
			case test:
			case dev:
			case prod:
				try {
					return (cPayStoreStatus) param;
				} catch (Exception e) {
					cPayStoreStatus status2 = new cPayStoreStatus();
					status2.isStoreEnrolled = false;
					return status2;
				}
			default:
				cPayStoreStatus status = new cPayStoreStatus();
				status.isStoreEnrolled = true;
				return status;
		}
	}

	/**
	 * Only the test, dev and prod API kinds check for Successful; every other kind counts as
	 * success.
	 */
	public boolean isFactoryPayStatusSuccess(cRestfulBase.RequestResultStatus param) {
		switch (psCommon.currentPragma.apiKind) {
			case test:
			case dev:
			case prod:
				return (param== cRestfulBase.RequestResultStatus.Successful);
			default:
				return true;
		}
	}
}
