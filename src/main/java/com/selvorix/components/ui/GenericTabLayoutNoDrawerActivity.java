/*
 * Abstract base activity that shows fragment pages in a ViewPager with a scrollable TabLayout, a
 * toolbar with an Up arrow, and a floating action button. A subclass registers pages as id and
 * caption pairs with AddTabPage and supplies createFragment and onTabSelected. The inner
 * HelpDialogs adapter reads mTabPages through GetFragmentCount, GetFragmentCaption and
 * GetInternalFragmentPage, so the list order is the tab order. After the list changes,
 * TabPagesChanged must be called to rebuild the pages. onCreate reads the HeaderColor and
 * ForcedLanguage extras, applies the locale, builds the UI, and only then calls the
 * ReadBundleParams hook.
 */
package com.selvorix.components.ui;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.selvorix.components.core.CommonVariables;
import com.selvorix.components.core.LocaleManager;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

public abstract class GenericTabLayoutNoDrawerActivity extends AppCompatActivity {
    protected static String TAG = "GenericTabLayoutNoDrawerActivity";
    protected static final Boolean isDebugging = true;

    /**
     * When set through InjectContainerActivity, getContext and GetContainerActivity return this
     * instead of the activity itself; GetContainerActivity casts it, so it must then be an
     * AppCompatActivity.
     */
    protected Context mContext = null;
    /**
     * Stays 0, the int default, when the intent has no extras at all; the Color.RED default
     * applies only when an extras bundle exists without this key.
     */
    protected int headerColor;
    /**
     * -1 means no forced language; any other value is passed to LocaleManager to pick a locale.
     */
    protected int forcedLanguage = -1;

    public static class TabPageElement {
        public int mId;
        public String mCaption;
    }

    /**
     * Index in this list is the pager position, so positions 0..size-1 map to the pages in
     * insertion order.
     */
    protected ArrayList<TabPageElement> mTabPages = new ArrayList<>();
    /**
     * Appends without checking for duplicate ids and does not refresh the pager; call
     * TabPagesChanged afterwards once the UI exists.
     */
    public void AddTabPage(int id,String caption)
    {
        if (mTabPages == null) mTabPages = new ArrayList<TabPageElement>();
        if (mTabPages != null) {
            TabPageElement fc = new TabPageElement();
            fc.mId = id;
            fc.mCaption = caption;
            mTabPages.add(fc);
        }
    }

    public void ClearTabPages()
    {
        if (mTabPages != null)
            mTabPages.clear();
        else
            mTabPages = new ArrayList<>();
    }

    public int GetFragmentCount() {
        if (mTabPages == null) mTabPages = new ArrayList<TabPageElement>();
        return mTabPages.size();
    }

    /**
     * An index at or past the end yields an empty caption rather than throwing; a negative index
     * still throws from get.
     */
    public CharSequence GetFragmentCaption(int idx) {
        if (mTabPages == null) mTabPages = new ArrayList<TabPageElement>();
        if (mTabPages.size() <= idx) return "";
        return mTabPages.get(idx).mCaption;
    }

    /**
     * Builds a fresh fragment on every call through createFragment; the adapter caches the result,
     * so this runs once per item id.
     */
    public Fragment GetInternalFragmentPage(int idx) {
        if (mTabPages == null) mTabPages = new ArrayList<TabPageElement>();
        if (mTabPages.size() <= idx) return null;
        return createFragment(mTabPages.get(idx).mId);
    }

    public abstract Fragment createFragment(int fragmentId);
    public abstract void onTabSelected(int fragmentId);

    public RelativeLayout viewPagerLayout = null;
    public FloatingActionButton fab;
    public TabLayout tabLayout;

    /**
     * With screenRotate true the layout is not re-inflated, and the method only rebinds fields to
     * views already on screen; it always returns null.
     */
    public View ConstructUI(boolean screenRotate) {

        if (!screenRotate)
            setContentView(R.layout.activity_tablayout_nodrawer_generic);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        fab = findViewById(R.id.fab);

        // The title comes from the activity's manifest label; if the lookup fails, the exception
        // is printed only with extended logging on and the title is left as is.
        try {
            ActivityInfo ai = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null)
                actionBar.setTitle(ai.labelRes);
        }
        catch (Exception ignore) {
            if (CommonVariables.INSTANCE.isExtendedLog())
                ignore.printStackTrace();
        }

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });

        viewPagerLayout = (RelativeLayout)findViewById(R.id.layoutViewPagerContainer);

        viewPager = (ViewPager) findViewById(R.id.viewPagerContainer);

        // The adapter is created once and kept across rotations; a subclass may assign its own
        // beforehand, but it must be a HelpDialogs because onPageSelected casts to it.
        if (this.pagerAdapter == null)
            this.pagerAdapter = new HelpDialogs(getSupportFragmentManager());

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                                              @Override
                                              public void onPageScrollStateChanged(int state) {

                                              }

                                              @Override
                                              public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                                              }

                                              @Override
                                              public void onPageSelected(int position) {
                                                  onTabSelected(((HelpDialogs)pagerAdapter).getTabId(position));
                                              }
                                          }

        );
        viewPager.setAdapter(this.pagerAdapter);

        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // Tabs are built from the adapter's getPageTitle, so captions come from mTabPages.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setSelectedTabIndicatorColor(this.headerColor);
        tabLayout.setSelectedTabIndicatorHeight((int) getResources().getDimension(com.selvorix.components.core.R.dimen.dimenTabLayoutSelectedElement));

        // Must be assigned before the scroll-flag methods below, which read this field.
        this.toolbar = (Toolbar)findViewById(R.id.toolbar);

        // With the "colapseheader" preference false or absent, the toolbar stays fixed; when true
        // it scrolls away with the content.
        if (!PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("colapseheader", false))
            DisableToolbarScrolling();
        else
            EnableToolbarScrollingTopBottom();

        return null;
    }

    public class HelpDialogs extends FragmentPagerAdapter {

        public HelpDialogs(FragmentManager fm) {

            super(fm);

        }

        /**
         * Unlike the outer accessors, this does no range or null check and throws for a position
         * outside mTabPages.
         */
        public int getTabId(int position)
        {
            return mTabPages.get(position).mId;
        }

        @Override
        public int getCount() {
            return GetFragmentCount();
        }

        @Override
        public Fragment getItem(int position) {
            return GetInternalFragmentPage(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return GetFragmentCaption(position);
        }

        @Override
        public long getItemId(int position) {
            // Packs the tab id into the high 32 bits and the position into the low 32 bits, e.g.
            // id 5 at position 2 gives (5 << 32) | 2 = 21474836482; FragmentPagerAdapter tags
            // cached fragments by this id, so a different tab at the same position gets a new
            // fragment.
            return ((long) getTabId(position) << 32) | (position & 0xffffffffL);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes ViewPager drop every current page on notifyDataSetChanged, so
            // all pages are rebuilt after TabPagesChanged.
            return PagerAdapter.POSITION_NONE;
        }

    }

    public void TabPagesChanged()
    {
        // Does nothing until ConstructUI has set viewPager and its adapter.
        if (this.viewPager != null)
            if (this.viewPager.getAdapter() != null)
                this.viewPager.getAdapter().notifyDataSetChanged();
    }

    public PagerAdapter pagerAdapter = null;
    public ViewPager viewPager = null;
    public Toolbar toolbar;
    public void HideTabbedBar()
    {
        // Requires ConstructUI to have run first, since tabLayout is only bound there.
        tabLayout.setVisibility(View.GONE);
    }
    public void ShowTabbedBar()
    {
        tabLayout.setVisibility(View.VISIBLE);
    }

    public void DisableToolbarScrolling()
    {
        // The cast requires the toolbar's parent to be an AppBarLayout; flags 0 keep the toolbar
        // fixed.
        AppBarLayout.LayoutParams p = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
        p.setScrollFlags(0);
    }
    public void EnableToolbarScrollingTop()
    {
        AppBarLayout.LayoutParams p = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
        // SCROLL lets the toolbar leave the screen as content scrolls up; ENTER_ALWAYS brings it
        // back on any downward scroll.
        p.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
    }
    public void EnableToolbarScrollingTopBottom()
    {
        AppBarLayout.LayoutParams p = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
        p.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
    }

    public AppCompatActivity GetContainerActivity() {
        if (this.mContext != null)
            return (AppCompatActivity)this.mContext;
        else
            return this;
    }
    public Context getContext() { if (this.mContext != null) return this.mContext; else return this; }
    public void InjectContainerActivity(Context container)
    {
        mContext = container;
    }

    public final void logDebug(String msg) {
        if (!isDebugging) return;
        if (CommonVariables.INSTANCE.isExtendedLog()) {

        }
    }

    @Override
    public void attachBaseContext(Context base) {
        // forcedLanguage is still -1 at this point on a new launch, because onCreate reads the
        // extras only after the base context is attached; onCreate applies it then.
        if (forcedLanguage != -1) {
            base = GenericActivityWrapper.wrap(base, LocaleManager.INSTANCE.getForcedLanguage(forcedLanguage));
        }
        // The context, localized or not, is always wrapped by ViewPump so inflation goes through
        // its interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            headerColor = extras.getInt("HeaderColor", Color.RED);
            forcedLanguage = extras.getInt("ForcedLanguage", -1);
        }
        // The extras are read only now, after attachBaseContext, so a forced language is applied
        // to this screen's resources here, before the UI is built.
        if (forcedLanguage != -1) {
            // A copy of the current configuration is changed rather than the shared instance.
            Configuration configuration = new Configuration(getResources().getConfiguration());
            configuration.setLocale(LocaleManager.INSTANCE.getForcedLanguage(forcedLanguage));
            getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
        }

        // Registers this activity as the current context in CommonVariables, which other code may
        // read.
        CommonVariables.INSTANCE.setCurrentContext(this);

        // With no extras this sets the status bar to color 0.
        getWindow().setStatusBarColor(headerColor);

        View view = ConstructUI(false);

        // Runs after ConstructUI, so an override can already reach the views.
        ReadBundleParams();
    }

    public void ReadBundleParams()
    {

    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Rebinds views on the existing layout; this is only called for changes the activity
        // declares it handles itself.
        ConstructUI(true);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The Up arrow enabled in ConstructUI closes this screen instead of navigating to a
        // parent.
        if (id == android.R.id.home)
        {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
