/*
 * Keeps a shared, lazily loaded list of order definitions read from the tm_Orders table, and
 * builds per-ticket lists of order codes that still have units to send. Most lookups call
 * Initialize when the static list is null, which swaps in a new list and refills it through Fill;
 * getCode and getOrderByPosition do not, so they need an earlier load. Display names are resolved
 * at load time through translationLanguage, so getOrders(int) reloads when the language changes.
 * Pending-order lists belong to the caller, and addPendingOrder keeps them free of duplicate
 * codes.
 */
package com.selvorix.pos.commons.persistence;

import com.selvorix.base.common.advCursor;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.data.AdvCursorHelper;
import com.selvorix.base.data.database.fpGenericDataSource;

import java.util.ArrayList;
import java.util.Objects;

public class cPersistOrder {

	/**
	 * One loaded tm_Orders row: nombre may hold a translated name, and color is either the stored
	 * Color or a value derived from orden.
	 */
	public static class cOrder {
		public String codigo;
		public String nombre;
		public String nombrecorto;
		public int orden;
		public int color;
		public boolean isSentOnDemand;
		public boolean isServeDishes;
	}

	/**
	 * Entry in a caller-owned pending list; isSentOnDemand is copied from the loaded order when
	 * the entry is created and is not refreshed afterwards.
	 */
	public static class cPendingOrder {
		public String code;
		public boolean isSentOnDemand;

	}


	/**
	 * Kept in Orden sort order. Initialize replaces the list object instead of clearing it, so
	 * lists handed out earlier keep their old contents.
	 */
	public static ArrayList<cOrder> orders;
	/**
	 * Language passed to the translation lookup during Fill; -1 keeps the stored Nombre.
	 */
	public static int translationLanguage=-1;

	/**
	 * Clears the current list in place and reloads every row from the "main" connection, sorted by
	 * Orden. When the data source yields no cursor, the list stays empty. The data source is
	 * closed and destroyed on both paths.
	 */
	public static void Fill() {
		if (orders==null) {
			orders = new ArrayList<cOrder>();
		}
		orders.clear();
		fpGenericDataSource ds = new fpGenericDataSource(null);
		ds.setConnectionId("main");
		ds.setQuery("SELECT * from tm_Orders order by Orden");
		ds.activateDataConnection();
		if(ds.getCursor() != null) {
			advCursor cursor = ds.getCursor().getCursor();
			cursor.moveToFirst();
			while(cursor.isAfterLast() == false) {
				cOrder order = new cOrder();
				order.codigo = cursor.getString(cursor.getColumnIndex("Codigo"));
				order.nombre = getOrderNameTranslated(order.codigo, cursor.getString(cursor.getColumnIndex("Nombre")));
				order.orden = cursor.getInt(cursor
						.getColumnIndex("Orden"));
				// A null Color falls back to a colour derived from orden, so every loaded order
				// has a colour value.
				if (!cursor.isNull(cursor.getColumnIndex("Color"))) {
					order.color = cursor
							.getInt(cursor.getColumnIndex("Color"));
				} else {
					order.color = getStandardColor(order.orden);
				}
				order.nombrecorto = cursor
						.getString(cursor.getColumnIndex("NombreCorto"));
				// Both flags are true only when their column equals "A"; any other value gives
				// false.
				if(AdvCursorHelper.isColumnEqual(cursor,"OnDemand","A"))
					order.isSentOnDemand = true;
				else
					order.isSentOnDemand = false;

				if(AdvCursorHelper.isColumnEqual(cursor,"ServeDishes","A"))
					order.isServeDishes = true;
				else
					order.isServeDishes = false;

				orders.add(order);
				cursor.moveToNext();
			}
			cursor.close();
		}
		ds.closeDataConnection();
		ds.destroy();
	}

	/**
	 * Because a fresh list is assigned before Fill runs, Fill's clear() never empties a list that
	 * a caller still holds.
	 */
	public static void Initialize() {
		orders = new ArrayList<cOrder>();
		Fill();
 	}

	/**
	 * Appends an entry for code unless an entry with an equal code is already present; a null list
	 * is ignored. getOrderByCode may trigger the first load, and an unknown code gives
	 * isSentOnDemand false.
	 */
	public static void addPendingOrder(ArrayList<cPendingOrder> list, String code) {
		boolean done=false;
		if(list==null) {
			return;
		} else {
			for(cPendingOrder order : list) {
				if(pBasics.isEquals(order.code,code)) {
					done=true;
					break;
				}
			}
		}
		if(!done) {
			cPendingOrder pend = new cPendingOrder();
			pend.code=code;

			cPersistOrder.cOrder realOrder = cPersistOrder.getOrderByCode(code);
			if(realOrder!=null)
				pend.isSentOnDemand = realOrder.isSentOnDemand;
			else
				pend.isSentOnDemand = false;

			list.add(pend);
		}
	}

	/**
	 * Lines in state "D" are skipped. Returns true at the first remaining line whose
	 * getOrderCocina equals code; supplements are not examined.
	 */
	public static boolean areTicketLinesByOrderCode(sdTicket ticket, String code) {
		if((ticket==null) || (ticket.GetLineasTicket()==null)) {
			return false;
		} else {
			for(sdTicketLine line : ticket.GetLineasTicket()) {
				if(pBasics.isEquals("D",line.getEstado())) continue;
				if(pBasics.isEquals(code,line.getOrderCocina())) return true;
			}
		}
		return false;
	}

	public static void addPendingOrderFromLine(ArrayList<cPendingOrder> list, sdTicketLine line) {
		if((list==null) || (line==null)) {

		} else {
			addPendingOrder(list,line.getOrderCocina());
		}
	}

	/**
	 * Does no lazy load, so it throws if orders is null or index lies outside 0..size-1.
	 */
	public static String getCode(int index) {
		return orders.get(index).codigo;
	}

	public static int getLength() {
		if (orders == null) {
			cPersistOrder.Initialize();
		}
		if(orders == null)
		 	return 0;
		else
			return orders.size();


	}

	/**
	 * Returns "" when getPosition finds no match, even after its reload.
	 */
	public static String getName(String Codigo) {
		int ii = getPosition(Codigo);
		if (ii > -1) {
			return orders.get(ii).nombre;
		} else {
			return "";
		}
	}

	public static cOrder getOrderByCode(String Codigo) {
		if (orders == null) {
			Initialize();
		}
		for(cPersistOrder.cOrder rec : orders)
			if(pBasics.isEquals(Codigo,rec.codigo))
				return rec;
		return null;

	}

	public static cOrder getOrderByPosition(int ii) {
		return orders.get(ii);
	}

	// Uses the translation only when a language other than the default one is selected
	public static String getOrderNameTranslated(String Codigo, String Nombre) {
		if(cPersistOrder.translationLanguage!=-1)
			if(cTranslations.GetDefaultLanguageIso()!= cPersistOrder.translationLanguage)
				return cTranslations.GetTranslationForClassIso("ORDN", Codigo, cPersistOrder.translationLanguage);
		return Nombre;
	}

	/**
	 * Always queries the translation for Iso, without the default-language check that
	 * getOrderNameTranslated applies.
	 */
	public static String getOrderNameTranslatedTo(String Codigo, int Iso) {
		return cTranslations.GetTranslationForClassIso("ORDN", Codigo, Iso);
	}


	public static ArrayList<cOrder> getOrders() {
		if (orders == null) {
			cPersistOrder.Initialize();
		}

		return orders;
	}

	public static cPendingOrder getPendingOrderByCode(ArrayList<cPendingOrder> list, String code) {
		if(list==null)
			return null;
		for(cPendingOrder ord : list) {
			if(pBasics.isEquals(code,ord.code)) return ord;
		}
		return null;
	}


	/**
	 * When the first pass finds no match, the list is reloaded from the database and searched
	 * again. A code added to the table after the first load is therefore still found, but an
	 * unknown code costs a reload on every call.
	 */
	public static int getPosition(String Codigo) {
		if (orders == null) {
			cPersistOrder.Initialize();
		}

		if(orders==null) {
			return -1;
		}

		for (int i=0;i<orders.size();i++) {
			if (pBasics.isEquals(Codigo, orders.get(i).codigo))
				return i;
		}

		cPersistOrder.Initialize();

		if(orders==null) {
			return -1;
		}

		for (int i=0;i<orders.size();i++) {
			if (pBasics.isEquals(Codigo, orders.get(i).codigo))
				return i;
		}
		return -1;
	}

	/**
	 * Compares against nombre, which holds the translated name when translationLanguage was set at
	 * load time.
	 */
	public static int getPositionByName(String Nombre) {
		if (orders == null) {
			cPersistOrder.Initialize();
		}
		if (orders == null) {
			return -1;
		}

		for (int i=0;i<orders.size();i++)
			if (pBasics.isEquals(Nombre, orders.get(i).nombre)) {
				return i;
			}
		return -1;
	}

	/**
	 * A non-negative order picks entry order % 15. For example, 17 gives 17 % 15 = 2 and returns
	 * colors[2]. A negative order returns one fixed value.
	 */
	public static int getStandardColor(int order) {
		if (order<0) {
			return 0xFF795548;
		}
		int newOrder = order % 15;
		int[] colors = { 0xFFF44336, 0xFF9C27B0, 0xFF3F51B5, 0xFF4CAF50,
				0xFFFF9800, 0xFFE91E63, 0xFF673AB7, 0xFF2196F3, 0xFF03A9F4,
				0xFF00BCD4, 0xFF009688, 0xFF8BC34A, 0xFFCDDC39, 0xFFFFEB3B,
				0xFFFFC107, 0xFFFF5722 };
		return colors[newOrder];
	}

	/**
	 * x is order modulo 7 computed with integer division. For example, 10 - 7*(10/7) = 10 - 7 = 3,
	 * so color[3] is returned.
	 */
	public static int getStandardColor_(int order) {
		int x = order-7*(order/7);
		int[] color = {0x03A9F4, 0x00BCD4, 0x009688,
				0x3F51B5, 0x4CAF50, 0x2196F3, 0x8BC34A};
		return color[x];
	}

	/**
	 * A line contributes its order code when getUnidades differs from getUnidadesCocina, compared
	 * null-safely with Objects.equals. A line in state "D" is skipped together with all its
	 * supplements. The result is a new list in first-seen order with no duplicate codes, and it is
	 * empty for a null ticket or line list.
	 */
	public static ArrayList<cPendingOrder> getTicketPendingOrders(sdTicket ticket) {
		ArrayList<cPendingOrder> result = new ArrayList<cPendingOrder>();
		if((ticket==null) || (ticket.GetLineasTicket()==null)) {
		} else {
			for(sdTicketLine line : ticket.GetLineasTicket()) {
				if(pBasics.isEquals("D",line.getEstado())) continue;
				if(!Objects.equals(line.getUnidades(),line.getUnidadesCocina())) {
					addPendingOrderFromLine(result,line);
				}
				if(line.GetSuplementos()!=null) {
					for(sdTicketLine supplement : line.getSuplementos()) {
						if(pBasics.isEquals("D",supplement.getEstado())) continue;
						if(!Objects.equals(supplement.getUnidades(),supplement.getUnidadesCocina())) {
							addPendingOrderFromLine(result,supplement);
						}
					}
				}
			}
		}
		return result;
	}

	public static boolean isPendingOrderByCode(ArrayList<cPendingOrder> list, String code) {
		return (getPendingOrderByCode(list,code)!=null);
	}

	/**
	 * Unknown codes return false.
	 */
	public static boolean isServeDishes(String Codigo) {
		if (orders == null) {
			cPersistOrder.Initialize();
		}

		for (int i=0;i<orders.size();i++) {
			if (pBasics.isEquals(Codigo, orders.get(i).codigo))
				return orders.get(i).isServeDishes;
		}

		return false;
	}

	/**
	 * Reloads when nothing has been loaded yet or when iso differs from the language of the last
	 * load, so names come back translated to iso. With the same iso, the cached list is returned
	 * unchanged.
	 */
	public static ArrayList<cOrder> getOrders(int iso) {
		if(orders==null) {
			cPersistOrder.translationLanguage=iso;
			cPersistOrder.Initialize();
		} else {
			if(cPersistOrder.translationLanguage!=iso) {
				cPersistOrder.translationLanguage=iso;
				cPersistOrder.Initialize();
			}
		}
		cPersistOrder.translationLanguage=iso;

		return cPersistOrder.orders;
	}
}
