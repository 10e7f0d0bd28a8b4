/*
 * Shows a rendered template preview of a daily cash record in a padded, vertically scrolling
 * RecyclerView backed by cPreviewAdapter. CreateVisualComponent must run before ShowParte, which
 * calls setAdapter on the RecyclerView it creates. ShowParte builds the preview through
 * buildPreview and registers parteListener, so each later change to the record clears the old
 * template items and rebuilds the preview. FreezeView stops those rebuilds while leaving the
 * current preview on screen. Destroy also detaches the adapter and clears its template items.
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
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.viewlib.TemplateManager;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.commons.persistence.cDailyCash;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.sdDailyCash;
import com.selvorix.pos.commons.persistence.sdDailyCashPayment;

public class cDailyCashPreview {

    public Context context;
    public cPreviewAdapter adapter;
    public sdDailyCash PARTE;
    /**
     * Reference values from the last ShowParte, passed again to buildPreview whenever the record
     * changes.
     */
    protected ContentValues REF;
    public RecyclerView recyclerView;
    public Boolean ReadOnly = true;

    public cDailyCashPreview(Context acontext) {
        this.context = acontext;
    }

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

        // Landscape registers get 180dp of side padding, converted to pixels; other layouts use 16
        // raw pixels.
        if (pBasics.isLandscapeCashRegister()) recyclerView.setPadding(pBasics.DPtoPixels(180),0,pBasics.DPtoPixels(180),0);
        else recyclerView.setPadding(16,0,16,0);

        mainLayout.addView(recyclerView);
        container.addView(mainLayout);
    }

    public void Destroy() {
        if (recyclerView != null) recyclerView.setAdapter(null);
        if (adapter != null) {
            if (adapter.TC != null) cTicket.getzTicket().ClearTemplateItems(adapter.TC);
        }
        if (PARTE != null) PARTE.removeOnParteListener(parteListener);
    }

    public sdDailyCash.OnParteListener parteListener = new sdDailyCash.OnParteListener() {
        @Override
        public void onParteChanged(sdDailyCash parte) {
            // If rebuilding throws, for example because CLNT FORMATO is not a number, the
            // exception is only printed, and the list is still refreshed below.
            try {
                if (adapter.TC != null) cTicket.getzTicket().ClearTemplateItems(adapter.TC);
                adapter.TC = buildPreview(REF);
            } catch (Exception e) {
                try {
                    e.printStackTrace();
                } catch (NumberFormatException nfe) {
                    nfe.printStackTrace();
                }
            }
            if (adapter != null) adapter.notifyDataSetChanged();
        }

        @Override
        public void onCobroAdded(sdDailyCashPayment pago) {

        }
    };

    /**
     * Passing null clears the preview: the adapter is dropped and detached from the RecyclerView.
     * A non-null record reuses an existing adapter and swaps in a freshly built preview.
     * Exceptions from buildPreview reach the caller.
     */
    public void ShowParte(sdDailyCash parte, ContentValues ref) throws Exception {
        if (PARTE != null) PARTE.removeOnParteListener(parteListener);
        PARTE = parte;
        REF = ref;
        if (parte != null) {
            psCommon.INSTANCE.isExtendedLog();
            // Removing the listener before adding it again keeps calling ShowParte twice with the
            // same record from registering the listener twice. A record shown before and then
            // replaced by a different one has its listener removed first.
            PARTE.removeOnParteListener(parteListener);
            if (adapter == null) {
                adapter = new cPreviewAdapter(context, buildPreview(ref));
                recyclerView.setAdapter(adapter);
            } else {
                adapter.TC = buildPreview(ref);
                adapter.notifyDataSetChanged();
            }
            PARTE.addOnParteListener(parteListener);
        } else {
            if (adapter != null) adapter.notifyDataSetChanged();
            adapter = null;
            recyclerView.setAdapter(null);
        }
    }

    /**
     * Always renders the PARTE field. The format is CLNT FORMATO parsed as an integer, or 1 when
     * that setting is empty, and ref does not change the choice. For example, FORMATO "2" renders
     * with format 2, while a non-numeric value makes parseInt throw NumberFormatException.
     */
    public final TemplateManager.TemplatePreview buildPreview(ContentValues ref) throws Exception {

        psCommon.INSTANCE.isExtendedLog();
        String forcedFormat = null;

        TemplateManager.TemplatePreview templatePreview = null;

        forcedFormat = fpConfigData.getConfig("CLNT", "FORMATO");

        if (ref == null) {
            if (cCommon.isNotNullAndEmpty(forcedFormat)) templatePreview = cDailyCash.dailyCashPreview(PARTE, Integer.parseInt(forcedFormat));
            else templatePreview = cDailyCash.dailyCashPreview(PARTE, 1);
        } else {
            if (cCommon.isNotNullAndEmpty(forcedFormat)) templatePreview = cDailyCash.dailyCashPreview(PARTE, Integer.parseInt(forcedFormat));
            else templatePreview = cDailyCash.dailyCashPreview(PARTE, 1);
        }

        return templatePreview;
    }

    /**
     * Removes only the listener; the adapter and its preview stay, and a later ShowParte registers
     * the listener again.
     */
    public void FreezeView() {
        if (PARTE != null) PARTE.removeOnParteListener(parteListener);
    }

    public cPreviewAdapter GetAdapter() {
        return adapter;
    }

}
