/*
 * Shows a full-screen kiosk screen with an order number passed in the launching intent, padded to
 * six digits, along with the store name, theme colours and an optional banner image. The screen
 * closes on the cancel button or after ten seconds. onCreate sets the full-screen flags, reads the
 * intent extras into fields, and then builds the UI through setScreenView. setScreenView runs
 * again on every configuration change, so each view lookup, listener and size is redone on the new
 * layout. applyKioskTextSizes must run after setContentView because it looks up views in the
 * inflated layout.
 */
package com.selvorix.pos.kiosk;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCommonUI;
import com.selvorix.base.common.pImage;
import com.selvorix.base.common.psCommon;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cGenericActivity;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.commons.persistence.cPersistKiosk;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.selvorix.pos.themes.api.cInterface;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

public class pKioskNumber extends cGenericActivity {
	public static final String TAG = "Menu";
	public Context context;
	public int language;
	/**
	 * Order number taken from the NUMBER extra, or -1 when the extra is absent.
	 */
	public int number;
	public LinearLayout cancelButton;

	/**
	 * Sizes come from two flags. Slim kiosks use 35sp for the banner and 40sp for the caption, and
	 * other kiosks use 40sp and 50sp. The number gets 100sp in every branch that changes it. In
	 * forced portrait on a plus-mini kiosk nothing is changed, so the layout's own sizes stay.
	 */
	private void applyKioskTextSizes() {
		// Ajusta los tamaños de texto en función del tipo de dispositivo y orientación
		if (pBasics.isSlimKiosk()) {
			// Outside forced portrait the cancel button keeps its layout sizes. Only the
			// forced-portrait branch resizes its image to 35dp and its text to 18sp.
			if (!pBasics.isForcedPortrait()) {
				((TextView) findViewById(R.id.kiosk_text_banner)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 35);
				((TextView) findViewById(R.id.kiosk_text_captionnumbercocina)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
				((TextView) findViewById(R.id.kiosk_text_valuenumbercocina)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 100);
			} else {
				if (!pBasics.isPlusMiniKiosk()) {
					((TextView) findViewById(R.id.kiosk_text_banner)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 35);
					((TextView) findViewById(R.id.kiosk_text_captionnumbercocina)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
					((TextView) findViewById(R.id.kiosk_text_valuenumbercocina)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 100);
					((ImageView) findViewById(R.id.kiosk_button_cancel_image)).setLayoutParams(new LinearLayout.LayoutParams(pBasics.dpToPx(this, 35), pBasics.dpToPx(this, 35)));
					((TextView) findViewById(R.id.kiosk_button_cancel_text)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				}
			}
		} else {
			if (!pBasics.isForcedPortrait()) {
				((TextView) findViewById(R.id.kiosk_text_banner)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
				((TextView) findViewById(R.id.kiosk_text_captionnumbercocina)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 50);
				((TextView) findViewById(R.id.kiosk_text_valuenumbercocina)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 100);
			} else {
				if (!pBasics.isPlusMiniKiosk()) {
					((TextView) findViewById(R.id.kiosk_text_banner)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
					((TextView) findViewById(R.id.kiosk_text_captionnumbercocina)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 50);
					((TextView) findViewById(R.id.kiosk_text_valuenumbercocina)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 100);
					((ImageView) findViewById(R.id.kiosk_button_cancel_image)).setLayoutParams(new LinearLayout.LayoutParams(pBasics.dpToPx(this, 35), pBasics.dpToPx(this, 35)));
					((TextView) findViewById(R.id.kiosk_button_cancel_text)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				}
			}
		}
	}

	/**
	 * Rebuilds the whole view, so calling it twice is harmless: the second call replaces the
	 * content view and reassigns cancelButton and its listener.
	 */
	private void setScreenView() {
		// Infla el layout correspondiente (kiosk_number o slimkiosk_number) y configura toda la UI
		if (!pBasics.isSlimKiosk())
			setContentView(R.layout.kiosk_number);
		else
			setContentView(R.layout.slimkiosk_number);

		RelativeLayout mainLayout = findViewById(R.id.kiosk_number_main_layout);
		// Fondo principal a partir del tema (color personalizado del tema)
		mainLayout.setBackgroundColor(cInterface.getColorElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "activitybackgroundcolor", ""));

		if (!cPersistKiosk.showStoreName()) {
			// Ocultamos el nombre del establecimiento si la configuración lo indica
			((TextView) findViewById(R.id.kiosk_text_banner)).setVisibility(View.INVISIBLE);
		} else {
			// Establecemos el sombreado y texto del nombre del negocio
			((TextView) findViewById(R.id.kiosk_text_banner)).setShadowLayer(20, -2, 2, Color.BLACK);
			((TextView) findViewById(R.id.kiosk_text_banner)).setText(cTicket.GetEmpresaNombreComercial());
		}

		// Fondo del número de pedido (rounded) desde el tema
		((LinearLayout) findViewById(R.id.kiosk_layout_valuenumbercocinainner)).setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "kiosk_number_cocina_text_rounded", ""));

		// Formateo del número
		DecimalFormat f = new DecimalFormat("000000");
		// Stays empty if formatting throws, so the number view then shows nothing.
		String number_with_format = "";
		try {
			// The six-zero pattern pads to at least six digits, so 42 becomes "000042" and a
			// missing extra (-1) becomes "-000001".
			number_with_format = f.format(this.number);
		} catch (Exception e) {}
		((TextView) findViewById(R.id.kiosk_text_valuenumbercocina)).setText(number_with_format);
		((TextView) findViewById(R.id.kiosk_text_valuenumbercocina)).setTextColor(Color.WHITE);

		// Botón cancelar (cierra la activity)
		cancelButton = findViewById(R.id.kiosk_button_cancel);
		cancelButton.setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "kiosk_button_sales_cancel", ""));
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Ajustar tamaños de texto según tipo de dispositivo
		this.applyKioskTextSizes();

		// Mostrar imágenes/banner si están configuradas en persistencia
		cPersistKiosk.cKioskImages imagenes = cPersistKiosk.getDefinedImages();
		// The banner is shown only when defined images exist and their banner bytes are non-null.
		// Otherwise the banner views keep their layout defaults.
		if (imagenes != null) {
			if (imagenes.banner != null) {
				((ImageView) findViewById(R.id.kiosk_image_banner)).setImageBitmap(pImage.getImageFromBytesNew(imagenes.banner));
				((CardView) findViewById(R.id.kiosk_card_banner)).setElevation(15);
			}
		}
	}

	@Override
	public int GetIdiomaForActivity() {
		// The screen language comes from the kiosk setting, not from the LANGUAGE extra read in
		// onCreate.
		return cCommon.GetKioskIdioma();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			data.getExtras();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Layout choice and text sizes depend on orientation, so the screen is rebuilt rather than
		// only resized.
		this.setScreenView();
	}

	@Override
	public void onCreate(Bundle icicle) {
		// Both flags are read again in onWindowFocusChanged when full screen is re-enabled.
		mFullScreenCoordinatorBased = true;
		mFullScreenForced = true;

		psCommon.INSTANCE.isExtendedLog();

		super.onCreate(icicle);

		cCommon.UpdateContext(this);

		this.context = this;
		// Both extras default to -1 when the intent does not carry them.
		this.language = getIntent().getIntExtra("LANGUAGE", -1);
		this.number = getIntent().getIntExtra("NUMBER", -1);

		this.SetTitle(R.string.Seleccion_del_IDIOMA);
		sHelpCaption = "AYUDA_LANGUAGES";
		sHelpBody = cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Languages);

		setScreenView();

		// Timer que cierra la pantalla tras 10 segundos
		Timer timer = new Timer();
		// One-shot task that fires 10000 ms after creation and finishes the activity whether or
		// not cancel was already pressed.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				finish();
			}
		}, 10000);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return (super.onKeyDown(keyCode, event));
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// Re-applied each time the window regains focus. With the flags set in onCreate this
			// passes true, true, false.
			pCommonUI.Companion.enableFullScreen(this,true, mFullScreenForced,!mFullScreenCoordinatorBased);
		}
	}
}
