/*
 * Shows a settings screen for cloud-related options and saves the chosen values to the
 * configuration store. onCreate applies the theme and status bar colour, then
 * continueCreationSequence either sends the user through the welcome activity or builds the view
 * at once, and onActivityResult resumes that sequence. initializeView inflates the layout, sets up
 * the header and the save and discard buttons, and calls createComponents, which builds the editor
 * tree (container, tab, grid), creates the widgets, fills parameterButtons1 from stored
 * configuration and hands that list to the grid. The grid, LoadConfig and SetConfig all share
 * parameterButtons1; saving writes every entry back and turns the boot receiver and realtime-sales
 * alarms on or off from the export key.
 */
package com.selvorix.pos.cloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCommonClases;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.fpComponentCreator;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.gateway.fpGatewayEditGridView;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.pos.R;
import com.selvorix.pos.assist.ButtonLabels;
import com.selvorix.pos.assist.ParameterButtonFactory;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cGenericActivity;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.cloud.components.cProfileInfo;
import com.selvorix.pos.cloud.system.cCloudCommons;
import com.selvorix.pos.components.scale.cScaleVisor;
import com.selvorix.pos.themes.api.cInterface;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

public class pCloudParametersActivity extends cGenericActivity {

    //region Variables de la clase
    public static final String TAG = "pCloudParametersActivity";
    public static final int DEFAULT_VALUE = 0;
    public static final Boolean ALWAYS_TRUE = Boolean.TRUE;

    // Autocomplete
    public AutoCompleteTextView autoCompleteText;
    public EditText editText;

    // Views
    public View headerView;
    public View bodyView;
    public View footerView;

    // Context
    public final Context context = this;

    // Variables
    public ArrayList<fpEditor> editors = new ArrayList<>();
    /**
     * Option list for the first tab; buildParameterButtons rebuilds it, LoadConfig fills its
     * current and original values, the GRID1 grid displays and edits it, and SetConfig persists
     * whatever current values it holds.
     */
    protected ArrayList<pCommonClases.ParameterButton> parameterButtons1 = new ArrayList<>();
    //endregion

    //region Métodos de la actividad


    // Only reads the flag; the argument is not used
    private void consumeFlag(String flag) {
        ALWAYS_TRUE.booleanValue();
    }

    public void HideStatusBar() {
        // setSystemUiVisibility replaces the whole flag set, so any other system UI flags on the
        // decor view are dropped and only fullscreen remains.
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
        Window window = this.getWindow();
        window.getDecorView().setSystemUiVisibility(uiOptions);
    }

    public void LoadConfig() {
        // When the statistics module is off, the export key is forced to N in the store before the
        // loop reads it, so its switch always loads from that N rather than from an earlier value.
        if (!fpConfigData.isStatisticsModuleEnabled())
            fpConfigData.setConfig("CLNT","EXPORT_X_FACTORYCLOUD","N");

        for (pCommonClases.ParameterButton rc : parameterButtons1) {
            if (rc.getKind() == pCommonClases.ParameterButtonKind.Switch) {
                // A switch keeps the yes value only when the stored value (or the default if none
                // is stored) equals it exactly; anything else becomes the no value, and both
                // branches write the result back immediately, so a stored value outside yes and no
                // is rewritten even if the user later discards.
                if (pBasics.isEquals(fpConfigData.getConfigWithDefault(rc.getClase(), rc.getClave(), rc.getValueDefault()), rc.getValueYes())) {
                    rc.setCurrentValue(rc.getValueYes());
                    rc.setOriginalValue(rc.getValueYes());
                    fpConfigData.setConfig(rc.getClase(), rc.getClave(), rc.getCurrentValue());
                } else {
                    rc.setCurrentValue(rc.getValueNo());
                    rc.setOriginalValue(rc.getValueNo());
                    fpConfigData.setConfig(rc.getClase(), rc.getClave(), rc.getCurrentValue());
                }
            }

            // Combo boxes and edits take the stored value or the default unchanged and are not
            // written back here; current and original start equal so later edits can be compared
            // against the original.
            if (rc.getKind() == pCommonClases.ParameterButtonKind.ComboBox) {
                rc.setCurrentValue(fpConfigData.getConfigWithDefault(rc.getClase(), rc.getClave(), rc.getValueDefault()));
                rc.setOriginalValue(fpConfigData.getConfigWithDefault(rc.getClase(), rc.getClave(), rc.getValueDefault()));
            }

            if (rc.getKind() == pCommonClases.ParameterButtonKind.Edit) {
                rc.setCurrentValue(fpConfigData.getConfigWithDefault(rc.getClase(), rc.getClave(), rc.getValueDefault()));
                rc.setOriginalValue(fpConfigData.getConfigWithDefault(rc.getClase(), rc.getClave(), rc.getValueDefault()));
            }
        }
    }

    public void SetConfig() {
        // Every entry is written, including buttons disabled because the statistics module is off,
        // so their loaded values are stored again as they are.
        for (pCommonClases.ParameterButton rc : parameterButtons1) {
            fpConfigData.setConfig(rc.getClase(), rc.getClave(), rc.getCurrentValue());
        }

        // Only the exact string S enables the receiver and alarms; any other stored value,
        // including a missing one, takes the disable branch.
        if (pBasics.isEquals("S",fpConfigData.getConfig("CLNT","EXPORT_X_FACTORYCLOUD"))) {
            cCloudCommons.EnableBootReceiver();
            cCloudCommons.ActivateAlarmsForRealtimeSales();
        } else {
            cCloudCommons.DisableBootReceiver();
            cCloudCommons.DeactivateAlarmsForRealtimeSales();
        }
    }

    public void adjustHeaderInfo() {

        final TextView userNameView = this.findViewById(R.id.textview_UserName);
        final TextView userEmailView = this.findViewById(R.id.textview_UserEmail);
        final TextView companyStoreView = this.findViewById(R.id.textview_CompanyStoreSelected);
        final RoundedImageView userImageView = this.findViewById(R.id.image_user);

        // The click regenerates the header with its last argument set to true, whereas the load
        // path below passes false.
        if (userImageView!=null) {
            userImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cProfileInfo.GenerateUserHeader(userNameView, userEmailView, userImageView, companyStoreView, true);
                }
            });
        }

        // Keeps the company and store caption to a single line aligned to the end of the view.
        if (pBasics.IsFullSize()) {
            companyStoreView.setMaxLines(1);
            companyStoreView.setMinLines(1);
            companyStoreView.setLines(1);
            companyStoreView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
        } else {
            companyStoreView.setMaxLines(1);
            companyStoreView.setMinLines(1);
            companyStoreView.setLines(1);
            companyStoreView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
        }

        if (cCloudCommon.isLogged()) {
            if (cCloudCommon.isCompanyAndStoreSelected()) {
                if (pBasics.IsFullSize()) {
                    SpannableString spanString = new SpannableString(cCloudCommon.getSelectedCompanyName() + " · "+cCloudCommon.getSelectedStoreName());
                    // Only the company name is bold: for company Acme and store Centro the text is
                    // "Acme · Centro" and the span covers characters 0 to 4; exclusive-exclusive
                    // means text inserted at either edge does not become bold.
                    spanString.setSpan(new StyleSpan(Typeface.BOLD), 0, cCloudCommon.getSelectedCompanyName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    companyStoreView.setText(spanString);
                } else {
                    SpannableString spanString = new SpannableString(cCloudCommon.getSelectedCompanyName() + " · "+cCloudCommon.getSelectedStoreName());
                    spanString.setSpan(new StyleSpan(Typeface.BOLD), 0, cCloudCommon.getSelectedCompanyName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    companyStoreView.setText(spanString);
                }
            } else {
                // Cleared so text from an earlier selection does not stay visible when no company
                // and store are chosen.
                companyStoreView.setText("");
            }
            this.findViewById(R.id.rl_UserInfo).setVisibility(View.VISIBLE);
            cProfileInfo.GenerateUserHeader(userNameView,userEmailView,userImageView,companyStoreView, false);
        } else {
            companyStoreView.setText("");
            // INVISIBLE rather than GONE keeps the user block's space in the layout while logged
            // out.
            this.findViewById(R.id.rl_UserInfo).setVisibility(View.INVISIBLE);
        }

    }

    /**
     * The welcome screen is shown once, using request code ACTIVITY_WELCOME. The view is built only after it
     * returns RESULT_OK (see onActivityResult); if the user backs out, the view is never built and
     * the activity stays empty.
     */
    public void continueCreationSequence() {
        if (!cCloudCommon.isWelcomeShowed()) {
            Intent showWelcome = new Intent(this,pWelcomeActivity.class);
            startActivityForResult(showWelcome, CommonVariables.ACTIVITY_WELCOME);
        } else {
            initializeView();
        }

    }

    public void initializeView() {

        // Inflated only after onCreate has set the theme, so the views take the themed attributes.
        this.setContentView(R.layout.cloud_activity_parameters);

        // Both callbacks are empty, so clearing the scale product and weight changes have no
        // effect on this screen.
        computeScaleVisor((LinearLayout) findViewById(R.id.layout_scale_visor), cScaleVisor.ScaleVisorLocation.CloudScreen, null, new IScaleVisorActions() {
            @Override
            public void clearScaleProduct() {
            }

            @Override
            public void weightChanged() {
            }
        });

        View vwWindow;

        vwWindow = findViewById(R.id.layoutLogin);

        vwWindow.setBackgroundColor(cInterface.getColorElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "colorLoginMail", ""));

        if (psCommon.currentPragma.isNewImage) {
            // With the new image flag the logo width comes from a dimension resource; getDimension
            // returns pixels as a float and the cast drops any fraction.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)findViewById(R.id.imageLogotipo).getLayoutParams();
            layoutParams.width = (int)psCommon.INSTANCE.getContext().getResources().getDimension(R.dimen.LOGO_FACTORYCLOUD_HEADER_WIDTH);
            findViewById(R.id.imageLogotipo).setLayoutParams(layoutParams);
        }

        ((ImageView)findViewById(R.id.imageLogotipo)).setImageDrawable(cInterface.getDrawableElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "logo_factorycloud", ""));
        adjustHeaderInfo();

        findViewById(R.id.button_save).setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"btn_components_pill_accent",""));
        findViewById(R.id.button_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving is confirmed through a non-modal question; only an OK result writes the
                // configuration and closes the screen, and any other result leaves the activity
                // open with its edits.
                pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.QUESTION_SAVE_CHANGES), pCloudParametersActivity.this, new pQuestion.OnDialogResult() {
                    @Override
                    public void onResult(Object param, pQuestion.DialogResult result) {
                        if (result == pQuestion.DialogResult.OK) {
                            SetConfig();
                            finish();
                        }
                    }
                });
            }
        });
        findViewById(R.id.button_discard).setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"btn_components_pill_accent",""));
        findViewById(R.id.button_discard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Discard closes without calling SetConfig, so grid edits are lost, although
                // values that LoadConfig normalised are already stored.
                pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.QUESTION_DISCARD_CHANGES), pCloudParametersActivity.this, new pQuestion.OnDialogResult() {
                    @Override
                    public void onResult(Object param, pQuestion.DialogResult result) {
                        if (result == pQuestion.DialogResult.OK) {
                            finish();
                        }
                    }
                });
            }
        });

        LinearLayout bodyLayout = findViewById(R.id.layout_body);
        // Runs last because it needs the layout_body container from the layout inflated above.
        createComponents(bodyLayout);
    }

    public final fpEditor findEditorByName(String name)
    {
        // Linear scan that returns the first editor whose name matches, or null when none does;
        // callers that build parents by name depend on the parent having been added earlier.
        for (fpEditor editor:editors)
            if (pBasics.isEquals(editor.getEditorName(),name)) return editor;
        return null;
    }

    public final void applyGridParameters()
    {
        // Only button-grid editors whose component reference is set are handled, and only GRID1
        // receives parameterButtons1; a grid with any other name or without a component is left as
        // it is.
        for (fpEditor editor:editors)
            if (editor.getEditorKind()== pEnum.EditorKindEnum.ButtonsGrid)
                if (((fpGatewayEditGridView) editor.getComponentReference()!=null)) {
                    switch (editor.getEditorName()) {
                        case "GRID1":
                            ((fpGatewayEditGridView) editor.getComponentReference()).setParametros(parameterButtons1);
                            break;
                    }
                }
    }

    public final void createComponents(LinearLayout bodyLayout)
    {
        fpEditor editor;

        // Cleared so a repeated call does not add a second CONTAINER, tab and grid to the list.
        editors.clear();

        editor = new fpEditor();
        editor.setEditorHeight(-1);
        editor.setEditorWidth(-1);
        editor.setEditorKind(pEnum.EditorKindEnum.TabComponent);
        editor.setEditorLabel("");
        editor.setEditorName("CONTAINER");
        editor.setEditorParent(null);
        editor.setTabCaptionScroll(false);
        editor.setTabCaptionMaxLines(2);
        // On a landscape cash register the tab captions are hidden.
        if (pBasics.isLandscapeCashRegister()) {
            editor.setTabVisible(false);
        }
        editors.add(editor);

        // Order matters: the editors must exist before the components are created, and the buttons
        // must be built and loaded before applyGridParameters passes them to the grid.
        addTabEditors();

        fpComponentCreator.CreateComponentsFromEditorCollection(editors,null,this,bodyLayout);

        buildParameterButtons();

        applyGridParameters();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only the welcome request code is handled; results for any other code are ignored.
        switch (requestCode) {
            case CommonVariables.ACTIVITY_WELCOME:
                if (resultCode == Activity.RESULT_OK) {
                    // The flag is set before re-entering the sequence so continueCreationSequence
                    // takes the initializeView branch instead of launching the welcome screen
                    // again.
                    cCloudCommon.setIsWelcomeShowed(true);
                    continueCreationSequence();
                }
                break;
        }
    }
    //endregion

    //region Ciclo de vida y métodos propios


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both fullscreen flags are set before super.onCreate so they are already in place when
        // the base class's onCreate runs.
        mFullScreenCoordinatorBased = true;
        mFullScreenForced = true;
        super.onCreate(savedInstanceState);

        // The theme is chosen here, before initializeView calls setContentView, because a theme
        // set after inflation does not restyle existing views.
        if (pBasics.forceFullScreen()) {
            this.setTheme(R.style.FPOSCLOUDTHEMEFULL);
        } else
            this.setTheme(R.style.FPOSCLOUDTHEME);


        // The status bar uses the same colorLoginMail element that initializeView applies to the
        // login window background.
        this.setStatusBarColor(cInterface.getColorElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"colorLoginMail",""));

        continueCreationSequence();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Each child looks up a parent added earlier: TAB1 needs CONTAINER from createComponents and
     * GRID1 needs TAB1, so a lookup run before its parent is added would return null.
     */
    public final void addTabEditors() {
        // Tab Página 1
        editors.add(createTabPage("TAB1", cCommon.getLanguageString(R.string.CLOUD_CONFIG_TAB1), findEditorByName("CONTAINER")));
        // Parámetros tab página 1
        editors.add(createButtonsGrid("GRID1", findEditorByName("TAB1")));
    }

    public final void buildParameterButtons()
    {
        // tab 1
        pCommonClases.ParameterButton tempButton;

        // Cleared so rebuilding the screen starts from an empty option list.
        parameterButtons1.clear();

        tempButton = new pCommonClases.ParameterButton();
        tempButton.setCodigo("01");
        tempButton.setCurrentValue("");
        // Sets the first button's labels, info text and config key for the export option; its
        // default is N, and it is disabled when the statistics module is off.
        ButtonLabels.setButtonLabels(R.string.NO_ENVIO_X,tempButton,R.string.SI_ENVIO_X,R.string.INFO_ENVIO_X,"EXPORT_X_FACTORYCLOUD");
        tempButton.setValueDefault("N");
        if (!fpConfigData.isStatisticsModuleEnabled()) tempButton.setEnabled(false);
        // The factory takes the list and the current button and returns the next button to fill in
        // with the given code; the last button is added to the list directly below.
        tempButton = ParameterButtonFactory.addParameterButton(parameterButtons1,tempButton,"02","");
        ButtonLabels.setButtonLabels(R.string.URL_ONLY,tempButton,R.string.IMAGE_CACHE,R.string.INFO_URL_IMAGES,"CACHE_IMAGES_FACTORYCLOUD");
        tempButton.setValueDefault("N");
        if (!fpConfigData.isStatisticsModuleEnabled()) tempButton.setEnabled(false);
        tempButton = ParameterButtonFactory.addParameterButton(parameterButtons1,tempButton,"03","");
        ButtonLabels.setButtonLabels(R.string.daily_sales_shift_hour_disabled,tempButton,R.string.daily_sales_shift_hour_enabled,R.string.daily_sales_shift_hour_explanation,"DAILY_SALES_SHIFT_HOUR");
        tempButton.setValueDefault("N");
        if (!fpConfigData.isStatisticsModuleEnabled()) tempButton.setEnabled(false);
        parameterButtons1.add(tempButton);

        // Values are loaded only after all three buttons exist, so every entry gets its stored or
        // default value.
        LoadConfig();
    }

    /**
     * Builds a non-scrolling tab page under the given parent, labelled with the given text, for
     * use in the editor list.
     */
    public final fpEditor createTabPage(String name, String text, fpEditor parent)
    {
        fpEditor editor = new fpEditor();
        editor.setEditorHeight(-1);
        editor.setEditorWidth(-1);
        editor.setEditorKind(pEnum.EditorKindEnum.TabPage);
        editor.setEditorLabel(text);
        editor.setEditorName(name);
        editor.setEditorParent(parent);
        editor.setTabPageIsScrollable(false);
        return editor;
    }

    public final fpEditor createButtonsGrid(String name, fpEditor parent) {
        fpEditor editor = new fpEditor();
        editor.setEditorHeight(-1);
        editor.setEditorWidth(-1);
        editor.setEditorKind(pEnum.EditorKindEnum.ButtonsGrid);
        editor.setEditorLabel("");
        editor.setEditorName(name);
        editor.setEditorParent(parent);
        editor.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
        editor.setGridViewKind(pEnum.GridViewKind.Parameters);
        editor.setGridCellsCanDecreaseSize(false);
        editor.setGridCellsCanIncreaseSize(false);
        // Three columns and three rows by default; on other than a landscape cash register the
        // low-column count drops to two.
        editor.setGridCols(3);
        editor.setGridColsLow(pBasics.isLandscapeCashRegister() ? 3:2);
        editor.setGridRows(3);
        editor.setGridItemsWidth(100);
        editor.setGridItemsHeight(100);
        editor.setButtonsGridMode(pEnum.ButtonsGridModeEnum.Selection);
        editor.setFieldOrder(null);
        editor.setMustBeTranslated(false);
        return editor;
    }

    public void setStatusBarColor (@ColorRes int colorId) {
        int color = ContextCompat.getColor(this,colorId);
        Window window = getWindow();
        // The window must draw system bar backgrounds for setStatusBarColor to take effect; the
        // colour is resolved from a resource id first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }
    //endregion
}
