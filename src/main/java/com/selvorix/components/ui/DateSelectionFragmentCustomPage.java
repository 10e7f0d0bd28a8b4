/*
 * Shows one custom date-range selector card in a one-column RecyclerView and passes the range the
 * user picks on to a listener. The constructor stores its settings, inflates
 * date_selector_fragment and calls doRecyclerJob. That method rebuilds the layout manager, spacing
 * decoration, item list and adapter, and SetData runs the same rebuild after replacing mDateRange.
 * When the adapter binds position 0, it sets up a Card_Selector_Custom from mDateRange and the two
 * enable flags, and routes its callback through FireSelectedCallback to selectedCallback. The
 * items list is shared by reference between this view and each adapter it creates.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.selvorix.components.core.CommonFunctions;
import com.selvorix.components.core.DateRange;
import com.selvorix.components.ui.dateselector.Card_Generic;
import com.selvorix.components.ui.dateselector.Card_Selector_Custom;

import java.util.ArrayList;

public class DateSelectionFragmentCustomPage extends LinearLayout {
    public RecyclerView.LayoutManager layoutManager;
    public RecyclerView.Adapter adapter;
    public RecyclerView recyclerView;
    /**
     * The same ArrayList instance is handed to every StoreRecyclerViewAdapter, so clearing it in
     * doRecyclerJob also empties the adapter that was attached before. Each entry caches the card
     * view built for it.
     */
    public ArrayList<CustomPageCardItem> items = new ArrayList<>();

    /**
     * Root of the inflated layout; doRecyclerJob looks up my_recycler_view inside it, so it must
     * be assigned before that call, as the constructor does.
     */
    protected View mainFragmentView = null;

    public interface iSelectedCallback {
        void ElementSelected(String DateFrom, String DateTo, boolean Indeterminate);
    }

    /**
     * Stays null until SetSelectedCallback is called; FireSelectedCallback drops any selection
     * reported before then.
     */
    public iSelectedCallback selectedCallback = null;

    /**
     * Read when position 0 is bound, not when assigned, and dereferenced there without a null
     * check, so it must be non-null by the time the adapter binds.
     */
    protected DateRange mDateRange;
    protected ColorStateList mColorStateList;
    protected DateSelectionBox.DateSelectionBoxColor mColor;
    /**
     * Pushed into the card's setIndeterminateEnabled and setCustomEnabled on each bind; only the
     * constructor assigns them here.
     */
    protected boolean mIndeterminateEnabled;
    protected boolean mCustomEnabled;

    /**
     * The fields are set before inflating because doRecyclerJob, called last, creates the adapter
     * whose binding reads them. Inflating with a null root drops the layout's own root params, so
     * match-parent width and wrap-content height are set by hand before the view is added as this
     * layout's child.
     */
    public DateSelectionFragmentCustomPage(Context context, DateSelectionBox.DateSelectionBoxColor pColor, ColorStateList colorStateList, DateRange dateRange, boolean pIndeterminateEnabled, boolean pCustomEnabled) {
        super(context);
        mDateRange = dateRange;
        mColorStateList = colorStateList;
        mColor = pColor;
        mIndeterminateEnabled = pIndeterminateEnabled;
        mCustomEnabled = pCustomEnabled;
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mainFragmentView = LayoutInflater.from(getContext()).inflate(R.layout.date_selector_fragment, null, false);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mainFragmentView.setLayoutParams(lp);
        addView(mainFragmentView);

        doRecyclerJob(mainFragmentView);
    }

    /**
     * The null check lets the card report selections even when no listener has been registered.
     */
    public void FireSelectedCallback(String DateFrom, String DateTo, boolean Indeterminate) {
        if (selectedCallback != null)
            selectedCallback.ElementSelected(DateFrom, DateTo, Indeterminate);
    }

    /**
     * Rebuilds the whole list after storing the range, so the cached card is discarded and a fresh
     * Card_Selector_Custom is created when position 0 is next bound.
     */
    public void SetData(DateRange dateRange) {
        mDateRange = dateRange;
        doRecyclerJob(mainFragmentView);
    }

    public void SetSelectedCallback(iSelectedCallback callback) {
        selectedCallback = callback;
    }

    /**
     * Recreates the recycler setup from scratch on each call, from the constructor and again from
     * each SetData: a one-column vertical StaggeredGridLayoutManager, one spacing decoration, one
     * item and a new adapter over the shared items list.
     */
    public void doRecyclerJob(View view) {
        recyclerView = view.findViewById(R.id.my_recycler_view);
        layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        // RecyclerView adds up the offsets of all its decorations, so without removing the
        // previous one each SetData would stack another 25 pixels under non-last items.
        if (itemDecoration != null)
            recyclerView.removeItemDecoration(itemDecoration);

        itemDecoration = new VerticalSpaceItemDecoration(25);
        recyclerView.addItemDecoration(itemDecoration);

        items.clear();
        // Only one item is added, with type 1, so onCreateViewHolder takes its default branch
        // (bordered, elevated card) and onBindViewHolder only sees position 0.
        items.add(new CustomPageCardItem(1));

        adapter = new StoreRecyclerViewAdapter(items, getContext());
        recyclerView.setAdapter(adapter);
    }

    /**
     * Kept so the next doRecyclerJob can remove it before adding its replacement.
     */
    public VerticalSpaceItemDecoration itemDecoration = null;

    /**
     * Adds bottomSpacing pixels below every item except the last. With the single item built here,
     * the count is 1, the last index is 0, and position 0 gets no extra space.
     */
    public class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {
        public final int bottomSpacing;

        public VerticalSpaceItemDecoration(int bottomSpacing) {
            this.bottomSpacing = bottomSpacing;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            // A view whose adapter position is unknown yields RecyclerView.NO_POSITION (-1), which
            // never equals the last index, so it still gets the spacing.
            int position = parent.getChildAdapterPosition(view);
            // Is last item ?
            if (position != parent.getAdapter().getItemCount() - 1)
                outRect.bottom = this.bottomSpacing;
        }
    }

    /**
     * Pairs a view type with the card built for it, so a later bind can reuse the same card
     * instead of constructing a new one.
     */
    public class CustomPageCardItem {
        public int viewType;
        public Card_Generic card = null;

        public CustomPageCardItem(int type) {
            viewType = type;
        }
    }

    /**
     * The card content is cached on the item, not the holder, so it survives holder recycling and
     * can be moved from one CardView to another.
     */
    public class StoreRecyclerViewAdapter extends RecyclerView.Adapter<StoreRecyclerViewAdapter.ViewHolder> {
        public ArrayList<CustomPageCardItem> items;
        public Context context;

        /**
         * Starts at -1 so that position 0 qualifies the first time.
         */
        public int lastAnimatedPosition = -1;

        /**
         * Fades a view in over 1500 ms only when its position is above lastAnimatedPosition, then
         * raises that mark. Each position therefore animates once while scrolling forward:
         * positions 0, 1, 0 give animate, animate, skip.
         */
        public final void fadeInView(View view, int position) {
            if (position > lastAnimatedPosition) {
                Animation alphaAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
                alphaAnimation.setDuration(1500);
                view.startAnimation(alphaAnimation);
                lastAnimatedPosition = position;
            }
        }

        public StoreRecyclerViewAdapter(ArrayList<CustomPageCardItem> data, Context pContext) {
            items = data;
            context = pContext;
        }

        /**
         * Holds the CardView that hosts the card content, plus the item and card it currently
         * shows.
         */
        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public CustomPageCardItem mData;
            public CardView mCardView;
            public ImageView imageView = null;
            public Card_Generic mCardContent;

            public ViewHolder(CardView v) {
                super(v);
                mCardView = v;

                v.setOnClickListener(this);
            }

            public void SetData(CustomPageCardItem data, Card_Generic cardContent) {
                mData = data;
                mCardContent = cardContent;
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
         * For position 0 it reuses the card cached on the item if there is one, or else creates a
         * Card_Selector_Custom. It then pushes the current enable flags, dates and a forwarding
         * listener into the card and attaches it to the holder. No other position is handled.
         */
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            Card_Generic cardContent;
            switch (position) {
                case 0:
                    if (items.get(position).card != null) {
                        cardContent = ((Card_Selector_Custom) items.get(position).card);
                        if (cardContent != null) {
                            // A view can have only one parent, and addView throws
                            // IllegalStateException if it still has one, so a cached card still
                            // inside an earlier holder's CardView is detached first.
                            if (cardContent.getParent() != null) {
                                ((CardView) cardContent.getParent()).removeView(cardContent);
                            }
                        }
                    } else
                        cardContent = new Card_Selector_Custom(context, mColor, mColorStateList, null);

                    ((Card_Selector_Custom) (cardContent)).setCustomEnabled(mCustomEnabled);
                    ((Card_Selector_Custom) (cardContent)).setIndeterminateEnabled(mIndeterminateEnabled);
                    ((Card_Selector_Custom) (cardContent)).SetSelectedDates(mDateRange.getFromDate(), mDateRange.getToDate(), mDateRange.getIndeterminate(), true);
                    ((Card_Selector_Custom) (cardContent)).SetSelectedCallback(new Card_Selector_Custom.iSelectedCallback() {
                        @Override
                        public void ElementSelected(String dateFrom, String dateTo, boolean pIndeterminate) {
                            // Bridges the card's own callback type to this page's listener.
                            FireSelectedCallback(dateFrom, dateTo, pIndeterminate);
                        }
                    });

                    // Clears whatever the recycled holder was showing, so the CardView ends up
                    // holding only this card.
                    holder.mCardView.removeAllViews();
                    holder.mCardView.addView((Card_Selector_Custom) cardContent);
                    holder.SetData(items.get(position), cardContent);
                    // Caching on the item lets the next bind of position 0 reuse this card and its
                    // state rather than build another.
                    items.get(position).card = cardContent;
                    break;
            }
        }

        /**
         * Both branches make a CardView with match-parent width, wrap-content height and the same
         * horizontal margins from CommonFunctions. Type 0 is flat and transparent; any other type
         * gets elevation 6, radius 4 and the bordered background.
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
                    vh = new ViewHolder(cv);
                    break;

                default:
                    cv = new CardView(viewGroup.getContext());
                    lp = new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.setMargins(CommonFunctions.GetExtraHorizontaxPixelsForCards(), 0, CommonFunctions.GetExtraHorizontaxPixelsForCards(), 0);
                    cv.setLayoutParams(lp);
                    cv.setCardElevation(6);
                    cv.setRadius(4);
                    cv.setBackgroundResource(R.drawable.card_border);
                    vh = new ViewHolder(cv);
                    break;
            }
            return vh;
        }

        public final Context getContext() {
            return context;
        }
    }
}
