/*
 * Wraps an inoutPage, holding caption, card kind, action layout and layer descriptions until
 * CreateComponent builds the inner page, after which most methods forward to it. Before that call
 * every forwarder except Dispose does nothing, and the getters return null or 0. Layers added with
 * AddLayer are kept in manuallayout and reach the inner page only when SetMode runs, so they must
 * be added first. Caption, kind and layoutActionsPDA are copied when CreateComponent runs, while
 * the focus callback is read on each page change and can be set at any time.
 */
package com.selvorix.base.gateway;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.components.FlowLayout;
import com.selvorix.base.components.forms.inoutPage;
import com.selvorix.base.components.fpToolBar;

import java.util.ArrayList;

@SuppressWarnings({"unused", "SameParameterValue"})
public class fpGatewayPage {

	public Object parent;
	public RelativeLayout viewRoot;

	protected pEnum.PageLayout PageLayout = pEnum.PageLayout.Single;
	// Layer descriptions in the order they were added; the whole list is handed to
	// inoutPage.SetMode.
	public ArrayList<inoutPage.MultiLayout> manuallayout = new ArrayList<>();

	public String caption;
	public pEnum.CardKind kind;
	public IFocusedPageChangeCallback focusedPageCallback;
	public LinearLayout layoutActionsPDA;

	public inoutPage innerPage;

	public static IFocusedPageChangeCallback getFocusedPageCallback(fpGatewayPage t) {return t.focusedPageCallback;}

	@SuppressWarnings("unused")
	public static inoutPage getInnerPage(fpGatewayPage t) {return t.innerPage;}

	public fpGatewayPage(Context parent) {
		this.parent = parent;
		this.viewRoot = null;
	}

	public fpGatewayPage(RelativeLayout viewRoot, Context parent) {
		this.parent = parent;
		this.viewRoot = viewRoot;
	}

	public void AddBodyComponent(View component, int params) {
		if (innerPage != null) innerPage.AddBodyComponent(component,params);
	}

	public void AddFooterComponent(View component) {
		if (innerPage != null) innerPage.AddFooterComponent(component);
	}

	// The order argument is stored as the layer's layout_params; bodyVerticalSpacing keeps
	// whatever default MultiLayout gives it.
	public void AddLayer(Boolean hasToolbar, int order, Boolean scrollable) {
		inoutPage.MultiLayout l = new inoutPage.MultiLayout();
		l.hasToolbar = hasToolbar;
		l.layout_params = order;
		l.isScrollable = scrollable;
		manuallayout.add(l);
	}

	public void AddLayer(Boolean hasToolbar, int order, Boolean scrollable, boolean extraMargin) {
		inoutPage.MultiLayout l = new inoutPage.MultiLayout();
		l.hasToolbar = hasToolbar;
		l.layout_params = order;
		l.isScrollable = scrollable;
		l.bodyVerticalSpacing = extraMargin;
		manuallayout.add(l);
	}

	// The component is cast to fpToolBar, so any other type throws ClassCastException once the
	// inner page exists.
	public void AddToolbarComponent(Object c, int params) {
		if (innerPage != null) innerPage.AddToolbarComponent((fpToolBar)c, params);
	}

	// Replaces any earlier inner page; caption, kind or layoutActionsPDA changed after this call
	// do not reach the new one.
	public void CreateComponent() {
		innerPage = new inoutPage((Context)parent);
		innerPage.setRootView(viewRoot);
		innerPage.setCaption(getCaption());
		innerPage.setCardKind(getKind());
		innerPage.layoutActionsPDA = layoutActionsPDA;
		// The adapter reads focusedPageCallback each time a change fires, so a callback set or
		// cleared later still takes effect.
		innerPage.setFocusedPageChangeCallback(new inoutPage.IFocusedPageChangeCallback() {
			@Override
			public void NewPage(int newPage) {
				if (focusedPageCallback!=null) focusedPageCallback.NewPage(newPage);
			}
		});
	}

	public void CreateView() {
		if (innerPage != null) innerPage.CreateView();
	}

	public void CreateView(int orientation, int size) {
		if (innerPage != null) innerPage.CreateView(orientation,size);
	}

	public void CreateView(int orientation, int ratio, int numRows, int numColumns) {
		if (innerPage != null) innerPage.CreateView(orientation,ratio,numRows,numColumns);
	}

	// Unlike the other forwarders this has no null check, so CreateComponent must have run first.
	public void Dispose() {
		innerPage.Dispose();
	}

	public void Dismiss() {
	}

	public void EndFooter() {
		if (innerPage != null) innerPage.EndFooter();
	}

	public void InvalidateFlow() {
		if (innerPage != null) innerPage.InvalidateFlow();
	}

	public void SetFooterDimensions(int x, int y) {
		if (innerPage != null) innerPage.SetFooterDimension(x,y);
	}

	// The chosen layout is recorded only when an inner page exists; before CreateComponent the
	// whole call is ignored.
	public void SetMode(pEnum.PageLayout layout) {
		if (innerPage != null) {
			PageLayout = layout;
			innerPage.SetMode(layout,manuallayout);
		}
	}

	public void Show() {

	}

	public FlowLayout getBody(int layer) {
		if (innerPage != null) return innerPage.getBody(layer);
		return null;
	}

	public String getCaption() {
		return caption;
	}

	// Returns 0 both before creation and when the first page has focus, so the two cases look the
	// same to callers.
	public int getCurrentPage() {
		if (innerPage != null) return innerPage.focusedPage;
		return 0;
	}

	public Context getDialogContext() {
		if (innerPage != null) return innerPage.getDialogContext();
		return null;
	}

	public pEnum.CardKind getKind() {
		return kind;
	}

	public RelativeLayout getToolbar(int layer) {
		if (innerPage != null) return innerPage.getToolbar(layer);
		return null;
	}

	public WebView getWebView() {
		if (innerPage != null) return innerPage.getWebView();
		return null;
	}

	public void setCaption(String value) {
		this.caption = value;
	}

	// With a root view the focus change is posted to its message queue and happens after this
	// method returns; without one it is applied at once.
	public void setCurrentPage(final int page) {
		if (innerPage != null) {
			if (viewRoot == null) {
				innerPage.setFocusedPage(page);
				return;
			}
			viewRoot.post(new Runnable() {
				@Override
				public void run() {
					innerPage.setFocusedPage(page);
				}
			});
		}
	}

	public void setFocusedPageChangeCallback(IFocusedPageChangeCallback value) {
		focusedPageCallback = value;
	}

	public void setKind(pEnum.CardKind value) {
		kind = value;
	}

	public void EndToolbarCreation() {
	}

	public interface IFocusedPageChangeCallback {
		void NewPage(int newPage);
	}
}
