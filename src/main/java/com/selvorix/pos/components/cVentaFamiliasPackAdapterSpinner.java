/*
 * Lists the pack values of one article for a spinner. The constructor looks the article up by
 * code, reads its TipoPack, and loads the t0_PacksValores rows for that pack ordered by Orden into
 * a cursor that the adapter keeps. Every row renders as a bold name above a smaller line with the
 * code. When the article is not found, the cursor stays null and the spinner is empty.
 */
package com.selvorix.pos.components;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.cloud.commons.generators.setup.download.RowCounter;
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory;
import com.selvorix.pos.R;
import com.selvorix.pos.assist.LanguageStringAppender;
import com.selvorix.pos.assist.NormalizedQueryBuilder;

public class cVentaFamiliasPackAdapterSpinner extends BaseAdapter {
    public Cursor THECURSOR;
    public Context context;

    public cVentaFamiliasPackAdapterSpinner(Context context,String codigo) {
        this.context = context;
        fpGenericDataSource localDB = DataSourceFactory.createDataSource(null,"main");
        // Runs a lookup on tm_Articulos for the given article code through the "main" connection.
        NormalizedQueryBuilder.buildNormalizedQuery(codigo,new StringBuilder("SELECT * FROM tm_Articulos where Codigo = '"),"'",localDB);
        // The pack query runs only when the article exists; otherwise THECURSOR stays null.
        if (RowCounter.countRows(localDB,false)>0) {
            // Only the first matching article row supplies TipoPack.
            localDB.getCursor().moveToFirst();
            String typePack = localDB.getCursor().getString("TipoPack");
            // kept open: its cursor backs this adapter
            fpGenericDataSource packsDB = new fpGenericDataSource(null);
            packsDB.setConnectionId("main");
            // The pack type is escaped before it goes into the literal.
            String s = "SELECT * FROM t0_PacksValores where Codigo_Pack = '" + quoteLiteral(typePack) + "' order by Orden";
            packsDB.setQuery(s);
            packsDB.activateDataConnection(false);
            THECURSOR =  packsDB.getCursor().getCursor();
        }
        // The lookup source is closed in both cases, while the pack source stays open.
        localDB.closeDataConnection();
        localDB.destroy();
    }

    private static String quoteLiteral(String value) {
        // Doubles each single quote so the value cannot end the SQL literal early. For example,
        // A'B becomes A''B, and a null value becomes the text "null".
        return String.valueOf(value).replace("'", "''");
    }

    @Override
    public int getCount() {
        // A null cursor reports zero rows, so the spinner never asks for items from it.
        if (THECURSOR==null) return 0;
        else return THECURSOR.getCount();
    }

    @Override
    public Object getItem(int position) {
        // Moves the one shared cursor, so any other read of THECURSOR must reposition it first.
        THECURSOR.moveToPosition(position);
        return THECURSOR.getString(THECURSOR.getColumnIndex("Codigo"));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv1, tv2;
        LinearLayout l1, l2;

        // The convertView is ignored and a new row of views is built on every call.
        THECURSOR.moveToPosition(position);

        tv1 = new TextView(this.context);
        tv1.setText(THECURSOR.getString(THECURSOR.getColumnIndex("Nombre")));
        tv1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        tv1.setPadding(0, 0, 0, 2);
        tv1.setTextSize(15);
        tv1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        // Opaque navy for the name; the code line below uses opaque dark grey.
        tv1.setTextColor(0xFF000080);

        tv2 = new TextView(this.context);
        StringBuilder builder = new StringBuilder();
        // The second line is a localized label followed by the pack value's code.
        LanguageStringAppender.appendLanguageString(R.string.Codigo_, builder, " ");
        tv2.setText(builder.append(THECURSOR.getString(THECURSOR.getColumnIndex("Codigo"))).toString());
        tv2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        tv2.setPadding(0, 0, 0, 0);
        tv2.setTextSize(11);
        tv2.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        tv2.setTextColor(0xFF444444);

        l2 = new LinearLayout(this.context);
        l2.setOrientation(LinearLayout.VERTICAL);
        l2.setPadding(10, 0, 0, 0);
        l2.addView(tv1);
        l2.addView(tv2);

        l1 = new LinearLayout(this.context);
        l1.setPadding(0, 3, 0, 3);
        // The outer layout adds vertical spacing between rows, and the inner one indents and
        // stacks the two lines.
        l1.addView(l2);
        return l1;
    }
}
