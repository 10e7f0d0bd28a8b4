package com.selvorix.pos.assist;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.common.pUniqueID;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.forms.inoutBusy;
import com.selvorix.base.components.forms.inoutToast;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.data.fpGenericDataAction;
import com.selvorix.base.gateway.fpGatewayEditGridView;
import com.selvorix.base.gateway.fpGatewayMessage;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.base.syncro.cCommon;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.pos.R;
import com.selvorix.pos.cGenericActivity;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.selvorix.pos.commons.syncro.restful.RestfulServerGetCoreProperties;
import com.selvorix.pos.commons.syncro.restful.RestfulServerGetIsCore;
import com.selvorix.pos.commons.syncro.structs.SimpleResult;
import com.selvorix.pos.commons.syncro.syClientes;
import com.selvorix.pos.commons.syncro.syVersion;
import com.selvorix.pos.database.cDBCli;
import com.selvorix.pos.licensemgr.cLicenseManager;
import com.selvorix.pos.server.data.Version;
import com.selvorix.pos.server.generators.SyncData;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class aAndroidServer extends fpGenericData{
    /**
     * Holds the most recent discovery task; each press of Bt_Servidor replaces it with a new
     * instance.
     */
    public com.selvorix.pos.assist.aAndroidServer.ServerBroadcastTask serverSearchTask;
    /**
     * Set through setOnCloseActions; while it is null, ForceExit does nothing and the page stays
     * open.
     */
    public aAndroidServer.OnCloseActions closeActions;
    /**
     * Registered in the constructor as the alternative data action handler; the switch has no
     * case, so every toolbar action gets false back.
     */
    public fpGenericDataAction.IActionExecuteListener ActionExecuteListener = new fpGenericDataAction.IActionExecuteListener() {
        @Override
        public boolean executeAction(fpAction action) {
            boolean varReturn = false;

            switch (action.getToolBarAction()) {

            }

            return varReturn;
        }
    };

    /**
     * Filled by loadSettings from config and compared with the current editor values in
     * CanClose_inner; TryToLicenseCli also checks that both are non-empty before offering a sync.
     */
    protected String SERVIDOR_ANTERIOR = "";
    protected String CAJA_ANTERIOR = "";

    /**
     * The data view key field is "Codigo", and the page is shown as a single grid-kind layout.
     * Help caption, menus and owning activity are taken from thisForm.
     */
    public aAndroidServer(Object appRef, Context context, cGenericActivity thisForm) {
        super(null);

        // context must be assigned before instantiatePage and every later dialog, since each
        // builder and Handler in this class reads it.
        this.context = context;
        keyFields.add("Codigo");
        // instantiatePage sets pageContainer, viewRoot and the card caption; it must run before
        // SetTitle below, which reads getCardCaption.
        instantiatePage((LinearLayout) appRef, R.string._AndroidServer);

        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        thisForm.setHelpCaption(R.string.Ayuda___ANDROIDSERVER);
        thisForm.setSHelpCaption("Ayuda___ANDROIDSERVER");
        thisForm.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.TipoInstalacion));

        pageLayout = pEnum.PageLayout.Single;
        activityMenu = thisForm.getActivityMenu();
        drawerMenu = thisForm.getDrawerMenu();
        activityForm = thisForm;
        ((cGenericActivity) activityForm).SetTitle(this.getCardCaption());
        setOnDataActionAlternative(ActionExecuteListener);
    }

    /**
     * Last step of canClose, reached only after the server validated and the caja check passed or
     * was overridden. It picks one of three paths: save without asking when both stored values are
     * empty; re-license and exit when nothing was edited; ask whether to save when the fields
     * differ from the stored values.
     */
    public void CanClose_inner () {
        String servidor = (String)getDataViewByIdNoCreate("main").EditorCollectionFindByName("Edt_Servidor").GetCurrentValue();
        String caja = (String)getDataViewByIdNoCreate("main").EditorCollectionFindByName("Edt_Caja").GetCurrentValue();
        boolean changed = false;
        // changed is true only when both SERVIDOR_ANTERIOR and CAJA_ANTERIOR are null or empty; in
        // that case settings are saved without a confirmation dialog.
        if (!pBasics.isNotNullAndEmpty(SERVIDOR_ANTERIOR) && !pBasics.isNotNullAndEmpty(CAJA_ANTERIOR)) changed = true;
        if (changed) {
            applySettings(new BooleanCallback() {
                @Override
                public void onResult2(boolean resultado) {
                    if (!resultado) return;
                    // ForceExit is posted to the main looper so the close action runs on the UI
                    // thread, whatever thread delivered the licensing result.
                    new Handler(context.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            ForceExit();
                        }
                    });
                }
            });
        } else {
            if (pBasics.isEquals(SERVIDOR_ANTERIOR,servidor) && pBasics.isEquals(CAJA_ANTERIOR,caja)) {
                if (cMainObject.INSTANCE.getCurrentPragma().isCli) {
                   String SERVER_URL = getServerUrl();
                    fpConfigData.setConfig("CAJA","ANDROIDSERVER",SERVER_URL);
                    cCommon.setURL(SERVER_URL);
                    cCommon.SyncKind = cCommon.SyncKindEnum.ANDROID;
                    TryToLicenseCli(new BooleanCallback() {
                        @Override
                        public void onResult2(boolean resultado) {
                            if (resultado) {
                                ForceExit();
                            }
                        }
                    });
                    return;
                } else {
                    ForceExit();
                }
            } else {
                // The fields differ from the stored values. Answering yes saves, licenses, offers
                // a sync and exits. Answering no exits without writing anything, so config keeps
                // the old pair.
                fpGatewayMessage ms = new fpGatewayMessage(context);
                ms.setKind(pEnum.MessageKind.Alert);
                ms.setMessage(com.selvorix.pos.cCommon.getLanguageString(R.string.Ha_cambiado_la_seleccion___Desea_guardar_los_cambios_));
                ms.setExtendedInfo("");
                ms.setTextNo("*SHOW*");
                ms.setOnDialogResult(new fpGatewayMessage.OnDialogResult() {
                    @Override
                    public void onResult(Object sender, Boolean value) {
                        if (value) {
                            new Handler(context.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    applySettings(new BooleanCallback() {
                                        @Override
                                        public void onResult2(boolean resultado) {
                                            // A false result from applySettings (licensing
                                            // refused) stops here and leaves the page open with
                                            // the new values already written to config.
                                            if (!resultado) return;

                                            // Either answer to the sync question ends in
                                            // ForceExit; only OK also starts SyncData.perform.
                                            pQuestion.RunNoModal(com.selvorix.pos.cCommon.getLanguageString(R.string.Informacion_al_usuario),
                                                    com.selvorix.pos.cCommon.getLanguageString("Main_Mensaje_Sincronizar"),
                                                    context,
                                                    com.selvorix.pos.cCommon.getLanguageString("Main_Sincronizar"),
                                                    com.selvorix.pos.cCommon.getLanguageString("Main_NoSincronizar"),
                                                    new pQuestion.OnDialogResult() {
                                                        @Override
                                                        public void onResult(Object sender, pQuestion.DialogResult value) {
                                                            new Handler(context.getMainLooper()).post(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    if (value == pQuestion.DialogResult.OK) {
                                                                        // The completion listener is empty and ForceExit
                                                                        // runs right after this call, so closing does not
                                                                        // wait for the sync to finish.
                                                                        SyncData.perform(true, true, true, new SyncData.ISyncData() {
                                                                            @Override
                                                                            public void completed(boolean sync) {
                                                                            }
                                                                        });
                                                                    }
                                                                    ForceExit();
                                                                }
                                                            });
                                                        }
                                                    }
                                            );

                                        }
                                    });
                                }
                            });
                        } else {
                            new Handler(context.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    ForceExit();
                                }
                            });
                        }
                    }
                });
                ms.RunNoModal();
            }

        }
    }

    /**
     * Single exit point used by every successful path of CanClose_inner.
     */
    public void ForceExit() {
        if (closeActions != null) {
            closeActions.onClose();
        }
    }

    /**
     * Called from viewInitialized, once the editors exist. It copies the stored server into
     * Edt_Servidor and SERVIDOR_ANTERIOR, then sets the caja editor and CAJA_ANTERIOR.
     */
    public final void loadSettings() {
        String _servidor = fpConfigData.getConfig("CAJA","ANDROIDSERVER");
        SERVIDOR_ANTERIOR = _servidor;
        getDataViewByIdNoCreate("main").EditorCollectionFindByName("Edt_Servidor").SetCurrentValue(_servidor);
        String _caja;
        // With no stored server the caja is forced to "02" and written to config at once. Example:
        // stored ANDROIDSERVER "" gives caja "02", and CAJA_ANTERIOR also becomes "02".
        if (!pBasics.isNotNullAndEmpty(SERVIDOR_ANTERIOR)) {
            _caja = "02";
            fpConfigData.setConfig("CAJA","CAJA",_caja);
        } else {
            _caja = fpConfigData.getConfig("CAJA","CAJA");
        }
        CAJA_ANTERIOR = _caja;
        getDataViewByIdNoCreate("main").EditorCollectionFindByName("Edt_Caja").SetCurrentValue(_caja);
    }

    public final void applySettings(final BooleanCallback callback) {
        String SERVER_URL = getServerUrl();
        fpConfigData.setConfig("CAJA","ANDROIDSERVER",SERVER_URL);
        cCommon.setURL(SERVER_URL);
        cCommon.SyncKind = cCommon.SyncKindEnum.ANDROID;
        String caja= pBasics.normalizeCaja((String)getDataViewByIdNoCreate("main").EditorCollectionFindByName("Edt_Caja").GetCurrentValue(),"02");
        // The result of normalizeCaja replaces the editor text so the field and config hold the
        // same value.
        getDataViewByIdNoCreate("main").EditorCollectionFindByName("Edt_Caja").SetCurrentValue(caja);
        fpConfigData.setConfig("CAJA","CAJA",caja);

        if (cMainObject.INSTANCE.getCurrentPragma().isCli) {
            TryToLicenseCli(new com.selvorix.pos.assist.aAndroidServer.BooleanCallback() {
                @Override
                public void onResult2(boolean resultado) {
                    if (callback != null) {
                        callback.onResult2(resultado);
                    }
                }
            });
        } else {
            if (callback != null) {
                callback.onResult2(true);
            }
        }
    }

    /**
     * Runs up to three server calls in sequence. isValid(hardwareId) returns true straight away on
     * success. Otherwise isFree is called: if no license is free, an alert is shown and false
     * follows. If one is free, addCli(hardwareId) runs; on success an info dialog is shown and a
     * sync may be offered before true; on failure an alert is shown and false follows. The busy
     * dialog is dismissed on each branch before its message or result.
     */
    public void TryToLicenseCli(final BooleanCallback callback) {
        // The hardware id is computed once and sent to both the validity check and the add
        // request, so both refer to the same device.
        String hardwareId = new pUniqueID(getContext()).getHardwareId();

        final Dialog busy = inoutBusy.show(context,true);
        cDBCli.cCommIsValid isValid = new cDBCli.cCommIsValid();
        isValid.setOnListener(new cDBCli.cCommIsValid.OnListener() {
            @Override
            public void onResult(syClientes.syResult result, boolean resultado) {
                // An already valid device returns true with no message, called directly from the
                // listener instead of being posted.
                if (resultado) {
                    if (busy != null) busy.dismiss();
                    if (callback != null) {
                        callback.onResult2(true);
                    }
                } else {
                    cDBCli.cCommIsFree isFree = new cDBCli.cCommIsFree();
                    isFree.setOnListener(new cDBCli.cCommIsFree.OnListener() {
                        @Override
                        public void onResult(syClientes.syResult result, boolean resultado) {
                            if (!resultado) {
                                if (busy != null) busy.dismiss();
                                fpGatewayMessage ms = new fpGatewayMessage(context);
                                ms.setKind(pEnum.MessageKind.Alert);
                                ms.setMessage(com.selvorix.pos.cCommon.getLanguageString(R.string.NO_FREE_LIC));
                                ms.setExtendedInfo("");
                                ms.setOnDialogResult(new fpGatewayMessage.OnDialogResult() {
                                    @Override
                                    public void onResult(Object sender, Boolean value) {
                                        // The callback gets false whichever button closes the
                                        // NO_FREE_LIC alert.
                                        if (callback != null) {
                                            callback.onResult2(false);
                                        }
                                    }
                                });
                                ms.RunNoModal();

                            } else {
                                // Reached only when the server reports a free license; addCli
                                // registers this hardware id.
                                cDBCli.cCommAddCli addCli = new cDBCli.cCommAddCli();
                                addCli.setOnListener(new cDBCli.cCommAddCli.OnListener() {
                                    @Override
                                    public void onResult(syClientes.syResult result, boolean resultado) {
                                        if (resultado) {
                                           if (busy != null) busy.dismiss();
                                            fpGatewayMessage ms = new fpGatewayMessage(context);
                                            ms.setKind(pEnum.MessageKind.Information);
                                            ms.setMessage(com.selvorix.pos.cCommon.getLanguageString(R.string.CLI_LICENSED_OK));
                                            ms.setExtendedInfo("");
                                            ms.setOnDialogResult(new fpGatewayMessage.OnDialogResult() {
                                                @Override
                                                public void onResult(Object sender, Boolean value) {
                                                    // The sync question appears only when both stored
                                                    // values were non-empty before this change;
                                                    // otherwise true is posted straight to the callback.
                                                    if (pBasics.isNotNullAndEmpty(SERVIDOR_ANTERIOR) && pBasics.isNotNullAndEmpty(CAJA_ANTERIOR)) {
                                                        new Handler(context.getMainLooper()).post(new Runnable() {
                                                            @Override
                                                            public void run() {

                                                                pQuestion.RunNoModal(com.selvorix.pos.cCommon.getLanguageString(R.string.Informacion_al_usuario),
                                                                        com.selvorix.pos.cCommon.getLanguageString("Main_Mensaje_Sincronizar"),
                                                                            context,
                                                                            com.selvorix.pos.cCommon.getLanguageString("Main_Sincronizar"),
                                                                            com.selvorix.pos.cCommon.getLanguageString("Main_NoSincronizar"),
                                                                            new pQuestion.OnDialogResult() {
                                                                        @Override
                                                                        public void onResult(Object sender, pQuestion.DialogResult value) {
                                                                            new Handler(context.getMainLooper()).post(new Runnable() {
                                                                                @Override
                                                                                public void run() {
                                                                                    if (value == pQuestion.DialogResult.OK) {
                                                                                        SyncData.perform(true, true, true, new SyncData.ISyncData() {
                                                                                            @Override
                                                                                            public void completed(boolean sync) {
                                                                                            }
                                                                                        });
                                                                                    }
                                                                                    // true is reported whether the user chose to sync or
                                                                                    // not; SyncData.perform is started and not awaited.
                                                                                    if (callback != null) {
                                                                                        callback.onResult2(true);
                                                                                    }

                                                                                }
                                                                            });
                                                                        }
                                                                    }
                                                                );

                                                            }
                                                        });
                                                    } else {
                                                        if (callback != null) {
                                                            new Handler(context.getMainLooper()).post(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    callback.onResult2(true);
                                                                }
                                                            });
                                                        }
                                                    }
                                                }
                                            });
                                            ms.RunNoModal();

                                        } else {
                                            // Registration failed; after the CLI_LICENSED_KO alert
                                            // is dismissed, false is posted to the main looper.
                                            if (busy != null) busy.dismiss();

                                            fpGatewayMessage ms = new fpGatewayMessage(context);
                                            ms.setKind(pEnum.MessageKind.Alert);
                                            ms.setMessage(com.selvorix.pos.cCommon.getLanguageString(R.string.CLI_LICENSED_KO));
                                            ms.setExtendedInfo("");
                                            ms.setOnDialogResult(new fpGatewayMessage.OnDialogResult() {
                                                @Override
                                                public void onResult(Object sender, Boolean value) {
                                                    new Handler(context.getMainLooper()).post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (callback != null) {
                                                                callback.onResult2(false);
                                                            }
                                                        }
                                                    });
                                                }
                                            });
                                            ms.RunNoModal();
                                        }
                                    }
                                });
                                // Each listener is attached before its execute call, so the result
                                // of that step cannot arrive before a handler exists.
                                addCli.execute(hardwareId);
                            }
                        }
                    });
                    isFree.execute();
                }
            }
        });
        // Starting point of the chain; the nested listeners above run only after this request
        // answers.
        isValid.execute(hardwareId);

    }

    /**
     * Always returns false to the caller. The real close happens later through ForceExit once the
     * asynchronous checks succeed. Empty fields or a caja outside 01–99 show an alert and stop
     * before any network call.
     */
    @Override
    public Boolean canClose() {
        String servidor = (String)getDataViewByIdNoCreate("main").EditorCollectionFindByName("Edt_Servidor").GetCurrentValue();
        String caja = (String)getDataViewByIdNoCreate("main").EditorCollectionFindByName("Edt_Caja").GetCurrentValue();
        if (!pBasics.isNotNullAndEmpty(servidor)||!pBasics.isNotNullAndEmpty(caja)) {
            MessageDialogs.showAlert(new fpGatewayMessage(context),pEnum.MessageKind.Alert,R.string.Debe_rellenar_todos_los_campos_antes_de_poder_continuar_,"");
            return false;
        }
        // Example: "7" or " 05 " passes, while "0", "100" and "A1" fail and show the range alert.
        if (!isValidCajaValue(caja)) {
            MessageDialogs.showAlert(new fpGatewayMessage(context),pEnum.MessageKind.Alert,R.string.El_campo_caja_ha_de_contener_un_valor_numerico_entre_01_y_99_,"");
            return false;
        }

        // Maps each ValidationResult to an alert, except Success, which goes on to check that the
        // caja is free on the server.
        validateServer(new ValidationCallback() {
            @Override
            public void onValidated(ValidationResult result) {
                 switch (result) {
                     case Success:
                         // Comprobamos que la caja está libre en el servidor
                         CajaChecker checker = new CajaChecker();
                         // CajaChecker reports true when the server answered with something other
                         // than null or "KO".
                         checker.setListener(new FinishedListener() {
                             @Override
                             public void onFinished(boolean existe) {
                                 if (existe) { // La caja está libre
                                     CanClose_inner();
                                 } else { // La caja ya está tomada
                                     // The caja is reported as taken. The alert lets the user
                                     // continue anyway, and a positive answer still runs
                                     // CanClose_inner; any other answer keeps the page open.
                                     fpGatewayMessage ms = new fpGatewayMessage(context);
                                     ms.setKind(pEnum.MessageKind.Alert);
                                     ms.setMessage(com.selvorix.pos.cCommon.getLanguageString(R.string.Caja_En_Uso));
                                     ms.setExtendedInfo("");
                                     ms.setTextNo("*SHOW*");
                                     ms.setOnDialogResult(new fpGatewayMessage.OnDialogResult() {
                                         @Override
                                         public void onResult(Object sender, Boolean value) {
                                             if (value) {
                                                 CanClose_inner();
                                             }
                                         }
                                     });
                                     ms.RunNoModal();
                                 }
                             }
                         });
                         // The caja is read again from the editor at this point, after server
                         // validation, so the checker sees the current field value.
                         checker.checkFreeCaja((String)getDataViewByIdNoCreate("main").EditorCollectionFindByName("Edt_Caja").GetCurrentValue());
                         break;
                     case IsCore:
                         MessageDialogs.showAlert(new fpGatewayMessage(context),pEnum.MessageKind.Alert,R.string.SERVER_IS_CORE,"");
                         break;
                     case ServerError:
                         MessageDialogs.showAlert(new fpGatewayMessage(context),pEnum.MessageKind.Alert,R.string.SERVER_CONNECTION_ERROR,"");
                         break;
                     case CoreParametersMismatch:
                         MessageDialogs.showAlert(new fpGatewayMessage(context),pEnum.MessageKind.Alert,R.string.SERVER_CORE_PROPERTIES_MISMATCH,"");
                         break;
                     case NoCore:
                         MessageDialogs.showAlert(new fpGatewayMessage(context),pEnum.MessageKind.Alert,R.string.SERVER_NO_CORE,"");
                         break;
                 }
            }
        });

        return false;
    }

    /**
     * After the base close, the page views are detached and pageContainer is cleared; the null
     * check makes a repeated call harmless.
     */
    public void close() {
        super.close();
        if (pageContainer != null) {
            pageContainer.removeAllViews();
            pageContainer.removeAllViewsInLayout();
            pageContainer = null;
        }
    }

    protected fpGatewayEditGridView editGridView;

    /**
     * Runs after createFields has built the editors, which loadSettings looks up with the NoCreate
     * accessor.
     */
    @Override
    public void viewInitialized() {
        loadSettings();
    }

    /**
     * Builds five editors in the "main" view: an info label, the server edit with its discovery
     * button, and the caja edit with its proposal button. The two buttons get their click handlers
     * after creation.
     */
    @Override
    public void createFields() {

        addEditor("main",
                pEnum.EditorKindEnum.Label,
                "Lbl_",
                null,
                50,
                90,
                -1,
                -2,
                com.selvorix.pos.cCommon.getLanguageString(R.string.INFOANDROIDSERVER),
                null,
                true,
                "",
                0
        );

        addEditor("main",
                pEnum.EditorKindEnum.Edit,
                "Edt_Servidor",
                null,
                50,
                130,
                200,
                65,
                com.selvorix.pos.cCommon.getLanguageString(R.string.Servidor_de_BBDD_),
                null,
                "DM_NOMBRE_60",
                0
        );

        addEditor("main",
                pEnum.EditorKindEnum.Button,
                "Bt_Servidor",
                null,
                51,
                130,
                250,
                65,
                com.selvorix.pos.cCommon.getLanguageString(R.string.List_Android_Servers),
                null,
                "DM_NOMBRE_60",
                0);

        addEditor("main",
                pEnum.EditorKindEnum.Edit,
                "Edt_Caja",
                null,
                50,
                150,
                200,
                65,
                com.selvorix.pos.cCommon.getLanguageString(R.string.codigo_de_caja),
                null,
                "DM_NOMBRE_60",
                0
        );

        addEditor("main",
                pEnum.EditorKindEnum.Button,
                "Bt_Caja",
                null,
                51,
                150,
                250,
                65,
                com.selvorix.pos.cCommon.getLanguageString(R.string.Get_Proposed_Caja),
                null,
                "DM_NOMBRE_60",
                0);


        getDataViewById("main").EditorCollectionFindByName("Lbl_").setLabelClass("CENTER");

        getDataViewById("main").EditorCollectionFindByName("Bt_Servidor").setOnControlClickListener(
                new fpEditor.OnEditorControlClickListener() {
                    @Override
                    public void onClick(Object sender, fpEditor editor) {
                        // A new task is made on every click because an AsyncTask instance can be
                        // executed only once.
                        serverSearchTask = new ServerBroadcastTask();
                        serverSearchTask.execute();
                    }
                }
        );
        getDataViewById("main").EditorCollectionFindByName("Bt_Caja").setOnControlClickListener(
                new fpEditor.OnEditorControlClickListener() {
                    @Override
                    public void onClick(Object sender, fpEditor editor) {
                        // Each click creates its own fetcher with its own wait dialog.
                        CajaFetcher fetcher = new CajaFetcher();
                        fetcher.fetchFreeCaja();
                    }
                }
        );

    }

    public LinearLayout pageContainer;
    /**
     * Creates the page inside appRef and locates the body view by R.id.assistpagebody. The
     * localized title becomes the card caption that the constructor later passes to SetTitle.
     */
    public void instantiatePage(LinearLayout appRef, int title) {
        pageContainer = createPage(appRef, title);
        viewRoot = pageContainer.findViewById(R.id.assistpagebody);
        setCardCaption(com.selvorix.pos.cCommon.getLanguageString(title));
    }

    // Busca servidores Android escuchando sus anuncios UDP en la red local
    public class ServerBroadcastTask extends AsyncTask<Void, String, String> {
        /**
         * Set when the user taps a list entry; doInBackground returns it, so onPostExecute
         * receives the last tapped entry, or null if none was tapped.
         */
        public String selectedServer;
        public DatagramSocket socket;
        /**
         * Packets whose source equals this address are skipped in doInBackground, so the device
         * does not list its own announcements.
         */
        public InetAddress localAddress;
        /**
         * Backing list for serverAdapter; index 0 holds the waiting placeholder until the first
         * server is found and replaces it.
         */
        public List<String> servers;
        public Dialog waitDialog;
        public View dialogView;
        public ArrayAdapter<String> serverAdapter;

        public String tag = "BroadcastListener";
        /**
         * Loop flag for doInBackground; stop clears it and the loop exits after the current
         * receive returns.
         */
        public boolean running = true;
        public int port = 55128;
        public int bufferSize = 1024;
        /**
         * Receive timeout in milliseconds, so a blocked receive wakes at least once a second to
         * recheck running.
         */
        public int timeout = 1000;
        /**
         * Pause after each matching packet, taken on the background thread before the next
         * receive.
         */
        public long sleepMillis = 1000;

        /**
         * A packet counts as a server announcement only if its whole decoded text equals this
         * value exactly.
         */
        public String expectedReply = "SelvoRix/Server";

        /**
         * Runs on the UI thread before doInBackground. The socket is opened first, then the dialog
         * is built over servers and shown after the placeholder is added to that same list.
         */
        @Override
        public void onPreExecute() {
            setUpSocket();
            waitDialog = createServerDialog();
            showWaitingDialog();
        }

        @Override
        public void onProgressUpdate(String... values) {
            if (values[0].equals("on")) {
                String text = values[2].substring(1, values[2].length());

                // A server already listed is not added again, so repeated announcements from one
                // host keep a single entry.
                if (!servers.contains(text)) {
                    if (servers.get(0).toString().equals(com.selvorix.pos.cCommon.getLanguageString(R.string.waiting_servers)))
                        servers.set(0, text);
                    else
                        servers.add(text);

                    // The dialog is rebuilt instead of notifying the adapter, so the list shows
                    // the new entry; the rebuild happens only while the dialog is visible.
                    if (waitDialog.isShowing())
                        refreshDialog();
                }
            }
        }

        @Override
        public void onPostExecute(String s) {
            closeSocket();
            if (s != null) {
                if (!s.equals(com.selvorix.pos.cCommon.getLanguageString(R.string.waiting_servers))) {
                    inoutToast.ShowInformationToast(s);
                    getDataViewById("main").EditorCollectionFindByName("Edt_Servidor").SetCurrentValue(s + "/");
                }
            }
        }

        /**
         * Receives into one reused buffer until running is false. Each packet carries its own
         * length, so leftover bytes from an earlier, longer packet are not read. Timeouts are
         * swallowed so the loop simply rechecks running, and other IO errors are only logged.
         */
        @Override
        public String doInBackground(Void... params) {
            byte[] receiveData = new byte[bufferSize];

            while (isRunning()) {
                try {
                    DatagramPacket receivePacket = new DatagramPacket(receiveData, receiveData.length);

                    socket.receive(receivePacket);

                    if (!receivePacket.getAddress().equals(localAddress))
                        handlePacket(receivePacket);

                    // Cancelling the task closes the socket and clears running, which ends the
                    // loop.
                    if (isCancelled())
                        closeSocket();

                } catch (SocketTimeoutException s) {

                } catch (IOException e) {
                    if (psCommon.INSTANCE.isExtendedLog())
                        Log.e(tag, "Couldn't receive packet", e);
                }
            }

            return selectedServer;
        }

        /**
         * servers is created before the socket, so the dialog always has a list. Any socket
         * failure calls stop, and doInBackground then returns at once without touching the socket.
         */
        public final void setUpSocket() {
            try {
                servers = new ArrayList<>();
                localAddress = findLocalAddress();
                // Binds the fixed port with broadcast enabled and the one-second timeout set
                // below.
                socket = new DatagramSocket(port);
                socket.setBroadcast(true);
                socket.setSoTimeout(timeout);
                servers = new ArrayList<>();
            } catch (SocketException e) {
                if (psCommon.INSTANCE.isExtendedLog())
                    Log.e(tag, "Couldn't set socket timeout", e);
                stop();
            } catch (IOException e) {
                if (psCommon.INSTANCE.isExtendedLog())
                    Log.e(tag, "Couldn't create socket", e);
                stop();
            }
        }

        /**
         * Returns the first non-loopback address in interface enumeration order, which may be IPv4
         * or IPv6. Returns null when none exists or enumeration fails; equals(null) is then false,
         * so every packet is handled.
         */
        public final InetAddress findLocalAddress() throws IOException {
            try {
                for (Enumeration<NetworkInterface> enNetI = NetworkInterface.getNetworkInterfaces(); enNetI.hasMoreElements(); ) {
                    NetworkInterface netI = enNetI.nextElement();
                    for (Enumeration<InetAddress> enumIpAddr = netI.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        if (!inetAddress.isLoopbackAddress())
                            return inetAddress;
                    }
                }
            } catch (SocketException ex) {
                if (psCommon.INSTANCE.isExtendedLog())
                    Log.e(tag, ex.toString());
            }

            return null;
        }

        /**
         * Safe to call more than once thanks to the isClosed check; it also stops the receive
         * loop.
         */
        public final void closeSocket() {
            if (socket != null && !socket.isClosed())
                socket.close();

            stop();
        }

        /**
         * The placeholder is added as the only entry, since servers is still empty here;
         * onProgressUpdate relies on finding it at index 0.
         */
        public final void showWaitingDialog() {
            servers.add(com.selvorix.pos.cCommon.getLanguageString(R.string.waiting_servers));
            waitDialog.show();
        }

        public final boolean isExpectedReply(String text) {
            return text.equals(expectedReply);
        }

        /**
         * Replaces the shown dialog with a fresh one built over the current servers list and shows
         * it.
         */
        public final void refreshDialog() {
            waitDialog.dismiss();
            waitDialog = createServerDialog();
            waitDialog.show();
        }

        /**
         * Decodes only the received length with the platform default charset. A match publishes
         * "on" with the text and sender address, then sleeps sleepMillis, which delays the next
         * receive, and then publishes "off".
         */
        public final void handlePacket(DatagramPacket receivePacket) {
            try {
                String text = new String(receivePacket.getData(), 0, receivePacket.getLength());
                if (isExpectedReply(text)) {
                    publishProgress("on", text, receivePacket.getAddress().toString());
                    Thread.sleep(sleepMillis);
                    publishProgress("off");
                }
            } catch (InterruptedException exc1) {
                if (psCommon.INSTANCE.isExtendedLog())
                    Log.e(tag, "Couldn't sleep the thread", exc1);
            }
        }

        /**
         * Builds a non-cancelable single-choice dialog over servers and stores the inflated title
         * view in dialogView. Cancel stops the loop and closes the dialog. Tapping a real server
         * records it, stops the loop and closes the dialog, so doInBackground returns within one
         * timeout and onPostExecute fills the field.
         */
        public final Dialog createServerDialog() {
            serverAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, servers);

            AlertDialog.Builder builder = new AlertDialog.Builder(context, psCommon.currentPragma.getDialogStyle())
                    .setCustomTitle(dialogView = ((Activity) context).getLayoutInflater().inflate(R.layout.select_server_title, null))
                    .setCancelable(false)
                    .setNegativeButton(com.selvorix.pos.cCommon.getLanguageString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            stop();
                            waitDialog.dismiss();
                        }
                    })
                    .setSingleChoiceItems(serverAdapter, -1, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            selectedServer = serverAdapter.getItem(which);
                            // Tapping the placeholder records it but keeps listening;
                            // onPostExecute ignores it if it is still the selection at the end.
                            if (!selectedServer.equals(com.selvorix.pos.cCommon.getLanguageString(R.string.waiting_servers))) {
                                stop();
                                waitDialog.dismiss();
                            }
                        }
                    });

            return builder.create();
        }

        public boolean isRunning() {
            return running;
        }

        public void stop() {
            running = false;
        }
    }

    public void createActions() {
    }

    /**
     * Toolbar, data connection, filter bar and footer bar hooks add nothing; the page uses only
     * the editors from createFields.
     */
    @Override
    public void createToolBar() {
    }

    @Override
    public void createDataConnection() {
    }

    @Override
    public void createFilterBar() {
    }

    @Override
    public void createFooterBar() {
    }

    /**
     * Carries the outcome of applySettings and TryToLicenseCli; true means licensing succeeded or
     * was not needed.
     */
    public interface BooleanCallback {
        void onResult2(boolean resultado);
    }

    public interface OnCloseActions {
        void onClose();
    }

    /**
     * Must be called before the user tries to close, because ForceExit does nothing while no
     * actions are set.
     */
    public void setOnCloseActions(OnCloseActions actions) {
        closeActions = actions;
    }

    /**
     * Null or empty fails at once. Otherwise the trimmed text must parse as an integer from 1 to
     * 99, so "07" passes and "7.0" fails because parseInt throws.
     */
    public boolean isValidCajaValue(String caja) {
        if (!pBasics.isNotNullAndEmpty(caja)) return false;

        boolean valid = true;

        try {
            int caja_index = Integer.parseInt(caja.trim());
            if (!(caja_index >= 1 && caja_index <= 99)) valid = false;
        } catch (Exception ignored) {
            valid = false;
        }

        return valid;
    }

    /**
     * Outcome of validateServer; only Success lets canClose go on to the caja check.
     */
    public enum ValidationResult {
        Success,
        NoCore,
        CoreParametersMismatch,
        IsCore,
        ServerError
    }

    /**
     * Shows a non-cancelable wait dialog, strips one trailing slash from the server field and asks
     * whether the server is core. Core server with core license: the three upgrade flags are
     * compared, giving Success or CoreParametersMismatch. Core server without core license gives
     * IsCore. Non-core server with core license gives NoCore. Non-core server without core license
     * gives Success. A failed request gives ServerError. Each branch dismisses the dialog before
     * the callback.
     */
    public final void validateServer(final ValidationCallback callback) {
        final Dialog alert = new AlertDialog.Builder(context, psCommon.currentPragma.getDialogStyle())
                .setCustomTitle(((Activity) context).getLayoutInflater().inflate(R.layout.select_caja_title, null))
                .setCancelable(false)
                .create();
        alert.show();
        String URL = (String)getDataViewByIdNoCreate("main").EditorCollectionFindByName("Edt_Servidor").GetCurrentValue();

        if (URL != null && URL.length()>0) {
            URL = URL.trim();
            if ("/".equals(URL.substring(URL.length() - 1))) URL = URL.substring(0, URL.length() - 1);
        }

        final String url = URL;

        RestfulServerGetIsCore get = new RestfulServerGetIsCore(url);
        get.setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onFinished(Object context, cRestfulBase.RequestResultStatus requestResultStatus, Object result) {
                if (requestResultStatus == cRestfulBase.RequestResultStatus.Successful) {
                    boolean isCore = ((SimpleResult)result).result;
                    if (isCore) { // Servidor CORE
                        if (cLicenseManager.isLicenseCore()) { // Pragma CORE
                            RestfulServerGetCoreProperties coreProperties = new RestfulServerGetCoreProperties(url);
                            coreProperties.setRequestCallback(new cRestfulBase.RequestCallback() {
                                @Override
                                public void onFinished(Object context, cRestfulBase.RequestResultStatus requestResultStatus, Object result) {
                                    if (requestResultStatus == cRestfulBase.RequestResultStatus.Successful) {
                                        String properties = ((SimpleResult)result).resultText;
                                        // All three flags must match. Example: with database and
                                        // stocks equal but advanced differing, coreStatus ends
                                        // false and the result is CoreParametersMismatch.
                                        boolean coreStatus = cLicenseManager.isCoreDatabaseUpgrade() == Version.Companion.isCoreDatabaseUpgrade(properties);
                                        coreStatus = coreStatus && (cLicenseManager.isCoreAdvancedUpgrade() == Version.Companion.isCoreAdvancesUpgrade(properties));
                                        coreStatus = coreStatus && (cLicenseManager.isCoreStocksUpgrade() == Version.Companion.isCoreStocksUpgrade(properties));

                                        if (coreStatus) {
                                            alert.dismiss();
                                            if (callback != null) callback.onValidated(ValidationResult.Success);

                                        } else {
                                            alert.dismiss();
                                            if (callback != null) callback.onValidated(ValidationResult.CoreParametersMismatch);
                                        }

                                    } else {
                                        alert.dismiss();
                                        if (callback != null) callback.onValidated(ValidationResult.ServerError);
                                    }
                                }

                                @Override
                                public void onStep(String txt) {

                                }
                            });
                            coreProperties.run();

                        } else { // Pragma no CORE
                            alert.dismiss();
                            if (callback != null) callback.onValidated(ValidationResult.IsCore);
                        }
                    } else { // Servidor no CORE
                        if (cLicenseManager.isLicenseCore()) { // Pragma CORE
                            alert.dismiss();
                            if (callback != null) callback.onValidated(ValidationResult.NoCore);
                        } else { // Pragma no CORE
                            alert.dismiss();
                            if (callback != null) callback.onValidated(ValidationResult.Success);
                        }
                    }
                } else {
                    alert.dismiss();
                    if (callback != null) callback.onValidated(ValidationResult.ServerError);
                }
            }

            @Override
            public void onStep(String txt) {
            }
        });
        // The request starts only after its callback is set, so the result always has a handler.
        get.run();
    }

    public interface ValidationCallback {
        void onValidated(ValidationResult result);
    }

    /**
     * Asks the server for a free caja, passing "00" and the current license, and fills Edt_Caja
     * with the answer. A null or "KO" answer shows an error toast instead.
     */
    public class CajaFetcher {
        public String listenerName = "CajaListener";
        public View view;
        public Dialog dialog;
        public boolean active = true;

        public void fetchFreeCaja() {
            showDialog();

            // getServerUrl adds a trailing slash that the next lines strip again, so "h" and "h/"
            // both become "h".
            String URL = getServerUrl();
            if (URL != null && URL.length()>0) {
                URL = URL.trim();
                if ("/".equals(URL.substring(URL.length() - 1))) URL = URL.substring(0, URL.length() - 1);
            }

            // Sync kind is set to ANDROID before the request, as applySettings does for its own
            // calls.
            cCommon.SyncKind = cCommon.SyncKindEnum.ANDROID;
            syVersion.getFreeCaja(URL, cLicenseManager.getLicense(), "00", new syVersion.IGetFreeCaja() {
                @Override
                public void completed(final String freeCaja) {
                    // Dismissing the dialog and writing the editor are posted to the main looper
                    // because the completion may arrive on another thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            if (freeCaja != null && !pBasics.isEquals("KO",freeCaja)) {
                                inoutToast.ShowInformationToast(com.selvorix.pos.cCommon.getLanguageString("Get_Caja_OK") + " " + freeCaja);
                                getDataViewById("main").EditorCollectionFindByName("Edt_Caja").SetCurrentValue(freeCaja);
                            }
                            else {
                                inoutToast.ShowInformationToast(com.selvorix.pos.cCommon.getLanguageString("Get_Caja_Error"));
                            }
                        }
                    });

                }
            });
        }

        public final void showDialog() {
            dialog = createDialog();
            dialog.show();
        }

        public boolean isActive() {
            return active;
        }

        public final Dialog createDialog() {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, psCommon.currentPragma.getDialogStyle())
                    .setCustomTitle(view = ((Activity)context).getLayoutInflater().inflate(R.layout.select_caja_title, null))
                    .setCancelable(false);

            return (Dialog) builder.create();
        }

        public void stop() {
            active = false;
        }
    }

    /**
     * Asks the server about the caja typed by the user and reports through finishedListener. true
     * means a non-null answer other than "KO", false means null or "KO". The listener must be set
     * before checkFreeCaja, as canClose does.
     */
    public class CajaChecker {
        public String listenerName = "CajaListener";
        public View view;
        public Dialog dialog;
        public boolean active = true;
        public FinishedListener finishedListener;

        public void checkFreeCaja(String caja) {
            showDialog();

            // Reads the raw server field and strips one trailing slash; the same URL form is used
            // by validateServer.
            String URL = (String)getDataViewByIdNoCreate("main").EditorCollectionFindByName("Edt_Servidor").GetCurrentValue();
            if (URL != null && URL.length()>0) {
                URL = URL.trim();
                if ("/".equals(URL.substring(URL.length() - 1))) URL = URL.substring(0, URL.length() - 1);
            }

            syVersion.getFreeCaja(URL, cLicenseManager.getLicense(), caja, new syVersion.IGetFreeCaja() {
                @Override
                public void completed(final String freeCaja) {
                    // Posted to the main looper so the dialog dismissal and the listener, which
                    // may open dialogs, run on the UI thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            if (freeCaja != null && !pBasics.isEquals("KO",freeCaja)) {
                                if (finishedListener != null) finishedListener.onFinished(true); // Caja libre
                            }
                            else { // KO
                                if (finishedListener != null) finishedListener.onFinished(false); // Caja ocupada
                            }
                        }
                    });
                }
            });
        }

        public final void showDialog() {
            dialog = createDialog();
            dialog.show();
        }

        public boolean isActive() {
            return active;
        }

        public void setListener(FinishedListener listener) {
            finishedListener = listener;
        }

        public final Dialog createDialog() {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, psCommon.currentPragma.getDialogStyle())
                    .setCustomTitle(view = ((Activity)context).getLayoutInflater().inflate(R.layout.select_caja_title, null))
                    .setCancelable(false);

            return (Dialog) builder.create();
        }

        public void stop() {
            active = false;
        }
    }

    /**
     * Reports the CajaChecker result, where true means the server accepted the caja.
     */
    public interface FinishedListener {
        void onFinished(boolean result);

    }

    /**
     * Trims the server field and makes sure it ends in exactly one added slash: "  host:8080 "
     * becomes "host:8080/", and "host/" stays as it is. Null or empty text is returned unchanged.
     */
    public final String getServerUrl() {
        String URL = (String)getDataViewByIdNoCreate("main").EditorCollectionFindByName("Edt_Servidor").GetCurrentValue();
        if (URL != null && URL.length()>0) {
            URL = URL.trim();
            if (!"/".equals(URL.substring(URL.length() - 1))) URL+="/";
        }
        return URL;
    }

}
