/*
 * Builds a five-column document keyboard out of four named key regions: a numeric keypad with a
 * visor, a collapsed one-row bar, line-editing keys and document-header keys. All of it happens in
 * the constructor, which sets each region's flags and grid size and then appends keys in slot
 * order, left to right and row by row. Counting each KeyFactory.createKey call on the region as
 * one slot, every region's keys exactly fill its rows times five columns. Java evaluates arguments
 * before the call, so a key built inside another addKey's arguments is added first and takes the
 * earlier slot. getDefaultKeyboard returns the name of region 2.
 */
package com.selvorix.pos.components.keyboards;

import android.content.Context;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.components.fpKeyboardPanel;
import com.selvorix.base.components.fpKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;




public class cKeyboardDocumentPC extends cKeyboardDocument {

    /**
     * Returns the same string that AddKeyRegion(2, ...) uses as the collapsed bar's name, so the
     * two must be changed together.
     */
    @Override
    public String getDefaultKeyboard() {
        return "mini";
    }

    /**
     * super must run first. The regions are then added in id order 1 to 4, and each region's visor
     * flag, text flag and grid size are set before its first key is appended.
     */
    public cKeyboardDocumentPC(Context context, String name) {
        super(context, name);

        // Full numeric keypad
        fpKeyboardPanel.KeyRegion oKeyRegion = AddKeyRegion(1, "default");
        // Only this full keypad sets mVisorVisible to true; the other three regions set it to
        // false.
        oKeyRegion.mVisorVisible = true;
        oKeyRegion.mTextoAdaptivo = false;
        // 5 x 4 gives 20 slots. Each row is four typed keys plus a fifth-column key: Park1, an
        // Empty filler, the Descartar key or the Save key.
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
        // The Empty filler takes the fifth column of row two, so that "1" starts row three.
        oKeyRegion.addKey("","",null,gsKeyboardPanelKeyButtonKindEnum.Empty);
        oKeyRegion.addKey("1","1",null,gsKeyboardPanelKeyButtonKindEnum.Key);
        oKeyRegion.addKey("2","2",null,gsKeyboardPanelKeyButtonKindEnum.Key);
        oKeyRegion.addKey("3","3",null,gsKeyboardPanelKeyButtonKindEnum.Key);
        oKeyRegion.addKey("-","-",null,gsKeyboardPanelKeyButtonKindEnum.Key);
        // This createKey call fills the fifth column of row three. Its returned key is only styled
        // and is not kept.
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
        // Five slots in one row: Park2, two Empty fillers, then Descartar and Save.
        oKeyRegion.setNumRows(1);
        oKeyRegion.addKey("Park2","",cCommon.getDrawable(R.drawable.kb_numeric),gsKeyboardPanelKeyButtonKindEnum.Custom).setButtonColor(pEnum.gsKeyboardPanelKeyButtonColorEnum.Blue).setReadableText(cCommon.getLanguageString("KB_NUMERIC"));
        oKeyRegion.addKey("","",null,gsKeyboardPanelKeyButtonKindEnum.Empty);
        // After this filler comes the fourth slot. The Descartar key built inside Save's argument
        // list is created before Save's own addKey runs, so Descartar lands in column four and
        // Save in column five.
        oKeyRegion.addKey("","",null,gsKeyboardPanelKeyButtonKindEnum.Empty);
        // KeyLabeler.labelAndGetIcon labels the given key with the language text and returns the drawable of the next key
        oKeyRegion.addKey("Save",
                "",
                KeyLabeler.labelAndGetIcon("KB_DESCARTAR_DOCUMENTO", KeyFactory.createKey(R.drawable.kb_cross, oKeyRegion, "Descartar", "",gsKeyboardPanelKeyButtonKindEnum.Custom).
                setButtonColor(pEnum.gsKeyboardPanelKeyButtonColorEnum.Red), R.drawable.kb_finalizar),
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
        // two fillers, Descartar and Save, with the last two nested as in the mini bar.
        oKeyRegion.setNumRows(2);
        // These two chains end in a direct assignment to buttonColor instead of setButtonColor, so
        // no readable text is set for Plus or Minus here.
        oKeyRegion.addKey("Plus","",cCommon.getDrawable(R.drawable.kb_plusline),gsKeyboardPanelKeyButtonKindEnum.Custom).buttonColor = pEnum.gsKeyboardPanelKeyButtonColorEnum.Blue;
        oKeyRegion.addKey("Minus","",cCommon.getDrawable(R.drawable.kb_minusline),gsKeyboardPanelKeyButtonKindEnum.Custom).buttonColor = pEnum.gsKeyboardPanelKeyButtonColorEnum.Blue;
        oKeyRegion.addKey("Delete","",cCommon.getDrawable(R.drawable.kb_delline),gsKeyboardPanelKeyButtonKindEnum.Custom).setButtonColor(pEnum.gsKeyboardPanelKeyButtonColorEnum.Red).setReadableText(cCommon.getLanguageString("KB_DELETE_LINE"));
        oKeyRegion.addKey("","",null,gsKeyboardPanelKeyButtonKindEnum.Empty);
        // The price key is placed here through createKey, so it sits in the fifth column of row
        // one. It is kept in oPriceKey so KeyLabeler.labelAndGetIcon can label it.
        fpKeyboardPanel.KeyDefinition oPriceKey = KeyFactory.createKey(R.drawable.kb_changeprice, oKeyRegion, "Precio", "",gsKeyboardPanelKeyButtonKindEnum.Custom).
                setButtonColor(pEnum.gsKeyboardPanelKeyButtonColorEnum.Orange);
        // Opens row two. Its icon is whatever labelAndGetIcon returns when given the price key
        // together with KB_CHANGEPRICE. In every such call in this file, the language key names
        // the key passed in beside it.
        oKeyRegion.addKey("Park2","",
                KeyLabeler.labelAndGetIcon("KB_CHANGEPRICE", oPriceKey, R.drawable.kb_numeric),
                gsKeyboardPanelKeyButtonKindEnum.Custom).
                setButtonColor(pEnum.gsKeyboardPanelKeyButtonColorEnum.Blue).
                setReadableText(cCommon.getLanguageString("KB_BACK_NUMERIC_KEYBOARD"));
        oKeyRegion.addKey("","",null,gsKeyboardPanelKeyButtonKindEnum.Empty);
        oKeyRegion.addKey("","",null,gsKeyboardPanelKeyButtonKindEnum.Empty);
        // The same Descartar and Save pair as the mini bar closes row two, filling slots nine and
        // ten.
        oKeyRegion.addKey("Save",
                "",
                KeyLabeler.labelAndGetIcon("KB_DESCARTAR_DOCUMENTO", KeyFactory.createKey(R.drawable.kb_cross, oKeyRegion, "Descartar", "",gsKeyboardPanelKeyButtonKindEnum.Custom).
                setButtonColor(pEnum.gsKeyboardPanelKeyButtonColorEnum.Red), R.drawable.kb_finalizar),
                gsKeyboardPanelKeyButtonKindEnum.Custom)
                .enableDebouncedClick().
                setButtonColor(pEnum.gsKeyboardPanelKeyButtonColorEnum.Green).setReadableText(cCommon.getLanguageString("KB_GUARDAR_DOCUMENTO"))
                ;

        // Document header keys
        oKeyRegion = AddKeyRegion(4, "header");
        oKeyRegion.mVisorVisible = false;
        oKeyRegion.mTextoAdaptivo = false;
        oKeyRegion.setNumColumns(5);
        // One row: Park2 (nested inside Fecha's arguments, so it is added first), Fecha, a filler,
        // Descartar and Save.
        oKeyRegion.setNumRows(1);
        // Park2 gets KB_BACK_NUMERIC_KEYBOARD through the labelAndGetIcon call, while Fecha gets
        // KB_FECHA_DOCUMENTO directly through setReadableText.
        oKeyRegion.addKey("Fecha",
                "",
                KeyLabeler.labelAndGetIcon("KB_BACK_NUMERIC_KEYBOARD",
                oKeyRegion.addKey("Park2","",cCommon.getDrawable(R.drawable.kb_numeric),gsKeyboardPanelKeyButtonKindEnum.Custom).setButtonColor(pEnum.gsKeyboardPanelKeyButtonColorEnum.Blue),
                R.drawable.kb_fecha1),
                gsKeyboardPanelKeyButtonKindEnum.Custom).
                setButtonColor(pEnum.gsKeyboardPanelKeyButtonColorEnum.Orange).setReadableText(cCommon.getLanguageString("KB_FECHA_DOCUMENTO"))
                ;
        oKeyRegion.addKey("","",null,gsKeyboardPanelKeyButtonKindEnum.Empty);
        // Here Descartar is built by a nested addKey that takes its drawable from
        // cCommon.getDrawable, not by KeyFactory.createKey. Both return a key that setButtonColor
        // chains on, and it is still added before Save.
        oKeyRegion.addKey(
                "Save",
                "",
                KeyLabeler.labelAndGetIcon(
                        "KB_DESCARTAR_DOCUMENTO",
                        oKeyRegion.addKey("Descartar", "",cCommon.getDrawable(R.drawable.kb_cross), gsKeyboardPanelKeyButtonKindEnum.Custom)
                                        .setButtonColor(pEnum.gsKeyboardPanelKeyButtonColorEnum.Red),
                        R.drawable.kb_finalizar),
                gsKeyboardPanelKeyButtonKindEnum.Custom)
                .
                        setButtonColor(pEnum.gsKeyboardPanelKeyButtonColorEnum.Green).setReadableText(cCommon.getLanguageString("KB_GUARDAR_DOCUMENTO"))
                ;
    }
}
