/*
 * Hosts a cPreview component inside a dialog. When OK is pressed, it stores the current build
 * number as VERSION in the languagedef preferences, destroys the preview, closes the dialog and
 * notifies onPreviewCloseListener. The preview is built on the dialog body in viewInitialized, so
 * PreviewData has an effect only after that call.
 */
package com.selvorix.pos.forms;

import android.content.Context;
import android.content.SharedPreferences;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.components.viewlib.TemplateManager;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.components.cPreview;

public class fPreview extends fpGenericData {

	protected cPreview CPREVIEW;

	public interface OnPreviewCloseListener {
		public void onClose(Object sender);
	}

	public OnPreviewCloseListener onPreviewCloseListener = null;

	/**
	 * Uses the given caption as it is; the no-argument constructor uses the upper-cased
	 * PREVIEW_WINDOW string instead.
	 */
	public fPreview(String Caption) {
		super(null);
		setDialogKind(pEnum.fposDialogKind.WhatsNew);
		setCaption(Caption);
	}

	public fPreview() {
		super(null);
		setDialogKind(pEnum.fposDialogKind.WhatsNew);
		setCaption(cCommon.getLanguageString(R.string.PREVIEW_WINDOW).toUpperCase());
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

				cMainObject generalObject = cMainObject.INSTANCE;
				SharedPreferences.Editor editorPrefs;
				// The build number is saved with commit, synchronously, before the preview is
				// destroyed and the dialog dismissed.
				int VersionActual = cCommon.GetBuild();
				editorPrefs = generalObject.getContext().getSharedPreferences("languagedef", Context.MODE_PRIVATE).edit();
				editorPrefs.putInt("VERSION", VersionActual);
				editorPrefs.commit();
				if (CPREVIEW!=null) CPREVIEW.Destroy();
				gatewayDialog.Dismiss();
				if (onPreviewCloseListener!=null) onPreviewCloseListener.onClose(this);
			}
		});
		getDataFooterByIdNoCreate("main").EditorCollectionFindByName("BTOK").setWebClass("INSERT");
	}

	public void setOnPreviewCloseListener(OnPreviewCloseListener onPreviewCloseListener) {
		this.onPreviewCloseListener = onPreviewCloseListener;
	}

	@Override
	public void viewInitialized() {
		// A new cPreview is created each time the view initializes, and it draws into the dialog
		// body.
		CPREVIEW = new cPreview(context);
		CPREVIEW.CreateVisualComponent(gatewayDialog.getBody());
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

	@Override
	public void createFields() {

	}

	public void PreviewData(TemplateManager.TemplatePreview template) throws Exception {
		// Before viewInitialized, CPREVIEW is null and the template is silently ignored.
		// Exceptions from ShowPreview pass through to the caller.
		if (CPREVIEW!=null) CPREVIEW.ShowPreview(template);
	}
}
