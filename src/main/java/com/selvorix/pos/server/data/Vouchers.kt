/*
 * Looks up vouchers and marks them as used through the ticket layer. TRAINING "S" selects
 * getzTicket(true), and any other value selects getzTicket(false). cloudValue "S" sets the
 * cloud-integration flag. Every exception is caught, its stack trace is printed, and it becomes
 * SimpleResult(false). clearVale unescapes the two name fields of a voucher in place.
 */
package com.selvorix.pos.server.data

import com.selvorix.base.common.pBasics
import com.selvorix.pos.commons.persistence.cTicket
import com.selvorix.pos.commons.persistence.sdTicketPayment
import com.selvorix.pos.commons.syncro.structs.SimpleResult
import com.selvorix.pos.server.common.jSonUtils

class Vouchers {
    companion object {
        /**
         * The return type is Any because the result is either the found payment or
         * SimpleResult(false).
         */
        fun getVoucher(TRAINING: String, cloudValue: String?, voucherCode: String?, serie: String?, numero: String?): Any {
            try {
                val integratedWithCloud = pBasics.isEquals("S", cloudValue);

                var payment: sdTicketPayment? = null;

                payment = if ("S" == TRAINING)
                    // serie and numero must be integer text. A null value throws
                    // NullPointerException and text such as "A" throws NumberFormatException; both
                    // are caught below and give false.
                    cTicket.getzTicket(true).GetValeByCodigo(integratedWithCloud, voucherCode, serie!!.toInt(), numero!!.toInt());
                else
                    cTicket.getzTicket(false).GetValeByCodigo(integratedWithCloud, voucherCode, serie!!.toInt(), numero!!.toInt());

                return if (payment == null) SimpleResult(false) else (payment);
            } catch (e: Exception) {
                e.printStackTrace();
                return SimpleResult(false);
            }
        }

        fun setVoucherUsed(TRAINING: String, cloudValue: String?, voucherCode: String?, serie: String?, numero: String?): SimpleResult {
            try {
                val integratedWithCloud = pBasics.isEquals("S", cloudValue);

                var bSuccess = false
                if ("S" == TRAINING)
                    bSuccess = cTicket.getzTicket(true).SetValeUsado(integratedWithCloud, voucherCode, serie!!.toInt(), numero!!.toInt())
                else
                    bSuccess = cTicket.getzTicket(false).SetValeUsado(integratedWithCloud, voucherCode, serie!!.toInt(), numero!!.toInt())

                // A false return from SetValeUsado and an exception both give SimpleResult(false),
                // so the caller cannot tell them apart.
                return if (!bSuccess) SimpleResult(false) else SimpleResult(true);
            } catch (e: Exception) {
                e.printStackTrace();
                return SimpleResult(false);
            }
        }

        /**
         * A null voucher is ignored. Otherwise the payment method name and the currency name are
         * replaced on the object that was passed in.
         */
        fun clearVale(vale: sdTicketPayment?) {
            if (vale != null){
                vale.setMedioPago_Nombre(jSonUtils.unescapeJavaString(vale.getMedioPago_Nombre()));
                vale.setDivisa_Nombre(jSonUtils.unescapeJavaString(vale.getDivisa_Nombre()));
            }
        }
    }
}
