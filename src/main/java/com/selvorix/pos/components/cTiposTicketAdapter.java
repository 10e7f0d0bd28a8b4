/*
 * Supplies rows for the ticket type grid and derives the type list from the current ticket instead
 * of caching it. Each of getCount, getItem and getView asks cPersistTiposTicket.getTiposTicket for
 * the stored ticket's list, so what is shown follows whatever that call returns at redraw time.
 * SetCurrentTicket stores the ticket and calls cPersistTiposTicket.Fill with it. SetCurrentTipo
 * chooses which code is highlighted with a themed background and a check mark, and callers repaint
 * with notifyDataSetChanged after using the setters.
 */
package com.selvorix.pos.components;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvorix.base.common.pBasics;
import com.selvorix.pos.R;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.commons.persistence.cPersistTiposTicket;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.themes.api.cInterface;

public class cTiposTicketAdapter extends BaseAdapter {
    public Context context;
    /**
     * Highlighted code, starting as "1" until SetCurrentTipo replaces it.
     */
    public String currentTipo = "1";
    public ContentValues mTipoTicketActual;
    /**
     * Null until SetCurrentTicket is called; every list lookup below is made with this value.
     */
    public sdTicket ticket = null;

    public cTiposTicketAdapter(Context c) {
        context = c;

    }

    public void SetCurrentTicket(sdTicket ticket) {
        this.ticket=ticket;
        // Fill runs before the owner calls notifyDataSetChanged, so the redraw reads the list
        // after it has been filled for this ticket.
        cPersistTiposTicket.Fill(this.ticket);
    }

    public void SetCurrentTipo(String currentTipo) {
        // Assigns only when pBasics.isEquals finds that the codes differ; repainting is left to
        // the caller.
        if (!pBasics.isEquals(this.currentTipo,currentTipo)) {
            this.currentTipo = currentTipo;
        }
    }

    public int getCount() {
        // The row count is recomputed from the ticket on every call rather than kept in a field.
        return cPersistTiposTicket.getTiposTicket(this.ticket).size();
    }

    public Object getItem(int position) {
        // Yields the codigo at that position, which the grid's click handler casts to String.
        return cPersistTiposTicket.getTiposTicket(this.ticket).get(position).codigo;
    }

    public long getItemId(int position) {
        return (long)position;
    }

    @SuppressLint("NewApi")
    public final void applyEnabledState(View item, boolean isActive) {
        if (pBasics.isPlus30()) {
            if (isActive) {
                item.setAlpha(1f);
            } else {
                item.setAlpha((float)0.30);
            }
        } else {
            if (isActive) {
                AlphaAnimation alpha = new AlphaAnimation(1F, 1F);
                alpha.setDuration(0); // Make animation instant
                alpha.setFillAfter(true); // Tell it to persist after the animation ends
                item.startAnimation(alpha); // And then start the animation
            } else {
                AlphaAnimation alpha = new AlphaAnimation((float)0.30, (float)0.30);
                alpha.setDuration(0); // Make animation instant
                alpha.setFillAfter(true); // Tell it to persist after the animation ends
                item.startAnimation(alpha); // And then start the animation
            }
        }
        // An inactive row is disabled yet clickable, so it swallows taps and the grid raises no
        // item click for it; an active row is not clickable, which leaves the tap to the grid.
        if (isActive) {
            item.setEnabled(true);
            item.setClickable(false);
        } else {
            item.setEnabled(false);
            item.setClickable(true);
        }
    }

    @SuppressLint({"NewApi", "NewApi"})
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view;

        // Inflated fresh each time, so both branches below set the background, check visibility
        // and gravity in full.
        view = layoutInflater.inflate(R.layout.tipoticket_item, parent, false);
        ((TextView)view.findViewById(R.id.tipoticket_nombre)).setText(cPersistTiposTicket.getTiposTicket(this.ticket).get(position).nombre);

        if (pBasics.isEquals(currentTipo,cPersistTiposTicket.getTiposTicket(this.ticket).get(position).codigo)) {
            view.setBackgroundResource(com.selvorix.pos.themes.api.cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"drawabletipoticketselected",""));
            ((ImageView)view.findViewById(R.id.tipoticket_check)).setVisibility(View.VISIBLE);
            ((TextView)view.findViewById(R.id.tipoticket_nombre)).setGravity(Gravity.CENTER);
        } else {
            view.setBackgroundResource(com.selvorix.pos.themes.api.cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"drawabletipoticket",""));
            ((ImageView)view.findViewById(R.id.tipoticket_check)).setVisibility(View.GONE);
            ((TextView)view.findViewById(R.id.tipoticket_nombre)).setGravity(Gravity.CENTER);
        }

        // All rows are passed as active, so each one draws at full opacity.
        applyEnabledState(view,true);
        return view;
    }

    public static Boolean IsHoneycomb() {
        return Boolean.TRUE;
    }
}
