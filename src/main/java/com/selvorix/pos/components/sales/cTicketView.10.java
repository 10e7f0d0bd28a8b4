package com.selvorix.pos.components.sales;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.psCommon;
import com.selvorix.pos.R;
import com.selvorix.pos.assist.aProductsHelper;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.commons.persistence.cPersistOrder;
import com.selvorix.pos.commons.persistence.cPersistProducts;
import com.selvorix.pos.commons.persistence.cZReport;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.persistence.sdTicketLine;
import com.selvorix.pos.commons.syncro.syTickets;
import com.selvorix.pos.components.dProductLine;
import com.selvorix.pos.components.keyboards.cKeyboardSale;
import com.selvorix.pos.database.cDBTicket;
import com.selvorix.pos.helpers.cSalesChangeGuests;

import de.hdodenhof.circleimageview.CircleImageView;
import java.util.ArrayList;

/**
 * Holds one ticket on screen and the adapter that renders its lines. It routes line actions, such
 * as selection, delete, kitchen order and kitchen print, to the keyboard, dialogs and listeners.
 */
public class cTicketView {

	public static interface iProductGenericAdded
	{
		void completed(boolean addedok, sdTicketLine masterline);
	}

	public static interface IShowTicketListener
	{
		public abstract void Continue(boolean isOK);
	}

	public static interface OnTicketListener {
		public void onPriceLevelChanged(String priceLevel);
		public void onTicketSaved();
		public void onTicketReaded(sdTicket ticket);
		public void onTicketChanged(sdTicket ticket);
		public boolean onLineClicked(sdTicketLine linea);
		public boolean onCabeceraClicked(boolean visible);
		public void onJornadaClosed();
		public void onMaximumReceiptsExceeded();
	}
	public OnTicketListener ticketListener;

	public static interface OnInternalNewTicketListener {
		public void onNewTicketCreated(sdTicket ticket);
	}
	public OnInternalNewTicketListener internalNewTicketListener;

	public Context context;
	public Boolean ReadOnly;
	public Boolean headerExtendedInformationVisible;

	public cKeyboardSale cMV;
	public cTicketViewAdapterV3 adapter = null;
	public dProductLine PRODUCTOLINEA;
	public String newTicketSecond;
	public String cachedText;
	public String caja;

	public TextView headerLabelA;
	public TextView headerLabelB;
	public ConstraintLayout headerLayout3;

	public TextView cabeceraLabelText;
	public TextView cabeceraValueText;
	public TextView baseText;
	public TextView taxText;
	public TextView amountText;
	public TextView grossAmountLabel;
	public TextView balanceLabel;
	public CircleImageView avatarImage;
	public TextView clientPhoneText;
	public TextView clientAddressText;
	public TextView clientNoteText;
	public LinearLayout headerLayout;
	public LinearLayout footerLayout;
	public LinearLayout actionRow;
	public LinearLayout actionsLayout;
	public LinearLayout actionsLayoutBottom;
	public RecyclerView recyclerView;

	public Boolean IsPack;
	public Boolean IsKiosk;
	public String PRODUCT_ONLY;
	public boolean frozen;
	public sdTicket TICKET;
	public String cabeceraCode;
	public int mLanguage;
	public boolean ticketShown;

	/**
	 * Lets the user edit the guest count. A null count on the header is first set to 1. With no
	 * ticket, a one-shot listener is registered and a new ticket is created, and the value is
	 * applied once that ticket arrives.
	 */
	public void ShowComensales() {
		cSalesChangeGuests salesChangeGuests = new cSalesChangeGuests(context,context);
		if (TICKET!=null) {
			if (TICKET.GetCabecera().getComensales()==null) TICKET.GetCabecera().setComensales(1);
			salesChangeGuests.ComensalesActuales = String.valueOf(TICKET.GetCabecera().getComensales());
		} else salesChangeGuests.ComensalesActuales = String.valueOf(1);

		salesChangeGuests.setCardCaption(cCommon.getLanguageString(R.string.Comensales));
		salesChangeGuests.setCardKind(pEnum.CardKind.Unbound);
		salesChangeGuests.setCardParent(context);
		salesChangeGuests.setOnSetValueButtonClickHandler(new aProductsHelper.OnSetValueButtonClickSuplementosHandler() {
			@Override
			public Boolean ValueButtonClick(Object sender, int buttonID, ArrayList<String> auxTags) {
				if (buttonID == 0) {
					String s = salesChangeGuests.GetCurrentValue();
					if (TICKET != null) {
						try {
							// The text is parsed both as an integer for the header and as a double
							// for IntroAutoArticulo. Input such as "1.5" fails Integer.parseInt,
							// shows the error message, and changes nothing.
							Integer z = Integer.parseInt(s);
							Double d = Double.parseDouble(s);
							TICKET.GetCabecera().setComensales(z);
							IntroAutoArticulo(d);
						} catch (Exception e) {
							pMessage.ShowMessage(context,cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.El_valor_introducido_no_es_correcto_));
							// Returning false reports that the value was rejected. The true at the
							// end is returned only after a value was applied or a new ticket was
							// requested.
							return false;
						}
					} else {
						setOnInternalNewTicketListener(new OnInternalNewTicketListener() {
							@Override
							public void onNewTicketCreated(sdTicket ticket) {
								if (ticket != null) {
									try {
										Integer z = Integer.parseInt(s);
										Double d = Double.parseDouble(s);
										TICKET.GetCabecera().setComensales(z);
										IntroAutoArticulo(d);
									} catch (Exception e) {
										pMessage.ShowMessage(context,cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.El_valor_introducido_no_es_correcto_));
										return;
									}
								}
								// The listener removes itself so that tickets created later do not
								// repeat this guest update.
								setOnInternalNewTicketListener(null);
							}
						});
						CreateNewTicket(cachedText, newTicketSecond, caja);
					}
				}
				return true;
			}
		});
		salesChangeGuests.createLayout("main");
	}

	/**
	 * Destroys the adapter and clears the list. All header widgets are only touched when
	 * headerLayout3 exists. The client and action widgets are touched only outside kiosk mode,
	 * where the code assumes they exist.
	 */
	public void ShowEmptyTicket()
	{
		if (adapter!=null) {
			adapter.Destroy();
			adapter=null;
		}
		if (recyclerView!=null) recyclerView.setAdapter(null);

		if (headerLayout3!=null) {
			cabeceraLabelText.setText("");
			cabeceraValueText.setText("");
			amountText.setText("");
			grossAmountLabel.setText("");
			balanceLabel.setText("");
			baseText.setText("");
			taxText.setText("");
			cabeceraCode="";

			avatarImage.setImageBitmap(null);

			if (!IsKiosk) {
				headerLabelB.setText("");
				headerLabelA.setText("");
				clientPhoneText.setText("");
				clientAddressText.setText("");
				clientNoteText.setText("");

				actionsLayout.setVisibility(View.INVISIBLE);
				actionsLayoutBottom.setVisibility(View.INVISIBLE);
				headerLayout.setVisibility(View.INVISIBLE);
				footerLayout.setVisibility(View.INVISIBLE);
				actionRow.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Lets the user pick a kitchen production order for one line. The choice is applied to the
	 * line and to every supplement it carries, so they stay in the same order.
	 */
	public void ShowOrderKitchenSelection(final cTicketViewAdapterItemV3 item) {

		ArrayList<cPersistOrder.cOrder> orders = cPersistOrder.getOrders(this.mLanguage);

		ArrayList<String> arrayOrders = new ArrayList<>();
		for (cPersistOrder.cOrder order : orders) {
			arrayOrders.add(order.nombre);
		}

		final String[] items = arrayOrders.toArray(new String[0]);

		// Pending lines are cleared before the dialog opens. The dismiss listener restarts the
		// timer whichever way the dialog closes.
		this.clearPendingLines();

		AlertDialog.Builder builder = new AlertDialog.Builder(context, psCommon.currentPragma.getDialogStyle());

		builder.setTitle(cCommon.getLanguageString(R.string.SELECCIONE_ORDEN_PRODUCCION));
		builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				notifyStartTimer();
			}
		});

		builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The chosen name is mapped back to a position, and from that to a code. If two
				// orders share a name, the position is the one getPositionByName returns for it.
				final String order = cPersistOrder.getCode(cPersistOrder.getPositionByName(items[which]));

				if (item != null) {

					if (item.getTicketLinea() != null) {
						item.getTicketLinea().setOrderCocina(order);

						if (item.getTicketLinea().getSuplementos() != null) {
							for (sdTicketLine suplemento : item.getTicketLinea().getSuplementos()) {
								suplemento.setOrderCocina(order);
							}
						}
					}

				}

				dialog.dismiss();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Toggles the extended header information. The listener receives the new visibility: true when
	 * it is being shown, false when it is being hidden.
	 */
	public void ShowPopupCabecera() {

		if (!headerExtendedInformationVisible) {
			remarkCabecera();

			if (ticketListener != null)
				ticketListener.onCabeceraClicked(true);

			return;
		}

		unRemarkCabecera();

		if (ticketListener != null)
			ticketListener.onCabeceraClicked(false);
	}

	public void ShowTicket(String Guid, Integer userId) {
		ShowTicket(Guid, userId, null);
	}

	public void ShowTicketNoCheckJourney(sdTicket aticket) {
		ShowTicket_Internal(aticket);
	}

	/**
	 * Checks the open journey before any ticket is loaded. A locked journey reports
	 * onJornadaClosed and never calls srvListener. Exceeding the receipt limit calls srvListener
	 * with false, but only after the user dismisses the message. Any other result goes on to load
	 * the ticket.
	 */
	public void ShowTicket_Internal_0(String Guid, Integer userId, final IShowTicketListener srvListener)
	{
		cDBTicket.cCommOpenJourney qry = new cDBTicket.cCommOpenJourney();
		qry.setOnOpenJourneyListener(new cDBTicket.cCommOpenJourney.OnOpenJourneyListener() {
			@Override
			public void onResult(syTickets.syResult r) {
				if (r ==syTickets.syResult.syLOCKJOURNEY) {
					cZReport.CanEnterNewSalesOnlyMessages(true,false);
					if (ticketListener!=null) ticketListener.onJornadaClosed();
				}
				else
				if (r ==syTickets.syResult.syMAXRECEIPTS) {
					pMessage.ShowMessage(context,cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.MAX_RECEIPTS),pEnum.MessageKind.Alert, new pMessage.OnMessageCallback() {
						@Override
						public void MessageCallback() {
							if (ticketListener!=null) ticketListener.onMaximumReceiptsExceeded();
							if (srvListener!=null) srvListener.Continue((false));
						}
					});

				}
				else ShowTicket_Internal_1(Guid, userId, srvListener);
			}
		});
		qry.execute(null);
	}

	/**
	 * Shows a ticket object that is already loaded, with no journey check. In an editable view the
	 * current user is stamped as creator. The header refresh is posted to the main looper, so it
	 * runs after adapter.go has filled the lines.
	 */
	public void ShowTicket_Internal(sdTicket aticket) {
		ticketShown = true;

		try {
			if (adapter!=null) {
				adapter.Destroy();
				adapter=null;
				TICKET = null;
			}
			TICKET = aticket;
			if (TICKET!=null) {
				if (!this.ReadOnly) {
					TICKET.GetCabecera().setUsuarioCreacion(cMainObject.INSTANCE.getUSUARIO());
					TICKET.GetCabecera().setUsuarioCreacion_Nombre(cMainObject.INSTANCE.getUSUARIO_NOMBRE());
				}
				adapter = new cTicketViewAdapterV3(this.context,this.ReadOnly);
				adapter.IsKiosk = this.IsKiosk;
				adapter.IsPackEdit = this.IsPack;
				adapter.PRODUCT_ONLY = this.PRODUCT_ONLY;
				if (recyclerView != null) recyclerView.setAdapter(adapter);
				adapter.setOnProductoTicketListener(new cTicketViewAdapterV3.OnProductoTicketListener() {
					@Override
					public void onTicketChanged(sdTicket ticket) {
						// TICKET is replaced with the adapter's instance. While frozen is true,
						// the header is not refreshed and the listener is not told of the change,
						// but the new ticket is still kept.
						TICKET = ticket;
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								if (!frozen) {
									ShowCabecera();
									if (ticketListener != null) ticketListener.onTicketChanged(TICKET);
								}
							}
						});
					}

					@Override
					public void onTicketReaded(sdTicket ticket) {
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								ShowCabecera();
								if (PRODUCTOLINEA != null) PRODUCTOLINEA.setLinea(null);
							}
						});
					}
				});
				adapter.setOnLineSelected(new cTicketViewAdapterV3.OnLineSelected() {
					@Override
					public boolean onClick(cTicketViewAdapterItemV3 item) {
						// Same selection rules as ShowTicket_Internal_1, but without the checks
						// for state "D" and line type. Here the scroll also waits for the adapter
						// to exist.
						if (!ReadOnly) {
							if (ticketListener != null) {
								boolean ret = ticketListener.onLineClicked(item.getTicketLinea());
								if (ret) return false;
							}

							if (cMV != null) {
								if (!cMV.isTextEntered()) {
									if (!IsPack || (!pBasics.isEquals(item.getTicketLinea().getTipo(), "2"))) {
										cMV.setPage("line");
										DoAdjustKeyboard(item.getTicketLinea());
										// Scroll the selected line into view after a short delay
										if (adapter != null)
											if (recyclerView != null) {
												recyclerView.postDelayed(new Runnable() {
													@Override
													public void run() {
														if (recyclerView != null) {
															if (adapter != null) {
																recyclerView.smoothScrollToPosition(adapter.getSelectedElementNumber());
															}
														}
													}
												}, (400));
											}
										return true;
									}
								}
							}
						}
						return false;
					}

					@Override
					public boolean onLongClick(cTicketViewAdapterItemV3 item) {
						return false;
					}

					@Override
					public void onLineChangeOrder(final cTicketViewAdapterItemV3 item) {

						// Line actions are posted to the main looper because the dialogs and
						// deletion they trigger touch views.
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override public void run() {
								ShowOrderKitchenSelection(item);
							}
						});
					}

					@Override
					public void onLineDelete(final cTicketViewAdapterItemV3 item) {
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override public void run() {
								DeleteLinea(item.getTicketLinea());
							}
						});
					}

					@Override
					public void onLinePrintKitchen(final cTicketViewAdapterItemV3 item) {
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override public void run() {
								SendProductToKitchen(item);
							}
						});
					}
				});
				LinkGridEvents();
				adapter.go(aticket);
				adapter.notifyDataSetChanged();
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override public void run() {
						ShowCabecera();

					}
				});
			} else {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override public void run() {
						ShowEmptyTicket();
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// These calls sit outside the try block, so they run even when loading throws. With a null
		// ticket they receive null. internalNewTicketListener is how CreateNewTicket hands the new
		// ticket back to a waiting action.
		if (ticketListener!=null) ticketListener.onTicketReaded(TICKET);
		if (internalNewTicketListener!=null) internalNewTicketListener.onNewTicketCreated(TICKET);
	}
	/**
	 * Used once the journey check has passed. It rebuilds the adapter and loads the ticket by Guid
	 * through adapter.go(Guid, userId). Header refresh and listener callbacks come later through
	 * TicketAdapterListener, which also receives srvListener.
	 */
	public void ShowTicket_Internal_1(String Guid, Integer userId, final IShowTicketListener srvListener) {
		ticketShown = true;
		if (adapter!=null) {
			adapter.Destroy();
			adapter=null;
			TICKET = null;
		}
		adapter = new cTicketViewAdapterV3(this.context,this.ReadOnly);
		adapter.IsKiosk = this.IsKiosk;
		adapter.IsPackEdit = this.IsPack;
		adapter.PRODUCT_ONLY = this.PRODUCT_ONLY;
		if (recyclerView != null) recyclerView.setAdapter(adapter);
		adapter.setOnProductoTicketListener(new TicketAdapterListener(this,srvListener));
		adapter.setOnLineSelected(new cTicketViewAdapterV3.OnLineSelected() {
			@Override
			public boolean onClick(cTicketViewAdapterItemV3 item) {
				// The conditions run in order: read-only view, no line, a line in state "D", the
				// listener taking the click, then the keyboard. Returning false leaves the line
				// unselected on the keyboard side.
				if (ReadOnly) return false;

				if (item == null || item.getTicketLinea() == null) return false;
				if (pBasics.isEquals(item.getTicketLinea().getEstado(), "D")) return false;

				if (ticketListener != null) {
					boolean ret = ticketListener.onLineClicked(item.getTicketLinea());
					// A listener that returns true has handled the click itself, so the keyboard
					// is not switched to the line page.
					if (ret) return false;
				}

				if (cMV != null) {
					if (!cMV.isTextEntered()) {
						if (!IsPack || (!pBasics.isEquals(item.getTicketLinea().getTipo(), "2"))) {
							// Plus, Minus and Delete are enabled only for lines of type "1". Every
							// other type gets them disabled, so the key state never carries over
							// from the previously selected line.
							if (pBasics.isEquals(item.getTicketLinea().getTipo(), "1")) {
								cMV.setKeyState("line","Plus", true);
								cMV.setKeyState("line","Minus", true);
								cMV.setKeyState("line","Delete", true);
							} else {
								cMV.setKeyState("line","Plus", false);
								cMV.setKeyState("line","Minus", false);
								cMV.setKeyState("line","Delete", false);
							}
							cMV.setPage("line");
							DoAdjustKeyboard(item.getTicketLinea());
							// Scroll the selected line into view after a short delay
							recyclerView.postDelayed(new Runnable() {
								@Override
								public void run() {
									if (recyclerView != null) {
										if (adapter != null) {
											recyclerView.smoothScrollToPosition(adapter.getSelectedElementNumber());
										}
									}
								}
							}, (400));
							return true;
						}
					}
				}
				return false;
			}

			@Override
			public boolean onLongClick(cTicketViewAdapterItemV3 item) {
				return false;
			}

			@Override
			public void onLineChangeOrder(final cTicketViewAdapterItemV3 item) {
				ShowOrderKitchenSelection(item);
			}

			@Override
			public void onLineDelete(final cTicketViewAdapterItemV3 item) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override public void run() {
						DeleteLinea(item.getTicketLinea());
					}
				});
			}

			@Override
			public void onLinePrintKitchen(final cTicketViewAdapterItemV3 item) {
				SendProductToKitchen(item);
			}
		});
		LinkGridEvents();
		adapter.go(Guid, userId);
	}

	public void ShowViewChangePriceAuto(
			String inputGuid,
			Double iCantidad,
			String capuntar,
			InfoPackChildren childrenpack,
			Double pppp,
			cPersistProducts.cArticulo thearticulo,
			String theimportado, iProductGenericAdded lstOnAdded) {
		// With no ticket yet, adding the product waits until CreateNewTicket delivers one. If
		// creation yields null, nothing is added and lstOnAdded is not called here.
		if (TICKET==null) {
			setOnInternalNewTicketListener(new OnInternalNewTicketListener() {
				@Override
				public void onNewTicketCreated(sdTicket ticket) {
					if (ticket != null) {
						addProductWithPack(inputGuid, iCantidad, capuntar, childrenpack, pppp, thearticulo, theimportado, lstOnAdded);
					}
					// The listener is cleared even when no ticket arrives, so a later ticket
					// cannot trigger this product add.
					setOnInternalNewTicketListener(null);
				}
			});
			CreateNewTicket(cachedText, newTicketSecond, caja);
		}
		else this.addProductWithPack(inputGuid,iCantidad,capuntar,childrenpack,pppp,thearticulo,theimportado, lstOnAdded);
	}

	/**
	 * Identifies the pack a child line belongs to, including its group and the master line it
	 * hangs from.
	 */
	public class InfoPackChildren
	{
		public String codigopack, grupopack, grupopacknombre;
		public sdTicketLine lineamaster;
	}
}
