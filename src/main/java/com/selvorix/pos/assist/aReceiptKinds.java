/*
 * Maintains the receipt kinds stored in tm_TiposTicket: a grid page lists them ordered by name,
 * and child cards edit one kind or change its numbering counters. The page constructor builds the
 * page, and ActionExecuteListener routes toolbar actions either to ReceiptKindCard (insert and
 * edit) or to aNumeracion_CardCambiar (the "Cambiar" action). Both cards receive the page's data
 * sources through setDataSources, so they read and write the row currently selected in the grid.
 * Deletes pass through beforeDeleteListener, while the edit card checks series values before a
 * post and stores translations after it. Closing the page resets the tax cache and the
 * receipt-kind cache.
 */
package com.selvorix.pos.assist;

import android.content.ContentValues;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCursor;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.data.database.fpGenericCommon;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.data.fpGenericDataAction;
import com.selvorix.base.data.fpRegionData;
import com.selvorix.base.gateway.fpGatewayEditText;
import com.selvorix.base.gateway.fpGatewayMessage;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cGenericActivity;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.commons.persistence.cCacheTaxes;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cPersistTiposTicket;
import com.selvorix.pos.commons.persistence.cQuestions;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.cTranslations;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.selvorix.pos.commons.persistence.trackers.Entity;
import com.selvorix.pos.commons.persistence.trackers.Kind;
import com.selvorix.pos.commons.persistence.trackers.Trackers;
import com.selvorix.pos.themes.api.cInterface;

import java.util.ArrayList;

public class aReceiptKinds extends fpGenericData {
    /**
     * Page view built by instantiatePage from the parent layout; close() empties it and drops the
     * reference.
     */
    public LinearLayout pageView;

    //region DIALOG TIPOS TICKET
    public class ReceiptKindCard extends fpGenericData {
        /**
         * Translation rows for the receipt text, kept under class "TTIK". viewInitialized loads
         * them for an Edit card and starts an empty list otherwise. The multi-language card may
         * replace the list, and afterPostListener writes it out after each post.
         */
        public ArrayList<ContentValues> translations = null;
        public String codigo;

        /**
         * Card for a single receipt kind, bound to tm_TiposTicket with Codigo as key, at a fixed
         * 620 by 580 size. Its data sources are not created here; the launching page supplies its
         * own through setDataSources.
         */
        public ReceiptKindCard(Object parent, Context context) {
            super(null);
            dataTable = "tm_TiposTicket";
            this.keyFields.add("Codigo");
            this.context = context;
            setWindowParent(parent);

            gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

            setHelpCaption("");
            setHelpMessage("");
            setCardHeight(580);
            setCardWidth(620);
        }

        @Override
        public void createFields() {
            // Each editor is bound to the same-named field of the "main" source, which is the list
            // page's source, so edits apply to the grid's current row.
            addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Codigo", null, 20, 80, 100, 65, cCommon.getLanguageString(R.string.Codigo), getDataSourceById("main").fieldCollectionFindByName("Codigo"), "DM_CODIGO_20", 0);
            addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre", null, 20, 90, 350, 65, cCommon.getLanguageString(R.string.Nombre), getDataSourceById("main").fieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 0);
            addEditor("main", pEnum.EditorKindEnum.Switch, "Ed_Estado", null, 380, 90, 130, cCommon.getLanguageString("Estado"), getDataSourceById("main").fieldCollectionFindByName("Estado"), "DM_ESTADO", 0);

            // Read-only rounded image with no caption or footer; viewInitialized fills it with the
            // default language's flag.
            addEditor("main", pEnum.EditorKindEnum.Image, "Ed_Image_First", null, 20, 100, 55, 55, "", null, "DM_NOMBRE_60", 0).setImageRounded(true).setHideCaption(true).setHideFooter(true).setEditorReadOnly(true);

            if (pBasics.IsFullSize()) {
                addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_TextoTicket", null, 20, 100, 350, 65, cCommon.getLanguageString(R.string.TextoTicket), getDataSourceById("main").fieldCollectionFindByName("TextoTicket"), "DM_NOMBRE_60", 0);
            } else {
                addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_TextoTicket", null, 20, 100, -1, 65, cCommon.getLanguageString(R.string.TextoTicket), getDataSourceById("main").fieldCollectionFindByName("TextoTicket"), "DM_NOMBRE_60", 0);
            }
            addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Serie", null, 20, 100, 125, 65, cCommon.getLanguageString(R.string.Serie), getDataSourceById("main").fieldCollectionFindByName("Serie"), "DM_NOMBRE_60", 0);

            addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_SerieAbono", null, 20, 100, 125, 65, cCommon.getLanguageString(R.string.SerieAbono), getDataSourceById("main").fieldCollectionFindByName("SerieAbono"), "DM_NOMBRE_60", 0);
            // Series length caps: 4 characters in Peru, 2 in Costa Rica and in every other region.
            // The Peru cap works together with the exact-length check in beforePostListener, so a
            // Peru series must be typed as exactly 4 characters.
            if (cCommon.IsRegionPeru()) {
                getDataViewById("main").EditorCollectionFindByName("Ed_Serie").setTextMaxLength(4);
                getDataViewById("main").EditorCollectionFindByName("Ed_SerieAbono").setTextMaxLength(4);
            } else {
                if (cCommon.IsRegionCostaRica()) {
                    getDataViewById("main").EditorCollectionFindByName("Ed_Serie").setTextMaxLength(2);
                    getDataViewById("main").EditorCollectionFindByName("Ed_SerieAbono").setTextMaxLength(2);
                } else {
                    getDataViewById("main").EditorCollectionFindByName("Ed_Serie").setTextMaxLength(2);
                    getDataViewById("main").EditorCollectionFindByName("Ed_SerieAbono").setTextMaxLength(2);
                }
            }
            // With exactly two languages, a second flag and a second text editor are added. The
            // text editor has a null field, so the post does not store it; afterPostListener saves
            // it explicitly.
            if (cTranslations.GetCount() == 2) {
                addEditor("main", pEnum.EditorKindEnum.Image, "Ed_Image_Second", null, 20, 105, 55, 55, "", null, "DM_NOMBRE_60", 0).setImageRounded(true).setHideCaption(true).setHideFooter(true).setEditorReadOnly(true);
                if (pBasics.IsFullSize()) {
                    addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_TextoTicket_Second", null, 20, 105, 350, 65, cCommon.getLanguageString(R.string.Nombre), null, "DM_NOMBRE_60", 0);
                } else {
                    addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_TextoTicket_Second", null, 20, 105, -1, 65, cCommon.getLanguageString(R.string.Nombre), null, "DM_NOMBRE_60", 0);
                }
            }
            // With more than two languages, the ticket text editor gets a language button instead
            // of a second editor, and that button opens the translations card.
            if (cTranslations.GetCount() > 2) {
                getDataViewById("main").EditorCollectionFindByName("Ed_TextoTicket").setTextMultiLanguage(true);
                getDataViewById("main").EditorCollectionFindByName("Ed_TextoTicket").setOnControlLanguageClickListener(new fpEditor.OnEditorControlLanguageClickListener() {

                    @Override
                    public void onClick(Object sender, fpEditor editor) {
                        final aMultiLanguage multiLanguage = new aMultiLanguage(getWindowParent(), context);
                        multiLanguage.setCardCaption(cCommon.getLanguageString(R.string.Traducciones));
                        multiLanguage.setCardKind(pEnum.CardKind.Unbound);
                        multiLanguage.setCardParent(getWindowParent());
                        // "TTIK" is the same class key used when translations are loaded in
                        // viewInitialized and saved in afterPostListener, so the values are read
                        // and written under one key.
                        multiLanguage.CLASE = "TTIK";
                        // The card receives the code, native text and name as they stand in the
                        // editors at click time, including values that have not been posted yet.
                        multiLanguage.CODIGO = (String) getDataViewById("main").EditorCollectionFindByName("Ed_Codigo").GetCurrentValue();
                        multiLanguage.TEXTONATIVO = (String) getDataViewById("main").EditorCollectionFindByName("Ed_TextoTicket").GetCurrentValue();
                        multiLanguage.ENTITYNAME = (String) getDataViewById("main").EditorCollectionFindByName("Ed_Nombre").GetCurrentValue();
                        multiLanguage.TRANSLATION_VALUES = translations;
                        multiLanguage.setOnWindowCloseListener(new OnWindowCloseListener() {

                            @Override
                            public void listener(boolean result) {
                                // Accepting the translations card adopts its result list.
                                // Cancelling keeps whatever list that card holds in
                                // TRANSLATION_VALUES, which began as this card's list.
                                if (result)
                                    translations = multiLanguage.RESULT_TRANSLATION_VALUES;
                                else
                                    translations = multiLanguage.TRANSLATION_VALUES;
                            }
                        });
                        multiLanguage.createLayout("main");
                    }
                });
            }
            // Each panel groups its combo boxes or amount editors into one row. The three panels
            // get odd, even and odd row classes further down.
            addEditor("main", pEnum.EditorKindEnum.Label, "Ed_ObligaCliente", null, 20, 109, -1, 45, "", null, "DM_NOMBRE_60", 0);
            addEditor("main", pEnum.EditorKindEnum.Panel, "Ed_PanelObligaCliente", null, 20, 110, 650, -2, "", null, "DM_NOMBRE_60", 0);
            addEditor("main", pEnum.EditorKindEnum.ComboBox, "Ed_ObligaCliente", getDataViewById("main").EditorCollectionFindByName("Ed_PanelObligaCliente"), 20, 110, 300, 85, cCommon.getLanguageString(R.string.AutoseleccionPorcliente), getDataSourceById("main").fieldCollectionFindByName("ObligaCliente"), "DM_OBLIGACLIENTE", 0);
            addEditor("main", pEnum.EditorKindEnum.ComboBox, "Ed_PermiteCliente", getDataViewById("main").EditorCollectionFindByName("Ed_PanelObligaCliente"), 21, 110, 300, 85, cCommon.getLanguageString(R.string.PermitidoPorCliente), getDataSourceById("main").fieldCollectionFindByName("PermiteCliente"), "DM_PERMITECLIENTE", 0);

            addEditor("main", pEnum.EditorKindEnum.Panel, "Ed_PanelAfectaImporte", null, 20, 120, 650, -2, "", null, "DM_NOMBRE_60", 0);
            addEditor("main", pEnum.EditorKindEnum.ComboBox, "Ed_AfectaImporte", getDataViewById("main").EditorCollectionFindByName("Ed_PanelAfectaImporte"), 20, 120, 300, 85, cCommon.getLanguageString(R.string.AfectaImporte), getDataSourceById("main").fieldCollectionFindByName("AfectaImporte"), "DM_AFECTAIMPORTE", 0);
            addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_ObligaImporte", getDataViewById("main").EditorCollectionFindByName("Ed_PanelAfectaImporte"), 20, 120, 180, 85, cCommon.getLanguageString(R.string.ObligaImporte), getDataSourceById("main").fieldCollectionFindByName("ObligaImporte"), "DM_MONEY", 0);

            addEditor("main", pEnum.EditorKindEnum.Panel, "Ed_PanelMinimoImporte", null, 20, 130, 650, -2, "", null, "DM_NOMBRE_60", 0);
            addEditor("main", pEnum.EditorKindEnum.ComboBox, "Ed_AfectaMinimo", getDataViewById("main").EditorCollectionFindByName("Ed_PanelMinimoImporte"), 20, 130, 300, 85, cCommon.getLanguageString(R.string.AfectaMinimo), getDataSourceById("main").fieldCollectionFindByName("AfectaMinimo"), "DM_AFECTAMINIMOIMPORTE", 0);
            addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_MinimoImporte", getDataViewById("main").EditorCollectionFindByName("Ed_PanelMinimoImporte"), 20, 130, 180, 85, cCommon.getLanguageString(R.string.MinimoImporte), getDataSourceById("main").fieldCollectionFindByName("MinimoImporte"), "DM_MONEY", 0);

            getDataViewById("main").EditorCollectionFindByName("Ed_PanelObligaCliente").setLabelClass("RowOddPadding");
            getDataViewById("main").EditorCollectionFindByName("Ed_PanelAfectaImporte").setLabelClass("RowEvenPadding");
            getDataViewById("main").EditorCollectionFindByName("Ed_PanelMinimoImporte").setLabelClass("RowOddPadding");

        }

        /**
         * These overrides are left empty because the card's sources come from the page and the
         * card defines no toolbar, actions, filter bar or footer of its own.
         */
        @Override
        public void createDataConnection() {

        }

        @Override
        public void createActions() {

        }

        @Override
        public void createToolBar() {

        }

        @Override
        public void createFilterBar() {

        }

        @Override
        public void createFooterBar() {

        }
        @Override
        public void manuallyCreateComponents() {
            // The post listeners are attached after the base setup. They are attached to the
            // page's shared "main" source, which is why they must be removed again in
            // manuallyDestroyComponents.
            super.manuallyCreateComponents();
            getDataSourceById("main").addOnBeforePost(beforePostListener);
            getDataSourceById("main").addOnAfterPost(afterPostListener);
        }

        @Override
        public void manuallyDestroyComponents() {
            // Removing the listeners here keeps the page's data source from running this card's
            // checks and translation saves after the card is gone.
            super.manuallyDestroyComponents();
            getDataSourceById("main").removeOnBeforePost(beforePostListener);
            getDataSourceById("main").removeOnAfterPost(afterPostListener);

        }

        // Looks for receipts of this kind in the main and in the training database
        public boolean hasTicketsOfType(String type) {
            // Returns true when at least one td_CabecerasTicket row with this TipoTicket exists,
            // in the main database or in the training one. Single quotes are doubled before the
            // value is placed in the literal, so a code such as O'X is sent as 'O''X'.
            String safeType = type == null ? null : type.replace("'", "''");
            fpGenericDataSource source = DataSourceFactory.createDataSource(null,"main");
            source.setQuery("SELECT * from td_CabecerasTicket where TipoTicket = '"+safeType+"'");
            source.activateDataConnection();
            boolean retValue = false;

            if (source.getCursor().getCount()>0)
                retValue = true;

            // The main query's count has already been taken. The same query is then run on the
            // source that DataSourceReplacer returns for "training", and a match there also makes
            // the result true.
            source = DataSourceReplacer.replaceDataSource(source,null,"training");
            source.setQuery("SELECT * from td_CabecerasTicket where TipoTicket = '"+safeType+"'");
            source.activateDataConnection();
            if (source.getCursor().getCount()>0)
                retValue = true;
            source.closeDataConnection();
            source.destroy();
            return retValue;
        }
        /**
         * Checks run before the record is posted. Each rejection shows a non-modal alert and
         * returns false, and reaching the end returns true.
         */
        public fpGenericDataSource.OnBeforePost beforePostListener = new fpGenericDataSource.OnBeforePost() {

            @Override
            public boolean onBeforePost(pCursor cursor, ContentValues values, ContentValues originalValues) {
                String codigo = values.getAsString("Codigo");
                String nuevaSerie = values.getAsString("Serie");
                // Peru only: the series must be present and exactly 4 characters long. For
                // example, "F01" fails with SERIE_4_DIGITOS, an empty value fails with
                // SERIE_OBLIGATORIA, and "F001" passes.
                if (cCommon.IsRegionPeru()) {
                    if (!pBasics.isNotNullAndEmpty(nuevaSerie)) {
                        fpGatewayMessage msg = new fpGatewayMessage(context);
                        msg.setKind(pEnum.MessageKind.Alert);
                        msg.setMessage(cCommon.getLanguageString("SERIE_OBLIGATORIA"));
                        msg.setExtendedInfo("");
                        msg.RunNoModal();
                        return false;
                    }
                    if (nuevaSerie.length() != 4) {
                        fpGatewayMessage msg = new fpGatewayMessage(context);
                        msg.setKind(pEnum.MessageKind.Alert);
                        msg.setMessage(cCommon.getLanguageString("SERIE_4_DIGITOS"));
                        msg.setExtendedInfo("");
                        msg.RunNoModal();
                        return false;
                    }
                }
                // When original values exist, a series that differs from the stored one is refused
                // if any receipt of this kind exists. An unchanged series is compared first and
                // never triggers the database query. Changing "A" to "B" with existing receipts
                // shows CANT_CHANGE_SERIE.
                if (originalValues != null) {
                    String serieAntigua = originalValues.getAsString("Serie");
                    if (!pBasics.isEquals(nuevaSerie, serieAntigua)) {
                        if (hasTicketsOfType(codigo)) {
                            fpGatewayMessage msg = new fpGatewayMessage(context);
                            msg.setKind(pEnum.MessageKind.Alert);
                            msg.setMessage(cCommon.getLanguageString("CANT_CHANGE_SERIE"));
                            msg.setExtendedInfo("");
                            msg.RunNoModal();
                            return false;
                        }
                    }

                }
                return true;
            }
        };


        /**
         * After a successful post, the translation list is saved under "TTIK" and the posted
         * Codigo, so a newly inserted kind gets translations keyed by its final code.
         */
        public fpGenericDataSource.OnAfterPost afterPostListener = new fpGenericDataSource.OnAfterPost() {

            @Override
            public void onAfterPost(pCursor cursor, ContentValues values, ContentValues originalValues) {
                cTranslations.SaveAllTranslations("TTIK", values.getAsString("Codigo"), translations);
                // In two-language mode, the second editor's text is stored for the language at
                // position 0 of the translation list. Because this runs after SaveAllTranslations,
                // it is the last value written for that language.
                if (cTranslations.GetCount() == 2) {
                    int idioma = cTranslations.GetLanguageCodeAtPos(0);
                    String nombreSegundoIdioma = (String) getDataViewById("main").EditorCollectionFindByName("Ed_TextoTicket_Second").GetCurrentValue();
                    cTranslations.SetTranslationForClassCode("TTIK", values.getAsString("Codigo"), idioma, nombreSegundoIdioma);
                }
            }
        };

        /**
         * AdjustView is re-run whenever the AfectaImporte combo changes, so the required-amount
         * editor is enabled or disabled immediately.
         */
        public fpEditor.OnCurrentValueChangedListener afectaImporteListener = new fpEditor.OnCurrentValueChangedListener() {

            @Override
            public void OnCurrentValueChanged(Object OldValue, Object newValue) {
                AdjustView();
            }
        };

        /**
         * Fills the language flags and the second-language text, loads or resets the translation
         * list, and then syncs the amount editors with the combo values.
         */
        @Override
        public void viewInitialized() {
            super.viewInitialized();
            pEnum.CardKind openMode = getCardKind();
            pEnum.CardKind cardKind = pEnum.CardKind.Insert;
            int idiomas = cTranslations.GetCount();
            // The first image always shows the default language's flag whenever at least one
            // language is configured.
            if (idiomas >= 1) {
                getDataViewById("main").EditorCollectionFindByName("Ed_Image_First").SetCurrentValue(cTranslations.GetDefaultLanguageFlag());
            }
            // Position 0 of the translation list is paired with the second flag and the second
            // text editor. Existing text is loaded only for an Edit card, using the current row's
            // Codigo.
            if (idiomas == 2) {
                getDataViewById("main").EditorCollectionFindByName("Ed_Image_Second").SetCurrentValue(cTranslations.GetLanguageFlagAtPos(0));
                if (getCardKind() == pEnum.CardKind.Edit) {
                    int idioma = cTranslations.GetLanguageCodeAtPos(0);
                    String texto = cTranslations.GetTranslationForClassCode("TTIK", getDataSourceById("main").getCursor().getString("Codigo"), idioma);
                    getDataViewById("main").EditorCollectionFindByName("Ed_TextoTicket_Second").SetCurrentValue(texto);
                }
            }
            // An Edit card starts from the stored translations of the current code. Any other card
            // kind starts with an empty list, so afterPostListener never receives null from this
            // path.
            if (getCardKind() == pEnum.CardKind.Edit)
                translations = cTranslations.GetAllTranslations("TTIK", getDataSourceById("main").getCursor().getString("Codigo"));
            else
                translations = new ArrayList<ContentValues>();
            // AdjustView runs once before the listeners are attached, so the editors' enabled
            // state matches the loaded values. The listeners then keep it in step with later
            // changes.
            AdjustView();
            getDataViewById("main").EditorCollectionFindByName("Ed_AfectaImporte").addOnCurrentValueChangedListener(afectaImporteListener);
            getDataViewById("main").EditorCollectionFindByName("Ed_AfectaMinimo").addOnCurrentValueChangedListener(afectaMinimoListener);
        }

        /**
         * AdjustView is re-run whenever the AfectaMinimo combo changes, toggling the
         * minimum-amount editor.
         */
        public fpEditor.OnCurrentValueChangedListener afectaMinimoListener = new fpEditor.OnCurrentValueChangedListener() {

            @Override
            public void OnCurrentValueChanged(Object OldValue, Object newValue) {
                AdjustView();
            }
        };

        /**
         * Each combo controls its own amount editor: "N" disables it and any other value enables
         * it. For example, AfectaImporte "N" with AfectaMinimo "S" disables Ed_ObligaImporte and
         * enables Ed_MinimoImporte.
         */
        public void AdjustView() {
            String AfectaImporte = (String) getDataViewById("main").EditorCollectionFindByName("Ed_AfectaImporte").GetCurrentValue();
            String AfectaMinimo = (String) getDataViewById("main").EditorCollectionFindByName("Ed_AfectaMinimo").GetCurrentValue();
            switch (AfectaImporte) {
                case "N":
                    ((fpGatewayEditText) getDataViewById("main").EditorCollectionFindByName("Ed_ObligaImporte").getComponentReference()).setEnabled(false);
                    break;
                default:
                    ((fpGatewayEditText) getDataViewById("main").EditorCollectionFindByName("Ed_ObligaImporte").getComponentReference()).setEnabled(true);
                    break;
            }
            switch (AfectaMinimo) {
                case "N":
                    ((fpGatewayEditText) getDataViewById("main").EditorCollectionFindByName("Ed_MinimoImporte").getComponentReference()).setEnabled(false);
                    break;
                default:
                    ((fpGatewayEditText) getDataViewById("main").EditorCollectionFindByName("Ed_MinimoImporte").getComponentReference()).setEnabled(true);
                    break;
            }
        }
    }
//endregion


    //region DIALOG CAMBIOS DE CONTADOR
    public class aNumeracion_CardCambiar extends fpGenericData {
        /**
         * Current fiscal and credit-note counters, read in viewInitialized. methodUnboundOk uses
         * them as lower bounds for the new values.
         */
        public int currentFiscal, currentAbono;

        /**
         * On screens where isPlus8Inch holds, the card becomes a window a third of the screen
         * wide. It uses height/1.5 below 9 inches and height/1.8 otherwise: a 1200-pixel height
         * gives 800 or 666. Other screens keep the base sizing.
         */
        public aNumeracion_CardCambiar(Object parent, Context context) {
            super(null);
            dataTable = "tm_TiposTicket";
            this.keyFields.add("Codigo");
            this.context = context;
            setWindowParent(parent);

            gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

            setHelpCaption("");
            setHelpMessage("");
            if (pBasics.isPlus8Inch()) {
                if (pBasics.screenInches < 9.0) {
                    setCardHeight((int) (pBasics.getScreenHeight() / 1.5));
                    setCardWidth(pBasics.getScreenWidth() / 3);
                } else {
                    setCardHeight((int) (pBasics.getScreenHeight() / 1.8));
                    setCardWidth(pBasics.getScreenWidth() / 3);
                }
                this.fullScreen = false;
            }
        }

        /**
         * Returns its argument unchanged.
         */
        public final String passThrough(String value) {
            return value;
        }

        @Override
        public void createFields() {
            // An explanatory label sits above one panel holding current and new values for both
            // counters. The current ones are made read-only just below, so only the new ones can
            // be edited.
            addEditor("main", pEnum.EditorKindEnum.Label, "Lb_Label", null, 20, 80, 540, -2, cCommon.getLanguageString(R.string.INFOCAMBIARCONTADOR), null, "DM_STRING", 0);

            addEditor("main", pEnum.EditorKindEnum.Panel, "Panel", null, 20, 81, -1, -2, "", null, "DM_STRING", 0);

            addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Current", getDataViewById("main").EditorCollectionFindByName("Panel"), 20, 82, 160, 65, cCommon.getLanguageString(R.string.Contador_Actual), null, "DM_NUMERIC_0DEC", 0);
            addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_New", getDataViewById("main").EditorCollectionFindByName("Panel"), 21, 82, 160, 65, cCommon.getLanguageString(R.string.Contador_Nuevo), null, "DM_NUMERIC_0DEC", 0);

            addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_CurrentAbono", getDataViewById("main").EditorCollectionFindByName("Panel"), 20, 82, 160, 65, cCommon.getLanguageString(R.string.Contador_Abono_Actual), null, "DM_NUMERIC_0DEC", 0);
            addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_NewAbono", getDataViewById("main").EditorCollectionFindByName("Panel"), 21, 82, 160, 65, cCommon.getLanguageString(R.string.Contador_Abono_Nuevo), null, "DM_NUMERIC_0DEC", 0);

            getDataViewById("main").EditorCollectionFindByName("Ed_Current").setEditorReadOnly(true);
            getDataViewById("main").EditorCollectionFindByName("Ed_CurrentAbono").setEditorReadOnly(true);

            getDataViewById("main").EditorCollectionFindByName("Panel").setLabelClass("RowOddPadding");

        }

        /**
         * Validates both new counters and then applies them with ProcesaCambio. Validation
         * failures return before the base OK handler runs.
         */
        @Override
        public void methodUnboundOk(Object sender, fpEditor editorRef) {
            String nuevo = (String) getDataViewById("main").EditorCollectionFindByName("Ed_New").GetCurrentValue();
            String nuevoAbono = (String) getDataViewById("main").EditorCollectionFindByName("Ed_NewAbono").GetCurrentValue();
            // Both values are required; an empty value in either field shows Nuevo_Contador_Vacio.
            if (!pBasics.isNotNullAndEmpty(nuevo) || !pBasics.isNotNullAndEmpty(nuevoAbono)) {
                fpGenericCommon.INSTANCE.ShowMessage(pEnum.MessageKind.Alert, cCommon.getLanguageString(R.string.Nuevo_Contador_Vacio), "", context);
                return;
            }
            // Non-numeric input such as "12a" makes Integer.valueOf throw, and the catch below
            // reports an invalid format.
            try {
                int valor = Integer.valueOf(nuevo).intValue();
                int valorAbono = Integer.valueOf(nuevoAbono).intValue();
                // A counter may stay the same or go up, but not down. For example, with
                // currentFiscal 120, a new value of 118 is refused, while 120 or 150 is accepted.
                if (valor < currentFiscal) {
                    fpGenericCommon.INSTANCE.ShowMessage(pEnum.MessageKind.Alert, cCommon.getLanguageString(R.string.Nuevo_Contador_Menor_Actual), "", context);
                    return;
                }
                if (valorAbono < currentAbono) {
                    fpGenericCommon.INSTANCE.ShowMessage(pEnum.MessageKind.Alert, cCommon.getLanguageString(R.string.Nuevo_Contador_Menor_Actual), "", context);
                    return;
                }
                // After the change is attempted, the base OK handler runs whether ProcesaCambio
                // succeeds or fails; only the message differs.
                if (ProcesaCambio(valor, valorAbono)) {
                    fpGenericCommon.INSTANCE.ShowMessage(pEnum.MessageKind.Information, cCommon.getLanguageString(R.string.Nuevo_Contador_Correcto), "", context);
                    super.methodUnboundOk(sender, editorRef);
                } else {
                    fpGenericCommon.INSTANCE.ShowMessage(pEnum.MessageKind.Alert, cCommon.getLanguageString(R.string.Nuevo_Contador_Error), "", context);
                    super.methodUnboundOk(sender, editorRef);
                }
            } catch (Exception e) {
                fpGenericCommon.INSTANCE.ShowMessage(pEnum.MessageKind.Alert, cCommon.getLanguageString(R.string.Nuevo_Contador_Formato_Invalido), "", context);
            }
        }

        /**
         * Writes both counters into "CAJA" configuration entries whose keys are built from the
         * series, the local company id and this terminal. Any exception makes it return false.
         */
        public Boolean ProcesaCambio(int newSerie, int newAbono) {
            try {
                String serieFiscal = getDataSourceById("main").getCursor().getString("Serie");
                String serieAbono = getDataSourceById("main").getCursor().getString("SerieAbono");
                // A kind with no credit-note series uses its fiscal series for credit-note
                // numbering, matching the lookup in viewInitialized.
                if (!pBasics.isNotNullAndEmpty(serieAbono))
                    serieAbono = getDataSourceById("main").getCursor().getString("Serie");

                final String terminal = fpConfigData.getTerminal();
                // A missing company id is replaced with an empty string before the keys are built.
                String empresaId = cTicket.GetEmpresaIdLocal();
                if (!pBasics.isNotNullAndEmpty(empresaId))
                    empresaId = "";

                fpConfigData.setConfig("CAJA", cTicket.getzTicket().ComponeFiscalNumerationConfig(serieFiscal, empresaId, terminal), String.valueOf(newSerie));
                fpConfigData.setConfig("CAJA", cTicket.getzTicket().ComponeAbonoNumerationConfig(serieAbono, empresaId, terminal), String.valueOf(newAbono));

                // Each counter is also written under the same key prefixed with "MIN", with the
                // same value as the plain key.
                fpConfigData.setConfig("CAJA", "MIN" + cTicket.getzTicket().ComponeFiscalNumerationConfig(serieFiscal, empresaId, terminal), String.valueOf(newSerie));
                fpConfigData.setConfig("CAJA", "MIN" + cTicket.getzTicket().ComponeAbonoNumerationConfig(serieAbono, empresaId, terminal), String.valueOf(newAbono));
            } catch (Exception e) {
                return false;
            }
            return true;
        }

        @Override
        public void viewInitialized() {
            super.viewInitialized();
            // Reads the terminal's current fiscal counter for the row's series and pre-fills both
            // the current and new fields. Pressing OK without edits therefore passes the not-lower
            // check.
            currentFiscal = cTicket.getzTicket().CurrentFiscal(getDataSourceById("main").getCursor().getString("Serie"), fpConfigData.getTerminal());
            ((fpGatewayEditText) getDataViewById("main").EditorCollectionFindByName("Ed_Current").getComponentReference()).SetValue(String.valueOf(currentFiscal));
            ((fpGatewayEditText) getDataViewById("main").EditorCollectionFindByName("Ed_New").getComponentReference()).SetValue(String.valueOf(currentFiscal));
            // The same fallback as in ProcesaCambio applies: the credit-note counter is read under
            // the fiscal series when SerieAbono is empty, so the read and the write use the same
            // key.
            String serieBuscarAbono = getDataSourceById("main").getCursor().getString("SerieAbono");
            if (!pBasics.isNotNullAndEmpty(serieBuscarAbono)) {
                serieBuscarAbono = getDataSourceById("main").getCursor().getString("Serie");
            }
            currentAbono = cTicket.getzTicket().CurrentAbono(serieBuscarAbono, fpConfigData.getTerminal());
            ((fpGatewayEditText) getDataViewById("main").EditorCollectionFindByName("Ed_CurrentAbono").getComponentReference()).SetValue(String.valueOf(currentAbono));
            ((fpGatewayEditText) getDataViewById("main").EditorCollectionFindByName("Ed_NewAbono").getComponentReference()).SetValue(String.valueOf(currentAbono));
        }

        /**
         * Inserts and edits made through this card are recorded with the tracker as ReceiptKind
         * entries keyed by Codigo.
         */
        @Override
        public void trackInsert(String tableName, ContentValues values) {
            Trackers.Companion.addTrackerData(Entity.ReceiptKind, Kind.Insert, values.getAsString("Codigo"));
        }
        @Override
        public void trackEdit(String tableName, ContentValues values) {
            Trackers.Companion.addTrackerData(Entity.ReceiptKind, Kind.Edit, values.getAsString("Codigo"));
        }


        @Override
        public void createActions() {

        }

        @Override
        public void createDataConnection() {

        }

        @Override
        public void createToolBar() {

        }

        @Override
        public void createFilterBar() {

        }

        @Override
        public void createFooterBar() {

        }
    }
//endregion

    //region DIALOG PRINCIPAL
    public aReceiptKinds(Object parent, Context context, cGenericActivity actForm) {
        // instantiatePage must run before SetTitle below, because it is what sets the caption that
        // getCardCaption returns.
        super(null);
        this.context = context;
        keyFields.add("Codigo");
        // The parent object is cast to LinearLayout, so callers must pass a LinearLayout as
        // parent.
        instantiatePage((LinearLayout) parent, R.string.TIPOS_TICKET);
        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        HelpInfoSetter.setHelpInfo(actForm, R.string.Ayuda___Mantenimiento_de_TiposTicket,R.string.HELPTIPOSTICKET,"Ayuda___Mantenimiento_de_TiposTicket");
        actForm.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.TiposTicket));

        this.pageLayout = pEnum.PageLayout.Single_Actions;

        this.activityMenu = actForm.getActivityMenu();
        this.drawerMenu = actForm.getDrawerMenu();

        this.activityForm = actForm;

        actForm.SetTitle(getCardCaption());

        // Toolbar actions are routed to ActionExecuteListener, which opens the custom cards
        // instead of the default editing.
        setOnDataActionAlternative(ActionExecuteListener);

    }

    /**
     * Declares the row fields with their domains and defaults, followed by the grid and its four
     * visible columns.
     */
    @Override
    public void createFields() {
    /** *****************     INICIO EDITORES MAIN      ******************** **/
        addField("main", "Codigo", "DM_CODIGO_20", true, false, true).setFieldDomainNext("NEXT_TIPOTICKET");
        addField("main", "Nombre", "DM_NOMBRE_60", true, false);
        addField("main", "Estado", "DM_ESTADO", true, false,"A");

        addField("main", "Serie", "DM_NOMBRE_60", false, false,"");
        addField("main", "SerieAbono", "DM_NOMBRE_60", false, false,"");
        addField("main", "TextoTicket", "DM_NOMBRE_60", false, false,"");
        // New rows start with AfectaImporte and AfectaMinimo set to "N", so AdjustView opens an
        // insert card with both amount editors disabled.
        addField("main", "ObligaCliente", "DM_OBLIGACLIENTE", true, false,"-");
        addField("main", "PermiteCliente", "DM_PERMITECLIENTE", true, false,"B");
        addField("main", "AfectaImporte", "DM_AFECTAIMPORTE", true, false,"N");
        addField("main", "AfectaMinimo", "DM_AFECTAMINIMOIMPORTE", true, false,"N");
        addField("main", "ObligaImporte", "DM_MONEY", true, false,"0");
        addField("main", "MinimoImporte", "DM_MONEY", true, false,"0");

        // The grid shows the "main" source, with a dedicated empty-body text when there are no
        // receipt kinds.
        addEditor("main", pEnum.EditorKindEnum.Grid, "Gr_Tipos", null, 50, 90, -1, -1, cCommon.getLanguageString(R.string.Lista_de_TiposTicket), getDataSourceById("main"), true, "", 0).setGridShowEmptyBody("EMPTY_VIEW_RECEIPT_KINDS_GRID_BODY");

        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Codigo", getDataViewById("main").EditorCollectionFindByName("Gr_Tipos"), 50, 170, 70, cCommon.getLanguageString(R.string.Codigo), getDataSourceById("main").fieldCollectionFindByName("Codigo"), "DM_CODIGO_20", 0);
        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre", getDataViewById("main").EditorCollectionFindByName("Gr_Tipos"), 50, 210, 325, cCommon.getLanguageString(R.string.Nombre), getDataSourceById("main").fieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 0);
        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Estado", getDataViewById("main").EditorCollectionFindByName("Gr_Tipos"), 50, 210, 100, cCommon.getLanguageString(R.string.Estado), getDataSourceById("main").fieldCollectionFindByName("Estado"), "DM_ESTADO", 0);
        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Serie", getDataViewById("main").EditorCollectionFindByName("Gr_Tipos"), 50, 210, 100, cCommon.getLanguageString(R.string.Serie), getDataSourceById("main").fieldCollectionFindByName("Serie"), "DM_NOMBRE_60", 0);
    /** ******************     FIN EDITORES MAIN      ********************* **/
    }

    @Override
    public void createDataConnection() {
        // The page lists every receipt kind sorted by Nombre. The table name is set so that
        // changes made through the source go to tm_TiposTicket.
        addQuery("main", "SELECT * FROM tm_TiposTicket order by Nombre", "main");
        getDataSourceById("main").setTableName("tm_TiposTicket");
        // Every delete from this source passes through beforeDeleteListener.
        getDataSourceById("main").addOnBeforeDelete(beforeDeleteListener);
    }

    @Override
    public void createToolBar() {
        // The default toolbar appears only when the installation is not cloud managed.
        if (!cCore.INSTANCE.isCloudManaged()) {
            createDefaultToolBar("main", "main", "main", 0);
        }
        // The toolbar looks up "Cambiar" by name. createActions adds that action under the same
        // DISABLE_RENUMBERING condition, so the two stay consistent.
        if (!fpRegionData.getConfigBoolean("DISABLE_RENUMBERING"))
            toolBarAddAction("main", getDataActionById("main").actionCollectionFindByName("Cambiar"));
    }

    @Override
    public void createActions() {
        // Default actions are added only for installations that are not cloud managed; "Cambiar"
        // is independent of this.
        if (!cCore.INSTANCE.isCloudManaged()) {
            createDefaultActions("main", "main");
        }
        if (!fpRegionData.getConfigBoolean("DISABLE_RENUMBERING")) {
            // The theme element selects the white "cambio" icon or the dark "cambio_black" one;
            // the action is otherwise the same.
            if (cInterface.getBooleanElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"CommonActionBarWhiteIcons",""))
                addAction("main", 3, "Cambiar", cCommon.getLanguageString(R.string.CHANGE_SEQUENCE), pEnum.ToolBarAction.Custom, "main", "cambio").setTopBarForced(true);
            else
                addAction("main", 3, "Cambiar", cCommon.getLanguageString(R.string.CHANGE_SEQUENCE), pEnum.ToolBarAction.Custom, "main", "cambio_black").setTopBarForced(true);
        }
    }

    @Override
    public void createFilterBar() {

    }

    @Override
    public void createFooterBar() {

    }

    /**
     * Whatever the installation type, closing re-initialises the tax cache and clears the
     * receipt-kind cache, then returns true so closing is never blocked.
     */
    @Override
    public Boolean canClose() {
        if (pBasics.isEquals("1", fpConfigData.getConfig("CAJA", "TIPOINSTALACION"))) {
            cCacheTaxes.intializeCache();
            cPersistTiposTicket.clearFullTiposTicketCache();
        } else {
            cCacheTaxes.intializeCache();
            cPersistTiposTicket.clearFullTiposTicketCache();
        }
        return true;
    }

    @Override
    public void close() {
        // After the base close, the page's views are removed and the reference is dropped.
        super.close();
        if (this.pageView!=null) {
            this.pageView.removeAllViews();
            this.pageView.removeAllViewsInLayout();
            this.pageView = null;
        }
    }

    /**
     * Deletes are recorded with the tracker as ReceiptKind entries keyed by Codigo.
     */
    @Override
    public void trackDelete(String tableName, ContentValues values) {
        Trackers.Companion.addTrackerData(Entity.ReceiptKind, Kind.Delete, values.getAsString("Codigo"));
    }

    /**
     * Refuses the delete, with an alert, for protected codes or when cQuestions reports the kind
     * cannot be removed. Otherwise it returns true.
     */
    public fpGenericDataSource.OnBeforeDelete beforeDeleteListener = new fpGenericDataSource.OnBeforeDelete() {

        @Override
        public boolean onBeforeDelete(pCursor cursor, ContentValues values) {
            // The receipt kind with code "1" can never be deleted, in any region.
            String codConsumoEmpleados = "1";
            if (codConsumoEmpleados.equals(values.getAsString("Codigo"))) {
                MessageDialogs.showAlert(new fpGatewayMessage(context), pEnum.MessageKind.Alert, R.string.NO_SE_PUEDE_BORRAR_ESTE_TIPO_TICKET, "");
                return false;
            }
            // In Germany, the kind "GERMW" is protected as well.
            if (cCommon.IsRegionGermany()) {
                String GERMAN_RECEIPT_KIND = "GERMW";
                if (pBasics.isEquals(GERMAN_RECEIPT_KIND, values.getAsString("Codigo"))) {
                    MessageDialogs.showAlert(new fpGatewayMessage(context), pEnum.MessageKind.Alert, R.string.NO_SE_PUEDE_BORRAR_ESTE_TIPO_TICKET, "");
                    return false;
                }

            }
            // CanDeleteTipoTicket fills the holder with the reason, which becomes the alert text
            // when deletion is refused.
            cQuestions.Holder<String> info = new cQuestions.Holder<String>(null);
            if (!cQuestions.CanDeleteTipoTicket(values.getAsString("Codigo"), null, info)) {
                fpGatewayMessage msg = new fpGatewayMessage(context);
                msg.setKind(pEnum.MessageKind.Alert);
                msg.setMessage(info.value);
                msg.setExtendedInfo("");
                msg.RunNoModal();
                return false;
            }
            return true;
        }
    };

    /**
     * Handles the toolbar actions. Insert and Edit open ReceiptKindCard, and the "Cambiar" custom
     * action opens the counter card. The returned value is what the action framework receives
     * back.
     */
    public fpGenericDataAction.IActionExecuteListener ActionExecuteListener = new fpGenericDataAction.IActionExecuteListener() {

        @Override
        public boolean executeAction(fpAction action) {
            ReceiptKindCard rkd;
            switch (action.getToolBarAction()) {
                case Insert:
                    // The card opens only when TIPOINSTALACION is "1" or the region is Peru. In
                    // both cases Insert returns true.
                    if (pBasics.isEquals("1", fpConfigData.getConfig("CAJA", "TIPOINSTALACION")) || cCommon.IsRegionPeru()) {
                        rkd = new ReceiptKindCard(getWindowParent(), context);
                        rkd.setCardCaption(cCommon.getLanguageString(R.string.Insertar_TipoTicket));
                        rkd.setCardKind(pEnum.CardKind.Insert);
                        rkd.setCardParent(getWindowParent());
                        rkd.setDataSources(getDataSources());
                        rkd.createLayout("main");
                    }
                    return true;
                case Edit:
                    if (pBasics.isEquals("1", fpConfigData.getConfig("CAJA", "TIPOINSTALACION")) || cCommon.IsRegionPeru()) {
                        ReceiptKindCard rkd3 = new ReceiptKindCard(getWindowParent(), context);
                        rkd3.setCardPreCaption(cCommon.getLanguageString(R.string.Modificar_TipoTicket).toUpperCase());
                        // The edit caption combines the selected row's code and name, for example
                        // "3 - Invoice".
                        rkd3.setCardCaption(getDataSourceById("main").getCursor().getString("Codigo") + " - " + getDataSourceById("main").getCursor().getString("Nombre"));
                        rkd3.setCardKind(pEnum.CardKind.Edit);
                        rkd3.setCardParent(getWindowParent());
                        rkd3.setDataSources(getDataSources());
                        rkd3.createLayout("main");
                    }
                    return true;
                case Delete:
                    // Delete returns false when TIPOINSTALACION is "1" or the region is Peru, and
                    // true otherwise.
                    return !pBasics.isEquals("1", fpConfigData.getConfig("CAJA", "TIPOINSTALACION")) && !cCommon.IsRegionPeru();
                case Custom:
                    if (pBasics.isEquals("Cambiar", action.getCode())) {
                        // A cursor position below 0 means no row is selected, so an alert is shown
                        // instead of the counter card.
                        if (getDataSourceById("main").getCursor().getCursor().getPosition() >= 0) {
                            aNumeracion_CardCambiar xa = new aNumeracion_CardCambiar(getWindowParent(), context);
                            xa.setCardCaption(cCommon.getLanguageString(R.string.Cambiar_ultimo_numero_factura));
                            xa.setCardKind(pEnum.CardKind.Unbound);
                            xa.setCardParent(getWindowParent());
                            xa.setDataSources(getDataSources());
                            xa.createLayout("main");
                        } else
                            fpGenericCommon.INSTANCE.ShowMessage(pEnum.MessageKind.Alert, cCommon.getLanguageString(R.string.No_tiene_ningun_tipo_ticket_seleccionado_), "", context);
                        return true;
                    }
                    // Custom actions other than "Cambiar" also return true; only action kinds not
                    // listed here return false.
                    return true;
                default:
                    return false;
            }
        }
    };

//endregion

    @Override
    public void viewInitialized() {
        // After the base initialisation, the activity's action bar is built from the toolbars of
        // the current view.
        super.viewInitialized();
        ((cGenericActivity) activityForm).autoCreateActionBarElements(getDataToolBarsForView(currentId));
    }

    /**
     * Creates the page inside the parent, keeps its assistpagebody as the view root, and sets the
     * caption from the title resource.
     */
    public void instantiatePage(LinearLayout parentView, int titleRes) {
        pageView = createPage(parentView, titleRes);
        viewRoot = (RelativeLayout) pageView.findViewById(R.id.assistpagebody);
        setCardCaption(cCommon.getLanguageString(titleRes));
    }

}
