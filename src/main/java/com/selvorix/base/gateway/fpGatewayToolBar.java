/*
 * Wraps a tool bar view behind the gateway control base and picks the view class by IsCardUnbound:
 * an fpToolBar when it is false, an fpToolBarLegacy when it is true. Callers set ActivityForm,
 * ActivityMenu, IsCardUnbound, ToolBarAgregator and the data cursor first, then call
 * CreateVisualComponent, which builds the view and copies those values into it. The action, show,
 * hide and dispose calls then forward to the built view and do nothing while no component exists.
 */
package com.selvorix.base.gateway;

import android.view.Menu;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.selvorix.base.common.pCursor;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.components.fpToolBar;
import com.selvorix.base.components.fpToolBarAgregator;
import com.selvorix.base.components.fpToolBarLegacy;
import com.selvorix.base.persistence.fpAction;

public class fpGatewayToolBar extends fpGatewayEditBaseControl {

	public Menu ActivityMenu = null;
	public AppCompatActivity ActivityForm = null;

	/**
	 * Every forwarding method casts the component by this flag, so it has to keep the value it had
	 * when CreateVisualComponent built the view.
	 */
	public boolean IsCardUnbound = false;
	/**
	 * Only the fpToolBar branch of CreateVisualComponent receives this; the legacy view is never
	 * given an aggregator.
	 */
	public fpToolBarAgregator ToolBarAgregator = null;

	public pCursor dataCursor = null;
	public RelativeLayout mainLayout = null;

	public OnToolBarActionListener onToolBarActionListener;


	public void AddCustomAction(fpAction action) {
		if (!IsCardUnbound) {
			fpToolBar control = (fpToolBar)getComponent();
			if (control != null) control.AddCustomAction(action);
		} else {
			fpToolBarLegacy control = (fpToolBarLegacy) getComponent();
			if (control != null) control.AddCustomAction(action);
		}
	}

	public void AddStandardAction(String Caption, pEnum.ToolBarAction Action) {
		if (!IsCardUnbound) {
			fpToolBar control = (fpToolBar)getComponent();
			if (control != null) control.AddStandardAction(Caption, Action);
		} else {
			fpToolBarLegacy control = (fpToolBarLegacy) getComponent();
			if (control != null) control.AddStandardAction(Caption, Action);
		}
	}

	/**
	 * The values are copied into the view once, before the view's own CreateVisualComponent runs,
	 * so they must be set on this gateway beforehand. Later changes here are not passed on, except
	 * the main layout through setMAIN_LAYOUT.
	 */
	public void CreateVisualComponent() {
		if (!IsCardUnbound) {
			fpToolBar newComponent = new fpToolBar(getContext());
			setComponent(newComponent);
			SetCommonProperties();
			((fpToolBar)getComponent()).ActivityForm = this.ActivityForm;
			((fpToolBar)getComponent()).ActivityMenu = this.ActivityMenu;
			((fpToolBar)getComponent()).IsCardUnbound = this.IsCardUnbound;
			((fpToolBar)getComponent()).ToolBarAgregator = this.ToolBarAgregator;
			((fpToolBar)getComponent()).setDataCursorSubscriptor(getDataCursorSubscriptor());
			((fpToolBar)getComponent()).CreateVisualComponent();
		} else {
			fpToolBarLegacy newComponent = new fpToolBarLegacy(getContext());
			setComponent(newComponent);
			SetCommonProperties();
			((fpToolBarLegacy)getComponent()).ActivityForm = this.ActivityForm;
			((fpToolBarLegacy)getComponent()).ActivityMenu = this.ActivityMenu;
			((fpToolBarLegacy)getComponent()).IsCardUnbound = this.IsCardUnbound;
			((fpToolBarLegacy)getComponent()).setDataCursorSubscriber(getDataCursorSubscriptor());
			((fpToolBarLegacy)getComponent()).CreateVisualComponent();
		}
	}

	/**
	 * The view is cast by IsCardUnbound as in the other forwarding methods, and is disposed only
	 * when a component exists, between two calls to the base Dispose.
	 */
	@Override
	public void Dispose() {
		super.Dispose();

		if (!IsCardUnbound) {
			fpToolBar _ToolBar = (fpToolBar)getComponent();
			if (_ToolBar!=null) _ToolBar.Dispose();
		} else {
			fpToolBarLegacy _ToolBar = (fpToolBarLegacy) getComponent();
			if (_ToolBar != null) _ToolBar.Dispose();
		}

		super.Dispose();
	}

	public void Hide() {
		if (!IsCardUnbound) {
			fpToolBar control = (fpToolBar)getComponent();
			if (control != null) control.Hide();
		} else {
			fpToolBarLegacy control = (fpToolBarLegacy) getComponent();
			if (control != null) control.Hide();
		}
	}

	public void Show() {
		if (!IsCardUnbound) {
			fpToolBar control = (fpToolBar)getComponent();
			if (control != null) control.Show();
		} else {
			fpToolBarLegacy control = (fpToolBarLegacy) getComponent();
			if (control != null) control.Show();
		}
	}

	/**
	 * CreateVisualComponent hands this cursor to either view, through setDataCursorSubscriptor on
	 * fpToolBar or setDataCursorSubscriber on fpToolBarLegacy.
	 */
	public pCursor getDataCursorSubscriptor() {
		return dataCursor;
	}

	public void setDataCursorSubscriptor(pCursor value) {
		this.dataCursor = value;
	}

	/**
	 * The layout reaches the view only when an fpToolBar already exists. With the legacy view, or
	 * before creation, it stays in mainLayout, and CreateVisualComponent does not copy it.
	 */
	public void setMAIN_LAYOUT(RelativeLayout value) {
		mainLayout = value;
		if (getComponent() != null && !IsCardUnbound) ((fpToolBar)getComponent()).MAIN_LAYOUT = mainLayout;
	}

	/**
	 * The listener is kept on this gateway only; CreateVisualComponent does not pass it to the
	 * view.
	 */
	public void setOnToolBarActionListener(OnToolBarActionListener value) {
		onToolBarActionListener = value;
	}

	/**
	 * A tool bar holds no value, so values written through the base control's setter are ignored.
	 */
	@Override
	public void SetValue(Object _Value) {}

	public interface OnToolBarActionListener {
		void onDoButtonClick(Object sender, String action);
	}


	/**
	 * Overload that forwards a whole fpAction instead of a caption and a ToolBarAction.
	 */
	public void AddStandardAction(fpAction mAction) {
		if (!IsCardUnbound) {
			fpToolBar control = (fpToolBar)getComponent();
			if (control != null) control.AddStandardAction(mAction);
		} else {
			fpToolBarLegacy control = (fpToolBarLegacy) getComponent();
			if (control != null) control.AddStandardAction(mAction);
		}
	}


}
