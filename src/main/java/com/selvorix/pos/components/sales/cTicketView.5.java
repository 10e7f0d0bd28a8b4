package com.selvorix.pos.components.sales;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.components.fpActionBar;
import com.selvorix.base.data.fpRegionData;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.pos.R;
import com.selvorix.pos.assist.aProductsHelper;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.commons.persistence.cCachePriceLevel;
import com.selvorix.pos.commons.persistence.cCacheTaxes;
import com.selvorix.pos.commons.persistence.cPersistProducts;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.persistence.sdTicketLine;
import com.selvorix.pos.components.keyboards.cKeyboardSale;
import com.selvorix.pos.database.cDBUsers;
import com.selvorix.pos.helpers.cSalesChangeAmount;
import com.selvorix.pos.helpers.cSalesChangeName;
import com.selvorix.pos.helpers.cSalesKitchenText;
import com.selvorix.pos.helpers.cSalesModifiers;
import com.selvorix.pos.helpers.cSalesSupplements;
import com.selvorix.pos.pUserLogin;
import java.util.ArrayList;

/**
 * Holds the state behind one ticket's line actions and the line keyboard. DoAction and
 * DoAdjustKeyboard both work on the ticket line carried by the action or passed in, not on a
 * stored selection.
 */
public class cTicketView {
	public Context context;

	public boolean refreshPending;

	public LinearLayout headerLayout;
	public LinearLayout actionsLayout;
	public LinearLayout actionsLayoutBottom;

	public fpActionBar actionBar;

	public int mLanguage;

	public sdTicket TICKET;

	public Boolean IsKiosk;
	public Boolean IsPack;

	public IShowSupplementsModifiersCallback supplementsCallback;

	public cKeyboardSale cMV;

	public String cachedText;

	// Region: Callback for ShowSupplements/Modifiers/Show Pack
	public interface IShowSupplementsModifiersCallback
	{
		void showSupplements(sdTicketLine line, String masterProduct, int language);
		void showModifiers(sdTicketLine line, String masterProduct, int language);
		void showPacks(cTicketView packParent, sdTicket ticket, sdTicketLine line, String masterProduct, int mLanguage, boolean IsPack, OnShowPackListener showPackListener);
	}
	// End Region: Callback for ShowSupplements/Modifiers/Show Pack

	public interface ITicketLineMoveToUserCallback
	{
		void completed(boolean ok);
	}

	/**
	 * Each known action code runs its own branch. The checks are independent ifs, so a code that
	 * matches none of them does nothing. Most branches hide the action bar afterwards, but "Inc",
	 * "Dec" and "UserLine" leave it as it is.
	 */
	public void DoAction(fpAction action)
	{
		if (pBasics.isEquals(action.getCode(),"Inc")) {
			IncProducto((sdTicketLine)action.infoExtra, 1.0d);
		};
		if (pBasics.isEquals(action.getCode(),"Dec")) {
			IncProducto((sdTicketLine)action.infoExtra, -1.0d);
		};
		if (pBasics.isEquals(action.getCode(),"Borrar")) {
			DeleteLinea((sdTicketLine)action.infoExtra);
			if (actionBar != null) actionBar.Hide();
		};
		if (pBasics.isEquals(action.getCode(),"Suplementos")) {
			// In kiosk mode the supplements card is built here and pending lines are cleared
			// first. Any button on that card restarts the timer. Outside kiosk mode the work goes
			// to supplementsCallback, and nothing happens when no callback is set.
			if (IsKiosk) {
				clearPendingLines();
				cSalesSupplements salS=new cSalesSupplements(context, context,IsKiosk);
				salS.TicketActual=TICKET;
				salS.LineaActual=(sdTicketLine)action.infoExtra;
				salS.TarifaActual=salS.LineaActual.getTarifa();
				salS.Master=((sdTicketLine)action.infoExtra).getCodigoArticulo();
				salS.mLanguage=mLanguage;
				salS.setCardCaption(cCommon.getLanguageString(R.string.Suplementos));
				salS.setCardKind(pEnum.CardKind.Unbound);
				salS.setCardParent((Context) context);
				salS.setOnSetValueButtonClickHandler(new aProductsHelper.OnSetValueButtonClickSuplementosHandler() {
					@Override
					public Boolean ValueButtonClick(Object o, int which, ArrayList<String> selected) {
						notifyStartTimer();
						return true;
					}
				});
				salS.createLayout("main");
			} else {
				if (supplementsCallback != null) supplementsCallback.showSupplements((sdTicketLine)action.infoExtra, ((sdTicketLine)action.infoExtra).getCodigoArticulo(), mLanguage);
			}
			if (actionBar != null) actionBar.Hide();
		};
		if (pBasics.isEquals(action.getCode(),"Modificadores")) {
			if (IsKiosk) {
				clearPendingLines();
				cSalesModifiers salS=new cSalesModifiers(context, context,IsKiosk);
				salS.TicketActual=TICKET;
				salS.LineaActual=(sdTicketLine)action.infoExtra;
				salS.Master=((sdTicketLine)action.infoExtra).getCodigoArticulo();
				salS.mLanguage=mLanguage;
				salS.setCardCaption(cCommon.getLanguageString(R.string.Modificadores));
				salS.setCardKind(pEnum.CardKind.Unbound);
				salS.setCardParent((Context) context);
				salS.setOnSetValueButtonClickHandler(new aProductsHelper.OnSetValueButtonClickSuplementosHandler() {
					@Override
					public Boolean ValueButtonClick(Object o, int which, ArrayList<String> selected) {
						notifyStartTimer();
						return true;
					}
				});
				salS.createLayout("main");
			} else {
				if (supplementsCallback != null) supplementsCallback.showModifiers((sdTicketLine)action.infoExtra, ((sdTicketLine)action.infoExtra).getCodigoArticulo(), mLanguage);
			}
			if (actionBar != null) actionBar.Hide();
		};
		// Moving a line to another user is only offered outside kiosk mode. When the move
		// completes, the timer is restarted or the ticket is parked, whether or not the move
		// succeeded.
		if (pBasics.isEquals(action.getCode(),"UserLine")) {
			if (!IsKiosk) {
				clearPendingLines();
				MoveTicketLineToUser((sdTicketLine) action.infoExtra, new ITicketLineMoveToUserCallback() {
					@Override
					public void completed(boolean ok) {
						notifyStartTimerOrPark();
					}
				});
			}
		};
		if (pBasics.isEquals(action.getCode(),"Packs")) {
			showPackChildren((sdTicketLine)action.infoExtra,false, null);
			if (actionBar != null) actionBar.Hide();
		};
		if (pBasics.isEquals(action.getCode(),"Invitar")) {
			// The dialog is non-modal, so the action bar is hidden right away, before the user
			// answers. The line is only changed on OK.
			pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string._Desea_aplicar_una_invitacion_del_100__del_importe_a_la_linea__),context, new pQuestion.OnDialogResult() {
				@Override
				public void onResult(Object sender, pQuestion.DialogResult Result) {
					if (Result== pQuestion.DialogResult.OK) {
						sdTicketLine linea=(sdTicketLine)action.infoExtra;
						// The invitation flag and the 100% discount are set together between
						// Freeze and UnFreeze, so both land as one change to the line.
						linea.Freeze();
						linea.setInvitacion("S");
						linea.setPorcentajeDescuento(100d);
						linea.UnFreeze();
					}
				}
			});
			if (actionBar != null) actionBar.Hide();
		};
		// This undoes "Invitar": the invitation flag is cleared and the discount goes back to 0,
		// not to whatever discount the line had before.
		if (pBasics.isEquals(action.getCode(),"NoInvitar")) {
			sdTicketLine linea=(sdTicketLine)action.infoExtra;
			linea.Freeze();
			linea.setInvitacion("");
			linea.setPorcentajeDescuento(0d);
			linea.UnFreeze();
			if (actionBar != null) actionBar.Hide();
		};
		if (pBasics.isEquals(action.getCode(),"EliminarNombre")) {
			sdTicketLine linea=(sdTicketLine)action.infoExtra;
			linea.Freeze();
			linea.setNombre("");
			linea.UnFreeze();
			if (actionBar != null) actionBar.Hide();
		};
		if (pBasics.isEquals(action.getCode(),"CambiarNombre")) {
			final cSalesChangeName name=new cSalesChangeName(context,context);
			name.NombreActual=((sdTicketLine)action.infoExtra).getNombre();
			name.setCardCaption(cCommon.getLanguageString(R.string.Cambiar_Nombre));
			name.setCardKind(pEnum.CardKind.Unbound);
			name.setCardParent((Context) context);
			name.setOnSetValueButtonClickHandler(new aProductsHelper.OnSetValueButtonClickSuplementosHandler() {
				@Override
				public Boolean ValueButtonClick(Object sender, int which, ArrayList<String> selectedItems) {
					// Button 0 confirms and stores the typed name as it is, empty text included.
					// Every button returns true.
					if (which==0) {
						String value = name.GetCurrentValue();
						sdTicketLine linea = (sdTicketLine) action.infoExtra;
						linea.Freeze();
						linea.setNombre(value);
						linea.UnFreeze();
					}
					return true;
				}
			});
			name.createLayout("main");
			if (actionBar != null) actionBar.Hide();
		};
		if (pBasics.isEquals(action.getCode(),"CambiarPrecio")) {
			final cSalesChangeAmount amount=new cSalesChangeAmount(context,context);
			amount.PrecioActual=((sdTicketLine)action.infoExtra).getImporteArticulo();
			amount.EnTarifa=false;
			amount.setCardCaption(cCommon.getLanguageString(R.string.Cambiar_Precio));
			amount.setCardKind(pEnum.CardKind.Unbound);
			amount.setCardParent((Context) context);
			amount.setOnSetValueButtonClickHandler(new aProductsHelper.OnSetValueButtonClickSuplementosHandler() {
				@Override
				public Boolean ValueButtonClick(Object sender, int which, ArrayList<String> selectedItems) {
					if (which==0) {
						// A non-numeric entry makes parseDouble throw. The catch shows a message
						// and returns false, and the line is left unchanged because Freeze has not
						// run yet. An exception thrown after Freeze also lands here, and then
						// UnFreeze is skipped.
						try {
							Double d=Double.parseDouble(amount.GetCurrentValue());
							sdTicketLine linea = (sdTicketLine) action.infoExtra;
							linea.Freeze();
							// When the ticket's price level already includes tax, the typed amount
							// is stored as it is. Otherwise it goes through
							// cCacheTaxes.getPriceWithTaxes with the ticket's tax type, the line
							// units and the article's "UnidadValor", so the line price always
							// holds a tax-inclusive value.
							if (cCachePriceLevel.getPriceLevelTaxIncluded(TICKET.GetCabecera().getTarifa())) {
								linea.setImporteArticulo(d);
							} else {
								ContentValues artCV=cTicket.GetArticuloByCodigo(linea.getCodigoArticulo());
								linea.setImporteArticulo(cCacheTaxes.getPriceWithTaxes(linea.getCodigoArticulo(), TICKET.GetCabecera().getTarifa(), d, TICKET.GetCabecera().getTipoImpuesto(), linea.getUnidades(), artCV.getAsDouble("UnidadValor")));
							}
							linea.UnFreeze();
						} catch (Exception ex) {
							pMessage.ShowMessage(context,cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.El_valor_introducido_no_es_correcto_));
							return false;
						}
					}
					return true;
				}
			});
			amount.createLayout("main");
			if (actionBar != null) actionBar.Hide();
		};
		if (pBasics.isEquals(action.getCode(),"TextoCocina")) {
			final cSalesKitchenText text=new cSalesKitchenText(context,context);
			text.TextoActual=((sdTicketLine)action.infoExtra).getTextoCocina();
			text.setCardCaption(cCommon.getLanguageString(R.string.Texto_Cocina));
			text.setCardKind(pEnum.CardKind.Unbound);
			text.setCardParent((Context) context);
			text.setOnSetValueButtonClickHandler(new aProductsHelper.OnSetValueButtonClickSuplementosHandler() {
				@Override
				public Boolean ValueButtonClick(Object sender, int which, ArrayList<String> selectedItems) {
					// Button 0 stores the typed kitchen text. Button 1 asks first and only clears
					// the text on OK. Every button returns true, so the card is not held open
					// while the question is pending.
					if (which==0) {
						String value = text.GetCurrentValue();
						sdTicketLine linea = (sdTicketLine) action.infoExtra;
						linea.Freeze();
						linea.setTextoCocina(value);
						linea.UnFreeze();
					}
					if (which==1) {
						pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string._Desea_eliminar_el_texto_a_cocina__),context, new pQuestion.OnDialogResult() {
							@Override
							public void onResult(Object sender, pQuestion.DialogResult Result) {
								if (Result== pQuestion.DialogResult.OK) {
									sdTicketLine linea=(sdTicketLine)action.infoExtra;
									linea.Freeze();
									linea.setTextoCocina("");
									linea.UnFreeze();
								}
							}
						});
					}
					return true;
				}
			});
			text.createLayout("main");
			if (actionBar != null) actionBar.Hide();
		};
		if (pBasics.isEquals(action.getCode(),"Comensales")) {
			ShowComensales();
			if (actionBar != null) actionBar.Hide();
		};
	}

	/**
	 * Enables or disables each key in the "line" group for the given line. Permission checks run
	 * after the type rules, so a missing permission can switch off a key the type had switched on,
	 * but never the other way round. Does nothing when the line or the keyboard is null.
	 */
	public void DoAdjustKeyboard(sdTicketLine linea)
	{
		if ((linea==null) || (cMV==null)) return;
		// Type "1" lines can be incremented, decremented and deleted. For type "2", Delete is on
		// only outside a pack. For any other type, Delete is on only inside a pack.
		if (pBasics.isEquals(linea.getTipo(),"1")) {
			cMV.setKeyState("line","Plus",true);
			cMV.setKeyState("line","Minus",true);
			cMV.setKeyState("line","Delete",true);
		} else {
			cMV.setKeyState("line","Plus",false);
			cMV.setKeyState("line","Minus",false);
			if (pBasics.isEquals(linea.getTipo(),"2")) {
				if (IsPack) cMV.setKeyState("line","Delete",false); else cMV.setKeyState("line","Delete",true);
			} else {
				if (IsPack) cMV.setKeyState("line","Delete",true); else cMV.setKeyState("line","Delete",false);
			}
		};

		if (!cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_MODIFICARLINEAS))
		{
			cMV.setKeyState("line","Plus",false);
			cMV.setKeyState("line","Minus",false);
		};
		if (!cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_BORRARLINEAS))
		{
			cMV.setKeyState("line","Delete",false);
		};
		// Supplements and Modifiers keys follow whether the product has any, whatever the line
		// type.
		if (cTicket.getzTicket().productHasSupplements(linea.getCodigoArticulo())) {
			cMV.setKeyState("line", "Suplementos", true);
		} else {
			cMV.setKeyState("line", "Suplementos", false);
		}
		if (cTicket.getzTicket().productHasModifiers(linea.getCodigoArticulo())) {
			cMV.setKeyState("line", "Modificadores", true);
		} else {
			cMV.setKeyState("line", "Modificadores", false);
		}

		if (pBasics.isEquals(linea.getTipo(), "2")) {
			cMV.setKeyState("line", "Packs", true);
		} else {
			cMV.setKeyState("line", "Packs", false);
		}

		// Type "3" lines never get the Invitar key, even for users who have the permission.
		if (cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_INVITACIONES) && (!pBasics.isEquals(linea.getTipo(),"3"))) {
			cMV.setKeyState("line","Invitar",true);
		} else {
			cMV.setKeyState("line","Invitar",false);
		}

		// The Nombre key needs both the CAMBIAR_NOMBRE setting and the UP_CAMBIARNOMBRE
		// permission.
		if (fpRegionData.getConfigBoolean("CAMBIAR_NOMBRE")) {
			if (cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_CAMBIARNOMBRE)) {
				cMV.setKeyState("line", "Nombre", true);
			} else {
				cMV.setKeyState("line", "Nombre", false);
			}
		} else {
			cMV.setKeyState("line", "Nombre", false);
		}

		if (CanChangePrice(linea.getCodigoArticulo(), false,cPersistProducts.generateProduct(linea.getCodigoArticulo()))) {
			cMV.setKeyState("line", "Precio", true);
		}
        else
        {
            cMV.setKeyState("line","Precio",false);
        }

		// Key states only show on screen after this refresh.
		cMV.refreshCurrentKeyboard();

	}

	/**
	 * Opens the login screen with request code 50. The result comes back to the activity's
	 * onActivityResult. The context must be an Activity, or the cast fails.
	 */
	public void DoLogin()
	{
		Intent i=new Intent(context, pUserLogin.class);
		i.putExtra("INSIDEPLANO",true);
		((Activity)context).startActivityForResult(i,50);
	}

}
