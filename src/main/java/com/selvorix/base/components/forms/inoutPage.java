/*
 * Builds a page's views from a list of MultiLayout column descriptors, each becoming a container
 * that holds an optional toolbar container and a FlowLayout body, optionally inside a ScrollView.
 * When pBasics.isPlus8Inch() is true the columns sit side by side in rootView. Otherwise each
 * column is a ViewPager page, with a swipe header and a CirclePageIndicator when there are
 * several. Call setRootView and SetMode, then CreateView, then the Add methods, since bodies and
 * toolbar containers exist only after CreateView. PageChangeListener keeps focusedPage and toolbar
 * visibility in step with the selected page.
 */
package com.selvorix.base.components.forms;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pUnits;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.FlowLayout;
import com.selvorix.base.components.R;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.components.fpToolBar;
import com.selvorix.pos.themes.api.cInterface;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

public class inoutPage {
    public void SetFooterDimension(int footerDimension,int boxDimension) {
        this.footerDimension=footerDimension;
    }
    /**
     * Forces a measure pass on every created body with an exact 0 by 0 spec; columns whose body is
     * still null, as before CreateView, are skipped.
     */
    public void InvalidateFlow() {
        for (MultiLayout l : layouts) {
            if (l.body!=null) l.body.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY));
        }
    }

    protected String caption;
    public RelativeLayout rootView;
    public WebView webView;
    protected Context context;
    public pEnum.CardKind cardKind;
    /**
     * Column descriptors in display order; SetMode either rebuilds this list or, for Manual,
     * replaces it with the caller's own list, so later changes to that list are seen here.
     */
    public ArrayList<MultiLayout> layouts = new ArrayList<>();

    public LinearLayout layoutActionsPDA;
    public LinearLayout swipeLayout;
    public ViewPager viewPager;
    public PageAdapter pageAdapter;
    public PageChangeListener pageChangeListener;
    public CirclePageIndicator pageIndicator;
    /**
     * Index into layouts of the selected page; it is updated only by
     * PageChangeListener.onPageSelected.
     */
    public int focusedPage = 0;
    public ArrayList<View> footerComponents = new ArrayList<>();
    public int footerDimension;

    /**
     * One column: the flags and width are set before CreateView, and CreateView fills in the view
     * fields.
     */
    public static class MultiLayout {
        public RelativeLayout layoutContainer;
        public RelativeLayout toolbarContainer;
        public FlowLayout body;
        public ScrollView scrollView;
        public fpToolBar toolBar;

        /**
         * true by default; when false, CreateView sets toolbarContainer to null and onPageSelected
         * skips this column's toolbar when hiding toolbars.
         */
        public Boolean hasToolbar;

        /**
         * Width of the column container. In the side-by-side build a positive value is scaled from
         * a 1280-wide reference, e.g. 640 on a 1920-pixel screen gives 640*1920/1280 = 960 px,
         * while zero or negative values pass through unchanged as layout constants such as
         * MATCH_PARENT; the paged build always uses the value unchanged.
         */
        public int layout_params;

        public Boolean isScrollable;

        public MultiLayout() {
            hasToolbar = true;

            isScrollable = false;
            bodyVerticalSpacing=true;
        }

        /**
         * true builds the body with the default FlowLayout constructor, false with
         * FlowLayout(context, 0).
         */
        public boolean bodyVerticalSpacing;

        public static FlowLayout getBody(MultiLayout m) {
            return m.body;
        }

        public static RelativeLayout getLayoutContainer(MultiLayout m) {
            return m.layoutContainer;
        }

        public static ScrollView getScrollView(MultiLayout m) {
            return m.scrollView;
        }

        public static RelativeLayout getToolbarContainer(MultiLayout m) {
            return m.toolbarContainer;
        }

        public static fpToolBar getToolBar(MultiLayout m) {
            return m.toolBar;
        }

        public static void setBody(MultiLayout m, FlowLayout body) {
            m.body = body;
        }

        public static void setLayoutContainer(MultiLayout m, RelativeLayout layoutContainer) {
            m.layoutContainer = layoutContainer;
        }

        public static void setScrollView(MultiLayout m, ScrollView scrollView) {
            m.scrollView = scrollView;
        }

        public static void setToolbarContainer(MultiLayout m, RelativeLayout toolbarContainer) {
            m.toolbarContainer = toolbarContainer;
        }

        public static void setToolBar(MultiLayout m, fpToolBar toolBar) {
            m.toolBar = toolBar;
        }
    }


    /**
     * Called by onPageSelected with the new page index, after focusedPage and the toolbars have
     * been updated.
     */
    public interface IFocusedPageChangeCallback{
        void NewPage(int page);
    }
    public IFocusedPageChangeCallback focusedPageChangeCallback;
    public GridView gridView;

    public static ArrayList getFooterComponents(inoutPage m) {
        return m.footerComponents;
    }

    public static IFocusedPageChangeCallback getFocusedPageChangeCallback(inoutPage m) {
        return m.focusedPageChangeCallback;
    }

    /**
     * Does nothing until the paged build has created viewPager. onPageSelected is called directly
     * first so focusedPage and the toolbars update even when the pager is already on pPage, where
     * setCurrentItem raises no selection event; pPage must be a valid index into layouts or the
     * lookup inside onPageSelected throws.
     */
    public void setFocusedPage(int pPage) {
        if (viewPager != null) {

            pageChangeListener.onPageSelected(pPage);
            viewPager.setCurrentItem(pPage);
        }
    }

    public void setFocusedPageChangeCallback(IFocusedPageChangeCallback callback) {
        focusedPageChangeCallback = callback;
    }

    /**
     * Serves the column containers built by CreateView as pager pages; each page's key object is
     * its own container, compared by identity in isViewFromObject.
     */
    public class PageAdapter extends PagerAdapter {


        @Override
        public int getCount() {
            return layouts.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == ((RelativeLayout) object);
        }

        @Override
        public void startUpdate(View container) {
        }

        /**
         * Reuses the prebuilt container instead of creating a view and inserts it at index 0 of
         * the pager; destroyItem removes that same object.
         */
        @Override
        public Object instantiateItem(View collection, int position) {
            RelativeLayout page=layouts.get(position).layoutContainer;
            ((ViewPager) collection).addView(
                    page,
                    0);
            return page;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((RelativeLayout) object);
        }

        @Override
        public void finishUpdate(View container) {

        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        /**
         * No pager state is saved, so restoreState has nothing to read.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }
    }

    public class PageChangeListener extends androidx.viewpager.widget.ViewPager.SimpleOnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        /**
         * Keeps only the focused column's toolbar visible. Toolbars of columns with hasToolbar are
         * hidden first, then the focused one is shown whether or not it was showing; if the
         * focused column has no toolBar, all are hidden. The position must index layouts, and that
         * includes the initial call with 0, which needs at least one column.
         */
        @Override
        public void onPageSelected(int position) {
            focusedPage = position;

            if (layouts.get(focusedPage).toolBar != null) {
                if (layouts.get(focusedPage).toolBar.isShown) {
                    for (MultiLayout l : layouts) {
                        if (l.hasToolbar) if (l.toolBar!=null) l.toolBar.Hide();
                    }

                    layouts.get(focusedPage).toolBar.Show();
                }
                else {
                    for (MultiLayout l : layouts) {
                        if (l.hasToolbar) if (l.toolBar!=null) l.toolBar.Hide();
                    }

                    layouts.get(focusedPage).toolBar.Show();
                }
            }
            else {
                for (MultiLayout l : layouts) {
                    if (l.hasToolbar) if (l.toolBar!=null) l.toolBar.Hide();
                }
            }



            if (focusedPageChangeCallback!=null) focusedPageChangeCallback.NewPage(position);
        }
    }

    /**
     * Exposes footerComponents to an AdapterView by returning the stored views as they are, so
     * convertView is never reused and getItem returns null.
     */
    public class ButtonAdapter extends BaseAdapter {

        public ButtonAdapter(Context context) {
            this.context=context;
        }

        @Override
        public int getCount() {
            return footerComponents.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return footerComponents.get(position);
        }
        public Context context;
    }

    public void setCardKind(pEnum.CardKind pKind) {
        cardKind=pKind;
    }

    public pEnum.CardKind getCardKind() {
        return cardKind;
    }

    public void setCaption(String s) {
        caption=s;
    }

    public String getCaption() {
        return caption;
    }

    public Context getDialogContext() {
        return context;
    }

    public inoutPage(Context pContext) {
        context=pContext;
    }

    /**
     * Rebuilds layouts for the fixed modes. Single is one full-width column without a toolbar and
     * Single_Actions is one with a toolbar; Double and Double_Actions also produce one full-width
     * column with a toolbar in this code. Manual takes pManualList by reference and is the only
     * mode that reads it; the list must be non-null, since CreateView and the Add methods iterate
     * layouts.
     */
    public void SetMode(pEnum.PageLayout pLayout,ArrayList<MultiLayout> pManualList)
    {
        switch (pLayout) {
            case Single:
                layouts.clear();
                MultiLayout ml1 = new MultiLayout();
                ml1.hasToolbar=false;
                ml1.layout_params=ViewGroup.LayoutParams.MATCH_PARENT;
                layouts.add(ml1);
                break;
            case Single_Actions:
                layouts.clear();
                MultiLayout ml2 = new MultiLayout();
                ml2.hasToolbar=true;
                ml2.layout_params=ViewGroup.LayoutParams.MATCH_PARENT;
                layouts.add(ml2);
                break;
            case Double:
            case Double_Actions:
                layouts.clear();
                MultiLayout ml3 = new MultiLayout();
                ml3.hasToolbar=true;
                ml3.layout_params=ViewGroup.LayoutParams.MATCH_PARENT;
                layouts.add(ml3);
                break;
            case Manual:
                layouts=pManualList;
                break;
        }
    }

    /**
     * Returns null for a column at or past the end of layouts, or when CreateView has not yet
     * built the body.
     */
    public FlowLayout getBody(int pCol) {
        if (layouts.size()>pCol) return layouts.get(pCol).body;
        return null;
    }

    public RelativeLayout getToolbar(int pCol) {
        if (layouts.size()>pCol) return layouts.get(pCol).toolbarContainer;
        return null;
    }

    public WebView getWebView() {
        return webView;
    }

    public RelativeLayout getRootView() {
        return rootView;
    }

    /**
     * Each CreateView overload chooses the build by pBasics.isPlus8Inch() alone.
     */
    public void CreateView(int pWidth, int pHeight) {
        if (pBasics.isPlus8Inch()) CreateViewInternal(); else CreateViewInternalLittle();
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(pWidth, pHeight);
    }

    public void CreateView(int pColsSingle, int pColsDouble,int pColsFooter,int pColsNonFooter) {
        if (pBasics.isPlus8Inch()) CreateViewInternal(); else CreateViewInternalLittle();
    }

    public void CreateView() {
        if (pBasics.isPlus8Inch()) CreateViewInternal(); else CreateViewInternalLittle();
    }

    /**
     * Side-by-side build. Each container gets a generated id and an END_OF rule on the previous
     * container, so columns run from start to end in list order; views are attached to rootView
     * only if it is set.
     */
    public void CreateViewInternal() {
        int idLastComponent = 0;

        for (MultiLayout l : layouts) {
            l.layoutContainer = new RelativeLayout(context);

            RelativeLayout.LayoutParams params;

            if (l.layout_params > 0)
            {
                int w = l.layout_params * pBasics.getScreenWidth() / 1280;
                params = new RelativeLayout.LayoutParams(w, RelativeLayout.LayoutParams.MATCH_PARENT);
            }
            else
            {
                params = new RelativeLayout.LayoutParams(l.layout_params, RelativeLayout.LayoutParams.MATCH_PARENT);
            }
            // idLastComponent is still 0 for the first column, so only the later columns are
            // anchored.
            if (idLastComponent != 0) {
                params.addRule(RelativeLayout.END_OF, idLastComponent);
            }
            params.setMargins(0, 0, 0, 0);

            l.layoutContainer.setLayoutParams(params);
            l.layoutContainer.setId(View.generateViewId());
            l.layoutContainer.setPadding(0, 0, 0, 0);
            idLastComponent = l.layoutContainer.getId();

            // The toolbar container is pinned to the right edge at its content width and full
            // height, and gets an id so the body or scroll view can be placed LEFT_OF it without
            // overlapping it.
            if (l.hasToolbar) {
                l.toolbarContainer = new RelativeLayout(context);
                l.toolbarContainer.setBackgroundResource(cComponentsCommon.INSTANCE.getMasterDrawableThemeResource("toolbar_border"));
                params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.setMargins(5, 0, 0, 0);
                l.toolbarContainer.setLayoutParams(params);
                l.toolbarContainer.setId(View.generateViewId());
                l.toolbarContainer.setPadding(5, 5, 5, 5);
                if (l.layoutContainer != null) l.layoutContainer.addView(l.toolbarContainer);
            } else {
                l.toolbarContainer=null;
            }

            // The LEFT_OF rule goes on the ScrollView, and the body inside fills it; a scrollable
            // body gets 14dp by 3dp padding, against 6dp by 2dp when it does not scroll.
            if (l.isScrollable) {
                l.scrollView = new ScrollView(context);
                params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                if (l.toolbarContainer != null) params.addRule(RelativeLayout.LEFT_OF, l.toolbarContainer.getId());
                l.scrollView.setLayoutParams(params);

                if (l.bodyVerticalSpacing)
                    l.body = new FlowLayout(context);
                else
                    l.body = new FlowLayout(context,0);
                params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

                l.body.setPadding(pUnits.dpToPx(14), pUnits.dpToPx(3), pUnits.dpToPx(14), pUnits.dpToPx(3));
                l.body.setLayoutParams(params);
            } else {
                if (l.bodyVerticalSpacing)
                    l.body = new FlowLayout(context);
                else
                    l.body = new FlowLayout(context,0);
                params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

                if (l.toolbarContainer != null) params.addRule(RelativeLayout.LEFT_OF, l.toolbarContainer.getId());

                l.body.setPadding(pUnits.dpToPx(6), pUnits.dpToPx(2), pUnits.dpToPx(6), pUnits.dpToPx(2));
                l.body.setLayoutParams(params);
            }

            // The toolbar container was added first, so the body or scroll view is added after it.
            if (l.layoutContainer!=null)
            {
                if (l.isScrollable) {
                    l.layoutContainer.addView(l.scrollView);
                    l.scrollView.addView(l.body);
                } else {
                    l.layoutContainer.addView(l.body);
                }
            }

            if (rootView!=null) rootView.addView(l.layoutContainer);
        }
    }

    /**
     * Paged build. Containers are made as in the side-by-side build but with the width used
     * unchanged, 5dp body padding and no LEFT_OF rule, then served by PageAdapter. rootView must
     * be set, and layouts needs at least one entry for the initial onPageSelected(0).
     */
    public void CreateViewInternalLittle() {
        int idLastComponent = 0;

        for (MultiLayout l : layouts) {
            l.layoutContainer = new RelativeLayout(context);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(l.layout_params, RelativeLayout.LayoutParams.MATCH_PARENT);
            if (idLastComponent != 0) {
                params.addRule(RelativeLayout.END_OF, idLastComponent);
            }
            params.setMargins(0, 0, 0, 0);

            l.layoutContainer.setLayoutParams(params);
            l.layoutContainer.setId(View.generateViewId());
            l.layoutContainer.setPadding(0, 0, 0, 0);
            idLastComponent = l.layoutContainer.getId();

            if (l.hasToolbar) {
                l.toolbarContainer = new RelativeLayout(context);
                ViewGroup.MarginLayoutParams toolbarParams = RelativeLayoutParamsFactory.createLayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.ALIGN_PARENT_RIGHT);
                toolbarParams.setMargins(0, 0, 0, 0);
                l.toolbarContainer.setLayoutParams(toolbarParams);
                l.toolbarContainer.setId(View.generateViewId());
                l.toolbarContainer.setPadding(0, 0, 0, 0);
            } else {
                l.toolbarContainer=null;
            }

            if (l.isScrollable) {
                l.scrollView = new ScrollView(context);
                params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                l.scrollView.setLayoutParams(params);
            }

            if (l.bodyVerticalSpacing)
                l.body = new FlowLayout(context);
            else
                l.body = new FlowLayout(context,0);
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

            l.body.setPadding(pUnits.dpToPx(5), pUnits.dpToPx(5), pUnits.dpToPx(5), pUnits.dpToPx(5));

            l.body.setLayoutParams(params);

            if (l.layoutContainer!=null)
            {
                if (l.isScrollable) {
                    l.layoutContainer.addView(l.scrollView);
                    l.scrollView.addView(l.body);
                } else {
                    l.layoutContainer.addView(l.body);
                }
            }
        }

        pageAdapter = new PageAdapter();
        viewPager = new ViewPager(context);

        RelativeLayout.LayoutParams vlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        viewPager.setLayoutParams(vlp);

        // With several columns, a wrapper holds the inflated swipe header and the pager placed
        // BELOW it; the header gets a generated id so that rule can refer to it.
        if (layouts.size()>1) {
            RelativeLayout d1 = new RelativeLayout(context);
            RelativeLayout.LayoutParams dlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            d1.setLayoutParams(dlp);
            d1.setId(View.generateViewId());
            d1.setPadding(0, 0, 0, 0);

            final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // rootView is passed only so the inflated header gets layout params; attachToRoot is
            // false, and the header is added to d1 further down.
            View includedSwipe = inflater.inflate(R.layout.swipe, rootView, false);
            swipeLayout = (LinearLayout) includedSwipe.findViewById(R.id.swipelayout);

            pageIndicator = new CirclePageIndicator(context);

            LinearLayout.LayoutParams plp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            pageIndicator.setLayoutParams(plp);
            pageIndicator.setBackgroundColor(Color.TRANSPARENT);
            pageIndicator.setFillColor(cInterface.getColorElement(psCommon.currentPragma.pragmaKind,"indicatorfillcolor",""));
            swipeLayout.addView(pageIndicator);


            includedSwipe.setId(View.generateViewId());
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            rlp.addRule(RelativeLayout.BELOW, includedSwipe.getId());
            rlp.setMargins(0,6,0,0);
            viewPager.setLayoutParams(rlp);


            rootView.addView(d1);

            d1.addView(includedSwipe);
            d1.addView(viewPager);

            // The adapter must be set before pageIndicator.setViewPager, which requires a pager
            // that already has an adapter.
            viewPager.setAdapter(pageAdapter);

            pageIndicator.setViewPager(viewPager);

            // In setViewPager the indicator makes itself the pager's page listener, so this
            // listener is registered on the indicator, which passes the events on.
            pageChangeListener = new PageChangeListener();
            pageIndicator.setOnPageChangeListener(pageChangeListener);

            // Raised by hand so the initial toolbar state and focus callback are set without
            // waiting for a page change.
            pageChangeListener.onPageSelected(0);
        }
        else {
            // A single page has no indicator, so the listener goes straight on the pager.
            pageChangeListener = new PageChangeListener();
            viewPager.setOnPageChangeListener(pageChangeListener);

            rootView.addView(viewPager);

            viewPager.setAdapter(pageAdapter);

            pageChangeListener.onPageSelected(0);
        }
    }

    public void EndFooter() {

    }

    /**
     * Records the toolbar even when the column has no toolbar container, so onPageSelected still
     * shows and hides it. On the paged build the container is cleared first so it holds only the
     * newest toolbar; on the side-by-side build toolbars are appended. Columns out of range are
     * ignored.
     */
    public void AddToolbarComponent(fpToolBar pToolbar,int pCol) {
        if (layouts.size()>pCol) {
            layouts.get(pCol).toolBar = pToolbar;

            if (pBasics.isPlus8Inch())    //Si es un tablet
            {
                if (layouts.get(pCol).toolbarContainer != null) layouts.get(pCol).toolbarContainer.addView(pToolbar);
            }
            else {
                if (layouts.get(pCol).toolbarContainer != null) {
                    layouts.get(pCol).toolbarContainer.removeAllViews();
                    layouts.get(pCol).toolbarContainer.addView(pToolbar);
                }
            }
        }
    }

    /**
     * Footer views are only collected here; ButtonAdapter serves this list.
     */
    public void AddFooterComponent(View pView) {
        footerComponents.add(pView);
    }

    public void AddLayout(RelativeLayout.LayoutParams pB, RelativeLayout.LayoutParams pDivider, Boolean b) {

    }

    /**
     * Silently ignored when the column does not exist or CreateView has not built its body yet.
     */
    public void AddBodyComponent(View pView,int pCol) {
        if (layouts.size()>pCol) if (layouts.get(pCol).body!=null) layouts.get(pCol).body.addView(pView);
    }

    public void setRootView(RelativeLayout pRootView) {
        rootView = pRootView;
    }

    /**
     * Removes each built container from rootView, so rootView must be set whenever any container
     * exists.
     */
    public void Dispose() {
        webView=null;

        for (MultiLayout l : layouts) {
            if (l.layoutContainer!=null) rootView.removeView(l.layoutContainer);
        }
    }
}
