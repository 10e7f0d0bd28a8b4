/*
 * Edits the translations of one entity, identified by CLASE and CODIGO, in a grid with one row per
 * defined language: a flag image plus a text editor. The caller sets the public fields before the
 * view is built. createFields creates editors named Ed_Bandera_<code> and Ed_Traduccion_<code> for
 * each language. viewInitialized fills the header caption, the flags and the texts, loading stored
 * translations when none were passed in. On close, beforeClose collects the editor texts into
 * RESULT_TRANSLATION_VALUES, one ContentValues per language with trClase, trCodigo, trIdioma and
 * Descripcion.
 */
package com.selvorix.pos.assist;

import android.content.ContentValues;
import android.content.Context;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.gateway.fpGatewayEditMemo;
import com.selvorix.base.gateway.fpGatewayEditText;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.commons.persistence.cTranslations;

import java.util.ArrayList;

public class aMultiLanguage extends fpGenericData {
    /**
     * Must be set before createFields. It picks Memo instead of Edit editors, the
     * GetAllTranslationsPad source in viewInitialized, and the editor type GetEnteredLanguages
     * casts to.
     */
    public boolean ISPAD = false;
    public String CLASE = "";
    public String CODIGO = "";
    public String TEXTONATIVO = "";
    public String ENTITYNAME = "";
    /**
     * When false, the language whose Codigo is 0 shows TEXTONATIVO read-only and is left out of
     * the result. When true, it is edited and returned like the others.
     */
    public boolean EDIT_ALL_LANGUAGES = false;
    /**
     * Optional rows supplied by the caller and matched on trIdioma, with their text in
     * Descripcion. If this is null or empty, viewInitialized loads the rows from cTranslations
     * instead.
     */
    public ArrayList<ContentValues> TRANSLATION_VALUES = null;
    /**
     * Filled only in beforeClose.
     */
    public ArrayList<ContentValues> RESULT_TRANSLATION_VALUES = null;
    /**
     * Set in createFields and iterated again in viewInitialized, so createFields must run first;
     * each row supplies Codigo, Nombre and Imagen.
     */
    public ArrayList<ContentValues> languages;

    public aMultiLanguage(Object windowParent, Context ctx) {
        super(null);

        dataTable = "tm_Familias";
        keyFields.add("Codigo");
        context = ctx;
        setWindowParent(windowParent);

        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        setHelpCaption("");
        setHelpMessage("");
        // The card has a fixed size.
        setCardHeight(350);
        setCardWidth(620);
        operationID = "main";
    }

    @Override
    public void manuallyCreateComponents() {
    }
    @Override
    public void manuallyDestroyComponents() {
    }
    @Override
    public void createFilterBar() {}
    @Override
    public void createFooterBar() {}
    @Override
    public void createActions() {
    }

    @Override
    public void createToolBar() {
    }

    @Override
    public void createDataConnection() {
        // Registers the query under the "main" id that all editors here are added to.
        addQuery("main", "SELECT * FROM tm_Traducciones", "main");
    }

    @Override
    public void createFields() {
        languages = cTranslations.GetDefinedLanguages();

        // Two header labels; only their size and position arguments differ between larger and
        // smaller screens.
        if (pBasics.isPlus8Inch()) {
            addEditor("main", pEnum.EditorKindEnum.Label, "Ed_ClaseCodigo", null, 20, 80, -2, 50, null, null, "DM_CODIGO_20", 0);
            addEditor("main", pEnum.EditorKindEnum.Label, "Ed_EntityName", null, 21, 80, -2, 50, null, null, "DM_CODIGO_20", 0);
        } else {
            addEditor("main", pEnum.EditorKindEnum.Label, "Ed_ClaseCodigo", null, 20, 80, -2, 25, null, null, "DM_CODIGO_20", 0);
            addEditor("main", pEnum.EditorKindEnum.Label, "Ed_EntityName", null, 20, 81, -2, 50, null, null, "DM_CODIGO_20", 0);
        }


        (getDataViewById("main").EditorCollectionFindByName("Ed_ClaseCodigo")).setLabelClass("LEFT_BIG");
        (getDataViewById("main").EditorCollectionFindByName("Ed_EntityName")).setLabelClass("LEFT_BIG_BOLD");

        // Starts after the header values 80 and 81 and grows by one per language; with three
        // languages the rows get 82, 83 and 84.
        int fila = 82;
        for (ContentValues valueLang : languages) {
            // The flag is a read-only rounded image whose caption is hidden.
            addEditor("main",pEnum.EditorKindEnum.Image,"Ed_Bandera_" + valueLang.getAsString("Codigo"),null,20,fila,65,60,null,null,"DM_IMAGEN",0)
                    .setImageRounded(true).setHideCaption(true).setHideFooter(false).setEditorReadOnly(true);
            // Four layouts: full-size screens give Edit a width of about 4 inches converted to DP,
            // smaller screens pass -1. ISPAD always switches to a Memo passed -1 and -2 instead.
            if (pBasics.IsFullSize()) {
                if (!ISPAD)
                    addEditor("main",pEnum.EditorKindEnum.Edit, "Ed_Traduccion_" + valueLang.getAsString("Codigo"), null, 21, fila, pBasics.PixelstoDP(pBasics.setMaxWidthInInches(4.0)), 65, valueLang.getAsString("Nombre"), null, "DM_CODIGO_20", 0);
                else
                    addEditor("main",pEnum.EditorKindEnum.Memo, "Ed_Traduccion_" + valueLang.getAsString("Codigo"), null, 21, fila, -1, -2, valueLang.getAsString("Nombre"), null, "DM_CODIGO_20", 0);
            }
            else {
                if (!ISPAD)
                    addEditor("main",pEnum.EditorKindEnum.Edit, "Ed_Traduccion_" + valueLang.getAsString("Codigo"), null, 21, fila, -1, 65, valueLang.getAsString("Nombre"), null, "DM_CODIGO_20", 0);
                else
                    addEditor("main",pEnum.EditorKindEnum.Memo, "Ed_Traduccion_" + valueLang.getAsString("Codigo"), null, 21, fila, -1, -2, valueLang.getAsString("Nombre"), null, "DM_CODIGO_20", 0);
            }
            // Language 0 is locked unless EDIT_ALL_LANGUAGES, matching the native text that
            // viewInitialized puts there.
            if (pBasics.isEquals(0, valueLang.getAsInteger("Codigo")) && !EDIT_ALL_LANGUAGES) {
                (getDataViewById("main").EditorCollectionFindByName("Ed_Traduccion_" + valueLang.getAsString("Codigo"))).setEditorReadOnly(true);
            }
            fila++;
        }
    }

    @Override
    public void viewInitialized() {
        // Each known CLASE shows a localized prefix joined by ": " to CODIGO. "KIMT" shows a fixed
        // text without the code. Any other CLASE leaves this label unset.
        if (pBasics.isEquals(CLASE,"MODC")){
            fpEditor editor = getDataViewById("main").EditorCollectionFindByName("Ed_ClaseCodigo");
            StringBuilder builder = new StringBuilder();
            LanguageStringAppender.appendLanguageString(R.string.caption_modifier, builder, ": ");
            editor.SetCurrentValue(builder.append(CODIGO).toString());
        }
        if (pBasics.isEquals(CLASE,"MODV")){
            fpEditor editor = getDataViewById("main").EditorCollectionFindByName("Ed_ClaseCodigo");
            StringBuilder builder = new StringBuilder();
            LanguageStringAppender.appendLanguageString(R.string.caption_modifier_value, builder, ": ");
            editor.SetCurrentValue(builder.append(CODIGO).toString());
        }
        if (pBasics.isEquals(CLASE,"ORDN")){
            fpEditor editor = getDataViewById("main").EditorCollectionFindByName("Ed_ClaseCodigo");
            StringBuilder builder = new StringBuilder();
            LanguageStringAppender.appendLanguageString(R.string.Orden_Cocina, builder, ": ");
            editor.SetCurrentValue(builder.append(CODIGO).toString());
        }
        if (pBasics.isEquals(CLASE,"PAKV")){
            fpEditor editor = getDataViewById("main").EditorCollectionFindByName("Ed_ClaseCodigo");
            StringBuilder builder = new StringBuilder();
            LanguageStringAppender.appendLanguageString(R.string.Pack, builder, ": ");
            editor.SetCurrentValue(builder.append(CODIGO).toString());
        }
        if (pBasics.isEquals(CLASE,"TTIK")){
            fpEditor editor = getDataViewById("main").EditorCollectionFindByName("Ed_ClaseCodigo");
            StringBuilder builder = new StringBuilder();
            LanguageStringAppender.appendLanguageString(R.string.TIPOS_TICKET, builder, ": ");
            editor.SetCurrentValue(builder.append(CODIGO).toString());
        }
        if (pBasics.isEquals(CLASE,"TSER")){
            fpEditor editor = getDataViewById("main").EditorCollectionFindByName("Ed_ClaseCodigo");
            StringBuilder builder = new StringBuilder();
            LanguageStringAppender.appendLanguageString(R.string.tiposservicio, builder, ": ");
            editor.SetCurrentValue(builder.append(CODIGO).toString());
        }
        if (pBasics.isEquals(CLASE,"MPAG")){
            fpEditor editor = getDataViewById("main").EditorCollectionFindByName("Ed_ClaseCodigo");
            StringBuilder builder = new StringBuilder();
            LanguageStringAppender.appendLanguageString(R.string.Medios_de_Pago, builder, ": ");
            editor.SetCurrentValue(builder.append(CODIGO).toString());
        }
        if (pBasics.isEquals(CLASE, "FAMI")) {
            fpEditor editor = getDataViewById("main").EditorCollectionFindByName("Ed_ClaseCodigo");
            StringBuilder builder = new StringBuilder();
            LanguageStringAppender.appendLanguageString(R.string.Familia, builder, ": ");
            editor.SetCurrentValue(builder.append(CODIGO).toString());
        }
        // Three classes share the article caption.
        if (pBasics.isEquals(CLASE, "PROD") || pBasics.isEquals(CLASE, "PROI") || pBasics.isEquals(CLASE, "NCOC")) {
            fpEditor editor = getDataViewById("main").EditorCollectionFindByName("Ed_ClaseCodigo");
            StringBuilder builder = new StringBuilder();
            LanguageStringAppender.appendLanguageString(R.string.Articulo, builder, ": ");
            editor.SetCurrentValue(builder.append(CODIGO).toString());
        }
        if (pBasics.isEquals(CLASE,"KIMT")){
            (getDataViewById("main").EditorCollectionFindByName("Ed_ClaseCodigo")).SetCurrentValue(cCommon.getLanguageString(R.string.KioskMainText));
        }
        (getDataViewById("main").EditorCollectionFindByName("Ed_EntityName")).SetCurrentValue(ENTITYNAME);
        // Stored translations are used only when the caller passed none; a non-empty caller list
        // is kept as given.
        if (TRANSLATION_VALUES==null) {
            if (!ISPAD) {
                TRANSLATION_VALUES = cTranslations.GetAllTranslations(CLASE,CODIGO);
            }
            else {
                TRANSLATION_VALUES = cTranslations.GetAllTranslationsPad(CLASE,CODIGO);
            }
        } else {
            if (TRANSLATION_VALUES.size()==0) {
                if (!ISPAD)
                    TRANSLATION_VALUES = cTranslations.GetAllTranslations(CLASE,CODIGO);
                else
                    TRANSLATION_VALUES = cTranslations.GetAllTranslationsPad(CLASE,CODIGO);
            }
        }
        // Every language gets its flag. Language 0 gets TEXTONATIVO unless EDIT_ALL_LANGUAGES. The
        // others get the Descripcion of the matching translation row, or keep their current value
        // when no row matches.
        for (ContentValues valueLang : languages) {
            (getDataViewById("main").EditorCollectionFindByName("Ed_Bandera_" + valueLang.getAsString("Codigo"))).SetCurrentValue(valueLang.getAsByteArray("Imagen"));
            if (pBasics.isEquals(0, valueLang.getAsInteger("Codigo")) && !EDIT_ALL_LANGUAGES) {
                (getDataViewById("main").EditorCollectionFindByName("Ed_Traduccion_" + valueLang.getAsString("Codigo"))).SetCurrentValue(TEXTONATIVO);
            } else {
                // If several rows share a trIdioma, the last one wins because each match
                // overwrites the editor.
                for (ContentValues valueTranslation : TRANSLATION_VALUES) {
                    if (pBasics.isEquals(valueLang.getAsString("Codigo"), valueTranslation.getAsString("trIdioma"))) {
                        (getDataViewById("main").EditorCollectionFindByName("Ed_Traduccion_" + valueLang.getAsString("Codigo"))).SetCurrentValue(valueTranslation.getAsString("Descripcion"));
                    }
                }
            }
        }
        super.viewInitialized();
    }

    /**
     * Reads a fresh language list and looks up editors by each Codigo, so every code must have an
     * editor from createFields. The cast to fpGatewayEditText or fpGatewayEditMemo must match the
     * ISPAD value used there.
     */
    public ArrayList<ContentValues> GetEnteredLanguages() {
        ArrayList<ContentValues> res = new ArrayList<ContentValues>();
        ArrayList<ContentValues> lst = cTranslations.GetDefinedLanguages();
        for (ContentValues valueLang : lst) {
            if (!pBasics.isEquals(0, valueLang.getAsInteger("Codigo")) || EDIT_ALL_LANGUAGES) {
                ContentValues travalor = new ContentValues();
                travalor.put("trClase",CLASE);
                travalor.put("trCodigo",CODIGO);
                travalor.put("trIdioma",valueLang.getAsString("Codigo"));
                if (!ISPAD)
                    travalor.put("Descripcion",(String) ((fpGatewayEditText)(getDataViewById("main").EditorCollectionFindByName("Ed_Traduccion_" + valueLang.getAsString("Codigo"))).getComponentReference()).GetValue());
                else
                    travalor.put("Descripcion",(String) ((fpGatewayEditMemo)(getDataViewById("main").EditorCollectionFindByName("Ed_Traduccion_" + valueLang.getAsString("Codigo"))).getComponentReference()).GetValue());
                res.add(travalor);
            }
        }
        return res;
    }

    @Override
    public void beforeClose() {
        super.beforeClose();
        // Captures the entered texts after the base beforeClose, so callers can read
        // RESULT_TRANSLATION_VALUES once the form has closed.
        RESULT_TRANSLATION_VALUES = GetEnteredLanguages();

    }
}
