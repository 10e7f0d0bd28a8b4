package com.selvorix.pos.components.sales;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import androidx.recyclerview.widget.RecyclerView;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.components.devices.fpDeviceCustomerDisplay;
import com.selvorix.base.data.fpRegionData;
import com.selvorix.pos.TicketNumbers;
import com.selvorix.pos.commons.persistence.cCachePriceLevel;
import com.selvorix.pos.commons.persistence.cCacheTaxes;
import com.selvorix.pos.commons.persistence.cPersistFullPacks;
import com.selvorix.pos.commons.persistence.cPersistProducts;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.persistence.sdTicketLine;
import com.selvorix.pos.database.cDBProducts;
import com.selvorix.pos.database.cDBTicket;
import java.util.ArrayList;
import java.util.concurrent.Semaphore;

public class cTicketView {

	/** Shared lock guarding the insertion of new lines into the ticket. */
	public static Object sLock = new Object();

	public sdTicket TICKET;
	public boolean autoMerge;

	public class InfoPackChildren {
		public sdTicketLine lineamaster;
		public String codigopack;
		public String grupopack;
		public String grupopacknombre;
	}

	public interface AddProductoThreadListener {
		void OnFinish(boolean success, sdTicketLine line);
	}

	public interface FinishCallback {
		void finished();
	}

	// -----------------------------------------------------------------------
	// AddProductoThread
	// -----------------------------------------------------------------------

	public class AddProductoThread extends Thread {

		public sdTicketLine currentLine = null;
		public Semaphore semaphore;
		public AddProductoThreadListener listener;
		public int index;
		public PackState packState;

		/** Pairs a pack child line with its article price. */
		public class LineHolder {
			public sdTicketLine line;
			public double price;
			public boolean flag;
		}

		/** Fills a pack child line while it is frozen, unfreezing it on the main thread. */
		public final void setupPackLine(sdTicketLine td, boolean included) {
			// The line stays frozen while several of its fields are rewritten, and is unfrozen
			// only from the main thread's queue, so unfreezing happens after this call returns.
			td.Freeze();
			fillPackLine(td, included);
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				@Override
				public void run() {
					td.UnFreeze();
				}
			});
		}

		/**
		 * Calculates price/tax and fills a pack-child ticket line.
		 *
		 * @param packLine the line to fill
		 * @param notpayed if true the line takes its own price instead of the pack increment
		 */
		public final void fillPackLine(sdTicketLine packLine, boolean notpayed) {
			String grupoItemKindOfIncrement;
			Double price = 0.0;
			// A language of -1 takes the product from the pack-group cache instead of building it
			// for a language.
			cPersistProducts.cArticulo product = (mLanguage == -1
					? cPersistFullPacks.getPackGroupProductAsArticulo(packLine.getCodigoArticulo())
					: cPersistProducts.generateProduct(packLine.getCodigoArticulo(), mLanguage));

			grupoItemKindOfIncrement = cDBProducts.GetPackComponentKindOfIncrement("",
					packState.packChildren.grupopack,
					packState.packChildren.lineamaster.getCodigoArticulo(),
					packLine.getCodigoArticulo());

			// "I" charges the configured increment, "T" marks the line as affecting the amount
			// with a null price, and any other kind makes the child free with its amount
			// unaffected.
			switch (grupoItemKindOfIncrement) {
				case "I":
					price = cDBProducts.GetPackComponentPriceIncrement("",
							packState.packChildren.grupopack,
							packState.packChildren.lineamaster.getCodigoArticulo(),
							packLine.getCodigoArticulo());
					packLine.setAfectaImporte("S");
					break;

				case "T":
					packLine.setAfectaImporte("S");
					price = null;
					break;

				default:
					price = 0.0;
					packLine.setAfectaImporte("N");
					break;
			}

			// Lines charged outside the pack always count toward the amount and pass a null price,
			// overriding whatever the increment kind chose above.
			if (notpayed) {
				packLine.setAfectaImporte("S");
				price = null;
			}

			cDBTicket.FillLinea(packLine,
					TICKET.GetCabecera().getTarifa(),
					packLine.getNombre(),
					product, price,
					TICKET.GetCabecera(),
					packState.packChildren.lineamaster,
					packState.packChildren.codigopack,
					packState.packChildren.grupopack);

			// Captures the filled price as the calculated amount before the free-child path may
			// overwrite it below.
			packLine.setImporteArticuloCalculado(packLine.getImporteArticulo());

			if (!pBasics.isEquals("I", grupoItemKindOfIncrement) && !pBasics.isEquals("T", grupoItemKindOfIncrement)) {
				cDBTicket.FillLineaImporteCalculado(packLine,
						TICKET.GetCabecera().getTarifa(),
						packLine.getNombre(),
						product, price,
						TICKET.GetCabecera(),
						packState.packChildren.lineamaster,
						packState.packChildren.codigopack,
						packState.packChildren.grupopack);
			}

			packLine.setInvitacion("");
			packLine.setGrupoPack(packState.packChildren.grupopack);
			packLine.setGrupoPackNombre(packState.packChildren.grupopacknombre);
			packLine.setPerteneceA(packState.packChildren.lineamaster.getLinea());
			packLine.setTipoPack(packState.packChildren.codigopack);
			packLine.setTipo("3");

			boolean taxIncluded = cCachePriceLevel.getPriceLevelTaxIncluded(TICKET.GetCabecera().getTarifa());
			// With tax-included price levels the total starts from the filled line price;
			// otherwise it starts from the increment price chosen above, which can be null.
			if (taxIncluded) {
				packLine.setImporteTotal(cDBTicket.GetPriceTotal(packLine.getCodigoArticulo(),
						TICKET.GetCabecera().getTarifa(),
						product,
						packLine.getImporteArticulo(), TICKET.GetCabecera(),
						packLine.getUnidades(),
						packLine.getPorcentajeDescuento()));
			} else {
				packLine.setImporteTotal(cDBTicket.GetPriceTotal(packLine.getCodigoArticulo(),
						TICKET.GetCabecera().getTarifa(),
						product,
						price, TICKET.GetCabecera(),
						packLine.getUnidades(),
						packLine.getPorcentajeDescuento()));
			}

			cCacheTaxes.fillTicketProductTaxes(packLine.getCodigoArticulo(),
					TICKET.GetCabecera().getTarifa(),
					packLine, product);
		}

		/**
		 * Ensures every pack-group has no more included units than defined.
		 *
		 * @param ticket     active ticket
		 * @param packline   pack master line
		 * @param packgroup  pack group id
		 */
		public final void limitPackChildren(sdTicket ticket, sdTicketLine packline, String packgroup) {
			cPersistFullPacks.cPackDefinition.cPackDefinitionElement pde;
			int cnt = 0;

			pde = cPersistFullPacks.getPackDefinitionElement(packline.getTipoPack(), packgroup);
			if (pde == null) return;

			// The allowance scales with the pack master's quantity, using its absolute value so
			// negative (return) units still give a positive limit; e.g. 2 included units per pack
			// times 3 packs allows 6 child lines, and the fractional part of the quantity is
			// dropped by the int cast.
			int maxinc = pde.includedUnits * (int) Math.abs(packline.getUnidades().floatValue());

			synchronized (ticket.lineasLockObject) {
				for (sdTicketLine td : ticket.GetLineasTicket()) {
					if (pBasics.isEquals("A", td.getEstado())) {
						if (pBasics.isEquals("3", td.getTipo())) {
							if (pBasics.isEquals(td.getPerteneceA(), packline.getLinea())) {
								if (pBasics.isEquals(packgroup, td.getGrupoPack())) {
									cnt++;
								}
							}
						}
					}
				}
			}

			// When the group is within its allowance, every child line is refilled as included and
			// no price ranking is needed.
			if (cnt <= maxinc) {
				synchronized (ticket.lineasLockObject) {
					for (sdTicketLine td : ticket.GetLineasTicket()) {
						if (pBasics.isEquals("A", td.getEstado())) {
							if (pBasics.isEquals("3", td.getTipo())) {
								if (pBasics.isEquals(td.getPerteneceA(), packline.getLinea())) {
									if (pBasics.isEquals(packgroup, td.getGrupoPack())) {
										setupPackLine(td, false);
									}
								}
							}
						}
					}
				}
				return;
			}

			ArrayList<LineHolder> productTicketLines = new ArrayList<>();

			synchronized (ticket.lineasLockObject) {
				for (sdTicketLine td : ticket.GetLineasTicket()) {
					if (pBasics.isEquals("A", td.getEstado())) {
						if (pBasics.isEquals("3", td.getTipo())) {
							if (pBasics.isEquals(td.getPerteneceA(), packline.getLinea())) {
								if (pBasics.isEquals(packgroup, td.getGrupoPack())) {
									LineHolder h = new LineHolder();
									h.line = td;
									// Prices are looked up per article at quantity 1.0 under the
									// ticket's price level, so ranking compares article prices
									// independent of the pack increment.
									h.price = cTicket.GetImporteArticulo(ticket.GetCabecera().getTarifa(),
											td.getCodigoArticulo(),
											ticket.GetCabecera().getTipoImpuesto(),
											td.getUnidades(), null, 1.0);
									h.flag = false;
									productTicketLines.add(h);
								}
							}
						}
					}
				}
			}

			switch (pde.calculationStrategy) {
				case HigherPrice: {
					// Charge the most expensive surplus lines at their own price
					for (int iCnt = 0; iCnt < cnt - maxinc; iCnt++) {
						// Starts below any real price so the first line's price always becomes the
						// running maximum; each pass picks one line and drops it from the list.
						double maxvalue = -99999999.0;
						for (LineHolder td : productTicketLines) {
							if (td.price > maxvalue) maxvalue = td.price;
						}
						LineHolder selectedHolder = null;
						for (LineHolder td : productTicketLines) {
							// With equal prices the last matching holder in list order wins;
							// removing it keeps the next pass from selecting the same line.
							if (td.price == maxvalue) selectedHolder = td;
						}
						if (selectedHolder != null) {
							setupPackLine(selectedHolder.line, true);
							productTicketLines.remove(selectedHolder);
						}
					}
					break;
				}
				case LowerPrice: {
					// Charge the cheapest surplus lines at their own price
					for (int iCnt = 0; iCnt < cnt - maxinc; iCnt++) {
						// Starts above any expected price so the first line always becomes the
						// running minimum.
						double minvalue = 99999999.0;
						for (LineHolder td : productTicketLines) {
							if (td.price < minvalue) minvalue = td.price;
						}
						LineHolder selectedHolder = null;
						for (LineHolder td : productTicketLines) {
							if (td.price == minvalue) selectedHolder = td;
						}
						if (selectedHolder != null) {
							setupPackLine(selectedHolder.line, true);
							productTicketLines.remove(selectedHolder);
						}
					}
					break;
				}
			}

			// Lines left after the surplus is charged stay inside the pack allowance and are
			// filled as included lines.
			if (productTicketLines.size() > 0) {
				for (LineHolder td : productTicketLines) {
					setupPackLine(td.line, false);
				}
			}
		}

		/** Calls the finish callback and releases the semaphore. */
		public final void notifyFinished(boolean success, sdTicketLine line, Object finishcallback) {
			if (finishcallback != null) {
				if (finishcallback instanceof FinishCallback) {
					((FinishCallback) finishcallback).finished();
				}
			}
			if (listener != null) {
				listener.OnFinish(success, line);
			}
			// Released on every outcome, including the null-line path, so a waiter on the
			// semaphore is never left blocked by this method.
			semaphore.release();
		}

		/**
		 * Returns the ticket "sign": +1 positive, 0 zero, -1 negative.
		 */
		public int getTicketSign() {
			int ret = 0;

			// The sign is taken from the first non-discarded line with nonzero units; lines in
			// state "D" are ignored.
			if (!fpRegionData.getConfigBoolean("PLUS_MINUS")) {
				if (TICKET != null) {
					synchronized (TICKET.lineasLockObject) {
						for (sdTicketLine linea : TICKET.GetLineasTicket()) {
							if (!pBasics.isEquals(linea.getEstado(), "D")) {
								if (linea.getUnidades() > 0) ret = 1;
								if (linea.getUnidades() < 0) ret = -1;
							}
							if (ret != 0) break;
						}
					}
				}
			}

			if (!fpRegionData.getConfigBoolean("TICKET_NEGATIVE")) {
				if (TICKET != null) {
					int continuesCount = 0;
					synchronized (TICKET.lineasLockObject) {
						for (sdTicketLine linea : TICKET.GetLineasTicket()) {
							if (!pBasics.isEquals(linea.getEstado(), "D")) continuesCount++;
						}
					}
					// With no active lines and negative tickets disallowed, an empty ticket counts
					// as positive.
					if (continuesCount == 0) return 1;
				}
			}

			return ret;
		}

		/**
		 * Adds a line to the ticket, updates the customer display and starts
		 * the thread that finishes the operation.
		 *
		 * @param line          product ticket line
		 * @param notpayed      if true a line not yet on a ticket is inserted here
		 * @param finishcallback callback fired when the operation completes
		 */
		public final void addLineToTicket(sdTicketLine line, Boolean notpayed, FinishCallback finishcallback) {
			// A null line ends the operation as a failure but still runs the callbacks and frees
			// the semaphore.
			if (line == null) {
				notifyFinished(false, null, finishcallback);
				return;
			}
			currentLine = line;
			// When direct adding is skipped, the line is handed to another wait thread without
			// touching the ticket or display.
			if (packState.skipDirectAdd) {
				new MessageTypeTwoWaitThread(this, finishcallback).start();
				return;
			}
			if (notpayed) {
				// Only a line not already attached to a ticket is inserted, so a repeated call
				// with the same line does not add it twice.
				if (line.TicketRef == null) {
					// Insertion and numbering share the static lock so concurrent adds cannot hand
					// out the same line number; the number is the list size right after insertion,
					// e.g. the fourth line gets 4.
					synchronized (sLock) {
						line.Freeze();
						TICKET.AddTicketLineaNoNotifyCreation(line);
						line.setLinea(TICKET.GetLineasTicket().size());
						// Unfreezes without the change message; taxes and totals are then
						// recalculated explicitly.
						line.UnFreezeNoMessage();

						TICKET.RecalculaImpuestos();
						TICKET.RecalculaTotales();

						// The display shows the tax-included price when the header says taxes are
						// included, otherwise the base price.
						if (pBasics.isEquals(TICKET.GetCabecera().getImpuestoIncluido(), "S")) {
							VFD_Display(TICKET.GetCabecera().getNumticket().intValue(), packState.units,
									line.getNombreArticulo(), line.getImporteArticulo(), line.getCodigoArticulo());
						} else {
							VFD_Display(TICKET.GetCabecera().getNumticket().intValue(), packState.units,
									line.getNombreArticulo(), line.ImporteArticuloBase, line.getCodigoArticulo());
						}
					}
				}
				new MessageTypeZeroWaitThread(this, finishcallback).start();
			} else {
				if (pBasics.isEquals(TICKET.GetCabecera().getImpuestoIncluido(), "S")) {
					VFD_Display(TicketNumbers.getTicketNumber(TICKET), packState.units,
							line.getNombreArticulo(), line.getImporteArticulo(), line.getCodigoArticulo());
				} else {
					VFD_Display(TicketNumbers.getTicketNumber(TICKET), packState.units,
							line.getNombreArticulo(), line.ImporteArticuloBase, line.getCodigoArticulo());
				}
				new MessageTypeOneWaitThread(this, finishcallback).start();
			}
		}

	} // end AddProductoThread

	// -----------------------------------------------------------------------
	// Fields
	// -----------------------------------------------------------------------

	public Context context;
	public fpDeviceCustomerDisplay customerDisplay;
	public RecyclerView recyclerView;
	public cTicketViewAdapterV3 adapter = null;
	public int mLanguage;
	public String ticketKey;
	public OnLineaDescartadaListener discardedLineListener;
	public OnCanDeleteLineListener canDeleteLineListener;

	public OnTicketListener ticketListener;
	public OnInternalNewTicketListener internalNewTicketListener;

	public IShowSupplementsModifiersCallback supplementsCallback;

}
