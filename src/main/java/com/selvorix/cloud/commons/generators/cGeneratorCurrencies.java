/*
 * Reads every currency row from the local tm_Divisas table, turns each into a cCurrency tagged
 * with the selected store, and queues the list for the cloud as one pretty-printed JSON array. The
 * cursor is walked to its end and released before the queue element is built. Nothing is queued in
 * programming mode.
 */
package com.selvorix.cloud.commons.generators;

import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.structs.cCurrency;
import com.selvorix.cloud.commons.sync.cQueueManager;
import com.google.gson.GsonBuilder;

import app.db.ColumnValueChecker;
import app.db.CursorEndChecker;
import app.db.DataSourceFactory;
import app.db.QueryRunner;

import java.util.ArrayList;

public class cGeneratorCurrencies {

    public static void sendCurrenciesToCloud() {
        if (fpConfigData.isProgrammingMode()) return;

        var currencies = new ArrayList<cCurrency>();
        // This value is read once before the loop, and each row whose Codigo equals it is flagged
        // as the default currency.
        String defCurr = fpConfigData.getConfig("CLNT", "DIVISA");

        // Ordering by Codigo also fixes the order of elements in the JSON array.
        var curs = DataSourceFactory.createDataSource(null, "main", "SELECT * from tm_Divisas order by Codigo");
        QueryRunner.activateAndMoveFirst(curs, true);

        while (!CursorEndChecker.isCursorAtEnd(curs)) {
            var a = new cCurrency ();

            a.storeid = cCloudCommon.getSelectedStore();
            a.code = curs.getCursor().getString("Codigo");
            a.name = curs.getCursor().getString("Nombre");
            a.status = curs.getCursor().getString("Estado");
            a.symbol = curs.getCursor().getString("Simbolo");
            a.decimals = curs.getCursor().getInt("Decimales");

            if (ColumnValueChecker.isFieldEqual(curs, "Codigo", defCurr))
                a.defaultcurrency = true;
            else
                a.defaultcurrency = false;

            // Only a Derecha value equal to "S" sets rightposition, and any other value leaves it
            // false.
            if (ColumnValueChecker.isFieldEqual(curs, "Derecha", "S"))
                a.rightposition = true;
            else
                a.rightposition = false;

            currencies.add(a);

            curs.getCursor().moveToNext();
        }

        curs.closeDataConnection();
        curs.destroy();

        // An empty table still yields an empty array, which is queued like any other.
        var itemData = currencies.toArray(new cCurrency[currencies.size()]);
        var element = new cQueueManager.cQueueElement();
        element.mItemKind = cQueueManager.ItemKind.Currencies;
        element.mOriginID = cCloudCommon.getSelectedStore();
        element.mPriority = 50;
        element.mDescription = String.format(psCommon.INSTANCE.getMasterLanguageString("CURRENCIES_ANNOTATION"));
        element.mOnlyOne = true;
        // Serializing with the cCurrency[] type makes Gson write every element with the fields of
        // cCurrency.
        element.mItemData = new GsonBuilder().setPrettyPrinting().create().toJson(itemData,cCurrency[].class);
        cQueueManager.addElement(element, true);
    }

}
