/*
 * Drives the product-selling area of a point-of-sale screen. It builds three stacked panels under
 * a header strip: a family and product grid, a supplements and modifiers editor, and a pack
 * editor. Only one panel is visible at a time, and the choice follows currentMode. Taps leave the
 * component only through the callback interfaces at the end of the file. The component watches the
 * current ticket so each product tile shows how many units are already sold. To edit a pack, it
 * copies the pack line and its children into a temporary ticket, lets the user change that copy,
 * then merges the copy back with renumbered lines. createVisualComponent must run before any
 * activate method, because the panels and adapters are created there.
 */
package com.selvorix.pos.components.sales;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.components.core.DebounceClickListener;
import com.selvorix.components.ui.UiFunctions;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.cSequence;
import com.selvorix.pos.commons.persistence.cCacheTaxes;
import com.selvorix.pos.commons.persistence.cPersistDepartments;
import com.selvorix.pos.commons.persistence.cPersistFullPacks;
import com.selvorix.pos.commons.persistence.cPersistProducts;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.cTranslations;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.persistence.sdTicketHeader;
import com.selvorix.pos.commons.persistence.sdTicketInfoExtra;
import com.selvorix.pos.commons.persistence.sdTicketLine;
import com.selvorix.pos.commons.persistence.sdTicketLineModifier;
import com.selvorix.pos.commons.persistence.sdTicketPayment;
import com.selvorix.pos.components.cFPOSComponent;
import com.selvorix.pos.components.generic.cGenericTableAdapter;
import com.selvorix.pos.database.cDBTicket;
import com.selvorix.pos.database.cDBUsers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * Keeps all of its state in instance fields shared by the layout builders, the adapter click
 * handlers and the public mode switches. Page changes and portrait panel swaps are posted to the
 * main looper, so they run after the current click handler has returned.
 */
public class cSalesComponent extends cFPOSComponent {
    public static final int SALES_PANEL_NARROW_WIDTH_DP = 80;
    /**
     * Fixed width of the left-hand column in the landscape families, additional-groups and
     * pack-groups layouts. setNormalScreen and setReverseScreen reuse it when they move that
     * column from one side to the other.
     */
    public static final int SALES_PANEL_LANDSCAPE_WIDTH_DP = 160;

    /**
     * The panel a mode maps to decides which view is visible. salesProducts shows salesPanel,
     * supplementsAndModifiers shows additionalPanel and packs shows packsPanel. The ticket
     * listeners and setCurrentTicket also check the mode before they refresh anything.
     */
    public enum Mode {
        salesProducts,
        salesOrder,
        packs,
        supplementsAndModifiers,
    }

    private Context context;

    private cKitchenOrder kitchenOrder;
    private cScaleUsers scaleUsers;

    private Mode currentMode = Mode.salesProducts;
    /**
     * Written only by activateAdditionalSales, so that Cancel and Accept on the additional panel
     * can return to the screen that opened it. activatePreviousMode handles packs on its own and
     * treats every other value as regular sales.
     */
    private Mode previousMode = Mode.salesProducts;

    private cSalesFamiliesTableAdapter familiesAdapter = null;
    private cSalesProductsTableAdapter productsAdapter = null;

    private cAdditionalGroupsTableAdapter additionalGroupsAdapter = null;
    private cAdditionalOptionsTableAdapter additionalOptionsAdapter = null;

    private cPacksFamiliesTableAdapter packGroupsAdapter = null;
    private cSalesProductsTableAdapter packProductsAdapter = null;

    private cTicketView ticketView;
    /**
     * The live ticket. ticketListener is registered on it through setCurrentTicket, and
     * savePackTicketLines writes the finished pack lines back into it.
     */
    private sdTicket currentTicket;
    /**
     * Passed to every product adapter and to the supplement price calculation, so changing it
     * re-prices what is shown. setCurrentPriceLevel keeps the old value only long enough to hand
     * it to the adapter.
     */
    private String currentPriceLevel;
    private sdTicketHeader currentHeader;

    /**
     * Family code used to load the product grid. The value "*****" marks the favourites
     * pseudo-family: the portrait button shows the "Favoritos" label for it, and
     * executeFamiliaSeleccion replaces it with the first department when there are no favourites.
     */
    private String currentFamily;
    private cPersistDepartments.cDepartment currentDepartment;
    /**
     * Ticket line whose supplements and modifiers are being edited. applyAdditionalSelections
     * rebuilds its lists only when the user presses Accept.
     */
    private sdTicketLine additionalLine;
    private String currentArticleCode;

    private sdTicket packTicket;
    /**
     * packLine is the pack's line in the real ticket. savedLine holds it while the additional
     * panel is open, so the no-argument activatePackSales can restore it.
     */
    private sdTicketLine packLine, savedLine;

    private sdTicketHeader savedHeader;
    private String savedArticleCode;

    /**
     * When true, Cancel deletes packLine from the real ticket. When false, Cancel only drops the
     * temporary copy.
     */
    private boolean isNewPackLine;
    /**
     * packGroupCode is the selected pack group. New pack products are tagged with it, and
     * refreshPackUnits recalculates per-product units and prices only for this group.
     */
    private String packGroupCode, packGroupName;

    private String additionalGroup;

    private ViewGroup container;
    private RelativeLayout rootLayout;

    private ConstraintLayout familiesLayout, productsLayout;
    public ConstraintLayout packProductsLayout;

    private boolean showImages = true;

    private int gridColumns = 4;
    /**
     * These defaults apply only until readGridSize replaces them with configured values, which are
     * never below 2.
     */
    private int gridRows = 4;
    /**
     * A value of -1 makes pack products resolve through
     * cPersistFullPacks.getPackGroupProductAsArticulo. Any other value generates translated
     * products, and modifier names are translated when the value differs from the default
     * language.
     */
    private int languageIso = -1;
    private int familyBarHeightDp = 60;
    private int packBarHeightDp = 95;

    /**
     * Used only by the portrait layout. It is true while the families grid covers the products
     * grid, and the family button flips it.
     */
    private boolean familiesToggled = false;
    public RelativeLayout salesPanel;
    private RelativeLayout additionalPanel, packsPanel;

    private ConstraintLayout additionalGroupsLayout;
    public RelativeLayout additionalContent;
    private ConstraintLayout additionalOptionsLayout;
    private LinearLayout additionalButtonBar;

    private ConstraintLayout packGroupsLayout;
    public RelativeLayout packContent;

    private LinearLayout packButtonBar;

    private Button familyButton;

    /**
     * While true, the ticket listeners skip every refresh. unfreeze(true) then runs the refresh
     * once for the current mode, so a batch of ticket changes costs one recount.
     */
    public boolean frozen = false;

    /**
     * Records which side the left-hand columns are on. setNormalScreen and setReverseScreen do
     * nothing when they are already in their target state, so repeated calls are cheap.
     */
    private boolean normalScreen = true;

    /**
     * Registered on currentTicket by setCurrentTicket. Only line additions and whole-ticket
     * changes trigger a recount; payments and extra info do not change product units.
     */
    private sdTicket.OnTicketListener ticketListener = new sdTicket.OnTicketListener() {
        @Override
        public void onLineAdded(sdTicketLine line) {
            // The recount is skipped in other modes because productsAdapter is hidden there. It is
            // also skipped while frozen, in which case unfreeze does it later.
            if ((currentMode == Mode.salesProducts) && (!frozen))
                refreshProductUnits();
        }

        @Override
        public void onPaymentAdded(sdTicketPayment line) {

        }

        @Override
        public void onInfoExtraAdded(sdTicketInfoExtra line) {

        }

        @Override
        public void onTicketChanged(sdTicket ticket) {
            if ((currentMode == Mode.salesProducts) && (!frozen))
                refreshProductUnits();
        }
    };

    private ISalesComponentCallback salesCallback = null;
    private IKitchenOrdersCallback kitchenOrdersCallback;
    private IScaleUsersCallback scaleUsersCallback;
    private IPacksCallback packsCallback;
    private IAdditionalCallback additionalCallback;

    /**
     * Builds no views. createVisualComponent must be called with a container before any other
     * method touches the panels.
     */
    public cSalesComponent(Context context) {
        this.context = context;
    }

    /**
     * Updates the badge on each visible product tile with the units already in currentTicket,
     * counting only lines whose state is "A". Parent articles (haschildren), and tiles with no
     * article record, match a line through cTicket.GetArticuloPadre of its article code; other
     * tiles match the code exactly. Example: a parent tile P with lines C1 of 2 units and C2 of 1
     * unit, both children of P, shows 3. The setter is called only when the total differs from the
     * stored value.
     */
    private void refreshProductUnits() {
        if (productsAdapter != null) {
            ArrayList<cSalesProductsAdapterItemSimple> salesProductsAdapterItems = productsAdapter.getItems();
            if (salesProductsAdapterItems != null) {
                for (cSalesProductsAdapterItemSimple simple : salesProductsAdapterItems) {
                    double units = 0.0;

                    if (simple.ARTICULO != null) {
                        if (simple.ARTICULO.haschildren) {
                            //Es un padre
                            if (currentTicket != null) {
                                // The ticket's line list is read under lineasLockObject, the same
                                // lock the pack code holds while it deletes and renumbers lines.
                                synchronized (currentTicket.lineasLockObject) {
                                    for (sdTicketLine linea : currentTicket.GetLineasTicket()) {
                                        if ("A".equals(linea.getEstado())) {
                                            if (pBasics.isEquals(simple.getCodigo(),cTicket.GetArticuloPadre(linea.getCodigoArticulo()))) {
                                                units += linea.getUnidades();
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            if (currentTicket != null) {
                                synchronized (currentTicket.lineasLockObject) {
                                    for (sdTicketLine linea : currentTicket.GetLineasTicket()) {
                                        if ("A".equals(linea.getEstado())) {
                                            if (pBasics.isEquals(simple.getCodigo(), linea.getCodigoArticulo())) {
                                                units += linea.getUnidades();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        if (currentTicket != null) {
                            synchronized (currentTicket.lineasLockObject) {
                                for (sdTicketLine linea : currentTicket.GetLineasTicket()) {
                                    if ("A".equals(linea.getEstado())) {
                                        if (pBasics.isEquals(simple.getCodigo(),cTicket.GetArticuloPadre(linea.getCodigoArticulo()))) {
                                            units += linea.getUnidades();
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Compares doubles exactly. Any change in the total, even a fractional one
                    // from weighed items, updates the tile.
                    if (simple.getUnits() != units) simple.setUnits(units);
                }
            }
        }
    }


    /**
     * kitchenOrder exists only when the scale model is disabled, so in scale mode this does
     * nothing.
     */
    private void bindKitchenOrder() {
        if (kitchenOrder != null)
            kitchenOrder.bind(currentTicket);
    }

    /**
     * Besides reading the grid size, this creates rootLayout and adds it to container, so every
     * later builder depends on running after it. An empty config value is replaced by the default
     * from cSequence and written back. A value that fails to parse falls back to the default
     * without being written back. Either way the result is clamped to at least 2: a configured "1"
     * gives 2 rows or columns.
     */
    private void readGridSize() {
        rootLayout = new RelativeLayout(getContext());
        LinearLayout.LayoutParams mainparams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        rootLayout.setLayoutParams(mainparams);
        container.addView(rootLayout);

        String caja_sGridRows = fpConfigData.getConfig("CAJA","GRIDPRODUCTSROWS");
        if (!pBasics.isNotNullAndEmpty(caja_sGridRows)) {
            caja_sGridRows = String.valueOf(cSequence.getDefaultRows());
            fpConfigData.setConfig("CAJA","GRIDPRODUCTSROWS",caja_sGridRows);
        }
        try {
            gridRows = Integer.parseInt(caja_sGridRows);
        } catch (Exception e) {
            gridRows = cSequence.getDefaultRows();
        }
        if (gridRows<2) gridRows = 2;

        String caja_sGridCols = fpConfigData.getConfig("CAJA","GRIDPRODUCTSCOLUMNS");
        if (!pBasics.isNotNullAndEmpty(caja_sGridCols)) {
            caja_sGridCols = String.valueOf(cSequence.getDefaultCols());
            fpConfigData.setConfig("CAJA","GRIDPRODUCTSCOLUMNS",caja_sGridCols);
        }
        try {
            gridColumns = Integer.parseInt(caja_sGridCols);
        } catch (Exception e) {
            gridColumns = cSequence.getDefaultCols();
        }
        if (gridColumns<2) gridColumns = 2;
    }

    /**
     * Orientation is fixed when this runs. A later rotation does not rebuild the layout; only
     * setNormalScreen and setReverseScreen re-anchor its parts.
     */
    public void createVisualComponent(ViewGroup container) {
        this.container = container;
        readGridSize();

        if (isDisplayPortrait())
            buildPortraitLayout();
        else
            buildLandscapeLayout();

    }

    /**
     * Creates exactly one header, either the scale-users strip or the kitchen-order strip,
     * depending on isScaleModelEnabled. All three panels are anchored BELOW that header's id, so
     * the header must be created and given an id first.
     */
    private void buildLandscapeLayout() {
        if (fpConfigData.isScaleModelEnabled()) {
            scaleUsers = new cScaleUsers(getContext());
            scaleUsers.setId(View.generateViewId());
            // Forwards header events to scaleUsersCallback only when one is set. Taps made before
            // setScaleUsersCallback are dropped.
            scaleUsers.setScaleUsersCallback(new cScaleUsers.iScaleUsersCallback() {
                @Override
                public void onSelectUser(String userCode) {
                    if (scaleUsersCallback!=null) scaleUsersCallback.onScaleUserSelected(userCode);
                }

                @Override
                public void onLongSelectUser(String userCode) {
                    if (scaleUsersCallback!=null) scaleUsersCallback.onScaleUserLongSelected(userCode);
                }
            });
            scaleUsers.createVisualComponent(rootLayout);
            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params1.addRule(RelativeLayout.ALIGN_PARENT_END);
            // Places the header at the top right with a 20 dp start margin and an 8 dp bottom
            // margin. setNormalScreen repeats these exact parameters, and setReverseScreen mirrors
            // them.
            params1.setMargins(pBasics.DPtoPixels(20), 0, 0, pBasics.DPtoPixels(8));
            scaleUsers.setLayoutParams(params1);
        } else {
            kitchenOrder = new cKitchenOrder(getContext());
            kitchenOrder.setId(View.generateViewId());
            kitchenOrder.setKitchenOrderCallback(new cKitchenOrder.iKitchenOrderCallback() {
                @Override
                public void onSelect(String orderCode) {
                    if (kitchenOrdersCallback != null)
                        kitchenOrdersCallback.onSelect(orderCode);
                }

                @Override
                public void onSendToProduction(String orderCode) {
                    if (kitchenOrdersCallback != null)
                        kitchenOrdersCallback.onSendToProduction(orderCode);
                }
            });
            kitchenOrder.createVisualComponent(rootLayout);
            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params1.addRule(RelativeLayout.ALIGN_PARENT_END);
            params1.setMargins(pBasics.DPtoPixels(20), 0, 0, pBasics.DPtoPixels(8));
            kitchenOrder.setLayoutParams(params1);
        }

        buildLandscapeFamilies();
        buildAdditionalPanel();
        buildPacksPanel();

        // Leaves salesPanel visible and the mode at salesProducts once every panel exists.
        activateRegularSales();
    }

    /**
     * Places a fixed-width families column on the left and the products grid filling the rest.
     * Selecting a family records it, notifies salesCallback and reloads the products on page 1.
     */
    private void buildLandscapeFamilies() {
        salesPanel = new RelativeLayout(getContext());
        salesPanel.setId(View.generateViewId());
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        if (fpConfigData.isScaleModelEnabled()) {
            p.addRule(RelativeLayout.BELOW, scaleUsers.getId());
        } else {
            p.addRule(RelativeLayout.BELOW, kitchenOrder.getId());
        }
        salesPanel.setLayoutParams(p);

        // Hidden until activateRegularSales makes it visible at the end of the build.
        salesPanel.setVisibility(View.GONE);

        familiesLayout = new ConstraintLayout(getContext());
        familiesLayout.setId(View.generateViewId());

        RelativeLayout.LayoutParams famLayoutParams = new RelativeLayout.LayoutParams(
                pBasics.DPtoPixels(SALES_PANEL_LANDSCAPE_WIDTH_DP),
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        famLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        familiesLayout.setLayoutParams(famLayoutParams);

        productsLayout = new ConstraintLayout(getContext());
        productsLayout.setId(View.generateViewId());

        RelativeLayout.LayoutParams prodLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        prodLayoutParams.addRule(RelativeLayout.RIGHT_OF, familiesLayout.getId());
        productsLayout.setLayoutParams(prodLayoutParams);
        productsLayout.setPadding(pBasics.DPtoPixels(5),0,0,0);

        salesPanel.addView(familiesLayout);
        salesPanel.addView(productsLayout);

        rootLayout.addView(salesPanel);
        familiesAdapter = new cSalesFamiliesTableAdapter(getContext(), cSalesFamiliesTableAdapter.TableType.Landscape);
        familiesAdapter.setOnElementSelected(new cGenericTableAdapter.OnElementSelected() {
            @Override
            public void onClick(Object view, Object Id, Object element) {
                // The element is cast to a department and may be null. In that case the tapped id
                // is used as the family code, so a family with no department record still loads.
                currentDepartment = (cPersistDepartments.cDepartment) element;
                if (currentDepartment != null) currentFamily = currentDepartment.codigo;
                else currentFamily = (String) Id;
                if (salesCallback!=null) salesCallback.onFamilySelect(currentFamily);
                moveFamilySelection(false,1);
            }

            @Override
            public void onLongClick(Object view, Object id, Object element) {

            }

            @Override
            public void onCreateClick(Object element) {

            }
        });

        // Number of cells passed as the second dimension of the one-wide families strip. It is 9
        // by default, 7 when the scale header is used, and 4 on a landscape cash register, where
        // the last check wins even in scale mode.
        int totalColumns = 9;
        if (fpConfigData.isScaleModelEnabled())
            totalColumns = 7;

        if (pBasics.isLandscapeCashRegister())
           totalColumns = 4;

        familiesAdapter.setDimensions(1,totalColumns,familiesLayout);
        familiesAdapter.setPage(1);

        // Clears any remembered department before reading the selected one. When departments are
        // not of the SalesOrder kind, the first family is the selected department or the
        // favourites marker "*****". With SalesOrder departments currentFamily stays unset until
        // the user taps one.
        familiesAdapter.resetDepartmentSelected();

        if (cPersistDepartments.getDepartmentsKind()!= cPersistDepartments.PersistDepartmentsKind.SalesOrder) {
            currentDepartment = familiesAdapter.getSelectedDepartment();
            if (currentDepartment != null) {
                currentFamily = currentDepartment.codigo;
            } else currentFamily = "*****";
        }
    }

    /**
     * Uses the same header choice as the landscape build. Only the panels differ, stacking
     * vertically instead of side by side.
     */
    private void buildPortraitLayout() {
        if (fpConfigData.isScaleModelEnabled()) {
            scaleUsers = new cScaleUsers(getContext());
            scaleUsers.setId(View.generateViewId());
            scaleUsers.setScaleUsersCallback(new cScaleUsers.iScaleUsersCallback() {
                @Override
                public void onSelectUser(String userCode) {
                    if (scaleUsersCallback!=null) scaleUsersCallback.onScaleUserSelected(userCode);
                }

                @Override
                public void onLongSelectUser(String userCode) {
                    if (scaleUsersCallback!=null) scaleUsersCallback.onScaleUserLongSelected(userCode);
                }
            });
            scaleUsers.createVisualComponent(rootLayout);
            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params1.addRule(RelativeLayout.ALIGN_PARENT_END);
            params1.setMargins(pBasics.DPtoPixels(20), 0, 0, pBasics.DPtoPixels(8));
            scaleUsers.setLayoutParams(params1);
        } else {
            kitchenOrder = new cKitchenOrder(getContext());
            kitchenOrder.setId(View.generateViewId());
            kitchenOrder.setKitchenOrderCallback(new cKitchenOrder.iKitchenOrderCallback() {
                @Override
                public void onSelect(String orderCode) {
                    if (kitchenOrdersCallback != null)
                        kitchenOrdersCallback.onSelect(orderCode);
                }

                @Override
                public void onSendToProduction(String orderCode) {
                    if (kitchenOrdersCallback != null)
                        kitchenOrdersCallback.onSendToProduction(orderCode);
                }
            });
            kitchenOrder.createVisualComponent(rootLayout);
            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params1.addRule(RelativeLayout.ALIGN_PARENT_END);
            params1.setMargins(pBasics.DPtoPixels(20), 0, 0, pBasics.DPtoPixels(8));
            kitchenOrder.setLayoutParams(params1);
        }
        buildPortraitFamilies();
        buildPortraitAdditionalPanel();
        buildPortraitPacksPanel();

        activateRegularSales();
    }

    /**
     * In portrait, the families grid and the products grid occupy the same area below a full-width
     * family button, and only one of them is visible at a time. The button shows the current
     * family name and toggles between the two grids. SalesOrder departments start with the
     * families grid shown, because no family is chosen yet.
     */
    private void buildPortraitFamilies() {
        salesPanel = new RelativeLayout(getContext());
        salesPanel.setId(View.generateViewId());
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        if (fpConfigData.isScaleModelEnabled()) {
            p.addRule(RelativeLayout.BELOW, scaleUsers.getId());
        } else {
            p.addRule(RelativeLayout.BELOW, kitchenOrder.getId());
        }
        salesPanel.setLayoutParams(p);

        salesPanel.setVisibility(View.GONE);

        familyButton = new Button(getContext());
        familyButton.setId(View.generateViewId());
        RelativeLayout.LayoutParams famButtonParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        // Uses pBasics.dpToPx with the context here, while the rest of the file uses DPtoPixels.
        famButtonParams.setMargins(0, 0, 0, pBasics.dpToPx(getContext(), 5));
        familyButton.setLayoutParams(famButtonParams);
        familyButton.setTextColor(Color.WHITE);
        familyButton.setBackgroundResource(UiFunctions.getResourceForRegularButtons());

        familiesLayout = new ConstraintLayout(getContext());
        familiesLayout.setId(View.generateViewId());

        RelativeLayout.LayoutParams famLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        famLayoutParams.addRule(RelativeLayout.BELOW, familyButton.getId());
        familiesLayout.setLayoutParams(famLayoutParams);
        familiesLayout.setVisibility(View.GONE);

        productsLayout = new ConstraintLayout(getContext());
        productsLayout.setId(View.generateViewId());

        RelativeLayout.LayoutParams prodLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        prodLayoutParams.addRule(RelativeLayout.BELOW, familyButton.getId());
        productsLayout.setLayoutParams(prodLayoutParams);
        productsLayout.setPadding(pBasics.DPtoPixels(0), 0, 0, 0);
        productsLayout.setVisibility(View.VISIBLE);

        if (cPersistDepartments.getDepartmentsKind()==cPersistDepartments.PersistDepartmentsKind.SalesOrder) {
            familiesLayout.setVisibility(View.VISIBLE);
            productsLayout.setVisibility(View.GONE);
        }

        salesPanel.addView(familyButton);
        salesPanel.addView(familiesLayout);
        salesPanel.addView(productsLayout);

        rootLayout.addView(salesPanel);

        // Shows whichever grid is hidden and flips familiesToggled. The null checks allow the
        // button to survive after the layouts have been released.
        familyButton.setOnClickListener(new DebounceClickListener(v -> {
            if (familiesToggled) {
                if (familiesLayout != null) familiesLayout.setVisibility(View.GONE);
                if (productsLayout != null) productsLayout.setVisibility(View.VISIBLE);
            } else {
                if (familiesLayout != null) familiesLayout.setVisibility(View.VISIBLE);
                if (productsLayout != null) productsLayout.setVisibility(View.GONE);
            }
            familiesToggled = !familiesToggled;
        }));

        familiesAdapter = new cSalesFamiliesTableAdapter(getContext(), cSalesFamiliesTableAdapter.TableType.Portrait);
        familiesAdapter.setOnElementSelected(new cGenericTableAdapter.OnElementSelected() {
            @Override
            public void onClick(Object view, Object Id, Object element) {
                // The id is taken as the family code first. The department record, when present,
                // only supplies the button label; otherwise the name comes from
                // cTicket.GetNombreFamilia.
                currentFamily = (String) Id;
                currentDepartment = (cPersistDepartments.cDepartment) element;
                if (!pBasics.isEquals(currentFamily, "*****")) {
                    if (currentDepartment != null)
                        familyButton.setText(currentDepartment.nombre);
                    else
                        familyButton.setText(cTicket.GetNombreFamilia(currentFamily));
                }
                else
                    familyButton.setText(psCommon.INSTANCE.getMasterLanguageString("Favoritos"));
                // Products for the new family are loaded before salesCallback hears about it, so
                // the listener sees the grid already switched to that family.
                moveFamilySelection(false,1);
                if (salesCallback!=null) salesCallback.onFamilySelect(currentFamily);

                // The swap back to the products grid is posted to the main looper after
                // moveFamilySelection has posted its page change. Both run in posting order, so
                // the grid is already on the right page when it becomes visible.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        if (productsLayout != null) productsLayout.setVisibility(View.VISIBLE);
                        if (familiesLayout != null) familiesLayout.setVisibility(View.GONE);
                        familiesToggled = false;
                    }
                });
            }

            @Override
            public void onLongClick(Object view, Object id, Object element) {

            }

            @Override
            public void onCreateClick(Object element) {

            }
        });

        // The portrait families grid uses the same columns and rows as the products grid, because
        // both fill the same area.
        familiesAdapter.setDimensions(gridColumns,gridRows,familiesLayout);
        familiesAdapter.setPage(1);

        familiesAdapter.resetDepartmentSelected();

        if (cPersistDepartments.getDepartmentsKind()!= cPersistDepartments.PersistDepartmentsKind.SalesOrder) {
            currentDepartment = familiesAdapter.getSelectedDepartment();
            if (currentDepartment != null) {
                currentFamily = currentDepartment.codigo;
            } else currentFamily = "*****";

            if (!pBasics.isEquals(currentFamily, "*****"))
                familyButton.setText(cTicket.GetNombreFamilia(currentFamily));
            else
                familyButton.setText(psCommon.INSTANCE.getMasterLanguageString("Favoritos"));
        }
    }

    /**
     * Builds the landscape supplements and modifiers editor: a group column on the left, and on
     * the right an options grid above a Cancel and Accept bar. Both buttons call
     * additionalCallback.onCompleted and then activatePreviousMode. Only Accept writes the
     * selections into additionalLine.
     */
    private void buildAdditionalPanel() {
        additionalPanel = new RelativeLayout(getContext());
        additionalPanel.setId(View.generateViewId());
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        if (fpConfigData.isScaleModelEnabled()) {
            p.addRule(RelativeLayout.BELOW, scaleUsers.getId());
        } else {
            p.addRule(RelativeLayout.BELOW, kitchenOrder.getId());
        }
        additionalPanel.setLayoutParams(p);

        additionalPanel.setVisibility(View.GONE);

        additionalGroupsLayout = new ConstraintLayout(getContext());
        additionalGroupsLayout.setId(View.generateViewId());

        RelativeLayout.LayoutParams famLayoutParams = new RelativeLayout.LayoutParams(
                pBasics.DPtoPixels(SALES_PANEL_LANDSCAPE_WIDTH_DP),
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        famLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        additionalGroupsLayout.setLayoutParams(famLayoutParams);

        additionalContent = new RelativeLayout(getContext());
        additionalContent.setId(View.generateViewId());

        RelativeLayout.LayoutParams prodLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        prodLayoutParams.addRule(RelativeLayout.RIGHT_OF,additionalGroupsLayout.getId());
        additionalContent.setPadding(pBasics.DPtoPixels(5),0,0,0);
        additionalContent.setLayoutParams(prodLayoutParams);

        additionalButtonBar = new LinearLayout(getContext());
        additionalButtonBar.setOrientation(LinearLayout.HORIZONTAL);
        additionalButtonBar.setGravity(Gravity.CENTER);
        additionalButtonBar.setId(View.generateViewId());
        RelativeLayout.LayoutParams paramsBB1 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        paramsBB1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        additionalButtonBar.setPadding(0, pBasics.DPtoPixels(8), 0, pBasics.DPtoPixels(8));
        additionalButtonBar.setLayoutParams(paramsBB1);

        Button button = new Button(getContext());
        LinearLayout.LayoutParams paramsB1 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        paramsB1.setMarginStart(pBasics.DPtoPixels(10));
        paramsB1.setMarginEnd(pBasics.DPtoPixels(10));
        button.setLayoutParams(paramsB1);
        button.setText(cCommon.getLanguageString(R.string.Cancelar));
        button.setBackgroundResource(R.drawable.btn_fpos_thin_secondary_red);
        button.setStateListAnimator(null);
        button.setAllCaps(false);
        button.setTextColor(AppCompatResources.getColorStateList(getContext(),R.color.textcolor));
        // Cancel leaves additionalLine exactly as it was, because selections live only in
        // additionalOptionsAdapter until applyAdditionalSelections copies them.
        button.setOnClickListener(new DebounceClickListener(v -> {
            if (additionalCallback!=null) additionalCallback.onCompleted();
            activatePreviousMode();
        }));

        Button buttonConfirm = new Button(getContext());
        LinearLayout.LayoutParams paramsB2 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        paramsB2.setMarginStart(pBasics.DPtoPixels(10));
        paramsB2.setMarginEnd(pBasics.DPtoPixels(10));
        buttonConfirm.setLayoutParams(paramsB2);
        buttonConfirm.setText(cCommon.getLanguageString(R.string.Aceptar));
        buttonConfirm.setBackgroundResource(UiFunctions.Companion.getResourceForRegularButtons());
        buttonConfirm.setTextColor(Color.WHITE);
        buttonConfirm.setAllCaps(false);
        // Selections are applied before onCompleted, so the callback and activatePreviousMode,
        // which may save a pack, already see the rebuilt supplement and modifier lists.
        buttonConfirm.setOnClickListener(new DebounceClickListener(v -> {
            applyAdditionalSelections();

            if (additionalCallback!=null) additionalCallback.onCompleted();
            activatePreviousMode();
        }));

        additionalButtonBar.addView(button);
        additionalButtonBar.addView(buttonConfirm);

        additionalOptionsLayout = new ConstraintLayout(getContext());
        additionalOptionsLayout.setId(View.generateViewId());
        RelativeLayout.LayoutParams optParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        optParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // Keeps the options grid from extending under the button bar, which is pinned to the
        // bottom of additionalContent.
        optParams.addRule(RelativeLayout.ABOVE,additionalButtonBar.getId());
        additionalOptionsLayout.setPadding(0,0,0,0);
        additionalOptionsLayout.setLayoutParams(optParams);

        additionalContent.addView(additionalButtonBar);
        additionalContent.addView(additionalOptionsLayout);

        additionalPanel.addView(additionalGroupsLayout);
        additionalPanel.addView(additionalContent);

        rootLayout.addView(additionalPanel);
        // The tapped id becomes additionalGroup. moveAdditionalGroupSelection maps "supplements"
        // to the supplements section and every other id to modifiers.
        additionalGroupsAdapter = new cAdditionalGroupsTableAdapter(getContext(), null);
        additionalGroupsAdapter.setOnElementSelected(new cGenericTableAdapter.OnElementSelected() {
            @Override
            public void onClick(Object view, Object Id, Object element) {
                additionalGroup = (String) Id;
                moveAdditionalGroupSelection(false,1);
            }

            @Override
            public void onLongClick(Object view, Object id, Object element) {

            }

            @Override
            public void onCreateClick(Object element) {

            }
        });

        // Uses a 4-cell group column on a landscape cash register and 9 cells otherwise, matching
        // the pack-groups column.
        if (pBasics.isLandscapeCashRegister())
           additionalGroupsAdapter.setDimensions(1,4,additionalGroupsLayout);
        else
           additionalGroupsAdapter.setDimensions(1,9,additionalGroupsLayout);
        additionalGroupsAdapter.setPage(1);
    }

    /**
     * The portrait variant puts the groups in a bar of familyBarHeightDp across the top, with the
     * options and buttons below. The button behaviour is the same as in the landscape editor.
     */
    private void buildPortraitAdditionalPanel() {
        additionalPanel = new RelativeLayout(getContext());
        additionalPanel.setId(View.generateViewId());
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        if (fpConfigData.isScaleModelEnabled()) {
            p.addRule(RelativeLayout.BELOW, scaleUsers.getId());
        } else {
            p.addRule(RelativeLayout.BELOW, kitchenOrder.getId());
        }
        additionalPanel.setLayoutParams(p);

        additionalPanel.setVisibility(View.GONE);

        additionalGroupsLayout = new ConstraintLayout(getContext());
        additionalGroupsLayout.setId(View.generateViewId());

        RelativeLayout.LayoutParams famLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                pBasics.DPtoPixels(familyBarHeightDp)
        );
        famLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        additionalGroupsLayout.setLayoutParams(famLayoutParams);

        additionalContent = new RelativeLayout(getContext());
        additionalContent.setId(View.generateViewId());

        RelativeLayout.LayoutParams prodLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        prodLayoutParams.addRule(RelativeLayout.BELOW,additionalGroupsLayout.getId());
        additionalContent.setPadding(pBasics.DPtoPixels(5),0,0,0);
        additionalContent.setLayoutParams(prodLayoutParams);

        additionalButtonBar = new LinearLayout(getContext());
        additionalButtonBar.setOrientation(LinearLayout.HORIZONTAL);
        additionalButtonBar.setGravity(Gravity.CENTER);
        additionalButtonBar.setId(View.generateViewId());
        RelativeLayout.LayoutParams paramsBB1 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        paramsBB1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        additionalButtonBar.setPadding(0, pBasics.DPtoPixels(8), 0, pBasics.DPtoPixels(8));
        additionalButtonBar.setLayoutParams(paramsBB1);

        Button button = new Button(getContext());
        LinearLayout.LayoutParams paramsB1 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        paramsB1.setMarginStart(pBasics.DPtoPixels(10));
        paramsB1.setMarginEnd(pBasics.DPtoPixels(10));
        button.setLayoutParams(paramsB1);
        button.setText(cCommon.getLanguageString(R.string.Cancelar));
        button.setBackgroundResource(R.drawable.btn_fpos_thin_secondary_red);
        button.setStateListAnimator(null);
        button.setAllCaps(false);
        button.setTextColor(AppCompatResources.getColorStateList(getContext(),R.color.textcolor));
        button.setOnClickListener(new DebounceClickListener(v -> {
            if (additionalCallback!=null) additionalCallback.onCompleted();
            activatePreviousMode();
        }));

        Button buttonConfirm = new Button(getContext());
        LinearLayout.LayoutParams paramsB2 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        paramsB2.setMarginStart(pBasics.DPtoPixels(10));
        paramsB2.setMarginEnd(pBasics.DPtoPixels(10));
        buttonConfirm.setLayoutParams(paramsB2);
        buttonConfirm.setText(cCommon.getLanguageString(R.string.Aceptar));
        buttonConfirm.setBackgroundResource(UiFunctions.Companion.getResourceForRegularButtons());
        buttonConfirm.setTextColor(Color.WHITE);
        buttonConfirm.setAllCaps(false);
        buttonConfirm.setOnClickListener(new DebounceClickListener(v -> {
            applyAdditionalSelections();

            if (additionalCallback!=null) additionalCallback.onCompleted();
            activatePreviousMode();
        }));

        additionalButtonBar.addView(button);
        additionalButtonBar.addView(buttonConfirm);

        additionalOptionsLayout = new ConstraintLayout(getContext());
        additionalOptionsLayout.setId(View.generateViewId());
        RelativeLayout.LayoutParams optParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        optParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        optParams.addRule(RelativeLayout.ABOVE,additionalButtonBar.getId());
        additionalOptionsLayout.setPadding(0,0,0,0);
        additionalOptionsLayout.setLayoutParams(optParams);

        additionalContent.addView(additionalButtonBar);
        additionalContent.addView(additionalOptionsLayout);

        additionalPanel.addView(additionalGroupsLayout);
        additionalPanel.addView(additionalContent);

        rootLayout.addView(additionalPanel);
        additionalGroupsAdapter = new cAdditionalGroupsTableAdapter(getContext(), null);
        additionalGroupsAdapter.setOnElementSelected(new cGenericTableAdapter.OnElementSelected() {
            @Override
            public void onClick(Object view, Object Id, Object element) {
                additionalGroup = (String) Id;
                moveAdditionalGroupSelection(false,1);
            }

            @Override
            public void onLongClick(Object view, Object id, Object element) {

            }

            @Override
            public void onCreateClick(Object element) {

            }
        });

        // Two cells side by side, one for each section the group adapter can show.
        additionalGroupsAdapter.setDimensions(2,1,additionalGroupsLayout);
        additionalGroupsAdapter.setPage(1);
    }

    /**
     * Copies a line's article, pricing, tax, kitchen and pack fields onto another line between
     * Freeze and UnFreeze on the destination. Linea, PerteneceA, UnidadCodigo and UnidadValor are
     * not copied, so every caller sets the numbering afterwards. Collections such as supplements,
     * modifiers and taxes are passed as the objects the source returns; whether sdTicketLine
     * copies them depends on its setters.
     */
    public void duplicateLine(sdTicketLine source, sdTicketLine destiny) {
        destiny.Freeze();
        destiny.setCodigoArticulo(source.getCodigoArticulo());
        destiny.setCodigoImpuesto(source.getCodigoImpuesto());
        destiny.setEstado(source.getEstado());
        destiny.setFechaCreacion(source.getFechaCreacion());
        destiny.setImagenArticulo(source.getImagenArticulo());
        destiny.setUnidades(source.getUnidades());
        destiny.setImporteArticulo(source.getImporteArticulo());
        destiny.setNombreArticulo(source.getNombreArticulo());
        destiny.setNombre(source.getNombre());
        destiny.setPorcentajeDescuento(source.getPorcentajeDescuento());
        destiny.setPorcentajeIva(source.getPorcentajeIva());
        destiny.setPorcentajeRecargo(source.getPorcentajeRecargo());
        destiny.setTarifa(source.getTarifa());
        destiny.setUsuarioCreacion(source.getUsuarioCreacion());
        destiny.setTipo(source.getTipo());
        destiny.setSuplementos(source.getSuplementos());
        destiny.setInvitacion(source.getInvitacion());
        destiny.setModificadores(source.getModificadores());
        destiny.setGrupoPack(source.getGrupoPack());
        destiny.setGrupoPackNombre(source.getGrupoPackNombre());
        destiny.setTipoPack(source.getTipoPack());
        destiny.setIsPackComplete(source.getIsPackComplete());
        destiny.setUnidadesCocina(source.getUnidadesCocina());
        destiny.setTextoCocina(source.getTextoCocina());
        destiny.setInfoExtra(source.getInfoExtra());
        destiny.setOrderCocina(source.getOrderCocina());
        destiny.setLineaId(source.getLineaId());
        destiny.setAfectaImporte(source.getAfectaImporte());
        destiny.setModoImpresion(source.getModoImpresion());
        destiny.setImporteArticuloCalculado(source.getImporteArticuloCalculado());
        // The base amounts are public fields without setters, so they are assigned directly.
        destiny.ImporteArticuloBase = source.ImporteArticuloBase;
        destiny.ImporteTotalBase = source.ImporteTotalBase;
        destiny.setImporteTotal(source.getImporteTotal());
        destiny.setImpuestos(source.getImpuestos());
        destiny.UnFreeze();
    }

    /**
     * Builds the landscape pack editor: a pack-group column on the left, and a products grid above
     * Cancel and Accept. Cancel discards the changes, reports onCompleted(false) and returns to
     * regular sales. Accept merges packTicket into the real ticket, unless the pack type requires
     * completion at the register and the pack is still incomplete.
     */
    private void buildPacksPanel() {
        packsPanel = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        if (fpConfigData.isScaleModelEnabled()) {
            p.addRule(RelativeLayout.BELOW, scaleUsers.getId());
        } else {
            p.addRule(RelativeLayout.BELOW, kitchenOrder.getId());
        }
        packsPanel.setLayoutParams(p);

        packsPanel.setVisibility(View.GONE);

        packGroupsLayout = new ConstraintLayout(getContext());
        packGroupsLayout.setId(View.generateViewId());

        RelativeLayout.LayoutParams famLayoutParams = new RelativeLayout.LayoutParams(
                pBasics.DPtoPixels(SALES_PANEL_LANDSCAPE_WIDTH_DP),
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        famLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        packGroupsLayout.setLayoutParams(famLayoutParams);

        packContent = new RelativeLayout(getContext());
        packContent.setId(View.generateViewId());

        RelativeLayout.LayoutParams prodLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        prodLayoutParams.addRule(RelativeLayout.RIGHT_OF,packGroupsLayout.getId());
        packContent.setPadding(pBasics.DPtoPixels(5),0,0,0);
        packContent.setLayoutParams(prodLayoutParams);

        packButtonBar = new LinearLayout(getContext());
        packButtonBar.setOrientation(LinearLayout.HORIZONTAL);
        packButtonBar.setGravity(Gravity.CENTER);
        packButtonBar.setId(View.generateViewId());
        RelativeLayout.LayoutParams paramsBB1 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        paramsBB1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        packButtonBar.setPadding(0, pBasics.DPtoPixels(8), 0, pBasics.DPtoPixels(8));
        packButtonBar.setLayoutParams(paramsBB1);

        Button button = new Button(getContext());
        LinearLayout.LayoutParams paramsB1 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        paramsB1.setMarginStart(pBasics.DPtoPixels(10));
        paramsB1.setMarginEnd(pBasics.DPtoPixels(10));
        button.setLayoutParams(paramsB1);
        button.setText(cCommon.getLanguageString(R.string.Cancelar));
        button.setBackgroundResource(R.drawable.btn_fpos_thin_secondary_red);
        button.setStateListAnimator(null);
        button.setAllCaps(false);
        button.setTextColor(AppCompatResources.getColorStateList(getContext(),R.color.textcolor));
        // discardPackChanges runs before the callback, so a new pack line is already gone from
        // currentTicket when onCompleted(false) fires.
        button.setOnClickListener(new DebounceClickListener(v -> {
            discardPackChanges();
            if (packsCallback!=null) packsCallback.onCompleted(false);
            activateRegularSales();
        }));

        Button buttonConfirm = new Button(getContext());
        LinearLayout.LayoutParams paramsB2 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        paramsB2.setMarginStart(pBasics.DPtoPixels(10));
        paramsB2.setMarginEnd(pBasics.DPtoPixels(10));
        buttonConfirm.setLayoutParams(paramsB2);
        buttonConfirm.setText(cCommon.getLanguageString(R.string.Aceptar));
        buttonConfirm.setBackgroundResource(UiFunctions.Companion.getResourceForRegularButtons());
        buttonConfirm.setTextColor(Color.WHITE);
        buttonConfirm.setAllCaps(false);
        buttonConfirm.setOnClickListener(new DebounceClickListener(v -> {
            if (cTicket.getzTicket().isCompletePackOnPosActive(cTicket.GetTipoPackArticulo(packLine.getCodigoArticulo()))) {
                if (packTicket.GetLineasTicket().get(0).getIsPackComplete()) {
                    savePackTicketLines();
                    if (packsCallback!=null) packsCallback.onCompleted(true);

                    activateRegularSales();
                    return;
                }
                // Pack still incomplete: keep the user on a group that can take more items
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        selectNextPackGroup();
                    }
                });
                return;
            }
            // Pack types without that requirement are saved as they are, complete or not.
            savePackTicketLines();
            if (packsCallback!=null) packsCallback.onCompleted(true);

            activateRegularSales();
        }));

        packButtonBar.addView(button);
        packButtonBar.addView(buttonConfirm);

        packProductsLayout = new ConstraintLayout(getContext());
        packProductsLayout.setId(View.generateViewId());
        RelativeLayout.LayoutParams optParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        optParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        optParams.addRule(RelativeLayout.ABOVE,packButtonBar.getId());
        packProductsLayout.setPadding(0,0,0,0);
        packProductsLayout.setLayoutParams(optParams);

        packContent.addView(packButtonBar);
        packContent.addView(packProductsLayout);

        packsPanel.addView(packGroupsLayout);
        packsPanel.addView(packContent);

        rootLayout.addView(packsPanel);

        // Group click handler: records the tapped group and reloads the pack products for it
        // through setPackGroup.
        packGroupsAdapter = new cPacksFamiliesTableAdapter(getContext(), null, -1);
        packGroupsAdapter.setOnElementSelected(new cGenericTableAdapter.OnElementSelected() {
            @Override
            public void onClick(Object view, Object Id, Object element) {
                packGroupCode = (String) Id;

                setPackGroup();
            }

            @Override
            public void onLongClick(Object view, Object id, Object element) {

            }

            @Override
            public void onCreateClick(Object element) {

            }
        });

        // Uses a 4-cell group column on a landscape cash register and 9 otherwise, the same as the
        // additional groups.
        if (pBasics.isLandscapeCashRegister())
           packGroupsAdapter.setDimensions(1,4,packGroupsLayout);
        else
           packGroupsAdapter.setDimensions(1,9,packGroupsLayout);
        packGroupsAdapter.setPage(1);
    }

    /**
     * The portrait pack editor puts the groups in a bar of packBarHeightDp across the top. Its
     * Accept button saves without checking whether the pack is complete.
     */
    private void buildPortraitPacksPanel() {
        packsPanel = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        if (fpConfigData.isScaleModelEnabled()) {
            p.addRule(RelativeLayout.BELOW, scaleUsers.getId());
        } else {
            p.addRule(RelativeLayout.BELOW, kitchenOrder.getId());
        }
        packsPanel.setLayoutParams(p);

        packsPanel.setVisibility(View.GONE);

        packGroupsLayout = new ConstraintLayout(getContext());
        packGroupsLayout.setId(View.generateViewId());

        RelativeLayout.LayoutParams famLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                pBasics.DPtoPixels(packBarHeightDp)
        );
        famLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        packGroupsLayout.setLayoutParams(famLayoutParams);

        packContent = new RelativeLayout(getContext());
        packContent.setId(View.generateViewId());

        RelativeLayout.LayoutParams prodLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        prodLayoutParams.addRule(RelativeLayout.BELOW,packGroupsLayout.getId());
        packContent.setPadding(pBasics.DPtoPixels(5),0,0,0);
        packContent.setLayoutParams(prodLayoutParams);

        packButtonBar = new LinearLayout(getContext());
        packButtonBar.setOrientation(LinearLayout.HORIZONTAL);
        packButtonBar.setGravity(Gravity.CENTER);
        packButtonBar.setId(View.generateViewId());
        RelativeLayout.LayoutParams paramsBB1 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        paramsBB1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        packButtonBar.setPadding(0, pBasics.DPtoPixels(8), 0, pBasics.DPtoPixels(8));
        packButtonBar.setLayoutParams(paramsBB1);

        Button button = new Button(getContext());
        LinearLayout.LayoutParams paramsB1 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        paramsB1.setMarginStart(pBasics.DPtoPixels(10));
        paramsB1.setMarginEnd(pBasics.DPtoPixels(10));
        button.setLayoutParams(paramsB1);
        button.setText(cCommon.getLanguageString(R.string.Cancelar));
        button.setBackgroundResource(R.drawable.btn_fpos_thin_secondary_red);
        button.setStateListAnimator(null);
        button.setAllCaps(false);
        button.setTextColor(AppCompatResources.getColorStateList(getContext(),R.color.textcolor));
        button.setOnClickListener(new DebounceClickListener(v -> {
            discardPackChanges();
            if (packsCallback!=null) packsCallback.onCompleted(false);
            activateRegularSales();
        }));

        Button buttonConfirm = new Button(getContext());
        LinearLayout.LayoutParams paramsB2 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        paramsB2.setMarginStart(pBasics.DPtoPixels(10));
        paramsB2.setMarginEnd(pBasics.DPtoPixels(10));
        buttonConfirm.setLayoutParams(paramsB2);
        buttonConfirm.setText(cCommon.getLanguageString(R.string.Aceptar));
        buttonConfirm.setBackgroundResource(UiFunctions.Companion.getResourceForRegularButtons());
        buttonConfirm.setTextColor(Color.WHITE);
        buttonConfirm.setAllCaps(false);
        // Unlike the landscape Accept, this always merges packTicket and reports success, whatever
        // the pack's completion state.
        buttonConfirm.setOnClickListener(new DebounceClickListener(v -> {
            savePackTicketLines();
            if (packsCallback!=null) packsCallback.onCompleted(true);

            activateRegularSales();
        }));

        packButtonBar.addView(button);
        packButtonBar.addView(buttonConfirm);

        packProductsLayout = new ConstraintLayout(getContext());
        packProductsLayout.setId(View.generateViewId());
        RelativeLayout.LayoutParams optParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        optParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        optParams.addRule(RelativeLayout.ABOVE,packButtonBar.getId());
        packProductsLayout.setPadding(0,0,0,0);
        packProductsLayout.setLayoutParams(optParams);

        packContent.addView(packButtonBar);
        packContent.addView(packProductsLayout);

        packsPanel.addView(packGroupsLayout);
        packsPanel.addView(packContent);

        rootLayout.addView(packsPanel);

        packGroupsAdapter = new cPacksFamiliesTableAdapter(getContext(), null, -1);
        packGroupsAdapter.setOnElementSelected(new cGenericTableAdapter.OnElementSelected() {
            @Override
            public void onClick(Object view, Object Id, Object element) {
                packGroupCode = (String) Id;

                setPackGroup();
            }

            @Override
            public void onLongClick(Object view, Object id, Object element) {

            }

            @Override
            public void onCreateClick(Object element) {

            }
        });

        // One row of gridColumns group cells across the top bar.
        packGroupsAdapter.setDimensions(gridColumns,1,packGroupsLayout);
        packGroupsAdapter.setPage(1);
    }

    /**
     * Loads currentFamily into the products grid. If m is true it shows the last page; otherwise
     * it shows page p, or page 1 when p is beyond the last page. The first call creates
     * productsAdapter, and later calls move the same adapter to the new family. The click listener
     * is reattached on every call so it uses the current callbacks.
     */
    public void moveFamilySelection(boolean m, int p) {
        // The create-product tile appears only when installation type is "1", no cloud setup link
        // is alive and the user holds UP_CREATE_PRODUCT_SALES. Any one failing check hides it.
        boolean showCreateProductButton = pBasics.isEquals("1",fpConfigData.getConfig("CAJA","TIPOINSTALACION"));
        if (cCloudCommon.isConfigured() && cCloudCommon.isSetupLinkAlive()) showCreateProductButton = false;

        if (!cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_CREATE_PRODUCT_SALES))
           showCreateProductButton = false;

        if (productsAdapter == null) {
            // The constructor receives only the family code. Later calls also pass
            // currentDepartment through MoveToNewFamily.
            productsAdapter = new cSalesProductsTableAdapter(getContext(), currentFamily, currentPriceLevel, showCreateProductButton,m);
            productsAdapter.setImagesVisibility(showImages);
            productsAdapter.setDimensions(gridColumns,gridRows,productsLayout);
        }
        else {
            productsAdapter.setImagesVisibility(showImages);
            productsAdapter.MoveToNewFamily(currentFamily,currentDepartment,currentPriceLevel,showCreateProductButton,m);
        }
        productsAdapter.setOnElementSelected(new cGenericTableAdapter.OnElementSelected() {
            @Override
            public void onClick(Object view, Object Id, Object element) {
                if (salesCallback!=null) {
                    if (fpConfigData.isScaleModelEnabled()) {
                        // Scale mode has no kitchen-order strip, so the product goes out with an
                        // empty order code; otherwise it carries the active kitchen order.
                        salesCallback.onProductSelect((String) Id,(cPersistProducts.cArticulo) element, "");
                    } else {
                        salesCallback.onProductSelect((String) Id,(cPersistProducts.cArticulo) element, kitchenOrder.getActiveOrder());
                    }
                }
            }

            @Override
            public void onLongClick(Object view, Object id, Object element) {
                if (salesCallback!=null) salesCallback.onProductLongSelect((cSalesProductsAdapterItem) view,(cPersistProducts.cArticulo) element);
            }

            @Override
            public void onCreateClick(Object element) {
                if (salesCallback!=null) salesCallback.onCreateProduct(currentFamily);
            }
        });

        // The page is set on the main looper after the adapter has been dimensioned or moved.
        // Example: p = 3 with 2 pages gives page 1; m = true with 5 pages gives page 5. Tile unit
        // badges are recounted after the page is set.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (productsAdapter != null) {
                    if (!m) {
                        if (p<=productsAdapter.getNumPages())
                            productsAdapter.setPage(p);
                        else
                            productsAdapter.setPage(1);
                    }
                    else
                        productsAdapter.setPage(productsAdapter.getNumPages());
                }
                refreshProductUnits();
            }
        });
    }

    /**
     * Shows the options of additionalGroup for additionalLine, using the same page rules as
     * moveFamilySelection. additionalGroup must be set before this runs, because a switch on a
     * null String throws. The groups adapter click is what sets it.
     */
    public void moveAdditionalGroupSelection(boolean m,int p) {
        cAdditionalGroupsTableAdapter.AdditionalGroupSalesSection section;
        switch(additionalGroup) {
            case "supplements":
                section = cAdditionalGroupsTableAdapter.AdditionalGroupSalesSection.Supplements;
                break;
            default:
                section = cAdditionalGroupsTableAdapter.AdditionalGroupSalesSection.Modifiers;
                break;
        }

        if (additionalOptionsAdapter==null) {
            additionalOptionsAdapter = new cAdditionalOptionsTableAdapter(getContext(), section, additionalLine, currentArticleCode, currentPriceLevel,m);
            additionalOptionsAdapter.setImagesVisibility(showImages);
            // Large screens and landscape registers get the full configured rows. Other screens
            // get one row fewer for the options, so 4 configured rows show 3.
            if (pBasics.isPlus8Inch() || (pBasics.isLandscapeCashRegister())) additionalOptionsAdapter.setDimensions(gridColumns, gridRows, additionalOptionsLayout);
            else additionalOptionsAdapter.setDimensions(gridColumns, gridRows-1, additionalOptionsLayout);
        } else {
            // A reused adapter keeps its dimensions and is only moved to the new section, line,
            // article and price level.
            additionalOptionsAdapter.moveToNewSection(section,additionalLine,currentArticleCode,currentPriceLevel,m);
        }
        additionalOptionsAdapter.setOnElementSelected(new cGenericTableAdapter.OnElementSelected() {
            @Override
            public void onClick(Object view, Object Id, Object element) {
                if (salesCallback!=null) {
                    if (fpConfigData.isScaleModelEnabled()) {
                        salesCallback.onProductSelect((String) Id,(cPersistProducts.cArticulo) element, "");
                    } else {
                        salesCallback.onProductSelect((String) Id,(cPersistProducts.cArticulo) element, kitchenOrder.getActiveOrder());
                    }
                }
            }

            @Override
            public void onLongClick(Object view, Object id, Object element) {
                if (salesCallback!=null) salesCallback.onProductLongSelect((cSalesProductsAdapterItem) view,(cPersistProducts.cArticulo) element);
            }

            @Override
            public void onCreateClick(Object element) {
                if (salesCallback!=null) salesCallback.onCreateProduct(currentFamily);
            }
        });

        // Unlike the products version, this posted block reads additionalOptionsAdapter without a
        // null check, so it relies on the adapter still existing when the block runs.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!m) {
                    if (p<=additionalOptionsAdapter.getNumPages())
                        additionalOptionsAdapter.setPage(p);
                    else
                        additionalOptionsAdapter.setPage(1);
                }
                else
                    additionalOptionsAdapter.setPage(additionalOptionsAdapter.getNumPages());
            }
        });
    }

    /**
     * Rebuilds additionalLine's supplement and modifier lists from the options adapter, with the
     * line frozen for the whole rebuild. Each list is cleared only when the adapter returns
     * non-null data for it, so a null result keeps the existing entries.
     */
    private void applyAdditionalSelections() {
        if (additionalLine!=null) {
            additionalLine.Freeze();
            if (additionalOptionsAdapter!=null) {
                ArrayList<cAdditionalOptionsAdapterItemSimple> data = additionalOptionsAdapter.getSupplementItems();
                    if (data!=null) {
                        if (additionalLine.getSuplementos()!=null) {
                            additionalLine.getSuplementos().clear();
                        }

                        // Each selected supplement becomes a child line of type "4". It takes the
                        // parent's units, state, tariff, discount, invitation flag and creator.
                        // Its price comes from cTicket.GetImporteArticulo using the parent's units
                        // and the header's tax type.
                        for (cAdditionalOptionsAdapterItemSimple simple : data) {
                            if (simple.isSelected()) {
                                ContentValues values = cTicket.GetArticuloByCodigo(simple.getCode());
                                sdTicketLine linea = additionalLine.AddSuplementoLinea();
                                // The creation time is stamped in yyyyMMddHHmmss form, in the
                                // device's local time.
                                linea.setFechaCreacion(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
                                linea.setCodigoArticulo(values.getAsString("Codigo"));

                                String ArticuloNombre = values.getAsString("Nombre");

                                linea.setNombreArticulo(ArticuloNombre);
                                linea.setInvitacion(additionalLine.getInvitacion());
                                linea.setTipo("4");
                                linea.setImporteArticulo(
                                        cTicket.GetImporteArticulo(currentPriceLevel, values.getAsString("Codigo"), currentHeader.getTipoImpuesto(), additionalLine.getUnidades(), values.getAsString("PerteneceA"), values.getAsDouble("UnidadValor")));
                                linea.setUnidades(additionalLine.getUnidades());
                                linea.setEstado(additionalLine.getEstado());
                                linea.setTarifa(additionalLine.getTarifa());
                                linea.setUsuarioCreacion(additionalLine.getUsuarioCreacion());
                                linea.setImagenArticulo(null);
                                linea.setImagenArticuloDrawable(null);
                                linea.setPorcentajeDescuento(additionalLine.getPorcentajeDescuento());
                                linea.setUnidadCodigo(values.getAsString("UnidadesCodigo"));
                                linea.setUnidadValor(values.getAsDouble("UnidadValor"));

                                cCacheTaxes.fillTicketProductTaxes(values.getAsString("Codigo"), additionalLine.getTarifa(), linea, null);

                                cDBTicket.FillLinea(linea, currentPriceLevel, null, null, null, currentHeader);
                                // The article name is set again after FillLinea, so the name read
                                // from the article record is what the line keeps.
                                linea.setNombreArticulo(ArticuloNombre);
                            }
                        }
                    }
            }

            if (additionalOptionsAdapter!=null) {
                ArrayList<cAdditionalOptionsAdapterItemSimple> data = additionalOptionsAdapter.getModifierItems();
                if (data!=null) {
                    if (additionalLine.getModificadores()!=null) {
                        additionalLine.getModificadores().clear();
                    }
                    for (cAdditionalOptionsAdapterItemSimple simple : data) {
                        if (simple.getCode()!=null && simple.isSelected()) {
                            // Selected modifier codes hold the modifier code and the value code
                            // joined by "·". The text is split at the first "·", so "M1·V2" gives
                            // modifier "M1" and value "V2". A selected code without the separator
                            // makes substring(0, -1) throw.
                            String codigoModificador = simple.getCode().substring(0, simple.getCode().indexOf("·"));
                            String codigoValor = simple.getCode().substring(simple.getCode().indexOf("·") + 1);
                            sdTicketLineModifier modifierLine = additionalLine.AddModificadorLinea();
                            modifierLine.setCodigoModificador(codigoModificador);
                            // The line number is the modifier's position in the parent's modifier
                            // list after it has been added. The first modifier gets 0.
                            modifierLine.setLinea(additionalLine.GetModificadores().indexOf(modifierLine));
                            modifierLine.setCodigoModificadorValor(codigoValor);
                            fpGenericDataSource localQuery = new fpGenericDataSource(null);
                            localQuery.setConnectionId("main");
                            // Quotes are doubled so codes cannot break out of the SQL literals
                            String query = "SELECT * FROM t0_ModificadoresValores where Codigo_Modificador = '"+codigoModificador.replace("'", "''")+"' and Codigo = '"+codigoValor.replace("'", "''")+"'";
                            localQuery.setQuery(query);
                            localQuery.activateDataConnection();
                            localQuery.getCursor().moveToFirst();
                            if (localQuery.getCursor().getCount() > 0) {
                                // A translated name is used only when a language is set and it is
                                // not the default. Otherwise the name comes from the table row. A
                                // value with no row is named "N/A".
                                if (languageIso != -1 && languageIso != cTranslations.GetDefaultLanguageIso()) {
                                    modifierLine.setNombreModificadorValor(cTranslations.GetTranslationForClassIso("MODV",codigoValor,languageIso));
                                } else {
                                    modifierLine.setNombreModificadorValor(localQuery.getCursor().getString("Nombre"));
                                }
                            } else {
                                modifierLine.setNombreModificadorValor("N/A");
                            }
                            // A new data source is opened and released for every modifier, so no
                            // cursor outlives one iteration.
                            localQuery.closeDataConnection();
                            localQuery.destroy();
                        }
                    }
                }
            }

            additionalLine.UnFreeze();
        }
    }

    public void savePackTicketLines() {
        // Children of the lines after the pack keep a reference to their parent line, because the
        // deletes and the final sort renumber the lines by position.
        IdentityHashMap<sdTicketLine, sdTicketLine> laterParents = new IdentityHashMap<>();
        synchronized (currentTicket.lineasLockObject) {
            for (sdTicketLine child : currentTicket.GetLineasTicket()) {
                // Skips lines with no parent, and lines whose parent is at or before the pack.
                // Only those are unaffected by the renumbering.
                if ((child.getPerteneceA() == null) || (child.getPerteneceA() <= packLine.getLinea())) continue;
                for (sdTicketLine parent : currentTicket.GetLineasTicket())
                    if (child.getPerteneceA().equals(parent.getLinea())) laterParents.put(child, parent);
            }
        }

        // Restarts the scan after each pass that deleted something, because deleting shifts later
        // entries into positions the index has already passed. The loop ends on a pass with no
        // deletions.
        boolean repeatLoop = true;
        while (repeatLoop) {
            repeatLoop = false;
            synchronized (currentTicket.lineasLockObject) {
                for (int x = 0; x < currentTicket.GetLineasTicket().size(); x++) {
                    // Matches the pack's children by type "3" and PerteneceA equal to packLine's
                    // number.
                    if (pBasics.isEquals(currentTicket.GetLineasTicket().get(x).getTipo(), "3") && pBasics.isEquals(currentTicket.GetLineasTicket().get(x).getPerteneceA(), packLine.getLinea())) {
                        currentTicket.DeleteLineaTicket(currentTicket.GetLineasTicket().get(x).getLinea());
                        repeatLoop = true;
                    }
                }
            }
        }

        // Cantidad de unidades del pack
        packLine.setUnidades(packTicket.GetLineasTicket().get(0).getUnidades());
        packLine.setIsPackComplete(packTicket.GetLineasTicket().get(0).getIsPackComplete());

        // Identity set of children that have already been moved. Example: with a three-line
        // packTicket, parent 4 moves to 7 and its child is pointed at 7. When a parent originally
        // numbered 7 is reached later, the set stops that child from being moved a second time.
        Set<sdTicketLine> repointed = Collections.newSetFromMap(new IdentityHashMap<>());
        synchronized (currentTicket.lineasLockObject) {
            for (int i = 0; i < currentTicket.GetLineasTicket().size(); i++) {

                // Every line after the pack moves by packTicket.size(), which counts the master
                // copy too. Example: with three lines in packTicket, a later line numbered 5
                // becomes 8.
                if (currentTicket.GetLineasTicket().get(i).getLinea() > packLine.getLinea()) {
                    // Type "2" lines carry type "3" children, so those children are repointed to
                    // the parent's new number before the parent is renumbered.
                    if (pBasics.isEquals(currentTicket.GetLineasTicket().get(i).getTipo(), "2")) {
                        for (int j = 0; j < currentTicket.GetLineasTicket().size(); j++) {
                            if (pBasics.isEquals(currentTicket.GetLineasTicket().get(j).getTipo(), "3") && pBasics.isEquals(currentTicket.GetLineasTicket().get(j).getPerteneceA(), currentTicket.GetLineasTicket().get(i).getLinea()) && !repointed.contains(currentTicket.GetLineasTicket().get(j))) {
                                currentTicket.GetLineasTicket().get(j).setPerteneceA(currentTicket.GetLineasTicket().get(i).getLinea() + packTicket.GetLineasTicket().size());
                                repointed.add(currentTicket.GetLineasTicket().get(j));
                            }
                        }
                    }
                    currentTicket.GetLineasTicket().get(i).setLinea(currentTicket.GetLineasTicket().get(i).getLinea() + packTicket.GetLineasTicket().size());
                }
            }
        }

        synchronized (packTicket.lineasLockObject) {
            for (int x = 1; x < packTicket.GetLineasTicket().size(); x++) {
                sdTicketLine newLineaTicket = currentTicket.AddLineaTicket();
                duplicateLine(packTicket.GetLineasTicket().get(x), newLineaTicket);
                newLineaTicket.setLinea(packLine.getLinea() + x);
                newLineaTicket.setPerteneceA(packLine.getLinea());
            }
            currentTicket.SortLineasTicket();
        }
        // Each later child now takes its parent's final number.
        for (java.util.Map.Entry<sdTicketLine, sdTicketLine> entry : laterParents.entrySet())
            entry.getKey().setPerteneceA(entry.getValue().getLinea());

        // Runs once, after the lines are inserted, sorted and repointed.
        currentTicket.doMessage();
    }

    /**
     * Only a pack line created for this edit is removed. An existing pack line stays unchanged,
     * because all edits were made in packTicket.
     */
    public void discardPackChanges() {
        if (isNewPackLine) {
            synchronized (currentTicket.lineasLockObject) {
                currentTicket.DeleteLineaTicket(packLine);
            }
            currentTicket.SortLineasTicket();
            currentTicket.doMessage();
        }
    }

    /**
     * Only records the mode. Panel visibility is not changed, unlike the activate methods.
     */
    public void setCurrentMode(Mode Mode) {
        currentMode = Mode;
    }

    /**
     * Ignored in packs mode, so the pack being edited keeps writing back into the ticket it was
     * opened on. Otherwise the listener moves from the old ticket to the new one. In sales mode
     * the tile counts and the kitchen-order strip are refreshed at once.
     */
    public void setCurrentTicket(sdTicket Ticket) {
        if (currentMode!=Mode.packs) {
            if (currentTicket != null)
                currentTicket.removeOnTicketListener(ticketListener);
            currentTicket = Ticket;
            if (currentTicket != null)
                currentTicket.addOnTicketListener(ticketListener);
            if (currentMode == Mode.salesProducts) {
                refreshProductUnits();
                bindKitchenOrder();
            }
        }
    }

    /**
     * Does nothing when the level is unchanged. The adapter gets both the new and the old level so
     * it can re-price tiles. Modes other than salesProducts only store the new value, and the next
     * grid load uses it.
     */
    public void setCurrentPriceLevel(String PriceLevel) {
        if (!pBasics.isEquals(currentPriceLevel,PriceLevel)) {
            String oldPriceLevel = currentPriceLevel;
            currentPriceLevel = PriceLevel;
            if (currentMode==Mode.salesProducts) {
                if (productsAdapter!=null) {
                    productsAdapter.updateProductsForPriceLevel(currentDepartment,currentPriceLevel,oldPriceLevel,false);
                    productsAdapter.setCurrentPriceLevel(currentPriceLevel);
                }
                refreshProductUnits();
                bindKitchenOrder();
            }
        }
    }

    /**
     * Changes one tile's shown price. It applies only while the sales grid is the active panel.
     */
    public void setCurrentPriceForSingleProduct(String ProductCode, double amount) {
        if (currentMode==Mode.salesProducts) {
            if (productsAdapter!=null) productsAdapter.setCurrentPriceForSingleProduct(ProductCode,amount);
        }
    }

    /**
     * Reloads the current family on page 1, or on the last page when goToEnd is true.
     */
    public void refreshCurrentSelection(boolean goToEnd) {
        moveFamilySelection(goToEnd,1);
    }

    /**
     * Reinitialises the department cache before reloading, so newly created or changed departments
     * and products are picked up.
     */
    public void invalidateCurrentSelection(boolean goToEnd) {
        cPersistDepartments.initialize();
        moveFamilySelection(goToEnd,1);
    }

    /**
     * Reloads departments and favourites into this component's families grid and into the shared
     * families adapter held by cMainObject, then reloads products. When the favourites marker is
     * selected but favourites are now empty, it moves to the first department. Large screens also
     * clear the remembered department first.
     */
    public void refreshFavorites() {
        cPersistDepartments.initialize();
        familiesAdapter.refreshContent();

        cMainObject.INSTANCE.getVentaFamiliasAdapter().RefreshElements();
        cMainObject.INSTANCE.getVentaFamiliasAdapter().notifyDataSetInvalidated();

        moveFamilySelection(false,1);
        if (!pBasics.isPlus8Inch()) {
            if (pBasics.isEquals(currentFamily, "*****") && !cPersistDepartments.favoritesHasContent() && (cPersistDepartments.getLength() > 0))
                executeFamiliaSeleccion(cPersistDepartments.getDepartments().get(0).codigo);
        } else {
            if (pBasics.isEquals(currentFamily, "*****") && !cPersistDepartments.favoritesHasContent() && (cPersistDepartments.getLength() > 0)) {
                familiesAdapter.resetDepartmentSelected();
                executeFamiliaSeleccion(cPersistDepartments.getDepartments().get(0).codigo);
            }
        }
    }

    /**
     * The favourites marker with no favourites becomes the first department's code. Outside kiosk
     * mode the code is used as is. In kiosk mode with at most one department, the first
     * department's code is forced instead; if reading it throws, for example with no departments,
     * the given code is used.
     */
    public void executeFamiliaSeleccion(String familyCode) {
        if (pBasics.isEquals("*****", familyCode) && !cPersistDepartments.favoritesHasContent() && (cPersistDepartments.getLength() > 0))
            familyCode = cPersistDepartments.getDepartments().get(0).codigo;

        if (!cMainObject.INSTANCE.getCurrentPragma().isKiosk) {
            currentFamily = familyCode;
            moveFamilySelection(false,1);
            return;
        }

        if (cPersistDepartments.getLength() <= 1) {
            try {
                currentFamily = cPersistDepartments.getCode(0);
            } catch (Exception e) {
                currentFamily = familyCode;
            }
        } else currentFamily = familyCode;
        moveFamilySelection(false,1);
    }

    public void executeFamiliaSeleccion() {
        moveFamilySelection(false,1);
    }

    public void refreshCurrentProductPage() {
        if (productsAdapter != null) {
            productsAdapter.refreshCurrentPage();
        }
    }

    /**
     * Reloads the current family on the page it is showing, and falls back to page 1 when that
     * page no longer exists.
     */
    public void refreshCurrentSelectionNoMove() {
        int page = 1;
        if (productsAdapter != null) page = productsAdapter.getCurrentPage();
        moveFamilySelection(false,page);
    }

    private void navigateFamily(boolean goToEnd) {
        moveFamilySelection(goToEnd,1);
    }

    private void navigateAdditionalGroup(boolean goToEnd) {
        moveAdditionalGroupSelection(goToEnd,1);
    }

    public Mode getCurrentMode() {
        return currentMode;
    }

    public String getCurrentFamily() {
        return currentFamily;
    }

    public void setSalesComponentCallback(ISalesComponentCallback cb) {
        salesCallback = cb;
    }

    public void setScaleUsersCallback(IScaleUsersCallback cb) {
        scaleUsersCallback = cb;
    }

    public void setKitchenOrdersCallback(IKitchenOrdersCallback cb)  {
        kitchenOrdersCallback = cb;
    }

    /**
     * Switches to the pack editor for Line. It stores the real ticket, header and line, and loads
     * the groups for ArticleCode. It builds packTicket with a listener that refreshes group
     * completion and units, and selects the first group that can take items. onReady then receives
     * packTicket, and any forced items are added after that.
     */
    public void activatePackSales(cTicketView TicketView,sdTicket Ticket, sdTicketHeader Header, sdTicketLine Line, String ArticleCode, boolean isNewLine, IPacksCallback callback) {
        currentMode = Mode.packs;
        isNewPackLine = isNewLine;
        // Both orientations hide and show the same panels. The orientation only changed how the
        // panels were laid out.
        if (isDisplayPortrait()) {
            salesPanel.setVisibility(View.GONE);
            additionalPanel.setVisibility(View.GONE);
            packsPanel.setVisibility(View.VISIBLE);
        } else {
            salesPanel.setVisibility(View.GONE);
            additionalPanel.setVisibility(View.GONE);
            packsPanel.setVisibility(View.VISIBLE);
        }

        ticketView = TicketView;
        currentTicket = Ticket;
        currentHeader = Header;
        packLine = Line;
        currentArticleCode = ArticleCode;
        packsCallback = callback;

        // The pack units are truncated to an int for the group adapter, so 2.7 units are passed as
        // 2.
        packGroupsAdapter.refreshContent(ArticleCode,languageIso, packLine.getUnidades().intValue());

        packTicket = buildPackTicket();
        // A new listener is attached to each new packTicket. It uses the same frozen and mode
        // checks as ticketListener.
        packTicket.addOnTicketListener(new sdTicket.OnTicketListener(){

            @Override
            public void onLineAdded(sdTicketLine line) {

            }

            @Override
            public void onPaymentAdded(sdTicketPayment line) {

            }

            @Override
            public void onInfoExtraAdded(sdTicketInfoExtra line) {

            }

            @Override
            public void onTicketChanged(sdTicket ticket) {
                if (currentMode==Mode.packs && (!frozen)) {
                    refreshPackCompletion();
                    refreshPackUnits();
                }
            }
        });

        // A group is selected before onReady, so the caller already sees a group in place.
        // preCreateForcedItems runs last because it adds products through ticketView, which may
        // change the selected group.
        selectNextPackGroup();

        if (packsCallback!=null) packsCallback.onReady(packTicket);

        preCreateForcedItems(packTicket);
    }

    private void refreshPackCompletion() {
        if (packTicket != null) {
            ArrayList<cSalesFamiliesAdapterItemSimple> salesFamiliesAdapterItems = packGroupsAdapter.getItems();
            if (salesFamiliesAdapterItems != null) {
                for (cSalesFamiliesAdapterItemSimple simple : salesFamiliesAdapterItems) {
                    simple.setIsPackCompleted(cPersistFullPacks.isPackGroupMaxComplete(packTicket, packTicket.GetLineasTicket().get(0), simple.getCodigo()));
                }
            }
        }
    }

    private void refreshPackUnits() {
        if (packTicket != null) {
            ArrayList<cSalesFamiliesAdapterItemSimple> salesFamiliesAdapterItems = packGroupsAdapter.getItems();
            if (salesFamiliesAdapterItems != null) {
                for (cSalesFamiliesAdapterItemSimple simple : salesFamiliesAdapterItems) {
                    double units = 0.0;
                    synchronized (packTicket.lineasLockObject) {
                        for (sdTicketLine linea : packTicket.GetLineasTicket()) {
                            if (packTicket.GetLineasTicket().get(0).getLinea().equals(linea.getPerteneceA())) {
                                if ("A".equals(linea.getEstado())) {
                                    if (pBasics.isEquals(linea.getGrupoPack(), simple.getCodigo())) {
                                        units += linea.getUnidades();
                                    }
                                }
                            }
                        }

                        // The product tiles belong to packGroupCode only, so per-product units and
                        // prices are recalculated just for the selected group's tile.
                        if (pBasics.isEquals(packGroupCode, simple.getCodigo())) {
                            for (cSalesProductsAdapterItemSimple productItem : packProductsAdapter.getItems()) {
                                double unidadesProducto = 0.0;

                                for (sdTicketLine linea : packTicket.GetLineasTicket()) {
                                    if (packTicket.GetLineasTicket().get(0).getLinea().equals(linea.getPerteneceA())) {
                                        if ("A".equals(linea.getEstado())) {
                                            if (pBasics.isEquals(linea.getGrupoPack(), simple.getCodigo())) {
                                                if (pBasics.isEquals(linea.getCodigoArticulo(), productItem.getCodigo())) {
                                                    unidadesProducto += linea.getUnidades();
                                                }
                                            }
                                        }
                                    }
                                }
                                if (productItem.getUnits() != unidadesProducto)
                                    productItem.setUnits(unidadesProducto);

                                // A failed price recalculation keeps the tile's previous price.
                                try {
                                    Double productNewPrice = packProductsAdapter.recalculateGroupProductPrice(packLine.getCodigoArticulo(), packGroupCode, productItem.getCodigo(), units, productItem.getPriceValue());
                                    if (!pBasics.isEquals(productItem.getPriceValue(), productNewPrice))
                                        productItem.setPriceValue(productNewPrice);
                                } catch (Exception ignored) {
                                }
                            }
                        }
                    }
                    if (simple.getCurrentUnits() != units) simple.setCurrentUnits(units);
                }
            }
        }
    }

    /**
     * Opens the supplements or modifiers editor for Line. When it is called from the pack editor,
     * the pack's header, line and article are saved first, so activatePackSales() can return to
     * the same pack. The pack article is saved because currentArticleCode is overwritten below
     * with the product being edited.
     */
    public void activateAdditionalSales(sdTicketHeader Ticket, sdTicketLine Line, String ArticleCode, cAdditionalGroupsTableAdapter.AdditionalGroupSalesSection Section,IAdditionalCallback callback) {
        previousMode = currentMode;
        if (previousMode==Mode.packs) {
            savedHeader = currentHeader;
            savedLine = packLine;
            savedArticleCode = currentArticleCode;
        }

        currentMode = Mode.supplementsAndModifiers;
        additionalCallback = callback;

        if (isDisplayPortrait()) {
            salesPanel.setVisibility(View.GONE);
            additionalPanel.setVisibility(View.VISIBLE);
            packsPanel.setVisibility(View.GONE);
        } else {
            salesPanel.setVisibility(View.GONE);
            additionalPanel.setVisibility(View.VISIBLE);
            packsPanel.setVisibility(View.GONE);
        }

        currentHeader = Ticket;
        additionalLine = Line;
        currentArticleCode = ArticleCode;
        // The group adapter is told the product before choosing a section, so the groups it shows
        // are that product's.
        additionalGroupsAdapter.setCurrentProductCode(ArticleCode);

        switch(Section) {
            case Supplements:
                additionalGroupsAdapter.showSupplements();
                break;
            case Modifiers:
                additionalGroupsAdapter.showModifiers();
                break;
        }
    }

    /**
     * A group is selectable when it has no definition. A definition with jumpUnits of 0 makes the
     * group never selectable. Otherwise the group is selectable until packTicket has raised its
     * jump for the group.
     */
    private boolean canSelectPackGroup(String group) {
        cPersistFullPacks.cPackDefinition.cPackDefinitionElement definitionElement = cPersistFullPacks.getPackDefinitionElement(packLine.getTipoPack(), group);
        if (definitionElement != null) {
            if (definitionElement.jumpUnits==0) return false;

            return !cPersistFullPacks.isPackGroupJumpRaised(packTicket, packTicket.GetLineaTicket(0), group);
        }
        return true;
    }

    /**
     * An invalid position is silently ignored, so the selection stays where it was.
     */
    private void selectPackGroupAt(int position) {
        try {
            String group = (String) packGroupsAdapter.getItem(position);
            packGroupsAdapter.setCurrentGroup(group);
        } catch (Exception ignored) {
        }
    }

    /**
     * Picks the first selectable group from the start. If none is selectable, it falls back to the
     * first group, so a group stays selected whenever any exist.
     */
    private void selectNextPackGroup() {
        for (int x = 0; x < packGroupsAdapter.getCount(); x++) {
            if (canSelectPackGroup((String) packGroupsAdapter.getItem(x))) {
                selectPackGroupAt(x);
                return;
            }
        }

        if (packGroupsAdapter.getCount() > 0)
            selectPackGroupAt(0);
    }

    /**
     * Moves to the next selectable group after the current one, wrapping round to the groups
     * before it. Example: groups G0, G1, G2 with G1 current and G2 not selectable gives G0. A
     * group whose jumpUnits exceed maxUnits never moves the selection. With no definition, or no
     * selectable group, it falls back to the next position, and it stays put at the end.
     */
    private void selectFollowingPackGroup() {
        int currentPosition = packGroupsAdapter.getSelectedPosition();

        cPersistFullPacks.cPackDefinition.cPackDefinitionElement definitionElement = cPersistFullPacks.getPackDefinitionElement(packLine.getTipoPack(), (String) packGroupsAdapter.getItem(currentPosition));
        if (definitionElement != null) {
            if (definitionElement.jumpUnits>definitionElement.maxUnits) return;

            for (int x = currentPosition + 1; x < packGroupsAdapter.getCount(); x++) {
                if (canSelectPackGroup((String) packGroupsAdapter.getItem(x))) {
                    selectPackGroupAt(x);
                    return;
                }
            }

            for (int x = 0; x < currentPosition; x++) {
                if (canSelectPackGroup((String) packGroupsAdapter.getItem(x))) {
                    selectPackGroupAt(x);
                    return;
                }
            }
        }

        currentPosition = currentPosition + 1;
        if (currentPosition < packGroupsAdapter.getCount()) {
            selectPackGroupAt(currentPosition);
        }
    }

    /**
     * Detaches the ticket listener and closes and releases every adapter. The views stay in the
     * container, and building again needs a new createVisualComponent call.
     */
    public void closeView() {
        if (currentTicket!=null) currentTicket.removeOnTicketListener(ticketListener);

        if (familiesAdapter != null) {
            familiesAdapter.Close();
            familiesAdapter = null;
        }

        if (productsAdapter!=null) {
            productsAdapter.Close();
            productsAdapter = null;
        }

        if (additionalGroupsAdapter!=null) {
            additionalGroupsAdapter.Close();
            additionalGroupsAdapter = null;
        }

        if (additionalOptionsAdapter != null) {
            additionalOptionsAdapter.Close();
            additionalOptionsAdapter = null;
        }

        if (packGroupsAdapter != null) {
            packGroupsAdapter.Close();
            packGroupsAdapter = null;
        }

        if (packProductsAdapter != null) {
            packProductsAdapter.Close();
            packProductsAdapter = null;
        }
    }

    /**
     * Sets each pack product tile to the active units of that product under the master line, in
     * any group. refreshPackUnits then narrows the count to the selected group for that group's
     * tiles.
     */
    private void fireRequestForUpgradeProductUnits() {
        if (packTicket != null) {
            ArrayList<cSalesProductsAdapterItemSimple> salesProductsAdapterItems = packProductsAdapter.getItems();
            double units;
            if (salesProductsAdapterItems != null) {
                for (cSalesProductsAdapterItemSimple simple : salesProductsAdapterItems) {
                    units = 0.0;
                    synchronized (packTicket.lineasLockObject) {
                        for (sdTicketLine linea : packTicket.GetLineasTicket()) {
                            if (packTicket.GetLineasTicket().get(0).getLinea().equals(linea.getPerteneceA())) {
                                if ("A".equals(linea.getEstado())) {
                                    if (pBasics.isEquals(linea.getCodigoArticulo(), simple.getCodigo()))
                                        units += linea.getUnidades();
                                }
                            }
                        }
                    }
                    if (simple.getUnits()!=units) simple.setUnits(units);
                }
            }
        }
    }

    /**
     * Moves the header back to the top end, and puts the families, additional-groups and
     * pack-groups columns back on the left with their content to the right. Both grid adapters are
     * then told they are no longer reversed.
     */
    public void setNormalScreen() {
        if (!this.normalScreen) {
            if (fpConfigData.isScaleModelEnabled()) {
                RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT
                );
                params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params1.addRule(RelativeLayout.ALIGN_PARENT_END);
                params1.setMargins(pBasics.DPtoPixels(20), 0, 0, pBasics.DPtoPixels(8));
                scaleUsers.setLayoutParams(params1);
            } else {
                RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT
                );
                params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params1.addRule(RelativeLayout.ALIGN_PARENT_END);
                params1.setMargins(pBasics.DPtoPixels(20), 0, 0, pBasics.DPtoPixels(8));
                kitchenOrder.setLayoutParams(params1);
            }
            RelativeLayout.LayoutParams famLayoutParams = new RelativeLayout.LayoutParams(
                    pBasics.DPtoPixels(SALES_PANEL_LANDSCAPE_WIDTH_DP),
                    RelativeLayout.LayoutParams.MATCH_PARENT
            );
            famLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            familiesLayout.setLayoutParams(famLayoutParams);

            RelativeLayout.LayoutParams prodLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
            );
            prodLayoutParams.addRule(RelativeLayout.RIGHT_OF, familiesLayout.getId());
            productsLayout.setLayoutParams(prodLayoutParams);
            productsLayout.setPadding(pBasics.DPtoPixels(5),0,0,0);

            famLayoutParams = new RelativeLayout.LayoutParams(
                    pBasics.DPtoPixels(SALES_PANEL_LANDSCAPE_WIDTH_DP),
                    RelativeLayout.LayoutParams.MATCH_PARENT
            );
            famLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            additionalGroupsLayout.setLayoutParams(famLayoutParams);

            prodLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
            );
            prodLayoutParams.addRule(RelativeLayout.RIGHT_OF, additionalGroupsLayout.getId());
            additionalContent.setPadding(pBasics.DPtoPixels(5), 0, 0, 0);
            additionalContent.setLayoutParams(prodLayoutParams);

            famLayoutParams = new RelativeLayout.LayoutParams(
                    pBasics.DPtoPixels(SALES_PANEL_LANDSCAPE_WIDTH_DP),
                    RelativeLayout.LayoutParams.MATCH_PARENT
            );
            famLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            packGroupsLayout.setLayoutParams(famLayoutParams);

            prodLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
            );
            prodLayoutParams.addRule(RelativeLayout.RIGHT_OF, packGroupsLayout.getId());
            packContent.setPadding(pBasics.DPtoPixels(5),0,0,0);
            packContent.setLayoutParams(prodLayoutParams);

            familiesAdapter.setReverse(false);
            additionalGroupsAdapter.setReverse(false);

            normalScreen = true;
        }
    }
    /**
     * The mirror of setNormalScreen. The header moves to the top start, and each fixed column goes
     * to the right with its content to its left.
     */
    public void setReverseScreen() {
        if (normalScreen) {
            if (fpConfigData.isScaleModelEnabled()) {
                RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT
                );
                params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params1.addRule(RelativeLayout.ALIGN_PARENT_START);
                params1.setMargins(0, 0, pBasics.DPtoPixels(20), pBasics.DPtoPixels(8));
                scaleUsers.setLayoutParams(params1);
            } else {
                RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT
                );
                params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params1.addRule(RelativeLayout.ALIGN_PARENT_START);
                params1.setMargins(0, 0, pBasics.DPtoPixels(20), pBasics.DPtoPixels(8));
                kitchenOrder.setLayoutParams(params1);
            }
            RelativeLayout.LayoutParams famLayoutParams = new RelativeLayout.LayoutParams(
                    pBasics.DPtoPixels(SALES_PANEL_LANDSCAPE_WIDTH_DP),
                    RelativeLayout.LayoutParams.MATCH_PARENT
            );
            famLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            familiesLayout.setLayoutParams(famLayoutParams);

            RelativeLayout.LayoutParams prodLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
            );
            prodLayoutParams.addRule(RelativeLayout.LEFT_OF, familiesLayout.getId());
            productsLayout.setLayoutParams(prodLayoutParams);
            productsLayout.setPadding(0, 0,5,0);

            famLayoutParams = new RelativeLayout.LayoutParams(
                    pBasics.DPtoPixels(SALES_PANEL_LANDSCAPE_WIDTH_DP),
                    RelativeLayout.LayoutParams.MATCH_PARENT
            );
            famLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            additionalGroupsLayout.setLayoutParams(famLayoutParams);

            prodLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
            );
            prodLayoutParams.addRule(RelativeLayout.LEFT_OF, additionalGroupsLayout.getId());
            additionalContent.setPadding(0, 0, 5, 0);
            additionalContent.setLayoutParams(prodLayoutParams);

            famLayoutParams = new RelativeLayout.LayoutParams(
                    pBasics.DPtoPixels(SALES_PANEL_LANDSCAPE_WIDTH_DP),
                    RelativeLayout.LayoutParams.MATCH_PARENT
            );
            famLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            packGroupsLayout.setLayoutParams(famLayoutParams);

            prodLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
            );
            prodLayoutParams.addRule(RelativeLayout.LEFT_OF, packGroupsLayout.getId());
            packContent.setPadding(0, 0, 5, 0);
            packContent.setLayoutParams(prodLayoutParams);

            familiesAdapter.setReverse(true);
            additionalGroupsAdapter.setReverse(true);

            normalScreen = false;
        }
    }

    public void activatePreviousMode() {
        switch (previousMode) {
            case packs:
                activatePackSales();
                if (cPersistFullPacks.isPackMinComplete(packTicket,packTicket.GetLineasTicket().get(0))) {
                    packTicket.GetLineasTicket().get(0).setIsPackComplete(true);
                    savePackTicketLines();
                    if (packsCallback!=null) packsCallback.onCompleted(true);
                    activateRegularSales();
                }
                break;
            case salesProducts:
            default:
                activateRegularSales();
                break;
        }
    }

    /**
     * Restores the pack saved by activateAdditionalSales. It is only meaningful after that call
     * recorded savedHeader, savedLine and savedArticleCode. The product grid is rebuilt for
     * packGroupCode, which the additional editor does not change.
     */
    public void activatePackSales() {
        currentHeader = savedHeader;
        packLine = savedLine;
        currentArticleCode = savedArticleCode;

        if (isDisplayPortrait()) {
            salesPanel.setVisibility(View.GONE);
            additionalPanel.setVisibility(View.GONE);
            packsPanel.setVisibility(View.VISIBLE);
        } else {
            salesPanel.setVisibility(View.GONE);
            additionalPanel.setVisibility(View.GONE);
            packsPanel.setVisibility(View.VISIBLE);
        }
        currentMode = Mode.packs;

        setPackGroup();
    }

    /**
     * The only place that makes salesPanel visible. Both orientations show the same panel.
     */
    public void activateRegularSales() {
        if (isDisplayPortrait()) {
            salesPanel.setVisibility(View.VISIBLE);
            additionalPanel.setVisibility(View.GONE);
            packsPanel.setVisibility(View.GONE);
        } else {
            salesPanel.setVisibility(View.VISIBLE);
            additionalPanel.setVisibility(View.GONE);
            packsPanel.setVisibility(View.GONE);
        }
        currentMode = Mode.salesProducts;
    }

    /**
     * Clears the freeze. With needsRefresh, it runs the recount that the listeners skipped, for
     * whichever of the sales or pack modes is active.
     */
    public void unfreeze(boolean needsRefresh) {
        this.frozen = false;
        if (needsRefresh) {
            if (currentMode==Mode.salesProducts)
                refreshProductUnits();
            if (currentMode==Mode.packs) {
                refreshPackCompletion();
                refreshPackUnits();
            }
        }

    }
    public void freeze() {
        this.frozen = true;
    }

    /**
     * Empty in scale mode, where there is no kitchen-order strip.
     */
    public String getActiveOrder() {
        if (kitchenOrder!=null)
            return kitchenOrder.getActiveOrder();
        else
            return "";
    }

    public void updateScaleUsers() {
        if (scaleUsers!=null)
            scaleUsers.updateEmployees();
    }

    /**
     * Shows the products of packGroupCode for the current pack. The adapter is created on the
     * first call and moved to the new group afterwards. Unit badges are refreshed right after the
     * adapter is created or moved. Page 1 is always shown.
     */
    public void setPackGroup() {
        if (packProductsAdapter == null) {
            packProductsAdapter = new cSalesProductsTableAdapter(getContext(), currentArticleCode, packGroupCode, currentPriceLevel, languageIso);

            fireRequestForUpgradeProductUnits();
            refreshPackUnits();

            packProductsAdapter.setImagesVisibility(showImages);
            if (pBasics.isPlus8Inch() || (pBasics.isLandscapeCashRegister())) packProductsAdapter.setDimensions(gridColumns, gridRows, packProductsLayout);
            else packProductsAdapter.setDimensions(gridColumns, gridRows-1, packProductsLayout);

        } else {
            packProductsAdapter.MoveToNewGroup(currentArticleCode, packGroupCode,currentPriceLevel,languageIso);

            fireRequestForUpgradeProductUnits();
            refreshPackUnits();
        }
        packProductsAdapter.setOnElementSelected(new cGenericTableAdapter.OnElementSelected() {
            @Override
            public void onClick(Object view, Object Id, Object element) {
                // Each tap adds one unit with the sign of the pack's units: 1 for a positive pack,
                // -1 for a negative one, and 0 when the pack has 0 units.
                double cantidad = packLine.getUnidades() < 0.0 ? -1.0 : 0.0;
                if (packLine.getUnidades() > 0.0) {
                    cantidad = 1.0;
                }
                if (packLine.getUnidades() == 0.0) {
                    cantidad = 0.0;
                }

                if (fpConfigData.isScaleModelEnabled())
                    addPackProduct(packTicket, (String) Id,cantidad, null, "");
                else
                    addPackProduct(packTicket,(String) Id, cantidad, null, kitchenOrder.getActiveOrder());
            }

            @Override
            public void onLongClick(Object view, Object id, Object element) {

            }

            @Override
            public void onCreateClick(Object element) {

            }
        });
        packProductsAdapter.setPage(1);
    }

    /**
     * Always closes and recreates the product adapter. Rows are reduced by one on anything but a
     * large screen; landscape registers get no exception here.
     */
    public void setPackGroupLegacy() {
        if (packProductsAdapter != null) {
            packProductsAdapter.Close();
            packProductsAdapter = null;
        }
        packProductsAdapter = new cSalesProductsTableAdapter(getContext(), currentArticleCode, packGroupCode, currentPriceLevel, languageIso);

        fireRequestForUpgradeProductUnits();
        refreshPackUnits();

        packProductsAdapter.setImagesVisibility(showImages);
        if (pBasics.isPlus8Inch()) packProductsAdapter.setDimensions(gridColumns, gridRows, packProductsLayout);
        else packProductsAdapter.setDimensions(gridColumns, gridRows-1, packProductsLayout);

        packProductsAdapter.setOnElementSelected(new cGenericTableAdapter.OnElementSelected() {
            @Override
            public void onClick(Object view, Object Id, Object element) {
                double cantidad = packLine.getUnidades() < 0.0 ? -1.0 : 0.0;

                if (packLine.getUnidades() > 0.0) {
                    cantidad = 1.0;
                }

                if (packLine.getUnidades() == 0.0) {
                    cantidad = 0.0;
                }

                if (fpConfigData.isScaleModelEnabled())
                    addPackProduct(packTicket, (String) Id,cantidad, null, "");
                else
                    addPackProduct(packTicket,(String) Id, cantidad, null, kitchenOrder.getActiveOrder());
            }

            @Override
            public void onLongClick(Object view, Object id, Object element) {

            }

            @Override
            public void onCreateClick(Object element) {

            }
        });
        packProductsAdapter.setPage(1);
    }

    public void selectPackGroupByCode(String packGroupCode) {
        this.packGroupCode = packGroupCode;

        setPackGroup();
    }

    /**
     * Adds the pack's forced products only when packTicket has no type "3" children yet, so an
     * existing pack being reopened is not filled twice. Each forced product goes into its listed
     * group with the pack line's units. The traga flag is true, so group selection afterwards
     * restarts from the first selectable group.
     */
    public void preCreateForcedItems(sdTicket TicketTmp) {
        synchronized (TicketTmp.lineasLockObject) {
            for (sdTicketLine line : TicketTmp.GetLineasTicket()) {
                if (pBasics.isEquals(line.getPerteneceA(), TicketTmp.GetLineasTicket().get(0).getLinea()) && pBasics.isEquals(line.getTipo(), "3")) {
                    return;
                }
            }
        }

        precreateElements = cPersistFullPacks.getPrecreateElements(packLine.getCodigoArticulo());
        if (precreateElements!=null) {
            if (precreateElements.size()>0) {
                for (cPersistFullPacks.cPrecreateElement element: precreateElements) {
                    addPackProduct(TicketTmp,element.CodigoProducto,packLine.getUnidades(),null,null,element.Grupo,"",true);
                }
            }
        }
    }

    /**
     * Reassigned on every preCreateForcedItems call.
     */
    private ArrayList<cPersistFullPacks.cPrecreateElement> precreateElements;

    /**
     * The temporary ticket copies only the tariff from the real ticket's header. Every line is
     * added by createPackTicketLines.
     */
    private sdTicket buildPackTicket() {
        sdTicket tickettmp = new sdTicket();
        if (currentTicket!=null)
            tickettmp.GetCabecera().setTarifa(currentTicket.GetCabecera().getTarifa());

        createPackTicketLines(tickettmp);
        return tickettmp;
    }

    public void createPackTicketLines(sdTicket TicketTmp) {
        TicketTmp.Freeze();
        sdTicketLine newLineaTicket = TicketTmp.AddLineaTicket();

        duplicateLine(packLine,newLineaTicket);

        newLineaTicket.setPerteneceA(-1);
        newLineaTicket.setLinea(0);

        if (currentTicket != null) {
            synchronized (currentTicket.lineasLockObject) {
                for (sdTicketLine lin : currentTicket.GetLineasTicket()) {

                    if (pBasics.isEquals(lin.getPerteneceA(), packLine.getLinea()) && (pBasics.isEquals(lin.getTipo(), "3"))) {
                        sdTicketLine childLineaTicket = TicketTmp.AddLineaTicket();

                        duplicateLine(lin,childLineaTicket);

                        childLineaTicket.setLinea(TicketTmp.GetLineasTicket().size() - 1);
                        childLineaTicket.setPerteneceA(newLineaTicket.getLinea());
                    }
                }
            }
        }

        // Initialize runs while the ticket is still frozen, and UnFreeze only afterwards.
        TicketTmp.Initialize();
        TicketTmp.UnFreeze();
    }

    /**
     * Adds to the currently selected group, as a normal tap rather than a forced item.
     */
    public void addPackProduct(sdTicket t,String Codigo, Double Cantidad, String tagcocina, String ordencocina) {
        addPackProduct(t,Codigo,Cantidad,tagcocina,ordencocina,packGroupCode,packGroupName,false);
    }

    /**
     * Adds a product as a child of packTicket's master line through ticketView, then decides where
     * group selection goes. When the group reaches its maximum, its tile is marked complete. The
     * selection then moves on while the pack as a whole, or its minimum, is unmet. Otherwise the
     * master is marked complete and editing ends. Reaching a group's jump also moves the
     * selection. traga chooses the first selectable group; a normal tap chooses the next one.
     */
    public void addPackProduct(sdTicket t,String Codigo, Double Cantidad, String tagcocina, String ordencocina, String grupopack, String grupodescripcion, boolean traga) {
        if (t!=null) {
            cTicketView.InfoPackChildren infopackchildren = ticketView.new InfoPackChildren();
            infopackchildren.grupopack = grupopack;
            infopackchildren.grupopacknombre = grupodescripcion;
            infopackchildren.lineamaster = t.GetLineasTicket().get(0);
            infopackchildren.codigopack = t.GetLineasTicket().get(0).getTipoPack();
            cPersistProducts.cArticulo theArticulo;
            // Without a language, the product comes from the pack-group product data. With one, a
            // product is generated for that language.
            if (languageIso == -1)
                theArticulo = cPersistFullPacks.getPackGroupProductAsArticulo(Codigo);
            else
                theArticulo = cPersistProducts.generateProduct(Codigo, languageIso);
            ticketView.AddProductoGeneric(Codigo, Cantidad, tagcocina, infopackchildren, null, theArticulo, ordencocina, new cTicketView.iProductGenericAdded() {
                @Override
                public void completed(boolean added, sdTicketLine lineaAdded) {
                    if (added) {
                        fireRequestForUpgradeProductUnits();
                        refreshPackUnits();
                        if (cPersistFullPacks.isPackGroupMaxComplete(t, infopackchildren.lineamaster, infopackchildren.grupopack)) {
                            markSelectedPackComplete();
                            if (!cPersistFullPacks.isPackComplete(t, infopackchildren.lineamaster)) {
                                if (traga) {
                                    selectNextPackGroup();
                                } else {
                                    selectFollowingPackGroup();
                                }
                            } else {
                                if (!cPersistFullPacks.isPackMinComplete(t, infopackchildren.lineamaster)) {
                                    if (traga) {
                                        selectNextPackGroup();
                                    } else {
                                        selectFollowingPackGroup();
                                    }
                                } else {
                                    t.GetLineasTicket().get(0).setIsPackComplete(true);
                                    // A product with mandatory modifiers or supplements keeps the
                                    // pack open. activatePreviousMode then saves it on return from
                                    // the additional editor once the minimum is met.
                                    if (!theArticulo.modificadoresobligatorios && !theArticulo.suplementosobligatorios) {
                                        finishPackEditing();
                                    }
                                }
                            }
                        } else if (cPersistFullPacks.isPackGroupJumpRaised(t, infopackchildren.lineamaster, infopackchildren.grupopack)) {
                            if (traga) {
                                selectNextPackGroup();
                            } else {
                                selectFollowingPackGroup();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Marks the selected group's tile complete straight away. refreshPackCompletion would
     * otherwise only update it on the next ticket change.
     */
    private void markSelectedPackComplete() {
        if (packTicket != null && packGroupCode != null) {
            ArrayList<cSalesFamiliesAdapterItemSimple> salesFamiliesAdapterItems = packGroupsAdapter.getItems();
            if (salesFamiliesAdapterItems != null) {
                for (cSalesFamiliesAdapterItemSimple simple : salesFamiliesAdapterItems) {
                    if (pBasics.isEquals(packGroupCode, simple.getCodigo())) {
                        simple.setIsPackCompleted(true);
                    }
                }
            }
        }
    }

    /**
     * Runs the same steps as a successful Accept: merge, report success, return to regular sales.
     */
    private void finishPackEditing() {
        savePackTicketLines();

        if (packsCallback!=null) packsCallback.onCompleted(true);
        activateRegularSales();
    }

    public String getCurrentPriceLevel() {
        return currentPriceLevel;
    }

    /**
     * Releases nothing. Adapter and listener cleanup happens in closeView.
     */
    public void destroy() {

    }

    /**
     * Changes the image setting on every product-style adapter and redraws each one on its current
     * page. Nothing happens when the setting is unchanged.
     */
    public void setImagesVisibility(boolean visible) {
        if (showImages!=visible) {
            showImages = visible;
            if (familiesAdapter!=null) {
                familiesAdapter.setImagesVisibility(visible);
                familiesAdapter.setPage(familiesAdapter.currentPage);
            }

            if (productsAdapter != null) {
                productsAdapter.setImagesVisibility(showImages);
                productsAdapter.setPage(productsAdapter.currentPage);
            }

            if (additionalOptionsAdapter != null) {
                additionalOptionsAdapter.setImagesVisibility(showImages);
                additionalOptionsAdapter.setPage(additionalOptionsAdapter.currentPage);
            }

            if (packProductsAdapter != null) {
                packProductsAdapter.setImagesVisibility(showImages);
                packProductsAdapter.setPage(packProductsAdapter.currentPage);
            }

        }
    }

    public interface IScaleUsersCallback {
        void onScaleUserSelected(String userCode);
        void onScaleUserLongSelected(String userCode);
    }

    public interface IKitchenOrdersCallback {
        void onSelect(String orderCode);
        void onSendToProduction(String orderCode);
    }

    /**
     * Receives sales taps. onProductSelect carries the active kitchen order, or an empty string in
     * scale mode.
     */
    public interface ISalesComponentCallback {
        void onFamilySelect(String familyCode);

        void onProductSelect(String articleCode, cPersistProducts.cArticulo article,String activeorder);
        void onProductLongSelect(cSalesProductsAdapterItem view,cPersistProducts.cArticulo article);
        void onCreateProduct(String familyCode);
    }

    /**
     * onReady receives the temporary pack ticket before forced items are added. onCompleted(true)
     * follows a merge into the real ticket, and onCompleted(false) follows a discard.
     */
    public interface IPacksCallback {
        void onReady(sdTicket packTicket);
        void onCompleted(boolean acceptedChanges);
    }

    /**
     * Fires on both Cancel and Accept in the additional editor, before the previous mode is
     * restored.
     */
    public interface IAdditionalCallback {
        void onCompleted();
    }

    /**
     * Returns the context given to the constructor. Every view and adapter in the file is created
     * with it.
     */
    public Context getContext() {
        return context;
    }
}
