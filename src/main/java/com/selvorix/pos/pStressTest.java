/*
 * Provides an Android screen for exercising the point-of-sale back end by hand and under load. Its
 * buttons start cloud tasks: resetting the parameter sync time, syncing regions, overwriting
 * session tokens, fetching pending orders, and emailing a listing of the files under external
 * storage. doStuff first creates a set of tickets one after another, each started from the
 * previous one's callback and filled with fixed sample data. It then saves howMany tickets in
 * batches of twenty, and the shared counter fields drive both the progress labels and the start of
 * each next batch. doStuffPreview renders sample tickets into a preview panel every five seconds,
 * and Back or the Continuar action closes the screen.
 */
package com.selvorix.pos;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pExternalStorage;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.forms.inoutToast;
import com.selvorix.base.components.fpActionBar;
import com.selvorix.base.components.printerlib.TemplateManager;
import com.selvorix.base.data.database.fpGenericCommon;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.process.GetPendingOrders;
import com.selvorix.devices.printers.cDriverCITAQV1;
import com.selvorix.devices.printers.cDriverGraphicCITAQV1;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.cZReport;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.persistence.sdTicketDto;
import com.selvorix.pos.commons.persistence.sdTicketLine;
import com.selvorix.pos.commons.persistence.sdTicketLineTax;
import com.selvorix.pos.commons.syncro.syTickets;
import com.selvorix.pos.components.cTicketPreview;
import com.selvorix.pos.database.cDBAllergens;
import com.selvorix.pos.database.cDBRegionsProperties;
import com.selvorix.pos.database.cDBTicket;
import com.selvorix.pos.themes.api.cInterface;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class pStressTest extends cGenericActivity {

    public Context activityContext;

    public fpActionBar screenActionBar = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // TAG and activityContext are assigned before super.onCreate, and SetActions builds the
        // action bar from activityContext, so that field must be set before SetActions runs.
        TAG = pStressTest.class.getName();

        activityContext = this;
        super.onCreate(savedInstanceState);

        SetTitle(R.string.logindeusuario);

        // The screen layout is created first so the buttons looked up in setScreenView exist; the
        // action bar is then built and filled.
        setScreenView();
        SetActionBar();
        SetActions();

        ActivateSync();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void menuCreated() {
    }

    public void finishActivity() {
        finish();
    }

    /**
     * Marks the setup link as established only when the cloud is configured and the setup module
     * is enabled; otherwise the flag is left as it was.
     */
    public void ActivateSync() {
        if ((cCloudCommon.isConfigured()) && (fpConfigData.isSetupModuleEnabled())) {
            cCloudCommon.setSetupLinkEstablished(true);
        }
    }

    public void SetActions() {
        fpActionBar act = new fpActionBar(activityContext);

        screenActionBar = act;

        screenActionBar.ActivityMenu = ActivityMenu;
        screenActionBar.DrawerMenu = DrawerMenu;
        screenActionBar.setParentView(layoutActionsPDA);
        // Registers a single action whose code "Continuar" is matched case-insensitively by
        // doAction, which closes the screen.
        screenActionBar.setActionBarKind(fpActionBar.gsActionBarKindEnum.Anchored);

        screenActionBar.AddAction(CreateAction("Continuar", cCommon.getLanguageString(R.string.Continuar),"aa_continuar"));

        screenActionBar.CreateVisualComponent();
        screenActionBar.Show();
    }

    /**
     * Swallows the Back key press on ACTION_DOWN and closes the screen on ACTION_UP, so the
     * superclass never sees either Back event; all other keys pass through.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finishActivity();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void doAction(fpAction pAction) {
        if (pAction.getCode().equalsIgnoreCase("continuar")) {
            finish();
        }
    }

    public static void syncRegions(View v) {
        // Starts a region-properties sync with true as the first argument; the completion callback
        // is empty, so this screen reports neither the result nor the end of the sync.
        cDBRegionsProperties.sync(true, new cDBRegionsProperties.iSyncCallback() {
            @Override
            public void finished() {

            }
        });
    }

    public static void fetchPendingOrders(View v) {
        GetPendingOrders.getPendingOrders();
    }

    /**
     * Sets the last cloud parameter sync time to the current moment.
     */
    public static void resetCloudSyncTime() {
        cCommon.LastCloudParametersSync = new Date();
    }

    public static void sendXReportToCloud(View v) {
        cZReport.SendXReportToCloud();
    }

    public static void syncAllergens() {
        cDBAllergens.sync(true, new cDBAllergens.iSyncCallback() {
            @Override
            public void finished() {

            }
        });
    }

    /**
     * Overwrites both the session and login tokens with the literal "1".
     */
    public static void clearSessionTokens(View v) {
        cCloudCommon.setSessionToken("1");
        cCloudCommon.setLoginToken("1");
    }

    private void setScreenView() {

        createContent(R.layout.stresstest, "Testing");

        Display display;
        LinearLayout layout;
        WindowManager windowManager;

        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();

        Configuration config = getResources().getConfiguration();
        int rotation = config.orientation;

        layout = (LinearLayout) this.findViewById(R.id.layoutmainstresstest);
        layout.setBackgroundColor(0xFF000080);

        if ((rotation == Surface.ROTATION_90) || (rotation == Surface.ROTATION_270))
            layout.setBackgroundDrawable(cInterface.getDrawableElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"background_main_landscape",""));
        else
            layout.setBackgroundDrawable(cInterface.getDrawableElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"background_main",""));

        Button b = (Button)findViewById(R.id.cloudGo);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetCloudSyncTime();
            }
        });

        b = (Button)findViewById(R.id.syncGo);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pStressTest.syncRegions(v);
            }
        });

        b = (Button)findViewById(R.id.clearTokens);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pStressTest.clearSessionTokens(v);
            }
        });

        b = (Button)findViewById(R.id.processOrders);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pStressTest.fetchPendingOrders(v);
            }
        });

        b = (Button)findViewById(R.id.sendDirectoryList);
        // The directory-listing button collects every file path under external storage and emails
        // the list; see CollectFileStruct.
        b.setOnClickListener(v -> CollectFileStruct());
    }

    /**
     * stressRound, completedCount and failedCount are reset together when a save run starts; the
     * save callbacks increment the last two, and their sum decides when the next batch starts and
     * when the run is reported finished.
     */
    public int stressRound;
    public int completedCount;
    public int failedCount;
    /**
     * batchSize and randomRange are public but are set back to 20 inside doStuffInside and
     * doStuff, so outside changes do not carry into a run.
     */
    public int batchSize = 20;
    public int randomRange = 20;
    /**
     * Filled slot by slot as each created ticket arrives; its length is the requested count given
     * to getSimulatedTicket.
     */
    public sdTicket[] simulatedTickets = null;

    public static sdTicket[] getSimulatedTickets(pStressTest activity) {return activity.simulatedTickets;}

    /**
     * Returns the date moved forward by exactly one second, using Calendar.SECOND with an amount
     * of 1.
     */
    public static Date addSecondsToDate(Date date) {
        return com.selvorix.base.common.DateAdder.add(date, Calendar.SECOND, 1);
    }

    public interface ITicketCreated {
        void onFinish(sdTicket[] tickets);
        void onError();
    }

    protected cTicketPreview ticketPreview;

    /**
     * Allocates the result array, then starts the chained creation at index 0. The inner callback
     * ignores the array it receives, which is null, and hands the caller the simulatedTickets
     * field instead. The inner onError is empty, so a failed creation ends the chain without
     * calling the caller's listener.
     */
    public void getSimulatedTicket(String pZona, String pPuesto, int pHowMany, ITicketCreated listener) {
        simulatedTickets = new sdTicket[pHowMany];

        getSimulatedTicketInternal(pZona, pPuesto, 0, pHowMany , new ITicketCreated() {
            @Override
            public void onFinish(sdTicket[] tickets) {
                if (listener != null)
                    listener.onFinish(getSimulatedTickets(pStressTest.this));
            }

            @Override
            public void onError() {

            }
        });
    }

    /**
     * Creates one ticket asynchronously for the given zone and seat in the configured cash
     * register, with tariff 1 and the current training flag. On success it fills the ticket,
     * stores it at index, and starts the next index from inside the callback, so creations run
     * strictly one after another. For example, with count 3 the tickets are created for indexes 0,
     * 1 and 2, and onFinish(null) is called after index 2. Any status other than syOK calls
     * onError and stops the chain.
     */
    public void getSimulatedTicketInternal(String pZona, String pPuesto, int index, int count, ITicketCreated listener) {
        String Caja = fpConfigData.getConfig("CAJA", "CAJA");

        cDBTicket.cCommCreateTicket cc1 = new cDBTicket.cCommCreateTicket();
        cDBTicket.cCommCreateTicketData cc2 = new cDBTicket.cCommCreateTicketData();

        cc2.TRAINING = cMainObject.INSTANCE.getTRAINING();
        cc2.ZONA = pZona;
        cc2.PUESTO = pPuesto;
        cc2.TARIFA = "1";
        cc2.CAJA = Caja;

        cc1.setOnNewTicketListener(new cDBTicket.cCommCreateTicket.OnNewTicketListener() {
            @Override
            public void onNewTicketCreated(syTickets.syResult status, sdTicket pTicket) {
                switch (status) {
                    case syOK:
                        fillTicketData(pTicket);
                        simulatedTickets[index] = pTicket;
                        if (index < count - 1) {
                            getSimulatedTicketInternal(pZona, pPuesto, index + 1, count, listener);
                        } else {
                            if (listener != null) listener.onFinish(null);
                        }

                        break;
                    default:
                        if (listener != null) listener.onError();
                        break;

                }
            }
        });

        cc1.execute(cc2);
    }

    /**
     * Creates randomRange (20) tickets with an empty zone and seat. Only after all of them exist
     * does it reset the counters and start saving from batch 0, so each save run begins with fresh
     * counts.
     */
    public void doStuff(int howMany) {
        randomRange = 20;
        getSimulatedTicket("","", randomRange, new ITicketCreated() {
            @Override
            public void onFinish(sdTicket[] tickets) {
                stressRound = howMany;
                completedCount = 0;
                failedCount = 0;
                doStuffInside(tickets,howMany,0);
            }

            @Override
            public void onError() {

            }
        });
    }

    public void doStuffTicketList(int howMany) {
        doStuffTicketListInside(howMany,0);
    }

    public void doStuffTicketListInside(int howMany, int i) {

    }

    /**
     * Launches the saves for one batch, covering ticket numbers from batch*20 up to (batch+1)*20,
     * with the upper limit capped at howMany. Tickets are taken at n-desde, so every batch reuses
     * the same twenty created tickets. For example, with howMany 45, batch 0 launches 0 to 19,
     * batch 1 launches 20 to 39, and batch 2 launches 40 to 44.
     */
    public void doStuffInside(sdTicket[] tickets, int howMany, int batch) {
        batchSize = 20;
        int desde = (batchSize*batch);
        int hasta = (batchSize*(batch+1));

        if (hasta > howMany)
            hasta = howMany;

        for (int n = desde; n<hasta; n++) {

            cDBTicket.cCommSaveTicket cc1 = new cDBTicket.cCommSaveTicket();
            cDBTicket.cCommSaveTicketData cc2 = new cDBTicket.cCommSaveTicketData();

            // Each save runs without printing or training mode and with UNLOCK set.
            cc2.PRINT = false;
            cc2.TRAINING = false;
            cc2.UNLOCK = true;

            Random rand = new Random();
            int randomNum = rand.nextInt(randomRange);
            cc2.TICKET = tickets[n-desde];

            cc1.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                @Override
                public void onCompleted(syTickets.syResult resultStatus, sdTicket result) {
                    switch (resultStatus) {
                        case syOK:
                            // The count is captured in a final local so the posted UI update shows
                            // the value at this callback, not a later one.
                            final int completed = ++completedCount;
                            findViewById(R.id.stressLayoutContainer).post(new Runnable() {
                                @Override
                                public void run() {
                                    ((TextView)findViewById(R.id.stressCompleted)).setText("Processes completed: "+completed);
                                }
                            });
                            break;
                        default:
                            failedCount++;
                            findViewById(R.id.stressLayoutContainer).post(new Runnable() {
                                @Override
                                public void run() {
                                    ((TextView)findViewById(R.id.stressError)).setText("Processes failed: "+failedCount);
                                }
                            });
                            break;
                    }

                    // The next batch is launched only when the callbacks received so far equal the
                    // size of every batch up to this one. With howMany 45, batch 0 triggers batch
                    // 1 at a total of 20, and batch 1 triggers batch 2 at 40. At 45 nothing more
                    // is launched and the completion message is shown. Failures count toward the
                    // totals just as successes do.
                    if ((completedCount + failedCount) == ((batch + 1) * batchSize)) {
                        if (((batch + 1) * batchSize) < howMany)
                            doStuffInside(tickets,howMany, batch+1);
                    }

                    if ((completedCount + failedCount) == howMany) {
                        fpGenericCommon.INSTANCE.ShowMessageNoModal(pEnum.MessageKind.Information, "Process completed.", "",fpGenericCommon.INSTANCE.getContext());
                    }
                }
            });

            cc1.execute(cc2);

            final int launched = n;
            // The launched label is posted to the container view so the text change runs on the UI
            // thread; it shows n+1 because n starts at zero.
            findViewById(R.id.stressLayoutContainer).post(new Runnable() {
                @Override
                public void run() {
                    ((TextView)findViewById(R.id.stressLaunched)).setText("Processes launched so far: "+(launched+1));
                }
            });

        }

    }

    /**
     * Fills a created ticket with a fixed header in state "P", with every date set to now. It adds
     * two item lines, articles 25 and 26, each with 12 units at 112.30, a 10% discount, 16% IVA
     * and one tax line of 0% IVA. It then adds a 10% document discount.
     */
    public void fillTicketData(sdTicket pTicket) {
        pTicket.GetCabecera().setCliente("1");
        pTicket.GetCabecera().setCliente_Nombre("Nombre Cliente");
        pTicket.GetCabecera().setEstado("P");
        pTicket.GetCabecera().setFechaCreacion(cCommon.getFieldFromDate(new Date()));
        pTicket.GetCabecera().setFechaTicket(cCommon.getFieldFromDate(new Date()));
        pTicket.GetCabecera().setFechaCobro(cCommon.getFieldFromDate(new Date()));
        pTicket.GetCabecera().setFechaModificacion(cCommon.getFieldFromDate(new Date()));
        pTicket.GetCabecera().setTarifa("1");
        pTicket.GetCabecera().setTarifa_Nombre("Nombre Tarifa");
        pTicket.GetCabecera().setUsuarioCreacion("1");
        pTicket.GetCabecera().setUsuarioCreacion_Nombre(cCommon.getLanguageString(R.string.Usuario));
        pTicket.GetCabecera().setUsuarioCobro("1");
        pTicket.GetCabecera().setUsuarioCobro_Nombre(cCommon.getLanguageString(R.string.Usuario));
        pTicket.GetCabecera().setOwner("");
        pTicket.GetCabecera().setPuesto_Nombre("PT0001");

        sdTicketLine r = pTicket.AddLineaTicket();
        r.setTipo("1");
        r.setCodigoArticulo("25");
        r.setCodigoImpuesto("1");
        r.setEstado("A");
        r.setFechaCreacion(cCommon.getFieldFromDate(new Date()));
        r.setUnidades(12.0);
        r.setImporteArticulo(112.30);
        r.setNombreArticulo("Item \"#1\"");
        r.setPorcentajeDescuento(10.0);
        r.setPorcentajeIva(16d);
        r.setPorcentajeRecargo(0.0);
        r.setTarifa("1");
        r.setUsuarioCreacion("Usuario");

        sdTicketLineTax z2 = r.AddImpuestoLinea();
        z2.setPorcentajeIVA(0.0);
        z2.setImpuesto("1");

        r = pTicket.AddLineaTicket();
        r.setTipo("1");
        r.setCodigoArticulo("26");
        r.setCodigoImpuesto("1");
        r.setEstado("A");
        r.setFechaCreacion(cCommon.getFieldFromDate(new Date()));
        r.setUnidades(12.0);
        r.setImporteArticulo(112.30);
        r.setNombreArticulo("Item #2");
        r.setPorcentajeDescuento(10.0);
        r.setPorcentajeIva(16.0);
        r.setPorcentajeRecargo(0.0);
        r.setTarifa("1");
        r.setUsuarioCreacion("Usuario");

        z2 = r.AddImpuestoLinea();
        z2.setPorcentajeIVA(0.0);
        z2.setImpuesto("1");

        sdTicketDto dto = pTicket.AddLineaDto();
        dto.setDescuento("1");
        dto.setTipo("1");
        dto.setDescuento_Importe(10.0);
        dto.setDescuento_Nombre(cCommon.getLanguageString(R.string.Dto_) + " 10%");
        dto.setDescuento_Percent(10.0);
    }


    public sdTicket previewTicket;

    public int previewCount = 0;

    /**
     * Renders preview i, then after 5000 ms on the main looper renders i+1 while i is below
     * howMany. The renders therefore run for indexes 0 to howMany inclusive; with howMany 3 that
     * is four renders, twenty seconds apart.
     */
    public void doStuffPreview(int howMany, int i) {
        doStuffPreviewInternal(i);
        final int current = i;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (current < howMany)
                    doStuffPreview(howMany, current+1);
            }
        }, 5000);
    }

    /**
     * The preview component must be created and attached to the tpreview container before the
     * first render, because doStuffPreviewInternal draws into ticketPreview.
     */
    public void doStuffPreview(int howMany) {
        ticketPreview = new cTicketPreview(pStressTest.this.activityContext);
        ticketPreview.CreateVisualComponent((ViewGroup)this.findViewById(R.id.tpreview));
        previewCount = 0;
        doStuffPreview(howMany, 0);
    }

    protected cTicket.zTicket TicketDemo;

    public void doStuffPreviewInternal(int i) {

        // Resets the printer-initialized flag and builds a fresh ticket object for "main" before
        // each preview.
        cTicket.setPrinterInitialized(false);
        TicketDemo = new cTicket.zTicket(false);
        TicketDemo.InitializeMini("main");

        previewTicket = new sdTicket();

        previewTicket.GetCabecera().setCaja("01");
        previewTicket.GetCabecera().setCliente("1");
        previewTicket.GetCabecera().setCliente_Nombre("Nombre Cliente");
        previewTicket.GetCabecera().setEstado("A");
        previewTicket.GetCabecera().setFechaCreacion(cCommon.getFieldFromDate(new Date()));
        previewTicket.GetCabecera().setFechaTicket(cCommon.getFieldFromDate(new Date()));
        previewTicket.GetCabecera().setFechaCobro(cCommon.getFieldFromDate(new Date()));
        previewTicket.GetCabecera().setCajaFiscal("01");
        previewTicket.GetCabecera().setNumticket(12000);
        previewTicket.GetCabecera().setNumfiscal(12001);
        previewTicket.GetCabecera().setTarifa("1");
        previewTicket.GetCabecera().setTarifa_Nombre("Nombre Tarifa");
        previewTicket.GetCabecera().setUsuarioCreacion("1");
        previewTicket.GetCabecera().setUsuarioCreacion_Nombre(cCommon.getLanguageString(R.string.Usuario));
        previewTicket.GetCabecera().setUsuarioCobro("1");
        previewTicket.GetCabecera().setUsuarioCobro_Nombre(cCommon.getLanguageString(R.string.Usuario));
        previewTicket.GetCabecera().setPuesto("01");
        previewTicket.GetCabecera().setPuesto_Nombre("PT0001");
        previewTicket.GetCabecera().setZona("1");

        sdTicketLine r = previewTicket.AddLineaTicket();
        r.setCodigoArticulo("1000");
        r.setCodigoImpuesto("1");
        r.setEstado("A");
        r.setFechaCreacion(cCommon.getStringFromDate(new Date()));
        r.setImporteArticulo(112.30);
        r.setNombreArticulo("Item #1");
        r.setPorcentajeDescuento(10.0);
        r.setPorcentajeIva(16.0);
        r.setPorcentajeRecargo(0.0);
        r.setTarifa("1");
        r.setUnidades(12.0);
        r.setUsuarioCreacion("Usuario");

        sdTicketLineTax z2 = r.AddImpuestoLinea();
        z2.setPorcentajeIVA(0.0);

        r = previewTicket.AddLineaTicket();
        r.setCodigoArticulo("1001");
        r.setCodigoImpuesto("1");
        r.setEstado("A");
        r.setFechaCreacion(cCommon.getStringFromDate(new Date()));
        r.setImporteArticulo(112.30);
        r.setNombreArticulo("Item #2");
        r.setPorcentajeDescuento(10.0);
        r.setPorcentajeIva(16.0);
        r.setPorcentajeRecargo(0.0);
        r.setTarifa("1");
        r.setUnidades(12.0);
        r.setUsuarioCreacion("Usuario");

        z2 = r.AddImpuestoLinea();
        z2.setPorcentajeIVA(0.0);

        sdTicketDto dto = previewTicket.AddLineaDto();
        dto.setDescuento("1");
        dto.setTipo("1");
        dto.setDescuento_Importe(10.0);
        dto.setDescuento_Nombre(cCommon.getLanguageString(R.string.Dto_) + " 10%");
        dto.setDescuento_Percent(10.0);

        // The ticket total is set to the round index, so successive previews can be told apart;
        // round 0 shows 0.0 and round 3 shows 3.0.
        previewTicket.GetCabecera().setImporte((double)i);

        // The logo-loaded flag and both driver bitmaps are shared static state; they are cleared
        // each round so every render starts from the same state.
        TemplateManager.isLogoLoaded = false;

        cDriverCITAQV1.mBitmap = null;
        cDriverGraphicCITAQV1.mBitmap = null;

        // Rendering errors are printed and swallowed, so a failed preview does not stop the timed
        // chain scheduled by doStuffPreview.
        try {
            ticketPreview.ShowTicket(previewTicket, null);
        } catch (Exception e0) {
            e0.printStackTrace();
        }

        // previewCount is read and incremented inside the posted runnable, so both happen on the
        // UI thread; the label shows the count plus one before the increment.
        findViewById(R.id.stressLayoutContainer).post(new Runnable() {
            @Override
            public void run() {
                ((TextView)findViewById(R.id.stressLaunched)).setText("Processes launched so far: "+(previewCount+1));
                previewCount++;
            }
        });

    }

    /**
     * Regenerates a preview of the given ticket through the shared ticket object, using the CLNT
     * FORMATO config value as the format number or 1 when that value is empty. A non-numeric value
     * makes parseInt throw, and the empty catch then skips the preview without any report.
     */
    public void doStuffPreviewInternalOnlyRegen(sdTicket pPreviewTicket) {

        Integer numticket = 0;
        if (psCommon.INSTANCE.isExtendedLog())
            numticket = pPreviewTicket.GetCabecera().getNumticket();

        String formato = fpConfigData.getConfig("CLNT", "FORMATO");
        try {
            if (cCommon.isNotNullAndEmpty(formato)) {
                cTicket.getzTicket().PreviewTicket(pPreviewTicket, Integer.parseInt(formato), false, 0);
            } else {
                cTicket.getzTicket().PreviewTicket(pPreviewTicket, 1, false, 0);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Walks the directory tree depth first and appends one line per file in the form "path ->
     * (creationTime) NKb.". Any entry that is not a plain file is walked as a subdirectory. The
     * size uses integer division by 1024, so 1500 bytes shows as 1Kb and files under 1024 bytes
     * show as 0Kb. If the file attributes cannot be read, the creation time is left empty.
     */
    public void recursiveFunction(List<String> pListFile, String pPath) {
        File[] iter = new File(pPath).listFiles();
        // listFiles() returns null for missing or unreadable directories
        if (iter == null)
            return;
        for (int i =0; i <= (iter.length-1);i++) {
            if (iter[i].isFile())  {
                String creationTime = "";
                try {
                    creationTime = Files.readAttributes(iter[i].toPath(), BasicFileAttributes.class).creationTime().toString();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                pListFile.add(iter[i].getAbsolutePath() + " -> (" + creationTime+ ") " + (iter[i].length() / 1024L) + "Kb.");
            } else
                recursiveFunction(pListFile, iter[i].getAbsolutePath());
        }
    }

    /**
     * Lists every file under the external storage path, joins the entries with "<br/>" separators
     * into the email body, and sends it with no attachment. When the send handler reports success,
     * a toast is posted to the main looper so it shows on the UI thread.
     */
    public void CollectFileStruct(){
        List<String> listFile = new ArrayList<>();
        recursiveFunction(listFile, pExternalStorage.getExternalStoragePath(null));

        StringBuilder stringBuilder = new StringBuilder();
        for(String file: listFile)
            stringBuilder.append(file).append("<br/>");

        SendEmailFileAttach("qa.tester@mail.example", "Contenido directorio temporal", stringBuilder.toString(), (File) null,false, new cGenericActivity.OnSendEmailSafeHandler() {
            @Override
            public void onSafe() {
                new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        inoutToast.ShowInformationToast("Contenido directorio temporal ENVIADO");
                    }
                });
            }});

    }

}
