/*
 * Handles print requests for stored tickets and sets the print language per code. Each request
 * uses the training or normal cTicket.zTicket depending on whether the training flag equals "S".
 * The three ticket-printing methods share one flow: read the copies setting and resolve the print
 * language for the code, then look up the ticket by code and numeric series and print it only when
 * found. printValeTicket instead receives the ticket and payment as JSON and prints a voucher from
 * them. A caught exception yields SimpleResult(false), while a lookup that finds no ticket still
 * yields true without printing.
 */
package com.selvorix.pos.server.data

import com.selvorix.base.common.pBasics
import com.selvorix.base.common.pSentryEvents
import com.selvorix.base.data.fpConfigData
import com.selvorix.pos.commons.persistence.cTicket
import com.selvorix.pos.commons.persistence.sdTicket
import com.selvorix.pos.commons.persistence.sdTicketPayment
import com.selvorix.pos.commons.syncro.structs.SimpleResult
import com.selvorix.pos.components.cPrintParser
import com.google.gson.GsonBuilder
import org.json.JSONObject

class ReceiptPrints {

    companion object {
    /**
     * series must parse as an Integer; null or non-numeric text throws, is reported through
     * pSentryEvents and answered false. This is the only method here that reports to
     * pSentryEvents.
     */
    fun increasePrintCounter(TRAINING: String,code: String?,series: String?): SimpleResult {
        try {
            var cZTicket: cTicket.zTicket? = null
            if ("S" == TRAINING) {
                cZTicket = cTicket.getzTicket(true)
                cZTicket.IncNumImpresiones(code, Integer.valueOf(series))
            } else {
                cZTicket = cTicket.getzTicket(false)
                cZTicket.IncNumImpresiones(code, Integer.valueOf(series))
            }
            return SimpleResult(true)
        } catch (e: java.lang.Exception) {
            pSentryEvents.reportEvent(e)
            e.printStackTrace()
            return SimpleResult(false)
        }
    }

        /**
         * The copy count defaults to 1 and is replaced by the CLNT/FORMATO config value when
         * pBasics.isNotNullAndEmpty accepts it; for example, "3" prints three copies. The config
         * and language reads run before the try, so exceptions from them are not turned into false
         * here.
         */
        fun printProformaTicket(TRAINING: String,code: String?,series: String?):SimpleResult {
            var printCopies: String?
            var cZTicket: cTicket.zTicket? = null
            var docIssue: sdTicket?
            var printCopiesNum = 1
            printCopies = fpConfigData.getConfig("CLNT", "FORMATO")
            val printLanguage = DataCommon.printLanguageGetKeyValue(code)

            try {
                if ("S" == TRAINING) {
                    cZTicket = cTicket.getzTicket(true)
                    // A non-numeric series, or a non-numeric copies setting, throws
                    // NumberFormatException, which the catch below answers with false.
                    docIssue = cZTicket.GetTicketByCodigo(code, Integer.valueOf(series))
                    if (docIssue != null) {
                        if (pBasics.isNotNullAndEmpty(printCopies)) {
                            printCopiesNum = Integer.valueOf(printCopies)
                        }
                        cZTicket.PrintProforma(docIssue, printCopiesNum, true,printLanguage)
                    }
                } else {
                    cZTicket = cTicket.getzTicket(false)
                    docIssue = cZTicket.GetTicketByCodigo(code, Integer.valueOf(series))
                    if (docIssue != null) {
                        if (pBasics.isNotNullAndEmpty(printCopies)) {
                            printCopiesNum = Integer.valueOf(printCopies)
                        }
                        cZTicket.PrintProforma(docIssue, printCopiesNum, true,printLanguage)
                    }
                }
                return SimpleResult(true)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                return SimpleResult(false)
            }
        }

        /**
         * printAmend sets only the sixth PrintTicket argument: exactly "Y" passes true and any
         * other value passes false. The other flags stay fixed whatever the caller sends.
         */
        fun printTicket(TRAINING: String,code: String?,series: String?,printAmend: String?):SimpleResult {
            var printCopies: String?
            var cZTicket: cTicket.zTicket? = null
            var docIssue: sdTicket?
            var printCopiesNum = 1
            printCopies = fpConfigData.getConfig("CLNT", "FORMATO")
            val printLanguage = DataCommon.printLanguageGetKeyValue(code)

            try {
                if ("S" == TRAINING) {
                    cZTicket = cTicket.getzTicket(true)
                    docIssue = cZTicket.GetTicketByCodigo(code, Integer.valueOf(series))
                    if (docIssue != null) {
                        if (pBasics.isNotNullAndEmpty(printCopies)) {
                            printCopiesNum = Integer.valueOf(printCopies)
                        }
                        if (pBasics.isEquals("Y", printAmend)) {
                            cPrintParser.PrintTicket(cTicket.getzTicket(true), docIssue, printCopiesNum, true, false, true,printLanguage)
                        } else {
                            cPrintParser.PrintTicket(cTicket.getzTicket(true), docIssue, printCopiesNum, true, false, false,printLanguage)
                        }
                    }
                } else {
                    cZTicket = cTicket.getzTicket(false)
                    docIssue = cZTicket.GetTicketByCodigo(code, Integer.valueOf(series))
                    if (docIssue != null) {
                        if (pBasics.isNotNullAndEmpty(printCopies)) {
                            printCopiesNum = Integer.valueOf(printCopies)
                        }
                        if (pBasics.isEquals("Y", printAmend)) {
                            cPrintParser.PrintTicket(cTicket.getzTicket(false), docIssue, printCopiesNum, true, false, true,printLanguage)
                        } else {
                            cPrintParser.PrintTicket(cTicket.getzTicket(false), docIssue, printCopiesNum, true, false, false,printLanguage)
                        }
                    }
                }
                return SimpleResult(true)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                return SimpleResult(false)
            }
        }

        /**
         * Uses the same lookup and copy count as printTicket, but sends the found ticket to
         * PrintTicketRegalo.
         */
        fun printTicketRegalo(TRAINING: String,code: String?,series: String?):SimpleResult {
            var printCopies: String?
            var cZTicket: cTicket.zTicket? = null
            var docIssue: sdTicket?
            var printCopiesNum = 1
            printCopies = fpConfigData.getConfig("CLNT", "FORMATO")
            val printLanguage = DataCommon.printLanguageGetKeyValue(code)

            try {
                if ("S" == TRAINING) {
                    cZTicket = cTicket.getzTicket(true)
                    docIssue = cZTicket.GetTicketByCodigo(code, Integer.valueOf(series))
                    if (docIssue != null) {
                        if (pBasics.isNotNullAndEmpty(printCopies)) {
                            printCopiesNum = Integer.valueOf(printCopies)
                        }
                        cZTicket.PrintTicketRegalo(docIssue, printCopiesNum, true,printLanguage)
                    }
                } else {
                    cZTicket = cTicket.getzTicket(false)
                    docIssue = cZTicket.GetTicketByCodigo(code, Integer.valueOf(series))
                    if (docIssue != null) {
                        if (pBasics.isNotNullAndEmpty(printCopies)) {
                            printCopiesNum = Integer.valueOf(printCopies)
                        }
                        cZTicket.PrintTicketRegalo(docIssue, printCopiesNum, true,printLanguage)
                    }
                }
                return SimpleResult(true)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                return SimpleResult(false)
            }
        }


        /**
         * ticket and payment arrive as JSON text; each is parsed by JSONObject and then mapped by
         * Gson into sdTicket or sdTicketPayment.
         */
        fun printValeTicket(TRAINING: String,code: String?,ticket: String?, payment: String?):SimpleResult {
            try {
                var cZTicket: cTicket.zTicket? = null
                var retTicket: sdTicket? = null;
                var retPayment: sdTicketPayment? = null;
                val printLanguage = DataCommon.printLanguageGetKeyValue(code)
                // A null ticket or a null payment answers "Empty" rather than true or false.
                if (ticket == null) {
                    return SimpleResult("Empty")
                }
                var gTicket = GsonBuilder().create()
                // A malformed ticket is only logged: retTicket stays null, nothing prints, and the
                // call still returns true. A malformed payment has no inner catch, so it reaches
                // the outer catch and returns false.
                try {
                    var jsonObject = JSONObject(ticket!!)
                    retTicket = gTicket.fromJson(jsonObject.toString(), sdTicket::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                if (payment == null) {
                    return SimpleResult("Empty")
                }
                var gPayment = GsonBuilder().create()
                var jsonObject = JSONObject(payment!!)
                retPayment = gPayment.fromJson(jsonObject.toString(), sdTicketPayment::class.java)
                // Vouchers.clearVale runs on the payment even when the ticket failed to parse.
                // ReceiptOperations.clearTicket and PrintVale run only with a parsed ticket, and
                // clearing always happens before printing.
                if (retPayment != null)
                    Vouchers.clearVale(retPayment)
                if (retTicket != null) {
                    ReceiptOperations.clearTicket(retTicket)
                    val printCopies = fpConfigData.getConfig("CLNT", "FORMATO")
                    if ("S" == TRAINING) {
                        cZTicket = cTicket.getzTicket(true)
                        cZTicket.PrintVale(retTicket,retPayment,printLanguage)
                    } else {
                        cZTicket = cTicket.getzTicket(false)
                        cZTicket.PrintVale(retTicket,retPayment,printLanguage)
                    }
                }
                return SimpleResult(true)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                return SimpleResult(false)
            }
        }

        /**
         * The mode here is chosen by _tt not matching "N", so "S", "Y" or any other non-"N" value
         * selects the training zTicket; proformaPrinted follows the same rule. There is no try
         * block, so a non-numeric series throws to the caller.
         */
        fun setProformaPrinted(_tt: String?,code: String?,series: String?,proformaPrinted: String?):SimpleResult {
            var cZTicket: cTicket.zTicket? = null
            val tt = !pBasics.isEquals(_tt, "N")
            val pPrinted = !pBasics.isEquals(proformaPrinted, "N")
            cZTicket = cTicket.getzTicket(tt)
            cZTicket.updateTicketProformaPrinted(code, Integer.valueOf(series), pPrinted)
            return SimpleResult(true)
        }
        /**
         * IDIOMA must be decimal integer text. "2" stores 2 under code through
         * DataCommon.printLanguageSetKeyValue, while "x" fails in parseInt, stores nothing and
         * answers false.
         */
        fun ticketPrintLanguage(code: String?,IDIOMA: String):SimpleResult {
            try {
                DataCommon.printLanguageSetKeyValue(code, Integer.parseInt(IDIOMA))
                return SimpleResult(true)
            } catch (e: java.lang.Exception) {
                return SimpleResult(false)
            }
        }

    }
}
