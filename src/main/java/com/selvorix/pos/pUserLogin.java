/*
 * Picks a user, checks the password and then either makes that user the session user or records a
 * clock-in or clock-out for them. onCreate reads the extras and either logs the remembered user
 * straight in or builds the screen. Clicking a user sets selectedUser. The login, clock-in and
 * clock-out actions all pass through validateSelection first and end in doConnect, which sets the
 * activity result and finishes. In Belgium, clocking goes through a printer check and a printed
 * ticket (createTicketForLogin) before the flow continues through listener callbacks. The code of
 * the remembered user is kept in shared preferences under LAST_LOGIN.
 */
package com.selvorix.pos;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pImage;
import com.selvorix.base.common.pLogger;
import com.selvorix.base.common.pLoggerSimple;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.devices.fpDevicePrinterStatus;
import com.selvorix.base.components.forms.inoutToast;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.components.core.DebounceClickListener;
import com.selvorix.components.messages.ContentBox;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.dDevices;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.syncro.syTickets;
import com.selvorix.pos.components.cUsersRVAdapter;
import com.selvorix.pos.database.cDBInOut;
import com.selvorix.pos.database.cDBTicket;
import com.selvorix.pos.database.cDBUsers;
import com.selvorix.pos.licensemgr.cLicenseManager;

import java.util.ArrayList;
import java.util.Date;

/**
 * Login screen: the active users of ts_Usuarios, the password of the chosen one and, when clocking
 * is on (CLNT/USE_MARCAJES "A" with the core database upgrade), clock-in and clock-out, recorded in
 * tm_Presence. Extras: INSIDEPLANO (opened from sales or the table plan), AUTOLOGIN (opened at
 * start, passed back on the result), ISFORLOGIN false with ISFORCED true (only clocking, the session
 * user stays). Result 1 when a user logged in (or clocked), 0 when cancelled.
 */
public class pUserLogin extends cGenericActivity {

    /**
     * Completion listener for createTicketForLogin: onLoginSuccess when the ticket was saved with
     * syOK, onReplicated for any other result.
     */
    public interface LoginListener {
        void onLoginSuccess();

        void onReplicated();
    }

    /**
     * Called by ShowInOutPopup after a clocking has been recorded and the popup closed.
     */
    public interface IShowInOutPopupCallback {
        void completed();
    }

    /**
     * Shared-preferences key that holds the Codigo of the remembered user.
     */
    public static final String LAST_LOGIN = "LASTLOGIN";

    // Session user kept while the clocking chain switches to the clocking user (see
    // LoginPrinterListener and LoginCallback).
    public String userCode;
    public boolean training;
    public String userName;
    public byte[] userPhoto;

    /**
     * Taken from the remember checkbox on each login or clocking; it is returned as the REMEMBER
     * extra and read back by resolveConnection.
     */
    public boolean rememberUser = false;
    public boolean autoLogin = false;
    /**
     * These four flags keep their defaults when the launching intent has no extras.
     */
    public boolean insidePlano = false;
    public boolean isForLogin = true;
    public boolean isForced = false;

    /**
     * The user row last picked; it stays null until a pick or the auto-login path sets it, and
     * every action rejects a null selection.
     */
    public ContentValues selectedUser = null;
    public cUsersRVAdapter adapter;
    public EditText passwordEdit;
    public TextView selectedName;
    public ImageView selectedImage;
    public CheckBox rememberCheck;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The back key is consumed on both its down and its up event, so the system never closes
        // the screen on its own; only the up event cancels, which gives one cancel per press.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) cancelLogin();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cCommon.UpdateContext(this);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            autoLogin = extras.getBoolean("AUTOLOGIN", false);
            insidePlano = extras.getBoolean("INSIDEPLANO", false);
            isForLogin = extras.getBoolean("ISFORLOGIN", true);
            isForced = extras.getBoolean("ISFORCED", false);
        }

        SetTitle(R.string.logindeusuario);

        // When no user with the stored code is found, lastUser is null and the screen opens with
        // no one selected and the remember box unchecked.
        ContentValues lastUser = findUser(getLastLogin());
        // The login is automatic only when AUTOLOGIN was requested, the screen is opened for
        // login, and the remembered user has no password; in every other case the screen is shown.
        // The views are never built on this path.
        if (autoLogin && isForLogin && lastUser != null && !pBasics.isNotNullAndEmpty(lastUser.getAsString("Password"))) {
            // The remembered user has no password: nothing to ask.
            selectedUser = lastUser;
            rememberUser = true;
            doConnect(true);
            return;
        }

        setScreenView(lastUser);
    }

    private void setScreenView(ContentValues lastUser) {
        createContent(R.layout.fpos_login, R.string.logindeusuario);

        selectedName = findViewById(R.id.login_user_name);
        selectedImage = findViewById(R.id.login_user_image);
        passwordEdit = findViewById(R.id.login_password);
        rememberCheck = findViewById(R.id.login_remember);
        passwordEdit.setHint(cCommon.getLanguageString(R.string.Contrasenya));
        rememberCheck.setText(cCommon.getLanguageString(R.string.Recordar_usuario));
        // The box starts checked when a user was remembered, so logging in again keeps that user
        // remembered unless the box is cleared.
        rememberCheck.setChecked(lastUser != null);

        RecyclerView list = findViewById(R.id.login_users_list);
        // Larger screens show four users per row, the rest three.
        list.setLayoutManager(new GridLayoutManager(this, pBasics.isPlus8Inch() ? 4 : 3));
        adapter = new cUsersRVAdapter(getLastLogin(), true, true);
        adapter.setOnElementSelected(new cUsersRVAdapter.OnElementSelected() {
            @Override
            public void onClick(Object instance, Object selectedItem, ContentValues selected, int position) {
                selectUser(selected);
            }

            @Override
            public void onLongClick(Object instance, Object selectedItem, ContentValues selected, int position) {
                // The clocking popup opens only when clocking is enabled, the long-pressed user is
                // the one already selected, and the typed password passes; after a clocking the
                // list is redrawn so it shows the new state.
                if (isClockingEnabled() && selectedUser != null && pBasics.isEquals(selectedUser.getAsString("Codigo"), selected.getAsString("Codigo")) && validateSelection())
                    ShowInOutPopup(pUserLogin.this, pUserLogin.this, selected, () -> adapter.notifyDataSetChanged());
            }
        });
        list.setAdapter(adapter);

        Button loginButton = findViewById(R.id.login_button);
        loginButton.setText(cCommon.getLanguageString(R.string.LOGIN));
        loginButton.setOnClickListener(new DebounceClickListener(v -> onLoginClicked()));
        // In clocking-only mode the login button is hidden, so the screen ends only by clocking
        // in, clocking out or cancelling.
        if (!isForLogin) loginButton.setVisibility(View.GONE);

        Button inButton = findViewById(R.id.login_clockin_button);
        Button outButton = findViewById(R.id.login_clockout_button);
        inButton.setText(cCommon.getLanguageString(R.string.Entrada));
        outButton.setText(cCommon.getLanguageString(R.string.Salida));
        inButton.setOnClickListener(new DebounceClickListener(v -> onInOutClicked("I")));
        outButton.setOnClickListener(new DebounceClickListener(v -> onInOutClicked("O")));
        // Both clock buttons follow the same switch as the long-press popup.
        int clockVisibility = isClockingEnabled() ? View.VISIBLE : View.GONE;
        inButton.setVisibility(clockVisibility);
        outButton.setVisibility(clockVisibility);

        Button cancelButton = findViewById(R.id.login_cancel_button);
        cancelButton.setText(cCommon.getLanguageString(R.string.Cancelar));
        cancelButton.setOnClickListener(new DebounceClickListener(v -> cancelLogin()));
        // A forced clocking screen is left only by clocking.
        if (isForced) cancelButton.setVisibility(View.GONE);

        // The remembered user is selected only after the views are bound, so their name, photo and
        // empty password field are shown at once.
        if (lastUser != null) selectUser(lastUser);
    }

    /**
     * Clocking needs both the USE_MARCAJES setting "A" and the core database upgrade; missing
     * either one hides every clocking entry point.
     */
    public static boolean isClockingEnabled() {
        return pBasics.isEquals(fpConfigData.getConfig("CLNT", "USE_MARCAJES"), "A") && cLicenseManager.isCoreDatabaseUpgrade();
    }

    /**
     * The views are null-checked because they exist only after setScreenView. The password field
     * is cleared on every pick, so text typed for one user is never checked against another.
     */
    public void selectUser(ContentValues user) {
        selectedUser = user;
        if (selectedName != null) selectedName.setText(user.getAsString("Nombre"));
        if (selectedImage != null) {
            byte[] image = user.getAsByteArray("Imagen");
            if (image != null) selectedImage.setImageBitmap(pImage.getImageFromBytesNew(image));
            else selectedImage.setImageDrawable(null);
        }
        if (passwordEdit != null) {
            passwordEdit.setText("");
            passwordEdit.requestFocus();
        }
    }

    /**
     * An active user of ts_Usuarios by code, null when there is none.
     */
    public static ContentValues findUser(String code) {
        if (!pBasics.isNotNullAndEmpty(code)) return null;
        // Linear scan; the first row whose Codigo matches wins.
        for (ContentValues user : cDBUsers.getUsers()) {
            if (pBasics.isEquals(user.getAsString("Codigo"), code)) return user;
        }
        return null;
    }

    /**
     * A user with a password is let in only with that same password; users the program keeps
     * without one (ECR, kiosk) need none.
     */
    public static boolean checkPassword(ContentValues user, String typed) {
        // The checks run in a fixed order. A null user fails, and a user whose Estado is not "A"
        // fails even with no password. A user with no stored password passes with anything typed.
        // For a stored password, an empty typed value fails and anything else must match exactly,
        // so stored "1234" accepts only "1234".
        if (user == null) return false;
        if (!pBasics.isEquals(user.getAsString("Estado"), "A")) return false;
        String stored = user.getAsString("Password");
        if (!pBasics.isNotNullAndEmpty(stored)) return true;
        if (!pBasics.isNotNullAndEmpty(typed)) return false;
        return pBasics.isEquals(stored, typed);
    }

    private String typedPassword() {
        // On the auto-login path the field is never bound, so the typed password is treated as
        // empty.
        return passwordEdit == null ? "" : passwordEdit.getText().toString();
    }

    private boolean validateSelection() {
        // Shared guard for login, clocking and the long-press popup. A missing user gives a
        // warning toast; a wrong password is logged, reported in an error message, and clears the
        // field for a new attempt.
        if (selectedUser == null) {
            inoutToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Usuario));
            return false;
        }
        if (!checkPassword(selectedUser, typedPassword())) {
            pLogger.AddSimpleEntry(pLogger.EntryKind.Login, "Login", "User " + selectedUser.getAsString("Nombre") + " wrong password at " + pBasics.getStringFromDate(new Date()));
            pMessage.ShowMessage(this, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.passworderror), pEnum.MessageKind.Error);
            if (passwordEdit != null) passwordEdit.setText("");
            return false;
        }
        return true;
    }

    public void onLoginClicked() {
        if (!validateSelection()) return;
        rememberUser = rememberCheck != null && rememberCheck.isChecked();
        // An unchecked box removes any remembered user, so the next login starts without a
        // preselection.
        if (rememberUser) saveLastLogin(selectedUser, true, true);
        else saveLastLogin(selectedUser, false, true);
        // The preference is written before doConnect finishes the activity.
        doConnect(rememberUser);
    }

    public void onInOutClicked(String kind) {
        if (!validateSelection()) return;
        rememberUser = rememberCheck != null && rememberCheck.isChecked();
        // The Belgian path returns here: the clocking row, the login and the remembered user are
        // all handled later by the chain of listeners.
        if (cCommon.getFiscalEngine() == cCore.FISCAL_ENGINES.Belgium) {
            // The Belgian work-in/work-out ticket is printed: the printer is checked first, then
            // LoginPrinterListener, TicketCreatedListener and LoginCallback go on.
            fpDevicePrinterStatus.getPrinterStatusAndQuestion(dDevices.loadDevicePrinter(), new LoginPrinterListener(this, selectedUser, kind, rememberUser), this);
            return;
        }
        // The tm_Presence row and the log entries are written before doConnect, so the clocking is
        // recorded even when the screen is only for clocking.
        cDBInOut.AddInOut(selectedUser.getAsString("Codigo"), kind);
        logInOut(selectedUser, kind);
        doConnect(rememberUser);
        // This still runs after doConnect has called finish(). Here an unchecked box leaves the
        // stored user as it was, whereas onLoginClicked removes it.
        if (rememberUser) saveLastLogin(selectedUser, true, true);
    }

    private static void logInOut(ContentValues user, String kind) {
        // "I" is logged as a check-in, and any other kind as a check-out.
        String text = pBasics.isEquals(kind, "I") ? " check-in at " : " check-out at ";
        pLogger.AddSimpleEntry(pLogger.EntryKind.Login, "InOut", "User " + user.getAsString("Nombre") + text + pBasics.getStringFromDate(new Date()));
        pLoggerSimple.AddSimpleEntry("InOut", "User " + user.getAsString("Nombre") + text + pBasics.getStringFromDate(new Date()));
    }

    /**
     * The connect flag the clocking chain passes on when it comes back on another thread.
     */
    public static boolean resolveConnection(pUserLogin login) {
        // Returns the checkbox value captured when the clocking button was clicked.
        return login.rememberUser;
    }

    /**
     * Ends the screen. For a login, the chosen user becomes the session user.
     */
    public void doConnect(boolean remember) {
        // Only in login mode does the chosen user replace the session user. TRAINING is true when
        // TipoAcceso is "T", and a forced-admin state is always cleared. In clocking-only mode the
        // session user stays unchanged.
        if (isForLogin && selectedUser != null) {
            String code = selectedUser.getAsString("Codigo");
            cMainObject.INSTANCE.setUSUARIO(code);
            cMainObject.INSTANCE.setUSUARIO_NOMBRE(selectedUser.getAsString("Nombre"));
            cMainObject.INSTANCE.setUSUARIO_FOTO(selectedUser.getAsByteArray("Imagen"));
            cMainObject.INSTANCE.setTRAINING(pBasics.isEquals(selectedUser.getAsString("TipoAcceso"), "T"));
            cMainObject.INSTANCE.setUSUARIO_FORCEDADMIN(false);
            cCommon.ReplicateUser();
            pLogger.AddSimpleEntry(pLogger.EntryKind.Login, "Login", "User " + selectedUser.getAsString("Nombre") + " login at " + pBasics.getStringFromDate(new Date()));
            pLoggerSimple.AddSimpleEntry("Login", "User " + selectedUser.getAsString("Nombre") + " login at " + pBasics.getStringFromDate(new Date()));
        }
        // The launching intent is reused, so the caller gets its own extras back with AUTOLOGIN
        // and REMEMBER added; result code 1 is a custom value, not RESULT_OK (-1).
        Intent result = getIntent() != null ? getIntent() : new Intent();
        result.putExtra("AUTOLOGIN", autoLogin);
        result.putExtra("REMEMBER", remember);
        setResult(1, result);
        finish();
    }

    public void cancelLogin() {
        // A forced clocking screen ignores both the cancel button and the back key.
        if (isForced) return;
        Intent result = getIntent() != null ? getIntent() : new Intent();
        result.putExtra("AUTOLOGIN", autoLogin);
        // A cancel returns RESULT_CANCELED (0) and carries no REMEMBER extra.
        setResult(RESULT_CANCELED, result);
        finish();
    }

    /**
     * Remembers (or forgets) the user so the next login offers it first.
     */
    public void saveLastLogin(ContentValues user, boolean saveLast, boolean loggedIn) {
        // apply() saves the change asynchronously, so the method returns without waiting for the
        // disk write.
        SharedPreferences.Editor editor = getSharedPreferences(cPreferences.MYPREFS, Context.MODE_PRIVATE).edit();
        // The code is stored only when saveLast and loggedIn are true and a user is given; any
        // other combination removes the key.
        if (saveLast && loggedIn && user != null) editor.putString(LAST_LOGIN, user.getAsString("Codigo"));
        else editor.remove(LAST_LOGIN);
        editor.apply();
    }

    public String getLastLogin() {
        // Returns the empty string when no user has been remembered.
        return getSharedPreferences(cPreferences.MYPREFS, Context.MODE_PRIVATE).getString(LAST_LOGIN, "");
    }

    /**
     * Saves and prints the work-in/work-out ticket of a clocking; on success the listener records
     * the clocking and logs in, otherwise it only restores the session user.
     */
    public static void createTicketForLogin(pUserLogin login, sdTicket ticket, LoginListener listener) {
        // The ticket is saved in the session's current training mode, and is both printed and
        // unlocked.
        cDBTicket.cCommSaveTicketData data = new cDBTicket.cCommSaveTicketData();
        data.TRAINING = cMainObject.INSTANCE.getTRAINING();
        data.TICKET = ticket;
        data.PRINT = true;
        data.UNLOCK = true;
        cDBTicket.cCommSaveTicket save = new cDBTicket.cCommSaveTicket();
        // syOK continues the login through onLoginSuccess. Any other result calls onReplicated,
        // which only restores the session user, and shows a warning toast.
        save.SetOncCommCompleted((result, savedTicket) -> {
            if (result == syTickets.syResult.syOK) {
                if (listener != null) listener.onLoginSuccess();
            } else {
                if (listener != null) listener.onReplicated();
                inoutToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.EntradasSalidasEmpleados));
            }
        });
        save.execute(data);
    }

    /**
     * Clock-in/clock-out popup for a user: the last clocking and the two buttons; each records a
     * row in tm_Presence.
     */
    public static ContentBox ShowInOutPopup(Object source, Context context, ContentValues user, IShowInOutPopupCallback callback) {
        // No popup is shown for a null user, and the caller gets null.
        if (user == null) return null;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.fpos_inout_popup, null);
        String code = user.getAsString("Codigo");

        ((TextView) layout.findViewById(R.id.inout_popup_caption)).setText(user.getAsString("Nombre"));
        ((TextView) layout.findViewById(R.id.inout_popup_last)).setText(cDBInOut.GetLastInOutDateTime(code, true));
        // isIn is true when the user's last recorded clocking was "I".
        boolean isIn = pBasics.isEquals(cDBInOut.GetLastInOut(code), "I");

        final ContentBox popup = new ContentBox(cCommon.getLanguageString(R.string.EntradasSalidasEmpleados), 0, context, ContentBox.ContentBoxKind.Regular, cCommon.getLanguageString(R.string.Cerrar), "*HIDE*", "*HIDE*", (view, result) -> true);
        popup.setColor(psCommon.currentPragma.getContentBoxColor())
                .setInnerView(layout)
                .setRemoveBodyPadding(false)
                .setDarkerBackground(true);

        Button inButton = layout.findViewById(R.id.inout_popup_in);
        Button outButton = layout.findViewById(R.id.inout_popup_out);
        inButton.setText(cCommon.getLanguageString(R.string.Entrada));
        outButton.setText(cCommon.getLanguageString(R.string.Salida));
        // The next clocking is the opposite of the last one.
        inButton.setEnabled(!isIn);
        outButton.setEnabled(isIn);
        View.OnClickListener record = v -> {
            // Both buttons share one listener, and the kind comes from the button pressed: after a
            // last "I" only Salida is enabled, so the next row recorded is "O".
            String kind = v == inButton ? "I" : "O";
            cDBInOut.AddInOut(code, kind);
            logInOut(user, kind);
            // The popup is closed before the callback runs, so a caller that refreshes its list
            // sees the popup already gone.
            popup.Close();
            if (callback != null) callback.completed();
        };
        inButton.setOnClickListener(new DebounceClickListener(record));
        outButton.setOnClickListener(new DebounceClickListener(record));

        // The popup is returned so the caller can keep a handle to it while it is open.
        popup.RunNoModal();
        return popup;
    }
}
