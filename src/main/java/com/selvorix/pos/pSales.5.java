package com.selvorix.pos;

import android.content.Context;
import android.view.ViewGroup;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.fpKeyboardPanel;
import com.selvorix.base.components.fpKeyboardPanelKey;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.pos.components.keyboards.cKeyboardSaleEcr;

public class pSales extends cGenericActivity {
    public Context context;
    public cKeyboardSaleEcr ecrKeyboard;
    public Boolean resultFlag;
    public boolean preCreated;
    public boolean inPack;
    public boolean inAdditional;

    public void CreateEcrKeyboard(ViewGroup parentView, ViewGroup activityParentView) {
        ecrKeyboard = new cKeyboardSaleEcr(context, "VENTAECR");

        // Only the exact config value "N" disables the FastCash and Cash keys; any other value, or
        // none, leaves them in their default state.
        if (pBasics.isEquals("N",fpConfigData.getConfig("CAJA", "TENDERENABLED"))) {
            ecrKeyboard.setKeyState("default","FastCash",false);
            ecrKeyboard.setKeyState("default","Cash",false);
        }

        refreshFastCashKeys();

        ecrKeyboard.setOnKeyboardPanelListener(new fpKeyboardPanel.OnKeyboardPanelListener() {
            @Override
            public void onKeyPress(String _panel, fpKeyboardPanelKey _key) {
                cCommon.ClearFPOSTOAST();
                // The toast is cleared before the null check, so even a press with no key removes
                // it.
                if (_key == null) return;
                if (_key.getButtonKind() == fpKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom) {
                    if (pBasics.isEquals(_key.getCode(), "FastCash")) invokeUpdateTotals(pSales.this);
                    if (pBasics.isEquals(_key.getCode(), "Cash"))     invokeRefreshLines(pSales.this);
                    if (pBasics.isEquals(_key.getCode(), "Park")) {
                        if (isInPackMode(pSales.this)) { pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.operationnotavailableinpack) , pEnum.MessageKind.Alert);  return;  }
                        if (inAdditional) { pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.operationnotavailableinadditional) , pEnum.MessageKind.Alert);  return;  }
                        // Any Park outcome other than a true result from resetSale falls through
                        // to the Descartar check; since the key code is "Park", that check does
                        // not match and the handler ends.
                        if (resetSale(true))        return;
                    }
                    if (pBasics.isEquals(_key.getCode(), "Descartar")) {
                        // Discard is refused unless the sale is busy; the refusal message reads as
                        // a paid receipt, so a sale that is not busy is taken to be already paid.
                        if (!isBusyFor(pSales.this)) {
                            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.cant_delete_paid_receipt), pEnum.MessageKind.Alert);
                            return;
                        }
                        // Discard checks the inPack field directly, while Park asks isInPackMode,
                        // so the two keys can decide pack mode differently.
                        if (inPack) { pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.operationnotavailableinpack) , pEnum.MessageKind.Alert);  return;  }
                        if (inAdditional) { pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.operationnotavailableinadditional) , pEnum.MessageKind.Alert);  return;  }
                        // When preCreated is false, the key passes every check yet discards
                        // nothing and shows no message.
                        if (preCreated)        discardSale();

                    }
                }
            }

            @Override
            public void onPageSelected(String _panel, String _page) { }
        });
        // This flag is set before CreateVisualComponent, which builds the panel.
        ecrKeyboard.RESIZE_VISTA_SUPERIOR = false;
        ecrKeyboard.CreateVisualComponent(parentView, this, "default", activityParentView);
    }

}
