/*
 * A password-recovery page fragment checks that the entered email is non-empty and contains an @.
 * It then sends the email in a cRestfulPasswordLost request while a progress dialog shows. When
 * the request succeeds, a confirmation appears, and closing it asks the host to show the login
 * page through OnActionCallback, posted on the main thread. On failure an alert is shown and the
 * page stays. The sign-in button asks for the login page directly.
 */
package com.selvorix.pos.cloud;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.restful.cRestfulPasswordLost;
import com.selvorix.components.core.DebounceClickListener;
import com.selvorix.components.messages.ProgressDialogIndeterminate;
import com.selvorix.pos.R;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.themes.api.cInterface;

public class pSingInPagePasswordLostActivity extends Fragment {

	public static final String TAG="pSingInPagePasswordLostActivity";
	public static final String ARG_PAGE = "page";

	public OnActionCallback onActionCallback=null;

	/**
	 * Set in onCreateView. validateAndSubmit reads the field and marks errors on it, so it needs
	 * the view to exist first.
	 */
	public EditText emailField;
	public int pageIndex;

	public interface OnActionCallback {
		void GotoLoginUserCallback();
	}

	public pSingInPagePasswordLostActivity() {
	}

	/**
	 * Use this factory, because onCreate reads ARG_PAGE from the arguments bundle.
	 */
	public static pSingInPagePasswordLostActivity create(int pageNumber) {
		pSingInPagePasswordLostActivity fragment = new pSingInPagePasswordLostActivity();
		Bundle args = new Bundle();
		args.putInt(ARG_PAGE, pageNumber);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		pageIndex=getArguments().getInt(ARG_PAGE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		ViewGroup rootView = (ViewGroup) inflater
				.inflate(R.layout.cloud_activity_enroll_page_passwordlost, container, false);

		emailField = (EditText) rootView.findViewById(R.id.email);

		Button btn_recover = rootView.findViewById(R.id.email_recover_button);
		btn_recover.setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "btn_components_pill_accent", ""));
		btn_recover.setOnClickListener(new DebounceClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				validateAndSubmit();
			}
		}));

		Button btn_signin = rootView.findViewById(R.id.email_sign_in_button);
		btn_signin.setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "btn_components_pill_accent", ""));
		btn_signin.setOnClickListener(new DebounceClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gotoLogin();
			}
		}));

		return rootView;
	}

	public int getPageNumber() {
		return pageIndex;
	}

	/**
	 * Posts to the main looper so the host runs on the UI thread. The listener is looked up only
	 * when the runnable executes, so removing it before then cancels the call.
	 */
	public void CallGotoLoginUserCallback(Context context) {
		final Handler handler = new Handler(context.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (onActionCallback != null)
					onActionCallback.GotoLoginUserCallback();
			}
		});
	}

	public void removeOnActionCallback() {
		this.onActionCallback = null;
	}

	public void setOnActionCallback(OnActionCallback callback) {
		this.onActionCallback = callback;
	}

	private void onTextChanged(String inCad) {
	}

	private boolean isValidEmail(String email) {
		// Only checks for an @ character. For example, "a@" passes and "abc" fails.
		return email.contains("@");
	}

	private boolean isPasswordLongEnough(String password) {
		return password.length() > 4;
	}

	/**
	 * Empty input gets the required-field error; otherwise a missing @ gets the invalid-email
	 * error. In either case focus moves to the field and nothing is sent.
	 */
	public final void validateAndSubmit() {

		emailField.setError(null);
		String email = emailField.getText().toString();
		boolean cancel = false;
		View focusView = null;

		if (TextUtils.isEmpty(email)) {
			emailField.setError(getString(R.string.error_field_required));
			focusView = emailField;
			cancel = true;
		} else if (!isValidEmail(email)) {
			emailField.setError(getString(R.string.error_invalid_email));
			focusView = emailField;
			cancel = true;
		}

		if (cancel) {
			focusView.requestFocus();
		} else {
			sendPasswordReset(email);
		}
	}

	public final void sendPasswordReset(String email) {
		final ProgressDialog dialog=ProgressDialogIndeterminate.newInstance(getContext(), psCommon.INSTANCE.getMasterLanguageString("Procesando____"), psCommon.INSTANCE.getMasterLanguageString("PleaseWait___"), psCommon.currentPragma.indeterminateColor);
		cRestfulBase request = new cRestfulPasswordLost(email);
		request.setRequestCallback(new cRestfulBase.RequestCallback() {
			@Override
			public void onFinished(Object inObject, cRestfulBase.RequestResultStatus inStatus, Object inResponse) {
				// Dismissed first on every outcome, before any message is shown.
				dialog.dismiss();
				if (inStatus == cRestfulBase.RequestResultStatus.Successful) {
					pMessage.ShowMessage(getContext(), cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("password_reset_sent_by_email"), pEnum.MessageKind.Information, new pMessage.OnMessageCallback() {
						@Override
						public void MessageCallback() {
							// Navigation to the login page waits until the user closes the
							// confirmation.
							CallGotoLoginUserCallback(getContext());
						}
					});
				} else {
					// Every non-successful status gets the same wrong-email alert, whatever the
					// response holds.
					pMessage.ShowMessage(getContext(), cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("password_rest_wrong_email"), pEnum.MessageKind.Alert);
				}
			}

			@Override
			public void onStep(String inCad) {

			}
		});
		request.run();
	}

	private void gotoLogin() {
		CallGotoLoginUserCallback(getContext());
	}
}
