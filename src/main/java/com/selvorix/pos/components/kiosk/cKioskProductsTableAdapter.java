/*
 * Lays out kiosk catalogue entries as a paged grid of equal cells inside a caller-supplied
 * vertical LinearLayout, and turns taps on them into navigation or listener callbacks. The items
 * list is filled in display order by the constructor or loadDepartment. computeGrid and buildGrid
 * size and create the cells. constructPage then fills the cells for the current page, reserving
 * the first cell for "previous" and the last for "next" when other pages exist. setDimensions must
 * run before any page is built, because it supplies the container that buildGrid fills. The
 * attached ticket and tariff feed the unit counts and prices that item views request through
 * callbacks.
 */
package com.selvorix.pos.components.kiosk;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.psCommon;
import com.selvorix.pos.R;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.commons.persistence.cPersistDepartments;
import com.selvorix.pos.commons.persistence.cPersistKiosk;
import com.selvorix.pos.commons.persistence.cPersistProducts;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.persistence.sdTicketLine;
import com.selvorix.pos.database.cDBTicket;
import com.selvorix.pos.themes.api.cInterface;

import java.util.ArrayList;
import java.util.concurrent.Future;

public class cKioskProductsTableAdapter {

    /**
     * Receives the actions taken on grid entries; every call site in this class checks for a
     * listener first, so with none set the actions are dropped.
     */
    public interface OnElementSelected {
        /**
         * Called with a null argument when the creator cell is tapped.
         */
        public void onCreateClick (Object element);

        /**
         * view is the tapped item view and code its product code; also reached from an item's info
         * button, and from a plain tap unless Table or Kiosk mode is set to add units.
         */
        public void onClick(Object view, Object code, cPersistProducts.cArticulo articulo);

        public void onLongClick(Object view, Object code, cPersistProducts.cArticulo articulo);

        public void onMinus(Object view, Object code, cPersistProducts.cArticulo articulo);

        public void onPlus(Object view, Object code, cPersistProducts.cArticulo articulo);
    }

    public Context context 									= null;
    /**
     * baseRows and baseColumns are the configured size from setDimensions; rows and columns are
     * the size actually in use, which computeGrid may shrink in reduce mode.
     */
    public int baseRows											= 5;
    public int baseColumns											= 5;
    public int rows												= 5;
    public int columns												= 5;

    public cPersistDepartments.cDepartment		currentDepartment			= null;

    public LayoutInflater inflater 								= null;
    public OnElementSelected listener								= null;
    public int language											= 0;
    public boolean CANCREATE										= false;
    public boolean imagesVisible									= true;
    /**
     * One cell per grid slot, indexed row*columns+column; replaced only by buildGrid and null
     * until it first runs.
     */
    public LinearLayout[] cells									= null;
    public LinearLayout container									= null;
    /**
     * Source of the unit counts shown on items; with no ticket, counts are zero and prices are
     * looked up without a ticket header.
     */
    public sdTicket ticket											= null;
    /**
     * currentFamilyCode follows navigation through MoveToNewFamily, while familyCode keeps the
     * constructor value and is what setDimensions sizes the grid from.
     */
    public String currentFamilyCode;
    public String familyCode;
    public String tariff											= "";
    /**
     * Entries in display order; getElementPosition maps grid cells of a page onto indexes of this
     * list.
     */
    public ArrayList<cKioskProductsAdapterItemSimple> items		= new ArrayList<cKioskProductsAdapterItemSimple>();
    public boolean gridBuilt										= false;
    /**
     * 1-based page index into items.
     */
    public int page												= 1;
    public boolean digitalMenu										= false;

    public cKioskProductsTableAdapter(Context context, String familyCode, String tariff, boolean canAddCreator, boolean loadProducts, boolean digitalMenu) {
        super();
        this.context = context;
        this.CANCREATE = canAddCreator;
        this.digitalMenu = digitalMenu;
        this.tariff = tariff;

        // The "*****" family code never gets a creator entry, whatever canAddCreator says.
        if (pBasics.isEquals("*****", familyCode)==true)
            this.CANCREATE = false;
        this.familyCode = familyCode;
        this.currentFamilyCode = familyCode;
        this.items.clear();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Products are added only when a products object exists for the family; with loadProducts
        // set, Fill runs before getProducts(tariff) is read, so the listing is taken after the
        // fill.
        if (cPersistDepartments.getProducts(familyCode)!=null) {
            if (loadProducts)
                cPersistDepartments.getProducts(familyCode).Fill();
            for (cPersistProducts.cArticulo o : cPersistDepartments.getProducts(familyCode).getProducts(tariff))
                this.items.add(AddProducto(o));
        }
        // The creator entry always goes last, after every product.
        if (this.CANCREATE==true) {
            this.items.add(AddCreator());
        }
    }

    /**
     * The creator is told apart from other entries only by this sentinel code, which isCreator
     * matches; it carries no product or department.
     */
    public cKioskProductsAdapterItemSimple AddCreator() {
        cKioskProductsAdapterItemSimple response = new cKioskProductsAdapterItemSimple();
        response.setCodigo("=!=!CREATOR!=!=");
        response.setNombre("");
        response.setImagen(null);
        response.setHasImage(false);
        response.setHasColor(false);
        response.setColor(0);
        response.ARTICULO = null;
        return response;
    }

    /**
     * The home entry holds the parent department in DEPARTMENT and is flagged isHome; its code is
     * empty and its label is the master language string KIOSK_SUBDEPT_HOME.
     */
    public cKioskProductsAdapterItemSimple AddHome(cPersistDepartments.cDepartment department) {
        cKioskProductsAdapterItemSimple response = new cKioskProductsAdapterItemSimple();
        response.setCodigo("");
        response.setNombre(psCommon.INSTANCE.getMasterLanguageString("KIOSK_SUBDEPT_HOME"));
        response.setImagen(null);
        response.setHasImage(false);
        response.setHasColor(false);
        response.setColor(0);
        response.DEPARTMENT = department;
        response.ARTICULO = null;
        response.isHome = true;
        return response;
    }

    /**
     * Product entries carry the article in ARTICULO and no DEPARTMENT; the click listener treats
     * any entry with a non-null ARTICULO as a product.
     */
    public cKioskProductsAdapterItemSimple AddProducto(cPersistProducts.cArticulo o) {
        cKioskProductsAdapterItemSimple response = new cKioskProductsAdapterItemSimple();
        response.setCodigo(o.codigo);
        response.setNombre(o.nombre);
        response.setImagen(null);
        response.setHasImage(o.hasimage);
        response.setHasColor(o.hascolor);
        response.setColor(o.color);
        response.DEPARTMENT = null;
        response.ARTICULO = o;
        response.isHome = false;
        return response;
    }

    /**
     * Sub-level entries carry the department and no article, so a tap on them navigates into that
     * department.
     */
    public cKioskProductsAdapterItemSimple AddSubLevel(cPersistDepartments.cDepartment department) {
        cKioskProductsAdapterItemSimple response = new cKioskProductsAdapterItemSimple();
        response.setCodigo(department.codigo);
        response.setNombre(department.nombre);
        response.setImagen(null);
        response.setHasImage(department.hasImage);
        response.setHasColor(department.hasColor);
        response.setColor(department.color);
        response.DEPARTMENT = department;
        response.ARTICULO = null;
        response.isHome = false;
        return response;
    }

    /**
     * Only clears the entries; the cells and the views they hold stay in place until the next
     * constructPage.
     */
    public void Close() {
        this.items.clear();
    }

    /**
     * Chooses rows and columns for numProducts entries. With reduce mode on, the grid is always
     * rebuilt, whatever createNow says. With it off, the base size is restored and
     * buildGrid(false) runs only when createNow is set, which leaves already built cells as they
     * are.
     */
    public final void computeGrid (int numProducts, boolean createNow) {
        if (cPersistKiosk.reduceKioskGrid()==true) {
            int minRows = baseRows;
            int minCols = baseColumns;

            if (numProducts<(baseRows*baseColumns)) {
                // Shrinks rows and columns together while the entries still fit into one row and
                // one column fewer, stopping once either side reaches 2. Example with a 5x5 base
                // and 7 entries: 7<=16 gives 4x4, 7<=9 gives 3x3, 7<=4 fails, so 3x3 is used.
                while (minCols>2 && minRows>2 && numProducts<=(minRows-1)*(minCols-1)) {
                    if (minRows>2)
                        minRows--;
                    if (minCols>2)
                        minCols--;
                }
                rows = minRows;
                columns = minCols;
            } else {
                rows = minRows;
                columns = minCols;
            }
            buildGrid(true);
        } else {
            rows = baseRows;
            columns = baseColumns;
            if (createNow==true)
                buildGrid(false);
        }
    }

    /**
     * recalc forces new cells; without it an already built grid is kept, even if rows or columns
     * changed since. Needs container to be set, as setDimensions does.
     */
    public final void buildGrid (boolean recalc) {
        if (recalc==true)
            gridBuilt = false;
        if (gridBuilt==false) {
            // All previous cells and rows are discarded here, so their content must be rebuilt by
            // constructPage.
            cells = new LinearLayout[rows * columns];
            container.removeAllViews();
            container.setOrientation(LinearLayout.VERTICAL);

            for (int gridRows = 0; gridRows<rows; gridRows++) {
                LinearLayout l = new LinearLayout(context);
                // With motion event splitting off, a second finger cannot reach another cell while
                // one is already being touched.
                l.setMotionEventSplittingEnabled(false);
                // Height 0 with weight 1 in the vertical container gives every row an equal share
                // of the height; each cell does the same across the row, with width 0, weight 1
                // and a weight sum of columns.
                l.setLayoutParams(new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
                l.setWeightSum(columns);
                l.setOrientation(LinearLayout.HORIZONTAL);
                for (int gridColumns = 0; gridColumns<columns; gridColumns++) {
                    int separation = 0;
                    cells[gridRows*columns+gridColumns] = new LinearLayout(context);
                    cells[gridRows*columns+gridColumns].setMotionEventSplittingEnabled(false);
                    if (cInterface.getBooleanElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "KioskProductsWithElevation", "")==true) {
                        // Padding comes from the theme: forced portrait uses
                        // KioskProductsSeparationMinus15, or KioskProductsSeparation when
                        // isPlusMiniKiosk holds, and landscape uses
                        // KioskProductsSeparationLandscape.
                        if (pBasics.isForcedPortrait()==true) {
                            if (pBasics.isPlusMiniKiosk()==false)
                                separation = (int)cInterface.getDimensionElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "KioskProductsSeparationMinus15", "");
                            else
                                separation = (int)cInterface.getDimensionElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "KioskProductsSeparation", "");
                        } else
                            separation = (int)cInterface.getDimensionElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "KioskProductsSeparationLandscape", "");

                        cells[gridRows*columns+gridColumns].setPadding(separation, separation, separation, separation);
                    } else {
                        if (pBasics.isForcedPortrait()==true) {
                            if (pBasics.isPlusMiniKiosk() == false)
                                separation = (int) cInterface.getDimensionElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "KioskProductsSeparationMinus15", "");
                            else
                               separation = (int)cInterface.getDimensionElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "KioskProductsSeparation", "");
                        } else
                            separation = (int)cInterface.getDimensionElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "KioskProductsSeparationLandscape", "");

                        cells[gridRows*columns+gridColumns].setPadding(separation, separation, separation, separation);
                    }
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, android.widget.LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
                    cells[gridRows*columns+gridColumns].setLayoutParams(params);
                    // With clipping off, item content may draw into the padding around each cell.
                    cells[gridRows*columns+gridColumns].setClipToPadding(false);
                    cells[gridRows*columns+gridColumns].setClipChildren(false);
                    l.addView(cells[gridRows*columns+gridColumns]);
                }
                container.addView(l, new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
            }
            gridBuilt = true;
        }
    }

    /**
     * Switches to another department and reloads its entries, passing redefineFamily on as the
     * fill flag. It leaves the page number unchanged and does not fill the cells, so a later
     * setPage is needed to show the new entries.
     */
    public void MoveToNewFamily (cPersistDepartments.cDepartment department, boolean canAddCreator, boolean redefineFamily) {
        this.currentDepartment = department;
        this.currentFamilyCode = department.codigo;
        this.CANCREATE = canAddCreator;

        if (pBasics.isEquals("*****", this.currentFamilyCode)==true)
            this.CANCREATE = false;

        this.loadDepartment(department, redefineFamily);
    }

    /**
     * Empties every cell, then fills each from the current page. The first cell becomes "previous"
     * on pages after the first, and the last becomes "next" when later pages exist. Every other
     * cell shows the entry from getElementPosition, or an empty view past the end. Needs cells
     * built for the current rows and columns.
     */
    public void constructPage() {
        psCommon.INSTANCE.isExtendedLog();

        for (int i=0; i<(columns*rows); i++) {
            if (cells[i]!=null) {
                // A tag on a cell is treated as a pending Future and cancelled before the cell is
                // emptied.
                if (cells[i].getTag()!=null)
                    ((Future)cells[i].getTag()).cancel(true);
                cells[i].removeAllViews();
            }
        }

        if (items!=null) {
            if (countItems()>0) {
                for (int row=0; row<rows; row++) {
                    for (int column=0; column<columns; column++) {
                        // Example with 3x3 cells and 20 entries on page 2: cell 0 is "previous",
                        // cells 1 to 7 show entries 8 to 14, and cell 8 is "next".
                        if (row==0 && column==0 && page>1)
                            cells[row*columns+column].addView(getPreviousView());
                        else
                        if (row==(rows-1) && column==(columns-1) && page<getNumPages())
                            cells[(row*columns)+column].addView(getNextView());
                        else {
                            // On the last page the final cell is not needed for "next", so it
                            // shows an entry too.
                            if (getElementPosition(page, row,column)<items.size())
                                getViewThreaded(cells[(row*columns)+column], getElementPosition(page, row,column));
                            else
                                cells[(row*columns)+column].addView(getEmptyView());
                        }
                    }
                }
            }
        }
    }

    public int getCount() {
        return items.size();
    }

    /**
     * Returns the entry's code, not the entry; position must lie within items.
     */
    public Object getItem(int position) {
        return items.get(position).getCodigo();
    }

    public ArrayList<cKioskProductsAdapterItemSimple> getItems() {
        return items;
    }

    public long getItemId(int position) {
        return position;
    }

    public int getCurrentPage() {
        return page;
    }

    public final boolean isCreator(cKioskProductsAdapterItemSimple o) {
        if (o==null)
            return false;
        else {
            if (pBasics.isEquals("=!=!CREATOR!=!=", o.getCodigo())==true)
                return true;
            else
                return false;
        }
    }

    // The first page gives one cell to the "next" button, later pages give two to "previous" and "next".
    public int getElementPosition(int page, int row, int column) {
        if (page==1)
            return row*columns+column;
        else {
            // Cell 1 here must show the first entry after the N-1 shown on page 1 and the N-2
            // shown on each page in between, with N=rows*columns. That gives index
            // 1+(N-2)*(page-1). With N=9, cell 1 on page 3 gives 1+7+7 = 15.
            return (row * columns + column) + (((rows*columns)-2)*(page-2))+((rows*columns)-1)-1;
        }
    }

    /**
     * Rebuilds items in display order: home (only when the department has a parent),
     * sub-departments, products for the current tariff, then the creator if CANCREATE. A null
     * department leaves items empty.
     */
    public final void loadDepartment(cPersistDepartments.cDepartment department, boolean fillProducts) {
        this.items.clear();
        if (department!=null) {
            // offset counts the home entry so that the grid is sized for it; the creator entry is
            // not part of the count.
            int offset = (department.parent!=null) ? 1 : 0;
            int siblings = 0;
            if (department.products!=null)
                siblings = department.products.getLength(tariff);

            // The size is taken before Fill runs, from getLength(tariff) as it stands now. In
            // reduce mode this rebuilds the cells, so container must already be set.
            computeGrid(siblings+offset+(department.departments!=null ? department.departments.size() : 0), false);

            if (fillProducts==true && department.products!=null)
                department.products.Fill();
            if (offset==1)
                this.items.add(AddHome(department.parent));
            if (department.departments!=null) {
                for (cPersistDepartments.cDepartment s : department.departments)
                    this.items.add(AddSubLevel(s));
            }
            // Products are read after any Fill, and only when the products object exists.
            if (department.products!=null) {
                for (cPersistProducts.cArticulo o : department.products.getProducts(tariff))
                    this.items.add(AddProducto(o));
            }
            if (this.CANCREATE==true) {
                this.items.add(AddCreator());
            }
        }
    }

    public cPersistProducts.cArticulo getItemArticulo(int position) {
        return items.get(position).ARTICULO;
    }

    /**
     * Returns null unless pBasics.isNotNullAndEmpty accepts the tariff. Otherwise
     * cDBTicket.GetPriceAsIs gives the price, with the ticket header when a ticket is attached and
     * null when not.
     */
    public Double getProductPrice(String codigoArticulo) {
        Double price = null;
        if (pBasics.isNotNullAndEmpty(tariff)==false)
            return null;
        if (ticket!=null) {
            price = cDBTicket.GetPriceAsIs(codigoArticulo, tariff, null, null, ticket.GetCabecera());
        } else {
            price = cDBTicket.GetPriceAsIs(codigoArticulo, tariff, null, null, null);
        }
        return price;
    }

    public boolean isFastEnough() {
        return true;
    }


    /**
     * The creator always gets a new getCreateView and ignores convertView. Other entries reuse
     * convertView when given, or inflate the kiosk or digital-menu layout, and get their click,
     * button and info callbacks attached again on every call.
     */
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        cKioskProductsAdapterItem v = (cKioskProductsAdapterItem)convertView;
        if (isCreator(items.get(position)))
            return getCreateView();
        else {
            if (v==null) {
                if (digitalMenu==false)
                    v = (cKioskProductsAdapterItem)inflater.inflate(R.layout.productos_item_kiosko, viewGroup, false);
                else
                    v = (cKioskProductsAdapterItem)inflater.inflate(R.layout.productos_item_digitalmenu, viewGroup, false);
            }

            v.setGravity(Gravity.CENTER_HORIZONTAL);
            v.setClickable(true);
            v.setOnClickListener(itemClickListener);
            v.setOnLongClickListener(itemLongClickListener);
            v.setOnButtonsCallback(new cKioskProductsAdapterItem.ButtonsCallback() {
                    @Override
                    public void onPlusPress(cKioskProductsAdapterItem item) {
                        if (listener!=null)
                            listener.onPlus(item, item.getCodigo(), item.getSimple().ARTICULO);
                    }

                    @Override
                    public void onMinusPress(cKioskProductsAdapterItem item) {
                        if (listener!=null)
                            listener.onMinus(item, item.getCodigo(), item.getSimple().ARTICULO);
                    }

                    @Override
                    public void onInfoPress(cKioskProductsAdapterItem item) {
                        // The info button reports a plain onClick, the same callback a tap gives
                        // in Info mode.
                        if (listener!=null)
                            listener.onClick(item, item.getCodigo(), item.getSimple().ARTICULO);
                    }
                }
            );
            // Units and price are not pushed into the item; it asks for them here, and the answers
            // read the ticket and tariff as they are at that moment.
            v.setOnRequestInfoCallback(new cKioskProductsAdapterItem.RequestInfoCallback() {
                @Override
                public double requestUnits(cKioskProductsAdapterItem o) {
                    return countUnits(o.getCodigo());
                }

                @Override
                public Double requestPrice(cKioskProductsAdapterItem o) {
                    return getProductPrice(o.getCodigo());
                }
            });
        }
        // ConstructView receives true only when the view is bound to a different entry than
        // before; rebinding the same entry passes false.
        if (v.getSimple()!=items.get(position)) {
            v.setCodigo(items.get(position).getCodigo());
            v.setNombre(items.get(position).getNombre());
            v.setImagen(items.get(position).getImagen());
            v.setSimple(items.get(position));
            v.setDigitalMenu(this.digitalMenu);
            v.ConstructView(true);
        } else {
            v.setCodigo(items.get(position).getCodigo());
            v.setNombre(items.get(position).getNombre());
            v.setImagen(items.get(position).getImagen());
            v.setSimple(items.get(position));
            v.setDigitalMenu(this.digitalMenu);
            v.ConstructView(false);
        }
        return v;
    }

    /**
     * Both branches return the full size, so the creator entry counts toward paging like any other
     * entry.
     */
    public final int countItems() {
        if (this.CANCREATE==false)
            return items.size();
        else
            return items.size();
    }

    /**
     * Fills cells past the last entry, so that every cell of the page holds a child.
     */
    public View getEmptyView() {
        return new LinearLayout(context);
    }

    /**
     * The creator tile: a centred page_new image whose tap calls onCreateClick(null).
     */
    public View getCreateView() {
        LinearLayout l = new LinearLayout(context);
        l.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
        l.setGravity(Gravity.CENTER);
        ImageView v = new ImageView(context);
        v.setImageResource(R.drawable.page_new);
        l.addView(v);

        l.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener!=null)
                    listener.onCreateClick (null);
            }
        });

        // States are matched in the order they are added, so pressed and focused must come before
        // the empty state set, which matches any state.
        StateListDrawable d = new StateListDrawable();
        d.addState(new int[] {
                android.R.attr.state_pressed }, context.getResources()
                .getDrawable(R.drawable.gridview_closedborder_selected_3));
        d.addState(new int[] {
                android.R.attr.state_focused }, context.getResources()
                .getDrawable(R.drawable.gridview_closedborder_selected_3));
        d.addState(new int[] { }, context.getResources()
                .getDrawable(R.drawable.gridview_closedborder_3_dummy));
        l.setBackgroundDrawable(d);

        return l;
    }

    /**
     * Tapping it goes through nextPage, which does nothing on the last page.
     */
    public View getNextView() {
        LinearLayout l = new LinearLayout(context);
        l.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
        l.setGravity(Gravity.CENTER);
        ImageView v = new ImageView(context);
        v.setImageDrawable(cInterface.getDrawableElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "page_next", ""));
        l.addView(v);

        l.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    nextPage();
            }
        });

        l.setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "stdbtn_components_despl", ""));
        return l;
    }

    /**
     * Tapping it goes through previousPage, which does nothing on page 1.
     */
    public View getPreviousView() {
        LinearLayout l = new LinearLayout(context);
        l.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
        l.setGravity(Gravity.CENTER);
        ImageView v = new ImageView(context);
        v.setImageDrawable(cInterface.getDrawableElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "page_prev", ""));
        l.addView(v);

        l.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previousPage();
            }
        });

        l.setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "stdbtn_components_despl", ""));
        return l;
    }

    /**
     * Builds the view on the calling thread through getView, with no convertView and no parent, so
     * each page shows newly inflated item views.
     */
    public void getViewThreaded(LinearLayout l, final int position) {
        l.addView(getView(position, null, null));
    }

    /**
     * countPages holds the entry count and countElements the cell count. i is the index where the
     * next page starts: the first page takes countElements-1 entries and each later one
     * countElements-2. A page is added only while i < countPages-1, because the final page needs
     * no "next" cell and so holds one more entry. With 9 cells and 20 entries, i goes 8, 15, 22,
     * giving 3 pages.
     */
    public final int computePages(int countElements, int countPages) {
        int page = 0;
        int i = 0;
        while (true) {
            if (i < (countPages-1)) {
                if (i == 0)
                    i += countElements - 1;
                else
                    i += countElements - 2;
                page++;
            } else
                break;
        }
        return page;
    }

    /**
     * Sums units over the ticket lines for this article, skipping lines whose state is "D". The
     * lines are read while holding the ticket's lineasLockObject, so other code holding that lock
     * cannot change them during the walk. Gives 0 with no ticket or no lines.
     */
    public final double countUnits(String codigoArticulo) {
        double units = 0;
        if (ticket!=null) {
            if (ticket.GetLineasTicket()!=null) {
                synchronized (this.ticket.lineasLockObject) {
                    for (sdTicketLine o : ticket.GetLineasTicket()) {
                        if (pBasics.isEquals(codigoArticulo, o.getCodigoArticulo())) {
                            if (pBasics.isEquals("D", o.getEstado())==false) {
                                units += o.getUnidades();
                            }
                        }
                    }
                }
            }
        }
        return units;
    }

    /**
     * Gives 0 when items is null and 1 when every entry fits in one grid (9 entries on 3x3 need no
     * "next" cell); otherwise computePages decides.
     */
    public int getNumPages() {
        int numPages = 0;
        int countElements = 0;
        int countPages = 0;

        countElements = (rows * columns);

        if (items!=null) {
            countPages = countItems();
            if (countPages <=(rows*columns))
                numPages=1;
            else
                numPages = computePages(countElements, countPages);
        }

        return numPages;
    }

    /**
     * The bounds come from getNumPages; setPage then rebuilds every cell.
     */
    public void nextPage() {
        if (getCurrentPage()<getNumPages())
            setPage(getCurrentPage() + 1);
    }

    public void previousPage() {
        if (getCurrentPage()>1)
            setPage(getCurrentPage() - 1);
    }

    /**
     * Asks only the item views now placed in cells to refresh; the length check guards against a
     * cells array shorter than rows*columns.
     */
    public final void refreshPrices() {
        for (int i=0; i<(columns*rows); i++) {
            if (cells!=null && cells.length>=i+1 && cells[i]!=null && cells[i].getChildCount()>0 && cells[i].getChildAt(0) instanceof cKioskProductsAdapterItem) {
                ((cKioskProductsAdapterItem)cells[i].getChildAt(0)).RequestRefreshPrice();
            }
        }
    }

    public final void refreshUnits() {
        for (int i=0; i<(columns*rows); i++) {
            if (cells!=null && cells.length>=i+1 && cells[i]!=null && cells[i].getChildCount()>0 && cells[i].getChildAt(0) instanceof cKioskProductsAdapterItem) {
                ((cKioskProductsAdapterItem)cells[i].getChildAt(0)).RequestRefreshUnits();
            }
        }
    }

    /**
     * Reloads the current department for the current tariff and returns to page 1. The "*****"
     * rule can only switch CANCREATE off here. With no currentDepartment, items end up empty.
     */
    public final void reloadDepartment(boolean fillProducts) {
        if (pBasics.isEquals("*****", this.currentFamilyCode)==true)
            this.CANCREATE = false;

        this.loadDepartment(this.currentDepartment, fillProducts);
        setPage(1);
    }

    /**
     * Must run before any page is built: stores the base size and the container, then sizes and
     * builds the grid from the constructor's family, using getLength() without a tariff. With no
     * products object, 999 entries are assumed, which keeps any base grid of up to 999 cells at
     * full size.
     */
    public void setDimensions(int columns, int rows, LinearLayout container) {
        this.baseColumns = columns;
        this.baseRows = rows;
        this.container = container;
        if (cPersistDepartments.getProducts(familyCode)!=null)
            this.computeGrid(cPersistDepartments.getProducts(familyCode).getLength(), true);
        else {
            this.computeGrid(999, true);
        }
    }

    public void setImagesVisibility(boolean visible) {
        this.imagesVisible = visible;
    }

    public void setLanguage(int language) {
        this.language = language;
    }

    public void setOnElementSelected (OnElementSelected listener) {
        this.listener = listener;
    }

    /**
     * Sets the page without any bounds check and rebuilds all cells.
     */
    public void setPage(int thisPage) {
        this.page = thisPage;
        psCommon.INSTANCE.isExtendedLog();
        constructPage();
    }

    /**
     * Visible prices refresh first; then the department is reloaded for the new tariff and page 1
     * is rebuilt.
     */
    public void setTarifa(final String tarifa) {
        this.tariff = tarifa;
        refreshPrices();
        reloadDepartment(false);
    }

    /**
     * Only item views already placed update their unit counts; entries are not reloaded.
     */
    public void setTicket(sdTicket o) {
        this.ticket = o;
        refreshUnits();
    }

    /**
     * Handles taps on item views. A product reports onClick or onPlus, depending on kiosk mode and
     * click behaviour. Home and sub-level entries navigate by loading their department without
     * filling products, then showing page 1.
     */
    public View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            pMessage.logDiffTime("getView", "Mouse Press", Boolean.TRUE);
            cKioskProductsAdapterItem i = (cKioskProductsAdapterItem)v;
            if (i.getSimple().ARTICULO!=null) {
                // Only Table and Kiosk modes honour the product click behaviour; every other mode
                // reports onClick.
                switch (cPersistKiosk.getKioskMode()) {
                    case Table:
                    case Kiosk:
                        if (cPersistKiosk.getProductClickBehavior()== cPersistKiosk.ProductClickBehavior.Info)
                            doOnClick(v, ((cKioskProductsAdapterItem) v).getCodigo(), i.getSimple().ARTICULO);
                        else
                            doOnPlus(v, ((cKioskProductsAdapterItem) v).getCodigo(), i.getSimple().ARTICULO);

                        break;
                    default:
                        doOnClick(v, ((cKioskProductsAdapterItem) v).getCodigo(), i.getSimple().ARTICULO);
                        break;
                }
            } else {
                // Home and sub-level entries are handled alike; for home, DEPARTMENT is the
                // parent, so the tap goes up one level.
                if (i.getSimple().isHome==true) {
                    if (i.getSimple().DEPARTMENT!=null) {
                        cKioskProductsTableAdapter.this.currentDepartment = i.getSimple().DEPARTMENT;
                        cKioskProductsTableAdapter.this.loadDepartment(i.getSimple().DEPARTMENT, false);
                        setPage(1);
                    }
                } else {
                    if (i.getSimple().DEPARTMENT != null) {
                        cKioskProductsTableAdapter.this.currentDepartment = i.getSimple().DEPARTMENT;
                        cKioskProductsTableAdapter.this.loadDepartment(i.getSimple().DEPARTMENT, false);
                        setPage(1);
                    }
                }
            }
        }
    };

    /**
     * Returning true consumes the long press, so Android does not also deliver a click;
     * non-product entries are consumed without any callback.
     */
    public View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            cKioskProductsAdapterItem i = (cKioskProductsAdapterItem)v;
            if (i.getSimple().ARTICULO!=null)
                doOnLongClick(v, ((cKioskProductsAdapterItem)v).getCodigo(), i.getSimple().ARTICULO);
            return true;
        }
    };

    /**
     * doOnClick, doOnPlus and doOnLongClick forward to the listener only when one is set.
     */
    public void doOnClick (Object view, Object code, cPersistProducts.cArticulo articulo) {
        if (listener!=null)
            listener.onClick(view, code, articulo);
    }

    public void doOnPlus (Object view, Object code, cPersistProducts.cArticulo articulo) {
        if (listener!=null)
            listener.onPlus(view, code, articulo);
    }

    public void doOnLongClick(Object view, Object code, cPersistProducts.cArticulo articulo) {
        if (listener!=null)
            listener.onLongClick(view, code, articulo);
    }

    public static Boolean IsHoneycomb() {
        return true;
    }

}
