/*
 * Collects the figures of a sales closing report: header details, running totals and per-entity
 * breakdown lists, most of them kept twice, as a regular copy and a Training copy. Callers fill it
 * through a few kinds of method. Get* methods scan one list for a matching key and return the
 * first match or null. Create*, *IfExist and *PorDescuento methods return an existing entry or
 * append a new one. Add* methods append, creating the list first when it is null, and the count
 * getters report 0 for a null list. The nested entity classes are non-static inner classes, so
 * each instance needs an enclosing ZData object, for example report.new ZEntData().
 */
package com.selvorix.pos.commons.structs;

import com.selvorix.base.common.pBasics;

import java.util.ArrayList;

public class ZData {
	public String CODIGO_Z;
	public String INCLUDETRAINING, ISNOTTRAINING, ISTRAINING;
	public String BetType=null, NombreFiscal=null, NombreEmpresa=null, Direccion=null, Poblacion=null, Provincia=null, CPostal=null, Telefono=null, Fax=null, Email=null, NIF=null, NumParte=null;
	public byte[] Logotipo=null;
	public String Fecha=null, FechaInforme=null;

	/**
	 * Totals are boxed Double values that start at 0, so callers can accumulate with += at once;
	 * if one of these fields is ever set to null, the next += unboxes null and throws
	 * NullPointerException.
	 */
	public Double total=(double)0;
	public Double totalTraining=(double)0;


	/**
	 * Each regular list has a Training twin that only the *Training methods fill; nothing in this
	 * class moves or sums entries between the two copies.
	 */
	public ArrayList<ZEntData> Medios,MediosTraining,MediosInDrawer;
	public ArrayList<ZEntData> Tips,TipsTraining;
	public ArrayList<ZEntData> Fees,FeesTraining;
	public ArrayList<ZEntData> CashDiscounts,CashDiscountsTraining;
	public ArrayList<ZTramData> Tramos,TramosTraining;
	public ArrayList<ZArtData> Articulos,ArticulosTraining;
	/**
	 * Imps_NS and Imps_NR have no Training twin; they are filled only through AddImpsNS/ImpsNSEnt
	 * and AddImpsNR/ImpsNREnt and searched with GetImpuestoNS/GetImpuestoNR.
	 */
	public ArrayList<ZImpData> Imps,ImpsTraining,Imps_NS,Imps_NR;
    public ArrayList<ZVenData> Vendedores,VendedoresTraining;
    public ArrayList<ZFamData> Familias,FamiliasTraining;
    /**
     * Cabs keeps header text lines in the order AddCabecera is called, and it has no Training
     * copy.
     */
    public ArrayList<ZCabData> Cabs;
	public ArrayList<ZRangosData> Rangos,RangosTraining;
	public ArrayList<ZTicketDescartadoData> TDescartados,TDescartadosTraining;
	public ArrayList<ZLineaDescartadaData> LDescartadas,LDescartadasTraining;
	public ArrayList<ZPagosData> Pagos,PagosTraining;
	public ArrayList<ZIngresosData> Ingresos,IngresosTraining;
	public ArrayList<ZDtoData> Descuentos,DescuentosTraining;
	/**
	 * The constructor does not create these three lists or Terminales, so they stay null until the
	 * first matching Add call; read their sizes through the count getters, which return 0 for
	 * null.
	 */
	public ArrayList<ZSaleDetailData> VentasPorZona,VentasPorFuente,VentasPorServicio;
	public ArrayList<ZTerminalesData> Terminales;

	public String ISIVAINCLUIDO,ISNOTIVAINCLUIDO,ISCABECERALIBRE,ISNOTCABECERALIBRE,MUSTPRINTLOGOTIPOCABECERA,MUSTNOTPRINTLOGOTIPOCABECERA,MUSTPRINTLOGOTIPOPIE,MUSTNOTPRINTLOGOTIPOPIE,ISTIPENABLED;
	
	public String cargar_logotipo=null;
	public String imprimir_lineas_articulos=null;
	public String imprimir_tramos = null;
	public String imprimir_ticketsdescartados=null;
	public String imprimir_lineasdescartadas=null;
	
	public Double valesemitidos=(double)0;
    public Double valesrecibidos=(double)0;
    public Double totalingresos=(double)0;
    public Double totalpagos=(double)0;

	public Double valesemitidostraining=(double)0;
    public Double valesrecibidostraining=(double)0;
    public Double totalingresostraining=(double)0;
    public Double totalpagostraining=(double)0;

	public Double totalAperturasCajon=(double)0;
	public Double totalAperturasCajonTraining=(double)0;
	public Double totalCashInDrawer=(double)0;
	public Double totalCashInDrawerTraining=(double)0;
	public Double totalCashInDrawerParte=(double)0;
	public Double totalCashInDrawerParteTraining=(double)0;
	public Double totalCardInDrawer=(double)0;
	public Double totalCardInDrawerTraining=(double)0;
	public Double totalCardInDrawerParte=(double)0;
	public Double totalCardInDrawerParteTraining=(double)0;


	public Double tipamount = (double)0;
	public Double tipunits = (double)0;
	public Double feeamount = (double)0;
	public Double feeunits = (double)0;
	public Double cashdiscountamount = (double)0;
	public Double cashdiscountunits = (double)0;
	public Double tipamounttraining = (double)0;
	public Double tipunitstraining = (double)0;
	public Double feeamounttraining = (double)0;
	public Double feeunitstraining = (double)0;
	public Double cashdiscountamounttraining = (double)0;
	public Double cashdiscountunitstraining = (double)0;

	/**
	 * Each figure comes as a _TOTAL/_COUNT pair, and the counts are Double like the amounts, so a
	 * count goes up with count += 1 on a boxed value rather than as an int.
	 */
	public Double NS_TOTAL=(double)0,NS_COUNT=(double)0;
	public Double NR_TOTAL=(double)0,NR_COUNT=(double)0;
	public Double PS_TOTAL=(double)0,PS_COUNT=(double)0;
	public Double PR_TOTAL=(double)0,PR_COUNT=(double)0;
	public Double TS_TOTAL=(double)0,TS_COUNT=(double)0;
	public Double TR_TOTAL=(double)0,TR_COUNT=(double)0;
	public Double NS_DISCOUNT_COUNT=(double)0,NS_DISCOUNT_TOTAL=(double)0;
	public Double NR_DISCOUNT_COUNT=(double)0,NR_DISCOUNT_TOTAL=(double)0;
	public Double LINEAS_ANULADAS_COUNT=(double)0,LINEAS_ANULADAS_TOTAL=(double)0;
	public Double TICKETS_ANULADOS_COUNT=(double)0,TICKETS_ANULADOS_TOTAL=(double)0;

    /**
     * The report-level discount count and amount are plain fields; AddDescuentos and
     * AddDescuentosPorDescuento do not update them, so whoever adds a discount entry must also add
     * its figures here.
     */
    public Double TOTAL_NUMERO_DESCUENTOS = (double)0;
    public Double TOTAL_NUMERO_DESCUENTOS_TRAINING = (double)0;
    public Double TOTAL_IMPORTE_DESCUENTOS=(double)0;
    public Double TOTAL_IMPORTE_DESCUENTOS_TRAINING=(double)0;

	public String ExtraParam0=null;
	public String ExtraParam1=null;
	public String ZVERSION = null,FROMDATE = null,TODATE = null,REFDATE = null;

	public String ISHONDURASSUCURSAL=null;
	public String ISNOTHONDURASSUCURSAL=null;
	public String ISCOLOMBIASUCURSAL=null;
	public String ISNOTCOLOMBIASUCURSAL=null;

	/**
	 * Holds one line of text for the per-country lists below; the no-argument constructor leaves
	 * texto null.
	 */
	public class SplittedData  {
		public String texto = null;
		public SplittedData() {}
		public SplittedData(String value) {
			texto = value;
		}
	}
	/**
	 * Adds no members to ArrayList; it is the concrete list type the add* methods below create.
	 */
	public class SplittedDataList extends ArrayList<SplittedData> {

	}

	/**
	 * Stays null until the first addCOLOMBIA_SUCURSAL call, and there is no count getter for it,
	 * so readers must check for null before iterating.
	 */
	public ArrayList<SplittedData> COLOMBIA_SUCURSAL;
	/**
	 * Appends one text line per call in call order, with no duplicate check; the list is created
	 * on the first call.
	 */
	public void addCOLOMBIA_SUCURSAL(String value)
	{
		if (COLOMBIA_SUCURSAL==null)
			COLOMBIA_SUCURSAL = new SplittedDataList();

		COLOMBIA_SUCURSAL.add(new SplittedData(value));
	}

	/**
	 * Like COLOMBIA_SUCURSAL, it is null until the first addHONDURAS_SUCURSAL call.
	 */
	public ArrayList<SplittedData> HONDURAS_SUCURSAL;
	/**
	 * Appends the value wrapped in a SplittedData; repeated values are kept as separate lines.
	 */
	public void addHONDURAS_SUCURSAL(String value)
	{
		if (HONDURAS_SUCURSAL==null)
			HONDURAS_SUCURSAL = new SplittedDataList();

		HONDURAS_SUCURSAL.add(new SplittedData(value));
	}

	/**
	 * No method here works out averageTicket or averageGuest from numTickets and numGuests, or any
	 * of these summary totals from the lists, so the code that fills the report must set each one
	 * itself.
	 */
	public Double numTickets = (double)0;
	public Double numGuests = (double)0;
	public Double averageTicket = (double)0;
	public Double averageGuest = (double)0;
	public Double totalDiscounts = (double)0;
	public Double totalFees = (double)0;
	public Double totalTips = (double)0;
	public Double totalDepartments = (double)0;
	public Double totalProducts = (double)0;
	public Double totalPayments = (double)0;
	public Double totalInDrawer = (double)0;

	
	
	/**
	 * Creates most lists ahead of time so callers can iterate them right away; the lazy null
	 * checks in the Add methods still matter for lists this constructor skips and for any list a
	 * caller sets to null.
	 */
	public ZData()
	{
		Medios=new ArrayList<ZEntData>();MediosTraining=new ArrayList<ZEntData>();MediosInDrawer=new ArrayList<ZEntData>();
		Tips=new ArrayList<ZEntData>();TipsTraining=new ArrayList<ZEntData>();
		Fees=new ArrayList<ZEntData>();FeesTraining=new ArrayList<ZEntData>();
		CashDiscounts=new ArrayList<ZEntData>();CashDiscountsTraining=new ArrayList<ZEntData>();
		Tramos=new ArrayList<ZTramData>();TramosTraining=new ArrayList<ZTramData>();
		Articulos=new ArrayList<ZArtData>();ArticulosTraining=new ArrayList<ZArtData>();
		Imps=new ArrayList<ZImpData>();ImpsTraining=new ArrayList<ZImpData>();
		Imps_NS=new ArrayList<ZImpData>();Imps_NR=new ArrayList<ZImpData>();
		Vendedores=new ArrayList<ZVenData>();VendedoresTraining=new ArrayList<ZVenData>();
		Familias=new ArrayList<ZFamData>();FamiliasTraining=new ArrayList<ZFamData>();
		Cabs=new ArrayList<ZCabData>();
		Rangos=new ArrayList<ZRangosData>();RangosTraining=new ArrayList<ZRangosData>();
		TDescartados=new ArrayList<ZTicketDescartadoData>();LDescartadas=new ArrayList<ZLineaDescartadaData>();
		TDescartadosTraining=new ArrayList<ZTicketDescartadoData>();LDescartadasTraining=new ArrayList<ZLineaDescartadaData>();
		Pagos=new ArrayList<ZPagosData>();Ingresos=new ArrayList<ZIngresosData>();
		PagosTraining=new ArrayList<ZPagosData>();IngresosTraining=new ArrayList<ZIngresosData>();
		Descuentos=new ArrayList<ZDtoData>();DescuentosTraining=new ArrayList<ZDtoData>();
	}

	/**
	 * Each *Ent method builds an entry with the one-String constructor and appends it through the
	 * matching Add method; that constructor has an empty body, so the new entry keeps every field
	 * at its default, and nothing is returned.
	 */
	public void MediosEnt(String medio_pago) {
		AddMedios(new ZEntData(medio_pago));
	}
	public void MediosInDrawerEnt(String medio_pago) {
		AddMediosInDrawer(new ZEntData(medio_pago));
	}
	/**
	 * Goes to MediosTraining through AddMediosTraining; same behaviour as MediosEnt on the
	 * Training copy.
	 */
	public void MediosTrainingEnt(String medio_pago) {
		AddMediosTraining(new ZEntData(medio_pago));
	}
	public void TipsEnt(String medio_pago) {
		AddTips(new ZEntData(medio_pago));
	}
	public void TipsTrainingEnt(String medio_pago) {
		AddTipsTraining(new ZEntData(medio_pago));
	}
	public void FeesEnt(String medio_pago) {
		AddFees(new ZEntData(medio_pago));
	}
	public void FeesTrainingEnt(String medio_pago) {
		AddFeesTraining(new ZEntData(medio_pago));
	}
	public void CashDiscountsEnt(String medio_pago) {
		AddCashDiscounts(new ZEntData(medio_pago));
	}
	public void CashDiscountsTrainingEnt(String medio_pago) {
		AddCashDiscountsTraining(new ZEntData(medio_pago));
	}
	/**
	 * ZTramData(String) stores nothing either, so the appended tranche has a null tramo and zero
	 * figures.
	 */
	public void TramosEnt(String tramo) {
		AddTramos(new ZTramData(tramo));
	}
	public void TramosTrainingEnt(String tramo) {
		AddTramosTraining(new ZTramData(tramo));
	}
	public void ArticulosEnt(String codigo_articulo) {
		AddArticulos(new ZArtData(codigo_articulo));
	}
	public void ArticulosTrainingEnt(String codigo_articulo) {
		AddArticulosTraining(new ZArtData(codigo_articulo));
	}
	/**
	 * Appends to Imps; the regular, Training, NS and NR tax lists each have their own *Ent
	 * wrapper.
	 */
	public void ImpsEnt(String codigo_impuesto) {
		AddImps(new ZImpData(codigo_impuesto));
	}
	public void ImpsTrainingEnt(String codigo_impuesto) {
		AddImpsTraining(new ZImpData(codigo_impuesto));
	}
	public void ImpsNSEnt(String codigo_impuesto) {
		AddImpsNS(new ZImpData(codigo_impuesto));
	}
	public void ImpsNREnt(String codigo_impuesto) {
		AddImpsNR(new ZImpData(codigo_impuesto));
	}
	/**
	 * Uses ZVenData(String), which leaves the seller's lists null; the seller's own Add methods
	 * create them lazily on first use.
	 */
	public void VendedoresEnt(String codigo_vendedor) {
        AddVendedores(new ZVenData(codigo_vendedor));
    }
	public void VendedoresTrainingEnt(String codigo_vendedor) {
        AddVendedoresTraining(new ZVenData(codigo_vendedor));
    }
	public void FamiliasEnt(String codigo_familia) {
        AddFamilias(new ZFamData(codigo_familia));
    }
	public void FamiliasTrainingEnt(String codigo_familia) {
		AddFamiliasTraining(new ZFamData(codigo_familia));
	}

    /**
     * Unlike the other String wrappers, this one copies the text into the new ZCabData before
     * appending, so header lines keep their text.
     */
    public void AddCabecera(String value) {
    	ZCabData m=new ZCabData();
    	m.texto=value;
    	AddCabecera(m);
    }

	/**
	 * ZRangosData(String) leaves tipo, serie and caja null, so a range added this way has no key
	 * of its own; CreateRangosPorSerieCaja builds keyed ranges.
	 */
	public void RangosEnt(String tipo) {
		AddRangos(new ZRangosData(tipo));
    }
    public void RangosTrainingEnt(String tipo) {
    	AddRangosTraining(new ZRangosData(tipo));
    }

	public void DescuentosEnt(String codigo_descuento) {
		AddDescuentos(new ZDtoData(codigo_descuento));
	}
	public void DescuentosTrainingEnt(String codigo_descuento) {
		AddDescuentosTraining(new ZDtoData(codigo_descuento));
	}

    /**
     * Find-or-append: returns the first Familias entry whose codigo matches familia, otherwise
     * appends a blank ZFamData and returns it. The new entry's codigo is null, so the caller must
     * set it to the key. For example, on an empty list CreateFamilia("F1") appends entry #1; once
     * the caller sets codigo="F1", a second CreateFamilia("F1") returns that same entry and the
     * size stays 1.
     */
    public ZFamData CreateFamilia(String familia) {
        if (Familias==null)
            Familias=new ArrayList<ZFamData>();

        for (ZFamData mAux:Familias)
            if (pBasics.isEquals(mAux.codigo,familia)) {
                return mAux;
            }

        return AddFamilias(new ZFamData());
    }
    /**
     * Same find-or-append on FamiliasTraining; the caller must likewise set codigo on a newly
     * appended entry.
     */
    public ZFamData CreateFamiliaTraining(String familia) {
    	if (FamiliasTraining==null)
    		FamiliasTraining=new ArrayList<ZFamData>();

    	for (ZFamData mAux:FamiliasTraining)
    		if (pBasics.isEquals(mAux.codigo,familia)) {
    			return mAux;
    		}

    	return AddFamiliasTraining(new ZFamData());
    }
    
	/**
	 * Find-or-append keyed on the triple (serie, caja, tipo), where tipo is "A" when is_automatic
	 * is true and "N" otherwise. For example, on an empty Rangos list (true,"S1","C2") appends a
	 * range with tipo "A"; repeating that call returns the same range, while (false,"S1","C2")
	 * appends a second range with tipo "N".
	 */
	public ZRangosData CreateRangosPorSerieCaja(Boolean is_automatic, String serie, String caja) {
		String tipo="N";
		if (Rangos==null)
			Rangos=new ArrayList<ZRangosData>();

		// Comparing the Boolean with false unboxes it, so a null is_automatic throws
		// NullPointerException here.
		if (is_automatic==false)
			tipo="N";
		else
			tipo="A";

		boolean encontrado=false;
		ZRangosData mAux = null;

		// The break keeps the first match, so if duplicates were added directly through AddRangos,
		// later ones are not returned here.
		for (ZRangosData rangosData:Rangos) {
			if (pBasics.isEquals(rangosData.serie, serie)) {
				if (pBasics.isEquals(rangosData.caja, caja)) {
					if (pBasics.isEquals(rangosData.tipo, tipo)) {
						encontrado=true;
						mAux = rangosData;
						break; 
					}
				}
			}
		}

		// The new range is built with its key fields already set, so a later call with the same
		// arguments finds it without any help from the caller.
		if (encontrado==false) {
			mAux = new ZRangosData(tipo, serie, caja);
			mAux = AddRangos(mAux);
		}

		return mAux;
	}
    /**
     * Training twin of CreateRangosPorSerieCaja, working on RangosTraining with the same key, the
     * same "A"/"N" choice and the same null rule for is_automatic.
     */
    public ZRangosData CreateRangosTrainingPorSerieCaja(Boolean is_automatic, String serie, String caja) {
        String tipo="N";
		if (RangosTraining==null)
			RangosTraining=new ArrayList<ZRangosData>();

		if (is_automatic==false)
			tipo="N";
		else
			tipo="A";

		boolean encontrado=false;
		ZRangosData mAux = null;

		for (ZRangosData rangosData:RangosTraining) {
			if (pBasics.isEquals(rangosData.serie, serie)) {
				if (pBasics.isEquals(rangosData.caja, caja)) {
					if (pBasics.isEquals(rangosData.tipo, tipo)) {
						encontrado=true;
						mAux = rangosData;
						break;
					}
				}
			}
		}

		if (encontrado==false) {
			mAux = new ZRangosData(tipo, serie, caja);
			mAux = AddRangosTraining(mAux);
		}

		return mAux;
    }
    
    /**
     * Appends without a duplicate check and returns its argument, so callers can chain on the
     * stored object; AddVentasPorFuenteIfExist relies on that return.
     */
    public ZSaleDetailData AddVentasPorFuente(ZSaleDetailData m) {
		if (VentasPorFuente==null)
			VentasPorFuente=new ArrayList<ZSaleDetailData>();
		VentasPorFuente.add(m);
		return m;
    }
    public int getVentasPorFuenteCount() {
    	return (VentasPorFuente==null)?0:VentasPorFuente.size();
    }
    public ZSaleDetailData AddVentasPorServicio(ZSaleDetailData m) {
		if (VentasPorServicio==null)
			VentasPorServicio=new ArrayList<ZSaleDetailData>();
		VentasPorServicio.add(m);
		return m;
    }
    public int getVentasPorServicioCount() {
    	return (VentasPorServicio==null)?0:VentasPorServicio.size();
    }
    public ZSaleDetailData AddVentasPorZona(ZSaleDetailData m) {
		if (VentasPorZona==null)
			VentasPorZona=new ArrayList<ZSaleDetailData>();
		VentasPorZona.add(m);
		return m;
    }
    public int getVentasPorZonaCount() {
    	return (VentasPorZona==null)?0:VentasPorZona.size();
    }
    
    /**
     * Find-or-append: returns the first VentasPorFuente entry whose codigoEntidad matches,
     * otherwise appends a new blank entry and returns it. The new entry's codigoEntidad is null,
     * so the caller must set it to codigo_entidad or each later call with that code appends yet
     * another entry.
     */
    public ZSaleDetailData AddVentasPorFuenteIfExist(String codigo_entidad) {
		ZSaleDetailData m = null;
		if (VentasPorFuente==null)
			VentasPorFuente= new ArrayList<ZSaleDetailData>();

		for (ZSaleDetailData mAux:VentasPorFuente)
			if (pBasics.isEquals(mAux.codigoEntidad,codigo_entidad)) {
				m=mAux;
				break;
			}

		if (m==null) {
			m = new ZSaleDetailData();
			m = AddVentasPorFuente(m);
		}
		return m;
    }
    /**
     * Same find-or-append on VentasPorServicio, keyed by codigoEntidad, which the caller sets on a
     * new entry.
     */
    public ZSaleDetailData AddVentasPorServicioIfExist(String codigo_entidad) {
		ZSaleDetailData m = null;
		if (VentasPorServicio==null)
			VentasPorServicio= new ArrayList<ZSaleDetailData>();

		for (ZSaleDetailData mAux:VentasPorServicio)
			if (pBasics.isEquals(mAux.codigoEntidad,codigo_entidad)) {
				m=mAux;
				break;
			}

		if (m==null) {
			m = new ZSaleDetailData();
			m = AddVentasPorServicio(m);
		}
		return m;
    }
    /**
     * Same find-or-append on VentasPorZona, keyed by codigoEntidad, which the caller sets on a new
     * entry.
     */
    public ZSaleDetailData AddVentasPorZonaIfExist(String codigo_entidad) {
		ZSaleDetailData m = null;
		if (VentasPorZona==null)
			VentasPorZona= new ArrayList<ZSaleDetailData>();

		for (ZSaleDetailData mAux:VentasPorZona)
			if (pBasics.isEquals(mAux.codigoEntidad,codigo_entidad)) {
				m=mAux;
				break;
			}

		if (m==null) {
			m = new ZSaleDetailData();
			m = AddVentasPorZona(m);
		}
		return m;
    }
    
	/**
	 * Find-or-append on Descuentos keyed by codigo_descuento; a new ZDtoData has a null code and
	 * zero units and amount, so the caller sets the code and then adds to unidades_descuento and
	 * importe_descuento.
	 */
	public ZDtoData AddDescuentosPorDescuento(String codigo_descuento) {
		ZDtoData m = null;
		if (Descuentos==null)
			Descuentos= new ArrayList<ZDtoData>();

		for (ZDtoData mAux:Descuentos)
			if (pBasics.isEquals(mAux.codigo_descuento,codigo_descuento)) {
				m=mAux;
				break;
			}

		if (m==null) {
			m = new ZDtoData();
			m=AddDescuentos(m);
		}
		return m;
	}

	/**
	 * Training twin working on DescuentosTraining, with the same rule that the caller sets
	 * codigo_descuento on a new entry.
	 */
	public ZDtoData AddDescuentosTrainingPorDescuento(String codigo_descuento) {
		ZDtoData m = null;
		if (DescuentosTraining==null)
			DescuentosTraining= new ArrayList<ZDtoData>();

		for (ZDtoData mAux:DescuentosTraining)
			if (pBasics.isEquals(mAux.codigo_descuento,codigo_descuento)) {
				m=mAux;
				break;
			}

		if (m==null) {
			m = new ZDtoData();
			m=AddDescuentosTraining(m);
		}
		return m;
	}
	
	/**
	 * Lookup only: scans Medios in order and returns the first entry whose codigo matches, or null
	 * when the list is null or holds no match; it never creates an entry.
	 */
	public ZEntData GetMedio(String codigo_medio)
	{
		if (Medios!=null)
			for (ZEntData mAux:Medios)
			{
				if (pBasics.isEquals(mAux.codigo,codigo_medio))
				{
					return mAux;
				}
			}
		return null;
	}
	/**
	 * Same first-match lookup on MediosInDrawer, keyed by codigo.
	 */
	public ZEntData GetMedioInDrawer(String codigo_medio)
	{
		if (MediosInDrawer!=null)
			for (ZEntData mAux:MediosInDrawer)
			{
				if (pBasics.isEquals(mAux.codigo,codigo_medio))
				{
					return mAux;
				}
			}
		return null;
	}
	/**
	 * First-match lookup by codigo in Tips; GetFee and GetCashDiscount below do the same on their
	 * own lists.
	 */
	public ZEntData GetTip(String codigo_tip)
	{
		if (Tips!=null)
			for (ZEntData mAux:Tips)
			{
				if (pBasics.isEquals(mAux.codigo,codigo_tip))
				{
					return mAux;
				}
			}
		return null;
	}
	public ZEntData GetFee(String codigo_fee)
	{
		if (Fees!=null)
			for (ZEntData mAux:Fees)
			{
				if (pBasics.isEquals(mAux.codigo,codigo_fee))
				{
					return mAux;
				}
			}
		return null;
	}
	public ZEntData GetCashDiscount(String codigo_cashdiscount)
	{
		if (CashDiscounts!=null)
			for (ZEntData mAux:CashDiscounts)
			{
				if (pBasics.isEquals(mAux.codigo,codigo_cashdiscount))
				{
					return mAux;
				}
			}
		return null;
	}
	/**
	 * Training lookups search only the Training lists, so an entry added with AddMedios is not
	 * found here.
	 */
	public ZEntData GetMedioTraining(String codigo_medio)
	{
		if (MediosTraining!=null)
			for (ZEntData mAux:MediosTraining)
			{
				if (pBasics.isEquals(mAux.codigo,codigo_medio))
				{
					return mAux;
				}
			}
		return null;
	}
	public ZEntData GetTipTraining(String codigo_tip)
	{
		if (TipsTraining!=null)
			for (ZEntData mAux:TipsTraining)
			{
				if (pBasics.isEquals(mAux.codigo,codigo_tip))
				{
					return mAux;
				}
			}
		return null;
	}
	public ZEntData GetFeeTraining(String codigo_fee)
	{
		if (FeesTraining!=null)
			for (ZEntData mAux:FeesTraining)
			{
				if (pBasics.isEquals(mAux.codigo,codigo_fee))
				{
					return mAux;
				}
			}
		return null;
	}
	public ZEntData GetCashDiscountTraining(String codigo_cashdiscount)
	{
		if (CashDiscountsTraining!=null)
			for (ZEntData mAux:CashDiscountsTraining)
			{
				if (pBasics.isEquals(mAux.codigo,codigo_cashdiscount))
				{
					return mAux;
				}
			}
		return null;
	}
	
	/**
	 * Matches on the tramo field, not on a codigo; returns null when nothing matches.
	 */
	public ZTramData GetTramo(String tramo)
	{
		if (Tramos!=null)
			for (ZTramData mAux:Tramos)
			{
				if (pBasics.isEquals(mAux.tramo,tramo))
				{
					return mAux;
				}
			}
		return null;
	}
	
	public ZTramData GetTramoTraining(String tramo)
	{
		if (TramosTraining!=null)
			for (ZTramData mAux:TramosTraining)
			{
				if (pBasics.isEquals(mAux.tramo,tramo))
				{
					return mAux;
				}
			}
		return null;
	}

	/**
	 * First-match lookup by codigo in Articulos; returns null when the list is null or empty.
	 */
	public ZArtData GetArticulo(String codigo_articulo)
	{
		if (Articulos!=null)
			for (ZArtData mAux:Articulos)
			{
				if (pBasics.isEquals(mAux.codigo,codigo_articulo))
				{
					return mAux;
				}
			}
		return null;
	}
	public ZArtData GetArticuloTraining(String codigo_articulo)
	{
		if (ArticulosTraining!=null)
			for (ZArtData mAux:ArticulosTraining)
			{
				if (pBasics.isEquals(mAux.codigo,codigo_articulo))
				{
					return mAux;
				}
			}
		return null;
	}

	/**
	 * Tax entries are matched on codigo_impuesto; this searches only Imps, not Imps_NS, Imps_NR or
	 * ImpsTraining.
	 */
	public ZImpData GetImpuesto(String impuesto)
	{
		if (Imps!=null)
			for (ZImpData mAux:Imps)
			{
				if (pBasics.isEquals(mAux.codigo_impuesto, impuesto))
				{
					return mAux;
				}
			}
		return null;
	}
	/**
	 * Searches Imps_NR only, and GetImpuestoNS below searches Imps_NS only.
	 */
	public ZImpData GetImpuestoNR(String impuesto)
    {
        if (Imps_NR!=null)
            for (ZImpData mAux:Imps_NR)
            {
                if (pBasics.isEquals(mAux.codigo_impuesto, impuesto))
                {
                    return mAux;
                }
            }
        return null;
    }
	public ZImpData GetImpuestoNS(String impuesto)
    {
        if (Imps_NS!=null)
            for (ZImpData mAux:Imps_NS)
            {
                if (pBasics.isEquals(mAux.codigo_impuesto, impuesto))
                {
                    return mAux;
                }
            }
        return null;
    }

	public ZImpData GetImpuestoTraining(String impuesto)
	{
		if (ImpsTraining!=null)
			for (ZImpData mAux:ImpsTraining)
			{
				if (pBasics.isEquals(mAux.codigo_impuesto, impuesto))
				{
					return mAux;
				}
			}
		return null;
	}

    /**
     * Sellers are matched on codigovendedor; there is no find-or-append for sellers, so callers
     * add a missing one with AddVendedores or VendedoresEnt.
     */
    public ZVenData GetVendedor(String vendedor)
    {
        if (Vendedores!=null)
            for (ZVenData mAux:Vendedores)
            {
                if (pBasics.isEquals(mAux.codigovendedor, vendedor))
                {
                    return mAux;
                }
            }
        return null;
    }
    public ZVenData GetVendedorTraining(String vendedor)
    {
    	if (VendedoresTraining!=null)
    		for (ZVenData mAux:VendedoresTraining)
    		{
    			if (pBasics.isEquals(mAux.codigovendedor, vendedor))
    			{
    				return mAux;
    			}
    		}
    	return null;
    }
    
    /**
     * Lookup only, unlike CreateFamilia, which appends when nothing matches.
     */
    public ZFamData GetFamilia(String familia)
    {
        if (Familias!=null)
            for (ZFamData mAux:Familias)
            {
                if (pBasics.isEquals(mAux.codigo, familia))
                {
                    return mAux;
                }
            }
        return null;
    }
    public ZFamData GetFamiliaTraining(String familia) {
    	if (FamiliasTraining!=null)
    		for (ZFamData mAux:FamiliasTraining)
    		{
    			if (pBasics.isEquals(mAux.codigo, familia))
    			{
    				return mAux;
    			}
    		}
    	return null;
    }
    
	/**
	 * Appends with no duplicate check; if two entries share a codigo, GetMedio returns only the
	 * earlier one.
	 */
	public void AddMedios(ZEntData m) {
		if (Medios==null)
			Medios=new ArrayList<ZEntData>();
		Medios.add(m);
	}
	public void AddTips(ZEntData m) {
		if (Tips==null)
			Tips=new ArrayList<ZEntData>();
		Tips.add(m);
	}
    public void AddFees(ZEntData m) {
		if (Fees==null)
			Fees=new ArrayList<ZEntData>();
		Fees.add(m);
	}
	public void AddCashDiscounts(ZEntData m) {
		if (CashDiscounts==null)
			CashDiscounts=new ArrayList<ZEntData>();
		CashDiscounts.add(m);
	}
	public void AddMediosTraining(ZEntData m) {
		if (MediosTraining==null)
			MediosTraining=new ArrayList<ZEntData>();
		MediosTraining.add(m);
	}
	public void AddTipsTraining(ZEntData m) {
		if (TipsTraining==null)
			TipsTraining=new ArrayList<ZEntData>();
		TipsTraining.add(m);
	}
    public void AddFeesTraining(ZEntData m) {
		if (FeesTraining==null)
			FeesTraining=new ArrayList<ZEntData>();
		FeesTraining.add(m);
	}
	public void AddCashDiscountsTraining(ZEntData m) {
		if (CashDiscountsTraining==null)
			CashDiscountsTraining=new ArrayList<ZEntData>();
		CashDiscountsTraining.add(m);
	}

	/**
	 * MediosInDrawer has no Training twin.
	 */
	public void AddMediosInDrawer(ZEntData m) {
		if (MediosInDrawer==null)
			MediosInDrawer=new ArrayList<ZEntData>();
		MediosInDrawer.add(m);
	}

	public void AddTramos(ZTramData m) {
		if (Tramos==null)
			Tramos=new ArrayList<ZTramData>();
		Tramos.add(m);
	}
	public void AddTramosTraining(ZTramData m) {
		if (TramosTraining==null)
			TramosTraining=new ArrayList<ZTramData>();
		TramosTraining.add(m);
	}

	public void AddArticulos(ZArtData m) {
		if (Articulos==null)
			Articulos=new ArrayList<ZArtData>();
		Articulos.add(m);
	}
	public void AddArticulosTraining(ZArtData m) {
		if (ArticulosTraining==null)
			ArticulosTraining=new ArrayList<ZArtData>();
		ArticulosTraining.add(m);
	}

	public void AddImps(ZImpData m) {
		if (Imps==null)
			Imps=new ArrayList<ZImpData>();
		Imps.add(m);
	}
    public void AddImpsNS(ZImpData m) {
        if (Imps_NS==null)
            Imps_NS=new ArrayList<ZImpData>();
        Imps_NS.add(m);
    }
    public void AddImpsNR(ZImpData m) {
        if (Imps_NR==null)
            Imps_NR=new ArrayList<ZImpData>();
        Imps_NR.add(m);
    }
	public void AddImpsTraining(ZImpData m) {
		if (ImpsTraining==null)
			ImpsTraining=new ArrayList<ZImpData>();
		ImpsTraining.add(m);
	}

    public void AddVendedores(ZVenData m) {
        if (Vendedores==null)
            Vendedores=new ArrayList<ZVenData>();
        Vendedores.add(m);
    }

	public void AddVendedoresTraining(ZVenData m) {
		if (VendedoresTraining==null)
			VendedoresTraining=new ArrayList<ZVenData>();
		VendedoresTraining.add(m);
	}
	
    /**
     * Returns its argument, unlike AddMedios, and CreateFamilia hands back that return value.
     */
    public ZFamData AddFamilias(ZFamData m) {
        if (Familias==null)
            Familias=new ArrayList<ZFamData>();
        Familias.add(m);
        return m;
    }
    public ZFamData AddFamiliasTraining(ZFamData m) {
    	if (FamiliasTraining==null)
    		FamiliasTraining=new ArrayList<ZFamData>();
    	FamiliasTraining.add(m);
    	return m;
    }

    /**
     * Object overload that the String overload of AddCabecera delegates to.
     */
    public void AddCabecera(ZCabData m) {
        if (Cabs==null)
            Cabs=new ArrayList<ZCabData>();
        Cabs.add(m);
    };

	/**
	 * Returns the stored range so CreateRangosPorSerieCaja can return it directly.
	 */
	public ZRangosData AddRangos(ZRangosData m) {
		if (Rangos==null)
			Rangos=new ArrayList<ZRangosData>();
		Rangos.add(m);
		return m;
	};
	public ZRangosData AddRangosTraining(ZRangosData m) {
		if (RangosTraining==null)
			RangosTraining=new ArrayList<ZRangosData>();
		RangosTraining.add(m);
		return m;
	};

	/**
	 * Appends without checking codigo_descuento; use AddDescuentosPorDescuento to reuse an
	 * existing entry.
	 */
	public ZDtoData AddDescuentos(ZDtoData m) {
		if (Descuentos==null)
			Descuentos=new ArrayList<ZDtoData>();
		Descuentos.add(m);
		return m;
	};

	public ZDtoData AddDescuentosTraining(ZDtoData m) {
		if (DescuentosTraining==null)
			DescuentosTraining=new ArrayList<ZDtoData>();
		DescuentosTraining.add(m);
		return m;
	};

	/**
	 * Payments are kept in call order with no lookup method; the same goes for Ingresos and the
	 * discarded tickets and lines below.
	 */
	public void AddPago(ZPagosData m) {
		if (Pagos==null)
			Pagos=new ArrayList<ZPagosData>();
		Pagos.add(m);
	};

	public void AddPagoTraining(ZPagosData m) {
		if (PagosTraining==null)
			PagosTraining=new ArrayList<ZPagosData>();
		PagosTraining.add(m);
	};
	
	
	public void AddIngreso(ZIngresosData m) {
		if (Ingresos==null)
			Ingresos=new ArrayList<ZIngresosData>();
		Ingresos.add(m);
	};

	public void AddIngresoTraining(ZIngresosData m) {
		if (IngresosTraining==null)
			IngresosTraining=new ArrayList<ZIngresosData>();
		IngresosTraining.add(m);
	};

	public void AddTicketDescartado(ZTicketDescartadoData m) {
		if (TDescartados==null)
			TDescartados=new ArrayList<ZTicketDescartadoData>();
		TDescartados.add(m);
	};

	public void AddLineaDescartada(ZLineaDescartadaData m) {
		if (LDescartadas==null)
			LDescartadas=new ArrayList<ZLineaDescartadaData>();
		LDescartadas.add(m);
	};

	public void AddTicketDescartadoTraining(ZTicketDescartadoData m) {
		if (TDescartadosTraining==null)
			TDescartadosTraining=new ArrayList<ZTicketDescartadoData>();
		TDescartadosTraining.add(m);
	};

	public void AddLineaDescartadaTraining(ZLineaDescartadaData m) {
		if (LDescartadasTraining==null)
			LDescartadasTraining=new ArrayList<ZLineaDescartadaData>();
		LDescartadasTraining.add(m);
	};

    /**
     * Terminales is null until this first call.
     */
    public void AddTerminal(ZTerminalesData m) {
        if (Terminales==null)
            Terminales=new ArrayList<ZTerminalesData>();
        Terminales.add(m);
    };
	
	/**
	 * Count getters return 0 for a null list, so callers need no null check before looping by
	 * index.
	 */
	public int getMediosCount() {
		return (Medios==null)?0:Medios.size();
	}
	public int getTipsCount() {
		return (Tips==null)?0:Tips.size();
	}
	public int getFeesCount() {
		return (Fees==null)?0:Fees.size();
	}
	public int getCashDiscountsCount() {
		return (CashDiscounts==null)?0:CashDiscounts.size();
	}
	public int getMediosInDrawerCount() {
		return (MediosInDrawer==null)?0:MediosInDrawer.size();
	}
	public int getMediosTrainingCount() {
		return (MediosTraining==null)?0:MediosTraining.size();
	}
	public int getTipsTrainingCount() {
		return (TipsTraining==null)?0:TipsTraining.size();
	}
    public int getFeesTrainingCount() {
		return (FeesTraining==null)?0:FeesTraining.size();
	}
	public int getCashDiscountsTrainingCount() {
		return (CashDiscountsTraining==null)?0:CashDiscountsTraining.size();
	}
	public int getTramosCount() {
		return (Tramos==null)?0:Tramos.size();
	}
	public int getTramosTrainingCount() {
		return (TramosTraining==null)?0:TramosTraining.size();
	}
	public int getRangosCount() {
		return (Rangos==null)?0:Rangos.size();
	}
	public int getRangosTrainingCount() {
		return (RangosTraining==null)?0:RangosTraining.size();
	}
    public int getArticulosCount() {
        return (Articulos==null)?0:Articulos.size();
    }
    public int getArticulosTrainingCount() {
        return (ArticulosTraining==null)?0:ArticulosTraining.size();
    }
    public int getImpsCount() {
        return (Imps==null)?0:Imps.size();
    }
    public int getImpsNSCount() {
        return (Imps_NS==null)?0:Imps_NS.size();
    }
    public int getImpsNRCount() {
        return (Imps_NR==null)?0:Imps_NR.size();
    }
    public int getImpsTrainingCount() {
        return (ImpsTraining==null)?0:ImpsTraining.size();
    }
    public int getFamiliasCount() {
        return (Familias==null)?0:Familias.size();
    }
    public int getFamiliasTrainingCount() {
    	return (FamiliasTraining==null)?0:FamiliasTraining.size();
    }
    public int getVendedoresCount() {
        return (Vendedores==null)?0:Vendedores.size();
    }
	public int getVendedoresTrainingCount() {
		return (VendedoresTraining==null)?0:VendedoresTraining.size();
	}
	public int getCabecerasCount() {
        return (Cabs==null)?0:Cabs.size();
    }
    public int getTicketsDescartadosCount() {
        return (TDescartados==null)?0:TDescartados.size();
    }
    public int getLineasDescartadasCount() {
        return (LDescartadas==null)?0:LDescartadas.size();
    }
    public int getTicketsDescartadosTrainingCount() {
        return (TDescartadosTraining==null)?0:TDescartadosTraining.size();
    }
    public int getLineasDescartadasTrainingCount() {
        return (LDescartadasTraining==null)?0:LDescartadasTraining.size();
    }
	public int getPagosCount() {
		return (Pagos==null)?0:Pagos.size();
	}
	public int getIngresosCount() {
		return (Ingresos==null)?0:Ingresos.size();
	}
	public int getPagosTrainingCount() {
		return (PagosTraining==null)?0:PagosTraining.size();
	}
	public int getIngresosTrainingCount() {
		return (IngresosTraining==null)?0:IngresosTraining.size();
	}
	public int getDescuentosCount() {
		return (Descuentos==null)?0:Descuentos.size();
	}
	public int getDescuentosTrainingCount() {
		return (DescuentosTraining==null)?0:DescuentosTraining.size();
	}
    public int getTerminalesCount() {
        return (Terminales==null)?0:Terminales.size();
    }

	/**
	 * The one-String constructor ignores its argument, so every ZDtoData starts with a null code
	 * and zero units and amount.
	 */
	public class ZDtoData {
		public String codigo_descuento=null;
		public String nombre_descuento=null;
		public Double unidades_descuento=(double)0;
		public Double importe_descuento=(double)0;
		public ZDtoData() {}
		public ZDtoData(String value) {}
	}

	/**
	 * Entries are matched on codigoEntidad by the *IfExist methods; the String constructor stores
	 * nothing.
	 */
	public class ZSaleDetailData {
		public String codigoEntidad=null;
		public String nombreEntidad=null;
		public Double unidades=(double)0;
		public Double importe=(double)0;
		public ZSaleDetailData() {}
		public ZSaleDetailData(String value) {}
	}

	/**
	 * Only the three-argument constructor sets the key fields tipo, serie and caja; the other two
	 * leave every field at its default.
	 */
	public class ZRangosData {
		public String tipo=null;
		public String serie=null;
		public String caja=null;
		public String defecha=null;
		public String afecha=null;
		public String defechafield=null;
		public String afechafield=null;
		public String denumero=null;
		public String anumero=null;
		public Double numtickets=(double)0;
		public Double imptickets=(double)0;
		public ZRangosData() {}
		public ZRangosData(String tipo, String serie, String caja) {
			this.serie=serie;
			this.caja=caja;
			this.tipo=tipo;
		}
		public ZRangosData(String value) {}
	}

	/**
	 * The Get* lookups match on codigo; medio_pago is not used for matching, and the String
	 * constructor sets neither.
	 */
	public class ZEntData {
		public String codigo=null;
		public String medio_pago=null;
		public Double importe=(double)0;
		public Double unidades=(double)0;
		public ZEntData() {}
		public ZEntData(String value) {}
	}

	/**
	 * Keyed by tramo in GetTramo and GetTramoTraining.
	 */
	public class ZTramData {
		public String tramo=null;
		public Double unidades=(double)0;
		public Double importe=(double)0;
		public ZTramData() {}
		public ZTramData(String value) {}
	}

	public class ZArtData {
		public String codigo=null;
		public String articulo=null;
		public Double unidades=(double)0;
		public Double importe=(double)0;
		public ZArtData() {}
		public ZArtData(String value) {}
	}

	public class ZFamData {
		public String codigo=null;
		public String familia=null;
		public Double unidades=(double)0;
		public Double importe=(double)0;
		public ZFamData() {}
		public ZFamData(String value) {}
	}

	/**
	 * Per-seller breakdown with its own payment, tip, fee, cash-discount, range, clock-in/out and
	 * discount lists, using the same Add and Get patterns as ZData.
	 */
	public class ZVenData {
		public String codigovendedor=null;
		public String vendedor=null;
		public Double importe=(double)0;
		public Double tickets=(double)0;
		public ArrayList<ZEntData> Medios,Tips,Fees,CashDiscounts;
		public Double ticketsdescartados=(double)0;
		public Double lineasdescartadas=(double)0;
		public Double ticketsdescartadosimporte=(double)0;
		public Double lineasdescartadasimporte=(double)0;
		/**
		 * These per-seller totals are separate fields, and the seller's Add methods do not update
		 * them.
		 */
		public Double tipammount=(double)0;
		public Double tipunits=(double)0;
		public Double feeamount=(double)0;
		public Double feeunits=(double)0;
		public Double cashdiscountamount=(double)0;
		public Double cashdiscountunits=(double)0;
		public Double aperturasCajon=(double)0;
		/**
		 * Starts as an empty string rather than null, unlike most string fields here.
		 */
		public String insz="";
		public String horasTrabajadasStr=null;
		public Double horasTrabajadas=(double)0;
		public ArrayList<ZRangosData> Rangos;
		public ArrayList<ZWInWOutData> WinWout;
		public Double TOTAL_NUMERO_DESCUENTOS=(double)0;
		public Double TOTAL_IMPORTE_DESCUENTOS=(double)0;
		public ArrayList<ZDtoData> DescuentosVendedor;

		/**
		 * Creates all seven lists, so a seller built this way can be iterated at once.
		 */
		public ZVenData() {
			Medios=new ArrayList<ZEntData>();
			Tips=new ArrayList<ZEntData>();
			Fees=new ArrayList<ZEntData>();
			CashDiscounts=new ArrayList<ZEntData>();
			Rangos=new ArrayList<ZRangosData>();
			WinWout=new ArrayList<ZWInWOutData>();
			DescuentosVendedor=new ArrayList<ZDtoData>();
		}

		// lists are left null with this constructor
		public ZVenData(String value) {}

		/**
		 * The null check matters here because ZVenData(String) leaves every list null.
		 */
		public void AddCashDiscounts(ZEntData m) {
			if (CashDiscounts==null)
				CashDiscounts=new ArrayList<ZEntData>();
			CashDiscounts.add(m);
		}

		public ZDtoData AddDescuentos(ZDtoData m) {
			if (DescuentosVendedor==null)
				DescuentosVendedor=new ArrayList<ZDtoData>();
			DescuentosVendedor.add(m);
			return m;
		}

		/**
		 * Find-or-append on the seller's DescuentosVendedor keyed by codigo_descuento; it returns
		 * as soon as it finds a match, and a newly appended entry has a null code that the caller
		 * must set.
		 */
		public ZDtoData AddDescuentosPorDescuento(String codigo_descuento) {
			if (DescuentosVendedor==null)
				DescuentosVendedor=new ArrayList<ZDtoData>();

			for (ZDtoData mAux:DescuentosVendedor)
				if (pBasics.isEquals(mAux.codigo_descuento,codigo_descuento)) {
					return mAux;
				}

			return AddDescuentos(new ZDtoData());
		}

		public void AddFees(ZEntData m) {
			if (Fees==null)
				Fees=new ArrayList<ZEntData>();
			Fees.add(m);
		}

		public void AddMedios(ZEntData m) {
			if (Medios==null)
				Medios=new ArrayList<ZEntData>();
			Medios.add(m);
		}

		public ZRangosData AddRangos(ZRangosData m) {
			if (Rangos==null)
				Rangos=new ArrayList<ZRangosData>();
			Rangos.add(m);
			return m;
		}

		public void AddTips(ZEntData m) {
			if (Tips==null)
				Tips=new ArrayList<ZEntData>();
			Tips.add(m);
		}

		public void CashDiscountsEnt(String medio_pago) {
			AddCashDiscounts(new ZEntData(medio_pago));
		}

		/**
		 * Same (serie, caja, tipo) find-or-append as ZData.CreateRangosPorSerieCaja, but on this
		 * seller's Rangos list. For example, (false,"S1","C2") appends a range with tipo "N" once,
		 * and later identical calls return it. A null is_automatic throws NullPointerException on
		 * unboxing.
		 */
		public ZRangosData CreateRangosPorSerieCaja(Boolean is_automatic, String serie, String caja) {
			if (Rangos==null)
				Rangos=new ArrayList<ZRangosData>();

			String tipo;
			if (is_automatic==false)
				tipo="N";
			else
				tipo="A";

			for (ZRangosData rangosData:Rangos) {
				if (pBasics.isEquals(rangosData.serie, serie) && pBasics.isEquals(rangosData.caja, caja)
						&& pBasics.isEquals(rangosData.tipo, tipo)) {
					return rangosData;
				}
			}

			return AddRangos(new ZRangosData(tipo, serie, caja));
		}

		public void FeesEnt(String medio_pago) {
			AddFees(new ZEntData(medio_pago));
		}

		/**
		 * Seller-level lookups return the first match by codigo, or null when the list is null, as
		 * happens after ZVenData(String).
		 */
		public ZEntData GetCashDiscount(String codigo_cashdiscount)
		{
			if (CashDiscounts!=null)
				for (ZEntData mAux:CashDiscounts)
				{
					if (pBasics.isEquals(mAux.codigo,codigo_cashdiscount))
					{
						return mAux;
					}
				}
			return null;
		}

		public ZEntData GetFee(String codigo_fee)
		{
			if (Fees!=null)
				for (ZEntData mAux:Fees)
				{
					if (pBasics.isEquals(mAux.codigo,codigo_fee))
					{
						return mAux;
					}
				}
			return null;
		}

		public ZEntData GetMedio(String codigo_medio)
		{
			if (Medios!=null)
				for (ZEntData mAux:Medios)
				{
					if (pBasics.isEquals(mAux.codigo,codigo_medio))
					{
						return mAux;
					}
				}
			return null;
		}

		public ZEntData GetTip(String codigo_tip)
		{
			if (Tips!=null)
				for (ZEntData mAux:Tips)
				{
					if (pBasics.isEquals(mAux.codigo,codigo_tip))
					{
						return mAux;
					}
				}
			return null;
		}

		public void MediosEnt(String medio_pago) {
			AddMedios(new ZEntData(medio_pago));
		}

		public void TipsEnt(String medio_pago) {
			AddTips(new ZEntData(medio_pago));
		}

		/**
		 * Report 0 for lists left null by ZVenData(String).
		 */
		public int getCashDiscountsCount() {
			return (CashDiscounts==null)?0:CashDiscounts.size();
		}
		public int getFeesCount() {
			return (Fees==null)?0:Fees.size();
		}
		public int getMediosCount() {
			return (Medios==null)?0:Medios.size();
		}
		public int getTipsCount() {
			return (Tips==null)?0:Tips.size();
		}
	}

	/**
	 * porcentaje is kept as text while the base and tax amounts are Double; nombre_impuesto and
	 * letra_impuesto default to an empty string, not null.
	 */
	public class ZImpData {
		public String codigo_impuesto=null;
		public Double base_imponible=(double)0;
		public String porcentaje=null;
		public Double cuota_impuesto=(double)0;
		public String nombre_impuesto="";
		public String letra_impuesto="";
		public ZImpData() {}
		public ZImpData(String value) {}
	}

	/**
	 * Unlike most String constructors in this class, this one stores its value.
	 */
	public class ZCabData {
		public String texto=null;
		public ZCabData() {}
		public ZCabData(String value) {
			texto=value;
		}
	}

	public class ZWInWOutData {
		public String fecha=null;
		public String hora=null;
		public String fechafield=null;
		public String tipo=null;
		public ZWInWOutData() {}
		public ZWInWOutData(String value) {}
	}

	/**
	 * Declares no constructor, so only the default no-argument one exists; every field starts
	 * null, and is_server, a primitive, starts false.
	 */
	public class ZTerminalesData {
		public String caja=null;
		public String descripcion=null;
		public String estado=null;
		public String serialnumber=null;
		public String ubicacion=null;
		public String manufacturer=null;
		public String product=null;
		public String model=null;
		public String os_kind=null;
		public String os_version=null;
		public String li_kind=null;
		public String li_license=null;
		public String li_persistence=null;
		public String li_connection=null;
		public String sw_version=null;
		public String sw_build=null;
		public String appCode=null;
		public String appFlavourCode=null;
		public String manufacturerCode=null;
		public String modelCode=null;
		public String terminalID=null;
		public String licenseExpiration=null;
		public boolean is_server=false;
		public String hwid=null;
	}

	/**
	 * Same shape as ZIngresosData; the String constructor stores nothing.
	 */
	public class ZPagosData {
		public String fecha=null;
		public String fechafield=null;
		public String concepto=null;
		public String mediopago=null;
		public String codigo_mediopago=null;
		public Double total=(double)0;
		public ZPagosData() {}
		public ZPagosData(String value) {}
	}

	public class ZIngresosData {
		public String fecha=null;
		public String fechafield=null;
		public String concepto=null;
		public String mediopago=null;
		public String codigo_mediopago=null;
		public Double total=(double)0;
		public ZIngresosData() {}
		public ZIngresosData(String value) {}
	}

	/**
	 * One discarded ticket line; the String constructor leaves every field at its default.
	 */
	public class ZLineaDescartadaData {
		public String caja=null;
		public String ticket=null;
		public String usuario=null;
		public String fecha=null;
		public String fechafield=null;
		public String articulo=null;
		public Double unidades=(double)0;
		public Double total=(double)0;
		public ZLineaDescartadaData() {}
		public ZLineaDescartadaData(String value) {}
	}

	/**
	 * One discarded ticket, with the same fields as a discarded line minus the article and units.
	 */
	public class ZTicketDescartadoData {
		public String caja=null;
		public String ticket=null;
		public String usuario=null;
		public String fecha=null;
		public String fechafield=null;
		public Double total=(double)0;
		public ZTicketDescartadoData() {}
		public ZTicketDescartadoData(String value) {}
	}
}
