/*
 * Shows a permission list as a grid of cards, one per visible section, with each section's visible
 * permissions drawn as checkboxes split across two columns. The item model supplies the sections
 * and their members in order. The pCursor is used to decide whether anything is shown and to store
 * checkbox changes. Toggling a checkbox updates the model item's status, writes an active or
 * inactive state for that user and permission through the cursor, then refreshes the cursor. Card
 * clicks go through doOnClick and doOnLongClick to one OnElementSelected listener, which receives
 * the card's code and its model item.
 */
package com.selvorix.base.components;

import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCursor;
import com.selvorix.base.common.psCommon;
import com.selvorix.pos.themes.api.cInterface;

import java.util.ArrayList;

public class fpEditGridViewPermission extends BaseAdapter {
    public Context context;
    public fpEditGridViewPermissionItems items = new fpEditGridViewPermissionItems();
    public pCursor cursor;

    public fpEditGridViewPermission(fpEditGridViewPermissionItems items, Context context, pCursor cursor, fpEditGridView grid) {
        this.items = items;
        this.context = context;
        this.cursor=cursor;

        // The fields are assigned first because getCount reads items and cursor. The grid shows
        // its no-records state when items or cursor is null, when the cursor is empty, or when no
        // section is visible. The grid itself is not kept, so later setData calls do not repeat
        // this choice.
        if (getCount()==0) grid.showNoRecords();
        else grid.showGrid();
    }

    @Override
    public int getCount() {
        // Counts visible sections rather than items, since each grid cell is one section card; a
        // null or empty source yields zero.
        if (items==null)
            return 0;
        else {
            if (cursor==null) return 0;
            else if (cursor.getCount()==0) return 0;
            else return items.getVisibleGroupsCount();
        }
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Uses the flattened order of getVisibleItemAtPosition, where ungrouped items and section
     * members also take positions alongside sections.
     */
    public fpEditGridViewPermissionItems.ItemKind getItemType(int position) {
        return items.getVisibleItemAtPosition(position).getKind();
    }


    /**
     * Receives the clicked view, the card's code as entity, and the model item found for that
     * code, which is null if no item has that code.
     */
    public interface OnElementSelected {
        void onClick(Object owner, Object entity, fpEditGridViewPermissionItems.PermissionItem itemItem);
        void onLongClick(Object owner, Object entity, fpEditGridViewPermissionItems.PermissionItem itemItem);
    }

    public OnElementSelected listener;

    public void doOnLongClick(Object sender, String code, fpEditGridViewPermissionItems.PermissionItem itemItem) {
        if (this.listener!=null) this.listener.onLongClick(sender, code, itemItem);
    }
    public void doOnClick(Object sender, String code, fpEditGridViewPermissionItems.PermissionItem itemItem) {
        if (this.listener!=null) this.listener.onClick(sender, code, itemItem);
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // The view must be an fpEditGridViewPermissionItem; its code is looked up in items at
            // click time, so the listener gets the current model entry.
            doOnClick(view,((fpEditGridViewPermissionItem)view).getCode(),items.getItemByCode(((fpEditGridViewPermissionItem)view).getCode()));
        }

    };

    public View.OnLongClickListener longClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View view) {
            doOnLongClick(view,((fpEditGridViewPermissionItem)view).getCode(),items.getItemByCode(((fpEditGridViewPermissionItem)view).getCode()));
            // Returning true consumes the long press, so no ordinary click follows it.
            return true;
        }
    };

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        if (items==null) return null;

        fpEditGridViewPermissionItems.PermissionItem currentSection = items.getVisibleItemGroupAtPosition(position);

        if (currentSection==null) return null;

        fpEditGridViewPermissionItem sectionPanel = null;

        // A recycled view is reused as the card; only when none is given is a new card inflated
        // and given its elevation and corner radius.
        if (view != null)
            sectionPanel = (fpEditGridViewPermissionItem) view;

        if (sectionPanel == null) {
            sectionPanel = (fpEditGridViewPermissionItem) LayoutInflater.from(parent.getContext()).inflate(R.layout.gridview_permission_item, parent, false);

            sectionPanel.setElevation(pBasics.DPtoPixels(2));
            sectionPanel.setRadius(pBasics.DPtoPixels(6));
        }

        // The card's code is taken from currentSection, so click handlers look up this section.
        sectionPanel.setCode(currentSection.getCode());

        ((TextView) sectionPanel.findViewById(R.id.button_caption)).setText("" + currentSection.getCaption());
        ((TextView) sectionPanel.findViewById(R.id.button_caption)).setTypeface(psCommon.INSTANCE.getTf_Bold());
        ((TextView) sectionPanel.findViewById(R.id.button_caption)).setTextColor(cInterface.getColorElement(psCommon.currentPragma.pragmaKind, "floating_action_button_color", ""));

        ArrayList<String> subItems = items.getVisibleItemsByGroup(currentSection.getCode());

        final LinearLayout leftPanel = sectionPanel.findViewById(R.id.layoutColumn0);
        final LinearLayout rightPanel = sectionPanel.findViewById(R.id.layoutColumn1);

        // A recycled card still holds the previous section's checkboxes, so both columns are
        // cleared before they are rebuilt.
        leftPanel.removeAllViews();
        rightPanel.removeAllViews();
        if (subItems!=null) {
            for(String i:subItems) {
                LinearLayout layout;
                // Codes from getVisibleItemsByGroup are unique, so indexOf gives the loop index.
                // Even indexes go left and odd ones go right, e.g. five items put 0, 2, 4 on the
                // left and 1, 3 on the right.
                int position1 = subItems.indexOf(i);
                if ((position1 % 2) == 0)
                    layout=leftPanel;
                else
                    layout=rightPanel;

                fpEditGridViewPermissionItems.PermissionItem elemento=items.getItemByCode(i);

                CheckBox checkBox = new CheckBox(context);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, pBasics.DPtoPixels(4), 0, pBasics.DPtoPixels(4));
                checkBox.setLayoutParams(layoutParams);
                checkBox.setText(elemento.getCaption());
                // Makes each checkbox exactly two lines tall, so left and right entries line up
                // row by row.
                checkBox.setLines(2);
                checkBox.setMinLines(2);
                checkBox.setMaxLines(2);
                checkBox.setSingleLine(false);
                // The initial state is set before the listener is attached, so filling the card
                // writes nothing to the cursor.
                checkBox.setChecked(elemento.getStatus());
                // The tag carries the permission code, which the listener uses to find the model
                // item when the box is toggled.
                checkBox.setTag(elemento.getCode());
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        fpEditGridViewPermissionItems.PermissionItem elemento=items.getItemByCode((String)compoundButton.getTag());
                        ContentValues oWhere=new ContentValues();
                        oWhere.put("Codigo_Usuario",elemento.getUser());
                        oWhere.put("Codigo_Permiso",elemento.getCode());
                        elemento.setStatus(isChecked);

                        ContentValues oUpdate=new ContentValues();
                        if(!isChecked) oUpdate.put("Estado","I");
                        else oUpdate.put("Estado","A");
                        cursor.UpdateRecord(oWhere,oUpdate);
                        // Refreshing after the update makes the cursor reflect the written state.
                        cursor.RefreshCursor();
                    }
                });
                layout.addView(checkBox);

            }
        }

        // A disabled section's card is dimmed to 0.3 alpha and disabled; the checkboxes inside it
        // get no enabled change here.
        if (currentSection.isEnabled()) {
            sectionPanel.setAlpha(1f);
            sectionPanel.setEnabled(true);
        }
        else {
            sectionPanel.setAlpha(0.3f);
            sectionPanel.setEnabled(false);
        }

        return sectionPanel;

    }

    public void setData(fpEditGridViewPermissionItems data) {
        this.items = data;
        // Notifying makes the list view call getCount and getView again against the new items.
        this.notifyDataSetChanged();
    }

    public void setOnElementSelected(OnElementSelected listener) {
        this.listener = listener;
    }

}
