package com.selvorix.pos;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.selvorix.base.common.advCursor;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pLoggerConsole;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.cAdvancedSpinner;
import com.selvorix.base.components.fpActionBar;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.DataSourceCloser;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.data.fpRegionData;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory;
import com.selvorix.components.messages.ContentBox;
import com.selvorix.pos.commons.persistence.TicketPending;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.syncro.syTickets;
import com.selvorix.pos.components.cZonasAdapter;
import com.selvorix.pos.components.dPlan;
import com.selvorix.pos.components.dTicketListPopup;
import com.selvorix.pos.components.sales.cTicketViewAdapterV3;
import com.selvorix.pos.database.cDBUsers;
import com.selvorix.pos.exporters.kds.v1.common.cKdsCommon;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Controlador de la vista "Park" (plano / aparcamiento).
 * Gestiona el plano, las zonas, los tickets en pausa y las acciones sobre tickets.
 */
public class pPark extends cGenericActivity {
    public Context context;
    public String ZONA = "";
    public String NOMBREZONA = "";
    public cZonasAdapter zonasAdapter = null;
    public dPlan plan;
    public boolean planFlag = false;
    public fpActionBar actionBar10;
    public boolean isSaving = false;
    public Button actionButton;
    public String currentZone = "";


    protected boolean IS_RECOVERING = false;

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
        String AUTORECOVER = fpConfigData.getConfig("CAJA", "AUTORECOVER");

        // A null or empty AUTORECOVER is treated as "N". Without this, the switch on a null String
        // would throw a NullPointerException.
        if (!pBasics.isNotNullAndEmpty(AUTORECOVER)) AUTORECOVER = "N";

        // Only the exact values "S" and "A" start a recovery. Any other value falls to the default
        // branch and does nothing.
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
     * Carga la lista de tickets en pausa y delega el resto del flujo a performAutoRecoveryStep1().
     * El hilo se ejecuta con run(), es decir, en el hilo actual.
     *
     * @param askConfirmation true = pide confirmación via pQuestion; false = recupera directamente sin preguntar.
     */
    public void performAutoRecoveryStep0(boolean askConfirmation) {
        // Because run() is called instead of start(), the list request begins on the calling
        // thread. The callback then runs whenever syTickets delivers the result.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The list is requested for the current training mode, so training and real
                // tickets are not mixed. A null result ends the flow silently.
                syTickets.getTicketTableList(cMainObject.INSTANCE.getTRAINING(), p -> {
                    if (p != null) {
                        // Only tickets that pass filterParkedTickets() reach the next step. The
                        // confirmation question and the later steps never see the unfiltered list.
                        performAutoRecoveryStep1(askConfirmation, filterParkedTickets(p));
                    }
                });
            }
        }).run();
    }

    /**
     * Tercera función de la recuperación automática.
     * Recibe la lista de tickets cargada en performAutoRecoveryStep0().
     * Si askConfirmation es true, muestra un cuadro de diálogo (pQuestion.RunNoModal) y delega
     * la respuesta del usuario en onAutoRecoveryAnswer().
     * Si askConfirmation es false, delega directamente en performAutoRecoveryStep2() sin interacción.
     *
     * @param askConfirmation true para mostrar el diálogo de confirmación; false para continuar sin preguntar.
     * @param p Lista de tickets recuperada desde la base de datos.
     */
    public void performAutoRecoveryStep1(boolean askConfirmation, TicketPending[] p) {
        // An empty or null list stops the flow here. With nothing to recover, no dialog is shown
        // and nothing is opened.
        if (p == null || p.length == 0) return;
        // This final reference is what the dialog lambda captures. onAutoRecoveryAnswer() receives
        // the same array that was counted for the title.
        final TicketPending[] pReference = p;
        if(askConfirmation) {
            // The singular or plural text is chosen from the list length. For example, 1 ticket
            // uses AUTORECOVER_1_RECEIPT and 3 tickets use AUTORECOVER_N_RECEIPTS.
            String title_string = p.length == 1 ? psCommon.INSTANCE.getMasterLanguageString("AUTORECOVER_1_RECEIPT") : psCommon.INSTANCE.getMasterLanguageString("AUTORECOVER_N_RECEIPTS");
            pQuestion.RunNoModal(psCommon.INSTANCE.getMasterLanguageString("AUTORECOVER"), title_string, this, (data, result) -> onAutoRecoveryAnswer(pReference, data, result));
        } else {
            performAutoRecoveryStep2(pReference);
        }
    }

    /**
     * Cuarta función de la recuperación automática.
     * Con los tickets filtrados (allowedTickets), decide qué camino seguir según el número de tickets:
     *   - Si hay exactamente 1: llama directamente a recoverTicket() sin mostrar ningún listado.
     *   - Si hay más de 1: abre el popup de selección selectOneOrderPopup() para que el usuario elija cuál recuperar.
     * Si la lista está vacía, no hace nada.
     *
     * @param allowedTickets Lista de tickets ya filtrada por filterParkedTickets().
     */
    public void performAutoRecoveryStep2(TicketPending[] allowedTickets) {
        // The guard is repeated because this step can also be reached from the confirmation
        // answer, not only from step 1.
        if (allowedTickets == null || allowedTickets.length == 0) return;

        // With a single ticket it is recovered directly, and the selection popup is never shown.
        if (allowedTickets.length == 1) {
            // Passing null as ticketSelected makes recoverTicket() take its direct branch. That
            // branch sends only the terminal and the number to pSales, without the external-order
            // extras.
            recoverTicket(true, allowedTickets[0].getTerminal(), Integer.valueOf(allowedTickets[0].getTicketNumber()), null);
            return;
        } else {
            // The array is copied into a new ArrayList because the popup takes an ArrayList.
            // Arrays.asList alone returns a fixed-size list, not an ArrayList.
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

    // -----------------------------------------------------------------------------------------
    // =====================  Interfaces y clases auxiliares  ==================================
    // -----------------------------------------------------------------------------------------

    /**
     * Callback de la selección de un ticket: aceptar la selección o desbloquear el ticket.
     */
    public interface CancellationCallback {
        void onAccepted(String terminal, int ticketNumber, TicketPending ticketSelected);

        void onUnlock(String terminal, int ticketNumber, TicketPending ticketSelected);
    }

    /**
     * Shows a proforma for the ticket. The permission check comes first, so an unauthorised user
     * gets a warning and no ticket is resolved or read.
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
                // The adapter reads the ticket asynchronously. invokeM1 runs only when
                // onTicketReaded delivers a non-null ticket.
                cTicketViewAdapter = new cTicketViewAdapterV3(pPark.this.getBaseContext(), Boolean.TRUE);
                cTicketViewAdapter.setOnProductoTicketListener(new cTicketViewAdapterV3.OnProductoTicketListener() {

                    @Override
                    public void onTicketReaded(sdTicket ticket) {
                        if (ticket != null) {
                            invokeM1(pPark.this, ticket);
                        }
                    }

                    @Override
                    public void onTicketChanged(sdTicket ticket) {

                    }
                });

                // go() is called after the listener is attached, so the read result cannot arrive
                // before there is a listener to receive it.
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
        // Only external orders can count as paid here. Any other ticket returns false, whatever
        // its paid flag says.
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
            // A missing or empty "OrderIsPaid" value counts as unpaid. Only the value "true"
            // counts as paid.
            return pBasics.isNotNullAndEmpty(t.GetInfoExtraTicketValue("OrderIsPaid")) && pBasics.isEquals(t.GetInfoExtraTicketValue("OrderIsPaid"), "true");
        }
        return false;
    }

    /**
     * Abre pSales con el ticket indicado.
     * El control de IS_RECOVERING evita lanzamientos duplicados si el usuario pulsa rápido.
     */
    public void recoverTicket(boolean isPDA, final String terminal, final Integer number, final TicketPending ticketSelected) {
        // While IS_RECOVERING is set, further calls return at once. This keeps a fast double tap
        // from opening pSales twice.
        if (IS_RECOVERING) return;

        if (ticketSelected != null) {
            // Con ticketSelected disponible: pasar los datos del ticket a pSales directamente
            resolveTicketForMove(isPDA, ticketSelected, new CancellationCallback() {
                @Override
                public void onAccepted(String terminal, int ticketNumber, TicketPending ticketSel) {
                    // The guard is raised only once resolveTicketForMove accepts. A rejected or
                    // unlocked ticket leaves it down, so another try stays possible.
                    IS_RECOVERING = true;
                    pLoggerConsole.d("TESTSALES", "Recovering Ticket");
                    Intent intm = new Intent(pPark.this, pSales.class);
                    intm.putExtra("CAJA", terminal);
                    intm.putExtra("CODIGO", ticketNumber);
                    // The external-order extras are added only in this branch. A recovery by
                    // terminal and number alone never carries them.
                    if (ticketSel.isExternalOrder()) {
                        intm.putExtra("IS_EXTERNAL_ORDER", true);
                        intm.putExtra("IS_EXTERNAL_ORDER_PAID", ticketSel.isPaid());
                    }
                    // Request code 10 is how the result from pSales is told apart when it returns
                    // to this activity.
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
        // Only the exact value "S" enables multiple tickets. A null, empty or any other value
        // reads as false.
        return pBasics.isEquals("S", fpConfigData.getConfig("CAJA", "MULTITICKET"));
    }


    /**
     * Popup para que el usuario elija un ticket cuando hay varios.
     * La selección o el desbloqueo de un ticket se devuelve al callback y cierra el popup.
     */
    public void selectOneOrderPopup(ArrayList<TicketPending> tickets, final CancellationCallback callback) {

        // The inflater comes from the context field, so context must be set before this popup is
        // opened.
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View sView = inflater.inflate(R.layout.vistaselectticket, null);
        // On screens of 8 inches or more, 30 dp of side padding keeps the list from spanning the
        // full width.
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
        sListaPlanoView.setOverScrollMode(1);

        ((LinearLayout) sView.findViewById(R.id.container)).addView(sListaPlanoView);

        ContentBox.ContentBoxSize boxSize;
        // Smaller screens get a popup maximised in both directions. Larger screens get one
        // maximised only in height.
        if (!pBasics.isPlus8Inch())
            boxSize = ContentBox.ContentBoxSize.MaximizeAll;
        else
            boxSize = ContentBox.ContentBoxSize.MaximizeHeight;

        // The box is built with "Cerrar" as its only visible label. Picking a ticket or unlocking
        // one also closes it, from the list listener below.
        final ContentBox contentBox = new ContentBox("", 0, context, ContentBox.ContentBoxKind.Regular, psCommon.INSTANCE.getMasterLanguageString("Cerrar"), "*HIDE*", "*HIDE*", new ParkDialogResultCallback(0)).
                setColor(psCommon.currentPragma.getContentBoxColor()).setCleanHeader(true).setInnerView(sView).setRemoveBodyPadding(true).setSize(boxSize);
        contentBox.RunNoModal();

        // The listener is attached after RunNoModal(). Since the call does not block, the list
        // still receives the listener before the user can tap.
        sListaPlanoView
                .setOnListaTicketsListener(new dTicketListPopup.OnListaTicketsListener() {
                    @Override
                    public void onTicketSelect(final String terminal, final int numero, final TicketPending ticketSelected) {
                        // The callback runs before Close(), so the caller acts on the selection
                        // while the popup is still open.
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
        // isSaving mirrors the moving mode, so it stays true for as long as the plan is being
        // rearranged.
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
        // Selects the spinner row whose item equals ZONA. If there is no match, the loop ends with
        // i equal to the item count.
        for (i = 0; i < zonasAdapter.getCount(); i++) {
            if (zonasAdapter.getItem(i).equals(ZONA)) {
                ((Spinner) findViewById(R.id.plano_toolbar_zona)).setSelection(i);
                break;
            }
        }
        // When ZONA is not found, the first zone is used instead. If there are no zones at all,
        // ZONA becomes "".
        if (i == zonasAdapter.getCount()) {
            i = 0;
            ZONA = "";
            if (zonasAdapter.getCount() > 0) {
                ZONA = (String) zonasAdapter.getItem(0);
                ((Spinner) findViewById(R.id.plano_toolbar_zona)).setSelection(0);
            }
        }

        fpGenericDataSource ds = DataSourceFactory.createDataSource(null, "main");
        // Single quotes in the code are doubled to keep the SQL literal intact. For example,
        // O'Neil becomes O''Neil.
        ds.setQuery("SELECT * from tm_Zonas where Codigo = '" + String.valueOf(ZONA).replace("'", "''") + "'");
        ds.activateDataConnection();
        advCursor c = ds.getCursor().getCursor();
        // A code with no row in tm_Zonas shows the SIN_ZONA text and selects the "" entry of the
        // adapter.
        if (c.getCount() > 0) {
            c.moveToFirst();
            ((cAdvancedSpinner) findViewById(R.id.plano_toolbar_zona)).setSelection(zonasAdapter.getPosition(ZONA));
            NOMBREZONA = c.getString(c.getColumnIndex("Nombre"));
        } else {
            ((cAdvancedSpinner) findViewById(R.id.plano_toolbar_zona)).setSelection(zonasAdapter.getPosition(""));
            NOMBREZONA = cCommon.getLanguageString(R.string.SIN_ZONA);
        }
        // The cursor and data source are closed before the plan is updated, so no cursor stays
        // open afterwards.
        DataSourceCloser.close(c, ds);

        // Unlike setIsMoving(), this line does not check plan for null, so plan must already be
        // created when this method is called.
        plan.setZoneAndSetMode(ZONA);
    }

    public void showActionsPopup() {
        actionBar10 = new fpActionBar(context);
        actionBar10.setHorizontalAlign(fpActionBar.gsActionBarHorizontalAlign.Right);
        actionBar10.setParentView(cGenericActivity.findActionBar(this));
        actionBar10.setActionBarKind(fpActionBar.gsActionBarKindEnum.Windowed);
        actionBar10.setIconPosition(fpActionBar.gsActionBarIconPosition.Top);
        // Landscape cash registers show 4 columns with extra width. Every other device shows 2
        // columns.
        if (pBasics.isLandscapeCashRegister()) {
            actionBar10.setNumColumns(4);
            actionBar10.setLandscapeEcrExtraWidth(true);
        } else actionBar10.setNumColumns(2);
        actionBar10.AddAction(CreateAction("ABRIRCAJON",
                cCommon.getLanguageString(R.string.Abrir_Cajon),
                cCommon.getDrawable(R.drawable.act_cajon), ""));
        // Reprint, Fiche repas and gift ticket appear only when their region config flag is
        // enabled.
        if (fpRegionData.getConfigBoolean("REPRINT_TICKET"))
            actionBar10.AddAction(CreateAction("REIMPRIMIR",
                    cCommon.getLanguageString(R.string.Reimprimir),
                    cCommon.getDrawable(R.drawable.act_reimprimir), ""));
        if (fpRegionData.getConfigBoolean("FICHE_REPAS"))
            actionBar10.AddAction(CreateAction("FICHEREPAS",
                    cCommon.getLanguageString(R.string.FICHE_REPAS_BUTTON),
                    cCommon.getDrawable(R.drawable.act_reimprimir), ""));
        actionBar10.AddAction(CreateAction("EMAIL",
                cCommon.getLanguageString(R.string.Enviar_last_email),
                cCommon.getDrawable(R.drawable.act_email1), ""));
        actionBar10.AddAction(CreateAction("CAJA",
                cCommon.getLanguageString(R.string.Movimientos_Parte_de_Caja),
                cCommon.getDrawable(R.drawable.act_movcaja), ""));
        // The X report is offered only when the connection kind is local.
        if (cCore.INSTANCE.getConnectionKind() == cCore.ConnectionKindEnum.local) {
            actionBar10.AddAction(CreateAction("INFORMEX", cCommon.getLanguageString(R.string.VENTA_INFORME_X), cCommon.getDrawable(R.drawable.act_x), ""));
        }
        if (fpRegionData.getConfigBoolean("TICKET_REGALO"))
            actionBar10.AddAction(CreateAction("TICKETREGALO",
                    cCommon.getLanguageString(R.string.Ticket_Regalo),
                    cCommon.getDrawable(R.drawable.act_ticketregalo), ""));
        // The next-turn action exists only while turns are activated. Its label is prefixed with
        // currentZone.
        if(cKdsCommon.isTurnoActivated()){

            actionBar10.AddAction(CreateAction("NEXTTURNO",
                    currentZone + " " + cCommon.getLanguageString(R.string.KB_NEXT_TURNO), cCommon.getDrawable(R.drawable.act_x), ""));
        }
        actionBar10.CreateVisualComponent();
        actionBar10.Show();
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
        // This action bar is attached to layoutActionsPDA, not to the activity action bar used by
        // showActionsPopup().
        actionBar.setParentView(layoutActionsPDA);
        if (pBasics.isLandscapeCashRegister()) {
            actionBar.setNumColumns(4);
            actionBar.setLandscapeEcrExtraWidth(true);
        } else actionBar.setNumColumns(2);
        actionBar.setHeaderInfo(ticketSelected.getOrderCode() + " - " + ticketSelected.getCustomerName());
        actionBar.setIconPosition(fpActionBar.gsActionBarIconPosition.Top);

        // The paid and unpaid branches offer the same actions. The only difference is that a paid
        // order's CobroRapido shows Entregar_Pedido instead of Cobro_Rapido.
        if (!isTicketAlreadyPaid(ticketSelected)) {

            // A pending cancellation request limits the menu to accepting it, denying it or
            // previewing the order.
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


        actionBar.setOnActionItemClickListener(new fpActionBar.OnActionItemClickListener() {
            @Override
            public void onItemClick(fpAction action) {
                // The ids are checked one by one, and each match hides the bar and returns.
                // Proforma and CobroRapido do not clear the toast first.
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
                        // The terminal and number are passed as null, so recoverTicket() resolves
                        // them from ticketSelected through its first branch.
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

}
