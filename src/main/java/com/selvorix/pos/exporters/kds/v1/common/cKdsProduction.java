/*
 * Turns a POS ticket into a KDS production order and sends it either as a new order or as a change
 * merged with the copy the KDS already holds. processOrder builds the order from the ticket and
 * hands it to an OrderSyncThread, which fills the routing groups, fetches the existing order and
 * calls back into postNewOrder or mergeAndPostOrder. Merging pairs lines by LineId, and
 * buildProductionOrder keeps those ids stable by writing a generated id back into the ticket line.
 * The class has no fields, so the fresh instance per ticket that syncOrderWithFactoryKDS creates
 * behaves the same as a shared one.
 */
package com.selvorix.pos.exporters.kds.v1.common;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.components.forms.inoutToast;
import com.selvorix.pos.commons.persistence.cPersistTiposServicio;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.cTranslations;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.persistence.sdTicketLine;
import com.selvorix.pos.commons.persistence.sdTicketLineModifier;
import com.selvorix.pos.exporters.kds.v1.restful.cRestfulBase;
import com.selvorix.pos.exporters.kds.v1.restful.cRestfulProductionModify;
import com.selvorix.pos.exporters.kds.v1.restful.cRestfulProductionNew;
import com.selvorix.pos.exporters.kds.v1.structs.cGenericMultilanguage;
import com.selvorix.pos.exporters.kds.v1.structs.cProductionOrder;
import com.selvorix.pos.exporters.kds.v1.structs.cProductionOrderLinea;
import com.selvorix.pos.exporters.kds.v1.structs.cProductionOrderLineaGrupoModificador;
import com.selvorix.pos.exporters.kds.v1.structs.cProductionOrderLineaGrupoProduccion;
import com.selvorix.pos.exporters.kds.v1.structs.cProductionOrderLineaGrupoSuplemento;

import java.util.ArrayList;
import java.util.UUID;

public class cKdsProduction {

	public cKdsProduction() {

	}

	/**
	 * Static entry that posts the order as new without asking the KDS for an existing copy first.
	 */
	public static void sendNewOrder(cKdsProduction kds, cProductionOrder production) {

		kds.postNewOrder(production);

	}

	/**
	 * Static entry for a caller that already holds both versions; mergeAndPostOrder empties the
	 * line arrays of both arguments as it merges them.
	 */
	public static void sendModifiedOrder(cKdsProduction kds, cProductionOrder oldproduction, cProductionOrder newproduction) {

		kds.mergeAndPostOrder(oldproduction, newproduction);

	}

	/**
	 * The argument must be an sdTicket or the cast throws ClassCastException; a null passes the
	 * cast and leads to no order being built.
	 */
	public static void syncOrderWithFactoryKDS(Object Ticket) {
		cKdsProduction kds = new cKdsProduction();

		kds.processOrder((sdTicket)Ticket);
	}

	/**
	 * Returns null for a null ticket. Header fields come from the ticket's cabecera. IdTicket and
	 * CodigoCocina are fixed at 0, each KDS-side timestamp and discard field starts empty, and
	 * preparation state starts at "P". Each ticket line is expanded into one production line per
	 * unit, and lines whose Tipo is "2" are skipped.
	 */
	public final cProductionOrder buildProductionOrder(sdTicket sdT) {

		Integer idTicket = 0;

		if (sdT==null) return null;

		cProductionOrder newproduction = new cProductionOrder();
		newproduction.IdTicket = idTicket;
		newproduction.Caja = sdT.GetCabecera().getCaja();
		newproduction.Numticket = sdT.GetCabecera().getNumticket();
		newproduction.Estado = sdT.GetCabecera().getEstado();
		// A ticket header state of "A" is sent to the KDS as "P"; every other state passes through
		// unchanged.
		if (pBasics.isEquals("A",newproduction.Estado)) newproduction.Estado="P";

		newproduction.Comensales = sdT.GetCabecera().getComensales();
		newproduction.CodigoCocina = idTicket;
		newproduction.NombreCocina = "";
		// TipoVenta is derived from the service type through getOrderTypeCode; for example, a
		// service whose stored type is "O" gives "01".
		newproduction.TipoVenta = getOrderTypeCode(sdT.GetCabecera().getTipoServicio());
		newproduction.TipoServicio = sdT.GetCabecera().getTipoServicio();
		newproduction.Cliente = sdT.GetCabecera().getCliente();
		newproduction.NombreCliente = sdT.GetCabecera().getCliente_Nombre(); 
		newproduction.FechaCreacion = sdT.GetCabecera().getFechaCreacion(); 
		newproduction.FechaModificacion = sdT.GetCabecera().getFechaModificacion(); 
		newproduction.FechaEntrada="";
		newproduction.FechaInicio="";
		newproduction.FechaFinalizacion="";
		newproduction.FechaDescarte="";
		newproduction.MotivoDescarte="";
		newproduction.EstadoPreparacion="P";
		newproduction.UsuarioCreacion = sdT.GetCabecera().getUsuarioCreacion();
		newproduction.UsuarioCreacion_Nombre = sdT.GetCabecera().getUsuarioCreacion_Nombre();
		newproduction.Zona = sdT.GetCabecera().getZona();
		newproduction.ZonaNombre = cTicket.GetNombreZona(sdT.GetCabecera().getZona());
		newproduction.Puesto = sdT.GetCabecera().getPuesto();
		newproduction.PuestoNombre = sdT.GetCabecera().getPuesto_Nombre();
		newproduction.TimeControl = "";
		newproduction.EstadoEntrega = "";

		ArrayList<cProductionOrderLinea> lines = new ArrayList<>();
		// The ticket lines are read, and may get a new id written, while this code holds the
		// ticket's line lock, so code taking the same lock cannot change the list during the loop.
		synchronized (sdT.lineasLockObject) {
			if (sdT.GetLineasTicket()!=null) {
				sdTicketLine sdTL;
				for (sdTicketLine line : sdT.GetLineasTicket()) {
					sdTL = line;
					// A line without an id gets a random UUID stored on the ticket line itself.
					// The next build of the same ticket then produces the same LineIds, so the
					// merge can match them to the lines the KDS already has.
					if(!pBasics.isNotNullAndEmpty(sdTL.getLineaId())) {
						sdTL.setLineaId(UUID.randomUUID().toString());
					}
					// Makes one production line per unit, numbered from 1: a ticket line with id X
					// and 3 units yields LineIds X_1, X_2 and X_3, each carrying the same
					// supplements and modifiers, while zero units yields none.
					for (int i=1; i<=sdTL.getUnidades(); i++) {
						if (!pBasics.isEquals("2", sdTL.getTipo())) {
							cProductionOrderLinea linea = new cProductionOrderLinea();
							linea.CodigoArticulo = sdTL.getCodigoArticulo();
							linea.Estado = sdTL.getEstado();
							linea.EstadoPreparacion = "P";
							linea.FechaCreacion = sdTL.getFechaCreacion();
							linea.FechaDescarte = "";
							linea.FechaEntrada = "";
							linea.FechaInicio = "";
							linea.FechaFinalizacion = "";
							linea.MotivoDescarte = "";
							linea.Linea = sdTL.getLinea();
							linea.Nombre = sdTL.getNombre();
							linea.OrdenPreparacion = sdTL.getOrderCocina();
							linea.UsuarioCreacion = sdTL.getUsuarioCreacion();
							linea.UsuarioCreacion_Nombre = "";
							linea.NombreArticulo = sdTL.getNombreArticulo();
							linea.NombreCocina = sdTL.getTextoCocina();
							linea.TimeControl = "S";
							linea.LineId = sdTL.getLineaId()+"_"+i;
							linea.Tipo = sdTL.getTipo();
							linea.EstadoEntrega = "";

							// Suplementos
							ArrayList<cProductionOrderLineaGrupoSuplemento> suplementos = new ArrayList<>();
							cProductionOrderLineaGrupoSuplemento suplemento;
							if (sdTL.getSuplementos()!=null) {
								for (sdTicketLine suplementLine : sdTL.getSuplementos()) {
									suplemento = new cProductionOrderLineaGrupoSuplemento();
									suplemento.CodigoArticulo = suplementLine.getCodigoArticulo();
									suplemento.Estado = suplementLine.getEstado();
									suplemento.FechaCreacion = suplementLine.getFechaCreacion();
									suplemento.Linea = suplementLine.getLinea();
									suplemento.NombreArticulo = suplementLine.getNombreArticulo();
									suplementos.add(suplemento);
								}
							}
							linea.Suplementos = suplementos.toArray(new cProductionOrderLineaGrupoSuplemento[suplementos.size()]);

							// Modificadores
							ArrayList<cProductionOrderLineaGrupoModificador> mods = new ArrayList<>();
							cProductionOrderLineaGrupoModificador mod;
							if (sdTL.getModificadores()!=null) {
								for (sdTicketLineModifier j : sdTL.getModificadores()) {
									mod = new cProductionOrderLineaGrupoModificador();
									mod.CodigoModificador = j.getCodigoModificador();
									mod.CodigoValor = j.getCodigoModificadorValor();
									ArrayList<cGenericMultilanguage> multilanguajesNombreModificador = new ArrayList<>();
									ArrayList<cGenericMultilanguage> multilanguajesNombreValor = new ArrayList<>();

									cGenericMultilanguage multilanguageNombreModificador;
									cGenericMultilanguage multilanguageNombreValor;
									int languageIso;
									String languageStr;
									// Builds one name entry per language. Position 0 is the
									// default language, and each later position z reads the
									// language list at z-1. With a count of 3, z=0 is the default,
									// z=1 reads list entry 0 and z=2 reads entry 1.
									for (int z = 0; z<cTranslations.GetCount(); z++) {
										// Idiomas
										if (z==0) {
											languageIso = cTranslations.GetDefaultLanguageIso(); // Es el idioma Default
											languageStr = cTranslations.GetStrIsoFromIso(languageIso);
										} else {
											languageIso = cTranslations.GetLanguageIsoAtPos(z-1);
											languageStr = cTranslations.GetStrIsoFromIso(languageIso);
										}

										multilanguageNombreModificador = new cGenericMultilanguage();
										multilanguageNombreValor = new cGenericMultilanguage();

										multilanguageNombreModificador.Idioma = languageStr;
										multilanguageNombreValor.Idioma = languageStr;


										// Obtenemos los textos
										// Si el idioma es el master (0), cogemos el texto de la base de datos
										if (z==0) {
											multilanguageNombreModificador.Texto = cTicket.GetNombreModificador(j.getCodigoModificador());
										} else {
											// Si no, obtenemos la traduccion
											multilanguageNombreModificador.Texto = cTranslations.GetTranslationForClassIso("MODC", j.getCodigoModificador(), languageIso);
										}
										// Valor

										// Si el idioma es el master (0), cogemos el texto de la base de datos
										if (z==0) {
											multilanguageNombreValor.Texto = cTicket.GetNombreModificadorValor(j.getCodigoModificador(), j.getCodigoModificadorValor());
										} else {
											// Si no, obtenemos la traduccion
											multilanguageNombreValor.Texto = cTranslations.GetTranslationForClassIso("MODV", j.getCodigoModificadorValor(), languageIso);
										}

										multilanguajesNombreModificador.add(multilanguageNombreModificador);
										multilanguajesNombreValor.add(multilanguageNombreValor);
									}

									mod.NombreModificador = multilanguajesNombreModificador.toArray(new cGenericMultilanguage[0]);
									mod.NombreValor = multilanguajesNombreValor.toArray(new cGenericMultilanguage[0]);

									mods.add(mod);
								}
							}

							// Notas
							if (pBasics.isNotNullAndEmpty(sdTL.getTextoCocina())) {
								cProductionOrderLineaGrupoModificador modTxt = new cProductionOrderLineaGrupoModificador();

								modTxt.CodigoModificador = "**";
								modTxt.CodigoValor = "**";
								ArrayList<cGenericMultilanguage> multilanguajesNombreModificador = new ArrayList<>();
								ArrayList<cGenericMultilanguage> multilanguajesNombreValor = new ArrayList<>();

								cGenericMultilanguage multilanguageNombreModificador;
								cGenericMultilanguage multilanguageNombreValor;
								int languageIso;
								String languageStr;
								for (int z = 0; z<cTranslations.GetCount(); z++) {
									if (z==0) {
										languageIso = cTranslations.GetDefaultLanguageIso(); // Es el idioma Default
										languageStr = cTranslations.GetStrIsoFromIso(languageIso);
									} else {
										languageIso = cTranslations.GetLanguageIsoAtPos(z-1);
										languageStr = cTranslations.GetStrIsoFromIso(languageIso);
									}

									multilanguageNombreModificador = new cGenericMultilanguage();
									multilanguageNombreValor = new cGenericMultilanguage();

									multilanguageNombreModificador.Idioma = languageStr;
									multilanguageNombreValor.Idioma = languageStr;

									if (i==0) {
										multilanguageNombreModificador.Texto = psCommon.INSTANCE.getMasterLanguageString("TEXTO_LIBRE", languageIso);
									} else {
										multilanguageNombreModificador.Texto = psCommon.INSTANCE.getMasterLanguageString("TEXTO_LIBRE", languageIso);
									}
									// Valor
									if (i==0) {
										multilanguageNombreValor.Texto = sdTL.getTextoCocina();
									} else {
										multilanguageNombreValor.Texto = sdTL.getTextoCocina();
									}

									multilanguajesNombreModificador.add(multilanguageNombreModificador);
									multilanguajesNombreValor.add(multilanguageNombreValor);
								}

								modTxt.NombreModificador = multilanguajesNombreModificador.toArray(new cGenericMultilanguage[0]);
								modTxt.NombreValor = multilanguajesNombreValor.toArray(new cGenericMultilanguage[0]);

								mods.add(modTxt);
							}

							// Real modifiers come first, so a note, when present, is the last
							// element of this array.
							linea.Modificadores = mods.toArray(new cProductionOrderLineaGrupoModificador[0]);
							
							lines.add(linea);

						}
					}
				}
			}
		}

		cProductionOrderLinea[] TicketLineas = lines.toArray(new cProductionOrderLinea[0]);
		
		// GrupoProduccion is left unset here; OrderSyncThread fills it before the order is sent.
		newproduction.TicketLineas = TicketLineas;
		

		return newproduction;
	}

	/**
	 * Removes every line whose LineId equals Id by replacing the order's TicketLineas array. The
	 * index advances only when nothing was removed, because a removal shifts the next line into
	 * slot i. For ids [a, b, b, c] and Id b, i stays at 1 for two removals and the order ends as
	 * [a, c]. A null or empty order is left as it is.
	 */
	public final void removeLinesById(cProductionOrder production, String Id) {
		if (production==null) return;
		if (production.TicketLineas==null) return;
		if (production.TicketLineas.length==0) return;
		int i = 0;
		do {
			if (i>=production.TicketLineas.length) return;
			if (pBasics.isEquals(Id, production.TicketLineas[i].LineId)) {
				production.TicketLineas = this.removeElement(production.TicketLineas, i);
				continue;
			}
			i++;
		} while (true);
	}

	/**
	 * The sync runs on a separate thread, so the caller returns before any KDS request is made.
	 */
	public final void startOrderThread(cProductionOrder neworder) {
		OrderSyncThread oT = new OrderSyncThread(this,neworder);
		oT.start();
	}

	/**
	 * Sends the order as a new KDS order. Only an Error result is reported, as a long toast;
	 * success and any other status stay silent.
	 */
	public final void postNewOrder(cProductionOrder neworder) {
		cRestfulBase rB = new cRestfulProductionNew(neworder);
		rB.setRequestCallback(new cRestfulBase.RequestCallback() {

			@Override
			public void onStep(String text) {								
			}

			@Override
			public void onFinished(cRestfulBase.RequestResultStatus status, Object object) {
				if (status == cRestfulBase.RequestResultStatus.Error) {
					inoutToast.ShowErrorLongToast(cComponentsCommon.INSTANCE.getMasterLanguageString("FACTORYKDS_NOT_LOCATED"));
				}
			}
		});
		rB.Run();
	}

	/**
	 * Header identity, customer, location and service fields come from NewOrder. IdTicket and the
	 * preparation timestamps, states and discard reason come from OldOrder, which
	 * OrderFetchCallback passes as the order returned by the KDS, so work already recorded on the
	 * kitchen side is kept. Both arguments are consumed, because their line arrays shrink as each
	 * id is merged.
	 */
	public final void mergeAndPostOrder(cProductionOrder OldOrder, cProductionOrder NewOrder) {

		cProductionOrder mergedOrder = new cProductionOrder();

		mergedOrder.IdTicket = OldOrder.IdTicket;
		mergedOrder.Caja = NewOrder.Caja;
		mergedOrder.Numticket = NewOrder.Numticket;
		mergedOrder.Estado = NewOrder.Estado;
		mergedOrder.Comensales = NewOrder.Comensales;
		mergedOrder.CodigoCocina = NewOrder.CodigoCocina;
		mergedOrder.NombreCocina = "";
		mergedOrder.TipoVenta = NewOrder.TipoVenta; 
		mergedOrder.TipoServicio = NewOrder.TipoServicio;
		mergedOrder.Cliente = NewOrder.Cliente;
		mergedOrder.NombreCliente = NewOrder.NombreCliente; 
		mergedOrder.FechaCreacion = NewOrder.FechaCreacion; 
		mergedOrder.FechaModificacion = NewOrder.FechaModificacion; 
		mergedOrder.FechaEntrada = OldOrder.FechaEntrada; 
		mergedOrder.FechaInicio = OldOrder.FechaInicio;
		mergedOrder.FechaFinalizacion = OldOrder.FechaFinalizacion;
		mergedOrder.FechaDescarte = OldOrder.FechaDescarte;
		mergedOrder.MotivoDescarte = OldOrder.MotivoDescarte;
		mergedOrder.EstadoPreparacion = OldOrder.EstadoPreparacion; 
		mergedOrder.UsuarioCreacion = NewOrder.UsuarioCreacion; 
		mergedOrder.UsuarioCreacion_Nombre = NewOrder.UsuarioCreacion_Nombre; 
		mergedOrder.Zona = NewOrder.Zona; 
		mergedOrder.ZonaNombre = NewOrder.ZonaNombre; 
		mergedOrder.Puesto = NewOrder.Puesto;
		mergedOrder.PuestoNombre = NewOrder.PuestoNombre; 
		mergedOrder.TimeControl = OldOrder.TimeControl; 
		mergedOrder.EstadoEntrega = OldOrder.EstadoEntrega;

		// The first pass walks ids in OldOrder's order. Every line of a merged id is removed from
		// both orders, so the next first id is always a new one, and the loop ends once OldOrder
		// has no lines.
		ArrayList<cProductionOrderLinea> unifiedOrderLines = new ArrayList<>();
		String idLine = getFirstLineId(OldOrder);

		while (idLine!=null) {
			cProductionOrderLinea[] Old = getLinesById(OldOrder, idLine);
			cProductionOrderLinea[] New = getLinesById(NewOrder, idLine);

			cProductionOrderLinea[] lineas = mergeLines(Old, New);

			if (lineas!=null) {
				if (lineas.length>0) {
					for (int i=0; i<lineas.length; i++) {
						unifiedOrderLines.add(lineas[i]);
					}
				}
			}

			removeLinesById(OldOrder, idLine);
			removeLinesById(NewOrder, idLine);

			idLine = getFirstLineId(OldOrder);
		}

		// The second pass handles ids found only in NewOrder. OldOrder is already empty, so
		// mergeLines returns plain copies of the new lines.
		idLine = getFirstLineId(NewOrder);
		while (idLine!=null) {
			cProductionOrderLinea[] Old = getLinesById(OldOrder, idLine);
			cProductionOrderLinea[] New = getLinesById(NewOrder, idLine);


			cProductionOrderLinea[] lineas = mergeLines(Old, New);

			if (lineas!=null) {
				if (lineas.length>0) {
					for (int i=0; i<lineas.length; i++) {
						unifiedOrderLines.add(lineas[i]);
					}
				}
			}

			removeLinesById(OldOrder, idLine);
			removeLinesById(NewOrder, idLine);

			idLine = getFirstLineId(NewOrder);
		}

		mergedOrder.TicketLineas = unifiedOrderLines.toArray(new cProductionOrderLinea[unifiedOrderLines.size()]);

		// The merged order goes out as a modification, and an Error result shows the same long
		// toast as a failed new order.
		cRestfulBase rB = new cRestfulProductionModify(mergedOrder);
		rB.setRequestCallback(new cRestfulBase.RequestCallback() {

			@Override
			public void onStep(String text) {								
			}

			@Override
			public void onFinished(cRestfulBase.RequestResultStatus status, Object object) {
				if (status == cRestfulBase.RequestResultStatus.Error) {
					inoutToast.ShowErrorLongToast(cComponentsCommon.INSTANCE.getMasterLanguageString("FACTORYKDS_NOT_LOCATED"));
				}
			}
		});
		rB.Run();

	}

	/**
	 * Copies a line's scalar fields and rebuilds its modifier, supplement and production-group
	 * arrays with new element objects, turning a null array into an empty one. The multilanguage
	 * name arrays inside each modifier are shared with the source, not copied.
	 */
	public final cProductionOrderLinea copyLine(cProductionOrderLinea cProductionOrderLinea) {
		cProductionOrderLinea rs = new cProductionOrderLinea();
		rs.LineId = cProductionOrderLinea.LineId;
		rs.Linea = cProductionOrderLinea.Linea;
		rs.OrdenPreparacion = cProductionOrderLinea.OrdenPreparacion;
		rs.TimeControl = cProductionOrderLinea.TimeControl;
		rs.NombreCocina = cProductionOrderLinea.NombreCocina;
		rs.NombreArticulo = cProductionOrderLinea.NombreArticulo;
		rs.UsuarioCreacion_Nombre = cProductionOrderLinea.UsuarioCreacion_Nombre;
		rs.MotivoDescarte = cProductionOrderLinea.MotivoDescarte;
		rs.FechaFinalizacion = cProductionOrderLinea.FechaFinalizacion;
		rs.FechaInicio = cProductionOrderLinea.FechaInicio;
		rs.FechaEntrada = cProductionOrderLinea.FechaEntrada;
		rs.FechaDescarte = cProductionOrderLinea.FechaDescarte;
		rs.FechaCreacion = cProductionOrderLinea.FechaCreacion;
		rs.EstadoPreparacion = cProductionOrderLinea.EstadoPreparacion;
		rs.CodigoArticulo = cProductionOrderLinea.CodigoArticulo;
		rs.IdTicketLine = cProductionOrderLinea.IdTicketLine;
		rs.Tipo = cProductionOrderLinea.Tipo;
		rs.Estado = cProductionOrderLinea.Estado;
		rs.Nombre = cProductionOrderLinea.Nombre;
		rs.UsuarioCreacion = cProductionOrderLinea.UsuarioCreacion;
		rs.EstadoEntrega = cProductionOrderLinea.EstadoEntrega;
		
		//array de mis modificadores
		ArrayList<cProductionOrderLineaGrupoModificador> modificadoresCopia = new ArrayList<>();
		if (cProductionOrderLinea.Modificadores!=null) {
			if (cProductionOrderLinea.Modificadores.length>0) {
				//por si hay mas de uno
				for (cProductionOrderLineaGrupoModificador modificador : cProductionOrderLinea.Modificadores) {
					cProductionOrderLineaGrupoModificador modificadorCopia = new cProductionOrderLineaGrupoModificador();
					modificadorCopia.NombreValor = modificador.NombreValor;
					modificadorCopia.NombreModificador = modificador.NombreModificador;
					modificadorCopia.CodigoValor = modificador.CodigoValor;
					modificadorCopia.CodigoModificador = modificador.CodigoModificador;
					modificadoresCopia.add(modificadorCopia);
				}
			}
		}
		rs.Modificadores = modificadoresCopia.toArray(new cProductionOrderLineaGrupoModificador[modificadoresCopia.size()]);
		
		//si hay suplemento
		ArrayList<cProductionOrderLineaGrupoSuplemento> suplmentosCopia = new ArrayList<>();
		if (cProductionOrderLinea.Suplementos!=null) {
			if (cProductionOrderLinea.Suplementos.length>0) {
				// Añadir los suplementos
				for (cProductionOrderLineaGrupoSuplemento suplemento : cProductionOrderLinea.Suplementos) {
					cProductionOrderLineaGrupoSuplemento suplementoCopia = new cProductionOrderLineaGrupoSuplemento();
					suplementoCopia.NombreArticulo = suplemento.NombreArticulo;
					suplementoCopia.Linea = suplemento.Linea;
					suplementoCopia.FechaCreacion = suplemento.FechaCreacion;
					suplementoCopia.Estado = suplemento.Estado;
					suplementoCopia.CodigoArticulo = suplemento.CodigoArticulo;
					suplmentosCopia.add(suplementoCopia);
				}
			}
		}
		rs.Suplementos = suplmentosCopia.toArray(new cProductionOrderLineaGrupoSuplemento[suplmentosCopia.size()]);
		
		//grupos produccion
		ArrayList<cProductionOrderLineaGrupoProduccion> grupoProdCopia = new ArrayList<>();
		if (cProductionOrderLinea.GrupoProduccion != null) {
			if (cProductionOrderLinea.GrupoProduccion.length > 0) {				
				for (cProductionOrderLineaGrupoProduccion grupoProducc : cProductionOrderLinea.GrupoProduccion) {
					cProductionOrderLineaGrupoProduccion grupoProdCopiaI = new cProductionOrderLineaGrupoProduccion();
					grupoProdCopiaI.Enabled = grupoProducc.Enabled;
					grupoProdCopiaI.Grupo = grupoProducc.Grupo;
					grupoProdCopia.add(grupoProdCopiaI);
				}
			}
		}
		rs.GrupoProduccion = grupoProdCopia.toArray(new cProductionOrderLineaGrupoProduccion[grupoProdCopia.size()]);
		
		return rs;
	}

	/**
	 * Sets one line's result. With only a new line, the result is a copy of it. With only an old
	 * line, it is a copy with Estado "D". With both, it is the old copy, keeping its kitchen
	 * progress, with the new line's Estado.
	 */
	public final cProductionOrderLinea mergeLine(cProductionOrderLinea oldOrderLine, cProductionOrderLinea newOrderLine) {

		cProductionOrderLinea rs;

		if (oldOrderLine==null) {
			rs = copyLine(newOrderLine);
			return rs;
		} else {
			if (newOrderLine==null) {
				rs = copyLine(oldOrderLine);
				rs.Estado = "D"; // la linea ya no está en el pedido nuevo
				return rs;
			} else {
				rs = copyLine(oldOrderLine);
				rs.Estado = newOrderLine.Estado;
				return rs;
			}
		}
	}

	/**
	 * Pairs same-id lines by position: old line k is merged with the first remaining new line,
	 * which is then dropped. With 3 old and 1 new, the first result takes the new Estado and the
	 * other two get "D". With 1 old and 2 new, one pair is merged and the second new line is
	 * appended as a copy.
	 */
	public final cProductionOrderLinea[] mergeLines(cProductionOrderLinea[] oldOrderLine, cProductionOrderLinea[] newOrderLine) {
		ArrayList<cProductionOrderLinea> lineas = new ArrayList<>();

		if (oldOrderLine!=null) {
			for (int o = 0 ; o<oldOrderLine.length; o++) {

				cProductionOrderLinea oLinea = oldOrderLine[o];

				cProductionOrderLinea linea =  null;

				if(newOrderLine!=null){
					if (newOrderLine.length > 0) {
						linea = newOrderLine[0];
					}
				}

				lineas.add(mergeLine(oLinea,linea));

				if (linea!=null) {					
					if (newOrderLine != null) {
						newOrderLine = removeElement(newOrderLine, 0);						
					}
				}
			}

		}
		if (newOrderLine!=null) {
			for(int a=0; a<newOrderLine.length; a++)
			{
				lineas.add(copyLine(newOrderLine[a]));
			}
		}

		cProductionOrderLinea[] rs = lineas.toArray(new cProductionOrderLinea[lineas.size()]);

		return rs;
	}

	/**
	 * Returns copies of every line with the given id, or an empty array when the order is null,
	 * has no lines or has no match; the order itself is not changed.
	 */
	public final cProductionOrderLinea[] getLinesById(cProductionOrder order, String idLine) {
		//si la orden no existe o esta vacia
		ArrayList<cProductionOrderLinea> l = new ArrayList<>();

		if(order != null)
		{		
			//si no tiene lineas
			if( order.TicketLineas != null) 
			{
				if( order.TicketLineas.length != 0)
				{			
					for(int i = 0; i< order.TicketLineas.length; i++)
					{
						cProductionOrderLinea linea = order.TicketLineas[i];

						if(pBasics.isEquals(idLine, linea.LineId))
						{
							l.add(copyLine(linea));
						}					
					}
				}
			}
		}

		cProductionOrderLinea[] rs = l.toArray(new cProductionOrderLinea[l.size()]);

		return rs;
	}

	/**
	 * Returns a new array one shorter, without the element at deleteAt. Input must be non-empty
	 * and deleteAt a valid index for the result to be filled exactly.
	 */
	public cProductionOrderLinea[] removeElement(cProductionOrderLinea[] input, int deleteAt) {
		cProductionOrderLinea[] result = new cProductionOrderLinea[input.length-1];

		int j = 0;
		for (int i=0; i<input.length; i++) {
			if (i != deleteAt) {
				result[j++] = input[i];
			}
		}

		return result;
	}

	/**
	 * Returns null when the order or its lines are null or empty, and the merge loops stop on that
	 * null.
	 */
	public final String getFirstLineId(cProductionOrder order) {
		if (order==null) return null;
		if (order.TicketLineas==null) return null;
		if (order.TicketLineas.length==0) return null;
		return order.TicketLineas[0].LineId;
	}

	/**
	 * Maps the stored type of a service to a two-digit code: "C" and "D" give "02", "O" gives
	 * "01", and a null or any other type gives "00".
	 */
	public final String getOrderTypeCode(String tiposervicio) {
		String tipo = cPersistTiposServicio.GetTipoServicioTipo(tiposervicio);

		if (tipo==null) return "00";

		switch (tipo) {
			case "C":
				return "02";
			case "D":
				return "02";
			case "O":
				return "01";
			default:
				return "00";
		}
	}

	/**
	 * A null ticket builds no order, so no thread is started.
	 */
	public void processOrder(sdTicket ticket) {
		cProductionOrder cPo = buildProductionOrder(ticket);
		if (cPo!=null) startOrderThread(cPo);
	}

}
