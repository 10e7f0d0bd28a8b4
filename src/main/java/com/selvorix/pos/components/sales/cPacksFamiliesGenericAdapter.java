/*
 * Lists the pack values of one article as selectable family tiles. The constructor looks up the
 * article's TipoPack, loads the matching pack values in Orden order with translated names, and
 * keeps them as items, which are not reloaded later. getView binds each item to a recycled or
 * newly inflated tile and highlights the one whose code equals FamiliaSeleccionada. A tap updates
 * that selection, forwards the code to OnElementSelected and redraws. setFamiliaCompleted and
 * setFamiliaIncompleted flip per-item completion flags that later bindings read.
 */
package com.selvorix.pos.components.sales;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.cloud.commons.generators.setup.download.RowCounter;
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory;
import com.selvorix.pos.R;
import com.selvorix.pos.assist.NormalizedQueryBuilder;
import com.selvorix.pos.commons.persistence.cPersistPacksValues;

import app.db.CursorEndChecker;

import java.util.ArrayList;

public class cPacksFamiliesGenericAdapter
        extends BaseAdapter {

    public Context context;
    public LayoutInflater inflater;
    public ArrayList<cSalesFamiliesAdapterItemSimple> items = new ArrayList<cSalesFamiliesAdapterItemSimple>();
    public Cursor cursor;
    public fpGenericDataSource dataSource;
    /**
     * Code of the highlighted tile, set by a tap and cleared by ResetFamiliaSelected.
     */
    public String FamiliaSeleccionada = "";
    /**
     * Language id passed to the translation lookup; it stays -1 until the constructor sets it.
     */
    protected int mLanguage = -1;

    public OnElementSelected listener;

    public cPacksFamiliesGenericAdapter(Context context, String aCodigoArticulo, int aLanguage) {
        this.context = context;
        this.mLanguage = aLanguage;
        items.clear();

        inflater = (LayoutInflater) this.context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Both queries use the main connection, and each data source is closed and destroyed once
        // read.
        fpGenericDataSource dsArticulo = DataSourceFactory.createDataSource(null, "main");
        // The article code is escaped before it is placed between the quoted prefix and the
        // closing quote.
        NormalizedQueryBuilder.buildNormalizedQuery(escapeSql(aCodigoArticulo), new StringBuilder("SELECT * FROM tm_Articulos where Codigo = '"), "'", dsArticulo);

        Boolean inRawMode = false;
        Integer rowCount = RowCounter.countRows(dsArticulo, inRawMode);

        // With no matching article the list stays empty, and only the article source is released.
        if (rowCount > 0) {
            dsArticulo.getCursor().moveToFirst();
            dsArticulo.getCursor().getString("TipoPack");
            fpGenericDataSource dsValores = new fpGenericDataSource(null);
            dsValores.setConnectionId("main");
            // TipoPack from the article selects the pack. Values come back sorted by Orden, which
            // becomes the tile order.
            dsValores.setQuery("SELECT * FROM t0_PacksValores where Codigo_Pack = '" + escapeSql(dsArticulo.getCursor().getString("TipoPack")) + "' order by Orden");
            dsValores.activateDataConnection(inRawMode);
            dsValores.getCursor();
            dsValores.getCursor().moveToFirst();
            // Reads rows until CursorEndChecker reports the end, adding one item per pack value
            // with the name from getPackValorNombreTranslated.
            while (!CursorEndChecker.isCursorAtEnd(dsValores)) {
                String nombre = cPersistPacksValues.getPackValorNombreTranslated(dsValores.getCursor().getString("Codigo"), dsValores.getCursor().getString("Nombre"), this.mLanguage);
                items.add(this.AddProducto(dsValores.getCursor().getString("Codigo"), nombre, null));
                dsValores.getCursor().moveToNext();
            }
            dsValores.closeDataConnection();
            dsValores.destroy();
        }
        dsArticulo.closeDataConnection();
        dsArticulo.destroy();
    }

    // Doubles single quotes so the value can be placed inside a quoted SQL literal
    private static String escapeSql(String value) {
        // Null passes through unchanged; a'b becomes a''b.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Builds an item without adding it, so the caller adds it. Items start unchecked.
     */
    public cSalesFamiliesAdapterItemSimple AddProducto(String codigo, String cadena, byte[] bloqueImagen) {
        cSalesFamiliesAdapterItemSimple item = new cSalesFamiliesAdapterItemSimple();

        item.setCodigo(codigo);
        item.setNombre(cadena);
        item.setImagen(bloqueImagen);
        item.setIsBiStateChecked(false);

        return item;
    }

    /**
     * Returns the first index whose code matches. It falls back to 0 when nothing matches, which
     * looks the same as a match at index 0.
     */
    public int getSelectedPosition() {
        int retorno = 0;
        int total = getCount();
        for (int i = 0; i < total; i++) {
            if (pBasics.isEquals(FamiliaSeleccionada, items.get(i).getCodigo())) {
                return i;
            }
        }
        return retorno;
    }

    public void ResetFamiliaSelected() {
        FamiliaSeleccionada = "";
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the item's code string, not the item object.
        return items.get(i).getCodigo();
    }

    @Override
    public long getItemId(int i) {
        return (long) i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        Boolean itemSeleccionado = false;
        cSalesFamiliesAdapterItem itemView = (cSalesFamiliesAdapterItem) convertView;
        if (itemView == null) {
            if (pBasics.isPlus8Inch())
                itemView = (cSalesFamiliesAdapterItem) inflater.inflate(R.layout.familias_pack_item, viewGroup, false);
            else
                itemView = (cSalesFamiliesAdapterItem) inflater.inflate(R.layout.familias_pack_item_8pulgadas, viewGroup, false);
            itemView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        if (pBasics.isEquals(FamiliaSeleccionada, items.get(position).getCodigo())) {
            itemView.setBackgroundResource(R.drawable.button_familia_drawable_itemselected);
            itemSeleccionado = true;
        } else {
            itemView.setBackgroundResource(R.drawable.button_familia_drawable);
        }
        itemView.setClickable(true);
        itemView.setOnClickListener(clickListener);
        itemView.setOnLongClickListener(longClickListener);

        pBasics.isEquals(itemView.getCodigo(), items.get(position).getCodigo());

        itemView.selected = itemSeleccionado;
        itemView.setCodigo(items.get(position).getCodigo());
        itemView.setNombre(items.get(position).getNombre());
        itemView.setImagen(items.get(position).getImagen());
        itemView.setSimple(items.get(position));

        itemView.setIsBiState(true);
        itemView.setNoImage(true);

        itemView.ConstructView(true);

        return itemView;
    }

    /**
     * Marks every item with that code, not only the first. Tiles show the change on their next
     * getView, such as after notifyDataSetChanged.
     */
    public void setFamiliaCompleted(String aCodigo) {
        int total = getCount();
        for (int i = 0; i < total; i++) {
            if (pBasics.isEquals(aCodigo,items.get(i).getCodigo())) {
                items.get(i).setIsBiStateChecked(true);
                items.get(i).setIsPackCompleted(true);
            }
        }
    }

    /**
     * Reverse of setFamiliaCompleted, with the same refresh rule.
     */
    public void setFamiliaIncompleted(String aCodigo) {
        int total = getCount();
        for (int i = 0; i < total; i++) {
            if (pBasics.isEquals(aCodigo,items.get(i).getCodigo())) {
                items.get(i).setIsBiStateChecked(false);
                items.get(i).setIsPackCompleted(false);
            }
        }
    }

    public ArrayList<cSalesFamiliesAdapterItemSimple> getItems() {
        return items;
    }

    public interface OnElementSelected {
        void onClick(Object view, Object object);

        void onLongClick(Object view, Object object);
    }

    public void setOnElementSelected(OnElementSelected listener) {
        this.listener = listener;
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The selection is stored before the listener is called, so the listener sees the new
            // FamiliaSeleccionada. notifyDataSetChanged then moves the highlight.
            FamiliaSeleccionada = ((cSalesFamiliesAdapterItem) v).getCodigo();
            doOnClick(v, ((cSalesFamiliesAdapterItem) v).getCodigo());
            notifyDataSetChanged();
        }
    };

    public void doOnClick(Object object, Object value) {
        if (listener != null)
            listener.onClick(object, value);
    }

    public View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // A long press leaves the selection unchanged and returns true, so no click follows.
            doOnLongClick(v, ((cSalesFamiliesAdapterItem) v).getCodigo());
            return true;
        }
    };

    public void doOnLongClick(Object object, Object value) {
        if (listener != null)
            listener.onLongClick(object, value);
    }
}
