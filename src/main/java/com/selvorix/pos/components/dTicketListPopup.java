/*
 * Shows a given list of parked tickets in a RecyclerView with its own cTicketListPopupAdapter and
 * reports choices through OnListaTicketsListener. Tapping an owned ticket opens a windowed
 * fpActionBar whose single Desbloquear action calls unlockTicket. Tapping any other ticket calls
 * selectTicket directly. Null tickets and long presses only trigger cCommon.ClearFPOSTOAST.
 * setParkedTickets passes a new list to the adapter and notifies OnEmptyListListener when that
 * list is null or empty.
 */
package com.selvorix.pos.components;

import android.app.Activity;
import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.components.fpActionBar;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.commons.persistence.TicketPending;

import java.util.ArrayList;

public class dTicketListPopup extends RecyclerView {

    public Context context;
    public Activity ParentActivity;
    public cTicketListPopupAdapter ticketListAdapter = null;
    public String zone = "*erieq";
    public OnListaTicketsListener listener = null;
    /**
     * Optional, and notified only from setParkedTickets.
     */
    public OnEmptyListListener emptyListListener = null;

    /**
     * Builds the adapter from parkedTickets itself rather than taking a ready adapter. An empty
     * initial list triggers no empty callback, because that listener cannot be registered before
     * construction.
     */
    public dTicketListPopup(Context context, ArrayList<TicketPending> parkedTickets) {
        super(context);
        this.context=context;
        this.setFocusable(true);
        ticketListAdapter = new cTicketListPopupAdapter(context, parkedTickets);
        setAdapter(ticketListAdapter);
        ticketListAdapter.setSelectionListener(new cTicketListPopupAdapter.ISelectionListener() {
            @Override
            public void onClick(final TicketPending ticket, int position) {
                cCommon.ClearFPOSTOAST();
                // Null tickets are ignored here instead of starting a new ticket.
                if (ticket==null)
                    return;

                if (pBasics.isNotNullAndEmpty(ticket.getOwner()))
                {
                    fpActionBar instance = new fpActionBar(contextOf(dTicketListPopup.this));
                    instance.setHorizontalAlign(fpActionBar.gsActionBarHorizontalAlign.Left);
                    instance.setOverrideHorizontal(false);
                    instance.setActionBarKind(fpActionBar.gsActionBarKindEnum.Windowed);
                    // Uses three columns on a landscape cash register and two otherwise, matching
                    // the tap menu in the full ticket list.
                    if (pBasics.isLandscapeCashRegister()==true)
                        instance.setNumColumns(3);
                    else
                        instance.setNumColumns(2);
                    instance.setIconPosition(fpActionBar.gsActionBarIconPosition.Top);
                    instance.setParentView(dTicketListPopup.this);

                    instance.AddAction(fpAction.createAction("Desbloquear",cCommon.getLanguageString(R.string.Desbloquear),getResources().getDrawable(R.drawable.act_add),null));

                    instance.setOnActionItemClickListener(new fpActionBar.OnActionItemClickListener() {
                        @Override
                        public void onItemClick(fpAction fpAction) {
                            if (fpAction!=null) {
                                // The id compared here must match the one passed to createAction
                                // above; the bar hides after unlockTicket runs.
                                if (pBasics.isEquals(fpAction.getId(),"Desbloquear")) {
                                    unlockTicket(ticket);
                                    instance.Hide();
                                }
                            }
                        }
                    });
                    instance.CreateVisualComponent();
                    instance.Show();
                } else {
                    ticket.isPaid();
                    selectTicket(ticket);
                }
            }

            @Override
            public boolean onLongClick(final TicketPending ticket, int position) {
                cCommon.ClearFPOSTOAST();
                // Returns false after clearing, and offers no long-press menu.
                return false;
            }
        });
    }

    public static Context contextOf(dTicketListPopup dTicketListPopup) {
        return dTicketListPopup.context;
    }

    /**
     * Does nothing without a listener; the ticket is dereferenced only when a listener is set.
     */
    public void unlockTicket(TicketPending ticket) {
        if (listener!=null)
            listener.onTicketUnlock(ticket.getTerminal(),ticket.getTicketNumber(),ticket);
    }

    public void selectTicket(TicketPending ticket) {
        if (listener!=null)
            listener.onTicketSelect(ticket.getTerminal(),ticket.getTicketNumber(),ticket);
    }

    /**
     * The adapter receives the list before the emptiness check, so onEmptyList fires after the
     * adapter already holds it; for example, an empty ArrayList reaches both the adapter and
     * onEmptyList.
     */
    public void setParkedTickets(ArrayList<TicketPending> parkedTickets) {
        if (ticketListAdapter!=null)
            ticketListAdapter.setParkedTickets(parkedTickets);
        if (parkedTickets==null || parkedTickets.size()==0)
        {
            if (emptyListListener!=null)
                emptyListListener.onEmptyList();
        }
    }

    public interface OnListaTicketsListener {
        void onTicketSelect(String codigo, int idticket, TicketPending globalTicket);
        void onTicketUnlock(String codigo, int idticket, TicketPending globalTicket);
    }

    public void setOnListaTicketsListener(OnListaTicketsListener listener) {
        this.listener=listener;
    }

    public interface OnEmptyListListener {
        void onEmptyList();
    }

    /**
     * Must be registered before setParkedTickets is called for an empty list to be reported.
     */
    public void setOnEmptyListListener(OnEmptyListListener listener) {
        this.emptyListListener=listener;
    }

}
