/*
 * Builds a paged table of at most two group tiles, supplements and modifiers, for the product
 * whose code is set, and tracks which tile is highlighted. The constructor and
 * setCurrentProductCode ask the current ticket whether that product has supplements or modifiers.
 * refreshContent then rebuilds the item list and redraws the page once the base table has been
 * constructed. The overrides below supply item, paging and filler views to the base table adapter.
 * A touch on an item goes through itemClickListener to doOnClick, which notifies onElementSelected
 * and moves the highlight; showSupplements and showModifiers select a group by code without a
 * touch.
 */
package com.selvorix.pos.components.sales;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.commons.persistence.cPersistDepartments;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.components.generic.cGenericTableAdapter;
import com.selvorix.pos.themes.api.cInterface;

import java.util.ArrayList;

public class cAdditionalGroupsTableAdapter extends cGenericTableAdapter {
    /**
     * Product whose groups are listed; when it is null, refreshContent leaves the list empty
     * whatever the flags say.
     */
    public String productCode;
    /**
     * Cached ticket answer for productCode, recomputed only in the constructor and
     * setCurrentProductCode, so assigning productCode directly leaves both flags describing the
     * previous product.
     */
    public boolean hasSupplements = false;
    public boolean hasModifiers = false;

    public boolean imagesVisible = true;

    /**
     * Code of the highlighted group; getView compares each item against it, so the highlight
     * survives page redraws.
     */
    public String selectedCode = "";

    public ArrayList<cAdditionalGroupsAdapterItemSimple> items;

    public cAdditionalGroupsTableAdapter (Context ctx, String productCode)
    {
        super();
        items = new ArrayList<cAdditionalGroupsAdapterItemSimple>();

        context = ctx;
        this.productCode = productCode;
        if (pBasics.isNotNullAndEmpty(this.productCode)) {
            hasSupplements = cTicket.getzTicket().productHasSupplements(this.productCode);
            hasModifiers = cTicket.getzTicket().productHasModifiers(this.productCode);
        } else {
            hasSupplements = false;
            hasModifiers = false;
        }

        // The inflater is fetched before refreshContent so that any page construction that
        // refreshContent triggers can inflate tiles.
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        refreshContent();
    }

    @Override
    public void setMargins() {
        // Larger screens get no side margins, smaller ones 2dp left and right; in both cases the
        // top is 0 and the bottom is 6dp.
        if (pBasics.isPlus8Inch()) {
            relatedViewMarginTop = 0;
            relatedViewMarginBottom = pBasics.DPtoPixels(6);
            relatedViewMarginLeft = 0;
            relatedViewMarginRight = 0;
        } else {
            relatedViewMarginTop = 0;
            relatedViewMarginBottom = pBasics.DPtoPixels(6);
            relatedViewMarginLeft = pBasics.DPtoPixels(2);
            relatedViewMarginRight = pBasics.DPtoPixels(2);
        }
    }

    /**
     * Same flag computation as the constructor, followed by a rebuild. selectedCode is kept, so if
     * the new product lacks the previously selected group, no tile is drawn as selected.
     */
    public void setCurrentProductCode(String productCode) {
        this.productCode = productCode;
        if (pBasics.isNotNullAndEmpty(this.productCode)) {
            hasSupplements = cTicket.getzTicket().productHasSupplements(this.productCode);
            hasModifiers = cTicket.getzTicket().productHasModifiers(this.productCode);
        } else {
            hasSupplements = false;
            hasModifiers = false;
        }
        refreshContent();
    }

    /**
     * Items are added in a fixed order, supplements before modifiers. With both flags set, index 0
     * is "supplements" and index 1 is "modifiers"; with only modifiers, "modifiers" sits at index
     * 0.
     */
    public void refreshContent() {
        items.clear();
        if (productCode!=null) {
            if (hasSupplements) {
                cAdditionalGroupsAdapterItemSimple item = new cAdditionalGroupsAdapterItemSimple();
                item.setCode("supplements");
                item.setName(cCommon.getLanguageString(R.string.Suplementos));
                item.setHasImage(true);
                item.setBitmap(pBasics.drawableToBitmap(cInterface.getDrawableElement(psCommon.currentPragma.pragmaKind,"icon_supplements","")));
                items.add(item);
            }
            if (hasModifiers) {
                cAdditionalGroupsAdapterItemSimple item = new cAdditionalGroupsAdapterItemSimple();
                item.setCode("modifiers");
                item.setName(cCommon.getLanguageString(R.string.Modificadores));
                item.setHasImage(true);
                item.setBitmap(pBasics.drawableToBitmap(cInterface.getDrawableElement(psCommon.currentPragma.pragmaKind,"icon_modifiers","")));
                items.add(item);
            }
        }
        // Before the base table is constructed only the list changes; the page is drawn from it
        // later.
        if (isConstructed)
            constructPage();
    }

    @Override
    public void Close() {
        // Only the list is emptied; productCode, the flags and selectedCode keep their values.
        items.clear();
    }

    @Override
    public void doOnClick(Object v, Object oCode, Object oSimple) {
        if (onElementSelected != null)
            onElementSelected.onClick(v, oCode, oSimple);

        // oCode must be a String or null; any other type makes this cast throw.
        selectedCode = (String) oCode;

        // idMatrix is null until a page has been built; in that case only selectedCode changes,
        // and getView applies it when the tiles are created.
        if (idMatrix != null) {
            for (int i = 0; i < tableRows; i++) {
                for (int j = 0; j < tableColumns; j++) {
                    View idm = mainLayout.findViewById(idMatrix[i][j]);
                    // findViewById can return null or a filler LinearLayout for empty cells; the
                    // instanceof test skips both.
                    if (idm instanceof cAdditionalGroupsAdapterItem) {
                        cAdditionalGroupsAdapterItem cArticulo = (cAdditionalGroupsAdapterItem) idm;
                        if (cArticulo.isSe) {
                            cArticulo.isSe = false;
                            cArticulo.ConstructView(true);
                        }
                    }
                }
            }
        }

        if (v != null) {
            cAdditionalGroupsAdapterItem qav = (cAdditionalGroupsAdapterItem) v;
            qav.isSe = true;
            qav.ConstructView(true);
        } else {
            // With no view, as from showSection, the tile is found by matching its code against
            // selectedCode across the whole grid.
            if (idMatrix != null) {
                for (int i = 0; i < tableRows; i++) {
                    for (int j = 0; j < tableColumns; j++) {
                        View idm = mainLayout.findViewById(idMatrix[i][j]);
                        if (idm instanceof cAdditionalGroupsAdapterItem) {
                            cAdditionalGroupsAdapterItem cArticulo = (cAdditionalGroupsAdapterItem) idm;
                            if (pBasics.isEquals(cArticulo.getCode(),selectedCode)) {
                                cArticulo.isSe = true;
                                cArticulo.ConstructView(true);
                            }
                        }
                    }
                }
            }
        }


    }

    /**
     * Linear search by code, returning -1 when the list is null or no item matches. For example,
     * "modifiers" gives 0 for a product without supplements.
     */
    public final int indexOfCode(String code) {
        if (items != null) {
            for (cAdditionalGroupsAdapterItemSimple art : items) {
                if (pBasics.isEquals(code,art.getCode()))
                    return items.indexOf(art);
            }
        }
        return -1;
    }

    /**
     * Returns the department held by the item at index; an index outside the list throws.
     */
    public cPersistDepartments.cDepartment getItemFamilia(int index) {
        cAdditionalGroupsAdapterItemSimple item = items.get(index);
        return item.department;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        // Yields the item's code rather than the item object.
        return items.get(position).getCode();
    }

    public long getItemId(int i) {
        return i;
    }

    @Override
    public boolean isCandidateToCache(View o) {
        // Only group tiles are offered for caching, so the plain LinearLayout fillers from
        // getEmptyView never are.
        return o instanceof cAdditionalGroupsAdapterItem;
    }

    @Override
    public View getPreviousView() {
        // The reversed layout is used only on larger screens outside kiosk mode when isReverse()
        // is true; every other case uses the normal tablet layout.
        int ly = 0;
        if (pBasics.isPlus8Inch()) {
            if (!psCommon.currentPragma.isKiosk) {
                if (!isReverse()) {
                    ly = R.layout.additional_item_tablet;
                } else {
                    ly = R.layout.additional_item_tablet_r;
                }
            } else {
                ly = R.layout.additional_item_tablet;
            }
        } else {
            ly = R.layout.additional_item_tablet;
        }
        final cAdditionalGroupsAdapterItem view = (cAdditionalGroupsAdapterItem) layoutInflater.inflate(ly, null,false);

        View.OnTouchListener otl = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Paging happens on touch down rather than on release, and returning false leaves
                // the event unconsumed.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    previousPage();
                }
                return false;
            }
        };

        view.setOnTouchListener(otl);

        // The paging tile gets its own item with no department, flagged special and carrying the
        // page_prev icon, so it is drawn differently from real groups.
        cAdditionalGroupsAdapterItemSimple cQASI = new cAdditionalGroupsAdapterItemSimple();
        cQASI.department = null;
        cQASI.imageIsNull = false;
        cQASI.hasImage = true;
        cQASI.hasColor = false;
        cQASI.setIsSpecial(true);
        cQASI.setBitmap(pBasics.drawableToBitmap(cInterface.getDrawableElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"page_prev","")));

        view.isSe = false;
        // Empty code, so a highlight lookup by a group code never lands on this tile.
        view.setCode("");
        view.setName(psCommon.INSTANCE.getMasterLanguageString("PREVIOUS_PAGE"));
        view.setImage(null);
        view.setSimple(cQASI);
        view.setReverse(isReverse());

        view.ConstructView(true);

        return view;
    }

    @Override
    public View getNextView() {
        // Mirrors getPreviousView, with the page_next icon and nextPage on touch down.
        int ly = 0;
        if (pBasics.isPlus8Inch()) {
            if (!psCommon.currentPragma.isKiosk) {
                if (!isReverse()) {
                    ly = R.layout.additional_item_tablet;
                } else {
                    ly = R.layout.additional_item_tablet_r;
                }
            } else {
                ly = R.layout.additional_item_tablet;
            }
        } else {
            ly = R.layout.additional_item_tablet;
        }
        final cAdditionalGroupsAdapterItem view = (cAdditionalGroupsAdapterItem) layoutInflater.inflate(ly, null,false);

        View.OnTouchListener otl = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    nextPage();
                }
                return false;
            }
        };


        view.setOnTouchListener(otl);

        cAdditionalGroupsAdapterItemSimple cQASI = new cAdditionalGroupsAdapterItemSimple();
        cQASI.department = null;
        cQASI.imageIsNull = false;
        cQASI.hasImage = true;
        cQASI.hasColor = false;
        cQASI.setIsSpecial(true);
        cQASI.setBitmap(pBasics.drawableToBitmap(cInterface.getDrawableElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"page_next","")));

        view.isSe = false;
        view.setCode("");
        view.setName(psCommon.INSTANCE.getMasterLanguageString("NEXT_PAGE"));
        view.setImage(null);
        view.setSimple(cQASI);
        view.setReverse(isReverse());

        view.ConstructView(true);

        return view;
    }

    @Override
    public View getEmptyView () {
        // Plain filler for grid cells that have no item.
        return new LinearLayout(context);
    }

    @Override
    public View getView(View convertView, int position) {
        // A new tile is inflated on every call; convertView is not used.
        cAdditionalGroupsAdapterItem cQAV = null;
        int ly = 0;
        Boolean isSel = null;

        if (pBasics.isPlus8Inch()) {
            if (!psCommon.currentPragma.isKiosk) {
                if (!isReverse()) {
                    ly = R.layout.additional_item_tablet;
                } else {
                    ly = R.layout.additional_item_tablet_r;
                }
            } else {
                ly = R.layout.additional_item_tablet;
            }
        } else {
            ly = R.layout.additional_item_tablet;
        }
        cQAV = (cAdditionalGroupsAdapterItem) layoutInflater.inflate(ly, null,false);

        // The selected and unselected branches set the same layout parameters, 3dp start and end
        // margins on smaller screens and none on larger ones; only isSel differs.
        if (pBasics.isEquals(this.selectedCode,items.get(position).getCode())) {
            TableLayout.LayoutParams lp = new TableLayout.LayoutParams( TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT);
            if (!pBasics.isPlus8Inch()) {
                lp.setMarginStart(pBasics.DPtoPixels(3));
                lp.setMarginEnd(pBasics.DPtoPixels(3));
            }
            cQAV.setLayoutParams(lp);
            isSel = true;
        } else {
            TableLayout.LayoutParams lp = new TableLayout.LayoutParams( TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT);
            if (!pBasics.isPlus8Inch() && !pBasics.isPlus8Inch()) {
                lp.setMarginStart(pBasics.DPtoPixels(3));
                lp.setMarginEnd(pBasics.DPtoPixels(3));
            }
            cQAV.setLayoutParams(lp);
            isSel = false;
        }
        cQAV.setClickable(true);

        View.OnTouchListener otl = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The click listener runs on touch down, so a tile reacts before the finger lifts;
                // returning false lets the long-click listener still see the gesture.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    itemClickListener.onClick(view);
                }
                return false;
            }
        };

        cQAV.setOnTouchListener(otl);
        cQAV.setOnLongClickListener(itemLongClickListener);


        // Both branches load the same fields from the item; they differ only in the flag passed to
        // ConstructView, false when the tile already holds this item in the same selection state
        // and true otherwise.
        if ((cQAV.getSimple() == items.get(position)) && (cQAV.isSe == isSel)) {
            cQAV.isSe = isSel;
            cQAV.setCode(items.get(position).getCode());
            cQAV.setName(items.get(position).getName());
            cQAV.setImage(items.get(position).getImage());
            cQAV.setSimple(items.get(position));
            cQAV.setReverse(isReverse());
            cQAV.ConstructView(false);
        } else {
            cQAV.isSe = isSel;
            cQAV.setCode(items.get(position).getCode());
            cQAV.setName(items.get(position).getName());
            cQAV.setImage(items.get(position).getImage());
            cQAV.setSimple(items.get(position));
            cQAV.setReverse(isReverse());
            cQAV.ConstructView(true);

        }


        return cQAV;
    }

    /**
     * Reads the code and item back from the touched tile, so v must be a
     * cAdditionalGroupsAdapterItem.
     */
    public View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            doOnClick(v, ((cAdditionalGroupsAdapterItem) v).getCode(), ((cAdditionalGroupsAdapterItem) v).getSimple());
        }
    };

    /**
     * Forwards to the base class's long-click handling and returns true, which consumes the long
     * press.
     */
    public View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            doOnLongClick(v, ((cAdditionalGroupsAdapterItem) v).getCode(), ((cAdditionalGroupsAdapterItem) v).getSimple());
            return true;
        }
    };

    public boolean isFastEnough() {
        return true;
    }

    @Override
    public boolean isItemsNull () {
        if (items == null)
            return true;
        else
            return false;
    }

    /**
     * Whether or not the code is in the list, it goes to doOnClick with a null view and item.
     * onElementSelected therefore still fires and selectedCode is still set; a code absent from
     * the list simply highlights no tile.
     */
    public void showSection(String section) {
        if (indexOfCode(section)>=0)
            doOnClick(null,section,null);
        else
            doOnClick(null,section,null);


    }

    public void showSupplements() {
        showSection("supplements");
    }
    public void showModifiers() {
        showSection("modifiers");
    }


    public void setImagesVisibility(boolean value) {
        this.imagesVisible = value;
    }

    public enum AdditionalGroupSalesSection {
        Supplements,
        Modifiers;
    }


}
