/*
 * Builds the chained SHA-256 record hashes and verification URLs for invoice registration and
 * cancellation records, and keeps the cloud fiscal status that decides whether the feature is
 * active. getHuellaAlta and getHuellaQrAnulacion take an invoice header, derive the date, type and
 * amounts, and pass them to calcularHuella, which assembles a `key=value&...` record, validates it
 * and hashes it. The previous hash that links each record to the one before comes from
 * getPreviousInvoiceHash, which tries an in-memory cache, then the local ticket, then a cloud
 * request. The fiscal status is stored as JSON in shared preferences and mirrored in
 * lastFiscalStatus, which every status getter reads first.
 */
package com.selvorix.pos.fiscalization.lib

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.selvorix.base.common.pBasics
import com.selvorix.base.common.psCommon
import com.selvorix.cloud.commons.cCloudCommon
import com.selvorix.cloud.commons.restful.cRestfulBase
import com.selvorix.cloud.commons.restful.cRestfulGetXmlSignedByFiscalNumber
import com.selvorix.cloud.commons.structs.cCheckFiscalStatus
import com.selvorix.cloud.commons.structs.cTicketResponse
import com.selvorix.pos.commons.persistence.cTicket
import com.selvorix.pos.fiscalization.signatures.cSignatureSkeleton
import com.google.gson.GsonBuilder
import com.selvorix.base.common.JsonDeserializer
import java.net.URLEncoder
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.roundToLong

/**
 * In-memory copy of the stored fiscal status. The load, save and remove functions keep it in step
 * with shared preferences, so the getters only parse JSON when this is still null.
 */
var lastFiscalStatus: cCheckFiscalStatus? = null

    /**
     * Last known hash per serial. setLastInvoiceHash keeps at most one entry per serial, replacing
     * the list when it adds an entry and changing an existing entry in place.
     */
    var lastInvoicesHash = listOf<InvoiceHash>()

    /**
     * Chosen by getHuellaAlta and getHuellaQrAnulacion: the first when the header has both a
     * customer name and a customer document id, the second otherwise.
     */
    private const val invoiceTypeFull = "F1"
    private const val invoiceTypeSimplified = "F2"

    /**
     * Required length of a `yyyyMMddHHmmss` payment timestamp, checked before parsing or slicing
     * it.
     */
    private const val paymentDateLength = 14

    /**
     * An emitter whose kind equals this value gets the verifiable URL variant in getHuellaAlta.
     */
    private const val verifactuKind = "VFC"

    /**
     * Four base URLs, selected in generarURLAEAT by the production and verifiable flags; each ends
     * in `?` so the query string can be appended directly.
     */
    private const val urlPreProdVerifiable =
        "https://prewww2.aeat.es/wlpl/TIKE-CONT/ValidarQR?"
    private const val urlPreProdNoVerifactu =
        "https://prewww2.aeat.es/wlpl/TIKE-CONT/ValidarQRNoVerifactu?"
    private const val urlProdVerifiable =
        "https://www2.agenciatributaria.gob.es/wlpl/TIKE-CONT/ValidarQR?"
    private const val urlProdNoVerifactu =
        "https://www2.agenciatributaria.gob.es/wlpl/TIKE-CONT/ValidarQRNoVerifactu?"



    /**
     * Uppercases first and then drops everything outside A-Z and 0-9, so "b-123 45.6x" becomes
     * "B123456X".
     */
    fun cleanNifString(input: String): String {
        return input.uppercase().replace(Regex("[^A-Z0-9]"), "")
    }

    /**
     * Rounds to two decimals through an integer count of hundredths, e.g. 12.3456 -> 1234.56 ->
     * 1235 -> 12.35.
     */
    fun round2(value: Double): Double {
        if (value == 0.0) return value
        val multiplied = (value * 100).roundToLong()
        return multiplied / 100.0
    }

    /**
     * Two uppercase hex digits per byte, so a 32-byte digest becomes 64 characters, the length
     * validateCancelRecord demands.
     */
    private fun byteToHex(byte: Byte) = String.format("%02X", byte)

    /**
     * Hashes the UTF-8 bytes of the record and returns uppercase hex.
     */
    private fun sha256Hex(input: String): String {
        return MessageDigest.getInstance("SHA-256")
            .digest(input.toByteArray(Charsets.UTF_8))
            .joinToString("", transform = ::byteToHex)
    }

    fun getPaymentIsoDateTime(paymentDateTime: String): Date {
        // Rejects any other length up front; a string of the right length that still fails to
        // parse makes parse throw instead.
        if (paymentDateTime.length != paymentDateLength) throw IllegalArgumentException("paymentDate length is invalid")

        val simpleDateFormat = SimpleDateFormat("yyyyMMddHHmmss", Locale.US)
        // The timestamp is read as UTC, so the resulting Date is an absolute instant that
        // getTimeRegion then formats with an offset.
        simpleDateFormat.timeZone = TimeZone.getTimeZone("UTC")
        return simpleDateFormat.parse(paymentDateTime)!!
    }

    /**
     * Formats with an ISO-8601 offset (`XXX`), e.g. `+01:00`, or `Z` at zero offset, which is the
     * shape isValidDateTime accepts.
     */
    fun getTimeRegion(now: Date, regionCode: String): String {
        return SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).format(now)
    }

    /**
     * Turns the leading `yyyyMMdd` of a 14-character timestamp into `dd-MM-yyyy`; the time part is
     * ignored.
     */
    fun getDateVeriFactu(date: String): String {
        if (date.length != paymentDateLength) {
            throw IllegalArgumentException("paymentDate length is invalid")
        }

        val year = date.substring(0, 4)
        val month = date.substring(4, 6)
        val day = date.substring(6, 8)
        return "$day-$month-$year"
    }

    /**
     * Whole values print without decimals (3.0 -> "3"); others are formatted with two decimals and
     * trailing zeros and a trailing dot are stripped (12.5 -> "12.50" -> "12.5").
     */
    fun getStringNumber(value: Double): String {
        val asLong = value.toLong()
        // The whole-number branch comes first because trimming zeros from an integer such as "10"
        // would yield "1".
        return if (value == asLong.toDouble()) {
            "$asLong"
        } else {
            val withTwoDecimals = "%.2f".format(Locale.US, value)
            withTwoDecimals.trimEnd('0').trimEnd('.')
        }
    }

    /**
     * Every value is trimmed; only the last field of a record omits the trailing `&`.
     */
    private fun buildField(name: String, value: String, includeSeparator: Boolean): String {
        val base = "$name=${value.trim()}"
        return if (includeSeparator) "$base&" else base
    }

    private fun trimValue(value: String): String = value.trim()

    /**
     * Produces the eight-field registration record in the exact order validateAltaRecord checks. A
     * value containing `&` would add a field and fail that check.
     */
    private fun buildAltaRecord(
        nif: String,
        numSerie: String,
        fecha: String,
        tipoFactura: String,
        cuota: String,
        importe: String,
        huella: String,
        fechaHora: String
    ): String {
        return buildField("IDEmisorFactura", nif, true) +
                buildField("NumSerieFactura", numSerie, true) +
                buildField("FechaExpedicionFactura", fecha, true) +
                buildField("TipoFactura", tipoFactura, true) +
                buildField("CuotaTotal", trimValue(cuota), true) +
                buildField("ImporteTotal", trimValue(importe), true) +
                buildField("Huella", huella, true) +
                buildField("FechaHoraHusoGenRegistro", fechaHora, false)
    }

    /**
     * Produces the five-field cancellation record in the order validateCancelRecord expects; here
     * Huella carries the previous hash.
     */
    private fun buildCancelRecord(
        nif: String,
        numSerie: String,
        fecha: String,
        huella: String,
        fechaHora: String
    ): String {
        return buildField("IDEmisorFacturaAnulada", nif, true) +
                buildField("NumSerieFacturaAnulada", numSerie, true) +
                buildField("FechaExpedicionFacturaAnulada", fecha, true) +
                buildField("Huella", huella, true) +
                buildField("FechaHoraHusoGenRegistro", fechaHora, false)
    }

    /**
     * Re-parses the built record and checks field count, order and names. The amounts must parse
     * as numbers, and Huella may be empty only when isFirst is true.
     */
    private fun validateAltaRecord(reference: String, isFirst: Boolean) {
        val requiredKeys = listOf(
            "IDEmisorFactura",
            "NumSerieFactura",
            "FechaExpedicionFactura",
            "TipoFactura",
            "CuotaTotal",
            "ImporteTotal",
            "Huella",
            "FechaHoraHusoGenRegistro"
        )

        val parts = reference.split("&")

        if (parts.size != requiredKeys.size) {
            throw IllegalArgumentException("invalid number of fields")
        }

        parts.forEachIndexed { index, item ->
            val tokens = item.split("=", limit = 2)
            if (tokens.size != 2) {
                throw IllegalArgumentException("field not properly formatted: $item")
            }

            val key = tokens[0]
            val value = tokens[1].trim()

            if (key != requiredKeys[index]) {
                throw IllegalArgumentException(
                    "unexpected field order or name: expected ${requiredKeys[index]}, got $key"
                )
            }

            when (key) {
                "ImporteTotal", "CuotaTotal" -> {
                    if (value.isEmpty()) {
                        throw IllegalArgumentException("$key cannot be empty")
                    }
                    if (value.toDoubleOrNull() == null) {
                        throw IllegalArgumentException("invalid number format in $key: $value")
                    }
                }

                "Huella" -> {
                    if (!isFirst && value.isEmpty()) {
                        throw IllegalArgumentException("Huella (hash) must not be empty for non-first records")
                    }
                }

                "FechaHoraHusoGenRegistro" -> {
                    if (!isValidDateTime(value)) {
                        throw IllegalArgumentException("invalid date-time format in FechaHoraHusoGenRegistro")
                    }
                }
            }
        }
    }

    /**
     * Non-lenient parsing rejects out-of-range parts such as month 13; any parse exception yields
     * false rather than propagating.
     */
    private fun isValidDateTime(value: String): Boolean {
        return try {
            val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US)
            formatter.isLenient = false
            formatter.parse(value) != null
        } catch (_: Exception) {
            false
        }
    }

    /**
     * Same positional check as for registration records, but every field must be non-empty and
     * Huella must be exactly 64 characters, the length of sha256Hex output.
     */
    private fun validateCancelRecord(reference: String) {
        val fields = listOf(
            "IDEmisorFacturaAnulada",
            "NumSerieFacturaAnulada",
            "FechaExpedicionFacturaAnulada",
            "Huella",
            "FechaHoraHusoGenRegistro"
        )

        val rawFields = reference.split("&")

        if (rawFields.size != fields.size) {
            throw IllegalArgumentException("invalid number of fields for a cancellation record")
        }

        rawFields.forEachIndexed { index, item ->
            val pair = item.split("=", limit = 2)
            if (pair.size != 2) {
                throw IllegalArgumentException("malformed field: $item")
            }

            val key = pair[0]
            val value = pair[1].trim()

            if (key != fields[index]) {
                throw IllegalArgumentException("unexpected field order or name: expected ${fields[index]}, got $key")
            }

            when (key) {
                "Huella" -> {
                    if (value.isEmpty()) {
                        throw IllegalArgumentException("Huella must not be empty in a cancellation record")
                    }
                    if (value.length != 64) {
                        throw IllegalArgumentException("Huella must be 64 characters long (SHA-256), got ${value.length}")
                    }
                }

                "FechaHoraHusoGenRegistro" -> {
                    if (!isValidDateTime(value)) {
                        throw IllegalArgumentException("invalid date-time format in FechaHoraHusoGenRegistro")
                    }
                }

                else -> {
                    if (value.isEmpty()) {
                        throw IllegalArgumentException("$key cannot be empty")
                    }
                }
            }
        }
    }

    // returns the SHA-256 fingerprint and the record it was computed from
    fun calcularHuella(
        nifEmisor: String,
        numFacturaSerie: String,
        fechaExpedicion: String,
        tipoFactura: String = "",
        cuotaTotal: String = "",
        importeTotal: String = "",
        huellaAnterior: String,
        fechaHoraUsoRegistro: String,
        anulacion: Boolean,
        debug: Boolean
    ): Pair<String, String> {

        // The cleaned NIF goes into the record, so differently punctuated inputs for the same NIF
        // produce the same hash.
        val cleanedNif = cleanNifString(nifEmisor)
        if (cleanedNif.isEmpty()) throw IllegalArgumentException("error nifEmisor is required")
        if (numFacturaSerie.isEmpty()) throw IllegalArgumentException("error numFacturaSerie is required")
        if (fechaExpedicion.isEmpty()) throw IllegalArgumentException("error fechaExpedicion is required")
        if (fechaHoraUsoRegistro.isEmpty()) throw IllegalArgumentException("error fechaHoraUsoRegistro is required")

        // The cancellation path needs only the previous hash; type and amounts are ignored there,
        // which is why those parameters default to empty strings.
        val recordString = if (anulacion) {
            if (huellaAnterior.isEmpty()) throw IllegalArgumentException("error huellaAnterior is required")
            buildCancelRecord(cleanedNif, numFacturaSerie, fechaExpedicion, huellaAnterior, fechaHoraUsoRegistro).also {
                validateCancelRecord(it)
            }
        } else {
            if (tipoFactura.isEmpty()) throw IllegalArgumentException("error tipoFactura is required")
            if (cuotaTotal.isEmpty()) throw IllegalArgumentException("error cuotaTotal is required")
            if (importeTotal.isEmpty()) throw IllegalArgumentException("error importeTotal is required")

            buildAltaRecord(
                cleanedNif,
                numFacturaSerie,
                fechaExpedicion,
                tipoFactura,
                cuotaTotal,
                importeTotal,
                huellaAnterior,
                fechaHoraUsoRegistro
            ).also {
                // An empty previous hash marks this record as the first in its chain.
                validateAltaRecord(it, huellaAnterior.isEmpty())
            }
        }

        if (debug) println("info veriFactu $numFacturaSerie: reference $recordString")
        // First is the uppercase hex hash; second is the exact string that was hashed, useful for
        // checking the hash again.
        return Pair(sha256Hex(recordString), recordString)
    }

    //
    // huella
    //

    fun getLastInvoiceHash(serial: String): InvoiceHash? {
        // Linear search; returns null when the serial has no entry yet.
        return lastInvoicesHash.firstOrNull { it.serial == serial }
    }

    /**
     * Updates or adds the cache entry for a serial so the next getPreviousInvoiceHash call with
     * the following number can skip storage and network.
     */
    fun setLastInvoiceHash(serial: String, number: Int, hash: String) {
        val entry = getLastInvoiceHash(serial)
        if (entry == null) {
            val item = InvoiceHash(serial, number, hash)
            lastInvoicesHash = lastInvoicesHash.plus(item)
        } else {
            entry.hash = hash
            entry.number = number
        }
    }

    //
    // urlVerifactu
    //

    fun generarURLAEAT(params: FacturaParams): String {
        // All four query values are required; an empty one throws before any URL is built.
        if (params.nif.isEmpty() || params.numSerie.isEmpty() || params.fecha.isEmpty() || params.importe.isEmpty())
            throw IllegalArgumentException("todos los parámetros son obligatorios")

        val baseUrl = when {
            params.produccion && params.verifiable -> urlProdVerifiable
            params.produccion && !params.verifiable -> urlProdNoVerifactu
            !params.produccion && params.verifiable -> urlPreProdVerifiable
            else -> urlPreProdNoVerifactu
        }

        // Form encoding: spaces become `+` and reserved characters such as `&` are
        // percent-escaped, so values cannot break the query string.
        val nif = URLEncoder.encode(params.nif, "UTF-8")
        val numSerie = URLEncoder.encode(params.numSerie, "UTF-8")
        val fecha = URLEncoder.encode(params.fecha, "UTF-8")
        val importe = URLEncoder.encode(params.importe, "UTF-8")

        return baseUrl + "nif=$nif&numserie=$numSerie&fecha=$fecha&importe=$importe"
    }

    //
    // main
    //

    fun getHuellaAlta(
        fiscalInvoice: FiscalInvoice,
        lastSignedXml: SignedXml?,
        emitterVeriFactu: EmitterVeriFactu,
        region: Region,
        getHuella: Boolean,
        produccion: Boolean,
    ): HuellaAltaResult {
        // When getHuella is true, calcularHuella builds a cancellation record, and that path
        // cannot run without a previous signed XML.
        if (getHuella && lastSignedXml == null)
            throw IllegalArgumentException("error lastSignedXml is required for cancel")

        val nif = emitterVeriFactu.nif
        val fecha = getDateVeriFactu(fiscalInvoice.header.paymentDateTime)
        val numSerie = fiscalInvoice.header.fiscalCode
        // Full type requires both customer name and document id; one of them alone still yields
        // the simplified type.
        val tipoFactura =
            if (fiscalInvoice.header.customerName.isNotEmpty() && fiscalInvoice.header.customerDocumentId.isNotEmpty()) {
                invoiceTypeFull
            } else {
                invoiceTypeSimplified
            }
        // Uses the parsed Date from the header when present, otherwise parses the 14-character
        // payment string as UTC.
        val fechaHora = getTimeRegion(
            fiscalInvoice.header.paymentIsoDateTime ?: getPaymentIsoDateTime(fiscalInvoice.header.paymentDateTime),
            region.code)

        // Amounts are rounded before formatting, so the record text and the hash depend only on
        // two-decimal values.
        val cuota = round2(fiscalInvoice.header.taxesAmount)
        val importe = round2(fiscalInvoice.header.totalAmount)

        // A missing XML or a null code leaves the previous hash empty, which calcularHuella treats
        // as the first record of the chain.
        var huellaAnterior = ""
        if (lastSignedXml != null) {
            huellaAnterior = lastSignedXml.code ?: ""
        }

        val debug = !produccion

        // getHuella is passed as the cancellation flag; debug logging of the record is on only
        // outside production.
        val (huella, record) = calcularHuella(nif, numSerie, fecha, tipoFactura, getStringNumber(cuota), getStringNumber(importe), huellaAnterior, fechaHora, getHuella, debug)
        // The URL amount always has two decimals (12.5 -> "12.50") while the hashed record uses
        // getStringNumber ("12.5"); the URL is verifiable only for the emitter kind constant.
        return HuellaAltaResult(huella, record, generarURLAEAT(FacturaParams(nif, numSerie, fecha, String.format(Locale.US, "%.2f", importe), emitterVeriFactu.kind == verifactuKind, produccion)))
    }

    fun getHuellaQrAnulacion(
        fiscalInvoice: FiscalInvoice,
        lastSignedXml: SignedXml?,
        emitterVeriFactu: EmitterVeriFactu,
        region: Region,
        getHuella: Boolean,
        produccion: Boolean
    ): HuellaAltaResult {
        // Same derivation as getHuellaAlta, but the NIF and serial are checked here and the URL is
        // always the verifiable variant.
        if (emitterVeriFactu.nif.isEmpty())
            throw IllegalArgumentException("error nif is empty")
        val nif = emitterVeriFactu.nif
        val fecha = getDateVeriFactu(fiscalInvoice.header.paymentDateTime)
        val numSerie = fiscalInvoice.header.fiscalCode
        if (numSerie.isEmpty()) throw IllegalArgumentException("error numSerieFactura is empty")
        val fechaHora = getTimeRegion(
            fiscalInvoice.header.paymentIsoDateTime ?: getPaymentIsoDateTime(fiscalInvoice.header.paymentDateTime),
            region.code)
        val tipoFactura =
            if (fiscalInvoice.header.customerName.isNotEmpty() && fiscalInvoice.header.customerDocumentId.isNotEmpty()) {
                invoiceTypeFull
            } else {
                invoiceTypeSimplified
            }

        val cuota = round2(fiscalInvoice.header.taxesAmount)
        val importe = round2(fiscalInvoice.header.totalAmount)

        var huellaAnterior = ""
        if (lastSignedXml != null) {
            huellaAnterior = lastSignedXml.code ?: ""
        }

        val debug = !produccion

        val (huella, record) = calcularHuella(nif, numSerie, fecha, tipoFactura, getStringNumber(cuota), getStringNumber(importe), huellaAnterior, fechaHora, getHuella, debug)
        // The URL amount here is formatted from the unrounded total rather than the rounded
        // importe.
        return HuellaAltaResult(huella, record,
            generarURLAEAT(FacturaParams(nif, numSerie, fecha, String.format(Locale.US, "%.2f", fiscalInvoice.header.totalAmount), true, produccion)))
    }

    /**
     * Delivers the previous invoice's hash through the callback, or null when there is none.
     * Sources are tried in order: cache, local ticket, then cloud.
     */
    fun getPreviousInvoiceHash(
        serial: String,
        idLocal: String,
        terminal: String,
        fullSerial: String,
        number: Int,
        iGetPreviousInvoiceHash: IGetPreviousInvoiceHash? = null
    ) {

        // Numbers 1 and below have no predecessor, so the chain starts with a null hash.
        if (number <= 1) {
            iGetPreviousInvoiceHash?.completed(null)
            return
        }

        // The cached hash is used only if it belongs to exactly number - 1; otherwise a gap or
        // repeat falls through to storage.
        val localHash = getLastInvoiceHash(fullSerial)
        if (localHash != null && localHash.serial == fullSerial && localHash.number == number - 1) {
            iGetPreviousInvoiceHash?.completed(localHash.hash)
            return
        }

        // Local lookup uses the short serial and terminal; a ticket without a non-empty
        // CLOUD_HASH_CODE falls through to the cloud request.
        val ticket = cTicket.getzTicket().GetTicketByFiscal(serial, terminal, number - 1)
        if (ticket != null) {
            val hashCode = ticket.GetInfoExtraTicketValue("CLOUD_HASH_CODE")
            if (hashCode != null && hashCode.isNotEmpty()) {
                iGetPreviousInvoiceHash?.completed(hashCode)
                return
            }
        }

        // The cloud lookup is keyed by the composed invoice code for number - 1 in the selected
        // store.
        val codigo = cTicket.getzTicket().ComponeCodigoFactura(serial, idLocal, terminal, number - 1)
        val gt = cRestfulGetXmlSignedByFiscalNumber(cCloudCommon.getSelectedStore(),codigo)
        gt.setRequestCallback(object: cRestfulBase.RequestCallback {
            override fun onStep(s: String?) {
            }

            override fun onFinished(
                request: Any?,
                status: cRestfulBase.RequestResultStatus?,
                result: Any?
            ) {
                // The cloud result is delivered on the main thread, while the earlier paths call
                // the callback synchronously on the caller's thread; callers must handle both.
                Handler(Looper.getMainLooper()).post {
                    if (status == cRestfulBase.RequestResultStatus.Successful) {
                        if (result != null) {
                            val temp = result as cTicketResponse.cTicketResponseFiscal
                            iGetPreviousInvoiceHash?.completed(temp.code)
                        } else {
                            iGetPreviousInvoiceHash?.completed(null)
                        }
                    } else
                        iGetPreviousInvoiceHash?.completed(null)
                }
            }

        }).run()
    }

    //
    // cloud config
    //

    fun getVerifactuInformationConfiguration(): String? {
        // Reading also refreshes lastFiscalStatus, so a later getter call avoids re-reading
        // preferences.
        val preferences = psCommon.getContext()!!.getSharedPreferences("VERIFACTU", Context.MODE_PRIVATE)
        val result = preferences.getString("fiscal_information",null)
        lastFiscalStatus = stringToFiscalStatus(result)
        return result
    }

    fun saveVerifactuInformationConfiguration(value: String?) {
        // The cache is updated before the write, so getters see the new value even if the commit
        // fails.
        lastFiscalStatus = stringToFiscalStatus(value)

        val preferences = psCommon.getContext()!!.getSharedPreferences("VERIFACTU", Context.MODE_PRIVATE)
        val edit = preferences.edit()
        edit.putString("fiscal_information", value)
        // commit writes synchronously and blocks until the preferences are on disk.
        edit.commit()
    }

    fun removeVerifactuInformationConfiguration() {
        val preferences = psCommon.getContext()!!.getSharedPreferences("VERIFACTU", Context.MODE_PRIVATE)
        val edit = preferences.edit()
        edit.remove("fiscal_information")
        edit.commit()
        // Clearing the cache makes the next getter reload from preferences, which now returns
        // null.
        lastFiscalStatus = null
    }

    fun getVerifactuNif(): String? {
        // Uses the cached status, or loads and parses the stored JSON; with neither present it
        // returns null.
        val status: cCheckFiscalStatus = lastFiscalStatus ?: stringToFiscalStatus(getVerifactuInformationConfiguration())
        ?: return null
        return status.nif
    }

    fun getVerifactuFiscalName(): String? {
        val status: cCheckFiscalStatus = lastFiscalStatus ?: stringToFiscalStatus(getVerifactuInformationConfiguration())
        ?: return null
        return status.fiscalName
    }

    fun getVerifactuFiscalVariant(): String? {
        val status: cCheckFiscalStatus = lastFiscalStatus ?: stringToFiscalStatus(getVerifactuInformationConfiguration())
        ?: return null
        return status.fiscalVariant
    }

    /**
     * All three conditions must hold: an emitter exists, the activation date is strictly in the
     * past, and the certificate is valid.
     */
    fun isVerifactuEnabledOnCloud(): Boolean {
        val status: cCheckFiscalStatus = lastFiscalStatus ?: stringToFiscalStatus(getVerifactuInformationConfiguration())
        ?: return false
        if ( !status.hasFiscalEmitter) return false;
        if ( !Date().after(pBasics.getDateFromRFC3339(status.activationDate))) return false;
        if ( !status.hasValidCert) return false;
        return true;
    }

    fun isVerifactuValidCert(): Boolean {
        val status: cCheckFiscalStatus = lastFiscalStatus ?: stringToFiscalStatus(getVerifactuInformationConfiguration())
        ?: return false
        if ( !status.hasValidCert) return false;
        return true;
    }

    /**
     * Null means no status is known, as distinct from false; true once the current time is after
     * the certificate's expiration.
     */
    fun isVerifactuCertExpired(): Boolean? {
        val status: cCheckFiscalStatus = lastFiscalStatus ?: stringToFiscalStatus(getVerifactuInformationConfiguration())
        ?: return null
        val expirationCert = pBasics.getDateFromRFC3339(status.expirationCert)
        val currentDate = pBasics.getStringFromDate(expirationCert)
        return Date().after(expirationCert);
    }

    fun isVerifactuEnabled(): Boolean {
        // The local flag is checked first; with it off, the cloud status is never loaded.
        return cSignatureSkeleton.isVerifactuFiscalizationEnabled() && isVerifactuEnabledOnCloud()
    }

    /**
     * Null input gives null, so callers can chain it straight onto a preferences read.
     */
    fun stringToFiscalStatus(string: String?): cCheckFiscalStatus? {
        if (string == null) return null

        return JsonDeserializer.fromJson(string, cCheckFiscalStatus::class.java) as cCheckFiscalStatus?
    }

    /**
     * Inverse of stringToFiscalStatus; the JSON it returns is what
     * saveVerifactuInformationConfiguration stores.
     */
    fun fiscalStatusToString(fiscalStatus: cCheckFiscalStatus?): String? {
        if (fiscalStatus == null) return null

        val gson = GsonBuilder().create()
        return gson.toJson(fiscalStatus, cCheckFiscalStatus::class.java)
    }
