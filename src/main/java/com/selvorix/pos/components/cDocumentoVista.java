/*
 * Drives a point-of-sale document screen: a header panel showing code, date, totals, customer and
 * price level above a ListView of lines fed by a cDocumentoAdapterV2. ShowDocumento builds a fresh
 * adapter and wires its callbacks back into DOCUMENTO, ShowCabecera and the external
 * OnDocumentoListener, then lets the adapter load the document. Adding products or changing
 * quantities runs on an AddLineThread, which edits DOCUMENTO off the calling thread and sends a
 * message to its Handler to refresh the header, the highlighted line and the scroll position.
 * Entry points that need a document while DOCUMENTO is null first create one and resume from a
 * one-shot OnInternalNewDocumentoListener. CreateVisualComponent has to run before the header or
 * the list can show anything, because both start out null and every display path checks for that.
 */
package com.selvorix.pos.components;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pLogger;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.devices.fpDeviceScale;
import com.selvorix.base.components.fpActionBar;
import com.selvorix.base.components.fpKeyboardPanel;
import com.selvorix.base.components.fpKeyboardPanelKey;
import com.selvorix.base.data.fpRegionData;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.pos.R;
import com.selvorix.pos.assist.aProductsHelper;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cMain;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.commons.persistence.cCachePriceLevel;
import com.selvorix.pos.commons.persistence.cCacheTaxes;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cDocument;
import com.selvorix.pos.commons.persistence.cPersistDocArticulos;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.dDevices;
import com.selvorix.pos.commons.persistence.sdDocument;
import com.selvorix.pos.commons.persistence.sdDocumentLine;
import com.selvorix.pos.commons.syncro.syDocumentos;
import com.selvorix.pos.components.keyboards.cKeyboardDocument;
import com.selvorix.pos.database.cDBDocuments;
import com.selvorix.pos.database.cDBUsers;
import com.selvorix.pos.helpers.cDocumentMatrix;
import com.selvorix.pos.helpers.cSalesChangeAmount;
import com.selvorix.pos.helpers.cSalesChangeAmountInPriceLevel;
import com.selvorix.pos.pConfigurationSelector;
import com.selvorix.pos.pUserLogin;
import com.selvorix.pos.themes.api.cInterface;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One document view with its own adapter, keyboard and popups; nearly all state is in public
 * fields that callers and the static accessors below read and write directly.
 */
public class cDocumentoVista {
    public Context context;
    public fpDeviceScale deviceScale;
    /**
     * Document class passed to the constructor; it is used when building article data, filling new
     * lines and saving, while new documents are created with pendingClase instead.
     */
    public String CLASE;
    public cDocumentoAdapterV2 adapter = null;
    /**
     * Document currently on screen, replaced by ShowDocumento and by the adapter callbacks; while
     * it is null, AddProductoGeneric, setAnalitica and the price dialogs create a document first
     * and continue once it exists.
     */
    public sdDocument DOCUMENTO;
    /**
     * Timer used by InitProcLastItem; each call cancels the previous instance and replaces it, so
     * at most one scroll task is pending.
     */
    public Timer procTimer;
    /**
     * Static, so it is shared by every view instance; AddLineThread.addLinea holds it while
     * appending a line and recalculating taxes and totals.
     */
    public static Object documentLock = new Object();
    /**
     * Starts true; the adapter is built with this flag, and line clicks, header clicks and
     * stamping the creation user only act when it is false, so it must be set before
     * ShowDocumento.
     */
    public Boolean ReadOnly = true;
    /**
     * Optional line panel that receives the last added or changed line and is cleared with null
     * when a document is read or a line is deleted.
     */
    public dDocumentoProductoLinea PRODUCTOLINEA = null;
    public fpActionBar actionBar;
    public OnDocumentoListener documentoListener = null;
    public OnLineaDescartadaListener lineaDescartadaListener = null;
    public ListView lineList;
    public RelativeLayout rootLayout;
    public View cabeceraView;
    public LinearLayout cabeceraLayout;
    /**
     * Document keyboard attached through setBotonera; while it is null, line clicks never switch
     * pages and DoAdjustKeyboard does nothing.
     */
    public cKeyboardDocument cMV;
    /**
     * Price level code looked up when a new document is created; if it matches a record, that
     * record's code and name go into the new header, otherwise the header keeps what creation gave
     * it.
     */
    public String tarifaCodigo;

    public void setOnLineaDescartadaListener(OnLineaDescartadaListener listener) {
        lineaDescartadaListener = listener;
    }

    public interface OnLineaDescartadaListener {
        public void LineaDescartada(sdDocumentLine linea);
    }

    public static Object getDocumentLock() { return documentLock; }

    /**
     * Static accessors returning a field of the given instance; a null instance throws
     * NullPointerException.
     */
    public static Boolean getMergeLines(cDocumentoVista instance) { return instance.mergeLines; }
    public static String getTarifaCodigo(cDocumentoVista instance) { return instance.tarifaCodigo; }
    public static String getPendingClase(cDocumentoVista instance) { return instance.pendingClase; }
    public static ListView getLineList(cDocumentoVista instance) { return instance.lineList; }
    public static OnDocumentoListener getDocumentoListener(cDocumentoVista instance) { return instance.documentoListener; }

    /**
     * A scale that reports continuous reading is dropped right away, so deviceScale is non-null
     * only when the loaded scale exists and lacks that mode.
     */
    public cDocumentoVista(Context _Context, String cls) {
        this.context = _Context;
        this.CLASE = cls;

        deviceScale = dDevices.loadDeviceScale();
        if ((deviceScale!=null) && (deviceScale.isContinuousReading())) deviceScale = null;
    }

    /**
     * Shows an already loaded document: the previous adapter is torn down, then a new one is
     * built, wired and told to display doc, or the view is cleared when doc is null. The listener
     * calls at the end run after the try block in every case, so a failure while wiring still
     * reports DOCUMENTO (possibly null) to documentoListener and to a pending internal
     * new-document listener.
     */
    public void ShowDocumento(sdDocument doc) {
        this.showing = true;
        try {
            // The observer is unregistered before Destroy so the old adapter stops reporting into
            // this view; DOCUMENTO is cleared here and set again just below.
            if (this.adapter != null) {
                this.adapter.unregisterDataSetObserver(this.adapterObserver);
                this.adapter.Destroy();
                this.adapter = null;
                this.DOCUMENTO = null;
            }

            this.DOCUMENTO = doc;
            if (this.DOCUMENTO!=null) {
                // Only an editable view stamps the current user as the document's creator.
                if (!this.ReadOnly)
                    this.DOCUMENTO.GetCabecera().setUsuarioCreacion(cMainObject.INSTANCE.getUSUARIO());

                this.adapter = new cDocumentoAdapterV2(this.context,this.ReadOnly);
                if (this.lineList!=null) this.lineList.setAdapter(this.adapter);
                this.adapter.registerDataSetObserver(this.adapterObserver);
                // Here onDocumentoReaded does not reassign DOCUMENTO because it was set before
                // go(); the other two callbacks replace it with the instance the adapter reports
                // before telling documentoListener.
                this.adapter.setOnProductoDocumentoListener(new cDocumentoAdapterV2.OnProductoDocumentoListener(){
                    @Override
                    public void onDocumentoReaded(sdDocument doc) {
                        ShowCabecera();
                        if (PRODUCTOLINEA!=null) PRODUCTOLINEA.setLinea(null);
                    }

                    @Override
                    public void onDocumentoChanged(sdDocument doc) {
                        DOCUMENTO = doc;
                        ShowCabecera();
                        if (documentoListener != null) documentoListener.onDocumentoChanged(DOCUMENTO);
                    }

                    @Override
                    public void onDocumentoLineAdded(sdDocument doc) {
                        DOCUMENTO = doc;
                        if (documentoListener != null) documentoListener.onLineAdded(DOCUMENTO);
                    }
                });
                // A click goes first to documentoListener; if that returns true the click is
                // reported unhandled (false) and the keyboard is left alone. Otherwise, with a
                // keyboard attached and no text typed into it, the keyboard moves to the "line"
                // page, the price key is enabled or disabled for that line, and the list scrolls
                // to the selection.
                this.adapter.setOnLineSelected(new cDocumentoAdapterV2.OnLineSelected(){

                    @Override
                    public boolean onLongClick(cDocumentoAdapterItemV2 lastLineObject) {
                        return false;
                    }

                    @Override
                    public boolean onClick(cDocumentoAdapterItemV2 lastLineObject) {
                        if (!ReadOnly) {
                            if (documentoListener!=null) {
                                if (documentoListener.onLineClicked(lastLineObject.getDocumentoLinea())) return false;
                            }
                            if (cMV != null) {
                                if (!cMV.isTextEntered()) {
                                    cMV.setPage("line");

                                    DoAdjustKeyboard(lastLineObject.getDocumentoLinea());

                                    if (adapter != null) {
                                        if (lineList != null) {
                                            // Posted on the list with a 400 ms delay; the selected
                                            // element number is read when the runnable runs, not
                                            // when the click arrives.
                                            lineList.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    lineList.smoothScrollToPosition(adapter.getSelectedElementNumber());
                                                }
                                            }, 400);
                                        }
                                    }

                                    return true;
                                }
                            }
                        }
                        return false;
                    }
                });
                // The adapter is attached, observed and given its callbacks before go() loads the
                // document, so callbacks raised during the load already reach this view.
                this.LinkGridEvents();
                this.adapter.go(this.DOCUMENTO);
                this.ShowCabecera();
            }
            else {
                this.ShowEmptyDocumento();
            }
        } catch (Exception e) {
        }

        if (this.documentoListener!=null) this.documentoListener.onDocumentoReaded(DOCUMENTO);
        if (this.internalNewDocumentoListener!=null) this.internalNewDocumentoListener.onNewDocumentoCreated(DOCUMENTO);
    }
    /**
     * Same wiring as the overload above, except that the adapter loads the document by number and
     * series itself. DOCUMENTO stays null until onDocumentoReaded delivers it, and
     * documentoListener is told from that callback instead of at the end. This overload neither
     * calls ShowCabecera nor notifies internalNewDocumentoListener.
     */
    public void ShowDocumento(String numDocumento, Integer docserie) {
        this.showing = true;
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(adapterObserver);
            this.adapter.Destroy();
            this.adapter = null;
            this.DOCUMENTO = null;
        }

        this.adapter = new cDocumentoAdapterV2(this.context,this.ReadOnly);
        if (this.lineList!=null) this.lineList.setAdapter(this.adapter);
        this.adapter.registerDataSetObserver(this.adapterObserver);
        this.adapter.setOnProductoDocumentoListener(new cDocumentoAdapterV2.OnProductoDocumentoListener(){
            @Override
            public void onDocumentoReaded(sdDocument doc) {
                // Assigned even when doc is null, so a failed load leaves the view without a
                // document and documentoListener receives null.
                DOCUMENTO = doc;
                if (doc!=null) {
                    if (!ReadOnly)
                        DOCUMENTO.GetCabecera().setUsuarioCreacion(cMainObject.INSTANCE.getUSUARIO());

                    ShowCabecera();
                    if (documentoListener!=null) documentoListener.onDocumentoReaded(DOCUMENTO);
                    if (PRODUCTOLINEA!=null) PRODUCTOLINEA.setLinea(null);
                }
                else {
                    if (documentoListener!=null) documentoListener.onDocumentoReaded(doc);
                    if (PRODUCTOLINEA!=null) PRODUCTOLINEA.setLinea(null);
                }
            }

            @Override
            public void onDocumentoChanged(sdDocument doc) {
                DOCUMENTO = doc;
                ShowCabecera();
                if (documentoListener != null) documentoListener.onDocumentoChanged(DOCUMENTO);
            }

            @Override
            public void onDocumentoLineAdded(sdDocument doc) {
                DOCUMENTO = doc;
                if (documentoListener != null) documentoListener.onLineAdded(DOCUMENTO);
            }
        });
        this.adapter.setOnLineSelected(new cDocumentoAdapterV2.OnLineSelected(){

            @Override
            public boolean onLongClick(cDocumentoAdapterItemV2 lastLineObject) {
                return false;
            }

            @Override
            public boolean onClick(cDocumentoAdapterItemV2 lastLineObject) {
                boolean retval = false;

                if (!ReadOnly) {
                    if (lastLineObject!=null) {
                        // Lines that are missing or carry state "D", the mark DeleteLinea sets, do
                        // not react to clicks.
                        if ((lastLineObject.getDocumentoLinea()!=null) && (!pBasics.isEquals(lastLineObject.getDocumentoLinea().getEstado(),"D"))) {
                            if (documentoListener!=null) {
                                if (documentoListener.onLineClicked(lastLineObject.getDocumentoLinea())) return false;
                            }
                            if (cMV != null) {
                                if (!cMV.isTextEntered()) {
                                    cMV.setPage("line");

                                    DoAdjustKeyboard(lastLineObject.getDocumentoLinea());

                                    lineList.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            lineList.smoothScrollToPosition(adapter.getSelectedElementNumber());
                                        }
                                    }, 400);

                                    retval = true;
                                }
                            }
                        }
                    }
                }
                return retval;
            }
        });
        this.LinkGridEvents();
        this.adapter.go(numDocumento ,docserie);
    }
    /**
     * Refreshes the header views from the adapter's header record, looking up each TextView once
     * and caching it in the fields below. Several setters run only when the text or visibility
     * differs, so unchanged values are not assigned again. Nothing happens until
     * CreateVisualComponent has set cabeceraLayout, and any exception, such as a missing adapter,
     * is swallowed.
     */
    public void ShowCabecera() {
        if (cabeceraLayout!=null) {
            try {
                if (this.codigoText == null) this.codigoText = (TextView) cabeceraLayout.findViewById(R.id.cabecera_codigo);
                this.codigoText.setTypeface(cMainObject.INSTANCE.getTf_Bold());

                // With a class present, the code text is a label, the class, "/" and the number
                // formatted by getDFormat; with class "A" and number 42 the text ends in "A/42" if
                // that format prints no decimals.
                if (pBasics.isNotNullAndEmpty(this.adapter.getDocumentoCabecera().getClase())) {
                    if (!pBasics.isEquals(this.codigoText.getText().toString(),cMainObject.INSTANCE.getContext().getResources().getString(R.string.Documento) + ": " + this.adapter.getDocumentoCabecera().getClase() + "/" + cMainObject.INSTANCE.getDFormat().format((double) this.adapter.getDocumentoCabecera().getNumDocumento())))
                        this.codigoText.setText(cMainObject.INSTANCE.getContext().getResources().getString(R.string.Ticket) + ": " + this.adapter.getDocumentoCabecera().getClase() + "/" + cMainObject.INSTANCE.getDFormat().format((double) this.adapter.getDocumentoCabecera().getNumDocumento()));
                }
                else {
                    if (!pBasics.isEquals(this.codigoText.getText().toString(),"")) this.codigoText.setText("");
                }

                // The creation stamp is parsed only when it differs from the last one seen; a
                // stamp that does not match yyyyMMddHHmmss, or a null, leaves an empty date text.
                // toLocaleString formats with the device's default locale.
                if (!pBasics.isEquals(this.lastFechaCreacion,this.adapter.getDocumentoCabecera().getFechaCreacion())) {
                    try {
                        this.lastFechaCreacion = this.adapter.getDocumentoCabecera().getFechaCreacion();
                        this.fechaDocumento = this.fechaFormat.parse(this.lastFechaCreacion);
                        fechaFormateada = fechaDocumento.toLocaleString();
                    } catch (Exception ee) {
                        fechaFormateada = "";
                    }
                }
                if (this.fechaText == null) this.fechaText = (TextView) cabeceraLayout.findViewById(R.id.cabecera_fecha);
                this.fechaText.setText(fechaFormateada);

                if (this.importeText == null)
                    this.importeText = (TextView) cabeceraLayout.findViewById(R.id.cabecera_importe);
                this.importeText.setTypeface(cMainObject.INSTANCE.getTf_Bold());
                // The total is formatted with cMain's number format and rewritten on every call,
                // unlike the texts compared first.
                this.importeText.setText(cMain.getNFormat().format((double) this.adapter.getDocumentoCabecera().getImporte()));

                // With at least one entry in the document's discount list, the header shows the
                // gross amount, the discount amount and the name of the first entry only; with
                // none, those three texts are cleared.
                if (this.adapter.getDocumento().GetDtosDocumento().size() > 0) {
                    if (this.brutoText == null)
                        this.brutoText = (TextView) cabeceraLayout.findViewById(R.id.cabecera_bruto);
                    this.brutoText.setText(cMainObject.INSTANCE.getContext().getResources().getString(R.string.Bruto) + ": " + cMain.getNFormat().format((double) this.adapter.getDocumentoCabecera().getImporte_Bruto()));

                    if (this.importeDescuentoText == null)
                        this.importeDescuentoText = (TextView) cabeceraLayout.findViewById(R.id.cabecera_importe_descuento);
                    this.importeDescuentoText.setText(cMainObject.INSTANCE.getContext().getResources().getString(R.string.Dto) + ": " + cMain.getNFormat().format((double) this.adapter.getDocumentoCabecera().getImporte_Descuentos()));

                    if (this.textoDescuentoText == null)
                        this.textoDescuentoText = (TextView) cabeceraLayout.findViewById(R.id.cabecera_texto_descuento);
                    this.textoDescuentoText.setText(this.adapter.getDocumento().GetDtosDocumento().get(0).getDescuento_Nombre());
                } else {
                    if (this.brutoText == null)
                        this.brutoText = (TextView) cabeceraLayout.findViewById(R.id.cabecera_bruto);
                    if (!pBasics.isEquals(this.brutoText.getText().toString(),"")) this.brutoText.setText("");

                    if (this.importeDescuentoText == null)
                        this.importeDescuentoText = (TextView) cabeceraLayout.findViewById(R.id.cabecera_importe_descuento);
                    if (!pBasics.isEquals(this.importeDescuentoText.getText().toString(),"")) this.importeDescuentoText.setText("");

                    if (this.textoDescuentoText == null)
                        this.textoDescuentoText = (TextView) cabeceraLayout.findViewById(R.id.cabecera_texto_descuento);
                    if (!pBasics.isEquals(this.textoDescuentoText.getText().toString(),"")) this.textoDescuentoText.setText("");
                }

                if (this.clienteText == null)
                    this.clienteText = (TextView) cabeceraLayout.findViewById(R.id.cabecera_cliente);

                if (this.lyCliente == null)
                    this.lyCliente = cabeceraLayout.findViewById(R.id.ly_cliente);

                // INVISIBLE, not GONE, keeps the customer row's space in the layout, so the header
                // height does not change when the customer is cleared.
                if (pBasics.isNotNullAndEmpty(this.adapter.getDocumentoCabecera().getAnalitica_Nombre())) {
                    if (!pBasics.isEquals(this.clienteText.getText().toString(),this.adapter.getDocumentoCabecera().getAnalitica_Nombre())) this.clienteText.setText(this.adapter.getDocumentoCabecera().getAnalitica_Nombre());
                    if (this.lyCliente.getVisibility()!=View.VISIBLE) this.lyCliente.setVisibility(View.VISIBLE);
                } else {
                    if (!pBasics.isEquals(this.clienteText.getText().toString(),"")) this.clienteText.setText("");
                    if (this.lyCliente.getVisibility()!=View.INVISIBLE) this.lyCliente.setVisibility(View.INVISIBLE);
                }

                if (this.tarifaText == null)
                    this.tarifaText = (TextView) cabeceraLayout.findViewById(R.id.cabecera_tarifa);

                if (this.lyTarifa == null)
                    this.lyTarifa = cabeceraLayout.findViewById(R.id.ly_tarifa);

                // The price level row follows the same rule as the customer row: filled and
                // visible when the header has a name, cleared and invisible otherwise.
                if (pBasics.isNotNullAndEmpty(this.adapter.getDocumentoCabecera().getTarifa_Nombre())) {
                    if (!pBasics.isEquals(this.tarifaText.getText().toString(),this.adapter.getDocumentoCabecera().getTarifa_Nombre())) this.tarifaText.setText(this.adapter.getDocumentoCabecera().getTarifa_Nombre());
                    if (this.lyTarifa.getVisibility()!=View.VISIBLE) this.lyTarifa.setVisibility(View.VISIBLE);
                } else {
                    if (!pBasics.isEquals(this.tarifaText.getText().toString(),"")) this.tarifaText.setText("");
                    if (this.lyTarifa.getVisibility()!=View.INVISIBLE) this.lyTarifa.setVisibility(View.INVISIBLE);
                }
            } catch (Exception e) {
            }
        }
     }
    /**
     * Header views cached by ShowCabecera on first use; ShowEmptyDocumento looks them up again
     * itself instead of using these fields.
     */
    public TextView codigoText = null;
    public TextView fechaText = null;
    public TextView importeText = null;
    public TextView brutoText = null;
    public TextView importeDescuentoText = null;
    public TextView textoDescuentoText = null;
    public TextView clienteText = null;
    public TextView tarifaText = null;
    public TextView puestoText = null;
    public LinearLayout lyCliente = null;
    public LinearLayout lyTarifa = null;
    public LinearLayout lyPuesto = null;
    /**
     * Pattern of the header creation stamps parsed by ShowCabecera; AddLineThread writes new line
     * stamps with its own instances of the same pattern.
     */
    public SimpleDateFormat fechaFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    public Date fechaDocumento = null;
    /**
     * Last creation stamp parsed, so ShowCabecera can skip parsing when the header keeps the same
     * date.
     */
    public String lastFechaCreacion = null;
    public String fechaFormateada = "";
    public View getCabeceraComponent() {
        return this.cabeceraLayout;
    }
    /**
     * When true, AddLineThread adds units to a matching existing line for articles of tipo "1"
     * instead of appending a new one; CreateVisualComponent resets it to true.
     */
    public Boolean mergeLines = true;
    /**
     * Class used whenever a document is created on demand; it is only recorded by
     * PreCreateNewDocumento.
     */
    public String pendingClase;
    public void CreateVisualComponent(ViewGroup _ParentLayout) {

        this.cabeceraLayout = new LinearLayout(this.context);

        this.cabeceraLayout.setPadding(0,0,0,0);

        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View miView = inflater.inflate(R.layout.vistadocumento_cabecera,this.cabeceraLayout);
        this.cabeceraView = miView.findViewById(R.id.vistadocumento_cabecera1);
        this.cabeceraView.setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"drawablecabeceradocumento", ""));
        _ParentLayout.addView(this.cabeceraLayout);
        this.cabeceraLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ReadOnly) ShowPopupCabecera();
            }
        });

        this.lineList = new ListView(this.context);
        this.lineList.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        this.lineList.setDivider(cCommon.getDrawable(R.drawable.my_closedborderseparadorlineaticket_v2));
        // Three pixels of divider drawable between ticket lines, on a transparent list background.
        this.lineList.setDividerHeight(3);
        this.lineList.setBackgroundColor(Color.TRANSPARENT);
        _ParentLayout.addView(this.lineList);
        mergeLines = true;
    }

    /**
     * Only records the class; no document is created until an action needs one.
     */
    public void PreCreateNewDocumento(String cls) {
        this.pendingClase = cls;
    }

    /**
     * With the Belgian fiscal engine, a document is created only when the fiscal device reports
     * online; FiscalStatusListener handles the answer.
     */
    public void CreateNewDocumento(String cls) {
        // The outcome is reported through the listener calls made by ShowDocumento or by the
        // failure messages in CreateNewDocumento_Internal, not by a return value.
        if (cCommon.getFiscalEngine() == cCore.FISCAL_ENGINES.Belgium) {
            cPrintParser.IsFiscalDeviceOnline(new FiscalStatusListener(this, cls));
        }
        else CreateNewDocumento_Internal(cls);
    }

    /**
     * Sends a single create request carrying the training flag and the class. On success the price
     * level found for tarifaCodigo goes into the header and ShowDocumento displays the document,
     * which also fires any pending internal listener. On failure the keyboard goes back to page
     * "*" and, once the user dismisses the error, both listeners receive null so that a pending
     * on-demand action is dropped.
     */
    public void CreateNewDocumento_Internal(String cls) {
        cDBDocuments.cCommCreateDocumento rss = new cDBDocuments.cCommCreateDocumento();
        cDBDocuments.cCommCreateDocumentoData rssData[] = new cDBDocuments.cCommCreateDocumentoData[1];
        rssData[0] = new cDBDocuments.cCommCreateDocumentoData();
        rssData[0].TRAINING = cMainObject.INSTANCE.getTRAINING();
        rssData[0].CLASE = cls;
        rss.setOnNewDocumentoListener(new cDBDocuments.cCommCreateDocumento.OnNewDocumentoListener() {
            @Override
            public void onNewDocumentoCreated(syDocumentos.syResult result, sdDocument doc) {
                if (result == syDocumentos.syResult.syOK) {
                    // The two header edits are framed by Freeze and UnFreeze, as every line edit
                    // in this class is.
                    doc.Freeze();

                    ContentValues tarRecord = cTicket.GetTarifaByCodigo(tarifaCodigo);

                    if (tarRecord != null) {
                        doc.GetCabecera().setTarifa(tarRecord.getAsString("Codigo"));
                        doc.GetCabecera().setTarifa_Nombre(tarRecord.getAsString("Nombre"));
                    }
                    doc.UnFreeze();

                    ShowDocumento(doc);

                    if (cMV!=null) cMV.setPage("*");

                    pLogger.AddSimpleEntry(pLogger.EntryKind.Documents, "New document created","Class=" + doc.GetCabecera().getClase() + "; Document=" + doc.GetCabecera().getNumDocumento());
                }
                else {

                    if (cMV!=null) cMV.setPage("*");

                    // The error text differs between a non-local connection and a local one; both
                    // paths report null to the same listeners afterwards.
                    if (cCore.INSTANCE.getConnectionKind() != cCore.ConnectionKindEnum.local) {
                        pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.errorcrearticketserver), pEnum.MessageKind.Alert, () -> {
                            if (documentoListener != null) documentoListener.onDocumentoReaded(null);
                            if (internalNewDocumentoListener != null) internalNewDocumentoListener.onNewDocumentoCreated(null);
                        });
                    } else {
                        pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.errorcrearticket), pEnum.MessageKind.Alert, () -> {
                            if (documentoListener != null)
                                documentoListener.onDocumentoReaded(null);
                            if (internalNewDocumentoListener != null)
                                internalNewDocumentoListener.onNewDocumentoCreated(null);
                        });
                    }
                }

            }
        });
        rss.execute(rssData);
    }

    /**
     * Handles only Custom keys, and only while the adapter has a selected line: Plus and Minus
     * change its units by one through IncProducto, Delete asks before marking the line, and Precio
     * opens a price card for it.
     */
    public fpKeyboardPanel.OnKeyboardPanelListener keyboardListener = new fpKeyboardPanel.OnKeyboardPanelListener() {
        @Override
        public void onKeyPress(String keyPageCode, fpKeyboardPanelKey keyPressed) {
            if ((keyPressed!=null) && (keyPressed.getButtonKind() == fpKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom)) {
                if (adapter != null) {
                    if (adapter.getSelectedElement() != null) {
                        if (pBasics.isEquals(keyPressed.getCode(), "Plus")) {
                            IncProducto(adapter.getSelectedElement(), 1.0);
                        }
                        if (pBasics.isEquals(keyPressed.getCode(), "Minus")) {
                            IncProducto(adapter.getSelectedElement(), -1.0);
                        }
                        if (pBasics.isEquals(keyPressed.getCode(), "Delete")) {
                            DeleteLinea(adapter.getSelectedElement());
                        }
                        if (pBasics.isEquals(keyPressed.getCode(), "Precio")) {
                            cSalesChangeAmount myAmount = new cSalesChangeAmount(context,context);
                            myAmount.PrecioActual = adapter.getSelectedElement().getImporteArticulo();
                            myAmount.setCardCaption(cCommon.getLanguageString(R.string.Cambiar_Precio));
                            myAmount.setCardKind(pEnum.CardKind.Unbound);
                            myAmount.setCardParent(context);
                            myAmount.setOnSetValueButtonClickHandler(new aProductsHelper.OnSetValueButtonClickSuplementosHandler() {
                                @Override
                                public Boolean ValueButtonClick(Object cardreference, int button, ArrayList<String> results) {
                                    // Button 0 applies the typed price: stored as typed when the
                                    // document's price level includes tax, otherwise converted by
                                    // getPriceWithTaxes with the article's UnidadValor, or 0 if
                                    // the article is not found. A value that does not parse shows
                                    // an error and returns false to the card.
                                    if (button == 0) {
                                        try {
                                            Double iAmount = Double.parseDouble(myAmount.GetCurrentValue());
                                            sdDocumentLine currentLinea = adapter.getSelectedElement();
                                            currentLinea.Freeze();
                                            if (cCachePriceLevel.getPriceLevelTaxIncluded(DOCUMENTO.GetCabecera().getTarifa())) {
                                                currentLinea.setImporteArticulo(iAmount);
                                            } else {
                                                ContentValues oc = cTicket.GetArticuloByCodigo(currentLinea.getCodigoArticulo());
                                                currentLinea.setImporteArticulo(cCacheTaxes.getPriceWithTaxes(currentLinea.getCodigoArticulo(),DOCUMENTO.GetCabecera().getTarifa(), iAmount, "1", currentLinea.getUnidades(), oc != null ? oc.getAsDouble("UnidadValor") : Double.valueOf(0)));
                                            }
                                            currentLinea.UnFreeze();
                                        } catch (Exception ee) {
                                            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.El_valor_introducido_no_es_correcto_));
                                            return false;
                                        }
                                    }
                                    return true;
                                }
                            });

                            myAmount.createLayout("main");
                        }

                    }
                }
            }
        }

        @Override
        public void onPageSelected(String keyboardCode, String newPageCode) {

            // Moving to any page other than "line" clears the selection and resets its number to
            // 0, so keyboard line keys stop acting on the old line.
            if ((adapter!=null) && (!pBasics.isEquals("line",newPageCode))) {
                adapter.setSelectedElement(null);
                adapter.setSelectedElementNumber(0);
            }

        }
    };
    /**
     * Registers keyboardListener as the keyboard's second listener; until this runs, line keys and
     * page changes are not handled here.
     */
    public void setBotonera(cKeyboardDocument botonera) {
        this.cMV = botonera;
        this.cMV.setOnKeyboardPanelListener2(keyboardListener);
    }
    /**
     * Enables the Precio key on the "line" page when CanChangePrice allows it for the line's
     * article, without showing messages, then redraws the keyboard; does nothing for a null line
     * or without a keyboard.
     */
    public void DoAdjustKeyboard(sdDocumentLine line) {
         if (line!=null) {
             if (this.cMV!=null) {

                 cPersistDocArticulos.cArticulo art = cPersistDocArticulos.generateArticulo(line.getCodigoArticulo(), this.CLASE);
                 if (CanChangePrice(line.getCodigoArticulo(), false, art)) {
                     this.cMV.setKeyState("line","Precio",true);

                 }
                 else this.cMV.setKeyState("line","Precio",false);

                 this.cMV.refreshCurrentKeyboard();
            }
         }
    }
    /**
     * The line travels in infoExtra so DoAction knows which line the tapped action refers to.
     */
    public fpAction CreateAction(String code, String caption, Drawable bitmapresourcename, sdDocumentLine linea) {
        fpAction retval = new fpAction();
        retval.setCode(code);
        retval.setCaption(caption);
        retval.setIsEnabled(true);
        retval.setBitmapResource(bitmapresourcename);
        retval.setToolBarAction(pEnum.ToolBarAction.Custom);
        retval.addActionListener(actionListener);
        retval.infoExtra = linea;
        return retval;
    }
    /**
     * Same as the overload above, but the enabled argument decides the final state, so an action
     * can be shown greyed out.
     */
    public fpAction CreateAction(String code, String caption, Drawable bitmapresourcename, sdDocumentLine linea,boolean enabled) {
        fpAction retval = new fpAction();
        retval.setCode(code);
        retval.setCaption(caption);
        retval.setIsEnabled(true);
        retval.setBitmapResource(bitmapresourcename);
        retval.setToolBarAction(pEnum.ToolBarAction.Custom);
        retval.addActionListener(actionListener);
        retval.setIsEnabled(enabled);
        retval.infoExtra = linea;
        return retval;
    }
    /**
     * Routes every action tap to DoAction; enabledChanged needs no handling.
     */
    public fpAction.IActionListener actionListener = new fpAction.IActionListener() {
        @Override
        public void enabledChanged(fpAction sender) {

        }

        @Override
        public void doAction(fpAction action, String code, String codeListing) {
            DoAction(action);
        }
    };
    /**
     * When set, receives the built action bar to display it itself; otherwise the bar is created
     * and shown here.
     */
    public CreatePopupViewListener popupListener = null;
    /**
     * When set, action bars are built with this context instead of context.
     */
    public Context POPUPCONTEXT = null;
    public void setOnCreatePopupViewListener(CreatePopupViewListener listener) {
        this.popupListener = listener;
    }
    /**
     * Offers Inc, Dec and Borrar for the clicked line unless documentoListener claims the click
     * first. The actions are always added, but built disabled when the user lacks the modify-lines
     * or delete-lines permission.
     */
    public void ShowClickPopup(cDocumentoAdapterItemV2  sender) {

        if (this.documentoListener!=null) {
            if (this.documentoListener.onLineClicked(sender.getDocumentoLinea())) return;
        }

        if (this.POPUPCONTEXT == null)
            actionBar = new fpActionBar(this.context);
        else
            actionBar = new fpActionBar(this.POPUPCONTEXT);
        actionBar.setParentView(sender);
        if (sender.getDocumentoLinea()!=null) {
            actionBar.SelectedBackground = cCommon.getDrawable(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "my_closedborderlineaticket_v2_popup", ""));
        }
        else actionBar.SelectedBackground = cCommon.getDrawable(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "my_closedborderlineaticket_v2_popup", ""));
        actionBar.setActionBarKind(fpActionBar.gsActionBarKindEnum.Floating);

        if (cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_MODIFICARLINEAS)) {
            actionBar.AddAction(this.CreateAction("Inc", cCommon.getLanguageString(R.string._ADD_), cCommon.getDrawable(R.drawable.act_plus), sender.getDocumentoLinea()));
            actionBar.AddAction(this.CreateAction("Dec", cCommon.getLanguageString(R.string._REMOVE_), cCommon.getDrawable(R.drawable.act_minus), sender.getDocumentoLinea()));
        }
        else {
            actionBar.AddAction(this.CreateAction("Inc", cCommon.getLanguageString(R.string._ADD_), cCommon.getDrawable(R.drawable.act_plus), sender.getDocumentoLinea(),false));
            actionBar.AddAction(this.CreateAction("Dec", cCommon.getLanguageString(R.string._REMOVE_), cCommon.getDrawable(R.drawable.act_minus), sender.getDocumentoLinea(),false));
        }

        if (cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_BORRARLINEAS)) {
            actionBar.AddAction(this.CreateAction("Borrar", cCommon.getLanguageString(R.string.Eliminar), cCommon.getDrawable(R.drawable.act_cancel), sender.getDocumentoLinea()));
        }
        else {
            actionBar.AddAction(this.CreateAction("Borrar", cCommon.getLanguageString(R.string.Eliminar), cCommon.getDrawable(R.drawable.act_cancel), sender.getDocumentoLinea(),false));
        }

        if (this.popupListener!=null)
            this.popupListener.OnShow(actionBar);
        else {
            actionBar.CreateVisualComponent();
            actionBar.Show();
        }

    }

    public String pendingText = "";

    /**
     * Offers a single CambiarPrecio action for the long-clicked line, enabled only when
     * CanChangePrice allows it; sender must hold a line, because its article code is read before
     * any check.
     */
    public void ShowLongClickPopup(cDocumentoAdapterItemV2  sender) {
        if (this.POPUPCONTEXT == null)
            actionBar = new fpActionBar(this.context);
        else
            actionBar = new fpActionBar(this.POPUPCONTEXT);
        actionBar.setParentView(sender);
        if (sender.getDocumentoLinea()!=null) {
            actionBar.SelectedBackground = cCommon.getDrawable(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "my_closedborderlineaticket_v2_popup", ""));
        }
        else actionBar.SelectedBackground = cCommon.getDrawable(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "my_closedborderlineaticket_v2_popup", ""));
        actionBar.setActionBarKind(fpActionBar.gsActionBarKindEnum.Floating);

        cPersistDocArticulos.cArticulo art = cPersistDocArticulos.generateArticulo(sender.getDocumentoLinea().getCodigoArticulo(), this.CLASE);
        if (!CanChangePrice(sender.getDocumentoLinea().getCodigoArticulo(),false,art)) {
            actionBar.AddAction(this.CreateAction("CambiarPrecio", cCommon.getLanguageString(R.string.Modificar_precio_en_ticket), cCommon.getDrawable(R.drawable.act_precio), sender.getDocumentoLinea(),false));
        } else {
            actionBar.AddAction(this.CreateAction("CambiarPrecio", cCommon.getLanguageString(R.string.Modificar_precio_en_ticket), cCommon.getDrawable(R.drawable.act_precio), sender.getDocumentoLinea()));
        }


        if (this.popupListener!=null)
            this.popupListener.OnShow(actionBar);
        else {
            actionBar.CreateVisualComponent();
            actionBar.Show();
        }
    }
    /**
     * Switches the header to its popup background; ShowPopupCabecera calls this, and
     * unRemarkCabecera restores the normal background. Both need CreateVisualComponent to have set
     * cabeceraView.
     */
    public void remarkCabecera() {
        this.cabeceraView.setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"drawablecabeceradocumento_popup", ""));
    }
    public void unRemarkCabecera() {
        this.cabeceraView.setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"drawablecabeceradocumento", ""));
    }
    /**
     * Sends the current document with the training flag and this view's class; with no document
     * nothing is sent and the callback is never invoked.
     */
    public void SaveDocumento(cDBDocuments.OncCommCompleted oncCommCompleted) {
        if (this.DOCUMENTO!=null) {
            cDBDocuments.cCommSaveDocumento rss = new cDBDocuments.cCommSaveDocumento();
            cDBDocuments.cCommSaveDocumentoData rssData[] = new cDBDocuments.cCommSaveDocumentoData[1];
            rssData[0] = new cDBDocuments.cCommSaveDocumentoData();
            rssData[0].TRAINING = cMainObject.INSTANCE.getTRAINING();
            rssData[0].CLASE = this.CLASE;
            rssData[0].DOCUMENTO = this.DOCUMENTO;
            rss.SetOncCommCompleted(oncCommCompleted);
            rss.execute(rssData);
        }
    }

    /**
     * Marks the header and asks documentoListener to handle the click; without a listener nothing
     * happens, and the returned flag is ignored.
     */
    public void ShowPopupCabecera() {
        if (this.documentoListener!=null) {
            this.remarkCabecera();
            this.documentoListener.onCabeceraClicked();
        }
    }

    public void setOnDocumentoListener(OnDocumentoListener listener) {
        this.documentoListener = listener;
    }

    /**
     * Installs a scroll listener whose methods are empty; it replaces any listener set on lineList
     * before.
     */
    public void LinkGridEvents() {
        if (this.lineList!=null) {
            this.lineList.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                }
            });
        }
    }
    /**
     * Builds an increment request where only lineaOrigen and unidadesCambio matter and every other
     * field is blanked, then runs it on a minimum-priority AddLineThread. A null line is ignored.
     * The Plus and Minus keys pass 1.0 and -1.0.
     */
    public void IncProducto(sdDocumentLine linea, Double unidades) {
        if (linea!=null) {
            pLogger.AddSimpleEntry(pLogger.EntryKind.Documents, "Document line add/remove units","Product=" + linea.getCodigoArticulo());
            LineRequest request = new LineRequest();
            request.claseLinea = null;
            request.codigoArticulo = "";
            request.unidades = 0.0;
            request.importeArticulo = 0.0;
            request.articulo = null;
            request.packChildren = null;
            request.isIncremento = true;
            request.unidadesCambio = unidades;
            request.lineaOrigen = linea;
            AddLineThread k = new AddLineThread(request);
            k.setPriority(Thread.MIN_PRIORITY);
            k.start();
        }
    }

    /**
     * Debounces scrolls: each call cancels the pending task and starts a new timer, so only the
     * last position asked for within 600 ms is scrolled to. The task runs on the timer's thread,
     * which is why the scroll itself is posted to the list.
     */
    public void InitProcLastItem(final Integer pos) {

        if(procTimer == null){
            procTimer = new Timer();
        } else{
            procTimer.cancel();
            procTimer.purge();
            procTimer = new Timer();
        }

        // Scrolls the list to the given line once the pending changes have settled
        procTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (lineList != null) {
                    lineList.post(new Runnable() {
                        @Override
                        public void run() {
                            lineList.smoothScrollToPosition(pos);
                        }
                    });
                }
            }
        }, 600);
    }

    /**
     * Codes are compared one after another against fixed strings; Borrar and CambiarPrecio also
     * hide the action bar, while Inc and Dec leave it open, although AddLineThread hides it when a
     * line's units reach zero.
     */
    public void DoAction(fpAction action) {
        if (pBasics.isEquals(action.getCode(), "Inc")) {
            IncProducto((sdDocumentLine)action.infoExtra,1.0);
        }
        if (pBasics.isEquals(action.getCode(), "Dec")) {
            IncProducto((sdDocumentLine)action.infoExtra,-1.0);
        }
        if (pBasics.isEquals(action.getCode(), "Borrar")) {
            DeleteLinea((sdDocumentLine)action.infoExtra);
            if (this.actionBar!=null)
                this.actionBar.Hide();
        }
        // The price card edits the line carried in the action, applying the same tax-included rule
        // as the keyboard Precio key.
        if (pBasics.isEquals(action.getCode(), "CambiarPrecio")) {
            cSalesChangeAmount myAmount = new cSalesChangeAmount(context,context);
            myAmount.PrecioActual = ((sdDocumentLine)action.infoExtra).getImporteArticulo();
            myAmount.setCardCaption(cCommon.getLanguageString(R.string.Cambiar_Precio));
            myAmount.setCardKind(pEnum.CardKind.Unbound);
            myAmount.setCardParent(context);
            myAmount.setOnSetValueButtonClickHandler(new aProductsHelper.OnSetValueButtonClickSuplementosHandler() {
                @Override
                public Boolean ValueButtonClick(Object cardreference, int button, ArrayList<String> results) {
                    if (button == 0) {
                        try {
                            Double iAmount = Double.parseDouble(myAmount.GetCurrentValue());
                            sdDocumentLine currentLinea = (sdDocumentLine)action.infoExtra;
                            currentLinea.Freeze();
                            if (cCachePriceLevel.getPriceLevelTaxIncluded(DOCUMENTO.GetCabecera().getTarifa()))
                                currentLinea.setImporteArticulo(iAmount);
                            else {
                                ContentValues oc = cTicket.GetArticuloByCodigo(currentLinea.getCodigoArticulo());
                                currentLinea.setImporteArticulo(cCacheTaxes.getPriceWithTaxes(currentLinea.getCodigoArticulo(),DOCUMENTO.GetCabecera().getTarifa(), iAmount, "1", currentLinea.getUnidades(), oc != null ? oc.getAsDouble("UnidadValor") : Double.valueOf(0)));
                            }
                            currentLinea.UnFreeze();
                        } catch (Exception ee) {
                            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.El_valor_introducido_no_es_correcto_));
                            return false;
                        }
                    }
                    return true;
                }
            });
            myAmount.createLayout("main");
            if (this.actionBar!=null)
                this.actionBar.Hide();
        }
    }

    /**
     * Does nothing without a line or without the delete-lines permission. After confirmation the
     * line is not removed from the document but set to state "D", which is why getUnidadesSign,
     * line merging and the click handler skip such lines; the line panel and selection are then
     * cleared and the keyboard returns to page "*".
     */
    public void DeleteLinea(sdDocumentLine linea) {

        if ((linea!=null) && (cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_BORRARLINEAS))) {
            pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.deseaeliminarlinea), cMainObject.INSTANCE.getContext(), cCommon.getLanguageString("Aceptar"), cCommon.getLanguageString("Cancelar"), new pQuestion.OnDialogResult() {
                @Override
                public void onResult(Object cardreference, pQuestion.DialogResult result) {
                    if (result== pQuestion.DialogResult.OK) {
                        linea.Freeze();
                        linea.setEstado("D");
                        linea.UnFreeze();
                        pLogger.AddSimpleEntry(pLogger.EntryKind.Documents, "Document line deleted","Product=" + linea.getCodigoArticulo());
                        if (PRODUCTOLINEA!=null) PRODUCTOLINEA.setLinea(null);
                        if (adapter!=null) {
                            adapter.setSelectedElement(null);
                            adapter.setSelectedElementNumber(0);
                        }
                        if (cMV!=null) cMV.setPage("*");
                    }
                }
            });
        }
    }

    /**
     * Set to true by both ShowDocumento overloads.
     */
    public boolean showing = true;

    /**
     * Callbacks for the hosting screen; returning true from onLineClicked claims the click, so the
     * keyboard and popups are skipped.
     */
    public interface OnDocumentoListener {
        void onDocumentoReaded(sdDocument doc);
        void onDocumentoChanged(sdDocument doc);
        void onLineAdded(sdDocument doc);
        void onDocumentoSaved();
        boolean onCabeceraClicked();
        boolean onLineClicked(sdDocumentLine linea);
    }

    public interface CreatePopupViewListener {
        void OnShow(fpActionBar actionBar);
    }

    /**
     * One unit of work for AddLineThread in one of three shapes: an increment (isIncremento with
     * lineaOrigen and unidadesCambio), a pack child line (packChildren set) or a plain product
     * line.
     */
    public class LineRequest {
        public String codigoArticulo;
        public Double unidades;
        public String claseLinea;
        public Double importeArticulo = null;
        public Double porcentajeDescuento = null;
        public cPersistDocArticulos.cArticulo articulo = null;
        public InfoPackChildren packChildren = null;
        public Boolean isIncremento = false;
        public Double unidadesCambio;
        public sdDocumentLine lineaOrigen;
    }
    /**
     * Only whether a request carries one of these changes how AddLineThread builds the line.
     */
    public class InfoPackChildren {
        public String grupopacknombre;
        public String grupopack;
        public String codigopack;
        public sdDocumentLine lineamaster;
    };
    /**
     * A null article shows a product-not-found message. An article with children opens a matrix
     * card; button 0 with a choice adds the chosen code with its own article data, keeping the
     * other arguments but passing through the six-argument AddProductoGeneric, so the discount
     * becomes 0.0. Any other article is queued on a minimum-priority AddLineThread.
     */
    public final void addProductoGenericInternal(String codigoArticulo,
                                            Double unidades,
                                            String claseLinea,
                                            InfoPackChildren packChildren,
                                            Double importeArticulo,
                                            cPersistDocArticulos.cArticulo articulo,
                                            Double porcentajeDescuento) {
        if (articulo!=null) {
            if (articulo.haschildren) {
                cDocumentMatrix myMatrix = new cDocumentMatrix(context,context);
                myMatrix.DocumentoActual = DOCUMENTO;
                myMatrix.Master = codigoArticulo;
                myMatrix.setCardCaption(cCommon.getLanguageString(R.string.Diferenciaciones));
                myMatrix.setCardKind(pEnum.CardKind.Unbound);
                myMatrix.setCardParent(context);
                myMatrix.setOnSetValueButtonClickHandler(new cDocumentMatrix.OnSetValueButtonClickDiferenciacionesHandler() {
                    @Override
                    public boolean ValueButtonClick(Object cardreference, int button, ContentValues changes) {
                        if (button == 0) {
                            if (changes != null) {
                                AddProductoGeneric(changes.getAsString("Codigo"), unidades, claseLinea, packChildren, importeArticulo, cPersistDocArticulos.generateArticulo(changes.getAsString("Codigo"),CLASE));
                            }
                        }
                        return true;
                    }
                });
                myMatrix.createLayout("main");
            } else {
                pMessage.logDiffTime("AddProductoGenericInternal", "before task to add product",false);
                LineRequest request = new LineRequest();
                request.claseLinea = claseLinea;
                request.codigoArticulo = codigoArticulo;
                request.unidades = unidades;
                request.importeArticulo = importeArticulo;
                request.porcentajeDescuento = porcentajeDescuento;
                request.articulo = articulo;
                request.packChildren = packChildren;
                AddLineThread k = new AddLineThread(request);
                k.setPriority(Thread.MIN_PRIORITY);
                k.start();
            }
        }
        else {
            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_existe_el_producto_que_esta_buscando_));
        }
    }
    /**
     * Static entry used from the anonymous listeners to reach the instance method through an
     * explicit instance.
     */
    public static void invokeAddProductoGenericInternal(cDocumentoVista instance,
                                            String codigoArticulo,
                                            Double unidades,
                                            String claseLinea,
                                            InfoPackChildren packChildren,
                                            Double importeArticulo,
                                            cPersistDocArticulos.cArticulo articulo,
                                            Double porcentajeDescuento) { instance.addProductoGenericInternal(codigoArticulo, unidades, claseLinea, packChildren, importeArticulo, articulo, porcentajeDescuento); }
    /**
     * Shorthand with a 0.0 discount percentage.
     */
    public void AddProductoGeneric(final String codigoArticulo,
                                   final Double unidades,
                                   final String claseLinea,
                                   final InfoPackChildren packChildren,
                                   final Double importeArticulo,
                                   final cPersistDocArticulos.cArticulo articulo) {
        AddProductoGeneric(codigoArticulo, unidades, claseLinea, packChildren, importeArticulo, articulo, 0.0);
    }
    /**
     * With no document, registers a one-shot internal listener, creates a document of pendingClase
     * and resumes the add only when creation reports a non-null document; the listener clears
     * itself on success and on failure. Only one deferred action can wait at a time, since a later
     * call replaces the listener.
     */
    public void AddProductoGeneric(final String codigoArticulo,
                                   final Double unidades,
                                   final String claseLinea,
                                   final InfoPackChildren packChildren,
                                   final Double importeArticulo,
                                   final cPersistDocArticulos.cArticulo articulo,
                                   final Double porcentajeDescuento) {
        pMessage.logDiffTime("AddProductoGeneric", "just called",false);
        if (this.DOCUMENTO == null) {
            setOnInternalNewDocumentoListener(new OnInternalNewDocumentoListener() {
                @Override
                public void onNewDocumentoCreated(sdDocument doc) {
                    if (doc!=null) {
                        invokeAddProductoGenericInternal(cDocumentoVista.this,codigoArticulo, unidades, claseLinea, packChildren, importeArticulo, articulo, porcentajeDescuento);
                    }
                    setOnInternalNewDocumentoListener(null);
                }
            });
            this.CreateNewDocumento(this.pendingClase);
        }
        else {
            pLogger.AddSimpleEntry(pLogger.EntryKind.Documents, "Document line add product","Product=" + codigoArticulo);
            invokeAddProductoGenericInternal(this,codigoArticulo, unidades, claseLinea, packChildren, importeArticulo, articulo,porcentajeDescuento);
        }
    }

    /**
     * Invalidates and destroys the adapter, but leaves lineList's adapter reference and DOCUMENTO
     * as they are.
     */
    public void CloseView() {
        if (this.adapter != null) {
            this.adapter.notifyDataSetInvalidated();
            this.adapter.notifyDataSetInvalidated();
            this.adapter.Destroy();
            this.adapter = null;
        }
    }

    /**
     * Single slot for the action waiting on document creation; ShowDocumento and the creation
     * failure path both call it.
     */
    public OnInternalNewDocumentoListener internalNewDocumentoListener = null;
    public void setOnInternalNewDocumentoListener(OnInternalNewDocumentoListener listener) {
        this.internalNewDocumentoListener = listener;
    }

    public interface OnInternalNewDocumentoListener {
        void onNewDocumentoCreated(sdDocument doc);
    }

    public interface OnValuesChanged {
        void onAnaliticaChanged(String proveedor);
        void onTarifaChanged(String codigoTarifa,String nombreTarifa);
    }

    public OnValuesChanged valuesListener;
    public void SetOnValuesChanged(OnValuesChanged listener) {
        this.valuesListener = listener;
    }

    /**
     * Worker that applies one LineRequest to DOCUMENTO and reports through handler: message 0 for
     * a new line appended, 1 for an existing line merged, 2 for an increment applied.
     * lineaResultado holds the line the message refers to.
     */
    public class AddLineThread extends Thread {
        public LineRequest request;
        public sdDocumentLine lineaResultado = null;

        public AddLineThread(LineRequest request) {
            this.request = request;
        }

        /**
         * new Handler() binds to the Looper of the thread that constructs the AddLineThread, so
         * these messages are handled there rather than on the worker; building the thread on a
         * thread without a Looper throws.
         */
        public Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    switch (msg.what) {
                        // New line: tells the document about the addition, refreshes the header on
                        // a later pass of the same queue, hands the line to the line panel and
                        // scrolls to its index.
                        case 0:
                            DOCUMENTO.notifyDocumentoLineaAdded(lineaResultado);
                            final Handler updateCabecera = new Handler();
                            updateCabecera.post(new Runnable() {
                                @Override
                                public void run() {
                                    ShowCabecera();
                                }
                            });

                            if (PRODUCTOLINEA!=null) PRODUCTOLINEA.setLinea(lineaResultado);

                            lineList.post(new Runnable() {
                                @Override
                                public void run() {
                                    InitProcLastItem(DOCUMENTO.GetLineasDocumento().indexOf(lineaResultado));
                                }
                            });

                            break;
                        // Merged line: releases the Freeze taken in run, then scrolls to it after
                        // 100 ms if an adapter exists.
                        case 1:
                            if (lineaResultado != null) {
                                lineaResultado.UnFreeze();

                                if (adapter != null) {
                                    lineList.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            InitProcLastItem(DOCUMENTO.GetLineasDocumento().indexOf(lineaResultado));
                                        }
                                    },100);
                                }

                                if (PRODUCTOLINEA!=null) PRODUCTOLINEA.setLinea(lineaResultado);
                            }
                            break;
                        // Increment: only releases the Freeze taken on the original line at the
                        // start of run; no scroll happens.
                        case 2:
                            lineaResultado.UnFreeze();
                            break;
                    }
                } catch (Exception ignored) { }
            }
        };

        /**
         * Unless PLUS_MINUS is on, returns the sign of the first line not in state "D" whose units
         * are non-zero: 1 for positive, -1 for negative, 0 when there is no such line or no
         * document, or when PLUS_MINUS is on. With lines of 0, -2 and 3 units the result is -1.
         */
        public int getUnidadesSign() {
            if (!fpRegionData.getConfigBoolean("PLUS_MINUS")) {
                if (DOCUMENTO != null) {
                    for (sdDocumentLine documentoLinea : DOCUMENTO.GetLineasDocumento()) {
                        if (!pBasics.isEquals(documentoLinea.getEstado(), "D")) {
                            if (documentoLinea.getUnidades() > 0.0) return 1;
                            if (documentoLinea.getUnidades() < 0.0) return -1;
                        }
                    }
                }
            }
            return 0;
        }

        @Override
        public void run() {
            // The sign is taken before this request changes anything, so it reflects the lines
            // already in the document.
            int unidadesSign = getUnidadesSign();

            if (request.isIncremento) {
                request.lineaOrigen.Freeze();
                // When units are being taken off and the result is not zero, a copy of the
                // original line in state "D" holding the removed units (1.0 for one Minus) is
                // appended and numbered after the last line, without a creation notice.
                if (request.unidadesCambio < 0.0) {
                    if (request.lineaOrigen.getUnidades() + request.unidadesCambio != 0.0) {
                        sdDocumentLine dupLine = new sdDocumentLine();
                        dupLine.Freeze();
                        cDocument.DuplicateLinea(request.lineaOrigen, dupLine);
                        dupLine.setEstado("D");
                        dupLine.setUnidades(-request.unidadesCambio);

                        dupLine.Freeze();
                        DOCUMENTO.AddDocumentoLineaNoNotifyCreation(dupLine);
                        dupLine.setLinea(DOCUMENTO.GetLineasDocumento().size());
                        dupLine.setEstado("D");
                        dupLine.UnFreezeNoMessage();
                    }
                }

                // Units 3 with a change of -1 become 2. Units 1 with -1 reach zero instead: the
                // line keeps its units, is set to state "D", reported to lineaDescartadaListener
                // and the action bar is hidden. Only a negative count, such as -1 with +1, is
                // clamped to 0.
                if (request.lineaOrigen.getUnidades() + request.unidadesCambio != 0.0) {
                    request.lineaOrigen.setUnidades(request.lineaOrigen.getUnidades() + request.unidadesCambio);
                } else {
                    if (request.lineaOrigen.getUnidades() < 0)
                        request.lineaOrigen.setUnidades(0.0);

                    request.lineaOrigen.setEstado("D");
                    if (lineaDescartadaListener!=null) lineaDescartadaListener.LineaDescartada(request.lineaOrigen);
                    // Hiding touches views, so off the main thread it is posted through the main
                    // Looper; run executes on the worker, so that branch is the one taken here.
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        if (actionBar != null)
                            actionBar.Hide();
                    } else {
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (actionBar != null)
                                    actionBar.Hide();
                            }
                        });
                    }
                }
                addLinea(request.lineaOrigen, false);
            }
            else if (request.packChildren != null) {
                sdDocumentLine linea = new sdDocumentLine();
                linea.Freeze();
                linea.setUsuarioCreacion(cMainObject.INSTANCE.getUSUARIO());
                linea.setTarifa(DOCUMENTO.GetCabecera().getTarifa());
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                linea.setFechaCreacion(sdf.format(new Date()));
                linea.setCodigoArticulo(request.codigoArticulo);
                linea.setUnidades(request.unidades);
                linea.setPorcentajeDescuento(request.porcentajeDescuento);
                String tarifa = DOCUMENTO.GetCabecera().getTarifa();
                cDBDocuments.FillLinea(linea, tarifa, request.claseLinea, request.articulo, request.importeArticulo, DOCUMENTO.GetCabecera(), CLASE);
                cCacheTaxes.fillDocumentProductTaxes(request.codigoArticulo, DOCUMENTO.GetCabecera().getTarifa(), linea, request.articulo);
                addLinea(linea, true);
            } else {
                // Merging needs mergeLines and an article of tipo "1". The first line not in state
                // "D" with the same code and the same price, or any price when the request has
                // none, receives the units. With sign 1, a line of 2 units at 5.0 and a request of
                // -3 gives (2-3)*5 = -5, which is rejected with a message. Exceptions during the
                // scan are swallowed and fall through to a new line.
                boolean esNumerableV2 = (request.articulo!=null) && (pBasics.isEquals(request.articulo.tipo,"1"));
                if (mergeLines && esNumerableV2) try {
                    synchronized (DOCUMENTO.lineasLockObject) {
                        for (sdDocumentLine linea : DOCUMENTO.GetLineasDocumentoUnmodifiable()) {
                            if ((!linea.getEstado().equals("D")) && (linea.getCodigoArticulo().equals(request.codigoArticulo) && (linea.getImporteArticulo().equals(request.importeArticulo) || request.importeArticulo == null))) {
                                if (unidadesSign != 0) {
                                    if (unidadesSign > 0) {
                                        if (((linea.getUnidades() + request.unidades) * linea.getImporteArticulo()) < 0) {
                                            cCore.INSTANCE.showMessageNoModal(pEnum.MessageKind.Alert, cCommon.getLanguageString("Solo puede introducir líneas positivas"), null, cCore.INSTANCE.getContext());
                                            return;
                                        }
                                    } else if (((linea.getUnidades() + request.unidades) * linea.getImporteArticulo()) > 0) {
                                        cCore.INSTANCE.showMessageNoModal(pEnum.MessageKind.Alert, cCommon.getLanguageString("Solo puede introducir líneas negativas"), null, cCore.INSTANCE.getContext());
                                        return;
                                    }
                                }
                                // This Freeze is released by the handler's message 1 after
                                // addLinea.
                                linea.Freeze();
                                linea.setUnidades(linea.getUnidades() + request.unidades);
                                if (request.importeArticulo != null)
                                    linea.setImporteArticulo(request.importeArticulo);
                                addLinea(linea, false);
                                return;
                            }
                        }
                    }
                } catch (Exception ignored) { }

                psCommon.INSTANCE.isExtendedLog();

                // A new line is stamped with the current user, the header's price level and the
                // creation time, then FillLinea completes it from the article data.
                sdDocumentLine linea = new sdDocumentLine();
                linea.Freeze();
                linea.setUsuarioCreacion(cMainObject.INSTANCE.getUSUARIO());
                linea.setTarifa(DOCUMENTO.GetCabecera().getTarifa());
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                linea.setFechaCreacion(sdf.format(new Date()));
                linea.setCodigoArticulo(request.codigoArticulo);
                linea.setUnidades(request.unidades);
                linea.setPorcentajeDescuento(request.porcentajeDescuento);
                String tarifa = DOCUMENTO.GetCabecera().getTarifa();
                cDBDocuments.FillLinea(linea, tarifa, request.claseLinea, request.articulo, request.importeArticulo, DOCUMENTO.GetCabecera(), CLASE);

                // Checked before taxes are filled and before the line is added: with sign -1, a
                // line of 1 unit at 2.5 gives 2.5 > 0 and is rejected, so nothing reaches the
                // document.
                if (unidadesSign!=0) {
                    if (unidadesSign > 0 && linea.getUnidades() * linea.getImporteArticulo() < 0) {
                        cCore.INSTANCE.showMessageNoModal(pEnum.MessageKind.Alert, cCommon.getLanguageString("Solo puede introducir líneas positivas"), null, cCore.INSTANCE.getContext());
                        return;
                    }
                    if (unidadesSign < 0 && linea.getUnidades() * linea.getImporteArticulo() > 0) {
                        cCore.INSTANCE.showMessageNoModal(pEnum.MessageKind.Alert, cCommon.getLanguageString("Solo puede introducir líneas negativas"), null, cCore.INSTANCE.getContext());
                        return;
                    }
                }
                cCacheTaxes.fillDocumentProductTaxes(request.codigoArticulo, DOCUMENTO.GetCabecera().getTarifa(), linea, request.articulo);

                addLinea(linea,true);
            }
        }

        /**
         * Records the line for the handler and picks the message. Only new lines are appended
         * here, under documentLock, then numbered with the list size after the append, so the
         * first line gets 1, and taxes and totals are recalculated before the UI is told. Merged
         * and incremented lines are already in the document.
         */
        public final void addLinea(sdDocumentLine linea, Boolean isNewLinea) {
            if (linea == null) return;

            lineaResultado = linea;

            if (request.isIncremento) {
                handler.sendEmptyMessage(2);
            } else if (isNewLinea) {
                synchronized (documentLock) {
                    lineaResultado.Freeze();
                    DOCUMENTO.AddDocumentoLineaNoNotifyCreation(lineaResultado);
                    lineaResultado.setLinea(DOCUMENTO.GetLineasDocumento().size());
                    lineaResultado.UnFreezeNoMessage();
                    DOCUMENTO.RecalculaImpuestos();
                    DOCUMENTO.RecalculaTotales();
                }
                handler.sendEmptyMessage(0);
            } else {
                handler.sendEmptyMessage(1);
            }
            psCommon.INSTANCE.isExtendedLog();
        }
    }

    /**
     * Forwards a customer change to valuesListener; with none set, nothing happens.
     */
    public void upscaleAnaliticaChanged(String proveedor) {
        if (this.valuesListener!=null) this.valuesListener.onAnaliticaChanged(proveedor);
    }

    public void upscaleTarifaChanged(String codigoTarifa,String nombreTarifa) {
        if (this.valuesListener!=null) this.valuesListener.onTarifaChanged(codigoTarifa,nombreTarifa);
    }

    /**
     * Detaches and destroys the adapter and blanks every header text, hiding the customer and
     * price level rows. DOCUMENTO and the cached header fields such as lastFechaCreacion keep
     * their values.
     */
    public void ShowEmptyDocumento() {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(this.adapterObserver);
            this.adapter.Destroy();
            this.adapter = null;
        }

        if (this.lineList!=null) this.lineList.setAdapter(null);
        if (this.cabeceraLayout!=null) {
            ((TextView) this.cabeceraLayout.findViewById(R.id.cabecera_codigo)).setText("");
            ((TextView) this.cabeceraLayout.findViewById(R.id.cabecera_fecha)).setText("");
            ((TextView) this.cabeceraLayout.findViewById(R.id.cabecera_importe)).setText("");
            ((TextView) this.cabeceraLayout.findViewById(R.id.cabecera_bruto)).setText("");
            ((TextView) this.cabeceraLayout.findViewById(R.id.cabecera_importe_descuento)).setText("");
            ((TextView) this.cabeceraLayout.findViewById(R.id.cabecera_texto_descuento)).setText("");
            ((TextView) this.cabeceraLayout.findViewById(R.id.cabecera_puesto)).setText("");
            ((TextView) this.cabeceraLayout.findViewById(R.id.cabecera_cliente)).setText("");
            ((TextView) this.cabeceraLayout.findViewById(R.id.cabecera_tarifa)).setText("");

            ((LinearLayout) this.cabeceraLayout.findViewById(R.id.ly_cliente)).setVisibility(View.INVISIBLE);
            ((LinearLayout) this.cabeceraLayout.findViewById(R.id.ly_tarifa)).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Handles the selector results started by ShowViewDescuentos (101) and ShowViewAnaliticas
     * (102); 100 takes the same path as 102. A resultCode of 1 carries the chosen record as the
     * CurrentRecord extra, so data must be non-null on that path.
     */
    public void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        if (data!=null)
            data.getExtras();
        switch (requestCode) {
            // Proveedor del documento.
            case 100 :
            case 102 :
                // A selection sets the customer; any other result only warns when the document
                // already has one, since it cannot be removed this way.
                if (resultCode==1) {
                    cCommon.UpdateContext(context);
                    ContentValues record = data.getParcelableExtra("CurrentRecord");
                    this.setAnalitica(record);
                }
                else {
                    if ((this.DOCUMENTO!=null) && (pBasics.isNotNullAndEmpty(this.DOCUMENTO.GetCabecera().getAnalitica())))
                        pMessage.ShowMessage(context,cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_se_puede_eliminar_un_proveedor_del_documento));
                }
                break;
            // Descuentos de pie
            case 101 :
                if (resultCode==1) {
                    cCommon.UpdateContext(context);
                    ContentValues record = data.getParcelableExtra("CurrentRecord");

                    // Tipo "2" needs a positive total that stays at or above zero after
                    // subtracting the amount: total 10 with amount 12 gives -2 and is refused. A
                    // zero or negative total is always refused.
                    if (pBasics.isEquals("2",record.getAsString("Tipo"))) {
                        double aaa = record.getAsDouble("Importe");
                        if (this.DOCUMENTO.GetCabecera().getImporte() == 0.0) {
                            cCommon.ShowAbstractMessage(context,pEnum.MessageKind.Alert, cCommon.getLanguageString(R.string.Descuento_No_Aplicable),"");
                            return;
                        }
                        else
                        if (this.DOCUMENTO.GetCabecera().getImporte() > 0.0) {
                            if (this.DOCUMENTO.GetCabecera().getImporte() - aaa  < 0.0) {
                                cCommon.ShowAbstractMessage(context,pEnum.MessageKind.Alert, cCommon.getLanguageString(R.string.Descuento_No_Aplicable),"");
                                return;
                            }
                        }
                        else
                        if (this.DOCUMENTO.GetCabecera().getImporte() < 0.0) {
                            cCommon.ShowAbstractMessage(context,pEnum.MessageKind.Alert, cCommon.getLanguageString(R.string.Descuento_No_Aplicable),"");
                            return;
                        }
                    }
                    // Tipo "3" applies the same rules, except that a positive total is checked
                    // against the taxable base minus the amount; other Tipo values skip both
                    // checks.
                    if (pBasics.isEquals("3",record.getAsString("Tipo"))) {
                        double aaa = record.getAsDouble("Importe");
                        if (this.DOCUMENTO.GetCabecera().getImporte() == 0.0) {
                            cCommon.ShowAbstractMessage(context,pEnum.MessageKind.Alert, cCommon.getLanguageString(R.string.Descuento_No_Aplicable),"");
                            return;
                        }
                        else
                        if (this.DOCUMENTO.GetCabecera().getImporte() > 0.0) {
                            if (this.DOCUMENTO.GetCabecera().getBaseImponible() - aaa  < 0.0) {
                                cCommon.ShowAbstractMessage(context,pEnum.MessageKind.Alert, cCommon.getLanguageString(R.string.Descuento_No_Aplicable),"");
                                return;
                            }
                        }
                        else
                        if (this.DOCUMENTO.GetCabecera().getImporte() < 0.0) {
                            cCommon.ShowAbstractMessage(context,pEnum.MessageKind.Alert, cCommon.getLanguageString(R.string.Descuento_No_Aplicable),"");
                            return;
                        }
                    }

                    cDocument.changeFooterDiscount(this.DOCUMENTO,record.getAsString("Codigo"));
                }
                else {
                    // A result other than 1 asks for confirmation and then removes the discount
                    // from the current document.
                    pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Esta_operacion_no_se_puede_deshacer_),cCommon.getLanguageString(R.string._Desea_eliminar_la_asignacion_del_descuento_al_ticket__),context,new pQuestion.OnDialogResult() {
                        @Override
                        public void onResult(Object cardreference, pQuestion.DialogResult result) {
                            if (result == pQuestion.DialogResult.OK) {
                                if (DOCUMENTO!=null)
                                    cDocument.removeFooterDiscount(DOCUMENTO);
                            }
                        }});
                }
                break;

        }

    }
    /**
     * Needs a document with a header and PARENTACTIVITY; request code 101 routes the result to the
     * discount branch of onActivityResult.
     */
    public void ShowViewDescuentos() {
        if ((this.DOCUMENTO!=null) && (this.DOCUMENTO.GetCabecera()!=null)  && (this.PARENTACTIVITY!=null)) {
            Intent intent;

            intent = new Intent(this.context,pConfigurationSelector.class);
            Bundle bundle = new Bundle();
            intent.putExtra("LAUNCH", Integer.valueOf(cCommon.AssistPagesEnum.Descuentos.value()));
            this.PARENTACTIVITY.startActivityForResult(intent,101);
        }
    }
    /**
     * Refuses a new customer when the document already has one and holds any line, including lines
     * in state "D", since only the list size is checked.
     */
    public void ShowViewAnaliticas() {
        if (this.PARENTACTIVITY!=null) {
            if ((this.DOCUMENTO!=null) && (pBasics.isNotNullAndEmpty(this.DOCUMENTO.GetCabecera().getAnalitica())) && (this.DOCUMENTO.GetLineasDocumento().size()>0)) {
                pMessage.ShowMessage(this.context,cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_se_puede_asignar_un_proveedor_diferente_al_documento));
                return;
            }

            Intent intent = new Intent(this.context,pConfigurationSelector.class);
            Bundle bundle = new Bundle();
            intent.putExtra("LAUNCH", Integer.valueOf(cCommon.AssistPagesEnum.Proveedores.value()));
            intent.putExtra("ALLOWRESIZE", true);
            this.PARENTACTIVITY.startActivityForResult(intent,102);
        }
    }
    /**
     * Activity used to start the selector screens; while it is null, ShowViewDescuentos and
     * ShowViewAnaliticas do nothing. Android delivers the results to that activity's own
     * onActivityResult.
     */
    public Activity PARENTACTIVITY = null;
    /**
     * Tells valuesListener about the new customer and, when the customer's Tarifa code matches a
     * price level, about that level too, before the document changes. With no document, one is
     * created and the customer applied once it exists.
     */
    public void setAnalitica(final ContentValues analiticaRecord) {

        this.upscaleAnaliticaChanged(analiticaRecord.getAsString("Codigo"));

        ContentValues tarifa = cTicket.GetTarifaByCodigo(analiticaRecord.getAsString("Tarifa"));
        if (tarifa!=null)
            this.upscaleTarifaChanged(tarifa.getAsString("Codigo"), tarifa.getAsString("Nombre"));


        if (this.DOCUMENTO!=null)
            cDocument.Cambiar_Analitica(this.DOCUMENTO,analiticaRecord.getAsString("Codigo"));
        else {
            setOnInternalNewDocumentoListener(new OnInternalNewDocumentoListener() {
                @Override
                public void onNewDocumentoCreated(sdDocument doc) {
                    if (doc!=null) {
                        cDocument.Cambiar_Analitica(DOCUMENTO, analiticaRecord.getAsString("Codigo"));
                    }
                    setOnInternalNewDocumentoListener(null);
                }
            });
            this.CreateNewDocumento(this.pendingClase);
        }
    }

    public static void invokeShowChangePriceDialog(cDocumentoVista instance,String codigoArticulo,Double unidades,String claseLinea,InfoPackChildren packChildren,Double importeArticulo,cPersistDocArticulos.cArticulo articulo) { instance.showChangePriceDialog(codigoArticulo, unidades, claseLinea, packChildren, importeArticulo, articulo); }
    /**
     * Requires a document and a non-null article; the card starts from the price the document's
     * price level gives for the article. Button 0 adds the product at the typed price through the
     * six-argument AddProductoGeneric, so the discount is 0.0.
     */
    public final void showChangePriceDialog(final String codigoArticulo,final Double unidades,final String claseLinea,final InfoPackChildren packChildren,final Double importeArticulo,final cPersistDocArticulos.cArticulo articulo) {
        cSalesChangeAmount myAmount = new cSalesChangeAmount(this.context,this.context);
        myAmount.PrecioActual = cTicket.GetImporteArticulo(this.DOCUMENTO.GetCabecera().getTarifa(),codigoArticulo,"1",unidades,articulo.pertenecea,articulo.unidadvalor);
        myAmount.setCardCaption(cCommon.getLanguageString(R.string.Cambiar_Precio));
        myAmount.setCardKind(pEnum.CardKind.Unbound);
        myAmount.setCardParent(this.context);
        myAmount.setOnSetValueButtonClickHandler(new aProductsHelper.OnSetValueButtonClickSuplementosHandler() {
            @Override
            public Boolean ValueButtonClick(Object cardreference, int button, ArrayList<String> results) {
                if (button == 0) {
                    try {
                        Double iAmount = Double.parseDouble(myAmount.GetCurrentValue());
                        AddProductoGeneric(codigoArticulo,unidades,claseLinea,packChildren,iAmount,articulo);
                    } catch (Exception ee) {
                        pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.El_valor_introducido_no_es_correcto_));
                        return false;
                    }
                }
                return true;
            }
        });

        myAmount.createLayout("main");

    }

    public static void invokeShowChangeTarifaDialog(cDocumentoVista instance,String codigoArticulo,Double unidades,String claseLinea,InfoPackChildren packChildren,Double importeArticulo,cPersistDocArticulos.cArticulo articulo) { instance.showChangeTarifaDialog(codigoArticulo, unidades, claseLinea, packChildren, importeArticulo, articulo); }
    /**
     * Same flow as showChangePriceDialog with EnTarifa set; after adding the product, the typed
     * price is also written to the document's price level for that article.
     */
    public final void showChangeTarifaDialog(final String codigoArticulo,final Double unidades,final String claseLinea,final InfoPackChildren packChildren,final Double importeArticulo,final cPersistDocArticulos.cArticulo articulo) {
        cSalesChangeAmount myAmount = new cSalesChangeAmount(this.context,this.context);
        myAmount.PrecioActual = cTicket.GetImporteArticulo(this.DOCUMENTO.GetCabecera().getTarifa(),codigoArticulo,"1",unidades,articulo.pertenecea,articulo.unidadvalor);
        myAmount.EnTarifa = true;
        myAmount.setCardCaption(cCommon.getLanguageString(R.string.Cambiar_Tarifa));
        myAmount.setCardKind(pEnum.CardKind.Unbound);
        myAmount.setCardParent(this.context);
        myAmount.setOnSetValueButtonClickHandler(new aProductsHelper.OnSetValueButtonClickSuplementosHandler() {
            @Override
            public Boolean ValueButtonClick(Object cardreference, int button, ArrayList<String> results) {
                if (button == 0) {
                    try {
                        Double iAmount = Double.parseDouble(myAmount.GetCurrentValue());
                        AddProductoGeneric(codigoArticulo,unidades,claseLinea,packChildren,iAmount,articulo);
                        cTicket.SetImporteArticulo(DOCUMENTO.GetCabecera().getTarifa(),codigoArticulo,iAmount);
                    } catch (Exception ee) {
                        pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.El_valor_introducido_no_es_correcto_));
                        return false;
                    }
                }
                return true;
            }
        });

        myAmount.createLayout("main");
    }

    /**
     * "N" refuses (with a message when showMessage is set), "S" allows, and "U" allows only with
     * the change-prices permission; a null product, a null article or any other value refuses.
     */
    public boolean CanChangePrice(String Producto,boolean showMessage,cPersistDocArticulos.cArticulo art) {
        if (Producto!=null) {
            if (art!=null) {
                if (pBasics.isEquals(art.canchangeprice,"N")) {
                    if (showMessage) pMessage.ShowMessage(this.context,cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.ArticuloNoPuedeModificarPrecio));
                    return false;
                }
                if (pBasics.isEquals(art.canchangeprice,"S"))
                    return true;
                else
                if (pBasics.isEquals(art.canchangeprice,"U")) {
                    if (cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_CAMBIARPRECIOS))
                        return true;
                    else
                    if (showMessage) pMessage.ShowMessage(this.context,cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.UsuarioNoPuedeCambiarPrecio));
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * True only for "S"; art must not be null.
     */
    public boolean MustChangePrice(String Producto,cPersistDocArticulos.cArticulo art) {
        if (pBasics.isEquals(art.canchangeprice,"S"))
            return true;
        else return false;
    }

    /**
     * The card starts from the document's price level when there is one. Button 0 applies the
     * chosen level to the document, creating a document first when none exists.
     */
    public void ShowViewTarifas() {
        cSalesChangeAmountInPriceLevel myAmount = new cSalesChangeAmountInPriceLevel(context,context);
        if (this.DOCUMENTO!=null) {
            if (this.DOCUMENTO.GetCabecera()!=null)
                myAmount.TarifaActual = this.DOCUMENTO.GetCabecera().getTarifa();
        }
        myAmount.setCardCaption(cCommon.getLanguageString(R.string.Cambiar_Tarifa));
        myAmount.setCardKind(pEnum.CardKind.Unbound);
        myAmount.setCardParent(context);
        myAmount.setOnSetValueButtonClickHandler(new aProductsHelper.OnSetValueButtonClickSuplementosHandler() {
            @Override
            public Boolean ValueButtonClick(Object cardreference, int button, ArrayList<String> results) {
                if (button == 0) {
                    final String value = myAmount.GetCurrentValue();
                    if (DOCUMENTO!=null)
                        cDocument.changeDocumentPriceLevel(DOCUMENTO, value);
                    else {
                        setOnInternalNewDocumentoListener(new OnInternalNewDocumentoListener() {
                            @Override
                            public void onNewDocumentoCreated(sdDocument doc) {
                                if (doc!=null) {
                                    cDocument.changeDocumentPriceLevel(DOCUMENTO, value);
                                }
                                setOnInternalNewDocumentoListener(null);
                            }
                        });
                        CreateNewDocumento(pendingClase);
                    }
                }
                return true;
            }
        });

        myAmount.createLayout("main");
    }

    /**
     * context must be an Activity, since it is cast to start the login screen; request code 50 is
     * not handled by onActivityResult here.
     */
    public void DoLogin() {
        Intent intent = new Intent(this.context, pUserLogin.class);
        intent.putExtra("INSIDEPLANO", true);
        ((Activity)this.context).startActivityForResult(intent, 50);
    }

    public interface OnNewDocumentoListener {
        void onNewDocumentoCreated(sdDocument doc);
    }
    public OnNewDocumentoListener newDocumentoListener = null;
    public void setOnNewDocumentoListener(OnNewDocumentoListener listener) {
        this.newDocumentoListener = listener;
    }
    /**
     * Registered on every adapter the ShowDocumento overloads build and unregistered before that
     * adapter is destroyed.
     */
    public DataSetObserver adapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
        }
        @Override
        public void onInvalidated() {
        }
    };
    public void ChangeOneRow() {
    }
    public cDocumentoAdapterV2 GetAdapter() {
        return this.adapter;
    }
    /**
     * Asks the adapter to redraw its rows; with no adapter nothing happens.
     */
    public void RefreshTicketView() {
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }
    /**
     * Unregisters, invalidates and destroys the adapter; DOCUMENTO and the views stay as they are.
     */
    public void Destroy() {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(this.adapterObserver);
            this.adapter.notifyDataSetInvalidated();
            this.adapter.Destroy();
            this.adapter = null;
        }
    }

    /**
     * Opens the price dialog, creating a document of pendingClase first when none exists; the
     * dialog opens only if creation reports a non-null document.
     */
    public void ShowViewChangePriceAuto(final String codigoArticulo, final Double unidades, final String claseLinea, final InfoPackChildren packChildren, final Double importeArticulo, final cPersistDocArticulos.cArticulo articulo) {
        if (this.DOCUMENTO==null) {
            setOnInternalNewDocumentoListener(new OnInternalNewDocumentoListener() {
                @Override
                public void onNewDocumentoCreated(sdDocument doc) {
                    if (doc!=null) {
                        invokeShowChangePriceDialog(cDocumentoVista.this,codigoArticulo, unidades, claseLinea, packChildren, importeArticulo, articulo);
                    }
                    setOnInternalNewDocumentoListener(null);
                }
            });
            this.CreateNewDocumento(this.pendingClase);
        }
        else {
            invokeShowChangePriceDialog(this,codigoArticulo, unidades, claseLinea, packChildren, importeArticulo, articulo);
        }
    }

    /**
     * Same deferral as ShowViewChangePriceAuto, but for the dialog that also stores the typed
     * price in the price level.
     */
    public void ShowViewChangePriceTarifaAuto(final String codigoArticulo, final Double unidades, final String claseLinea, final InfoPackChildren packChildren, final Double importeArticulo, final cPersistDocArticulos.cArticulo articulo) {
        if (this.DOCUMENTO==null) {
            setOnInternalNewDocumentoListener(new OnInternalNewDocumentoListener() {
                @Override
                public void onNewDocumentoCreated(sdDocument doc) {
                    if (doc!=null) {
                        invokeShowChangeTarifaDialog(cDocumentoVista.this,codigoArticulo, unidades, claseLinea, packChildren, importeArticulo, articulo);
                    }
                    setOnInternalNewDocumentoListener(null);
                }
            });
            this.CreateNewDocumento(this.pendingClase);
        }
        else {
            invokeShowChangeTarifaDialog(this,codigoArticulo, unidades, claseLinea, packChildren, importeArticulo, articulo);
        }

    }
}
