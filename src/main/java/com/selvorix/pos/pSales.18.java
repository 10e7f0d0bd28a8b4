package com.selvorix.pos;

import android.content.ContentValues;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.data.fpRegionData;
import com.selvorix.pos.commons.persistence.cCachePriceLevel;
import com.selvorix.pos.commons.persistence.cCacheTaxes;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cPersistPrices;
import com.selvorix.pos.commons.persistence.cPersistProducts;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.dDevices;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.persistence.sdTicketLine;
import com.selvorix.pos.commons.syncro.syTickets;
import com.selvorix.pos.components.cCheckBattery;
import com.selvorix.pos.components.sales.cSalesComponent;
import com.selvorix.pos.components.sales.cTicketView;
import com.selvorix.pos.components.scale.cScaleVisor;
import com.selvorix.pos.database.cDBTicket;
import com.selvorix.pos.database.cDBUsers;

import totals.TicketTotals;
import java.util.ArrayList;

public class pSales extends cGenericActivity {
    public cScaleVisor scaleVisor;
    public cSalesComponent salesComponent;

    public static boolean autoCloseEnabled = true;
    public Context context;
    public cTicketView ticketView;
    public boolean ready;

    public final void checkBatteryBeforeStart() {
        cCheckBattery.Run(new cCheckBattery.iCheckBatteryCallback() {
            @Override
            public void finished() {
                pSales.syncTickets(pSales.this);
            }
        });
    }

    public sdTicket ticket;
    public TextView displayText;
    public PendingEntry imagePanel;

    public interface TicketCallback {
        void onResult3(sdTicket ticket);
    }

    public final void setPendingCode(String code) {
        imagePanel = new PendingEntry(code);
    }

    public final void setPendingCodeAndAmount(String code, double amount) {
        imagePanel = new PendingEntry(code, amount);
    }

    public final void setPendingCodeWithPrice(String code, double amount, Double price) {
        imagePanel = new PendingEntry(code, amount, price);
    }

    public final void setPendingProduct(String code, double amount, Double price, cPersistProducts.cArticulo product, String text) {
        if (product == null) return;

        // New products are refused while auto-close is disabled. The message asks the user to wait
        // for the weight to change.
        if (!autoCloseEnabled) {
            pMessage.ShowMessage(
                    this,
                    cCommon.getLanguageString(R.string.Informacion_al_usuario),
                    cCommon.getLanguageString(R.string.scale_new_product_wait_to_weight_change),
                    pEnum.MessageKind.Alert
            );
            return;
        }


        // A product that is not sold by weight can only be selected while the scale reads exactly
        // zero, so that a weight still on the pan is not taken for it.
        if (!product.haspeso) {
            if (scaleVisor != null) {
                if (scaleVisor.getData() != null) {
                    if (scaleVisor.getData().weight != 0) {
                        pMessage.ShowMessage(
                                this,
                                cCommon.getLanguageString(R.string.Informacion_al_usuario),
                                cCommon.getLanguageString(R.string.scale_new_noweight_product_wait_to_weight_zero),
                                pEnum.MessageKind.Alert
                        );
                        return;
                    }
                }
            }
        }

        // The pending entry is replaced only after both guards have passed. A rejected product
        // leaves the previous pending entry in place.
        imagePanel = new PendingEntry(code, amount, price, product, text);
        if (scaleVisor != null) {
            if (product.haspeso) {
                scaleVisor.setWeightProduct(product.nombre, product.tare);
                if (product.tare != null) {
                    if (!pBasics.isEquals(product.tare, Double.valueOf(0.0))) {
                        if (cCommon.deviceSCA != null) {
                            // The scale device takes tare as an integer in thousandths, so a tare
                            // of 0.125 is sent as 125. Casting to int truncates anything finer
                            // than that.
                            cCommon.deviceSCA.setTare((int) (product.tare * 1000));
                        }
                        scaleVisor.setTare(product.tare, true);
                    }
                }

                if (price != null) {
                    scaleVisor.setPrice(price);
                } else {
                    // With no explicit price, the first price found for the code at the current
                    // price level is used. If none is found, the scale price is left unchanged.
                    ArrayList products = com.selvorix.pos.assist.MessageDialogs.productList(code);
                    ArrayList<cPersistPrices.SimplePriceProduct> ppprods = cPersistPrices.getPricesProductsSimple(salesComponent.getCurrentPriceLevel(), products);
                    if (ppprods.size() > 0) scaleVisor.setPrice(ppprods.get(0).price);
                }
            } else {
                // A product without weight starts at a price of 0.0 when no explicit price is
                // given and no price is found for it.
                double actualPrice = 0.0;
                if (price != null) {
                    actualPrice = price;
                } else {
                    ArrayList products = com.selvorix.pos.assist.MessageDialogs.productList(code);
                    ArrayList<cPersistPrices.SimplePriceProduct> ppprods = cPersistPrices.getPricesProductsSimple(salesComponent.getCurrentPriceLevel(), products);
                    if (ppprods.size() > 0) actualPrice = ppprods.get(0).price;
                }
                scaleVisor.setNotWeightProduct(product.nombre, amount, actualPrice);
            }
        }
        // The product is only added to the ticket when a ticket exists, and it is added under the
        // ticket's creating user.
        if (this.ticket != null) addScaleProductChecked(this.ticket.GetCabecera().getUsuarioCreacion());
    }

    /**
     * Holds a product selected but not yet added to the ticket. A null quantity or price means
     * that value was not supplied, and each constructor leaves the fields it does not take at
     * null.
     */
    public static class PendingEntry {
        public String code;
        public Double quantity;
        public Double price;
        public cPersistProducts.cArticulo article;
        public String note;
        public PendingEntry(String code, double quantity, Double price) {
            this.code = code;
            this.quantity = quantity;
            this.price = price;
        }

        public PendingEntry(String code, double amount) {
            this.code = code;
            this.quantity = amount;
            this.price = null;
        }

        public PendingEntry(String code) {
            this.code = code;
            this.quantity = null;
            this.price = null;
        }

        public PendingEntry(String code, double amount, Double price, cPersistProducts.cArticulo product, String text) {
            this.code = code;
            this.quantity = amount;
            this.price = price;
            this.article = product;
            this.note = text;
        }

        public PendingEntry() {

        }
    }

    public final boolean applyKeyboardToLine(sdTicketLine line) {
        cCommon.ClearFPOSTOAST();
        resetAutoCloseVentaTimer();
        // Returns false only when isBusy() is false or the keyboard buffer is empty. In every
        // other case the input counts as handled, including when it was rejected with a message.
        if (!isBusy()) return false;
        if (KB_IsEmpty()) return false;

        if (KB_IsPercent()) {
            if (!cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_DESCUENTOS)) {
                pMessage.ShowWarningMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.usuarionoautorizado));
                KB_Clear();
                return true;
            }

            // The percentage must lie between 0 and 100 inclusive. Anything outside that range is
            // rejected and the keyboard is cleared.
            if ((KB_GetPercent() < 0) || (KB_GetPercent() > 100)) {
                pMessage.ShowWarningMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Descuento_No_Permitido));
                KB_Clear();
                return true;
            }

            // A discount is not applied to a line whose invitation flag is "S". The keyboard is
            // cleared and the input is treated as handled.
            if (pBasics.isEquals(line.getInvitacion(),"S")) {
                KB_Clear();
                return true;
            }

            // Freeze and UnFreeze bracket every set of field changes on a line, so the discount
            // and the recomputed total are applied together.
            line.Freeze();
            line.setPorcentajeDescuento(KB_GetPercent());
            // The total is recomputed from the tax-inclusive unit price when the price level
            // includes tax, and from the base price otherwise. Passing the wrong one would apply
            // tax twice or leave it out.
            if (cCachePriceLevel.getPriceLevelTaxIncluded(line.TicketRef.GetCabecera().getTarifa())) {
                line.setImporteTotal(cDBTicket.GetPriceTotal(line.getCodigoArticulo(),ticket.GetCabecera().getTarifa(),null,line.getImporteArticulo(),ticket.GetCabecera(),line.getUnidades(),line.getPorcentajeDescuento()));
            } else {
                line.setImporteTotal(cDBTicket.GetPriceTotal(line.getCodigoArticulo(),ticket.GetCabecera().getTarifa(),null,line.ImporteArticuloBase,ticket.GetCabecera(),line.getUnidades(),line.getPorcentajeDescuento()));
            }
            line.UnFreeze();

            KB_Clear();
            return true;
        }

        if (KB_IsUnits()) {
            if (!fpConfigData.isTicketLinesEditEnabled()) {
                pMessage.ShowMessage(
                        cCore.INSTANCE.getContext(),
                        cCommon.getLanguageString(R.string.Informacion_al_usuario),
                        cCommon.getLanguageString(R.string.cant_edit_lines),
                        pEnum.MessageKind.Alert
                );
                return true;
            }
            // Type "2" and type "3" lines reject unit changes. Their messages refer to packs and
            // to pack elements.
            if (pBasics.isEquals(line.getTipo(),"2")) {
                cCore.INSTANCE.showMessageNoModalOneButton(
                        pEnum.MessageKind.Alert,
                        cCommon.getLanguageString("NO_MODIFICAR_PACK_UNITS"),
                        null,
                        cCore.INSTANCE.getContext()
                );

                return true;
            }
            if (pBasics.isEquals(line.getTipo(),"3")) {
                cCore.INSTANCE.showMessageNoModalOneButton(
                        pEnum.MessageKind.Alert,
                        cCommon.getLanguageString("NO_MODIFICAR_PACK_ELEMENT_UNITS"),
                        null,
                        cCore.INSTANCE.getContext()
                );
                return true;
            }

            if (!fpConfigData.isTicketLinesEditEnabled()) {
                cCore.INSTANCE.showMessageNoModalOneButton(
                        pEnum.MessageKind.Alert,
                        cCommon.getLanguageString("cant_edit_lines"),
                        null,
                        cCore.INSTANCE.getContext()
                );
                return true;
            }

            if (cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_MODIFICARLINEAS)) {
                // Zero units means deleting the line, which needs the extra line-deletion
                // permission on top of the line-edit permission checked above.
                if (KB_GetUnits() == 0) {
                    if (cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_BORRARLINEAS)) {
                        line.Freeze();
                        line.setEstado("D");
                        line.UnFreeze();
                    } else {
                        pMessage.ShowWarningMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.usuarionoautorizado));
                    }
                } else {

                    // Unless PLUS_MINUS is configured, a ticket keeps one sign. With a positive
                    // total, units times unit price must not go negative, and with a negative
                    // total it must not go positive. A zero total accepts either sign.
                    if (!fpRegionData.getConfigBoolean("PLUS_MINUS")) {
                        if (TicketTotals.getTotal(ticket) > 0.0) {
                            if (KB_GetUnits() * line.getImporteArticulo() < 0.0) {
                                cCore.INSTANCE.showMessageNoModal(pEnum.MessageKind.Alert, cCommon.getLanguageString("Solo puede introducir líneas positivas"), null, cCore.INSTANCE.getContext());
                                return true;
                            }
                        }
                        if (TicketTotals.getTotal(ticket) < 0.0) {
                            if (KB_GetUnits() * line.getImporteArticulo() > 0.0) {
                                cCore.INSTANCE.showMessageNoModal(pEnum.MessageKind.Alert, cCommon.getLanguageString("Solo puede introducir líneas negativas"), null, cCore.INSTANCE.getContext());
                                return true;
                            }
                        }
                    }
                    // Keep the removed units as a deleted copy of the line
                    if (KB_GetUnits() < line.getUnidades()) {
                        sdTicketLine xline = new sdTicketLine();
                        xline.Freeze();
                        cTicket.getzTicket().DuplicateLinea(line, xline);
                        // The copy gets no line id of its own and is numbered after the ticket's
                        // last line once it has been added, so it never takes the original line's
                        // place.
                        xline.setLineaId(null);
                        xline.setEstado("D");

                        xline.setUnidades(line.getUnidades() - KB_GetUnits());
                        xline.Freeze();
                        // The copy is added without a creation notification and then released with
                        // UnFreezeNoMessage, so the reduction surfaces only through the edited
                        // line below.
                        ticket.AddTicketLineaNoNotifyCreation(xline);
                        xline.setLinea(ticket.GetLineasTicket().size());
                        xline.setEstado("D");
                        xline.UnFreezeNoMessage();
                    }

                    line.Freeze();
                    line.setUnidades(KB_GetUnits());
                    if (cCachePriceLevel.getPriceLevelTaxIncluded(line.TicketRef.GetCabecera().getTarifa())) {
                        line.setImporteTotal(cDBTicket.GetPriceTotal(line.getCodigoArticulo(),ticket.GetCabecera().getTarifa(),null,line.getImporteArticulo(),ticket.GetCabecera(),line.getUnidades(),line.getPorcentajeDescuento()));
                    } else {
                        line.setImporteTotal(cDBTicket.GetPriceTotal(line.getCodigoArticulo(),ticket.GetCabecera().getTarifa(),null,line.ImporteArticuloBase,ticket.GetCabecera(),line.getUnidades(),line.getPorcentajeDescuento()));
                    }
                    line.UnFreeze();
                }
            } else {
                pMessage.ShowWarningMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.usuarionoautorizado));
            }
        }

        if (KB_IsPrice()) {
            if (!fpConfigData.isTicketLinesEditEnabled()) {
                pMessage.ShowMessage(
                        cCore.INSTANCE.getContext(),
                        cCommon.getLanguageString(R.string.Informacion_al_usuario),
                        cCommon.getLanguageString(R.string.cant_edit_lines),
                        pEnum.MessageKind.Alert
                );
                return true;
            }
            // The final true argument and the generated product are passed to CanChangePrice, and
            // the line is only changed when it allows it. No message is shown here when it
            // refuses.
            if (ticketView.CanChangePrice(line.getCodigoArticulo(),true, cPersistProducts.generateProduct(line.getCodigoArticulo()))) {
                line.Freeze();

                // A keyed price is stored as is when the price level includes tax. Otherwise it is
                // converted to a tax-inclusive unit price first, using the product's UnidadValor.
                if (cCachePriceLevel.getPriceLevelTaxIncluded(ticket.GetCabecera().getTarifa()))
                    line.setImporteArticulo(KB_GetPrice());
                else {
                    ContentValues prod = cTicket.GetArticuloByCodigo(line.getCodigoArticulo());
                    line.setImporteArticulo(cCacheTaxes.getPriceWithTaxes(line.getCodigoArticulo(), ticket.GetCabecera().getTarifa(), KB_GetPrice(), ticket.GetCabecera().getTipoImpuesto(), line.getUnidades(), prod.getAsDouble("UnidadValor")));
                }

                if (cCachePriceLevel.getPriceLevelTaxIncluded(ticket.GetCabecera().getTarifa())) {
                    line.setImporteTotal(cDBTicket.GetPriceTotal(line.getCodigoArticulo(),ticket.GetCabecera().getTarifa(),null,line.getImporteArticulo(),ticket.GetCabecera(),line.getUnidades(),line.getPorcentajeDescuento()));
                } else {
                    // When tax is not included, the total is computed from the raw keyed price
                    // rather than from the converted unit price stored just above.
                    line.setImporteTotal(cDBTicket.GetPriceTotal(line.getCodigoArticulo(),ticket.GetCabecera().getTarifa(),null,KB_GetPrice(),ticket.GetCabecera(),line.getUnidades(),line.getPorcentajeDescuento()));
                }

                line.UnFreeze();
            }
        }

        // The percent, units and price branches can all run for a single input, and the keyboard
        // is cleared once at the end unless an earlier branch returned.
        KB_Clear();

        return true;
    }

    public final void applyNormalScreenLayout() {
        if (!pBasics.IsFullSize() || pBasics.isForcedPortrait()) return;

        int space = pBasics.DPtoPixels(10);
        // The field ready is true when the normal layout is applied, and the two layout methods
        // toggle it, so each one applies its changes only when switching from the other. Both
        // return early on small screens and in forced portrait.
        if (!ready) {
            LinearLayout salesProductsLayout = findViewById(R.id.saleslayout_products);
            LinearLayout salesActionsLayout = findViewById(R.id.saleslayout_actions);
            LinearLayout salesKeyboardLayout = findViewById(R.id.saleslayout_keyboard);
            LinearLayout ticketsLayout = findViewById(R.id.saleslayout_ticket);

            salesProductsLayout.setPaddingRelative(0, salesProductsLayout.getPaddingTop(), space, salesProductsLayout.getPaddingBottom()); // (start, top, end, bottom)
            salesActionsLayout.setPaddingRelative(salesActionsLayout.getPaddingStart(), salesActionsLayout.getPaddingTop(), salesActionsLayout.getPaddingEnd(), salesActionsLayout.getPaddingBottom());
            salesKeyboardLayout.setPaddingRelative(0, salesKeyboardLayout.getPaddingTop(), space, salesKeyboardLayout.getPaddingBottom());
            ticketsLayout.setPaddingRelative(0, ticketsLayout.getPaddingTop(), space, ticketsLayout.getPaddingBottom());

            ConstraintLayout.LayoutParams salesProductsLayoutParams = (ConstraintLayout.LayoutParams) salesProductsLayout.getLayoutParams();
            ConstraintLayout.LayoutParams salesActionsLayoutParams = (ConstraintLayout.LayoutParams) salesActionsLayout.getLayoutParams();
            ConstraintLayout.LayoutParams salesKeyboardLayoutParams = (ConstraintLayout.LayoutParams) salesKeyboardLayout.getLayoutParams();
            ConstraintLayout.LayoutParams ticketsLayoutParams = (ConstraintLayout.LayoutParams) ticketsLayout.getLayoutParams();

            salesProductsLayoutParams.horizontalBias = 0.0f;
            salesProductsLayout.setLayoutParams(salesProductsLayoutParams);

            salesActionsLayoutParams.horizontalBias = 0.0f;
            salesActionsLayout.setLayoutParams(salesActionsLayoutParams);

            // The keyboard and ticket panels are re-anchored to the right of the actions and
            // products panels. The opposite constraints are set to UNSET, because ConstraintLayout
            // would otherwise keep the old anchors as well.
            salesKeyboardLayoutParams.endToEnd = ConstraintSet.PARENT_ID;
            salesKeyboardLayoutParams.startToEnd = salesActionsLayout.getId();
            salesKeyboardLayoutParams.startToStart = ConstraintSet.UNSET;
            salesKeyboardLayoutParams.endToStart = ConstraintSet.UNSET;
            salesKeyboardLayout.setLayoutParams(salesKeyboardLayoutParams);

            ticketsLayoutParams.endToEnd = ConstraintSet.PARENT_ID;
            ticketsLayoutParams.startToEnd = salesProductsLayout.getId();
            ticketsLayoutParams.startToStart = ConstraintSet.UNSET;
            ticketsLayoutParams.endToStart = ConstraintSet.UNSET;
            ticketsLayout.setLayoutParams(ticketsLayoutParams);

            ready = true;

            salesComponent.setNormalScreen();
        }
    }

    public final void applyReverseScreenLayout() {
        if (!pBasics.IsFullSize() || pBasics.isForcedPortrait()) return;

        int space = pBasics.DPtoPixels(10);
        if (ready) {
            LinearLayout salesProductsLayout = findViewById(R.id.saleslayout_products);
            LinearLayout salesActionsLayout = findViewById(R.id.saleslayout_actions);
            LinearLayout salesKeyboardLayout = findViewById(R.id.saleslayout_keyboard);
            LinearLayout ticketsLayout = findViewById(R.id.saleslayout_ticket);

            salesProductsLayout.setPaddingRelative(space, salesProductsLayout.getPaddingTop(), 0, salesProductsLayout.getPaddingBottom()); // (start, top, end, bottom)
            salesActionsLayout.setPaddingRelative(salesActionsLayout.getPaddingStart(), salesActionsLayout.getPaddingTop(), salesActionsLayout.getPaddingEnd(), salesActionsLayout.getPaddingBottom());
            salesKeyboardLayout.setPaddingRelative(space, salesKeyboardLayout.getPaddingTop(), 0, salesKeyboardLayout.getPaddingBottom());
            ticketsLayout.setPaddingRelative(space, ticketsLayout.getPaddingTop(), 0, ticketsLayout.getPaddingBottom());

            ConstraintLayout.LayoutParams salesProductsLayoutParams = (ConstraintLayout.LayoutParams) salesProductsLayout.getLayoutParams();
            ConstraintLayout.LayoutParams salesActionsLayoutParams = (ConstraintLayout.LayoutParams) salesActionsLayout.getLayoutParams();
            ConstraintLayout.LayoutParams salesKeyboardLayoutParams = (ConstraintLayout.LayoutParams) salesKeyboardLayout.getLayoutParams();
            ConstraintLayout.LayoutParams ticketsLayoutParams = (ConstraintLayout.LayoutParams) ticketsLayout.getLayoutParams();


            salesProductsLayoutParams.horizontalBias = 1.0f;
            salesProductsLayout.setLayoutParams(salesProductsLayoutParams);

            salesActionsLayoutParams.horizontalBias = 1.0f;
            salesActionsLayout.setLayoutParams(salesActionsLayoutParams);

            // This mirrors the normal layout: the keyboard and ticket panels are anchored to the
            // parent start, and the products and actions panels are biased to the end.
            salesKeyboardLayoutParams.startToStart = ConstraintSet.PARENT_ID;
            salesKeyboardLayoutParams.endToStart = salesActionsLayout.getId();
            salesKeyboardLayoutParams.endToEnd = ConstraintSet.UNSET;
            salesKeyboardLayoutParams.startToEnd = ConstraintSet.UNSET;
            salesKeyboardLayout.setLayoutParams(salesKeyboardLayoutParams);

            ticketsLayoutParams.startToStart = ConstraintSet.PARENT_ID;
            ticketsLayoutParams.endToStart = salesProductsLayout.getId();
            ticketsLayoutParams.endToEnd = ConstraintSet.UNSET;
            ticketsLayoutParams.startToEnd = ConstraintSet.UNSET;
            ticketsLayout.setLayoutParams(ticketsLayoutParams);

            salesComponent.setReverseScreen();

            ready = false;
        }
    }

    public void saveTicket(sdTicket ticket, TicketCallback callback) {
        cDBTicket.cCommSaveTicket saver = new cDBTicket.cCommSaveTicket();
        cDBTicket.cCommSaveTicketData data = new cDBTicket.cCommSaveTicketData();
        data.TRAINING = cMainObject.INSTANCE.getTRAINING();
        data.TICKET = ticket;
        // Printing is requested only when IMPRACTIVA is "S" and no printer device is configured.
        if (pBasics.isEquals(fpConfigData.getConfig("CAJA", "IMPRACTIVA"), "S") && !dDevices.isDevicePrinterConfigured()) {
            data.PRINT = true;
        } else {
            data.PRINT = false;
        }
        saver.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
            @Override
            public void onCompleted(syTickets.syResult result, sdTicket savedTicket) {
                // The callback gets the saved ticket on syOK and null on any other result. A null
                // callback is allowed.
                if (result == syTickets.syResult.syOK) {
                    if (callback != null) {
                        callback.onResult3(savedTicket);
                        return;
                    }
                } else {
                    if (callback != null) {
                        callback.onResult3(null);
                    }
                }
            }
        });
        saver.execute(data);
    }

    public final void setDisplayText(String text) {
        if (displayText != null) {
            displayText.setText(text);
        }
        // The display is hidden for a null or empty text and shown otherwise, even when
        // displayText itself is null.
        if (text != null && !text.isEmpty()) {
            showDisplayText();
            return;
        }
        hideDisplayText();
    }

}
