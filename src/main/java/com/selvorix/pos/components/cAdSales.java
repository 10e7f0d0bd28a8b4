package com.selvorix.pos.components;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.licensemgr.cLicenseManager;

public class cAdSales {
    public ConstraintLayout container;
    public Button salesButton;
    public Context context;

    /**
     * The button is created and attached here but stays invisible until perform().
     */
    public cAdSales(Context context, ConstraintLayout container) {
        this.container = container;
        this.context = context;

        createButton();
    }

    /**
     * A URL accepted by pBasics.isNotNullAndEmpty opens with ACTION_VIEW through
     * startActivityForResult with request code 33334, so ctx must be an Activity or the cast
     * throws ClassCastException. A rejected URL, such as the "" produced by a "disabled" setting,
     * shows the NEED_TO_UPGRADE_VERSION message instead.
     */
    public static void GotoWebpage(Context ctx,String url) {
        if (pBasics.isNotNullAndEmpty(url)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            ((Activity)ctx).startActivityForResult(intent, 33334);
        } else {
            pMessage.ShowMessage(ctx, cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.NEED_TO_UPGRADE_VERSION));
        }
    }

    public final void createButton() {
        this.salesButton = new Button(context);
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT,ConstraintLayout.LayoutParams.WRAP_CONTENT);
        // 30 dp converted to pixels for the top margin.
        int margin = pBasics.dpToPx(context,30);
        // Top-to-top and end-to-end on the parent pin the button to the top-end corner.
        params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        params.setMargins(0,margin,0,0);
        this.salesButton.setLayoutParams(params);
        this.salesButton.setVisibility(View.INVISIBLE);
        this.salesButton.setBackgroundResource(R.drawable.btn_sales_red);
        this.salesButton.setTextColor(0xffffffff);
        this.salesButton.setClickable(true);
        // With a null container the button exists but is never attached, so nothing appears.
        if (this.container!=null)
            this.container.addView(this.salesButton);
    }

    public void perform (String url) {
        final String sURL = url;
        this.salesButton.setVisibility(View.VISIBLE);
        // Places the star drawable on the start side with no other compound drawables.
        this.salesButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.whitestar, 0, 0,0);
        if (pBasics.isDisplayPortrait()) {
            this.salesButton.setText(psCommon.INSTANCE.getLanguageString(R.string.BUY_APP_PDA));
        } else {
            this.salesButton.setText(psCommon.INSTANCE.getLanguageString(R.string.BUY_APP));
        }

        // The one-shot pre-draw listener removes itself first so the slide runs once. If this
        // observer is no longer alive, removal goes through the button's current observer.
        // translationX animates from the button's width to 25 dp. For example, a 300 px wide
        // button whose 25 dp comes out as 50 px slides from 300 px to 50 px right of its laid-out
        // spot.
        final ViewTreeObserver observer = this.salesButton.getViewTreeObserver();
        observer.addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener(){
                    @Override
                    public boolean onPreDraw() {
                        if (observer.isAlive()) {
                            observer.removeOnPreDrawListener(this);
                        } else if (salesButton != null) {
                            salesButton.getViewTreeObserver().removeOnPreDrawListener(this);
                        }

                        int finalXPos = pBasics.dpToPx(context,25);
                        ObjectAnimator animation = ObjectAnimator.ofFloat(salesButton, "translationX", salesButton.getWidth(), finalXPos);

                        animation.setInterpolator(new DecelerateInterpolator()); // efecto de desaceleración
                        animation.setDuration(1500); // duración de 1500ms = 1.5s
                        animation.start();
                        // Returning true lets the current frame draw.
                        return true;
                    }
                });

        // The license call reports through a callback, and both outcomes post their UI work to the
        // main Looper before opening the browser or showing a message.
        this.salesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cLicenseManager.acquireLicenseFromSerial(new cLicenseManager.OnLicenseAcquired() {
                    @Override
                    public void acquiredEvent(final cLicenseManager.LicenseAcquiredResult RESULT) {
                        // Every result except Error proceeds to the sales page.
                        if (RESULT!= cLicenseManager.LicenseAcquiredResult.Error) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {

                                    String wUrl = sURL;

                                    // none always uses cCommon.GetSalesWebsite(). royal_market
                                    // picks a URL from config and the region. Any other kind keeps
                                    // the url passed to perform().
                                    switch (cMainObject.INSTANCE.getCurrentPragma().pragmaKind) {
                                        case none:
                                            wUrl = cCommon.GetSalesWebsite();
                                            break;
                                        case royal_market:
                                            cLicenseManager.getLicenseKindExtended();
                                            // US regions read getNewRoyalSalesWebUsa with a
                                            // three-way rule. An empty value uses the default
                                            // sales site, "disabled" yields "" and so the message,
                                            // and any other value goes through
                                            // GetSalesWebsiteForced.
                                            if (cCommon.IsRegionUsaAllCountry()) {
                                                if (!pBasics.isNotNullAndEmpty(fpConfigData.getNewRoyalSalesWebUsa()))
                                                    wUrl = cCommon.GetSalesWebsite();
                                                else {
                                                    if (!pBasics.isEquals("disabled",fpConfigData.getNewRoyalSalesWebUsa())) {
                                                        wUrl = cCommon.GetSalesWebsiteForced(fpConfigData.getNewRoyalSalesWebUsa());
                                                    } else {
                                                        wUrl = "";
                                                    }
                                                }
                                                break;
                                            }
                                            // Other regions ask the user non-modally. OK applies
                                            // the same three-way rule to the Usa setting, and any
                                            // other answer applies it to the NoUsa setting. The
                                            // dialog callback opens the page itself.
                                            pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(com.selvorix.pos.R.string.DO_YOU_HAVE_INTERNATIONAL_CARD), context, cCommon.getLanguageString(com.selvorix.pos.R.string.I_HAVE_INTERNATIONAL_CARD), cCommon.getLanguageString(com.selvorix.pos.R.string.I_DONT_HAVE_INTERNATIONAL_CARD), new pQuestion.OnDialogResult() {
                                                @Override
                                                public void onResult(Object source, pQuestion.DialogResult dialogResult) {
                                                    // Shadows the outer wUrl. Every branch below
                                                    // reassigns it, so sURL itself never reaches
                                                    // GotoWebpage on this path.
                                                    String wUrl = sURL;
                                                    if (dialogResult == pQuestion.DialogResult.OK) {
                                                        if (!pBasics.isNotNullAndEmpty(fpConfigData.getNewRoyalSalesWebUsa()))
                                                            wUrl = cCommon.GetSalesWebsite();
                                                        else {
                                                            if (!pBasics.isEquals("disabled",fpConfigData.getNewRoyalSalesWebUsa())) {
                                                                wUrl = cCommon.GetSalesWebsiteForced(fpConfigData.getNewRoyalSalesWebUsa());
                                                            } else {
                                                                wUrl = "";
                                                            }

                                                        }

                                                    } else {
                                                        if (!pBasics.isNotNullAndEmpty(fpConfigData.getNewRoyalSalesWebNoUsa()))
                                                            wUrl = cCommon.GetSalesWebsite();
                                                        else {
                                                            if (!pBasics.isEquals("disabled",fpConfigData.getNewRoyalSalesWebNoUsa())) {
                                                                wUrl = cCommon.GetSalesWebsiteForced(fpConfigData.getNewRoyalSalesWebNoUsa());
                                                            } else {
                                                                wUrl = "";
                                                            }
                                                        }
                                                    }
                                                    GotoWebpage(context,wUrl);
                                                }
                                            });
                                            // Returns so the browser opens only from the dialog
                                            // callback, after the user answers.
                                            return;
                                        default:
                                            break;
                                    }
                                    GotoWebpage(context,wUrl);
                                }
                            });
                        } else {
                            // The Error result only shows the license-not-resolved message on the
                            // main thread; no page is opened.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.CANT_CONNECT_SALES_WEB_LICENSE_NOT_RESOLVED));
                                }
                            });
                        }
                    }
                });
            }
        });
    }

}
