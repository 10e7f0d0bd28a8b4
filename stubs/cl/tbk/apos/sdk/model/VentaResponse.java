// Stand-in for the Transbank POS SDK models (cl.tbk.apos.sdk.model, partly present here): only the members the code calls.
package cl.tbk.apos.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

/** The result of a sale, carried across a Parcel; every field may be null. */
public class VentaResponse implements Parcelable {
    public final String codigoRespuesta;
    public final String codigoComercio;
    public final String terminalId;
    public final String codigoAutorizacion;
    public final String numeroOperacion;
    public final String monto;
    public final String glosaRespuesta;

    public VentaResponse(String codigoRespuesta, String codigoComercio, String terminalId, String codigoAutorizacion,
                         String numeroOperacion, String monto, String glosaRespuesta) {
        this.codigoRespuesta = codigoRespuesta;
        this.codigoComercio = codigoComercio;
        this.terminalId = terminalId;
        this.codigoAutorizacion = codigoAutorizacion;
        this.numeroOperacion = numeroOperacion;
        this.monto = monto;
        this.glosaRespuesta = glosaRespuesta;
    }

    protected VentaResponse(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(codigoRespuesta);
        dest.writeString(codigoComercio);
        dest.writeString(terminalId);
        dest.writeString(codigoAutorizacion);
        dest.writeString(numeroOperacion);
        dest.writeString(monto);
        dest.writeString(glosaRespuesta);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VentaResponse> CREATOR = new Creator<VentaResponse>() {
        @Override
        public VentaResponse createFromParcel(Parcel in) {
            return new VentaResponse(in);
        }

        @Override
        public VentaResponse[] newArray(int size) {
            return new VentaResponse[size];
        }
    };
}
