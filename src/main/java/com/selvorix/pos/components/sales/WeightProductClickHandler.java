/*
 * Handles a value-button click for a weighed product. Tag 0 reads the weight and tare from the
 * scale helper and shows an alert for a net weight that is unreadable or not positive. It then
 * either opens the automatic price-change view, when a price is required and none was given, or
 * checks stock, after which StockCheckedHandler adds the line. Other tags only restart the timer.
 * StockCheckedHandler and AddProductFinishListener read this handler's public fields.
 */
package com.selvorix.pos.components.sales;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.pos.R;
import com.selvorix.pos.assist.aProductsHelper;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.commons.persistence.cPersistProducts;
import com.selvorix.pos.helpers.cSalesChangeWeight;

import java.util.ArrayList;

public class WeightProductClickHandler implements aProductsHelper.OnSetValueButtonClickSuplementosHandler {

    public final cTicketView ticketView;
    public final cSalesChangeWeight weight;
    public final String articleCode;
    public final cPersistProducts.cArticulo article;
    public final cTicketView.InfoPackChildren packInfo;
    public final String kitchenOrder;
    public final cTicketView.iProductGenericAdded productAddedCallback;
    /**
     * This value is given only to CheckIfAvailableStock.
     */
    public final Double importe;
    /**
     * Null means there is no preset price; together with MustChangePrice returning true, it opens
     * the price-change view.
     */
    public final Double price;
    public final String clientCode;

    public WeightProductClickHandler(cTicketView view,
                                     cSalesChangeWeight weight,
                                     String articleCode,
                                     cPersistProducts.cArticulo article,
                                     Double price,
                                     String clientCode,
                                     cTicketView.InfoPackChildren packInfo,
                                     String kitchenOrder,
                                     cTicketView.iProductGenericAdded productAddedCallback,
                                     Double importe) {
        this.ticketView = view;
        this.weight = weight;
        this.articleCode = articleCode;
        this.article = article;
        this.price = price;
        this.clientCode = clientCode;
        this.packInfo = packInfo;
        this.kitchenOrder = kitchenOrder;
        this.productAddedCallback = productAddedCallback;
        this.importe = importe;
    }

    @Override
    public Boolean ValueButtonClick(Object value, int tag, ArrayList<String> pluses) {
        if (tag == 0) {
            double peso = 0;
            double dpeso = 0;
            double dtara = 0;
            // Without a scale helper both values stay 0, so the net weight is 0 and is rejected
            // below.
            if (weight != null) {
                // Double.valueOf throws on null or non-numeric text, and a failure in either read
                // shows the same alert and returns false.
                try {
                    String Peso = weight.GetCurrentPesoValue();
                    dpeso = Double.valueOf(Peso);
                } catch (Exception e) {
                    pMessage.ShowMessage(ticketView.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.error_peso_introducido), pEnum.MessageKind.Alert);
                    return false;
                }
                try {
                    String Tara = weight.GetCurrentTaraValue();
                    dtara = Double.valueOf(Tara);
                } catch (Exception e) {
                    pMessage.ShowMessage(ticketView.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.error_peso_introducido), pEnum.MessageKind.Alert);
                    return false;
                }
            }
            // Net weight is gross minus tare: 1.250 - 0.050 gives 1.200, which becomes the line's
            // units, while 0.300 - 0.300 gives 0 and is refused.
            peso = dpeso - dtara;
            if (peso <= 0) {
                pMessage.ShowMessage(ticketView.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.no_se_puede_insertar_peso_cero), pEnum.MessageKind.Alert);
                return false;
            }
            // Both conditions are needed, so a preset price skips the price-change view even when
            // MustChangePrice is true. That view receives the net weight and the callback, and no
            // stock check is made on this path.
            if (ticketView.MustChangePrice(articleCode, article) && (price == null)) {
                final Double fpeso = peso;
                ticketView.ShowViewChangePriceAuto(articleCode, fpeso, clientCode, packInfo, price, article, kitchenOrder, productAddedCallback);
            } else {
                // StockCheckedHandler keeps the net weight as the quantity to add.
                ticketView.CheckIfAvailableStock(ticketView.TICKET, articleCode, importe, article, new StockCheckedHandler(this, peso));
            }
        } else {
            // Other tags add nothing and restart the timer in the same way as StockCheckedHandler.
            if (fpConfigData.isScaleModelEnabled()) ticketView.notifyStartTimerOrPark();
            else ticketView.notifyStartTimer();
        }
        // true is returned for every branch that shows no alert.
        return true;
    }
}
