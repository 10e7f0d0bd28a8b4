/*
 * Shows a non-modal ContentBox dialog for picking a directory, or a directory plus a file name,
 * and reports the choice through an IFileSelectorCallback. show picks the layout and title from
 * dialogKind and builds the box. It then wires the browse button and binds directoryEdit and
 * fileNameEdit to the inflated fields, so the path getters and setters reach the dialog only after
 * show has run. The browse button sends the current directory text through BrowseClick to the
 * registered OnBrowseClickListener. On a dialog result the fields are read from the result view,
 * and the callback is posted to the main looper rather than called inline.
 */
package com.selvorix.base.components.forms;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.R;
import com.selvorix.components.core.DebounceClickListener;
import com.selvorix.components.messages.ContentBox;

public class fposFileSelector {

    /**
     * Must be set through setDialogKind before show, because show switches on it and a switch on a
     * null enum throws NullPointerException.
     */
    public pEnum.fposFileSelectorKind dialogKind;
    public ContentBox contentBox;
    public RelativeLayout bodyLayout;
    public Button browseButton;
    protected String caption;
    protected Context context;
    public EditText directoryEdit;
    public EditText fileNameEdit;

    /**
     * Optional; while it is null, BrowseClick does nothing.
     */
    public OnBrowseClickListener onBrowseClickListener = null;
    public interface OnBrowseClickListener {
        void onClick(Object obj, String directoryOrFile);
    }
    /**
     * Passes this selector as the sender object along with the directory text; show's browse
     * button handler calls this.
     */
    public void BrowseClick(String directoryOrFile) {
        if (this.onBrowseClickListener != null)
            this.onBrowseClickListener.onClick(this,directoryOrFile);
    }

    public String getCaption() {
        return this.caption;
    }

    public Context getDialogContext() {
        return this.context;
    }

    public pEnum.fposFileSelectorKind getDialogKind() {
        return this.dialogKind;
    }

    /**
     * Returns null until show has bound directoryEdit; after that it reads the live text of the
     * dialog field.
     */
    public String getDirectoryPath() {
        if (this.directoryEdit!=null) {
            return this.directoryEdit.getText().toString();
        }
        return null;
    }

    /**
     * Null for SelectDirectory, because show clears fileNameEdit for that kind, and null before
     * show.
     */
    public String getFileName() {
        if (this.fileNameEdit!=null) {
            return this.fileNameEdit.getText().toString();
        }
        return null;
    }

    public void setCaption(String caption2) {
        this.caption = caption2;
    }

    public void setDialogKind(pEnum.fposFileSelectorKind dialogKind2) {
        this.dialogKind = dialogKind2;

    }

    /**
     * Has no effect before show, since there is no field to write into yet.
     */
    public void setDirectoryPath(String directoryPath) {
        if (this.directoryEdit!=null) {
            this.directoryEdit.setText(directoryPath);
        }
    }

    public void setFileName(String fileName) {
        if (this.fileNameEdit!=null) {
            this.fileNameEdit.setText(fileName);
        }
    }

    public void setOnBrowseClickListener(OnBrowseClickListener value) {
        this.onBrowseClickListener = value;
    }
    /**
     * Each call builds a new ContentBox and rebinds both edit fields, replacing the references
     * from any earlier call.
     */
    public void show(final IFileSelectorCallback callback) {
        int contentID=R.layout.componentsselectdirectoryandfile_fpos;
        String title="";
        switch (getDialogKind()) {
            case SelectDirectory:
                contentID=R.layout.componentsselectdirectory_fpos;
                title=psCommon.INSTANCE.getMasterLanguageString("SELECTDIRECTORY");
                break;
            case SelectFileToRead:
                contentID=R.layout.componentsselectdirectoryandfiletoopen_fpos;
                title=psCommon.INSTANCE.getMasterLanguageString("FILENAME1");
                break;
            // Reached by SelectFileToWrite and any other kind, which all get the combined
            // directory-and-file layout.
            default:
                contentID=R.layout.componentsselectdirectoryandfile_fpos;
                title=psCommon.INSTANCE.getMasterLanguageString("SELECTDIRECTORYANDFILE");
                break;
        }
        // The Aceptar and Cerrar strings are looked up through getMasterLanguageString for the
        // button labels; the handler below chooses the boolean returned to ContentBox for each
        // result.
        this.contentBox = new ContentBox(
                title,
                contentID,
                context,
                ContentBox.ContentBoxKind.Regular,
                psCommon.INSTANCE.getMasterLanguageString("Aceptar"),
                psCommon.INSTANCE.getMasterLanguageString("Cerrar"),
                "*HIDE*",
                new ContentBox.OnDialogResult() {
                    @Override
                    public boolean onResult(View v, ContentBox.DialogResult result) {
                        // Ok results are validated per kind. The callback is posted and true
                        // returned only when the required fields are non-empty; otherwise false is
                        // returned and no callback fires.
                        if (result== ContentBox.DialogResult.Ok) {
                            switch (getDialogKind()) {
                                case SelectDirectory:
                                    // Reads from the view handed to the handler rather than from
                                    // directoryEdit, so the value is the text at the moment of the
                                    // result.
                                    final String directoryPath = ((TextView) v.findViewById(R.id.edDirectorio)).getText().toString();
                                    if (pBasics.isNotNullAndEmpty(directoryPath)) {
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (callback!=null)
                                                    callback.completed(true,directoryPath,null);
                                            }
                                        });
                                        return true;
                                    } else {
                                        return false;
                                    }
                                case SelectFileToRead:
                                case SelectFileToWrite:
                                    final String directoryPath2 = ((TextView) v.findViewById(R.id.edDirectorio)).getText().toString();
                                    final String fileName = ((TextView) v.findViewById(R.id.edFile)).getText().toString();
                                    // Both fields are required; for example, a filled directory
                                    // with an empty file name returns false and posts nothing.
                                    if (pBasics.isNotNullAndEmpty(directoryPath2) && (pBasics.isNotNullAndEmpty(fileName))) {
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (callback!=null)
                                                    callback.completed(true,directoryPath2,fileName);
                                            }
                                        });
                                        return true;
                                    } else {
                                        return false;
                                    }
                                // An Ok result for any kind other than the three handled ones
                                // returns false and never reaches the callback.
                                default:
                                    return false;
                            }
                        }
                        // Every non-Ok result posts a cancelled completion with null path and file
                        // name and returns true.
                        new Handler(Looper.getMainLooper()).post(() -> {
                            if (callback!=null)
                                callback.completed(false,null,null);
                        });
                        return true;
                    }
                });
        this.contentBox.setColor(psCommon.currentPragma.getContentBoxColor());
        this.contentBox.setCleanHeader(false);
        this.contentBox.setRemoveBodyPadding(false);
        this.contentBox.setRemoveHeaderPadding(false);
        this.contentBox.setSize(ContentBox.ContentBoxSize.AutoSize);
        // RunNoModal displays the box; the lookups below then search its dialog for the browse
        // button and edit fields.
        AppCompatDialog contentBoxDialog = this.contentBox.RunNoModal().getAlertDialog();
        if (contentBoxDialog.findViewById(R.id.btDirectorio) != null) {
            // The handler reads the directory field at click time, so the listener receives
            // whatever path is typed at that moment.
            this.contentBox.getAlertDialog().findViewById(R.id.btDirectorio).setOnClickListener(new DebounceClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BrowseClick(((TextView) contentBox.getAlertDialog().findViewById(R.id.edDirectorio)).getText().toString());
                }
            }));
        }
        ImageButton button = (ImageButton)contentBoxDialog.findViewById(R.id.btDirectorio);
        if (button!=null) {
            // Only the four listed colours replace the button background; any other dominant
            // colour keeps the layout's own background.
            switch (psCommon.currentPragma.colorDominant) {
                case red:
                    button.setBackgroundResource(R.drawable.button_botonera_drawable_red);
                    break;
                case orange:
                    button.setBackgroundResource(R.drawable.button_botonera_drawable_orange);
                    break;
                case green:
                    button.setBackgroundResource(R.drawable.button_botonera_drawable_green);
                    break;
                case blue:
                    button.setBackgroundResource(R.drawable.button_botonera_drawable_blue);
                    break;
            }
        }

        // Binding runs after RunNoModal, when the layout's views can be found in the dialog; kinds
        // not listed here leave both references unchanged.
        switch (getDialogKind()) {
            case SelectDirectory:
                this.directoryEdit = (EditText) this.contentBox.getAlertDialog().findViewById(R.id.edDirectorio);
                this.fileNameEdit = null;
                break;
            case SelectFileToRead:
            case SelectFileToWrite:
                this.directoryEdit = (EditText) this.contentBox.getAlertDialog().findViewById(R.id.edDirectorio);
                this.fileNameEdit = (EditText) this.contentBox.getAlertDialog().findViewById(R.id.edFile);
                break;
        }
    }

    /**
     * isOk is true only after a validated Ok: directoryPath is then non-empty, and fileName is
     * non-empty for the file kinds or null for SelectDirectory. On cancel both are null.
     */
    public interface IFileSelectorCallback {
        void completed(boolean isOk,String directoryPath,String fileName);
    }

    /**
     * Only stores the context; the dialog kind has to be set separately before show.
     */
    public fposFileSelector(Context context2) {
        this.context = context2;
    }
}
