/*
 * Builds a paged grid of pack group tiles for the sales screen on top of cGenericTableAdapter,
 * which owns the paging, the id matrix and the layout. refreshContent resolves the pack's kind and
 * definition and turns each definition element into a group item with a cycling color and a
 * max-units value scaled by unitsMultiplier. getView, getNextView and getPreviousView inflate the
 * tile layout that suits the screen and kiosk mode, and a touch-down on a tile reaches doOnClick.
 * doOnClick notifies onElementSelected, records selectedCode and moves the highlight across the
 * visible grid. setCurrentGroup works out a group's page, switches to it and then clicks that
 * group's tile.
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
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.commons.persistence.cPersistDepartments;
import com.selvorix.pos.commons.persistence.cPersistFullPacks;
import com.selvorix.pos.components.generic.cGenericTableAdapter;
import com.selvorix.pos.themes.api.cInterface;

import java.util.ArrayList;

public class cPacksFamiliesTableAdapter extends cGenericTableAdapter {
    public ArrayList<cSalesFamiliesAdapterItemSimple> items;
    public String selectedCode = "";
    public int mode;
    public int unitsMultiplier;
    public boolean imagesVisible = true;
    /**
     * refreshContent picks a color with groupColors[i % 7], so the eighth element of a definition
     * reuses the first element's color.
     */
    public static int[] groupColors = new int[] { -12846, -3029783, -4464901, -5051406, -3610935, -985917, -8014 };

    /**
     * The view must be a cSalesFamiliesAdapterItem or the cast throws. getView calls this from a
     * touch listener on press, not through setOnClickListener.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View paramView) {
            doOnClick(paramView, ((cSalesFamiliesAdapterItem) paramView).getCodigo(), ((cSalesFamiliesAdapterItem) paramView).getSimple());
        }
    };

    /**
     * Returning true consumes the long press so no further click handling follows it.
     */
    public View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View paramView) {
            doOnLongClick(paramView, ((cSalesFamiliesAdapterItem) paramView).getCodigo(), ((cSalesFamiliesAdapterItem) paramView).getSimple());
            return true;
        }
    };

    /**
     * items is created before refreshContent runs, and a multiplier of 1 keeps each group's max
     * units equal to the pack definition's values.
     */
    public cPacksFamiliesTableAdapter(Context context, String packCode, int mode) {
        this.context = context;
        this.mode = mode;
        this.items = new ArrayList<>();
        this.layoutInflater = (LayoutInflater) context.getSystemService("layout_inflater");
        this.unitsMultiplier = 1;

        refreshContent(packCode, mode, unitsMultiplier);
    }

    @Override
    public void Close() {
        // The list is emptied but kept, so isItemsNull still reports false after Close.
        items.clear();
    }

    /**
     * Only builds the item; the caller adds it to items. The item is flagged as a colored pack
     * group, starts unchecked and gets no department.
     */
    public cSalesFamiliesAdapterItemSimple addGroup(String code, String name, byte[] image, int color, int maxUnits) {
        cSalesFamiliesAdapterItemSimple simple = new cSalesFamiliesAdapterItemSimple();
        simple.setIsPackGroup(true);
        simple.setCodigo(code);
        simple.setNombre(name);
        simple.setImagen(image);
        simple.setHasColor(true);
        simple.setColor(color);
        simple.setIsBiStateChecked(false);
        simple.setMaxUnits(maxUnits);
        return simple;
    }

    /**
     * The listener runs before selectedCode changes, so a listener calling getSelectedPosition
     * still sees the previous selection. paramObject1 must be the tapped cSalesFamiliesAdapterItem
     * and paramObject2 its code.
     */
    @Override
    public void doOnClick(Object paramObject1, Object paramObject2, Object paramObject3) {
        if (this.onElementSelected != null)
            this.onElementSelected.onClick(paramObject1, paramObject2, paramObject3);

        selectedCode = (String) paramObject2;

        // idMatrix stays null until a page has been built. In that case only the tapped tile is
        // highlighted.
        if (this.idMatrix != null) {
            for (int i = 0; i < this.tableRows; i++) {
                for (int j = 0; j < this.tableColumns; j++) {
                    View view2 = mainLayout.findViewById(this.idMatrix[i][j]);
                    if (view2 instanceof cSalesFamiliesAdapterItem) {
                        cSalesFamiliesAdapterItem salesFamilyItem2 = (cSalesFamiliesAdapterItem) view2;
                        // Only tiles that are currently highlighted are rebuilt, which keeps
                        // redraws to the one old selection.
                        if (salesFamilyItem2.selected) {
                            salesFamilyItem2.selected = false;
                            salesFamilyItem2.ConstructView(true);
                        }

                    }
                }
            }
        }

        // The tapped tile is marked last, so it ends up highlighted even if the loop above had
        // just cleared it.
        cSalesFamiliesAdapterItem salesFamilyItem = (cSalesFamiliesAdapterItem) paramObject1;
        salesFamilyItem.selected = true;
        salesFamilyItem.ConstructView(true);
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public View getEmptyView() {
        return new LinearLayout(this.context);
    }

    /**
     * Returns the item's code, not the item object.
     */
    public Object getItem(int paramInt) {
        return this.items.get(paramInt).getCodigo();
    }

    public cPersistDepartments.cDepartment getItemFamilia(int paramInt) {
        return this.items.get(paramInt).department;
    }

    /**
     * Works out the 1-based page of a 0-based position. The first page holds one slot fewer than
     * the grid, and each later page holds two fewer. Example with a 3x3 grid (9 slots) and more
     * than 9 items: position 7 gives itemPos 8, which is within 8, so page 1. Position 8 gives
     * remaining 1, and 1/7 + 2 = 3; 1 % 7 is not 0, so the result stays 3.
     */
    public int getItemPage(int pos) {
        int itemPos = pos+1;
        int totalPos = tableColumns*tableRows;

        // When every item fits in one grid, everything is on page 1.
        if (getCount()<=totalPos)
            return 1;

        if (itemPos <= totalPos-1)
            return 1;

        int remainingItemPos = itemPos - (totalPos-1);
        int elementsPerOtherPage = (tableColumns*tableRows)-2;
        int otherPages = remainingItemPos / elementsPerOtherPage;
        otherPages = otherPages+2;

        // An exact multiple falls on the earlier page. For example, position 14 gives remaining 7,
        // and 7/7 + 2 = 3, reduced to 2.
        if (remainingItemPos % elementsPerOtherPage == 0) {
            otherPages = otherPages -1;
        }

        return otherPages;
    }

    /**
     * Returns the index of the first item whose code matches. It returns 0 when nothing matches or
     * items is null, which cannot be told apart from a match on the first item.
     */
    public int getItemPosition(String code) {
        int i = 0;

        if (items==null) return i;

        for (cSalesFamiliesAdapterItemSimple simpleFamily : items) {
            if (pBasics.isEquals(code, simpleFamily.getCodigo()))
                return items.indexOf(simpleFamily);
        }

        return i;
    }

    public ArrayList<cSalesFamiliesAdapterItemSimple> getItems() {
        return this.items;
    }

    public long getItemId(int paramInt) {
        return paramInt;
    }

    /**
     * Builds the "next page" navigation tile. It has an empty code and a special item carrying the
     * theme's page_next bitmap, and it moves pages on press rather than through doOnClick.
     */
    @Override
    public View getNextView() {
        cSalesFamiliesAdapterItem salesFamilyItem;

        // Screens over 8 inches use the tablet layout, or its reversed variant, unless in kiosk
        // mode, which has its own layout. Smaller screens use the 8-inch layout.
        if (pBasics.isPlus8Inch()) {
            if (!psCommon.currentPragma.isKiosk) {
                if (!isReverse())
                    salesFamilyItem = (cSalesFamiliesAdapterItem) layoutInflater.inflate(R.layout.families_item_tablet, null, false);
                else
                    salesFamilyItem = (cSalesFamiliesAdapterItem) layoutInflater.inflate(R.layout.families_item_tablet_r, null, false);
            } else {
                salesFamilyItem = (cSalesFamiliesAdapterItem) layoutInflater.inflate(R.layout.familias_item_kiosko,null,false);
            }
        }
        else
            salesFamilyItem = (cSalesFamiliesAdapterItem) layoutInflater.inflate(R.layout.familias_item_8pulgadas,null,false);

        salesFamilyItem.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View param1View, MotionEvent param1motionEvent) {
                int i = param1motionEvent.getAction();
                // Action 0 is MotionEvent.ACTION_DOWN. Returning false leaves the event to the
                // view's own handling.
                if (i == 0)
                    nextPage();
                return false;
            }
        });

        // The item has no color and no department, and is marked special and as having an image.
        cSalesFamiliesAdapterItemSimple s = new cSalesFamiliesAdapterItemSimple();

        s.setHasColor(false);
        s.setHasImage(true);
        s.department = null;
        s.imageIsNull = false;
        s.setIsSpecial(true);
        s.setBITMAP(pBasics.drawableToBitmap(cInterface.getDrawableElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "page_next", "")));

        salesFamilyItem.selected = false;
        salesFamilyItem.setCodigo("");
        salesFamilyItem.setNombre(psCommon.INSTANCE.getMasterLanguageString("NEXT_PAGE"));
        salesFamilyItem.setImagen(null);
        salesFamilyItem.setSimple(s);
        salesFamilyItem.setReverse(isReverse());
        salesFamilyItem.ConstructView(true);
        return salesFamilyItem;
    }

    /**
     * Mirror of getNextView for the "previous page" tile, using the page_prev bitmap and
     * previousPage.
     */
    @Override
    public View getPreviousView() {
        cSalesFamiliesAdapterItem salesFamilyItem;

        if (pBasics.isPlus8Inch()) {
            if (!psCommon.currentPragma.isKiosk) {
                if (!isReverse())
                    salesFamilyItem = (cSalesFamiliesAdapterItem) layoutInflater.inflate(R.layout.families_item_tablet, null, false);
                else
                    salesFamilyItem = (cSalesFamiliesAdapterItem) layoutInflater.inflate(R.layout.families_item_tablet_r, null, false);
            } else {
                salesFamilyItem = (cSalesFamiliesAdapterItem) layoutInflater.inflate(R.layout.familias_item_kiosko,null,false);
            }
        }
        else
            salesFamilyItem = (cSalesFamiliesAdapterItem) layoutInflater.inflate(R.layout.familias_item_8pulgadas,null,false);

        salesFamilyItem.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View param1View, MotionEvent param1motionEvent) {
                int i = param1motionEvent.getAction();
                if (i == 0)
                    previousPage();
                return false;
            }
        });

        cSalesFamiliesAdapterItemSimple s = new cSalesFamiliesAdapterItemSimple();
        s.department = null;
        s.imageIsNull = false;
        s.setHasImage(true);
        s.setHasColor(false);
        s.setIsSpecial(true);
        s.setBITMAP(pBasics.drawableToBitmap(cInterface.getDrawableElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "page_prev", "")));

        salesFamilyItem.selected = false;
        salesFamilyItem.setCodigo("");
        salesFamilyItem.setNombre(psCommon.INSTANCE.getMasterLanguageString("PREVIOUS_PAGE"));
        salesFamilyItem.setImagen(null);
        salesFamilyItem.setSimple(s);
        salesFamilyItem.setReverse(isReverse());
        salesFamilyItem.ConstructView(true);
        return salesFamilyItem;
    }

    /**
     * Unlike getItemPosition, this returns -1 when selectedCode matches no item.
     */
    public int getSelectedPosition() {
        if (items==null) return -1;
        for (cSalesFamiliesAdapterItemSimple simpleFamily : items) {
            if (pBasics.isEquals(selectedCode, simpleFamily.getCodigo()))
                return items.indexOf(simpleFamily);
        }
        return -1;
    }

    /**
     * A new tile is inflated on every call and paramView is not reused. The tile is marked
     * selected when its code equals selectedCode.
     */
    @Override
    public View getView(View paramView, int paramInt) {
        cSalesFamiliesAdapterItem salesFamilyItem;
        Boolean sel;

        if (pBasics.isPlus8Inch()) {
            if (!psCommon.currentPragma.isKiosk) {
                if (!isReverse())
                    salesFamilyItem = (cSalesFamiliesAdapterItem) layoutInflater.inflate(R.layout.families_item_tablet, null, false);
                else
                    salesFamilyItem = (cSalesFamiliesAdapterItem) layoutInflater.inflate(R.layout.families_item_tablet_r, null, false);
            } else {
                salesFamilyItem = (cSalesFamiliesAdapterItem) layoutInflater.inflate(R.layout.familias_item_kiosko,null,false);
            }
        }
        else
            salesFamilyItem = (cSalesFamiliesAdapterItem) layoutInflater.inflate(R.layout.familias_item_8pulgadas,null,false);

        if (pBasics.isEquals(this.selectedCode,items.get(paramInt).getCodigo())) {
            sel = true;
            TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT);
            salesFamilyItem.setLayoutParams(layoutParams);
        } else {
            sel = false;
            TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT);
            salesFamilyItem.setLayoutParams(layoutParams);
        }

        salesFamilyItem.setClickable(true);
        // Selection fires on press through clickListener. Returning false keeps the view's own
        // touch handling, on which the long-click listener depends.
        salesFamilyItem.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View param1View, MotionEvent param1motionEvent) {
                int i = param1motionEvent.getAction();
                if (i == 0)
                    clickListener.onClick(param1View);
                return false;
            }
        });
        salesFamilyItem.setOnLongClickListener(this.longClickListener);

        // The two branches set the same fields. They differ only in passing false to ConstructView
        // when the tile already shows this same item object with the same selection state, and
        // true otherwise.
        if (salesFamilyItem.getSimple() == items.get(paramInt) && salesFamilyItem.selected==sel) {
            salesFamilyItem.selected = sel;
            salesFamilyItem.setCodigo((items.get(paramInt)).getCodigo());
            salesFamilyItem.setNombre((items.get(paramInt)).getNombre());
            salesFamilyItem.setImagen((items.get(paramInt)).getImagen());
            salesFamilyItem.setColor((items.get(paramInt)).getColor());
            salesFamilyItem.setSimple((items.get(paramInt)));
            salesFamilyItem.setReverse(isReverse());
            salesFamilyItem.ConstructView(false);
        }
        else {
            salesFamilyItem.selected = sel;
            salesFamilyItem.setCodigo((items.get(paramInt)).getCodigo());
            salesFamilyItem.setNombre((items.get(paramInt)).getNombre());
            salesFamilyItem.setImagen((items.get(paramInt)).getImagen());
            salesFamilyItem.setColor((items.get(paramInt)).getColor());
            salesFamilyItem.setSimple((items.get(paramInt)));
            salesFamilyItem.setReverse(isReverse());
            salesFamilyItem.ConstructView(true);
        }
        return salesFamilyItem;
    }

    @Override
    public boolean isCandidateToCache(View view) {
        return view instanceof cSalesFamiliesAdapterItem;
    }

    @Override
    public boolean isItemsNull() {
        return (getItems()==null);
    }

    /**
     * Rebuilds items from the pack definition. A null or empty packCode, an unknown kind or a
     * missing definition all leave the list empty.
     */
    public void refreshContent(String packCode, int mode, int unitsMultiplier) {
        this.mode = mode;
        this.unitsMultiplier = unitsMultiplier;

        if (this.items!=null)
            this.items.clear();
        else
            this.items = new ArrayList<>();

        if (pBasics.isNotNullAndEmpty(packCode)) {
            String packDefinitionCode = cPersistFullPacks.getPackKind(packCode);
            if (packDefinitionCode != null){
                cPersistFullPacks.cPackDefinition packDefinition = cPersistFullPacks.getPackDefinition(packDefinitionCode);
                if (packDefinition != null) {
                    int i = 0;
                    for (cPersistFullPacks.cPackDefinition.cPackDefinitionElement element : packDefinition.elements) {
                        // Example: an element with maxUnits 2 and a multiplier of 3 becomes a
                        // group allowing 6 units. i only drives the color cycle.
                        items.add(addGroup(element.code, element.name, null, groupColors[i%7], element.maxUnits * unitsMultiplier));
                        i++;
                    }
                }
            }
        }

        // The page is redrawn only after the grid has been built once; before that, the later
        // build picks up the new items.
        if (this.isConstructed)
            constructPage();
    }

    /**
     * An unknown code resolves to position 0 and therefore to page 1.
     */
    public void setCurrentGroup(String itemPackGroup) {
        int itemPage = 0;

        itemPage = getItemPage(getItemPosition(itemPackGroup));

        if (itemPage != currentPage) {
            // A failed page change is ignored, so the matching tile on the current page is still
            // searched for.
            try {
                setPage(itemPage);
            } catch (Exception ignored) {
            }
        }

        if (this.idMatrix != null) {
            for (int i = 0; i < this.tableRows; i++) {
                for (int j = 0; j < this.tableColumns; j++) {
                    View view = mainLayout.findViewById(this.idMatrix[i][j]);
                    if (view instanceof cSalesFamiliesAdapterItem) {
                        cSalesFamiliesAdapterItem salesFamilyItem = (cSalesFamiliesAdapterItem) view;

                        // Every visible tile with the matching code is clicked through doOnClick,
                        // which also notifies onElementSelected.
                        if (pBasics.isEquals(salesFamilyItem.getCodigo(),itemPackGroup)) {
                            doOnClick(view,itemPackGroup,salesFamilyItem.getSimple());
                        }
                    }
                }
            }
        }

    }

    public void setImagesVisibility(boolean visibility) {
        this.imagesVisible = visibility;
    }

    @Override
    public void setMargins() {
        // Both screen classes get a 6dp bottom margin; only screens of 8 inches or less add 2dp on
        // the left and right.
        if (pBasics.isPlus8Inch()) {
            relatedViewMarginTop = 0;
            relatedViewMarginBottom = pBasics.DPtoPixels(6);
            relatedViewMarginLeft = 0;
            relatedViewMarginRight = 0;
        }
        else {
            relatedViewMarginTop = 0;
            relatedViewMarginBottom = pBasics.DPtoPixels(6);
            relatedViewMarginLeft = pBasics.DPtoPixels(2);
            relatedViewMarginRight = pBasics.DPtoPixels(2);
        }
    }
}
