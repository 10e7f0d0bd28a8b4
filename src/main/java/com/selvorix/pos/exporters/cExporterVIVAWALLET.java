package com.selvorix.pos.exporters;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;

import androidx.appcompat.app.AppCompatActivity;

import com.selvorix.base.common.ISO8601;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.ReadOnlyDataSourceOpener;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.cloud.commons.generators.setup.download.GsonFactory;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.TimeStringHelper;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.selvorix.pos.commons.persistence.sdTicketPayment;
import com.selvorix.pos.commons.persistence.CurrentDateProvider;
import com.selvorix.pos.commons.structs.NewVoucherData;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;
import java.text.ParseException;

import org.json.JSONObject;

public class cExporterVIVAWALLET extends cExporterPaymentSkeleton {

	/**
	 * Manual card entry and cancelling an in-flight transaction are switched off here, which
	 * matches doManualPayment and doCancelCurrentOperation both returning false.
	 */
	public cExporterVIVAWALLET(String deviceCode, String deviceBtAddr) {
		super(deviceCode, deviceBtAddr);
		mAllowManual = false;
		mAllowCancelTransaction = false;
	}

	/**
	 * True only for the one exact driver ID compared here; any other value, including null, gives
	 * false.
	 */
	static public boolean isInstanciable(String driverID) {
		if (pBasics.isEquals("TEF00035",driverID)) return true;
		return false;
	}

	@Override
	public String getConfigurationCaption(String driverID) {
		return "ConfiguracionParametrosVIVAWALLET";
	}

	@Override
	public String getConfigurationCaption() {
		return cCore.INSTANCE.getMasterLanguageString("ConfiguracionParametrosVIVAWALLET");
	}

	public static boolean isConfigurable(String driverID) {
		return true;
	}

	@Override
	public String getConfigurationHelpCaption(String driverID) {
		return "Ayuda___CONFIGURACIONVIVAWALLET";
	}

	@Override
	public String getConfigurationHelpContent(String driverID) {
		return cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Datacap);
	}

	public static boolean isForSingleTerminal(String driverID) {
		return true;
	}

	public static boolean isCloseInBatchAvailable(String driverID) {
		return false;
	}

	@Override
	public String getOptionMenuText(String driverID) {
		return "Viva Wallet";
	}

	@Override
	public String getOptionMenuImage(String driverID) {
		return "a_menu_vivawallet";
	}

	@Override
	public String getFieldHeader() {
		return "VIVAWALLET_";
	}

	/**
	 * Converts an amount in minor units to a decimal total by dividing by 100, so 1250 becomes
	 * 12.5.
	 */
	public double getTotalFromAmount(long amount) {
		double _amount;
		_amount = ((double) amount)/ 100;
		return _amount;
	}

	/**
	 * The scaled value is cast to long, which truncates toward zero instead of rounding the way
	 * sendPayment_internal does with Math.round; a product such as 1233.9999 therefore becomes
	 * 1233.
	 */
	public long getAmountFromTotal(double amount) {
		long _amount;
		_amount = (long) (amount * 100);
		return _amount;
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

	@Override
	public void requestScreenSignature() {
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
	public pEnum.preAuthEnum onlyPreAuth() {
		return pEnum.preAuthEnum.Never;
	}

	public void deviceDisconnect() {
	}

	/**
	 * Detail text for the last outcome, set by ProcessResponse and handed to
	 * PrefetchExporterPaymentCallBackResult; it is empty after a success.
	 */
	public String transactionResultExtendedText = "";
	public String TAG = "cExporterVIVAWALLET";
	public static final int TX_APPROVED = 0;
	public static final int TX_FAILED = 1;
	public static final int TX_CANCEL = 2;

	public String bankId = "9920";
	/**
	 * Delay in milliseconds that every SendResponseCallback hop adds. A sale result passes two
	 * such hops before doAutoPayment's callback runs, so it arrives about 400 ms after the app
	 * returns.
	 */
	public long callbackDelayMs = 200;

	protected boolean sendPayment_internal_reint = false;

	protected Thread CURRENT_PROCESS = null;
	/**
	 * Code of the request in flight, set by each *_internal launcher before it starts the app;
	 * ProcessResponse copies it into the stored JSON and derives onlyAuth from it.
	 */
	protected String OPERATION;
	public String lastError;

	/**
	 * Fired once voucher handling for a step is over, whether a copy was printed, skipped by
	 * policy or declined at the prompt.
	 */
	public interface CompletionCallback {
		void completed();
	}

	/**
	 * One hop between layers: requestCode is -1 on every path in this class, resultCode tells
	 * success, and data is the result Intent, a localized message String, or null.
	 */
	public interface ResponseCallback {
		void onResult(int requestCode, boolean resultCode, Object data);
	}

	@Override
	public void defineFields() {
		// Registers the terminal-level settings shown in the configuration editor: currency,
		// merchant and customer voucher policy, second display, and the test and activation
		// buttons.
		pEnum.EditorKindEnum kindCombo = pEnum.EditorKindEnum.ComboBox;
		cCore core = cCore.INSTANCE;

		cExporterSkeleton.variableClassEnum vc = cExporterSkeleton.variableClassEnum.Terminal;

		String masterLanguageName = "EXP_TRX_CurrencyCode";
		addField("defaultCurrency",kindCombo,5,200, core.getMasterLanguageString(masterLanguageName), "DM_PAYMENT_CURRENCY_EURO",false,"DEFAULTCURRENCY", vc,"",true);

		masterLanguageName = "SELNEDEX_MERCHANTVOUCHER";
		addField("merchantVoucher",kindCombo,6,200, core.getMasterLanguageString(masterLanguageName), "DM_SELNEDEX_MERCHANTVOUCHER",false,"MERCHANTVOUCHER", vc,"",true);

		masterLanguageName = "SELNEDEX_CUSTOMERVOUCHER";
		addField("customerVoucher",kindCombo,6,200, core.getMasterLanguageString(masterLanguageName), "DM_SELNEDEX_CUSTOMERVOUCHER",false,"CUSTOMERVOUCHER", vc,"",true);

		masterLanguageName = "WIVAWALLET_SECOND_DISPLAY";
		addField("secondDisplay",kindCombo,6,200, core.getMasterLanguageString(masterLanguageName), "DM_VIVAWALLET_SECOND_DISPLAY",false,"SECONDDISPLAY", vc,"",true);

		masterLanguageName = "EXP_TRX_GetTerminalStatus";
		addField("testButton",pEnum.EditorKindEnum.Button,9,180,core.getMasterLanguageString(masterLanguageName),"",false,"", vc,"",true);

		masterLanguageName = "VW_ACTIVATE";
		addField("activateButton",pEnum.EditorKindEnum.Button,9,180,core.getMasterLanguageString(masterLanguageName),"",false,"", vc,"",true);

		// Loading has to follow addField so stored values land in the fields just created, and it
		// has to precede the defaults below so that only empty fields are filled.
		loadParameters();

		if (!pBasics.isNotNullAndEmpty(getField("defaultCurrency").value)) {
			// 978 is the value the currency switches in ProcessResponse and printVoucherCopy map
			// to the euro sign.
			getField("defaultCurrency").value = "978";
		}

		if (!pBasics.isNotNullAndEmpty(getField("merchantVoucher").value)) {
			getField("merchantVoucher").value = "S";
		}

		if (!pBasics.isNotNullAndEmpty(getField("customerVoucher").value)) {
			getField("customerVoucher").value = "A";
		}

		if (!pBasics.isNotNullAndEmpty(getField("secondDisplay").value)) {
			getField("secondDisplay").value = "N";
		}
		// Saving the defaults means getPrintMerchantVoucher, getPrintCustomerVoucher and
		// sendToSecondDisplay always find a value. They switch on these strings, and a switch on a
		// null String throws.
		saveParameters();
	}

	public enum PrintMerchantVoucher { Always, Never }
	public enum PrintCustomerVoucher { Always, Ask, Never }

	/**
	 * "N" turns merchant copies off; any other value, including the "S" default, prints them.
	 */
	public PrintMerchantVoucher getPrintMerchantVoucher() {
		String v = getField("merchantVoucher").value;
		switch (v) {
			case "N": return PrintMerchantVoucher.Never;
			default:  return PrintMerchantVoucher.Always;
		}
	}

	/**
	 * "S" always prints the customer copy and "N" never does; every other value, including the "A"
	 * default, asks the operator each time.
	 */
	public PrintCustomerVoucher getPrintCustomerVoucher() {
		String v = getField("customerVoucher").value;
		switch (v) {
			case "S": return PrintCustomerVoucher.Always;
			case "N": return PrintCustomerVoucher.Never;
			default:  return PrintCustomerVoucher.Ask;
		}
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
	public pEnum.PrintVoucherMode printVoucherMode() {
		return pEnum.PrintVoucherMode.GatewayLibrary;
	}

	@Override
	public boolean doCancelCurrentOperation(Context context) {
		return false;
	}

	@Override
	public String getGratuity(cTicket.PaymentStructCommon paymentInfo) {
		String retVal = "0";
		if (paymentInfo != null) {

			String infoExtra = paymentInfo.infoExtra;
			Gson gs = GsonFactory.createGson();
			try {
				JSONObject jsonInput = new JSONObject(infoExtra);

				VivaWalletInfoExtra infoExtraStructure = null;
				String old = jsonInput.toString();
				infoExtraStructure = gs.fromJson(old,VivaWalletInfoExtra.class);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return retVal;
	}

	/**
	 * Returns the referenceNumber that ProcessResponse saved as refundId at sale time. The result
	 * is "" when paymentInfo is null or its infoExtra is missing or not valid JSON, and null when
	 * the JSON lacks that field.
	 */
	public String GetRefundId(cTicket.PaymentStructCommon paymentInfo) {
		String retVal = "";
		if (paymentInfo != null) {

			String infoExtra = paymentInfo.infoExtra;
			Gson gs = GsonFactory.createGson();
			try {
				JSONObject jsonInput = new JSONObject(infoExtra);

				VivaWalletInfoExtra infoExtraStructure = null;
				String old = jsonInput.toString();
				infoExtraStructure = gs.fromJson(old,VivaWalletInfoExtra.class);
				return infoExtraStructure.refundId;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return retVal;
	}


	@Override
	public boolean doCheck(Context mContext, double total, int currency) {
		return false;
	}

	@Override
	public void beforeClosing() {
	}

	@Override
	public boolean doRefund(Context mContext, double _mAmount, int _mCurrency, String auxKey, String AuxValue, sdTicketPayment ticketpago) {
		return false;
	}

	@Override
	public boolean doTest(Context context, double total, int currency) {
		// Opens the progress dialog first; the callback below dismisses it before it shows any
		// message.
		this.showDialog();
		cCore core = cCore.INSTANCE;
		setDialogStatusMain(core.getMasterLanguageString("PAY_MAIN_MESSAGE_LOCATING"), cExporterPaymentSkeleton.StatusKind.Normal);
		setDialogStatus(core.getMasterLanguageString(DEVICE_LOCATING), cExporterPaymentSkeleton.StatusKind.Normal);
		runTestCommand(new ResponseCallback() {
			@Override public void onResult(int requestCode, boolean resultCode, Object data) {
				dismissDialog();
				// The test launcher always answers with a String, either the ready text or an
				// error, so this branch is the one that runs and the shown message appends that
				// text.
				if ((data instanceof String)) {
					if (resultCode) {
						pMessage.ShowMessage(mContext, core.getMasterLanguageString("Informacion_al_usuario"), core.getMasterLanguageString("PAYMENT_DEVICE_FOUND") + "\n" + data, pEnum.MessageKind.Information);
					} else {
						pMessage.ShowMessage(mContext, core.getMasterLanguageString("Informacion_al_usuario"), core.getMasterLanguageString("PAYMENT_DEVICE_NOT_FOUND") + "\n" + data, pEnum.MessageKind.Error);
					}
				} else {
					if (resultCode) {
						pMessage.ShowMessage(mContext, core.getMasterLanguageString("Informacion_al_usuario"), core.getMasterLanguageString("PAYMENT_DEVICE_FOUND"), pEnum.MessageKind.Information);
					} else {
						pMessage.ShowMessage(mContext, core.getMasterLanguageString("Informacion_al_usuario"), core.getMasterLanguageString("PAYMENT_DEVICE_NOT_FOUND"), pEnum.MessageKind.Error);
					}
				}

			}
		});
		// Returns true at once; the real outcome only arrives later through the callback.
		return true;
	}

	@Override
	public void doClose(Context c) {
		this.showDialog();
		cCore core = cCore.INSTANCE;
		setDialogStatusMain(core.getMasterLanguageString("PAY_MAIN_MESSAGE_CLOSING"), cExporterPaymentSkeleton.StatusKind.Normal);
		setDialogStatus(core.getMasterLanguageString(DEVICE_CLOSING), cExporterPaymentSkeleton.StatusKind.Normal);
		beginClose(new ResponseCallback() {
			@Override public void onResult(int requestCode, boolean resultCode, Object data) {
				dismissDialog();
				// beginClose answers with the not-supported message, a String, so this branch runs
				// and reports Success.
				if ((data instanceof String)) {
					ExporterPaymentCallBackResult(PaymentResult.Success,"",requestCode);
				} else {
					if (requestCode == -1) {
						ExporterPaymentCallBackResult(PaymentResult.Success,"",requestCode);
					} else {
						ExporterPaymentCallBackResult(PaymentResult.MessageError,"",requestCode);
					}
				}
			}
		});

	}

	@Override
	public boolean doReprint(final Context c, cTicket.PaymentStructCommon paymentInfo, Double Amount,
							 boolean ReprintFiscal, boolean ignoreDBParams) {
		// The only entry point that fills mContext from its argument; the launchers and prompts
		// use mContext and need it to be set beforehand.
		if (mContext==null) mContext = c;
		this.showDialog();
		cCore core = cCore.INSTANCE;
		setDialogStatusMain(core.getMasterLanguageString("PAY_MAIN_MESSAGE_REPRINTING"), cExporterPaymentSkeleton.StatusKind.Normal);
		setDialogStatus(core.getMasterLanguageString(DEVICE_REPRINT), cExporterPaymentSkeleton.StatusKind.Normal);
		beginReprint(paymentInfo, new ResponseCallback() {
			@Override public void onResult(int requestCode, boolean resultCode, Object data) {
				dismissDialog();
				// reprintFromInfo always reports resultCode true, so a reprint ends in Success
				// once every configured copy has printed or been declined.
				if (resultCode) {
					PrefetchExporterPaymentCallBackResult(PaymentResult.Success,"",requestCode,true);
				} else {
					PrefetchExporterPaymentCallBackResult(PaymentResult.MessageError,(String) data,requestCode,true);
				}
			}
		});

		return true;
	}

	@Override
	public boolean doBatchPostAuth(Context context, boolean batchClosing) {
		return false;
	}

	@Override
	public boolean doAutoPayment(final Context context, final double total, final Double gratuity, int currency, final boolean preAuth, final String ocre, final sdTicketPayment ticketPago) {
		this.ticketpago = ticketPago;
		// A currency of -1 falls back to the configured default. mAmount records total plus
		// gratuity, so 20.00 and 2.00 give 22.00. sendPayment still gets the two values apart, and
		// the app sees amount=2000 and tipAmount=200.
		this.mCurrency = currency==-1 ? getDefaultCurrency() : currency;
		this.mAmount = total;
		if (gratuity!=null) this.mAmount = gratuity + total;
		this.showDialog();
		cCore core = cCore.INSTANCE;
		setDialogStatusMain(core.getMasterLanguageString("PAY_MAIN_MESSAGE_LOCATING"), cExporterPaymentSkeleton.StatusKind.Normal);
		setDialogStatus(core.getMasterLanguageString(DEVICE_LOCATING), cExporterPaymentSkeleton.StatusKind.Normal);
		sendPayment(total, gratuity, ocre,preAuth, new ResponseCallback() {
			@Override public void onResult(int requestCode, boolean resultCode, Object data) {
				// A String means the launch failed, the app returned a non-OK code, or the app is
				// not installed, so there is no URI to parse.
				if ((data instanceof String)) {
					dismissDialog();
					PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError,(String) data,requestCode,true);
				} else {
					// ProcessResponse must run first because it sets transactionResult and the
					// card fields that the check below and the base-class callback read.
					ProcessResponse(requestCode,resultCode,data,preAuth);
					if (transactionResult == PaymentResult.Success) {
						// Success is only set when data carried a URI, so the cast and getData are
						// reached with an Intent here.
						Intent intent = (Intent) data;
						// The result is reported only inside the completion, so the caller hears
						// of the sale after every configured copy has printed or been declined.
						printVoucher(intent.getData(), VoucherRecipient.Both, "SALE", new CompletionCallback() {
							@Override
							public void completed() {
								dismissDialog();
								if (data != null) {
									PrefetchExporterPaymentCallBackResult(transactionResult, transactionResultExtendedText, requestCode);
								} else {
									PrefetchExporterPaymentCallBackResult(transactionResult, transactionResultExtendedText, requestCode, true);
								}
							}
						});
					} else {
						dismissDialog();
						if (data != null) {
							PrefetchExporterPaymentCallBackResult(transactionResult, transactionResultExtendedText, requestCode);
						} else {
							PrefetchExporterPaymentCallBackResult(transactionResult, transactionResultExtendedText, requestCode,true);
						}
					}
				}
			}
		});

		return true;
	}

	@Override
	public boolean doManualPayment(Context context, double total, int currency, sdTicketPayment ticketPago) {
		return false;
	}

	@Override
	public void doInternalManualPayment(String cardNumber, String expiration, String cvv, String holder) {
	}

	@Override
	public boolean doVoid(Context context, double _mAmount, int _mCurrency, String ocre, cTicket.PaymentStructCommon paymentInfo, sdTicketPayment ticketPago) {
		this.ticketpago = ticketPago;
		this.mCurrency = _mCurrency==-1 ? getDefaultCurrency() : _mCurrency;
		this.mAmount = _mAmount;
		// A stored payment's own amount overrides the caller's value, so the void asks for exactly
		// what was charged.
		if (ticketPago!=null) {
			this.mAmount = ticketPago.getImporte();
		}
		this.showDialog();
		cCore core = cCore.INSTANCE;
		setDialogStatusMain(core.getMasterLanguageString("PAY_MAIN_MESSAGE_VOIDING"), cExporterPaymentSkeleton.StatusKind.Normal);
		setDialogStatus(core.getMasterLanguageString(DEVICE_VOIDING), cExporterPaymentSkeleton.StatusKind.Normal);
		// beginVoid deserializes the JSON stored in paymentInfo, so paymentInfo must belong to a
		// payment this driver processed.
		beginVoid(mAmount,ocre,paymentInfo, new ResponseCallback() {
			@Override public void onResult(int requestCode, boolean resultCode, Object data) {
				dismissDialog();
				if ((data instanceof String)) {
					PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError,(String) data,requestCode,true);
				} else {
					if (resultCode) {
						// On Success the VOID voucher prints before Success is reported; any other
						// parsed outcome goes back with its message text.
						ProcessResponse(requestCode, true, data);
						if (transactionResult == PaymentResult.Success) {
							Intent intent = (Intent) data;
							printVoucher(intent.getData(), VoucherRecipient.Both, "VOID", new CompletionCallback() {
								@Override
								public void completed() {
									PrefetchExporterPaymentCallBackResult(PaymentResult.Success, "", requestCode, true);
								}
							});
						} else {
							PrefetchExporterPaymentCallBackResult(transactionResult, transactionResultExtendedText, requestCode);
						}
					} else {
						PrefetchExporterPaymentCallBackResult(PaymentResult.Denied, "", requestCode, true);
					}
				}
			}
		});

		return true;
	}

	@Override
	public boolean doPostAuth(Context context, double Amount, double gratuity, int Currency, String ocre, cTicket.PaymentStructCommon paymentInfo, sdTicketPayment ticketPago, boolean esCierre) {
		this.ticketpago = ticketPago;
		this.mCurrency = Currency==-1 ? getDefaultCurrency() : Currency;
		// The adjusted amount is the base amount plus the gratuity, for example 30.00 and 3.00
		// give 33.00.
		this.mAmount = Amount + gratuity ;
		if (esCierre) {
			// The dialog is shown only when esCierre is true, and the callback dismisses it under
			// the same condition, so the two stay paired.
			this.showDialog();
			cCore core = cCore.INSTANCE;
			setDialogStatusMain(core.getMasterLanguageString("PAY_MAIN_MESSAGE_ADJUSTING"), cExporterPaymentSkeleton.StatusKind.Normal);
			setDialogStatus(core.getMasterLanguageString(DEVICE_ADJUSTING), cExporterPaymentSkeleton.StatusKind.Normal);
		}
		// sendAdjust_internal answers every request with the not-supported message, so this
		// callback receives a String and reports PaymentError with that text.
		beginPostAuth(Amount,gratuity,ocre,paymentInfo, new ResponseCallback() {
			@Override public void onResult(int requestCode, boolean resultCode, Object data) {
				if (esCierre) dismissDialog();
				if ((data instanceof String)) {
					PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError,(String) data,requestCode,true);
				} else {
					ProcessResponse(requestCode,resultCode,data);
					PrefetchExporterPaymentCallBackResult(transactionResult,"",requestCode,true);
				}
			}
		});
		return true;
	}

	public enum VoucherRecipient {
		Commerce,
		Customer,
		Both
	}

	@Override
	public boolean doActivation(Context context) {
		this.showDialog();
		cCore core = cCore.INSTANCE;
		setDialogStatusMain(core.getMasterLanguageString("PAY_MAIN_MESSAGE_LOCATING"), cExporterPaymentSkeleton.StatusKind.Normal);
		setDialogStatus(core.getMasterLanguageString(DEVICE_LOCATING), cExporterPaymentSkeleton.StatusKind.Normal);
		sendActivation(new ResponseCallback() {
			@Override public void onResult(int requestCode, boolean resultCode, Object data) {
				if ((data instanceof String)) {
					dismissDialog();
					PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError,(String) data,requestCode,true);
				} else {
					dismissDialog();
					if (data!=null) {
						Uri uri = ((Intent)data).getData();
						// The result URI must carry a status parameter, because a switch on a null
						// String throws. "success" gives Success, and any other status forwards
						// the app's message parameter.
						String status = uri.getQueryParameter("status");
						switch (status) {
							case "success":
								PrefetchExporterPaymentCallBackResult(PaymentResult.Success, "", requestCode);
								break;
							default:{
								PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, uri.getQueryParameter("message"), requestCode);
							}
						}
					} else {
						// Reached when the app returned no Intent; transactionResult and its text
						// then hold whatever the previous operation left behind.
						PrefetchExporterPaymentCallBackResult(transactionResult,transactionResultExtendedText,requestCode,true);
					}
				}
			}
		});
		return true;
	}
	public void SendResponseCallback(ResponseCallback responseCallback,boolean mustDelay, int requestCode, boolean resultCode, Object data) {
		// A null callback is dropped. Both branches post the call after callbackDelayMs and never
		// call it directly, so code after the call site runs first. mustDelay false posts on the
		// calling thread's looper; mustDelay true always ends on the main looper, whichever branch
		// below is taken.
		if (responseCallback == null) return;
		if (!mustDelay) {
			new Handler(Looper.myLooper()).postDelayed(() -> {
				responseCallback.onResult(requestCode,resultCode,data);
			},callbackDelayMs);
		} else {
			if (Looper.myLooper() == Looper.getMainLooper()) {
				new Handler(Looper.myLooper()).postDelayed(() -> {
					responseCallback.onResult(requestCode,resultCode,data);
				},callbackDelayMs);
			} else {
				new Handler(Looper.getMainLooper()).postDelayed(() -> {
					responseCallback.onResult(requestCode,resultCode,data);
				},callbackDelayMs);
			}
		}
	}
	/**
	 * Same behaviour as the Object version; overload resolution picks this one when the argument's
	 * static type is String, as it is for the localized messages.
	 */
	public void SendResponseCallback(ResponseCallback responseCallback,boolean mustDelay, int requestCode, boolean resultCode, String data) {
		if (responseCallback == null) return;
		if (!mustDelay) {
			new Handler(Looper.myLooper()).postDelayed(() -> {
				responseCallback.onResult(requestCode,resultCode,data);
			},callbackDelayMs);
		} else {
			if (Looper.myLooper() == Looper.getMainLooper()) {
				new Handler(Looper.myLooper()).postDelayed(() -> {
					responseCallback.onResult(requestCode,resultCode,data);
				},callbackDelayMs);
			} else {
				new Handler(Looper.getMainLooper()).postDelayed(() -> {
					responseCallback.onResult(requestCode,resultCode,data);
				},callbackDelayMs);
			}
		}
	}

	public void ProcessResponse(int requestCode, boolean resultCode, Object data, boolean interim) {
		// Only null or an Intent is forwarded, with interim passed on as isPreAuth. Any other
		// type, such as an error String, is ignored and leaves transactionResult unchanged.
		if (data == null || data instanceof Intent) {
			ProcessResponse(requestCode, resultCode, (Intent) data, interim, null);
		}
	}

	public void sendAdjust_internal(double _total,Double _gratuity,String ticket, cTicket.PaymentStructCommon paymentInfo, ResponseCallback callback) {
		// Every adjust request gets the localized not-supported message with resultCode false,
		// delivered on the main looper.
		SendResponseCallback(callback,true,-1,false,cCore.INSTANCE.getMasterLanguageString(OPERATION_NOT_SUPPORTED));
	}

	public final void sendNotSupported(ResponseCallback callback) {
		SendResponseCallback(callback,true,-1,false,cCore.INSTANCE.getMasterLanguageString(OPERATION_NOT_SUPPORTED));
	}

	public final void sendUnsupportedOperation(ResponseCallback callback) {
		sendNotSupported(new ResponseCallback() {
			@Override public void onResult(int requestCode, boolean resultCode, Object data) {
				// The message here is never null, so the -1 from sendNotSupported passes through
				// unchanged.
				if (data==null) requestCode = -1;
				SendResponseCallback(callback,true,requestCode,resultCode,data);
			}
		});
	}

	public void sendTestCommand_internal(boolean camera, ResponseCallback callback) {
		// Reset on each launch so that a display that has gone away since the last call is not
		// reused. When more than one display exists, the one at index 1 is taken as the second
		// screen.
		secondDisplayId = -1;
		DisplayManager dm = (DisplayManager) mContext.getSystemService(Context.DISPLAY_SERVICE);
		if (dm.getDisplays()!=null && dm.getDisplays().length>1) {
			Display display = dm.getDisplays()[1];
			secondDisplayId = display.getDisplayId();
		}

		Intent intentTest = new Intent(ACTION_VIEW, Uri.parse("vivapayclient://pay/v1?merchantKey=MY_MERCHANT_KEY&appId=MY_APP_ID&action=getPrintingSettings&apikey="+fpConfigData.getVivaWalletApiKey()+"&apiSecret="+fpConfigData.getVivaWalletSecret()+"&sourceID=Default&callback=vivawalletcallbackscheme://result"));
		intentTest.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// options exists only in the second-display case, which is the same condition under which
		// options.toBundle() is called later, so that call never sees null.
		ActivityOptions options = null;
		if (sendToSecondDisplay() && secondDisplayId!=-1) {
			intentTest.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			options = ActivityOptions.makeBasic();
			options.setLaunchDisplayId(secondDisplayId);
		} else {
			intentTest.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		}

		// The handler is registered before startActivity so it is in place when the result comes
		// back. It clears the registration first and so handles one result per launch.
		cExporterPaymentSkeleton.setPaymentGatewayIntentResultCallback(new cExporterPaymentSkeleton.iPaymentGatewayIntentResultCallback() {
			@Override
			public void onResult(int resultCode,Intent paymentResultIntent) {

				cExporterPaymentSkeleton.setPaymentGatewayIntentResultCallback(null);
				// Restores the customer display that is hidden before launching on the second
				// screen.
				if (sendToSecondDisplay() || secondDisplayId != -1) psCommon.INSTANCE.showSecondMonitor();
				if (resultCode == Activity.RESULT_OK) {
					// RESULT_OK alone counts as the device being found; the reply Intent is not
					// read, and the callback gets the localized ready text.
					SendResponseCallback(callback,true,-1,true, cCore.INSTANCE.getMasterLanguageString("PAX_READY_CARD"));
				} else {
					SendResponseCallback(callback,true,-1,false,psCommon.INSTANCE.getMasterLanguageString("INVALID_PAYMENT_RESULTCODE"));
				}
			}
		});

		// Any failure to start, whether no app handles the scheme or mContext is not an
		// AppCompatActivity, is reported with the not-installed message.
		try {
			if (sendToSecondDisplay() && secondDisplayId!=-1) {
				psCommon.INSTANCE.hideSecondMonitor();
				((AppCompatActivity) mContext).startActivity(intentTest,options.toBundle());
			} else
				((AppCompatActivity) mContext).startActivity(intentTest);
		} catch (Exception e) {
			if (sendToSecondDisplay() || secondDisplayId != -1) psCommon.INSTANCE.showSecondMonitor();
			SendResponseCallback(callback,true,-1,false,psCommon.INSTANCE.getMasterLanguageString("VIVAWALLET_NOT_INSTALLED"));
		}
	}

	public void sendPayment_internal(final double _total, final Double _gratuity, final String ticket, final boolean preAuth, final ResponseCallback callback) {

		// Amounts go to the app in whole cents, rounded: 10.5 becomes 1050 and a tip of 2.25
		// becomes 225. A null gratuity sends tipAmount=0.
		int amount = (int) Math.round(_total*100);
		int gratuity = 0;
		if (_gratuity!=null) gratuity = (int) Math.round(_gratuity *100);


		// Set before launch so ProcessResponse stores SALE in the JSON and reprints get the sale
		// label.
		OPERATION = OPERATION_SALE;

		secondDisplayId = -1;
		DisplayManager dm = (DisplayManager) mContext.getSystemService(Context.DISPLAY_SERVICE);
		if (dm.getDisplays()!=null && dm.getDisplays().length>1) {
			Display display = dm.getDisplays()[1];
			secondDisplayId = display.getDisplayId();
		}

		// The sale link carries the ticket as clientTransactionId, the amount and tip in cents,
		// and the ISV amount from calculateIsvAmount, which is computed on the total without the
		// tip.
		Intent intentTest = new Intent(ACTION_VIEW, Uri.parse("vivapayclient://pay/v1?merchantKey=MY_MERCHANT_KEY&appId=MY_APP_ID&action=sale&clientTransactionId="+ticket+"&amount="+amount+"&tipAmount="+gratuity+"&ISV_amount="+calculateIsvAmount(_total)+"&ISV_clientId="+fpConfigData.getVivaWalletApiKey()+"&ISV_clientSecret="+fpConfigData.getVivaWalletSecret()+"&ISV_sourceCode=Default&ISV_currencyCode="+getDefaultCurrency()+"&ISV_merchantSourceCode=Default&ISV_customerTrns=qwerty123456&callback=vivawalletcallbackscheme://result&protocol=int_default"));
		intentTest.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ActivityOptions options = null;
		if (sendToSecondDisplay() && secondDisplayId!=-1) {
			intentTest.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			options = ActivityOptions.makeBasic();
			options.setLaunchDisplayId(secondDisplayId);
		} else {
			intentTest.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		}

		cExporterPaymentSkeleton.setPaymentGatewayIntentResultCallback(new cExporterPaymentSkeleton.iPaymentGatewayIntentResultCallback() {
			@Override
			public void onResult(int resultCode,Intent paymentResultIntent) {

				cExporterPaymentSkeleton.setPaymentGatewayIntentResultCallback(null);
				// On RESULT_OK the raw result Intent is passed up for ProcessResponse; any other
				// result code becomes a localized error String.
				if (resultCode == Activity.RESULT_OK) {
					SendResponseCallback(callback,true,-1,true,paymentResultIntent);
				} else {
					SendResponseCallback(callback,true,-1,false,psCommon.INSTANCE.getMasterLanguageString("INVALID_PAYMENT_RESULTCODE"));
				}
			}
		});

		try {
			if (sendToSecondDisplay() && secondDisplayId!=-1)
				((AppCompatActivity) mContext).startActivity(intentTest,options.toBundle());
			else
				((AppCompatActivity) mContext).startActivity(intentTest);

		} catch (Exception e) {
			SendResponseCallback(callback,true,-1,false,psCommon.INSTANCE.getMasterLanguageString("VIVAWALLET_NOT_INSTALLED"));
		}
	}

	/**
	 * Decides the outcome from the result URI. No Intent gives PaymentError with generic texts,
	 * and an Intent without a URI gives MessageError. status=success gives Success, and any other
	 * status gives MessageError carrying the app's message parameter as both texts.
	 */
	public void ProcessResponse(int _requestCode, boolean _resultCode, Intent intent, boolean isPreAuth, Object callerObject) {

		boolean isOK = true;

		Uri uri = null;
		if (intent == null) {
			isOK = false;
			transactionResult = PaymentResult.PaymentError;
			cCore core = cCore.INSTANCE;
			transactionResultText = core.getMasterLanguageString("PR_ERROR");
			transactionResultExtendedText = core.getMasterLanguageString("UNDEFINED_ERROR");

		} else {
			uri = intent.getData();
			isOK = (uri != null);
			if (isOK) {
				isOK = pBasics.isEquals("success", uri.getQueryParameter("status"));
				if (isOK) {
					transactionResult = PaymentResult.Success;
					transactionResultText = "PR_APPROVED";
					transactionResultExtendedText = "";
				} else {
					transactionResult = PaymentResult.MessageError;
					transactionResultText = uri.getQueryParameter("message");
					transactionResultExtendedText = uri.getQueryParameter("message");
				}
			} else {
				transactionResult = PaymentResult.MessageError;
				transactionResultText = "PR_DENIED";
				transactionResultExtendedText = "";
			}
		}

		// Card and receipt fields are filled only on Success. After a failure they keep whatever
		// values they already had.
		if (isOK && transactionResult == PaymentResult.Success && uri != null) {
			transactionStringDate = CurrentDateProvider.getCurrentDate();
			transactionStringTime = TimeStringHelper.currentTimeString();
			carholderNumber = uri.getQueryParameter("cardholderName");
			referenceNumber = uri.getQueryParameter("referenceNumber");
			authCode = uri.getQueryParameter("authorisationCode");
			carholderExpires = uri.getQueryParameter("cardExpirationDate");
			carholderNumber = uri.getQueryParameter("cardholderReceiptPAN");
			merchantID = "";
			terminalID = uri.getQueryParameter("tid");
			traceNumber = "";
			// The amount arrives in cents and must be present, since parseDouble throws on null.
			// "1250" becomes 12.5 and is formatted with "#.##" as "12.5", with any decimal comma
			// replaced by a dot.
			double doub = Double.parseDouble(uri.getQueryParameter("amount"));

			transactionAmount = new DecimalFormat("#.##").format(doub/100).replace(",",".");
			referenceNumber = uri.getQueryParameter("clientTransactionId");
			cardBrand = uri.getQueryParameter("cardType");
			RRN = uri.getQueryParameter("RRN");
			AID = uri.getQueryParameter("aid");
			String entryMode = uri.getQueryParameter("entryMode");
			// Maps the entry-mode code to the label used by the base class. A code not listed
			// leaves entryMethod at its previous value, and a missing parameter sets it to "".
			if (uri.getQueryParameter("entryMode")!=null) {
				entryMode = uri.getQueryParameter("entryMode");
				switch (entryMode) {
					case "00": entryMethod = "NONE"; break;
					case "01": entryMethod = "MANUAL"; break;
					case "02":
					case "90": entryMethod = "MSR"; break;
					case "03": entryMethod = "BARCODE"; break;
					case "04": entryMethod = "OCR"; break;
					case "05": entryMethod = "CHIP"; break;
					case "07":
					case "91": entryMethod = "CONTACTLESS"; break;
					case "09": entryMethod = "MOTO"; break;
					case "80": entryMethod = "FALLBACK"; break;
				}
			} else entryMethod = "";

			AID = "";
			RRN = "";

			VivaWalletInfoExtra infoExtra = new VivaWalletInfoExtra();
			// The symbol follows the configured currency: 978 gives €, 826 gives £, and anything
			// else gives $.
			switch (getDefaultCurrency()) {
				case 978:
					infoExtra.currency = "€";
					break;
				case 826:
					infoExtra.currency = "£";
					break;
				default:
					infoExtra.currency = "$";
					break;
			}
			infoExtra.OPERATION = OPERATION;
			// refundId keeps the sale's referenceNumber; sendVoidIntent sends it back as the
			// reference of the transaction to cancel.
			infoExtra.refundId =  uri.getQueryParameter("referenceNumber");
			infoExtra.merchantReceiptPAN = uri.getQueryParameter("merchantReceiptPAN");
			infoExtra.cardholderReceiptText = uri.getQueryParameter("cardholderReceiptText");
			infoExtra.merchantReceiptText = uri.getQueryParameter("merchantReceiptText");
			double tipAmount = 0;
			// A missing or unparsable tip stays 0 and is stored as "0"; "150" would be stored as
			// "1.5".
			if (uri.getQueryParameter("tipAmount")!=null) {
				try {
					tipAmount = Double.parseDouble(uri.getQueryParameter("tipAmount"));
				} catch (Exception ex) {}
			}
			infoExtra.tipAmount = new DecimalFormat("#.##").format(tipAmount/100).replace(",",".");
			// The currency symbol travels with the stored response so reprints show the original one
			infoExtra.paymentResponse = Uri.parse(uri.toString()+"&currencyFpos="+infoExtra.currency).toString();

			// This JSON is what GetRefundId, sendVoidIntent and reprintFromInfo deserialize later,
			// so renaming VivaWalletInfoExtra fields would break reading older stored payments.
			this.infoExtra = new Gson().toJson(infoExtra, VivaWalletInfoExtra.class);
			transactionSymbol = "$";
		}


		// Each later check overrides the earlier ones. SALE, VOID and ACTIVATION, the codes this
		// class sets, all leave onlyAuth false.
		if (OPERATION != null) {
			onlyAuth = false;
			if (OPERATION.toUpperCase().contains(OPERATION_PRE_AUTH)) onlyAuth = true;
			if (OPERATION.toUpperCase().contains(OPERATION_SALE)) onlyAuth = false;
			if (OPERATION.toUpperCase().contains(OPERATION_POST_AUTH)) onlyAuth = false;
			if (OPERATION.toUpperCase().contains(OPERATION_RETURN)) onlyAuth = false;
		} else onlyAuth = false;
	}


	public void ProcessResponse(final int gwRequestCode, final boolean gwResultCode, final Object data) {
			// Convenience form used by the void and post-auth callbacks; it always passes interim
			// as false.
			ProcessResponse(gwRequestCode,gwResultCode,data,false);
	}




	public final void sendVoidIntent(final double _total, final String ticket, cTicket.PaymentStructCommon paymentInfo, ResponseCallback callback) {


		// Rounds the void amount to cents, so 22.0 becomes 2200.
		int _amount = (int) Math.round(_total*100);

		Gson gs = new Gson();

		// paymentInfo must be non-null and hold JSON written by ProcessResponse. If
		// paymentResponse is missing, Uri.parse receives null and throws before anything is
		// launched.
		VivaWalletInfoExtra infoExtra = gs.fromJson(paymentInfo.infoExtra, VivaWalletInfoExtra.class);

		Uri originalData = Uri.parse(infoExtra.paymentResponse);

		OPERATION = OPERATION_VOID;

		secondDisplayId = -1;
		DisplayManager dm = (DisplayManager) mContext.getSystemService(Context.DISPLAY_SERVICE);
		if (dm.getDisplays()!=null && dm.getDisplays().length>1) {
			Display display = dm.getDisplays()[1];
			secondDisplayId = display.getDisplayId();
		}


		// The cancel link names the stored refundId and the amount, and asks the app to show its
		// receipt, result and rating screens.
		Intent intentTest = new Intent(ACTION_VIEW, Uri.parse("vivapayclient://pay/v1?merchantKey=MY_MERCHANT_KEY&appId=MY_APP_ID&action=cancel&referenceNumber="+infoExtra.refundId+"&callback=vivawalletcallbackscheme://result&protocol=int_default&amount="+_amount+"&show_receipt=true&show_transaction_result=true&show_rating=true"));
		intentTest.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ActivityOptions options = null;
		if (sendToSecondDisplay() && secondDisplayId!=-1) {
			// Voids add CLEAR_TASK and NO_HISTORY on both branches besides EXCLUDE_FROM_RECENTS;
			// CLEAR_TASK only takes effect together with the NEW_TASK flag set above.
			intentTest.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intentTest.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intentTest.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			options = ActivityOptions.makeBasic();
			options.setLaunchDisplayId(secondDisplayId);
		} else {
			intentTest.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intentTest.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intentTest.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		}

		cExporterPaymentSkeleton.setPaymentGatewayIntentResultCallback(new cExporterPaymentSkeleton.iPaymentGatewayIntentResultCallback() {
			@Override
			public void onResult(int resultCode,Intent paymentResultIntent) {

				cExporterPaymentSkeleton.setPaymentGatewayIntentResultCallback(null);
				// Restores the customer display hidden before a second-screen launch.
				if (sendToSecondDisplay() || secondDisplayId != -1) psCommon.INSTANCE.showSecondMonitor();
				if (resultCode == Activity.RESULT_OK) {
					SendResponseCallback(callback,true,-1,true,paymentResultIntent);
				} else {
					SendResponseCallback(callback,true,-1,false,psCommon.INSTANCE.getMasterLanguageString("INVALID_PAYMENT_RESULTCODE"));
				}
			}
		});

		try {
			if (sendToSecondDisplay() && secondDisplayId!=-1) {
				psCommon.INSTANCE.hideSecondMonitor();
				((AppCompatActivity) mContext).startActivity(intentTest,options.toBundle());
			} else
				((AppCompatActivity) mContext).startActivity(intentTest);
		} catch (Exception e) {
			if (sendToSecondDisplay() || secondDisplayId != -1) psCommon.INSTANCE.showSecondMonitor();
			SendResponseCallback(callback,true,-1,false,psCommon.INSTANCE.getMasterLanguageString("VIVAWALLET_NOT_INSTALLED"));
		}

	}

	public void sendPayment(final double _total, final Double _gratuity, final String ticket, final boolean autoCapture, final ResponseCallback callback) {
		// The instruction and main texts are set before the launch because the external app takes
		// over the screen immediately afterwards.
		String instructionMessage = cComponentsCommon.INSTANCE.getMasterLanguageString(PAY_FOUND_FOLLOW_INSTRUCTIONS);
		setDialogStatus(instructionMessage, cExporterPaymentSkeleton.StatusKind.Normal);
		setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString(PAYMENT_MESSAGE),cExporterPaymentSkeleton.StatusKind.Normal);
		sendPayment_loop(_total,_gratuity,ticket,autoCapture,callback);
	}

	public void sendPayment_loop(final double _total, final Double _gratuity, final String ocre, final boolean preAuth, final ResponseCallback callback) {
		// Adds a second delayed main-looper hop between the launcher and the caller; null data
		// forces requestCode to -1.
		sendPayment_internal(_total,_gratuity,ocre,preAuth, new ResponseCallback() {
			@Override public void onResult(int requestCode, boolean resultCode, Object data) {
				if (data==null) requestCode = -1;
				SendResponseCallback(callback,true,requestCode,resultCode,data);
			}
		});
	}

	public void sendActivation(final ResponseCallback callback) {
		cCore core = cCore.INSTANCE;
		String instructionMessage = cComponentsCommon.INSTANCE.getMasterLanguageString(PAY_FOUND_FOLLOW_INSTRUCTIONS);
		setDialogStatus(instructionMessage,cExporterPaymentSkeleton.StatusKind.Normal);
		setDialogStatusMain(core.getMasterLanguageString(PAYMENT_MESSAGE),cExporterPaymentSkeleton.StatusKind.Normal);
		sendActivation_loop(callback);
	}

	public void sendActivation_internal(ResponseCallback callback) {
		// Set before launch so the JSON and onlyAuth logic see ACTIVATION if the result is parsed.
		OPERATION = OPERATION_ACTIVATE;
		secondDisplayId = -1;
		DisplayManager dm = (DisplayManager) mContext.getSystemService(Context.DISPLAY_SERVICE);
		if (dm.getDisplays()!=null && dm.getDisplays().length>1) {
			Display display = dm.getDisplays()[1];
			secondDisplayId = display.getDisplayId();
		}
		// Asks the app to activate the POS using credentials read from fpConfigData. The result
		// URI's status is checked in doActivation, not in ProcessResponse.
		Intent intentTest = new Intent(ACTION_VIEW, Uri.parse("vivapayclient://pay/v1?merchantKey=MY_MERCHANT_KEY&appId=MY_APP_ID&action=activatePos&apikey="+fpConfigData.getVivaWalletApiKey()+"&apiSecret="+fpConfigData.getVivaWalletSecret()+"&sourceID=Default&callback=vivawalletcallbackscheme://result"));
		intentTest.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ActivityOptions options = null;
		if (sendToSecondDisplay() && secondDisplayId!=-1) {
			intentTest.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			options = ActivityOptions.makeBasic();
			options.setLaunchDisplayId(secondDisplayId);
		} else {
			intentTest.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		}

		cExporterPaymentSkeleton.setPaymentGatewayIntentResultCallback(new cExporterPaymentSkeleton.iPaymentGatewayIntentResultCallback() {
			@Override
			public void onResult(int resultCode,Intent paymentResultIntent) {

				cExporterPaymentSkeleton.setPaymentGatewayIntentResultCallback(null);
				if (sendToSecondDisplay() || secondDisplayId != -1) psCommon.INSTANCE.showSecondMonitor();
				// Passes the raw Intent up on RESULT_OK so doActivation can read its status and
				// message parameters.
				if (resultCode == Activity.RESULT_OK) {
					SendResponseCallback(callback,true,-1,true,paymentResultIntent);
				} else {
					SendResponseCallback(callback,true,-1,false,psCommon.INSTANCE.getMasterLanguageString("INVALID_PAYMENT_RESULTCODE"));
				}
			}
		});

		try {
			if (sendToSecondDisplay() && secondDisplayId!=-1) {
				psCommon.INSTANCE.hideSecondMonitor();
				((AppCompatActivity) mContext).startActivity(intentTest,options.toBundle());
			} else
				((AppCompatActivity) mContext).startActivity(intentTest);

		} catch (Exception e) {
			// A failed start restores the customer display and reports the not-installed message.
			if (sendToSecondDisplay() || secondDisplayId != -1) psCommon.INSTANCE.showSecondMonitor();
			SendResponseCallback(callback,true,-1,false,psCommon.INSTANCE.getMasterLanguageString("VIVAWALLET_NOT_INSTALLED"));
		}
	}

	public void sendActivation_loop(final ResponseCallback callback) {
		// Relays through one more delayed main-looper hop; null data forces requestCode to -1.
		sendActivation_internal(new ResponseCallback() {
			@Override public void onResult(int requestCode, boolean resultCode, Object data) {
				if (data==null) requestCode = -1;
				SendResponseCallback(callback,true,requestCode,resultCode,data);
			}
		});
	}


	public final void printVoucherCopy(final Uri uri, VoucherRecipient copyType, final String type, final CompletionCallback then) {
		// A null URI prints nothing and completes at once.
		if (uri != null) {
			// Only the two single copies set a heading; Both leaves the dialog text unchanged.
			switch (copyType) {
				case Commerce: {
					setDialogMainText(cComponentsCommon.INSTANCE.getMasterLanguageString("DIALOG_PRINTING_COMMERCE"));
					break;
				}
				case Customer: {
					setDialogMainText(cComponentsCommon.INSTANCE.getMasterLanguageString("DIALOG_PRINTING_CUSTOMER"));
					break;
				}
			}

			NewVoucherData voucherData = new NewVoucherData();
			Resources resources =  psCommon.INSTANCE.getContextMain().getResources();
			// Header and footer logos are decoded from resources and stored as JPEG bytes at full
			// quality. A resource that fails to decode simply leaves that logo unset.
			Bitmap logoVoucher = BitmapFactory.decodeResource(resources, R.drawable.logo_voucher_vivawallet2);
			if (logoVoucher != null) {
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				logoVoucher.compress(Bitmap.CompressFormat.JPEG, 100, stream);
				voucherData.headerLogo = stream.toByteArray();
			}
			Bitmap logoIsdnFooter = BitmapFactory.decodeResource(resources, R.drawable.contactless);
			if (logoIsdnFooter != null) {
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				logoIsdnFooter.compress(Bitmap.CompressFormat.JPEG, 100, stream);
				voucherData.footerLogo = stream.toByteArray();
			}

			Cursor empresa = null;
			// The first row of the company table supplies name and address; with no rows, the
			// URI's businessDescription and address are used instead. The data source is closed
			// and destroyed after reading either way.
			fpGenericDataSource v = ReadOnlyDataSourceOpener.open(null,"main",true,"SELECT * from t0_Empresa");
			empresa = v.getCursor().getCursor();
			if (empresa.getCount()>0) {
				empresa.moveToFirst();
			} else empresa = null;
			if (empresa!=null) {
				voucherData.commerceName = empresa.getString(empresa.getColumnIndex("NombreFiscal"));
				voucherData.commerceAddress = empresa.getString(empresa.getColumnIndex("Direccion"));
			} else {
				voucherData.commerceName = uri.getQueryParameter("businessDescription");
				voucherData.commerceAddress = uri.getQueryParameter("address");
			}
			v.closeDataConnection();
			v.destroy();
			voucherData.bankName = "";
			voucherData.tpv = "SampleTill";
			voucherData.term = uri.getQueryParameter("terminalSerialNumber");
			voucherData.merchant = "Viva Wallet";
			try {
				// transactionDate is parsed as ISO 8601, and a ParseException blanks both date and
				// time. The time comes from the base-class transactionTime field, not from the
				// URI.
				voucherData.date = pBasics.getShortStringFromDate(ISO8601.toCalendar(uri.getQueryParameter("transactionDate")).getTime());
				voucherData.time = pBasics.getShortStringFromTime(transactionTime);
			} catch (ParseException e) {
				voucherData.date = "";
				voucherData.time = "";
				e.printStackTrace();
			}
			voucherData.sessionDate = "";
			voucherData.sessionNumber = "";

			voucherData.cardInformation = uri.getQueryParameter("cardType");
			voucherData.maskedCard = uri.getQueryParameter("cardholderReceiptPAN");;
			// The amount arrives in cents and must be present: "1250" becomes 12.5 and prints as
			// "12.50 €" with the "0.00" pattern.
			double amount = Double.parseDouble(uri.getQueryParameter("amount")) / 100;
			String simbol = "";
			// currencyFpos is appended by ProcessResponse to the stored response, so reprints use
			// it. Results printed straight from the app's own URI lack it and fall back to the
			// configured currency.
			if (pBasics.isNotNullAndEmpty(uri.getQueryParameter("currencyFpos"))) {
				simbol = uri.getQueryParameter("currencyFpos");
			} else {
				switch (getDefaultCurrency()) {
					case 978:
						simbol = "€";
						break;
					case 826:
						simbol = "£";
						break;
					default:
						simbol = "$";
						break;
				}
			}
			voucherData.amount = new DecimalFormat("0.00").format(amount) + " " + simbol;
			voucherData.aid = uri.getQueryParameter("aid");
			// Only SALE and VOID get a label; other types such as ACTIVATION leave kind unset, and
			// a null type throws in this String switch.
			switch (type) {
				case OPERATION_SALE:
					voucherData.kind = cComponentsCommon.INSTANCE.getMasterLanguageString("VOUCHER_LABEL_SALE");
					break;
				case OPERATION_VOID:
					voucherData.kind = cComponentsCommon.INSTANCE.getMasterLanguageString("VOUCHER_LABEL_VOID");
					break;
			}
			voucherData.transNumber = uri.getQueryParameter("transactionReceiptAcquirerZone");;
			voucherData.authorizationNumber = uri.getQueryParameter("authorisationCode");
			voucherData.responseCode = uri.getQueryParameter("status");

			// The footer is the app's receipt text for the matching recipient; Both sets no
			// footer.
			switch (copyType) {
				case Customer: {
					voucherData.footer = uri.getQueryParameter("cardholderReceiptText");
					break;
				}
				case Commerce: {
					voucherData.footer = uri.getQueryParameter("merchantReceiptText");;
					break;
				}
			}

			PrintVoucher(voucherData);

			// Completion is posted to the main looper 5 seconds after PrintVoucher returns, so the
			// next copy or the result callback waits that long.
			Handler handler = new Handler(Looper.getMainLooper());
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (then != null) then.completed();
				}
			}, 5 * 1000);
		} else {
			if (then != null) then.completed();
		}
	}

	// Prints the merchant and/or customer copies according to the configured voucher policies
	public final void printVoucher(Uri uri, VoucherRecipient voucherType, String operation, CompletionCallback then) {
		// Every branch calls then exactly once, if it is non-null, after its copies or prompts are
		// done. For Both, an Always merchant policy prints the merchant copy first and then
		// applies the customer rule; a Never policy goes straight to the customer rule.
		switch (voucherType) {
			case Commerce: {
				if (getPrintMerchantVoucher() == PrintMerchantVoucher.Always) {
					printVoucherCopy(uri, VoucherRecipient.Commerce, operation, new CompletionCallback() {
						@Override
						public void completed() {
							if (then != null) then.completed();
						}
					});
				} else {
					if (then != null) then.completed();
				}
				break;
			}
			case Customer: {
				switch (getPrintCustomerVoucher()) {
					case Ask: {
						// The prompt is posted to the main looper because pQuestion shows a
						// dialog, and Android only allows UI work on that thread.
						Handler handler = new Handler(Looper.getMainLooper());
						handler.post(new Runnable() {
							@Override
							public void run() {
								showCustomerCopyPrompt(uri, operation, then);
							}
						});
						break;
					}
					case Always: {
						printVoucherCopy(uri, VoucherRecipient.Customer, operation, new CompletionCallback() {
							@Override
							public void completed() {
								if (then != null) then.completed();
							}
						});
						break;
					}
					case Never: {
						if (then != null) then.completed();
						break;
					}
				}
				break;
			}
			case Both: {
				switch (getPrintMerchantVoucher()) {
					case Never: {
						switch (getPrintCustomerVoucher()) {
							case Ask: {
								Handler handler = new Handler(Looper.getMainLooper());
								handler.post(new Runnable() {
									@Override
									public void run() {
										showCustomerCopyPromptAsync(uri, operation, then);
									}
								});
								break;
							}
							case Always: {
								printVoucherCopy(uri, VoucherRecipient.Customer, operation, new CompletionCallback() {
									@Override
									public void completed() {
										if (then != null) then.completed();
									}
								});
								break;
							}
							case Never: {
								if (then != null) then.completed();
								break;
							}
						}
						break;
					}
					case Always: {
						printVoucherCopy(uri, VoucherRecipient.Commerce, operation, new CompletionCallback() {
							@Override
							public void completed() {
								handleCustomerCopyPolicy(uri, operation, then);
							}
						});
						break;
					}
				}
				break;
			}
		}
	}

	private void showCustomerCopyPrompt(Uri uri, String operation, CompletionCallback then) {
		cComponentsCommon common = cComponentsCommon.INSTANCE;
		// Only an OK answer prints the customer copy; any other result completes without printing.
		pQuestion.RunNoModal(common.getMasterLanguageString("Informacion_al_usuario"),
				common.getMasterLanguageString("PRINT_CUSTOMER_COPY"),
				mContext,
				30, (sender, dialogResult) -> handleCustomerCopyReprint(uri, operation, then, sender, dialogResult));
	}

	private void showCustomerCopyPromptAsync(Uri uri, String operation, CompletionCallback then) {
		cComponentsCommon common = cComponentsCommon.INSTANCE;
		// Same prompt as showCustomerCopyPrompt; only the handler differs, and it behaves the same
		// way.
		pQuestion.RunNoModal(common.getMasterLanguageString("Informacion_al_usuario"),
				common.getMasterLanguageString("PRINT_CUSTOMER_COPY"),
				mContext,
				30, (sender, dialogResult) -> handleCustomerCopyOnDisplay(uri, operation, then, sender, dialogResult));
	}

	private void handleCustomerCopyReprint(Uri uri, String operation, CompletionCallback then, Object sender, pQuestion.DialogResult dialogResult) {
		// OK prints the customer copy and then completes; any other answer completes at once.
		if (dialogResult == pQuestion.DialogResult.OK) {
			printVoucherCopy(uri, VoucherRecipient.Customer, operation, new CompletionCallback() {
				@Override
				public void completed() {
					if (then != null) then.completed();
				}
			});
		} else {
			if (then != null) then.completed();
		}
	}

	private void handleCustomerCopyPolicy(Uri uri, String operation, CompletionCallback then) {
		// Runs after the merchant copy when both copies are requested, applying the customer
		// setting in the same way printVoucher does for a single customer copy.
		switch (getPrintCustomerVoucher()) {
			case Never:
				if (then != null) then.completed();
				break;
			case Ask:
				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new Runnable() {
					@Override
					public void run() {
						showCustomerCopyPromptOnMain(uri, operation, then);
					}
				});
				break;
			case Always:
				printVoucherCopy(uri, VoucherRecipient.Customer, operation, new CompletionCallback() {
					@Override
					public void completed() {
						if (then != null) then.completed();
					}
				});
				break;
		}
	}

	private void showCustomerCopyPromptOnMain(Uri uri, String operation, CompletionCallback then) {
		cComponentsCommon common = cComponentsCommon.INSTANCE;
		// Third copy of the customer prompt, used after a merchant copy; its handler prints on OK
		// and completes otherwise.
		pQuestion.RunNoModal(common.getMasterLanguageString("Informacion_al_usuario"),
				common.getMasterLanguageString("PRINT_CUSTOMER_COPY"),
				mContext,
				30, (sender, dialogResult) -> handleCustomerCopyConfirmed(uri, operation, then, sender, dialogResult));
	}

	private void handleCustomerCopyConfirmed(Uri uri, String operation, CompletionCallback then, Object sender, pQuestion.DialogResult dialogResult) {
		if (dialogResult == pQuestion.DialogResult.OK) {
			printVoucherCopy(uri, VoucherRecipient.Customer, operation, new CompletionCallback() {
				@Override
				public void completed() {
					if (then != null) then.completed();
				}
			});
		} else {
			if (then != null) then.completed();
		}
	}

	private void handleCustomerCopyOnDisplay(Uri uri, String operation, CompletionCallback then, Object sender, pQuestion.DialogResult dialogResult) {
		if (dialogResult == pQuestion.DialogResult.OK) {
			printVoucherCopy(uri, VoucherRecipient.Customer, operation, new CompletionCallback() {
				@Override
				public void completed() {
					if (then != null) then.completed();
				}
			});
		} else {
			if (then != null) then.completed();
		}
	}

	public final void sendAdjustAndRespond(final double _total, final Double _gratuity, final String ocre, cTicket.PaymentStructCommon paymentInfo, final ResponseCallback callback) {
		// Adds one delayed hop on top of the not-supported answer; null data would force
		// requestCode to -1.
		sendAdjust_internal(_total,_gratuity,ocre,paymentInfo, new ResponseCallback() {
			@Override public void onResult(int requestCode, boolean resultCode, Object data) {
				if (data==null) requestCode = -1;
				SendResponseCallback(callback,true,requestCode,resultCode,data);
			}
		});
	}

	public final void beginClose(ResponseCallback callback) {
		cCore core = cCore.INSTANCE;
		setDialogStatus(cComponentsCommon.INSTANCE.getMasterLanguageString(PAY_FOUND_FOLLOW_INSTRUCTIONS), cExporterPaymentSkeleton.StatusKind.Normal);
		setDialogStatusMain(core.getMasterLanguageString(PAYMENT_MESSAGE),cExporterPaymentSkeleton.StatusKind.Normal);
		// Closing in batch is not offered by this driver, so the request is answered with the
		// not-supported message.
		sendUnsupportedOperation(callback);
	}

	public final void beginVoid(final double _total, final String ticket, cTicket.PaymentStructCommon paymentInfo, final ResponseCallback callback) {
		cCore core = cCore.INSTANCE;
		setDialogStatus(cComponentsCommon.INSTANCE.getMasterLanguageString(PAY_FOUND_FOLLOW_INSTRUCTIONS), cExporterPaymentSkeleton.StatusKind.Normal);
		setDialogStatusMain(core.getMasterLanguageString(PAYMENT_MESSAGE),cExporterPaymentSkeleton.StatusKind.Normal);
		// Dialog texts are set before voidWithCallback because sendVoidIntent launches the app
		// straight away.
		voidWithCallback(_total,ticket,paymentInfo, callback);
	}

	public final void voidWithCallback(final double _total, final String ticket, cTicket.PaymentStructCommon paymentInfo, final ResponseCallback callback) {
		// Adds one delayed main-looper hop between the void launcher and doVoid's callback.
		sendVoidIntent(_total,ticket,paymentInfo, new ResponseCallback() {
			@Override public void onResult(int requestCode, boolean resultCode, Object data) {
				if (data==null) requestCode = -1;
				SendResponseCallback(callback,true,requestCode,resultCode,data);
			}
		});
	}

	public final void beginPostAuth(double _total, Double _gratuity, String ticket, cTicket.PaymentStructCommon paymentInfo, ResponseCallback callback) {
		cCore core = cCore.INSTANCE;
		setDialogStatus(cComponentsCommon.INSTANCE.getMasterLanguageString(PAY_FOUND_FOLLOW_INSTRUCTIONS), cExporterPaymentSkeleton.StatusKind.Normal);
		setDialogStatusMain(core.getMasterLanguageString(PAYMENT_MESSAGE),cExporterPaymentSkeleton.StatusKind.Normal);
		// Leads to sendAdjust_internal, which always answers with the not-supported message.
		sendAdjustAndRespond(_total,_gratuity,ticket,paymentInfo, callback);
	}

	public boolean sendToSecondDisplay() {
		// Only "Y" routes launches to the second screen; the "N" default and any other value
		// return false, and a null value throws in this switch.
		String v = getField("secondDisplay").value;
		switch (v) {
			case "Y":
				return true;
			default:
				return false;
		}
	}

	public final void runTestCommand(ResponseCallback responseCallback) {
		// Passes requestCode and data through unchanged after one more delayed hop; the first
		// argument is not read by the launcher.
		sendTestCommand_internal(false,new ResponseCallback() {
			@Override public void onResult(int requestCode, boolean resultCode, Object data) {
				SendResponseCallback(responseCallback,true,requestCode,resultCode,data);
			}
		});
	}

	public final void reprintFromInfo(cTicket.PaymentStructCommon paymentInfo, ResponseCallback callback) {
		// Prints again from the stored paymentResponse, which carries currencyFpos, using the
		// operation saved with it. A null paymentInfo prints nothing but still reports success.
		if (paymentInfo != null) {
			Gson gs = new Gson();
			VivaWalletInfoExtra infoExtra = gs.fromJson(paymentInfo.infoExtra, VivaWalletInfoExtra.class);
			Uri originalData = Uri.parse(infoExtra.paymentResponse);

			printVoucher(originalData, VoucherRecipient.Both, infoExtra.OPERATION, new CompletionCallback() {
				@Override
				public void completed() {
					SendResponseCallback(callback,true,-1,true,null);
				}
			});
		} else {
			SendResponseCallback(callback,true,-1,true,null);
		}
	}

	public final void reprintWithCallback(cTicket.PaymentStructCommon paymentInfo, ResponseCallback respondCallback) {
		reprintFromInfo(paymentInfo, new ResponseCallback() {
			@Override public void onResult(int requestCode, boolean resultCode, Object data) {
				// resultCode is always true here and data null, so requestCode becomes -1 and
				// doReprint reports Success.
				if (data==null) requestCode = -1;
				SendResponseCallback(respondCallback,true,requestCode,resultCode,data);
			}
		});
	}

	public final void beginReprint(cTicket.PaymentStructCommon paymentInfo, ResponseCallback callback) {
		cCore core = cCore.INSTANCE;
		setDialogStatus(cComponentsCommon.INSTANCE.getMasterLanguageString(PAY_FOUND_FOLLOW_INSTRUCTIONS), cExporterPaymentSkeleton.StatusKind.Normal);
		setDialogStatusMain(core.getMasterLanguageString(PAYMENT_MESSAGE),cExporterPaymentSkeleton.StatusKind.Normal);
		reprintWithCallback(paymentInfo, callback);
	}

	@Override
	public void onDismissDialog() {
		// Called by the base class when the dialog closes; deviceDisconnect has an empty body, so
		// nothing is released.
		deviceDisconnect();
	}

	private static final String ACTION_VIEW = "android.intent.action.VIEW";
	/**
	 * Display id used for the current launch, or -1 when only one display exists; each launcher
	 * recomputes it before use.
	 */
	public int secondDisplayId = -1;

	private static final String OPERATION_SALE = "SALE";
	private static final String OPERATION_PRE_AUTH = "PREAUTH";
	private static final String OPERATION_POST_AUTH = "POSTAUTH";
	private static final String OPERATION_RETURN = "RETURN";
	private static final String OPERATION_ACTIVATE = "ACTIVATION";
	private static final String OPERATION_VOID = "VOID";

	/**
	 * Formats with two decimals and swaps a decimal comma for a dot, so 12.5 gives "12.50" in any
	 * locale. Any exception returns "0.00".
	 */
	public String getAmountString(double _total) {
		DecimalFormat formatter = new DecimalFormat("0.00");
		try {
			Object amountObject = formatter.format(_total);
			if (amountObject != null) {
				return amountObject.toString().replace(',', '.');
			}
		} catch (Exception ex) {
		}
		return "0.00";
	}

	@Override
	public Boolean isPaymentEnabled(Context context) {

		return true;
	}

	private static final String DEVICE_LOCATING = "PAY_DEVICE_LOCATING";

	private static final String DEVICE_ADJUSTING = "PAY_DEVICE_ADJUSTING";

	private static final String PAY_FOUND_FOLLOW_INSTRUCTIONS = "PAY_FOUND_FOLLOW_INSTRUCTIONS";
	private static final String PAYMENT_MESSAGE = "PAY_MAIN_MESSAGE_TRANSACTION";

	private static final String OPERATION_NOT_SUPPORTED = "I2_OPERATION_NOT_SUPPORTED";

	private static final String DEVICE_CLOSING = "PAY_DEVICE_CLOSING";

	private static final String DEVICE_REPRINT = "PAY_DEVICE_REPRINTING";

	private static final String DEVICE_VOIDING = "PAY_DEVICE_VOIDING";

	/**
	 * Shape of the JSON kept in the payment's infoExtra: operation code, currency symbol,
	 * reference for cancels, receipt texts, tip as a decimal string, and the full result URI with
	 * currencyFpos appended.
	 */
	public static class VivaWalletInfoExtra {
		public String OPERATION;
		public String currency;
		public String refundId;
		public String merchantReceiptPAN;
		public String cardholderReceiptText;
		public String merchantReceiptText;
		public String tipAmount;
		public String paymentResponse;
	}

	// ISV fee in cents: configured percentage of the total plus a configured fixed amount
	public final int calculateIsvAmount(double _total) {
		// Both settings are strings; a missing or unparsable value counts as 0, and when both are
		// 0 the fee is 0. For "200" and "50" with a total of 50.0: percentage 2.0, 50*2.0/100 =
		// 1.0, fixed 0.5, and (1.0+0.5)*100 = 150. The final cast truncates any fraction.
		String isvPercentage = fpConfigData.getVivaWalletIsvPercentage();
		String isvFixedAmount = fpConfigData.getVivaWalletIsvFixedAmount();
		double percentage = 0;
		try {
			percentage = Double.parseDouble(isvPercentage)/100;
		} catch (Exception ex) {}
		double fixedAmount = 0;
		try {
			fixedAmount = Double.parseDouble(isvFixedAmount)/100;
		} catch (Exception ex) {}
		if (fixedAmount==0 && percentage==0) return 0;
		return (int) (( (_total * percentage/100) + fixedAmount ) * 100);
	}

}
