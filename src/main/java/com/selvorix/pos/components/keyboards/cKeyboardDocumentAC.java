/*
 * Builds four key regions for an AC document panel: a 5x4 numeric "default" region with the visor,
 * and one-row "mini", two-row "line" and one-row "header" regions without it. Keys come from plain
 * g.addKey calls and from KeyFactory.createKey calls that receive the current region. Some of
 * those calls are nested in another key's arguments, which Java runs before the outer addKey. In
 * each smaller region the last call adds a green Save key whose icon comes from
 * KeyLabeler.labelAndGetIcon, fed with a freshly created red Descartar key.
 */
package com.selvorix.pos.components.keyboards;

import android.content.Context;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.components.fpKeyboardPanel;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;




public class cKeyboardDocumentAC extends cKeyboardDocument {

    public cKeyboardDocumentAC(Context ctx, String id) {
        super(ctx, id);

        // Region ids run 1 to 4 in creation order; getDefaultKeyboard refers to the name given
        // here, not to the id.
        KeyRegion g = AddKeyRegion(1, "default");  //numeric
        // Only this numeric region sets mVisorVisible true; the other three set it false.
        g.mVisorVisible = true;
        g.mTextoAdaptivo = false;
        // Twenty cells: eighteen addKey calls plus the two KeyFactory.createKey calls below, which
        // take g, make twenty, five per group.
        g.setNumColumns(5);
        g.setNumRows(4);
        g.addKey("7", "7", null, gsKeyboardPanelKeyButtonKindEnum.Key);
        g.addKey("8", "8", null, gsKeyboardPanelKeyButtonKindEnum.Key);
        g.addKey("9", "9", null, gsKeyboardPanelKeyButtonKindEnum.Key);
        g.addKey("*", "*", null, gsKeyboardPanelKeyButtonKindEnum.Key);

        g.addKey("Park1", "", cCommon.getDrawable(R.drawable.kb_minimize), gsKeyboardPanelKeyButtonKindEnum.Custom).enableDebouncedClick().setButtonColor(pEnum.gsKeyboardPanelKeyButtonColorEnum.Blue).setReadableText(cCommon.getLanguageString("KB_MINIMIZE"));

        g.addKey("4", "4", null, gsKeyboardPanelKeyButtonKindEnum.Key);
        g.addKey("5", "5", null, gsKeyboardPanelKeyButtonKindEnum.Key);
        g.addKey("6", "6", null, gsKeyboardPanelKeyButtonKindEnum.Key);
        g.addKey("%", "%", null, gsKeyboardPanelKeyButtonKindEnum.Key);

        // Filler that keeps this second group at five calls, matching setNumColumns(5).
        g.addKey("", "", null, gsKeyboardPanelKeyButtonKindEnum.Empty);

        g.addKey("1", "1", null, gsKeyboardPanelKeyButtonKindEnum.Key);
        g.addKey("2", "2", null, gsKeyboardPanelKeyButtonKindEnum.Key);
        g.addKey("3", "3", null, gsKeyboardPanelKeyButtonKindEnum.Key);
        g.addKey("-", "-", null, gsKeyboardPanelKeyButtonKindEnum.Key);

        // The returned definition is used only to chain colour and readable text and is not
        // stored; the count of twenty relies on this call supplying the fifth key of the third
        // group.
        KeyFactory.createKey(R.drawable.kb_cross, g, "Descartar", "", gsKeyboardPanelKeyButtonKindEnum.Custom).setButtonColor(pEnum.gsKeyboardPanelKeyButtonColorEnum.Red).setReadableText(cCommon.getLanguageString("KB_DESCARTAR_DOCUMENTO"));

        g.addKey("0", "0", null, gsKeyboardPanelKeyButtonKindEnum.Key);
        g.addKey(".", ".", null, gsKeyboardPanelKeyButtonKindEnum.Key);
        g.addKey("Del", "Del", null, gsKeyboardPanelKeyButtonKindEnum.Delete);
        g.addKey("Enter", "Enter", null, gsKeyboardPanelKeyButtonKindEnum.Enter);

        // This Save comes from createKey with no enableDebouncedClick, unlike the addKey-built
        // Save keys in the other three regions.
        KeyFactory.createKey(R.drawable.kb_finalizar, g, "Save", "", gsKeyboardPanelKeyButtonKindEnum.Custom).setButtonColor(pEnum.gsKeyboardPanelKeyButtonColorEnum.Green).setReadableText(cCommon.getLanguageString("KB_GUARDAR_DOCUMENTO"));

        //-----------------------------

        g = AddKeyRegion(2, "mini");

        g.mVisorVisible = false;
        g.mTextoAdaptivo = false;
        // Five cells: Park2, two Empty fillers, then the nested Descartar and the Save key.
        g.setNumColumns(5);
        g.setNumRows(1);
        g.addKey("Park2", "", cCommon.getDrawable(R.drawable.kb_numeric), gsKeyboardPanelKeyButtonKindEnum.Custom).setButtonColor(pEnum.gsKeyboardPanelKeyButtonColorEnum.Blue).setReadableText(cCommon.getLanguageString("KB_NUMERIC"));
        g.addKey("", "", null, gsKeyboardPanelKeyButtonKindEnum.Empty);
        g.addKey("", "", null, gsKeyboardPanelKeyButtonKindEnum.Empty);
        // Argument evaluation order matters. The red Descartar key is created first, then
        // labelAndGetIcon receives it with KB_DESCARTAR_DOCUMENTO and kb_finalizar. Its result
        // fills the icon slot that cCommon.getDrawable fills elsewhere, and Save's own readable
        // text is KB_GUARDAR_DOCUMENTO.
        g.addKey("Save", "", KeyLabeler.labelAndGetIcon("KB_DESCARTAR_DOCUMENTO", KeyFactory.createKey(R.drawable.kb_cross, g, "Descartar", "", gsKeyboardPanelKeyButtonKindEnum.Custom).setButtonColor(pEnum.gsKeyboardPanelKeyButtonColorEnum.Red), R.drawable.kb_finalizar), gsKeyboardPanelKeyButtonKindEnum.Custom).enableDebouncedClick().setButtonColor(pEnum.gsKeyboardPanelKeyButtonColorEnum.Green).setReadableText(cCommon.getLanguageString("KB_GUARDAR_DOCUMENTO"));
        //-----------------------------

        g = AddKeyRegion(3, "line");

        g.mVisorVisible = false;
        g.mTextoAdaptivo = false;
        // Ten cells: Plus, Minus, Delete, Empty and Precio make the first five; Park2, two Empty,
        // the nested Descartar and Save make the second five.
        g.setNumColumns(5);
        g.setNumRows(2);
        // Plus and Minus assign buttonColor directly, which ends the expression; Delete below uses
        // setButtonColor so that setReadableText can follow.
        g.addKey("Plus", "", cCommon.getDrawable(R.drawable.kb_plusline), gsKeyboardPanelKeyButtonKindEnum.Custom).buttonColor = pEnum.gsKeyboardPanelKeyButtonColorEnum.Blue;
        g.addKey("Minus", "", cCommon.getDrawable(R.drawable.kb_minusline), gsKeyboardPanelKeyButtonKindEnum.Custom).buttonColor = pEnum.gsKeyboardPanelKeyButtonColorEnum.Blue;
        g.addKey("Delete", "", cCommon.getDrawable(R.drawable.kb_delline), gsKeyboardPanelKeyButtonKindEnum.Custom).setButtonColor(pEnum.gsKeyboardPanelKeyButtonColorEnum.Red).setReadableText(cCommon.getLanguageString("KB_DELETE_LINE"));
        g.addKey("", "", null, gsKeyboardPanelKeyButtonKindEnum.Empty);

        // Created as its own statement, after the first four calls and before Park2, so it is the
        // fifth call of the first group; its orange colour is applied later, inside the Park2
        // arguments.
        fpKeyboardPanel.KeyDefinition priceKey = KeyFactory.createKey(R.drawable.kb_changeprice, g, "Precio", "", gsKeyboardPanelKeyButtonKindEnum.Custom);
        // This Park2 gets its icon from labelAndGetIcon on the orange Precio definition with
        // KB_CHANGEPRICE and kb_numeric. Its readable text is KB_BACK_NUMERIC_KEYBOARD rather than
        // the mini region's KB_NUMERIC, and it does not call enableDebouncedClick.
        g.addKey("Park2", "", KeyLabeler.labelAndGetIcon("KB_CHANGEPRICE", priceKey.setButtonColor(pEnum.gsKeyboardPanelKeyButtonColorEnum.Orange), R.drawable.kb_numeric), gsKeyboardPanelKeyButtonKindEnum.Custom).setButtonColor(pEnum.gsKeyboardPanelKeyButtonColorEnum.Blue).setReadableText(cCommon.getLanguageString("KB_BACK_NUMERIC_KEYBOARD"));
        g.addKey("", "", null, gsKeyboardPanelKeyButtonKindEnum.Empty);
        g.addKey("", "", null, gsKeyboardPanelKeyButtonKindEnum.Empty);
        g.addKey("Save", "", KeyLabeler.labelAndGetIcon("KB_DESCARTAR_DOCUMENTO", KeyFactory.createKey(R.drawable.kb_cross, g, "Descartar", "", gsKeyboardPanelKeyButtonKindEnum.Custom).setButtonColor(pEnum.gsKeyboardPanelKeyButtonColorEnum.Red), R.drawable.kb_finalizar), gsKeyboardPanelKeyButtonKindEnum.Custom).enableDebouncedClick().setButtonColor(pEnum.gsKeyboardPanelKeyButtonColorEnum.Green).setReadableText(cCommon.getLanguageString("KB_GUARDAR_DOCUMENTO"));

        //-----------------------------

        g = AddKeyRegion(4, "header");

        // One row of five columns. Keys added inside KeyLabeler.labelAndGetIcon arguments are also placed, so
        // this row holds more keys than the visible addKey calls.
        g.mVisorVisible = false;
        g.mTextoAdaptivo = false;
        // Five cells: the inner Park2, Fecha, one Empty, the nested Descartar and Save.
        g.setNumColumns(5);
        g.setNumRows(1);
        // The inner g.addKey for Park2 runs before the outer Fecha addKey, so Park2 comes first.
        // That Park2 definition goes to labelAndGetIcon with KB_BACK_NUMERIC_KEYBOARD and
        // kb_fecha1 to produce Fecha's icon.
        g.addKey("Fecha","",KeyLabeler.labelAndGetIcon("KB_BACK_NUMERIC_KEYBOARD",g.addKey("Park2", "", cCommon.getDrawable(R.drawable.kb_numeric), gsKeyboardPanelKeyButtonKindEnum.Custom).setButtonColor(pEnum.gsKeyboardPanelKeyButtonColorEnum.Blue),R.drawable.kb_fecha1), gsKeyboardPanelKeyButtonKindEnum.Custom).enableDebouncedClick().setButtonColor(pEnum.gsKeyboardPanelKeyButtonColorEnum.Orange).setReadableText(cCommon.getLanguageString("KB_FECHA_DOCUMENTO"));
        g.addKey("", "", null, gsKeyboardPanelKeyButtonKindEnum.Empty);
        g.addKey("Save", "", KeyLabeler.labelAndGetIcon("KB_DESCARTAR_DOCUMENTO", KeyFactory.createKey(R.drawable.kb_cross, g, "Descartar", "", gsKeyboardPanelKeyButtonKindEnum.Custom).setButtonColor(pEnum.gsKeyboardPanelKeyButtonColorEnum.Red), R.drawable.kb_finalizar), gsKeyboardPanelKeyButtonKindEnum.Custom).enableDebouncedClick().setButtonColor(pEnum.gsKeyboardPanelKeyButtonColorEnum.Green).setReadableText(cCommon.getLanguageString("KB_GUARDAR_DOCUMENTO"));
    }

    /**
     * Returns the same "mini" as cKeyboardDocument, naming the region added second here rather
     * than the numeric "default" one.
     */
    @Override
    public String getDefaultKeyboard() {
        return "mini";
    }

}
