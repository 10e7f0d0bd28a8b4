/*
 * A sign-up page fragment collects email, first name, surname and a password entered twice, and
 * validates them on the device. It then runs a chain of cloud requests: a login with the shared
 * account from cCloudCommon, a session request built from that login's response, and a create-user
 * request sent with the session token. Each callback builds the next request and keeps a link to
 * the callback that created it, so the last callbacks reach the fragment, the entered data and the
 * progress dialog through that chain. After the user closes the success message, stored cloud
 * state is cleared and the new user is logged in automatically. The host learns the outcome
 * through OnActionCallback, which is posted on the main thread.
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

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.pSecureVault;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.restful.cRestfulCreateUser;
import com.selvorix.cloud.commons.restful.cRestfulLogin;
import com.selvorix.cloud.commons.restful.cRestfulSession;
import com.selvorix.cloud.commons.structs.cRestError;
import com.selvorix.components.core.DebounceClickListener;
import com.selvorix.components.messages.ProgressDialogIndeterminate;
import com.selvorix.pos.R;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.themes.api.cInterface;

public class pSingInPageNewUserActivity extends Fragment {

	public static final String TAG="pSingInPageLoginActivity";
	public static final String ARG_PAGE = "page";

	/**
	 * Host listener. It is read only when a posted runnable executes, so clearing it before then
	 * silences a pending notification.
	 */
	public OnActionCallback onActionCallback=null;


	/**
	 * Position of this page, copied from the ARG_PAGE argument in onCreate.
	 */
	public int pageIndex;

	/**
	 * GotoLoginUserCallback asks the host to show the login page. UserCreatedSuccessfully reports
	 * the automatic login that follows sign-up and passes on the flag the login step returned.
	 */
	public interface OnActionCallback {
		void GotoLoginUserCallback();
		void UserCreatedSuccessfully(boolean UsandoEmail);
	}

	/**
	 * Inflated layout, kept so validateForm and submitSignUp can look up the input fields. It is
	 * null until onCreateView runs.
	 */
	public ViewGroup rootView = null;

	public pSingInPageNewUserActivity() {
	}



	/**
	 * Use this factory rather than the constructor, because onCreate reads the page number from
	 * the arguments bundle and needs it to be set.
	 */
	public static pSingInPageNewUserActivity create(int pageNumber) {
		pSingInPageNewUserActivity fragment = new pSingInPageNewUserActivity();
		Bundle args = new Bundle();
		args.putInt(ARG_PAGE, pageNumber);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Falls back to the app-wide context from psCommon when the fragment has no context, for
	 * example when a network callback arrives after the fragment was detached.
	 */
	private Context getSafeContext() {
		if (getContext() != null) {
			return getContext();
		} else {
			return psCommon.INSTANCE.getContext();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		pageIndex=getArguments().getInt(ARG_PAGE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		ViewGroup rootView = (ViewGroup) inflater
				.inflate(R.layout.cloud_activity_enroll_page_newuser, container, false);

		this.rootView = rootView;

		Button btn_signin = rootView.findViewById(R.id.email_sign_in_button);
		btn_signin.setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "btn_components_pill_accent", ""));
		btn_signin.setOnClickListener(new DebounceClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gotoLogin();
			}
		}));

		Button btn_signup = rootView.findViewById(R.id.email_sign_up_button);
		btn_signup.setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "btn_components_pill_accent", ""));
		btn_signup.setOnClickListener(new DebounceClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				validateForm();
			}
		}));


		return rootView;
	}

	public int getPageNumber() {
		return pageIndex;
	}

	public void CallGotoLoginUserCallback(Context context) {
		// Posting to the main looper makes the host callback run on the UI thread even when this
		// is called from a network callback. The null check happens when the runnable runs, not
		// when it is posted.
		final Handler handler = new Handler(context.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (onActionCallback != null)
					onActionCallback.GotoLoginUserCallback();
			}
		});
	}

	/**
	 * Same main-thread hand-off as above, carrying the auto-login flag to the host.
	 */
	public void callUserCreatedSuccessfullyCallback(Context context, final boolean UsandoEmail) {
		final Handler handler = new Handler(context.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (onActionCallback != null)
					onActionCallback.UserCreatedSuccessfully(UsandoEmail);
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
		return pBasics.isValidSingleEmail(email);
	}

	/**
	 * Uses a strict greater-than, so a 7-character password passes and a 6-character one fails.
	 */
	private boolean isPasswordLongEnough(String password) {
		return password.length() > 6;
	}

	/**
	 * Clears old errors, then checks the fields from the bottom of the form upward, overwriting
	 * focusView each time, so focus lands on the topmost invalid field. For example, with an empty
	 * surname and an invalid email, both fields get errors and the email field gets focus.
	 * submitSignUp is called only when every check passes.
	 */
	public final void validateForm() {

		EditText mEmailView = rootView.findViewById(R.id.email);
		EditText mNombre = rootView.findViewById(R.id.nombre);
		EditText mApellidos = rootView.findViewById(R.id.apellidos);
		EditText mPasswordView = rootView.findViewById(R.id.password);
		EditText mPassword2View = rootView.findViewById(R.id.password2);

		mEmailView.setError(null);
		mNombre.setError(null);
		mApellidos.setError(null);
		mPasswordView.setError(null);
		mPassword2View.setError(null);

		String vemail = mEmailView.getText().toString();
		String vnombre = mNombre.getText().toString();
		String vapellidos = mApellidos.getText().toString();
		String vpassword = mPasswordView.getText().toString();
		String vpassword2 = mPassword2View.getText().toString();


		boolean cancel = false;
		View focusView = null;


		// An empty confirmation is caught by the next check; this one flags a confirmation of 1 to
		// 6 characters.
		if (!TextUtils.isEmpty(vpassword2) && !isPasswordLongEnough(vpassword2)) {
			mPassword2View.setError(getString(R.string.error_invalid_password));
			focusView = mPassword2View;
			cancel = true;
		}
		if (TextUtils.isEmpty(vpassword2)) {
			mPassword2View.setError(getString(R.string.error_invalid_password));
			focusView = mPassword2View;
			cancel = true;
		}
		if (TextUtils.isEmpty(vpassword)) {
			mPasswordView.setError(getString(R.string.error_invalid_password));
			focusView = mPasswordView;
			cancel = true;
		}
		if (!TextUtils.isEmpty(vpassword) && !isPasswordLongEnough(vpassword)) {
			mPasswordView.setError(getString(R.string.error_invalid_password));
			focusView = mPasswordView;
			cancel = true;
		}
		if (TextUtils.isEmpty(vapellidos)) {
			mApellidos.setError(getString(R.string.error_field_required));
			focusView = mApellidos;
			cancel = true;
		}
		if (TextUtils.isEmpty(vnombre)) {
			mNombre.setError(getString(R.string.error_field_required));
			focusView = mNombre;
			cancel = true;
		}
		// Email is checked last, so an email error always takes the focus.
		if (TextUtils.isEmpty(vemail)) {
			mEmailView.setError(getString(R.string.error_field_required));
			focusView = mEmailView;
			cancel = true;
		} else if (!isValidEmail(vemail)) {
			mEmailView.setError(getString(R.string.error_invalid_email));
			focusView = mEmailView;
			cancel = true;
		}

		// focusView is non-null here because every branch that sets cancel also sets it.
		if (cancel) {
			focusView.requestFocus();
		} else {
			submitSignUp();
		}
	}

	/**
	 * Reads the fields again instead of taking them from validateForm, and compares the two
	 * passwords before any network work. validateForm does not check that they match.
	 */
	public final void submitSignUp() {
		final String vemail = ((EditText)rootView.findViewById(R.id.email)).getText().toString();
		final String vnombre = ((EditText)rootView.findViewById(R.id.nombre)).getText().toString();
		final String vapellidos = ((EditText)rootView.findViewById(R.id.apellidos)).getText().toString();
		String vpassword = ((EditText)rootView.findViewById(R.id.password)).getText().toString();
		String vpassword2 = ((EditText)rootView.findViewById(R.id.password2)).getText().toString();

		if (pBasics.isNotNullAndEmpty(vemail) && pBasics.isNotNullAndEmpty(vnombre) && pBasics.isNotNullAndEmpty(vapellidos) && pBasics.isNotNullAndEmpty(vpassword) && pBasics.isNotNullAndEmpty(vpassword2)) {
			if (!pBasics.isEquals(vpassword,vpassword2)) {
				pMessage.ShowMessage(getContext(), cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("signup_error_password_missmatch"), pEnum.MessageKind.Alert);
				return;
			}
			// Whichever later callback ends the chain dismisses this dialog: a failed login, a
			// failed session or create-user request, or the closing of a message.
			ProgressDialog dialog= ProgressDialogIndeterminate.newInstance(getContext(), psCommon.INSTANCE.getMasterLanguageString("Procesando____"), psCommon.INSTANCE.getMasterLanguageString("PleaseWait___"), psCommon.currentPragma.indeterminateColor);
			// The first request logs in with the shared account credentials decrypted from the
			// vault, not with the user's data. The user's data travels on inside
			// LoginRequestCallback.
			cRestfulBase loginRequest = new cRestfulLogin(pSecureVault.decrypt(cCloudCommon.getAgnosticUser()), pSecureVault.decrypt(cCloudCommon.getAgnosticPassword()));
			loginRequest.setRequestCallback(new LoginRequestCallback(this, vemail, vpassword, vnombre, vapellidos, dialog));
			loginRequest.run();
		} else {
			pMessage.ShowMessage(getContext(), cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("signup_error_missing_data"), pEnum.MessageKind.Alert);

		}
	}

	public final void gotoLogin() {
		CallGotoLoginUserCallback(getContext());
	}

	// Logs in with the shared cloud account, opens a session and then creates the new user
	private static class LoginRequestCallback implements cRestfulBase.RequestCallback {
		/**
		 * These fields hold the fragment, the entered data and the dialog for the whole chain; the
		 * nested callbacks reach them through their parent links.
		 */
		private final pSingInPageNewUserActivity activity;
		private final String email;
		private final String password;
		private final String name;
		private final String surname;
		private final ProgressDialog dialog;




		public LoginRequestCallback(pSingInPageNewUserActivity activity, String email, String password, String name, String surname,ProgressDialog dialog) {
			this.activity = activity;
			this.email = email;
			this.password = password;
			this.name = name;
			this.surname = surname;
			this.dialog = dialog;
		}

		@Override
		public void onFinished(Object inObject, cRestfulBase.RequestResultStatus inStatus, Object inResponse) {
			// On success the response is cast to String and used with the shared user name to open
			// a session. On any other status the dialog is dismissed and no message is shown.
			if (inStatus == cRestfulBase.RequestResultStatus.Successful) {
				cRestfulBase sessionRequest = new cRestfulSession(pSecureVault.decrypt(cCloudCommon.getAgnosticUser()),(String)inResponse);
				sessionRequest.setRequestCallback(new CreateUserCallback(this));
				sessionRequest.run();
			} else {

				dialog.dismiss();
			}
		}

		@Override
		public void onStep(String inCad) {
		}

		/**
		 * Second link in the chain: turns the session response into the token for the create-user
		 * request.
		 */
		private static class CreateUserCallback implements cRestfulBase.RequestCallback {
			private final LoginRequestCallback loginRequestCallback;

			public CreateUserCallback(LoginRequestCallback loginRequestCallback) {
				this.loginRequestCallback = loginRequestCallback;
			}

			@Override
			public void onFinished(Object inObject, cRestfulBase.RequestResultStatus inStatus, Object inResponse) {

				if (inStatus==cRestfulBase.RequestResultStatus.Successful) {
					cRestfulBase createUserRequest = new cRestfulCreateUser(loginRequestCallback.email, loginRequestCallback.password, loginRequestCallback.name, loginRequestCallback.surname);
					// The session request's String response is the token the create-user request
					// is sent with.
					createUserRequest.setTOKEN((String)inResponse);
					createUserRequest.setRequestCallback(new CreateUserResultCallback(this));
					createUserRequest.run();
				}
				else {
					loginRequestCallback.dialog.dismiss();
				}
			}

			@Override
			public void onStep(String inCad) {

			}

			/**
			 * Third link in the chain: reports the create-user outcome to the user and, on
			 * success, starts the automatic login.
			 */
			private static class CreateUserResultCallback implements cRestfulBase.RequestCallback {
				private final CreateUserCallback createUserCallback;

				public CreateUserResultCallback(CreateUserCallback createUserCallback) {
					this.createUserCallback = createUserCallback;
				}

				private static class SignUpMessageCallback implements pMessage.OnMessageCallback {

					private final CreateUserResultCallback createUserResultCallback;

					public SignUpMessageCallback(CreateUserResultCallback createUserResultCallback) {
						this.createUserResultCallback = createUserResultCallback;
					}

					/**
					 * Receives the result of the automatic login. error has no body, so only
					 * completed notifies the host.
					 */
					private static class AutoLoginCallback implements pSingInPageLoginActivity.ILoginUserCallback {

						private final SignUpMessageCallback signUpMessageCallback;

						public AutoLoginCallback(SignUpMessageCallback signUpMessageCallback) {
							this.signUpMessageCallback = signUpMessageCallback;
						}

						@Override
						public void error() {
						}

						@Override
						public void completed(boolean usandoEmail) {
							// Walks the parent links back to the fragment and passes usandoEmail
							// to the host through the main-thread callback.
							pSingInPageNewUserActivity activity=signUpMessageCallback.createUserResultCallback.createUserCallback.loginRequestCallback.activity;
							activity.callUserCreatedSuccessfullyCallback(activity.getSafeContext(),usandoEmail);
						}
					}
					/**
					 * Runs when the user closes the sign-up success message.
					 */
					@Override
					public void MessageCallback() {



						createUserResultCallback.createUserCallback.loginRequestCallback.dialog.dismiss();
						// Stored credentials, the company and store selection, and the profile and
						// permission cache are cleared before the login with the newly entered
						// email and password.
						cCloudCommon.removeAllCredentials();
						cCloudCommon.clearCompanyAndStoreSelection();
						cCloudCommon.clearProfileAndPermissionsCache();
						Context context=createUserResultCallback.createUserCallback.loginRequestCallback.activity.getSafeContext();
						pSingInPageLoginActivity.attemptLoginUser(context, createUserResultCallback.createUserCallback.loginRequestCallback.email, createUserResultCallback.createUserCallback.loginRequestCallback.password,false, new SignUpMessageCallback.AutoLoginCallback(this));


					}
				}
				@Override
				public void onFinished(Object inObject, cRestfulBase.RequestResultStatus inStatus, Object inResponse) {
					if (inStatus==cRestfulBase.RequestResultStatus.Successful) {
						// The progress dialog stays open while this message shows;
						// SignUpMessageCallback dismisses it when the message is closed.
						pMessage.ShowMessage(createUserCallback.loginRequestCallback.activity.getContext(), cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("signup_correct"), pEnum.MessageKind.Information, new CreateUserResultCallback.SignUpMessageCallback(this));
					}
					else
					{
						createUserCallback.loginRequestCallback.dialog.dismiss();


						// Two error and code pairs in a cRestError get the already-exists text,
						// and any other cRestError gets the generic failure text. A String
						// response is appended to the generic text, and any other response, or
						// null, gets the generic text alone.
						if (inResponse!=null) {
							if (inResponse instanceof cRestError) {
								if ((((cRestError)inResponse).error==100) && (((cRestError)inResponse).code==114)) {
									pMessage.ShowMessage(createUserCallback.loginRequestCallback.activity.getContext(), cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("signup_incorrect_alreadyexists"), pEnum.MessageKind.Error);
									return;
								}
								if ((((cRestError)inResponse).error==102) && (((cRestError)inResponse).code==111)) {
									pMessage.ShowMessage(createUserCallback.loginRequestCallback.activity.getContext(), cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("signup_incorrect_alreadyexists"), pEnum.MessageKind.Error);
									return;
								}
								pMessage.ShowMessage(createUserCallback.loginRequestCallback.activity.getContext(), cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("signup_incorrect"), pEnum.MessageKind.Error);
								return;
							}
							if (inResponse instanceof String) {
								pMessage.ShowMessage(createUserCallback.loginRequestCallback.activity.getContext(), cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("signup_incorrect")+"\n"+(String)inResponse, pEnum.MessageKind.Error);
								return;
							}
							pMessage.ShowMessage(createUserCallback.loginRequestCallback.activity.getContext(), cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("signup_incorrect"), pEnum.MessageKind.Error);
						} else {
							pMessage.ShowMessage(createUserCallback.loginRequestCallback.activity.getContext(), cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("signup_incorrect"), pEnum.MessageKind.Error);
						}

					}

				}

				@Override
				public void onStep(String inCad) {

				}
			}
		}
	}
}
