/*
 * Lists in a grid the active lines (Estado 'A') of one cash part, keyed by CajaParte and
 * CodigoParte, from td_LineasParte. When the user holds the permission, it opens a
 * cCajaMovimientos_Ficha card to insert or edit a line. Deleting in the grid and posting in the
 * card each send the change to a cDBCaja command on a worker thread. The caller waits up to 10
 * seconds and returns the command's answer. With a drawer device loaded, the card either routes
 * changes to lines on type "C" payment methods through a payment exporter or refuses them. After
 * each post or delete it rebuilds the movement report.
 */
package com.selvorix.pos.helpers;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCursor;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.components.devices.fpBaseDevice;
import com.selvorix.base.components.devices.fpDeviceAutoDrawer;
import com.selvorix.base.components.forms.inoutToast;
import com.selvorix.base.data.database.fpGenericCommon;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.data.fpGenericDataAction;
import com.selvorix.base.gateway.fpGatewayEditComboBox;
import com.selvorix.base.gateway.fpGatewayEditText;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.components.messages.MessageBox;
import com.selvorix.pos.R;
import com.selvorix.pos.assist.HelpInfoSetter;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cGenericActivity;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.cXReport;
import com.selvorix.pos.commons.persistence.dDevices;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.selvorix.pos.commons.persistence.sdTicketPayment;
import com.selvorix.pos.commons.syncro.syCaja;
import com.selvorix.pos.database.cDBCaja;
import com.selvorix.pos.database.cDBUsers;
import com.selvorix.pos.exporters.cExporterPaymentSkeleton;

import java.io.IOException;
import java.util.Date;

/**
 * Page object for the line grid. It builds its own view in the constructor and registers its own
 * toolbar handler and delete check. Each card it opens is a separate cCajaMovimientos_Ficha handed
 * this page's data sources.
 */
public class cDailyCashMovements extends fpGenericData {
    /**
     * Page container set by instantiatePage; close() empties it and sets it to null.
     */
    public LinearLayout pageRoot;
    /**
     * Key of the part whose lines are listed. The value present when createDataConnection and
     * createFields run is the one used, and each card receives a copy when it is opened.
     */
    public String CajaParte;
    public int CodigoParte;
    public String codigoUsuario;
    public String nombreUsuario;
    public byte[] fotoUsuario;
    /**
     * Only handed on to cards; the grid query and the cards' connection choice read
     * cCore.INSTANCE.getTrainingUsuario() instead.
     */
    public boolean trainingUsuario;
    /**
     * Given to each card when it is created; the card sets it on the payment exporter before a
     * drawer operation.
     */
    public Object mExternalDeviceResultLauncher;

    /**
     * Field initializers such as ActionExecuteListener and beforeDeleteListener run before this
     * body, so the handler passed to setOnDataActionAlternative below is already set.
     */
    public cDailyCashMovements(Object FormParent, Context context, cGenericActivity FormActivity) {
        super(null);

        this.dataTable = "td_LineasParte";
        keyFields.add("CodigoCaja");
        keyFields.add("CodigoParte");
        keyFields.add("Linea");
        this.context = context;

        instantiatePage((LinearLayout) FormParent,R.string.Movimientos_Parte_de_Caja);
        this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        HelpInfoSetter.setHelpInfo(FormActivity,R.string.Ayuda___DailyCashMovements,R.string.HELPDAILYCASHMOVEMENTS,"Ayuda___DailyCashMovements");

        FormActivity.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.DailyCashMovement));

        this.activityMenu = FormActivity.getActivityMenu();
        this.drawerMenu = FormActivity.getDrawerMenu();
        this.activityForm = FormActivity;

        setOnDataActionAlternative(ActionExecuteListener);
        addLayer(true,-1,false);
        this.pageLayout = pEnum.PageLayout.Manual;
    }

    /**
     * Builds the page inside the given layout with the caption resource and keeps its body in
     * viewRoot. The cast throws ClassCastException if the assistpagebody view is not a
     * RelativeLayout.
     */
    public void instantiatePage(LinearLayout layout, int caption) {
        pageRoot = createPage(layout, caption);
        viewRoot = (RelativeLayout) pageRoot.findViewById(R.id.assistpagebody);
    }

    /**
     * The base class closes first, then the page view is emptied and dropped. The null check makes
     * a second close leave the views alone.
     */
    @Override
    public void close() {
        super.close();
        if (pageRoot != null) {
            pageRoot.removeAllViews();
            pageRoot.removeAllViewsInLayout();
            pageRoot = null;
        }
    }

    @Override
    public void createFilterBar() {
    }

    @Override
    public void createToolBar() {
        createDefaultToolBar("main","main","main",0,"main");
    }

    /**
     * Both branches use the same SQL and differ only in connection id. Example: CajaParte "01" and
     * CodigoParte 5 give "where CodigoCaja = '01' and CodigoParte = 5 and Estado = 'A' order by
     * FechaCreacion asc", oldest line first.
     */
    @Override
    public void createDataConnection() {
        if (!cCore.INSTANCE.getTrainingUsuario())
            addQuery("main","SELECT * FROM td_LineasParte where CodigoCaja = '"+CajaParte+"' and CodigoParte = "+String.valueOf(CodigoParte)+" and Estado = 'A' order by FechaCreacion asc","main");
        else
            addQuery("main","SELECT * FROM td_LineasParte where CodigoCaja = '"+CajaParte+"' and CodigoParte = "+String.valueOf(CodigoParte)+" and Estado = 'A' order by FechaCreacion asc","training");
    }

    /**
     * Declares the columns and the defaults for a new row: the part key from CajaParte and
     * CodigoParte, and Linea -1 until the card's beforeInsertListener numbers it. The remaining
     * defaults are creation time now, the current user, Tipo "P", amount 0 and Estado "A".
     */
    @Override
    public void createFields() {
        addField("main","CodigoCaja","DM_CODIGO_20",true,false,CajaParte);
        addField("main","CodigoParte","DM_NUMERIC_0DEC",true,false,CodigoParte);
        addField("main","Linea","DM_NUMERIC_0DEC",true,false,-1);
        addField("main","FechaCreacion","DM_DATETIME",true,false,pBasics.getFieldFromDate(new Date()));
        addField("main","UsuarioCreacion","DM_CODIGO_20",true,false,getCodigo_Usuario());
        addField("main","Unbound_Usuario_Creacion","DM_NOMBREUSUARIOS",false,false,true,"UsuarioCreacion");
        addField("main","Tipo","DM_TIPO_LINEA_PARTE",true,false,"P");
        addField("main","Nombre","DM_NOMBRE_60",true,false);
        addField("main","ImporteTotal","DM_MONEY",true,false,0.0f);
        addField("main","Estado","DM_ESTADO",true,false,"A");
        addField("main","Analitica","DM_CODIGO_20",false,false);
        addField("main","MedioPago","DM_MEDIOSPAGO_NOPROPINAS_NOVALES",true,false);

        addField("main","Unbound_Nombre_Cliente","DM_NOMBRECLIENTES",false,false,true,"Analitica");

        // The grid editor is added before the column editors because each of them looks it up by
        // the name Gr_Lineas as its parent.
        addEditor("main", pEnum.EditorKindEnum.Grid,"Gr_Lineas",null,10,95,-1,-1,"",getDataSourceById("main"),false,"",0).setHideCaption(true);

        // The Caja, Parte and Usuario columns appear only when pBasics.isPlus8Inch() is true; the
        // remaining columns always show.
        if (pBasics.isPlus8Inch()) {
            addEditor("main",pEnum.EditorKindEnum.Edit,"Ed_Caja",getDataViewById("main").EditorCollectionFindByName("Gr_Lineas"),50,170,40,0, cCommon.getLanguageString(R.string.Caja),getDataSourceById("main").fieldCollectionFindByName("CodigoCaja"),"DM_CODIGO_20",true,0);
            addEditor("main",pEnum.EditorKindEnum.Edit,"Ed_Codigo",getDataViewById("main").EditorCollectionFindByName("Gr_Lineas"),50,170,70,0, cCommon.getLanguageString(R.string.Parte),getDataSourceById("main").fieldCollectionFindByName("CodigoParte"),"DM_NUMERIC_0DEC",true,0);
        }
        addEditor("main",pEnum.EditorKindEnum.Edit,"Ed_FechaCreacion",getDataViewById("main").EditorCollectionFindByName("Gr_Lineas"),50,210,120,0, cCommon.getLanguageString(R.string.Fecha),getDataSourceById("main").fieldCollectionFindByName("FechaCreacion"),"DM_DATETIME",true,0);
        if (pBasics.isPlus8Inch())
            addEditor("main",pEnum.EditorKindEnum.Edit,"Ed_Usuario",getDataViewById("main").EditorCollectionFindByName("Gr_Lineas"),50,210,60,0, cCommon.getLanguageString(R.string.Usuario),getDataSourceById("main").fieldCollectionFindByName("Unbound_Usuario_Creacion"),"DM_NOMBRE_60",true,0);

        addEditor("main",pEnum.EditorKindEnum.Edit,"Ed_Tipo",getDataViewById("main").EditorCollectionFindByName("Gr_Lineas"),50,210,60,0, cCommon.getLanguageString(R.string.Tipo),getDataSourceById("main").fieldCollectionFindByName("Tipo"),"DM_TIPO_LINEA_PARTE",true,0);
        addEditor("main",pEnum.EditorKindEnum.Edit,"Ed_Cliente",getDataViewById("main").EditorCollectionFindByName("Gr_Lineas"),50,210,120,0, cCommon.getLanguageString(R.string.Cliente),getDataSourceById("main").fieldCollectionFindByName("Unbound_Nombre_Cliente"),"DM_NOMBRE_60",true,0);
        addEditor("main",pEnum.EditorKindEnum.Edit,"Ed_Nombre",getDataViewById("main").EditorCollectionFindByName("Gr_Lineas"),50,210,200,0, cCommon.getLanguageString(R.string.Descripcion),getDataSourceById("main").fieldCollectionFindByName("Nombre"),"DM_NOMBRE_60",true,0);
        addEditor("main",pEnum.EditorKindEnum.Edit,"Ed_Importe",getDataViewById("main").EditorCollectionFindByName("Gr_Lineas"),50,210,100,0, cCommon.getLanguageString(R.string.Importe),getDataSourceById("main").fieldCollectionFindByName("ImporteTotal"),"DM_MONEY",true,0);
    }

    @Override
    public void createFooterBar() {
    }

    @Override
    public void createActions() {

        createDefaultActions("main","main");

    }

    /**
     * When the page opens on the "fastmov" view, an insert card is shown at once with the same
     * setup as the Insert action, but without its permission check.
     */
    @Override
    public void viewInitialized() {
        if (actualView == getDataViewById("fastmov")) {
            cCajaMovimientos_Ficha cardFicha = new cDailyCashMovements.cCajaMovimientos_Ficha(getWindowParent(),context);
            cardFicha.setExternalDeviceResultLauncher(mExternalDeviceResultLauncher);
            cardFicha.setCardCaption(cCommon.getLanguageString(R.string.Nueva_Linea_del_Parte_de_Caja));
            cardFicha.setCardKind(pEnum.CardKind.Insert);
            cardFicha.setCardParent(getWindowParent());
            cardFicha.setDataSources(getDataSources());
            cardFicha.setCodigo_Usuario(getCodigo_Usuario());
            cardFicha.setNombre_Usuario(getNombre_Usuario());
            cardFicha.setFoto_Usuario(getFoto_Usuario());
            cardFicha.setTraining_Usuario(isTraining_Usuario());

            cardFicha.CajaParte = CajaParte;
            cardFicha.CodigoParte = CodigoParte;

            cardFicha.createLayout("main");
        }

    }

    /**
     * Adds the delete check to the main data source. manuallyDestroyComponents removes the same
     * instance, so beforeDeleteListener must not be reassigned in between.
     */
    @Override
    public void manuallyCreateComponents() {
        getDataSourceById("main").addOnBeforeDelete(beforeDeleteListener);
    }

    @Override
    public void manuallyDestroyComponents() {
        getDataSourceById("main").removeOnBeforeDelete(beforeDeleteListener);
    }

    /**
     * Returns true after Insert and Edit, whether a card or a refusal message was shown, and after
     * a refused Delete. An allowed Delete and any other toolbar action return false.
     */
    public fpGenericDataAction.IActionExecuteListener ActionExecuteListener = new fpGenericDataAction.IActionExecuteListener() {
        @Override
        public boolean executeAction(fpAction action) {
            switch (action.getToolBarAction()) {
                case Insert: {
                    if (cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_NUEVOMOVIMIENTO)) {
                        // The card adds no query of its own, so setDataSources must come before
                        // createLayout for its createFields to find the "main" source; the part
                        // key is copied in the same way.
                        cDailyCashMovements.cCajaMovimientos_Ficha cardFicha = new cDailyCashMovements.cCajaMovimientos_Ficha(getWindowParent(),context);
                        cardFicha.setExternalDeviceResultLauncher(mExternalDeviceResultLauncher);
                        cardFicha.setCardCaption(cCommon.getLanguageString(R.string.Nueva_Linea_del_Parte_de_Caja));
                        cardFicha.setCardKind(pEnum.CardKind.Insert);
                        cardFicha.setCardParent(getWindowParent());
                        cardFicha.setDataSources(getDataSources());
                        cardFicha.setCodigo_Usuario(getCodigo_Usuario());
                        cardFicha.setNombre_Usuario(getNombre_Usuario());
                        cardFicha.setFoto_Usuario(getFoto_Usuario());
                        cardFicha.setTraining_Usuario(isTraining_Usuario());

                        cardFicha.CajaParte = CajaParte;
                        cardFicha.CodigoParte = CodigoParte;

                        cardFicha.createLayout("main");
                    } else
                        pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_tiene_permisos_para_crear_nuevos_movimientos_));

                    return true;
                }
                // Same setup as Insert, but with the edit permission, the edit caption and
                // CardKind.Edit.
                case Edit:
                {

                    if (cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_EDITARMOVIMIENTO)) {
                        cDailyCashMovements.cCajaMovimientos_Ficha cardFicha = new cDailyCashMovements.cCajaMovimientos_Ficha(getWindowParent(),context);
                        cardFicha.setExternalDeviceResultLauncher(mExternalDeviceResultLauncher);
                        cardFicha.setCardCaption(cCommon.getLanguageString(R.string.Modificar_Linea_del_Parte_de_Caja));
                        cardFicha.setCardKind(pEnum.CardKind.Edit);
                        cardFicha.setCardParent(getWindowParent());
                        cardFicha.setDataSources(getDataSources());
                        cardFicha.setCodigo_Usuario(getCodigo_Usuario());
                        cardFicha.setNombre_Usuario(getNombre_Usuario());
                        cardFicha.setFoto_Usuario(getFoto_Usuario());
                        cardFicha.setTraining_Usuario(isTraining_Usuario());

                        cardFicha.CajaParte = CajaParte;
                        cardFicha.CodigoParte = CodigoParte;

                        cardFicha.createLayout("main");
                    } else
                        pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_tiene_permisos_para_modificar_movimientos_));
                    return true;
                }
                case Delete:
                {
                    // Delete is gated by UP_EDITARMOVIMIENTO, the same permission as Edit.
                    if (cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_EDITARMOVIMIENTO)) {
                        return false;
                    } else {
                        pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_tiene_permisos_para_eliminar_movimientos_));
                        return true;
                    }
                }
            }
            return false;
        }
    };

    /**
     * Result flag: set to false before each server call, written by the command callback on
     * another thread and read after the wait. The card's beforePostListener uses a flag of the
     * same name in the same way.
     */
    public boolean deleteOK = false;

    /**
     * Runs before a grid row is deleted. The row's CodigoCaja, CodigoParte and Linea go to a
     * cCommDeleteMovimiento command on a new thread. This thread then waits on syncObj until the
     * callback notifies or 10 seconds pass.
     */
    public fpGenericDataSource.OnBeforeDelete beforeDeleteListener = new fpGenericDataSource.OnBeforeDelete() {
        @Override
        public boolean onBeforeDelete(pCursor cur, ContentValues row) {
            // Reset first so the answer to an earlier delete is never reused.
            deleteOK = false;
            final Object syncObj = new Object();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    cDBCaja.cCommMovimientoData data = new cDBCaja.cCommMovimientoData();
                    // The training flag travels with the command, matching the connection the grid
                    // reads from.
                    data.TRAINING = cCore.INSTANCE.getTrainingUsuario();
                    data.CAJA = row.getAsString("CodigoCaja");
                    data.PARTE = row.getAsInteger("CodigoParte");
                    data.LINEA = row.getAsInteger("Linea");

                    cDBCaja.cCommDeleteMovimiento command = new cDBCaja.cCommDeleteMovimiento();
                    command.SetOncCommCompleted(new cDBCaja.OncCommCompleted() {
                        @Override
                        public void onCompleted(syCaja.syResult Result) {
                            // Only syOK counts as accepted; every other result leaves the flag
                            // false.
                            switch (Result) {
                                case syOK:
                                    deleteOK = true;
                                    break;
                                default:
                                    deleteOK = false;
                            }

                            // notifyAll must be called while holding syncObj's monitor, or it
                            // throws IllegalMonitorStateException.
                            synchronized (syncObj) {
                                syncObj.notifyAll();
                            }
                        }
                    });
                    command.execute(data);
                }
            }).start();

            // wait for the server answer, at most 10 seconds
            synchronized (syncObj) {
                try {
                    // If the wait times out, deleteOK stays false.
                    syncObj.wait(10000);
                } catch (Exception e) {
                }
            }

            // The toast tells the user which outcome applies, and the same flag is returned to the
            // data source.
            if (!deleteOK)
                inoutToast.ShowErrorLongToast(cCommon.getLanguageString(R.string.error_envio_movimiento_server));
            else
                inoutToast.ShowInformationToast(cCommon.getLanguageString(R.string.envio_correcto_movimiento_server));

            return deleteOK;
        }
    };

    /**
     * Card that inserts, edits or deletes one line of the part. It registers its insert, post and
     * delete listeners on the "main" source it was given. When a drawer device is loaded, it gates
     * changes to lines paid by a type "C" method.
     */
    public class cCajaMovimientos_Ficha extends fpGenericData {
        public String CajaParte;
        public int CodigoParte;
        public String codigoUsuario;
        public String nombreUsuario;
        public byte[] fotoUsuario;
        public boolean trainingUsuario;

        /**
         * Launcher from the page, set on the payment exporter before each drawer operation.
         */
        public Object externalLauncher;
        public void setExternalDeviceResultLauncher(Object value) {
            externalLauncher = value;
        }

        /**
         * These five static accessors all return the card's context. DeleteConfirmRunnable uses
         * them to start the procedure, as the caller activity, for the two operations and for the
         * result message.
         */
        public static Context getPaymentStartContext(cCajaMovimientos_Ficha ficha) {
            return ficha.context;
        }

        public static Context getPaymentActivityContext(cCajaMovimientos_Ficha ficha) {
            return ficha.context;
        }

        public static Context getAutoPaymentContext(cCajaMovimientos_Ficha ficha) {
            return ficha.context;
        }

        public static Context getVoidContext(cCajaMovimientos_Ficha ficha) {
            return ficha.context;
        }

        public static Context getResultContext(cCajaMovimientos_Ficha ficha) {
            return ficha.context;
        }

        /**
         * Reads the Tipo editor rather than newValue. "P" disables and clears the client and debt
         * editors, "I" enables them, and any other value leaves them as they are. viewInitialized
         * applies the same rule when the card opens.
         */
        public fpEditor.OnCurrentValueChangedListener tipoChangedListener = new fpEditor.OnCurrentValueChangedListener() {
            @Override
            public void OnCurrentValueChanged(Object sender, Object newValue) {
                String tipoText = (String) getDataViewById("main").EditorCollectionFindByName("Ed_Tipo").GetCurrentValue();
                if (pBasics.isEquals(tipoText,"P")) {
                    ((fpGatewayEditComboBox)getDataViewById("main").EditorCollectionFindByName("Ed_Cliente").getComponentReference()).setEnabled(false);
                    getDataViewById("main").EditorCollectionFindByName("Ed_Cliente").SetCurrentValue(null);
                    ((fpGatewayEditText)getDataViewById("main").EditorCollectionFindByName("Ed_Cliente_Deuda").getComponentReference()).setEnabled(false);
                    getDataViewById("main").EditorCollectionFindByName("Ed_Cliente_Deuda").SetCurrentValue(null);
                }
                if (pBasics.isEquals(tipoText,"I")) {
                    ((fpGatewayEditComboBox)getDataViewById("main").EditorCollectionFindByName("Ed_Cliente").getComponentReference()).setEnabled(true);
                    ((fpGatewayEditText)getDataViewById("main").EditorCollectionFindByName("Ed_Cliente_Deuda").getComponentReference()).setEnabled(true);
                }
            }
        };
        /**
         * For a non-empty client, asks the server for its balance through cCommGetSaldoCliente and
         * writes it as text into Ed_Cliente_Deuda, so 12.5 becomes "12.5". A failed request clears
         * the field with an error toast, and an empty client clears it at once.
         */
        public fpEditor.OnCurrentValueChangedListener clienteChangedListener = new fpEditor.OnCurrentValueChangedListener() {
            @Override
            public void OnCurrentValueChanged(Object sender, Object newValue) {
                String clienteText = (String) getDataViewById("main").EditorCollectionFindByName("Ed_Cliente").GetCurrentValue();
                if (pBasics.isNotNullAndEmpty(clienteText)) {
                    cDBCaja.cCommGetSaldoClienteData data = new cDBCaja.cCommGetSaldoClienteData();
                    data.TRAINING = cCore.INSTANCE.getTrainingUsuario();
                    data.ANALITICA = clienteText;

                    cDBCaja.cCommGetSaldoCliente command = new cDBCaja.cCommGetSaldoCliente();
                    command.SetOncCommCompleted(new cDBCaja.OncCommCompletedSaldo() {
                        @Override
                        public void onCompleted(syCaja.syResult Result, Double Saldo) {
                            switch (Result) {
                                case syOK:
                                    getDataViewById("main").EditorCollectionFindByName("Ed_Cliente_Deuda").SetCurrentValue(String.valueOf(Saldo));
                                    break;
                                default:
                                    getDataViewById("main").EditorCollectionFindByName("Ed_Cliente_Deuda").SetCurrentValue(null);
                                    inoutToast.ShowErrorToast(cCommon.getLanguageString(R.string.ERROR_OBTENER_SALDO));
                            }
                        }
                    });
                    command.execute(data);

                } else
                    getDataViewById("main").EditorCollectionFindByName("Ed_Cliente_Deuda").SetCurrentValue(null);

            }
        };

        /**
         * Unlike the page, the card builds no page view; it takes its parent window and a fixed
         * card size of 620 by 360.
         */
        public cCajaMovimientos_Ficha(Object FormParent, Context context) {
            super(null);

            this.dataTable = "td_LineasParte";
            keyFields.add("CodigoCaja");
            keyFields.add("CodigoParte");
            keyFields.add("Linea");
            this.context = context;
            setWindowParent(FormParent);
            this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
            setHelpCaption("");
            setHelpMessage("");
            setCardHeight(360);
            setCardWidth(620);
        }

        /**
         * Ed_Cliente_Deuda is bound to no field, so the balance shown there is never posted. The
         * Nombre editor's domain depends on training mode. The value-change listeners are attached
         * only after the editors exist.
         */
        @Override
        public void createFields() {

            addEditor("main",pEnum.EditorKindEnum.ComboBox,"Ed_Tipo",null,20,70,160,65, cCommon.getLanguageString(R.string.Tipo),getDataSourceById("main").fieldCollectionFindByName("Tipo"),"DM_TIPO_LINEA_PARTE",0);
            if (!cCore.INSTANCE.getTrainingUsuario())
                addEditor("main",pEnum.EditorKindEnum.Edit,"Ed_Nombre",null,20,140,300,65, cCommon.getLanguageString(R.string.Descripcion),getDataSourceById("main").fieldCollectionFindByName("Nombre"),"DM_NOMBRESPARTES",0);
            else
                addEditor("main",pEnum.EditorKindEnum.Edit,"Ed_Nombre",null,20,140,300,65, cCommon.getLanguageString(R.string.Descripcion),getDataSourceById("main").fieldCollectionFindByName("Nombre"),"DM_NOMBRESPARTES_TRAINING",0);
            addEditor("main",pEnum.EditorKindEnum.ComboBox,"Ed_Cliente",null,20,150,300,65, cCommon.getLanguageString(R.string.Cliente),getDataSourceById("main").fieldCollectionFindByName("Analitica"),"DM_NOMBRECLIENTES_ACTIVOS",0);
            addEditor("main",pEnum.EditorKindEnum.Edit,"Ed_Cliente_Deuda",null,340,150,130,65, cCommon.getLanguageString(R.string.Deuda),null,"DM_MONEY",true,0);
            addEditor("main",pEnum.EditorKindEnum.ComboBox,"Ed_Medio",null,20,260,160,65, cCommon.getLanguageString(R.string.Medio_de_Pago),getDataSourceById("main").fieldCollectionFindByName("MedioPago"),"DM_MEDIOSPAGO_NOPROPINAS_NOVALES",0);
            addEditor("main",pEnum.EditorKindEnum.Edit,"Ed_Importe",null,20,320,160,65, cCommon.getLanguageString(R.string.Importe),getDataSourceById("main").fieldCollectionFindByName("ImporteTotal"),"DM_MONEY",0);

            getDataViewById("main").EditorCollectionFindByName("Ed_Nombre").setIsEditable(true);
            getDataViewById("main").EditorCollectionFindByName("Ed_Tipo").addOnCurrentValueChangedListener(tipoChangedListener);
            getDataViewById("main").EditorCollectionFindByName("Ed_Cliente").addOnCurrentValueChangedListener(clienteChangedListener);
        }

        /**
         * Computes a client's balance locally. It adds the payments of active tickets for that
         * client (payment Estado 'A' or 'T') made with methods whose Tipo is "A". It then
         * subtracts the ImporteTotal of every part line whose Analitica is that client. Example:
         * 100 paid by a type "A" method, 30 by another, and lines totalling 40 give 100 - 40 = 60,
         * returned as "60.0".
         */
        public String Comp_Any_ToTable(String Analitica) {
            Double total = 0.0;
            try {
                String s_con = "";

                // The connection follows training mode, like the grid's query.
                if (!cCore.INSTANCE.getTrainingUsuario())
                    s_con = "main";
                else
                    s_con = "training";

                // Grouping by client and payment method yields one row per method, so each
                // method's type is looked up once.
                String sSql = "select CA.Cliente \"CLIENTE\", CO.MedioPago \"MEDIOPAGO\", sum(CO.Importe) \"IMPORTE\" from td_CobrosTicket CO, td_CabecerasTicket CA where " +
                        "CA.Caja = CO.CodigoCaja and " +
                        "CA.Codigo = CO.CodigoTicket and " +
                        "CA.Estado = 'A' and " +
                        "(CO.Estado = 'A' or CO.Estado = 'T') and " +
                        "CA.Cliente = '" + pBasics.Normalize(Analitica) + "' group by CA.Cliente, CO.MedioPago";

                fpGenericDataSource dt = new fpGenericDataSource(null);
                dt.setConnectionId(s_con);
                dt.setQuery(sSql);
                dt.activateDataConnection(false);
                dt.getCursor();
                dt.getCursor().moveToFirst();
                while (!dt.getCursor().getCursor().isAfterLast()) {
                    ContentValues mediopago = cTicket.GetMedioPagoByCodigo(dt.getCursor().getString("MEDIOPAGO"));
                    // Methods that GetMedioPagoByCodigo cannot resolve add nothing, and neither do
                    // methods of any other type.
                    if (mediopago != null) {
                        if (pBasics.isEquals(mediopago.getAsString("Tipo"), "A"))
                            total += dt.getCursor().getDouble("IMPORTE");
                    }
                    dt.getCursor().moveToNext();
                }
                dt.closeDataConnection();
                dt.destroy();

                // This sum has no filter on Estado, CodigoCaja or CodigoParte, so it covers every
                // line carrying that Analitica.
                sSql = "select Analitica \"ANALITICA\", sum(ImporteTotal) \"IMPORTE\" from td_LineasParte where Analitica = '" + pBasics.Normalize(Analitica) + "' group by Analitica";

                dt = new fpGenericDataSource(null);
                dt.setConnectionId(s_con);
                dt.setQuery(sSql);
                dt.activateDataConnection(false);
                dt.getCursor().moveToFirst();
                while (!dt.getCursor().getCursor().isAfterLast()) {
                    // Rows with an empty ANALITICA are skipped; grouping by Analitica leaves at
                    // most one row here.
                    if (pBasics.isNotNullAndEmpty(dt.getCursor().getString("ANALITICA")))
                        total -= dt.getCursor().getDouble("IMPORTE");

                    dt.getCursor().moveToNext();
                }
                dt.closeDataConnection();
                dt.destroy();
            } catch (Exception ex) {
                cCore.INSTANCE.showMessageNoModal(pEnum.MessageKind.Error,ex.getMessage(),ex.getStackTrace(), cCore.INSTANCE.getContext());
            }
            return String.valueOf(total);
        }

        /**
         * Asks whether to print a receipt for the posted line. Tipo "I" leads to printVoucher and
         * any other Tipo to printPaymentVoucher. Nothing prints unless the answer is OK, and an
         * IOException only has its stack trace printed.
         */
        public void ImprimirRecibo(ContentValues row) {
            if (pBasics.isEquals(row.getAsString("Tipo"),"I")) {
                pQuestion question = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string._Desea_imprimir_un_recibo_del_cobro_),context);
                question.setOnDialogResult(new pQuestion.OnDialogResult() {
                    @Override
                    public void onResult(Object Sender, pQuestion.DialogResult Result) {
                        if (Result == pQuestion.DialogResult.OK) {
                            try {
                                com.selvorix.pos.commons.persistence.cDailyCash.printVoucher(row);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                question.RunNoModal();
            } else {
                pQuestion question = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.Desea_imprimir_un_recibo_del_pago),context);
                question.setOnDialogResult(new pQuestion.OnDialogResult() {
                    @Override
                    public void onResult(Object Sender, pQuestion.DialogResult Result) {
                        if (Result == pQuestion.DialogResult.OK) {
                            try {
                                com.selvorix.pos.commons.persistence.cDailyCash.printPaymentVoucher(row);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                question.RunNoModal();
            }
        }

        public fpGenericDataSource.OnBeforeInsert beforeInsertListener = new fpGenericDataSource.OnBeforeInsert() {
            @Override
            public boolean onBeforeInsert(pCursor cur, ContentValues row) {
                fpGenericDataSource dt = new fpGenericDataSource(null);
                if (!cCore.INSTANCE.getTrainingUsuario())
                    dt.setConnectionId("main");
                else
                    dt.setConnectionId("training");
                dt.setQuery("SELECT max(Linea) \"Linea\" FROM td_LineasParte where CodigoCaja = '"+CajaParte+"' and CodigoParte = "+String.valueOf(CodigoParte));
                dt.activateDataConnection(false);
                dt.getCursor();
                int lineacodigo = 0;
                if (dt.getCursor().getCount()>0) {
                    dt.getCursor().moveToFirst();
                    lineacodigo = dt.getCursor().getInt("Linea")+1;
                }
                row.put("Linea",lineacodigo);
                dt.closeDataConnection();
                dt.destroy();
                return true;
            }
        };

        /**
         * Validates and sends the line before it is stored, and resets the creation time to now on
         * every post. An empty amount, or one that parses to 0, shows a message and is refused.
         * Text that Double.parseDouble rejects, such as "12,5", lands in the catch and shows the
         * invalid-value message. A non-zero amount is sent with cCommSetMovimiento and the answer
         * is returned.
         */
        public fpGenericDataSource.OnBeforePost beforePostListener = new fpGenericDataSource.OnBeforePost() {
            @Override
            public boolean onBeforePost(pCursor cur, ContentValues values, ContentValues row) {
                if (values!=null)
                    values.put("FechaCreacion",pBasics.getFieldFromDate(new Date()));

                String importeText = (String) getDataViewById("main").EditorCollectionFindByName("Ed_Importe").GetCurrentValue();
                if (!pBasics.isNotNullAndEmpty(importeText)) {
                    pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_ha_introducido_ningun_valor_));
                    return false;
                }

                try {
                    Double importe = Double.parseDouble(importeText);

                    if (importe != 0) {
                        // row is copied first and values second, so on a shared key values wins.
                        // Example: row Nombre "A" with values Nombre "B" sends "B".
                        final ContentValues fields = new ContentValues();

                        if (row!=null) {
                            fields.putAll(row);
                        }
                        if (values!=null) {
                            fields.putAll(values);
                        }

                        deleteOK = false;
                        final Object syncObj = new Object();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                cDBCaja.cCommMovimientoData data = new cDBCaja.cCommMovimientoData();
                                data.TRAINING = cCore.INSTANCE.getTrainingUsuario();
                                // The line key is taken from values, not from row.
                                data.CAJA = values.getAsString("CodigoCaja");
                                data.PARTE = values.getAsInteger("CodigoParte");
                                data.LINEA = values.getAsInteger("Linea");
                                data.MOVIMIENTO = fields;

                                cDBCaja.cCommSetMovimiento command = new cDBCaja.cCommSetMovimiento();
                                command.SetOncCommCompleted(new cDBCaja.OncCommCompleted() {
                                    @Override
                                    public void onCompleted(syCaja.syResult Result) {
                                        switch (Result) {
                                            case syOK:
                                                deleteOK = true;
                                                break;
                                            default:
                                                deleteOK = false;
                                        }

                                        synchronized (syncObj) {
                                            syncObj.notifyAll();
                                        }
                                    }
                                });
                                command.execute(data);
                            }
                        }).start();

                        // wait for the server answer, at most 10 seconds
                        synchronized (syncObj) {
                            // An InterruptedException here is caught by the outer catch, which
                            // shows the invalid-value message and refuses the post.
                            syncObj.wait(10000);
                        }

                        // The toast shows only for the windows and android connection kinds; other
                        // kinds still return the answer, silently.
                        switch (cCore.INSTANCE.getConnectionKind()) {
                            case windows:
                            case android:
                                if (!deleteOK)
                                    inoutToast.ShowErrorLongToast(cCommon.getLanguageString(R.string.error_envio_movimiento_server));
                                else
                                    inoutToast.ShowInformationToast(cCommon.getLanguageString(R.string.envio_correcto_movimiento_server));
                                break;
                        }
                        return deleteOK;
                    } else {
                        pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_ha_introducido_ningun_valor_));
                        return false;
                    }
                } catch (Exception ex) {
                    pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.El_valor_introducido_no_es_correcto_));
                }
                return false;
            }
        };

        /**
         * After a post the movement report is rebuilt, then ImprimirRecibo is asked about a
         * receipt using values, so Tipo is read from values.
         */
        public fpGenericDataSource.OnAfterPost afterPostListener = this::afterPostRefresh;

        private void afterPostRefresh(pCursor cur, ContentValues values, ContentValues row) {
            cXReport.RecreateMovimientosCaja();
            ImprimirRecibo(values);
        }

        /**
         * Only rebuilds the report; cur and row are ignored. afterDeleteListener refers to it as a
         * method reference.
         */
        static void refreshCashReport(pCursor cur, ContentValues row) {
            cXReport.RecreateMovimientosCaja();
        }

        public fpGenericDataSource.OnAfterDelete afterDeleteListener = cDailyCashMovements.cCajaMovimientos_Ficha::refreshCashReport;

        /**
         * Each listener is added here and removed in manuallyDestroyComponents as the same
         * instance, so these fields must not be reassigned in between.
         */
        @Override
        public void manuallyCreateComponents() {
            getDataSourceById("main").addOnBeforeInsert(beforeInsertListener);
            getDataSourceById("main").addOnBeforePost(beforePostListener);
            getDataSourceById("main").addOnAfterPost(afterPostListener);
            getDataSourceById("main").addOnAfterDelete(afterDeleteListener);
        }

        @Override
        public void manuallyDestroyComponents() {
            getDataSourceById("main").removeOnBeforeInsert(beforeInsertListener);
            getDataSourceById("main").removeOnBeforePost(beforePostListener);
            getDataSourceById("main").removeOnAfterPost(afterPostListener);
            getDataSourceById("main").removeOnAfterDelete(afterDeleteListener);
        }

        @Override
        public void createToolBar() {
        }

        @Override
        public void createFooterBar() {
        }

        @Override
        public void createActions() {
        }

        @Override
        public void createDataConnection() {

        }

        /**
         * Applies the Tipo rule of tipoChangedListener to the loaded line. It then fills the debt
         * field with Comp_Any_ToTable, computed locally rather than by the server command that
         * clienteChangedListener uses.
         */
        @Override
        public void viewInitialized() {
            String tipoText = (String) getDataViewById("main").EditorCollectionFindByName("Ed_Tipo").GetCurrentValue();
            if (pBasics.isEquals(tipoText,"P")) {
                ((fpGatewayEditComboBox)getDataViewById("main").EditorCollectionFindByName("Ed_Cliente").getComponentReference()).setEnabled(false);
                getDataViewById("main").EditorCollectionFindByName("Ed_Cliente").SetCurrentValue(null);
                ((fpGatewayEditText)getDataViewById("main").EditorCollectionFindByName("Ed_Cliente_Deuda").getComponentReference()).setEnabled(false);
                getDataViewById("main").EditorCollectionFindByName("Ed_Cliente_Deuda").SetCurrentValue(null);
            }
            if (pBasics.isEquals(tipoText,"I")) {
                ((fpGatewayEditComboBox)getDataViewById("main").EditorCollectionFindByName("Ed_Cliente").getComponentReference()).setEnabled(true);
                ((fpGatewayEditText)getDataViewById("main").EditorCollectionFindByName("Ed_Cliente_Deuda").getComponentReference()).setEnabled(true);
            }
            String clienteText = (String) getDataViewById("main").EditorCollectionFindByName("Ed_Cliente").GetCurrentValue();

            if (pBasics.isNotNullAndEmpty(clienteText))
                getDataViewById("main").EditorCollectionFindByName("Ed_Cliente_Deuda").SetCurrentValue(Comp_Any_ToTable(clienteText));
            else
                getDataViewById("main").EditorCollectionFindByName("Ed_Cliente_Deuda").SetCurrentValue(null);
        }

        @Override
        public void createFilterBar() {
        }

        public String getCodigo_Usuario() {
            return codigoUsuario;
        }

        public void setCodigo_Usuario(String value) {
            codigoUsuario = value;
        }

        public String getNombre_Usuario() {
            return nombreUsuario;
        }

        public void setNombre_Usuario(String value) {
            nombreUsuario = value;
        }

        public byte[] getFoto_Usuario() {
            return fotoUsuario;
        }

        public void setFoto_Usuario(byte[] value) {
            fotoUsuario = value;
        }

        public boolean isTraining_Usuario() {
            return trainingUsuario;
        }

        public void setTraining_Usuario(boolean value) {
            trainingUsuario = value;
        }

        /**
         * These three callbacks post their check to the main looper and return at once. The
         * decision reaches the data layer only through action.completed, possibly after a dialog
         * or a payment.
         */
        @Override
        public void methodInsertChangeable(Object sender, fpEditor editor, String field, ContentValues values, IPrefetchAction action) {
            new Handler(Looper.getMainLooper()).post(() -> runInsertChangeable(values, action));
        }

        @Override
        public void methodEditChangeable(Object sender, fpEditor editor, String field, ContentValues values, IPrefetchAction action) {
            new Handler(Looper.getMainLooper()).post(() -> runEditChangeable(action, values));
        }

        @Override
        public void methodDeleteChangeable(Object sender, fpEditor editor, String field, IPrefetchDeleteAction action) {
            new Handler(Looper.getMainLooper()).post(() -> runDeleteChangeable(action));
        }

        /**
         * Returns the record under the main source's cursor, or null when either cursor level is
         * missing.
         */
        public final ContentValues getCurrentRecord() {
            ContentValues row = null;
            if (getDataSourceById("main").getCursor() != null) {
                if (getDataSourceById("main").getCursor().getCursor() != null)
                    row = pBasics.getRecord(getDataSourceById("main").getCursor().getCursor());
            }
            return row;
        }

        /**
         * Decides whether an insert may go ahead. With no values, no loaded drawer, or a payment
         * method whose type is not "C", it completes with true at once. Otherwise Tipo "I" runs
         * doAutoPayment and "P" runs doVoid for the amount, and completion waits for the exporter
         * callback.
         */
        private void runInsertChangeable(ContentValues values, IPrefetchAction action) {
            if (values == null) {
                if (action!=null) action.completed(true);
                return;
            }

            boolean isEfectivo = pBasics.isEquals(cTicket.GetTipoMedioPagoByCodigo(values.getAsString("MedioPago")),"C");
            String tipo = values.getAsString("Tipo");
            double importe = values.getAsDouble("ImporteTotal");

            fpBaseDevice drawer = dDevices.loadDeviceAutoDrawer();
            if ((drawer != null) && (isEfectivo)) {
                cExporterPaymentSkeleton payment = cExporterPaymentSkeleton.instantiatePayment(drawer.getDeviceModel().getDeviceCode(), "");
                payment.startPaymentProcedure(context);
                payment.setInvoiceNumber("0001");
                payment.setOnExporterPaymentCallBack((object, result, requestid, responsecode, data, errtxt) -> showPaymentResultDelayed(tipo, action, object, result, requestid, responsecode, data, errtxt));
                payment.mCallerActivity = (Activity) context;
                switch (tipo) {
                    case "I":
                        payment.setExternalDeviceResultLauncher(externalLauncher);
                        payment.doAutoPayment(context,importe,0d,-1,false,"",null);
                        break;
                    case "P":
                        payment.setExternalDeviceResultLauncher(externalLauncher);
                        payment.doVoid(context,importe,-1,null,null,null);
                        break;
                }
            } else {
                if (action!=null) action.completed(true);
            }
        }

        /**
         * Decides whether an edit may go ahead. With no current record or no drawer it accepts.
         * With a drawer, it refuses a line already on a type "C" method, and also a change whose
         * new method is type "C"; each refusal completes with false after the message closes.
         */
        private void runEditChangeable(IPrefetchAction action, ContentValues newValues) {
            ContentValues row = getCurrentRecord();
            if (row == null) {
                if (action!=null) action.completed(true);
                return;
            }

            boolean isEfectivo = pBasics.isEquals(cTicket.GetTipoMedioPagoByCodigo(row.getAsString("MedioPago")),"C");

            fpBaseDevice drawer = dDevices.loadDeviceAutoDrawer();
            if (drawer != null) {
                if (isEfectivo) {
                    pMessage.ShowMessage(context, cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("EDR_CANT_CHANGE_CASH_MOVEMENT"), pEnum.MessageKind.Information, () -> new Handler(Looper.getMainLooper()).post(() -> {if (action!=null) action.completed(false);}));
                    return;
                } else {
                    if (pBasics.isEquals(cTicket.GetTipoMedioPagoByCodigo(newValues.getAsString("MedioPago")),"C")) {
                        pMessage.ShowMessage(context, cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("EDR_CANT_CHANGE_TO_CASH_MOVEMENT"), pEnum.MessageKind.Information, () -> new Handler(Looper.getMainLooper()).post(() -> {if (action!=null) action.completed(false);}));
                        return;
                    }
                }
            }
            if (action!=null) action.completed(true);
        }

        /**
         * Decides whether a delete may go ahead. With no record, no drawer, or a method not of
         * type "C", it completes with (true, false). Otherwise it asks the delete question, and
         * DeleteConfirmListener takes over with this card, the drawer, the line's Tipo, the action
         * and the amount.
         */
        private void runDeleteChangeable(IPrefetchDeleteAction action) {
            ContentValues row = getCurrentRecord();
            if (row == null) {
                if (action!=null) action.completed(true,false);
                return;
            }

            boolean isEfectivo = pBasics.isEquals(cTicket.GetTipoMedioPagoByCodigo(row.getAsString("MedioPago")),"C");
            String tipo = row.getAsString("Tipo");
            double importe = row.getAsDouble("ImporteTotal");

            fpDeviceAutoDrawer drawer = dDevices.loadDeviceAutoDrawer();
            if ((drawer != null) && (isEfectivo)) {
                new MessageBox(fpGenericCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), fpGenericCommon.INSTANCE.getMasterLanguageString("_Desea_eliminar_el_elemento_"), context, MessageBox.MessageBoxKind.Question, new DeleteConfirmListener(this,drawer,tipo,action,importe)).RunNoModal();
            } else {
                if (action!=null) action.completed(true,false);
            }
        }

        /**
         * Reposts the exporter result to the main looper, passing on only the result, Tipo and
         * action.
         */
        private void showPaymentResultDelayed(String tipo, IPrefetchAction action, Object object, cExporterPaymentSkeleton.PaymentResult result,String requestid,int responsecode,cTicket.PaymentStructCommon data,sdTicketPayment sdTicketPayment) {
            new Handler(Looper.getMainLooper()).post(() -> showPaymentResult(result,tipo,action));
        }

        /**
         * Success completes the action as accepted; failed or cancelled payments complete it as
         * rejected.
         */
        private void showPaymentResult(cExporterPaymentSkeleton.PaymentResult result,String tipo,IPrefetchAction action) {
            switch (result) {
                case Success:
                    // Tipo "I" gets the IN text and "P" the OUT text; any other Tipo shows an
                    // empty message. The action completes only after the message is closed.
                    String strInfo = "";
                    switch (tipo) {
                        case "I":
                            strInfo = cComponentsCommon.INSTANCE.getMasterLanguageString("EDR_CASH_MOVEMENT_IN_SUCCESS");
                            break;
                        case "P":
                            strInfo = cComponentsCommon.INSTANCE.getMasterLanguageString("EDR_CASH_MOVEMENT_OUT_SUCCESS");
                            break;
                    }
                    pMessage.ShowMessage(context, cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), strInfo, pEnum.MessageKind.Information, () -> new Handler(Looper.getMainLooper()).post(() -> {if (action!=null) action.completed(true);}));
                    break;
                default:
                    if (action!=null) action.completed(false);
                    break;
            }
        }
    }

    public boolean pendingFlag = false;

    public String getCodigo_Usuario() {
        return codigoUsuario;
    }

    public void setCodigo_Usuario(String value) {
        codigoUsuario = value;
    }

    public String getNombre_Usuario() {
        return nombreUsuario;
    }

    public void setNombre_Usuario(String value) {
        nombreUsuario = value;
    }

    public byte[] getFoto_Usuario() {
        return fotoUsuario;
    }

    public void setFoto_Usuario(byte[] value) {
        fotoUsuario = value;
    }

    public boolean isTraining_Usuario() {
        return trainingUsuario;
    }

    public void setTraining_Usuario(boolean value) {
        trainingUsuario = value;
    }

    /**
     * Each card copies this value when it is created, so it reaches a card's payment exporter only
     * if set before that card opens.
     */
    public void setExternalDeviceResultLauncher(Object value) {
        mExternalDeviceResultLauncher = value;
    }

    /**
     * Offers a receipt for the grid's current row only when the cursor is on a row, its Tipo is
     * "I" and it has an Analitica; any other row gets no question.
     */
    public void ImprimirRecibo() {
        if (getDataSourceById("main").getCursor().getCursor().getPosition() >= 0) {
            ContentValues row = pBasics.getRecord(getDataSourceById("main").getCursor().getCursor());
            if ((pBasics.isEquals(row.getAsString("Tipo"),"I")) && (pBasics.isNotNullAndEmpty(row.getAsString("Analitica")))) {
                pQuestion question = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string._Desea_imprimir_un_recibo_del_cobro_),context);
                question.setOnDialogResult(new pQuestion.OnDialogResult() {
                    @Override
                    public void onResult(Object Sender, pQuestion.DialogResult Result) {
                        if (Result == pQuestion.DialogResult.OK) {
                            try {
                                com.selvorix.pos.commons.persistence.cDailyCash.printVoucher(row);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                question.RunNoModal();
            }
        }
    }
}
