/*
 * Shows an explanation label and one name editor filled from NombreActual, and passes OK on to a
 * handler set from outside. The constructor sizes the card, and createFields builds the label and
 * the "Ed" editor. viewInitialized then copies NombreActual into the editor, so it must be set
 * before then for the text to show. "BTOK" calls the handler with 0 and ignores its answer.
 * "BTCANCEL" returns true without calling it, and GetCurrentValue hands the edited text back.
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

public class cParkNameFilter extends fpGenericData {

	public aProductsHelper.OnSetValueButtonClickSuplementosHandler onSetValueButtonClickHandler;

	/**
	 * Starting text for "Ed", read only in viewInitialized; it stays null unless set.
	 */
	public String NombreActual;
	
	public fpEditor editor;
	/**
	 * Only screens over 8 inch replace the third-of-screen default. Under 9 inch this gives
	 * height/2; 9 inch and up gives height/2.2, e.g. a height of 1200 gives (int)(1200/2.2)=545.
	 * Width is a third in both cases.
	 */
	public cParkNameFilter(Object windowParent,Context context) {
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
		// Returns the editor text cast to String.
		return (String) this.getDataViewById("main").EditorCollectionFindByName("Ed").GetCurrentValue();
	}

	public boolean OnSetValueButtonClick(int callerResult, ArrayList<String> params) {
		// Returns false when no handler is set.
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
	 * OK returns true whether or not the handler exists or accepts; cancel returns true without
	 * notifying it.
	 */
	protected fpGenericData.OnUnboundExitListener TheCard_OnButtonClick = new fpGenericData.OnUnboundExitListener() {
		 
		public Boolean listener(fpEditor iEditor) {

			if (pBasics.isEquals(iEditor.getEditorName(),"BTOK")) {
				cParkNameFilter.this.OnSetValueButtonClick(0,null);
				return true;
			} else {
				if (pBasics.isEquals(iEditor.getEditorName(),"BTCANCEL")) {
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
		// The label is added before its style is set, because the name lookup needs it to exist.
		this.addEditor("main", pEnum.EditorKindEnum.Label, "Edd_Explanation", null, 2, 2, -1, -2, cCommon.getLanguageString(R.string.HELPER_CAMBIONOMBRE_EXPLANATION), null, "DM_NOMBRE_60", 0);
		getDataViewById("main").EditorCollectionFindByName("Edd_Explanation").setLabelClass("HELPER_CENTER");
		this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed", null, 20, 60, -1, 66, "", null, "DM_NOMBRE_60", 0);
	}

	@Override
	public void createDataConnection() {
	}
	
	@Override
	public void createActions()  {
	}


	@Override
	public void viewInitialized() {
		// Runs after createFields, so "Ed" already exists to receive NombreActual.
		getDataViewById("main").EditorCollectionFindByName("Ed").SetCurrentValue(NombreActual);
	}
	
	@Override
	public void dataInitialized() {
	}
}
