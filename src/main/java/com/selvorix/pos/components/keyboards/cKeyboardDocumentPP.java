/*
 * Builds a five-column document keyboard with four named regions: a numeric keypad with a visor, a
 * collapsed bar, line-editing keys and header keys. Each of them holds a Generar key next to
 * Descartar and Save. The constructor does all the work: it sets each region's flags and grid
 * size, then appends keys in slot order. Nested key builds run before the enclosing addKey. The
 * reused local oKey carries the key just added into the next key's labelAndGetIcon call, whose
 * result becomes that next key's icon. getDefaultKeyboard returns the name of region 2.
 */
package com.selvorix.pos.components.keyboards;

import android.content.Context;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.components.fpKeyboardPanel;
import com.selvorix.base.components.fpKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;




public class cKeyboardDocumentPP extends cKeyboardDocument {

    /**
     * Must stay equal to the name given to region 2 by AddKeyRegion(2, "mini").
     */
    @Override
    public String getDefaultKeyboard() {
        return "mini";
    }

    /**
     * super runs first. Regions 1 to 4 are then added in order, each configured before its first
     * key, with keys listed in grid order.
     */
    public cKeyboardDocumentPP(Context context, String name) {
        super(context, name);

        // Full numeric keypad
        fpKeyboardPanel.KeyRegion oKeyRegion = AddKeyRegion(1, "default");
        oKeyRegion.mVisorVisible = true;
        oKeyRegion.mTextoAdaptivo = false;
        // 20 slots. Here row two ends with Generar rather than a filler, so the fifth column
        // reads, top to bottom, Park1, Generar, Descartar and Save.
        oKeyRegion.setNumColumns(5);
        oKeyRegion.setNumRows(4);
        oKeyRegion.addKey("7","7",null,gsKeyboardPanelKeyButtonKindEnum.Key);
        oKeyRegion.addKey("8","8",null,gsKeyboardPanelKeyButtonKindEnum.Key);
        oKeyRegion.addKey("9","9",null,gsKeyboardPanelKeyButtonKindEnum.Key);
        oKeyRegion.addKey("*","*",null,gsKeyboardPanelKeyButtonKindEnum.Key);
        oKeyRegion.addKey("Park1","", cCommon.getDrawable(R.drawable.kb_minimize),gsKeyboardPanelKeyButtonKindEnum.Custom).
                setButtonColor(pEnum.gsKeyboardPanelKeyButtonColorEnum.Blue).setReadableText(cCommon.getLanguageString("KB_MINIMIZE"));
        oKeyRegion.addKey("4","4",null,gsKeyboardPanelKeyButtonKindEnum.Key);
        oKeyRegion.addKey("5","5",null,gsKeyboardPanelKeyButtonKindEnum.Key);
        oKeyRegion.addKey("6","6",null,gsKeyboardPanelKeyButtonKindEnum.Key);
        oKeyRegion.addKey("%","%",null,gsKeyboardPanelKeyButtonKindEnum.Key);
        // This createKey call fills the fifth column of row two. The returned key is styled and
        // given KB_GENERAR_DOCUMENTO but is not kept.
        KeyFactory.createKey(R.drawable.kb_generar, oKeyRegion, "Generar", "",gsKeyboardPanelKeyButtonKindEnum.Custom).
                setButtonColor(pEnum.gsKeyboardPanelKeyButtonColorEnum.Blue).setReadableText(cCommon.getLanguageString("KB_GENERAR_DOCUMENTO"));
        oKeyRegion.addKey("1","1",null,gsKeyboardPanelKeyButtonKindEnum.Key);
        oKeyRegion.addKey("2","2",null,gsKeyboardPanelKeyButtonKindEnum.Key);
        oKeyRegion.addKey("3","3",null,gsKeyboardPanelKeyButtonKindEnum.Key);
        oKeyRegion.addKey("-","-",null,gsKeyboardPanelKeyButtonKindEnum.Key);
        KeyFactory.createKey(R.drawable.kb_cross, oKeyRegion, "Descartar", "",gsKeyboardPanelKeyButtonKindEnum.Custom).
                setButtonColor(pEnum.gsKeyboardPanelKeyButtonColorEnum.Red).setReadableText(cCommon.getLanguageString("KB_DESCARTAR_DOCUMENTO"));
        oKeyRegion.addKey("0","0",null,gsKeyboardPanelKeyButtonKindEnum.Key);
        oKeyRegion.addKey(".",".",null,gsKeyboardPanelKeyButtonKindEnum.Key);
        oKeyRegion.addKey("Del","Del",null, gsKeyboardPanelKeyButtonKindEnum.Delete);
        oKeyRegion.addKey("Enter","Enter",null, gsKeyboardPanelKeyButtonKindEnum.Enter);
        KeyFactory.createKey(R.drawable.kb_finalizar, oKeyRegion, "Save", "",gsKeyboardPanelKeyButtonKindEnum.Custom).
                setButtonColor(pEnum.gsKeyboardPanelKeyButtonColorEnum.Green).setReadableText(cCommon.getLanguageString("KB_GUARDAR_DOCUMENTO"));

        // Collapsed bar
        oKeyRegion = AddKeyRegion(2, "mini");
        oKeyRegion.mVisorVisible = false;
        oKeyRegion.mTextoAdaptivo = false;
        oKeyRegion.setNumColumns(5);
        // Five slots: Park2, one filler, Generar, Descartar and Save. The extra Generar key leaves
        // room for only a single filler.
        oKeyRegion.setNumRows(1);
        oKeyRegion.addKey("Park2","",cCommon.getDrawable(R.drawable.kb_numeric),gsKeyboardPanelKeyButtonKindEnum.Custom).setButtonColor(pEnum.gsKeyboardPanelKeyButtonColorEnum.Blue).setReadableText(cCommon.getLanguageString("KB_NUMERIC"));
        // Generar is built inside Descartar's arguments, so it is created first and takes slot
        // three, and Descartar takes slot four. oKey then holds Descartar, not Generar.
        oKeyRegion.addKey("","",null,gsKeyboardPanelKeyButtonKindEnum.Empty);
        // KeyLabeler.labelAndGetIcon labels the given key with the language text and returns the drawable of the next key
        fpKeyboardPanel.KeyDefinition oKey = oKeyRegion.addKey(
                "Descartar",
                "",
                KeyLabeler.labelAndGetIcon("KB_GENERAR_DOCUMENTO", KeyFactory.createKey(R.drawable.kb_generar, oKeyRegion, "Generar", "",gsKeyboardPanelKeyButtonKindEnum.Custom).
                                setButtonColor(pEnum.gsKeyboardPanelKeyButtonColorEnum.Blue), R.drawable.kb_cross),
                gsKeyboardPanelKeyButtonKindEnum.Custom)
                .enableDebouncedClick().
                        setButtonColor(pEnum.gsKeyboardPanelKeyButtonColorEnum.Red);
        // Passing oKey pairs Descartar with KB_DESCARTAR_DOCUMENTO while Save takes slot five; no
        // key in this region is appended after Save.
        oKeyRegion.addKey("Save",
                "",
                KeyLabeler.labelAndGetIcon("KB_DESCARTAR_DOCUMENTO", oKey, R.drawable.kb_finalizar),
                gsKeyboardPanelKeyButtonKindEnum.Custom)
                .enableDebouncedClick().
                        setButtonColor(pEnum.gsKeyboardPanelKeyButtonColorEnum.Green).setReadableText(cCommon.getLanguageString("KB_GUARDAR_DOCUMENTO"))
                ;

        // Line editing keys
        oKeyRegion = AddKeyRegion(3, "line");
        oKeyRegion.mVisorVisible = false;
        oKeyRegion.mTextoAdaptivo = false;
        oKeyRegion.setNumColumns(5);
        // Ten slots. Row one is Plus, Minus, Delete, a filler and the price key. Row two is Park2,
        // a filler, Generar, Descartar and Save.
        oKeyRegion.setNumRows(2);
        // These two chains assign buttonColor directly, so no readable text is set for Plus or
        // Minus here.
        oKeyRegion.addKey("Plus","",cCommon.getDrawable(R.drawable.kb_plusline),gsKeyboardPanelKeyButtonKindEnum.Custom).buttonColor = pEnum.gsKeyboardPanelKeyButtonColorEnum.Blue;
        oKeyRegion.addKey("Minus","",cCommon.getDrawable(R.drawable.kb_minusline),gsKeyboardPanelKeyButtonKindEnum.Custom).buttonColor = pEnum.gsKeyboardPanelKeyButtonColorEnum.Blue;
        oKeyRegion.addKey("Delete","",cCommon.getDrawable(R.drawable.kb_delline),gsKeyboardPanelKeyButtonKindEnum.Custom).setButtonColor(pEnum.gsKeyboardPanelKeyButtonColorEnum.Red).setReadableText(cCommon.getLanguageString("KB_DELETE_LINE"));
        oKeyRegion.addKey("","",null,gsKeyboardPanelKeyButtonKindEnum.Empty);
        // oKey is reassigned to the price key, which fills the fifth column of row one; the
        // Descartar value it held from the mini bar is not read again.
        oKey = KeyFactory.createKey(R.drawable.kb_changeprice, oKeyRegion, "Precio", "",gsKeyboardPanelKeyButtonKindEnum.Custom).
                setButtonColor(pEnum.gsKeyboardPanelKeyButtonColorEnum.Orange);
        // Opens row two, taking its icon from labelAndGetIcon applied to the price key and
        // KB_CHANGEPRICE.
        oKeyRegion.addKey("Park2","",
                KeyLabeler.labelAndGetIcon("KB_CHANGEPRICE", oKey, R.drawable.kb_numeric),
                gsKeyboardPanelKeyButtonKindEnum.Custom).
                setButtonColor(pEnum.gsKeyboardPanelKeyButtonColorEnum.Blue).
                setReadableText(cCommon.getLanguageString("KB_BACK_NUMERIC_KEYBOARD"));
        // A single filler, then Generar, Descartar and Save close row two using the same nesting
        // and oKey hand-off as the mini bar.
        oKeyRegion.addKey("","",null,gsKeyboardPanelKeyButtonKindEnum.Empty);
        oKey = oKeyRegion.addKey(
                "Descartar",
                "",
                KeyLabeler.labelAndGetIcon("KB_GENERAR_DOCUMENTO", KeyFactory.createKey(R.drawable.kb_generar, oKeyRegion, "Generar", "",gsKeyboardPanelKeyButtonKindEnum.Custom).
                                setButtonColor(pEnum.gsKeyboardPanelKeyButtonColorEnum.Blue), R.drawable.kb_cross),
                gsKeyboardPanelKeyButtonKindEnum.Custom)
                .enableDebouncedClick().
                        setButtonColor(pEnum.gsKeyboardPanelKeyButtonColorEnum.Red);
        oKeyRegion.addKey("Save",
                "",
                KeyLabeler.labelAndGetIcon("KB_DESCARTAR_DOCUMENTO", oKey, R.drawable.kb_finalizar),
                gsKeyboardPanelKeyButtonKindEnum.Custom)
                .enableDebouncedClick().
                        setButtonColor(pEnum.gsKeyboardPanelKeyButtonColorEnum.Green).setReadableText(cCommon.getLanguageString("KB_GUARDAR_DOCUMENTO"))
        ;

        // Document header keys
        oKeyRegion = AddKeyRegion(4, "header");
        oKeyRegion.mVisorVisible = false;
        oKeyRegion.mTextoAdaptivo = false;
        oKeyRegion.setNumColumns(5);
        // One row with no filler: Park2, Fecha, Generar, Descartar and Save.
        oKeyRegion.setNumRows(1);
        // Park2 is added inside Fecha's arguments, so it takes slot one and Fecha slot two. Fecha
        // is stored in oKey for the next call.
        oKey = oKeyRegion.addKey("Fecha",
                "",
                KeyLabeler.labelAndGetIcon("KB_BACK_NUMERIC_KEYBOARD",
                        oKeyRegion.addKey("Park2","",cCommon.getDrawable(R.drawable.kb_numeric),gsKeyboardPanelKeyButtonKindEnum.Custom).setButtonColor(pEnum.gsKeyboardPanelKeyButtonColorEnum.Blue),
                        R.drawable.kb_fecha1),
                gsKeyboardPanelKeyButtonKindEnum.Custom)
                .enableDebouncedClick().
                setButtonColor(pEnum.gsKeyboardPanelKeyButtonColorEnum.Orange);
        // Each step passes oKey to labelAndGetIcon with the language key naming it (Fecha with
        // KB_FECHA_DOCUMENTO, Generar with KB_GENERAR_DOCUMENTO, Descartar with
        // KB_DESCARTAR_DOCUMENTO), then replaces oKey with the key just added. Reordering these
        // statements would pair text and keys differently.
        oKey = oKeyRegion.addKey("Generar",
                "",
                KeyLabeler.labelAndGetIcon("KB_FECHA_DOCUMENTO", oKey, R.drawable.kb_generar),
                gsKeyboardPanelKeyButtonKindEnum.Custom)
                .enableDebouncedClick().
                        setButtonColor(pEnum.gsKeyboardPanelKeyButtonColorEnum.Blue);
        oKey = oKeyRegion.addKey("Descartar",
                "",
                KeyLabeler.labelAndGetIcon("KB_GENERAR_DOCUMENTO", oKey, R.drawable.kb_cross),
                gsKeyboardPanelKeyButtonKindEnum.Custom)
                .enableDebouncedClick().
                        setButtonColor(pEnum.gsKeyboardPanelKeyButtonColorEnum.Red);
        // Save is the only key in this region given text through setReadableText. Park2, Fecha,
        // Generar and Descartar are named only by the language keys passed beside them to
        // labelAndGetIcon.
        oKeyRegion.addKey("Save",
                "",
                KeyLabeler.labelAndGetIcon("KB_DESCARTAR_DOCUMENTO", oKey, R.drawable.kb_finalizar),
                gsKeyboardPanelKeyButtonKindEnum.Custom)
                .enableDebouncedClick().
                        setButtonColor(pEnum.gsKeyboardPanelKeyButtonColorEnum.Green).setReadableText(cCommon.getLanguageString("KB_GUARDAR_DOCUMENTO"))
        ;
    }
}
