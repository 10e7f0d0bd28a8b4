/*
 * Shows one company as a list row: a LinearLayout that inflates either the filled company layout
 * or the empty layout, then fills name, address, creation date and avatar from a
 * cCompanyWithFavorite. The constructor inflates the child layout once. setData later swaps in a
 * new company and empty flag and refills the child views that are already there, without inflating
 * again. The avatar is either a circular bitmap loaded by URL, or a round text badge showing the
 * company code on a parsed or generated color.
 */
package com.selvorix.pos.cloud.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.devices.TranslatedMessageAppender;
import com.selvorix.base.components.fpWebImage;
import com.selvorix.cloud.commons.structs.cCompanyWithFavorite;
import com.selvorix.pos.R;
import com.selvorix.pos.cMainObject;

import java.text.DateFormat;
import java.util.Date;

public class cCompanyCard extends LinearLayout {

    public interface iActionsCallback
    {
        void onCreateAction();
        void onExitAction();
    };

    /**
     * Chooses which layout the constructor inflates and whether fields are filled at all; when
     * true, CreateInsideLayout sets no texts or images.
     */
    public boolean mIsEmpty = false;

    public AppCompatImageView companyImageView;
    public TextView companyNameView;
    public TextView companyAddressView;
    public TextView creationDateView;
    /**
     * Source of the row's data; when null on a non-empty card, the row shows placeholder texts
     * from string resources and a plus icon.
     */
    public cCompanyWithFavorite company;

    public iActionsCallback actionsCallback;

    public cCompanyCard(Context context, cCompanyWithFavorite _company, boolean isEmpty) {
        super(context);

        company = _company;
        mIsEmpty = isEmpty;

        // AbsListView params let the card be handed to a list directly as an item view: full
        // width, height from its content.
        setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setPadding(10,10,10,10);

        // Only this call passes true, because each inflation adds another child view to the card.
        CreateInsideLayout(true);

    }

    /**
     * With bindings true it inflates and adds the layout that matches mIsEmpty. On a non-empty
     * card it then looks up the four views by id on every call, so a later call from setData
     * refills the child added at construction.
     */
    public void CreateInsideLayout(boolean bindings) {

        if (bindings) {
            LayoutInflater inflater = LayoutInflater.from(getContext());

            if (!mIsEmpty) {
                // A null parent with attachToRoot false keeps the inflated view detached, so the
                // addView below attaches it exactly once with explicit params.
                View contentView = inflater.inflate(R.layout.cloud_companyitem, null, false);
                contentView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

                addView(contentView);
            } else {
                View contentView = inflater.inflate(R.layout.cloud_companyitem_empty, null, false);
                contentView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

                addView(contentView);


            }

        }


        if (!mIsEmpty) {

            companyNameView = findViewById(R.id.companyName);
            companyAddressView = findViewById(R.id.companyAddress);
            creationDateView = findViewById(R.id.companyCreationDate);
            companyImageView = findViewById(R.id.companyImage);


            if (company != null) {


                companyNameView.setText(company.companyinfo.cName);
                if (company.companyinfo.address != null) {
                    // Joins the parts with middle dots, e.g. address A, zip 1000, city B and
                    // country C give "A · 1000 · B (C)". With no address the view keeps whatever
                    // text it already had.
                    String sAddress = company.companyinfo.address.address + " · " + company.companyinfo.address.zip + " · " + company.companyinfo.address.city + " (" + company.companyinfo.address.country + ")";
                    companyAddressView.setText(sAddress);
                }

                // The created value is an RFC 3339 string, parsed to a Date and shown in the
                // default locale with a long date and a short time after the label.
                if (pBasics.isNotNullAndEmpty(company.companyinfo.created)) {
                    Date created = pBasics.getDateFromRFC3339(company.companyinfo.created);
                    // Appends the translated label and separator to the builder
                    StringBuilder builder = new StringBuilder();
                    TranslatedMessageAppender.appendTranslatedMessage(psCommon.INSTANCE, "FECHA_CREACION", builder, " ");
                    creationDateView.setText(builder
                            .append(DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT).format(created))
                            .toString());
                }else{
                    // No creation date: shows the label followed by the master-language text for
                    // UNDEFINED.
                    psCommon mpsCommon = psCommon.INSTANCE;
                    creationDateView.setText(mpsCommon.getMasterLanguageString("FECHA_CREACION") + " " + mpsCommon.getMasterLanguageString("UNDEFINED"));
                }

                if (pBasics.isNotNullAndEmpty(company.avatar.url)) {

                    // The URL is stored as the view's tag before loading starts. The callback
                    // checks it, so an image that arrives after setData gave this card another
                    // company does not overwrite the newer one.
                    companyImageView.setTag(company.avatar.url);
                    // Placeholder shown until the cached or downloaded image arrives.
                    companyImageView.setImageResource(R.drawable.downloading);

                    fpWebImage.performImageLoadingCached(company.avatar.url, 0, true, new fpWebImage.IPerformImageLoadingCallback() {
                        @Override
                        public void onComplete(boolean isCached, String url, Bitmap source, Drawable result) {

                            // Turns the loaded bitmap into a circular drawable for the avatar.
                            RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), source);
                            roundedBitmapDrawable.setCircular(true);

                            if (pBasics.isEquals(url, (String) companyImageView.getTag())) {
                                companyImageView.setImageDrawable(roundedBitmapDrawable);
                            }


                        }
                    });


                } else {

                    ColorGenerator generator = ColorGenerator.MATERIAL;



                    // The avatar color wins over the company color; av stays null when neither is
                    // set.
                    String av = null;
                    if (pBasics.isNotNullAndEmpty(company.avatar.color)) av=company.avatar.color;
                    else {
                        if (pBasics.isNotNullAndEmpty(company.companyinfo.color)) av=company.companyinfo.color;
                    }

                    // Hex color from the avatar or company, otherwise one generated from the company code
                    int color;

                    if (pBasics.isNotNullAndEmpty(av)) {
                        try {
                            // Removes "#" and parses as hex, e.g. "#1E88E5" gives 0x1E88E5. The OR
                            // then sets full alpha, 0xFF1E88E5, because a six-digit value alone
                            // would be fully transparent.
                            color = Integer.parseInt(av.replace("#", ""), 16);
                            color |= 0xFF000000;
                        } catch (Exception ex) {
                            color = generator.getColor(company.companyinfo.code);
                        }
                    } else {
                        color = generator.getColor(company.companyinfo.code);
                    }

                    // Round badge with the company code as bold text, 22dp converted to pixels, in
                    // the app's bold typeface.
                    TextDrawable drawable = TextDrawable.builder()
                            .beginConfig()
                            .useFont(cMainObject.INSTANCE.getTf_Bold())
                            .fontSize(pBasics.dpToPx(psCommon.INSTANCE.getContext(), 22))
                            .bold()
                            .endConfig()
                            .buildRound(company.companyinfo.code, color );
                    companyImageView.setImageDrawable(drawable);
                }
            }else{
                psCommon common = psCommon.INSTANCE;
                companyNameView.setText(common.getLanguageString(R.string.COMPANY_ITEM_NAME));
                companyAddressView.setText(common.getLanguageString(R.string.COMPANY_ITEM_ADDRESS));
                creationDateView.setText("");
                companyImageView.setImageResource(R.drawable.ic_plus_circle);
            }
        }
    }

    public void setActionsCallback(iActionsCallback callback) {
        this.actionsCallback = callback;
    }

    /**
     * Rebinds an existing card. Only the fields are refilled, using the views inflated by the
     * constructor.
     */
    public void setData(cCompanyWithFavorite _company, boolean isEmpty) {
        company = _company;
        mIsEmpty = isEmpty;

        CreateInsideLayout(false);

    }
}
