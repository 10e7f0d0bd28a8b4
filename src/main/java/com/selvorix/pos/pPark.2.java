package com.selvorix.pos;
import android.content.Context;
import android.graphics.Color;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.cAdvancedSpinner;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.components.messages.ContentBox;
import com.selvorix.pos.commons.persistence.TicketPending;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.persistence.sdTicketLine;
import com.selvorix.pos.components.cTicketListAdapter;
import com.selvorix.pos.components.cZonasAdapter;
import com.selvorix.pos.components.cZonasContentAdapter;
import com.selvorix.pos.components.cZonasDesignAdapter;
import com.selvorix.pos.components.cZonasGridAdapter;
import com.selvorix.pos.components.dPlan;
import com.selvorix.pos.components.dTicketList;
import com.selvorix.pos.components.sales.cTicketView;
import com.selvorix.pos.components.scale.cScaleVisor;
import java.util.ArrayList;
import java.util.concurrent.Semaphore;

public class pPark extends cGenericActivity {
    public Context context;
    public dPlan plan;
    public dTicketList ticketList;
    public cTicketView ticketView;
    public cTicketView previewTicketView;
    public TicketPending pendingTicket;
    public Object externalDeviceResultLauncher;
    public Button actionButton;
    public String currentCode;
    public Integer currentCount;
    public TicketPending pendingTicket2;
    public PopupWindow popupWindow;

    public cTicketListAdapter listaticketsAdapter;

    public String ZONA = "";
    public cZonasAdapter zonasAdapter = null;
    public cZonasContentAdapter zonasContentAdapter = null;
    public cZonasGridAdapter zonasGridAdapter = null;
    public cZonasDesignAdapter zonasDesignAdapter = null;

    // true while the ticket list is shown instead of the plan
    public Boolean enabled = false;

    public String selectedZone = "";
    public String selectedTable = "";

    public boolean stateFlag = false;

    /**
     * A fair single permit, so operations on tickets run one at a time and in the order they were
     * requested.
     */
    public final Semaphore operationSemaphore = new Semaphore(1, true);

    public interface CancellationCallback{
        void onAccepted(String currentCode, int currentCount, TicketPending pendingTicket2);
        void onUnlock(String Zone, int Table, TicketPending pendingTicket);
    }

    private void setScreenView() {

        if (!pBasics.IsFullSize()) {
            createContent(R.layout.fpos_park_simple,R.string.listadeticketsabiertos);
        } else {
            createContent(R.layout.fpos_park,R.string.listadeticketsabiertos);
        }

        // With the scale model the screen always opens on the ticket list. This has to happen
        // before the view setup below reads the flag.
        if (fpConfigData.isScaleModelEnabled()) {
            enabled = true;
        }

        Display display;
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        display = wm.getDefaultDisplay();

        MountCabecera(context, null);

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

        listaticketsAdapter = new cTicketListAdapter(context);

        plan = new dPlan(context, listaticketsAdapter);
        plan.ParentActivity = this;
        plan.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        plan.setPadding(0, 0, 0, 0);
        plan.setOnPlanListener(new dPlan.OnPlanListener() {
            @Override
            public void onPuestoSelect(String currentZone, String position, TicketPending ticket) {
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

            @Override
            public void onTicketBeginMove(String zone, Integer numero, TicketPending ticket) {
                cCommon.ClearFPOSTOAST();
                // Starting a move first runs the ticket through processPending. Move mode begins
                // only once a ticket is accepted, and the accepted code, count and ticket are kept
                // in fields until onTicketEndMove.
                pPark.processPending(pPark.this, false, ticket, new CancellationCallback() {
                    @Override
                    public void onAccepted(String currentCode, int currentCount, TicketPending pendingTicket2) {
                        pPark.this.currentCode = currentCode;
                        pPark.this.currentCount = currentCount;
                        pPark.this.pendingTicket2 = pendingTicket2;
                        setIsMoving(true);
                    }

                    @Override
                    public void onUnlock(String zone, int numero, TicketPending ticket) {
                        unlockTicketFinal(zone, numero, ticket);
                    }
                });
            }

            // The ticket list adapter is refreshed after the move and before move mode is turned
            // off, so the plan shows the ticket at its new seat.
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

            @Override
            public void onJoinTableTickets(String zone, String table) {
                cCommon.ClearFPOSTOAST();
                joinTableTickets(zone,table);
            }

            // Keeps the grid/design spinner in step with the plan's own mode switch. value true
            // means design mode. The selection changes only when the spinner shows the other mode,
            // so its listener does not fire again when the two already agree.
            @Override
            public void onModeSelected(boolean value) {
                AdapterView<?> spinnerView = (cAdvancedSpinner) findViewById(R.id.plano_toolbar_gridbutton);
                if (spinnerView != null) {
                    int position = spinnerView.getSelectedItemPosition();
                    // Returns early when no design adapter exists or nothing is selected, because
                    // getItem needs both.
                    if (pPark.getZonesDesignAdapter(pPark.this)==null) return;
                    if (position<0) return;

                    cZonasDesignAdapter adapter = pPark.this.zonasDesignAdapter;
                    String seleccion = adapter.getItem(position);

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

        // Both views start hidden and are added to the same container. The block that reads the
        // enabled flag further down decides which one becomes visible.
        plan.setVisibility(View.GONE);
        layoutPlano.addView(plan);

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
        ticketList.setOnListaTicketsListener(new dTicketList.OnListaTicketsListener() {
            // The list has no seat context, so the selected zone and table are cleared. Seat-based
            // actions therefore do not reuse a seat picked earlier on the plan.
            @Override
            public void onTicketSelect(TicketPending value) {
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

            // Unlike the other list actions, this one does not clear the toast first.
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

            // Under the scale model a new ticket from the list passes false as the last argument,
            // while in other cases it passes true.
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

        cAdvancedSpinner zonas = (cAdvancedSpinner) findViewById(R.id.plano_toolbar_zona);
        if (!pBasics.IsFullSize()) zonas.setBackgroundResource(R.drawable.background_spinner);
        zonas.setAdapter(zonasAdapter);
        // Choosing a zone stores its text in ZONA before executeZoneSelection runs, which reads
        // the new value.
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
        zonas.setSpinnerEventsListener(new cAdvancedSpinner.OnSpinnerEventsListener() {
            // While any toolbar spinner dropdown is open, training mode is set on this activity,
            // and it is cleared when the dropdown closes. The same pair is used on all four
            // spinners.
            @Override
            public void onSpinnerOpened(Spinner spinner) {
                pPark.setTrainingMode(pPark.this, true);
            }

            @Override
            public void onSpinnerClosed(Spinner spinner) {
                pPark.setTrainingMode(pPark.this, false);
            }
        });

        cAdvancedSpinner contentbutton = (cAdvancedSpinner) findViewById(R.id.plano_toolbar_contentbutton);
        if (!pBasics.IsFullSize()) contentbutton.setBackgroundResource(R.drawable.background_spinner);
        contentbutton.setAdapter(zonasContentAdapter);
        contentbutton.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // These item strings are matched exactly. An item not listed here leaves the
                // plan's info kind unchanged.
                String seleccion = pPark.getZonesContentAdapter(pPark.this).getItem(position);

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

        cAdvancedSpinner gridbutton = (cAdvancedSpinner) findViewById(R.id.plano_toolbar_gridbutton);
        if (!pBasics.IsFullSize()) gridbutton.setBackgroundResource(R.drawable.background_spinner);
        gridbutton.setAdapter(zonasDesignAdapter);
        gridbutton.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                cCommon.ClearFPOSTOAST();
                String seleccion = pPark.getZonesDesignAdapter(pPark.this).getItem(position);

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

        cAdvancedSpinner kindbutton = (cAdvancedSpinner) findViewById(R.id.plano_toolbar_kindbutton);
        if (!pBasics.IsFullSize()) kindbutton.setBackgroundResource(R.drawable.background_spinner);
        kindbutton.setAdapter(zonasGridAdapter);
        kindbutton.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                cCommon.ClearFPOSTOAST();
                String seleccion = pPark.getZonesGridAdapter(pPark.this).getItem(position);

                // Switching the kind swaps plan and list. Exactly one of them is visible at a
                // time, and enabled tracks which one is shown. The grid and content spinners only
                // apply to the plan, so they are hidden for the list.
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

        // The cancel button ends move mode without moving, which discards the pending move.
        actionButton = (Button) findViewById(R.id.plano_toolbar_cancelmove);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cCommon.ClearFPOSTOAST();setIsMoving(false);
            }
        });
        actionButton.setTextColor(Color.WHITE);
        if (pBasics.IsFullSize()) actionButton.setText(cCommon.getLanguageString(R.string.Cancelar));

        // Sets up the first view from the flag chosen above. The kind spinner selection is set as
        // well so it matches the view; otherwise its listener could later switch to the other
        // view. The spinner listener may run again for this selection and repeat the same
        // visibility change, which does no harm.
        if (enabled) {
            enabled = true;
            plan.setVisibility(View.GONE);
            ticketList.setVisibility(View.VISIBLE);
            ticketList.SetZonaAndRefresh(ZONA);
            // getPosition returns -1 when the adapter has no "List" entry, and that value is
            // passed straight to setSelection.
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

        if (pBasics.IsFullSize()) {
            // The read-only preview exists only in the full-size layout. Elsewhere ticketView
            // stays null, which is why the seat and list handlers check it before use.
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

        // Both orientations run the same resize. A shown full-size popup is capped at 500 px wide
        // and loses 50 px of width and 150 px of height. Example: a 1280x800 display gives
        // 500x650, and a 480x800 display gives 430x650. On small screens the popup fills the whole
        // display.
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

        // The configured default zone is used only without the scale model. An empty or null
        // setting keeps the current ZONA, which starts as "".
        if (!fpConfigData.isScaleModelEnabled()) {
            String tempZone=fpConfigData.getConfig("CLNT","ZONAPORDEFECTO");
            if (pBasics.isNotNullAndEmpty(tempZone)) ZONA=tempZone;
            setZoneName();
        }

        CreateVisualComponent();
        SetPlanoActions();
    }

    /**
     * These dialog checks always allow the result.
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

    public static Object getLock(pPark instance) { return instance.externalDeviceResultLauncher; }

    public static boolean dialogAlwaysAllowedThird(View dialog, ContentBox.DialogResult result) {
        return true;
    }

    /**
     * Chooses which open ticket a move acts on. Zoned tickets from the plan (safe false) with more
     * than one ticket on the same seat need the user to pick one, so selectOneOrderPopup runs and
     * callback.onAccepted is left to that popup. With zero or one ticket on the seat, or a ticket
     * without zone, or a call from the list (safe true), the given ticket is accepted at once.
     * Example: two tickets on table 4 of a zone give a size of 2 and open the popup; one ticket
     * gives 1 and goes straight to onAccepted.
     */
    public final void resolveTicketForMove(boolean safe,TicketPending pendingTicket,CancellationCallback callback) {
        if (pBasics.isNotNullAndEmpty(pendingTicket.getZone()) && !safe) {
            ArrayList<TicketPending> tickets = listaticketsAdapter.getTicketsBySeat(pendingTicket.getZone(),pendingTicket.getTable());
            // An empty result counts the same as a single ticket here, so a seat lookup that
            // returns nothing still accepts the passed ticket.
            if (!(tickets.size()>1)) {
                callback.onAccepted(pendingTicket.getTerminal(), pendingTicket.getTicketNumber(), pendingTicket);
                return;
            }
            selectOneOrderPopup(tickets, callback);
        } else {
            callback.onAccepted(pendingTicket.getTerminal(), pendingTicket.getTicketNumber(), pendingTicket);
        }
    }

}
