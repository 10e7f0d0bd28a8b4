/*
 * Shows the end-user agreement in a dialog and records whether the user accepted it. createFields
 * adds one web editor, and viewInitialized fills it with the HTML that loadEulaText reads from a
 * language-specific asset. Each footer button saves its answer as the boolean EULA in the
 * languagedef preferences and then closes the dialog. onEulaCloseListener hears about the close
 * only after the dismiss, through a post to the main looper.
 */
package com.selvorix.pos.forms;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.gateway.fpGatewayDialog;
import com.selvorix.base.gateway.fpGatewayEditWeb;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cMainObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class fEula extends fpGenericData {

	public fEula() {
		super(null);
		setDialogKind(pEnum.fposDialogKind.WhatsNew);
		setCaption(cCommon.getLanguageString(R.string.EULACAPTION));
	}

	/**
	 * Reads the chosen asset line by line and rejoins the lines with CRLF, so lines a and b become
	 * a\r\nb\r\n. An empty asset gives an empty string before debranding, and an asset that cannot
	 * be opened throws IOException to the caller.
	 */
	public final String loadEulaText() throws IOException {
		String newText = "";

		String fileName = "eula_en.html";

		int lang = cCommon.GetIdioma();

		// Language codes 0, 2, 3 and 19 use eula_es.html and code 1 uses eula_ca.html. Every other
		// code falls back to eula_en.html.
		switch (lang) {
			case 0:
			case 2:
			case 3:
			case 19:
				fileName = "eula_es.html";
				break;
			case 1:
				fileName = "eula_ca.html";
				break;
			default:
				fileName = "eula_en.html";
		}

		InputStream gigam = cMainObject.INSTANCE.getContext().getAssets().open(fileName);
		BufferedReader reader = new BufferedReader(new InputStreamReader(gigam,"UTF-8"));
		String mLine;
		while ((mLine = reader.readLine()) != null) {
			newText = newText + mLine + "\r\n";
		}

		return pBasics.debrandString(newText, cMainObject.INSTANCE.getCurrentPragma(), cCommon.GetRegion());
	}

	@Override
	public void createFields() {
		addEditor("main", pEnum.EditorKindEnum.Web, "Help", null, 0, 0,
				-1, -1,
				"",
				null, null, 0);
		getDataViewById("main").EditorCollectionFindByName("Help").setWebClass("WhatsNew");

	}

	@Override
	public void createFilterBar() {

	}

	public interface OnEulaCloseListener {
		public void EulaClose(Object sender, boolean aceptado);
	}

	/**
	 * When this is null, both buttons still save the answer and close the dialog, but nothing is
	 * notified.
	 */
	public OnEulaCloseListener onEulaCloseListener = null;

	@Override
	public void createFooterBar() {

		addFooter("main", pEnum.EditorKindEnum.Button, "BTCANCEL", null, 0, 0,
				-2, -2,
				cCommon.getLanguageString(R.string.Cancelar),
				null, null);

		addFooter("main", pEnum.EditorKindEnum.Button, "BTOK", null, 0, 0,
				-2, -2,
				cCommon.getLanguageString(R.string.Aceptar),
				null, null);

		getDataFooterByIdNoCreate("main").EditorCollectionFindByName("BTOK").setOnControlClickListener(new fpEditor.OnEditorControlClickListener() {
			@Override
			public void onClick(Object sender, fpEditor editor) {
				SharedPreferences.Editor editorPrefs;

				// commit saves synchronously, so the EULA flag is stored before the dialog closes
				// and the listener runs.
				editorPrefs = cMainObject.INSTANCE.getContext().getSharedPreferences("languagedef", Context.MODE_PRIVATE).edit();
				editorPrefs.putBoolean("EULA", true);
				editorPrefs.commit();

				// The dismiss listener is installed just before Dismiss, so this close reports
				// true; the Cancel handler installs its own listener that reports false.
				gatewayDialog.setOnDialogDismissListener(new fpGatewayDialog.OnDialogDismissListener() {
                    @Override
                    public void DialogDismiss(DialogInterface dialog) {
						// The post runs the listener on the UI thread as a later message, after
						// the dismiss handling has finished. The sender passed is the Runnable
						// itself.
						Handler pHandler = new Handler(Looper.getMainLooper());
						pHandler.post(new Runnable() {
							@Override
							public void run() {
								if (onEulaCloseListener!=null) onEulaCloseListener.EulaClose(this, true);
							}
						});
                    }
                });

				gatewayDialog.Dismiss();

			}
		});

		getDataFooterByIdNoCreate("main").EditorCollectionFindByName("BTCANCEL").setOnControlClickListener(new fpEditor.OnEditorControlClickListener() {
			@Override
			public void onClick(Object sender, fpEditor editor) {

				SharedPreferences.Editor editorPrefs;

				editorPrefs = cMainObject.INSTANCE.getContext().getSharedPreferences("languagedef", Context.MODE_PRIVATE).edit();
				editorPrefs.putBoolean("EULA", false);
				editorPrefs.commit();

				gatewayDialog.setOnDialogDismissListener(new fpGatewayDialog.OnDialogDismissListener() {
                    @Override
                    public void DialogDismiss(DialogInterface dialog) {
						Handler pHandler = new Handler(Looper.getMainLooper());
						pHandler.post(new Runnable() {
							@Override
							public void run() {
								if (onEulaCloseListener!=null) onEulaCloseListener.EulaClose(this, false);
							}
						});
                    }
                });

				gatewayDialog.Dismiss();

			}
		});


		getDataFooterByIdNoCreate("main").EditorCollectionFindByName("BTOK").setWebClass("UNBOUND_OK");
		getDataFooterByIdNoCreate("main").EditorCollectionFindByName("BTCANCEL").setWebClass("UNBOUND_CANCEL");
	}

	public void setOnEulaCloseListener(OnEulaCloseListener openEulaCloseListener) {
		this.onEulaCloseListener = openEulaCloseListener;
	}

	@Override
	public void viewInitialized() {
		// If the asset cannot be read, the error is only printed and the web editor keeps whatever
		// value it was created with.
		try {
			((fpGatewayEditWeb) getDataViewById("main").EditorCollectionFindByName("Help").getComponentReference()).SetValue(loadEulaText());
		} catch (IOException e) {
			e.printStackTrace();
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
}
