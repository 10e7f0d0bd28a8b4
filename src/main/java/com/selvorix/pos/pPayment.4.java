package com.selvorix.pos;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.devices.fpDeviceCustomerDisplay;
import com.selvorix.base.components.devices.fpDeviceDrawer;
import com.selvorix.base.components.devices.fpDevicePrinter;
import com.selvorix.base.components.devices.fpDevicePrinterStatus;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.data.fpRegionData;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cPersistLoyaltyCards;
import com.selvorix.pos.commons.persistence.cPersistTiposServicio;
import com.selvorix.pos.commons.persistence.cPersistTiposTicket;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.dDevices;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.persistence.sdTicketPayment;
import com.selvorix.pos.components.cTicketLineasCobro;
import com.selvorix.pos.components.cTicketPreview;
import com.selvorix.pos.components.cTiposTicket;
import com.selvorix.pos.database.cDBUsers;
import com.selvorix.pos.exporters.cExporterPaymentSkeleton;
import com.alnolix.larpaymentapi.transaction.ITransactionDoneListener;

import calc.TicketTotals;
import java.text.DecimalFormat;
import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class pPayment 
    extends cGenericActivity 
    implements ITransactionDoneListener
{

    public boolean recobro, cardPaymentActive;
	
	public cTicketLineasCobro paymentLines;
	public cFastPayment fastPayment;
	public cTicketPreview ticketPreview;
	public LinearLayout pagerContainer;
	public cTiposTicket ticketTypes;
	public sdTicket ticket;
    public fpDeviceDrawer drawer;
    public fpDeviceCustomerDisplay customerDisplay;
	public DecimalFormat amountFormat2;
	public DecimalFormat quantityFormat;
	public DecimalFormat taxFormat;
    public DecimalFormat cardFormat;
    protected Intent callingIntent;
	public Spinner currencySpinner;

	public cExporterPaymentSkeleton exporter = null;

    /**
     * Called back by isReadyToFinalize. The payment is finalized only if the ticket can be
     * finalized; otherwise the payment lines are just redrawn.
     */
    private class ReadyToFinalizeListener implements cPayment.IReadyToFinalizeListener {
        private pPayment parent;
        private sdTicketPayment paymentToFinalize;

        public ReadyToFinalizeListener(pPayment parent, sdTicketPayment paymentToFinalize) {
            this.parent = parent;
            this.paymentToFinalize = paymentToFinalize;
        }

        @Override
        public void onResult(Object parameter, boolean canBeFinalized, String canBeFinalizedMessage) {
            if (canBeFinalized)
                doFinalizePayment(this.paymentToFinalize);

            else
                paymentLines.ShowTicket(ticket);
        }
    }

	/**
	 * Sets up a cFastPayment with this screen's devices and ticket, then finalizes the given
	 * payment once the printer check passes.
	 */
	public final void doFinalizePayment(sdTicketPayment paymentToFinalize) {
		if(this.autoCheckDisabled) return;
		fpDevicePrinter printer = dDevices.loadDevicePrinterOrTicketPrinter();
		boolean avoidCheckPrinterStatus = !fpRegionData.getConfigBoolean("ALWAYS_PRINT") && !cCommon.IsPrintingForced()
				&& !pBasics.isEquals("S", fpConfigData.getConfig("CAJA", "IMPRACTIVA"));

		// Printer status is only checked when printing is mandatory: region ALWAYS_PRINT, forced
		// printing, or CAJA/IMPRACTIVA set to "S". Otherwise a null printer is passed and only an
		// Ok status lets the payment continue.
		fpDevicePrinterStatus.getPrinterStatusAndQuestion(avoidCheckPrinterStatus ? null : printer,
				new fpDevicePrinterStatus.PrinterStatusListener() {
					@Override
					public void onResult(fpDevicePrinterStatus.Status status) {
						if (status == fpDevicePrinterStatus.Status.Ok) {
							fastPayment = new cFastPayment( pPayment.this, getLockObject(pPayment.this));
							fastPayment.mEXPY = exporter;
							fastPayment.CTICKETPREVIEW = ticketPreview;
							fastPayment.DeviceDRA = drawer;
							fastPayment.DeviceVFD = customerDisplay;
							fastPayment.RECOBRO = recobro;
                            fastPayment.TICKET = ticket;
							fastPayment.setOnCobroRapidoListener(new cFastPayment.OnCobroRapidoListener() {

								@Override
								public void onResult(Object sender, boolean result) {
									// The listener may be called off the main thread, so the UI
									// work (unfreezing the preview, refreshing totals, redrawing
									// lines) is posted to the main looper.
									new Handler(Looper.getMainLooper()).post(new Runnable() {
										@Override
										public void run() {
											if (result) {
												onPaymentCompleted(pPayment.this);
												autoCheckDisabled = false;
											}
											else {
												// On failure split mode is switched off and the
												// preview unfrozen so the cashier can edit the
												// ticket again. autoCheckDisabled stays true here.
												setSplitMode(pPayment.this, false);
												// Errors from UnFreeze are swallowed, so a preview
												// that was never frozen cannot stop the totals and
												// payment lines from being redrawn.
												if (ticketPreview != null) try {
													ticketPreview.UnFreeze();
												} catch (Exception err) {
												}
												refreshTotals();
												if (paymentLines != null)
													paymentLines.ShowTicket(ticket);

											}
										}
									});
								}

							});
							fastPayment.setOnRecalcularCambioActionHandler(new cFastPayment.RecalcularCambioActionHandler() {

								@Override
								public void OnRecalcular(Object parameter) {
                                    // After the change is recalculated the ticket is closed again
                                    // and the payment lines redrawn to show the new amounts.
                                    closeTicket(pPayment.this);
									if (paymentLines != null)
										paymentLines.ShowTicket(ticket);
								}

							});
							// autoCheckDisabled is set before doFinalize, so a second
							// doFinalizePayment call returns at once while this one is running. It
							// is cleared only when the fast payment reports success.
							autoCheckDisabled = true;
							// The preview is frozen on the main thread while the payment is
							// finalized. The failure branch undoes this with UnFreeze.
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									if (getTicketPreview(pPayment.this) != null) try {
										ticketPreview.Freeze();
									} catch (Exception err) {
									}
								}
							});
							fastPayment.doFinalize(paymentToFinalize);

						}

					}
				}, this);

	}

	/**
	 * Applies the shared payment-button look: 14sp bold dark-grey text, 3dp side padding and 0.8
	 * line spacing. A null button is ignored.
	 */
	public void IniButtonStyle(Button btn) {
		if (btn != null) {
			btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			btn.setTypeface(psCommon.INSTANCE.getTf_Bold());
			btn.setTextColor(0xFF424242);
			btn.setPaddingRelative(pBasics.DPtoPixels(3), 0, pBasics.DPtoPixels(3), 0);
			btn.setLineSpacing(0, (float) 0.8);
		}
	}

    public void DRA_OpenDrawer() {
        if (this.drawer != null)
            this.drawer.Command_OpenDrawer();
    }

    public static void doNothing() {}

    public boolean autoCheckDisabled=false;

    public String defaultKey="jerlkhj23poflh";
    public double lastAmount=0.0;

    /**
     * Recomputes the ticket type only when the customer or the ticket total changed since the last
     * call, tracked through defaultKey and lastAmount. Recharges (recobro) are never touched.
     */
    public final void refreshTicketType() {
        if (!recobro && ticket!=null) {
        	// defaultKey starts as a literal that no customer code is expected to match, and
        	// lastAmount starts at 0.0, so the first call with a ticket normally runs the update.
        	if (!pBasics.isEquals(defaultKey, ticket.GetCabecera().getCliente()) || (lastAmount!=TicketTotals.getTotal(ticket)) ) {
                defaultKey = ticket.GetCabecera().getCliente();
                lastAmount = TicketTotals.getTotal(ticket);
                if (this.ticketTypes != null)
                    this.ticketTypes.SetTicket(ticket);
                // Precedence: the default type for the ticket comes first, then the ticket's
                // current type if it is a fiscal type in the list, then the first listed fiscal
                // type.
                String Def = cPersistTiposTicket.getDefaultTipo(ticket);
                if (pBasics.isNotNullAndEmpty(Def)) {
                    setTicketType(Def);
                    applyTicketType(Def);
                } else {
                    String tipo = ticket.GetCabecera().getTipoTicket();
                    ArrayList<cPersistTiposTicket.cTipoTicket> lst = cPersistTiposTicket.getTiposTicketOnlyFiscal(ticket);
                    if (lst != null) {
                        boolean found = false;
                        for (cPersistTiposTicket.cTipoTicket item : lst) {
                            // NoFiscal kinds are skipped, so a ticket whose current type is
                            // non-fiscal is moved to the first fiscal type.
                            if (item.getKind()!= cPersistTiposTicket.TipoTicketKindEnum.NoFiscal) {
                                if (pBasics.isEquals(item.codigo, tipo)) {
                                    String serie = cPersistTiposTicket.getSerie(tipo);
                                    if (!pBasics.isEquals(serie, ticket.GetCabecera().getSerieFiscal()))
                                        ticket.GetCabecera().setSerieFiscal(serie);
                                    setTicketType(tipo);
                                    applyTicketType(tipo);
                                    found = true;
                                    break;
                                }
                            }
                        }
                        if (!found) {
                            // With an empty list the ticket keeps its current type and series.
                            if (lst.size() > 0) {
                                // The header is frozen while type and series change together, so
                                // the two values are set as one update.
                                ticket.GetCabecera().Freeze();
                                ticket.GetCabecera().setTipoTicket(lst.get(0).codigo);
                                ticket.GetCabecera().setSerieFiscal(cPersistTiposTicket.getSerie(lst.get(0).codigo));
                                ticket.GetCabecera().UnFreeze();
                                setTicketType(lst.get(0).codigo);
                                applyTicketType(lst.get(0).codigo);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Service type precedence: the one already on the ticket, then CAJA/TIPOSERVICIOPORDEFECTO,
     * then the first POS service type. The count check above guarantees that list has an entry.
     */
    public final void refreshServiceType() {
        if (!recobro && ticket!=null) {
            if (cPersistTiposServicio.GetTiposServicioCount(cPersistTiposServicio.AmbitoEnum.pos)>0) {
                if (pBasics.isNotNullAndEmpty(ticket.GetCabecera().getTipoServicio())) {
                    setServiceType(ticket.GetCabecera().getTipoServicio());
                    // The second argument is false only when the service type was already on the
                    // ticket; both default paths pass true.
                    applyServiceType(ticket.GetCabecera().getTipoServicio(),false);
                } else {
                    String Def=fpConfigData.getConfig("CAJA","TIPOSERVICIOPORDEFECTO");
                    if (pBasics.isNotNullAndEmpty(Def)) {
                        setServiceType(Def);
                        applyServiceType(Def, true);
                    } else {
                        String[] list= cPersistTiposServicio.GetTiposServicio(cPersistTiposServicio.AmbitoEnum.pos);
                        setServiceType(list[0]);
                        applyServiceType(list[0], true);
                    }
                }
            }
        }
    }

    @SuppressLint("NewApi")
    public final void openCurrencySpinner() {
        currencySpinner.performClick();
    }

    /**
     * Removes every payment and loyalty-card link, then closes the screen with result 2 and
     * COBRADO=false. If any active ("A") "T" payment has a PAYMENT_ID, the user must confirm and
     * the payments are voided first.
     */
    public final void removeAllPayments() {
        boolean foo=false;
        for (sdTicketPayment item : ticket.GetPagosTicket()) {
            // Only active payments that carry an external PAYMENT_ID need voiding; the rest can be
            // removed locally.
            if (pBasics.isNotNullAndEmpty(item.getPAYMENT_ID()) && pBasics.isEquals("A",item.getEstado())) {
                if (TicketPaymentMatcher.isPaymentMethod(item, "T")) {
                    foo=true;
                }
            }
        }

        if (foo) {
            pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.ELIMINAR_LINEAS_COBRADA_TEF), pPayment.this, cCommon.getLanguageString("Aceptar"), cCommon.getLanguageString("Cancelar"), new pQuestion.OnDialogResult() {
                @Override
                public void onResult(Object sender, pQuestion.DialogResult result) {
                    if (result == pQuestion.DialogResult.OK) {


                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {

                                fastPayment = new cFastPayment(pPayment.this, getLockObject(pPayment.this));
                                fastPayment.mEXPY = exporter;
                                fastPayment.CTICKETPREVIEW = ticketPreview;
                                fastPayment.DeviceDRA = drawer;
                                fastPayment.DeviceVFD = customerDisplay;
                                fastPayment.RECOBRO = recobro;
                                fastPayment.TICKET = ticket;
                                fastPayment.setOnCobroRapidoListener(new cFastPayment.OnCobroRapidoListener() {

                                    @Override
                                    public void onResult(Object sender, boolean result) {
                                        // Split mode is switched off whether the void worked or
                                        // not. When it fails the screen stays open and the
                                        // payments stay on the ticket.
                                        setSplitMode(pPayment.this,false);
                                        if (result) {
                                            removePagos(ticket);
                                            cPersistLoyaltyCards.deleteRedemptionLineInTicket(ticket);
                                            cPersistLoyaltyCards.clearLoyaltyCardToReceiptForRedemption(ticket);
                                            cPersistLoyaltyCards.clearLoyaltyCardToReceiptForAccumulation(ticket);
                                            cPersistLoyaltyCards.clearLoyaltyCardToReceiptForBalancePoints(ticket);
                                            callingIntent = new Intent();
                                            callingIntent.putExtra("COBRADO",false);
                                            if (ticketPreview != null) ticketPreview.Destroy();
                                            ticketPreview=null;
                                            if (paymentLines!=null) paymentLines.Destroy();
                                            paymentLines=null;
                                            setResult(2,callingIntent);
                                            finish();
                                        }
                                    }

                                });
                                fastPayment.setOnRecalcularCambioActionHandler(new cFastPayment.RecalcularCambioActionHandler() {

                                    @Override
                                    public void OnRecalcular(Object parameter) {
                                        closeTicket(pPayment.this);
                                        if (paymentLines!=null) paymentLines.ShowTicket(ticket);
                                    }

                                });
                                autoCheckDisabled=true;
                                // The void callback sends its result to CobroRapidoListener, so
                                // the cleanup above runs only after the void finishes.
                                fastPayment.voidPaymentWithCallback(false,null,new com.selvorix.pos.PaymentCallback() {
                                    @Override
                                    public void completed(boolean voided) {
                                        fastPayment.CobroRapidoListener(voided);
                                    }
                                });
                            }
                        });
                    }
                }
            });
        } else {
            // No voiding is needed here, so the same cleanup and close as after a successful void
            // run at once.
            removePagos(ticket);
            cPersistLoyaltyCards.deleteRedemptionLineInTicket(ticket);
            cPersistLoyaltyCards.clearLoyaltyCardToReceiptForRedemption(ticket);
            cPersistLoyaltyCards.clearLoyaltyCardToReceiptForAccumulation(ticket);
            cPersistLoyaltyCards.clearLoyaltyCardToReceiptForBalancePoints(ticket);
            callingIntent = new Intent();
            callingIntent.putExtra("COBRADO",false);
            if (ticketPreview != null) ticketPreview.Destroy();
            ticketPreview=null;
            if (paymentLines!=null) paymentLines.Destroy();
            paymentLines=null;
            setResult(2,callingIntent);
            finish();
        }
    }

    public final void finalizePayment(sdTicketPayment paymentToFinalize) {
        // The final payment step is reached only through isReadyToFinalize, which decides whether
        // doFinalizePayment runs.
        isReadyToFinalize(pPayment.this, ticket, new com.selvorix.pos.ReadyToFinalizeListener(pPayment.this, paymentToFinalize));
    }

    /**
     * Confirmation handler for deleting a "L" payment that has a PAYMENT_ID. An OK answer only
     * posts an empty task, so the payment stays on the ticket.
     */
    private class CashlessConfirmListener implements pQuestion.OnDialogResult {
    	private pPayment parent;
    	private sdTicketPayment item;
    	
    	public CashlessConfirmListener(pPayment parent,sdTicketPayment item) {
    		this.parent=parent;
    		this.item=item;
    	}

		@Override
		public void onResult(Object sender, pQuestion.DialogResult result) {
			if (result==pQuestion.DialogResult.OK) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
					}
				});

			}
		}
    }

    /**
     * When the user confirms, the fast payment voids this payment by its PAYMENT_ID. Success
     * follows the same completion path as finalizing a payment.
     */
    private class FastPaymentConfirmListener implements pQuestion.OnDialogResult {
    	private pPayment parent;
    	private sdTicketPayment item;
    	
    	public FastPaymentConfirmListener(pPayment parent,sdTicketPayment item) {
    		this.parent=parent;
    		this.item=item;
    	}

		@Override
		public void onResult(Object sender, pQuestion.DialogResult result) {
			if (result==pQuestion.DialogResult.OK) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						fastPayment = new cFastPayment(pPayment.this, getLockObject(pPayment.this));
						fastPayment.mEXPY = exporter;
						fastPayment.CTICKETPREVIEW = ticketPreview;
						fastPayment.DeviceDRA = drawer;
						fastPayment.DeviceVFD = customerDisplay;
						fastPayment.RECOBRO = recobro;
                        fastPayment.TICKET = ticket;
                        fastPayment.setOnCobroRapidoListener(new cFastPayment.OnCobroRapidoListener() {

							@Override
							public void onResult(Object sender, boolean result) {
								// Split mode is switched off before the result is handled, for
								// both success and failure.
								setSplitMode(pPayment.this,false);
								new Handler(Looper.getMainLooper()).post(new Runnable() {
									@Override
									public void run() {
										if (result) {
											onPaymentCompleted(pPayment.this);
											autoCheckDisabled=false;
										}
										else {
											if (ticketPreview!=null) try {
												ticketPreview.UnFreeze();
											} catch (Exception err) {};
											refreshTotals();
											if (paymentLines!=null) paymentLines.ShowTicket(ticket);
										}
									}
								});
							}
                        	
                        });
                        fastPayment.setOnRecalcularCambioActionHandler(new cFastPayment.RecalcularCambioActionHandler() {

							@Override
							public void OnRecalcular(Object parameter) {
                                closeTicket(pPayment.this);
								if (paymentLines!=null) paymentLines.ShowTicket(ticket);
							}
                        	
                        });
						autoCheckDisabled=true;
						fastPayment.voidPayment(item.getPAYMENT_ID(),item);
					}
				});
			}
		}
    }
    
    /**
     * True when at least one payment is not in state "D". A null ticket gives false.
     */
    public final boolean hasActivePayments(sdTicket ticket) {
    	boolean result=false;
    	if (ticket!=null) {
    		for (sdTicketPayment Payment:ticket.GetPagosTicket()) {
    			if (pBasics.isEquals(Payment.getEstado(), "D")) continue;
    			result=true;
    		}
    	}
    	return result;
    }
    
    /**
     * True when any payment not in state "D" uses a payment method whose medium type is "P".
     */
    public final boolean hasPaymentsOfMediumTypeP() {
    	boolean foo=false;
    	if (ticket!=null && ticket.GetPagosTicket()!=null && ticket.GetPagosTicket().size()>0) 
    		for (sdTicketPayment Payment:ticket.GetPagosTicket()) {
    			if (pBasics.isEquals("D", Payment.getEstado())) continue; 
    			if (pBasics.isEquals("P", cTicket.getTipoMedio(Payment.getMedioPago()))) foo=true;
    		}
    	return foo;
    }

    /**
     * Asks the user to create a loyalty card with this code for the ticket's customer. If it is
     * created it is assigned to the ticket for accumulation; otherwise an error is shown.
     */
    public void createLoyaltyCardForCustomer(String cardCode) {
        if (TicketCustomer.hasCustomer(ticket)) {
            ContentValues customer = cTicket.GetClienteByCodigo(ticket.GetCabecera().getCliente());
            if (customer != null) {
                cCore core = cCore.INSTANCE;
                pQuestion.RunNoModal(core.getMasterLanguageString("Informacion_al_usuario"),
                        String.format(core.getMasterLanguageString("loyalty_card_create_new"), cardCode, customer.get("Nombre")),
                        this, new pQuestion.OnDialogResult() {
                    @Override
                    public void onResult(Object sender, pQuestion.DialogResult result) {
                        if (result == pQuestion.DialogResult.OK) {
                            // The payment keyboard is cleared before the card is created, so the
                            // card code does not stay in it as an amount.
                            getPaymentKeyboard(pPayment.this).setValue("");
                            cPersistLoyaltyCards.createLoyaltyCard(cardCode, customer.getAsString("Codigo"), (created, card) -> {
                                cCore lang = cCore.INSTANCE;
                                // A card is assigned only when it is returned and created is true;
                                // any other result shows the creation error.
                                if (card != null && created) {
                                    cPersistLoyaltyCards.assignLoyaltyCardToReceiptForAccumulation(card, getTicket(pPayment.this));
                                    pMessage.ShowMessage(pPayment.this, lang.getMasterLanguageString("Informacion_al_usuario"),
                                            String.format(lang.getMasterLanguageString("loyalty_card_created_and_assigned"),
                                            customer.get("Nombre")), pEnum.MessageKind.Information);
                                    return;
                                }
                                pMessage.ShowMessage(pPayment.this, lang.getMasterLanguageString("Informacion_al_usuario"),
                                        lang.getMasterLanguageString("loyalty_card_creation_error"), pEnum.MessageKind.Alert);
                            });
                        }
                    }
                });
                return;
            }
            // Reached when the customer code on the ticket has no record. The message is the same
            // one shown when the ticket has no customer.
            cCore core = cCore.INSTANCE;
            pMessage.ShowMessage(this, core.getMasterLanguageString("Informacion_al_usuario"),
                    core.getMasterLanguageString("loyalty_card_not_exists"), pEnum.MessageKind.Alert);
            return;
        }
        cCore core = cCore.INSTANCE;
        pMessage.ShowMessage(this, core.getMasterLanguageString("Informacion_al_usuario"),
                core.getMasterLanguageString("loyalty_card_not_exists"), pEnum.MessageKind.Alert);
    }

    // Returns false when the payment line cannot be deleted right away (confirmation pending or not allowed)
    public final boolean canDeletePayment(sdTicketPayment payment) {
        // "L" payments that carry a PAYMENT_ID need confirmation before deletion; those without
        // one can be deleted at once.
        if (TicketPaymentMatcher.isPaymentMethod(payment, "L")) {
            if (pBasics.isNotNullAndEmpty(payment.getPAYMENT_ID())) {
                pQuestion question = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario),
                        cCommon.getLanguageString(R.string.ELIMINAR_LINEA_COBRADA_CASHLESS), this);
                question.setOnDialogResult(new CashlessConfirmListener(this, payment));
                question.RunNoModal();
                return false;
            }
            return true;
        }
        // "T" and "C" payments with a PAYMENT_ID must be voided through the fast payment after
        // confirmation, so false is returned and the deletion happens in the listener.
        if (TicketPaymentMatcher.isPaymentMethod(payment, "T") && pBasics.isNotNullAndEmpty(payment.getPAYMENT_ID())
                || TicketPaymentMatcher.isPaymentMethod(payment, "C") && pBasics.isNotNullAndEmpty(payment.getPAYMENT_ID())) {
            pQuestion question = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario),
                    cCommon.getLanguageString(R.string.ELIMINAR_LINEA_COBRADA_TEF), this);
            question.setOnDialogResult(new FastPaymentConfirmListener(this, payment));
            question.RunNoModal();
            return false;
        }
        // Cash-back payments that carry a PAYMENT_ID cannot be deleted at all.
        if (isCashBack(payment.getMedioPago()) && pBasics.isNotNullAndEmpty(payment.getPAYMENT_ID())) {
            pMessage.ShowMessage(this, cCommon.getLanguageString(R.string.Informacion_al_usuario),
                    cCommon.getLanguageString("DELETE_CASHBACK_NOT_ALLOWED"));
            return false;
        }
        // Fee payments can be deleted only by users with the UP_DELETE_FEE permission.
        if (isFeePaymentMethod(payment.getMedioPago()) && !cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_DELETE_FEE)) {
            pMessage.ShowMessage(this, cCommon.getLanguageString(R.string.Informacion_al_usuario),
                    cCommon.getLanguageString("DELETE_FEE_NO_PERMISSION"));
            return false;
        }
        return true;
    }

}
