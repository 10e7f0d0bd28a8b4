/*
 * A list-row card for a cloud store. The constructor inflates one of two layouts once, either a
 * store item or an empty-list message. CreateInsideLayout then fills it with name, address,
 * creation date, and either a downloaded circular avatar or a round letter badge coloured from the
 * avatar or store colour. When there is no store and the card is not empty, a placeholder item
 * with a plus icon is shown. setData reuses the card for other data by refilling it without
 * inflating again.
 */
package com.selvorix.pos.cloud.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.selvorix.cloud.commons.structs.cStoreWithFavorite;
import com.selvorix.pos.R;
import com.selvorix.pos.cMainObject;

import java.text.DateFormat;
import java.util.Date;

@SuppressWarnings("All")
public class cStoreCard extends LinearLayout {

    public TextView nameView;
    public TextView addressView;
    public TextView creationDateView;
    public AppCompatImageView imageView;

    /**
     * A null store with mIsEmpty false selects the placeholder item.
     */
    public cStoreWithFavorite store = null;
    public boolean mIsEmpty = false;

    public cStoreCard(Context context, cStoreWithFavorite store, boolean isEmpty) {
        super(context);

        this.store = store;
        this.mIsEmpty = isEmpty;

        // AbsListView layout params, so the card fills the list's width and wraps its height.
        this.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.setPadding(10, 10, 10, 10);

        CreateInsideLayout(true);
    }

    public interface iActionsCallback {
        public void onExitAction();
        public void onCreateAction();
    }

    public iActionsCallback actionsCallback;

    public void CreateInsideLayout(boolean firstTime) {
        LayoutInflater li;

        // Only the first call inflates. setData passes false, so the existing inflated card is
        // refilled in place.
        if (firstTime) {
            li = LayoutInflater.from(getContext());
            if (!mIsEmpty) {
                View card = li.inflate(R.layout.cloud_storeitem, null, false);
                card.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

                addView(card);
            }
            else {
                View card = li.inflate(R.layout.cloud_storeitem_empty, null, false);
                card.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                ((TextView)card.findViewById(R.id.textView11)).setText(psCommon.INSTANCE.getMasterLanguageString("EMPTY_STORE_LIST"));
                addView(card);
            }


        }

        nameView = (TextView)findViewById(R.id.storeName);
        addressView = (TextView)findViewById(R.id.storeAddress);
        creationDateView = (TextView)findViewById(R.id.storeCreationDate);
        imageView = (AppCompatImageView) findViewById(R.id.storeImage);

        if (!mIsEmpty) {
            if (store != null) {
                nameView.setText(store.storeinfo.sName);

                // Built as "address · zip · city (country)"; for example "Main St 1 · 28001 ·
                // Madrid (ES)".
                String address = store.storeinfo.address.address + " · " + store.storeinfo.address.zip + " · " + store.storeinfo.address.city + " (" + store.storeinfo.address.country + ")";
                addressView.setText(address);

                if (pBasics.isNotNullAndEmpty(store.storeinfo.created)) {
                    // created is parsed as RFC 3339 text and shown as a long date with short time
                    // in the default locale, after the translated label.
                    Date createDate = pBasics.getDateFromRFC3339(store.storeinfo.created);
                    StringBuilder builder = new StringBuilder();
                    TranslatedMessageAppender.appendTranslatedMessage(psCommon.INSTANCE, "FECHA_CREACION", builder, " ");
                    creationDateView.setText(builder.append(DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT).format(createDate)).toString());
                }
                else
                    creationDateView.setText(psCommon.INSTANCE.getMasterLanguageString("FECHA_CREACION") + " " + psCommon.INSTANCE.getMasterLanguageString("UNDEFINED"));

                if (pBasics.isNotNullAndEmpty(store.avatar.url)){
                    // The tag records which URL this view expects. The callback compares it, so a
                    // late image for a previous store set through setData does not overwrite newer
                    // content.
                    imageView.setTag(store.avatar.url);
                    imageView.setImageResource(R.drawable.downloading);

                    fpWebImage.performImageLoadingCached(store.avatar.url, 0, true, new fpWebImage.IPerformImageLoadingCallback() {
                        @Override
                        public void onComplete(boolean success, String url, Bitmap bitmap, Drawable drawable) {
                            // The bitmap is cropped to a circle before it is shown.
                            RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
                            roundedDrawable.setCircular(true);

                            if (pBasics.isEquals(url,(String)imageView.getTag())) {
                                imageView.setImageDrawable(roundedDrawable);
                            }
                        }
                    });
                } else {
                    // The avatar colour is preferred, then the store colour. "#" is stripped, the
                    // rest is parsed as hex and alpha is forced opaque; for example "#3F51B5"
                    // gives 0x3F51B5 | 0xFF000000 = 0xFF3F51B5. An eight-digit value above
                    // 7FFFFFFF, such as "FF3F51B5", overflows Integer.parseInt, and then, as with
                    // text that does not parse, the generator picks the colour from the store
                    // code.
                    int color = 0;
                    ColorGenerator colorGenerator = ColorGenerator.MATERIAL;

                    String targetColor = "";
                    if (pBasics.isNotNullAndEmpty(store.avatar.color))
                        targetColor = store.avatar.color;
                    else if (pBasics.isNotNullAndEmpty(store.storeinfo.color))
                        targetColor = store.storeinfo.color;

                    if (pBasics.isNotNullAndEmpty(targetColor)) {
                        try {
                            color = Integer.parseInt(targetColor.replace("#",""), 16);
                            color = color | 0xFF000000;
                        } catch(Exception ex) {
                            color = colorGenerator.getColor(store.storeinfo.code);
                        }
                    } else {
                        color = colorGenerator.getColor(store.storeinfo.code);
                    }


                    // A round badge showing the store code in bold at a font size of 22dp, filled
                    // with the colour worked out above.
                    TextDrawable drawable = TextDrawable.builder().beginConfig().useFont(cMainObject.INSTANCE.getTf_Bold()).fontSize(pBasics.dpToPx(psCommon.INSTANCE.getContext(), 22)).bold().endConfig().buildRound(store.storeinfo.code, color);
                    imageView.setImageDrawable(drawable);
                }

            } else {
                // Placeholder text and a plus icon stand in for a store that does not exist yet.
                nameView.setText(psCommon.INSTANCE.getLanguageString(R.string.STORE_ITEM_NAME));
                addressView.setText(psCommon.INSTANCE.getLanguageString(R.string.STORE_ITEM_ADDRESS));
                creationDateView.setText("");

                imageView.setImageResource(R.drawable.act_plus);
            }
        }
    }

    public void setActionsCallback(iActionsCallback actionsCallback) {
        this.actionsCallback = actionsCallback;
    }

    /**
     * The card is refilled from the new data only; the layout inflated first stays in place.
     */
    public void setData(cStoreWithFavorite data, boolean mIsEmpty) {
        this.store = data;
        this.mIsEmpty = mIsEmpty;
        this.CreateInsideLayout(false);
    }

}
