/*
 * Keeps an in-memory list of pending tickets for either the training or the main connection,
 * filled from the database, from sdTicket objects, or from a server receipt list. A database load
 * runs one header query for rows whose Estado is 'P'. For each row, parseTicket then runs three
 * more queries for extra info, payments and the line count. Entries are matched by terminal and
 * ticket number and updated in place, not replaced. Removal only flags an entry deleted and stamps
 * its update time, so the entry stays in the list. All list access goes through lockObject, and
 * lastSync, taken from the newest lastUpdatedMs, drives incremental server loads.
 */
package com.selvorix.pos.commons.persistence

import android.os.Handler
import android.os.Looper
import com.selvorix.base.common.pBasics
import com.selvorix.base.common.pCursor
import com.selvorix.base.common.pSentryEvents
import com.selvorix.base.common.psCommon
import com.selvorix.base.components.forms.inoutToast
import com.selvorix.base.data.database.fpGenericDataSource
import com.selvorix.cloud.commons.restful.cRestfulBase
import com.selvorix.pos.commons.syncro.restful.receipts.RestfulServerGetReceiptListV2
import java.util.Date

/**
 * isTraining picks the "training" or "main" connection id for every query and is also passed to
 * the server receipt request.
 */
class TicketsPendingCollection(var isTraining: Boolean) {
	/**
	 * Can hold entries flagged deleted, because the remove methods never take anything out; only
	 * clearAllElements empties it.
	 */
	var ticketsPending: ArrayList<TicketPending> = ArrayList()
	/**
	 * Set only when fillPendingTicketsFromDatabase finishes without an exception.
	 */
	var lastFullUpdate: String? = null
	/**
	 * Stays null until a successful server response carries a result; an incremental load sends it
	 * as its since value.
	 */
	var lastSync: String? = null

	/**
	 * Kotlin synchronized is reentrant, so methods that already hold this lock can call the other
	 * locked methods on the same thread without blocking, as the server callback does.
	 */
	var lockObject = Any()

	/**
	 * The no-argument constructor uses the main connection.
	 */
	constructor() : this(false)

	fun clearAllElements() {
		synchronized(lockObject) {
			ticketsPending.clear()
		}
	}

	/**
	 * Replaces the list with every header row whose Estado is 'P', in Codigo order, parsing each
	 * row with parseTicket(pCursor) and skipping rows it returns null for.
	 */
	fun fillPendingTicketsFromDatabase() {
		synchronized(lockObject) {
			try {
				clearAllElements()

				val ds = fpGenericDataSource(null)
				ds.setIsReadOnly(true)
				ds.setConnectionId(if (this.isTraining) "training" else "main")
				ds.setQuery("SELECT * FROM td_CabecerasTicket where Estado = 'P' order by Codigo")

				ds.activateDataConnection(false)
				ds.getCursor().moveToFirst()

				// The lock is already held from the outer block, so this nested block adds nothing
				// but does not deadlock.
				synchronized(lockObject) {
					while (!ds.getCursor().getCursor().isAfterLast()) {
						val ticketPending = parseTicket(ds.getCursor())
						if (ticketPending != null) {
							ticketsPending.add(ticketPending)
						}
						ds.getCursor().moveToNext()
					}
				}

				// Only reached when all rows were read without an exception.
				lastFullUpdate = pBasics.getFieldFromDate(Date())
				ds.closeDataConnection()
				ds.destroy()
			} catch (e: Exception) {
				// On failure, the list keeps whatever rows were parsed before the error, and
				// lastFullUpdate keeps its previous value.
				e.printStackTrace()
				pSentryEvents.reportEvent(e)
			}
		}
	}

	/**
	 * Sets linesCount to the number of lines with Estado 'A' and Tipo '1' or '2'; the terminal's
	 * single quotes are doubled so the value stays inside its SQL literal.
	 */
	private fun fillTicketLinesInformation(terminal: String, ticketNumber: Int, ticketPending: TicketPending) {
		val dataSource = fpGenericDataSource(null)
		dataSource.setConnectionId(if (this.isTraining) "training" else "main")
		dataSource.setQuery("SELECT count(*) FROM td_LineasTicket where CodigoCaja = '${terminal.replace("'", "''")}' and CodigoTicket = $ticketNumber and Estado = 'A' and (Tipo = '1' or Tipo = '2')")
		dataSource.activateDataConnection(false)

		dataSource.getCursor().moveToFirst()
		// A count query normally returns one row; if none comes back, linesCount keeps its current
		// value.
		if (!dataSource.getCursor().getCursor().isAfterLast()) {
			ticketPending.setLinesCount(dataSource.getCursor().getInt(0))
		}

		dataSource.closeDataConnection()
		dataSource.destroy()
	}

	/**
	 * Copies known Clase/Valor pairs from td_InfoExtraTicket onto the ticket.
	 */
	private fun fillTicketExtraInformation(terminal: String, ticketNumber: Int, ticketPending: TicketPending) {
		val dataSource = fpGenericDataSource(null)
		dataSource.setConnectionId(if (this.isTraining) "training" else "main")
		dataSource.setQuery("SELECT * FROM td_InfoExtraTicket where CodigoCaja = '${terminal.replace("'", "''")}' and CodigoTicket = $ticketNumber")
		dataSource.activateDataConnection(false)
		dataSource.getCursor().moveToFirst()

		while (!dataSource.getCursor().getCursor().isAfterLast()) {
			// Any other Clase is ignored, and a Clase that appears twice ends with the value of
			// its last row in cursor order.
			when (dataSource.getCursor().getString("Clase")) {
				"OrderId" -> {
					// Marking the ticket external here stops parseTicket from later replacing the
					// customer name with the Cliente lookup.
					ticketPending.setOrderId(dataSource.getCursor().getString("Valor"))
					ticketPending.setExternalOrder(true)
				}
				"OrderCode" -> ticketPending.setOrderCode(dataSource.getCursor().getString("Valor"))
				"OrderCompanyId" -> ticketPending.setOrderCompanyId(dataSource.getCursor().getString("Valor"))
				"OrderServiceId" -> ticketPending.setOrderServiceId(dataSource.getCursor().getString("Valor"))
				"OrderIsPaid" -> ticketPending.setPaid(pBasics.isEquals(dataSource.getCursor().getString("Valor"), "true"))
				"OrderCustomerName" -> ticketPending.setCustomerName(dataSource.getCursor().getString("Valor"))
				"OrderCancellationRequested" -> ticketPending.setOrderCancellationRequested(pBasics.isEquals(dataSource.getCursor().getString("Valor"), "true"))
			}

			dataSource.getCursor().moveToNext()
		}

		dataSource.closeDataConnection()
		dataSource.destroy()
	}

	/**
	 * Sets the two payment flags from the Estado of each payment row.
	 */
	private fun fillTicketPaymentsInformation(terminal: String, ticketNumber: Int, ticketPending: TicketPending) {
		val dataSource = fpGenericDataSource(null)
		dataSource.setConnectionId(if (this.isTraining) "training" else "main")
		dataSource.setQuery("SELECT * FROM td_CobrosTicket where CodigoCaja = '${terminal.replace("'", "''")}' and CodigoTicket = $ticketNumber")
		dataSource.activateDataConnection(false)

		dataSource.getCursor().moveToFirst()

		// Both flags start false, so a ticket with no payment rows ends with both false.
		ticketPending.hasActivePayments = false
		ticketPending.hasActiveOrInheritedPayments = false
		while (!dataSource.getCursor().getCursor().isAfterLast()) {
			// Example: rows with Estado 'T' and 'X' give hasActiveOrInheritedPayments true and
			// hasActivePayments false; any 'A' row sets both to true.
			if (pBasics.isEquals(dataSource.getCursor().getString("Estado"), "A") || pBasics.isEquals(dataSource.getCursor().getString("Estado"), "T"))
				ticketPending.hasActiveOrInheritedPayments = true
			if (pBasics.isEquals(dataSource.getCursor().getString("Estado"), "A"))
				ticketPending.hasActivePayments = true
			dataSource.getCursor().moveToNext()
		}

		dataSource.closeDataConnection()
		dataSource.destroy()
	}

	/**
	 * Builds a TicketPending from the cursor's current row without moving the cursor. Any
	 * exception, including one from the three sub-queries, returns null so the caller skips the
	 * row.
	 */
	private fun parseTicket(cursor: pCursor): TicketPending? {
		try {
			val ticketPending = TicketPending()
			ticketPending.setTerminal(cursor.getString("Caja"))
			ticketPending.setTicketNumber(cursor.getInt("Codigo"))
			ticketPending.setZone(cursor.getString("Zona"))
			ticketPending.setTable(cursor.getString("Puesto"))
			ticketPending.setTableName("")

			// The table name stays "" when GetPuestoByCodigo finds no entry.
			val cvPuesto = cTicket.GetPuestoByCodigo(ticketPending.getZone(), ticketPending.getTable())
			if (cvPuesto != null)
				ticketPending.setTableName(cvPuesto.getAsString("Nombre"))

			ticketPending.setParkingName(cursor.getString("NombreParking"))

			ticketPending.setGuests(cursor.getInt("Comensales"))
			ticketPending.setOwner(cursor.getString("Owner"))

			// The update stamps record when the row was read, not a time stored in the database.
			val currentdate = Date()
			ticketPending.setLastUpdated(pBasics.getFieldFromDate(currentdate))
			ticketPending.setLastUpdatedMs(currentdate.time)

			ticketPending.setCreationDateTime(cursor.getString("FechaCreacion"))
			ticketPending.setAmount(cursor.getDouble("Importe"))
			ticketPending.setBase(cursor.getDouble("BaseImponible"))
			ticketPending.setCreationUser(cursor.getString("UsuarioCreacion"))
			ticketPending.setCreationUserName(cTicket.getNombreUsuario(cursor.getString("UsuarioCreacion")))
			ticketPending.setProformaPrinted(pBasics.isEquals("S", cursor.getString("ProformaPrinted")))

			// Both header queries filter on Estado = 'P', so rows loaded through them always come
			// out not deleted.
			ticketPending.setDeleted(!pBasics.isEquals("P", cursor.getString("Estado")))

			// Extra info must be read before the Cliente check below, because that check depends
			// on the external-order flag set here.
			fillTicketExtraInformation(ticketPending.getTerminal()!!, ticketPending.getTicketNumber(), ticketPending)
			fillTicketPaymentsInformation(ticketPending.getTerminal()!!, ticketPending.getTicketNumber(), ticketPending)
			fillTicketLinesInformation(ticketPending.getTerminal()!!, ticketPending.getTicketNumber(), ticketPending)

			if (!ticketPending.isExternalOrder()) {
				// For non-external tickets, a found Cliente name overwrites any OrderCustomerName
				// read from the extra info.
				if (pBasics.isNotNullAndEmpty(cursor.getString("Cliente"))) {
					val cvCliente = cTicket.GetClienteByCodigo(cursor.getString("Cliente"))
					if (cvCliente != null)
						ticketPending.setCustomerName(cvCliente.getAsString("Nombre"))
				}
			}

			return ticketPending
		} catch (e: Exception) {
			return null
		}

	}

	// Reads the pending ticket from the database; an existing entry is updated, or marked deleted when no longer pending
	private fun parseTicket(terminal: String, ticketNumber: Int, ticketPending: TicketPending?): TicketPending? {
		// Holds the last row parsed; it stays null when no row matches or when parsing fails.
		var parsedTicket: TicketPending? = null
		val dataSource = fpGenericDataSource(null)
		dataSource.setIsReadOnly(true)
		dataSource.setConnectionId(if (this.isTraining) "training" else "main")
		// The terminal's single quotes are doubled so the value stays inside its SQL literal.
		dataSource.setQuery("SELECT * FROM td_CabecerasTicket where Caja = '${terminal.replace("'", "''")}' and Codigo = $ticketNumber and Estado = 'P'")
		dataSource.activateDataConnection(false)
		dataSource.getCursor().moveToFirst()

		synchronized(lockObject) {
			if (dataSource.getCursor().getCount() > 0) {
				while (!dataSource.getCursor().getCursor().isAfterLast()) {
					parsedTicket = parseTicket(dataSource.getCursor())
					if (ticketPending != null && parsedTicket != null) {
						// Copies the fresh values into the existing entry so that references to it
						// held elsewhere see the update.
						parseTicket(parsedTicket!!, ticketPending)
					}
					dataSource.getCursor().moveToNext()
				}
			} else if (ticketPending != null) {
				// The header is no longer pending, or it is gone, so the existing entry is only
				// flagged deleted; its update time is left as it was.
				ticketPending.setDeleted(true)
			}
		}

		dataSource.closeDataConnection()
		dataSource.destroy()
		return parsedTicket
	}

	/**
	 * Returns the newest lastUpdatedMs in the list, minus two seconds, as a string.
	 */
	private fun getLastSyncTime(): String {
		var lastTime: Long = 0
		synchronized(lockObject) {
			for (ticketPending in ticketsPending) {
				if (ticketPending.lastUpdatedMs > lastTime) {
					lastTime = ticketPending.lastUpdatedMs
				}
			}
		}
		// Example: a newest stamp of 1700000005000 gives "1700000003000"; an empty list gives
		// "-2000".
		return (lastTime - 2000).toString()
	}

	/**
	 * A match by terminal and number receives a field copy, with a new update time; otherwise the
	 * passed object itself goes into the list, not a copy.
	 */
	fun addOrEditTicketPending(ticketPending: TicketPending) {
		if (ticketsPending == null) ticketsPending = ArrayList()

		synchronized(lockObject) {
			val existing = this.getPendingTicket(ticketPending)
			if (existing != null)
				parseTicket(ticketPending, existing)
			else
				ticketsPending.add(ticketPending)
		}
	}

	/**
	 * Converts the sdTicket with the companion parseTicket, either into the existing entry or into
	 * a new one that is then added.
	 */
	fun addOrEditTicketPending(ticket: sdTicket) {
		if (ticketsPending == null) ticketsPending = ArrayList()
		synchronized(lockObject) {
			val existing = this.getPendingTicket(ticket)
			if (existing != null)
				// Fields whose info entry is missing from the sdTicket keep the values the
				// existing entry already had.
				Companion.parseTicket(ticket, existing)
			else
				ticketsPending.add(Companion.parseTicket(ticket, null))
		}
	}

	/**
	 * Rereads this ticket's header from the database, then updates, adds or flags the entry
	 * deleted through parseTicket(terminal, ticketNumber, existing).
	 */
	fun addOrEditTicketPending(terminal: String, ticketNumber: Int) {
		if (ticketsPending == null) ticketsPending = ArrayList()

		synchronized(lockObject) {
			val existing = this.getPendingTicket(terminal, ticketNumber)
			if (existing != null) {
				// The return value is not needed here, because the existing entry is updated in
				// place.
				parseTicket(terminal, ticketNumber, existing)
			} else {
				val ticketPending = parseTicket(terminal, ticketNumber, null)
				// Nothing is added when the ticket is no longer pending in the database or its row
				// fails to parse.
				if (ticketPending != null)
					ticketsPending.add(ticketPending)
			}
		}
	}

	/**
	 * Flags the matching entry deleted and stamps the current time; it does nothing when there is
	 * no match.
	 */
	fun removeTicketPending(terminal: String, ticketNumber: Int) {
		if (ticketsPending == null) return
		synchronized(lockObject) {
			val ticketPending = getPendingTicket(terminal, ticketNumber)
			if (ticketPending != null) {
				// The entry is flagged, not removed, so it stays in the list and getPendingTicket
				// still returns it.
				ticketPending.deleted = true
				val currentdate = Date()
				ticketPending.lastUpdated = pBasics.getFieldFromDate(currentdate)
				ticketPending.lastUpdatedMs = currentdate.time
			}
		}
	}

	/**
	 * Same as the terminal and number version, with the key taken from the given ticket.
	 */
	fun removeTicketPending(ticketPending: TicketPending) {
		if (ticketsPending == null) return
		synchronized(lockObject) {
			val ticketToDelete = getPendingTicket(ticketPending)
			if (ticketToDelete != null) {
				ticketToDelete.deleted = true
				val currentdate = Date()
				ticketToDelete.lastUpdated = pBasics.getFieldFromDate(currentdate)
				ticketToDelete.lastUpdatedMs = currentdate.time
			}
		}
	}

	/**
	 * Returns true only when a matching entry was found and was not already flagged deleted.
	 */
	fun removeTicketPending(ticket: sdTicket): Boolean {
		if (ticketsPending == null) return false
		synchronized(lockObject) {
			val ticketPending = getPendingTicket(ticket)
			if (ticketPending != null && !ticketPending.deleted) {
				ticketPending.deleted = true
				val currentdate = Date()
				ticketPending.lastUpdated = pBasics.getFieldFromDate(currentdate)
				ticketPending.lastUpdatedMs = currentdate.time
				return true
			}
		}
		return false
	}

	/**
	 * Looks up the entry by the header's caja and numticket.
	 */
	fun getPendingTicket(ticket: sdTicket): TicketPending? {
		val terminal = ticket.GetCabecera().caja
		val ticketNumber = ticket.GetCabecera().numticket
		return getPendingTicket(terminal, ticketNumber.toInt())
	}

	/**
	 * Throws if the given ticket has no terminal, because of the !! below.
	 */
	fun getPendingTicket(ticket: TicketPending): TicketPending? {
		val terminal = ticket.getTerminal()
		val ticketNumber = ticket.getTicketNumber()
		return getPendingTicket(terminal!!, ticketNumber)
	}

	/**
	 * Linear scan under the lock that returns the first entry matching both number and terminal,
	 * deleted entries included.
	 */
	fun getPendingTicket(terminal: String, ticketNumber: Int): TicketPending? {
		if (ticketsPending != null) {
			synchronized(lockObject) {
				for (ticketPending in ticketsPending!!) {
					if (pBasics.isEquals(ticketPending.getTicketNumber(), ticketNumber) && pBasics.isEquals(ticketPending.getTerminal(), terminal)) {
						return ticketPending
					}
				}
			}
		}
		return null
	}

	/**
	 * Returns the first entry whose orderId matches, deleted entries included.
	 */
	fun getPendingTicketByOrderId(orderId: String): TicketPending? {
		if (ticketsPending != null) {
			synchronized(lockObject) {
				for (ticketPending in ticketsPending) {
					if (pBasics.isEquals(ticketPending.getOrderId(), orderId)) {
						return ticketPending
					}
				}
			}
		}
		return null
	}

	/**
	 * Copies every field of ticket into ticketPending, or into a new instance when it is null, and
	 * returns the target.
	 */
	private fun parseTicket(ticket: TicketPending, ticketPending: TicketPending?): TicketPending {
		var localTicketPending = ticketPending
		if (localTicketPending == null) localTicketPending = TicketPending()

		localTicketPending.setTerminal(ticket.getTerminal())
		localTicketPending.setTicketNumber(ticket.getTicketNumber())
		localTicketPending.setZone(ticket.getZone())
		localTicketPending.setTable(ticket.getTable())
		localTicketPending.setTableName(ticket.getTableName())
		localTicketPending.setParkingName(ticket.getParkingName())
		localTicketPending.setGuests(ticket.getGuests())
		localTicketPending.setOwner(ticket.getOwner())

		// The target gets the current time, not the source's own lastUpdatedMs.
		val currentdate = Date()
		localTicketPending.setLastUpdated(pBasics.getFieldFromDate(currentdate))
		localTicketPending.setLastUpdatedMs(currentdate.time)

		localTicketPending.setCreationDateTime(ticket.getCreationDateTime())
		localTicketPending.setAmount(ticket.getAmount())
		localTicketPending.setBase(ticket.getBase())
		localTicketPending.setCreationUser(ticket.getCreationUser())
		localTicketPending.setCreationUserName(ticket.getCreationUserName())
		localTicketPending.setProformaPrinted(ticket.isProformaPrinted())

		localTicketPending.setDeleted(ticket.getDeleted())

		localTicketPending.setExternalOrder(ticket.isExternalOrder())
		localTicketPending.setPaid(ticket.isPaid())
		localTicketPending.setOrderId(ticket.getOrderId())
		localTicketPending.setOrderCode(ticket.getOrderCode())
		localTicketPending.setOrderCompanyId(ticket.getOrderCompanyId())
		localTicketPending.setOrderServiceId(ticket.getOrderServiceId())
		localTicketPending.setOrderCancellationRequested(ticket.getOrderCancellationRequested())

		localTicketPending.setCustomerName(ticket.getCustomerName())

		localTicketPending.setLinesCount(ticket.getLinesCount())

		localTicketPending.hasActivePayments = ticket.hasActivePayments
		localTicketPending.hasActiveOrInheritedPayments = ticket.hasActiveOrInheritedPayments

		return localTicketPending
	}

	/**
	 * Requests the server receipt list, applies it to the list, and reports the outcome through
	 * the callback.
	 */
	fun fillPendingTicketsFromServer(fullLoad: Boolean, callback: ITicketsPendingFromServerCallback) {
		var sinceDate: String? = "0"
		// A full load asks from "0"; otherwise it sends lastSync, which is still null before the
		// first sync.
		if (!fullLoad) sinceDate = this.lastSync
		val restful = RestfulServerGetReceiptListV2(this.isTraining, sinceDate)
		restful.setRequestCallback(object : cRestfulBase.RequestCallback {
			override fun onFinished(sender: Any, success: cRestfulBase.RequestResultStatus, result: Any?) {
				if (success === cRestfulBase.RequestResultStatus.Successful) {
					if (result != null) {
						val list = result as ArrayList<TicketPending>
						if (psCommon.isExtendedLog()) {
							isTraining
							list.size
						}

						synchronized(lockObject) {
							// Clearing first means that on a full load, entries the server no
							// longer returns disappear.
							if (fullLoad) this@TicketsPendingCollection.clearAllElements()

							for (ticketPending in list) {
								// A deleted ticket is only flagged when it is already in the list;
								// it is never added.
								if (ticketPending.deleted)
									this@TicketsPendingCollection.removeTicketPending(ticketPending)
								else
									this@TicketsPendingCollection.addOrEditTicketPending(ticketPending)
							}
						}

						// Computed after the entries are applied, so the newest stamps set during
						// this update count.
						lastSync = this@TicketsPendingCollection.getLastSyncTime()
					}

					// A successful response with a null result still reports true and leaves
					// lastSync unchanged.
					callback?.completed(true)
				} else {
					// The failure path is posted to the main looper because it shows a toast; the
					// callback then runs there too.
					Handler(Looper.getMainLooper()).post {
						inoutToast.ShowWarningToast(psCommon.getMasterLanguageString("erroraccesolistaticketsserver"))
						callback?.completed(false)
					}
				}
			}

			override fun onStep(requestStep: String) {

			}
		})
		restful.run()
	}

	companion object {

		/**
		 * Fills ticketPending, or a new instance when it is null, from an sdTicket's header, info
		 * entries and lines.
		 */
		fun parseTicket(ticket: sdTicket, ticketPending: TicketPending?): TicketPending {
			var ticketPending = ticketPending
			if (ticketPending == null) ticketPending = TicketPending()

			ticketPending.setTerminal(ticket.GetCabecera().caja)
			// Throws when numticket, comensales, importe or baseImponible is null, because of the
			// !! calls.
			ticketPending.setTicketNumber(ticket.GetCabecera().numticket!!.toInt())
			ticketPending.setZone(ticket.GetCabecera().zona)
			ticketPending.setTable(ticket.GetCabecera().puesto)
			ticketPending.setTableName(ticket.GetCabecera().puesto_Nombre)

			ticketPending.setParkingName(ticket.GetCabecera().nombreParking)

			ticketPending.setGuests(ticket.GetCabecera().comensales!!.toInt())
			ticketPending.setOwner(ticket.GetCabecera().owner)

			ticketPending.setCreationDateTime(ticket.GetCabecera().fechaCreacion)
			ticketPending.setAmount(ticket.GetCabecera().importe!!.toDouble())
			ticketPending.setBase(ticket.GetCabecera().baseImponible!!.toDouble())
			ticketPending.setCreationUser(ticket.GetCabecera().usuarioCreacion)
			ticketPending.setCreationUserName(ticket.GetCabecera().usuarioCreacion_Nombre)
			ticketPending.setProformaPrinted(pBasics.isEquals("S", ticket.GetCabecera().proformaPrinted))
			// This name is replaced below when an OrderCustomerName info entry exists.
			ticketPending.setCustomerName(ticket.GetCabecera().cliente_Nombre)

			ticketPending.setDeleted(!pBasics.isEquals("P", ticket.GetCabecera().estado))

			val currentdate = Date()
			ticketPending.setLastUpdated(pBasics.getFieldFromDate(currentdate))
			ticketPending.setLastUpdatedMs(currentdate.time)

			val clsInfoExtraTicketOrderId = ticket.GetInfoExtraTicket("OrderId")
			if (clsInfoExtraTicketOrderId != null) {
				ticketPending.setOrderId(clsInfoExtraTicketOrderId.valor)
				ticketPending.setExternalOrder(true)
			}

			val clsInfoExtraTicketOrderCode = ticket.GetInfoExtraTicket("OrderCode")
			if (clsInfoExtraTicketOrderCode != null)
				ticketPending.setOrderCode(clsInfoExtraTicketOrderCode.valor)

			val clsInfoExtraTicketOrderCompanyId = ticket.GetInfoExtraTicket("OrderCompanyId")
			if (clsInfoExtraTicketOrderCompanyId != null)
				ticketPending.setOrderCompanyId(clsInfoExtraTicketOrderCompanyId.valor)

			val clsInfoExtraTicketOrderServiceId = ticket.GetInfoExtraTicket("OrderServiceId")
			if (clsInfoExtraTicketOrderServiceId != null)
				ticketPending.setOrderServiceId(clsInfoExtraTicketOrderServiceId.valor)

			val clsInfoExtraTicketOrderPaid = ticket.GetInfoExtraTicket("OrderIsPaid")
			if (clsInfoExtraTicketOrderPaid != null)
				ticketPending.setPaid(pBasics.isEquals(clsInfoExtraTicketOrderPaid.valor, "true"))

			val clsInfoExtraTicketOrderCancellationRequested = ticket.GetInfoExtraTicket("OrderCancellationRequested")
			if (clsInfoExtraTicketOrderCancellationRequested != null)
				ticketPending.setOrderCancellationRequested(pBasics.isEquals(clsInfoExtraTicketOrderCancellationRequested.valor, "true"))

			val clsInfoExtraTicketOrderCustomerName = ticket.GetInfoExtraTicket("OrderCustomerName")
			if (clsInfoExtraTicketOrderCustomerName != null)
				ticketPending.setCustomerName(clsInfoExtraTicketOrderCustomerName.valor)

			// Counts lines with estado "A" and tipo "1" or "2", skipping null lines; with no lines
			// the count stays 0.
			ticketPending.setLinesCount(0)
			if (ticket.GetLineasTicket() != null) {
				for (clsLineasTicket in ticket.GetLineasTicket()) {
					if (clsLineasTicket != null && clsLineasTicket.estado == "A") {
						if (clsLineasTicket.tipo == "1" || clsLineasTicket.tipo == "2")
							ticketPending.setLinesCount(ticketPending.getLinesCount() + 1)
					}
				}
			}

			// The payment flags come straight from the sdTicket's own checks, not from a database
			// query.
			ticketPending.hasActivePayments = ticket.hasActivePayments()
			ticketPending.hasActiveOrInheritedPayments = ticket.hasActiveOrInheritedPayments()

			return ticketPending
		}
	}
}
