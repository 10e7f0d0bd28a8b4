/*
 * Data holder for one user row. The adapter builds it from a database ContentValues and keeps it
 * in its list. The card view reads the picture from it, and CreateProductDrawable caches its
 * drawable and text color here, so they are worked out once per row however often the row is
 * rebound.
 */
package com.selvorix.pos.components;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.LayerDrawable;

public class cUsersAdapterItemSimple {
    public String codigo;
    public String nombre;
    public String type;
    public Bitmap bitmap;
    public byte[] imagen;
    public int COLORTEXTO=Color.BLACK;
    /**
     * null means not computed yet. COLORTEXTO holds a computed value only once this is set.
     */
    public LayerDrawable COLORDRAWABLE=null;
    /**
     * The full source row, handed to the click callbacks.
     */
    public ContentValues USUARIO;

    public Bitmap getBITMAP() {
        return this.bitmap;
    }
    public void setBITMAP(Bitmap Bitmap) {
        this.bitmap = Bitmap;
    }
    public void setNombre(String Nombre) {
        this.nombre = Nombre;
    }
    public void setCodigo(String Codigo) {
        this.codigo = Codigo;
    }
    public void setImagen(byte[] Imagen) {
        this.imagen = Imagen;
    }
    public void setType(String type) {
        this.type = type;
    }
    public String getNombre() {
        return this.nombre;
    }
    public String getCodigo() {
        return this.codigo;
    }
    public byte[] getImagen() {
        return this.imagen;
    }
    public String getType() {
        return this.type;
    }
}
