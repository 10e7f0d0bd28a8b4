/*
 * Asks for a value whose caption is the CAJA/FIELDTENDEREDRECEIPT config setting and whose input
 * format depends on CAJA/NAMEDTENDEREDRECEIPT. createFields picks a numeric or a name domain and
 * caps the text at 16 characters. viewInitialized fills the editor from CodigoActual. OK and
 * cancel call the handler with 0 and 1 and return true whatever it answers, and GetCurrentValue
 * gives the text back.
 */
package com.selvorix.pos.helpers;

import android.content.Context;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.pos.assist.aProductsHelper;

import java.util.ArrayList;

public class cPaymentChangeName extends fpGenericData {

	public aProductsHelper.OnSetValueButtonClickSuplementosHandler onSetValueButtonClickHandler;

	public boolean Mandatory=false;
	/**
	 * Starting text for "Ed", read only in viewInitialized.
	 */
	public String CodigoActual;
	
	public fpEditor editor;
	public cPaymentChangeName(Object windowParent,Context context) {
		// Only screens over 8 inch change the third-of-screen default: height/2 under 9 inch,
		// height/2.2 from 9 inch up, width/3 in both cases.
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
		
		this.setOnUnboundExitListener(TheCard_OnButtonClick);

		// definimos el layout de la pantalla
		this.pageLayout = pEnum.PageLayout.Single_Not_Scroll;

		if (pBasics.isPlus8Inch()) {
			if (pBasics.screenInches<9d) {
				setCardHeight(pBasics.getScreenHeight()/2);
				setCardWidth(pBasics.getScreenWidth()/3);
			} else {
				setCardHeight((int)(pBasics.getScreenHeight()/2.2));
				setCardWidth(pBasics.getScreenWidth()/3);				
			}
			fullScreen=false;
		}		
	}

	// --------------------------------------------------------------------------------------------------
	// Funciones estandar para la gestión de campos de texto
	// --------------------------------------------------------------------------------------------------

	public String GetCurrentValue() {
		// Returns the editor text cast to String, for either domain.
		return (String) this.getDataViewById("main").EditorCollectionFindByName("Ed").GetCurrentValue();
	}

	public boolean OnSetValueButtonClick(int callerResult, ArrayList<String> params) {
		if (onSetValueButtonClickHandler!=null) {
			// Returns false when no handler is set.
			return onSetValueButtonClickHandler.ValueButtonClick(this, callerResult, params);
		} else
			return false;
	}

	
	// --------------------------------------------------------------------------------------------------


	public void setOnSetValueButtonClickHandler(aProductsHelper.OnSetValueButtonClickSuplementosHandler onSetValueButtonClickHandler) {
		this.onSetValueButtonClickHandler = onSetValueButtonClickHandler;
	}
	
	/**
	 * OK passes 0 and cancel passes 1; both return true even if the handler refuses or is missing.
	 */
	protected fpGenericData.OnUnboundExitListener TheCard_OnButtonClick = new fpGenericData.OnUnboundExitListener() {
		 
		public Boolean listener(fpEditor iEditor) {

			if (pBasics.isEquals(iEditor.getEditorName(),"BTOK")) {
				cPaymentChangeName.this.OnSetValueButtonClick(0,null);
				return true;
			} else {
				if (pBasics.isEquals(iEditor.getEditorName(),"BTCANCEL")) {
					cPaymentChangeName.this.OnSetValueButtonClick(1,null);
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
		// The config value is used as the editor caption.
		String cadena = fpConfigData.getConfig("CAJA", "FIELDTENDEREDRECEIPT");
		// Only the exact string "0" selects the no-decimal numeric domain; any other value selects
		// DM_NOMBRE_16.
		if (pBasics.isEquals("0", fpConfigData.getConfig("CAJA", "NAMEDTENDEREDRECEIPT")))
			this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed", null, 20, 60, -1, 66, cadena, null, "DM_NUMERIC_0DEC",0);
		else
			this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed", null, 20, 60, -1, 66, cadena, null, "DM_NOMBRE_16",0);
		// Applies to both domains, so the numeric entry is also limited to 16 characters.
		getDataViewById("main").EditorCollectionFindByName("Ed").setTextMaxLength(16);
	}

	@Override
	public void createDataConnection() {
	}
	
	@Override
	public void createActions()  {
	}


	@Override
	public void viewInitialized() {
		// Runs after createFields, so "Ed" exists to receive CodigoActual.
		getDataViewById("main").EditorCollectionFindByName("Ed").SetCurrentValue(CodigoActual);
	}
	
	@Override
	public void dataInitialized() {
	}
}
