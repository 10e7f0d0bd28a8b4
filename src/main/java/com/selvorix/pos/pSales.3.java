package com.selvorix.pos;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pLoggerConsole;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.cCustomViewPager;
import com.selvorix.base.components.devices.fpDeviceCustomerDisplay;
import com.selvorix.base.components.forms.inoutBusy;
import com.selvorix.base.components.fpActionBar;
import com.selvorix.base.components.fpKeyboardPanel;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cPersistDepartments;
import com.selvorix.pos.commons.persistence.cPersistProducts;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.persistence.sdTicketLine;
import com.selvorix.pos.components.dProductLine;
import com.selvorix.pos.components.keyboards.cKeyboardSale;
import com.selvorix.pos.components.sales.cAdditionalGroupsTableAdapter;
import com.selvorix.pos.components.sales.cSalesComponent;
import com.selvorix.pos.components.sales.cSalesProductsAdapterItem;
import com.selvorix.pos.components.sales.cTicketView;
import com.selvorix.pos.components.scale.cScaleVisor;
import com.selvorix.pos.themes.api.cInterface;
import com.viewpagerindicator.CirclePageIndicator;

public class pSales extends cGenericActivity {
    public static final Object lockObject = new Object();
    public Context context;
    public cTicketView ticketView;
    public sdTicket ticket;
    public cSalesComponent salesComponent;
    public cKeyboardSale keyboard;
    public dProductLine productLine;
    public cScaleVisor scaleVisor;
    public fpDeviceCustomerDisplay customerDisplay;
    public cCustomViewPager viewPager;
    public LinearLayout pagerContainer;
    public LinearLayout keyboardLayout;
    public SalesPagerAdapter pagerAdapter;
    public CirclePageIndicator pageIndicator;
    public ConstraintLayout rootLayout;
    public Boolean salesFlag;
    public boolean ticketReady;
    public inoutBusy busyDialog;
    public boolean inPack;
    public boolean inAdditional;
    public LinearLayout[] pages;
    public cTicketView.OnActionsListener actionsListener;
    public String currentKey;
    public fpActionBar salesActionBar;

    public class SalesPagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((LinearLayout) object);
        }

        @Override
        public int getCount() {
            // The page count is read from the array each time, so pages must be set before the
            // adapter is attached to the pager.
            return pSales.this.pages.length;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // Hands the stored page itself to the pager rather than inflating a new one, so each
            // LinearLayout in pages must not already have a parent when instantiated.
            LinearLayout page = pSales.this.pages[position];
            ((ViewPager) container).addView(page, 0);
            return page;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison is enough because instantiateItem returns the very view it adds.
            return view == (LinearLayout) object;
        }

        public SalesPagerAdapter() {}

        @Override
        public void finishUpdate(View container) {}

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {}

        @Override
        public Parcelable saveState() {
            // Returning null means the pager keeps no saved position; after recreation it starts
            // again from page 0.
            return null;
        }

        @Override
        public void startUpdate(View container) {}
    }

    // Builds the sales screen; returns false when the layout does not fit the screen resolution.
    private boolean setupSalesScreen() {
        // Two layouts: on 8-inch-plus screens the products and ticket panels sit side by side, on
        // smaller screens the ticket and products share a two-page ViewPager with a circle
        // indicator.
        if (!pBasics.IsFullSize()) {
            createContent(com.selvorix.pos.R.layout.fpos_sale_simple, com.selvorix.pos.R.string.tituloventa);
        } else {
            createContent(com.selvorix.pos.R.layout.fpos_sale, com.selvorix.pos.R.string.tituloventa);
        }
        rootLayout = (ConstraintLayout) findViewById(com.selvorix.pos.R.id.mainlayout);
        if (pBasics.isLandscapeCashRegister()) {
            createActionPanel(rootLayout);
        }
        MountCabecera(context, null);
        if (pBasics.isPlus8Inch()) {
            boolean smallKeys = pBasics.isEquals(fpConfigData.getConfig("CAJA", "KEYBOARDKEYSIZE"), "S");
            // The large layout needs both the products and ticket containers; when either is
            // missing from the inflated layout the screen cannot be built, so the user is told the
            // resolution is wrong and setup returns false.
            if (findViewById(com.selvorix.pos.R.id.saleslayout_products) == null
                    || findViewById(com.selvorix.pos.R.id.saleslayout_ticket) == null) {
                pMessage.ShowMessage(context, cCommon.getLanguageString(com.selvorix.pos.R.string.Informacion_al_usuario),
                        cCommon.getLanguageString(com.selvorix.pos.R.string.incorrectresolution),
                        pEnum.MessageKind.Error);
                return false;
            }
            // With small keys ("S") the products and actions columns take 60% of the width each;
            // the casts throw when these views are not LinearLayouts inside a ConstraintLayout,
            // which is reported as a resolution error too.
            if (smallKeys) {
                try {
                    ((ConstraintLayout.LayoutParams) ((LinearLayout) findViewById(com.selvorix.pos.R.id.saleslayout_products))
                            .getLayoutParams()).matchConstraintPercentWidth = 0.6F;
                    ((ConstraintLayout.LayoutParams) ((LinearLayout) findViewById(com.selvorix.pos.R.id.saleslayout_actions))
                            .getLayoutParams()).matchConstraintPercentWidth = 0.6F;
                } catch (Exception e) {
                    pMessage.ShowMessage(context,
                            cCommon.getLanguageString(com.selvorix.pos.R.string.Informacion_al_usuario),
                            cCommon.getLanguageString(com.selvorix.pos.R.string.incorrectresolution),
                            pEnum.MessageKind.Error);
                    return false;
                }
            }
            ((LinearLayout) findViewById(com.selvorix.pos.R.id.saleslayout_ticket)).setClipToPadding(false);
            scaleVisor = computeScaleVisor((LinearLayout) findViewById(com.selvorix.pos.R.id.saleslayout_scalevisor),
                    cScaleVisor.ScaleVisorLocation.SalesScreen, customerDisplay, new cGenericActivity.IScaleVisorActions() {
                @Override
                public void clearScaleProduct() {
                    pSales.clearScaleProductSelection(pSales.this);
                }

                @Override
                public void weightChanged() {
                    pSales.onScaleWeightChanged();
                }
            });
            (salesComponent = new cSalesComponent(context)).setKitchenOrdersCallback(new cSalesComponent.IKitchenOrdersCallback() {
                @Override
                public void onSelect(String order) {
                    if (pSales.getTicketView(pSales.this) != null) {
                        pSales.this.ticketView.setCurrentOrdenCocina(order);
                    }
                }

                @Override
                public void onSendToProduction(String order) {
                    pSales.sendKitchenOrderToProduction(pSales.this, order);
                }
            });
            salesComponent.setScaleUsersCallback(new cSalesComponent.IScaleUsersCallback() {
                @Override
                public void onScaleUserLongSelected(String user) {
                    pSales.selectScaleUserLong(pSales.this, user);
                }

                @Override
                public void onScaleUserSelected(String user) {
                    pSales.selectScaleUser(pSales.this, user);
                }
            });
            salesComponent.createVisualComponent((LinearLayout) findViewById(com.selvorix.pos.R.id.saleslayout_products));
            salesComponent.setSalesComponentCallback(new cSalesComponent.ISalesComponentCallback() {
                @Override
                public void onCreateProduct(String code) {
                    pSales.this.resetAutoCloseVentaTimer();
                    pSales.this.launchArticleCreation(code);
                }

                @Override
                public void onFamilySelect(String family) {
                    cCommon.ClearFPOSTOAST();
                    pSales.this.resetAutoCloseVentaTimer();
                }

                @Override
                public void onProductLongSelect(cSalesProductsAdapterItem item, cPersistProducts.cArticulo articulo) {
                    cCommon.ClearFPOSTOAST();
                    pSales.this.resetAutoCloseVentaTimer();
                    // The long-press popup is shown only once a ticket has been read and never in
                    // kiosk mode.
                    if (pSales.this.ticketReady && !cMainObject.INSTANCE.getCurrentPragma().isKiosk) {
                        pSales.this.ShowLongClickPopup(item, articulo);
                    }
                }

                @Override
                public void onProductSelect(String code, cPersistProducts.cArticulo articulo, String codeBarras) {
                    cCommon.ClearFPOSTOAST();
                    pSales.this.resetAutoCloseVentaTimer();
                    // A ticket that cannot be modified rejects new products with an alert; when it
                    // can, the product is still added only after the ticket has been read.
                    if (!pSales.this.canModifyTicket()) {
                        pMessage.ShowMessage(pSales.this.context,
                                cCommon.getLanguageString(com.selvorix.pos.R.string.Informacion_al_usuario),
                                cCommon.getLanguageString(com.selvorix.pos.R.string.cant_edit_paid_receipt),
                                pEnum.MessageKind.Alert);
                        return;
                    }
                    pSales sales = pSales.this;
                    if (sales.ticketReady) {
                        sales.AddProducto(code, articulo, codeBarras);
                    }
                }
            });
            // The initial family selection is deferred 300 ms to the main looper, after the
            // products component has been laid out; the null check covers the component having
            // gone away in the meantime, and any exception is swallowed so a failure here does not
            // stop the screen.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (pSales.getSalesComponent(pSales.this) != null) {
                        try {
                            // "*****" is passed as the family code as it stands in both layouts.
                            pSales.this.salesComponent.executeFamiliaSeleccion("*****");
                            pLoggerConsole.d("TESTSALES", "Started ShowVenta()");
                        } catch (Exception e) {}
                    }
                }
            }, 300L);
            cTicketView view = new cTicketView(context, true);
            ticketView = view;
            view.PARENTACTIVITY = this;
            view.ReadOnly = Boolean.FALSE;
            view.setOnActionsListener(actionsListener);
            ticketView.setCanEditTicket(new cTicketView.ICanEditTicket() {
                @Override
                public boolean getCanEditTicket() {
                    return pSales.canEditTicket(pSales.this);
                }
            });
            ticketView.CreateVisualComponent((LinearLayout) findViewById(com.selvorix.pos.R.id.saleslayout_ticket));
            ticketView.setShowSupplementsModifiersCallback(new cTicketView.IShowSupplementsModifiersCallback() {
                @Override
                public void showModifiers(sdTicketLine line, String productCode, int position) {
                    if (!pSales.canEditTicket(pSales.this)) {
                        pMessage.ShowMessage(pSales.this.context,
                                cCommon.getLanguageString(com.selvorix.pos.R.string.Informacion_al_usuario),
                                cCommon.getLanguageString(com.selvorix.pos.R.string.cant_edit_paid_receipt),
                                pEnum.MessageKind.Alert);
                        return;
                    }
                    // Modifier editing starts only when the product actually has modifiers;
                    // otherwise the call silently does nothing.
                    if (cTicket.getzTicket().productHasModifiers(productCode)) {
                        pSales sales = pSales.this;
                        // inAdditional is set before activating the additional panel and cleared
                        // by setAdditionalActive in onCompleted.
                        sales.inAdditional = true;
                        sales.salesComponent.activateAdditionalSales(sales.ticket.GetCabecera(), line, productCode,
                                cAdditionalGroupsTableAdapter.AdditionalGroupSalesSection.Modifiers,
                                new cSalesComponent.IAdditionalCallback() {
                            @Override
                            public void onCompleted() {
                                pSales.setAdditionalActive(pSales.this, false);
                                // With the scale model enabled and no auto-close value, finishing
                                // the additional panel closes the sale screen with "C", but not
                                // while a pack is still being edited.
                                if (fpConfigData.isScaleModelEnabled() && !pSales.this.hasAutoCloseValue()) {
                                    pSales sales = pSales.this;
                                    if (!sales.inPack) {
                                        sales.CerrarPantalla("C", false, null);
                                    }
                                }
                            }
                        });
                    }
                }

                @Override
                public void showPacks(cTicketView packView, sdTicket packTicket, sdTicketLine line, String productCode, int position, boolean editing,
                        cTicketView.OnShowPackListener packListener) {
                    if (!pSales.canEditTicket(pSales.this)) {
                        pMessage.ShowMessage(pSales.this.context,
                                cCommon.getLanguageString(com.selvorix.pos.R.string.Informacion_al_usuario),
                                cCommon.getLanguageString(com.selvorix.pos.R.string.cant_edit_paid_receipt),
                                pEnum.MessageKind.Alert);
                        return;
                    }
                    pSales sales = pSales.this;
                    // inPack and the view's IsPack flag are raised for the whole pack session and
                    // both are dropped in onCompleted before the caller's listener is notified.
                    sales.inPack = true;
                    packView.IsPack = Boolean.TRUE;
                    cSalesComponent component = sales.salesComponent;
                    sdTicket currentTicket = sales.ticket;
                    component.activatePackSales(packView, currentTicket, currentTicket.GetCabecera(), line, productCode, editing,
                            new cSalesComponent.IPacksCallback() {
                        @Override
                        public void onCompleted(boolean completed) {
                            packView.IsPack = Boolean.FALSE;
                            pSales.setPackActive(pSales.this, false);
                            cTicketView.OnShowPackListener listener = packListener;
                            if (listener != null) {
                                listener.Completed(completed);
                            }
                            // Unlike the additional panels, a finished pack closes the screen
                            // under the scale model without checking inPack, because the pack flag
                            // was just cleared.
                            if (fpConfigData.isScaleModelEnabled() && !pSales.this.hasAutoCloseValue()) {
                                pSales.this.CerrarPantalla("C", false, null);
                            }
                        }

                        @Override
                        public void onReady(sdTicket readyTicket) {
                            cTicketView.OnShowPackListener listener = packListener;
                            if (listener != null) {
                                listener.Ready(readyTicket);
                            }
                        }
                    });
                }

                @Override
                public void showSupplements(sdTicketLine line, String productCode, int position) {
                    if (!pSales.canEditTicket(pSales.this)) {
                        pMessage.ShowMessage(pSales.this.context,
                                cCommon.getLanguageString(com.selvorix.pos.R.string.Informacion_al_usuario),
                                cCommon.getLanguageString(com.selvorix.pos.R.string.cant_edit_paid_receipt),
                                pEnum.MessageKind.Alert);
                        return;
                    }
                    if (cTicket.getzTicket().productHasSupplements(productCode)) {
                        pSales sales = pSales.this;
                        sales.inAdditional = true;
                        sales.salesComponent.activateAdditionalSales(sales.ticket.GetCabecera(), line, productCode,
                                cAdditionalGroupsTableAdapter.AdditionalGroupSalesSection.Supplements,
                                new cSalesComponent.IAdditionalCallback() {
                            @Override
                            public void onCompleted() {
                                pSales.setAdditionalActive(pSales.this, false);
                                if (fpConfigData.isScaleModelEnabled() && !pSales.this.hasAutoCloseValue()) {
                                    pSales sales = pSales.this;
                                    if (!sales.inPack) {
                                        sales.CerrarPantalla("C", false, null);
                                    }
                                }
                            }
                        });
                    }
                }
            });
            ticketView.setOnRefreshCallback(new cTicketView.iRefreshCallback() {
                @Override
                public void onForceFamiliasProducts() {
                    pSales.this.resetAutoCloseVentaTimer();
                }
            });
            ticketView.setOnTicketListener(new cTicketView.OnTicketListener() {
                @Override
                public boolean onCabeceraClicked(boolean isHeader) {
                    pSales.this.resetAutoCloseVentaTimer();
                    fpKeyboardPanel panel = pSales.this.keyboard;
                    if (panel != null) {
                        if (isHeader) {
                            panel.setPage("header");
                        } else {
                            panel.setPage("default");
                        }
                    }
                    return true;
                }

                @Override
                public void onJornadaClosed() {
                    pSales.this.ForceCerrarPantalla();
                }

                @Override
                public boolean onLineClicked(sdTicketLine line) {
                    return pSales.handleLineClicked(pSales.this, line);
                }

                @Override
                public void onMaximumReceiptsExceeded() {
                    pSales.this.ForceCerrarPantalla();
                }

                // While a ticket is loaded the component follows the ticket's own tariff and
                // ignores the level passed in; the passed level is applied only when no ticket is
                // loaded.
                @Override
                public void onPriceLevelChanged(String priceLevel) {
                    if (pSales.getSalesComponent(pSales.this) != null) {
                        pSales sales = pSales.this;
                        sdTicket currentTicket = sales.ticket;
                        if (currentTicket != null) {
                            sales.salesComponent.setCurrentPriceLevel(currentTicket.GetCabecera().getTarifa());
                            return;
                        }
                    }
                    pSales sales = pSales.this;
                    cSalesComponent component = sales.salesComponent;
                    if (component != null && sales.ticket == null) {
                        component.setCurrentPriceLevel(priceLevel);
                    }
                }

                @Override
                public void onTicketChanged(sdTicket changedTicket) {
                    pSales.this.resetAutoCloseVentaTimer();
                }

                @Override
                public void onTicketReaded(sdTicket readTicket) {
                    // When the shared handler reports the ticket as handled, none of the refresh,
                    // busy-dialog or state updates below run.
                    if (pSales.handleTicketReaded(pSales.this, readTicket)) {
                        return;
                    }
                    cSalesComponent component = pSales.this.salesComponent;
                    if (component != null) {
                        component.refreshCurrentProductPage();
                    }
                    pSales.this.resetAutoCloseVentaTimer();
                    pSales sales;
                    // The busy dialog is destroyed and cleared under the shared lock so another
                    // thread holding the same lock cannot see or destroy a half-released dialog.
                    synchronized (pSales.lockObject) {
                        inoutBusy.destroy(pSales.this.busyDialog);
                        sales = pSales.this;
                        sales.busyDialog = null;
                    }
                    // A null ticket closes the screen, except under the scale model where the
                    // screen stays open with no current ticket in the products component.
                    if (readTicket == null) {
                        if (!fpConfigData.isScaleModelEnabled()) {
                            pSales.this.ForceCerrarPantalla();
                            return;
                        }
                        pSales.this.salesComponent.setCurrentTicket(null);
                        return;
                    }
                    // The ticket is stored and marked ready before the core's price level, till
                    // and number are updated, since those read from this.ticket.
                    sales.ticket = readTicket;
                    sales.ticketReady = true;
                    // Stocks are recalculated on each ticket read only when the CLNT/STOCKENVENTA
                    // setting is "S".
                    if ("S".equals(fpConfigData.getConfig("CLNT", "STOCKENVENTA"))) {
                        cPersistDepartments.recalculateStocks();
                    }
                    cCore core = cCore.INSTANCE;
                    core.setCurrentPriceLevel(pSales.this.ticket.GetCabecera().getTarifa());
                    core.setCurrentTicketCaja(pSales.this.ticket.GetCabecera().getCaja());
                    core.setCurrentTicketNumero(pSales.this.ticket.GetCabecera().getNumticket());
                    pSales sales1 = pSales.this;
                    cSalesComponent component1 = sales1.salesComponent;
                    if (component1 != null) {
                        component1.setCurrentTicket(sales1.ticket);
                        pSales sales2 = pSales.this;
                        sales2.salesComponent.setCurrentPriceLevel(sales2.ticket.GetCabecera().getTarifa());
                    }
                }

                @Override
                public void onTicketSaved() {}
            });
        } else {
            (pageIndicator = new CirclePageIndicator(context)).setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
            pageIndicator.setPadding(0, 0, 0, 8);
            pageIndicator.setBackgroundColor(0);
            pageIndicator.setFillColor(cInterface.getColorElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,
                    "indicatorfillcolor", ""));
            pagerAdapter = new SalesPagerAdapter();
            viewPager = new cCustomViewPager(context);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
            viewPager.setLayoutParams(params);
            viewPager.setAdapter(pagerAdapter);
            pageIndicator.setViewPager(viewPager);
            pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {}

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

                @Override
                public void onPageSelected(int position) {}
            });
            ((LinearLayout) findViewById(com.selvorix.pos.R.id.saleslayout_ticket)).addView(pageIndicator);
            (pagerContainer = new LinearLayout(context)).setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
            pagerContainer.setOrientation(1);
            ((LinearLayout) findViewById(com.selvorix.pos.R.id.saleslayout_ticket)).addView(pagerContainer);
            pagerContainer.addView(viewPager);
            keyboardLayout = (LinearLayout) findViewById(com.selvorix.pos.R.id.saleslayout_keyboard);
            // Assumes pages already holds at least two slots; this branch writes index 0 and index
            // 1 and never allocates the array, so a null or one-slot array throws here.
            pages[0] = new LinearLayout(context);
            pages[0].setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
            if (pBasics.isLandscapeCashRegister()) {
                pages[0].setOrientation(0);
            } else {
                pages[0].setOrientation(1);
            }
            pages[0].setPadding(10, 0, 10, 0);
            LinearLayout numericLayout;
            LinearLayout ticketLayout;
            if (pBasics.isLandscapeCashRegister()) {
                // In landscape, page 0 splits 9:1 between the ticket and a narrow numeric keypad
                // column; in portrait the whole page is the ticket.
                pages[0].setWeightSum(10.0F);
                numericLayout = new LinearLayout(context);
                numericLayout.setLayoutParams(new LinearLayout.LayoutParams(0, -1, 1.0F));
                numericLayout.setPadding(pBasics.DPtoPixels(10), 0, 0, pBasics.DPtoPixels(4));
                // Gravity 80 is Gravity.BOTTOM, so the keypad sits at the foot of its column.
                numericLayout.setGravity(80);
                ticketLayout = new LinearLayout(context);
                ticketLayout.setLayoutParams(new LinearLayout.LayoutParams(0, -1, 9.0F));
                pages[0].addView(ticketLayout);
                pages[0].addView(numericLayout);
            } else {
                ticketLayout = pages[0];
                numericLayout = null;
            }
            cTicketView view = new cTicketView(context, true);
            ticketView = view;
            view.PARENTACTIVITY = this;
            view.ReadOnly = Boolean.FALSE;
            view.setOnActionsListener(actionsListener);
            ticketView.CreateVisualComponent(ticketLayout);
            ticketView.setCanEditTicket(new cTicketView.ICanEditTicket() {
                @Override
                public boolean getCanEditTicket() {
                    return pSales.canEditTicket(pSales.this);
                }
            });
            ticketView.setShowSupplementsModifiersCallback(new cTicketView.IShowSupplementsModifiersCallback() {
                @Override
                public void showModifiers(sdTicketLine line, String productCode, int position) {
                    if (!pSales.canEditTicket(pSales.this)) {
                        pMessage.ShowMessage(pSales.this.context,
                                cCommon.getLanguageString(com.selvorix.pos.R.string.Informacion_al_usuario),
                                cCommon.getLanguageString(com.selvorix.pos.R.string.cant_edit_paid_receipt),
                                pEnum.MessageKind.Alert);
                        return;
                    }
                    if (cTicket.getzTicket().productHasModifiers(productCode)) {
                        // Page 1 holds the products; when the user is not already there, the
                        // keyboard is switched to the compact page and the product line is pointed
                        // at the chosen line before the pager moves to page 1.
                        if (pSales.this.viewPager.getCurrentItem() != 1) {
                            if (pSales.this.keyboard != null) {
                                if (pBasics.isLandscapeCashRegister()) {
                                    pSales.this.keyboard.setPage("default");
                                } else {
                                    pSales.this.keyboard.setPage("mini");
                                }
                            }
                            dProductLine currentLine = pSales.this.productLine;
                            if (currentLine != null) {
                                currentLine.setLinea(line);
                            }
                        }
                        pSales sales = pSales.this;
                        sales.inAdditional = true;
                        sales.salesComponent.activateAdditionalSales(sales.ticket.GetCabecera(), line, productCode,
                                cAdditionalGroupsTableAdapter.AdditionalGroupSalesSection.Modifiers,
                                new cSalesComponent.IAdditionalCallback() {
                            @Override
                            public void onCompleted() {
                                pSales.setAdditionalActive(pSales.this, false);
                                if (fpConfigData.isScaleModelEnabled() && !pSales.this.hasAutoCloseValue()) {
                                    pSales sales = pSales.this;
                                    if (!sales.inPack) {
                                        sales.CerrarPantalla("C", false, null);
                                    }
                                }
                            }
                        });
                        // The pager moves to the products page after the additional panel is
                        // activated, so the panel is already filled when it scrolls into view.
                        if (pSales.this.viewPager.getCurrentItem() != 1) {
                            pSales.this.viewPager.setCurrentItem(1, true);
                        }
                    }
                }

                @Override
                public void showPacks(cTicketView packView, sdTicket packTicket, sdTicketLine line, String productCode, int position, boolean editing,
                        cTicketView.OnShowPackListener packListener) {
                    if (!pSales.canEditTicket(pSales.this)) {
                        pMessage.ShowMessage(pSales.this.context,
                                cCommon.getLanguageString(com.selvorix.pos.R.string.Informacion_al_usuario),
                                cCommon.getLanguageString(com.selvorix.pos.R.string.cant_edit_paid_receipt),
                                pEnum.MessageKind.Alert);
                        return;
                    }
                    // Packs switch the keyboard page like modifiers do but do not set the product
                    // line, since a pack works on its own ticket view.
                    if (pSales.this.viewPager.getCurrentItem() != 1 && pSales.this.keyboard != null) {
                        if (pBasics.isLandscapeCashRegister()) {
                            pSales.this.keyboard.setPage("default");
                        } else {
                            pSales.this.keyboard.setPage("mini");
                        }
                    }
                    pSales sales = pSales.this;
                    sales.inPack = true;
                    packView.IsPack = Boolean.TRUE;
                    cSalesComponent component = sales.salesComponent;
                    sdTicket currentTicket = sales.ticket;
                    component.activatePackSales(packView, currentTicket, currentTicket.GetCabecera(), line, productCode, editing,
                            new cSalesComponent.IPacksCallback() {
                        @Override
                        public void onCompleted(boolean completed) {
                            // Here the pack flag is cleared before IsPack, the reverse of the
                            // large layout; both are cleared before the listener runs.
                            pSales.setPackActive(pSales.this, false);
                            packView.IsPack = Boolean.FALSE;
                            cTicketView.OnShowPackListener listener = packListener;
                            if (listener != null) {
                                listener.Completed(completed);
                            }
                            if (fpConfigData.isScaleModelEnabled() && !pSales.this.hasAutoCloseValue()) {
                                pSales.this.CerrarPantalla("C", false, null);
                            }
                        }

                        @Override
                        public void onReady(sdTicket readyTicket) {
                            cTicketView.OnShowPackListener listener = packListener;
                            if (listener != null) {
                                listener.Ready(readyTicket);
                            }
                        }
                    });
                    if (pSales.this.viewPager.getCurrentItem() != 1) {
                        pSales.this.viewPager.setCurrentItem(1, true);
                    }
                }

                @Override
                public void showSupplements(sdTicketLine line, String productCode, int position) {
                    if (!pSales.canEditTicket(pSales.this)) {
                        pMessage.ShowMessage(pSales.this.context,
                                cCommon.getLanguageString(com.selvorix.pos.R.string.Informacion_al_usuario),
                                cCommon.getLanguageString(com.selvorix.pos.R.string.cant_edit_paid_receipt),
                                pEnum.MessageKind.Alert);
                        return;
                    }
                    if (cTicket.getzTicket().productHasSupplements(productCode)) {
                        if (pSales.this.viewPager.getCurrentItem() != 1) {
                            if (pSales.this.keyboard != null) {
                                if (pBasics.isLandscapeCashRegister()) {
                                    pSales.this.keyboard.setPage("default");
                                } else {
                                    pSales.this.keyboard.setPage("mini");
                                }
                            }
                            dProductLine currentLine = pSales.this.productLine;
                            if (currentLine != null) {
                                currentLine.setLinea(line);
                            }
                        }
                        pSales sales = pSales.this;
                        sales.inAdditional = true;
                        sales.salesComponent.activateAdditionalSales(sales.ticket.GetCabecera(), line, productCode,
                                cAdditionalGroupsTableAdapter.AdditionalGroupSalesSection.Supplements,
                                new cSalesComponent.IAdditionalCallback() {
                            @Override
                            public void onCompleted() {
                                pSales.setAdditionalActive(pSales.this, false);
                                if (fpConfigData.isScaleModelEnabled() && !pSales.this.hasAutoCloseValue()) {
                                    pSales sales = pSales.this;
                                    if (!sales.inPack) {
                                        sales.CerrarPantalla("C", false, null);
                                    }
                                }
                            }
                        });
                        if (pSales.this.viewPager.getCurrentItem() != 1) {
                            pSales.this.viewPager.setCurrentItem(1, true);
                        }
                    }
                }
            });
            ticketView.setOnRefreshCallback(new cTicketView.iRefreshCallback() {
                @Override
                public void onForceFamiliasProducts() {
                    pSales.this.resetAutoCloseVentaTimer();
                }
            });
            ticketView.setOnTicketListener(new cTicketView.OnTicketListener() {
                @Override
                public boolean onCabeceraClicked(boolean isHeader) {
                    // In the pager layout a non-header click selects "default" in landscape and
                    // "mini" in portrait, matching the keyboard pages used when opening
                    // additionals.
                    if (pSales.getKeyboard(pSales.this) != null) {
                        if (isHeader) {
                            pSales.this.keyboard.setPage("header");
                        } else if (pBasics.isLandscapeCashRegister()) {
                            pSales.this.keyboard.setPage("default");
                        } else {
                            pSales.this.keyboard.setPage("mini");
                        }
                    }
                    return true;
                }

                @Override
                public void onJornadaClosed() {
                    pSales.this.ForceCerrarPantalla();
                }

                @Override
                public boolean onLineClicked(sdTicketLine line) {
                    return pSales.handleLineClicked(pSales.this, line);
                }

                @Override
                public void onMaximumReceiptsExceeded() {
                    pSales.this.ForceCerrarPantalla();
                }

                @Override
                public void onPriceLevelChanged(String priceLevel) {
                    if (pSales.getSalesComponent(pSales.this) != null) {
                        pSales sales = pSales.this;
                        sdTicket currentTicket = sales.ticket;
                        if (currentTicket != null) {
                            sales.salesComponent.setCurrentPriceLevel(currentTicket.GetCabecera().getTarifa());
                            return;
                        }
                    }
                    pSales sales = pSales.this;
                    cSalesComponent component = sales.salesComponent;
                    if (component != null && sales.ticket == null) {
                        component.setCurrentPriceLevel(priceLevel);
                    }
                }

                @Override
                public void onTicketChanged(sdTicket changedTicket) {
                    pSales.this.resetAutoCloseVentaTimer();
                }

                @Override
                public void onTicketReaded(sdTicket readTicket) {
                    if (pSales.handleTicketReaded(pSales.this, readTicket)) {
                        return;
                    }
                    cSalesComponent component = pSales.this.salesComponent;
                    if (component != null) {
                        component.refreshCurrentProductPage();
                    }
                    pSales.this.resetAutoCloseVentaTimer();
                    pSales sales;
                    synchronized (pSales.lockObject) {
                        inoutBusy.destroy(pSales.this.busyDialog);
                        sales = pSales.this;
                        sales.busyDialog = null;
                    }
                    // In the pager layout a null ticket always closes the screen, regardless of
                    // the scale model setting.
                    if (readTicket == null) {
                        sales.ForceCerrarPantalla();
                        return;
                    }
                    sales.ticket = readTicket;
                    sales.ticketReady = true;
                    // The product line must see the new ticket so its plus, minus and void buttons
                    // act on the current receipt.
                    dProductLine currentLine = sales.productLine;
                    if (currentLine != null) {
                        currentLine.setTicket(readTicket);
                    }
                    if ("S".equals(fpConfigData.getConfig("CLNT", "STOCKENVENTA"))) {
                        cPersistDepartments.recalculateStocks();
                    }
                    cCore core = cCore.INSTANCE;
                    core.setCurrentPriceLevel(pSales.this.ticket.GetCabecera().getTarifa());
                    core.setCurrentTicketCaja(pSales.this.ticket.GetCabecera().getCaja());
                    core.setCurrentTicketNumero(pSales.this.ticket.GetCabecera().getNumticket());
                    pSales sales1 = pSales.this;
                    cSalesComponent component1 = sales1.salesComponent;
                    if (component1 != null) {
                        component1.setCurrentTicket(sales1.ticket);
                        pSales sales2 = pSales.this;
                        sales2.salesComponent.setCurrentPriceLevel(sales2.ticket.GetCabecera().getTarifa());
                    }
                }

                @Override
                public void onTicketSaved() {}
            });
            pages[1] = new LinearLayout(context);
            pages[1].setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
            pages[1].setOrientation(1);
            pages[1].setPadding(10, 0, 10, 0);
            // Inflated with attachToRoot false and added by hand, so the layout params of the
            // RelativeLayout root are kept while it becomes the single child of page 1.
            View productsView = (RelativeLayout) ((LayoutInflater) context.getSystemService("layout_inflater"))
                    .inflate(com.selvorix.pos.R.layout.productos, pages[1], false);
            pages[1].addView(productsView);
            (productLine = new dProductLine(context, (RelativeLayout) productsView.findViewById(com.selvorix.pos.R.id.productos_linea)))
                    .setLineOptions(new dProductLine.iLineOptions() {
                @Override
                public void onLineMinus(sdTicketLine line) {
                    pSales.this.resetAutoCloseVentaTimer();
                    if (!pSales.this.canModifyTicket()) {
                        pMessage.ShowMessage(pSales.this.context,
                                cCommon.getLanguageString(com.selvorix.pos.R.string.Informacion_al_usuario),
                                cCommon.getLanguageString(com.selvorix.pos.R.string.cant_edit_paid_receipt),
                                pEnum.MessageKind.Alert);
                        return;
                    }
                    // Minus and plus change the quantity of the line by one unit in either
                    // direction; every line action first resets the auto-close timer, even when
                    // the edit is refused.
                    pSales.this.ticketView.IncProducto(line, -1.0);
                }

                @Override
                public void onLinePlus(sdTicketLine line) {
                    pSales.this.resetAutoCloseVentaTimer();
                    if (!pSales.this.canModifyTicket()) {
                        pMessage.ShowMessage(pSales.this.context,
                                cCommon.getLanguageString(com.selvorix.pos.R.string.Informacion_al_usuario),
                                cCommon.getLanguageString(com.selvorix.pos.R.string.cant_edit_paid_receipt),
                                pEnum.MessageKind.Alert);
                        return;
                    }
                    pSales.this.ticketView.IncProducto(line, 1.0);
                }

                @Override
                public void onLineVoid(sdTicketLine line) {
                    pSales.this.resetAutoCloseVentaTimer();
                    if (!pSales.this.canModifyTicket()) {
                        pMessage.ShowMessage(pSales.this.context,
                                cCommon.getLanguageString(com.selvorix.pos.R.string.Informacion_al_usuario),
                                cCommon.getLanguageString(com.selvorix.pos.R.string.cant_edit_paid_receipt),
                                pEnum.MessageKind.Alert);
                        return;
                    }
                    pSales.this.ticketView.DeleteLinea(line);
                }
            });
            productLine.Initialize();
            (salesComponent = new cSalesComponent(context)).setKitchenOrdersCallback(new cSalesComponent.IKitchenOrdersCallback() {
                @Override
                public void onSelect(String order) {
                    if (pSales.getTicketView(pSales.this) != null) {
                        pSales.this.ticketView.setCurrentOrdenCocina(order);
                    }
                }

                @Override
                public void onSendToProduction(String order) {
                    pSales.sendKitchenOrderToProduction(pSales.this, order);
                }
            });
            salesComponent.setScaleUsersCallback(new cSalesComponent.IScaleUsersCallback() {
                @Override
                public void onScaleUserLongSelected(String user) {
                    pSales.selectScaleUserLong(pSales.this, user);
                }

                @Override
                public void onScaleUserSelected(String user) {
                    pSales.selectScaleUser(pSales.this, user);
                }
            });
            // A products grid that cannot be created at this size aborts setup with the resolution
            // error, leaving the product line and ticket view already built.
            try {
                salesComponent.createVisualComponent((LinearLayout) productsView.findViewById(com.selvorix.pos.R.id.productos_grid));
            } catch (Exception e) {
                pMessage.ShowMessage(context, cCommon.getLanguageString(com.selvorix.pos.R.string.Informacion_al_usuario),
                        cCommon.getLanguageString(com.selvorix.pos.R.string.incorrectresolution),
                        pEnum.MessageKind.Error);
                return false;
            }
            salesComponent.setSalesComponentCallback(new cSalesComponent.ISalesComponentCallback() {
                @Override
                public void onCreateProduct(String code) {
                    pSales.this.resetAutoCloseVentaTimer();
                    pSales.this.launchArticleCreation(code);
                }

                @Override
                public void onFamilySelect(String family) {
                    pSales.this.resetAutoCloseVentaTimer();
                    cCommon.ClearFPOSTOAST();
                }

                @Override
                public void onProductLongSelect(cSalesProductsAdapterItem item, cPersistProducts.cArticulo articulo) {
                    pSales.this.resetAutoCloseVentaTimer();
                    cCommon.ClearFPOSTOAST();
                    if (pSales.this.ticketReady && !cMainObject.INSTANCE.getCurrentPragma().isKiosk) {
                        pSales.this.ShowLongClickPopup(item, articulo);
                    }
                }

                @Override
                public void onProductSelect(String code, cPersistProducts.cArticulo articulo, String codeBarras) {
                    pSales.this.resetAutoCloseVentaTimer();
                    cCommon.ClearFPOSTOAST();
                    if (!pSales.this.canModifyTicket()) {
                        pMessage.ShowMessage(pSales.this.context,
                                cCommon.getLanguageString(com.selvorix.pos.R.string.Informacion_al_usuario),
                                cCommon.getLanguageString(com.selvorix.pos.R.string.cant_edit_paid_receipt),
                                pEnum.MessageKind.Alert);
                        return;
                    }
                    pSales sales = pSales.this;
                    if (sales.ticketReady) {
                        sales.AddProducto(code, articulo, codeBarras);
                    }
                }
            });
            // The ticket view gets the product line so that line selection in the ticket is shown
            // in the products page.
            ticketView.PRODUCTOLINEA = productLine;
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (pSales.getSalesComponent(pSales.this) != null) {
                        try {
                            pSales.this.salesComponent.executeFamiliaSeleccion("*****");
                            pLoggerConsole.d("TESTSALES", "Started ShowVenta()");
                        } catch (Exception e) {}
                    }
                }
            }, 300L);
            // Landscape cash registers get the numeric keypad inside page 0 and the ECR toolbar
            // made visible (0 is View.VISIBLE) on the products page.
            if (pBasics.isLandscapeCashRegister()) {
                if (numericLayout != null) {
                    CreateNumericKeyboard(numericLayout,
                            (LinearLayout) findViewById(com.selvorix.pos.R.id.saleslayout_ticket));
                }
                ((LinearLayout) productsView.findViewById(com.selvorix.pos.R.id.ecr_toolbar)).setVisibility(0);
                CreateEcrKeyboard((LinearLayout) productsView.findViewById(com.selvorix.pos.R.id.ecr_toolbar), null);
            }
        }
        // Registered after either layout is built, since ticketView exists in both branches by
        // this point.
        ticketView.setOnLineaDescartadaListener(new cTicketView.OnLineaDescartadaListener() {
            @Override
            public void LineaDescartada(sdTicketLine line) {
                pSales.this.resetAutoCloseVentaTimer();
            }
        });
        // Portrait layouts place the numeric keyboard here: beside the ticket on large screens,
        // under the pager on small ones; landscape already created it within the pages.
        if (!pBasics.isLandscapeCashRegister()) {
            if (pBasics.isPlus8Inch()) {
                CreateNumericKeyboard((LinearLayout) findViewById(com.selvorix.pos.R.id.saleslayout_keyboard),
                        (LinearLayout) findViewById(com.selvorix.pos.R.id.saleslayout_ticket));
            } else {
                CreateNumericKeyboard(keyboardLayout, viewPager);
            }
        }
        // Runs only after every component above exists; any early return false skips these final
        // steps.
        CreateVisualComponents();
        SetSalesActions();
        return true;
    }
}
