/*
 * Plain data holder for one kiosk family: code, name, colour and image flags, plus the decoded
 * bitmap that cKioskFamiliesAdapterItem caches here, so a tile can be bound again without decoding
 * again.
 */
package com.selvorix.pos.components.kiosk;

import android.graphics.Bitmap;

import com.selvorix.pos.commons.persistence.cPersistDepartments;

public class cKioskFamiliesAdapterItemSimple {
	public String codigo,nombre;
	public boolean hasimage,hascolor;
    /**
     * Set by cKioskFamiliesAdapterItem.loadImageFromFileOrDb when no file or database image
     * exists, which stops further synchronous loads.
     */
    public boolean imageIsNull = false;
    public byte [] imagen;
	public int color;
	/**
	 * Null until an image path stores a result; the threaded loader may store null here too.
	 */
	public Bitmap bitmap;
	public boolean biStateChecked = false;
	/**
	 * When its URL is non-empty, it overrides every local image source.
	 */
	public cPersistDepartments.cDepartment department;
	
    public Bitmap getBITMAP() {
    	return bitmap;
    }

    public String getCodigo() {
        return codigo;
    }
    
    public int getColor(){   	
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
    
    public boolean isBiStateChecked() {
		return biStateChecked;
	}
	
    public void setBITMAP(Bitmap bitmap) {
    	this.bitmap = bitmap;
    }
    
	public void setCodigo(String cod) {
        codigo = cod;
    }
    
    public void setColor(int col) {
        color = col;
    }
    
    public void setHasColor(boolean hc) {
        hascolor = hc;
    }
    
	public void setHasImage(boolean hi) {
		hasimage = hi;        
    }
    
    public void setImagen(byte [] img) {
    	imagen = img;
    }
    
    public void setIsBiStateChecked(boolean biStateChecked) {
		this.biStateChecked = biStateChecked;
	}
    
    public void setNombre(String nom) {
    	nombre = nom;
    }
}
