/*
 * Hosts the ticket template preview: CreateVisualComponent builds a padded container holding a
 * vertical RecyclerView, and ShowPreview attaches or refreshes a cPreviewAdapter over a template
 * preview. CreateVisualComponent must run before ShowPreview, since ShowPreview sets the adapter
 * on recyclerView.
 */
package com.selvorix.pos.components;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.components.viewlib.TemplateManager;
import com.selvorix.pos.R;
import com.selvorix.pos.commons.persistence.cTicket;

public class cPreview {
    public Context context;
    public cPreviewAdapter adapter;
    public RecyclerView recyclerView;

    public cPreview(Context context) {
        this.context = context;
    }

    public void CreateVisualComponent(ViewGroup parentGroup) {
        LinearLayout mainLayout = new LinearLayout(context);
        mainLayout.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mainLayout.setLayoutParams(lp);
        mainLayout.setPadding(10,10,10,10);
        mainLayout.setBackgroundResource(R.drawable.gridview_closedborder_paper);

        recyclerView = new RecyclerView(context);
        recyclerView.setBackgroundColor(Color.WHITE);
        recyclerView.setVerticalScrollBarEnabled(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        // On full-size screens the list is a fixed 600 dp column centered in the container;
        // otherwise it fills the container.
        if (pBasics.IsFullSize())
            lp = new LinearLayout.LayoutParams(pBasics.dpToPx(context, 600), ViewGroup.LayoutParams.MATCH_PARENT);
        else
            lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        recyclerView.setLayoutParams(lp);
        recyclerView.setPadding(16,0,16,0);

        mainLayout.addView(recyclerView);

        parentGroup.addView(mainLayout);
    }

    /**
     * Detaches the adapter from the list and asks the ticket to clear the template items the
     * adapter held; the adapter field itself is kept.
     */
    public void Destroy () {
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
        }
        if (adapter != null) {
            if (adapter.TC != null)
                cTicket.getzTicket().ClearTemplateItems(adapter.TC);
        }
    }

    public void ShowPreview(TemplateManager.TemplatePreview templatePreview) throws Exception {
        if (templatePreview != null) {
            // The first preview creates the adapter; later previews swap the template into the
            // same adapter and redraw it.
            if (adapter == null) {
                adapter = new cPreviewAdapter(context, templatePreview);
                recyclerView.setAdapter(adapter);
            } else {
                adapter.TC = templatePreview;
                adapter.notifyDataSetChanged();
            }
        } else {
            // A null preview drops the adapter and empties the list, so the next non-null preview
            // creates a new adapter.
            if (adapter != null)
                adapter.notifyDataSetChanged();
            adapter = null;
            recyclerView.setAdapter(null);
        }
    }
}
