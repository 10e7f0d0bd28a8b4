/*
 * Shows pending tickets in a RecyclerView driven by a caller-supplied adapter, and turns taps and
 * long presses on its rows into calls on one OnListaTicketsListener. The constructor installs a
 * selection listener on the adapter. A tap opens a Desbloquear-only fpActionBar for owned tickets,
 * runs the configured default action for other tickets, or asks for a new ticket when the ticket
 * is null. A long press reports the selection first and then opens a fuller action menu. Menu
 * choices are matched by action id and routed through the public dispatcher methods. Zone and
 * name-filter setters update state and call the adapter's Refresh.
 */
package com.selvorix.pos.components;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.components.fpActionBar;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.commons.persistence.TicketPending;

public class dTicketList extends RecyclerView {

    /**
     * Match-parent width and wrap-content height, anchored to the bottom of a FrameLayout.
     */
    public static final FrameLayout.LayoutParams ZOOM_PARAMS = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT,Gravity.BOTTOM);


    /**
     * Set once by the constructor and read back through contextOf when action bars are built
     * inside the anonymous listener.
     */
    public Context context;
    public Activity ParentActivity;
    /**
     * The constructor replaces this default with its argument and immediately calls
     * setSelectionListener on it, so a null adapter cannot be used.
     */
    public cTicketListAdapter ticketListAdapter = null;
    /**
     * Compared by SetZona to decide whether a refresh is needed; both zone setters store null as
     * an empty string.
     */
    public String zone = "*erieq";
    /**
     * Null until setOnListaTicketsListener is called; every dispatcher checks it, so without a
     * listener a menu choice only hides its bar.
     */
    public OnListaTicketsListener listener = null;

    /**
     * Each tap or long press builds a new fpActionBar from scratch, so the menu reflects the
     * ticket's owner, paid and cancellation state at the moment of the press.
     */
    public dTicketList(Context context, cTicketListAdapter ticketListAdapter) {
        super(context);
        this.context=context;
        this.setFocusable(true);
        this.ticketListAdapter = ticketListAdapter;
        setAdapter(this.ticketListAdapter);
        this.ticketListAdapter.setSelectionListener(new cTicketListAdapter.ISelectionListener() {
            @Override
            public void onClick(final TicketPending ticket, int position) {
                // Runs before every branch, including the null-ticket branch.
                cCommon.ClearFPOSTOAST();
                if (ticket!=null) {

                    // A ticket whose owner pBasics.isNotNullAndEmpty accepts gets only the
                    // Desbloquear menu; every other non-null ticket goes to the default action.
                    if (pBasics.isNotNullAndEmpty(ticket.getOwner())) {
                        // contextOf returns the same context field that the long-press path reads
                        // directly.
                        fpActionBar instance = new fpActionBar(contextOf(dTicketList.this));
                        instance.setHorizontalAlign(fpActionBar.gsActionBarHorizontalAlign.Left);
                        instance.setOverrideHorizontal(false);
                        instance.setActionBarKind(fpActionBar.gsActionBarKindEnum.Windowed);
                        // Uses three columns when pBasics.isLandscapeCashRegister is true and two
                        // otherwise.
                        if (pBasics.isLandscapeCashRegister()==true)
                            instance.setNumColumns(3);
                        else
                            instance.setNumColumns(2);
                        instance.setIconPosition(fpActionBar.gsActionBarIconPosition.Top);
                        instance.setParentView(dTicketList.this);

                        // The id "Desbloquear" must match the string the click handler compares
                        // against; the visible label comes from the language string resource.
                        instance.AddAction(fpAction.createAction("Desbloquear",cCommon.getLanguageString(R.string.Desbloquear),getResources().getDrawable(R.drawable.act_add),null));

                        // The final ticket parameter is captured here, and the bar hides itself
                        // only after the matching action has been dispatched.
                        instance.setOnActionItemClickListener(new fpActionBar.OnActionItemClickListener() {
                            @Override
                            public void onItemClick(fpAction fpAction) {
                                if (fpAction!=null) {
                                    if (pBasics.isEquals(fpAction.getId(),"Desbloquear")) {
                                        DesbloqueaTicket(ticket);
                                        instance.Hide();
                                    }
                                }
                            }
                        });
                        // The visual component is created only after the actions and the click
                        // listener are in place, and then the bar is shown.
                        instance.CreateVisualComponent();
                        instance.Show();
                    } else {
                        // defaultActionRecovers is false only when PUESTODEFAULTACTION equals "P",
                        // and then every tap previews. Under any other value a paid ticket is
                        // previewed and an unpaid one is recovered; for example, an unpaid
                        // owner-less ticket goes to RecuperaTicket.
                        if (defaultActionRecovers(dTicketList.this)==false) {
                            PrevisualizaTicket(ticket);
                        } else {
                            if (ticket.isPaid()==true)
                                PrevisualizaTicket(ticket);
                            else
                                RecuperaTicket(ticket);
                        }
                    }
                } else
                    NuevoTicket("","");
            }

            @Override
            public boolean onLongClick(final TicketPending ticket, int position) {
                cCommon.ClearFPOSTOAST();
                // The listener receives onTicketSelect before any menu is built, even when the
                // ticket is null.
                if (listener!=null)
                    listener.onTicketSelect(ticket);
                if (ticket!=null) {

                    // The negated test sends owner-less tickets to the full menu and owned tickets
                    // to the Desbloquear-only menu in the else branch.
                    if (!pBasics.isNotNullAndEmpty(ticket.getOwner())) {

                        final fpActionBar instance = new fpActionBar(context);
                        instance.setHorizontalAlign(fpActionBar.gsActionBarHorizontalAlign.Left);
                        instance.setOverrideHorizontal(false);
                        instance.setActionBarKind(fpActionBar.gsActionBarKindEnum.Windowed);
                        // On a landscape cash register the long-press menu uses four columns plus
                        // setLandscapeEcrExtraWidth; otherwise it uses two columns.
                        if (pBasics.isLandscapeCashRegister()==true) {
                            instance.setNumColumns(4);
                            instance.setLandscapeEcrExtraWidth(true);
                        }
                        else
                            instance.setNumColumns(2);
                        instance.setIconPosition(fpActionBar.gsActionBarIconPosition.Top);
                        instance.setParentView(dTicketList.this);

                        // The paid and unpaid branches add the same action ids. Only the label of
                        // CobroRapido differs: R.string.Cobro_Rapido when unpaid and
                        // R.string.Entregar_Pedido when paid. Both route to CobroRapidoTicket.
                        if (ticket.isPaid()==false) {
                            // A pending cancellation request replaces the five normal actions with
                            // Accept, Deny and Previsualizar, whether or not the ticket is paid.
                            if (ticket.getOrderCancellationRequested()) {
                                instance.AddAction(fpAction.createAction("Accept",cCommon.getLanguageString(R.string.acceptcancellation),getResources().getDrawable(R.drawable.act_add),null));
                                instance.AddAction(fpAction.createAction("Deny",cCommon.getLanguageString(R.string.denycancellation),getResources().getDrawable(R.drawable.act_cancel),null));
                                instance.AddAction(fpAction.createAction("Previsualizar", cCommon.getLanguageString(R.string.Previsualizar), getResources().getDrawable(R.drawable.act_info), null));
                            } else {
                                instance.AddAction(fpAction.createAction("Recuperar", cCommon.getLanguageString(R.string.Recuperar), getResources().getDrawable(R.drawable.act_add), null));
                                instance.AddAction(fpAction.createAction("Previsualizar", cCommon.getLanguageString(R.string.Previsualizar), getResources().getDrawable(R.drawable.act_info), null));
                                instance.AddAction(fpAction.createAction("Eliminar", cCommon.getLanguageString(R.string.Eliminar), getResources().getDrawable(R.drawable.act_cancel), null));
                                instance.AddAction(fpAction.createAction("Proforma", cCommon.getLanguageString(R.string.Proforma), getResources().getDrawable(R.drawable.act_proforma), null));
                                instance.AddAction(fpAction.createAction("CobroRapido", cCommon.getLanguageString(R.string.Cobro_Rapido), getResources().getDrawable(R.drawable.act_precio), null));
                            }
                        } else {
                            if (ticket.getOrderCancellationRequested()) {
                                instance.AddAction(fpAction.createAction("Accept",cCommon.getLanguageString(R.string.acceptcancellation),getResources().getDrawable(R.drawable.act_add),null));
                                instance.AddAction(fpAction.createAction("Deny",cCommon.getLanguageString(R.string.denycancellation),getResources().getDrawable(R.drawable.act_cancel),null));
                                instance.AddAction(fpAction.createAction("Previsualizar", cCommon.getLanguageString(R.string.Previsualizar), getResources().getDrawable(R.drawable.act_info), null));
                            } else {
                                instance.AddAction(fpAction.createAction("Recuperar", cCommon.getLanguageString(R.string.Recuperar), getResources().getDrawable(R.drawable.act_add), null));
                                instance.AddAction(fpAction.createAction("Previsualizar", cCommon.getLanguageString(R.string.Previsualizar), getResources().getDrawable(R.drawable.act_info), null));
                                instance.AddAction(fpAction.createAction("Eliminar", cCommon.getLanguageString(R.string.Eliminar), getResources().getDrawable(R.drawable.act_cancel), null));
                                instance.AddAction(fpAction.createAction("Proforma", cCommon.getLanguageString(R.string.Proforma), getResources().getDrawable(R.drawable.act_proforma), null));
                                instance.AddAction(fpAction.createAction("CobroRapido", cCommon.getLanguageString(R.string.Entregar_Pedido), getResources().getDrawable(R.drawable.act_precio), null));
                            }
                        }

                        // Each id is tested in its own if; because the ids are distinct, at most
                        // one branch runs per click, and it hides the bar after dispatching.
                        instance.setOnActionItemClickListener(new fpActionBar.OnActionItemClickListener() {
                            @Override
                            public void onItemClick(fpAction fpAction) {
                                if (fpAction!=null) {
                                    if (pBasics.isEquals(fpAction.getId(),"Accept")) {
                                        AcceptCancellation(ticket);
                                        instance.Hide();
                                    }
                                    if (pBasics.isEquals(fpAction.getId(),"Deny")) {
                                        DenyCancellation(ticket);
                                        instance.Hide();
                                    }
                                    if (pBasics.isEquals(fpAction.getId(),"Recuperar")) {
                                        RecuperaTicket(ticket);
                                        instance.Hide();
                                    }
                                    if (pBasics.isEquals(fpAction.getId(),"Previsualizar")) {
                                        PrevisualizaTicket(ticket);
                                        instance.Hide();
                                    }
                                    if (pBasics.isEquals(fpAction.getId(),"Eliminar")) {
                                        EliminaTicket(ticket);
                                        instance.Hide();
                                    }
                                    if (pBasics.isEquals(fpAction.getId(),"Proforma")) {
                                        ProformaTicket(ticket);
                                        instance.Hide();
                                    }
                                    if (pBasics.isEquals(fpAction.getId(),"CobroRapido")) {
                                        CobroRapidoTicket(ticket);
                                        instance.Hide();
                                    }
                                }
                            }
                        });
                        instance.CreateVisualComponent();
                        instance.Show();
                    } else {
                        // Owned tickets get the same Desbloquear-only menu as a tap, built with
                        // three or two columns.
                        final fpActionBar instance = new fpActionBar(context);
                        instance.setHorizontalAlign(fpActionBar.gsActionBarHorizontalAlign.Left);
                        instance.setOverrideHorizontal(false);
                        instance.setActionBarKind(fpActionBar.gsActionBarKindEnum.Windowed);
                        if (pBasics.isLandscapeCashRegister()==true)
                            instance.setNumColumns(3);
                        else
                            instance.setNumColumns(2);
                        instance.setIconPosition(fpActionBar.gsActionBarIconPosition.Top);
                        instance.setParentView(dTicketList.this);

                        instance.AddAction(fpAction.createAction("Desbloquear",cCommon.getLanguageString(R.string.Desbloquear),getResources().getDrawable(R.drawable.act_add),null));

                        instance.setOnActionItemClickListener(new fpActionBar.OnActionItemClickListener() {
                            @Override
                            public void onItemClick(fpAction fpAction) {
                                if (fpAction!=null) {
                                    if (pBasics.isEquals(fpAction.getId(),"Desbloquear")) {
                                        DesbloqueaTicket(ticket);
                                        instance.Hide();
                                    }
                                }
                            }
                        });
                        instance.CreateVisualComponent();
                        instance.Show();
                    }
                } else
                    NuevoTicket("","");

                // Returns true on every path, including a null ticket.
                return true;
            }
        });
    }

    public static Context contextOf(dTicketList list) {
        return list.context;
    }

    /**
     * Gives the anonymous listener a static route to the instance's configured default action.
     */
    public static boolean defaultActionRecovers(dTicketList list) {
        return list.isDefaultActionRecover();
    }

    /**
     * Returns true unless pBasics.isEquals finds the config value CAJA/PUESTODEFAULTACTION equal
     * to "P", so any other value keeps recovery as the default.
     */
    public final boolean isDefaultActionRecover() {
        return (!pBasics.isEquals(fpConfigData.getConfig("CAJA","PUESTODEFAULTACTION"),"P"));
    }

    /**
     * The third argument is the config value CAJA/CAJA, read at the moment of the call.
     */
    public void NuevoTicket(String terminal, String ticket) {
        if (listener!=null)
            listener.onTicketNew(terminal,ticket,fpConfigData.getConfig("CAJA","CAJA"));
    }

    /**
     * All ticket dispatchers share one shape: they do nothing without a listener, and otherwise
     * pass the terminal, the ticket number and the ticket itself. The ticket is dereferenced only
     * when a listener exists, and the callers here pass only non-null tickets.
     */
    public void RecuperaTicket(TicketPending ticket) {
        if (listener!=null)
            listener.onTicketRecover(ticket.getTerminal(),ticket.getTicketNumber(),ticket);
    }

    public void PrevisualizaTicket(TicketPending ticket) {
        if (listener!=null)
            listener.onTicketPreview(ticket.getTerminal(),ticket.getTicketNumber(),ticket);
    }

    public void EliminaTicket(TicketPending ticket) {
        if (listener!=null)
            listener.onTicketDelete(ticket.getTerminal(),ticket.getTicketNumber(),ticket);
    }

    public void DesbloqueaTicket(TicketPending ticket) {
        if (listener!=null)
            listener.onTicketDesbloquea(ticket.getTerminal(),ticket.getTicketNumber(),ticket);
    }

    public void ProformaTicket(TicketPending ticket) {
        if (listener!=null)
            listener.onTicketProforma(ticket.getTerminal(),ticket.getTicketNumber(),ticket);
    }

    public void CobroRapidoTicket(TicketPending ticket) {
        if (listener!=null)
            listener.onTicketCobroRapido(ticket.getTerminal(),ticket.getTicketNumber(),ticket);
    }

    /**
     * The cancellation callbacks receive only the ticket object, not the terminal or number.
     */
    public void AcceptCancellation(TicketPending ticket) {
        if (listener!=null)
            listener.onAcceptCancellation(ticket);
    }

    public void DenyCancellation(TicketPending ticket) {
        if (listener!=null)
            listener.onDenyCancellation(ticket);
    }

    /**
     * Refreshes only when the value differs from the current zone. Because equals(null) is false,
     * a null argument always passes the test; for example, with the zone already "" a call with
     * null stores "" again and still refreshes.
     */
    public void SetZona(String zona) {
        if (!this.zone.equals(zona)) {
            if (zona == null)
                this.zone = "";
            else
                this.zone = zona;
            this.ticketListAdapter.Refresh();
        }
    }

    /**
     * Unlike SetZona, this always stores the value and refreshes, even when the zone is unchanged.
     */
    public void SetZonaAndRefresh(String zona) {
        if (zona == null)
            this.zone = "";
        else
            this.zone = zona;
        this.ticketListAdapter.Refresh();
    }

    public String getNameFilter() {
        return this.ticketListAdapter.getNameFilter();
    }

    /**
     * Stores the filter on the adapter before calling Refresh; getNameFilter reads it back from
     * the adapter, so this class keeps no copy.
     */
    public void setNameFilter(String value) {
        this.ticketListAdapter.setNameFilter(value);
        this.ticketListAdapter.Refresh();
    }

    /**
     * onTicketNew takes two strings plus the register config value. The other callbacks take the
     * terminal, ticket number and ticket, or the ticket alone.
     */
    public interface OnListaTicketsListener {
        void onTicketNew(String codigo, String name, String labels);
        void onTicketSelect(TicketPending globalTicket);
        void onTicketPreview(String codigo, Integer idticket, TicketPending globalTicket);
        void onTicketRecover(String codigo, Integer idticket, TicketPending globalTicket);
        void onTicketDelete(String codigo, Integer idticket, TicketPending globalTicket);
        void onTicketDesbloquea(String codigo, Integer idticket, TicketPending globalTicket);
        void onTicketProforma(String codigo, Integer idticket, TicketPending globalTicket);
        void onTicketCobroRapido(String codigo, Integer idticket, TicketPending globalTicket);
        void onAcceptCancellation(TicketPending globalTicket);
        void onDenyCancellation(TicketPending globalTicket);
    }

    /**
     * Replaces any previous listener; passing null turns every dispatcher into a no-op.
     */
    public void setOnListaTicketsListener(OnListaTicketsListener listener) {
        this.listener=listener;
    }

}
