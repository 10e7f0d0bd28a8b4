/*
 * Shows a picker card that lists active service types (Estado 'A', Ambito 'P' or 'B') sorted by
 * name, lets the user pick one, and passes the result to a registered handler. The constructor
 * sizes the card and registers the exit listener. createDataConnection and createFields build the
 * query, the fields, a label and a buttons grid, and the grid's layout depends on whether any
 * listed service has an image. viewInitialized preselects ServicioActual when the card is shown,
 * runs the unbound OK path whenever the grid value changes, and hides the OK button. The exit
 * listener turns the button pressed into an action code, and OnSetValueButtonClick forwards that
 * code to the handler.
 */
package com.selvorix.pos.helpers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.components.fpEditBaseControl;
import com.selvorix.base.components.fpEditGridView;
import com.selvorix.base.data.QueryDataSourceOpener;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.gateway.fpGatewayCardUnbound;
import com.selvorix.base.gateway.fpGatewayEditBaseControl;
import com.selvorix.base.gateway.fpGatewayEditButtonSimple;
import com.selvorix.base.gateway.fpGatewayEditGridView;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;

public class cSalesServiceTypes extends fpGenericData {
    public fpEditor editor;

    /**
     * Codigo of the service type to highlight when the card opens; null or empty skips
     * preselection, and a code with no matching row leaves nothing selected.
     */
    public String ServicioActual;
    /**
     * When null, OnSetValueButtonClick returns false for every action, so the card's choice goes
     * nowhere.
     */
    public OnSetValueButtonClickTarifasHandler onSetValueButtonClickHandler;

    public cSalesServiceTypes(Object winParent, Context context) {
        super(null);

        this.dataTable = "tm_TiposServicio";
        this.keyFields.add("Codigo");

        this.context = context;
        this.setWindowParent(winParent);
        this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
        this.setHelpCaption("");
        this.setHelpMessage("");
        // Default size is a third of the screen in each direction; the large-screen branch below
        // replaces it.
        this.setCardHeight(pBasics.getScreenHeight() / 3);
        this.setCardWidth(pBasics.getScreenWidth() / 3);

        this.setOnUnboundExitListener(TheCard_OnButtonClick);
        this.pageLayout = pEnum.PageLayout.Single_Not_Scroll;
        // Example: a device under 9 inches gets height screen/1.8 and half width, while 9 inches
        // or more gets height screen/1.5. fullScreen is cleared only on these larger devices.
        if (pBasics.isPlus8Inch()) {
            if (pBasics.screenInches<9) {
                this.setCardHeight((int) (pBasics.getScreenHeight() / 1.8d));
                this.setCardWidth(pBasics.getScreenWidth() / 2);
            } else {
                this.setCardHeight((int)(pBasics.getScreenHeight() / 1.5d));
                this.setCardWidth(pBasics.getScreenWidth() / 2);
            }
            this.fullScreen = false;
        }
    }

    /**
     * Reads Codigo from the grid's data cursor at its current position. It returns null when the
     * grid reports a negative selected index, meaning nothing is picked.
     */
    public String GetCurrentValue() {
        fpGatewayEditGridView win = (fpGatewayEditGridView) getDataViewById("main").EditorCollectionFindByName("Grv_TiposServicio").getComponentReference();
        if (win.getSelectedElement()>=0) {
            return win.getDataCursor().getString("Codigo");
        } else
            return null;
    }

    /**
     * Maps the exit event to an action code: a null editor gives 2, BTOK with a non-empty
     * selection gives 0 plus the code, and BTCANCEL gives 1. Any other editor returns false.
     */
    protected fpGenericData.OnUnboundExitListener TheCard_OnButtonClick = new fpGenericData.OnUnboundExitListener() {
        @Override
        public Boolean listener(fpEditor editor) {
            if (editor==null) {
                return OnSetValueButtonClick(2, null);
            } else {
                if (pBasics.isEquals(editor.getEditorName(),"BTOK")) {
                    // GetCurrentValue is evaluated twice, and each call re-reads the grid cursor.
                    if (pBasics.isNotNullAndEmpty(GetCurrentValue())) {
                        return OnSetValueButtonClick(0, GetCurrentValue());
                    }
                } else if (pBasics.isEquals(editor.getEditorName(),"BTCANCEL")) {
                    return OnSetValueButtonClick(1, null);
                } else {
                    return false;
                }
            }
            // Reached only when BTOK is pressed while GetCurrentValue is null or empty, so the
            // card does not report a value.
            return false;
        }
    };

    // True when at least one active service type has an image, so the grid shows images
    public final boolean hasServicesWithImage() {
        // Uses the same filter as the main query plus Imagen not null, so it counts exactly the
        // listed rows that could show a picture.
        String msSQL = "SELECT * FROM tm_TiposServicio where Estado = 'A' and (Ambito = 'P' or Ambito = 'B') and Imagen is not null";
        fpGenericDataSource tmpDS = QueryDataSourceOpener.open(null,"main",msSQL);
        boolean despues = tmpDS.getCursor().getCount()>0;
        // The count is already stored, so the temporary source is closed and destroyed before
        // returning to avoid leaving the connection open.
        tmpDS.closeDataConnection();
        tmpDS.destroy();
        return despues;
    }

    /**
     * what is 0 for OK (value holds the chosen Codigo), 1 for cancel and 2 for an exit without an
     * editor; value is null for 1 and 2.
     */
    public boolean OnSetValueButtonClick(int what, String value) {
        if (this.onSetValueButtonClickHandler!=null)
            return this.onSetValueButtonClickHandler.ValueButtonClick(this, what, value);
        else
            return false;
    }

    @Override
    public void createDataConnection() {
        // Only these rows reach the grid, and their name order matches the grid's
        // setGridOrderByText(true) below.
        addQuery("main", "SELECT * FROM tm_TiposServicio where Estado = 'A' and (Ambito = 'P' or Ambito = 'B') order by Nombre", "main");
    }

    @Override
    public void createFilterBar() { }

    @Override
    public void createFields() {
        // Codigo is the key field registered in the constructor, and GetCurrentValue and
        // ServicioActual matching read it.
        addField("main","Codigo","DM_CODIGO_20",true,false,true).setFieldDomainNext("NEXT_ARTICULO");
        addField("main","Nombre","DM_NOMBRE_60",true,false);
        addField("main","Imagen","DM_IMAGEN",false,false);

        addEditor("main",pEnum.EditorKindEnum.Label, "Edd_Explanation",null,2,2,-1,-2, cCommon.getLanguageString(R.string.HELPER_SERVICIO_EXPLANATION),null,"DM_NOMBRE_60",0);
        (getDataViewById("main").EditorCollectionFindByName("Edd_Explanation")).setLabelClass("HELPER_CENTER");

        addEditor("main",pEnum.EditorKindEnum.ButtonsGrid,"Grv_TiposServicio",null,20,60,-1,-1,"",getDataSourceById("main"),true,"",0);
        fpEditor TheControl = getDataViewById("main").EditorCollectionFindByName("Grv_TiposServicio");
        // Runs an extra query each time the fields are built; one active service with an image is
        // enough to switch the whole grid to the image layout.
        boolean isTextOnly = !(hasServicesWithImage());
        // Text-only layout: no image field and an item height of 80. Otherwise the settings mostly
        // match the image branch.
        if (isTextOnly) {
            TheControl.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
            TheControl.setGridItemsType("Articulo");
            TheControl.setGridCellsCanDecreaseSize(true);
            TheControl.setGridCellsCanIncreaseSize(true);
            TheControl.setGridCols(4);
            // Landscape cash registers keep 4 columns in the low-column setting, while other
            // devices drop to 2.
            if (pBasics.isLandscapeCashRegister()) {
                TheControl.setGridColsLow(4);
            } else {
                TheControl.setGridColsLow(2);
            }
            TheControl.setGridRows(2);
            TheControl.setGridItemsHeight(80);
            TheControl.setButtonsGridMode(pEnum.ButtonsGridModeEnum.SelectionONE);
            TheControl.setFieldCode(getDataSourceById("main").fieldCollectionFindByName("Codigo"));
            TheControl.setFieldImage(null);
            TheControl.setFieldSelected(null);
            TheControl.setFieldText(getDataSourceById("main").fieldCollectionFindByName("Nombre"));
            TheControl.setFieldColor(null);
            TheControl.setTableName("TM_TIPOSSERVICIO");
            TheControl.setKeyFields(new String[]{"Codigo"});
            TheControl.setGridOrderByCode(false);
            TheControl.setGridOrderByCount(false);
            TheControl.setGridOrderByOrder(false);
            TheControl.setGridOrderByText(true);
            // Larger screens get taller elements; smaller ones also shrink the text to 13 and the
            // height to 70.
            if (pBasics.isPlus8Inch()) {
                TheControl.setGridElementHeight(120);
            } else {
                TheControl.setGridElementTextSize(13);
                TheControl.setGridElementHeight(70);
            }
            TheControl.setGridCanChangeValues(true);
        } else {
            // Image layout: the Imagen field is bound, items are 100 high with images scaled to
            // 0.4, and item height is not forced.
            TheControl.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
            TheControl.setGridItemsType("Articulo");
            TheControl.setGridCellsCanDecreaseSize(true);
            TheControl.setGridCellsCanIncreaseSize(true);
            TheControl.setGridCols(4);
            if (pBasics.isLandscapeCashRegister()) {
                TheControl.setGridColsLow(4);
            } else {
                TheControl.setGridColsLow(2);
            }
            TheControl.setGridRows(2);
            TheControl.setGridItemsHeight(100);
            TheControl.setGridItemsImageScale(0.4f);
            TheControl.setGridForceItemsHeight(false);
            TheControl.setButtonsGridMode(pEnum.ButtonsGridModeEnum.SelectionONE);
            TheControl.setFieldCode(getDataSourceById("main").fieldCollectionFindByName("Codigo"));
            TheControl.setFieldImage(getDataSourceById("main").fieldCollectionFindByName("Imagen"));
            TheControl.setFieldSelected(null);
            TheControl.setFieldText(getDataSourceById("main").fieldCollectionFindByName("Nombre"));
            TheControl.setFieldColor(null);
            TheControl.setTableName("TM_TIPOSSERVICIO");
            TheControl.setKeyFields(new String[]{"Codigo"});
            TheControl.setGridOrderByCode(false);
            TheControl.setGridOrderByCount(false);
            TheControl.setGridOrderByOrder(false);
            TheControl.setGridOrderByText(true);
            if (pBasics.isPlus8Inch()) {
                TheControl.setGridElementHeight(120);
            } else {
                TheControl.setGridElementTextSize(13);
                TheControl.setGridElementHeight(70);
            }
            TheControl.setGridCanChangeValues(true);
        }
    }

    @Override
    public void viewInitialized() {
        // Kept final so the show callback and the posted Runnable can use the same grid gateway.
        final fpGatewayEditGridView win = (fpGatewayEditGridView) getDataViewById("main").EditorCollectionFindByName("Grv_TiposServicio").getComponentReference();
        this.gatewayCardUnbound.setOnCallbackShow(new fpGatewayCardUnbound.iCallbackShow() {
            @Override
            public void onShow() {
                // Walks the cursor from the first row until Codigo equals ServicioActual. If no
                // row matches, the cursor ends after the last row and nothing is selected.
                if (pBasics.isNotNullAndEmpty(ServicioActual)) {
                    win.getDataCursor().moveToFirst();
                    while (!win.getDataCursor().getCursor().isAfterLast()) {
                        if (pBasics.isEquals(ServicioActual,win.getDataCursor().getString("Codigo"))) {
                            // Selection is posted to the main looper. The Runnable reads the
                            // cursor position when it runs, which relies on the cursor staying on
                            // the matched row after the break.
                            final Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    win.setSelectedElement(win.getDataCursor().getCursor().getPosition());
                                }
                            });
                            break;
                        } else {
                            win.getDataCursor().moveToNext();
                        }
                    }
                }
            }
        });

        ((fpEditGridView)win.getComponent()).setOnControlChangeValueListener(new fpEditBaseControl.OnControlChangeValueListener() {
            @Override
            public void onChangeValue(Object oldValue, Object newValue) {
                forceMethodUnboundOk("main");
            }
        });
        // Both the component and its gateway run forceMethodUnboundOk on a value change, so
        // picking an item takes the OK path without a button press.
        win.setOnControlChangeValueListener(new fpGatewayEditBaseControl.OnAbstractControlChangeValueListener() {
            @Override
            public void onChangeValue(Object oldValue, Object newValue) {
                forceMethodUnboundOk("main");
            }
        });

        // BTOK is hidden because a grid selection already runs the OK path. The footer is fetched
        // without being created, so it must already exist by this point.
        fpEditor ok = getDataFooterByIdNoCreate("main").EditorCollectionFindByName("BTOK");
        ((fpGatewayEditButtonSimple)ok.getComponentReference()).setVisible(false);
    }

    @Override
    public void dataInitialized() { }

    @Override
    public void createActions() { }

    @Override
    public void createToolBar() { }

    @Override
    public void createFooterBar() { }

    /**
     * Replaces any earlier handler, since only one handler is held at a time.
     */
    public void setOnSetValueButtonClickHandler(cSalesServiceTypes.OnSetValueButtonClickTarifasHandler eventHandler) {
        this.onSetValueButtonClickHandler = eventHandler;
    }

    /**
     * ValueButtonClick receives this card, the action code (0, 1 or 2) and the chosen Codigo for
     * code 0; its Boolean result is returned to the exit listener.
     */
    public interface OnSetValueButtonClickTarifasHandler {
        Boolean ValueButtonClick(Object pWindows, int whoAction, String value);
    }
}
