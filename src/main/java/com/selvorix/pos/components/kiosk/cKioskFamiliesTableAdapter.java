/*
 * Lays out the departments returned by cPersistDepartments for one language as tappable tiles in a
 * paged grid of rows by columns cells inside a caller-supplied LinearLayout, and tracks which
 * department code is highlighted. The constructor and RefreshContent fill items. setDimensions
 * then builds the empty cell grid through createGrid, and constructPage fills the cells of the
 * current page with tiles from getView, blank views, and previous and next buttons from
 * getPreviousView and getNextView. Calls must follow that order, because constructPage,
 * ResetFamiliaSelected and setPage index into cells, which stays null until a grid is built. A tap
 * on a tile goes through clickListener to doOnClick, which tells the registered OnElementSelected
 * listener and then moves the highlight; the arrow buttons change the page and rebuild it.
 */
package com.selvorix.pos.components.kiosk;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pMessage;
import com.selvorix.components.ui.FposSquareFrameLayout;
import com.selvorix.pos.R;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.commons.persistence.cPersistDepartments;
import com.selvorix.pos.themes.api.cInterface;

import java.util.ArrayList;

public class cKioskFamiliesTableAdapter {
    /**
     * Receives the tapped tile view, its department code as elementID, and the department itself;
     * onClick is called before the adapter moves the highlight.
     */
    public static interface OnElementSelected {
        public void onClick(Object view, Object elementID, cPersistDepartments.cDepartment department);
        public void onLongClick(Object view, Object elementID, cPersistDepartments.cDepartment department);
    }
    public Context context;
    public LayoutInflater inflater;
    /**
     * Language code passed to cPersistDepartments.getDepartments when items are loaded;
     * setLanguage only stores it, so RefreshContent must run before the grid shows another
     * language.
     */
    public int language;
    public OnElementSelected elementSelectedListener;

    /**
     * Chooses between the familias_item_kiosko and familias_item_kiosko_multi tile layouts and
     * between the two styles of arrow button.
     */
    public cKioskProducts.KioskProductsMode mode = cKioskProducts.KioskProductsMode.SingleFamily;

    /**
     * The grid defaults to 5 by 5 cells; setDimensions replaces both values together with the
     * container.
     */
    public int rows = 5;
    public int columns = 5;
    public LinearLayout container;

    /**
     * One entry per department, in the order getDepartments returns them; getElementPosition and
     * getView index into this list.
     */
    public ArrayList<cKioskFamiliesAdapterItemSimple> items = new ArrayList<cKioskFamiliesAdapterItemSimple>();
    /**
     * Code of the highlighted department; getView compares each item's code against it with
     * pBasics.isEquals.
     */
    public String selectedCodigo = "";
    public boolean imagesVisible = true;

    /**
     * True on API level 11 or later.
     */
    public static Boolean IsHoneycomb() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB;
    }

    public int getCount() {
        return items.size();
    }

    /**
     * Returns the department code at position i, not the list item; getItemId returns the position
     * itself.
     */
    public Object getItem(int i) {
        cKioskFamiliesAdapterItemSimple cli = items.get(i);
        return cli.getCodigo();
    }

    public cPersistDepartments.cDepartment getItemFamilia(int i) {
        return items.get(i).department;
    }

    public long getItemId(int i) {
        return i;
    }

    /**
     * Wraps one department in a new list item, copying its code, name and colour and image flags
     * and keeping a reference to the department. It does not add the item to items, so callers do
     * that. The image bytes start as null while the hasImage flag is copied.
     */
    public cKioskFamiliesAdapterItemSimple AddFamilia(cPersistDepartments.cDepartment familia) {
        cKioskFamiliesAdapterItemSimple cli = new cKioskFamiliesAdapterItemSimple();

        cli.setCodigo(familia.codigo);
        cli.setNombre(familia.nombre);
        cli.setImagen(null);
        cli.setHasImage(familia.hasImage);
        cli.setHasColor(familia.hasColor);
        cli.setColor(familia.color);

        cli.department = familia;

        return cli;
    }

    /**
     * Empties items only; cells already on screen keep their views until constructPage runs again.
     */
    public void Close() {
        this.items.clear();
    }

    /**
     * Reloads items for the current language and keeps the current page number. The page is
     * rebuilt only once createGrid has made the cells, because constructPage reads cells.
     */
    public void RefreshContent() {
        this.items.clear();

        if (cPersistDepartments.getDepartments(language)!=null) {
            for (cPersistDepartments.cDepartment cli : cPersistDepartments.getDepartments(language)) {
                this.items.add(this.AddFamilia(cli));
            }
        }

        if (pageBuilt)
            this.constructPage();
    }

    public boolean isFastEnough() {
        return true;
    }

    /**
     * Loads items at once but builds no views; container and cells stay unset until setDimensions
     * is called.
     */
    public cKioskFamiliesTableAdapter(Context _context, int lang, cKioskProducts.KioskProductsMode mode) {
        context = _context;
        language = lang;
        this.mode= mode;

        items.clear();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (cPersistDepartments.getDepartments(language)!=null)
            for (cPersistDepartments.cDepartment cli : cPersistDepartments.getDepartments(language))
                this.items.add(this.AddFamilia(cli));
    }

    /**
     * Picks the default highlight: the marker code "*****" when favourites have content, else the
     * first department from the getDepartments overload that takes no language, falling back to
     * "*****" when there are none. It then rebuilds the current page, so the grid must already
     * exist.
     */
    public void ResetFamiliaSelected() {
        if (cPersistDepartments.favoritesHasContent())
            selectedCodigo = "*****";
        else
            selectedCodigo = (cPersistDepartments.getLength()>0 ? cPersistDepartments.getDepartments().get(0).codigo : "*****");
        this.constructPage();
    }

    /**
     * Builds the tile for position i. constructPage always passes null for view and viewGroup, so
     * a fresh tile is inflated each time; a non-null view is refilled instead.
     */
    public View getView(int i, View view, ViewGroup viewGroup) {
        Boolean si = false;
        cKioskFamiliesAdapterItem cli;
        if (view == null) {
            // The inflated layout root must be a cKioskFamiliesAdapterItem, or the cast fails.
            if (mode== cKioskProducts.KioskProductsMode.SingleFamily)
                cli = (cKioskFamiliesAdapterItem) inflater.inflate(R.layout.familias_item_kiosko, viewGroup, false);
            else
                cli = (cKioskFamiliesAdapterItem) inflater.inflate(R.layout.familias_item_kiosko_multi, viewGroup, false);
        } else
            cli = (cKioskFamiliesAdapterItem) view;
        // si records whether this item is the highlighted one; both branches give the tile the
        // same MATCH_PARENT table parameters.
        if (pBasics.isEquals(selectedCodigo,items.get(i).getCodigo())) {
            si = true;
            TableLayout.LayoutParams paramsReduce = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            int marg = 0;
            if (!pBasics.isPlus8Inch()) {
                marg = 0;
            }
            cli.setLayoutParams(paramsReduce);
        } else {
            TableLayout.LayoutParams paramsReduce = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            int marg = 0;
            if (!pBasics.isPlus8Inch()) {
                marg = 0;
            }


            cli.setLayoutParams(paramsReduce);
        }

        cli.setClickable(true);
        cli.setOnClickListener(clickListener);
        cli.setOnLongClickListener(longClickListener);

        // np becomes 1 only when the tile already holds this very list item, by reference, with
        // the same selection state; ConstructView then gets false, otherwise true. The fields are
        // set the same way in both branches.
        int np = 0;
        if (cli.getSimple() == items.get(i)) {
            if (cli.isSe == si) {
                np = 1;
            }
        }

        if (np == 0) {
            cli.isSe = si;
            cli.setCodigo(items.get(i).getCodigo());
            cli.setNombre(items.get(i).getNombre());
            cli.setImagen(items.get(i).getImagen());
            cli.setSimple(items.get(i));

            cli.ConstructView(true,mode);
        } else {
            cli.isSe = si;
            cli.setCodigo(items.get(i).getCodigo());
            cli.setNombre(items.get(i).getNombre());
            cli.setImagen(items.get(i).getImagen());
            cli.setSimple(items.get(i));

            cli.ConstructView(false,mode);
        }

        return cli;
    }

    /**
     * Shared by every tile; the tapped view is cast to cKioskFamiliesAdapterItem, so attach it
     * only to tiles from getView.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            pMessage.logDiffTime("getView","Mouse Press",true);
            cKioskFamiliesAdapterItem _item = ((cKioskFamiliesAdapterItem)v);
            doOnClick(v,_item.getCodigo(),_item.getSimple().department);
        }
    };

    /**
     * Returning true consumes the long press, so Android does not also deliver a click to
     * clickListener.
     */
    public View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        public boolean onLongClick(View v) {
            cKioskFamiliesAdapterItem _item = ((cKioskFamiliesAdapterItem)v);
            doOnLongClick(v,_item.getCodigo(), _item.getSimple().department);
            return true;
        }
    };

    public void setLanguage(int lang) {
        language = lang;
    }

    public void setImagesVisibility(boolean visible) {
        imagesVisible = visible;
    }

    /**
     * Tells the listener first, so during the callback selectedCodigo still holds the old code;
     * elementID must be a String or the cast fails. For example, tapping tile B while tile A is
     * highlighted redraws A unhighlighted and then B highlighted, and tapping A again redraws A
     * twice.
     */
    public void doOnClick(Object view,Object elementID,cPersistDepartments.cDepartment department) {
        if (elementSelectedListener!=null)
            elementSelectedListener.onClick(view, elementID,department);
        selectedCodigo = (String)elementID;
        // constructPage puts one child in each cell, so only child 0 is checked; arrow and blank
        // cells fail the instanceof test.
        for (ViewGroup row : cells) {
            if (row.getChildAt(0) instanceof cKioskFamiliesAdapterItem) {
                if (((cKioskFamiliesAdapterItem) row.getChildAt(0)).isSe) {
                    ((cKioskFamiliesAdapterItem) row.getChildAt(0)).isSe = false;
                    ((cKioskFamiliesAdapterItem) row.getChildAt(0)).ConstructView(true,mode);
                }
            }
        }
        // view must be the tapped cKioskFamiliesAdapterItem, as clickListener passes it.
        cKioskFamiliesAdapterItem currentItem = (cKioskFamiliesAdapterItem)view;
        currentItem.isSe = true;
        currentItem.ConstructView(true,mode);
    }

    public void doOnLongClick(Object view,Object elementID,cPersistDepartments.cDepartment department) {
        if (elementSelectedListener!=null)
            elementSelectedListener.onLongClick(view, elementID,department);
    }

    public void setOnElementSelected(OnElementSelected listener) {
        elementSelectedListener = listener;
    }

    // The first page loses one cell to the "next" button, later pages lose two (previous and next)
    public final int countPages(int elementsPerPage, int elements) {
        // Advances the index of the first item of each following page until it reaches the last
        // item index. With 25 cells and 30 items, lastElement is 29; the first pass moves to 24
        // (page 1), the second to 47 (page 2), and 47 ends the loop, giving 2. It returns 0 when
        // elements is 1 or less, but getNumPages only calls it with more items than cells.
        int pages = 0;
        int currentElement = 0;
        int startPos = 0;
        int lastElement = elements-1;

        while(currentElement<lastElement) {
            if (currentElement==0)
                startPos+=(elementsPerPage-1);
            else
                startPos+=(elementsPerPage-2);
            currentElement = startPos;
            pages++;
        }

        return pages;
    }
    /**
     * Current page, counted from 1; setPage, nextPage and previousPage change it, and
     * constructPage and getElementPosition read it.
     */
    public int page = 1;

    /**
     * Builds the cells once. setDimensions makes it build them again when rows, columns or the
     * container change.
     */
    public final void createGrid() {
        if (pageBuilt) return;

        // cells is row-major: row r, column c is cells[r * columns + c], the same index
        // constructPage uses.
        cells = new LinearLayout[rows * columns];
        // Removes the rows of any earlier grid so that a rebuild does not stack new rows under the
        // old ones.
        container.removeAllViews();

        container.setOrientation(LinearLayout.VERTICAL);
        for (int rowIndex = 0;rowIndex<rows;rowIndex++) {
            LinearLayout layoutH = new LinearLayout(context);
            // Height 0 with weight 1 makes all rows share the container height equally.
            LinearLayout.LayoutParams layoutHParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    0,
                    1f);
            layoutH.setLayoutParams(layoutHParams);
            // weightSum equals columns and each cell has width 0 and weight 1, so with 4 columns
            // each cell takes a quarter of the row width.
            layoutH.setWeightSum(columns);
            layoutH.setOrientation(LinearLayout.HORIZONTAL);

            for(int columnIndex = 0;columnIndex<columns;columnIndex++) {
                cells[rowIndex * columns + columnIndex] = new LinearLayout(context);
                cells[rowIndex * columns + columnIndex].setPadding(2,2,2,2);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        1f);

                cells[rowIndex * columns + columnIndex].setLayoutParams(layoutParams);

                layoutH.addView(cells[rowIndex * columns + columnIndex]);
            }

            // These parameters replace the ones set on layoutH above; both give height 0 and
            // weight 1.
            container.addView(layoutH,new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    0,
                    1f));
        }

        pageBuilt = true;
    }

    /**
     * Set by createGrid and cleared by setDimensions when the size or container changes;
     * RefreshContent rebuilds the page only while it is true.
     */
    public boolean pageBuilt = false;

    /**
     * Takes columns before rows. Any changed value or a different container object clears
     * pageBuilt so that createGrid rebuilds; identical values keep the grid. The cells are left
     * empty, so constructPage must follow.
     */
    public void setDimensions(int columns, int rows,LinearLayout grid) {
        if (columns != this.columns || rows != this.rows || grid != this.container)
            pageBuilt = false;
        this.columns = columns;
        this.rows = rows;
        this.container = grid;
        createGrid();
    }

    /**
     * Row-major array of rows * columns cell layouts, replaced on each rebuild and null before the
     * first createGrid.
     */
    public LinearLayout[] cells;

    /**
     * Empties every cell first, so the grid never shows tiles from the previous page.
     */
    public void constructPage() {
        for(int cell=0;cell<columns*rows;++cell)
            if (cells[cell]!=null)
                ((ViewGroup)cells[cell]).removeAllViews();

        // The cells were already cleared, so with no items the grid stays blank.
        if (items==null || items.size()<=0) return;

        // The outer variable cell counts rows. The top-left cell holds the previous button after
        // page 1, and the bottom-right cell holds the next button while a later page exists; every
        // other cell shows the item at getElementPosition, or an empty view past the end of items.
        for(int cell=0;cell<rows;++cell) {
            for(int column=0;column<columns;++column) {
                if (cell==0 && column==0) {
                    if (page>1)
                        cells[cell * columns + column].addView(getPreviousView());
                    else {
                        if (getElementPosition(page,cell,column)<items.size())
                            cells[cell * columns + column].addView(getView(getElementPosition(page,cell,column),null,null));
                        else
                            cells[cell*columns+column].addView(getEmptyView());
                    }
                }
                else if (cell==rows-1 && column==columns-1) {
                    // On the last page this corner holds an item instead, which is how a single 5
                    // by 5 page can show all 25 items.
                    if (page<getNumPages())
                        cells[cell * columns + column].addView(getNextView());
                    else {
                        if (getElementPosition(page,cell,column)<items.size())
                            cells[cell * columns + column].addView(getView(getElementPosition(page,cell,column),null,null));
                        else
                            cells[cell*columns+column].addView(getEmptyView());
                    }
                }
                else {
                    if (getElementPosition(page,cell,column)<items.size())
                        cells[cell * columns + column].addView(getView(getElementPosition(page,cell,column),null,null));
                    else
                        cells[cell*columns+column].addView(getEmptyView());
                }
            }
        }
    }

    /**
     * Placeholder for cells past the end of items, so that every cell still gets a child.
     */
    public View getEmptyView() {
        return new LinearLayout(context);
    }

    // Maps a cell of the given page to an index in items, skipping the navigation cells of earlier pages
    public int getElementPosition(int page,int r,int c) {
        // Page 1 maps cells directly, row r and column c giving r * columns + c. Later pages skip
        // page 1's rows*columns-1 items and rows*columns-2 for each middle page. With 5 by 5
        // cells, page 3, row 0, column 1 gives 1 + 24 + 23 - 1 = 47, the item right after page 2's
        // items 24 to 46.
        int startPos = 0;
        if (page==1)
            return ((r * columns) + c);
        else {
            startPos = (r * columns) + c + ((rows * columns) - 1);
            startPos+=((rows*columns)-2)*(page-2);
            return startPos-1;
        }
    }

    /**
     * Builds a new button on every call: in SingleFamily mode a centred icon, otherwise a square
     * icon frame above a two-line text view that is given no text. A click calls previousPage.
     */
    public View getPreviousView() {
        if (mode== cKioskProducts.KioskProductsMode.SingleFamily) {
            LinearLayout layout = new LinearLayout(context);
            TableLayout.LayoutParams paramsReduce = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layout.setLayoutParams(paramsReduce);
            layout.setGravity(Gravity.CENTER);

            ImageView image = new ImageView(context);
            image.setImageDrawable(cInterface.getDrawableElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "page_prev", ""));

            layout.addView(image);

            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    previousPage();
                }
            });

            layout.setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "stdbtn_components_despl", ""));

            return layout;
        } else {
            RelativeLayout layout = new RelativeLayout(context);
            TableLayout.LayoutParams paramsReduce = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layout.setLayoutParams(paramsReduce);
            layout.setGravity(Gravity.CENTER);

            TextView text1 = new TextView(context);
            text1.setLines(2);
            text1.setMaxLines(2);
            // A generated id lets params2 place the frame ABOVE the text view; View.generateViewId
            // needs API level 17.
            text1.setId(View.generateViewId());
            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params1.topMargin = pBasics.DPtoPixels(5);
            text1.setLayoutParams(params1);
            text1.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);

            // The text stays at 16sp only when portrait is forced and isPlusMiniKiosk is true;
            // every other case sets 12sp.
            if (pBasics.isForcedPortrait())
            {
                if (!pBasics.isPlusMiniKiosk()) {
                    text1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                }
            } else text1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            layout.addView(text1);

            FposSquareFrameLayout frame = new FposSquareFrameLayout(context);
            RelativeLayout.LayoutParams params2= new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params2.addRule(RelativeLayout.ABOVE,text1.getId());
            frame.setLayoutParams(params2);
            frame.setGravity(Gravity.CENTER);

            ImageView image = new ImageView(context);
            image.setImageDrawable(cInterface.getDrawableElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "page_prev", ""));

            frame.addView(image);
            layout.addView(frame);
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    previousPage();
                }
            });

            layout.setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "stdbtn_components_despl", ""));

            return layout;
        }
    }

    /**
     * Built in the same way as getPreviousView but with the page_next icon; a click calls
     * nextPage.
     */
    public View getNextView() {
        if (mode== cKioskProducts.KioskProductsMode.SingleFamily) {
            LinearLayout layout = new LinearLayout(context);
            TableLayout.LayoutParams paramsReduce = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layout.setLayoutParams(paramsReduce);
            layout.setGravity(Gravity.CENTER);

            ImageView image = new ImageView(context);
            image.setImageDrawable(cInterface.getDrawableElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "page_next", ""));

            layout.addView(image);

            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    nextPage();
                }
            });

            layout.setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "stdbtn_components_despl", ""));

            return layout;
        } else {
            RelativeLayout layout = new RelativeLayout(context);
            TableLayout.LayoutParams paramsReduce = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layout.setLayoutParams(paramsReduce);
            layout.setGravity(Gravity.CENTER);

            TextView text1 = new TextView(context);
            text1.setLines(2);
            text1.setMaxLines(2);
            text1.setId(View.generateViewId());
            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params1.topMargin = pBasics.DPtoPixels(5);
            text1.setLayoutParams(params1);
            text1.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);

            if (pBasics.isForcedPortrait())
            {
                if (!pBasics.isPlusMiniKiosk()) {
                    text1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                }
            } else text1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            layout.addView(text1);

            FposSquareFrameLayout frame = new FposSquareFrameLayout(context);
            RelativeLayout.LayoutParams params2= new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params2.addRule(RelativeLayout.ABOVE,text1.getId());
            frame.setLayoutParams(params2);
            frame.setGravity(Gravity.CENTER);

            ImageView image = new ImageView(context);
            image.setImageDrawable(cInterface.getDrawableElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "page_next", ""));

            frame.addView(image);
            layout.addView(frame);
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    nextPage();
                }
            });

            layout.setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "stdbtn_components_despl", ""));

            return layout;
        }
    }

    /**
     * One page whenever all items fit in rows*columns cells, because no button is needed then; for
     * example, 25 items in a 5 by 5 grid give 1 page and 26 give 2 through countPages. Returns 0
     * only when items is null.
     */
    public int getNumPages() {
        int perP = (rows*columns);
        if (items!=null) {
            if (items.size()<=perP)
                return 1;
            else
                return countPages(perP,items.size());
        }
        return 0;
    }

    /**
     * Does nothing on the last page; the page count is recomputed from items on each call.
     */
    public void nextPage() {
        int numPages = getNumPages();

        if (page<numPages) {
            setPage(page+1);
        }
    }

    /**
     * Stops at page 1.
     */
    public void previousPage() {
        if (page>1)
            setPage(page-1);
    }

    /**
     * Rebuilds only when the page actually changes; the value is not clamped here, and nextPage
     * and previousPage keep it between 1 and getNumPages.
     */
    public void setPage(int page) {
        if (this.page != page) {
            this.page = page;
            this.constructPage();
        }
    }
}
