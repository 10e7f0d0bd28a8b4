/*
 * Builds the grid of supplement and modifier choices for one product on a sales ticket line, on
 * top of the paging and table building of cGenericTableAdapter. setDimensions or moveToNewSection
 * loads both lists from the database, marks the entries already on the ticket line, and then
 * builds the table. salesSection decides which of the two lists getItems hands to the base class
 * for drawing. Clicks pass through itemClickListener to doOnClick, which toggles supplements
 * freely and keeps a single selected value per modifier group. Modifier lists are padded with
 * empty cells so that each modifier's values start on a new row, and empty cells that land on a
 * page's last slot are removed.
 */
package com.selvorix.pos.components.sales;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.cSound;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory;
import com.selvorix.components.core.DebounceClickListener;
import com.selvorix.pos.assist.NormalizedQueryBuilder;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.commons.persistence.cPersistProducts;
import com.selvorix.pos.commons.persistence.cTranslations;
import com.selvorix.pos.commons.persistence.sdTicketLine;
import com.selvorix.pos.commons.persistence.sdTicketLineModifier;
import com.selvorix.pos.components.generic.cGenericTableAdapter;
import com.selvorix.pos.database.cDBTicket;
import com.selvorix.pos.themes.api.cInterface;

import app.db.CursorEndChecker;
import app.db.QueryRunner;

import java.util.ArrayList;

public class cAdditionalOptionsTableAdapter extends cGenericTableAdapter {

	/**
	 * Stays -1 unless the standalone constructor sets it; loadModifiers then keeps the stored
	 * value names, and loadSupplements passes it on to getProductNameTranslated.
	 */
	public int mLanguage;

	public boolean IsKiosk;
	public sdTicketLine ticketLine;
	public String productCode;
	public String defaultCode;
	public String ticketCode;
	public boolean isStandalone;
	/**
	 * Chooses which list getItems returns, and so which options the table shows and how a click on
	 * them behaves.
	 */
	public cAdditionalGroupsTableAdapter.AdditionalGroupSalesSection salesSection;

	public boolean showImages;

	/**
	 * Keeps the ticket line and product so that a later setDimensions can load the options and
	 * preselect those already on the line; the language stays -1, so modifier names are not
	 * translated.
	 */
	public cAdditionalOptionsTableAdapter(Context context, cAdditionalGroupsTableAdapter.AdditionalGroupSalesSection section, sdTicketLine ticketLine, String productCode, String ticketCode, boolean isStandalone) {
		super();
		this.mLanguage = -1;
		this.IsKiosk = false;
		this.salesSection = cAdditionalGroupsTableAdapter.AdditionalGroupSalesSection.Supplements;
		this.showImages=true;

		this.context = context;
		this.ticketLine = ticketLine;
		this.productCode = productCode;
		this.salesSection = section;
		this.ticketCode = ticketCode;
		this.isStandalone = false;
		this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public cAdditionalOptionsTableAdapter(Context context, String ticketCode, String ticketLineId, String defaultCode, int initLanguage) {
		super();
		this.mLanguage = -1;
		this.IsKiosk = false;
		this.salesSection = cAdditionalGroupsTableAdapter.AdditionalGroupSalesSection.Supplements;
		this.showImages=true;

		this.context = context;
		this.defaultCode = defaultCode;
		this.isStandalone = true;
		this.mLanguage = initLanguage;
		this.IsKiosk = psCommon.currentPragma.isKiosk;
		this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	/**
	 * Both lists are held at once, so switching salesSection needs no reload; getItems picks one
	 * of them.
	 */
	public ArrayList<cAdditionalOptionsAdapterItemSimple> supplementItems = new ArrayList<cAdditionalOptionsAdapterItemSimple>();
	public ArrayList<cAdditionalOptionsAdapterItemSimple> modifierItems = new ArrayList<cAdditionalOptionsAdapterItemSimple>();

	/**
	 * Copies an article's display fields into a product grid item with the image left null, and
	 * keeps the article itself in ARTICULO.
	 */
	public cSalesProductsAdapterItemSimple AddProducto(cPersistProducts.cArticulo articulo) {
		cSalesProductsAdapterItemSimple item=new cSalesProductsAdapterItemSimple();
		item.setCodigo(articulo.codigo);
		item.setNombre(articulo.nombre);
		item.setImagen(null);
		item.setHasImage(articulo.hasimage);
		item.setHasColor(articulo.hascolor);
		item.setColor(articulo.color);
		item.setPriceValue(articulo.price);
		item.ARTICULO=articulo;

		return item;
	}

	@Override
	public void Close() {
		this.getItems().clear();
	}

	public void clearAllItems() {
		if (this.supplementItems!=null) this.supplementItems.clear();
		if (this.modifierItems!=null) this.modifierItems.clear();
	}

	/**
	 * Plays the tap sound when product sounds are enabled. In the modifiers section a click always
	 * selects and never deselects, then unselects every other value of the same modifier; e.g.
	 * tapping SAUCE·BBQ clears SAUCE·MAYO but leaves SIZE·L. Supplements simply flip.
	 */
	public void doOnClick(Object v,cAdditionalOptionsAdapterItemSimple item) {
		if (cPersistProducts.isProductSoundEnabled()) cSound.playTap(context);
		switch (this.salesSection) {
			case Modifiers:
				item.setSelected(true);
				// Only one value per modifier group may stay selected
				if (modifierItems!=null && item.getCode()!=null && item.getCode().indexOf("·")>-1) {
					String cod1 = item.getCode().substring(0,item.getCode().indexOf("·"));
					for (cAdditionalOptionsAdapterItemSimple sitem:modifierItems) {
						if (sitem.getCode()!=null) {
							// Padding cells have a null code and are skipped; every other modifier
							// item carries the separator, because loadModifiers builds each code
							// that way.
							String cod2 = sitem.getCode().substring(0,sitem.getCode().indexOf("·"));
							if (pBasics.isEquals(cod1,cod2))
								if (!pBasics.isEquals(item.getCode(),sitem.getCode()))
									sitem.setSelected(false);
						}
					}
				}
				break;
			case Supplements:
				item.setSelected(!item.isSelected());
				break;
		}
	}

	public final int countItems() {
		return getItems().size();
	}

	@Override
	public int getCount() {
		return this.getItems().size();
	}

	/**
	 * Returns the option's code rather than the item object; padding cells give null.
	 */
	public Object getItem(int position) {
		return this.getItems().get(position).getCode();
	}

	public cPersistProducts.cArticulo getItemArticulo(int position) {
		return this.getItems().get(position).ARTICULO;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Falls back to the supplement list for any section other than the two handled.
	 */
	public ArrayList<cAdditionalOptionsAdapterItemSimple> getItems() {
		switch (salesSection) {
			case Supplements:
				return supplementItems;
			case Modifiers:
				return modifierItems;
		}
		return supplementItems;
	}

	public ArrayList<cAdditionalOptionsAdapterItemSimple> getModifierItems() {
		return modifierItems;
	}

	@Override
	public View getNextView() {
		LinearLayout txtDimmed = new LinearLayout(this.context);
		TableLayout.LayoutParams lparams1 = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT);
		txtDimmed.setLayoutParams(lparams1);
		txtDimmed.setGravity(Gravity.CENTER);

		ImageView image = new ImageView(this.context);
		image.setImageDrawable(cInterface.getDrawableElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"page_next",""));
		txtDimmed.addView(image);

		txtDimmed.setOnClickListener(new DebounceClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nextPage();
			}
		}));

		txtDimmed.setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"stdbtn_components_despl",""));
		return txtDimmed;
	}

	@Override
	public View getPreviousView() {
		LinearLayout txtDimmed = new LinearLayout(this.context);
		TableLayout.LayoutParams lparams1 = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT);
		txtDimmed.setLayoutParams(lparams1);
		txtDimmed.setGravity(Gravity.CENTER);

		ImageView image = new ImageView(this.context);
		image.setImageDrawable(cInterface.getDrawableElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"page_prev",""));
		txtDimmed.addView(image);

		txtDimmed.setOnClickListener(new DebounceClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				previousPage();
			}
		}));

		txtDimmed.setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"stdbtn_components_despl",""));
		return txtDimmed;
	}

	public ArrayList<cAdditionalOptionsAdapterItemSimple> getSupplementItems() {
		return supplementItems;
	}

	/**
	 * Shared by all cells; the clicked view must be a cAdditionalOptionsAdapterItem, whose backing
	 * item is passed to doOnClick.
	 */
	public View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			doOnClick(v,((cAdditionalOptionsAdapterItem)v).getSimple());
		}
	};

	@Override
	public View getView(View convertView, int position) {

		cAdditionalOptionsAdapterItem view = new cAdditionalOptionsAdapterItem(context);
		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		view.setLayoutParams(lparams);
		view.setGravity(Gravity.CENTER_HORIZONTAL);
		view.IsKiosk=this.IsKiosk;
		view.setClickable(true);
		view.setOnClickListener(new DebounceClickListener(itemClickListener));

		view.setElevation(pBasics.DPtoPixels(2));

		view.setShowImagesParam(!pBasics.isEquals(fpConfigData.getConfig("CAJA","SHOWPRODUCTIMAGES"),"N"));
		view.setUnitsState(true);
		view.setPricesState(this.salesSection== cAdditionalGroupsTableAdapter.AdditionalGroupSalesSection.Supplements);


		if (view.getSimple()!=getItems().get(position)) {
			view.setCode(getItems().get(position).getCode());
			view.setName(getItems().get(position).getName());
			view.setImage(getItems().get(position).getImage());
			view.setSimple(getItems().get(position));
			view.setImagesVisibility(this.showImages);
			view.ConstructView(true);
		}
		else {
			view.setCode(getItems().get(position).getCode());
			view.setName(getItems().get(position).getName());
			view.setImage(getItems().get(position).getImage());
			view.setSimple(getItems().get(position));
			view.setImagesVisibility(this.showImages);
			view.ConstructView(false);
		}


		return view;
	}

	@Override
	public View getEmptyView() {
		return new LinearLayout(this.context);
	}

	@Override
	public View getViewDecision(int position) {
		boolean click_disabled=(getItems().get(position).getCode()==null);
		if (click_disabled) {
			return getEmptyView();
		} else
			return getView(null,position);
	}

	/**
	 * Rebuilds supplementItems from the articles linked to productCode as supplements, ordered by
	 * article order then name. Each item gets a name translated for mLanguage and the price for
	 * this ticket from cDBTicket.GetPriceAsIs.
	 */
	public final void loadSupplements() {

		if (this.supplementItems!=null) this.supplementItems.clear();

		fpGenericDataSource qrySup = DataSourceFactory.createDataSource(null,"main");
		StringBuilder sb=new StringBuilder();
		sb.append("select A.Codigo \"ACodigo\", A.Nombre \"ANombre\", A.UnidadCodigo \"AUCodigo\"");
		sb.append(", A.UnidadValor \"AUValor\", A.Url \"AUrl\", length(A.Imagen) \"AImagen\", A.Color \"AColor\"");
		sb.append(" from tm_ArticulosSuplementos S , tm_Articulos A where A.Codigo = S.Codigo_Suplemento");
		sb.append(" and S.Codigo_Articulo = '");
		// buildNormalizedQuery appends the product code and then the closing text, so the quotes
		// on either side delimit the code as an SQL literal.
		NormalizedQueryBuilder.buildNormalizedQuery(productCode, sb, "' order by A.Orden, A.Nombre", qrySup);
		qrySup.activateDataConnection(false);

		if (qrySup.getCursor() != null) {
			qrySup.getCursor().moveToFirst();
			while (!CursorEndChecker.isCursorAtEnd(qrySup)) {

				cAdditionalOptionsAdapterItemSimple item = new cAdditionalOptionsAdapterItemSimple();
				item.setCode(qrySup.getCursor().getString("ACodigo"));
				item.setName(cPersistProducts.getProductNameTranslated(qrySup.getCursor().getString("ACodigo"),qrySup.getCursor().getString("ANombre"),this.mLanguage));
				item.setUrl(qrySup.getCursor().getString("AUrl"));
				item.setPriceValue(cDBTicket.GetPriceAsIs(qrySup.getCursor().getString("ACodigo"), this.ticketCode,null,null,null));

			    // hasImage is set only while showImages is true. A URL always means an image;
			    // otherwise a stored image counts only when no colour is set, so colour wins. E.g.
			    // no URL, image present and colour 5 give hasImage false.
			    if (this.showImages) {
					if (pBasics.isNotNullAndEmpty(qrySup.getCursor().getString("AUrl"))) {
						item.hasImage =true;
					} else {
						if (qrySup.getCursor().isNull("AImagen")) {
							item.hasImage =false;
						} else {
							if (!qrySup.getCursor().isNull("AColor"))
								item.hasImage = false;
							else
								item.hasImage = true;
						}
					}
				}
				// A null colour column gives hasColor false and colour 0.
				if (qrySup.getCursor().isNull("AColor")) {
					item.hasColor =false;
					item.setColor(0);
				} else {
					item.hasColor =true;
					item.setColor(qrySup.getCursor().getInt("AColor"));
				}
				this.supplementItems.add(item);
				qrySup.getCursor().moveToNext();
			}
		}
		qrySup.closeDataConnection();
		qrySup.destroy();
	}

	@Override
	public boolean isCandidateToCache(View v) {
		if (v instanceof cAdditionalOptionsAdapterItem) return true; else return false;

	}

	@Override
	public boolean isItemsNull() {
		return (getItems()==null);
	}

	/**
	 * Rebuilds modifierItems: for each modifier linked to productCode, its values are added in
	 * Orden order and tinted by cycling the four colours per modifier, so the fifth modifier
	 * reuses the first tint. It runs one extra query per modifier. tableColumns and tableRows must
	 * already be set and non-zero, as the padding and pruning divide by them; setDimensions sets
	 * them first.
	 */
	public final void loadModifiers() {

		if (this.modifierItems!=null) this.modifierItems.clear();

		int indexColor = 0;
		int[] garray = new int[] { 0xFFFFCDD2, 0xFFB3E5FC, 0xFFC8E6C9, 0xFFD1C4E9 };

		fpGenericDataSource qrySup = DataSourceFactory.createDataSource(null,"main");
		StringBuilder sb=new StringBuilder();
		sb.append("SELECT * FROM tm_ArticulosModificadores A, t0_Modificadores M ");
		sb.append("where M.Codigo = A.Codigo_Modificador and A.Codigo_Articulo = '");
		NormalizedQueryBuilder.buildNormalizedQuery(productCode, sb, "'", qrySup);
		QueryRunner.activateAndMoveFirst(qrySup, Boolean.FALSE);

		while(!CursorEndChecker.isCursorAtEnd(qrySup)) {
			// loop de los modificadores

			fpGenericDataSource qryValores = DataSourceFactory.createDataSource(null,"main");
			// Single quotes in the modifier code are doubled before it goes into the SQL literal.
			qryValores.setQuery("SELECT * FROM t0_ModificadoresValores where Codigo_Modificador = '"+qrySup.getCursor().getString("Codigo_Modificador").replace("'", "''")+"' order by Orden asc");
			QueryRunner.activateAndMoveFirst(qryValores, Boolean.FALSE);

			int iz=0;
			while (!CursorEndChecker.isCursorAtEnd(qryValores)) {

				cAdditionalOptionsAdapterItemSimple item = new cAdditionalOptionsAdapterItemSimple();
				// Code is "<modifier>·<value>"
				item.setCode(qrySup.getCursor().getString("Codigo_Modificador") + "·" + qryValores.getCursor().getString("Codigo"));
				// Value names are translated only when a language was given and it differs from
				// the default one.
				item.setName( ((this.mLanguage !=-1) && (this.mLanguage !=cTranslations.GetDefaultLanguageIso())) ? cTranslations.GetTranslationForClassIso("MODV",qryValores.getCursor().getString("Codigo"), this.mLanguage) : qryValores.getCursor().getString("Nombre") );
				item.setPriceValue(0d);
				item.hasImage = false;
				item.hasColor =true;
				item.setColor(garray[(indexColor % garray.length)]);
				this.modifierItems.add(item);
				iz++;

				qryValores.getCursor().moveToNext();
			}
			// Fill the rest of the row with empty cells
			if ((iz % this.tableColumns)!=0) {
				int mod=iz % this.tableColumns;
				int fila_limite=this.tableColumns;
				if (mod<fila_limite) {
					for (int i=mod;i<fila_limite;i++) {
						cAdditionalOptionsAdapterItemSimple item = new cAdditionalOptionsAdapterItemSimple();
						item.setCode(null);
						this.modifierItems.add(item);
					}
				}
			}
			qryValores.closeDataConnection();
			qryValores.destroy();
			indexColor++;
			qrySup.getCursor().moveToNext();
		}

		qrySup.closeDataConnection();
		qrySup.destroy();

		// Repeats until a pass removes nothing, because each removal shifts later cells left and
		// can move another null cell onto a page's last slot. E.g. with 3 rows by 4 columns a null
		// cell at index 11 (11 % 12 = 11) is removed.
		boolean cont=true;

		while (cont) {
			cont = false;
			addPlaceholderMarkers();
			int pos = indexOfPlaceholder();
			while (pos!=-1) {
				cont=true;
				modifierItems.remove(pos);
				pos = indexOfPlaceholder();
			}
		}

	}

	// Marks empty cells that fall on the last slot of a page so they can be removed
	public final void addPlaceholderMarkers() {
		// The last slot of each page is index pageSize-1 modulo pageSize, with pageSize =
		// tableRows * tableColumns; only null-code cells there are tagged, and real options are
		// left alone.
		for (int i=0;i<modifierItems.size();i++) {
			int resto = i % (this.tableRows*this.tableColumns);
			if (resto==((this.tableRows*this.tableColumns)-1)) {
				if (modifierItems.get(i).getCode()==null) {
					modifierItems.get(i).setCode("***DELETE***");
				}
			}
		}
	}

	/**
	 * Returns the position of the first tagged cell, or -1 when none is left; loadModifiers calls
	 * it again after each removal.
	 */
	public final int indexOfPlaceholder() {
		for (cAdditionalOptionsAdapterItemSimple sitem:modifierItems) {
			if (pBasics.isEquals("***DELETE***", sitem.getCode())) {
				return modifierItems.indexOf(sitem);
			}
		}
		return -1;
	}



	/**
	 * Clears every selection, then selects each supplement whose article code appears among the
	 * ticket line's supplements and copies its units. Without a ticket line everything stays
	 * unselected.
	 */
	public final void selectSupplementsFromTicket() {
		if (supplementItems!=null) {
			for (cAdditionalOptionsAdapterItemSimple sitem : supplementItems) {
				sitem.setSelected(false);
			}
		}
		if (ticketLine!=null) {
			if (ticketLine.getSuplementos()!=null) {
				for (sdTicketLine sup : ticketLine.getSuplementos()) {
					if (supplementItems!=null) {
						for (cAdditionalOptionsAdapterItemSimple sitem : supplementItems) {
							if (pBasics.isEquals(sup.getCodigoArticulo(), sitem.getCode())) {
								sitem.setSelected(true);
								sitem.setUnidades(sup.getUnidades());
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Clears every selection, then rebuilds each ticket modifier's code in the same modifier·value
	 * form that loadModifiers uses so it can be matched to a cell.
	 */
	public final void selectModifiersFromTicket() {
		if (modifierItems!=null) {
			for (cAdditionalOptionsAdapterItemSimple sitem : modifierItems) {
				sitem.setSelected(false);
			}
		}
		if (ticketLine!=null) {
			if (ticketLine.getModificadores()!=null) {
				for (sdTicketLineModifier mod : ticketLine.getModificadores()) {
					String salida=mod.getCodigoModificador()+"·"+mod.getCodigoModificadorValor();
					if (modifierItems!=null) {
						for (cAdditionalOptionsAdapterItemSimple sitem : modifierItems) {
							if (pBasics.isEquals(salida, sitem.getCode())) {
								sitem.setSelected(true);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Reloads both lists only when the product code changes, and reapplies selections only when a
	 * different ticket line object is given (compared by reference); loading comes before
	 * selecting so that selections land on the new items. Then the page is redrawn.
	 */
	public void moveToNewSection(cAdditionalGroupsTableAdapter.AdditionalGroupSalesSection salesSection, sdTicketLine ticketLine, String productCode, String ticketCode, boolean isStandalone  ){

		this.salesSection = salesSection;
		this.ticketCode = ticketCode;

		if (!pBasics.isEquals(this.productCode,productCode)) {
			this.productCode = productCode;
			this.loadSupplements();
			this.loadModifiers();
		}

		if (this.ticketLine!=ticketLine) {
			this.ticketLine=ticketLine;
			this.selectSupplementsFromTicket();
			this.selectModifiersFromTicket();
		}

		this.constructPage();
	}

	@Override
	public void setDimensions(int columns, int rows,ConstraintLayout mainLayout) {
		this.tableColumns=columns;
		this.tableRows=rows;
		this.mainLayout=mainLayout;
		this.loadSupplements();
		this.loadModifiers();
		this.selectSupplementsFromTicket();
		this.selectModifiersFromTicket();
		this.constructInternalTable();
	}

	/**
	 * Takes effect on the next loadSupplements and the next getView, which read it.
	 */
	public void setImagesVisibility(boolean bval) {
		this.showImages=bval;
	}


}
