/*
 * Supplies rows for the service type grid. Each row shows a type name, and the row whose code
 * matches currentTipo gets a themed background and a check mark. The list of types is loaded once
 * in the constructor for the pos scope, and no method here replaces it, so the count, item codes
 * and rows all read the same list. Callers change currentTipo or the ticket through the setters
 * and then call notifyDataSetChanged to repaint.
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
import com.selvorix.pos.commons.persistence.cPersistTiposServicio;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.themes.api.cInterface;

import java.util.ArrayList;

public class cTiposServicioAdapter extends BaseAdapter {
    public Context context;
    /**
     * Code of the highlighted type; it is "1" until a setter changes it.
     */
    public String currentTipo = "1";
    /**
     * The order of this list defines row positions, item codes and item ids.
     */
    public ArrayList<cPersistTiposServicio.cTipoServicio> tipos;
    public ContentValues mTipoServicioActual;
    public sdTicket ticket = null;

    public cTiposServicioAdapter(Context c) {
        context = c;

        // Read once here, so later changes to the stored types are not seen until a new adapter is
        // made.
        tipos = cPersistTiposServicio.GetTiposServicioStruct(cPersistTiposServicio.AmbitoEnum.pos);
    }

    public void SetCurrentTicket(sdTicket ticket) {
        this.ticket=ticket;
    }

    public void SetCurrentTipo(String currentTipo) {
        // Stores the code only when pBasics.isEquals reports a difference; no redraw happens here,
        // which is why each caller follows with notifyDataSetChanged.
        if (!pBasics.isEquals(this.currentTipo,currentTipo)) {
            this.currentTipo = currentTipo;
        }
    }

    public int getCount() {
        return  tipos.size();
    }

    public Object getItem(int position) {
        // Returns the code, not the row object; the grid's click handler casts it to String.
        return tipos.get(position).codigo;
    }

    public long getItemId(int position) {
        // Ids are simply positions, so an id follows its row's place in the list, not the type
        // itself.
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
        // A disabled but clickable view still consumes taps without reacting, so inactive rows
        // block the grid's item click, while active rows stay non-clickable and let the grid
        // receive the tap.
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

        // A new row is inflated on each call, so both branches below set every styling choice
        // explicitly.
        view = layoutInflater.inflate(R.layout.tipoticket_item, parent, false);
        ((TextView)view.findViewById(R.id.tipoticket_nombre)).setText(tipos.get(position).nombre);

        if (pBasics.isEquals(currentTipo,tipos.get(position).codigo)) {
            view.setBackgroundResource(com.selvorix.pos.themes.api.cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"drawabletipoticketselected",""));
            ((ImageView)view.findViewById(R.id.tipoticket_check)).setVisibility(View.VISIBLE);
            ((TextView)view.findViewById(R.id.tipoticket_nombre)).setGravity(Gravity.CENTER);
        } else {
            view.setBackgroundResource(com.selvorix.pos.themes.api.cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"drawabletipoticket",""));
            ((ImageView)view.findViewById(R.id.tipoticket_check)).setVisibility(View.GONE);
            ((TextView)view.findViewById(R.id.tipoticket_nombre)).setGravity(Gravity.CENTER);
        }

        // Every row is drawn as active.
        applyEnabledState(view,true);
        return view;
    }

    public static Boolean IsHoneycomb() {
        return Boolean.TRUE;
    }
}
