/*
 * Handles ticket requests for the server. Each entry point picks the training store when its flag
 * is exactly "S" and the live store otherwise, both through cTicket.getzTicket. Incoming ticket
 * JSON is checked by JSONObject and then mapped to persistence objects with Gson. Its text fields
 * are unescaped by clearTicket or clearInfoExtra, and only then do the store calls run. Lock state
 * is kept in the store: getTicketAndLock, getTicketByTableAndLock and lockTicket take a ticket,
 * and unlockTicket releases it, including from the save-and-unlock callbacks once a save has
 * succeeded. Most operations then refresh the ticket adapter. Results come back as a SimpleResult,
 * either returned or passed to one of the callback interfaces.
 */
package com.selvorix.pos.server.data

import com.selvorix.base.common.pBasics
import com.selvorix.base.common.pSentryEvents
import com.selvorix.base.common.psCommon
import com.selvorix.base.data.fpConfigData
import com.selvorix.pos.commons.persistence.cTicket
import com.selvorix.pos.commons.persistence.sdTicket
import com.selvorix.pos.commons.persistence.sdTicketInfoExtra
import com.selvorix.pos.commons.persistence.sdTicketLine
import com.selvorix.pos.commons.syncro.structs.SimpleResult
import com.selvorix.pos.commons.syncro.syTickets
import com.selvorix.pos.components.cPrintParser
import com.selvorix.pos.server.common.jSonUtils
import com.google.gson.GsonBuilder
import org.json.JSONObject
import java.util.Date

/**
 * All members live in the companion object, so callers reach them as ReceiptOperations.xxx without
 * creating an instance.
 */
class ReceiptOperations {

    companion object {

        /**
         * Receives the outcome of deleteTicket. A soft delete only finishes inside SaveTicket's
         * completion callback, so the result cannot be a return value.
         */
        interface OnDeleteTicket {
            fun onDeleteTicket(result: SimpleResult)
        }

        /**
         * Receives the result of saveTicket once SaveTicket reports completion, or straight away
         * when the JSON is null or cannot be parsed.
         */
        interface OnSaveTicket {
            fun onSaveTicket(result: SimpleResult)
        }

        /**
         * Receives the save result of saveTicketAndUnlock. The outcome of the unlock that follows
         * a successful save is not reported through it.
         */
        interface OnSaveTicketAndUnlock {
            fun onSaveTicketAndUnlock(result: SimpleResult)
        }

        /**
         * Receives the save result of saveTicketAndUnlockAndPrint. Printing and unlocking happen
         * before this callback fires, and only when the save succeeded.
         */
        interface OnSaveTicketAndUnlockAndPrint {
            fun onSaveTicketAndUnlockAndPrint(result: SimpleResult)
        }

        /**
         * Receives the save result of saveTicketAndUnlockNoKitchen, whose save uses the same
         * SaveTicket flags as saveTicketNoKitchen.
         */
        interface OnSaveTicketAndUnlockNoKitchen {
            fun onSaveTicketAndUnlockNoKitchen(result: SimpleResult)
        }

        /**
         * Receives the save result of saveTicketNoKitchen. It is called after the ticket adapter
         * has been refreshed.
         */
        interface OnSaveTicketNoKitchen {
            fun onSaveTicketNoKitchen(result: SimpleResult)
        }

        // Unescapes the text fields of the extra info received as JSON
        fun clearInfoExtra(infoExtra: List<sdTicketInfoExtra>?) {
            // A null list is ignored. The items are changed in place, so the caller's list carries
            // the unescaped text afterwards.
            if (infoExtra != null) {
                infoExtra.forEach {
                    // Only clase and valor are text here; every other field of an info-extra item
                    // is left as received.
                    it.clase = jSonUtils.unescapeJavaString(it.clase)
                    it.valor = jSonUtils.unescapeJavaString(it.valor)
                }
            }
        }

        // Unescapes the text fields of a ticket received as JSON
        fun clearTicket(_ticket: sdTicket?) {
            // A null ticket is ignored. The ticket is changed in place: first the header names,
            // then each line with its supplements, modifiers and taxes, then discounts, payments
            // and extra info.
            if (_ticket != null) {
                // GetCabecera() is called again for each field, so every assignment writes to
                // whatever header object the ticket returns.
                _ticket.GetCabecera().cliente_Nombre = jSonUtils.unescapeJavaString(_ticket.GetCabecera().cliente_Nombre)
                _ticket.GetCabecera().nombreParking = jSonUtils.unescapeJavaString(_ticket.GetCabecera().nombreParking)
                _ticket.GetCabecera().puesto_Nombre = jSonUtils.unescapeJavaString(_ticket.GetCabecera().puesto_Nombre)
                _ticket.GetCabecera().tarifa_Nombre = jSonUtils.unescapeJavaString(_ticket.GetCabecera().tarifa_Nombre)
                _ticket.GetCabecera().usuarioCobro_Nombre = jSonUtils.unescapeJavaString(_ticket.GetCabecera().usuarioCobro_Nombre)
                _ticket.GetCabecera().usuarioCreacion_Nombre = jSonUtils.unescapeJavaString(_ticket.GetCabecera().usuarioCreacion_Nombre)
                _ticket.GetCabecera().usuarioTips = jSonUtils.unescapeJavaString(_ticket.GetCabecera().usuarioTips)

                // Supplements use the same three name fields as their parent line, so they are
                // unescaped the same way.
                _ticket.GetLineasTicket().forEach {
                    it.grupoPackNombre = jSonUtils.unescapeJavaString(it.grupoPackNombre)
                    it.nombre = jSonUtils.unescapeJavaString(it.nombre)
                    it.nombreArticulo = jSonUtils.unescapeJavaString(it.nombreArticulo)

                    it.suplementos.forEach {
                        it.grupoPackNombre = jSonUtils.unescapeJavaString(it.grupoPackNombre)
                        it.nombre = jSonUtils.unescapeJavaString(it.nombre)
                        it.nombreArticulo = jSonUtils.unescapeJavaString(it.nombreArticulo)
                    }

                    it.modificadores.forEach {
                        it.nombreModificador = jSonUtils.unescapeJavaString(it.nombreModificador)
                        it.nombreModificadorValor = jSonUtils.unescapeJavaString(it.nombreModificadorValor)
                    }

                    // For line taxes, only the tax name text is unescaped.
                    it.impuestos.forEach {
                        it.impuesto = jSonUtils.unescapeJavaString(it.impuesto)
                    }
                }

                // For discounts, only the discount name is text that needs unescaping.
                _ticket.GetDtosTicket().forEach {
                    it.descuento_Nombre = jSonUtils.unescapeJavaString(it.descuento_Nombre)
                }

                _ticket.GetImpuestosTicket().forEach {

                }

                // For each payment, the currency name and the payment method name are unescaped.
                _ticket.GetPagosTicket().forEach {
                    it.divisa_Nombre = jSonUtils.unescapeJavaString(it.divisa_Nombre)
                    it.medioPago_Nombre = jSonUtils.unescapeJavaString(it.medioPago_Nombre)
                }

                // Covers the same two fields as clearInfoExtra, applied to the info list held
                // inside the ticket.
                _ticket.GetInfoExtraTicket().forEach {
                    it.clase = jSonUtils.unescapeJavaString(it.clase)
                    it.valor = jSonUtils.unescapeJavaString(it.valor)
                }
            }
        }

        /**
         * Deletes a ticket given by till (caja) and number. Flags are strings compared with
         * "S"/"N". Steps in order: look up the ticket, check the user block, then delete softly or
         * hard. Every path ends in a call to the callback. A soft delete reports from inside
         * SaveTicket's completion, while a hard delete, a refusal or a missing ticket report right
         * away.
         */
        fun deleteTicket(TRAINING: String, caja: String?, numticket: String?, usuario: String?, bloquearUsuario: String?, kitchen: String?, hardDelete: String?, callback: OnDeleteTicket) {
            try {
                // Only the exact string "S" selects the training store. For example "s" or "N"
                // both go to the live store.
                if (TRAINING == "S") {
                    // If numticket is null, the !! throws; if it is not numeric, toInt throws, for
                    // example with "12a". Both cases reach the catch, and the method ends by
                    // reporting false.
                    val ticket = cTicket.getzTicket(true).GetTicketByCodigo(caja, numticket!!.toInt())
                    if (ticket != null) {
                        // The user block applies only when bloquearUsuario is "S" and the ticket's
                        // creator differs from usuario. For example, creator "U1" with usuario
                        // "U2" gives SimpleResult(false, "USRBLOCK") and changes nothing.
                        if (pBasics.isEquals(bloquearUsuario, "S") && !pBasics.isEquals(ticket.GetCabecera().usuarioCreacion, usuario)) {
                            callback.onDeleteTicket(SimpleResult(false, "USRBLOCK"))
                            return
                        }
                        // Any hardDelete value other than "S", null included, leads to a soft
                        // delete that keeps the record.
                        if (!pBasics.isEquals("S", hardDelete)) {
                            // A soft delete marks the state "D" and puts the deleting user and the
                            // current time in the payment user and date fields before the ticket
                            // is saved again.
                            ticket.GetCabecera().estado = "D"
                            ticket.GetCabecera().usuarioCobro = usuario
                            ticket.GetCabecera().fechaCobro = pBasics.getFieldFromDate(Date())

                            // When kitchen is "N", the third SaveTicket argument is false, the
                            // same flags saveTicketNoKitchen uses. Any other kitchen value, null
                            // included, passes true.
                            if (pBasics.isEquals("N", kitchen)) {
                                cTicket.getzTicket(true).SaveTicket(ticket, true, false, object : cTicket.zTicket.ISaveTicketCallback {
                                    override fun completed(success: Boolean) {
                                        // The refresh runs inside the completion callback, so it
                                        // happens only after the store has finished saving.
                                        psCommon.refreshTicketAdapterAndNotify()
                                        callback.onDeleteTicket(SimpleResult(success))
                                    }
                                })
                                // The return skips the fallback callback at the end of the method,
                                // because the result will come from the completion callback
                                // instead.
                                return
                            } else {
                                cTicket.getzTicket(true).SaveTicket(ticket, true, true, object : cTicket.zTicket.ISaveTicketCallback {
                                    override fun completed(success: Boolean) {
                                        psCommon.refreshTicketAdapterAndNotify()
                                        callback.onDeleteTicket(SimpleResult(success))
                                    }
                                })
                                return
                            }
                        } else {
                            // A hard delete is reported as success whenever DeleteTicket returns
                            // without throwing.
                            cTicket.getzTicket(true).DeleteTicket(ticket)
                            psCommon.refreshTicketAdapterAndNotify()
                            callback.onDeleteTicket(SimpleResult(true))
                            return
                        }
                    } else {
                        // A ticket that does not exist gives a plain failure with no message,
                        // which callers can tell apart from "USRBLOCK".
                        callback.onDeleteTicket(SimpleResult(false))
                        return
                    }
                } else {
                    // The live-store branch repeats the training branch step by step; only the
                    // getzTicket argument differs.
                    val ticket = cTicket.getzTicket(false).GetTicketByCodigo(caja, numticket!!.toInt())
                    if (ticket != null) {
                        if (pBasics.isEquals(bloquearUsuario, "S") && !pBasics.isEquals(ticket.GetCabecera().usuarioCreacion, usuario)) {
                            callback.onDeleteTicket(SimpleResult(false, "USRBLOCK"))
                            return
                        }
                        if (!pBasics.isEquals("S", hardDelete)) {
                            ticket.GetCabecera().estado = "D"
                            ticket.GetCabecera().usuarioCobro = usuario
                            ticket.GetCabecera().fechaCobro = pBasics.getFieldFromDate(Date())

                            if (pBasics.isEquals("N", kitchen)) {
                                cTicket.getzTicket(false).SaveTicket(ticket, true, false, object : cTicket.zTicket.ISaveTicketCallback {
                                    override fun completed(success: Boolean) {
                                        psCommon.refreshTicketAdapterAndNotify()
                                        callback.onDeleteTicket(SimpleResult(success))
                                    }
                                })
                                return
                            } else {
                                cTicket.getzTicket(false).SaveTicket(ticket, true, true, object : cTicket.zTicket.ISaveTicketCallback {
                                    override fun completed(success: Boolean) {
                                        psCommon.refreshTicketAdapterAndNotify()
                                        callback.onDeleteTicket(SimpleResult(success))
                                    }
                                })
                                return
                            }
                        } else {
                            cTicket.getzTicket(false).DeleteTicket(ticket)
                            psCommon.refreshTicketAdapterAndNotify()
                            callback.onDeleteTicket(SimpleResult(true))
                            return
                        }
                    } else {
                        callback.onDeleteTicket(SimpleResult(false))
                        return
                    }
                }
            } catch (e: Exception) {
                // Exceptions thrown on the calling thread are printed and not reported to Sentry
                // here. Control then falls through to the failure callback below.
                e.printStackTrace()
            }
            // Reached only after an exception, since every normal path returns once it has called
            // the callback.
            callback.onDeleteTicket(SimpleResult(false))
        }

        /**
         * Returns the sdTicket, or null when it is not found or on any error, so a non-numeric
         * number looks the same as a missing ticket. The return type is Any? to match the locking
         * getters, which may return a SimpleResult instead.
         */
        fun getTicket(training: String, caja: String?, numticket: String?): Any? {
            try {
                var ticket: sdTicket? = null
                if (training == "S") {
                    ticket = cTicket.getzTicket(true).GetTicketByCodigo(caja, numticket!!.toInt())
                } else {
                    ticket = cTicket.getzTicket(false).GetTicketByCodigo(caja, numticket!!.toInt())
                }
                if (ticket != null) {
                    // ClearImages is called on the fetched object before it is handed back. No
                    // lock is taken and the adapter is not refreshed here.
                    ticket.ClearImages()
                    return ticket
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }

        /**
         * The return value needs a type check by the caller: an sdTicket on success,
         * SimpleResult("USRBLOCK") or SimpleResult("TERMBLOCK") on refusal, and null when the
         * ticket is missing or on error. The user check runs before the terminal check, and both
         * run before the ticket is taken.
         */
        fun getTicketAndLock(training: String, caja: String?, numticket: String?, terminal: String?, checkUser: String?, usuario: String?): Any? {
            try {
                var ticket: sdTicket? = null
                if (training == "S") {
                    ticket = cTicket.getzTicket(true).GetTicketByCodigo(caja, numticket!!.toInt())
                    if (ticket != null) {
                        if (pBasics.isEquals(checkUser, "S") && !pBasics.isEquals(ticket.GetCabecera().usuarioCreacion, usuario))
                            return SimpleResult("USRBLOCK")
                        // A ticket is refused only when its owner is set and is a different
                        // terminal. For example, owner "T2" with terminal "T1" gives TERMBLOCK,
                        // while an empty owner or owner "T1" lets T1 take it again.
                        if (!pBasics.isEquals(ticket.GetCabecera().owner, terminal) && pBasics.isNotNullAndEmpty(ticket.GetCabecera().owner))
                            return SimpleResult("TERMBLOCK")
                        // numticket needs no !! here because the earlier numticket!! smart-casts
                        // the parameter to non-null. The loaded ticket is passed to TakeTicket
                        // together with its keys.
                        cTicket.getzTicket(true).TakeTicket(caja, numticket.toInt(), terminal, ticket)
                    }
                } else {
                    ticket = cTicket.getzTicket(false).GetTicketByCodigo(caja, numticket!!.toInt())
                    if (ticket != null) {
                        if (pBasics.isEquals(checkUser, "S") && !pBasics.isEquals(ticket.GetCabecera().usuarioCreacion, usuario))
                            return SimpleResult("USRBLOCK")
                        if (!pBasics.isEquals(ticket.GetCabecera().owner, terminal) && pBasics.isNotNullAndEmpty(ticket.GetCabecera().owner))
                            return SimpleResult("TERMBLOCK")
                        cTicket.getzTicket(false).TakeTicket(caja, numticket.toInt(), terminal, ticket)
                    }
                }
                // The refresh also runs when no ticket was found, but not when the call was
                // refused, because those paths return earlier.
                psCommon.refreshTicketAdapterAndNotify()
                if (ticket != null) {
                    ticket.ClearImages()
                    return ticket
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }

        /**
         * TakeTicketByPuesto finds the ticket by position (puesto) and table (mesa). If it returns
         * null, the cast to sdTicket throws, and the catch turns that into a null return.
         */
        fun getTicketByTable(TRAINING: String, puesto: String?, mesa: String?): sdTicket? {
            try {
                var ticket: sdTicket? = null
                if (TRAINING == "S") {
                    ticket = cTicket.getzTicket(true).TakeTicketByPuesto(puesto, mesa) as sdTicket
                } else {
                    ticket = cTicket.getzTicket(false).TakeTicketByPuesto(puesto, mesa) as sdTicket
                }
                psCommon.refreshTicketAdapterAndNotify()
                // No user or terminal check is done on this path, unlike getTicketByTableAndLock.
                ticket!!.ClearImages()
                return ticket
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }

        /**
         * Applies the same USRBLOCK-then-TERMBLOCK checks as getTicketAndLock, this time to the
         * ticket found by position and table. Only when both checks pass is
         * TakeTicketByPuestoAndLock called, with the same keys plus checkUser and usuario.
         */
        fun getTicketByTableAndLock(TRAINING: String, puesto: String?, mesa: String?, terminal: String?, checkUser: String?, usuario: String?): Any? {
            try {
                var ticket: sdTicket? = null
                if (TRAINING == "S") {
                    ticket = cTicket.getzTicket(true).TakeTicketByPuesto(puesto, mesa) as sdTicket
                    if (pBasics.isEquals(checkUser, "S") && !pBasics.isEquals(ticket!!.GetCabecera().usuarioCreacion, usuario))
                        return SimpleResult("USRBLOCK")
                    // The owner test is the one from getTicketAndLock: a set owner different from
                    // terminal blocks the call, and an empty owner does not.
                    if (!pBasics.isEquals(ticket!!.GetCabecera().owner, terminal) && pBasics.isNotNullAndEmpty(ticket.GetCabecera().owner))
                        return SimpleResult("TERMBLOCK")
                    cTicket.getzTicket(true).TakeTicketByPuestoAndLock(puesto, mesa, terminal, checkUser, usuario)
                } else {
                    ticket = cTicket.getzTicket(false).TakeTicketByPuesto(puesto, mesa) as sdTicket
                    if (pBasics.isEquals(checkUser, "S") && !pBasics.isEquals(ticket!!.GetCabecera().usuarioCreacion, usuario))
                        return SimpleResult("USRBLOCK")
                    if (!pBasics.isEquals(ticket!!.GetCabecera().owner, terminal) && pBasics.isNotNullAndEmpty(ticket.GetCabecera().owner))
                        return SimpleResult("TERMBLOCK")
                    cTicket.getzTicket(false).TakeTicketByPuestoAndLock(puesto, mesa, terminal, checkUser, usuario)
                }
                // A refused request returns before this refresh, so the adapter is refreshed only
                // after the lock call has run.
                psCommon.refreshTicketAdapterAndNotify()
                ticket!!.ClearImages()
                return ticket
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }

        /**
         * Looks up the summary cTicket.TicketInfo instead of the full ticket. It takes no lock,
         * calls no ClearImages and does no refresh, and it returns null when the ticket is missing
         * or on error.
         */
        fun getTicketInfo(TRAINING: String, caja: String?, numticket: String?): Any? {
            try {
                var ticketInfo: cTicket.TicketInfo? = null
                if (TRAINING == "S") {
                    ticketInfo = cTicket.getzTicket(true).GetTicketInfoByCodigo(caja, numticket!!.toInt())
                } else {
                    ticketInfo = cTicket.getzTicket(false).GetTicketInfoByCodigo(caja, numticket!!.toInt())
                }
                if (ticketInfo != null)
                    return ticketInfo
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }

        /**
         * Sends a ticket, and optionally a single line, to the kitchen. It returns success with
         * the ticket's kitchen code as text. A null ticketJson, an empty one or one that fails to
         * parse gives SimpleResult(false, null). No clearTicket is applied, so text fields go out
         * as they arrived.
         */
        fun kitchenPrint(ticketJson: String?, puesto: String?, lineJson: String?, sendAll: Boolean, priority: Boolean): SimpleResult {
            try {
                var cabecera: sdTicket?
                var n_linea: sdTicketLine?
                if (ticketJson == null)
                    return SimpleResult(false, null)
                var gb = GsonBuilder()
                var gson = gb.create()
                // The text is parsed by JSONObject first and then turned back into a string for
                // Gson. A malformed payload throws here and leaves cabecera null, so the method
                // fails without reaching the outer catch.
                if (ticketJson != "") {
                    try {
                        val JITicket: JSONObject?
                        JITicket = JSONObject(ticketJson)
                        cabecera = gson.fromJson(JITicket.toString(), sdTicket::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        cabecera = null
                    }
                } else {
                    cabecera = null
                }

                // n_linea_id stays null unless both a line and a ticket were parsed.
                var n_linea_id: Int? = null
                // A null lineJson, an empty one or one that fails to parse leaves n_linea null.
                // The whole ticket is then passed with no specific line.
                if (lineJson != null) {
                    gb = GsonBuilder()
                    gson = gb.create()
                    if (lineJson != "") {
                        try {
                            val JILinea: JSONObject?
                            JILinea = JSONObject(lineJson)
                            n_linea = gson.fromJson(JILinea.toString(), sdTicketLine::class.java)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            n_linea = null
                        }
                    } else {
                        n_linea = null
                    }
                    if (n_linea != null) {
                        if (cabecera != null) {
                            n_linea_id = n_linea.linea
                            // Use the ticket's own line with the same number, if any
                            for (ele in cabecera.GetLineasTicket()) {
                                if (ele.linea == n_linea_id) {
                                    n_linea = ele
                                }
                            }
                        }
                    }
                } else {
                    n_linea = null
                }
                if (cabecera != null) {
                    // This call always uses getzTicket(true), whatever store the other operations
                    // use. puesto, sendAll and priority are passed through unchanged.
                    cTicket.getzTicket(true).SendTicketToKitchen(cabecera, puesto, n_linea, sendAll, priority)
                    // codigoCocina is read after SendTicketToKitchen returns and converted to a
                    // string for the result message.
                    return SimpleResult(true, cabecera.GetCabecera().codigoCocina.toString())
                } else
                    return SimpleResult(false, null)
            } catch (e: Exception) {
                // Unexpected errors are reported to Sentry and then printed, and the method ends
                // with a plain failure.
                pSentryEvents.reportEvent(e)
                e.printStackTrace()
            }
            return SimpleResult(false)
        }

        /**
         * Takes the ticket for terminal with no user or owner check, passing null where
         * getTicketAndLock passes the loaded ticket. It succeeds unless numticket is null or not
         * numeric, or the store throws.
         */
        fun lockTicket(TRAINING: String, caja: String?, numticket: String?, terminal: String?): SimpleResult {
            try {
                if (TRAINING == "S") {
                    cTicket.getzTicket(true).TakeTicket(caja, numticket!!.toInt(), terminal, null)
                } else {
                    cTicket.getzTicket(false).TakeTicket(caja, numticket!!.toInt(), terminal, null)
                }
                psCommon.refreshTicketAdapterAndNotify()
                return SimpleResult(true)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return SimpleResult(false)
        }

        /**
         * Adds the extra-info entries parsed from infoJson to the ticket with the given till and
         * number. A null infoJson fails at once. Entries are unescaped with clearInfoExtra before
         * they are stored.
         */
        fun saveInfoExtraTicket(TRAINING: String, caja: String?, numticket: String?, infoJson: String?): SimpleResult {
            try {
                var cabecera: syTickets.cINFOEXTRA?
                if (infoJson == null)
                    return SimpleResult(false)
                val gb = GsonBuilder()
                val gson = gb.create()
                if (infoJson != "") {
                    try {
                        val JITickets: JSONObject?
                        JITickets = JSONObject(infoJson)
                        // The JSON is mapped to syTickets.cINFOEXTRA, and only its TicketInfoExtra
                        // list is used afterwards.
                        cabecera = gson.fromJson(JITickets.toString(), syTickets.cINFOEXTRA::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        cabecera = null
                    }
                } else {
                    cabecera = null
                }
                if (cabecera != null) {
                    clearInfoExtra(cabecera.TicketInfoExtra)
                    var ticketInfoExtra = cabecera.TicketInfoExtra

                    if (TRAINING == "S") {
                        // numticket is parsed only at this point, so a bad number throws after
                        // parsing succeeded. The error is reported to Sentry and the method
                        // returns false.
                        cTicket.getzTicket(true).addTicketInfoExtra(caja, numticket!!.toInt(), ticketInfoExtra)
                    } else {
                        cTicket.getzTicket(false).addTicketInfoExtra(caja, numticket!!.toInt(), ticketInfoExtra)
                    }
                }
                return SimpleResult(true)
            } catch (e: Exception) {
                pSentryEvents.reportEvent(e)
                e.printStackTrace()
            }
            return SimpleResult(false)
        }

        /**
         * Saves the ticket described by ticketJson using the two-argument SaveTicket. The callback
         * fires from the store's completion with its success flag, or with false straight away
         * when the JSON is null or cannot be parsed.
         */
        fun saveTicket(TRAINING: String, ticketJson: String?, callback: OnSaveTicket) {
            try {
                var cabecera: sdTicket?
                if (ticketJson == null) {
                    callback.onSaveTicket(SimpleResult(false))
                    return
                }
                val gb = GsonBuilder()
                val gson = gb.create()
                if (ticketJson != "") {
                    try {
                        val JITicket: JSONObject?
                        JITicket = JSONObject(ticketJson)
                        cabecera = gson.fromJson(JITicket.toString(), sdTicket::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        cabecera = null
                    }
                } else {
                    cabecera = null
                }
                if (cabecera != null) {
                    // Unescaping happens before the save, so the store receives the decoded text.
                    clearTicket(cabecera)

                    if (TRAINING == "S") {
                        cTicket.getzTicket(true).SaveTicket(cabecera, object : cTicket.zTicket.ISaveTicketCallback {
                            override fun completed(success: Boolean) {
                                psCommon.refreshTicketAdapterAndNotify()
                                callback.onSaveTicket(SimpleResult(success))
                            }
                        })
                        // Returning here stops the fallback at the end of the method from firing a
                        // second callback; the completion callback delivers the result.
                        return
                    } else {
                        cTicket.getzTicket(false).SaveTicket(cabecera, object : cTicket.zTicket.ISaveTicketCallback {
                            override fun completed(success: Boolean) {
                                psCommon.refreshTicketAdapterAndNotify()
                                callback.onSaveTicket(SimpleResult(success))
                            }
                        })
                        return
                    }
                } else {
                    // A ticket that cannot be parsed still refreshes the adapter before reporting
                    // false. A null ticketJson returns earlier, without a refresh.
                    psCommon.refreshTicketAdapterAndNotify()
                    callback.onSaveTicket(SimpleResult(false))
                    return
                }
            } catch (e: Exception) {
                pSentryEvents.reportEvent(e)
                e.printStackTrace()
            }
            callback.onSaveTicket(SimpleResult(false))
        }

        /**
         * Saves the ticket and then releases its lock, but only when the save succeeded. The
         * callback reports only the save result and ignores unlockTicket's own result. On failure
         * the ticket stays taken.
         */
        fun saveTicketAndUnlock(training: String, ticketJson: String?, callback: OnSaveTicketAndUnlock) {
            try {
                var cabecera: sdTicket?
                if (ticketJson == null) {
                    callback.onSaveTicketAndUnlock(SimpleResult(false))
                    return
                }
                val gb = GsonBuilder()
                val gson = gb.create()
                if (ticketJson != "") {
                    try {
                        val JITicket: JSONObject?
                        JITicket = JSONObject(ticketJson)
                        cabecera = gson.fromJson(JITicket.toString(), sdTicket::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        cabecera = null
                    }
                } else {
                    cabecera = null
                }
                if (cabecera != null) {
                    clearTicket(cabecera)

                    if (training == "S") {
                        cTicket.getzTicket(true).SaveTicket(cabecera, object : cTicket.zTicket.ISaveTicketCallback {
                            override fun completed(success: Boolean) {
                                if (success)
                                    // cabecera is a var captured by the object expression, so
                                    // Kotlin loses the smart cast inside it, hence the !!. The
                                    // header's number is turned into a string because unlockTicket
                                    // parses it back with toInt.
                                    unlockTicket(training, cabecera!!.GetCabecera().caja, cabecera!!.GetCabecera().numticket.toString())
                                callback.onSaveTicketAndUnlock(SimpleResult(success))
                            }
                        })
                        return
                    } else {
                        cTicket.getzTicket(false).SaveTicket(cabecera, object : cTicket.zTicket.ISaveTicketCallback {
                            override fun completed(success: Boolean) {
                                if (success)
                                    unlockTicket(training, cabecera!!.GetCabecera().caja, cabecera!!.GetCabecera().numticket.toString())
                                callback.onSaveTicketAndUnlock(SimpleResult(success))
                            }
                        })
                        return
                    }
                } else {
                    // No adapter refresh happens on this failure path. On success the refresh
                    // comes from unlockTicket.
                    callback.onSaveTicketAndUnlock(SimpleResult(false))
                    return
                }

            } catch (e: Exception) {
                pSentryEvents.reportEvent(e)
                e.printStackTrace()
            }
            callback.onSaveTicketAndUnlock(SimpleResult(false))
        }

        /**
         * Saves, prints and unlocks in that order, and prints and unlocks only after a successful
         * save. The callback carries just the save flag. The print language is resolved from
         * idioma before the JSON is parsed.
         */
        fun saveTicketAndUnlockAndPrint(TRAINING: String, idioma: String?, ticketJson: String?, callback: OnSaveTicketAndUnlockAndPrint) {
            try {
                var cabecera: sdTicket?
                if (ticketJson == null) {
                    callback.onSaveTicketAndUnlockAndPrint(SimpleResult(false))
                    return
                }
                val printLanguage = DataCommon.printLanguageGetKeyValue(idioma);
                val gb = GsonBuilder()
                val gson = gb.create()
                if (ticketJson != "") {
                    try {
                        val JITicket: JSONObject?
                        JITicket = JSONObject(ticketJson)
                        cabecera = gson.fromJson(JITicket.toString(), sdTicket::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        cabecera = null
                    }
                } else {
                    cabecera = null
                }
                if (cabecera != null) {
                    clearTicket(cabecera)

                    // FORMATO from section CLNT is read once before saving and then used inside
                    // the completion callback as the copy count.
                    val formato = fpConfigData.getConfig("CLNT", "FORMATO")

                    if (TRAINING == "S") {
                        cTicket.getzTicket(true).SaveTicket(cabecera, object : cTicket.zTicket.ISaveTicketCallback {
                            override fun completed(success: Boolean) {
                                if (success) {
                                    // Defaults to one copy. A non-empty setting is parsed as an
                                    // integer, so formato "2" prints two copies.
                                    var copies = 1
                                    if (pBasics.isNotNullAndEmpty(formato))
                                        copies = formato.toInt()
                                    // Printing uses the same store instance that saved the ticket,
                                    // so a training ticket is printed from the training store.
                                    cPrintParser.PrintTicket(cTicket.getzTicket(true), cabecera, copies, true, false, false, printLanguage)
                                    unlockTicket(TRAINING, cabecera!!.GetCabecera().caja, cabecera!!.GetCabecera().numticket.toString())
                                }
                                callback.onSaveTicketAndUnlockAndPrint(SimpleResult(success))
                            }
                        })
                        return
                    } else {
                        // Same sequence as the training branch, with getzTicket(false) used for
                        // both the save and the print.
                        cTicket.getzTicket(false).SaveTicket(cabecera, object : cTicket.zTicket.ISaveTicketCallback {
                            override fun completed(success: Boolean) {
                                if (success) {
                                    var copies = 1
                                    if (pBasics.isNotNullAndEmpty(formato))
                                        copies = formato.toInt()
                                    cPrintParser.PrintTicket(cTicket.getzTicket(false), cabecera, copies, true, false, false, printLanguage)
                                    unlockTicket(
                                        TRAINING,
                                        cabecera!!.GetCabecera().caja,
                                        cabecera!!.GetCabecera().numticket.toString()
                                    )
                                }
                                callback.onSaveTicketAndUnlockAndPrint(SimpleResult(success))
                            }
                        })
                        return
                    }
                } else {
                    callback.onSaveTicketAndUnlockAndPrint(SimpleResult(false))
                    return
                }
            } catch (e: Exception) {
                pSentryEvents.reportEvent(e)
                e.printStackTrace()
            }
            callback.onSaveTicketAndUnlockAndPrint(SimpleResult(false))
        }

        /**
         * Like saveTicketAndUnlock, except that the save uses SaveTicket(cabecera, true, false,
         * …), the same flags as saveTicketNoKitchen. The unlock still runs only after a successful
         * save.
         */
        fun saveTicketAndUnlockNoKitchen(TRAINING: String, ticketJson: String?, callback: OnSaveTicketAndUnlockNoKitchen) {
            try {
                var cabecera: sdTicket?
                if (ticketJson == null) {
                    callback.onSaveTicketAndUnlockNoKitchen(SimpleResult(false))
                    return
                }
                val gb = GsonBuilder()
                val gson = gb.create()
                if (ticketJson != "") {
                    try {
                        val JITicket: JSONObject?
                        JITicket = JSONObject(ticketJson)
                        cabecera = gson.fromJson(JITicket.toString(), sdTicket::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        cabecera = null
                    }
                } else {
                    cabecera = null
                }
                if (cabecera != null) {
                    clearTicket(cabecera)

                    if (TRAINING == "S") {
                        cTicket.getzTicket(true).SaveTicket(cabecera, true, false, object : cTicket.zTicket.ISaveTicketCallback {
                            override fun completed(success: Boolean) {
                                if (success)
                                    // unlockTicket receives the same training flag, so the lock is
                                    // released in the store where the ticket was saved.
                                    unlockTicket(TRAINING, cabecera!!.GetCabecera().caja, cabecera!!.GetCabecera().numticket.toString())
                                callback.onSaveTicketAndUnlockNoKitchen(SimpleResult(success))
                            }
                        })
                        return
                    } else {
                        cTicket.getzTicket(false).SaveTicket(cabecera, true, false, object : cTicket.zTicket.ISaveTicketCallback {
                            override fun completed(success: Boolean) {
                                if (success)
                                    unlockTicket(TRAINING, cabecera!!.GetCabecera().caja, cabecera!!.GetCabecera().numticket.toString())
                                callback.onSaveTicketAndUnlockNoKitchen(SimpleResult(success))
                            }
                        })
                        return
                    }
                } else {
                    // No adapter refresh happens on this failure path, unlike saveTicketNoKitchen.
                    callback.onSaveTicketAndUnlockNoKitchen(SimpleResult(false))
                    return
                }

            } catch (e: Exception) {
                pSentryEvents.reportEvent(e)
                e.printStackTrace()
            }
            callback.onSaveTicketAndUnlockNoKitchen(SimpleResult(false))
        }

        /**
         * Saves with SaveTicket(cabecera, true, false, …) and does not unlock. The adapter is
         * refreshed both on completion and when the JSON cannot be parsed, and the callback then
         * reports the result.
         */
        fun saveTicketNoKitchen(TRAINING: String, ticketJson: String?, callback: OnSaveTicketNoKitchen) {
            try {
                var cabecera: sdTicket?
                if (ticketJson == null) {
                    callback.onSaveTicketNoKitchen(SimpleResult(false))
                    return
                }

                val gb = GsonBuilder()
                val gson = gb.create()
                if (ticketJson != "") {
                    try {
                        val JITicket: JSONObject?
                        JITicket = JSONObject(ticketJson)
                        cabecera = gson.fromJson(JITicket.toString(), sdTicket::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        cabecera = null
                    }
                } else {
                    cabecera = null
                }
                if (cabecera != null) {
                    clearTicket(cabecera)
                    if (TRAINING == "S") {
                        // The flags are the same ones deleteTicket uses when kitchen is "N".
                        cTicket.getzTicket(true).SaveTicket(cabecera, true, false, object : cTicket.zTicket.ISaveTicketCallback {
                            override fun completed(success: Boolean) {
                                psCommon.refreshTicketAdapterAndNotify()
                                callback.onSaveTicketNoKitchen(SimpleResult(success))
                            }
                        })
                        return
                    } else {
                        cTicket.getzTicket(false).SaveTicket(cabecera, true, false, object : cTicket.zTicket.ISaveTicketCallback {
                            override fun completed(success: Boolean) {
                                psCommon.refreshTicketAdapterAndNotify()
                                callback.onSaveTicketNoKitchen(SimpleResult(success))
                            }
                        })
                        return
                    }
                } else {
                    // A null ticketJson returns earlier without a refresh; only JSON that cannot
                    // be parsed reaches this refresh.
                    psCommon.refreshTicketAdapterAndNotify()
                    callback.onSaveTicketNoKitchen(SimpleResult(false))
                    return
                }

            } catch (e: Exception) {
                pSentryEvents.reportEvent(e)
                e.printStackTrace()
            }
            callback.onSaveTicketNoKitchen(SimpleResult(false))
        }

        /**
         * Releases the lock on the ticket with UntakeTicket and refreshes the adapter. It reports
         * true unless numticket is null or not numeric, or the store throws. The save-and-unlock
         * completions call it with the saved ticket's till and number.
         */
        fun unlockTicket(TRAINING: String, caja: String?, numticket: String?): SimpleResult {
            try {
                if (TRAINING == "S") {
                    cTicket.getzTicket(true).UntakeTicket(caja, numticket!!.toInt())
                } else {
                    cTicket.getzTicket(false).UntakeTicket(caja, numticket!!.toInt())
                }
                psCommon.refreshTicketAdapterAndNotify()
                return SimpleResult(true)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return SimpleResult(false)
        }
    }
}
