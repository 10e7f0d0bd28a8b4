package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.components.forms.inoutToast;
import com.selvorix.base.data.fpRegionData;
import com.selvorix.pos.assist.LanguageStringAppender;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cPersistTiposServicio;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.persistence.sdTicketPayment;
import com.selvorix.pos.commons.syncro.syTickets;
import com.selvorix.pos.components.cTicketLineasCobro;
import com.selvorix.pos.components.cTicketPreview;
import com.selvorix.pos.components.keyboards.cKeyboardPayments;
import com.selvorix.pos.database.cDBTicket;
import com.selvorix.pos.database.cPersistMedios;
import com.alnolix.larpaymentapi.transaction.ITransactionDoneListener;
import com.alnolix.larpaymentapi.transaction.data.TransactionResult;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class pPayment extends cGenericActivity implements ITransactionDoneListener
{
	public sdTicket ticket;
	public cKeyboardPayments keyboard;
	public cTicketLineasCobro paymentLines;
	public boolean paymentFlag;
	public cTicketPreview ticketPreview;
	public double paymentAmount;
	public DecimalFormat amountFormat1;
	public DecimalFormat amountFormat3;
	public DecimalFormat amountFormat2;
	public boolean serviceTypeLocked;

	public ConstraintLayout [] pages = new ConstraintLayout[2];
	public String currencyCode = "";


	public interface IProcessIdentityCard
	{
		void applied();

		void notApplied();
	}

	public interface ILoyaltyCardAutoCheck
	{
		void onResult(boolean result);
	}

	public interface IReadyToFinalizeListener
	{
		void CurrentStatus(ReadyToFinalizeListenerEnum status);
	}

	public static enum ReadyToFinalizeListenerEnum
	{
		OK,
		AskForCustomer,
		Abort;
	}

	public class PaymentPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pages.length;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == ((ConstraintLayout) arg1);
		}

		@Override
		public Object instantiateItem(View collection, int position) {

			ConstraintLayout page = pages[position];

			((ViewPager) collection).addView(page, 0);

			return page;
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView((LinearLayout) arg2);
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public void startUpdate(View arg0) {
		}

		@Override
		public void finishUpdate(View arg0) {
		}
	}

	public class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			if (position==1) {
				try {
					if (getTicketPreview(pPayment.this)!=null) {
						ticketPreview.ShowTicket(ticket, null);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				try {
					if (getTicketPreview(pPayment.this)!=null) {
						ticketPreview.ShowTicket(null, null);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

	@Override
	public void menuCreated() {

	}

	public void doOption(String option) {

	}

	@Override
	public void onTransactionDone(@Nullable TransactionResult result) {

	}

	public String cardInput = "";

	public boolean readTicketRestaurant(String text) {
		try {
			if (!pBasics.isNotNullAndEmpty(text)) return false;

			if (text.length() < 24) return false;

			String cta = text;
			// Only the last 24 characters are decoded, so any prefix the reader sends before the
			// code is dropped. The trimmed code is also what gets stored and checked for reuse.
			if (cta.length() > 24) cta = cta.substring(cta.length() - 24);

			if (cta.length() != 24) return false;

			cardInput = "";

			// Each field is a fixed-width slice of the 24 digits: 9+2+5+1+2+3+1+1. For example, v3
			// covers positions 11–15, so "01250" there means 1250 cents. A non-digit anywhere
			// throws, and the catch returns false.
			int v1 = Integer.parseInt(cta.substring(0, 9));
			int v2 = Integer.parseInt(cta.substring(9, 11));
			int v3 = Integer.parseInt(cta.substring(11, 16)); // Importe en céntimos
			int v4 = Integer.parseInt(cta.substring(16, 17));
			int v5 = Integer.parseInt(cta.substring(17, 19));
			int v6 = Integer.parseInt(cta.substring(19, 22));
			int v7 = Integer.parseInt(cta.substring(22, 23));
			int v8 = Integer.parseInt(cta.substring(23, 24));

			// The sum of all other fields modulo 97 must match the two check digits
			int total = v1 + v2 + v3 + v4 + v6 + v7 + v8;
			// v5 is left out of the sum because it holds the check value. For example, a total of
			// 200 gives 200 % 97 = 6, so v5 must be 06.
			boolean valid = total % 97 == v5;

			if (valid) {
				if (cTicket.getzTicket().isTicketRestaurantAlreadyUsed(cta, ticket)) {
					pMessage.ShowMessage(pPayment.this,cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),cCore.INSTANCE.getMasterLanguageString("tr_already_used"),pEnum.MessageKind.Alert);
				} else {
					String tdrPayment = cTicket.GetMedioPagoTicketRestaurant();
					// v3 is in cents, so 1250 becomes 12.50 in the ticket currency.
					double amount = (double) v3 / 100D;
					if (pBasics.isNotNullAndEmpty(tdrPayment)) {
						this.paymentLines.addPayment(tdrPayment,amount,this.currencyCode,cta);
						inoutToast.ShowInformationToast(String.format(cCore.INSTANCE.getMasterLanguageString("tr_read"), amountFormat3.format(amount)));
					} else {
						pMessage.ShowMessage(pPayment.this,cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),cCore.INSTANCE.getMasterLanguageString("tr_no_tender_media"),pEnum.MessageKind.Alert);
					}
				}
			} else {
				pMessage.ShowMessage(pPayment.this,cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),cCore.INSTANCE.getMasterLanguageString("tr_read_error"),pEnum.MessageKind.Alert);
			}
			// True means the input was handled as this kind of code, even when it was rejected as
			// invalid or already used. The caller then clears the keyboard and does not treat the
			// text as an amount.
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public final void askSplitTicket(boolean manual, double rounding) {
		pQuestion.RunNoModal(
				cCommon.getLanguageString(R.string.dividir_ticket_question_caption),
				cCommon.getLanguageString(R.string.dividir_ticket_question_body),
				this,
				cCommon.getLanguageString(R.string.dividir_ticket_question_auto),
				cCommon.getLanguageString(R.string.dividir_ticket_question_cancel),
				cCommon.getLanguageString(R.string.dividir_ticket_question_manual),
				new DividePaymentDialogCallback(pPayment.this,manual, rounding));
	}

	public final void setServiceType(String serviceType, boolean updatePrices) {
		// Changes to the header are made while the ticket is frozen. UnFreeze recalculates only
		// when the service type really changed; otherwise UnFreezeNoRecalc restores the state
		// without recalculating.
		ticket.Freeze();
		if (!serviceTypeLocked && !pBasics.isEquals(ticket.GetCabecera().getTipoServicio(), serviceType)) {
			ticket.GetCabecera().setTipoServicio(serviceType);
			ticket.UnFreeze();
		} else {
			ticket.UnFreezeNoRecalc();
		}

		if (updatePrices) {
			// The rate change depends only on updatePrices. It runs even when the service type was
			// locked or unchanged.
			String newServiceType = cPersistTiposServicio.GetTipoServicioTarifa(serviceType);
			if (pBasics.isNotNullAndEmpty(newServiceType)) {
				cTicket.Cambiar_Tarifa_Ticket(ticket, newServiceType, null, false, false, result -> {
				});
			}
		}
	}

	public final void addPaymentMethodWithPositionCheck(String paymentCode) {
		// A method marked first is refused once any payment exists. A method marked last or none
		// is refused after a last-position method has been entered. Any other position is added
		// without a check.
		switch (cPersistMedios.getPosition(paymentCode)) {
			case POSITION_FIRST:
				if (hasPaymentsEntered(ticket)) {
					pMessage.ShowMessage(pPayment.this,cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.PAYMENT_NOT_FIRST),pEnum.MessageKind.Alert, () -> {
					});
					return;
				}
				addPaymentMethod(paymentCode);
				return;
			case POSITION_LAST:
			case POSITION_NONE:
				if (isLastPaymentMethod(ticket)) {
					pMessage.ShowMessage(pPayment.this,cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.PAYMENT_LAST_INSERTED),pEnum.MessageKind.Alert, () -> {
					});
					return;
				}
				addPaymentMethod(paymentCode);
				return;
			default:
				addPaymentMethod(paymentCode);
				return;
		}
	}

	public final void addPaymentMethod(String paymentCode) {
		String methodKind = cPersistMedios.getTipo(paymentCode);
		// An unknown payment code discards the typed value and adds nothing.
		if (methodKind == null) {
			keyboard.clearValue();
			return;
		}

		if (pBasics.isEquals(methodKind, "A")) {
			if (!TicketCustomerChecks.hasCustomer(ticket)) {
				pMessage.ShowMessage(pPayment.this,cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString("No puede aplicar una forma de pago aplazada si no tiene un cliente asignado al ticket."));
				keyboard.clearValue();
				return;
			}
		}


		if (pBasics.isEquals(methodKind, "R")) {
			// If the input is not a valid-looking code, readTicketRestaurant returns false. The
			// flow then continues and treats the keyboard value as a count of vouchers (see the
			// "R" branch below).
			if (fpRegionData.getConfigBoolean("DECODE_TICKETRESTAURANT")) {
				String theString = keyboard.getValueAsString();
				if (readTicketRestaurant(theString)) {
					keyboard.clearValue();
					return;
				}
			}
		}

		if (pBasics.isEquals(methodKind, "L")) {
			if (hasLoyaltyCardPayment()) {
				pMessage.ShowMessage(pPayment.this,cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.OnlyOneCashlessOperation));
				keyboard.clearValue();
				return;
			}
		}

		double value = 0.0D;

		try {
			// Bad keyboard text becomes 0, which later means "use the pending amount" for the
			// methods that support that.
			value = Double.valueOf(keyboard.getValueAsString());
		} catch (Exception e) {
			value = 0.0D;
		}

		if (pBasics.isEquals(methodKind, "L")) {
			double pendingAmount = getPendingAmount();
			if (pendingAmount<=0) {
				pMessage.ShowMessage(pPayment.this,cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.CashlessNotAvailableIfNotPendingAmount));
				keyboard.clearValue();
				return;
			}

			// Zero means the loyalty payment should cover the whole pending amount. The lookup is
			// posted to the main looper, so the payment line is added later, not in this call.
			if (value==0) value=pendingAmount;

			double finalValue = value;

			Handler handler = new Handler(Looper.getMainLooper()); handler.post(new CashlessAccountLookupRunnable(pPayment.this, finalValue, paymentCode));

			return;
		}

		if (pBasics.isEquals(methodKind, "V")) {
			double pendingAmount = getPendingAmount();

			if (pendingAmount == 0) {
				pMessage.ShowMessage(pPayment.this,cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.No_se_puede_utilizar_la_formade_pago_VALE_el_tickets_de_cobro_exacto_));
				keyboard.clearValue();
				return;
			} else {
				// A negative pending amount means the customer overpaid. Here the voucher method
				// is used to issue a voucher for the surplus instead of spending one.
				if (pendingAmount<0) {
					String caption = cCommon.getLanguageString(R.string.Informacion_al_usuario);
					StringBuilder questionText = new StringBuilder();
					LanguageStringAppender.appendLanguageString(R.string._Desea_finalizar_el_ticket__imprimirlo_y_generar_un_vale_de, questionText, " ");
					questionText.append(amountFormat3.format(Math.abs(getPendingAmount()))).append("?");
					pQuestion myQ;
					myQ = new pQuestion(caption,questionText.toString(),pPayment.this);
					myQ.setOnDialogResult(new ValePaymentConfirmListener(pPayment.this, paymentCode, pendingAmount));
					myQ.RunNoModal();

					return;
				} else {
					if (pendingAmount>0) {

						// When there is an amount still to pay, the typed number is a voucher
						// code, not an amount, so zero cannot be looked up.
						if (value == 0) {
							pMessage.ShowMessage(pPayment.this,cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.Introduza_antes_el_codigo_del_vale_a_utilizar_));
							keyboard.clearValue();
							return;
						}

						cTicket.zTicket.ValeStruct valeStruct = cTicket.getzTicket().DesglosaCodigoVale(value);

						cDBTicket.cCommGetValeData valeData = new cDBTicket.cCommGetValeData();
						valeData.TRAINING=cMainObject.INSTANCE.getTRAINING();
						valeData.CAJA=valeStruct.CAJA;
						try {
							// A document part that is not numeric maps to code 0 rather than
							// aborting the lookup.
							valeData.CODIGO=Integer.valueOf(valeStruct.DOCUMENTO);
						} catch (Exception e) {
							valeData.CODIGO=0;
						}
						valeData.TIPO=Integer.valueOf(valeStruct.KIND);
						valeData.LEGACY=valeStruct.LEGACY;

						cDBTicket.cCommGetVale getVale = new cDBTicket.cCommGetVale();
						getVale.SetOncCommGetValeCompleted(new cDBTicket.OncCommGetValeCompleted() {
							@Override
							public void onCompleted(syTickets.syResult result, sdTicketPayment data) {

								if (data!=null) {
									// The code is rebuilt from the decoded parts so it matches the
									// format stored on earlier payments. The voucher is refused if
									// any payment already carries this code and is not in state
									// "D".
									String valeCode = cTicket.getzTicket().ComponeCodigoVale(valeStruct.KIND, valeStruct.CAJA, Double.valueOf(valeStruct.DOCUMENTO));

									ArrayList<sdTicketPayment> zPayments = getTicket(pPayment.this).GetPagosTicket();
									for (sdTicketPayment zPayment : zPayments) {
										if (pBasics.isEquals(zPayment.getVale(), valeCode)) {
											if (!pBasics.isEquals(zPayment.getEstado(), "D")) {
												pMessage.ShowMessage(pPayment.this,cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.Vale_ya_utilizado_));
												return;
											}

										}
									}

									paymentLines.addPaymentUsoVale(paymentCode,data.getTotalRecibido(),valeCode);
									keyboard.clearValue();
									refreshTotals();

									return;
								} else {
									pMessage.ShowMessage(pPayment.this,cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.Vale_no_localizado_));
									getPaymentKeyboard(pPayment.this).clearValue();
								}
							}
						});
						getVale.execute(valeData);
						// The lookup runs asynchronously, so the keyboard is cleared here before
						// the result arrives. The callback also clears it again.
						keyboard.clearValue();

						return;
					}
				}
			}
		}

		// The typed value is read again for the generic path.
		value = keyboard.getValueAsDouble();
		// For "R" the value is a count multiplied by the method's face value, and an empty entry
		// counts as one voucher. For example, 3 vouchers with a face value of 9.00 give 27.00.
		if (pBasics.isEquals(methodKind, "R")) {
			if (value!=0) {
				value=(value*cPersistMedios.getValor(paymentCode));
			} else {
				value=(1*cPersistMedios.getValor(paymentCode));
			}
		} else {
			// For other methods except "P", zero means pay the pending amount.
			if ((value==0) && (!(pBasics.isEquals(methodKind, "P")))) value=getPendingAmount();
		}

		if (pBasics.isEquals(cTicket.getTipoMedio(paymentCode),"P")) {
			if (value!=0) {
				if (isTipEntered()) {
					pMessage.ShowMessage(pPayment.this,cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.Solo_se_permite_una_linea_de_tipo_propina_));
					keyboard.clearValue();
					return;
				}

				// A tip larger than the computed tip limit needs confirmation. On OK it is added
				// with the value captured before the dialog opened.
				if (Math.abs(value)>Math.abs(calculateTips(ticket))) {
					double finalValue = value;

					pQuestion myQ;
					myQ = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString("MAX_TIP_REACHED"),pPayment.this);
					myQ.setOnDialogResult(new pQuestion.OnDialogResult() {
						@Override
						public void onResult(Object sender, pQuestion.DialogResult result) {
							if (result == pQuestion.DialogResult.OK) {
								getPaymentLines(pPayment.this).addPayment(paymentCode, finalValue,currencyCode);
								keyboard.clearValue();
								refreshTotals();
							}
						}
					});
					myQ.RunNoModal();
					return;

				} else {
					paymentLines.addPayment(paymentCode,value,currencyCode);
					keyboard.clearValue();
					refreshTotals();
					return;
				}
			} else {
				// An empty tip entry applies any overpayment as the tip after confirmation. With
				// no overpayment, an automatic tip is added instead.
				if (value==0) {
					if (isTipEntered()) {
						pMessage.ShowMessage(pPayment.this,cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.Solo_se_permite_una_linea_de_tipo_propina_));
						keyboard.clearValue();
						return;
					}
					if (getPendingAmount() < 0.00) {
						String caption = cCommon.getLanguageString(R.string.Informacion_al_usuario);
						StringBuilder questionText = new StringBuilder();
						LanguageStringAppender.appendLanguageString(R.string._Desea_aplicar_el_sobrante_de, questionText, " ");
						questionText.append(amountFormat3.format(Math.abs(getPendingAmount()))).append(" ").append(cCommon.getLanguageString(R.string.a_propina__finalizar_el_ticket_e_imprimirlo_));
						pQuestion myQ;
						myQ = new pQuestion(caption, questionText.toString(), pPayment.this);
						myQ.setOnDialogResult(new TipConfirmListener(pPayment.this, paymentCode));
						myQ.RunNoModal();
					} else {
						addAutomaticTip();
						keyboard.clearValue();
					}
					return;
				}
			}
		}

		if (pBasics.isEquals(cTicket.getTipoMedio(paymentCode),"F")) {
			// A fee line needs an explicit amount. Using the pending amount is ignored here.
			value = keyboard.getValueAsDouble();
			if (value != 0.0D) {
				paymentLines.addPayment(paymentCode, value,currencyCode);
				keyboard.clearValue();
			} else {
				pMessage.ShowMessage(pPayment.this, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("NO_FEE_WITHOUT_VALUE"), pEnum.MessageKind.Alert);
				keyboard.clearValue();
			}
			return;
		} else {
			if (value!=0) {
				// An automatic fee is added only when fees are on, no manual fee line exists, and
				// the method requires one. The value is then recomputed from the keyboard using
				// the same rules as above.
				if (cTicket.IsFeesEnabled() && !isManualFeeEntered() && cTicket.MustApplyFee(paymentCode, value)) {
					String feeMedio = cTicket.GetFeePaymentMethod();
					double feeAmount = cTicket.GetFeeCalculatedAmount(paymentCode, value);
					paymentLines.addPayment(feeMedio, feeAmount,currencyCode);
					value = keyboard.getValueAsDouble();
					if (pBasics.isEquals(methodKind, "R")) {
						if (value != 0) {
							value = (value * cPersistMedios.getValor(paymentCode));
						} else {
							value = (1 * cPersistMedios.getValor(paymentCode));
						}
					} else {
						if ((value == 0) && (!(pBasics.isEquals(methodKind, "P"))))
							value = getPendingAmount();
					}
				}

				if (pBasics.isEquals(cTicket.getTipoMedio(paymentCode), "T")) {
					// This counts active ("A") card payments that have no PAYMENT_ID. When there
					// is exactly one, the user chooses between adding a new card payment and
					// adding to the existing one.
					int numCardPayments = 0;
					sdTicketPayment cardPayment = null;

					if (ticket.GetPagosTicket() != null) {
						for (sdTicketPayment zPayment : ticket.GetPagosTicket()) {
							if (pBasics.isEquals("A", zPayment.getEstado())) {
								if (cPersistMedios.isCreditCard(zPayment.getMedioPago())) {
									if (!pBasics.isNotNullAndEmpty(zPayment.getPAYMENT_ID())) {
										cardPayment = zPayment;
										numCardPayments++;
									}
								}
							}
						}
					}

					if ((numCardPayments == 1) && (cardPayment != null)) {
						pQuestion.RunNoModal(
								cCommon.getLanguageString(R.string.Esta_operacion_no_se_puede_deshacer_),
								cCommon.getLanguageString(R.string._Pulse_aceptar_para_anyadir_nuevo_pago_cancelar_para_sumar_al_anterior),
								pPayment.this,
								cCommon.getLanguageString(R.string.CREAR_NUEVO_PAGO),
								cCommon.getLanguageString(R.string.ANYADIR_A_PAGO_EXISTENTE),
								new PaymentDialogCallback(pPayment.this, paymentCode, value, cardPayment));

					} else {
						if (paymentLines != null) {
							paymentLines.addPayment(paymentCode, value,currencyCode);
						}
					}
				} else {
					if (paymentLines != null) {
						paymentLines.addPayment(paymentCode, value,currencyCode);
					}
				}
			}
			keyboard.clearValue();
		}
	}
}
