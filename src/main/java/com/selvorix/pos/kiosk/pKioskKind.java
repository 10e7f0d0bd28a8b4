/*
 * Shows the kiosk screen where the customer picks a service kind, then opens pKioskSales for that
 * choice. onCreate reads the LANGUAGE extra and calls setScreenView. setScreenView inflates a
 * layout chosen by kiosk variant, styles the banner and cancel button, applies the sizes for that
 * variant and builds one button per service kind. Tapping a button first fetches the out-of-stock
 * list asynchronously and only then, inside the callback, starts pKioskSales with request code
 * 1002. Any 1002 result closes this screen too. A configuration change rebuilds the whole view.
 */
package com.selvorix.pos.kiosk;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCommonUI;
import com.selvorix.base.common.pImage;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.structs.setup.cOutOfStock;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cGenericActivity;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.commons.persistence.cPersistKiosk;
import com.selvorix.pos.commons.persistence.cPersistOutOfStock;
import com.selvorix.pos.commons.persistence.cPersistTiposServicio;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.selvorix.pos.themes.api.cInterface;

import java.util.ArrayList;

public class pKioskKind extends cGenericActivity {
    public static final String TAG="Menu";

  public Context activityContext;

  /**
   * Language code taken from the LANGUAGE intent extra, or -1 when the extra is absent; it
   * localizes service-kind names and is passed on to pKioskSales.
   */
  public int language;

  /**
   * Static accessor that the out-of-stock callback uses to read the language of the given activity
   * instance.
   */
  public static int getLanguage(pKioskKind kind) {
    return kind.language;
  }

  /**
   * Overrides the layout file's sizes for each kiosk variant and must run after setContentView,
   * because it looks up the inflated views. Branch order decides precedence: slim is tested first,
   * then mini, then forced portrait, else the default landscape text sizes apply.
   */
  private void applyKioskSizes() {
    LinearLayout.LayoutParams layoutParams;
    if (pBasics.isSlimKiosk()) {
      if (pBasics.isForcedPortrait()) {
        ((TextView) this.findViewById(R.id.kiosk_text_banner)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 35.0F);
        ((TextView) this.findViewById(R.id.kiosk_text_selectservicio)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 45.0F);
        // Shrinks the cancel icon to 35x35 dp and gives the take-in and take-away images 160x160
        // dp; the kind panel gets 60 dp top and 80 dp bottom padding.
        layoutParams = new LinearLayout.LayoutParams(pBasics.dpToPx(this, 35), pBasics.dpToPx(this, 35));
        ((ImageView) this.findViewById(R.id.kiosk_button_cancel_image)).setLayoutParams(layoutParams);
        ((TextView) this.findViewById(R.id.kiosk_button_cancel_text)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0F);
        layoutParams = new LinearLayout.LayoutParams(pBasics.dpToPx(this, 160), pBasics.dpToPx(this, 160));
        ((ImageView) this.findViewById(R.id.kiosk_button_takein_image)).setLayoutParams(layoutParams);
        layoutParams = new LinearLayout.LayoutParams(pBasics.dpToPx(this, 160), pBasics.dpToPx(this, 160));
        ((ImageView) this.findViewById(R.id.kiosk_button_takeaway_image)).setLayoutParams(layoutParams);
        ((LinearLayout) this.findViewById(R.id.kiosk_layout_kind)).setPadding(0, pBasics.dpToPx(this, 60), 0, pBasics.dpToPx(this, 80));
      } else {
        ((TextView) this.findViewById(R.id.kiosk_text_banner)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 35.0F);
        ((TextView) this.findViewById(R.id.kiosk_text_selectservicio)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 45.0F);
      }
    } else if (pBasics.isMiniKiosk()) {
      ((TextView) this.findViewById(R.id.kiosk_text_selectservicio)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 50.0F);
      layoutParams = new LinearLayout.LayoutParams(pBasics.dpToPx(this, 35), pBasics.dpToPx(this, 35));
      ((ImageView) this.findViewById(R.id.kiosk_button_cancel_image)).setLayoutParams(layoutParams);
      ((TextView) this.findViewById(R.id.kiosk_button_cancel_text)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
      layoutParams = new LinearLayout.LayoutParams(pBasics.dpToPx(this, 160), pBasics.dpToPx(this, 160));
      ((ImageView) this.findViewById(R.id.kiosk_button_takein_image)).setLayoutParams(layoutParams);
      layoutParams = new LinearLayout.LayoutParams(pBasics.dpToPx(this, 160), pBasics.dpToPx(this, 160));
      ((ImageView) this.findViewById(R.id.kiosk_button_takeaway_image)).setLayoutParams(layoutParams);
      ((LinearLayout) this.findViewById(R.id.kiosk_layout_kind)).setPadding(0, pBasics.dpToPx(this, 60), 0, pBasics.dpToPx(this, 80));
    } else if (pBasics.isForcedPortrait()) {
      // Plus-mini kiosks in forced portrait keep the layout's own sizes, so nothing changes for
      // them here.
      if (pBasics.isPlusMiniKiosk() == false) {
        ((TextView) this.findViewById(R.id.kiosk_text_banner)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 40.0F);
        ((TextView) this.findViewById(R.id.kiosk_text_selectservicio)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 40.0F);
        layoutParams = new LinearLayout.LayoutParams(pBasics.dpToPx(this, 35), pBasics.dpToPx(this, 35));
        ((ImageView) this.findViewById(R.id.kiosk_button_cancel_image)).setLayoutParams(layoutParams);
        ((TextView) this.findViewById(R.id.kiosk_button_cancel_text)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0F);
        layoutParams = new LinearLayout.LayoutParams(pBasics.dpToPx(this, 160), pBasics.dpToPx(this, 160));
        ((ImageView) this.findViewById(R.id.kiosk_button_takein_image)).setLayoutParams(layoutParams);
        layoutParams = new LinearLayout.LayoutParams(pBasics.dpToPx(this, 160), pBasics.dpToPx(this, 160));
        ((ImageView) this.findViewById(R.id.kiosk_button_takeaway_image)).setLayoutParams(layoutParams);
        ((LinearLayout) this.findViewById(R.id.kiosk_layout_kind)).setPadding(0, pBasics.dpToPx(this, 60), 0, pBasics.dpToPx(this, 80));
      }
    } else {
      ((TextView) this.findViewById(R.id.kiosk_text_banner)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 40.0F);
      ((TextView) this.findViewById(R.id.kiosk_text_selectservicio)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 50.0F);
    }

    // Dark theme turns the prompt text white whichever size branch ran above.
    if (cPersistKiosk.isDarkTheme()) {
      ((TextView) this.findViewById(R.id.kiosk_text_selectservicio)).setTextColor(Color.WHITE);
    }

  }

  /**
   * Reassigned on every setScreenView call, so it always refers to the button in the current
   * layout.
   */
  public LinearLayout cancelButton;

  /**
   * Runs from both onCreate and onConfigurationChanged, so every view, listener and dynamic button
   * is recreated from scratch. The slim test comes before the mini test, so a slim kiosk always
   * gets the slim layout.
   */
  private void setScreenView () {
      if (!pBasics.isSlimKiosk()) {
          if (!pBasics.isMiniKiosk())
              setContentView(R.layout.kiosk_kind);
          else
              setContentView(R.layout.minikiosk_kind);
      } else {
          setContentView(R.layout.slimkiosk_kind);
      }

      RelativeLayout idiomLayout=findViewById(R.id.kiosk_idioma_main_layout);
      idiomLayout.setBackgroundColor(cInterface.getColorElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"activitybackgroundcolor",""));

      // INVISIBLE hides the store name but keeps its space in the layout; when visible, the name
      // gets a black shadow.
      if (cPersistKiosk.showStoreName()==false) {
          ((TextView) findViewById(R.id.kiosk_text_banner)).setVisibility(View.INVISIBLE);
      } else {
          ((TextView) findViewById(R.id.kiosk_text_banner)).setShadowLayer(20, -2, 2, Color.BLACK);
          ((TextView) findViewById(R.id.kiosk_text_banner)).setText(cTicket.GetEmpresaNombreComercial());
      }

      cancelButton=(LinearLayout) findViewById(R.id.kiosk_button_cancel);
      cancelButton.setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"kiosk_button_sales_cancel",""));

      cancelButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
              // Cancel closes the screen without setting a result.
              finish();
          }
      });

      // Sizes are applied before the buttons are built; populateServiceKinds sets the sizes of its
      // own dynamic views.
      applyKioskSizes();
      populateServiceKinds();
      cPersistKiosk.cKioskImages images=cPersistKiosk.getDefinedImages();
      // Both the image set and each bitmap in it are optional; the banner card gets elevation 15
      // only when a banner image exists.
      if (images!=null) {
          if (images.banner!=null) {
              ((ImageView) this.findViewById(R.id.kiosk_image_banner)).setImageBitmap(pImage.getImageFromBytesNew(images.banner));
              ((CardView) this.findViewById(R.id.kiosk_card_banner)).setElevation(15);
          }
          if (images.background!=null) {
              ((ImageView) this.findViewById(R.id.kiosk_image_background)).setImageBitmap(pImage.getImageFromBytesNew(images.background));
          }
      }
  }

  @Override
  public int GetIdiomaForActivity() {
    return cCommon.GetKioskIdioma();
  }

  /**
   * Builds one tappable button per service kind in the kiosk scope inside
   * kiosk_layout_tiposservicio, using the current language for the labels.
   */
  public final void populateServiceKinds() {
    String[] items;
    String actServicio;
    byte[] itemImage;

    LinearLayout.LayoutParams lparams;
    LinearLayout layoutContainer = this.findViewById(R.id.kiosk_layout_tiposservicio);
    // Clearing first stops a rebuild after a configuration change from adding a second set of
    // buttons.
    layoutContainer.removeAllViews();

    cPersistTiposServicio.AmbitoEnum ambito=cPersistTiposServicio.AmbitoEnum.kiosk;

    int ii = cPersistTiposServicio.GetTiposServicioCount(ambito);

    // Horizontal padding is 40 dp on each side in forced portrait and 100 dp in landscape.
    if (pBasics.isForcedPortrait())
      layoutContainer.setPadding(pBasics.dpToPx(this,40), 0, pBasics.dpToPx(this,40), 0);
    else
      layoutContainer.setPadding(pBasics.dpToPx(this,100), 0, pBasics.dpToPx(this,100), 0);

    // Each button wrapper has weight 1, so a minimum weight sum of 3 in portrait or 4 in landscape
    // stops a few kinds from stretching. For example, 2 kinds in landscape each take 1/4 of the
    // width and leave half of it empty, while 6 kinds raise the sum to 6 and each take 1/6.
    if (pBasics.isForcedPortrait()) {
      if (ii>3)
        layoutContainer.setWeightSum(ii);
      else
        layoutContainer.setWeightSum(3f);
    } else {
      if (ii>4)
        layoutContainer.setWeightSum(ii);
      else
        layoutContainer.setWeightSum(4f);
    }

    items = cPersistTiposServicio.GetTiposServicio(ambito);

    // With a null list the container stays empty and only the cancel button works.
    if (items != null) {
      for (String item : items) {
        LinearLayout outerLayout = new LinearLayout(this);
        outerLayout.setOrientation(LinearLayout.HORIZONTAL);
        outerLayout.setGravity(Gravity.CENTER);
        // Zero width plus weight 1 lets the wrapper's width come entirely from its share of the
        // weight sum.
        lparams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        outerLayout.setLayoutParams(lparams);
        LinearLayout actButton = new LinearLayout(this);
        actButton.setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "kiosk_button_kind", ""));

        actButton.setOrientation(LinearLayout.VERTICAL);
        // The tag holds the service-kind identifier, which the click handler reads back to choose
        // the kind and its tariff.
        actButton.setTag(item);
        actButton.setGravity(Gravity.CENTER);
        // Buttons are 300 dp wide on plus-mini kiosks and 200 dp wide otherwise; height wraps the
        // content.
        if (pBasics.isPlusMiniKiosk()) {
          lparams = new LinearLayout.LayoutParams(pBasics.dpToPx(this,300), ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
          lparams = new LinearLayout.LayoutParams(pBasics.dpToPx(this,200), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        actButton.setLayoutParams(lparams);
        ImageView actImage = new ImageView(this);
        // Icons are 220 dp in portrait and 110 dp in landscape on plus-mini kiosks, and 80 dp in
        // both orientations otherwise.
        if (pBasics.isPlusMiniKiosk()) {
          if (pBasics.isForcedPortrait())
            lparams = new LinearLayout.LayoutParams(pBasics.dpToPx(this,220), pBasics.dpToPx(this,220));
          else
            lparams = new LinearLayout.LayoutParams(pBasics.dpToPx(this,110), pBasics.dpToPx(this,110));
        } else {
          if (pBasics.isForcedPortrait())
            lparams = new LinearLayout.LayoutParams(pBasics.dpToPx(this,80), pBasics.dpToPx(this,80));
          else
            lparams = new LinearLayout.LayoutParams(pBasics.dpToPx(this,80), pBasics.dpToPx(this,80));
        }
        actImage.setLayoutParams(lparams);
        actImage.setAdjustViewBounds(true);
        itemImage = cPersistTiposServicio.GetTipoServicioImage(item);
        // Without stored image bytes the ImageView stays empty but keeps its size, so the buttons
        // stay aligned.
        if (itemImage != null) {
          actImage.setImageBitmap(pImage.getImageFromBytesNew(itemImage));
        }
        TextView actText = new TextView(this);
        actText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // A fixed two-line height keeps every label the same height, whether a name is short or
        // wraps.
        actText.setLines(2);
        actText.setMaxLines(2);

        // The first state spec that matches wins: {-pressed} matches when not pressed. Dark theme
        // uses white in both states; light theme uses dark grey normally and white while pressed.
        if (cPersistKiosk.isDarkTheme()) {
          int[][] states = new int[][]{
                  new int[]{-android.R.attr.state_pressed},
                  new int[]{android.R.attr.state_pressed}
          };
          int[] colors = new int[]{
                  Color.WHITE,
                  Color.WHITE
          };
          ColorStateList colorStateList = new ColorStateList(states, colors);
          actText.setTextColor(colorStateList);
        } else {
          int[][] states = new int[][]{
                  new int[]{-android.R.attr.state_pressed},
                  new int[]{android.R.attr.state_pressed}
          };
          int[] colors = new int[]{
                  Color.parseColor("#212121"),
                  Color.WHITE

          };
          ColorStateList colorStateList = new ColorStateList(states, colors);
          actText.setTextColor(colorStateList);
        }

        actText.setGravity(Gravity.CENTER);
        actText.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
        actText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
        actText.setPadding(0, pBasics.dpToPx(this,10), 0 , 0);
        // The service-kind name is looked up in the activity's language, which may be -1 when no
        // LANGUAGE extra was given.
        actServicio = cPersistTiposServicio.GetTipoServicioNombre(item, language);
        actText.setText(actServicio);
        actButton.addView(actImage);
        actButton.addView(actText);
        actButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // Navigation happens only inside this callback, after the out-of-stock products for
            // the selected company and store have been fetched for the kiosk scope.
            cPersistOutOfStock.getOutOfStockProducts(cCloudCommon.getSelectedCompany(),cCloudCommon.getSelectedStore(), cOutOfStock.cOutOfStockScope.SCOPE_KIOSK, true, new cPersistOutOfStock.IOutOfStockCallback() {
              @Override
              public void result(boolean outOfStock, ArrayList<String> list) {
                Integer codigo=-1;

                // The fetched list goes into the shared static field before the sales activity
                // starts.
                cPersistOutOfStock.currentOutOfStockProducts=list;
                Intent actIntent=new Intent(pKioskKind.this, pKioskSales.class);
                actIntent.putExtra("LANGUAGE", getLanguage(pKioskKind.this));
                // Kiosk mode sends CODIGO -1 with an empty zone and table. Table mode sends the
                // stored zone and table with CODIGO 0. DigitalMenu sends the same extras as Kiosk,
                // plus DIGITALMENU true and AUTOCREATE false. Any other mode gets only LANGUAGE,
                // SERVICEKIND and an optional TARIFA.
                switch (cPersistKiosk.getKioskMode()) {
                  case Kiosk:
                    actIntent.putExtra("CAJA",fpConfigData.getConfig("CAJA","CAJA"));
                    actIntent.putExtra("ZONA","");
                    actIntent.putExtra("PUESTO","");
                    actIntent.putExtra("CODIGO",codigo);
                    actIntent.putExtra("DIGITALMENU",false);
                    break;
                  case Table:
                    actIntent.putExtra("ZONA",cPersistKiosk.getZone());
                    actIntent.putExtra("PUESTO",cPersistKiosk.getTable());
                    actIntent.putExtra("DIGITALMENU",false);
                    actIntent.putExtra("CAJA",fpConfigData.getConfig("CAJA","CAJA"));
                    codigo=0;
                    actIntent.putExtra("CODIGO",codigo);
                    break;
                  case DigitalMenu:
                    actIntent.putExtra("CAJA",fpConfigData.getConfig("CAJA","CAJA"));
                    actIntent.putExtra("ZONA","");
                    actIntent.putExtra("PUESTO","");
                    actIntent.putExtra("CODIGO",codigo);
                    actIntent.putExtra("DIGITALMENU",true);
                    actIntent.putExtra("AUTOCREATE",false);
                    break;
                  default:
                    break;
                }
                actIntent.putExtra("SERVICEKIND", (String) view.getTag());
                // The service kind's own tariff comes first. If it is empty and the mode is
                // DigitalMenu, the configured default client tariff is used. TARIFA is added only
                // when a non-empty value remains.
                String sTarifa=cPersistTiposServicio.GetTipoServicioTarifa((String)view.getTag());
                if (!pBasics.isNotNullAndEmpty(sTarifa)) {
                  if (cPersistKiosk.getKioskMode() == cPersistKiosk.KioskMode.DigitalMenu) {
                    sTarifa = fpConfigData.getConfig("CLNT", "TARIFAPORDEFECTO");
                  }
                }
                if (pBasics.isNotNullAndEmpty(sTarifa)) actIntent.putExtra("TARIFA", sTarifa);
                // Request code 1002 ties this launch to onActivityResult, which closes this screen
                // when the sales activity returns.
                startActivityForResult(actIntent,1002);
              }
            });
          }
        });
        outerLayout.addView(actButton);
        layoutContainer.addView(outerLayout);
      }
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    if (data != null) {
      data.getExtras();
    }
    if (requestCode == 1002) {
      this.finish();
      return;
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    setScreenView();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Full-screen flags are set before super.onCreate and are read again in onWindowFocusChanged.
    mFullScreenCoordinatorBased = true;
    mFullScreenForced = true;

    psCommon.INSTANCE.isExtendedLog();

    super.onCreate(savedInstanceState);

    // The shared context is updated to this activity before any views are built.
    cCommon.UpdateContext(this);
    this.activityContext = this;
    this.language = getIntent().getIntExtra("LANGUAGE", -1);

    // Title and help texts are set before the screen is built.
    this.SetTitle(R.string.Seleccion_del_IDIOMA);
    this.sHelpCaption = "AYUDA_LANGUAGES";
    this.sHelpBody = cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Languages);
    setScreenView();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    // Re-applies full-screen mode each time the window regains focus, using the flags set in
    // onCreate; the last argument is the inverse of mFullScreenCoordinatorBased.
    if (hasFocus)
      pCommonUI.Companion.enableFullScreen(this,true, mFullScreenForced,!mFullScreenCoordinatorBased);
  }
}
