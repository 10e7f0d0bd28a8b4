/*
 * Holds the data for one grid item: code, name, image bytes with their decoded bitmap, color, text
 * size and display flags, read and written through plain accessors. setImagen keeps bitmap matched
 * to imagen by decoding the bytes through pImage, or by clearing the bitmap when the bytes are
 * null. Assigning the public imagen field directly does not update the bitmap.
 */
package com.selvorix.base.components;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;

import com.selvorix.base.common.pImage;

public class fpEditGridViewItemSimple {

    public String codigo;
    public String nombre;
    public byte[] imagen;

    public Bitmap bitmap;
    public String url;
    public boolean hasimage;
    public boolean hascolor;
    public int color;
    public boolean imageIsNull = false;
    public boolean created = false;
    public Double price = null;

    /**
     * Zero until setTextSize sets a size.
     */
    public float textSize= 0;

    public boolean imageLess = false;
    public boolean enabled = true;
    public int COLORTEXTO            = Color.BLACK;
    public StateListDrawable COLORDRAWABLE      = null;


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

    public float getTextSize() {
        return textSize;
    }

    public String getUrl() {
        return url;
    }

    public void setBITMAP(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setCodigo(String value) {
        this.codigo = value;
    }

    public void setColor(int value) {
        this.color = value;
    }

    public void setHasColor(boolean value) {
        this.hascolor = value;
    }

    public void setHasImage(boolean value) {
        this.hasimage = value;
    }

    /**
     * Null bytes clear the bitmap; otherwise the bitmap is replaced with whatever
     * pImage.getImageFromBytesNew returns for the new bytes.
     */
    public void setImagen(byte[] value) {
        this.imagen = value;
        if (imagen==null)
            setBITMAP(null);
        else {
            Bitmap bitmap = pImage.getImageFromBytesNew(imagen);
            setBITMAP(bitmap);
        }
    }

    public void setNombre(String value) {
        this.nombre = value;
    }

    public void setTextSize(float value) {
        this.textSize = value;
    }


}
