package com.selvorix.pos.cloud;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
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

import com.selvorix.base.common.pPragma;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.components.core.DebounceClickListener;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.cloud.components.cCountriesFiller;
import com.selvorix.pos.cloud.components.cRegionsFiller;
import com.selvorix.pos.themes.api.cInterface;

public class pCompanyAndStorePageNewCompanyActivity extends Fragment {

    //region Constants

    public static final String ARG_PAGE = "page";
    public static final String TAG = "pCompanyAndStorePageNewCompanyActivity";

    //endregion

    //region Properties

    protected String COUNTRY_HEADQUARTER;
    /**
     * Set only by the headquarter region spinner callback and copied into cCompanyCreate.idRegion;
     * it is null until that spinner reports a value.
     */
    protected String REGION_HEADQUARTER;
    /**
     * Set by the fiscal country spinner and read by CreateCompanyTask only when the "use as
     * fiscal" checkbox is unchecked.
     */
    protected String COUNTRY_FISCAL;
    protected String REGION_FISCAL;

    /** Número de página. **/
    public int pageNumber;

    //endregion

    //region Static methods

    /**
     * Obtiene el contexto de la clase.
     * @param context Contexto.
     * @return Contexto.
     */
    public static Context contextOf(pCompanyAndStorePageNewCompanyActivity context) {
        // Static wrapper so the anonymous click listener can get a context that falls back to the
        // shared one when the fragment is detached.
        return context.getSafeContext();
    }

    /**
     * Pide confirmación para crear la compañía.
     * @param context Página de creación de la compañía.
     */
    public static void confirmCreateCompany(pCompanyAndStorePageNewCompanyActivity context) {
        context.showConfirmDialog();
    }

    /**
     * Crea una nueva instancia de esta clase.
     * @param pageNumber Número de página.
     * @return Instancia.
     */
    public static pCompanyAndStorePageNewCompanyActivity create(int pageNumber) {
        // The page number travels in the arguments Bundle, because onCreate reads it from there
        // and Android keeps arguments when it recreates the fragment.
        pCompanyAndStorePageNewCompanyActivity pageFragment = new pCompanyAndStorePageNewCompanyActivity();
        Bundle arguments = new Bundle();
        arguments.putInt(ARG_PAGE, pageNumber);
        pageFragment.setArguments(arguments);
        return pageFragment;
    }

    private void logMessage(String message) {
    }

    //endregion

    //region Callbacks

    /**
     * Notifica que la compañía se creó satisfactoriamente.
     * @param context Contexto.
     * @param companyHasBeenCreatedSpontaneously Valor que se pasa al receptor.
     */
    public void CallCompanyCreatedSuccessfulCallback(Context context, final boolean companyHasBeenCreatedSpontaneously) {
        // The call is posted even when made on the main thread, so it runs on a later loop turn.
        // onActionCallback is read when the runnable runs, so calling removeOnActionCallback
        // before then drops the notification.
        Handler mainHandler = new Handler(context.getMainLooper());
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (onActionCallback != null)
                    onActionCallback.CompanyCreatedSuccessCallback(companyHasBeenCreatedSpontaneously);
            }
        };
        mainHandler.post(runnable);
    }

    /**
     * Same posting pattern for the back button: the host's CompanyNotCreatedCallback runs later on
     * the main looper, and only if a callback is still set.
     */
    public void CallCompanyNotCreatedCallback(Context context) {
        Handler mainHandler = new Handler(context.getMainLooper());
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (onActionCallback != null)
                    onActionCallback.CompanyNotCreatedCallback();
            }
        };
        mainHandler.post(runnable);
    }

    //endregion

    //region Properties

    /** Receptor de las acciones de la página. **/
    public pCompanyAndStorePageNewCompanyActivity.OnActionCallback onActionCallback = null;

    //endregion

    //region Helper methods

    /**
     * Obtiene el contexto de la clase.
     * @return Contexto.
     */
    public final Context getSafeContext() {
        Context contextReturn;
        // getContext() returns null while the fragment is not attached; the fallback lets dialogs
        // and handlers started by the async chain still get a context.
        if (getContext()!=null) {
            contextReturn = getContext();
        } else {
            contextReturn = psCommon.INSTANCE.getContext();
        }
        return contextReturn;
    }

    /**
     * Pide confirmación para crear la compañía.
     */
    public final void showConfirmDialog() {
        // Non-modal question; ConfirmCreateListener starts CreateCompanyTask only when the result
        // is OK, and any other answer does nothing.
        pQuestion.RunNoModal(
                cCommon.getLanguageString(R.string.Informacion_al_usuario),
                cCommon.getLanguageString(R.string.CONFIRM_CREATE_COMPANY),
                getSafeContext(),
                new ConfirmCreateListener(this)
        );
    }

    /**
     * Oculta el layout de selección de región de la compañía.
     * @param vRoot Vista raíz.
     */
    public final void hideRegionLayout(ViewGroup vRoot) {
        // Only the fiscal block loses its region row, since the fiscal country spinner stores no
        // region. Both lookups are null-checked, so a layout without these views is left as it is.
        LinearLayout layoutFiscal=(LinearLayout) vRoot.findViewById(R.id.layout_fiscal);
        if (layoutFiscal!=null) {
            if (layoutFiscal.findViewById(R.id.fullLayoutRegion)!=null)
                layoutFiscal.findViewById(R.id.fullLayoutRegion).setVisibility(View.GONE);
        }
    }

    //endregion

    //region Constructor

    /** Constructor. **/
    public pCompanyAndStorePageNewCompanyActivity() {}

    //endregion

    //region Public methods

    /**
     * Obtiene el número de página de la clase.
     * @return Número de página.
     */
    public int getPageNumber() {
        return pageNumber;
    }

    /**
     * Lee el número de página de los argumentos.
     * @param savedInstanceState Estado guardado.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is not null-checked, so instances must come from create(); building one
        // with the bare constructor fails here.
        pageNumber = getArguments().getInt(ARG_PAGE);
    }

    /**
     * Crea la vista del formulario de nueva compañía.
     * @param inflater Inflador de vistas.
     * @param container Contenedor de la vista.
     * @param savedInstanceState Estado guardado.
     * @return Vista.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        final ViewGroup vRoot=(ViewGroup) inflater.inflate(R.layout.cloud_activity_company_page_newcompany, container, false);

        Button btnCreateCompany = vRoot.findViewById(R.id.create_company_button);

        btnCreateCompany.setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"btn_components_pill_accent",""));

        // A click only opens the confirmation dialog; the company is created after OK, through
        // ConfirmCreateListener and then CreateCompanyTask.
        btnCreateCompany.setOnClickListener(new DebounceClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmCreateCompany(pCompanyAndStorePageNewCompanyActivity.this);
            }
        }));

        Button btnBackToSelection = vRoot.findViewById(R.id.back_to_selection_button);
        btnBackToSelection.setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"btn_components_pill_accent",""));
        btnBackToSelection.setOnClickListener(new DebounceClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving the page reports "not created" to the host through the posted
                // onActionCallback path.
                CallCompanyNotCreatedCallback(contextOf(pCompanyAndStorePageNewCompanyActivity.this));
            }
        }));

        LinearLayout layoutHeadQuarter=(LinearLayout) vRoot.findViewById(R.id.layout_headquarter);
        if (layoutHeadQuarter!=null) {
            Spinner spinnerCountry=(Spinner) layoutHeadQuarter.findViewById(R.id.country);
            // Each headquarter country selection stores the value and then builds and binds a new
            // region filler for that country, so the region list follows the country.
            // REGION_HEADQUARTER changes only when the region spinner itself reports a value.
            cCountriesFiller filler=new cCountriesFiller(getSafeContext(),spinnerCountry, CommonVariables.getDefaultCountry(), new cCountriesFiller.iSpinnerCallback() {
                @Override
                public void onValueSelected(String value) {
                    // cargo las regiones
                    COUNTRY_HEADQUARTER=value;
                    // The layout is looked up again from the captured vRoot, because this callback
                    // can fire later than the enclosing method.
                    LinearLayout layoutHeadQuarter=(LinearLayout) vRoot.findViewById(R.id.layout_headquarter);
                    if (layoutHeadQuarter!=null) {
                        Spinner spinnerRegion = (Spinner) layoutHeadQuarter.findViewById(R.id.region);
                        cRegionsFiller regionsFiller=new cRegionsFiller(getSafeContext(),spinnerRegion,"",COUNTRY_HEADQUARTER, new cRegionsFiller.iSpinnerCallback() {
                            @Override
                            public void onValueSelected(String value) {
                                REGION_HEADQUARTER=value;
                            }
                        });
                        regionsFiller.Bind();
                    }
                }
            });
            filler.Bind();
        }

        LinearLayout layoutFiscal=(LinearLayout) vRoot.findViewById(R.id.layout_fiscal);
        if (layoutFiscal!=null) {
            // The fiscal block gets only a country: its callback records COUNTRY_FISCAL and binds
            // no region spinner.
            Spinner spinnerFiscal=(Spinner) layoutFiscal.findViewById(R.id.country);
            cCountriesFiller filler=new cCountriesFiller(getSafeContext(),spinnerFiscal, CommonVariables.getDefaultCountry(), new cCountriesFiller.iSpinnerCallback() {
                @Override
                public void onValueSelected(String value) {
                    COUNTRY_FISCAL=value;
                }
            });
            filler.Bind();
        }

        // Runs after the spinners are bound, so the fiscal region row is hidden whether or not the
        // filler changed it.
        hideRegionLayout(vRoot);

        CheckBox chkFiscal=(CheckBox) vRoot.findViewById(R.id.checkBoxUseAsFiscal);

        // The listener is registered before setChecked(true). If the layout starts unchecked, that
        // call fires it and hides the fiscal title and block. setChecked fires the listener only
        // when the state actually changes.
        chkFiscal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    vRoot.findViewById(R.id.title_fiscal).setVisibility(View.GONE);
                    vRoot.findViewById(R.id.layout_fiscal).setVisibility(View.GONE);
                } else {
                    vRoot.findViewById(R.id.title_fiscal).setVisibility(View.VISIBLE);
                    vRoot.findViewById(R.id.layout_fiscal).setVisibility(View.VISIBLE);
                }
            }
        });
        chkFiscal.setChecked(true);

        if (psCommon.currentPragma.isBundled || psCommon.currentPragma.pragmaKind == pPragma.PragmaKindEnum.selvorix_ecr_market) {

            if (vRoot.findViewById(R.id.license)!=null) {
                vRoot.findViewById(R.id.linearLayoutLicense).setVisibility(View.GONE);
                EditText editText=vRoot.findViewById(R.id.license);
                editText.setText("");
            }
        }


        // Reduced enrollment hides the headquarter address rows and the whole fiscal section,
        // including the checkbox, while leaving it checked. CreateCompanyTask still reads the
        // hidden fields, so the headquarter values fill both addresses.
        if (psCommon.currentPragma.cloudEnrollmentReduced) {
            // Each row is null-checked because a layout may lack some of them; layout_headquarter
            // itself is assumed to exist.
            if (vRoot.findViewById(R.id.layout_headquarter).findViewById(R.id.llAddress) != null) vRoot.findViewById(R.id.layout_headquarter).findViewById(R.id.llAddress).setVisibility(View.GONE);
            if (vRoot.findViewById(R.id.layout_headquarter).findViewById(R.id.llAddress2) != null) vRoot.findViewById(R.id.layout_headquarter).findViewById(R.id.llAddress2).setVisibility(View.GONE);
            if (vRoot.findViewById(R.id.layout_headquarter).findViewById(R.id.llCity) != null) vRoot.findViewById(R.id.layout_headquarter).findViewById(R.id.llCity).setVisibility(View.GONE);
            if (vRoot.findViewById(R.id.layout_headquarter).findViewById(R.id.llCity2) != null) vRoot.findViewById(R.id.layout_headquarter).findViewById(R.id.llCity2).setVisibility(View.GONE);
            if (vRoot.findViewById(R.id.layout_headquarter).findViewById(R.id.llState) != null) vRoot.findViewById(R.id.layout_headquarter).findViewById(R.id.llState).setVisibility(View.GONE);
            if (vRoot.findViewById(R.id.layout_headquarter).findViewById(R.id.llState2) != null) vRoot.findViewById(R.id.layout_headquarter).findViewById(R.id.llState2).setVisibility(View.GONE);
            if (vRoot.findViewById(R.id.layout_headquarter).findViewById(R.id.llZip) != null) vRoot.findViewById(R.id.layout_headquarter).findViewById(R.id.llZip).setVisibility(View.GONE);
            if (vRoot.findViewById(R.id.layout_headquarter).findViewById(R.id.llPhone) != null) vRoot.findViewById(R.id.layout_headquarter).findViewById(R.id.llPhone).setVisibility(View.GONE);
            if (vRoot.findViewById(R.id.layout_headquarter).findViewById(R.id.llEmail) != null) vRoot.findViewById(R.id.layout_headquarter).findViewById(R.id.llEmail).setVisibility(View.GONE);
            if (vRoot.findViewById(R.id.layout_headquarter).findViewById(R.id.llEmail2) != null) vRoot.findViewById(R.id.layout_headquarter).findViewById(R.id.llEmail2).setVisibility(View.GONE);

            vRoot.findViewById(R.id.layout_fiscal).setVisibility(View.GONE);
            vRoot.findViewById(R.id.title_fiscal).setVisibility(View.GONE);
            vRoot.findViewById(R.id.checkBoxUseAsFiscal).setVisibility(View.GONE);
            vRoot.findViewById(R.id.linearLayoutFiscalNumber).setVisibility(View.GONE);
        }
        return vRoot;
    }

    /**
     * After this, posted runnables that have not yet run find no callback and skip the
     * notification.
     */
    public void removeOnActionCallback() {
        this.onActionCallback = null;
    }

    public void setOnActionCallback(final pCompanyAndStorePageNewCompanyActivity.OnActionCallback onActionCallback) {
        this.onActionCallback = onActionCallback;
    }

    /**
     * Al hacerse visible, vacía los campos del formulario.
     * @param isVisibleToUser Indica si la página es visible para el usuario.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Reset runs every time the page becomes visible; a call before the view exists is
        // skipped.
        super.setUserVisibleHint(isVisibleToUser);
        // Only the company name, the initials and the two address blocks are reset. The fiscal
        // name, fiscal number and license keep their previous text, and every lookup is
        // null-checked.
        if (isVisibleToUser && getView() != null) {
            EditText editText;
            if (getView().findViewById(R.id.companyname)!=null) {
                editText=getView().findViewById(R.id.companyname);
                editText.setText("");
            }

            if (this.getView().findViewById(R.id.initials)!=null) {
                editText=this.getView().findViewById(R.id.initials);
                editText.setText("");
            }

            LinearLayout layoutHeadQuarter=(LinearLayout) this.getView().findViewById(R.id.layout_headquarter);
            if (layoutHeadQuarter!=null) {
                if (layoutHeadQuarter.findViewById(R.id.address) != null) {
                    editText = layoutHeadQuarter.findViewById(R.id.address);
                    editText.setText("");
                }
                if (layoutHeadQuarter.findViewById(R.id.city) != null) {
                    editText = layoutHeadQuarter.findViewById(R.id.city);
                    editText.setText("");
                }
                if (layoutHeadQuarter.findViewById(R.id.email) != null) {
                    editText = layoutHeadQuarter.findViewById(R.id.email);
                    // The headquarter email is prefilled with the login email rather than cleared,
                    // so it is sent unless the user edits it; the fiscal email below is cleared
                    // instead.
                    editText.setText(cCloudCommon.getLoginEmail());
                }
                if (layoutHeadQuarter.findViewById(R.id.phone) != null) {
                    editText = layoutHeadQuarter.findViewById(R.id.phone);
                    editText.setText("");
                }
                if (layoutHeadQuarter.findViewById(R.id.fax) != null) {
                    editText = layoutHeadQuarter.findViewById(R.id.fax);
                    editText.setText("");
                }
                if (layoutHeadQuarter.findViewById(R.id.state) != null) {
                    editText = layoutHeadQuarter.findViewById(R.id.state);
                    editText.setText("");
                }
                if (layoutHeadQuarter.findViewById(R.id.zipcode) != null) {
                    editText = layoutHeadQuarter.findViewById(R.id.zipcode);
                    editText.setText("");
                }
            }


            LinearLayout layoutFiscal=(LinearLayout) this.getView().findViewById(R.id.layout_fiscal);
            if (layoutFiscal!=null) {
                if (layoutFiscal.findViewById(R.id.address)!=null) {
                    editText=layoutFiscal.findViewById(R.id.address);
                    editText.setText("");
                }
                if (layoutFiscal.findViewById(R.id.city)!=null) {
                    editText=layoutFiscal.findViewById(R.id.city);
                    editText.setText("");
                }
                if (layoutFiscal.findViewById(R.id.email)!=null) {
                    editText=layoutFiscal.findViewById(R.id.email);
                    editText.setText("");
                }
                if (layoutFiscal.findViewById(R.id.phone)!=null) {
                    editText=layoutFiscal.findViewById(R.id.phone);
                    editText.setText("");
                }
                if (layoutFiscal.findViewById(R.id.fax)!=null) {
                    editText=layoutFiscal.findViewById(R.id.fax);
                    editText.setText("");
                }
                if (layoutFiscal.findViewById(R.id.state)!=null) {
                    editText=layoutFiscal.findViewById(R.id.state);
                    editText.setText("");
                }
                if (layoutFiscal.findViewById(R.id.zipcode)!=null) {
                    editText=layoutFiscal.findViewById(R.id.zipcode);
                    editText.setText("");
                }
            }
        }
    }

    //endregion

    public interface OnActionCallback {
        /**
         * The flag is passed through unchanged from SelectCompanyCallback.completed by
         * CallCompanyCreatedSuccessfulCallback.
         */
        void CompanyCreatedSuccessCallback(final boolean hasBeenCreatedSpontaneously);
        void CompanyNotCreatedCallback();
    }
}
