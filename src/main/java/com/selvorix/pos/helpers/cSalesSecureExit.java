/*
 * Asks for a password in a single edit field and notifies a handler when OK is pressed. The
 * constructor sizes the card for kiosk or regular screens. In kiosk mode it also turns off full
 * screen and sets the inherited isKiosk flag. viewInitialized pre-fills the field with
 * NombreActual, which the caller sets first. OK calls the handler with button 0 and a null list,
 * so the typed text is reachable only through GetCurrentValue. OK and BTCANCEL both return true,
 * and other editors return false.
 */
package com.selvorix.pos.helpers;

import android.content.Context;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.pos.R;
import com.selvorix.pos.assist.aProductsHelper;
import com.selvorix.pos.cCommon;

import java.util.ArrayList;

public class cSalesSecureExit extends fpGenericData {

	public boolean IsKiosk=false;

	public cSalesSecureExit(Object windowParent, Context ct, boolean IsKiosk) {
		super(null);
		this.dataTable = "tm_Familias";
		keyFields.add("Codigo");
		context = ct;

		setWindowParent(windowParent);

		this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

		this.IsKiosk = IsKiosk;

		// Kiosk mode disables full screen and sets the inherited isKiosk flag alongside this
		// class's own IsKiosk.
		if (IsKiosk) {
			fullScreen = false;
			isKiosk = true;
		}

		this.setHelpCaption("");
		this.setHelpMessage("");

		this.setCardHeight(pBasics.getScreenHeight() / 3);
		this.setCardWidth(pBasics.getScreenWidth() / 3);

		this.setOnUnboundExitListener(TheCard_OnButtonClick);

		pageLayout = pEnum.PageLayout.Single_Not_Scroll;

		// Mini kiosk in forced landscape: half height and width/3.2, so 1920 pixels wide gives
		// 600. Mini kiosk in portrait: height/6 and width/1.4. Other kiosks take height/3 and half
		// width in landscape, or height/5 and width/1.5 in portrait.
		if (IsKiosk) {
            if (pBasics.isPlusMiniKiosk()) {
                if (pBasics.isForcedLandscape()) {
                    this.setCardHeight((int) (pBasics.getScreenHeight() / 2f));
                    this.setCardWidth((int) (pBasics.getScreenWidth() / 3.2f));
                } else {
                    this.setCardHeight((int) (pBasics.getScreenHeight() / 6f));
                    this.setCardWidth((int) (pBasics.getScreenWidth() / 1.4f));
                }
            } else{
                if (pBasics.isForcedLandscape()) {
                    this.setCardHeight((int) (pBasics.getScreenHeight() / 3f));
                    this.setCardWidth((int) (pBasics.getScreenWidth() / 2f));
                } else {
                    this.setCardHeight((int) (pBasics.getScreenHeight() / 5f));
                    this.setCardWidth((int) (pBasics.getScreenWidth() / 1.5f));
                }
            }
		} else {
			// Outside kiosk mode the 8-inch and 9-inch rules are the same as in the recharge card;
			// smaller screens keep a third each way.
			if (pBasics.isPlus8Inch()) {
				if (pBasics.screenInches < 9) {
					this.setCardHeight((pBasics.getScreenHeight() / 2));
					this.setCardWidth((pBasics.getScreenWidth() / 3));
				} else {
					this.setCardHeight(((int) (pBasics.getScreenHeight() / 2.2)));
					this.setCardWidth((pBasics.getScreenWidth() / 3));
				}
				this.fullScreen = false;
			}
		}
	}

	@Override public void createToolBar() {}
	@Override public void createFilterBar() {}
	@Override public void createDataConnection() {}

	@Override
	public void createFields() {
		// The password domain applies to the single field that GetCurrentValue reads.
		addEditor("main", pEnum.EditorKindEnum.Edit, "Ed", null, 20, 60, -1, 66, cCommon.getLanguageString(R.string.Contrasenya_), null, "DM_PASSWORD_100", 0);

	}

	@Override
	public void createFooterBar() {}
	@Override
	public void createActions() {}

	protected fpGenericData.OnUnboundExitListener TheCard_OnButtonClick = new fpGenericData.OnUnboundExitListener() {
		@Override
		public Boolean listener(fpEditor editor) {
			if (pBasics.isEquals(editor.getEditorName(),"BTOK")) {
				// The handler's return value is ignored, so OK always closes the card.
				OnSetValueButtonClick(0, null);
				return true;
			} else if (pBasics.isEquals(editor.getEditorName(),"BTCANCEL"))
				return true;
			return false;
		}
	};

	@Override
	public void dataInitialized() {
	}

	@Override
	public void viewInitialized() {
		// Pre-fills the field with NombreActual, which may be null.
		getDataViewById("main").EditorCollectionFindByName("Ed").SetCurrentValue(NombreActual);
	}

	public String NombreActual;

	/**
	 * Returns the field's current text, cast to String.
	 */
	public String GetCurrentValue() {
		return (String)getDataViewById("main").EditorCollectionFindByName("Ed").GetCurrentValue();
	}

	//region OnSetValueButtonClickSuplementosHandler

	public aProductsHelper.OnSetValueButtonClickSuplementosHandler onSetValueButtonClickHandler;
	public fpEditor lastEditor;

	public void setOnSetValueButtonClickHandler(aProductsHelper.OnSetValueButtonClickSuplementosHandler handler) { onSetValueButtonClickHandler = handler; }

	/**
	 * Returns the handler's answer, or false when none is set.
	 */
	public boolean OnSetValueButtonClick(int Button, ArrayList<String> control) {
		if (onSetValueButtonClickHandler!=null)
			return onSetValueButtonClickHandler.ValueButtonClick(this,Button,control);
		else
			return false;
	}

	//endregion

}
