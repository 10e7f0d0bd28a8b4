package com.selvorix.pos.components;

import android.graphics.Bitmap;
import android.graphics.drawable.LayerDrawable;

import com.selvorix.pos.commons.persistence.cPersistDocArticulos;

/**
 * Per-product data shared by the document products adapter and its recycled tile widgets; it also
 * caches the decoded bitmap and the tile drawable built for the product's colour.
 */
public class cDocumentoProductosAdapterItemSimple {
    /**
     * Product code; it is the key the adapter and its tiles use for this product.
     */
    public String codigo;
    public boolean hascolor;
    public boolean hasimage;
    /**
     * Replacing these bytes leaves bitmap and imageIsNull as they are, so a decode cached earlier
     * stays in use until those are cleared too.
     */
    public byte[] imagen;
    public int color;
    public String nombre;
    /**
     * The source article, kept for the click callbacks.
     */
    public cPersistDocArticulos.cArticulo ARTICULO;
    /**
     * The decoded image is cached here rather than in the widget, because widgets are reused for
     * other products while this object stays with its product.
     */
    public Bitmap bitmap;
    /**
     * True once a load found no image, so the database is not queried again for this product.
     */
    public boolean imageIsNull = false;
    /**
     * Tile drawable built for the colour, and the text colour that goes with it.
     */
    public LayerDrawable COLORDRAWABLE = null;
    public int COLORTEXTO;

    /**
     * Null until a decoded bitmap has been stored.
     */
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
     * Keeps the array itself, not a copy, so later changes by the caller show through.
     */
    public void setImagen(byte[] value) {
        this.imagen = value;
    }

    public void setNombre(String value) {
        this.nombre = value;
    }
}
