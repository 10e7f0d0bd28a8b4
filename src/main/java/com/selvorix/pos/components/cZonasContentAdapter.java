package com.selvorix.pos.components;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.components.messages.ImageViewLayoutHelper;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.themes.api.cInterface;

public class cZonasContentAdapter extends BaseAdapter implements SpinnerAdapter {
    /**
     * Parallel arrays of length 5: index i of codes, names and iconIds all describe the same
     * entry, and the order set in the constructor is the display order.
     */
    public String[] codes;
    public String[] names;
    public int[] iconIds;

    public fpGenericDataSource dataSource;
    public Context context;
    public Cursor cursor;


    public cZonasContentAdapter(Context ctx) {
        this.context = ctx;

        codes = new String[5];
        names = new String[5];
        iconIds = new int[5];
        codes[0] = "Amount";
        names[0] = psCommon.INSTANCE.getMasterLanguageString("planoDisplayAmount");
        iconIds[0] = cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"pn_contentamount","");

        codes[1] = "Covers";
        names[1] = psCommon.INSTANCE.getMasterLanguageString("planoDisplayGuests");
        iconIds[1] = cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"pn_contentguests","");

        codes[2] = "Time";
        names[2] = psCommon.INSTANCE.getMasterLanguageString("planoDisplayTime");
        iconIds[2] = cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"pn_contenttime","");

        codes[3] = "User";
        names[3] = psCommon.INSTANCE.getMasterLanguageString("planoDisplayUser");
        iconIds[3] = cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"pn_contentuser","");

        codes[4] = "Customer";
        names[4] = psCommon.INSTANCE.getMasterLanguageString("planoDisplayCustomer");
        // Customer uses the pn_contentguests key, so it shows the same icon as Covers.
        iconIds[4] = cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"pn_contentguests","");


    }

    public int getCount() {
        return codes.length;
    }
    @Override
    public boolean isEmpty() {
        return false;
    }

    /**
     * Observers are dropped, so change notifications go nowhere; the five entries are fixed once
     * built.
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
     * Compares with pBasics.isEquals and returns the first match. For example, "Time" gives 2, and
     * an unknown code gives -1, which callers have to handle themselves.
     */
    public int getPosition(String code) {
        for (int n=0;n<codes.length;n++) {
            if (pBasics.isEquals(code,codes[n])) return n;
        }
        return -1;
    }

    /**
     * The id is the position, consistent with hasStableIds returning false.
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
     * Builds a new row on each call and ignores the recycled view. When the screen is not full
     * size only a 27 dp icon goes into the line. On a full-size screen a 36 dp icon is followed by
     * the name.
     */
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Row
        TextView txtRow1 = new TextView(context);
        txtRow1.setText(names[i]);
        txtRow1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        txtRow1.setPaddingRelative(15, 0, 0, 2);

        // The size mapping is 13 sp when not full size and 12 sp when full size. Because the name
        // is only attached on full-size screens, 12 sp is what appears in this view.
        if (!pBasics.IsFullSize()) {
            txtRow1.setTextSize(TypedValue.COMPLEX_UNIT_SP,13);
        } else {
            txtRow1.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
        }

        txtRow1.setTypeface(psCommon.INSTANCE.getTf_Bold());
        txtRow1.setTextColor(0xFF242424);

        ImageView imgRow2 = new ImageView(context);
        ImageViewLayoutHelper.setLayoutSize(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, imgRow2);
        imgRow2.setImageResource(iconIds[i]);
        if (!pBasics.IsFullSize()) {
            int dp = pBasics.dpToPx(context, 27);
            ImageViewLayoutHelper.setLayoutSize(dp, dp, imgRow2); // Ancho  Alto.
        } else {
            int dp = pBasics.dpToPx(context, 36);
            ImageViewLayoutHelper.setLayoutSize(dp, dp, imgRow2); // Ancho  Alto.
        }
        imgRow2.setPaddingRelative(0, 0, 0, 0);

        LinearLayout line = new LinearLayout(context);
        line.setOrientation(LinearLayout.HORIZONTAL);
        line.setGravity(Gravity.CENTER_VERTICAL);
        line.setPaddingRelative(0, 0, 0, 0);
        line.addView(imgRow2);
        if (pBasics.IsFullSize()) line.addView(txtRow1);

        LinearLayout contentLayoutTotal = new LinearLayout(context);
        // The outer padding here is in raw pixels, whereas the dropdown converts 8 dp.
        contentLayoutTotal.setPaddingRelative(10, 8, 2, 8);
        contentLayoutTotal.setGravity(Gravity.CENTER_VERTICAL);
        contentLayoutTotal.addView(line);


        return contentLayoutTotal;
    }

    /**
     * Dropdown rows always place the name after the icon, with a 10 px start padding on the line.
     * The parent list also gets 10 dp padding on every side each time a row is made.
     */
    @Override
    public View getDropDownView(int i, View view, ViewGroup parent) {
        int d22s = pBasics.DPtoPixels(10);
        parent.setPaddingRelative(d22s, d22s, d22s, d22s);

        // Row
        TextView txtRow1 = new TextView(context);
        txtRow1.setText(names[i]);
        txtRow1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        txtRow1.setPaddingRelative(15, 0, 0, 2);

        // The same inverted mapping as getView applies: 13 sp when not full size, and 12 sp on
        // full-size screens.
        if (!pBasics.IsFullSize()) {
            txtRow1.setTextSize(TypedValue.COMPLEX_UNIT_SP,13);
        } else {
            txtRow1.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
        }
        txtRow1.setTypeface(psCommon.INSTANCE.getTf_Bold());
        txtRow1.setTextColor(0xFF242424);

        ImageView imgRow2 = new ImageView(context);
        ImageViewLayoutHelper.setLayoutSize(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, imgRow2);
        imgRow2.setImageResource(iconIds[i]);
        if (!pBasics.IsFullSize()) {
            int dp = pBasics.dpToPx(context, 27);
            ImageViewLayoutHelper.setLayoutSize(dp, dp, imgRow2); // Ancho  Alto.
        } else {
            int dp = pBasics.dpToPx(context, 36);
            ImageViewLayoutHelper.setLayoutSize(dp, dp, imgRow2); // Ancho  Alto.
        }
        imgRow2.setPaddingRelative(0, 0, 0, 0);

        LinearLayout line = new LinearLayout(context);
        line.setOrientation(LinearLayout.HORIZONTAL);
        line.setPaddingRelative(10, 0, 0, 0);
        line.setGravity(Gravity.CENTER_VERTICAL);
        line.addView(imgRow2);
        line.addView(txtRow1);

        LinearLayout contentLayoutTotal = new LinearLayout(context);
        int verticalPadding = pBasics.DPtoPixels(8);
        int horizontalPadding = pBasics.DPtoPixels(8);
        contentLayoutTotal.setPaddingRelative(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        contentLayoutTotal.setGravity(Gravity.CENTER_VERTICAL);
        contentLayoutTotal.addView(line);


        return contentLayoutTotal;

    }
}
