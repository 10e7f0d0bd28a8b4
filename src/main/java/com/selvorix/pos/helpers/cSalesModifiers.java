/*
 * Shows a card with one button grid for each modifier linked to the article in Master, and copies
 * the chosen values between those grids and a ticket line. createDataConnection reads the
 * article's modifier rows into modifiersSource and adds a value query and fields for each row.
 * createFields then builds one grid editor for each row. Each of these is named by the modifier
 * code, which ties the data source, fields and editor together. viewInitialized fills the grids
 * from LineaActual. The OK button writes the selections back and the cancel button can clear them.
 * Each walk over modifiersSource rewinds its shared cursor first, and every change to the line's
 * modifier list is made while holding the ticket's modificadoresLockObject.
 */
package com.selvorix.pos.helpers;

import android.app.Activity;
import android.content.Context;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.fpEditGridView;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.gateway.fpGatewayEditGridView;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.pos.R;
import com.selvorix.pos.assist.aProductsHelper;
import com.selvorix.pos.assist.EditorFieldSetter;
import com.selvorix.pos.assist.QueryAppender;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.commons.persistence.cPersistProducts;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.cTranslations;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.persistence.sdTicketLine;
import com.selvorix.pos.commons.persistence.sdTicketLineModifier;

import java.util.ArrayList;

import app.db.CursorEndChecker;

/**
 * A grid-kind generic data card whose buttons BTOK and BTCANCEL are handled by
 * TheCard_OnButtonClick, which reports the outcome through OnSetValueButtonClick.
 */
public class cSalesModifiers extends fpGenericData {
    /**
     * Always set from the constructor argument; createFields uses it to choose the header labels,
     * while grid sizing and viewInitialized read the inherited isKiosk.
     */
    public boolean IsKiosk;
    /**
     * One row per modifier assigned to the article, holding Codigo_Modificador and Nombre; its
     * cursor is shared by every loop in this class and it is null after manuallyDestroyComponents.
     */
    public fpGenericDataSource modifiersSource;
    /**
     * -1 means no language was chosen; otherwise names are translated whenever it differs from
     * cTranslations.GetDefaultLanguageIso().
     */
    public int mLanguage = -1;

    public Object CallbackObject;
    public aProductsHelper.OnSetValueButtonClickSuplementosHandler onSetValueButtonClickHandler;

    /**
     * Article code used in all article and modifier queries, so it must be set before
     * createDataConnection runs.
     */
    public String Master;

    /**
     * Both TicketActual and LineaActual must be non-null for either transfer method to do
     * anything.
     */
    public sdTicket TicketActual;
    public sdTicketLine LineaActual;
    public ArrayList<String> Suplementos;
    /**
     * Number of line modifiers matched to grids by the last LineaTicketToModificadores call.
     */
    public int modifierCount;
    /**
     * 1-based position of the modifier row during createFields, used for the weight split and the
     * colour rotation.
     */
    public int modifierIndex=0;

    public fpEditor ownerEditor;

    /**
     * Marks each grid with the line's current values: for every modifier row it adds the value
     * code of each line modifier whose modifier code matches, then refreshes the grid. For
     * example, with line entries (SIZE,L), (SAUCE,BBQ) and (SAUCE,MAYO), the SIZE grid gets L, the
     * SAUCE grid gets BBQ and MAYO, and modifierCount ends at 3.
     */
    public void LineaTicketToModificadores() {
        // Reset before the null checks, so a missing ticket or line leaves the count at 0.
        this.modifierCount = 0;
        if (TicketActual==null) return;
        if (LineaActual==null) return;
        // Holds the ticket's modifier lock so the line's list cannot be cleared or rebuilt while
        // it is being read.
        synchronized (TicketActual.modificadoresLockObject) {
            // Rewinds first, because createFields leaves the shared cursor past the last row.
            modifiersSource.getCursor().moveToFirst();
            while (!modifiersSource.getCursor().getCursor().isAfterLast()) {
                fpEditor ed = getDataViewById("main").EditorCollectionFindByName(modifiersSource.getCursor().getString("Codigo_Modificador"));
                for (sdTicketLineModifier modificador : LineaActual.GetModificadores()) {
                    if (pBasics.isEquals(modificador.getCodigoModificador(),modifiersSource.getCursor().getString("Codigo_Modificador"))) {
                        ((fpEditGridView)((fpGatewayEditGridView)ed.getComponentReference()).getComponent()).MultiSelectedValues.add(modificador.getCodigoModificadorValor());
                        modifierCount++;
                    }
                }
                ((fpEditGridView)((fpGatewayEditGridView)ed.getComponentReference()).getComponent()).Refresh();
                modifiersSource.getCursor().moveToNext();
            }
        }
    }
    /**
     * Rebuilds the line's modifier list from the grids: one sdTicketLineModifier for each selected
     * value of each modifier, with its display name looked up in t0_ModificadoresValores. The line
     * is frozen around the whole rebuild.
     */
    public void ModificadoresToLineaTicket() {
        if (TicketActual==null) return;
        if (LineaActual==null) return;
        LineaActual.Freeze();
        synchronized (TicketActual.modificadoresLockObject) {
            // Clearing first leaves the line with exactly the current selections, so values
            // deselected in the grids are removed.
            LineaActual.GetModificadores().clear();
            // Java monitors are reentrant, so taking the same lock again here does not block.
            synchronized (TicketActual.modificadoresLockObject) {
                modifiersSource.getCursor().moveToFirst();
                while (!modifiersSource.getCursor().getCursor().isAfterLast()) {
                    fpEditor ed = getDataViewById("main").EditorCollectionFindByName(modifiersSource.getCursor().getString("Codigo_Modificador"));
                    // An exception thrown while handling one modifier is caught here, so that
                    // modifier's remaining values are skipped while the loop still advances to the
                    // next row.
                    try {
                        for (String selectedValue : ((fpEditGridView)((fpGatewayEditGridView)ed.getComponentReference()).getComponent()).MultiSelectedValues) {
                            sdTicketLineModifier modificador = LineaActual.AddModificadorLinea();
                            modificador.setCodigoModificador(modifiersSource.getCursor().getString("Codigo_Modificador"));
                            // Stores the position of the new entry in the line's list, as found by
                            // indexOf.
                            modificador.setLinea(LineaActual.GetModificadores().indexOf(modificador));
                            modificador.setCodigoModificadorValor(selectedValue);
                            // A separate data source is opened for each selected value and
                            // released again at the end of the same iteration.
                            fpGenericDataSource gds = new fpGenericDataSource(null);
                            gds.setConnectionId("main");
                            // Both codes pass through escapeSql, so a value such as A'B is sent as
                            // A''B inside the quoted literal.
                            gds.setQuery("SELECT * FROM t0_ModificadoresValores where Codigo_Modificador = '" + escapeSql(modifiersSource.getCursor().getString("Codigo_Modificador")) + "' and Codigo = '" + escapeSql(selectedValue) + "'");
                            gds.activateDataConnection();
                            gds.getCursor().moveToFirst();
                            // If no value row is found, the name is set to "N/A".
                            if (gds.getCursor().getCount() > 0) {
                                // The translation is used only when a language is set and it is
                                // not the default one; in every other case the Nombre column of
                                // the value row is used.
                                if (mLanguage != -1) {
                                    if (mLanguage != cTranslations.GetDefaultLanguageIso())
                                        modificador.setNombreModificadorValor(cTranslations.GetTranslationForClassIso("MODV",selectedValue,mLanguage));
                                    else
                                        modificador.setNombreModificadorValor(gds.getCursor().getString("Nombre"));
                                } else
                                    modificador.setNombreModificadorValor(gds.getCursor().getString("Nombre"));
                            } else
                                modificador.setNombreModificadorValor("N/A");
                            gds.closeDataConnection();
                            gds.destroy();
                        }
                    }
                    catch (Exception ex) {

                    }
                    // Advances outside the try, so a failure on one modifier never stops the walk.
                    modifiersSource.getCursor().moveToNext();
                }
            }
        }
        LineaActual.UnFreeze();
    }

    public void setOnSetValueButtonClickHandler(aProductsHelper.OnSetValueButtonClickSuplementosHandler value) { this.onSetValueButtonClickHandler = value; }
    /**
     * Forwards to the registered handler, passing this card as sender; the button index is 0 after
     * OK and 1 after cancel. Returns false when no handler is set.
     */
    public boolean OnSetValueButtonClick(int button,ArrayList<String> value) {
        if (this.onSetValueButtonClickHandler!=null) return this.onSetValueButtonClickHandler.ValueButtonClick(this,button,value);
        return false;
    }
    /**
     * Handles the card's exit buttons by editor name. It returns true only for BTOK; for BTCANCEL
     * the work happens later in the dialog callback, and any other editor gets false.
     */
    protected fpGenericData.OnUnboundExitListener TheCard_OnButtonClick = new fpGenericData.OnUnboundExitListener() {
        @Override
        public  Boolean listener(fpEditor edThis) {
            if (pBasics.isEquals(edThis.getEditorName(),"BTOK")) {
                // Writes the grids into the line before the handler is told, so the handler sees
                // the updated modifiers.
                ModificadoresToLineaTicket();
                OnSetValueButtonClick(0,null);
                return true;
            } else if (pBasics.isEquals(edThis.getEditorName(),"BTCANCEL")) {
                // The question is not modal, so this method returns false at once and the callback
                // below does the clearing and closing.
                pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string._Desea_eliminar_los_modificadores_del_articulo__),cSalesModifiers.this.context,new pQuestion.OnDialogResult() {
                    @Override
                    public void onResult(Object owner, pQuestion.DialogResult res) {
                        // Only an OK answer clears the line's modifiers; either answer then
                        // reports button 1 and closes the card.
                        if (res== pQuestion.DialogResult.OK) {
                            if (LineaActual!=null) {
                                LineaActual.Freeze();
                                // Locks on the line's own TicketRef when it has one, and otherwise
                                // clears without a lock.
                                if (LineaActual.TicketRef != null) {
                                    synchronized (LineaActual.TicketRef.modificadoresLockObject) {
                                        LineaActual.GetModificadores().clear();
                                    }
                                } else {
                                    LineaActual.GetModificadores().clear();
                                }
                                LineaActual.UnFreeze();
                            }
                        }
                        OnSetValueButtonClick(1,null);
                        // Runs beforeClose, then close, then dismisses the unbound card gateway,
                        // in that order.
                        cSalesModifiers.this.beforeClose();
                        cSalesModifiers.this.close();
                        cSalesModifiers.this.gatewayCardUnbound.dismiss();
                    }
                });
                return false;
            }
            return false;
        }
    };

    /**
     * Sets up the card over tm_Familias keyed by Codigo. The card size is a fraction of the screen
     * on a kiosk and a fixed 660 by 660 otherwise. For example, on a slim kiosk in forced
     * landscape on a 1920 by 1080 screen, the card is 1080 high and 1280 wide.
     */
    public cSalesModifiers(Object Owner, Context context,boolean isKiosk) {
        super(null);
        dataTable = "tm_Familias";
        this.keyFields.add("Codigo");
        this.context=context;
        setWindowParent(Owner);
        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
        IsKiosk=isKiosk;
        // Only a kiosk sets the inherited isKiosk and turns fullScreen off; otherwise both keep
        // their inherited values.
        if (isKiosk) {
            this.fullScreen=false;
            this.isKiosk = true;
        }

        setHelpCaption("");
        setHelpMessage("");

        if (this.isKiosk) {
            if (pBasics.isSlimKiosk()) {
                if (pBasics.isForcedLandscape()) {
                    setCardHeight((int) (pBasics.getScreenHeight() / 1f));
                    setCardWidth((int) (pBasics.getScreenWidth() / 1.5f));
                } else {
                    setCardHeight((int) (pBasics.getScreenHeight() / 1.4f));
                    setCardWidth((int) (pBasics.getScreenWidth() / 1.3f));
                }
            } else if (pBasics.isPlusMiniKiosk()) {
                if (pBasics.isForcedLandscape()) {
                    setCardHeight((int) (pBasics.getScreenHeight() / 1.2f));
                    setCardWidth((int) (pBasics.getScreenWidth() / 1.5f));
                } else {
                    setCardHeight((int) (pBasics.getScreenHeight() / 1.8f));
                    setCardWidth((int) (pBasics.getScreenWidth() / 1.5f));
                }
            } else {
                if (pBasics.isForcedLandscape()) {
                    setCardHeight((int) (pBasics.getScreenHeight() / 1.2f));
                    setCardWidth((int) (pBasics.getScreenWidth() / 1.5f));
                } else {
                    setCardHeight((int) (pBasics.getScreenHeight() / 1.4f));
                    setCardWidth((int) (pBasics.getScreenWidth() / 1.3f));
                }
            }
        } else {
            setCardHeight(660);
            setCardWidth(660);
        }
        // Routes the card's exit buttons to TheCard_OnButtonClick.
        this.setOnUnboundExitListener(TheCard_OnButtonClick);
        this.pageLayout= pEnum.PageLayout.Single_Not_Scroll;

        Suplementos=new ArrayList<String>();
    }

    @Override
    public void manuallyDestroyComponents() {
        if (modifiersSource!=null) {
            modifiersSource.closeDataConnection();
            modifiersSource.destroy();
            modifiersSource=null;
        }
    }

    @Override
    public void dataInitialized() {
        // Moves the article cursor onto the single row that matches Master.
        getDataSourceById("articulo").getCursor().moveToFirst();
    }

    @Override
    public void createDataConnection() {

        addQuery("articulo","SELECT * FROM tm_Articulos where Codigo ='" + pBasics.Normalize(Master) + "'","main");

        modifiersSource = new fpGenericDataSource(null);
        modifiersSource.setConnectionId("main");
        QueryAppender.appendAndSetQuery(new StringBuilder("SELECT * FROM tm_ArticulosModificadores A, t0_Modificadores M where M.Codigo = A.Codigo_Modificador and A.Codigo_Articulo = '"), escapeSql(Master), "'", modifiersSource);
        modifiersSource.activateDataConnection(false);
        modifiersSource.getCursor().moveToFirst();

        // Stops at the cursor end reported by CursorEndChecker, leaving the cursor there; later
        // loops rewind it.
        while (!CursorEndChecker.isCursorAtEnd(modifiersSource)) {
            addField(modifiersSource.getCursor().getString("Codigo_Modificador"), "Codigo", "DM_CODIGO_20", true, false);
            addField(modifiersSource.getCursor().getString("Codigo_Modificador"), "Nombre", "DM_NOMBRE_60", true, false);

            String sql = "SELECT * FROM t0_ModificadoresValores where Codigo_Modificador = '" + escapeSql(modifiersSource.getCursor().getString("Codigo_Modificador")) + "'";
            addQuery(modifiersSource.getCursor().getString("Codigo_Modificador"),sql,"main",false);
            modifiersSource.getCursor().moveToNext();
        }
    }
    @Override
    public void createFields() {
        addField("articulo", "Codigo", "DM_CODIGO_20", false, true);
        addField("articulo", "Nombre", "DM_NOMBRE_60", false, true);
        addField("articulo", "Imagen", "DM_IMAGEN", false, true);

        int[] itemColors;
        // Both palettes hold the same four colours; isNewImage only rotates which one the first
        // grid gets.
        if (psCommon.currentPragma.isNewImage) {
            itemColors = new int[]{
                    -12846, -4987396, -3610935, -3029783
            };
        } else {
            itemColors = new int[]{
                    -4987396, -3610935, -3029783, -12846
            };
        }
        if (!this.IsKiosk) {
            addEditor("main", pEnum.EditorKindEnum.Label, "Edd_Nombre", null, 2, 1, -1, -2, cCommon.getLanguageString(R.string.Nombre), null, "DM_NOMBRE_60", 0);
            this.getDataViewById("main").EditorCollectionFindByName("Edd_Nombre").setLabelClass("HELPER_CENTER_BOLD");
            addEditor("main", pEnum.EditorKindEnum.Label, "Edd_Explanation", null, 2, 2, -1, -2, cCommon.getLanguageString(R.string.Nombre), null, "DM_NOMBRE_60", 0);
            this.getDataViewById("main").EditorCollectionFindByName("Edd_Explanation").setLabelClass("HELPER_CENTER");

            // Edd_Panel1 is the parent panel for every modifier grid added below.
            addEditor("main", pEnum.EditorKindEnum.PanelLinear, "Edd_Panel1", null, 21, 60, -1, -1, null, null, "DM_NOMBRE_60", 0);
        } else {
            addEditor("main", pEnum.EditorKindEnum.Label, "Edd_Nombre", null, 2, 1, -1, -2, cCommon.getLanguageString(R.string.Nombre), null, "DM_NOMBRE_60", 0);
            this.getDataViewById("main").EditorCollectionFindByName("Edd_Nombre").setLabelClass("KIOSK_HELPER_CAPTION");
            addEditor("main", pEnum.EditorKindEnum.Panel, "Edd_Separator", null, 2, 2, -1, 24, "", null, "DM_NOMBRE_60", 0);
            getDataViewById("main").EditorCollectionFindByName("Edd_Separator").setLabelClass("Separator");
            addEditor("main", pEnum.EditorKindEnum.Label, "Edd_Explanation", null, 2, 3, -1, -2, cCommon.getLanguageString(R.string.Modifiers_Explanation), null, "DM_NOMBRE_60", 0);
            this.getDataViewById("main").EditorCollectionFindByName("Edd_Explanation").setLabelClass("KIOSK_HELPER_EXPLANATION");
            addEditor("main", pEnum.EditorKindEnum.Panel, "Edd_Separator1", null, 2, 4, -1, 24, "", null, "DM_NOMBRE_60", 0);
            getDataViewById("main").EditorCollectionFindByName("Edd_Separator1").setLabelClass("Separator");

            addEditor("main", pEnum.EditorKindEnum.PanelLinear, "Edd_Panel1", null, 21, 60, -1, -1, null, null, "DM_NOMBRE_60", 0);
        }
        int total=0;
        modifierIndex=0;
        modifiersSource.getCursor().moveToFirst();
        while (!CursorEndChecker.isCursorAtEnd(modifiersSource)) {
            modifierIndex++;
            pBasics.getScreenWidth((Activity) context);
            String eddName = modifiersSource.getCursor().getString("Codigo_Modificador");
            String capt;

            // The caption is translated under class "MODC" by modifier code only when a
            // non-default language is set, and is the Nombre column otherwise.
            if (mLanguage != -1) {
                if (mLanguage != cTranslations.GetDefaultLanguageIso())
                    capt = cTranslations.GetTranslationForClassIso("MODC",modifiersSource.getCursor().getString("Codigo_Modificador"),mLanguage);
                else
                    capt = modifiersSource.getCursor().getString("Nombre");
            } else
                capt = modifiersSource.getCursor().getString("Nombre");

            addEditor("main", pEnum.EditorKindEnum.ButtonsGrid, eddName, getDataViewById("main").EditorCollectionFindByName("Edd_Panel1"), 0, 0, 0, -1, capt, getDataSourceById(modifiersSource.getCursor().getString("Codigo_Modificador")), true, "", 0);
            fpEditor current = getDataViewById("main").EditorCollectionFindByName(modifiersSource.getCursor().getString("Codigo_Modificador"));
            // The last grid takes the remainder so the weights add up to 1000
            if (modifierIndex==modifiersSource.getCursor().getCount()) {
                current.setWeight(1000 - total);
            } else {
                current.setWeight(1000 / modifiersSource.getCursor().getCount());
            }
            // With 3 modifiers each share is 1000/3 = 333; the grids get 333 and 333, and the last
            // gets 1000 - 666 = 334.
            total+=1000 / modifiersSource.getCursor().getCount();
            current.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
            current.setGridItemsType("Articulo");
            current.setGridCellsCanDecreaseSize(false);
            current.setGridCellsCanIncreaseSize(false);
            // Non-kiosk grids use a fixed 2 by 8 layout; the row height depends only on
            // isPlus8Inch, and the smaller text size is used when several grids share the panel.
            if (!isKiosk) {
                current.setGridCols(2);
                current.setGridColsLow(2);
                current.setGridRows(8);
                if (pBasics.isPlus8Inch()) {
                    current.setGridElementHeight(120.0F);
                    current.setGridItemsHeight(120.0);
                } else {
                    if (modifiersSource.getCursor().getCount() > 1) {
                        current.setGridElementTextSize(10.0F);
                    } else {
                        current.setGridElementTextSize(13.0F);
                    }
                    current.setGridElementHeight(70.0F);
                    current.setGridItemsHeight(70.0);
                }
            } else {
                // Kiosk columns shrink as modifiers are added: in portrait 1 modifier gives 3
                // columns, 2 to 3 give 2, and more give 1; in landscape the same counts give 5, 3
                // and 1.
                if (pBasics.isForcedPortrait()) {
                    if (modifiersSource.getCursor().getCount() <= 1)
                        current.setGridCols(3);
                    else if (modifiersSource.getCursor().getCount() <= 3)
                        current.setGridCols(2);
                    else if (modifiersSource.getCursor().getCount() > 3)
                        current.setGridCols(1);
                    current.setGridColsLow(1);
                    current.setGridRows(11);
                    current.setGridForceItemsHeight(true);
                    current.setGridItemsHeight(pBasics.DPtoPixels(90));
                    current.setGridElementTextLines(2);
                    current.setGridElementWidth(modifiersSource.getCursor().getCount());
                } else {
                    if (modifiersSource.getCursor().getCount() <= 1)
                        current.setGridCols(5);
                    else if (modifiersSource.getCursor().getCount() <= 3)
                        current.setGridCols(3);
                    else if (modifiersSource.getCursor().getCount() > 3)
                        current.setGridCols(1);
                    current.setGridColsLow(1);
                    current.setGridRows(11);
                    current.setGridForceItemsHeight(true);
                    current.setGridItemsHeight(pBasics.DPtoPixels(90));
                    current.setGridElementTextLines(2);
                    current.setGridElementWidth(modifiersSource.getCursor().getCount());
                }
            }
            // Cycles through the palette: modifier 1 takes index 0, modifier 4 takes 3, and
            // modifier 5 wraps back to 0.
            current.setGridItemsColor(itemColors[(modifierIndex - 1) % 4]);
            current.setIsFancy(true);
            current.setIsColorFillButton(true);
            current.setIsKiosk(isKiosk);
            current.setButtonsGridMode(pEnum.ButtonsGridModeEnum.EditOne);
            // Binds the button code and text to the Codigo and Nombre fields of this modifier's
            // own value query.
            current.setFieldCode(getDataSourceById(modifiersSource.getCursor().getString("Codigo_Modificador")).fieldCollectionFindByName("Codigo"));
            EditorFieldSetter.setEditorFields(current,null,null,null);
            current.setFieldText(getDataSourceById(modifiersSource.getCursor().getString("Codigo_Modificador")).fieldCollectionFindByName("Nombre"));
            // Added only when a language is set; for a non-default language, the listener replaces
            // each button's text with the "MODV" translation of its value code, taken from
            // fieldSource.
            if (mLanguage != -1) {
                current.setButtonCustomizeValueListener(new fpEditor.OnButtonCustomizeValueListener() {
                    @Override
                    public Object CustomizeValue(Object sender, fpEditor editor, Object fieldSource, Object fieldValue) {
                        if (mLanguage != -1) {
                            if (mLanguage != cTranslations.GetDefaultLanguageIso())
                                return cTranslations.GetTranslationForClassIso("MODV",(String)fieldSource,mLanguage);
                        }
                        return fieldValue;
                    }
                });
            }
            current.setGridCanChangeValues(false);
            modifiersSource.getCursor().moveToNext();
        }
    }

    @Override
    public void createActions() {
    }

    @Override
    public void createFilterBar() {
    }

    @Override
    public void createToolBar() {
    }

    @Override
    public void createFooterBar() {
    }

    @Override
    public void viewInitialized() {
        if (isKiosk) {
            if (getDataViewById("main").EditorCollectionFindByName("Edd_Nombre") != null) {
                String tmpTextWithPrice;
                if (mLanguage != -1) {
                    tmpTextWithPrice = cPersistProducts.getProductNameTranslated(Master,cTicket.GetNombreArticulo(Master),mLanguage);
                } else
                    tmpTextWithPrice = cPersistProducts.getProductNameTranslated(Master,cTicket.GetNombreArticulo(Master),mLanguage);
                getDataViewById("main").EditorCollectionFindByName("Edd_Nombre").SetCurrentValue(tmpTextWithPrice);
            }

        } else {
            if (getDataViewById("main").EditorCollectionFindByName("Edd_Nombre") != null) {
                if (mLanguage != -1) {
                    getDataViewById("main").EditorCollectionFindByName("Edd_Nombre").SetCurrentValue(cPersistProducts.getProductNameTranslated(Master,cTicket.GetNombreArticulo(Master),-1));
                } else
                    getDataViewById("main").EditorCollectionFindByName("Edd_Nombre").SetCurrentValue(cPersistProducts.getProductNameTranslated(Master,cTicket.GetNombreArticulo(Master),-1));
            }
            if (getDataViewById("main").EditorCollectionFindByName("Edd_Explanation") != null) {
                getDataViewById("main").EditorCollectionFindByName("Edd_Explanation").SetCurrentValue(cCommon.getLanguageString("HELPER_MODIFICADORES_EXPLANATION"));
            }
        }

        // Runs after createFields, so every grid editor can be found by its modifier code.
        LineaTicketToModificadores();

    }

    // Doubles single quotes so a value can be placed inside a quoted SQL literal
    private static String escapeSql(String value) {
        // Null passes through unchanged; O'NEIL becomes O''NEIL.
        return value == null ? null : value.replace("'", "''");
    }
}
