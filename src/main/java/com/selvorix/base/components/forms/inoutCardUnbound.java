/*
 * Builds a modal card dialog whose body holds one or more pages, each a RelativeLayout holding a
 * FlowLayout or LinearLayout body, an optional ScrollView and an optional toolbar area, above a
 * GridView footer of buttons. SetMode fills the layouts list before CreateView; SetFooterDimension
 * needs the card content that CreateView sets; EndFooter runs after the last AddFooterComponent.
 * CreateView inflates the card through CreateViewInternalCard, sizes the window, then either lays
 * the pages side by side on screens of 8 inches or more (CreateViewInternal) or puts them in a
 * ViewPager (CreateViewInternalLittle). The layouts list, focusedPage and layoutActionsPDA are
 * shared state: with the pager, the focused page's toolbar area is moved into layoutActionsPDA,
 * and updateActionsVisibility shows that strip only when the toolbar holds actions. Image context
 * menus send the chosen item to the fpEditImage that opened the menu.
 */
package com.selvorix.base.components.forms;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.FlowLayout;
import com.selvorix.base.components.R;
import com.selvorix.base.components.fpEditButtonSimple;
import com.selvorix.base.components.fpEditImage;
import com.selvorix.base.components.fpToolBarLegacy;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.components.core.CommonFunctions;
import com.selvorix.pos.themes.api.cInterface;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

public class inoutCardUnbound extends Dialog implements  View.OnClickListener {
	protected Context context;
	/**
	 * Container from the inflated card layout that receives the pages or the pager; null until
	 * CreateViewInternalCard has run.
	 */
	public RelativeLayout bodyLayout;
	/**
	 * Set only on the pager path with more than one page, where it holds the page indicator.
	 */
	public LinearLayout swipeLayout;
	/**
	 * Assigned by SetFooterDimension; EndFooter fails with a null pointer if that has not run
	 * first.
	 */
	public GridView footerGrid;

	public ViewPager pager;
	public CirclePageIndicator pageIndicator;
	public ContentPagerAdapter pagerAdapter;
	protected String caption;
	public TextView captionTextView;
	/**
	 * When true, CreateViewInternalCard uses the compact layout and hides the caption view.
	 */
	public Boolean IsMiniHeader = false;

	/**
	 * Run from the cancel listener, so it fires when the card is cancelled, for example by an
	 * outside tap after CreateView(int, int) enables that, but not on a plain dismiss().
	 */
	public iCallbackDismiss dismissCallback = null;
	/**
	 * Grid order of the footer; EndFooter inserts spacer buttons into this list, and ButtonAdapter
	 * serves it directly.
	 */
	public ArrayList<View> footerComponents = new ArrayList<View>();
	public pEnum.CardKind cardKind;
	/**
	 * Strip that shows the focused page's toolbar on smaller screens; may be null when the
	 * inflated layout lacks that view, so every use checks for null.
	 */
	public LinearLayout layoutActionsPDA;

	/**
	 * One entry per page; the index is the layoutId taken by AddBodyComponent, AddToolbarComponent
	 * and the getters. SetMode with Manual replaces this reference with the caller's list.
	 */
	public ArrayList<inoutCardUnbound.MultiLayout> layouts = new ArrayList<MultiLayout>();

	/**
	 * Index into layouts of the visible page, written by PageChangeListener and setFocusedPage and
	 * read by updateActionsVisibility.
	 */
	public int focusedPage = 0;
	/**
	 * Column count given to SetFooterDimension; EndFooter derives the real grid column count from
	 * it.
	 */
	public int footerColumns;
	public Boolean IsKiosk = false;
	/**
	 * CreateView() sets this true and CreateView(int, int) sets it false; CreateView(int, int,
	 * int, int) leaves it as is. EndFooter pads and widens the footer only when it is true.
	 */
	public boolean fitToScreen = true;


	/**
	 * Configuration and built views for one page. A new instance defaults to a toolbar, scrolling
	 * and a FlowLayout body (isSimple false); the CreateViewInternal methods fill scrollView,
	 * contentLayout, toolbarLayout and body from those flags.
	 */
	public static class MultiLayout {
		public Boolean hasToolbar;
		public Boolean isScrollable;
		public Boolean isSimple;
		public ScrollView scrollView;
		public RelativeLayout contentLayout;
		public RelativeLayout toolbarLayout;
		public fpToolBarLegacy toolbar;
		/**
		 * Page width. CreateViewInternal treats a positive value as a share of the screen width
		 * out of 1280; zero or negative values, such as -1 for MATCH_PARENT, go straight into the
		 * layout params. CreateViewInternalLittle always uses the raw value.
		 */
		public int layout_params;
		/**
		 * A FlowLayout when isSimple is false and a LinearLayout when it is true, so callers must
		 * cast according to that flag.
		 */
		public Object body;

 		/**
 		 * These static accessors take the instance as an argument and read or write its public
 		 * fields with no checks.
 		 */
 		public static Object getBody(MultiLayout multiLayout) {
			return multiLayout.body;
		}

		public static RelativeLayout getContentLayout(MultiLayout multiLayout) {
			return multiLayout.contentLayout;
		}

		public static ScrollView getScrollView(MultiLayout multiLayout) {
			return multiLayout.scrollView;
		}

		public static RelativeLayout getToolbarLayout(MultiLayout multiLayout) {
			return multiLayout.toolbarLayout;
		}

		public static void setBody(MultiLayout multiLayout, Object body) {
			multiLayout.body = body;
		}

		public static void setContentLayout(MultiLayout multiLayout, RelativeLayout contentLayout) {
			multiLayout.contentLayout = contentLayout;
		}

		public static void setScrollView(MultiLayout multiLayout, ScrollView scrollView) {
			multiLayout.scrollView = scrollView;
		}

		public static void setToolbarLayout(MultiLayout multiLayout, RelativeLayout toolbarLayout) {
			multiLayout.toolbarLayout = toolbarLayout;
		}

		public static void setToolbar(MultiLayout multiLayout, fpToolBarLegacy toolBarLegacy) {
		multiLayout.toolbar = toolBarLegacy;
	}

		public MultiLayout() {
			hasToolbar = true;
			isScrollable = true;
			isSimple = false;
		}
	}

	/**
	 * Back and outside taps do not cancel the card by default; only CreateView(int, int) later
	 * turns outside-tap cancel on.
	 */
	public inoutCardUnbound(Context context) {
		super(context, R.style.SELVORIXDialog);
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (dismissCallback != null)
					dismissCallback.onDismiss();
			}
		});
		this.context = getContext();
		// Window features must be requested before any content is set, and content is only set
		// later in CreateViewInternalCard.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		View decorView = this.getWindow().getDecorView();
		decorView.setBackgroundResource(R.drawable.dialog_rounded_background_inset);
		decorView.setPadding(0, 0, 0, 0);

		if (pBasics.forceFullScreen()) {
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		// Lets the window shrink when the soft keyboard opens, so lower fields stay reachable.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		Window window = this.getWindow();
		if(window!=null){
			// Dims the screen behind the card to 60 percent; each CreateView sets the same
			// dimAmount again on the window attributes.
			window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			window.setDimAmount(0.6f);
		}
		CommonFunctions.ApplyForInmersive(this.getWindow(), this.getWindow().getDecorView());
	}

	/**
	 * Same setup as the one-argument constructor, except for the soft-keyboard mode below.
	 */
	public inoutCardUnbound(Context context, int i) {
		super(context, R.style.SELVORIXDialog);
		this.context = getContext();
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (dismissCallback != null)
					dismissCallback.onDismiss();
			}
		});
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		View decorView = this.getWindow().getDecorView();
		decorView.setBackgroundResource(R.drawable.dialog_rounded_background_inset);
		decorView.setPadding(0, 0, 0, 0);

		if (pBasics.forceFullScreen()) {
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		// Replaces the mode set above: the keyboard starts hidden and the window neither resizes
		// nor pans when it opens.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING |
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		Window window = this.getWindow();
		if(window!=null){
			window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			window.setDimAmount(0.6f);
		}
		CommonFunctions.ApplyForInmersive(this.getWindow(), this.getWindow().getDecorView());
	}

	/**
	 * Builds a captionless placeholder button that EndFooter uses as padding around the real
	 * footer buttons. Its height, GLOBAL_MIN_BUTTON_HEIGHT converted from dp to pixels, matches
	 * the height AddFooterComponent gives real buttons outside kiosk mode.
	 */
	public fpEditButtonSimple CreateDummyFooterComponent()
	{
		fpEditButtonSimple ret = new fpEditButtonSimple(context);

		ret.setViewTop(0);
		ret.setViewLeft(0);
		ret.setViewWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		ret.setViewHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		ret.setCaption("Dummy");
		ret.setHideCaption(true);
		ret.setNoCaption(false);
		fpEditor editor = new fpEditor();
		editor.setWebClass("DUMMY");
		editor.setEditorLabel("Dummy");
		editor.setEditorHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		editor.setEditorWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		ret.setEditor(editor);
		// The footer is a GridView, an AbsListView, so its children need AbsListView.LayoutParams.
		ret.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, psCommon.INSTANCE.getGLOBAL_MIN_BUTTON_HEIGHT(), context.getResources().getDisplayMetrics())));
		ret.CreateVisualComponent();
		return ret;
	}

	/**
	 * Consumes touches outside the window so they are not passed on. Every touch first goes to the
	 * dialog's own handling, which cancels the card when close-on-outside-tap is enabled.
	 */
	public boolean onTouchEvent(MotionEvent ev) {
		if (MotionEvent.ACTION_OUTSIDE == ev.getAction()) {
			super.onTouchEvent(ev);
			return true;
		}

		return super.onTouchEvent(ev);
	}

	/**
	 * Returns the page container; null before CreateView.
	 */
	public RelativeLayout GetRootView()
	{
		return bodyLayout;
	}

	/**
	 * Only appends to the list; the grid shows the component after EndFooter sets the adapter.
	 * Outside kiosk mode it gets full cell width and the minimum button height; in kiosk mode the
	 * helper is given wrap-content sizes.
	 */
	public void AddFooterComponent(View component)
	{
		if(component != null){
			if (!IsKiosk){
				component.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(float)psCommon.INSTANCE.getGLOBAL_MIN_BUTTON_HEIGHT(), context.getResources().getDisplayMetrics()))));
			}else{
				AbsListLayoutHelper.applyListLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, component);
			}
		}
		footerComponents.add(component);
	}

	/**
	 * Empties every page body and toolbar area but keeps the page containers, so AddBodyComponent
	 * and AddToolbarComponent can refill them; each page's toolbar field keeps its old reference.
	 */
	public void ClearViews()
	{
		if(layouts != null) {
			for (MultiLayout layout : layouts) {
				if(layout.body != null) {
					if (layout.body instanceof FlowLayout)
						((FlowLayout) layout.body).removeAllViews();
					if (layout.body instanceof LinearLayout)
						((LinearLayout) layout.body).removeAllViews();
				}
				if(layout.toolbarLayout != null) {
					layout.toolbarLayout.removeAllViews();
				}
			}
		}
	}

	/**
	 * Builds pages for screens under 8 inches. Container ids start at 40000 and rise by one per
	 * page, and toolbar areas get id + 1000, so with three pages the containers are 40000 to 40002
	 * and the toolbars 41000 to 41002. Each later page is placed END_OF the one before it. The
	 * toolbar area is not added to its page here; the page listener later moves it into
	 * layoutActionsPDA.
	 */
	public void CreateViewInternalLittle() {
		RelativeLayout.LayoutParams params =  null;

		int id = 40000;
		int lastId = 0;

		for (inoutCardUnbound.MultiLayout layout : layouts) {
			layout.contentLayout = new RelativeLayout(context);

			params = new RelativeLayout.LayoutParams(layout.layout_params, ViewGroup.LayoutParams.MATCH_PARENT);
			if (lastId != 0)
				params.addRule(RelativeLayout.END_OF, lastId);
			params.setMargins(0,0,0,0);
			layout.contentLayout.setLayoutParams(params);
			layout.contentLayout.setId(id);
            layout.contentLayout.setPadding( 0,0,0,0);

			if (layout.hasToolbar) {
				layout.toolbarLayout = new RelativeLayout(context);

				// Here you get the action bar height

				TypedArray styledAttributes = getContext().getTheme().obtainStyledAttributes(
						new int[] { android.R.attr.actionBarSize });
				float ACTIONBAR_HEIGHT = styledAttributes.getDimension(0, 0);
				styledAttributes.recycle();

				double iconsize = 0;

				TypedValue tv = new TypedValue();
				// Toolbar height is 80 percent of the theme's action bar size in pixels: 56 dp at
				// density 2 gives 112 px, then 89.6, cast to 89. If the theme has no action bar
				// size, iconsize stays 0 and the area gets zero height.
				if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
				{
					iconsize = TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
					iconsize *= 0.8;
				}

				params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int)iconsize);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				params.addRule(RelativeLayout.CENTER_VERTICAL);
				params.setMargins(0, 0, 0, 0);
				layout.toolbarLayout.setLayoutParams(params);
				layout.toolbarLayout.setId(id + 1000);
				layout.toolbarLayout.setPadding(0, 0, 0, 0);
				layout.toolbarLayout.setGravity(Gravity.CENTER_VERTICAL);
			} else {
				layout.toolbarLayout = null;
			}

			// The scroll view exists only for scrollable pages, and the body is then nested inside
			// it instead of sitting in the container directly.
			if(layout.isScrollable) {
				layout.scrollView = new ScrollView(context);
				RelativeLayout.LayoutParams nestedScrillParam = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				layout.scrollView.setLayoutParams(nestedScrillParam);
			}

			if (!layout.isSimple) {
				layout.body = new FlowLayout(context);

				(((FlowLayout) layout.body)).setClipToPadding(false);
				(((FlowLayout) layout.body)).setClipChildren(false);

				params = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

				(((FlowLayout) layout.body)).setPadding(5, 5, 5, 5);
				(((FlowLayout) layout.body)).setLayoutParams(params);

				if (layout.contentLayout != null) {
					if (layout.isScrollable) {
						layout.contentLayout.addView(layout.scrollView);
						layout.scrollView.addView((FlowLayout) layout.body);
					} else {
						layout.contentLayout.addView((FlowLayout) layout.body);
					}
				}
			} else {
				layout.body = new LinearLayout(context);

				(((LinearLayout) layout.body)).setClipChildren(false);
				(((LinearLayout) layout.body)).setClipToPadding(false);

				params = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

				(((LinearLayout) layout.body)).setPadding(5, 5, 5, 5);
				(((LinearLayout) layout.body)).setLayoutParams(params);

				if (layout.contentLayout != null) {
					if (layout.isScrollable) {
						layout.contentLayout.addView(layout.scrollView);
						layout.scrollView.addView((LinearLayout) layout.body);
					} else {
						layout.contentLayout.addView((LinearLayout) layout.body);
					}
				}
			}

			lastId = id;
			id++;
		}

		// Only the first page decides the path, and layouts must hold at least one page here. If
		// it is simple, no pager is built and just that page's container is shown.
		if (!layouts.get(0).isSimple) {
			pagerAdapter = new ContentPagerAdapter();

			pager = new ViewPager(context);
			RelativeLayout.LayoutParams pparams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			pager.setLayoutParams(pparams);

			// With several pages, the inflated swipe view holds a circle indicator and the pager
			// sits BELOW it with a 6 px top margin.
			if (layouts.size() > 1) {
				RelativeLayout rl = new RelativeLayout(context);
				params = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

				rl.setLayoutParams(params);
				rl.setId(id);
				rl.setPadding(0, 0, 0, 0);

				LayoutInflater li = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View newView = li.inflate(R.layout.swipe, bodyLayout, false);

				swipeLayout = newView.findViewById(R.id.swipelayout);
				pageIndicator = new CirclePageIndicator(context);
				pageIndicator.setLayoutParams(new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				pageIndicator.setBackgroundColor(Color.TRANSPARENT);
				pageIndicator.setFillColor(cInterface.getColorElement(psCommon.currentPragma.pragmaKind, "indicatorfillcolor", ""));
				swipeLayout.addView(pageIndicator);

				// A generated id gives the BELOW rule an anchor that cannot clash with the
				// 40000-based page ids.
				newView.setId(View.generateViewId());

				params = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				params.addRule(RelativeLayout.BELOW, newView.getId());
				params.setMargins(0, 6, 0, 0);
				pager.setLayoutParams(params);

				bodyLayout.addView(rl);
				rl.addView(newView);
				rl.addView(pager);

				pager.setAdapter(pagerAdapter);
				pageIndicator.setViewPager(pager);

				// The indicator is bound to the pager with setViewPager, so the listener is
				// registered on the indicator, which passes page events on.
				pageChangeListener = new PageChangeListener();
				pageIndicator.setOnPageChangeListener(pageChangeListener);
				// No page event fires on first display, so these calls set focusedPage to 0 and,
				// with state 0 (SCROLL_STATE_IDLE), move page 0's toolbar area into the action
				// strip.
				pageChangeListener.onPageSelected(0);
				pageChangeListener.onPageScrollStateChanged(0);

			} else {
				pageChangeListener = new PageChangeListener();
				pager.setOnPageChangeListener(pageChangeListener);

				bodyLayout.addView(pager);
				pager.setAdapter(pagerAdapter);

				pageChangeListener.onPageSelected(0);
				pageChangeListener.onPageScrollStateChanged(0);

			}
		} else {
			// Drops anything already in the container so the simple page is its only child.
			bodyLayout.removeAllViews();
			bodyLayout.addView(layouts.get(0).contentLayout);
		}

	}

	/**
	 * The menu resource must contain all six image item ids, because each findItem result is used
	 * without a null check. Titles come from the master language strings.
	 */
	public final void populateImageMenu(int resource, ContextMenu menu, String title) {
		MenuInflater inflater = new MenuInflater(getContext());
		inflater.inflate(resource, menu);

		menu.findItem(R.id.imagen_catalogo).setTitle(psCommon.INSTANCE.getMasterLanguageString("IMAGEN_CATALOGO"));
		menu.findItem(R.id.imagen_colores).setTitle(psCommon.INSTANCE.getMasterLanguageString("IMAGEN_COLORES"));
		menu.findItem(R.id.imagen_galeria).setTitle(psCommon.INSTANCE.getMasterLanguageString("IMAGEN_GALERIA"));
		menu.findItem(R.id.imagen_camara).setTitle(psCommon.INSTANCE.getMasterLanguageString("IMAGEN_CAMARA"));
		menu.findItem(R.id.imagen_catalogo_web).setTitle(psCommon.INSTANCE.getMasterLanguageString("IMAGEN_CATALOGO_WEB"));
		menu.findItem(R.id.imagen_eliminar).setTitle(psCommon.INSTANCE.getMasterLanguageString("IMAGEN_ELIMINAR"));

		PackageManager pm = context.getPackageManager();
		pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
		// FEATURE_CAMERA reports a rear-facing camera, so the camera item is hidden on devices
		// that have only a front camera.
		if (!pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
			// El dispositivo no dispone de cámara
			menu.findItem(R.id.imagen_camara).setEnabled(false);
			menu.findItem(R.id.imagen_camara).setVisible(false);
		}

		if (!psCommon.INSTANCE.isWebCatalogAccessGranted()) {
			menu.findItem(R.id.imagen_catalogo_web).setEnabled(false);
			menu.findItem(R.id.imagen_catalogo_web).setVisible(false);
		}

		menu.setHeaderTitle(title);
	}

	/**
	 * Pads the footer with spacer buttons so the real buttons sit centred, then sets the adapter.
	 * Each call inserts another set of spacers, so it runs once, after the last
	 * AddFooterComponent.
	 */
	public void EndFooter()
	{
		if(fitToScreen)
		{
			// On large screens with one column, [A] becomes [D, A, D] in 1*2+1 = 3 columns. With
			// two columns, [A, B] becomes [D, A, D, B, D] in 2*2+1 = 5 columns. With four columns,
			// four buttons become [D, A, B, C, E, D] in 4+2 = 6 columns. A value of 0 adds no
			// spacers and gives 1 column.
			if (pBasics.isPlus8Inch())
			{
				if(footerColumns <= 2) {
					if (footerColumns == 1) {
						footerComponents.add(0, CreateDummyFooterComponent());
						footerComponents.add(footerComponents.size(), CreateDummyFooterComponent());
					}
					if (footerColumns == 2)
					{
						footerComponents.add(0, CreateDummyFooterComponent());
						footerComponents.add(2, CreateDummyFooterComponent());
						footerComponents.add(footerComponents.size(), CreateDummyFooterComponent());
					}
				}else{
					footerComponents.add(0, CreateDummyFooterComponent());
					footerComponents.add(footerComponents.size(), CreateDummyFooterComponent());
				}
				int calc = 0;
				if (footerColumns >= 3)
					calc = footerColumns + 2;
				else
					calc = (footerColumns * 2) + 1;

				footerGrid.setNumColumns(calc);
			}
			else
			{
				// On smaller screens, only a single column is padded: [A] becomes [D, A, D] across
				// 3 columns; other counts are used unchanged.
				if (footerColumns == 1) {
					footerComponents.add(0, CreateDummyFooterComponent());
					footerComponents.add(footerComponents.size(), CreateDummyFooterComponent());
				}
				int calc = footerColumns;
				if (calc == 1)
					calc = 3;

				footerGrid.setNumColumns(calc);
			}
		}
		else
			footerGrid.setNumColumns(footerColumns);

		footerGrid.setAdapter(new ButtonAdapter(getContext()));
	}

	/**
	 * Scales by the screen's physical horizontal density (xdpi) over the 160 baseline, not by the
	 * density bucket. With xdpi 320, 10 dp gives 10 * 2 = 20 px, rounded to the nearest integer.
	 */
	public final int dpToPixels(int dp) {
		Context context = getContext();
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float pixelsPerInch = metrics.xdpi;
		float dpi = (float) 160;

		float ajuste = pixelsPerInch / dpi;
		float pixel = dp * ajuste;

		return Math.round(pixel);

	}

	/**
	 * Re-measures each page body that is a FlowLayout; LinearLayout bodies are skipped.
	 */
	public void InvalidateFlow()
	{
		for (inoutCardUnbound.MultiLayout layout : layouts) {
			if(layout.body != null) {
				if (layout.body instanceof FlowLayout)
					((FlowLayout) layout.body).measure(View.MeasureSpec.EXACTLY, View.MeasureSpec.EXACTLY);
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// The shown callback runs every time the window regains focus, for example after a dialog
		// on top of it closes, not only on the first show.
		if (hasFocus) {
			if (shownCallback != null)
				shownCallback.onShown();
		}
	}

	public void AddLayout(RelativeLayout.LayoutParams params, RelativeLayout.LayoutParams tParams,
						  Boolean isScrollable)
	{
	}

	/**
	 * Does nothing when the page index is out of range or the page has no body yet, so it must
	 * follow CreateView. layoutId must not be negative, because only the upper bound is checked.
	 */
	public void AddBodyComponent(View component, int layoutId)
	{
		if(layouts.size()>layoutId){
			if(layouts.get(layoutId).body != null){
				if(layouts.get(layoutId).body instanceof FlowLayout)
					((FlowLayout)(layouts.get(layoutId).body)).addView(component);
				if(layouts.get(layoutId).body instanceof LinearLayout)
					((LinearLayout)(layouts.get(layoutId).body)).addView(component);
			}
		}
	}

	/**
	 * The component is flagged for card use and stored even when the page has no toolbar area.
	 * Large screens append it to the area, while smaller screens replace whatever the area held,
	 * because the action strip reads only the area's first child.
	 */
	public void AddToolbarComponent(fpToolBarLegacy component, int layoutId)
	{
		component.IsCardUnbound = true;
		if(layouts.size()>layoutId){
			layouts.get(layoutId).toolbar = component;
			if (pBasics.isPlus8Inch()){
				if(layouts.get(layoutId).toolbarLayout != null){
					layouts.get(layoutId).toolbarLayout.addView(component);
				}
			}else{
				if(layouts.get(layoutId).toolbarLayout != null){
					layouts.get(layoutId).toolbarLayout.removeAllViews();
					layouts.get(layoutId).toolbarLayout.addView(component);
				}
			}
		}
		updateActionsVisibility();
	}


	public void setCardKind(pEnum.CardKind cardKind) {
		this.cardKind = cardKind;
	}

	public pEnum.CardKind getCardKind() {
		return this.cardKind;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getCaption() {
		return this.caption;
	}

	/**
	 * These three getters return null for an index past the last page instead of throwing.
	 */
	public RelativeLayout getToolbar(int layoutId)
	{
		if (layouts.size() > layoutId)
			return layouts.get(layoutId).toolbarLayout;
		else
			return null;
	}

	public Object getBody(int layoutId)
	{
		if (layouts.size() > layoutId)
			return layouts.get(layoutId).body;
		else
			return null;
	}

	public RelativeLayout getBodyBase(int layoutId)
	{
		if (layouts.size() > layoutId)
			return layouts.get(layoutId).contentLayout;
		else
			return null;
	}

	/**
	 * setCardKind must have been called first, because the switch needs a non-null kind. Only the
	 * Unbound kind sets a content view here; the layout is chosen from the mini-header flag, the
	 * current image kind and kiosk mode.
	 */
	public void CreateViewInternalCard()
	{
		switch (getCardKind())
		{
			case Unbound:
				if (IsMiniHeader)
					setContentView(R.layout.componentscardunbound_fpos_ecr);
				else {
					switch (psCommon.currentPragma.getImageKind())
					{
						case newImage:
							if (!IsKiosk)
								setContentView(R.layout.componentscardunbound_fpos);
							else
								setContentView(R.layout.componentscardunboundkiosk);
							break;
						default:
							if (!IsKiosk)
								setContentView(R.layout.componentscardunbound);
							else
								setContentView(R.layout.componentscardunboundkiosk);
							break;
					}
				}

				break;
		}
		if (IsMiniHeader)
			findViewById(R.id.componentspopup_caption).setVisibility(View.GONE);
		else {
			captionTextView = findViewById(R.id.componentspopup_caption);
			// The caption is shown upper-cased; a null caption is passed to setText as is.
			if (getCaption() != null)
				((TextView) findViewById(R.id.componentspopup_caption)).setText(getCaption().toUpperCase());
			else
				((TextView) findViewById(R.id.componentspopup_caption)).setText(getCaption());
			((TextView) findViewById(R.id.componentspopup_caption)).setTypeface(psCommon.INSTANCE.getTf_Bold());
		}

		layoutActionsPDA =(LinearLayout)  findViewById(R.id.layoutActionsPDA);

		bodyLayout = (RelativeLayout) findViewById(R.id.componentspopup_cuerpo);
		bodyLayout.setClipChildren(false);
		bodyLayout.setClipToPadding(false);

	}

	/**
	 * Builds pages side by side for screens of 8 inches or more, each added straight to bodyLayout
	 * with no pager. Toolbar width is screen width * 100 / 1280 on screens wider than 900 px (1920
	 * gives 150) and 74 px otherwise. A page with layout_params 640 on a 1920 px screen is 1920 *
	 * 640 / 1280 = 960 px wide.
	 */
	public void CreateViewInternal() {
		boolean isTablet12 = pBasics.isPlus12Inch();

		int toolbarWidth = pBasics.getScreenWidth() > 900 ? pBasics.getScreenWidth() * 100 / 1280 : 74;

		RelativeLayout.LayoutParams params =  null;

		int id = 40000;
		int lastId = 0;
		for (MultiLayout layout : layouts) {
			layout.contentLayout = new RelativeLayout(context);
			if(layout.layout_params>0){
				params = new RelativeLayout.LayoutParams(pBasics.getScreenWidth()*layout.layout_params/1280, RelativeLayout.LayoutParams.MATCH_PARENT);
			} else {
				params = new RelativeLayout.LayoutParams(layout.layout_params, RelativeLayout.LayoutParams.MATCH_PARENT);
			}
			if (lastId != 0)
				params.addRule(RelativeLayout.END_OF, lastId);
			params.setMargins(0,0,0,0);
			layout.contentLayout.setLayoutParams(params);
			layout.contentLayout.setId(id);
			layout.contentLayout.setPadding(0, 0, 0, 0);
			layout.contentLayout.setClipToPadding(false);
			layout.contentLayout.setClipChildren(false);


			if (layout.hasToolbar) {
				layout.toolbarLayout = new RelativeLayout(context);

				TypedArray styledAttributes = getContext().getTheme().obtainStyledAttributes(
						new int[] { android.R.attr.actionBarSize });
				float ACTIONBAR_HEIGHT = styledAttributes.getDimension(0, 0);
				styledAttributes.recycle();

				TypedValue tv = new TypedValue();
				if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
				{
					// Here you have int ACTIONBAR_HEIGHT
					int ACTIONBAR_HEIGHT2 = TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
				}

				// The toolbar column is pinned to the right edge, and the body or its scroll view
				// is placed LEFT_OF its id (id + 1000), so the content fills the remaining width.
				ViewGroup.MarginLayoutParams params1 = RelativeLayoutParamsFactory.createLayoutParams(toolbarWidth, ViewGroup.LayoutParams.MATCH_PARENT, RelativeLayout.ALIGN_PARENT_RIGHT);
				params1.setMargins(5, 0, 0, 0);
				layout.toolbarLayout.setLayoutParams(params1);
				layout.toolbarLayout.setId(id + 1000);
				layout.toolbarLayout.setPadding(5, 5, 5, 5);
				if (layout.contentLayout != null)
				{
					layout.contentLayout.addView(layout.toolbarLayout);
				}
			} else {
				layout.toolbarLayout = null;
			}

			if (!layout.isSimple) {
				if(layout.isScrollable)
				{
					layout.scrollView = new ScrollView(context);
					RelativeLayout.LayoutParams nestedScrillParam = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
					// When scrolling, the LEFT_OF rule sits on the scroll view, since the body is
					// nested inside it and only the direct child of the RelativeLayout follows the
					// rule.
					nestedScrillParam.addRule(RelativeLayout.LEFT_OF, id + 1000);
					layout.scrollView.setLayoutParams(nestedScrillParam);
					layout.body = new FlowLayout(context);
					params = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
					(((FlowLayout) layout.body)).setPadding(5, 5, 5, 5);
					(((FlowLayout) layout.body)).setLayoutParams(params);
				}
				else
				{
					layout.body = new FlowLayout(context);
					params = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
					params.addRule(RelativeLayout.LEFT_OF, id + 1000);
					(((FlowLayout) layout.body)).setPadding(5, 5, 5, 5);
					(((FlowLayout) layout.body)).setLayoutParams(params);
				}

				if (layout.contentLayout != null) {
					if(layout.isScrollable)
					{
						layout.contentLayout.addView(layout.scrollView);
						layout.scrollView.addView((FlowLayout) layout.body);
					}
					else
					{
						layout.contentLayout.addView((FlowLayout) layout.body);
					}
				}
			} else {
				if(layout.isScrollable)
				{
					layout.scrollView = new ScrollView(context);
					RelativeLayout.LayoutParams nestedScrillParam = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
					nestedScrillParam.addRule(RelativeLayout.LEFT_OF, id + 1000);
					layout.scrollView.setLayoutParams(nestedScrillParam);

					layout.body = new LinearLayout(context);
					params = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
					(((LinearLayout) layout.body)).setPadding(5, 5, 5, 5);
					(((LinearLayout) layout.body)).setLayoutParams(params);
				}
				else
				{
					layout.body = new LinearLayout(context);
					((LinearLayout)(layout.body)).setClipToPadding(false);
					((LinearLayout)(layout.body)).setClipChildren(false);
					params = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
					params.addRule(RelativeLayout.LEFT_OF, id + 1000);
					(((LinearLayout) layout.body)).setPadding(5, 5, 5, 5);
					(((LinearLayout) layout.body)).setLayoutParams(params);
				}

				if (layout.contentLayout != null) {
					if(layout.isScrollable)
					{
						layout.contentLayout.addView(layout.scrollView);
						layout.scrollView.addView((LinearLayout) layout.body);
					}
					else
					{
						layout.contentLayout.addView((LinearLayout) layout.body);
					}
				}
			}

			// Later pages line up END_OF the previous container id, as in
			// CreateViewInternalLittle.
			if(bodyLayout != null) {
				bodyLayout.addView(layout.contentLayout);
			}

			lastId = id;
			id++;
		}
	}

	/**
	 * Acts only when a pager exists, which means the smaller-screen path with a non-simple first
	 * page. Page must be a valid index, since layouts.get is called with it. Asking for the
	 * current page only records it again; any other page also moves the pager and swaps its
	 * toolbar area into the action strip.
	 */
	public void setFocusedPage(int Page){
		if ( pager != null){
			if (Page == focusedPage) {
				pageChangeListener.onPageSelected(Page);
				return;
			}
			pageChangeListener.onPageSelected(Page);
			pager.setCurrentItem(Page);
			if(layoutActionsPDA != null){
				layoutActionsPDA.removeAllViews();
				if(layouts.get(focusedPage).toolbarLayout != null){
					layoutActionsPDA.addView(layouts.get(focusedPage).toolbarLayout);
				}
			}
			updateActionsVisibility();
		}
	}
	
	
	/**
	 * Places the window at an offset from the top-left corner; the size passes through
	 * pBasics.PixelstoDP. fitToScreen is not changed here.
	 */
	public void CreateView(int iPosX, int iPosY, int iWidth, int iHeight) {
		CreateViewInternalCard();

		android.view.ViewGroup.LayoutParams lp = new android.view.ViewGroup.LayoutParams(iWidth,iHeight);
		WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
		layoutParams.x = iPosX;
		layoutParams.y = iPosY;
		layoutParams.width = pBasics.PixelstoDP(iWidth);
		layoutParams.height = pBasics.PixelstoDP(iHeight);
		layoutParams.gravity = Gravity.TOP|Gravity.LEFT;
		layoutParams.dimAmount = 0.6f;

		if (pBasics.isPlus8Inch()){
			CreateViewInternal();
		}else{
			CreateViewInternalLittle();
		}
		updateActionsVisibility();
	}


	/**
	 * Centres a window of the given size, shifted down by Y_DISPLACEMENT. fitToScreen is cleared
	 * so EndFooter leaves the footer unpadded, and outside taps now cancel the card, which runs
	 * dismissCallback.
	 */
	public void CreateView(int iWidth, int iHeight) {
		fitToScreen = false;
		CreateViewInternalCard();

		android.view.ViewGroup.LayoutParams lp = new android.view.ViewGroup.LayoutParams(iWidth,iHeight);
		WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
		layoutParams.width = iWidth;
		layoutParams.height = iHeight;
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.dimAmount = 0.6f;
        layoutParams.y = psCommon.INSTANCE.getY_DISPLACEMENT();

        this.setCanceledOnTouchOutside(true);
		if (pBasics.isPlus8Inch()){
			CreateViewInternal();
		}else{
			CreateViewInternalLittle();
		}
		updateActionsVisibility();
	}

	/**
	 * Removes only page containers that are direct children of bodyLayout, which is the
	 * large-screen case; pages held by the pager are left in place. Needs bodyLayout, so it must
	 * follow CreateView.
	 */
	public void Dispose() {
		for (inoutCardUnbound.MultiLayout layout : layouts) {
			if(layout.contentLayout != null) {
				bodyLayout.removeView(layout.contentLayout);
			}
		}
	}

	/**
	 * Full-width window. With no vertical displacement it fills the display; otherwise it sits
	 * below the displacement and the action bar. For example, a 1200 px display with displacement
	 * 100 and action bar 80 gives height 1020 and y 180, and CENTER_HORIZONTAL gravity makes y
	 * count from the top.
	 */
	public void CreateView() {
		fitToScreen = true;
		CreateViewInternalCard();

		if (psCommon.INSTANCE.getY_DISPLACEMENT() == 0) {
			WindowManager.LayoutParams windowManagerParams = this.getWindow().getAttributes();
			windowManagerParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
			windowManagerParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
			windowManagerParams.gravity = Gravity.CENTER;
			windowManagerParams.dimAmount = 0.6f;
			this.getWindow().setAttributes(windowManagerParams);
			this.getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		} else {
			WindowManager.LayoutParams windowManagerParams = this.getWindow().getAttributes();
			windowManagerParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
			windowManagerParams.height = pBasics.getDisplayHeight() - psCommon.INSTANCE.getY_DISPLACEMENT() - psCommon.INSTANCE.getACTIONBAR_HEIGHT();
			windowManagerParams.gravity = Gravity.CENTER_HORIZONTAL;
			windowManagerParams.dimAmount = 0.6f;
			windowManagerParams.y = psCommon.INSTANCE.getY_DISPLACEMENT() + psCommon.INSTANCE.getACTIONBAR_HEIGHT();
			this.getWindow().setAttributes(windowManagerParams);
			this.getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT, pBasics.getDisplayHeight() - psCommon.INSTANCE.getY_DISPLACEMENT() - psCommon.INSTANCE.getACTIONBAR_HEIGHT());
		}

		if (pBasics.isPlus8Inch()){
			CreateViewInternal();
		}else{
			CreateViewInternalLittle();
		}
		updateActionsVisibility();
	}

	public void setOnCallbackDismiss(iCallbackDismiss dismissCallback)
	{
		this.dismissCallback = dismissCallback;
	}

	public Context getDialogContext()
	{
		return getContext();
	}

	public iShownCallback shownCallback;

	public void setOnShownCallback(iShownCallback shownCallback)
	{
		this.shownCallback = shownCallback;
	}

	/**
	 * Serves the stored footer views as they are and ignores convertView, so each button is its
	 * own grid cell. The count follows footerComponents, but the grid is not told about components
	 * added after EndFooter.
	 */
	public class ButtonAdapter extends BaseAdapter {
		public Context context;

		public ButtonAdapter(Context context) {
			this.context = context;
		}

		public int getCount() {
			return footerComponents.size();
		}

		public Object getItem(int position) {
			return footerComponents.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			return footerComponents.get(position);
		}
	}

	/**
	 * Runs after toolbar actions have been filled in, so the action strip matches the final action
	 * count.
	 */
	public void EndToolbarCreation()
	{
		updateActionsVisibility();
	}

	/**
	 * Needs the card content, because both footer views are looked up in it. The column count set
	 * here is stored in footerColumns and may be replaced by EndFooter. Spacing is 20 px, not dp.
	 */
	public void SetFooterDimension(int columns, int height)
	{
		((LinearLayout)findViewById(R.id.componentspopup_pie)).setClipChildren(false);
		((LinearLayout)findViewById(R.id.componentspopup_pie)).setClipToPadding(false);

		((GridView)findViewById(R.id.componentspopup_piegrid)).setClipChildren(false);
		((GridView)findViewById(R.id.componentspopup_piegrid)).setClipToPadding(false);

		footerGrid = ((GridView)findViewById(R.id.componentspopup_piegrid));
		footerGrid.setNumColumns(columns);

		footerGrid.setHorizontalSpacing(20);

		footerColumns = columns;
	}

	/**
	 * Every preset clears the list and adds one page set to MATCH_PARENT (-1) width, and the
	 * layouts argument is ignored. Single scrolls without a toolbar, Single_Not_Scroll does
	 * neither, Simple uses a LinearLayout body with neither, and Double and Double_Actions build
	 * the same single page as Single_Actions.
	 */
	public void SetMode(pEnum.PageLayout layout, ArrayList<MultiLayout> layouts)
	{
		switch (layout) {
			case Single:
				this.layouts.clear();
				inoutCardUnbound.MultiLayout orphanLayout = new inoutCardUnbound.MultiLayout();
				orphanLayout.hasToolbar = false;
				orphanLayout.layout_params = -1;
				this.layouts.add(orphanLayout);
				break;
			case Single_Not_Scroll:
				this.layouts.clear();
				inoutCardUnbound.MultiLayout singleLayout = new inoutCardUnbound.MultiLayout();
				singleLayout.isScrollable = singleLayout.hasToolbar = false;
				singleLayout.layout_params = -1;
				this.layouts.add(singleLayout);
				break;
			case Simple:
				this.layouts.clear();
				inoutCardUnbound.MultiLayout simpleLayout = new inoutCardUnbound.MultiLayout();
				simpleLayout.isScrollable = simpleLayout.hasToolbar = false;
				simpleLayout.layout_params = -1;
				simpleLayout.isSimple = true;
				this.layouts.add(simpleLayout);
				break;
			case Single_Actions:
				this.layouts.clear();
				inoutCardUnbound.MultiLayout singleLayoutActions = new inoutCardUnbound.MultiLayout();
				singleLayoutActions.hasToolbar = true;
				singleLayoutActions.layout_params = -1;
				this.layouts.add(singleLayoutActions);
				break;
				case Single_Not_Scroll_Actions:
					this.layouts.clear();
					inoutCardUnbound.MultiLayout singleLayoutActionsNotScroll = new inoutCardUnbound.MultiLayout();
					singleLayoutActionsNotScroll.hasToolbar = true;
					singleLayoutActionsNotScroll.isScrollable = false;
					singleLayoutActionsNotScroll.layout_params = -1;
					this.layouts.add(singleLayoutActionsNotScroll);
				break;
			case Double_Actions:
			case Double:
				this.layouts.clear();
				inoutCardUnbound.MultiLayout doubleLayout = new inoutCardUnbound.MultiLayout();
				doubleLayout.hasToolbar = true;
				doubleLayout.layout_params = -1;
				this.layouts.add(doubleLayout);
				break;
			case Manual:
				// Manual keeps the caller's list by reference, so later changes to that list are
				// seen by the card.
				this.layouts = layouts;
				break;
			default:
				break;
		}
	}

	/**
	 * On screens of 8 inches or more the strip stays hidden, because toolbars sit inside each page
	 * there. On smaller screens it shows only when the focused page's toolbar area has an
	 * fpToolBarLegacy as its first child with at least one action. A listener is then set so
	 * action-list changes run this check again.
	 */
	public final void updateActionsVisibility() {
		if (layoutActionsPDA != null){
			if (!pBasics.isPlus8Inch()) {
				if(layouts.get(focusedPage).toolbarLayout != null){
					if(layouts.get(focusedPage).toolbarLayout.getChildCount()>0){
						if (layouts.get(focusedPage).toolbarLayout.getChildAt(0) instanceof fpToolBarLegacy) {
							fpToolBarLegacy toolbar = ((fpToolBarLegacy) layouts.get(focusedPage).toolbarLayout.getChildAt(0));
							if (toolbar.getAdapter().getCount() > 0)
								layoutActionsPDA.setVisibility(View.VISIBLE);
							else
								layoutActionsPDA.setVisibility(View.GONE);

							toolbar.setOnActionListChanged(new fpToolBarLegacy.OnActionListChanged() {
								@Override
								public void Changed() {
									updateActionsVisibility();
								}
							});
						}else
							layoutActionsPDA.setVisibility(View.GONE);
					}else
						layoutActionsPDA.setVisibility(View.GONE);
				}else{
					layoutActionsPDA.setVisibility(View.GONE);
				}
			}else
				layoutActionsPDA.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View view) {
	}

	public fpEditImage contextImage = null;

	/**
	 * Every view registered for a context menu on this dialog must be an fpEditImage, because of
	 * this cast; it is kept so onMenuItemSelected can act on it.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu cMenu, View v,ContextMenu.ContextMenuInfo cMenuInfo) {
		int id = v.getId();
		contextImage = (fpEditImage)v;
		populateImageMenu(R.menu.image_menu, cMenu, psCommon.INSTANCE.getMasterLanguageString("ASIGNAR_IMAGEN"));
	}

	/**
	 * Maps imagen_catalogo to CallDialog(0), imagen_colores to 1, imagen_galeria to 2,
	 * imagen_camara to 3 and imagen_catalogo_web to 4, while imagen_eliminar deletes the image.
	 * These items count as handled even when no image is remembered.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		int group = item.getItemId();
		if (group == R.id.imagen_catalogo) {
			if (contextImage != null)
				contextImage.CallDialog(0);
			return true;
		} else if (group == R.id.imagen_colores) {
			if (contextImage != null)
				contextImage.CallDialog(1);
			return true;
		} else if (group == R.id.imagen_galeria) {
			if (contextImage != null)
				contextImage.CallDialog(2);
			return true;
		} else if (group == R.id.imagen_camara) {
			if (contextImage != null)
				contextImage.CallDialog(3);
			return true;
		} else if (group == R.id.imagen_eliminar) {
			if (contextImage != null)
				contextImage.DeleteImage();
			return true;
		} else if (group == R.id.imagen_catalogo_web) {
			if (contextImage != null)
				contextImage.CallDialog(4);
			return true;
		}

		return super.onMenuItemSelected(featureId, item);
	}

	/**
	 * Run each time the card's window gains focus.
	 */
	public interface iShownCallback {
		void onShown();
	}

	/**
	 * Run when the card is cancelled.
	 */
	public interface iCallbackDismiss {
		public void onDismiss();
	}

    /**
     * Every footer component must be an fpEditButtonSimple, because of this cast; the spacers from
     * EndFooter are, so padding does not break it.
     */
    public void disableAllFooterButtons() {
        for(View component: footerComponents) {
            ((fpEditButtonSimple)component).getButtonComponent().setEnabled(false);
            ((fpEditButtonSimple)component).getButtonComponent().setClickable(false);
        }
    }

    /**
     * Same cast requirement as disableAllFooterButtons.
     */
    public void enableAllFooterButtons() {
        for(View component: footerComponents) {
            ((fpEditButtonSimple)component).getButtonComponent().setEnabled(true);
            ((fpEditButtonSimple)component).getButtonComponent().setClickable(true);
        }
    }

	/**
	 * Serves the prebuilt page containers instead of creating views, so a container must have no
	 * other parent when the pager adds it. CreateViewInternalLittle ensures this by never adding
	 * its containers anywhere else. saveState returns null, so no page state is restored.
	 */
	public class ContentPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return layouts.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == ((RelativeLayout) object);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			RelativeLayout layout = layouts.get(position).contentLayout;

			((ViewPager) container).addView(layout, 0);

			return layout;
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

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

	/**
	 * Records the selected page at once but moves its toolbar area into the strip only when
	 * scrolling settles to idle, so the strip changes once a swipe ends.
	 */
	public class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			focusedPage = position;
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_IDLE) {
                if(layoutActionsPDA != null){
                    layoutActionsPDA.removeAllViews();
                    if(layouts.get(focusedPage).toolbarLayout != null){
                        layoutActionsPDA.addView(layouts.get(focusedPage).toolbarLayout);
                    }
                }
                updateActionsVisibility();
			}
		}
	}

	/**
	 * Created on the pager path of CreateViewInternalLittle; setFocusedPage uses it only after
	 * checking that pager exists.
	 */
	public com.selvorix.base.components.forms.inoutCardUnbound.PageChangeListener pageChangeListener;


}
