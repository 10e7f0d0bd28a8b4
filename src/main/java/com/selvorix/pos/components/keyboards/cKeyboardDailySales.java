/*
 * Builds one numeric key region named "default" for a daily-sales panel, choosing its layout from
 * pBasics.IsFullSize() when the panel is constructed. Both branches register the same region id
 * and name, and the same digit, decimal-point and red Del keys. Only the grid size differs, and
 * only the non-full-size branch adds a green Finalizar action key. All keys exist once the
 * constructor returns, and getDefaultKeyboard names that single region.
 */
package com.selvorix.pos.components.keyboards;

import android.content.Context;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.components.fpKeyboardPanel;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;

public class cKeyboardDailySales extends fpKeyboardPanel {
    public cKeyboardDailySales(Context ctx, String id) {
        super(ctx, id);
        KeyRegion region = null;
        // Full-size layout: a 3x4 grid of twelve cells, filled exactly by the twelve addKey calls
        // below, with no Empty padding and no Finalizar key.
        if (pBasics.IsFullSize()) {
            region = AddKeyRegion(1, "default");  //numeric
            region.mVisorVisible = true;
            region.mTextoAdaptivo = false;
            region.setNumColumns(3);
            region.setNumRows(4);
            // Digits are added in the order 7-8-9, 4-5-6, 1-2-3, which matches a calculator keypad
            // when cells fill in call order.
            region.addKey("7", "7", null, gsKeyboardPanelKeyButtonKindEnum.Key);
            region.addKey("8", "8", null, gsKeyboardPanelKeyButtonKindEnum.Key);
            region.addKey("9", "9", null, gsKeyboardPanelKeyButtonKindEnum.Key);
            region.addKey("4", "4", null, gsKeyboardPanelKeyButtonKindEnum.Key);
            region.addKey("5", "5", null, gsKeyboardPanelKeyButtonKindEnum.Key);
            region.addKey("6", "6", null, gsKeyboardPanelKeyButtonKindEnum.Key);
            region.addKey("1", "1", null, gsKeyboardPanelKeyButtonKindEnum.Key);
            region.addKey("2", "2", null, gsKeyboardPanelKeyButtonKindEnum.Key);
            region.addKey("3", "3", null, gsKeyboardPanelKeyButtonKindEnum.Key);

            region.addKey("0", "0", null, gsKeyboardPanelKeyButtonKindEnum.Key);
            region.addKey(".", ".", null, gsKeyboardPanelKeyButtonKindEnum.Key);
            // Delete kind rather than Key; the colour is set through the buttonColor field
            // directly, which ends the expression, so nothing can be chained after it.
            region.addKey("Del", "Del", null, gsKeyboardPanelKeyButtonKindEnum.Delete).buttonColor = pEnum.gsKeyboardPanelKeyButtonColorEnum.Red;
        }
        else {
            region = AddKeyRegion(1, "default");  //numeric
            region.mVisorVisible = true;
            region.mTextoAdaptivo = false;
            // Compact layout: a 4x4 grid of sixteen cells, filled by twelve keys plus three Empty
            // entries and the Finalizar key.
            region.setNumColumns(4);
            region.setNumRows(4);
            region.addKey("7", "7", null, gsKeyboardPanelKeyButtonKindEnum.Key);
            region.addKey("8", "8", null, gsKeyboardPanelKeyButtonKindEnum.Key);
            region.addKey("9", "9", null, gsKeyboardPanelKeyButtonKindEnum.Key);

            // Each digit triple is followed by one Empty entry, so every group of four calls
            // matches the four columns and Finalizar is the sixteenth call, the last of the final
            // group.
            region.addKey("", "", null, gsKeyboardPanelKeyButtonKindEnum.Empty);


            region.addKey("4", "4", null, gsKeyboardPanelKeyButtonKindEnum.Key);
            region.addKey("5", "5", null, gsKeyboardPanelKeyButtonKindEnum.Key);
            region.addKey("6", "6", null, gsKeyboardPanelKeyButtonKindEnum.Key);

            region.addKey("", "", null, gsKeyboardPanelKeyButtonKindEnum.Empty);

            region.addKey("1", "1", null, gsKeyboardPanelKeyButtonKindEnum.Key);
            region.addKey("2", "2", null, gsKeyboardPanelKeyButtonKindEnum.Key);
            region.addKey("3", "3", null, gsKeyboardPanelKeyButtonKindEnum.Key);

            region.addKey("", "", null, gsKeyboardPanelKeyButtonKindEnum.Empty);

            region.addKey("0", "0", null, gsKeyboardPanelKeyButtonKindEnum.Key);
            region.addKey(".", ".", null, gsKeyboardPanelKeyButtonKindEnum.Key);
            region.addKey("Del", "Del", null, gsKeyboardPanelKeyButtonKindEnum.Delete).buttonColor = pEnum.gsKeyboardPanelKeyButtonColorEnum.Red;

            // Custom key with empty text, shown by the kb_finalizar drawable; each setter returns
            // the key definition, which lets debouncing, green colour and the localized
            // KB_FINALIZE readable text be chained.
            region.addKey("Finalizar", "", cCommon.getDrawable(R.drawable.kb_finalizar), gsKeyboardPanelKeyButtonKindEnum.Custom).enableDebouncedClick().setButtonColor(pEnum.gsKeyboardPanelKeyButtonColorEnum.Green).setReadableText(cCommon.getLanguageString("KB_FINALIZE"));
        }
    }

    /**
     * Returns the name passed to AddKeyRegion in both constructor branches, so it names whichever
     * layout was built.
     */
    @Override
    public String getDefaultKeyboard() {
        return "default";
    }

}
