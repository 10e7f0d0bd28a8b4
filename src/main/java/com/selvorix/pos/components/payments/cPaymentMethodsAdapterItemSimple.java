/*
 * Holds the data for one payment method, which cPaymentMethodsAdapterItem reads to choose between
 * the image tile and the colour tile. Besides the display fields, it carries a cache, COLORTEXTO
 * and COLORDRAWABLE, that the tile fills the first time it builds the unpressed colour background
 * and then reuses.
 */
package com.selvorix.pos.components.payments;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.LayerDrawable;

import com.selvorix.pos.database.cPersistMedios;

public class cPaymentMethodsAdapterItemSimple
{
    public String nombre;
    public String codigo;
    public byte [] imagen;
    /**
     * The tile draws this bitmap directly; nothing shown here builds it from imagen.
     */
    public Bitmap bitmap;
    public boolean hasimage;
    public boolean hascolor;
    public int color;
    public boolean imageIsNull=false;
    public cPersistMedios.cMedioPago MEDIO;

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
    public byte[] getImagen()
    {
        return imagen;
    }
    public String getNombre()
    {
        return nombre;
    }

    public void setBITMAP(Bitmap imagen) {
        this.bitmap=imagen;
    }
    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }
    public void setColor(int color) {
        this.color = color;
    }
    public void setHasColor(boolean hasColor) {
        this.hascolor = hasColor;
    }
    public void setHasImage(boolean hasImage) {
        this.hasimage = hasImage;
    }
    public void setImagen(byte[] imagen)
    {
        this.imagen = imagen;
    }
    public void setNombre(String nombre)
    {
        this.nombre = nombre;
    }

    /**
     * The cache is not tied to color: while COLORDRAWABLE is non-null the tile keeps returning it,
     * so after changing color both fields must be reset before the new colour appears.
     */
    public int COLORTEXTO=Color.BLACK;
    public LayerDrawable COLORDRAWABLE=null;
}
