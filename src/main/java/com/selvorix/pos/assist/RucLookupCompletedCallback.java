/*
 * Handles the result of a RUC lookup started from the customer screen. It first tears down the
 * waiting UI on the owning aCustomerGetByRuc, then takes one of two paths. On failure it reports
 * that the code was not found. On success it shows a non-modal question box asking the user to
 * confirm that the returned company name matches the customer. The answer is handled by
 * RucDialogResultListener, which receives this callback and the lookup data.
 */
package com.selvorix.pos.assist;

import android.content.Context;
import android.view.View;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.components.forms.inoutMessageBox;
import com.selvorix.base.components.fpEditLabel;
import com.selvorix.base.data.database.fpGenericCommon;
import com.selvorix.base.gateway.fpGatewayEditLabel;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.cloud.commons.structs.cRucInformationResponse;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;

public class RucLookupCompletedCallback implements aCustomers.iRucInformationCallback {
    public final aCustomers.aCustomerGetByRuc owner;
    public final Object sender;
    public final fpEditor editor;

    public RucLookupCompletedCallback(final aCustomers.aCustomerGetByRuc owner, final Object sender, final fpEditor editor) {
        this.owner = owner;
        this.sender = sender;
        this.editor = editor;
    }

    @Override
    public void completed(boolean success, cRucInformationResponse info) {
        final String titulo, cuerpo;
        final Context myContext;
        // The progress dialog, footer buttons and processing label are reset under the owner's
        // lock, so this cleanup cannot interleave with other code holding that lock; it runs for
        // both a successful and a failed lookup.
        synchronized (this.owner.lock) {
            if (this.owner.rucProgress != null)
                this.owner.rucProgress.dismiss();
            aCustomers.aCustomerGetByRuc.accessFooterOwner(this.owner).enableAllFooterButtons();
            ((fpEditLabel)((fpGatewayEditLabel)this.owner.getDataViewById("main").EditorCollectionFindByName("Ed_LabelProcessing").getComponentReference()).getComponent()).setVisibility(View.GONE);
        }

        if (!success) {
            fpGenericCommon.INSTANCE.ShowMessage(pEnum.MessageKind.Alert, cCommon.getLanguageString(R.string.No_se_ha_localizado_el_codigo_de_ruc),"", this.owner.getContext());
        } else {
            titulo = cComponentsCommon.INSTANCE.getMasterLanguageString("Informaci\u00f3n al usuario");
            StringBuilder builder = new StringBuilder();
            LanguageStringAppender.appendLanguageString(R.string.Se_ha_localizado_el_codigo_de_ruc, builder, "\n\n");
            // The body reads: the found-code text, a blank line, the returned company name, a
            // blank line, then the request to check that the client matches.
            cuerpo = builder.append(info.razonSocial).append("\n\n").append(cCommon.getLanguageString(R.string.Compruebe_client_coincide)).toString();
            myContext = this.owner.getContext();
            inoutMessageBox box = new inoutMessageBox(titulo, cuerpo, myContext);
            box.setKind(pEnum.MessageKind.Question);
            box.setOnDialogResult(new RucDialogResultListener(this,info));
            box.RunNoModal();
        }
    }
}
