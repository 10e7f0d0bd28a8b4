/*
 * Adapts an fpEditGridViewRVItems collection to a RecyclerView, showing each visible entry as an
 * inflated fpEditGridViewRVItem card styled either as a section header or as a selectable item.
 * Counts and positions are asked of the collection on every call. The adapter subscribes to the
 * collection's change callback, so any add, remove, edit or invalidation triggers a full
 * notifyDataSetChanged. Clicks on item cards go through the shared listeners, which read the code
 * stored on the card at bind time, look the entry up by that code and pass both to the optional
 * OnElementSelected listener.
 */
package com.selvorix.base.components;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selvorix.base.common.psCommon;
import com.selvorix.pos.themes.api.cInterface;

public class fpEditGridViewRV extends RecyclerView.Adapter<fpEditGridViewRV.gridViewRVViewHolder> {
    public fpEditGridViewRVItems items;
    public OnElementSelected onElementSelectedListener;

    /**
     * Shared by every item card. The code written on the card in onBindViewHolder is the only link
     * back to the entry, so the lookup uses the data as it stands at click time rather than an
     * adapter position.
     */
    public View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            fpEditGridViewRVItem event = (fpEditGridViewRVItem)v;
            doOnClick(v,event.getCode(),items.getItemByCode(event.getCode()));
        }
    };

    /**
     * Returning true marks the long press as consumed, so no ordinary click follows it.
     */
    public View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            fpEditGridViewRVItem event = (fpEditGridViewRVItem) v;
            doOnLongClick(v, event.getCode(), items.getItemByCode(event.getCode()));
            return true;
        }
    };


    public interface OnElementSelected {
        void onClick(Object source,Object itemCode, fpEditGridViewRVItems.rvItem info);
        void onLongClick(Object source,Object itemCode, fpEditGridViewRVItems.rvItem info);
    }

    /**
     * items may be null; getItemCount then reports 0 and registerItemsCallback does nothing.
     */
    public fpEditGridViewRV(fpEditGridViewRVItems items) {
        super();
        this.items = items;
        registerItemsCallback();
    }

    public static class gridViewRVViewHolder extends RecyclerView.ViewHolder {
        public fpEditGridViewRVItem itemView;
        public ImageView itemImage;
        public TextView itemText;

        public gridViewRVViewHolder(fpEditGridViewRVItem v) {
            super(v);
            this.itemView = v;
            this.itemImage = (ImageView) this.itemView.findViewById(R.id.button_image);
            this.itemText = (TextView) this.itemView.findViewById(R.id.button_caption);
        }
    }

    public void setData(fpEditGridViewRVItems items) {
        this.items = items;
        registerItemsCallback();
        notifyDataSetChanged();
    }

    /**
     * The collection holds a single callback, so subscribing replaces any earlier one, and only
     * the last adapter registered on a collection hears its changes. Every kind of change forces a
     * full rebind because positions are derived from the whole list rather than tracked per
     * element.
     */
    public final void registerItemsCallback() {
        if (this.items == null) return;
        this.items.setItemsChangedCallback(new fpEditGridViewRVItems.IRVItemsChangedCallback() {
            @Override
            public void onElementAdded() {
                notifyDataSetChanged();
            }

            @Override
            public void onElementChanged(fpEditGridViewRVItems.rvItem item) {
                notifyDataSetChanged();
            }

            @Override
            public void onElementRemoved() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidationRequested() {
                notifyDataSetChanged();
            }
        });
    }

    public void doOnClick(Object source,String itemCode, fpEditGridViewRVItems.rvItem info) {
        if (onElementSelectedListener != null) onElementSelectedListener.onClick(source,itemCode,info);
    }

    public void doOnLongClick(Object source,String itemCode, fpEditGridViewRVItems.rvItem info) {
        if (onElementSelectedListener != null) onElementSelectedListener.onLongClick(source,itemCode,info);
    }

    public void setOnElementSelected(OnElementSelected value) {
        onElementSelectedListener = value;
    }

    @Override
    public int getItemCount() {
        if (items != null)
            return items.getVisibleItemsCount();
        else
            return 0;
    }

    /**
     * Type 1 marks section headers and type 0 item cards; onCreateViewHolder styles views by this
     * number, so the two must stay in step.
     */
    @Override
    public int getItemViewType(int position) {
        if (items == null) return 0;

        fpEditGridViewRVItems.rvItem checkItem = items.getVisibleItemAtPosition(position);
        switch (checkItem.getKind()) {
            case Section:
                return 1;
            case Item:
                return 0;
        }
        return 0;
    }

    @NonNull
    @Override
    public gridViewRVViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // Inflated without attaching, so RecyclerView adds it itself; the layout params still come
        // from the parent, and the section branch casts them to the grid's type.
        fpEditGridViewRVItem result = (fpEditGridViewRVItem) layoutInflater.inflate(R.layout.gridview_rv_item, parent, false);
        switch (viewType) {
            case 1:
                // Section header: flat, no image, bold single-line caption
                GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) result.getLayoutParams();
                layoutParams.bottomMargin = 0;
                layoutParams.topMargin = 0;
                result.setLayoutParams(layoutParams);
                result.setBackground(null);
                result.setElevation(0);
                result.setRadius(0);
                result.findViewById(R.id.button_image).setVisibility(View.GONE);
                ((TextView)result.findViewById(R.id.button_caption)).setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                ((TextView)result.findViewById(R.id.button_caption)).setTypeface(null, Typeface.BOLD);
                ((TextView)result.findViewById(R.id.button_caption)).setMaxLines(1);
                ((TextView)result.findViewById(R.id.button_caption)).setLines(1);
                break;
            case 0:
                // Only item cards get listeners, so section headers never report clicks to
                // OnElementSelected.
                result.setOnClickListener(itemClickListener);
                result.setOnLongClickListener(itemLongClickListener);

                result.setBackgroundResource(cInterface.getDrawableElementAsResource(psCommon.currentPragma.pragmaKind, "stdbtn_generic", ""));
                // The caption colour follows press state: the first colour when not pressed, the
                // second while pressed.
                ColorStateList colorStateList = new ColorStateList(new int[][]{{-android.R.attr.state_pressed}, {android.R.attr.state_pressed}}, new int[]{0xFF727272, 0xFFFFFFFF});
                ((TextView)result.findViewById(R.id.button_caption)).setTextColor(colorStateList);
                break;
        }
        return new gridViewRVViewHolder(result);
    }

    @Override
    public void onBindViewHolder(@NonNull gridViewRVViewHolder holder, int position) {
        if (items == null) return;
        fpEditGridViewRVItems.rvItem item = items.getVisibleItemAtPosition(position);
        // Views are recycled, so the code, image and caption are reset on every bind; the code is
        // what the click listeners read back.
        holder.itemView.setCode(item.getCode());
        holder.itemImage.setImageDrawable(item.getImage());
        holder.itemText.setText(item.getCaption());

        // Both branches set alpha and enabled explicitly so a recycled view never keeps an earlier
        // entry's state; a disabled card is dimmed to 30% and delivers no clicks.
        if (item.isEnabled()) {
            holder.itemView.setAlpha(1);
            holder.itemView.setEnabled(true);
        } else {
            holder.itemView.setAlpha(.3f);
            holder.itemView.setEnabled(false);
        }
    }
}
