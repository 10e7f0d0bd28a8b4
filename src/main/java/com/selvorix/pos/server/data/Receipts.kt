/*
 * Answers whether new sales may start and hands out the next document numbers. Each call uses the
 * training or normal cTicket.zTicket depending on whether the training flag equals "S". Every
 * method catches exceptions and prints the trace. The sales check then answers "closed" and the
 * number lookups answer false.
 */
package com.selvorix.pos.server.data

import com.selvorix.pos.commons.persistence.cTicket
import com.selvorix.pos.commons.persistence.cZReport
import com.selvorix.pos.commons.syncro.structs.SimpleResult
import com.selvorix.pos.database.cDBTicket

class Receipts {
    companion object {
        /**
         * A monthly limit applies only when cDBTicket.getMaxTicketsPerMonth returns 0 or more, and
         * the count always comes from the normal zTicket. Example: a limit of 100 with 100 tickets
         * goes on to the open check, while 101 tickets answers "limit". Otherwise the answer is
         * "open" or "closed" from cZReport.CanEnterNewSales.
         */
        fun canCreateNewSales() : SimpleResult {
            try {
                val maxTicketsXCompany = cDBTicket.getMaxTicketsPerMonth()
                if (maxTicketsXCompany > -1) {
                    val cZTicket = cTicket.getzTicket(false)
                    val numTickets = cZTicket.GetNumTicketsThisMonth()
                    if (numTickets > maxTicketsXCompany) return SimpleResult("limit")
                    if (cZReport.CanEnterNewSales( false, false)) return SimpleResult("open") else return SimpleResult("closed")
                } else {
                    if (cZReport.CanEnterNewSales( false, false)) return SimpleResult("open") else return SimpleResult("closed")
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                return SimpleResult("closed")
            }
        }

        /**
         * The getNext methods share one flow: pick the zTicket, ask it for the next number (here
         * the amend number for code and series), and send that number back as its string form.
         */
        fun getNextAmend(TRAINING: String,code: String?,series: String?) : SimpleResult {
            try {
                var cZTicket : cTicket.zTicket? = null
                if ("S" == TRAINING) {
                    cZTicket = cTicket.getzTicket(true)
                } else {
                    cZTicket = cTicket.getzTicket(false)
                }
                return SimpleResult(cZTicket.NextAbono(code, series).toString())
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                return SimpleResult(false)
            }
        }

        fun getNextFiscal(TRAINING: String,code: String?,series: String?) : SimpleResult {
            try {
                var cZTicket : cTicket.zTicket? = null
                if ("S" == TRAINING) {
                    cZTicket = cTicket.getzTicket(true)
                } else {
                    cZTicket = cTicket.getzTicket(false)
                }
                return SimpleResult(cZTicket.NextFiscal(code, series).toString())
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                return SimpleResult(false)
            }
        }

        /**
         * Takes no code or series, so the kitchen number depends only on the mode.
         */
        fun getNextKitchen(TRAINING: String) : SimpleResult {
            try {
                var cZTicket : cTicket.zTicket? = null
                if ("S" == TRAINING) {
                    cZTicket = cTicket.getzTicket(true)
                } else {
                    cZTicket = cTicket.getzTicket(false)
                }
                return SimpleResult(cZTicket.NextCocina().toString())
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                return SimpleResult(false)
            }
        }

        fun getNextTicket(TRAINING: String,code: String?) : SimpleResult {
            try {
                var cZTicket : cTicket.zTicket? = null
                if ("S" == TRAINING) {
                    cZTicket = cTicket.getzTicket(true)
                } else {
                    cZTicket = cTicket.getzTicket(false)
                }
                return SimpleResult(cZTicket.NextTicket(code, true).toString())
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                return SimpleResult(false)
            }
        }
    }
}
