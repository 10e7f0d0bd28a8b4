/*
 * Browses the device's folders so the user can pick a file or, when asked, a folder, and returns
 * the choice to the caller in a result intent with "Path", "File" and "InfoExtra" extras. onCreate
 * finds the views and wires the toolbar buttons and list, then listDirectory builds entries and
 * entryPaths for one folder, sets the list adapter and records currentPath, which the click,
 * paste, rename, delete, new-folder and save handlers read. A long press opens a menu whose copy
 * or cut puts the item in clipboardFile with copyMode or cutMode set, and the paste button later
 * hands it to FileExplorer.pasteFile. Rename, delete, new folder and paste report their outcome
 * through the shared dialogBuilder, close that dialog after a delay with dismissDialogLater and
 * relist currentPath. Back climbs one folder at a time and, at the top, needs a second press to
 * close the screen.
 */
package com.selvorix.base.components.fileexplorer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.R;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.pos.themes.api.cInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Started for a result; the caller may pass "CurrentPath", "SelectFolderToSave" and "InfoExtra"
 * extras, all read in onCreate.
 */
public class FileExplorerActivity extends AppCompatActivity {

	/**
	 * Reused by rename, delete, new folder and paste to show their outcome; each sets a fresh
	 * title and message before create(). It stays null until initDialogBuilder runs in onCreate,
	 * so those result dialogs depend on that call.
	 */
	public AlertDialog.Builder dialogBuilder = null;

	/**
	 * Caller's "InfoExtra" value, echoed back unchanged in every RESULT_OK intent; it is null when
	 * the caller did not pass it.
	 */
	public String infoExtra;
	/**
	 * Time of the back press that armed exitPending, compared against the next press in onKeyDown.
	 */
	public Calendar lastBackPress;
	public boolean exitPending;
	public TextView locationText;
	public ImageButton newButton;
	public ImageButton parentButton;
	public Button pasteButton;
	public ImageButton rootButton;
	public Button saveButton;
    public ListView fileListView;
	/**
	 * entries and entryPaths are parallel: index i in both names the same row, in the order the
	 * list shows. The click listener reads entryPaths by row position, so the two must always be
	 * rebuilt together.
	 */
	public ArrayList<File> entries = null;
	public ArrayList<String> entryPaths = null;
	/**
	 * Set as a pair by copyToClipboard or cutToClipboard so only one is true, and both cleared
	 * after a paste attempt.
	 */
	public boolean copyMode = false, cutMode = false;
	public Context context = this;

    /**
     * Milliseconds a result dialog stays up before dismissDialogLater closes it.
     */
    public int dismissDelayMs = 2200;

	/**
	 * Item waiting to be pasted; while null the paste button's click does nothing.
	 */
	public File clipboardFile = null;

    /**
     * rootPath is where the root button goes and is switched to "/mnt" when a folder cannot be
     * read; currentPath is the folder shown now.
     */
    public String rootPath = "/sdcard";
	public String currentPath = "/sdcard";

    /**
     * Taken from the "SelectFolderToSave" extra; when false the save button is hidden and only
     * picking a file can return a result.
     */
    public boolean selectFolderToSave = false;
    public ActionBar actionBar = null;

	/**
	 * Looks up the tapped row in entryPaths by position. A readable folder is listed in place, an
	 * unreadable one only shows a notice whose OK does nothing, and a file ends the screen with
	 * RESULT_OK.
	 */
	public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final File file = new File((String) getEntryPaths().get(position));
            if(file.isDirectory()) {
                if (file.canRead()) listDirectory(entryPaths.get(position));
                else {
                    new AlertDialog.Builder(context, R.style.DialogForPopup)
                            .setIcon(R.drawable.logo_file_explorer)
                            .setTitle("[" + file.getName() + "]. " + cComponentsCommon.INSTANCE.getMasterLanguageString("FE_UNREADABLE_FOLDER"))
                            .setPositiveButton(cComponentsCommon.INSTANCE.getMasterLanguageString("Aceptar"), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
                }
            }
            else {
                // Path gets a trailing slash unless it already ends in one: for "/sdcard/Download"
                // the last slash is at 7 of length 16, so "/" is appended; for "/" the slash is at
                // 0, equal to length minus one, so it stays "/".
                Intent resultado = new Intent();
                String spath = currentPath;
                int i = spath.lastIndexOf("/") ;
                if (i<spath.length()-1) spath += "/";
                resultado.putExtra("Path",spath);
                resultado.putExtra("File",file.getName());
                resultado.putExtra("InfoExtra",infoExtra);
                setResult(Activity.RESULT_OK,resultado);
                finish();
            }
        }

    };

    /**
     * Always TRUE, so the check in SetActionBar always passes.
     */
    public static Boolean IsHoneycomb() { return Boolean.TRUE; }
    public Context getContext() { return this.context; }

	private String getCurrentPath() {
		return currentPath;
	}

	private AlertDialog.Builder getDialogBuilder() {
		return dialogBuilder;
	}

	private Button getPasteButton() {
		return pasteButton;
	}

	/**
	 * Raw list type, which is why the click listener casts each item to String.
	 */
	private ArrayList getEntryPaths() {
		return entryPaths;
	}
	private String getRootPath() { return rootPath; }

	private File getClipboardFile() {
		return clipboardFile;
	}

	private void setClipboardFile(File clipboardFile) {
		this.clipboardFile = clipboardFile;
	}

	/**
	 * A path naming a file lists that file's parent instead. An unreadable folder switches
	 * rootPath to "/mnt" and lists that. If the folder cannot be listed, or anything throws, the
	 * method returns quietly and the previous listing and currentPath stay as they were.
	 */
	public final void listDirectory(String path) {
        try {
            File searchFile = new File(path);
            // For example "/sdcard/notes.txt" becomes "/sdcard".
            if (!searchFile.isDirectory()) path = searchFile.getParent();
            final File currentDir = new File(path);

            if (!currentDir.canRead()) {
                this.rootPath = "/mnt";
                listDirectory(this.rootPath);
                return;
            }

            ArrayList<File> files = new ArrayList<File>();
            ArrayList<String> filesPaths = new ArrayList<String>();

            File[] dirs = currentDir.listFiles();

            // Shared state is only replaced after this check, so a failed listing leaves the list,
            // location text and currentPath unchanged.
            if (dirs == null) return;
			this.entryPaths = new ArrayList<String>();
			this.entries = new ArrayList<File>();
			this.locationText.setText(cComponentsCommon.INSTANCE.getMasterLanguageString("FE_LOCATION") + " " + path);
			this.currentPath = path;
			// Sorting by name ignoring case puts "apple" before "Banana"; since it runs before
			// folders and files are split, both groups keep this order.
			Arrays.sort(dirs, new Comparator<File>() {
				public int compare(File file1,
						File file2) {
					String name1 = file1.getName();
					String name2 = file2.getName();
					return name1.compareToIgnoreCase(name2);
				}
			});
			// Listeners are rebound on each listing; the parent button captures this listing's
			// currentDir, so it always climbs from the folder now shown.
			this.rootButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					FileExplorerActivity.this.listDirectory(getRootPath());
				}
			});
			this.parentButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					FileExplorerActivity.this.openDirectory(currentDir.getParent());
				}
			});
			// "/" has no parent, so the up button is hidden there and shown everywhere else.
			if (path.equals("/"))
				this.parentButton.setVisibility(View.GONE);
			else {
                this.parentButton.setVisibility(View.VISIBLE);


            }

			// Folders first, then files, both in name order
			for (int i=0;i<dirs.length;i++) {
				// Hidden entries, such as names starting with a dot on the device's file system,
				// are left out of both lists.
				if (!dirs[i].isHidden()) {
					if (dirs[i].isDirectory()) {
						this.entries.add((dirs[i]));
						this.entryPaths.add((dirs[i].getPath()));
					}
					else {
						files.add(dirs[i]);
						filesPaths.add(dirs[i].getPath());
					}
				}
			}


			// Files are appended only after every folder, so folders come first in entries.
			for (File file : files) {
				this.entries.add(file);
			}

			// filesPaths holds each file's path at the same index as files, so the indexOf lookup
			// recovers the matching path and entryPaths stays aligned with entries.
			for (File file : files) {
				this.entryPaths.add(filesPaths.get(files.indexOf(file)));
			}

			// The context menu handlers cast this adapter's items to File by row position, so it
			// must be built on entries.
			ListAdapter fileList = new FileAdapter(this, R.layout.file_explorer_row, this.entries);
			this.fileListView.setAdapter(fileList);
		} catch (Exception localException) {
			return;
		}

	}

	private void openDirectory(String path) {
		listDirectory(path);
	}


	/**
	 * Asks for a new name in a text field prefilled with the current one, caret at the end, and on
	 * OK renames through FileExplorer inside currentPath.
	 */
	public final void showRenameDialog(final File file) {

		AlertDialog.Builder alert = new AlertDialog.Builder(this.context, R.style.DialogForPopup);

		final EditText input = new EditText(this.context);

		if (file.isFile()) {
			int nameEnd = file.getName().lastIndexOf("");
			String name;
			if (nameEnd == -1) name = file.getName();
			else name = file.getName().substring(0, nameEnd);
			input.setText(name);
			input.setSelection(name.length());
		}
		else {
			input.setText(file.getName());
			input.setSelection(input.getText().length());
		}

		alert.setView(input);

		if (file.isDirectory()) {
			alert.setTitle(cComponentsCommon.INSTANCE.getMasterLanguageString("FE_RENAME_DIR")).setMessage(cComponentsCommon.INSTANCE.getMasterLanguageString("FE_RENAME_DIR_ENTERNAME") + " " + file.getName());
		} else {
			alert.setTitle(cComponentsCommon.INSTANCE.getMasterLanguageString("FE_RENAME_FILE")).setMessage(cComponentsCommon.INSTANCE.getMasterLanguageString("FE_RENAME_FILE_ENTERNAME") + " " + file.getName());
		}

		// The result dialog shows "old -> new" and the folder is relisted whether or not the
		// rename worked.
		alert.setPositiveButton(cComponentsCommon.INSTANCE.getMasterLanguageString("Aceptar"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				FileExplorer fEx = new FileExplorer();
				// Read before the rename, because afterwards the old path may no longer exist and
				// would no longer report as a directory.
				boolean isDirectory = file.isDirectory();
				String newName;
				if (file.isFile()) {
					int nameEnd = file.getName().lastIndexOf("");
					if (nameEnd == -1) newName = input.getText().toString().trim();
					else {
						String fileExtension = file.getName().substring(nameEnd);
						newName = input.getText().toString().trim() + fileExtension;
					}
				}
				else {
					newName = input.getText().toString().trim();
				}
				if (fEx.renameFile(file, FileExplorerActivity.this.getCurrentPath(), newName)) {
					if (isDirectory) {
						FileExplorerActivity.this.dialogBuilder.setTitle(cComponentsCommon.INSTANCE.getMasterLanguageString("FE_DIR_RENAMED_OK")).setMessage(file.getName() + " -> " + newName);
					} else {
						FileExplorerActivity.this.dialogBuilder.setTitle(cComponentsCommon.INSTANCE.getMasterLanguageString("FE_FILE_RENAMED_OK")).setMessage(file.getName() + " -> " + newName);
					}
				} else if (isDirectory) {
					FileExplorerActivity.this.dialogBuilder.setTitle(cComponentsCommon.INSTANCE.getMasterLanguageString("FE_DIR_RENAMED_KO")).setMessage(file.getName() + " -> " + newName);
				} else {
					FileExplorerActivity.this.dialogBuilder.setTitle(cComponentsCommon.INSTANCE.getMasterLanguageString("FE_FILE_RENAMED_KO")).setMessage(file.getName() + " -> " + newName);
				}
				// The result dialog closes by itself after dismissDelayMs; the relist then shows
				// the new name.
				AlertDialog dialog2 = FileExplorerActivity.this.dialogBuilder.create();
				dialog2.show();


				FileExplorerActivity.this.dismissDialogLater(dialog2);
				FileExplorerActivity.this.listDirectory(FileExplorerActivity.this.currentPath);
			}
		});
		alert.setNegativeButton(cComponentsCommon.INSTANCE.getMasterLanguageString("Cancelar"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		alert.show();
	}

	public final void shareFile(File file) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		Uri uri = Uri.parse("file://" + file.getAbsolutePath());
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		intent.putExtra(Intent.EXTRA_SUBJECT, this.context.getResources().getString(R.string.mail_subject));
		intent.putExtra(Intent.EXTRA_TEXT, "\n\n\n\n" + this.context.getResources().getString(R.string.mail_body));
		startActivity(Intent.createChooser(intent, this.context.getResources().getString(R.string.send_file)));
	}

    /**
     * The save button, shown only in folder-selection mode, asks for confirmation through
     * pQuestion; only an OK result finishes with RESULT_OK, currentPath with a trailing slash as
     * "Path", and an empty "File".
     */
    public final void setupSaveButton()
    {
        this.saveButton.setOnClickListener(new View.OnClickListener() {
                                              public void onClick(View v) {

                                                  new pQuestion (cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),cComponentsCommon.INSTANCE.getMasterLanguageString("DESEASELECCIONARESTACARPETA"),FileExplorerActivity.this).setOnDialogResult(new com.selvorix.base.common.pQuestion.OnDialogResult() {
                                                      @Override
                                                      public void onResult(Object sender, com.selvorix.base.common.pQuestion.DialogResult result) {
                                                          if (result== com.selvorix.base.common.pQuestion.DialogResult.OK) {
                                                              Intent resultado = new Intent();
                                                              String spath = currentPath;
                                                              int i = spath.lastIndexOf("/") ;
                                                              if (i<spath.length()-1) spath += "/";
                                                              resultado.putExtra("Path",spath);
                                                              resultado.putExtra("File","");
                                                              resultado.putExtra("InfoExtra",infoExtra);
                                                              setResult(Activity.RESULT_OK,resultado);
                                                              finish();
                                                          }
                                                      }
                                                  }).RunNoModal();
                                              }
                                          }
        );
    }

	/**
	 * Must run before any rename, delete, new-folder or paste result dialog, since those use
	 * dialogBuilder without checking it; cancelable so the user can close one before the timer
	 * does.
	 */
	public final void initDialogBuilder() {
		this.dialogBuilder = new AlertDialog.Builder(this, R.style.DialogForPopup);
		this.dialogBuilder.setCancelable(true);
	}

	/**
	 * Asks for a folder name and creates it in currentPath through FileExplorer; a name that is
	 * empty after trimming closes the prompt with no dialog and no relist.
	 */
	public final void setupNewFolderButton() {

		this.newButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AlertDialog.Builder alert = new AlertDialog.Builder(FileExplorerActivity.this.getContext(), R.style.DialogForPopup);
				final EditText input = new EditText(FileExplorerActivity.this.context);
				alert.setView(input).setTitle(cComponentsCommon.INSTANCE.getMasterLanguageString("FE_NEW_FOLDER")).setMessage(cComponentsCommon.INSTANCE.getMasterLanguageString("FE_NEW_FOLDER_NAME"));
				alert.setPositiveButton(cComponentsCommon.INSTANCE.getMasterLanguageString("Aceptar"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						String folderName = input.getText().toString().trim();
						if (!folderName.equals("")) {
							FileExplorer fEx = new FileExplorer();
							if (fEx.newFolder(FileExplorerActivity.this.getCurrentPath(), folderName)) {
								FileExplorerActivity.this.dialogBuilder.setTitle(cComponentsCommon.INSTANCE.getMasterLanguageString("FE_NEW_DIR_OK")).setMessage(folderName + " " + cComponentsCommon.INSTANCE.getMasterLanguageString("FE_NEW_DIR_IN") + " " + FileExplorerActivity.this.currentPath);
							} else {
								FileExplorerActivity.this.dialogBuilder.setTitle(cComponentsCommon.INSTANCE.getMasterLanguageString("FE_NEW_DIR_KO")).setMessage(folderName + " " + cComponentsCommon.INSTANCE.getMasterLanguageString("FE_NEW_DIR_IN") + " " + FileExplorerActivity.this.currentPath);
							}
							AlertDialog dialog2 = FileExplorerActivity.this.dialogBuilder.create();
							dialog2.show();
							FileExplorerActivity.this.dismissDialogLater(dialog2);
							FileExplorerActivity.this.listDirectory(FileExplorerActivity.this.currentPath);
						}
					}
				});
				alert.setNegativeButton(cComponentsCommon.INSTANCE.getMasterLanguageString("Cancelar"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});
				alert.show();
			}
		});
	}

	/**
	 * On click, asks to confirm copying or moving clipboardFile into currentPath; with nothing in
	 * the clipboard the click does nothing.
	 */
	public final void setupPasteButton() {
		this.pasteButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AlertDialog.Builder alert = new AlertDialog.Builder(FileExplorerActivity.this.getContext(), R.style.DialogForPopup);
				if (FileExplorerActivity.this.clipboardFile != null) {
					String mPath;
					// Builds the destination shown to the user without a double slash: at "/" a
					// file "a.txt" gives "/a.txt", while at "/sdcard" it gives "/sdcard/a.txt".
					if (FileExplorerActivity.this.currentPath.equals("/")) {
						mPath = FileExplorerActivity.this.currentPath + FileExplorerActivity.this.clipboardFile.getName();
					} else {
						mPath = FileExplorerActivity.this.currentPath + "/" + FileExplorerActivity.this.clipboardFile.getName();
					}
					if (FileExplorerActivity.this.clipboardFile.isDirectory()) {
						if (FileExplorerActivity.this.copyMode) {
							alert.setTitle(cComponentsCommon.INSTANCE.getMasterLanguageString("FE_COPY_DIR")).setMessage(FileExplorerActivity.this.clipboardFile.getAbsolutePath() + " -> " + mPath);
						} else if (FileExplorerActivity.this.cutMode) {
							alert.setTitle(cComponentsCommon.INSTANCE.getMasterLanguageString("FE_CUT_DIR")).setMessage(FileExplorerActivity.this.clipboardFile.getAbsolutePath() + " -> " + mPath);
						}
					} else if (FileExplorerActivity.this.copyMode) {
						alert.setTitle(cComponentsCommon.INSTANCE.getMasterLanguageString("FE_COPY_FILE")).setMessage(FileExplorerActivity.this.clipboardFile.getAbsolutePath() + " -> " + mPath);
					} else if (FileExplorerActivity.this.cutMode) {
						alert.setTitle(cComponentsCommon.INSTANCE.getMasterLanguageString("FE_CUT_FILE")).setMessage(FileExplorerActivity.this.clipboardFile.getAbsolutePath() + " -> " + mPath);
					}
					alert.setPositiveButton(cComponentsCommon.INSTANCE.getMasterLanguageString("Aceptar"), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// pasteFile receives the target folder currentPath, not the full path
							// shown in the confirmation, along with both mode flags.
							boolean done = new FileExplorer().pasteFile(FileExplorerActivity.this.getClipboardFile(), FileExplorerActivity.this.currentPath, FileExplorerActivity.this.copyMode, FileExplorerActivity.this.cutMode);
							if (done) {
								if (FileExplorerActivity.this.clipboardFile.isDirectory()) {
									if (FileExplorerActivity.this.copyMode) {
										FileExplorerActivity.this.dialogBuilder.setTitle(cComponentsCommon.INSTANCE.getMasterLanguageString("FE_COPY_DIR_OK")).setMessage(FileExplorerActivity.this.clipboardFile.getName() + " " + cComponentsCommon.INSTANCE.getMasterLanguageString("FE_COPIED_TO") + " " + FileExplorerActivity.this.currentPath);
									} else {
										FileExplorerActivity.this.dialogBuilder.setTitle(cComponentsCommon.INSTANCE.getMasterLanguageString("FE_CUT_DIR_OK")).setMessage(FileExplorerActivity.this.clipboardFile.getName() + " " + cComponentsCommon.INSTANCE.getMasterLanguageString("FE_CUTTED_TO") + " " + FileExplorerActivity.this.currentPath);
									}
								} else if (FileExplorerActivity.this.copyMode) {
									FileExplorerActivity.this.dialogBuilder.setTitle(cComponentsCommon.INSTANCE.getMasterLanguageString("FE_COPY_FILE_OK")).setMessage(FileExplorerActivity.this.clipboardFile.getName() + " " + cComponentsCommon.INSTANCE.getMasterLanguageString("FE_COPIED_TO") + " " + FileExplorerActivity.this.currentPath);
								} else {
									FileExplorerActivity.this.dialogBuilder.setTitle(cComponentsCommon.INSTANCE.getMasterLanguageString("FE_CUT_FILE_OK")).setMessage(FileExplorerActivity.this.clipboardFile.getName() + " " + cComponentsCommon.INSTANCE.getMasterLanguageString("FE_CUTTED_TO") + " " + FileExplorerActivity.this.currentPath);
								}
							} else if (FileExplorerActivity.this.clipboardFile.isDirectory()) {
								if (FileExplorerActivity.this.copyMode) {
									FileExplorerActivity.this.dialogBuilder.setTitle(cComponentsCommon.INSTANCE.getMasterLanguageString("FE_COPY_DIR_KO")).setMessage(FileExplorerActivity.this.clipboardFile.getName() + " -> " + FileExplorerActivity.this.currentPath);
								} else {
									FileExplorerActivity.this.dialogBuilder.setTitle(cComponentsCommon.INSTANCE.getMasterLanguageString("FE_CUT_DIR_KO")).setMessage(FileExplorerActivity.this.clipboardFile.getName() + " -> " + FileExplorerActivity.this.currentPath);
								}
							} else if (FileExplorerActivity.this.copyMode) {
								FileExplorerActivity.this.dialogBuilder.setTitle(cComponentsCommon.INSTANCE.getMasterLanguageString("FE_COPY_FILE_KO")).setMessage(FileExplorerActivity.this.clipboardFile.getName() + " -> " + FileExplorerActivity.this.currentPath);
							} else {
								FileExplorerActivity.this.dialogBuilder.setTitle(cComponentsCommon.INSTANCE.getMasterLanguageString("FE_CUT_FILE_KO")).setMessage(FileExplorerActivity.this.clipboardFile.getName() + " -> " + FileExplorerActivity.this.currentPath);
							}
							// Success or failure, the clipboard and both modes are cleared and the
							// paste button hidden, so a failed paste must be copied or cut again.
							AlertDialog dialog2 = FileExplorerActivity.this.dialogBuilder.create();
							dialog2.show();
							FileExplorerActivity.this.dismissDialogLater(dialog2);
							FileExplorerActivity.this.clipboardFile = null;
							FileExplorerActivity.this.copyMode = false;
							FileExplorerActivity.this.cutMode = false;
							FileExplorerActivity.this.pasteButton.setVisibility(View.GONE);
							FileExplorerActivity.this.listDirectory(FileExplorerActivity.this.currentPath);
						}
					});
					alert.setNegativeButton(cComponentsCommon.INSTANCE.getMasterLanguageString("Cancelar"), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.cancel();
						}
					});
					alert.show();
				}
			}
		});
		// The paste button starts hidden and only copy or cut reveals it.
		this.pasteButton.setVisibility(View.GONE);
	}

	/**
	 * Each call makes its own Timer and cancels it after the single run, so no timer thread is
	 * left behind once the dialog is dismissed.
	 */
	public final void dismissDialogLater(final AlertDialog dialog) {
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				dialog.dismiss();
				timer.cancel();
			}
		}, this.dismissDelayMs);
	}

	/**
	 * Fills a dialog with the item's icon, name, type, size, modification date and permissions,
	 * all computed by one FileExplorer instance. For a folder the size text gains the folder and
	 * file counts read from the same instance on which getSize was called.
	 */
	public final void showFileProperties(final File file) {
		FileExplorer fileExp = new FileExplorer();
		String fileSize = fileExp.getSize(file);
		String type = cComponentsCommon.INSTANCE.getMasterLanguageString("FE_TIPO_FILE");
		Dialog detailsDialog = new Dialog(this.context,R.style.NewDialogWithTitle);
		detailsDialog.requestWindowFeature(7);
		detailsDialog.setContentView(R.layout.image_dialog);
		detailsDialog.getWindow().setFeatureInt(7, R.layout.title_dialog);
		detailsDialog.setTitle(R.layout.image_dialog);
		((ImageView) detailsDialog.findViewById(R.id.typeFile)).setImageResource(fileExp.getIcon(file));
		if (file.isDirectory()) {
			fileSize = fileSize + ", " + fileExp.getnumFolders() + " " + cComponentsCommon.INSTANCE.getMasterLanguageString("FE_DIRECTORIOS") + ", " + fileExp.getnumFiles() + " " + cComponentsCommon.INSTANCE.getMasterLanguageString("FE_ARCHIVOS");
			type = cComponentsCommon.INSTANCE.getMasterLanguageString("FE_TIPO_DIR");
		} else {
			type = cComponentsCommon.INSTANCE.getMasterLanguageString("FE_TIPO_FILE");
		}
		// Only images get a preview, scaled to 250 pixels wide by decodeThumbnail; for others the
		// preview view is hidden.
		if (fileExp.isImage(file)) {
			((ImageView) detailsDialog.findViewById(R.id.imagePreview)).setImageBitmap(decodeThumbnail(file));
			((ImageView) detailsDialog.findViewById(R.id.imagePreview)).setVisibility(View.VISIBLE);
		} else {
			((ImageView) detailsDialog.findViewById(R.id.imagePreview)).setVisibility(View.GONE);
		}
		((TextView) detailsDialog.findViewById(R.id.textTitle)).setText(cComponentsCommon.INSTANCE.getMasterLanguageString("FE_PROPIEDADES"));
		((TextView) detailsDialog.findViewById(R.id.textName)).setText(file.getName());
		((TextView) detailsDialog.findViewById(R.id.textType)).setText(type);
		((TextView) detailsDialog.findViewById(R.id.textSize)).setText(fileSize);
		((TextView) detailsDialog.findViewById(R.id.textModified)).setText(fileExp.getDateFull(file.lastModified()));
		((TextView) detailsDialog.findViewById(R.id.textPermissions)).setText(fileExp.getPermissions(file));
		detailsDialog.show();
		detailsDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Fetches the support action bar once and keeps it; if there is none the title is simply not
	 * set.
	 */
	@SuppressLint({"NewApi"})
	public void SetActionBar()
	{
		if (IsHoneycomb()) {
            if (actionBar==null) actionBar = getSupportActionBar();
            if (actionBar!=null) {
			    actionBar.setDisplayShowTitleEnabled(true);
                actionBar.setHomeButtonEnabled(true);
			    actionBar.setTitle(cComponentsCommon.INSTANCE.getMasterLanguageString("FE_FILEEXPLORER"));
            }
		}
	}

	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Resolves the long-pressed row to its File through the adapter and runs the chosen option;
	 * "close" only consumes the event and unknown ids go to the default handling.
	 */
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		File file = (File) fileListView.getAdapter().getItem(info.position);

		int itemId = item.getItemId();
		if (itemId == R.id.option_copy) {
			copyToClipboard(file);
			Toast.makeText(this, R.string.copied_to_clipboard, Toast.LENGTH_SHORT).show();
			return true;
		}
		if (itemId == R.id.opcion_cut) {
			cutToClipboard(file);
			Toast.makeText(this, R.string.cutted_to_clipboard, Toast.LENGTH_SHORT).show();
			return true;
		}
		if (itemId == R.id.opcion_delete) {
			confirmDelete(file);
			return true;
		}
		if (itemId == R.id.opcion_properties) {
			showFileProperties(file);
			return true;
		}
		if (itemId == R.id.opcion_rename) {
			showRenameDialog(file);
			return true;
		}
		if (itemId == R.id.opcion_send) {
			shareFile(file);
			return true;
		}
		if (itemId == R.id.opcion_close) {
			return true;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * The theme is chosen by style name before setContentView so the layout is built with it; the
	 * full-screen window flag is set either way.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        int themeId;

        if (pBasics.forceFullScreen())
            themeId = getResources().getIdentifier("FPOSMAINTHEMEFULL", "style", getPackageName());
        else
            themeId = getResources().getIdentifier("FPOSMAINTHEME", "style", getPackageName());

        setTheme(themeId);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

		this.selectFolderToSave = getIntent().getBooleanExtra("SelectFolderToSave",false);
        this.infoExtra = getIntent().getStringExtra("InfoExtra");

		setContentView(R.layout.file_explorer_main);
		Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbarExplorer);
		// The toolbar is installed as the support action bar before SetActionBar, so
		// getSupportActionBar returns it.
		setSupportActionBar(myToolbar);
        SetActionBar();
        myToolbar.setBackgroundColor(cInterface.getColorElement(psCommon.currentPragma.pragmaKind,"actionbarbackgroundcolor",""));
		LinearLayout buttonLayout = (LinearLayout) findViewById(R.id.toolbar_layout);
		
		// Views are looked up before the setup calls below, which attach listeners to them.
		this.newButton = ((ImageButton) findViewById(R.id.new_button));
		this.parentButton = ((ImageButton) findViewById(R.id.parent_button));
		this.pasteButton = ((Button) findViewById(R.id.paste_button));
		this.rootButton = ((ImageButton) findViewById(R.id.root_button));
		this.saveButton = (Button) findViewById(R.id.save_button);
		this.pasteButton.setText(cComponentsCommon.INSTANCE.getMasterLanguageString("FE_PASTE"));
		this.saveButton.setText(cComponentsCommon.INSTANCE.getMasterLanguageString("FE_EXPORT"));

        if (!selectFolderToSave) this.saveButton.setVisibility(View.GONE);
		
		
		this.fileListView = ((ListView) findViewById(R.id.listView_files));
        fileListView.setOnItemClickListener(itemClickListener);
        // Enables the long-press menu built in onCreateContextMenu.
        registerForContextMenu(this.fileListView);
		
		this.locationText = ((TextView) findViewById(R.id.location));

        setupNewFolderButton();
		setupPasteButton();
        setupSaveButton();
		initDialogBuilder();
		
		String startPath = getIntent().getStringExtra("CurrentPath");

        // Starts at the caller's "CurrentPath" if given, else at rootPath; a file path lists the
        // file's folder.
        if (pBasics.isNotNullAndEmpty(startPath))
            listDirectory(startPath);
        else
		    listDirectory(rootPath);
	}

	/**
	 * The menu header is the selected item's text, and every option title is replaced with a
	 * language string.
	 */
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		MenuInflater menuInflater = getMenuInflater();
		if (view.getId() == R.id.listView_files) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			ListAdapter listAdapter = this.fileListView.getAdapter();
			Object selectedObject = listAdapter.getItem(info.position);
			menu.setHeaderTitle(selectedObject.toString());
			menuInflater.inflate(R.menu.file_explorer_options, menu);
			menu.findItem(R.id.opcion_properties).setTitle(cComponentsCommon.INSTANCE.getMasterLanguageString("FE_OPTION_PROPERTIES"));
			menu.findItem(R.id.option_copy).setTitle(cComponentsCommon.INSTANCE.getMasterLanguageString("FE_OPTION_COPY"));
			menu.findItem(R.id.opcion_cut).setTitle(cComponentsCommon.INSTANCE.getMasterLanguageString("FE_OPTION_CUT"));
			menu.findItem(R.id.opcion_delete).setTitle(cComponentsCommon.INSTANCE.getMasterLanguageString("FE_OPTION_DELETE"));
			menu.findItem(R.id.opcion_rename).setTitle(cComponentsCommon.INSTANCE.getMasterLanguageString("FE_OPTION_RENAME"));
			menu.findItem(R.id.opcion_send).setTitle(cComponentsCommon.INSTANCE.getMasterLanguageString("FE_OPTION_SEND"));
			menu.findItem(R.id.opcion_close).setTitle(cComponentsCommon.INSTANCE.getMasterLanguageString("FE_OPTION_CLOSE"));
		}
	}

	// Back goes up one folder; at the top, a second press within 5 seconds closes the explorer
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key other than back returns false so it gets the default handling.
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			String path = getCurrentPath();
			// Outside "/" and "/mnt" (any case), back lists the parent, for example "/sdcard" goes
			// to "/".
			if ((!path.equals("/")) && (!path.equalsIgnoreCase("/mnt"))) {
				listDirectory(new File(this.currentPath).getParent());
			} else if (!this.exitPending) {
				this.exitPending = true;
				this.lastBackPress = Calendar.getInstance();
				Toast.makeText(this, cComponentsCommon.INSTANCE.getMasterLanguageString("VUELVAAPULSARSALIR"), Toast.LENGTH_SHORT).show();
			} else if ((Calendar.getInstance().getTime().getTime() - this.lastBackPress.getTime().getTime()) <= 5000){
				Intent resultado = new Intent();
				resultado.putExtra("Path","");
				resultado.putExtra("InfoExtra","");
				setResult(Activity.RESULT_CANCELED,resultado);
				finish();
            } else {
				this.exitPending = true;
				this.lastBackPress = Calendar.getInstance();
				Toast.makeText(this, cComponentsCommon.INSTANCE.getMasterLanguageString("VUELVAAPULSARSALIR"), Toast.LENGTH_SHORT).show();
			}
		} else {
			handled = false;
		}
		return handled;
	}

	/**
	 * Nothing is copied yet; this only records the item and mode and shows the paste button.
	 */
	public final void copyToClipboard(File file) {
		setClipboardFile(file);
		copyMode = true;
		cutMode = false;
		getPasteButton().setVisibility(View.VISIBLE);
	}


	/**
	 * The item stays where it is until a paste moves it.
	 */
	public final void cutToClipboard(File file) {
		setClipboardFile(file);
		cutMode = true;
		copyMode = false;
		getPasteButton().setVisibility(View.VISIBLE);
	}

	/**
	 * Not cancelable, so only the two buttons close the confirmation.
	 */
	public final void confirmDelete(final File file) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.DialogForPopup);
		if (file.isDirectory()) {
			alert.setTitle(cComponentsCommon.INSTANCE.getMasterLanguageString("FE_DELETE_FOLDER"));
		} else {
			alert.setTitle(cComponentsCommon.INSTANCE.getMasterLanguageString("FE_DELETE_FILE"));
		}
		alert.setMessage(file.getName()).setCancelable(false);
		alert.setPositiveButton(cComponentsCommon.INSTANCE.getMasterLanguageString("Aceptar"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				FileExplorer fEx = new FileExplorer();
				// Read before deleting, because a removed path no longer reports as a directory.
				boolean isDirectory = file.isDirectory();
				if (fEx.deleteFile(file.getAbsolutePath())) {
					if (isDirectory) {
						FileExplorerActivity.this.getDialogBuilder().setTitle(cComponentsCommon.INSTANCE.getMasterLanguageString("FE_DIR_DELETED_OK")).setMessage(file.getName());
					} else {
						FileExplorerActivity.this.getDialogBuilder().setTitle(cComponentsCommon.INSTANCE.getMasterLanguageString("FE_FILE_DELETED_OK")).setMessage(file.getName());
					}
				} else if (isDirectory) {
					FileExplorerActivity.this.getDialogBuilder().setTitle(cComponentsCommon.INSTANCE.getMasterLanguageString("FE_DIR_DELETED_KO")).setMessage(file.getName());
				} else {
					FileExplorerActivity.this.getDialogBuilder().setTitle(cComponentsCommon.INSTANCE.getMasterLanguageString("FE_FILE_DELETED_KO")).setMessage(file.getName());
				}
				AlertDialog dialog2 = FileExplorerActivity.this.getDialogBuilder().create();
				dialog2.show();
				FileExplorerActivity.this.dismissDialogLater(dialog2);
				// Relisting drops the deleted item from the list.
				FileExplorerActivity.this.listDirectory(FileExplorerActivity.this.currentPath);
			}
		});
		alert.setNegativeButton(cComponentsCommon.INSTANCE.getMasterLanguageString("Cancelar"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		AlertDialog dialog = alert.create();
		dialog.show();
	}

	/**
	 * First decodes only the bounds to learn the original size, then reads the whole file into a
	 * byte array of its length and decodes that. The result is scaled to 250 wide with the same
	 * aspect ratio, so a 1000 by 750 image gives a scale of 0.25 and a height of 187.5, rounded to
	 * 188.
	 */
	public final Bitmap decodeThumbnail(File file) {
		FileInputStream is;
		int imageLength = (int) file.length();
		byte[] bytes = new byte[imageLength];
		BitmapFactory.Options decodeOnlyOptions = new BitmapFactory.Options();
		decodeOnlyOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), decodeOnlyOptions);
		try {
			is = new FileInputStream(file);
			is.read(bytes);
			is.close();
		} catch (FileNotFoundException e2) {
			e2.printStackTrace();
		} catch (IOException e2) {
			e2.printStackTrace();
		}
		BitmapFactory.Options optionz = new BitmapFactory.Options();
		optionz.inDither = false;
		optionz.inPurgeable = true;
		optionz.inInputShareable = true;
		// A 32768-byte scratch buffer for the decoder.
		optionz.inTempStorage = new byte[32768];
		Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, imageLength, optionz);
		int reqWidth = 250;
		float decodeOnlyScale = ((float) reqWidth) / decodeOnlyOptions.outWidth;
		// From here reqWidth holds the scaled height.
		reqWidth = Math.round(decodeOnlyScale * decodeOnlyOptions.outHeight);
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, 250, reqWidth, false);
		// The full-size bitmap is freed once scaled, and only the scaled copy is kept; an image
		// already 250 wide comes back as the same bitmap and is kept.
		if (scaled != bitmap) bitmap.recycle();
		return scaled;
	}
}
