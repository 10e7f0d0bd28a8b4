package com.selvorix.pos;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.fpKeyboardPanel;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.data.fpRegionData;
import com.selvorix.components.ui.UiDrawables;
import com.selvorix.pos.commons.persistence.cPersistLoyaltyCards;
import com.selvorix.pos.commons.persistence.cPersistTiposServicio;
import com.selvorix.pos.commons.persistence.cPersistTiposTicket;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.persistence.sdTicketPayment;
import com.selvorix.pos.components.cDivisasAdapter;
import com.selvorix.pos.components.cPaymentMethods;
import com.selvorix.pos.components.cTicketLineasCobro;
import com.selvorix.pos.components.cTicketPreview;
import com.selvorix.pos.components.cTiposServicio;
import com.selvorix.pos.components.cTiposTicket;
import com.selvorix.pos.components.keyboards.cKeyboardPayments;
import com.selvorix.pos.components.sales.cTicketView;
import com.selvorix.pos.components.scale.cScaleVisor;
import com.selvorix.pos.database.cDBCurrencies;
import com.selvorix.pos.licensemgr.cLicenseManager;
import com.selvorix.pos.themes.api.cInterface;
import com.alnolix.larpaymentapi.transaction.ITransactionDoneListener;
import com.viewpagerindicator.CirclePageIndicator;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Payment screen for the current ticket. It builds one of three layouts (landscape cash register,
 * small screen or full size), then wires up payment methods, ticket and service types, payment
 * lines, keypad, print toggle, currency selector and customer loyalty lookup. It also receives
 * card terminal results through ITransactionDoneListener.
 */
public class pPayment extends cGenericActivity implements ITransactionDoneListener {
    public Button ticketTypeButton;
    public Button serviceTypeButton;
    public Button finishButton;
    public LinearLayout bottomLayout = null;
    public cPaymentMethods paymentMethods;
    public cTiposTicket ticketTypes;
    public cTiposServicio serviceTypes;
    public cTicketLineasCobro paymentLines;
    public cTicketPreview ticketPreview;
    public TextView totalLabel;
    public TextView paidLabel;
    public TextView changeLabel;
    public TextView divideView;
    public TextView dueLabel;
    public cKeyboardPayments keyboard;
    public Spinner currencySpinner;
    public cTicketView ticketView;
    public sdTicket ticket;
    /**
     * Static, so this one counter is shared by every instance of the screen.
     */
    public static Integer activeCount = 0;

    public LinearLayout pagerContainer;

    public ViewPager pager;
    public PaymentPagerAdapter pagerAdapter;
    public CirclePageIndicator pageIndicator;

    public class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            // Page 1 is the ticket preview page. The ticket is rendered only while that page is
            // showing, and the preview is emptied again when the user swipes back to page 0.
            if (position == 1) {
                try {
                    if (pPayment.getTicketPreview(pPayment.this) != null)
                        ticketPreview.ShowTicket(ticket, null);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                try {
                    if (pPayment.getTicketPreview(pPayment.this) != null)
                        ticketPreview.ShowTicket(null, null);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    public class PaymentPagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(View collection, int position, Object view) {
            ((ViewPager) collection).removeView((LinearLayout) view);
        }

        @Override
        public void finishUpdate(View arg0) {
        }

        @Override
        public int getCount() {
            // The pager is only created when both pages have been built, so this returns 2
            // whenever it is in use.
            return pages.length;
        }

        @Override
        public Object instantiateItem(View collection, int position) {

            // Pages are built once in setScreenView and reused here, so the same view object is
            // attached again each time the pager asks for that position.
            ConstraintLayout cl = pages[position];
            ((ViewPager) collection).addView(cl, 0);

            return cl;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object cl) {
            // The page view itself is the key object returned by instantiateItem, so identity
            // comparison is enough.
            return arg0 == ((ConstraintLayout) cl);
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            // No pager state is saved, so there is nothing for restoreState to read back.
            return null;
        }

        @Override
        public void startUpdate(View arg0) {
        }
    }

    public View focusedView = null;
    public boolean pendingFlag;

    public ConstraintLayout[] pages = new ConstraintLayout[2];

    public String cardInput = "";
    public DecimalFormat amountFormat4;
    public DecimalFormat quantityFormat;
    public int currencyDecimals;
    public String currencySymbol;
    public String defaultKey ="jerlkhj23poflh";
    public String currencyCode = "";

    @SuppressLint("NewApi")
    private void setScreenView() {
        try {
            // The checks run in this order so a landscape cash register wins over the screen-size
            // checks. Only screens that are neither landscape registers nor small get the full
            // layout.
            if (pBasics.isLandscapeCashRegister())
                createContent(R.layout.fpos_ecr_payment_simple, R.string.tituloventa);
            else if (!pBasics.IsFullSize())
                createContent(R.layout.fpos_payment_simple, R.string.tituloventa);
            else
                createContent(R.layout.fpos_payment, R.string.tituloventa);
        } catch (Exception ex) {
            // If the layout cannot be inflated for this screen, the user is told and the screen
            // closes without taking payment.
            pMessage.ShowMessage(pPayment.this,
                    cCommon.getLanguageString(R.string.Informacion_al_usuario),
                    cCommon.getLanguageString(R.string.incorrectresolution),
                    pEnum.MessageKind.Error,
                    () -> finishWithoutPayment());
            // Stop here, because every later step looks up views from the layout that failed to
            // load.
            return;
        }

        computeScaleVisor((LinearLayout) findViewById(R.id.layout_scale_visor), cScaleVisor.ScaleVisorLocation.OtherScreen, null, new IScaleVisorActions() {
            @Override
            public void clearScaleProduct() {

            }

            @Override
            public void weightChanged() {

            }
        });

        View tmpView;

        tmpView = findViewById(R.id.ll_totalticket);
        if (tmpView != null)
            tmpView.setBackground(ResourcesCompat.getDrawable(this.getResources(), cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "drawablepaymentregion1", ""), null));

        tmpView = findViewById(R.id.ll_totalentregado);
        if (tmpView != null)
            tmpView.setBackground(ResourcesCompat.getDrawable(this.getResources(), cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "drawablepaymentregion1", ""), null));

        tmpView = findViewById(R.id.cobro_lymedios);
        if (tmpView != null)
            tmpView.setBackground(ResourcesCompat.getDrawable(this.getResources(), cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "drawablepaymentregion2", ""), null));

        if (!pBasics.IsFullSize())
            focusedView = findViewById(R.id.paymentMainLayout);
        else
            focusedView = findViewById(R.id.paymentMainLayout);

        MountCabecera(this, null);

        //region Payment methods on 8" or larger screens, with the panel height depending on the screen size
        if ((pBasics.isPlus8Inch()) && (!pBasics.isLandscapeCashRegister())) {
            // The payment-method panel height depends on the screen diagonal. For example, a 10"
            // screen gets 260dp.
            int btwidth = 0;
            if (pBasics.screenInches >= 8)
                btwidth = pBasics.DPtoPixels(260);
            else if (pBasics.screenInches >= 6)
                btwidth = pBasics.DPtoPixels(120);
            else
                btwidth = pBasics.DPtoPixels(120);

            ((LinearLayout) findViewById(R.id.cobro_lymedios)).getLayoutParams().height = btwidth;

            // Initialize the payment methods with the default currency
            paymentMethods = new cPaymentMethods(this);
            paymentMethods.setDivisa(cDBCurrencies.GetDefaultDivisaOrGetFirstDivisa());
            paymentMethods.CreateVisualComponent((LinearLayout) findViewById(R.id.cobro_lymedios), this);
            paymentMethods.setOnMediosPagoListener(new cPaymentMethods.OnMediosPagoListener() {
                public void onDivisaSelect() {
                    pPayment.onDivisaSelected(pPayment.this);
                }

                public void onMedioPagoSelect(String codigo) {
                    pPayment.onMedioPagoSelected(pPayment.this, codigo);
                }

                public void onOtherActionSelect(String action) {
                    pPayment.onOtherActionSelected(pPayment.this, action);
                }
            });
        }
        //endregion

        //region Ticket types
        if ((pBasics.isPlus8Inch()) && (!pBasics.isLandscapeCashRegister())) {
            // The number of service types decides whether the service-type selector is created at
            // all. The same count is passed to the ticket-type component so it can size itself.
            int count = cPersistTiposServicio.GetTiposServicioCount(cPersistTiposServicio.AmbitoEnum.pos);

            ticketTypes = new cTiposTicket(this, (count!=0));
            ticketTypes.CreateVisualComponent((LinearLayout) findViewById(R.id.cobro_lytipos), pPayment.this);
            ticketTypes.SetTicket(ticket);
            ticketTypes.setOnTiposTicketListener(new cTiposTicket.OnTiposTicketListener() {

                public void onTipoTicketSelect(String codigo) {
                    pPayment.addPayment2(pPayment.this, codigo);
                }
            });

            // With no service types, only the ticket-type component is shown.
            if (count>0) {
                serviceTypes = new cTiposServicio(this, (count!=0));
                serviceTypes.CreateVisualComponent((LinearLayout) findViewById(R.id.cobro_lytipos), pPayment.this);
                serviceTypes.SetTicket(ticket);
                serviceTypes.setOnTiposTicketListener(new cTiposServicio.OnTiposTicketListener() {

                    public void onTipoTicketSelect(String codigo) {
                        pPayment.setPaymentState(pPayment.this, codigo, true);
                    }
                });
            }
        } else {
            int count = cPersistTiposServicio.GetTiposServicioCount(cPersistTiposServicio.AmbitoEnum.pos);

            ticketTypeButton = (Button)findViewById(R.id.cobro_button_tipoticket);
            serviceTypeButton = (Button)findViewById(R.id.cobro_button_tiposervicio);

            // With no service types, the ticket-type button takes the freed width (weight 2) and
            // the service button is removed from the layout.
            if (count==0) {
                LinearLayout.LayoutParams params;

                params = (LinearLayout.LayoutParams) ticketTypeButton.getLayoutParams();
                params.weight = 2f;
                ticketTypeButton.setLayoutParams(params);

                serviceTypeButton.setVisibility(View.GONE);
            } else {
                LinearLayout.LayoutParams params;

                params = (LinearLayout.LayoutParams) ticketTypeButton.getLayoutParams();
                // Both the physical and the relative margin are set so the 2dp/3dp gap between the
                // two buttons holds in left-to-right and right-to-left layouts.
                params.rightMargin = pBasics.DPtoPixels(2);
                params.setMarginEnd(pBasics.DPtoPixels(2));
                ticketTypeButton.setLayoutParams(params);

                params = (LinearLayout.LayoutParams) serviceTypeButton.getLayoutParams();
                params.leftMargin = pBasics.DPtoPixels(3);
                params.setMarginStart(pBasics.DPtoPixels(3));
                serviceTypeButton.setLayoutParams(params);
            }

            ticketTypeButton.setBackground(ResourcesCompat.getDrawable(this.getResources(), cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "drawabletipoticket", ""), null));
            serviceTypeButton.setBackground(ResourcesCompat.getDrawable(this.getResources(), cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "drawabletipoticket", ""), null));

            if (ticketTypeButton!=null) {
                if (ticket!=null)
                    ticketTypeButton.setText(cPersistTiposTicket.getNombre(ticket.GetCabecera().getTipoTicket()));

                ticketTypeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(pPayment.this, psCommon.currentPragma.getDialogStyle());

                        // The dialog opens with the ticket's current type already selected.
                        alertDialog.setSingleChoiceItems(cPersistTiposTicket.getAllAvailable(pPayment.getTicket(pPayment.this)), cPersistTiposTicket.getPositionForCodigo(ticket.GetCabecera().getTipoTicket()), null);
                        alertDialog.setPositiveButton(R.string.Aceptar, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();

                                // The checked index is used to read the list returned by
                                // getTiposTicket for the same ticket. That list must stay in the
                                // same order as the names shown by getAllAvailable, or the wrong
                                // type is applied.
                                int posicion = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                                String codigo = cPersistTiposTicket.getTiposTicket(pPayment.getTicket(pPayment.this)).get(posicion).codigo;

                                // The label update and type change are posted to the main looper,
                                // so they run after the dialog dismissal has been handled.
                                Handler mainHandler = new Handler(Looper.getMainLooper());

                                Runnable myRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        pPayment.getPrimaryButton(pPayment.this).setText(cPersistTiposTicket.getNombre(codigo));
                                        setTicketType2(codigo);
                                    }
                                };

                                mainHandler.post(myRunnable);
                            }
                        });
                        alertDialog.show();
                    }
                });
            }
            if (serviceTypeButton!=null) {
                if (ticket!=null) {
                    if (ticket.GetCabecera().getTipoServicio()!=null)
                        serviceTypeButton.setText(cPersistTiposServicio.GetTipoServicioNombreInternal(ticket.GetCabecera().getTipoServicio()));
                    else
                        serviceTypeButton.setText(cCommon.getLanguageString("NO_SERVICE_SELECTED"));
                }

                serviceTypeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(pPayment.this, psCommon.currentPragma.getDialogStyle());

                        // The current service type preselects its row. The names and the struct
                        // list below come from the same pos scope, so their indexes line up.
                        int position = cPersistTiposServicio.GetPositionForCodigo(pPayment.getTicket(pPayment.this).GetCabecera().getTipoServicio());

                        alertDialog.setSingleChoiceItems(cPersistTiposServicio.GetTiposServicioNombres(cPersistTiposServicio.AmbitoEnum.pos), position, null);
                        alertDialog.setPositiveButton(R.string.Aceptar, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();

                                int posicion = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                                String codigo = cPersistTiposServicio.GetTiposServicioStruct(cPersistTiposServicio.AmbitoEnum.pos).get(posicion).codigo;

                                Handler mainHandler = new Handler(Looper.getMainLooper());

                                Runnable myRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        pPayment.getSecondaryButton(pPayment.this).setText(cPersistTiposServicio.GetTipoServicioNombreInternal(codigo));
                                        setServiceType(codigo,true);
                                    }
                                };

                                mainHandler.post(myRunnable);
                            }
                        });
                        alertDialog.show();
                    }
                });
            }
        }
        //endregion

        LinearLayout ll = null;
        LinearLayout ecrlayout1 = null;

        //region Payment lines
        if ((pBasics.isPlus8Inch()) && (!pBasics.isLandscapeCashRegister())) {
            paymentLines = new cTicketLineasCobro(this);
            paymentLines.CreateVisualComponent((LinearLayout) findViewById(R.id.cobro_lineascobro));
            paymentLines.ShowTicket(ticket);
            paymentLines.setOnLineasCobroListener(new cTicketLineasCobro.OnLineasCobroListener() {

                @Override
                public void onTicketSaved() {
                }

                @Override
                public void onTicketReaded(sdTicket ticket) {
                }

                @Override
                public void onTicketChanged(sdTicket ticket) {
                }

                @Override
                public boolean onBeforePagoDeleted(sdTicketPayment pago) {
                    return pPayment.onBeforePagoDeleted(pPayment.this, pago);
                }

                @Override
                public void onPagoDeleted(sdTicketPayment pago) {
                    // Fee handling on delete, first case. The deleted line is a fee-type payment.
                    // The code looks for an active ("A") or "T" line whose fee, computed on its
                    // amount minus the deleted amount, equals the deleted amount exactly. Only
                    // that line has the fee taken back out. Example: a line of 103 with a deleted
                    // fee line of 3 gives cent = 100. If the fee on 100 is 3, the line drops to
                    // 100.
                    if (cTicket.IsFeesEnabled()) {
                        if (pPayment.isFeeMedioPago(pPayment.this, pago.getMedioPago())) {
                            if (ticket != null) {
                                ArrayList<sdTicketPayment> listaLineasLocal;
                                listaLineasLocal = ticket.GetPagosTicket();
                                // The payment list is locked while it is scanned and changed, so
                                // no other thread changes it in between.
                                synchronized (listaLineasLocal) {
                                    for (sdTicketPayment value : ticket.GetPagosTicket()) {
                                        if ((pBasics.isEquals(value.getEstado(), "A")) || (pBasics.isEquals(value.getEstado(), "T"))) {
                                            if (cTicket.MustApplyFee(value.getMedioPago(), value.getTotalRecibido())) {
                                                double cent = value.getTotalRecibido() - pago.getTotalRecibido();
                                                // The comparison is exact double equality, so a fee
                                                // that differs only by rounding does not match and
                                                // the line is left unchanged.
                                                if (cTicket.GetFeeCalculatedAmount(value.getMedioPago(), cent) == pago.getTotalRecibido().doubleValue()) {
                                                    value.setTotalRecibido(value.getTotalRecibido() - pago.getTotalRecibido());
                                                    value.setImporte(value.getImporte() - pago.getTotalRecibido());
                                                    value.setImporteDivisa(value.getImporteDivisa() - pago.getTotalRecibido());
                                                    refreshTotals();
                                                    // Returning here skips closeTicket below, because
                                                    // the payment was only adjusted and not fully
                                                    // removed.
                                                    return;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Second case. The deleted line itself carried a fee. Its matching fiscal
                        // fee line is the active line whose amount equals the fee computed on the
                        // deleted amount minus that line. That fee line is deleted without a
                        // further prompt.
                        if (cTicket.MustApplyFee(pago.getMedioPago(), pago.getTotalRecibido())) {
                            if (ticket != null) {
                                ArrayList<sdTicketPayment> listaLineasLocal;
                                listaLineasLocal = ticket.GetPagosTicket();
                                synchronized (listaLineasLocal) {
                                    for (sdTicketPayment value : ticket.GetPagosTicket()) {
                                        if ((pBasics.isEquals(value.getEstado(), "A")) || (pBasics.isEquals(value.getEstado(), "T"))) {
                                            if (isFiscalPaymentType(value.getMedioPago())) {
                                                double cent = pago.getTotalRecibido() - value.getTotalRecibido();
                                                if (cTicket.GetFeeCalculatedAmount(pago.getMedioPago(), cent) == value.getTotalRecibido().doubleValue()) {
                                                    // The list changes inside the loop. The return right
                                                    // after this means iteration never continues over
                                                    // the changed list.
                                                    paymentLines.deleteLineSilenced(value);
                                                    refreshTotals();
                                                    return;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Reached when no fee line was adjusted or removed.
                    pPayment.closeTicket(pPayment.this);
                }
            });
            keyboard = new cKeyboardPayments(this, "PAYMENT");
            keyboard.setOnKeyboardPanelListener(keyboardListener);
            keyboard.setOnKeyboardClearListener(new fpKeyboardPanel.OnKeyboardClearListener() {

                @Override
                public void onKeyboardClear() {
                    // Clearing the keypad also discards any partially typed card input.
                    cardInput = "";
                }
            });
            ((LinearLayout) findViewById(R.id.cobro_botonera)).setPadding(pBasics.DPtoPixels(5), pBasics.DPtoPixels(5), 3, pBasics.DPtoPixels(5));

            ticketPreview = new cTicketPreview(this);
            ticketPreview.CreateVisualComponent((LinearLayout) findViewById(R.id.cobro_preview));
            ticketPreview.setOnTicketPreviewChangedCallback(new cTicketPreview.iTicketPreviewChangedCallback() {
                @Override
                public void changed() {

                }
            });
        } else {
            // Small and landscape screens build their panels in code inside this container,
            // instead of using fixed layout ids.
            pagerContainer = (LinearLayout) findViewById(R.id.cobro_slider);

            pages[0] = new ConstraintLayout(this);
            pages[0].setLayoutParams(new LinearLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT));

            pages[0].setPadding(10, 5, 10, 5);

            LinearLayout ecrlayout0=null;

            LinearLayout ecrlayout00=null;
            LinearLayout ecrlayout10=null;
            LinearLayout ecrlayout11=null;

            if (pBasics.isLandscapeCashRegister()) {
                ecrlayout0 = new LinearLayout(this);
                ecrlayout0.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT));
                // Horizontal split of 6 weight units: 2 for the bottom buttons column and 4 for
                // the right column.
                ecrlayout0.setWeightSum(6);

                ecrlayout00 = new LinearLayout(this);
                ecrlayout00.setLayoutParams(new LinearLayout.LayoutParams(0, ConstraintLayout.LayoutParams.MATCH_PARENT,2));
                ecrlayout00.setGravity(Gravity.BOTTOM);

                ecrlayout1 = new LinearLayout(this);
                ecrlayout1.setLayoutParams(new LinearLayout.LayoutParams(0, ConstraintLayout.LayoutParams.MATCH_PARENT,4));
                ecrlayout1.setOrientation(LinearLayout.VERTICAL);
                ecrlayout1.setPadding(pBasics.DPtoPixels(5),0,0,0);
                // The right column splits 10 units into 3 for the payment methods (ecrlayout10)
                // and 7 for the payment lines (ecrlayout11).
                ecrlayout1.setWeightSum(10);

                ecrlayout10 = new LinearLayout(this);
                ecrlayout10.setLayoutParams(new LinearLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, 0,3));
                ecrlayout10.setOrientation(LinearLayout.VERTICAL);

                ecrlayout11 = new LinearLayout(this);
                ecrlayout11.setLayoutParams(new LinearLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, 0,7));
                ecrlayout11.setOrientation(LinearLayout.VERTICAL);

                pages[0].addView(ecrlayout0);
                ecrlayout0.addView(ecrlayout00);
                ecrlayout0.addView(ecrlayout1);

                ecrlayout1.addView(ecrlayout10);
                ecrlayout1.addView(ecrlayout11);
            }

            if (!pBasics.isLandscapeCashRegister()) {
                // The same size rule as the full layout, except under 6" the height is 110dp
                // instead of 120dp.
                int btwidth = 0;
                if (pBasics.screenInches >= 8)
                    btwidth = pBasics.DPtoPixels(260);
                else if (pBasics.screenInches >= 6)
                    btwidth = pBasics.DPtoPixels(120);
                else
                    btwidth = pBasics.DPtoPixels(110);

                ll = new LinearLayout(this);
                // Pinned to the top of page 0. The payment-lines area below is positioned against
                // this view's generated id.
                ConstraintLayout.LayoutParams ll_params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, btwidth);
                ll_params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                ll_params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
                ll.setLayoutParams(ll_params);
                ll.setId(View.generateViewId());
                ll.setBackgroundResource(cInterface.getDrawableElementAsResource(psCommon.currentPragma.pragmaKind, "drawablepaymentregion2", ""));
                pages[0].addView(ll);
            }

            // Initialize the payment methods with the default currency
            paymentMethods = new cPaymentMethods(this);
            // This branch takes the default currency alone, while the full-size branch falls back
            // to the first currency.
            paymentMethods.setDivisa(cDBCurrencies.GetDefaultDivisa());
            if (!pBasics.isLandscapeCashRegister())
                paymentMethods.CreateVisualComponent(ll, this);
            else
                paymentMethods.CreateVisualComponent(ecrlayout10, this);
            paymentMethods.setOnMediosPagoListener(new cPaymentMethods.OnMediosPagoListener() {
                public void onDivisaSelect() {
                    pPayment.onDivisaSelected(pPayment.this);
                }

                public void onMedioPagoSelect(String codigo) {
                    pPayment.onMedioPagoSelected(pPayment.this, codigo);
                }

                public void onOtherActionSelect(String action) {
                    pPayment.onOtherActionSelected(pPayment.this, action);
                }
            });

            LinearLayout ll_botonera=null;
            if (!pBasics.isLandscapeCashRegister()) {
                ll_botonera = new LinearLayout(this);
                // Pinned to the bottom of page 0. Its id becomes the lower bound of the
                // payment-lines area.
                ConstraintLayout.LayoutParams ll_botonera_params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                ll_botonera_params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                ll_botonera_params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
                ll_botonera.setLayoutParams(ll_botonera_params);
                ll_botonera.setId(View.generateViewId());
                pages[0].addView(ll_botonera);

                bottomLayout = ll_botonera;
            } else {
                // On landscape registers the buttons go in the left column, so later code can add
                // buttons to bottomLayout without knowing the layout.
                bottomLayout = ecrlayout00;
            }

            keyboard = new cKeyboardPayments(this, "PAYMENT");
            keyboard.setOnKeyboardPanelListener(keyboardListener);
            keyboard.setOnKeyboardClearListener(new fpKeyboardPanel.OnKeyboardClearListener() {

                @Override
                public void onKeyboardClear() {
                    cardInput = "";
                }
            });

            if (!pBasics.isLandscapeCashRegister()) {
                LinearLayout ll2 = new LinearLayout(this);
                // A height of 0 with top and bottom constraints makes this area fill exactly the
                // space between the methods panel and the buttons.
                ConstraintLayout.LayoutParams ll2_params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, 0);
                ll2_params.topToBottom = ll.getId();
                ll2_params.bottomToTop = ll_botonera.getId();
                ll2_params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
                ll2.setLayoutParams(ll2_params);
                ll2.setId(View.generateViewId());
                pages[0].addView(ll2);

                paymentLines = new cTicketLineasCobro(this);
                paymentLines.CreateVisualComponent(ll2);
            } else {
                paymentLines = new cTicketLineasCobro(this);
                paymentLines.CreateVisualComponent(ecrlayout11);
            }
            paymentLines.ShowTicket(ticket);

            paymentLines.setOnLineasCobroListener(new cTicketLineasCobro.OnLineasCobroListener() {

                @Override
                public void onTicketSaved() {
                }

                @Override
                public void onTicketReaded(sdTicket ticket) {
                }

                @Override
                public void onTicketChanged(sdTicket ticket) {
                }

                @Override
                public boolean onBeforePagoDeleted(sdTicketPayment pago) {
                    return pPayment.onBeforePagoDeleted(pPayment.this, pago);
                }

                @Override
                public void onPagoDeleted(sdTicketPayment pago) {
                    // This branch has no fee handling: any deletion goes straight to closing the
                    // ticket.
                    pPayment.closeTicket(pPayment.this);
                }
            });

            // The preview page and the pager exist only off landscape registers. There, page 0 is
            // added directly and pages[1] stays null.
            if (!pBasics.isLandscapeCashRegister()) {
                pages[1] = new ConstraintLayout(this);
                pages[1].setLayoutParams(new LinearLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT));
                pages[1].setPadding(10, 5, 10, 5);

                LinearLayout ll2 = new LinearLayout(this);
                ConstraintLayout.LayoutParams ll2_params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
                ll2_params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                ll2_params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
                ll2.setLayoutParams(ll2_params);
                ll2.setId(View.generateViewId());
                pages[1].addView(ll2);

                ticketPreview = new cTicketPreview(this);
                ticketPreview.CreateVisualComponent(ll2);
                ticketPreview.setOnTicketPreviewChangedCallback(new cTicketPreview.iTicketPreviewChangedCallback() {
                    @Override
                    public void changed() {

                    }
                });

                pageIndicator = new CirclePageIndicator(this);
                pageIndicator.setLayoutParams(new LinearLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT));
                pageIndicator.setPadding(0, 0, 0, 8);
                pageIndicator.setBackgroundColor(Color.TRANSPARENT);
                pageIndicator.setFillColor(cInterface.getColorElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "indicatorfillcolor", ""));
                pageIndicator.setOnPageChangeListener(new PageChangeListener());
                pagerAdapter = new PaymentPagerAdapter();
                pager = new ViewPager(this);
                RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                pager.setLayoutParams(lparams);

                pagerContainer.addView(pageIndicator);
                pagerContainer.addView(pager);

                // The adapter must be set before the indicator is bound to the pager, because the
                // indicator reads the page count from it.
                pager.setAdapter(pagerAdapter);
                pageIndicator.setViewPager(pager);
            } else {
                pagerContainer.addView(pages[0]);
            }
        }
        //endregion

        //region Total Cuadre and Total Totalpendiente
        totalLabel = (TextView) findViewById(R.id.cobro_ed_totalticket);
        paidLabel = (TextView) findViewById(R.id.cobro_ed_totalentregado);
        changeLabel = (TextView) findViewById(R.id.cobro_ed_totalpendiente);
        dueLabel = (TextView) findViewById(R.id.cobro_lb_totalpendiente);

        totalLabel.setText("");
        paidLabel.setText("");
        changeLabel.setText("");
        dueLabel.setText("");

        totalLabel.setTypeface(cMainObject.INSTANCE.getTf_Bold());
        paidLabel.setTypeface(cMainObject.INSTANCE.getTf_Bold());
        changeLabel.setTypeface(cMainObject.INSTANCE.getTf_Bold());
        //endregion

        //region Print
        Button print = (Button) findViewById(R.id.cobro_bt_imprimirsino);
        int printmargin = pBasics.DPtoPixels(6);
        // When printing is forced, the stored print setting is set to "S". On full-size screens
        // the button is shown green and disabled so it cannot be turned off. No click handler is
        // attached in this case.
        if (fpRegionData.getConfigBoolean("ALWAYS_PRINT") || (cCommon.IsPrintingForced())) {
            fpConfigData.setConfig("CAJA","IMPRACTIVA","S");
            if (pBasics.IsFullSize()) {
                UiDrawables localImg = new UiDrawables();
                localImg.setColors(-253697824, cInterface.getColorElement(psCommon.currentPragma.pragmaKind,"keyboardgreen",""));
                localImg.setCorners(0,0,0,0);
                localImg.setLayerDisplacement(printmargin);
                print.setBackground(localImg.generateKeyboardDrawable());
                print.setText(cCommon.getLanguageString(R.string.Imp__Activa));
                IniButtonStyle(print);
                print.setEnabled(false);
            }
        } else {
            if (print!=null) {
                if (pBasics.IsFullSize())
                    IniButtonStyle(print);
                print.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Each tap switches the stored setting between "S" (green, active) and "N"
                        // (red, inactive).
                        String val = fpConfigData.getConfig("CAJA","IMPRACTIVA");
                        int printmargin = pBasics.DPtoPixels(6);

                        if (pBasics.isEquals("S",val)) {
                            fpConfigData.setConfig("CAJA","IMPRACTIVA","N");
                            UiDrawables localImg = new UiDrawables();
                            localImg.setColors(-253697824, cInterface.getColorElement(psCommon.currentPragma.pragmaKind,"keyboardred",""));
                            localImg.setCorners(0,0,0,0);
                            localImg.setLayerDisplacement(printmargin);
                            print.setBackground(localImg.generateKeyboardDrawable());
                            print.setText(cCommon.getLanguageString(R.string.Imp__Inactiva));
                            IniButtonStyle(print);
                        } else {
                            fpConfigData.setConfig("CAJA","IMPRACTIVA","S");
                            UiDrawables localImg = new UiDrawables();
                            localImg.setColors(-253697824, cInterface.getColorElement(psCommon.currentPragma.pragmaKind,"keyboardgreen",""));
                            localImg.setCorners(0,0,0,0);
                            localImg.setLayerDisplacement(printmargin);
                            print.setBackground(localImg.generateKeyboardDrawable());
                            print.setText(cCommon.getLanguageString(R.string.Imp__Activa));
                            IniButtonStyle(print);
                        }
                    }
                });
                // The initial look follows the stored setting. Any value other than "N", including
                // none, is written back as "S".
                if (pBasics.isEquals("N",fpConfigData.getConfig("CAJA","IMPRACTIVA"))) {
                    fpConfigData.setConfig("CAJA","IMPRACTIVA","N");
                    UiDrawables localImg = new UiDrawables();
                    localImg.setColors(-253697824, cInterface.getColorElement(psCommon.currentPragma.pragmaKind,"keyboardred",""));
                    localImg.setCorners(0,0,0,0);
                    localImg.setLayerDisplacement(printmargin);
                    print.setBackground(localImg.generateKeyboardDrawable());
                    print.setText(cCommon.getLanguageString(R.string.Imp__Inactiva));
                    IniButtonStyle(print);
                } else {
                    fpConfigData.setConfig("CAJA","IMPRACTIVA","S");
                    UiDrawables localImg = new UiDrawables();
                    localImg.setColors(-253697824, cInterface.getColorElement(psCommon.currentPragma.pragmaKind,"keyboardgreen",""));
                    localImg.setCorners(0,0,0,0);
                    localImg.setLayerDisplacement(printmargin);
                    print.setBackground(localImg.generateKeyboardDrawable());
                    print.setText(cCommon.getLanguageString(R.string.Imp__Activa));
                    IniButtonStyle(print);
                }
            }
        }

        //endregion

        //region Divide
        finishButton = (Button) findViewById(R.id.cobro_bt_dividirticket);

        if (finishButton != null) {
            UiDrawables localImg = new UiDrawables();
            localImg.setColors(-253697824, cInterface.getColorElement(psCommon.currentPragma.pragmaKind,"keyboardgeneric",""));
            // A direction of 0 is left to right. The rounded corners are mirrored for
            // right-to-left locales.
            if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == 0)
                localImg.setCorners(printmargin,0,printmargin,0);
            else
                localImg.setCorners(0,printmargin,0,printmargin);
            localImg.setLayerDisplacement(printmargin);
            finishButton.setBackground(localImg.generateKeyboardDrawable());
        }

        if (pBasics.IsFullSize())
            IniButtonStyle(finishButton);

        if (finishButton != null) {
            // A core licence without the advanced upgrade leaves this button visible but disabled.
            if (cLicenseManager.isLicenseCore())
                if (!cLicenseManager.isLicenseCoreAddedFunctionality(cLicenseManager.CoreAddedFunctionalityEnum.advanced_upgrade)) {
                    finishButton.setEnabled(false);
                }
            finishButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pPayment.openDrawer(pPayment.this);
                }
            });
        }

        divideView = (TextView) findViewById(R.id.cobro_ed_dividirticket);

        if (divideView != null) {
            divideView.setTypeface(psCommon.INSTANCE.getTf_Bold());
            divideView.setText("");
        }
        //endregion

        ticketView = new cTicketView(this);
        ticketView.ReadOnly = false;
        ticketView.TICKET = ticket;
        ticketView.setOnShowViewClientesActivityCallBack(new cTicketView.IShowViewClientesActivityCallBack() {
            @Override
            public void WindowClosed(boolean customerSelected) {
                // The loyalty lookup runs only after a customer was actually picked, loyalty is
                // enabled, the card rules are valid and the ticket has a customer code.
                if (customerSelected) {
                    if (fpConfigData.CORE_GetLoyalty()) {
                        if (cPersistLoyaltyCards.isLoyaltyCardsRulesValid()) {
                            if (pBasics.isNotNullAndEmpty(pPayment.getTicket(pPayment.this).GetCabecera().getCliente()))
                                cPersistLoyaltyCards.getLoyaltyCardsForCustomer(ticket.GetCabecera().getCliente(), this::onLoyaltyCardsLoaded);
                        }
                    }
                }
            }

            public final void onLoyaltyCardsLoaded(boolean success, ArrayList<cPersistLoyaltyCards.LoyaltyCard> cards) {
                // A null or empty card list ends the chain without asking the user anything.
                if (cards!=null && (!cards.isEmpty()))
                    cPersistLoyaltyCards.selectOneLoyaltyCard(pPayment.this, cards, true, this::onLoyaltyCardPicked);
            }

            public final void onLoyaltyCardPicked(cPersistLoyaltyCards.LoyaltyCard lcard) {
                if (lcard!=null)
                    checkLoyaltyCard(lcard.code, null);
            }

        });

        // Set up the currency selector
        currencySpinner = new Spinner(this, null, android.R.attr.spinnerStyle, Spinner.MODE_DIALOG);
        currencySpinner.setAdapter(new cDivisasAdapter(this));
        currencySpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selectedCurrencyDesc = (String) parent.getItemAtPosition(position);
                ContentValues selectedCurrency = cDBCurrencies.GetDivisa(selectedCurrencyDesc);

                // The payment methods switch currency before useCurrency runs and before totals
                // are recomputed in the chosen currency.
                pPayment.getPaymentMethods(pPayment.this).setDivisa(selectedCurrency);

                useCurrency(selectedCurrencyDesc, selectedCurrency);
                refreshTotals();
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        currencySpinner.setVisibility(View.INVISIBLE);
        currencySpinner.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
        // The spinner's parent depends on which layout was built: the methods panel, the
        // small-screen top panel, or the landscape right column.
        if (pBasics.IsFullSize()) {
            ((LinearLayout) findViewById(R.id.cobro_lymedios)).addView(currencySpinner);
        } else {
            if (!pBasics.isLandscapeCashRegister())
                ll.addView(currencySpinner);
            else
                ecrlayout1.addView(currencySpinner);
        }

        // Runs last, because it relies on the views and components created above.
        setPaymentActions();
    }
}
