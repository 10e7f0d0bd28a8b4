package com.selvorix.base.data;
import android.content.ContentValues;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCursor;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.gateway.fpGatewayCard;
import com.selvorix.base.gateway.fpGatewayCardUnbound;
import com.selvorix.base.gateway.fpGatewayDialog;
import com.selvorix.base.gateway.fpGatewayEditButton;
import com.selvorix.base.gateway.fpGatewayEditButtonSimple;
import com.selvorix.base.gateway.fpGatewayEditChart;
import com.selvorix.base.gateway.fpGatewayEditComboBox;
import com.selvorix.base.gateway.fpGatewayEditDateRange;
import com.selvorix.base.gateway.fpGatewayEditDay;
import com.selvorix.base.gateway.fpGatewayEditGrid;
import com.selvorix.base.gateway.fpGatewayEditGridView;
import com.selvorix.base.gateway.fpGatewayEditImage;
import com.selvorix.base.gateway.fpGatewayEditLabel;
import com.selvorix.base.gateway.fpGatewayEditMemo;
import com.selvorix.base.gateway.fpGatewayEditPanel;
import com.selvorix.base.gateway.fpGatewayEditPanelLinear;
import com.selvorix.base.gateway.fpGatewayEditSwitch;
import com.selvorix.base.gateway.fpGatewayEditTabComponent;
import com.selvorix.base.gateway.fpGatewayEditText;
import com.selvorix.base.gateway.fpGatewayEditWeb;
import com.selvorix.base.gateway.fpGatewayPage;
import com.selvorix.base.persistence.fpDataDomain;
import com.selvorix.base.persistence.fpDataDomainWrapper;
import com.selvorix.base.persistence.fpEditor;

import java.text.DecimalFormat;
import java.util.ArrayList;

public abstract class fpGenericData {
	protected String caption;
	protected Context context;

	//CARD
	public String cardCaption;
	public Object cardParent;
	public boolean cardScrolling;
	public String cardPreCaption;


	//HELP - ABOUT

	public String helpCaption;
	public String helpMessage;


	//DIALOG
	public int cardWidth;
	public int cardHeight;
	protected fpGatewayDialog gatewayDialog;

	//DB
	protected ArrayList<fpGenericDataSource> dataSources = new ArrayList<fpGenericDataSource>();

	public ArrayList<fpGenericDataSource> getDataSources() {
		return dataSources;
	}


	protected ArrayList<fpGenericDataView> dataViews = new ArrayList<fpGenericDataView>();
	public ArrayList<fpGenericDataView> getDataViews() {
		return dataViews;
	}


	protected ArrayList<fpGenericDataAction> dataActions = new ArrayList<fpGenericDataAction>();
	public ArrayList<fpGenericDataAction> getDataActions() {
		return dataActions;
	}

	protected ArrayList<fpGenericDataToolBar> dataToolBars = new ArrayList<fpGenericDataToolBar>();
	public ArrayList<fpGenericDataToolBar> getDataToolBars() {
		return dataToolBars;
	}
	protected ArrayList<fpGenericDataView> dataFooters = new ArrayList<fpGenericDataView>();

	public ArrayList<fpGenericDataView> getDataFooters() {
		return dataFooters;
	}

	protected pEnum.fposDialogKind dialogKind = pEnum.fposDialogKind.None;
	public pEnum.fposDialogKind getDialogKind() {	return dialogKind; }

	public pEnum.CardKind cardKind;

	//EVENTS
	public fpGenericDataAction.IActionExecuteListener actionExecuteStandard;


	/**
	 * Editors are reset before being rebuilt so components from a previous layout are not reused;
	 * footer entries other than buttons are ignored.
	 */
	public void displayLayoutCard(String footerName,Context context, fpGatewayCard card) {

		resetEditors();
		displayEditors(null,context,card,card);
		for (fpEditor editor : getDataFooterById(footerName).EditorCollection) {
			switch (editor.getEditorKind())
			{
				case Button:
					// Every footer button gets id 1 here, unlike displayLayoutDialog, which
					// numbers components sequentially.
					createEditorComponent(editor,context,1,true);
					card.AddFooterComponent((View)((fpGatewayEditButtonSimple)editor.getComponentReference()).getComponent());
					break;
			}
		}
		card.EndFooter();
	}

	/**
	 * When hideFooter is true the footer is neither populated nor ended, but toolbars are still
	 * attached.
	 */
	public void displayLayoutCardUnbound(String footerName,Context context, fpGatewayCardUnbound card,boolean hideFooter) {

		resetEditors();
		displayEditors(null,context,card,card);
		attachToolBars(footerName,context,card);

		if (!hideFooter){
			for (fpEditor editor : getDataFooterById(footerName).EditorCollection) {
				switch (editor.getEditorKind())
				{
					case Button:
						createEditorComponent(editor,context,1,true);
						card.addFooterComponent((View)((fpGatewayEditButtonSimple)editor.getComponentReference()).getComponent());
						break;
				}
			}
			card.endFooter();
		}
	}

	/**
	 * Body and footer components share one running id counter starting at 1, so with 3 body
	 * editors the first footer button gets id 4. Requires gatewayDialog to be set beforehand.
	 */
	public void displayLayoutDialog(String viewName, Context context, WebView view) {

		int id = 1;
		for (fpEditor editor : getDataViewById(viewName).EditorCollection) {
			switch (editor.getEditorKind())
			{
				case Button:
					createButtonComponent(editor, context,id);
					gatewayDialog.AddBodyComponent((View)((fpGatewayEditButton)editor.getComponentReference()).getComponent());
					break;
				case Web:
					addWebEditor(editor,context,view,id);
					// A supplied WebView is shown in place; only without one is the editor's own
					// web component added to the dialog body.
					if (view!=null)
						view.setVisibility(View.VISIBLE);
					else
						gatewayDialog.AddBodyComponent((View)((fpGatewayEditWeb)editor.getComponentReference()).getComponent());

			}
			// The counter advances for every editor, including kinds that produce no component.
			id+=1;
		}


		for (fpEditor editor : getDataFooterById(viewName).EditorCollection) {
			switch (editor.getEditorKind())
			{
				case Button:
					createEditorComponent(editor,context,id,true);
					gatewayDialog.AddFooterComponent((View)((fpGatewayEditButtonSimple)editor.getComponentReference()).getComponent());
					break;
			}
			id+=1;
		}
		gatewayDialog.EndFooter();
	}

	public void displayLayoutPage(String footerName,Context context, fpGatewayPage page) {

		resetEditors();
		displayEditors(null,context,page,page);
		attachToolBars(footerName,context,page);


		for (fpEditor editor : getDataFooterById(footerName).EditorCollection) {
			switch (editor.getEditorKind())
			{
				case Button:
					createEditorComponent(editor,context,1,true);
					page.AddFooterComponent((View)((fpGatewayEditButtonSimple)editor.getComponentReference()).getComponent());
					break;
			}
		}
		page.EndFooter();
	}

	// Releases the editor's domain object and its visual component.
	public final void disposeEditorComponent(fpEditor editor){
		if (editor.getEditorDomainObject() != null) {
			((fpDataDomain)editor.getEditorDomainObject()).Destroy();
			editor.setEditorDomainObject(null);
		}
		switch (editor.getEditorKind()) {
		case Button:
			if (editor.getComponentReference() != null) {
				((fpGatewayEditButton)editor.getComponentReference()).Dispose();
				editor.setComponentReference(null);
			}
			break;
		case Text:
			if (editor.getComponentReference() != null) {
				((fpGatewayEditText)editor.getComponentReference()).Dispose();
				editor.setComponentReference(null);
			}
			break;
		case ComboBoxSingleChoice:
		case ComboBoxMultiChoice:
			if (editor.getComponentReference() != null) {
				((fpGatewayEditComboBox)editor.getComponentReference()).Dispose();
				editor.setComponentReference(null);
			}
			break;
		case Day:
			if (editor.getComponentReference() != null) {
				((fpGatewayEditDay)editor.getComponentReference()).Dispose();
				editor.setComponentReference(null);
			}
			break;
		case Chart:
			if (editor.getComponentReference() != null) {
				((fpGatewayEditChart)editor.getComponentReference()).Dispose();
				editor.setComponentReference(null);
			}
			break;
		case Label:
			if (editor.getComponentReference() != null) {
				((fpGatewayEditLabel)editor.getComponentReference()).Dispose();
				editor.setComponentReference(null);
			}
			break;
		case TabComponent:
			if (editor.getComponentReference() != null) {
				((fpGatewayEditTabComponent)editor.getComponentReference()).Dispose();
				editor.setComponentReference(null);
			}
			break;
		case Grid:
			if (editor.getComponentReference() != null) {
				((fpGatewayEditGrid)editor.getComponentReference()).Dispose();
				editor.setComponentReference(null);
			}
			break;
		case GridView:
			if (editor.getComponentReference() != null) {
				((fpGatewayEditGridView)editor.getComponentReference()).Dispose();
				editor.setComponentReference(null);
			}
			break;
		case MultilineText:
			if (editor.getComponentReference() != null) {
				((fpGatewayEditMemo)editor.getComponentReference()).Dispose();
				editor.setComponentReference(null);
			}
			break;
		case Image:
			if (editor.getComponentReference() != null) {
				((fpGatewayEditImage)editor.getComponentReference()).Dispose();
				editor.setComponentReference(null);
			}
			break;
		case Panel:
			if (editor.getComponentReference() != null) {
				((fpGatewayEditPanel)editor.getComponentReference()).Dispose();
				editor.setComponentReference(null);
			}
			break;
		case PanelLinear:
			if (editor.getComponentReference() != null) {
				((fpGatewayEditPanelLinear)editor.getComponentReference()).Dispose();
				editor.setComponentReference(null);
			}
			break;
		case Switch:
			if (editor.getComponentReference() != null) {
				((fpGatewayEditSwitch)editor.getComponentReference()).Dispose();
				editor.setComponentReference(null);
			}
			break;
		case DateRange:
			if (editor.getComponentReference() != null) {
				((fpGatewayEditDateRange)editor.getComponentReference()).Dispose();
				editor.setComponentReference(null);
			}
			break;
		}
	}
	/**
	 * Simulates pressing the footer's BTCANCEL button with no originating view.
	 */
	public void forceMethodUnboundCancel(String footerName)
	{
		fpGenericDataView view = getDataFooterByIdNoCreate(footerName);

		methodUnboundCancel(null,view.EditorCollectionFindByName("BTCANCEL"));

	}
	/**
	 * Simulates pressing the footer's BTOK button with no originating view.
	 */
	public void forceMethodUnboundOk(String footerName)
	{
		fpGenericDataView view = getDataFooterByIdNoCreate(footerName);

		methodUnboundOk(null,view.EditorCollectionFindByName("BTOK"));

	}

	/**
	 * Values are copied from the editor before the view is created, and the caption is set
	 * afterwards, once the visual component exists.
	 */
	public final void createButtonComponent(fpEditor editor,Context localContext, int id)
	{
		fpGatewayEditButton geb=new fpGatewayEditButton();
		geb.setEditor(editor);
		geb.setContext(localContext);
		geb.SetValuesFromEditor();
		geb.setId(id);
		geb.CreateVisualComponent();
		geb.setCaption(editor.getEditorLabel());
		editor.setComponentReference(geb);
	}

	public String getCaption() {
		return caption;
	}

	public String getCardCaption() {
		return cardCaption;
	}

	public int getCardHeight() {
		return cardHeight;
	}

	public pEnum.CardKind getCardKind() { return cardKind; }

	public Object getCardParent() {
		return cardParent;
	}

	public String getCardPreCaption() {
		return cardPreCaption;
	}

	public boolean getCardScrolling() {
		return cardScrolling;
	}

	public int getCardWidth() {
		return cardWidth;
	}

	public Context getContext() {
		return context;
	}

	public ContentValues getCurrentRecordContentValues(String dataSourceId){
		try {
			// A cursor at position -1 (before the first row) counts as having no current record
			// and yields null; a missing data source or cursor throws and also yields null rather
			// than propagating.
			if (getDataSourceByIdNoCreate(dataSourceId).getCursor().getCursor().getPosition() >= 0)
				return pBasics.getRecord(getDataSourceByIdNoCreate(dataSourceId).getCursor().getCursor());
			else
				return null;
		} catch (Exception e) {
			return null;
		}
	}


	/**
	 * Looks up an action by id, creating and registering a new one wired to actionExecuteStandard
	 * when none matches, so repeated calls with the same id return the same instance. When several
	 * entries share an id, the last match wins.
	 */
	public fpGenericDataAction getDataActionById(String id){fpGenericDataAction temp = null;
		for (fpGenericDataAction dataAction : getDataActions()) {
			if (dataAction.getId().equals(id)){
				temp = dataAction;
			}
		}
		if (temp == null){
			temp = new fpGenericDataAction(null);
			temp.setId(id);
			temp.setActionExecuteListener(actionExecuteStandard);
			getDataActions().add(temp);
		}
		return temp;
	}

	public fpGenericDataAction getDataActionByIdNoCreate(String id){
		fpGenericDataAction temp = null;
		for (fpGenericDataAction dataAction : getDataActions()) {
			if (dataAction.getId().equals(id)){
				temp = dataAction;

			}
		}
		return temp;
	}


	/**
	 * Same get-or-create rule as actions: an unknown footer id adds an empty footer, so display
	 * methods never get null here but may render an empty footer.
	 */
	public fpGenericDataView getDataFooterById(String id){
		fpGenericDataView temp = null;
		for (fpGenericDataView view : getDataFooters()) {
			if (view.getId().equals(id)){
				temp = view;
			}
		}
		if (temp == null){
			temp = new fpGenericDataView(null);
			temp.setId(id);
			getDataFooters().add(temp);
		}
		return temp;
	}

	/**
	 * Returns null for an unknown id; callers such as forceMethodUnboundCancel dereference the
	 * result directly, so the footer must already exist.
	 */
	public fpGenericDataView getDataFooterByIdNoCreate(String id){
		fpGenericDataView temp = null;
		for (fpGenericDataView view : getDataFooters()) {
			if (view.getId().equals(id)){
				temp = view;
			}
		}
		return temp;
	}

	/**
	 * Unlike the other lookups this stops at the first match, so with duplicate ids the earliest
	 * data source wins.
	 */
	public fpGenericDataSource getDataSourceById(String id){
		fpGenericDataSource temp = null;

		for (int i=0; i<getDataSources().size(); i++){
			if (getDataSources().get(i).getId().equals(id)){
				temp = getDataSources().get(i);
				break;
			}
		}

		if (temp == null){
			temp = new fpGenericDataSource(null);
			temp.setId(id);
			getDataSources().add(temp);
		}
		return temp;
	}

	public fpGenericDataSource getDataSourceByIdNoCreate(String id){

		for (int i=0; i<getDataSources().size(); i++){
			if (getDataSources().get(i).getId().equals(id)){
				return getDataSources().get(i);
			}
		}

		return null;
	}

	/**
	 * A new toolbar is bound to a view of the same id, which is what getDataToolBarsForView
	 * matches on.
	 */
	public fpGenericDataToolBar getDataToolBarById(String id){
		fpGenericDataToolBar temp = null;
		for (fpGenericDataToolBar toolBar : getDataToolBars()) {
			if (toolBar.getId().equals(id)){
				temp = toolBar;
			}
		}
		if (temp == null){
			temp = new fpGenericDataToolBar(null);
			temp.setId(id);
			temp.setViewId(id);
			getDataToolBars().add(temp);
		}
		return temp;
	}

	public fpGenericDataToolBar getDataToolBarByIdNoCreate(String id){
		fpGenericDataToolBar temp = null;
		for (fpGenericDataToolBar toolBar : getDataToolBars()) {
			if (toolBar.getId().equals(id)){
				temp = toolBar;
			}
		}
		return temp;
	}

	/**
	 * Returns an empty array rather than null when no toolbar belongs to the view.
	 */
	public fpGenericDataToolBar[] getDataToolBarsForView(String viewId){
		ArrayList<fpGenericDataToolBar> temp = new ArrayList<>();
		for (fpGenericDataToolBar toolBar : getDataToolBars()) {
			if (toolBar.getViewId().equals(viewId)){
				temp.add(toolBar);
			}
		}
		return temp.toArray(new fpGenericDataToolBar[0]);
	}

	/**
	 * Get-or-create: an unknown view id is added with no editors.
	 */
	public fpGenericDataView getDataViewById(String id){
		fpGenericDataView temp = null;
		for (fpGenericDataView view : getDataViews()) {
			if (view.getId().equals(id)){
				temp = view;
			}
		}
		if (temp == null){
			temp = new fpGenericDataView(null);
			temp.setId(id);
			getDataViews().add(temp);
		}
		return temp;
	}

	public fpGenericDataView getDataViewByIdNoCreate(String id){
		fpGenericDataView temp = null;
		for (fpGenericDataView view : getDataViews()) {
			if (view.getId().equals(id)){
				temp = view;
			}
		}
		return temp;
	}

	public String getHelpCaption() {
		return helpCaption;
	}

	public String getHelpMessage() {
		return helpMessage;
	}

	/**
	 * Returns the next code for a domain as a string, defaulting to "1" when the domain has no
	 * rows or the lookup fails; the cursor and domain are destroyed on every path that gets past
	 * GetAllValues.
	 */
	public Object getNextValue(String domainName) {

		fpDataDomain fd = fpDataDomainWrapper.InstanciaDomain(domainName);
		double nV=0;
		Object cur = fd.GetAllValues();
		String result = "1";

		if (cur!=null) {
			pCursor lcCursor = (pCursor) cur;
			// Positions on the first row before the count check; an empty result leaves the
			// default in place.
			lcCursor.moveToFirst();
			if (lcCursor.getCursor().getCount() > 0) {
				try {
					// Any failure computing or formatting the next code is swallowed, so the
					// caller still gets the default "1".
					nV = getNextCode(lcCursor, fd.getDomain_Lookup().getLookupSourceDisplay());
					// The "#" pattern prints no fraction digits, so a next value of 42.0 becomes
					// "42" using the POS decimal symbols.
					result = new DecimalFormat("#", psCommon.INSTANCE.getPosDecimalFormatSymbols()).format(nV);
				} catch (Exception ignored) {
				}

			}
			lcCursor.Destroy();
		}
		fd.Destroy();
		return result;
	}

}
