package com.selvorix.pos;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.components.devices.fpDeviceScanner;
import com.selvorix.base.components.forms.inoutBusy;
import com.selvorix.base.components.forms.inoutToast;
import com.selvorix.base.components.fpActionBar;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.gateway.fpGatewayMessage;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.components.messages.ContentBox;
import com.selvorix.pos.assist.MessageDialogs;
import com.selvorix.pos.commons.persistence.TicketPending;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.components.cTicketListAdapter;
import com.selvorix.pos.components.cZonasAdapter;
import com.selvorix.pos.components.cZonasContentAdapter;
import com.selvorix.pos.components.cZonasDesignAdapter;
import com.selvorix.pos.components.cZonasGridAdapter;
import com.selvorix.pos.components.dPlan;
import com.selvorix.pos.components.dTicketList;
import com.selvorix.pos.components.dTicketListPopup;
import com.selvorix.pos.components.keyboards.cKeyboardPlanLower;
import com.selvorix.pos.components.sales.cTicketView;
import com.selvorix.pos.database.cDBUsers;
import com.selvorix.pos.exporters.cExporterPaymentSkeleton;
import java.util.Date;
import java.util.concurrent.Semaphore;

public class pPark extends cGenericActivity {

	/**
	 * Callback for opening a pending ticket, reporting the code, index and pending ticket on
	 * either outcome.
	 */
	public interface PendingTicketListener {
		void onSuccess(String code, int index, TicketPending pending);

		void onFailure(String code, int index, TicketPending pending);
	}

	public Context context;
	public dPlan plan;
	public dTicketList ticketList;
	public Object externalDeviceResultLauncher;
	public fpDeviceScanner deviceScanner;
	/**
	 * Shared monitor object for all instances, exposed through getLock().
	 */
	public static final Object LOCK = new Object();

	public static final String TAG = "Plano";

	public Button actionButton;

	public cKeyboardPlanLower keyboard;
	public LinearLayout buttonBar;
	public cTicketView ticketView;
	public cTicketView previewTicketView;
	public fpActionBar actionBar10;

	public String ZONA = "";
	public String NOMBREZONA = "";
	public cZonasAdapter zonasAdapter=null;
	public cZonasContentAdapter zonasContentAdapter=null;
	public cZonasGridAdapter zonasGridAdapter=null;
	public cZonasDesignAdapter zonasDesignAdapter=null;
	public Boolean enabled = Boolean.FALSE;


	public TicketPending pendingTicket;

	/**
	 * The static accessors and do* methods below take the activity explicitly and forward to its
	 * fields or private methods.
	 */
	public static dPlan getPlan(pPark act) {
		return act.plan;
	}

	public static dTicketList getTicketList(pPark act) {
		return act.ticketList;
	}

	public static cZonasContentAdapter getZonesContentAdapter(pPark act) {
		return act.zonasContentAdapter;
	}

	public static cZonasDesignAdapter getZonesDesignAdapter(pPark act) {
		return act.zonasDesignAdapter;
	}

	public static cZonasGridAdapter getZonesGridAdapter(pPark act) {
		return act.zonasGridAdapter;
	}

	public static void setEnabled2(pPark act, Boolean value) {
		act.enabled = value;
	}

	public static void setCurrentZone(pPark act, String value) {
		act.currentZone = value;
	}

	public static void setSelectedTicketView(pPark act, cTicketView value) {
		act.previewTicketView = value;
	}

	/**
	 * Writes selectedTable despite the method name; callers must pass the table value.
	 */
	public static void setZoneKey(pPark act, String value) {
		act.selectedTable = value;
	}

	/**
	 * Writes selectedZone despite the method name; callers must pass the zone value.
	 */
	public static void setTicketKey(pPark act, String value) {
		act.selectedZone = value;
	}

	public static void refreshTickets(pPark act) {
		act.refreshTickets2();
	}

	public static double computeTip(pPark act, sdTicket ticket) {
		return act.calculateTip(ticket);
	}

	public static void doOpenDailyCash(pPark act) {
		act.openDailyCash();
	}

	public static void doNextTurno(pPark act) {
		act.performNextTurno();
	}

	public static void doPrintProforma(pPark act, sdTicket ticket) {
		act.printProforma(ticket);
	}

	public static void doProcessProforma(pPark act, sdTicket ticket) {
		act.processProforma(ticket);
	}

	public static void doSendProformaToCloud(pPark act, sdTicket ticket) {
		act.sendProformaToCloud(ticket);
	}

	public static boolean doCheckPendingTicket(pPark act, TicketPending pending) {
		return act.checkPendingTicket(pending);
	}

	public static void doOpenPendingTicket(pPark act, boolean value, TicketPending pending, PendingTicketListener listener) {
		act.openPendingTicket(value, pending, listener);
	}

	public static void doHandleTicket(pPark act, sdTicket ticket) {
		act.handleTicket(ticket);
	}

	public static Object getLock() {
		return LOCK;
	}

	public String selectedZone="";
	public String selectedTable="";

	public static void setPendingTicket(pPark act, TicketPending value) {
		act.pendingTicket = value;
	}

	public boolean trainingMode = false;

	public static void setTrainingMode(pPark act, boolean value) {
		act.trainingMode = value;
	}

	public cCommon.OnTicketSavedListener ticketSavedListener = null;

	public boolean toastActive = false;
	public boolean isSaving = false;

	public TicketPending pendingTicket2;
	public cTicketListAdapter listaticketsAdapter;
	public dTicketListPopup ticketListPopup;
	public PopupWindow popupWindow;

	public String lastCode = "";

	// Logs users in or out from the cards read by the proximity reader
	public cCommon.IPRXReceiver cardReceiver = new cCommon.IPRXReceiver() {
		@Override
		public void DataReceived(String data) {
			// The empty sequence means the card was removed; this logs the current user out and
			// closes the screen, except for ADMIN, who stays logged in.
			if (pBasics.isEquals(cCommon.GetPRXEmptySequence(), data)) {
				if (pBasics.isEquals(cMainObject.INSTANCE.getUSUARIO(), "ADMIN")) return;
				cMainObject.INSTANCE.setUSUARIO("");
				cMainObject.INSTANCE.setUSUARIO_NOMBRE("");
				cMainObject.INSTANCE.setUSUARIO_FOTO(null);
				pPark.this.finish();
			} else {
				ContentValues rs = cTicket.GetUsuarioByTarjeta(data);
				if (rs != null) {
					// TipoAcceso "T" marks a training user; the card is rejected when its training
					// mode differs from the current session's.
					boolean isTrainingMode = rs.getAsString("TipoAcceso").equals("T");

					if (!(cMainObject.INSTANCE.getTRAINING() == isTrainingMode)) {
						MessageDialogs.showAlert(new fpGatewayMessage(contextOf(pPark.this)), pEnum.MessageKind.Alert, R.string.Tipo_de_usuario_no_compatible, "");
						return;
					}

					cMainObject.INSTANCE.setUSUARIO(rs.getAsString("Codigo"));
					cMainObject.INSTANCE.setUSUARIO_NOMBRE(rs.getAsString("Nombre"));
					cMainObject.INSTANCE.setUSUARIO_FOTO(rs.getAsByteArray("Imagen"));
					if (rs.getAsString("TipoAcceso").equals("T"))
						cMainObject.INSTANCE.setTRAINING(true);
					else
						cMainObject.INSTANCE.setTRAINING(false);
					inoutToast.ShowLoginLongToast(cCommon.getLanguageString(R.string.loginexito));
					cCommon.ReplicateUser();
					// The card's user code is saved as lastuser, and cached permissions are
					// cleared so they are reloaded for the new user.
					SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(cMainObject.INSTANCE.getContext()).edit();
					editor.putString("lastuser", rs.getAsString("Codigo"));
					editor.commit();
					cDBUsers.clearPermissions();
				} else {
					// An unknown card shows an alert, and whatever button closes it logs the user
					// out and finishes the screen.
					fpGatewayMessage message = new fpGatewayMessage(pPark.contextOf(pPark.this));
					message.setKind(pEnum.MessageKind.Alert);
					message.setMessage(cCommon.getLanguageString(R.string.LLAVE_DALLAS_NO_REGISTRADA));
					message.setExtendedInfo("");
					message.setOnDialogResult(new fpGatewayMessage.OnDialogResult() {
						@Override
						public void onResult(Object sender, Boolean isPositive) {
							cMainObject.INSTANCE.setUSUARIO("");
							cMainObject.INSTANCE.setUSUARIO_NOMBRE("");
							cMainObject.INSTANCE.setUSUARIO_FOTO(null);
							pPark.this.finish();
						}
					});
					message.RunNoModal();
				}
			}
		}
	};

	public static final int MODE_DEFAULT = 1;

	public boolean isActive = true;

	public inoutBusy busyDialog = null;

	protected boolean ALREADY_LOGGED = false;

	public Date lastDate = null;


	public fpAction.IActionListener actionListener6 = new fpAction.IActionListener() {
		@Override
		public void enabledChanged(fpAction action) {

		}

		@Override
		public void doAction(fpAction action, String where, String extra) {
			doPopupAction(action);
			return;
		}
	};

	public String currentZone = "";
	public String currentCode;
	public Integer currentCount;

	/**
	 * Always returns true, whatever button was pressed.
	 */
	public static boolean acceptDialog(View v, ContentBox.DialogResult whichButton) {
		return true;
	}

	protected boolean IS_CREATING = false;
	protected boolean IS_RECOVERING = false;

	protected cFastPayment.FastCobroKindEnum mFastPaymentKind = cFastPayment.FastCobroKindEnum.NotAnalyzed;

	/**
	 * Fair single-permit semaphore, so at most one holder runs a guarded operation at a time and
	 * waiters acquire it in arrival order.
	 */
	public final Semaphore operationSemaphore = new Semaphore(1, true);
	/**
	 * Returns the automatic tip for a ticket and tries to store it on the ticket. It returns 0
	 * when the ticket is null, tips are not activated ("S"), or the mode is not automatic ("A").
	 * Example: importe 80.00 with TIPS_PORCENTAJE "10" gives 8.00.
	 */
	private double calculateTip(sdTicket ticket) {
		double propina = 0;

		if ((ticket == null) || (!pBasics.isEquals(fpConfigData.getConfig("CLNT", "TIPS_ACTIVATED"), "S"))) return propina;
		if (!pBasics.isEquals(fpConfigData.getConfig("CLNT", "TIPS_MANUALAUTO"), "A")) return propina;

		String codigoFormaPago = fpConfigData.getConfig("CLNT", "TIPS_CODIGOPAGO");
		String porcentaje = fpConfigData.getConfig("CLNT", "TIPS_PORCENTAJE");
		String tipoUbicacion = fpConfigData.getConfig("CLNT", "TIPS_SOLOMESAS");
		String comensales = fpConfigData.getConfig("CLNT", "TIPS_COMENSALES");

		double amount;
		// Any parse failure of the configured comensales or percentage, and any exception from the
		// ticket header, falls back to a tip of 0 rather than propagating.
		try {
			int intComensales = Integer.valueOf(comensales);

			// Tickets with fewer diners than the configured minimum get no tip; with
			// TIPS_COMENSALES "4", a ticket for 3 returns 0.
			if (ticket.GetCabecera().getComensales() < intComensales) return propina;

			amount = ((ticket.GetCabecera().getImporte() * Double.valueOf(porcentaje)) / 100);

			// Unless TIPS_SOLOMESAS is "N", only tickets that have a puesto get a tip, so counter
			// tickets with an empty puesto return 0.
			if (!pBasics.isEquals(tipoUbicacion, "N") && !pBasics.isNotNullAndEmpty(ticket.GetCabecera().getPuesto())) {
				return propina;
			}
		} catch (Exception ex) {
			return propina;
		}

		// The tip is assigned only after every check has passed, so each early return above still
		// yields 0.
		propina = amount;
		try {
			SetPropinaOnTicket(ticket, codigoFormaPago, propina, null);
		} catch (Exception ex) {
			// the tip is still returned when it cannot be stored on the ticket
		}
		return propina;
	}
	public cExporterPaymentSkeleton paymentExporter = null;
}
