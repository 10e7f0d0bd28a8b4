package com.selvorix.pos;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory;
import com.selvorix.pos.components.cUsersAdapterItem;
import com.selvorix.pos.database.cDBInOut;
import com.selvorix.pos.licensemgr.cLicenseManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Login (issue 7, job 2): the databases as the splash creates them, a user of ts_Usuarios with a
 * password, and pUserLogin as pMainMenu opens it for a manual login.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private static final String CODE = "U7";
    private static final String PASSWORD = "4321";

    @Before
    public void setUp() {
        assertEquals(Integer.valueOf(0), cSequence.initialize(null, RuntimeEnvironment.getApplication().getResources()));
        ContentValues user = new ContentValues();
        user.put("Codigo", CODE);
        user.put("Nombre", "Ana");
        user.put("Estado", "A");
        user.put("Password", PASSWORD);
        user.put("TipoAcceso", "N");
        fpGenericDataSource source = DataSourceFactory.createDataSource(null, "main");
        source.activateDataConnection(Boolean.FALSE);
        assertTrue(source.insert("ts_Usuarios", user));
        source.closeDataConnection();
        source.destroy();
        cMainObject.INSTANCE.setUSUARIO("");
    }

    @Test
    public void rightPasswordLogsTheUserIn() {
        pUserLogin login = openLogin().get();
        login(login, PASSWORD);
        assertTrue(login.isFinishing());
        assertEquals(1, shadowOf(login).getResultCode());
        assertEquals(CODE, cMainObject.INSTANCE.getUSUARIO());
    }

    @Test
    public void wrongOrEmptyPasswordIsRefused() {
        pUserLogin login = openLogin().get();
        login(login, "1111");
        assertFalse(login.isFinishing());
        login(login, "");
        assertFalse(login.isFinishing());
        assertEquals("", cMainObject.INSTANCE.getUSUARIO());
    }

    @Test
    public void clockingOnAnUnlicensedInstallIsHiddenAndRecordsNothing() {
        fpConfigData.setConfig("CLNT", "USE_MARCAJES", "A");
        assertFalse(cLicenseManager.isCoreDatabaseUpgrade());
        pUserLogin login = openLogin().get();
        assertEquals(View.GONE, login.findViewById(R.id.login_clockin_button).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.login_clockout_button).getVisibility());
        login(login, PASSWORD);
        assertTrue(login.isFinishing());
        assertEquals(0, cDBInOut.GetLastInOutDateTime(10, CODE).length);
    }

    /** pMainMenu.openUserLogin(false). */
    private static ActivityController<pUserLogin> openLogin() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), pUserLogin.class);
        intent.putExtra("AUTOLOGIN", false);
        return Robolectric.buildActivity(pUserLogin.class, intent).setup();
    }

    /** Taps the user in the list, types the password and presses login. */
    private static void login(Activity login, String password) {
        idle();
        RecyclerView list = login.findViewById(R.id.login_users_list);
        View item = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (CODE.equals(((cUsersAdapterItem) list.getChildAt(i)).getCodigo())) item = list.getChildAt(i);
        }
        assertTrue("user not listed", item != null);
        item.performClick();
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        idle();
    }

    /** Past the click debounce. */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
