/*
 * Builds a one-row, four-column bar of four debounced payment keys: Park, Descartar, FastCash and
 * Cash. getDefaultKeyboard reports "mini".
 */
package com.selvorix.pos.components.keyboards;

import android.content.Context;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.components.fpKeyboardPanel;
import com.selvorix.pos.cCommon;



public class cKeyboardSaleEcr extends fpKeyboardPanel {

    public cKeyboardSaleEcr(Context context, String defKeyboard) {
        this(context, defKeyboard, false);
    }
    @Override
    public String getDefaultKeyboard() {
        return "mini";
    }

    public cKeyboardSaleEcr(Context context, String defKeyboard, boolean isMiniKeyboard) {
        super(context,defKeyboard);

        KeyRegion region = AddKeyRegion(1,"default");

        region.mVisorVisible = false;
        region.mTextoAdaptivo = false;
        region.setNumColumns(4);
        region.setNumRows(1);

        // Adds Park, Descartar and FastCash in that order
        region.addKey("FastCash","", KeyLabeler.labelAndGetIcon("KB_DESCARTAR",region.addKey("Descartar","", KeyLabeler.labelAndGetIcon("KB_PARK",region.addKey("Park","", cCommon.getDrawable(com.selvorix.pos.R.drawable.kb_park), gsKeyboardPanelKeyButtonKindEnum.Custom).enableDebouncedClick().setButtonColor(pEnum.gsKeyboardPanelKeyButtonColorEnum.Blue),com.selvorix.pos.R.drawable.kb_cross),gsKeyboardPanelKeyButtonKindEnum.Custom).enableDebouncedClick().setButtonColor(pEnum.gsKeyboardPanelKeyButtonColorEnum.Red),com.selvorix.pos.R.drawable.kb_fastcash),gsKeyboardPanelKeyButtonKindEnum.Custom, pEnum.gsKeyboardPanelKeyButtonColorEnum.Green, 1).enableDebouncedClick().setReadableText(cCommon.getLanguageString("KB_FASTCASH")).enabled = true;
        // Cash is the fourth key added and fills the last of the four columns.
        region.addKey("Cash","", cCommon.getDrawable(com.selvorix.pos.R.drawable.kb_cobrar),gsKeyboardPanelKeyButtonKindEnum.Custom, pEnum.gsKeyboardPanelKeyButtonColorEnum.Green).enableDebouncedClick().setReadableText(cCommon.getLanguageString("KB_CASH")).enabled = true;
    }
}
