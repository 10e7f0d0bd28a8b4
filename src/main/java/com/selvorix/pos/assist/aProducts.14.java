package com.selvorix.pos.assist;

import android.content.ContentValues;
import android.content.Context;
import android.widget.LinearLayout;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCursor;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pImageDir;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.gateway.fpGatewayEditTabComponent;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.commons.persistence.cTranslations;
import com.selvorix.pos.commons.persistence.trackers.Entity;
import com.selvorix.pos.commons.persistence.trackers.Kind;
import com.selvorix.pos.commons.persistence.trackers.Trackers;
import com.selvorix.pos.licensemgr.cLicenseManager;
import java.util.ArrayList;

public class aProducts extends fpGenericData {
    public LinearLayout contentLayout;

    public cLicenseManager.LicenseKind licenseKind = null;

    public class aDepartments_Card extends fpGenericData {
        public fpGenericDataSource padSource;
        public ArrayList<ContentValues> translations = null;
        public ArrayList<ContentValues> padTranslations = null;
        protected fpGenericDataSource.OnAfterPost cFamilias_Card_OnAfterPost = new fpGenericDataSource.OnAfterPost() {
            @Override
            public void onAfterPost(pCursor cursor, ContentValues currentValues, ContentValues originalValues) {
                // Cached image files for this family code are deleted after every post so that
                // stale images are not shown once the record changes.
                pImageDir.DeleteImageFiles(pImageDir.ImageKind.Familia,currentValues.getAsString("Codigo"));
                String code;

                // Both translation lists come from viewInitialized(): they are loaded in Edit mode
                // and start empty otherwise, so they are not null here unless the multi-language
                // dialog replaced them.
                cTranslations.SaveAllTranslations("FAMI",currentValues.getAsString("Codigo"),translations);
                cTranslations.SaveAllTranslationsPad("FAMI",currentValues.getAsString("Codigo"),padTranslations);
                code = currentValues.getAsString("Codigo");

                // The pad row in tm_FamiliasPad is rewritten only when the code is non-empty,
                // because it is keyed by that code.
                if (pBasics.isNotNullAndEmpty(code)) TableToPadF(code);

                // The Ed_Nombre_Second editor is created only when there are exactly two
                // translation entries, so its value is read under the same condition. This runs
                // after SaveAllTranslations, so the inline second-language name overwrites
                // whatever the list held for language position 0.
                if (cTranslations.GetCount()==2) {
                    int trn = cTranslations.GetLanguageCodeAtPos(0);
                    String text = (String) getDataViewById("main").EditorCollectionFindByName("Ed_Nombre_Second").GetCurrentValue();
                    cTranslations.SetTranslationForClassCode("FAMI",currentValues.getAsString("Codigo"),trn,text);
                }
            }
        };

        /**
         * Edit/insert card for a family row of tm_Familias, keyed by Codigo. Pad data lives
         * separately in tm_FamiliasPad and is edited through the scratch table TMP_PADF.
         */
        public aDepartments_Card(Object CardKindVal, Context cx) {
            super(null);

            dataTable = "tm_Familias";
            keyFields.add("Codigo");
            this.context = cx;
            setWindowParent(CardKindVal);

            gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
            setHelpCaption("");
            setHelpMessage("");

            setCardScrolling(false);
            setCardHeight(350);
            setCardWidth(620);

            operationID = "main";
        }

        /**
         * Must run before PadFToTable() and before any editor binds to "padf" fields;
         * createFields() keeps that order.
         */
        public void CreateCustomTable() {
            CreateCustomTablePadF();
        }

        public void CreateCustomTablePadF() {
            try {
                padSource = getDataSourceById("padf");
                // The scratch table is dropped and recreated so each opening of the card starts
                // with no pad rows left from a previous family.
                padSource.setQuery("DROP TABLE [TMP_PADF]");
                padSource.executeSQL();
                padSource.setQuery("CREATE TABLE [TMP_PADF] (\n"+
                        "  [Codigo] nvarchar(50)\n"+
                        ", [Imagen] image\n"+
                        ", [Info] text);");
                padSource.executeSQL();
                // The "padf" data source now reads the scratch table, so the pad editors bind to
                // TMP_PADF rather than to tm_FamiliasPad directly.
                padSource.setQuery("SELECT * FROM TMP_PADF");
            } catch (Exception ee) {
                cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Error, ee.getMessage(),ee.getStackTrace());
            }
        }

        /**
         * Ed_Tab2 (the pad page) is enabled only when the license kind is not ONE and
         * isCoreAdvancedUpgrade() is true; in every other case it is disabled.
         */
        public void InitTabs() {
            if (cLicenseManager.getLicenseKind()== cLicenseManager.LicenseKind.ONE) {
                fpGatewayEditTabComponent editor = (fpGatewayEditTabComponent) getDataViewById("main").EditorCollectionFindByName("Ed_TabComponent").getComponentReference();
                editor.DisablePageByCodigo("Ed_Tab2", true);
            } else {
                if (cLicenseManager.isCoreAdvancedUpgrade()) {
                    fpGatewayEditTabComponent editor = (fpGatewayEditTabComponent) getDataViewById("main").EditorCollectionFindByName("Ed_TabComponent").getComponentReference();
                    editor.EnablePageByCodigo("Ed_Tab2", true);
                } else {
                    fpGatewayEditTabComponent editor = (fpGatewayEditTabComponent) getDataViewById("main").EditorCollectionFindByName("Ed_TabComponent").getComponentReference();
                    editor.DisablePageByCodigo("Ed_Tab2", true);
                }
            }
        }

        /**
         * Copies the stored pad rows for the current family into TMP_PADF. It leaves the "padf"
         * cursor either on its first row or in insert state, so the pad editors always have a row
         * to edit.
         */
        public void PadFToTable() {
            try {
                String clase = null;
                fpGenericDataSource ds1;

                // A position of -1 means the main cursor is on no row, as on an Insert card. Clase
                // then stays null and the query looks up the normalized null code.
                if (getDataSourceById("main").getCursor().getCursor().getPosition() > -1) {
                    clase = getDataSourceById("main").getCursor().getString("Codigo");
                }
                ds1 = new fpGenericDataSource(null);
                ds1.setConnectionId("main");
                ds1.setQuery("select * from tm_FamiliasPad where Codigo = '" + pBasics.Normalize(clase) + "'");
                ds1.activateDataConnection(false);
                pCursor cursor = ds1.getCursor();
                cursor.moveToFirst();
                while (!cursor.getCursor().isAfterLast()) {
                    ContentValues cv = new ContentValues();
                    cv.put("Codigo", cursor.getString("Codigo"));
                    cv.put("Imagen", cursor.getBlob("Imagen"));
                    cv.put("Info", cursor.getString("Info"));
                    padSource.insert("TMP_PADF", cv);
                    cursor.moveToNext();
                }
                getDataSourceById("padf").refreshCursor();
                // When no pad row exists yet, an insert is started so that Ed_Imagen_Pad and
                // Ed_Info_Pad still have a row to bind to.
                if (padSource.getCursor().getCount()<=0) {
                    getDataSourceById("padf").actionInsert();
                } else {
                    getDataSourceById("padf").getCursor().moveToFirst();
                }
                ds1.closeDataConnection();
                ds1.destroy();
            } catch (Exception ee) {
                cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Error, ee.getMessage(),ee.getStackTrace());
            }
        }

        /**
         * Replaces the pad row for the given code with the current pad editor values: it deletes
         * all rows for that code, then inserts exactly one. It returns false after showing the
         * error if any step throws.
         */
        public boolean TableToPadF(String clase) {
            try {
                String codigo;
                fpGenericDataSource ds1 = new fpGenericDataSource(null);
                ds1.setConnectionId("main");
                ds1.setQuery("select * from tm_FamiliasPad where Codigo = '" + pBasics.Normalize(clase) + "'");
                ds1.activateDataConnection(false);
                // Deleting before inserting keeps at most one tm_FamiliasPad row per Codigo.
                ds1.delete("tm_FamiliasPad", "Codigo=?", new String[]{pBasics.Normalize(clase)});
                ContentValues cv = new ContentValues();
                codigo = clase;
                cv.put("Codigo", codigo);
                // Values are taken from the editors rather than from TMP_PADF, so unposted pad
                // edits are saved too.
                cv.put("Imagen",(byte[]) getDataViewById("main").EditorCollectionFindByName("Ed_Imagen_Pad").GetCurrentValue());
                cv.put("Info",(String) getDataViewById("main").EditorCollectionFindByName("Ed_Info_Pad").GetCurrentValue());
                ds1.insert("tm_FamiliasPad",cv);
                ds1.closeDataConnection();
                ds1.destroy();
                return true;
            } catch (Exception ee) {
                cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Error, ee.getMessage(),ee.getStackTrace());
                return false;
            }
        }


        @Override
        public void createFields() {
            // The scratch table has to exist and be filled before the pad editors below look up
            // "padf" fields.
            CreateCustomTable();
            PadFToTable();
            // general edit
            addEditor("main", pEnum.EditorKindEnum.TabComponent, "Ed_TabComponent", null, 20, 80, -1, -1, "", null, null, 0);
            getDataViewById("main").EditorCollectionFindByName("Ed_TabComponent").setTabCaptionScroll(true);
            // The tab colour marks the mode: green for Edit and blue for Insert.
            if (this.getCardKind() == pEnum.CardKind.Edit) getDataViewById("main").EditorCollectionFindByName("Ed_TabComponent").setTabColorDominant(pEnum.ColorDominant.green);
            if (this.getCardKind() == pEnum.CardKind.Insert) getDataViewById("main").EditorCollectionFindByName("Ed_TabComponent").setTabColorDominant(pEnum.ColorDominant.blue);
            addEditor("main", pEnum.EditorKindEnum.TabPage, "Ed_Tab1", getDataViewById("main").EditorCollectionFindByName("Ed_TabComponent"), 20, 80, 300, 300, cCommon.getLanguageString(R.string.Datos_Basicos), null, null, 0);
            addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Codigo", getDataViewById("main").EditorCollectionFindByName("Ed_Tab1"), 20, 80, 100, 65, cCommon.getLanguageString(R.string.Codigo), getDataSourceById("main").fieldCollectionFindByName("Codigo"), "DM_CODIGO_20", 0);
            addEditor("main", pEnum.EditorKindEnum.Switch, "Ed_Visible", getDataViewById("main").EditorCollectionFindByName("Ed_Tab1"), 220, 80, 130, 65, cCommon.getLanguageString(R.string.Visible), getDataSourceById("main").fieldCollectionFindByName("Visible"), "DM_FAMILIAVISIBLE", 0);

            addEditor("main", pEnum.EditorKindEnum.Image, "Ed_Imagen", getDataViewById("main").EditorCollectionFindByName("Ed_Tab1"), 420, 120, 155, 150, cCommon.getLanguageString(R.string.Imagen), getDataSourceById("main").fieldCollectionFindByName("Imagen"), "DM_IMAGEN", 0).setImageRounded(true);

            addEditor("main", pEnum.EditorKindEnum.Image, "Ed_Image_First", getDataViewById("main").EditorCollectionFindByName("Ed_Tab1"), 20, 140, 55, 55, "", null, "DM_NOMBRE_60", 0).setImageRounded(true).setHideCaption(true).setHideFooter(true).setEditorReadOnly(true);

            if (pBasics.IsFullSize()) addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre", getDataViewById("main").EditorCollectionFindByName("Ed_Tab1"), 20, 140, 350, 65, cCommon.getLanguageString(R.string.Nombre), getDataSourceById("main").fieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 0);
            else addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre", getDataViewById("main").EditorCollectionFindByName("Ed_Tab1"), 20, 140, -1, 65, cCommon.getLanguageString(R.string.Nombre), getDataSourceById("main").fieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 0);

            // Exactly two translation entries give an inline second name field. More than two use
            // the multi-language dialog on Ed_Nombre instead.
            if (cTranslations.GetCount()==2) {
                addEditor("main", pEnum.EditorKindEnum.Image, "Ed_Image_Second", getDataViewById("main").EditorCollectionFindByName("Ed_Tab1"), 20, 141, 55, 55, "", null, "DM_NOMBRE_60", 0).setImageRounded(true).setHideCaption(true).setHideFooter(true).setEditorReadOnly(true);
                if (pBasics.IsFullSize()) addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre_Second", getDataViewById("main").EditorCollectionFindByName("Ed_Tab1"), 20, 141, 350, 65, cCommon.getLanguageString(R.string.Nombre), null, "DM_NOMBRE_60", 0);
                else addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre_Second", getDataViewById("main").EditorCollectionFindByName("Ed_Tab1"), 20, 141, -1, 65, cCommon.getLanguageString(R.string.Nombre), null, "DM_NOMBRE_60", 0);
            }
            // The image editor takes its tint from the family's Color field.
            getDataViewById("main").EditorCollectionFindByName("Ed_Imagen").setFieldColor(getDataSourceById("main").fieldCollectionFindByName("Color"));

            if (cTranslations.GetCount()>2) {
                getDataViewById("main").EditorCollectionFindByName("Ed_Nombre").setTextMultiLanguage(true);
                getDataViewById("main").EditorCollectionFindByName("Ed_Nombre").setOnControlLanguageClickListener(new fpEditor.OnEditorControlLanguageClickListener() {
                    @Override
                    public void onClick(Object view, fpEditor editorControl) {
                        // The dialog edits this card's translations list. Its result is applied
                        // only through the close listener.
                        final aMultiLanguage frm = new aMultiLanguage(getWindowParent(), getCardContext(aDepartments_Card.this));
                        frm.setCardCaption(cCommon.getLanguageString(R.string.Traducciones));
                        frm.setCardKind(pEnum.CardKind.Unbound);
                        frm.setCardParent(getWindowParent());
                        frm.CLASE = "FAMI";
                        frm.CODIGO = (String) getDataViewById("main").EditorCollectionFindByName("Ed_Codigo").GetCurrentValue();
                        frm.TEXTONATIVO = (String) getDataViewById("main").EditorCollectionFindByName("Ed_Nombre").GetCurrentValue();
                        frm.ENTITYNAME = (String) getDataViewById("main").EditorCollectionFindByName("Ed_Nombre").GetCurrentValue();
                        frm.TRANSLATION_VALUES = translations;
                        frm.setOnWindowCloseListener(new OnWindowCloseListener() {
                            @Override
                            public void listener(boolean okCancel) {
                                // On cancel, the list handed to the dialog is kept, so
                                // translations are never left null by closing the dialog.
                                if (okCancel) translations = frm.RESULT_TRANSLATION_VALUES;
                                else translations = frm.TRANSLATION_VALUES;
                            }
                        });
                        frm.createLayout("main");
                    }
                });
            }

            // pad edit
            addEditor("main", pEnum.EditorKindEnum.TabPage, "Ed_Tab2", getDataViewById("main").EditorCollectionFindByName("Ed_TabComponent"), 20, 80, 300, 300, cCommon.getLanguageString(R.string.Pad), null, null, 0);
            addEditor("main", pEnum.EditorKindEnum.Image, "Ed_Imagen_Pad", getDataViewById("main").EditorCollectionFindByName("Ed_Tab2"), 20, 10, 300, 300, cCommon.getLanguageString(R.string.Imagen), getDataSourceById("padf").fieldCollectionFindByName("Imagen"), "DM_IMAGEN", 0);
            addEditor("main", pEnum.EditorKindEnum.Image, "Ed_Language_Pad", getDataViewById("main").EditorCollectionFindByName("Ed_Tab2"), 20, 170, 55, 55, "", null, "DM_NOMBRE_60", 0).setImageRounded(true).setHideCaption(true).setHideFooter(true).setEditorReadOnly(true);
            addEditor("main", pEnum.EditorKindEnum.Memo, "Ed_Info_Pad", getDataViewById("main").EditorCollectionFindByName("Ed_Tab2"), 21, 170, -1, -2, cCommon.getLanguageString(R.string.Informacion), getDataSourceById("padf").fieldCollectionFindByName("Info"), "DM_MEMO",false,0);

            getDataViewById("main").EditorCollectionFindByName("Ed_Imagen_Pad").setImageSize(pEnum.imageSize.Big);
            // The pad info text uses the dialog whenever there is more than one translation entry.
            // This is a lower threshold than the name field, which needs more than two.
            if (cTranslations.GetCount()>1) {
                getDataViewById("main").EditorCollectionFindByName("Ed_Info_Pad").setTextMultiLanguage(true);
                getDataViewById("main").EditorCollectionFindByName("Ed_Info_Pad").setOnControlLanguageClickListener(new fpEditor.OnEditorControlLanguageClickListener() {
                    @Override
                    public void onClick(Object view, fpEditor editorControl) {
                        final aMultiLanguage frm = new aMultiLanguage(getWindowParent(), getPadCardContext(aDepartments_Card.this));
                        frm.setCardCaption(cCommon.getLanguageString(R.string.Traducciones));
                        frm.setCardKind(pEnum.CardKind.Unbound);
                        frm.setCardParent(getWindowParent());
                        frm.ISPAD = true;
                        frm.CLASE = "FAMI";
                        frm.CODIGO = (String) getDataViewById("main").EditorCollectionFindByName("Ed_Codigo").GetCurrentValue();
                        frm.TEXTONATIVO = (String) getDataViewById("main").EditorCollectionFindByName("Ed_Info_Pad").GetCurrentValue();
                        frm.ENTITYNAME = (String) getDataViewById("main").EditorCollectionFindByName("Ed_Nombre").GetCurrentValue();
                        // The dialog edits padTranslations, the list saved by
                        // SaveAllTranslationsPad after post, not the name translations.
                        frm.TRANSLATION_VALUES = padTranslations;
                        frm.setOnWindowCloseListener(new OnWindowCloseListener() {
                            @Override
                            public void listener(boolean okCancel) {
                                if (okCancel) padTranslations = frm.RESULT_TRANSLATION_VALUES;
                                else padTranslations = frm.TRANSLATION_VALUES;
                            }
                        });
                        frm.createLayout("main");
                    }
                });
            }
        }

        /**
         * Returns the same card context as getCardContext(); both exist so the two dialogs can be
         * given a context.
         */
        public static Context getPadCardContext(aDepartments_Card cCard_Familias_Card)  {
            return(cCard_Familias_Card.context);
        }

        public static Context getCardContext(aDepartments_Card cCard_Familias_Card)  {
            return(cCard_Familias_Card.context);
        }

        @Override
        public void createActions() {
        }

        @Override
        public void createFilterBar() {

        }

        @Override
        public void manuallyDestroyComponents() {
            // Paired with manuallyCreateComponents(). Removing the listener stops a destroyed card
            // from saving translations and pad data on later posts of "main".
            getDataSourceById("main").removeOnAfterPost(cFamilias_Card_OnAfterPost);
        }

        @Override
        public void manuallyCreateComponents() {
            getDataSourceById("main").addOnAfterPost(cFamilias_Card_OnAfterPost);
        }

        @Override
        public void createToolBar() {

        }

        @Override
        public void createFooterBar() {

        }

        /**
         * Inserts and edits are both recorded under the Department entity, keyed by Codigo.
         */
        @Override
        public void trackInsert(String dataConnectionId, ContentValues currentValues) {
            Trackers.Companion.addTrackerData(Entity.Department, Kind.Insert, currentValues.getAsString("Codigo"));
        }

        @Override
        public void trackEdit(String dataConnectionId, ContentValues currentValues) {
            Trackers.Companion.addTrackerData(Entity.Department, Kind.Edit, currentValues.getAsString("Codigo"));
        }


        @Override
        public void createDataConnection() {

        }

        @Override
        public void viewInitialized() {
            super.viewInitialized();

            // Flag images are shown only for the languages that have editors: the default flag
            // when there is at least one entry, and the position-0 flag beside the second name
            // when there are exactly two.
            int trn = cTranslations.GetCount();
            if (trn>=1) {
                getDataViewById("main").EditorCollectionFindByName("Ed_Image_First").SetCurrentValue(cTranslations.GetDefaultLanguageFlag());
            }
            if (trn==2) {
                getDataViewById("main").EditorCollectionFindByName("Ed_Image_Second").SetCurrentValue(cTranslations.GetLanguageFlagAtPos(0));
                // Only an Edit card has a stored code to read the existing second-language name
                // from. On Insert the field starts empty.
                if (this.getCardKind() == pEnum.CardKind.Edit) {
                    int language = cTranslations.GetLanguageCodeAtPos(0);
                    String text = cTranslations.GetTranslationForClassCode("FAMI", getDataSourceById("main").getCursor().getString("Codigo"),language);
                    getDataViewById("main").EditorCollectionFindByName("Ed_Nombre_Second").SetCurrentValue(text);
                }
            }
            getDataViewById("main").EditorCollectionFindByName("Ed_Language_Pad").SetCurrentValue(cTranslations.GetDefaultLanguageFlag());
            // Edit mode loads the stored translations for this code. Insert mode starts with empty
            // lists so that the after-post save receives non-null lists.
            if (this.getCardKind() == pEnum.CardKind.Edit) {
                translations = cTranslations.GetAllTranslations("FAMI",getDataSourceById("main").getCursor().getString("Codigo"));
                padTranslations = cTranslations.GetAllTranslationsPad("FAMI",getDataSourceById("main").getCursor().getString("Codigo"));
            } else {
                translations = new ArrayList<ContentValues>();
                padTranslations = new ArrayList<ContentValues>();
            }
            // Runs last, after super.viewInitialized(), so that the Ed_TabComponent editor exists
            // when its pages are enabled or disabled.
            InitTabs();
        }
    }

}
