/*
 * Loads point-of-sale products from the local "main" database into cArticulo records, either a
 * single product by code (generateProduct) or a whole family list (Fill), and filters that list by
 * price level. ComposeArticulo turns one cursor row into a record, translating the name when a
 * language is set and looking up the product's price levels. An instance is set up with one of the
 * Initialize overloads (family, tariff, language) and then filled with Fill; getters that find the
 * list null call Initialize(family), which leaves it empty. Stock is refreshed asynchronously: a
 * StockChecker runs on a background executor, asks syArticulos for the remote stock and reports
 * back through callbacks and listeners.
 */
package com.selvorix.pos.commons.persistence;

import android.database.Cursor;

import com.selvorix.base.common.DefaultExecutorSupplier;
import com.selvorix.base.common.advCursor;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.DataSourceCloser;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory;
import com.selvorix.pos.assist.QueryAppender;
import com.selvorix.pos.assist.QueryBuilderHelper;
import com.selvorix.pos.commons.syncro.syArticulos;

import java.util.ArrayList;

public class cPersistProducts {
	/**
	 * Null means not yet initialized; isInitialized and the lazy getters test exactly this.
	 */
	public ArrayList<cArticulo> products = null;
	public String family;
	public String tariff;
	public String extra;
	/**
	 * -1 disables translation, so names keep the value stored in the database.
	 */
	public int languageIso = -1;

	/**
	 * One product row plus live stock state; isstockinfoupgraded stays false until a stock lookup
	 * or SetStock completes.
	 */
	public static class cArticulo {

		public String codigo;
		public String nombre;
		public boolean hasimage;
		public Double price;
		public boolean hascolor;
		public int color;
		public String canchangeprice;
		public boolean isfavorito;
		public boolean haschildren;
		public String tipo;
		public String tipopack;
		public String IVA1;
		public String IVA2;
		public boolean modificadoresobligatorios;
		public boolean suplementosobligatorios;
		public String pertenecea;
		public boolean haspeso;
		public String url;
		public Double tare;
		public String unidadcodigo;
		public Double unidadvalor;
		public String ageverification;
		/**
		 * Subtracted from the remote stock by StockChecker, e.g. a remote value of 10 with offset
		 * 2 leaves stockactual at 8.
		 */
		public Double stockOffset=0.00;
		public boolean controlastock=false;
		public boolean vendersinstock=false;
		public Double stockminimo=0.00;
		public Double stockactual=0.00;
		public boolean isstockinfoupgraded=false;
		public String ordercocina;
		public Double unidaddefecto;
		public ArrayList<String> priceLevels;

		/**
		 * Returns at once; stockactual and isstockinfoupgraded change later on the background
		 * thread, so callers should wait for onStockInfoUpgraded instead of reading the fields
		 * right after this call.
		 */
		public void FillStocksInfo() {
			isstockinfoupgraded=false;
			DefaultExecutorSupplier.getInstance().forLightWeightBackgroundTasks()
					.submit(new StockChecker(this,stockOffset,null));
		}

		/**
		 * Sets the stock as given, with no offset applied, and notifies the listener on the
		 * calling thread.
		 */
		public void SetStock(Double stock) {
			stockactual=stock;
			isstockinfoupgraded=true;
			if (onCacheArticuloListener!=null) onCacheArticuloListener.onStockInfoUpgraded(this);
		}

		/**
		 * Keeps the offset so later FillStocksInfo() and FillStocksInfoOffside calls reuse it.
		 */
		public void FillStocksInfo(Double offset) {
			stockOffset=offset;
			isstockinfoupgraded=false;
			DefaultExecutorSupplier.getInstance().forLightWeightBackgroundTasks()
					.submit(new StockChecker(this,offset,null));
		}

		/**
		 * For products that control stock, the checker updates the fields but does not fire
		 * onCacheArticuloListener; products without stock control still notify it.
		 */
		public void FillStocksInfoOffside() {
			isstockinfoupgraded=false;
			DefaultExecutorSupplier.getInstance().forLightWeightBackgroundTasks()
					.submit(new StockChecker(this,stockOffset,true,null));
		}

		public interface OnCacheArticuloListener {
			void onStockInfoUpgraded(cArticulo articulo);
		}

		/**
		 * A single listener slot; setting a new one replaces the previous one.
		 */
		public OnCacheArticuloListener onCacheArticuloListener;
		
		public void setOnCacheArticuloListener(OnCacheArticuloListener value) {
			this.onCacheArticuloListener=value;
		}

		public static class cCommGetStockData {
			public String ARTICULO;
		}

		/**
		 * One-shot remote stock request; VALOR holds the last parsed value and starts at 0.00.
		 */
		public static class cCommGetStock {

			public Double VALOR=0.00;

			public cCommGetStockData data;
			public OnCommGetStockListener listener=null;

			public interface OnCommGetStockListener {
				void onStockReceived(Boolean isValid, Double stock, String articulo);
			}

			/**
			 * Runs asynchronously through syArticulos; the listener is called from completed(), on
			 * whatever thread that callback uses.
			 */
			public void execute(final cCommGetStockData data) {
				syArticulos.getArticuloStock(data.ARTICULO,cCore.INSTANCE.getTrainingUsuario(), new syArticulos.IGetArticuloStock() {
					@Override
					public void completed(String response) {
						boolean isValid=false;
						// Null, ERROR or "ERROR" count as invalid and leave VALOR unchanged;
						// anything else is valid even if it does not parse.
						if ((response!=null) && (!response.equals("ERROR")) && (!response.equals("\"ERROR\"")))  {
							response=response.replaceAll("\"","");
							response=response.replaceAll("\n","");
							// Turns a decimal comma into a dot, so a response like "12,5" parses
							// as 12.5.
							response=response.replaceAll(",",".");
							try {
								VALOR=Double.parseDouble(response);
							} catch (Exception e) {
								// Unparseable text still ends as a valid reading of zero.
								VALOR=0.00;
							}
							isValid=true;
						}
						if (isValid){
							if (listener!=null) listener.onStockReceived(true,VALOR,data.ARTICULO);
						} else {
							if (listener!=null) listener.onStockReceived(false,VALOR,data.ARTICULO);
						}
					};
				});
			}

			public void setOnCommGetStockListener(OnCommGetStockListener listener) {
				this.listener=listener;
			}
		}

		public static class StockChecker implements Runnable {

			public cArticulo articulo=null;
			public double offset=0.00;

			public interface IStockCheckerCallback {public void completed(boolean stockUpdated,double stock);};

			public IStockCheckerCallback callback=null;

			public boolean offside=false;

			public StockChecker(cArticulo articulo,double offset,IStockCheckerCallback callback) {
				this.articulo=articulo;
				this.offset=offset;
				this.callback=callback;
			}

			public StockChecker(cArticulo articulo,double offset,boolean offside,IStockCheckerCallback callback) {
				this.articulo=articulo;
				this.offset=offset;
				this.callback=callback;
				this.offside=offside;
			}

			@Override
			public void run() {

				// Products that do not control stock skip the remote call and report zero stock
				// with stockUpdated false.
				if (articulo.controlastock) {
					if (articulo!=null) {
						cCommGetStock stock=new cCommGetStock();
						cCommGetStockData dat=new cCommGetStockData();
						dat.ARTICULO=articulo.codigo;
						stock.setOnCommGetStockListener(new cCommGetStock.OnCommGetStockListener() {
							@Override
							public void onStockReceived(Boolean state, Double valor, String ARTICULO) {
								// An invalid reply still marks stock as refreshed, set to minus
								// the offset, e.g. offset 2 gives -2.
								if (state)
									articulo.stockactual=valor-offset;
								else
									articulo.stockactual=0.00-offset;
								articulo.isstockinfoupgraded=true;
								// The callback gets the raw remote value, not the offset-adjusted
								// stock.
								if (callback!=null) callback.completed(state,valor);
								if (!offside)
									if (articulo.onCacheArticuloListener!=null) articulo.onCacheArticuloListener.onStockInfoUpgraded(articulo);
							}
						});
						stock.execute(dat);
					} else {
						if (callback!=null) callback.completed(false,0.00);
					}
				} else {
					articulo.stockactual=0.00;
					articulo.isstockinfoupgraded=true;
					if (callback!=null) callback.completed(false,0.00);
					if (articulo.onCacheArticuloListener!=null) articulo.onCacheArticuloListener.onStockInfoUpgraded(articulo);
				}
			}
		}

	}

	/**
	 * Reads only the cursor's current row, so the caller must position it first. Only PerteneceA
	 * and artPadUrl are checked for presence; every other column read here must be in the query.
	 */
	public static cArticulo ComposeArticulo(Cursor cursor,boolean loadImages, int languageIso) {

		cArticulo dato = new cArticulo();

		dato.codigo = cursor.getString(cursor.getColumnIndex("Codigo"));
		dato.nombre = getProductNameTranslated(dato.codigo,cursor.getString(cursor.getColumnIndex("Nombre")),languageIso);

		// In kiosk mode a non-empty pad URL wins over the product URL; the Fill queries do not
		// select artPadUrl, so they always fall back to artUrl.
		if(psCommon.currentPragma.isKiosk) {
			if ((cursor.getColumnIndex("artPadUrl")!=-1) && (pBasics.isNotNullAndEmpty(cursor.getString(cursor.getColumnIndex("artPadUrl")))))
				dato.url = cursor.getString(cursor.getColumnIndex("artPadUrl"));
			else
				dato.url = cursor.getString(cursor.getColumnIndex("artUrl"));
		} else dato.url = cursor.getString(cursor.getColumnIndex("artUrl"));

		// A URL alone is enough for an image; without one, a stored image counts only when no
		// color is set, so a product with both a stored image and a color gets no image.
		if (pBasics.isNotNullAndEmpty(dato.url)) {
			dato.hasimage = true;
		} else {
			if (!cursor.isNull(cursor.getColumnIndex("artImagen"))) {
				if (cursor.isNull(cursor.getColumnIndex("Color")))
					dato.hasimage=true;
				else
					dato.hasimage=false;
			} else
				dato.hasimage = false;
		}

		// A null Color gives hascolor false and color 0.
		if (cursor.isNull(cursor.getColumnIndex("Color"))) {
			dato.hascolor = false;
			dato.color = 0;
		} else {
			dato.hascolor = true;
			dato.color = cursor.getInt(cursor.getColumnIndex("Color"));
		}
		dato.canchangeprice = cursor.getString(cursor.getColumnIndex("PrecioLibre"));
		// Flags of this kind are true only for exactly "S"; null or any other value gives false.
		if (pBasics.isEquals(cursor.getString(cursor.getColumnIndex("Favorito")), "S"))
			dato.isfavorito = true;
		else
			dato.isfavorito = false;
		if (pBasics.isEquals(cursor.getString(cursor.getColumnIndex("HasChildren")), "S"))
			dato.haschildren = true;
		else
			dato.haschildren = false;
		dato.tipo = cursor.getString(cursor.getColumnIndex("Tipo"));
		dato.tipopack = cursor.getString(cursor.getColumnIndex("TipoPack"));
		dato.IVA1 = cursor.getString(cursor.getColumnIndex("IVA"));
		dato.IVA2 = cursor.getString(cursor.getColumnIndex("IVA2"));
		if (pBasics.isEquals(cursor.getString(cursor.getColumnIndex("FuerzaModificadores")), "S"))
			dato.modificadoresobligatorios = true;
		else
			dato.modificadoresobligatorios = false;

		if (pBasics.isEquals(cursor.getString(cursor.getColumnIndex("FuerzaSuplementos")), "S"))
			dato.suplementosobligatorios = true;
		else
			dato.suplementosobligatorios = false;

		if(cursor.getColumnIndex("PerteneceA")>=0) {
			dato.pertenecea = cursor.getString(cursor.getColumnIndex("PerteneceA"));
		}
		if (pBasics.isEquals(cursor.getString(cursor.getColumnIndex("Balanza")), "S"))
			dato.haspeso = true;
		else
			dato.haspeso = false;

		dato.tare = cursor.getDouble(cursor.getColumnIndex("Tare"));
		dato.unidadcodigo = cursor.getString(cursor.getColumnIndex("UnidadCodigo"));
		dato.unidadvalor = cursor.getDouble(cursor.getColumnIndex("UnidadValor"));
		dato.ageverification = cursor.getString(cursor.getColumnIndex("AgeVerification"));
		dato.stockminimo = cursor.getDouble(cursor.getColumnIndex("StMin"));
		// Only exactly "N" turns stock control off; null or any other value turns it on.
		if (pBasics.isEquals("N",cursor.getString(cursor.getColumnIndex("ControlaStock")))) {
			dato.controlastock=false;
		} else
			dato.controlastock=true;

		// Only "A" allows selling without stock.
		if (pBasics.isEquals("A",cursor.getString(cursor.getColumnIndex("VenderSinStock")))) {
			dato.vendersinstock=true;
		} else
			dato.vendersinstock=false;
		dato.isstockinfoupgraded=false;

		dato.ordercocina = cursor.getString(cursor.getColumnIndex("OrderCocina"));
		dato.unidaddefecto = cursor.getDouble(cursor.getColumnIndex("UnidadDefecto"));

		// Runs one price-level lookup per row, so Fill makes one extra lookup per product loaded.
		dato.priceLevels=getPriceLevels(dato.codigo);

		return dato;
	}

	/**
	 * Makes sure cPersistPrices is initialized before asking it for the price-level codes this
	 * product belongs to.
	 */
	public static ArrayList<String> getPriceLevels(String articulo) {
		ArrayList<String> levels=new ArrayList<String>();
		cPersistPrices.initializeIfNecessary();
		levels = cPersistPrices.getPricesProductSimple(articulo);
		return levels;
	}

	// Doubles single quotes so a value can sit inside an SQL string literal
	private static String escapeQuotes(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Returns every tariff code linked to the product in tm_TarifasArticulos, or an empty list
	 * when there are none; cursor and data source are closed before returning.
	 */
	public static ArrayList<String> getTariffCodes(String PRODUCTO) {
		ArrayList<String> dataSet=new ArrayList<String>();

		fpGenericDataSource dataSource = DataSourceFactory.createDataSource(null, "main");
		final StringBuilder inicio=new StringBuilder("SELECT Codigo_Tarifa from tm_TarifasArticulos where Codigo_Articulo = '");
		inicio.append(escapeQuotes(PRODUCTO));
		inicio.append("'");

		dataSource.setQuery(inicio.toString());
		dataSource.activateDataConnection();


		advCursor regProducts=dataSource.getCursor().getCursor();


		// Walking the rows is skipped when the result is empty.
		if (regProducts.getCount()>0) {
			regProducts.moveToFirst();
			while (!regProducts.isAfterLast()) {
				dataSet.add(regProducts.getString(regProducts.getColumnIndex("Codigo_Tarifa")));
				regProducts.moveToNext();
			}
		}
		DataSourceCloser.close(regProducts, dataSource);

		return dataSet;

	}

	/**
	 * Language -1 means the name is returned untranslated.
	 */
	public static cArticulo generateProduct (String productCode) {
		return generateProduct(productCode, -1);
	}

	public static String getProductInfoExtraNameTranslatedTo(String productId, int languageIsoTo) {
		return cTranslations.GetTranslationPadForClassIso("PROI", productId, languageIsoTo);
	}

	/**
	 * Translates only when a language is given and differs from the default; in that case the
	 * translation lookup's result replaces the stored name.
	 */
	public static String getProductNameTranslated(String productId, String productName, int languageIso) {
		String productNameTranslated=productName;

		if (languageIso != -1) {
			if(cTranslations.GetDefaultLanguageIso()!=languageIso){
				productNameTranslated=cTranslations.GetTranslationForClassIso("PROD", productId, languageIso);
			}
		}

		return productNameTranslated;
	}

	public static String getProductNameTranslatedTo(String productId, int languageIsoTo) {
		return cTranslations.GetTranslationForClassIso("PROD", productId, languageIsoTo);
	}

	public static String getProductoPadNombreTranslatedTo(String productId, int languageIsoTo) {
		return cTranslations.GetTranslationPadForClassIso("PROD", productId, languageIsoTo);
	}

	public static boolean isProductSoundEnabled() {
		return pBasics.isEquals("S", fpConfigData.getConfig("CAJA","TAPSOUND"));
	}

	/**
	 * Returns null when no row matches. In kiosk mode the query also requires a matching
	 * tm_ArticulosPad row, so a product without one yields null there.
	 */
	public static cArticulo generateProduct (String productCode, int languageIso) {

		cArticulo dato = null;

		fpGenericDataSource dataSource = DataSourceFactory.createDataSource(null, "main");
		if(psCommon.currentPragma.isKiosk) {
			QueryBuilderHelper.setConcatenatedQuery("SELECT ART.Codigo, ART.Nombre, ART.Url \"artUrl\", PAD.Url \"artPadUrl\", length(ART.Imagen) \"artImagen\", Color, PrecioLibre, Favorito, HasChildren, Tipo, IVA, IVA2, TipoPack, FuerzaModificadores, \n" +
							"FuerzaSuplementos, PerteneceA, Balanza, UnidadCodigo, UnidadValor, AgeVerification, StMin, ControlaStock, VenderSinStock, OrderCocina, UnidadDefecto, Tare from tm_Articulos ART, " +
							"tm_ArticulosPad PAD where ART.Codigo = '", escapeQuotes(productCode), "' and PAD.Codigo = ART.Codigo",dataSource);
		} else {
			QueryBuilderHelper.setConcatenatedQuery("SELECT Codigo, Nombre, Url \"artUrl\", length(Imagen) \"artImagen\", Color, PrecioLibre, Favorito, HasChildren, Tipo, IVA, IVA2, TipoPack, FuerzaModificadores, "
							+ "FuerzaSuplementos, PerteneceA, Balanza, UnidadCodigo, UnidadValor, AgeVerification, StMin, ControlaStock, VenderSinStock, OrderCocina, UnidadDefecto, Tare from tm_Articulos where Codigo = '", escapeQuotes(productCode), "'",dataSource);
		}
		dataSource.activateDataConnection();

		advCursor regArticulo=dataSource.getCursor().getCursor();

		if(regArticulo.getCount()>0) {
			regArticulo.moveToFirst();
			dato = ComposeArticulo(regArticulo,false,languageIso);
		}
		DataSourceCloser.close(regArticulo, dataSource);
		return dato;
	}

	/**
	 * Replaces products with a new empty list, dropping anything already loaded.
	 */
	private void Initialize() {

		products=new ArrayList<cArticulo>();

	}

	/**
	 * Overloads without a tariff leave tariff as it was; overloads without a language reset it to
	 * -1.
	 */
	public cPersistProducts Initialize(String family) {

		this.family=family;
		this.languageIso=-1;
		this.Initialize();
		return this;
	}

	public cPersistProducts Initialize(String family,int languageIso) {

		this.family=family;
		this.languageIso=languageIso;
		this.Initialize();
		return this;
	}

	public cPersistProducts Initialize(String family,String tariff) {

		this.family=family;
		this.tariff=tariff;
		this.languageIso=-1;
		this.Initialize();
		return this;
	}

	public cPersistProducts Initialize(String family,String tariff, int languageIso) {

		this.family=family;
		this.tariff=tariff;
		this.languageIso=languageIso;
		this.Initialize();
		return this;
	}

	public void Clear() {
		if (products!=null)
			products.clear();
	}

	/**
	 * Reloads the list from scratch: active, visible products of type 1 or 2 that belong to no
	 * parent product, ordered by Orden then Nombre.
	 */
	public void Fill() {

		if (products==null)
			products=new ArrayList<cArticulo>();

		products.clear();

		boolean showImages=true;

		// Only an explicit "N" setting turns images off; the choice is passed on to
		// ComposeArticulo.
		if (pBasics.isEquals(fpConfigData.getConfig("CAJA","SHOWPRODUCTIMAGES"),"N"))
			showImages=false;

		fpGenericDataSource dataSource = DataSourceFactory.createDataSource(null, "main");

		if (showImages) {
			// The family "*****" selects favourites from every family instead of a single family.
			if (pBasics.isEquals(family,"*****"))
				dataSource.setQuery("SELECT ART.Codigo, ART.Nombre, length(ART.Imagen) \"artImagen\", ART.Color, Art.Url \"artUrl\", ART.PrecioLibre, ART.Favorito, ART.HasChildren, ART.Tipo, ART.IVA, ART.IVA2, TipoPack, ART.FuerzaModificadores, ART.FuerzaSuplementos, ART.Balanza, ART.UnidadCodigo, ART.UnidadValor, ART.AgeVerification, ART.StMin, ART.ControlaStock, ART.VenderSinStock, ART.OrderCocina, ART.UnidadDefecto, ART.Tare from tm_Articulos ART where ART.Estado='A' and ART.Visible='S' and (ART.Tipo='1' or ART.Tipo='2') and (ART.PerteneceA is null or ART.PerteneceA = '') and ART.Favorito='S' order by ART.Orden, ART.Nombre");
			else
				dataSource.setQuery("SELECT ART.Codigo, ART.Nombre, length(ART.Imagen) \"artImagen\", ART.Color, Art.Url \"artUrl\", ART.PrecioLibre, ART.Favorito, ART.HasChildren, ART.Tipo, ART.IVA, ART.IVA2, TipoPack, ART.FuerzaModificadores, ART.FuerzaSuplementos, ART.Balanza, ART.UnidadCodigo, ART.UnidadValor, ART.AgeVerification, ART.StMin, ART.ControlaStock, ART.VenderSinStock, ART.OrderCocina, ART.UnidadDefecto, ART.Tare from tm_Articulos ART where ART.Estado='A' and ART.Visible='S' and (ART.Tipo='1' or ART.Tipo='2') and (ART.PerteneceA is null or ART.PerteneceA = '') and ART.Familia = '" + escapeQuotes(family) + "' order by ART.Orden, ART.Nombre");
		} else {
			// Same filters as above, using the image setting chosen earlier.
			if (pBasics.isEquals(family,"*****"))
				dataSource.setQuery("SELECT ART.Codigo, ART.Nombre, length(ART.Imagen) \"artImagen\", ART.Color, Art.Url \"artUrl\", ART.PrecioLibre, ART.Favorito, ART.HasChildren, ART.Tipo, ART.IVA, ART.IVA2, ART.TipoPack, ART.FuerzaModificadores, ART.FuerzaSuplementos, ART.Balanza, ART.UnidadCodigo, ART.UnidadValor, ART.AgeVerification, ART.StMin, ART.ControlaStock, ART.VenderSinStock, ART.OrderCocina, ART.UnidadDefecto, ART.Tare from tm_Articulos ART where ART.Estado='A' and ART.Visible='S' and (ART.Tipo='1' or ART.Tipo='2') and (ART.PerteneceA is null or ART.PerteneceA = '') and ART.Favorito='S' order by ART.Orden, ART.Nombre");
			else
				QueryAppender.appendAndSetQuery(new StringBuilder("SELECT ART.Codigo, ART.Nombre, length(ART.Imagen) \"artImagen\", ART.Color, Art.Url \"artUrl\", ART.PrecioLibre, ART.Favorito, ART.HasChildren, ART.Tipo, ART.IVA, ART.IVA2, ART.TipoPack, ART.FuerzaModificadores, ART.FuerzaSuplementos, ART.Balanza, ART.UnidadCodigo, ART.UnidadValor, ART.AgeVerification, ART.StMin, ART.ControlaStock, ART.VenderSinStock, ART.OrderCocina, ART.UnidadDefecto, ART.Tare from tm_Articulos ART where ART.Estado='A' and ART.Visible='S' and (ART.Tipo='1' or ART.Tipo='2') and (ART.PerteneceA is null or ART.PerteneceA = '') and ART.Familia = '"), escapeQuotes(family), "' order by ART.Orden, ART.Nombre", dataSource);
		}

		// The query must be set before the connection is activated, since the cursor comes from
		// that query.
		dataSource.activateDataConnection();

		cArticulo item;

		advCursor regArticulo=dataSource.getCursor().getCursor();

		regArticulo.moveToFirst();

		while (!regArticulo.isAfterLast()) {
			String cod = regArticulo.getString(regArticulo.getColumnIndex("Codigo"));
			item=ComposeArticulo(regArticulo,showImages,languageIso);
			products.add(item);
			regArticulo.moveToNext();
		}
		DataSourceCloser.close(regArticulo, dataSource);
	}

	/**
	 * Silently ignored when the list is not initialized or the product is null.
	 */
	public void AddProduct (cArticulo producto) {
		if (this.products!=null) {
			if (producto!=null) {
				this.products.add(producto);
			}
		}
	}

	/**
	 * An uninitialized list is created empty here, so the count is 0 until Fill runs. This also
	 * resets languageIso to -1.
	 */
	public int getLength() {
		
		if (products==null)
			Initialize(family);
		
		if (products==null)
			return 0;
		else
			return products.size();
	}

	/**
	 * Counts only the products that getProductsByPriceLevel would return for this code.
	 */
	public int getLength(String priceLevelCode) {
		if (products==null)
			Initialize(family);
		if (products==null)
			return 0;
		else
		return getProductsByPriceLevel(priceLevelCode).size();
	}

	public final boolean accepts(String priceLevelCode) {
		boolean result = true;

		return result;
	}

	public final String translateName(String productoCodigo,String nombre) {
		String result=nombre;
		if (this.languageIso!=-1) {
			if (cTranslations.GetDefaultLanguageIso()!=this.languageIso) {
				result=cTranslations.GetTranslationForClassIso("PROD",productoCodigo,this.languageIso);
			}
		}
		return result;
	}

	/**
	 * A null or empty code returns all products; otherwise only those whose priceLevels contain
	 * the code. Every item must have priceLevels set, as ComposeArticulo does.
	 */
	public final ArrayList<cArticulo> getProductsByPriceLevel(String priceLevelCode) {
		ArrayList<cArticulo> result=new ArrayList<cArticulo>();

		for(cArticulo producto:products) {
			if (producto.priceLevels.contains(priceLevelCode) || !pBasics.isNotNullAndEmpty(priceLevelCode)) {
				result.add(producto);
			}
		}

		return result;
	}

	/**
	 * After lazy initialization the list is empty, so the result is empty until Fill runs.
	 */
	public ArrayList<cArticulo> getProducts(String priceLevelCode) {

		if (products==null)
			Initialize(family);

		return getProductsByPriceLevel(priceLevelCode);
	}

	public ArrayList<cArticulo> getProducts() {

		if (products==null)
			Initialize(family);

		return products;
	}

	
	/**
	 * Returns an empty string when the code is not in the list.
	 */
	public String getName(String codigo) {
		
		String result="";

		int pos = getPosition(codigo);
		if (pos>-1)
			result = products.get(pos).nombre;
		return result;
		
	}

	/**
	 * Linear search returning the index of the first product with this code, or -1. It may create
	 * an empty list on first use.
	 */
	public int getPosition(String codigo) {

		if (products==null)
			Initialize(family);
		
		if (products!=null) {
			for (int i=0;i<products.size();i++) {
				if (pBasics.isEquals(codigo, products.get(i).codigo)) {
					return i;
				}
			}
			return -1;
		} else
			return -1;
	}

	public boolean isInitialized() {
		return (products!=null);
	}

}
