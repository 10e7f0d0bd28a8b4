/*
 * Shows languages as cards, each with a round image and a name, in a multi-column RecyclerView.
 * onCreateViewHolder records the parent so each new holder can size its image from the list width
 * and column count. onBindViewHolder fills the card and stores the language code as the card's
 * tag. A card click reads that tag back and passes it to the registered OnElementSelected
 * listener.
 */
package com.selvorix.pos.components;

import android.graphics.Outline;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.fpWebImage;
import com.selvorix.pos.R;
import com.selvorix.pos.themes.api.cInterface;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class cLanguagesRVAdapter extends RecyclerView.Adapter<cLanguagesRVAdapter.LanguagesRVViewHolder> {
    public OnElementSelected elementSelectedListener;
    public int layoutMode;
    public int columns;
    public ArrayList<cLanguage> languages;
    /**
     * Callbacks receive the clicked view and the language code taken from its tag, not the adapter
     * position.
     */
    public interface OnElementSelected {
        void onClick(Object caller, int elementId);
        void onLongClick(Object caller, int elementId);
    }
    /**
     * Set by onCreateViewHolder before any holder is built; the holder constructor casts it to
     * RecyclerView, so the adapter must be attached to a RecyclerView.
     */
    public ViewGroup parent;
    public boolean enabled = true;
    public cLanguagesRVAdapter(int layoutMode, int columns, ArrayList<cLanguage> languages) {
        this.layoutMode = layoutMode;
        this.columns = columns;
        this.languages = languages;
    }
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view){
            // Despite the variable name, the tag holds cLanguage.code as set in onBindViewHolder;
            // a view without an Integer tag would throw here.
            int pos = (Integer) view.getTag();
            doOnClick(view,pos);
        }
    };
    public View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            int pos = (Integer) view.getTag();
            doOnLongClick(view,pos);
            return true;
        }
    };
    /**
     * Without a listener, clicks do nothing.
     */
    public void doOnClick(Object caller, int elementId) {
        if(elementSelectedListener != null) elementSelectedListener.onClick(caller, elementId);
    }
    public void doOnLongClick(Object caller, int elementId) {
        if(elementSelectedListener != null) elementSelectedListener.onLongClick(caller, elementId);
    }
    @Override
    public int getItemCount() {
        if(languages != null){
            return languages.size();
        }else {
            return 0;
        }
    }
    public void setOnElementSelected(cLanguagesRVAdapter.OnElementSelected listener) {
        this.elementSelectedListener = listener;
    }
    public class LanguagesRVViewHolder extends RecyclerView.ViewHolder {
        public CardView itemView;
        public CircleImageView languageImage;
        public TextView languageName;
        public int languageCode;
        public LanguagesRVViewHolder(CardView view){
            super(view);
            itemView = view;
            languageImage = itemView.findViewById(R.id.language_image);
            languageName = itemView.findViewById(R.id.language_name);

            // Image size: subtract a 15dp gap for each pair of neighbouring columns from the list
            // width, divide by the column count, then take 80%. If 15dp is 30 px, a 1000 px list
            // with 3 columns gives (1000 - 60) / 3 = 313 and an image of 250 px. columns must be
            // at least 1, or the integer division throws.
            int recyclerWidth = ((RecyclerView) parent).getWidth();
            int separations = columns - 1;
            int separationWidth = (separations * pBasics.DPtoPixels(15));

            int itemWidth = (int)(((recyclerWidth - separationWidth) / columns) * 1.0);
            int itemSize = (int)(itemWidth * 0.8);

            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) languageImage.getLayoutParams();
            params.height = itemSize;
            params.width = itemSize;
            languageImage.setLayoutParams(params);
            // The oval outline together with clipping makes the image show as a circle of itemSize
            // pixels.
            languageImage.setOutlineProvider(new ViewOutlineProvider(){
                @Override
                public void getOutline(View view, Outline outline){
                    outline.setOval(0, 0, itemSize - 1, itemSize - 1);
                }
            });
            languageImage.setClipToOutline(true);
        }
    }
    @Override
    public cLanguagesRVAdapter.LanguagesRVViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stored first because the holder constructor reads it.
        this.parent = parent;
        CardView itemView = (CardView) LayoutInflater.from(parent.getContext()).inflate(R.layout.fpos_language_item, parent, false);
        itemView.setBackgroundResource(cInterface.getDrawableElementAsResource(psCommon.currentPragma.pragmaKind, "stdbtn_generic", ""));
        itemView.setOnClickListener(clickListener);
        return new cLanguagesRVAdapter.LanguagesRVViewHolder(itemView);
    }
    @Override
    public void onBindViewHolder(cLanguagesRVAdapter.LanguagesRVViewHolder holder, int position) {
        // The tag is the language code, which clickListener reads back.
        holder.itemView.setTag(languages.get(position).code);
        holder.languageName.setText(languages.get(position).name);

        // Image-loading failures are ignored so the card still shows the name.
        try {
            fpWebImage.performImageLoading(holder.languageImage,languages.get(position).url, 10, true,null);

        } catch (Exception ignored) {
        }
    }
    public static class cLanguage {
        public String name;
        public String url;
        public int code;
    }
}
