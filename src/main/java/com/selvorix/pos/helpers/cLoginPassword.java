/*
 * Shows a small card with one password editor and turns its OK and cancel presses into calls on a
 * handler set from outside. The constructor sizes the card to the screen. createFields adds the
 * "Ed" editor. viewInitialized focuses that editor, forces the soft keyboard open, and routes
 * Enter or an IME next/done/go/send action to forceMethodUnboundOk("main"). TheCard_OnButtonClick
 * maps "BTOK" to 0 and "BTCANCEL" to 1, and hides the keyboard only when the handler accepts. The
 * handler must be set with setOnSetValueButtonClickHandler first; with none set, both buttons
 * return false.
 */
package com.selvorix.pos.helpers;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.components.fpEditText;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.gateway.fpGatewayEditText;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.pos.R;
import com.selvorix.pos.assist.aProductsHelper;
import com.selvorix.pos.cCommon;

import java.util.ArrayList;

public class cLoginPassword extends fpGenericData {

	/**
	 * Decides whether an OK or cancel press is accepted; while it is null, OnSetValueButtonClick
	 * returns false.
	 */
	public aProductsHelper.OnSetValueButtonClickSuplementosHandler onSetValueButtonClickHandler;

	public fpEditor editor;
	/**
	 * Every branch below overwrites the first third-of-screen size. Landscape cash register gives
	 * height/1.3 by width/2, e.g. a height of 1080 gives (int)(1080/1.3)=830. Over 8 inch but
	 * under 9 gives height/2 by width/3, 9 inch and up gives height/2.2 by width/3, and anything
	 * else gives height/2 by full width.
	 */
	public cLoginPassword(Object windowParent,Context context) {
		super(null);

		this.dataTable = "tm_Familias";
		this.keyFields.add("Codigo");

		this.context = context;

		this.setWindowParent(windowParent);
		gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

		setHelpCaption("");
		setHelpMessage("");

		setCardHeight(pBasics.getScreenHeight()/3);
		setCardWidth(pBasics.getScreenWidth()/3);
		
		// The listener field is already initialised here, because field initialisers run right
		// after super() and before the rest of the constructor body.
		this.setOnUnboundExitListener(TheCard_OnButtonClick);

		// definimos el layout de la pantalla
		this.pageLayout = pEnum.PageLayout.Single_Not_Scroll;

		// The landscape cash register check comes first, so it wins over the screen-size checks.
		if (pBasics.isLandscapeCashRegister()) {
			setCardHeight((int)(pBasics.getScreenHeight()/1.3));
			setCardWidth(pBasics.getScreenWidth()/2);
			fullScreen=false;
		} else {
			if (pBasics.isPlus8Inch()) {
				if (pBasics.screenInches<9d) {
					setCardHeight(pBasics.getScreenHeight()/2);
					setCardWidth(pBasics.getScreenWidth()/3);
				} else {
					setCardHeight((int)(pBasics.getScreenHeight()/2.2));
					setCardWidth(pBasics.getScreenWidth()/3);				
				}
				fullScreen=false;
			} else {
				setCardHeight(pBasics.getScreenHeight()/2);
				setCardWidth(pBasics.getScreenWidth());

				fullScreen=false;
			}
		}

	}


	// --------------------------------------------------------------------------------------------------
	// Funciones estandar para la gestión de campos de texto
	// --------------------------------------------------------------------------------------------------

	public void ClearCurrentValue() {
		// "main" and "Ed" must match the names given in createFields, or the lookup finds nothing.
		this.getDataViewById("main").EditorCollectionFindByName("Ed").SetCurrentValue("");
	}

	/**
	 * The value is cast to String, so a non-String value would throw ClassCastException.
	 */
	public String GetCurrentValue() {
		return (String) this.getDataViewById("main").EditorCollectionFindByName("Ed").GetCurrentValue();
	}

	/**
	 * TheCard_OnButtonClick passes 0 for OK and 1 for cancel, with params null; the return value
	 * is the handler's answer, or false when no handler is set.
	 */
	public boolean OnSetValueButtonClick(int callerResult, ArrayList<String> params) {
		if (onSetValueButtonClickHandler!=null) {
			return onSetValueButtonClickHandler.ValueButtonClick(this, callerResult, params);
		} else
			return false;
	}

	
	// --------------------------------------------------------------------------------------------------


	public void setOnSetValueButtonClickHandler(aProductsHelper.OnSetValueButtonClickSuplementosHandler onSetValueButtonClickHandler) {
		this.onSetValueButtonClickHandler = onSetValueButtonClickHandler;
	}
	
	/**
	 * Any editor name other than "BTOK" or "BTCANCEL" returns false; for those two, the result is
	 * whatever OnSetValueButtonClick returns.
	 */
	protected fpGenericData.OnUnboundExitListener TheCard_OnButtonClick = new fpGenericData.OnUnboundExitListener() {
		 
		public Boolean listener(fpEditor iEditor) {

			if (pBasics.isEquals(iEditor.getEditorName(),"BTOK")) {
				if (cLoginPassword.this.OnSetValueButtonClick(0,null)) {
					// Gets the underlying edit view through the gateway, because hiding the
					// keyboard needs its window token.
					fpEditText edit = (fpEditText) ((fpGatewayEditText) getDataViewById("main").EditorCollectionFindByName("Ed").getComponentReference()).getComponent();
					// The keyboard was opened with SHOW_FORCED in viewInitialized, so it is hidden
					// explicitly once the handler accepts.
					InputMethodManager imm = (InputMethodManager) cLoginPassword.contextForOk(cLoginPassword.this).getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);					
					return true;
				} else
					return false;
			} else {
				if (pBasics.isEquals(iEditor.getEditorName(),"BTCANCEL")) {
					if (cLoginPassword.this.OnSetValueButtonClick(1,null)) {
						fpEditText edit = (fpEditText) ((fpGatewayEditText) getDataViewById("main").EditorCollectionFindByName("Ed").getComponentReference()).getComponent();
						InputMethodManager imm = (InputMethodManager) cLoginPassword.contextForCancel(cLoginPassword.this).getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
						return true;
					} else
						return false;
				} else
					return false;
			}


		}
	};
	/**
	 * Returns the context field of the card passed in; contextForCancel below returns the same
	 * field.
	 */
	public static Context contextForOk(cLoginPassword cLoginPassword) {
		return cLoginPassword.context;
	}

	public static Context contextForCancel(cLoginPassword cLoginPassword) {
		return cLoginPassword.context;
	}





	@Override
	public void manuallyDestroyComponents() {}

	
	@Override
	public void createToolBar() {
	}
	
	@Override
	public void createFilterBar() {
	}
	
	@Override
	public void createFooterBar() {
	}
	
	@Override	
	public void createFields() {

		// The only editor, "Ed" on view "main"; every lookup in this class relies on these two
		// names.
		this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed", null, 20, 60, -1, 66, cCommon.getLanguageString(R.string.Contrasenya_de_Acceso), null, "DM_PASSWORD_100", 0);

	}

	@Override
	public void createDataConnection() {
	}
	
	@Override
	public void createActions()  {
	}


	@Override
	public void viewInitialized() {
		// Focus is requested first so that the keyboard forced open at the end of this method
		// serves this editor.
		fpEditText edit = (fpEditText) ((fpGatewayEditText) getDataViewById("main").EditorCollectionFindByName("Ed").getComponentReference()).getComponent();
		edit.requestFocus();

		edit.getComponent().setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Four IME actions submit the card; any other action returns false and is left to
				// the system.
				if (actionId==EditorInfo.IME_ACTION_NEXT ||
						actionId ==EditorInfo.IME_ACTION_DONE ||
						actionId == EditorInfo.IME_ACTION_GO ||
						actionId == EditorInfo.IME_ACTION_SEND) {
					cLoginPassword.this.forceMethodUnboundOk("main");
					return true;
				} else
					return false;
			}
		});
		edit.getComponent().setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only ACTION_DOWN submits, so one Enter press fires once instead of on both down
				// and up.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						cLoginPassword.this.forceMethodUnboundOk("main");
						return true;
					} else
						return false;
				} else
					return false;
			}
		});

		// SHOW_FORCED keeps the keyboard up until it is hidden explicitly, which the OK and cancel
		// paths do.
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);

	}
	
	@Override
	public void dataInitialized() {
	}
}
