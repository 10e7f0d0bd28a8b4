package com.selvorix.pos;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.TextViewCompat;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pPragma;
import com.selvorix.base.common.psCommon;
import com.selvorix.pos.components.scale.cScaleVisor;
import com.selvorix.pos.themes.api.cInterface;
import com.google.android.material.navigation.NavigationView;

public class cGenericActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    public cAboutUs aboutUsPopup;
    protected boolean IS_SHOWING_ABOUT_US = false;

    public interface IScaleVisorActions {
        void clearScaleProduct();
        void weightChanged();
    }

    public interface iAboutUsCallback {
        void completed();
    }

    public final void showAboutUs() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay();

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View Content;
        LinearLayout clResultKeyboard;
        // Advertising takes precedence over the landscape and per-kind choices; every inflated
        // layout must provide the ids looked up later (logo, sublogo, contact texts,
        // ImageView01..04, version), or the unchecked casts throw.
        if (psCommon.currentPragma.isAdvertising) {
            Content = inflater.inflate(R.layout.fpos_about_advertising, null);
        } else if (pBasics.isLandscapeCashRegister()) {
            switch (psCommon.currentPragma.pragmaKind) {
                default:
                    Content = inflater.inflate(R.layout.fpos_ecr_about, null);
                    break;
            }
        } else {
            switch (psCommon.currentPragma.pragmaKind) {
                case selvorix_sabadell:
                    Content = inflater.inflate(R.layout.fpos_about3, null);
                    break;
                default:
                    Content = inflater.inflate(R.layout.fpos_about, null);
                    break;
            }
        }

        // The scale visor is placed in the about screen with no-op actions, so weight changes
        // shown here never alter a sale.
        computeScaleVisor((LinearLayout) Content.findViewById(R.id.layout_scale_visor), cScaleVisor.ScaleVisorLocation.OtherScreen, null, new IScaleVisorActions() {
            @Override
            public void clearScaleProduct() {

            }

            @Override
            public void weightChanged() {

            }
        });

        // Multi-icon builds pick the logo by the "logoabout_" prefix plus the icon name; a
        // returned id of 0 means no such drawable, and the current image is then left in place.
        if (psCommon.currentPragma.isMultiIcon) {
            ImageView drawImageView = ((ImageView) Content.findViewById(R.id.acercade_logotipo));
            String extra = psCommon.currentPragma.getMultiIconName();
            int representativeResource = cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "logoabout_" + extra, "");
            if (representativeResource != 0) {
                if (drawImageView!=null)
                    drawImageView.setImageResource(representativeResource);
            }
            // The bottom margin is applied even when no icon-specific drawable was found; the cast
            // assumes the logo sits inside a RelativeLayout.
            if (drawImageView!=null)
                ((RelativeLayout.LayoutParams) drawImageView.getLayoutParams()).bottomMargin = pBasics.DPtoPixels(10);
        } else {
            int representativeResource;
            switch (psCommon.currentPragma.variant) {
                case white:
                    representativeResource = cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "logosplash_color", "");
                    break;
                default:
                    if (psCommon.currentPragma.pragmaKind == pPragma.PragmaKindEnum.selvorix_vne_market)
                        representativeResource = cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "logoabout_vne", "");
                    else
                        representativeResource = cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "logoabout", "");
                    break;
            }
            // A resource id of 0 means the name was not found, so the generic "logoabout" drawable
            // is used instead; the white variant may therefore fall back from "logosplash_color"
            // to it.
            if (representativeResource != 0) {
                ((ImageView) Content.findViewById(R.id.acercade_logotipo)).setImageResource(representativeResource);
            } else {
                ((ImageView) Content.findViewById(R.id.acercade_logotipo)).setImageDrawable(cInterface.getDrawableElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "logoabout", ""));
            }
        }

        ImageView drawImageView;

        // Landscape registers narrow the logo with 180 dp side margins; this runs after the logo
        // is chosen and has no null check, so the landscape layout must contain acercade_logotipo.
        if (pBasics.isLandscapeCashRegister()) {
            drawImageView = ((ImageView) Content.findViewById(R.id.acercade_logotipo));
            ((RelativeLayout.LayoutParams) drawImageView.getLayoutParams()).topMargin = pBasics.DPtoPixels(5);
            ((RelativeLayout.LayoutParams) drawImageView.getLayoutParams()).bottomMargin = pBasics.DPtoPixels(5);
            ((RelativeLayout.LayoutParams) drawImageView.getLayoutParams()).leftMargin = pBasics.DPtoPixels(180);
            ((RelativeLayout.LayoutParams) drawImageView.getLayoutParams()).rightMargin = pBasics.DPtoPixels(180);
        }

        // The cards variant wins over the per-kind sublogo; kinds other than the ones listed hide
        // it with INVISIBLE, which keeps its space in the layout, unlike GONE.
        switch (cMainObject.INSTANCE.getCurrentPragma().variant) {
            case cards:
                ((ImageView) Content.findViewById(R.id.acercade_sublogotipo)).setImageDrawable(cInterface.getDrawableElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "logo_calnovia", ""));
                break;
            default:
                switch (cMainObject.INSTANCE.getCurrentPragma().pragmaKind) {
                    case selvorix_sabadell:
                        ((ImageView) Content.findViewById(R.id.acercade_sublogotipo)).setImageDrawable(cInterface.getDrawableElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "logo_sabadell", ""));
                        break;
                    default:
                        ((ImageView) Content.findViewById(R.id.acercade_sublogotipo)).setVisibility(View.INVISIBLE);
                        break;
                }
                break;
        }

        // cases are ordinals of pPragma.PragmaKindEnum
        switch(cMainObject.INSTANCE.getCurrentPragma().pragmaKind.ordinal()) {
            case 3:
            case 5:
                ((TextView) Content.findViewById(R.id.acercade_twitter)).setText("twitter.com/brandsix");
                ((TextView) Content.findViewById(R.id.acercade_facebook)).setText("Brand Six Company");
                ((TextView) Content.findViewById(R.id.acercade_email)).setText("info@brand-six.example");
                ((TextView) Content.findViewById(R.id.acercade_web)).setText("http://www.brand-six.example");
                if (pBasics.isPlus8Inch()) {
                    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(((TextView) Content.findViewById(R.id.acercade_twitter)), 1, 18, 1, TypedValue.COMPLEX_UNIT_DIP);
                    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(((TextView) Content.findViewById(R.id.acercade_facebook)), 1, 18, 1, TypedValue.COMPLEX_UNIT_DIP);
                    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(((TextView) Content.findViewById(R.id.acercade_email)), 1, 18, 1, TypedValue.COMPLEX_UNIT_DIP);
                    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(((TextView) Content.findViewById(R.id.acercade_web)), 1, 18, 1, TypedValue.COMPLEX_UNIT_DIP);
                } else {
                    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(((TextView) Content.findViewById(R.id.acercade_twitter)), 1, 12, 1, TypedValue.COMPLEX_UNIT_DIP);
                    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(((TextView) Content.findViewById(R.id.acercade_facebook)), 1, 12, 1, TypedValue.COMPLEX_UNIT_DIP);
                    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(((TextView) Content.findViewById(R.id.acercade_email)), 1, 12, 1, TypedValue.COMPLEX_UNIT_DIP);
                    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(((TextView) Content.findViewById(R.id.acercade_web)), 1, 12, 1, TypedValue.COMPLEX_UNIT_DIP);
                }
                break;
            case 21:
                ((TextView) Content.findViewById(R.id.acercade_twitter)).setText("twitter.com/brandtwo");
                ((TextView) Content.findViewById(R.id.acercade_facebook)).setText("brandtwo");
                ((TextView) Content.findViewById(R.id.acercade_email)).setText("support@brand-two.example");
                ((TextView) Content.findViewById(R.id.acercade_web)).setText("www.brand-two.example");
                break;
            case 18:
                ((TextView) Content.findViewById(R.id.acercade_twitter)).setText("twitter.com/examplevendor");
                ((TextView) Content.findViewById(R.id.acercade_facebook)).setText("www.vendor-one.example");
                ((TextView) Content.findViewById(R.id.acercade_email)).setText("Soporte: 900 000 000");
                ((TextView) Content.findViewById(R.id.acercade_web)).setText("Whatsapp: +34 900 000 001");
                break;
            // Kinds 25 and 26 show only email and web; hiding the Twitter and Facebook icons
            // together with their texts keeps them from opening the default vendor links.
            case 25:
                ((TextView) Content.findViewById(R.id.acercade_twitter)).setVisibility(View.GONE);
                ((TextView) Content.findViewById(R.id.acercade_facebook)).setVisibility(View.GONE);
                ((ImageView) Content.findViewById(R.id.ImageView01)).setVisibility(View.GONE);
                ((ImageView) Content.findViewById(R.id.ImageView02)).setVisibility(View.GONE);
                ((TextView) Content.findViewById(R.id.acercade_email)).setText("soporte@brand-three.example");
                ((TextView) Content.findViewById(R.id.acercade_web)).setText("www.brand-three.example");
                break;
            case 26:
                ((TextView) Content.findViewById(R.id.acercade_twitter)).setVisibility(View.GONE);
                ((TextView) Content.findViewById(R.id.acercade_facebook)).setVisibility(View.GONE);
                ((ImageView) Content.findViewById(R.id.ImageView01)).setVisibility(View.GONE);
                ((ImageView) Content.findViewById(R.id.ImageView02)).setVisibility(View.GONE);
                ((TextView) Content.findViewById(R.id.acercade_email)).setText("soporte@brand-four.example");
                ((TextView) Content.findViewById(R.id.acercade_web)).setText("www.brand-four.example");
                break;
            case 17:
            // Kinds 16 and 17 reuse the Twitter slot for a channel, swapping its icon, and the
            // first click handler opens the matching channel page.
            case 16:
                ((ImageView) Content.findViewById(R.id.ImageView01)).setImageResource(R.drawable.ic_socialrecurso_5);
                ((TextView) Content.findViewById(R.id.acercade_twitter)).setText("channel/UCexampleChannel000000000");
                ((TextView) Content.findViewById(R.id.acercade_facebook)).setText("BrandFivePage");
                ((TextView) Content.findViewById(R.id.acercade_email)).setText("support@brand-five.example");
                ((TextView) Content.findViewById(R.id.acercade_web)).setText("https://brand-five.example");
                break;
            default:
                ((TextView) Content.findViewById(R.id.acercade_twitter)).setText("twitter.com/examplevendor");
                ((TextView) Content.findViewById(R.id.acercade_facebook)).setText("examplevendor");
                ((TextView) Content.findViewById(R.id.acercade_email)).setText("support@vendor-one.example");
                ((TextView) Content.findViewById(R.id.acercade_web)).setText("www.vendor-one.example");
                break;
        }
        // This sizing runs after the per-kind switch and re-applies auto-size to every contact
        // field, so for kinds 3 and 5 it replaces the sizes set inside their case; a kind-specific
        // size only survives if it is set after this block.
        if (pBasics.isLandscapeCashRegister()) {
            // Landscape cash registers use SP units with a 14 cap, while other screens use DIP
            // with an 18 cap above 8 inches and 12 otherwise; the minimum of 1 lets long texts
            // such as phone lines shrink instead of wrapping.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(((TextView) Content.findViewById(R.id.acercade_twitter)), 1, 14, 1, TypedValue.COMPLEX_UNIT_SP);
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(((TextView) Content.findViewById(R.id.acercade_facebook)), 1, 14, 1, TypedValue.COMPLEX_UNIT_SP);
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(((TextView) Content.findViewById(R.id.acercade_email)), 1, 14, 1, TypedValue.COMPLEX_UNIT_SP);
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(((TextView) Content.findViewById(R.id.acercade_web)), 1, 14, 1, TypedValue.COMPLEX_UNIT_SP);
        } else {
            if (pBasics.isPlus8Inch()) {
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(((TextView) Content.findViewById(R.id.acercade_twitter)), 1, 18, 1, TypedValue.COMPLEX_UNIT_DIP);
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(((TextView) Content.findViewById(R.id.acercade_facebook)), 1, 18, 1, TypedValue.COMPLEX_UNIT_DIP);
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(((TextView) Content.findViewById(R.id.acercade_email)), 1, 18, 1, TypedValue.COMPLEX_UNIT_DIP);
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(((TextView) Content.findViewById(R.id.acercade_web)), 1, 18, 1, TypedValue.COMPLEX_UNIT_DIP);
            } else {
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(((TextView) Content.findViewById(R.id.acercade_twitter)), 1, 12, 1, TypedValue.COMPLEX_UNIT_DIP);
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(((TextView) Content.findViewById(R.id.acercade_facebook)), 1, 12, 1, TypedValue.COMPLEX_UNIT_DIP);
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(((TextView) Content.findViewById(R.id.acercade_email)), 1, 12, 1, TypedValue.COMPLEX_UNIT_DIP);
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(((TextView) Content.findViewById(R.id.acercade_web)), 1, 12, 1, TypedValue.COMPLEX_UNIT_DIP);
            }
        }

        ((ImageView) Content.findViewById(R.id.ImageView01)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // startActivity throws when no app can handle the intent; the empty catch turns
                // that into a tap that does nothing instead of a crash.
                try {
                    // Uses the same ordinal numbers as the text switch above; a kind added there
                    // without a case here falls to the default link, so the shown text and the
                    // opened page can disagree.
                    switch (cMainObject.INSTANCE.getCurrentPragma().pragmaKind.ordinal()) {
                        case 21: {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/brandtwo"));
                            cGenericActivity.this.startActivity(browserIntent);
                            break;
                        }
                        case 17:
                        case 16: {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/channel/UCexampleChannel000000000"));
                            cGenericActivity.this.startActivity(browserIntent);
                            break;
                        }
                        default: {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/examplevendor"));
                            cGenericActivity.this.startActivity(browserIntent);
                            break;
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        });
        ((ImageView) Content.findViewById(R.id.ImageView02)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    switch (cMainObject.INSTANCE.getCurrentPragma().pragmaKind.ordinal()) {
                        case 21: {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/BrandTwo"));
                            cGenericActivity.this.startActivity(browserIntent);
                            break;
                        }
                        case 17:
                        case 16: {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/BrandFivePage"));
                            cGenericActivity.this.startActivity(browserIntent);
                            break;
                        }
                        default: {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplevendor"));
                            cGenericActivity.this.startActivity(browserIntent);
                            break;
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        });
        ((ImageView) Content.findViewById(R.id.ImageView03)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Cases 25 and 26 exist here and in the web handler but not in the Twitter and
                    // Facebook handlers, because those two icons and texts are hidden (GONE) for
                    // these kinds and cannot be tapped.
                    switch (cMainObject.INSTANCE.getCurrentPragma().pragmaKind.ordinal()) {
                        case 21: {
                            Intent browserIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@brand-two.example"));
                            cGenericActivity.this.startActivity(browserIntent);
                            break;
                        }
                        case 25: {
                            Intent browserIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:soporte@brand-three.example"));
                            cGenericActivity.this.startActivity(browserIntent);
                            break;
                        }
                        case 26: {
                            Intent browserIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:soporte@brand-four.example"));
                            cGenericActivity.this.startActivity(browserIntent);
                            break;
                        }
                        case 17:
                        case 16: {
                            Intent browserIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@brand-five.example"));
                            cGenericActivity.this.startActivity(browserIntent);
                            break;
                        }
                        default: {
                            Intent browserIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@vendor-one.example"));
                            cGenericActivity.this.startActivity(browserIntent);
                            break;
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        });
        ((ImageView) Content.findViewById(R.id.ImageView04)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    switch (cMainObject.INSTANCE.getCurrentPragma().pragmaKind.ordinal()) {
                        case 21: {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.brand-two.example"));
                            cGenericActivity.this.startActivity(browserIntent);
                            break;
                        }
                        case 25: {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.brand-three.example"));
                            cGenericActivity.this.startActivity(browserIntent);
                            break;
                        }
                        case 26: {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.brand-four.example"));
                            cGenericActivity.this.startActivity(browserIntent);
                            break;
                        }
                        case 17:
                        case 16: {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://brand-five.example"));
                            cGenericActivity.this.startActivity(browserIntent);
                            break;
                        }
                        default: {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor-one.example"));
                            cGenericActivity.this.startActivity(browserIntent);
                            break;
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        });

        // One text colour is shared by the contact texts and the version label; the white variant
        // reads its own colour entry.
        int colorACDText;
        switch (psCommon.currentPragma.variant) {
            case white:
                colorACDText = cInterface.getColorElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "acercadetextcolor_white", "");
                break;
            default:
                colorACDText = cInterface.getColorElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "acercadetextcolor", "");
                break;
        }

        // The null checks allow for layouts that lack these fields; acercade_version just below
        // has no check, so every inflated layout must contain it.
        if (Content.findViewById(R.id.acercade_twitter) != null) {
            ((TextView) Content.findViewById(R.id.acercade_twitter)).setTypeface(psCommon.INSTANCE.getTf_Bold());
            ((TextView) Content.findViewById(R.id.acercade_twitter)).setTextColor(colorACDText);
        }
        if (Content.findViewById(R.id.acercade_facebook) != null) {
            ((TextView) Content.findViewById(R.id.acercade_facebook)).setTypeface(psCommon.INSTANCE.getTf_Bold());
            ((TextView) Content.findViewById(R.id.acercade_facebook)).setTextColor(colorACDText);
        }
        if (Content.findViewById(R.id.acercade_email) != null) {
            ((TextView) Content.findViewById(R.id.acercade_email)).setTypeface(psCommon.INSTANCE.getTf_Bold());
            ((TextView) Content.findViewById(R.id.acercade_email)).setTextColor(colorACDText);
        }
        if (Content.findViewById(R.id.acercade_web) != null) {
            ((TextView) Content.findViewById(R.id.acercade_web)).setTypeface(psCommon.INSTANCE.getTf_Bold());
            ((TextView) Content.findViewById(R.id.acercade_web)).setTextColor(colorACDText);
        }
        ((TextView) Content.findViewById(R.id.acercade_version)).setTextColor(colorACDText);
        // The advertising container is filled only when the advertising layout was inflated, since
        // only that layout is expected to hold advertising_layout.
        if (psCommon.currentPragma.isAdvertising) {
            clResultKeyboard = (LinearLayout) Content.findViewById(R.id.advertising_layout);
            buildAdvertising(clResultKeyboard);
        }
        // The flag is set before the popup is built and shown, so IsCloseable already reports
        // false while it is being set up; it is cleared only by the popup's completion callback,
        // so if that callback never fires the activity stays non-closeable.
        IS_SHOWING_ABOUT_US = true;
        aboutUsPopup = new cAboutUs(Content, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        aboutUsPopup.Initialize(this, new iAboutUsCallback() {
            @Override
            public void completed() {
                IS_SHOWING_ABOUT_US = false;
            }
        });

        // Size is set again after Initialize, so any size chosen inside Initialize is replaced by
        // full screen.
        aboutUsPopup.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        aboutUsPopup.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        // Anchoring to the content view requires the activity window to be attached; called too
        // early, showing the popup fails.
        aboutUsPopup.showAtLocation(getWindow().getDecorView().findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
    }

    /**
     * Returns false while the about screen is open, so callers can block closing the activity
     * until the popup reports completion.
     */
    public boolean IsCloseable() {
        return !IS_SHOWING_ABOUT_US;
    }
}
