/*
 * Runs the kiosk's idle screen where a customer picks a language, then hands off to the next
 * ordering step. onCreate builds the views through setScreenView, which shows either one order
 * button or a multi-language picker, and both routes end in selectLanguage. selectLanguage stores
 * the choice, then opens either the service-type screen or, after loading out-of-stock products,
 * the sales screen. onResume starts a language-rotation timer and a one-shot story timer that
 * onPause cancels, so they run only while this screen is in front. Staff leave through askForExit,
 * reached by the back key or by eight quick banner taps, which restores the operator language and
 * finishes with result code 1 once the exit code matches.
 */
package com.selvorix.pos.kiosk;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCommonUI;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pImage;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.structs.setup.cOutOfStock;
import com.selvorix.components.core.DebounceClickListener;
import com.selvorix.pos.R;
import com.selvorix.pos.assist.aProductsHelper;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cGenericActivity;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.cSequence;
import com.selvorix.pos.commons.persistence.cPersistFullPacks;
import com.selvorix.pos.commons.persistence.cPersistKiosk;
import com.selvorix.pos.commons.persistence.cPersistOutOfStock;
import com.selvorix.pos.commons.persistence.cPersistTiposServicio;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.cTranslations;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.selvorix.pos.components.kiosk.cIdiomasKioskComponent;
import com.selvorix.pos.helpers.cSalesSecureExit;
import com.selvorix.pos.themes.api.cInterface;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class pKioskIdioma extends cGenericActivity {
    public static final String TAG = "Menu";
    /**
     * Both timers are created in onResume and are cancelled, purged and set to null in onPause, so
     * each is non-null only while the activity is resumed.
     */
    public Timer rotationTimer = null;
    public Timer storyTimer = null;
    /**
     * Both values are milliseconds passed to Timer.schedule in onResume: the first language
     * rotation runs 6000 ms after resume and then repeats every 6000 ms.
     */
    public long rotationPeriod = 6000;
    public long rotationDelay = 6000;
    public long fadeDuration = 300;
    /**
     * Starts at -1 and is passed to the picker's getNextLanguage in onCreate; its result decides
     * the language of the headline and payment texts.
     */
    public int currentLanguage=-1;
    /**
     * Stays null when exactly one language is defined, because setScreenView then builds a single
     * button instead; onCreate checks for null before using it.
     */
    public cIdiomasKioskComponent languageComponent;
    public boolean _cancel = false;
    /**
     * Set to this activity in onCreate before setScreenView runs, because the button, the picker
     * and the exit dialog are all built with it.
     */
    public Context context;
    /**
     * Inflates the layout for the device kind and wires every view. It runs from onCreate and
     * again from onConfigurationChanged, where setContentView replaces the whole view tree, so all
     * listeners and the picker are rebuilt each time.
     */
    private void setScreenView()
    {
        // Slim kiosk is tested first, so a device reported as both slim and mini gets the slim
        // layout.
        if (!pBasics.isSlimKiosk()) {
            if (!pBasics.isMiniKiosk())
                setContentView(R.layout.kiosk_idioma);
            else
                setContentView(R.layout.minikiosk_idioma);
        }
        else {
            setContentView(R.layout.slimkiosk_idioma);
        }

        RelativeLayout rl = findViewById(R.id.kiosk_idioma_main_layout);
        rl.setBackgroundColor(cInterface.getColorElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"activitybackgroundcolor",""));

        // Views here are made INVISIBLE rather than GONE, so they keep their space and the rest of
        // the layout does not shift.
        if (!cPersistKiosk.showStoreName())
            ((TextView)findViewById(R.id.kiosk_text_banner)).setVisibility(View.INVISIBLE);
        else {
            ((TextView)findViewById(R.id.kiosk_text_banner)).setShadowLayer(20.0f,-2.0f,2.0f,Color.BLACK);
            ((TextView)findViewById(R.id.kiosk_text_banner)).setText(cTicket.GetEmpresaNombreComercial());
        }

        if (!cPersistKiosk.showPaymentsBitmap())
            findViewById(R.id.layout_payment_bitmaps).setVisibility(View.INVISIBLE);

        if (!cPersistKiosk.showTextOnlyCreditCard())
            findViewById(R.id.kiosk_text_paymentsaccepted).setVisibility(View.INVISIBLE);

        // A null list is treated like several languages and goes to the picker branch; only a list
        // of exactly one entry gets the single-button screen.
        final ArrayList<ContentValues> definedLanguages = cTranslations.GetDefinedLanguagesSortedByOrden();
        if ((definedLanguages != null) && (definedLanguages.size() == 1)) {
            TextView tv;
            tv = findViewById(R.id.kiosk_text_paymentsaccepted);
            // The null checks let a layout lack these text views without failing; the texts use
            // the sole language's IdiomaRef rather than the current language.
            if (tv != null)
                tv.setText(cCommon.getLanguageString(R.string.SOLO_TARJETA, definedLanguages.get(0).getAsInteger("IdiomaRef")));

            tv = findViewById(R.id.kiosk_text_orderhere);
            if (tv != null) {
                // Table shares the Kiosk wording; any other mode leaves the text as it was
                // inflated.
                switch (cPersistKiosk.getKioskMode()) {
                    case Kiosk:
                    case Table:
                        tv.setText(cCommon.getLanguageString(R.string.PIDA_AQUI,definedLanguages.get(0).getAsInteger("IdiomaRef")));
                        break;
                    case DigitalMenu:
                        tv.setText(cCommon.getLanguageString(R.string.CONSULTE_AQUI,definedLanguages.get(0).getAsInteger("IdiomaRef")));
                        break;
                }
            }

            // With a single choice the select-language image is hidden and one button stands in
            // for the picker.
            ImageView iv = findViewById(R.id.kiosk_seleccione_idioma);
            iv.setVisibility(View.INVISIBLE);

            Button button = new Button(context);
            button.setText(psCommon.INSTANCE.getMasterLanguageString("KIOSK_PLACE_ORDER",definedLanguages.get(0).getAsInteger("IdiomaRef")));
            // The size is in raw pixels, not scaled units, so it does not follow the user's font
            // scale; the padding is 30 dp on each side, converted by DPtoPixels.
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40);
            button.setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"kiosk_button_sales_cancel",""));
            button.setTextColor(Color.WHITE);
            button.setTypeface(cMainObject.INSTANCE.getTf_Bold());
            button.setPadding(pBasics.DPtoPixels(30),pBasics.DPtoPixels(30),pBasics.DPtoPixels(30),pBasics.DPtoPixels(30));
            // Pressing the button selects the single defined language in the same way a pick in
            // the picker would.
            button.setOnClickListener(new DebounceClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectLanguage(definedLanguages.get(0).getAsInteger("IdiomaRef"));
                }
            }));
            LinearLayout layout = findViewById(R.id.kiosk_layout_languages);
            layout.addView(button);
        }
        else {
            languageComponent = new cIdiomasKioskComponent(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            languageComponent.setLayoutParams(params);
            // Dimensions depend on device kind and orientation: a mini kiosk gets 4 in forced
            // portrait and 5 otherwise, and other devices get 6 and 7.
            if (pBasics.isMiniKiosk()) {
                if (pBasics.isForcedPortrait())
                    languageComponent.setDimensions(4);
                else
                    languageComponent.setDimensions(5);
            }
            else {
                if (pBasics.isForcedPortrait())
                    languageComponent.setDimensions(6);
                else
                    languageComponent.setDimensions(7);
            }

            // The picker fills kiosk_layout_languages and is told the theme; its Selected callback
            // leads into the same selectLanguage used by the single button.
            languageComponent.CreateVisualComponent((LinearLayout) findViewById(R.id.kiosk_layout_languages),cPersistKiosk.isDarkTheme());
            languageComponent.setOnComponentListener(new cIdiomasKioskComponent.OnComponentListener() {
                @Override
                public void Selected(int language) {
                    selectLanguage(language);
                }
            });
        }

        // Text sizes and dark-theme colours are applied after the language area exists, and they
        // override whatever the inflated layout declared.
        applyTextSizes();

        cPersistKiosk.cKioskImages images = cPersistKiosk.getDefinedImages();

        // Each image is set only when its bytes exist, so a missing image leaves the layout's
        // default; the banner card also gets an elevation of 15 px.
        if (images!=null) {
            if (images.banner!=null) {
                ImageView imageView = findViewById(R.id.kiosk_image_banner);
                imageView.setImageBitmap(pImage.getImageFromBytesNew(images.banner));
                CardView cw = findViewById(R.id.kiosk_card_banner);
                cw.setElevation(15);
            }
            if (images.background!=null) {
                ImageView imageView = findViewById(R.id.kiosk_image_background);
                imageView.setImageBitmap(pImage.getImageFromBytesNew(images.background));
            }
        }

        // Eight quick taps on the banner open the exit dialog
        findViewById(R.id.kiosk_image_banner).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap restarts the 1500 ms reset timer, so eight taps with less than 1.5 s
                // between each reach askForExit, while a longer pause drops the count back to
                // zero.
                tapCount++;
                if (tapCount >= 8) {
                    askForExit();
                }
                scheduleTapReset();
            }
        });

        // The payment area is shown only in Kiosk mode; Table and DigitalMenu hide it.
        if (cPersistKiosk.getKioskMode() != cPersistKiosk.KioskMode.Kiosk) {
            findViewById(R.id.kiosk_layout_payments).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Maps the stored language index to a Locale on a copy of the base configuration and builds a
     * Resources object from it; the configuration held by the base resources is not modified.
     */
    public void ForceLocale(int idioma)
    {
        android.content.res.Resources res = getBaseContext().getResources();
        android.content.res.AssetManager assets = res.getAssets();
        android.util.DisplayMetrics metrics = res.getDisplayMetrics();
        android.content.res.Configuration conf = new android.content.res.Configuration(res.getConfiguration());

        // Index 21 has no case, so it and any unlisted value, negatives included, fall to plain
        // English. Example: 12 gives en-US, while 4 gives en-GB.
        switch(idioma) {
            case 0: conf.locale = new Locale("es"); break; //spanish
            case 1: conf.locale = new Locale( "ca" ); break; //catalan
            case 2: conf.locale = new Locale( "gl" ); break; //gallego
            case 3: conf.locale = new Locale( "eu" ); break; //euskera
            case 4: conf.locale = new Locale("en","GB"); break;
            case 5: conf.locale = new Locale("fr"); break;
            case 6: conf.locale = new Locale("de"); break;
            case 7: conf.locale = new Locale("it"); break;
            case 8: conf.locale = new Locale("pt"); break;
            case 9: conf.locale = new Locale("zh","CN"); break;
            case 10: conf.locale = new Locale("nl"); break;
            case 11: conf.locale = new Locale("ru"); break;
            case 12: conf.locale = new Locale("en","US"); break;
            case 13: conf.locale = new Locale("pt","BR"); break;
            case 14: conf.locale = new Locale("no"); break;
            case 15: conf.locale = new Locale("iw"); break; // hebrew
            case 16: conf.locale = new Locale("tr"); break;
            case 17: conf.locale = new Locale(pBasics.ARABIAN_LANGUAGE,pBasics.ARABIAN_COUNTRY); break;
            case 18: conf.locale = new Locale("ja"); break;
            case 19: conf.locale = new Locale("es","PE"); break;
            case 20: conf.locale = new Locale("en","AU"); break;
            case 22: conf.locale = new Locale("da"); break;
            case 23: conf.locale = new Locale("in"); break;
            case 24: conf.locale = new Locale("zh","TW"); break;
            case 25: conf.locale = new Locale("th","US"); break;
            case 26: conf.locale = new Locale("ko","KR"); break;
            case 27: conf.locale = new Locale("sk","SK"); break;
            case 99: conf.locale = new Locale("pt","CV"); break; // portugues capverde
            default: conf.locale = new Locale("en"); break;
        }
        Resources r = new Resources(assets, metrics, conf);
    }

    /**
     * Reads the customer's kiosk language. The default only matters when the key is missing, and
     * then it is the device language from cCommon.GetIdiomaFromDevice; when the key exists, the
     * stored value is returned and the 0 is never used.
     */
    public int GetIdioma() {
        SharedPreferences prefs;
        prefs = getSharedPreferences("languagedef", Context.MODE_PRIVATE); //esta parte es lo del idioma
        return prefs.getInt("IDIOMAKIOSK", prefs.contains("IDIOMAKIOSK")?0:cCommon.GetIdiomaFromDevice());
    }

    /**
     * Same lookup on the separate IDIOMA key, which holds the operator's language; with two keys,
     * a customer's pick leaves this value unchanged.
     */
    public int GetSystemIdioma() {
        SharedPreferences prefs;
        prefs = getSharedPreferences("languagedef", Context.MODE_PRIVATE); //esta parte es lo del idioma
        return prefs.getInt("IDIOMA", prefs.contains("IDIOMA")?0:cCommon.GetIdiomaFromDevice());
    }

    /**
     * Stores the pick: the Idioma extra is written into this activity's own launch intent and the
     * IDIOMAKIOSK preference is committed synchronously. Then the global current language is set
     * and the help system is reinitialised so that help text follows the new language.
     */
    public void SetIdioma(int idioma) {
        Intent intent = getIntent();
        intent.putExtra("Idioma", idioma);

        SharedPreferences prefs;
        prefs = getSharedPreferences("languagedef", Context.MODE_PRIVATE); //esta parte es lo del idioma
        SharedPreferences.Editor editor=prefs.edit();
        editor.putInt("IDIOMAKIOSK", idioma);
        boolean x=editor.commit();
        psCommon.INSTANCE.setCURRENT_LANGUAGE(idioma);
        cSequence.initializeHelpSystem();
    }

    /**
     * Switches everything back to the operator language before building the dialog, so the
     * password caption and the screens after exit use it rather than the customer's pick.
     */
    public void askForExit() {

        psCommon.INSTANCE.setCURRENT_LANGUAGE(GetSystemIdioma());
        cMainObject.INSTANCE.setCURRENT_IDIOMA(GetSystemIdioma());
        ForceLocale(GetSystemIdioma());

        // A new dialog object is created on every call, whether the call comes from the back key
        // or from the banner taps.
        final cSalesSecureExit secureExit = new cSalesSecureExit(context, context, true);
        secureExit.NombreActual = "";
        secureExit.setCardCaption(cCommon.getLanguageString(R.string.Contrasenya_));
        secureExit.setCardKind(pEnum.CardKind.Unbound);
        secureExit.setCardParent(context);
        secureExit.setOnSetValueButtonClickHandler(new aProductsHelper.OnSetValueButtonClickSuplementosHandler() {
            @Override
            public Boolean ValueButtonClick(Object CampoRef, int button, ArrayList<String> returnVars) {
                // Only button 0 with a value equal to the fixed exit code has any effect; any
                // other button or a wrong code keeps the kiosk running. On a match the language is
                // restored again, result code 1 is returned with an empty CAJA extra, and the
                // activity finishes.
                if (button == 0) {
                    if (pBasics.isEquals(secureExit.GetCurrentValue(), "887887")) {
                        psCommon.INSTANCE.setCURRENT_LANGUAGE(GetSystemIdioma());
                        cMainObject.INSTANCE.setCURRENT_IDIOMA(GetSystemIdioma());
                        ForceLocale(GetSystemIdioma());

                        Intent intent = new Intent();
                        intent.putExtra("CAJA", "");
                        setResult(1, intent);
                        finish();
                    }
                }
                return true;
            }
        });

        secureExit.createLayout("main");




    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        setScreenView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // These flags are set before super.onCreate and read again in onWindowFocusChanged, which
        // passes mFullScreenForced and the negation of mFullScreenCoordinatorBased to
        // enableFullScreen.
        mFullScreenCoordinatorBased = true;
        mFullScreenForced = true;
        boolean bLogEnabled = psCommon.INSTANCE.isExtendedLog();
        super.onCreate(savedInstanceState);
        cCommon.UpdateContext(this);
        context = this;

        // The title, help caption and help body are set before the views are built; the help body
        // comes from the Languages section.
        SetTitle(R.string.Seleccion_del_IDIOMA);
        this.sHelpCaption = "AYUDA_LANGUAGES";
        this.sHelpBody = cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Languages);

        setScreenView();

        // Only Hidden changes anything here; the other visibilities keep the view and may set its
        // text below.
        switch (cPersistKiosk.getMainTextVisibility()) {
            case Hidden:
                ((TextView)findViewById(R.id.kiosk_text_orderhere)).setVisibility(View.INVISIBLE);
                break;
        }

        // Text setup here happens only when the picker exists; with one language, setScreenView
        // already wrote the texts in that language.
        if (languageComponent!=null) {
            currentLanguage = languageComponent.getNextLanguage(currentLanguage);

            if (cPersistKiosk.getMainTextVisibility() == cPersistKiosk.MainTextVisibility.Visible_Customized) {
                // Customized text is looked up through the ISO mapping of the picker's language,
                // and a null becomes empty. The two characters backslash and n in the stored text
                // become a real line break, so stored text with one backslash-n shows on two
                // lines.
                String mainText = cPersistKiosk.getMainTextForLanguage(cTranslations.GetLanguageFromIso(currentLanguage));
                if (mainText == null) mainText = "";
                mainText = mainText.replace("\\n", "\n");
                TextView tv = findViewById(R.id.kiosk_text_orderhere);
                tv.setText(mainText);
            }
            else {
                switch (cPersistKiosk.getKioskMode()) {
                    case Kiosk:
                    case Table:
                        ((TextView) findViewById(R.id.kiosk_text_orderhere)).setText(cCommon.getLanguageString(R.string.PIDA_AQUI, currentLanguage));
                        break;
                    case DigitalMenu:
                        ((TextView) findViewById(R.id.kiosk_text_orderhere)).setText(cCommon.getLanguageString(R.string.CONSULTE_AQUI, currentLanguage));
                        break;
                }
            }
            ((TextView) findViewById(R.id.kiosk_text_paymentsaccepted)).setText(cCommon.getLanguageString(R.string.SOLO_TARJETA, currentLanguage));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent e) {
        // Back is consumed and opens the exit dialog, so the customer cannot leave the kiosk with
        // the back key; other keys get the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                askForExit();
                return true;
        }

        return super.onKeyDown(keyCode, e);
    }

    @Override
    public void onPause() {
        // Cancelling and clearing both timers stops the rotation and stops the story screen from
        // opening while this screen is paused; onResume creates new ones.
        if (rotationTimer != null) {
            rotationTimer.cancel();
            rotationTimer.purge();
            rotationTimer = null;
        }
        if (storyTimer != null) {
            storyTimer.cancel();
            storyTimer.purge();
            storyTimer = null;
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        // A new Timer is created on every resume because a cancelled java.util.Timer cannot
        // schedule further tasks.
        rotationTimer = new Timer();
        rotationTimer.schedule(new LanguageRotateTask(pKioskIdioma.this), rotationDelay, rotationPeriod);

        cPersistKiosk.cKioskStory story = cPersistKiosk.getStoryImages();

        // The story delay defaults to 30000 ms and is replaced only by a positive storyTimeout: a
        // timeout of 0 keeps 30 s, while 45000 gives 45 s. The task fires once.
        long milliseconds = 30000;

        if (story!=null)
            if (story.storyTimeout>0)
                milliseconds = story.storyTimeout;

        storyTimer = new Timer();
        storyTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Timer tasks run on the timer's own thread, so the launch is posted to the main
                // looper; showStoryWithImages is checked when the task fires, not when it is
                // scheduled.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (cPersistKiosk.showStoryWithImages()) {
                            Intent intent = new Intent(pKioskIdioma.this, pKioskStory.class);
                            startActivity(intent);
                        }
                    }
                });
            }
        }, milliseconds);
        super.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Full screen is applied again each time the window regains focus, using the flags set in
        // onCreate.
        if (hasFocus) {
            pCommonUI.Companion.enableFullScreen(this, true, mFullScreenForced, !mFullScreenCoordinatorBased);
        }
    }

    /**
     * Shared between the banner click handler and the reset task; the reset task runs on the timer
     * thread and sets the count back to 0.
     */
    public int tapCount = 0;
    public Timer tapResetTimer = null;

    /**
     * Sets sizes in sp for each device kind. Slim kiosks use 35, 45 and 25 for the banner,
     * headline and payments text, with 20 dp padding in both orientations. Other devices use 40,
     * 50 and 35 with 60 dp top and 80 dp bottom padding, except a plus-mini kiosk in forced
     * portrait, where only the headline changes, to 80 sp. Max lines is 4 in every case.
     */
    public final void applyTextSizes() {

        ((TextView) findViewById(R.id.kiosk_text_orderhere)).setMaxLines(4);

        if (pBasics.isSlimKiosk()) {
            if (pBasics.isForcedPortrait()) {
                ((TextView) findViewById(R.id.kiosk_text_banner)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 35);
                ((TextView) findViewById(R.id.kiosk_text_orderhere)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 45);
                ((TextView) findViewById(R.id.kiosk_text_paymentsaccepted)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
                ((LinearLayout) findViewById(R.id.kiosk_layout_payments)).setPadding(0, pBasics.dpToPx(this, 20), 0, pBasics.dpToPx(this, 20));
            } else {
                ((TextView) findViewById(R.id.kiosk_text_banner)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 35);
                ((TextView) findViewById(R.id.kiosk_text_orderhere)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 45);
                ((TextView) findViewById(R.id.kiosk_text_paymentsaccepted)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
                ((LinearLayout) findViewById(R.id.kiosk_layout_payments)).setPadding(0, pBasics.dpToPx(this, 20), 0, pBasics.dpToPx(this, 20));
            }
        } else {
            if (pBasics.isForcedPortrait()) {
                if (!pBasics.isPlusMiniKiosk()) {
                    ((TextView) findViewById(R.id.kiosk_text_banner)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
                    ((TextView) findViewById(R.id.kiosk_text_orderhere)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 50);
                    ((TextView) findViewById(R.id.kiosk_text_paymentsaccepted)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 35);
                    ((LinearLayout) findViewById(R.id.kiosk_layout_payments)).setPadding(0, pBasics.dpToPx(this, 60), 0, pBasics.dpToPx(this, 80));
                } else {
                    ((TextView) findViewById(R.id.kiosk_text_orderhere)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 80);
                }
            } else {
                ((TextView) findViewById(R.id.kiosk_text_banner)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
                ((TextView) findViewById(R.id.kiosk_text_orderhere)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 50);
                ((TextView) findViewById(R.id.kiosk_text_paymentsaccepted)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 35);
                ((LinearLayout) findViewById(R.id.kiosk_layout_payments)).setPadding(0, pBasics.dpToPx(this, 60), 0, pBasics.dpToPx(this, 80));
            }
        }

        // The dark theme only changes colours toward light: the text becomes white and the
        // select-language image uses its white variant; otherwise the layout colours stay.
        if (cPersistKiosk.isDarkTheme()) {
            ((TextView) findViewById(R.id.kiosk_text_orderhere)).setTextColor(Color.WHITE);
            ((TextView) findViewById(R.id.kiosk_text_paymentsaccepted)).setTextColor(Color.WHITE);
            ((ImageView) findViewById(R.id.kiosk_seleccione_idioma)).setImageResource(R.drawable.seleccione1white);
        }


    }

    /**
     * Cancels any pending reset and starts a new 1500 ms one-shot timer, so the count is cleared
     * only after 1.5 s with no tap.
     */
    public final void scheduleTapReset() {
        if (tapResetTimer != null) {
            tapResetTimer.cancel();
            tapResetTimer.purge();
            tapResetTimer = null;
        }
        tapResetTimer = new Timer();
        tapResetTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                tapCount = 0;
            }
        }, 1500);
    }

    /**
     * Holds the last language passed to selectLanguage; the service-type branch sends this field
     * as the LANGUAGE extra.
     */
    public int selectedLanguage=0;


    /**
     * Applies the chosen language to the global state, the preferences and the full packs, then
     * moves on. With several kiosk service types it opens pKioskKind with request code 1001;
     * otherwise it opens pKioskSales with request code 1002 once the out-of-stock list is loaded.
     */
    public final void selectLanguage(final int language) {
        selectedLanguage = language;
        cMainObject.INSTANCE.setCURRENT_IDIOMA(language);
        ForceLocale(language);
        SetIdioma(language); // setear el idioma
        cPersistFullPacks.initialize(language);
        if (cPersistTiposServicio.HasMultiTiposServicio(cPersistTiposServicio.AmbitoEnum.kiosk)) {
            Intent intent = new Intent(this, pKioskKind.class);
            intent.putExtra("LANGUAGE", selectedLanguage);
            startActivityForResult(intent, 1001);
        }
        else {
            // The sales screen starts only from inside this callback, so it opens after the
            // out-of-stock request reports back; the list is stored whatever succeed says.
            cPersistOutOfStock.getOutOfStockProducts(cCloudCommon.getSelectedCompany(),cCloudCommon.getSelectedStore(),cOutOfStock.cOutOfStockScope.SCOPE_KIOSK, true, new cPersistOutOfStock.IOutOfStockCallback() {
                @Override
                public void result(boolean succeed, ArrayList<String> outofstock) {

                    cPersistOutOfStock.currentOutOfStockProducts = outofstock;

                    Intent intent = new Intent(pKioskIdioma.this, pKioskSales.class);
                    intent.putExtra("LANGUAGE", language);
                    // Extras depend on the mode. Kiosk and DigitalMenu send an empty zone and seat
                    // with CODIGO -1, while Table sends the configured zone and table with CODIGO
                    // 0. All modes send the CAJA config value, and only DigitalMenu sets
                    // DIGITALMENU true and AUTOCREATE false.
                    switch (cPersistKiosk.getKioskMode()) {
                        case Kiosk:
                            intent.putExtra("CAJA", fpConfigData.getConfig("CAJA", "CAJA"));
                            intent.putExtra("ZONA", "");
                            intent.putExtra("PUESTO", "");
                            intent.putExtra("CODIGO", Integer.valueOf(-1));
                            intent.putExtra("DIGITALMENU", false);
                            break;
                        case Table:
                            intent.putExtra("ZONA", cPersistKiosk.getZone());
                            intent.putExtra("PUESTO", cPersistKiosk.getTable());
                            intent.putExtra("DIGITALMENU", false);
                            intent.putExtra("CAJA", fpConfigData.getConfig("CAJA", "CAJA"));
                            intent.putExtra("CODIGO", Integer.valueOf(0));
                            break;
                        case DigitalMenu:
                            intent.putExtra("CAJA", fpConfigData.getConfig("CAJA", "CAJA"));
                            intent.putExtra("ZONA", "");
                            intent.putExtra("PUESTO", "");
                            intent.putExtra("CODIGO", Integer.valueOf(-1));
                            intent.putExtra("DIGITALMENU", true);
                            intent.putExtra("AUTOCREATE", false);
                            break;
                    }

                    // The kiosk default tariff is used first; when isNotNullAndEmpty rejects it,
                    // only DigitalMenu falls back to the TARIFAPORDEFECTO config value. TARIFA is
                    // added only when the final value passes the same check.
                    String cTarifa = cPersistTiposServicio.GetDefaultTariff(cPersistTiposServicio.AmbitoEnum.kiosk);
                    if (!pBasics.isNotNullAndEmpty(cTarifa)) {
                        if (cPersistKiosk.getKioskMode()==cPersistKiosk.KioskMode.DigitalMenu)
                            cTarifa = fpConfigData.getConfig("CLNT", "TARIFAPORDEFECTO");
                    }

                    if (pBasics.isNotNullAndEmpty(cTarifa))
                        intent.putExtra("TARIFA", cTarifa);

                    startActivityForResult(intent, 1002);
                }
            });
        }
    }
}
