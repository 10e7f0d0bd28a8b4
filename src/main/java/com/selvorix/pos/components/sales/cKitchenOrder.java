/*
 * Shows a horizontal strip of kitchen order buttons, a default button followed by one button per
 * order from cPersistOrder, and tracks which one is selected. createVisualComponent builds the
 * strip and must run before bind or updateButtonStates, which read orderButtons. bind attaches a
 * listener to the ticket so that changes and new lines refresh each button's pending-send and
 * serve-dishes state. A tap selects an order, with an empty code for the default, and
 * syncCurrentOrder lights it and tells kitchenOrderCallback; a long tap asks the callback to send
 * that order to production.
 */
package com.selvorix.pos.components.sales;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.pos.commons.persistence.cPersistOrder;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.persistence.sdTicketInfoExtra;
import com.selvorix.pos.commons.persistence.sdTicketLine;
import com.selvorix.pos.commons.persistence.sdTicketPayment;

import java.util.ArrayList;

public class cKitchenOrder extends LinearLayout {
	public interface iKitchenOrderCallback {
		public void onSelect(String pOrder);
		public void onSendToProduction(String pOrder);
	}

	public boolean miniView;
	public cKitchenOrderButton defaultButton;
	public cKitchenOrderButton[] orderButtons;

	public int layoutHeight;

	public ViewGroup parentView;

	public iKitchenOrderCallback kitchenOrderCallback;

	public cKitchenOrder(Context context) {
		super(context);
		miniView=false;

		layoutHeight=100;
	}
	/**
	 * Static, so it is shared by every instance; bind moves the listener from the previous ticket
	 * to the new one.
	 */
	public static sdTicket currentTicket;

	public sdTicket.OnTicketListener ticketListener = new sdTicket.OnTicketListener() {
		@Override
		public void onInfoExtraAdded(sdTicketInfoExtra info) {

		}
		@Override
		public void onTicketChanged(sdTicket ticket) {
			updateButtonStates(false);
		}
		@Override
		public void onLineAdded(sdTicketLine data) {
			updateButtonStates(false);
		}
		@Override
		public void onPaymentAdded(sdTicketPayment payment) {

		}
	};

	/**
	 * Detaches the listener from the previous ticket and asks the new ticket to drop listeners by
	 * this class before adding this one. With a null ticket only the old listener is removed, and
	 * updateButtonStates then does nothing.
	 */
	public void bind(sdTicket ticket) {

		if (currentTicket!=null) currentTicket.removeOnTicketListener(ticketListener);

		currentTicket = ticket;
		if (currentTicket!=null) {
			currentTicket.removeOnTicketListenerByClass(cKitchenOrder.class);
			currentTicket.addOnTicketListener(ticketListener);
		}
		updateButtonStates(true);
	}

	/**
	 * The strip is hidden when the CLNT ORDENESPRODUCCIONSINO setting is not S or the advanced
	 * upgrade is off, but it is still built and added to parentView.
	 */
	public void createVisualComponent(ViewGroup parentView){
	    this.parentView = parentView;
        pBasics.DPtoPixels(80);
        layoutHeight = LayoutParams.WRAP_CONTENT;

        if (!pBasics.isEquals("S",fpConfigData.getConfig("CLNT", "ORDENESPRODUCCIONSINO"))) setVisibility(GONE);

		if (!fpConfigData.CORE_GetAdvancedUpgrade()) this.setVisibility(GONE);

		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, layoutHeight);
		this.setLayoutParams(layoutParams);

		parentView.addView(this);

		HorizontalScrollView scrollView = new HorizontalScrollView(getContext());
		LayoutParams hsLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		scrollView.setLayoutParams(hsLayoutParams);

		this.addView(scrollView);

		LinearLayout innerLinearLayout = new LinearLayout(getContext());
		innerLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		FrameLayout.LayoutParams fparams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		innerLinearLayout.setClipToPadding(false);
		innerLinearLayout.setClipChildren(false);
		innerLinearLayout.setLayoutParams(fparams);

		scrollView.addView(innerLinearLayout);

		// Only the last order button gets true as its third argument, as the default button does
		// when there are no orders; e.g. with 3 orders, indexes 0 and 1 get false and 2 gets true.
		int ordercount = cPersistOrder.getOrders().size();
		orderButtons = new cKitchenOrderButton[cPersistOrder.getOrders().size()];

		if (ordercount==0){
			defaultButton = new cKitchenOrderButton(getContext()).createVisualComponent(null, true, true).setKitchenOrderButtonCallback(buttonCallback);
		}
		else {
			defaultButton = new cKitchenOrderButton(getContext()).createVisualComponent(null, true, false).setKitchenOrderButtonCallback(buttonCallback);
		}
		innerLinearLayout.addView(defaultButton);

		int i = 0;
		for (cPersistOrder.cOrder item:cPersistOrder.getOrders()) {
			if (i < ordercount-1) {
				orderButtons[i] = new cKitchenOrderButton(getContext()).createVisualComponent(item, false, false).setKitchenOrderButtonCallback(buttonCallback);
			} else {
				orderButtons[i] = new cKitchenOrderButton(getContext()).createVisualComponent(item, false, true).setKitchenOrderButtonCallback(buttonCallback);
			}
			innerLinearLayout.addView(orderButtons[i++]);
		}
		syncCurrentOrder();
	}

	/**
	 * Marks each order button pending when the ticket has an unsent order with its code, and marks
	 * serve dishes only when the order is a serve-dishes order and the ticket has lines for it.
	 * The default button is not touched.
	 */
	public final void updateButtonStates(boolean forceRefresh){
	    if (currentTicket!=null){
			ArrayList<cPersistOrder.cPendingOrder> pendingOrders = cPersistOrder.getTicketPendingOrders(currentTicket);
			for (cKitchenOrderButton button : orderButtons) {
				button.setIsSendPending(cPersistOrder.isPendingOrderByCode(pendingOrders, button.getOrderCode()));
			    if (cPersistOrder.isServeDishes(button.getOrderCode())){
			    	if( cPersistOrder.areTicketLinesByOrderCode(currentTicket,button.getOrderCode())){
			    		button.setIsServeDishes(true);
			    	}
			    	else button.setIsServeDishes(false);
			    }
			    else button.setIsServeDishes(false);
			}
		}
	}

	public String getActiveOrder() {
		return selectedOrder;
	}

	/**
	 * True when no order code is selected, which means the default order is active.
	 */
	public boolean getActiveOrderDefault() {
		return !pBasics.isNotNullAndEmpty(selectedOrder);
	}

	public boolean getMiniView() {
		return true;
	}

	/**
	 * The empty string stands for the default order; syncCurrentOrder and getActiveOrderDefault
	 * treat null the same way.
	 */
	public String selectedOrder = "";

	public void setActiveOrder(String activeOrder) {
		this.selectedOrder = activeOrder;
		syncCurrentOrder();
	}

	public void setKitchenOrderCallback(iKitchenOrderCallback listener) {
		this.kitchenOrderCallback = listener;
	}

    /**
     * Taps only change the selection; the long tap alone goes straight to the outside callback,
     * with the order code.
     */
    public cKitchenOrderButton.IKitchenOrderButtonCallback buttonCallback = new cKitchenOrderButton.IKitchenOrderButtonCallback() {
		@Override
		public void onDefaultOrderClick() {
			selectedOrder="";
			syncCurrentOrder();
		}

		@Override
		public void onRegularOrderClick(String pOrder) {
			selectedOrder = pOrder;
			syncCurrentOrder();
		}

		@Override
		public void onRegularOrderLongClick(String pOrder) {
			if (kitchenOrderCallback!=null) kitchenOrderCallback.onSendToProduction(pOrder);
		}
	};

	public void setMiniView(boolean b) {
	    miniView=b;
	}

	/**
	 * Turns every button off, then lights the default button when no order is chosen, or each
	 * button whose code matches; if nothing matches, no button is lit. The callback hears the
	 * selection on every call, including the first one from createVisualComponent.
	 */
	public void syncCurrentOrder() {
		defaultButton.setOffButton();
		for (cKitchenOrderButton button:orderButtons){
			button.setOffButton();
		}

		if (!pBasics.isNotNullAndEmpty(selectedOrder)){
			defaultButton.setOnButton();
		}
		else {
			for (cKitchenOrderButton button: orderButtons) {
				if (pBasics.isEquals(selectedOrder, button.getOrderCode())){
					button.setOnButton();
				}
			}
		}
		if (kitchenOrderCallback!=null) kitchenOrderCallback.onSelect(selectedOrder);
	}
}
