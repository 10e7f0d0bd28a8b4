package com.selvorix.pos.components.keyboards;

import android.content.Context;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.fpKeyboardPanel;
import com.selvorix.base.components.fpKeyboardPanelKey;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.data.fpRegionData;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.exporters.kds.v1.common.cKdsCommon;

public class cKeyboardSaleLower extends fpKeyboardPanel {
    public cKeyboardSaleLower(Context context, String defKeyboard) {
        this(context, defKeyboard, false);
    }
    @Override
    public String getDefaultKeyboard() {
        return "default";
    }

    public cKeyboardSaleLower(Context context, String defKeyboard, boolean isMiniKeyboard) {
        super(context, defKeyboard, fpKeyboardPanelKey.gsKeyboardPanelKeyButtonMode.Text);

        KeyRegion region;

        if (!cMainObject.INSTANCE.getCurrentPragma().isKiosk) {
            region = AddKeyRegion(1,"default");

            region.mVisorVisible = false;
            region.mTextoAdaptivo = false;
            // The preset width is 9 only for Germany with CAJA/FSC_TAX_GER_WORK_ACT equal to "A".
            // That is the same test that adds PrintLastSaleGer further down.
            if ((cCommon.IsRegionGermany()) && (pBasics.isEquals("A", fpConfigData.getConfig("CAJA", "FSC_TAX_GER_WORK_ACT"))))
                region.setNumColumns(9);
            else
                region.setNumColumns(8);
            region.setNumRows(1);

            region.addKey("DailyCash", "", null, gsKeyboardPanelKeyButtonKindEnum.Key)
                    .enableDebouncedClick()
                    .setButtonColor(pEnum.gsKeyboardPanelKeyButtonColorEnum.Orange)
                    .setReadableText(cCommon.getLanguageString("KB_DAILY_CASH"));
            region.addKey("UserReport", "", null, gsKeyboardPanelKeyButtonKindEnum.Key)
                    .enableDebouncedClick()
                    .setButtonColor(pEnum.gsKeyboardPanelKeyButtonColorEnum.Orange)
                    .setReadableText(cCommon.getLanguageString("KB_USER_REPORT"));
            // The third cell always gets a key: Empty, or NextTurno when turns are active. The
            // keys after it therefore keep their positions either way.
            if (!cKdsCommon.isTurnoActivated()) {
                region.addKey("", "", null, gsKeyboardPanelKeyButtonKindEnum.Empty);
            } else {
                region.addKey("NextTurno", "", null, gsKeyboardPanelKeyButtonKindEnum.Key)
                        .setButtonColor(pEnum.gsKeyboardPanelKeyButtonColorEnum.Blue)
                        .setReadableText(cCommon.getLanguageString("KB_NEXT_TURNO"));
            }

            // Apart from Empty keys, NextTurno and OpenCashD are the only keys in this bar added
            // without enableDebouncedClick.
            region.addKey("Proforma","", null, gsKeyboardPanelKeyButtonKindEnum.Key)
                    .enableDebouncedClick()
                    .setButtonColor(pEnum.gsKeyboardPanelKeyButtonColorEnum.Orange)
                    .setReadableText(cCommon.getLanguageString("KB_PRINT_PROFORMA"));

            region.addKey("Regalo","", null, gsKeyboardPanelKeyButtonKindEnum.Key)
                    .enableDebouncedClick()
                    .setButtonColor(pEnum.gsKeyboardPanelKeyButtonColorEnum.Orange)
                    .setReadableText(cCommon.getLanguageString("KB_PRINT_GIFT"));

            region.addKey("PrintLastSale", "", null, gsKeyboardPanelKeyButtonKindEnum.Key)
                    .enableDebouncedClick()
                    .setButtonColor(psCommon.currentPragma.getKeyboardButtonColor())
                    .setReadableText(cCommon.getLanguageString("KB_PRINT_LAST_SALE"));

            region.addKey("EmailLastSale", "", null, gsKeyboardPanelKeyButtonKindEnum.Key)
                    .enableDebouncedClick()
                    .setButtonColor(psCommon.currentPragma.getKeyboardButtonColor())
                    .setReadableText(cCommon.getLanguageString("KB_EMAIL_LAST_SALE"));

            if((cCommon.IsRegionGermany()) && (pBasics.isEquals("A",fpConfigData.getConfig("CAJA","FSC_TAX_GER_WORK_ACT")))) {
                region.addKey("PrintLastSaleGer", "", null, gsKeyboardPanelKeyButtonKindEnum.Key)
                        .enableDebouncedClick()
                        .setButtonColor(psCommon.currentPragma.getKeyboardButtonColor())
                        .setReadableText(cCommon.getLanguageString("KB_PRINT_LAST_SALE_GER"));
            }

            // The preset width does not count FICHE_REPAS, so with it on the bar has one key more
            // than the 8 or 9 columns set above.
            if (fpRegionData.getConfigBoolean("FICHE_REPAS")) {
                region.addKey("PrintFicheRepas", "", null, gsKeyboardPanelKeyButtonKindEnum.Key)
                        .enableDebouncedClick()
                        .setButtonColor(psCommon.currentPragma.getKeyboardButtonColor())
                        .setReadableText(cCommon.getLanguageString("FICHE_REPAS"));
            }

            region.addKey("OpenCashD","", null, gsKeyboardPanelKeyButtonKindEnum.Key)
                    .setButtonColor(pEnum.gsKeyboardPanelKeyButtonColorEnum.Orange)
                    .setReadableText(cCommon.getLanguageString("KB_OPEN_CASH_D"));

        // The final width equals the keys added. There are 8 base keys: DailyCash, UserReport, the
        // turn slot, Proforma, Regalo, PrintLastSale, EmailLastSale and OpenCashD.
        // PrintLastSaleGer and PrintFicheRepas each add one when their condition holds. For
        // example, outside Germany with FICHE_REPAS on, the width is 9.
        region.setNumColumns(region.keys.size());
        } else {
            // Kiosk mode keeps a single row of seven cells, fills all of them with Empty keys and
            // sets mTextoAdaptivo to true.
            region = AddKeyRegion(1,"default");

            region.mVisorVisible = false;
            region.mTextoAdaptivo = true;
            region.setNumColumns(7);
            region.setNumRows(1);

            region.addKey("", "", null, gsKeyboardPanelKeyButtonKindEnum.Empty);
            region.addKey("", "", null, gsKeyboardPanelKeyButtonKindEnum.Empty);
            region.addKey("", "", null, gsKeyboardPanelKeyButtonKindEnum.Empty);
            region.addKey("", "", null, gsKeyboardPanelKeyButtonKindEnum.Empty);
            region.addKey("", "", null, gsKeyboardPanelKeyButtonKindEnum.Empty);
            region.addKey("", "", null, gsKeyboardPanelKeyButtonKindEnum.Empty);
            region.addKey("", "", null, gsKeyboardPanelKeyButtonKindEnum.Empty);
        }
    }
}
