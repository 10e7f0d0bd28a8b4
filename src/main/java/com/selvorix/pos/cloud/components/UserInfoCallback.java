/*
 * First step of the profile header refresh. It receives the user looked up by login email,
 * requests that user's avatar by id, and hands itself and the user to AvatarCallback, which reads
 * the views from this object's fields. On failure or a null user nothing more happens, and the
 * views keep their content.
 */
package com.selvorix.pos.cloud.components;

import android.widget.TextView;

import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.restful.cRestfulGetUserAvatar;
import com.selvorix.cloud.commons.structs.cRestUser;
import com.makeramen.roundedimageview.RoundedImageView;

public class UserInfoCallback implements cRestfulBase.RequestCallback {

    public final TextView nameView;
    public final TextView emailView;
    public final RoundedImageView avatarView;

    public UserInfoCallback(final TextView nameView, final TextView emailView, final RoundedImageView avatarView) {

        this.nameView = nameView;
        this.emailView = emailView;
        this.avatarView = avatarView;
    }

    @Override
    public void onFinished(Object Request, cRestfulBase.RequestResultStatus Result, Object data) {
        if (Result == cRestfulBase.RequestResultStatus.Successful) {
            final cRestUser info = (cRestUser) data;
            if (info!=null) {
                final cRestfulBase getAvatar = new cRestfulGetUserAvatar(info.id);
                getAvatar.setRequestCallback(new AvatarCallback(this, info));
                getAvatar.run();
            }
        }
    }

    @Override
    public void onStep(String step) {

    }
}
