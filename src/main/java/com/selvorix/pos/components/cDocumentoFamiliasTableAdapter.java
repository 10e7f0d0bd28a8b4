/*
 * Shows a paged grid of families, with a fixed number of rows and columns, built as nested
 * LinearLayouts inside a caller-supplied container. The item list is loaded from
 * cPersistDocFamilias, setDimensions creates the cell grid, and constructPage fills the cells for
 * currentPage. Page 1 keeps its bottom-right cell for a "next" arrow, and later pages also keep
 * the top-left cell for a "previous" arrow. Touches on a family button go to doOnClick, which
 * passes them to the registered OnElementSelected listener, records the selected code and redraws
 * the page so the highlight moves. setDimensions must run before RefreshView, setPage or
 * constructPage, because those need container and cells.
 */
package com.selvorix.pos.components;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pMessage;
import com.selvorix.pos.R;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.database.cPersistDocFamilias;
import com.selvorix.pos.database.cPersistDocFamilias.cFamilia;
import com.selvorix.pos.themes.api.cInterface;

import java.util.ArrayList;

public class cDocumentoFamiliasTableAdapter {
    /** Remember our context so we can use it when constructing views. */
    public Context context;
    /**
     * One entry per family, in the order cPersistDocFamilias returns them; a list index is the
     * position that getElementPosition and getView use.
     */
    public ArrayList<cDocumentoFamiliasAdapterItemSimple> items;
    public int rows = 5;
    public int columns = 5;
    public LinearLayout container;
    /**
     * Cells stored row by row: the cell at row r, column c is at index r*columns+c, so the
     * top-left cell is 0 and the bottom-right cell is rows*columns-1.
     */
    public LinearLayout[] cells;
    /**
     * Stays true after buildGrid has run, until setDimensions is called with a different size.
     */
    public boolean layoutBuilt;
    /**
     * 1-based page number that constructPage draws.
     */
    public int currentPage;
    /**
     * Code of the highlighted family; getView compares each item's code against it.
     */
    public String selectedFamilia;
    public OnElementSelected elementSelectedListener;
    public boolean imagesVisible;
    public LayoutInflater inflater;

    /**
     * Always returns true, whatever the device.
     */
    public static Boolean IsHoneycomb() {
        return true;
    }

    /**
     * Always false, so getView always takes the touch-listener path rather than the plain click
     * and long-click listeners.
     */
    public boolean isFastEnough() {
        return false;
    }

    public interface OnElementSelected
    {
        /**
         * sender is the touched view, codigo is the item's code, and familia is the record that
         * AddFamilia attached to the item.
         */
        public void onClick(Object sender, Object codigo, cFamilia familia);
        public void onLongClick(Object sender, Object codigo, cFamilia familia);
    }

    /**
     * Only loads items. No views are built until setDimensions provides a container.
     */
    public cDocumentoFamiliasTableAdapter(Context context) {
        items=new ArrayList<cDocumentoFamiliasAdapterItemSimple>();
        selectedFamilia="";
        layoutBuilt = false;
        currentPage = 1;
        imagesVisible = true;
        this.context = context;
        items.clear();
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // If the persisted family list is null, the adapter starts with no items.
        if (cPersistDocFamilias.getFamilias()!=null)
            for (cPersistDocFamilias.cFamilia f : cPersistDocFamilias.getFamilias())
                items.add(AddFamilia(f));
    }

    /**
     * Copies the display fields of one persisted family into a new list item and keeps a reference
     * to the record so clicks can return it.
     */
    public cDocumentoFamiliasAdapterItemSimple AddFamilia(cPersistDocFamilias.cFamilia f) {
        cDocumentoFamiliasAdapterItemSimple simple= new cDocumentoFamiliasAdapterItemSimple();
        simple.setCodigo(f.codigo);
        simple.setNombre(f.nombre);
        // No image object is copied here; only the hasimage flag is passed on.
        simple.setImagen(null);
        simple.setHasImage(f.hasimage);
        simple.setHasColor(f.hascolor);
        simple.setColor(f.color);
        simple.familia = f;
        return simple;
    }

    /**
     * Empties the item list. A later constructPage then clears the cells and adds nothing to them.
     */
    public void Close() {
        items.clear();
    }

    /**
     * Reloads families from persistence and goes back to page 1, so a page number kept from an
     * older, longer list cannot point past the end.
     */
    public void RefreshView() {
        items.clear();
        if (cPersistDocFamilias.getFamilias()!=null)
            for (cPersistDocFamilias.cFamilia f : cPersistDocFamilias.getFamilias())
                items.add(AddFamilia(f));
        currentPage = 1;
        // Does nothing if the grid already matches the current size; constructPage then redraws
        // the existing cells.
        buildGrid();
        constructPage();
    }

    public void setPage(int pagina) {
        currentPage = pagina;
        constructPage();
    }

    /**
     * Selects the first persisted family and shows page 1. The first family is item 0, and item 0
     * is always on page 1.
     */
    public void ResetFamiliaSelected() {
        selectedFamilia = cPersistDocFamilias.getFirstFamilia();
        currentPage = 1;
        constructPage();
    }

    /**
     * Set the number of columns and rows in the grid
     */
    public void setDimensions(int columns,int rows, LinearLayout container) {
        // Only a size change forces a rebuild. Passing a new container with the same size leaves
        // layoutBuilt true, so buildGrid will not fill that container.
        if (this.columns != columns || this.rows != rows) layoutBuilt = false;
        this.columns = columns;
        this.rows = rows;
        this.container = container;

        buildGrid();
    }

    /**
     * Set the visibility of images
     */
    public void setImagesVisibility(boolean vis) {
        imagesVisible = vis;
    }

    public void setOnElementSelected(OnElementSelected listener) {
        elementSelectedListener = listener;
    }

    public final void buildGrid() {
        // The grid is only built once per size. setDimensions clears layoutBuilt when rows or
        // columns change, so the cells are rebuilt for the new sizes.
        if (!layoutBuilt) {
            // A fresh array replaces any cells from an earlier size, and removeAllViews drops
            // their old rows from the container.
            cells= new LinearLayout[rows * columns];
            container.removeAllViews();
            container.setOrientation(LinearLayout.VERTICAL);
            for (int r = 0; r < rows; ++r) {
                LinearLayout table = new LinearLayout(context);
                // Height 0 with weight 1 makes every row take an equal share of the container
                // height.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
                table.setLayoutParams(params);
                table.setWeightSum(columns);
                table.setOrientation(LinearLayout.HORIZONTAL);

                for (int c = 0; c < columns; ++c) {
                    cells[r*columns +c]= new LinearLayout(context);
                    cells[r*columns +c].setPadding(2, 2, 2, 2);
                    // Width 0 with weight 1, against a row weightSum of columns, gives each cell
                    // 1/columns of the row width.
                    LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
                    cells[r*columns +c].setLayoutParams(tlp);
                    table.addView(cells[r*columns +c]);
                }
                container.addView(table, new LinearLayout.LayoutParams (ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            }
            layoutBuilt = true;
        }
    }

    /**
     * Compute pages given number of elements
     */
    public final int computePages(int columnsXRows, int elements) {
        // Slots = columns x rows
        // P1:columnsXrows-1 (first page has 1 holder fo the forward arrow)
        // P(i):columnsXrows-2 (i>1, rest of pages have 2 holders, pg. back and pg. forward)
        int elm = 0;
        int page = 0;

        // The first page holds N-1 items and each later page holds N-2, where N is rows*columns.
        // Comparing against elements-1 lets the last page also use its bottom-right cell, since it
        // has no next arrow. For example, with N=25 and 48 items, elm becomes 24 and then 47, the
        // loop stops because 47 is not below 47, and the result is 2 pages: 24 items, then 24 more
        // in cells 1 to 24.
        while (elm<elements-1) {
            if (elm==0)
                elm += columnsXRows-1;
            else
                elm += columnsXRows-2;
            page += 1;
        }
        return page;
    }

    /**
     * Returns 0 only when items is null. An empty list counts as 1 page.
     */
    public int getNumPages() {
        // Slots = columns x rows
        // P1:columnsXrows-1 (first page has 1 holder fo the forward arrow)
        // P(i):columnsXrows-2 (i>1, rest of pages have 2 holders, pg. back and pg. forward)
        int columnsXRows = columns * rows;
        if (items!=null) {
            // Up to N items fit on one page, because with no next page the bottom-right cell holds
            // an item.
            if (items.size()<=columnsXRows) return 1;
            else
                return computePages(columnsXRows,items.size());
        }
        else
            return 0;
    }

    /**
     * Does nothing on page 1. The previous arrow only appears from page 2 on, so this normally
     * runs from that arrow.
     */
    public void previousPage() {
        if (currentPage>1) {
            setPage(currentPage - 1);
            constructPage();
        }
    }

    /**
     * Does nothing on the last page, so repeated taps on the next arrow stop at getNumPages().
     */
    public void nextPage() {
        if (currentPage<getNumPages()) {
            setPage(currentPage + 1);
            constructPage();
        }
    }

    /**
     * Needs cells to exist, so buildGrid must already have run. Every cell is emptied first, so
     * views from the previous page never remain.
     */
    public void constructPage() {
        // Clear every cell
        for (int r = 0; r < rows; ++r) {
            for (int c = 0; c < columns; ++c) {
                if (cells[r*columns +c]!=null)
                    cells[r*columns +c].removeAllViews();
            }
        }

        // With no items, every cell is left blank, including the arrow corners.
        if (items!=null) {
            if (items.size()>0) {
                // Each cell shows exactly one of: an arrow (corner cells only, when a previous or
                // next page exists), the item at getElementPosition, or an empty placeholder when
                // that position is past the end of the list.
                for (int r = 0; r < rows; ++r) {
                    for (int c = 0; c < columns; ++c) {
                        // Check corners
                        if (r == 0 && c == 0) {
                            // Check if we have a previous pages or not
                            if (currentPage>1) {
                                // We have a prev page
                                cells[r * columns + c].addView(getPreviousView());
                            } else {
                                // First page, process normally
                                if (getElementPosition(currentPage,r,c)<items.size())
                                    cells[r*columns +c].addView(getView(getElementPosition(currentPage,r,c),null,null));
                                else
                                    cells[r*columns +c].addView(getEmptyView());
                            }
                        } else if ( r==rows-1 && c == columns-1) {
                            // Check if we have a next page or not
                            if (currentPage<getNumPages()) {
                                // We have a next page
                                cells[r * columns + c].addView(getNextView());
                            } else {
                                // We don't have next page, but could be default empty behaviour
                                if (getElementPosition(currentPage,r,c)<items.size())
                                    cells[r*columns +c].addView(getView(getElementPosition(currentPage,r,c),null,null));
                                else
                                    cells[r*columns +c].addView(getEmptyView());
                            }
                        } else if (getElementPosition(currentPage,r,c)<items.size()) {
                            // getView is given no view to reuse, so every redraw inflates new
                            // buttons.
                            cells[r*columns +c].addView(getView(getElementPosition(currentPage,r,c), null, null));
                        } else {
                            cells[r*columns +c].addView(getEmptyView());
                        }
                    }
                }
            }
        }
    }

    /**
     * Maps a cell to an item index. On page n>1, cell 0 is the previous arrow, so cell 1 maps to
     * the first item after those on pages 1 to n-1. With 5x5 and page 3: cell 1 gives 1 + (24 +
     * 23*1) - 1 = 47, because page 1 shows items 0-23 and page 2 shows items 24-46.
     */
    public int getElementPosition(int pageNumber, int row, int col) {
        if (pageNumber==1)
            return row*columns+col;
        else {
            // Remember each page has 2 spots reserved
            return (row*columns+col) + (columns*rows-1+(columns*rows-2)*(pageNumber-2))-1;
        }
    }

    /**
     * Builds the arrow cell content. Tapping anywhere in the centred group calls previousPage.
     */
    public View getPreviousView() {
        LinearLayout previousongroup = new LinearLayout(context);
        // TableLayout.LayoutParams extends LinearLayout.LayoutParams, so the parent LinearLayout
        // cell accepts it.
        TableLayout.LayoutParams tlp = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        previousongroup.setLayoutParams(tlp);
        previousongroup.setGravity(Gravity.CENTER);
        ImageView previous = new ImageView(context);
        cMainObject mainObj = cMainObject.INSTANCE;
        previous.setImageDrawable(cInterface.getDrawableElement(mainObj.getCurrentPragma().pragmaKind,"page_prev",""));
        previousongroup.addView(previous);
        previousongroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previousPage();
            }
        });
        previousongroup.setBackgroundResource(cInterface.getDrawableElementAsResource(mainObj.getCurrentPragma().pragmaKind, "stdbtn_components_despl",""));

        return previousongroup;
    }

    /**
     * Same as getPreviousView, but with the "page_next" icon, and a tap calls nextPage.
     */
    public View getNextView() {
        LinearLayout previousongroup = new LinearLayout(context);
        TableLayout.LayoutParams tlp = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        previousongroup.setLayoutParams(tlp);
        previousongroup.setGravity(Gravity.CENTER);
        ImageView next = new ImageView(context);
        cMainObject mainObj = cMainObject.INSTANCE;
        next.setImageDrawable(cInterface.getDrawableElement(mainObj.getCurrentPragma().pragmaKind,"page_next",""));
        previousongroup.addView(next);
        previousongroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextPage();
            }
        });
        previousongroup.setBackgroundResource(cInterface.getDrawableElementAsResource(mainObj.getCurrentPragma().pragmaKind, "stdbtn_components_despl",""));

        return previousongroup;
    }

    /**
     * A blank view added to each unused cell.
     */
    public View getEmptyView() {
        return new LinearLayout(context);
    }

    public int getItemPage(String codigo) {
        for (int page=1; page<=getNumPages();page++) {
        }
        return 0;
    }

    public String getFamiliaSeleccionada() {
        return selectedFamilia;
    }

    /**
     * The last item whose code matches sets indice. If none matches, indice stays 0 and the result
     * is page 1. The page is found by the same layout rule: N-1 items on page 1 and N-2 on each
     * middle page.
     */
    public final int getPageOfFamilia(String codigo) {
        int position = 0;
        int indice = 0;
        for(cDocumentoFamiliasAdapterItemSimple item : items) {
            if (pBasics.isEquals(item.getCodigo(),codigo)) {
                indice = items.indexOf(item);
            }
        }
        if (getNumPages()>0) {
            if (getNumPages() == 1) {
                return 1;
            } else if (getNumPages() == 2) {
                // With two pages, page 1 holds indices 0 to N-2 and page 2 holds the rest.
                if (indice<((columns*rows)-1))
                    return 1;
                else
                    return 2;
            } else {
                if (indice<((columns*rows)-1)) {
                    return 1;
                }
                else {
                    // Indices beyond page 1 and all the full middle pages belong to the last page.
                    // With 5x5 and 4 pages, that threshold is 24 + 2*23 = 70.
                    if (indice>=((columns*rows)-1)+((getNumPages()-2)*((columns*rows)-2)))
                        return getNumPages();
                    else {
                        // Offset into the middle pages. With 5x5 and index 50: position 26 is not
                        // in 0-22 but is in 23-45, so pag=1 and the result is page 3.
                        position = indice - ((columns*rows)-1);
                        if (position<0) return 2;
                        int pag = 0;
                        while (pag<getNumPages()-2) {
                            if ((position>=pag*((columns*rows)-2)) &&
                                    (position<=((pag+1)*((columns*rows)-2))-1))
                                return pag+2;
                            else
                                pag++;
                        }
                    }
                }
            }
        } else
            return 0;
        return getNumPages()-1;
    }

    /**
     * Does nothing if the code is already selected. The page is rebuilt only when the family lies
     * on a different page than the one shown.
     */
    public void setFamiliaSeleccionada(String codigo) {
        if (!pBasics.isEquals(selectedFamilia,codigo)) {
            selectedFamilia = codigo;
            int page = getPageOfFamilia(codigo);
            if (currentPage!=page) {
                currentPage = page;
                constructPage();
            }
        }
    }

    /**
     * How many items are in the data set represented by this Adapter.
     *
     * @return Count of items.
     */
    public int getCount() {
        return items.size();
    }

    /**
     * Get the data item associated with the specified position in the data set.
     *
     * @param position Position of the item whose data we want within the adapter's
     *                 data set.
     * @return The data at the specified position.
     */
    public Object getItem(int position) {
        // Returns the item's code, not the list item itself.
        return (Object) items.get(position).getCodigo();
    }

    public cFamilia getItemFamilia(int position) {
        // Throws IndexOutOfBoundsException for a position outside the list, as getItem does.
        return items.get(position).familia;
    }

    /**
     * Assumes the view is a cDocumentoFamiliasAdapterItem already filled by getView, because
     * getSimple() supplies the familia record.
     */
    public View.OnClickListener clickListener =  new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            pMessage.logDiffTime("getView","Mouse Press",true);
            cDocumentoFamiliasAdapterItem button = (cDocumentoFamiliasAdapterItem)v;
            doOnClick(v,button.getCodigo(), button.getSimple().familia);
        }
    };

    /**
     * Returning true consumes the long press.
     */
    public View.OnLongClickListener longClickListener =  new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            cDocumentoFamiliasAdapterItem button = (cDocumentoFamiliasAdapterItem)v;
            doOnLongClick(v,button.getCodigo(),button.getSimple().familia);
            return true;
        }
    };

    /**
     * The listener is called before selectedFamilia changes, so during the callback
     * getFamiliaSeleccionada still returns the previous code. The page is rebuilt afterwards to
     * move the highlight.
     */
    public void doOnClick(Object sender, Object codigo, cFamilia familia) {
        if (elementSelectedListener!=null) {
            elementSelectedListener.onClick(sender, codigo, familia);
        }
        // The code must be a String, or this cast throws ClassCastException.
        selectedFamilia = (String) codigo;
        constructPage();
    }

    /**
     * Unlike doOnClick, this changes neither the selection nor the page.
     */
    public void doOnLongClick(Object sender, Object codigo, cFamilia familia) {
        if (elementSelectedListener!=null) {
            elementSelectedListener.onLongClick(sender, codigo, familia);
        }
    }


    /**
     * The id is just the position, so it is stable only while the list is unchanged.
     */
    public long getItemId(int position) {
        return position;
    }


    /**
     * Get a View that displays the data at the specified position in the data set.
     *
     * @param position    The position of the item within the adapter's data set of the item whose view
     *                    we want.
     * @param convertView The old view to reuse, if possible. Note: You should check that this view
     *                    is non-null and of an appropriate type before using. If it is not possible to convert
     *                    this view to display the correct data, this method can create a new view.
     * @param parent      The parent that this view will eventually be attached to
     * @return A View corresponding to the data at the specified position.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        cDocumentoFamiliasAdapterItem  button;


        // constructPage always passes null here, so a new button is inflated on each redraw.
        if (convertView == null)
        {
            //Create the button
            if (pBasics.isPlus8Inch()) {
                // pBasics.isPlus8Inch() chooses between two item layouts. Both must inflate as
                // cDocumentoFamiliasAdapterItem, or the cast throws.
                button =(cDocumentoFamiliasAdapterItem)inflater.inflate(R.layout.documento_familias_item, parent, false);
            } else {
                button =(cDocumentoFamiliasAdapterItem)inflater.inflate(R.layout.documento_familias_item_8pulgadas, parent, false);
            }
        } else {
            button = (cDocumentoFamiliasAdapterItem) convertView;
        }

        TableLayout.LayoutParams tlp = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        button.setLayoutParams(tlp);

        Boolean isSel;

        // The button is highlighted when its code equals selectedFamilia.
        if(pBasics.isEquals(selectedFamilia,items.get(position).getCodigo())) isSel = true; else isSel = false;

        if (this.isFastEnough()) {
            button.setClickable(true);
            button.setOnClickListener(clickListener);
            button.setOnLongClickListener(longClickListener);
        }  else {
            button.setClickable(false);
            // Presses are handled here instead of by the click listeners. The fields below keep
            // their own state for each button.
            button.setOnTouchListener(new View.OnTouchListener() {
                private static final int INVALID_INDEX = -1;
                private boolean pressed=false;
                private boolean moved=false;
                private float downY=0;
                private float downX=0;
                private float lastY=0;
                private float lastX=0;
                private float moveY=0;
                private float moveX=0;

                Thread thread;

                int pressedIndex = INVALID_INDEX;

                public boolean onTouch(final View view, MotionEvent motionEvent) {
                    // The selection fires as soon as the finger goes down, before the button shows
                    // as pressed.
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        clickListener.onClick(view);
                        ((cDocumentoFamiliasAdapterItem)view).setPressed();
                        return true;
                    } else
                        if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                            ((cDocumentoFamiliasAdapterItem)view).setUnpressed();
                            return true;
                        } else
                            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                                // The 50 ms delay keeps the pressed look visible briefly before it
                                // is cleared.
                                view.postDelayed(new Runnable() {
                                    public void run() {
                                        ((cDocumentoFamiliasAdapterItem) view).setUnpressed();
                                    }
                                }, 50);



                                // ACTION_UP also calls clickListener, so a plain tap reaches
                                // doOnClick once on down and again on up.
                                clickListener.onClick(view);
                                return true;
                            } else
                                if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                                    ((cDocumentoFamiliasAdapterItem)view).setUnpressed();
                                    return true;
                                }
                    ((cDocumentoFamiliasAdapterItem)view).setUnpressed();
                    // Any other action clears the pressed look and is not consumed.
                    return false;
                }
            });

        }


        
        //Now we can fill the layout with the right values
        if ((button.getSimple()==items.get(position)) && (button.isSe == isSel.booleanValue())) {
            button.isSe = isSel;
            button.setCodigo(items.get(position).getCodigo());
            button.setNombre(items.get(position).getNombre());
            button.setImagen(items.get(position).getImagen());
            button.setSimple(items.get(position));
            // The button already holds this same item and selection state, so ConstructView
            // receives false.
            button.ConstructView(false);
        } else {
            button.isSe = isSel;
            button.setCodigo(items.get(position).getCodigo());
            button.setNombre(items.get(position).getNombre());
            button.setImagen(items.get(position).getImagen());
            button.setSimple(items.get(position));
            // The item or the selection state differs from what the button held, so ConstructView
            // receives true.
            button.ConstructView(true);
        }

        return button;

    }

}
