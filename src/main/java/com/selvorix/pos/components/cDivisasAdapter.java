/*
 * Builds a spinner list of the active currencies from tm_Divisas, holding each one's code, name
 * and decoded image in three parallel arrays indexed by position. The constructor does all the
 * loading: it finds the default currency (or the first one when there is no default), runs the
 * query, copies the rows into the arrays with that currency at index 0, then closes and releases
 * the data source. getView and getDropDownView build each row from those arrays, so the list is
 * fixed once construction ends.
 */
package com.selvorix.pos.components;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pImage;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.components.messages.ImageViewLayoutHelper;
import com.selvorix.pos.R;
import com.selvorix.pos.assist.LanguageStringAppender;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.database.cDBCurrencies;

public class cDivisasAdapter extends BaseAdapter implements SpinnerAdapter {
	
	public Context context;
	/**
	 * Parallel to names and images; getItem returns the entry at the same index, so the spinner's
	 * selected item is the currency code.
	 */
	public String[] codes;
	public String[] names;
	public Drawable[] images;
	public fpGenericDataSource dataSource;
	/**
	 * Still points at the query's cursor after the constructor releases the data source; only the
	 * constructor reads it.
	 */
	public Cursor cursor = null;
	
	public cDivisasAdapter(Context context){
		this.context = context;

		ContentValues mainDivisa = cDBCurrencies.GetDefaultDivisa();
		if (mainDivisa==null) mainDivisa = cDBCurrencies.GetFirstDivisa();
		// With neither a default nor a first currency, no query runs and the arrays are left
		// empty, so getCount returns 0.
		if (mainDivisa==null) {
			codes = new String[0];
			names = new String[0];
			images = new Drawable[0];
			return;
		}
		
		dataSource = new fpGenericDataSource(null);
		dataSource.setConnectionId("main");
		dataSource.setQuery("SELECT * from tm_Divisas where Estado='A'");
		dataSource.activateDataConnection();

		cursor = dataSource.getCursor().getCursor();
		int count = cursor.getCount();

		// Every active row takes one slot. The two passes below put the main currency in slot 0
		// and the other rows in the slots after it.
		codes = new String[count];
		names = new String[count];
		images = new Drawable[count];

		// Next free slot. It becomes 1 once the first pass finds the main currency; it stays 0
		// when that currency is not among the active rows, and the second pass then fills from
		// slot 0. Example: with 4 active rows and the main currency third, it ends up in slot 0
		// and the others in slots 1 to 3 in query order.
		int inicio = 0;
		
		// The main currency is placed first, the remaining ones follow
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) { 
			if (pBasics.isEquals(cursor.getString(cursor.getColumnIndex("Codigo")),mainDivisa.getAsString("Codigo"))) {
				codes[0] = cursor.getString(cursor.getColumnIndex("Codigo"));
				names[0] = cursor.getString(cursor.getColumnIndex("Nombre"));
				byte[] byteArray = cursor.getBlob(cursor.getColumnIndex("Imagen"));
				// A null blob leaves this slot's Drawable null, and getView then shows an empty
				// ImageView.
				if (byteArray!= null) {
					images[0] = pImage.getImageFromBytes(byteArray, cCore.INSTANCE.getContext());
				} 
				inicio++;
			}
			cursor.moveToNext();
		}   

		// The cursor is rewound because the first pass left it after the last row.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) { 
			if (!pBasics.isEquals(cursor.getString(cursor.getColumnIndex("Codigo")),mainDivisa.getAsString("Codigo"))) {
				codes[inicio] = cursor.getString(cursor.getColumnIndex("Codigo"));
				names[inicio] = cursor.getString(cursor.getColumnIndex("Nombre"));
				byte[] byteArray = cursor.getBlob(cursor.getColumnIndex("Imagen"));
				if (byteArray!= null) {
					images[inicio] = pImage.getImageFromBytes(byteArray, cCore.INSTANCE.getContext());
				} 
				inicio++;
			}
			cursor.moveToNext();
		}	    

		dataSource.closeDataConnection();
		dataSource.destroy();
		dataSource = null;
		
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getView(position, convertView, parent);
	}

	/**
	 * Observers are ignored because the arrays never change after construction, so there is
	 * nothing to notify.
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {

	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {

	}

	@Override
	public int getCount() {
		return codes.length;
	}

	@Override
	public Object getItem(int position) {
		return codes[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A new view tree is built on every call and convertView is not reused.
		TextView title = new TextView(context);
		title.setText(names[position]);
		title.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		title.setPadding(0, 0, 0, 2);
		title.setTextSize(15);
		title.setTypeface(psCommon.INSTANCE.getTf_Bold());
		// Row 0 holds the main currency, so it gets a colour distinct from every other row.
		if (position==0)
			title.setTextColor(0xffff9000);
		else
			title.setTextColor(0xff000080);

		TextView description = new TextView(context);
		StringBuilder sb = new StringBuilder();
		LanguageStringAppender.appendLanguageString(R.string.Codigo, sb, ": ");
		sb.append(codes[position]);
		description.setText(sb.toString());
		description.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		description.setPadding(0, 0, 0, 0);
		description.setTextSize(11);
		description.setTypeface(psCommon.INSTANCE.getTf_Normal());
		description.setTextColor(0xff444444);

		LinearLayout linear = new LinearLayout(context);
		linear.setOrientation(LinearLayout.VERTICAL);
		linear.setPadding(10, 0, 0, 0);
		linear.addView(title);
		linear.addView(description);


		ImageView imagen = new ImageView(context);
		ImageViewLayoutHelper.setLayoutSize(85, 75, imagen);
		imagen.setImageDrawable(images[position]);


		LinearLayout view = new LinearLayout(context);
		view.setOrientation(LinearLayout.HORIZONTAL);
		view.setPadding(4, 8, 4, 8);
		view.addView(imagen);
		view.addView(linear);

		return view;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isEmpty() {
		// Reports non-empty even when getCount is 0.
		return false;
	}

}
