/*
 * Lays out a paged grid of item views inside a ConstraintLayout, while subclasses supply the item,
 * empty, previous-page and next-page views and the item count. setDimensions stores the grid size
 * and the container and builds the skeleton. For the Layered kind that skeleton is a vertical
 * LinearLayout of weighted rows and cells; for the Constrained kind it is only a cleared
 * container. setPage, nextPage, previousPage and setReverse then call constructPage, which clears
 * the old views and fills every cell. After page one the top-left cell holds a Previous control,
 * and while more pages remain the bottom-right cell holds a Next control. When caching is on,
 * detached views from earlier pages are handed back to getView for reuse.
 */
package com.selvorix.pos.components.generic;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.pos.R;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.themes.api.cInterface;

import java.lang.reflect.Array;
import java.util.ArrayList;

/**
 * Subclasses implement the view factories and item queries. Pages are 1-based, and each page holds
 * tableRows times tableColumns cells in row-major order.
 */
abstract public class cGenericTableAdapter {
    /**
     * Callbacks raised through doOnClick, doOnLongClick and a tap on the create cell; each is
     * invoked only when a listener has been set.
     */
    public interface OnElementSelected {
        void onClick(Object fullObject, Object origObject, Object mainObject);
        void onLongClick(Object fullObject, Object origObject, Object mainObject);
        void onCreateClick(Object object);
    }
    protected Context context;
    protected ConstraintLayout mainLayout;
    /**
     * Row-major cell containers for the Layered kind, indexed row*tableColumns+column; they are
     * built only by constructLayeredTable, so Constrained mode never fills them.
     */
    public LinearLayout[] cells;
    protected LayoutInflater layoutInflater;
    /**
     * The default 5 by 5 grid gives 25 cells per page until setDimensions replaces it.
     */
    protected int tableRows = 5;
    protected int tableColumns = 5;
    /**
     * Only stored here and exposed through isReverse; changing it through setReverse redraws the
     * current page.
     */
    public boolean reverse=false;
    /**
     * One view id per cell, regenerated on every page build; Constrained layout uses these ids to
     * anchor each cell to its neighbours.
     */
    protected int[][] idMatrix;
    /**
     * Guards one-time construction: once it is true, constructLayeredTable and initMainLayout do
     * nothing, so a later dimension change does not rebuild the cell skeleton.
     */
    protected boolean isConstructed = false;
    /**
     * 1-based. previousPage and nextPage keep it between 1 and getNumPages, but setPage accepts
     * any value.
     */
    public int currentPage=1;
    public enum TableAdapterKind {
        Layered,Constrained;
        public static TableAdapterKind[] getAllKinds() { return new TableAdapterKind[] { Layered,Constrained };}
    }
    /**
     * Filled by setMargins from the theme dimension; used as cell padding in Layered mode and as
     * view margins in Constrained mode.
     */
    protected int relatedViewMarginTop,relatedViewMarginBottom,relatedViewMarginLeft,relatedViewMarginRight;
    protected LinearLayout tableLayout;
    protected OnElementSelected onElementSelected;
    /**
     * When true, getViewDecision passes recycled views from cachedViews to getView.
     */
    protected boolean isCached = false;
    protected TableAdapterKind tableAdapterKind = TableAdapterKind.Layered;

    public static boolean getImagesEnabled() {
        // Images are turned off only when the config value compares equal to "N" through
        // pBasics.isEquals.
        return !pBasics.isEquals(fpConfigData.getConfig("CAJA","SHOWPRODUCTIMAGES"),"N");
    }

    abstract public View getNextView();
    abstract public View getPreviousView();
    abstract public View getEmptyView();
    /**
     * convertView is either null or a detached pooled view that the implementation may reuse;
     * position is the item index computed by getElementPosition.
     */
    abstract public View getView(View convertView, int position);
    abstract public int getCount();
    abstract public boolean isItemsNull();
    /**
     * Decides which views produced by getView join cachedViews for later reuse.
     */
    abstract public boolean isCandidateToCache(View v);
    /**
     * Both kinds empty the container, which detaches every cell and item view.
     */
    public void Close() {
        switch (tableAdapterKind) {
            case Layered:
                mainLayout.removeAllViews();
                break;
            case Constrained:
                mainLayout.removeAllViews();
                break;
        }
    }
    /**
     * Pool of reusable views; a view counts as free while it has no parent, which is the case
     * after a page is cleared.
     */
    public ArrayList<View> cachedViews = new ArrayList<View>();

    /**
     * Adds v to the pool only if the subclass accepts it and it is not already pooled, so a
     * recycled view that getView hands back is not added twice. v is returned unchanged either
     * way, so the call can wrap getView directly.
     */
    public final View cacheView(View v) {
        if (this.isCandidateToCache(v)) {
            if (cachedViews == null) {
                cachedViews = new ArrayList<View>();
                cachedViews.add(v);
            } else {
                if (!cachedViews.contains(v)) cachedViews.add(v);
            }
        }
        return v;
    }

    /**
     * Creates the Layered container that fills mainLayout and is pinned to its top and start
     * edges; mainLayout must already be set.
     */
    public final void createTableLayout() {
        tableLayout = new LinearLayout(context);
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT);
        params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        tableLayout.setLayoutParams(params);

        mainLayout.addView(tableLayout);
    }
    /**
     * Constrained mode has no skeleton, so this only clears the container the first time it runs.
     */
    public final void initMainLayout() {
        if (isConstructed == false) {
            mainLayout.removeAllViews();
            isConstructed = true;
        }
    }
    /**
     * Builds the fixed grid once. Each row has height 0 and weight 1, so rows share the height
     * equally. Each cell has width 0 and weight 1 inside a row whose weight sum is tableColumns,
     * so cells share the width equally.
     */
    public final void constructLayeredTable() {
        if (isConstructed == false) {
            if (tableLayout == null) createTableLayout();
            cells = new LinearLayout[tableRows * tableColumns];
            tableLayout.removeAllViews();
            tableLayout.setOrientation(LinearLayout.VERTICAL);
            // Margins must be read before the loop because they become each cell's padding.
            setMargins();
            for (int i = 0; i < tableRows; i++) {
                LinearLayout rowLayout = new LinearLayout(context);
                // With splitting disabled, a multi-touch gesture is not dispatched to two cells at
                // once.
                rowLayout.setMotionEventSplittingEnabled(false);
                rowLayout.setLayoutParams(new LinearLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.MATCH_PARENT,
                        0,
                        1.0f));
                rowLayout.setWeightSum(tableColumns);
                rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                for (int j = 0; j < tableColumns; j++) {
                    cells[i*tableColumns+j] = new LinearLayout(context);
                    cells[i*tableColumns+j].setMotionEventSplittingEnabled(false);
                    cells[i*tableColumns+j].setPadding(relatedViewMarginLeft,relatedViewMarginTop,relatedViewMarginRight,relatedViewMarginBottom);
                    LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(0, ConstraintLayout.LayoutParams.MATCH_PARENT, 1.0f);
                    cells[i*tableColumns+j].setLayoutParams(cellParams);
                    // With clipping off, item content can draw over the padding and outside the
                    // cell bounds.
                    cells[i*tableColumns+j].setClipToPadding(false);
                    cells[i*tableColumns+j].setClipChildren(false);
                    rowLayout.addView(cells[i*tableColumns+j]);
                }
                tableLayout.addView(rowLayout,new LinearLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.MATCH_PARENT,
                        0,
                        1.0f));
            }
            isConstructed = true;
        }
    }
    public void constructInternalTable() {
        switch (tableAdapterKind) {
            case Layered:
                constructLayeredTable();
                break;
            case Constrained:
                initMainLayout();
                break;
        }
    }
    /**
     * Builds a centred image cell whose tap calls onCreateClick with null.
     */
    public View getCreateView() {
        LinearLayout mainHold = new LinearLayout(context);
        TableLayout.LayoutParams mainHoldParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT);
        mainHold.setLayoutParams(mainHoldParams);
        mainHold.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        ImageView img = null;
        img = new ImageView(context);
        img.setImageResource(R.drawable.page_new);
        mainHold.addView(img);

           mainHold.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {

                   if (onElementSelected != null)
                       onElementSelected.onCreateClick(null);

               }
           });

           // State entries are matched in insertion order, so the empty-state default must come
           // last; placed earlier, it would hide the pressed and focused looks.
           StateListDrawable gd = new StateListDrawable();
           gd.addState(new int[] { android.R.attr.state_pressed }, context.getResources().getDrawable(R.drawable.gridview_closedborder_selected_3));
           gd.addState(new int[] { android.R.attr.state_focused }, context.getResources().getDrawable(R.drawable.gridview_closedborder_selected_3));
           gd.addState(new int[] {}, context.getResources().getDrawable(R.drawable.gridview_closedborder_3_dummy));
           mainHold.setBackgroundDrawable(gd);

        return mainHold;
    }

    public boolean isReverse() {
        return reverse;
    }
    public void constructPage() {
        switch (tableAdapterKind) {
            case Layered:
                constructPageLayered();
                break;
            case Constrained:
                constructPageConstrained();
                break;
        }
    }

    public void setOnElementSelected(OnElementSelected onElementSelectedAdapter) {
        this.onElementSelected = onElementSelectedAdapter;
    }

    /**
     * Must be called before any page is drawn, because it sets the container and builds the
     * skeleton that constructPage fills.
     */
    public void setDimensions(int columns,int rows,ConstraintLayout mainLayoutParams) {
        // Función donde se sabe a priori el número de columnas y filas de la tabla
        tableColumns = columns;
        tableRows = rows;
        mainLayout = mainLayoutParams;

        constructInternalTable();
    }
    public void setPage(int page) {
        // Función donde se fija la página a mostrar
        currentPage = page;

        constructPage();
    }
    public void setPage() {
        constructPage();
    }
    /**
     * Redraws only when the value actually changes.
     */
    public void setReverse(boolean reverseValue) {
        // Función donde se fija el modo inverso y se redibuja la página actual
        if (reverse!=reverseValue) {
            reverse=reverseValue;
            setPage(currentPage);
        }
    }
    /**
     * Counts pages when the first page holds iMaxColumnsRows-1 items (Next takes its last cell)
     * and each later page holds iMaxColumnsRows-2 (Previous and Next). The size-1 bound lets the
     * final page use its last cell for an item. Example with 25 cells: 30 items take cont to 24
     * and then 47, giving 2 pages; 48 items also give 2 pages, with item 47 in the second page's
     * last cell.
     */
    public final int countPages(int iMaxColumnsRows, int size) {
        int num = 0;
        int cont = 0;
        while (cont < size - 1) {
            if (cont == 0) {
                cont = cont + iMaxColumnsRows - 1;
            } else {
                cont = cont + iMaxColumnsRows - 2;
            }
            num++;
        }
        return num;
    }
    /**
     * Returns the first pooled view that has no parent, or null when none is free; a null pool is
     * recreated and also yields null.
     */
    public final View getUnusedCachedView() {
        if (cachedViews == null) {
            cachedViews = new ArrayList<View>();
            return null;
        }
        for (View v : cachedViews) {
            if (v.getParent() == null)
                return v;
        }
        return null;
    }
    /**
     * Called with the total cell count. It returns 0 when items are null, 1 when everything fits
     * on one page with no navigation cells, and otherwise the result of countPages. Example: a 5x5
     * grid gives 1 page for 25 items and 2 pages for 26.
     */
    public int getNumPages() {
        int maxPages = tableColumns*tableRows;
        if (!isItemsNull()) {
            int size = getCount();
            if (size <= maxPages)
                return 1;
            else
                return countPages(maxPages, size);
        } else
            return 0;
    }

    public void setMargins() {
        // Establecer márgenes por defecto
        relatedViewMarginLeft=relatedViewMarginRight=relatedViewMarginTop=relatedViewMarginBottom = (int) cInterface.getDimensionElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"SalesProductsSeparation","");
    }
        /**
         * Stops at page 1, where nothing is redrawn.
         */
        public void previousPage() {
        // Función donde se procede a mostrar la página previa a la actual
        if (currentPage>1) {
            currentPage--;
            setPage(currentPage);
        }
    }
    /**
     * getNumPages is recomputed from getCount on every call, so a changed item list changes the
     * upper bound.
     */
    public void nextPage() {
        // Función donde se procede a mostrar la página siguiente a la actual
        if (currentPage<getNumPages()) {
            currentPage++;
            setPage(currentPage);
        }
    }
    public int getCurrentPage() {
        return currentPage;
    }
    /**
     * Page 1 maps cells straight to items. A later page p starts after the N-1 items of page 1 and
     * the N-2 items of each page in between, where N is the cell count. The trailing -1 accounts
     * for the Previous control at cell index 0. Example with 25 cells, page 3, cell index 1:
     * 1+(24+23)-1 = 47.
     */
    public int getElementPosition(int page,int row,int col) {
        // Función donde se obtiene la posición en el array de elementos
        // Conociendo el número de tabla y la celda dentro de la tabla
        int element = 0;
        if (page==1) {
            element=row*tableColumns+col;
        } else {
            element=(row*tableColumns+col)+((tableColumns*tableRows-1)+((tableColumns*tableRows-2)*(page-2)))-1;
        }
        return element;
    }
    public View getViewDecision(int element){
        // Generar la vista o bien de forma normal
        // o bien utilizando un reciclado si cacheando está activo
        View justAdded = null;
        // Without caching, a new view is always requested.
        if (!isCached) {
            justAdded = getView(null,element);
        } else {
            // Offers a detached pooled view, or null, to getView and then pools whatever it
            // returns.
            justAdded = cacheView(getView(getUnusedCachedView(), element));
        }

        return justAdded;
    }
    /**
     * Same as the cached branch of getViewDecision, but it pools regardless of isCached.
     */
    public View getViewDecisionWithPool(int element) {
        return cacheView(getView(getUnusedCachedView(), element));
    }

    /**
     * Requires the cells built by constructLayeredTable. It first clears every cell, which
     * detaches the old views so getUnusedCachedView can hand them out again, then fills the cells
     * in row-major order. With null items or a zero count the cells stay empty and no empty views
     * are added.
     */
    public void constructPageLayered() {

        // The guards allow for a null or shorter cells array; only cells that exist are cleared.
        for (int i = 0; i < tableRows * tableColumns; i++) if (cells!=null) if (cells.length>i) if (cells[i]!=null) cells[i].removeAllViews();

        if (!isItemsNull()) {
            if (getCount()>0){
                // Fresh ids for each page; every placed view receives its cell's id.
                idMatrix = new int[tableRows][tableColumns];

                for (int i = 0; i < tableRows; i++) {
                    for (int j = 0; j < tableColumns; j++) {
                        idMatrix[i][j] = View.generateViewId();
                    }
                }

                for (int i = 0; i < tableRows; i++) {
                    for (int j = 0; j < tableColumns; j++) {
                        View justAdded;
                        if (i==0 && j==0) {
                            if (currentPage>1) {
                                // PREVIOUS
                                justAdded = this.getPreviousView();
                            } else {
                                // FIRST PAGE PREVIOUS BEHAVIOR
                                if (getElementPosition(currentPage,i,j)<getCount())
                                    justAdded = getViewDecision(getElementPosition(currentPage,i,j));
                                else
                                    justAdded = getEmptyView();
                            }
                        } else if (i==tableRows-1 && j==tableColumns-1) {
                            // The bottom-right cell becomes Next while more pages follow. On the
                            // last page it holds an item or an empty view, which is why countPages
                            // lets the last page use it.
                            if (currentPage<getNumPages()) {
                                // NEXT
                                justAdded = this.getNextView();
                            } else {
                                // LAST PAGE NEXT BEHAVIOR
                                if (getElementPosition(currentPage,i,j)<getCount())
                                    justAdded = getViewDecision(getElementPosition(currentPage,i,j));
                                else
                                    justAdded = getEmptyView();
                            }
                        } else if (getElementPosition(currentPage,i,j)<getCount())
                            justAdded = getViewDecision(getElementPosition(currentPage,i,j));
                        else
                            justAdded = getEmptyView();
                        justAdded.setId(idMatrix[i][j]);

                        cells[i*tableColumns+j].addView(justAdded);

                    }
                }

            }
        }
    }

    /**
     * Forwards to the listener only when one is set; otherwise the click is ignored.
     */
    public void doOnClick(Object fullObject, Object origObject, Object mainObject) {
        if (onElementSelected != null)
            onElementSelected.onClick(fullObject, origObject, mainObject);
    }
    public void doOnLongClick(Object fullObject, Object origObject, Object mainObject) {
        if (onElementSelected != null)
            onElementSelected.onLongClick(fullObject, origObject, mainObject);
    }

    /**
     * Places every view directly in mainLayout under ConstraintLayout rules instead of nesting
     * rows. Each view is linked on all four sides to the parent edge or to its neighbour, forming
     * horizontal and vertical chains whose equal weights split the space evenly.
     */
    public void constructPageConstrained() {
        // Clearing detaches the previous page's views, which frees them for the cache pool.
        if (mainLayout != null) mainLayout.removeAllViews();

        if (!isItemsNull()) {
            if (getCount()>0){
                // Margins are re-read on every page build here, unlike Layered mode, which reads
                // them once while building cells.
                setMargins();

                // All ids are generated in a full pass first, because each view's constraints
                // refer to the cells below and to the right, which have not been placed yet.
                idMatrix = new int[tableRows][tableColumns];

                for (int i = 0; i < tableRows; i++) {
                    for (int j = 0; j < tableColumns; j++) {
                        idMatrix[i][j] = View.generateViewId();
                    }
                }

                for (int i = 0; i < tableRows; i++) {
                    for (int j = 0; j < tableColumns; j++) {
                        View justAdded;
                        if (i==0 && j==0) {
                            if (currentPage>1) {
                                // PREVIOUS
                                justAdded = this.getPreviousView();
                            } else {
                                // FIRST PAGE PREVIOUS BEHAVIOR
                                if (getElementPosition(currentPage,i,j)<getCount())
                                    justAdded = getViewDecision(getElementPosition(currentPage,i,j));
                                else
                                    justAdded = getEmptyView();
                            }
                        } else if (i==tableRows-1 && j==tableColumns-1) {
                            if (currentPage<getNumPages()) {
                                // NEXT
                                justAdded = this.getNextView();
                            } else {
                                // LAST PAGE NEXT BEHAVIOR
                                if (getElementPosition(currentPage,i,j)<getCount())
                                    justAdded = getViewDecision(getElementPosition(currentPage,i,j));
                                else
                                    justAdded = getEmptyView();
                            }
                        } else if (getElementPosition(currentPage,i,j)<getCount())
                            justAdded = getViewDecision(getElementPosition(currentPage,i,j));
                        else
                            justAdded = getEmptyView();

                        // A size of 0 means match constraints, so the weights decide each cell's
                        // width and height.
                        ConstraintLayout.LayoutParams conParams = new ConstraintLayout.LayoutParams(0,0);

                        conParams.horizontalWeight = 1.0f;
                        conParams.verticalWeight = 1.0f;
                        if (i == 0) {
                            conParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                        }
                        else {
                            // Each link is mirrored by the neighbour's opposite link, which
                            // ConstraintLayout needs in order to treat the row or column as a
                            // chain.
                            conParams.topToBottom = idMatrix[i-1][j];
                        }
                        if (i==tableRows-1) {
                            conParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                        }
                        else {
                            conParams.bottomToTop = idMatrix[i+1][j];
                        }
                        if (j==0)
                            conParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
                        else
                            conParams.startToEnd = idMatrix[i][j-1];
                        if (j==tableColumns-1)
                            conParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
                        else
                            conParams.endToStart = idMatrix[i][j+1];
                        conParams.setMargins(relatedViewMarginLeft,relatedViewMarginTop,relatedViewMarginRight,relatedViewMarginBottom);
                        // Setting the id from idMatrix is what makes the neighbours' references
                        // resolve to this view.
                        justAdded.setId(idMatrix[i][j]);

                        justAdded.setLayoutParams(conParams);
                        // Clipping is turned off only for these two container types.
                        if (justAdded instanceof LinearLayout) {
                            LinearLayout lay = (LinearLayout)justAdded;
                            lay.setClipToPadding(false);
                            lay.setClipChildren(false);
                        }
                        if (justAdded instanceof RelativeLayout) {
                            RelativeLayout lay = (RelativeLayout)justAdded;
                            lay.setClipToPadding(false);
                            lay.setClipChildren(false);
                        }

                        mainLayout.addView(justAdded);
                    }
                }
            }
        }
    }
}
