/*
 * Receives the server's reply to the Fetch request issued by aLicenseJsonUpgrade.FetchLicense and
 * turns it into either a warning toast or a stored activation. On success it decrypts the returned
 * activation code and checks that it names the license and hardware key of the request. For SAAS
 * and INICIAL persistence it then rejects activations that are already inserted or whose until
 * date has passed. Upgrade kinds (OneToPro, OneToServer, ProToServer) loop back through
 * owner.PreFetchLicense with the server's final license. Every other kind is written to the
 * "licensedef" preferences and the license manager, and forceLicenseForSerial starts the
 * LicenseForcedListener → PropertiesAcquiredListener → ActivationMessageRunnable chain that ends
 * in owner.showActivationResult.
 */
package com.selvorix.pos.assist;

import android.content.SharedPreferences;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.components.forms.inoutToast;
import com.selvorix.base.jsonlicense.cCrypt;
import com.selvorix.base.jsonlicense.cJsonAction;
import com.selvorix.base.jsonlicense.cStructs;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.licensemgr.cLicenseManager;

import java.security.NoSuchAlgorithmException;
import java.util.Date;

public class UpgradeResultHandler implements cJsonAction.OnTaskCompleted {
    /**
     * The page that issued the request; used for the upgrade loop, for the preferences context
     * and, through the listener chain, for showActivationResult.
     */
    public final aLicenseJsonUpgrade owner;
    /**
     * Only decides between the upgrade loop and the storing branch in TaskCompleted.
     */
    public final String requestedLicense;
    /**
     * newLicense, hardwareKey and activationKey are the values persisted in the storing branch;
     * FetchLicense passes the same string as both licenseKey and newLicense.
     */
    public final String newLicense;
    public final String hardwareKey;
    public final String activationKey;

    public UpgradeResultHandler(final aLicenseJsonUpgrade owner, final String licenseKey, final String newLicense, final String hardwareKey, final String activationKey) {
        this.owner = owner;
        this.requestedLicense = licenseKey;
        this.newLicense = newLicense;
        this.hardwareKey = hardwareKey;
        this.activationKey = activationKey;
    }

    @Override
    public void TaskCompleted(cJsonAction.cInfo params, cJsonAction.ResultCode result, Object resultData) {
        String traces = "";
        // The result code is only inspected when a payload came back; a null payload always gets
        // the generic warning in the else branch below.
        if (resultData != null)
            switch (result) {
                // Error, InvalidUsrPwd, Timeout and ErrorNoLicense all map to the same generic
                // message string.
                case Error:
                    traces = cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_);
                    break;
                case InvalidUsrPwd:
                    traces = cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_);
                    break;
                case Timeout:
                    traces = cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_);
                    break;
                case ErrorNoLicense:
                    traces = cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_);
                    break;
                // Both codes fall through to one shared message.
                case ErrorLimitActivations:
                case ErrorAlreadyLicensed:
                    traces = cCommon.getLanguageString(R.string.Codigo_de_licencia_ya_utilizado__Por_favor__contacte_con_su_distribuidor_);
                    break;
                case ErrorMissOldLicense:
                    traces = cCommon.getLanguageString(R.string.Codigo_de_licencia_actual_no_localizado_Por_favor__contacte_con_su_distribuidor_);
                    break;
                case ErrorOldLicenseAlreadyUpgraded:
                    traces = cCommon.getLanguageString(R.string.Codigo_de_licencia_actual_ya_actualizado_Por_favor__contacte_con_su_distribuidor_);
                    break;
                case Successful:
                    try {
                        // On success the payload is a cStructs.Data, and its activationCode is an
                        // encrypted string that cCrypt.Decrypt turns back into text for
                        // getActivation to parse.
                        cStructs.Data oEntrada = (cStructs.Data) resultData;
                        String retorno = oEntrada.activationCode;

                        cCrypt cJ = new cCrypt();
                        cJsonAction.ParseActivationKey p = cJsonAction.getActivation(cJ.Decrypt(retorno));
                        // A null parse means the decrypted text was not a usable activation, so
                        // the handler warns and stops.
                        if (p == null) {
                            traces = cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_);
                            inoutToast.ShowWarningLongToast(traces);
                            return;
                        }

                        // params echoes the cInfo built by FetchLicense, so the activation must
                        // name exactly the license and hardware key that were sent; a mismatch in
                        // either aborts before anything is stored.
                        if (!pBasics.isEquals(p.license,params.license) || !pBasics.isEquals(p.hardwareKey,params.hKey)) {
                            traces = cCommon.getLanguageString(R.string.No_coinciden_los_tipos_de_licencia__Intentelo_de_nuevo_);
                            inoutToast.ShowWarningLongToast(traces);
                            return;
                        }
                        // Persistence is looked up from the activation's own license. Only SAAS
                        // and INICIAL are date-checked here; every other kind goes straight on.
                        switch (cLicenseManager.getLicensePersistence(p.license)) {
                            case SAAS:
                            case INICIAL:
                                // An activation already recorded locally is never applied again.
                                // The until date only chooses which of the two warnings is shown.
                                if (cLicenseManager.isAlreadyInserted(p.license, p.hardwareKey, p.since, p.until) == true) {
                                    // compareTo below 0 means until lies before the device clock,
                                    // e.g. an until of yesterday against now gives -1 and the
                                    // expired-activation warning.
                                    Date dateUntil = cLicenseManager.convertToDateTime(p.until);
                                    //SuponiendoQUE EL SYSTEM CLOCK esta ok
                                    if (dateUntil.compareTo(new Date()) < 0) {
                                        traces = cCommon.getLanguageString("No hay activaciones para la fecha actual. Contacte con su distribuidor.");
                                        inoutToast.ShowWarningLongToast(traces);
                                    } else {
                                        traces = cCommon.getLanguageString("No hay activaciones pendientes.");
                                        inoutToast.ShowWarningLongToast(traces);
                                    }
                                    return;
                                } else {
                                    // A new activation whose until has already passed is rejected
                                    // as well, with a message that also points at the system date.
                                    // A future until falls through and the activation is applied.
                                    Date dateUntil = cLicenseManager.convertToDateTime(p.until);
                                    //SuponiendoQUE EL SYSTEM CLOCK esta ok
                                    if (dateUntil.compareTo(new Date()) < 0) {
                                        traces = cCommon.getLanguageString("No hay activaciones para la fecha actual. Compruebe que la fecha de sus sistema es correcta o contacte con su distribuidor.");
                                        inoutToast.ShowWarningLongToast(traces);
                                        return;
                                    }
                                }
                                break;
                            default:
                                break;
                        }

                        // The branch depends on the license the user asked for, not on the license
                        // inside the activation.
                        switch (cLicenseManager.getLicenseKindExtended(this.requestedLicense)) {
                            case OneToPro:
                            case OneToServer:
                            case ProToServer: {
                                // Upgrade kinds need another round: the server's trimmed final
                                // license goes through PreFetchLicense, which issues its own Fetch
                                // with a new handler. Nothing is stored in this pass, so the loop
                                // continues while the requested license is an upgrade kind.
                                String nueva = oEntrada.finalLicense;
                                nueva = nueva.trim();
                                // no toca, necesito hacer una peticion 'Prefetch' primero
                                owner.PreFetchLicense(nueva);
                                return;
                            }
                            default: {
                                // Stores the activation in private "licensedef" preferences under
                                // the same four keys that FetchLicenseOffLine writes;
                                // loadStoredLicense reads LICENSE back.
                                SharedPreferences licenseDefinition = aLicenseJsonUpgrade.preferencesContext(owner).getSharedPreferences("licensedef", aLicenseJsonUpgrade.preferencesContext(owner).MODE_PRIVATE);
                                SharedPreferences.Editor editor = licenseDefinition.edit();
                                editor.putBoolean("LICENSED", true);
                                editor.putString("LICENSE", newLicense);
                                editor.putString("HARDWAREID", hardwareKey);
                                editor.putString("KEY", activationKey);
                                // commit() writes synchronously, so the keys are saved before the
                                // flags and the license manager are updated.
                                editor.commit();

                                // Takes the global singleton out of demo mode and marks it
                                // licensed; refreshControlsListener reads isLicensed to lock the
                                // fields.
                                cMainObject.INSTANCE.setDemo(false);
                                cMainObject.INSTANCE.setLicensed(true);
                                cLicenseManager.addActivationInfo(newLicense, hardwareKey, activationKey);
                                // The call continues asynchronously; the success toast and the
                                // final dialog come from LicenseForcedListener and its chain, not
                                // from this method.
                                cLicenseManager.forceLicenseForSerial(newLicense, new LicenseForcedListener(this));
                            }
                        }
                        // Both sub-branches have already handled their messages, so the trailing
                        // toast is skipped.
                        return;
                    } catch (NoSuchAlgorithmException e) {
                        // A missing decryption algorithm gets the generic message, shown by the
                        // trailing toast after break.
                        traces = cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_);
                    }
                    break;
                default:
                    // Any result code not listed above also gets the generic message.
                    traces = cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_);
                    break;
            }
        else {
            traces = cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_);
            inoutToast.ShowWarningLongToast(traces);
            return;
        }


        // traces is only set when a case above chose a message and broke out of the switch instead
        // of returning.
        if (traces != "") {
            inoutToast.ShowWarningLongToast(traces);
        }
    }
}
