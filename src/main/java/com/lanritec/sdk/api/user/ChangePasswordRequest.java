/*
 * Holds the fields of a password-change request and turns them into a JSON body with Gson. The
 * setters fill the fields, and getBody writes the email, new password and username under the keys
 * Email, Password and UserName.
 */
package com.lanritec.sdk.api.user;

import com.lanritec.sdk.api.BaseRequestComponent;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class ChangePasswordRequest extends BaseRequestComponent {
    @SerializedName("Email")
    private String mEmail;
    @SerializedName("Password")
    private String mNewPassword;
    @SerializedName("UserName")
    private String mUsername;
    /**
     * Marked transient, so Gson leaves the old password out of the JSON that getBody builds; the
     * value stays only on the object.
     */
    private transient String mOldPassword;

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        this.mEmail = email;
    }

    public String getOldPassword() {
        return mOldPassword;
    }

    public void setOldPassword(String oldPassword) {
        this.mOldPassword = oldPassword;
    }

    public String getNewPassword() {
        return mNewPassword;
    }

    public void setNewPassword(String newPassword) {
        this.mNewPassword = newPassword;
    }

    public String getUsername() {
        return mUsername;
    }

    public void setUsername(String username) {
        this.mUsername = username;
    }

    public String getBody() {
        return new Gson().toJson(this);
    }
}
