package com.selvorix.pos;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.selvorix.components.ui.GenericTabLayoutNoDrawerActivity;
import com.selvorix.host.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standins.CloudServerStandIn;
import standins.LicenseServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The device's preferences, from the main menu's Configurar: the screen size in inches, once its switch is on, takes
 * digits; a text that is no number is refused and the stored size stays.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
    private final Host host = new Host();

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void theScreenSizeTakesDigitsAndRefusesText() throws Exception {
        LicenseServerStandIn.start();
        CloudServerStandIn.start();
        host.setUpInstall();
        host.launch();
        host.pressText("Aceptar");                         // what's new
        host.logIn("ADMIN");
        pMainMenu menu = host.awaitScreen(pMainMenu.class);
        shadowOf(menu).clickMenuItem(R.id.mainmenu_item_configurar);
        pPreferences preferences = host.awaitScreen(pPreferences.class);
        assertNotNull(preferences);

        tap(preferences, preferences.findPreference("sw_dimmension"));   // the size is given, not detected
        EditTextPreference size = (EditTextPreference) preferences.findPreference("ed_dimmension");
        type(preferences, size, "15");
        assertEquals("15", size.getText());
        type(preferences, size, "abc");
        assertEquals("15", size.getText());
    }

    /** A tabbed screen without drawer, as a screen of the app builds on it. */
    public static class TabScreen extends GenericTabLayoutNoDrawerActivity {
        @Override public Fragment createFragment(int fragmentId) { return new Fragment(); }
        @Override public void onTabSelected(int fragmentId) { }
    }

    @Test
    public void aTabbedScreenOpenedInAForcedLanguageShowsIt() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TabScreen.class).putExtra("ForcedLanguage", 6);  // German
        TabScreen screen = Robolectric.buildActivity(TabScreen.class, intent).setup().get();
        assertEquals("de", screen.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    /** The user taps the preference's row in the list. */
    private void tap(pPreferences preferences, Preference preference) {
        ListView list = preferences.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++)
            if (adapter.getItem(i) == preference)
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
        host.run(300);
    }

    /** The user opens the text preference, types the value and presses OK. */
    private void type(pPreferences preferences, EditTextPreference preference, String value) {
        tap(preferences, preference);
        preference.getEditText().setText(value);
        ((AlertDialog) preference.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(300);
    }
}
