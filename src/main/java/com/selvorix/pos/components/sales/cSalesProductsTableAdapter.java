/*
 * Feeds the product grid of the sales screen: it keeps a list of lightweight item records, either
 * the products of a department at a price level or the products of one pack group, and binds each
 * record to a reusable product button view. A department list may end with a special "creator"
 * record that is drawn by the base class's creation view instead of a product button. Prices are
 * filled in afterwards by background threads that batch-query the price store and write into the
 * records, so callers see the list before prices arrive. Clicks and long clicks on buttons play a
 * tap sound when enabled and are forwarded to the onElementSelected listener.
 */
package com.selvorix.pos.components.sales;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.cSound;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.commons.persistence.cPersistDepartments;
import com.selvorix.pos.commons.persistence.cPersistFullPacks;
import com.selvorix.pos.commons.persistence.cPersistPrices;
import com.selvorix.pos.commons.persistence.cPersistProducts;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.components.generic.cGenericTableAdapter;
import com.selvorix.pos.themes.api.cInterface;

import java.util.ArrayList;

public class cSalesProductsTableAdapter extends cGenericTableAdapter {
    /**
     * Records shown by the grid, in display order; getView, getItem and the price threads all
     * index or iterate this same list.
     */
    public ArrayList<cSalesProductsAdapterItemSimple> items = new ArrayList<>();
    /**
     * Price level used by reloadPrices for the batched price query; set by the department
     * constructor and paths, and by setCurrentPriceLevel.
     */
    public String priceLevel;
    public boolean CANCREATE;

    /**
     * Language passed in pack mode; stays -1 for department lists.
     */
    public int mLanguage = -1;
    /**
     * Group passed to cTicket when a pack product's price is taken from the ticket ("T"
     * surcharge).
     */
    public String currentGroup;
    public boolean IsKiosk = false;
    /**
     * True in pack mode; copied onto every bound item view.
     */
    public boolean isPackElement = false;
    /**
     * Copied into each item view at bind time, so a change only shows once the page is redrawn.
     */
    public boolean imagesVisible = true;

    public ArrayList<cSalesProductsAdapterItemSimple> getItems() { return items; }

    public cPersistProducts.cArticulo getItemArticulo(int iIndex) {
        return items.get(iIndex).ARTICULO;
    }

    /**
     * Builds the sentinel record whose code isCreator recognises; with no ARTICULO it is skipped
     * by every price pass.
     */
    public cSalesProductsAdapterItemSimple AddCreator() {
        cSalesProductsAdapterItemSimple aitem = new cSalesProductsAdapterItemSimple();
        aitem.setCodigo("=!=!CREATOR!=!=");
        aitem.setNombre("");
        aitem.setImagen(null);
        aitem.setHasImage(false);
        aitem.setHasColor(false);
        aitem.setColor(0);
        aitem.ARTICULO=null;
        return aitem;
    }

    /**
     * Wraps a product in a record; the image is left null and the initial price is the product's
     * own price until reloadPrices replaces it.
     */
    public cSalesProductsAdapterItemSimple AddProducto(cPersistProducts.cArticulo xproducto) {
        cSalesProductsAdapterItemSimple aitem = new cSalesProductsAdapterItemSimple();
        aitem.setCodigo(xproducto.codigo);
        aitem.setNombre(xproducto.nombre);
        aitem.setImagen(null);
        aitem.setHasImage(xproducto.hasimage);
        aitem.setHasColor(xproducto.hascolor);
        aitem.setColor(xproducto.color);
        aitem.setPriceValue(xproducto.price);
        aitem.ARTICULO = xproducto;
        return aitem;
    }

    /**
     * Department mode: loads the products of department tipo for level, optionally refilling them
     * first when Forzar is set, appends the creator when allowed and starts a price reload. The
     * "*****" department never gets a creator, whatever cancreator says.
     */
    public cSalesProductsTableAdapter(Context context, String tipo, String level, boolean cancreator, boolean Forzar) {
        this.context = context;
        this.isCached = true;
        priceLevel = level;
        CANCREATE = cancreator;
        if (pBasics.isEquals("*****", tipo))
            CANCREATE = false;
        isPackElement = false;

        items.clear();

        layoutInflater = (LayoutInflater) this.context.getSystemService(this.context.LAYOUT_INFLATER_SERVICE);

        // The department is looked up again for each use; if it has no product list the grid gets
        // only the creator, or nothing.
        if (cPersistDepartments.getProducts(tipo) != null) {
            if (Forzar)
                cPersistDepartments.getProducts(tipo).Fill();

            for (cPersistProducts.cArticulo item : cPersistDepartments.getProducts(tipo).getProducts(level)) {
                items.add(AddProducto(item));
            }
        }
        // Added last so the creator always occupies the final cell.
        if (CANCREATE) items.add(AddCreator());
        reloadPrices();
    }

    /**
     * Pack mode: shows the products of one pack group with prices computed once in loadPackGroup;
     * no creator and no call to reloadPrices.
     */
    public cSalesProductsTableAdapter(Context context, String packkind, String packcode, String currentGroup,int mLang) {
        this.context = context;
        this.isCached = true;
        this.currentGroup = currentGroup;
        CANCREATE = false;
        this.isPackElement = true;
        mLanguage = mLang;
        this.IsKiosk = psCommon.currentPragma.isKiosk;
        loadPackGroup(packkind,packcode);
    }

    /**
     * Clears the records after the base class has released its resources.
     */
    @Override
    public void Close() {
        super.Close();
        items.clear();
    }

    /**
     * Same rebuild as the department constructor but reusing this adapter; a null department or
     * product list leaves only the optional creator.
     */
    public void MoveToNewFamily(String tipo, cPersistDepartments.cDepartment item, String level, boolean cancreator, boolean Forzar) {
        priceLevel = level;
        CANCREATE = cancreator;
        if (pBasics.isEquals("*****", tipo))
            CANCREATE = false;

        items.clear();

        if (item!=null) {
            if (item.products != null) {
                if (Forzar)
                    item.products.Fill();

                for (cPersistProducts.cArticulo elem : item.products.getProducts(level)) {
                    items.add(AddProducto(elem));
                }
            }
        }
        if (CANCREATE) items.add(AddCreator());

        reloadPrices();
    }

    /**
     * Switches an existing adapter to pack mode for another group, replacing the records through
     * loadPackGroup.
     */
    public void MoveToNewGroup(String packkind,String packcode, String currentGroup,int mLang) {
        CANCREATE = false;
        this.currentGroup = currentGroup;
        this.isPackElement = true;
        mLanguage = mLang;
        this.IsKiosk = psCommon.currentPragma.isKiosk;
        loadPackGroup(packkind,packcode);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Returns the product code of the record, not the record itself.
     */
    public Object getItem(int position) {
        return items.get(position).getCodigo();
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Null-safe test for the sentinel record by its code.
     */
    public final boolean isCreator(cSalesProductsAdapterItemSimple item) {
        if (item == null)
            return false;

        if (pBasics.isEquals("=!=!CREATOR!=!=",item.getCodigo()))
            return true;
        else
            return false;
    }

    /**
     * Builds a full-size, centred paging button with the theme's next icon; clicking it advances
     * the base class's page.
     */
    @Override
    public View getNextView() {
        LinearLayout nextBtn = new LinearLayout(context);
        nextBtn.setLayoutParams(new android.widget.TableLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,android.view.ViewGroup.LayoutParams.MATCH_PARENT));
        nextBtn.setGravity(Gravity.CENTER);
        ImageView btnview = new ImageView(context);
        btnview.setImageDrawable(cInterface.getDrawableElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "page_next",""));
        nextBtn.addView(btnview);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nextPage();
            }
        });
        nextBtn.setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "stdbtn_components_despl",""));
        return nextBtn;
    }

    /**
     * Mirror of getNextView using the previous-page icon and previousPage.
     */
    @Override
    public View getPreviousView() {
        LinearLayout prevBtn = new LinearLayout(context);
        prevBtn.setLayoutParams(new android.widget.TableLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,android.view.ViewGroup.LayoutParams.MATCH_PARENT));
        prevBtn.setGravity(Gravity.CENTER);
        ImageView btnview = new ImageView(context);
        btnview.setImageDrawable(cInterface.getDrawableElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "page_prev",""));
        prevBtn.addView(btnview);
        prevBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                previousPage();
            }
        });
        prevBtn.setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "stdbtn_components_despl",""));
        return prevBtn;
    }

    /**
     * Shared by all item views; the view itself carries the code and the record's ARTICULO, which
     * the handler passes on.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            pMessage.logDiffTime("getView", "Mouse Press", true);

            doOnClick(view,((cSalesProductsAdapterItem) view).getCodigo(),((cSalesProductsAdapterItem) view).getSimple().ARTICULO);

        }
    };

    public View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            doOnLongClick(view,((cSalesProductsAdapterItem) view).getCodigo(),((cSalesProductsAdapterItem) view).getSimple().ARTICULO);
            return true;
        }
    };

    /**
     * Sound plays even when no listener is set; the listener receives the sender, the code and the
     * product (null for records without one).
     */
    @Override
    public void doOnClick(Object sender, Object codigo, Object articulo) {
        if (cPersistProducts.isProductSoundEnabled())
            cSound.playTap(context);
        if (onElementSelected != null)
            onElementSelected.onClick(sender, codigo, articulo);
    }

    @Override
    public void doOnLongClick(Object sender, Object codigo, Object articulo) {
        if (cPersistProducts.isProductSoundEnabled())
            cSound.playLongTap(context);
        if (onElementSelected != null)
            onElementSelected.onLongClick(sender, codigo, articulo);
    }

    /**
     * Creator records bypass recycling and get a fresh creation view; every other record is bound
     * to a cSalesProductsAdapterItem, reusing convertView when given.
     */
    @Override
    public View getView(View convertView, int position) {
        cSalesProductsAdapterItem item;

        if (isCreator(items.get(position))) {
            return getCreateView();
        } else {
            if (convertView != null) {
                // Assumes any recycled view is a cSalesProductsAdapterItem, the only kind
                // isCandidateToCache accepts.
                item = (cSalesProductsAdapterItem) (convertView);
            } else {
                item = new cSalesProductsAdapterItem(context);
                item.setLayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
                item.setGravity(Gravity.CENTER_HORIZONTAL);
            }
            item.IsKiosk = this.IsKiosk;
            item.IsPackElement = this.isPackElement;
            item.setClickable(true);
            item.setOnClickListener(clickListener);
            item.setOnLongClickListener(longClickListener);
            item.setElevation(pBasics.DPtoPixels(1));
            // Images are shown unless the CAJA/SHOWPRODUCTIMAGES setting is exactly "N";
            // imagesVisible is applied separately below.
            item.setShowImagesParam(!pBasics.isEquals(fpConfigData.getConfig("CAJA", "SHOWPRODUCTIMAGES"), "N"));
            item.setUnitsState(true);
            item.setPricesState(true);
            // Identity check: ConstructView gets true only when the view is being bound to a
            // different record than before, false when it shows the same one again.
            if (item.getSimple() != items.get(position)) {
                item.setCodigo(items.get(position).getCodigo());
                item.setNombre(items.get(position).getNombre());
                item.setImagen(items.get(position).getImagen());
                item.setSimple(items.get(position));
                item.setImagesVisibility(imagesVisible);
                item.ConstructView(true);
                item.updateOutOfStock();
            } else {
                item.setCodigo(items.get(position).getCodigo());
                item.setNombre(items.get(position).getNombre());
                item.setImagen(items.get(position).getImagen());
                item.setSimple(items.get(position));
                item.setImagesVisibility(imagesVisible);
                item.ConstructView(false);
                item.updateOutOfStock();
            }
            return item;
        }
    }

    @Override
    public boolean isCandidateToCache(View view) {
        return view instanceof cSalesProductsAdapterItem;
    }

    @Override
    public boolean isItemsNull() {
        return items == null;
    }

    @Override
    public View getEmptyView() {
        return new LinearLayout(context);
    }

    /**
     * Price of product codigo inside a pack group for the given quantity, truncated to an int (2.9
     * counts as 2). When the group's definition has maxUnits equal to includedUnits it returns
     * defaprice. Otherwise a quantity below includedUnits gets the surcharge price chosen by
     * tiporecargo, and any quantity at or above includedUnits gets the ticket price of one unit.
     * Example: included 2, max 4: quantity 1 gives the surcharge, 3 and 5 give the ticket price.
     * Unknown group, unknown code or missing definition give 0.
     */
    public double recalculateGroupProductPrice(String packkind, String packcode, String codigo, double cantidad, Double defaprice) {
        double precio = 0.0d;

        Double precio2 = 0d;
        Double precio3 = 0d;

        cPersistFullPacks.cPack.cPackGroup grupo = cPersistFullPacks.getPackGroup(packkind, packcode);
        int myquantity = (int) cantidad;

        if (grupo != null) {
            for (cPersistFullPacks.cPack.cPackGroup.cPackGroupProduct elem : grupo.products) {
                if (pBasics.isEquals(codigo, elem.codigo)) {
                    cPersistFullPacks.cPackDefinition.cPackDefinitionElement def = cPersistFullPacks.getPackDefinitionElement(cPersistFullPacks.getPackKind(packkind), grupo.groupCode);

                    if (def!=null) {
                        if (def.maxUnits==def.includedUnits)
                            return defaprice;
                        else {
                            // precio3 is only computed here; for quantities at or above maxUnits
                            // it is overwritten below by the ticket price.
                            if ((myquantity>=def.maxUnits) || (myquantity<def.includedUnits)) {
                                switch (elem.tiporecargo) {
                                    case "I":
                                        precio3 = elem.price;
                                        break;
                                    case "T":
                                        precio3 = cTicket.GetImporteArticuloNoChange(this.currentGroup, elem.codigo, "1", 1D, elem.pertenecea, elem.unidadvalor);
                                        break;
                                    default:
                                        precio3 = 0D;
                                        break;
                                }
                                precio = precio3;
                            }
                            if (myquantity<def.includedUnits)
                                precio=precio3;

                            if (myquantity>=def.includedUnits) {
                                precio2 = cTicket.GetImporteArticuloNoChange(this.currentGroup, elem.codigo, "1", 1D, elem.pertenecea, elem.unidadvalor);
                                precio = precio2;
                            }
                            return precio;
                        }
                    }
                }
            }
        }

        return precio;
    }

    /**
     * Compares two product lists as sets of codes in both directions; order and duplicates are
     * ignored, so [A,A,B] and [B,A] match. Two nulls match; one null does not.
     */
    public final boolean sameProducts(ArrayList<cPersistProducts.cArticulo> articles, ArrayList<cPersistProducts.cArticulo> articles2) {
        if ((articles==null) && (articles2==null))
            return true;
        if ((articles==null) || (articles2==null))
            return false;

        for (cPersistProducts.cArticulo item : articles) {
            boolean exist = false;
            for (cPersistProducts.cArticulo item2 : articles2) {
                if (pBasics.isEquals(item.codigo,item2.codigo)) {
                    exist = true;
                    break;
                }
            }
            if (!exist)
                return false;
        }

        for (cPersistProducts.cArticulo item : articles2) {
            boolean exist = false;
            for (cPersistProducts.cArticulo item2 : articles) {
                if (pBasics.isEquals(item2.codigo,item.codigo)) {
                    exist = true;
                    break;
                }
            }
            if (!exist)
                return false;
        }
        return true;
    }

    /**
     * Rebuilds the records from the pack group, copying each group product's fields into a new
     * cArticulo. An unknown group leaves the list empty.
     */
    public final void loadPackGroup(String packkind,String packcode) {
        this.items.clear();
        this.layoutInflater = (LayoutInflater) context.getSystemService(this.context.LAYOUT_INFLATER_SERVICE);

        Boolean shwImages = true;
        if (pBasics.isEquals(fpConfigData.getConfig("CAJA","SHOWPRODUCTIMAGES"),"N")) {
            shwImages = false;
        }

        Double precio;

        cPersistFullPacks.cPack.cPackGroup grupo = cPersistFullPacks.getPackGroup(packkind, packcode);
        if (grupo != null) {
            for (cPersistFullPacks.cPack.cPackGroup.cPackGroupProduct elem : grupo.products) {
                cPersistProducts.cArticulo temp = new cPersistProducts.cArticulo();
                temp.codigo = elem.codigo;
                temp.nombre = elem.nombre;
                temp.url = elem.url;
                temp.hasimage = elem.hasimage;
                temp.hascolor = elem.hascolor;
                temp.color = elem.color;
                temp.canchangeprice = elem.canchangeprice;
                temp.isfavorito = elem.isfavorito;
                temp.haschildren = elem.haschildren;
                temp.tipo = elem.tipo;
                temp.tipopack = elem.tipopack;
                temp.IVA1 = elem.IVA1;
                temp.IVA2 = elem.IVA2;
                temp.modificadoresobligatorios = elem.modificadoresobligatorios;
                temp.suplementosobligatorios = elem.suplementosobligatorios;
                // "I" uses the group's fixed price, "T" asks cTicket for one unit in currentGroup,
                // any other type is priced 0.
                switch (elem.tiporecargo) {
                    case "I":
                        precio = elem.price;
                        break;
                    case "T":
                        precio = cTicket.GetImporteArticuloNoChange(this.currentGroup, elem.codigo, "1", 1D, elem.pertenecea, elem.unidadvalor);
                        break;
                    default:
                        precio = 0D;
                        break;
                }
                temp.price = precio;
                items.add(AddProducto(temp));
            }
        }
    }

    /**
     * Redraws the current page through the base setPage().
     */
    public void refreshCurrentPage() {setPage();};

    /**
     * Sets the price of every record whose product code matches, on a new thread, so the call
     * returns before the values change; records without a product are skipped.
     */
    public final void updateProductPrice (final String code,final double price) {
        final Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    for (cSalesProductsAdapterItemSimple view : items) {
                        if (view.ARTICULO!=null) {
                            if (pBasics.isEquals(view.ARTICULO.codigo, code)) {
                                view.setPriceValue(price);
                            }
                        }
                    }
                } catch (Exception ex) {

                }
            }
        };
        t.start();
    }

    public void setCurrentPriceForSingleProduct(String sProductCode,double dPrice) {
        updateProductPrice(sProductCode,dPrice);
    }

    /**
     * Reloads prices only when the level actually changes, avoiding a query for a repeated level.
     */
    public void setCurrentPriceLevel(String priceLevel) {
        if (!pBasics.isEquals(this.priceLevel,priceLevel)) {
            this.priceLevel = priceLevel;

            reloadPrices();
        }
    }

    public void setImagesVisibility(boolean imagesVisible) {
        this.imagesVisible = imagesVisible;
    }

    /**
     * Switches the shown department to another price level. The records are rebuilt only when the
     * product codes at the new level differ from those at mlastLevel; prices are reloaded and the
     * grid returns to page 1 in any case. CANCREATE keeps its value except for the "*****"
     * department, where it is turned off.
     */
    public void updateProductsForPriceLevel(final cPersistDepartments.cDepartment xproducts, String level,String mlastLevel, boolean Forzar) {

        if (xproducts!=null) {
            if (xproducts.products!=null) {
                priceLevel = level;

                ArrayList<cPersistProducts.cArticulo> enviejp = xproducts.products.getProducts(mlastLevel);
                ArrayList<cPersistProducts.cArticulo> entrante50 = xproducts.products.getProducts(level);

                // Equal sets keep the existing records and their views, so only prices change.
                if (!sameProducts(enviejp,entrante50)) {
                    if (pBasics.isEquals("*****", xproducts.codigo))
                        CANCREATE = false;

                    items.clear();

                    if (xproducts.products.getProducts() != null) {
                        if (Forzar)
                            xproducts.products.Fill();

                        for (cPersistProducts.cArticulo elem : entrante50) {
                            items.add(AddProducto(elem));
                        }
                    }
                    if (CANCREATE) items.add(AddCreator());
                }
                reloadPrices();
                setPage(1);
            }
        }
    }

    /**
     * Starts a background thread that collects codes, queries prices for priceLevel in at most two
     * batches and writes them into the records. Records whose product has pertenecea are priced by
     * that code, others by their own code. A code missing from the result gets 0. Exceptions are
     * caught and ignored; records already updated keep their new price.
     */
    public final void reloadPrices() {
        final Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    ArrayList<String> productsId = new ArrayList<>();
                    ArrayList<String> componentsId = new ArrayList<>();
                    ArrayList<cPersistPrices.SimplePriceProduct> pricesProducts = new ArrayList<>();
                    ArrayList<cPersistPrices.SimplePriceProduct> pricesComponents = new ArrayList<>();

                    for (cSalesProductsAdapterItemSimple view : items) {
                        if (view.ARTICULO!=null) {
                            if (pBasics.isNotNullAndEmpty(view.ARTICULO.pertenecea)) {
                                componentsId.add(view.ARTICULO.pertenecea);
                            } else {
                                productsId.add(view.getCodigo());
                            }
                        }
                    }

                    // Each query runs only when it has codes, so a list with only the creator
                    // makes no query.
                    if (productsId.size()>0)
                        pricesProducts = cPersistPrices.getPricesProductsSimple(priceLevel,productsId);
                    if (componentsId.size()>0)
                        pricesComponents = cPersistPrices.getPricesProductsSimple(priceLevel,componentsId);

                    for (cSalesProductsAdapterItemSimple view : items) {
                        if (view.ARTICULO!=null) {
                            if (pBasics.isNotNullAndEmpty(view.ARTICULO.pertenecea)) {
                                view.setPriceValue(findPrice(pricesComponents,view.ARTICULO.pertenecea));
                            } else {
                                view.setPriceValue(findPrice(pricesProducts,view.getCodigo()));
                            }
                        }
                    }
                } catch (Exception ex) {

                }
            }
        };
        t.start();
    }

    /**
     * Linear search by product code; the first match wins, and a null list or no match gives 0.
     */
    public static double findPrice(ArrayList<cPersistPrices.SimplePriceProduct> items,String idProduct) {
        if (items!=null) {
            for (cPersistPrices.SimplePriceProduct p : items) {
                if (pBasics.isEquals(p.productCode, idProduct))
                    return p.price;
            }
        }
        return 0D;
    }
}
