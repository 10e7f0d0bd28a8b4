/*
 * Fixed three-entry adapter for the checkout action grid. Parallel arrays hold, for each position,
 * a fixed key, a label translated through cCommon.getLanguageString and an icon. getItem returns
 * the key, which cMenuCobro passes to its listener, while getView shows the label and the icon.
 */
package com.selvorix.pos.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvorix.base.components.forms.AbsListLayoutHelper;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;

public class cMenuCobroAdapter extends BaseAdapter {

    public Context context;
    /**
     * The three arrays are indexed together, so position i in each describes the same action.
     */
    public String[] keys;
    public String[] labels;
    public Drawable[] imagenes;

    public cMenuCobroAdapter(Context ctx) {
        context = ctx;
        initItems();
    }

    public static Boolean IsHoneycomb() {
        return Boolean.TRUE;
    }

    /**
     * posicion must be 0 to 2, the size set in initItems, or the array write throws.
     */
    public final void addItem(int posicion, String key, String label, Drawable img) {
        keys[posicion] = key;
        labels[posicion] = label;
        imagenes[posicion] = img;
    }

    /**
     * Creates new arrays, so calling it again resets the list to these three actions.
     */
    public final void initItems () {
        keys = new String [3];
        labels = new String [3];
        imagenes = new Drawable[3];

        addItem(0, "Continuar", cCommon.getLanguageString(R.string.Continuar), context.getResources().getDrawable(R.drawable.bt_continuar));
        addItem(1, "Proforma", cCommon.getLanguageString(R.string.Proforma),context.getResources().getDrawable(R.drawable.bt_proforma));
        addItem(2, "Finalizar",cCommon.getLanguageString(R.string.Finalizar), context.getResources().getDrawable(R.drawable.bt_finalizar));
    }

    @Override
    public int getCount() {
        return keys.length;
    }

    /**
     * Returns the untranslated key, so callers can compare it against fixed strings whatever the
     * display language.
     */
    @Override
    public Object getItem(int position) {
        return keys[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	View vi;
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        vi = inflater.inflate(R.layout.actions_item, parent, false);
        
        // IsHoneycomb returns TRUE, so each cell gets wrap-content GridView params and parent must
        // be a GridView for the cast.
        if (IsHoneycomb()) {
            GridView g = (GridView) parent;
            int cellWidth = g.getWidth() / g.getNumColumns();

            //pasamos por el layout que queremos
            vi.setLayoutParams(new GridView.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
        } else AbsListLayoutHelper.applyListLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,60,vi);
        
        TextView text = (TextView) vi.findViewById(R.id.actions_item_textmain);
        text.setText(labels[position]);
        text.setSingleLine(false);

        ImageView image = (ImageView) vi.findViewById(R.id.actions_item_image);
        // A failure while setting the icon is ignored, leaving the cell with only its label.
        try {
            image.setImageDrawable(imagenes[position]);
        } catch (Exception ignored) {

        }
        return vi;
    }
}
