/*
 * Supplies an adapter view with thumbnails for a fixed list of plan image ids, fetching each
 * drawable from cCore whenever a cell is bound. Callers turn a chosen position back into its id
 * with getItem or getItemIdCode.
 */
package com.selvorix.pos.plano;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.selvorix.pos.commons.persistence.cCore;

public class ImageAdapter extends BaseAdapter
{
	private Context context;

	/**
	 * Lists the same ids as the values of Furnishing.furnishings, and the position is the index
	 * into this array.
	 */
	private String[] ThumbIds =
	{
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
			"moto02",
	};

	public ImageAdapter(Context c) {
		context = c;
	}

	public int getCount() {
		return ThumbIds.length;
	}

	public Object getItem(int position)
	{
		return ThumbIds[position];
	}

	public Drawable getDrawable(int position)
	{
		return cCore.getTableImageById(ThumbIds[position],true);
	}
	public String getItemIdCode(int position)
	{
		return ThumbIds[position];
	}

	/**
	 * Returns 0 for every position, so items cannot be told apart by id.
	 */
	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		// Recycled views keep their size, padding and layer settings, so only the drawable is
		// replaced below.
		if (convertView == null) {  // if it's not recycled, initialize some attributes
			imageView = new ImageView(context);
			imageView.setLayoutParams(new AbsListView.LayoutParams(100, 100));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setPadding(10, 10, 10, 10);
			// Layer types exist only from API 11 on, so older devices skip this call.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
		} else {
			imageView = (ImageView) convertView;
		}
		imageView.setImageDrawable(cCore.getTableImageById(ThumbIds[position],true));

		return imageView;
	}
}
