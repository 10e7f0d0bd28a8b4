/*
 * Holds the data for one product cell: code, name, image bytes or bitmap, colors and the
 * cPersistProducts.cArticulo it shows, plus a unit count and a price. Changing the units or the
 * price posts a notification to the main looper. There, the one registered DataChangedCallback, if
 * any, receives UnitsChanged or PriceChanged.
 */
package com.selvorix.pos.components.sales;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.os.Looper;

import com.selvorix.pos.commons.persistence.cPersistProducts;

public class cSalesProductsAdapterItemSimple {
    public String codigo;
    public String nombre;
    public byte[] imagen;
    public Bitmap bitmap;
    public int color;
    public boolean imageIsNull = false;
    public int COLORTEXTO = Color.BLACK;
    public LayerDrawable COLORDRAWABLE = null;
    public boolean hascolor;
    public boolean hasimage;
    public cPersistProducts.cArticulo ARTICULO;

    /**
     * Only one callback is kept; setDataChangedListener replaces it.
     */
    protected DataChangedCallback mDataChangedCallback;

    public interface DataChangedCallback {
        public void PriceChanged();
        public void UnitsChanged();
    }

    /**
     * The callback is read when the posted Runnable runs, so a listener set between a setter call
     * and that run still gets the notification; with no listener nothing happens.
     */
    public void FirePriceChanged() {
        if (mDataChangedCallback != null)
            mDataChangedCallback.PriceChanged();
    }
    public void FireUnitsChanged() {
        if (mDataChangedCallback != null)
            mDataChangedCallback.UnitsChanged();
    }


    public Bitmap getBITMAP() {
        return bitmap;
    }

    public String getCodigo() {
        return codigo;
    }

    public int getColor() {
        return color;
    }

    public boolean getHasColor() {
        return hascolor;
    }

    public boolean getHasImage() {
        return hasimage;
    }

    public byte[] getImagen() {
        return imagen;
    }

    public String getNombre() {
        return nombre;
    }

    public double units = 0;
    public Double priceValue = null;

    public void setBITMAP(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setHasColor(boolean b) {
        hascolor = b;
    }

    public void setHasImage(boolean b) {
        hasimage = b;
    }

    public void setImagen(byte[] imagen) {
        this.imagen = imagen;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public Double getPriceValue() {
        return priceValue;
    }

    /**
     * Posts PriceChanged on every call, even when the value is unchanged. The notification runs on
     * the main thread whichever thread calls this.
     */
    public void setPriceValue(Double val) {
        priceValue = val;
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                FirePriceChanged();
            }
        });
    }

    public double getUnits() {
        return units;
    }

    /**
     * Notifies only when the value differs by exact double comparison, so setting 2.0 twice in a
     * row posts a single UnitsChanged.
     */
    public void setUnits(double val) {
        if (units!=val) {
            units = val;
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    FireUnitsChanged();
                }
            });
        }
    }


    /**
     * Replaces any earlier callback; passing null stops later notifications, including ones
     * already posted but not yet run.
     */
    public void setDataChangedListener(DataChangedCallback dataChangedCallback){
        this.mDataChangedCallback = dataChangedCallback;
    }
}
