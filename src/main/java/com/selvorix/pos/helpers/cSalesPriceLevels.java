/*
 * Shows the active price levels from tm_Tarifas (Tipo '1', Estado 'A', ordered by Nombre) as a
 * single-selection buttons grid in a card, and reports the chosen Codigo to a handler the caller
 * registers. The caller sets TarifaActual before the card is shown. On show, the grid cursor is
 * walked to find that code, and the matching element is selected on the main thread. Picking a
 * grid button calls forceMethodUnboundOk and the footer OK button is hidden, so selection is the
 * only way to confirm. The unbound exit listener turns the closing editor into a button number and
 * passes it through OnSetValueButtonClick.
 */
package com.selvorix.pos.helpers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.components.fpEditBaseControl;
import com.selvorix.base.components.fpEditGridView;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.gateway.fpGatewayCardUnbound;
import com.selvorix.base.gateway.fpGatewayEditBaseControl;
import com.selvorix.base.gateway.fpGatewayEditButtonSimple;
import com.selvorix.base.gateway.fpGatewayEditGridView;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;

public class cSalesPriceLevels extends fpGenericData {

	public cSalesPriceLevels(Object windowParent, Context ct) {
		super(null);

		this.dataTable = "tm_Tarifas";
		keyFields.add("Codigo");
		context = ct;

		setWindowParent(windowParent);

		this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

		this.setHelpCaption("");
		this.setHelpMessage("");

		// A third of the screen in each direction is the default size. The block below replaces it
		// on screens over 8 inches.
		this.setCardHeight(pBasics.getScreenHeight() / 3);
		this.setCardWidth(pBasics.getScreenWidth() / 3);

		this.setOnUnboundExitListener(TheCard_OnButtonClick);

		pageLayout = pEnum.PageLayout.Single_Not_Scroll;

		// Below 9 inches the card takes height/1.8 and half the width, so a 1200-pixel-high screen
		// gives 666. From 9 inches up it takes height/1.5, which gives 800. The card leaves full
		// screen only in these two cases.
		if (pBasics.isPlus8Inch()) {
			if (pBasics.screenInches<9) {
				this.setCardHeight(((int) (pBasics.getScreenHeight() / 1.8)));
				this.setCardWidth((pBasics.getScreenWidth() / 2));
			} else {
				this.setCardHeight(((int) (pBasics.getScreenHeight() / 1.5)));
				this.setCardWidth((pBasics.getScreenWidth() / 2));
			}
			this.fullScreen = false;
		}
	}

	@Override
	public void createToolBar() {}

	@Override
	public void createFilterBar() {

	}

	@Override
	public void createDataConnection() {
		addQuery("main", "SELECT * FROM tm_Tarifas where Tipo = '1' and Estado = 'A' order by Nombre", "main");
	}

	@Override
	public void createFields() {
		addField("main", "Codigo", "DM_CODIGO_20", true, false, true).setFieldDomainNext("NEXT_ARTICULO");
		addField("main", "Nombre", "DM_NOMBRE_60", true, false);

		// An explanatory text, taken from the language resources, is centred above the grid.
		addEditor("main", pEnum.EditorKindEnum.Label, "Edd_Explanation", null, 2, 2, -1, -2, cCommon.getLanguageString(R.string.HELPER_TARIFAS_EXPLANATION),null, "DM_NOMBRE_60", 0);
		getDataViewById("main").EditorCollectionFindByName("Edd_Explanation").setLabelClass("HELPER_CENTER");

		// The buttons grid is bound to the "main" data source, so each active price level from the
		// query becomes one button.
		addEditor("main", pEnum.EditorKindEnum.ButtonsGrid, "Grv_Tarifas", null, 20, 60, -1, -1, "", getDataSourceById("main"), true, "", 0);
		fpEditor editor = getDataViewById("main").EditorCollectionFindByName("Grv_Tarifas");

		editor.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
		editor.setGridItemsType("Articulo");
		editor.setGridCellsCanDecreaseSize(true);
		editor.setGridCellsCanIncreaseSize(true);

		editor.setGridCols(4);
		// setGridCols is always 4, while setGridColsLow is 4 on a landscape cash register and 2 on
		// anything else.
		if (pBasics.isLandscapeCashRegister())
			editor.setGridColsLow(4);
		else
			editor.setGridColsLow(2);
		editor.setGridRows(2);
		editor.setGridItemsHeight(80);

		// Single selection with Codigo as the code field is what lets GetCurrentValue return
		// exactly one Codigo.
		editor.setButtonsGridMode(pEnum.ButtonsGridModeEnum.SelectionONE);
		editor.setFieldCode(getDataSourceById("main").fieldCollectionFindByName("Codigo"));
		editor.setFieldImage(null);
		editor.setFieldSelected(null);
		editor.setFieldText(getDataSourceById("main").fieldCollectionFindByName("Nombre"));
		editor.setFieldColor(null);
		editor.setTableName("TM_TARIFAS");
		editor.setKeyFields(new String[]{ "Codigo"} );
		// Only text ordering is switched on, which matches the ORDER BY Nombre in the query and
		// the Text order mode set above.
		editor.setGridOrderByCode(false);
		editor.setGridOrderByCount(false);
		editor.setGridOrderByOrder(false);
		editor.setGridOrderByText(true);

		if (pBasics.isPlus8Inch()) {
			editor.setGridElementHeight(120);
		} else {
			editor.setGridElementTextSize(13);
			editor.setGridElementHeight(70);
		}

		editor.setGridCanChangeValues(true);


	}

	@Override
	public void createFooterBar() {


	}

	@Override
	public void createActions() {

	}

	protected fpGenericData.OnUnboundExitListener TheCard_OnButtonClick = new fpGenericData.OnUnboundExitListener() {

		@Override
		public Boolean listener(fpEditor editor) {

			// A null editor is reported as button 2 with no value.
			if (editor==null)
				return OnSetValueButtonClick(2,null);

			// OK reports button 0 with the selected Codigo only when a row is selected. OK with no
			// selection falls through to false.
			if (pBasics.isEquals(editor.getEditorName(),"BTOK") && pBasics.isNotNullAndEmpty(GetCurrentValue())) {
				return OnSetValueButtonClick(0,GetCurrentValue());
			} else if (pBasics.isEquals(editor.getEditorName(),"BTCANCEL"))
				return OnSetValueButtonClick(1,null);

			// Any other editor is not handled here.
			return false;
		}
	};

	@Override
	public void dataInitialized() {

	}

	@Override
	public void viewInitialized() {

		// The grid gateway is captured once so that both callbacks below work on the same
		// component.
		final fpGatewayEditGridView grid = (fpGatewayEditGridView) this.getDataViewById("main").EditorCollectionFindByName("Grv_Tarifas").getComponentReference();

		gatewayCardUnbound.setOnCallbackShow(new fpGatewayCardUnbound.iCallbackShow() {
			@Override
			public void onShow() {
				// The cursor stops on the matching row at the break, and the posted runnable reads
				// that position when it runs on the main looper. If no row matches, the walk ends
				// after the last row and nothing is selected.
				if (pBasics.isNotNullAndEmpty(TarifaActual)) {
					grid.getDataCursor().moveToFirst();
					while (!grid.getDataCursor().getCursor().isAfterLast()) {
						if (pBasics.isEquals(TarifaActual, grid.getDataCursor().getString("Codigo"))) {
							Handler mainHandler = new Handler(Looper.getMainLooper());
							Runnable runEvent = new Runnable() {
								@Override
								public void run() {
									grid.setSelectedElement(grid.getDataCursor().getCursor().getPosition());
								}
							};
							mainHandler.post(runEvent);
							break;
						}
						grid.getDataCursor().moveToNext();
					}
				}
			}
		});
		((fpEditGridView)grid.getComponent()).setOnControlChangeValueListener(new fpEditBaseControl.OnControlChangeValueListener() {
			@Override
			public void onChangeValue(Object sender, Object value) {
				forceMethodUnboundOk("main");
			}
		});
		// Both the inner grid view and its gateway call forceMethodUnboundOk on a value change, so
		// a tap on a price level finishes the card.
		grid.setOnControlChangeValueListener(new fpGatewayEditBaseControl.OnAbstractControlChangeValueListener() {
			@Override
			public void onChangeValue(Object sender, Object value) {
				forceMethodUnboundOk("main");
			}
		});
		((fpGatewayEditButtonSimple) this.getDataFooterByIdNoCreate("main").EditorCollectionFindByName("BTOK").getComponentReference()).setVisible(false);
    }

	/**
	 * Codigo is read from the grid cursor's current row when the selected element index is 0 or
	 * more, otherwise null.
	 */
	public String GetCurrentValue() {
		fpGatewayEditGridView grid = (fpGatewayEditGridView) this.getDataViewById("main").EditorCollectionFindByName("Grv_Tarifas").getComponentReference();
		if (grid.getSelectedElement()>=0)
			return grid.getDataCursor().getString("Codigo");
		else
			return null;
	}

	/**
	 * Codigo of the price level to preselect. It is null or empty when nothing should be
	 * preselected.
	 */
	public String TarifaActual;

	//region OnSetValueButtonClickTarifasHandler

	public OnSetValueButtonClickTarifasHandler onSetValueButtonClickHandler;
	public interface OnSetValueButtonClickTarifasHandler { public Boolean ValueButtonClick(Object sender, int Button, String control); }
	public void setOnSetValueButtonClickHandler(OnSetValueButtonClickTarifasHandler handler) { onSetValueButtonClickHandler = handler; }

	/**
	 * Returns whatever the handler returns, or false when no handler is set.
	 */
	public boolean OnSetValueButtonClick(int Button, String control) {
		if (onSetValueButtonClickHandler!=null)
			return onSetValueButtonClickHandler.ValueButtonClick(this,Button,control);
		else
			return false;
	}

    public fpEditor lastEditor;

	//endregion

}
