/*
 * Runs on its own thread to route each order line to kitchen monitors, then asks the KDS whether
 * it already holds an order with the same till and ticket number. Each line's article code is
 * mapped to a production group and then to a list of monitors, and those monitors become the
 * line's enabled production groups. The GET request gets an OrderFetchCallback built on this
 * thread, which reads production and order back from it to merge or post.
 */
package com.selvorix.pos.exporters.kds.v1.common;

import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.exporters.kds.v1.restful.cRestfulBase;
import com.selvorix.pos.exporters.kds.v1.restful.cRestfulProductionGet;
import com.selvorix.pos.exporters.kds.v1.structs.cProductionOrder;
import com.selvorix.pos.exporters.kds.v1.structs.cProductionOrderLinea;
import com.selvorix.pos.exporters.kds.v1.structs.cProductionOrderLineaGrupoProduccion;

import java.util.ArrayList;

public class OrderSyncThread extends Thread {

	public final cKdsProduction production;
	public final cProductionOrder order;

	public OrderSyncThread(final cKdsProduction production, final cProductionOrder order) {
		this.production = production;
		this.order = order;
	}

	@Override
	public void run() {
		if (this.order!=null) {
			if (this.order.TicketLineas!=null) {
				ArrayList<String> monitores;
				for (cProductionOrderLinea orderLine : this.order.TicketLineas) {
					monitores = cTicket.GetMonitorCocina(cTicket.GetGrupoProduccion(orderLine.CodigoArticulo));
					ArrayList<cProductionOrderLineaGrupoProduccion> gP = new ArrayList<>();
					if(monitores!=null)
					{
						for(String monitor: monitores)
						{
							cProductionOrderLineaGrupoProduccion g = new cProductionOrderLineaGrupoProduccion();
							g.Grupo = monitor;
							g.Enabled = "true";
							gP.add(g);
						}
					}
					
					// When the lookup gives a null monitor list, the line still gets an empty,
					// non-null GrupoProduccion array.
					orderLine.GrupoProduccion = gP.toArray(new cProductionOrderLineaGrupoProduccion[0]);					
				}
			}

			cRestfulBase rB = new cRestfulProductionGet(this.order.Caja, String.valueOf(this.order.Numticket));
			rB.setRequestCallback(new OrderFetchCallback(this));
			rB.Run();
		}
	}
}
