/*
 * Builds the document screen's product picker inside a caller's layout and turns family taps into
 * product grids. The constructor fixes the grid size from config. CreateVisualComponent adds the
 * two child layouts and the families adapter. Each ExecuteFamiliaSeleccion then replaces the
 * products adapter inside productosLayout. CreateVisualComponent must run before any selection, or
 * the products adapter gets a null productosLayout. The current family, image visibility and grid
 * size are shared by both adapters, and taps reach the owner through OnProductoListener.
 */
package com.selvorix.pos.components;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.pos.cSequence;
import com.selvorix.pos.commons.persistence.cPersistDocArticulos;
import com.selvorix.pos.commons.persistence.sdDocument;
import com.selvorix.pos.database.cPersistDocFamilias;

/**
 * Product picker of the document screen: a strip of families (cDocumentoFamiliasTableAdapter) and
 * the paged grid of the selected family's products (cDocumentoProductosTableAdapter). In a
 * horizontal parent the families form a column left of the products; otherwise a row above them.
 * The products grid takes CAJA/GRIDPRODUCTSDOCROWS and GRIDPRODUCTSDOCCOLUM, or the screen's
 * default grid when they are not set.
 */
public class cDocumentoProductos {
    public Context context;
    public sdDocument DOCUMENTO;
    /**
     * Stays empty until the first ExecuteFamiliaSeleccion.
     */
    public String FAMILIA = "";
    public cDocumentoFamiliasTableAdapter familiasAdapter = null;
    public cDocumentoProductosTableAdapter productosAdapter = null;
    public LinearLayout familiasLayout;
    public LinearLayout productosLayout;
    /**
     * Applied to each adapter when it is created, so a new family keeps the current setting.
     */
    public boolean imagesVisible = true;
    /**
     * Both values are at least 2 and fixed once the constructor has run.
     */
    public int rows;
    public int columns;

    public interface OnProductoListener {
        void onArticuloSelect(String articuloID, cPersistDocArticulos.cArticulo articulo);
        void onArticuloLongSelect(cDocumentoProductosAdapterItem parent, cPersistDocArticulos.cArticulo articulo);
        void onFamiliaSelect(String familiaID);
    }

    public OnProductoListener productoListener = null;

    public void setOnProductoListener(OnProductoListener listener) {
        this.productoListener = listener;
    }

    public cDocumentoProductos(Context context) {
        this.context = context;
        this.rows = getGridSize("GRIDPRODUCTSDOCROWS", cSequence.getDefaultRows());
        this.columns = getGridSize("GRIDPRODUCTSDOCCOLUM", cSequence.getDefaultCols());
    }

    /**
     * The paging of the grids needs at least two cells a line, so sizes below 2 become 2.
     */
    private static int getGridSize(String key, int defaultSize) {
        String value = fpConfigData.getConfig("CAJA", key);
        int size = defaultSize;
        if (pBasics.isNotNullAndEmpty(value)) {
            try {
                // The value is trimmed first, so " 4 " gives 4, while "abc" keeps the default.
                size = Integer.parseInt(value.trim());
            } catch (NumberFormatException ex) {
                size = defaultSize;
            }
        }
        // The clamp also covers the default, so a stored "1" gives 2 and a default of 0 gives 2.
        return Math.max(size, 2);
    }

    public void SetDocumento(sdDocument documento) {
        this.DOCUMENTO = documento;
    }

    public void CreateVisualComponent(LinearLayout parentView, Activity activity) {
        boolean horizontal = parentView.getOrientation() == LinearLayout.HORIZONTAL;

        familiasLayout = new LinearLayout(context);
        productosLayout = new LinearLayout(context);
        if (horizontal) {
            // The weights split the width between the two layouts, so with 5 columns the families
            // get 1/6 and the products 5/6. Each family cell then matches one product column in
            // width; the vertical branch does the same with rows.
            familiasLayout.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            productosLayout.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, columns));
        } else {
            familiasLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
            productosLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, rows));
        }
        parentView.addView(familiasLayout);
        parentView.addView(productosLayout);

        familiasAdapter = new cDocumentoFamiliasTableAdapter(context);
        familiasAdapter.setImagesVisibility(imagesVisible);
        // A column of rows cells lines families up with product rows; a row of columns cells lines
        // them up with product columns.
        if (horizontal)
            familiasAdapter.setDimensions(1, rows, familiasLayout);
        else
            familiasAdapter.setDimensions(columns, 1, familiasLayout);

        familiasAdapter.setOnElementSelected(new cDocumentoFamiliasTableAdapter.OnElementSelected() {
            @Override
            public void onClick(Object sender, Object codigo, cPersistDocFamilias.cFamilia familia) {
                // The products are rebuilt before the listener hears of the choice, so FAMILIA and
                // the grid are already current when it runs.
                ExecuteFamiliaSeleccion((String) codigo);
                if (productoListener != null) productoListener.onFamiliaSelect((String) codigo);
            }

            // Long clicks on families do nothing.
            @Override
            public void onLongClick(Object sender, Object codigo, cPersistDocFamilias.cFamilia familia) {
            }
        });
    }

    /**
     * Marks the family in the families strip, turning to its page, and shows its products from
     * page 1.
     */
    public void ExecuteFamiliaSeleccion(String familia) {
        FAMILIA = familia;
        if (familiasAdapter != null) {
            familiasAdapter.selectedFamilia = familia;
            familiasAdapter.setPage(familiasAdapter.getPageOfFamilia(familia));
        }

        // The old adapter is closed first, so its items are released before the new one fills the
        // same layout.
        if (productosAdapter != null) {
            productosAdapter.Close();
            productosAdapter = null;
        }
        productosAdapter = new cDocumentoProductosTableAdapter(context, familia);
        productosAdapter.setImagesVisibility(imagesVisible);
        productosAdapter.setDimensions(columns, rows, productosLayout);
        productosAdapter.setOnElementSelected(new cDocumentoProductosTableAdapter.OnElementSelected() {
            @Override
            public void onClick(Object view, Object codigo, cPersistDocArticulos.cArticulo articulo) {
                if (productoListener != null) productoListener.onArticuloSelect((String) codigo, articulo);
            }

            @Override
            public void onLongClick(Object view, Object codigo, cPersistDocArticulos.cArticulo articulo) {
                // The cast requires the products adapter to pass its item widget as the view.
                if (productoListener != null) productoListener.onArticuloLongSelect((cDocumentoProductosAdapterItem) view, articulo);
            }
        });
        // Each family opens on its first page, whatever page the previous family showed.
        productosAdapter.setPage(1);
    }

    /**
     * Reloads the families; the caller selects a family afterwards, which rebuilds the products.
     */
    public void RefreshView() {
        if (familiasAdapter != null) familiasAdapter.RefreshView();
    }

    public void setImagesVisibility(boolean value) {
        imagesVisible = value;
        if (familiasAdapter != null) familiasAdapter.setImagesVisibility(value);
        if (productosAdapter != null) {
            productosAdapter.setImagesVisibility(value);
            // Rebuilds only the current products page so the tiles show the change at once.
            productosAdapter.constructPage();
        }
    }

    /**
     * Releases both adapters' items; ExecuteFamiliaSeleccion builds a new products adapter.
     */
    public void CloseView() {
        if (productosAdapter != null) {
            productosAdapter.Close();
            productosAdapter = null;
        }
        // The families adapter is closed but kept, so RefreshView and a later selection still
        // reach it.
        if (familiasAdapter != null) familiasAdapter.Close();
    }

    /**
     * Only drops the view and adapter references; CloseView releases the items.
     */
    public void Destroy() {
        // productosAdapter is left as it is. CloseView drops it, and a new selection replaces it.
        familiasAdapter = null;
        familiasLayout = null;
        productosLayout = null;
    }
}
