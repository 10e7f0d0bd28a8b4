/*
 * Builds four key regions with ids 1 to 4, named "default", "mini", "line" and "header", and keeps
 * "mini" as the default keyboard name. The key set and grid sizes match cKeyboardDocumentAC call
 * for call. The differences are in which keys call enableDebouncedClick: Park1 does not here,
 * while the line region's Park2 and the header's inner Park2 do. Each region's cell count includes
 * the KeyFactory.createKey calls and nested addKey calls alongside the plain addKey calls. Adding
 * or removing any of them changes the count against setNumColumns and setNumRows.
 */
package com.selvorix.pos.components.keyboards;

import android.content.Context;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.components.fpKeyboardPanel;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;




public class cKeyboardDocumentIN extends cKeyboardDocument {

    public cKeyboardDocumentIN(Context ctx, String id) {
        super(ctx, id);

        // Declared without a value; each AddKeyRegion call below reassigns it, and every later
        // addKey or createKey receives the region it last held.
        KeyRegion g;

        g = AddKeyRegion(1, "default");  //numeric
        g.mVisorVisible = true;
        g.mTextoAdaptivo = false;
        // Twenty cells, five calls per group: 7 8 9 * Park1, then 4 5 6 % Empty, then 1 2 3 -
        // Descartar, then 0 . Del Enter Save.
        g.setNumColumns(5);
        g.setNumRows(4);
        g.addKey("7", "7", null, gsKeyboardPanelKeyButtonKindEnum.Key);
        g.addKey("8", "8", null, gsKeyboardPanelKeyButtonKindEnum.Key);
        g.addKey("9", "9", null, gsKeyboardPanelKeyButtonKindEnum.Key);
        g.addKey("*", "*", null, gsKeyboardPanelKeyButtonKindEnum.Key);

        // Park1 here has no enableDebouncedClick, unlike the matching key in cKeyboardDocumentAC.
        g.addKey("Park1", "", cCommon.getDrawable(R.drawable.kb_minimize), gsKeyboardPanelKeyButtonKindEnum.Custom).setButtonColor(pEnum.gsKeyboardPanelKeyButtonColorEnum.Blue).setReadableText(cCommon.getLanguageString("KB_MINIMIZE"));

        g.addKey("4", "4", null, gsKeyboardPanelKeyButtonKindEnum.Key);
        g.addKey("5", "5", null, gsKeyboardPanelKeyButtonKindEnum.Key);
        g.addKey("6", "6", null, gsKeyboardPanelKeyButtonKindEnum.Key);
        g.addKey("%", "%", null, gsKeyboardPanelKeyButtonKindEnum.Key);

        // Filler that keeps this group at five calls; without it, every later call would be one
        // out of step with the five columns.
        g.addKey("", "", null, gsKeyboardPanelKeyButtonKindEnum.Empty);

        g.addKey("1", "1", null, gsKeyboardPanelKeyButtonKindEnum.Key);
        g.addKey("2", "2", null, gsKeyboardPanelKeyButtonKindEnum.Key);
        g.addKey("3", "3", null, gsKeyboardPanelKeyButtonKindEnum.Key);
        g.addKey("-", "-", null, gsKeyboardPanelKeyButtonKindEnum.Key);

        // Called with g as its region; the returned definition only chains colour and readable
        // text and is then dropped.
        KeyFactory.createKey(R.drawable.kb_cross, g, "Descartar", "", gsKeyboardPanelKeyButtonKindEnum.Custom).setButtonColor(pEnum.gsKeyboardPanelKeyButtonColorEnum.Red).setReadableText(cCommon.getLanguageString("KB_DESCARTAR_DOCUMENTO"));

        g.addKey("0", "0", null, gsKeyboardPanelKeyButtonKindEnum.Key);
        g.addKey(".", ".", null, gsKeyboardPanelKeyButtonKindEnum.Key);
        g.addKey("Del", "Del", null, gsKeyboardPanelKeyButtonKindEnum.Delete);
        g.addKey("Enter", "Enter", null, gsKeyboardPanelKeyButtonKindEnum.Enter);

        // The numeric region's Save comes from createKey and is not debounced, whereas the Save
        // keys of the other regions are.
        KeyFactory.createKey(R.drawable.kb_finalizar, g, "Save", "", gsKeyboardPanelKeyButtonKindEnum.Custom).setButtonColor(pEnum.gsKeyboardPanelKeyButtonColorEnum.Green).setReadableText(cCommon.getLanguageString("KB_GUARDAR_DOCUMENTO"));

        //-----------------------------

        g = AddKeyRegion(2, "mini");

        // mVisorVisible is false for mini, line and header; only the numeric region shows it.
        g.mVisorVisible = false;
        g.mTextoAdaptivo = false;
        g.setNumColumns(5);
        g.setNumRows(1);
        // Park2 in this region gets KB_NUMERIC text and a plain kb_numeric drawable, not a
        // labelAndGetIcon result.
        g.addKey("Park2", "", cCommon.getDrawable(R.drawable.kb_numeric), gsKeyboardPanelKeyButtonKindEnum.Custom).setButtonColor(pEnum.gsKeyboardPanelKeyButtonColorEnum.Blue).setReadableText(cCommon.getLanguageString("KB_NUMERIC"));
        g.addKey("", "", null, gsKeyboardPanelKeyButtonKindEnum.Empty);
        g.addKey("", "", null, gsKeyboardPanelKeyButtonKindEnum.Empty);
        // Descartar is created inside Save's arguments, so it is added before Save and is the
        // fourth of the five calls. labelAndGetIcon turns it and kb_finalizar into Save's icon.
        g.addKey("Save", "", KeyLabeler.labelAndGetIcon("KB_DESCARTAR_DOCUMENTO", KeyFactory.createKey(R.drawable.kb_cross, g, "Descartar", "", gsKeyboardPanelKeyButtonKindEnum.Custom).setButtonColor(pEnum.gsKeyboardPanelKeyButtonColorEnum.Red), R.drawable.kb_finalizar), gsKeyboardPanelKeyButtonKindEnum.Custom).enableDebouncedClick().setButtonColor(pEnum.gsKeyboardPanelKeyButtonColorEnum.Green).setReadableText(cCommon.getLanguageString("KB_GUARDAR_DOCUMENTO"));
        //-----------------------------

        g = AddKeyRegion(3, "line");

        g.mVisorVisible = false;
        g.mTextoAdaptivo = false;
        // Ten cells, five calls per row: Plus, Minus, Delete, Empty and Precio, then Park2, Empty,
        // Empty, Descartar and Save.
        g.setNumColumns(5);
        g.setNumRows(2);
        g.addKey("Plus", "", cCommon.getDrawable(R.drawable.kb_plusline), gsKeyboardPanelKeyButtonKindEnum.Custom).buttonColor = pEnum.gsKeyboardPanelKeyButtonColorEnum.Blue;
        g.addKey("Minus", "", cCommon.getDrawable(R.drawable.kb_minusline), gsKeyboardPanelKeyButtonKindEnum.Custom).buttonColor = pEnum.gsKeyboardPanelKeyButtonColorEnum.Blue;
        g.addKey("Delete", "", cCommon.getDrawable(R.drawable.kb_delline), gsKeyboardPanelKeyButtonKindEnum.Custom).setButtonColor(pEnum.gsKeyboardPanelKeyButtonColorEnum.Red).setReadableText(cCommon.getLanguageString("KB_DELETE_LINE"));
        g.addKey("", "", null, gsKeyboardPanelKeyButtonKindEnum.Empty);

        // Kept in a variable because the Park2 call needs the same definition; creating it here
        // keeps it fifth in the first group.
        fpKeyboardPanel.KeyDefinition priceKey = KeyFactory.createKey(R.drawable.kb_changeprice, g, "Precio", "", gsKeyboardPanelKeyButtonKindEnum.Custom);
        // This Park2 chains enableDebouncedClick before its blue colour and its
        // KB_BACK_NUMERIC_KEYBOARD text.
        g.addKey("Park2", "", KeyLabeler.labelAndGetIcon("KB_CHANGEPRICE", priceKey.setButtonColor(pEnum.gsKeyboardPanelKeyButtonColorEnum.Orange), R.drawable.kb_numeric), gsKeyboardPanelKeyButtonKindEnum.Custom).enableDebouncedClick().setButtonColor(pEnum.gsKeyboardPanelKeyButtonColorEnum.Blue).setReadableText(cCommon.getLanguageString("KB_BACK_NUMERIC_KEYBOARD"));
        g.addKey("", "", null, gsKeyboardPanelKeyButtonKindEnum.Empty);
        g.addKey("", "", null, gsKeyboardPanelKeyButtonKindEnum.Empty);
        g.addKey("Save", "", KeyLabeler.labelAndGetIcon("KB_DESCARTAR_DOCUMENTO", KeyFactory.createKey(R.drawable.kb_cross, g, "Descartar", "", gsKeyboardPanelKeyButtonKindEnum.Custom).setButtonColor(pEnum.gsKeyboardPanelKeyButtonColorEnum.Red), R.drawable.kb_finalizar), gsKeyboardPanelKeyButtonKindEnum.Custom).enableDebouncedClick().setButtonColor(pEnum.gsKeyboardPanelKeyButtonColorEnum.Green).setReadableText(cCommon.getLanguageString("KB_GUARDAR_DOCUMENTO"));

        //-----------------------------

        g = AddKeyRegion(4, "header");

        g.mVisorVisible = false;
        g.mTextoAdaptivo = false;
        // One row of five: the nested Park2 first, then Fecha, Empty, the nested Descartar and
        // Save.
        g.setNumColumns(5);
        g.setNumRows(1);
        // The inner Park2 is built and debounced before Fecha exists. labelAndGetIcon takes it
        // with KB_BACK_NUMERIC_KEYBOARD and kb_fecha1 and returns Fecha's icon. Fecha is then
        // debounced, coloured orange and given KB_FECHA_DOCUMENTO text.
        g.addKey("Fecha","",KeyLabeler.labelAndGetIcon("KB_BACK_NUMERIC_KEYBOARD",g.addKey("Park2", "", cCommon.getDrawable(R.drawable.kb_numeric), gsKeyboardPanelKeyButtonKindEnum.Custom).enableDebouncedClick().setButtonColor(pEnum.gsKeyboardPanelKeyButtonColorEnum.Blue),R.drawable.kb_fecha1), gsKeyboardPanelKeyButtonKindEnum.Custom).enableDebouncedClick().setButtonColor(pEnum.gsKeyboardPanelKeyButtonColorEnum.Orange).setReadableText(cCommon.getLanguageString("KB_FECHA_DOCUMENTO"));
        g.addKey("", "", null, gsKeyboardPanelKeyButtonKindEnum.Empty);
        g.addKey("Save", "", KeyLabeler.labelAndGetIcon("KB_DESCARTAR_DOCUMENTO", KeyFactory.createKey(R.drawable.kb_cross, g, "Descartar", "", gsKeyboardPanelKeyButtonKindEnum.Custom).setButtonColor(pEnum.gsKeyboardPanelKeyButtonColorEnum.Red), R.drawable.kb_finalizar), gsKeyboardPanelKeyButtonKindEnum.Custom).enableDebouncedClick().setButtonColor(pEnum.gsKeyboardPanelKeyButtonColorEnum.Green).setReadableText(cCommon.getLanguageString("KB_GUARDAR_DOCUMENTO"));
    }

    /**
     * Returns the inherited value unchanged: "mini", the second region built above.
     */
    @Override
    public String getDefaultKeyboard() {
        return "mini";
    }

}
