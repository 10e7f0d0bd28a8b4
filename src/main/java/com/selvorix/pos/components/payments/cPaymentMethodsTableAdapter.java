/*
 * Feeds a paged grid of payment-method buttons from the cPersistMedios cache, putting a currency
 * ("DIVISA") entry first when more than one active currency exists. It builds one
 * cPaymentMethodsAdapterItem view per position and greys out entries that don't fit the selected
 * currency or the tip setting. setDimensions and setShowCashless rebuild the list through
 * loadItems, while setDivisa patches the currency entry in place. Clicks and long clicks play an
 * optional sound and are forwarded to onElementSelected with the code and the cMedioPago record.
 * The multi-currency answer is queried from the database once and cached in hasMultipleDivisas.
 */
package com.selvorix.pos.components.payments;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pImage;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.cSound;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.components.core.DebounceClickListener;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.commons.persistence.cPersistProducts;
import com.selvorix.pos.components.generic.cGenericTableAdapter;
import com.selvorix.pos.database.cDBCurrencies;
import com.selvorix.pos.database.cPersistMedios;
import com.selvorix.pos.exporters.cExporterDevoluiva;
import com.selvorix.pos.themes.api.cInterface;

import java.util.ArrayList;

public class cPaymentMethodsTableAdapter extends cGenericTableAdapter {
	public int mLanguage = -1; 
	public boolean imagesVisible = true;
	/**
	 * When true, hasMultipleDivisas and isExporterDevoluivaActive return false, so no currency
	 * entry is added and no currency rule greys out items.
	 */
	public boolean mSimple = false;
	/**
	 * When false, getView disables every item whose MEDIO.tipo is "P", whatever currency is
	 * selected.
	 */
	public boolean mShowPropinas = true;
	/**
	 * When false, loadItems leaves out methods whose tipo is "L".
	 */
	public boolean mShowCashless = false;
	// Cached result of the active currencies lookup
	public Boolean hasMultipleDivisas = null;
	
	/**
	 * Same as the two-argument constructor with simple set to false.
	 */
	public cPaymentMethodsTableAdapter(Context context) {
		this(context,false);
	}

	/**
	 * Items are not loaded here; loadItems runs later from setDimensions or setShowCashless.
	 */
	public cPaymentMethodsTableAdapter(Context context,boolean simple) {
		super();
		
		this.context = context;
		items.clear();
		layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The cache is filled when it is still null, and refilled anyway when simple is true;
		// otherwise the existing list is reused.
		if (cPersistMedios.getMediosPago() != null) {
			if (simple) {
				cPersistMedios.Fill();
			}
		} else {
			cPersistMedios.Fill();
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}
	
	public ArrayList<cPaymentMethodsAdapterItemSimple> getItems() {
		return items;
	}
	
	/**
	 * Returns the payment code string, not the item object.
	 */
	public Object getItem(int position) {
		return items.get(position).getCodigo();
	}
	
	public long getItemId(int position) {
		return position;
	}	
	
	@Override
	public View getNextView() {
		// A centred themed "next page" button that fills its table cell; tapping it calls the base
		// class nextPage.
		LinearLayout vidalayout = new LinearLayout(this.context);
		vidalayout.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.FILL_PARENT));
		vidalayout.setGravity(Gravity.CENTER);

		ImageView imgView = new ImageView(this.context);
		imgView.setImageDrawable(cInterface.getDrawableElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"page_next", ""));
		vidalayout.addView(imgView);

		vidalayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				nextPage();
			}
		});
		vidalayout.setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"stdbtn_components_despl", ""));

		return vidalayout;
	}	
	
	@Override
	public View getPreviousView() {
		// Mirror of getNextView using the "page_prev" icon and previousPage.
		LinearLayout vidalayout = new LinearLayout(this.context);
		vidalayout.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.FILL_PARENT));
		vidalayout.setGravity(Gravity.CENTER);

		ImageView imgView = new ImageView(this.context);
		imgView.setImageDrawable(cInterface.getDrawableElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"page_prev", ""));
		vidalayout.addView(imgView);

		vidalayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				previousPage();
			}
		});
		vidalayout.setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"stdbtn_components_despl", ""));
		return vidalayout;
	}	
	
	@Override
	public View getEmptyView() {
		// An empty layout with no content or listener.
		return new LinearLayout(this.context);
	}	

	@Override
	public void doOnClick(Object view,Object codigo,Object payment) {
		// The sound plays even when no onElementSelected listener is set; the event is then
		// dropped.
		if (cPersistProducts.isProductSoundEnabled()) 
			cSound.playTap(this.context);
		if (onElementSelected!=null)
			onElementSelected.onClick(view,codigo,payment);
	}
	
	@Override
	public void doOnLongClick(Object view,Object codigo,Object payment) {
		if (cPersistProducts.isProductSoundEnabled()) 
			cSound.playLongTap(this.context);
		if (onElementSelected!=null)
			onElementSelected.onLongClick(view,codigo,payment);
	}
	
	/**
	 * Selected currency row, read for "Nombre", "Imagen" and "Codigo"; null means getView and
	 * loadItems fall back to the default or first currency.
	 */
	public ContentValues mDivisaActual = null;
	/**
	 * Patches the existing DIVISA entry's name, image bytes, bitmap and MEDIO without rebuilding
	 * the list, so views already built keep their old content until they are rebuilt.
	 */
	public void setDivisa(ContentValues divisaActual) {
		mDivisaActual = divisaActual;
		if (this.items!=null) {
			for (cPaymentMethodsAdapterItemSimple item : this.items) {
				if (pBasics.isEquals("DIVISA", item.getCodigo())) {
					item.setNombre(mDivisaActual.getAsString("Nombre"));
					item.setImagen(mDivisaActual.getAsByteArray("Imagen"));
					Bitmap buffer=pImage.getImageFromBytesNew(mDivisaActual.getAsByteArray("Imagen"));
					item.setBITMAP(buffer);
					
					cPersistMedios.cMedioPago MEDIO = new cPersistMedios.cMedioPago();
					MEDIO.codigo = "DIVISA";
					MEDIO.nombre = mDivisaActual.getAsString("Nombre");
					// MEDIO needs a Drawable from the bytes, while the item above keeps raw bytes
					// and a Bitmap.
					MEDIO.imagen = pImage.getImageFromBytes(mDivisaActual.getAsByteArray("Imagen"),this.context);
					
					item.MEDIO = MEDIO;
				}
			}
		}
	}
	
	public final void loadItems() {
		// Cleared first so repeated calls from setDimensions or setShowCashless don't duplicate
		// entries.
		items.clear();
		
		// The currency entry is added before the payment methods, so it takes position 0.
		if (hasMultipleDivisas()) {
			cPersistMedios.cMedioPago MEDIO = new cPersistMedios.cMedioPago();
			MEDIO.codigo = "DIVISA";
			if (mDivisaActual==null) {
				ContentValues dt = cDBCurrencies.GetDefaultDivisaOrGetFirstDivisa();
				// If no currency row is found, nombre and imagen stay unset and AddPaymentMethod
				// marks the entry as having no image.
				if (dt!=null) {
					MEDIO.nombre = dt.getAsString("Nombre");
					MEDIO.imagen = pImage.getImageFromBytes(dt.getAsByteArray("Imagen"),this.context);
				}
			} else {
				MEDIO.nombre = mDivisaActual.getAsString("Nombre");
				MEDIO.imagen = pImage.getImageFromBytes(mDivisaActual.getAsByteArray("Imagen"),this.context);
			}
			items.add(AddPaymentMethod(MEDIO));
		}
		
		for (cPersistMedios.cMedioPago item : cPersistMedios.getMediosPago()) {
			// Example: a method of tipo "L" is added only when mShowCashless is true; all other
			// tipos are always added, in cache order.
			if ((mShowCashless)||(!pBasics.isEquals(item.tipo,"L"))){
				items.add(AddPaymentMethod(item));	
			}
		}
	}
	
	@Override
	public void setDimensions(int pageSize,int nPages, ConstraintLayout layout) {
		super.setDimensions(pageSize, nPages, layout);
		// Rebuilding after super means every resize of the grid also refreshes the item list.
		loadItems();
	}
	
	@Override
	public View getView(View view,int position) {
		// A new view is built on every call; the passed-in view is not reused.
		cPaymentMethodsAdapterItem item = new cPaymentMethodsAdapterItem(context);
		item.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		item.setGravity(Gravity.CENTER_HORIZONTAL);
		item.setClickable(true);
		item.setOnClickListener(new DebounceClickListener(itemClickListener));
		item.setOnLongClickListener(itemLongClickListener);
		item.setElevation(pBasics.DPtoPixels(1));
		// Both branches copy the same fields and differ only in the ConstructView flag, which is
		// true when the view's stored item is not this position's item.
		if (item.getSimple()!=items.get(position)) {
			item.setCodigo(items.get(position).getCodigo());
			item.setNombre(items.get(position).getNombre());
			item.setImagen(items.get(position).getImagen());
			item.setSimple(items.get(position));
			item.setImagesVisibility(imagesVisible);
			item.ConstructView(true);
		} else {
			item.setCodigo(items.get(position).getCodigo());
			item.setNombre(items.get(position).getNombre());
			item.setImagen(items.get(position).getImagen());
			item.setSimple(items.get(position));
			item.setImagesVisibility(imagesVisible);
			item.ConstructView(false);
		}
	    
	    // The DIVISA entry itself is never greyed out.
	    if (!pBasics.isEquals(items.get(position).getCodigo(), "DIVISA")) {
		    // When the selected currency's code equals the configured CLNT/DIVISA value, every
		    // method is enabled except "P" tips when mShowPropinas is false. Otherwise only tipo
		    // "C" stays enabled; any other tipo, "P" included, is disabled.
		    if (hasMultipleDivisas()) {
		    	// Only reached when more than one currency is active. When no currency is selected,
		    	// the default currency is used, or the first one if there is no default.
		    	ContentValues divisa = mDivisaActual!=null ? mDivisaActual : cDBCurrencies.GetDefaultDivisaOrGetFirstDivisa();
		    	if (pBasics.isEquals(divisa==null ? null : divisa.getAsString("Codigo"),fpConfigData.getConfig("CLNT","DIVISA"))) {
		    		if (pBasics.isEquals("P", items.get(position).MEDIO.tipo)) {
		    			if (mShowPropinas) {
		    				setEnabledState(item,true);
		    			} else {
				    		setEnabledState(item,false);
		    			}
		    		} else {
		    			setEnabledState(item,true);
		    		}
		    	} else {
			    	if (pBasics.isEquals("C", items.get(position).MEDIO.tipo)) {
			    		setEnabledState(item,true);
			    	} else {
			    		setEnabledState(item,false);
			    	}
		    	}
		    }
	    	// Applied after the currency rules and also with a single currency, so tips stay
	    	// disabled whenever mShowPropinas is false.
	    	if (pBasics.isEquals("P", items.get(position).MEDIO.tipo)) {
	    		if (!mShowPropinas) {
		    		setEnabledState(item,false);
	    		}
	    	}
	    }
	    return item;
	}
	
	public final boolean isExporterDevoluivaActive() {
		if (mSimple)
			return false;
		
		if (cExporterDevoluiva.isActive()) 
			return true;
		
		return false;
	}
	
	/**
	 * Counts active currencies (Estado = 'A') on the first call only; more than one row gives
	 * true. Example: two active rows give true, one gives false. Any exception caches false, so
	 * the query is not retried. In simple mode the cache is neither read nor written.
	 */
	public final boolean hasMultipleDivisas() {
		if (mSimple)
			return false;
		
		if (hasMultipleDivisas==null) {
			try {
				fpGenericDataSource mds = new fpGenericDataSource(null);
				mds.setConnectionId("main");
				mds.setQuery("SELECT * FROM tm_Divisas where Estado = 'A'");
				mds.setIsReadOnly(true);
				mds.activateDataConnection();
				
				if (mds.getCursor().getCount()>1) {
					hasMultipleDivisas = true;
				} else {
					hasMultipleDivisas = false;
				}
				
				mds.closeDataConnection();
				mds.destroy();
			} catch (Exception ex) {
				hasMultipleDivisas = false;
			}
		}
		return hasMultipleDivisas;
	}
	
	/**
	 * Enabled views are fully opaque and setEnabled(true); disabled ones are drawn at 30% opacity
	 * and setEnabled(false).
	 */
	public final void setEnabledState(View view,boolean state) {
		if (state) {
			view.setAlpha(1);
		} else {
			view.setAlpha(0.3f);
		}
		
		if (state) {
			view.setEnabled(true);
			view.setClickable(false);
		} else {
			view.setEnabled(false);
			view.setClickable(true);
		}
	} 
	
	/**
	 * Converts the Drawable image to bytes and then to a Bitmap for display, and sets hasImage
	 * only when a drawable exists. The original record is kept in MEDIO, where getView reads tipo
	 * and the click listeners pass it to onElementSelected.
	 */
	public cPaymentMethodsAdapterItemSimple AddPaymentMethod(cPersistMedios.cMedioPago item) {
        cPaymentMethodsAdapterItemSimple itemSimple = new cPaymentMethodsAdapterItemSimple();

        itemSimple.setCodigo(item.codigo);
        itemSimple.setNombre(item.nombre);
        if (item.imagen!=null) {
	        byte[] imgbytes = pImage.getBytesFromDrawable(item.imagen);
	        itemSimple.setImagen(imgbytes);
	        Bitmap buffer=pImage.getImageFromBytesNew(itemSimple.getImagen());
	        itemSimple.setBITMAP(buffer);
        } else {
	        itemSimple.setImagen(null);        	
        }
        itemSimple.setHasImage(item.imagen!=null);
        
        itemSimple.setHasColor(false);
        itemSimple.setColor(0);
        itemSimple.MEDIO = item;
        return itemSimple;
	}

	@Override
	public boolean isItemsNull() {
		return this.items == null ? true : false;
	}
	
	@Override
	public boolean isCandidateToCache(View view) {
		// Only payment item views are offered to the base class cache; page buttons and empty
		// layouts are not.
		if (view instanceof cPaymentMethodsAdapterItem)
			return true;
		else
			return false;
	}

	@Override
	public void Close() {
		// Only the list is cleared; the cached hasMultipleDivisas value and mDivisaActual are
		// kept.
		items.clear();
	}
	
	/**
	 * Full list across all pages; getView indexes it directly by position, and loadItems adds the
	 * DIVISA entry at the front.
	 */
	public ArrayList<cPaymentMethodsAdapterItemSimple> items = new ArrayList<cPaymentMethodsAdapterItemSimple>();

	public void setImagesVisibility(boolean value) {
		this.imagesVisible=value;
	}
	
	/**
	 * Logs timing, then forwards the tapped view's code and its cMedioPago. getView wraps this
	 * listener in a DebounceClickListener.
	 */
	public View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			pMessage.logDiffTime("getView", "Mouse Press", true);
	    	doOnClick(view, ((cPaymentMethodsAdapterItem)view).getCodigo(),((cPaymentMethodsAdapterItem)view).getSimple().MEDIO);
	    }
	};

	public View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
        	doOnLongClick(view, ((cPaymentMethodsAdapterItem)view).getCodigo(),((cPaymentMethodsAdapterItem)view).getSimple().MEDIO);
             // Returning true consumes the long press, so no ordinary click follows it.
             return true;
        }
    };

	/**
	 * Reloads at once so the cashless filter in loadItems applies to the list straight away.
	 */
	public void setShowCashless(boolean showCashles) {
		mShowCashless = showCashles;
		loadItems();
	}

	public boolean getShowCashless() {
		return mShowCashless;
	}

}
