/*
 * Handles the server reply to the committing online license fetch. It decrypts and parses the
 * returned activation code and checks it against the license and hardware key that were sent. For
 * SAAS and INICIAL persistence it also rejects activations that are already recorded or already
 * expired. It then writes the license to the "licensedef" preferences and switches the global demo
 * and licensed flags. Last, it requests license properties through a LicensePropertiesCallback,
 * which later shows the result dialog via aLicenseJson.showActivationResult. Every failure ends in
 * a warning toast rather than an exception.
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
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.licensemgr.cLicenseManager;

import java.security.NoSuchAlgorithmException;
import java.util.Date;

public class FetchLicenseCallback implements cJsonAction.OnTaskCompleted {
    /**
     * The license, hardwareId and activation are the trimmed values captured from the screen when
     * the request was built; these, not the values decoded from the reply, are what gets stored on
     * success.
     */
    public final aLicenseJson licenseJson;
    public final String activation;
    public final String hardwareId;
    public final String license;

    public FetchLicenseCallback(aLicenseJson licenseJson, String license, String hardwareId, String activation) {
        super();
        this.licenseJson = licenseJson;
        this.license = license;
        this.hardwareId = hardwareId;
        this.activation = activation;
    }

    @Override
    public void TaskCompleted(cJsonAction.cInfo information, cJsonAction.ResultCode resultCode, Object newData) {
        String s;
        // A null reply is handled the same for every result code: the generic invalid-code warning
        // is shown and nothing is stored.
        if (newData == null) {
            inoutToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
        } else {
            // s prefixes the failure toasts with the server's respond code, so a respond code of
            // 12 gives "12. " in front of the localized message; it stays empty when newData is
            // not a cStructs.
            if (newData instanceof cStructs) {
                s = ((cStructs.Data) newData).respondCode + ". ";
            } else {
                s = "";
            }

            switch (resultCode) {
                case Successful:
                    try {
                        // The activation code arrives encrypted; a NoSuchAlgorithmException from
                        // the decryptor is caught below and reported as an invalid code.
                        String decrypt = new cCrypt().Decrypt(((cStructs.Data) newData).activationCode);
                        cJsonAction.ParseActivationKey activationKey = cJsonAction.getActivation(decrypt);
                        // A decrypted payload that does not parse into an activation key is
                        // treated as an invalid license code, and nothing is stored.
                        if (activationKey == null) {
                            inoutToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                            return;
                        }

                        // The license and the hardware key inside the decoded key must both equal
                        // what the request carried; otherwise the type-mismatch warning below is
                        // shown and nothing is persisted.
                        if (pBasics.isEquals(activationKey.license, information.license) && pBasics.isEquals(activationKey.hardwareKey, information.hKey)) {
                            // Only SAAS and INICIAL persistence run the duplicate and expiry
                            // checks; every other persistence kind goes straight on to storing the
                            // activation.
                            switch (cLicenseManager.getLicensePersistence(activationKey.license)) {
                                default:
                                    break;
                                case SAAS:
                                case INICIAL:
                                    // An activation already recorded locally is never stored
                                    // twice; the two messages differ only in whether its until
                                    // date has already passed the current device time.
                                    if (cLicenseManager.isAlreadyInserted(activationKey.license, activationKey.hardwareKey, activationKey.since, activationKey.until)) {
                                        if (cLicenseManager.convertToDateTime(activationKey.until).compareTo(new Date()) < 0) {
                                            inoutToast.ShowWarningLongToast(cCommon.getLanguageString("No hay activaciones para la fecha actual. Contacte con su distribuidor."));
                                        } else {
                                            inoutToast.ShowWarningLongToast(cCommon.getLanguageString("No hay activaciones pendientes."));
                                        }

                                        return;
                                    } else if (cLicenseManager.convertToDateTime(activationKey.until).compareTo(new Date()) < 0) {
                                        inoutToast.ShowWarningLongToast(cCommon.getLanguageString("No hay activaciones para la fecha actual. Compruebe que la fecha de sus sistema es correcta o contacte con su distribuidor."));
                                        return;
                                    }
                            }

                            // commit writes synchronously, so the stored license is on disk before
                            // the in-memory flags and the activation history change.
                            SharedPreferences.Editor edit = aLicenseJson.contextForPreferences(licenseJson).getSharedPreferences("licensedef", 0).edit();
                            edit.putBoolean("LICENSED", true);
                            edit.putString("LICENSE", this.license);
                            edit.putString("HARDWAREID", this.hardwareId);
                            edit.putString("KEY", this.activation);
                            edit.commit();
                            // Both the main object and the core persistence leave demo mode, so
                            // the rest of the app sees the license at once.
                            cMainObject mainObject = cMainObject.INSTANCE;
                            mainObject.setDemo(false);
                            mainObject.setLicensed(true);
                            cCore.INSTANCE.setDemo(false);
                            cLicenseManager.addActivationInfo(this.license, this.hardwareId, this.activation);
                            // The result dialog comes later, from LicensePropertiesCallback, once
                            // the properties arrive; the success toast below appears right away.
                            com.selvorix.pos.licensemgr.cLicenseManager.getLicenseProperties(new LicensePropertiesCallback(this));
                            inoutToast.ShowInformationLongToast(cCommon.getLanguageString(R.string.SELVORIX_ha_sido_licenciado_correctamente_));
                            return;
                        }

                        inoutToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.No_coinciden_los_tipos_de_licencia__Intentelo_de_nuevo_));
                        return;
                    } catch (NoSuchAlgorithmException e) {
                        inoutToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                        return;
                    }
                // The server's rejection codes all reuse the invalid-code text, prefixed by s;
                // only the two already-used cases further down get a different message.
                case InvalidUsrPwd:
                    inoutToast.ShowWarningLongToast(s + cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                    return;
                case Error:
                    inoutToast.ShowWarningLongToast(s + cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                    return;
                case Timeout:
                    inoutToast.ShowWarningLongToast(s + cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                    return;
                case ErrorNoLicense:
                    inoutToast.ShowWarningLongToast(s + cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                    return;
                // An already licensed code and an exhausted activation limit fall through to the
                // same already-used message.
                case ErrorAlreadyLicensed:
                case ErrorLimitActivations:
                    inoutToast.ShowWarningLongToast(s + cCommon.getLanguageString(R.string.Codigo_de_licencia_ya_utilizado__Por_favor__contacte_con_su_distribuidor_));
                    return;
                default:
                    inoutToast.ShowWarningLongToast(s + cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                    break;
            }
        }
    }
}
