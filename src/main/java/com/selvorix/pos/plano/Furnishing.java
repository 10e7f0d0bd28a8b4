/*
 * Keeps one placed item's position, size and other column values in a single ContentValues that
 * the getters and setters read and write by column key, so getContentValues hands out the live
 * record. A graphic code is mapped through the static furnishings table to an image id, and cCore
 * turns that id into the Drawable held in svg. The expander methods place eight resize handles
 * around the item's rectangle and test whether a point falls on one.
 */
package com.selvorix.pos.plano;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.selvorix.base.common.pBasics;
import com.selvorix.pos.commons.persistence.cCore;

import java.util.HashMap;
import java.util.Iterator;

public class Furnishing
{

	/**
	 * The float getters unbox XPOS, YPOS, WIDTH and HEIGHT from here, so a record missing one of
	 * those keys makes its getter throw NullPointerException.
	 */
	private ContentValues values;
	private boolean visible;
	/**
	 * Handles sit this far outside the edge, and each handle's hit zone reaches this far either
	 * side of its centre.
	 */
	public final int distance = 15;

	private Context context;

	private Drawable svg;

	/**
	 * Sets geometry only, so getId, getName and getPicture return null here.
	 */
	public Furnishing(float XPos, float YPos, float width, float height, Context callingactivity) {
		this.context = callingactivity;
		values = new ContentValues();
		values.put("XPOS",XPos);
		values.put("YPOS",YPos);
		values.put("WIDTH",width);
		values.put("HEIGHT",height);
		this.visible = true;
	}

	/**
	 * Stores the caller's own ContentValues, not a copy, so later setter calls also change mesa.
	 */
	public Furnishing(ContentValues mesa, boolean visible, Context callingactivity) {
		this.context = callingactivity;
		values = mesa;
		svg = cCore.getTableImageById(this.getImageCode((String) mesa.get("Codigo_Grafico")),true);
		this.visible = visible;
	}

	public Furnishing (String Id, String Image, float XPos, float YPos, float width, float height, Context callingactivity) {
		this.context = callingactivity;
		values = new ContentValues();
		values.put("Codigo",Id);
		values.put("XPOS",XPos);
		values.put("YPOS",YPos);
		values.put("WIDTH",width);
		values.put("HEIGHT",height);
		svg = cCore.getTableImageById(Image,true);
		this.visible = true;
	}
	public Furnishing(String zoneId, String id, String name, String type, float x, float y, float width, float height, int xreize, int yresize, int numcomensales, String agrupable, int color, String texto, int colortexto, String codgrafico, byte[] picture, Context callingactivity) {
		this.context = callingactivity;
		values = new ContentValues();
		values.put("Zona_Codigo",zoneId);
		values.put("Codigo",id);
		values.put("Nombre",name);
		values.put("Tipo",type);
		values.put("XPOS",x);
		values.put("YPOS",y);
		values.put("WIDTH",width);
		values.put("HEIGHT",height);
		values.put("XRESIZE",xreize);
		values.put("YRESIZE",yresize);
		values.put("NumComensales",numcomensales);
		values.put("Agrupable",agrupable);
		values.put("Color",color);
		values.put("Texto",texto);
		values.put("ColorTexto",colortexto);
		values.put("Codigo_Grafico",codgrafico);
		values.put("Imagen",picture);
		svg = cCore.getTableImageById(this.getImageCode((String) values.get("Codigo_Grafico")),true);
		visible = true;
	}

	/**
	 * Tests strict bounds, giving an open square 2*distance wide around the handle. For example,
	 * an item at (100,50) sized 80x40 has handle 3 at (195,70). Point (190,75) hits because
	 * 180<190<210 and 55<75<85, while (210,70) misses on the open bound.
	 */
	public boolean isExpander (int type, int xpos, int ypos) {
		if (xpos > (getXExpander(type)- distance) && xpos < (getXExpander(type)+distance)) {
			if (ypos > (getYExpander(type)- distance) && ypos < (getYExpander(type) + distance)) return true;
			else return false;
		}
		else return false;
	}

	/**
	 * Handle types run clockwise: 0 top-left, 1 top-middle, 2 top-right, 3 right-middle, 4
	 * bottom-right, 5 bottom-middle, 6 bottom-left, 7 and above left-middle. A negative type falls
	 * into the type < 2 branch here and the type < 3 branch in getYExpander, so it gives the
	 * top-middle handle.
	 */
	public float getXExpander(int type) {
		if (type == 0) return this.getX()-distance;
		else if (type < 2) return this.getX() + this.getWidth()/2;
		else if (type < 5) return this.getX() + this.getWidth() + distance;
		else if (type == 5) return this.getX() + this.getWidth()/2;
		else return this.getX()-distance;
	}
	public float getYExpander(int type) {
		if (type < 3) return this.getY()-distance;
		else if (type == 3) return this.getY() + this.getHeight()/2;
		else if (type < 7) return this.getY() + this.getHeight() + distance;
		else return this.getY() + this.getHeight()/2;
	}

	/**
	 * Returns null for a code that is not in furnishings, and the constructors pass that result
	 * straight on to cCore.
	 */
	public String getImageCode(String graphicId) {
		return furnishings.get(graphicId);
	}

	public String getId()
	{
		return ((String)values.get("Codigo"));

	}

	public Drawable getPicture()
	{
		return svg;
	}

	public float getHeight()
	{
		return values.getAsFloat("HEIGHT");
	}

	public String getName()
	{
		return ((String)values.get("Nombre"));
	}

	public ContentValues getContentValues()
	{
		return values;
	}

	public float getWidth()
	{
		return values.getAsFloat("WIDTH");
	}

	public float getX()
	{
		return values.getAsFloat("XPOS");
	}

	public float getY()
	{
		return values.getAsFloat("YPOS");
	}

	public boolean getVisibility()
	{
		return visible;
	}

	public void setHeight(float heigth)
	{
		values.put("HEIGHT",heigth);
	}

	public void setName(String name)
	{
		values.put("Nombre",name);
	}

	/**
	 * Does a reverse lookup: image is an image id, and the loop finds the graphic code mapped to
	 * it. An id that is not in the table leaves the item unchanged. A match updates
	 * Codigo_Grafico, svg and the Imagen bytes together.
	 */
	public void setImage(String image)
	{
		String code = null;
		if (furnishings.containsValue(image)) {
			Iterator<String> it = furnishings.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				if (image.equals(furnishings.get(key))) {
					code = key;
					break;
				}
			}
			if (code != null)
				values.put("Codigo_Grafico",code);
			svg = cCore.getTableImageById(image,true);
			values.put("Imagen",pBasics.getBytesFromDrawable(cCore.getTableImageById(image,true)));
		}
	}


	/**
	 * Each String setter logs text that Float.parseFloat rejects, such as "12,5", and keeps the
	 * old value. A null argument throws NullPointerException instead, which these setters do not
	 * catch.
	 */
	public void setHeight(String heigth)
	{
		try
		{
			values.put("HEIGHT",Float.parseFloat(heigth));
		}
		catch (NumberFormatException e)
		{
			Log.e("NumberFormatException",e.toString());
		}
	}

	public void setWidth(float width)
	{
		values.put("WIDTH",width);
	}

	public void setX(float x)
	{
		this.values.put("XPOS",x);
	}

	public void setY(float y)
	{
		this.values.put("YPOS",y);
	}

	public void setWidth(String width)
	{
		try
		{
			this.values.put("WIDTH",Float.parseFloat(width));
		}
		catch (NumberFormatException e)
		{
			Log.e("NumberFormatException",e.toString());
		}
	}

	public void setX(String x)
	{
		try
		{
			values.put("XPOS",Float.parseFloat(x));
		}
		catch (NumberFormatException e)
		{
			Log.e("NumberFormatException",e.toString());
		}
	}

	public void setY(String y)
	{
		try
		{
			values.put("YPOS",Float.parseFloat(y));
		}
		catch (NumberFormatException e)
		{
			Log.e("NumberFormatException",e.toString());
		}
	}

	public void setVisibility(boolean visible)
	{
		this.visible = visible;
	}

	public int getDistance()
	{
		return distance;
	}

	/**
	 * Maps each graphic code to one image id. ImageAdapter lists the same ids in the same order,
	 * and setImage depends on the values being distinct.
	 */
	public static final HashMap<String, String> furnishings = new HashMap<String, String>() {
		private static final long serialVersionUID = 1L;
		{
			put("MESA.01", "mesa01");
			put("MESA.02", "mesa02");
			put("MESA.03", "mesa03");
			put("MESA.04", "mesa04");
			put("MESA.05", "mesa05");
			put("MESA.06", "mesa06");
			put("MESA.07", "mesa07");
			put("MESA.08", "mesa08");
			put("MESA.09", "mesa09");
			put("MESA.99", "mesa99");
			put("BARRA.01", "barra01");
			put("BARRA.02", "barra02");
			put("BARRA.03", "barra03");
			put("PLANTA.01", "planta01");
			put("PLANTA.02", "planta02");
			put("PLANTA.03" ,"planta03");
			put("COLUMNA.01" ,"columna01");
			put("COLUMNA.02" ,"columna02");
			put("MOTO.01","moto01");
			put("MOTO.02","moto02");
		}
	};

}
