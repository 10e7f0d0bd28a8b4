/*
 * Supplies the view-mode choices to a spinner as fixed icon-and-label rows: grid and list, or only
 * list when the scale model is enabled. The constructor fills three parallel arrays indexed by
 * position: keys returned by getItem, translated names for the labels, and drawable ids for the
 * icons. getView builds the closed selection, which drops the label unless the screen is full
 * size, and getDropDownView builds each row of the open list. Every view is built anew on each
 * call and convertView is not reused. The item set never changes after construction.
 */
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
import com.selvorix.base.data.fpConfigData;
import com.selvorix.components.messages.ImageViewLayoutHelper;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.themes.api.cInterface;

public class cZonasGridAdapter extends BaseAdapter implements SpinnerAdapter {
    public Context context;
    /**
     * Keys, names and icons must stay the same length, because each position indexes all three.
     */
    public String[] viewKeys;
    public String[] viewNames;
    public int[] viewIcons;
    public Cursor cursor;
    public fpGenericDataSource dataSource;

    public cZonasGridAdapter(Context context) {
        this.context = context;

        // With the scale model only list mode is offered, so getCount is 1 and getPosition("Grid")
        // returns -1.
        if (fpConfigData.isScaleModelEnabled()) {
            viewKeys  = new String[] { "List"      };
            viewNames = new String[] { psCommon.INSTANCE.getMasterLanguageString("pendientesViewList") };
            viewIcons = new int[] { cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"pn_vistalista", "") };
        } else {
            viewKeys = new String[]{"Grid", "List"};
            viewNames = new String[]{psCommon.INSTANCE.getMasterLanguageString("pendientesViewGrid"), psCommon.INSTANCE.getMasterLanguageString("pendientesViewList")};
            viewIcons = new int[]{cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"pn_vistagrid2", ""), cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"pn_vistalista", "")};
        }
    }

    @Override
    public int getCount() {
        return viewKeys.length;
    }

    @Override
    public View getDropDownView(int i, View convertView, ViewGroup parent) {
        // The spinner's drop-down container gets 10dp padding on every side, and this is applied
        // again each time a row is built.
        int padding = pBasics.DPtoPixels(10);
        parent.setPaddingRelative(padding, padding, padding, padding);

        TextView label = new TextView(context);
        String text = viewNames[i];
        label.setText(text);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        label.setLayoutParams(params);
        label.setPaddingRelative(15, 0, 0, 2);
        // The size rule here is the reverse of getView: 13sp when not full size and 12sp when full
        // size.
        if (!pBasics.IsFullSize()) {
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
        } else {
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
        }
        label.setTypeface(psCommon.INSTANCE.getTf_Bold());
        label.setTextColor(-14408668);

        // The helper is called first with wrap content, and the size is then replaced by a fixed
        // square below.
        ImageView icon = new ImageView(context);
        ImageViewLayoutHelper.setLayoutSize(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, icon);
        icon.setImageResource(viewIcons[i]);

        // Icon size does not follow the reversed text rule: it is 27dp when not full size and 36dp
        // when full size, the same as in getView.
        if (!pBasics.IsFullSize()) {
            int size = pBasics.dpToPx(context, 27);
            ImageViewLayoutHelper.setLayoutSize(size, size, icon);
        } else {
            int size = pBasics.dpToPx(context, 36);
            ImageViewLayoutHelper.setLayoutSize(size, size, icon);
        }
        icon.setPaddingRelative(0, 0, 0, 0);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setPaddingRelative(10, 0, 0, 0);
        content.setGravity(Gravity.CENTER_VERTICAL);
        content.addView(icon);
        content.addView(label);

        // Wrapper padding here is converted from 8dp, while getView passes raw pixel values.
        LinearLayout wrapper = new LinearLayout(context);
        int verticalPadding = pBasics.DPtoPixels(8);
        int horizontalPadding = pBasics.DPtoPixels(8);
        wrapper.setPaddingRelative(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        wrapper.setGravity(Gravity.CENTER_VERTICAL);
        wrapper.addView(content);
        return wrapper;
    }

    @Override
    public Object getItem(int i) {
        return viewKeys[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Linear search using pBasics.isEquals that returns the first matching index, or -1 when the
     * key is absent. For example, "List" gives 1 in the two-mode setup and 0 in the list-only
     * setup.
     */
    public int getPosition(String key) {
        for (int i = 0; i < viewKeys.length; i++) {
            if (pBasics.isEquals(key, viewKeys[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Builds the closed spinner face for position i: on full-size screens it shows the icon plus a
     * 13sp label, otherwise only the icon.
     */
    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        TextView label = new TextView(context);
        String text = viewNames[i];
        label.setText(text);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        label.setLayoutParams(params);
        label.setPaddingRelative(15, 0, 0, 2);
        if (pBasics.IsFullSize()) {
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
        } else {
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
        }
        label.setTypeface(psCommon.INSTANCE.getTf_Bold());
        label.setTextColor(-14408668);

        ImageView icon = new ImageView(context);
        ImageViewLayoutHelper.setLayoutSize(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, icon);
        icon.setImageResource(viewIcons[i]);

        if (!pBasics.IsFullSize()) {
            int size = pBasics.dpToPx(context, 27);
            ImageViewLayoutHelper.setLayoutSize(size, size, icon);
        } else {
            int size = pBasics.dpToPx(context, 36);
            ImageViewLayoutHelper.setLayoutSize(size, size, icon);
        }
        icon.setPaddingRelative(0, 0, 0, 0);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setPaddingRelative(0, 0, 0, 0);
        content.setGravity(Gravity.CENTER_VERTICAL);
        content.addView(icon);
        // On smaller screens the label is created and styled but never added, leaving an icon-only
        // selection.
        if (pBasics.IsFullSize()) {
            content.addView(label);
        }

        LinearLayout wrapper = new LinearLayout(context);
        // These paddings are raw pixels, unlike the dp-converted paddings of the drop-down rows.
        wrapper.setPaddingRelative(14, 8, 14, 8);
        wrapper.setGravity(Gravity.CENTER_VERTICAL);
        wrapper.addView(content);
        return wrapper;
    }

    @Override
    public int getItemViewType(int i) {
        return 0;
    }

    /**
     * Only one view type exists, since every row is built with the same structure.
     */
    @Override
    public int getViewTypeCount() {
        return 1;
    }

    /**
     * Ids are plain positions rather than stable keys.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        // Both constructor branches create at least one item, so the adapter is never empty.
        return false;
    }

    /**
     * Observers are not kept, so data-set change notifications from this adapter reach no one; the
     * contents are fixed once constructed.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver dataSetObserver) {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {
    }
}
