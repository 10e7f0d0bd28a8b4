/*
 * Lets the user pick values for each differentiation of a master article from button grids, then
 * looks up the child article whose code matches the chosen combination. createDataConnection reads
 * the differentiations used by the master's children and sets up one value query per
 * differentiation. createFields builds one grid editor named after each differentiation code. On
 * OK, HayAlgoSeleccionado checks every grid, ProcesaGeneracion walks the selections level by level
 * through AddLevel, and ComponeDiferenciacion builds each candidate code and stores the matching
 * record in RESULTADO, which is then passed to the registered handler. Master must be set before
 * createDataConnection runs, because every query is built from it.
 */
package com.selvorix.pos.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCursor;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.fpEditGridView;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.gateway.fpGatewayEditGridView;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory;
import com.selvorix.cloud.commons.generators.setup.upload.FirstRecordReader;
import com.selvorix.pos.R;
import com.selvorix.pos.assist.ValuesStringAppender;
import com.selvorix.pos.assist.EditorFieldSetter;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.commons.persistence.cProductGenerateMatrix;
import com.selvorix.pos.commons.persistence.sdDocument;
import com.selvorix.pos.commons.persistence.sdDocumentLine;

import java.util.ArrayList;
import java.util.Collections;
import app.db.CursorEndChecker;

public class cDocumentMatrix extends fpGenericData {

    // supports
    public pCursor differentiationsCursor,articleCursor;
    /**
     * Both sources stay open for the life of the card. differentiationsCursor is shared and is
     * moved by HayAlgoSeleccionado and AddLevel, so its position is not stable between calls.
     */
    public fpGenericDataSource differentiationsSource,articleSource;
    public fpEditor editor;
    public sdDocument DocumentoActual;
    public sdDocumentLine LineaActual;

    // params
    public String Master;

    // final result set
    public ContentValues RESULTADO=null;

    // delegates
    public interface OnSetValueButtonClickDiferenciacionesHandler {
        /**
         * Receives the pressed option (0 on OK) and the matched child article record, or null when
         * no child has the built code.
         */
        boolean ValueButtonClick(Object sender, int witchButton, ContentValues resultado);
    }

    // events
    public OnSetValueButtonClickDiferenciacionesHandler onSetValueButtonClickHandler;
    public void setOnSetValueButtonClickHandler(OnSetValueButtonClickDiferenciacionesHandler _successHandler) {
        onSetValueButtonClickHandler = _successHandler;
    }
    ///////////////////////////////////////////////////////////////////////////////////////////
    // LANDING ////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////

    public cDocumentMatrix(Object _windowParent,Context _context) {
        super(null);

        dataTable="tm_Familias";

        keyFields.add("Codigo");

        this.context = _context;
        setWindowParent(_windowParent);

        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        setHelpCaption("");
        setHelpMessage("");
        setCardHeight(660);
        setCardWidth(660);

        // Routes the card's unbound buttons, such as BTOK and BTCANCEL, to TheCard_OnButtonClick.
        super.setOnUnboundExitListener(TheCard_OnButtonClick);

        pageLayout = pEnum.PageLayout.Single_Not_Scroll;
    }

    //methods
    public boolean HayAlgoSeleccionado() {
        // Starts true and becomes false as soon as any differentiation grid has a null or empty
        // selection, though the loop still visits every row. Grids whose editor has no component
        // reference are skipped, and with no differentiations the result stays true.
        boolean resultado = true;

        differentiationsCursor.moveToFirst();
        while (!differentiationsCursor.getCursor().isAfterLast()) {
            // The editor is looked up by the differentiation code, because createFields names each
            // button grid after that code.
            fpEditor editor = getDataViewById("main").EditorCollectionFindByName(differentiationsCursor.getString("Codigo"));

            fpGatewayEditGridView control = (fpGatewayEditGridView) editor.getComponentReference();
            if (control != null) {
                fpEditGridView grid = (fpEditGridView) control.getComponent();
                ArrayList<String> ValoresSeleccionados = grid.MultiSelectedValues;
                if (ValoresSeleccionados==null || ValoresSeleccionados.size()<=0)
                    resultado=false;
            }
            differentiationsCursor.moveToNext();
        }

        return resultado;
    }
    /**
     * Builds the child article code for one full combination and looks it up among articles whose
     * PerteneceA is Master. Values are sorted by OrderCodigo (the differentiation's PosCodigo) and
     * each Extender_Articulo is appended to Master. For example, Master "A100" with size "M" at
     * PosCodigo 1 and colour "R" at PosCodigo 2 gives "A100MR". Sorting reorders the caller's list
     * in place.
     */
    public void ComponeDiferenciacion(ArrayList<cProductGenerateMatrix> _values) {
        String NuevoCodigoCodigoArticuloBase;
        String ExtensionCodigoDesc="";
        String ExtensionCodigoBarras="";

        fpGenericDataSource anotherSrc=null;
        pCursor localCursor;
        anotherSrc=DataSourceFactory.createDataSource(null,"main");

        anotherSrc.setQuery("SELECT * FROM tm_Articulos where PerteneceA = '"+pBasics.Normalize(Master)+"'");
        anotherSrc.activateDataConnection(false);

        Collections.sort(_values,cProductGenerateMatrix.aArticulosGeneraDiferenciacionesComparatorByOrderCodigo);
        NuevoCodigoCodigoArticuloBase=Master;
        articleCursor.moveToFirst();
        // The description starts from the master article's Nombre plus " (", and each value's
        // Nombre is appended with ";" as separator.
        ExtensionCodigoDesc=articleCursor.getString("Nombre")+" (";
        for (cProductGenerateMatrix propertyValue : _values) {
            NuevoCodigoCodigoArticuloBase+=propertyValue.ValorRow.getAsString("Extender_Articulo");
            ExtensionCodigoDesc=ValuesStringAppender.appendValueString(propertyValue.ValorRow,"Nombre",new StringBuilder(ExtensionCodigoDesc),";");
        }

        // A second sort by OrderCBarra orders the barcode extensions independently of the code
        // order; they are appended to the master's CodBarras.
        Collections.sort(_values,cProductGenerateMatrix.aArticulosGeneraDiferenciacionesComparatorByOrderCBarra);
        ExtensionCodigoBarras=articleCursor.getString("CodBarras");

        for (cProductGenerateMatrix propertyValue : _values) {
            ExtensionCodigoBarras+=propertyValue.ValorRow.getAsString("Extender_CodBarras");
        }


        // Only an exact Codigo match among the master's children counts. With no match RESULTADO
        // becomes null, and each call overwrites the result of the previous combination.
        anotherSrc.setQuery("SELECT * FROM tm_Articulos where PerteneceA = '"+pBasics.Normalize(Master)+"' and Codigo = '"+pBasics.Normalize(NuevoCodigoCodigoArticuloBase)+"'");
        localCursor=anotherSrc.getCursor();
        if (localCursor.getCount()>0) {
            localCursor.moveToFirst();
            RESULTADO=pBasics.getRecord(localCursor.getCursor());
        } else {
            RESULTADO=null;
        }

        // Only this temporary source is refreshed, closed and destroyed; the shared cursors are
        // left as they are.
        anotherSrc.refreshCursor();
        anotherSrc.closeDataConnection();
        anotherSrc.destroy();
    }
    /**
     * Recursively expands the selections into every combination, one differentiation per level, in
     * the cursor's order by name. Each selected value at _level appends an entry to a copy of the
     * prefix list and recurses to the next level. At the last level the finished list goes to
     * ComponeDiferenciacion, so grids with 2 and 3 selected values give 6 calls. A level with no
     * selection is skipped and the prefix is passed on unchanged.
     */
    public void AddLevel(ArrayList<cProductGenerateMatrix> _eachRegisteredValues,int _level) {
        // Entries are copied so sibling branches never share list or entry objects; the
        // PropiedadRow and ValorRow objects themselves are shared, not copied.
        ArrayList<cProductGenerateMatrix> eachRegisteredValuesBackup=new ArrayList<cProductGenerateMatrix>();
        if (_eachRegisteredValues!=null) {
            for (cProductGenerateMatrix value : _eachRegisteredValues) {
                cProductGenerateMatrix _valueBackup = new cProductGenerateMatrix();
                _valueBackup.OrderCBarra = value.OrderCBarra;
                _valueBackup.OrderCodigo = value.OrderCodigo;
                _valueBackup.PropiedadRow = value.PropiedadRow;
                _valueBackup.ValorRow = value.ValorRow;
                eachRegisteredValuesBackup.add(_valueBackup);
            }
        }

        differentiationsCursor.moveToPosition(_level);
        // The row is copied into a ContentValues before the loop because the recursive calls move
        // the shared differentiationsCursor to other positions.
        ContentValues _currentDiferenciacion=pBasics.getRecord(differentiationsCursor.getCursor());

        fpEditor editor = getDataViewById("main").EditorCollectionFindByName(_currentDiferenciacion.getAsString("Codigo"));

        fpGatewayEditGridView control = (fpGatewayEditGridView) editor.getComponentReference();
        fpEditGridView grid = (fpEditGridView) control.getComponent();
        ArrayList<String> ValoresSeleccionados = grid.MultiSelectedValues;

        if (ValoresSeleccionados!=null && ValoresSeleccionados.size()>0)
            for (String value : ValoresSeleccionados) {
                ArrayList<cProductGenerateMatrix> _root = new ArrayList<cProductGenerateMatrix>();
                for (cProductGenerateMatrix _valueBackup : eachRegisteredValuesBackup) {
                    cProductGenerateMatrix _valueJunior = new cProductGenerateMatrix();
                    _valueJunior.OrderCBarra = _valueBackup.OrderCBarra;
                    _valueJunior.OrderCodigo = _valueBackup.OrderCodigo;
                    _valueJunior.PropiedadRow = _valueBackup.PropiedadRow;
                    _valueJunior.ValorRow = _valueBackup.ValorRow;
                    _root.add(_valueJunior);
                }

                cProductGenerateMatrix _propTemp = new cProductGenerateMatrix();
                // PosCodBarra and PosCodigo of this differentiation become the sort keys that
                // ComponeDiferenciacion uses.
                _propTemp.OrderCBarra = _currentDiferenciacion.getAsInteger("PosCodBarra");
                _propTemp.OrderCodigo = _currentDiferenciacion.getAsInteger("PosCodigo");
                _propTemp.PropiedadRow = _currentDiferenciacion;

                fpGenericDataSource anotherSrc=null;
                anotherSrc=DataSourceFactory.createDataSource(null,"main");
                anotherSrc.setQuery("SELECT * FROM t0_DiferenciacionesValores where Codigo_Diferenciacion ='"+pBasics.Normalize(_currentDiferenciacion.getAsString("Codigo"))+"' and Codigo = '"+pBasics.Normalize(value)+"'");

                pCursor localCursor=anotherSrc.getCursor();
                // When the value code is not found, ValorRow is not assigned but the entry is
                // still added to the list, and ComponeDiferenciacion reads ValorRow of every
                // entry.
                if (localCursor.getCount()>0) {
                    ContentValues _Valor=FirstRecordReader.readFirstRecord(anotherSrc);
                    _propTemp.ValorRow  = _Valor;
                } else {
                    if (psCommon.INSTANCE.isExtendedLog())
                        Log.e("NO EXISTE", "Codigo_Diferenciacion ='"+differentiationsCursor.getString("Codigo")+"' and Codigo = '"+value+"'");
                }
                anotherSrc.closeDataConnection();
                anotherSrc.destroy();
                _root.add(_propTemp);

                // getCount()-1 is the index of the last level. With 3 differentiations, levels 0
                // and 1 recurse and level 2 composes.
                if (_level<(differentiationsCursor.getCount()-1)) {
                    AddLevel(_root,_level+1);
                } else {
                    ComponeDiferenciacion(_root);
                }
            }
        else
            if (_level<(differentiationsCursor.getCount()-1)) {
                AddLevel(eachRegisteredValuesBackup,_level+1);
            } else {
                ComponeDiferenciacion(eachRegisteredValuesBackup);
            }

    }
    /**
     * Returns false when no handler is registered, otherwise whatever the handler returns.
     */
    public boolean OnSetValueButtonClick(int witchButton,ContentValues resultado) {
        boolean resultadoMethod=false;
        if (onSetValueButtonClickHandler!=null)
            resultadoMethod=onSetValueButtonClickHandler.ValueButtonClick(this, witchButton, resultado);

        return resultadoMethod;
    }
    public boolean ProcesaGeneracion() {
        boolean resultado=true;

        // The recursion starts at level 0 with no prefix, and only when at least one
        // differentiation exists; otherwise RESULTADO keeps its previous value. The method always
        // returns true.
        if (differentiationsCursor.getCount()>0)
            AddLevel(null,0);

        return resultado;
    }


    @Override
    public void createActions() {

    }
    @Override
    public void createDataConnection() {
        String queryTemp;
        // The "articulo" query supplies the header labels showing the master article.
        this.addQuery("articulo", "SELECT * FROM tm_Articulos where Codigo ='"+pBasics.Normalize(Master)+"'","main");

        differentiationsSource=new fpGenericDataSource(null);
        differentiationsSource.setConnectionId("main");
        // Lists each differentiation used by any child article of Master, with its code and
        // barcode positions, ordered by Nombre. This order defines the levels in AddLevel.
        queryTemp="SELECT distinct(DI.Codigo), DI.Nombre, DI.PosCodigo, DI.PosCodBarra FROM t0_Diferenciaciones DI, tm_ArticulosDiferenciaciones AD, tm_Articulos AR where ";
        queryTemp=queryTemp+ "AR.PerteneceA = '"+pBasics.Normalize(Master)+"' and AD.Codigo_Articulo = AR.Codigo and DI.Codigo = Ad.Codigo_Diferenciacion order by DI.Nombre";

        differentiationsSource.setQuery(queryTemp);
        differentiationsSource.activateDataConnection(false);
        differentiationsCursor=differentiationsSource.getCursor();

        differentiationsSource.getCursor().moveToFirst();
        // For each differentiation, registers a data source whose id is its code, with Codigo and
        // Nombre fields, plus a query of the distinct values actually assigned to the master's
        // child articles.
        while (!CursorEndChecker.isCursorAtEnd(differentiationsSource)) {

            this.addField(differentiationsSource.getCursor().getString("Codigo"), "Codigo", "DM_CODIGO_20", true, false);
            this.addField(differentiationsSource.getCursor().getString("Codigo"), "Nombre", "DM_NOMBRE_60", true, false);

            queryTemp="SELECT DISTINCT PV.Codigo \"Codigo\", PV.Nombre \"Nombre\", PV.Extender_Articulo \"Extender_Articulo\", PV.Extender_CodBarras \"Extender_CodBarras\" ";
            queryTemp=queryTemp+ "FROM tm_ArticulosDiferenciaciones AP, t0_DiferenciacionesValores PV ";
            queryTemp=queryTemp+ "where AP.Codigo_Diferenciacion ='"+pBasics.Normalize(differentiationsSource.getCursor().getString("Codigo"))+"' ";
            queryTemp=queryTemp+ "AND PV.Codigo_Diferenciacion = AP.Codigo_Diferenciacion ";
            queryTemp=queryTemp+ "AND PV.Codigo = AP.Valor_Diferenciacion ";
            queryTemp=queryTemp+ "and AP.Codigo_Articulo in (SELECT Codigo from tm_Articulos where PerteneceA = '"+pBasics.Normalize(Master)+"') ";
            queryTemp=queryTemp+ "order by PV.Nombre";
            this.addQuery(differentiationsSource.getCursor().getString("Codigo") , queryTemp, "main",false);
            differentiationsSource.getCursor().moveToNext();
        }

        // articleSource holds the master record itself; ComponeDiferenciacion reads its Nombre and
        // CodBarras through articleCursor.
        articleSource = new fpGenericDataSource(null);
        articleSource.setConnectionId("main");
        articleSource.setQuery("SELECT * FROM tm_Articulos where Codigo ='" + pBasics.Normalize(Master) + "'");
        articleSource.activateDataConnection(false);
        articleCursor = articleSource.getCursor();
        articleCursor.moveToFirst();
    }
    @Override
    public void createFields() {

        this.addField("articulo", "Codigo", "DM_CODIGO_20", false, true);
        this.addField("articulo", "Nombre", "DM_NOMBRE_60", false, true);
        this.addField("articulo", "Imagen", "DM_IMAGEN", false, true);

        // The header panel shows the master's code and name from the "articulo" source.
        this.addEditor("main",pEnum.EditorKindEnum.Panel, "Edd_Panel", null, 20, 60, -1, -2, null, null, "DM_NOMBRE_60", 0);
        this.getDataViewById("main").EditorCollectionFindByName("Edd_Panel").setLabelClass("BorderlessBlack");

        this.addEditor("main",pEnum.EditorKindEnum.Label, "Edd_Codigo", this.getDataViewById("main").EditorCollectionFindByName("Edd_Panel"), 1, 1, 50, 30, cCommon.getLanguageString(R.string.Codigo), this.getDataSourceById("articulo").fieldCollectionFindByName("Codigo"), "DM_NOMBRE_60", 0);
        this.getDataViewById("main").EditorCollectionFindByName("Edd_Codigo").setLabelClass("LeftBigTransparent");

        this.addEditor("main",pEnum.EditorKindEnum.Label, "Edd_Nombre", this.getDataViewById("main").EditorCollectionFindByName("Edd_Panel"), 2, 1, 250, 30, cCommon.getLanguageString(R.string.Nombre), this.getDataSourceById("articulo").fieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 0);
        this.getDataViewById("main").EditorCollectionFindByName("Edd_Nombre").setLabelClass("LeftNormalTransparent");

        this.addEditor("main",pEnum.EditorKindEnum.PanelLinear, "Edd_Panel1", null, 21, 60, -1, -1, null, null, "DM_NOMBRE_60", 0);

        // Creates one ButtonsGrid per differentiation inside Edd_Panel1, bound to the value query
        // with the same code.
        differentiationsSource.getCursor().moveToFirst();
        while (!CursorEndChecker.isCursorAtEnd(differentiationsSource)) {
            this.addEditor(
                    "main",
                    pEnum.EditorKindEnum.ButtonsGrid,
                    differentiationsSource.getCursor().getString("Codigo"),
                    this.getDataViewById("main").EditorCollectionFindByName("Edd_Panel1"),
                    0,
                    0,
                    0,
                    -1,
                    differentiationsSource.getCursor().getString("Nombre"),
                    this.getDataSourceById(differentiationsSource.getCursor().getString("Codigo")),
                    true,"",0);
            fpEditor edf = this.getDataViewById("main").EditorCollectionFindByName(differentiationsSource.getCursor().getString("Codigo"));
            // Splits a weight of 1000 across the grids with integer division; for example, 3
            // differentiations give 333 each. The loop only runs when rows exist, so the count is
            // never zero here.
            edf.setWeight(1000/differentiationsSource.getCursor().getCount());
            edf.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
            edf.setGridItemsType("Permission");
            edf.setGridCellsCanDecreaseSize(false);
            edf.setGridCellsCanIncreaseSize(false);
            edf.setGridCols(2);
            edf.setGridColsLow(1);
            edf.setGridRows(8);
            edf.setGridItemsHeight(46.0);
            edf.setButtonsGridMode(pEnum.ButtonsGridModeEnum.EditOne);
            // Buttons are keyed by the value's Codigo and labelled with its Nombre; AddLevel
            // treats the selected values as these codes.
            edf.setFieldCode(this.getDataSourceById(differentiationsSource.getCursor().getString("Codigo")).fieldCollectionFindByName("Codigo"));
            EditorFieldSetter.setEditorFields(edf, null, null, null);
            edf.setFieldText(this.getDataSourceById(differentiationsSource.getCursor().getString("Codigo")).fieldCollectionFindByName("Nombre"));
            edf.setGridCanChangeValues(false);
            differentiationsSource.getCursor().moveToNext();
        }

    }
    @Override
    public void createFilterBar() {
    }
    @Override
    public void createFooterBar() {
    }
    @Override
    public void createToolBar() {
    }
    @Override
    public void viewInitialized() {
    }
    @Override
    public void dataInitialized() {
        // Positions the "articulo" cursor so the header labels show the master record.
        getDataSourceById("articulo").getCursor().moveToFirst();
    }

    /**
     * OK is refused with a message while any grid has no selection; otherwise generation runs and
     * RESULTADO goes to the handler with option 0. Cancel and any other editor return true without
     * calling the handler.
     */
    protected OnUnboundExitListener TheCard_OnButtonClick = new OnUnboundExitListener() {
        public Boolean listener(fpEditor theEditor) {
            int clickedOption=0;

            if (pBasics.isEquals(theEditor.getEditorName(), "BTOK")) {
                if (!HayAlgoSeleccionado()) {
                    pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_ha_seleccionado_todos_los_valores_));
                    return false;
                } else {
                    ProcesaGeneracion();
                    OnSetValueButtonClick(clickedOption,RESULTADO);
                    return true;
                }
            } else if (pBasics.isEquals(theEditor.getEditorName(), "BTCANCEL")) {
                return true;
            }

            return true;
        }
    };
}
