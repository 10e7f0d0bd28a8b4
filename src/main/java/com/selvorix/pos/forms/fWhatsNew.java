package com.selvorix.pos.forms;

import android.content.Context;
import android.content.SharedPreferences;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pPragma;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.gateway.fpGatewayEditWeb;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cMainObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class fWhatsNew extends fpGenericData {
    public interface OnWhatsNewCloseListener {
        void WhatsNewClose(Object sender);
    }

    /**
     * Optional; the OK handler calls it only when set, and only after the dialog has been
     * dismissed.
     */
    public OnWhatsNewCloseListener onWhatsNewCloseListener = null;

    public fWhatsNew() {
        super((Object)null);

        this.setDialogKind(pEnum.fposDialogKind.WhatsNew);
        this.setCaption(cCommon.getLanguageString(R.string.WhatsNewCaption).toUpperCase());
    }

    @Override
    public void createFilterBar() {
    }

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
    public void createFooterBar() {
        this.addFooter("main", pEnum.EditorKindEnum.Button, "BTOK", null, 0, 0,-2,-2, cCommon.getLanguageString(R.string.Aceptar), null, null);
        this.getDataFooterByIdNoCreate("main").EditorCollectionFindByName("BTOK").setOnControlClickListener(new fpEditor.OnEditorControlClickListener() {
            @Override
            public void onClick(Object sender, fpEditor editor) {
                // Stores the current build under VERSION in the languagedef preferences; commit
                // writes synchronously, so the value is saved before the dialog closes and before
                // the listener runs.
                SharedPreferences settings = cMainObject.INSTANCE.getContext().getSharedPreferences("languagedef", Context.MODE_PRIVATE);
                SharedPreferences.Editor settingsEditor = settings.edit();
                settingsEditor.putInt("VERSION", cCommon.GetBuild());
                settingsEditor.commit();
                fWhatsNew.this.gatewayDialog.Dismiss();
                if (onWhatsNewCloseListener!=null) onWhatsNewCloseListener.WhatsNewClose(this);
            }
        });
        this.getDataFooterByIdNoCreate("main").EditorCollectionFindByName("BTOK").setWebClass("UNBOUND_OK");
    }

    @Override
    public void createFields() {
        // The web editor fills the main view; its content is set later in viewInitialized, not
        // from the empty default text here.
        this.addEditor("main", pEnum.EditorKindEnum.Web, "Help", null, 0, 0,-1,-1, "", null, null, 0);

        this.getDataViewById("main").EditorCollectionFindByName("Help").setWebClass("WhatsNew");

    }

    @Override
    public void viewInitialized() {
        // Relies on createFields having added the Help editor; a read failure is only printed and
        // leaves the view without text.
        try {
            ((fpGatewayEditWeb) this.getDataViewById("main").EditorCollectionFindByName("Help").getComponentReference()).SetValue(this.loadWhatsNewHtml());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private String loadWhatsNewHtml() throws IOException {
        int currentLocale = cCommon.GetIdioma();
        String pragmaSuffix = getPragmaSuffix();
        String languageSuffix = getLanguageSuffix(currentLocale);
        String text = "";

        String newFile = "whatsnew" + pragmaSuffix + languageSuffix + ".html";
        InputStream is = null;
        try{
            is = openAsset(newFile);
        }catch (Exception e){
        }

        // Any failure to open, not only a missing file, falls through to the fallback name; if
        // that also fails, the view gets an empty string.
        if (is == null) {
            newFile = "whatsnew" + languageSuffix + ".html";

            try{
                is = openAsset(newFile);
            }catch (Exception e){
            }
            if (is == null) return "";
        }

        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));

        String line;
        while ((line = reader.readLine()) != null) {
            // Each line is rejoined with CRLF, whatever line endings the asset used.
            text+=line+"\r\n";
        }

        if ((psCommon.currentPragma.pragmaKind== pPragma.PragmaKindEnum.kiosk_market)||(psCommon.currentPragma.pragmaKind== pPragma.PragmaKindEnum.kiosk_beta)) {
            if (text!=null) text = text.replace("SelvoRix","FactoryKIOSK");
        }

        text = pBasics.debrandString(text, cMainObject.INSTANCE.getCurrentPragma(), cCommon.GetRegion());

        return text;
    }

    public final String getPragmaSuffix() {
        cMainObject instance = cMainObject.INSTANCE;

        // When pBasics.isNotNullAndEmpty accepts the prefix, it is returned with a leading
        // underscore; otherwise the suffix is empty and only the language suffix is used.
        if (pBasics.isNotNullAndEmpty(instance.getCurrentPragma().whatsNewPrefix))
            return "_" + instance.getCurrentPragma().whatsNewPrefix;

        return "";
    }

    public final String getLanguageSuffix(int currentLocale) {
        // Maps the value from cCommon.GetIdioma to an asset suffix; several values share _es or
        // _en, and any unlisted value falls back to _en.
        switch (currentLocale) {
            case 0:
                return ("_es");
            case 1:
                return ("_ca");
            case 2:
            case 3:
                return ("_es");
            case 4:
                return ("_en");
            case 5:
                return ("_fr");
            case 18:
                return ("_en");
            case 19:
                return ("_es");
        }

        return ("_en");
    }

    /**
     * Opens the file from the application's assets; this throws IOException when the file cannot
     * be opened.
     */
    public final InputStream openAsset(String file) throws IOException {
        return cMainObject.INSTANCE.getContext().getAssets().open(file);
    }

    public void setOnWhatsNewCloseListener(OnWhatsNewCloseListener listener) {
        this.onWhatsNewCloseListener = listener;
    }
}
