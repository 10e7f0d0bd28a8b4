/*
 * Shows one single-day selector card in a one-column RecyclerView and reports the picked date to a
 * listener as a string. The constructor stores the color settings and date range, inflates
 * date_selector_fragment, and calls doRecyclerJob, which rebuilds the layout manager, decoration,
 * item list and adapter; SetData repeats that rebuild after swapping the range. Binding position 0
 * creates or reuses a Card_Selector_Day, pushes the range into it unless the range is
 * indeterminate, and routes its callback through FireSelectedCallback to selectedCallback. The
 * items list is the same instance inside this view and each adapter it creates.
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
import com.selvorix.components.ui.dateselector.Card_Selector_Day;

import java.util.ArrayList;

public class DateSelectionFragmentDayPage extends LinearLayout {
    public RecyclerView.LayoutManager layoutManager;
    public RecyclerView.Adapter adapter;
    public RecyclerView recyclerView;
    /**
     * Shared by reference with each adapter, so the clear in doRecyclerJob also empties the
     * previously attached adapter's data. Each entry keeps the card built for it.
     */
    public ArrayList<DayPageCardItem> items = new ArrayList<>();

    /**
     * Root of the inflated layout, searched for my_recycler_view by doRecyclerJob, so it has to
     * exist before that method runs.
     */
    protected View mainFragmentView = null;


    public interface iSelectedCallback {
        void ElementSelected(String date);
    }

    /**
     * Null until SetSelectedCallback; selections reported before that are dropped.
     */
    public iSelectedCallback selectedCallback = null;

    /**
     * Dereferenced while binding position 0 with no null check, so it must be non-null before the
     * adapter binds.
     */
    protected DateRange mDateRange;
    protected ColorStateList mColorStateList;
    protected DateSelectionBox.DateSelectionBoxColor mColor;

    /**
     * Settings are stored before the rebuild at the end, since the adapter created there reads
     * them when binding. Inflating with a null root loses the layout's root params, which is why
     * match-parent width and wrap-content height are applied explicitly.
     */
    public DateSelectionFragmentDayPage(Context context, DateSelectionBox.DateSelectionBoxColor pColor, ColorStateList colorStateList, DateRange dateRange) {
        super(context);
        mDateRange = dateRange;
        mColorStateList = colorStateList;
        mColor = pColor;
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mainFragmentView = LayoutInflater.from(getContext()).inflate(R.layout.date_selector_fragment, null, false);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mainFragmentView.setLayoutParams(lp);
        addView(mainFragmentView);

        doRecyclerJob(mainFragmentView);
    }

    /**
     * Forwards only when a listener exists, so the card may report a date before one is
     * registered.
     */
    public void FireSelectedCallback(String Date) {
        if (selectedCallback != null) selectedCallback.ElementSelected(Date);
    }

    /**
     * Because the list is rebuilt, the cached card is lost and a new Card_Selector_Day is built on
     * the next bind of position 0.
     */
    public void SetData(DateRange dateRange) {
        mDateRange = dateRange;
        doRecyclerJob(mainFragmentView);
    }

    public void SetSelectedCallback(iSelectedCallback callback) {
        selectedCallback = callback;
    }

    /**
     * Builds everything anew on each call: a one-column vertical StaggeredGridLayoutManager, a
     * fixed-size hint, a 25-pixel spacing decoration, one item of type 1 and a new adapter.
     */
    public void doRecyclerJob(View view) {
        recyclerView = view.findViewById(R.id.my_recycler_view);
        layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        // Decoration offsets add up across all decorations on a RecyclerView, so the old one is
        // removed; otherwise each SetData would add 25 more pixels below non-last items.
        if (itemDecoration!=null)
            recyclerView.removeItemDecoration(itemDecoration);


        itemDecoration = new VerticalSpaceItemDecoration(25);
        recyclerView.addItemDecoration(itemDecoration);

        items.clear();
        // The single item has type 1, so onCreateViewHolder uses its default (bordered, elevated)
        // branch and binding only ever reaches position 0.
        items.add(new DayPageCardItem(1));

        adapter = new StoreRecyclerViewAdapter(items, getContext());
        recyclerView.setAdapter(adapter);
    }

    /**
     * Remembered so the next rebuild can remove it.
     */
    public VerticalSpaceItemDecoration itemDecoration = null;

    /**
     * Gives every item but the last a bottom gap of bottomSpacing pixels. With one item, the count
     * minus one is 0, so position 0 gets no gap.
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
     * Carries the view type and a cache of the card built for it, so binding again can reuse the
     * card.
     */
    public class DayPageCardItem {
        public int viewType;
        public Card_Generic card = null;

        public DayPageCardItem(int type) {
            viewType = type;
        }
    }

    /**
     * Keeps the built card on the item rather than on the holder, so the card survives holder
     * recycling and can be moved between CardViews.
     */
    public class StoreRecyclerViewAdapter extends RecyclerView.Adapter<StoreRecyclerViewAdapter.ViewHolder> {
        public ArrayList<DayPageCardItem> items;
        public Fragment fragment;
        public Context context;

        /**
         * -1 so that position 0 passes the first check.
         */
        public int lastAnimatedPosition = -1;

        /**
         * Runs a 1500 ms fade-in only for a position above lastAnimatedPosition and then records
         * it, so positions animate once while moving forward: 0, 1, 0 gives animate, animate,
         * skip. getContext here resolves to the adapter's own method.
         */
        private void fadeInView(View view, int position) {
            if (position > lastAnimatedPosition) {
                Animation alphaAnimation = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
                alphaAnimation.setDuration(1500);
                view.startAnimation(alphaAnimation);
                lastAnimatedPosition = position;
            }
        }

        public StoreRecyclerViewAdapter(ArrayList<DayPageCardItem> data, Context pContext) {
            items = data;
            context = pContext;
        }

        /**
         * Holds the hosting CardView, plus the item and card it last displayed.
         */
        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public DayPageCardItem mData;
            public CardView mCardView;
            public ImageView imageView = null;
            public Card_Generic mCardContent;

            public ViewHolder(CardView v) {
                super(v);
                mCardView = v;

                v.setOnClickListener(this);
            }

            public void SetData(DayPageCardItem data, Card_Generic cardContent) {
                mData = data;
                mCardContent=cardContent;
            }

            @Override
            public void onClick(View v) {
            }
        }

        /**
         * Supplies the type that onCreateViewHolder switches on.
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
         * Only position 0 is filled: a cached card is reused if present, otherwise a new
         * Card_Selector_Day is created, and then the date, listener and attachment are set up.
         */
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            Card_Generic cardContent;

            switch (position) {
                case 0:
                    if (items.get(position).card!=null) {
                        cardContent=((Card_Selector_Day) items.get(position).card);
                        if (cardContent != null) {
                            // A view may have just one parent and addView throws
                            // IllegalStateException otherwise, so a cached card still sitting in
                            // an earlier holder's CardView is detached first.
                            if (cardContent.getParent() != null) {
                                ((CardView) cardContent.getParent()).removeView(cardContent);
                            }
                        }
                    }
                    else
                        cardContent = new Card_Selector_Day(getContext(), mColor, mColorStateList, null);

                    // When the range is indeterminate, SetSelectedDate is skipped, so the card is
                    // left with whatever selection it already had.
                    if (!mDateRange.getIndeterminate()) ((Card_Selector_Day)(cardContent)).SetSelectedDate(mDateRange.getFromDate(), mDateRange.getToDate(), true);
                    ((Card_Selector_Day)(cardContent)).SetSelectedCallback(new Card_Selector_Day.iSelectedCallback() {
                        @Override
                        public void ElementSelected(String ReportCode) {
                            // Forwards the card's string to this page's listener.
                            FireSelectedCallback(ReportCode);
                        }
                    });

                    // Empties the recycled CardView so it contains only this card.
                    holder.mCardView.removeAllViews();
                    holder.mCardView.addView((Card_Selector_Day)cardContent);
                    holder.SetData(items.get(position), cardContent);
                    // Caching lets the next bind of position 0 reuse this card and its state.
                    items.get(position).card=cardContent;
                    break;
            }
        }

        /**
         * Both branches build a CardView with match-parent width, wrap-content height and the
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
