/*
 * Serves lists of pending tickets and answers whether a zone and table still hold tickets.
 * Training or normal mode is chosen by whether the training string equals "S". The list methods
 * delegate to cTicketsPending and fall back to an empty list on any exception; getTicketHeaderList
 * reshapes the full list into sdTicketHeader objects. getTicketTableListByZoneTable shares an
 * in-memory list of CachedRequest entries with the two cache helpers. A combination that counted
 * zero tickets is recorded with its time, and a repeat query within cacheTtlMs is answered without
 * counting again.
 */
package com.selvorix.pos.server.data

import com.selvorix.base.common.pBasics
import com.selvorix.base.components.devices.Clock
import com.selvorix.pos.commons.persistence.TicketPending
import com.selvorix.pos.commons.persistence.cTicket
import com.selvorix.pos.commons.persistence.cTicketsPending
import com.selvorix.pos.commons.persistence.sdTicketHeader
import com.selvorix.pos.commons.syncro.structs.SimpleResult
import java.util.Date

class ReceiptList {

    companion object {
        /**
         * Shared by every caller through the companion object. Entries are added only by
         * addCachedRequest and removed only when isRequestCached finds a matching entry that has
         * expired, so entries for combinations that are never asked again stay in the list.
         */
        val cachedRequests = ArrayList<CachedRequest>()
        /**
         * Measured in milliseconds and compared against Clock.currentTime() minus the entry's
         * Date.time.
         */
        const val cacheTtlMs: Int = 5000 // Cache TTL de 5 segundos

        fun addCachedRequest(training: String?, zone: String?, table: String?) {
            val cachedRequest = CachedRequest()
            cachedRequest.training = training
            cachedRequest.zone = zone
            cachedRequest.table = table
            cachedRequest.timestamp = Date()
            cachedRequests.add(cachedRequest)
        }

        /**
         * Returns the verdict of the first entry whose training, zone and table all match by
         * pBasics.isEquals; later duplicates are never inspected.
         */
        fun isRequestCached(training: String?, zone: String?, table: String?): Boolean {
            for (request in cachedRequests) {
                if (pBasics.isEquals(request.training, training) &&
                    pBasics.isEquals(request.zone, zone) &&
                    pBasics.isEquals(request.table, table)
                ) {
                    // Verificar si el TTL de caché ha expirado
                    val currentTime = Clock.currentTime()
                    // Example: an entry is stored at 1000 ms. Checked at 5900 its age is 4900, not
                    // over 5000, so the answer is true. Checked at 6100 its age is 5100, so the
                    // entry is removed and false is returned. The removal inside the for loop is
                    // followed at once by a return, so the iterator never advances over the
                    // changed list.
                    if (currentTime - request.timestamp!!.time > cacheTtlMs) {
                        // Eliminar la entrada de caché expirada
                        cachedRequests.remove(request)
                        return false  // Cache expired
                    }
                    return true  // Found in cache
                }
            }
            return false  // Not found in cache
        }

        /**
         * A null filterDateTime is treated as 0, and 0 asks for all pending tickets; any other
         * value asks only for changes after that time. A null result fails the !! and, like every
         * other exception here, yields an empty list.
         */
        fun getTicketTableList(training: String,filterDateTime: Long?): ArrayList<TicketPending> {
            var filterDateTime = filterDateTime
            if (filterDateTime == null) filterDateTime = 0L
            try {
                if (filterDateTime == 0L) {
                    return (cTicketsPending.getPendingTickets("S" == training))!!
                } else {
                    return (cTicketsPending.getChangesAfterDateTime(
                        ("S" == training), filterDateTime
                    ))!!
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                return ArrayList<TicketPending>()
            }
        }

        /**
         * The pending tickets of getTicketTableList (all of them) as ticket headers, the form in
         * which RestfulServerGetReceiptList reads them: the client builds each entry back from its
         * header.
         */
        fun getTicketHeaderList(training: String): ArrayList<sdTicketHeader> {
            val result = ArrayList<sdTicketHeader>()
            for (pending in getTicketTableList(training, null)) {
                val header = sdTicketHeader()
                header.setCaja(pending.getTerminal())
                header.setNumticket(pending.getTicketNumber())
                header.setZona(pending.getZone())
                header.setPuesto(pending.getTable())
                header.setPuesto_Nombre(pending.getTableName())
                header.setNombreParking(pending.getParkingName())
                header.setComensales(pending.getGuests())
                header.setOwner(pending.getOwner())
                header.setFechaCreacion(pending.getCreationDateTime())
                header.setImporte(pending.getAmount())
                header.setBaseImponible(pending.getBase())
                header.setUsuarioCreacion(pending.getCreationUser())
                header.setUsuarioCreacion_Nombre(pending.getCreationUserName())
                // The Boolean proforma flag becomes the "S"/"N" string the header carries, and
                // every header is given state "P" whatever the pending ticket holds.
                header.setProformaPrinted(if (pending.isProformaPrinted()) "S" else "N")
                header.setCliente_Nombre(pending.getCustomerName())
                header.setEstado("P")
                result.add(header)
            }
            return result
        }

        /**
         * Works like getTicketTableList but limited to one zone; a null zone fails zone!! and
         * returns an empty list through the catch.
         */
        fun getTicketTableListByZone(training: String, zone: String?, filterDateTime: Long?): ArrayList<TicketPending> {
            var filterDateTime = filterDateTime
            if (filterDateTime == null) filterDateTime = 0L
            try {
                if (filterDateTime == 0L) {
                    return (cTicketsPending.getPendingTicketsByZone("S" == training, zone!!))!!
                } else {
                    return (cTicketsPending.getChangesAfterDateTimeByZone(
                        "S" == training, zone!!, filterDateTime
                    ))!!
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                return ArrayList<TicketPending>()
            }
        }

        @Synchronized
        fun getTicketTableListByZoneTable(training: String, zone: String?, table: String?): SimpleResult{
            try {
                // Comprobamos si esa combinación (training, zone, table) ya está en caché
                if (isRequestCached(training, zone, table)) {
                    return SimpleResult("1") // Return result from cache
                }

                var cZTicket = if ("S" == training) {
                    cTicket.getzTicket(true)
                } else {
                    cTicket.getzTicket(false)
                }
                // Only a zero count is cached, and it answers "0". Within the TTL the same
                // combination is answered "1" by the early return above, without calling
                // GetNumTicketsByPuesto. An exception answers "0" and caches nothing.
                if (cZTicket.GetNumTicketsByPuesto(zone, table) == 0) {
                    addCachedRequest(training, zone, table) // Add to cache
                    return SimpleResult("0")
                } else {
                    return SimpleResult("1")
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                return SimpleResult("0")
            }
        }
    }
}
