/*
 * Carries twenty-one nullable string fields, amounts, dates and codes included, so they can be
 * sent through a Parcel. Every value stays text, and nothing here parses or checks it. The Parcel
 * constructor reads the strings by position and CREATOR rebuilds instances through it. The
 * constructor's parameter order and writeToParcel's write order therefore form a single contract.
 */
package cl.tbk.apos.sdk.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Some property names contain accented letters, which Kotlin accepts in identifiers; callers must
 * spell them with the accents as written.
 */
class ReprintVoucherResponse(
    val codigoAutorización: String?,
    val monto: String?,
    val moneda: String?,
    val numeroCuotas: String?,
    val montoCuota: String?,
    val medioPago: String?,
    val fechaTransacción: String?,
    val horaTransacción: String?,
    val terminalID: String?,
    val codigoComercio: String?,
    val ultimos4DigitosTarjeta: String?,
    val numeroOperacion: String?,
    val numeroCuenta: String?,
    val abreviacionTarjeta: String?,
    val empleado: String?,
    val propina: String?,
    val vuelto: String?,
    val numeroBoleta: String?,
    val tipoDocumento: String?,
    val codigoRespuesta: String?,
    val glosaRespuesta: String?
) : Parcelable {
    /**
     * Each readString fills the next constructor parameter, so the 21 reads map one to one onto
     * the properties. Dropping or adding a read would shift every later value, for example putting
     * terminalID into codigoComercio.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    /**
     * A field added to the class needs a write here at the same position as its read in the Parcel
     * constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(codigoAutorización)
        parcel.writeString(monto)
        parcel.writeString(moneda)
        parcel.writeString(numeroCuotas)
        parcel.writeString(montoCuota)
        parcel.writeString(medioPago)
        parcel.writeString(fechaTransacción)
        parcel.writeString(horaTransacción)
        parcel.writeString(terminalID)
        parcel.writeString(codigoComercio)
        parcel.writeString(ultimos4DigitosTarjeta)
        parcel.writeString(numeroOperacion)
        parcel.writeString(numeroCuenta)
        parcel.writeString(abreviacionTarjeta)
        parcel.writeString(empleado)
        parcel.writeString(propina)
        parcel.writeString(vuelto)
        parcel.writeString(numeroBoleta)
        parcel.writeString(tipoDocumento)
        parcel.writeString(codigoRespuesta)
        parcel.writeString(glosaRespuesta)
    }

    /**
     * Returns 0 because only strings are written and no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ReprintVoucherResponse> {
        override fun createFromParcel(parcel: Parcel): ReprintVoucherResponse {
            return ReprintVoucherResponse(parcel)
        }

        override fun newArray(size: Int): Array<ReprintVoucherResponse?> {
            return arrayOfNulls(size)
        }
    }

}
