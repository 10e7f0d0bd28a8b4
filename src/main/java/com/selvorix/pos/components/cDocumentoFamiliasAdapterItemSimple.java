/*
 * Plain holder for one family's data, shared by the adapter list and whichever widget currently
 * shows it. Beyond the persisted fields it carries the decoded bitmap, cached so recycled widgets
 * reuse it. It also carries imageIsNull, set after a synchronous lookup found no image.
 */
package com.selvorix.pos.components;

import android.graphics.Bitmap;

import com.selvorix.pos.database.cPersistDocFamilias;

public class cDocumentoFamiliasAdapterItemSimple {
    public String codigo;
    public boolean hascolor;
    public boolean hasimage;
    public byte[] imagen;
    public int color;
    public String nombre;
    public cPersistDocFamilias.cFamilia familia;
    /**
     * Cached picture, filled by the loading code in cDocumentoFamiliasAdapterItem; null until
     * loaded or when no image was found.
     */
    public Bitmap bitmap;
    public boolean imageIsNull = false;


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
        return this.hascolor;
    }

    public boolean getHasImage() {
        return this.hasimage;
    }

    public byte[] getImagen() {
        return imagen;
    }

    public String getNombre() {
        return nombre;
    }

    public void setBITMAP(Bitmap value) {
        this.bitmap = value;
    }

    public void setCodigo(String value) {
        codigo = value;
    }

    public void setColor(int value) {
        color = value;
    }

    public void setHasColor(boolean value) {
        hascolor = value;
    }

    public void setHasImage(boolean value) {
        hasimage = value;
    }

    public void setImagen(byte[] value) {
        imagen = value;
    }

    public void setNombre(String value) {
        nombre = value;
    }
}
