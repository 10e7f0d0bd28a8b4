/*
 * Feeds a paged grid of sales departments: it turns each department from cPersistDepartments into
 * a cSalesFamiliesAdapterItemSimple, inflates one cSalesFamiliesAdapterItem cell per item plus
 * next and previous page cells, and handles taps on them. A tap on a department with children
 * moves parentDepartment down one level and reloads items from that level. A tap on a leaf marks
 * that cell selected, and a tap on a root department returns to the top level; each path may
 * report a department through onElementSelected. selectedDepartment and parentDepartment are the
 * shared state that getView reads to draw selection and that doOnClick and the refresh methods
 * change. The refresh methods rebuild the page only once isConstructed is set.
 */
package com.selvorix.pos.components.sales;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.pos.R;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.commons.persistence.cPersistDepartments;
import com.selvorix.pos.components.generic.cGenericTableAdapter;
import com.selvorix.pos.themes.api.cInterface;

import java.util.ArrayList;

public class cSalesFamiliesTableAdapter extends cGenericTableAdapter {

    /**
     * Portrait and Landscape change which taps doOnClick reports through onElementSelected.
     * Portrait with sales-order departments also makes getView draw cells as always unselected.
     */
    public enum TableType {
        Portrait,
        Landscape;
    }

    /**
     * One entry per department at the current level, in the order cPersistDepartments returns
     * them; each refresh clears and refills it, and getView, getItem and getItemFamilia index it
     * by position.
     */
    public ArrayList<cSalesFamiliesAdapterItemSimple> items = new ArrayList<cSalesFamiliesAdapterItemSimple>();
    /**
     * getView compares this by reference to decide which cell is drawn selected; when it is null
     * no cell is drawn selected.
     */
    public cPersistDepartments.cDepartment selectedDepartment;
    public TableType tableType = TableType.Landscape;
    /**
     * Level whose children fill items; null means the top level.
     */
    public cPersistDepartments.cDepartment parentDepartment = null;

    /**
     * Passed to each cell as getView builds it, so a change shows only on cells built afterwards.
     */
    public boolean imagesVisible = true;

    /**
     * Fills items from getDepartments() with no parent argument, unlike refreshContent, which asks
     * for the children of parentDepartment; a null list leaves items empty.
     */
    public cSalesFamiliesTableAdapter(Context Context,TableType tableType) {
        super();
        this.context = Context;
        this.tableType = tableType;
        items.clear();
        layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (cPersistDepartments.getDepartments() != null) {
            for (cPersistDepartments.cDepartment d: cPersistDepartments.getDepartments()) {
                items.add(addFamily(d));
            }

        }
    }

    public void Close() {
        items.clear();
    }

    /**
     * Copies code, name, color and image flags from the department but leaves the image bytes
     * null. It keeps the department reference so the click handlers can recover it from the cell's
     * simple item.
     */
    public cSalesFamiliesAdapterItemSimple addFamily(cPersistDepartments.cDepartment d) {
        cSalesFamiliesAdapterItemSimple item = new cSalesFamiliesAdapterItemSimple();
        item.setCodigo(d.codigo);
        item.setNombre(d.nombre);
        item.setImagen(null);
        item.setHasImage(d.hasImage);
        item.setHasColor(d.hasColor);
        item.setColor(d.color);
        item.department = d;
        item.isNavigationElement = d.isNavigator;

        return item;
    }

    public int getCount() {
        return items.size();
    }

    /**
     * Returns the department code, not the item; getItemFamilia returns the department itself.
     */
    public Object getItem(int position) {
        return items.get(position).getCodigo();
    }

    public cPersistDepartments.cDepartment getItemFamilia(int position) {
        return items.get(position).department;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getEmptyView() {
        return new LinearLayout(context);
    }

    /**
     * getView does not attach this as a click listener; clickListenerTouchListener calls it on
     * finger down. The casts need v to be a cSalesFamiliesAdapterItem whose simple item has a
     * department, which holds for the cells getView builds.
     */
    public View.OnClickListener clickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            doOnClick(v, ((cSalesFamiliesAdapterItem)v).getCodigo(), ((cSalesFamiliesAdapterItem)v).getSimple().department);
        }
    };

    /**
     * Returning true marks the long click as consumed, so releasing the finger does not also
     * perform a regular click.
     */
    public View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            doOnLongClick(v, ((cSalesFamiliesAdapterItem)v).getCodigo(), ((cSalesFamiliesAdapterItem)v).getSimple().department);
            return true;
        }
    };

    /**
     * Does nothing unless the department is a root, has children or has products. It also ignores
     * a repeated tap on the current parentDepartment when that department is not a root and has no
     * products.
     */
    @Override
    public void doOnClick(Object sender, Object id, Object value) {
        cPersistDepartments.cDepartment department = (cPersistDepartments.cDepartment) value;
        if (department.kind == cPersistDepartments.DepartmentKind.Root ||
                department.hasChildren() || department.hasProducts()) {
            if (department.kind == cPersistDepartments.DepartmentKind.Root ||
                    department != parentDepartment ||
                    department.hasProducts()) {
                // Root: go back to the top level. Only a Landscape table reports the auto-selected
                // department, or nulls when none was found.
                if (department.kind == cPersistDepartments.DepartmentKind.Root) {
                    parentDepartment = null;
                    currentPage = 1;
                    refreshContentAndAutoSelect();
                    if (tableType == TableType.Landscape) {
                        if (selectedDepartment != null) {
                            if (this.onElementSelected != null)
                                this.onElementSelected.onClick(sender, selectedDepartment.codigo, selectedDepartment);
                        } else {
                            if (this.onElementSelected != null)
                                this.onElementSelected.onClick(sender, null,null);
                        }
                    }
                } else {
                    // Leaf department: report the tap with the caller's id and value first, then
                    // update the selection.
                    if (!department.hasChildren()) {
                        if (this.onElementSelected != null)
                            this.onElementSelected.onClick(sender, id, value);
                        selectedDepartment = department;
                        /** Execute unselect and select actions **/
                        if (idMatrix != null) {
                            for (int i = 0; i < tableRows; i++) {
                                for (int j = 0; j < tableColumns; j++) {
                                    View view = mainLayout.findViewById(idMatrix[i][j]);
                                    if (view instanceof cSalesFamiliesAdapterItem) {
                                        cSalesFamiliesAdapterItem theview = (cSalesFamiliesAdapterItem) view;
                                        if (theview.selected) {
                                            theview.selected = false;
                                            theview.ConstructView(true);
                                        }
                                    }
                                }
                            }
                        }
                        ((cSalesFamiliesAdapterItem) sender).selected = true;
                        ((cSalesFamiliesAdapterItem) sender).ConstructView(true);
                    } else {
                        // Department with children: descend into it. After
                        // refreshContentAndAutoSelect, selectedDepartment is the department itself
                        // when it has products, else its first child with products, else the
                        // department again.
                        parentDepartment = department;
                        currentPage = 1;
                        refreshContentAndAutoSelect();
                        if (selectedDepartment != null) {
                            // Landscape always reports the auto-selected department. Portrait
                            // reports it only when the tapped department has products of its own,
                            // so browsing a grouping-only level sends no report.
                            if (tableType == TableType.Landscape) {
                                if (this.onElementSelected != null)
                                    this.onElementSelected.onClick(sender, selectedDepartment.codigo, selectedDepartment);
                            }
                            else {
                                if (department.hasProducts()) {
                                    if (this.onElementSelected != null)
                                        this.onElementSelected.onClick(sender, selectedDepartment.codigo, selectedDepartment);
                                }
                            }
                        }
                        else {
                            if (this.onElementSelected != null)
                                this.onElementSelected.onClick(sender, id, value);
                        }
                    }
                }
            }
        }
    };


    /**
     * Pages on ACTION_DOWN and returns false, so the event still goes on to the view's own touch
     * handling.
     */
    private View.OnTouchListener nextPageListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    nextPage();
                    break;
            }
            return false;
        }
    };

    /**
     * Fires the tap on finger down, not on release. Returning false leaves the event to the
     * clickable view, so its long-click detection still runs, and a long press triggers both this
     * tap and, later, longClickListener.
     */
    private View.OnTouchListener clickListenerTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    clickListener.onClick(v);
                    break;
            }

            return false;
        }
    };

    private View.OnTouchListener previousPageListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    previousPage();
                    break;
            }
            return false;
        }
    };

    @Override
    public View getNextView() {
        cSalesFamiliesAdapterItem list;

        if (pBasics.isLandscapeCashRegister())
            list = (cSalesFamiliesAdapterItem) layoutInflater
                    .inflate(R.layout.families_item_tablet, null, false);
        else {
            if (pBasics.isPlus8Inch()) {
                if (!psCommon.currentPragma.isKiosk) {
                    if (!isReverse())
                        list = (cSalesFamiliesAdapterItem) layoutInflater
                                .inflate(R.layout.families_item_tablet, null, false);
                    else
                        list = (cSalesFamiliesAdapterItem) layoutInflater
                                .inflate(R.layout.families_item_tablet_r, null, false);
                }
                else
                    list = (cSalesFamiliesAdapterItem) layoutInflater
                            .inflate(R.layout.familias_item_kiosko, null, false);
            } else {
                list = (cSalesFamiliesAdapterItem) layoutInflater
                        .inflate(R.layout.familias_item_8pulgadas, null, false);
            }
        }
        list.setOnTouchListener(nextPageListener);

        // The page cell carries a special simple item with no department and an empty code, with
        // the themed page_next icon as its bitmap. Its touch listener pages forward, so doOnClick
        // never sees this null department.
        cSalesFamiliesAdapterItemSimple simple = new cSalesFamiliesAdapterItemSimple();
        simple.department = null;
        simple.imageIsNull = false;
        simple.hasimage = true;
        simple.hascolor = false;
        simple.setIsSpecial(true);
        simple.setBITMAP(pBasics.drawableToBitmap(cInterface.getDrawableElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"page_next","")));

        list.selected = false;
        list.setCodigo("");
        list.setNombre(psCommon.INSTANCE.getMasterLanguageString("NEXT_PAGE"));
        list.setImagen(null);
        list.setSimple(simple);
        list.setReverse(isReverse());
        list.ConstructView(true);
        return list;
    }

    /**
     * Mirrors getNextView, using the page_prev icon, the PREVIOUS_PAGE label and
     * previousPageListener.
     */
    @Override
    public View getPreviousView() {
        cSalesFamiliesAdapterItem list;
        if (pBasics.isLandscapeCashRegister())
            list = (cSalesFamiliesAdapterItem) layoutInflater
                    .inflate(R.layout.families_item_tablet, null, false);
        else {
            if (pBasics.isPlus8Inch()) {
                if (!psCommon.currentPragma.isKiosk) {
                    if (!this.isReverse())
                        list = (cSalesFamiliesAdapterItem) layoutInflater
                                .inflate(R.layout.families_item_tablet, null, false);
                    else
                        list = (cSalesFamiliesAdapterItem) layoutInflater
                                .inflate(R.layout.families_item_tablet_r, null, false);
                }
                else
                    list = (cSalesFamiliesAdapterItem) layoutInflater
                            .inflate(R.layout.familias_item_kiosko, null, false);
            }
            else
                list = (cSalesFamiliesAdapterItem) layoutInflater
                        .inflate(R.layout.familias_item_8pulgadas, null, false);
        }

        list.setOnTouchListener(previousPageListener);

        cSalesFamiliesAdapterItemSimple simple = new cSalesFamiliesAdapterItemSimple();
        simple.department = null;
        simple.imageIsNull = false;
        simple.hasimage = true;
        simple.hascolor = false;
        simple.setIsSpecial(true);

        simple.setBITMAP(pBasics.drawableToBitmap(cInterface.getDrawableElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"page_prev","")));

        list.selected = false;
        list.setCodigo("");
        list.setNombre(psCommon.INSTANCE.getMasterLanguageString("PREVIOUS_PAGE"));
        list.setImagen(null);
        list.setSimple(simple);
        list.setReverse(isReverse());
        list.ConstructView(true);
        return list;
    }


    /**
     * convertView is not reused; each call inflates a new cell for items[index].
     */
    public View getView(View convertView, int index) {

        cSalesFamiliesAdapterItem list;

        if (pBasics.isLandscapeCashRegister())
            list = (cSalesFamiliesAdapterItem) layoutInflater
                    .inflate(R.layout.families_item_tablet, null, false);
        else {
            if (pBasics.isPlus8Inch()) {
                if (!psCommon.currentPragma.isKiosk) {
                    if (!this.isReverse())
                        list = (cSalesFamiliesAdapterItem) layoutInflater
                                .inflate(R.layout.families_item_tablet, null, false);
                    else
                        list = (cSalesFamiliesAdapterItem) layoutInflater
                                .inflate(R.layout.families_item_tablet_r, null, false);
                }
                else
                    list = (cSalesFamiliesAdapterItem) layoutInflater
                            .inflate(R.layout.familias_item_kiosko, null, false);
            } else {
                list = (cSalesFamiliesAdapterItem) layoutInflater
                        .inflate(R.layout.familias_item_8pulgadas, null, false);
            }
        }

        // Selection is by reference: a cell is drawn selected only when its department is the same
        // object as selectedDepartment. All three branches set the same MATCH_PARENT layout
        // params.
        Boolean isSelected = false;
        if (selectedDepartment != null) {
            if (selectedDepartment == items.get(index).department) {
                list.setLayoutParams(new TableLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                        TableRow.LayoutParams.MATCH_PARENT));
                isSelected = true;
            } else {
                list.setLayoutParams(new TableLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                        TableRow.LayoutParams.MATCH_PARENT));
                isSelected = false;
            }
        } else {
            list.setLayoutParams(new TableLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                    TableRow.LayoutParams.MATCH_PARENT));
            isSelected = false;
        }

        // Any config value other than N shows product images.
        String showImages = fpConfigData.getConfig("CAJA", "SHOWPRODUCTIMAGES");
        list.setShowImagesParam(!pBasics.isEquals(showImages, "N"));


        list.setClickable(true);
        list.setOnLongClickListener(longClickListener);
        list.setOnTouchListener(clickListenerTouchListener);


        // Same item with same selection state: refresh the data without a full rebuild
        if ((list.getSimple() == items.get(index)) && list.selected == isSelected) {
            list.selected = isSelected;
            list.setCodigo(items.get(index).getCodigo());
            list.setNombre(items.get(index).getNombre());
            list.setImagen(items.get(index).getImagen());
            list.setSimple(items.get(index));
            list.setImagesVisibility(imagesVisible);
            list.setReverse(isReverse());
            list.ConstructView(false);
        } else {
            list.selected = isSelected;
            list.setCodigo(items.get(index).getCodigo());
            list.setNombre(items.get(index).getNombre());
            list.setImagen(items.get(index).getImagen());
            list.setSimple(items.get(index));
            // Only this full-rebuild branch applies setAlwaysUnselected, for sales-order
            // departments shown in a Portrait table.
            if ((cPersistDepartments.getDepartmentsKind() == cPersistDepartments.PersistDepartmentsKind.SalesOrder) && (tableType == TableType.Portrait))
                list.setAlwaysUnselected(true);
            list.setReverse(isReverse());
            list.setImagesVisibility(imagesVisible);
            list.ConstructView(true);
        }

        return list;
    }

    /**
     * True for any cSalesFamiliesAdapterItem, which includes the page cells because they share
     * that type.
     */
    @Override
    public boolean isCandidateToCache(View view) {
        if (view instanceof cSalesFamiliesAdapterItem)
            return true;
        else
            return false;
    }

    public cPersistDepartments.cDepartment getSelectedDepartment() {
        return this.selectedDepartment;
    }

    public boolean isItemsNull() {
        return items == null;
    }

    /**
     * Reloads items for parentDepartment but leaves selectedDepartment as it is; rebuilds the page
     * only once constructed.
     */
    public void refreshContent() {
        items.clear();
        ArrayList<cPersistDepartments.cDepartment> fams = cPersistDepartments.getDepartments(parentDepartment);
        if (fams != null) {
            for (cPersistDepartments.cDepartment d: fams) {
                items.add(addFamily(d));
            }
        }
        if (this.isConstructed) {
            constructPage();
        }
    }

    /**
     * Picks the selection as parentDepartment if it has products, else the first child in list
     * order with products, else parentDepartment. Example: parent A without products, with
     * children B (no products) and C (products), selects C. At the top level with no department
     * that has products, the selection ends up null.
     */
    public void refreshContentAndAutoSelect() {
        items.clear();
        ArrayList<cPersistDepartments.cDepartment> fams = cPersistDepartments.getDepartments(parentDepartment);
        selectedDepartment = null;
        if (parentDepartment != null)
            selectedDepartment = parentDepartment;
        if (selectedDepartment != null) {
            if (!selectedDepartment.hasProducts())
                selectedDepartment = null;
        }
        if (fams != null) {
            for (cPersistDepartments.cDepartment d: fams) {
                items.add(addFamily(d));
                if ((selectedDepartment == null) && (d.hasProducts()))
                    selectedDepartment = d;
            }
        }
        if (selectedDepartment == null)
            selectedDepartment = parentDepartment;
        if (this.isConstructed) {
            constructPage();
        }
    }

    /**
     * Chooses the favorites department when it has content, else the first department, else null.
     * Unlike the refresh methods, it rebuilds the page without checking isConstructed and leaves
     * items and parentDepartment unchanged.
     */
    public void resetDepartmentSelected() {
        if (cPersistDepartments.favoritesHasContent())
            selectedDepartment = cPersistDepartments.getFavoritesDepartment();
        else {
            if (cPersistDepartments.getLength() > 0)
                selectedDepartment = cPersistDepartments.getDepartments().get(0);
            else
                selectedDepartment = null;
        }
        constructPage();

    }

    public void setImagesVisibility(boolean b) {
        imagesVisible = b;
    }

    /**
     * When pBasics.isPlus8Inch() holds, only a 6 dp bottom margin is set. Otherwise all four
     * margins take the theme dimension SalesProductsSeparation, truncated to int.
     */
    @Override
    public void setMargins() {

        if (pBasics.isPlus8Inch()) {
            relatedViewMarginTop = 0;
            relatedViewMarginBottom = pBasics.DPtoPixels(6);
            relatedViewMarginLeft = 0;
            relatedViewMarginRight = 0;
        }
        else {
            relatedViewMarginTop = (int) cInterface.getDimensionElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "SalesProductsSeparation", "");
            relatedViewMarginBottom = relatedViewMarginTop;
            relatedViewMarginLeft = relatedViewMarginTop;
            relatedViewMarginRight = relatedViewMarginTop;
        }


    }

    public boolean isFastEnough() {return true;}

}
