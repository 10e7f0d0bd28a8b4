/*
 * Shows a help text or web page in a dialog that has a single OK button. Each constructor records
 * a caption and a body, either as resource ids or as strings, and viewInitialized chooses what the
 * web editor displays from whichever was given.
 */
package com.selvorix.pos.forms;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.gateway.fpGatewayEditWeb;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;

public class fHelp extends fpGenericData {

	protected int helpCaption;
	protected int helpBody;

	protected String sHelpCaption = null;
	protected String sHelpBody = null;

	/**
	 * A caption id of 0 falls back to the Ayuda caption. The body id is kept for viewInitialized,
	 * where 0 shows HelpNoDisponible.
	 */
	public fHelp(int sHelpCaption, int sHelpBody) {
		super(null);
		setDialogKind(pEnum.fposDialogKind.Help);
		this.helpCaption = sHelpCaption;
		this.helpBody = sHelpBody;

		if (sHelpCaption == 0) {
			setCaption(cCommon.getLanguageString("Ayuda"));
		} else {
			setCaption(cCommon.getLanguageString(sHelpCaption));
		}
	}

	@Override
	public void createFields() {
		addEditor("main", pEnum.EditorKindEnum.Web, "Help", null, 0, 0,
				-1, -1,
				"",
				null, null, 0);

	}

	@Override
	public void createFilterBar() {

	}

	@Override
	public void createFooterBar() {
		addFooter("main", pEnum.EditorKindEnum.Button, "BTOK", null, 0, 0,
				-2, -2,
				cCommon.getLanguageString(R.string.Aceptar),
				null, null);

		getDataFooterByIdNoCreate("main").EditorCollectionFindByName("BTOK").setOnControlClickListener(new fpEditor.OnEditorControlClickListener() {
			@Override
			public void onClick(Object sender, fpEditor editor) {
				gatewayDialog.Dismiss();
			}
		});

		getDataFooterByIdNoCreate("main").EditorCollectionFindByName("BTOK").setWebClass("UNBOUND_OK");
	}

	@Override
	public void viewInitialized() {
		// The string body takes precedence when present. A value starting with http is loaded as a
		// URL, and any other value is looked up through getLanguageString.
		if (pBasics.isNotNullAndEmpty(this.sHelpBody)) {
			if (this.sHelpBody.startsWith("http")) {
				((fpGatewayEditWeb) getDataViewById("main").EditorCollectionFindByName("Help").getComponentReference()).ShowUrl(this.sHelpBody);
			} else {
				((fpGatewayEditWeb) getDataViewById("main").EditorCollectionFindByName("Help").getComponentReference()).SetValue(cCommon.getLanguageString(this.sHelpBody));
			}
		} else {
			// Reached when the string body is rejected. After the string constructor, helpBody is
			// still 0, so that case shows HelpNoDisponible.
			if (helpBody == 0) {
				((fpGatewayEditWeb) getDataViewById("main").EditorCollectionFindByName("Help").getComponentReference()).SetValue(cCommon.getLanguageString(R.string.HelpNoDisponible));
			} else {
				((fpGatewayEditWeb) getDataViewById("main").EditorCollectionFindByName("Help").getComponentReference()).SetValue(cCommon.getLanguageString(helpBody));
			}
		}
	}

	@Override
	public void createDataConnection() {

	}

	@Override
	public void createToolBar() {

	}

	@Override
	public void createActions() {

	}

	public fHelp(String sHelpCaption, String sHelpBoty) {
		super(null);
		setDialogKind(pEnum.fposDialogKind.Help);
		this.sHelpCaption = sHelpCaption;
		this.sHelpBody = sHelpBoty;

		// When pBasics.isNotNullAndEmpty rejects the caption, the Ayuda caption is used, matching
		// the 0 check in the int constructor.
		if (!pBasics.isNotNullAndEmpty(sHelpCaption)) {
			setCaption(cCommon.getLanguageString("Ayuda"));
		} else {
			setCaption(cCommon.getLanguageString(this.sHelpCaption));
		}
	}

}
