/*
 * Shows a sign-in page inside a paged enrollment flow and runs a two-step cloud login. The
 * fragment checks the email and password locally, then calls the static attemptLoginUser. That
 * method sends the login request and then, using the returned token, a user-id request. It stores
 * the results through cCloudCommon and shows a message before it reports back through
 * ILoginUserCallback. The fragment passes outcomes and button presses to its OnActionCallback,
 * always posted to the main looper. The reAuth flag, read when the view is built and when sign-in
 * runs, keeps existing credentials on failure and hides sign-up.
 */
package com.selvorix.pos.cloud;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.restful.cRestfulGetUserId;
import com.selvorix.cloud.commons.restful.cRestfulLogin;
import com.selvorix.cloud.commons.structs.cRestUser;
import com.selvorix.components.core.DebounceClickListener;
import com.selvorix.components.messages.ProgressDialogIndeterminate;
import com.selvorix.pos.R;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.themes.api.cInterface;

/**
 * A fragment holding the email and password form; the host listens through setOnActionCallback and
 * may switch on re-authentication with setForReAuth before the view is created.
 */
public class pSingInPageLoginActivity extends Fragment  {
    public static final String TAG = "pSingInPageLoginActivity";

    /**
     * Both fields are assigned in onCreateView and stay null until then, so performSignIn must not
     * run earlier.
     */
    public EditText emailEditText;
    public EditText passwordEditText;

    // The fragment argument representing the page number for a fragment.
    public static final String ARG_PAGE = "page";

    // The fragment's page number, which is set to the argument value for {@link #ARG_PAGE}.
    public int pageNumber;

    /**
     * When true, the sign-up button is hidden, the email is prefilled and a failed login keeps the
     * stored credentials; otherwise a failed login wipes them.
     */
    public boolean reAuth = false;
    /**
     * Receives page events; every Call* helper checks it for null at the moment the posted task
     * runs, so removing it first suppresses pending events.
     */
    public OnActionCallback onActionCallback = null;
    /**
     * Falls back to the shared psCommon context when the fragment is detached and getContext()
     * returns null.
     */
    private Context getSafeContext() {
        if (this.getContext()!=null) return this.getContext();
        else return psCommon.INSTANCE.getContext();
    }

    private void logMessage(String message) {
    }

    /**
     * Result of attemptLoginUser: completed(true) on full success, completed(false) on a rejected
     * or failed login, and error() only for a connection failure during re-authentication.
     */
    public interface ILoginUserCallback {
        void completed(boolean isLogged);
        void error();
    }
    /**
     * Events the fragment sends to its host; each is delivered on the main thread through the
     * Call* helpers.
     */
    public interface OnActionCallback {
        void GotoCreateUserCallback();
        void PasswordLostCallback();
        void UserLoggedSuccessCallback();
        void CantLoginUserCallback();
    }

    public void removeOnActionCallback() {
        this.onActionCallback = null;
    }
    public void setOnActionCallback(OnActionCallback event) {
        this.onActionCallback = event;
    }

    /**
     * Posts to the given context's main looper, so the listener runs on the UI thread even when
     * called from a network callback; the other three Call* helpers follow the same pattern.
     */
    public void CallCantLoginUserCallback(final Context context) {
        Handler mainHandler = new Handler(context.getMainLooper());

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (onActionCallback != null) {
                    onActionCallback.CantLoginUserCallback();
                }
            }
        });
    }
    public void CallGotoCreateUserCallback(final Context context) {
        Handler mainHandler = new Handler(context.getMainLooper());

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (onActionCallback != null) {
                    onActionCallback.GotoCreateUserCallback();
                }
            }
        });
    }
    public void CallPasswordLostCallback(final Context context) {
        Handler mainHandler = new Handler(context.getMainLooper());

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (onActionCallback != null) {
                    onActionCallback.PasswordLostCallback();
                }
            }
        });
    }
    public void CallUserLoggedSuccessCallback(final Context context) {
        Handler mainHandler = new Handler(context.getMainLooper());

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (onActionCallback != null) {
                    onActionCallback.UserLoggedSuccessCallback();
                }
            }
        });
    }

    /**
     * Android re-creates fragments through a public no-argument constructor, so the page number
     * must travel in the arguments Bundle, not a constructor.
     */
    public pSingInPageLoginActivity() {
    }

    /**
     * Factory method for this fragment class. Constructs a new fragment for the given page
     * number.
     * @param pageNumber
     */
    public static pSingInPageLoginActivity create(int pageNumber) {
        // Stores the page number in arguments so onCreate can restore it after the framework
        // re-creates the fragment.
        pSingInPageLoginActivity fragment = new pSingInPageLoginActivity();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, pageNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments set by create; a fragment built with the bare constructor has no
        // arguments here.
        pageNumber = getArguments().getInt(ARG_PAGE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.cloud_activity_enroll_page_login, container, false);

        emailEditText = rootView.findViewById(R.id.email);

        passwordEditText = rootView.findViewById(R.id.password);
        // Lets the keyboard submit the form: R.id.login is the custom IME action and IME_NULL
        // covers the Enter key; returning true consumes the event.
        passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    performSignIn();
                    return true;
                }
                return false;
            }
        });

        Button mSignInButton = rootView.findViewById(R.id.email_sign_in_button);
        mSignInButton.setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "btn_components_pill_accent", ""));
        mSignInButton.setOnClickListener(new DebounceClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                performSignIn();
            }
        }));

        Button mSignUpButton = rootView.findViewById(R.id.email_sign_up_button);
        mSignUpButton.setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "btn_components_pill_accent", ""));
        mSignUpButton.setOnClickListener(new DebounceClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoCreateUser();
            }
        }));
        // reAuth is read only here, so setForReAuth after the view exists does not change these
        // widgets.
        if (reAuth) {
            mSignUpButton.setVisibility(View.GONE);
            emailEditText.setText(cCloudCommon.getLoginEmail());
        }

        Button mPasswordLostButton = rootView.findViewById(R.id.email_password_lost_button);
        mPasswordLostButton.setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "btn_components_pill_accent", ""));
        mPasswordLostButton.setOnClickListener(new DebounceClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                passwordLost();
            }
        }));

        return rootView;
    }

    /**
     * Validates both fields, shows inline errors, and starts the network login only when every
     * check passes.
     */
    public final void performSignIn() {
        // Reset errors.
        emailEditText.setError(null);
        passwordEditText.setError(null);

        // Store values at the time of the login attempt.
        String email = emailEditText.getText().toString();
        String password = passwordEditText.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check for a valid password, if the user entered one.
        if (!TextUtils.isEmpty(password) && !isValidPassword(password)) {
            passwordEditText.setError(getString(R.string.error_invalid_password));
            focusView = passwordEditText;
            cancel = true;
        }
        if (TextUtils.isEmpty(password)) {
            passwordEditText.setError(getString(R.string.error_invalid_password));
            focusView = passwordEditText;
            cancel = true;
        }

        // Check for a valid email address.
        if (TextUtils.isEmpty(email)) {
            emailEditText.setError(getString(R.string.error_field_required));
            focusView = emailEditText;
            cancel = true;
        } else if (!isValidEmail(email)) {
            emailEditText.setError(getString(R.string.error_invalid_email));
            focusView = emailEditText;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // attemptLoginUser is static; this passes the current reAuth value, and
            // completed(false) is ignored here because the message dialog has already told the
            // user.
            pSingInPageLoginActivity.this.attemptLoginUser(this.getSafeContext(), email, password, reAuth, new pSingInPageLoginActivity.ILoginUserCallback() {
                @Override
                public void completed(boolean isLogged) {
                    if (isLogged) {
                        // getSafeContext() is used here because the Call* helpers post through that
                        // context's main looper, and the fragment may be detached by now.
                        CallUserLoggedSuccessCallback(pSingInPageLoginActivity.this.getSafeContext());
                    }
                }

                @Override
                public void error() {
                    // Reached only on a connection failure during re-authentication, letting the
                    // host treat an unreachable server differently from a wrong password.
                    CallCantLoginUserCallback(pSingInPageLoginActivity.this.getSafeContext());
                }
            });
        }
    }

    /**
     * Sends the login request; on success stores the logged state, email and token, then fetches
     * the user id with that token before reporting completed(true). On a missing-data input only
     * an alert is shown and the callback is never invoked.
     */
    public static void attemptLoginUser(final Context context, final String email, final String password, final boolean reAuth, final ILoginUserCallback callback) {
        if (pBasics.isNotNullAndEmpty(email) && pBasics.isNotNullAndEmpty(password)) {
            final ProgressDialog progress;
            // One progress dialog spans both requests; each result branch below dismisses it
            // before showing a message.
            progress = ProgressDialogIndeterminate.newInstance(context, psCommon.INSTANCE.getMasterLanguageString("Procesando____"), psCommon.INSTANCE.getMasterLanguageString("PleaseWait___"), psCommon.currentPragma.indeterminateColor);

            psCommon.INSTANCE.isExtendedLog();
            cRestfulBase loginTask = new cRestfulLogin(email, password);
            loginTask.setRequestCallback(
                    new cRestfulBase.RequestCallback() {

                        @Override
                        public void onStep(String data) {

                        }

                        @Override
                        public void onFinished(Object variableToSet, cRestfulBase.RequestResultStatus result, Object data) {
                            psCommon.INSTANCE.isExtendedLog();
                            if (result== cRestfulBase.RequestResultStatus.Successful) {
                                // On a successful login the payload is the session token, stored
                                // before the user-id request so the session already counts as
                                // logged in.
                                String token = (String) data;
                                cCloudCommon.setIsLogged(true);
                                cCloudCommon.setLoginEmail(email);
                                cCloudCommon.setLoginToken(token);
                                // A fresh login may be for a different account, so the previous
                                // company, store, profile and permission selections are cleared;
                                // re-authentication keeps them.
                                if (!reAuth) {
                                    cCloudCommon.clearCompanyAndStoreSelection();
                                    cCloudCommon.clearProfileAndPermissionsCache();
                                }

                                psCommon.INSTANCE.isExtendedLog();
                                // The second request identifies the user by email and
                                // authenticates with the token just received.
                                cRestfulBase getUserTask = new cRestfulGetUserId(email);
                                getUserTask.setTOKEN(token);
                                getUserTask.setRequestCallback(
                                        new cRestfulBase.RequestCallback() {
                                            @Override
                                            public void onStep(String data) {

                                            }

                                            @Override
                                            public void onFinished(Object variableToSet, cRestfulBase.RequestResultStatus result, Object data) {
                                                psCommon.INSTANCE.isExtendedLog();
                                                if (result== cRestfulBase.RequestResultStatus.Successful) {
                                                    progress.dismiss();
                                                    // On success the payload is a cRestUser whose id
                                                    // becomes the stored login id.
                                                    cRestUser restUser = (cRestUser) data;
                                                    cCloudCommon.setLoginId(restUser.id);
                                                    // completed(true) is sent from the message's
                                                    // callback, not right after the id is stored, so the
                                                    // host reacts after the success message.
                                                    pMessage.ShowMessage(context, cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("signin_correct"), pEnum.MessageKind.Information, new pMessage.OnMessageCallback() {
                                                        @Override
                                                        public void MessageCallback() {
                                                            if (callback != null) {
                                                                callback.completed(true);
                                                            }
                                                        }
                                                    });
                                                } else {
                                                    progress.dismiss();
                                                    // Outside re-authentication, a failed user-id lookup
                                                    // undoes the login stored above by removing all
                                                    // credentials and cached selections.
                                                    if (!reAuth) {
                                                        cCloudCommon.removeAllCredentials();
                                                        cCloudCommon.clearCompanyAndStoreSelection();
                                                        cCloudCommon.clearProfileAndPermissionsCache();
                                                    }
                                                    // Captured as final so the message callback can
                                                    // choose between error() and completed(false) once
                                                    // the dialog finishes.
                                                    final boolean connectionError = result == cRestfulBase.RequestResultStatus.ConnectionError;
                                                    pMessage.ShowMessage(context, cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("signin_api_call_error"), pEnum.MessageKind.Alert, new pMessage.OnMessageCallback() {
                                                        @Override
                                                        public void MessageCallback() {
                                                            if (callback != null) {
                                                                if (reAuth && connectionError) callback.error();
                                                                else callback.completed(false);
                                                            }
                                                        }
                                                    });
                                                }
                                            }
                                        }
                                );

                                getUserTask.run();
                            } else {
                                progress.dismiss();
                                // A failed login request clears stored data the same way, again
                                // only when not re-authenticating.
                                if (!reAuth) {
                                    cCloudCommon.removeAllCredentials();
                                    cCloudCommon.clearCompanyAndStoreSelection();
                                    cCloudCommon.clearProfileAndPermissionsCache();
                                }
                                // Connection errors show the API-call message; during
                                // re-authentication they end in error(), otherwise in
                                // completed(false).
                                if (result== cRestfulBase.RequestResultStatus.ConnectionError) {
                                    if (reAuth) {
                                        pMessage.ShowMessage(context, cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("signin_api_call_error"), pEnum.MessageKind.Alert, new pMessage.OnMessageCallback() {
                                            @Override
                                            public void MessageCallback() {
                                                if (callback != null) {
                                                    callback.error();
                                                }
                                            }
                                        });
                                    } else {
                                        pMessage.ShowMessage(context, cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("signin_api_call_error"), pEnum.MessageKind.Alert, new pMessage.OnMessageCallback() {
                                            @Override
                                            public void MessageCallback() {
                                                if (callback != null) {
                                                    callback.completed(false);
                                                }
                                            }
                                        });
                                    }
                                } else {
                                    // Any other failure status is treated as wrong credentials and
                                    // always ends in completed(false), even during
                                    // re-authentication.
                                    pMessage.ShowMessage(context, cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("signin_incorrect"), pEnum.MessageKind.Alert, new pMessage.OnMessageCallback() {
                                        @Override
                                        public void MessageCallback() {
                                            if (callback != null) {
                                                callback.completed(false);
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    }
            );
            // Both requests are chained through callbacks, so nothing after this call may assume
            // the login has finished.
            loginTask.run();
        } else {
            pMessage.ShowMessage(context,cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),cComponentsCommon.INSTANCE.getMasterLanguageString("signin_error_missing_data"), pEnum.MessageKind.Alert);
        }
    }

    /**
     * Uses the fragment's own context, unlike the sign-in result paths, which use getSafeContext.
     */
    public final void gotoCreateUser() {
        CallGotoCreateUserCallback(this.getContext());
    }

    public final void passwordLost() {
        CallPasswordLostCallback(this.getContext());
    }

    /**
     * Returns the page number represented by this fragment object.
     */
    public int getPageNumber() {
        return pageNumber;
    }

    /**
     * Accepts any text containing "@": "a@" passes and "abc" fails.
     */
    public final boolean isValidEmail(String email) {
        return email.contains("@");
    }

    /**
     * Requires at least five characters: "abcd" fails and "abcde" passes.
     */
    public final boolean isValidPassword(String password) {
        return password.length() > 4;
    }

    /**
     * Call before the view is created for the form changes to apply; performSignIn reads the
     * current value at each attempt.
     */
    public void setForReAuth(boolean value) {
        this.reAuth = value;
    }
}
