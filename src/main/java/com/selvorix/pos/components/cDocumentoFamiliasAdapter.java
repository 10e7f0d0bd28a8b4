/*
 * Backs a list or grid of product families. The constructor turns every family from
 * cPersistDocFamilias into a cDocumentoFamiliasAdapterItemSimple, and getView binds those to
 * recycled cDocumentoFamiliasAdapterItem widgets. One selected code is held in selectedCodigo. A
 * tap updates it and refreshes the view, so rows whose code matches show the selected background.
 * Taps and long taps are both forwarded, with the tapped family code, to an optional
 * OnElementSelected listener.
 */
package com.selvorix.pos.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selvorix.base.common.pBasics;
import com.selvorix.pos.R;
import com.selvorix.pos.database.cPersistDocFamilias;

import java.util.ArrayList;

public class cDocumentoFamiliasAdapter extends BaseAdapter {

    /**
     * Callback for family taps; view is the tapped item widget and codigo is its family code.
     */
    public interface OnElementSelected
    {
        void onClick(Object view, Object codigo);
        void onLongClick(Object view, Object codigo);
    }

    public Context context;
    public LayoutInflater inflater;
    /**
     * Holds one entry per family, in the order getFamilias returns them; positions in this list
     * are the adapter positions.
     */
    public ArrayList<cDocumentoFamiliasAdapterItemSimple> items = new ArrayList();
    /**
     * Code of the highlighted family, compared in getView against each item's code.
     */
    public String selectedCodigo;
    public OnElementSelected elementSelectedListener;

    public void setOnElementSelected(OnElementSelected l) {
        elementSelectedListener = l;
    }


    public cDocumentoFamiliasAdapter(Context context) {
        this.selectedCodigo = "";
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        items.clear();
        // Items are loaded only here, so later changes to the persisted families do not reach the
        // adapter unless items is rebuilt.
        for (cPersistDocFamilias.cFamilia fam: cPersistDocFamilias.getFamilias()) {
            items.add(AddProducto(fam));
        }

    }


    /**
     * Copies one family's code, name, colour flags and colour into a new item; the image bytes are
     * left null, and pictures are fetched later by the item widget.
     */
    public cDocumentoFamiliasAdapterItemSimple AddProducto(cPersistDocFamilias.cFamilia familia) {
        cDocumentoFamiliasAdapterItemSimple item = new cDocumentoFamiliasAdapterItemSimple();

        item.setCodigo(familia.codigo);
        item.setNombre(familia.nombre);
        item.setImagen(null);
        item.setHasColor(familia.hascolor);
        item.setHasImage(familia.hasimage);
        item.setColor(familia.color);

        return item;
    }

    /**
     * Selects whatever code getFirstFamilia returns and redraws, so the highlight moves to it.
     */
    public void ResetFamiliaSelected() {
        this.selectedCodigo = cPersistDocFamilias.getFirstFamilia();
        this.notifyDataSetChanged();
    }

    public void doOnClick(Object view, Object Value) {
        if (elementSelectedListener != null)
            elementSelectedListener.onClick(view, Value);
    }
    public void doOnLongClick(Object view, Object Value) {
        if (elementSelectedListener != null)
            elementSelectedListener.onLongClick(view, Value);
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View view) {
            // The listener runs before the selection changes, so during onClick selectedCodigo
            // still holds the previous family.
            doOnClick(view, ((cDocumentoFamiliasAdapterItem) view).getCodigo());
            setSelectedCodigo(((cDocumentoFamiliasAdapterItem) view).getCodigo());
            // Redrawing makes getView recompute the selected state of every visible row.
            notifyDataSetChanged();
        }
    };

    public View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        public boolean onLongClick(View view) {
            doOnLongClick(view, ((cDocumentoFamiliasAdapterItem) view).getCodigo());
            // Returning true consumes the long press, so no ordinary click follows it.
            return true;
        }
    };

    public int getCount() {
        return items.size();
    }

    public Object getItem(int i) {
        // Returns the family code rather than the item object, so callers of getItem get a String.
        return items.get(i).getCodigo();
    }

    /**
     * Returns the index of the first item whose code matches id; an id that matches nothing gives
     * 0, the first position.
     */
    public int getItemPos(String id) {
        for (cDocumentoFamiliasAdapterItemSimple item: items) {
            if (pBasics.isEquals(id, item.getCodigo()))
                return items.indexOf(item);
        }
        return 0;
    }

    public long getItemId(int i) {
        return (long) i;
    }

    public void setSelectedCodigo(String value) {
        selectedCodigo = value;
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        cDocumentoFamiliasAdapterItem itemWidget;
        if (view == null) {
            // Picks one of two item layouts by screen size; both must inflate to
            // cDocumentoFamiliasAdapterItem or the cast fails.
            if (pBasics.isPlus8Inch())
                itemWidget = (cDocumentoFamiliasAdapterItem) inflater.inflate(R.layout.documento_familias_item, viewGroup, false);
            else
                itemWidget = (cDocumentoFamiliasAdapterItem) inflater.inflate(R.layout.documento_familias_item_8pulgadas, viewGroup, false);
        } else {
            itemWidget = (cDocumentoFamiliasAdapterItem) view;
        }

        Boolean lbselected = pBasics.isEquals(selectedCodigo, items.get(i).getCodigo());
        itemWidget.setClickable(true);
        itemWidget.setOnClickListener(clickListener);
        itemWidget.setOnLongClickListener(longClickListener);

        boolean part_section = true;
        // A full rebuild is skipped when this recycled widget already shows the same item object
        // with the same selection state. For example, a row whose selection did not change during
        // a redraw after a tap keeps its text and image, and only its background and text style
        // are reapplied.
        if (itemWidget.getSimple() == items.get(i) && itemWidget.isSe == lbselected)
            part_section = false;

        itemWidget.isSe = lbselected;

        itemWidget.setCodigo(items.get(i).getCodigo());
        itemWidget.setNombre(items.get(i).getNombre());
        itemWidget.setImagen(items.get(i).getImagen());

        // Must be set before ConstructView, which reads hasimage, hascolor and the cached bitmap
        // through getSimple.
        itemWidget.setSimple(items.get(i));

        itemWidget.ConstructView(part_section);


        return itemWidget;
    }
}
