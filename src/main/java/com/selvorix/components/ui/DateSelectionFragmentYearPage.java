/*
 * Shows a single year-selection card inside a RecyclerView inflated from the date selector layout.
 * Construction stores colors and range, inflates the layout and runs doRecyclerJob, which rebuilds
 * entries, decoration and adapter; SetData replaces the range and rebuilds again. Binding creates
 * or reuses the year card, always hands it the from and to dates together with the indeterminate
 * flag, and relays its selections to the page listener through FireSelectedCallback. The adapter
 * reads mColorStateList and mDateRange from the page, so both must be set before binding.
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

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.selvorix.components.core.CommonFunctions;
import com.selvorix.components.core.DateRange;
import com.selvorix.components.ui.dateselector.Card_Generic;
import com.selvorix.components.ui.dateselector.Card_Selector_Year;

import java.util.ArrayList;

public class DateSelectionFragmentYearPage extends LinearLayout {

	/**
	 * Holds the RecyclerView found by id; kept so SetData can rebuild inside the same layout.
	 */
	protected View mainFragmentView;
	protected ColorStateList mColorStateList;
	/**
	 * Read on each bind of position 0; SetData replaces it and rebuilds.
	 */
	protected DateRange mDateRange;
	public RecyclerView recyclerView;
    public RecyclerView.LayoutManager layoutManager;
    public RecyclerView.Adapter adapter;
    /**
     * The adapter keeps this same list; doRecyclerJob empties it and adds one type-1 entry.
     */
    public ArrayList<CardEntry> items = new ArrayList<DateSelectionFragmentYearPage.CardEntry>();
    /**
     * Null means selections are silently dropped by FireSelectedCallback.
     */
    public iSelectedCallback callback;
	/**
	 * Remembered so the old decoration is removed before a new one is added; otherwise the
	 * 25-pixel gaps would pile up on every rebuild.
	 */
	public VerticalSpaceItemDecoration spaceDecoration = null;
    /**
     * A row with a view type and a cached card that survives rebinding.
     */
    public class CardEntry
    {
    	public int type = 0;
    	public Card_Generic card = null;
    	public CardEntry(int theType)
    	{
    		type = theType;
    	}

    }

    public class StoreRecyclerViewAdapter extends RecyclerView.Adapter<StoreRecyclerViewAdapter.ViewHolder> {

        public ArrayList<CardEntry> items;

        /**
         * -1 lets position 0 pass the first check.
         */
        public int lastAnimatedPosition = -1;

        public Context context;

        public StoreRecyclerViewAdapter(ArrayList<CardEntry> theitems, Context theContext) {
            items = theitems;
            context = theContext;
        }
        private Context getAdapterContext(){
            return context;
        }
        /**
         * Animates a 1500 ms fade only for positions past the highest one already faded, so rows
         * fade once while moving forward.
         */
        private void fadeInView(View view, int position)
        {
            if (position > lastAnimatedPosition) {
                Animation animation = AnimationUtils.loadAnimation(getAdapterContext(), android.R.anim.fade_in);
                animation.setDuration(1500);
                view.startAnimation(animation);
                lastAnimatedPosition = position;
            }
        }
        /**
         * Holds the CardView for one row, listens for its clicks, and notes via SetData which
         * entry and card it shows.
         */
        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        	public CardView mCardView;
        	public ImageView icon;
			public CardEntry mData;
			public Card_Generic mCardContent;
            public ViewHolder(CardView cardView) {
                super(cardView);
                icon=null;
                mCardView = cardView;
                mCardView.setOnClickListener(this);
            }

            public void SetData(CardEntry theCardEntry, Card_Generic theCard)
    		{
            	mData = theCardEntry;
            	mCardContent = theCard;
    		}
			@Override
			public void onClick(View v) {

			}

        }
        @Override
        public int getItemCount() { return items.size(); }
        @Override
        public int getItemViewType(int position) {
        	return items.get(position).type;
        }
        // Create new views (invoked by the layout manager)
        @Override
        public StoreRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Type 0 yields a flat, transparent, square card; every other type, including 1 here,
            // yields elevation 6, radius 4 and a bordered background, with identical margins and
            // sizing.
            if (viewType==0)
            {
	    		CardView cardView = new CardView(parent.getContext());
	    		ViewGroup.MarginLayoutParams params = new StaggeredGridLayoutManager.LayoutParams(
	                    ViewGroup.LayoutParams.MATCH_PARENT,
	                    ViewGroup.LayoutParams.WRAP_CONTENT);
	    		
	    		params.setMargins(CommonFunctions.GetExtraHorizontaxPixelsForCards(), 0, CommonFunctions.GetExtraHorizontaxPixelsForCards(), 0); 
	    		
	    		cardView.setLayoutParams(params);
	    		cardView.setCardElevation(0);
	    		cardView.setRadius(0);
	    		cardView.setBackgroundResource(R.drawable.card_transparent);
	
	    	    ViewHolder vh = new ViewHolder(cardView);
	
	    		return vh;
            } else {
	    		CardView cardView = new CardView(parent.getContext());
	    		ViewGroup.MarginLayoutParams params = new StaggeredGridLayoutManager.LayoutParams(
	                    ViewGroup.LayoutParams.MATCH_PARENT,
	                    ViewGroup.LayoutParams.WRAP_CONTENT);
	    		
	    		params.setMargins(CommonFunctions.GetExtraHorizontaxPixelsForCards(), 0, CommonFunctions.GetExtraHorizontaxPixelsForCards(), 0); 
	    		
	    		cardView.setLayoutParams(params);
	    		cardView.setCardElevation(6.0F);
	    		cardView.setRadius(4.0F);
	    		
	    		cardView.setBackgroundResource(R.drawable.card_border);
	
	    	    ViewHolder vh = new ViewHolder(cardView);
	
	    		return vh;
            }
        }
    	@Override
        public void onBindViewHolder(StoreRecyclerViewAdapter.ViewHolder holder, int position) {
    		Card_Generic card = null;
    		
            
    		// Only position 0 is handled; other positions are left unchanged.
    		switch (position)
    		{
	    		case 0:

	                // A reused card is detached from its previous CardView first, since addView
	                // throws for a child that already has a parent.
	                if (items.get(position).card!=null)
	                {
	                	card = (Card_Selector_Year) items.get(position).card;
	                	if ((card!=null) && (card.getParent()!=null))
	                	{
	                		((CardView)card.getParent()).removeView(card);
	                	}
	                } else {
		    			// Built once, with the page colors and null as the third argument.
		    			card = new Card_Selector_Year(getAdapterContext(), mColorStateList,null);
	                }


					((Card_Selector_Year) card).SetSelectedDates(mDateRange.getFromDate(), mDateRange.getToDate(), mDateRange.getIndeterminate(), true);

					((Card_Selector_Year) card).SetSelectedCallback(new Card_Selector_Year.iSelectedCallback() {
						// Relays each selection from the card to the page listener.
						@Override
						public void ElementSelected(String Name, String Value) {
							FireSelectedCallback(Name, Value);
						}
					});

	    			// Empties the recycled CardView before inserting the card.
	    			holder.mCardView.removeAllViews();
	    			holder.mCardView.addView(card);
	    			
	    			
	    			holder.SetData(items.get(position),  card);
	    			// Stored so a later bind reuses this card.
	    			items.get(position).card = card;
	
	    			break;
    		}
    	}
    }
    /**
     * dateRange must be non-null, since binding reads its dates and flag.
     */
    public DateSelectionFragmentYearPage(Context context,ColorStateList colorStateList,DateRange dateRange) {
        super(context);

		mDateRange = dateRange;
		mColorStateList = colorStateList;

        setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));

        mainFragmentView = LayoutInflater.from(getContext()).inflate(R.layout.date_selector_fragment, null, false);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        mainFragmentView.setLayoutParams(layoutParams);
        addView(mainFragmentView);
        doRecyclerJob(mainFragmentView);
    }
	/**
	 * Puts a gap below each row but the last; with three rows, rows 0 and 1 get 25 pixels and row
	 * 2 none, so the single row here gets none.
	 */
	public class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {

		public final int spacing;

		public VerticalSpaceItemDecoration(int verticalSpaceHeight) {
			this.spacing = verticalSpaceHeight;
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			if (parent.getChildAdapterPosition(view) != parent.getAdapter().getItemCount()-1) {
				outRect.bottom = spacing;
			}
		}
	}
	public void FireSelectedCallback(String theName,String theValue)
	{
		if (callback!=null)
			callback.ElementSelected(theName, theValue);
	}
	/**
	 * Rebuilding clears the entries, so the old card is dropped and a new one is made with the new
	 * range on the next bind.
	 */
	public void SetData(DateRange theDateRange)
	{
		mDateRange = theDateRange;
		doRecyclerJob(mainFragmentView);
	}
    public void SetSelectedCallback(iSelectedCallback theCallBack)
    {
    	callback = theCallBack;
    }
    public interface iSelectedCallback {
		void ElementSelected(String name,String value);
	}
    /**
     * Creates, on every call, a one-column vertical StaggeredGridLayoutManager (span count 1,
     * orientation 1), a new decoration, one type-1 entry and a new adapter.
     */
    public void doRecyclerJob(View view)
    {

        recyclerView = (RecyclerView) view.findViewById(R.id.my_recycler_view);
        layoutManager = new StaggeredGridLayoutManager(1, 1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

		if (spaceDecoration!=null)
			recyclerView.removeItemDecoration(spaceDecoration);

		spaceDecoration = new VerticalSpaceItemDecoration(25);
		recyclerView.addItemDecoration(spaceDecoration);

        items.clear();
        items.add(new CardEntry(1));

        adapter = new StoreRecyclerViewAdapter(items,this.getContext());
        recyclerView.setAdapter(adapter);

    }

}
