// Stand-in for Android-ViewPagerIndicator (com.viewpagerindicator, served only as an apklib): only the members the POS calls.
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of tabs, one per page of a ViewPager, titled by the adapter's TitleProvider. A tap on a tab shows its
 * page; the selected tab is drawn in the dominant colour.
 */
public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
    private final LinearLayout tabLayout;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int selectedTab;
    private boolean textScroll;
    private int textMaxLines = 1;
    private int dominantColor = 0xFF2196F3;

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabLayout = new LinearLayout(context);
        tabLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setTextScroll(boolean textScroll) {
        this.textScroll = textScroll;
        notifyDataSetChanged();
    }

    public void setTextMaxLines(int maxLines) {
        this.textMaxLines = maxLines;
        notifyDataSetChanged();
    }

    /** The colour scheme's name (blue, green, orange, red) picks the colour of the selected tab. */
    public void setColorDominant(Enum<?> dominant) {
        String name = dominant == null ? "" : dominant.name();
        switch (name) {
            case "green":
                dominantColor = 0xFF4CAF50;
                break;
            case "orange":
                dominantColor = 0xFFFF9800;
                break;
            case "red":
                dominantColor = 0xFFF44336;
                break;
            default:
                dominantColor = 0xFF2196F3;
                break;
        }
        setCurrentItem(selectedTab);
    }

    public void setViewPager(ViewPager pager) {
        if (viewPager == pager) {
            return;
        }
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        // The library throws IllegalStateException here when the pager has no adapter. This stub
        // binds it anyway and builds no tabs until notifyDataSetChanged finds an adapter.
        pager.addOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    /** Rebuilds the tabs from the pager's adapter. */
    public void notifyDataSetChanged() {
        tabLayout.removeAllViews();
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        PagerAdapter adapter = viewPager.getAdapter();
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            String title = adapter instanceof TitleProvider ? ((TitleProvider) adapter).getTitle(i) : String.valueOf(adapter.getPageTitle(i));
            TextView tab = new TextView(getContext());
            tab.setText(title);
            tab.setGravity(Gravity.CENTER);
            tab.setMaxLines(textMaxLines);
            tab.setEllipsize(textScroll ? TextUtils.TruncateAt.MARQUEE : TextUtils.TruncateAt.END);
            tab.setSelected(textScroll);
            int pad = (int) (12 * getResources().getDisplayMetrics().density);
            tab.setPadding(pad, pad / 2, pad, pad / 2);
            final int index = i;
            tab.setOnClickListener(v -> viewPager.setCurrentItem(index));
            tabLayout.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        }
        if (selectedTab >= count) {
            selectedTab = viewPager.getCurrentItem();
        }
        setCurrentItem(viewPager.getCurrentItem());
        requestLayout();
    }

    /**
     * The library's setCurrentItem also moves the bound ViewPager to this item and scrolls the
     * strip so the tab is in view. This stub only records the index and recolours the tabs, so the
     * pager changes page only through each tab's own click listener.
     */
    public void setCurrentItem(int item) {
        selectedTab = item;
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            TextView tab = (TextView) tabLayout.getChildAt(i);
            boolean selected = i == item;
            tab.setTextColor(selected ? dominantColor : 0xFF757575);
            tab.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        }
    }

    public int getSelectedTab() {
        return selectedTab;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        setCurrentItem(position);
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
