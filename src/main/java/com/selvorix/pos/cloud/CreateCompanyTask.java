/*
 * Turns the new-company form into a create-company request once the user has confirmed. It runs on
 * the main thread, posted by ConfirmCreateListener, and reads the fragment's current view, so that
 * view must exist when run executes. The values are packed into a cCompanyCreate and sent through
 * cRestfulCreateCompany. The result comes back to CreateCompanyRequestCallback, which posts a
 * ShowResultMessageTask; that task dismisses the progress dialog and, on success, starts the chain
 * that goes back to the fragment. Each later task reaches the fragment through final
 * back-references, ending in callback.task.listener.activity.
 */
package com.selvorix.pos.cloud;

import android.app.ProgressDialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.restful.cRestfulCreateCompany;
import com.selvorix.cloud.commons.structs.cAddress;
import com.selvorix.cloud.commons.structs.cCompanyCreate;
import com.selvorix.components.messages.ProgressDialogIndeterminate;
import com.selvorix.pos.R;

public class CreateCompanyTask implements Runnable {
    //region Properties

    /** Clase que escucha la confirmación de la creación de la compañía. **/
    public final ConfirmCreateListener listener;

    //endregion

    //region Constructor

    /**
     * Constructor.
     * @param listener Clase que escucha la confirmación de la creación de la compañía.
     */
    public CreateCompanyTask(ConfirmCreateListener listener) {
        // Root of the back-reference chain: ShowResultMessageTask, GoToSelectCompanyTask and
        // SelectCompanyCallback all reach the fragment through this field.
        this.listener = listener;
    }

    //endregion

    //region Public methods

    /** Crear una compañía. **/
    @Override
    public void run() {
        // The dialog is handed to the request callback, and ShowResultMessageTask dismisses it
        // when onFinished reports any status.
        ProgressDialog dialog = ProgressDialogIndeterminate.newInstance(
                listener.activity.getContext(),
                psCommon.INSTANCE.getMasterLanguageString("Procesando____"),
                psCommon.INSTANCE.getMasterLanguageString("PleaseWait___"),
                psCommon.currentPragma.indeterminateColor
        );

        cCompanyCreate cCreate = new cCompanyCreate();

        // Text is copied as typed with no validation, so an empty field is sent as an empty
        // string; getView() is not null-checked.
        cCreate.cName = ((EditText) listener.activity.getView().findViewById(R.id.companyname)).getText().toString();
        cCreate.fiscal = ((EditText) listener.activity.getView().findViewById(R.id.fiscalname)).getText().toString();
        cCreate.vatNumber = ((EditText) listener.activity.getView().findViewById(R.id.fiscalnumber)).getText().toString();
        cCreate.code = ((EditText) listener.activity.getView().findViewById(R.id.initials)).getText().toString();
        cCreate.licenseCode = ((EditText) listener.activity.getView().findViewById(R.id.license)).getText().toString();

        LinearLayout layout=(LinearLayout) listener.activity.getView().findViewById(R.id.layout_headquarter);
        cAddress address = new cAddress();

        // cCreate.address always comes from the headquarter block, whatever the checkbox says.
        address.address = ((EditText) layout.findViewById(R.id.address)).getText().toString();
        address.city = ((EditText) layout.findViewById(R.id.city)).getText().toString();
        address.email = ((EditText) layout.findViewById(R.id.email)).getText().toString();
        address.fax = ((EditText) layout.findViewById(R.id.fax)).getText().toString();
        address.phone = ((EditText) layout.findViewById(R.id.phone)).getText().toString();
        address.state = ((EditText) layout.findViewById(R.id.state)).getText().toString();
        address.zip = ((EditText) layout.findViewById(R.id.zipcode)).getText().toString();
        // The country comes from the field set by the headquarter country spinner callback, not
        // from the view; it stays null until that spinner has reported a value.
        address.country=listener.activity.COUNTRY_HEADQUARTER;

        cCreate.address = address;

        CheckBox chkFiscal=(CheckBox) listener.activity.getView().findViewById(R.id.checkBoxUseAsFiscal);
        // Checked: headquarter receives a second cAddress built from the same headquarter block,
        // with COUNTRY_HEADQUARTER. Unchecked: it receives the fiscal block's fields with
        // COUNTRY_FISCAL, so a city typed only in the fiscal block ends up in headquarter.
        if (chkFiscal.isChecked()) {
            layout=(LinearLayout) listener.activity.getView().findViewById(R.id.layout_headquarter);
            address = new cAddress();
            address.address = ((EditText) layout.findViewById(R.id.address)).getText().toString();
            address.city = ((EditText) layout.findViewById(R.id.city)).getText().toString();
            address.email = ((EditText) layout.findViewById(R.id.email)).getText().toString();
            address.fax = ((EditText) layout.findViewById(R.id.fax)).getText().toString();
            address.phone = ((EditText) layout.findViewById(R.id.phone)).getText().toString();
            address.state = ((EditText) layout.findViewById(R.id.state)).getText().toString();
            address.zip = ((EditText) layout.findViewById(R.id.zipcode)).getText().toString();
            address.country=listener.activity.COUNTRY_HEADQUARTER;
            cCreate.headquarter = address;
        } else {
            layout=(LinearLayout) listener.activity.getView().findViewById(R.id.layout_fiscal);
            address = new cAddress();
            address.address = ((EditText) layout.findViewById(R.id.address)).getText().toString();
            address.city = ((EditText) layout.findViewById(R.id.city)).getText().toString();
            address.email = ((EditText) layout.findViewById(R.id.email)).getText().toString();
            address.fax = ((EditText) layout.findViewById(R.id.fax)).getText().toString();
            address.phone = ((EditText) layout.findViewById(R.id.phone)).getText().toString();
            address.state = ((EditText) layout.findViewById(R.id.state)).getText().toString();
            address.zip = ((EditText) layout.findViewById(R.id.zipcode)).getText().toString();
            address.country=listener.activity.COUNTRY_FISCAL;
            cCreate.headquarter = address;
        }

        // The region is always the headquarter one, because hideRegionLayout hides the fiscal
        // block's region row.
        cCreate.idRegion=listener.activity.REGION_HEADQUARTER;

        cRestfulBase createCompany = new cRestfulCreateCompany(cCreate);
        // The callback is attached before run so that the finished request can reach
        // CreateCompanyRequestCallback, which carries both this task and the dialog.
        createCompany.setRequestCallback(new CreateCompanyRequestCallback(this, dialog));
        createCompany.run();
    }

    //endregion
}
