/*
 * Computes a customer's balance from two queries on the selected connection (training or main). It
 * first adds up accepted ticket payments for the customer, grouped by payment method. Only methods
 * whose tm_MediosPago row passes the Tipo check are counted. It then subtracts the ImporteTotal
 * sum from td_LineasParte rows whose Analitica matches the customer. Any exception turns the
 * result into 0.0.
 */
package com.selvorix.pos.commons.persistence;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.data.database.fpGenericDataSource;

public class cCustomer {

    // Doubles single quotes so a value can be embedded safely in an SQL string literal
    private static String escapeSql(String value) {
        if (value == null)
            return null;
        return value.replace("'", "''");
    }

    /**
     * Example: if payment groups sum to 50 with one qualifying method and 30 with another that
     * does not qualify, the running total is 50. If the parts lines then sum to 20, the method
     * returns 30.
     */
    public static Double getCustomerBalance(boolean training,String customer) {
        String connectionID = "main";
        // Holds the running balance and is the returned value. It starts at 0.0, so a customer
        // with no rows yields 0.0.
        Double cNeutral=0.0;

        if (training)
            connectionID = "training";

        try {
            // This data source is opened once on the main connection and then requeried for each
            // payment-method row below.
            fpGenericDataSource dMediosPago = new fpGenericDataSource(null);
            dMediosPago.setConnectionId("main");
            dMediosPago.setQuery("SELECT * FROM tm_MediosPago");
            dMediosPago.activateDataConnection(false);

            // Tickets and their payments are joined on till and ticket code. Only headers in state
            // A and payments in state A or T are summed, giving one row per payment method.
            String query = "select CA.Cliente \"CLIENTE\", " +
                    "CO.MedioPago \"MEDIOPAGO\", " +
                    "sum(CO.Importe) \"IMPORTE\" from " +
                    "td_CobrosTicket CO, td_CabecerasTicket CA " +
                    "where " +
                    "CA.Caja = CO.CodigoCaja and " +
                    "CA.Codigo = CO.CodigoTicket and " +
                    "CA.Estado = 'A' and " +
                    "(CO.Estado = 'A' or CO.Estado = 'T') and " +
                    "CA.Cliente = '"+escapeSql(customer)+"' group by CA.Cliente, CO.MedioPago";

            fpGenericDataSource dSource = new fpGenericDataSource(null);
            dSource.setConnectionId(connectionID);
            dSource.setQuery(query);
            dSource.activateDataConnection(false);
            Double DeConfianza=0.0;
            // Walks the grouped rows until the cursor passes the last one. For each row it looks
            // up that payment method's definition.
            if (dSource.getCursor().getCount() > 0) {
                dSource.getCursor().moveToFirst();
                while(dSource.getCursor().getCursor().isAfterLast() == false){
                    // The method code comes from the current grouped row and is escaped before it
                    // is embedded in the lookup query.
                    dMediosPago.setQuery("SELECT * FROM tm_MediosPago where Codigo = '"+escapeSql(dSource.getCursor().getString("MEDIOPAGO"))+ "'");
                    dMediosPago.refreshCursor();
                    if (dMediosPago.getCursor().getCount() > 0) {
                        dMediosPago.getCursor().moveToFirst();
                        // Payments whose method has no tm_MediosPago row, or whose Tipo fails this
                        // check, add nothing to the total.
                        if (pBasics.isEquals(dMediosPago.getCursor().getString("Tipo"), ""))
                            DeConfianza=DeConfianza + dSource.getCursor().getDouble("IMPORTE");
                    }
                    dSource.getCursor().moveToNext();
                }
            } else {
                DeConfianza = cNeutral;
            }
            // Carries the payment total into cNeutral, so the parts amount below is subtracted
            // from it.
            cNeutral = DeConfianza;
            dSource.closeDataConnection();
            dSource.destroy();
            dMediosPago.closeDataConnection();
            dMediosPago.destroy();
            // The second query reuses the dSource variable, so the first source must be closed and
            // destroyed before this point.
            query = "select sum(ImporteTotal) \"IMPORTE\" from td_LineasParte where Analitica = '"+escapeSql(customer)+"'";
            dSource = new fpGenericDataSource(null);
            dSource.setConnectionId(connectionID);
            dSource.setQuery(query);
            dSource.activateDataConnection(false);

            if (dSource.getCursor().getCount() > 0) {
                dSource.getCursor().moveToFirst();
                while(dSource.getCursor().getCursor().isAfterLast() == false){
                    // Each returned row lowers the balance by its summed amount.
                    cNeutral = cNeutral-dSource.getCursor().getDouble("IMPORTE");
                    dSource.getCursor().moveToNext();
                }
            }
            dSource.closeDataConnection();
            dSource.destroy();

        } catch (Exception ex) {
            // On any failure the partial result is discarded and 0.0 is returned. Connections
            // opened before the failure are not closed here.
            cNeutral = 0.0;
        }
        return cNeutral;
    }


}
