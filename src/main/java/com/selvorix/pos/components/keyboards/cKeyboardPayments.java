/*
 * Builds the payment keypad as up to three named key regions, each a grid whose cells take keys in
 * the order they are added. On a full-size screen the constructor adds only a 3×4 numeric pad and
 * returns. Otherwise it adds a 4×4 numeric pad with action keys in the last column, then two 4×4
 * action regions, "actions" and "actionsnoprt". Those two regions share one layout and differ in
 * the Print key's colour, text and icon and in which keys use debounced clicks. getDefaultKeyboard
 * reports "default", the name of region 1.
 */
package com.selvorix.pos.components.keyboards;

import android.content.Context;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.components.fpKeyboardPanel;
import com.selvorix.pos.cCommon;




public class cKeyboardPayments extends fpKeyboardPanel {

    /**
     * Each region's columns × rows equals the number of keys added to it: 12 on full-size screens
     * and 16 otherwise. Empty keys pad the unused cells.
     */
    public cKeyboardPayments(Context context, String defKeyboard) {
        super(context,defKeyboard);

        KeyRegion region;

        // Full-size screens get a plain 3-column pad: 7 8 9, 4 5 6, 1 2 3, then 0, the decimal
        // point and Del, which is twelve keys for twelve cells.
        if (pBasics.IsFullSize()) {
            region = AddKeyRegion(1, "default");
            region.mVisorVisible = true;
            region.mTextoAdaptivo = false;
            region.setNumColumns(3);
            region.setNumRows(4);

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
            // addKey returns the new key, so its buttonColor field can be assigned in the same
            // statement. Del is the only Delete-kind key in this pad.
            region.addKey("Del", "Del", null, gsKeyboardPanelKeyButtonKindEnum.Delete).buttonColor = pEnum.gsKeyboardPanelKeyButtonColorEnum.Red;
            // This early return skips the "actions" and "actionsnoprt" regions below, so a
            // full-size panel holds only the default region.
            return;
        } else {
            region = AddKeyRegion(1, "default");
            region.mVisorVisible = true;
            region.mTextoAdaptivo = false;
            // The fourth column holds the action keys. Counting the KeyFactory keys in statement
            // order, the rows are 7 8 9 Alternate1, 4 5 6 Dividir, 1 2 3 Proforma, and 0 . Del
            // Finalizar, which is sixteen keys for the 4×4 grid.
            region.setNumColumns(4);
            region.setNumRows(4);

            region.addKey("7", "7", null, gsKeyboardPanelKeyButtonKindEnum.Key);
            region.addKey("8", "8", null, gsKeyboardPanelKeyButtonKindEnum.Key);
            region.addKey("9", "9", null, gsKeyboardPanelKeyButtonKindEnum.Key);

            // Custom keys here have an empty label and show a drawable instead. setReadableText
            // gives this one the KB_CHANGE_KEYBOARD language string.
            region.addKey("Alternate1", "", cCommon.getDrawable(com.selvorix.pos.R.drawable.kb_numeric), gsKeyboardPanelKeyButtonKindEnum.Custom)
                    .setButtonColor(pEnum.gsKeyboardPanelKeyButtonColorEnum.Blue)
                    .setReadableText(cCommon.getLanguageString("KB_CHANGE_KEYBOARD"));

            region.addKey("4", "4", null, gsKeyboardPanelKeyButtonKindEnum.Key);
            region.addKey("5", "5", null, gsKeyboardPanelKeyButtonKindEnum.Key);
            region.addKey("6", "6", null, gsKeyboardPanelKeyButtonKindEnum.Key);

            region.addKey("Dividir", "", cCommon.getDrawable(com.selvorix.pos.R.drawable.kb_dividir), gsKeyboardPanelKeyButtonKindEnum.Custom)
                    .setReadableText(cCommon.getLanguageString("KB_DIVIDIR_COMENSALES"));
            region.addKey("1", "1", null, gsKeyboardPanelKeyButtonKindEnum.Key);
            region.addKey("2", "2", null, gsKeyboardPanelKeyButtonKindEnum.Key);
            region.addKey("3", "3", null, gsKeyboardPanelKeyButtonKindEnum.Key);
            // Proforma and Finalizar go through KeyFactory.createKey rather than
            // region.addKey. Their place in the row depends on the order of these statements.
            KeyFactory.createKey(com.selvorix.pos.R.drawable.kb_proforma,region,"Proforma","",gsKeyboardPanelKeyButtonKindEnum.Custom).setButtonColor(pEnum.gsKeyboardPanelKeyButtonColorEnum.Blue)
                    .setReadableText(cCommon.getLanguageString("KB_PROFORMA"));

            region.addKey("0", "0", null, gsKeyboardPanelKeyButtonKindEnum.Key);
            region.addKey(".", ".", null, gsKeyboardPanelKeyButtonKindEnum.Key);

            region.addKey("Del", "Del", null, gsKeyboardPanelKeyButtonKindEnum.Delete).buttonColor = pEnum.gsKeyboardPanelKeyButtonColorEnum.Red;

            KeyFactory.createKey(com.selvorix.pos.R.drawable.kb_finalizar,region,"Finalizar","",gsKeyboardPanelKeyButtonKindEnum.Custom).setButtonColor(pEnum.gsKeyboardPanelKeyButtonColorEnum.Green)
                    .setReadableText(cCommon.getLanguageString("KB_FINALIZE_RECEIPT"));

        }
        // Region 2 is reached only on compact screens. In creation order its sixteen cells are
        // Empty ×3, Alternate2, Empty ×4, Customer, Discount, Empty, then Proforma, Fraccionar,
        // Drawer, Print and Finalizar.
        region = AddKeyRegion(2, "actions");
        region.mVisorVisible = true;
        region.mTextoAdaptivo = false;
        region.setNumColumns(4);
        region.setNumRows(4);

        region.addKey("", "", null, gsKeyboardPanelKeyButtonKindEnum.Empty);
        region.addKey("", "", null, gsKeyboardPanelKeyButtonKindEnum.Empty);
        region.addKey("", "", null, gsKeyboardPanelKeyButtonKindEnum.Empty);

        region.addKey("Alternate2", "", cCommon.getDrawable(com.selvorix.pos.R.drawable.kb_numeric), gsKeyboardPanelKeyButtonKindEnum.Custom)
                .setButtonColor(pEnum.gsKeyboardPanelKeyButtonColorEnum.Blue)
                .setReadableText(cCommon.getLanguageString("KB_CHANGE_KEYBOARD"));

        region.addKey("", "", null, gsKeyboardPanelKeyButtonKindEnum.Empty);
        region.addKey("", "", null, gsKeyboardPanelKeyButtonKindEnum.Empty);
        region.addKey("", "", null, gsKeyboardPanelKeyButtonKindEnum.Empty);
        region.addKey("", "", null, gsKeyboardPanelKeyButtonKindEnum.Empty);
        // Java evaluates arguments before the call, so the Customer key is created first. It is
        // passed with KB_CUSTOMER to KeyLabeler.labelAndGetIcon, and the value returned becomes
        // Discount's icon. Splitting this into separate statements must keep Customer ahead of
        // Discount to preserve the cell order.
        region.addKey("Discount", "", KeyLabeler.labelAndGetIcon("KB_CUSTOMER",KeyFactory.createKey(com.selvorix.pos.R.drawable.kb_customer,region,"Customer","",gsKeyboardPanelKeyButtonKindEnum.Custom),com.selvorix.pos.R.drawable.kb_discount),gsKeyboardPanelKeyButtonKindEnum.Custom).enableDebouncedClick()
                .setReadableText(cCommon.getLanguageString("KB_DISCOUNT"));
        region.addKey("", "", null, gsKeyboardPanelKeyButtonKindEnum.Empty);

        // The nesting runs inside out. Proforma (blue) is created first, and each labelAndGetIcon
        // call takes the key just made plus the next key's drawable. Fraccionar, Drawer, Print
        // (green, KB_PRINT_ACTIVE, kb_prton) and Finalizar follow in that order. Fraccionar,
        // Drawer and Finalizar get debounced clicks; Print does not.
        region.addKey("Finalizar","", KeyLabeler.labelAndGetIcon("KB_PRINT_ACTIVE",region.addKey("Print","", KeyLabeler.labelAndGetIcon("KB_DRAWER",region.addKey("Drawer","", KeyLabeler.labelAndGetIcon("KB_SPLITRECEIPT",region.addKey("Fraccionar","",KeyLabeler.labelAndGetIcon("KB_PROFORMA",KeyFactory.createKey(com.selvorix.pos.R.drawable.kb_proforma,region,"Proforma","",gsKeyboardPanelKeyButtonKindEnum.Custom).setButtonColor(pEnum.gsKeyboardPanelKeyButtonColorEnum.Blue),com.selvorix.pos.R.drawable.kb_fraccionar),gsKeyboardPanelKeyButtonKindEnum.Custom).enableDebouncedClick(),com.selvorix.pos.R.drawable.kb_drawer),gsKeyboardPanelKeyButtonKindEnum.Custom).enableDebouncedClick(),com.selvorix.pos.R.drawable.kb_prton),gsKeyboardPanelKeyButtonKindEnum.Custom).setButtonColor(pEnum.gsKeyboardPanelKeyButtonColorEnum.Green),com.selvorix.pos.R.drawable.kb_finalizar),gsKeyboardPanelKeyButtonKindEnum.Custom).enableDebouncedClick().setButtonColor(pEnum.gsKeyboardPanelKeyButtonColorEnum.Green)
                .setReadableText(cCommon.getLanguageString("KB_FINALIZE_RECEIPT"));

        // Same sixteen-cell layout as region 2, with three differences. Customer and Proforma are
        // added by addKey with cCommon.getDrawable instead of KeyFactory. Print is red with
        // KB_PRINT_INACTIVE and kb_prtoff. No key calls enableDebouncedClick.
        region = AddKeyRegion(3, "actionsnoprt");
        region.mVisorVisible = true;
        region.mTextoAdaptivo = false;
        region.setNumColumns(4);
        region.setNumRows(4);

        region.addKey("", "", null, gsKeyboardPanelKeyButtonKindEnum.Empty);
        region.addKey("", "", null, gsKeyboardPanelKeyButtonKindEnum.Empty);
        region.addKey("", "", null, gsKeyboardPanelKeyButtonKindEnum.Empty);
        region.addKey("Alternate2", "", cCommon.getDrawable(com.selvorix.pos.R.drawable.kb_numeric), gsKeyboardPanelKeyButtonKindEnum.Custom)
                .setButtonColor(pEnum.gsKeyboardPanelKeyButtonColorEnum.Blue)
                .setReadableText(cCommon.getLanguageString("KB_CHANGE_KEYBOARD"));
        region.addKey("", "", null, gsKeyboardPanelKeyButtonKindEnum.Empty);
        region.addKey("", "", null, gsKeyboardPanelKeyButtonKindEnum.Empty);
        region.addKey("", "", null, gsKeyboardPanelKeyButtonKindEnum.Empty);
        region.addKey("", "", null, gsKeyboardPanelKeyButtonKindEnum.Empty);
        region.addKey("Discount", "", KeyLabeler.labelAndGetIcon("KB_CUSTOMER",region.addKey("Customer","",cCommon.getDrawable(com.selvorix.pos.R.drawable.kb_customer),gsKeyboardPanelKeyButtonKindEnum.Custom),com.selvorix.pos.R.drawable.kb_discount),gsKeyboardPanelKeyButtonKindEnum.Custom)
                .setReadableText(cCommon.getLanguageString("KB_DISCOUNT"));
        region.addKey("", "", null, gsKeyboardPanelKeyButtonKindEnum.Empty);
        // Built inside out like region 2's chain: Proforma, Fraccionar, Drawer, Print, then
        // Finalizar. Each labelAndGetIcon call pairs one key with the next key's drawable.
        region.addKey("Finalizar","",KeyLabeler.labelAndGetIcon("KB_PRINT_INACTIVE",region.addKey("Print","",KeyLabeler.labelAndGetIcon("KB_DRAWER",region.addKey("Drawer","", KeyLabeler.labelAndGetIcon("KB_SPLITRECEIPT",region.addKey("Fraccionar","",KeyLabeler.labelAndGetIcon("KB_PROFORMA",region.addKey("Proforma","",cCommon.getDrawable(com.selvorix.pos.R.drawable.kb_proforma),gsKeyboardPanelKeyButtonKindEnum.Custom).setButtonColor(pEnum.gsKeyboardPanelKeyButtonColorEnum.Blue),com.selvorix.pos.R.drawable.kb_fraccionar),gsKeyboardPanelKeyButtonKindEnum.Custom),com.selvorix.pos.R.drawable.kb_drawer),gsKeyboardPanelKeyButtonKindEnum.Custom),com.selvorix.pos.R.drawable.kb_prtoff),gsKeyboardPanelKeyButtonKindEnum.Custom).setButtonColor(pEnum.gsKeyboardPanelKeyButtonColorEnum.Red),com.selvorix.pos.R.drawable.kb_finalizar),gsKeyboardPanelKeyButtonKindEnum.Custom).setButtonColor(pEnum.gsKeyboardPanelKeyButtonColorEnum.Green)
                .setReadableText(cCommon.getLanguageString("KB_FINALIZE_RECEIPT"));
    }

    @Override
    public String getDefaultKeyboard() {
        return "default";
    }
}
