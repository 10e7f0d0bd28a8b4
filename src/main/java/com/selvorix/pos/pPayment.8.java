package com.selvorix.pos;

import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pExternalStorage;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.common.pSecureVault;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.devices.fpDevicePaymentGateway;
import com.selvorix.base.components.devices.fpDeviceScanner;
import com.selvorix.base.components.forms.inoutToast;
import com.selvorix.base.components.fpActionBar;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.data.fpRegionData;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.components.ui.UiDrawables;
import com.selvorix.pos.assist.aProductsHelper;
import com.selvorix.pos.commons.persistence.cPersistLoyaltyCards;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.dDevices;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.persistence.sdTicketPayment;
import com.selvorix.pos.commons.persistence.ticket.Ticket;
import com.selvorix.pos.components.cTicketLineasCobro;
import com.selvorix.pos.components.cTicketPreview;
import com.selvorix.pos.components.keyboards.cKeyboardPayments;
import com.selvorix.pos.components.sales.cTicketView;
import com.selvorix.pos.database.cDBUsers;
import com.selvorix.pos.exporters.cExporterPaymentSkeleton;
import com.selvorix.pos.helpers.cPaymentDevoluiva;
import com.selvorix.pos.licensemgr.cLicenseManager;
import com.selvorix.pos.themes.api.cInterface;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alnolix.larpaymentapi.transaction.ITransactionDoneListener;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Payment screen activity for one ticket; also receives Ingenico transaction-done callbacks as an
 * ITransactionDoneListener.
 */
public class pPayment extends cGenericActivity implements ITransactionDoneListener {

	// When set, the editing actions of the payment screen are disabled or hidden
	public boolean restrictedMode;

	public String zoneCode;
	public String placeCode;
	public sdTicket currentTicket;

	public interface IProcessIdentityCard {
		void applied();

		void notApplied();
	}


	public cTicketLineasCobro paymentLines;
	public cTicketPreview ticketPreview;
	public cTicketView ticketView;
	public cKeyboardPayments paymentKeyboard;


	public fpDevicePaymentGateway paymentGateway;



	public cExporterPaymentSkeleton paymentExporter = null;


	public fpActionBar actionBar = null;

	public cPaymentDevoluiva devoluivaCard = null;

	public DecimalFormat amountFormat;

	public DecimalFormat totalFormat;

	public boolean paymentFlag;

	/**
	 * After the user confirms, this writes the current ticket as two pretty-printed JSON files and
	 * emails both as attachments. It does nothing when there is no current ticket.
	 */
	@Override
	public void sendTicketInJsonFormat() {
		if (currentTicket != null) {
			pQuestion g = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString("Enviar_Zs_Emailticket"),this);
			g.setOnDialogResult(new pQuestion.OnDialogResult() {
				@Override
				public void onResult(Object sender, pQuestion.DialogResult returnValue) {
					if (returnValue == pQuestion.DialogResult.OK) {
						// File writing and the email send run off the UI thread; only the
						// confirmation toast is posted back to the main looper.
						new Thread() {
							@Override
							public void run() {
								// The file name uses the integer part of the ticket number, e.g.
								// ticket 1523 gives "receipt_1523.json" in the tmp folder.
								String sFileName = "receipt_"
										+ String.valueOf(Double.valueOf(pPayment.getTicket(pPayment.this).GetCabecera().getNumticket().intValue()).intValue()) + ".json";
								File root = Environment.getExternalStorageDirectory();
								String sPath = pExternalStorage.getExternalStoragePath("tmp") + "/";
								File gpxfile = new File(sPath, sFileName);
								gpxfile.delete();
								try {
									gpxfile.createNewFile();
								} catch (IOException e1) {
									e1.printStackTrace();
								}
								// The creator's photo bytes are detached for the duration of
								// serialization so the JSON carries no image data; the same array
								// is put back right after toJson, so the ticket in memory is
								// unchanged.
								byte[] empty = currentTicket.GetCabecera().getUsuarioCreacion_Foto();
								currentTicket.GetCabecera().setUsuarioCreacion_Foto(null);
								Gson gson = new GsonBuilder().setPrettyPrinting().create();
								String strJSONRespuesta = gson.toJson(currentTicket, sdTicket.class);
								currentTicket.GetCabecera().setUsuarioCreacion_Foto(empty);
								try {
									// The file is opened in append mode, so the delete and
									// createNewFile above are what keep an earlier receipt with
									// the same number from being appended to.
									FileWriter gpxwriter = new FileWriter(new File(sPath, sFileName), true);
									gpxwriter.write(strJSONRespuesta);
									gpxwriter.flush();
									gpxwriter.close();
								} catch (IOException e) {
								}
								ArrayList<File> c = new ArrayList<>();
								c.add(new File(sPath, sFileName));
								sFileName = "receiptv2_"
										+ String.valueOf(Double.valueOf(TicketNumbers.getTicketNumber(currentTicket)).intValue()) + ".json";
								File gpxfile2 = new File(sPath, sFileName);
								gpxfile2.delete();
								try {
									gpxfile2.createNewFile();
								} catch (IOException e2) {
									e2.printStackTrace();
								}
								// The photo is detached again because the legacy-to-Ticket
								// conversion and its serialization also read the header; it is
								// restored once the second JSON string is built.
								empty = currentTicket.GetCabecera().getUsuarioCreacion_Foto();
								currentTicket.GetCabecera().setUsuarioCreacion_Foto(null);
								// The second attachment holds the same receipt converted to the
								// Ticket model, so the email carries both the legacy and the v2
								// JSON.
								Ticket ticketEPOSC = Ticket.Companion.setFromLegacyTicket(currentTicket);
								gson = new GsonBuilder().setPrettyPrinting().create();
								strJSONRespuesta = gson.toJson(ticketEPOSC, Ticket.class);
								currentTicket.GetCabecera().setUsuarioCreacion_Foto(empty);
								try {
									FileWriter gpxwriter = new FileWriter(new File(sPath, sFileName), true);
									gpxwriter.write(strJSONRespuesta);
									gpxwriter.flush();
									gpxwriter.close();
								} catch (IOException e) {
								}
								c.add(new File(sPath, sFileName));

								SendEmailFileAttach(pSecureVault.decrypt("ckxqQjg0NmZ2dXZ5YlE5UFNJQkR0LzdVQ1VQakJodjNsZStYOTRQOXBvMTRkQT09Cg=="), "JSON DE TICKET NÚMERO: " + String.valueOf(Double.valueOf(TicketNumbers.getTicketNumber(currentTicket)).intValue()), "Se incluye el archivo JSON DE TICKET NÚMERO: " + String.valueOf(Double.valueOf(TicketNumbers.getTicketNumber(currentTicket)).intValue()) , c, true, new OnSendEmailSafeHandler() {
									@Override
									public void onSafe() {
										// onSafe can be called from the worker thread, so the
										// toast must be posted to the main thread.
										Handler mainHandler = new Handler(Looper.getMainLooper());
										mainHandler.post(new Runnable() {
											@Override
											public void run() {
												inoutToast.ShowInformationToast("JSON DE TICKET ENVIADO");
											}});
									}
								});

							}
						}.start();
					}
				}
			});
			g.RunNoModal();
		}
	}

	/**
	 * Builds the action bar, then, on screens larger than 8 inches, styles the bottom buttons and
	 * wires them up. Restricted mode disables Continue and hides the editing buttons, but
	 * Exit/Continue and Finish stay usable.
	 */
	public void setPaymentActions() {
		actionBar=new fpActionBar(this);
		actionBar.ActivityMenu=this.ActivityMenu;
		actionBar.DrawerMenu=this.DrawerMenu;
		actionBar.setParentView(this.layoutActionsPDA);
		actionBar.setActionBarKind(fpActionBar.gsActionBarKindEnum.Anchored);

		fpAction b;
		b=CreateAction("Continuar",cCommon.getLanguageString(R.string.Continuar),"aa_continuar");
		if (this.restrictedMode)
			b.setIsEnabled(false);
		else
			b.setIsEnabled(true);
		b=actionBar.AddAction(b);

		b.setForceShow(fpAction.ForceShowEnum.IconText);

		// This is a displacement in dp for the keyboard-style drawables, turned into pixels below.
		int rt = 6;

		fpDeviceScanner dS = dDevices.loadDeviceScanner();

		// The barcode action is added only when a scanner is configured and it is either a camera
		// or a trigger scanner.
		if (dS!=null) {
			if (dS.IsCamera() || dS.IsTriggered()) {
				b = actionBar.AddAction(CreateAction("CodBarras", cCommon.getLanguageString(R.string.Cod__Barras), "aa_codbarras"));
				b.setTopBarForced(true).setForceShow(fpAction.ForceShowEnum.IconText);
			}
		}

		// The loyalty card action needs both the loyalty feature and valid card rules.
		if (fpConfigData.CORE_GetLoyalty()) {
			if (cPersistLoyaltyCards.isLoyaltyCardsRulesValid()) {
				b = actionBar.AddAction(CreateAction("CustomerCards", cCommon.getLanguageString(R.string.loyalty_cards_button), "aa_loyaltycards"));
				b.setTopBarForced(true).setForceShow(fpAction.ForceShowEnum.IconText);
			}
		}


		b=actionBar.AddAction(CreateAction("Finalizar",cCommon.getLanguageString(R.string.Finalizar),"aa_finalizar"));
		b.setTopBarForced(true).setForceShow(fpAction.ForceShowEnum.IconText);


		if (pBasics.isPlus8Inch()) {

			int lDisplacement = pBasics.DPtoPixels(rt);

			Button buttonSalir = (Button) findViewById(R.id.buttonSalir);

			UiDrawables lBuilder = new UiDrawables();
			int mVuelto = cInterface.getColorElement(psCommon.currentPragma.pragmaKind, "keyboardorange", "");
			lBuilder.setColors(0xf0e0e0e0, mVuelto);
			lBuilder.setCorners(0,0,0,0);
			lBuilder.setLayerDisplacement(lDisplacement);
			buttonSalir.setBackground(lBuilder.generateKeyboardDrawable());
			IniButtonStyle(buttonSalir);

			Button buttonFicheRepas= findViewById(R.id.buttonFicheRepas);
			lBuilder = new UiDrawables();
			mVuelto = cInterface.getColorElement(psCommon.currentPragma.pragmaKind, "keyboardblue", "");
			lBuilder.setColors(0xf0e0e0e0, mVuelto);
			lBuilder.setCorners(0,0,0,0);
			lBuilder.setLayerDisplacement(lDisplacement);
			buttonFicheRepas.setBackground(lBuilder.generateKeyboardDrawable());
			IniButtonStyle(buttonFicheRepas);

			// With FICHE_REPAS on, the global action row has four weighted slots including the
			// extra button; with it off, the button is removed and the row uses three.
			if (fpRegionData.getConfigBoolean("FICHE_REPAS")) {
				if (findViewById(R.id.layoutAccionesGlobales) != null)
					((LinearLayout)findViewById(R.id.layoutAccionesGlobales)).setWeightSum(4f);
				if (findViewById(R.id.buttonFicheRepas) != null) {
					((Button)findViewById(R.id.buttonFicheRepas)).setVisibility(View.VISIBLE);
					((Button)findViewById(R.id.buttonFicheRepas)).setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v) {
							pSales.Accion_FicheRepas(pPayment.this);
						}});
				}
			} else {
				if (findViewById(R.id.layoutAccionesGlobales) != null)
					((LinearLayout)findViewById(R.id.layoutAccionesGlobales)).setWeightSum(3f);
				if (findViewById(R.id.buttonFicheRepas) != null)
					((Button)findViewById(R.id.buttonFicheRepas)).setVisibility(View.GONE);
			}

			Button buttonProforma = (Button) findViewById(R.id.buttonProforma);
			lBuilder = new UiDrawables();
			mVuelto = cInterface.getColorElement(psCommon.currentPragma.pragmaKind, "keyboardblue", "");
			lBuilder.setColors(0xf0e0e0e0, mVuelto);
			lBuilder.setCorners(0,0,0,0);
			lBuilder.setLayerDisplacement(lDisplacement);
			buttonProforma.setBackground(lBuilder.generateKeyboardDrawable());
			IniButtonStyle(buttonProforma);

			Button buttonFinalizar = (Button) findViewById(R.id.buttonFinalizar);
			lBuilder = new UiDrawables();
			mVuelto = cInterface.getColorElement(psCommon.currentPragma.pragmaKind, "keyboardgreen", "");
			lBuilder.setColors(0xf0e0e0e0, mVuelto);

			// Only the Finish button has rounded outer corners, and they are mirrored for
			// right-to-left locales so the rounding stays on the outside edge.
			int layoutDirection = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault());
			if (layoutDirection == View.LAYOUT_DIRECTION_LTR) {
				lBuilder.setCorners(0,lDisplacement,0,lDisplacement);
			} else {
				lBuilder.setCorners(lDisplacement,0,lDisplacement,0);
			}


			lBuilder.setLayerDisplacement(lDisplacement);
			buttonFinalizar.setBackground(lBuilder.generateKeyboardDrawable());
			IniButtonStyle(buttonFinalizar);

			Button mCTB = (Button) findViewById(R.id.cobro_bt_dividirticket_tickets);
			lBuilder = new UiDrawables();
			mVuelto = cInterface.getColorElement(psCommon.currentPragma.pragmaKind, "keyboardgeneric", "");
			lBuilder.setColors(0xf0e0e0e0, mVuelto);
			lBuilder.setCorners(0,0,0,0);
			lBuilder.setLayerDisplacement(lDisplacement);
			mCTB.setBackground(lBuilder.generateKeyboardDrawable());
			IniButtonStyle(mCTB);

			// On a Core license without the advanced upgrade, ticket splitting is shown dimmed and
			// disabled.
			if (cLicenseManager.isLicenseCore())
				if (!cLicenseManager.isLicenseCoreAddedFunctionality(cLicenseManager.CoreAddedFunctionalityEnum.advanced_upgrade)) {
					mCTB.setEnabled(false);
					mCTB.setAlpha(0.25f);
				}

			Button mBC = (Button) findViewById(R.id.cobro_bt_customer);
			lBuilder = new UiDrawables();
			mVuelto = cInterface.getColorElement(psCommon.currentPragma.pragmaKind, "keyboardgeneric", "");
			lBuilder.setColors(0xf0e0e0e0, mVuelto);
			lBuilder.setCorners(0,0,0,0);
			lBuilder.setLayerDisplacement(lDisplacement);
			mBC.setBackground(lBuilder.generateKeyboardDrawable());
			IniButtonStyle(mBC);

			Button mDC = (Button) findViewById(R.id.cobro_bt_discount);
			lBuilder = new UiDrawables();
			mVuelto = cInterface.getColorElement(psCommon.currentPragma.pragmaKind, "keyboardgeneric", "");
			lBuilder.setColors(0xf0e0e0e0, mVuelto);
			lBuilder.setCorners(0,0,0,0);
			lBuilder.setLayerDisplacement(lDisplacement);
			mDC.setBackground(lBuilder.generateKeyboardDrawable());
			IniButtonStyle(mDC);

			Button mAC = (Button) findViewById(R.id.cobro_bt_drawer);
			lBuilder = new UiDrawables();
			mVuelto = cInterface.getColorElement(psCommon.currentPragma.pragmaKind, "keyboardgeneric", "");
			lBuilder.setColors(0xf0e0e0e0, mVuelto);
			lBuilder.setCorners(0,0,0,0);
			lBuilder.setLayerDisplacement(lDisplacement);
			mAC.setBackground(lBuilder.generateKeyboardDrawable());
			IniButtonStyle(mAC);

			// The discount button keeps its place in the layout (INVISIBLE, not GONE) when global
			// discounts are off, and its click handler checks the setting again.
			if (!fpRegionData.getConfigBoolean("ALLOW_GLOBAL_DISCOUNTS")) mDC.setVisibility(View.INVISIBLE);

			if (restrictedMode) {
				buttonProforma.setVisibility(View.INVISIBLE);
				mCTB.setVisibility(View.INVISIBLE);
				mBC.setVisibility(View.INVISIBLE);
				mDC.setVisibility(View.INVISIBLE);
				mAC.setVisibility(View.INVISIBLE);
				buttonSalir.setVisibility(View.INVISIBLE);
			} else {
				buttonProforma.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) {
						doProforma();
					}});
				mCTB.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) {
						if (pPayment.getTicketView(pPayment.this) != null) {
							psCommon.currentPragma.pragmaKind.ordinal();
							pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Si_fracciona_ticket__se_eliminaran_todas_las_lineas_de_pago_introducidas_),pPayment.this, cCommon.getLanguageString("Aceptar"), cCommon.getLanguageString("Cancelar"), new pQuestion.OnDialogResult() {
								@Override
								public void onResult(Object sender, pQuestion.DialogResult returnValue) {

									if (returnValue == pQuestion.DialogResult.OK) {
										// Splitting discards the payments already entered: every
										// payment not in state "T" is set to "D" before the split
										// screen opens.
										for (sdTicketPayment rec : pPayment.getTicket(pPayment.this).GetPagosTicket()) {
											if (!pBasics.isEquals(rec.getEstado(), "T")) {
												rec.setEstado("D");
											}
										}
										// A failure while freezing the preview is ignored so that
										// the split screen still opens.
										if (ticketPreview!=null)
											try {
												ticketPreview.Freeze();
											} catch (Exception fe) {
											}


										// The split screen is started with request code 22; the
										// extras describe a normal, non-fast, non-recharge split
										// of this ticket.
										Intent nIntent = new Intent(pPayment.this, pPaymentSplitReceipt.class);
										nIntent.putExtra("CAJA",currentTicket.GetCabecera().getCaja());
										nIntent.putExtra("CODIGO",currentTicket.GetCabecera().getNumticket());
										nIntent.putExtra("ZONA",zoneCode);
										nIntent.putExtra("PUESTO",placeCode);
										nIntent.putExtra("FAST",false);
										nIntent.putExtra("FASTIMPORTE",0.0);
										nIntent.putExtra("COBROCAJA","");
										nIntent.putExtra("COBROCODIGO",(int)0);
										nIntent.putExtra("RECOBRO",false);
										startActivityForResult(nIntent,22);
									}
								}
							});
						}
					}});
				mDC.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) {
						if (fpRegionData.getConfigBoolean("ALLOW_GLOBAL_DISCOUNTS")) {
							if (pPayment.getTicketView(pPayment.this) != null) {
								ticketView.PARENTACTIVITY = pPayment.this;
								ticketView.ShowViewDescuentos();
							}
						}
					}});
				mBC.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) {
						if (pPayment.getTicketView(pPayment.this) != null) {
							// The keyboard value is first tried as an identity card. If that does
							// not apply, it is tried as a loyalty code when loyalty is usable and
							// a value was typed; otherwise the customer picker opens.
							checkIdentityCard(paymentKeyboard.getValueAsString(), new IProcessIdentityCard() {
								@Override
								public void applied() {
									pPayment.getPaymentKeyboard(pPayment.this).clearValue();
								}

								@Override
								public void notApplied() {
									if (fpConfigData.CORE_GetLoyalty() && cPersistLoyaltyCards.isLoyaltyCardsRulesValid()
											&& pBasics.isNotNullAndEmpty(pPayment.getPaymentKeyboard(pPayment.this).getValueAsString())) {
										applyLoyaltyCode(paymentKeyboard.getValueAsString());
									} else {
										if (pPayment.getTicketView(pPayment.this) != null) {
											ticketView.PARENTACTIVITY = pPayment.this;
											ticketView.ShowViewClientes();
										}
									}
								}
							});
						}
					}});
				mAC.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) {
						// Opening the cash drawer needs the UP_ABRIRCAJON permission, and each
						// opening is recorded on the ticket.
						if (cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_ABRIRCAJON)) {
							DRA_OpenDrawer();
							cTicket.AddCashDrawerOpenAction();
						} else {
							inoutToast.ShowWarningToast(cCommon.getLanguageString(R.string.usuarionoautorizado));
						}

					}});
			}

			buttonSalir.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					doContinue();
				}});
			buttonFinalizar.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					pPayment.finalizeTicket(pPayment.this, null);
				}});

		}
		actionBar.CreateVisualComponent();
		actionBar.Show();
	}

	/**
	 * Payment can be stopped only when both a gateway and an exporter are present; otherwise this
	 * call does nothing.
	 */
	public void stopPaymentProcedure() {
		if (paymentGateway!=null) {
			if (paymentExporter!=null) {
				paymentExporter.stopPaymentProcedure();

			}
		}
	}

	/**
	 * This handles only the "DEVOLUIVA" card key and ignores any other value. It opens a card
	 * prefilled with the customer currently stored on the ticket.
	 */
	public final void openCustomerCardFor(String sCustomerCard) {
		if (pBasics.isEquals("DEVOLUIVA",sCustomerCard)) {
			devoluivaCard = new cPaymentDevoluiva(this,this);
			if (currentTicket.GetInfoExtraTicket("DEVOLUIVA_CUSTOMER")!=null) devoluivaCard.CodigoActual = currentTicket.GetInfoExtraTicket("DEVOLUIVA_CUSTOMER").getValor();
			devoluivaCard.setCardCaption(cCommon.getLanguageString(R.string.devoluiva_customer));
			devoluivaCard.setCardKind(pEnum.CardKind.Unbound);
			devoluivaCard.setCardParent(this);
			devoluivaCard.setOnSetValueButtonClickHandler(new aProductsHelper.OnSetValueButtonClickSuplementosHandler() {
				@Override
				public Boolean ValueButtonClick(Object sender, int btnNum, ArrayList<String> info) {
					// Button 0 with a value stores that customer and marks it as not linked ("N").
					// Button 0 with an empty value, or any other button, asks for confirmation and
					// then removes both entries, but only if a customer was set.
					if (btnNum==0) {
						if (pBasics.isNotNullAndEmpty(devoluivaCard.GetCurrentValue())) {
							currentTicket.SetInfoExtraTicket("DEVOLUIVA_CUSTOMER", devoluivaCard.GetCurrentValue());
							currentTicket.SetInfoExtraTicket("DEVOLUIVA_LINKED","N");
							paymentLines.GetAdapter().notifyDataSetChanged();
						} else {
							if (currentTicket.GetInfoExtraTicket("DEVOLUIVA_CUSTOMER")!=null) {
								pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Esta_operacion_no_se_puede_deshacer_), cCommon.getLanguageString(R.string._Desea_eliminar_la_asignacion_de_customer_devoluiva), pPayment.this, new pQuestion.OnDialogResult() {
									@Override
									public void onResult(Object sender, pQuestion.DialogResult returnValue) {
										if (returnValue == pQuestion.DialogResult.OK) {
											pPayment.getTicket(pPayment.this).DeleteInfoExtraTicket("DEVOLUIVA_CUSTOMER");
											currentTicket.DeleteInfoExtraTicket("DEVOLUIVA_LINKED");
											paymentLines.GetAdapter().notifyDataSetChanged();
										}
									}
								});
							}
						}
					} else {
						if (pPayment.getTicket(pPayment.this).GetInfoExtraTicket("DEVOLUIVA_CUSTOMER")!=null) {
							pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Esta_operacion_no_se_puede_deshacer_), cCommon.getLanguageString(R.string._Desea_eliminar_la_asignacion_de_customer_devoluiva), pPayment.this, new pQuestion.OnDialogResult() {
								@Override
								public void onResult(Object sender, pQuestion.DialogResult returnValue) {
									if (returnValue == pQuestion.DialogResult.OK) {
										pPayment.getTicket(pPayment.this).DeleteInfoExtraTicket("DEVOLUIVA_CUSTOMER");
										currentTicket.DeleteInfoExtraTicket("DEVOLUIVA_LINKED");
										paymentLines.GetAdapter().notifyDataSetChanged();
									}
								}
							});
						}
					}
					// The card reference is cleared after every button press, even while a
					// confirmation dialog is still open.
					devoluivaCard = null;
					return true;
				}
			});
			devoluivaCard.createLayout("main");

		}
	}
}
