/*
 * Shows one month selector card in a one-column RecyclerView and hands the month and year the user
 * picks to a listener as strings. The constructor keeps the color state list and date range,
 * inflates date_selector_fragment and calls doRecyclerJob, which rebuilds the layout manager,
 * decoration, item list and adapter; SetData does the same after replacing the range. Binding
 * position 0 creates or reuses a Card_Selector_Month, sets its selected dates and indeterminate
 * flag from mDateRange, and routes its callback through FireSelectedCallback to selectedCallback.
 * Unlike the day and custom pages, it takes no DateSelectionBoxColor.
 */
package com.selvorix.components.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.selvorix.components.core.CommonFunctions;
import com.selvorix.components.core.DateRange;
import com.selvorix.components.ui.dateselector.Card_Generic;
import com.selvorix.components.ui.dateselector.Card_Selector_Month;

import java.util.ArrayList;

public class DateSelectionFragmentMonthPage extends LinearLayout {
    public RecyclerView.LayoutManager layoutManager;
    public RecyclerView.Adapter adapter;
    public RecyclerView recyclerView;
    /**
     * One instance shared with each adapter, so clearing it in doRecyclerJob also clears the data
     * of the adapter attached before. Entries cache their built card.
     */
    public ArrayList<MonthPageCardItem> items = new ArrayList<>();

    /**
     * doRecyclerJob finds my_recycler_view inside this root, so it must be set before that call.
     */
    protected View mainFragmentView = null;


    public interface iSelectedCallback {
        void ElementSelected(String Month, String Year);
    }

    /**
     * Null until SetSelectedCallback; selections reported earlier are ignored.
     */
    public iSelectedCallback selectedCallback = null;

    /**
     * Read during binding of position 0 with no null check, so it must be non-null by then.
     */
    protected DateRange mDateRange;
    protected ColorStateList mColorStateList;

    /**
     * Fields are assigned before doRecyclerJob because the adapter it creates reads them when
     * binding. Inflating with a null root discards the layout's root params, so width and height
     * params are set by hand before adding the view.
     */
    public DateSelectionFragmentMonthPage(Context context, ColorStateList colorStateList, DateRange dateRange) {
        super(context);
        mDateRange = dateRange;
        mColorStateList = colorStateList;
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mainFragmentView = LayoutInflater.from(getContext()).inflate(R.layout.date_selector_fragment, null, false);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mainFragmentView.setLayoutParams(lp);
        addView(mainFragmentView);

        doRecyclerJob(mainFragmentView);
    }

    /**
     * The null check lets the card report a month even when no listener is set.
     */
    public void FireSelectedCallback(String Month, String Year) {
        if (selectedCallback != null) selectedCallback.ElementSelected(Month, Year);
    }

    /**
     * The rebuild drops the cached card, so a new Card_Selector_Month is created on the next bind.
     */
    public void SetData(DateRange dateRange) {
        mDateRange = dateRange;
        doRecyclerJob(mainFragmentView);
    }

    public void SetSelectedCallback(iSelectedCallback callback) {
        selectedCallback = callback;
    }

    /**
     * Recreates the one-column vertical StaggeredGridLayoutManager, the spacing decoration, the
     * single item and a new adapter on each call, so it is safe to call again from SetData.
     */
    public void doRecyclerJob(View view) {
        recyclerView = view.findViewById(R.id.my_recycler_view);
        layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        // A RecyclerView sums offsets from all its decorations, so the previous one is removed to
        // keep the gap at 25 pixels instead of growing by 25 with each SetData.
        if (itemDecoration!=null)
            recyclerView.removeItemDecoration(itemDecoration);


        itemDecoration = new VerticalSpaceItemDecoration(25);
        recyclerView.addItemDecoration(itemDecoration);

        items.clear();
        // The one item has type 1, so the default branch of onCreateViewHolder is taken and only
        // position 0 is bound.
        items.add(new MonthPageCardItem(1));

        adapter = new StoreRecyclerViewAdapter(items, getContext());
        recyclerView.setAdapter(adapter);
    }

    /**
     * Stored so the next doRecyclerJob can remove it.
     */
    public VerticalSpaceItemDecoration itemDecoration = null;

    /**
     * Adds bottomSpacing below every item except the last; with one item the last index is 0, so
     * that item gets no gap.
     */
    public class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {
        public final int bottomSpacing;

        public VerticalSpaceItemDecoration(int bottomSpacing) {
            this.bottomSpacing = bottomSpacing;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            // Is last item ?
            if (position != parent.getAdapter().getItemCount()-1) outRect.bottom = this.bottomSpacing;
        }
    }

    /**
     * Holds the view type and the card built for it, so the card can be reused across binds.
     */
    public class MonthPageCardItem {
        public int viewType;
        public Card_Generic card = null;

        public MonthPageCardItem(int type) {
            viewType = type;
        }
    }

    /**
     * The card is cached on the item, not on the holder, so it outlives recycled holders and may
     * be moved from one CardView to another.
     */
    public class StoreRecyclerViewAdapter extends RecyclerView.Adapter<StoreRecyclerViewAdapter.ViewHolder> {
        public ArrayList<MonthPageCardItem> items;
        public Fragment fragment;
        public Context context;

        /**
         * Starting at -1 lets position 0 animate on first appearance.
         */
        public int lastAnimatedPosition = -1;

        /**
         * Fades a view in for 1500 ms only when its position exceeds lastAnimatedPosition, then
         * stores that position; for positions 0, 1, 0 it animates, animates, skips.
         */
        private void fadeInView(View view, int position) {
            if (position > lastAnimatedPosition) {
                Animation alphaAnimation = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
                alphaAnimation.setDuration(1500);
                view.startAnimation(alphaAnimation);
                lastAnimatedPosition = position;
            }
        }

        public StoreRecyclerViewAdapter(ArrayList<MonthPageCardItem> data, Context pContext) {
            items = data;
            context = pContext;
        }

        /**
         * Keeps the hosting CardView and the item and card it currently shows.
         */
        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public MonthPageCardItem mData;
            public CardView mCardView;
            public ImageView imageView = null;
            public Card_Generic mCardContent;

            public ViewHolder(CardView v) {
                super(v);
                mCardView = v;

                v.setOnClickListener(this);
            }

            public void SetData(MonthPageCardItem data, Card_Generic cardContent) {
                mData = data;
                mCardContent=cardContent;
            }

            @Override
            public void onClick(View v) {
            }
        }

        /**
         * onCreateViewHolder switches on the type returned here.
         */
        @Override
        public int getItemViewType(int position) {
            return items.get(position).viewType;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Only position 0 is handled: it reuses the item's cached card or creates a
         * Card_Selector_Month, then sets dates, listener and attachment.
         */
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            Card_Generic cardContent;

            switch (position) {
                case 0:
                    if (items.get(position).card!=null) {
                        cardContent=((Card_Selector_Month) items.get(position).card);
                        if (cardContent != null) {
                            // addView throws IllegalStateException for a view that still has a
                            // parent, so a cached card left inside an earlier holder's CardView is
                            // detached first.
                            if (cardContent.getParent() != null) {
                                ((CardView) cardContent.getParent()).removeView(cardContent);
                            }
                        }
                    }
                    else
                        cardContent = new Card_Selector_Month(getContext(), mColorStateList, null);

                    ((Card_Selector_Month)(cardContent)).SetSelectedDates(mDateRange.getFromDate(), mDateRange.getToDate(), mDateRange.getIndeterminate(), true);
                    ((Card_Selector_Month)(cardContent)).SetSelectedCallback(new Card_Selector_Month.iSelectedCallback() {
                        @Override
                        public void ElementSelected(String Month, String Year) {
                            // Passes the card's month and year strings on to this page's listener.
                            FireSelectedCallback(Month, Year);
                        }
                    });

                    // Clears the recycled CardView so it holds only this card.
                    holder.mCardView.removeAllViews();
                    holder.mCardView.addView((Card_Selector_Month)cardContent);
                    holder.SetData(items.get(position), cardContent);
                    // Caching lets a later bind of position 0 reuse this card and its state.
                    items.get(position).card=cardContent;
                    break;
            }
        }

        /**
         * Both branches build a CardView with match-parent width, wrap-content height and
         * CommonFunctions horizontal margins. Type 0 is flat and transparent; other types get
         * elevation 6, radius 4 and the bordered background.
         */
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            CardView cv;
            StaggeredGridLayoutManager.LayoutParams lp;
            ViewHolder vh;

            switch (viewType) {
                case 0:
                    cv = new CardView(viewGroup.getContext());
                    lp = new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.setMargins(CommonFunctions.GetExtraHorizontaxPixelsForCards(), 0, CommonFunctions.GetExtraHorizontaxPixelsForCards(), 0);
                    cv.setLayoutParams(lp);
                    cv.setCardElevation(0);
                    cv.setRadius(0);
                    cv.setBackgroundResource(R.drawable.card_transparent);
                    vh=new ViewHolder(cv);
                    break;

                default:
                    cv = new CardView(viewGroup.getContext());
                    lp = new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.setMargins(CommonFunctions.GetExtraHorizontaxPixelsForCards(), 0, CommonFunctions.GetExtraHorizontaxPixelsForCards(), 0);
                    cv.setLayoutParams(lp);
                    cv.setCardElevation(6);
                    cv.setRadius(4);
                    cv.setBackgroundResource(R.drawable.card_border);
                    vh=new ViewHolder(cv);
                    break;
            }
            return vh;
        }

        private Context getContext() {
            return context;
        }
    }
}
