/*
 * Checks a customer record just before it is saved. When the checks pass, it sends the insert or
 * update to the configured backend before the save continues. onBeforePost runs its checks in a
 * fixed order: mandatory email in Costa Rica, email format, Peruvian NIF/NIF2 format, then
 * card-code uniqueness against tm_Clientes. It returns false at the first failure after showing an
 * alert. A passing record then takes one of three routes: a cloud price-levels request waited on
 * through parent.syncLock, a cDBCustomers command polled every 200 ms for windows and android
 * connections, or a local code-collision check. The parent card's operationPending,
 * operationSucceeded, assignedCode and busyDialog fields carry the outcome between this class and
 * the callbacks it creates.
 */
package com.selvorix.pos.assist;

import android.content.ContentValues;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCursor;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.forms.inoutBusy;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.gateway.fpGatewayEditText;
import com.selvorix.base.gateway.fpGatewayMessage;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory;
import com.selvorix.cloud.commons.restful.setup.download.cRestfulGetPriceLevels;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.database.cDBCustomers;
import com.selvorix.pos.server.data.Customers;

public class CustomerCardBeforePost implements fpGenericDataSource.OnBeforePost {
    /**
     * The customer card whose context, flags, lock objects and creation callback are read and
     * written by the steps below.
     */
    public final aCustomers.aCustomerCard parent;

    public CustomerCardBeforePost(aCustomers.aCustomerCard parent) {
        this.parent = parent;
    }

    // doubles single quotes so the value stays inside its SQL literal
    private static String escapeSqlLiteral(String value) {
        // For example, O'Brien becomes O''Brien; a null value stays null, and string concatenation
        // then writes it as the text null.
        return value == null ? null : value.replace("'", "''");
    }

    @Override
    public boolean onBeforePost(pCursor cursor, ContentValues newValues, ContentValues oldValues) {
        // Without new values there is nothing to check, so the post is refused.
        if (newValues == null) return false;

        cCommon.IsRegionPeru();

        // In Costa Rica a missing email stops the save here, before the format check runs.
        if (cCommon.IsRegionCostaRica()) {
            if (!pBasics.isNotNullAndEmpty(newValues.getAsString("Email"))) {
                pMessage.ShowMessage(parent.getContext(),
                        cCommon.getLanguageString(R.string.Informacion_al_usuario),
                        cCommon.getLanguageString(R.string.emailmandatory),
                        pEnum.MessageKind.Alert);
                return false;
            }
        }

        // The format is checked only when an email is present, so outside Costa Rica an empty
        // email is accepted.
        if (pBasics.isNotNullAndEmpty(newValues.getAsString("Email"))) {
            if (!pBasics.isValidEmail(newValues.getAsString("Email"))) {
                pMessage.ShowMessage(parent.getContext(),
                        cCommon.getLanguageString(R.string.Informacion_al_usuario),
                        cCommon.getLanguageString(R.string.invalidemailaddress),
                        pEnum.MessageKind.Alert);
                return false;
            }
        }

        // Peru needs at least one of NIF and NIF2, and each one given must be all digits: NIF
        // exactly 11 characters, NIF2 exactly 8. For example, a 10-digit NIF is refused with
        // NIF_NOT_SIZE_11 even if NIF2 is valid.
        if (cCommon.IsRegionPeru()) {
            String nif = newValues.getAsString("NIF");
            String nif2 = newValues.getAsString("NIF2");

            if (!pBasics.isNotNullAndEmpty(nif) && !pBasics.isNotNullAndEmpty(nif2)) {
                MessageDialogs.showAlert(new fpGatewayMessage(parent.getContext()),
                        pEnum.MessageKind.Alert, R.string.NOT_NIF_AND_NIF2, "");
                return false;
            }

            if (pBasics.isNotNullAndEmpty(nif)) {
                if (nif.length() != 11 || !parent.isNumeric(nif)) {
                    MessageDialogs.showAlert(new fpGatewayMessage(parent.getContext()),
                            pEnum.MessageKind.Alert, R.string.NIF_NOT_SIZE_11, "");
                    return false;
                }
            }

            if (pBasics.isNotNullAndEmpty(nif2)) {
                if (nif2.length() != 8 || !parent.isNumeric(nif2)) {
                    MessageDialogs.showAlert(new fpGatewayMessage(parent.getContext()),
                            pEnum.MessageKind.Alert, R.string.DNI_NOT_SIZE_8, "");
                    return false;
                }
            }
        }

        // valid ends false only when the card code belongs to another customer; with no card code
        // the uniqueness query is skipped entirely.
        boolean valid;
        if (pBasics.isNotNullAndEmpty(newValues.getAsString("CodigoTarjeta"))) {
            valid = false;

            // When the reader is connected as a keyboard, the % and ? characters are removed from
            // the code (for example %12345? becomes 12345). The cleaned code is written to both
            // newValues and the Ed_CodigoTarjeta editor, so the two agree.
            if (parent.magneticDevice != null && parent.magneticDevice.getConnectionKind() == pEnum.DeviceConnectionKindEnum.Keyboard) {
                String codigoTarjeta = newValues.getAsString("CodigoTarjeta");
                codigoTarjeta = codigoTarjeta.replace("%", "").replace("?", "");
                newValues.put("CodigoTarjeta", codigoTarjeta);
                fpGatewayEditText ed = (fpGatewayEditText) parent.getDataViewById("main").EditorCollectionFindByName("Ed_CodigoTarjeta").getComponentReference();
                ed.SetValue(codigoTarjeta);
            }

            fpGenericDataSource ds = DataSourceFactory.createDataSource(null, "main");
            // Counts customers with a different Codigo that already use this card code. Both
            // values are escaped before being placed in the literal text, and the closing quote of
            // the Codigo literal is passed to StringQueryBuilder.appendQuery as a separate
            // argument together with the data source.
            String query = "SELECT count (*) from tm_Clientes where CodigoTarjeta = '" +
                    escapeSqlLiteral(newValues.getAsString("CodigoTarjeta")) + "' and Codigo <> '" +
                    escapeSqlLiteral(newValues.getAsString("Codigo"));
            StringQueryBuilder.appendQuery(new StringBuilder(query), "'", ds);

            // No rows returned counts as no conflict. Otherwise the first column of the first row
            // holds the count, and any nonzero value means another customer already holds the
            // card.
            if (DataConnectionCounter.activateAndCountRows(ds, Boolean.FALSE) > 0) {
                ds.getCursor().moveToFirst();
                if (ds.getCursor().getCursor().getInt(0) != 0) {
                    MessageDialogs.showAlert(new fpGatewayMessage(parent.getContext()),
                            pEnum.MessageKind.Alert, R.string.La_tarjeta_ya_se_ha_asignado_a_otro_cliente_, "");
                } else {
                    valid = true;
                }
            } else {
                valid = true;
            }

            // The data source is closed and destroyed after either outcome, before the save branch
            // runs.
            ds.closeDataConnection();
            ds.destroy();
        } else {
            valid = true;
        }

        if (valid) {
            // With a live cloud setup link, the save waits for the price-levels request.
            // PriceLevelsLoadedCallback and the steps after it set operationSucceeded and
            // assignedCode, clear operationPending, then notify syncLock.
            if (cCloudCommon.isSetupLinkAlive()) {
                // A new lock is created for each save, and operationPending is set before the
                // request starts, so the wait loop below cannot read a false left over from an
                // earlier save.
                parent.syncLock = new Object();
                parent.operationPending = true;

                new cRestfulGetPriceLevels(cCloudCommon.getSelectedCompany())
                        .setRequestCallback(
                                new PriceLevelsLoadedCallback(this, newValues)
                        )
                        .run();

                // block until the request callback clears the pending flag and notifies the lock
                synchronized (parent.syncLock) {
                    try {
                        // The flag is checked under the lock, so a notify that comes before the
                        // wait begins is not missed.
                        while (parent.operationPending) parent.syncLock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // After the wait, the outcome is read from the card. An insert that received an
                // assignedCode shows that code in a non-modal message; one without a code clears
                // the pending flag and reports creation directly.
                if (parent.getCardKind() == pEnum.CardKind.Insert) {
                    if (parent.operationSucceeded) {
                        if (parent.assignedCode != null) {
                            fpGatewayMessage message = new fpGatewayMessage(parent.getContext());
                            message.setKind(pEnum.MessageKind.Alert);
                            message.setMessage(String.format(cCommon.getLanguageString(R.string.NEW_CLIENT_CODE), parent.assignedCode));
                            message.setExtendedInfo("");
                            message.setOnDialogResult(
                                    new CreatedDialogResult(this, newValues)
                            );
                            message.RunNoModal();
                            // Codigo is replaced so the saved row carries the code the server
                            // assigned, not the one typed on the card.
                            newValues.put("Codigo", parent.assignedCode);
                        } else {
                            parent.operationPending = false;
                            if (parent.createdCallback != null) {
                                parent.createdCallback.onCreated(newValues);
                            }
                        }
                    } else {
                        MessageDialogs.showAlert(new fpGatewayMessage(parent.getContext()),
                                pEnum.MessageKind.Alert, R.string.fallocustomerremoteinsert, "");
                        return false;
                    }
                    return true;
                } else if (parent.getCardKind() == pEnum.CardKind.Edit) {
                    if (parent.operationSucceeded) {
                        return true;
                    } else {
                        MessageDialogs.showAlert(new fpGatewayMessage(parent.getContext()),
                                pEnum.MessageKind.Alert, R.string.fallocustomerremoteupdate, "");
                        return false;
                    }
                }
                // A card kind other than Insert or Edit refuses the post.
                return false;
            } else {
                // Without a live cloud link, the route depends on the core connection kind;
                // windows and android share the cDBCustomers command path.
                switch (cCore.INSTANCE.getConnectionKind()) {
                    case windows:
                    case android:
                        if (parent.getCardKind() == pEnum.CardKind.Insert) {
                            // The pending flag must be set before execute; otherwise the polling
                            // loop could end before the insert result arrives.
                            parent.operationPending = true;
                            cDBCustomers.cCommInsert commInsert = new cDBCustomers.cCommInsert();
                            commInsert.setOnInsertListener(new InsertResultListener(this));
                            // The busy dialog is opened only if none is already stored, with
                            // busyLock guarding the field.
                            synchronized (parent.busyLock) {
                                if (parent.busyDialog == null) {
                                    parent.busyDialog = inoutBusy.show(parent.getContext(), true);
                                }
                            }
                            commInsert.execute(newValues);

                            // poll until the insert listener clears the pending flag
                            while (parent.operationPending) {
                                try {
                                    Thread.sleep(200L);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }

                            // The busy dialog is removed once the insert finishes, whatever the
                            // result, and the field is reset to null for the next save.
                            synchronized (parent.busyLock) {
                                if (parent.busyDialog != null) {
                                    inoutBusy.destroy(parent.busyDialog);
                                }
                                parent.busyDialog = null;
                            }

                            if (parent.operationSucceeded) {
                                if (parent.assignedCode != null) {
                                    fpGatewayMessage message = new fpGatewayMessage(parent.getContext());
                                    message.setKind(pEnum.MessageKind.Alert);
                                    message.setMessage(String.format(cCommon.getLanguageString(R.string.NEW_CLIENT_CODE), parent.assignedCode));
                                    message.setExtendedInfo("");
                                    message.setOnDialogResult(
                                            new CreatedDialogResultClearingBusy(this, newValues)
                                    );
                                    message.RunNoModal();
                                    newValues.put("Codigo", parent.assignedCode);
                                } else {
                                    parent.operationPending = false;
                                    if (parent.createdCallback != null) {
                                        parent.createdCallback.onCreated(newValues);
                                    }
                                }
                            } else {
                                MessageDialogs.showAlert(new fpGatewayMessage(parent.getContext()),
                                        pEnum.MessageKind.Alert, R.string.fallocustomerremoteinsert, "");
                                return false;
                            }
                            return true;
                        } else if (parent.getCardKind() == pEnum.CardKind.Edit) {
                            // As with insert, the flag is raised before execute so the polling
                            // loop waits for the update listener to clear it.
                            parent.operationPending = true;
                            cDBCustomers.cCommUpdate commUpdate = new cDBCustomers.cCommUpdate();
                            commUpdate.setOnUpdateListener(new UpdateResultListener(this));
                            commUpdate.execute(newValues);

                            // poll until the update listener clears the pending flag
                            while (parent.operationPending) {
                                try {
                                    Thread.sleep(200L);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }

                            if (parent.operationSucceeded) {
                                return true;
                            } else {
                                MessageDialogs.showAlert(new fpGatewayMessage(parent.getContext()),
                                        pEnum.MessageKind.Alert, R.string.fallocustomerremoteupdate, "");
                                return false;
                            }
                        }
                        // A card kind other than Insert or Edit refuses the post.
                        return false;

                    // The local route only checks inserts. If the entered Codigo already belongs
                    // to a customer, the code from Customers.Companion.getNextCustomer is shown in
                    // a message and written into Codigo; otherwise creation is reported directly.
                    // Edits pass through and are accepted.
                    case local:
                        if (parent.getCardKind() == pEnum.CardKind.Insert) {
                            String codigo = newValues.getAsString("Codigo");

                            if (cTicket.GetClienteByCodigo(codigo) != null) {
                                String nextCode = Customers.Companion.getNextCustomer();
                                fpGatewayMessage message = new fpGatewayMessage(parent.getContext());
                                message.setKind(pEnum.MessageKind.Alert);
                                message.setMessage(String.format(cCommon.getLanguageString(R.string.NEW_CLIENT_CODE), nextCode));
                                message.setExtendedInfo("");
                                message.setOnDialogResult(
                                        new CreatedDialogResultSilent(this, newValues)
                                );
                                message.RunNoModal();
                                newValues.put("Codigo", nextCode);
                            } else if (parent.createdCallback != null) {
                                parent.createdCallback.onCreated(newValues);
                            }
                        }
                        break;
                    default:
                        break;
                }
                // Connection kinds other than windows and android accept the post once the checks
                // have passed.
                return true;
            }
        }

        // Reached only when the card-code check found another customer holding the same card.
        return false;
    }
}
