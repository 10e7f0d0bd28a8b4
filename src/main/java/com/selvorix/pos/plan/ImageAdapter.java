/*
 * Feeds a list or grid with the selectable furnishing pictures, one ImageView per image name, each
 * drawn from cCore by that name. The names are the values of Furnishing.furnishings, so the name
 * at a chosen position can be passed to Furnishing.setImage.
 */
package com.selvorix.pos.plan;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.selvorix.pos.commons.persistence.cCore;

public class ImageAdapter extends BaseAdapter {
  
	public Context context;
	/**
	 * The array order sets the adapter positions. getItem, getItemIdCode and getDrawable all index
	 * this array, so a position out of range throws.
	 */
	public String[] imageNames = {
									"mesa01",
									"mesa02",
									"mesa03",
									"mesa04",
									"mesa05",
									"mesa06",
									"mesa07",
									"mesa08",
									"mesa09",
									"mesa99",
									"barra01",
									"barra02",
									"barra03",
									"planta01",
									"planta02",
									"planta03",
									"columna01",
									"columna02",
									"moto01",
									"moto02"
								};
 
	public ImageAdapter(Context context) {
		
		this.context = context;
	}
 
	@Override
	public int getCount() {
		
		return imageNames.length;
	}
 
	@Override
	public Object getItem(int index) {
		
		return this.imageNames[index];
	}
	
	public String getItemIdCode(int index) {
		
		return this.imageNames[index];
	}
 
	@Override
	public long getItemId(int position) {
		
		// Every position reports the same id, 0.
		return 0;
	}
 
	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public View getView(int position, View convertView, ViewGroup parent) {

		ImageView imageView = null;

		// Only a new view is sized and styled; a recycled convertView keeps its settings and just
		// receives a new drawable.
		if (convertView == null) {

			imageView = new ImageView(context);
			imageView.setLayoutParams(new AbsListView.LayoutParams(100, 100));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setPadding(10, 10, 10, 10);
			// setLayerType needs API 11, which the TargetApi annotation on this method declares.
			imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		} else {
			
			imageView = (ImageView) convertView;
		}

		imageView.setImageDrawable(cCore.INSTANCE.getTableImageById(imageNames[position], true));
		return imageView;
	}
	
	public Drawable getDrawable(int position) {
		
		return cCore.INSTANCE.getTableImageById(imageNames[position], true);
	}
}
