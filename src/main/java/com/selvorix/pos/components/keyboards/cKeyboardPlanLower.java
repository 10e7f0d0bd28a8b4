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

public class cKeyboardPlanLower extends fpKeyboardPanel {
    public cKeyboardPlanLower(Context context, String defKeyboard) {
        this(context, defKeyboard, false);
    }
    @Override
    public String getDefaultKeyboard() {
        return "default";
    }

    public cKeyboardPlanLower(Context context, String defKeyboard, boolean isMiniKeyboard) {
        super(context, defKeyboard, fpKeyboardPanelKey.gsKeyboardPanelKeyButtonMode.Text);

        UPPER_HAS_PARENT = false;

        KeyRegion region;

        if (!cMainObject.INSTANCE.getCurrentPragma().isKiosk) {
            region = AddKeyRegion(1, "default");

            region.mVisorVisible = false;
            region.mTextoAdaptivo = false;
            // The preset width is 9 only when the region is Germany and config
            // CAJA/FSC_TAX_GER_WORK_ACT equals "A". That is the same test that adds
            // PrintLastSaleGer below.
            if ((cCommon.IsRegionGermany()) && (pBasics.isEquals("A", fpConfigData.getConfig("CAJA", "FSC_TAX_GER_WORK_ACT"))))
                region.setNumColumns(9);
            else
                region.setNumColumns(8);
            region.setNumRows(1);

            region.addKey("NewTicket", "", null, gsKeyboardPanelKeyButtonKindEnum.Key)
                    .setButtonColor(pEnum.gsKeyboardPanelKeyButtonColorEnum.Green)
                    .setReadableText(cCommon.getLanguageString("KB_NEW_TICKET"));
            // This slot always gets a key: Empty, or NextTurno when turns are active. The keys
            // after it therefore keep their positions either way.
            if (!cKdsCommon.isTurnoActivated()) {
                region.addKey("", "", null, gsKeyboardPanelKeyButtonKindEnum.Empty);
            } else {
                region.addKey("NextTurno", "", null, gsKeyboardPanelKeyButtonKindEnum.Key)
                        .setButtonColor(pEnum.gsKeyboardPanelKeyButtonColorEnum.Blue)
                        .setReadableText(cCommon.getLanguageString("KB_NEXT_TURNO"));
            }
            region.addKey("DailyCash", "", null, gsKeyboardPanelKeyButtonKindEnum.Key)
                    .enableDebouncedClick()
                    .setButtonColor(pEnum.gsKeyboardPanelKeyButtonColorEnum.Orange)
                    .setReadableText(cCommon.getLanguageString("KB_DAILY_CASH"));

            region.addKey("", "", null, gsKeyboardPanelKeyButtonKindEnum.Empty);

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

            if ((cCommon.IsRegionGermany()) && (pBasics.isEquals("A", fpConfigData.getConfig("CAJA", "FSC_TAX_GER_WORK_ACT")))) {
                region.addKey("PrintLastSaleGer", "", null, gsKeyboardPanelKeyButtonKindEnum.Key)
                        .enableDebouncedClick()
                        .setButtonColor(pEnum.gsKeyboardPanelKeyButtonColorEnum.Red)
                        .setReadableText(cCommon.getLanguageString("KB_PRINT_LAST_SALE_GER"));
            }
            // The preset width does not count FICHE_REPAS. With it on, one more key is added than
            // the 8 or 9 columns set above.
            if (fpRegionData.getConfigBoolean("FICHE_REPAS")) {
                region.addKey("PrintFicheRepas", "", null, gsKeyboardPanelKeyButtonKindEnum.Key)
                        .enableDebouncedClick()
                        .setButtonColor(psCommon.currentPragma.getKeyboardButtonColor())
                        .setReadableText(cCommon.getLanguageString("FICHE_REPAS"));
            }

            region.addKey("OpenCashD","", null, gsKeyboardPanelKeyButtonKindEnum.Key)
                    .setButtonColor(pEnum.gsKeyboardPanelKeyButtonColorEnum.Orange)
                    .setReadableText(cCommon.getLanguageString("KB_OPEN_CASH_D"));
            // The final width equals the keys added: 8 base keys, plus PrintLastSaleGer under the
            // German test, plus PrintFicheRepas when FICHE_REPAS is on. For example, Germany with
            // FICHE_REPAS gives 10 columns.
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
