/*
 * Tabbed container control that keeps a list of pages and shows the enabled ones in a ViewPager
 * driven by TabPagerAdapter. Each page is a RelativeLayout that wraps a FlowLayout, with a
 * ScrollView between them when the page scrolls. CreateVisualComponent builds the outer vertical
 * container and reads the tab kind from the editor. Pages are then added with AddNewPage and
 * filled with AddBodyComponent, and Run builds either a TabPageIndicator strip (Legacy) or a
 * BottomNavigationView pinned to the bottom or top. Disabled pages stay in the list but the pager
 * skips them, so the code converts between list indexes and pager positions in both directions,
 * and listeners receive pager positions.
 */
package com.selvorix.base.components;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.forms.RelativeLayoutParamsFactory;
import com.selvorix.pos.themes.api.cInterface;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.viewpagerindicator.TabPageIndicator;
import com.viewpagerindicator.TitleProvider;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class fpEditTabComponent extends fpEditBaseControl {

	/**
	 * Vertical root created in CreateVisualComponent; Run adds the tab views into it, so Run has
	 * to come after CreateVisualComponent.
	 */
	public LinearLayout container;

	public TabPagerAdapter pagerAdapter;
	public ViewPager pageViewer;
	public TabPageIndicator tabIndicator;

	public BottomNavigationView bottomNavigation;

	/**
	 * Caption settings for the Legacy indicator, used only when there is no editor, and read only
	 * when Run builds the indicator, so they must be set before Run.
	 */
	public int textMaxLines;
	public boolean textScroll;
	public pEnum.ColorDominant colorDominant;

	/**
	 * Run builds views for this kind only, so it must be chosen before Run, either from the editor
	 * in CreateVisualComponent or through setTabComponentKind.
	 */
	public pEnum.tabComponentKind tabKind;
	/**
	 * Every page in insertion order, enabled or not; a page's index in this list is also its
	 * navigation menu item id.
	 */
	public ArrayList<LAYOUT> pages;
	public int currentIndex;

	public IOnPageSelected pageSelectedListener;

	public interface IOnPageSelected {
		void pageSelected(int index);
	}

	/**
	 * The index passed on is a pager position counted over enabled pages only, not an index into
	 * pages; nothing happens when no listener is set.
	 */
	public final void firePageSelected(int index) {
		if (pageSelectedListener != null) pageSelectedListener.pageSelected(index);
	}

	/**
	 * Turns a pages index into a pager position by counting the enabled pages before it. With
	 * pages [A on, B off, C on], index 2 gives 1 and index 1 also gives 1, so a disabled page maps
	 * to the next enabled page. An index past the end counts every enabled page.
	 */
	private int getPagerPosition(int layoutIndex) {
		int position = 0;
		for (int i = 0; i < layoutIndex && i < pages.size(); i++) {
			if (pages.get(i).isEnabled) position++;
		}
		return position;
	}

	public fpEditTabComponent(Context context) {
		super(context);

		textMaxLines = 1;
		textScroll = false;
		colorDominant = psCommon.currentPragma.colorDominant;

		tabKind = pEnum.tabComponentKind.Legacy;
		pages = new ArrayList<LAYOUT>();

		currentIndex = 0;
	}

	public fpEditTabComponent(Context context, int width, int height) {
		super(context);

		textMaxLines = 1;
		textScroll = false;
		colorDominant = psCommon.currentPragma.colorDominant;

		tabKind = pEnum.tabComponentKind.Legacy;
		pages = new ArrayList<LAYOUT>();

		currentIndex = 0;
	}

	/**
	 * One tab page: pageContainer is the view the pager shows, flowLayout receives body
	 * components, and scrollView exists only for scrollable pages;
	 * CreateViewInternalLittle(LAYOUT, int) builds these views.
	 */
	public class LAYOUT {
		public RelativeLayout pageContainer;
		public ScrollView scrollView;
		public FlowLayout flowLayout;

		public String title;
		public String code;
		public int iconResId;
		public boolean scrollable;
		public boolean isEnabled;

		/**
		 * New pages scroll and are enabled unless AddNewPage says otherwise.
		 */
		public LAYOUT()  {
			scrollable = true;
			isEnabled = true;
		}
	}

	/**
	 * Exposes only the enabled pages to the ViewPager and the Legacy indicator, mapping each pager
	 * position back to its entry in pages.
	 */
	public class TabPagerAdapter extends PagerAdapter implements TitleProvider {

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the ViewPager drop and re-create every page on
			// notifyDataSetChanged, so enabling or disabling a page shows up after RefreshPages.
			return POSITION_NONE;
		}

		@Override
		public void finishUpdate(ViewGroup container) {}

		/**
		 * The pager's page count is the number of enabled pages.
		 */
		@Override
		public int getCount() {
			int value=0;
			for (LAYOUT page:pages) {
				if (page.isEnabled) value++;
			}
			return value;
		}

		/**
		 * Inverse of getPagerPosition: walks pages, counting enabled ones, and returns the list
		 * index of the enabled page at the given position. With [A on, B off, C on], position 1
		 * returns 2; a position with no match returns 0.
		 */
		public int getLayoutIndex(int position) {
			int value=0;
			int i=0;

			for (LAYOUT page:pages) {
				if (page.isEnabled) {
					if (i==position)
						return value;

					i++;
				}
				value++;
			}

			return 0;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader){}

		@Override
		public Parcelable saveState() {return null;}

		@Override
		public void startUpdate(ViewGroup container){}

		@Override
		@NonNull
		public Object instantiateItem(ViewGroup container, int position) {
			// The page views already exist from AddNewPage, so the adapter reuses the stored
			// container instead of building one.
			int index = getLayoutIndex(position);
			RelativeLayout pageContainer = pages.get(index).pageContainer;

			if (pages.get(index).isEnabled)
				pageContainer.setEnabled(true);
			else
				pageContainer.setEnabled(false);

			((ViewPager) container).addView(pageContainer, 0);
			// The view itself is the page key that isViewFromObject compares and destroyItem
			// removes.
			return pageContainer;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == ((RelativeLayout) object);
		}


		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((RelativeLayout) object);
		}

		/**
		 * Returns the title of the enabled page at this pager position, or an empty string when
		 * the position is past the last enabled page.
		 */
		@Override
		public String getTitle(int position) {
			int index = 0;

			for (LAYOUT page:pages) {
				if (page.isEnabled) {
					if (index==position)
						return page.title;

					index++;
				}

			}

			return "";
		}

	}

	/**
	 * Builds the tab views for tabKind inside container; pages added before this call appear in
	 * the pager and, for Bottom and Top, in the menu. Each call builds a new set of views, and
	 * container must already exist.
	 */
	public void CreateViewInternalLittle() {
		// Checked and unchecked items get separate theme colours, used for both the text and the
		// icon tint.
		int[][] states = new int[][] {
				new int[] { android.R.attr.state_checked},
				new int[] {-android.R.attr.state_checked},
		};

		int[] colors = new int[] {
				cInterface.getColorElement(psCommon.currentPragma.pragmaKind,"tabicon_checked",""),
				cInterface.getColorElement(psCommon.currentPragma.pragmaKind,"tabicon_unchecked","")
		};

		ColorStateList csl = new ColorStateList(states, colors);

		switch (tabKind) {
			// Legacy: a tab strip inflated from a layout template sits above the pager, both
			// stacked in the vertical container.
			case Legacy:
				pagerAdapter = new TabPagerAdapter();

				pageViewer = new ViewPager(context);
				pageViewer.setOffscreenPageLimit(0);

				RelativeLayout.LayoutParams paramsL = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
				pageViewer.setLayoutParams(paramsL);
				pageViewer.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override public void onPageScrollStateChanged(int state) {}

					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

					@Override
					public void onPageSelected(int position) {
						// The position here counts enabled pages only.
						firePageSelected(position);
					}
				});

				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				tabIndicator = (TabPageIndicator) inflater.inflate(R.layout.tab_component_template, null);

				tabIndicator.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));

				float density = getResources().getDisplayMetrics().density;
				tabIndicator.setBackgroundColor(Color.TRANSPARENT);

				// Editor settings take priority over the fields; a hidden indicator is GONE, so
				// the pager takes its space.
				if (getEditor()!=null) {
					if (getEditor().getTabVisible() == false)
						tabIndicator.setVisibility(View.GONE);

					tabIndicator.setTextScroll(getEditor().getTabCaptionScroll());
					tabIndicator.setTextMaxLines(getEditor().getTabCaptionMaxLines());
					tabIndicator.setColorDominant(getEditor().getTabColorDominant());
				}  else {
					tabIndicator.setTextScroll(textScroll);
					tabIndicator.setTextMaxLines( textMaxLines );
					tabIndicator.setColorDominant( colorDominant );
				}

				container.addView(tabIndicator);
				container.addView(pageViewer);

				// The adapter is set before the indicator is bound, because the indicator reads
				// the page count and titles from the pager's adapter.
				pageViewer.setAdapter(pagerAdapter);
				tabIndicator.setViewPager(pageViewer);
				break;
			// Bottom: the bar is aligned to the parent's bottom, and the pager is laid out above
			// it inside a RelativeLayout client area.
			case Bottom:
				pagerAdapter = new TabPagerAdapter();

				bottomNavigation = new  BottomNavigationView(context);
				bottomNavigation.setOnApplyWindowInsetsListener(null);
				// A generated id lets the pager's ABOVE rule refer to the bar.
				bottomNavigation.setId(View.generateViewId());
				bottomNavigation.setBackgroundResource(cInterface.getDrawableElementAsResource(psCommon.currentPragma.pragmaKind,"bottom_navigator_background",""));

				RelativeLayout.LayoutParams paramsBNav = RelativeLayoutParamsFactory.createLayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.ALIGN_PARENT_BOTTOM);

				bottomNavigation.setLayoutParams(paramsBNav);
				bottomNavigation.setItemTextColor(csl);
				bottomNavigation.setItemIconTintList(csl);

				bottomNavigation.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
					@Override
					public boolean onNavigationItemSelected(@NonNull @NotNull MenuItem item) {
						// Menu item ids are indexes into pages (see the menu loops), mapped to
						// pager positions because the pager counts enabled pages only.
						int index = getPagerPosition(item.getItemId());

						// Comparing first avoids moving a pager that already shows that page,
						// which together with the check in onPageSelected keeps the bar and the
						// pager from triggering each other in a loop.
						if (index != pageViewer.getCurrentItem())
							pageViewer.setCurrentItem(index,true);

						// Returning true marks the tapped item as selected.
						return true;
					}
				});

				// Pages added before Run get their menu items here, with their pages index as the
				// id; pages added later get theirs from CreateViewInternalLittle(LAYOUT, int).
				for (LAYOUT page : pages) {
					bottomNavigation.getMenu().add(0, pages.indexOf(page), 0, page.title).setIcon(page.iconResId);
				}

				pageViewer = new ViewPager(context);

				RelativeLayout.LayoutParams paramsPBottom = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				paramsPBottom.addRule(RelativeLayout.ABOVE, bottomNavigation.getId());
				pageViewer.setLayoutParams(paramsPBottom);

				pageViewer.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageScrollStateChanged(int state) {
					}

					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					}

					@Override
					public void onPageSelected(int position) {
						// The pager reports positions but menu ids are pages indexes, so
						// getLayoutIndex converts before syncing the bar, and the inequality check
						// skips re-selecting the item.
						if (bottomNavigation != null)
							if (bottomNavigation.getSelectedItemId() != pagerAdapter.getLayoutIndex(position))
								bottomNavigation.setSelectedItemId(pagerAdapter.getLayoutIndex(position));

						firePageSelected(position);
					}
				});

				RelativeLayout clientArea = new RelativeLayout(context);
				clientArea.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
				clientArea.setPadding(0, 0, 0, 0);
				clientArea.setClipChildren(true);
				clientArea.setClipToPadding(true);

				clientArea.addView(bottomNavigation);
				clientArea.addView(pageViewer);

				container.addView(clientArea);

				// Unlike Legacy, no indicator is bound; the two listeners keep the bar and the
				// pager in step.
				pageViewer.setAdapter(pagerAdapter);
				break;
			// Top: same wiring as Bottom, but the bar aligns to the parent's top and the pager is
			// laid out below it.
			case Top:
				pagerAdapter = new TabPagerAdapter();

				bottomNavigation = new  BottomNavigationView(context);
				bottomNavigation.setOnApplyWindowInsetsListener(null);
				bottomNavigation.setId(View.generateViewId());
				bottomNavigation.setBackgroundResource(cInterface.getDrawableElementAsResource(psCommon.currentPragma.pragmaKind,"bottom_navigator_background",""));

				RelativeLayout.LayoutParams paramsTNav = RelativeLayoutParamsFactory.createLayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.ALIGN_PARENT_TOP);

				bottomNavigation.setLayoutParams(paramsTNav);
				bottomNavigation.setItemTextColor(csl);
				bottomNavigation.setItemIconTintList(csl);

				bottomNavigation.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
					@Override
					public boolean onNavigationItemSelected(@NonNull @NotNull MenuItem item) {
						int index = getPagerPosition(item.getItemId());

						if (index != pageViewer.getCurrentItem())
							pageViewer.setCurrentItem(index,true);

						return true;
					}
				});

				for (LAYOUT page : pages) {
					bottomNavigation.getMenu().add(0, pages.indexOf(page), 0, page.title).setIcon(page.iconResId);
				}

				pageViewer = new ViewPager(context);

				RelativeLayout.LayoutParams paramsPTop = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				paramsPTop.addRule(RelativeLayout.BELOW, bottomNavigation.getId());
				pageViewer.setLayoutParams(paramsPTop);

				pageViewer.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageScrollStateChanged(int state) {
					}

					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					}

					@Override
					public void onPageSelected(int position) {
						if (bottomNavigation != null)
							if (bottomNavigation.getSelectedItemId() != pagerAdapter.getLayoutIndex(position))
								bottomNavigation.setSelectedItemId(pagerAdapter.getLayoutIndex(position));

						firePageSelected(position);
					}
				});

				RelativeLayout clientAreaT = new RelativeLayout(context);
				clientAreaT.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
				clientAreaT.setPadding(0, 0, 0, 0);
				clientAreaT.setClipChildren(true);
				clientAreaT.setClipToPadding(true);

				clientAreaT.addView(bottomNavigation);
				clientAreaT.addView(pageViewer);

				container.addView(clientAreaT);

				pageViewer.setAdapter(pagerAdapter);
				break;
		}
	}

	/**
	 * Builds one page's views: a RelativeLayout holding a FlowLayout, with a ScrollView between
	 * them when the page scrolls. index is the page's position in pages and becomes its menu item
	 * id.
	 */
	public void CreateViewInternalLittle(LAYOUT layout, int index) {
		RelativeLayout.LayoutParams params;

		layout.pageContainer = new RelativeLayout(context);
		layout.pageContainer.setClipChildren(false);
		layout.pageContainer.setClipToPadding(false);

		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		params.setMargins(0, 0, 0, 0);
		layout.pageContainer.setLayoutParams(params);
		layout.pageContainer.setId(40000);
		// The padding values are pixels, not dp.
		layout.pageContainer.setPadding(0,5,0,5);

		// scrollable has to be set before this call; changing it later does not rebuild the views.
		if (layout.scrollable) {
			layout.scrollView = new ScrollView(context);
			RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			layout.scrollView.setLayoutParams(rlParams);
		}

		layout.flowLayout = new FlowLayout(context);
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		layout.flowLayout.setPadding(0,0,0,0);
		layout.flowLayout.setLayoutParams(param);
		layout.flowLayout.setClipChildren(false);
		layout.flowLayout.setClipToPadding(false);

		if (layout.pageContainer != null) {
			if (layout.scrollable) {
				layout.pageContainer.addView(layout.scrollView);
				layout.scrollView.addView(layout.flowLayout);
			} else {
				layout.pageContainer.addView(layout.flowLayout);
			}
		}

		// This runs only once Run has built the bar for Bottom or Top; earlier pages get their
		// items from the loop in Run instead, so each page gets one item.
		if ((tabKind==pEnum.tabComponentKind.Bottom || tabKind==pEnum.tabComponentKind.Top) && bottomNavigation != null) {
			bottomNavigation.getMenu().add(0, index, 0, layout.title).setIcon(layout.iconResId);
		}
	}

	@Override
	public void CreateVisualComponent() {
		// Creates the vertical container and adds it to contentView; with an editor it also takes
		// the tab kind from it, and the BorderlessBlack label class gets a bordered background.
		super.CreateVisualComponent();

		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);
		container.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
		container.setPadding(0,0,0,0);
		container.setClipChildren(true);
		container.setClipToPadding(true);

		if (getEditor() != null) {
			if (pBasics.isEquals(getEditor().getLabelClass(), "BorderlessBlack")) container.setBackgroundResource(R.drawable.my_closedborderdarker);
			setTabComponentKind(getEditor().getTabComponentKind());
		}

		contentView.addView(container);
	}

	/**
	 * Returns a pager position counted over enabled pages, or 0 before Run.
	 */
	public int GetCurrentPage() {
		return pageViewer!=null ? pageViewer.getCurrentItem() : 0;
	}


	/**
	 * Returns the first page whose code matches, or null when none does.
	 */
	public LAYOUT GetPageByCodigo(String codigo) {
		for (LAYOUT item : pages) {
			if (pBasics.isEquals(item.code,codigo))
				return item;
		}

		return null;
	}

	@Override
	public Object GetValue() {
		// The control holds no data value, so GetValue returns null and SetValue ignores its
		// argument.
		return null;
	}

	@Override
	public void SetValue(Object newValue) {
	}

	/*
    Helpers del publico que usa el componente
     */
	public void AddNewPage(String Codigo, String Titulo, boolean isEnabled, int imageId) {
		// Appends the page and builds its views at once, so body components can be added right
		// away; a page added after Run reaches the pager after RefreshPages.
		LAYOUT layout = new LAYOUT();
		layout.isEnabled = isEnabled;
		layout.code = Codigo;
		layout.title = Titulo;
		layout.iconResId = imageId;
		pages.add(layout);
		// indexOf gives the new last index, which later becomes the page's menu item id.
		CreateViewInternalLittle(layout,pages.indexOf(layout));
	}

	public void AddNewPage(String Codigo, String Titulo, boolean isEnabled, int imageId, boolean scrollable) {
		LAYOUT layout = new LAYOUT();
		layout.isEnabled = isEnabled;
		layout.code = Codigo;
		layout.title = Titulo;
		// scrollable is set before the views are built because they depend on it.
		layout.scrollable = scrollable;
		layout.iconResId = imageId;
		pages.add(layout);
		CreateViewInternalLittle(layout,pages.indexOf(layout));
	}

	/**
	 * Adds the view to the FlowLayout of each page whose code matches; with no match the view is
	 * not attached anywhere.
	 */
	public void AddBodyComponent(View View, String pageCode) {
		for (LAYOUT page:pages) {
			if (pBasics.isEquals(page.code,pageCode))
				page.flowLayout.addView(View);
		}
	}

	/**
	 * Call this after adding pages or changing isEnabled so that the adapter and the Legacy
	 * indicator rebuild; the Bottom or Top menu is not changed here.
	 */
	public void RefreshPages() {
		if (pagerAdapter != null)
			pagerAdapter.notifyDataSetChanged();

		if (tabIndicator != null)
			tabIndicator.notifyDataSetChanged();
	}

	public void Run() {
		CreateViewInternalLittle();	}

	/**
	 * index is a pager position over enabled pages, not a pages index; the call does nothing
	 * before Run.
	 */
	public void SetCurrentPage(int index) {
		if (pageViewer!=null)
			pageViewer.setCurrentItem(index);
	}

	public void setTabComponentKind(pEnum.tabComponentKind tabComponentKind) {
		this.tabKind = tabComponentKind;
	}

	public void setColorDominant(pEnum.ColorDominant colorDominant) {
		this.colorDominant = colorDominant;
	}

	public void setTextMaxLines(int textMaxLines) {
		this.textMaxLines = textMaxLines;
	}

	public void setTextScroll(boolean value) {
		this.textScroll = value;
	}

	public void setOnPageSelected(IOnPageSelected listener) {
		this.pageSelectedListener = listener;
	}
}
