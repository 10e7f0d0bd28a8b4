/*
 * Collects a tip for a payment and shows the total including the tip. The caller sets ammount and
 * tip before the view starts. viewInitialized writes both values into editors formatted by
 * cMain.getNFormat(), focuses the tip editor and shows the total. Each change to "Ed_Tip" parses
 * the tip again and rewrites "Ed_Total" as ammount plus tip. OK and cancel call the handler with 0
 * and 1 and return true whatever it answers.
 */
package com.selvorix.pos.helpers;

import android.content.Context;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.components.fpEditText;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.gateway.fpGatewayEditText;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.pos.assist.aProductsHelper;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cMain;
import com.selvorix.pos.commons.persistence.sdTicketPayment;

import java.util.ArrayList;

public class cPaymentAddTips extends fpGenericData {

	public aProductsHelper.OnSetValueButtonClickSuplementosHandler onSetValueButtonClickHandler;

	/**
	 * Ticket amount, 0 by default; it is only displayed and added to the tip here, and edits to
	 * "Ed_Ammount" do not change it.
	 */
	public double ammount;
	/**
	 * Last tip parsed from "Ed_Tip", or 0 when the text does not parse.
	 */
	public double tip;

	public sdTicketPayment TPA;

	public fpEditor editor;
	public cPaymentAddTips(Object windowParent, Context context) {
		super(null);

		this.ammount = 0d;
		this.tip = 0d;

		this.dataTable = "tm_Familias";
		this.keyFields.add("Codigo");

		this.context = context;

		this.setWindowParent(windowParent);
		gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

		setHelpCaption("");
		setHelpMessage("");

		setCardHeight(pBasics.getScreenHeight()/3);
		setCardWidth(pBasics.getScreenWidth()/3);
		
		this.setOnUnboundExitListener(TheCard_OnButtonClick);

		// definimos el layout de la pantalla
		this.pageLayout = pEnum.PageLayout.Single_Not_Scroll;

		// Both branches set the same size, so on any screen over 8 inch the card is height/2 by
		// width/3. For example, 800 by 1280 gives 400 by (int)(1280/3)=426.
		if (pBasics.isPlus8Inch()) {
			if (pBasics.screenInches<9d) {
				setCardHeight(pBasics.getScreenHeight()/2);
				setCardWidth(pBasics.getScreenWidth()/3);
			} else {
				setCardHeight(pBasics.getScreenHeight()/2);
				setCardWidth(pBasics.getScreenWidth()/3);
			}
			fullScreen=false;
		}		
	}

	// --------------------------------------------------------------------------------------------------
	// Funciones estandar para la gestión de campos de texto
	// --------------------------------------------------------------------------------------------------

	public String GetCurrentValue() {
		// Returns the raw tip text, not the parsed tip field.
		return (String) this.getDataViewById("main").EditorCollectionFindByName("Ed_Tip").GetCurrentValue();
	}

	public boolean OnSetValueButtonClick(int callerResult, ArrayList<String> params) {
		if (onSetValueButtonClickHandler!=null) {
			return onSetValueButtonClickHandler.ValueButtonClick(this, callerResult, params);
		} else
			return false;
	}

	/**
	 * Example: ammount 20.5 and tip 2 give the translated label followed by 22.5, formatted by
	 * cMain.getNFormat().
	 */
	public void ShowTotal() {
		String cadena = cCommon.getLanguageString("Total con propina:") + " " + cMain.getNFormat().format(ammount+tip);
		getDataViewById("main").EditorCollectionFindByName("Ed_Total").SetCurrentValue(cadena);
	}

	// --------------------------------------------------------------------------------------------------


	public void setOnSetValueButtonClickHandler(aProductsHelper.OnSetValueButtonClickSuplementosHandler onSetValueButtonClickHandler) {
		this.onSetValueButtonClickHandler = onSetValueButtonClickHandler;
	}
	
	protected fpGenericData.OnUnboundExitListener TheCard_OnButtonClick = new fpGenericData.OnUnboundExitListener() {
		 
		public Boolean listener(fpEditor iEditor) {
			// The handler's result is ignored; OK and cancel both return true.
			if (pBasics.isEquals(iEditor.getEditorName(),"BTOK")) {
				cPaymentAddTips.this.OnSetValueButtonClick(0,null);
				return true;
			} else {
				if (pBasics.isEquals(iEditor.getEditorName(),"BTCANCEL")) {
					cPaymentAddTips.this.OnSetValueButtonClick(1,null);
					return true;
				} else
					return false;
			}
		}
	};

	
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
		this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Ammount", null, 20, 80, -1, 66, cCommon.getLanguageString("Total ticket"), null, "DM_MONEY", true, 0);
		this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Tip", null, 20, 81, -1, 66, cCommon.getLanguageString("Propina"), null, "DM_MONEY", false, 0);
		this.addEditor("main", pEnum.EditorKindEnum.Label, "Ed_Total", null, 20, 150, 370, 50, "", null, "DM_STRING_60", true, 0);
		getDataViewById("main").EditorCollectionFindByName("Ed_Total").setLabelClass("CENTER_CENTER_2BIG_BOLD");

		// The listener is attached right after "Ed_Tip" is added, so later changes keep tip and
		// the total in step.
		this.getDataViewById("main").EditorCollectionFindByName("Ed_Tip").addOnCurrentValueChangedListener(new fpEditor.OnCurrentValueChangedListener(){

		public void OnCurrentValueChanged(Object sender, Object newValue) {
				String nuevovalor = (String) getDataViewById("main").EditorCollectionFindByName("Ed_Tip").GetCurrentValue();
				try {
					// Double.valueOf turns "2.5" into 2.5. Empty text, "2,5" or null throws, and
					// the catch sets tip to 0.
					tip = Double.valueOf(nuevovalor);
				} catch (Exception ex) {
					tip = 0d;
				}
				// The total is refreshed on every tip change.
				ShowTotal();
			}
		});
	}

	@Override
	public void createDataConnection() {
	}
	
	@Override
	public void createActions()  {
	}


	@Override
	public void viewInitialized() {
		// Both values are shown formatted; the tip editor's text is what the change listener
		// parses back.
		getDataViewById("main").EditorCollectionFindByName("Ed_Ammount").SetCurrentValue(cMain.getNFormat().format(ammount));
		getDataViewById("main").EditorCollectionFindByName("Ed_Tip").SetCurrentValue(cMain.getNFormat().format(tip));

		fpEditText editor = (fpEditText) ((fpGatewayEditText)getDataViewById("main").EditorCollectionFindByName("Ed_Tip").getComponentReference()).getComponent();
		editor.requestFocus();

		// Shows the total right away, without waiting for a change event.
		ShowTotal();
	}
	
	@Override
	public void dataInitialized() {
	}
}
