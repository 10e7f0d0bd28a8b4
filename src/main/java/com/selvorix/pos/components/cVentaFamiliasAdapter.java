/*
 * Shows the stored departments as selectable tiles and forwards taps on them to one registered
 * listener. The constructor and RefreshElements both rebuild the list of simple items from
 * cPersistDepartments.getDepartments(). getView marks the tile whose code equals selectedCodigo as
 * selected. A tap first tells the listener, then stores the tapped code and redraws every tile.
 * Neither the constructor nor RefreshElements calls notifyDataSetChanged, so an attached view
 * shows refreshed data only after that call.
 */
package com.selvorix.pos.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selvorix.base.common.pBasics;
import com.selvorix.pos.R;
import com.selvorix.pos.commons.persistence.cPersistDepartments;
import com.selvorix.pos.components.sales.cSalesFamiliesAdapterItem;
import com.selvorix.pos.components.sales.cSalesFamiliesAdapterItemSimple;

import java.util.ArrayList;

public class cVentaFamiliasAdapter extends BaseAdapter {
    public Context context;
    public ArrayList<cSalesFamiliesAdapterItemSimple> simples = new ArrayList<>();
    public LayoutInflater inflater;
    public OnElementSelected elementSelectedListener;
    public String selectedCodigo = "";

    public cVentaFamiliasAdapter(Context context) {
        this.context = context;
        inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        simples.clear();
        for (cPersistDepartments.cDepartment reg : cPersistDepartments.getDepartments()) {
            simples.add(AddProducto(reg));
        }
    }

    /**
     * Copies code, name and colour or image flags from the department; the image is always null
     * here, so getView always hands each tile a null image.
     */
    public cSalesFamiliesAdapterItemSimple AddProducto(cPersistDepartments.cDepartment reg) {
        cSalesFamiliesAdapterItemSimple r = new cSalesFamiliesAdapterItemSimple();
        r.setCodigo(reg.codigo);
        r.setNombre(reg.nombre);
        r.setImagen(null);
        r.setHasColor(reg.hasColor);
        r.setHasImage(reg.hasImage);
        r.setColor(reg.color);
        return r;
    }

    public void RefreshElements () {
        simples.clear();
        for (cPersistDepartments.cDepartment reg : cPersistDepartments.getDepartments()) {
            simples.add(AddProducto(reg));
        }
    }

    public void ResetFamiliaSelected() {
        // a code no family has, so nothing is shown as selected
        selectedCodigo = "*****";
        // Redraws so that the tile which was highlighted loses its mark.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return simples.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the department code as a String, not the item object, so callers cast the result
        // to String.
        return simples.get(position).getCodigo();
    }

    /**
     * Returns the position of the first item whose code matches. An unknown or missing code also
     * yields 0, which cannot be told apart from a real match at position 0.
     */
    public int getItemPos(String codigo) {
        for (cSalesFamiliesAdapterItemSimple simple: simples)
            if (pBasics.isEquals(codigo,simple.getCodigo())) {
                return simples.indexOf(simple);
            }
        return 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is cast without a check, so every convertView must come from one of the
        // two layouts inflated below.
        cSalesFamiliesAdapterItem v = (cSalesFamiliesAdapterItem) convertView;

        if (v==null) {
            // Larger screens get the tablet layout and others the smaller one; both must have a
            // cSalesFamiliesAdapterItem as their root.
            if (pBasics.isPlus8Inch()) {
                v = (cSalesFamiliesAdapterItem)inflater.inflate(R.layout.families_item_tablet, parent, false);
            } else {
                v = (cSalesFamiliesAdapterItem)inflater.inflate(R.layout.familias_item_8pulgadas, parent, false);
            }
        }

        Boolean selected;

        if (pBasics.isEquals(selectedCodigo, simples.get(position).getCodigo())) selected = true;
        else selected = false;

        v.setClickable(true);
        v.setOnClickListener(clickListener);
        v.setOnLongClickListener(longClickListener);
        // ConstructView gets false only when the view already holds this exact item object in the
        // same selected state, and true in every other case.
        if ((v.getSimple()==simples.get(position)) && (v.selected == selected))
        {
            v.selected = selected;
            v.setCodigo(simples.get(position).getCodigo());
            v.setNombre(simples.get(position).getNombre());
            v.setImagen(simples.get(position).getImagen());
            v.setSimple(simples.get(position));
            v.ConstructView(false);
        } else {
            v.selected = selected;
            v.setCodigo(simples.get(position).getCodigo());
            v.setNombre(simples.get(position).getNombre());
            v.setImagen(simples.get(position).getImagen());
            v.setSimple(simples.get(position));
            v.ConstructView(true);
        }
        return v;
    }

    /**
     * The listener runs before selectedCodigo changes, so during its callback selectedCodigo still
     * holds the previous choice.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            cSalesFamiliesAdapterItem zv = (cSalesFamiliesAdapterItem)v;
            doOnClick(v,zv.getCodigo());
            selectedCodigo = zv.getCodigo();
            notifyDataSetChanged();
        }
    };

    public View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            cSalesFamiliesAdapterItem zv = (cSalesFamiliesAdapterItem)v;
            doOnLongClick(v,zv.getCodigo());
            // Returning true consumes the long press, so Android does not also fire the click
            // listener for it.
            return true;
        }
    };

    /**
     * Without a listener the tap is ignored, but the click handler still updates the selection.
     */
    public void doOnClick(Object sender, Object param) {
        if (elementSelectedListener != null) {
            elementSelectedListener.onClick(sender, param);
        }
    }

    public void doOnLongClick(Object sender, Object param) {
        if (elementSelectedListener != null) {
            elementSelectedListener.onLongClick(sender, param);
        }
    }

    public void setOnElementSelected(OnElementSelected elementListener) {
        this.elementSelectedListener = elementListener;
    }

    /**
     * In both callbacks, sender is the tapped view and param is its department code as a String.
     */
    public interface OnElementSelected {
        public void onClick(Object sender, Object param);
        public void onLongClick(Object sender, Object param);
    }
}
