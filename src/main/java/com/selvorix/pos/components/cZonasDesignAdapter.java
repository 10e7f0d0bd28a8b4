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

public class cZonasDesignAdapter extends BaseAdapter implements SpinnerAdapter {
    /**
     * Parallel arrays of length 2, with Grid at 0 and Design at 1; index i of each array describes
     * the same entry.
     */
    public String[] codes;
    public String[] names;
    public int[] iconIds;

    public fpGenericDataSource dataSource;
    public Context context;
    public Cursor cursor;


    public cZonasDesignAdapter(Context ctx) {
        this.context = ctx;

        codes = new String[2];
        names = new String[2];
        iconIds = new int[2];
        codes[0] = "Grid";
        names[0] = psCommon.INSTANCE.getMasterLanguageString("planoViewGrid");
        iconIds[0] = cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"pn_planogrid","");

        codes[1] = "Design";
        names[1] = psCommon.INSTANCE.getMasterLanguageString("planoViewDesign");
        iconIds[1] = cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"pn_planodesign","");
    }

    public int getCount() {
        return codes.length;
    }
    @Override
    public boolean isEmpty() {
        return false;
    }

    /**
     * Observers are never kept, so notifyDataSetChanged has no effect on attached views.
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
     * Returns 0 for "Grid", 1 for "Design" and -1 for any other code, so callers need their own
     * fallback for -1.
     */
    public int getPosition(String code) {
        for (int n=0;n<codes.length;n++) {
            if (pBasics.isEquals(code,codes[n])) return n;
        }
        return -1;
    }

    /**
     * The id is the position, which is why hasStableIds reports false.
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
     * Creates a fresh row on every call and ignores the recycled view. The icon is 27 dp square
     * when not full size and 36 dp when full size, and the name is added only on full-size
     * screens.
     */
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Row
        TextView txtRow1 = new TextView(context);
        txtRow1.setText(names[i]);
        txtRow1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        txtRow1.setPaddingRelative(15, 0, 0, 2);

        // Here full size gets 13 sp. Since the name only appears on full-size screens, 13 sp is
        // the size actually shown.
        if (pBasics.IsFullSize()) {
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
        line.setPaddingRelative(0, 0, 0, 0);
        line.setGravity(Gravity.CENTER_VERTICAL);
        line.addView(imgRow2);
        if (pBasics.IsFullSize()) line.addView(txtRow1);

        LinearLayout contentLayoutTotal = new LinearLayout(context);
        // The outer padding is in raw pixels, 14 on both start and end.
        contentLayoutTotal.setPaddingRelative(14, 8, 14, 8);
        contentLayoutTotal.setGravity(Gravity.CENTER_VERTICAL);
        contentLayoutTotal.addView(line);


        return contentLayoutTotal;
    }

    /**
     * Dropdown rows always show the icon followed by the name. The parent list gets 10 dp padding
     * on every side each time a row is built.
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

        // The dropdown reverses getView's text mapping: 13 sp when not full size, and 12 sp on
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
        // This 10 px start padding on the line sits inside the outer layout's 8 dp padding, so the
        // two add up before the icon.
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
