/*
 * Renders a ticket's template preview in a vertical list and keeps it current.
 * CreateVisualComponent builds a paper-bordered layout holding the RecyclerView. ShowTicket then
 * attaches a cPreviewAdapter filled by buildPreview and subscribes ticketListener to the ticket.
 * Ticket, line and payment events call rebuild, which clears the old template items, builds new
 * ones, refreshes the list and fires changedCallback. Freeze and UnFreeze drop and restore that
 * subscription, and Destroy detaches the adapter, clears its template items and unsubscribes.
 */
package com.selvorix.pos.components;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.components.viewlib.TemplateManager;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.persistence.sdTicketInfoExtra;
import com.selvorix.pos.commons.persistence.sdTicketLine;
import com.selvorix.pos.commons.persistence.sdTicketPayment;

/**
 * Shows the rendered ticket template of a ticket in a vertical RecyclerView and rebuilds it
 * whenever the ticket changes, until the preview is frozen.
 */
public class cTicketPreview {

    /**
     * Fired after every rebuild attempt, including one that threw.
     */
    public interface iTicketPreviewChangedCallback {
        void changed();
    }

    public Context context;
    public cPreviewAdapter adapter;
    /**
     * Changed only by ShowTicket, and it is the ticket ticketListener is registered on.
     */
    public sdTicket TICKET;
    protected ContentValues REF;
    public RecyclerView recyclerView;
    protected iTicketPreviewChangedCallback changedCallback = null;

    public cTicketPreview(Context acontext) {
        this.context = acontext;
    }

    public void setOnTicketPreviewChangedCallback(iTicketPreviewChangedCallback callback) {
        this.changedCallback = callback;
    }

    /**
     * Must run before ShowTicket, which assumes recyclerView already exists.
     */
    public void CreateVisualComponent(ViewGroup container) {
        LinearLayout mainLayout = new LinearLayout(context);
        mainLayout.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams paramsLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        mainLayout.setLayoutParams(paramsLayout);
        mainLayout.setPadding(10, 10, 10, 10);

        mainLayout.setBackgroundResource(R.drawable.gridview_closedborder_paper);

        recyclerView = new RecyclerView(context);
        recyclerView.setBackgroundColor(Color.WHITE);
        recyclerView.setVerticalScrollBarEnabled(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        LinearLayout.LayoutParams paramsRecycler = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        recyclerView.setLayoutParams(paramsRecycler);

        // Landscape cash registers get 180dp of side padding converted to pixels, which narrows
        // the paper; other devices get 16 raw pixels.
        if (pBasics.isLandscapeCashRegister()) recyclerView.setPadding(pBasics.DPtoPixels(180), 0, pBasics.DPtoPixels(180), 0);
        else recyclerView.setPadding(16, 0, 16, 0);

        mainLayout.addView(recyclerView);
        container.addView(mainLayout);
    }

    /**
     * Unsubscribing the listener means later ticket changes no longer call rebuild against cleared
     * template items.
     */
    public void Destroy() {
        if (recyclerView != null) recyclerView.setAdapter(null);
        if (adapter != null) {
            if (adapter.TC != null) cTicket.getzTicket().ClearTemplateItems(adapter.TC);
        }
        if (TICKET != null) TICKET.removeOnTicketListener(ticketListener);
    }

    public sdTicket.OnTicketListener ticketListener = new sdTicket.OnTicketListener() {
        @Override
        public void onTicketChanged(sdTicket o) {
            rebuild();
        }

        @Override
        public void onLineAdded(sdTicketLine o) {
            rebuild();
        }

        @Override
        public void onInfoExtraAdded(sdTicketInfoExtra o) {
        }

        @Override
        public void onPaymentAdded(sdTicketPayment o) {
            rebuild();
        }
    };

    /**
     * The old template items are cleared before the rebuild replaces them. A failing rebuild is
     * logged and the adapter keeps the preview it last held.
     */
    protected void rebuild() {
        // Until ShowTicket has created an adapter, ticket events are ignored.
        if (adapter == null) return;
        try {
            if (adapter.TC != null) cTicket.getzTicket().ClearTemplateItems(adapter.TC);
            adapter.TC = buildPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
        adapter.notifyDataSetChanged();
        if (changedCallback != null) changedCallback.changed();
    }

    /**
     * Shows the ticket; a null ticket detaches the adapter from the list. ref holds the company
     * values the screen is editing, kept with the shown ticket.
     */
    public void ShowTicket(sdTicket ticket, ContentValues ref) {
        // The previous ticket is unsubscribed first, so a replaced ticket stops triggering
        // rebuilds and re-showing the same ticket does not add the listener twice.
        if (TICKET != null) TICKET.removeOnTicketListener(ticketListener);
        TICKET = ticket;
        REF = ref;
        if (ticket != null) {
            try {
                // The first ticket creates and attaches the adapter. Later tickets reuse it,
                // clearing the old template items before the new preview replaces them.
                if (adapter == null) {
                    adapter = new cPreviewAdapter(context, buildPreview());
                    recyclerView.setAdapter(adapter);
                } else {
                    if (adapter.TC != null) cTicket.getzTicket().ClearTemplateItems(adapter.TC);
                    adapter.TC = buildPreview();
                    adapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The listener is added even when building failed, so a later ticket change retries
            // the build.
            TICKET.addOnTicketListener(ticketListener);
        } else {
            // Dropping the adapter makes the next non-null ShowTicket create and attach a fresh
            // one.
            if (adapter != null) adapter.notifyDataSetChanged();
            adapter = null;
            recyclerView.setAdapter(null);
        }
    }

    /**
     * The configured FORMATO picks the ticket format when set; otherwise format 1 is used.
     */
    public final TemplateManager.TemplatePreview buildPreview() throws Exception {
        // A CLNT/FORMATO value of "2" previews with format 2. A non-numeric value makes
        // Integer.parseInt throw NumberFormatException, which the callers' catch blocks log.
        String forcedFormat = fpConfigData.getConfig("CLNT", "FORMATO");
        if (cCommon.isNotNullAndEmpty(forcedFormat))
            return cTicket.getzTicket().PreviewTicket(TICKET, Integer.parseInt(forcedFormat), false, 0);
        return cTicket.getzTicket().PreviewTicket(TICKET, 1, false, 0);
    }

    /**
     * The preview keeps what it shows, and ticket changes stop reaching rebuild until UnFreeze.
     */
    public void Freeze() {
        if (TICKET != null) TICKET.removeOnTicketListener(ticketListener);
    }

    /**
     * Resumes live updates and brings the preview up to date with the ticket.
     */
    public void UnFreeze() {
        if (TICKET != null) {
            // Removing before adding keeps a single registration even if the preview was never
            // frozen.
            TICKET.removeOnTicketListener(ticketListener);
            TICKET.addOnTicketListener(ticketListener);
            rebuild();
        }
    }
}
