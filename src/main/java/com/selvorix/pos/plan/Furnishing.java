/*
 * Models one item placed on a floor plan. Its position, size, name, code and other attributes are
 * kept in a ContentValues under column-style keys, alongside a Drawable picture and a visibility
 * flag. The constructors fill that map from an existing row, from individual fields, or from just
 * a rectangle, and most of them load the picture through cCore by an image name. The static
 * furnishings map links item codes to image names: getImageCode reads it forward and setImage
 * reads it in reverse. The expander methods place eight handles around the rectangle at the fixed
 * distance, and isExpander tests a touch point against one of them.
 */
package com.selvorix.pos.plan;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;
import com.selvorix.pos.commons.persistence.cCore;

import java.util.HashMap;

public class Furnishing {

    public Drawable picture;
    public boolean visible;
    public ContentValues values;
    public Context context;
    /**
     * Offset of each handle from the rectangle's edge, and also the half-width of the square that
     * isExpander accepts as a hit.
     */
    public final int distance = 15;

    /**
     * Maps each item code to the image name that cCore loads. Codes and names are one-to-one,
     * which lets setImage invert the map. Looking up a code that is not listed returns null.
     */
    public final static HashMap<String, String> furnishings = new HashMap<String, String>() {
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
    		put("PLANTA.03", "planta03");
    		put("COLUMNA.01", "columna01");
    		put("COLUMNA.02", "columna02");
    		put("MOTO.01", "moto01");
    		put("MOTO.02", "moto02");
    	}
    };
    
    public Furnishing(ContentValues v, boolean visible, Context context) {
    	super();
    	this.context = context;
		this.values = v;
		// The stored code is translated to an image name through the furnishings map before the
		// picture is fetched, so the row passed in should already hold Codigo_Grafico.
		String image = getImageCode((String) getContentValues().get("Codigo_Grafico"));
		picture = cCore.INSTANCE.getTableImageById(image, true);
		this.visible = visible;
	}

    public Furnishing(String idzona, String id, String name, String image_code, float x, float y, float width,
                      float height, int xresize, int yresize, int ncom, String agroup , int color, String txt,
                      int txtcolor, String img_code, byte[] img, Context context) {
        super();
        this.context = context;
        this.values = new ContentValues();
        this.values.put("Zona_Codigo", idzona);
        this.values.put("Codigo", id);
        this.values.put("Nombre", name);
        this.values.put("Tipo", image_code);
        this.values.put("XPOS", x);
        this.values.put("YPOS", y);
        this.values.put("WIDTH", width);
        this.values.put("HEIGHT", height);
        this.values.put("XRESIZE", xresize);
        this.values.put("YRESIZE", yresize);
        this.values.put("NumComensales", ncom);
        this.values.put("Agrupable", agroup);
        this.values.put("Color", color);
        this.values.put("Texto", txt);
        this.values.put("ColorTexto", txtcolor);
        this.values.put("Codigo_Grafico", img_code);
        this.values.put("Imagen", img);
        // The picture follows img_code, not image_code; image_code is stored only under Tipo.
        String image = getImageCode((String) getContentValues().get("Codigo_Grafico"));
        picture = cCore.INSTANCE.getTableImageById(image, true);
        this.visible = true;
    }

	public Furnishing(String idquest, String idimagefurn, float x, float y, float width, float height, Context context) {
    	super();
    	this.context = context;
		this.values = new ContentValues();
		this.values.put("Codigo", idquest);
		this.values.put("XPOS", x);
		this.values.put("YPOS", y);
		this.values.put("WIDTH", width);
		this.values.put("HEIGHT", height);

		// Here the argument is used directly as the image name, without going through the
		// furnishings map, and no image code is stored in values.
		picture = cCore.INSTANCE.getTableImageById(idimagefurn, true);

		this.visible = true;
	}

    public Furnishing(float x, float y, float width, float height, Context context) {
        super();
        this.context = context;
        this.values = new ContentValues();
        this.values.put("XPOS", x);
        this.values.put("YPOS", y);
        this.values.put("WIDTH", width);
        this.values.put("HEIGHT", height);
        // No picture is loaded, so getPicture returns null for items built this way.
        this.visible = true;
    }
    
    public ContentValues getContentValues() {
    	return values;
    }
    
    public String getName() {
    	
    	return (String) this.values.get("Nombre");
    }
    
    public float getX() {
    	
    	// getAsFloat yields null when the key is absent or cannot be converted, and unboxing that
    	// null throws. The geometry keys are set by every constructor except the first, which
    	// relies on the row it is given.
    	return this.values.getAsFloat("XPOS");
    }
    
    public float getY() {
    	
    	return this.values.getAsFloat("YPOS");
    }
    
    public float getWidth() {
    	
    	return this.values.getAsFloat("WIDTH");
    }
    
    public float getHeight() {
    	
    	return this.values.getAsFloat("HEIGHT");
    }
    
    public String getId() {
    	
    	return (String) this.values.get("Codigo");
    }
    
    public Drawable getPicture() {
    	
    	return this.picture;
    }
    
    public boolean getVisibility() {
    	
    	return this.visible;
    }
    
    /**
     * Returns the x of handle n, numbered clockwise from the top-left corner: 0, 6 and anything
     * from 7 up lie left of the rectangle, 1 and 5 at its centre, and 2 to 4 right of it. For
     * example, with x 100 and width 60, n 0 gives 85, n 1 gives 130 and n 3 gives 175. A negative
     * n falls into the n < 2 branch and acts like 1.
     */
    public float getXExpander(int n) {
    	
    	float x = this.values.getAsFloat("XPOS");
    	float w = this.values.getAsFloat("WIDTH");
    	
    	if (n == 0)
    		return x - distance;
    	
    	if (n < 2)
    		return x + (w / 2);
    	
    	if (n < 5)
    		return x + w + distance;
    	
    	if (n == 5)
    		return x + (w / 2);
    	
    	return x - distance;
    }

    public int getDistance() {
        return distance;
    }
    
    /**
     * Pairs with getXExpander: handles 0 to 2 sit above the rectangle, 3 and anything from 7 up at
     * mid height, and 4 to 6 below it. With y 40 and height 80, n 0 gives 25, n 3 gives 80 and n 5
     * gives 135.
     */
    public float getYExpander(int n) {
    	
    	float y = this.values.getAsFloat("YPOS");
    	float h = this.values.getAsFloat("HEIGHT");
    	
    	if (n < 3)
    		return y - distance;
    	
    	if (n == 3)
    		return y + (h / 2);
    	
    	if (n < 7)
    		return y + h + distance;
    	
    	return y + (h / 2);
    }
    
    public void setHeight(float height) {
    	
    	this.values.put("HEIGHT", height);
    }
    
    /**
     * An unparsable string leaves the previous height in place, and the error is logged only when
     * extended logging is on.
     */
    public void setHeight(String height) {
    	
    	try {
    		
    		this.values.put("HEIGHT", Float.parseFloat(height));
    	
    	}catch(NumberFormatException e) {
    		
    		if (psCommon.INSTANCE.isExtendedLog()) Log.e("NumberFormatException", e.toString());
    	}
    }
    
    /**
     * Reverse lookup: finds the item code whose image name equals code, stores that code as
     * Codigo_Grafico, swaps the picture and saves its bytes under Imagen. A name that is not among
     * the map's values changes nothing.
     */
    public void setImage(String code) {
	    	
    	HashMap<String, String> m;
    	String id = null;
    	
    	m = furnishings;
    	
    	if (m.containsValue(code)) {
    		
	        for (String k : m.keySet()) {
	        	
	            if (code.equals(m.get(k))) {
	            	
	                id = k;
	                break;
	            }
	        }

        	if (id != null)
        		this.values.put("Codigo_Grafico", id);
	        
	        picture = cCore.INSTANCE.getTableImageById(code, true);
	        // The drawable is fetched a second time and converted to bytes, so the row carries the
	        // image itself and not only its code.
	        this.values.put("Imagen", pBasics.getBytesFromDrawable(cCore.INSTANCE.getTableImageById(code, true)));
    	}
    }
    
	public String getImageCode(String id) {
    	
    	return furnishings.get(id);
    }
    
    public void setName(String name) {
    	
    	this.values.put("Nombre", name);
    }
    
    /**
     * True when (x, y) lies strictly within distance of handle n on both axes, which is an open 30
     * by 30 square. With handle 2 at (175, 25), a touch at (189, 11) hits. A touch at (190, 25)
     * misses because the bound is exclusive.
     */
    public boolean isExpander(int n, int x, int y) {
    	
    	if (x > (this.getXExpander(n) - distance) && x < (this.getXExpander(n) + distance))
    		if (y > (this.getYExpander(n) - distance) && y < (this.getYExpander(n) + distance))
    			return true;
    	
    	return false;
    }
    
    public void setVisibility(boolean visible) {

    	this.visible = visible;
    }
    
    public void setWidth(float width) {
    	
    	this.values.put("WIDTH", width);
    }
    
    /**
     * Same parse-or-keep rule as setHeight(String).
     */
    public void setWidth(String width) {
    	
    	try {
    		
    		this.values.put("WIDTH", Float.parseFloat(width));
    		
    	}catch(NumberFormatException e) {
    	 
    		if (psCommon.INSTANCE.isExtendedLog()) Log.e("NumberFormatException", e.toString());
    	}
    }
    
    public void setX(float x) {
    	
    	this.values.put("XPOS", x);
    }
    
    /**
     * Same parse-or-keep rule as setHeight(String).
     */
    public void setX(String x) {
    	
    	try {
    		
    		this.values.put("XPOS", Float.parseFloat(x));
    		
    	}catch(NumberFormatException e) {
    	 
    		if (psCommon.INSTANCE.isExtendedLog()) Log.e("NumberFormatException", e.toString());
    	}
    }
    
    public void setY(float y) {
    	
    	this.values.put("YPOS", y);
    }
    
    /**
     * Same parse-or-keep rule as setHeight(String).
     */
    public void setY(String y) {
    	
    	try {
    		
    		this.values.put("YPOS", Float.parseFloat(y));
    		
    	}catch(NumberFormatException e) {
    	 
    		if (psCommon.INSTANCE.isExtendedLog()) Log.e("NumberFormatException", e.toString());
    	}
    }
}
