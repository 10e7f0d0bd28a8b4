// Stand-in for the Transbank POS SDK models (cl.tbk.apos.sdk.model, partly present here): only the members the code calls.
package cl.tbk.apos.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

/** The sales totals report of the terminal, carried across a Parcel. */
public class TotalVentasResponse implements Parcelable {
    public final String codigoRespuesta;
    public final String codigoComercio;
    public final String terminalId;
    public final int numeroTransacciones;
    public final long montoTotal;

    public TotalVentasResponse(String codigoRespuesta, String codigoComercio, String terminalId, int numeroTransacciones, long montoTotal) {
        this.codigoRespuesta = codigoRespuesta;
        this.codigoComercio = codigoComercio;
        this.terminalId = terminalId;
        this.numeroTransacciones = numeroTransacciones;
        this.montoTotal = montoTotal;
    }

    protected TotalVentasResponse(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readInt(), in.readLong());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(codigoRespuesta);
        dest.writeString(codigoComercio);
        dest.writeString(terminalId);
        dest.writeInt(numeroTransacciones);
        dest.writeLong(montoTotal);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TotalVentasResponse> CREATOR = new Creator<TotalVentasResponse>() {
        @Override
        public TotalVentasResponse createFromParcel(Parcel in) {
            return new TotalVentasResponse(in);
        }

        @Override
        public TotalVentasResponse[] newArray(int size) {
            return new TotalVentasResponse[size];
        }
    };
}
