/*
 * Adapts the items of a template preview (TC.TCI) to RecyclerView rows. getItemViewType picks one
 * of four row kinds per item, and onCreateViewHolder builds a LinearLayout with an image view, a
 * text view or no child to match. onBindViewHolder then fills the row from the item, scaling text
 * to the list width. Both the row kind and the binding read the global GRAPHIC_PREVIEW flag, so
 * the flag must hold the same value between creating and binding a row.
 */
package com.selvorix.pos.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.viewlib.TemplateManager;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.commons.persistence.sdTicket;

public class cPreviewAdapter extends RecyclerView.Adapter<cPreviewAdapter.DataObjectHolder> {
    public Context context;
    /**
     * Static, so one click listener is shared by every instance; setting it on any adapter
     * replaces it for all of them.
     */
    public static MyClickListener clickListener;
    public OnLineaPagoListener listener = null;
    public TemplateManager.TemplatePreview TC;
    public ViewGroup parentGroup;

    /**
     * The holder keeps whichever of textView or imageView matches the row's first child; the other
     * stays null, and page-break rows have neither.
     */
    public static class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView textView;
        public ImageView imageView;

        public DataObjectHolder(View itemView) {
            super(itemView);

            LinearLayout layout = (LinearLayout)itemView;

            if (layout.getChildAt(0) instanceof TextView)
                textView = (TextView)layout.getChildAt(0);

            if (layout.getChildAt(0) instanceof ImageView)
                imageView = (ImageView)layout.getChildAt(0);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                clickListener.onItemClick(getAdapterPosition(), v);
            }
        }
    }

    /**
     * Replaces the static listener that is used by every adapter instance.
     */
    public void setOnItemClickListener(MyClickListener clickListener) {
        cPreviewAdapter.clickListener = clickListener;
    }

    public static MyClickListener getOnItemClickListener () { return cPreviewAdapter.clickListener; }


    public cPreviewAdapter(Context c, TemplateManager.TemplatePreview templatePreview) {
        this.context = c;
        this.TC = templatePreview;
    }

    public void setOnProductoTicketListener (OnLineaPagoListener listener) {
        this.listener = listener;
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int tipo) {
        TextView txt;

        // The parent is kept so that onBindViewHolder can measure its width when scaling text.
        parentGroup = parent;
        LinearLayout layout = new LinearLayout(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(lp);
        layout.setPadding(0,0,0,0);
        layout.setBackgroundColor(Color.WHITE);

        switch (tipo) {
            case 0:
                ImageView img = new ImageView(context);
                lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                img.setLayoutParams(lp);
                layout.addView(img);
                break;
            case 1: // text preview
                txt = new TextView(context);
                lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                txt.setLayoutParams(lp);
                txt.setTypeface(cMainObject.INSTANCE.getTf_pasounico());
                layout.addView(txt);
                break;
            case 2: // graphic preview
                img = new ImageView(context);
                lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                img.setLayoutParams(lp);
                layout.addView(img);
                break;
            // Page-break rows get an empty layout with no child.
            case 3: //Página
                break;
        }

        return new DataObjectHolder(layout);
    }

	@Override
    public void onBindViewHolder(DataObjectHolder holder, int position) {
        // Page-break items bind nothing. Otherwise an item's own image takes priority, and only
        // image-less items are drawn as text or, in graphic mode, rendered to a bitmap by
        // processElement.
        if (!TC.TCI.get(position)._IsNewPage) {
            if (TC.TCI.get(position)._Image != null) {
                holder.imageView.setImageBitmap(TC.TCI.get(position)._Image);
                holder.imageView.setAdjustViewBounds(true);
                holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            } else {
                if (!psCommon.INSTANCE.getGRAPHIC_PREVIEW()) {
                    holder.textView.setText(TC.TCI.get(position)._AccessText.getText());
                    holder.textView.setGravity(TC.TCI.get(position)._AccessText.getGravity());

                    float size = TC.TCI.get(position)._AccessText.getTextSize();

                    // The scale factor is the parent's inner width divided by 383. Example: an 800
                    // px wide parent with 16 px side padding gives 768 / 383, about 2.0, so a size
                    // of 10 becomes about 20 px, or about 40 px in bold for tag "21" or "22".
                    float width = (parentGroup.getWidth() - parentGroup.getPaddingLeft() - parentGroup.getPaddingRight()) / 383f;

                    // Tags null, "11" and "12" keep the scaled size in normal weight, while "21"
                    // and "22" double it in bold. Any other tag leaves the text view's size and
                    // typeface as they were created.
                    if ((TC.TCI.get(position)._AccessText.getTag() == null) || (pBasics.isEquals(TC.TCI.get(position)._AccessText.getTag(), "11"))) {
                        holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size * width);
                        holder.textView.setTypeface(cMainObject.INSTANCE.getTf_pasounico(), Typeface.NORMAL);
                    }

                    if (pBasics.isEquals(TC.TCI.get(position)._AccessText.getTag(), "12")) {
                        holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size * width);
                        holder.textView.setTypeface(cMainObject.INSTANCE.getTf_pasounico(), Typeface.NORMAL);
                    }

                    if (pBasics.isEquals(TC.TCI.get(position)._AccessText.getTag(), "21")) {
                        holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size * width * 2);
                        holder.textView.setTypeface(cMainObject.INSTANCE.getTf_pasounico(), Typeface.BOLD);
                    }

                    if (pBasics.isEquals(TC.TCI.get(position)._AccessText.getTag(), "22")) {
                        holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size * width * 2);
                        holder.textView.setTypeface(cMainObject.INSTANCE.getTf_pasounico(), Typeface.BOLD);
                    }

                    holder.textView.setTextColor(Color.BLACK);
                } else {
                    // processElement renders the item into _TextImage; when it yields no bitmap,
                    // the image view is left unchanged.
                    TC.processElement(TC.TCI.get(position));
                    if (TC.TCI.get(position)._TextImage != null) {
                        holder.imageView.setImageBitmap(TC.TCI.get(position)._TextImage);
                        holder.imageView.setAdjustViewBounds(true);
                        holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    }
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Order matters: an item with an image is type 0 even if it is also a page break.
        if (TC.TCI.get(position)._Image != null)
            return 0;
        if (TC.TCI.get(position)._IsNewPage)
            return 3;
        if (psCommon.INSTANCE.getGRAPHIC_PREVIEW())
            return 2;
        else
            return 1;
    }

    @Override
    public int getItemCount() {
        // With no template the list is empty, so RecyclerView never reaches onBindViewHolder or
        // getItemViewType with a null TC.
        if (TC == null)
            return 0;
        else
            return TC.TCI.size();
    }

    /**
     * Returns the raw template item, or null when no template is set.
     */
    public Object getItem(int position) {
        if (TC != null)
            return TC.TCI.get(position);
        else
            return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public interface MyClickListener {
        void onItemClick(int position, View v);
    }

    public interface OnLineaPagoListener {
        void onLineaPagoRemove (Object line);
        void onTicketReaded (sdTicket ticket);
        void onTicketChanged (sdTicket ticket);
    }
}
