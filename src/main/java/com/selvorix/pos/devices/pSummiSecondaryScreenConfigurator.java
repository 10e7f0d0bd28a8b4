/*
 * An Android activity where the user sets how a secondary customer screen behaves: they step
 * through its display modes, pick image, video or slideshow sources and push them to the device.
 * The MODEL intent extra selects the screen variant. The variant decides the layout setup, the
 * monitor size given to the vfdDevice, and whether a ticket header can be edited. showMode
 * rebuilds a per-mode parameter panel and fills it from the device's extended params, and
 * buildExtendedParams reads that panel back. Save and test both run sendCurrentMode, which uploads
 * files asynchronously and reports the returned ids on the main thread. Save then stores the
 * params as JSON, while test only passes them to a self-check, and a static lock guards the one
 * busy dialog these flows share.
 */
package com.selvorix.pos.devices;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pLogger;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.forms.inoutBusy;
import com.selvorix.base.components.fpActionBar;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.devices.sunmi.vfdDevice;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cGenericActivity;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.selvorix.pos.themes.api.cInterface;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

/**
 * Extends cGenericActivity. From it, this class uses the file selector, the action bar fields
 * (layoutActionsPDA, ActivityMenu, DrawerMenu), header mounting, TAG and the help fields.
 */
public class pSummiSecondaryScreenConfigurator extends cGenericActivity {

	/**
	 * Screen variant chosen in onCreate from the MODEL extra. Unknown never gets a content view,
	 * and for it the back key and the continue action do nothing.
	 */
	public enum ScreenModel {
		SunmiT1_7inches,
		SunmiT1_14inches,
		Unknown
	}
	/**
	 * Cap used when collecting slideshow files. The size check runs before each add, so a list can
	 * reach maxImages + 1 entries: with 12, the thirteenth file is still added because the size is
	 * 12 at that moment.
	 */
	public static int maxImages=12;
	public ScreenModel screenModel;
	/**
	 * Static, so every instance of this activity shares it; each read or write of busyDialog in
	 * the save and self-check flows is wrapped in it.
	 */
	public static final Object lock = new Object();
	public Context context;
	public RelativeLayout rootLayout;
	public TextView counterView;
	public TextView captionText;
	public TextView textView;
	public ImageView modeImageView;
	/**
	 * Read once when the screen view is built; onConfigurationChanged does not update it.
	 */
	public int orientation;
	/**
	 * Created in initDevice, which runs before the first showMode. Every method that reads the
	 * allowed modes or the extended params depends on it being set.
	 */
	public vfdDevice device;
	public fpActionBar pdaActionBar = null;
	/**
	 * modeIndex is the position in device.GetAllowedModes() shown now. savedModeIndex is the
	 * position that matches the mode stored in the device params, and it stays 0 if nothing
	 * matches.
	 */
	public int savedModeIndex,modeIndex = 0;
	public int unusedCounter = 0;

	/**
	 * File.listFiles returns null when the path is not a directory or cannot be read, so this
	 * turns that case into an empty array the for-each loops can walk.
	 */
	private static File[] listedOrEmpty(File[] listed) {
		return listed != null ? listed : new File[0];
	}

	/**
	 * All entries go to the system log under the VFDDEVICE tag.
	 */
	private void log(String message) {
		pLogger.AddSimpleEntry(pLogger.EntryKind.System, "VFDDEVICE", message);
	}
    /**
     * Only the two known variants build a layout. The action bar is still set up for Unknown, on
     * whatever content view the activity has then.
     */
    private void setScreenView() {
        switch (screenModel) {
            case SunmiT1_7inches:
            case SunmiT1_14inches:
				SunmiT1_SetScreenView();
				break;

        }

        // Establecemos las acciones por default.
        SetSecondaryScreenActions();
    }
    /**
     * Returns a second source only for the full-screen image, video and slide modes, and only when
     * the "half" ticket option is checked. For any other mode, other option or an empty field it
     * returns null, so sendCurrentMode skips the second upload.
     */
    public final String getAlternateImagePath() {
		// Round-trips the allowed mode through its stored value and back, so the switch sees the
		// same mode enum that buildExtendedParams stores.
		switch (device.GetModeForValue(device.GetValueForMode(device.GetAllowedModes()[modeIndex]))) {
			case singleimagefullscreen:
			case videofullscreen:
			case slidefullscreen:
				RadioGroup show = findViewById(R.id.vfd_radiogroup_showticket);
				if (show.getCheckedRadioButtonId()!=R.id.vfd_showticket_half) return null;
				String alternate = ((TextView) findViewById(R.id.vfd_filename_alternate)).getText().toString();
				if (pBasics.isNotNullAndEmpty(alternate))
					return alternate;
				else
					return null;
		}
		return null;

	}

	/**
	 * Used as the precondition for sending: text-only modes pass without a file, and every other
	 * mode needs a non-empty main file or folder field.
	 */
	public final boolean hasImagePath() {
		switch (device.GetModeForValue(device.GetValueForMode(device.GetAllowedModes()[modeIndex]))) {
			case customtextfullscreen:
			case simpletextfullscreen:
				return true;
		}
		String imagePath = ((TextView) findViewById(R.id.vfd_filename)).getText().toString();
		if (pBasics.isNotNullAndEmpty(imagePath)) return true;
		return false;
	}

    /**
     * Asks before leaving. On OK the device is told to reload from storage before the activity
     * finishes, so edits made on this screen are not kept on it.
     */
    public final void confirmExit() {
        pQuestion question = new pQuestion(cCommon.getLanguageString(R.string.Informacion), cCommon.getLanguageString(R.string.Desea_salir_sin_guardar_los_cambios_), context);
        question.setOnDialogResult(new pQuestion.OnDialogResult() {
            @Override
            public void onResult(Object o, pQuestion.DialogResult dialogResult) {
                if (dialogResult == pQuestion.DialogResult.OK) {
                    // The result callback is not assumed to run on the UI thread, so finishing is
                    // posted to the main looper.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            device.reloadFromDB();
                            finish();
                        }
                    });
                }
            }
        });
        question.RunNoModal();
    }

    /**
     * The single busy dialog shown while files upload. It is set back to null after each destroy
     * so the next flow can show a new one.
     */
    public inoutBusy busyDialog = null;


	/**
	 * Save flow: confirm, show busy, check that a source is filled, upload through
	 * sendCurrentMode, then store the params with the ids the device returned. The activity closes
	 * only after the success message is dismissed; on failure it stays open with an error.
	 */
	public final void confirmSave() {
        pQuestion question = new pQuestion(cCommon.getLanguageString(R.string.Informacion), cCommon.getLanguageString(R.string.Desea_guardar_los_cambios_y_cerrar_la_pantalla_), context);
        question.setOnDialogResult(new pQuestion.OnDialogResult() {
            @Override
            public void onResult(Object o, pQuestion.DialogResult dialogResult) {
                if (dialogResult == pQuestion.DialogResult.OK) {

					synchronized (lock) {
						// The null check under the lock keeps a second tap from stacking another
						// dialog while an upload is running.
						if (busyDialog == null) busyDialog=inoutBusy.show(pSummiSecondaryScreenConfigurator.this, true);
					}

					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							// With no source picked, nothing is sent and an alert asks the user to
							// fill the fields first.
							if (hasImagePath()) {
								log("Before calling SunmiT1_PrefetchFiles");
								sendCurrentMode(new ResultCallback() {
									@Override
									public void onComplete(boolean b, long EP, long EPAlternate) {
										// b is false when any upload fails, and also when a
										// slideshow folder has no usable images (after the user
										// has dismissed that alert).
										if (b==true) {
											new Handler(Looper.getMainLooper()).post(new Runnable() {
												@Override
												public void run() {

													log("Files transferred OK");

													// Solo llegamos aqui si el mensaje fue OK, y por eso llamo a saveExtendedParams.
													saveExtendedParams(buildExtendedParams(EP, EPAlternate));

													// Reload and reinitialise after saving so the device
													// runs the stored settings; InitializeDevice is
													// passed null here.
													device.reloadFromDB();
													device.InitializeDevice(null);

													synchronized (lock) {
														inoutBusy.destroy(busyDialog);
														busyDialog = null;
													}
													// finish runs from the message callback, so the user
													// sees the confirmation before the screen closes.
													pMessage.ShowMessage(pSummiSecondaryScreenConfigurator.this, cCommon.getLanguageString(R.string.Informacion), cCommon.getLanguageString(R.string.ENVIO_VFD_OK), pEnum.MessageKind.Information, new pMessage.OnMessageCallback() {
														@Override
														public void MessageCallback() {
															new Handler(Looper.getMainLooper()).post(new Runnable() {
																@Override
																public void run() {
																	finish();
																}
															});

														}
													});
												}
											});
										}
										else {
											log("Files transferred OK");
											// Failure path: the busy dialog is removed before the
											// error is shown, and the activity stays open so the
											// user can try again.
											synchronized (lock) {
												inoutBusy.destroy(busyDialog);
												busyDialog = null;
											}
											pMessage.ShowMessage(pSummiSecondaryScreenConfigurator.this, cCommon.getLanguageString(R.string.Informacion), cCommon.getLanguageString(R.string.PROBLEMA_ENVIO_VFD), pEnum.MessageKind.Error);

										}
									}
								});
							}
							else {
								// Same cleanup when validation fails, so the busy dialog never
								// outlives the alert.
								synchronized (lock) {
									inoutBusy.destroy(busyDialog);
									busyDialog = null;
								}
								pMessage.ShowMessage(pSummiSecondaryScreenConfigurator.this, cCommon.getLanguageString(R.string.Informacion), cCommon.getLanguageString(R.string.RELLENAR_ANTES_DE_ENVIAR_VFD), pEnum.MessageKind.Alert);
							}
						}
					});
                }
            }
        });
        question.RunNoModal();
	}

    /**
     * findCurrentModeIndex must run first because it reloads the params and sets savedModeIndex,
     * which then becomes the shown mode.
     */
    public final void refreshView() {
		findCurrentModeIndex();
		modeIndex = savedModeIndex;
        showMode(modeIndex);
	}

    /**
     * Copies the panel state into the device's extended params object and returns it. EP and
     * EPAlternate are the ids from sendCurrentMode, with -1 where nothing was sent. Modes whose
     * panel lacks a field leave that field as loaded.
     */
    public final vfdDevice.ExtendedParams buildExtendedParams(long EP, long EPAlternate) {
		vfdDevice.ExtendedParams params = device.getExtendedParams();

		// Mode is stored as the device's value for the allowed mode at modeIndex, not as the index
		// itself.
		params.Mode = device.GetValueForMode(device.GetAllowedModes()[modeIndex]);

		// Only the 14-inch variant shows the header field; for 7 inches showMode hides it and
		// clears it, so Title keeps its loaded value.
		if (screenModel == ScreenModel.SunmiT1_14inches) {
			params.Title = ((EditText) findViewById(R.id.vfd_edit_header_ticket)).getText().toString();
		}

		RadioGroup radioShowTicket, radioTimeouts;

		// Switches on the mode recovered from the stored value, matching getAlternateImagePath,
		// hasImagePath and sendCurrentMode.
		switch (device.GetModeForValue(params.Mode)) {

			case singleimagefullscreen:
			case videofullscreen:

				// Main and alternate ids and paths are always written for these modes. When no
				// alternate was sent, AlternateSingleImageId is -1 while the alternate path field
				// may still hold text.
				params.SingleImageId = EP;
				params.Imagepath = ((TextView) findViewById(R.id.vfd_filename)).getText().toString();
				params.AlternateSingleImageId = EPAlternate;
				params.AlternateImagePath = ((TextView) findViewById(R.id.vfd_filename_alternate)).getText().toString();
				radioShowTicket = findViewById(R.id.vfd_radiogroup_showticket);
				// ShowTicket codes: 0 no ticket, 1 half, 2 full. If no ticket button is checked,
				// both ShowTicket and ShowTimeout keep their loaded values.
				int modeId = radioShowTicket.getCheckedRadioButtonId();
				switch (modeId) {
					case R.id.vfd_showticket_half:
						params.ShowTicket = 1;
						radioTimeouts = findViewById(R.id.vfd_radiogroup_timeout);
						int timeoutId = radioTimeouts.getCheckedRadioButtonId();
						// ShowTimeout codes: 0, 1 and 2 for the 5, 10 and 15 second buttons. For
						// example, full ticket with 10 seconds gives ShowTicket 2, ShowTimeout 1.
						// showMode reads these same codes back.
						switch (timeoutId) {
							case R.id.vfd_showticket_5seconds:
								params.ShowTimeout = 0;
								break;
							case R.id.vfd_showticket_10seconds:
								params.ShowTimeout = 1;
								break;
							case R.id.vfd_showticket_15seconds:
								params.ShowTimeout = 2;
								break;
						}
						break;
					case R.id.vfd_showticket_full:
						params.ShowTicket = 2;
						radioTimeouts = findViewById(R.id.vfd_radiogroup_timeout);
						timeoutId = radioTimeouts.getCheckedRadioButtonId();
						switch (timeoutId) {
							case R.id.vfd_showticket_5seconds:
								params.ShowTimeout = 0;
								break;
							case R.id.vfd_showticket_10seconds:
								params.ShowTimeout = 1;
								break;
							case R.id.vfd_showticket_15seconds:
								params.ShowTimeout = 2;
								break;
						}
						break;
					// With no ticket, the timeout is forced to 0 even though showMode disables the
					// timeout buttons for this case.
					case R.id.vfd_showticket_no:
						params.ShowTicket = 0;
						params.ShowTimeout = 0;
						break;
				}
				break;
			// Same field mapping as the image and video branch; EP here is the id sendImages
			// returned for the folder batch.
			case slidefullscreen:

				params.SingleImageId = EP;
				params.Imagepath = ((TextView) findViewById(R.id.vfd_filename)).getText().toString();
				params.AlternateSingleImageId = EPAlternate;
				params.AlternateImagePath = ((TextView) findViewById(R.id.vfd_filename_alternate)).getText().toString();
				radioShowTicket = findViewById(R.id.vfd_radiogroup_showticket);
				modeId = radioShowTicket.getCheckedRadioButtonId();
				switch (modeId) {
					case R.id.vfd_showticket_half:
						params.ShowTicket = 1;
						radioTimeouts = findViewById(R.id.vfd_radiogroup_timeout);
						int timeoutId = radioTimeouts.getCheckedRadioButtonId();
						switch (timeoutId) {
							case R.id.vfd_showticket_5seconds:
								params.ShowTimeout = 0;
								break;
							case R.id.vfd_showticket_10seconds:
								params.ShowTimeout = 1;
								break;
							case R.id.vfd_showticket_15seconds:
								params.ShowTimeout = 2;
								break;
						}
						break;
					case R.id.vfd_showticket_full:
						params.ShowTicket = 2;
						radioTimeouts = findViewById(R.id.vfd_radiogroup_timeout);
						timeoutId = radioTimeouts.getCheckedRadioButtonId();
						switch (timeoutId) {
							case R.id.vfd_showticket_5seconds:
								params.ShowTimeout = 0;
								break;
							case R.id.vfd_showticket_10seconds:
								params.ShowTimeout = 1;
								break;
							case R.id.vfd_showticket_15seconds:
								params.ShowTimeout = 2;
								break;
						}
						break;
					case R.id.vfd_showticket_no:
						params.ShowTicket = 0;
						params.ShowTimeout = 0;
						break;
				}
				break;
			// Text modes have no source fields, so only Mode (and Title on 14 inches) changes.
			case customtextfullscreen:
			case simpletextfullscreen:
				break;
			// Combined modes store only the main source; the alternate id and path are left as
			// loaded.
			case bothimageandcustomtext:
			case bothvideoandcustomtext:
			case bothslideandcustomtext:
			case bothimageandtext:

				params.SingleImageId = EP;
				params.Imagepath = ((TextView) findViewById(R.id.vfd_filename)).getText().toString();
				break;
		}

        return params;
	}
    /**
     * Reloads the stored params and scans the allowed modes for the stored one. The last match
     * wins, and with no match savedModeIndex keeps its old value (0 on first use).
     */
    public final void findCurrentModeIndex() {
		device.reloadFromDB();
		vfdDevice.ExtendedParams params = device.getExtendedParams();
		for (int i = 0; i < device.GetAllowedModes().length; i++)
			if (device.GetAllowedModes()[i] == device.GetModeForValue(params.Mode))
				savedModeIndex = i;

	}
    /**
     * Must run before refreshView, because every mode lookup goes through device. Unknown leaves
     * the monitor size at whatever vfdDevice uses by default.
     */
    public final void initDevice() {
		device = new vfdDevice(this);
        switch (screenModel) {
            case SunmiT1_7inches:
                device.SetMonitorSize(vfdDevice.MonitorSize.seveninch);
                break;
            case SunmiT1_14inches:
                device.SetMonitorSize(vfdDevice.MonitorSize.fourteeninch);
                break;
            case Unknown:
                break;
        }

	}

	/**
	 * Reports the overall outcome and the ids the device gave to the main and alternate uploads,
	 * using -1 for an upload that did not happen or failed.
	 */
	public interface ResultCallback {
        void onComplete(boolean result, long mainEP, long AlternateEP);
    }

    /**
     * Uploads what the current mode needs and always answers through callback on the main thread,
     * usually after one or two asynchronous device calls. If the mode matches none of the cases,
     * the callback is never called.
     */
    public final void sendCurrentMode(ResultCallback callback) {

		switch (device.GetModeForValue(device.GetValueForMode(device.GetAllowedModes()[modeIndex]))) {
			case singleimagefullscreen:
			case videofullscreen:
				String imagePath = ((TextView) findViewById(R.id.vfd_filename)).getText().toString();
				final String alternatePath = getAlternateImagePath();

				// Two-step chain for image and video: the alternate upload starts only after the
				// main one succeeds, so a main failure reports (false, -1, -1) without touching
				// the alternate.
				device.sendImage(imagePath, new vfdDevice.ICurrentOperationCallback() {
					@Override
					public void onResult(boolean result, long mainEP, int notUsed, String error) {
						// Device results are re-posted to the main looper before the callback,
						// since callers touch views and dialogs.
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								if (result==false) {
									if (callback!=null) callback.onComplete(result,-1,-1);
								}
								else {
									// alternatePath was read before the upload started, so
									// changing the panel during the transfer does not change what
									// is sent second.
									if (pBasics.isNotNullAndEmpty(alternatePath)) {
										device.sendImage(alternatePath, new vfdDevice.ICurrentOperationCallback() {
											@Override
											public void onResult(boolean result, long alternateEP, int handle, String error) {
												new Handler(Looper.getMainLooper()).post(new Runnable() {
													@Override
													public void run() {
														if (result==false) {
															if (callback!=null) callback.onComplete(result,-1,-1);
														}
														else {
															if (callback!=null) callback.onComplete(result,mainEP,alternateEP);
														}
													}
												});
											}
										});
									}
									else {
										// No alternate chosen: success carries only the main id,
										// for example (true, mainEP, -1).
										if (callback!=null) callback.onComplete(result,mainEP,-1);
									}
								}
							}
						});
					}
				});
				break;
			// Slideshow sources are folders. Their matching image files are collected and sent as
			// one batch per folder, in the order File.listFiles gives, which is not guaranteed to
			// be sorted.
			case slidefullscreen:
			case bothslideandcustomtext:


				final String imagePath2 = ((TextView) findViewById(R.id.vfd_filename)).getText().toString();
				final String alternatePath2 = getAlternateImagePath();
				// A missing folder or a plain file leaves filesMain empty, which ends in the "no
				// images" alert below.
				File folder = new File(imagePath2);
				final ArrayList<String> filesMain = new ArrayList<>();
				final ArrayList<String> filesAlternate = new ArrayList<>();
				if (folder.exists()==true) {
					if (folder.isDirectory()==true) {
						// Accepts names ending in .bmp, .jpg or .png in any letter case, so
						// "A.JPG" passes and "a.gif" does not.
						for (File candidato:listedOrEmpty(folder.listFiles(new FilenameFilter() {
							@Override
							public boolean accept(File file, String file_name) {
								if (pBasics.isNotNullAndEmpty(file_name)) {
									if (file_name.toLowerCase().endsWith(".bmp")) return true;
									if (file_name.toLowerCase().endsWith(".jpg")) return true;
									if (file_name.toLowerCase().endsWith(".png")) return true;
								}
								return false;
							}
						}))) {
							if (filesMain.size()<=maxImages) {
								filesMain.add(candidato.getAbsolutePath());
							}
						}
					}
				}
				// For bothslideandcustomtext getAlternateImagePath returns null, so only the main
				// folder is scanned and sent.
				if (pBasics.isNotNullAndEmpty(alternatePath2)) {
					folder = new File(alternatePath2);
					if (folder.exists() == true) {
						if (folder.isDirectory() == true) {
							for (File candidato : listedOrEmpty(folder.listFiles(new FilenameFilter() {
								@Override
								public boolean accept(File file, String file_name) {
									if (pBasics.isNotNullAndEmpty(file_name)) {
										if (file_name.toLowerCase().endsWith(".bmp")) return true;
										if (file_name.toLowerCase().endsWith(".jpg")) return true;
										if (file_name.toLowerCase().endsWith(".png")) return true;
									}
									return false;
								}
							}))) {
								if (filesAlternate.size()<=maxImages) {
									filesAlternate.add(candidato.getAbsolutePath());
								}
							}
						}

					}

				}
				// Without an alternate folder, one main image is enough to send; an empty list
				// shows an alert and reports failure only after the user dismisses it.
				if (!pBasics.isNotNullAndEmpty(alternatePath2)) {
					if (filesMain.size()>0) {
						device.sendImages(filesMain, new vfdDevice.ICurrentOperationCallback() {
							@Override
							public void onResult(boolean allSuccessful, long primaryEP, int secondaryFlag, String message) {
								new Handler(Looper.getMainLooper()).post(new Runnable() {
									@Override
									public void run() {
										if (callback!=null) callback.onComplete(allSuccessful,primaryEP,-1);
									}
								});
							}
						});
					}
					else {
						// The caller's failure handling (busy dialog removal and its own error
						// message) runs after this alert is closed.
						pMessage.ShowMessage(pSummiSecondaryScreenConfigurator.this, cCommon.getLanguageString(R.string.Informacion), cCommon.getLanguageString(R.string.EL_DIRECTORIO_NO_CONTIENE_IMAGENES), pEnum.MessageKind.Alert, new pMessage.OnMessageCallback() {
							@Override
							public void MessageCallback() {
								new Handler(Looper.getMainLooper()).post(new Runnable() {
									@Override
									public void run() {
										if (callback!=null) callback.onComplete(false,-1,-1);
									}
								});
							}
						});
					}
				}
				else {
					// With an alternate folder chosen, both folders must contain images, otherwise
					// nothing is sent.
					if ((filesMain.size()>0)&&(filesAlternate.size()>0)) {
						device.sendImages(filesMain, new vfdDevice.ICurrentOperationCallback() {
							@Override
							public void onResult(boolean allSuccessful, long primaryEP, int secondaryFlag, String message) {
								new Handler(Looper.getMainLooper()).post(new Runnable() {
									@Override
									public void run() {
										// The alternate batch is sent even when the main batch
										// failed; the outcome of both is combined in the callback
										// below.
										device.sendImages(filesAlternate, new vfdDevice.ICurrentOperationCallback() {
											@Override
											public void onResult(boolean allSuccessful2, long secondaryEP, int secondaryFlag, String message) {
												new Handler(Looper.getMainLooper()).post(new Runnable() {
													@Override
													public void run() {
														// The success flag reported here is true only when both
														// the main and the alternate batches succeeded.
														if (callback!=null) callback.onComplete(allSuccessful && allSuccessful2,primaryEP,secondaryEP);
													}
												});
											}
										});
									}
								});
							}
						});
					}
					else {
						pMessage.ShowMessage(pSummiSecondaryScreenConfigurator.this, cCommon.getLanguageString(R.string.Informacion), cCommon.getLanguageString(R.string.EL_DIRECTORIO_NO_CONTIENE_IMAGENES), pEnum.MessageKind.Alert, new pMessage.OnMessageCallback() {
							@Override
							public void MessageCallback() {
								new Handler(Looper.getMainLooper()).post(new Runnable() {
									@Override
									public void run() {
										if (callback!=null) callback.onComplete(false,-1,-1);
									}
								});
							}
						});
					}
				}

				break;
			// Combined image or video modes upload one file and never use an alternate.
			case bothimageandcustomtext:
			case bothvideoandcustomtext:
			case bothimageandtext:
				String imagePath2_ = ((TextView) findViewById(R.id.vfd_filename)).getText().toString();
				device.sendImage(imagePath2_, new vfdDevice.ICurrentOperationCallback() {
					@Override
					public void onResult(boolean success, long EP, int returnCode, String errorMessage) {
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								if (success==false) {
									if (callback!=null) callback.onComplete(success,-1,-1);
								}
								else {
									if (callback!=null) callback.onComplete(success,EP,-1);
								}
							}
						});
					}
				});
				break;
			// Text modes have nothing to upload and succeed at once with no ids.
			case customtextfullscreen:
			case simpletextfullscreen:
				if (callback!=null) callback.onComplete(true,-1,-1);
				break;
		}
	}

    /**
     * Serialises the params with Gson to the "extendeddata" key of the private "welcomevfd"
     * preferences, then asks the device to reload.
     */
    public final void saveExtendedParams(vfdDevice.ExtendedParams params) {
		Gson gson = new GsonBuilder().create();
        String json = gson.toJson(params, vfdDevice.ExtendedParams.class);
		SharedPreferences prefs = context.getSharedPreferences("welcomevfd", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("extendeddata",json);
		// commit writes synchronously, so the stored JSON is in place before reloadFromDB runs on
		// the next line.
		editor.commit();
		device.reloadFromDB();
    }



    /**
     * Rebuilds the whole screen for the mode at index: counter, caption, text, preview image,
     * header field and a freshly inflated parameter panel, filled from the device's extended
     * params. nextMode, previousMode and refreshView all go through here.
     */
    public final void showMode(int index) {

		modeIndex = index;
		// Shows a 1-based position, for example index 2 of 8 allowed modes gives "3 / 8".
		counterView.setText((modeIndex + 1) + " / " + device.GetAllowedModes().length);
		captionText.setText(cCommon.getLanguageString(device.GetCaptionForMode(device.GetAllowedModes()[modeIndex])));
		textView.setText(cCommon.getLanguageString(device.GetTextForMode(device.GetAllowedModes()[modeIndex])));
		// The preview drawable is looked up by the name the device returns for the mode; an
		// unknown name resolves to 0.
		modeImageView.setImageResource(getResources().getIdentifier(device.GetImageForMode(device.GetAllowedModes()[modeIndex]), "drawable", cMainObject.INSTANCE.getContext().getPackageName()));

		vfdDevice.ExtendedParams params = device.getExtendedParams();

		// The ticket header is offered only on the 14-inch variant; on 7 inches it is hidden and
		// emptied, so no stale text is shown.
		if (screenModel==ScreenModel.SunmiT1_7inches) {
			findViewById(R.id.vfd_caption_header_ticket).setVisibility(View.GONE);
			findViewById(R.id.vfd_edit_header_ticket).setVisibility(View.GONE);
			((EditText) findViewById(R.id.vfd_edit_header_ticket)).setText("");
		}
		else {
			findViewById(R.id.vfd_caption_header_ticket).setVisibility(View.VISIBLE);
			findViewById(R.id.vfd_edit_header_ticket).setVisibility(View.VISIBLE);
			((EditText) findViewById(R.id.vfd_edit_header_ticket)).setText(params.Title);
		}
		// Inflar el layout
		LinearLayout target;

		target= findViewById(R.id.vfd_parameters_layer);
		// Views from the previous mode are removed first, so the findViewById calls below resolve
		// to the newly inflated panel and not to leftover copies.
		if (target!=null) {
			target.removeAllViews();
			switch (device.GetAllowedModes()[modeIndex]) {
				case singleimagefullscreen:
				case videofullscreen:
				case slidefullscreen:
					LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					// Full-screen image, video and slide modes share this panel, which has a main
					// source, an alternate source, ticket options and timeouts.
					View newChild = inflater.inflate(R.layout.vfdsunmit1_mode1, null, false); // Set root to null and attachToRoot to false
					target.addView(newChild);
					// Kept as final locals so the browse listeners write into this panel's fields.
					final TextView filename1 = findViewById(R.id.vfd_filename);
					final TextView filename2 = findViewById(R.id.vfd_filename_alternate);

					Button browse = (Button) findViewById(R.id.vfd_button_browse_image_file);
					browse.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// An empty field opens the selector without a start location;
							// otherwise the current text is passed as the start. Slide mode picks
							// a folder and stores only the path, while the other modes pick a file
							// and store path plus file name.
							if (!pBasics.isNotNullAndEmpty(filename1.getText().toString())) {
								if (device.GetAllowedModes()[modeIndex] != vfdDevice.MonitorMode.slidefullscreen) {
									LaunchFileSelectorDirectory("id", pEnum.fposFileSelectorKind.SelectFileToRead, new cGenericActivity.FileSelectorListener() {
										@Override
										public void FileSelected(int returnCode, String path, String fileName, String id) {
											if (returnCode == RESULT_OK) {
												filename1.setText(path + fileName);
											}
										}
									});
								} else {
									LaunchFileSelectorDirectory("id", pEnum.fposFileSelectorKind.SelectDirectory, new cGenericActivity.FileSelectorListener() {
										@Override
										public void FileSelected(int returnCode, String path, String fileName, String id) {
											if (returnCode == RESULT_OK) {
												filename1.setText(path);
											}
										}
									});
								}
							} else {
								if (device.GetAllowedModes()[modeIndex] != vfdDevice.MonitorMode.slidefullscreen) {
									LaunchFileSelectorDirectory("id", pEnum.fposFileSelectorKind.SelectFileToRead, filename1.getText().toString(), new cGenericActivity.FileSelectorListener() {
										@Override
										public void FileSelected(int returnCode, String path, String fileName, String id) {
											if (returnCode == RESULT_OK) {
												filename1.setText(path + fileName);
											}
										}
									});
								} else {
									LaunchFileSelectorDirectory("id", pEnum.fposFileSelectorKind.SelectDirectory, filename1.getText().toString(), new cGenericActivity.FileSelectorListener() {
										@Override
										public void FileSelected(int returnCode, String path, String fileName, String id) {
											if (returnCode == RESULT_OK) {
												filename1.setText(path);
											}
										}
									});
								}
							}
						}
					});
					TextView caption1 = (TextView) findViewById(R.id.vfd_caption_filename);
					TextView caption2 = (TextView) findViewById(R.id.vfd_caption_filename_alternate);
					// The panel's default captions are overridden only for video and slide, so the
					// image mode keeps the layout's wording.
					if (device.GetAllowedModes()[modeIndex] == vfdDevice.MonitorMode.videofullscreen)
						caption1.setText(R.string.VIDEO_A_MOSTRAR);
					if (device.GetAllowedModes()[modeIndex] == vfdDevice.MonitorMode.slidefullscreen)
						caption1.setText(R.string.SLIDESHOW_A_MOSTRAR);

					if (device.GetAllowedModes()[modeIndex] == vfdDevice.MonitorMode.videofullscreen)
						caption2.setText(R.string.VIDEO_A_MOSTRAR_ALTERNATE);
					if (device.GetAllowedModes()[modeIndex] == vfdDevice.MonitorMode.slidefullscreen)
						caption2.setText(R.string.SLIDESHOW_A_MOSTRAR_ALTERNATE);

					browse = (Button) findViewById(R.id.vfd_button_browse_image_file_alternate);
					browse.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (!pBasics.isNotNullAndEmpty(filename2.getText().toString())) {
								if (device.GetAllowedModes()[modeIndex] != vfdDevice.MonitorMode.slidefullscreen) {
									LaunchFileSelectorDirectory("id", pEnum.fposFileSelectorKind.SelectFileToRead, new cGenericActivity.FileSelectorListener() {
										@Override
										public void FileSelected(int returnCode, String path, String fileName, String id) {
											if (returnCode == RESULT_OK) {
												filename2.setText(path + fileName);
											}
										}
									});
								} else {
									LaunchFileSelectorDirectory("id", pEnum.fposFileSelectorKind.SelectDirectory, new cGenericActivity.FileSelectorListener() {
										@Override
										public void FileSelected(int returnCode, String path, String fileName, String id) {
											if (returnCode == RESULT_OK) {
												filename2.setText(path);
											}
										}
									});
								}
							} else {
								if (device.GetAllowedModes()[modeIndex] != vfdDevice.MonitorMode.slidefullscreen) {
									LaunchFileSelectorDirectory("id", pEnum.fposFileSelectorKind.SelectFileToRead, filename2.getText().toString(), new cGenericActivity.FileSelectorListener() {
										@Override
										public void FileSelected(int returnCode, String path, String fileName, String id) {
											if (returnCode == RESULT_OK) {
												filename2.setText(path + fileName);
											}
										}
									});
								} else {
									LaunchFileSelectorDirectory("id", pEnum.fposFileSelectorKind.SelectDirectory, filename2.getText().toString(), new cGenericActivity.FileSelectorListener() {
										@Override
										public void FileSelected(int returnCode, String path, String fileName, String id) {
											if (returnCode == RESULT_OK) {
												filename2.setText(path);
											}
										}
									});
								}
							}
						}
					});


					// Restores the ticket choice from the stored code. Timeouts are enabled only
					// when a ticket is shown, and the alternate source row is visible only for the
					// half option. A code outside 0 to 2 leaves the layout defaults.
					switch (params.ShowTicket) {
						case 0:
							RadioButton soloimagen = (RadioButton) findViewById(R.id.vfd_showticket_no);
							soloimagen.setChecked(true);
							RadioGroup group = (RadioGroup) findViewById(R.id.vfd_radiogroup_timeout);
							for (int i = 0; i < group.getChildCount(); i++) {
								View childAt = group.getChildAt(i);
								childAt.setEnabled(false);
							}
							findViewById(R.id.vfd_alterante_file).setVisibility(View.GONE);
							break;
						case 1:
							RadioButton mitadandroid = (RadioButton) findViewById(R.id.vfd_showticket_half);
							mitadandroid.setChecked(true);
							group = (RadioGroup) findViewById(R.id.vfd_radiogroup_timeout);
							for (int i = 0; i < group.getChildCount(); i++) {
								View childAt = group.getChildAt(i);
								childAt.setEnabled(true);
							}
							findViewById(R.id.vfd_alterante_file).setVisibility(View.VISIBLE);
							break;
						case 2:
							RadioButton pantallacompleta = (RadioButton) findViewById(R.id.vfd_showticket_full);
							pantallacompleta.setChecked(true);
							group = (RadioGroup) findViewById(R.id.vfd_radiogroup_timeout);
							for (int i = 0; i < group.getChildCount(); i++) {
								View childAt = group.getChildAt(i);
								childAt.setEnabled(true);
							}
							findViewById(R.id.vfd_alterante_file).setVisibility(View.GONE);
							break;
					}
					// Restores the timeout button from the stored code, using the same 0/1/2 to
					// 5/10/15 second mapping that buildExtendedParams writes.
					switch (params.ShowTimeout) {
						case 0:
							RadioButton cincosegundos = (RadioButton) findViewById(R.id.vfd_showticket_5seconds);
							cincosegundos.setChecked(true);
							break;
						case 1:
							RadioButton diezsegundos = (RadioButton) findViewById(R.id.vfd_showticket_10seconds);
							diezsegundos.setChecked(true);
							break;
						case 2:
							RadioButton quincesegundos = (RadioButton) findViewById(R.id.vfd_showticket_15seconds);
							quincesegundos.setChecked(true);
							break;
					}

					RadioGroup showScreen = findViewById(R.id.vfd_radiogroup_showticket);
					// Set after the stored state is restored. Each user change of the ticket
					// option resets the timeout to 5 seconds and applies the same enable and
					// visibility rules as the restore step above.
					showScreen.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(RadioGroup group, int checkedId) {
							RadioGroup timeoutGroup;
							switch (checkedId) {
								case R.id.vfd_showticket_no:
									RadioButton cincosegundos = (RadioButton) findViewById(R.id.vfd_showticket_5seconds);
									cincosegundos.setChecked(true);
									timeoutGroup = (RadioGroup) findViewById(R.id.vfd_radiogroup_timeout);
									for (int i=0;i<timeoutGroup.getChildCount();i++) {
										View childAt = timeoutGroup.getChildAt(i);
										childAt.setEnabled(false);
									}
									findViewById(R.id.vfd_alterante_file).setVisibility(View.GONE);
									break;
								case R.id.vfd_showticket_full:
									cincosegundos = (RadioButton) findViewById(R.id.vfd_showticket_5seconds);
									cincosegundos.setChecked(true);
									timeoutGroup = (RadioGroup) findViewById(R.id.vfd_radiogroup_timeout);
									for (int i=0;i<timeoutGroup.getChildCount();i++) {
										View childAt = timeoutGroup.getChildAt(i);
										childAt.setEnabled(true);
									}
									findViewById(R.id.vfd_alterante_file).setVisibility(View.GONE);
									break;
								case R.id.vfd_showticket_half:
									cincosegundos = (RadioButton) findViewById(R.id.vfd_showticket_5seconds);
									cincosegundos.setChecked(true);
									timeoutGroup = (RadioGroup) findViewById(R.id.vfd_radiogroup_timeout);
									for (int i=0;i<timeoutGroup.getChildCount();i++) {
										View childAt = timeoutGroup.getChildAt(i);
										childAt.setEnabled(true);
									}
									findViewById(R.id.vfd_alterante_file).setVisibility(View.VISIBLE);
									break;
							}
						}
					});
					((TextView) findViewById(R.id.vfd_filename)).setText(params.Imagepath);
					((TextView) findViewById(R.id.vfd_filename_alternate)).setText(params.AlternateImagePath);
					break;
				// Image-plus-text modes use the single-source panel; in this branch the mode is
				// never bothslideandcustomtext, so the browse button always picks a file.
				case bothimageandcustomtext:
				case bothimageandtext:
					inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					newChild = inflater.inflate(R.layout.vfdsunmit1_mode3, null, false); // Set root to null and attachToRoot to false
					target.addView(newChild);
					final TextView filename1__ = findViewById(R.id.vfd_filename);

					Button browse1__ = (Button) findViewById(R.id.vfd_button_browse_image_file);
					browse1__.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (!pBasics.isNotNullAndEmpty(filename1__.getText().toString())) {
								if (device.GetAllowedModes()[modeIndex] != vfdDevice.MonitorMode.bothslideandcustomtext) {
									LaunchFileSelectorDirectory("id", pEnum.fposFileSelectorKind.SelectFileToRead, new cGenericActivity.FileSelectorListener() {
										@Override
										public void FileSelected(int returnCode, String path, String fileName, String id) {
											if (returnCode == RESULT_OK) {
												filename1__.setText(path + fileName);
											}
										}
									});
								} else {
									LaunchFileSelectorDirectory("id", pEnum.fposFileSelectorKind.SelectDirectory, new cGenericActivity.FileSelectorListener() {
										@Override
										public void FileSelected(int returnCode, String path, String fileName, String id) {
											if (returnCode == RESULT_OK) {
												filename1__.setText(path);
											}
										}
									});
								}
							} else {
								if (device.GetAllowedModes()[modeIndex] != vfdDevice.MonitorMode.bothslideandcustomtext) {
									LaunchFileSelectorDirectory("id", pEnum.fposFileSelectorKind.SelectFileToRead, filename1__.getText().toString(), new cGenericActivity.FileSelectorListener() {
										@Override
										public void FileSelected(int returnCode, String path, String fileName, String id) {
											if (returnCode == RESULT_OK) {
												filename1__.setText(path + fileName);
											}
										}
									});
								} else {
									LaunchFileSelectorDirectory("id", pEnum.fposFileSelectorKind.SelectDirectory, filename1__.getText().toString(), new cGenericActivity.FileSelectorListener() {
										@Override
										public void FileSelected(int returnCode, String path, String fileName, String id) {
											if (returnCode == RESULT_OK) {
												filename1__.setText(path);
											}
										}
									});
								}
							}
						}
					});
					TextView caption4_ = (TextView) findViewById(R.id.vfd_caption_filename);
					if (device.GetAllowedModes()[modeIndex] == vfdDevice.MonitorMode.bothvideoandcustomtext)
						caption4_.setText(R.string.VIDEO_A_MOSTRAR);
					if (device.GetAllowedModes()[modeIndex] == vfdDevice.MonitorMode.bothslideandcustomtext)
						caption4_.setText(R.string.SLIDESHOW_A_MOSTRAR);


					((TextView) findViewById(R.id.vfd_filename)).setText(params.Imagepath);


					break;
				// Text-only modes get a panel with no source fields, which is why hasImagePath
				// returns early for them.
				case customtextfullscreen:
				case simpletextfullscreen:
					inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					newChild = inflater.inflate(R.layout.vfdsunmit1_mode2, null, false); // Set root to null and attachToRoot to false
					target.addView(newChild);
					break;
				// Video or slide combined with text also uses the single-source panel. Slide picks
				// a folder and video picks a file, and the caption changes to match.
				case bothvideoandcustomtext:
				case bothslideandcustomtext:
					inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					newChild = inflater.inflate(R.layout.vfdsunmit1_mode3, null, false); // Set root to null and attachToRoot to false
					target.addView(newChild);

					final TextView filename4 = findViewById(R.id.vfd_filename);

					Button browse4 = (Button) findViewById(R.id.vfd_button_browse_image_file);
					browse4.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (!pBasics.isNotNullAndEmpty(filename4.getText().toString())) {
								if (device.GetAllowedModes()[modeIndex] != vfdDevice.MonitorMode.bothslideandcustomtext) {
									LaunchFileSelectorDirectory("id", pEnum.fposFileSelectorKind.SelectFileToRead, new cGenericActivity.FileSelectorListener() {
										@Override
										public void FileSelected(int returnCode, String path, String fileName, String id) {
											if (returnCode == RESULT_OK) {
												filename4.setText(path + fileName);
											}
										}
									});
								} else {
									LaunchFileSelectorDirectory("id", pEnum.fposFileSelectorKind.SelectDirectory, new cGenericActivity.FileSelectorListener() {
										@Override
										public void FileSelected(int returnCode, String path, String fileName, String id) {
											if (returnCode == RESULT_OK) {
												filename4.setText(path);
											}
										}
									});
								}
							} else {
								if (device.GetAllowedModes()[modeIndex] != vfdDevice.MonitorMode.bothslideandcustomtext) {
									LaunchFileSelectorDirectory("id", pEnum.fposFileSelectorKind.SelectFileToRead, filename4.getText().toString(), new cGenericActivity.FileSelectorListener() {
										@Override
										public void FileSelected(int returnCode, String path, String fileName, String id) {
											if (returnCode == RESULT_OK) {
												filename4.setText(path + fileName);
											}
										}
									});
								} else {
									LaunchFileSelectorDirectory("id", pEnum.fposFileSelectorKind.SelectDirectory, filename4.getText().toString(), new cGenericActivity.FileSelectorListener() {
										@Override
										public void FileSelected(int returnCode, String path, String fileName, String id) {
											if (returnCode == RESULT_OK) {
												filename4.setText(path);
											}
										}
									});
								}
							}
						}
					});
					TextView caption5 = (TextView) findViewById(R.id.vfd_caption_filename);
					if (device.GetAllowedModes()[modeIndex] == vfdDevice.MonitorMode.bothvideoandcustomtext)
						caption5.setText(R.string.VIDEO_A_MOSTRAR);
					if (device.GetAllowedModes()[modeIndex] == vfdDevice.MonitorMode.bothslideandcustomtext)
						caption5.setText(R.string.SLIDESHOW_A_MOSTRAR);


					((TextView) findViewById(R.id.vfd_filename)).setText(params.Imagepath);


					break;
			}
		}
    }

    /**
     * Wraps around: with 8 modes, index 7 moves to 0.
     */
    public final void nextMode() {
		modeIndex++;
		if (modeIndex>=device.GetAllowedModes().length) modeIndex = 0;
        showMode(modeIndex);
	}
    /**
     * Wraps around: with 8 modes, index 0 moves to 7.
     */
    public final void previousMode() {
		modeIndex--;
		if (modeIndex<0) modeIndex = device.GetAllowedModes().length-1;
        showMode(modeIndex);
	}

    /**
     * Sends the current files the same way as saving does, then runs the device self-check with
     * the params built from the panel, without saving them or closing the screen.
     */
    public final void runSelfCheck() {
        pQuestion question = new pQuestion(cCommon.getLanguageString(R.string.Informacion),
                cCommon.getLanguageString(R.string.Desea_enviar_los_cambios_al_dispositivo_vfd_para_selfcheck_),
                context);
        question.setOnDialogResult(new pQuestion.OnDialogResult() {
            @Override
            public void onResult(Object o, pQuestion.DialogResult dialogResult) {
                if (dialogResult == pQuestion.DialogResult.OK) {
					synchronized (lock) {
						if (busyDialog == null) busyDialog = inoutBusy.show(pSummiSecondaryScreenConfigurator.this, true);
					}
					// Run on UI thread
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							if (hasImagePath()) {
								// The returned ids go into buildExtendedParams, so the self-check
								// uses the files just uploaded.
								sendCurrentMode(new ResultCallback() {
									@Override
									public void onComplete(boolean b, long EP, long EPAlternate) {
										// Run on UI thread
										new Handler(Looper.getMainLooper()).post(new Runnable() {
											@Override
											public void run() {
												// The busy dialog is removed on both branches; on
												// success no message is shown because the self-check
												// itself is the result.
												if (b==true) {
													switch (screenModel) {
														case SunmiT1_7inches:
															// The model code passed here is the same code
															// onCreate reads from the MODEL extra for this
															// variant.
															vfdDevice.showSelfCheck(pSummiSecondaryScreenConfigurator.this,"VFD00015",buildExtendedParams(EP,EPAlternate));
															break;
														case SunmiT1_14inches:
															vfdDevice.showSelfCheck(pSummiSecondaryScreenConfigurator.this,"VFD00016",buildExtendedParams(EP,EPAlternate));
															break;
													}
													synchronized (lock) {
														inoutBusy.destroy(busyDialog);
														busyDialog = null;
													}
												}
												else {
													synchronized (lock) {
														inoutBusy.destroy(busyDialog);
														busyDialog = null;
													}
													pMessage.ShowMessage(pSummiSecondaryScreenConfigurator.this, cCommon.getLanguageString(R.string.Informacion), cCommon.getLanguageString(R.string.PROBLEMA_ENVIO_VFD), pEnum.MessageKind.Error);

												}
											}
										});
									}
								});
							}
							else {
								synchronized (lock) {
									inoutBusy.destroy(busyDialog);
									busyDialog = null;
								}
								pMessage.ShowMessage(pSummiSecondaryScreenConfigurator.this, cCommon.getLanguageString(R.string.Informacion), cCommon.getLanguageString(R.string.RELLENAR_ANTES_DE_ENVIAR_VFD), pEnum.MessageKind.Alert);
							}
						}
					});
                }
            }
        });
        question.RunNoModal();

	}
    /**
     * Builds an anchored action bar with a single continue action. doAction treats that action as
     * a request to leave, going through confirmExit.
     */
    public void SetSecondaryScreenActions() {
		// Establecemos la barra de titulo.
		pdaActionBar = new fpActionBar(context);
		pdaActionBar.ActivityMenu = this.ActivityMenu;
		pdaActionBar.DrawerMenu = this.DrawerMenu;
		pdaActionBar.setParentView(layoutActionsPDA);
		pdaActionBar.setActionBarKind(fpActionBar.gsActionBarKindEnum.Anchored);
		pdaActionBar.AddAction(CreateAction("Continuar", cCommon.getLanguageString(R.string.Continuar), "aa_continuar"));
		pdaActionBar.CreateVisualComponent();
		pdaActionBar.Show();
	}
    /**
     * Inflates the layout and wires the buttons: accept saves, cancel and continue exit, test runs
     * the self-check, and the arrows change mode. The four display views are looked up before
     * initDevice and refreshView, because showMode writes into them.
     */
    public void SunmiT1_SetScreenView() {
        setContentView(R.layout.vfdsunmit1);

		// recuperamos la orientacion de la pantalla
		((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		orientation = getResources().getConfiguration().orientation;

		// Actualizamos el layout
		rootLayout = findViewById(R.id.vfdsunmit1);
		rootLayout.setBackgroundColor(cInterface.getColorElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "loginbackgroundcolorforlogin", ""));

        // Cargamos la cabecera.
		LinearLayout layoutCabecera = findViewById(R.id.vfd_cabecera);
		MountCabecera(context, layoutCabecera);


		// Establecemos los botones.

		View viewButton;

		// Boton aceptar.
		viewButton = (Button) findViewById(R.id.vfd_button_aceptar);
		viewButton.setBackgroundResource(R.drawable.btn_components_green);
		((Button)viewButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				confirmSave();
			}
		});

		// Boton cancelar.
		viewButton = (Button) findViewById(R.id.vfd_button_cancelar);
		viewButton.setBackgroundResource(R.drawable.btn_components_red);
		((Button)viewButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				confirmExit();
			}
		});

		// Boton test
		viewButton = (Button) findViewById(R.id.vfd_button_test);
		viewButton.setBackgroundResource(R.drawable.btn_components_blue);
		((Button)viewButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				runSelfCheck();
			}
		});


		ImageView image = findViewById(R.id.vfd_previous);

		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				previousMode();
			}
		});

		image = findViewById(R.id.vfd_next);

		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				nextMode();
			}
		});

		// These must be assigned before refreshView below, or showMode would dereference null
		// views.
		counterView = findViewById(R.id.vfd_current_counter);
		captionText = findViewById(R.id.vfd_current_caption);
		textView = findViewById(R.id.vfd_current_text);
		modeImageView = findViewById(R.id.vfd_current_mode);

		// The device must exist before refreshView, which reloads its params and reads its allowed
		// modes.
		initDevice();
        refreshView();
	}

	@Override
	public void doAction(fpAction _action) {
		// The action code is compared case-insensitively, so the "Continuar" code given in
		// SetSecondaryScreenActions matches.
		if (_action.getCode().equalsIgnoreCase("continuar")) {
			switch (screenModel) {
				case SunmiT1_7inches:
				case SunmiT1_14inches:
					confirmExit();
					break;
			}
		}
	}

	/**
	 * Sets the activity result and optionally closes the activity.
	 */
	public void finishActivity(boolean ok,boolean finish) {
		// Result code 1 means accepted and 0 means not, and the returned intent carries no extras.
		Intent i = new Intent();
		if (ok == true)
			setResult(1, i);
		else
			setResult(0, i);
		if (finish == true) finish();
	}

	@Override
	public void menuCreated() {

	}
	/**
	 * Only delegates. The orientation field keeps the value read when the screen was built.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        TAG = "pSummiSecondaryScreenConfigurator";
        psCommon.INSTANCE.isExtendedLog();
        // context is assigned before and after super.onCreate, so it is already set for anything
        // that runs during the base class's onCreate.
        this.context = this;
        super.onCreate(savedInstanceState);
        context = this;
        cCommon.UpdateContext(this);
        SetTitle(R.string.Configuracion_Visor);

        // Obtenemos el modelo de la pantalla.
        String model = getIntent().getStringExtra("MODEL");
        // "VFD00015" selects the 7-inch variant and "VFD00016" the 14-inch one; any other value,
        // or a missing extra, gives Unknown.
        if (pBasics.isEquals("VFD00015", model)) screenModel = ScreenModel.SunmiT1_7inches;
        else if (pBasics.isEquals("VFD00016", model)) screenModel = ScreenModel.SunmiT1_14inches;
        else screenModel=ScreenModel.Unknown;

        sHelpCaption = "AYUDA_LOGIN";
        sHelpBody = cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Login);

        // Builds the view, device and initial mode before the fallback action bar is set up.
        setScreenView();

        // Fallback mediante el actionbar.
        SetActionBar();
    }


    /**
     * Intercepts back so leaving always goes through the unsaved-changes question.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                switch (screenModel) {
                    case SunmiT1_7inches:
                    case SunmiT1_14inches:
                        confirmExit();
                        break;
                }
                // The key is consumed for every variant, so with Unknown the back key does
                // nothing.
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * onPause and onResume only delegate; no device or upload state is paused or resumed here.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


}
