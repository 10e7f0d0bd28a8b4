/*
 * Collects a recharge amount for a customer account in a card that shows the account and its
 * balance. The caller fills accountId, customerName, accountBalance and identityCardId before the
 * view is initialized, because viewInitialized builds the two labels from them. On OK, the text in
 * Ed_Amount is parsed into a cSalesRechargeAccountData together with identityCardId. Amounts at or
 * below zero raise an alert and keep the card open, and any other amount goes to the handler as
 * button 0. Cancel closes the card without calling the handler.
 */
package com.selvorix.pos.helpers;

import android.content.Context;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.pos.R;
import com.selvorix.pos.assist.LanguageStringAppender;
import com.selvorix.pos.cCommon;

public class cSalesRechargeAccount extends fpGenericData {

	public cSalesRechargeAccount(Object windowParent, Context ct) {
		super(null);
		this.dataTable = "tm_Familias";
		keyFields.add("Codigo");
		context = ct;
		setWindowParent(windowParent);
		this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
		this.setHelpCaption("");
		this.setHelpMessage("");
		this.setCardHeight(pBasics.getScreenHeight() / 3);
		this.setCardWidth(pBasics.getScreenWidth() / 3);
		this.setOnUnboundExitListener(TheCard_OnButtonClick);
		pageLayout = pEnum.PageLayout.Single_Not_Scroll;
		// On screens over 8 inches the width stays at a third. Below 9 inches the height is half
		// the screen, and from 9 inches up it is height/2.2, so 1200 pixels becomes 545.
		if (pBasics.isPlus8Inch()) {
			if (pBasics.screenInches<9) {
				this.setCardHeight((pBasics.getScreenHeight() / 2));
				this.setCardWidth((pBasics.getScreenWidth() / 3));
			} else {
				this.setCardHeight(((int) (pBasics.getScreenHeight() / 2.2)));
				this.setCardWidth((pBasics.getScreenWidth() / 3));
			}
			this.fullScreen = false;
		}
	}

	@Override public void createToolBar() {}
	@Override public void createFilterBar() {}
	@Override public void createDataConnection() {}

	@Override
	public void createFields() {
		// This right-aligned bold label receives the account line in viewInitialized.
		addEditor("main", pEnum.EditorKindEnum.Label, "Edd_Label1", null, 2, 2, -1, -2, "", null, "DM_NOMBRE_60", 0);
		getDataViewById("main").EditorCollectionFindByName("Edd_Label1").setLabelClass("RIGHT_BOLD");

		// This label receives the formatted balance.
		addEditor("main", pEnum.EditorKindEnum.Label, "Edd_Label2", null, 2, 3, -1, -2, "", null, "DM_NOMBRE_60", 0);
		getDataViewById("main").EditorCollectionFindByName("Edd_Label2").setLabelClass("RIGHT_TAG_GREEN");

		addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Amount", null, 20, 65, -1, 66, cCommon.getLanguageString(R.string.AmountToRecharge), null, "DM_NOMBRE_60", 0);
	}

	@Override
	public void createFooterBar() {}
	@Override
	public void createActions() {}

	protected fpGenericData.OnUnboundExitListener TheCard_OnButtonClick = new fpGenericData.OnUnboundExitListener() {
		@Override
		public Boolean listener(fpEditor editor) {
			// Only BTOK and BTCANCEL are acted on. Any other editor returns false.
			if (pBasics.isEquals(editor.getEditorName(),"BTOK")) {
				cSalesRechargeAccountData res;
				res = new cSalesRechargeAccountData();
				res.identityCardId = identityCardId;

				try {
					// "12.5" parses to 12.5. A null, empty, non-numeric or comma-decimal value
					// such as "1,5" throws, becomes 0, and is then rejected by the check below.
					res.amount = Double.parseDouble((String)getDataViewById("main").EditorCollectionFindByName("Ed_Amount").GetCurrentValue());
				} catch (Exception e) {
					res.amount = 0;
				}
				// Zero or a negative amount is rejected with an alert and the card stays open.
				// Only amounts above zero pass through to the handler.
				if (res.amount<=0) {
					// The alert is shown on the card's own context, reached through
					// getAccountContext.
					pMessage.ShowMessage(cSalesRechargeAccount.this.getAccountContext(cSalesRechargeAccount.this), cCommon.getLanguageString(R.string.Informacion_al_usuario),
							cCommon.getLanguageString(R.string.OnlyRechargesGreaterThanZero), pEnum.MessageKind.Alert);
					return false;
				} else {
					// The handler's return value is ignored. OK closes the card whenever the
					// amount is above zero.
					OnSetValueButtonClick(0, res);
					return true;
				}
			} else if (pBasics.isEquals(editor.getEditorName(),"BTCANCEL"))
				return true;
			// Returning false for other editors leaves the card open.
			return false;
		}
	};

	/**
	 * Gives code that holds only a card reference access to that card's context field.
	 */
	public static Context getAccountContext(cSalesRechargeAccount rechargeAccount) {
		return rechargeAccount.context;
	}

	@Override
	public void dataInitialized() {
	}

	@Override
	public void viewInitialized() {
		// The result is the localized account label with the ": " separator, then accountId and
		// customerName joined by " / ".
		StringBuilder accountCode = new StringBuilder();
		LanguageStringAppender.appendLanguageString(R.string.OperationsPopupAccountLabel, accountCode, ": ");
		accountCode.append(accountId).append(" / ").append(customerName);

		// The balance is formatted with the number format shared through psCommon.
		String balance = psCommon.INSTANCE.getNFormat().format(accountBalance);
		String balanceLabel = cCommon.getLanguageString(R.string.OperationsPopupBalanceLabel) + ": " + balance;

		getDataViewById("main").EditorCollectionFindByName("Edd_Label1").SetCurrentValue(accountCode.toString());
		getDataViewById("main").EditorCollectionFindByName("Edd_Label2").SetCurrentValue(balanceLabel);
	}

	/**
	 * These four fields are filled by the caller before the card is shown; identityCardId is
	 * copied unchanged into every result.
	 */
	public double accountBalance;
	public String accountId;
	public String customerName;
	public String identityCardId;

	/**
	 * This is the payload handed to the handler: the parsed amount and the caller's identity card.
	 */
	public static class cSalesRechargeAccountData {
		public double amount;
		public String identityCardId;
	}

	/**
	 * Like the OK path, this takes the identity card from the field set by the caller. Any
	 * unparsable amount becomes 0.
	 */
	public cSalesRechargeAccountData GetCurrentValue() {

		cSalesRechargeAccountData res;
		res = new cSalesRechargeAccountData();

		res.identityCardId = identityCardId;

		try {
			res.amount = Double.parseDouble((String)getDataViewById("main").EditorCollectionFindByName("Ed_Amount").GetCurrentValue());
		} catch (Exception e) {
			res.amount = 0;
		}

		return res;

	}

	//region OnSetValueButtonClickHandler

	public interface OnSetValueButtonClickHandler {
		/**
		 * Button is 0 for an accepted recharge, and control carries the amount and the identity
		 * card.
		 */
		Boolean ValueButtonClick(Object sender, int Button, cSalesRechargeAccount.cSalesRechargeAccountData control);
	}

	public OnSetValueButtonClickHandler onSetValueButtonClickHandler;
	public fpEditor lastEditor;

	public void setOnSetValueButtonClickHandler(OnSetValueButtonClickHandler handler) { onSetValueButtonClickHandler = handler; }

	/**
	 * Returns the handler's answer, or false when none is registered.
	 */
	public boolean OnSetValueButtonClick(int Button, cSalesRechargeAccount.cSalesRechargeAccountData control) {
		if (onSetValueButtonClickHandler!=null)
			return onSetValueButtonClickHandler.ValueButtonClick(this,Button,control);
		else
			return false;
	}

	//endregion

}
