package com.selvorix.pos.kiosk;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pBounceInterpolator;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pImage;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.forms.inoutBusy;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.components.messages.ContentBox;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cGenericActivity;
import com.selvorix.pos.cMain;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.commons.persistence.cPersistDepartments;
import com.selvorix.pos.commons.persistence.cPersistKiosk;
import com.selvorix.pos.commons.persistence.cPersistProducts;
import com.selvorix.pos.commons.persistence.cPersistTiposServicio;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.persistence.sdTicketLine;
import com.selvorix.pos.components.kiosk.cKioskProducts;
import com.selvorix.pos.components.sales.cSalesProductsAdapterItem;
import com.selvorix.pos.components.sales.cTicketView;
import com.selvorix.pos.themes.api.cInterface;

import totals.TicketTotals;
import java.util.concurrent.Semaphore;

/**
 * Kiosk sales screen. Product taps only change the ticket while busyFlag is true, which is set
 * once the ticket has been read; cobroSemaphore is fair and allows one holder at a time.
 */
public class pKioskSales extends cGenericActivity {
    public static final int START_PAGE = 1;
    public static final Object busyLock = new Object();
    public LinearLayout mainPanel;
    public LinearLayout checkPanel;
    public LinearLayout cancelPanel;
    public LinearLayout bannerPanel;
    public TextView bannerText;
    public TextView hintText;
    public cTicketView ticketView;
    public Context context;
    public Boolean digitalMenu = Boolean.FALSE;
    public cKioskProducts kioskProducts;
    public int language;
    public boolean busyFlag = false;
    public inoutBusy busyDialog = null;
    /**
     * Fair single-permit semaphore, so waiting threads get the permit in arrival order.
     */
    public final Semaphore cobroSemaphore = new Semaphore(1, true);
    public String serviceType;
    public String rateName;
    public sdTicket ticket;
    public String customerTag;
    public String sourceTag;
    public String infoTag;
    public CreatePopupViewListener popupListener = null;

    public interface CompletionCallback {
        void onCompleted();
    }

    public interface BooleanCompletionListener {
        void completed(boolean result);
    }

    /**
     * Asks for an order identifier in a non-modal dialog and stores it on the given ticket; the
     * callback may be null.
     */
    public static void runSetOrderIdentifier(final Context context, final sdTicket ticket, final CompletionCallback callback) {
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View inner = inflater.inflate(R.layout.kiosk_set_order_identifier, null);
        ((EditText) inner.findViewById(R.id.setIdentifierText)).setSelectAllOnFocus(true);

        // State lists are matched in order, so the disabled entry must come first and the empty
        // catch-all last; otherwise every state would resolve to the catch-all colour.
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_enabled}, // disabled
                new int[]{android.R.attr.state_focused}, // focused
                new int[]{}
        };

        // The focused underline takes the theme's floating action button colour; disabled and
        // default states stay gray.
        int primaryColor = cInterface.getColorElement(psCommon.currentPragma.pragmaKind, "floating_action_button_color", "");
        int[] colors = new int[]{
                0xFFe0e0e0, // = gray
                primaryColor,
                0xFFa0a0a0  // = gray
        };
        ColorStateList myList = new ColorStateList(states, colors);

        ((EditText) inner.findViewById(R.id.setIdentifierText)).setBackgroundTintList(myList);
        // With NAMEDTENDEREDRECEIPT set to "0" the field accepts digits only; in both branches
        // input is capped at 16 characters.
        if (fpConfigData.getConfig("CAJA", "NAMEDTENDEREDRECEIPT").equals("0")) {
            ((EditText) inner.findViewById(R.id.setIdentifierText)).setInputType(InputType.TYPE_CLASS_NUMBER);
            InputFilter[] f = new InputFilter[1];
            f[0] = new InputFilter.LengthFilter(16);
            ((EditText) inner.findViewById(R.id.setIdentifierText)).setFilters(f);
        } else {
            InputFilter[] f = new InputFilter[1];
            f[0] = new InputFilter.LengthFilter(16);
            ((EditText) inner.findViewById(R.id.setIdentifierText)).setFilters(f);
        }
        // When FIELDTENDEREDRECEIPT is empty the default caption is shown; otherwise its value is
        // formatted into the caption. Newlines become <br> because the caption is rendered through
        // Html.fromHtml.
        if (!pBasics.isNotNullAndEmpty(fpConfigData.getConfig("CAJA", "FIELDTENDEREDRECEIPT")))
            ((TextView) inner.findViewById(R.id.setIdentifierCaption)).setText(Html.fromHtml(psCommon.INSTANCE.getMasterLanguageString("KIOSK_ORDER_NAME_DEFAULT").replace("\n", "<br>")));
        else {
            ((TextView) inner.findViewById(R.id.setIdentifierCaption)).setText(Html.fromHtml(String.format(psCommon.INSTANCE.getMasterLanguageString("KIOSK_ORDER_NAME_VALUE"), fpConfigData.getConfig("CAJA", "FIELDTENDEREDRECEIPT")).replace("\n", "<br>")));
        }
        // Only the accept button is shown; the other two buttons are hidden through the "*HIDE*"
        // caption.
        final ContentBox dialog = new ContentBox("", 0, context, ContentBox.ContentBoxKind.Regular, psCommon.INSTANCE.getMasterLanguageString("Aceptar"), "*HIDE*", "*HIDE*", null);
        dialog.setColor(psCommon.currentPragma.getContentBoxColor());
        dialog.setCleanHeader(true);
        dialog.setInnerView(inner);
        dialog.setRemoveBodyPadding(false);
        dialog.setSize(ContentBox.ContentBoxSize.AutoSize);
        dialog.setOnDialogResult(new ContentBox.OnDialogResult() {

            @Override
            public boolean onResult(View dialogView, ContentBox.DialogResult result) {
                if (result == ContentBox.DialogResult.Ok) {
                    // The identifier is read and applied on a later main-looper pass rather than
                    // inside onResult, so the result handler returns before the ticket is changed
                    // and the dialog is closed.
                    Handler h = new Handler(Looper.getMainLooper());
                    h.post(new Runnable() {

                        @Override
                        public void run() {
                            String customerId = ((EditText) inner.findViewById(R.id.setIdentifierText)).getText().toString();
                            if (customerId != null)
                                customerId = customerId.trim();
                            if (!pBasics.isNotNullAndEmpty(customerId)) {
                                pMessage.ShowMessage(context, psCommon.INSTANCE.getMasterLanguageString("Información al usuario"), psCommon.INSTANCE.getMasterLanguageString("EMPTY_CUSTOMER_IDENTIFIER"), pEnum.MessageKind.Alert);
                            } else {
                                // The same trimmed identifier goes both into the ticket header and
                                // into the CODE_KITCHEN extra info, so both places always carry
                                // the identical value.
                                ticket.GetCabecera().setNombreParking(customerId);
                                ticket.SetInfoExtraTicket("CODE_KITCHEN", customerId);
                                // The callback runs before the dialog is closed, and only after a
                                // non-empty identifier was stored; cancelling or an empty entry
                                // never reaches it.
                                if (callback != null)
                                    callback.onCompleted();
                                dialog.Close();
                            }
                        }
                    });
                    // Returning false keeps the dialog open; it is closed from the posted runnable
                    // only once a non-empty identifier has been stored, so an empty entry leaves
                    // the user on the same dialog after the alert.
                    return false;
                }
                return true;
            }
        });
        dialog.RunNoModal();
    }

    public static boolean getBusyFlag(pKioskSales sales) {
        return sales.busyFlag;
    }

    public static String getSourceTag(pKioskSales sales) {
        return sales.sourceTag;
    }

    public static String getInfoTag(pKioskSales sales) {
        return sales.infoTag;
    }

    public static sdTicket getTicket(pKioskSales sales) {
        return sales.ticket;
    }

    private boolean setupLayout() {

        if (pBasics.isSlimKiosk())
            setContentView(R.layout.slimkiosk_sale);
        else {
            if (pBasics.isMiniKiosk())
                setContentView(R.layout.minikiosk_sale);
            else
                setContentView(R.layout.kiosk_sale);
        }

        // setupLayout paints the decor view white so areas not covered by the inflated kiosk
        // layout never show the theme background.
        getWindow().getDecorView().setBackgroundColor(0xffffffff);

        if (findViewById(R.id.kiosk_layout_actions) instanceof RelativeLayout)
            ((RelativeLayout)findViewById(R.id.kiosk_layout_actions)).setBackgroundColor(0xfff0f0f0);

        if (findViewById(R.id.kiosk_layout_actions) instanceof LinearLayout)
            ((LinearLayout)findViewById(R.id.kiosk_layout_actions)).setBackgroundColor(0xfff0f0f0);

        switch (cPersistKiosk.getCustomerMode()) {
            case No:
                findViewById(R.id.kiosk_button_customer).setVisibility(View.GONE);
                break;
            default:
                findViewById(R.id.kiosk_button_customer).setVisibility(View.VISIBLE);
                break;
        }

        mainPanel = findViewById(R.id.kiosk_layout_main);

        if (!cPersistKiosk.showStoreName())
            ((TextView) findViewById(R.id.kiosk_text_banner)).setVisibility(View.INVISIBLE);
        else {
            ((TextView) findViewById(R.id.kiosk_text_banner)).setShadowLayer(20.0f, -2.0f, 2.0f, 0xff000000);
            ((TextView) findViewById(R.id.kiosk_text_banner)).setText(cTicket.GetEmpresaNombreComercial());
        }

        kioskProducts = new cKioskProducts(context, language, digitalMenu, new cKioskProducts.IScreenAction() {
            @Override
            public void onScreenAction() {
                resetAutoCloseVentaTimer();
            }

            @Override
            public void stopTimeout() {
                disableAutoCloseVentaTimer();
            }

            @Override
            public void startTimeout() {
                resetAutoCloseVentaTimer();
            }
        });
        kioskProducts.CreateVisualComponent((LinearLayout) findViewById(R.id.kiosk_layout_main), pKioskSales.this);

        kioskProducts.setOnProductoListener(new cKioskProducts.OnProductoListener() {
            @Override
            public void onArticuloPlus(String code, cPersistProducts.cArticulo articulo) {
                resetAutoCloseVentaTimer();
                cCommon.ClearFPOSTOAST();
                // Taps arriving before the ticket is read are ignored, since busyFlag is still
                // false then.
                if (busyFlag)
                    addProduct(code,articulo,1.0);
            }

            @Override
            public void onArticuloMinus(String code, cPersistProducts.cArticulo articulo) {
                resetAutoCloseVentaTimer();
                cCommon.ClearFPOSTOAST();
                if (busyFlag) {
                    // Unit removal is deferred to a later main-looper pass instead of running
                    // inside the product callback.
                    Handler h = new Handler(Looper.getMainLooper());
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            RemoveUnitProducto(code, articulo);
                        }
                    });
                }
            }

            @Override
            public void onFamiliaSelect(String familia) {
                resetAutoCloseVentaTimer();
                cCommon.ClearFPOSTOAST();
            }

            @Override
            public void onArticuloSelect(String code, cPersistProducts.cArticulo articulo) {
                resetAutoCloseVentaTimer();
                cCommon.ClearFPOSTOAST();
                if (busyFlag)
                    addProduct(code,articulo);
            }

            @Override
            public void onArticuloLongSelect(cSalesProductsAdapterItem item, cPersistProducts.cArticulo articulo) {
                resetAutoCloseVentaTimer();
                cCommon.ClearFPOSTOAST();
            }

            @Override
            public void onCreateArticulo(String code) {

            }
        });

        Handler h = new Handler(Looper.getMainLooper());
        // Selecting the "*****" family is delayed 300 ms so the product component has finished
        // building; any failure there is swallowed so the screen still opens.
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (kioskProducts != null) {
                    try {
                        kioskProducts.ExecuteFamiliaSeleccion("*****");
                    } catch (Exception ignored) {
                    }
                }
            }
        }, 300);

        ticketView = new cTicketView(context, true);

        ticketView.mLanguage = this.language;
        ticketView.PARENTACTIVITY = this;
        ticketView.ReadOnly = false;
        ticketView.IsKiosk = true;
        ticketView.CreateVisualComponent((LinearLayout) findViewById(R.id.kiosk_layout_ticket_preview));

        ticketView.setOnTicketListener(new cTicketView.OnTicketListener() {
            @Override
            public boolean onCabeceraClicked(boolean portrait) {
                return true;
            }

            @Override
            public boolean onLineClicked(sdTicketLine linea) {
                cCommon.ClearFPOSTOAST();
                return true;
            }

            @Override
            public void onTicketReaded(sdTicket dbTicket) {
                // This runs after the ticket load, so the busy dialog is torn down under busyLock,
                // the same lock guarding busyDialog elsewhere.
                getKioskProducts(pKioskSales.this);
                resetAutoCloseVentaTimer();
                synchronized (busyLock) {
                    inoutBusy.destroy(busyDialog);
                    busyDialog = null;
                }
                // A null ticket means none could be read, so the screen is forced closed instead
                // of selling with no ticket.
                if (dbTicket == null)
                    ForceCerrarPantalla();
                else {
                    ticket = dbTicket;
                    // busyFlag is set only after a ticket exists, which enables product add and
                    // remove.
                    busyFlag = true;
                    if ("S".equals(fpConfigData.getConfig("CLNT", "STOCKENVENTA")))
                        cPersistDepartments.recalculateStocks();
                    if (com.selvorix.base.data.fpConfigData.isAskForCustomerPhoneEnabled())
                        runEnterPhone();
                    // When a rate name is given, products get the rate and ticket only after the
                    // rate change completes, so they show the new prices; the customer search also
                    // waits for that.
                    if (pBasics.isNotNullAndEmpty(rateName)) {
                        cTicket.Cambiar_Tarifa_Ticket(ticket, rateName, null, false, true, () -> {
                            if (getKioskProducts(pKioskSales.this) != null) {
                                kioskProducts.setTarifa(ticket.GetCabecera().getTarifa());
                                kioskProducts.setTicket(ticket);
                            }
                            if (cPersistKiosk.getCustomerMode() != cPersistKiosk.CustomerMode.No)
                                runCustomerSearch();
                        });
                    } else {
                        if (kioskProducts!=null) {
                            kioskProducts.setTarifa(ticket.GetCabecera().getTarifa());
                            kioskProducts.setTicket(ticket);
                        }
                        if (cPersistKiosk.getCustomerMode() != cPersistKiosk.CustomerMode.No)
                            runCustomerSearch();
                    }
                    // The service type is written to the header after the rate branch starts, so
                    // it does not depend on the rate change finishing.
                    if (pBasics.isNotNullAndEmpty(serviceType)) {
                        ticket.GetCabecera().setTipoServicio(serviceType);
                        ticket.GetCabecera().setTipoServicioNombre(cPersistTiposServicio.GetTipoServicioNombre(serviceType, language));
                    }
                }
            }

            @Override
            public void onTicketSaved() {
            }

            @Override
            public void onTicketChanged(sdTicket currentTicket) {

            }

            @Override
            public void onMaximumReceiptsExceeded() {
                ForceCerrarPantalla();
            }

            @Override
            public void onJornadaClosed() {
                ForceCerrarPantalla();
            }

            @Override
            public void onPriceLevelChanged(String tarifaId) {
                kioskProducts.setTarifa(tarifaId);
            }
        });
        ticketView.setOnLineaDescartadaListener(new cTicketView.OnLineaDescartadaListener() {
            @Override
            public void LineaDescartada(sdTicketLine linea) {
            }
        });

        // Field names do not match their views: checkPanel holds the cancel button, bannerPanel
        // the review button and cancelPanel the customer button.
        checkPanel = findViewById(R.id.kiosk_button_cancel);
        checkPanel.setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "kiosk_button_sales_cancel", ""));
        checkPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetAutoCloseVentaTimer();
                closeWithConfirmation(false);
            }
        });

        bannerPanel = findViewById(R.id.kiosk_button_check);
        bannerPanel.setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "kiosk_button_sales_review", ""));
        bannerPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetAutoCloseVentaTimer();
                RunProductPopup(null);
            }
        });

        cancelPanel = findViewById(R.id.kiosk_button_customer);
        cancelPanel.setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "kiosk_button_sales_review", ""));
        cancelPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetAutoCloseVentaTimer();
                runCustomerSearch();
            }
        });

        bannerText = findViewById(R.id.kiosk_final_info_total);
        hintText = findViewById(R.id.kiosk_final_info_count);

        if (bannerText != null)
            bannerText.setText(psCommon.INSTANCE.getMasterLanguageString("KIOSK_TOTAL_AMOUNT_Z"));
        if (hintText != null)
            hintText.setText(psCommon.INSTANCE.getMasterLanguageString("KIOSK_TOTAL_COUNT_Z"));

        // In digital menu mode the review button and totals are hidden and products take rateName
        // directly, before any ticket has been read.
        if (digitalMenu) {
            bannerPanel.setVisibility(View.GONE);
            if (findViewById(R.id.spaceCheck)!=null)
                findViewById(R.id.spaceCheck).setVisibility(View.GONE);
            if (bannerText!=null)
                bannerText.setVisibility(View.GONE);
            if (hintText!=null)
                hintText.setVisibility(View.GONE);
            if (kioskProducts != null) {
                kioskProducts.setTarifa(rateName);
            }
        }

        ticketView.setOnShowCabeceraCallback(new cTicketView.iShowCabeceraCallback() {
            @Override
            public void showCabecera(final sdTicket ticket) {
                Handler h = new Handler(Looper.getMainLooper());
                h.post(new Runnable() {
                    @Override
                    public void run() {
                        String totalAmount;
                        if (ticket != null) {
                            if (ticket.GetCabecera().getImporte() != null) {
                                // A zero total shows the zero caption even when the header amount
                                // is set; otherwise the header amount is formatted into the
                                // caption. Example: a total of 12.5 is formatted with cMain's
                                // number format into KIOSK_TOTAL_AMOUNT_NZ.
                                if (TicketTotals.getTotal(ticket) == (double) 0)
                                    totalAmount = psCommon.INSTANCE.getMasterLanguageString("KIOSK_TOTAL_AMOUNT_Z");
                                else
                                    totalAmount = String.format(psCommon.INSTANCE.getMasterLanguageString("KIOSK_TOTAL_AMOUNT_NZ"), cMain.getNFormat().format(ticket.GetCabecera().getImporte().doubleValue()));
                            } else
                                totalAmount = psCommon.INSTANCE.getMasterLanguageString("KIOSK_TOTAL_AMOUNT_Z");
                        } else
                            totalAmount = psCommon.INSTANCE.getMasterLanguageString("KIOSK_TOTAL_AMOUNT_Z");
                        // The previous banner text is captured before it is overwritten so the
                        // comparison below can tell whether the amount changed.
                        String fromActual = "";
                        if (bannerText != null)
                            fromActual=bannerText.getText().toString();

                        int countTicket = countTicketUnits(ticket);
                        String taxtTotalCount;
                        // A count of zero or below uses the zero caption; otherwise the unit count
                        // is formatted in.
                        if (countTicket <= 0)
                            taxtTotalCount = psCommon.INSTANCE.getMasterLanguageString("KIOSK_TOTAL_COUNT_Z");
                        else
                            taxtTotalCount = String.format(psCommon.INSTANCE.getMasterLanguageString("KIOSK_TOTAL_COUNT_NZ"), countTicket);

                        if (hintText != null)
                            hintText.setText(Html.fromHtml(taxtTotalCount));

                        if (bannerText != null)
                            bannerText.setText(Html.fromHtml(totalAmount));

                        // bounce the totals only when the displayed amount changed
                        if (!pBasics.isEquals(totalAmount,fromActual)) {
                            Animation bounceAnimation = AnimationUtils.loadAnimation(pKioskSales.this, R.anim.bounce);
                            // Interpolator settings for the bounce: 0.2 and 20 are passed straight
                            // to pBounceInterpolator.
                            double bAdA = 0.2;
                            double bSA = 20;
                            bounceAnimation.setInterpolator(new pBounceInterpolator(bAdA, bSA));

                            if (pKioskSales.this.bannerText != null)
                                pKioskSales.this.bannerText.startAnimation(bounceAnimation);
                            if (pKioskSales.this.hintText != null)
                                pKioskSales.this.hintText.startAnimation(bounceAnimation);
                            // bannerPanel is dereferenced without a check, so the layout must
                            // always provide kiosk_button_check.
                            pKioskSales.this.bannerPanel.startAnimation(bounceAnimation);
                        }

                    }
                });
            }
        });

        applyBannerLayout();

        cPersistKiosk.cKioskImages im = cPersistKiosk.getDefinedImages();
        if (im != null) {
            // The banner image is only set when a banner is defined; it is decoded at 1080 by 400
            // and its card gets elevation 15.
            if (im.banner != null) {
                ((ImageView) findViewById(R.id.kiosk_image_banner)).setImageBitmap(pImage.getImageFromBytesNew(im.banner, 1080, 400));
                ((CardView) findViewById(R.id.kiosk_card_banner)).setElevation(15);
            }
        }

        return true;
    }

    public static TextView getBannerText(pKioskSales sales) {
        return sales.bannerText;
    }

    public static TextView getHintText(pKioskSales sales) {
        return sales.hintText;
    }

    public static String getCustomerTag(pKioskSales sales) {
        return sales.customerTag;
    }

    public static Semaphore getCobroSemaphore(pKioskSales sales) {
        return sales.cobroSemaphore;
    }

}
