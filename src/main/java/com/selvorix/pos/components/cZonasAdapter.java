/*
 * Loads every row of tm_Zonas from the "main" connection once, in the constructor, into parallel
 * codes and names arrays. It then serves them to a spinner as two-line rows, with the name in bold
 * above the code. A leading entry with an empty code, labelled with the SIN_ZONA string, comes
 * first unless the CLNT/FORZARMESASINO setting equals "S" while isScaleModelEnabled is false; in
 * that case the table rows start at position 0. The data connection is closed before the
 * constructor returns, so the arrays are the only data afterwards and nothing reloads them.
 * Positions map straight onto array indexes for getItem, getItemId and both view builders.
 */
package com.selvorix.pos.components;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.pos.R;
import com.selvorix.pos.assist.LanguageStringAppender;
import com.selvorix.pos.cCommon;

public class cZonasAdapter extends BaseAdapter implements SpinnerAdapter {
    /**
     * Codes and names are parallel, so index i of each describes the same spinner position, and
     * getCount takes its length from codes.
     */
    public String[] codes;
    public String[] names;
    public Drawable[] icons;

    /**
     * Holds the data source only while the constructor loads; it is set to null before the
     * constructor returns.
     */
    public fpGenericDataSource dataSource;
    public Context context;
    public Cursor cursor;


    public cZonasAdapter(Context ctx) {
        this.context = ctx;

        // The query selects every column but only Codigo and Nombre are read, and the row order it
        // returns becomes the spinner order.
        dataSource = new fpGenericDataSource(null);
        dataSource.setConnectionId("main");
        dataSource.setQuery("SELECT * from tm_Zonas");
        dataSource.activateDataConnection();

        cursor = dataSource.getCursor().getCursor();
        // On an empty result moveToFirst leaves the cursor past the end, so the loop below runs
        // zero times and only the optional empty entry remains.
        cursor.moveToFirst();
        int index = 0;

        String force = fpConfigData.getConfig("CLNT","FORZARMESASINO");
        boolean force_track = fpConfigData.isScaleModelEnabled();
        // isScaleModelEnabled overrides the setting: with it on, force becomes "N" and the empty
        // entry is always added.
        if (force_track) force = "N";
        // Example: with 3 zone rows and a setting other than "S", the arrays get length 4, with ""
        // at 0 and the rows at 1 to 3. With "S" they get length 3 and the rows fill 0 to 2.
        if (!pBasics.isEquals(force,"S")) {
            codes = new String[cursor.getCount()+1];
            names = new String[cursor.getCount()+1];
            icons= new Drawable[cursor.getCount()+1];

            codes[0] = "";
            names[0] = cCommon.getLanguageString(R.string.SIN_ZONA);

            index = 1;
        } else {
            codes = new String[cursor.getCount()];
            names = new String[cursor.getCount()];
            icons= new Drawable[cursor.getCount()];
        }

        // index starts at 1 or 0 depending on the branch above, so each row lands after the
        // optional empty entry. The arrays were sized to cursor.getCount() plus that slot, so
        // index stays in bounds.
        while (!cursor.isAfterLast()) {
            codes[index] = cursor.getString(cursor.getColumnIndex("Codigo"));
            names[index] = cursor.getString(cursor.getColumnIndex("Nombre"));

            index++;
            cursor.moveToNext();
        }

        // From here on only codes and names carry the zone data, because the connection is closed
        // and released.
        dataSource.closeDataConnection();
        dataSource.destroy();
        dataSource = null;
    }

    public int getCount() {
        return codes.length;
    }
    @Override
    public boolean isEmpty() {
        return false;
    }

    /**
     * Observers are never stored, so notifyDataSetChanged reaches no one; the arrays are fixed
     * after construction.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {

    }

    public Object getItem(int i) {
        return codes[i];
    }

    /**
     * Linear search using pBasics.isEquals that returns the first matching index or -1. Searching
     * for "" finds position 0 when the empty entry was added.
     */
    public int getPosition(String code) {
        for (int n=0;n<codes.length;n++) {
            if (pBasics.isEquals(code,codes[n])) return n;
        }
        return -1;
    }

    /**
     * The id is simply the position, which matches hasStableIds reporting false.
     */
    public long getItemId(int i) {
        return i;
    }
    public boolean hasStableIds() {
        return false;
    }



    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int i) {
        return 0;
    }

    /**
     * Builds a new view tree on every call and ignores the recycled view argument. The result is a
     * vertical column holding the bold name and a label line with the code, wrapped in an outer
     * layout whose padding is given in raw pixels.
     */
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Row
        TextView txtRow1 = new TextView(context);
        txtRow1.setText(names[i]);
        txtRow1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        txtRow1.setPaddingRelative(0, 0, 0, 2);

        // Full-size screens get 13 sp names and 11 sp codes; other screens get 12 and 10.
        if (pBasics.IsFullSize()) {
            txtRow1.setTextSize(TypedValue.COMPLEX_UNIT_SP,13);
        } else {
            txtRow1.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
        }

        txtRow1.setTypeface(psCommon.INSTANCE.getTf_Bold());
        txtRow1.setTextColor(0xFF242424);

        TextView txtRow2 = new TextView(context);
        StringBuilder builder = new StringBuilder();
        // LanguageStringAppender writes the Codigo label with ": " as separator, and the zone code
        // is appended after it.
        LanguageStringAppender.appendLanguageString(R.string.Codigo,builder,": ");
        txtRow2.setText(builder.append(codes[i]).toString());
        txtRow2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        txtRow2.setPaddingRelative(0, 0, 0, 0);

        if (pBasics.IsFullSize()) {
            txtRow2.setTextSize(TypedValue.COMPLEX_UNIT_SP,11);
        } else {
            txtRow2.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
        }

        txtRow2.setTypeface(psCommon.INSTANCE.getTf_Normal());
        txtRow2.setTextColor(0xFF444444);

        LinearLayout contentLayoutRow = new LinearLayout(context);
        contentLayoutRow.setOrientation(LinearLayout.VERTICAL);
        contentLayoutRow.setPaddingRelative(10, 0, 0, 0);


        contentLayoutRow.addView(txtRow1);
        contentLayoutRow.addView(txtRow2);

        LinearLayout contentLayoutTotal = new LinearLayout(context);
        contentLayoutTotal.setPaddingRelative(10, 8, 2, 8);
        contentLayoutTotal.addView(contentLayoutRow);


        return contentLayoutTotal;
    }

    /**
     * Produces the same two-line row as getView, but the outer padding is converted from 8 dp
     * instead of raw pixels. The dropdown's parent also gets 10 dp padding on every side each time
     * a row is built.
     */
    @Override
    public View getDropDownView(int i, View view, ViewGroup parent) {
        int d22s = pBasics.DPtoPixels(10);
        parent.setPaddingRelative(d22s, d22s, d22s, d22s);

        // Row
        TextView txtRow1 = new TextView(context);
        txtRow1.setText(names[i]);
        txtRow1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        txtRow1.setPaddingRelative(0, 0, 0, 2);

        if (pBasics.IsFullSize()) {
            txtRow1.setTextSize(TypedValue.COMPLEX_UNIT_SP,13);
        } else {
            txtRow1.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
        }
        txtRow1.setTypeface(psCommon.INSTANCE.getTf_Bold());
        txtRow1.setTextColor(0xFF242424);

        TextView txtRow2 = new TextView(context);
        StringBuilder builder = new StringBuilder();
        LanguageStringAppender.appendLanguageString(R.string.Codigo,builder,": ");
        txtRow2.setText(builder.append(codes[i]).toString());
        txtRow2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        txtRow2.setPaddingRelative(0, 0, 0, 0);

        if (pBasics.IsFullSize()) {
            txtRow2.setTextSize(TypedValue.COMPLEX_UNIT_SP,11);
        } else {
            txtRow2.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
        }
        txtRow2.setTypeface(psCommon.INSTANCE.getTf_Normal());
        txtRow2.setTextColor(0xFF444444);

        LinearLayout contentLayoutRow = new LinearLayout(context);
        contentLayoutRow.setOrientation(LinearLayout.VERTICAL);
        contentLayoutRow.setPaddingRelative(10, 0, 0, 0);


        contentLayoutRow.addView(txtRow1);
        contentLayoutRow.addView(txtRow2);

        LinearLayout contentLayoutTotal = new LinearLayout(context);
        int verticalPadding = pBasics.DPtoPixels(8);
        int horizontalPadding = pBasics.DPtoPixels(8);
        contentLayoutTotal.setPaddingRelative(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        contentLayoutTotal.addView(contentLayoutRow);


        return contentLayoutTotal;

    }
}
