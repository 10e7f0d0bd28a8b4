/*
 * Checks a card's pending post and, for new records, sends them to the cloud instead of letting
 * the post finish directly. It requires a product code and an OutDate choice, and shows an alert
 * and returns false when either is empty. On an Insert card it starts a cloud add-product request
 * with the selected company and store, the scope list and the computed removal date. It hands the
 * result to CardCreateRequestCallback and returns false. Other card kinds return true once the
 * checks pass.
 */
package com.selvorix.pos.assist;

import android.content.ContentValues;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCursor;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.restful.setup.cRestfulPostOutOfStockAddProduct;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;

public class OutOfStockCardBeforePost implements fpGenericDataSource.OnBeforePost {

    public final aOutOfStock.aOutOfStockCard card;

    public OutOfStockCardBeforePost(final aOutOfStock.aOutOfStockCard card) {
        this.card = card;
    }

    @Override
    public boolean onBeforePost(pCursor pCursor, ContentValues forInsert, ContentValues forUpdate) {

        // A missing insert set also returns false, so an Edit card passes only when forInsert is
        // present and both checks succeed.
        if (forInsert == null) return false;

        if (!pBasics.isNotNullAndEmpty(forInsert.getAsString("Codigo"))) {
            pMessage.ShowMessage(aOutOfStock.aOutOfStockCard.getCardContext(card), cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.oss_product_mandatory), pEnum.MessageKind.Alert);
            return false;
        }

        if (!pBasics.isNotNullAndEmpty(forInsert.getAsString("OutDate"))) {
            pMessage.ShowMessage(aOutOfStock.aOutOfStockCard.getCardContext(card), cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.oss_caducity_mandatory), pEnum.MessageKind.Alert);
            return false;
        }

        if (card.getCardKind()== pEnum.CardKind.Insert) {

            card.lock = new Object();

            card.OPERATION_IN_PROGRESS = true;

            // OutDate holds the auto-remove combo key that composeToDate turns into a date; keys
            // other than 2 to 5 give a null date.
            cRestfulBase restful = new cRestfulPostOutOfStockAddProduct(cCloudCommon.getSelectedCompany(), cCloudCommon.getSelectedStore(),
                    forInsert.getAsString("Codigo"),
                    card.buildScopeList(forInsert),
                    card.composeToDate(forInsert.getAsString("OutDate"))
            );
            restful.setRequestCallback(new CardCreateRequestCallback(this, forInsert));
            restful.run();

            return false;

        } else {
            return true;
        }
    }
}
