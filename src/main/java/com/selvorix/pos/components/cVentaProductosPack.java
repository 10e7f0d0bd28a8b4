/*
 * Builds and drives the pack-filling screen of a sale. It shows a grid of pack groups from
 * cPacksFamiliesGenericAdapter and a product table for the selected group from
 * cSalesProductsTableAdapter. The constructor reads the grid size from configuration.
 * CreateVisualComponent must run before any group method, because it creates familiesAdapter,
 * gridView and constraintLayout. Every group change, whether by tap or by FirstGrupo, NextGrupo
 * and the force methods, sets GRUPO and goes through SetGrupo, which rebuilds the product table
 * and, on compact layouts, reloads the group name on familyButton. The host is notified through
 * productoListener and the request callbacks. TICKET and TICKETLINEA must hold values before
 * selectability is checked.
 */
package com.selvorix.pos.components;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.selvorix.base.common.advCursor;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.DataSourceCloser;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.cloud.commons.generators.setup.download.RowCounter;
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory;
import com.selvorix.pos.R;
import com.selvorix.pos.assist.NormalizedQueryBuilder;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cMain;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.cSequence;
import com.selvorix.pos.commons.persistence.cPersistPacks;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.persistence.sdTicketLine;
import com.selvorix.pos.components.generic.cGenericTableAdapter;
import com.selvorix.pos.components.sales.cKitchenOrder;
import com.selvorix.pos.components.sales.cPacksFamiliesGenericAdapter;
import com.selvorix.pos.components.sales.cSalesFamiliesAdapterItemSimple;
import com.selvorix.pos.components.sales.cSalesProductsAdapterItemSimple;
import com.selvorix.pos.components.sales.cSalesProductsTableAdapter;
import com.selvorix.pos.themes.api.cInterface;

import java.util.ArrayList;

public class cVentaProductosPack extends cFPOSComponent {
    public Context context;
    /**
     * Pack article code. It is passed to both adapters and used by SetNombreFamiliaInButton to
     * find the pack type, so it must be set before CreateVisualComponent.
     */
    public String ARTICULO = "";
    public RelativeLayout relativeContainer;
    public LinearLayout linearContainer;
    public Button familyButton;
    public RelativeLayout groupContainer;
    public GridView gridView;
    public ConstraintLayout constraintLayout;

    /**
     * Code of the selected group. Tap handlers and ExecuteGrupoSeleccion write it, and SetGrupo
     * reads it to build the product table.
     */
    public String GRUPO = "";
    /**
     * Group name shown on familyButton when the group list collapses. SetNombreFamiliaInButton
     * replaces it once its lookup finds a row.
     */
    public String NOMBREGRUPO = "1";
    public String TARIFA = "";

    public int mLanguage = -1;
    public cSalesProductsTableAdapter productsAdapter = null;
    public cPacksFamiliesGenericAdapter familiesAdapter;
    public cKitchenOrder kitchenOrder;
    public boolean IsKiosk = false;
    public boolean IsDigitalMenu = false;
    /**
     * Used only in the compact layout: true while groupContainer fills the parent, false while its
     * height is zero.
     */
    public boolean groupExpanded = false;
    public sdTicket TICKET;
    public sdTicketLine TICKETLINEA;
    public boolean imagesVisible = true;

    /**
     * Grid size passed to setDimensions each time SetGrupo builds a product table.
     */
    public int columns = 4;
    public int rows= 4;

    public cVentaProductosPack(Context mContext, boolean IsKiosk, boolean IsDigitalMenu) {
        super();
        this.context = mContext;
        this.IsKiosk = IsKiosk;
        this.IsDigitalMenu = IsDigitalMenu;
        // A missing or empty setting is replaced by the default and written back, so later reads
        // find a value.
        String sNumRows = fpConfigData.getConfig("CAJA", "GRIDPRODUCTSROWS");
        if (!pBasics.isNotNullAndEmpty(sNumRows)) {
            sNumRows = String.valueOf(cSequence.getDefaultRows());
            fpConfigData.setConfig("CAJA", "GRIDPRODUCTSROWS", sNumRows);
        } else {
            sNumRows = sNumRows.trim();
        }
        // A value that does not parse falls back to the default without being saved.
        try {
            this.rows = Integer.valueOf(sNumRows);
        } catch (Exception ex) {
            this.rows = cSequence.getDefaultRows();
        }
        // One row is removed from the configured count and the result is raised to at least 2. For
        // example, 5 becomes 4; 2 becomes 1 and then 2; 1 and 0 both end as 2.
        if (this.rows>1) this.rows--;
        if (this.rows<2) this.rows=2;

        String sNumCols = fpConfigData.getConfig("CAJA", "GRIDPRODUCTSCOLUMNS");
        if (!pBasics.isNotNullAndEmpty(sNumCols)) {
            sNumCols = String.valueOf(cSequence.getDefaultCols());
            fpConfigData.setConfig("CAJA", "GRIDPRODUCTSCOLUMNS", sNumCols);
        } else {
            sNumCols = sNumCols.trim();
        }
        try {
            this.columns = Integer.valueOf(sNumCols);
        } catch (Exception ex) {
            this.columns = cSequence.getDefaultCols();
        }
        // Columns are only raised to a minimum of 2 and are not reduced like rows.
        if (this.columns<2) this.columns=2;

        // Kiosk mode overrides the configured size. The first else pairs with the landscape test
        // and the second with the mini-kiosk test. Mini kiosk gives 5x3 in landscape and 3x5
        // otherwise; other kiosks give 4x2 in landscape and 3x4 otherwise.
        if (this.IsKiosk) {
                if (pBasics.isPlusMiniKiosk())
                    if (pBasics.isForcedLandscape()) {
                    this.columns = 5;
                    this.rows = 3;
                } else {
                    this.columns = 3;
                    this.rows = 5;
                } else if (pBasics.isForcedLandscape()) {
                    this.columns = 4;
                    this.rows = 2;
                } else {
                    this.columns = 3;
                    this.rows = 4;
                }
            // Digital menus get one extra column, so a non-mini landscape kiosk goes from 4x2 to
            // 5x2.
            if (this.IsDigitalMenu) this.columns++;
        }



    }

    public void SetTicket(sdTicket Ticket) {
    }

    /**
     * Releases the product table. The next SetGrupo builds a new one.
     */
    public void CloseView() {
        if (productsAdapter!=null) {
            productsAdapter.Close();
            productsAdapter = null;
        }
    }

    /**
     * Optional host callbacks. SetGrupo fires both right after creating a product table, before
     * images and dimensions are applied.
     */
    protected IRequestForUpgradeProductUnits mRequestForUpgradeProductUnits;
    protected IRequestForUpgradeProductPrices mRequestForUpgradeProductPrices;

    public interface IRequestForUpgradeProductUnits {
        void Request();
    }
    public interface IRequestForUpgradeProductPrices {
        void Request();
    }

    public void setRequestForUpgradeProductPrices(IRequestForUpgradeProductPrices mkey) {
        this.mRequestForUpgradeProductPrices = mkey;
    }

    public void setRequestForUpgradeProductUnits(IRequestForUpgradeProductUnits mkey) {
        this.mRequestForUpgradeProductUnits = mkey;
    }

    /**
     * With no callback set, firing does nothing.
     */
    public void fireRequestForUpgradeProductUnits() {
        if (mRequestForUpgradeProductUnits != null) {
            mRequestForUpgradeProductUnits.Request();
        }
    }
    public void fireRequestForUpgradeProductPrices() {
        if(mRequestForUpgradeProductPrices!=null) {
            mRequestForUpgradeProductPrices.Request();
        }
    }


    public void CreateVisualComponent(ViewGroup parentView, Activity context) {

        // Full-size layout: a kitchen-order strip followed by an always-visible group grid, added
        // to parentView in that order.
        if (pBasics.IsFullSize()) {
            kitchenOrder = new cKitchenOrder(this.context);
            kitchenOrder.createVisualComponent(parentView);
            // In kiosk mode the kitchen-order view is hidden but still created, so product taps
            // can still read its active order.
            if (IsKiosk) kitchenOrder.setVisibility(View.GONE);
            gridView = new GridView(this.context);
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            linearParams.setMargins(0, 0, 0, 5);
            gridView.setLayoutParams(linearParams);

            gridView.setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "drawablecabecerafamilias", ""));
            // Five columns in either orientation.
            if (isDisplayPortrait())
                gridView.setNumColumns(5);
            else
                gridView.setNumColumns(5);
            gridView.setHorizontalSpacing(3);
            gridView.setVerticalSpacing(3);
            parentView.addView(gridView);
        } else {
            // Compact layout: a mini kitchen-order view, then familyButton as a toggle, then
            // groupContainer holding the group grid, which starts collapsed.
            kitchenOrder = new cKitchenOrder(this.context);
            kitchenOrder.setMiniView(true);
            kitchenOrder.createVisualComponent(parentView);
            if (IsKiosk) kitchenOrder.setVisibility(View.GONE);
            familyButton = new Button(this.context);
            familyButton.setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "drawablefamiliaventabutton",""));
            familyButton.setTextSize(18);
            familyButton.setTextColor(Color.WHITE);
            familyButton.setTypeface(familyButton.getTypeface(), Typeface.BOLD);
            familyButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_othrecurso_6, 0);

            LinearLayout.LayoutParams familyParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            familyParams.setMargins(0, 0, 0, 5);
            familyButton.setLayoutParams(familyParams);
            parentView.addView(familyButton);


            // Expanding shows the group-list label and gives groupContainer full height.
            // Collapsing shows the group name, prefixed by "*" when the completed-group callback
            // returns true, and sets the height back to zero.
            familyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!groupExpanded) {
                        SpannableStringBuilder str = new SpannableStringBuilder(cCommon.getLanguageString(R.string.Lista_de_Grupos_de_Produccion));
                        str.setSpan(new StyleSpan(Typeface.BOLD), 0, cCommon.getLanguageString(R.string.Lista_de_Grupos_de_Produccion).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        familyButton.setText(str);
                        familyButton.setTextSize(14);
                        LinearLayout.LayoutParams groupParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                        groupParams.setMargins(0, 0, 0, 0);
                        groupContainer.setLayoutParams(groupParams);
                        groupExpanded = true;
                    } else {
                        SpannableStringBuilder str = new SpannableStringBuilder(NOMBREGRUPO);
                        str.setSpan(new StyleSpan(Typeface.BOLD), 0, NOMBREGRUPO.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        // Only the plain text reaches the button; the bold look comes from the
                        // typeface set when the button was created.
                        String rString = str.toString();
                        if (fireRequestForUpgradeCompletedFamilia(GRUPO))
                            rString = "*" + rString;
                        familyButton.setTextSize(18);
                        familyButton.setText(rString);
                        LinearLayout.LayoutParams groupParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
                        groupParams.setMargins(0, 0, 0, 0);
                        groupContainer.setLayoutParams(groupParams);
                        groupExpanded = false;

                        // Scroll the families grid back to the selected group once the layout settles
                        Handler handler = new Handler();
                        // The scroll position comes from the shared families adapter held by
                        // cMainObject.INSTANCE, looked up by GRUPO.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                int position = cMainObject.INSTANCE.getVentaFamiliasAdapter().getItemPos(GRUPO);
                                gridView.smoothScrollToPosition(position);
                            }
                        });
                    }
                }
            });

            // Created after the click listener is attached. The listener only runs on a later
            // click, so groupContainer is set by then.
            groupContainer = new RelativeLayout(this.context);


            // Zero height keeps the group list collapsed at start, which matches groupExpanded
            // being false.
            LinearLayout.LayoutParams rellinearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
            rellinearParams.setMargins(0, 0, 0, 5);
            groupContainer.setLayoutParams(rellinearParams);

            gridView = new GridView(this.context);
            RelativeLayout.LayoutParams gridParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            gridParams.setMargins(0, 0, 0, 0);
            gridParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            gridParams.addRule(RelativeLayout.LEFT_OF, 19900);

            gridView.setLayoutParams(gridParams);

            gridView.setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "drawablecontainerfamilias",""));
            // Two columns in portrait and four in landscape.
            if (isDisplayPortrait())
                gridView.setNumColumns(2);
            else
                gridView.setNumColumns(4);
            gridView.setHorizontalSpacing(3);
            gridView.setVerticalSpacing(3);


            groupContainer.addView(gridView);
            parentView.addView(groupContainer);

        }

        // Hosts the product table. SetGrupo passes it to setDimensions, and it is added last so it
        // sits below the groups.
        constraintLayout = new ConstraintLayout(this.context);
        LinearLayout.LayoutParams constraintlinearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        constraintLayout.setLayoutParams(constraintlinearParams);

        if (parentView != null)
            parentView.addView(constraintLayout);

        // The group list is built once from ARTICULO and mLanguage as they are at this point.
        this.familiesAdapter = new cPacksFamiliesGenericAdapter(this.context, this.ARTICULO, this.mLanguage);
        this.gridView.setAdapter(this.familiesAdapter);

        this.familiesAdapter.setOnElementSelected(new cPacksFamiliesGenericAdapter.OnElementSelected() {
            @Override
            public void onLongClick(Object view, Object code) {

            }

            // The code is the tapped group. In compact mode an open list is collapsed and scrolled
            // back to the group; then products are loaded and the listener is told which group was
            // chosen.
            @Override
            public void onClick(Object view, Object code) {
                String Grupo = (String) code;
                GRUPO = Grupo;
                if (!pBasics.IsFullSize()) {
                    if (groupExpanded) {
                        LinearLayout.LayoutParams groupParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
                        groupParams.setMargins(0, 0, 0, 5);
                        groupContainer.setLayoutParams(groupParams);
                        groupExpanded = false;
                        Handler handler = new Handler();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                cMain activity = (cMain) cVentaProductosPack.this.context.getApplicationContext();
                                int position = cMainObject.INSTANCE.getVentaFamiliasAdapter().getItemPos(GRUPO);

                                gridView.smoothScrollToPosition(position);
                            }
                        });
                    }
                }
                SetGrupo();
                if (productoListener != null) productoListener.onFamiliaSelect(GRUPO);
            }
        });
    }

    /**
     * Group codes in adapter order. This needs CreateVisualComponent to have run.
     */
    public ArrayList<String> GetAllGrupos() {
        ArrayList<String> resultado = new ArrayList<String>();
        for (cSalesFamiliesAdapterItemSimple Familia : familiesAdapter.getItems()) resultado.add(Familia.getCodigo());
        return resultado;
    }

    /**
     * Returns null until a group has been selected, or after CloseView.
     */
    public ArrayList<cSalesProductsAdapterItemSimple> GetAllProductsInCurrentGroup() {
        if (this.productsAdapter!=null)
            return this.productsAdapter.getItems();
        else
            return null;
    }

    public final boolean isGroupSelectable(String Grupo) {
        cPersistPacks.PackGroupDefinition PackGroup = cPersistPacks.fillPackGroupDefinition(TICKETLINEA.getTipoPack(), Grupo);
        if (PackGroup.UnidSalto==0) return false;
        switch(psCommon.currentPragma.pragmaKind) {
            default:
                if (!cPersistPacks.IsPackGroupSaltoRaised(TICKET, TICKETLINEA, Grupo)) return true;
                break;
        }
        return false;
    }

    public void SetCurrentOrdenCocina(String Orden) {
        if (kitchenOrder!=null) kitchenOrder.setActiveOrder(Orden);
    }

    /**
     * Selects the first selectable group from the top. If none is selectable it falls back to
     * position 0, and an empty list is left alone.
     */
    public void FirstGrupo() {
        for (int f=0;f<familiesAdapter.getCount();f++) {
            String Grupo = (String) familiesAdapter.getItem(f);
            if (isGroupSelectable(Grupo)) {
                ExecuteGrupoSeleccion(f);
                return;
            }
        }
        if (familiesAdapter.getCount()>0) ExecuteGrupoSeleccion(0);
    }

    /**
     * Returns at once when the current group's UnidSalto exceeds UnidMaximas. Otherwise it
     * searches forward from the next position, then wraps from the start. For example, with four
     * groups, current 1 and only 0 selectable, it picks 0. With none selectable it just moves on
     * to 2. At the last position with none selectable it stays.
     */
    public void NextGrupo() {
        int posFamilia = familiesAdapter.getSelectedPosition();
        String sFamily = (String) familiesAdapter.getItem(posFamilia);
        cPersistPacks.PackGroupDefinition PackGroup;

        PackGroup = cPersistPacks.fillPackGroupDefinition(TICKETLINEA.getTipoPack(), sFamily);
       if (PackGroup.UnidSalto>PackGroup.UnidMaximas)
           return;

        for (int f=posFamilia+1;f<familiesAdapter.getCount();f++) {
            String Grupo = (String) familiesAdapter.getItem(f);
            if (isGroupSelectable(Grupo)) {
                ExecuteGrupoSeleccion(f);
                return;
            }
        }

        for (int f=0;f<posFamilia;f++) {
            String Grupo = (String) familiesAdapter.getItem(f);
            if (isGroupSelectable(Grupo)) {
                ExecuteGrupoSeleccion(f);
                return;
            }
        }
        if (posFamilia+1<familiesAdapter.getCount())
            ExecuteGrupoSeleccion(posFamilia+1);
    }

    /**
     * Moves to the next position regardless of selectability, and does nothing on the last group.
     */
    public void forceNextGroup() {
        int posFamilia = familiesAdapter.getSelectedPosition();
        String sFamily = (String) familiesAdapter.getItem(posFamilia);
        cPersistPacks.PackGroupDefinition PackGroup;
        PackGroup = cPersistPacks.fillPackGroupDefinition(TICKETLINEA.getTipoPack(), sFamily);
        if (posFamilia+1<familiesAdapter.getCount())
            ExecuteGrupoSeleccion(posFamilia+1);
    }

    /**
     * Moves back one position, and does nothing on the first group.
     */
    public void forcePreviousGroup() {
        int posFamilia = familiesAdapter.getSelectedPosition();
        posFamilia--;
        if (posFamilia>=0)
            ExecuteGrupoSeleccion(posFamilia);
    }

    public void GrupoZero() {
        try {
            ExecuteGrupoSeleccion(0);
        } catch (Exception ex) {

        }

    }

    public boolean IsLastGroup() {
        if (familiesAdapter.getSelectedPosition()==familiesAdapter.getCount()-1)
            return true;
        else
            return false;
    }

    public int getCurrentGroupPosition() {
        return familiesAdapter.getSelectedPosition();
    }

    /**
     * Returns the group count, not the last index: with five groups it returns 5 while positions
     * run from 0 to 4.
     */
    public int getMaxGroupPosition() {
        return familiesAdapter.getCount();
    }

    public String getCurrentGrupo() {
        return GRUPO;
    }

    /**
     * Marks the group in the adapter, loads its products, then notifies the adapter so the
     * highlight is redrawn. Any exception is caught, so a failed selection returns quietly.
     */
    public void ExecuteGrupoSeleccion(int Referencia) {
        try {
            String Grupo = (String) familiesAdapter.getItem(Referencia);
            familiesAdapter.FamiliaSeleccionada = Grupo;
            ExecuteGrupoSeleccion(Grupo);
            familiesAdapter.notifyDataSetChanged();
        } catch (Exception ex) {

        }

    }

    /**
     * Selects by code without changing the adapter's highlighted group.
     */
    public void ExecuteGrupoSeleccion(String Grupo) {
        GRUPO = Grupo;
        SetGrupo();
    }

    /**
     * Always rebuilds the product table: any existing adapter is closed first, so the following
     * check is always true. A new table is made from ARTICULO, GRUPO, TARIFA and mLanguage, and
     * constraintLayout must already exist for setDimensions.
     */
    public void SetGrupo() {
        if (this.productsAdapter != null) {
            this.productsAdapter.Close();
            this.productsAdapter = null;
        }
        if (this.productsAdapter == null) {

            this.productsAdapter = new cSalesProductsTableAdapter(this.context, this.ARTICULO, this.GRUPO, this.TARIFA, this.mLanguage);
            fireRequestForUpgradeProductUnits();
            fireRequestForUpgradeProductPrices();
            this.productsAdapter.setImagesVisibility(this.imagesVisible);
            this.productsAdapter.setDimensions(columns, rows, constraintLayout);
        }
        this.productsAdapter.setOnElementSelected(new cGenericTableAdapter.OnElementSelected() {
            @Override
            public void onLongClick(Object view, Object code, Object articulo) {
            }

            @Override
            public void onClick(Object view, Object code, Object articulo) {
                // Product taps reach productoListener together with the active kitchen order.
                // Digital-menu mode ignores them; otherwise productoListener must be set.
                if (!IsDigitalMenu) productoListener.onArticuloSelect((String) code, kitchenOrder.getActiveOrder());
            }

            @Override
            public void onCreateClick(Object element) {
            }
        });
        // Every group change starts the product table at page 1.
        this.productsAdapter.setPage(1);
        if (!pBasics.IsFullSize()) SetNombreFamiliaInButton();
    }

    /**
     * Clears only the view references. The product table is released by CloseView.
     */
    public void Destroy() {
        constraintLayout = null;
        gridView = null;
    }

    /**
     * Finds the pack type of ARTICULO in tm_Articulos, then the row for that pack and GRUPO in
     * t0_PacksValores, and puts its Nombre on familyButton. If either lookup finds nothing, the
     * button keeps its previous text.
     */
    public void SetNombreFamiliaInButton() {
        fpGenericDataSource dts = DataSourceFactory.createDataSource(null, "main");
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT * FROM tm_Articulos where Codigo = '");
        NormalizedQueryBuilder.buildNormalizedQuery(ARTICULO, sql, "'", dts);

        // The row count decides whether the article was found before its cursor is read.
        int numRows = RowCounter.countRows(dts, false);
        if (numRows>0) {
            dts.getCursor().moveToFirst();
            String TipoPack = dts.getCursor().getString("TipoPack");

            fpGenericDataSource datasTM = new fpGenericDataSource(null);
            datasTM.setConnectionId("main");
            // Single quotes inside the values are doubled so they stay inside the SQL string
            // literals.
            datasTM.setQuery("SELECT * FROM t0_PacksValores where Codigo_Pack = '" + String.valueOf(dts.getCursor().getString("TipoPack")).replace("'", "''") + "' and Codigo = '" + String.valueOf(GRUPO).replace("'", "''") + "'");
            datasTM.activateDataConnection();
            advCursor dtsTM = datasTM.getCursor().getCursor();

            if (dtsTM.getCount()>0) {
                dtsTM.moveToFirst();
                SpannableStringBuilder str = new SpannableStringBuilder(dtsTM.getString(dtsTM.getColumnIndex("Nombre")));
                str.setSpan(new StyleSpan(Typeface.BOLD), 0, dtsTM.getString(dtsTM.getColumnIndex("Nombre")).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                String rString = str.toString();
                // The "*" prefix marks a group the host reports as completed, as in the collapse
                // handler.
                if (fireRequestForUpgradeCompletedFamilia(GRUPO))
                    rString = "*" + rString;

                familyButton.setText(rString);
                NOMBREGRUPO = dtsTM.getString(dtsTM.getColumnIndex("Nombre"));
            }




            DataSourceCloser.close(dtsTM, datasTM);
        }
        // The article data source is closed and destroyed whether or not a row was found.
        dts.closeDataConnection();
        dts.destroy();
    }

    public void SpinSpan() {
        spinning = true;
    }

    /**
     * The setting is stored so future product tables get it, and it is applied to the current
     * table if one exists.
     */
    public void setImagesVisibility(boolean value) {
        this.imagesVisible = value;
        if (this.productsAdapter!=null) this.productsAdapter.setImagesVisibility(value);
    }

    /**
     * Updates the group's mark in the list. In compact mode the button text is reloaded only when
     * this is the displayed group, so its "*" prefix follows the change.
     */
    public void setFamiliaIncompleted(String grupo) {
        this.familiesAdapter.setFamiliaIncompleted(grupo);
        if (!pBasics.IsFullSize()) {
            if (pBasics.isEquals(grupo,GRUPO)) SetNombreFamiliaInButton();
        }
    }

    /**
     * Applies to the currently selected group.
     */
    public void setFamiliaCompleted() {
        setFamiliaCompleted(GRUPO);
    }

    public void setFamiliaCompleted(String grupo) {
        this.familiesAdapter.setFamiliaCompleted(grupo);
        if (!pBasics.IsFullSize()) {
            if (pBasics.isEquals(grupo,GRUPO)) SetNombreFamiliaInButton();
        }
    }

    protected IRequestForUpgradeCompletedFamilia mRequestForUpgradeCompletedFamilia;
    public interface IRequestForUpgradeCompletedFamilia {
        boolean Request(String Familia);
    }
    public void setRequestForUpgradeCompletedFamilia(IRequestForUpgradeCompletedFamilia mkey) {
        this.mRequestForUpgradeCompletedFamilia = mkey;
    }
    /**
     * With no callback set, no group is reported as completed, so no "*" prefix appears.
     */
    public boolean fireRequestForUpgradeCompletedFamilia(String className) {
        if (mRequestForUpgradeCompletedFamilia!=null) {
            return mRequestForUpgradeCompletedFamilia.Request(className);
        }
        return false;
    }

    public Boolean spinning = false;

    /**
     * Receives product taps with the active kitchen order and group taps. Product taps call it
     * without a null check.
     */
    public OnProductoListener productoListener = null;
    public interface OnProductoListener {
        public abstract void onArticuloSelect(String Articulo, String Orden);
        public abstract void onFamiliaSelect(String Familia);
    }

    public void setOnProductoListener(OnProductoListener data) {
        this.productoListener = data;
    }
}
