/*
 * A fragment page that collects a new store's name, code and address and creates the store on the
 * cloud service. Pressing create asks for confirmation. On OK it builds a cStoreCreate and fills
 * the address either from the selected company's info, fetched asynchronously, or from the form
 * fields. submitStore then adds terminal and license data and sends the request, and the result
 * travels through the StoreCreateCallback chain to CallStoreCreatedSuccessfulCallback. The back
 * button calls CallStoreNotCreatedCallback instead, and both notify the listener set with
 * setOnActionCallback on the main thread.
 */
package com.selvorix.pos.cloud;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCompliant;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.restful.cRestfulCreateStore;
import com.selvorix.cloud.commons.restful.cRestfulGetCompanyInfo;
import com.selvorix.cloud.commons.structs.cAddress;
import com.selvorix.cloud.commons.structs.cCompany;
import com.selvorix.cloud.commons.structs.cLicenseInfo;
import com.selvorix.cloud.commons.structs.cStoreCreate;
import com.selvorix.components.core.DebounceClickListener;
import com.selvorix.components.messages.ProgressDialogIndeterminate;
import com.selvorix.devices.api.motherboardDevice;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.cloud.components.cCountriesFiller;
import com.selvorix.pos.licensemgr.cLicenseManager;
import com.selvorix.pos.themes.api.cInterface;

public class pCompanyAndStorePageNewStoreActivity extends Fragment {
    public static final String TAG= "pCompanyAndStorePageNewStoreActivity";
    public static final String ARG_PAGE= "page";
    /**
     * Page index from the arguments bundle, set in onCreate and returned by getPageNumber.
     */
    public int page;

    /**
     * Country last reported by the spinner, read only when the address is typed in by hand. It is
     * null if the spinner has never reported a value.
     */
    public String country;

    /**
     * Factory that stores the page in the arguments bundle, which onCreate reads back. A fragment
     * made with the bare constructor has no arguments to read.
     */
    public static pCompanyAndStorePageNewStoreActivity create(int page) {
        pCompanyAndStorePageNewStoreActivity fragment= new pCompanyAndStorePageNewStoreActivity();
        Bundle args= new Bundle();
        args.putInt(ARG_PAGE,page);
        fragment.setArguments(args);
        return fragment;
    }

    // Lets the store creation callback classes reach the fragment's context
    public static Context contextOf(pCompanyAndStorePageNewStoreActivity activity) {
        return activity.cntx();
    }

    /**
     * Falls back to the context held by psCommon.INSTANCE when the fragment is not attached, so
     * callbacks arriving after detach still get a Context.
     */
    private Context cntx() {
        if (this.getContext()!=null) return this.getContext();
        else return psCommon.INSTANCE.getContext();
    }

    /**
     * No-op that takes the step text from the company-info request, which this page does not use.
     */
    private void ignore(String value) {
    }

    /**
     * Hides the fullLayoutRegion part of the included address layout. Each lookup is null-checked,
     * so a layout without that region is left as it is.
     */
    private void hideFullLayoutRegion(final ViewGroup rootView) {
        LinearLayout includedLayout = (LinearLayout)rootView.findViewById(R.id.layout_address);
        if (includedLayout!=null) {
            if (includedLayout.findViewById(R.id.fullLayoutRegion)!=null) includedLayout.findViewById(R.id.fullLayoutRegion).setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() returns null unless the fragment was built through create, so this line
        // depends on that factory.
        page= getArguments().getInt(ARG_PAGE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        final ViewGroup rootView= (ViewGroup)inflater.inflate(R.layout.cloud_activity_company_page_newstore, container, false);

        Button btn = (Button)rootView.findViewById(R.id.create_store_button);
        btn.setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"btn_components_pill_accent",""));
        // The click goes through DebounceClickListener to onCreateClicked, which only opens the
        // confirmation question; the request starts after OK.
        btn.setOnClickListener(new DebounceClickListener(this::onCreateClicked));

        btn = (Button)rootView.findViewById(R.id.back_to_selection_button);
        btn.setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"btn_components_pill_accent",""));
        btn.setOnClickListener(new DebounceClickListener(v-> {
            // Going back reports StoreNotCreatedCallback to the listener without sending any
            // request.
            CallStoreNotCreatedCallback(cntx());
        }));

        LinearLayout includedLayout = (LinearLayout)rootView.findViewById(R.id.layout_address);
        if (includedLayout!=null) {

            // The spinner starts at CommonVariables.getDefaultCountry(), and each selection is
            // copied into the country field.
            cCountriesFiller filler = new cCountriesFiller(cntx(), (Spinner)includedLayout.findViewById(R.id.country), CommonVariables.getDefaultCountry(), new cCountriesFiller.iSpinnerCallback() {
                @Override
                public void onValueSelected(String value) {
                    country = value;
                }
            });
            filler.Bind();
        }

        hideFullLayoutRegion(rootView);

        CheckBox checkUseAs= (CheckBox)rootView.findViewById(R.id.checkBoxUseAsAddress);
        // Checked means the company's address is reused, so the manual address label and form are
        // hidden; unchecking shows them again.
        checkUseAs.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    rootView.findViewById(R.id.label_address).setVisibility(View.GONE);
                    rootView.findViewById(R.id.layout_address).setVisibility(View.GONE);
                } else {
                    rootView.findViewById(R.id.label_address).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.layout_address).setVisibility(View.VISIBLE);
                }
            }
        });
        // The listener is registered first so that, if the box starts unchecked, this change fires
        // it and hides the address form. The company address is therefore the default.
        checkUseAs.setChecked(true);

        // In reduced enrollment the box is hidden but stays checked, so the address always comes
        // from the company info.
        if (psCommon.currentPragma.cloudEnrollmentReduced) rootView.findViewById(R.id.checkBoxUseAsAddress).setVisibility(View.GONE);

        return rootView;
    }

    public int getPageNumber() {
        return page;
    }

    /**
     * Fills the terminal and license details of the request, then sends it. The dialog is handed
     * to the callback chain, which dismisses it when the result arrives.
     */
    public final void submitStore(cStoreCreate create, final ProgressDialog dialog) {
        cStoreCreate.cTerminal terminal= new cStoreCreate.cTerminal();
        cLicenseInfo licenseInfo= new cLicenseInfo();
        licenseInfo.license= cLicenseManager.getLicense();
        cLicenseManager.LicenseFromSerialStruct serialInfo= cLicenseManager.FillSerialStruct();
        // When the serial structure carries a manufacturer id, its motherboard serial,
        // manufacturer id and product id are used. Otherwise the fixed codes GN and GNX are used,
        // with an id derived from the device identifier.
        if (pBasics.isNotNullAndEmpty(serialInfo.MANUFACTURERID)) {
            licenseInfo.uin= serialInfo.SERIALMB;
            licenseInfo.manufacturerCode= serialInfo.MANUFACTURERID;
            licenseInfo.productCode= serialInfo.PRODUCTID;
        } else {
            licenseInfo.manufacturerCode= "GN";
            licenseInfo.productCode= "GNX";
            licenseInfo.uin= motherboardDevice.getMotherboardId(pCompliant.getDeviceIdentifier());
        }
        // The flavour is fixed here and copied into the terminal below.
        licenseInfo.flavour= "SELVORIX_MARKET";

        // terminal is attached before its fields are set. Both names refer to the same object, so
        // the assignments that follow still reach the request.
        create.terminal = terminal;
        terminal.app = "selvorix";
        terminal.flavour = licenseInfo.flavour;
        terminal.license = licenseInfo.license;
        terminal.manufacturer = licenseInfo.manufacturerCode;
        terminal.model = licenseInfo.productCode;
        terminal.terminalId = licenseInfo.uin;
        // serialNumber always comes from the device identifier, even when terminalId came from the
        // serial structure.
        terminal.serialNumber = motherboardDevice.getMotherboardId(pCompliant.getDeviceIdentifier());
        cRestfulCreateStore restful = new cRestfulCreateStore(create);
        // The callback keeps this fragment and the dialog so the result steps can dismiss the
        // dialog and report back.
        restful.setRequestCallback(new pCompanyAndStorePageNewStoreActivity$StoreCreateCallback(this, dialog));
        restful.run();
    }

    /**
     * Asks for confirmation without a modal wait. Only an OK result builds and sends the request;
     * any other answer leaves the page unchanged.
     */
    public final void confirmCreateStore() {
        pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario),
                cCommon.getLanguageString(R.string.CONFIRM_CREATE_STORE), cntx(), new pQuestion.OnDialogResult() {
                    @Override
                    public void onResult(Object returnData, pQuestion.DialogResult result) {
                        if (result == pQuestion.DialogResult.OK) {

                            // The work is posted to the main looper because it creates a dialog
                            // and reads views.
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ProgressDialog dialog= ProgressDialogIndeterminate.newInstance(getContext(),
                                            psCommon.INSTANCE.getMasterLanguageString("Procesando____"),
                                            psCommon.INSTANCE.getMasterLanguageString("PleaseWait___"),
                                            psCommon.currentPragma.indeterminateColor
                                    );

                                    cStoreCreate create= new cStoreCreate();
                                    cStoreCreate.cCompany company= new cStoreCreate.cCompany();
                                    // The store is linked to the currently selected company, with
                                    // the value OWN as the only entry.
                                    company.key=cCloudCommon.getSelectedCompany();
                                    company.value="OWN";
                                    cStoreCreate.cCompany[] companies= new cStoreCreate.cCompany[1];
                                    companies[0]= company;
                                    create.companies = companies;
                                    // Name and code are sent as typed, empty strings included.
                                    create.sName= ((EditText)getView().findViewById(R.id.storename)).getText().toString();
                                    create.code= ((EditText)getView().findViewById(R.id.initials)).getText().toString();

                                    CheckBox checkUseAs= (CheckBox)getView().findViewById(R.id.checkBoxUseAsAddress);
                                    // Checked reuses the company's address, which first needs an
                                    // asynchronous company-info request; unchecked reads the
                                    // address form directly.
                                    if (checkUseAs.isChecked()) {
                                        final cRestfulGetCompanyInfo giRestful= new cRestfulGetCompanyInfo(cCloudCommon.getSelectedCompany());
                                        giRestful.setRequestCallback(new cRestfulBase.RequestCallback() {
                                            @Override
                                            public void onStep(String step) {
                                                ignore(step);
                                            }

                                            @Override
                                            public void onFinished(Object sender, cRestfulBase.RequestResultStatus result, Object data) {
                                                // Only a Successful result with a non-null company
                                                // continues. Both failure paths close the dialog and
                                                // show the generic store-creation error.
                                                if (result== cRestfulBase.RequestResultStatus.Successful) {
                                                    final cCompany companyInfo= (cCompany)data;
                                                    if (companyInfo!=null) {
                                                        cAddress address= new cAddress();
                                                        // Each address field is copied one by one into a new
                                                        // cAddress that belongs to the request.
                                                        address.address= companyInfo.address.address;
                                                        address.city= companyInfo.address.city;
                                                        address.email= companyInfo.address.email;
                                                        address.fax= companyInfo.address.fax;
                                                        address.phone= companyInfo.address.phone;
                                                        address.state= companyInfo.address.state;
                                                        address.zip= companyInfo.address.zip;
                                                        address.country= companyInfo.address.country;

                                                        create.address= address;
                                                        // submitStore runs on whatever thread delivers this
                                                        // result, chaining the create request off the
                                                        // company-info request.
                                                        submitStore(create,dialog);
                                                    } else {
                                                        dialog.dismiss();
                                                        pMessage.ShowMessage(cntx(),
                                                                cCommon.getLanguageString(R.string.Informacion_al_usuario),
                                                                cCommon.getLanguageString(R.string.ERROR_CREATING_STORE),
                                                                pEnum.MessageKind.Error);
                                                    }
                                                } else {
                                                    dialog.dismiss();
                                                    pMessage.ShowMessage(cntx(),
                                                            cCommon.getLanguageString(R.string.Informacion_al_usuario),
                                                            cCommon.getLanguageString(R.string.ERROR_CREATING_STORE),
                                                            pEnum.MessageKind.Error);
                                                }
                                            }
                                        });
                                        giRestful.run();
                                    } else {
                                        LinearLayout includedLayout = (LinearLayout)getView().findViewById(R.id.layout_address);
                                        cAddress address= new cAddress();
                                        address.address= ((EditText)includedLayout.findViewById(R.id.address)).getText().toString();
                                        address.city= ((EditText)includedLayout.findViewById(R.id.city)).getText().toString();
                                        address.email= ((EditText)includedLayout.findViewById(R.id.email)).getText().toString();
                                        address.fax= ((EditText)includedLayout.findViewById(R.id.fax)).getText().toString();
                                        address.phone= ((EditText)includedLayout.findViewById(R.id.phone)).getText().toString();
                                        address.state= ((EditText)includedLayout.findViewById(R.id.state)).getText().toString();
                                        address.zip= ((EditText)includedLayout.findViewById(R.id.zipcode)).getText().toString();
                                        // Country comes from the spinner field, not from a text
                                        // view.
                                        address.country= country;

                                        create.address= address;
                                        submitStore(create,dialog);
                                    }
                                }
                            });
                        }
                    }
                });
    }

    public final void onCreateClicked(View view) {
        confirmCreateStore();
    }

    /**
     * Listener for the page's outcome: either success with two flags, or a return without creating
     * a store.
     */
    public interface OnActionCallback {
        void StoreCreatedSuccessCallback(boolean selectedDevice, boolean selectedStore);
        void StoreNotCreatedCallback();
    }

    /**
     * Holds at most one listener; while it is null, outcome events are dropped.
     */
    public OnActionCallback onActionCallback= null;

    public void setOnActionCallback(OnActionCallback callback) {
        onActionCallback= callback;
    }

    public void removeOnActionCallback() {
        onActionCallback= null;
    }

    /**
     * Posts to the main looper of cntx. The listener is read when the post runs, so removing it
     * before then drops the event.
     */
    public void CallStoreCreatedSuccessfulCallback(Context cntx, final boolean selectedDevice, final boolean selectedStore) {
        Handler handler = new Handler(cntx.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onActionCallback!=null) onActionCallback.StoreCreatedSuccessCallback(selectedDevice,selectedStore);
            }
        });
    }

    /**
     * Follows the same posting rule as the success path and is called from the back button.
     */
    public void CallStoreNotCreatedCallback(Context cntx) {
        Handler handler = new Handler(cntx.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onActionCallback!=null) onActionCallback.StoreNotCreatedCallback();
            }
        });
    }

    /**
     * Each time the page becomes visible its text fields are cleared, so a revisited page starts
     * empty. A call before onCreateView, when there is no view yet, is skipped.
     */
    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if (visible && getView() != null) {
            if (getView().findViewById(R.id.storename)!=null) ((EditText)getView().findViewById(R.id.storename)).setText("");
            if (getView().findViewById(R.id.initials)!=null) ((EditText)getView().findViewById(R.id.initials)).setText("");


            // Only text fields are cleared; the country spinner and the use-company-address box
            // keep their state.
            LinearLayout includedLayout = (LinearLayout)getView().findViewById(R.id.layout_address);
            if (includedLayout!=null) {
                if (includedLayout.findViewById(R.id.address)!=null) ((EditText)includedLayout.findViewById(R.id.address)).setText("");
                if (includedLayout.findViewById(R.id.city)!=null) ((EditText)includedLayout.findViewById(R.id.city)).setText("");
                if (includedLayout.findViewById(R.id.email)!=null) ((EditText)includedLayout.findViewById(R.id.email)).setText("");
                if (includedLayout.findViewById(R.id.phone)!=null) ((EditText)includedLayout.findViewById(R.id.phone)).setText("");
                if (includedLayout.findViewById(R.id.fax)!=null) ((EditText)includedLayout.findViewById(R.id.fax)).setText("");
                if (includedLayout.findViewById(R.id.state)!=null) ((EditText)includedLayout.findViewById(R.id.state)).setText("");
                if (includedLayout.findViewById(R.id.zipcode)!=null) ((EditText)includedLayout.findViewById(R.id.zipcode)).setText("");
            }
        }
    }
}
