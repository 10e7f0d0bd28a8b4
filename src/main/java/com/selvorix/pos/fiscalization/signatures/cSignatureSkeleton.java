/*
 * Base class for the fiscal signature engines, with static helpers that decide, for each fiscal
 * engine, whether signing is required, cloud-side or local, async, or cancellable.
 * instantiateSignature maps an engine to its concrete subclass. retrieveHash and removeHashes send
 * hash work to that engine's static helpers. The instance side owns one progress dialog.
 * showDialog resets the cancel flag and replaces any previous dialog, setDialogStatus and
 * setDialogStatusMain update its two text views on the main thread, and the cancel button leads to
 * onDismissDialog, dismissDialog and cancelDialogAction in that order.
 */
package com.selvorix.pos.fiscalization.signatures;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.fiscalization.R;
import com.selvorix.pos.fiscalization.lib.VeriFactuKt;
import com.selvorix.pos.fiscalization.signatures.cloud.cSignatureCloud;
import com.selvorix.pos.fiscalization.signatures.local.cSignatureVeriFactu;
import com.selvorix.pos.fiscalization.signatures.peru.cSignaturesPeru;

public abstract class cSignatureSkeleton {
    /**
     * Cleared by each showDialog call and set only through setUSER_CANCEL_FLAG. Subclasses read it
     * to see whether the user asked to stop.
     */
    protected boolean USER_CANCEL_FLAG = false;
    /**
     * When true, showDialog builds no dialog and leaves the field null, so the later status
     * updates do nothing.
     */
    protected boolean mSilenced = false;
	/**
	 * Decides whether the dialog's cancel button asks for confirmation and cancels, or is disabled
	 * with a different label.
	 */
	protected boolean mAllowCancelTransaction = false;

    /**
     * Null whenever no dialog is shown. Every UI helper checks it before touching views.
     */
    protected Dialog dialog;

	/**
	 * Amend variants get both the previous and the replacement ticket. fiscalize* methods report
	 * through the callback, while preFiscalize* return a String directly.
	 */
	public abstract void fiscalizeAmend(sdTicket oldticket, sdTicket newticket, boolean fordb, final iFiscalizeCallback callback);
	public abstract String preFiscalizeAmend(sdTicket oldticket, sdTicket newticket);
	public abstract void fiscalizeTicket(sdTicket ticket, boolean fordb, final iFiscalizeCallback callback);
	public abstract String preFiscalizeTicket(sdTicket ticket);
    public abstract void cancelDialogAction() throws RemoteException;
    public abstract boolean isCloud();

	/**
	 * Only CostaRica, Chile, TBAI and FiscalPanama can require a cloud signature, each depending
	 * on its own enabled check. Peru, Verifactu and any other engine fall into default and return
	 * false.
	 */
	public static boolean cloudSignatureMandatory(cCore.FISCAL_ENGINES engine) {
		switch (engine) {
			case Peru:
			case Verifactu:
			default:
				return false;
			case CostaRica:
				return isCostaRicaFiscalizationEnabled();
			case Chile:
				return isChileFiscalizationEnabled();
			case TBAI:
				return isTBaiFiscalizationEnabled();
			case FiscalPanama:
				return isPanamaFiscalizationEnabled();
		}
	}

	/**
	 * Only Verifactu can make a local signature mandatory. All other engines, listed or not,
	 * return false.
	 */
	public static boolean localSignatureMandatory(cCore.FISCAL_ENGINES engine) {
		switch (engine) {
			case Chile:
			case TBAI:
			case FiscalPanama:
				return false;
			case Verifactu:
				return VeriFactuKt.isVerifactuEnabled();
		}
		return false;
	}

	/**
	 * Peru always requires a signature regardless of configuration. Engines without a case return
	 * false.
	 */
	public static boolean signatureMandatory(cCore.FISCAL_ENGINES engine) {
		switch (engine) {
			case Peru:
				return true;
			case CostaRica:
				return isCostaRicaFiscalizationEnabled();
			case Chile:
				return isChileFiscalizationEnabled();
			case TBAI:
				return isTBaiFiscalizationEnabled();
			case Verifactu:
				return VeriFactuKt.isVerifactuEnabled();
			case FiscalPanama:
				return isPanamaFiscalizationEnabled();
		}
		return false;
	}

	/**
	 * TBAI and FiscalPanama must be signed synchronously. Every other engine, including unlisted
	 * ones, may sign asynchronously.
	 */
	public static boolean canSignAsync(cCore.FISCAL_ENGINES engine) {
		switch (engine) {
			case TBAI:
			case FiscalPanama:
				return false;
			case Peru:
			case CostaRica:
			case Chile:
			case Verifactu:
			default:
				return true;
		}
	}

	/**
	 * Only Verifactu can stop a signature the user cancels (its cancelDialogAction sets the user
	 * cancel flag); the cloud and Peru engines do nothing on cancel.
	 */
	public static boolean canBeCancelled(cCore.FISCAL_ENGINES engine) {
		// Verifactu is the only engine that returns true.
		switch (engine) {
			case Verifactu:
				return true;
		}
		return false;
	}

	public static boolean isVerifactuFiscalizationEnabled() {

		// Any connection kind other than local is checked against the secondary-terminal fiscal
		// parameters, while local uses the main fiscal parameters. Both paths also need the store
		// fiscalization module enabled.
		switch (cCore.INSTANCE.getConnectionKind()) {
			default:
				if (psCommon.INSTANCE.isExtendedLog())
					psCommon.INSTANCE.isFiscalizeParamsSecondaryTerminalActive();
				// At log level 10 or above, the secondary-terminal state is written to the error
				// log for diagnosis.
				if (fpConfigData.getLogLevel()>=10)
					pMessage.AddErrorLog("V*F","isVerifactuFiscalizationEnabled: "+psCommon.INSTANCE.isFiscalizeParamsSecondaryTerminalActive(),null,false);
				if (!psCommon.INSTANCE.isFiscalizeParamsSecondaryTerminalActive())
					return false;
                if (!fpConfigData.isStoreFiscalizationModuleEnabled())
                    return false;
                return true;
			case local:
				if (!psCommon.INSTANCE.isFiscalizeParamsActive())
					return false;
                if (!fpConfigData.isStoreFiscalizationModuleEnabled())
                    return false;
                return true;
		}
	}

	public static boolean isCostaRicaFiscalizationEnabled() {
		// Needs both the fiscal parameters active and the client setting FSC_TAX_COSTARICA_ENABLED
		// equal to exactly "A". Any other value, including a missing one, disables it.
		if (!psCommon.INSTANCE.isFiscalizeParamsActive())
			return false;
		if (!pBasics.isEquals(fpConfigData.getConfig("CLNT", "FSC_TAX_COSTARICA_ENABLED"), "A"))
			return false;
		return true;
	}

	public static boolean isPanamaFiscalizationEnabled() {
		// Same connection-kind split as TBAI: non-local terminals use the secondary-terminal
		// parameters, and there is no extra config switch.
		switch (cCore.INSTANCE.getConnectionKind()) {
			default:
				if (!psCommon.INSTANCE.isFiscalizeParamsSecondaryTerminalActive())
					return false;
				return true;
			case local:
				if (!psCommon.INSTANCE.isFiscalizeParamsActive())
					return false;
				return true;
		}
	}

	public static boolean isTBaiFiscalizationEnabled() {
		switch (cCore.INSTANCE.getConnectionKind()) {
			default:
				if (!psCommon.INSTANCE.isFiscalizeParamsSecondaryTerminalActive())
					return false;
				return true;
			case local:
				if (!psCommon.INSTANCE.isFiscalizeParamsActive())
					return false;
				return true;
		}
	}

	public static boolean isChileFiscalizationEnabled() {
		if (!psCommon.INSTANCE.isFiscalizeParamsActive())
			return false;
		// Same rule as Costa Rica, against the FSC_TAX_CHILE_ENABLED key.
		if (!pBasics.isEquals(fpConfigData.getConfig("CLNT", "FSC_TAX_CHILE_ENABLED"), "A"))
			return false;
		return true;
	}

	/**
	 * Only Peru, CostaRica and Chile have a hash source. TBAI, FiscalPanama, Verifactu and others
	 * get an empty string.
	 */
	public static String retrieveHash(cCore.FISCAL_ENGINES engine, sdTicket ticket) {
		switch (engine) {
			case Peru:
				return cSignaturesPeru.retrieveHash(ticket);
			case CostaRica:
			case Chile:
				return cSignatureCloud.retrieveHash(ticket);
			default:
				return "";
		}
	}

	/**
	 * For the cloud engines, both the cloud and the VeriFactu hashes are removed from the tickets.
	 * Unlisted engines change nothing.
	 */
	public static void removeHashes(cCore.FISCAL_ENGINES engine, sdTicket[] tickets) {
		switch (engine) {
			case Verifactu:
				cSignatureVeriFactu.removeHashes(tickets);
				break;
			case Peru:
				cSignaturesPeru.removeHashes(tickets);
				break;
			case CostaRica:
            case Chile:
			case TBAI:
			case FiscalPanama:
				cSignatureCloud.removeHashes(tickets);
				cSignatureVeriFactu.removeHashes(tickets);
				break;
			default:
		}
	}

	/**
	 * Returns null for any engine without a case, so callers must check the result before use.
	 */
	public static cSignatureSkeleton instantiateSignature(cCore.FISCAL_ENGINES engine) {
		switch (engine) {
			case Verifactu:
				return new cSignatureVeriFactu();
			case Peru:
				return new cSignaturesPeru();
			case CostaRica:
			case Chile:
			case FiscalPanama:
			case TBAI:
				return new cSignatureCloud();
		}
		return null;
	}

	public Context getContext() {
		return psCommon.INSTANCE.getContext();
	}

	/**
	 * Setting the field to null afterwards makes later status updates and repeat dismissals do
	 * nothing.
	 */
	public void dismissDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	public interface iFiscalizeCallback {
		void processed(FiscalizeResult result,String resultValue);
	}

    /**
     * Updates the secondary line (textAction1) and colors it by kind: green, red or orange.
     * Android views must be changed on the main thread, so calls from other threads are posted to
     * the main looper.
     */
    public void setDialogStatus(final String text, final StatusKind kind) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (dialog != null)
            {
                try {
                    TextView tvText = dialog.findViewById(R.id.textAction1);
                    if (tvText != null) {
                        tvText.setText(text);
                        switch (kind) {
                            case Normal:
                                tvText.setBackgroundResource(R.drawable.backgroudusbinfo_green);
                                break;
                            case Error:
                                tvText.setBackgroundResource(R.drawable.backgroudusbinfo_red);
                                break;
                            case High:
                                tvText.setBackgroundResource(R.drawable.backgroudusbinfo_orange);
                                break;
                        }
                    }
                } catch (Exception e) {}
            }
        } else {
            // The dialog is checked again when the posted task runs, so an update queued before
            // dismissDialog is simply dropped.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (dialog != null)
                    {
                        try {
                            TextView tvText = dialog.findViewById(R.id.textAction1);
                            if (tvText != null) {
                                tvText.setText(text);
                                switch (kind) {
                                    case Normal:
                                        tvText.setBackgroundResource(R.drawable.backgroudusbinfo_green);
                                        break;
                                    case Error:
                                        tvText.setBackgroundResource(R.drawable.backgroudusbinfo_red);
                                        break;
                                    case High:
                                        tvText.setBackgroundResource(R.drawable.backgroudusbinfo_orange);
                                        break;
                                }
                            }
                        } catch (Exception e) {}
                    }
                }
            });
        }
    }

    /**
     * Updates the main line (textAction). Called on the main thread, it sets only the text.
     * Through the posted path it also sets the background by kind.
     */
    public void setDialogStatusMain(final String text, final StatusKind kind) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (dialog != null) {
                try {
                    TextView tvText = dialog.findViewById(R.id.textAction);
                    if (tvText != null) {
                        tvText.setText(text);
                    }
                } catch (Exception e) {
                }
            }
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (dialog != null) {
                        try {
                            TextView tvText = dialog.findViewById(R.id.textAction);
                            if (tvText != null) {
                                tvText.setText(text);
                                switch (kind) {
                                    case Normal:
                                        tvText.setBackgroundResource(R.drawable.backgroudusbinfo_green);
                                        break;
                                    case Error:
                                        tvText.setBackgroundResource(R.drawable.backgroudusbinfo_red);
                                        break;
                                    case High:
                                        tvText.setBackgroundResource(R.drawable.backgroudusbinfo_orange);
                                        break;
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            });
        }
    }

	public void resetUSER_CANCEL_FLAG()
	{
		USER_CANCEL_FLAG = false;
	}

	public void setUSER_CANCEL_FLAG()
	{
		USER_CANCEL_FLAG = true;
	}

    /**
     * Clears the cancel flag first, so a cancel from an earlier run cannot stop this one. Any
     * previous dialog is dismissed before a new one is built.
     */
    public void showDialog()
    {
        resetUSER_CANCEL_FLAG();
        dismissDialog();
        if (!mSilenced)
        {
            dialog = new Dialog(this.getContext(),com.selvorix.base.components.R.style.DialogForPopup);
            dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
            dialog.setContentView(R.layout.peru_transaction);
            dialog.setTitle(cCore.INSTANCE.getMasterLanguageString("FISCALIZACION_DIALOG_CAPTION"));
            // Back and outside touches cannot close the dialog; only the cancel button path or
            // dismissDialog removes it.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            // Larger screens get half the width, smaller ones the full width. Both get half the
            // height, centered horizontally, with no background dimming. Example: a 1280x800
            // screen gives a 640x400 dialog on a large device, or 1280x400 otherwise.
            if (pBasics.isPlus8Inch())
            {
				WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
				wmlp.x = 0;   //x position
				wmlp.y = 0;   //y position
				wmlp.width = pBasics.getScreenWidth() / 2;
				wmlp.height = pBasics.getScreenHeight() / 2;
				wmlp.gravity = Gravity.CENTER_HORIZONTAL;
				wmlp.dimAmount = 0.0f;
			} else {
				WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
				wmlp.x = 0;   //x position
				wmlp.y = 0;   //y position
				wmlp.width = pBasics.getScreenWidth();
				wmlp.height = pBasics.getScreenHeight() / 2;
				wmlp.gravity = Gravity.CENTER_HORIZONTAL;
				wmlp.dimAmount = 0.0f;
			}

			// With cancelling allowed, a confirmation question is shown. On OK, the subclass's
			// onDismissDialog runs, then the dialog is closed, then cancelDialogAction.
			// RemoteException from either subclass call is printed, and the remaining steps still
			// run.
			if (mAllowCancelTransaction) {
				dialog.findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Se pide confirmación antes de cancelar
						pQuestion ms = new pQuestion(cComponentsCommon.INSTANCE.getMasterLanguageString("Cancelar"), cComponentsCommon.INSTANCE.getMasterLanguageString("SURE_TO_CANCEL"), getContext());
						ms.setOnDialogResult(new pQuestion.OnDialogResult() {

							@Override
							public void onResult(Object sender, pQuestion.DialogResult dialogResult) {
								if (dialogResult == pQuestion.DialogResult.OK) {
									try {
										onDismissDialog();
									} catch (RemoteException e) {
										e.printStackTrace();
									}
									dismissDialog();
									try {
										cancelDialogAction();
									} catch (RemoteException e) {
										e.printStackTrace();
									}
								}
							}
						});
						ms.RunNoModal();
					}
				});
				dialog.findViewById(R.id.cancelButton).setBackgroundResource(R.drawable.btn_components_red);
				((Button) dialog.findViewById(R.id.cancelButton)).setText(cCore.INSTANCE.getMasterLanguageString("PAYMENT_CANCEL"));
			} else {
				// Without cancelling allowed, the button stays visible but disabled, and its label
				// points the user elsewhere.
				dialog.findViewById(R.id.cancelButton).setEnabled(false);
				((Button) dialog.findViewById(R.id.cancelButton)).setText(cCore.INSTANCE.getMasterLanguageString("PAYMENT_CANCEL_USING_RED_BUTTON"));
			}

			((TextView) dialog.findViewById(R.id.textAction)).setText(cCore.INSTANCE.getMasterLanguageString("FISCALIZACION_DIALOG_TEXT"));
			((TextView) dialog.findViewById(R.id.textAction1)).setText(cCore.INSTANCE.getMasterLanguageString("FISCALIZATION_DIALOG_WAIT_A_MINUTE"));

			dialog.setFeatureDrawable(Window.FEATURE_LEFT_ICON, cComponentsCommon.INSTANCE.getMasterDrawableTheme("icon"));
			dialog.show();
        }
        else
        {
            // In silenced mode the field is left null, which turns every dialog helper into a
            // no-op.
            dialog = null;
        }
    }

	public abstract void onDismissDialog() throws RemoteException;

	/**
	 * Picks the status line background: Normal is green, Error red, High orange.
	 */
	public enum StatusKind { Normal, Error, High }

	/**
	 * Outcome passed to iFiscalizeCallback.processed along with a result string.
	 */
	public enum FiscalizeResult { ServerNotFound,ReceiptIsNull, FiscalizationError,FiscalizedOK }

}
