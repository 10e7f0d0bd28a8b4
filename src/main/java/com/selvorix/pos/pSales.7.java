package com.selvorix.pos;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.components.devices.fpDeviceDrawer;
import com.selvorix.base.components.fpKeyboardPanel;
import com.selvorix.base.components.fpKeyboardPanelKey;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.data.fpRegionData;
import com.selvorix.pos.assist.aProductsHelper;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.syncro.syTickets;
import com.selvorix.pos.components.keyboards.cKeyboardSale;
import com.selvorix.pos.components.keyboards.cKeyboardSaleEcr;
import com.selvorix.pos.components.keyboards.cKeyboardSaleLower;
import com.selvorix.pos.components.sales.TicketUserLockHelper;
import com.selvorix.pos.components.sales.cTicketView;
import com.selvorix.pos.components.scale.cScaleVisor;
import com.selvorix.pos.database.cDBTicket;
import com.selvorix.pos.exporters.kds.v1.common.cKdsCommon;
import com.selvorix.pos.helpers.cSalesSecureExit;
import java.util.ArrayList;

public class pSales extends cGenericActivity {
    public static final int DEFAULT_FLAG = 1;

    public sdTicket ticket;
    protected Intent callingIntent;
    public Context context;
    public boolean isClosing;
    public cKeyboardSale keyboard;
    public cKeyboardSaleLower keyboard2;
    public cKeyboardSaleEcr ecrKeyboard;
    public SaleSession imagePanel;
    public cScaleVisor scaleVisor;
    public fpDeviceDrawer drawer;
    public cTicketView ticketView;
    public Boolean flag;
    public boolean inAdditional;

    public void CreateVisualComponents() {
        if (pBasics.isPlus8Inch()) {
            this.keyboard2 = new cKeyboardSaleLower(this.context, "LOWER");
            this.keyboard2.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
            if (pBasics.isEquals(fpConfigData.getConfig("CAJA", "KEYBOARDKEYSIZE"), "S"))
                this.keyboard2.isMaxi = true;
            if (!fpRegionData.getConfigBoolean("REPRINT_TICKET"))
                this.keyboard2.setKeyState("default", "PrintLastSale", false);
            if (!fpRegionData.getConfigBoolean("TICKET_REGALO"))
                this.keyboard2.setKeyState("default", "Regalo", false);
            if (cCore.INSTANCE.getConnectionKind() != cCore.ConnectionKindEnum.local)
                this.keyboard2.setKeyState("default", "UserReport", false);
            this.keyboard2.setOnKeyboardPanelListener(new fpKeyboardPanel.OnKeyboardPanelListener() {
                @Override
                public void onPageSelected(String kbName, String kbType) {
                }

                @Override
                public void onKeyPress(String kbName, fpKeyboardPanelKey key) {
                    if (pBasics.isEquals(key.getCode(), "OpenCashD"))
                        pSales.this.openCashDrawerIfAllowed();
                    if (pBasics.isEquals(key.getCode(), "PrintLastSale")) {
                        if (pSales.isInPack(pSales.this)) {
                            pMessage.ShowMessage(pSales.this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.operationnotavailableinpack), pEnum.MessageKind.Alert);
                            return;
                        } else if (pSales.this.inAdditional) {
                            pMessage.ShowMessage(pSales.this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.operationnotavailableinadditional), pEnum.MessageKind.Alert);
                            return;
                        }
                        pSales.this.reprintLastPayment();
                    }
                    if (pBasics.isEquals(key.getCode(), "EmailLastSale")) {
                        if (pSales.isInPack(pSales.this)) {
                            pMessage.ShowMessage(pSales.this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.operationnotavailableinpack), pEnum.MessageKind.Alert);
                            return;
                        } else if (pSales.this.inAdditional) {
                            pMessage.ShowMessage(pSales.this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.operationnotavailableinadditional), pEnum.MessageKind.Alert);
                            return;
                        }
                        pSales.this.sendLastTicketEmail();
                    }
                    if (pBasics.isEquals(key.getCode(), "PrintLastSaleGer")) {
                        if (pSales.isInPack(pSales.this)) {
                            pMessage.ShowMessage(pSales.this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.operationnotavailableinpack), pEnum.MessageKind.Alert);
                            return;
                        } else if (pSales.this.inAdditional) {
                            pMessage.ShowMessage(pSales.this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.operationnotavailableinadditional), pEnum.MessageKind.Alert);
                            return;
                        }
                        pSales.this.reprintLastTicket();
                    }
                    if (pBasics.isEquals(key.getCode(), "PrintFicheRepas")) {
                        if (pSales.isInPack(pSales.this)) {
                            pMessage.ShowMessage(pSales.this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.operationnotavailableinpack), pEnum.MessageKind.Alert);
                            return;
                        } else if (pSales.this.inAdditional) {
                            pMessage.ShowMessage(pSales.this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.operationnotavailableinadditional), pEnum.MessageKind.Alert);
                            return;
                        }
                        pSales.Accion_FicheRepas(pSales.this.context);
                    }
                    if (pBasics.isEquals(key.getCode(), "Proforma")) {
                        if (pSales.isInPack(pSales.this)) {
                            pMessage.ShowMessage(pSales.this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.operationnotavailableinpack), pEnum.MessageKind.Alert);
                            return;
                        } else if (pSales.this.inAdditional) {
                            pMessage.ShowMessage(pSales.this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.operationnotavailableinadditional), pEnum.MessageKind.Alert);
                            return;
                        }
                        pSales.this.saveProformaTicket();
                    }
                    if (pBasics.isEquals(key.getCode(), "DailyCash")) {
                        if (pSales.isInPack(pSales.this)) {
                            pMessage.ShowMessage(pSales.this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.operationnotavailableinpack), pEnum.MessageKind.Alert);
                            return;
                        } else if (pSales.this.inAdditional) {
                            pMessage.ShowMessage(pSales.this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.operationnotavailableinadditional), pEnum.MessageKind.Alert);
                            return;
                        }
                        pSales.this.openCashMovements();
                    }
                    if (pBasics.isEquals(key.getCode(), "NextTurno")) {
                        if (pSales.isInPack(pSales.this)) {
                            pMessage.ShowMessage(pSales.this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.operationnotavailableinpack), pEnum.MessageKind.Alert);
                            return;
                        } else if (pSales.this.inAdditional) {
                            pMessage.ShowMessage(pSales.this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.operationnotavailableinadditional), pEnum.MessageKind.Alert);
                            return;
                        }
                        pSales.this.requestNextTurn();
                    }
                    if (pBasics.isEquals(key.getCode(), "Regalo")) {
                        if (pSales.isInPack(pSales.this)) {
                            pMessage.ShowMessage(pSales.this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.operationnotavailableinpack), pEnum.MessageKind.Alert);
                            return;
                        } else if (pSales.this.inAdditional) {
                            pMessage.ShowMessage(pSales.this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.operationnotavailableinadditional), pEnum.MessageKind.Alert);
                            return;
                        }
                        pSales.this.reprintGiftTicket();
                    }
                    if (pBasics.isEquals(key.getCode(), "UserReport")) {
                        if (pSales.isInPack(pSales.this)) {
                            pMessage.ShowMessage(pSales.this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.operationnotavailableinpack), pEnum.MessageKind.Alert);
                            return;
                        } else if (pSales.this.inAdditional) {
                            pMessage.ShowMessage(pSales.this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.operationnotavailableinadditional), pEnum.MessageKind.Alert);
                            return;
                        }
                        pSales.Accion_PrintX(pSales.this.context, true, true);
                    }
                }
            });
            try {
                String kb = this.keyboard2.getDefaultKeyboard();
                this.keyboard2.CreateVisualComponent((LinearLayout) this.findViewById(R.id.saleslayout_actions), this, kb, (LinearLayout) this.findViewById(R.id.saleslayout_products));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (cKdsCommon.isTurnoActivated())
            loadCurrentTurno();
    }
    public final void clearScale() {
        this.imagePanel = null;
        if (this.scaleVisor != null)
            this.scaleVisor.clearContents();
    }
    public final void refreshFastCashKeys() {
        if (this.keyboard != null) {
            if (this.isPendingFlagSet()) {
                this.keyboard.setKeyState("default", "FastCash", true);
                this.keyboard.setKeyState("default", "Cash", false);
                this.keyboard.setKeyState("mini", "FastCash", true);
                this.keyboard.setKeyState("mini", "Cash", false);
                this.keyboard.setKeyState("line", "FastCash", true);
                this.keyboard.setKeyState("line", "Cash", false);
                this.keyboard.setKeyState("header", "FastCash", true);
                this.keyboard.setKeyState("header", "Cash", false);
                this.keyboard.setKeyIcon("default", "FastCash", cCommon.getDrawable(R.drawable.kb_finalizar));
                this.keyboard.setKeyIcon("mini", "FastCash", cCommon.getDrawable(R.drawable.kb_finalizar));
                this.keyboard.setKeyIcon("line", "FastCash", cCommon.getDrawable(R.drawable.kb_finalizar));
                this.keyboard.setKeyIcon("header", "FastCash", cCommon.getDrawable(R.drawable.kb_finalizar));
                this.keyboard.setKeyReadableText("default", "FastCash", cCommon.getLanguageString("KB_ENTREGAR"));
                this.keyboard.setKeyReadableText("mini", "FastCash", cCommon.getLanguageString("KB_ENTREGAR"));
                this.keyboard.setKeyReadableText("line", "FastCash", cCommon.getLanguageString("KB_ENTREGAR"));
                this.keyboard.setKeyReadableText("header", "FastCash", cCommon.getLanguageString("KB_ENTREGAR"));
            } else {
                if (pBasics.isEquals("N", fpConfigData.getConfig("CAJA", "TENDERENABLED"))) {
                    this.keyboard.setKeyState("default", "FastCash", false);
                    this.keyboard.setKeyState("default", "Cash", false);
                    this.keyboard.setKeyState("mini", "FastCash", false);
                    this.keyboard.setKeyState("mini", "Cash", false);
                    this.keyboard.setKeyState("line", "FastCash", false);
                    this.keyboard.setKeyState("line", "Cash", false);
                    this.keyboard.setKeyState("header", "FastCash", false);
                    this.keyboard.setKeyState("header", "Cash", false);
                } else {
                    this.keyboard.setKeyState("default", "FastCash", true);
                    this.keyboard.setKeyState("default", "Cash", true);
                    this.keyboard.setKeyState("mini", "FastCash", true);
                    this.keyboard.setKeyState("mini", "Cash", true);
                    this.keyboard.setKeyState("line", "FastCash", true);
                    this.keyboard.setKeyState("line", "Cash", true);
                    this.keyboard.setKeyState("header", "FastCash", true);
                    this.keyboard.setKeyState("header", "Cash", true);
                }
                this.keyboard.setKeyIcon("default", "FastCash", cCommon.getDrawable(R.drawable.kb_fastcash));
                this.keyboard.setKeyIcon("mini", "FastCash", cCommon.getDrawable(R.drawable.kb_fastcash));
                this.keyboard.setKeyIcon("line", "FastCash", cCommon.getDrawable(R.drawable.kb_fastcash));
                this.keyboard.setKeyIcon("header", "FastCash", cCommon.getDrawable(R.drawable.kb_fastcash));
                this.keyboard.setKeyReadableText("default", "FastCash", cCommon.getLanguageString("KB_FASTCASH"));
                this.keyboard.setKeyReadableText("mini", "FastCash", cCommon.getLanguageString("KB_FASTCASH"));
                this.keyboard.setKeyReadableText("line", "FastCash", cCommon.getLanguageString("KB_FASTCASH"));
                this.keyboard.setKeyReadableText("header", "FastCash", cCommon.getLanguageString("KB_FASTCASH"));
            }
            this.keyboard.refreshCurrentKeyboard();
        }
        if (pBasics.isLandscapeCashRegister() && this.ecrKeyboard != null) {
            if (this.isPendingFlagSet()) {
                this.ecrKeyboard.setKeyState("default", "FastCash", true);
                this.ecrKeyboard.setKeyState("default", "Cash", false);

                this.ecrKeyboard.setKeyIcon("default", "FastCash", cCommon.getDrawable(R.drawable.kb_finalizar));

                this.ecrKeyboard.setKeyReadableText("default", "FastCash", cCommon.getLanguageString("KB_ENTREGAR"));
            } else {
                if (pBasics.isEquals("N", fpConfigData.getConfig("CAJA", "TENDERENABLED"))) {
                    this.ecrKeyboard.setKeyState("default", "FastCash", false);
                    this.ecrKeyboard.setKeyState("default", "Cash", false);
                } else {
                    this.ecrKeyboard.setKeyState("default", "FastCash", true);
                    this.ecrKeyboard.setKeyState("default", "Cash", true);
                }
                this.ecrKeyboard.setKeyIcon("default", "FastCash", cCommon.getDrawable(R.drawable.kb_fastcash));
                this.ecrKeyboard.setKeyReadableText("default", "FastCash", cCommon.getLanguageString("KB_FASTCASH"));
            }
            this.ecrKeyboard.refreshCurrentKeyboard();
        }
    }

    public void DRA_OpenDrawer() {
        if (this.drawer != null)
            this.drawer.Command_OpenDrawer();
    }

    public void DoActionExitWithPWD() {
        final cSalesSecureExit secureExit = new cSalesSecureExit(this.context, this.context, false);
        secureExit.NombreActual = "";
        secureExit.setCardCaption(cCommon.getLanguageString(R.string.Contrasenya_));
        secureExit.setCardKind(pEnum.CardKind.Unbound);
        secureExit.setCardParent(this.context);
        secureExit.setOnSetValueButtonClickHandler(new aProductsHelper.OnSetValueButtonClickSuplementosHandler() {
            @Override
            public Boolean ValueButtonClick(Object val, int keycode, ArrayList<String> data) {
                if (keycode == 0) {
                    // Exit password accepted: an empty ticket is deleted before leaving, otherwise the screen is closed normally
                    if (pBasics.isEquals(secureExit.GetCurrentValue(), "4106363")) {
                        if (pSales.getCurrentTicket(pSales.this) != null) {
                            if (pSales.this.ticket.GetLineasTicket().size() == 0) {
                                if (pSales.this.ticket != null) {
                                    cDBTicket.cCommDeleteTicket command = new cDBTicket.cCommDeleteTicket();
                                    cDBTicket.cCommDeleteTicketData data2 = new cDBTicket.cCommDeleteTicketData();
                                    data2.TRAINING = cMainObject.INSTANCE.getTRAINING();
                                    data2.CAJA = pSales.this.ticket.GetCabecera().getCaja();
                                    data2.CODIGO = pSales.this.ticket.GetCabecera().getNumticket();
                                    data2.USUARIO = cMainObject.INSTANCE.getUSUARIO();
                                    data2.FULLDELETE = true;
                                    cTicket.zTicket zt = cTicket.getzTicket();
                                    data2.ONLYOWNER = TicketUserLockHelper.getUserLockString(pEnum.UserPermissionsEnum.UP_OVERRIDETICKETLOCK, zt);
                                    command.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                                        @Override
                                        public void onCompleted(final syTickets.syResult result, final sdTicket ticket) {
                                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (result != syTickets.syResult.syOK) {
                                                        setInitialized(pSales.this, false);
                                                        pMessage.ShowMessage(pSales.this.context, cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_DELETE_TICKET"), pEnum.MessageKind.Error);
                                                    } else {
                                                        pSales.this.callingIntent = new Intent();
                                                        pSales.this.callingIntent.putExtra("CAJA", "");
                                                        pSales.this.callingIntent.putExtra("CODIGO", 0);
                                                        pSales.this.callingIntent.putExtra("LASTACTION", "D");
                                                        pSales.this.ticket = null;
                                                        if (pSales.this.ticketView != null) {
                                                            pSales.this.ticketView.CloseView();
                                                            pSales.this.ticketView.Destroy();
                                                        }
                                                        pSales.this.ticketView = null;
                                                        pSales.this.setResult(1, pSales.this.callingIntent);
                                                        pSales.this.finish();
                                                        pSales.this.isClosing = false;
                                                    }
                                                }
                                            });
                                        }
                                    });
                                    command.execute(data2);
                                } else {
                                    pSales.this.callingIntent = new Intent();
                                    pSales.this.callingIntent.putExtra("CAJA", "");
                                    pSales.this.callingIntent.putExtra("CODIGO", 0);
                                    pSales.this.callingIntent.putExtra("LASTACTION", "D");
                                    pSales.this.ticket = null;
                                    if (pSales.this.ticketView != null) {
                                        pSales.this.ticketView.CloseView();
                                        pSales.this.ticketView.Destroy();
                                    }
                                    pSales.this.ticketView = null;
                                    pSales.this.setResult(1, pSales.this.callingIntent);
                                    pSales.this.finish();
                                    pSales.this.isClosing = false;
                                }
                            } else
                                pSales.this.CerrarPantalla("P", true, null);
                        } else
                            pSales.this.CerrarPantalla("P", true, null);
                    }
                }
                return true;
            }
        });
        secureExit.createLayout("main");
    }
}
