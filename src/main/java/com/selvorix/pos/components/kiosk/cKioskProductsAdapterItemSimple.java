/*
 * Holds the data behind one kiosk product tile: code, name, image bytes or bitmap, colour
 * settings, a quantity, and the product or department it came from. Only the quantity is watched:
 * setUnidades notifies the single registered DataChangedListener when the value changes.
 */
package com.selvorix.pos.components.kiosk;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.LayerDrawable;

import com.selvorix.pos.commons.persistence.cPersistDepartments;
import com.selvorix.pos.commons.persistence.cPersistProducts;

public class cKioskProductsAdapterItemSimple {
	public String codigo;
	public String nombre;
	public byte[] imagen;
	public boolean hasimage;
	/**
	 * The quantity starts at 0.0; change it through setUnidades so that the listener hears of it.
	 */
	public double unidades = 0.0;
	public boolean imageIsNull = false;
	public Bitmap bitmap;
	public boolean hascolor;
	public int color;
	public int COLORTEXTO = Color.BLACK;
	public LayerDrawable COLORDRAWABLE = null;
	public boolean isHome = false;
	
	public cPersistProducts.cArticulo ARTICULO;
	public cPersistDepartments.cDepartment DEPARTMENT;
	
	public Bitmap getBITMAP()
	{
		return bitmap;
	}

	public void setBITMAP(Bitmap _b)
	{
		bitmap = _b;
	}	

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public byte[] getImagen() {
		return imagen;
	}

	public void setImagen(byte[] imagen) {
		this.imagen = imagen;
	}

	public boolean getHasImage() {
		return this.hasimage;
	}
	
	public void setHasImage(boolean v)
	{
		this.hasimage = v;
	}
	
	public boolean getHasColor() {
		return this.hascolor;
	}
	
	public void setHasColor(boolean v)
	{
		this.hascolor = v;
	}
	
	public int getColor() {
		return this.color;
	}
	
	public void setColor(int v)
	{
		this.color = v;
	}

	public double getUnidades() {
		return unidades;
	}

	public void setUnidades(double unidades) {
		// Compares doubles exactly: setting 2.0 when the value is already 2.0 fires nothing, while
		// going from 2.0 to 3.0 stores the new value and then fires once.
		if (this.unidades!=unidades) {
			this.unidades = unidades;
			FireUnidadesChanged();
		}
	}

	public interface DataChangedListener {
		public void onDataChanged();
	}

	/**
	 * Holds one listener only; setDataChangedListener replaces any previous one, and null stops
	 * notification.
	 */
	protected DataChangedListener mDataChangedCallback;

	public void setDataChangedListener(DataChangedListener listener) {
		mDataChangedCallback= listener;
	}

	public void FireUnidadesChanged() {
		if (mDataChangedCallback!=null)
			mDataChangedCallback.onDataChanged();
	}

}
