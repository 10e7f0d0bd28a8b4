package com.selvorix.pos.components.sales;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pImage;
import com.selvorix.base.common.pLoggerConsole;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cMain;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cPersistTiposServicio;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.syncro.syTickets;
import com.selvorix.pos.database.cDBTicket;
import com.selvorix.pos.database.cDBUsers;
import com.selvorix.pos.helpers.cSalesCustomerPhone;

import de.hdodenhof.circleimageview.CircleImageView;
import java.text.SimpleDateFormat;
import java.util.Date;

public class cTicketView {

    public Context context;
    public sdTicket TICKET;
    public LinearLayout headerLayout;
    public LinearLayout footerLayout;
    public LinearLayout actionRow;
    public LinearLayout actionsLayout;
    public LinearLayout actionsLayoutBottom;
    public ConstraintLayout headerLayout3;
    public TextView clientPhoneText;
    public TextView clientAddressText;
    public TextView clientNoteText;
    public TextView clientFiscalIdText;
    public TextView headerLabelA;
    public TextView headerLabelB;
    public TextView cabeceraLabelText;
    public TextView cabeceraValueText;
    public TextView grossAmountLabel;
    public TextView balanceLabel;
    public TextView baseText;
    public TextView taxText;
    public TextView amountText;

    public RecyclerView recyclerView;
    public cTicketViewAdapterV3 adapter = null;

    public CircleImageView avatarImage;
    public Boolean IsKiosk;
    public boolean viewFlag;

    public SimpleDateFormat dateFormat;
    public Date lastUpdate;
    public String creationDateText;
    public String currentLanguageText;
    public String cabeceraCode;

    public iShowCabeceraCallback cabeceraCallback;

    public interface iShowCabeceraCallback {
        public void showCabecera(sdTicket currentTicket);
    }
    public interface ISaveTicket {
        public void completed(syTickets.syResult result);
    }
    public interface ISaveTicketListener {
        public void OnComplete();
    }
    public interface IShowAskCustomerPhonCallback {
        public void WindowClosed(boolean isOK);
    }

    public void SaveTicket(final ISaveTicket saveCallback) {
        if (TICKET!=null) {
            cDBTicket.cCommSaveTicket c = new cDBTicket.cCommSaveTicket();
            cDBTicket.cCommSaveTicketData d = new cDBTicket.cCommSaveTicketData();

            d.TRAINING = cMainObject.INSTANCE.getTRAINING();
            d.TICKET=TICKET;

            c.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                @Override
                public void onCompleted(syTickets.syResult result, sdTicket t) {
                    if (saveCallback != null)
                        saveCallback.completed(result);
                }
            });

            c.execute(d);
        }
    }

    public void SaveTicketAndLockNoKitchen() {
        if (TICKET != null) {
            cDBTicket.cCommSaveTicketAndLockNoKitchen c = new cDBTicket.cCommSaveTicketAndLockNoKitchen();
            cDBTicket.cCommSaveTicketAndLockNoKitchenData d = new cDBTicket.cCommSaveTicketAndLockNoKitchenData();

            d.TRAINING = cMainObject.INSTANCE.getTRAINING();
            d.TICKET = TICKET;

            c.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                @Override
                public void onCompleted(syTickets.syResult result, sdTicket t) {
                    // Only a failed save is reported. The message goes through the main looper
                    // because this callback may run on a worker thread.
                    if (result != syTickets.syResult.syOK) {
                        Handler h = new Handler(Looper.getMainLooper());
                        h.post(new Runnable() {
                            @Override
                            public void run() {
                                pMessage.ShowMessage(
                                        context,
                                        cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"),
                                        cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_SAVE_TICKET"),
                                        pEnum.MessageKind.Error
                                );
                            }
                        });
                    }
                }
            });
            c.execute(d);
        }
    }

    public void SaveTicketAndUnLock(final ISaveTicketListener callback) {
        if (TICKET != null) {
            cDBTicket.cCommSaveTicket c = new cDBTicket.cCommSaveTicket();
            cDBTicket.cCommSaveTicketData d = new cDBTicket.cCommSaveTicketData();

            d.TRAINING = cMainObject.INSTANCE.getTRAINING();
            d.TICKET = TICKET;
            d.UNLOCK = true;

            c.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                @Override
                public void onCompleted(syTickets.syResult result, sdTicket t) {
                    // The completion callback can arrive off the main thread, so the adapter
                    // update and the listener are posted to the main looper. This runs whatever
                    // the save result is, so the ticket turns read-only even when the save failed.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Read-only is set before notifyTicketChanged so the rebuilt rows pick
                            // up the new state. Here adapter must not be null, because nothing in
                            // this path checks it.
                            adapter.setReadOnly(true);
                            adapter.notifyTicketChanged();
                            if (callback != null)
                                callback.OnComplete();
                        }
                    });
                }
            });
            c.execute(d);
        } else {
            if (callback != null)
                callback.OnComplete();
        }
    }

    public void SendProductToKitchen(final cTicketViewAdapterItemV3 item) {
        if (item == null) return;
        if (item.getTicketLinea() == null) return;

        // When the sent-to-kitchen units differ from the ordered units, the user confirms first;
        // the claim runs only on Yes, and No or Cancel do nothing.
        if (!item.getTicketLinea().getUnidades().equals(item.getTicketLinea().getUnidadesCocina())) {
            pQuestion.RunNoModal(
                    cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                    cCore.INSTANCE.getMasterLanguageString("SEND_PRODUCT_TO_KITCHEN"),
                    context,
                    5,
                    new pQuestion.IRunQuestion() {
                        @Override
                        public void YesButton() {
                            ClaimProductToKitchen(item);
                        }

                        @Override
                        public void NoButton() {
                        }

                        @Override
                        public void CancelButton() {
                        }
                    }
            );
        } else {
            // Units already match, so a line already claimed is only reported and left as is; any
            // other line is claimed straight away.
            if (item.getTicketLinea().isClaimedToKitchen()) {
                pMessage.ShowMessage(
                        context,
                        cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                        cCore.INSTANCE.getMasterLanguageString("CLAIM_PRODUCT_TO_KITCHEN_DONE"),
                        pEnum.MessageKind.Alert
                );
                return;
            }
            ClaimProductToKitchen(item);
        }
    }

    public void ShowAskCustomerPhone(final IShowAskCustomerPhonCallback callback) {
        // The phone prompt is skipped in kiosk mode or when the setting is off. In that case the
        // callback reports false right away. When the prompt is shown, this method never calls the
        // callback.
        if ((fpConfigData.isAskForCustomerPhoneEnabled()) && (!psCommon.currentPragma.isKiosk)) {
            final cSalesCustomerPhone customerPhone = new cSalesCustomerPhone(context, context);
            // Any phone stored on the ticket before is loaded into the field. Without a ticket the
            // field starts with its own default.
            if (TICKET != null) customerPhone.CurrentCustomerPhone = TICKET.GetInfoExtraTicketValue("CUSTOMER_ENTERED_PHONE");
            customerPhone.setCardCaption(cCommon.getLanguageString(R.string.enter_customer_phone_number_title_pos));
            customerPhone.setCardKind(pEnum.CardKind.Unbound);
            customerPhone.setCardParent(context);

            customerPhone.setOnSetValueButtonClickHandler(
                    new cSalesCustomerPhone.ISalesCustomerPhone() {
                        @Override
                        public boolean ValueButtonClick(int id, String value) {
                            // Only button id 0 checks and stores the value. Any other id returns
                            // true without touching the ticket.
                            if (id == 0) {
                                String _cuscomercustomerPhone = customerPhone.GetCurrentValue();
                                // An empty phone keeps the window open: returning false stops the
                                // click from going on, and an alert is shown.
                                if (!pBasics.isNotNullAndEmpty(_cuscomercustomerPhone)) {
                                    pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.enter_phone_value_pos), pEnum.MessageKind.Alert);
                                    return false;
                                } else {
                                    // TICKET is not checked for null here, unlike when the field
                                    // was loaded, so the ticket must still be set when the button
                                    // is pressed.
                                    TICKET.SetInfoExtraTicket("CUSTOMER_ENTERED_PHONE", _cuscomercustomerPhone);
                                }
                            }
                            return true;
                        }
                    }
            );
            customerPhone.createLayout("main");
        } else {
            if (callback != null) callback.WindowClosed(false);
        }
    }

    public void ShowCabecera() {
        pLoggerConsole.d("TESTSALES", "Entering ShowCabecera()");
        Handler h = new Handler(Looper.getMainLooper());
        // Header fields are written on the main looper, so callers may invoke ShowCabecera from
        // any thread; a missing adapter shows the empty ticket instead of the header.
        h.post(new Runnable() {
            @Override
            public void run() {
                if (adapter == null) {
                    ShowEmptyTicket();
                    return;
                }

                if (IsKiosk) {
                    ShowCabecera_Kiosk();
                } else {
                    ShowCabecera_Regular();
                }
            }
        });
    }

    public void ShowCabecera_Kiosk() {
        // The callback runs before the layout check, so it still gets the ticket when
        // headerLayout3 is not bound.
        if (cabeceraCallback != null) cabeceraCallback.showCabecera(TICKET);

        // A missing headerLayout3 means the header views are not bound, and nothing below is
        // updated.
        if (headerLayout3 == null)  return;
        // Any exception while reading the header or its views is logged and the header is left
        // half updated; it is not rethrown.
        try {
            if (pBasics.isNotNullAndEmpty(adapter.getTicketCabecera().getCaja())) {
                // The label reads "Ticket: <caja>/<number>", for example "Ticket: 2/153". The text
                // is only set when it differs, so an unchanged label is not written again.
                if (!pBasics.isEquals(cabeceraLabelText.getText().toString(), cMainObject.INSTANCE.getContext().getResources().getString(R.string.Ticket) + ": " + adapter.getTicketCabecera().getCaja() + "/" + cMainObject.INSTANCE.getDFormat().format(adapter.getTicketCabecera().getNumticket().doubleValue()))) {
                    cabeceraLabelText.setText(cMainObject.INSTANCE.getContext().getResources().getString(R.string.Ticket) + ": " + adapter.getTicketCabecera().getCaja() + "/" + cMainObject.INSTANCE.getDFormat().format(adapter.getTicketCabecera().getNumticket().doubleValue()));
                }
            } else {
                if (!pBasics.isEquals(cabeceraLabelText.getText().toString(), "")) cabeceraLabelText.setText("");
            }
            String ID = adapter.getTicketCabecera().getUsuarioCreacion();
            adapter.getTicketCabecera().getUsuarioCreacion_Nombre();
            // The creator's avatar is reloaded only when the creating user changes, so the image
            // lookup does not run on every refresh.
            if (!pBasics.isEquals(cabeceraCode, ID)) {
                cabeceraCode = ID;
                try {
                    byte[] _image = cDBUsers.getUserImage(adapter.getTicketCabecera().getUsuarioCreacion());
                    Bitmap b = pImage.getImageFromBytesNew(_image);
                    avatarImage.setImageBitmap(b);
                } catch (Exception e) {
                    avatarImage.setImageBitmap(null);
                }
            }

            // The creation date is parsed again only when its raw text changes. If parsing fails,
            // the shown value is blank, and creationDateText is already updated, so the same bad
            // text is not parsed again.
            if (!pBasics.isEquals(creationDateText, adapter.getTicketCabecera().getFechaCreacion())) {
                try {
                    creationDateText = adapter.getTicketCabecera().getFechaCreacion();
                    lastUpdate = dateFormat.parse(creationDateText);
                    currentLanguageText = lastUpdate.toLocaleString();
                } catch (Exception e) {
                    currentLanguageText = "";
                }
            }
            cabeceraValueText.setText(currentLanguageText);

            // The amount shown adds the tip to the header total. For example, an importe of 20.00
            // with a 1.50 tip shows 21.50.
            double propi = cTicket.GetPropina(adapter.getTicket().GetCabecera());
            double totalAmount = adapter.getTicketCabecera().getImporte().doubleValue();
            amountText.setText(cMain.getNFormat().format(totalAmount + propi));

            // The discount total is shown only when the ticket has discount lines. Otherwise the
            // balance label is blanked and only the gross amount is shown.
            if (adapter.getTicket().GetDtosTicket().size() > 0) {
                grossAmountLabel.setText(cMain.getNFormat().format(adapter.getTicketCabecera().getImporte_Bruto().doubleValue()));
                balanceLabel.setText(cMain.getNFormat().format(adapter.getTicketCabecera().getImporte_Descuentos().doubleValue()));
            } else {
                grossAmountLabel.setText(cMain.getNFormat().format(adapter.getTicketCabecera().getImporte_Bruto().doubleValue()));
                if (!pBasics.isEquals(balanceLabel.getText().toString(), "")) balanceLabel.setText("");
            }
            baseText.setText(cMain.getNFormat().format(adapter.getTicketCabecera().getBaseImponible().doubleValue()));
            taxText.setText(cMain.getNFormat().format(adapter.getTicketCabecera().getImpuestos().doubleValue()));

            // The customer name goes into clientPhoneText. Its panel is made INVISIBLE, not GONE,
            // when there is no name, so it keeps its space in the layout.
            if (pBasics.isNotNullAndEmpty(adapter.getTicketCabecera().getCliente_Nombre())) {
                if (!pBasics.isEquals(clientPhoneText.getText().toString(), adapter.getTicketCabecera().getCliente_Nombre())) {
                    clientPhoneText.setText(adapter.getTicketCabecera().getCliente_Nombre());
                }
                if (headerLayout.getVisibility()!=View.VISIBLE) headerLayout.setVisibility(View.VISIBLE);
            } else {
                if (!pBasics.isEquals(clientPhoneText.getText().toString(), "")) {
                    clientPhoneText.setText("");
                }
                if (headerLayout.getVisibility()!=View.INVISIBLE) headerLayout.setVisibility(View.INVISIBLE);
            }
            // The tariff name goes into clientAddressText. The footer is hidden the same way, as
            // INVISIBLE, when there is no tariff name.
            if (pBasics.isNotNullAndEmpty(adapter.getTicketCabecera().getTarifa_Nombre())) {
                if (!pBasics.isEquals(clientAddressText.getText().toString(), adapter.getTicketCabecera().getTarifa_Nombre())) {
                    clientAddressText.setText(adapter.getTicketCabecera().getTarifa_Nombre());
                }
                if (footerLayout.getVisibility()!=View.VISIBLE) footerLayout.setVisibility(View.VISIBLE);
            } else {
                if (!pBasics.isEquals(clientAddressText.getText().toString(), "")) {
                    clientAddressText.setText("");
                }
                if (footerLayout.getVisibility()!=View.INVISIBLE) footerLayout.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void ShowCabecera_Regular() {
        // This matches the kiosk header and also shows the service type and the place with its
        // zone. Its own comments cover the steps that differ.
        if (cabeceraCallback != null) cabeceraCallback.showCabecera(TICKET);

        if (headerLayout3 == null)  return;

        try {
            if (pBasics.isNotNullAndEmpty(adapter.getTicketCabecera().getCaja())) {
                if (!pBasics.isEquals(cabeceraLabelText.getText().toString(), cMainObject.INSTANCE.getContext().getResources().getString(R.string.Ticket) + ": " + adapter.getTicketCabecera().getCaja() + "/" + cMainObject.INSTANCE.getDFormat().format(adapter.getTicketCabecera().getNumticket().doubleValue()))) {
                    cabeceraLabelText.setText(cMainObject.INSTANCE.getContext().getResources().getString(R.string.Ticket) + ": " + adapter.getTicketCabecera().getCaja() + "/" + cMainObject.INSTANCE.getDFormat().format(adapter.getTicketCabecera().getNumticket().doubleValue()));
                }
            } else {
                if (!pBasics.isEquals(cabeceraLabelText.getText().toString(), "")) cabeceraLabelText.setText("");
            }

            if (!pBasics.isEquals(creationDateText, adapter.getTicketCabecera().getFechaCreacion())) {
                try {
                    creationDateText = adapter.getTicketCabecera().getFechaCreacion();
                    lastUpdate = dateFormat.parse(creationDateText);
                    currentLanguageText = lastUpdate.toLocaleString();
                } catch (Exception e) {
                    currentLanguageText = "";
                }
            }
            cabeceraValueText.setText(currentLanguageText);

            double propi = cTicket.GetPropina(adapter.getTicket().GetCabecera());
            double totalAmount = adapter.getTicketCabecera().getImporte().doubleValue();
            amountText.setText(cMain.getNFormat().format(totalAmount + propi));

            if (adapter.getTicket().GetDtosTicket().size() > 0) {
                grossAmountLabel.setText(cMain.getNFormat().format(adapter.getTicketCabecera().getImporte_Bruto().doubleValue()));
                balanceLabel.setText(cMain.getNFormat().format(adapter.getTicketCabecera().getImporte_Descuentos().doubleValue()));
            } else {
                grossAmountLabel.setText(cMain.getNFormat().format(adapter.getTicketCabecera().getImporte_Bruto().doubleValue()));
                if (!pBasics.isEquals(balanceLabel.getText().toString(), "")) balanceLabel.setText("");
            }


            String ID = adapter.getTicketCabecera().getUsuarioCreacion();
            adapter.getTicketCabecera().getUsuarioCreacion_Nombre();

            if (!pBasics.isEquals(cabeceraCode, ID)) {
                cabeceraCode = ID;
                try {
                    byte[] _image = cDBUsers.getUserImage(adapter.getTicketCabecera().getUsuarioCreacion());
                    Bitmap b = pImage.getImageFromBytesNew(_image);
                    avatarImage.setImageBitmap(b);
                } catch (Exception e) {
                    avatarImage.setImageBitmap(null);
                }
            }

            if (pBasics.isNotNullAndEmpty(adapter.getTicketCabecera().getCliente_Nombre())) {
                if (!pBasics.isEquals(clientPhoneText.getText().toString(), adapter.getTicketCabecera().getCliente_Nombre())) {
                    clientPhoneText.setText(adapter.getTicketCabecera().getCliente_Nombre());
                }
                if (headerLayout.getVisibility()!=View.VISIBLE) headerLayout.setVisibility(View.VISIBLE);
            } else {
                if (!pBasics.isEquals(clientPhoneText.getText().toString(), "")) {
                    clientPhoneText.setText("");
                }
                if (headerLayout.getVisibility()!=View.INVISIBLE) headerLayout.setVisibility(View.INVISIBLE);
            }

            if (pBasics.isNotNullAndEmpty(adapter.getTicketCabecera().getTarifa_Nombre())) {
                if (!pBasics.isEquals(clientAddressText.getText().toString(), adapter.getTicketCabecera().getTarifa_Nombre())) {
                    clientAddressText.setText(adapter.getTicketCabecera().getTarifa_Nombre());
                }
                if (footerLayout.getVisibility()!=View.VISIBLE) footerLayout.setVisibility(View.VISIBLE);
            } else {
                if (!pBasics.isEquals(clientAddressText.getText().toString(), "")) {
                    clientAddressText.setText("");
                }
                if (footerLayout.getVisibility()!=View.INVISIBLE) footerLayout.setVisibility(View.INVISIBLE);
            }

            String tipoServicio = cPersistTiposServicio.GetTipoServicioNombreInternal(adapter.getTicketCabecera().getTipoServicio());

            if (pBasics.isNotNullAndEmpty(tipoServicio)) {
                if (!pBasics.isEquals(clientNoteText.getText().toString(), tipoServicio)) {
                    clientNoteText.setText(tipoServicio);
                }
                if (actionRow.getVisibility()!=View.VISIBLE) actionRow.setVisibility(View.VISIBLE);
                // The footer border changes to the version with the service type only while the
                // footer is visible. This depends on the tariff step above having already set the
                // footer's visibility, so that step must stay first.
                if (footerLayout.getVisibility()==View.VISIBLE) footerLayout.setBackgroundResource(R.drawable.my_closedbordercabeceratarifa_withservicio);
            } else {
                if (!pBasics.isEquals(clientNoteText.getText().toString(), "")) {
                    clientNoteText.setText("");
                }
                if (actionRow.getVisibility()!=View.INVISIBLE) actionRow.setVisibility(View.INVISIBLE);
                if (footerLayout.getVisibility()==View.VISIBLE) footerLayout.setBackgroundResource(R.drawable.my_closedbordercabeceratarifa);
            }

            // The place name and its zone are shown together. Without a place, both labels are
            // cleared and both action rows are hidden.
            if (pBasics.isNotNullAndEmpty(adapter.getTicketCabecera().getPuesto_Nombre())) {
                if (!pBasics.isEquals(headerLabelB.getText().toString(), adapter.getTicketCabecera().getPuesto_Nombre())) headerLabelB.setText(adapter.getTicketCabecera().getPuesto_Nombre());
                String zona = cTicket.GetNombreZona(adapter.getTicketCabecera().getZona());
                if (!pBasics.isEquals(headerLabelB.getText().toString(), adapter.getTicketCabecera().getPuesto_Nombre())) headerLabelB.setText(adapter.getTicketCabecera().getPuesto_Nombre());
                if (!pBasics.isEquals(headerLabelA.getText().toString(), zona)) headerLabelA.setText(zona);
                if (actionsLayout.getVisibility()!=View.VISIBLE) actionsLayout.setVisibility(View.VISIBLE);
                if (actionsLayoutBottom.getVisibility()!=View.VISIBLE) actionsLayoutBottom.setVisibility(View.VISIBLE);
            } else {
                // headerLabelA is cleared only when headerLabelB still had text, so the zone label
                // follows the place label.
                if (!pBasics.isEquals(headerLabelB.getText().toString(), "")) {
                    headerLabelB.setText("");
                    headerLabelA.setText("");
                }
                if (actionsLayout.getVisibility()!=View.INVISIBLE) actionsLayout.setVisibility(View.INVISIBLE);
                if (actionsLayoutBottom.getVisibility()!=View.INVISIBLE) actionsLayoutBottom.setVisibility(View.INVISIBLE);
            }
            baseText.setText(cMain.getNFormat().format(adapter.getTicketCabecera().getBaseImponible().doubleValue()));
            taxText.setText(cMain.getNFormat().format(adapter.getTicketCabecera().getImpuestos().doubleValue()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
