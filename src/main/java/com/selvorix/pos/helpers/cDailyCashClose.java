/*
 * Drives the daily cash close screen. onCreate reads the cash box code and daily cash number from
 * the launching Intent, and setScreenView loads that record into PARTE and builds the payment
 * methods, numeric keyboard, payment lines and print preview. refreshTotals shows the gap between
 * the ticket total and the delivered total. Tapping a payment method turns the keyboard amount
 * into a payment line; Finalizar confirms, then closeAndSendParte marks, saves, closes and reports
 * the record and sends it through syCaja, whose result returns through SendDailyCashListener. The
 * activity ends with result 1 and the record identifiers when closed, or result 2 when left
 * without closing.
 */
package com.selvorix.pos.helpers;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCompliant;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.devices.fpDeviceDrawer;
import com.selvorix.base.components.devices.fpDeviceKeyboard;
import com.selvorix.base.components.fpActionBar;
import com.selvorix.base.components.fpKeyboardPanel;
import com.selvorix.base.components.fpKeyboardPanelKey;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.components.ui.UiDrawables;
import com.selvorix.devices.api.printerDevice;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cGenericActivity;
import com.selvorix.pos.cMain;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.commons.persistence.cDailyCash;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.dDevices;
import com.selvorix.pos.commons.persistence.dailyCash.DailyCash;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.selvorix.pos.commons.persistence.sdDailyCash;
import com.selvorix.pos.commons.persistence.sdDailyCashPayment;
import com.selvorix.pos.commons.syncro.syCaja;
import com.selvorix.pos.components.cDailyCashPaymentLines;
import com.selvorix.pos.components.cDailyCashPreview;
import com.selvorix.pos.components.cDivisasAdapter;
import com.selvorix.pos.components.cPaymentMethods;
import com.selvorix.pos.components.keyboards.cKeyboardDailySales;
import com.selvorix.pos.components.scale.cScaleVisor;
import com.selvorix.pos.database.cDBCurrencies;
import com.selvorix.pos.database.cDBUsers;
import com.selvorix.pos.themes.api.cInterface;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.Date;

/**
 * Activity responsible for closing a cash box (PARTE de caja).
 * Allows the user to add payments, perform cash drawer operations, and finalise
 * the daily cash close process.
 */
public class cDailyCashClose extends cGenericActivity {
    /**
     * Result Intent, rebuilt on every finish path; its CERRADO extra tells the caller whether the
     * close happened.
     */
    protected Intent callingIntent;

    /**
     * Numeric entry whose value becomes the amount of the next payment line and is cleared
     * afterwards; hardware keys in onResume also type into it through SimulateKeyPress.
     */
    public cKeyboardDailySales keyboard;
    /**
     * Only set between LoadDevices and UnloadDevices inside DRA_OpenDrawer, and null at other
     * times.
     */
    public fpDeviceDrawer drawer;
    public cPaymentMethods paymentMethods;
    public cDailyCashPaymentLines paymentLines;
    public cDailyCashPreview preview;
    public Context context;
    public String placeholderText = "";
    public String userName;
    public String userCode;
    public byte[] userPhoto;
    public boolean userTraining;
    public TextView pendingTotalView;
    public TextView ticketTotalView;
    public TextView deliveredTotalView;
    public TextView pendingLabelView;
    public Spinner currencySpinner;
    /**
     * Currency name chosen in the hidden spinner and passed with each new payment line; stays
     * empty until the spinner reports a selection.
     */
    public String selectedCurrency = "";
    public static final String TAG = "Cierre";
    public static Integer zero = 0;
    /**
     * Together with dailyCashCode this identifies the record to close; both come from the CAJA and
     * CODIGO extras in onCreate and are sent back by finishWithClosed.
     */
    public String cashCode;
    public Integer dailyCashCode;
    /**
     * Record being closed, loaded and filled in setScreenView; its header amounts drive
     * refreshTotals, isBalanced and the choice of question in Finalizar.
     */
    public sdDailyCash PARTE;
    public sdDailyCash PARTEREF;
    /**
     * Found in the inflated layout on the paged arrangement, where it receives the page indicator
     * and then the pager.
     */
    public LinearLayout slider;
    public CashPagerAdapter adapter;
    public CirclePageIndicator pageIndicator;
    public ViewPager pager;
    /**
     * Pager pages, built only on the paged arrangement: index 0 holds the payment methods,
     * keyboard and payment lines, and index 1 holds the print preview.
     */
    public ConstraintLayout[] pages = new ConstraintLayout[2];

    @Override
    public void menuCreated() {
    }

    /**
     * Of the on-screen keyboard keys, only the one whose code equals Finalizar, ignoring case,
     * triggers an action here.
     */
    public fpKeyboardPanel.OnKeyboardPanelListener keyboardPanelListener = new fpKeyboardPanel.OnKeyboardPanelListener() {
        @Override
        public void onPageSelected(String pageName, String pageTitle) {

        }

        @Override
        public void onKeyPress(String code, fpKeyboardPanelKey key) {
            if (pBasics.isEqualsIgnoreCase("Finalizar", key.getCode())) {
                Finalizar();
            }
        }
    };

    /**
     * Stores the chosen currency name, which addKeyboardPayment attaches to the payment lines
     * added later.
     */
    private void useCurrency(String name, ContentValues cv) {
        selectedCurrency = name;
    }

    /**
     * Built by SetCobroActions at the end of setScreenView.
     */
    public fpActionBar pdaActionBar = null;
    /**
     * Index of the visible pager page, updated by PagerPageListener.
     */
    public int pagerPosition = 0;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The record identifiers are read first because setScreenView, later in this method, loads
        // PARTE by them; a missing CODIGO extra gives 0.
        cashCode = getIntent().getStringExtra("CAJA");
        dailyCashCode = getIntent().getIntExtra("CODIGO", 0);
        psCommon.INSTANCE.isExtendedLog();

        super.onCreate(savedInstanceState);

        // The activity itself serves as the context for dialogs and components, and later code
        // casts it to Activity and AppCompatActivity.
        context = this;
        SetTitle(R.string.Arqueo_de_Caja);
        cMainObject mainObject = cMainObject.INSTANCE;
        // Copies the current user from the shared main object; closeAndSendParte records this user
        // code as the closing user.
        setCodigo_Usuario(mainObject.getUSUARIO());
        setNombre_Usuario(mainObject.getUSUARIO_NOMBRE());
        setFoto_Usuario(mainObject.getUSUARIO_FOTO());
        setTraining_Usuario(mainObject.getTRAINING());
        sHelpCaption = "AYUDA_CIERRE_CAJA";
        sHelpBody = cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.DailyCashClose);

        // Builds the whole screen, including the action bar actions added by SetCobroActions,
        // before SetActionBar runs.
        setScreenView();
        SetActionBar();
    }

    /**
     * Compares the formatted difference with a formatted zero, so a gap that rounds away on
     * display counts as balanced. Example: with a two-decimal format, tickets 100.004 and
     * delivered 100.00 give a difference of 0.004, which formats as 0.00 and so counts as
     * balanced.
     */
    private boolean isBalanced() {
        double diff = PARTE.GetCabecera().getImporteTickets() - PARTE.GetCabecera().getImporteParte();
        return cMain.getNFormat().format(Math.abs(diff)).equals(cMain.getNFormat().format(0.0));
    }

    public final void refreshTotals() {
        if (PARTE != null) {

            // The delivered total is shown to every user once a record exists.
            deliveredTotalView.setText(cMain.getNFormat().format(PARTE.GetCabecera().getImporteParte()));
            // Users without UP_VERARQUEO see only the delivered amount; the ticket total, the gap
            // and the label stay blank for them.
            if (cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_VERARQUEO)) {

                double doubleTicketsTotal = PARTE.GetCabecera().getImporteTickets();
                ticketTotalView.setText(cMain.getNFormat().format(doubleTicketsTotal));

                // A deficit needs tickets above delivered and a gap still visible after
                // formatting. Example: tickets 150.00 and delivered 120.00 give 30.00, so the
                // deficit label, colours and pending background are used.
                if (PARTE.GetCabecera().getImporteTickets() - PARTE.GetCabecera().getImporteParte() > 0.0 && !isBalanced()) {
                    View llT = findViewById(R.id.ll_totalpendiente);
                    if (llT!=null)
                        llT.setBackground(this.getResources().getDrawable(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "drawablepaymentregionpending", "")));

                    pendingLabelView.setText(R.string.Deficit_de_caja_);

                    pendingLabelView.setTextColor(0xffbf360c);
                    pendingTotalView.setTextColor(0xffbf360c);
                } else {
                    View llT = findViewById(R.id.ll_totalpendiente);
                    if (llT!=null)
                        llT.setBackground(this.getResources().getDrawable(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "drawablepaymentregioncovered", "")));

                    // A difference that shows as zero in the display format reads as balanced;
                    // any other difference is shown as a surplus.
                    if (isBalanced())
                        pendingLabelView.setText(R.string.Caja_Cuadrada_);
                    else
                        pendingLabelView.setText(R.string.Sobrante_de_Caja_);
                    pendingLabelView.setTextColor(0xff1b5e20);
                    pendingTotalView.setTextColor(0xff1b5e20);
                }

                // The gap is shown without a sign and the label carries the direction. Example:
                // tickets 120 and delivered 150 show 30.00 under the surplus label.
                pendingTotalView.setText(cMain.getNFormat().format(Math.abs(PARTE.GetCabecera().getImporteTickets() - PARTE.GetCabecera().getImporteParte())));
            } else {
                ticketTotalView.setText("");
                pendingTotalView.setText("");
                pendingLabelView.setText("");
            }

        } else {
            // With no record loaded, all amounts are blank; permitted users still see the
            // amount-pending label.
            ticketTotalView.setText("");
            deliveredTotalView.setText("");
            pendingTotalView.setText("");

            if (cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_VERARQUEO)) {
                pendingLabelView.setText(R.string.Falta_por_Pagar_);
            } else
                pendingLabelView.setText("");

            pendingLabelView.setTextColor(0xffb70f0f);
            pendingTotalView.setTextColor(0xffb70f0f);
        }
    }

    /**
     * Needs UP_ABRIRCAJON. With it, the drawer is opened and cTicket then records the opening;
     * without it, only a message is shown.
     */
    public void AbrirCajon() {
        if (cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_ABRIRCAJON)) {
            DRA_OpenDrawer();
            cTicket.AddCashDrawerOpenAction();
        } else {
            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_tiene_permiso_para_abrir_el_cajon_));
        }

    }

    /**
     * Result code 1 with CERRADO true and the CAJA and CODIGO of the record. It is called when the
     * send succeeds and also when the user cancels the retry, so the caller treats both as closed.
     */
    public final void finishWithClosed() {
        callingIntent = new Intent();
        callingIntent.putExtra("CERRADO", true);
        callingIntent.putExtra("CAJA", cashCode);
        callingIntent.putExtra("CODIGO", dailyCashCode);
        setResult(1, callingIntent);
        finish();
    }
    /**
     * Result code 2 with CERRADO false and no record identifiers; used when the layout cannot be
     * built.
     */
    public final void finishNoClosed() {
        callingIntent = new Intent();
        callingIntent.putExtra("CERRADO", false);
        setResult(2, callingIntent);
        finish();
    }

    /**
     * Releases the drawer port, and does nothing when no drawer was loaded.
     */
    public void CloseDevices() {
        if (drawer != null) {
            drawer.ClosePort();
            drawer.DisposePort();
        }
    }

    /**
     * Leaves without closing. If payment lines were entered, the user must first confirm that they
     * will be discarded, and any answer other than OK keeps the screen open. With no lines it
     * finishes at once. Both paths set result 2 with CERRADO false.
     */
    public void Continuar() {
        if (PARTE.GetPagosParte().size()>0) {
            pQuestion q = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Si_cancela_el_cierre__se_eliminaran_todas_las_lineas_de_parte_introducidas_), context);
            q.setOnDialogResult(new pQuestion.OnDialogResult() {
                @Override
                public void onResult(Object resultObject, pQuestion.DialogResult dialogResult) {
                    if (dialogResult == pQuestion.DialogResult.OK) {
                        // Posting to the main looper runs the finish on the UI thread whichever
                        // thread delivers the dialog answer.
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callingIntent = new Intent();
                                callingIntent.putExtra("CERRADO", false);
                                setResult(2, callingIntent);
                                finish();
                            }
                        });
                    }
                }
            });
            q.RunNoModal();
            return;
        } else {
            callingIntent = new Intent();
            callingIntent.putExtra("CERRADO", false);
            setResult(2, callingIntent);
            finish();
        }
    }

    /**
     * Loads, commands and releases the drawer in a single call, so the port is not kept open after
     * the command; if loading yields no drawer, nothing is sent.
     */
    public void DRA_OpenDrawer() {
        LoadDevices();
        InitializeDevices();

        if (drawer != null) {
            drawer.Command_OpenDrawer();
        }

        CloseDevices();
        UnloadDevices();
    }

    /**
     * Both branches lead to the same closeAndSendParte after confirmation. A user with
     * UP_VERARQUEO whose tickets exceed the delivered amount gets the deficit warning; everyone
     * else gets the generic question saying the close cannot be undone.
     */
    public void Finalizar() {

        // Users without UP_VERARQUEO never reach the deficit question, matching refreshTotals,
        // which hides the gap from them.
        if (cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_VERARQUEO) && PARTE.GetCabecera().getImporteTickets() > PARTE.GetCabecera().getImporteParte()) {
            pQuestion q = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Va_a_cerrar_el_parte_con_deficit_de_caja__Es_correcto__), context);
            q.setOnDialogResult(new pQuestion.OnDialogResult() {
                @Override
                public void onResult(Object resultObject, pQuestion.DialogResult dialogResult) {
                    if (dialogResult == pQuestion.DialogResult.OK) {
                        // runOnUiThread makes the save, close and send start on the UI thread
                        // whichever thread delivers the dialog answer.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                closeAndSendParte();
                            }
                        });
                    }
                }
            });
            q.RunNoModal();
        } else {
            // Reached when the user lacks UP_VERARQUEO or delivered covers the tickets.
            pQuestion q = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string._Desea_cerrar_el_parte_de_caja__Esta_operacion_no_se_puede_deshacer_), context);
            q.setOnDialogResult(new pQuestion.OnDialogResult() {
                @Override
                public void onResult(Object resultObject, pQuestion.DialogResult dialogResult) {
                    if (dialogResult == pQuestion.DialogResult.OK) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                closeAndSendParte();
                            }
                        });
                    }
                }
            });
            q.RunNoModal();

        }
    }

    /**
     * Finalises the cash box close process: marks the PARTE as closed, saves and closes it
     * locally, creates the cash reports and sends the data via {@link syCaja}.
     */
    public final void closeAndSendParte() {
        // Header state A, the close time and the closing user are set first so the save below
        // stores them.
        PARTE.GetCabecera().setEstado("A");
        PARTE.GetCabecera().setFechaCierre(pBasics.getFieldFromDate(new Date()));
        PARTE.GetCabecera().setUsuarioCierre(getCodigo_Usuario());
        // The order is adjust, save, close, then build the DailyCash to send, so the sent object
        // reflects the fully updated PARTE.
        cDailyCash.adjustDailyCashInitDate(PARTE);
        cDailyCash.saveDailyCash(PARTE);
        cDailyCash.closeDailyCash(PARTE);
        DailyCash dc = cDailyCash.sendToCloud(PARTE);

        // The reports are created before the asynchronous send, so they exist even if the send
        // fails and the user cancels the retry.
        cTicket.Create_Parte_Caja(Boolean.TRUE);
        cTicket.Create_Parte_Caja(Boolean.FALSE);
        // The result arrives later through SendDailyCashListener, which either finishes or asks
        // whether to retry.
        sendDailyCash(dc);
    }

    /**
     * Also the retry entry point: RetryDialogListener calls it again with the same DailyCash, so a
     * retry only resends and does not save or close the record again.
     */
    public final void sendDailyCash(DailyCash dc) {
        syCaja.sendDailyCash(dc, new SendDailyCashListener(this, dc));
    }

    /**
     * The null checks on drawer after this call allow for no configured drawer.
     */
    public void LoadDevices() {
        drawer = dDevices.loadDeviceDrawer();
    }

    public void InitializeDevices() {

    }

    /**
     * Builds the anchored action bar with the Continuar, Finalizar and AbrirCajon actions, whose
     * codes doAction matches ignoring case. When isPlus8Inch holds, it also styles the layout's
     * Salir and Finalizar buttons and wires them to Continuar and Finalizar.
     */
    public void SetCobroActions() {
        pdaActionBar = new fpActionBar(context);
        pdaActionBar.ActivityMenu = ActivityMenu;
        pdaActionBar.DrawerMenu = DrawerMenu;
        pdaActionBar.setParentView(layoutActionsPDA);
        pdaActionBar.setActionBarKind(fpActionBar.gsActionBarKindEnum.Anchored);

        pdaActionBar.AddAction(CreateAction("Continuar", cCommon.getLanguageString(R.string.Continuar), "aa_continuar"));
        // Finalizar is forced into the top bar and shown as an icon on every screen size.
        pdaActionBar.AddAction(CreateAction("Finalizar", cCommon.getLanguageString(R.string.Finalizar), "aa_finalizar").setTopBarForced(true).setForceShow(fpAction.ForceShowEnum.Icon));


        if (pBasics.isPlus8Inch()) {
            // The 6dp radius is used for both the corners and the layer displacement; the two
            // buttons get mirrored corner arguments.
            int iRadius = pBasics.DPtoPixels(6);

            // Both buttons must exist in the layouts used when isPlus8Inch holds, since their
            // methods are called without null checks.
            Button btnSalir = (Button)findViewById(R.id.buttonSalir);
            Button btnFinalizar = (Button)findViewById(R.id.buttonFinalizar);

            UiDrawables salirDrawables = new UiDrawables();
            salirDrawables.setColors(0xf0e0e0e0, cInterface.getColorElement(psCommon.currentPragma.pragmaKind, "keyboardorange", ""));
            salirDrawables.setCorners(iRadius, 0, iRadius, 0);
            salirDrawables.setLayerDisplacement(iRadius);

            btnSalir.setBackground(salirDrawables.generateKeyboardDrawable());
            btnSalir.setTextColor(0xff424242);
            btnSalir.setTypeface(cMainObject.INSTANCE.getTf_Bold());
            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Continuar();
                }
            });

            UiDrawables finalizarDrawables = new UiDrawables();
            finalizarDrawables.setColors(0xf0e0e0e0, cInterface.getColorElement(psCommon.currentPragma.pragmaKind, "keyboardgreen", ""));
            finalizarDrawables.setCorners(0, iRadius, 0, iRadius);
            finalizarDrawables.setLayerDisplacement(iRadius);

            btnFinalizar.setBackground(finalizarDrawables.generateKeyboardDrawable());
            btnFinalizar.setTextColor(0xff424242);
            btnFinalizar.setTypeface(cMainObject.INSTANCE.getTf_Bold());
            btnFinalizar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Finalizar();
                }
            });
        }

        // The drawer action is always forced into the top bar, but forced to an icon only when
        // isPlus8Inch holds.
        if (pBasics.isPlus8Inch()) {
            pdaActionBar.AddAction(CreateAction("AbrirCajon", cCommon.getLanguageString(R.string.Cajon), "aa_cajon").setTopBarForced(true).setForceShow(fpAction.ForceShowEnum.Icon));
        } else {
            pdaActionBar.AddAction(CreateAction("AbrirCajon", cCommon.getLanguageString(R.string.Cajon), "aa_cajon").setTopBarForced(true));
        }
        pdaActionBar.CreateVisualComponent();
        pdaActionBar.Show();
    }

    /**
     * Drops the reference so the next DRA_OpenDrawer loads the device again.
     */
    public void UnloadDevices() {
        drawer = null;
    }

    @Override
    public void doAction(fpAction action) {
        if (action.getCode().equalsIgnoreCase("continuar")) {
            Continuar();
        } else if (action.getCode().equalsIgnoreCase("finalizar")) {
            Finalizar();
        } else if (action.getCode().equalsIgnoreCase("abrircajon")) {
            AbrirCajon();
        }
    }


    public String getCodigo_Usuario() {
        return userCode;
    }

    /**
     * Returns the user's photo
     *
     * @return The photo
     */

    public byte[] getFoto_Usuario() {
        return userPhoto;
    }

    /**
     * Returns the user name
     *
     * @return The user name
     */
    public String getNombre_Usuario() {
        return userName;
    }

    public boolean getTraining_Usuario() {
        return userTraining;
    }


    public void setCodigo_Usuario(String usuario) {
        userCode = usuario;
    }

    public void setFoto_Usuario(byte[] photo) {
        userPhoto = photo;
    }

    public void setNombre_Usuario(String usuario) {
        userName = usuario;
    }

    public void setTraining_Usuario(boolean usuario) {
        userTraining = usuario;
    }

    /**
     * Picks one of three layouts, loads and fills PARTE, then builds the components in one of two
     * arrangements: a two-page pager, or fixed regions of the layout. It ends by adding a hidden
     * currency spinner, refreshing the totals and building the action bar. If the layout cannot be
     * created, a message is shown and its callback ends the activity with the not-closed result.
     */
    public void setScreenView() {
        try {
            // The landscape cash register check comes first, so such a register gets its own
            // layout whatever its size.
            if (pBasics.isLandscapeCashRegister())
                createContent(R.layout.fpos_ecr_close_simple, R.string.Arqueo_de_Caja);
            else if (!pBasics.IsFullSize())
                createContent(R.layout.fpos_close_simple, R.string.Arqueo_de_Caja);
            else
                createContent(R.layout.fpos_close, R.string.Arqueo_de_Caja);
        } catch (Exception e) {
            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.incorrectresolution), pEnum.MessageKind.Alert, () -> {
                finishNoClosed();
            });
            // Returning here stops the setup, so PARTE, the keyboard and the total views are never
            // assigned.
            return;
        }

        View llT = findViewById(R.id.ll_totalticket);
        if (llT!=null)
            llT.setBackground(ResourcesCompat.getDrawable(this.getResources(), cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "drawablepaymentregion1", ""), null));
        llT = findViewById(R.id.ll_totalentregado);
        if (llT!=null)
            llT.setBackground(ResourcesCompat.getDrawable(this.getResources(), cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "drawablepaymentregion1", ""), null));

        // Cabecera
        MountCabecera(context, null);

        computeScaleVisor((LinearLayout)findViewById(R.id.layout_scale_visor), cScaleVisor.ScaleVisorLocation.OtherScreen, null, new IScaleVisorActions() {
            @Override
            public void clearScaleProduct() {

            }

            @Override
            public void weightChanged() {

            }
        });

        // PARTE must be loaded and filled before the payment lines, the preview and refreshTotals
        // below read it.
        PARTE = cDailyCash.getDailyCashByCode(cashCode,dailyCashCode);
        cDailyCash.fillDailyCashForClosing(PARTE, false);

        ticketTotalView = (TextView) findViewById(R.id.cobro_ed_totalticket);
        deliveredTotalView = (TextView) findViewById(R.id.cobro_ed_totalentregado);
        pendingTotalView = (TextView) findViewById(R.id.cobro_ed_totalpendiente);
        pendingLabelView = (TextView) findViewById(R.id.cobro_lb_totalpendiente);

        ticketTotalView.setTypeface(cMainObject.INSTANCE.getTf_Bold());
        deliveredTotalView.setTypeface(cMainObject.INSTANCE.getTf_Bold());
        pendingTotalView.setTypeface(cMainObject.INSTANCE.getTf_Bold());

        LinearLayout mediosLayout = null;
        LinearLayout keyboardLayout = null;
        LinearLayout preview_cont = null;
        LinearLayout lineaCobroBase = null;
        LinearLayout cobrosLayout = null;

        // The paged arrangement is used when isPlus8Inch is false or on a landscape cash register;
        // only this branch creates slider, pages, pager and indicator.
        if (!pBasics.isPlus8Inch() || pBasics.isLandscapeCashRegister()) {
            slider = (LinearLayout) findViewById(R.id.cobro_slider);

            // CREAMOS EL LAYOUT CORRESPONDIENTE A LA PRIMERA PAGINA
            pages[0] = new ConstraintLayout(this);
            pages[0].setLayoutParams(new LinearLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT));
            pages[0].setPadding(10, 5, 10, 5);

            // On a landscape register, a row with weight sum 6 gives the keyboard 2 parts and the
            // payments column 4, that is one third and two thirds. The column then splits 3:7
            // between the method buttons and the payment lines.
            if (pBasics.isLandscapeCashRegister()) {
                LinearLayout maincontainer = new LinearLayout(this);
                maincontainer.setLayoutParams(new ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT));
                maincontainer.setWeightSum(6);
                pages[0].addView(maincontainer);

                LinearLayout recipienteTeclado = new LinearLayout(this);
                LinearLayout.LayoutParams rTparams = new LinearLayout.LayoutParams(
                        0, ConstraintLayout.LayoutParams.MATCH_PARENT, 2f);
                recipienteTeclado.setLayoutParams(rTparams);
                recipienteTeclado.setGravity(Gravity.BOTTOM);
                maincontainer.addView(recipienteTeclado);

                LinearLayout recipienteCobros = new LinearLayout(this);
                LinearLayout.LayoutParams rCparams = new LinearLayout.LayoutParams(
                        0, ConstraintLayout.LayoutParams.MATCH_PARENT, 4f);
                recipienteCobros.setLayoutParams(rCparams);

                recipienteCobros.setOrientation(LinearLayout.VERTICAL);
                recipienteCobros.setPadding(pBasics.DPtoPixels(5), 0, 0, 0);
                recipienteCobros.setWeightSum(10f);
                maincontainer.addView(recipienteCobros);

                LinearLayout recipienteBotones = new LinearLayout(this);
                LinearLayout.LayoutParams rBparams = new LinearLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.MATCH_PARENT, 0, 3f);

                recipienteBotones.setLayoutParams(rBparams);
                recipienteBotones.setOrientation(LinearLayout.VERTICAL);
                recipienteCobros.addView(recipienteBotones);

                LinearLayout recipienteLineasCobro = new LinearLayout(this);
                LinearLayout.LayoutParams rLparams = new LinearLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.MATCH_PARENT, 0, 7f);
                recipienteLineasCobro.setLayoutParams(rLparams);
                recipienteLineasCobro.setOrientation(LinearLayout.VERTICAL);
                recipienteCobros.addView(recipienteLineasCobro);

                mediosLayout = recipienteBotones;
                lineaCobroBase = recipienteLineasCobro;
                keyboardLayout = recipienteTeclado;
                // cobrosLayout is only set here, and on landscape registers the hidden currency
                // spinner is later added to it.
                cobrosLayout = recipienteCobros;
            }
            // CREAMOS EL LAYOUT QUE TENDRA EL RECIPIENTE DE LOS MEDIOS DE PAGO. ESTE ESTARA SIEMPRE
            // ADJUDICADO ARRIBA DE TODO DE LA PAGINA
            if (!pBasics.isLandscapeCashRegister()) {
                // Height of the method-button region by screen size: 260dp from 8 inches up, 120dp
                // from 6 inches up, and 110dp below that.
                LinearLayout mediosContenedor = new LinearLayout(this);
                int mediospagoheight;

                if (pBasics.screenInches>=8.0D)
                    mediospagoheight = pBasics.DPtoPixels(260);
                else if (pBasics.screenInches>=6.0D)
                    mediospagoheight = pBasics.DPtoPixels(120);
                else
                    mediospagoheight = pBasics.DPtoPixels(110);


                ConstraintLayout.LayoutParams lyparams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, mediospagoheight);
                lyparams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                lyparams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
                mediosContenedor.setLayoutParams(lyparams);
                mediosContenedor.setId(View.generateViewId());
                mediosContenedor.setBackgroundResource(cInterface.getDrawableElementAsResource(psCommon.currentPragma.pragmaKind, "drawablepaymentregion2", ""));
                pages[0].addView(mediosContenedor);
                mediosLayout = mediosContenedor;
            }

            paymentMethods = new cPaymentMethods(context);
            paymentMethods.setSimple(false);
            paymentMethods.setPropinas(false);
            // Starts with the record's current currency; a spinner selection later replaces it.
            paymentMethods.setDivisa(cDailyCash.getCurrency(cDailyCash.getCurrentCurrency()));

            // AGREGAMOS EL COMPONENTE
            if (!pBasics.isLandscapeCashRegister())
                paymentMethods.CreateVisualComponent(mediosLayout, (Activity) context);
            else
                paymentMethods.CreateVisualComponent(mediosLayout, (Activity) context);
            // Tapping a payment method turns the keyboard amount into a payment line, and the
            // currency button opens the hidden spinner.
            paymentMethods.setOnMediosPagoListener(new cPaymentMethods.OnMediosPagoListener() {
                @Override
                public void onMedioPagoSelect(String paymentCode) {
                    addKeyboardPayment(paymentCode);
                }

                @Override
                public void onOtherActionSelect(String Method) {

                }

                @Override
                public void onDivisaSelect() {
                    currencySpinner.performClick();
                }
            });

            // Anchored to the bottom of page 0 and given a generated id so the lines container can
            // be constrained above it.
            LinearLayout billingContainer = null;
            if (!pBasics.isLandscapeCashRegister()) {
                billingContainer = new LinearLayout(this);
                ConstraintLayout.LayoutParams billingparams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                billingparams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                billingparams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
                billingContainer.setLayoutParams(billingparams);
                billingContainer.setId(View.generateViewId());
                pages[0].addView(billingContainer);
                keyboardLayout = billingContainer;
            }

            keyboard = new cKeyboardDailySales(context, "CAJA");
            keyboard.setOnKeyboardPanelListener(keyboardPanelListener);
            if (!pBasics.isLandscapeCashRegister()) {
                keyboard.CreateVisualComponent(keyboardLayout, (AppCompatActivity) context, "default", null);
            } else {
                keyboard.CreateVisualComponent(keyboardLayout, (AppCompatActivity) context, "default", null);
            }


            if (!pBasics.isLandscapeCashRegister()) {
                LinearLayout contenedorLineas = new LinearLayout(this);
                // A height of 0 with top and bottom constraints makes the lines fill the space
                // between the methods region and the keyboard region; both ids must already be
                // generated, so those regions are created first.
                ConstraintLayout.LayoutParams contenedorLparams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, 0);
                contenedorLparams.topToBottom = mediosLayout.getId();
                contenedorLparams.bottomToTop = billingContainer.getId();
                contenedorLparams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
                contenedorLineas.setLayoutParams(contenedorLparams);
                contenedorLineas.setId(View.generateViewId());
                pages[0].addView(contenedorLineas);
                lineaCobroBase = contenedorLineas;

                paymentLines = new cDailyCashPaymentLines(context);
                paymentLines.createVisualComponent(lineaCobroBase);

            } else {
                paymentLines = new cDailyCashPaymentLines(context);
                paymentLines.createVisualComponent(lineaCobroBase);
            }
            // Loads the payment lines already stored in PARTE into the list.
            paymentLines.showDailyCash(PARTE);

            // In the paged arrangement, only a deleted payment refreshes the totals.
            paymentLines.setOnLineasCobroListener(new cDailyCashPaymentLines.OnLineasCobroListener() {
                @Override
                public void onParteChanged(sdDailyCash parte) {

                }

                @Override
                public void onParteSaved() {

                }

                @Override
                public void onParteReaded(sdDailyCash parte) {

                }

                @Override
                public void onPagoDeleted(sdDailyCashPayment pago) {
                    refreshTotals();
                }
            });

            // Vemos el preview de la impresion
            pages[1] = new ConstraintLayout(this);
            pages[1].setLayoutParams(new LinearLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT));
            pages[1].setPadding(10, 5, 10, 5);

            preview_cont = new LinearLayout(this);
            ConstraintLayout.LayoutParams previewparams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
            previewparams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            previewparams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            preview_cont.setLayoutParams(previewparams);
            preview_cont.setId(View.generateViewId());
            pages[1].addView(preview_cont);

            cDailyCash.fillDailyCashForClosing(PARTE, false);

            preview = new cDailyCashPreview(context);
            preview.CreateVisualComponent(preview_cont);

            // Only users with UP_VERARQUEO get the record in the preview, and others get ShowParte
            // with null; a preview error is only printed, so the screen still opens.
            try {
                if (cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_VERARQUEO))
                    preview.ShowParte(PARTE, null);
                else
                    preview.ShowParte(null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }

            pageIndicator = new CirclePageIndicator(context);
            pageIndicator.setLayoutParams(new LinearLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT));
            pageIndicator.setPadding(0, 0, 0, 8);
            pageIndicator.setBackgroundColor(Color.TRANSPARENT);
            pageIndicator.setFillColor(cInterface.getColorElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "indicatorfillcolor", ""));

            // The adapter serves pages by position and the indicator follows the pager; the
            // adapter is set only after both views are in the slider.
            adapter = new CashPagerAdapter();
            pager = new ViewPager(context);
            pager.setOnPageChangeListener(new PagerPageListener());
            RelativeLayout.LayoutParams layparams = new RelativeLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
            pager.setLayoutParams(layparams);

            slider.addView(pageIndicator);
            slider.addView(pager);
            // ASIGNAMOS EL PAGER ADAPTER
            pager.setAdapter(adapter);
            pageIndicator.setViewPager(pager);
        } else {

            // Fixed arrangement: the keyboard, methods, lines and preview go into regions already
            // present in the layout, so slider, pages and pager stay unset.
            keyboard = new cKeyboardDailySales(context, "CAJA");
            keyboard.setOnKeyboardPanelListener(keyboardPanelListener);
            keyboard.CreateVisualComponent((LinearLayout) findViewById(R.id.cobro_botonera), (AppCompatActivity) context, "default", null);


            paymentMethods = new cPaymentMethods(context);
            paymentMethods.setSimple(false);
            paymentMethods.setPropinas(false);
            paymentMethods.setDivisa(cDailyCash.getCurrency(cDailyCash.getCurrentCurrency()));

            int mediospagoheight;
            // Region height: 260dp from 8 inches up; the 6-inch and smaller cases both give 120dp.
            if (pBasics.screenInches>=8.0D)
                mediospagoheight = pBasics.DPtoPixels(260);
            else if (pBasics.screenInches>=6.0D)
                mediospagoheight = pBasics.DPtoPixels(120);
            else
                mediospagoheight = pBasics.DPtoPixels(120);

            // AGREGAMOS EL COMPONENTE
            View llM = findViewById(R.id.cobro_lymedios);
            if (llM!=null)
                llM.setBackground(ResourcesCompat.getDrawable(this.getResources(), cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "drawablepaymentregion2", ""), null));

            ((LinearLayout) findViewById(R.id.cobro_lymedios)).getLayoutParams().height = mediospagoheight;
            paymentMethods.CreateVisualComponent((LinearLayout) findViewById(R.id.cobro_lymedios), (Activity) context);
            paymentMethods.setOnMediosPagoListener(new cPaymentMethods.OnMediosPagoListener() {
                @Override
                public void onMedioPagoSelect(String paymentCode) {
                    addKeyboardPayment(paymentCode);
                }

                @Override
                public void onOtherActionSelect(String Method) {

                }

                @Override
                public void onDivisaSelect() {
                    currencySpinner.performClick();
                }
            });

            paymentLines = new cDailyCashPaymentLines(context);
            paymentLines.createVisualComponent((LinearLayout) findViewById(R.id.cobro_lineascobro));
            // Here both reading a record and deleting a payment refresh the totals.
            paymentLines.setOnLineasCobroListener(new cDailyCashPaymentLines.OnLineasCobroListener() {
                @Override
                public void onParteChanged(sdDailyCash parte) {

                }

                @Override
                public void onParteSaved() {

                }

                @Override
                public void onParteReaded(sdDailyCash parte) {
                    refreshTotals();
                }

                @Override
                public void onPagoDeleted(sdDailyCashPayment pago) {
                    refreshTotals();
                }
            });

            preview = new cDailyCashPreview(context);
            preview.CreateVisualComponent((LinearLayout) findViewById(R.id.cobro_preview));

            try {
                if (cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_VERARQUEO))
                    preview.ShowParte(PARTE, null);
                else
                    preview.ShowParte(null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The lines are shown after the listener is registered, so any callback this raises
            // reaches refreshTotals.
            paymentLines.showDailyCash(PARTE);
        }

        // The spinner is never visible: it is INVISIBLE and has zero size. onDivisaSelect opens
        // its list with performClick, and a selection updates the payment methods' currency and
        // selectedCurrency.
        currencySpinner = new Spinner(context, null, android.R.attr.spinnerStyle, MODE_PRIVATE);
        currencySpinner.setAdapter(new cDivisasAdapter(context));
        currencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                ContentValues divisaData = null;
                String text = (String) parentView.getItemAtPosition(position);
                divisaData = cDBCurrencies.GetDivisa(text);
                paymentMethods.setDivisa(divisaData);
                useCurrency(text, divisaData);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }

        });

        // Hiding the spinner and giving it zero size keeps only its dropdown usable, without
        // taking layout space.
        currencySpinner.setVisibility(View.INVISIBLE);
        currencySpinner.setLayoutParams(new LinearLayout.LayoutParams(0, 0));

        // The parent depends on the arrangement: the payments column on landscape registers, the
        // cobro_lymedios region on full-size screens, and otherwise the methods region.
        if (pBasics.isLandscapeCashRegister())
            cobrosLayout.addView(currencySpinner);
        else if (pBasics.IsFullSize()) {
            ((LinearLayout) findViewById(R.id.cobro_lymedios)).addView(currencySpinner);
        } else
            mediosLayout.addView(currencySpinner);

        // The totals are shown only once every view exists and PARTE is loaded.
        refreshTotals();

        SetCobroActions();
    }

    /**
     * Adds a line for the tapped method using the keyboard amount and selectedCurrency, then
     * clears the keyboard and refreshes the totals. An amount of 0.0 adds nothing and leaves the
     * keyboard unchanged; for example, typing 25.5 and tapping a method adds one 25.5 line.
     */
    public final void addKeyboardPayment(String paymentCode) {
        if (keyboard==null) {
            paymentLines.addPayment(paymentCode, Double.valueOf(12.0));
        } else {
            double importe = keyboard.getValueAsDouble();
            if (importe == 0.0)
                return;
            paymentLines.addPayment(paymentCode, keyboard.getValueAsDouble(), this.selectedCurrency);
            keyboard.clearValue();

            refreshTotals();
        }
    }

    /**
     * Keeps pagerPosition equal to the page the user last selected.
     */
    public class PagerPageListener extends ViewPager.SimpleOnPageChangeListener {
        @Override
        public void onPageSelected(int newPage) {
            pagerPosition = newPage;
        }
    }

    /**
     * Serves the two prebuilt pages: nothing is created per position, and no state is saved or
     * restored.
     */
    public class CashPagerAdapter extends PagerAdapter {

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // The position indexes pages directly; getCount returns pages.length, so the position
            // stays within 0 to 1.
            ConstraintLayout page = pages[position];
            ((ViewPager) container).addView(page, 0);

            return page;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((LinearLayout) object);
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            return pages.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // A view matches only the same page object that instantiateItem returned.
            return view == (ConstraintLayout) object;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Continuar();
        }
        return super.onKeyDown(keyCode, event);

    }

    /**
     * Maps the card editor buttons BTOK to Finalizar and BTCANCEL to Continuar, and returns true
     * for every editor.
     */
    protected fpGenericData.OnUnboundExitListener TheCard_OnButtonClick = new fpGenericData.OnUnboundExitListener() {
        @Override
        public Boolean listener(fpEditor theEditor) {
            if (pBasics.isEquals(theEditor.getEditorName(), "BTOK")) {
                Finalizar();
            }
            if (pBasics.isEquals(theEditor.getEditorName(), "BTCANCEL")) {
                Continuar();
            }
            return true;
        }
    };

    @Override
    public void onResume() {
        // The hardware keyboard listener is registered on each resume, so device keys reach this
        // screen while it is in front.
        super.onResume();

        fpDeviceKeyboard.setListener(new fpDeviceKeyboard.IKeyBoardListener() {
            @Override
            public void onKeyPress(int keyCode) {
                psCommon.INSTANCE.isExtendedLog();
                // Codes 100 and 101 finalise, 111 opens the drawer, 0 to 9 type digits, 10 types
                // the decimal point, 14 clears the amount, and 112 feeds the printer; other codes
                // do nothing.
                switch (keyCode) {
                    case 100:
                    case 101:
                        Finalizar();
                        break;
                    case 111:
                        AbrirCajon();
                        break;
                    case 0:
                        // Typing keys are ignored when keyboard is null, which happens when
                        // setScreenView returned early because the layout could not be built.
                        if (keyboard != null) keyboard.SimulateKeyPress("0");
                        break;
                    case 1:
                        if (keyboard != null) keyboard.SimulateKeyPress("1");
                        break;
                    case 2:
                        if (keyboard != null) keyboard.SimulateKeyPress("2");
                        break;
                    case 3:
                        if (keyboard != null) keyboard.SimulateKeyPress("3");
                        break;
                    case 4:
                        if (keyboard != null) keyboard.SimulateKeyPress("4");
                        break;
                    case 5:
                        if (keyboard != null) keyboard.SimulateKeyPress("5");
                        break;
                    case 6:
                        if (keyboard != null) keyboard.SimulateKeyPress("6");
                        break;
                    case 7:
                        if (keyboard != null) keyboard.SimulateKeyPress("7");
                        break;
                    case 8:
                        if (keyboard != null) keyboard.SimulateKeyPress("8");
                        break;
                    case 9:
                        if (keyboard != null) keyboard.SimulateKeyPress("9");
                        break;
                    case 10:
                        if (keyboard != null) keyboard.SimulateKeyPress(".");
                        break;
                    case 14:
                        if (keyboard != null) {
                            keyboard.clearValue();
                        }
                        break;
                    case 112:
                        // A new printerDevice is created for each press and feeds the printer for
                        // this device's identifier.
                        printerDevice printerDevice = new printerDevice();
                        printerDevice.feed(pCompliant.getDeviceIdentifier());
                        break;
                }
            }
        });
    }

}
