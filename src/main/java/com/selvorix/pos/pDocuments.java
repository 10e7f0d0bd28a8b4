/*
 * Shows a documents menu screen with two pages of buttons, purchase documents and stock documents,
 * and opens the chosen document in pDocumentsLauncher. Buttons are described as fpEditor entries:
 * one hidden-tab container, and two tab pages that each hold a buttons grid. The component creator
 * turns these entries into views inside the body layout. A bottom navigation bar and the tab
 * container are kept on the same page by a listener on each side. A tap on a grid button looks the
 * button up by its code and sends the document's enum value to the launcher with request code 41.
 */
package com.selvorix.pos;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.fpActionBar;
import com.selvorix.base.components.fpEditGridViewRVItems;
import com.selvorix.base.components.fpEditTabComponent;
import com.selvorix.base.data.fpComponentCreator;
import com.selvorix.base.gateway.fpGatewayEditGridView;
import com.selvorix.base.gateway.fpGatewayEditTabComponent;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.pos.assist.GridLayoutSetter;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.selvorix.pos.components.scale.cScaleVisor;
import com.selvorix.pos.themes.api.cInterface;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;

public class pDocuments extends cGenericActivity {

    public static final String TAG = "pDocuments";
    public Context context;
    public LinearLayout bodyLayout;
    /**
     * Editor descriptions in build order, so the CONTAINER tab component is at index 0.
     * getPageActual and setPageActual rely on that, and findEditor returns the first entry whose
     * name matches.
     */
    public ArrayList<fpEditor> editors = new ArrayList<>();
    /**
     * Shared by both grids. selectedValue is the button code given to addItem, such as "CPP" or
     * "INV". That code is looked up again here to reach the enum stored as the item's extra info.
     */
    public fpGatewayEditGridView.OnControlSelectListener gridSelectListener =
            new fpGatewayEditGridView.OnControlSelectListener() {
                @Override
                public void onSelect(Object sender, Object selectedValue, boolean isKeyboardSelection, int position) {
                    fpEditGridViewRVItems.rvItem clickedItem = findButtonItem((String)selectedValue);
                    if (clickedItem != null) {
                        Intent intent = new Intent(context, pDocumentsLauncher.class);
                        Bundle b = new Bundle();
                        // The launcher receives the numeric value of the DocumentosPagesEnum that
                        // fillGridItems attached to the button. For example, tapping "CAC" sends
                        // the value of AlbaranesCompra.
                        intent.putExtra("LAUNCH", ((cCommon.DocumentosPagesEnum) clickedItem.getInfoExtra()).value());
                        // Request code 41 is what onActivityResult matches on when the launcher
                        // returns.
                        startActivityForResult(intent, 41);
                    }
                }

                @Override
                public void onLongSelect(Object sender, Object selectedValue, int position) {
                }
            };

    /**
     * Does nothing when no grid holds a button with this code.
     */
    private void setItemCaption(String button, String newCaption) {
        fpEditGridViewRVItems.rvItem buttonItem = findButtonItem(button);
        if (buttonItem!=null)
            buttonItem.setCaption(newCaption);
    }

    /**
     * Like setItemCaption, this silently ignores codes that findButtonItem cannot find.
     */
    private void setItemEnabled(String button, boolean newEnabled) {
        fpEditGridViewRVItems.rvItem buttonItem = findButtonItem(button);
        if (buttonItem!=null)
            buttonItem.setEnabled(newEnabled);
    }

    /**
     * Set in onCreate from the CODIGOINFORME extra. It becomes DocumentosPagesEnum.None's entry
     * when the extra is absent.
     */
    public cCommon.DocumentosPagesEnum DEFAULT_DOCUMENT;

    /**
     * Reads the page of the CONTAINER component, which is editors.get(0). Calling it before
     * buildEditors has created the components would fail.
     */
    public int getPageActual() {
        return ((fpGatewayEditTabComponent)editors.get(0).getComponentReference()).GetCurrentPage();
    }

    public void setPageActual(int pageActual) {
        ((fpGatewayEditTabComponent)editors.get(0).getComponentReference()).SetCurrentPage(pageActual);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        psCommon.INSTANCE.isExtendedLog();

        super.onCreate(savedInstanceState);
        this.context = this;
        // When the caller passes no code, the default is None's numeric value, which getByIndex
        // maps back to an enum entry.
        int codigo = getIntent().getIntExtra("CODIGOINFORME", cCommon.DocumentosPagesEnum.None.value());
        DEFAULT_DOCUMENT = cCommon.DocumentosPagesEnum.getByIndex(codigo);

        this.sHelpCaption = "AYUDA_DOCUMENTOS";
        this.sHelpBody = cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Documents);

        SetTitle(R.string.Documentos);
        // setScreenView builds the whole layout, editors included, before the action bar is set up
        // on the next line.
        setScreenView();
        this.SetActionBar();
    }

    @Override
    public void menuCreated() {

    }

    /**
     * Order matters here: the body layout must be found before buildEditors places components in
     * it, and the grids must exist before disableVavItem searches them.
     */
    private void setScreenView() {
        createContent(R.layout.fpos_documents, R.string.Documentos);
        ((LinearLayout)findViewById(R.id.layoutDocumentos)).setBackgroundColor(cInterface.getColorElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"activitybackgroundcolor",""));
        // The scale visor is shown with callbacks that ignore weight changes and product clears.
        computeScaleVisor((LinearLayout)findViewById(R.id.layout_scale_visor), cScaleVisor.ScaleVisorLocation.OtherScreen,null, new IScaleVisorActions() {
            @Override
            public void weightChanged() {

            }

            @Override
            public void clearScaleProduct() {

            }
        });

        LinearLayout menuCabecera=(LinearLayout)findViewById(R.id.menu_cabecera);
        MountCabecera(context, menuCabecera);
        bodyLayout = (LinearLayout)findViewById(R.id.documentos_body);
        // In forced full screen the navigation bar stops reacting to window insets and loses its
        // padding, so no system-bar space is reserved under it.
        if (pBasics.forceFullScreen()) {
            ((BottomNavigationView) findViewById(R.id.documents_navigation)).setOnApplyWindowInsetsListener(null);
            ((BottomNavigationView) findViewById(R.id.documents_navigation)).setPadding(0, 0, 0, 0);
        }
        ((BottomNavigationView) findViewById(R.id.documents_navigation)).setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Returning false for an unknown item tells BottomNavigationView not to show that
                // item as selected.
                boolean correct=true;
                switch (item.getItemId()) {
                    case R.id.page_purchases:
                        setPageActual(0);
                        break;
                    case R.id.page_inventory:
                        setPageActual(1);
                        break;
                    default:
                        correct=false;
                        break;
                }
                return correct;
            }
        });

        // ColorStateList uses the first state set that matches. The checked entry must come before
        // the unchecked one, or every item would take the unchecked color.
        int[][] states = new int[][] {
                new int[] { android.R.attr.state_checked },    // selected
                new int[] { -android.R.attr.state_checked }     // not selected
        };

        int[] colors = new int[] {
                cInterface.getColorElement(psCommon.currentPragma.pragmaKind,"tabicon_checked",""),
                cInterface.getColorElement(psCommon.currentPragma.pragmaKind,"tabicon_unchecked","")
        };
        // The same list tints both item text and icons, so selected labels and icons share the
        // tabicon_checked color.
        ColorStateList myList = new ColorStateList(states, colors);
        ((BottomNavigationView)findViewById(R.id.documents_navigation)).setItemTextColor(myList);
        ((BottomNavigationView)findViewById(R.id.documents_navigation)).setItemIconTintList(myList);
        buildEditors();
        disableVavItem();
        setDocumentsActions();
    }

    private void disableVavItem() {
        this.setItemEnabled("VAV",false);
    }

    private void buildEditors() {
        editors.clear();
        // The tabs of this container are hidden, so users move between pages only through the
        // bottom navigation bar or by swiping.
        fpEditor tmpEditor = new fpEditor();
        tmpEditor.setEditorHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        tmpEditor.setEditorWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        tmpEditor.setEditorKind(pEnum.EditorKindEnum.TabComponent);
        tmpEditor.setTabVisible(false);
        tmpEditor.setTabCaptionScroll(false);
        tmpEditor.setTabCaptionMaxLines(2);
        tmpEditor.setEditorLabel("");
        tmpEditor.setEditorName("CONTAINER");
        tmpEditor.setEditorParent(null);
        // CONTAINER must be in the list before setupNavigationMenu runs, because addTabEditors
        // finds it by name to parent the tab pages.
        editors.add(tmpEditor);

        setupNavigationMenu();

        // Views exist only after this call. bindTabPageSelection and populateGrids both read
        // getComponentReference, so they must come after it.
        fpComponentCreator.CreateComponentsFromEditorCollection(editors,
                null,
                context,
                bodyLayout
        );
        bindTabPageSelection();
        populateGrids();
    }

    private void setupNavigationMenu() {
        ((BottomNavigationView)findViewById(R.id.documents_navigation)).inflateMenu(R.menu.documents_navigation);
        addTabEditors();
    }

    /**
     * Handles the direction from page to navigation bar; the listener in setScreenView handles the
     * reverse. Only the entry named CONTAINER is wired.
     */
    private void bindTabPageSelection() {
        for (fpEditor editor : editors) {
            if (pBasics.isEquals(editor.getEditorName(),"CONTAINER")) {
                ((fpEditTabComponent)((fpGatewayEditTabComponent)editor.getComponentReference()).getComponent()).setOnPageSelected(page ->
                {
                    int currentItem = ((BottomNavigationView)findViewById(R.id.documents_navigation)).getSelectedItemId();
                    // Pages other than 0 and 1 leave newItem at 0, which the check below treats as
                    // "no matching navigation item".
                    int newItem = 0;
                    switch (page) {
                        case 0:
                            newItem = R.id.page_purchases;
                            break;
                        case 1:
                            newItem = R.id.page_inventory;
                            break;
                    }
                    // The bar's selection is changed only when it differs. For example, swiping to
                    // page 1 while page_purchases is selected selects page_inventory, and a page
                    // that already matches is left alone.
                    if (currentItem!=newItem && newItem!=0)
                        ((BottomNavigationView)findViewById(R.id.documents_navigation)).setSelectedItemId(newItem);
                });
            }
        }
    }

    /**
     * Each tab page is added before its grid, because the grid's parent is found by name in the
     * list being built. The pages are added in the order that the navigation listener maps to 0
     * and 1.
     */
    public final void addTabEditors() {
        editors.add(createTabPage("TAB1", cCommon.getLanguageString(R.string.Documentos_de_Compra), findEditor("CONTAINER")));
        editors.add(createButtonsGrid("GRID1", findEditor("TAB1")));
        editors.add(createTabPage("TAB3", cCommon.getLanguageString(R.string.Documentos_de_Stocks), findEditor("CONTAINER")));
        editors.add(createButtonsGrid("GRID3", findEditor("TAB3")));

    }

    private fpEditor createTabPage(String id, String caption, fpEditor parent) {
        fpEditor tmpEditor = new fpEditor();
        tmpEditor.setEditorHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        tmpEditor.setEditorWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        tmpEditor.setEditorKind(pEnum.EditorKindEnum.TabPage);
        tmpEditor.setEditorLabel(caption);
        tmpEditor.setEditorName(id);
        tmpEditor.setEditorParent(parent);
        tmpEditor.setTabPageIsScrollable(false);
        return tmpEditor;
    }

    /**
     * Column counts depend on device. A kiosk gets 4 columns in forced portrait or 6 otherwise,
     * with 2 on low screens. Other devices get 8 columns above 12 inches or 6 otherwise, and 3 low
     * columns from 7 inches up, else 2. For example, a non-kiosk 10-inch screen gets 6 and 3.
     */
    private fpEditor createButtonsGrid(String id, fpEditor parent) {
        fpEditor tmpEditor = new fpEditor();
        tmpEditor.setEditorHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        tmpEditor.setEditorWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        tmpEditor.setEditorKind(pEnum.EditorKindEnum.ButtonsGrid);
        tmpEditor.setEditorLabel("");
        tmpEditor.setEditorName(id);
        tmpEditor.setEditorParent(parent);
        tmpEditor.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
        tmpEditor.setGridViewKind(pEnum.GridViewKind.RVButtons);
        tmpEditor.setGridCellsCanDecreaseSize(false);
        tmpEditor.setGridCellsCanIncreaseSize(false);
        // These column values are a function of device settings only, so every grid built here has
        // the same shape.
        if (psCommon.currentPragma.isKiosk) {
            if (pBasics.isForcedPortrait()) {
                tmpEditor.setGridCols(4);
                tmpEditor.setGridColsLow(2);
            } else {
                tmpEditor.setGridCols(6);
                tmpEditor.setGridColsLow(2);
            }
        } else {
            if (pBasics.isPlus12Inch())
                tmpEditor.setGridCols(8);
            else
                tmpEditor.setGridCols(6);
            if (pBasics.screenInches>=7)
                tmpEditor.setGridColsLow(3);
            else
                tmpEditor.setGridColsLow(2);
        }
        // Landscape cash registers get 5-unit grid separators passed to GridLayoutSetter.
        if (pBasics.isLandscapeCashRegister())
            GridLayoutSetter.setGridSeparators(tmpEditor, 5, 5, 5);
        tmpEditor.setGridRows(4);
        tmpEditor.setGridItemsWidth(100.0);
        tmpEditor.setGridItemsHeight(100.0);
        tmpEditor.setButtonsGridMode(pEnum.ButtonsGridModeEnum.SelectionONEPLUS);
        tmpEditor.setFieldOrder(null);
        tmpEditor.setMustBeTranslated(false);
        return tmpEditor;
    }

    /**
     * Linear search that returns the first editor with an equal name, or null when none matches.
     * Callers that use the result without a check expect the name to exist.
     */
    private fpEditor findEditor(String name) {
        fpEditor tmpResult = null;
        for (fpEditor editor: editors) {
            if (pBasics.isEquals(editor.getEditorName(),name)) {
                tmpResult = editor;
                break;
            }
        }
        return tmpResult;
    }

    private Drawable loadIcon(String icon) {
        return cInterface.getDrawableElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,icon,"");
    }

    private void populateGrids() {
        fillGridItems();
    }

    /**
     * Buttons go into two grids: GRID1 holds the three purchase documents and GRID3 holds the five
     * stock documents. Each item carries a code for lookups, a translated caption, a themed icon
     * and the DocumentosPagesEnum entry that the select listener sends to the launcher.
     */
    public final void fillGridItems() {
        fpEditGridViewRVItems cpc = new fpEditGridViewRVItems();
        cpc.addItem(null, "CPP", cCommon.getLanguageString(R.string.Propuestas_de_Pedido), loadIcon("a_documentos_propuestacompra"), cCommon.DocumentosPagesEnum.PropuestasPedido, 0);
        cpc.addItem(null, "CPC", cCommon.getLanguageString(R.string.Pedidos_de_Compra), loadIcon("a_documentos_pedidocompra"), cCommon.DocumentosPagesEnum.PedidosCompra, 1);
        cpc.addItem(null, "CAC", cCommon.getLanguageString(R.string.Albaranes_de_Compra), loadIcon("a_documentos_albarancompra"), cCommon.DocumentosPagesEnum.AlbaranesCompra, 2);
        ((fpGatewayEditGridView)findEditor("GRID1").getComponentReference()).setButtons(cpc);
        ((fpGatewayEditGridView)findEditor("GRID1").getComponentReference()).setOnControlSelectListener(gridSelectListener);

        fpEditGridViewRVItems ig = new fpEditGridViewRVItems();
        ig.addItem(null, "INV", cCommon.getLanguageString(R.string.Inventario), loadIcon("a_documentos_inventario"), cCommon.DocumentosPagesEnum.Inventarios, 0);
        ig.addItem(null, "LST", cCommon.getLanguageString(R.string.Listado_de_Stock), loadIcon("a_documentos_listadoinventario"), cCommon.DocumentosPagesEnum.ListadoStocks, 1);
        ig.addItem(null, "MST", cCommon.getLanguageString(R.string.Movimientos_Stock), loadIcon("a_documentos_entradassalidas"), cCommon.DocumentosPagesEnum.MovimientosStocks, 2);
        // MSD reuses MST's icon, so the two buttons differ only by caption.
        ig.addItem(null, "MSD", cCommon.getLanguageString(R.string.Movimientos_Stock_Detalle), loadIcon("a_documentos_entradassalidas"), cCommon.DocumentosPagesEnum.MovimientosStocksDetalle, 3);
        ig.addItem(null, "SBM", cCommon.getLanguageString(R.string.Stock_bajo_Minimos), loadIcon("a_documentos_stockbajominimos"), cCommon.DocumentosPagesEnum.StockBajoMinimos, 4);
        ((fpGatewayEditGridView)findEditor("GRID3").getComponentReference()).setButtons(ig);
        ((fpGatewayEditGridView)findEditor("GRID3").getComponentReference()).setOnControlSelectListener(gridSelectListener);
    }

    /**
     * Searches every ButtonsGrid editor in list order and returns the first item with this code,
     * so GRID1 is checked before GRID3. Returns null when no grid has the code or a grid has no
     * items yet.
     */
    private fpEditGridViewRVItems.rvItem findButtonItem(String code) {
        fpEditGridViewRVItems.rvItem tmpButton = null;
        //iterate through editors
        for (fpEditor editor : editors) {
            if (editor.getEditorKind() == pEnum.EditorKindEnum.ButtonsGrid) {
                fpGatewayEditGridView tmpBtns = (fpGatewayEditGridView) editor.getComponentReference();
                fpEditGridViewRVItems ig = tmpBtns.getRVButtons();
                if (ig != null) {
                    fpEditGridViewRVItems.rvItem btn = ig.getItemByCode(code);
                    if (btn != null) {
                        tmpButton = btn;
                        break;
                    }
                }
            }
        }

        return tmpButton;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 41:
                // After the launcher returns, the VAV item is disabled again whatever the result
                // code, which keeps its state the same as after setup.
                disableVavItem();
                break;

        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int pageActual = getPageActual();
    }

    /**
     * The action was created with code "Continuar". The case-insensitive compare matches it and
     * closes this screen.
     */
    @Override
    public void doAction(fpAction action) {
        if (action.getCode().equalsIgnoreCase("continuar")) {
            finish();
        }
    }

    /**
     * Static access to the context stored in onCreate. It returns null if called before onCreate.
     */
    public static Context getDocumentsContext(pDocuments tmpView) {
        return tmpView.context;
    }

    /**
     * Static wrapper over findButtonItem, with the same first-match and null rules.
     */
    public static fpEditGridViewRVItems.rvItem findGridItem(pDocuments tmpView, String itemCode) {
        return tmpView.findButtonItem(itemCode);
    }

    /**
     * Replaces GenericActionBar with a new anchored bar in layoutActionsPDA. The bar takes the
     * activity's menus, and its only action is Continuar, which doAction answers by finishing.
     */
    public void setDocumentsActions() {
        GenericActionBar = new fpActionBar(context);
        GenericActionBar.ActivityMenu = ActivityMenu;
        GenericActionBar.DrawerMenu = DrawerMenu;
        GenericActionBar.setParentView(layoutActionsPDA);
        GenericActionBar.setActionBarKind(fpActionBar.gsActionBarKindEnum.Anchored);
        GenericActionBar.AddAction(CreateAction("Continuar", cCommon.getLanguageString(R.string.Continuar), "aa_continuar"));
        // The action is added before the visual component is created and shown.
        GenericActionBar.CreateVisualComponent();
        GenericActionBar.Show();
    }
}
