/*
 * Mutable bundle of one button's text, image and display flags.
 */
package com.selvorix.base.common;

import android.graphics.drawable.Drawable;

public class pButtonSimple {
	public String Codigo;
	public String Nombre;
	public String Estado;
	public Drawable Imagen;
	public boolean Enabled; 
	public Object InfoExtra;
  public String ImageUrl;
  public boolean Desaturate;

  public pButtonSimple() {
    // Starts enabled and not desaturated; Codigo, Nombre, Estado and Imagen stay null.
    Enabled = true;
    InfoExtra = null;
    ImageUrl = null;
    Desaturate = false;
  }
}
