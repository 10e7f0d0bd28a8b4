/*
 * Runs the kiosk sales screen, an activity that keeps one open sdTicket in `ticket` while a
 * product grid (cKioskProducts) and a ticket view (cTicketView) edit it. onCreate reads the launch
 * extras and builds the layout. It then creates a new ticket, recovers the ticket on a table code,
 * or shows a stored one. When the ticket view reports the ticket through onTicketReaded, the
 * ticket is stored and busyFlag is set, and the product, barcode and card handlers check that flag
 * before acting. Charging runs checkPrinterThenCobro, then ShowFastCobroContinue, then
 * ShowFastCobroContinue2, and cobroSemaphore allows one charge at a time. The close paths (delete,
 * unlock, save or charge) end with setResult and finish, while the static busyLock guards the
 * shared busyDialog and `closing` stops a close from starting twice.
 */
package com.selvorix.pos.kiosk;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.components.cCustomViewPager;
import com.selvorix.base.components.devices.fpBaseDevice;
import com.selvorix.base.components.devices.fpDeviceMagnetic;
import com.selvorix.base.components.devices.fpDeviceScanner;
import com.selvorix.base.components.forms.inoutBusy;
import com.selvorix.base.components.forms.inoutToast;
import com.selvorix.base.components.fpActionBar;
import com.selvorix.base.components.viewlib.TemplateManager;
import com.selvorix.base.gateway.fpGatewayMessage;
import com.selvorix.cloud.commons.structs.setup.cCustomer;
import com.selvorix.components.messages.ContentBox;
import com.selvorix.pos.R;
import com.selvorix.pos.assist.MessageDialogs;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cFastPayment;
import com.selvorix.pos.cGenericActivity;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.components.kiosk.cKioskProducts;
import com.selvorix.pos.components.sales.cTicketView;
import com.selvorix.pos.database.cDBUsers;
import com.selvorix.pos.exporters.cExporterPaymentSkeleton;
import com.viewpagerindicator.CirclePageIndicator;
import java.util.ArrayList;
import java.util.Timer;
import java.util.concurrent.Semaphore;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.RelativeLayout;
import androidx.cardview.widget.CardView;
import com.selvorix.base.common.pBounceInterpolator;
import com.selvorix.base.common.pImage;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.pos.cMain;
import com.selvorix.pos.commons.persistence.cPersistDepartments;
import com.selvorix.pos.commons.persistence.cPersistKiosk;
import com.selvorix.pos.commons.persistence.cPersistProducts;
import com.selvorix.pos.commons.persistence.cPersistTiposServicio;
import com.selvorix.pos.commons.persistence.sdTicketLine;
import com.selvorix.pos.components.sales.cSalesProductsAdapterItem;
import com.selvorix.pos.themes.api.cInterface;
import com.selvorix.pos.commons.persistence.TicketTotals;
import android.app.Activity;
import com.selvorix.base.common.pDateRange;
import com.selvorix.base.common.pLogger;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.components.devices.fpDevicePrinter;
import com.selvorix.base.components.devices.fpDevicePrinterStatus;
import com.selvorix.base.components.viewlib.CustomViewEngine;
import com.selvorix.pos.assist.aProductsHelper;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cZReport;
import com.selvorix.pos.commons.persistence.dDevices;
import com.selvorix.pos.commons.structs.ZData;
import com.selvorix.pos.commons.syncro.syTickets;
import com.selvorix.pos.components.cPrintParser;
import com.selvorix.pos.database.cDBTicket;
import com.selvorix.pos.helpers.cSalesSecureExit;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.WindowManager;
import androidx.appcompat.app.AlertDialog;
import com.selvorix.components.core.CommonFunctions;
import com.selvorix.pos.commons.persistence.cProduction;
import com.selvorix.pos.helpers.cSalesZoneSelector;
import android.os.Bundle;
import com.selvorix.pos.TicketNumbers;
import com.selvorix.pos.commons.persistence.TicketCashBoxUtils;
import com.selvorix.pos.commons.persistence.sdTicketPayment;
import com.selvorix.pos.database.cDBCurrencies;
import com.selvorix.pos.database.cPersistMedios;
import com.selvorix.pos.pConfigurationLauncher;
import com.selvorix.pos.pPayment;
import com.selvorix.pos.pUserLogin;
import com.selvorix.base.data.fpRegionData;
import android.view.Gravity;
import android.view.KeyEvent;
import androidx.appcompat.widget.AppCompatImageView;
import com.selvorix.base.common.pPipes;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.pos.commons.persistence.cPersistPaymentMethods;
import com.selvorix.pos.components.sales.TicketUserLockHelper;
import android.annotation.SuppressLint;
import com.selvorix.base.common.advCursor;
import com.selvorix.base.common.DateFormatter;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.DataSourceCloser;
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory;
import com.selvorix.pos.commons.persistence.cTranslations;
import com.selvorix.pos.commons.persistence.QueryCursorLoader;
import com.selvorix.pos.fiscalization.Transmission;
import android.content.res.Configuration;
import com.selvorix.pos.adyen.AdyenNyc1;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.selvorix.pos.components.cAdSales;
import com.selvorix.pos.pBackupRestore;
import android.view.MotionEvent;
import android.widget.Spinner;
import com.selvorix.base.common.pCommonUI;
import com.selvorix.pos.cloud.components.cCountriesFiller;
import com.selvorix.pos.database.cCountryFillerDomain;
import com.selvorix.pos.database.cDocumentKindFiller;
import java.util.TimerTask;
import android.database.Cursor;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.inputmethod.InputMethodManager;
import androidx.annotation.NonNull;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.restful.setup.download.cRestfulGetPriceLevels;
import com.selvorix.pos.commons.syncro.syClientes;
import com.selvorix.pos.database.cDBCustomers;
import com.selvorix.pos.helpers.cEndSaleBox;
import com.selvorix.pos.server.data.Customers;

/**
 * Activity for one kiosk order. Its close paths return result code 1 with an Intent whose
 * LASTACTION extra tells the caller how it ended: "D" after an empty ticket is deleted, "P" after
 * CerrarPantalla saves it, "C" after a charge, and "LOCK" from ForceCerrarPantalla. CAJA and
 * CODIGO identify the ticket when one is kept, and are blank and 0 otherwise.
 */
public class pKioskSales extends cGenericActivity {

	/**
	 * Listener type stored in popupListener by setOnCreatePopupViewListener, which receives an
	 * action bar when a popup view is created.
	 */
	public interface CreatePopupViewListener {
		void OnShow(fpActionBar actionBar);
	}

	public interface OnCompletedListener {
		void onCompleted();
	}

	public interface OnCompletedResultListener {
		void completed(boolean result);
	}

	public static final String TAG = "pKioskSales";
	public static final int START_PAGE=1;
	public static Integer 		BOLETA_INDEX=0;
	public Context				context;
	public cTicketView			ticketView;
	/**
	 * The order being edited. It is null until the ticket view reports it through onTicketReaded,
	 * and each close path sets it back to null before finish. Handlers that touch lines or the
	 * header test it first, often through getTicketObject.
	 */
	public sdTicket				ticket;
	public cKioskProducts		kioskProducts;
	public String				caja;
	/**
	 * Ticket number taken from the CODIGO extra. A value of -1 makes onCreate and
	 * openOrCreateTicket create a new ticket, and any other value loads that number.
	 * CerrarPantalla_Internal uses a value above -1 to unlock the stored ticket when no ticket
	 * object is held.
	 */
	public Integer				registerId;
	public String				lastCode;
	public String				lastName;
	/**
	 * Language id from the LANGUAGE extra, -1 when it is absent. translateLabel returns the
	 * untranslated text for -1 or for the default language, and the value is also passed to the
	 * grid, the ticket views and pKioskNumber.
	 */
	public int					language;
	/**
	 * Price level from the TARIFA extra. When it is set, onTicketReaded re-rates the freshly
	 * loaded ticket with it before handing the rate to the product grid. In digital-menu mode
	 * setupLayout gives it to the grid directly.
	 */
	public String				rateName;
	public String				zoneName;
	public Object				AdyenManager;
	public fpDeviceScanner scanner;
	public fpDeviceMagnetic magnetico;
	public cCustomViewPager		viewPager;
	public LinearLayout			ticketPanel;
	protected Intent 			callingIntent;
	public LinearLayout			customerPanel;
	public LayoutPagerAdapter	pagesAdapter;
	public CirclePageIndicator	pageIndicator;
	public LinearLayout			mainPanel;
	public LinearLayout			checkPanel;
	public LinearLayout			cancelPanel;
	public LinearLayout			bannerPanel;
	public TextView				bannerText;
	public TextView				hintText;
	public String				customer;
	protected Object			syncToken;
	public Boolean				firstLoad = Boolean.TRUE;
	public Boolean				IS_ONPAUSE_NOW = Boolean.FALSE;
	public boolean				busy = false;
	/**
	 * Set when the ticket has been saved on the way out (in CerrarPantalla_Internal and onPause),
	 * so the save-and-lock in onPause and onStop does not run a second time. onResume clears it
	 * when the screen comes back.
	 */
	protected boolean			SAVED = false;
	/**
	 * Cleared when request 20 returns. onStop skips its save-and-lock while this is true, so a
	 * ticket being charged elsewhere is not saved over.
	 */
	public boolean				IS_COBRANDO_NOW = false;
	/**
	 * While true, onPause and onStop both skip saving and locking the open ticket.
	 */
	public boolean				IS_CREANDO_NOW = false;
	/**
	 * Set by doAction before opening the customer list and cleared by onActivityResult for request
	 * 100. In between, onPause and onStop leave the ticket unsaved, so opening the list does not
	 * lock it.
	 */
	public boolean				IS_CLIENTE_NOW = false;
	public inoutBusy			busy_dialog = null;
	public	Timer 				timerCheck=null;
	public boolean				orderDispatched = false;
	public String 				code="";

	/**
	 * Serial-input handler that resolves a code first as a customer card and then as a user card.
	 * It acts only while busyFlag is set, and it posts its work to mainPanel so that the database
	 * lookups and the view changes run on the UI thread.
	 */
	public fpBaseDevice.OnSerialReceiverListener SerialListener = new fpBaseDevice.OnSerialReceiverListener () {
		@Override
		public void onSerialReceived(final String Code) {
			// Reads that arrive while busyFlag is false, before a ticket is ready or while one is
			// being created, are dropped without any message.
			if (getBusyFlag(pKioskSales.this)) {
				if (mainPanel!=null) {
					mainPanel.post(new Runnable() {				 
						public void run() {
							// A customer card takes precedence: the customer is attached to the
							// open ticket, and the user-card branch below is not tried.
							ContentValues dc=cTicket.GetClienteByTarjeta(Code);
							if (dc!=null) {
								if (getTicketObject(pKioskSales.this)!=null) ticketView.setCliente(dc);							
							} else {
								boolean isTraining=false;
								// The code is not a customer card, so it is looked up as a user
								// card. An unknown card only shows an alert and changes nothing.
								ContentValues cv=cTicket.GetUsuarioByTarjeta(Code);
								if (cv==null) {
									MessageDialogs.showAlert(new fpGatewayMessage(getActivityContext(pKioskSales.this)),pEnum.MessageKind.Alert,R.string.La_tarjeta_no_continene_una_codificacion_valida,"");
									return;								
								}
								// TipoAcceso "T" marks a training user. The login is refused when
								// this flag differs from the session's current training mode, and
								// the session user is then left unchanged.
								isTraining = (cv.getAsString("TipoAcceso").equals("T"));
								cMainObject mainObject=cMainObject.INSTANCE;

								if (mainObject.getTRAINING()!=isTraining) {
									MessageDialogs.showAlert(new fpGatewayMessage(getActivityContext(pKioskSales.this)),pEnum.MessageKind.Alert,R.string.Tipo_de_usuario_no_compatible,"");
									return;
								}
								// Switches the session user. Code, name and photo are copied into
								// cMainObject, the user is replicated, and the code is stored
								// under the "lastuser" preference with a synchronous commit.
								// Cached permissions are then cleared for the new user.
								mainObject.setUSUARIO(cv.getAsString("Codigo"));
								mainObject.setUSUARIO_NOMBRE(cv.getAsString("Nombre"));
								mainObject.setUSUARIO_FOTO(cv.getAsByteArray("Imagen"));
								if (cv.getAsString("TipoAcceso").equals("T")==true) {
									mainObject.setTRAINING(true);
								} else {
									mainObject.setTRAINING(false);
								}
								inoutToast.ShowLoginLongToast(cCommon.getLanguageString(R.string.loginexito));
								cCommon.ReplicateUser();
								SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mainObject.getContext()).edit();
								editor.putString("lastuser", cv.getAsString("Codigo"));
								editor.commit();
								cDBUsers.clearPermissions();
								// An open ticket takes the new user as its creating user, both the
								// code and the display name.
								if (getTicketObject(pKioskSales.this)!=null) {
									ticket.GetCabecera().setUsuarioCreacion(mainObject.getUSUARIO());
									ticket.GetCabecera().setUsuarioCreacion_Nombre(mainObject.getUSUARIO_NOMBRE());
								}
							}
						}
					}); 
				}
			}
		}
	};

	/**
	 * Proximity-reader handler, added by OpenDevices and removed by CloseDevices when a PRX device
	 * is configured. Like SerialListener it handles customer and user cards. It also treats the
	 * sequence returned by cCommon.GetPRXEmptySequence as a trigger for the configured
	 * sales-screen behaviour.
	 */
	public cCommon.IPRXReceiver prxListener = new cCommon.IPRXReceiver() {
		@Override
		public void DataReceived(final String Code) {
			if (getBusyFlag(pKioskSales.this)) {
				if (mainPanel!=null) {
					mainPanel.post(new Runnable() {
						public void run() {
							ContentValues dc=cTicket.GetClienteByTarjeta(Code);
							if (dc!=null) {
								if (getTicketObject(pKioskSales.this)!=null) ticketView.setCliente(dc);
							} else {
								// The empty sequence does nothing for the ADMIN user. For anyone
								// else, the listener first removes itself from the PRX device, so
								// no later read reaches this screen, and then applies
								// GetPRXSalesScreenBehavior.
								if (pBasics.isEquals(cCommon.GetPRXEmptySequence(),Code)) {
									cMainObject mainObject=cMainObject.INSTANCE;
									if (pBasics.isEquals(mainObject.getUSUARIO(),"ADMIN")) {
										return;
									}
									if (cCommon.IsPRXDeviceConfigured()) cCommon.RemovePRXDeviceCallback(pKioskSales.this.prxListener);
									switch (cCommon.GetPRXSalesScreenBehavior()) {
										// ParkReceipt closes through closeTicket, which saves a
										// ticket that has lines and deletes an empty one. It then
										// clears the session user's code, name and photo.
										case ParkReceipt :
											accessResetSales(pKioskSales.this);
											mainObject.setUSUARIO("");
											mainObject.setUSUARIO_NOMBRE("");
											mainObject.setUSUARIO_FOTO(null);
											return;
										// TenderReceipt starts charging when the ticket has lines,
										// passing an empty method and restart false. An empty
										// method finds no row in getFastCobroKind, so the charge
										// falls back to Cash. With no ticket or no lines, the
										// screen closes and the session user is cleared.
										case TenderReceipt:
											if (getTicketObject(pKioskSales.this)!=null && ticket.GetLineasTicket().size()>0) {
												checkPrinterThenCobro("",Boolean.FALSE);
												return;
											}
											closeTicket();
											mainObject.setUSUARIO("");
											mainObject.setUSUARIO_NOMBRE("");
											mainObject.setUSUARIO_FOTO(null);
											return;
										// Any other behaviour falls through, and the empty
										// sequence is then looked up as a user card like any other
										// code.
										default:
											break;
									}
								}
								boolean isTraining=false;
								ContentValues cv=cTicket.GetUsuarioByTarjeta(Code);
								// An unknown card shows an alert that does not block the screen.
								// When the alert is dismissed, the ticket is closed through
								// closeTicket and the session user is cleared.
								if (cv==null) {
									fpGatewayMessage pDialog=new fpGatewayMessage(getActivityContext(pKioskSales.this));
									pDialog.setKind(pEnum.MessageKind.Alert);
									pDialog.setMessage(cCommon.getLanguageString(R.string.La_tarjeta_no_continene_una_codificacion_valida_para_usarse_en_el_empleado_));
									pDialog.setExtendedInfo("");
									pDialog.setOnDialogResult(new fpGatewayMessage.OnDialogResult() {
										@Override
										public void onResult(Object msgObject, Boolean continua) {
											accessResetSales(pKioskSales.this);
											cMainObject mainObject=cMainObject.INSTANCE;
											mainObject.setUSUARIO("");
											mainObject.setUSUARIO_NOMBRE("");
											mainObject.setUSUARIO_FOTO(null);
										}
									});
									pDialog.RunNoModal();
									return;
								}
								isTraining = (cv.getAsString("TipoAcceso").equals("T"));
								cMainObject mainObject=cMainObject.INSTANCE;
								if (mainObject.getTRAINING()!=isTraining) {
									MessageDialogs.showAlert(new fpGatewayMessage(getActivityContext(pKioskSales.this)),pEnum.MessageKind.Alert,R.string.Tipo_de_usuario_no_compatible,"");
									return;
								}
								mainObject.setUSUARIO(cv.getAsString("Codigo"));
								mainObject.setUSUARIO_NOMBRE(cv.getAsString("Nombre"));
								mainObject.setUSUARIO_FOTO(cv.getAsByteArray("Imagen"));
								if (cv.getAsString("TipoAcceso").equals("T")==true) {
									mainObject.setTRAINING(true);
								} else {
									mainObject.setTRAINING(false);
								}
								inoutToast.ShowLoginLongToast(cCommon.getLanguageString(R.string.loginexito));
								cCommon.ReplicateUser();
								SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mainObject.getContext()).edit();
								editor.putString("lastuser", cv.getAsString("Codigo"));
								editor.commit();
								cDBUsers.clearPermissions();
								if (getTicketObject(pKioskSales.this)!=null) {
									ticket.GetCabecera().setUsuarioCreacion(mainObject.getUSUARIO());
									ticket.GetCabecera().setUsuarioCreacion_Nombre(mainObject.getUSUARIO_NOMBRE());
								}
							}
						}
					});
				}
			}
		}
	};

	/**
	 * Pager adapter over the fixed pageViews array. Each position maps to the LinearLayout at that
	 * index, which is added at child index 0 when instantiated and removed when destroyed. The
	 * adapter keeps no state of its own, so saveState returns null and restoreState ignores its
	 * input.
	 */
	public class LayoutPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return pageViews.length;
		}
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((LinearLayout) object);
		}
		@Override
		public Object instantiateItem(View container, int position) {
			LinearLayout v= pageViews[position];
			((ViewPager) container).addView(v, 0);
			return v;		
		}	 
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The view itself is the key object returned by instantiateItem, so matching is a
			// plain identity test.
			return view == ((LinearLayout) object);
		}
		@Override
		public void finishUpdate(View container) {
		}
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}
		@Override
		public Parcelable saveState() {
			return null;
		}
		@Override
		public void startUpdate(View container) {
		}	 
	}

	/**
	 * Page slots read by LayoutPagerAdapter. getCount reports the array length, so the pager has
	 * two pages whether or not both slots are filled.
	 */
	public LinearLayout[] 		pageViews =  new LinearLayout[2];
	/**
	 * A separate one-permit semaphore. The charging code in this class acquires cobroSemaphore,
	 * not this one.
	 */
	public final Semaphore cobrarSemaphore = new Semaphore(1, true);
	/**
	 * Result of the latest getFastCobroKind call. It is reset to NotAnalyzed at the start of each
	 * call before the lookup.
	 */
	protected cFastPayment.FastCobroKindEnum mFastCobroKind=cFastPayment.FastCobroKindEnum.NotAnalyzed;
	/**
	 * Payment-terminal exporter for the card branch of ShowFastCobroContinue2. It is set when a
	 * payment gateway device is configured, given to cFastPayment, and set back to null as soon as
	 * the charge reports a result.
	 */
	public cExporterPaymentSkeleton paymentExporter = null;
	public Thread paymentThread = null;
	public CreatePopupViewListener createPopupViewListener = null;
	/**
	 * Shared with saveNewCustomerContinue. OPERATION_IN_PROGRESS is polled until the insert
	 * listener clears it, and IS_LAST_OPERATION_OK with CREATE_OPERATION_NEW_CODE carries the
	 * outcome and any new code the server assigned.
	 */
	protected boolean IS_LAST_OPERATION_OK = false;
	protected boolean OPERATION_IN_PROGRESS = false;
	protected String CREATE_OPERATION_NEW_CODE = null;

	public static Context getActivityContext(pKioskSales sales) {
		return sales.context;
	}

	public static int accessLanguage(pKioskSales sales) {
		return sales.language;
	}

	public static String accessZoneName(pKioskSales sales) {
		return sales.zoneName;
	}

	public static String accessRateName(pKioskSales sales) {
		return sales.rateName;
	}

	public static void assignKioskProducts(pKioskSales sales, cKioskProducts products) {
		sales.kioskProducts = products;
	}

	public static void assignTicketView(pKioskSales sales, cTicketView view) {
		sales.ticketView = view;
	}

	public static void assignOrderDispatched(pKioskSales sales, boolean value) {
		sales.orderDispatched = value;
	}

	/**
	 * Collects the text of each template item that has an AccessText, skipping text equal to the
	 * literal "null". Items that hold only an image add nothing. Accion_PrintXInternal sends the
	 * resulting list to pLogger after rendering the employee X template.
	 */
	public static ArrayList<String> GetTextFromCreatedItems(TemplateManager.TemplatePreview preview) {
		ArrayList<String> list = new ArrayList<>();
		for (TemplateManager.TemplateCreatedItem item : preview.TCI) {
			Bitmap bitmap = item._Image;
			TemplateManager.AccessText text = item._AccessText;
			if (text != null && !pBasics.isEquals(text.getText(), "null")) {
				list.add(item._AccessText.getText());
			}
		}
		return list;
	}

	public static void assignBusy(pKioskSales sales, boolean value) {
		sales.busy = value;
	}

	/**
	 * Writes customerTag, which RecoverOrCreateTicket uses to hold a zone code. The `customer`
	 * field is not touched.
	 */
	public static void assignCustomer(pKioskSales sales, String value) {
		sales.customerTag = value;
	}

	public static void assignTicket(pKioskSales sales, sdTicket ticket) {
		sales.ticket = ticket;
	}

	/**
	 * Delegates to closeTicket, so the result is true only when no ticket was open and the screen
	 * was force-closed. It is false when a delete or save was started and false when the call was
	 * ignored.
	 */
	public static boolean accessResetSales(pKioskSales sales) {
		return sales.closeTicket();
	}

	public static void accessProcessInput(pKioskSales sales, String value) {
		sales.openOrCreateTicket(value);
	}

	/**
	 * Runs closeWithConfirmation. The inactivity timer calls it with true once the user confirms
	 * abandoning the order.
	 */
	public static void accessRefreshView(pKioskSales sales, boolean value) {
		sales.closeWithConfirmation(value);
	}

	public static String accessComposeText(pKioskSales sales, String first, String second) {
		return sales.translateLabel(first, second);
	}

	/**
	 * Returns calculateTips. In automatic tip mode that method also appends a tip payment line to
	 * the ticket, so this call changes the ticket as well as returning a number.
	 */
	public static double accessTicketAmount(pKioskSales sales, sdTicket ticket) {
		return sales.calculateTips(ticket);
	}

	/**
	 * Shows the read-barcode panel through showCodabarReading, with the first argument as the
	 * article code and the second as its description.
	 */
	public static void accessHandleSelection(pKioskSales sales, String first, String second) {
		sales.showCodabarReading(first, second);
	}

	public static void accessCheckPrinterThenCobro(pKioskSales sales, String value, Boolean flag) {
		sales.checkPrinterThenCobro(value, flag);
	}

	/**
	 * Counts units through countTicketUnits, not lines, despite the accessor's name.
	 */
	public static int accessTicketLineCount(pKioskSales sales, sdTicket ticket) {
		return sales.countTicketUnits(ticket);
	}

	/**
	 * Runs checkPrinterStatus, which asks about the printer and hands the ticket to
	 * FiscalPrinterStatusListener.
	 */
	public static void accessUpdateTicket(pKioskSales sales, sdTicket ticket) {
		sales.checkPrinterStatus(ticket);
	}

	/**
	 * Runs saveAndPrintProforma, which prints or saves a proforma and then closes the screen.
	 */
	public static void accessProcessTicket(pKioskSales sales, sdTicket ticket) {
		sales.saveAndPrintProforma(ticket);
	}

	public static cCustomer accessCreateCustomer(pKioskSales sales, ContentValues values, String idRate, String discount) {
		return sales.createCustomerFromValues(values, idRate, discount);
	}

	/**
	 * Runs searchCustomers. That method closes the given box once a single match has been
	 * confirmed by the user.
	 */
	public static void accessShowContent(pKioskSales sales, String value, ContentBox box) {
		sales.searchCustomers(value, box);
	}

	/**
	 * Both accessors return the same static busyLock, so code that synchronizes through either one
	 * is excluded by the other.
	 */
	public static Object getSyncObject() {
		return busyLock;
	}

	public static Object getBusyLock() {
		return busyLock;
	}

	// Scales the banner and the action buttons to the kiosk model and orientation
	private void adjustLayoutSizes() {
		// Slim kiosks set the banner to 35sp. In forced portrait they also shrink the three action
		// icons to 35dp and the button texts to 13sp; otherwise only the button texts change, to
		// 14sp.
		if (pBasics.isSlimKiosk()) {
			if (pBasics.isForcedPortrait()) {
				((TextView) findViewById(R.id.kiosk_text_banner)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 35.0F);
				((ImageView) findViewById(R.id.kiosk_button_cancel_image))
						.setLayoutParams(new LinearLayout.LayoutParams(pBasics.dpToPx(this, 35),
						pBasics.dpToPx(this, 35)));
				((ImageView) findViewById(R.id.kiosk_button_customer_image))
						.setLayoutParams(new LinearLayout.LayoutParams(pBasics.dpToPx(this, 35),
						pBasics.dpToPx(this, 35)));
				((ImageView) findViewById(R.id.kiosk_button_check_image))
						.setLayoutParams(new LinearLayout.LayoutParams(pBasics.dpToPx(this, 35),
						pBasics.dpToPx(this, 35)));
				((TextView) findViewById(R.id.kiosk_button_cancel_text)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0F);
				((TextView) findViewById(R.id.kiosk_button_customer_text)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0F);
				((TextView) findViewById(R.id.kiosk_button_check_text)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0F);
				return;
			}
			((TextView) findViewById(R.id.kiosk_text_banner)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 35.0F);
			((TextView) findViewById(R.id.kiosk_button_cancel_text)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
			((TextView) findViewById(R.id.kiosk_button_customer_text)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
			((TextView) findViewById(R.id.kiosk_button_check_text)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
			return;
		}
		// Standard kiosks in forced portrait: non-plus-mini models get 35dp icons, 16sp texts and
		// a 40sp banner. Plus-mini models get 50dp icons and 20sp texts and keep the banner size
		// from the layout. In landscape only the banner is set, to 40sp.
		if (pBasics.isForcedPortrait()) {
			if (!pBasics.isPlusMiniKiosk()) {
				((TextView) findViewById(R.id.kiosk_text_banner)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 40.0F);
				((ImageView) findViewById(R.id.kiosk_button_cancel_image))
						.setLayoutParams(new LinearLayout.LayoutParams(pBasics.dpToPx(this, 35),
						pBasics.dpToPx(this, 35)));
				((ImageView) findViewById(R.id.kiosk_button_customer_image))
						.setLayoutParams(new LinearLayout.LayoutParams(pBasics.dpToPx(this, 35),
						pBasics.dpToPx(this, 35)));
				((ImageView) findViewById(R.id.kiosk_button_check_image))
						.setLayoutParams(new LinearLayout.LayoutParams(pBasics.dpToPx(this, 35),
						pBasics.dpToPx(this, 35)));
				((TextView) findViewById(R.id.kiosk_button_cancel_text)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
				((TextView) findViewById(R.id.kiosk_button_customer_text)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
				((TextView) findViewById(R.id.kiosk_button_check_text)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
				return;
			}
			((ImageView) findViewById(R.id.kiosk_button_cancel_image))
					.setLayoutParams(new LinearLayout.LayoutParams(pBasics.dpToPx(this, 50), pBasics.dpToPx(this, 50)));
			((ImageView) findViewById(R.id.kiosk_button_customer_image))
					.setLayoutParams(new LinearLayout.LayoutParams(pBasics.dpToPx(this, 50), pBasics.dpToPx(this, 50)));
			((ImageView) findViewById(R.id.kiosk_button_check_image))
					.setLayoutParams(new LinearLayout.LayoutParams(pBasics.dpToPx(this, 50), pBasics.dpToPx(this, 50)));
			((TextView) findViewById(R.id.kiosk_button_cancel_text)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0F);
			((TextView) findViewById(R.id.kiosk_button_customer_text)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0F);
			((TextView) findViewById(R.id.kiosk_button_check_text)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0F);
			return;
		}
		((TextView) findViewById(R.id.kiosk_text_banner)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 40.0F);
	}

	public static LinearLayout accessBannerPanel(pKioskSales sales) {
		return sales.bannerPanel;
	}

	public static String accessCaja(pKioskSales sales) {
		return sales.caja;
	}

	public static Integer accessRegisterId(pKioskSales sales) {
		return sales.registerId;
	}

	public static cKioskProducts accessKioskProducts(pKioskSales sales) {
		return sales.kioskProducts;
	}

	public static cTicketView getTicketView(pKioskSales sales) {
		return sales.ticketView;
	}
    /**
     * Static monitor for busyDialog. The show sites check for null under it, so at most one busy
     * dialog is created, and the destroy sites null the field under it. Because it is static, it
     * is shared by all instances of this activity.
     */
    public static final Object busyLock = new Object();
    /**
     * From the DIGITALMENU extra. When true, setupLayout hides the review button, its spacer and
     * the totals, and gives the product grid the launch rate directly.
     */
    public Boolean digitalMenu = Boolean.FALSE;
    /**
     * Gate for user and device input. It is false while a ticket is being created or loaded, and
     * it becomes true when onTicketReaded stores a ticket or when onCreate only pre-creates one.
     * addProduct and the barcode path clear it when no ticket exists yet.
     */
    public boolean busyFlag = false;
    /**
     * Current busy overlay, read and replaced under busyLock. A null value means none is showing.
     */
    public inoutBusy busyDialog = null;
    /**
     * One fair permit. ShowFastCobroContinue2 takes it with tryAcquire, so a second charge request
     * made while one is running returns without any message. The charge's result listeners give it
     * back.
     */
    public final Semaphore cobroSemaphore = new Semaphore(1, true);
    /**
     * Service type written to the ticket header, together with its translated name, in
     * onTicketReaded when it is not empty.
     */
    public String serviceType;
    /**
     * Holds a zone code in RecoverOrCreateTicket (the single zone found for a table code), and is
     * read back there with getCustomerTag.
     */
    public String customerTag;
    public String sourceTag;
    public String infoTag;
    public CreatePopupViewListener popupListener = null;

    public interface CompletionCallback {
        void onCompleted();
    }

    public interface BooleanCompletionListener {
        void completed(boolean result);
    }

    /**
     * Asks for the order's name or number and, once a non-blank value is accepted, stores it on
     * the ticket and calls back. The callback runs only on acceptance. Any result other than Ok
     * closes the box without calling back, leaving the ticket unchanged.
     */
    public static void runSetOrderIdentifier(final Context context, final sdTicket ticket, final CompletionCallback callback) {
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View inner = inflater.inflate(R.layout.kiosk_set_order_identifier, null);
        ((EditText) inner.findViewById(R.id.setIdentifierText)).setSelectAllOnFocus(true);

        // Tint states are matched in order: disabled, then focused, then the empty set as the
        // fallback. The focused colour comes from the current theme's
        // floating_action_button_color.
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_enabled}, // disabled
                new int[]{android.R.attr.state_focused}, // focused
                new int[]{}
        };

        int primaryColor = cInterface.getColorElement(psCommon.currentPragma.pragmaKind, "floating_action_button_color", "");
        int[] colors = new int[]{
                0xFFe0e0e0, // = gray
                primaryColor,
                0xFFa0a0a0  // = gray
        };
        ColorStateList myList = new ColorStateList(states, colors);

        ((EditText) inner.findViewById(R.id.setIdentifierText)).setBackgroundTintList(myList);
        // NAMEDTENDEREDRECEIPT "0" limits the field to digits. With any other value any text is
        // allowed; either way a LengthFilter caps it at 16 characters.
        if (fpConfigData.getConfig("CAJA", "NAMEDTENDEREDRECEIPT").equals("0")) {
            ((EditText) inner.findViewById(R.id.setIdentifierText)).setInputType(InputType.TYPE_CLASS_NUMBER);
            InputFilter[] f = new InputFilter[1];
            f[0] = new InputFilter.LengthFilter(16);
            ((EditText) inner.findViewById(R.id.setIdentifierText)).setFilters(f);
        } else {
            InputFilter[] f = new InputFilter[1];
            f[0] = new InputFilter.LengthFilter(16);
            ((EditText) inner.findViewById(R.id.setIdentifierText)).setFilters(f);
        }
        // The caption uses KIOSK_ORDER_NAME_DEFAULT when FIELDTENDEREDRECEIPT is empty; otherwise
        // KIOSK_ORDER_NAME_VALUE is formatted with that field name. Newlines become <br> because
        // Html.fromHtml treats plain newlines as spaces.
        if (!pBasics.isNotNullAndEmpty(fpConfigData.getConfig("CAJA", "FIELDTENDEREDRECEIPT")))
            ((TextView) inner.findViewById(R.id.setIdentifierCaption)).setText(Html.fromHtml(psCommon.INSTANCE.getMasterLanguageString("KIOSK_ORDER_NAME_DEFAULT").replace("\n", "<br>")));
        else {
            ((TextView) inner.findViewById(R.id.setIdentifierCaption)).setText(Html.fromHtml(String.format(psCommon.INSTANCE.getMasterLanguageString("KIOSK_ORDER_NAME_VALUE"), fpConfigData.getConfig("CAJA", "FIELDTENDEREDRECEIPT")).replace("\n", "<br>")));
        }
        final ContentBox dialog = new ContentBox("", 0, context, ContentBox.ContentBoxKind.Regular, psCommon.INSTANCE.getMasterLanguageString("Aceptar"), "*HIDE*", "*HIDE*", null);
        dialog.setColor(psCommon.currentPragma.getContentBoxColor());
        dialog.setCleanHeader(true);
        dialog.setInnerView(inner);
        dialog.setRemoveBodyPadding(false);
        dialog.setSize(ContentBox.ContentBoxSize.AutoSize);
        dialog.setOnDialogResult(new ContentBox.OnDialogResult() {

            @Override
            public boolean onResult(View dialogView, ContentBox.DialogResult result) {
                // On Ok the check is posted to the main looper and false is returned. The box is
                // closed explicitly with dialog.Close() only after a valid value, so an empty
                // entry leaves it open behind the message.
                if (result == ContentBox.DialogResult.Ok) {
                    Handler h = new Handler(Looper.getMainLooper());
                    h.post(new Runnable() {

                        @Override
                        public void run() {
                            // Example: "  12 " is trimmed to "12" and stored both as the header's
                            // parking name and as the CODE_KITCHEN extra. An entry of "   " trims
                            // to empty and shows EMPTY_CUSTOMER_IDENTIFIER instead.
                            String customerId = ((EditText) inner.findViewById(R.id.setIdentifierText)).getText().toString();
                            if (customerId != null)
                                customerId = customerId.trim();
                            if (!pBasics.isNotNullAndEmpty(customerId)) {
                                pMessage.ShowMessage(context, psCommon.INSTANCE.getMasterLanguageString("Información al usuario"), psCommon.INSTANCE.getMasterLanguageString("EMPTY_CUSTOMER_IDENTIFIER"), pEnum.MessageKind.Alert);
                            } else {
                                ticket.GetCabecera().setNombreParking(customerId);
                                ticket.SetInfoExtraTicket("CODE_KITCHEN", customerId);
                                if (callback != null)
                                    callback.onCompleted();
                                dialog.Close();
                            }
                        }
                    });
                    return false;
                }
                return true;
            }
        });
        dialog.RunNoModal();
    }

    public static boolean getBusyFlag(pKioskSales sales) {
        return sales.busyFlag;
    }

    public static String getSourceTag(pKioskSales sales) {
        return sales.sourceTag;
    }

    public static String getInfoTag(pKioskSales sales) {
        return sales.infoTag;
    }

    public static sdTicket getTicketObject(pKioskSales sales) {
        return sales.ticket;
    }

    /**
     * Inflates the kiosk layout for the device class, builds the product grid and the main ticket
     * view, and wires their listeners and the three action buttons. It then sizes the controls and
     * sets the banner image, and returns true to onCreate, which closes the screen on false.
     */
    private boolean setupLayout() {

        // A slim kiosk takes precedence over a mini kiosk, and any other device uses the full
        // kiosk layout.
        if (pBasics.isSlimKiosk())
            setContentView(R.layout.slimkiosk_sale);
        else {
            if (pBasics.isMiniKiosk())
                setContentView(R.layout.minikiosk_sale);
            else
                setContentView(R.layout.kiosk_sale);
        }

        getWindow().getDecorView().setBackgroundColor(Color.WHITE);

        // The actions bar is a RelativeLayout in some layouts and a LinearLayout in others, so the
        // background colour is applied through whichever type the found view has.
        if (findViewById(R.id.kiosk_layout_actions) instanceof RelativeLayout)
            ((RelativeLayout)findViewById(R.id.kiosk_layout_actions)).setBackgroundColor(0xfff0f0f0);

        if (findViewById(R.id.kiosk_layout_actions) instanceof LinearLayout)
            ((LinearLayout)findViewById(R.id.kiosk_layout_actions)).setBackgroundColor(0xfff0f0f0);

        // The customer button is hidden only in CustomerMode.No. Every other mode shows it, and
        // the customer search opens when a ticket is read.
        switch (cPersistKiosk.getCustomerMode()) {
            case No:
                findViewById(R.id.kiosk_button_customer).setVisibility(View.GONE);
                break;
            default:
                findViewById(R.id.kiosk_button_customer).setVisibility(View.VISIBLE);
                break;
        }

        mainPanel = findViewById(R.id.kiosk_layout_main);

        // With the store name disabled the banner text is made invisible but keeps its space.
        // Otherwise it shows the company's trading name with a shadow.
        if (!cPersistKiosk.showStoreName())
            ((TextView) findViewById(R.id.kiosk_text_banner)).setVisibility(View.INVISIBLE);
        else {
            ((TextView) findViewById(R.id.kiosk_text_banner)).setShadowLayer(20.0f, -2.0f, 2.0f, Color.BLACK);
            ((TextView) findViewById(R.id.kiosk_text_banner)).setText(cTicket.GetEmpresaNombreComercial());
        }

        // Ties the inactivity timer to the product grid: onScreenAction and startTimeout restart
        // it, and stopTimeout cancels it while the grid needs to stay open without a countdown.
        kioskProducts = new cKioskProducts(context, language, digitalMenu, new cKioskProducts.IScreenAction() {
            @Override
            public void onScreenAction() {
                resetAutoCloseVentaTimer();
            }

            @Override
            public void stopTimeout() {
                disableAutoCloseVentaTimer();
            }

            @Override
            public void startTimeout() {
                resetAutoCloseVentaTimer();
            }
        });
        kioskProducts.CreateVisualComponent((LinearLayout) findViewById(R.id.kiosk_layout_main), pKioskSales.this);

        // Product taps change the ticket only while busyFlag is set. Each tap still restarts the
        // inactivity timer and clears the on-screen toast, even when the change is ignored.
        kioskProducts.setOnProductoListener(new cKioskProducts.OnProductoListener() {
            @Override
            public void onArticuloPlus(String code, cPersistProducts.cArticulo articulo) {
                resetAutoCloseVentaTimer();
                cCommon.ClearFPOSTOAST();
                // The plus button goes through the three-argument addProduct with 1.0, which still
                // forces 0 units for weighed articles.
                if (busyFlag)
                    addProduct(code,articulo,1.0);
            }

            @Override
            public void onArticuloMinus(String code, cPersistProducts.cArticulo articulo) {
                resetAutoCloseVentaTimer();
                cCommon.ClearFPOSTOAST();
                if (busyFlag) {
                    // Removal is posted to the main looper instead of running inside the grid
                    // callback, so RemoveUnitProducto runs after the callback returns.
                    Handler h = new Handler(Looper.getMainLooper());
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            RemoveUnitProducto(code, articulo);
                        }
                    });
                }
            }

            @Override
            public void onFamiliaSelect(String familia) {
                resetAutoCloseVentaTimer();
                cCommon.ClearFPOSTOAST();
            }

            @Override
            public void onArticuloSelect(String code, cPersistProducts.cArticulo articulo) {
                resetAutoCloseVentaTimer();
                cCommon.ClearFPOSTOAST();
                // A plain tap uses the two-argument addProduct, which adds 1 unit, or 0 for a
                // weighed article.
                if (busyFlag)
                    addProduct(code,articulo);
            }

            @Override
            public void onArticuloLongSelect(cSalesProductsAdapterItem item, cPersistProducts.cArticulo articulo) {
                resetAutoCloseVentaTimer();
                cCommon.ClearFPOSTOAST();
            }

            @Override
            public void onCreateArticulo(String code) {

            }
        });

        // After 300 ms the grid runs ExecuteFamiliaSeleccion with the literal "*****". Exceptions
        // are ignored, so a failure there does not stop setup.
        Handler h = new Handler(Looper.getMainLooper());
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (kioskProducts != null) {
                    try {
                        kioskProducts.ExecuteFamiliaSeleccion("*****");
                    } catch (Exception ignored) {
                    }
                }
            }
        }, 300);

        // Main ticket view, in kiosk mode and editable. Ticket creation, loading and saving go
        // through it, and the results come back through the listener set below.
        ticketView = new cTicketView(context, true);

        ticketView.mLanguage = this.language;
        ticketView.PARENTACTIVITY = this;
        ticketView.ReadOnly = false;
        ticketView.IsKiosk = true;
        ticketView.CreateVisualComponent((LinearLayout) findViewById(R.id.kiosk_layout_ticket_preview));

        ticketView.setOnTicketListener(new cTicketView.OnTicketListener() {
            @Override
            public boolean onCabeceraClicked(boolean portrait) {
                return true;
            }

            @Override
            public boolean onLineClicked(sdTicketLine linea) {
                cCommon.ClearFPOSTOAST();
                return true;
            }

            // Ticket view callback after a ticket is created or loaded. It drops the busy dialog,
            // and a null ticket closes the screen. Otherwise it stores the ticket, opens busyFlag,
            // optionally recalculates stock and asks for a phone, applies the rate, and shows the
            // customer search unless the customer mode is No.
            @Override
            public void onTicketReaded(sdTicket dbTicket) {
                accessKioskProducts(pKioskSales.this);
                resetAutoCloseVentaTimer();
                synchronized (busyLock) {
                    inoutBusy.destroy(busyDialog);
                    busyDialog = null;
                }
                if (dbTicket == null)
                    ForceCerrarPantalla();
                else {
                    ticket = dbTicket;
                    busyFlag = true;
                    // Stock is recalculated only when CLNT/STOCKENVENTA is exactly "S".
                    if ("S".equals(fpConfigData.getConfig("CLNT", "STOCKENVENTA")))
                        cPersistDepartments.recalculateStocks();
                    if (com.selvorix.base.data.fpConfigData.isAskForCustomerPhoneEnabled())
                        runEnterPhone();
                    // With a launch rate, the ticket is re-rated first and the grid is updated in
                    // the completion callback, so the grid receives the new rate. Without a launch
                    // rate, the grid takes the ticket's own rate at once.
                    if (pBasics.isNotNullAndEmpty(rateName)) {
                        cTicket.Cambiar_Tarifa_Ticket(ticket, rateName, null, false, true, () -> {
                            if (accessKioskProducts(pKioskSales.this) != null) {
                                kioskProducts.setTarifa(ticket.GetCabecera().getTarifa());
                                kioskProducts.setTicket(ticket);
                            }
                            if (cPersistKiosk.getCustomerMode() != cPersistKiosk.CustomerMode.No)
                                runCustomerSearch();
                        });
                    } else {
                        if (kioskProducts!=null) {
                            kioskProducts.setTarifa(ticket.GetCabecera().getTarifa());
                            kioskProducts.setTicket(ticket);
                        }
                        if (cPersistKiosk.getCustomerMode() != cPersistKiosk.CustomerMode.No)
                            runCustomerSearch();
                    }
                    // A service type, when given, is written to the header together with its name
                    // translated into the screen language.
                    if (pBasics.isNotNullAndEmpty(serviceType)) {
                        ticket.GetCabecera().setTipoServicio(serviceType);
                        ticket.GetCabecera().setTipoServicioNombre(cPersistTiposServicio.GetTipoServicioNombre(serviceType, language));
                    }
                }
            }

            @Override
            public void onTicketSaved() {
            }

            @Override
            public void onTicketChanged(sdTicket currentTicket) {

            }

            // Exceeding the receipt limit or a closed jornada ends the screen through
            // ForceCerrarPantalla, with LASTACTION "LOCK".
            @Override
            public void onMaximumReceiptsExceeded() {
                ForceCerrarPantalla();
            }

            @Override
            public void onJornadaClosed() {
                ForceCerrarPantalla();
            }

            // Rate changes made in the ticket view are forwarded so that the grid's prices follow
            // the ticket.
            @Override
            public void onPriceLevelChanged(String tarifaId) {
                kioskProducts.setTarifa(tarifaId);
            }
        });
        ticketView.setOnLineaDescartadaListener(new cTicketView.OnLineaDescartadaListener() {
            @Override
            public void LineaDescartada(sdTicketLine linea) {
            }
        });

        // The field names do not match the buttons: checkPanel holds the cancel button,
        // bannerPanel the review button, and cancelPanel the customer button.
        checkPanel = findViewById(R.id.kiosk_button_cancel);
        checkPanel.setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "kiosk_button_sales_cancel", ""));
        checkPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetAutoCloseVentaTimer();
                // Cancel goes through closeWithConfirmation with savePendingOperations false, so
                // the user is asked before the order is dropped.
                closeWithConfirmation(false);
            }
        });

        bannerPanel = findViewById(R.id.kiosk_button_check);
        bannerPanel.setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "kiosk_button_sales_review", ""));
        bannerPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetAutoCloseVentaTimer();
                // Review opens the ticket popup for all products (a null code), and that popup
                // also carries the payment buttons.
                RunProductPopup(null);
            }
        });

        cancelPanel = findViewById(R.id.kiosk_button_customer);
        cancelPanel.setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "kiosk_button_sales_review", ""));
        cancelPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetAutoCloseVentaTimer();
                // The customer button restarts the timer, and runCustomerSearch then stops it
                // while its box is open.
                runCustomerSearch();
            }
        });

        bannerText = findViewById(R.id.kiosk_final_info_total);
        hintText = findViewById(R.id.kiosk_final_info_count);

        // The totals start with their zero texts, and showCabecera replaces them when the ticket
        // header changes.
        if (bannerText != null)
            bannerText.setText(psCommon.INSTANCE.getMasterLanguageString("KIOSK_TOTAL_AMOUNT_Z"));
        if (hintText != null)
            hintText.setText(psCommon.INSTANCE.getMasterLanguageString("KIOSK_TOTAL_COUNT_Z"));

        // A digital menu only shows products. Checkout controls and totals are hidden, and the
        // grid is priced with the launch rate.
        if (digitalMenu) {
            bannerPanel.setVisibility(View.GONE);
            if (findViewById(R.id.spaceCheck)!=null)
                findViewById(R.id.spaceCheck).setVisibility(View.GONE);
            if (bannerText!=null)
                bannerText.setVisibility(View.GONE);
            if (hintText!=null)
                hintText.setVisibility(View.GONE);
            if (kioskProducts != null) {
                kioskProducts.setTarifa(rateName);
            }
        }

        // Header callback that refreshes the total and unit labels on the main thread, and bounces
        // them when the displayed amount text changes.
        ticketView.setOnShowCabeceraCallback(new cTicketView.iShowCabeceraCallback() {
            @Override
            public void showCabecera(final sdTicket ticket) {
                Handler h = new Handler(Looper.getMainLooper());
                h.post(new Runnable() {
                    @Override
                    public void run() {
                        String totalAmount;
                        // The zero text is used for a missing ticket, a missing header amount, or
                        // a computed total of exactly 0. Otherwise KIOSK_TOTAL_AMOUNT_NZ is filled
                        // with the header amount, so a header of 12.5 shows that template with
                        // 12.5 in the app's number format.
                        if (ticket != null) {
                            if (ticket.GetCabecera().getImporte() != null) {
                                if (TicketTotals.getTotal(ticket) == (double) 0)
                                    totalAmount = psCommon.INSTANCE.getMasterLanguageString("KIOSK_TOTAL_AMOUNT_Z");
                                else
                                    totalAmount = String.format(psCommon.INSTANCE.getMasterLanguageString("KIOSK_TOTAL_AMOUNT_NZ"), cMain.getNFormat().format(ticket.GetCabecera().getImporte().doubleValue()));
                            } else
                                totalAmount = psCommon.INSTANCE.getMasterLanguageString("KIOSK_TOTAL_AMOUNT_Z");
                        } else
                            totalAmount = psCommon.INSTANCE.getMasterLanguageString("KIOSK_TOTAL_AMOUNT_Z");
                        String fromActual = "";
                        if (bannerText != null)
                            fromActual=bannerText.getText().toString();

                        // Units come from countTicketUnits, and 0 or less shows
                        // KIOSK_TOTAL_COUNT_Z. For example, two active lines of 2 and 1 units show
                        // KIOSK_TOTAL_COUNT_NZ filled with 3.
                        int countTicket = countTicketUnits(ticket);
                        String taxtTotalCount;
                        if (countTicket <= 0)
                            taxtTotalCount = psCommon.INSTANCE.getMasterLanguageString("KIOSK_TOTAL_COUNT_Z");
                        else
                            taxtTotalCount = String.format(psCommon.INSTANCE.getMasterLanguageString("KIOSK_TOTAL_COUNT_NZ"), countTicket);

                        if (hintText != null)
                            hintText.setText(Html.fromHtml(taxtTotalCount));

                        if (bannerText != null)
                            bannerText.setText(Html.fromHtml(totalAmount));

                        // bounce the totals only when the displayed amount changed
                        if (!pBasics.isEquals(totalAmount,fromActual)) {
                            // One animation instance drives the total, the count and the review
                            // button, so the three bounce together.
                            Animation bounceAnimation = AnimationUtils.loadAnimation(pKioskSales.this, R.anim.bounce);
                            double bAdA = 0.2;
                            double bSA = 20;
                            bounceAnimation.setInterpolator(new pBounceInterpolator(bAdA, bSA));

                            if (pKioskSales.this.bannerText != null)
                                pKioskSales.this.bannerText.startAnimation(bounceAnimation);
                            if (pKioskSales.this.hintText != null)
                                pKioskSales.this.hintText.startAnimation(bounceAnimation);
                            pKioskSales.this.bannerPanel.startAnimation(bounceAnimation);
                        }

                    }
                });
            }
        });

        // The sizes apply to views of the layout inflated above, so this call has to come after
        // setContentView and the button setup.
        adjustLayoutSizes();

        // A configured banner image is decoded with the sizes 1080 and 400, placed in the banner
        // card, and the card is raised with an elevation of 15. Without an image the layout's
        // banner stays.
        cPersistKiosk.cKioskImages im = cPersistKiosk.getDefinedImages();
        if (im != null) {
            if (im.banner != null) {
                ((ImageView) findViewById(R.id.kiosk_image_banner)).setImageBitmap(pImage.getImageFromBytesNew(im.banner, 1080, 400));
                ((CardView) findViewById(R.id.kiosk_card_banner)).setElevation(15);
            }
        }

        return true;
    }

    public static TextView getBannerText(pKioskSales sales) {
        return sales.bannerText;
    }

    public static TextView getHintText(pKioskSales sales) {
        return sales.hintText;
    }

    public static String getCustomerTag(pKioskSales sales) {
        return sales.customerTag;
    }

    public static Semaphore getCobroSemaphore(pKioskSales sales) {
        return sales.cobroSemaphore;
    }

    public static Integer sessionCounter = 0;

    public String extraText;
    public fpDeviceMagnetic magneticReader;
    /**
     * Re-entry guard for the close paths. It is set when a close starts and cleared when that
     * close finishes or is abandoned, so repeated back presses or taps do not start a second
     * delete or save.
     */
    public boolean closing = false;

    /**
     * True only for a non-null ticket whose line list is non-null and not empty. Lines count
     * whatever their state, so a ticket holding only discarded lines still returns true.
     */
    public boolean AreLinesEntered(sdTicket ticket) {
        boolean result = false;

        if (ticket != null) {
            if (ticket.GetLineasTicket() != null) {
                if (ticket.GetLineasTicket().size() > 0) result = true;
            }
        }
        return result;
    }

    /**
     * Entry point for saving and leaving. Under the Belgium fiscal engine, the fiscal device is
     * checked first and FiscalizeStatusListener receives the outcome along with LastAction.
     * Otherwise the close runs straight away.
     */
    public void CerrarPantalla(String LastAction) {

        if (cTicket.getFiscalEngineInternal()== cCore.FISCAL_ENGINES.Belgium) {
            FiscalizeStatusListener oFiscalize = new FiscalizeStatusListener(this,LastAction);
            cPrintParser.IsFiscalDeviceOnline(oFiscalize);
            return;
        }

        CerrarPantalla_Internal(LastAction);
    }

    public void CerrarPantalla_Internal(String LastAction) {

        // The ticket is marked saved before anything else, so onPause and onStop, which run during
        // finish, do not save and lock it again.
        SAVED = true;

        synchronized(busyLock) {
            inoutBusy.destroy(busyDialog);
            busyDialog = null;
        }

        if (this.ticketView != null) {
            // Belgium: the ticket is fiscalised as a proforma sale, or as a proforma refund when
            // the header amount is negative. The close is handed to FiscalizeListener with
            // LastAction, and this method returns without calling finish itself.
            if (cTicket.getFiscalEngineInternal()== cCore.FISCAL_ENGINES.Belgium) {
                if (this.ticket != null) {
                    try {
                        cPrintParser.FiscalKindEnum mode = cPrintParser.FiscalKindEnum.ProformaSale;
                        if (this.ticket.GetCabecera().getImporte() < 0)
                            mode = cPrintParser.FiscalKindEnum.ProformaRefund;
                        SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmss");
                        this.ticket.GetCabecera().setCajaFiscal(fpConfigData.getConfig("CAJA", "CAJA"));
                        // Before fiscalisation, the fiscal box comes from CAJA/CAJA, the fiscal
                        // number reuses the ticket number, and the charge date and user are set to
                        // now and to the session user with its name.
                        this.ticket.GetCabecera().setNumfiscal(this.ticket.GetCabecera().getNumticket());
                        this.ticket.GetCabecera().setFechaCobro(pBasics.getFieldFromDate(new Date()));
                        this.ticket.GetCabecera().setUsuarioCobro(cMainObject.INSTANCE.getUSUARIO());
                        this.ticket.GetCabecera().setUsuarioCobro_Nombre(cDBUsers.getUserName(cMainObject.INSTANCE.getUSUARIO()));

                        FiscalizeListener oF = new FiscalizeListener(this,LastAction);
                        cPrintParser.FiscalizeTicket(this.ticket, mode, oF);
                    } catch (IOException e) {
                        e.printStackTrace();
                        closing = false;
                        return;
                    }
                    return;
                }
            }

            callingIntent = new Intent();

            if (this.ticket != null) {
                // Saves and unlocks the ticket. The callback then fills the result Intent, closes
                // and destroys both views, sets result 1 and finishes, releasing `closing` last.
                this.ticketView.SaveTicketAndUnLock(new cTicketView.ISaveTicketListener() {
                    @Override
                    public void OnComplete() {
                        psCommon.INSTANCE.isExtendedLog();
                        if (pKioskSales.getTicketObject(pKioskSales.this) != null) {
                            try {
                                // A failure while reading the header is caught, which only leaves
                                // CAJA and CODIGO out of the result. LASTACTION is added either
                                // way.
                                callingIntent.putExtra("CAJA", ticket.GetCabecera().getCaja());
                                callingIntent.putExtra("CODIGO", ticket.GetCabecera().getNumticket());
                            } catch (Exception err) {
                            }
                        }
                        callingIntent.putExtra("LASTACTION", LastAction);

                        ticket = null;
                        if (ticketView != null) {
                            ticketView.CloseView();
                            ticketView.Destroy();
                        }
                        ticketView = null;
                        if (kioskProducts != null) {
                            kioskProducts.CloseView();
                            kioskProducts.Destroy();
                        }
                        kioskProducts = null;

                        setResult(1, callingIntent);

                        finish();

                        closing = false;
                    }
                });

            } else {
                // With no ticket object but a valid register id (above -1), the stored ticket must
                // still be unlocked in the database; SaveCompletionListener then finishes the
                // close asynchronously.
                if (registerId > -1) {

                    cDBTicket.cCommUnlockTicket tsk = new cDBTicket.cCommUnlockTicket();
                    cDBTicket.cCommUnlockTicketData data = new cDBTicket.cCommUnlockTicketData();
                    data.TRAINING = cMainObject.INSTANCE.getTRAINING();
                    data.CAJA = this.caja;
                    data.CODIGO = this.registerId;

                    tsk.SetOncCommCompleted(new SaveCompletionListener(this, LastAction));

                    tsk.execute(data);
                    return;
                } else {
                    // With no ticket object and no stored number, the result carries an empty CAJA
                    // and CODIGO 0, and the views are torn down below.
                    callingIntent.putExtra("CAJA", "");
                    callingIntent.putExtra("CODIGO", 0);
                    callingIntent.putExtra("LASTACTION", LastAction);
                }

                this.ticket = null;
                if (ticketView != null) {
                    ticketView.CloseView();
                    ticketView.Destroy();
                }
                ticketView = null;
                if (kioskProducts != null) {
                    kioskProducts.CloseView();
                    kioskProducts.Destroy();
                }
                kioskProducts = null;

                setResult(1, callingIntent);

                finish();

                closing = false;
            }
        } else {
            closing = false;
        }
    }

    /**
     * Resolves a scanned code in order: customer card, then a structured barcode that
     * cTicket.descomponeCodigoBarras accepts, then a plain product barcode. It acts only while
     * busyFlag is set, and the work is posted to mainPanel.
     */
    public void ExternalBarcodeReaded(final String barcode) {
        if (busyFlag) {
            mainPanel.post(new Runnable() {
                @Override
                public void run() {

                    ContentValues cli = cTicket.GetClienteByTarjeta(barcode);
                    if (cli != null) {
                        pKioskSales.getTicketView(pKioskSales.this).setCliente(cli);
                        return;
                    }

                    cTicket.CBARPORPESOINFO cbi = cTicket.descomponeCodigoBarras(barcode);
                    // A valid decomposition carries an article code and optional units and price.
                    // Missing units become 1.0. A null price lets the ticket price the line, while
                    // a decoded price is passed to AddProductoGeneric as given.
                    if (cbi.isValid) {
                        Double qtty = cbi.unidades;
                        if (qtty == null) qtty = 1.0;
                        try {
                            ContentValues art = cTicket.GetArticuloByCodigo(cbi.codigo);
                            if (art != null) {
                                // With no ticket yet, input is closed and the busy dialog shown
                                // before the line is added. onTicketReaded later drops the dialog
                                // and reopens input.
                                if (pKioskSales.getTicketObject(pKioskSales.this) == null) {
                                    busyFlag = false;
                                    synchronized (busyLock) {
                                        if (busyDialog == null) {
                                            busyDialog = inoutBusy.show(pKioskSales.this, true);
                                        }
                                    }
                                }
                                showCodabarReading(art.getAsString("Codigo"), translateLabel(art.getAsString("Codigo"), art.getAsString("Nombre")));
                                if (cbi.precio == null)
                                    ticketView.AddProductoGeneric(cbi.codigo, qtty, null, null, null, cPersistProducts.generateProduct(cbi.codigo, language), "", null);
                                else
                                    ticketView.AddProductoGeneric(cbi.codigo, qtty, null, null, cbi.precio, cPersistProducts.generateProduct(cbi.codigo, language), "", null);
                                return;
                            }
                        } catch (Exception err) {
                        }
                        // An unknown article, or any exception while adding it, shows the
                        // not-found message and sets busyFlag back to true so that scanning can
                        // continue.
                        pMessage.ShowMessage(getActivityContext(pKioskSales.this), cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_existe_el_producto_que_esta_buscando_), pEnum.MessageKind.Alert);
                        busyFlag = true;
                        return;
                    }

                    // A plain barcode adds one unit of the article, or zero for a weighed article,
                    // through addProduct after showing the read panel.
                    ContentValues art = cTicket.GetArticuloByCodigoBarras(barcode);
                    if (art != null) {
                        showCodabarReading(art.getAsString("Codigo"), translateLabel(art.getAsString("Codigo"), art.getAsString("Nombre")));
                        addProduct(art.getAsString("Codigo"), cPersistProducts.generateProduct(art.getAsString("Codigo"), language));
                    } else {
                        pMessage.ShowMessage(getActivityContext(pKioskSales.this), cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_existe_el_producto_que_esta_buscando_), pEnum.MessageKind.Alert);
                    }
                }
            });
        }
    }

    /**
     * Leaves without saving or deleting, returning LASTACTION "LOCK" with the current caja and
     * registerId. It closes and destroys the product grid, drops the ticket view reference without
     * destroying the view, and leaves `ticket` as it is.
     */
    public void ForceCerrarPantalla() {

        synchronized(busyLock) {
            inoutBusy.destroy(busyDialog);
            busyDialog = null;
        }

        callingIntent = new Intent();

        callingIntent.putExtra("CAJA",this.caja);
        callingIntent.putExtra("CODIGO",this.registerId);
        callingIntent.putExtra("LASTACTION", "LOCK");

        this.ticketView = null;
        if (kioskProducts != null) {
            kioskProducts.CloseView();
            kioskProducts.Destroy();
        }
        kioskProducts = null;
        setResult(1,callingIntent);


        closing = false;

        finish();

    }

    /**
     * The activity's language comes from the kiosk setting in cCommon, not from the LANGUAGE
     * extra.
     */
    @Override
    public int GetIdiomaForActivity() {
        return cCommon.GetKioskIdioma();
    }

    /**
     * Asks for the exit password through cSalesSecureExit. On a match, an empty ticket is deleted
     * and the screen finishes with "D", while a ticket with lines, or no ticket, is saved through
     * CerrarPantalla("P"). A wrong value or another button only releases `closing`.
     */
    public void DoActionExitWithPWD() {

        final cSalesSecureExit secureExit = new cSalesSecureExit(context,context,true);
        secureExit.NombreActual = "";
        secureExit.setCardCaption(cCommon.getLanguageString(R.string.Contrasenya_));
        secureExit.setCardKind(pEnum.CardKind.Unbound);
        secureExit.setCardParent(context);
        secureExit.setOnSetValueButtonClickHandler(new aProductsHelper.OnSetValueButtonClickSuplementosHandler() {
            @Override
            public Boolean ValueButtonClick(Object sender, int index, ArrayList<String> sValues) {
                if (index == 0) {
                    // Ha introducido valor
                    if (pBasics.isEquals(secureExit.GetCurrentValue(),"EXIT_PASSWORD_PLACEHOLDER")) {
                        if (pKioskSales.getTicketObject(pKioskSales.this) != null) {
                            if (ticket.GetLineasTicket().size() == 0) {
                                if (ticket != null) {

                                    cDBTicket.cCommDeleteTicket task = new cDBTicket.cCommDeleteTicket();
                                    cDBTicket.cCommDeleteTicketData rData = new cDBTicket.cCommDeleteTicketData();
                                    rData.TRAINING= cMainObject.INSTANCE.getTRAINING();
                                    rData.CAJA= ticket.GetCabecera().getCaja();
                                    rData.CODIGO= ticket.GetCabecera().getNumticket();
                                    rData.USUARIO= cMainObject.INSTANCE.getUSUARIO();
                                    rData.ONLYOWNER= TicketUserLockHelper.getUserLockString(pEnum.UserPermissionsEnum.UP_OVERRIDETICKETLOCK, cTicket.getzTicket());
                                    cDBTicket.OncCommCompleted end = new cDBTicket.OncCommCompleted() {
                                        @Override
                                        public void onCompleted(syTickets.syResult result, sdTicket dTicket) {
                                            final syTickets.syResult _result = result;
                                            final sdTicket _dTicket = dTicket;
                                            Handler refresh = new Handler(Looper.getMainLooper());
                                            refresh.post(new Runnable() {
                                                public void run()
                                                {
                                                    // The delete result is handled on the main looper. A
                                                    // failure keeps the screen open with
                                                    // ERROR_DELETE_TICKET, with `closing` released so
                                                    // the user can retry.
                                                    if (_result!= syTickets.syResult.syOK) {
                                                        closing = false;
                                                        pMessage.ShowMessage(pKioskSales.this.context, cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_DELETE_TICKET"), pEnum.MessageKind.Error);
                                                        return;
                                                    }

                                                    callingIntent = new Intent();

                                                    callingIntent.putExtra("CAJA","");
                                                    callingIntent.putExtra("CODIGO",0);
                                                    callingIntent.putExtra("LASTACTION", "D");

                                                    ticket = null;
                                                    if (ticketView != null) {
                                                        ticketView.CloseView();
                                                        ticketView.Destroy();
                                                    }
                                                    ticketView = null;
                                                    setResult(1,callingIntent);
                                                    finish();

                                                    closing = false;


                                                }
                                            });

                                        }
                                    };
                                    task.SetOncCommCompleted(end);
                                    task.execute(rData);
                                } else {
                                    callingIntent = new Intent();

                                    callingIntent.putExtra("CAJA", "");
                                    callingIntent.putExtra("CODIGO", 0);
                                    callingIntent.putExtra("LASTACTION", "D");

                                    ticket = null;
                                    if (ticketView != null) {
                                        ticketView.CloseView();
                                        ticketView.Destroy();
                                    }
                                    ticketView = null;
                                    setResult(1, callingIntent);
                                    finish();

                                    closing = false;
                                }
                            } else {
                                CerrarPantalla("P");
                            }
                        } else {
                            CerrarPantalla("P");
                        }

                    } else {
                        closing = false;
                    }
                } else {
                    closing = false;
                }

                return true;
            }
        });
        secureExit.createLayout("main");
    }

    /**
     * Prints an X report for the current employee. The user needs UP_X_IN_SALES and must confirm
     * the question first; exceptions from printing are caught and ignored.
     */
    public void Accion_PrintX(final boolean combineSubTickets, final boolean CancelledAndNonExported) {

        if (cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_X_IN_SALES)) {
            pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.DESEA_IMPRIMIR_X_EMPLEADO_ONLY), this.context, new pQuestion.OnDialogResult() {
                @Override
                public void onResult(Object sender, pQuestion.DialogResult result) {
                    if (result == pQuestion.DialogResult.OK) {
                        try {
                            Accion_PrintXInternal(combineSubTickets, CancelledAndNonExported);
                        } catch (Exception err) {

                        }
                    }
                }
            });
        } else {
            pMessage.ShowMessage(this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.usuarionoautorizado));
        }

    }

    /**
     * Checks the printer, then generates an X report over all dates. If the status is not Ok
     * nothing happens. The report callback prints the employee section and, under Belgium, also
     * renders the Xemployee template and logs its text lines.
     */
    public void Accion_PrintXInternal(final boolean combineSubTickets, final boolean CancelledAndNonExported) throws IOException {

        fpDevicePrinter theDevice = dDevices.loadDevicePrinter();
        fpDevicePrinterStatus.getPrinterStatusAndQuestion(theDevice, new fpDevicePrinterStatus.PrinterStatusListener() {
            @Override
            public void onResult(fpDevicePrinterStatus.Status status) {
                if (status == fpDevicePrinterStatus.Status.Ok) {
                    try {
                        pDateRange dateRange = new pDateRange();
                dateRange.AllDates = true;
                        cZReport.GenerateZ(cZReport.ZKIND.X, combineSubTickets, CancelledAndNonExported, dateRange, 0.0, false, new cZReport.ZGeneratedCallback() {
                            @Override
                            public void onGenerated(ZData data) {
                                try {
                                    // Looper.prepare gives the report callback's thread a looper
                                    // when it has none. On a thread that already has one it
                                    // throws, and that is ignored.
                                    Looper.prepare();
                                } catch(Exception err) {}

                                Handler refresh = new Handler(Looper.getMainLooper());
                                refresh.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            if (data != null) {

                                                cPrintParser.PrintXOnlyEmployee(data, cMainObject.INSTANCE.getUSUARIO());

                                                if (cTicket.getFiscalEngineInternal() == cCore.FISCAL_ENGINES.Belgium) {
                                                    TemplateManager ChecksTemplates = new TemplateManager();
                                                    ChecksTemplates.PrintLanguage = cCore.INSTANCE.getLanguageIdPrinter();
                                                    pBasics.getScreenInches((Activity) psCommon.INSTANCE.getContext());
                                                    ChecksTemplates.sizeCompress = 11.0F;

                                                    ChecksTemplates.sizeNormal = 15.0F;
                                                    fpDevicePrinter DevicePRT = dDevices.loadDevicePrinter();
                                                    // The character table comes from the printer's
                                                    // command-character file, or from
                                                    // xml/InternationalChars.xml when no printer device
                                                    // is configured.
                                                    if (DevicePRT == null)
                                                        ChecksTemplates.Init(cCore.INSTANCE.getContext().getAssets().open("xml/InternationalChars.xml"));
                                                    else
                                                        ChecksTemplates.Init(cCore.INSTANCE.getContext().getAssets().open(DevicePRT.Get_Command_Characters()));
                                                    ChecksTemplates.DevicePRT = DevicePRT;

                                                    // A non-empty region prefix becomes a subfolder:
                                                    // prefix "XY" loads "xml/XY/Xemployee.xml", while an
                                                    // empty prefix loads "xml/Xemployee.xml".
                                                    String languageprefix = cTicket.getRegionPrefixForPrinting();

                                                    if (pBasics.isNotNullAndEmpty(languageprefix))
                                                        languageprefix = languageprefix + "/";

                                                    TemplateManager testPrint = new TemplateManager();
                                                    testPrint.PrintLanguage = cCore.INSTANCE.getLanguageIdPrinter();
                                                    testPrint.sizeCompress = 11.0F;
                                                    testPrint.sizeNormal = 15.0F;
                                                    if (DevicePRT == null)
                                                        testPrint.Init(cCore.INSTANCE.getContext().getAssets().open("xml/InternationalChars.xml"));
                                                    else
                                                        testPrint.Init(cCore.INSTANCE.getContext().getAssets().open(DevicePRT.Get_Command_Characters()));
                                                    testPrint.DevicePRT = DevicePRT;

                                                    testPrint.LoadTemplate(cCore.INSTANCE.getContext().getAssets().open("xml/" + languageprefix + "Xemployee.xml"), "ES", "PruebaReceipt", "xml/Xemployee.xml");

                                                    CustomViewEngine cve = new CustomViewEngine();

                                                    cve.setDataToPrint(data);

                                                    TemplateManager.TemplatePreview rawData = null;
                                                    try {
                                                        // The rendered preview only goes to pLogger as a
                                                        // list of text lines. Render errors are printed and
                                                        // otherwise ignored.
                                                        rawData = cve.Print(testPrint, "ES", "PruebaReceipt");
                                                        pLogger.AddRawEntry(pKioskSales.GetTextFromCreatedItems(rawData));
                                                    } catch (Exception err) {
                                                        err.printStackTrace();
                                                    }

                                                }
                                            }
                                        } catch (Exception err) {

                                        }

                                    }
                                });
                            }
                        });
                    } catch (Exception err) {

                    }
                }
            }
        },context);
    }

    /**
     * Opens the scanner and the magnetic reader and adds the PRX callback. It is called from
     * onResume and undone by CloseDevices in onPause, so the devices are held only while the
     * screen is in front.
     */
    public void OpenDevices() {

        scanner = dDevices.loadDeviceScanner();
        magneticReader = dDevices.loadDeviceMagnetic();

        if (scanner != null) {
            scanner.setOnSerialReceiverListener(new fpBaseDevice.OnSerialReceiverListener() {
                @Override
                public void onSerialReceived(String barcode) {
                    // Scanner reads go straight to ExternalBarcodeReaded, which does its own
                    // busyFlag check and its own posting to the UI thread.
                    ExternalBarcodeReaded(barcode);
                }
            });
            scanner.InitAsync();
        }

        if (magneticReader != null) {
            magneticReader.OpenPort();
            magneticReader.setOnSerialReceiverListener(new fpBaseDevice.OnSerialReceiverListener() {
                @Override
                public void onSerialReceived(String cardCode) {
                    // Magnetic reads are tried only as customer cards. Unlike SerialListener and
                    // prxListener, this path never logs a user in.
                    if (getBusyFlag(pKioskSales.this)) {
                        final String _cardcode = cardCode;
                        mainPanel.post(new Runnable() {
                            @Override
                            public void run() {
                                ContentValues cli = cTicket.GetClienteByTarjeta(_cardcode);
                                if (cli != null) pKioskSales.getTicketView(pKioskSales.this).setCliente(cli);
                            }
                        });
                    }
                }
            });

            magneticReader.InitAsync();
        }

        if (cCommon.IsPRXDeviceConfigured())
            cCommon.AddPRXDeviceCallback(prxListener);

    }

    /**
     * Reverse of OpenDevices. The magnetic reader's listener is removed before its port is closed
     * and disposed, and the field is nulled so that the next OpenDevices loads a new reader.
     */
    public void CloseDevices() {

        if (scanner != null) scanner.CloseAsync();
        if (magneticReader != null) {
            magneticReader.CloseAsync();
            magneticReader.setOnSerialReceiverListener(null);
            magneticReader.ClosePort();
            magneticReader.DisposePort();
            magneticReader = null;
        }

        if (cCommon.IsPRXDeviceConfigured())
            cCommon.RemovePRXDeviceCallback(prxListener);

    }
    public String currentCode;

    /**
     * Opens the ticket for a table code. "table*zone" checks that both exist and asks whether the
     * table is free: free means a new ticket there, occupied means the ticket on it is fetched. A
     * bare table code looks up its zones: one zone follows the same flow, and otherwise a zone
     * picker opens.
     */
    public void RecoverOrCreateTicket(String code) {
        String puesto;
        String ZonaPuesto;
        cDBTicket.cCommGetTableIsFreeData cgf;
        cDBTicket.cCommGetTableIsFree cgtif;
        cSalesZoneSelector czs;

        // The view is emptied and the old ticket's listeners are cleared first, so each branch
        // below starts with no ticket attached.
        ticketView.ShowEmptyTicket();
        if (ticket!=null) ticket.clearAllListeners();
        ticketView.TICKET=null;
        ticket = null;

        if (code==null) return;
        // Example: "12*T" gives puesto "12" and ZonaPuesto "T". Only the first * splits, so
        // "12*T*2" gives zone "T*2".
        if (code.contains("*")) {
            // Es Puesto y luego zona
            puesto = code.substring(0,code.indexOf("*"));
            ZonaPuesto = code.substring(code.indexOf("*")+1);
            if (!cTicket.isZonaExists(ZonaPuesto)) {
                pMessage.ShowMessage(context,cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.Codigo_Zona_Inexistente));
                ticketView.PreCreateNewTicket(null,null,caja);
                return;
            }
            if (!cTicket.IsPuestoExists(ZonaPuesto, puesto)) {
                pMessage.ShowMessage(context,cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.Codigo_Puesto_Inexistente));
                ticketView.PreCreateNewTicket(null,null,caja);
                return;
            }
            cgf = new cDBTicket.cCommGetTableIsFreeData();
            cgtif = new cDBTicket.cCommGetTableIsFree();
            cgf.TRAINING = cMainObject.INSTANCE.getTRAINING();
            cgf.ZONA =ZonaPuesto ;
            cgf.PUESTO = puesto;
            cgtif.setOnGetTableIsFreeListener(new cDBTicket.cCommGetTableIsFree.OnGetTableIsFreeListener() {
                @Override
                public void onGetTableIsFreeReceived(Boolean serverResponse) {
                    synchronized (getSyncObject()) {
                        inoutBusy.destroy(pKioskSales.this.busyDialog);
                        pKioskSales.this.busyDialog = null;
                    }
                    // A false answer means the table is not free, so the ticket stored on it is
                    // fetched. A true answer creates a new ticket on that zone and table.
                    if (!serverResponse) {
                        cDBTicket.cCommGetTicketByTableData cgt = new cDBTicket.cCommGetTicketByTableData();
                        cDBTicket.cCommGetTicketByTable cgtt = new cDBTicket.cCommGetTicketByTable();
                        cgt.TRAINING = cMainObject.INSTANCE.getTRAINING();
                        cgt.ZONA = ZonaPuesto;
                        cgt.PUESTO = puesto;
                        cgtt.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                            @Override
                            public void onCompleted(syTickets.syResult result, sdTicket t) {
                                synchronized (getSyncObject()) {
                                    inoutBusy.destroy(busyDialog);
                                    busyDialog = null;
                                }

                                if (result == syTickets.syResult.syOK) {
                                    if (t!=null) {
                                        // A ticket carrying the PROFORMA extra, as set by
                                        // saveProforma, is not opened. The message is shown and
                                        // the screen finishes when it is dismissed.
                                        if (t.GetInfoExtraTicket("PROFORMA")!=null) {
                                            pMessage.ShowMessage(pKioskSales.this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.PROFORMA_SOLICITADA), pEnum.MessageKind.Alert, new pMessage.OnMessageCallback() {
                                                @Override
                                                public void MessageCallback() {
                                                    pKioskSales.this.setResult(1,callingIntent);
                                                    finish();
                                                }
                                            });
                                        } else {
                                            if (ticketView!=null) {
                                                ticketView.ShowTicket(t.GetCabecera().getCaja(), t.GetCabecera().getNumticket());
                                            } else {
                                                CerrarPantalla("P");
                                            }
                                        }
                                    } else {
                                        if (ticketView!=null) {
                                            ticketView.PreCreateNewTicket("","",caja);
                                        } else {
                                            CerrarPantalla("P");
                                        }
                                    }
                                } else {
                                    if (ticketView!=null) {
                                        ticketView.PreCreateNewTicket("","",caja);
                                    } else {
                                        CerrarPantalla("P");
                                    }
                                }

                            }
                        });
                        cgtt.execute(cgt);
                        // The view is pre-created right after the fetch starts, so it shows an
                        // empty ticket until the fetch callback replaces it.
                        if (ticketView!=null) {
                            ticketView.PreCreateNewTicket("","",caja);
                        } else {
                            CerrarPantalla("P");
                        }
                    } else {
                        if (ticketView!=null) {
                            ticketView.PreCreateNewTicket(ZonaPuesto,puesto,caja);
                            ticketView.CreateNewTicket(ZonaPuesto,puesto,caja);
                        } else {
                            CerrarPantalla("P");
                        }
                    }
                }
            });
            cgtif.execute(cgf);
            // The busy dialog is shown after the free-check starts, and the check's listener
            // destroys it under the same lock.
            synchronized (busyLock) {
                if (busyDialog==null) busyDialog = inoutBusy.show(pKioskSales.this, true);
            }
        } else {
            // customerTag is reset and then reused to hold the zone code of a table found without
            // a zone.
            customerTag ="";
            if (!cTicket.IsPuestoExists(code)) {
                pMessage.ShowMessage(context,cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.Codigo_Puesto_Inexistente));
                ticketView.PreCreateNewTicket(null,null,caja);
                return;
            }
            ArrayList<ContentValues> Zonas = cTicket.GetZonasByCodigoPuesto(code);
            // Exactly one zone: the same free-check and fetch flow runs with that zone. A fetch
            // that returns no ticket, or fails, shows ERROR_RECOVER_TICKET and finishes when the
            // message is dismissed.
            if (Zonas.size()==1) {
                customerTag = Zonas.get(0).getAsString("Codigo");
                cgf = new cDBTicket.cCommGetTableIsFreeData();
                cgtif = new cDBTicket.cCommGetTableIsFree();
                cgf.TRAINING = cMainObject.INSTANCE.getTRAINING();
                cgf.ZONA = customerTag;
                cgf.PUESTO = code;
                cgtif.setOnGetTableIsFreeListener(new cDBTicket.cCommGetTableIsFree.OnGetTableIsFreeListener() {
                    @Override
                    public void onGetTableIsFreeReceived(Boolean serverResponse) {
                        if (!serverResponse) {

                            cDBTicket.cCommGetTicketByTableData cgt = new cDBTicket.cCommGetTicketByTableData();
                            cDBTicket.cCommGetTicketByTable cgtt = new cDBTicket.cCommGetTicketByTable();
                            cgt.TRAINING = cMainObject.INSTANCE.getTRAINING();
                            cgt.ZONA = getCustomerTag(pKioskSales.this);
                            cgt.PUESTO = code;
                            cgtt.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                                @Override
                                public void onCompleted(syTickets.syResult result, sdTicket t) {
                                    synchronized (getSyncObject()) {
                                        inoutBusy.destroy(busyDialog);
                                        busyDialog = null;
                                    }

                                    if (result == syTickets.syResult.syOK) {
                                        if (t!=null) {
                                            if (t.GetInfoExtraTicket("PROFORMA")!=null) {
                                                pMessage.ShowMessage(pKioskSales.this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.PROFORMA_SOLICITADA), pEnum.MessageKind.Alert, new pMessage.OnMessageCallback() {
                                                    @Override
                                                    public void MessageCallback() {
                                                        pKioskSales.this.setResult(1,callingIntent);
                                                        finish();
                                                    }
                                                });
                                            } else {
                                                if (ticketView!=null) {
                                                    ticketView.ShowTicket(t.GetCabecera().getCaja(), t.GetCabecera().getNumticket());
                                                } else {
                                                    forceDirectClose();
                                                }
                                            }
                                        } else {
                                            if (ticketView!=null) {
                                                ticketView.PreCreateNewTicket("","",caja);
                                                pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.ERROR_RECOVER_TICKET), pEnum.MessageKind.Alert, new pMessage.OnMessageCallback() {
                                                    @Override
                                                    public void MessageCallback() {
                                                        setResult(1,callingIntent);
                                                        finish();
                                                    }
                                                });
                                            } else {
                                                forceDirectClose();
                                            }
                                        }
                                    } else {
                                        if (ticketView!=null) {
                                            ticketView.PreCreateNewTicket("","",caja);
                                            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.ERROR_RECOVER_TICKET), pEnum.MessageKind.Alert, new pMessage.OnMessageCallback() {
                                                @Override
                                                public void MessageCallback() {
                                                    setResult(1,callingIntent);
                                                    finish();
                                                }
                                            });
                                        } else {
                                            forceDirectClose();
                                        }
                                    }

                                }
                            });
                            if (ticketView!=null) {
                                ticketView.PreCreateNewTicket("","",caja);
                            } else {
                                forceDirectClose();
                            }
                            cgtt.execute(cgt);
                        } else {
                            if (getTicketView(pKioskSales.this)!=null) {
                                synchronized (busyLock) {
                                    inoutBusy.destroy(busyDialog);
                                    busyDialog = null;
                                }
                                ticketView.PreCreateNewTicket(customerTag,code,caja);
                                ticketView.CreateNewTicket(customerTag,code,caja);
                            } else {
                                forceDirectClose();
                            }
                        }
                    }
                });
                cgtif.execute(cgf);
                synchronized (busyLock) {
                    if (busyDialog==null) busyDialog = inoutBusy.show(pKioskSales.this, true);
                }
            } else {
                // Zero or several zones: the user picks one in cSalesZoneSelector, and the choice
                // goes to ZoneSelectedHandler with this table code.
                czs = new cSalesZoneSelector(context,context);
                czs.setCardCaption(cCommon.getLanguageString(R.string.Busquedas____));
                czs.setCardKind(pEnum.CardKind.Unbound);
                czs.setCardParent(context);
                czs.Zonas = Zonas;
                czs.setOnSetValueButtonClickZonasHandler(new ZoneSelectedHandler(pKioskSales.this,code));
                czs.createLayout("main");
                if (ticketView!=null) {
                    ticketView.PreCreateNewTicket("","",caja);
                } else {
                    forceDirectClose();
                }
            }
        }
    }

    /**
     * Handles the minus button for an article. Lines in state "D" and lines whose units equal
     * their kitchen units are skipped. If a matching line has modifiers or supplements, the
     * product popup opens for that article instead; otherwise the last matching line is deleted
     * through the ticket view.
     */
    public void RemoveUnitProducto(String EAN, cPersistProducts.cArticulo a) {
        sdTicketLine lDelete;
        int Status=0;
        int CantidadEscogida;

        cCommon.ClearFPOSTOAST();
        if (!busyFlag) return;

        // The search holds the ticket's line lock, so the list cannot change while matching lines
        // are chosen.
        synchronized (ticket.lineasLockObject) {
            lDelete = null;
            Status = 1;
            CantidadEscogida = 0;
            for (sdTicketLine line:ticket.GetLineasTicket()) {
                if (!pBasics.isEquals("D",line.getEstado())) {
                    if (pBasics.isEquals(EAN,line.getCodigoArticulo())) {
                        // Example: a line of 2 units with 2 kitchen units is skipped, while a line
                        // of 2 units with 0 kitchen units is a candidate.
                        if (line.getUnidades().doubleValue()==line.getUnidadesCocina().doubleValue()) {
                            // no hacemos nada
                        } else {
                            if ((line.getModificadores()!=null) && (line.getModificadores().size()>0)) {
                                Status = 0;
                            }
                            if ((line.getSuplementos()!=null) && (line.getSuplementos().size()>0)) {
                                Status = 0;
                            }
                            CantidadEscogida = 1;
                            if (Status!=0) {
                                lDelete = line;
                            }
                        }
                    }
                }
            }
            // Nothing happens unless some eligible line matched. A single line with extras
            // switches the whole action to the popup.
            if (CantidadEscogida==1) {
                if (Status!=0) {
                    if (lDelete!=null) {
                        ticketView.DeleteLinea(lDelete, false);
                    }
                } else {
                    RunProductPopup(EAN);
                }
            }

        }
    }

    /**
     * Shows the ticket in a dialog. With a product code only that product's lines appear and the
     * pay button is hidden. With null the whole ticket appears, and configurePaymentButtons sets
     * the pay button's tag or builds a row of payment buttons.
     */
    public void RunProductPopup(String cod) {
        // Sacamos una ventanita flotante con la compra y pidiendo confirmacion para pagar ya.
        AlertDialog.Builder alert = new AlertDialog.Builder(context,psCommon.currentPragma.getDialogStyle());
        LayoutInflater inflater = pBasics.GetLayoutInflater(context);
        final View dialogView = inflater.inflate(R.layout.kiosk_view_ticket,null);
        cTicketView ticketDetail = new cTicketView(context,true);
        ticketDetail.mLanguage = language;
        ticketDetail.HeaderReadOnly=true;
        ticketDetail.IsKiosk=true;
        ticketDetail.PARENTACTIVITY = this;
        ticketDetail.ReadOnly=false;
        if (pBasics.isNotNullAndEmpty(cod)) {
            ticketDetail.PRODUCT_ONLY = cod;
        } else {
            ticketDetail.PRODUCT_ONLY = cod;
        }
        ticketDetail.CreateVisualComponent((ViewGroup) dialogView.findViewById(R.id.kiosk_vt_layout_body));
        ticketDetail.ShowTicket(ticket);
        alert.setView(dialogView);
        alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        alert.setCancelable(false); // dont allow cancel after pushing back button
        try {
            // Looper.prepare throws on a thread that already has a looper, such as the main
            // thread, so the exception is ignored.
            Looper.prepare();
        } catch (Exception e) {
            // ignored: the thread already has a Looper
        }
        final AlertDialog alertDialog = alert.create();
        ((LinearLayout)dialogView.findViewById(R.id.kiosk_vt_button_cancel)).setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"kiosk_button_sales_cancel",""));
        ((LinearLayout)dialogView.findViewById(R.id.kiosk_vt_button_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        if (pBasics.isNotNullAndEmpty(cod)) {
            ((LinearLayout) dialogView.findViewById(R.id.kiosk_vt_button_pay)).setVisibility(View.INVISIBLE);
        }
        ((LinearLayout)dialogView.findViewById(R.id.kiosk_vt_button_pay)).setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"kiosk_button_sales_pay",""));
        ((LinearLayout)dialogView.findViewById(R.id.kiosk_vt_button_pay)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View tagView) {
                alertDialog.dismiss();
                Handler mainHandler = new Handler(Looper.getMainLooper());
                Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // The tag is a payment method code, "*pagobarra*" or "", as set by
                        // configurePaymentButtons. An empty tag charges through getFastCobroKind's
                        // Cash fallback.
                        String s = (String)tagView.getTag();
                        if (pBasics.isEquals("*pagobarra*",s)) {
                            // When an order identifier is required it is asked for first, and the
                            // save or charge runs only after the identifier is accepted.
                            if (cProduction.mustEnterCodeForTenderedTicket())
                                runSetOrderIdentifier(getActivityContext(pKioskSales.this), ticket, new CompletionCallback() {
                                    @Override
                                    public void onCompleted() {
                                        saveProforma();
                                    }
                                });
                            else
                                saveProforma();
                        } else {
                            if (cProduction.mustEnterCodeForTenderedTicket())
                                runSetOrderIdentifier(getActivityContext(pKioskSales.this), ticket, new CompletionCallback() {
                                    @Override
                                    public void onCompleted() {
                                        accessCheckPrinterThenCobro(pKioskSales.this, s, true);
                                    }
                                });
                            else
                                accessCheckPrinterThenCobro(pKioskSales.this, s, true);
                        }
                    }
                };
                mainHandler.post(myRunnable);
            }
        });


        ((TextView)dialogView.findViewById(R.id.kiosk_vt_button_pay_text)).setText(pBasics.capitalizeFirstLetter(cCommon.getLanguageString(R.string.PAGAR_AHORA)));

        if (pBasics.isForcedPortrait()) {
            // Redimensionar los iconos y texto
            if (!pBasics.isPlusMiniKiosk()) {
                ((ImageView) dialogView.findViewById(R.id.kiosk_vt_button_cancel_image)).setLayoutParams(new LinearLayout.LayoutParams(pBasics.dpToPx(this,35), pBasics.dpToPx(this,35)));
                ((ImageView) dialogView.findViewById(R.id.kiosk_vt_button_pay_image)).setLayoutParams(new LinearLayout.LayoutParams(pBasics.dpToPx(this,35), pBasics.dpToPx(this,35)));
                ((TextView) dialogView.findViewById(R.id.kiosk_vt_button_cancel_text)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                ((TextView) dialogView.findViewById(R.id.kiosk_vt_button_pay_text)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            }
        } else {
            ((ImageView) dialogView.findViewById(R.id.kiosk_vt_button_cancel_image)).setLayoutParams(new LinearLayout.LayoutParams(pBasics.dpToPx(this,40), pBasics.dpToPx(this,40)));
            ((ImageView) dialogView.findViewById(R.id.kiosk_vt_button_pay_image)).setLayoutParams(new LinearLayout.LayoutParams(pBasics.dpToPx(this,40), pBasics.dpToPx(this,40)));
            ((TextView) dialogView.findViewById(R.id.kiosk_vt_button_cancel_text)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            ((TextView) dialogView.findViewById(R.id.kiosk_vt_button_pay_text)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        }
        // The buttons are configured before show(). The window height is then changed on the shown
        // dialog's window attributes.
        configurePaymentButtons(dialogView, alertDialog);
        alertDialog.show();
        if (pBasics.isForcedPortrait()) {
            // En el mini kiosko el dialogo ocupa dos tercios de la altura: primero multiplicamos por 2 y luego dividimos entre 3.
            if (pBasics.isPlusMiniKiosk()) {
                // Example: a 1920 px screen gives 1920 * 2 = 3840, divided by 3 = 1280 px of
                // dialog height, anchored at y 0.
                double sh = pBasics.getScreenHeight()*2;
                sh = sh / 3.0d;
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(alertDialog.getWindow().getAttributes());
                lp.height = (int) sh;
                lp.y = 0;
                alertDialog.getWindow().setAttributes(lp);
                CommonFunctions.ApplyForInmersive(getWindow(),getWindow().getDecorView());
            } else {
                // Other portrait kiosks use the screen height minus 200 px, so a 1920 px screen
                // gives a 1720 px dialog.
                double sh = pBasics.getScreenHeight();
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(alertDialog.getWindow().getAttributes());
                lp.height = (int) (sh-200);
                alertDialog.getWindow().setAttributes(lp);
                CommonFunctions.ApplyForInmersive(getWindow(),getWindow().getDecorView());
            }
        }
    }
    public String pendingKey = null;
    public Object adyenResultManager2;

    /**
     * Appends a tip payment line. It is frozen while being filled, stamped with the session user
     * and the current time, set to state "A", and tied to the CAJA/CAJA box. The amounts depend on
     * the currency, as shown below.
     */
    public void SetPropinaOnTicket(sdTicket actualTicket, String codigoPropina, Double importePropina, String divisaPropina) {
        sdTicketPayment lineaPropina = actualTicket.AddLineaPago();
        lineaPropina.Freeze();
        lineaPropina.setUsuarioCreacion(cMainObject.INSTANCE.getUSUARIO());
        SimpleDateFormat sdfDateToFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        lineaPropina.setFechaCreacion(sdfDateToFormat.format(new Date()));
        // The line number is the payment count read after AddLineaPago.
        lineaPropina.setLinea(actualTicket.GetPagosTicket().size());
        lineaPropina.setMedioPago(codigoPropina);
        lineaPropina.setMedioPago_Nombre(cPersistMedios.getNombre(codigoPropina));
        lineaPropina.setEstado("A");
        // A null or empty currency falls back to CLNT/DIVISA. For example, a tip of 10 in a
        // currency with Conversion 2 stores Importe 5, ImporteDivisa 10 and TotalRecibido 5, while
        // an unknown currency keeps 10 in all three.
        if (!pBasics.isNotNullAndEmpty(divisaPropina))
            lineaPropina.setDivisa(fpConfigData.getConfig("CLNT", "DIVISA"));
        else
            lineaPropina.setDivisa(divisaPropina);
        if (pBasics.isEquals(lineaPropina.getDivisa(), fpConfigData.getConfig("CLNT", "DIVISA"))) {
            lineaPropina.setImporte(importePropina);
            lineaPropina.setImporteDivisa(importePropina);
            lineaPropina.setTotalRecibido(importePropina);
        } else {
            ContentValues rw = cDBCurrencies.GetDivisa(lineaPropina.getDivisa());
            if (rw != null) {
                Double importeac = importePropina / rw.getAsDouble("Conversion");
                lineaPropina.setImporte(importeac);
                lineaPropina.setImporteDivisa(importePropina);
                lineaPropina.setTotalRecibido(importeac);
            } else {
                lineaPropina.setImporte(importePropina);
                lineaPropina.setImporteDivisa(importePropina);
                lineaPropina.setTotalRecibido(importePropina);
            }
        }
        lineaPropina.setCajaCobro(fpConfigData.getConfig("CAJA", "CAJA"));
        lineaPropina.UnFreeze();
    }

    /**
     * Charging only goes ahead after pPayment confirms the ticket can be finalized
     * (ReadyToFinalizeHandler, which first asks for a customer when needed). An Abort ends here.
     */
    public void ShowFastCobroContinue(String mediopago, boolean restart) {
        pPayment.isReadyToFinalize(this, ticket, new ReadyToFinalizeHandler(this, mediopago, restart));
    }

    /**
     * Charges the ticket with one payment method. Cash and card both take cobroSemaphore, mark
     * earlier payments "D", add any automatic tip, stop the inactivity timer and call
     * cFastPayment.FinalizarFast. restart picks the follow-up: the order number screen, or a next
     * ticket or a close, depending on configuration.
     */
    public void ShowFastCobroContinue2(String mediopago,boolean restart) {
        resetAutoCloseVentaTimer();

        cFastPayment.FastCobroKindEnum fck= this.getFastCobroKind(mediopago);
        switch (fck) {
            case Cash: {
                // A request made while another charge holds the permit returns at once, without a
                // message and without touching the ticket.
                if (!cobroSemaphore.tryAcquire()) return;
                synchronized (busyLock) {
                    if (busyDialog==null)
                        busyDialog = inoutBusy.show(context,true);
                }
                // IMPRACTIVA is rewritten before charging: "S" when printing is forced, otherwise
                // its current value, where an empty value counts as "S".
                String CAJAImpresionActiva = fpConfigData.getConfig("CAJA", "IMPRACTIVA");
                if (!pBasics.isNotNullAndEmpty(CAJAImpresionActiva))
                    CAJAImpresionActiva = "S";
                fpConfigData.setConfig("CAJA", "IMPRACTIVA", cCommon.IsPrintingForced() ? "S" : CAJAImpresionActiva);
                // Earlier payment lines are all set to "D" before the new charge starts.
                for (sdTicketPayment loopPago : ticket.GetPagosTicket()) loopPago.setEstado("D");
                // calculateTips runs after the reset above, so an automatic tip line it appends
                // stays in state "A".
                double importePropina=this.calculateTips(ticket);
                this.disableAutoCloseVentaTimer();
                cFastPayment mCOLabel=new cFastPayment(this,this.adyenResultManager2);
                mCOLabel.CTICKETPREVIEW = null;
                mCOLabel.RECOBRO = Boolean.FALSE;
                cMainObject.INSTANCE.setTICKET_COBRO(ticket);
                mCOLabel.TICKET = ticket;
                mCOLabel.setOnCobroRapidoListener(new cFastPayment.OnCobroRapidoListener() {

                    @Override
                    public void onResult(Object r, boolean result) {

                        resetAutoCloseVentaTimer();

                        if (result) {
                            // restart path: the busy dialog and the permit are released. After the
                            // last-tendered step the saved ticket is read again read-only, and its
                            // kitchen code opens pKioskNumber as request 1003, whose result closes
                            // the screen. A failed read finishes at once.
                            if (restart) {
                                try {
                                    synchronized (busyLock) {
                                        inoutBusy.destroy(pKioskSales.this.busyDialog);
                                        pKioskSales.this.busyDialog = null;
                                    }
                                } catch (Exception e) {}
                                pKioskSales.this.cobroSemaphore.release();

                                sdTicket tAux=pKioskSales.this.ticket;
                                if (tAux!=null) {
                                    String caja = tAux.GetCabecera().getCaja();
                                    int codigoTicket = TicketNumbers.getTicketNumber(tAux);
                                    String invoice = cTicket.ObtenerInvoice(tAux);
                                    double totalTicket = cTicket.CalcularTotal(tAux);
                                    double devolver = cTicket.CalcularCambio(tAux);
                                    double propina = cTicket.GetPropina(tAux.GetCabecera());

                                    showLastTendered(caja, codigoTicket, totalTicket, propina, devolver, true, cCommon.LAST_VALUE_COBRADO, invoice, new iLastTenderedCallback() {
                                        @Override
                                        public void processed() {
                                            // Recuperamos el ticket de base de datos
                                            cDBTicket.cCommGetTicketData ctdM=new cDBTicket.cCommGetTicketData();
                                            ctdM.CAJA=caja;
                                            ctdM.CODIGO=codigoTicket;
                                            ctdM.TRAINING=cMainObject.INSTANCE.getTRAINING();
                                            ctdM.ReadOnly=true;
                                            cDBTicket.cCommGetTicket gct=new cDBTicket.cCommGetTicket();
                                            gct.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                                                @Override
                                                public void onCompleted(syTickets.syResult syResult, sdTicket ticketRecuperado) {
                                                    if (syResult==syTickets.syResult.syOK) {
                                                        Intent intent = new Intent(pKioskSales.this, pKioskNumber.class);
                                                        intent.putExtra("NUMBER",ticketRecuperado.GetCabecera().getCodigoCocina());
                                                        intent.putExtra("LANGUAGE",pKioskSales.accessLanguage(pKioskSales.this));
                                                        startActivityForResult(intent, 1003);
                                                    } else {
                                                        pKioskSales.this.finish();
                                                    }
                                                }
                                            });
                                            gct.execute(ctdM);
                                        }
                                    });
                                }
                                // Returning here skips the release at the end of the listener,
                                // since this branch has already released the permit.
                                return;
                            } else {

                                StringBuilder logText = new StringBuilder("Terminal=");
                                TicketCashBoxUtils.appendCashBox(pKioskSales.this.ticket, logText, "; Receipt=");
                                pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts, "Ticket cobrado", logText.append(pKioskSales.this.ticket.GetCabecera().getNumticket()).toString());

                                String modelo = fpConfigData.getConfig("CLNT", "MODELO");
                                String sinomesas = fpConfigData.getConfig("CLNT", "FORZARMESASINO");
                                if (fpConfigData.isScaleModelEnabled())
                                    sinomesas = "N";
                                String forceZone = fpConfigData.getConfig("CLNT", "ZONAPORDEFECTO");
                                // Without forced tables, without a default zone and with MODELO
                                // other than "1", the screen stays open. The ticket is cleared,
                                // and either the login screen (request 52) or a new ticket
                                // follows, depending on USUARIOSINO.
                                if (!pBasics.isEquals(sinomesas, "S") && !pBasics.isNotNullAndEmpty(forceZone) && !pBasics.isEquals("1", modelo)) {
                                    cCommon.LAST_VALUE_COBRADO = cCommon.getLanguageString(com.selvorix.pos.R.string.Codigo_ultimo_ticket) + " " + cMain.getNFormat().format(TicketTotals.getTotal(pKioskSales.this.ticket) + calculateTips(pKioskSales.this.ticket));

                                    sdTicket tAux=pKioskSales.this.ticket;
                                    if (tAux!=null) {
                                        String caja = tAux.GetCabecera().getCaja();
                                        int codigoTicket = TicketNumbers.getTicketNumber(tAux);
                                        String invoice = cTicket.ObtenerInvoice(tAux);
                                        double totalTicket = cTicket.CalcularTotal(tAux);
                                        double devolver = cTicket.CalcularCambio(tAux);
                                        double propina = cTicket.GetPropina(tAux.GetCabecera());

                                        showLastTendered(caja, codigoTicket, totalTicket, propina, devolver, true, cCommon.LAST_VALUE_COBRADO, invoice, new iLastTenderedCallback() {
                                            @Override
                                            public void processed() {
                                                pKioskSales.getTicketView(pKioskSales.this).ShowEmptyTicket();
                                                pKioskSales.this.ticket.clearAllListeners();
                                                pKioskSales.this.ticketView.TICKET=null;
                                                pKioskSales.this.ticket=null;
                                                String usuariosino = fpConfigData.getConfig("CLNT", "USUARIOSINO");
                                                if (fpConfigData.isScaleModelEnabled())
                                                    usuariosino = "N";
                                                if (pBasics.isEquals(usuariosino, "S")) {
                                                    if (pKioskSales.this.ticketView != null)
                                                        pKioskSales.this.ticketView.IS_LOGEANDO_NOW = true;
                                                    Intent intent = new Intent(pKioskSales.this, pUserLogin.class);
                                                    intent.putExtra("INSIDEPLANO", true);

                                                    pKioskSales.this.startActivityForResult(intent, 52);
                                                } else {
                                                    if (!pBasics.isEquals(fpConfigData.getConfig("CLNT", "MODELO"), "1"))
                                                        openOrCreateTicket(fpConfigData.getConfig("CAJA", "CAJA"));
                                                }


                                            }
                                        });
                                    }
                                } else {

                                    // Otherwise the screen closes with LASTACTION "C" once the
                                    // last-tendered step has run, after tearing down the ticket
                                    // view and releasing the permit.
                                    sdTicket tAux=pKioskSales.this.ticket;
                                    if (tAux!=null) {
                                        String caja = tAux.GetCabecera().getCaja();
                                        int codigoTicket = TicketNumbers.getTicketNumber(tAux);
                                        String invoice = cTicket.ObtenerInvoice(tAux);
                                        double totalTicket = cTicket.CalcularTotal(tAux);
                                        double devolver = cTicket.CalcularCambio(tAux);
                                        double propina = cTicket.GetPropina(tAux.GetCabecera());

                                        showLastTendered(caja, codigoTicket, totalTicket, propina, devolver, true, cCommon.LAST_VALUE_COBRADO, invoice, new iLastTenderedCallback() {
                                            @Override
                                            public void processed() {

                                                pKioskSales.this.callingIntent = new Intent();
                                                pKioskSales.this.callingIntent.putExtra("CAJA", "");
                                                pKioskSales.this.callingIntent.putExtra("CODIGO", 0);
                                                pKioskSales.this.callingIntent.putExtra("LASTACTION", "C");
                                                pKioskSales.this.ticket=null;

                                                if (pKioskSales.this.ticketView!=null) {
                                                    pKioskSales.this.ticketView.CloseView();
                                                    pKioskSales.this.ticketView.Destroy();
                                                }
                                                pKioskSales.this.ticketView=null;

                                                try {
                                                    synchronized (busyLock) {
                                                        inoutBusy.destroy(pKioskSales.this.busyDialog);
                                                        pKioskSales.this.busyDialog = null;
                                                    }
                                                } catch (Exception e) {}
                                                pKioskSales.this.cobroSemaphore.release();

                                                setResult(1, pKioskSales.this.callingIntent);
                                                finish();
                                            }
                                        });
                                    }
                                }
                            }
                        }

                        // Runs after every branch that does not return: on failure, and on the
                        // non-restart successes. The busy dialog is dropped and the permit
                        // returned.
                        try {
                            synchronized (busyLock) {
                                inoutBusy.destroy(pKioskSales.this.busyDialog);
                                pKioskSales.this.busyDialog = null;
                            }
                        } catch (Exception e) {}
                        pKioskSales.this.cobroSemaphore.release();

                    }

                });

                // The last-charged text is set before FinalizarFast starts. For example, an amount
                // of 20 and a tip of 2 give the Codigo_ultimo_ticket text followed by 22 in the
                // app's number format.
                cCommon.LAST_VALUE_COBRADO=cCommon.getLanguageString(com.selvorix.pos.R.string.Codigo_ultimo_ticket)+" "+cMain.getNFormat().format(ticket.GetCabecera().getImporte().doubleValue() + importePropina);
                mCOLabel.FinalizarFast(0d, cFastPayment.FastCobroKindEnum.PaymentMethodForced,mediopago);
                break;
            }
            // Card branch: the same flow as Cash, except that no busy dialog is shown first and a
            // configured payment gateway device becomes the exporter handed to cFastPayment.
            case CreditCard: {
                if (!cobroSemaphore.tryAcquire()) return;

                psCommon.INSTANCE.isExtendedLog();
                String CAJAImpresionActiva = fpConfigData.getConfig("CAJA", "IMPRACTIVA");
                if (!pBasics.isNotNullAndEmpty(CAJAImpresionActiva))
                    CAJAImpresionActiva = "S";
                fpConfigData.setConfig("CAJA", "IMPRACTIVA", cCommon.IsPrintingForced() ? "S" : CAJAImpresionActiva);
                for (sdTicketPayment loopPago : ticket.GetPagosTicket()) loopPago.setEstado("D");
                double importePropina=this.calculateTips(ticket);
                fpBaseDevice datosConexion = dDevices.loadDevicePaymentGateway();
                if (datosConexion != null) {
                    // instantiatePayment picks the exporter from the device model code and port. A
                    // null result leaves paymentExporter null, and then no payment procedure is
                    // started.
                    cExporterPaymentSkeleton datafono = cExporterPaymentSkeleton.instantiatePayment(datosConexion.getDeviceModel().getDeviceCode(), datosConexion.getPort());
                    paymentExporter = datafono;
                    if (datafono != null) {
                        datafono.startPaymentProcedure(this);
                        paymentExporter.mCallerActivity = this;
                    }
                } else
                    paymentExporter = null;
                this.disableAutoCloseVentaTimer();
                cFastPayment mCOLabel=new cFastPayment(this, this.adyenResultManager2);
                mCOLabel.mEXPY =paymentExporter;
                mCOLabel.CTICKETPREVIEW = null;
                mCOLabel.DeviceDRA = null;
                mCOLabel.DeviceVFD = null;
                mCOLabel.RECOBRO = Boolean.FALSE;
                cMainObject.INSTANCE.setTICKET_COBRO(ticket);
                mCOLabel.TICKET = ticket;
                mCOLabel.setOnCobroRapidoListener(new cFastPayment.OnCobroRapidoListener() {

                    @Override
                    public void onResult(Object r, boolean result) {

                        resetAutoCloseVentaTimer();
                        // The exporter is dropped as soon as the charge reports a result, whatever
                        // that result is.
                        paymentExporter = null;
                        if (result) {
                            if (restart) {
                                try {
                                    synchronized (busyLock) {
                                        inoutBusy.destroy(pKioskSales.this.busyDialog);
                                        pKioskSales.this.busyDialog = null;
                                    }
                                } catch (Exception e) {}
                                pKioskSales.this.cobroSemaphore.release();

                                sdTicket tAux=pKioskSales.this.ticket;
                                if (tAux!=null) {
                                    String caja = tAux.GetCabecera().getCaja();
                                    int codigoTicket = TicketNumbers.getTicketNumber(tAux);
                                    String invoice = cTicket.ObtenerInvoice(tAux);
                                    double totalTicket = cTicket.CalcularTotal(tAux);
                                    double devolver = cTicket.CalcularCambio(tAux);
                                    double propina = cTicket.GetPropina(tAux.GetCabecera());
                                    showLastTendered(caja, codigoTicket, totalTicket, propina, devolver, true, cCommon.LAST_VALUE_COBRADO, invoice, new iLastTenderedCallback() {
                                        @Override
                                        public void processed() {
                                            // Recuperamos el ticket de base de datos
                                            cDBTicket.cCommGetTicketData ctdM=new cDBTicket.cCommGetTicketData();
                                            ctdM.CAJA=caja;
                                            ctdM.CODIGO=codigoTicket;
                                            ctdM.TRAINING=cMainObject.INSTANCE.getTRAINING();
                                            ctdM.ReadOnly=true;
                                            cDBTicket.cCommGetTicket gct=new cDBTicket.cCommGetTicket();
                                            gct.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                                                @Override
                                                public void onCompleted(syTickets.syResult syResult, sdTicket ticketRecuperado) {
                                                    if (syResult==syTickets.syResult.syOK) {
                                                        Intent intent = new Intent(pKioskSales.this, pKioskNumber.class);
                                                        intent.putExtra("NUMBER",ticketRecuperado.GetCabecera().getCodigoCocina());
                                                        intent.putExtra("LANGUAGE",pKioskSales.accessLanguage(pKioskSales.this));
                                                        startActivityForResult(intent, 1003);
                                                    } else {
                                                        pKioskSales.this.finish();
                                                    }
                                                }
                                            });
                                            gct.execute(ctdM);
                                        }
                                    });
                                }
                                return;
                            } else {
                                // In the card branch, MODELO "1" closes the screen with "C" and
                                // any other model stays open for the next ticket. The forced-table
                                // and default-zone settings are not read here.
                                if (pBasics.isEquals("1",fpConfigData.getConfig("CLNT", "MODELO"))) {
                                    sdTicket tAux=pKioskSales.this.ticket;
                                    if (tAux!=null) {
                                        String caja = tAux.GetCabecera().getCaja();
                                        int codigoTicket = TicketNumbers.getTicketNumber(tAux);
                                        String invoice = cTicket.ObtenerInvoice(tAux);
                                        double totalTicket = cTicket.CalcularTotal(tAux);
                                        double devolver = cTicket.CalcularCambio(tAux);
                                        double propina = cTicket.GetPropina(tAux.GetCabecera());

                                        showLastTendered(caja, codigoTicket, totalTicket, propina, devolver, true, cCommon.LAST_VALUE_COBRADO, invoice, new iLastTenderedCallback() {
                                            @Override
                                            public void processed() {

                                                pKioskSales.this.callingIntent = new Intent();
                                                pKioskSales.this.callingIntent.putExtra("CAJA", "");
                                                pKioskSales.this.callingIntent.putExtra("CODIGO", 0);
                                                pKioskSales.this.callingIntent.putExtra("LASTACTION", "C");
                                                pKioskSales.this.ticket=null;

                                                if (pKioskSales.this.ticketView!=null) {
                                                    pKioskSales.this.ticketView.CloseView();
                                                    pKioskSales.this.ticketView.Destroy();
                                                }
                                                pKioskSales.this.ticketView=null;

                                                pKioskSales.this.cobroSemaphore.release();

                                                setResult(1, pKioskSales.this.callingIntent);
                                                finish();
                                            }
                                        });
                                    }

                                } else {
                                    cCommon.LAST_VALUE_COBRADO=cCommon.getLanguageString(com.selvorix.pos.R.string.Codigo_ultimo_ticket)+" "+cMain.getNFormat().format(TicketTotals.getTotal(pKioskSales.this.ticket) + calculateTips(pKioskSales.this.ticket));

                                    sdTicket tAux=pKioskSales.this.ticket;
                                    if (tAux!=null) {
                                        String caja = tAux.GetCabecera().getCaja();
                                        int codigoTicket = TicketNumbers.getTicketNumber(tAux);
                                        String invoice = cTicket.ObtenerInvoice(tAux);
                                        double totalTicket = cTicket.CalcularTotal(tAux);
                                        double devolver = cTicket.CalcularCambio(tAux);
                                        double propina = cTicket.GetPropina(tAux.GetCabecera());

                                        showLastTendered(caja, codigoTicket, totalTicket, propina, devolver, true, cCommon.LAST_VALUE_COBRADO, invoice, new iLastTenderedCallback() {
                                            @Override
                                            public void processed() {
                                                pKioskSales.getTicketView(pKioskSales.this).ShowEmptyTicket();
                                                pKioskSales.this.ticket.clearAllListeners();
                                                pKioskSales.this.ticketView.TICKET=null;
                                                pKioskSales.this.ticket=null;

                                                String usuariosino = fpConfigData.getConfig("CLNT", "USUARIOSINO");
                                                if (fpConfigData.isScaleModelEnabled())
                                                    usuariosino = "N";
                                                if (pBasics.isEquals(usuariosino, "S")) {
                                                    if (pKioskSales.this.ticketView != null)
                                                        pKioskSales.this.ticketView.IS_LOGEANDO_NOW = true;
                                                    Intent intent = new Intent(pKioskSales.this, pUserLogin.class);
                                                    intent.putExtra("INSIDEPLANO", true);
                                                    pKioskSales.this.startActivityForResult(intent, 52);
                                                } else {
                                                    if (!pBasics.isEquals(fpConfigData.getConfig("CLNT", "MODELO"), "1"))
                                                        openOrCreateTicket(fpConfigData.getConfig("CAJA", "CAJA"));
                                                }


                                            }
                                        });
                                    }
                                }
                            }
                        }

                        // Release at the end of the card listener, reached by every branch that
                        // does not return.
                        cobroSemaphore.release();
                    }

                });
                cCommon.LAST_VALUE_COBRADO=cCommon.getLanguageString(com.selvorix.pos.R.string.Codigo_ultimo_ticket)+" "+cMain.getNFormat().format(ticket.GetCabecera().getImporte().doubleValue() + importePropina);
                mCOLabel.FinalizarFast(0d, cFastPayment.FastCobroKindEnum.PaymentMethodForced,mediopago);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Opens the customer page of pConfigurationLauncher with request 100. onActivityResult passes
     * that result to the ticket view.
     */
    public void ShowViewClientes() {
        Intent intent = new Intent(context, pConfigurationLauncher.class);
        Bundle bundle = new Bundle();
        intent.putExtra("LAUNCH", Integer.valueOf(cCommon.AssistPagesEnum.Clientes.value()));
        startActivityForResult(intent, 100);
    }

    /**
     * Called by showLastTendered when the end-of-sale box is accepted with OK, or right after the
     * toast when no box is shown.
     */
    static public interface iLastTenderedCallback {
        void processed();
    }
    public String textValue;


    /**
     * Saves the open ticket without unlocking it and, on success, runs closeTicket on the main
     * thread. The "*enviar*" payment button calls it after dismissing the dialog.
     */
    public void saveTicket() {
        if (ticket != null) {
            cDBTicket.cCommSaveTicket cs = new cDBTicket.cCommSaveTicket();
            cDBTicket.cCommSaveTicketData csdata = new cDBTicket.cCommSaveTicketData();
            csdata.TRAINING = cMainObject.INSTANCE.getTRAINING();
            csdata.TICKET = ticket;
            csdata.UNLOCK = false;
            cs.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                public void onCompleted(syTickets.syResult r, sdTicket ticket) {
                    // The save callback is handled through the main looper, so both the error
                    // message and the close run on the UI thread.
                    if (r != syTickets.syResult.syOK) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                pMessage.ShowMessage(getActivityContext(pKioskSales.this), cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_SAVE_TICKET"), pEnum.MessageKind.Error);
                            }
                        });
                    } else {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                accessResetSales(pKioskSales.this);
                            }
                        });
                    }
                }
            });
            cs.execute(csdata);
        }
        else
        {
            pMessage.ShowMessage(context,cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.No_hay_ningun_ticket_en_edicion_));
        }
    }

    /**
     * Marks the ticket with PROFORMA "1" and saves it without unlocking. Then checkPrinterStatus
     * runs; for non-local connections the full ticket is first fetched from the server and copied
     * into the open one. If the ticket is gone when the save returns, the screen closes instead.
     */
    public void saveProforma() {
        if (ticket != null) {
            // comenzamos salvando el ticket
            ticket.SetInfoExtraTicket("PROFORMA","1");
            cDBTicket.cCommSaveTicket cs = new cDBTicket.cCommSaveTicket();
            cDBTicket.cCommSaveTicketData csdata = new cDBTicket.cCommSaveTicketData();
            csdata.TRAINING = cMainObject.INSTANCE.getTRAINING();
            csdata.TICKET = ticket;
            csdata.UNLOCK = false;
            cs.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                public void onCompleted(syTickets.syResult r, sdTicket ticket) {
                    if (r != syTickets.syResult.syOK) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                pMessage.ShowMessage(getActivityContext(pKioskSales.this), cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_SAVE_TICKET"), pEnum.MessageKind.Error);
                            }
                        });
                    } else {
                        if (getTicketObject(pKioskSales.this) == null) {
                            closeTicket();
                            return;
                        }
                        if (cCore.INSTANCE.getConnectionKind()!=cCore.ConnectionKindEnum.local) {
                            // vemos si lo tenemos que traer entero desde el servidor
                            cDBTicket.cCommGetTicket ct = new cDBTicket.cCommGetTicket();
                            cDBTicket.cCommGetTicketData ctdata = new cDBTicket.cCommGetTicketData();
                            ctdata.TRAINING = cMainObject.INSTANCE.getTRAINING();
                            ctdata.CAJA = pKioskSales.this.ticket.GetCabecera().getCaja();
                            ctdata.CODIGO = pKioskSales.this.ticket.GetCabecera().getNumticket();
                            ct.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                                @Override
                                public void onCompleted(syTickets.syResult result, sdTicket serverTicket) {
                                    // A failed fetch ends here, so the printer check and the steps
                                    // after it do not run for this proforma.
                                    if (result != syTickets.syResult.syOK) return;
                                    if (serverTicket != null)
                                        cTicket.getzTicket().DuplicarTicketCompleto(serverTicket, getTicketObject(pKioskSales.this));
                                    // checkPrinterStatus runs directly on the main thread, and is
                                    // posted to it from any other thread.
                                    if (Looper.myLooper() == Looper.getMainLooper())
                                        checkPrinterStatus(getTicketObject(pKioskSales.this));
                                    else
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                checkPrinterStatus(getTicketObject(pKioskSales.this));
                                            }
                                        });
                                }
                            });
                            ct.execute(ctdata);
                        }
                        else
                        {
                            if (Looper.myLooper() == Looper.getMainLooper())
                                checkPrinterStatus(pKioskSales.this.ticket);
                            else
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        checkPrinterStatus(getTicketObject(pKioskSales.this));
                                    }
                                });
                        }
                    }
                }
            });
            cs.execute(csdata);
        }
        else
        {
            pMessage.ShowMessage(context,cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.No_hay_ningun_ticket_en_edicion_));
        }
    }

    /**
     * Reprints the last charged ticket when there is one and REPRINT_TICKET allows it. With a
     * local printer device it is printed here using CLNT/FORMATO as the template, or 1 when empty.
     * Otherwise windows and android connections ask the server to reprint, and local connections
     * print here.
     */
    public void printLastTicket() {
        // A last charge code of 0 means nothing has been charged yet, so there is nothing to
        // reprint.
        if (pBasics.isEquals(cMainObject.INSTANCE.getLastCobroCodigo(),0)) {
            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_hay_ningun_ticket_anterior_));
            return;
        }

        if (!fpRegionData.getConfigBoolean("REPRINT_TICKET")) {
            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("No está permitida la reimpresión de tickets"));
            return;
        }

        if (dDevices.isDevicePrinterConfigured()) {
            try {
                String formato;
                sdTicket ticket = cTicket.getzTicket().GetTicketByCodigo(cMainObject.INSTANCE.getLastCobroCaja(), cMainObject.INSTANCE.getLastCobroCodigo());
                fpBaseDevice printer = dDevices.loadDevicePrinterOrTicketPrinter();
                if (printer != null) {
                    // necesitamos obtener el formato
                    formato = fpConfigData.getConfig("CLNT", "FORMATO");
                    if (!pBasics.isNotNullAndEmpty(formato))
                        cPrintParser.PrintTicket(cTicket.getzTicket(), ticket, 1, true, false, true);
                    else
                        cPrintParser.PrintTicket(cTicket.getzTicket(), ticket, Integer.parseInt(formato), true, false, true);
                    // The printer port is closed and disposed after the print. Any exception on
                    // this path is ignored.
                    printer.ClosePort();
                    printer.DisposePort();
                }
            } catch (Exception ex) {
                // lo ignoramos
            }
        } else {
            switch (cCore.INSTANCE.getConnectionKind()) {
                case windows:
                case android: {
                    cDBTicket.cCommPrintTicket pc = new cDBTicket.cCommPrintTicket();
                    cDBTicket.cCommPrintTicketData data = new cDBTicket.cCommPrintTicketData();
                    data.CAJA = cMainObject.INSTANCE.getLastCobroCaja();
                    data.CODIGO = cMainObject.INSTANCE.getLastCobroCodigo();
                    data.TRAINING = cMainObject.INSTANCE.getTRAINING();
                    data.REPRINT = true;
                    pc.execute(data);
                    break;
                }
                case local: {
                    try {
                        String formato;
                        sdTicket ticket = cTicket.getzTicket().GetTicketByCodigo(cMainObject.INSTANCE.getLastCobroCaja(), cMainObject.INSTANCE.getLastCobroCodigo());
                        fpBaseDevice printer = dDevices.loadDevicePrinterOrTicketPrinter();
                        if (printer != null) {
                            // necesitamos obtener el formato
                            formato = fpConfigData.getConfig("CLNT", "FORMATO");
                            if (!pBasics.isNotNullAndEmpty(formato))
                                cPrintParser.PrintTicket(cTicket.getzTicket(), ticket, 1, true, false, true);
                            else
                                cPrintParser.PrintTicket(cTicket.getzTicket(), ticket, Integer.parseInt(formato), true, false, true);
                            printer.ClosePort();
                            printer.DisposePort();
                        } else {
                            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_tiene_ninguna_impresora_definida_en_el_programa_));

                        }
                    } catch (Exception ex) {
                        // lo ignoramos
                    }
                }
            }
        }
    }
    /**
     * Same checks as printLastTicket. It then calls loadTicketByCode, which passes the ticket to
     * TicketCallback only for local connections.
     */
    public void reprintLastTicket() {

        if (pBasics.isEquals(cMainObject.INSTANCE.getLastCobroCodigo(),0)) {
            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_hay_ningun_ticket_anterior_));
            return;
        }
        if (!fpRegionData.getConfigBoolean("REPRINT_TICKET")) {
            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("No está permitida la reimpresión de tickets"));
            return;
        }
        loadTicketByCode(cMainObject.INSTANCE.getLastCobroCaja(),cMainObject.INSTANCE.getLastCobroCodigo(), new TicketCallback(this));
    }
    /**
     * Adds one article through the ticket view: 1 unit, or 0 for a weighed article. With no ticket
     * yet, input is closed and the busy dialog shown first; onTicketReaded destroys that dialog
     * and reopens input.
     */
    public void addProduct(String whatGet, cPersistProducts.cArticulo Articulo) {
        cCommon.ClearFPOSTOAST();
        if (ticket == null) {
            busyFlag = false;
            synchronized (busyLock) {
                if (busyDialog == null) {
                    busyDialog = inoutBusy.show(this, true);
                }
            }
        }
        double a = 0;
        if (Articulo.haspeso) a = 0; else a = 1;
        if (ticketView != null)
            ticketView.AddProductoGeneric(whatGet, a, null,  null, null,Articulo, "", null);

    }
    /**
     * Closes according to the ticket. With no ticket it runs ForceCerrarPantalla and returns true.
     * With no lines it deletes the ticket on the server and finishes with "D". With lines it runs
     * CerrarPantalla("P"). Nothing runs unless busyFlag is set and no close is in progress, and it
     * returns false except in the no-ticket case.
     */
    public final boolean closeTicket() {
        if (busyFlag && !closing) {
            closing = true;
            if (ticket == null) {
                ForceCerrarPantalla();
                closing =false;
                return true;
            }
            if (ticket.GetLineasTicket().size()==0) {
                if (ticket != null) {
                    // borramos el ticket
                    cDBTicket.cCommDeleteTicket cd = new cDBTicket.cCommDeleteTicket();
                    cDBTicket.cCommDeleteTicketData cddata = new cDBTicket.cCommDeleteTicketData();
                    cddata.TRAINING = cMainObject.INSTANCE.getTRAINING();
                    cddata.CAJA = ticket.GetCabecera().getCaja();
                    cddata.CODIGO = ticket.GetCabecera().getNumticket();
                    cddata.USUARIO = cMainObject.INSTANCE.getUSUARIO();
                    cddata.ONLYOWNER = TicketUserLockHelper.getUserLockString(pEnum.UserPermissionsEnum.UP_OVERRIDETICKETLOCK, cTicket.getzTicket());
                    cd.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                        @Override
                        public void onCompleted(syTickets.syResult r, sdTicket ticket) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    // A failed delete keeps the screen open and shows
                                    // ERROR_DELETE_TICKET.
                                    if (r != syTickets.syResult.syOK) {
                                        assignBusy(pKioskSales.this, false);
                                        pMessage.ShowMessage(pKioskSales.this.context, cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_DELETE_TICKET"), pEnum.MessageKind.Error);
                                    } else {
                                        pKioskSales.this.callingIntent = new Intent();
                                        pKioskSales.this.callingIntent.putExtra("CAJA", "");
                                        pKioskSales.this.callingIntent.putExtra("CODIGO", 0);
                                        pKioskSales.this.callingIntent.putExtra("LASTACTION", "D");
                                        pKioskSales.this.ticket = null;
                                        if (pKioskSales.this.ticketView != null) {
                                            pKioskSales.this.ticketView.CloseView();
                                            pKioskSales.this.ticketView.Destroy();
                                        }
                                        pKioskSales.this.ticketView = null;
                                        pKioskSales.this.setResult(1, pKioskSales.this.callingIntent);
                                        pKioskSales.this.finish();
                                        closing = false;
                                    }
                                }
                            });
                        }
                    });
                    cd.execute(cddata);
                } else {
                    callingIntent = new Intent();
                    callingIntent.putExtra("CAJA", "");
                    callingIntent.putExtra("CODIGO", 0);
                    callingIntent.putExtra("LASTACTION", "D");
                    ticket = null;
                    if (ticketView != null) {
                        ticketView.CloseView();
                        ticketView.Destroy();
                    }
                    ticketView = null;
                    setResult(1, callingIntent);
                    finish();
                    closing = false;
                }
            }
            else
            {
                CerrarPantalla("P");
            }
        }
        return false;
    }
	/**
	 * Inactivity timer armed by resetAutoCloseVentaTimer and cancelled by
	 * disableAutoCloseVentaTimer.
	 */
	public Timer autoCloseTimer = null;

	/**
	 * Builds one equal-weight button per entry, with "*pagobarra*" first when paymentOnBar is
	 * true. The special tags get fixed icons and texts, and other entries are payment method codes
	 * whose image and name come from the payment tables. A tap sends the ticket, asks for the
	 * bill, saves a proforma or charges, according to the tag.
	 */
	public final void addPaymentButtons(String[] array, boolean paymentOnBar, LinearLayout layout, AlertDialog dialog) {
		layout.removeAllViews();

		int totalButtons = array.length;
		if (paymentOnBar)
			totalButtons++;

		if (pBasics.isForcedPortrait()) {
			layout.setPadding(pBasics.dpToPx(this,20),pBasics.dpToPx(this,20),pBasics.dpToPx(this,20),0);
		} else {
			layout.setPadding(pBasics.dpToPx(this,20),pBasics.dpToPx(this,20),pBasics.dpToPx(this,20),0);
		}
		// The weight sum equals the button count. For example, three methods plus pay-at-bar give
		// 4 buttons, each of weight 1.
		layout.setWeightSum(totalButtons);

		ArrayList<String> aL = new ArrayList<>();
		if (paymentOnBar)
			aL.add("*pagobarra*");
		java.util.Collections.addAll(aL, array);

		for(String item:aL)
		{
			LinearLayout horizontalLayout = new LinearLayout(this);
			horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
			horizontalLayout.setGravity(Gravity.CENTER);
			horizontalLayout.setLayoutParams(new LinearLayout.LayoutParams(
					0,
					ViewGroup.LayoutParams.WRAP_CONTENT,
					1.0f
			));

			LinearLayout vertical = new LinearLayout(this);
			vertical.setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,
					"kiosk_button_payments",""));
			vertical.setOrientation(LinearLayout.VERTICAL);
			// The tag carries the action code and is read back in the click handler, so it must
			// stay one of the codes handled there.
			vertical.setTag(item);

			vertical.setGravity(Gravity.CENTER);
			if (pBasics.isPlusMiniKiosk())
			{
				vertical.setLayoutParams(new LinearLayout.LayoutParams(pBasics.dpToPx(this,200), ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			else
				vertical.setLayoutParams(new LinearLayout.LayoutParams(pBasics.dpToPx(this,150), ViewGroup.LayoutParams.WRAP_CONTENT));

			LinearLayout.LayoutParams layoutParamsIconItem;
			if (pBasics.isPlusMiniKiosk()) {
				if (pBasics.isForcedPortrait()) {
					layoutParamsIconItem = new LinearLayout.LayoutParams(pBasics.dpToPx(this,75), pBasics.dpToPx(this,75));
				} else {
					layoutParamsIconItem = new LinearLayout.LayoutParams(pBasics.dpToPx(this,75), pBasics.dpToPx(this,75));
				}
			} else {
				if (pBasics.isForcedPortrait()) {
					layoutParamsIconItem = new LinearLayout.LayoutParams(pBasics.dpToPx(this,50), pBasics.dpToPx(this,50));
				} else {
					layoutParamsIconItem = new LinearLayout.LayoutParams(pBasics.dpToPx(this,50), pBasics.dpToPx(this,50));
				}
			}

			AppCompatImageView rowSeparator = new AppCompatImageView(this);
			rowSeparator.setLayoutParams(layoutParamsIconItem);
			rowSeparator.setAdjustViewBounds(true);
			if (item.equals("*enviar*"))
				rowSeparator.setImageResource(psCommon.INSTANCE.getMasterDrawableId("cocinaicon"));
			else if (item.equals("*pedircuenta*"))
				rowSeparator.setImageResource(psCommon.INSTANCE.getMasterDrawableId("pedircuentaicon"));
			else if (item.equals("*pagobarra*"))
				rowSeparator.setImageResource(psCommon.INSTANCE.getMasterDrawableId("posicon"));
			else {
				// A payment method without a stored image shows an empty icon above its name.
				byte[] imageBytes = cTicket.GetImagenMedioPagoByCodigo(item);
				if (imageBytes!=null)
					rowSeparator.setImageBitmap(pImage.getImageFromBytesNew(imageBytes));
			}

			TextView spaceSeparator = new TextView(this);
			spaceSeparator.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT
			));
			spaceSeparator.setLines(2);
			spaceSeparator.setMaxLines(2);
			spaceSeparator.setGravity(Gravity.CENTER);
			spaceSeparator.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
			if (pBasics.isPlusMiniKiosk()) {
				spaceSeparator.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
			}
			else {
				spaceSeparator.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			}
			spaceSeparator.setPadding(0,pBasics.dpToPx(this,10),0,0);

			switch (item) {
				case "*enviar*":
					spaceSeparator.setText(cComponentsCommon.INSTANCE.getMasterLanguageString("pago_enviar_cocina"));
					break;
				case "*pedircuenta*":
					spaceSeparator.setText(cComponentsCommon.INSTANCE.getMasterLanguageString("pago_pedir_proforma"));
					break;
				case "*pagobarra*":
					spaceSeparator.setText(cComponentsCommon.INSTANCE.getMasterLanguageString("pago_barra_medio"));
					break;
				default:
					spaceSeparator.setText(cPersistPaymentMethods.GetPaymentMethodName(item,language));
					break;
			}

			vertical.addView(rowSeparator);
			vertical.addView(spaceSeparator);

			vertical.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View view) {
					Handler h = new Handler(Looper.getMainLooper());
					h.post(new Runnable() {
						@Override
						public void run() {
							String tag = (String)view.getTag();
							switch (tag) {
								case "*enviar*":
									dialog.dismiss();
									saveTicket();
									break;
								// Asking for the bill needs a confirmation. On OK it saves a
								// proforma, asking for the order identifier first when that is
								// required.
								case "*pedircuenta*":
									pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario),
											cCommon.getLanguageString(R.string.DESEA_PEDIR_CUENTA),
											getActivityContext(pKioskSales.this), new pQuestion.OnDialogResult() {
												@Override
												public void onResult(Object dialogValue, pQuestion.DialogResult result) {
													if (result == pQuestion.DialogResult.OK) {
														Handler h = new Handler(Looper.getMainLooper());
														h.post(new Runnable() {
															@Override
															public void run() {
																dialog.dismiss();
																if (cProduction.mustEnterCodeForTenderedTicket()) {
																	runSetOrderIdentifier(getActivityContext(pKioskSales.this), ticket,new CompletionCallback() {
																		@Override
																		public void onCompleted() {
																			saveProforma();
																		}
																	});
																} else {
																	saveProforma();
																}
															}
														});
													}
												}
									});
									break;
								case "*pagobarra*":
									dialog.dismiss();
									if (cProduction.mustEnterCodeForTenderedTicket()) {
										runSetOrderIdentifier(getActivityContext(pKioskSales.this), ticket,new CompletionCallback() {
											@Override
											public void onCompleted() {
												saveProforma();
											}
										});
									} else {
										saveProforma();
									}
									break;
								// Any other tag is a payment method code, and the charge starts
								// with it and restart true, after an order identifier when one is
								// required.
								default:
									dialog.dismiss();
									if (cProduction.mustEnterCodeForTenderedTicket()) {
										runSetOrderIdentifier(getActivityContext(pKioskSales.this), ticket,new CompletionCallback() {
											@Override
											public void onCompleted() {
												accessCheckPrinterThenCobro(pKioskSales.this, tag, Boolean.TRUE);
											}
										});
									} else {
										accessCheckPrinterThenCobro(pKioskSales.this, tag, Boolean.TRUE);
									}
									break;
							}
						}
					});
				}
			});


			horizontalLayout.addView(vertical);
			layout.addView(horizontalLayout);
		}
	}

	/**
	 * Chooses between the single pay button and a row of payment buttons. In Kiosk mode, zero or
	 * one choice (methods plus pay-at-bar) keeps the pay button with the choice as its tag: one
	 * method "X" gives the tag "X", and none gives "". Two or more choices hide the button and
	 * build the row. Table mode shows send and request-bill buttons, and other modes change
	 * nothing.
	 */
	public final void configurePaymentButtons(View view, AlertDialog dialog) {

		switch (cPersistKiosk.getKioskMode()) {
			case Kiosk: {
				String[] paymentMethods = cPersistKiosk.getPaymentMethods();
				int totalMethods = paymentMethods.length;
				boolean paymentOnBar = isPaymentOnBar();

				if (paymentOnBar) totalMethods++;

				if (totalMethods <= 1) {
					if (paymentOnBar)
						view.findViewById(R.id.kiosk_vt_button_pay).setTag("*pagobarra*");
					else if (paymentMethods.length > 0)
						view.findViewById(R.id.kiosk_vt_button_pay).setTag(paymentMethods[0]);
					else
						view.findViewById(R.id.kiosk_vt_button_pay).setTag("");

					view.findViewById(R.id.kiosk_vt_layout_payments).setVisibility(View.GONE);
				} else {
					view.findViewById(R.id.kiosk_vt_layout_payments).setVisibility(View.VISIBLE);
					view.findViewById(R.id.kiosk_vt_button_pay).setVisibility(View.GONE);
					view.findViewById(R.id.kiosk_vt_space_pay).setVisibility(View.GONE);
					((LinearLayout) view.findViewById(R.id.kiosk_vt_layout_actions)).setWeightSum(6);
					addPaymentButtons(paymentMethods, paymentOnBar, (LinearLayout) view.findViewById(R.id.kiosk_vt_layout_payments), dialog);
				}
				break;
			}
			case Table: {
				String paymentMethods[] = {"*enviar*", "*pedircuenta*"};
				view.findViewById(R.id.kiosk_vt_layout_payments).setVisibility(View.VISIBLE);
				view.findViewById(R.id.kiosk_vt_button_pay).setVisibility(View.GONE);
				view.findViewById(R.id.kiosk_vt_space_pay).setVisibility(View.GONE);
				((LinearLayout) view.findViewById(R.id.kiosk_vt_layout_actions)).setWeightSum(6);

				addPaymentButtons(paymentMethods, false, (LinearLayout) view.findViewById(R.id.kiosk_vt_layout_payments), dialog);
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Cancels and purges the timer and drops the reference. A cancelled java.util.Timer cannot
	 * schedule again, which is why resetAutoCloseVentaTimer creates a new one.
	 */
	public void disableAutoCloseVentaTimer() {
		if (autoCloseTimer != null) {
			autoCloseTimer.cancel();
			autoCloseTimer.purge();
			autoCloseTimer = null;
		}
	}
	/**
	 * Characters typed by a keyboard-style scanner build up here until Enter passes them to
	 * ExternalBarcodeReaded and empties the buffer.
	 */
	public String barcodeBuffer = "";
	// implementa el hookeo del android.back
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keycode = event.getKeyCode();
		if (keycode==KeyEvent.KEYCODE_MENU) {
			// propaga la tecla de menú
			return super.dispatchKeyEvent(event);
		}
		if (event.getAction() == KeyEvent.ACTION_UP) {
			if (keycode == KeyEvent.KEYCODE_BACK) {
				if (closing) return true;
				if (!busyFlag) return true;
				if (cMainObject.INSTANCE.getCurrentPragma().isKiosk)
					return true;
				else {
					closing = true;
					if (ticket != null) {
						if (ticket.GetLineasTicket().size() == 0) {
							if (ticket != null) {
								cDBTicket.cCommDeleteTicket cdt = new cDBTicket.cCommDeleteTicket();
								cDBTicket.cCommDeleteTicketData cddt = new cDBTicket.cCommDeleteTicketData();
								cddt.TRAINING = cMainObject.INSTANCE.getTRAINING();
								cddt.CAJA = ticket.GetCabecera().getCaja();
								cddt.CODIGO = ticket.GetCabecera().getNumticket();
								cddt.USUARIO = cMainObject.INSTANCE.getUSUARIO();
								cTicket.zTicket z = cTicket.getzTicket();
								String u = TicketUserLockHelper.getUserLockString(pEnum.UserPermissionsEnum.UP_OVERRIDETICKETLOCK, z);
								cddt.ONLYOWNER = u;
								cdt.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
									@Override
									public void onCompleted(syTickets.syResult result, sdTicket ticket) {

										Handler h = new Handler(Looper.getMainLooper());
										h.post(new Runnable() {
											@Override
											public void run() {
												if (result != syTickets.syResult.syOK) {
													assignBusy(pKioskSales.this, false);
													pMessage.ShowMessage(context, cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_DELETE_TICKET"), pEnum.MessageKind.Error);
												} else {
													callingIntent = new Intent();
													callingIntent.putExtra("CAJA", "");
													callingIntent.putExtra("CODIGO", 0);
													callingIntent.putExtra("LASTACTION", "D");
													pKioskSales.this.ticket = null;
													if (ticketView != null) {
														ticketView.CloseView();
														ticketView.Destroy();
													}
													ticketView = null;
													setResult(1, callingIntent);
													finish();
													closing = false;
												}
											}
										});
									}
								});
								cdt.execute(cddt);
							} else {
								callingIntent = new Intent();
								callingIntent.putExtra("CAJA", "");
								callingIntent.putExtra("CODIGO", 0);
								callingIntent.putExtra("LASTACTION", "D");
								ticket = null;
								if (ticketView != null) {
									ticketView.CloseView();
									ticketView.Destroy();
								}
								ticketView = null;
								setResult(1, callingIntent);
								finish();
								closing = false;
							}
						} else {
							CerrarPantalla("P");
						}
					} else {
						CerrarPantalla("P");
					}
				}
				return true;
			} else if (keycode == KeyEvent.KEYCODE_ENTER) {
				// Recepcion de codigos de barras externos
				ExternalBarcodeReaded(barcodeBuffer);
				barcodeBuffer = "";
				return true;
			} else {
				// Characters at or below '\r' (code 13), including '\n' and the 0 returned by
				// non-character keys, are dropped without touching the buffer.
				char pressedKey = (char) event.getUnicodeChar();
				if (pressedKey<='\r')
				{
					return true;
				}
				if (pressedKey=='\n')
				{
					return true;
				}
				if (pressedKey=='\r')
				{
					return true;
				}
				// Shift and Ctrl key-ups add nothing, and a character typed with Ctrl held is not
				// added either.
				if ((event.getKeyCode()==KeyEvent.KEYCODE_SHIFT_LEFT) ||
						(event.getKeyCode()==KeyEvent.KEYCODE_SHIFT_RIGHT) ||
						(event.getKeyCode()==KeyEvent.KEYCODE_CTRL_LEFT) ||
						(event.getKeyCode()==KeyEvent.KEYCODE_CTRL_RIGHT))
				{

				} else {
					if (event.getAction() == KeyEvent.ACTION_UP) {
						if (!event.isCtrlPressed()) {
							if (pressedKey != 0) {
								if (barcodeBuffer == null) {
									barcodeBuffer = "";

								}
								barcodeBuffer = barcodeBuffer + pressedKey;
							}
						}
					}
				}
			}
		}
		return true;
	}

	@Override
	public void doAction(fpAction actionData) {
		cCommon.ClearFPOSTOAST();
		if (busyFlag) {
			if (actionData.getCode().equalsIgnoreCase("continuar")) {
				if (closing) return;
				closing = true;
				if (!busyFlag) return;
				if (cMainObject.INSTANCE.getCurrentPragma().isKiosk)
					DoActionExitWithPWD();
				else {
					if (ticket != null) {
						if (ticket.GetLineasTicket().size() == 0) {
							if (ticket != null) {
								cDBTicket.cCommDeleteTicket cdt = new cDBTicket.cCommDeleteTicket();
								cDBTicket.cCommDeleteTicketData cddt = new cDBTicket.cCommDeleteTicketData();
								cddt.TRAINING = cMainObject.INSTANCE.getTRAINING();
								cddt.CAJA = ticket.GetCabecera().getCaja();
								cddt.CODIGO = ticket.GetCabecera().getNumticket();
								cddt.USUARIO = cMainObject.INSTANCE.getUSUARIO();
								cTicket.zTicket z = cTicket.getzTicket();
								String u = TicketUserLockHelper.getUserLockString(pEnum.UserPermissionsEnum.UP_OVERRIDETICKETLOCK, z);
								cddt.ONLYOWNER = u;
								cdt.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
									@Override
									public void onCompleted(syTickets.syResult result, sdTicket ticket) {
										Handler h = new Handler(Looper.getMainLooper());
										h.post(new Runnable() {
											@Override
											public void run() {
												if (result != syTickets.syResult.syOK) {
													assignBusy(pKioskSales.this, false);
													pMessage.ShowMessage(context, cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_DELETE_TICKET"), pEnum.MessageKind.Error);
												} else {
													callingIntent = new Intent();
													callingIntent.putExtra("CAJA", "");
													callingIntent.putExtra("CODIGO", 0);
													callingIntent.putExtra("LASTACTION", "D");
													pKioskSales.this.ticket = null;
													if (ticketView != null) {
														ticketView.CloseView();
														ticketView.Destroy();
													}
													ticketView = null;
													setResult(1, callingIntent);
													finish();
													closing = false;
												}
											}
										});
									}
								});
								cdt.execute(cddt);
							} else {
								callingIntent = new Intent();
								callingIntent.putExtra("CAJA", "");
								callingIntent.putExtra("CODIGO", 0);
								callingIntent.putExtra("LASTACTION", "D");
								ticket = null;
								if (ticketView != null) {
									ticketView.CloseView();
									ticketView.Destroy();
								}
								ticketView = null;
								setResult(1, callingIntent);
								finish();
								closing = false;
							}
						} else {
							CerrarPantalla("P");
						}
					} else {
						CerrarPantalla("P");
					}
				}
			}
			if (actionData.getCode().equalsIgnoreCase("Cliente")) {
				if (ticketView != null) {
					ticketView.PARENTACTIVITY = this;
					// IS_CLIENTE_NOW keeps onPause and onStop from saving while the customer list
					// is open, and request 100 clears it.
					IS_CLIENTE_NOW = true;
					ticketView.ShowViewClientes();
				} else {
					ticketView.PARENTACTIVITY = this;
					IS_CLIENTE_NOW = true;
					ticketView.ShowViewClientes();
				}
			}
			if (actionData.getCode().equalsIgnoreCase("Tarifa")) {
				if (ticketView != null) {
					ticketView.PARENTACTIVITY = this;
					ticketView.ShowViewTarifas();
				} else {
					ticketView.PARENTACTIVITY = this;
					ticketView.ShowViewTarifas();
				}
			}
			if (actionData.getCode().equalsIgnoreCase("CodBarras")) {
				// The callback removes itself before handling the code, so each CodBarras request
				// takes one read.
				pPipes.setOnBarcodeReaded(new pPipes.OnBarcodeReaded() {
					@Override
					public void BarcodeReaded(String barcode) {
						pPipes.setOnBarcodeReaded(null);
						ExternalBarcodeReaded(barcode);
					}
				});
				pPipes.TakeBarcode();
			}
			if (actionData.getCode().equalsIgnoreCase("Acciones")) {
			}
		}
	}
    /**
     * From the AUTOCREATE extra. True creates the ticket at once; false only pre-creates the view
     * and opens input.
     */
    public Boolean autoCreate = true;
    public String pendingReason;

    public interface TicketCallback2 {
        void handleTicket(sdTicket ticket);
    }

    /**
     * Starts a fresh ticket for the given caja. It clears the zone and table codes, sets
     * registerId to -1 and closes input. It then applies the demo daily limit, checks the licence
     * every 20 tickets, shows the busy dialog and has the ticket view create the ticket.
     */
    public final void openOrCreateTicket(String caja) {
        this.caja = caja;
        this.lastCode = "";
        this.lastName = "";
        this.registerId = -1;
        this.autoCreate = true;
        this.busyFlag = false;

        if (cMainObject.INSTANCE.isDemo()) {
            if (cCore.INSTANCE.getConnectionKind()!=cCore.ConnectionKindEnum.local) {
                // Demo mode with a non-local connection allows 20 per day, counted in the
                // "licensedef" preferences under a yyyyMMdd key. For example, the 21st count of a
                // day shows MAX_DAY_TICKETS and closes the screen. onCreate increments the same
                // key, so opening the screen and starting a ticket both count.
                final int maxKdsItemsAllowed = 20;
                int todayKdsItems;
                SimpleDateFormat localDateFormat = new SimpleDateFormat("yyyyMMdd");
                StringBuilder sb = new StringBuilder();
                sb.append(DateFormatter.formatNow(localDateFormat));
                String todayDay = sb.toString();
                SharedPreferences prefs = cMainObject.INSTANCE.getContext().getSharedPreferences("licensedef", 0);
                if (!prefs.contains(todayDay)) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt(todayDay, 1);
                    editor.commit();
                    todayKdsItems = 1;
                } else {
                    todayKdsItems = prefs.getInt(todayDay, 0) + 1;
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt(todayDay, todayKdsItems);
                    editor.commit();
                }
                if (todayKdsItems > maxKdsItemsAllowed) {
                    pMessage.setOnMessageCallback(new pMessage.OnMessageCallback() {
                        @Override
                        public void MessageCallback() {
                            ForceCerrarPantalla();
                        }
                    });
                    pMessage.ShowMessage(this, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("MAX_DAY_TICKETS"));
                    SetActionBar();
                    return;
                }
            }
        }

        // The remainder is 0 at 0, 20, 40 and so on, so the check also runs when the daily count
        // is still 0.
        if (cTicket.getzTicket().NumeroTicketsDiario() % 20 ==0) // Cada 20 tickets creados, comprobamos la validez de la licencia
            cCommon.CheckExpireLicense(this, true);

        ticketView.PARENTACTIVITY = this;

        if (registerId == -1) {
            if (ticketView ==null) {
                CerrarPantalla("P");
                return;
            }
            if (autoCreate) {
                synchronized (busyLock) {
                    if (busyDialog == null)
                        busyDialog = inoutBusy.show(this, true);
                }
                ticketView.CreateNewTicket(lastCode,lastName, caja);
            } else {
                ticketView.PreCreateNewTicket(lastCode,lastName, caja);
                busyFlag = true;
            }
            // Devices smaller than 8 inches switch the pager to page 1 after starting the ticket.
            if (!pBasics.isPlus8Inch()) {
                if (viewPager!=null)
                    viewPager.setCurrentItem(1);
            }

        } else {
            if (ticket ==null) {
                if (psCommon.INSTANCE.isExtendedLog());
                synchronized (busyLock) {
                    if (busyDialog == null)
                        busyDialog = inoutBusy.show(this, true);
                }
                ticketView.ShowTicket(caja, registerId);
            } else {
                if (psCommon.INSTANCE.isExtendedLog());
                synchronized (busyLock) {
                    if (busyDialog == null)
                        busyDialog = inoutBusy.show(this, true);
                }
                ticketView.ShowTicket(ticket);
            }
        }
    }

    /**
     * Finishes with LASTACTION "D", an empty CAJA and CODIGO 0 without deleting or saving
     * anything. RecoverOrCreateTicket uses it when the ticket view has gone.
     */
    public void forceDirectClose() {
        synchronized (busyLock) {
            inoutBusy.destroy(busyDialog);
            busyDialog = null;
        }
        callingIntent = new Intent();
        callingIntent.putExtra("CAJA","");
        callingIntent.putExtra("CODIGO",0);
        callingIntent.putExtra("LASTACTION","D");
        ticket = null;
        if (ticketView!=null) {
            ticketView.CloseView();
            ticketView.Destroy();
        }

        ticketView = null;
        closing = false;

        setResult(1, callingIntent);
        finish();
    }

    /**
     * With no ticket the screen closes at once with "D". DigitalMenu and Kiosk modes go to
     * discardTicket. Table mode asks before unlocking a ticket that has kitchen items, and
     * discards one that has none. savePendingOperations is passed through to the question dialogs.
     */
    public final void closeWithConfirmation(boolean savePendingOperations) {
        if (ticket ==null) {
            callingIntent = new Intent();
            callingIntent.putExtra("CAJA","");
            callingIntent.putExtra("CODIGO",0);
            callingIntent.putExtra("LASTACTION","D");
            if (ticketView!=null) {
                ticketView.CloseView();
                ticketView.Destroy();
            }

            ticketView = null;

            setResult(1, callingIntent);
            finish();
            return;
        }
        // Modes missing from this switch do nothing, so the cancel button leaves the screen open
        // in them.
        switch (cPersistKiosk.getKioskMode()) {
            case DigitalMenu:
            case Kiosk:
                discardTicket(savePendingOperations);
                break;
            case Table:
                if (cTicket.getzTicket().hasTicketKitchenItems(ticket)) {
                    pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.deseadescartarcambios), context, cCommon.getLanguageString("Aceptar"), cCommon.getLanguageString("Cancelar"), new pQuestion.OnDialogResult() {
                        @Override
                        public void onResult(Object task, pQuestion.DialogResult result) {
                            if (result == pQuestion.DialogResult.OK) {
                                cDBTicket.cCommUnlockTicket localComm = new cDBTicket.cCommUnlockTicket();
                                cDBTicket.cCommUnlockTicketData localData = new cDBTicket.cCommUnlockTicketData();
                                localData.TRAINING = cMainObject.INSTANCE.getTRAINING();
                                localData.CAJA = getTicketObject(pKioskSales.this).GetCabecera().getCaja();
                                localData.CODIGO = ticket.GetCabecera().getNumticket();
                                localComm.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                                    @Override
                                    public void onCompleted(syTickets.syResult result, sdTicket ticket) {
                                        if (result != syTickets.syResult.syOK) {
                                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    pMessage.ShowMessage(getActivityContext(pKioskSales.this), cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_SAVE_TICKET"), pEnum.MessageKind.Error);
                                                }
                                            });
                                            return;
                                        }
                                        setResult(1, callingIntent);
                                        finish();
                                    }
                                });
                                localComm.execute(localData);
                            }
                        }
                    }, savePendingOperations);
                } else {
                    discardTicket(savePendingOperations);
                }
                break;
        }
    }

    /**
     * Looks up the active payment method with code `seccion` and maps its Tipo. Only "T" rows give
     * CreditCard and only "C" rows give Cash; no rows, or both types, fall back to Cash. For
     * example, the empty code "" matches nothing and yields Cash. The result is also kept in
     * mFastCobroKind.
     */
    @SuppressLint("Range")
    public cFastPayment.FastCobroKindEnum getFastCobroKind(String seccion) {
        advCursor cFich;
        mFastCobroKind = cFastPayment.FastCobroKindEnum.NotAnalyzed;
        fpGenericDataSource dsFastCobro = DataSourceFactory.createDataSource(null, "main");
        // Quotes are doubled so the code cannot break out of the SQL literal
        String safeSeccion = seccion == null ? null : seccion.replace("'", "''");
        cFich = QueryCursorLoader.loadCursor("SELECT * from tm_MediosPago where Estado = 'A' and Codigo = '", safeSeccion, "'", dsFastCobro);
        boolean tieneCard = false;
        boolean tieneCash = false;

        while (!cFich.isAfterLast()) {
            if (cFich.getString(cFich.getColumnIndex("Tipo"))!=null)
                if (cFich.getString(cFich.getColumnIndex("Tipo")).equals("T"))
                    tieneCard = true;
            if (cFich.getString(cFich.getColumnIndex("Tipo")).equals("C"))
                tieneCash = true;
            cFich.moveToNext();
        }
        DataSourceCloser.close(cFich, dsFastCobro);

        if (!tieneCash && tieneCard)
            mFastCobroKind = cFastPayment.FastCobroKindEnum.CreditCard;
        else if (!tieneCard && tieneCash)
            mFastCobroKind = cFastPayment.FastCobroKindEnum.Cash;
        else
            mFastCobroKind = cFastPayment.FastCobroKindEnum.Cash;
        return mFastCobroKind;
    }

    /**
     * Needs UP_BORRARTICKET, and then the user's confirmation. With IMPRIMIR_DESCARTES the ticket
     * is voided, logged and taken through checkPrinterThenCobro with an empty method and restart
     * true. Otherwise it is saved and deleted on the server, and the screen finishes with "D".
     */
    public final void discardTicket(boolean savePendingOperations) {
        if (cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_BORRARTICKET)) {
            pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.descartar_pedido_kiosko), context, cCommon.getLanguageString("Aceptar"), cCommon.getLanguageString("Cancelar"), new pQuestion.OnDialogResult() {
                @Override
                public void onResult(Object task, pQuestion.DialogResult dialogResult) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (dialogResult == pQuestion.DialogResult.OK) {
                                if (fpRegionData.getConfigBoolean("IMPRIMIR_DESCARTES")) {
                                    fpDevicePrinterStatus.getPrinterStatusAndQuestion(dDevices.loadDevicePrinterOrTicketPrinter(), new fpDevicePrinterStatus.PrinterStatusListener() {
                                        @Override
                                        public void onResult(fpDevicePrinterStatus.Status status) {
                                            if (status == fpDevicePrinterStatus.Status.Ok) {
                                                // Under Belgium the void waits for the fiscal device
                                                // to report OK or WARNING. Any other status only
                                                // shows DISPOSITIVO_FISCAL_NO_CONECTADO, and the
                                                // ticket stays as it is.
                                                if (cCommon.getFiscalEngine() == cCore.FISCAL_ENGINES.Belgium) {
                                                    cPrintParser.IsFiscalDeviceOnline(new cPrintParser.OnFiscalizeStatus() {
                                                        @Override
                                                        public void onStatus(Transmission.Status status) {
                                                            if ((status==Transmission.Status.OK) || (status==Transmission.Status.WARNING)) {
                                                                // The status may arrive on any thread. Both branches
                                                                // run the same void, log and charge steps on the
                                                                // main thread.
                                                                if (Looper.myLooper() == Looper.getMainLooper()) {
                                                                    cTicket.getzTicket().VoidTicket(getTicketObject(pKioskSales.this));
                                                                    StringBuilder sb = new StringBuilder();
                                                                    sb.append("Terminal=");
                                                                    TicketCashBoxUtils.appendCashBox(ticket, sb, "; Receipt=");
                                                                    sb.append(ticket.GetCabecera().getNumticket());

                                                                    pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts, "Ticket deleted", sb.toString());
                                                                    checkPrinterThenCobro("", true);
                                                                } else
                                                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        cTicket.getzTicket().VoidTicket(getTicketObject(pKioskSales.this));
                                                                        StringBuilder sb = new StringBuilder();
                                                                        sb.append("Terminal=");
                                                                        TicketCashBoxUtils.appendCashBox(ticket, sb, "; Receipt=");
                                                                        sb.append(ticket.GetCabecera().getNumticket());

                                                                        pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts, "Ticket deleted", sb.toString());
                                                                        checkPrinterThenCobro("", true);
                                                                    }
                                                                });
                                                            } else {
                                                                if (Looper.myLooper() == Looper.getMainLooper()) {
                                                                    pMessage.ShowMessage(getActivityContext(pKioskSales.this), cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("DISPOSITIVO_FISCAL_NO_CONECTADO"), pEnum.MessageKind.Alert);
                                                                } else
                                                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        pMessage.ShowMessage(getActivityContext(pKioskSales.this), cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("DISPOSITIVO_FISCAL_NO_CONECTADO"), pEnum.MessageKind.Alert);
                                                                    }
                                                                });
                                                            }
                                                        }
                                                    });
                                                } else {
                                                    cTicket.getzTicket().VoidTicket(getTicketObject(pKioskSales.this));
                                                    StringBuilder sb = new StringBuilder();
                                                    sb.append("Terminal=");
                                                    TicketCashBoxUtils.appendCashBox(ticket, sb, "; Receipt=");
                                                    sb.append(ticket.GetCabecera().getNumticket());

                                                    pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts, "Ticket deleted", sb.toString());
                                                    checkPrinterThenCobro("", true);
                                                }
                                            }
                                        }
                                    }, getActivityContext(pKioskSales.this));
                                } else {
                                    // Without a ticket object nothing happens after confirmation,
                                    // and the busy dialog is not shown.
                                    if (getTicketObject(pKioskSales.this)!=null) {
                                        StringBuilder sb = new StringBuilder();
                                        sb.append("Terminal=");
                                        TicketCashBoxUtils.appendCashBox(ticket, sb, "; Receipt=");
                                        sb.append(ticket.GetCabecera().getNumticket());

                                        pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts, "Ticket deleted", sb.toString());
                                        // The busy dialog stays up until the server call
                                        // completes. The completion destroys it under
                                        // the same busyLock (getSyncObject()).
                                        synchronized (busyLock) {
                                            if (busyDialog == null)
                                                busyDialog = inoutBusy.show(pKioskSales.this, true);
                                        }

                                        cDBTicket.cCommSaveTicketAndDelete localComm = new cDBTicket.cCommSaveTicketAndDelete();
                                        cDBTicket.cCommSaveTicketAndDeleteData localData = new cDBTicket.cCommSaveTicketAndDeleteData();
                                        localData.TRAINING = cMainObject.INSTANCE.getTRAINING();
                                        localData.TICKET = ticket;
                                        localData.USUARIO = cMainObject.INSTANCE.getUSUARIO();
                                        cTicket.zTicket ticketOperations = cTicket.getzTicket();
                                        localData.ONLYOWNER = TicketUserLockHelper.getUserLockString(pEnum.UserPermissionsEnum.UP_OVERRIDETICKETLOCK, ticketOperations);
                                        localComm.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                                            @Override
                                            public void onCompleted(syTickets.syResult result, sdTicket deletedTicket) {
                                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // The dialog is dropped when the answer arrives. On
                                                        // success it is shown again to cover the finish, and
                                                        // on failure ERROR_DELETE_TICKET is shown with the
                                                        // screen left open.
                                                        synchronized (getSyncObject()) {
                                                            inoutBusy.destroy(busyDialog);
                                                            busyDialog = null;
                                                        }
                                                        if (result == syTickets.syResult.syOK) {
                                                            synchronized (busyLock) {
                                                                if (busyDialog == null)
                                                                    busyDialog = inoutBusy.show(pKioskSales.this, true);
                                                            }
                                                            callingIntent = new Intent();
                                                            callingIntent.putExtra("CAJA","");
                                                            callingIntent.putExtra("CODIGO",0);
                                                            callingIntent.putExtra("LASTACTION","D");
                                                            ticket = null;
                                                            if (ticketView!=null) {
                                                                ticketView.CloseView();
                                                                ticketView.Destroy();
                                                            }

                                                            ticketView = null;

                                                            setResult(1, callingIntent);
                                                            finish();
                                                            return;
                                                        } else {
                                                            pMessage.ShowMessage(context,cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_DELETE_TICKET"), pEnum.MessageKind.Error);
                                                        }
                                                    }
                                                });
                                            }
                                        });
                                        localComm.execute(localData);
                                    }
                                }
                            }
                        }
                    });
                }
            }, savePendingOperations);
        } else {
            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.usuarionoautorizado));
        }
    }

    /**
     * Only the local connection reads the ticket and calls the callback, passing null on any
     * exception. Windows and android connections send a print request for the last charged caja
     * and code instead of the arguments, and do not call the callback.
     */
    public void loadTicketByCode(String caja, Integer codigo, TicketCallback2 aCallback) {
        switch (cCore.INSTANCE.getConnectionKind()) {
            case android:
            case windows:
                cDBTicket.cCommPrintTicket localComm = new cDBTicket.cCommPrintTicket();
                cDBTicket.cCommPrintTicketData localData = new cDBTicket.cCommPrintTicketData();
                localData.CAJA = cMainObject.INSTANCE.getLastCobroCaja();
                localData.CODIGO = cMainObject.INSTANCE.getLastCobroCodigo();
                localData.TRAINING = cMainObject.INSTANCE.getTRAINING();
                localComm.execute(localData);
                break;
            case local:
                try {
                    sdTicket zTicket = cTicket.getzTicket().GetTicketByCodigo(caja,codigo);
                    if (aCallback != null)
                        aCallback.handleTicket(zTicket);
                } catch (Exception e) {
                    if (aCallback != null)
                        aCallback.handleTicket(null);
                }
                break;
        }
    }

    /**
     * Returns baseString for language -1 or the default language, and otherwise the PROD
     * translation of `label` in the screen language. The callers pass an article code as label and
     * the article name as baseString.
     */
    public final String translateLabel(String label, String baseString) {
        if ((language==-1) || (language==cTranslations.GetDefaultLanguageIso())) {
            return baseString;
        } else {
            return cTranslations.GetTranslationForClassIso("PROD", label, this.language);
        }
    }

    /**
     * True only when kiosk extra parameters are defined and their cobroenbarra is exactly "S".
     */
    public final boolean isPaymentOnBar() {
        cPersistKiosk.cKioskExtraParams extraParams = cPersistKiosk.getDefinedParams();
        boolean _payonbar = false;
        if (extraParams!=null)
            _payonbar = pBasics.isEquals("S",extraParams.cobroenbarra);
        return _payonbar;
    }

    /**
     * Computes the automatic tip and appends it as a payment line through SetPropinaOnTicket. This
     * requires TIPS_ACTIVATED "S", mode "A", a diner count of at least TIPS_COMENSALES, and either
     * TIPS_SOLOMESAS "N" or a ticket with a puesto. Example: an amount of 40 with TIPS_PORCENTAJE
     * 10 gives 40 * 10 / 100 = 4.0. An unparsable setting yields 0.
     */
    public final double calculateTips(sdTicket ticket) {
        if (ticket == null)
            return 0.0D;

        String activated = fpConfigData.getConfig("CLNT", "TIPS_ACTIVATED");
        if (pBasics.isEquals(activated, "S")) {
            String mode = fpConfigData.getConfig("CLNT", "TIPS_MANUALAUTO");
            if (pBasics.isEquals(mode, "A")) {
                String tipsPayment = fpConfigData.getConfig("CLNT", "TIPS_CODIGOPAGO");
                String tipsPercentage = fpConfigData.getConfig("CLNT", "TIPS_PORCENTAJE");
                String tipsTableOnly = fpConfigData.getConfig("CLNT", "TIPS_SOLOMESAS");
                String tipsMinimumQuantity = fpConfigData.getConfig("CLNT", "TIPS_COMENSALES");

                try {
                    int tipsMinimumQuantityInt = Integer.valueOf(tipsMinimumQuantity).intValue();
                    // The negated test means count >= minimum. With a minimum of 4, three diners
                    // give no tip and four give one.
                    if (!(ticket.GetCabecera().getComensales().intValue() < tipsMinimumQuantityInt)) {
                        Double tipsPercentageDouble = (ticket.GetCabecera().getImporte().doubleValue() * Double.valueOf(tipsPercentage).doubleValue()) / 100.0D;
                        if (pBasics.isEquals(tipsTableOnly, "N"))
                            try {
                                SetPropinaOnTicket(ticket, tipsPayment, tipsPercentageDouble, null);
                                return tipsPercentageDouble;
                            } catch (Exception exception) {
                                return tipsPercentageDouble;
                            }
                        if (pBasics.isNotNullAndEmpty(ticket.GetCabecera().getPuesto()))
                            try {
                                SetPropinaOnTicket(ticket, tipsPayment, tipsPercentageDouble, null);
                                return tipsPercentageDouble;
                            } catch (Exception exception) {
                                return tipsPercentageDouble;
                            }
                    }
                } catch (Exception exception) {
                    // Invalid tip configuration or ticket data: no tip is applied
                }
            }
        }
        return 0.0D;
    }
    public String serviceKind;

    /**
     * Thread that hides the read-barcode panel. It is interrupted when a newer read arrives.
     */
    public Thread codabarHideThread = null;

    /**
     * The label always reads "1 x" because each read shows a single unit. The price comes from the
     * current ticket's rate; with no ticket yet the price is left blank.
     */
    public final void showCodabarReading(String itemCode, String itemDescription) {
        TextView tText = (TextView)findViewById(R.id.kiosk_text_codabar_code);
        tText.setText("1 x");
        tText = (TextView)findViewById(R.id.kiosk_text_codabar_name);
        tText.setText(itemDescription);
        Double price = (ticket != null) ? cDBTicket.GetPriceAsIs(itemCode, ticket.GetCabecera().getTarifa(),null,null,null) : null;
        tText = (TextView)findViewById(R.id.kiosk_text_codabar_price);
        tText.setText(price != null ? "(" + psCommon.INSTANCE.getNFormat().format(price) + ")" : "");
        View v = findViewById(R.id.kiosk_layout_codabar_readed);
        v.setVisibility(View.VISIBLE);

        // The earlier thread's sleep is interrupted, so it exits without hiding. The panel then
        // stays for a full three seconds after the latest read.
        if (codabarHideThread != null)
            codabarHideThread.interrupt();

        // Hides the read barcode panel after three seconds
        codabarHideThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(3000);
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run () {
                            View v = findViewById(R.id.kiosk_layout_codabar_readed);
                            v.setVisibility(View.GONE);
                        }
                    });
                } catch (InterruptedException e) {
                }
            }
        });

        codabarHideThread.start();
    }

    /**
     * Saves the given ticket and reports back with the saved ticket, or null on failure. The save
     * asks for printing only when IMPRACTIVA is "S" and no local printer device is configured.
     */
    public void saveTicket(final sdTicket ticket, final TicketCallback2 callback) {

        cDBTicket.cCommSaveTicket comm = new cDBTicket.cCommSaveTicket();
        cDBTicket.cCommSaveTicketData data = new cDBTicket.cCommSaveTicketData();
        data.TRAINING = cMainObject.INSTANCE.getTRAINING();
        data.TICKET = ticket;

        // > print button
        if (pBasics.isEquals(fpConfigData.getConfig("CAJA", "IMPRACTIVA"), "S") && !dDevices.isDevicePrinterConfigured())
            data.PRINT = true;
        else
            data.PRINT = false;

        comm.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
            @Override
            public void onCompleted(syTickets.syResult result, sdTicket t) {
                if (result == syTickets.syResult.syOK) {
                    if (callback != null)
                        callback.handleTicket(t);
                } else {
                    if (callback != null)
                        callback.handleTicket(null);
                }
            }
        });

        comm.execute(data);
    }

    /**
     * Gate before charging. It returns when there is no ticket, enforces the Belgium SSOC check,
     * and asks for the printer status, continuing to ShowFastCobroContinue only on Ok. A
     * 10-character SSOC is refused just like an empty one.
     */
    public final void checkPrinterThenCobro(final String target, final Boolean showRounding) {
        if (ticket==null)
            return;
        // The Belgian fiscal engine requires the employee to have an 11-character SSOC number
        if (cCommon.getFiscalEngine()== cCore.FISCAL_ENGINES.Belgium) {
            String SSOC = cTicket.getSSOCUsuario(cMainObject.INSTANCE.getUSUARIO());
            if (!pBasics.isNotNullAndEmpty(SSOC) || (SSOC.length()!=11)) {
                fpGatewayMessage conn = new fpGatewayMessage(context);
                MessageDialogs.showAlert(conn,pEnum.MessageKind.Alert,R.string.EL_EMPLEADO_NO_TIENE_SSOC_ASIGNADO, "");
                return;
            }
        }

        fpDevicePrinter printer = dDevices.loadDevicePrinterOrTicketPrinter();

        // The printer takes part in the status check if ALWAYS_PRINT is on, printing is forced, or
        // IMPRACTIVA is "S". Otherwise null is passed in place of the printer.
        Boolean checkPrinter = true;
        if (!fpRegionData.getConfigBoolean("ALWAYS_PRINT")) {
            if (!cCommon.IsPrintingForced()) {
                if (!pBasics.isEquals("S", fpConfigData.getConfig("CAJA", "IMPRACTIVA"))) {
                    checkPrinter = false;
                }
            }
        }

        fpDevicePrinterStatus.getPrinterStatusAndQuestion(checkPrinter ? printer : null, new fpDevicePrinterStatus.PrinterStatusListener() {
            @Override
            public void onResult(fpDevicePrinterStatus.Status result) {
                if (result == fpDevicePrinterStatus.Status.Ok) {
                    ShowFastCobroContinue(target, showRounding);
                }
            }
        }, context);
    }

    /**
     * Dispatches child results by request code. 20 completes a fast charge, 1003 (pKioskNumber)
     * closes with "C", and 100 (customer list) and unknown codes go to the ticket view. 32
     * re-checks the licence, and 33333 (pBackupRestore) ends the process.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bundle extras = null;
        if (data != null)
            extras = data.getExtras();

        Boolean status = true;
        switch (requestCode) {
            case 20: // Fast cobro
                status = true;
                // A missing extras bundle counts as charged, since status keeps its true default.
                if (extras!=null)
                    status = extras.getBoolean("COBRADO");
                IS_COBRANDO_NOW=false;
                if (status) {
                    StringBuilder builder = new StringBuilder("Terminal=");
                    TicketCashBoxUtils.appendCashBox(ticket, builder, "; Receipt=");
                    pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts,"Ticket cobrado",builder.append(ticket.GetCabecera().getNumticket()).toString());

                    String CONF = fpConfigData.getConfig("CLNT","MODELO");
                    String verMesas = fpConfigData.getConfig("CLNT","FORZARMESASINO");

                    if (fpConfigData.isScaleModelEnabled())
                        verMesas = "N";

                    String zonaPorDefecto = fpConfigData.getConfig("CLNT", "ZONAPORDEFECTO");

                    // Same condition as the cash branch of ShowFastCobroContinue2: without forced
                    // tables, a default zone or MODELO "1", the screen stays open for the next
                    // ticket.
                    if (!pBasics.isEquals(verMesas, "S") && !pBasics.isNotNullAndEmpty(zonaPorDefecto) && !pBasics.isEquals("1", CONF)) {
                        if (ticket!=null) {
                            String CAJA = ticket.GetCabecera().getCaja();
                            int CODIGO=TicketNumbers.getTicketNumber(ticket);
                            String APT = cTicket.ObtenerInvoice(ticket);
                            Double total = cTicket.CalcularTotal(ticket);
                            Double cambio = cTicket.CalcularCambio(ticket);
                            Double propina = cTicket.GetPropina(ticket.GetCabecera());
                            cCommon.LAST_VALUE_COBRADO = cCommon.getLanguageString(R.string.Codigo_ultimo_ticket) + " " + cMain.getNFormat().format(TicketTotals.getTotal(ticket) + calculateTips(ticket));

                            showLastTendered(CAJA,CODIGO,total,propina,cambio,false,cCommon.LAST_VALUE_COBRADO, APT, new iLastTenderedCallback() {
                                @Override
                                public void processed() {
                                    pKioskSales.getTicketView(pKioskSales.this).ShowEmptyTicket();
                                    ticket.clearAllListeners();
                                    ticketView.TICKET = null;
                                    ticket = null;

                                    String usuarioSino = fpConfigData.getConfig("CLNT","USUARIOSINO");

                                    if (fpConfigData.isScaleModelEnabled())
                                        usuarioSino = "N";

                                    if (pBasics.isEquals(usuarioSino, "S")) {
                                        if (ticketView!=null)
                                            ticketView.IS_LOGEANDO_NOW = true;
                                        Intent DescLog = new Intent(pKioskSales.this, pUserLogin.class);
                                        DescLog.putExtra("INSIDEPLANO", true);
                                        startActivityForResult(DescLog, 52);
                                    } else {
                                        if (!pBasics.isEquals(fpConfigData.getConfig("CLNT","MODELO"), "1")) {
                                            openOrCreateTicket(fpConfigData.getConfig("CAJA","CAJA"));
                                        }
                                    }
                                }
                            });
                        }
                    } else {
                        if (ticket != null) {
                            String CAJA = ticket.GetCabecera().getCaja();
                            int CODIGO = TicketNumbers.getTicketNumber(ticket);
                            String APT = cTicket.ObtenerInvoice(ticket);
                            Double total = cTicket.CalcularTotal(ticket);
                            Double cambio = cTicket.CalcularCambio(ticket);
                            Double propina = cTicket.GetPropina(ticket.GetCabecera());
                            cCommon.LAST_VALUE_COBRADO = cCommon.getLanguageString(R.string.Codigo_ultimo_ticket) + " " + cMain.getNFormat().format(TicketTotals.getTotal(ticket) + calculateTips(ticket));
                            showLastTendered(CAJA, CODIGO, total, propina, cambio, false, cCommon.LAST_VALUE_COBRADO, APT, new iLastTenderedCallback() {
                                @Override
                                public void processed() {
                                    callingIntent = new Intent();
                                    callingIntent.putExtra("CAJA", "");
                                    callingIntent.putExtra("CODIGO", 0);
                                    callingIntent.putExtra("LASTACTION", "C");
                                    ticket = null;
                                    if (ticketView!=null) {
                                        ticketView.CloseView();
                                        ticketView.Destroy();
                                    }
                                    ticketView=null;
                                    setResult(1, callingIntent);
                                    finish();
                                }
                            });
                        }
                    }
                } else {
                    // Se asigna el ticket de pago al ticket actual.
                    if (ticket!=null) {
                        // When the charge did not complete, the payment ticket is copied into the
                        // open ticket if they are different objects, and the view then shows the
                        // result.
                        if (cMainObject.INSTANCE.getTICKET_COBRO()!=ticket) {
                            cTicket.getzTicket().DuplicarTicketCompleto(cMainObject.INSTANCE.getTICKET_COBRO(),ticket);
                        }
                    }

                    if (ticketView!=null) {
                        ticketView.ShowTicket(ticket);
                    }
                }
                break;
            case 1003:
                callingIntent = new Intent();
                callingIntent.putExtra("CAJA", "");
                callingIntent.putExtra("CODIGO", 0);
                callingIntent.putExtra("LASTACTION", "C");
                ticket = null;
                if (ticketView!=null) {
                    ticketView.CloseView();
                    ticketView.Destroy();
                }
                ticketView=null;
                setResult(1, callingIntent);
                finish();
                break;
            case 100:
                IS_CLIENTE_NOW=false;
                if (ticketView!=null)
                    ticketView.onActivityResult(requestCode, resultCode, data);
                break;
            case 32: // licencia definitiva
                // Without a licence after request 32, DemoFinalizada is shown and the process is
                // killed when the message is dismissed.
                if (!cMainObject.INSTANCE.isLicensed()) {
                    pMessage.setOnMessageCallback(new pMessage.OnMessageCallback() {
                        @Override
                        public void MessageCallback() {
                            pMessage.removeOnMessageCallback();
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    });

                    pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.DemoFinalizada));
                    return;
                }
                break;

            case 33333: // backup de demo
                android.os.Process.killProcess(android.os.Process.myPid());
                return;
            default:
                if (ticketView!=null)
                    ticketView.onActivityResult(requestCode, resultCode, data);
                break;

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    /**
     * Reads the launch extras and builds the layout, then branches. registerId -1 creates a ticket
     * after 500 ms, or only pre-creates one when autoCreate is false. A PUESTO extra recovers the
     * table's ticket, and any other number is loaded after 500 ms. It also applies the demo limit
     * and starts the demo and fiscal licence checks.
     */
    @Override
    public void onCreate(Bundle _savedInstanceState) {
        this.mFullScreenCoordinatorBased=true;
        this.mFullScreenForced=true;

        psCommon.INSTANCE.isExtendedLog();
        super.onCreate(_savedInstanceState);

        context = this;

        SetTitle(R.string.tituloventa);

        caja = getIntent().getStringExtra("CAJA");
        lastCode = getIntent().getStringExtra("ZONA");
        lastName = getIntent().getStringExtra("PUESTO");
        // A missing CODIGO extra gives 0, which takes the load branch below; only -1 leads to
        // creation.
        registerId = getIntent().getIntExtra("CODIGO",0);
        this.autoCreate=getIntent().getBooleanExtra("AUTOCREATE",true);
        this.language=getIntent().getIntExtra("LANGUAGE",-1);
        this.rateName=getIntent().getStringExtra("TARIFA");
        this.serviceKind=getIntent().getStringExtra("SERVICEKIND");
        digitalMenu=getIntent().getBooleanExtra("DIGITALMENU",false);

        sHelpCaption = "Ayuda___Venta";
        sHelpBody = cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Sales);

        if (!setupLayout()) {
            ForceCerrarPantalla();
            return;
        }

        // Input stays closed until onTicketReaded runs, or until the pre-create branch below opens
        // it.
        busyFlag=false;

        cMainObject mo = cMainObject.INSTANCE;
        // Same daily counter, key and limit of 20 as openOrCreateTicket, applied only in demo mode
        // with a non-local connection.
        if (mo.isDemo()) {
            if (cCore.INSTANCE.getConnectionKind() != cCore.ConnectionKindEnum.local ) {
                // Demo mode limits the number of sales screens opened per day
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                String strDate= DateFormatter.formatNow(sdf);
                String key = new StringBuilder(strDate).toString();
                SharedPreferences pprefs = mo.getContext().getSharedPreferences("licensedef", Context.MODE_PRIVATE);
                int Ticks;
                if (!pprefs.contains(key)) {
                    Ticks = 1;
                    SharedPreferences.Editor editor =pprefs.edit();
                    editor.putInt(key,1);
                    editor.commit();
                }
                else {
                    Ticks = pprefs.getInt(key, 0);
                    Ticks++;
                    SharedPreferences.Editor editor =pprefs.edit();
                    editor.putInt(key,Ticks);
                    editor.commit();
                }
                if (Ticks > 20) {
                    pMessage.setOnMessageCallback(new pMessage.OnMessageCallback() {
                        @Override
                        public void MessageCallback() {
                            ForceCerrarPantalla();
                        }
                    });
                    pMessage.ShowMessage(this, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("MAX_DAY_TICKETS"));
                    SetActionBar();
                    return;
                }

            }
        }

        if (registerId==-1) {
            if (autoCreate) {
                if (ticketView!=null) {
                    // Creation is posted on the banner view with a 500 ms delay, and the busy
                    // dialog is shown inside that runnable under the lock.
                    findViewById(R.id.kiosk_layout_banner).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            synchronized(pKioskSales.getBusyLock()) {
                                if (busyDialog==null) {
                                    busyDialog = inoutBusy.show(pKioskSales.this, true);
                                }
                            }
                            ticketView.CreateNewTicket(
                                    lastCode, lastName, caja);
                        }
                    },500);
                }
            } else {
                if (ticketView!=null) {
                    ticketView.PreCreateNewTicket(lastCode, lastName, caja);
                    if ("S".equals(fpConfigData.getConfig("CLNT", "STOCKENVENTA"))) {
                        cPersistDepartments.recalculateStocks();
                    }
                    busyFlag=true;
                }
            }

            if (!pBasics.isPlus8Inch()) {
                if (viewPager != null)
                    viewPager.setCurrentItem(1);
            }
        } else {
            // A PUESTO extra is treated as a table code, and RecoverOrCreateTicket resolves it
            // whatever the CODIGO value is.
            if (pBasics.isNotNullAndEmpty(lastName)) {
                RecoverOrCreateTicket(lastName);
            } else {
                if (ticket==null) {
                    psCommon.INSTANCE.isExtendedLog();
                    findViewById(R.id.kiosk_layout_banner).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            synchronized(pKioskSales.getBusyLock()) {
                                if (busyDialog == null) {
                                    busyDialog = inoutBusy.show(pKioskSales.this, true);
                                }
                            }
                            ticketView.ShowTicket(caja, registerId);
                        }
                    }, 500);
                } else {
                    psCommon.INSTANCE.isExtendedLog();
                    synchronized(busyLock) {
                        if (busyDialog == null) {
                            busyDialog = inoutBusy.show(this, true);
                        }
                    }
                    ticketView.ShowTicket(ticket);
                }
            }

        }

        adyenResultManager2 = AdyenNyc1.Companion.createResultManager(this);

        // When the demo has not expired, onlyDemo builds offer a choice: CANCEL opens the sales
        // website and kills the process, OK kills it, and NEUTRAL opens pBackupRestore as request
        // 33333. Other builds offer licence entry as request 32 and kill the process on refusal.
        // The callback removes itself first.
        cCommon.setOnCheckExpiredDemoCallback(new cCommon.OnCheckExpiredDemoCallback() {
            @Override
            public void ExpiredDemoChecked(boolean expired) {
                cCommon.removeOnCheckExpiredDemoCallback();
                if (!expired) {
                    if (cMainObject.INSTANCE.getCurrentPragma().onlyDemo) {
                        pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.BUY_APP_QUESTION),pKioskSales.getActivityContext(pKioskSales.this),cCommon.getLanguageString("Boton_Salir"),cCommon.getLanguageString("Boton_Comprar"),cCommon.getLanguageString("Boton_Copias"), new pQuestion.OnDialogResult() {
                            @Override
                            public void onResult(Object sender, pQuestion.DialogResult result) {
                                switch (result) {
                                    case CANCEL:
                                        cAdSales.GotoWebpage(pKioskSales.getActivityContext(pKioskSales.this), cCommon.GetSalesWebsite());
                                        android.os.Process.killProcess(android.os.Process.myPid());
                                        break;
                                    case OK:
                                        android.os.Process.killProcess(android.os.Process.myPid());
                                        break;
                                    case NEUTRAL:
                                        Intent ii = new Intent(pKioskSales.this, pBackupRestore.class);
                                        ii.putExtra("PERMISOS",0);
                                        startActivityForResult(ii, 33333);
                                        break;
                                }
                            }
                        });
                        return;
                    } else {
                        pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string._Desea_introducir_ahora_el_codigo_de_licencia_definitiva__),pKioskSales.getActivityContext(pKioskSales.this), new pQuestion.OnDialogResult() {
                            @Override
                            public void onResult(Object sender, pQuestion.DialogResult result) {
                                if (result== pQuestion.DialogResult.OK) {

                                    Intent intent = new Intent(pKioskSales.getActivityContext(pKioskSales.this),pConfigurationLauncher.class);
                                    Bundle b = new Bundle();

                                    intent.putExtra("LAUNCH",cCommon.AssistPagesEnum.Licencia.value());
                                    startActivityForResult(intent,32);
                                } else {
                                    android.os.Process.killProcess(android.os.Process.myPid());
                                }
                            }
                        });
                    }
                }
            }
        });

        pKioskSales sales = this;
        // closeScreenUnless closes the screen when the callback's value is false.
        cCommon.checkFiscalizationLicense(this,false,false, expired -> {
            sales.closeScreenUnless(expired);
        });
    }

    @Override
    public void onDestroy() {
        if (psCommon.INSTANCE.isExtendedLog()) {
            isFinishing();
        }
        super.onDestroy();
    }

    /**
     * Releases devices and stops the timer. An open, unsaved ticket is then saved through
     * SaveTicketAndLockNoKitchen and marked SAVED, unless a ticket is being created, a login is in
     * progress or the customer list is open.
     */
    @Override
    public void onPause() {
        CloseDevices();
        disableAutoCloseVentaTimer();
        if (psCommon.INSTANCE.isExtendedLog())
            isFinishing();
        if (ticketView!=null)
            if (ticket!=null)
                if (!SAVED)
                    if (!IS_CREANDO_NOW) {
                        if (!ticketView.IS_LOGEANDO_NOW)
                            if (!IS_CLIENTE_NOW) {
                                ticketView.SaveTicketAndLockNoKitchen();
                                SAVED=true;
                            }
                    }
        super.onPause();
    }

    @Override
    public void onRestart() {
        if (psCommon.INSTANCE.isExtendedLog())
            isFinishing();
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Devices and the timer are started again on each return to the foreground, matching what
        // onPause released.
        OpenDevices();
        resetAutoCloseVentaTimer();
        // SAVED is cleared so the next onPause or onStop can save the open ticket again.
        SAVED=false;
    }

    @Override
    public void onStop() {
        if (psCommon.INSTANCE.isExtendedLog())
            isFinishing();
        super.onStop();
        // Same save as onPause but also skipped during a charge. It does not set SAVED, so a later
        // pause may save again.
        if (ticketView!=null)
            if (ticket!=null)
                if (!SAVED)
                    if (!IS_COBRANDO_NOW)
                        if (!IS_CREANDO_NOW) {
                            if (!ticketView.IS_LOGEANDO_NOW)
                                if (!IS_CLIENTE_NOW)
                                    ticketView.SaveTicketAndLockNoKitchen();
                        }
    }

    public String registerCode;

    public interface CompletionListener {
        void onCompleted();
    }

    // Counts the units of the active ticket lines, skipping lines of type "3"
    public final int countTicketUnits(sdTicket ticket) {
        int units = 0;
        if (ticket == null) return 0;
        if (ticket.GetLineasTicket() == null) return 0;
        if (ticket.GetLineasTicket().size() == 0) return 0;
        for (sdTicketLine line : ticket.GetLineasTicket()) {
            // The sum is truncated after each addition. For example, lines of 1.5 and 2.0 give
            // (int)(1.5 + 0) = 1, then (int)(2.0 + 1) = 3.
            if (pBasics.isEquals("A", line.getEstado())&&(!pBasics.isEquals("3", line.getTipo()))) units = (int) (line.getUnidades() + units);
        }
        return units;
    }

    /**
     * FiscalPrinterStatusListener receives the printer status together with the ticket that was
     * handed in.
     */
    public final void checkPrinterStatus(sdTicket ticket) {
        fpDevicePrinterStatus.getPrinterStatusAndQuestion(
                dDevices.loadDevicePrinter(),
                new FiscalPrinterStatusListener(this, ticket),
                this.context);
    }

    /**
     * With a local printer device, the proforma is printed here using CLNT/FORMATO (1 when empty),
     * payments are marked "D" and closeTicket runs. Otherwise the ticket is saved first. Windows
     * and android connections then request the proforma from the server, local ones print it here,
     * and both strip the fiscal extras and charge fields before resetting.
     */
    public final void saveAndPrintProforma(final sdTicket ticket) {
        if (dDevices.isDevicePrinterConfigured()) {

            try {
                String proforma = fpConfigData.getConfig("CLNT", "FORMATO");
                if (dDevices.isDevicePrinterConfigured()) {
                    if (cCommon.isNotNullAndEmpty(proforma)) {
                        int template = Integer.parseInt(proforma);
                        cTicket.getzTicket().PrintProforma(ticket,template,true);
                    } else cTicket.getzTicket().PrintProforma(ticket,1,true);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Payments are marked "D" before closing, so no earlier payment line stays active on
            // the proforma.
            for (sdTicketPayment p : ticket.GetPagosTicket()) p.setEstado("D");

            closeTicket();

        } else {
            cDBTicket.cCommSaveTicket saveTicket = new cDBTicket.cCommSaveTicket();

            cDBTicket.cCommSaveTicketData datos = new cDBTicket.cCommSaveTicketData();
            datos.TRAINING = cMainObject.INSTANCE.getTRAINING();
            datos.TICKET = ticket;
            datos.PRINT = false;
            saveTicket.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                @Override
                public void onCompleted(syTickets.syResult result, sdTicket savedTicket) {
                    if (result != syTickets.syResult.syOK) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                pMessage.ShowMessage(pKioskSales.getActivityContext(pKioskSales.this),
                                        cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"),
                                        cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_SAVE_TICKET"), pEnum.MessageKind.Error);
                            }
                        });
                    } else if (result == syTickets.syResult.syOK) {
                        switch (cCore.INSTANCE.getConnectionKind()) {
                            case android:
                            case windows: {
                                cDBTicket.cCommProformaTicket impresionTicket = new cDBTicket.cCommProformaTicket();
                                cDBTicket.cCommProformaTicketData datos = new cDBTicket.cCommProformaTicketData();
                                datos.TRAINING = cMainObject.INSTANCE.getTRAINING();
                                datos.CAJA = ticket.GetCabecera().getCaja();
                                datos.CODIGO = ticket.GetCabecera().getNumticket();
                                impresionTicket.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                                    @Override
                                    public void onCompleted(syTickets.syResult proformaResult, sdTicket proformaTicket) {
                                        if (proformaResult != syTickets.syResult.syOK) {
                                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    pMessage.ShowMessage(pKioskSales.getActivityContext(pKioskSales.this),
                                                            cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"),
                                                            cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_SAVE_TICKET"), pEnum.MessageKind.Error);
                                                }
                                            });
                                        } else {
                                            for (sdTicketPayment p : ticket.GetPagosTicket()) p.setEstado("D");
                                            // The fiscal extras and the fiscal box, number, charge
                                            // date and charge user are removed from the open
                                            // ticket before it is closed.
                                            ticket.DeleteInfoExtraTicket("FB_SIGNATURE");
                                            ticket.DeleteInfoExtraTicket("PLU_HASH");
                                            ticket.DeleteInfoExtraTicket("BFB_PRODUCTIONNUMBER");
                                            ticket.DeleteInfoExtraTicket("BFB_VCSIDENTIFICATION");
                                            ticket.DeleteInfoExtraTicket("BFB_DATE");
                                            ticket.DeleteInfoExtraTicket("BFB_TIME");
                                            ticket.DeleteInfoExtraTicket("BFB_VCSTICKETCOUNTER");
                                            ticket.DeleteInfoExtraTicket("BFB_VCSTICKETCOUNTERTOTAL");

                                            ticket.GetCabecera().setCajaFiscal("");
                                            ticket.GetCabecera().setNumfiscal(null);
                                            ticket.GetCabecera().setFechaCobro("");
                                            ticket.GetCabecera().setUsuarioCobro("");
                                            ticket.GetCabecera().setUsuarioCobro_Nombre("");

                                            pKioskSales.accessResetSales(pKioskSales.this);
                                        }
                                    }
                                });
                                impresionTicket.execute(datos);
                                break;
                            }
                            case local:
                                try {
                                    String proforma = fpConfigData.getConfig("CLNT", "FORMATO");
                                    if (dDevices.isDevicePrinterConfigured()) {
                                        if (cCommon.isNotNullAndEmpty(proforma)) {
                                            int template = Integer.parseInt(proforma);
                                            cTicket.getzTicket().PrintProforma(ticket,template,true);
                                        } else cTicket.getzTicket().PrintProforma(ticket,1,true);
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                                for (sdTicketPayment p : ticket.GetPagosTicket()) p.setEstado("D");
                                ticket.DeleteInfoExtraTicket("FB_SIGNATURE");
                                ticket.DeleteInfoExtraTicket("PLU_HASH");
                                ticket.DeleteInfoExtraTicket("BFB_PRODUCTIONNUMBER");
                                ticket.DeleteInfoExtraTicket("BFB_VCSIDENTIFICATION");
                                ticket.DeleteInfoExtraTicket("BFB_DATE");
                                ticket.DeleteInfoExtraTicket("BFB_TIME");
                                ticket.DeleteInfoExtraTicket("BFB_VCSTICKETCOUNTER");
                                ticket.DeleteInfoExtraTicket("BFB_VCSTICKETCOUNTERTOTAL");

                                ticket.GetCabecera().setCajaFiscal("");
                                ticket.GetCabecera().setNumfiscal(null);
                                ticket.GetCabecera().setFechaCobro("");
                                ticket.GetCabecera().setUsuarioCobro("");
                                ticket.GetCabecera().setUsuarioCobro_Nombre("");

                                pKioskSales.accessResetSales(pKioskSales.this);
                                break;
                        }
                    }
                }
            });
            saveTicket.execute(datos);
        }
    }

    /**
     * Restarts the inactivity timer from CLNT/AUTOPARK; an empty, non-numeric or non-positive
     * value leaves it off. When it fires, the auto-close question is shown on the main thread: OK
     * runs closeWithConfirmation(true), and any other answer restarts the timer.
     */
    public void resetAutoCloseVentaTimer() {
        disableAutoCloseVentaTimer();
        String autoParkingTime=fpConfigData.getConfig("CLNT","AUTOPARK");
        if (pBasics.isNotNullAndEmpty(autoParkingTime)) {
            int mins=0;
            try {
                mins=Integer.valueOf(autoParkingTime);
            } catch (Exception ignored) {}
            if (mins>0) {
                autoCloseTimer = new Timer();
                // The delay is the configured value times 1000 ms, so 5 gives 5000 ms, and the
                // task fires once.
                autoCloseTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                pQuestion.RunNoModal(
                                        cCommon.getLanguageString(R.string.Informacion_al_usuario),
                                        cCommon.getLanguageString(R.string.auto_close_kiosk_final_message),
                                        pKioskSales.getActivityContext(pKioskSales.this),
                                        cCommon.getLanguageString("Aceptar"),
                                        cCommon.getLanguageString("Cancelar"),
                                        null,
                                        30,
                                        30,
                                        new pQuestion.OnDialogResult() {
                                            @Override
                                            public void onResult(Object context, pQuestion.DialogResult result) {
                                                boolean isOK=(result == pQuestion.DialogResult.OK);
                                                if (isOK) pKioskSales.accessRefreshView(pKioskSales.this,true);
                                                else pKioskSales.this.resetAutoCloseVentaTimer();
                                            }
                                        }
                                );
                            }
                        });
                    }
                }, mins * 1000);
            }
        }
    }


    /**
     * Touches that no view handled restart the timer. Returning false leaves them unconsumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        pKioskSales.this.resetAutoCloseVentaTimer();
        return false;
    }
    /**
     * The platform calls this for key, touch and trackball events sent to the activity, so any
     * interaction restarts the timer.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        pKioskSales.this.resetAutoCloseVentaTimer();
    }

    /**
     * Full screen is applied again each time the window regains focus, for example after a dialog
     * closes.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) pCommonUI.Companion.enableFullScreen(this,true,mFullScreenForced,!mFullScreenCoordinatorBased);
    }


    /**
     * Shows the new-customer form. Ok passes the fields to saveNewCustomer and returns its result,
     * so a failed save keeps the form open. The listener hears true only after a successful save.
     */
    public void runCustomerCreate(final BooleanCompletionListener listener) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View formView= inflater.inflate(R.layout.kiosk_create_customer, null);
        int [][] states = new int [][]{
                new int[]{-android.R.attr.state_enabled},
                new int[]{android.R.attr.state_focused},
                new int[0]
        };

        int[] colors = new int[]{
                0xFFE0E0E0,
                cInterface.getColorElement(psCommon.currentPragma.pragmaKind,"floating_action_button_color",""),
                0xFFA0A0A0
        };

        ColorStateList csl = new ColorStateList(states,colors);

        ((TextView) formView.findViewById(R.id.createCaption)).setText(Html.fromHtml(psCommon.INSTANCE.getMasterLanguageString("create_customer_caption")));
        ((TextView) formView.findViewById(R.id.createNameLabel)).setText(cCommon.getLanguageString(R.string.Nombre)+" (*)");
        ((TextView) formView.findViewById(R.id.createEmailLabel)).setText(cCommon.getLanguageString(R.string.e_mail)+" (*)");
        ((TextView) formView.findViewById(R.id.createPhoneLabel)).setText(cCommon.getLanguageString(R.string.Telefono)+" (*)");
        ((TextView) formView.findViewById(R.id.createDNILabel)).setText(cCommon.getLanguageString(R.string.NIF)+" (*)");

        ((EditText) formView.findViewById(R.id.createAddress)).setBackgroundTintList(csl);
        ((EditText) formView.findViewById(R.id.createName)).setBackgroundTintList(csl);
        ((EditText) formView.findViewById(R.id.createCity)).setBackgroundTintList(csl);
        ((EditText) formView.findViewById(R.id.createPostal)).setBackgroundTintList(csl);
        ((EditText) formView.findViewById(R.id.createProvincia)).setBackgroundTintList(csl);
        ((EditText) formView.findViewById(R.id.createPhone)).setBackgroundTintList(csl);
        ((EditText) formView.findViewById(R.id.createEMail)).setBackgroundTintList(csl);
        ((EditText) formView.findViewById(R.id.createDNI)).setBackgroundTintList(csl);

        ((EditText) formView.findViewById(R.id.createAddress)).setSelectAllOnFocus(true);
        ((EditText) formView.findViewById(R.id.createName)).setSelectAllOnFocus(true);
        ((EditText) formView.findViewById(R.id.createCity)).setSelectAllOnFocus(true);
        ((EditText) formView.findViewById(R.id.createPostal)).setSelectAllOnFocus(true);
        ((EditText) formView.findViewById(R.id.createProvincia)).setSelectAllOnFocus(true);
        ((EditText) formView.findViewById(R.id.createPhone)).setSelectAllOnFocus(true);
        ((EditText) formView.findViewById(R.id.createEMail)).setSelectAllOnFocus(true);
        ((EditText) formView.findViewById(R.id.createDNI)).setSelectAllOnFocus(true);

        // The country spinner starts at the default country and the document kind spinner is
        // filled from "DOC". Their selected ids are passed to saveNewCustomer.
        cCountriesFiller cf = new cCountriesFiller(this, ((Spinner) formView.findViewById(R.id.createCountry)), cCountryFillerDomain.getDefaultCountry(),null);
        cf.Bind();

        cDocumentKindFiller dkf = new cDocumentKindFiller(this, ((Spinner) formView.findViewById(R.id.createKind)), "DOC",null);
        dkf.Bind();

        final ContentBox cb = new ContentBox("", 0, context, ContentBox.ContentBoxKind.Regular, psCommon.INSTANCE.getMasterLanguageString("Crear"), psCommon.INSTANCE.getMasterLanguageString("Cerrar"), "*HIDE*", null)
                .setColor(psCommon.currentPragma.getContentBoxColor())
                .setCleanHeader(true)
                .setInnerView(formView)
                .setRemoveBodyPadding(false)
                .setSize(ContentBox.ContentBoxSize.AutoSize)
                .setRemoveHeightLimitation(true);

        cb.setOnDialogResult(new ContentBox.OnDialogResult() {
            @Override
            public boolean onResult(View sender, ContentBox.DialogResult Result) {
                switch (Result) {
                    case Ok: {
                        boolean bRet=saveNewCustomer(
                                ((EditText) formView.findViewById(R.id.createName)).getText().toString(),
                                ((EditText) formView.findViewById(R.id.createAddress)).getText().toString(),
                                ((EditText) formView.findViewById(R.id.createPostal)).getText().toString(),
                                ((EditText) formView.findViewById(R.id.createCity)).getText().toString(),
                                ((EditText) formView.findViewById(R.id.createProvincia)).getText().toString(),
                                ((EditText) formView.findViewById(R.id.createPhone)).getText().toString(),
                                ((EditText) formView.findViewById(R.id.createEMail)).getText().toString(),
                                ((EditText) formView.findViewById(R.id.createDNI)).getText().toString(),
                                ((cCountriesFiller.Country) ((Spinner) formView.findViewById(R.id.createCountry)).getSelectedItem()).getId(),
                                ((cDocumentKindFiller.DocumentKind) ((Spinner) formView.findViewById(R.id.createKind)).getSelectedItem()).getId());
                        // The listener hears only successes; a failed save stays in the form with
                        // its message.
                        if ((listener!=null)&&(bRet)) listener.completed(true);
                        return bRet;
                    }
                    default:
                        return true;
                }
            }
        });

        cb.RunNoModal();
    }

    /**
     * Shows the customer search and stops the inactivity timer while it is open. Ok searches, and
     * searchCustomers closes the box on a confirmed match. Neutral, shown only in Yes_Create mode,
     * opens the create form and closes the search once a customer is created. Cancel restarts the
     * timer.
     */
    public void runCustomerSearch() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View formView= inflater.inflate(R.layout.kiosk_search_customer, null);
        ((EditText) formView.findViewById(R.id.searchText)).setSelectAllOnFocus(true);
        int [][] states = new int [][]{
            new int[]{-android.R.attr.state_enabled},
            new int[]{android.R.attr.state_focused},
            new int[0]
        };

        int[] colors = new int[]{
            0xFFE0E0E0,
            cInterface.getColorElement(psCommon.currentPragma.pragmaKind,"floating_action_button_color",""),
            0xFFA0A0A0
        };

        ColorStateList csl = new ColorStateList(states,colors);

        ((EditText) formView.findViewById(R.id.searchText)).setBackgroundTintList(csl);
        String hideButton="*HIDE*";
        // In Yes_Create mode the third button is labelled NEW_CUSTOMER and the caption includes
        // creation; otherwise that button's label is "*HIDE*".
        if (cPersistKiosk.getCustomerMode()== cPersistKiosk.CustomerMode.Yes_Create) {
            hideButton=psCommon.INSTANCE.getMasterLanguageString("NEW_CUSTOMER");
            ((TextView) formView.findViewById(R.id.searchCaption)).setText(Html.fromHtml(psCommon.INSTANCE.getMasterLanguageString("search_customer_caption_with_create").replace("\n","<br>")));
        }
        else ((TextView) formView.findViewById(R.id.searchCaption)).setText(Html.fromHtml(psCommon.INSTANCE.getMasterLanguageString("search_customer_caption_without_create").replace("\n","<br>")));

        disableAutoCloseVentaTimer();

        final ContentBox cb = new ContentBox("", 0, context, ContentBox.ContentBoxKind.Regular,psCommon.INSTANCE.getMasterLanguageString("Buscar"), psCommon.INSTANCE.getMasterLanguageString("Cerrar"), hideButton, null)
                .setColor(psCommon.currentPragma.getContentBoxColor())
                .setCleanHeader(true)
                .setInnerView(formView)
                .setRemoveBodyPadding(false)
                .setSize(ContentBox.ContentBoxSize.AutoSize);

        cb.setOnDialogResult(new ContentBox.OnDialogResult() {
            @Override
            public boolean onResult(View sender, ContentBox.DialogResult Result) {
                switch (Result) {
                    case Ok:
                        // After a search the handler returns false, so the box stays open until
                        // searchCustomers closes it on a confirmed match.
                        accessShowContent(pKioskSales.this,((EditText) formView.findViewById(R.id.searchText)).getText().toString(),cb);
                        break;
                    case Neutral:
                        runCustomerCreate(new BooleanCompletionListener() {
                            @Override
                            public void completed(boolean ok) {
                                if (ok) {
                                    pKioskSales.this.resetAutoCloseVentaTimer();
                                    cb.Close();
                                }
                            }
                        });
                        return false;
                    case Cancel:
                        pKioskSales.this.resetAutoCloseVentaTimer();
                        return true;
                    default:
                        return true;
                }
                return false;
            }
        });

        cb.RunNoModal();
    }

    //region "enterPhone"

    public void runEnterPhone() {

        // Asks for the customer's phone, prefilled from the ticket's CUSTOMER_ENTERED_PHONE extra,
        // and stores a non-empty entry back there. An empty Ok keeps the box open with a message.
        // The timer stops while the box is open; Cancel restarts it and Ok does not.
        LayoutInflater layoutInflater=(LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View phoneView=layoutInflater.inflate(R.layout.kiosk_customer_phone, null);

        ((EditText)phoneView.findViewById(R.id.searchText)).setSelectAllOnFocus(true);

        final int[][] states = new int[][] {
                new int[] {-android.R.attr.state_enabled}, // disabled
                new int[] {android.R.attr.state_focused}, // focused
                new int[] {}
        };

        final int[] colors = new int[] {
                -2039584,
                cInterface.getColorElement(psCommon.currentPragma.pragmaKind,"floating_action_button_color",""),
                -6250336
        };

        final ColorStateList colorStateList2 = new ColorStateList(states, colors);
        ((EditText)phoneView.findViewById(R.id.searchText)).setBackgroundTintList(colorStateList2);

        // The ticket must already be set: onTicketReaded calls this after storing it, and a null
        // ticket would fail here.
        String cPhone = ticket.GetInfoExtraTicketValue("CUSTOMER_ENTERED_PHONE");
        if (pBasics.isNotNullAndEmpty(cPhone)) {
            ((EditText) phoneView.findViewById(R.id.searchText)).setText(cPhone);
        }

        disableAutoCloseVentaTimer();

        final ContentBox form2 = new ContentBox("", 0, this.context, ContentBox.ContentBoxKind.Regular,
                psCommon.INSTANCE.getMasterLanguageString("Buscar"),
                psCommon.INSTANCE.getMasterLanguageString("Cerrar"),
                "*HIDE*",null
                );

        form2.setColor(psCommon.currentPragma.getContentBoxColor());
        form2.setCleanHeader(true);
        form2.setInnerView(phoneView);
        form2.setRemoveBodyPadding(false);
        form2.setSize(ContentBox.ContentBoxSize.AutoSize);

        form2.setOnDialogResult(new ContentBox.OnDialogResult() {
            @Override
            public boolean onResult(View sender, ContentBox.DialogResult dialogResult) {
                boolean bResult = true;
                switch (dialogResult) {
                    case Ok:
                        bResult = true;
                        if (pBasics.isNotNullAndEmpty(((EditText)phoneView.findViewById(R.id.searchText)).getText().toString())) {
                            getTicketObject(pKioskSales.this).SetInfoExtraTicket("CUSTOMER_ENTERED_PHONE", ((EditText) phoneView.findViewById(R.id.searchText)).getText().toString());
                        } else {
                            pMessage.ShowMessage(getActivityContext(pKioskSales.this), cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.enter_phone_value), pEnum.MessageKind.Alert);
                            return false;
                        }
                        break;
                    case Cancel:
                        bResult = true;
                        resetAutoCloseVentaTimer();
                        break;
                }
                return bResult;
            }
        });

        form2.setForceShowKeyboard(true).RunNoModal();

        // After one second the field is focused and the soft keyboard requested, provided the
        // dialog and its window exist by then.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if ((form2!=null) && (form2.getAlertDialog()!=null) && (form2.getAlertDialog().getWindow()!=null)) {
                    final View aNewE = phoneView.findViewById(R.id.searchText);
                    aNewE.requestFocus();
                    form2.getAlertDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                    InputMethodManager imm = pKioskSales.this.getSystemService(InputMethodManager.class);
                    imm.showSoftInput(aNewE,InputMethodManager.SHOW_IMPLICIT);
                }
            }
        },1000);


    }

    //endregion


    public final cCustomer createCustomerFromValues(ContentValues sCustomer, String idPriceLevel, String CustomerDiscount) {
        // Maps a customer row from tm_Clientes column names to a cCustomer. The company, price
        // level and discount come from the caller, not from the row. A null row gives null.
        if (sCustomer == null) return null;
        cCustomer Customer = new cCustomer();

        Customer.code=sCustomer.getAsString("Codigo");
        Customer.idCompany=cCloudCommon.getSelectedCompany();
        Customer.cName=sCustomer.getAsString("Nombre");
        Customer.status=sCustomer.getAsString("Estado");
        Customer.address=sCustomer.getAsString("Direccion");
        Customer.city=sCustomer.getAsString("Poblacion");
        Customer.zip=sCustomer.getAsString("CPostal");
        Customer.state=sCustomer.getAsString("Provincia");
        Customer.cardID=sCustomer.getAsString("NIF");
        Customer.cardID2=sCustomer.getAsString("NIF2");
        Customer.email=sCustomer.getAsString("Email");
        Customer.phone=sCustomer.getAsString("Telefono");
        Customer.country=sCustomer.getAsString("Country");
        Customer.documentKind=sCustomer.getAsString("DocumentKind");
        Customer.idRate=idPriceLevel;
        Customer.discount=CustomerDiscount;
        Customer.cardCode=sCustomer.getAsString("CodigoTarjeta");
        Customer.detail=sCustomer.getAsString("Observaciones");
        Customer.printTicket=sCustomer.getAsString("PrintTicket");
        Customer.sendMail=sCustomer.getAsString("SendEmail");
        Customer.taxKind=sCustomer.getAsString("TipoImpuesto");
        return Customer;
    }

    // Metodos sobre nuevo cliente
    public boolean saveNewCustomer(final String Nombre,
                                   final String Direccion,
                                   final String CPostal,
                                   final String Poblacion,
                                   final String Provincia,
                                   final String Telefono,
                                   final String EMail,
                                   final String CIF,
                                   final String Pais,
                                   final String TipoDocumento
    ) {

        // Name, phone, e-mail and document number are required, and the e-mail must be a single
        // valid address. A failed check shows its message and returns false, which keeps the form
        // open.
        if (!pBasics.isNotNullAndEmpty(Nombre) || !pBasics.isNotNullAndEmpty(Telefono) || !pBasics.isNotNullAndEmpty(EMail) || !pBasics.isNotNullAndEmpty(CIF)) {
            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Debe_rellenar_todos_los_campos_asterisc_antes_de_poder_continuar_), pEnum.MessageKind.Alert);
            return false;
        }
        if (!pBasics.isValidSingleEmail(EMail)) {
            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.error_invalid_email), pEnum.MessageKind.Alert);
            return false;
        }
        fpGenericDataSource data = DataSourceFactory.createDataSource(null,"main");
        // Any existing customer with the same phone, document or e-mail blocks creation. The
        // values pass through pBasics.Normalize before they are placed in the SQL text.
        data.setQuery("SELECT * FROM tm_Clientes where (Telefono = '" + pBasics.Normalize(Telefono) + "' or NIF = '" + pBasics.Normalize(CIF) + "' or Email = '" + pBasics.Normalize(EMail) + "')");
        data.activateDataConnection();
        final Cursor cursor = data.getCursor().getCursor();
        final int cuantos = cursor.getCount();
        cursor.close();
        data.closeDataConnection();
        data.destroy();

        if (cuantos>0) {
            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.customer_already_exists), pEnum.MessageKind.Alert);
            return false;
        }

        final ContentValues Customer = new ContentValues();

        // The first code is proposed by Customers.getNextCustomer, and saveNewCustomerContinue may
        // replace it before the local insert.
        Customer.put("Codigo", Customers.Companion.getNextCustomer());
        Customer.put("Estado","A");
        Customer.put("Nombre",Nombre);
        Customer.put("Direccion",Direccion);
        Customer.put("CPostal",CPostal);
        Customer.put("Poblacion",Poblacion);
        Customer.put("Provincia",Provincia);
        Customer.put("NIF",CIF);
        Customer.put("Telefono",Telefono);
        Customer.put("Email",EMail);
        Customer.put("PrintTicket","A");
        Customer.put("SendEmail","A");
        Customer.put("Tarifa","");
        Customer.put("Descuento","");
        Customer.put("CodigoTarjeta","");
        Customer.put("Recargo","N");
        Customer.put("TipoImpuesto","1");
        Customer.put("Country",Pais);
        Customer.put("DocumentKind",TipoDocumento);

        // Remote registration comes first, and a failure there returns false before anything is
        // inserted locally.
        if (!saveNewCustomerContinue(Customer))
            return false;

        data = new fpGenericDataSource(null);
        data.setConnectionId("main");
        data.activateDataConnection();
        data.insert("tm_Clientes", Customer);
        data.closeDataConnection();
        data.destroy();

        // The new row is attached to the open ticket, and the success message is shown after the
        // local insert.
        if (ticketView!=null) ticketView.setCliente(Customer);

        pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.customer_created_and_assigned), pEnum.MessageKind.Information);
        return true;
    }

    /**
     * Registers the customer outside the local table when needed and may replace its code. A live
     * setup link asks for price levels through GetPriceLevelsCallback and waits on syncToken.
     * Local connections only choose a new code when the current one exists. Windows and android
     * insert through cDBCustomers and poll for the result. It returns false only when a remote
     * insert fails.
     */
    public boolean saveNewCustomerContinue(ContentValues cCustomer) {
        if (cCloudCommon.isSetupLinkAlive()) {
            syncToken=new Object();

            OPERATION_IN_PROGRESS=true;
            new cRestfulGetPriceLevels(cCloudCommon.getSelectedCompany()).setRequestCallback(new GetPriceLevelsCallback(this,cCustomer)).run();

            // Blocks the calling thread until syncToken is notified or the thread is interrupted.
            // The outcome fields are then read.
            synchronized (syncToken) {
                try {
                    syncToken.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            if (IS_LAST_OPERATION_OK) {
                if (CREATE_OPERATION_NEW_CODE!=null) {
                    fpGatewayMessage fMgs = new fpGatewayMessage(context);
                    fMgs.setKind(pEnum.MessageKind.Alert);
                    fMgs.setMessage(String.format(cCommon.getLanguageString(R.string.NEW_CLIENT_CODE),CREATE_OPERATION_NEW_CODE));
                    fMgs.setExtendedInfo("");
                    fMgs.setOnDialogResult(new fpGatewayMessage.OnDialogResult() {

                        @Override
                        public void onResult(Object sender, Boolean result) {
                            OPERATION_IN_PROGRESS=false;
                        }
                    });
                    fMgs.RunNoModal();
                    cCustomer.put("Codigo", CREATE_OPERATION_NEW_CODE);
                }
                return true;
            } else {
                fpGatewayMessage fMgs = new fpGatewayMessage(context);
                MessageDialogs.showAlert(fMgs, pEnum.MessageKind.Alert, R.string.fallocustomerremoteinsert,"");
                return false;
            }

        } else {
            switch (cCore.INSTANCE.getConnectionKind()) {
                case local:
                    // Example: if the proposed code already exists, the next code is taken, shown
                    // in NEW_CLIENT_CODE and written into the row.
                    if (cTicket.GetClienteByCodigo(cCustomer.getAsString("Codigo"))!=null) {
                        String newCode = Customers.Companion.getNextCustomer();
                        fpGatewayMessage fMgs = new fpGatewayMessage(context);
                        fMgs.setKind(pEnum.MessageKind.Alert);
                        fMgs.setMessage(String.format(cCommon.getLanguageString(R.string.NEW_CLIENT_CODE),newCode));
                        fMgs.setExtendedInfo("");
                        fMgs.setOnDialogResult(new fpGatewayMessage.OnDialogResult() {

                            @Override
                            public void onResult(Object sender, Boolean result) {
                            }
                        });
                        fMgs.RunNoModal();
                        cCustomer.put("Codigo", newCode);
                    }
                    break;
                case android:
                case windows:
                    OPERATION_IN_PROGRESS = true;
                    synchronized (pKioskSales.this.busyLock) {
                        if (pKioskSales.this.busyDialog == null) pKioskSales.this.busyDialog = inoutBusy.show(context, true);
                    }
                    cDBCustomers.cCommInsert cinsert = new cDBCustomers.cCommInsert();
                    // The listener records the outcome and clears OPERATION_IN_PROGRESS on both
                    // success and failure, which ends the 200 ms polling loop below.
                    cinsert.setOnInsertListener((result, NewCode) -> {
                        IS_LAST_OPERATION_OK = result == syClientes.syResult.syOK;
                        CREATE_OPERATION_NEW_CODE = NewCode;
                        if ((IS_LAST_OPERATION_OK) && (CREATE_OPERATION_NEW_CODE!=null)) OPERATION_IN_PROGRESS = false;
                        else OPERATION_IN_PROGRESS = false;                    });

                    cinsert.execute(cCustomer);

                    // Wait for the insert listener to report completion
                    while (OPERATION_IN_PROGRESS) {
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    synchronized (pKioskSales.this.busyLock) {
                        if (pKioskSales.this.busyDialog!=null) {
                            inoutBusy.destroy(pKioskSales.this.busyDialog);
                        }
                        pKioskSales.this.busyDialog=null;
                    }

                    // A server-assigned code replaces the row's Codigo and is shown to the user;
                    // without a new code the proposed one stays.
                    if (IS_LAST_OPERATION_OK) {
                        if (CREATE_OPERATION_NEW_CODE!=null) {
                            fpGatewayMessage fMgs = new fpGatewayMessage(context);
                            fMgs.setKind(pEnum.MessageKind.Alert);
                            fMgs.setMessage(String.format(cCommon.getLanguageString(R.string.NEW_CLIENT_CODE),CREATE_OPERATION_NEW_CODE));
                            fMgs.setExtendedInfo("");
                            fMgs.setOnDialogResult(new fpGatewayMessage.OnDialogResult() {

                                @Override
                                public void onResult(Object sender, Boolean result) {
                                    OPERATION_IN_PROGRESS=false;
                                }
                            });
                            fMgs.RunNoModal();
                            cCustomer.put("Codigo", CREATE_OPERATION_NEW_CODE);
                        }
                        return true;
                    } else {
                        fpGatewayMessage fMgs = new fpGatewayMessage(context);
                        MessageDialogs.showAlert(fMgs, pEnum.MessageKind.Alert, R.string.fallocustomerremoteinsert, "");
                        return false;
                    }
            }
            return true;
        }
    }

    public void setOnCreatePopupViewListener (CreatePopupViewListener listener) {
        this.popupListener = listener;
    }

    /**
     * Shows the end-of-sale box when SHOWLASTRECEIPTPAYMENT is "A", or "C" for a non-reservation,
     * and calls back only when it is accepted with OK. Otherwise it toasts the printing message
     * and calls back at once. With "C", the fast-charge paths, which pass true, only toast, while
     * request 20 passes false and shows the box.
     */
    public void showLastTendered(String Caja, int Ticket,
                                 double mInvoiceAmount,
                                 double mInvoicePropina,
                                 double mInvoiceReturn,
                                 boolean IsReservaMesa,
                                 final String mPrintingMessage,
                                 String mInvoiceNumber,
                                 final iLastTenderedCallback callback) {
        boolean canDo = false;
        String sValue = fpConfigData.getConfig("CAJA","SHOWLASTRECEIPTPAYMENT");
        if (pBasics.isEquals("A",sValue)) canDo=true;
        if (pBasics.isEquals("C",sValue)) if (!IsReservaMesa) canDo=true;
        if (canDo) {
            cEndSaleBox box = new cEndSaleBox(context);
            box.mTicketCaja=Caja;
            box.mTicketNumber=Ticket;
            box.mInvoiceAmount=mInvoiceAmount;
            box.mInvoicePropina=mInvoicePropina;
            box.mInvoiceReturn=mInvoiceReturn;
            box.mInvoiceNumber=mInvoiceNumber;
            box.setOnDialogResult(new cEndSaleBox.OnDialogResult() {
                @Override
                public void onResult(Object sender, cEndSaleBox.DialogResultEnum dialogResult) {
                    switch (dialogResult) {
                        case OK:
                            if (callback!=null) {
                                callback.processed();
                            }
                            break;
                    }
                }
            });
            box.RunNoModal(findActionBar(this));
        } else {
            inoutToast.ShowSaleLongToast(mPrintingMessage);
            if (callback!=null) {
                callback.processed();
            }
        }
    }

    /**
     * Closes through ForceCerrarPantalla when the condition is false, and does nothing when it is
     * true.
     */
    public final void closeScreenUnless(boolean condition) {
        if (!condition){
            ForceCerrarPantalla();
        }
    }

    /**
     * Searches customers whose phone, document or e-mail contains the text. Exactly one match is
     * offered for confirmation, assigned to the ticket on OK, and then the search box closes. No
     * match, or several, only shows a message.
     */
    public final void searchCustomers(String value, final ContentBox searchCustomer) {
        if (!pBasics.isNotNullAndEmpty(value)) {
            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.enter_value), pEnum.MessageKind.Alert);
        } else {
            // Example: "600" becomes "%600%", which matches any phone, document or e-mail
            // containing 600.
            String buscar = "%"+value+"%";
            final ContentValues recValues;

            fpGenericDataSource GetPos = DataSourceFactory.createDataSource(null,"main");

            GetPos.setQuery("SELECT * FROM tm_Clientes where (Telefono like '" + pBasics.Normalize(buscar) + "' or NIF like '" + pBasics.Normalize(buscar) + "' or Email like '" + pBasics.Normalize(buscar) + "')");
            GetPos.activateDataConnection();
            final advCursor GetPosC = GetPos.getCursor().getCursor();
            final int cuantos = GetPosC.getCount();
            if (cuantos==1) {
                GetPosC.moveToFirst();
                recValues = pBasics.getRecord(GetPos.getCursor().getCursor());
            }
            else {
                recValues = null;
            }
            DataSourceCloser.close(GetPosC, GetPos);

            // The count decides the outcome: 0 or less gives zero_customer_recs_found, above 1
            // gives multiple_customer_recs_found, and 1 asks for confirmation.
            if (cuantos<=0) pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.zero_customer_recs_found), pEnum.MessageKind.Alert);
            else if (cuantos>1) pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.multiple_customer_recs_found), pEnum.MessageKind.Alert);
            else {

                SpannableStringBuilder sb = new SpannableStringBuilder();
                StyleSpan b = new StyleSpan(android.graphics.Typeface.BOLD); // Span to make text bold
                sb.append(cCommon.getLanguageString(R.string.customer_found_line1)+"\n\n")
                        .append(recValues.getAsString("Nombre"), b, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        .append("\n\n"+cCommon.getLanguageString(R.string.customer_found_line2));
                // The name is wrapped in <b> inside the message text passed to pQuestion.
                String sMessage = cCommon.getLanguageString(R.string.customer_found_line1) + "\n\n" + "<b>" + recValues.getAsString("Nombre") + "</b>\n\n"+cCommon.getLanguageString(R.string.customer_found_line2);
                pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), sMessage , pKioskSales.this.context, new pQuestion.OnDialogResult() {
                    @Override
                    public void onResult(Object sender, pQuestion.DialogResult dialogResult) {
                        if (dialogResult== pQuestion.DialogResult.OK) {
                            if (getTicketView(pKioskSales.this) != null) {
                                ticketView.setCliente(recValues);
                            }
                            resetAutoCloseVentaTimer();
                            searchCustomer.Close();
                        }
                    }
                });
            }

        }
    }

    /**
     * Same as the two-argument addProduct but with an explicit quantity, which is still forced to
     * 0 for weighed articles: 1.0 on a weighed article becomes 0.0.
     */
    public void addProduct(String func, final cPersistProducts.cArticulo cliked, double units) {

        cCommon.ClearFPOSTOAST();
        if (ticket==null) {
            busyFlag = false;
            synchronized (busyLock) {
                if (this.busyDialog == null) this.busyDialog = inoutBusy.show(this, true);
            }
        }
        if (cliked.haspeso) units=0.0;
        if (ticketView!=null) {
            ticketView.AddProductoGeneric(func,units,null,null,null,cliked,"", null);
        }
    }
}
