package com.selvorix.pos;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.themes.api.cInterface;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class pPreferences extends PreferenceActivity
{
	/**
	 * Key of the manual screen-size text entry, the value validateDimmensionValue checks.
	 */
	static final String PREF_DIMMENSION = "ed_dimmension";


	public void ShowToast(Context c, String texto) {

	    LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	    View layout = inflater.inflate(R.layout.toaster, (ViewGroup)findViewById(R.id.toast_layout_root));

	    ImageView image = (ImageView) layout.findViewById(R.id.toaster_image);
		    image.setImageDrawable(cInterface.getDrawableElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "icon", ""));

	     TextView text = (TextView) layout.findViewById(R.id.toaster_text);
	     text.setText(texto);

	     Toast toast = new Toast(c);

	     toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
	     toast.setDuration(Toast.LENGTH_LONG);
	     toast.setView(layout);
	     toast.show();
	}


	@SuppressLint({ "NewApi", "NewApi", "NewApi", "NewApi" })
	@SuppressWarnings("deprecation")
	public void SetActionBar() {

		// The action bar is themed only when the Honeycomb check passes and the activity has a
		// bar.
		if (cGenericActivity.IsHoneycomb()) {
			ActionBar actionBar;

			actionBar = getActionBar();

			if (actionBar !=null) {
				// The header drawable is cast to BitmapDrawable so it can tile; if that or any
				// later step throws, the bar keeps its default look.
				try {
					BitmapDrawable pragmaHeader = (BitmapDrawable) cInterface.getDrawableElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "miniheader", "");
					pragmaHeader.setTileModeX(android.graphics.Shader.TileMode.REPEAT);
					actionBar.setBackgroundDrawable(pragmaHeader);
					actionBar.setDisplayUseLogoEnabled(true);
				} catch (Exception e) {

				}
			}
		}
	}


	@Override
	public void attachBaseContext(Context newBase)
	{
        // The context is wrapped with the forced language before super, so every resource the
        // activity loads uses the app language.
        Context nc = cGenericContextWrapper.wrap(newBase, cGenericActivity.ForceIdioma(cCommon.GetIdioma()));
		super.attachBaseContext(nc);

		// On API 25 and lower the wrapped configuration is also applied as an override, since
		// wrapping alone is not used there.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1)
			applyOverrideConfiguration(nc.getResources().getConfiguration());

    }

	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void applyOverrideConfiguration(Configuration overrideConfiguration) {
	    // On those older versions the locale is written into the override directly and super is
	    // not called; newer versions pass it to super unchanged.
	    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1)
	    	overrideConfiguration.setLocale(cGenericActivity.ForceIdioma(cCommon.GetIdioma()));
	    else
	        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
	public void onPause()
    {
    	super.onPause();
    	// Pausing reloads the app's preference cache so edits take effect, and recomputes the
    	// screen size.
    	cPreferences.loadPreferences();
        pBasics.getScreenInches(this);
    }
    @Override
    public void onContentChanged() {
       SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(cMainObject.INSTANCE.getContext());

       preferences.getBoolean("sw_dimmension", false);

       super.onContentChanged();
    }
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		item.getItemId();

		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
	    // Returning false shows no options menu.
	    return false;
	    
	}
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	// Window flags are set before super.onCreate so they apply before any content is attached.
    	if (pBasics.forceFullScreen())
    		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	else
    		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    	
    	String tLen = "";

    	// Whether the word Version comes before or after the number depends on the device
    	// language.
    	if (cCommon.isVersionBeforeBuild(getResources().getConfiguration().locale.getLanguage()))
    		tLen = cCommon.getLanguageString(R.string.Version)+" "+cCommon.GetVersion();
    	else
    		tLen = cCommon.GetVersion()+" "+cCommon.getLanguageString(R.string.Version);

    	boolean showingPlus8 = pBasics.isPlus8Inch();

    	// The version is only shown in the title on screens the isPlus8Inch check counts as large.
    	if (showingPlus8)
    		this.setTitle(tLen+" - "+cCommon.getLanguageString(R.string.configuracion));
    	else
    		this.setTitle(cCommon.getLanguageString(R.string.configuracion));
    	
		super.onCreate(savedInstanceState);

		switch(psCommon.currentPragma.pragmaKind) {
		case maestro_kiosk:
		case kiosk_market:
		case kiosk_beta:
			addPreferencesFromResource(R.xml.preferences_kiosk);
			break;
		default:
			addPreferencesFromResource(R.xml.preferences);
		}

		initPreferenceLabels();  
		SetActionBar();
	}


	@SuppressLint("NewApi")
	private void initPreferenceLabels() {
		// One decimal with grouping in the system locale, so 10.1 inches may show as "10,1" in a
		// comma locale.
		DecimalFormat df = new DecimalFormat("#,##0.0", new DecimalFormatSymbols (Resources.getSystem().getConfiguration().locale));

		PreferenceGroup preferenceScreen = getPreferenceScreen();

		// findPreference gives null for a key missing from the loaded XML, so these keys must
		// exist in whichever preference file was loaded.
		Preference ed_autostartapp = getPreferenceManager().findPreference("ed_autostartapp");
		ed_autostartapp.setTitle(cCore.INSTANCE.getMasterLanguageString("AUTOSTARTFACTORYPOSAPP"));
		ed_autostartapp.setSummary(cCore.INSTANCE.getMasterLanguageString("AUTOSTARTFACTORYPOSAPPEXPL"));

		Preference ed_startdaydream = getPreferenceManager().findPreference("ed_startdaydream");
		ed_startdaydream.setTitle(cCore.INSTANCE.getMasterLanguageString("AUTOFIREDAYDREAMAPP"));
		ed_startdaydream.setSummary(cCore.INSTANCE.getMasterLanguageString("AUTOFIREDAYDREAMEXPL"));

		Preference ed_daydreamtimeout = getPreferenceManager().findPreference("ed_daydreamtimeout");
		ed_daydreamtimeout.setTitle(cCore.INSTANCE.getMasterLanguageString("DAYDREAMTIMEROUTEXPL"));
		ed_daydreamtimeout.setSummary(cCore.INSTANCE.getMasterLanguageString("DAYDREAMTIMEROUT"));

		// The images category is removed whenever the loaded file has one.
		Preference myPref = getPreferenceManager().findPreference("cat_images");

		if (myPref != null)
	        preferenceScreen.removePreference(myPref);

			SwitchPreference swPreference = (SwitchPreference) getPreferenceScreen().findPreference("sw_dimmension");
			// With the size switch off, the summary shows the detected size, e.g. the auto label,
			// then 10.1, then the inches word.
			swPreference.setSummaryOff(cCommon.getLanguageString(R.string.pulgadasauto) + " " + df.format(pBasics.getScreenInches(this)) + " " + cCommon.getLanguageString(R.string.pulgadas));

		((EditTextPreference) getPreferenceScreen().findPreference(PREF_DIMMENSION)).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Returning false rejects the edit, so an invalid size is never stored.
				return validateDimmensionValue(newValue);
			}
		});
		((EditTextPreference) getPreferenceScreen().findPreference(PREF_DIMMENSION)).getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		((EditTextPreference) getPreferenceScreen().findPreference("ed_daydreamtimeout")).getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);

		myPref = getPreferenceManager().findPreference("cat_server");
		if (myPref != null)
			myPref.setTitle(cCommon.getLanguageString(R.string.FACTORYPOSSERVER));
	}

	// Empty input is accepted; any other value must be digits, optionally with a decimal part
	private boolean validateDimmensionValue(Object newValue) {
		if (!newValue.toString().equals("")) {
			// "7" and "10.1" pass, while "10.", ".5", "10,1" and "-7" are rejected.
			return newValue.toString().matches("\\d+(\\.\\d+)?");
		}
		return true;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key reports result code 1 to the caller; the toolbar's navigation button
			// finishes without setting it.
			setResult(1);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// Get the native list view container in the Preference Activity
		ViewGroup root = (LinearLayout) findViewById(android.R.id.list).getParent().getParent().getParent();

		// Create the toolbar
		Toolbar bar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.preferences_toolbar, root, false);

		bar.setBackgroundColor(cInterface.getColorElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "actionbarmenubackgroundcolor", ""));
		String iconName="aa_continuar";
		// The theme flag sets the contrast: without white icons, text is dark grey and the black
		// arrow is used; otherwise text is white and the plain arrow is used.
		if (!cInterface.getBooleanElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "MenuActionBarWhiteIcons", "")) {
			bar.setTitleTextColor(0xFF424242);
			bar.setSubtitleTextColor(0xFF424242);
			iconName = "aa_continuar_black";
		} else {
			bar.setTitleTextColor(0xFFFFFFFF);
			bar.setSubtitleTextColor(0xFFFFFFFF);
		}
		bar.setNavigationIcon(cInterface.getDrawableElement(psCommon.currentPragma.pragmaKind,iconName, ""));

		// The navigation icon just finishes the activity, which returns to the caller.
		bar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Add the toolbar
		root.addView(bar, 0); // insert at top

	}

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
    }

}
