/*
 * Runs the screen for editing one stock document whose class code arrives in the CLASE extra (PP,
 * PC, AC, AV or IN), wiring together a product grid, the document view cDocumentoVista and an
 * on-screen keyboard panel. Products reach the document from grid taps, typed codes and scanners,
 * all ending in documentoVista.AddProductoGeneric, while card reads set the analitica or log a
 * user in. The keyboard value works as an input buffer that the KB_ methods parse as
 * "units*price", "price" or "n%" before it is applied to a new product or a tapped line.
 * acceptingInput gates input, and busyDialog, guarded by the static syncLock, covers loads;
 * onDocumentoReaded resets both once documentoVista reports the created or loaded document.
 * onCreate reads the extras and calls initLayout, onResume builds the keyboard once and opens the
 * scanner, and each close path sets a result with a LASTACTION extra and RESULT_CODE_DOCUMENT
 * before finishing.
 */
package com.selvorix.pos.documents;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.selvorix.base.common.DateFormatter;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.pPipes;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.components.cCustomViewPager;
import com.selvorix.base.components.devices.fpBaseDevice;
import com.selvorix.base.components.devices.fpDeviceScanner;
import com.selvorix.base.components.forms.inoutBusy;
import com.selvorix.base.components.forms.inoutToast;
import com.selvorix.base.components.fpActionBar;
import com.selvorix.base.components.fpEditGrid;
import com.selvorix.base.components.fpKeyboardPanel;
import com.selvorix.base.components.fpKeyboardPanelKey;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.data.fpRegionData;
import com.selvorix.base.gateway.fpGatewayEditGrid;
import com.selvorix.base.gateway.fpGatewayMessage;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.components.messages.ProgressDialogIndeterminate;
import com.selvorix.pos.R;
import com.selvorix.pos.assist.MessageDialogs;
import com.selvorix.pos.assist.aProductsHelper;
import com.selvorix.pos.assist.LanguageStringAppender;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cGenericActivity;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.commons.persistence.cCachePriceLevel;
import com.selvorix.pos.commons.persistence.cCacheTaxes;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cDocument;
import com.selvorix.pos.commons.persistence.cPersistDocArticulos;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.dDevices;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.selvorix.pos.commons.persistence.sdDocument;
import com.selvorix.pos.commons.persistence.sdDocumentLine;
import com.selvorix.pos.commons.syncro.syDocumentos;
import com.selvorix.pos.components.cAdSales;
import com.selvorix.pos.components.cBulkRemoteExcel;
import com.selvorix.pos.components.cCheckBattery;
import com.selvorix.pos.components.cDocumentoProductos;
import com.selvorix.pos.components.cDocumentoProductosAdapterItem;
import com.selvorix.pos.components.cDocumentoVista;
import com.selvorix.pos.components.dDocumentoProductoLinea;
import com.selvorix.pos.components.keyboards.cKeyboardDocument;
import com.selvorix.pos.components.keyboards.cKeyboardDocumentAC;
import com.selvorix.pos.components.keyboards.cKeyboardDocumentIN;
import com.selvorix.pos.components.keyboards.cKeyboardDocumentPC;
import com.selvorix.pos.components.keyboards.cKeyboardDocumentPP;
import com.selvorix.pos.database.cDBDocuments;
import com.selvorix.pos.database.cDBUsers;
import com.selvorix.pos.database.cPersistDocFamilias;
import com.selvorix.pos.helpers.cSearchProducts;
import com.selvorix.pos.pBackupRestore;
import com.selvorix.pos.pConfigurationLauncher;
import com.selvorix.pos.pConfigurationSelector;
import com.selvorix.pos.reports.aReportFramework;
import com.selvorix.pos.themes.api.cInterface;
import com.viewpagerindicator.CirclePageIndicator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

/**
 * Extends cGenericActivity, from which it takes createContent, SetActionBar, findActionBar,
 * GenericActionBar, layoutActionsPDA and the help caption fields; the document state fields are
 * declared further down, after doAction.
 */
public class pDocument extends cGenericActivity {

    /**
     * Hook that lets another component take over showing the long-click price popup; when one is
     * set, ShowLongClickPopup hands it the filled action bar instead of creating and showing the
     * bar itself.
     */
    public interface CreatePopupViewListener {
        public abstract void OnShow(fpActionBar popupActionBar);
    }


    /**
     * Static helpers that read or write the fields of a given pDocument; the anonymous listeners
     * in this class pass pDocument.this, so there they act on the enclosing screen.
     */
    public static void assignKeyboard(pDocument d, cKeyboardDocument k)
    {
        d.keyboard=k;
    }
    /**
     * Goes through confirmDiscard, so with no document the screen closes at once and otherwise the
     * user is asked first.
     */
    public static void requestDiscard(pDocument d)
    {
        d.confirmDiscard();
    }
    /**
     * Recomputes the in-use flag of the grid articles; the line-added and document-changed
     * callbacks of documentoVista call it after each edit.
     */
    public static void onDocumentModified(pDocument d){ d.refreshProductsUsage(); }
    /**
     * Only posts the cancel to the main looper, so callers need not be on the UI thread.
     */
    public static void dismissProgressDialog(pDocument d){ d.dismissProgressDialogOnUi(); }
    public static Object getSyncLock(){ return syncLock; }
    public static cDocumentoVista getDocumentoVista(pDocument d) { return d.documentoVista; }
    public static String getDocumentClass(pDocument d) { return d.documentClass; }
    public static Integer getDocumentCode(pDocument d){ return d.documentCode; }
    public static cDocumentoProductos getProductosView(pDocument d) { return d.productosView; }
    public static sdDocument getDocument(pDocument d) { return d.document; }
    public static boolean isAcceptingInput(pDocument d) { return d.acceptingInput; }
    public static dDocumentoProductoLinea getProductoLinea(pDocument d){ return d.productoLinea; }
    public static cKeyboardDocument getKeyboard(pDocument d){ return d.keyboard; }
    public static Context getDocumentContext(pDocument d){ return d.documentContext; }
    public static void setDocumentoVista(pDocument d, cDocumentoVista value) { d.documentoVista=value; }
    public static void setProductosView(pDocument d, cDocumentoProductos value) { d.productosView=value; }
    public static void setDocument(pDocument d, sdDocument value) { d.document=value; }
    public static void setSelectedFamilia(pDocument d, String value) { d.selectedFamilia=value; }
    public static void setAcceptingInput(pDocument d, boolean value) { d.acceptingInput=value; }

    /**
     * Result code given to setResult on each close path; case 50 of onActivityResult also compares
     * an incoming result code against it.
     */
    public final static int RESULT_CODE_DOCUMENT = 1;

    public final static String TAG = "Documento";


    /**
     * Set from the AUTOCREATE extra; with documentCode -1 it chooses between creating the document
     * at once under the busy dialog and only pre-creating it with input open.
     */
    public Boolean autoCreate=false;
    /**
     * Opened in OpenDevices on resume and closed on pause; the CodBarras action reads it, and
     * SetDocumentActions only adds that action when dDevices.loadDeviceScanner returns a camera or
     * triggered scanner.
     */
    public fpDeviceScanner scanner;
    public ConstraintLayout mainLayout;
    public fpActionBar printActionBar;
    public fpActionBar filterActionBar;
    public fpActionBar longClickActionBar;
    /**
     * The two pager pages on smaller screens: index 0 holds the document view, index 1 the product
     * grid with the line editor; DocumentPagerAdapter reports this array's length as its page
     * count.
     */
    public LinearLayout[] pageViews=new LinearLayout[2];
    /**
     * Keyboard region saved in onPause and reused when onResume builds the keyboard, so the panel
     * comes back on the same page; empty means the keyboard's own default.
     */
    public String lastKeyboardRegion = "";
    public LinearLayout keyboardContainer;
    public LinearLayout pagerContainer;
    /**
     * Last family id reported by the product grid's onFamiliaSelect callback.
     */
    public String selectedFamilia="";
    /**
     * Input gate checked by the Save, Descartar and Enter keys, product taps, scanner and card
     * reads and toolbar actions. It is set false while a document is being created or loaded and
     * back to true in onDocumentoReaded or when a lookup ends without adding.
     */
    public boolean acceptingInput=false;
    /**
     * Shared busy indicator; each read and write happens inside synchronized(syncLock), and a
     * dialog is only created when this is null, so overlapping requests reuse one dialog until a
     * destroy resets it to null.
     */
    public inoutBusy busyDialog=null;

    public static Integer lastDocumentId=0;

    /**
     * Static, so one lock object is shared by all pDocument instances rather than one per screen.
     */
    public final static Object syncLock = new Object();

    /**
     * Adds a product picked from the grid or from the search, taking units and price from the
     * keyboard buffer. Examples: "3*2.5" gives 3 units at 2.5; "3*" gives 3 units and no typed
     * price; "2.5" gives 1 unit at 2.5; an empty buffer gives 1 unit and no typed price.
     */
    public void AddProducto(String codigo, cPersistDocArticulos.cArticulo articulo)
    {
        cCommon.ClearFPOSTOAST();
        // With no document yet, input is blocked and the busy dialog raised; onDocumentoReaded
        // later destroys the dialog and re-enables input.
        if (document==null) {
            acceptingInput = false;
            synchronized (syncLock) {
                if (busyDialog == null)
                    busyDialog = inoutBusy.show(pDocument.this, true);
            }
        }
        // Defaults used when the buffer is empty or holds no units: one unit and a null price.
        Double cantidad=1.0;
        Double precio=null;
        if (!KB_IsEmpty())
        {
            if (KB_IsUnits()) cantidad = KB_GetUnits();
            if (KB_IsPrice())
            {
                // When the price may not be changed the whole add is dropped, not just the price;
                // the buffer is cleared and, in the no-document case, the busy dialog raised above
                // is destroyed and input re-enabled so the screen is not left locked.
                if (!documentoVista.CanChangePrice(codigo, true, articulo)) {
                    KB_Clear();
                    if (document==null) {
                        synchronized (syncLock) {
                            inoutBusy.destroy(busyDialog);
                            busyDialog=null;
                        }
                        acceptingInput = true;
                    }
                    return;
                }
                precio = KB_GetPrice();
            }
        }
        // The buffer is consumed here whether or not documentoVista exists to take the product.
        KB_Clear();

        if (documentoVista!=null)
            documentoVista.AddProductoGeneric(codigo,cantidad,null,null,precio,articulo);
    }

    /**
     * Opens the supplier selector (request 102) for PC and AC and the client selector (request
     * 100) for AV; IN and PP open nothing. The chosen entry returns through the default branch of
     * onActivityResult into documentoVista.
     */
    public void AnaliticaButtonClick()
    {
        if (pBasics.isEquals("PC",documentClass) || pBasics.isEquals("AC",documentClass)){
            ShowViewProveedores();
        }
        if (pBasics.isEquals("AV",documentClass)){
            ShowViewClientes();
        }
    }

    public void CerrarPantalla(String lastaction)
    {
        this.CerrarPantalla_Internal(lastaction);
    }

    /**
     * Saves the current document before closing when there is one, and finishes only from the save
     * callback, so finish never runs before the save has reported back. With documentoVista null
     * nothing beyond the busy-dialog teardown happens.
     */
    public void CerrarPantalla_Internal(final String lastaction)
    {
        // Set true here and cleared again in onPause.
        SAVED=true;
        synchronized (syncLock) {
            inoutBusy.destroy(busyDialog);
            busyDialog=null;
        }
        if (documentoVista!=null) {
            if (document != null) {
                // showSavingDialog assigns progressDialog; the completion callback below cancels
                // it and sets the reference to null.
                showSavingDialog();
                documentoVista.SaveDocumento(new cDBDocuments.OncCommCompleted() {
                    @Override
                    public void onCompleted(syDocumentos.syResult result, sdDocument doc) {
                        progressDialog.cancel();
                        progressDialog.hide();
                        progressDialog=null;
                        // The result carries CAJA empty, CODIGO 0 and the caller's LASTACTION, for
                        // example "P" from the Save key.
                        callingIntent=new Intent();
                        callingIntent.putExtra("CAJA","");
                        callingIntent.putExtra("CODIGO",0);
                        callingIntent.putExtra("LASTACTION", lastaction);
                        // The document is cleared first, then each view is closed, destroyed and
                        // dropped, and the keyboard reference released, before the result is set
                        // and the activity finishes.
                        document = null;
                        if (documentoVista!=null) {
                            documentoVista.CloseView();
                            documentoVista.Destroy();
                        }
                        documentoVista = null;

                        if (productosView!=null){
                            productosView.CloseView();
                            productosView.Destroy();
                        }
                        productosView=null;

                        keyboard=null;

                        setResult(RESULT_CODE_DOCUMENT, callingIntent);
                        finish();
                    }
                });
            } else {
                // Same result and teardown as in the save callback, run at once because there is
                // no document to save.
                callingIntent=new Intent();
                callingIntent.putExtra("CAJA","");
                callingIntent.putExtra("CODIGO",0);
                callingIntent.putExtra("LASTACTION", lastaction);
                document = null;
                if (documentoVista!=null) {
                    documentoVista.CloseView();
                    documentoVista.Destroy();
                }
                documentoVista = null;

                if (productosView!=null){
                    productosView.CloseView();
                    productosView.Destroy();
                }
                productosView=null;

                keyboard=null;

                setResult(RESULT_CODE_DOCUMENT, callingIntent);
                finish();
            }
        }
    }

    /**
     * Counterpart of OpenDevices; onPause calls it so the scanner is released while the screen is
     * not in front.
     */
    public void CloseDevices(){
        if (scanner!=null)scanner.CloseAsync();
    }

    /**
     * IN and PP documents are created at once with no analitica; for the other classes this only
     * opens the client or supplier selector via AnaliticaButtonClick and creates nothing here.
     */
    public void CrearNuevoDocumento()
    {
        if (pBasics.isEquals("IN", documentClass) || pBasics.isEquals("PP", documentClass))
            CrearNuevoDocumento(null);
        else
            AnaliticaButtonClick();
    }
    /**
     * Builds and saves a new open (estado "A") document of the current class, numbered by
     * cDocument.getNextDocumentNumber, stamped with the current user's code, name and photo and
     * with the TARIFA and TARIFA_NOMBRE last reported by onTarifaChanged, and makes it the current
     * document.
     */
    public void CrearNuevoDocumento(String analitica)
    {
        sdDocument d=new sdDocument();
        // The header setters run between Freeze and UnFreeze as one batch.
        d.GetCabecera().Freeze();
        d.GetCabecera().setClase(documentClass);
        d.GetCabecera().setNumDocumento(cDocument.getNextDocumentNumber(documentClass));
        d.GetCabecera().setEstado("A");
        d.GetCabecera().setFechaCreacion(pBasics.getFieldFromDate(new java.util.Date()));
        d.GetCabecera().setUsuarioCreacion(cMainObject.INSTANCE.getUSUARIO());
        d.GetCabecera().setUsuarioCreacion_Nombre(cMainObject.INSTANCE.getUSUARIO_NOMBRE());
        d.GetCabecera().setUsuarioCreacion_Foto(cMainObject.INSTANCE.getUSUARIO_FOTO());
        d.GetCabecera().setTarifa(TARIFA);
        d.GetCabecera().setTarifa_Nombre(TARIFA_NOMBRE);
        d.GetCabecera().UnFreeze();
        document=d;

        // The analitica is applied only when non-empty and only for PC, AC and AV; for IN and PP
        // it is ignored.
        if (pBasics.isNotNullAndEmpty(analitica)) {
            if (pBasics.isEquals("PC", documentClass) || pBasics.isEquals("AC", documentClass))
                cDocument.Cambiar_Analitica(document, analitica);
            if (pBasics.isEquals("AV", documentClass))
                cDocument.Cambiar_Analitica(document, analitica);
        }
        // Saved straight after creation, so the number taken from getNextDocumentNumber is stored
        // at once.
        cDocument.saveDocument(d);
    }
    /**
     * Builds a custom toolbar action whose clicks go to popupActionListener and from there to
     * DoPopupAction; info travels in infoExtra, which the price actions read back as the article.
     */
    public fpAction CreateAction(String actionCode, String caption, Drawable drawable, Object info) {
        fpAction a=new fpAction();
        a.setCode(actionCode);
        a.setCaption(caption);
        a.setIsEnabled(true);
        a.setBitmapResource(drawable);
        a.setToolBarAction(pEnum.ToolBarAction.Custom);
        a.addActionListener(popupActionListener);
        a.infoExtra=info;
        return a;
    }
    /**
     * Same as the overload above but with an explicit enabled state applied after the default
     * true; ShowLongClickPopup uses it to show price actions the user may not perform as disabled.
     */
    public fpAction CreateAction(String actionCode, String caption, Drawable drawable, Object info, boolean enabled) {
        fpAction a=new fpAction();
        a.setCode(actionCode);
        a.setCaption(caption);
        a.setIsEnabled(true);
        a.setBitmapResource(drawable);
        a.setToolBarAction(pEnum.ToolBarAction.Custom);
        a.addActionListener(popupActionListener);
        a.setIsEnabled(enabled);
        a.infoExtra=info;
        return a;
    }
    /**
     * Creates the keyboard panel matching the document class and installs its key handler. The
     * keyboard stays null for any other class code, and setLayoutParams needs it, so documentClass
     * must be one of the five codes handled here.
     */
    public void CreateVisualComponents()
    {
        if (pBasics.isEquals("PP", documentClass)) keyboard=new cKeyboardDocumentPP(documentContext,"DOCUMENT");
        if (pBasics.isEquals("PC", documentClass)) keyboard=new cKeyboardDocumentPC(documentContext,"DOCUMENT");
        if (pBasics.isEquals("AC", documentClass)) keyboard=new cKeyboardDocumentAC(documentContext,"DOCUMENT");
        if (pBasics.isEquals("AV", documentClass)) keyboard=new cKeyboardDocument(documentContext,"DOCUMENT");
        if (pBasics.isEquals("IN", documentClass)) keyboard=new cKeyboardDocumentIN(documentContext,"DOCUMENT");
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        keyboard.setLayoutParams(layoutParams);
        // CAJA/KEYBOARDDOCKEYSIZE set to "S" selects the large keys; initLayout reads the same
        // setting to narrow the product area.
        if (pBasics.isEquals(fpConfigData.getConfig("CAJA", "KEYBOARDDOCKEYSIZE"),"S")) keyboard.isMaxi=true;

        // Custom keys are matched by code and Enter parses the buffer as a product entry. Save,
        // Descartar and Enter check acceptingInput; Park1, Park2, Fecha and Generar run
        // regardless.
        keyboard.setOnKeyboardPanelListener(new fpKeyboardPanel.OnKeyboardPanelListener() {
            @Override
            public void onKeyPress(String tag, fpKeyboardPanelKey key) {
                cCommon.ClearFPOSTOAST();
                if (key!=null) {
                    if (key.getButtonKind() == fpKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom) {

                        // Park1 and Park2 switch the panel between its "mini" and "default" pages
                        // and drop any header highlight.
                        if (pBasics.isEquals(key.getCode(), "Park1")){
                            if (getDocumentoVista(pDocument.this)!=null)getDocumentoVista(pDocument.this).unRemarkCabecera();
                            keyboard.setPage("mini");
                        }
                        if (pBasics.isEquals(key.getCode(), "Park2")){
                            if (getDocumentoVista(pDocument.this)!=null)getDocumentoVista(pDocument.this).unRemarkCabecera();
                            keyboard.setPage("default");
                        }

                        // Fecha opens a date picker seeded with the header creation date; the
                        // chosen date is written back to the header when the user confirms, and
                        // nothing happens without a document.
                        if (pBasics.isEquals(key.getCode(), "Fecha")){
                            if (getDocumentoVista(pDocument.this)!=null)getDocumentoVista(pDocument.this).unRemarkCabecera();
                            keyboard.setPage("default");
                            if (getDocument(pDocument.this)!=null) {
                                final aChangeDate objHelper = new aChangeDate(documentContext, documentContext);
                                objHelper.setCardCaption(cCommon.getLanguageString(R.string.Seleccionar_Pedido));
                                objHelper.setCardKind(pEnum.CardKind.Unbound);
                                objHelper.setCardParent(documentContext);
                                objHelper.FechaActual=pBasics.getDateFromField(document.GetCabecera().getFechaCreacion());
                                objHelper.setOnSetValueButtonClickHandler(new aProductsHelper.OnSetValueButtonClickSuplementosHandler() {
                                    @Override
                                    public Boolean ValueButtonClick(Object value, int m, ArrayList<String> modificadores) {
                                        getDocument(pDocument.this).GetCabecera().setFechaCreacion(pBasics.getFieldFromDate(objHelper.GetCurrentValue()));
                                        return true;
                                    }
                                });
                                objHelper.createLayout("main");

                            }
                        }

                        // The keyboard Generar key starts order generation through
                        // DoGenerarDocumentoPedidos after moving the panel to the "mini" page; the
                        // toolbar action with the same code runs DoGenerarDesdeUnidadesVendidas
                        // instead.
                        if (pBasics.isEquals(key.getCode(), "Generar")){
                            if (getDocumentoVista(pDocument.this)!=null)getDocumentoVista(pDocument.this).unRemarkCabecera();
                            if (!pBasics.isEquals("default",keyboard.getRegionActual()) || !pBasics.isEquals("mini",keyboard.getRegionActual()))
                                keyboard.setPage("mini");
                            DoGenerarDocumentoPedidos();
                        }

                        // Save: without a document the screen closes with LOCK; a document with no
                        // lines is deleted and the screen closes with LASTACTION "D"; otherwise it
                        // is saved and closed with "P".
                        if (pBasics.isEquals(key.getCode(), "Save")) {
                            if (isAcceptingInput(pDocument.this)) {
                                if (document == null) {
                                    ForceCerrarPantalla();
                                    return;
                                }
                                else {
                                    if (document.GetLineasDocumento().size() == 0) {
                                        if (document!=null) {
                                            // The delete is a one-item batch carrying the TRAINING
                                            // flag, class and number; the screen finishes only
                                            // from its completion callback.
                                            cDBDocuments.cCommDeleteDocumento c = new cDBDocuments.cCommDeleteDocumento();
                                            cDBDocuments.cCommDeleteDocumentoData[] datas = new cDBDocuments.cCommDeleteDocumentoData[1];
                                            cDBDocuments.cCommDeleteDocumentoData data = new cDBDocuments.cCommDeleteDocumentoData();
                                            data.TRAINING = cMainObject.INSTANCE.getTRAINING();
                                            data.CLASE = document.GetCabecera().getClase();
                                            data.CODIGO = document.GetCabecera().getNumDocumento();
                                            datas[0] = data;
                                            c.execute(datas);
                                            c.SetOncCommCompleted(new cDBDocuments.OncCommCompleted() {
                                                @Override
                                                public void onCompleted(syDocumentos.syResult result, sdDocument doc) {
                                                    callingIntent = new Intent();
                                                    callingIntent.putExtra("CLASE", documentClass);
                                                    callingIntent.putExtra("CODIGO", 0);
                                                    callingIntent.putExtra("LASTACTION", "D");
                                                    document = null;
                                                    if (documentoVista != null) {
                                                        documentoVista.CloseView();
                                                        documentoVista.Destroy();
                                                    }
                                                    documentoVista = null;
                                                    setResult(RESULT_CODE_DOCUMENT, callingIntent);
                                                    finish();
                                                }
                                            });
                                        }
                                    }
                                    else {
                                        CerrarPantalla("P");
                                    }
                                }
                            }
                        }

                        // Descartar goes through confirmDiscard, which asks before discarding.
                        if (pBasics.isEquals(key.getCode(), "Descartar")) {
                            if (isAcceptingInput(pDocument.this)) confirmDiscard();
                        }
                    }
                    // Enter turns the buffer into a product entry. The buffer may be "n*code",
                    // where n is the quantity: "4*8412345" gives quantity 4 and code 8412345, and
                    // a non-numeric n leaves the quantity at 1. The code is then tried in order as
                    // a magnetic card, a decomposable barcode, a plain barcode and an article
                    // code.
                    if (key.getButtonKind() == fpKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Enter) {
                        if (isAcceptingInput(pDocument.this)) {


                            // Input is blocked while no document exists; the not-found paths below
                            // set it back to true, while the paths that add a product leave that
                            // to onDocumentoReaded.
                            if (document==null)
                                acceptingInput = false;

                            if (!KB_IsEmpty()) {
                                String uds_px = "";
                                Double d = 1D;
                                // indexOf greater than 0 means a leading "*" is not a separator:
                                // "*123" is looked up whole.
                                if (keyboard.getValueAsString().indexOf("*") > 0) {
                                    try {
                                        d = Double.parseDouble(keyboard.getValueAsString().substring(0, keyboard.getValueAsString().indexOf("*")));
                                    } catch (Exception e) {
                                    }
                                    uds_px = keyboard.getValueAsString().substring(keyboard.getValueAsString().indexOf("*") + 1);
                                } else uds_px = keyboard.getValueAsString();

                                if (pBasics.isNotNullAndEmpty(uds_px)) {

                                    // A code longer than two characters starting with "%" is read
                                    // as a magnetic card track: with a magnetic reader configured,
                                    // "%" and "?" are stripped and a client found by that card
                                    // becomes the analitica. Either way the buffer is cleared and
                                    // no product lookup follows.
                                    if (uds_px.length() > 2 && pBasics.isEquals(uds_px.substring(0,1),"%")) {
                                        if (dDevices.loadDeviceMagnetic() != null) {
                                            // The card lookup uses the text with every "%" and "?"
                                            // removed, not only the leading one.
                                            ContentValues cTarjeta = cTicket.GetClienteByTarjeta(uds_px.replace("%","").replace("?",""));
                                            if (cTarjeta != null) {
                                                KB_Clear();
                                                documentoVista.setAnalitica(cTarjeta);
                                                acceptingInput = true;
                                                return;
                                            }
                                        }
                                        acceptingInput = true;
                                        KB_Clear();
                                        return;
                                    }

                                    // descomponeCodigoBarras splits weighed or priced barcodes
                                    // into an article code plus optional units and price; a result
                                    // that is not valid falls through to the plain barcode lookup.
                                    cTicket.CBARPORPESOINFO result=cTicket.descomponeCodigoBarras(uds_px);
                                    if (result.isValid) {

                                        // Units embedded in the barcode replace the typed
                                        // quantity; without them the "n*" quantity is used.
                                        Double uds = d;
                                        if (result.unidades != null) uds = result.unidades;
                                        try {
                                            ContentValues cArticulo = cTicket.GetArticuloByCodigo(result.codigo);
                                            if (cArticulo != null) {
                                                KB_Clear();
                                                if (document==null) {
                                                    acceptingInput = false;
                                                    synchronized (syncLock) {
                                                        if (busyDialog == null)
                                                            busyDialog = inoutBusy.show(pDocument.this, true);
                                                    }
                                                }
                                                // An embedded price is passed on; without one the
                                                // price argument is null.
                                                if (result.precio == null)
                                                    documentoVista.AddProductoGeneric(result.codigo, uds, null, null, null,cPersistDocArticulos.generateArticulo(result.codigo,documentClass));
                                                else
                                                    documentoVista.AddProductoGeneric(result.codigo, uds, null, null, result.precio,cPersistDocArticulos.generateArticulo(result.codigo,documentClass));
                                                return;
                                            }
                                        } catch (Exception e) {
                                        }
                                        // A valid decomposed barcode whose article is missing, or
                                        // whose lookup throws, stops here with the not-found
                                        // message and does not try the later lookups.
                                        pMessage.ShowMessage(documentContext,
                                                cCommon.getLanguageString(R.string.Informacion_al_usuario),
                                                cCommon.getLanguageString(R.string.No_existe_el_producto_que_esta_buscando_));
                                        acceptingInput = true;
                                        KB_Clear();
                                        return;
                                    }

                                    // Plain barcode lookup: the text is replaced by the article's
                                    // Codigo before adding, with the typed quantity; lookup
                                    // exceptions are swallowed so the next attempt still runs.
                                    try {
                                        ContentValues c = cTicket.GetArticuloByCodigoBarras(uds_px);
                                        if (c != null) {
                                            KB_Clear();
                                            uds_px=c.getAsString("Codigo");
                                            if (document==null) {
                                                acceptingInput = false;
                                                synchronized (syncLock) {
                                                    if (busyDialog == null)
                                                        busyDialog = inoutBusy.show(pDocument.this, true);
                                                }
                                            }
                                            documentoVista.AddProductoGeneric(uds_px, d, null, null, null,cPersistDocArticulos.generateArticulo(uds_px,documentClass));
                                            return;
                                        }
                                    } catch (Exception e) {
                                    }


                                    // Last attempt treats the text as the article code itself;
                                    // exceptions are swallowed so a failing query ends at the
                                    // not-found message.
                                    try {
                                        ContentValues cArticulo = cTicket.GetArticuloByCodigo(uds_px);
                                        if (cArticulo != null) {
                                            KB_Clear();
                                            if (document==null) {
                                                acceptingInput = false;
                                                synchronized (syncLock) {
                                                    if (busyDialog == null)
                                                        busyDialog = inoutBusy.show(pDocument.this, true);
                                                }
                                            }
                                            documentoVista.AddProductoGeneric(uds_px, d, null, null, null,cPersistDocArticulos.generateArticulo(uds_px,documentClass));
                                            return;
                                        }
                                    } catch (Exception e) {
                                    }

                                    pMessage.ShowMessage(documentContext, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_existe_el_producto_que_esta_buscando_));
                                    acceptingInput = true;
                                }
                            }
                            // Reached after the not-found message or with an empty buffer; input
                            // is re-enabled and the buffer cleared.
                            acceptingInput = true;
                            KB_Clear();
                        }
                    }
                }
            }
            // Any page other than "header" drops the header highlight. Below the 8-inch threshold
            // the product grid shows images only while the "mini" page is up and hides them for
            // every other page.
            @Override
            public void onPageSelected(String region, String tag) {
                if (pBasics.isEquals("header",tag)==false) {
                    if (getDocumentoVista(pDocument.this)!=null) getDocumentoVista(pDocument.this).unRemarkCabecera();
                }
                if (pBasics.isEquals("mini",tag))
                {
                    if (pBasics.isPlus8Inch()==false) getProductosView(pDocument.this).setImagesVisibility(true);
                }
                else
                {
                    if (pBasics.isPlus8Inch()==false) getProductosView(pDocument.this).setImagesVisibility(false);
                }
            }
        });
    }

    /**
     * Throw-away grid form used only to print or export the current document: it copies the
     * non-discarded lines into the temporary table TMP_DOC, shows them with Total_Bruto and Total
     * summed, and once the view is ready runs the action in printAction and reports through
     * finishListener.
     */
    public class DocumentListingData extends fpGenericData{
        public pEnum.PrintAction printAction;
        public OnFrameworkListener finishListener;
        public fpGenericDataSource dataSource;

        /**
         * Declares fields, grid columns and column sums first, then rebuilds the temporary table
         * and fills it from the current document.
         */
        @Override
        public void createFields(){
            addField("tmp","Articulo","DM_CODIGO_50",false,false);
            addField("tmp","Nombre","DM_NOMBRE_60",false,false);
            addField("tmp","Unidades","DM_NUMERIC_3DEC",false,false);
            addField("tmp","Precio_Unitario","DM_MONEY",false,false);
            addField("tmp","Total_Bruto","DM_MONEY",false,false);
            addField("tmp","Descuento","DM_MONEY",false,false);
            addField("tmp","Total","DM_MONEY",false,false);

            // Gr_Main is the grid; each Ed_ editor is one of its columns, bound to the TMP_DOC
            // field of the same name with the domain given.
            addEditor("tmp", pEnum.EditorKindEnum.Grid, "Gr_Main", null, 50, 170, -1, -1, cCommon.getLanguageString("Artículo"), getDataSourceById("tmp"), true, "", 0);
            addEditor("tmp", pEnum.EditorKindEnum.Edit, "Ed_Articulo", getDataViewById("tmp").EditorCollectionFindByName("Gr_Main"), 50, 170, 120, 0, cCommon.getLanguageString("Artículo"), getDataSourceById("tmp").fieldCollectionFindByName("Articulo"), "DM_CODIGO_50", true, 0);
            addEditor("tmp", pEnum.EditorKindEnum.Edit, "Ed_Nombre", getDataViewById("tmp").EditorCollectionFindByName("Gr_Main"), 50, 210, 200, 0, cCommon.getLanguageString("Nombre"), getDataSourceById("tmp").fieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", true, 0);
            addEditor("tmp", pEnum.EditorKindEnum.Edit, "Ed_Unidades", getDataViewById("tmp").EditorCollectionFindByName("Gr_Main"), 50, 210, 90, 0, cCommon.getLanguageString("Unidades"), getDataSourceById("tmp").fieldCollectionFindByName("Unidades"), "DM_NUMERIC_3DEC", true, 0);
            addEditor("tmp", pEnum.EditorKindEnum.Edit, "Ed_Precio_Unitario", getDataViewById("tmp").EditorCollectionFindByName("Gr_Main"), 50, 210, 90, 0, cCommon.getLanguageString("Precio Un."), getDataSourceById("tmp").fieldCollectionFindByName("Precio_Unitario"), "DM_MONEY", true, 0);
            addEditor("tmp", pEnum.EditorKindEnum.Edit, "Ed_Total_Bruto", getDataViewById("tmp").EditorCollectionFindByName("Gr_Main"), 50, 210, 90, 0, cCommon.getLanguageString("Total Bruto"), getDataSourceById("tmp").fieldCollectionFindByName("Total_Bruto"), "DM_MONEY", true, 0);
            addEditor("tmp", pEnum.EditorKindEnum.Edit, "Ed_Descuento", getDataViewById("tmp").EditorCollectionFindByName("Gr_Main"), 50, 210, 90, 0, cCommon.getLanguageString("Descuento"), getDataSourceById("tmp").fieldCollectionFindByName("Descuento"), "DM_MONEY", true, 0);
            addEditor("tmp", pEnum.EditorKindEnum.Edit, "Ed_Total", getDataViewById("tmp").EditorCollectionFindByName("Gr_Main"), 50, 210, 90, 0, cCommon.getLanguageString("Total"), getDataSourceById("tmp").fieldCollectionFindByName("Total"), "DM_MONEY", true, 0);

            // Only the gross and net totals get a column sum, each with an empty label literal.
            getDataViewById("tmp").EditorCollectionFindByName("Ed_Total_Bruto").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
            getDataViewById("tmp").EditorCollectionFindByName("Ed_Total_Bruto").setColumnOperationLiteral("");
            getDataViewById("tmp").EditorCollectionFindByName("Ed_Total").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
            getDataViewById("tmp").EditorCollectionFindByName("Ed_Total").setColumnOperationLiteral("");

            CreateCustomTable();
            fillTempTable();
        }

        @Override
        public void createDataConnection(){
            // The "tmp" query is internal and its connection is left inactive here;
            // CreateCustomTable sets the real query later.
            addQuery("tmp", "", "internal");
            getDataSourceById("tmp").activateDataConnection(false);
        }
        @Override
        public void createToolBar(){

        }
        @Override
        public void createFooterBar(){

        }
        @Override
        public void createActions(){

        }
        @Override
        public void createFilterBar(){

        }
        /**
         * Runs the print or export as soon as the grid is ready, so the form needs no user
         * interaction.
         */
        @Override
        public void viewInitialized(){
            Command_Generic(printAction);
        }
        public void instantiatePage(LinearLayout contenedor, int title) {

            // The form renders into a fresh RelativeLayout added to the given container, which
            // becomes viewRoot.
            RelativeLayout l = new RelativeLayout(context);
            contenedor.addView(l);
            viewRoot=l;
        }

        /**
         * Resolves the underlying fpEditGrid and hands it to aReportFramework with a title made of
         * the class caption plus the document number, for example the INVENTARIO string followed
         * by " 15"; completion is passed on to notifyFinished.
         */
        public void Command_Generic(pEnum.PrintAction par_tipo){
            fpEditGrid tmpGrid=(fpEditGrid) ((fpGatewayEditGrid) getDataViewById("tmp").EditorCollectionFindByName("Gr_Main").getComponentReference()).getComponent();
            String tipo="";
            if (pBasics.isEquals("PP", documentClass)) tipo= cCommon.getLanguageString(R.string.PROPUESTA_DE_PEDIDO);
            if (pBasics.isEquals("PC", documentClass)) tipo= cCommon.getLanguageString(R.string.PEDIDO_DE_COMPRA);
            if (pBasics.isEquals("AC", documentClass)) tipo= cCommon.getLanguageString(R.string.ALBARAN_DE_COMPRA);
            if (pBasics.isEquals("AV", documentClass)) tipo= cCommon.getLanguageString(R.string.ALBARAN_DE_VENTA);
            if (pBasics.isEquals("IN", documentClass)) tipo= cCommon.getLanguageString(R.string.INVENTARIO);
            if (document != null) tipo += " "+document.GetCabecera().getNumDocumento();
            aReportFramework.doPrintCommand(par_tipo,tmpGrid,(cGenericActivity) activityForm,tipo,"",null,new aReportFramework.OnFrameworkListener() {
                @Override
                public void ListadoFinished(boolean ok) {
                    notifyFinished(ok);
                }
            });
        }



        /**
         * Drops and recreates TMP_DOC on each listing, so every run starts from an empty table
         * with this column layout, and leaves the data source querying it. Any SQL error is shown
         * as an error message.
         */
        public void CreateCustomTable(){
            try{
                dataSource=getDataSourceById("tmp");
                dataSource.setQuery("DROP TABLE [TMP_DOC]");
                dataSource.executeSQL();
                dataSource.setQuery("CREATE TABLE [TMP_DOC] (\n"+
                                    "  [Articulo] nvarchar(50)\n" +
                                    ", [Nombre] nvarchar(80)\n"+
                                    ", [Unidades] numeric (18,2)\n"+
                                    ", [Precio_Unitario] numeric (18,2)\n"+
                                    ", [Total_Bruto] numeric (18,2)\n"+
                                    ", [Descuento] numeric (18,2)\n"+
                                    ", [Total] numeric (18,2)\n"+
                                    ");");
                dataSource.executeSQL();
                dataSource.setQuery("SELECT * FROM TMP_DOC");
            } catch (Exception i) {
                cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Error, i.getMessage(), i.getStackTrace());
            }
        }

        /**
         * Copies each line whose estado is not "D" into TMP_DOC. Total_Bruto is units times unit
         * price and Descuento is the line total minus that gross: 3 units at 2.00 with a total of
         * 5.40 give a gross of 6.00 and a discount of -0.60. Errors are shown in a non-modal
         * message.
         */
        public void fillTempTable()
        {
            try {
                dataSource.clearData("TMP_DOC");
                for (sdDocumentLine line : document.GetLineasDocumento())
                {
                    // Solo pillamos las lineas no descartadas
                    if (!pBasics.isEquals("D",line.getEstado())) {
                        ContentValues cv = new ContentValues();
                        cv.put("Articulo",line.getCodigoArticulo());
                        cv.put("Nombre",line.getNombreArticulo());
                        cv.put("Unidades",line.getUnidades());
                        cv.put("Precio_Unitario",line.getImporteArticulo());
                        cv.put("Total_Bruto",(line.getUnidades()*line.getImporteArticulo()));
                        cv.put("Descuento",line.getImporteTotal()-(line.getUnidades()*line.getImporteArticulo()));
                        cv.put("Total",line.getImporteTotal());
                        dataSource.insert("TMP_DOC", cv);
                    }
                }
                getDataSourceById("tmp").refreshCursor();
            }catch (Exception i){
                fpGatewayMessage m=new fpGatewayMessage(context);
                m.setKind(pEnum.MessageKind.Error);
                m.setMessage(i.getMessage());
                m.setStackTrace(i.getStackTrace());
                m.RunNoModal();
            }
        }

        /**
         * Passes null to the base constructor and sets context, key field, page, layers and layout
         * itself; the activity supplies the menus and the help texts used while the form is open.
         */
        public DocumentListingData(Object parentView, Context context, cGenericActivity activity) {
            super(null);
            this.context=context;
            keyFields.add("Codigo");
            instantiatePage((LinearLayout)parentView, R.string.Clasificaciones);
            gsGenericDataKind=pEnum.gsGenericDataKindEnum.Grid;
            activity.setHelpCaption(R.string.Ayuda___Gestion_de_Clasificaciones_de_Articulo);
            activity.setHelpMessage(R.string.HELPCLASIFICACIONES);
            addLayer(true, 250, false);
            addLayer(true, -1, false);
            pageLayout= pEnum.PageLayout.Single_Not_Scroll;
            activityMenu= activity.getActivityMenu();
            drawerMenu = activity.getDrawerMenu();
            activityForm = activity;
        }

        /**
         * Called from the report framework's completion; the listener is optional.
         */
        public void notifyFinished(boolean ok){
            if(finishListener!=null)finishListener.ListadoFinished(ok);
        }

        public void setFinishListener(OnFrameworkListener listener){
            finishListener=listener;
        }

    }

    /**
     * Completion callback of a listing; ok carries the report framework's outcome.
     */
    public interface OnFrameworkListener {
        public void ListadoFinished(boolean ok);
    }




    /**
     * Path and name of the spreadsheet picked for the inventory import.
     */
    public static class ExcelImportRequest {
        public String filePath;
        public String fileName;
    }

    /**
     * Outcome of the import: success mirrors the reader's process result, rows are the raw rows,
     * and importedCount is raised on the main thread as lines are actually added.
     */
    public static class ExcelImportResult {
        public boolean success;
        public int importedCount;
        public ArrayList<ContentValues> rows;
    }

    /**
     * Runs one Callable on a single-thread executor and posts the result to the main looper. An
     * exception from the callable is rethrown as a RuntimeException on the worker thread, so in
     * that case the callback is never posted.
     */
    public static class TaskRunner {

        public interface Callback<R> {
            void onComplete(R result);
        }

        /**
         * Each TaskRunner owns its executor; DoImport creates a new runner for each selected file.
         */
        public final Executor executor = Executors.newSingleThreadExecutor();
        public final Handler mainHandler = new Handler(Looper.getMainLooper());

        public <R> void executeAsync(
                Callable<R> callable,
                Callback<R> callback
        ) {
            executor.execute(() -> {
                R result;
                try {
                    result = callable.call();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }

                // Posting to the main looper lets the callback touch views and the document.
                mainHandler.post(() -> callback.onComplete(result));
            });
        }
    }



    /**
     * Background half of the inventory import: reads the spreadsheet with a "product" header and
     * wraps the reader's result, touching no document state, which is left to the callback on the
     * main thread.
     */
    public class ExcelImportTask implements Callable<ExcelImportResult> {

        public final ExcelImportRequest request;

        public ExcelImportTask(ExcelImportRequest request) {
            this.request = request;
        }

        @Override
        public ExcelImportResult call() {

            // Header names given to readExcelFile; the callback also expects a "units" key in each
            // row.
            String[] headers = {"product"};


            // Heavy / slow operations here
            cBulkRemoteExcel.ReadExcelFileResult p = cBulkRemoteExcel.readExcelFile(
                    request.filePath,
                    request.fileName,
                    headers
            );

            ExcelImportResult r = new ExcelImportResult();
            // Only a Success process result counts as success; the rows are passed on unfiltered.
            r.success = (p.processResult == cBulkRemoteExcel.ProcessResult.Success);
            r.importedCount = 0;
            r.rows = p.data;

            return r;
        }
    }

    /**
     * Import is only for inventories and only into a document with no lines; with no document a
     * message is shown.
     */
    public void DoImport(){
        // Flow: a confirmation question, then a file selector posted to the main looper, then the
        // read on a TaskRunner, then lines added in the callback on the main thread.
        if (pBasics.isEquals("IN", documentClass)) {
            if (document==null) {
                pMessage.ShowMessage(documentContext, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Debe_tener_un_documento_creado_),pEnum.MessageKind.Alert);
                return;
            }
            if (document.GetLineasDocumento().isEmpty()) {
                pQuestion q = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario),
                        cCommon.getLanguageString(R.string.DESEAIMPORTARDATOS), documentContext);
                q.setOnDialogResult(new pQuestion.OnDialogResult() {
                    @Override
                    public void onResult(Object sender, pQuestion.DialogResult result) {
                        if (result == pQuestion.DialogResult.OK) {
                            // The file selector is started through a post to the main looper
                            // rather than inline in the dialog callback.
                            Handler mainHandler = new Handler(Looper.getMainLooper());

                            mainHandler.post(() -> {
                                ((cGenericActivity)pDocument.getDocumentContext(pDocument.this)).LaunchFileSelectorDirectory("inventory_file_import", pEnum.fposFileSelectorKind.SelectFileToRead, new cGenericActivity.FileSelectorListener() {
                                    @Override
                                    public void FileSelected(int requestId, String absolutePath, String fileName, String resultPath) {

                                        // Llamada desde la UI (nunca bloquea)
                                        TaskRunner taskRunner = new TaskRunner();

                                        ExcelImportRequest excelImportRequest = new ExcelImportRequest();

                                        excelImportRequest.filePath=absolutePath;
                                        excelImportRequest.fileName=fileName;

                                        // Rows lacking "product" or "units", articles that do not
                                        // exist, articles that cannot be generated and articles
                                        // with children are skipped; each remaining row adds a
                                        // line with its units at price 0 and is counted. Each row
                                        // re-checks that a document is still present.
                                        taskRunner.executeAsync(
                                                new ExcelImportTask(excelImportRequest),
                                                result1 -> {

                                                    if (result1.success) {

                                                        for(ContentValues c : result1.rows) {
                                                            if (c.containsKey("product") && c.containsKey("units") && getDocument(pDocument.this) != null) {
                                                                if (cTicket.GetArticuloExists(c.getAsString("product"))) {
                                                                    cPersistDocArticulos.cArticulo a = cPersistDocArticulos.generateArticulo(c.getAsString("product"), "IN");
                                                                    if (a != null) {
                                                                        if (a.haschildren==false) {
                                                                            Double qty = c.getAsDouble("units");
                                                                            if (documentoVista != null)
                                                                                documentoVista.AddProductoGeneric(c.getAsString("product"), qty, null, null, 0D, a);
                                                                            result1.importedCount++;
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }

                                                        // The success message is formatted with the number
                                                        // of lines actually added, not the number of rows
                                                        // read.
                                                        String p = String.format(
                                                                cCommon.getLanguageString(R.string.success_importing_document_lines),
                                                                result1.importedCount
                                                        );
                                                        pMessage.ShowMessage(pDocument.getDocumentContext(pDocument.this),cCommon.getLanguageString(R.string.Informacion_al_usuario),p,pEnum.MessageKind.Information);
                                                    } else {
                                                        pMessage.ShowMessage(pDocument.getDocumentContext(pDocument.this),cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.error_importing_document_lines),pEnum.MessageKind.Alert);
                                                    }
                                                    // UnFreeze is called on the current document after
                                                    // either outcome, when one is present.
                                                    if (getDocument(pDocument.this)!=null)getDocument(pDocument.this).UnFreeze();

                                                }
                                        );

                                    }
                                });
                            });

                        }
                    }
                });
                q.RunNoModal();
            } else {
                pMessage.ShowMessage(documentContext, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.El_documento_no_puede_contener_ninguna_linea_),pEnum.MessageKind.Alert);
            }
        }
        else pMessage.ShowMessage(documentContext, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.import_option_only_availale_for_inventories),pEnum.MessageKind.Alert);
    }
    /**
     * Fills an empty document with one zero-quantity line per catalogue article, creating the
     * document first when there is none. Articles with no price in TARIFA are skipped, except for
     * IN, which includes every article.
     */
    public void DoPlantilla(){
        String s="";
        if (pBasics.isEquals("AC", documentClass)) s=cCommon.getLanguageString("¿Desea crear automáticamente una plantilla vacía de un albarán de compra?");
        if (pBasics.isEquals("AV", documentClass)) s=cCommon.getLanguageString("¿Desea crear automáticamente una plantilla vacía de un albarán de venta?");
        if (pBasics.isEquals("PC", documentClass)) s=cCommon.getLanguageString("¿Desea crear automáticamente una plantilla vacía de un pedido de compra?");
        if (pBasics.isEquals("PV", documentClass)) s=cCommon.getLanguageString("¿Desea crear automáticamente una plantilla vacía de un pedido de venta?");
        if (pBasics.isEquals("PP", documentClass)) s=cCommon.getLanguageString("¿Desea crear automáticamente una plantilla vacía de una propuesta de pedido?");
        if (pBasics.isEquals("IN", documentClass)) s=cCommon.getLanguageString("¿Desea crear automáticamente una plantilla vacía de un inventario?");
        pQuestion.RunNoModal(
                cCommon.getLanguageString(R.string.Informacion_al_usuario),
                s,
                documentContext, new pQuestion.OnDialogResult() {
            @Override
            public void onResult(Object sender, pQuestion.DialogResult result) {
                if (result == pQuestion.DialogResult.OK) {
                    // For PC, AC and AV the no-argument CrearNuevoDocumento only opens a selector,
                    // so document stays null and the "create a document first" message below is
                    // shown.
                    if (document==null) CrearNuevoDocumento();
                    if (document != null) {
                        if (document.GetLineasDocumento().size() == 0) {
                            // The lines are added between Freeze and UnFreeze of the document as
                            // one batch.
                            document.Freeze();
                            for (cPersistDocFamilias.cFamilia fam : cPersistDocFamilias.getFamilias()) {
                                if(fam!=null){
                                    if(fam.articulos!=null && fam.articulos.getArticulos()!=null){
                                        for (cPersistDocArticulos.cArticulo art : fam.articulos.getArticulos()) {
                                            Double pvp = cDocument.getProductPrice(TARIFA, art.codigo, documentClass);
                                            // An article with children adds one line per child
                                            // code from GetArticuloChildrens instead of itself,
                                            // each with the parent's price and the parent article
                                            // object.
                                            if (!art.haschildren){
                                                if (pvp!=0 || pBasics.isEquals("IN",documentClass)){
                                                    if (documentoVista != null) {
                                                        documentoVista.AddProductoGeneric(art.codigo, 0D, null, null, pvp, art);
                                                    }
                                                }
                                            }else if(art.haschildren) {
                                                if (pvp!=0 || pBasics.isEquals("IN",documentClass)){

                                                    for (ContentValues um : cDocument.GetArticuloChildrens(art.codigo)) {
                                                        if (documentoVista != null) {
                                                            documentoVista.AddProductoGeneric(um.getAsString("Codigo"), 0D, null, null, pvp, art);
                                                        }
                                                    }
                                                }
                                            }

                                        }
                                    }
                                }
                            }
                            document.UnFreeze();
                        } else {
                            pMessage.ShowMessage(documentContext, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.El_documento_no_puede_contener_ninguna_linea_));
                        }
                    } else {
                        pMessage.ShowMessage(documentContext, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Debe_tener_un_documento_creado_));
                    }
                }
            }
        });
    }

    /**
     * Dispatches popup actions by their code; the codes are distinct, so only one branch runs for
     * a given action.
     */
    public void DoPopupAction(fpAction Action)
    {
        // Price change from the long-click popup: units come from the buffer only when it holds
        // "n*..."; any other buffer content is cleared and ignored and the dialog opens for 1
        // unit.
        if (pBasics.isEquals(Action.getCode(),"CambiarPrecio"))
        {
            // Comprobar si ha metido unidades y cantidad
            Double uds=1D;
            if (!KB_IsEmpty())
            {
                if (KB_IsUnits()) uds=KB_GetUnits();
                KB_Clear();
            }

            documentoVista.ShowViewChangePriceAuto((((cPersistDocArticulos.cArticulo) Action.infoExtra).codigo), uds, null,
                    null, null, ((cPersistDocArticulos.cArticulo) Action.infoExtra));
            longClickActionBar.Hide();
        }

        if (pBasics.isEquals(Action.getCode(),"CambiarPrecioTarifa"))
        {
            // Comprobar si ha metido unidades y cantidad
            Double uds=1D;
            if (!KB_IsEmpty())
            {
                if (KB_IsUnits()) uds=KB_GetUnits();
                KB_Clear();
            }

            documentoVista.ShowViewChangePriceTarifaAuto((((cPersistDocArticulos.cArticulo) Action.infoExtra).codigo), uds, null,
                     null, null, ((cPersistDocArticulos.cArticulo) Action.infoExtra));
            longClickActionBar.Hide();
        }

        if (pBasics.isEquals(Action.getCode(),"TICKET"))
        {
            DoPrintDocumentoTicket();
            printActionBar.Hide();
        }
        if (pBasics.isEquals(Action.getCode(),"GOOGLE"))
        {
            printActionBar.Hide();
            DoPrintDocumentoOther(pEnum.PrintAction.GooglePrint);
        }
        if (pBasics.isEquals(Action.getCode(),"CSV"))
        {
            DoPrintDocumentoOther(pEnum.PrintAction.ExportCSV);
            printActionBar.Hide();
        }
        if (pBasics.isEquals(Action.getCode(),"PDF"))
        {
            DoPrintDocumentoOther(pEnum.PrintAction.ExportPDF);
            printActionBar.Hide();
        }
        if (pBasics.isEquals(Action.getCode(),"EMAIL"))
        {
            DoPrintDocumentoOther(pEnum.PrintAction.SendEmail);
            printActionBar.Hide();
        }

        if(Action.getCode().equalsIgnoreCase("PROPIOS")){
            TODOS =false;
            cPersistDocFamilias.Initialize(documentClass,ANALITICA,false);
            productosView.ExecuteFamiliaSeleccion(cPersistDocFamilias.getFirstFamilia());
        }

        if(Action.getCode().equalsIgnoreCase("TODOS")){
            TODOS =true;
            cPersistDocFamilias.Initialize(documentClass,ANALITICA,true);
            productosView.ExecuteFamiliaSeleccion(cPersistDocFamilias.getFirstFamilia());
        }

    }
    /**
     * Builds a new windowed action bar over the screen's action bar each time; clicks return
     * through popupActionListener to DoPopupAction, which hides the bar around running the choice.
     */
    public void DoPrintDocumento()
    {
        printActionBar=new fpActionBar(documentContext);
        printActionBar.setParentView(findActionBar(this));
        printActionBar.setActionBarKind(fpActionBar.gsActionBarKindEnum.Windowed);
        // Three columns on a landscape register layout, two otherwise.
        if (pBasics.isLandscapeCashRegister())
            printActionBar.setNumColumns(3);
        else
            printActionBar.setNumColumns(2);
        printActionBar.setIconPosition(fpActionBar.gsActionBarIconPosition.Top);
        printActionBar.AddAction(CreateAction("TICKET", cCommon.getLanguageString(R.string.Impresion_en_impresora_de_Tickets), cCommon.getDrawable(R.drawable.act_prt),""));
        // The print-preview option is left out when isCHDROID reports true.
        if (pBasics.isCHDROID()==false) printActionBar.AddAction(CreateAction("GOOGLE", cCommon.getLanguageString(R.string.Impresion___Previsualizacion), cCommon.getDrawable(R.drawable.act_gcloud),""));
        printActionBar.AddAction(CreateAction("CSV", cCommon.getLanguageString(R.string.Exportacion_EXCEL), cCommon.getDrawable(R.drawable.act_excel),""));
        printActionBar.AddAction(CreateAction("PDF", cCommon.getLanguageString(R.string.Exportacion_PDF), cCommon.getDrawable(R.drawable.act_acrobat),""));
        printActionBar.AddAction(CreateAction("EMAIL", "EMAIL", cCommon.getDrawable(R.drawable.act_email),""));

        printActionBar.CreateVisualComponent();
        printActionBar.Show();
    }

    /**
     * Runs a print or export through a DocumentListingData attached to the hidden dummy layout;
     * createLayout builds the form, whose viewInitialized starts the action, and the finish
     * listener closes the form and reports ok or ko.
     */
    public void DoPrintDocumentoOther(final pEnum.PrintAction par_tipo)
    {
        final DocumentListingData l = new DocumentListingData(findViewById(R.id.documentlayout_dummy), documentContext, pDocument.this);
        l.printAction=par_tipo;
        l.setCardCaption("");
        l.setCardKind(pEnum.CardKind.Hide);
        l.setCardParent(documentContext);
        l.setFinishListener(new pDocument.OnFrameworkListener() {
            @Override
            public void ListadoFinished(boolean ok) {
                l.close();
                if(ok)pMessage.ShowMessage(pDocument.getDocumentContext(pDocument.this),cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.Listado_finalizado_ok));
                else pMessage.ShowMessage(pDocument.getDocumentContext(pDocument.this),cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.Listado_finalizado_ko));
            }
        });
        l.createLayout("tmp");
    }
    /**
     * Prints one copy on the ticket printer; any exception is swallowed, so a failure shows
     * nothing.
     */
    public void DoPrintDocumentoTicket()
    {
        try {
            cDocument.printDocument(document, 1);
        } catch (Exception e) {
        }
    }
    /**
     * Only acts for AC: requires a document with an analitica, lets the user choose an order of
     * that supplier (class "PC"), and after confirmation copies the order's active lines into this
     * document and closes the order.
     */
    public void DoSeleccionarPedido()
    {
        if (pBasics.isEquals("AC", documentClass))
        {
            if (document==null) pMessage.ShowMessage(documentContext, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Debe_seleccionar_un_proveedor));
            else
            {
                if (pBasics.isNotNullAndEmpty(document.GetCabecera().getAnalitica())==false) pMessage.ShowMessage(documentContext, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Debe_seleccionar_un_proveedor));
                else
                {
                    final aOrderSelection g = new aOrderSelection(documentContext, documentContext);
                    g.setCardCaption(cCommon.getLanguageString(R.string.Seleccionar_Pedido));
                    g.setCardKind(pEnum.CardKind.Unbound);
                    g.setCardParent(documentContext);
                    g.setOnSeleccionPedido(new aOrderSelection.OnSeleccionPedido() {
                        @Override
                        public void pedidoSelected(boolean ok, final Integer codigo) {
                            if (ok == true) {
                                // A codigo of 0 means no order was chosen, and nothing happens.
                                if (codigo != 0) {
                                    pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string._Desea_insertar_el_pedido_) + " "+ codigo + " "+ cCommon.getLanguageString(R.string._en_el_albaran_actual_)+"\n"+cCommon.getLanguageString(R.string.El_pedido_se_cerrara_y_no_se_podra_insertar_en_ningun_otro_albaran_), pDocument.getDocumentContext(pDocument.this), new pQuestion.OnDialogResult() {
                                        @Override
                                        public void onResult(Object sender, pQuestion.DialogResult result) {
                                            if (result == pQuestion.DialogResult.OK) {


                                                String tipoDoc="";
                                                if (pBasics.isEquals("AC",getDocumentClass(pDocument.this))) tipoDoc="PC";
                                                if (pBasics.isEquals("AV",documentClass)) tipoDoc="PV";
                                                sdDocument dp=cDocument.getDocumentByCode(tipoDoc, codigo);
                                                if (dp!=null) {
                                                    // Only lines in estado "A" are copied, keeping
                                                    // units, unit price and discount percentage; the
                                                    // article is rebuilt for this document's class.
                                                    for(sdDocumentLine ld: dp.GetLineasDocumento())
                                                    {
                                                        if(pBasics.isEquals("A",ld.getEstado())){
                                                            cDocument.getProductByCode(ld.getCodigoArticulo());
                                                            if (documentoVista!=null) documentoVista.AddProductoGeneric(ld.getCodigoArticulo(),ld.getUnidades(),null,null,ld.getImporteArticulo(),cPersistDocArticulos.generateArticulo(ld.getCodigoArticulo(),documentClass),ld.getPorcentajeDescuento());
                                                        }
                                                    }
                                                    // The order is closed with estado "C" and saved once
                                                    // all its lines have been copied; a missing order
                                                    // shows an error naming its number instead.
                                                    dp.GetCabecera().setEstado("C");
                                                    cDocument.saveDocument(dp);

                                                    StringBuilder builder = new StringBuilder();
                                                    LanguageStringAppender.appendLanguageString(R.string.El_pedido_, builder, " ");
                                                    pMessage.ShowMessage(documentContext, cCommon.getLanguageString(R.string.Informacion_al_usuario), builder.append(codigo).append(" ").append(cCommon.getLanguageString(R.string._se_ha_insertado_correctamente_en_el_albaran_actual_)).append("\n").append(cCommon.getLanguageString(R.string.El_pedido_se_ha_cerrado_)).toString());

                                                }
                                                else pMessage.ShowMessage(documentContext, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("Se ha producido un error al insetar el pedido ")+" "+String.valueOf(codigo)+" "+ cCommon.getLanguageString(R.string._en_el_albaran_actual_));
                                            }
                                        }
                                    });
                                }
                            }

                        }
                    });
                    g.CLASE = "PC";
                    g.ANALITICA = document.GetCabecera().getAnalitica();
                    g.createLayout("main");

                }
            }
        }
    }

    /**
     * Builds an order from sales: for each catalogue article priced in TARIFA it looks up the date
     * of the article's last document and the units sold since, and adds a line for that quantity
     * when it is positive. Works only on an empty document.
     */
    public void DoGenerarDesdeUnidadesVendidas()
    {
        pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario),
                cCommon.getLanguageString(R.string._Desea_crear_automaticamente_un_pedido_de_las_cantidades_vendidas_desde_el_ultimo_pedido_),
                documentContext, new pQuestion.OnDialogResult() {
            @Override
            public void onResult(Object sender, pQuestion.DialogResult result) {
                if (result == pQuestion.DialogResult.OK) {
                    if (document==null) CrearNuevoDocumento();

                    if (document != null) {

                        if (document.GetLineasDocumento().size()==0) {
                            for (cPersistDocFamilias.cFamilia fam : cPersistDocFamilias.getFamilias()) {
                                if(fam!=null){
                                    if(fam.articulos!=null && fam.articulos.getArticulos()!=null) {
                                        for (cPersistDocArticulos.cArticulo art : fam.articulos.getArticulos()) {

                                            Double pvp = cDocument.getProductPrice(TARIFA, art.codigo, documentClass);

                                            // The date and the sold units are also stored on the
                                            // article object itself in fechaultimodoc and
                                            // udvendidas.
                                            Date d =cDocument.GetLastDocumentoDate(art.codigo, art.clase);
                                            art.fechaultimodoc=d;
                                            Double uds=cDocument.GetVentasAfterDate(art.codigo, d);
                                            art.udvendidas=uds;
                                            if (!art.haschildren) {
                                                if (pvp != 0) {
                                                    if (uds > 0) {
                                                        if (documentoVista != null)
                                                            documentoVista.AddProductoGeneric(art.codigo, uds, null, null, pvp, art
                                                            );
                                                    }
                                                }
                                            } else if (art.haschildren) {
                                                if (pvp != 0) {
                                                    // Child codes get their own last-document date,
                                                    // looked up with the current document class rather
                                                    // than the article's class, and their own generated
                                                    // article; the price stays the parent's.
                                                    for (ContentValues um : cDocument.GetArticuloChildrens(art.codigo)) {
                                                        d = cDocument.GetLastDocumentoDate(um.getAsString("Codigo"), documentClass);
                                                        uds = cDocument.GetVentasAfterDate(um.getAsString("Codigo"), d);
                                                        if (uds > 0) {
                                                            if (documentoVista != null) {
                                                                documentoVista.AddProductoGeneric(um.getAsString("Codigo"), uds, null, null, pvp, cPersistDocArticulos.generateArticulo(um.getAsString("Codigo"), documentClass));
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            pMessage.ShowMessage(documentContext, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.El_documento_no_puede_contener_ninguna_linea_));
                        }
                    } else {
                        pMessage.ShowMessage(documentContext, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Debe_tener_un_documento_creado_));
                    }

                }
            }
        });
    }

    /**
     * Generates purchase orders from this document only when cCore reports a version other than 0
     * and a document exists; after confirmation Fase0 saves and Fase1 distributes the lines.
     */
    public void DoGenerarDocumentoPedidos()
    {
        if (cCore.INSTANCE.getVersion()!=0) {

            if (document!=null) {
                pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario),
                        cCommon.getLanguageString(R.string._Desea_generar_los_pedidos_desde_este_documento_) +
                                "\n\n" +
                                cCommon.getLanguageString(R.string.Este_documento_se_guardara_automaticamente_)
                        , documentContext, new pQuestion.OnDialogResult() {
                    @Override
                    public void onResult(Object sender, pQuestion.DialogResult result) {
                        if (result == pQuestion.DialogResult.OK) {
                            DoGenerarDocumentoPedidosFase0();
                        }
                    }
                });
            }
            else {
                pMessage.ShowMessage(documentContext, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Para_poder_generar_pedidos__primero_tiene_que_crear_un_documento_));
            }
        }
        else
        {
            pMessage.ShowMessage(documentContext, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Para_generar_pedidos_actualice_a_la_verson_PRO_));
        }

    }
    /**
     * Fase1 runs from the save callback, so the distribution starts only after the save reports
     * back; without documentoVista nothing happens.
     */
    public void DoGenerarDocumentoPedidosFase0()
    {
        if (documentoVista!=null)
        {
            documentoVista.SaveDocumento(new cDBDocuments.OncCommCompleted() {
                @Override
                public void onCompleted(syDocumentos.syResult result, sdDocument document) {
                    DoGenerarDocumentoPedidosFase1();
                }
            });
        }
    }

    /**
     * Distributes active lines with non-zero units over new PC documents, one per supplier, and
     * marks each taken line "D" so later suppliers skip it. Example: suppliers S1 then S2; line B
     * is priced in both tarifas, A only in S2's, C in neither. B goes to a new S1 order, say
     * number 40, A to a new S2 order, and C is then appended to order 40.
     */
    public void DoGenerarDocumentoPedidosFase1()
    {
        Integer dest_num=0;
        // With no supplier nothing is generated and the screen stays open.
        if (cDocument.getSuppliersCount()<=0) {
            pMessage.ShowMessage(documentContext, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Para_poder_generar_pedidos__tiene_que_tener_creado__como_minimo__un_proveedor_));
            return;
        }
        for (ContentValues c : cDocument.getSuppliers()) {
            sdDocument dest=null;
            ContentValues t=cTicket.GetTarifaByCodigo(c.getAsString("Tarifa"));
            if (t!=null) {
                for (sdDocumentLine ld : document.GetLineasDocumento())
                {
                    if (pBasics.isEquals("A",ld.getEstado()) && ld.getUnidades()!=0 && cDocument.getProductPrice(t.getAsString("Codigo"),ld.getCodigoArticulo(),"PC")!=0) {
                        // A supplier's order is created only when its first line qualifies, so
                        // suppliers with no matching lines get no document; the number of the
                        // first order created in the run is kept in dest_num.
                        if (dest == null) {
                            dest = CrearNuevoDocumentoGenerador(c.getAsString("Codigo"),t.getAsString("Codigo"));
                            if (dest_num.intValue()==0) dest_num=dest.GetCabecera().getNumDocumento();
                        }

                        sdDocumentLine nl = dest.AddLineaDocumento();
                        nl.Freeze();
                        nl.setCodigoArticulo(ld.getCodigoArticulo());
                        nl.setNombreArticulo(ld.getNombreArticulo());
                        nl.setImporteArticulo(ld.getImporteArticulo());
                        nl.setTarifa(ld.getTarifa());
                        nl.setUnidades(ld.getUnidades());
                        nl.setUsuarioCreacion(ld.getUsuarioCreacion());
                        nl.setFechaCreacion(pBasics.getFieldFromDate(new java.util.Date()));
                        nl.setCodigoImpuesto(ld.getCodigoImpuesto());
                        nl.setPorcentajeIva(ld.getPorcentajeIva());
                        nl.setPorcentajeRecargo(ld.getPorcentajeRecargo());
                        nl.setPorcentajeDescuento(ld.getPorcentajeDescuento());
                        // The line index is the new line's position in the destination's line
                        // list.
                        nl.setLinea(dest.GetLineasDocumento().indexOf(nl));
                        nl.UnFreeze();
                        ld.setEstado("D");
                    }
                }
                // Each supplier's order is saved once, after all its lines are copied.
                if (dest!=null) {
                    cDocument.saveDocument(dest);
                }
            }
        }

        // Leftover pass for active lines that no supplier's tarifa priced.
        sdDocument dest= null;
        for (sdDocumentLine ld : document.GetLineasDocumento())
        {
            if (pBasics.isEquals("A",ld.getEstado()) && ld.getUnidades()!=0 ) {

                // Queremos que todas las lineas se nos añadan al mismo documento
                if (dest == null && dest_num.intValue()!=0) dest = cDocument.getDocumentByCode("PC", dest_num);
                if (dest == null) {
                    // Only when the first pass created no order: the leftovers go to a new order
                    // for the first supplier, using that supplier's Tarifa code.
                    dest = CrearNuevoDocumentoGenerador(cDocument.getSuppliers().get(0).getAsString("Codigo"),cDocument.getSuppliers().get(0).getAsString("Tarifa"));
                }

                sdDocumentLine nl = dest.AddLineaDocumento();
                nl.Freeze();
                nl.setCodigoArticulo(ld.getCodigoArticulo());
                nl.setNombreArticulo(ld.getNombreArticulo());
                nl.setImporteArticulo(ld.getImporteArticulo());
                nl.setTarifa(ld.getTarifa());
                nl.setUnidades(ld.getUnidades());
                nl.setUsuarioCreacion(ld.getUsuarioCreacion());
                nl.setFechaCreacion(pBasics.getFieldFromDate(new java.util.Date()));
                nl.setCodigoImpuesto(ld.getCodigoImpuesto());
                nl.setPorcentajeIva(ld.getPorcentajeIva());
                nl.setPorcentajeRecargo(ld.getPorcentajeRecargo());
                nl.setPorcentajeDescuento(ld.getPorcentajeDescuento());
                nl.setLinea(dest.GetLineasDocumento().indexOf(nl));
                nl.UnFreeze();
                ld.setEstado("D");
            }
        }
        if (dest!=null){
            cDocument.saveDocument(dest);
        }

        // The PP document with this header number is reloaded, closed with estado "C" and saved;
        // then the screen closes with LASTACTION "D" without saving the current document again.
        sdDocument s=cDocument.getDocumentByCode("PP",document.GetCabecera().getNumDocumento());
        if (s!=null) {
            s.GetCabecera().setEstado("C");
            cDocument.saveDocument(s);
        }


        callingIntent = new Intent();
        callingIntent.putExtra("CLASE", documentClass);
        callingIntent.putExtra("CODIGO", 0);
        callingIntent.putExtra("LASTACTION", "D");
        document = null;
        if (documentoVista != null) {
            documentoVista.CloseView();
            documentoVista.Destroy();
        }
        documentoVista = null;
        setResult(RESULT_CODE_DOCUMENT, callingIntent);
        finish();

    }

    /**
     * Creates and saves an open PC document for the given supplier and tarifa code; it leaves the
     * current document untouched and sets no tarifa name.
     */
    public sdDocument CrearNuevoDocumentoGenerador(String proveedor,String tarifa)
    {
        sdDocument d=new sdDocument();
        d.GetCabecera().Freeze();
        d.GetCabecera().setClase("PC");
        d.GetCabecera().setNumDocumento(cDocument.getNextDocumentNumber("PC"));
        d.GetCabecera().setEstado("A");
        d.GetCabecera().setFechaCreacion(pBasics.getFieldFromDate(new java.util.Date()));
        d.GetCabecera().setUsuarioCreacion(cMainObject.INSTANCE.getUSUARIO());
        d.GetCabecera().setUsuarioCreacion_Nombre(cMainObject.INSTANCE.getUSUARIO_NOMBRE());
        d.GetCabecera().setUsuarioCreacion_Foto(cMainObject.INSTANCE.getUSUARIO_FOTO());
        d.GetCabecera().setTarifa(tarifa);
        d.GetCabecera().setAnalitica(proveedor);
        d.GetCabecera().UnFreeze();

        cDocument.saveDocument(d);
        return d;
    }

    /**
     * Handles a code from the hardware or camera scanner; ignored while input is blocked, and
     * posted to mainLayout so the lookup and view updates run on the UI thread.
     */
    public void ExternalBarcodeReaded(final String barcode)
    {
        if (acceptingInput) {
            mainLayout.post(new Runnable() {
                @Override
                public void run() {
                    cTicket.CBARPORPESOINFO result=cTicket.descomponeCodigoBarras(barcode);
                    // Decomposable barcodes are added directly, with the units from the barcode or
                    // 1 (no typed quantity is used here) and the embedded price when present.
                    if (result.isValid) {
                        Double uds = 1D;
                        if (result.unidades != null) uds = result.unidades;

                        try {
                            ContentValues cArticulo = cTicket.GetArticuloByCodigo(result.codigo);

                            if (cArticulo != null) {
                                KB_Clear();
                                if (document==null) {
                                    acceptingInput = false;
                                    synchronized (syncLock) {
                                        if (busyDialog == null)
                                            busyDialog = inoutBusy.show(pDocument.this, true);
                                    }
                                }
                                if (result.precio == null)
                                    documentoVista.AddProductoGeneric(result.codigo, uds, null, null, null,cPersistDocArticulos.generateArticulo(result.codigo,documentClass));
                                else
                                    documentoVista.AddProductoGeneric(result.codigo, uds, null, null, result.precio,cPersistDocArticulos.generateArticulo(result.codigo,documentClass));
                                return;
                            }
                        } catch (Exception e) {
                        }

                        pMessage.ShowMessage(getDocumentContext(pDocument.this),
                                cCommon.getLanguageString(R.string.Informacion_al_usuario),
                                cCommon.getLanguageString(R.string.No_existe_el_producto_que_esta_buscando_));
                        acceptingInput = true;
                        KB_Clear();
                    } else {
                        // Other codes go through the barcode table and then AddProducto, so a
                        // typed "n*" quantity or a price in the buffer also applies to scanned
                        // products.
                        ContentValues cArticulo = cTicket.GetArticuloByCodigoBarras(barcode);
                        if (cArticulo != null) {
                            AddProducto(cArticulo.getAsString("Codigo"),cPersistDocArticulos.generateArticulo(cArticulo.getAsString("Codigo"),getDocumentClass(pDocument.this)));
                        } else
                            pMessage.ShowMessage(getDocumentContext(pDocument.this),
                                    cCommon.getLanguageString(R.string.Informacion_al_usuario),
                                    cCommon.getLanguageString(R.string.No_existe_el_producto_que_esta_buscando_));

                    }
                }
            });
        }
    }

    /**
     * Resets this screen to a fresh document of the given class, with documentCode -1 and
     * autoCreate true, after the demo and license checks.
     */
    public final void startNewDocument(String newDocumentClass)
    {
        documentClass = newDocumentClass;
        documentCode = -1;
        autoCreate = true;
        acceptingInput = false;
        // In demo mode with a remote connection the number of documents per day is limited
        if (cMainObject.INSTANCE.isDemo() && cCore.INSTANCE.getConnectionKind() != cCore.ConnectionKindEnum.local) {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
            String dayKey = DateFormatter.formatNow(format);
            SharedPreferences sharedPreferences = cMainObject.INSTANCE.getContext().getSharedPreferences("licensedef", 0);
            int count;
            if (!sharedPreferences.contains(dayKey)) {
                SharedPreferences.Editor ed = sharedPreferences.edit();
                ed.putInt(dayKey, 1);
                ed.commit();
                count = 1;
            } else {
                count = sharedPreferences.getInt(dayKey, 0) + 1;
                SharedPreferences.Editor ed = sharedPreferences.edit();
                ed.putInt(dayKey, count);
                ed.commit();
            }
            if (count > 20) {
                // The close is attached to the message callback, so the screen closes only after
                // the user dismisses the message.
                pMessage.setOnMessageCallback(new pMessage.OnMessageCallback() {
                    @Override
                    public void MessageCallback() {
                        ForceCerrarPantalla();
                    }
                });
                pMessage.ShowMessage(this, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("MAX_DAY_TICKETS"));
                SetActionBar();
                return;
            }
        }
        // License expiry is checked when the daily ticket number is a multiple of 20, for example
        // 0, 20 or 40.
        if (cTicket.getzTicket().NumeroTicketsDiario() % 20 == 0) {
            cCommon.CheckExpireLicense(this, true);
        }
        // With documentCode -1 and autoCreate true as set above, this reaches CreateNewDocumento
        // under the busy dialog.
        if (documentCode==-1)
        {
            if (autoCreate)
            {
                synchronized (syncLock) {
                    if (busyDialog == null)
                        busyDialog = inoutBusy.show(pDocument.this, true);
                }
                documentoVista.CreateNewDocumento(documentClass);
            }
            else
            {
                documentoVista.PreCreateNewDocumento(documentClass);
                acceptingInput=true;
            }
            // On smaller screens the pager moves to page 1, the product grid.
            if (!pBasics.isPlus8Inch() && viewPager!=null){
                viewPager.setCurrentItem(1);
            }
            return;
        }
        if (document==null) {
            psCommon.INSTANCE.isExtendedLog();
            synchronized (syncLock) {
                if (busyDialog == null)
                    busyDialog = inoutBusy.show(pDocument.this, true);
            }
            documentoVista.ShowDocumento(documentClass,documentCode);
            return;
        }
        psCommon.INSTANCE.isExtendedLog();
        synchronized (syncLock) {
            if (busyDialog == null)
                busyDialog = inoutBusy.show(pDocument.this, true);
        }
        documentoVista.ShowDocumento(document);
    }

    /**
     * Closes without saving, returning LASTACTION "LOCK" and the current documentCode; used when
     * loading yields no document, when initLayout fails, when the daily limit is hit and when Save
     * is pressed with no document.
     */
    public void ForceCerrarPantalla()
    {
        synchronized (syncLock) {
            inoutBusy.destroy(busyDialog);
            busyDialog=null;
        }
        callingIntent=new Intent();
        callingIntent.putExtra("CLASE", documentClass);
        callingIntent.putExtra("CODIGO",documentCode);
        callingIntent.putExtra("LASTACTION","LOCK");
        documentoVista=null;
        if (productosView!=null){
            productosView.CloseView();
            productosView.Destroy();
        }
        productosView=null;

        keyboard=null;

        setResult(RESULT_CODE_DOCUMENT,callingIntent);
        finish();
    }

    /**
     * The Back key, the Descartar key and the Continuar action all end here.
     */
    public final void confirmDiscard()
    {
        // Without a document the screen closes at once with LASTACTION "D" and no question.
        if (document==null)
        {
            callingIntent=new Intent();
            callingIntent.putExtra("CLASE", documentClass);
            callingIntent.putExtra("CODIGO",0);
            callingIntent.putExtra("LASTACTION", "D");
            if (documentoVista!=null) {
                documentoVista.CloseView();
                documentoVista.Destroy();
            }
            documentoVista=null;
            setResult(RESULT_CODE_DOCUMENT,callingIntent);
            finish();
            return;
        }

        pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string._Desea_descartar_las_modificaciones_del_Documento_actual_),cMainObject.INSTANCE.getContext(), cCommon.getLanguageString("Aceptar"), cCommon.getLanguageString("Cancelar"), new pQuestion.OnDialogResult() {
            @Override
            public void onResult(Object sender, pQuestion.DialogResult result) {
                if (result==pQuestion.DialogResult.OK)
                {
                    // A document with no lines, or one started in this session (documentCode -1),
                    // is deleted before closing; an existing document with lines is closed with no
                    // save call.
                    if (getDocument(pDocument.this).GetLineasDocumento().size()==0 || documentCode==-1) {

                        cDBDocuments.cCommDeleteDocumento c = new cDBDocuments.cCommDeleteDocumento();
                        cDBDocuments.cCommDeleteDocumentoData[] datas = new cDBDocuments.cCommDeleteDocumentoData[1];
                        cDBDocuments.cCommDeleteDocumentoData data = new cDBDocuments.cCommDeleteDocumentoData();
                        data.TRAINING = cMainObject.INSTANCE.getTRAINING();
                        data.CLASE = document.GetCabecera().getClase();
                        data.CODIGO = document.GetCabecera().getNumDocumento();
                        datas[0] = data;
                        c.SetOncCommCompleted(new cDBDocuments.OncCommCompleted() {
                            @Override
                            public void onCompleted(syDocumentos.syResult result, sdDocument doc) {
                                callingIntent = new Intent();
                                callingIntent.putExtra("CAJA", "");
                                callingIntent.putExtra("CODIGO", 0);
                                callingIntent.putExtra("LASTACTION", "D");
                                document = null;
                                if (documentoVista != null) {
                                    documentoVista.CloseView();
                                    documentoVista.Destroy();
                                }
                                documentoVista = null;

                                setResult(RESULT_CODE_DOCUMENT, callingIntent);
                                finish();

                            }
                        });
                        c.execute(datas);
                        return;
                    }

                    callingIntent=new Intent();
                    callingIntent.putExtra("CAJA", "");
                    callingIntent.putExtra("CODIGO", 0);
                    callingIntent.putExtra("LASTACTION", "D");
                    document = null;
                    if (documentoVista!=null) {
                        documentoVista.CloseView();
                        documentoVista.Destroy();
                    }
                    documentoVista = null;

                    setResult(RESULT_CODE_DOCUMENT, callingIntent);
                    finish();
                }
            }
        });
    }

    /**
     * True when the document has a line for the article in estado "A" with non-zero units;
     * discarded and zero-unit lines do not count. Requires a non-null document.
     */
    public final boolean hasLineForArticle(String codArticulo)
    {
        boolean b=false;
        for(sdDocumentLine line : document.GetLineasDocumento()) {
            if (pBasics.isEquals(codArticulo, line.getCodigoArticulo()))
                if (pBasics.isEquals("A", line.getEstado())) {
                    if (line.getUnidades()!=0) return true;
                }
        }
        return  b;
    }

    /**
     * Walks every article of every loaded family and updates its in-use flag from
     * hasLineForArticle; the setter runs only on a change, and the cost grows with articles times
     * lines.
     */
    public final void refreshProductsUsage()
    {
        if (document==null) return;
        if (documentoVista==null) return;
        for (cPersistDocFamilias.cFamilia fam : cPersistDocFamilias.getFamilias()) {
            if(fam!=null){
                if(fam.articulos!=null && fam.articulos.getArticulos()!=null){
                    for (cPersistDocArticulos.cArticulo art : fam.articulos.getArticulos()) {
                        boolean b=hasLineForArticle(art.codigo);
                        if (art.getProductIsInUse()!=b) art.setProductIsInUse(b);
                    }
                }
            }
        }
    }

    /**
     * Cancels and hides progressDialog on the main thread of the components context; the field
     * itself is kept.
     */
    public final void dismissProgressDialogOnUi(){
        Handler h=new Handler(cComponentsCommon.INSTANCE.getContext().getMainLooper());

        h.post(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog!=null) {
                                progressDialog.cancel();
                                progressDialog.hide();
                            }
                        }
                   });

    }

    /**
     * The KB_ methods read the keyboard buffer with this syntax: "units*price", "units*", "price",
     * "*price" and "percent%"; a lone "-" is rewritten to "-1*", one negative unit. Empty means no
     * keyboard or an empty value.
     */
    public boolean KB_IsEmpty()
    {
        if (keyboard==null) return true;
        if (pBasics.isNotNullAndEmpty(keyboard.getValueAsString())==false) return true;
        return false;
    }
    /**
     * True for a buffer without "*" or with text after "*", false for "3*" and for percent
     * buffers: "2.5", "3*2.5" and "*2.5" are prices, "3*" is not.
     */
    public boolean KB_IsPrice()
    {
        if (KB_IsEmpty()) return false;
        if (KB_IsPercent()) return false;
        // The rewrite changes the visible buffer, so after the first KB_ query a lone "-" reads as
        // "-1*" for every later one.
        if (pBasics.isEquals(keyboard.getValueAsString(),"-")) keyboard.setValue("-1*");
        if (keyboard.getValueAsString().indexOf("*")==-1) return true;
        if (keyboard.getValueAsString().indexOf("*")==keyboard.getValueAsString().length()-1) return false;
        return true;
    }
    /**
     * Needs "*" after at least one character: "3*" and "3*2.5" hold units, "*2.5" does not.
     */
    public boolean KB_IsUnits()
    {
        if (KB_IsEmpty()) return false;
        if (KB_IsPercent()) return false;
        if (pBasics.isEquals(keyboard.getValueAsString(),"-")) keyboard.setValue("-1*");
        if (keyboard.getValueAsString().indexOf("*")>0) return true;
        return false;
    }
    /**
     * A "%" anywhere marks a percent buffer, which KB_IsPrice and KB_IsUnits then reject.
     */
    public boolean KB_IsPercent()
    {
        if (keyboard==null) return false;
        if (pBasics.isNotNullAndEmpty(keyboard.getValueAsString())==false) return false;
        if (keyboard.getValueAsString().contains("%")==false) return false;
        return true;
    }
    /**
     * Returns 0 when the buffer is empty, a percent or unparsable: "2.5" gives 2.5, "3*2.5" gives
     * 2.5, "3*abc" gives 0.
     */
    public double KB_GetPrice()
    {
        if (KB_IsEmpty()) return 0;
        if (KB_IsPercent()) return 0;
        if (pBasics.isEquals(keyboard.getValueAsString(),"-")) keyboard.setValue("-1*");
        if (keyboard.getValueAsString().indexOf("*")==-1) {
            try {
                return Double.parseDouble(keyboard.getValueAsString());
            } catch (Exception e) {
                return 0;
            }
        }
        else{
            if (keyboard.getValueAsString().indexOf("*")<keyboard.getValueAsString().length()){
                try {
                    return Double.parseDouble(keyboard.getValueAsString().substring(keyboard.getValueAsString().indexOf("*")+1));
                } catch (Exception e) {
                    return 0;
                }
            }else return 0;
        }
    }
    /**
     * Falls back to 1 when the buffer is empty, a percent, has no "*" or cannot be parsed: "3*"
     * gives 3, "x*2" gives 1, "2.5" gives 1, "0*" gives 0.
     */
    public double KB_GetUnits()
    {
        if (KB_IsEmpty()) return 1;
        if (KB_IsPercent()) return 1;
        if (pBasics.isEquals(keyboard.getValueAsString(),"-")) keyboard.setValue("-1*");
        if (keyboard.getValueAsString().indexOf("*")>0) {
            try {
                return Double.parseDouble(keyboard.getValueAsString().substring(0,keyboard.getValueAsString().indexOf("*")));
            } catch (Exception e) {
                return 1;
            }
        }else return 1;
    }
    /**
     * Parses the text before the first "%": "10%" gives 10, while "%" and "a%" give 0.
     */
    public double KB_GetPercent()
    {
        if (KB_IsPercent()) {
            try {
                return Double.parseDouble(keyboard.getValueAsString().substring(0, keyboard.getValueAsString().indexOf("%")));
            } catch (Exception e) {
                return 0;
            }
        }
        else return 0;

    }
    public void KB_Clear()
    {
        if (keyboard!=null)keyboard.clearValue();
    }

    /**
     * Creates the indeterminate saving dialog and stores it in progressDialog, which the save
     * callback in CerrarPantalla_Internal cancels and clears.
     */
    public final void showSavingDialog() {
        progressDialog = ProgressDialogIndeterminate.newInstance(psCommon.INSTANCE.getContext(),
                cCommon.getLanguageString(R.string.PROCESSING_DOCUMENT),
                cCommon.getLanguageString(R.string.SAVING_DOCUMENT_IN_PROGRESS),
                psCommon.currentPragma.indeterminateColor);
    }

    /**
     * Loads the configured scanner on each resume and routes each read to ExternalBarcodeReaded;
     * CloseDevices closes it on pause.
     */
    public void OpenDevices(){
        scanner=dDevices.loadDeviceScanner();
        if (scanner!=null) {
            scanner.setOnSerialReceiverListener(new fpBaseDevice.OnSerialReceiverListener() {
                @Override
                public void onSerialReceived(final String tag) {
                    ExternalBarcodeReaded(tag);
                }
            });
            scanner.InitAsync();
        }
    }

    /**
     * Builds the anchored toolbar: Continuar, an optional CodBarras, Buscar and Imprimir for each
     * class, plus Plantilla and Generar for PP; Plantilla, Generar, Descuento, Proveedor and
     * Filtro for PC; the same plus Pedido for AC; Plantilla and Import for IN; nothing extra for
     * AV. Clicks arrive in doAction.
     */
    public void SetDocumentActions()
    {
        GenericActionBar=new fpActionBar(documentContext);
        GenericActionBar.ActivityMenu = this.ActivityMenu;
        GenericActionBar.DrawerMenu = this.DrawerMenu;
        GenericActionBar.setParentView(layoutActionsPDA);
        GenericActionBar.setActionBarKind(fpActionBar.gsActionBarKindEnum.Anchored);
        GenericActionBar.AddAction(CreateAction("Continuar", cCommon.getLanguageString(R.string.Continuar),"aa_continuar")).setForceShow(fpAction.ForceShowEnum.IconText).setTopBarForced(true);

        // CodBarras appears only for camera or triggered scanners, the two kinds doAction knows
        // how to start.
        fpDeviceScanner sc=dDevices.loadDeviceScanner();
        if (sc!=null) {
            if (sc.IsCamera() || sc.IsTriggered()) {
                GenericActionBar.AddAction(CreateAction("CodBarras", cCommon.getLanguageString(R.string.Cod__Barras), "aa_codbarras")).setForceShow(fpAction.ForceShowEnum.IconText).setTopBarForced(true);
            }
        }
        GenericActionBar.AddAction(CreateAction("Buscar", cCommon.getLanguageString(R.string.Buscar),"aa_buscar")).setForceShow(fpAction.ForceShowEnum.Icon).setTopBarForced(true);

        if (pBasics.isEquals("PP", documentClass))
        {
            GenericActionBar.AddAction(CreateAction("Plantilla", cCommon.getLanguageString(R.string.Plantilla),"aa_plantilla")).setForceShow(fpAction.ForceShowEnum.IconText).setTopBarForced(true);
            GenericActionBar.AddAction(CreateAction("Generar", cCommon.getLanguageString(R.string.Generar),"aa_genera")).setForceShow(fpAction.ForceShowEnum.IconText).setTopBarForced(true);
        }
        if (pBasics.isEquals("PC", documentClass))
        {
            GenericActionBar.AddAction(CreateAction("Plantilla", cCommon.getLanguageString(R.string.Plantilla),"aa_plantilla")).setForceShow(fpAction.ForceShowEnum.IconText).setTopBarForced(true);
            GenericActionBar.AddAction(CreateAction("Generar", cCommon.getLanguageString(R.string.Generar),"aa_genera")).setForceShow(fpAction.ForceShowEnum.IconText).setTopBarForced(true);
            GenericActionBar.AddAction(CreateAction("Descuento", cCommon.getLanguageString(R.string.Descuento),"aa_descuentos")).setForceShow(fpAction.ForceShowEnum.IconText).setTopBarForced(true);
            GenericActionBar.AddAction(CreateAction("Proveedor", cCommon.getLanguageString(R.string.Proveedor),"aa_clientes")).setForceShow(fpAction.ForceShowEnum.IconText).setTopBarForced(true);
            GenericActionBar.AddAction(CreateAction("Filtro", cCommon.getLanguageString(R.string.Filtro),"aa_filter")).setForceShow(fpAction.ForceShowEnum.IconText).setTopBarForced(true);


        }
        if (pBasics.isEquals("AC", documentClass))
        {
            GenericActionBar.AddAction(CreateAction("Plantilla", cCommon.getLanguageString(R.string.Plantilla),"aa_plantilla")).setForceShow(fpAction.ForceShowEnum.IconText).setTopBarForced(true);
            GenericActionBar.AddAction(CreateAction("Generar", cCommon.getLanguageString(R.string.Generar),"aa_genera")).setForceShow(fpAction.ForceShowEnum.IconText).setTopBarForced(true);
            GenericActionBar.AddAction(CreateAction("Pedido", cCommon.getLanguageString(R.string.Pedido),"aa_pedido")).setForceShow(fpAction.ForceShowEnum.IconText).setTopBarForced(true);
            GenericActionBar.AddAction(CreateAction("Descuento", cCommon.getLanguageString(R.string.Descuento),"aa_descuentos")).setForceShow(fpAction.ForceShowEnum.IconText).setTopBarForced(true);
            GenericActionBar.AddAction(CreateAction("Proveedor", cCommon.getLanguageString(R.string.Proveedor),"aa_clientes")).setForceShow(fpAction.ForceShowEnum.IconText).setTopBarForced(true);
            GenericActionBar.AddAction(CreateAction("Filtro", cCommon.getLanguageString(R.string.Filtro),"aa_filter")).setForceShow(fpAction.ForceShowEnum.IconText).setTopBarForced(true);
        }

        if (pBasics.isEquals("AV", documentClass)) {

        }

        if (pBasics.isEquals("IN", documentClass)) {
            GenericActionBar.AddAction(CreateAction("Plantilla", cCommon.getLanguageString(R.string.Plantilla), "aa_plantilla")).setForceShow(fpAction.ForceShowEnum.IconText).setTopBarForced(true);
            GenericActionBar.AddAction(CreateAction("Import", cCommon.getLanguageString(R.string.import_data), "aa_voidreceipt")).setForceShow(fpAction.ForceShowEnum.IconText).setTopBarForced(true);
        }

        GenericActionBar.AddAction(CreateAction("Imprimir", cCommon.getLanguageString(R.string.Imprimir),"aa_print")).setForceShow(fpAction.ForceShowEnum.Icon).setTopBarForced(true);
        GenericActionBar.CreateVisualComponent();
        GenericActionBar.Show();
    }

    public void ShowFilterActionsPopup()
    {
        filterActionBar=new fpActionBar(documentContext);
        if((TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) ==0))
            filterActionBar.setHorizontalAlign(fpActionBar.gsActionBarHorizontalAlign.Right);
        else
            filterActionBar.setHorizontalAlign(fpActionBar.gsActionBarHorizontalAlign.Left);
        filterActionBar.setParentView(findActionBar(this));
        filterActionBar.setActionBarKind(fpActionBar.gsActionBarKindEnum.Floating);
        filterActionBar.AddAction(CreateAction("PROPIOS", cCommon.getLanguageString(R.string.Propios), cCommon.getDrawable(R.drawable.act_propios),""));
        filterActionBar.AddAction(CreateAction("TODOS", cCommon.getLanguageString(R.string.Todos), cCommon.getDrawable(R.drawable.act_todos),""));

        filterActionBar.CreateVisualComponent();
        filterActionBar.Show();
    }

    /**
     * Both price actions are always listed; CanChangePrice only decides whether each is enabled.
     */
    public void ShowLongClickPopup(cDocumentoProductosAdapterItem parent, cPersistDocArticulos.cArticulo idParent)
    {
        longClickActionBar=new fpActionBar(documentContext);
        longClickActionBar.setParentView(parent);
        longClickActionBar.SelectedBackground = cInterface.getDrawableElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"btndoc_producto_longclick","");
        longClickActionBar.setActionBarKind(fpActionBar.gsActionBarKindEnum.Floating);

        if (documentoVista.CanChangePrice(parent.getCodigo(),false, idParent))
            longClickActionBar.AddAction(CreateAction("CambiarPrecio", cCommon.getLanguageString(R.string.Modificar_precio_en_ticket), cCommon.getDrawable(R.drawable.act_precio), idParent));
        else
            longClickActionBar.AddAction(CreateAction("CambiarPrecio", cCommon.getLanguageString(R.string.Modificar_precio_en_ticket), cCommon.getDrawable(R.drawable.act_precio), idParent,false));

        if (documentoVista.CanChangePrice(parent.getCodigo(),false, idParent))
            longClickActionBar.AddAction(CreateAction("CambiarPrecioTarifa", cCommon.getLanguageString(R.string.Modificar_precio_en_tarifa_y_en_ticket), cCommon.getDrawable(R.drawable.act_preciotarifa), idParent));
        else
            longClickActionBar.AddAction(CreateAction("CambiarPrecioTarifa", cCommon.getLanguageString(R.string.Modificar_precio_en_tarifa_y_en_ticket), cCommon.getDrawable(R.drawable.act_preciotarifa), idParent,false));

        // When a CreatePopupViewListener is set it receives the filled bar and takes over creating
        // and showing it.
        CreatePopupViewListener listener = popupViewListener;
        if (listener != null)
            listener.OnShow(longClickActionBar);
        else {
            longClickActionBar.CreateVisualComponent();
            longClickActionBar.Show();
        }

    }

    public CreatePopupViewListener popupViewListener = null;
    public void setOnCreatePopupViewListener(CreatePopupViewListener listener) {
        popupViewListener = listener;
    }

    /**
     * Request code 100 has no case in onActivityResult, so the chosen client goes to
     * documentoVista.onActivityResult.
     */
    public void ShowViewClientes()
    {
        Intent l=new Intent(documentContext, pConfigurationSelector.class);
        Bundle data=new Bundle();
        l.putExtra("LAUNCH",Integer.valueOf(cCommon.AssistPagesEnum.Clientes.value()));
        l.putExtra("ALLOWRESIZE",true);
        l.putExtra("FORZEDTITLE",cCommon.getLanguageString(R.string.Clientes));
        startActivityForResult(l, 100);
    }
    /**
     * Request code 102 likewise reaches documentoVista through the default branch of
     * onActivityResult.
     */
    public void ShowViewProveedores()
    {
        Intent l=new Intent(documentContext, pConfigurationSelector.class);
        Bundle data=new Bundle();
        l.putExtra("LAUNCH",Integer.valueOf(cCommon.AssistPagesEnum.Proveedores.value()));
        l.putExtra("ALLOWRESIZE",true);
        l.putExtra("FORZEDTITLE",cCommon.getLanguageString(R.string.Proveedores));
        startActivityForResult(l, 102);
    }

    /**
     * Routes hardware keys into the on-screen keyboard buffer. Menu, app switch and home go to the
     * system; every other event is consumed, key-down included, so keys act once, on release.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        cCommon.ClearFPOSTOAST();
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            return super.dispatchKeyEvent(event);
        }
        if (event.getKeyCode() == KeyEvent.KEYCODE_APP_SWITCH) {
            return super.dispatchKeyEvent(event);
        }
        if (event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
            return super.dispatchKeyEvent(event);
        }
        if (event.getAction() == KeyEvent.ACTION_UP) {
            // Back asks to discard instead of leaving the screen directly.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                confirmDiscard();
                return true;
            }
            // Enter is replayed as the panel's Enter key, so typed text followed by Enter runs the
            // same lookup as the on-screen Enter.
            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                psCommon.INSTANCE.isExtendedLog();
                keyboard.SimulateKeyPress("Enter");
                return true;
            }
            // Characters up to '\r', which includes '\0' for keys without a character, '\n' and
            // '\r', are dropped here.
            char c = (char) event.getUnicodeChar();
            if (c <= '\r') {
                return true;
            }
            if (c == '\n') {
                return true;
            }
            if (c == '\r') {
                return true;
            }
            // Only characters from keys other than Shift and Ctrl, typed without Ctrl held, are
            // appended to the buffer.
            if (event.getKeyCode() != KeyEvent.KEYCODE_SHIFT_LEFT && event.getKeyCode() != KeyEvent.KEYCODE_SHIFT_RIGHT
                    && event.getKeyCode() != KeyEvent.KEYCODE_CTRL_LEFT && event.getKeyCode() != KeyEvent.KEYCODE_CTRL_RIGHT
                    && event.getAction() == KeyEvent.ACTION_UP && !event.isCtrlPressed() && c != '\0') {
                keyboard.setValue(keyboard.getValueAsString() + c);
            }
        }
        return true;
    }

    /**
     * Toolbar actions are ignored while input is blocked; codes are compared case-insensitively.
     */
    @Override
    public void doAction(fpAction action) {
        cCommon.ClearFPOSTOAST();
        if (acceptingInput) {
            if (action.getCode().equalsIgnoreCase("continuar")) {
                if (!acceptingInput) {
                    return;
                }
                confirmDiscard();
            }
            // Cliente and Proveedor both open documentoVista's analitica selector after giving it
            // this activity as parent.
            if (action.getCode().equalsIgnoreCase("Cliente")) {
                if (documentoVista != null) {
                    documentoVista.PARENTACTIVITY = this;
                    documentoVista.ShowViewAnaliticas();
                }
            }
            if (action.getCode().equalsIgnoreCase("Proveedor")) {
                if (documentoVista != null) {
                    documentoVista.PARENTACTIVITY = this;
                    documentoVista.ShowViewAnaliticas();
                }
            }
            if (action.getCode().equalsIgnoreCase("Descuento")) {
                if (documentoVista != null) {
                    documentoVista.PARENTACTIVITY = this;
                    documentoVista.ShowViewDescuentos();
                }
            }
            if (action.getCode().equalsIgnoreCase("Tarifa")) {
                if (documentoVista != null) {
                    documentoVista.PARENTACTIVITY = this;
                    documentoVista.ShowViewTarifas();
                }
            }
            // Buscar first runs the battery check and then opens the product search; a picked
            // product goes through AddProducto, so the keyboard buffer applies to it.
            if (action.getCode().equalsIgnoreCase("Buscar")) {
                cCheckBattery.Run(new cCheckBattery.iCheckBatteryCallback() {
                    @Override
                    public void finished() {
                        cSearchProducts products = new cSearchProducts(getDocumentContext(pDocument.this), documentContext);
                        products.setCardCaption(cCommon.getLanguageString(R.string.searchProducts));
                        products.setCardKind(pEnum.CardKind.Unbound);
                        products.setCardParent(documentContext);
                        products.isMiniHeader = true;
                        products.setOnProductButtonClickListener(new cSearchProducts.OnProductButtonClickListener() {
                            @Override
                            public Boolean ProductButtonClick(int position, String codigo, ContentValues values) {
                                AddProducto(codigo, cPersistDocArticulos.generateArticulo(codigo, getDocumentClass(pDocument.this)));
                                return true;
                            }
                        });
                        products.createLayout("main");
                    }
                });
            }
            // Camera scanners register a one-shot barcode pipe that removes itself on the first
            // read; triggered scanners are fired and report through the listener set in
            // OpenDevices.
            if (action.getCode().equalsIgnoreCase("CodBarras")) {
                if (scanner.IsCamera()) {
                    pPipes.setOnBarcodeReaded(new pPipes.OnBarcodeReaded() {
                        @Override
                        public void BarcodeReaded(String barcode) {
                            pPipes.setOnBarcodeReaded(null);
                            ExternalBarcodeReaded(barcode);
                        }
                    });
                    pPipes.TakeBarcode();
                }
                if (scanner.IsTriggered()) {
                    scanner.fireTrigger();
                }
            }
            if (action.getCode().equalsIgnoreCase("Plantilla")) {
                DoPlantilla();
            }
            // The toolbar Generar builds lines from sales since the last document, while the
            // keyboard Generar key generates orders.
            if (action.getCode().equalsIgnoreCase("Generar")) {
                DoGenerarDesdeUnidadesVendidas();
            }
            if (action.getCode().equalsIgnoreCase("Pedido")) {
                DoSeleccionarPedido();
            }
            if (action.getCode().equalsIgnoreCase("Imprimir")) {
                DoPrintDocumento();
            }
            if (action.getCode().equalsIgnoreCase("Filtro")) {
                ShowFilterActionsPopup();
            }
            if (action.getCode().equalsIgnoreCase("Import")) {
                DoImport();
            }
        }
    }

    /**
     * Activity context used as parent for the dialogs and views of this screen.
     */
    public Context documentContext;
    /**
     * Current document; null until created or loaded and set back to null on close.
     */
    public sdDocument document;
    /**
     * Receives every product add, load and save request made by this screen.
     */
    public cDocumentoVista documentoVista;
    /**
     * Keyboard panel holding the input buffer; null before CreateVisualComponents and after a
     * close.
     */
    public cKeyboardDocument keyboard;
    public cDocumentoProductos productosView;
    /**
     * Title resource chosen in onCreate and passed to createContent.
     */
    public int titleResId;
    public dDocumentoProductoLinea productoLinea;

    /**
     * Analitica of the current document, used whenever the product families are loaded.
     */
    protected String ANALITICA="";
    protected boolean TODOS = false;
    public String documentClass;
    /**
     * From the CODIGO extra; -1 means a new document.
     */
    public Integer documentCode;
    protected Intent callingIntent;
    protected boolean SAVED = false;
    public ProgressDialog progressDialog = null;
    /**
     * Tarifa code and name reported by onTarifaChanged; new documents are created with them, and
     * templates and sales-based orders are priced with TARIFA.
     */
    protected String TARIFA;
    protected String TARIFA_NOMBRE;
    public cCustomViewPager viewPager;
    public CirclePageIndicator pageIndicator;
    public DocumentPagerAdapter pagerAdapter;
    public final Semaphore viewLock = new Semaphore(1, true);

    /**
     * Once the keyboard is built, any real change of the main layout's bounds re-applies the
     * current keyboard page 500 ms later; all-zero and unchanged bounds are ignored.
     */
    public View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            if (!((left == 0) && (top == 0) && (right == 0) && (bottom == 0))) {
                if ((left != oldLeft) || (right != oldRight) || (top != oldTop) || (bottom != oldBottom)) {
                    if(keyboardReady)
                        mainLayout.postDelayed(new Runnable() {
                            public void run() {
                                try {
                                    psCommon.INSTANCE.isExtendedLog();
                                    getKeyboard(pDocument.this).setPage(keyboard.getRegionActual());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 500);
                }
            }
        }
    };

    /**
     * Card reader listener: a client card sets the document's analitica; otherwise the card is
     * matched to a user who, when their training mode matches the current one, is logged in and
     * made the document's creator.
     */
    public fpBaseDevice.OnSerialReceiverListener cardListener = new fpBaseDevice.OnSerialReceiverListener() {
        @Override
        public void onSerialReceived(final String tag) {
            if (pDocument.isAcceptingInput(pDocument.this)) {
                if (mainLayout != null) {
                    mainLayout.post(new Runnable() {
                        public void run() {

                            ContentValues cCliente = cTicket.GetClienteByTarjeta(tag);
                            if (cCliente!=null)
                            {
                                if (pDocument.getDocument(pDocument.this)!=null) {
                                    documentoVista.setAnalitica(cCliente);
                                }
                            }
                            else {
                                ContentValues cUsuario = cTicket.GetUsuarioByTarjeta(tag);
                                if (cUsuario==null) MessageDialogs.showAlert(new fpGatewayMessage(pDocument.getDocumentContext(pDocument.this)), pEnum.MessageKind.Alert, R.string.La_tarjeta_no_continene_una_codificacion_valida, "");
                                else {
                                    // Refuses a user whose training flag differs from the current
                                    // one: in training mode a user whose TipoAcceso is not "T"
                                    // gives true != false and is refused.
                                    if (cMainObject.INSTANCE.getTRAINING() != cUsuario.getAsString("TipoAcceso").equals("T")) {
                                        MessageDialogs.showAlert(new fpGatewayMessage(pDocument.getDocumentContext(pDocument.this)), pEnum.MessageKind.Alert, R.string.Tipo_de_usuario_no_compatible, "");
                                        return;
                                    }
                                    cMainObject.INSTANCE.setUSUARIO(cUsuario.getAsString("Codigo"));
                                    cMainObject.INSTANCE.setUSUARIO_NOMBRE(cUsuario.getAsString("Nombre"));
                                    cMainObject.INSTANCE.setUSUARIO_FOTO(cUsuario.getAsByteArray("Imagen"));
                                    if (cUsuario.getAsString("TipoAcceso").equals("T")) {
                                        cMainObject.INSTANCE.setTRAINING(true);
                                    } else {
                                        cMainObject.INSTANCE.setTRAINING(false);
                                    }

                                    inoutToast.ShowLoginLongToast(cCommon.getLanguageString(R.string.loginexito));
                                    // After login the user is replicated, stored as "lastuser" in
                                    // the default preferences, and cached permissions are cleared
                                    // so the new user's rights take effect.
                                    cCommon.ReplicateUser();
                                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(cMainObject.INSTANCE.getContext());
                                    SharedPreferences.Editor ed = sp.edit();
                                    ed.putString("lastuser", cUsuario.getAsString("Codigo"));
                                    ed.commit();
                                    cDBUsers.clearPermissions();
                                    if (pDocument.getDocument(pDocument.this)!=null)
                                        document.GetCabecera().setUsuarioCreacion(cMainObject.INSTANCE.getUSUARIO());
                                }
                            }
                        }
                    });
                }
            }
        }
    };
    /**
     * Same flow as cardListener; only the invalid-card message differs.
     */
    public fpBaseDevice.OnSerialReceiverListener employeeCardListener = new fpBaseDevice.OnSerialReceiverListener() {
        @Override
        public void onSerialReceived(final String tag) {
            if (pDocument.isAcceptingInput(pDocument.this)){
                if (mainLayout != null) {
                    mainLayout.post(new Runnable() {
                        public void run() {

                            ContentValues cCliente = cTicket.GetClienteByTarjeta(tag);
                            if (cCliente!=null)
                            {
                                if (pDocument.getDocument(pDocument.this)!=null) {
                                    documentoVista.setAnalitica(cCliente);
                                }
                            }
                            else {
                                ContentValues cUsuario = cTicket.GetUsuarioByTarjeta(tag);
                                if (cUsuario==null) MessageDialogs.showAlert(new fpGatewayMessage(pDocument.getDocumentContext(pDocument.this)), pEnum.MessageKind.Alert, R.string.La_tarjeta_no_continene_una_codificacion_valida_para_usarse_en_el_empleado_, "");
                                else {
                                    if (cMainObject.INSTANCE.getTRAINING() != cUsuario.getAsString("TipoAcceso").equals("T")) {
                                        MessageDialogs.showAlert(new fpGatewayMessage(pDocument.getDocumentContext(pDocument.this)), pEnum.MessageKind.Alert, R.string.Tipo_de_usuario_no_compatible, "");
                                        return;
                                    }
                                    cMainObject.INSTANCE.setUSUARIO(cUsuario.getAsString("Codigo"));
                                    cMainObject.INSTANCE.setUSUARIO_NOMBRE(cUsuario.getAsString("Nombre"));
                                    cMainObject.INSTANCE.setUSUARIO_FOTO(cUsuario.getAsByteArray("Imagen"));
                                    if (cUsuario.getAsString("TipoAcceso").equals("T")) {
                                        cMainObject.INSTANCE.setTRAINING(true);
                                    } else {
                                        cMainObject.INSTANCE.setTRAINING(false);
                                    }

                                    inoutToast.ShowLoginLongToast(cCommon.getLanguageString(R.string.loginexito));
                                    cCommon.ReplicateUser();
                                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(cMainObject.INSTANCE.getContext());
                                    SharedPreferences.Editor ed = sp.edit();
                                    ed.putString("lastuser", cUsuario.getAsString("Codigo"));
                                    ed.commit();
                                    cDBUsers.clearPermissions();
                                    if (pDocument.getDocument(pDocument.this)!=null)
                                        document.GetCabecera().setUsuarioCreacion(cMainObject.INSTANCE.getUSUARIO());
                                }
                            }
                        }
                    });
                }
            }
        }
    };
    /**
     * Routes clicks on actions built by CreateAction into DoPopupAction; enabled changes are
     * ignored.
     */
    public fpAction.IActionListener popupActionListener = new fpAction.IActionListener() {
        @Override
        public void enabledChanged(fpAction action) {
        }

        @Override
        public void doAction(fpAction action, String actionStage, String actionCode) {
            DoPopupAction(action);
        }
    };
    /**
     * True once onResume has built the keyboard views; cleared in onDestroy.
     */
    public boolean keyboardReady = false;

    /**
     * Builds the screen: the full or simple layout, the header, then either the side-by-side
     * arrangement with the products beside the document view or a two-page pager for smaller
     * screens, and finally the keyboard object and the toolbar. Returns false when required views
     * are missing or the grid cannot be built, and onCreate then closes the screen.
     */
    public final boolean initLayout() {
        if (pBasics.IsFullSize() == false) {
            createContent(R.layout.fpos_document_simple, titleResId);
        } else {
            createContent(R.layout.fpos_document, titleResId);
        }

        mainLayout = (ConstraintLayout) findViewById(R.id.mainlayout);

        MountCabecera(documentContext, null);

        if (pBasics.isPlus8Inch()) {
            boolean mini = pBasics.isEquals(fpConfigData.getConfig("CAJA", "KEYBOARDDOCKEYSIZE"),"S");

            // The side-by-side layout needs both the products and the ticket containers; a missing
            // one shows the incorrect-resolution message.
            if (findViewById(R.id.documentlayout_products)==null || findViewById(R.id.documentlayout_ticket)==null){
                pMessage.ShowMessage(documentContext, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.incorrectresolution),pEnum.MessageKind.Error);
                return false;
            }

            // With large keys the product and action areas are set to 60% of the width.
            if (mini){
                try {
                    ConstraintLayout.LayoutParams lp1=(ConstraintLayout.LayoutParams)((LinearLayout)findViewById(R.id.documentlayout_products)).getLayoutParams();
                    lp1.matchConstraintPercentWidth=(float)0.6;
                    ConstraintLayout.LayoutParams lp2=(ConstraintLayout.LayoutParams)((LinearLayout)findViewById(R.id.documentlayout_actions)).getLayoutParams();
                    lp2.matchConstraintPercentWidth=(float)0.6;
                }catch (Exception i){
                    pMessage.ShowMessage(documentContext,cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.incorrectresolution),pEnum.MessageKind.Error);
                    return false;
                }
            }

            ((LinearLayout)findViewById(R.id.documentlayout_products)).setOrientation(LinearLayout.HORIZONTAL);
            productosView=new cDocumentoProductos(documentContext);

            productosView.CreateVisualComponent((LinearLayout)findViewById(R.id.documentlayout_products),this);

            // Product taps add only while input is accepted; long taps open the price popup except
            // in kiosk mode.
            productosView.setOnProductoListener(new cDocumentoProductos.OnProductoListener() {
                @Override
                public void onArticuloSelect(String articuloID, cPersistDocArticulos.cArticulo articulo) {
                    cCommon.ClearFPOSTOAST();
                    if (isAcceptingInput(pDocument.this)) AddProducto(articuloID,articulo);
                }
                @Override
                public void onArticuloLongSelect(cDocumentoProductosAdapterItem parent, cPersistDocArticulos.cArticulo idParent) {
                    cCommon.ClearFPOSTOAST();
                    if (isAcceptingInput(pDocument.this)) {
                        if (cMainObject.INSTANCE.getCurrentPragma().isKiosk)
                            return;
                        else
                            ShowLongClickPopup(parent, idParent);
                    }
                }
                @Override
                public void onFamiliaSelect(String familiaID) {
                    cCommon.ClearFPOSTOAST();
                    setSelectedFamilia(pDocument.this, familiaID);
                }
            });

            // Opens the first family as soon as the grid exists.
            productosView.ExecuteFamiliaSeleccion(cPersistDocFamilias.getFirstFamilia());

            documentoVista = new cDocumentoVista(documentContext, documentClass);
            documentoVista.ReadOnly=false;
            documentoVista.CreateVisualComponent((LinearLayout)findViewById(R.id.documentlayout_ticket));
            documentoVista.setOnDocumentoListener(new cDocumentoVista.OnDocumentoListener() {
                @Override
                public void onDocumentoSaved() {

                }
                @Override
                public boolean onCabeceraClicked() {
                    // A header tap switches the keyboard to its "header" page.
                    if (getKeyboard(pDocument.this)!=null)keyboard.setPage("header");
                    return true;
                }
                @Override
                public void onLineAdded(sdDocument doc) {
                    onDocumentModified(pDocument.this);
                }
                @Override
                public void onDocumentoChanged(sdDocument doc) {
                    onDocumentModified(pDocument.this);
                }
                // Called once documentoVista has created or loaded a document: clears the busy
                // dialog, closes the screen when the document is null, otherwise stores it and
                // reopens input, then asks for an analitica when it has none or loads that
                // analitica's families, and refreshes the in-use flags.
                @Override
                public void onDocumentoReaded(sdDocument document_in) {
                    synchronized (getSyncLock()) {
                        inoutBusy.destroy(busyDialog);
                        busyDialog=null;
                    }
                    if (document_in==null) {
                        ForceCerrarPantalla();
                        return;
                    }
                    else {
                        document= document_in;
                        acceptingInput = true;
                    }

                    if (pBasics.isNotNullAndEmpty(document.GetCabecera().getAnalitica())==false)
                        AnaliticaButtonClick();
                    else
                    {
                        ANALITICA=document.GetCabecera().getAnalitica();
                        cPersistDocFamilias.Initialize(documentClass,ANALITICA,TODOS);
                        productosView.RefreshView();
                        productosView.ExecuteFamiliaSeleccion(cPersistDocFamilias.getFirstFamilia());
                    }
                    refreshProductsUsage();
                }
                // Applies the buffer to a tapped line; an empty buffer returns false and changes
                // nothing. A percent buffer sets the line discount and stops; otherwise units and
                // price are both applied when both are present, so "2*3.5" sets 2 units and then
                // price 3.5.
                @Override
                public boolean onLineClicked(sdDocumentLine linea) {
                    cCommon.ClearFPOSTOAST();

                    if (KB_IsEmpty())
                    {
                        return false;
                    }

                    if (KB_IsPercent()) {
                        if (cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_DESCUENTOS)==false) {
                            pMessage.ShowMessage(documentContext, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.usuarionoautorizado));
                            KB_Clear();
                            return true;
                        }
                        else
                        {
                            // A percentage outside 0 to 100, such as "150%" or "-5%", is refused
                            // with a message and the buffer cleared.
                            if (KB_GetPercent() < 0 ||  KB_GetPercent() > 100 ){
                                pMessage.ShowMessage(documentContext, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Descuento_No_Permitido));
                                KB_Clear();
                                return true;

                            }else {

                                linea.Freeze();
                                linea.setPorcentajeDescuento(KB_GetPercent());
                                linea.UnFreeze();

                                KB_Clear();
                                return true;

                            }
                        }
                    }
                    if (KB_IsUnits()) {
                        if (cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_MODIFICARLINEAS)){

                            // Zero units discard the line with estado "D" instead of setting its
                            // quantity to 0.
                            if (KB_GetUnits()==0)
                            {
                                linea.Freeze();
                                linea.setEstado("D");
                                linea.UnFreeze();
                            }
                            else {
                                // Unless PLUS_MINUS is on, the new quantity must match the
                                // document's sign: on a positive total a line whose price times
                                // units is negative is refused, on a negative total a positive one
                                // is. These returns skip KB_Clear, so the typed value stays in the
                                // buffer.
                                if (!fpRegionData.getConfigBoolean("PLUS_MINUS")) {
                                    if (document.GetCabecera().getImporte() > 0) {
                                        Double d = KB_GetUnits();
                                        if (linea.getImporteArticulo() * d < 0) {
                                            cCore.INSTANCE.showMessageNoModal(pEnum.MessageKind.Alert, cCommon.getLanguageString("Solo puede introducir líneas positivas"), null, cCore.INSTANCE.getContext());
                                            return true;
                                        }
                                    }

                                    if (document.GetCabecera().getImporte() < 0) {
                                        Double d = KB_GetUnits();
                                        if (linea.getImporteArticulo() * d > 0) {
                                            cCore.INSTANCE.showMessageNoModal(pEnum.MessageKind.Alert, cCommon.getLanguageString("Solo puede introducir líneas negativas"), null, cCore.INSTANCE.getContext());
                                            return true;
                                        }
                                    }
                                }

                                // The units removed from the line are kept as a discarded copy
                                if (KB_GetUnits() < linea.getUnidades()) {
                                    // Example: a line with 5 units and buffer "3*" gets a
                                    // discarded copy with 2 units appended to the document, then
                                    // the original is set to 3; keeping or raising the quantity
                                    // creates no copy.
                                    sdDocumentLine linea2 = new sdDocumentLine();
                                    linea2.Freeze();
                                    cDocument.DuplicateLinea(linea, linea2);
                                    linea2.setEstado("D");
                                    linea2.setUnidades(linea.getUnidades() - KB_GetUnits());
                                    linea2.Freeze();
                                    document.AddDocumentoLineaNoNotifyCreation(linea2);
                                    // The copy's line number is the list size after it has been
                                    // added.
                                    linea2.setLinea(document.GetLineasDocumento().size());
                                    linea2.setEstado("D");
                                    linea2.UnFreezeNoMessage();
                                }

                                linea.Freeze();
                                linea.setUnidades(KB_GetUnits());
                                linea.UnFreeze();
                            }
                        }
                        else
                        {
                            pMessage.ShowMessage(documentContext, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.usuarionoautorizado));
                        }
                    }
                    // Price applies only when CanChangePrice allows it; a tax-included tarifa
                    // stores the typed price as is, otherwise getPriceWithTaxes converts it using
                    // the line's units and the article's UnidadValor.
                    if (KB_IsPrice()) {
                        if (documentoVista.CanChangePrice(linea.getCodigoArticulo(),true,cPersistDocArticulos.generateArticulo(linea.getCodigoArticulo(),documentClass)))
                        {
                            linea.Freeze();
                            if (cCachePriceLevel.getPriceLevelTaxIncluded(document.GetCabecera().getTarifa())) linea.setImporteArticulo(KB_GetPrice());
                            else {
                                ContentValues cArticulo = cTicket.GetArticuloByCodigo(linea.getCodigoArticulo());

                                linea.setImporteArticulo(cCacheTaxes.getPriceWithTaxes(linea.getCodigoArticulo()
                                        , document.GetCabecera().getTarifa()
                                        , KB_GetPrice(),
                                        "1",
                                        linea.getUnidades(),
                                        cArticulo.getAsDouble("UnidadValor")));
                            }
                            linea.UnFreeze();
                        }
                    }
                    KB_Clear();
                    return true;
                }
            });
            // Tarifa changes are remembered for new documents; analitica changes reload the
            // families with the current show-all flag and jump to the first one.
            documentoVista.SetOnValuesChanged(new cDocumentoVista.OnValuesChanged() {
                @Override
                public void onTarifaChanged(String tarifa, String nombre)
                {
                    TARIFA=tarifa;
                    TARIFA_NOMBRE=nombre;
                }
                @Override
                public void onAnaliticaChanged(String analitica)
                {
                    ANALITICA = analitica;
                    cPersistDocFamilias.Initialize(documentClass,ANALITICA,TODOS);
                    productosView.RefreshView();
                    productosView.ExecuteFamiliaSeleccion(cPersistDocFamilias.getFirstFamilia());
                }
            });
        }
        else {
            // Smaller-screen path: a ViewPager with a circle indicator inside the ticket
            // container, page 0 holding the document view and page 1 the product grid.
            pageIndicator = new CirclePageIndicator(documentContext);
            pageIndicator.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            pageIndicator.setPadding(0, 0, 0, 8);
            pageIndicator.setBackgroundColor(Color.TRANSPARENT);
            pageIndicator.setFillColor(cInterface.getColorElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "indicatorfillcolor", ""));
            pagerAdapter = new DocumentPagerAdapter();

            viewPager = new cCustomViewPager(documentContext);
            RelativeLayout.LayoutParams layoutParamsPage = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            viewPager.setLayoutParams(layoutParamsPage);
            viewPager.setAdapter(pagerAdapter);

            pageIndicator.setViewPager(viewPager);

            pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {
                }

                @Override
                public void onPageSelected(int position) {
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }
            });

            ((LinearLayout) findViewById(R.id.documentlayout_ticket)).addView(pageIndicator);
            pagerContainer = new LinearLayout(documentContext);
            pagerContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            pagerContainer.setOrientation(LinearLayout.VERTICAL);
            ((LinearLayout) findViewById(R.id.documentlayout_ticket)).addView(pagerContainer);
            pagerContainer.addView(viewPager);
            keyboardContainer = (LinearLayout) findViewById(R.id.documentlayout_keyboard);

            pageViews[0] = new LinearLayout(documentContext);
            pageViews[0].setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            pageViews[0].setOrientation(LinearLayout.VERTICAL);
            pageViews[0].setPadding(10, 0, 10, 0);

            documentoVista = new cDocumentoVista(documentContext, documentClass);
            documentoVista.ReadOnly=false;
            documentoVista.CreateVisualComponent(pageViews[0]);

            documentoVista.setOnDocumentoListener(new cDocumentoVista.OnDocumentoListener() {

                // Same as the side-by-side version, plus handing the loaded document to the line
                // editor productoLinea.
                @Override
                public void onDocumentoReaded(sdDocument document_in) {
                    synchronized (getSyncLock()) {
                        inoutBusy.destroy(busyDialog);
                        busyDialog=null;
                    }
                    if (document_in==null) {
                        ForceCerrarPantalla();
                        return;
                    }
                    document= document_in;
                    acceptingInput = true;
                    // The line editor exists only on this path; it is null before page 1 is built.
                    if (productoLinea!=null) productoLinea.setDocumento(document_in);
                    if (pBasics.isNotNullAndEmpty(document.GetCabecera().getAnalitica())==false)
                        AnaliticaButtonClick();
                    else
                    {
                        ANALITICA=document.GetCabecera().getAnalitica();
                        cPersistDocFamilias.Initialize(documentClass,ANALITICA,TODOS);
                        productosView.RefreshView();
                        productosView.ExecuteFamiliaSeleccion(cPersistDocFamilias.getFirstFamilia());
                    }
                    refreshProductsUsage();
                }

                @Override
                public boolean onCabeceraClicked() {
                    if (getKeyboard(pDocument.this)!=null)keyboard.setPage("header");
                    return true;
                }
                @Override
                public void onDocumentoSaved() {
                }
                @Override
                public void onLineAdded(sdDocument doc) {
                    onDocumentModified(pDocument.this);
                }
                @Override
                public void onDocumentoChanged(sdDocument doc) {
                    pDocument.onDocumentModified(pDocument.this);
                }
                // Line tap for smaller screens: discount handling matches the side-by-side
                // version, but units are set directly, with no zero-discard, sign check or
                // discarded copy; price handling matches.
                @Override
                public boolean onLineClicked(sdDocumentLine linea) {
                    cCommon.ClearFPOSTOAST();

                    if (KB_IsEmpty())
                    {
                        return false;
                    }

                    if (KB_IsPercent()) {
                        if (cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_DESCUENTOS)==false) {
                            pMessage.ShowMessage(documentContext, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.usuarionoautorizado));
                            KB_Clear();
                            return true;
                        }
                        else
                        {
                            if (KB_GetPercent() < 0 ||  KB_GetPercent() > 100 ){
                                pMessage.ShowMessage(documentContext, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Descuento_No_Permitido));
                                KB_Clear();
                                return true;

                            }else {

                                linea.Freeze();
                                linea.setPorcentajeDescuento(KB_GetPercent());
                                linea.UnFreeze();

                                KB_Clear();
                                return true;

                            }
                        }
                    }
                    if (KB_IsUnits()) {
                        if (cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_MODIFICARLINEAS)){
                            linea.Freeze();
                            linea.setUnidades(KB_GetUnits());
                            linea.UnFreeze();
                        }
                        else
                        {
                            pMessage.ShowMessage(documentContext, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.usuarionoautorizado));
                        }
                    }
                    if (KB_IsPrice()) {
                        if (documentoVista.CanChangePrice(linea.getCodigoArticulo(),true,cPersistDocArticulos.generateArticulo(linea.getCodigoArticulo(),documentClass)))
                        {
                            linea.Freeze();
                            if (cCachePriceLevel.getPriceLevelTaxIncluded(document.GetCabecera().getTarifa())) linea.setImporteArticulo(KB_GetPrice());
                            else {
                                ContentValues cArticulo = cTicket.GetArticuloByCodigo(linea.getCodigoArticulo());

                                linea.setImporteArticulo(cCacheTaxes.getPriceWithTaxes(linea.getCodigoArticulo()
                                        , document.GetCabecera().getTarifa()
                                        , KB_GetPrice(),
                                        "1",
                                        linea.getUnidades(),
                                        cArticulo.getAsDouble("UnidadValor")));
                            }
                            linea.UnFreeze();
                        }
                    }
                    KB_Clear();
                    return true;
                }
            });
            documentoVista.SetOnValuesChanged(new cDocumentoVista.OnValuesChanged() {
                 @Override
                public void onTarifaChanged(String tarifa, String nombre)
                 {
                     TARIFA=tarifa;
                     TARIFA_NOMBRE=nombre;
                 }
                @Override
                public void onAnaliticaChanged(String analitica)
                {
                    ANALITICA = analitica;
                    cPersistDocFamilias.Initialize(documentClass,ANALITICA,TODOS);
                    productosView.RefreshView();
                    productosView.ExecuteFamiliaSeleccion(cPersistDocFamilias.getFirstFamilia());
                }
            });

            pageViews[1] = new LinearLayout(documentContext);
            pageViews[1].setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            pageViews[1].setOrientation(LinearLayout.VERTICAL);
            pageViews[1].setPadding(10, 0, 10, 0);
            LayoutInflater mInflater = (LayoutInflater) documentContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Page 1 is inflated from R.layout.productos, which holds the line editor
            // (productos_linea) and the grid container (productos_grid).
            View productosActionbar= (RelativeLayout)mInflater.inflate(R.layout.productos, pageViews[1], false);
            pageViews[1].addView(productosActionbar);


            productoLinea=new dDocumentoProductoLinea(documentContext, (RelativeLayout)productosActionbar.findViewById(R.id.productos_linea));
            productoLinea.Initialize();
            productosView = new cDocumentoProductos(documentContext);
            productosView.SetDocumento(document);

            try {
                productosView.CreateVisualComponent((LinearLayout)productosActionbar.findViewById(R.id.productos_grid),this);
            }catch (Exception w){
                pMessage.ShowMessage(documentContext,cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.incorrectresolution),pEnum.MessageKind.Error);
                return false;
            }

            productosView.setOnProductoListener(new cDocumentoProductos.OnProductoListener() {
                @Override
                public void onArticuloSelect(String articuloID, cPersistDocArticulos.cArticulo articulo) {
                    cCommon.ClearFPOSTOAST();
                    if (isAcceptingInput(pDocument.this)) AddProducto(articuloID,articulo);
                }
                @Override
                public void onArticuloLongSelect(cDocumentoProductosAdapterItem parent, cPersistDocArticulos.cArticulo idParent) {
                    cCommon.ClearFPOSTOAST();
                    if (isAcceptingInput(pDocument.this)) {
                        if (cMainObject.INSTANCE.getCurrentPragma().isKiosk)
                            return;
                        else
                            ShowLongClickPopup(parent, idParent);
                    }
                }
                @Override
                public void onFamiliaSelect(String familiaID) {
                    cCommon.ClearFPOSTOAST();
                    setSelectedFamilia(pDocument.this, familiaID);
                }
            });

            documentoVista.PRODUCTOLINEA=productoLinea;

            productosView.ExecuteFamiliaSeleccion(cPersistDocFamilias.getFirstFamilia());
        }
        // Discarded-line notifications are received and ignored.
        documentoVista.setOnLineaDescartadaListener(new cDocumentoVista.OnLineaDescartadaListener()
        {
            @Override
            public void LineaDescartada(sdDocumentLine linea)
            {
            }
        });

        // The keyboard object is created here but only built into views on the first onResume.
        CreateVisualComponents();
        SetDocumentActions();
        return true;

    }
    /**
     * Fixed two-page adapter over pageViews; the pages are created once in initLayout and only
     * added to or removed from the pager here.
     */
    public class DocumentPagerAdapter extends PagerAdapter {

        public DocumentPagerAdapter() {
        }

        @Override
        public int getCount() {
            return pageViews.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are matched by reference, since instantiateItem returns the page view itself.
            return view == ((LinearLayout) object);
        }

        @Override
        public Object instantiateItem(View container, int position) {
            LinearLayout layout = pageViews[position];
            ((ViewPager) container).addView(layout, 0);
            return layout;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((LinearLayout) object);
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        /**
         * Returns null, so the pager keeps no adapter state of its own.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Reads CLASE, CODIGO (default 0) and AUTOCREATE, sets title and help per class (AV gets a
     * title but no help text), loads families with no analitica and builds the layout; then
     * creates, pre-creates or loads the document and starts the demo-expiry check.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        psCommon.INSTANCE.isExtendedLog();
        super.onCreate(savedInstanceState);
        this.documentContext=this;
        documentClass=getIntent().getStringExtra("CLASE");
        documentCode= (Integer) getIntent().getIntExtra("CODIGO",0);
        autoCreate= (Boolean) getIntent().getBooleanExtra("AUTOCREATE", false);
        lastKeyboardRegion ="";

        if (pBasics.isEquals("PP", documentClass))
        {
            sHelpCaption="AYUDA_DOCUMENTOS";
            sHelpBody = cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.PropuestaPedido);
            SetTitle(R.string.PROPUESTA_DE_PEDIDO);
            titleResId = R.string.PROPUESTA_DE_PEDIDO;
        }
        if (pBasics.isEquals("PC", documentClass))
        {
            sHelpCaption="AYUDA_DOCUMENTOS";
            sHelpBody = cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.PedidoCompra);
            SetTitle(R.string.PEDIDO_DE_COMPRA);
            titleResId = R.string.PEDIDO_DE_COMPRA;
        }
        if (pBasics.isEquals("AC", documentClass))
        {
            sHelpCaption="AYUDA_DOCUMENTOS";
            sHelpBody = cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.AlbaranCompra);
            SetTitle(R.string.ALBARAN_DE_COMPRA);
            titleResId = R.string.ALBARAN_DE_COMPRA;
        }
        if (pBasics.isEquals("AV", documentClass))
        {
            SetTitle(R.string.ALBARAN_DE_VENTA);
            titleResId = R.string.ALBARAN_DE_VENTA;
        }
        if (pBasics.isEquals("IN", documentClass))
        {
            sHelpCaption="AYUDA_DOCUMENTOS";
            sHelpBody = cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Inventario);
            SetTitle(R.string.INVENTARIO);
            titleResId = R.string.INVENTARIO;
        }
        // Families are loaded first without an analitica; onDocumentoReaded and onAnaliticaChanged
        // reload them once one is known.
        cPersistDocFamilias.Initialize(documentClass,null,false);
        if (initLayout()==false) {
            ForceCerrarPantalla();
            return;
        }

        // Input stays blocked until a document is ready, except on the pre-create path, which
        // opens it at once.
        acceptingInput = false;

        // CODIGO -1 means a new document, created at once under the busy dialog with AUTOCREATE or
        // only pre-created without it; any other code loads that document of the current class.
        if (documentCode==-1)
        {
            if (autoCreate)
            {
                synchronized (syncLock) {
                    if (busyDialog == null)
                        busyDialog = inoutBusy.show(pDocument.this, true);
                }
                documentoVista.CreateNewDocumento(documentClass);
            }
            else
            {
                documentoVista.PreCreateNewDocumento(documentClass);
                acceptingInput=true;
            }
            if (!pBasics.isPlus8Inch() && viewPager!=null){
                viewPager.setCurrentItem(1);
            }
        }
        else
        {
            if (document==null) {
                psCommon.INSTANCE.isExtendedLog();
                synchronized (syncLock) {
                    if (busyDialog == null)
                        busyDialog = inoutBusy.show(pDocument.this, true);
                }
                documentoVista.ShowDocumento(documentClass,documentCode);
            }
            else {
                psCommon.INSTANCE.isExtendedLog();
                synchronized (syncLock) {
                    if (busyDialog == null)
                        busyDialog = inoutBusy.show(pDocument.this, true);
                }
                documentoVista.ShowDocumento(document);
            }

        }

        SetActionBar();
        // The demo-expiry callback removes itself on its first call and acts only when expiredDemo
        // is false. An onlyDemo build then offers three choices: OK ends the process, CANCEL opens
        // the sales website and ends it, NEUTRAL opens a backup-only screen (request 33333). Other
        // builds ask for a license code, opening the license page (request 32) or ending the
        // process on refusal.
        cCommon.setOnCheckExpiredDemoCallback(new cCommon.OnCheckExpiredDemoCallback() {
            @Override
            public void ExpiredDemoChecked(boolean expiredDemo)
            {
                cCommon.removeOnCheckExpiredDemoCallback();
                if (expiredDemo==false)
                {
                    if (cMainObject.INSTANCE.getCurrentPragma().onlyDemo)
                    {
                        pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.BUY_APP_QUESTION),pDocument.getDocumentContext(pDocument.this), cCommon.getLanguageString("Boton_Salir"), cCommon.getLanguageString("Boton_Comprar"),cCommon.getLanguageString("Boton_Copias"), new pQuestion.OnDialogResult() {
                            @Override
                            public void onResult(Object sender, pQuestion.DialogResult result) {
                                switch (result) {
                                    case CANCEL:
                                        cAdSales.GotoWebpage(pDocument.getDocumentContext(pDocument.this),cCommon.GetSalesWebsite());
                                        android.os.Process.killProcess(android.os.Process.myPid());
                                        break;
                                    case OK:
                                        android.os.Process.killProcess(android.os.Process.myPid());
                                        break;
                                    case NEUTRAL:
                                        Intent l = new Intent(pDocument.this, pBackupRestore.class);
                                        l.putExtra("BACKUP_ONLY", true);
                                        startActivityForResult(l, 33333);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                        return;
                    }
                    pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string._Desea_introducir_ahora_el_codigo_de_licencia_definitiva__),pDocument.getDocumentContext(pDocument.this), new pQuestion.OnDialogResult() {
                        @Override public void onResult(Object sender, pQuestion.DialogResult result)
                        {
                            if (result== pQuestion.DialogResult.OK) {
                                Intent l = new Intent(pDocument.getDocumentContext(pDocument.this), pConfigurationLauncher.class);
                                Bundle b = new Bundle();
                                l.putExtra("LAUNCH", Integer.valueOf(cCommon.AssistPagesEnum.Licencia.value()));
                                startActivityForResult(l, 32);
                            }
                            else
                            {
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        }
                    });
                }
            }
        });
        cCommon.CheckExpireDemo(this, false);
    }

    @Override
    public void menuCreated() {
    }

    /**
     * Handles 33333 (backup done: the process ends), 50 (a returned RESULT_CODE_DOCUMENT re-stamps
     * the document's creator with the current user) and 32 (license page: while still unlicensed,
     * a message ends the process once dismissed); all other codes, including 100 and 102 from the
     * selectors, go to documentoVista.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        Bundle bExtra = null;
        if (data!=null) bExtra=data.getExtras();
        switch (requestCode)
        {
            case 33333:
                android.os.Process.killProcess(android.os.Process.myPid());
                break;
            case 50:
                if (resultCode== RESULT_CODE_DOCUMENT) {
                    if (document!=null) document.GetCabecera().setUsuarioCreacion(cMainObject.INSTANCE.getUSUARIO());
                }
                break;
            case 32:
                if (cMainObject.INSTANCE.isLicensed()==false) {
                    pMessage.setOnMessageCallback(new pMessage.OnMessageCallback() {
                        @Override
                        public void MessageCallback() {
                            pMessage.removeOnMessageCallback();
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    });
                    pMessage.ShowMessage(documentContext, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.DemoFinalizada));
                }
                break;
            default:
                if (documentoVista!=null) documentoVista.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onRestart() {
        if (psCommon.INSTANCE.isExtendedLog()) isFinishing();
        super.onRestart();
    }

    /**
     * Opens the scanner on every resume; the keyboard views are built only on the first resume,
     * into documentlayout_keyboard beside the ticket on the larger layout and into
     * keyboardContainer tied to the pager otherwise. The saved region is reused, falling back to
     * the keyboard's default.
     */
    @Override
    public void onResume(){
        super.onResume();
        OpenDevices();
        if (!keyboardReady) {
            try {
                if (pBasics.isPlus8Inch()) {
                    String region;
                    if (pBasics.isNotNullAndEmpty(lastKeyboardRegion))
                        region = lastKeyboardRegion;
                    else
                        region = keyboard.getDefaultKeyboard();
                    keyboard.CreateVisualComponent((LinearLayout) findViewById(R.id.documentlayout_keyboard), pDocument.this,region,(LinearLayout) findViewById(R.id.documentlayout_ticket));
                    lastKeyboardRegion = region;

                    if (documentoVista != null) documentoVista.setBotonera(keyboard);
                } else {
                    String region;
                    if (pBasics.isNotNullAndEmpty(lastKeyboardRegion))
                        region = lastKeyboardRegion;
                    else
                        region = keyboard.getDefaultKeyboard();
                    keyboard.CreateVisualComponent(keyboardContainer, pDocument.this, region, viewPager);
                    lastKeyboardRegion = region;

                    if (documentoVista != null) documentoVista.setBotonera(keyboard);
                }
            } catch (Exception io) {
                io.printStackTrace();
            }

            keyboardReady = true;
            // Removing before adding leaves a single registration of the layout listener.
            mainLayout.removeOnLayoutChangeListener(layoutChangeListener);
            mainLayout.addOnLayoutChangeListener(layoutChangeListener);
        }


    }

    /**
     * Saves the current keyboard region for the next resume, closes the scanner and clears SAVED.
     */
    @Override
    public void onPause() {
        if (keyboard!=null)lastKeyboardRegion =keyboard.getRegionActual();
        CloseDevices();
        if (psCommon.INSTANCE.isExtendedLog()) isFinishing();
        SAVED = false;
        super.onPause();
    }

    @Override
    public void onStop() {
        if (psCommon.INSTANCE.isExtendedLog()) isFinishing();
        super.onStop();
    }

    /**
     * Clearing keyboardReady also stops the layout listener from re-applying keyboard pages.
     */
    @Override
    public void onDestroy() {
        if (psCommon.INSTANCE.isExtendedLog()) isFinishing();
        keyboardReady = false;
        super.onDestroy();
    }

}
