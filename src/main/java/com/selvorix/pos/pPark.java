/*
 * Shows the terminal's open tickets on a zone plan (dPlan) or as a list (dTicketList), both fed by
 * one cTicketListAdapter, with a read-only cTicketView preview on full-size screens. Actions on a
 * picked ticket, such as recover, preview, delete, proforma, fast payment, unlock and cancellation
 * answers, pass through resolveTicketForMove, which lets the user pick one ticket when a seat
 * holds several. onCreate creates the adapters before setScreenView binds them to the toolbar
 * spinners. onResume registers the scanner, card-reader and sync callbacks that onPause removes,
 * and sales and login screens report back through onActivityResult.
 */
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
import android.graphics.Color;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Spinner;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.cAdvancedSpinner;
import com.selvorix.pos.commons.persistence.sdTicketLine;
import com.selvorix.pos.components.scale.cScaleVisor;
import java.util.ArrayList;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.devices.fpDeviceDrawer;
import com.selvorix.base.components.devices.fpDevicePrinter;
import com.selvorix.base.components.devices.fpDevicePrinterStatus;
import com.selvorix.base.components.fpKeyboardPanel;
import com.selvorix.base.components.fpKeyboardPanelKey;
import com.selvorix.base.data.fpRegionData;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.dDevices;
import com.selvorix.pos.commons.persistence.sdTicketHeader;
import com.selvorix.pos.commons.persistence.sdTicketPayment;
import com.selvorix.pos.commons.syncro.syTickets;
import com.selvorix.pos.database.cDBCurrencies;
import com.selvorix.pos.database.cDBTicket;
import com.selvorix.pos.database.cPersistMedios;
import com.selvorix.pos.exporters.kds.v1.common.cKdsCommon;
import com.selvorix.pos.exporters.kds.v1.common.cKdsCurrentTurno;
import com.selvorix.pos.exporters.kds.v1.structs.cTurnoData;
import java.text.SimpleDateFormat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.TextView;
import com.selvorix.base.common.pPipes;
import com.selvorix.cloud.commons.cCloudOrder;
import com.selvorix.cloud.commons.process.GetPendingOrders;
import com.selvorix.pos.assist.aProductsHelper;
import com.selvorix.pos.client.ClientServiceV2;
import com.selvorix.pos.commons.persistence.cTicketsPending;
import com.selvorix.pos.commons.persistence.sdTicketInfoExtra;
import com.selvorix.pos.components.cCheckBattery;
import com.selvorix.pos.helpers.cParkNameFilter;
import com.selvorix.pos.helpers.cSearchReceipts;
import com.selvorix.pos.themes.api.cInterface;
import java.util.Arrays;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import androidx.appcompat.app.AlertDialog;
import com.selvorix.base.common.advCursor;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.components.devices.fpBaseDevice;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.DataSourceCloser;
import com.selvorix.base.data.QueryDataSourceOpener;
import com.selvorix.pos.components.sales.cTicketViewAdapterV3;
import com.selvorix.pos.exporters.kds.v1.common.cKdsNextTurno;
import java.io.IOException;
import com.selvorix.pos.commons.persistence.cPersistFullPacks;
import com.selvorix.pos.components.cPrintParser;
import com.selvorix.pos.components.sales.TicketUserLockHelper;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import com.selvorix.base.common.pCompliant;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.components.devices.fpDeviceKeyboard;
import com.selvorix.cloud.commons.process.SendProformaToCloud;
import com.selvorix.devices.api.printerDevice;
import com.selvorix.pos.adyen.AdyenNyc1;
import com.selvorix.pos.commons.persistence.ITicketsPendingCallback;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.selvorix.base.common.pLoggerConsole;
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory;
import com.selvorix.base.common.pLogger;
import com.selvorix.base.components.devices.fpDeviceCustomerDisplay;
import com.selvorix.pos.commons.persistence.TicketCashBoxUtils;
import com.selvorix.pos.helpers.cEndSaleBox;
import com.selvorix.pos.commons.persistence.TicketTotals;

public class pPark extends cGenericActivity {

	/**
	 * Bridges CancellationCallback for doOpenPendingTicket: onSuccess receives the terminal,
	 * number and ticket that onAccepted gets, and onFailure receives what onUnlock gets when the
	 * user asks to unlock a ticket in the seat popup.
	 */
	public interface PendingTicketListener {
		void onSuccess(String code, int index, TicketPending pending);

		void onFailure(String code, int index, TicketPending pending);
	}

	/**
	 * Set to the activity itself right after super.onCreate; view builders, dialogs and contextOf
	 * read it, so anything that runs before onCreate sees null.
	 */
	public Context context;
	public dPlan plan;
	public dTicketList ticketList;
	/**
	 * Created in onCreate by AdyenNyc1.Companion.createResultManager and handed unchanged to
	 * cFastPayment and cSearchReceipts; getLock(pPark) returns this object, while the no-argument
	 * getLock() returns LOCK.
	 */
	public Object externalDeviceResultLauncher;
	/**
	 * Reloaded from dDevices by openDevices on every resume and closed asynchronously by
	 * closeDevices on pause; the CodBarras action asks it whether to start camera capture or fire
	 * the trigger.
	 */
	public fpDeviceScanner deviceScanner;
	/**
	 * Monitor held whenever busyDialog is created or destroyed: by the posted runnable and the
	 * table-free listener in createTicket, by onPause and by the cash fast-payment listener. The
	 * no-argument getLock() returns this same object.
	 */
	public static final Object LOCK = new Object();

	public static final String TAG = "Plano";

	/**
	 * Cancel-move button of the plan toolbar; setIsMoving shows it while a move is in progress and
	 * hides it afterwards, and its click leaves moving mode.
	 */
	public Button actionButton;

	/**
	 * Lower key panel, created only when pBasics.isPlus8Inch() is true and otherwise null; the
	 * turn callbacks null-check it before relabelling its NextTurno key.
	 */
	public cKeyboardPlanLower keyboard;
	public LinearLayout buttonBar;
	public cTicketView ticketView;
	public cTicketView previewTicketView;
	public fpActionBar actionsPopupBar;

	/**
	 * Zone code shown by the plan and list. onCreate reads it from the ZONA extra, setScreenView
	 * replaces it with ZONAPORDEFECTO when that is set and the scale model is off, the zone
	 * spinner overwrites it, and setZoneName resets it to the first adapter entry when the code is
	 * not listed.
	 */
	public String ZONA = "";
	public String NOMBREZONA = "";
	/**
	 * The four spinner adapters are built in onCreate before setScreenView binds them to the zone,
	 * content, design and kind spinners; the string items of the last three drive the switch
	 * statements in their listeners.
	 */
	public cZonasAdapter zonasAdapter=null;
	public cZonasContentAdapter zonasContentAdapter=null;
	public cZonasGridAdapter zonasGridAdapter=null;
	public cZonasDesignAdapter zonasDesignAdapter=null;
	/**
	 * View mode flag: true means the ticket list is visible, false the plan. setScreenView starts
	 * with true on scale models, the kind spinner rewrites it on each selection, and onCreate
	 * forces true when zones and seats are off.
	 */
	public Boolean enabled = Boolean.FALSE;


	/**
	 * Ticket highlighted on the plan or list on full-size screens, null when an empty seat is
	 * picked; the saved and deleted listeners in registerTicketListener compare incoming tickets
	 * with it before touching the preview.
	 */
	public TicketPending pendingTicket;

	/**
	 * The static accessors below read or write fields of the given activity, so helpers holding
	 * only a pPark reference can reach its state.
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

	public static void setEnabled(pPark act, Boolean value) {
		act.enabled = value;
	}

	/**
	 * Writes currentZone. The turn callbacks store the current turn code here, or #error# on
	 * failure, and showActionsPopup prefixes the next-turn action caption with it.
	 */
	public static void setCurrentZone(pPark act, String value) {
		act.currentZone = value;
	}

	/**
	 * Writes previewTicketView, the same field showPopup fills with the preview built in its
	 * ContentBox and nulls again when that box closes.
	 */
	public static void setSelectedTicketView(pPark act, cTicketView value) {
		act.previewTicketView = value;
	}

	/**
	 * Writes selectedTable, the field onPuestoSelect fills with the seat position.
	 */
	public static void setZoneKey(pPark act, String value) {
		act.selectedTable = value;
	}

	/**
	 * Writes selectedZone, the field onPuestoSelect fills with the zone code.
	 */
	public static void setTicketKey(pPark act, String value) {
		act.selectedZone = value;
	}

	/**
	 * Null-safe because listaticketsAdapter exists only after setScreenView; the plan and the list
	 * were both built on this one adapter.
	 */
	public static void refreshTickets(pPark act) {
		if (act.listaticketsAdapter != null) act.listaticketsAdapter.Refresh();
	}

	/**
	 * Goes through calculateTip, so besides returning the amount it may add a tip payment line to
	 * the ticket.
	 */
	public static double computeTip(pPark act, sdTicket ticket) {
		return act.calculateTip(ticket);
	}

	public static void launchDailyCash(pPark act) {
		act.openDailyCash();
	}

	public static void advanceTurno(pPark act) {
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
		return act.isTicketAlreadyPaid(pending);
	}

	/**
	 * Adapts a PendingTicketListener to CancellationCallback. The boolean becomes
	 * resolveTicketForMove's safe flag: true accepts the given ticket at once, false may open the
	 * seat selection popup first.
	 */
	public static void doOpenPendingTicket(pPark act, boolean value, TicketPending pending, PendingTicketListener listener) {
		act.resolveTicketForMove(value, pending, new CancellationCallback() {
			@Override
			public void onAccepted(String code, int index, TicketPending ticket) {
				listener.onSuccess(code, index, ticket);
			}

			@Override
			public void onUnlock(String code, int index, TicketPending ticket) {
				listener.onFailure(code, index, ticket);
			}
		});
	}

	public static void doHandleTicket(pPark act, sdTicket ticket) {
		act.tenderTicket(ticket);
	}

	public static Object getLock() {
		return LOCK;
	}

	/**
	 * Zone and seat last picked on the plan on full-size screens; picking a ticket in the list
	 * clears both to empty because list rows carry no seat.
	 */
	public String selectedZone="";
	public String selectedTable="";

	public static void setPendingTicket(pPark act, TicketPending value) {
		act.pendingTicket = value;
	}

	/**
	 * Set true by the open event of each of the four toolbar spinners and false by its close
	 * event, so it is true only while one of those drop-downs is open.
	 */
	public boolean trainingMode = false;

	public static void setTrainingMode(pPark act, boolean value) {
		act.trainingMode = value;
	}

	/**
	 * Assigned by registerTicketListener and registered with cCommon.setOnTicketListener, so the
	 * preview follows tickets saved or deleted elsewhere.
	 */
	public cCommon.OnTicketSavedListener ticketSavedListener = null;

	public boolean toastActive = false;
	/**
	 * setIsMoving copies its argument here, so it is true from the start of a drag on the plan
	 * until the drag ends or is cancelled.
	 */
	public boolean isSaving = false;

	/**
	 * Source ticket of a plan move, stored by the begin-move callback once the seat is resolved;
	 * moveTicket and moveTicketContinueFull prefer it over currentCode and currentCount.
	 */
	public TicketPending ticketToMove;
	/**
	 * Shared by the plan, the list and resolveTicketForMove, which asks it for every ticket on one
	 * zone and table.
	 */
	public cTicketListAdapter listaticketsAdapter;
	/**
	 * Non-null only while the pending-cancellations box is open. The box's close handler and the
	 * empty-list listener null it, and the sync callbacks push new data into it rather than
	 * opening a second box while it is set.
	 */
	public dTicketListPopup ticketListPopup;
	public PopupWindow popupWindow;

	public String lastCode = "";

	// Logs users in or out from the cards read by the proximity reader
	public cCommon.IPRXReceiver cardReceiver = new cCommon.IPRXReceiver() {
		@Override
		public void DataReceived(String data) {
			// An empty-sequence read is a logout: any user other than ADMIN is cleared and the
			// screen closes; for ADMIN the read is ignored.
			if (pBasics.isEquals(cCommon.GetPRXEmptySequence(), data)) {
				if (pBasics.isEquals(cMainObject.INSTANCE.getUSUARIO(), "ADMIN")) return;
				cMainObject.INSTANCE.setUSUARIO("");
				cMainObject.INSTANCE.setUSUARIO_NOMBRE("");
				cMainObject.INSTANCE.setUSUARIO_FOTO(null);
				pPark.this.finish();
			} else {
				// Any other read is a card code looked up with cTicket.GetUsuarioByTarjeta; a null
				// result means the card is not registered.
				ContentValues rs = cTicket.GetUsuarioByTarjeta(data);
				if (rs != null) {
					// The card's TipoAcceso must agree with the current training state. With
					// getTRAINING() false, a card whose type is T is refused with an alert and the
					// logged user stays unchanged, and the same holds the other way round.
					boolean isTrainingMode = rs.getAsString("TipoAcceso").equals("T");

					if (!(cMainObject.INSTANCE.getTRAINING() == isTrainingMode)) {
						MessageDialogs.showAlert(new fpGatewayMessage(contextOf(pPark.this)), pEnum.MessageKind.Alert, R.string.Tipo_de_usuario_no_compatible, "");
						return;
					}

					// From here the card's user becomes the session user, with code, name and
					// picture.
					cMainObject.INSTANCE.setUSUARIO(rs.getAsString("Codigo"));
					cMainObject.INSTANCE.setUSUARIO_NOMBRE(rs.getAsString("Nombre"));
					cMainObject.INSTANCE.setUSUARIO_FOTO(rs.getAsByteArray("Imagen"));
					// Because of the check above, this assignment always leaves the training flag
					// at the value the session already had.
					if (rs.getAsString("TipoAcceso").equals("T"))
						cMainObject.INSTANCE.setTRAINING(true);
					else
						cMainObject.INSTANCE.setTRAINING(false);
					// The login is then announced, replicated through cCommon, saved as lastuser
					// with commit, which writes synchronously, and cDBUsers.clearPermissions is
					// called only once the new user is in place.
					inoutToast.ShowLoginLongToast(cCommon.getLanguageString(R.string.loginexito));
					cCommon.ReplicateUser();
					SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(cMainObject.INSTANCE.getContext()).edit();
					editor.putString("lastuser", rs.getAsString("Codigo"));
					editor.commit();
					cDBUsers.clearPermissions();
				} else {
					// Unregistered card: a non-modal alert whose result handler, for either
					// button, clears the user and closes the screen, so an unknown card ends the
					// session just as an empty read does.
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

	/**
	 * Starts from the LASTCOBRADO extra, default true. onActivityResult sets it from LASTACTION
	 * when pSales returns, and the login result opens a new sale or closes the screen only while
	 * it is true.
	 */
	public boolean isActive = true;

	public inoutBusy busyDialog = null;

	/**
	 * Set by a non-cancelled login result and cleared when pSales returns; onResume skips the
	 * card-reader registration only when this is false and USUARIOSINO is S.
	 */
	protected boolean ALREADY_LOGGED = false;

	public Date lastDate = null;


	/**
	 * The CreateAction methods taking a Drawable attach this listener; doAction forwards the
	 * action to doPopupAction, which picks the behaviour by code.
	 */
	public fpAction.IActionListener popupActionListener = new fpAction.IActionListener() {
		@Override
		public void enabledChanged(fpAction action) {

		}

		@Override
		public void doAction(fpAction action, String where, String extra) {
			doPopupAction(action);
			return;
		}
	};

	/**
	 * Holds the turn code written by the turn callbacks, not a zone code; see setCurrentZone.
	 */
	public String currentZone = "";
	/**
	 * Fallback source of a move when ticketToMove is null: terminal code and ticket number stored
	 * by the begin-move callback. A null or empty code or a count of 0 makes moveTicket refuse
	 * with an alert.
	 */
	public String currentCode;
	public Integer currentCount;

	/**
	 * Dialog predicate that accepts any result, so it never vetoes closing.
	 */
	public static boolean acceptDialog(View v, ContentBox.DialogResult whichButton) {
		return true;
	}

	/**
	 * Double-launch guards: set just before pSales starts and cleared by a runnable posted 1500 ms
	 * later, or at once when creation is refused, so repeated taps within that window return
	 * early.
	 */
	protected boolean IS_CREATING = false;
	protected boolean IS_RECOVERING = false;

	/**
	 * Cache for getFastPaymentKind; NotAnalyzed means the payment media table has not been read
	 * yet by this activity instance.
	 */
	protected cFastPayment.FastCobroKindEnum mFastPaymentKind = cFastPayment.FastCobroKindEnum.NotAnalyzed;

	/**
	 * One fair permit for fast payments. Each branch of showFastPaymentContinueStep2 calls
	 * tryAcquire and returns silently when another payment holds it; the cFastPayment result
	 * listener releases it.
	 */
	public final Semaphore operationSemaphore = new Semaphore(1, true);
	/**
	 * Returns the automatic tip for a ticket and records it as a payment line. Zero comes back
	 * when tips are off or manual, the guest count is below TIPS_COMENSALES, the ticket lacks a
	 * seat while TIPS_SOLOMESAS is not N, or a config value fails to parse.
	 */
	private double calculateTip(sdTicket ticket) {
		double propina = 0;

		// Both switches must hold, TIPS_ACTIVATED equal to S and TIPS_MANUALAUTO equal to A; a
		// null ticket also returns 0.
		if ((ticket == null) || (!pBasics.isEquals(fpConfigData.getConfig("CLNT", "TIPS_ACTIVATED"), "S"))) return propina;
		if (!pBasics.isEquals(fpConfigData.getConfig("CLNT", "TIPS_MANUALAUTO"), "A")) return propina;

		String codigoFormaPago = fpConfigData.getConfig("CLNT", "TIPS_CODIGOPAGO");
		String porcentaje = fpConfigData.getConfig("CLNT", "TIPS_PORCENTAJE");
		String tipoUbicacion = fpConfigData.getConfig("CLNT", "TIPS_SOLOMESAS");
		String comensales = fpConfigData.getConfig("CLNT", "TIPS_COMENSALES");

		double amount;
		try {
			// Integer.valueOf throws on a null or non-numeric TIPS_COMENSALES, and the catch turns
			// that into a 0 tip.
			int intComensales = Integer.valueOf(comensales);

			// Threshold check: with TIPS_COMENSALES 4, a table of 3 gets no tip and a table of 4
			// or more does.
			if (ticket.GetCabecera().getComensales() < intComensales) return propina;

			// Percentage of the header amount: importe 40.00 with TIPS_PORCENTAJE 10 gives 4.0. A
			// null or non-numeric percentage also ends in the catch.
			amount = ((ticket.GetCabecera().getImporte() * Double.valueOf(porcentaje)) / 100);

			// Unless TIPS_SOLOMESAS is exactly N, only tickets with a seat (Puesto) get a tip.
			if (!pBasics.isEquals(tipoUbicacion, "N") && !pBasics.isNotNullAndEmpty(ticket.GetCabecera().getPuesto())) {
				return propina;
			}
		} catch (Exception ex) {
			return propina;
		}

		// Each call that reaches this point adds one tip payment line through SetPropinaOnTicket,
		// so two calls on the same ticket record two lines. The null currency passed here makes
		// SetPropinaOnTicket use the base DIVISA.
		propina = amount;
		try {
			SetPropinaOnTicket(ticket, codigoFormaPago, propina, null);
		} catch (Exception ex) {
			// the tip is still returned when it cannot be stored on the ticket
		}
		return propina;
	}
	/**
	 * Gateway exporter of the current card fast payment; set from the configured payment gateway,
	 * null when none is configured, and cleared by the payment's result listener.
	 */
	public cExporterPaymentSkeleton paymentExporter = null;

    public boolean stateFlag = false;

    /**
     * onAccepted receives the chosen ticket's terminal, number and object; onUnlock receives the
     * same three when the user asks to unlock a ticket in the selection popup.
     */
    public interface CancellationCallback{
        void onAccepted(String currentCode, int currentCount, TicketPending ticketToMove);
        void onUnlock(String Zone, int Table, TicketPending pendingTicket);
    }

    /**
     * Builds the screen: layout, header, scale visor, plan and list views with their listeners,
     * the four toolbar spinners, the cancel-move button, the optional preview, and finally the
     * keyboard and action bar. The adapters, ZONA and enabled must be set before it runs.
     */
    private void setScreenView() {

        // Full-size screens get the layout with the preview pane, other screens the simple one.
        if (!pBasics.IsFullSize()) {
            createContent(R.layout.fpos_park_simple,R.string.listadeticketsabiertos);
        } else {
            createContent(R.layout.fpos_park,R.string.listadeticketsabiertos);
        }

        // Scale models start in list mode.
        if (fpConfigData.isScaleModelEnabled()) {
            enabled = true;
        }

        Display display;
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        display = wm.getDefaultDisplay();

        MountCabecera(context, null);

        // Scale visor on this screen with no-op weight and clear actions, so weight changes here
        // do nothing to tickets.
        computeScaleVisor(
                (LinearLayout) findViewById(R.id.layout_scale_visor),
                cScaleVisor.ScaleVisorLocation.OtherScreen,
                null, new IScaleVisorActions() {
                    @Override
                    public void weightChanged() {

                    }

                    @Override
                    public void clearScaleProduct() {

                    }
                });

        ViewGroup layoutPlano = (LinearLayout) findViewById(R.id.layoutPlano);

        // One adapter serves both the plan and the list, so a Refresh from refreshTickets or the
        // sync callbacks updates the data behind whichever view is visible.
        listaticketsAdapter = new cTicketListAdapter(context);

        plan = new dPlan(context, listaticketsAdapter);
        plan.ParentActivity = this;
        plan.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        plan.setPadding(0, 0, 0, 0);
        // The plan handlers pass false as the first argument of the ticket methods, which becomes
        // resolveTicketForMove's safe flag, so acting on a seat with several tickets opens the
        // selection popup first.
        plan.setOnPlanListener(new dPlan.OnPlanListener() {
            @Override
            public void onPuestoSelect(String currentZone, String position, TicketPending ticket) {
                // Seat selection only changes the preview on full-size screens; smaller screens
                // ignore it.
                if (ticket != null ) {
                    if (pBasics.IsFullSize()) {
                        pPark.setPendingTicket(pPark.this, ticket);
                        selectedZone = currentZone;
                        selectedTable = position;
                        if (pPark.this.ticketView!=null) pPark.this.ticketView.ShowTicket(ticket.getTerminal(),Integer.valueOf(ticket.getTicketNumber()));
                    }
                } else {
                    if (pBasics.IsFullSize()) {
                        pPark.setPendingTicket(pPark.this, null);
                        selectedZone = currentZone;
                        selectedTable = position;
                        if (pPark.this.ticketView!=null) pPark.this.ticketView.ShowEmptyTicket();
                    }
                }
            }

            @Override
            public void onTicketDelete(String zone, Integer numero, TicketPending ticket) {
                cCommon.ClearFPOSTOAST();
                deleteTicket(false, zone,numero, ticket);
            }

            @Override
            public void onTicketPreview(String zone, Integer numero, TicketPending ticket) {
                cCommon.ClearFPOSTOAST();
                showPopup(false,zone,numero, ticket);
            }

            @Override
            public void onTicketRecover(String zone, Integer numero, TicketPending ticket) {
                cCommon.ClearFPOSTOAST();
                recoverTicket(false, zone, numero, ticket);
            }

            @Override
            public void onTicketProforma(String zone, Integer numero, TicketPending ticket) {
                cCommon.ClearFPOSTOAST();
                proformaTicket(false, zone,numero, ticket);
            }

            @Override
            public void onTicketNew(String zone, String id, String dsc) {
                cCommon.ClearFPOSTOAST();
                createTicket(zone, id, dsc, true);
            }

            // Starting a drag resolves the seat first, then stores the source ticket and enters
            // moving mode; if the user unlocks in the popup instead, no move starts.
            @Override
            public void onTicketBeginMove(String zone, Integer numero, TicketPending ticket) {
                cCommon.ClearFPOSTOAST();
                pPark.this.resolveTicketForMove(false, ticket, new CancellationCallback() {
                    @Override
                    public void onAccepted(String currentCode, int currentCount, TicketPending ticketToMove) {
                        pPark.this.currentCode = currentCode;
                        pPark.this.currentCount = currentCount;
                        pPark.this.ticketToMove = ticketToMove;
                        setIsMoving(true);
                    }

                    @Override
                    public void onUnlock(String zone, int numero, TicketPending ticket) {
                        unlockTicketFinal(zone, numero, ticket);
                    }
                });
            }

            // Ending a drag calls moveTicket, which only opens a non-modal question here; the
            // adapter refresh and leaving moving mode run right away, before the user answers.
            @Override
            public void onTicketEndMove(String zone, Integer numero, String currentZone, String position, TicketPending ticket) {
                cCommon.ClearFPOSTOAST();
                moveTicket(zone, numero, currentZone, position, ticket);
                psCommon.INSTANCE.refreshTicketAdapterAndNotify();
                setIsMoving(false);
            }

            @Override
            public void onAcceptCancellation(TicketPending ticket) {
                cCommon.ClearFPOSTOAST();
                acceptOrderCancellation(ticket);
            }

            @Override
            public void onDenyCancellation(TicketPending ticket) {
                cCommon.ClearFPOSTOAST();
                denyOrderCancellation(ticket);
            }

            @Override
            public void onTicketDesbloquea(String Zone, Integer Table, TicketPending ticket) {
                cCommon.ClearFPOSTOAST();
                unlockTicket(false,Zone,Table,ticket);
            }

            @Override
            public void onTicketCobroRapido(String zone, Integer numero, TicketPending ticket) {
                cCommon.ClearFPOSTOAST();
                fastPaymentTicket(false,zone,numero, ticket);
            }

            // Joining asks for confirmation and then merges every ticket on that zone and seat
            // into the first one.
            @Override
            public void onJoinTableTickets(String zone, String table) {
                cCommon.ClearFPOSTOAST();
                joinTableTickets(zone,table);
            }

            // Keeps the design spinner in step with the plan's mode: with value true and the
            // spinner on Grid it moves to Design, with false and the spinner on Design it moves to
            // Grid, and any other pair is left alone. A missing adapter or no selection returns
            // early.
            @Override
            public void onModeSelected(boolean value) {
                AdapterView<?> spinnerView = (cAdvancedSpinner) findViewById(R.id.plano_toolbar_gridbutton);
                if (spinnerView != null) {
                    int position = spinnerView.getSelectedItemPosition();
                    if (pPark.getZonesDesignAdapter(pPark.this)==null) return;
                    if (position<0) return;

                    cZonasDesignAdapter adapter = pPark.this.zonasDesignAdapter;
                    String seleccion = (String) adapter.getItem(position);

                    switch (seleccion) {
                        case "Grid":
                            if (value) {
                                int nuevaPosicion = adapter.getPosition("Design");
                                if (nuevaPosicion >= 0) spinnerView.setSelection(nuevaPosicion);
                            }
                            break;
                        case "Design":
                            if (!value) {
                                int nuevaPosicion = adapter.getPosition("Grid");
                                if (nuevaPosicion >= 0) spinnerView.setSelection(nuevaPosicion);
                            }
                            break;
                    }
                }

            }
        });

        // Both views start hidden; the block after the kind spinner setup decides which one
        // becomes visible.
        plan.setVisibility(View.GONE);
        layoutPlano.addView(plan);

        // Configured like the other ticket RecyclerViews here: vertical LinearLayoutManager,
        // variable size, overscroll only when the content scrolls.
        ticketList = new dTicketList(context, listaticketsAdapter);
        ticketList.ParentActivity = this;
        ticketList.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        ticketList.setPadding(0, 0, 0, 0);
        ticketList.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        ticketList.setVerticalScrollBarEnabled(true);
        ticketList.setHasFixedSize(false);
        LinearLayoutManager llm = new LinearLayoutManager(context);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        ticketList.setLayoutManager(llm);
        ticketList.setOverScrollMode(LinearLayout.OVER_SCROLL_IF_CONTENT_SCROLLS);
        // The list handlers pass true as the safe flag, so a row acts on exactly that ticket
        // without the seat popup.
        ticketList.setOnListaTicketsListener(new dTicketList.OnListaTicketsListener() {
            @Override
            public void onTicketSelect(TicketPending value) {
                // List selection clears selectedZone and selectedTable, since a list row gives no
                // seat.
                if (value != null) {
                    if (pBasics.IsFullSize()) {
                        pPark.setPendingTicket(pPark.this, value);
                        selectedZone = "";
                        selectedTable = "";
                        if (pPark.this.ticketView!=null) pPark.this.ticketView.ShowTicket(value.getTerminal(),Integer.valueOf(value.getTicketNumber()));
                    }
                } else {
                    if (pBasics.IsFullSize()) {
                        pPark.setPendingTicket(pPark.this, null);
                        selectedZone = "";
                        selectedTable = "";
                        if (pPark.this.ticketView!=null) pPark.this.ticketView.ShowEmptyTicket();
                    }
                }
            }

            @Override
            public void onTicketDelete(String zone, Integer numero, TicketPending ticket) {
                pPark.this.deleteTicket(true, zone,numero,ticket);
            }

            @Override
            public void onTicketPreview(String zone, Integer numero, TicketPending ticket) {
                cCommon.ClearFPOSTOAST();pPark.this.showPopup(true,zone,numero,ticket);
            }

            @Override
            public void onTicketRecover(String zone, Integer numero, TicketPending ticket) {
                cCommon.ClearFPOSTOAST();pPark.this.recoverTicket(true, zone, numero, ticket);
            }

            @Override
            public void onTicketProforma(String zone, Integer numero, TicketPending ticket) {
                cCommon.ClearFPOSTOAST();pPark.this.proformaTicket(true,zone,numero, ticket);
            }

            // On scale models a new ticket opens with AUTOCREATE false, otherwise with true.
            @Override
            public void onTicketNew(String zone, String id, String dsc) {
                cCommon.ClearFPOSTOAST();
                if (fpConfigData.isScaleModelEnabled()) {
                    pPark.this.createTicket(zone, id, dsc, false);
                } else {
                    pPark.this.createTicket(zone, id, dsc,true);
                }
            }

            @Override
            public void onAcceptCancellation(TicketPending ticket) {
                cCommon.ClearFPOSTOAST();pPark.this.acceptOrderCancellation(ticket);
            }

            @Override
            public void onDenyCancellation(TicketPending ticket) {
                cCommon.ClearFPOSTOAST();pPark.this.denyOrderCancellation(ticket);
            }

            @Override
            public void onTicketDesbloquea(String Zone, Integer Table, TicketPending ticket) {
                cCommon.ClearFPOSTOAST();pPark.this.unlockTicket(true,Zone,Table,ticket);
            }

            @Override
            public void onTicketCobroRapido(String zone, Integer numero, TicketPending ticket) {
                cCommon.ClearFPOSTOAST();
                fastPaymentTicket(true, zone, numero, ticket);
            }
        });

        ticketList.setVisibility(View.GONE);
        layoutPlano.addView(ticketList);

        // Zone spinner: choosing an entry stores its text in ZONA and runs setZoneName, which
        // looks the zone up and moves the plan to it.
        cAdvancedSpinner zonas = (cAdvancedSpinner) findViewById(R.id.plano_toolbar_zona);
        if (!pBasics.IsFullSize()) zonas.setBackgroundResource(R.drawable.background_spinner);
        zonas.setAdapter(zonasAdapter);
        zonas.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selectedData = parent.getItemAtPosition(position).toString();

                pPark.this.ZONA = selectedData;
                executeZoneSelection();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // All four spinners use the same open/close listener, which only flips trainingMode.
        zonas.setSpinnerEventsListener(new cAdvancedSpinner.OnSpinnerEventsListener() {
            @Override
            public void onSpinnerOpened(Spinner spinner) {
                pPark.setTrainingMode(pPark.this, true);
            }

            @Override
            public void onSpinnerClosed(Spinner spinner) {
                pPark.setTrainingMode(pPark.this, false);
            }
        });

        // Content spinner: the item text picks what the plan prints on each seat; text outside the
        // five cases leaves the current kind unchanged.
        cAdvancedSpinner contentbutton = (cAdvancedSpinner) findViewById(R.id.plano_toolbar_contentbutton);
        if (!pBasics.IsFullSize()) contentbutton.setBackgroundResource(R.drawable.background_spinner);
        contentbutton.setAdapter(zonasContentAdapter);
        contentbutton.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String seleccion = (String) pPark.getZonesContentAdapter(pPark.this).getItem(position);

                switch (seleccion) {
                    case "Customer":
                        pPark.this.plan.setInfoKind(dPlan.InfoEnum.Customer);
                        break;
                    case "Covers":
                        pPark.this.plan.setInfoKind(dPlan.InfoEnum.Guests);
                        break;
                    case "Amount":
                        pPark.this.plan.setInfoKind(dPlan.InfoEnum.Amount);
                        break;
                    case "Time":
                        pPark.this.plan.setInfoKind(dPlan.InfoEnum.SpentTime);
                        break;
                    case "User":
                        pPark.this.plan.setInfoKind(dPlan.InfoEnum.User);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        contentbutton.setSpinnerEventsListener(new cAdvancedSpinner.OnSpinnerEventsListener() {
            @Override
            public void onSpinnerOpened(Spinner spinner) {
                pPark.setTrainingMode(pPark.this, true);
            }

            @Override
            public void onSpinnerClosed(Spinner spinner) {
                pPark.setTrainingMode(pPark.this, false);
            }
        });

        if (!psCommon.currentPragma.isNewImage)
            contentbutton.setVisibility(View.GONE);

        // Design spinner: Grid and Design switch the plan between the grid view and the drawn
        // layout.
        cAdvancedSpinner gridbutton = (cAdvancedSpinner) findViewById(R.id.plano_toolbar_gridbutton);
        if (!pBasics.IsFullSize()) gridbutton.setBackgroundResource(R.drawable.background_spinner);
        gridbutton.setAdapter(zonasDesignAdapter);
        gridbutton.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                cCommon.ClearFPOSTOAST();
                String seleccion = (String) pPark.getZonesDesignAdapter(pPark.this).getItem(position);

                switch (seleccion) {
                    case "Grid":
                        pPark.this.plan.setRejillaView(true);
                        break;
                    case "Design":
                        pPark.this.plan.setRejillaView(false);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        gridbutton.setSpinnerEventsListener(new cAdvancedSpinner.OnSpinnerEventsListener() {
            @Override
            public void onSpinnerOpened(Spinner spinner) {
                pPark.setTrainingMode(pPark.this, true);
            }

            @Override
            public void onSpinnerClosed(Spinner spinner) {
                pPark.setTrainingMode(pPark.this, false);
            }
        });

        // Kind spinner switches between plan and list. Grid shows the plan, reloads it for ZONA
        // and shows the design and content spinners; List shows the list for ZONA and hides both
        // of those spinners.
        cAdvancedSpinner kindbutton = (cAdvancedSpinner) findViewById(R.id.plano_toolbar_kindbutton);
        if (!pBasics.IsFullSize()) kindbutton.setBackgroundResource(R.drawable.background_spinner);
        kindbutton.setAdapter(zonasGridAdapter);
        kindbutton.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                cCommon.ClearFPOSTOAST();
                String seleccion = (String) pPark.getZonesGridAdapter(pPark.this).getItem(position);

                switch (seleccion) {
                    case "Grid":
                        pPark.this.enabled = false;
                        pPark.this.plan.setVisibility(View.VISIBLE);
                        pPark.this.ticketList.setVisibility(View.GONE);
                        pPark.this.plan.setZoneAndRefresh(pPark.this.ZONA);
                        gridbutton.setVisibility(View.VISIBLE);
                        contentbutton.setVisibility(View.VISIBLE);
                        break;
                    case "List":
                        pPark.this.enabled = true;
                        pPark.this.plan.setVisibility(View.GONE);
                        pPark.this.ticketList.setVisibility(View.VISIBLE);
                        pPark.this.ticketList.SetZonaAndRefresh(pPark.this.ZONA);
                        gridbutton.setVisibility(View.GONE);
                        contentbutton.setVisibility(View.GONE);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        kindbutton.setSpinnerEventsListener(new cAdvancedSpinner.OnSpinnerEventsListener() {
            @Override
            public void onSpinnerOpened(Spinner spinner) {
                pPark.setTrainingMode(pPark.this, true);
            }

            @Override
            public void onSpinnerClosed(Spinner spinner) {
                pPark.setTrainingMode(pPark.this, false);
            }
        });

        // Cancel-move leaves moving mode without clearing ticketToMove, currentCode or
        // currentCount.
        actionButton = (Button) findViewById(R.id.plano_toolbar_cancelmove);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cCommon.ClearFPOSTOAST();setIsMoving(false);
            }
        });
        actionButton.setTextColor(Color.WHITE);
        if (pBasics.IsFullSize()) actionButton.setText(cCommon.getLanguageString(R.string.Cancelar));

        // The starting view follows enabled: the list or the plan is made visible and loaded for
        // ZONA, and the kind spinner is moved to the matching entry.
        if (enabled) {
            enabled = true;
            plan.setVisibility(View.GONE);
            ticketList.setVisibility(View.VISIBLE);
            ticketList.SetZonaAndRefresh(ZONA);
            int nuevaPosicion = zonasGridAdapter.getPosition("List");
            kindbutton.setSelection(nuevaPosicion);
            gridbutton.setVisibility(View.GONE);
            contentbutton.setVisibility(View.GONE);
        } else {
            enabled = false;
            plan.setVisibility(View.VISIBLE);
            ticketList.setVisibility(View.GONE);
            plan.setZoneAndRefresh(ZONA);
            int nuevaPosicion = zonasGridAdapter.getPosition("Grid");
            kindbutton.setSelection(nuevaPosicion);
            gridbutton.setVisibility(View.VISIBLE);
            contentbutton.setVisibility(View.VISIBLE);
        }

        // Full-size preview pane: read-only, no kitchen management, and every listener method is a
        // no-op or returns false, so taps on lines or the header do nothing.
        if (pBasics.IsFullSize()) {
            ticketView = new cTicketView(context);
            ticketView.ReadOnly = true;
            ticketView.AllowKitchenManagement = false;
            ticketView.CreateVisualComponent((LinearLayout) findViewById(R.id.layoutTicket));
            ticketView.setOnTicketListener(new cTicketView.OnTicketListener() {
                @Override
                public void onTicketSaved() {

                }

                @Override
                public void onTicketChanged(sdTicket ticket) {

                }

                @Override
                public void onTicketReaded(sdTicket ticket) {

                }

                @Override
                public boolean onLineClicked(sdTicketLine lineRead) {
                    return false;
                }

                @Override
                public boolean onCabeceraClicked(boolean canModify) {
                    return false;
                }

                @Override
                public void onJornadaClosed() {

                }

                @Override
                public void onMaximumReceiptsExceeded() {

                }

                @Override
                public void onPriceLevelChanged(String newCodTarifa) {

                }
            });
        }

        // Resizes popupWindow only while it is showing, and portrait and landscape use the same
        // rule. On full-size screens the width is display width minus 50, capped at 500 (1280
        // gives 500, 480 gives 430), and the height is display height minus 150; other screens
        // fill the display.
        if (cGenericActivity.IsDisplayPortrait()) {
            if (popupWindow != null && popupWindow.isShowing()) {
                if (pBasics.IsFullSize()) {
                    int width = display.getWidth() - 50;
                    if (width > 500) width = 500;
                    popupWindow.update(width, display.getHeight() - 150);
                } else {
                    popupWindow.update(display.getWidth(), display.getHeight());
                }
            }
        } else {
            if (popupWindow != null && popupWindow.isShowing()) {
                if (pBasics.IsFullSize()) {
                    int width = display.getWidth() - 50;
                    if (width > 500) width = 500;
                    popupWindow.update(width, display.getHeight() - 150);
                } else {
                    popupWindow.update(display.getWidth(), display.getHeight());
                }
            }
        }

        // ZONAPORDEFECTO replaces the incoming ZONA only when non-empty, and setZoneName then
        // applies it; scale models skip this step.
        if (!fpConfigData.isScaleModelEnabled()) {
            String tempZone=fpConfigData.getConfig("CLNT","ZONAPORDEFECTO");
            if (pBasics.isNotNullAndEmpty(tempZone)) ZONA=tempZone;
            setZoneName();
        }

        // The keyboard and the action bar are built last, once the layouts they attach to exist.
        CreateVisualComponent();
        SetPlanoActions();
    }

    /**
     * Dialog predicates that accept any result; they never veto closing.
     */
    public static boolean dialogAlwaysAllowed(View dialog, ContentBox.DialogResult result) {
        return true;
    }

    public static boolean dialogAlwaysAllowedOther(View dialog, ContentBox.DialogResult result) {
        return true;
    }

    public static cTicketView getTicketView(pPark instance) { return instance.ticketView; }

    public static cTicketView getPreviewTicketView(pPark instance) { return instance.previewTicketView; }

    public static TicketPending getPendingTicket(pPark instance) { return instance.pendingTicket; }

    public static Semaphore getOperationSemaphore(pPark instance) { return instance.operationSemaphore; }

    public static Context contextOf(pPark instance) { return instance.context; }

    /**
     * Returns externalDeviceResultLauncher, not LOCK; the no-argument getLock() is the one that
     * createTicket and the cash payment synchronize on.
     */
    public static Object getLock(pPark instance) { return instance.externalDeviceResultLauncher; }

    public static boolean dialogAlwaysAllowedThird(View dialog, ContentBox.DialogResult result) {
        return true;
    }

    /**
     * Picks the ticket an action applies to. With safe false and a ticket that has a zone, all
     * tickets on that zone and table are fetched: one or none accepts the given ticket directly,
     * two or more open selectOneOrderPopup. Example: a table holding tickets 5 and 8 shows both,
     * and tapping 8 calls onAccepted with 8. The ticket must not be null.
     */
    public final void resolveTicketForMove(boolean safe,TicketPending pendingTicket,CancellationCallback callback) {
        if (pBasics.isNotNullAndEmpty(pendingTicket.getZone()) && !safe) {
            ArrayList<TicketPending> tickets = listaticketsAdapter.getTicketsBySeat(pendingTicket.getZone(),pendingTicket.getTable());
            if (!(tickets.size()>1)) {
                callback.onAccepted(pendingTicket.getTerminal(), pendingTicket.getTicketNumber(), pendingTicket);
                return;
            }
            selectOneOrderPopup(tickets, callback);
        } else {
            callback.onAccepted(pendingTicket.getTerminal(), pendingTicket.getTicketNumber(), pendingTicket);
        }
    }

	public boolean statusFlag = false;

	/**
	 * Checks that a ticket can be fast-paid, then starts the payment. It needs a line not in state
	 * D, a non-negative total unless TENDER_NEGATIVE, a header not in state A and, under the
	 * Belgian fiscal engine, an 11-character user SSOC; each failure shows a message and stops.
	 * Passing tickets go through the printer status check and, on Ok, to showFastPaymentContinue.
	 */
	public final void tenderTicket(sdTicket ticket) {
		boolean existsDueLines;

		psCommon.INSTANCE.isExtendedLog();

		if (ticket == null) {
			return;
		}

		// A due line is any line whose state is not D: lines D, D, A give true, lines D, D give
		// false, and a null line list gives false. The scan holds lineasLockObject, the same lock
		// joinTickets takes while removing lines.
		ArrayList<sdTicketLine> lineas = ticket.GetLineasTicket();
		if (lineas != null) {
			synchronized(ticket.lineasLockObject) {
				existsDueLines = false;
				for (sdTicketLine linea : ticket.GetLineasTicket()) {
					if (!pBasics.isEquals("D",linea.getEstado()))
						existsDueLines = true;
				}
			}
		} else {
			existsDueLines = false;
		}

		if (!existsDueLines) {
			MessageDialogs.showAlert(new fpGatewayMessage(context), pEnum.MessageKind.Alert,R.string.NO_SE_PUEDE_COBRAR_UN_TICKET_SIN_LINEAS, "");
			return;
		}

		// A total of -5.00 is refused unless the region allows TENDER_NEGATIVE; a total of zero
		// passes.
		if ((!fpRegionData.getConfigBoolean("TENDER_NEGATIVE")) && (TicketTotals.getTotal(ticket)<0)) {
			MessageDialogs.showAlert(new fpGatewayMessage(context), pEnum.MessageKind.Alert,R.string.NO_SE_PUEDE_COBRAR_UN_TICKET_CON_IMPORTE_NEGATIVO, "");
			return;
		}

		// A header in state A cannot be fast-paid: a full sync and the message are posted to the
		// main looper and the method returns at once.
		if (pBasics.isEquals("A",ticket.GetCabecera().getEstado())) {
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				@Override
				public void run() {
					doInstantFullSync();
					pMessage.ShowMessage(context,
							cCommon.getLanguageString(R.string.Informacion_al_usuario),
							cCommon.getLanguageString(R.string.CANT_TENDER_INVOICE),
							pEnum.MessageKind.Alert,
							5,
							null);
				}
			});

			return;
		}

		// SSOC check: a null or empty value, or any length other than 11, stops the payment.
		if (cCommon.getFiscalEngine() == cCore.FISCAL_ENGINES.Belgium) {
			String sSOCUser = cTicket.getSSOCUsuario(cMainObject.INSTANCE.getUSUARIO());
			boolean isValid = pBasics.isNotNullAndEmpty(sSOCUser) && sSOCUser.length() == 11;
			if (!isValid) {
				MessageDialogs.showAlert(new fpGatewayMessage(context), pEnum.MessageKind.Alert,R.string.EL_EMPLEADO_NO_TIENE_SSOC_ASIGNADO, "");
				return;
			}
		}

		fpDevicePrinter impresora = dDevices.loadDevicePrinterOrTicketPrinter();
		// The printer is checked only when the region always prints, printing is forced, or
		// IMPRACTIVA is S; otherwise null goes to getPrinterStatusAndQuestion instead of the
		// device.
		boolean needsPrinterCheck = fpRegionData.getConfigBoolean("ALWAYS_PRINT") || cCommon.IsPrintingForced() || pBasics.isEquals("S",fpConfigData.getConfig("CAJA","IMPRACTIVA"));
		fpDevicePrinterStatus.getPrinterStatusAndQuestion(needsPrinterCheck ? impresora : null, 
				new fpDevicePrinterStatus.PrinterStatusListener() {
			@Override
			public void onResult(fpDevicePrinterStatus.Status result) {
				// Only Status.Ok continues; any other status ends the payment here with no further
				// message from this method.
				if (result==fpDevicePrinterStatus.Status.Ok) {
					showFastPaymentContinue(ticket);
				}
			}
		},context);
	}

	/**
	 * Opens pPayment for a normal payment. The ticket travels through cMainObject's TICKET_COBRO
	 * rather than the Intent, so it is set just before startActivity; the extras carry CODIGO -1,
	 * the fixed CAJA and PUESTO 01 and the current ZONA.
	 */
	public final void openPayment(sdTicket ticket) {
		Integer _CAJAFC = new Integer(-1);
		String _CAJAFCCAJA = "01";
		String _CAJAFCPUESTO = "01";

		Intent e = new Intent(this, pPayment.class);
		e.putExtra("CAJA",_CAJAFCCAJA); 
		e.putExtra("CODIGO", _CAJAFC);
		e.putExtra("ZONA", ZONA);
		e.putExtra("PUESTO",_CAJAFCPUESTO);
		e.putExtra("FAST", false);
		e.putExtra("FASTIMPORTE", 0.0D);
		e.putExtra("COBROCAJA","");
		e.putExtra("COBROCODIGO", 0);
		e.putExtra("RECOBRO", false);

		cMainObject.INSTANCE.setTICKET_COBRO(ticket);
		startActivity(e);
	}

	/**
	 * Opens pDailyCash on its Movimientos page for this terminal's cash box and its open cash
	 * part, looked up with the session's training flag, using request code 33.
	 */
	public final void openDailyCash() {
		Intent intent = new Intent(this, pDailyCash.class);
		intent.putExtra("LAUNCH", cCommon.CajaPagesEnum.Movimientos.value());
		intent.putExtra("CAJA",cTicket.Get_Caja());
		intent.putExtra("CODIGO",cTicket.Get_Parte_Caja_Open(cMainObject.INSTANCE.getTRAINING()));

		startActivityForResult(intent, 33);
	}

	/**
	 * Builds an enabled custom toolbar action wired to popupActionListener, with the extra string
	 * kept in infoExtra.
	 */
	public fpAction CreateAction(String code, String caption, Drawable drawable, String infoExtra) {
		fpAction action = new fpAction();
		action.setCode(code);
		action.setCaption(caption);
		action.setIsEnabled(true);
		action.setBitmapResource(drawable);
		action.setToolBarAction(pEnum.ToolBarAction.Custom);
		action.addActionListener(popupActionListener);
		action.infoExtra = infoExtra;
		return action;
	}

	/**
	 * Builds the lower keyboard on screens over 8 inches, disabling keys the configuration rules
	 * out and dispatching key presses by code, and shows the current turn when turns are active.
	 */
	public void CreateVisualComponent() {

		if (pBasics.isPlus8Inch()) {
			keyboard = new cKeyboardPlanLower(context, "LOWER");
			keyboard.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

			// KEYBOARDKEYSIZE S selects the larger keys.
			String tamanyoTeclas = fpConfigData.getConfig("CAJA", "KEYBOARDKEYSIZE");
			if (pBasics.isEquals(tamanyoTeclas, "S")) {
				keyboard.isMaxi = true;
			}

			// Region flags turn off the reprint and gift keys.
			if (!fpRegionData.getConfigBoolean("REPRINT_TICKET")) {
				keyboard.setKeyState("default", "PrintLastSale",false);
			}

			if (!fpRegionData.getConfigBoolean("TICKET_REGALO")) {
				keyboard.setKeyState("default", "Regalo",false);
			}

			// FORZARMESASINO S disables NewTicket, matching createTicket, which refuses a seatless
			// ticket under that setting; scale models ignore it.
			String forzarMesasino = fpConfigData.getConfig("CLNT", "FORZARMESASINO");
			if (fpConfigData.isScaleModelEnabled()) {
				forzarMesasino = "N";
			}
			if (pBasics.isEquals("S", forzarMesasino)) {
				keyboard.setKeyState("default", "NewTicket", false);
			}

			keyboard.setOnKeyboardPanelListener(new fpKeyboardPanel.OnKeyboardPanelListener() {
				@Override
				public void onKeyPress(String page, fpKeyboardPanelKey key) {
					// Each press is compared with every key code in turn; the codes differ, so at
					// most one branch runs for a key.
					if (pBasics.isEquals(key.getCode(), "OpenCashD")) {
						openCashDrawer();
					}
					if (pBasics.isEquals(key.getCode(), "PrintLastSale")) {
						reprintLastTicket();
					}
					if (pBasics.isEquals(key.getCode(), "PrintLastSaleGer")) {
						checkAndReprintTicket();
					}
					if (pBasics.isEquals(key.getCode(), "PrintFicheRepas")) {
						pSales.Accion_FicheRepas(pPark.contextOf(pPark.this));
					}
					if (pBasics.isEquals(key.getCode(), "EmailLastSale")) {
						sendLastTicketEmail();
					}
					if (pBasics.isEquals(key.getCode(), "DailyCash")) {
						pPark.launchDailyCash(pPark.this);
					}
					if (pBasics.isEquals(key.getCode(), "Regalo")) {
						printGiftTicket();
					}
					// NewTicket opens a sale with no zone or seat for this terminal's CAJA, with
					// AUTOCREATE false.
					if (pBasics.isEquals(key.getCode(), "NewTicket")) {
						createTicket("", "", fpConfigData.getConfig("CAJA", "CAJA"), false);
					}
					if (pBasics.isEquals(key.getCode(), "NextTurno")) {
						pPark.advanceTurno(pPark.this);
					}
				}

				@Override
				public void onPageSelected(String page, String previousPage) {

				}
			});

			// Building the panel may throw; the stack trace is printed and the rest of the setup
			// carries on.
			try {
				String lastPage = keyboard.getDefaultKeyboard();
				keyboard.CreateVisualComponent((LinearLayout)findViewById(R.id.layoutKeyboard), this, lastPage, null);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		// With turns active the current turn is fetched so the NextTurno key shows it.
		if (cKdsCommon.isTurnoActivated()) {
			showCurrentTurno();
		}
	}

	/**
	 * Opens the drawer with a full port cycle, open, command, close and dispose, in that order;
	 * without a configured drawer nothing happens.
	 */
	public void DRA_OpenDrawer() {
		fpDeviceDrawer devDrawer = dDevices.loadDeviceDrawer();
		if (devDrawer!=null) {
			devDrawer.OpenPort();
			devDrawer.Command_OpenDrawer();
			devDrawer.ClosePort();
			devDrawer.DisposePort();
		}
	}

	/**
	 * Rebuilds the action bar from scratch; onActivityResult calls it again after a sale or a
	 * login. Scanner kind, license and screen size decide which actions appear, and
	 * PendingCancellations starts hidden until the sync callbacks or onResume find cancellation
	 * requests.
	 */
	public void SetPlanoActions() {
		GenericActionBar = new fpActionBar(context);
		GenericActionBar.ActivityMenu = ActivityMenu;
		GenericActionBar.DrawerMenu = DrawerMenu;
		GenericActionBar.setParentView(layoutActionsPDA);
		GenericActionBar.setActionBarKind(fpActionBar.gsActionBarKindEnum.Anchored);
		// Continue and Recargar are always present; Recargar is forced onto the top bar and marked
		// mandatory.
		fpAction actionCont = CreateAction("Continuar", cCommon.getLanguageString(R.string.Continuar), "aa_continuar");
		GenericActionBar.AddAction(actionCont).setForceShow(fpAction.ForceShowEnum.IconText);

		GenericActionBar.AddAction(CreateAction("ReSync", cCommon.getLanguageString(R.string.Recargar), "aa_reload")).setTopBarForced(true).setForceShow(fpAction.ForceShowEnum.IconText).setIsMandatoryshow(true);

		fpDeviceScanner mydc = dDevices.loadDeviceScanner();
		if (mydc!=null) {
			// Barcode action only for camera or triggered scanners, the two kinds doAction knows
			// how to start.
			if ((mydc.IsCamera()) || (mydc.IsTriggered())) {
				GenericActionBar.AddAction(CreateAction("CodBarras", cCommon.getLanguageString(R.string.Cod__Barras), "aa_codbarras")).setTopBarForced(true).setForceShow(fpAction.ForceShowEnum.IconText);
			}
		}
		// Receipt search is offered only under the pad license.
		if (cCore.INSTANCE.getLicenseKind() == cCore.LicenseKindEnum.pad) {
			GenericActionBar.AddAction(CreateAction("SearchReceipts", cCommon.getLanguageString(R.string.searchReceipts), "aa_searchtickets")).setTopBarForced(true).setForceShow(fpAction.ForceShowEnum.IconText).setIsMandatoryshow(true);
		}
		GenericActionBar.AddAction(CreateAction("FilterTickets", cCommon.getLanguageString(R.string.Filter_tickets_by_name), "aa_filter")).setTopBarForced(true).setForceShow(fpAction.ForceShowEnum.IconText).setIsMandatoryshow(true);
		GenericActionBar.AddAction(CreateAction("PendingCancellations", cCommon.getLanguageString(R.string.goto_pending_cancellations), "aa_voidreceipt")).setTopBarForced(true).setForceShow(fpAction.ForceShowEnum.IconText).setIsVisible(false).setIsMandatoryshow(true);
		// Only screens without the lower keyboard get the Acciones popup, which carries the same
		// functions as its keys.
		if (!pBasics.isPlus8Inch()) {
			GenericActionBar.AddAction(CreateAction("Acciones", cCommon.getLanguageString(R.string.Acciones), "aa_acciones")).setTopBarForced(true).setForceShow(fpAction.ForceShowEnum.IconText);
		}
		GenericActionBar.CreateVisualComponent();
		GenericActionBar.Show();
	}

	/**
	 * Appends a payment line of the given media and amount, stamped with the current user, a
	 * yyyyMMddHHmmss timestamp, state A and this terminal as the collecting box. All fields are
	 * set between Freeze and UnFreeze.
	 */
	public void SetPropinaOnTicket(sdTicket ticket, String mPago, Double mImporte, String changeOfExchange) {
		Date dt;
		String timestamp;
		sdTicketPayment pTicket;

		pTicket = ticket.AddLineaPago();
		pTicket.Freeze();
		pTicket.setUsuarioCreacion(cMainObject.INSTANCE.getUSUARIO());
		dt = new Date();
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		timestamp = df.format(dt);
		pTicket.setFechaCreacion(timestamp);
		// The line number is the size of the payment list read after AddLineaPago.
		pTicket.setLinea(ticket.GetPagosTicket().size());
		pTicket.setMedioPago(mPago);
		pTicket.setMedioPago_Nombre(cPersistMedios.getNombre(mPago));
		pTicket.setEstado("A");
		// A null or empty currency falls back to the base DIVISA, which then takes the first
		// branch below.
		if (!pBasics.isNotNullAndEmpty(changeOfExchange)) {
			changeOfExchange=fpConfigData.getConfig("CLNT", "DIVISA");
		}
		pTicket.setDivisa(changeOfExchange);

		// Base currency: all three amounts equal the given amount. Foreign currency: Importe and
		// TotalRecibido are divided by the Conversion column, so 10 with Conversion 2 gives 5
		// while ImporteDivisa stays 10; an unknown currency keeps the amount unconverted.
		if (pBasics.isEquals(pTicket.getDivisa(),fpConfigData.getConfig("CLNT","DIVISA"))) {
			pTicket.setImporte(mImporte);
			pTicket.setImporteDivisa(mImporte);
			pTicket.setTotalRecibido(mImporte);
		} else {
			ContentValues dataDiv = cDBCurrencies.GetDivisa(pTicket.getDivisa());
			if (dataDiv!=null) {
				double newImport = mImporte / dataDiv.getAsDouble("Conversion");
				pTicket.setImporte(newImport);
				pTicket.setImporteDivisa(mImporte);
				pTicket.setTotalRecibido(newImport);
			} else {
				pTicket.setImporte(mImporte);
				pTicket.setImporteDivisa(mImporte);
				pTicket.setTotalRecibido(mImporte);
			}
		}

		pTicket.setCajaCobro(fpConfigData.getConfig("CAJA","CAJA"));
		pTicket.UnFreeze();
	}

	/**
	 * Subscribes the preview pane to ticket saves and deletes on full-size screens. With nothing
	 * highlighted any saved ticket is shown, or the pane emptied when its state is A; with a
	 * highlighted ticket only saves and deletes of that same terminal and number change the pane.
	 */
	public final void registerTicketListener() {
		ticketSavedListener = new cCommon.OnTicketSavedListener() {
			@Override
			public void onTicketSaved(String sSenderCode, String sOURCE, sdTicketHeader header) {
				if (pBasics.IsFullSize()) {
					if (header != null) {
						if (pPark.getPendingTicket(pPark.this)==null) {
							try {
								if (header.getEstado().equals("A")) {
									ticketView.ShowEmptyTicket();
									header.clearAllListeners();
									ticketView.TICKET = null;
								} else {
									if (ticketView!=null) ticketView.ShowTicket(header.getCaja(), header.getNumticket());
								}
							} catch (Exception e) {
								// If showing the saved ticket throws, the pane is emptied and the
								// header's listeners are dropped.
								ticketView.ShowEmptyTicket();
								header.clearAllListeners();
							}
						} else {
							if ((pBasics.isEquals(pendingTicket.getTerminal(),header.getCaja())) &&
								(pBasics.isEquals(Integer.valueOf(pendingTicket.getTicketNumber()),header.getNumticket()))) {
								if (header.getEstado().equals("A")) {
									ticketView.ShowEmptyTicket();
									header.clearAllListeners();
									ticketView.TICKET = null;
								} else {
									if (ticketView!=null) ticketView.ShowTicket(header.getCaja(), header.getNumticket());
								}
							}
						}
					}
				}
			}

			@Override
			public void onTicketDeleted(String sSenderCode, String sOURCE, String pCaja, Integer pNumOrden) {
				if (pBasics.IsFullSize()) {
					if (pPark.getPendingTicket(pPark.this) != null) {
						if ((pBasics.isEquals(pendingTicket.getTerminal(), pCaja)) &&
								(pBasics.isEquals(Integer.valueOf(pendingTicket.getTicketNumber()), pNumOrden))) {
							if (ticketView != null) ticketView.ShowEmptyTicket();
						}
					}
				}
			}
		};
		cCommon.setOnTicketListener(ticketSavedListener);
	}

	/**
	 * Starts the login screen with INSIDEPLANO set; its result comes back as request 50.
	 */
	public final void launchUserLogin() {
		Intent intent = new Intent(this, pUserLogin.class);
		intent.putExtra("INSIDEPLANO",true);
		startActivityForResult(intent,50);
	}

	/**
	 * Saves a ticket asynchronously with the session's training flag. PRINT is true only when
	 * IMPRACTIVA is S and no printer device is configured. The callback gets the saved ticket on
	 * syOK and null on any other result.
	 */
	public void saveTicket(sdTicket ticket, TicketCallback callback) {
		boolean hasNoPrinters = false;

		cDBTicket.cCommSaveTicket comm = new cDBTicket.cCommSaveTicket();
		cDBTicket.cCommSaveTicketData data = new cDBTicket.cCommSaveTicketData();
		data.TRAINING=cMainObject.INSTANCE.getTRAINING();
		data.TICKET = ticket;

		if (pBasics.isEquals(fpConfigData.getConfig("CAJA","IMPRACTIVA"),"S")) {
			if (!dDevices.isDevicePrinterConfigured()) {
				hasNoPrinters = true;
			}
		}
		if (hasNoPrinters) {
			data.PRINT = true;
		} else {
			data.PRINT = false;
		}

		comm.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
			@Override
			public void onCompleted(syTickets.syResult result, sdTicket savedTicket) {
				if (result == syTickets.syResult.syOK) {
					if (callback!=null) callback.onTicket(savedTicket);
				} else {
					if (callback!=null) callback.onTicket(null);
				}
			}
		});

		comm.execute(data);
	}

	public interface TicketCallback {
		void onTicket(sdTicket ticket);
	}

	/**
	 * Accepting a cancellation deletes the ticket: after the seat is resolved, deleteTicket runs
	 * with true, so its own resolve accepts the chosen ticket directly and the delete permission
	 * is checked there. The unlock branch passes the ticket originally given, not the one picked.
	 */
	public void acceptOrderCancellation(final TicketPending ticket) {
		resolveTicketForMove(false, ticket, new CancellationCallback() {
			@Override
			public void onAccepted(String mCaja, int mCodigo, TicketPending mTicket) {
				deleteTicket(true, mTicket.getTerminal(), mTicket.getTicketNumber(), mTicket);
			}

			@Override
			public void onUnlock(String mCaja, int mCodigo, TicketPending mTicket) {
				unlockTicketFinal(mCaja, mCodigo, ticket);
			}
		});
	}

	/**
	 * Reads the current turn. Success stores the turn code in currentZone and labels the NextTurno
	 * key with the code plus its caption; failure stores #error#, labels the key with it and shows
	 * an error toast. Key updates run on the main looper and skip a null keyboard.
	 */
	public final void showCurrentTurno() {
		cKdsCurrentTurno turno = new cKdsCurrentTurno(this, new cKdsCurrentTurno.iFactoryKDSCurrentTurnoCallback() {
			@Override
			public void Finalized(boolean success, final cTurnoData turnoData) {
				if (success) {
					pPark.setCurrentZone(pPark.this, turnoData.TurnCode);

					Handler handler = new Handler(Looper.getMainLooper());
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (keyboard != null && keyboard.getButtons() != null) {
								for (fpKeyboardPanelKey key : keyboard.getButtons()) {
									if (pBasics.isEquals("NextTurno",key.getCode())) {
										key.setReadableText(turnoData.TurnCode + "\n" + cCommon.getLanguageString(R.string.KB_NEXT_TURNO));
										key.redrawButton();
									}
								}
							}
						}
					});
				} else {
					pPark.setCurrentZone(pPark.this,"#error#");

					final Handler handler = new Handler(Looper.getMainLooper());
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (keyboard != null && keyboard.getButtons() != null) {
								for (fpKeyboardPanelKey key : keyboard.getButtons()) {
									if (pBasics.isEquals("NextTurno",key.getCode())) {
										key.setReadableText("#error#");
										key.redrawButton();
									}
								}
							}
							inoutToast.ShowErrorLongToast(cCommon.getLanguageString(R.string.ERROR_NEXT_TURNO));
						}
					});
				}
			}
		});
		turno.perform();
	}
    /**
     * Characters collected by dispatchKeyEvent; ENTER hands them to externalBarcodeRead and
     * empties the buffer.
     */
    public String barcodeBuffer = "";
    public fpDeviceScanner ds;
    public boolean parkFlag = false;

    /**
     * Opens the requested-cancellations box listing the given tickets. Tapping a row opens an
     * action bar with Accept, Deny and Preview for that ticket, while unlock taps in this list do
     * nothing. ticketListPopup holds the list while the box is open.
     */
    public void cancellingPendingParkedTicketsPopup(ArrayList<TicketPending> list) {
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.vistaselectticket, null);
        final psCommon psc = psCommon.INSTANCE;
        ((TextView) view.findViewById(R.id.captioncontainer)).setText(psc.getMasterLanguageString("requestedcancellations"));
        if (pBasics.isPlus8Inch()) {
            ((LinearLayout) view).setPadding(pBasics.DPtoPixels(30), 0, pBasics.DPtoPixels(30), 0);
        }
        ((TextView) view.findViewById(R.id.captioncontainer)).setTypeface(cMainObject.INSTANCE.getTf_Bold());

        ticketListPopup = new dTicketListPopup(context, list);
        ticketListPopup.ParentActivity = this;
        ticketListPopup.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        ticketListPopup.setPadding(0, 0, 0, 0);
        ticketListPopup.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        ticketListPopup.setVerticalScrollBarEnabled(true);
        ticketListPopup.setHasFixedSize(false);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        ticketListPopup.setLayoutManager(manager);
        ticketListPopup.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
        ((LinearLayout) view.findViewById(R.id.container)).addView(ticketListPopup);

        final ContentBox box = new ContentBox("", 0, context, ContentBox.ContentBoxKind.Regular, psc.getMasterLanguageString("Cerrar"), "*HIDE*", "*HIDE*", new ParkDialogAcceptCallback())
                .setColor(psCommon.currentPragma.getContentBoxColor())
                .setCleanHeader(true)
                .setInnerView(view)
                .setRemoveBodyPadding(true)
                .setSize(ContentBox.ContentBoxSize.MaximizeHeight)
                .RunNoModal();
        // The close button and an emptied list both clear ticketListPopup, so the next sync update
        // can open a new box.
        box.setOnDialogResult(new ContentBox.OnDialogResult() {
            @Override
            public boolean onResult(View view, ContentBox.DialogResult result) {
                ticketListPopup = null;
                return true;
            }
        });
        ticketListPopup.setOnEmptyListListener(new dTicketListPopup.OnEmptyListListener() {
            @Override
            public void onEmptyList() {
                ticketListPopup = null;
                box.Close();
            }
        });
        ticketListPopup.setOnListaTicketsListener(new dTicketListPopup.OnListaTicketsListener() {
            @Override
            public void onTicketSelect(String caja, int codigo, final TicketPending parked) {
                final fpActionBar bar = new fpActionBar(pPark.contextOf(pPark.this));

                bar.setHorizontalAlign(fpActionBar.gsActionBarHorizontalAlign.Left);
                bar.setOverrideHorizontal(false);
                bar.setActionBarKind(fpActionBar.gsActionBarKindEnum.Windowed);

                // Three columns on landscape cash registers, two elsewhere.
                bar.setNumColumns(pBasics.isLandscapeCashRegister() ? 3 : 2);
                bar.setIconPosition(fpActionBar.gsActionBarIconPosition.Top);
                bar.setParentView(layoutActionsPDA);

                bar.AddAction(fpAction.createAction("Accept", cCommon.getLanguageString(R.string.acceptcancellation), pPark.this.getResources().getDrawable(R.drawable.act_add), null));
                bar.AddAction(fpAction.createAction("Deny", cCommon.getLanguageString(R.string.denycancellation), pPark.this.getResources().getDrawable(R.drawable.act_cancel), null));
                bar.AddAction(fpAction.createAction("Preview", cCommon.getLanguageString(R.string.Previsualizar), pPark.this.getResources().getDrawable(R.drawable.act_info), null));

                bar.setOnActionItemClickListener(new fpActionBar.OnActionItemClickListener() {
                    @Override
                    public void onItemClick(fpAction i) {
                        if (i != null) {
                            if (pBasics.isEquals(i.getId(), "Preview")) {
                                bar.Hide();
                                showPopup(true, parked.getTerminal(), parked.getTicketNumber(), parked);
                            }
                            if (pBasics.isEquals(i.getId(), "Accept")) {
                                bar.Hide();
                                acceptOrderCancellation(parked);
                            }
                            if (pBasics.isEquals(i.getId(), "Deny")) {
                                bar.Hide();
                                denyOrderCancellation(parked);
                            }
                        }
                    }
                });
                bar.CreateVisualComponent();
                bar.Show();
            }

            @Override
            public void onTicketUnlock(String caja, int codigo, TicketPending parked) {
            }
        });
    }

    /**
     * A last paid code of 0 means there is no previous ticket. Otherwise the email goes to the
     * customer's address when the ticket has a customer, and an empty address is passed when it
     * has none.
     */
    public void sendLastTicketEmail(){
        if (pBasics.isEquals(cMainObject.INSTANCE.getLastCobroCodigo(),0)) {
            pMessage.ShowMessage(context,cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.No_hay_ningun_ticket_anterior_));
            return;
        }
        sdTicket Ticket = cTicket.getzTicket().GetTicketByCodigo(cMainObject.INSTANCE.getLastCobroCaja(), cMainObject.INSTANCE.getLastCobroCodigo());
        if (Ticket != null) cFastPayment.sendTicketEmail(Ticket, TicketCustomerChecks.hasCustomer(Ticket) ? cTicket.GetEmailClienteByCodigo(Ticket.GetCabecera().getCliente()):"",true,null);
    }

    public void closeDevices()
    {
        if (deviceScanner != null) deviceScanner.CloseAsync();
    }

    /**
     * Opens pSales for a new ticket with CODIGO -1 and request 10. With a seat in single-ticket
     * mode, the table is first checked as free in the background behind a busy dialog;
     * multi-ticket mode opens straight away. Without a seat, FORZARMESASINO S refuses with a toast
     * unless the scale model is on.
     */
    public void createTicket(String ZONA,String PUESTO, final String CAJA,final boolean AUTOCREATE) {
        // IS_CREATING blocks further calls until the posted reset or a refusal clears it.
        if (IS_CREATING) return;

        IS_CREATING = true;

        if (pBasics.isNotNullAndEmpty(PUESTO)) {

            if (!isMultiTicket()) {
                cDBTicket.cCommGetTableIsFreeData Data = new cDBTicket.cCommGetTableIsFreeData();
                Data.TRAINING = cCore.INSTANCE.getTrainingUsuario();
                Data.ZONA = ZONA;
                Data.PUESTO = PUESTO;

                cDBTicket.cCommGetTableIsFree TaskGetTableIsFree = new cDBTicket.cCommGetTableIsFree();
                // A taken table shows TERM_LOCK and clears the guard at once; a free one opens
                // pSales and clears the guard 1500 ms later. Either way the busy dialog is
                // destroyed under the lock.
                TaskGetTableIsFree.setOnGetTableIsFreeListener(new cDBTicket.cCommGetTableIsFree.OnGetTableIsFreeListener() {
                    @Override
                    public void onGetTableIsFreeReceived(Boolean IsFree) {
                        if (IsFree) {
                            Intent intent = new Intent(pPark.this, pSales.class);
                            intent.putExtra("CAJA", CAJA);
                            intent.putExtra("CODIGO", new Integer(-1));
                            intent.putExtra("ZONA", ZONA);
                            intent.putExtra("PUESTO", PUESTO);
                            intent.putExtra("AUTOCREATE", AUTOCREATE);
                            pPark.this.startActivityForResult(intent, 10);
                            Handler mHandler = new Handler(Looper.getMainLooper());
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    IS_CREATING = false;
                                }
                            }, 1500);
                        } else {
                            psCommon psc = psCommon.INSTANCE;
                            pMessage.ShowMessage(psc.getContext(), psc.getMasterLanguageString("Información al usuario"), psc.getMasterLanguageString("TERM_LOCK"));
                            IS_CREATING = false;
                        }
                        synchronized(pPark.getLock()) {
                            inoutBusy.destroy(busyDialog);
                            busyDialog = null;
                        }
                    }
                });
                // The busy dialog is posted to the plan layout and created only when none exists;
                // local connections get the transparent variant.
                findViewById(R.id.layoutPlano).post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized(pPark.getLock()) {
                            if (busyDialog == null) {
                                if (cCore.INSTANCE.getConnectionKind() == cCore.ConnectionKindEnum.local) {
                                    busyDialog = inoutBusy.showTransparent(pPark.this);
                                } else {
                                    busyDialog = inoutBusy.show(pPark.this, cInterface.getBooleanElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "SplashDarkProgress", ""));
                                }
                            }
                        }
                    }
                });
                TaskGetTableIsFree.execute(Data);
            }  else {
                Intent intent = new Intent(pPark.this, pSales.class);
                intent.putExtra("CAJA", CAJA);
                intent.putExtra("CODIGO", new Integer(-1));
                intent.putExtra("ZONA", ZONA);
                intent.putExtra("PUESTO", PUESTO);
                intent.putExtra("AUTOCREATE", AUTOCREATE);
                pPark.this.startActivityForResult(intent, 10);
                Handler mHandler = new Handler(Looper.getMainLooper());
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        IS_CREATING = false;
                    }
                }, 1500);
            }
        } else {
            // Without a seat, the same FORZARMESASINO rule as the keyboard applies, with scale
            // models treated as N.
            String forzarmesa_ = fpConfigData.getConfig("CLNT", "FORZARMESASINO");

            if (fpConfigData.isScaleModelEnabled()) forzarmesa_ = "N";

            if (pBasics.isEquals(forzarmesa_, "S")) {
                String msg = cCommon.getLanguageString(R.string.seleccioneunpuestovacioenelplano);
                inoutToast.ShowErrorToast(msg);
                IS_CREATING = false;
            } else {
                Intent intent = new Intent(pPark.this, pSales.class);
                intent.putExtra("CAJA", CAJA);
                intent.putExtra("CODIGO", new Integer(-1));
                intent.putExtra("ZONA", ZONA);
                intent.putExtra("PUESTO", PUESTO);
                intent.putExtra("AUTOCREATE", AUTOCREATE);
                pPark.this.startActivityForResult(intent, 10);
                Handler mHandler = new Handler(Looper.getMainLooper());
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        IS_CREATING = false;
                    }
                }, 1500);
            }
        }
    }

    /**
     * Intercepts every key event: only menu, app switch and home reach the default handling, every
     * other event is consumed, and only key-up events trigger any work.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode()==KeyEvent.KEYCODE_MENU){
            return super.dispatchKeyEvent(event);
        }
        if (event.getKeyCode()==KeyEvent.KEYCODE_APP_SWITCH){
            return super.dispatchKeyEvent(event);
        }
        if (event.getKeyCode()==KeyEvent.KEYCODE_HOME){
            return super.dispatchKeyEvent(event);
        }
        if (event.getAction() == KeyEvent.ACTION_UP) {
            // Back closes the screen when IsCloseable allows it, first releasing the families
            // adapter and closing the preview.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (!IsCloseable()) return true;

                cCommon.ClearFPOSTOAST();

                if (cMainObject.INSTANCE.getVentaFamiliasAdapter()!=null) {
                    cMainObject.INSTANCE.getVentaFamiliasAdapter().notifyDataSetInvalidated();
                    cMainObject.INSTANCE.setVentaFamiliasAdapter(null);
                }

                if (pPark.this.ticketView!=null) {
                    ticketView.CloseView();
                }
                pPark.this.finish();
                return true;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

                // ENTER hands the collected characters to externalBarcodeRead and starts a new
                // buffer; key-ups for 4, 0, 0, 1 followed by ENTER read barcode 4001.
                externalBarcodeRead(barcodeBuffer);
                barcodeBuffer = "";
                return true;
            } else {
                char pressedKey = (char) event.getUnicodeChar();
                // Control characters up to 13, which include line feed and carriage return, and
                // the shift and ctrl keys are swallowed without being buffered.
                if (pressedKey <= 13) return true;
                if (pressedKey == '\n') return true;
                if (pressedKey == '\r') return true;

                if (event.getKeyCode() == KeyEvent.KEYCODE_SHIFT_LEFT) return true;
                if (event.getKeyCode() == KeyEvent.KEYCODE_SHIFT_RIGHT) return true;
                if (event.getKeyCode() == KeyEvent.KEYCODE_CTRL_LEFT) return true;
                if (event.getKeyCode() == KeyEvent.KEYCODE_CTRL_RIGHT) return true;

                // Collect typed characters until ENTER delivers them as a barcode
                if (event.getAction() == KeyEvent.ACTION_UP && !event.isCtrlPressed() && pressedKey != KeyEvent.KEYCODE_UNKNOWN) {
                    if (barcodeBuffer==null) barcodeBuffer="";
                    // Printable characters are appended, upper-cased when shift is held.
                    if (event.isShiftPressed()) {
                        barcodeBuffer += Character.toUpperCase(pressedKey);
                    } else {
                        barcodeBuffer += pressedKey;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Runs action-bar actions by code, compared case-insensitively; the checks are independent
     * ifs, and each code matches only one of them.
     */
    @Override
    public void doAction(final fpAction fpA) {
        cCommon.ClearFPOSTOAST();

        // Continue leaves the screen with the same clean-up as the back key.
        if (fpA.getCode().toString().equalsIgnoreCase("continuar")){
            if (cMainObject.INSTANCE.getVentaFamiliasAdapter()!=null) {
                cMainObject.INSTANCE.getVentaFamiliasAdapter().notifyDataSetInvalidated();
                cMainObject.INSTANCE.setVentaFamiliasAdapter(null);
            }
            if (ticketView != null) {
                ticketView.CloseView();
            }
            pPark.this.finish();
        }
        if (fpA.getCode().toString().equalsIgnoreCase("CodBarras")){
            // Camera scanners take one barcode: the pipe listener unregisters itself before the
            // code is handled. Triggered scanners only fire their trigger.
            if (deviceScanner.IsCamera()) {
                pPipes.setOnBarcodeReaded(new pPipes.OnBarcodeReaded() {
                    @Override
                    public void BarcodeReaded(String s) {
                        pPipes.setOnBarcodeReaded(null);
                        externalBarcodeRead(s);
                    }
                });
                pPipes.TakeBarcode();
            }
            if (deviceScanner.IsTriggered()) {
                deviceScanner.fireTrigger();
            }
        }
        if (fpA.getCode().toString().equalsIgnoreCase("resync")) {
            doInstantFullSync();
        }
        if (fpA.getCode().toString().equalsIgnoreCase("pendingcancellations")) {
            // Cancellation requests are recomputed, then on the main looper either pushed into the
            // open box, shown in a new box, or reported as none.
            TicketPending[] pendings = filterCancellingPendingParkedTickets(cTicketsPending.INSTANCE.getPendingTickets(false).toArray(new TicketPending[0]));
            Handler mHandler = new Handler(Looper.getMainLooper());
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                if (ticketListPopup != null) {
                    ticketListPopup.setParkedTickets(new ArrayList<>(Arrays.asList(pendings)));
                    return;
                }
                if (pendings.length > 0) {
                    cancellingPendingParkedTicketsPopup(new ArrayList<>(Arrays.asList(pendings)));
                } else {
                    pMessage.ShowMessage(context,cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.no_pending_cancellations), pEnum.MessageKind.Information,null);
                }
                }
            });
        }
        if (fpA.getCode().toString().equalsIgnoreCase("FilterTickets")){
            // The name filter starts from the list's current filter, and button 0 applies the new
            // value to the list.
            final String actual = (ticketList != null) ? ticketList.getNameFilter() : "";
            final cParkNameFilter cFilter = new cParkNameFilter(context,context);
            cFilter.NombreActual = actual;

            cFilter.setCardCaption(cCommon.getLanguageString(R.string.Filter_tickets_by_name));
            cFilter.setCardKind(pEnum.CardKind.Unbound);
            cFilter.setCardParent(context);
            cFilter.setOnSetValueButtonClickHandler(new aProductsHelper.OnSetValueButtonClickSuplementosHandler() {
                @Override
                public Boolean ValueButtonClick(Object sender,int which,final ArrayList<String> TagTicket) {
                    if (which == 0) {
                        final String xFilter = cFilter.GetCurrentValue();
                        if (getTicketList(pPark.this) != null) {
                            ticketList.setNameFilter(xFilter);
                        }
                    }
                    return true;
                }
            });
            cFilter.createLayout("main");
        }
        if (fpA.getCode().toString().equalsIgnoreCase("SearchReceipts")){
            // Menu licenses never search receipts, and other licenses need UP_SEARCH_RECEIPTS; the
            // search opens only after the battery check finishes.
            if (cCore.INSTANCE.getLicenseKind()== cCore.LicenseKindEnum.menu) return;

            if (!cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_SEARCH_RECEIPTS)) {
                final String msg1 = cCommon.getLanguageString(R.string.Informacion_al_usuario);
                final String msg2 = cCommon.getLanguageString(R.string.El_usuario_no_puede_buscar_tickets);
                pMessage.ShowMessage(context, msg1, msg2, pEnum.MessageKind.Alert);
                return;
            }
            cCheckBattery.Run(new cCheckBattery.iCheckBatteryCallback() {
                @Override
                public void finished() {

                    final cSearchReceipts cFilter = new cSearchReceipts(pPark.contextOf(pPark.this),context);
                    cFilter.setExternalDeviceResultLauncher(externalDeviceResultLauncher);
                    cFilter.setCardCaption(cCommon.getLanguageString(R.string.searchReceipts));
                    cFilter.setCardKind(pEnum.CardKind.Unbound);
                    cFilter.isMiniHeader = true;
                    cFilter.setCardParent(context);
                    cFilter.setOnTicketButtonClickListener(new cSearchReceipts.OnTicketButtonClickListener() {
                        @Override
                        public Boolean TicketButtonClick(int Operacion, final String tmpCAJA, final int tmpCODIGO, String tmpPUESTO) {
                            // Operation 0 recovers the ticket into pSales; operation 3 opens
                            // pPayment with RECOBRO true and the ticket in TICKET_COBRO. Other
                            // operations do nothing but still return true.
                            switch (Operacion) {
                                case 0:
                                    recoverTicket(true, tmpCAJA, tmpCODIGO, null);
                                    break;
                                case 3:
                                    sdTicket _tt = cTicket.getzTicket().GetTicketByCodigo(tmpCAJA, tmpCODIGO);
                                    final Intent intent = new Intent(pPark.this, pPayment.class);
                                    intent.putExtra("CAJA", tmpCAJA);
                                    intent.putExtra("CODIGO", new Integer(-1));
                                    intent.putExtra("ZONA", ZONA);
                                    intent.putExtra("PUESTO", "");
                                    intent.putExtra("FAST", false);
                                    intent.putExtra("FASTIMPORTE", 0.0f);
                                    intent.putExtra("COBROCAJA", "");
                                    intent.putExtra("COBROCODIGO", 0);
                                    intent.putExtra("RECOBRO", true);
                                    cMainObject.INSTANCE.setTICKET_COBRO(_tt);
                                    startActivity(intent);
                                    break;
                            }
                            return true;
                        }
                    });
                    cFilter.createLayout("tickets");
                }
            });
        }
        if (fpA.getCode().toString().equalsIgnoreCase("Acciones")) {
            showActionsPopup();
        }
    }

    /**
     * Needs UP_BORRARTICKET. The recover flag becomes resolveTicketForMove's safe flag, and
     * TicketDeleteHandler receives the resolved ticket.
     */
    public void deleteTicket(final boolean recover,final String Caja,final Integer ticketButton,final TicketPending tt) {
        if (cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_BORRARTICKET)) {
            final TicketDeleteHandler handler = new TicketDeleteHandler(pPark.this);
            resolveTicketForMove(recover, tt, handler);
        } else {
            inoutToast.ShowWarningToast(cCommon.getLanguageString(R.string.usuarionoautorizado));
        }
    }

    /**
     * Denying a cancellation sets the cloud order back to the accepted status, reloads the ticket
     * by order id, sets its OrderCancellationRequested extra to false when present and saves it.
     * After the save the pending entry's flag is cleared and the adapters refreshed, whatever the
     * save result.
     */
    public void denyOrderCancellation(TicketPending parked) {
        resolveTicketForMove(false, parked, new CancellationCallback() {
            @Override
            public void onUnlock(String caja, int codigo, TicketPending pending) {
                unlockTicketFinal(caja, codigo, parked);
            }

            @Override
            public void onAccepted(String caja, int codigo, TicketPending pending) {
                GetPendingOrders.changeOrderStatus(pending.getOrderId(), cCloudOrder.getOrderStatusAsString(cCloudOrder.OrderStatus.accepted), new GetPendingOrders.IProcessCompletedCallback() {
                    @Override
                    public void completed() {
                        sdTicket Ticket = cTicket.getzTicket().GetTicketByOrderId(pending.getOrderId());
                        sdTicketInfoExtra extra = Ticket.GetInfoExtraTicket("OrderCancellationRequested");
                        if (extra != null) {
                            extra.setValor("false");
                        }
                        syTickets.saveTicket(false, Ticket, new syTickets.ISaveTicket() {
                            @Override
                            public void completed(syTickets.syResult result) {
                                pending.setOrderCancellationRequested(false);
                                psCommon.INSTANCE.refreshTicketAdapterAndNotify();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Shows a busy dialog if none is open, then syncs: remote connections reconnect and run a full
     * remote sync, local ones a local sync. The cTicketsPending callbacks set in onResume destroy
     * the dialog when an update arrives.
     */
    public void doInstantFullSync() {
        if (busyDialog == null) {
            if (cCore.INSTANCE.getConnectionKind() == cCore.ConnectionKindEnum.local) {
                busyDialog = inoutBusy.showTransparent(this);
            } else {
                busyDialog =  inoutBusy.show(this, cInterface.getBooleanElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "SplashDarkProgress", ""));
            }
        }

        if (cCore.INSTANCE.getConnectionKind() != cCore.ConnectionKindEnum.local) {
            ClientServiceV2.Companion.reconnectIfNecessary();
            cTicketsPending.INSTANCE.performRemoteSync(true);
        } else {
            cTicketsPending.INSTANCE.performLocalSync();
        }
    }

    /**
     * Remote connections only; with a local connection this does nothing.
     */
    public void doInstantPartialSync() {
        if (cCore.INSTANCE.getConnectionKind() != cCore.ConnectionKindEnum.local) {
            ClientServiceV2.Companion.reconnectIfNecessary();
            cTicketsPending.INSTANCE.performRemoteSync(false);
        }
    }

    /**
     * Runs the action picked in showActionsPopup and hides that popup afterwards; codes are
     * matched exactly.
     */
    public void doPopupAction(fpAction action) {
        if (pBasics.isEquals(action.getCode(), "ABRIRCAJON")) {
            this.openCashDrawer();
            this.actionsPopupBar.Hide();
        }

        if (pBasics.isEquals(action.getCode(), "REIMPRIMIR")) {
            this.reprintLastTicket();
            this.actionsPopupBar.Hide();
        }

        if (pBasics.isEquals(action.getCode(), "FICHEREPAS")) {
            pSales.Accion_FicheRepas(this.context);
            this.actionsPopupBar.Hide();
        }

        if (pBasics.isEquals(action.getCode(), "CAJA")){
            this.openDailyCash();
            this.actionsPopupBar.Hide();
        }

        if (pBasics.isEquals(action.getCode(), "TICKETREGALO")){
            this.printGiftTicket();
            this.actionsPopupBar.Hide();
        }

        if (pBasics.isEquals(action.getCode(), "NEXTTURNO")){
            this.performNextTurno();
            this.actionsPopupBar.Hide();
        }

        if (pBasics.isEquals(action.getCode(), "EMAIL")) {
            this.sendLastTicketEmail();
            this.actionsPopupBar.Hide();
        }

        if (pBasics.isEquals(action.getCode(), "INFORMEX")) {
            pSales.Accion_PrintX(this.context,true,true);
            this.actionsPopupBar.Hide();
        }
    }

    /**
     * Asks before reprinting the last paid ticket as a gift ticket. On OK, a configured printer
     * prints locally with Integer.parseInt of CLNT FORMATO, or 1 when it is empty; without one, a
     * local connection follows the same path, and android or windows connections send a remote
     * print command for the last paid terminal and code.
     */
    public void printGiftTicket() {
        if (pBasics.isEquals(Integer.valueOf(0), cMainObject.INSTANCE.getLastCobroCodigo())) {
            pMessage.ShowMessage(this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_hay_ningun_ticket_anterior_));
            return;
        }

        // A last paid code of 0 stops before the question with a no-previous-ticket message.
        pQuestion dq = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string._Desea_realmente_reimprimir_el_ultlimo_ticket_como_ticket_regalo__),this.context);
        dq.setOnDialogResult(new pQuestion.OnDialogResult() {
            @Override
            public void onResult(Object sender, pQuestion.DialogResult result) {
                if (result== pQuestion.DialogResult.OK) {

                    final Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (dDevices.isDevicePrinterConfigured()) {
                                try {
                                    sdTicket t=cTicket.getzTicket().GetTicketByCodigo(cMainObject.INSTANCE.getLastCobroCaja(), cMainObject.INSTANCE.getLastCobroCodigo());
                                    String t_countStr=fpConfigData.getConfig("CLNT", "FORMATO");
                                    if (dDevices.isDevicePrinterConfigured()) {
                                        if (cCommon.isNotNullAndEmpty(t_countStr))
                                            cTicket.getzTicket().PrintTicketRegalo(t, Integer.parseInt(t_countStr), true);
                                        else
                                            cTicket.getzTicket().PrintTicketRegalo(t, 1, true);
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                switch (cCore.INSTANCE.getConnectionKind()) {
                                    case local:
                                        try {
                                            sdTicket t=cTicket.getzTicket().GetTicketByCodigo(cMainObject.INSTANCE.getLastCobroCaja(), cMainObject.INSTANCE.getLastCobroCodigo());
                                            String t_countStr=fpConfigData.getConfig("CLNT", "FORMATO");
                                            if (dDevices.isDevicePrinterConfigured()) {
                                                if (cCommon.isNotNullAndEmpty(t_countStr))
                                                    cTicket.getzTicket().PrintTicketRegalo(t, Integer.parseInt(t_countStr), true);
                                                else
                                                    cTicket.getzTicket().PrintTicketRegalo(t, 1, true);
                                            }
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    case android:
                                    case windows:
                                        cDBTicket.cCommPrintTicketRegalo commPrintTicketRegalo=new cDBTicket.cCommPrintTicketRegalo();
                                        cDBTicket.cCommPrintTicketRegaloData printData=new cDBTicket.cCommPrintTicketRegaloData();
                                        printData.TRAINING=cMainObject.INSTANCE.getTRAINING();
                                        printData.CAJA=cMainObject.INSTANCE.getLastCobroCaja();
                                        printData.CODIGO=cMainObject.INSTANCE.getLastCobroCodigo();
                                        commPrintTicketRegalo.execute(printData);
                                        break;
                                }
                            }
                        }
                    });

                }
            }
        });
        dq.RunNoModal();
    }

    /**
     * Zone selection reduces to setZoneName, which checks ZONA against the adapter and moves the
     * plan.
     */
    public void executeZoneSelection() {
        this.setZoneName();
    }

    /**
     * Barcodes from the key buffer, the camera pipe and the serial scanner all end here and are
     * handled on the main looper by ProformaBarcodeRunnable.
     */
    public void externalBarcodeRead(String code) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new ProformaBarcodeRunnable(this, code));
    }

    /**
     * Advances the turn. Success stores the new code in currentZone and relabels the NextTurno
     * key; failure stores #error# in both, with a warning toast when the result is the string 105
     * and an error toast for any other result.
     */
    public final void performNextTurno() {
        cKdsNextTurno factory=new cKdsNextTurno(this, new cKdsNextTurno.iFactoryKDSNextTurnoCallback() {
            @Override
            public void Finalized(boolean isOK, Object result) {
                if (isOK) {
                    cTurnoData rs = (cTurnoData) result;
                    setCurrentZone(pPark.this,rs.TurnCode);
                    final Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if ((keyboard != null) && (keyboard.getButtons()!=null)) {
                                for (fpKeyboardPanelKey key: keyboard.getButtons()) {
                                    if (pBasics.isEquals("NextTurno", key.getCode())) {
                                        key.setReadableText(rs.TurnCode+"\n"+cCommon.getLanguageString(R.string.KB_NEXT_TURNO));
                                        key.redrawButton();
                                    }
                                }
                            }
                        }
                    });
                } else {
                    setCurrentZone(pPark.this,"#error#");
                    if (result instanceof String) {
                        if (pBasics.isEquals("105", (String)result)) {
                            final Handler mainHandler = new Handler(Looper.getMainLooper());
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if ((keyboard != null) && (keyboard.getButtons()!=null)) {
                                        for (fpKeyboardPanelKey key: keyboard.getButtons()) {
                                            if (pBasics.isEquals("NextTurno", key.getCode())) {
                                                key.setReadableText("#error#");
                                                key.redrawButton();
                                            }
                                        }
                                    }
                                    inoutToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.NEXT_TURN_NOMORE));
                                }
                            });
                        } else {
                            final Handler mainHandler = new Handler(Looper.getMainLooper());
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if ((keyboard != null) && (keyboard.getButtons()!=null)) {
                                        for (fpKeyboardPanelKey key: keyboard.getButtons()) {
                                            if (pBasics.isEquals("NextTurno", key.getCode())) {
                                                key.setReadableText("#error#");
                                                key.redrawButton();
                                            }
                                        }
                                    }
                                    inoutToast.ShowErrorLongToast(cCommon.getLanguageString(R.string.ERROR_NEXT_TURNO));
                                }
                            });
                        }
                    } else {
                        final Handler mainHandler = new Handler(Looper.getMainLooper());
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if ((keyboard != null) && (keyboard.getButtons()!=null)) {
                                    for (fpKeyboardPanelKey key: keyboard.getButtons()) {
                                        if (pBasics.isEquals("NextTurno", key.getCode())) {
                                            key.setReadableText("#error#");
                                            key.redrawButton();
                                        }
                                    }
                                }
                                inoutToast.ShowErrorLongToast(cCommon.getLanguageString(R.string.ERROR_NEXT_TURNO));
                            }
                        });
                    }
                }
            }
        });
        factory.perform();
    }

    /**
     * Needs UP_COBRORAPIDO and a terminal whose TENDERENABLED is not N. After the seat is
     * resolved, the ticket is read through cTicketViewAdapterV3 and tenderTicket runs on it; a
     * null read does nothing.
     */
    public void fastPaymentTicket(boolean cancellation, String numCaja, Integer numTicket, TicketPending xt) {
        if (cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_COBRORAPIDO)) {
            if (pBasics.isEquals("N", fpConfigData.getConfig("CAJA","TENDERENABLED"))) {
                inoutToast.ShowWarningToast(cCommon.getLanguageString(R.string.terminalnopuedecobrar));
                return;
            }
            resolveTicketForMove(cancellation, xt, new CancellationCallback() {
                @Override
                public void onAccepted(String numTicket, int caja, TicketPending ticketHeader) {
                    cTicketViewAdapterV3 ticketViewAdapterV3 = new cTicketViewAdapterV3(getBaseContext(), Boolean.TRUE);
                    ticketViewAdapterV3.setOnProductoTicketListener(new cTicketViewAdapterV3.OnProductoTicketListener() {
                        @Override
                        public void onTicketReaded(sdTicket ticket) {
                            if (ticket != null)
                                pPark.this.tenderTicket(ticket);
                        }

                        @Override
                        public void onTicketChanged(sdTicket ticket) {
                        }

                    });
                    // The terminal code arrives in the parameter named numTicket and the number in
                    // caja, and go receives them in that order.
                    ticketViewAdapterV3.go(numTicket,caja);
                }

                @Override
                public void onUnlock(String numTicket, int caja, TicketPending ticketHeader) {
                    unlockTicketFinal(numTicket,caja,ticketHeader);
                }
            });
        } else {
            inoutToast.ShowWarningToast(cCommon.getLanguageString(R.string.usuarionoautorizado));
            return;
        }

    }

    /**
     * Keeps tickets with no owner that the logged user created. Example: for user 07, tickets (no
     * owner, creator 07), (owner T2, creator 07) and (no owner, creator 09) leave only the first.
     */
    public TicketPending[] filterParkedTickets(TicketPending[] tickets) {
        ArrayList<TicketPending> validTickets = new ArrayList<>();
        for (TicketPending xt : tickets) {
            if (!pBasics.isNotNullAndEmpty(xt.getOwner()) && pBasics.isEquals(xt.getCreationUser(), cMainObject.INSTANCE.getUSUARIO()))
                validTickets.add(xt);
        }
        return validTickets.toArray(new TicketPending[validTickets.size()]);
    }

    /**
     * Keeps tickets not deleted whose cancellation was requested; the result drives the
     * pending-cancellations button and box.
     */
    public TicketPending[] filterCancellingPendingParkedTickets(TicketPending[] tickets) {
        ArrayList<TicketPending> validTickets = new ArrayList<>();
        for (TicketPending xt : tickets) {
            if ((!xt.getDeleted()) && (xt.getOrderCancellationRequested()))
                validTickets.add(xt);
        }
        return validTickets.toArray(new TicketPending[validTickets.size()]);
    }

    public boolean isTicketAlreadyPaid(TicketPending xt) {
        return (xt.isPaid());
    }

    /**
     * Needs UP_ABRIRCAJON. The opening is recorded with cTicket.AddCashDrawerOpenAction even when
     * no drawer device is configured, because DRA_OpenDrawer simply does nothing then.
     */
    public void openCashDrawer() {
        if (cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_ABRIRCAJON)) {
            DRA_OpenDrawer();
            cTicket.AddCashDrawerOpenAction();
        } else {
            inoutToast.ShowWarningToast(cCommon.getLanguageString(R.string.usuarionoautorizado));
        }
    }
    /**
     * Chooses card or cash for fast payments once per instance. Active media are scanned: type T
     * marks card, type C marks cash. Card only gives CreditCard and cash only gives Cash; with
     * both or neither the configured fast-payment media decides, type T meaning CreditCard and
     * anything else, or no media, Cash. Example: media C and T with a fast media of type T give
     * CreditCard.
     */
    @SuppressLint("Range")
    public cFastPayment.FastCobroKindEnum getFastPaymentKind() {
        if (mFastPaymentKind== cFastPayment.FastCobroKindEnum.NotAnalyzed ) {
            boolean isAllowedTargeta = false;
            boolean isAllowedEfectivo = false;

            fpGenericDataSource data = QueryDataSourceOpener.open(null, "main", "SELECT * from tm_MediosPago where Estado = 'A'");
            advCursor cursor = data.getCursor().getCursor();

            cursor.moveToFirst();

            while (cursor.isAfterLast() == false) {
                if ((cursor.getString(cursor.getColumnIndex("Tipo")) != null) && (cursor.getString(cursor.getColumnIndex("Tipo")).equals("T"))) {
                    isAllowedTargeta = true;
                }

                if ((cursor.getString(cursor.getColumnIndex("Tipo")) != null) && (cursor.getString(cursor.getColumnIndex("Tipo")).equals("C"))) {
                    isAllowedEfectivo = true;
                }
                cursor.moveToNext();
            }
            // Cursor and data source are closed once the scan has passed the last row.
            DataSourceCloser.close(cursor, data);

            if ((isAllowedEfectivo==false) && (isAllowedTargeta==true))
                mFastPaymentKind= cFastPayment.FastCobroKindEnum.CreditCard;
            else if ((isAllowedEfectivo) && (isAllowedTargeta==false))
                mFastPaymentKind= cFastPayment.FastCobroKindEnum.Cash;
            else {
                String fastPaymentMedia = fpConfigData.getFastPaymentMedia();
                if (pBasics.isNotNullAndEmpty(fastPaymentMedia)) {
                    String t = cTicket.GetTipoMedioPagoByCodigo(fastPaymentMedia);
                    if (pBasics.isNotNullAndEmpty(t)) {
                        if (pBasics.isEquals("T", t))
                            mFastPaymentKind= cFastPayment.FastCobroKindEnum.CreditCard;
                        else
                            mFastPaymentKind= cFastPayment.FastCobroKindEnum.Cash;
                    } else
                        mFastPaymentKind= cFastPayment.FastCobroKindEnum.Cash;
                } else
                    mFastPaymentKind= cFastPayment.FastCobroKindEnum.Cash;
            }

        }
        return mFastPaymentKind;
    }

    /**
     * Returns a new ticket carrying only the header identity of the given one: terminal, number,
     * dates, users, rate, customer, zone, seat, state, types, tax mode and journey. Amounts,
     * taxes, print count and credit-note fields start at zero or null, and no lines or payments
     * are copied.
     */
    public sdTicket getOnlyCabecera(sdTicket ticket) {
        sdTicket ticketCabecera=new sdTicket();
        ticketCabecera.GetCabecera().setCaja(ticket.GetCabecera().getCaja());
        ticketCabecera.GetCabecera().setNumticket(ticket.GetCabecera().getNumticket());
        ticketCabecera.GetCabecera().setFechaCreacion(ticket.GetCabecera().getFechaCreacion());
        ticketCabecera.GetCabecera().setUsuarioCreacion(ticket.GetCabecera().getUsuarioCreacion());
        ticketCabecera.GetCabecera().setUsuarioCobro(ticket.GetCabecera().getUsuarioCobro());
        ticketCabecera.GetCabecera().setImporte(0D);
        ticketCabecera.GetCabecera().setImporte_Bruto(0D);
        ticketCabecera.GetCabecera().setImporte_Descuentos(0D);
        ticketCabecera.GetCabecera().setBaseImponible(0D);
        ticketCabecera.GetCabecera().setImpuestos(0D);
        ticketCabecera.GetCabecera().setTarifa(ticket.GetCabecera().getTarifa());
        ticketCabecera.GetCabecera().setCliente(ticket.GetCabecera().getCliente());
        ticketCabecera.GetCabecera().setZona(ticket.GetCabecera().getZona());
        ticketCabecera.GetCabecera().setPuesto(ticket.GetCabecera().getPuesto());
        ticketCabecera.GetCabecera().setPuesto_Nombre(ticket.GetCabecera().getPuesto_Nombre());
        ticketCabecera.GetCabecera().setEstado(ticket.GetCabecera().getEstado());
        ticketCabecera.GetCabecera().setTipo(ticket.GetCabecera().getTipo());
        ticketCabecera.GetCabecera().setCajaAbono(null);
        ticketCabecera.GetCabecera().setCodigoAbono(0);
        ticketCabecera.GetCabecera().setNumImpresiones(0D);
        ticketCabecera.GetCabecera().setTipoVenta(ticket.GetCabecera().getTipoVenta());
        ticketCabecera.GetCabecera().setTipoImpuesto(ticket.GetCabecera().getTipoImpuesto());
        ticketCabecera.GetCabecera().setImpuestoIncluido(ticket.GetCabecera().getImpuestoIncluido());
        ticketCabecera.GetCabecera().setJornada(ticket.GetCabecera().getJornada());
        ticketCabecera.GetCabecera().setJornadaTxt(ticket.GetCabecera().getJornadaTxt());
        ticketCabecera.GetCabecera().setReportZ(ticket.GetCabecera().getReportZ());
        return ticketCabecera;
    }
    /**
     * Reprints the last paid ticket. The choice dialog appears only when the payment gateway
     * exporter allows reprinting All or Last and the ticket has a payment with a PAYMENT_ID;
     * otherwise the receipt is reprinted directly.
     */
    public void reprintLastTicket() {
        if (pBasics.isEquals(cMainObject.INSTANCE.getLastCobroCodigo(), Integer.valueOf(0))) {
            pMessage.ShowMessage(this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_hay_ningun_ticket_anterior_));
        } else {
            int allowReprint = 0;

            fpBaseDevice paymentGatewayDevice = dDevices.loadDevicePaymentGateway();
            if (paymentGatewayDevice != null) {
                cExporterPaymentSkeleton payment = cExporterPaymentSkeleton.instantiatePayment(paymentGatewayDevice.getDeviceModel().getDeviceCode(), paymentGatewayDevice.getPort());
                if (payment != null) {
                    if ((payment.allowReprint() == cExporterPaymentSkeleton.Reprint.All) || (payment.allowReprint() == cExporterPaymentSkeleton.Reprint.Last))
                        allowReprint = 1;
                }
            }

            sdTicket t = cTicket.getzTicket().GetTicketByCodigo(cMainObject.INSTANCE.getLastCobroCaja(), cMainObject.INSTANCE.getLastCobroCodigo());

            boolean hasPayment = false;
            if (t.GetPagosTicket() != null) {
                for (sdTicketPayment p : t.GetPagosTicket()) {
                    if (pBasics.isNotNullAndEmpty(p.getPAYMENT_ID())) {
                        hasPayment = true;
                    }
                }
            }

            if ((allowReprint != 1) || (!hasPayment))
                pPark_ReprintTicket(t);
            else {
                // The dialog preselects the first option, and CheckedItemClickListener receives
                // the ticket and handles Accept.
                DialogInterface.OnClickListener checkedItemClickListener =  new CheckedItemClickListener(this,t);

                String[] options = {cCommon.getLanguageString(R.string.reimprimir_ticket), cCommon.getLanguageString(R.string.reimprimir_voucher),cCommon.getLanguageString(R.string.reimprimir_both)};
                AlertDialog.Builder builder = new AlertDialog.Builder(this.context,psCommon.currentPragma.getDialogStyle());
                AlertDialog dialog = builder.setSingleChoiceItems(options, 0, null)
                        .setPositiveButton(R.string.Aceptar, checkedItemClickListener)
                        .show();
            }

        }
    }

    /**
     * REPRINT_TICKET gates the reprint; the last paid ticket is fetched and handed to
     * pPark$RecoverTicketCallback.
     */
    public void checkAndReprintTicket() {
        if (pBasics.isEquals(cMainObject.INSTANCE.getLastCobroCodigo(), Integer.valueOf(0))) {
            pMessage.ShowMessage(this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_hay_ningun_ticket_anterior_));
        } else {
            if (fpRegionData.getConfigBoolean("REPRINT_TICKET")) {
                fetchTicket(cMainObject.INSTANCE.getLastCobroCaja(), cMainObject.INSTANCE.getLastCobroCodigo(), new pPark$RecoverTicketCallback(this));
            } else
                pMessage.ShowMessage(this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("No est\u00e1 permitida la reimpresi\u00f3n de tickets"));
        }
    }

    /**
     * Reprints a ticket after checking REPRINT_TICKET and that a last paid ticket exists. With a
     * configured printer, or a local connection, it prints with the FORMATO value, or 1 when
     * empty, then closes and disposes the printer; android and windows connections without a
     * printer send a remote print of the last paid terminal and code instead of the given ticket.
     */
    public void pPark_ReprintTicket(sdTicket ticket) {
        cMainObject oMainObject;
        fpBaseDevice device;
        String formato;
        int fmt;
        Exception e;

        if (!fpRegionData.getConfigBoolean("REPRINT_TICKET")) {
            pMessage.ShowMessage(
                    this.context,
                    cCommon.getLanguageString(R.string.Informacion_al_usuario),
                    cCommon.getLanguageString("No está permitida la reimpresión de tickets")
            );
            return;
        }

        oMainObject = cMainObject.INSTANCE;

        if (pBasics.isEquals(oMainObject.getLastCobroCodigo(), Integer.valueOf(0))) {
            pMessage.ShowMessage(
                    this.context,
                    cCommon.getLanguageString(R.string.Informacion_al_usuario),
                    cCommon.getLanguageString(R.string.No_hay_ningun_ticket_anterior_)
            );
            return;
        }

        if (dDevices.isDevicePrinterConfigured()) {
            try {
                device = dDevices.loadDevicePrinter();

                if (device != null) {
                    formato = fpConfigData.getConfig("CLNT", "FORMATO");

                    if (pBasics.isNotNullAndEmpty(formato)) {
                        fmt = Integer.parseInt(formato);

                        cPrintParser.PrintTicket(
                                cTicket.getzTicket(),
                                ticket,
                                fmt,
                                true,
                                false,
                                true
                        );

                        device.ClosePort();
                        device.DisposePort();
                    } else {
                        cPrintParser.PrintTicket(
                                cTicket.getzTicket(),
                                ticket,
                                1,
                                true,
                                false,
                                true
                        );

                        device.ClosePort();
                        device.DisposePort();
                    }
                }
            } catch (Exception e1) {
                // A failure while printing ends the method without a message.
                e = e1;
            }
        }
        else {
            switch (cCore.INSTANCE.getConnectionKind()) {

                case local:
                    try {
                        device = dDevices.loadDevicePrinter();

                        if (device != null) {
                            formato = fpConfigData.getConfig("CLNT", "FORMATO");

                            if (pBasics.isNotNullAndEmpty(formato)) {
                                fmt = Integer.parseInt(formato);

                                cPrintParser.PrintTicket(
                                        cTicket.getzTicket(),
                                        ticket,
                                        fmt,
                                        true,
                                        false,
                                        true
                                );

                                device.ClosePort();
                                device.DisposePort();
                            } else {
                                cPrintParser.PrintTicket(
                                        cTicket.getzTicket(),
                                        ticket,
                                        1,
                                        true,
                                        false,
                                        true
                                );

                                device.ClosePort();
                                device.DisposePort();
                            }
                        } else {
                            pMessage.ShowMessage(
                                    this.context,
                                    cCommon.getLanguageString(R.string.Informacion_al_usuario),
                                    cCommon.getLanguageString(R.string.No_tiene_ninguna_impresora_definida_en_el_programa_)
                            );
                        }
                        break;
                    } catch (Exception e2) {
                        e = e2;
                        break;
                    }

                case windows:
                case android:
                    cDBTicket.cCommPrintTicket cmd = new cDBTicket.cCommPrintTicket();
                    cDBTicket.cCommPrintTicketData data = new cDBTicket.cCommPrintTicketData();

                    data.CAJA = oMainObject.getLastCobroCaja();
                    data.CODIGO = oMainObject.getLastCobroCodigo();
                    data.TRAINING = oMainObject.getTRAINING();

                    cmd.execute(data);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Asks before joining; on OK, step 1 gathers the tickets on that zone and seat.
     */
    public void joinTableTickets(String tableId, String seatId) {
        pQuestion q = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.JoinAllTicketsAsk),context);
        q.setOnDialogResult(new pQuestion.OnDialogResult() {
            @Override
            public void onResult(Object sender, pQuestion.DialogResult result) {
                if (result== pQuestion.DialogResult.OK) {
                    pPark.this.joinTableTicketsStep1(tableId, seatId);
                }
            }
        });
        q.RunNoModal();
    }

    /**
     * Completion callbacks for the chained read, save, join and delete steps; ok false stops the
     * chain.
     */
    public interface IJoinTableTicketsReadReceipts {
        public void completed(boolean ok, ArrayList<sdTicket> alTickets);
    }

    public interface IJoinTableTicketsSaveReceipt {
        public void completed(boolean ok);
    }


    public interface IJoinTickets {
        public void completed(boolean ok);
    }

    public interface IJoinTableTicketsDeleteReceipts {
        public void completed(boolean ok);
    }

    /**
     * Deletes alTickets from nPos to the end one at a time, each request sent from the previous
     * one's completion, as full deletes without kitchen printing under the user's lock rule.
     * Example: three tickets starting at 1 delete indexes 1 then 2 and report true. The first
     * failure shows a message and posts false to the main looper; nPos must be a valid index.
     */
    public void joinTableTicketsDeleteReceipts(final ArrayList<sdTicket> alTickets, final int nPos, final IJoinTableTicketsDeleteReceipts callBack) {

        final sdTicket ticket;
        cDBTicket.cCommDeleteTicket cmdsave;
        cDBTicket.cCommDeleteTicketData cmddata;

        ticket = alTickets.get(nPos);

        cmddata = new cDBTicket.cCommDeleteTicketData();
        cmddata.TRAINING = cMainObject.INSTANCE.getTRAINING();
        cmddata.CAJA = ticket.GetCabecera().getCaja();
        cmddata.CODIGO = ticket.GetCabecera().getNumticket();
        cmddata.USUARIO = cMainObject.INSTANCE.getUSUARIO();
        cmddata.PRINTKITCHEN = false;
        cmddata.FULLDELETE = true;
        cmddata.ONLYOWNER = TicketUserLockHelper.getUserLockString(pEnum.UserPermissionsEnum.UP_OVERRIDETICKETLOCK,cTicket.getzTicket());

        cmdsave = new cDBTicket.cCommDeleteTicket();

        final pPark me = this;

        cmdsave.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
            @Override
            public void onCompleted(syTickets.syResult operation, sdTicket ticket) {

                if (operation!= syTickets.syResult.syOK) {
                    pMessage.ShowMessage(pPark.this.context,cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.JoinAllTicketsErrorDeletingOld));
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (callBack!=null)
                            callBack.completed(false);
                    });
                } else {
                    if (nPos<(alTickets.size()-1)) {
                        // recursivo
                        me.joinTableTicketsDeleteReceipts(alTickets,(nPos+1),callBack);
                    } else {
                        if (callBack!=null)
                            callBack.completed(true);
                    }
                }
            }
        });
        cmdsave.execute(cmddata);

    }

    /**
     * Reads each pending ticket in order into alDestinationTickets, chained like the delete step,
     * so the list keeps the seat order. A failed read reports false with a null list.
     */
    public void joinTableTicketsReadReceipts(final ArrayList<TicketPending> alTickets, final int nPos, final ArrayList<sdTicket> alDestinationTickets, final IJoinTableTicketsReadReceipts callBack) {
        cDBTicket.cCommGetTicketData d;
        cDBTicket.cCommGetTicket cmd;
        TicketPending pendingTicket;

        pendingTicket = alTickets.get(nPos);
        d = new cDBTicket.cCommGetTicketData();
        d.CAJA = pendingTicket.getTerminal();
        d.CODIGO = pendingTicket.getTicketNumber();
        d.TRAINING = cMainObject.INSTANCE.getTRAINING();

        final pPark me = this;

        cmd = new cDBTicket.cCommGetTicket();
        cmd.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
            @Override
            public void onCompleted(syTickets.syResult operation, sdTicket ticket) {
                if (operation!= syTickets.syResult.syOK) {
                    pMessage.ShowMessage(pPark.this.context,cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.JoinAllTicketsErrorReadingOld));
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (callBack!=null)
                            callBack.completed(false,null);
                    });
                }
                else {
                    alDestinationTickets.add(ticket);
                    if (nPos<(alTickets.size()-1)) {
                        me.joinTableTicketsReadReceipts(alTickets,(nPos+1),alDestinationTickets,callBack);
                    } else {
                        if (callBack!=null)
                            callBack.completed(true,alDestinationTickets);
                    }
                }
            }
        });
        cmd.execute(d);
    }

    /**
     * Saves one ticket without printing and with UNLOCK set; the result is posted to the main
     * looper, and on failure the callback runs only after the error message is dismissed.
     */
    public void joinTableTicketsSaveReceipt(sdTicket ticket, final IJoinTableTicketsSaveReceipt cb) {

        cDBTicket.cCommSaveTicketData cmddata;
        cDBTicket.cCommSaveTicket cmdsave;

        cmddata = new cDBTicket.cCommSaveTicketData();
        cmddata.TICKET= ticket;
        cmddata.TRAINING = cMainObject.INSTANCE.getTRAINING();
        cmddata.PRINT = false;
        cmddata.UNLOCK = true;

        cmdsave = new cDBTicket.cCommSaveTicket();

        cmdsave.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
            @Override
            public void onCompleted(syTickets.syResult operation, sdTicket ticket) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (operation == syTickets.syResult.syOK) {
                            if (cb!= null)
                                cb.completed(true);
                        } else {
                            pMessage.ShowMessage(pPark.contextOf(pPark.this),cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.JoinAllTicketsErrorSaving), pEnum.MessageKind.Alert, () -> new Handler(Looper.getMainLooper()).post(() -> {
                                if (cb!= null)
                                    cb.completed(false);

                            }));
                        }
                    }
                });
            }
        });
        cmdsave.execute(cmddata);
    }

    /**
     * Saves alTickets from nPos onward with the same chaining as the delete step.
     */
    public void joinTableTicketsSaveReceipts(final ArrayList<sdTicket> alTickets, final int nPos, final IJoinTableTicketsSaveReceipt cb) {

        final sdTicket ticket;
        cDBTicket.cCommSaveTicketData cmddata;
        cDBTicket.cCommSaveTicket cmdsave;

        ticket = alTickets.get(nPos);
        cmddata = new cDBTicket.cCommSaveTicketData();
        cmddata.TICKET= ticket;
        cmddata.TRAINING = cMainObject.INSTANCE.getTRAINING();
        cmddata.PRINT = false;
        cmddata.UNLOCK = true;
        final pPark me = this;

        cmdsave = new cDBTicket.cCommSaveTicket();
        cmdsave.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
            @Override
            public void onCompleted(syTickets.syResult operation, sdTicket ticket) {
                if (operation!= syTickets.syResult.syOK) {
                    pMessage.ShowMessage(pPark.this.context,cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.JoinAllTicketsErrorSavingOld));
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (cb!= null)
                            cb.completed(false);
                    });
                } else {
                    if (nPos<(alTickets.size()-1)) {
                        me.joinTableTicketsSaveReceipts(alTickets,(nPos+1),cb);
                    } else {
                        if (cb!= null)
                            cb.completed(true);
                    }
                }
            }
        });
        cmdsave.execute(cmddata);
    }

    /**
     * First join step: an empty seat does nothing; otherwise all its tickets are read, and step 2
     * runs only when every read succeeded.
     */
    public void joinTableTicketsStep1(final String tableId, final String seatId) {

        ArrayList<TicketPending> alTickets;
        ArrayList<sdTicket> alDestinationTickets;

        alTickets = this.listaticketsAdapter.getTicketsBySeat(tableId,seatId);

        if ((alTickets==null) || (alTickets.isEmpty()))
            return;

        alDestinationTickets = new ArrayList<sdTicket>();
        this.joinTableTicketsReadReceipts(alTickets, 0, alDestinationTickets, new IJoinTableTicketsReadReceipts() {
            @Override
            public void completed(boolean ok, ArrayList<sdTicket> alTickets) {
                if (ok) pPark.this.joinTableTicketsStep2(tableId,seatId,alTickets);
            }
        });

    }

    /**
     * Second join step. Any ticket with active or inherited payments blocks the whole join.
     * Otherwise tickets 1..n are merged into ticket 0, which is then saved, and
     * JoinTableSaveCallback continues with the full list.
     */
    public void joinTableTicketsStep2(String tableId, String seatId, ArrayList<sdTicket> alTickets) {
        for (sdTicket ticket : alTickets) {
            if (ticket.hasActiveOrInheritedPayments()) {
                final pPark me = this;
                new Handler(Looper.getMainLooper()).post(() -> me.showJoinBlockedAlert());
                return;
            }
        }

        for (int nPos=1;nPos<alTickets.size();nPos++) {
            joinTickets(alTickets.get(nPos),alTickets.get(0),null);

            // External orders merged away hand their OrderId to ticket 0 as an additional order id
            // and lose their own order data.
            if (alTickets.get(nPos).GetCabecera().isExternalOrderBoolean()) {
                String orderOld = alTickets.get(nPos).GetInfoExtraTicket("OrderId").getValor();
                if (pBasics.isNotNullAndEmpty(orderOld)) {
                    alTickets.get(0).addAdditionalOrderId(orderOld);
                }
                alTickets.get(nPos).DeleteInfoExtraTicket("OrderId");
                alTickets.get(nPos).DeleteInfoExtraTicket("OrderCode");
                alTickets.get(nPos).GetCabecera().setIsExternalOrder("N");
            }
        }

        joinTableTicketsSaveReceipt(alTickets.get(0),new JoinTableSaveCallback(this,alTickets));

    }

    /**
     * Moves leading lines of tOrigen into tDestino while the first line has type 1 or 2; the first
     * line of any other type stops the loop and stays behind with the rest. Units and kitchen
     * units are copied, and each new line is numbered 1000 plus the destination's line count right
     * after the add, so a count of 5 gives 1005.
     */
    public void joinTickets(sdTicket tOrigen, sdTicket tDestino, IJoinTickets callBack) {
        sdTicketLine line1;
        sdTicketLine subLine;
        boolean ok;

        if (tOrigen.hasActiveOrInheritedPayments()) {
            final pPark me = this;
            new Handler(Looper.getMainLooper()).post(() -> me.showJoinBlockedNotice());
            if (callBack != null)
                callBack.completed(true);
            return;
        }

        while (!tOrigen.GetLineasTicket().isEmpty()) {

            ok = pBasics.isEquals(tOrigen.GetLineasTicket().get(0).getTipo(),"1");

            if (ok || pBasics.isEquals(tOrigen.GetLineasTicket().get(0).getTipo(),"2")) {
                line1 = tDestino.AddLineaTicket();
                cTicket.getzTicket().DuplicateLinea(tOrigen.GetLineasTicket().get(0),line1);
                line1.setUnidades(tOrigen.GetLineasTicket().get(0).getUnidades());
                line1.setUnidadesCocina(tOrigen.GetLineasTicket().get(0).getUnidadesCocina());
                line1.setLinea(1000+tDestino.GetLineasTicket().size());

                // Type 2 lines carry their type 3 sub-lines, those whose PerteneceA equals the
                // parent's line number; each is copied, renumbered, attached to the new parent and
                // removed. The scan restarts after every removal because indexes shift, and stops
                // when a full pass finds none.
                if (!ok) {
                    // move the "3" lines that belong to this line, one at a time
                    boolean bCont = false;
                    while (!bCont) {
                        synchronized (tOrigen.lineasLockObject) {
                            bCont = true;
                            for (int nPos = 0; nPos < tOrigen.GetLineasTicket().size(); nPos++) {
                                if (pBasics.isEquals(tOrigen.GetLineasTicket().get(nPos).getTipo(),"3") && pBasics.isEquals(tOrigen.GetLineasTicket().get(nPos).getPerteneceA(),tOrigen.GetLineasTicket().get(0).getLinea())) {
                                    subLine = tDestino.AddLineaTicket();
                                    cTicket.getzTicket().DuplicateLinea(tOrigen.GetLineasTicket().get(nPos),subLine);
                                    subLine.setUnidades(tOrigen.GetLineasTicket().get(nPos).getUnidades());
                                    subLine.setLinea(1000+tDestino.GetLineasTicket().size());
                                    subLine.setPerteneceA(line1.getLinea());
                                    tOrigen.GetLineasTicket().remove(nPos);
                                    bCont = false;
                                    break;
                                }
                            }
                        }
                    }
                }
                tOrigen.GetLineasTicket().remove(0);

                // The pack flag is recomputed on the destination once the line and its sub-lines
                // are in place.
                line1.setIsPackComplete(cPersistFullPacks.isPackComplete(tDestino, line1));
            } else
                break;
        }

        // When both rates match, Cambiar_Tarifa_Ticket runs on the origin with the destination
        // rate and the callback waits for it; otherwise the callback runs at once.
        if (pBasics.isEquals(tOrigen.GetCabecera().getTarifa(),tDestino.GetCabecera().getTarifa())) {
            cTicket.Cambiar_Tarifa_Ticket(tOrigen, tDestino.GetCabecera().getTarifa(), null, true, () -> {
                    if (callBack != null)
                        callBack.completed(true);
            });
        } else {
            if (callBack != null)
                callBack.completed(true);
        }
    }

    /**
     * Reprints the payment receipts of card-type payments that have a PAYMENT_ID, starting with
     * the first.
     */
    public void startPaymentReprint(sdTicket ticket, FinishedCallback callBack) {
        ArrayList<sdTicketPayment> paymentsFiltered = new ArrayList<>();

        if (ticket.GetPagosTicket() != null) {
            for (sdTicketPayment pago : ticket.GetPagosTicket()) {
                if (TicketPaymentMatcher.isPaymentMethod(pago, "T") && pBasics.isNotNullAndEmpty(pago.getPAYMENT_ID())) {
                    paymentsFiltered.add(pago);
                }
            }
        }

        reprintPaymentAt(ticket, callBack, paymentsFiltered, 0);
    }

    /**
     * Reprints the payment at position through the gateway exporter, with PaymentExportCallback
     * receiving the position and list; nothing happens when no gateway or exporter exists.
     * position must be a valid index of paymentsFiltered.
     */
    public void reprintPaymentAt(final sdTicket ticket, final FinishedCallback callBack, final ArrayList<sdTicketPayment> paymentsFiltered, int position) {

        fpBaseDevice device = dDevices.loadDevicePaymentGateway();

        if (device!=null) {
            cExporterPaymentSkeleton extra = cExporterPaymentSkeleton.instantiatePayment(device.getDeviceModel().getDeviceCode(),device.getPort());

            if (extra!=null) {
                extra.startPaymentProcedure(this.context);
                extra.setOnExporterPaymentCallBack(new PaymentExportCallback(this,position,paymentsFiltered,ticket,callBack));

                cTicket.PaymentStructCommon pp = new cTicket.PaymentStructCommon();
                pp = cTicket.GetPaymentInfoFromPago(paymentsFiltered.get(position));

                extra.doReprint(this.context, pp, null, false, true);
            }
        }
    }

    /**
     * A null ticket or header is ignored, and a header in state A gets a sync and a refusal
     * message; otherwise the printer status is checked and FiscalPrinterCheck continues.
     */
    public final void printProforma(final sdTicket ticket) {
        if (ticket==null) return;
        if(ticket.GetCabecera()==null) return;

        if (pBasics.isEquals("A",ticket.GetCabecera().getEstado())) {
            final pPark me = this;
            new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    me.doInstantFullSync();
                    pMessage.ShowMessage(pPark.this.context,cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.CANT_PRINT_PROFORMA_FOR_INVOICE), pEnum.MessageKind.Alert,5,null);
                }
            });
            return;
        }
        fpDevicePrinterStatus.getPrinterStatusAndQuestion(dDevices.loadDevicePrinter(), new FiscalPrinterCheck(this,ticket),this.context);
    }

    /**
     * Chooses between a join and a plain move. The source ticket is ticketToMove if that is set,
     * otherwise currentCode and currentCount.
     */
    public void moveTicket(final String tpvOrigen,final Integer ticketOrigen, final String tablaDestino, final String seatDestino, final TicketPending tpDestino) {
        String tpvO;
        Integer ticketO;

        // Source of the move: ticketToMove when set, else currentCode and currentCount; with
        // neither, an alert is shown and nothing moves.
        if (this.ticketToMove !=null) {
            tpvO= this.ticketToMove.getTerminal();
            ticketO= this.ticketToMove.getTicketNumber();
        } else {
            if ((!pBasics.isNotNullAndEmpty(this.currentCode)) || (this.currentCount==0)) {
                cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Alert,cCommon.getLanguageString(R.string.No_se_puede_mover_el_ticket_),"");
                return;
            }
            tpvO= this.currentCode;
            ticketO= this.currentCount;
        }

        // A destination that already holds a ticket, or a non-zero ticketOrigen without tpvOrigen,
        // makes this a join. Dropping a ticket on itself returns silently, for example source
        // 01/12 onto destination 01/12.
        if (((!pBasics.isNotNull(tpvOrigen)) && (ticketOrigen!=0)) || (tpDestino != null)) {
            if (tpDestino!=null) {
                if (pBasics.isEquals(tpDestino.getTerminal(),tpvO) && pBasics.isEquals(tpDestino.getTicketNumber(),ticketO)) return;
            } else {
                if (pBasics.isEquals(tpvOrigen,tpvO) && pBasics.isEquals(ticketOrigen,ticketO)) return;
            }
        }
        if (((!pBasics.isNotNull(tpvOrigen)) && (ticketOrigen!=0)) || (tpDestino!=null)) {

            // ticketToMove is dereferenced even when the source came from currentCode.
            if (this.ticketToMove.getHasActiveOrInheritedPayments()) {
                final pPark me = this;
                new android.os.Handler(Looper.getMainLooper()).post(() -> me.showJoinBlockedInfo());
                return;
            }

            // A join asks to merge with the seat's ticket, a plain move asks to move; both go on
            // to moveTicketContinue only on OK.
            pQuestion q = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string._Desea_unir_el_ticket_con_el_ticket_del_puesto_seleccionado__),context);
            q.setOnDialogResult(new pQuestion.OnDialogResult() {
                @Override
                public void onResult(Object sender, pQuestion.DialogResult result) {
                    if (result== pQuestion.DialogResult.OK) {
                        pPark.this.moveTicketContinue(tpvOrigen,ticketOrigen,tablaDestino,seatDestino,tpDestino);
                    }
                }
            });
            q.RunNoModal();
        } else {
            pQuestion q = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string._Desea_mover_ticket_al_puesto_seleccionado__),context);
            q.setOnDialogResult(new pQuestion.OnDialogResult() {
                @Override
                public void onResult(Object sender, pQuestion.DialogResult result) {
                    if (result== pQuestion.DialogResult.OK) {
                        pPark.this.moveTicketContinue(tpvOrigen,ticketOrigen,tablaDestino,seatDestino,tpDestino);
                    }
                }
            });
            q.RunNoModal();
        }
    }

    /**
     * Second question: OK means a complete move, and any other answer a partial move through the
     * split screen.
     */
    public void moveTicketContinue(final String tpvOrigen,final Integer ticketOrigen, final String tablaDestino, final String seatDestino, final TicketPending tpDestino) {
        pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.MOVE_KIND_QUESTION), this.context, cCommon.getLanguageString(R.string.MOVE_COMPLETE), cCommon.getLanguageString(R.string.MOVE_PARTIAL), new pQuestion.OnDialogResult() {
            @Override
            public void onResult(Object sender, pQuestion.DialogResult result) {
                if (result== pQuestion.DialogResult.OK) {
                    pPark.this.moveTicketContinueFull(tpvOrigen,ticketOrigen,tablaDestino,seatDestino,tpDestino);
                } else {
                    pPark.this.moveTicketContinuePartial(tpvOrigen,ticketOrigen,tablaDestino,seatDestino,tpDestino);
                }
            }
        });
    }

    /**
     * Complete move. The source and the self-drop check are repeated because state may have
     * changed while the dialogs were open; the source is then read for writing and
     * TicketMoveCallback performs the rest.
     */
    public void moveTicketContinueFull(final String tpvOrigen,final Integer ticketOrigen, final String tablaDestino, final String seatDestino, final TicketPending tpDestino) {
        String tpvO;
        Integer ticketO;

        if (this.ticketToMove !=null) {
            tpvO= this.ticketToMove.getTerminal();
            ticketO= this.ticketToMove.getTicketNumber();
        } else {
            if ((!pBasics.isNotNullAndEmpty(this.currentCode)) || (this.currentCount==0)) {
                cCommon.ShowAbstractMessageOnUiThread(context, pEnum.MessageKind.Alert,cCommon.getLanguageString(R.string.No_se_puede_mover_el_ticket_),"");
                return;
            }
            tpvO= this.currentCode;
            ticketO= this.currentCount;
        }

        if (((!pBasics.isNotNull(tpvOrigen)) && (ticketOrigen!=0)) || (tpDestino != null)) {
            if (tpDestino!=null) {
                if (pBasics.isEquals(tpDestino.getTerminal(),tpvO) && pBasics.isEquals(tpDestino.getTicketNumber(),ticketO)) return;
            } else {
                if (pBasics.isEquals(tpvOrigen,tpvO) && pBasics.isEquals(ticketOrigen,ticketO)) return;
            }
        }

        cDBTicket.cCommGetTicketData d;
        cDBTicket.cCommGetTicket cmd;

        d = new cDBTicket.cCommGetTicketData();
        d.CAJA = tpvO;
        d.CODIGO = ticketO;
        d.TRAINING = cMainObject.INSTANCE.getTRAINING();
        d.ReadOnly = false;

        cmd = new cDBTicket.cCommGetTicket();
        cmd.SetOncCommCompleted(new TicketMoveCallback(this, tpvOrigen, ticketOrigen, tpDestino, tpvO, ticketO, tablaDestino, seatDestino));
        cmd.execute(d);

    }

    public interface FinishedCallback {
        void finished();
    }
    public boolean autoSale = false;
    public TicketPending selectedTicketPending;

    /**
     * Partial move: opens pSplitReceipt with request 14 for the source ticket, taken from
     * selectedTicketPending or else currentCode and currentCount, plus the target zone, seat,
     * terminal and number.
     */
    public void moveTicketContinuePartial(String newCaja, Integer newCodigo, String newzona, String newPuesto, TicketPending ticketPending) {
        String caja;
        Integer codigo;

        if (selectedTicketPending != null) {
            caja = selectedTicketPending.getTerminal();
            codigo = selectedTicketPending.getTicketNumber();
        } else if (pBasics.isNotNullAndEmpty(currentCode) && currentCount != 0) {
            caja = currentCode;
            codigo = currentCount;
        } else {
            cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Alert, cCommon.getLanguageString(R.string.No_se_puede_mover_el_ticket_), "");
            return;
        }

        Intent intent = new Intent(this, pSplitReceipt.class);
        intent.putExtra("CAJA", caja);
        intent.putExtra("CODIGO", codigo);
        intent.putExtra("NEWZONA", newzona);
        intent.putExtra("NEWPUESTO", newPuesto);
        intent.putExtra("NEWCAJA", newCaja);
        intent.putExtra("NEWCODIGO", newCodigo);
        startActivityForResult(intent, 14);
    }

    /**
     * Runs after the proforma-printed flag is saved: posts a print of the stored ticket to the
     * main looper, which then prints in an AsyncTask.
     */
    private class ProformaPrintListener implements cDBTicket.OncCommCompleted {
        private final pPark activity;
        private final sdTicket ticket;

        public ProformaPrintListener(pPark activity, sdTicket ticket) {
            this.activity = activity;
            this.ticket = ticket;
        }

        @Override
        public void onCompleted(syTickets.syResult result, sdTicket ticket1) {
            try {
                new Handler(Looper.getMainLooper()).post(() -> {
                    print(ticket);
                });
            } catch (Exception ignored) {
            }
        }

        /**
         * Prints in the background with the FORMATO value, or 1; with no configured printer
         * nothing is printed yet success is returned. An IOException returns false, and then
         * nothing else happens.
         */
        private void print(sdTicket ticket2) {
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... voids) {
                    try {
                        String formato = fpConfigData.getConfig("CLNT", "FORMATO");
                        if (dDevices.isDevicePrinterConfigured()) {
                            if (cCommon.isNotNullAndEmpty(formato)) {
                                cTicket.getzTicket().PrintProforma(ticket2, Integer.parseInt(formato), true);
                            } else {
                                cTicket.getzTicket().PrintProforma(ticket2, 1, true);
                            }
                        }
                    } catch (IOException e) {
                        return false;
                    }
                    return true;
                }

                // On success the header is marked printed, the flag saved again, every payment set
                // to state D, and the ticket sent to the cloud.
                @Override
                protected void onPostExecute(Boolean success) {
                    if (success) {
                        ticket2.GetCabecera().setProformaPrinted("S");
                        cDBTicket.cCommSetPrintProformaTicketData dataSavePrintProforma = new cDBTicket.cCommSetPrintProformaTicketData();
                        cDBTicket.cCommSetPrintProformaTicket commSetPrintProformaTicket = new cDBTicket.cCommSetPrintProformaTicket();
                        dataSavePrintProforma.TRAINING = cMainObject.INSTANCE.getTRAINING();
                        dataSavePrintProforma.CAJA = ticket2.GetCabecera().getCaja();
                        dataSavePrintProforma.CODIGO = ticket2.GetCabecera().getNumticket();
                        dataSavePrintProforma.PRINTED = true;
                        commSetPrintProformaTicket.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                            @Override
                            public void onCompleted(syTickets.syResult ticketSaveResult, sdTicket sdTicket) {
                                if (ticketSaveResult != syTickets.syResult.syOK) {
                                    new Handler(Looper.getMainLooper()).post(() -> {
                                        pMessage.ShowMessage(contextOf(activity),
                                                cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"),
                                                cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_SAVE_TICKET"),
                                                pEnum.MessageKind.Error);
                                    });
                                }
                            }
                        });
                        commSetPrintProformaTicket.execute(dataSavePrintProforma);

                        for (sdTicketPayment pago : ticket2.GetPagosTicket()) {
                            pago.setEstado("D");
                        }
                        sendProformaToCloud(ticket);
                    }
                }
            }.execute();
        }
    }

    /**
     * Handles a proforma. Printing disabled: only the cloud send. Printer configured: prints now,
     * marks and saves the printed flag, sets payments to D and sends to the cloud; an IOException
     * skips the marking but not the last two steps. No printer: saves the flag first and lets
     * ProformaPrintListener do the rest.
     */
    public final void processProforma(sdTicket ticket2) {
        if (fpConfigData.isProformaPrintEnabled()) {
            if (dDevices.isDevicePrinterConfigured()) {
                try {
                    String formato = fpConfigData.getConfig("CLNT", "FORMATO");
                    if (dDevices.isDevicePrinterConfigured()) {
                        if (cCommon.isNotNullAndEmpty(formato)) {
                            cTicket.getzTicket().PrintProforma(ticket2, Integer.parseInt(formato), true);
                        } else {
                            cTicket.getzTicket().PrintProforma(ticket2, 1, true);
                        }
                    }
                    ticket2.GetCabecera().setProformaPrinted("S");
                    cDBTicket.cCommSetPrintProformaTicketData dataSavePrintProforma = new cDBTicket.cCommSetPrintProformaTicketData();
                    cDBTicket.cCommSetPrintProformaTicket commSetPrintProformaTicket = new cDBTicket.cCommSetPrintProformaTicket();
                    dataSavePrintProforma.TRAINING = cMainObject.INSTANCE.getTRAINING();
                    dataSavePrintProforma.CAJA = ticket2.GetCabecera().getCaja();
                    dataSavePrintProforma.CODIGO = ticket2.GetCabecera().getNumticket();
                    dataSavePrintProforma.PRINTED = true;
                    commSetPrintProformaTicket.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                        @Override
                        public void onCompleted(syTickets.syResult ticketSaveResult, sdTicket sdTicket) {
                            if (ticketSaveResult != syTickets.syResult.syOK) {
                                new Handler(Looper.getMainLooper()).post(() -> {
                                    pMessage.ShowMessage(contextOf(pPark.this),
                                            cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"),
                                            cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_SAVE_TICKET"),
                                            pEnum.MessageKind.Error);
                                });
                            }
                        }
                    });
                    commSetPrintProformaTicket.execute(dataSavePrintProforma);

                } catch (IOException e) {
                    e.printStackTrace();
                }
                for (sdTicketPayment pago : ticket2.GetPagosTicket()) {
                    pago.setEstado("D");
                }
                sendProformaToCloud(ticket2);
            } else {
                ticket2.GetCabecera().setProformaPrinted("S");
                cDBTicket.cCommSetPrintProformaTicketData dataSavePrintProforma = new cDBTicket.cCommSetPrintProformaTicketData();
                cDBTicket.cCommSetPrintProformaTicket commSetPrintProformaTicket = new cDBTicket.cCommSetPrintProformaTicket();
                dataSavePrintProforma.TRAINING = cMainObject.INSTANCE.getTRAINING();
                dataSavePrintProforma.CAJA = ticket2.GetCabecera().getCaja();
                dataSavePrintProforma.CODIGO = ticket2.GetCabecera().getNumticket();
                dataSavePrintProforma.PRINTED = true;
                commSetPrintProformaTicket.SetOncCommCompleted(new ProformaPrintListener(this, ticket2));
                commSetPrintProformaTicket.execute(dataSavePrintProforma);
            }
        } else {
            sendProformaToCloud(ticket2);
        }
    }

    /**
     * Sends only when the proforma cloud option is on; the result is ignored.
     */
    public final void sendProformaToCloud(sdTicket ticket) {
        if (fpConfigData.isProformaCloudEnabled()) {
            SendProformaToCloud.SendV2(psCommon.INSTANCE.getMTrainingUsuario(),
                    ticket,
                    new SendProformaToCloud.ISendV2Callback() {
                        @Override
                        public void completed(boolean result) {

                        }
                    });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without result data nothing is handled, except a cancelled request 50 that carries no
        // Intent.
        super.onActivityResult(requestCode, resultCode, data);
        boolean isFull = false;
        if (data == null && requestCode != 50) return;
        Bundle bundle = (data != null) ? data.getExtras() : null;
        String caja;
        int codigo;
        String lastAction;

        // Request 10 is pSales returning, 12 empties the preview when CODIGO is 0, and 50 is the
        // login screen.
        switch (requestCode) {
            case 10:
                // A sale return clears the current ticket, resets the logged state and rebuilds
                // the actions.
                ALREADY_LOGGED = false;
                cCore.INSTANCE.setCurrentTicketCaja(null);
                cCore.INSTANCE.setCurrentTicketNumero(null);
                psCommon.INSTANCE.isExtendedLog();
                this.SetPlanoActions();
                this.supportInvalidateOptionsMenu();
                isFull = pBasics.IsFullSize();
                if (isFull) {
                    caja = bundle.getString("CAJA");
                    codigo = bundle.getInt("CODIGO", 0);
                    lastAction = bundle.getString("LASTACTION");
                    // On full-size screens a returned CODIGO of 0 empties the preview.
                    if (codigo != 0) {
                        this.isActive=false;
                    } else {
                        if (this.ticketView != null) {
                            this.ticketView.TICKET = null;
                            this.ticketView.ShowEmptyTicket();
                        }
                    }
                    // With USUARIOSINO S, isActive is true only when LASTACTION is C. Otherwise
                    // LASTACTION C also opens a new sale at once unless autorecover-with-tables is
                    // S, a default zone is set or MODELO is 1; USUARIOSINO N, LASTACTION C, no
                    // default zone and MODELO 2 call createTicket.
                    String pUSUARIOSINO = fpConfigData.getConfig("CLNT", "USUARIOSINO");
                    if (fpConfigData.isScaleModelEnabled()) pUSUARIOSINO = "N";
                    if (pBasics.isEquals(pUSUARIOSINO, "S")) {
                        if (pBasics.isEquals(lastAction, "C")) {
                            this.isActive = true;
                        } else {
                            this.isActive = false;
                        }
                    } else {
                        if (!pBasics.isEquals(lastAction, "C")) {
                            this.isActive = false;
                        } else {
                            this.isActive = true;
                            if (!fpConfigData.isScaleModelEnabled()) {
                                String MODELO = fpConfigData.getConfig("CLNT", "MODELO");
                                String pFORZARMESASWITHAUTORECOVER = cCommon.getForzarMesasWithAutoRecover();
                                if (fpConfigData.isScaleModelEnabled()) pFORZARMESASWITHAUTORECOVER = "N";
                                if (!pBasics.isEquals(pFORZARMESASWITHAUTORECOVER, "S") && (!pBasics.isNotNullAndEmpty(fpConfigData.getConfig("CLNT", "ZONAPORDEFECTO")) && !pBasics.isEquals("1", MODELO))) {
                                    createTicket("", "", fpConfigData.getConfig("CAJA", "CAJA"), false);
                                }
                            }
                        }
                    }
                } else {
                    // Small screens apply the same rules without touching the preview.
                    caja = bundle.getString("CAJA");
                    codigo = bundle.getInt("CODIGO", 0);
                    lastAction = bundle.getString("LASTACTION");
                    String pUSUARIOSINO = fpConfigData.getConfig("CLNT", "USUARIOSINO");
                    if (fpConfigData.isScaleModelEnabled()) pUSUARIOSINO = "N";
                    if (pBasics.isEquals(pUSUARIOSINO, "S")) {
                        if (pBasics.isEquals(lastAction, "C")) {
                            this.isActive = true;
                        } else {
                            this.isActive = false;
                        }
                    } else {
                        if (!pBasics.isEquals(lastAction, "C")) {
                            this.isActive = false;
                        } else {
                            this.isActive = true;
                            if (!fpConfigData.isScaleModelEnabled()) {
                                String MODELO = fpConfigData.getConfig("CLNT", "MODELO");
                                String pFORZARMESASWITHAUTORECOVER = cCommon.getForzarMesasWithAutoRecover();
                                if (fpConfigData.isScaleModelEnabled()) pFORZARMESASWITHAUTORECOVER = "N";
                                if (!pBasics.isEquals(pFORZARMESASWITHAUTORECOVER, "S") && (!pBasics.isNotNullAndEmpty(fpConfigData.getConfig("CLNT", "ZONAPORDEFECTO")) && !pBasics.isEquals("1", MODELO))) {
                                    createTicket("", "", fpConfigData.getConfig("CAJA", "CAJA"), false);
                                }
                            }
                        }
                    }
                }
                break;
            case 12:
                this.supportInvalidateOptionsMenu();
                isFull = pBasics.IsFullSize();
                if (isFull) {
                    caja = bundle.getString("CAJA");
                    codigo = bundle.getInt("CODIGO", 0);
                    if (codigo == 0) {
                        this.ticketView.TICKET = null;
                        this.ticketView.ShowEmptyTicket();
                    }
                }
                break;
            // Login result: 0 closes the screen. Any other code marks the user logged and rebuilds
            // the actions; while isActive, code 1 may open a new sale and skip auto-recovery, and
            // any other code closes the screen. performAutoRecovery runs unless that new sale was
            // opened.
            case 50:
                if (resultCode != 0) {
                    this.ALREADY_LOGGED = true;
                    this.SetPlanoActions();
                    this.supportInvalidateOptionsMenu();
                    if (this.isActive == true) {
                        if (resultCode==1) {
                            if (!fpConfigData.isScaleModelEnabled()) {
                                String MODELO = fpConfigData.getConfig("CLNT", "MODELO");
                                String pFORZARMESASWITHAUTORECOVER = cCommon.getForzarMesasWithAutoRecover();
                                if (fpConfigData.isScaleModelEnabled()) pFORZARMESASWITHAUTORECOVER = "N";
                                if (!pBasics.isEquals(pFORZARMESASWITHAUTORECOVER, "S") && (!pBasics.isNotNullAndEmpty(fpConfigData.getConfig("CLNT", "ZONAPORDEFECTO")) && !pBasics.isEquals("1", MODELO))) {
                                    createTicket("", "", fpConfigData.getConfig("CAJA", "CAJA"), false);
                                    break;
                                }
                            }
                        }
                        else {
                            if (cMainObject.INSTANCE.getVentaFamiliasAdapter() != null) {
                                cMainObject.INSTANCE.getVentaFamiliasAdapter().notifyDataSetInvalidated();
                                cMainObject.INSTANCE.setVentaFamiliasAdapter(null);
                            }
                            if (this.ticketView != null) this.ticketView.CloseView();
                            finish();
                        }
                    }
                    performAutoRecovery();
                } else {
                    if (cMainObject.INSTANCE.getVentaFamiliasAdapter() != null) {
                        cMainObject.INSTANCE.getVentaFamiliasAdapter().notifyDataSetInvalidated();
                        cMainObject.INSTANCE.setVentaFamiliasAdapter(null);
                    }
                    if (this.ticketView != null) this.ticketView.CloseView();
                    finish();
                }
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Order matters: context is set right after super.onCreate, the adapters exist before
     * setScreenView binds them, and the ticket listener is registered last.
     */
    @Override
    public void onCreate(Bundle savedInstance) {
        psCommon.INSTANCE.isExtendedLog();

        super.onCreate(savedInstance);
        context = this;

        this.SetTitle(R.string.listadeticketsabiertos);
        // LASTCOBRADO and AUTO_SALE default to true when absent.
        this.isActive = this.getIntent().getBooleanExtra("LASTCOBRADO", true);
        this.autoSale = this.getIntent().getBooleanExtra("AUTO_SALE", true);

        sHelpCaption = "Ayuda";
        sHelpBody = cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Plano);

        cPersistMedios.Initialize();

        cTicket.clearTarifasIva();
        cTicket.clearImpuestosIva();
        ZONA = getIntent().getStringExtra("ZONA");
        zonasAdapter = new cZonasAdapter(this);
        zonasContentAdapter = new cZonasContentAdapter(this);
        zonasGridAdapter = new cZonasGridAdapter(this);
        zonasDesignAdapter = new cZonasDesignAdapter(this);

        SetActionBar();
        setScreenView();

        String FORZARMESAS = fpConfigData.getConfig("CLNT", "ZONASPUESTOSSINO");
        String MODELO = fpConfigData.getConfig("CLNT", "MODELO");
        if (fpConfigData.isScaleModelEnabled()) FORZARMESAS = "N";
        // without zones and seats the plan is replaced by the ticket list
        if (!pBasics.isEquals(FORZARMESAS, "S") || fpConfigData.isScaleModelEnabled()) {
            cAdvancedSpinner gridButton = this.findViewById(R.id.plano_toolbar_gridbutton);
            cAdvancedSpinner kindButton = this.findViewById(R.id.plano_toolbar_kindbutton);
            this.enabled = true;
            this.plan.setVisibility(View.GONE);
            this.ticketList.setVisibility(View.VISIBLE);
            this.ticketList.SetZonaAndRefresh(ZONA);
            gridButton.setVisibility(View.GONE);
        }

        // Created after setScreenView; fast payments and the receipt search read it from the
        // field.
        externalDeviceResultLauncher = AdyenNyc1.Companion.createResultManager(this);

        registerTicketListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Undoes onResume: the sync callback is cleared, the scanner closed, the card-reader callback
     * removed and the busy dialog destroyed under LOCK.
     */
    @Override
    public void onPause() {
        cTicketsPending.INSTANCE.setCallback(null);
        closeDevices();
        if (cCommon.IsPRXDeviceConfigured() && cCommon.IsPRXDallas())
            cCommon.RemovePRXDeviceCallback(cardReceiver);
        synchronized (LOCK) {
            inoutBusy.destroy(busyDialog);
            busyDialog = null;
        }
        super.onPause();
    }

    /**
     * Opens the scanner and registers the card reader, except while a login is pending with
     * USUARIOSINO S, when only a refresh is scheduled 100 ms later. Then it sets the hardware key
     * and sync callbacks, syncs, checks that the journey is open and shows pending cancellations.
     */
    @Override
    public void onResume() {
        psCommon.INSTANCE.isExtendedLog();
        openDevices();
        if (!ALREADY_LOGGED) {
            String pUSUARIOSINO = fpConfigData.getConfig("CLNT", "USUARIOSINO");
            if (fpConfigData.isScaleModelEnabled()) pUSUARIOSINO = "N";
            if (pBasics.isEquals(pUSUARIOSINO, "S")) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshTickets(pPark.this);
                    }
                }, 100);
            } else {
                if (cCommon.IsPRXDeviceConfigured() && cCommon.IsPRXDallas())
                    cCommon.AddPRXDeviceCallback(cardReceiver);
            }
        } else {
            if (cCommon.IsPRXDeviceConfigured() && cCommon.IsPRXDallas())
                cCommon.AddPRXDeviceCallback(cardReceiver);
        }

        // hardware keyboard shortcuts
        fpDeviceKeyboard.setListener(new fpDeviceKeyboard.IKeyBoardListener() {
            @Override
            public void onKeyPress(int keyCode) {
                psCommon.INSTANCE.isExtendedLog();

                // Key codes from fpDeviceKeyboard: 120 opens the actions popup through doAction,
                // 111 the cash drawer, 110 says daily close is only on the main screen, and 112
                // feeds the printer.
                switch (keyCode) {
                    case 120:
                        fpAction faction = new fpAction();
                        faction.setCode("Acciones");
                        doAction(faction);
                        break;
                    case 111:
                        openCashDrawer();
                        break;
                    case 110:
                        pMessage.ShowMessage(pPark.this,
                                cCommon.getLanguageString(R.string.Informacion_al_usuario),
                                cCommon.getLanguageString(R.string.Daily_close_only_in_main_screen),
                                pEnum.MessageKind.Alert);
                        break;
                    case 112:
                        printerDevice printer = new printerDevice();
                        printer.feed(pCompliant.getDeviceIdentifier());
                        break;
                }
            }
        });
        cCommon.initializeServerSocketsCallback();
        cTicketsPending.INSTANCE.setCallback(new ITicketsPendingCallback() {
            // A server failure closes the screen after dropping the busy dialog and the families
            // adapter.
            @Override
            public void onServerFailure() {
                inoutBusy.destroy(busyDialog);
                if (cMainObject.INSTANCE.getVentaFamiliasAdapter() != null) {
                    cMainObject.INSTANCE.getVentaFamiliasAdapter().notifyDataSetInvalidated();
                    cMainObject.INSTANCE.setVentaFamiliasAdapter(null);
                }
                if (ticketView != null) ticketView.CloseView();
                finish();
            }

            // After a sync update the list is refreshed, and on the main looper the
            // pending-cancellations button and box are updated; a box already open receives the
            // new list instead of a second box opening.
            @Override
            public void onTicketsPendingUpdated() {
                inoutBusy.destroy(busyDialog);
                if (listaticketsAdapter != null) listaticketsAdapter.Refresh();

                TicketPending[] parkedTickets = filterCancellingPendingParkedTickets(
                        cTicketsPending.INSTANCE.getPendingTickets(false).toArray(new TicketPending[0])
                );

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (parkedTickets.length > 0) {
                            GenericActionBar.getActionByCode("PendingCancellations").setIsVisible(true);

                        } else {
                            GenericActionBar.getActionByCode("PendingCancellations").setIsVisible(false);
                        }

                        if (ticketListPopup!=null) {
                            ticketListPopup.setParkedTickets(new ArrayList<>(Arrays.asList(parkedTickets)));
                        } else {
                            if (parkedTickets.length > 0) {
                                cancellingPendingParkedTicketsPopup(new ArrayList<>
                                        (Arrays.asList(parkedTickets)));
                            }
                        }
                    }
                });
            }

            // A full update is handled exactly like a partial one.
            @Override
            public void onTicketsPendingFullUpdated() {
                inoutBusy.destroy(busyDialog);
                if (listaticketsAdapter != null) listaticketsAdapter.Refresh();

                TicketPending[] parkedTickets = filterCancellingPendingParkedTickets(
                        cTicketsPending.INSTANCE.getPendingTickets(false).toArray(new TicketPending[0])
                );

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (parkedTickets.length > 0) {
                            GenericActionBar.getActionByCode("PendingCancellations").setIsVisible(true);

                        } else {
                            GenericActionBar.getActionByCode("PendingCancellations").setIsVisible(false);
                        }

                        if (ticketListPopup!=null) {
                            ticketListPopup.setParkedTickets(new ArrayList<>(Arrays.asList(parkedTickets)));
                        } else {
                            if (parkedTickets.length > 0) {
                                cancellingPendingParkedTicketsPopup(new ArrayList<>(Arrays.asList(parkedTickets)));
                            }
                        }
                    }
                });
            }
        });

        // A partial sync, an immediate refresh, and a journey check that closes the screen unless
        // the journey is open.
        doInstantPartialSync();
        if (listaticketsAdapter != null) listaticketsAdapter.Refresh();

        syTickets.getJourneyIsOpen(psCommon.INSTANCE.getMaxTicket(), this::closeIfJourneyNotOpen);

        // Requests already known at resume show the button and open the box directly.
        TicketPending[] parkedTickets = filterCancellingPendingParkedTickets(
                cTicketsPending.INSTANCE.getPendingTickets(false).toArray(new TicketPending[0])
        );

        if (parkedTickets.length > 0) {
            this.GenericActionBar.getActionByCode("PendingCancellations").setIsVisible(true);
            cancellingPendingParkedTicketsPopup(new ArrayList<>(Arrays.asList(parkedTickets)));
        }

        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Serial data from the scanner is treated as a barcode.
     */
    public void openDevices() {
        deviceScanner = dDevices.loadDeviceScanner();

        if (deviceScanner != null) {
            deviceScanner.setOnSerialReceiverListener(new fpBaseDevice.OnSerialReceiverListener() {
                @Override
                public void onSerialReceived(String data) {
                    externalBarcodeRead(data);
                }
            });
            deviceScanner.InitAsync();
        }
    }

    /**
     * Fetches a ticket for reprinting. Local connections load it synchronously and call back, with
     * null on any exception; android and windows connections send a remote print of the last paid
     * terminal and code and do not call the callback.
     */
    public void fetchTicket(String caja, Integer codigo, TicketCallback callback) {
        sdTicket ticket;

        switch (cCore.INSTANCE.getConnectionKind()) {
            case windows:
            case android:
                cDBTicket.cCommPrintTicket commPrintTicket = new cDBTicket.cCommPrintTicket();
                cDBTicket.cCommPrintTicketData dataPrintTTicket = new cDBTicket.cCommPrintTicketData();
                dataPrintTTicket.CAJA = cMainObject.INSTANCE.getLastCobroCaja();
                dataPrintTTicket.CODIGO = cMainObject.INSTANCE.getLastCobroCodigo();
                dataPrintTTicket.TRAINING = cMainObject.INSTANCE.getTRAINING();
                commPrintTicket.execute(dataPrintTTicket);
                break;
            case local:
                try {
                    ticket = cTicket.getzTicket().GetTicketByCodigo(caja, codigo);
                    if (callback != null) {
                        callback.onTicket(ticket);
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onTicket(null);
                    }
                }
                break;
            default:
                break;
        }

    }
    public boolean planFlag = false;

    // =========================================================
    //  RECUPERACIÓN AUTOMÁTICA DE TICKETS DE PARK
    // =========================================================

    /**
     * Punto de entrada de la recuperación automática de tickets.
     * Lee la configuración AUTORECOVER y, según su valor, lanza el comportamiento correspondiente:
     *   - "N" o nulo: no hace nada.
     *   - "S": recupera sin pedir confirmación.
     *   - "A": pide confirmación antes de recuperar.
     */
    public void performAutoRecovery() {
        // AUTORECOVER is read under CAJA, and a null or empty value counts as N.
        String AUTORECOVER = fpConfigData.getConfig("CAJA", "AUTORECOVER");

        if (!pBasics.isNotNullAndEmpty(AUTORECOVER)) AUTORECOVER = "N";

        switch (AUTORECOVER) {
            case "S":
                performAutoRecoveryStep0(false);
                break;
            case "A":
                performAutoRecoveryStep0(true);
                break;
            case "N":
            default:
                break;
        }
    }

    /**
     * Segunda función de la recuperación automática.
     * Carga la ticketList de tickets en pausa y delega el resto del flujo a performAutoRecoveryStep1().
     * El hilo se ejecuta con run(), es decir, en el hilo actual.
     *
     * @param askConfirmation true = pide confirmación via pQuestion; false = recupera directamente sin preguntar.
     */
    public void performAutoRecoveryStep0(boolean askConfirmation) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A null list from getTicketTableList ends the recovery; otherwise it is narrowed
                // to ownerless tickets created by the current user.
                syTickets.getTicketTableList(cMainObject.INSTANCE.getTRAINING(), p -> {
                    if (p != null) {
                        performAutoRecoveryStep1(askConfirmation, filterParkedTickets(p));
                    }
                });
            }
        }).run();
    }

    /**
     * Tercera función de la recuperación automática.
     * Recibe la ticketList de tickets cargada en performAutoRecoveryStep0().
     * Si askConfirmation es true, muestra un cuadro de diálogo (pQuestion.RunNoModal) y delega
     * la respuesta del usuario en onAutoRecoveryConfirmed().
     * Si askConfirmation es false, delega directamente en performAutoRecoveryStep2() sin interacción.
     *
     * @param askConfirmation true para mostrar el diálogo de confirmación; false para continuar sin preguntar.
     * @param p Lista de tickets recuperada desde la base de datos.
     */
    public void performAutoRecoveryStep1(boolean askConfirmation, TicketPending[] p) {
        if (p == null || p.length == 0) return;
        // This final reference is what the dialog lambda captures. onAutoRecoveryConfirmed() receives
        // the same array that was counted for the title.
        final TicketPending[] pReference = p;
        if(askConfirmation) {
            // One ticket selects the singular message, more than one the plural.
            String title_string = p.length == 1 ? psCommon.INSTANCE.getMasterLanguageString("AUTORECOVER_1_RECEIPT") : psCommon.INSTANCE.getMasterLanguageString("AUTORECOVER_N_RECEIPTS");
            pQuestion.RunNoModal(psCommon.INSTANCE.getMasterLanguageString("AUTORECOVER"), title_string, this, (data, result) -> onAutoRecoveryConfirmed(pReference, data, result));
        } else {
            performAutoRecoveryStep2(pReference);
        }
    }

    /**
     * Cuarta función de la recuperación automática.
     * Con los tickets filtrados (allowedTickets), decide qué camino seguir según el número de tickets:
     *   - Si hay exactamente 1: llama directamente a recoverTicket() sin mostrar ningún listado.
     *   - Si hay más de 1: abre el popup de selección selectOneOrderPopup() para que el usuario elija cuál recuperar.
     * Si la ticketList está vacía, no hace nada.
     *
     * @param allowedTickets Lista de tickets ya filtrada por filterParkedTickets().
     */
    public void performAutoRecoveryStep2(TicketPending[] allowedTickets) {
        if (allowedTickets == null || allowedTickets.length == 0) return;

        if (allowedTickets.length == 1) {
            recoverTicket(true, allowedTickets[0].getTerminal(), Integer.valueOf(allowedTickets[0].getTicketNumber()), null);
            return;
        } else {
            // Unlock taps in this popup do nothing, so the box closes with nothing recovered.
            selectOneOrderPopup(new ArrayList<>(Arrays.asList(allowedTickets)), new CancellationCallback() {
                @Override
                public void onAccepted(String terminal, int ticketNumber, TicketPending ticketSelected) {
                    recoverTicket(true, terminal, ticketNumber, null);
                }
                @Override
                public void onUnlock(String terminal, int ticketNumber, TicketPending ticketSelected) {}
            });
        }
    }

    /**
     * Needs UP_PROFORMA. After the seat is resolved the ticket is read through
     * cTicketViewAdapterV3 and handed to printProforma; a null read does nothing.
     */
    public void proformaTicket(boolean isPDA, final String code, final Integer number, final TicketPending ticketSelected) {

        if (cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_PROFORMA) == false) {
            pMessage.ShowWarningMessage(this,
                    cCommon.getLanguageString(R.string.Informacion_al_usuario),
                    cCommon.getLanguageString(R.string.usuarionoautorizado));
            return;
        }

        resolveTicketForMove(isPDA, ticketSelected, new CancellationCallback() {
            @Override
            public void onAccepted(String terminal, int ticketNumber, TicketPending ticketSel) {
                cTicketViewAdapterV3 cTicketViewAdapter;
                cTicketViewAdapter = new cTicketViewAdapterV3(pPark.this.getBaseContext(), Boolean.TRUE);
                cTicketViewAdapter.setOnProductoTicketListener(new cTicketViewAdapterV3.OnProductoTicketListener() {

                    @Override
                    public void onTicketReaded(sdTicket ticket) {
                        if (ticket != null) {
                            pPark.doPrintProforma(pPark.this, ticket);
                        }
                    }

                    @Override
                    public void onTicketChanged(sdTicket ticket) {

                    }
                });

                cTicketViewAdapter.go(terminal, ticketNumber);
            }

            @Override
            public void onUnlock(String terminal, int ticketNumber, TicketPending ticketSel) {
                unlockTicketFinal(terminal, ticketNumber, ticketSel);
            }
        });
    }

    /**
     * Devuelve true si el ticket es de tipo externo y está marcado como pagado.
     */
    public final boolean isExternalOrderPaid(TicketPending t) {
        if (t.isExternalOrder()) {
            return t.isPaid();
        }
        return false;
    }

    /**
     * Comprueba si un sdTicket es un pedido externo ya pagado (info extra "OrderIsPaid" = "true").
     */
    public final boolean isTicketExternalOrderPaid(sdTicket t) {
        if (t.GetCabecera().isExternalOrderBoolean()) {
            return pBasics.isNotNullAndEmpty(t.GetInfoExtraTicketValue("OrderIsPaid")) && pBasics.isEquals(t.GetInfoExtraTicketValue("OrderIsPaid"), "true");
        }
        return false;
    }

    /**
     * Abre pSales con el ticket indicado.
     * El control de IS_RECOVERING evita lanzamientos duplicados si el usuario pulsa rápido.
     */
    public void recoverTicket(boolean isPDA, final String terminal, final Integer number, final TicketPending ticketSelected) {
        if (IS_RECOVERING) return;

        if (ticketSelected != null) {
            // Con ticketSelected disponible: pasar los datos del ticket a pSales directamente
            resolveTicketForMove(isPDA, ticketSelected, new CancellationCallback() {
                @Override
                public void onAccepted(String terminal, int ticketNumber, TicketPending ticketSel) {
                    // The guard is set only after the seat is resolved, so the selection popup is
                    // never blocked; request 10 brings the return to onActivityResult.
                    IS_RECOVERING = true;
                    pLoggerConsole.d("TESTSALES", "Recovering Ticket");
                    Intent intm = new Intent(pPark.this, pSales.class);
                    intm.putExtra("CAJA", terminal);
                    intm.putExtra("CODIGO", ticketNumber);
                    // External orders tell pSales that they are external and whether they are
                    // paid.
                    if (ticketSel.isExternalOrder()) {
                        intm.putExtra("IS_EXTERNAL_ORDER", true);
                        intm.putExtra("IS_EXTERNAL_ORDER_PAID", ticketSel.isPaid());
                    }
                    pPark.this.startActivityForResult(intm, 10);
                    // Reset guard tras un breve delay
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            IS_RECOVERING = false;
                        }
                    }, 1500);
                }

                @Override
                public void onUnlock(String terminal, int ticketNumber, TicketPending ticketSel) {
                    unlockTicketFinal(terminal, ticketNumber, ticketSel);
                }
            });
        } else {
            // Sin ticketSelected: se pasan terminal y número a pSales
            IS_RECOVERING = true;
            pLoggerConsole.d("TESTSALES", "Recovering Ticket");
            Intent intm = new Intent(pPark.this, pSales.class);
            intm.putExtra("CAJA", terminal);
            intm.putExtra("CODIGO", number);
            pPark.this.startActivityForResult(intm, 10);
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    IS_RECOVERING = false;
                }
            }, 1500);
        }
    }


    // -----------------------------------------------------------------------------------------
    // =========================  Helpers generales de soporte  ================================
    // -----------------------------------------------------------------------------------------

    /**
     * Indica si la configuración permite múltiples tickets. Se lee por contexto CAJA.
     */
    public final boolean isMultiTicket() {
        return pBasics.isEquals("S", fpConfigData.getConfig("CAJA", "MULTITICKET"));
    }


    /**
     * Popup para que el usuario elija un ticket cuando hay varios.
     * La selección o el desbloqueo de un ticket se devuelve al callback y cierra el popup.
     */
    public void selectOneOrderPopup(ArrayList<TicketPending> tickets, final CancellationCallback callback) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View sView = inflater.inflate(R.layout.vistaselectticket, null);
        if (pBasics.isPlus8Inch())
            ((LinearLayout) sView).setPadding(pBasics.DPtoPixels(30), 0, pBasics.DPtoPixels(30), 0);
        TextView cont = sView.findViewById(R.id.captioncontainer);
        cont.setTypeface(cMainObject.INSTANCE.getTf_Bold());

        final dTicketListPopup sListaPlanoView = new dTicketListPopup(context, tickets);
        sListaPlanoView.ParentActivity = this;

        sListaPlanoView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        sListaPlanoView.setPadding(0, 0, 0, 0);
        sListaPlanoView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        sListaPlanoView.setVerticalScrollBarEnabled(true);
        sListaPlanoView.setHasFixedSize(false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        sListaPlanoView.setLayoutManager(layoutManager);
        sListaPlanoView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);

        ((LinearLayout) sView.findViewById(R.id.container)).addView(sListaPlanoView);

        // Small screens use the whole screen, larger ones only the full height.
        ContentBox.ContentBoxSize boxSize;
        if (!pBasics.isPlus8Inch())
            boxSize = ContentBox.ContentBoxSize.MaximizeAll;
        else
            boxSize = ContentBox.ContentBoxSize.MaximizeHeight;

        final ContentBox contentBox = new ContentBox("", 0, context, ContentBox.ContentBoxKind.Regular, psCommon.INSTANCE.getMasterLanguageString("Cerrar"), "*HIDE*", "*HIDE*", new ParkDialogResultCallback()).
                setColor(psCommon.currentPragma.getContentBoxColor()).setCleanHeader(true).setInnerView(sView).setRemoveBodyPadding(true).setSize(boxSize);
        contentBox.RunNoModal();

        // Picking or unlocking a row calls back first and then closes the box.
        sListaPlanoView
                .setOnListaTicketsListener(new dTicketListPopup.OnListaTicketsListener() {
                    @Override
                    public void onTicketSelect(final String terminal, final int numero, final TicketPending ticketSelected) {
                        callback.onAccepted(terminal, numero, ticketSelected);
                        contentBox.Close();
                    }
                    @Override
                    public void onTicketUnlock(final String terminal, final int numero, final TicketPending ticketSelected) {
                        callback.onUnlock(terminal, numero, ticketSelected);
                        contentBox.Close();
                    }

                });
    }


    // -----------------------------------------------------------------------------------------
    // =========================  Gestión de UI (zonas, planos, etc.) ===========================
    // -----------------------------------------------------------------------------------------


    // Modo “mover” en plano
    public void setIsMoving(boolean isMoving) {
        // isSaving mirrors the moving state.
        isSaving = isMoving;
        if (isMoving) {
            ((cAdvancedSpinner) findViewById(R.id.plano_toolbar_contentbutton)).setVisibility(View.GONE);
            actionButton.setVisibility(View.VISIBLE);
            if (plan != null)
                plan.BeginMoving();
        } else {
            if (psCommon.currentPragma.isNewImage)
                ((cAdvancedSpinner) findViewById(R.id.plano_toolbar_contentbutton)).setVisibility(View.VISIBLE);
            actionButton.setVisibility(View.GONE);
            if (plan != null)
                plan.EndMoving();
        }
    }

    @SuppressLint("Range")
    public void setZoneName() {
        // Ensure zone selection is reflected
        int i = 0;
        // Linear search for ZONA; when the loop ends without a match, i equals the count. With
        // adapter entries empty and TERR and ZONA BAR, ZONA becomes the first entry, here empty.
        for (i = 0; i < zonasAdapter.getCount(); i++) {
            if (zonasAdapter.getItem(i).equals(ZONA)) {
                ((Spinner) findViewById(R.id.plano_toolbar_zona)).setSelection(i);
                break;
            }
        }
        if (i == zonasAdapter.getCount()) {
            i = 0;
            ZONA = "";
            if (zonasAdapter.getCount() > 0) {
                ZONA = (String) zonasAdapter.getItem(0);
                ((Spinner) findViewById(R.id.plano_toolbar_zona)).setSelection(0);
            }
        }

        fpGenericDataSource ds = DataSourceFactory.createDataSource(null, "main");
        // Single quotes in the zone code are doubled before going into the query, so O'B becomes
        // O''B inside the literal.
        ds.setQuery("SELECT * from tm_Zonas where Codigo = '" + String.valueOf(ZONA).replace("'", "''") + "'");
        ds.activateDataConnection();
        advCursor c = ds.getCursor().getCursor();
        // A known zone takes its Nombre; an unknown one selects the empty entry and uses the
        // SIN_ZONA text.
        if (c.getCount() > 0) {
            c.moveToFirst();
            ((cAdvancedSpinner) findViewById(R.id.plano_toolbar_zona)).setSelection(zonasAdapter.getPosition(ZONA));
            NOMBREZONA = c.getString(c.getColumnIndex("Nombre"));
        } else {
            ((cAdvancedSpinner) findViewById(R.id.plano_toolbar_zona)).setSelection(zonasAdapter.getPosition(""));
            NOMBREZONA = cCommon.getLanguageString(R.string.SIN_ZONA);
        }
        DataSourceCloser.close(c, ds);

        // The plan is moved to the final ZONA.
        plan.setZoneAndSetMode(ZONA);
    }

    /**
     * Builds the Acciones popup. Drawer, email and cash movements are always offered; reprint,
     * fiche repas and gift follow region flags, the X report needs a local connection, and next
     * turn needs active turns and is captioned with the current turn code.
     */
    public void showActionsPopup() {
        actionsPopupBar = new fpActionBar(context);
        actionsPopupBar.setHorizontalAlign(fpActionBar.gsActionBarHorizontalAlign.Right);
        actionsPopupBar.setParentView(cGenericActivity.findActionBar(this));
        actionsPopupBar.setActionBarKind(fpActionBar.gsActionBarKindEnum.Windowed);
        actionsPopupBar.setIconPosition(fpActionBar.gsActionBarIconPosition.Top);
        if (pBasics.isLandscapeCashRegister()) {
            actionsPopupBar.setNumColumns(4);
            actionsPopupBar.setLandscapeEcrExtraWidth(true);
        } else actionsPopupBar.setNumColumns(2);
        actionsPopupBar.AddAction(CreateAction("ABRIRCAJON",
                cCommon.getLanguageString(R.string.Abrir_Cajon),
                cCommon.getDrawable(R.drawable.act_cajon), ""));
        if (fpRegionData.getConfigBoolean("REPRINT_TICKET"))
            actionsPopupBar.AddAction(CreateAction("REIMPRIMIR",
                    cCommon.getLanguageString(R.string.Reimprimir),
                    cCommon.getDrawable(R.drawable.act_reimprimir), ""));
        if (fpRegionData.getConfigBoolean("FICHE_REPAS"))
            actionsPopupBar.AddAction(CreateAction("FICHEREPAS",
                    cCommon.getLanguageString(R.string.FICHE_REPAS_BUTTON),
                    cCommon.getDrawable(R.drawable.act_reimprimir), ""));
        actionsPopupBar.AddAction(CreateAction("EMAIL",
                cCommon.getLanguageString(R.string.Enviar_last_email),
                cCommon.getDrawable(R.drawable.act_email1), ""));
        actionsPopupBar.AddAction(CreateAction("CAJA",
                cCommon.getLanguageString(R.string.Movimientos_Parte_de_Caja),
                cCommon.getDrawable(R.drawable.act_movcaja), ""));
        if (cCore.INSTANCE.getConnectionKind() == cCore.ConnectionKindEnum.local) {
            actionsPopupBar.AddAction(CreateAction("INFORMEX", cCommon.getLanguageString(R.string.VENTA_INFORME_X), cCommon.getDrawable(R.drawable.act_x), ""));
        }
        if (fpRegionData.getConfigBoolean("TICKET_REGALO"))
            actionsPopupBar.AddAction(CreateAction("TICKETREGALO",
                    cCommon.getLanguageString(R.string.Ticket_Regalo),
                    cCommon.getDrawable(R.drawable.act_ticketregalo), ""));
        if(cKdsCommon.isTurnoActivated()){

            actionsPopupBar.AddAction(CreateAction("NEXTTURNO",
                    currentZone + " " + cCommon.getLanguageString(R.string.KB_NEXT_TURNO), cCommon.getDrawable(R.drawable.act_x), ""));
        }
        actionsPopupBar.CreateVisualComponent();
        actionsPopupBar.Show();
    }


    // -----------------------------------------------------------------------------------------
    // ==================  Popup de acciones sobre pedidos externos  ============================
    // -----------------------------------------------------------------------------------------

    /**
     * Muestra el menú de acciones para un pedido externo.
     * Con cancelación solicitada: Aceptar, Denegar, Previsualizar.
     * Sin ella: Recuperar, Previsualizar, Eliminar, Proforma y Cobro Rápido (Entregar Pedido si ya está pagado).
     */
    public void showExternalOrderPopup(final TicketPending ticketSelected) {
        fpActionBar actionBar = new fpActionBar(context);
        actionBar.setHorizontalAlign(fpActionBar.gsActionBarHorizontalAlign.Left);
        actionBar.setOverrideHorizontal(false);
        actionBar.setActionBarKind(fpActionBar.gsActionBarKindEnum.Windowed);
        actionBar.setParentView(layoutActionsPDA);
        if (pBasics.isLandscapeCashRegister()) {
            actionBar.setNumColumns(4);
            actionBar.setLandscapeEcrExtraWidth(true);
        } else actionBar.setNumColumns(2);
        // The header shows the order code and the customer name.
        actionBar.setHeaderInfo(ticketSelected.getOrderCode() + " - " + ticketSelected.getCustomerName());
        actionBar.setIconPosition(fpActionBar.gsActionBarIconPosition.Top);

        // Paid and unpaid orders get the same actions, with only the last caption changing to
        // Entregar_Pedido when paid; a pending cancellation replaces the normal actions with
        // Accept, Deny and preview.
        if (!isTicketAlreadyPaid(ticketSelected)) {

            if (ticketSelected.getOrderCancellationRequested()) {

                fpAction fpa = fpAction.createAction("Accept", cCommon.getLanguageString(R.string.acceptcancellation), getResources().getDrawable(R.drawable.act_add), null);
                actionBar.AddAction(fpa);

                fpa = fpAction.createAction("Deny", cCommon.getLanguageString(R.string.denycancellation), getResources().getDrawable(R.drawable.act_cancel), null);
                actionBar.AddAction(fpa);

                fpa = fpAction.createAction("Previsualizar", cCommon.getLanguageString(R.string.Previsualizar), getResources().getDrawable(R.drawable.act_info), null);
                actionBar.AddAction(fpa);

            } else {

                fpAction fpa = fpAction.createAction("Recuperar", cCommon.getLanguageString(R.string.Recuperar), getResources().getDrawable(R.drawable.act_add), null);
                actionBar.AddAction(fpa);

                fpa = fpAction.createAction("Previsualizar", cCommon.getLanguageString(R.string.Previsualizar), getResources().getDrawable(R.drawable.act_info), null);
                actionBar.AddAction(fpa);

                fpa = fpAction.createAction("Eliminar", cCommon.getLanguageString(R.string.Eliminar), getResources().getDrawable(R.drawable.act_cancel), null);
                actionBar.AddAction(fpa);

                fpa = fpAction.createAction("Proforma", cCommon.getLanguageString(R.string.Proforma), getResources().getDrawable(R.drawable.act_proforma), null);
                actionBar.AddAction(fpa);

                fpa = fpAction.createAction("CobroRapido", cCommon.getLanguageString(R.string.Cobro_Rapido), getResources().getDrawable(R.drawable.act_precio), null);
                actionBar.AddAction(fpa);

            }
        } else {
            if (ticketSelected.getOrderCancellationRequested()) {

                fpAction fpa = fpAction.createAction("Accept", cCommon.getLanguageString(R.string.acceptcancellation), getResources().getDrawable(R.drawable.act_add), null);
                actionBar.AddAction(fpa);

                fpa = fpAction.createAction("Deny", cCommon.getLanguageString(R.string.denycancellation), getResources().getDrawable(R.drawable.act_cancel), null);
                actionBar.AddAction(fpa);

                fpa = fpAction.createAction("Previsualizar", cCommon.getLanguageString(R.string.Previsualizar), getResources().getDrawable(R.drawable.act_info), null);
                actionBar.AddAction(fpa);

            } else {
                fpAction fpa = fpAction.createAction("Recuperar", cCommon.getLanguageString(R.string.Recuperar), getResources().getDrawable(R.drawable.act_add), null);
                actionBar.AddAction(fpa);

                fpa = fpAction.createAction("Previsualizar", cCommon.getLanguageString(R.string.Previsualizar), getResources().getDrawable(R.drawable.act_info), null);
                actionBar.AddAction(fpa);

                fpa = fpAction.createAction("Eliminar", cCommon.getLanguageString(R.string.Eliminar), getResources().getDrawable(R.drawable.act_cancel), null);
                actionBar.AddAction(fpa);

                fpa = fpAction.createAction("Proforma", cCommon.getLanguageString(R.string.Proforma), getResources().getDrawable(R.drawable.act_proforma), null);
                actionBar.AddAction(fpa);

                fpa = fpAction.createAction("CobroRapido", cCommon.getLanguageString(R.string.Entregar_Pedido), getResources().getDrawable(R.drawable.act_precio), null);
                actionBar.AddAction(fpa);
            }

        }


        // Each action hides the bar and returns. Null terminal and number go to the handlers,
        // which work from the ticket object; Proforma and CobroRapido do not clear the toast
        // first.
        actionBar.setOnActionItemClickListener(new fpActionBar.OnActionItemClickListener() {
            @Override
            public void onItemClick(fpAction action) {
                if (action != null) {
                    if (pBasics.isEquals(action.getId(), "Accept")) {
                        cCommon.ClearFPOSTOAST();
                        acceptOrderCancellation(ticketSelected);
                        actionBar.Hide();
                        return;
                    }
                    if (pBasics.isEquals(action.getId(), "Deny")) {
                        cCommon.ClearFPOSTOAST();
                        denyOrderCancellation(ticketSelected);
                        actionBar.Hide();
                        return;
                    }
                    // Acciones no relacionadas con petición de cancelación
                    if (pBasics.isEquals(action.getId(), "Recuperar")) {
                        cCommon.ClearFPOSTOAST();
                        recoverTicket(true, null, null, ticketSelected);
                        actionBar.Hide();
                        return;
                    }
                    if (pBasics.isEquals(action.getId(), "Previsualizar")) {
                        cCommon.ClearFPOSTOAST();
                        showPopup(true, null, null, ticketSelected);
                        actionBar.Hide();
                        return;
                    }
                    if (pBasics.isEquals(action.getId(), "Eliminar")) {
                        cCommon.ClearFPOSTOAST();
                        deleteTicket(true, null, null, ticketSelected);
                        actionBar.Hide();
                        return;
                    }
                    if (pBasics.isEquals(action.getId(), "Proforma")) {
                        proformaTicket(true, null, null, ticketSelected);
                        actionBar.Hide();
                        return;
                    }
                    if (pBasics.isEquals(action.getId(), "CobroRapido")) {
                        fastPaymentTicket(true, null, null, ticketSelected);
                        actionBar.Hide();
                        return;
                    }
                }
            }
        });
        actionBar.CreateVisualComponent();
        actionBar.Show();
    }
    public boolean processing = false;

    /**
     * Asks pPayment whether the ticket can be finalized, and FastPaymentListener receives the
     * answer.
     */
    public void showFastPaymentContinue(sdTicket ticket) {
        pPayment.isReadyToFinalize(this, ticket,new FastPaymentListener(this, ticket));
    }
    /**
     * Performs the fast payment in the kind from getFastPaymentKind. Each branch takes the
     * semaphore or returns silently, fixes IMPRACTIVA, sets existing payments to D unless the
     * order is externally paid, adds the automatic tip, builds cFastPayment with drawer and
     * display, and finalizes; the result listener closes ports, reports the sale and releases the
     * semaphore.
     */
    public void showFastPaymentContinueStep2(sdTicket ticket) {
        cFastPayment fps;

        switch (this.getFastPaymentKind()) {


            case CreditCard:

                if (!operationSemaphore.tryAcquire()) {
                    return;
                }

                psCommon.INSTANCE.isExtendedLog();

                // IMPRACTIVA is written back as S when printing is forced, otherwise as its
                // current value, with empty treated as S.
                String printActive = fpConfigData.getConfig("CAJA", "IMPRACTIVA");
                if (!pBasics.isNotNullAndEmpty(printActive))
                    printActive = "S";

                fpConfigData.setConfig("CAJA", "IMPRACTIVA", cCommon.IsPrintingForced() ? "S" : printActive);

                // Unless the external order is already paid, existing payment lines are set to D
                // before the new payment.
                if (!this.isTicketExternalOrderPaid(ticket)) {
                    for (sdTicketPayment cDet : ticket.GetPagosTicket()) {
                        cDet.setEstado("D");
                    }
                }

                // calculateTip also adds the tip payment line; its value is kept for the sale
                // summary.
                double tip = calculateTip(ticket);
                final double cardTip = tip;

                com.selvorix.base.components.devices.fpBaseDevice paymediaGateway = dDevices.loadDevicePaymentGateway();
                // A configured gateway gets a fresh exporter bound to this activity; without one
                // the card payment runs with a null exporter.
                if (paymediaGateway!=null) {
                    paymentExporter = cExporterPaymentSkeleton.instantiatePayment(paymediaGateway.getDeviceModel().getDeviceCode(), paymediaGateway.getPort());
                    if (paymentExporter!=null) {
                        paymentExporter.startPaymentProcedure(this);
                        paymentExporter.mCallerActivity = this;
                    }
                } else {
                    paymentExporter = null;
                }

                final fpDeviceDrawer deviceCashDrawer = dDevices.loadDeviceDrawer();
                final fpDeviceCustomerDisplay deviceCustomerDisplay = dDevices.loadDeviceCustomerDisplay();

                fps = new cFastPayment(this, this.externalDeviceResultLauncher);
                fps.mEXPY = this.paymentExporter;
                fps.CTICKETPREVIEW = null;
                fps.DeviceDRA = deviceCashDrawer;
                fps.DeviceVFD = deviceCustomerDisplay;
                fps.RECOBRO = Boolean.FALSE;
                cMainObject.INSTANCE.setTICKET_COBRO(ticket);
                fps.TICKET = ticket;

                fps.setOnCobroRapidoListener(new cFastPayment.OnCobroRapidoListener() {
                    @Override
                    public void onResult(Object Sender, boolean Reloaded) {
                        if (deviceCashDrawer!=null) deviceCashDrawer.ClosePort();
                        if (deviceCustomerDisplay != null) deviceCustomerDisplay.ClosePort();
                        paymentExporter = null;
                        if (Reloaded) {

                            // After a reload the summary shows the total plus tip: total 25.00 and
                            // tip 2.50 give 27.50, formatted by cMain's number format.
                            cCommon.LAST_VALUE_COBRADO = cCommon.getLanguageString(R.string.Codigo_ultimo_ticket) + " " + cMain.getNFormat().format(TicketTotals.getTotal(ticket)+cardTip);

                            if (ticket != null) {
                                String cajaCobro = ticket.GetCabecera().getCaja();
                                int numero_ticket_cobro = TicketNumbers.getTicketNumber(ticket);
                                String numero_Invoice_cobro = cTicket.ObtenerInvoice(ticket);
                                double ImporteTot = cTicket.CalcularTotal(ticket);
                                double ImporteCambio = cTicket.CalcularCambio(ticket);
                                double ImportePropina = cTicket.GetPropina(ticket.GetCabecera());

                                showLastTendered(cajaCobro, numero_ticket_cobro, ImporteTot, ImportePropina, ImporteCambio, true, cCommon.LAST_VALUE_COBRADO, numero_Invoice_cobro, new pSales.iLastTenderedCallback() {
                                    @Override
                                    public void processed() {
                                    }
                                });
                            }

                        }

                        // Released whether or not the payment reloaded.
                        operationSemaphore.release();
                    }
                });

                // Preset from the header amount plus tip before finalizing; the listener
                // overwrites it with the computed total.
                cCommon.LAST_VALUE_COBRADO = cCommon.getLanguageString(R.string.Codigo_ultimo_ticket) + " " + cMain.getNFormat().format(ticket.GetCabecera().getImporte().doubleValue()+tip);
                // Externally paid orders finish as AlreadyCompleted instead of being charged.
                if (this.isTicketExternalOrderPaid(ticket)) {
                    fps.FinalizarFast(0.0, cFastPayment.FastCobroKindEnum.AlreadyCompleted);
                } else {
                    fps.FinalizarFast(0.0, cFastPayment.FastCobroKindEnum.CreditCard);
                }

                break;

            case Cash:

                if (!operationSemaphore.tryAcquire()) {
                    return;
                }

                printActive = fpConfigData.getConfig("CAJA", "IMPRACTIVA");
                if (!pBasics.isNotNullAndEmpty(printActive))
                    printActive = "S";

                fpConfigData.setConfig("CAJA", "IMPRACTIVA", cCommon.IsPrintingForced() ? "S" : printActive);

                if (!this.isTicketExternalOrderPaid(ticket)) {
                    for (sdTicketPayment cDet : ticket.GetPagosTicket()) {
                        cDet.setEstado("D");
                    }
                }

                tip = calculateTip(ticket);
                final double cashTip = tip;

                final fpDeviceDrawer drawer = dDevices.loadDeviceDrawer();
                final fpDeviceCustomerDisplay customerDisplay = dDevices.loadDeviceCustomerDisplay();

                fps = new cFastPayment(this, this.externalDeviceResultLauncher);
                fps.CTICKETPREVIEW = null;
                fps.DeviceDRA = drawer;
                fps.DeviceVFD = customerDisplay;
                fps.RECOBRO = Boolean.FALSE;
                cMainObject.INSTANCE.setTICKET_COBRO(ticket);
                fps.TICKET = ticket;

                fps.setOnCobroRapidoListener(new cFastPayment.OnCobroRapidoListener() {
                    @Override
                    public void onResult(Object Sender, boolean Reloaded) {
                        if (drawer!=null) drawer.ClosePort();
                        if (customerDisplay != null) customerDisplay.ClosePort();
                        if (Reloaded) {


                            // Cash payments also log a receipt entry built from the cash box and
                            // the ticket number.
                            StringBuilder builder = new StringBuilder("Terminal=");
                            TicketCashBoxUtils.appendCashBox(ticket, builder, "; Receipt=");
                            pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts,"Ticket cobrado", builder.append(ticket.GetCabecera().getNumticket()).toString());
                            cCommon.LAST_VALUE_COBRADO = cCommon.getLanguageString(R.string.Codigo_ultimo_ticket) + " " + cMain.getNFormat().format(TicketTotals.getTotal(ticket)+cashTip);

                            if (ticket != null) {
                                String cajaCobro = ticket.GetCabecera().getCaja();
                                int numero_ticket_cobro = TicketNumbers.getTicketNumber(ticket);
                                String numero_Invoice_cobro = cTicket.ObtenerInvoice(ticket);
                                double importe_ticket_cobro = cTicket.CalcularTotal(ticket);
                                double importe_ticket_return = cTicket.CalcularCambio(ticket);
                                double importe_ticket_propina = cTicket.GetPropina(ticket.GetCabecera());

                                showLastTendered(cajaCobro, numero_ticket_cobro, importe_ticket_cobro, importe_ticket_propina, importe_ticket_return, true, cCommon.LAST_VALUE_COBRADO, numero_Invoice_cobro, new pSales.iLastTenderedCallback() {
                                    @Override
                                    public void processed() {
                                    }
                                });
                            }


                        }
                        // The cash path also destroys any busy dialog under the lock before
                        // releasing the semaphore.
                        try {
                            synchronized (getLock()) {
                                inoutBusy.destroy(busyDialog);
                                busyDialog = null;
                            }
                        } catch (Exception e) {}
                        operationSemaphore.release();
                    }
                });

                cCommon.LAST_VALUE_COBRADO = cCommon.getLanguageString(R.string.Codigo_ultimo_ticket) + " " + cMain.getNFormat().format(ticket.GetCabecera().getImporte().doubleValue()+tip);

                if (this.isTicketExternalOrderPaid(ticket))
                    fps.FinalizarFast(0.0, cFastPayment.FastCobroKindEnum.AlreadyCompleted);
                else {
                    fps.FinalizarFast(0.0, cFastPayment.FastCobroKindEnum.Cash);
                }

                break;

        }

    }
    /**
     * Reports a finished sale. SHOWLASTRECEIPTPAYMENT A always shows the end-of-sale box, C shows
     * it only when the receipt was not printed, and anything else shows a toast and calls back at
     * once. The fast payments here pass printed true, so C means a toast for them.
     */
    public void showLastTendered(final String mTicketCaja, final int mTicketNumber, final double mInvoiceAmount, final double mInvoicePropina, final double mInvoiceReturn, final boolean printed, final String ultima_propina_str, final String mInvoiceNumber, final pSales.iLastTenderedCallback lastTenderedCallback) {
        String s = fpConfigData.getConfig("CAJA", "SHOWLASTRECEIPTPAYMENT");
        boolean mAvisoCobro = pBasics.isEquals("A", s);
        if (pBasics.isEquals("C", s) && !printed)
            mAvisoCobro = true;

        if (mAvisoCobro) {
            cEndSaleBox vacpo = new cEndSaleBox(context);
            vacpo.mTicketCaja = mTicketCaja;
            vacpo.mTicketNumber = mTicketNumber;
            vacpo.mInvoiceAmount = mInvoiceAmount;
            vacpo.mInvoicePropina = mInvoicePropina;
            vacpo.mInvoiceReturn = mInvoiceReturn;
            vacpo.mInvoiceNumber = mInvoiceNumber;
            vacpo.setOnDialogResult(new cEndSaleBox.OnDialogResult() {
                @Override
                public void onResult(Object Sender, cEndSaleBox.DialogResultEnum Result) {
                    // Only OK calls back; the other buttons run their action and leave the
                    // callback uncalled.
                    switch (Result) {
                        case OK:
                            if (lastTenderedCallback != null) lastTenderedCallback.processed();
                            break;
                        case CashDrawer:
                            openCashDrawer();
                            break;
                        case Reprint:
                            checkAndReprintTicket();
                            break;
                        case GermanPrint:
                            reprintLastTicket();
                            break;
                        case SendEmail:
                            sendLastTicketEmail();
                            break;
                        case Gift:
                            printGiftTicket();
                            break;
                        default:
                            break;
                    }
                }
            });
            vacpo.RunNoModal(this.findActionBar(this));
        } else {
            inoutToast.ShowSaleLongToast(ultima_propina_str);
            if (lastTenderedCallback != null) {
                lastTenderedCallback.processed();
            }
        }
    }


    /**
     * Resolves the seat, then shows the ticket read-only in a box; closing it destroys the preview
     * and nulls previewTicketView.
     */
    public void showPopup(final boolean openingForWrite,final String Caja,final Integer Numero, final TicketPending tp) {

        resolveTicketForMove(openingForWrite,tp, new CancellationCallback() {
            @Override
            public void onAccepted(String zCaja, int zNumero, TicketPending tp) {

                LayoutInflater li = (LayoutInflater) pPark.contextOf(pPark.this).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View _v = li.inflate(R.layout.vistaticketpreview, null);

                if (pBasics.isPlus8Inch()) {
                    int pad = pBasics.DPtoPixels(30);
                    LinearLayout l = (LinearLayout) _v;
                    l.setPadding(pad, 0, pad, 0);
                }

                LinearLayout bloqueplu = _v.findViewById(R.id.container);

                previewTicketView = new cTicketView(_v.getContext());
                previewTicketView.ReadOnly = true;
                previewTicketView.AllowKitchenManagement = false;
                previewTicketView.CreateVisualComponent(bloqueplu);
                previewTicketView.ShowTicket(zCaja, zNumero);

                new ContentBox("", 0, context, ContentBox.ContentBoxKind.Regular, psCommon.INSTANCE.getMasterLanguageString("Cerrar"), "*HIDE*", "*HIDE*", new ContentBox.OnDialogResult() {
                    @Override
                    public boolean onResult(View v, ContentBox.DialogResult result) {

                        if (pPark.getPreviewTicketView(pPark.this)!=null) {
                            previewTicketView.Destroy();
                        }
                        previewTicketView = null;

                        return true;
                    }

                }).setColor(psCommon.currentPragma.getContentBoxColor()).setCleanHeader(true).setInnerView(_v).setRemoveBodyPadding(true).setSize(ContentBox.ContentBoxSize.MaximizeHeight).RunNoModal();

            }

            @Override
            public void onUnlock(String zCaja, int zNumero, TicketPending tp) {
                unlockTicketFinal(zCaja,zNumero,tp);
            }
        });


    }

    /**
     * The three join-blocked methods show the same alert text.
     */
    public final void showJoinBlockedAlert() {

        pMessage.ShowMessage(this.context,
                cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"),
                cComponentsCommon.INSTANCE.getMasterLanguageString("TICKET_WITH_PAYMENTS_CANT_BE_JOINED"),pEnum.MessageKind.Alert);

    }
    /**
     * Needs UP_RESCATEBLOQUEADO; both callbacks of the seat resolve lead to unlockTicketFinal.
     */
    public void unlockTicket(final boolean openingForWrite,final String Caja,final Integer Numero, final TicketPending tp) {
        boolean isAllowed = cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_RESCATEBLOQUEADO);
        if (isAllowed) {
            this.resolveTicketForMove(openingForWrite,tp, new CancellationCallback() {
                @Override
                public void onAccepted(String zCaja, int zNumero, TicketPending tp) {
                    unlockTicketFinal(zCaja,zNumero,tp);
                }

                @Override
                public void onUnlock(String zCaja, int zNumero, TicketPending tp) {
                    unlockTicketFinal(zCaja,zNumero,tp);
                }
            });
        } else {
            inoutToast.ShowWarningToast(cCommon.getLanguageString(R.string.usuarionoautorizado));
        }

    }

    /**
     * Checks the permission again and asks for confirmation, naming the owner terminal of the
     * ticket; TicketUnlockDialogListener receives the ticket with its terminal and number.
     */
    public void unlockTicketFinal(final String Caja,final Integer Numero, final TicketPending tp) {
        boolean isAllowed = cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_RESCATEBLOQUEADO);
        if (isAllowed) {
            pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario),
                    cCommon.getLanguageString(R.string.deseadesbloquearticket)+
                            "\n"+cCommon.getLanguageString("Está en uso en el terminal")+ " " + tp.getOwner() + ".",
                    cMainObject.INSTANCE.getContext(), cCommon.getLanguageString("Aceptar"),
                    cCommon.getLanguageString("Cancelar"),
                    new TicketUnlockDialogListener(this, tp, Caja, Numero));
        } else {
            inoutToast.ShowWarningToast(cCommon.getLanguageString(R.string.usuarionoautorizado));
        }

    }

    public final void showJoinBlockedNotice() {
        pMessage.ShowMessage(this.context, cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("TICKET_WITH_PAYMENTS_CANT_BE_JOINED"), pEnum.MessageKind.Alert);
    }
    public final void showJoinBlockedInfo() {
        pMessage.ShowMessage(this.context, cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("TICKET_WITH_PAYMENTS_CANT_BE_JOINED"), pEnum.MessageKind.Alert);
    }

    /**
     * Any journey result other than Open closes the screen.
     */
    public final void closeIfJourneyNotOpen(syTickets.JourneyIsOpen result) {
        switch (result) {
            case Open:
                break;
            default:
                finish();
                break;
        }
    }

    /**
     * Only OK continues; any other answer drops the recovery.
     */
    public final void onAutoRecoveryConfirmed(TicketPending[] offlineTickets, Object o, pQuestion.DialogResult dialogResult) {
        if (dialogResult == pQuestion.DialogResult.OK)
            performAutoRecoveryStep2(offlineTickets);
    }

    /**
     * The enabled flag is first set to true and then overwritten by the enabled argument, so the
     * argument decides the final state. ID2 travels in infoExtra, and every action shares
     * popupActionListener, which sends it to doPopupAction.
     */
    public fpAction CreateAction(String ID, String title, Drawable image1, String ID2, boolean enabled) {
        fpAction a = new fpAction();
        a.setCode(ID);
        a.setCaption(title);
        a.setIsEnabled(true);
        a.setBitmapResource(image1);
        a.setToolBarAction(pEnum.ToolBarAction.Custom);
        a.addActionListener(popupActionListener);
        a.setIsEnabled(enabled);
        a.infoExtra = ID2;
        return a;
    }

    @Override
    public void menuCreated() {
    }
}
