/*
 * Lets the user pick the application language from a cloud-provided catalogue and either applies
 * it with an app restart on first run or returns it to the caller. On start the stored index is
 * read from private preferences, the matching language's name and image are shown, and a tap on
 * that row opens a grid popup of all languages whose pick updates IdiomaActual. When the catalogue
 * is not cached, single-language and list requests fetch it and their callbacks continue on the UI
 * thread or show retry dialogs. The shared state is languages, IdiomaActual and FirstRun, and
 * leaving by back or Continue goes through the same unsaved-change check.
 */
package com.selvorix.pos;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Process;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.pPragma;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.components.fpActionBar;
import com.selvorix.base.components.fpWebImage;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.gateway.fpGatewayMessage;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.restful.cRestfulGetLanguage;
import com.selvorix.cloud.commons.restful.cRestfulGetLanguages;
import com.selvorix.cloud.commons.structs.cLanguage;
import com.selvorix.components.core.DebounceClickListener;
import com.selvorix.components.messages.ContentBox;
import com.selvorix.components.messages.MessageBox;
import com.selvorix.components.messages.ProgressDialogIndeterminate;
import com.selvorix.components.ui.HorizontalSpaceItemDecoration;
import com.selvorix.components.ui.VerticalSpaceItemDecoration;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.selvorix.pos.components.cLanguagesRVAdapter;
import com.selvorix.pos.components.scale.cScaleVisor;
import com.selvorix.pos.themes.api.cInterface;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Locale;

public class pLanguage extends cGenericActivity {

	public static final String TAG = "Menu";

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is swallowed on key down and handled only on key up, so the default behaviour of
		// finishing the activity never runs; every other key and action falls through to the
		// superclass.
		if (event.getAction() ==KeyEvent.ACTION_DOWN){
			switch (event.getKeyCode()){
				case KeyEvent.KEYCODE_BACK:
					return true;
			}
		}
		else if (event.getAction() ==KeyEvent.ACTION_UP){
			switch (event.getKeyCode()){
				case KeyEvent.KEYCODE_BACK:
					// Back runs the same check as the Continue action, which does nothing at all
					// while FirstRun is set.
					queryDiscardChanges();
					return true;
			}
		}

		return super.dispatchKeyEvent(event);

	}

	/**
	 * Language index picked on this screen. It starts as the stored index and changes only when
	 * the popup reports a pick; saveAndExit persists it and queryDiscardChanges compares it with
	 * the active language.
	 */
	public int IdiomaActual = 0;
	/**
	 * The activity itself, kept as the Context passed to the action bar, dialogs and item
	 * decorations.
	 */
	public Context actividad;
	/**
	 * Set by GetIdioma when no language has been stored yet. It blocks leaving by back or
	 * Continue, and makes saving restart the app instead of returning a result.
	 */
	public boolean FirstRun = false;

	/**
	 * Language catalogue; null means not loaded yet, in which case loadLanguage and
	 * ShowLanguagePopup go to the cloud, and a successful list request fills it.
	 */
	public cLanguage[] languages;
	public CircleImageView currentImage;
	public TextView currentName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		psCommon.INSTANCE.isExtendedLog();

		super.onCreate(savedInstanceState);
		cCommon.UpdateContext(this);

		this.actividad = this;
		SetTitle(R.string.Seleccion_del_IDIOMA);

		sHelpCaption = "AYUDA_LANGUAGES";
		sHelpBody = cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Languages);

		// The cache may return null; every consumer below checks for that case.
		languages = cCore.INSTANCE.getCachedLanguages();

		setScreenView();
	}

	private void setScreenView() {
		pLanguage soyYoMesmo = this;

		// The screen layout is set up here, so every view lookup below has to run after this call.
		createContent(R.layout.fpos_language, R.string.Seleccion_del_IDIOMA);

		View decorview = findViewById(R.id.layout_language_main);
		decorview.setBackgroundColor(cInterface.getColorElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"activitybackgroundcolor",""));

		// Both scale callbacks are left empty, so scale events trigger nothing on this screen.
		computeScaleVisor((LinearLayout)findViewById(R.id.layout_scale_visor), cScaleVisor.ScaleVisorLocation.OtherScreen, null, new IScaleVisorActions() {
			@Override
			public void clearScaleProduct() {
		
			}

			@Override
			public void weightChanged() {
		
			}
		});

		// On landscape cash registers or with the full scale model the banner is removed and the
		// caption's top margin is set to 10 dp.
		if (pBasics.isLandscapeCashRegister() || fpConfigData.isScaleModelFullEnabled()) {
			ImageView banner = findViewById(R.id.language_banner);
			banner.setVisibility(View.GONE);

			ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) findViewById(R.id.language_layout_caption).getLayoutParams();
			int margin = pBasics.dpToPx(this,10);
			layoutParams.topMargin = margin;
		}

		currentImage = findViewById(R.id.language_current_image);
		currentName = findViewById(R.id.language_current_name);

		// Screens not larger than 6 inches get a 110 dp current-language image (both branches use
		// the same size) and the shorter caption text.
		if (!pBasics.isPlus6Inch()) {
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) currentImage.getLayoutParams();

			if (pBasics.isLandscapeCashRegister()) {
				layoutParams.width = pBasics.dpToPx(this, 110);
				layoutParams.height = pBasics.dpToPx(this, 110);
			} else {
				layoutParams.width = pBasics.dpToPx(this, 110);
				layoutParams.height = pBasics.dpToPx(this, 110);
			}
			currentImage.setLayoutParams(layoutParams);

			TextView caption = findViewById(R.id.language_caption);
			caption.setText(cCommon.getLanguageString(R.string.language_caption_lite));
		}

		// The image stays hidden until displayLanguage's image load reports back, which also
		// enables the select button.
		currentImage.setVisibility(View.INVISIBLE);
		// Oval outline plus clipping crops the image to a circle; the outline is computed from the
		// view's current size each time it is requested.
		currentImage.setOutlineProvider(new ViewOutlineProvider() {
			@Override
			public void getOutline(View view, Outline outline) {
				outline.setOval(0, 0, view.getWidth(), view.getHeight());
			}
		});
		currentImage.setClipToOutline(true);

		// Select does not save directly; it opens the save confirmation first.
		findViewById(R.id.selectButton).setOnClickListener(new DebounceClickListener(v -> soyYoMesmo.onSaveClicked(v)));

		findViewById(R.id.selectButton).setBackgroundResource(cInterface.getDrawableElementAsResource(psCommon.currentPragma.pragmaKind,"btn_components_pill_accent",""));
		((Button)findViewById(R.id.selectButton)).setTextColor(Color.WHITE);
		((Button)findViewById(R.id.selectButton)).setText(cCommon.getLanguageString(R.string.aplicaridioma));

		findViewById(R.id.currentLanguageLayout).setBackgroundResource(cInterface.getDrawableElementAsResource(psCommon.currentPragma.pragmaKind,"stdbtn_fpos_transparent",""));
		findViewById(R.id.currentLanguageLayout).setOnClickListener(new DebounceClickListener(v -> soyYoMesmo.showLanguagePopupFromView(v)));

		// GetIdioma must run before anything reads FirstRun, and IdiomaActual is set only after
		// loadLanguage has started showing that language.
		int currentLanguageIndex = GetIdioma();

		loadLanguage(currentLanguageIndex);

		IdiomaActual = currentLanguageIndex;

		SetLanguageActions();
	}

	/**
	 * The popup receives the stored index from GetIdioma, not IdiomaActual, so item names use the
	 * stored language's ISO code. A pick sets IdiomaActual and refreshes the current-language row,
	 * while cancelling leaves both unchanged.
	 */
	public final void showLanguagePopupFromView(View v) {
		ShowLanguagePopup(this, actividad, GetIdioma(), new IShowLanguagePopupCallback() {
			@Override
			public void completed(int index) {
				IdiomaActual = index;

				selectLanguageFromList(IdiomaActual, languages);
			}

			@Override
			public void cancelled() {
		
			}
		});
	}

	/**
	 * Without a cached catalogue only the one language is fetched, keyed by its index as a string,
	 * and LanguageFetchCallback moves the result to the UI thread before displayLanguage runs.
	 * With a catalogue the entry is looked up locally.
	 */
	public final void loadLanguage(int languageIndex) {
		int currentLanguageIndex = languageIndex;
		psCommon.INSTANCE.getIsoForLanguage(currentLanguageIndex);

		if (languages==null) {
			cRestfulBase rb = new cRestfulGetLanguage(String.valueOf(languageIndex));
			rb.setRequestCallback(new LanguageFetchCallback(this, languageIndex));
			rb.run();
		} else {
			selectLanguageFromList(currentLanguageIndex, languages);
		}
	}

	/**
	 * Linear scan comparing the index with each entry's numeric code; each match is displayed and
	 * no match leaves the screen as it was. For example, index 5 over codes "4" and "5" displays
	 * the second entry. A non-numeric code throws NumberFormatException.
	 */
	public final void selectLanguageFromList(int currentLanguageIndex, cLanguage[] languages) {
		if (languages != null) {
			for (cLanguage loopLanguage : languages) {
				if (currentLanguageIndex == Integer.parseInt(loopLanguage.code))
					displayLanguage(currentLanguageIndex, loopLanguage);
			}
		}
	}

	/**
	 * The code check is repeated here, so a fetched language whose code differs from the requested
	 * index is ignored. The name is taken in the ISO language for that same index, and the image
	 * comes from the language's url field rather than its thumbnail.
	 */
	public final void displayLanguage(int languageIndex, cLanguage language) {
		int currentLanguageIndex = languageIndex;
		String isoCode = psCommon.INSTANCE.getIsoForLanguage(currentLanguageIndex);

		cLanguage finalLanguage = language;
		if (finalLanguage !=null && currentLanguageIndex==Integer.parseInt(finalLanguage.code)) {
			// Posted with runOnUiThread because this method is reached from request callbacks;
			// when already on the UI thread the runnable runs at once.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					currentName.setText(finalLanguage.getNameByIsoCode(isoCode));

					fpWebImage.performImageLoading(currentImage, finalLanguage.url, 10, true, new fpWebImage.IPerformImageLoadingCallback() {
						@Override
						public void onComplete(boolean result, String url, Bitmap imageBitmap, Drawable imageDrawable) {
							// The result flag is not checked: the image is made visible and the
							// select button enabled as soon as loading reports back.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									currentImage.setVisibility(View.VISIBLE);
									findViewById(R.id.selectButton).setEnabled(true);
								}
							});
						}
					});
				}
			});
		}
	}

	public int GetIdioma() {
		SharedPreferences Preferencia = getSharedPreferences("languagedef", MODE_PRIVATE
				);
		int theReturn = 0;
		int defIdioma = 0;

		if (!Preferencia.contains("IDIOMA")) {
			FirstRun = true;
			if ((psCommon.currentPragma.pragmaKind==pPragma.PragmaKindEnum.selvorix_market || psCommon.currentPragma.pragmaKind==pPragma.PragmaKindEnum.selvorix_cashr_market || psCommon.currentPragma.pragmaKind==pPragma.PragmaKindEnum.selvorix_cli_market) && psCommon.currentPragma.variant==pPragma.VariantKindEnum.calnovia)
				defIdioma = 19;
			else if (psCommon.currentPragma.pragmaKind==pPragma.PragmaKindEnum.posd_market || psCommon.currentPragma.pragmaKind==pPragma.PragmaKindEnum.posd_cli_market)
				defIdioma = 19;
			else
				defIdioma = cCommon.GetIdiomaFromDevice();
		}

		theReturn = Preferencia.getInt("IDIOMA", defIdioma);

		return theReturn;
	}

	/**
	 * The "Idioma" extra goes onto the launching intent, which saveAndExit later returns as the
	 * activity result. commit() writes synchronously, so the value is stored before any restart or
	 * finish, and the help system is reinitialized after the current language is updated.
	 */
	public void SetIdioma(int idioma) {

		Intent resultado = getIntent();
		resultado.putExtra("Idioma", idioma);

		SharedPreferences Preferencia = getSharedPreferences("languagedef", MODE_PRIVATE
				);
		SharedPreferences.Editor Editor = Preferencia.edit();
		Editor.putInt("IDIOMA", idioma);
		Editor.commit();

		psCommon.INSTANCE.setCURRENT_LANGUAGE(idioma);

		cSequence.initializeHelpSystem();
	}

	/**
	 * Builds an anchored action bar in layoutActionsPDA holding the single Continue action; the
	 * bar is created and shown immediately.
	 */
	public void SetLanguageActions() {
		pLanguage soyYo = this;

		GenericActionBar = new fpActionBar(actividad);

		GenericActionBar.ActivityMenu = ActivityMenu;
		GenericActionBar.DrawerMenu = DrawerMenu;
		GenericActionBar.setParentView(layoutActionsPDA);
		GenericActionBar.setActionBarKind(fpActionBar.gsActionBarKindEnum.Anchored);
		GenericActionBar.AddAction(soyYo.CreateAction("Continuar", cCommon.getLanguageString(R.string.Continuar), "aa_continuar"));

		GenericActionBar.CreateVisualComponent();
		GenericActionBar.Show();

	}

	@Override
	public void doAction(fpAction a) {
		// Matched case-insensitively, so the action code "Continuar" created above is caught here.
		if (a.getCode().equalsIgnoreCase("continuar"))
			queryDiscardChanges();
	}
	public final void  onSaveClicked(View v) {
		askSaveChanges();
	}
	/**
	 * Only Ok saves; any other result leaves the screen open with the pick intact.
	 */
	public final void onSaveDialogResult(Object source, MessageBox.DialogResult result) {
		if (result ==MessageBox.DialogResult.Ok) {
			saveAndExit();
		}
	}

	/**
	 * Only Ok leaves without saving; any other result keeps the screen open.
	 */
	public final void onDiscardDialogResult(Object source, MessageBox.DialogResult result) {
		if (result ==MessageBox.DialogResult.Ok) {
			discardChanges();
		}
	}

	/**
	 * Checks run in order, so a landscape cash register gets 5 columns even in kiosk mode.
	 * Otherwise, kiosk gets 4, screens up to 8 inches get 2, up to 11 inches get 6, and larger
	 * screens get 9. For example, a 10.1-inch non-kiosk device yields 6. The popup calls this
	 * several times, and all calls must agree for spacing, grid and adapter to match.
	 */
	public int getNumCols() {
		int Cols = 1;
		if (pBasics.isLandscapeCashRegister())
			Cols = 5;
		else if (psCommon.currentPragma.isKiosk)
			Cols = 4;
		else if (pBasics.screenInches<5)
			Cols = 2;
		else if (pBasics.screenInches <=8)
			Cols = 2;
		else if (pBasics.screenInches <=11)
			Cols = 6;
		else
			Cols = 9;

		return Cols;
	}

	/**
	 * With a cached catalogue the popup opens immediately. Otherwise a progress dialog is shown
	 * while the list is fetched, and LanguageListCallback caches the result and continues to the
	 * popup.
	 */
	public void ShowLanguagePopup(Object source, Context context, int index, IShowLanguagePopupCallback callback) {
		ArrayList<cLanguagesRVAdapter.cLanguage> languageArray = null;

		if (this.languages!=null) {
			languageArray = buildLanguageItems(languages, index);

			ShowLanguagePopupContinue(source, context, index, languageArray, callback);
		}
		else  {
			ProgressDialog progressDialog;

			// Only LanguageListCallback dismisses this dialog, on Successful or Error.
			progressDialog = ProgressDialogIndeterminate.newInstance(context,
					psCommon.INSTANCE.getMasterLanguageString("Procesando____"),
					psCommon.INSTANCE.getMasterLanguageString("PleaseWait___"),
					psCommon.currentPragma.indeterminateColor);

			cRestfulBase rb = new cRestfulGetLanguages();
			rb.setRequestCallback(new LanguageListCallback(this, progressDialog, context, index, callback));
			rb.run();
		}
	}

	/**
	 * One item per catalogue entry in catalogue order, each using the thumbnail as its image and
	 * named in the ISO language of index. A null or empty catalogue gives an empty list, never
	 * null.
	 */
	public final ArrayList<cLanguagesRVAdapter.cLanguage> buildLanguageItems(cLanguage[] languages, int index) {
		ArrayList<cLanguagesRVAdapter.cLanguage> languageArray = null;
		String isoCode = psCommon.INSTANCE.getIsoForLanguage(index);

		languageArray = new ArrayList<>();

		if (languages!=null && languages.length>0) {
			for (cLanguage language : languages) {
				cLanguagesRVAdapter.cLanguage languagesRVAdapter = new cLanguagesRVAdapter.cLanguage();

				languagesRVAdapter.code = Integer.parseInt(language.code);
				languagesRVAdapter.name = language.getNameByIsoCode(isoCode);
				languagesRVAdapter.url = language.thumbnail;

				languageArray.add(languagesRVAdapter);
			}
		}

		return languageArray;
	}

	/**
	 * Builds and shows a non-modal popup with the language grid and returns it without waiting.
	 * Spacing is 5 dp on landscape cash registers and 15 dp elsewhere, and the adapter gets the
	 * index and the same column count as the grid.
	 */
	public ContentBox ShowLanguagePopupContinue(Object source, Context context, int index, ArrayList<cLanguagesRVAdapter.cLanguage> languageArray, IShowLanguagePopupCallback callback) {
		final ContentBox popup;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.fpos_language_popup, null);

		if (pBasics.isLandscapeCashRegister()) {
			TextView caption = layout.findViewById(R.id.language_popup_caption);
			caption.setText(cCommon.getLanguageString(R.string.language_popup_caption_reduced));
		}

		RecyclerView recyclerView = layout.findViewById(R.id.language_popup_list);
		recyclerView.setHasFixedSize(true);
		recyclerView.setClipToPadding(false);
		if (pBasics.isLandscapeCashRegister()) {
			recyclerView.addItemDecoration(new HorizontalSpaceItemDecoration(pBasics.dpToPx(actividad, 5),getNumCols()));
			recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(pBasics.dpToPx(actividad, 5)));
		}
		else {
			recyclerView.addItemDecoration(new HorizontalSpaceItemDecoration(pBasics.dpToPx(actividad, 15),getNumCols()));
			recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(pBasics.dpToPx(actividad, 15)));
		}
		recyclerView.setLayoutManager(new GridLayoutManager(this, getNumCols()));

		cLanguagesRVAdapter adapter = new cLanguagesRVAdapter(index, getNumCols(), languageArray);

		// Only the close button is labelled; the other two are given "*HIDE*". Any result from the
		// box's own buttons is reported to the caller as a cancellation.
		popup = new ContentBox("", 0, context, ContentBox.ContentBoxKind.Regular, cCommon.getLanguageString(R.string.Cerrar), "*HIDE*", "*HIDE*", new ContentBox.OnDialogResult() {
			@Override
			public boolean onResult(View view, ContentBox.DialogResult result) {
				if (callback!=null)
					callback.cancelled();
				return true;
			}
		});
		popup.setColor(psCommon.currentPragma.getContentBoxColor())
				.setCleanHeader(true)
				.setInnerView(layout)
				.setRemoveBodyPadding(false)
				.setSize(ContentBox.ContentBoxSize.MaximizeAll)
				.setDarkerBackground(true);

		// A pick reports the adapter position, not the language code, and then closes the popup;
		// long clicks do nothing.
		adapter.setOnElementSelected(new cLanguagesRVAdapter.OnElementSelected() {
			@Override
			public void onClick(Object item, int position) {
				if (callback!=null)
					callback.completed(position);
				popup.Close();
			}

			@Override
			public void onLongClick(Object item, int position) {
			}
		});

		recyclerView.setAdapter(adapter);

		popup.RunNoModal();

		return popup;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	
	     super.onConfigurationChanged(newConfig);
		}

	/**
	 * Carries the popup arguments across the asynchronous list request. Success dismisses the
	 * progress dialog, caches the catalogue on the activity and opens the popup. An error
	 * dismisses it and offers a retry; any other status does nothing.
	 */
	private class LanguageListCallback implements cRestfulBase.RequestCallback {

		private final pLanguage activity;
		private final ProgressDialog dialog;
		private final int index;
		private final IShowLanguagePopupCallback callback;
		private final Context context;

		public LanguageListCallback(pLanguage activity,ProgressDialog progressDialog,Context context,int index,IShowLanguagePopupCallback callback) {

			this.activity = activity;
			this.dialog = progressDialog;
			this.context = context;
			this.index = index;
			this.callback =callback;
		}
		@Override
		public void onFinished(Object source, cRestfulBase.RequestResultStatus status, Object data) {
			
			switch (status) {
				case Successful:

					this.dialog.dismiss();

					// Caching here lets later popups and loadLanguage work from the list without
					// another request.
					activity.languages = (cLanguage[]) data;
					activity.ShowLanguagePopupContinue(source, context, index, activity.buildLanguageItems((cLanguage[])data, index), callback);

					break;
				case Error:
					this.dialog.dismiss();
					fpGatewayMessage gatewayMessage = new fpGatewayMessage(this.context);

					gatewayMessage.setKind(pEnum.MessageKind.Error);
					gatewayMessage.setMessage(cCommon.getLanguageString(R.string.Error_reading_languages_from_cloud));

					gatewayMessage.setExtendedInfo("");

					gatewayMessage.setTextYes("Reintentar");
					gatewayMessage.setTextNo("Cancelar");

					// The retry handler keeps the original source, so a retry reopens the popup
					// exactly as first requested.
					gatewayMessage.setOnDialogResult(new LanguageListRetryDialogResult(this,source));
					gatewayMessage.RunNoModal();
					break;
			}
		}

		@Override
		public void onStep(String currentStep) {
			
		}
	}

	/**
	 * Runs on the UI thread with a single-language fetch result. Data goes to displayLanguage,
	 * while null data or an Error status shows a retry dialog; any other status does nothing.
	 */
	private class LanguageFetchResultRunnable implements Runnable {

		private final LanguageFetchCallback fetchCallback;
		private final cRestfulBase.RequestResultStatus status;
		private final Object data;

		public LanguageFetchResultRunnable(LanguageFetchCallback fetchCallback, cRestfulBase.RequestResultStatus status, Object data) {

			this.fetchCallback = fetchCallback;
			this.status = status;
			this.data = data;
		}
		@Override
		public void run() {
			
			switch (status) {
				case Successful:

					if (data!=null) {
						cLanguage language=(cLanguage) data;
						fetchCallback.activity.displayLanguage(fetchCallback.languageIndex, language);
					}
					else {
						fpGatewayMessage gatewayMessage = new fpGatewayMessage(fetchCallback.activity.actividad);

						gatewayMessage.setKind(pEnum.MessageKind.Error);
						gatewayMessage.setMessage(cCommon.getLanguageString(R.string.Error_reading_languages_from_cloud));

						gatewayMessage.setExtendedInfo("");

						gatewayMessage.setTextYes("Reintentar");
						gatewayMessage.setTextNo("Cancelar");

						// Null data and an Error status use separate handler classes that behave
						// identically: yes reloads and no ends the process.
						gatewayMessage.setOnDialogResult(new LanguageRetryDialogResult(this));
						gatewayMessage.RunNoModal();
					}
					break;
				case Error:
					fpGatewayMessage gatewayMessage = new fpGatewayMessage(fetchCallback.activity.actividad);

					gatewayMessage.setKind(pEnum.MessageKind.Error);
					gatewayMessage.setMessage(cCommon.getLanguageString(R.string.Error_reading_languages_from_cloud));

					gatewayMessage.setExtendedInfo("");

					gatewayMessage.setTextYes("Reintentar");
					gatewayMessage.setTextNo("Cancelar");

					gatewayMessage.setOnDialogResult(new LanguageRetryErrorDialogResult(this));
					gatewayMessage.RunNoModal();
					break;
			}
		}
	}

	/**
	 * Keeps the activity and requested index for the fetch and forwards every finished result to
	 * the UI thread.
	 */
	private class LanguageFetchCallback implements cRestfulBase.RequestCallback {

		private final pLanguage activity;
		private final int languageIndex;

		public LanguageFetchCallback(pLanguage activity, int currentLanguageIndex) {

			this.activity = activity;
			this.languageIndex = currentLanguageIndex;
		}
		@Override
		public void onFinished(Object source, cRestfulBase.RequestResultStatus status, Object data) {
			
			runOnUiThread(new LanguageFetchResultRunnable(this, status, data));
		}

		@Override
		public void onStep(String currentStep) {
			
		}
	}

	public void askSaveChanges() {
		pLanguage soyYo = this;

		// The question box is non-modal; the answer arrives later in onSaveDialogResult.
		MessageBox mb = new MessageBox(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.deseaguardarcambios), this, MessageBox.MessageBoxKind.Question, (source, result) -> soyYo.onSaveDialogResult(source, result));
		mb.RunNoModal();
	}

	public void askDiscardChanges() {
		pLanguage soyYo = this;

		MessageBox mb = new MessageBox(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.deseadescartarcambiosidioma), this, MessageBox.MessageBoxKind.Question, (source, result) -> soyYo.onDiscardDialogResult(source, result));
		mb.RunNoModal();
	}

	/**
	 * On first run leaving is blocked entirely, so saving is the only way out. Otherwise a pick
	 * that differs from the active language needs confirmation; for example, active 4 and picked 5
	 * asks, while both at 4 leaves at once.
	 */
	public void queryDiscardChanges() {
		if (FirstRun)
			return;
		
		if (IdiomaActual !=psCommon.INSTANCE.getCURRENT_LANGUAGE())
			askDiscardChanges();
		else
			discardChanges();
	}

	public void discardChanges() {
		// Returns the launching intent with RESULT_CANCELED, so the caller keeps its language.
		setResult(Activity.RESULT_CANCELED, getIntent());
		finish();
	}

	/**
	 * First run applies the pick, saves it and restarts the app after a message. Later runs save
	 * it and return RESULT_FIRST_USER to the caller.
	 */
	public void saveAndExit() {
		if (FirstRun){
			// The main object gets the new index before the locale is built and the preference is
			// written.
			cMainObject.INSTANCE.setCURRENT_IDIOMA(IdiomaActual);

			Resources res = getBaseContext().getResources();
			AssetManager asset = res.getAssets();
			DisplayMetrics metrics = res.getDisplayMetrics();
			// A copy of the current configuration, so only the locale below changes.
			Configuration config = new Configuration(res.getConfiguration());

			// Maps each language index to a locale; for example, 12 gives en-US and 99 gives
			// pt-CV. Any index without a case, such as 21, falls to plain "en".
			switch (IdiomaActual){
				case 0:
					config.locale = new Locale("es");
					break;
				case 1:
					config.locale = new Locale("ca");
					break;
				case 2:
					config.locale = new Locale("gl");
					break;
				case 3:
					config.locale = new Locale("eu");
					break;
				case 4:
					config.locale = new Locale("en", "GB");
					break;
				case 5:
					config.locale = new Locale("fr");
					break;
				case 6:
					config.locale = new Locale("de");
					break;
				case 7:
					config.locale = new Locale("it");
					break;
				case 8:
					config.locale = new Locale("pt");
					break;
				case 9:
					config.locale = new Locale("zh", "CN");
					break;
				case 10:
					config.locale = new Locale("nl");
					break;
				case 11:
					config.locale = new Locale("ru");
					break;
				case 12:
					config.locale = new Locale("en", "US");
					break;
				case 13:
					config.locale = new Locale("pt", "BR");
					break;
				case 99:
					config.locale = new Locale("pt", "CV");
					break;
				case 14:
					config.locale = new Locale("no");
					break;
				case 15:
					config.locale = new Locale("iw");
					break;
				case 16:
					config.locale = new Locale("tr");
					break;
				case 17:
					config.locale = new Locale(pBasics.ARABIAN_LANGUAGE, pBasics.ARABIAN_COUNTRY);
					break;
				case 18:
					config.locale = new Locale("ja");
					break;
				case 19:
					config.locale = new Locale("es", "PE");
					break;
				case 20:
					config.locale = new Locale("en", "AU");
					break;
				case 22:
					config.locale = new Locale("da");
					break;
				case 23:
					config.locale = new Locale("in");
					break;
				case 24:
					config.locale = new Locale("zh", "TW");
					break;
				case 25:
					config.locale = new Locale("th", "US");
					break;
				case 26:
					config.locale = new Locale("ko", "KR");
					break;
				case 27:
					config.locale = new Locale("sk", "SK");
					break;
				default:
					config.locale = new Locale("en");
					break;
			}
			new Resources(asset,metrics,config);

			// The index is persisted before the restart message is shown, so the restarted app
			// reads the new value.
			SetIdioma(IdiomaActual);

			// On first run the app is restarted so the chosen language takes effect
			pMessage.ShowMessage(this, cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),cComponentsCommon.INSTANCE.getMasterLanguageString("LANGUAGE_SELECTED_RESTART"), pEnum.MessageKind.Information,5, () -> restartApp());
		}
		else {
			// SetIdioma has already put the "Idioma" extra on this intent, so the caller receives
			// the chosen index with RESULT_FIRST_USER.
			SetIdioma(IdiomaActual);

			Intent resultado = getIntent();

			setResult(Activity.RESULT_FIRST_USER, resultado);
			finish();
		}
	}

	/**
	 * Casts the application context to cMain, so it only works when cMain is the application
	 * class; any other class throws ClassCastException.
	 */
	public final void restartApp() {
		((cMain) getApplicationContext()).RestartApp(this);
	}

	/**
	 * completed receives the adapter position of the picked item; cancelled comes from the popup's
	 * own close button.
	 */
	public interface IShowLanguagePopupCallback {
		void completed(int index);
		void cancelled();
	}

	/**
	 * After a failed list request, yes repeats ShowLanguagePopup with the saved arguments. Because
	 * the catalogue is still null, that refetches it; no ends the process.
	 */
	private class LanguageListRetryDialogResult implements fpGatewayMessage.OnDialogResult {
		private final LanguageListCallback listCallback;
		private final Object source;

		public LanguageListRetryDialogResult(LanguageListCallback listCallback, Object source) {
			this.listCallback = listCallback;
			this.source = source;
		}

		@Override
		public void onResult(Object source, Boolean result) {
			
			if (result)
				listCallback.activity.ShowLanguagePopup(this.source, listCallback.context, listCallback.index, listCallback.callback);
			else
				Process.killProcess(Process.myPid());
		}
	}

	/**
	 * After a single-language response with no data, yes calls loadLanguage again for the same
	 * index and no ends the process.
	 */
	private class LanguageRetryDialogResult implements fpGatewayMessage.OnDialogResult {

		private final LanguageFetchResultRunnable runnable;

		public LanguageRetryDialogResult(LanguageFetchResultRunnable runnable) {

			this.runnable = runnable;
		}

		@Override
		public void onResult(Object source, Boolean result) {
			
			if (result)
				runnable.fetchCallback.activity.loadLanguage(runnable.fetchCallback.languageIndex);
			else
				Process.killProcess(Process.myPid());
		}
	}

	/**
	 * After a failed single-language request, yes calls loadLanguage again for the same index,
	 * which fetches again while the catalogue is null; no ends the process.
	 */
	private class LanguageRetryErrorDialogResult implements fpGatewayMessage.OnDialogResult {

		private final LanguageFetchResultRunnable runnable;

		public LanguageRetryErrorDialogResult(LanguageFetchResultRunnable runnable) {

			this.runnable = runnable;
		}
		@Override
		public void onResult(Object source, Boolean result) {
			
			if (result)
				runnable.fetchCallback.activity.loadLanguage(runnable.fetchCallback.languageIndex);
			else
				Process.killProcess(Process.myPid());
		}
	}
}
