/*
 * Loads every row of tm_PuestosConsumo for one zone into memory and serves the rows to a list or
 * grid view. The constructor runs the query, copies each row into a ContentValues entry of records
 * and closes the data source, so later methods read only records. The accessors turn a row into an
 * image name, flags, codes or a rectangle. getView shows labels[i] with images[i], decoding the
 * row's Imagen bytes and caching them on first use.
 */
package com.selvorix.pos.components;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvorix.base.common.advCursor;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pImage;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.pos.R;
import com.selvorix.pos.assist.QueryBuilderHelper;
import com.selvorix.pos.commons.persistence.cCore;

public class cPuestosAdapter extends BaseAdapter {

    public Context context;
    public ContentValues[] records;
    /**
     * The constructor does not fill labels or images. getView indexes both, so both must be
     * assigned with at least getCount() entries before the view is shown.
     */
    public String[] labels;
    public Drawable[] images;
    public String[] codes = null;
    public fpGenericDataSource dataSource;
    public advCursor cursor;
    public cPuestosAdapter(Context ctx, String zona) {
        context = ctx;
        dataSource = new fpGenericDataSource(null);
        dataSource.setConnectionId("main");
        // zona goes through String.valueOf and sqlEscapeString, so quotes are escaped and a null
        // zona becomes the literal 'null'. The CAST sorts codes numerically, so 9 comes before 10.
        QueryBuilderHelper.setConcatenatedQuery("SELECT * from tm_PuestosConsumo where Zona_Codigo = ",DatabaseUtils.sqlEscapeString(String.valueOf(zona))," order by CAST (Codigo as INTEGER)",dataSource);
        dataSource.activateDataConnection();
        cursor = dataSource.getCursor().getCursor();
        // The array is sized from the count, so the loop fills each slot exactly once, in query
        // order.
        records = new ContentValues[cursor.getCount()];

        cursor.moveToFirst();
        int cnt = 0;
        while (!cursor.isAfterLast()) {
            ContentValues d = pBasics.getRecord(cursor);
            records[cnt] = d;
            cnt++;
            cursor.moveToNext();
        }
        // All rows are read before the connection is closed and the data source destroyed, and no
        // later method in this class queries the database again.
        dataSource.closeDataConnection();
        dataSource.destroy();
        dataSource = null;
    }

    @Override
    public int getCount() {
        return records.length;
    }

    @Override
    public Object getItem(int i) {
        return records[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Returns mesa01 for a null or unlisted Codigo_Grafico. Each listed code maps to its
     * lower-case name without the dot: PLANTA.02 gives planta02, while MESA.10 falls back to
     * mesa01.
     */
    public String getImage(int i) {
        String image_name = "mesa01";
        if (records[i].getAsString("Codigo_Grafico")==null) return image_name;
        if (records[i].getAsString("Codigo_Grafico").equals("BARRA.01")) image_name = "barra01";
        if (records[i].getAsString("Codigo_Grafico").equals("BARRA.02")) image_name = "barra02";
        if (records[i].getAsString("Codigo_Grafico").equals("BARRA.03")) image_name = "barra03";

        if (records[i].getAsString("Codigo_Grafico").equals("MESA.01")) image_name = "mesa01";
        if (records[i].getAsString("Codigo_Grafico").equals("MESA.02")) image_name = "mesa02";
        if (records[i].getAsString("Codigo_Grafico").equals("MESA.03")) image_name = "mesa03";
        if (records[i].getAsString("Codigo_Grafico").equals("MESA.04")) image_name = "mesa04";
        if (records[i].getAsString("Codigo_Grafico").equals("MESA.05")) image_name = "mesa05";
        if (records[i].getAsString("Codigo_Grafico").equals("MESA.06")) image_name = "mesa06";
        if (records[i].getAsString("Codigo_Grafico").equals("MESA.07")) image_name = "mesa07";
        if (records[i].getAsString("Codigo_Grafico").equals("MESA.08")) image_name = "mesa08";
        if (records[i].getAsString("Codigo_Grafico").equals("MESA.09")) image_name = "mesa09";
        if (records[i].getAsString("Codigo_Grafico").equals("MESA.99")) image_name = "mesa99";

        if (records[i].getAsString("Codigo_Grafico").equals("COLUMNA.01")) image_name = "columna01";
        if (records[i].getAsString("Codigo_Grafico").equals("COLUMNA.02")) image_name = "columna02";

        if (records[i].getAsString("Codigo_Grafico").equals("PLANTA.01")) image_name = "planta01";
        if (records[i].getAsString("Codigo_Grafico").equals("PLANTA.02")) image_name = "planta02";
        if (records[i].getAsString("Codigo_Grafico").equals("PLANTA.03")) image_name = "planta03";

        if (records[i].getAsString("Codigo_Grafico").equals("MOTO.01")) image_name = "moto01";
        if (records[i].getAsString("Codigo_Grafico").equals("MOTO.02")) image_name = "moto02";

        return(image_name);
    }

    /**
     * Tipo must be non-null here, since equals is called on it, and only the exact value DEC
     * counts.
     */
    public Boolean getIsDecorator(int i) {
        if (records[i].getAsString("Tipo").equals("DEC")) return(true);
        return(false);
    }
    public Boolean getIsFloor(int i) {
        if (records[i].getAsString("Codigo").equals("FLOOR")) return(true);
        return(false);
    }

    public String getCodigoPuesto(int i) {return (records[i].getAsString("Codigo"));}
    public String getNombrePuesto(int i) {return (records[i].getAsString("Nombre"));}

    /**
     * Example: XPOS 10, YPOS 20, WIDTH 50 and HEIGHT 30 give left 10, top 20, right 60 and bottom
     * 50. Any failure, such as a missing column unboxed from null, resets all four edges to 0.
     */
    public Rect getCoordinates(int i){
        Rect bound = new Rect();
        try {
            bound.left = records[i].getAsInteger("XPOS");
            bound.top = records[i].getAsInteger("YPOS");
            bound.bottom = bound.top + records[i].getAsInteger("HEIGHT");
            bound.right = bound.left + records[i].getAsInteger("WIDTH");
        } catch (Exception e) {
            bound.left = 0;
            bound.top = 0;
            bound.bottom = 0;
            bound.right = 0;
        }
        return bound;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        View gridView;
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is ignored, so every call inflates a fresh item view.
        gridView = inflater.inflate(R.layout.productos_item, parent, false);

        TextView textView = gridView.findViewById(R.id.productos_item_textmain);
        textView.setText(labels[i]);
        textView = gridView.findViewById(R.id.productos_item_textmain);
        textView.setSingleLine(false);

        ImageView imageView = gridView.findViewById(R.id.productos_item_image);
        // The image is decoded once and cached in images. A row with no Imagen bytes stays null,
        // is retried on each call and shows no drawable.
        if (images[i] == null) {
            byte[] btImg = records[i].getAsByteArray("Imagen");
            if (btImg!=null) {
                images[i] = pImage.getImageFromBytes(btImg, cCore.INSTANCE.getContext());
            }
        }
        imageView.setImageDrawable(images[i]);

        return gridView;
    }
}
