/*
 * Shows a card for editing a weight and its tare, with an explanation label over two numeric edits
 * using three decimals. The caller sets PesoActual and TaraActual; viewInitialized writes them
 * into "Ed_Peso" and "Ed_Tara", and GetCurrentPesoValue and GetCurrentTaraValue read them back as
 * Strings. OK reaches the registered handler with index 0 and Cancel with index -1. Each button
 * returns the handler's answer, or false when no handler is set. The compactMode flag chooses
 * between two sets of card sizes.
 */
package com.selvorix.pos.helpers;

import android.content.Context;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.pos.R;
import com.selvorix.pos.assist.LanguageStringBuilderAppender;
import com.selvorix.pos.assist.aProductsHelper;
import com.selvorix.pos.cCommon;

import java.util.ArrayList;

public class cSalesChangeWeight extends fpGenericData {
    /**
     * Both start at 0.0 and are read only in viewInitialized, so set them before the view
     * initializes.
     */
    public double PesoActual;
    public double TaraActual;

    public cSalesChangeWeight(Object windowParent, Context context, boolean compactMode) {
        super(null);

        dataTable = "tm_Familias";
        keyFields.add("Codigo");

        this.context = context;
        // The initializer of compactLayout (false) runs before this body, so the value assigned
        // here is the one that stays, even though the field is declared below the constructor.
        compactLayout = compactMode;

        setWindowParent(windowParent);
        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        setHelpCaption("");
        setHelpMessage("");
        setCardHeight(pBasics.getScreenHeight() / 3);
        setCardWidth(pBasics.getScreenWidth() / 3);

        // The listener field is initialized before this body runs, so a built listener is
        // registered.
        setOnUnboundExitListener(TheCard_OnButtonClick);

        pageLayout = pEnum.PageLayout.Single_Not_Scroll;

        // In compact mode fullScreen is always cleared. Forced portrait gives a third of the
        // height and width / 2.5 truncated, e.g. 1080 / 2.5 = 432; otherwise half the height and a
        // third of the width.
        if (compactLayout) {
            if (pBasics.isForcedPortrait()) {
                this.setCardHeight(pBasics.getScreenHeight() / 3);
                this.setCardWidth((int) (pBasics.getScreenWidth() / 2.5));
            } else {
                this.setCardHeight(pBasics.getScreenHeight() / 2);
                this.setCardWidth(pBasics.getScreenWidth() / 3);
            }
            fullScreen = false;
        } else {
            // Outside compact mode only screens above 8 inches change size. Under 9 inches height
            // / 1.5 and width / 1.6, e.g. 1920 / 1.6 = 1200; from 9 inches height / 1.8 and width
            // / 2.2, e.g. 1920 / 2.2 = 872.7, truncated to 872.
            if (pBasics.isPlus8Inch()) {
                if (pBasics.screenInches < 9) {
                    this.setCardHeight((int) (pBasics.getScreenHeight() / 1.5));
                    this.setCardWidth((int) (pBasics.getScreenWidth() / 1.6));
                } else {
                    this.setCardHeight((int) (pBasics.getScreenHeight() / 1.8));
                    this.setCardWidth((int) (pBasics.getScreenWidth() / 2.2));
                }
                fullScreen = false;
            }
        }
    }
    public boolean compactLayout = false;

    protected fpGenericData.OnUnboundExitListener TheCard_OnButtonClick = new fpGenericData.OnUnboundExitListener() {
        @Override
        public Boolean listener(fpEditor editor) {
            // Cancel, unlike OK, uses index -1, so the handler tells the two apart by Index; with
            // no handler both return false.
            if (pBasics.isEquals(editor.getEditorName(),"BTOK"))
                return OnSetValueButtonClick(0,null);
            else if (pBasics.isEquals(editor.getEditorName(),"BTCANCEL"))
                return OnSetValueButtonClick(-1,null);
            else
                return false;
        }
    };


    @Override
    public void createToolBar() {
    }

    @SuppressWarnings({"ConstantConditions", "UnusedDeclaration"})
    public String GetCurrentPesoValue() {
        String valor = "";
        fpEditor editor = getDataViewById("main").EditorCollectionFindByName("Ed_Peso");

        // Returns the edit's text, not a number, so the caller parses it; a non-String value
        // throws ClassCastException.
        valor = (String)editor.GetCurrentValue();

        return valor;
    }

    @SuppressWarnings({"ConstantConditions", "UnusedDeclaration"})
    public String GetCurrentTaraValue() {
        String valor = "";
        fpEditor editor = getDataViewById("main").EditorCollectionFindByName("Ed_Tara");

        // Same rules as the weight getter: a String to parse, and a NullPointerException if
        // "Ed_Tara" has not been added.
        valor = (String)editor.GetCurrentValue();

        return valor;
    }


    @Override
    public void createDataConnection() {
    }

    @Override
    public void createFooterBar() {
    }

    @Override
    public void createFilterBar() {
    }

    @Override
    public void createFields() {
        // The label must exist before the next line looks it up to set its class.
        this.addEditor("main", pEnum.EditorKindEnum.Label, "Edd_Explanation", null, 2,2,-1,-2,LanguageStringBuilderAppender.appendLanguageAndReturn(R.string.HELPER_PESO_EXPLANATION, new StringBuilder(), "\n"),null,"DM_NOMBRE_60",0);
        (getDataViewById("main")).EditorCollectionFindByName("Edd_Explanation").setLabelClass("HELPER_CENTER");
        // The names Ed_Peso and Ed_Tara must match the getters and viewInitialized; both use the
        // DM_NUMERIC_3DEC domain.
        this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Peso", null, 20,60,-1,66,cCommon.getLanguageString("Peso"), null,"DM_NUMERIC_3DEC",0);
        this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Tara", null, 20,61,-1,66,cCommon.getLanguageString("Tara"), null,"DM_NUMERIC_3DEC",0);
    }

    @Override
    public void createActions() {
    }

    public aProductsHelper.OnSetValueButtonClickSuplementosHandler onSetValueButtonClickHandler = null;

    /**
     * Passes this card so the handler can call both getters; returns false when no handler is set.
     */
    public boolean OnSetValueButtonClick(int Index, ArrayList<String> ListaSuplementos) {
        if (onSetValueButtonClickHandler!=null)
            return this.onSetValueButtonClickHandler.ValueButtonClick(this,Index,ListaSuplementos);
        else
            return false;
    }

    public void setOnSetValueButtonClickHandler(aProductsHelper.OnSetValueButtonClickSuplementosHandler handler) {this.onSetValueButtonClickHandler = handler;}

    @Override
    public void viewInitialized() {
        fpEditor editor = getDataViewById("main").EditorCollectionFindByName("Ed_Tara");
        // String.valueOf gives text such as "1.25", "0.0" for an unset field, and scientific form
        // such as "1.0E7" from ten million up.
        editor.SetCurrentValue(String.valueOf(TaraActual));

        editor = getDataViewById("main").EditorCollectionFindByName("Ed_Peso");
        editor.SetCurrentValue(String.valueOf(PesoActual));
    }

    @Override
    public void dataInitialized() { }
}
