package com.selvorix.pos;

import com.selvorix.pos.helpers.cDailyCash;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)      // until the host measures text as Android does
public class DailyCashTest {
    private final Till till = new Till();

    @After
    public void stop() {
        till.host.stop();
    }

    static void dump(android.view.View v, String in) {
        System.out.println("DUMP " + in + v.getClass().getSimpleName() + " id=" + (v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "") + (v instanceof android.widget.TextView ? " '" + ((android.widget.TextView) v).getText() + "'" : "") + " shown=" + v.isShown());
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) dump(((android.view.ViewGroup) v).getChildAt(i), in + "  ");
    }

    @Test
    public void movementsAndTheCloseOfThePart() throws Exception {
        pMainMenu menu = till.open();
        till.sell("P1", "P2");
        System.out.println("PAID " + Till.query("SELECT COUNT(*) FROM td_CabecerasTicket WHERE Estado = 'A'"));
        pMainMenu.invokeOpenDailyCash(menu);
        till.host.run(3000);
        assertEquals(pDailyCash.class, till.host.top().getClass());
        cDailyCash caja = ((pDailyCash) till.host.top()).cajaHelper;
        System.out.println("ROWS " + caja.getDataSourceById("main").getCursor().getCursor().getCount());
        till.host.run(3000);
        System.out.println("ENABLED " + caja.getDataActionById("main").actionCollectionFindByName("Cerrar").isEnabled);
        com.selvorix.base.persistence.fpAction close = caja.getDataActionById("main").actionCollectionFindByName("Cerrar");
        close.doAction(close);
        till.host.run(3000);
        System.out.println("TOP " + till.host.top());
        com.selvorix.pos.helpers.cDailyCashClose closing = (com.selvorix.pos.helpers.cDailyCashClose) till.host.top();
        for (String key : new String[]{"5", ".", "5"})
            com.selvorix.base.components.fpKeyboardPanel.pressKey(closing.keyboard, key);
        closing.paymentMethods.listener.onMedioPagoSelect("1");
        till.host.run(1000);
        System.out.println("PARTE " + closing.PARTE.GetCabecera().getImporteTickets() + " " + closing.PARTE.GetCabecera().getImporteParte());
        closing.Finalizar();
        till.host.run(1000);
        dump(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "");
        till.host.press(R.id.common_button_ok);
        till.host.run(3000);
        System.out.println("TOP " + till.host.top());
        dump(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "");
        till.host.press(R.id.common_button_ok);
        till.host.run(3000);
        System.out.println("PARTS " + Till.text("SELECT group_concat(Codigo || Estado || ':' || ifnull(importeTickets,'-') || '/' || ifnull(importeParte,'-') || ':' || ifnull(FechaCierre,'-')) FROM td_CabecerasParte"));
        System.out.println("MEDIOS " + Till.text("SELECT group_concat(CodigoParte || ':' || ifnull(MedioPago,'-') || ':' || ifnull(Estado,'-') || ':' || Importe) FROM td_MediosParte"));
        System.out.println("COBROS " + Till.text("SELECT group_concat(ifnull(CajaParte,'-') || ':' || ifnull(CodigoParte,'-') || ':' || Importe || ':' || ifnull(CajaCobro,'-')) FROM td_CobrosTicket"));
    }
}
