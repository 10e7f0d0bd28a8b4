package com.selvorix.pos.kiosk;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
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

public class pKioskSales extends cGenericActivity {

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
	public static final Object 	objTokenSync=new Object();
	public Context				context;
	public cTicketView			ticketView;
	public sdTicket				ticket;
	public cKioskProducts		kioskProducts;
	public String				caja;
	public Integer				registerId;
	public String				lastCode;
	public String				lastName;
	public int					language;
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
	protected boolean			SAVED = false;
	public boolean				IS_COBRANDO_NOW = false;
	public boolean				IS_CREANDO_NOW = false;
	public boolean				IS_CLIENTE_NOW = false;
	public inoutBusy			busy_dialog = null;
	public	Timer 				timerCheck=null;
	public boolean				orderDispatched = false;
	public String 				code="";

	public fpBaseDevice.OnSerialReceiverListener SerialListener = new fpBaseDevice.OnSerialReceiverListener () {
		@Override
		public void onSerialReceived(final String Code) {
			// Input arrives off the UI thread, so all handling is posted to mainPanel; if
			// mainPanel is still null the read is dropped silently.
			if (isInputEnabled(pKioskSales.this)) {
				if (mainPanel!=null) {
					mainPanel.post(new Runnable() {				 
						public void run() {
							ContentValues dc=cTicket.GetClienteByTarjeta(Code);
							// The card is looked up as a customer first; only when no customer
							// matches is it treated as an employee login card.
							if (dc!=null) {
								if (accessTicket(pKioskSales.this)!=null) ticketView.setCliente(dc);							
							} else {
								boolean isTraining=false;
								ContentValues cv=cTicket.GetUsuarioByTarjeta(Code);
								if (cv==null) {
									MessageDialogs.showAlert(new fpGatewayMessage(accessContext(pKioskSales.this)),pEnum.MessageKind.Alert,R.string.La_tarjeta_no_continene_una_codificacion_valida,"");
									return;								
								}
								isTraining = (cv.getAsString("TipoAcceso").equals("T"));
								cMainObject obj=cMainObject.INSTANCE;

								// A card whose training flag differs from the current session is
								// rejected before any user field is changed, so a training user
								// cannot log into a live session or the reverse.
								if (obj.getTRAINING()!=isTraining) {
									MessageDialogs.showAlert(new fpGatewayMessage(accessContext(pKioskSales.this)),pEnum.MessageKind.Alert,R.string.Tipo_de_usuario_no_compatible,"");
									return;
								}
								// Code, name and photo are written together so the session never
								// holds a mix of two users.
								obj.setUSUARIO(cv.getAsString("Codigo"));
								obj.setUSUARIO_NOMBRE(cv.getAsString("Nombre"));
								obj.setUSUARIO_FOTO(cv.getAsByteArray("Imagen"));
								if (cv.getAsString("TipoAcceso").equals("T")==true) {
									obj.setTRAINING(true);
								} else {
									obj.setTRAINING(false);
								}
								inoutToast.ShowLoginLongToast(cCommon.getLanguageString(R.string.loginexito));
								cCommon.ReplicateUser();
								// commit() writes synchronously, so "lastuser" is on disk before
								// the ticket header is updated below.
								SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(obj.getContext()).edit();
								editor.putString("lastuser", cv.getAsString("Codigo"));
								editor.commit();
								// Cached permissions belong to the previous user and are cleared
								// after the new user is set.
								cDBUsers.clearPermissions();
								// Only the creating user of an existing ticket is rewritten; the
								// ticket lines stay as they are.
								if (accessTicket(pKioskSales.this)!=null) {
									ticket.GetCabecera().setUsuarioCreacion(obj.getUSUARIO());
									ticket.GetCabecera().setUsuarioCreacion_Nombre(obj.getUSUARIO_NOMBRE());
								}
							}
						}
					}); 
				}
			}
		}
	};

	public cCommon.IPRXReceiver prxListener = new cCommon.IPRXReceiver() {
		@Override
		public void DataReceived(final String Code) {
			if (isInputEnabled(pKioskSales.this)) {
				if (mainPanel!=null) {
					mainPanel.post(new Runnable() {
						public void run() {
							ContentValues dc=cTicket.GetClienteByTarjeta(Code);
							if (dc!=null) {
								if (accessTicket(pKioskSales.this)!=null) ticketView.setCliente(dc);
							} else {
								// The PRX empty sequence acts as a logout signal rather than a
								// card number; it is checked only after the customer lookup has
								// failed.
								if (pBasics.isEquals(cCommon.GetPRXEmptySequence(),Code)) {
									cMainObject obj=cMainObject.INSTANCE;
									// The ADMIN user is never logged out by the empty sequence.
									if (pBasics.isEquals(obj.getUSUARIO(),"ADMIN")) {
										return;
									}
									// The PRX callback is removed before the logout so no further
									// reads arrive while the screen resets.
									if (cCommon.IsPRXDeviceConfigured()) cCommon.RemovePRXDeviceCallback(pKioskSales.this.prxListener);
									switch (cCommon.GetPRXSalesScreenBehavior()) {
										// ParkReceipt resets the sale and clears the user,
										// whatever the ticket holds.
										case ParkReceipt :
											accessResetSales(pKioskSales.this);
											obj.setUSUARIO("");
											obj.setUSUARIO_NOMBRE("");
											obj.setUSUARIO_FOTO(null);
											return;
										case TenderReceipt:
											// TenderReceipt with lines goes to payment first and
											// keeps the user logged in; an absent or empty ticket
											// is reset like ParkReceipt.
											if (accessTicket(pKioskSales.this)!=null && ticket.GetLineasTicket().size()>0) {
												checkPrinterThenCobro("",Boolean.FALSE);
												return;
											}
											resetSales();
											obj.setUSUARIO("");
											obj.setUSUARIO_NOMBRE("");
											obj.setUSUARIO_FOTO(null);
											return;
										// Any other behavior falls through and the empty sequence
										// is then looked up as an ordinary employee card.
										default:
											break;
									}
								}
								boolean isTraining=false;
								ContentValues cv=cTicket.GetUsuarioByTarjeta(Code);
								if (cv==null) {
									fpGatewayMessage pDialog=new fpGatewayMessage(accessContext(pKioskSales.this));
									pDialog.setKind(pEnum.MessageKind.Alert);
									pDialog.setMessage(cCommon.getLanguageString(R.string.La_tarjeta_no_continene_una_codificacion_valida_para_usarse_en_el_empleado_));
									pDialog.setExtendedInfo("");
									// Unlike the serial reader, an unknown PRX card also resets
									// the sale and logs the user out once the dialog is closed.
									pDialog.setOnDialogResult(new fpGatewayMessage.OnDialogResult() {
										@Override
										public void onResult(Object msgObject, Boolean continua) {
											accessResetSales(pKioskSales.this);
											cMainObject obj=cMainObject.INSTANCE;
											obj.setUSUARIO("");
											obj.setUSUARIO_NOMBRE("");
											obj.setUSUARIO_FOTO(null);
										}
									});
									pDialog.RunNoModal();
									return;
								}
								// TipoAcceso "T" marks a training user; a null TipoAcceso would
								// throw here.
								isTraining = (cv.getAsString("TipoAcceso").equals("T"));
								cMainObject obj=cMainObject.INSTANCE;
								if (obj.getTRAINING()!=isTraining) {
									MessageDialogs.showAlert(new fpGatewayMessage(accessContext(pKioskSales.this)),pEnum.MessageKind.Alert,R.string.Tipo_de_usuario_no_compatible,"");
									return;
								}
								obj.setUSUARIO(cv.getAsString("Codigo"));
								obj.setUSUARIO_NOMBRE(cv.getAsString("Nombre"));
								obj.setUSUARIO_FOTO(cv.getAsByteArray("Imagen"));
								if (cv.getAsString("TipoAcceso").equals("T")==true) {
									obj.setTRAINING(true);
								} else {
									obj.setTRAINING(false);
								}
								inoutToast.ShowLoginLongToast(cCommon.getLanguageString(R.string.loginexito));
								cCommon.ReplicateUser();
								SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(obj.getContext()).edit();
								editor.putString("lastuser", cv.getAsString("Codigo"));
								editor.commit();
								cDBUsers.clearPermissions();
								if (accessTicket(pKioskSales.this)!=null) {
									ticket.GetCabecera().setUsuarioCreacion(obj.getUSUARIO());
									ticket.GetCabecera().setUsuarioCreacion_Nombre(obj.getUSUARIO_NOMBRE());
								}
							}
						}
					});
				}
			}
		}
	};

	/**
	 * Serves the two fixed layouts in pageViews; views are reused, never inflated, so each must be
	 * detached in destroyItem before being added again.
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
			// No state is saved, so the pager starts again from its initial page after recreation.
			return null;
		}
		@Override
		public void startUpdate(View container) {
		}	 
	}

	/**
	 * Two pages only; getCount() follows the length of this array.
	 */
	public LinearLayout[] 		pageViews =  new LinearLayout[2];
	/**
	 * One permit, fair ordering: at most one payment runs at a time, and waiting callers are
	 * served in arrival order.
	 */
	public final Semaphore cobrarSemaphore = new Semaphore(1, true);
	protected cFastPayment.FastCobroKindEnum mFastCobroKind=cFastPayment.FastCobroKindEnum.NotAnalyzed;
	public cExporterPaymentSkeleton paymentExporter = null;
	public Thread paymentThread = null;
	public CreatePopupViewListener createPopupViewListener = null;
	protected boolean IS_LAST_OPERATION_OK = false;
	protected boolean OPERATION_IN_PROGRESS = false;
	protected String CREATE_OPERATION_NEW_CODE = null;

	/**
	 * The static access and assign helpers below expose fields and methods of an instance to code
	 * outside this class.
	 */
	public static Context accessContext(pKioskSales sales) {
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
	 * Collects the text of every created template item, skipping items without text and items
	 * whose text is the literal string "null".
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

	public static void assignCustomer(pKioskSales sales, String value) {
		sales.customer = value;
	}

	public static void assignTicket(pKioskSales sales, sdTicket ticket) {
		sales.ticket = ticket;
	}

	public static boolean accessResetSales(pKioskSales sales) {
		return sales.resetSales();
	}

	public static void accessProcessInput(pKioskSales sales, String value) {
		sales.processInput(value);
	}

	public static void accessRefreshView(pKioskSales sales, boolean value) {
		sales.refreshView(value);
	}

	public static String accessComposeText(pKioskSales sales, String first, String second) {
		return sales.composeText(first, second);
	}

	public static double accessTicketAmount(pKioskSales sales, sdTicket ticket) {
		return sales.getTicketAmount(ticket);
	}

	public static void accessHandleSelection(pKioskSales sales, String first, String second) {
		sales.handleSelection(first, second);
	}

	public static void accessCheckPrinterThenCobro(pKioskSales sales, String value, Boolean flag) {
		sales.checkPrinterThenCobro(value, flag);
	}

	public static int accessTicketLineCount(pKioskSales sales, sdTicket ticket) {
		return sales.getTicketLineCount(ticket);
	}

	public static void accessUpdateTicket(pKioskSales sales, sdTicket ticket) {
		sales.updateTicket(ticket);
	}

	public static void accessProcessTicket(pKioskSales sales, sdTicket ticket) {
		sales.processTicket(ticket);
	}

	public static cCustomer accessCreateCustomer(pKioskSales sales, ContentValues values, String idRate, String discount) {
		return sales.createCustomer(values, idRate, discount);
	}

	public static void accessShowContent(pKioskSales sales, String value, ContentBox box) {
		sales.showContent(value, box);
	}

	public static Object getSyncObject() {
		return objTokenSync;
	}

	// Scales the banner and the action buttons to the kiosk model and orientation
	private void adjustLayoutSizes() {
		if (pBasics.isSlimKiosk()) {
			// Slim kiosk in portrait shrinks the icons to 35dp as well as the text.
			if (pBasics.isForcedPortrait()) {
				((TextView) findViewById(R.id.kiosk_text_banner)).setTextSize(2, 35.0F);
				((ImageView) findViewById(R.id.kiosk_button_cancel_image))
						.setLayoutParams(new LinearLayout.LayoutParams(pBasics.dpToPx(this, 35),
						pBasics.dpToPx(this, 35)));
				((ImageView) findViewById(R.id.kiosk_button_customer_image))
						.setLayoutParams(new LinearLayout.LayoutParams(pBasics.dpToPx(this, 35),
						pBasics.dpToPx(this, 35)));
				((ImageView) findViewById(R.id.kiosk_button_check_image))
						.setLayoutParams(new LinearLayout.LayoutParams(pBasics.dpToPx(this, 35),
						pBasics.dpToPx(this, 35)));
				((TextView) findViewById(R.id.kiosk_button_cancel_text)).setTextSize(2, 13.0F);
				((TextView) findViewById(R.id.kiosk_button_customer_text)).setTextSize(2, 13.0F);
				((TextView) findViewById(R.id.kiosk_button_check_text)).setTextSize(2, 13.0F);
				return;
			}
			((TextView) findViewById(R.id.kiosk_text_banner)).setTextSize(2, 35.0F);
			((TextView) findViewById(R.id.kiosk_button_cancel_text)).setTextSize(2, 14.0F);
			((TextView) findViewById(R.id.kiosk_button_customer_text)).setTextSize(2, 14.0F);
			((TextView) findViewById(R.id.kiosk_button_check_text)).setTextSize(2, 14.0F);
			return;
		}
		if (pBasics.isForcedPortrait()) {
			// Portrait on a PlusMini kiosk enlarges the icons to 50dp and the labels to 20sp, and
			// leaves the banner size unchanged.
			if (!pBasics.isPlusMiniKiosk()) {
				((TextView) findViewById(R.id.kiosk_text_banner)).setTextSize(2, 40.0F);
				((ImageView) findViewById(R.id.kiosk_button_cancel_image))
						.setLayoutParams(new LinearLayout.LayoutParams(pBasics.dpToPx(this, 35),
						pBasics.dpToPx(this, 35)));
				((ImageView) findViewById(R.id.kiosk_button_customer_image))
						.setLayoutParams(new LinearLayout.LayoutParams(pBasics.dpToPx(this, 35),
						pBasics.dpToPx(this, 35)));
				((ImageView) findViewById(R.id.kiosk_button_check_image))
						.setLayoutParams(new LinearLayout.LayoutParams(pBasics.dpToPx(this, 35),
						pBasics.dpToPx(this, 35)));
				((TextView) findViewById(R.id.kiosk_button_cancel_text)).setTextSize(2, 16.0F);
				((TextView) findViewById(R.id.kiosk_button_customer_text)).setTextSize(2, 16.0F);
				((TextView) findViewById(R.id.kiosk_button_check_text)).setTextSize(2, 16.0F);
				return;
			}
			((ImageView) findViewById(R.id.kiosk_button_cancel_image))
					.setLayoutParams(new LinearLayout.LayoutParams(pBasics.dpToPx(this, 50), pBasics.dpToPx(this, 50)));
			((ImageView) findViewById(R.id.kiosk_button_customer_image))
					.setLayoutParams(new LinearLayout.LayoutParams(pBasics.dpToPx(this, 50), pBasics.dpToPx(this, 50)));
			((ImageView) findViewById(R.id.kiosk_button_check_image))
					.setLayoutParams(new LinearLayout.LayoutParams(pBasics.dpToPx(this, 50), pBasics.dpToPx(this, 50)));
			((TextView) findViewById(R.id.kiosk_button_cancel_text)).setTextSize(2, 20.0F);
			((TextView) findViewById(R.id.kiosk_button_customer_text)).setTextSize(2, 20.0F);
			((TextView) findViewById(R.id.kiosk_button_check_text)).setTextSize(2, 20.0F);
			return;
		}
		((TextView) findViewById(R.id.kiosk_text_banner)).setTextSize(2, 40.0F);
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

	public static cTicketView accessTicketView(pKioskSales sales) {
		return sales.ticketView;
	}
}
