/*
 * Guides the user through writing a demo export file, from a dialog whose only control is an exit
 * button. viewInitialized calls askAndGenerateDemo at once, and that method asks a yes/no
 * question. On OK it runs cSequence.initializePostDatabaseActions, opens the host activity's file
 * selector and hands the chosen path to a cBulkExport of kind demo. Each path that ends the flow
 * dismisses the dialog and then calls onGenerateDemoCloseListener with false. Any answer other
 * than OK leaves the dialog open until exit is pressed.
 */
package com.selvorix.pos.forms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.components.fileexplorer.FileExplorerActivity;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cGenericActivity;
import com.selvorix.pos.cSequence;
import com.selvorix.pos.components.cBulkExport;

public class fGenerateDemo extends fpGenericData {

	/**
	 * The host must be a cGenericActivity, because askAndGenerateDemo casts activityForm back to
	 * call LaunchFileSelectorDirectory.
	 */
	public fGenerateDemo(cGenericActivity hostActivity) {
		super(null);
		this.activityForm = hostActivity;
		setDialogKind(pEnum.fposDialogKind.WhatsNew);
		setCaption(cCommon.getLanguageString(R.string.GENDEMOCAPTION));
	}

	public interface OnGenerateDemoCloseListener {
		public void GenerateDemoClose(Object sender, boolean ok);
	}

	public interface OnTaskCompleted{
		void TaskCompleted(Boolean result);
	}

	public OnGenerateDemoCloseListener onGenerateDemoCloseListener = null;

	@Override
	public void createFields() {

	}

	@Override
	public void createFilterBar() {

	}

	@Override
	public void createFooterBar() {

		addFooter("main", pEnum.EditorKindEnum.Button, "BTSALIR", null, 0, 0,
				-2, -2,
				cCommon.getLanguageString(R.string.Salir),
				null, null);

		getDataFooterByIdNoCreate("main").EditorCollectionFindByName("BTSALIR").setOnControlClickListener(new fpEditor.OnEditorControlClickListener() {
			@Override
			public void onClick(Object sender, fpEditor editor) {
				// Exit closes the dialog first and then reports false, the same order used by the
				// other closes in this form.
				gatewayDialog.Dismiss();
				if (onGenerateDemoCloseListener!=null) onGenerateDemoCloseListener.GenerateDemoClose(this, false);
			}
		});

		getDataFooterByIdNoCreate("main").EditorCollectionFindByName("BTSALIR").setWebClass("CANCEL");

	}

	public void setOnGenerateDemoCloseListener(OnGenerateDemoCloseListener generateDemoCloseListener) {
		this.onGenerateDemoCloseListener = generateDemoCloseListener;
	}

	@Override
	public void viewInitialized() {

		askAndGenerateDemo();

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

	public final void askAndGenerateDemo() {
		pQuestion question = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.GEN_SETQUESTION), context);
		question.setOnDialogResult(new pQuestion.OnDialogResult() {
			@Override
			public void onResult(Object sender, pQuestion.DialogResult result) {
				if (result == pQuestion.DialogResult.OK) {

					// The work after the answer is posted to the main looper, so it runs on the UI
					// thread once the question callback has returned.
					Handler pHandler = new Handler(Looper.getMainLooper());
					pHandler.post(new Runnable() {
						@Override
						public void run() {

							cSequence.initializePostDatabaseActions();

							cGenericActivity ac = (cGenericActivity) activityForm;

							// The selector is asked for a location to write to, under the key
							// demofile. Its result comes back later through FileSelected with a
							// result code.
							ac.LaunchFileSelectorDirectory("demofile", pEnum.fposFileSelectorKind.SelectFileToWrite, new cGenericActivity.FileSelectorListener() {
								@Override
								public void FileSelected(int RetCode, String selectedFolder, String selectedFile, String selectedExt) {
									if (RetCode == Activity.RESULT_OK) {
										// Folder and file name are joined without adding a
										// separator, so the folder string must end with one for
										// the path to be right.
										String fileFullPath = selectedFolder + selectedFile;

										cBulkExport exporter;
										// One parameter entry describes one file: exportkind
										// selects the demo export and filename is its destination.
										cBulkExport.cBulkExportParams[] paramsE = new cBulkExport.cBulkExportParams[1];
										paramsE[0] = new cBulkExport.cBulkExportParams();
										paramsE[0].exportkind = cBulkExport.ExportKind.demo;
										paramsE[0].filename = fileFullPath;
										exporter = new cBulkExport();
										exporter.theContext = fGenerateDemo.this.getContext();
										exporter.setOnTaskCompleted(new cBulkExport.OnTaskCompleted(){
											@Override
											public void TaskCompleted(Boolean result) {
												// Success and failure show different texts and
												// message kinds. Both dismiss the dialog and report
												// false only after the user closes the message.
												if (result) {
													pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario),
															cCommon.getLanguageString(R.string.GEN_DEMO_OK), pEnum.MessageKind.Information, new pMessage.OnMessageCallback() {
																@Override
																public void MessageCallback() {
																	gatewayDialog.Dismiss();
																	if (onGenerateDemoCloseListener!=null) onGenerateDemoCloseListener.GenerateDemoClose(this, false);
																}
															});
												} else {
													pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario),
															cCommon.getLanguageString(R.string.GEN_DEMO_KO), pEnum.MessageKind.Alert, new pMessage.OnMessageCallback() {
																@Override
																public void MessageCallback() {
																	gatewayDialog.Dismiss();
																	if (onGenerateDemoCloseListener!=null) onGenerateDemoCloseListener.GenerateDemoClose(this, false);
																}
															});
												}

											}
										});
										exporter.execute(paramsE);

									} else {
										// A file choice that does not return RESULT_OK ends the
										// flow at once, without exporting.
										gatewayDialog.Dismiss();
										if (onGenerateDemoCloseListener!=null) onGenerateDemoCloseListener.GenerateDemoClose(this, false);
									}

								}
							});


						}
					});

				}

			}
		});
		question.RunNoModal();
	}

	/**
	 * Starts FileExplorerActivity for a result with request code 8500, adding SelectFolderToSave
	 * only in save mode. The result is delivered to activityForm, not to this form.
	 */
	public void LaunchFileExplorer(boolean saveMode, String infoText, Context theContext) {
		Intent i = new Intent(theContext, FileExplorerActivity.class);
		if (saveMode) i.putExtra("SelectFolderToSave", true);
		i.putExtra("InfoExtra", infoText);
		activityForm.startActivityForResult(i, 8500);
	}

}
