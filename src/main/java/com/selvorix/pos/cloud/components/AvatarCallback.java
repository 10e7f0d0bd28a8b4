/*
 * Second step of the profile header load. When the avatar request succeeds, it passes the user
 * record, the avatar info and the three views held by the UserInfoCallback to a ProfileUpdateTask,
 * which fetches the image and fills the views. A failed request and step notices are ignored, so
 * the header keeps what it showed before.
 */
package com.selvorix.pos.cloud.components;

import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.cRestUser;
import com.selvorix.cloud.commons.structs.cRestUserAvatar;

public class AvatarCallback implements cRestfulBase.RequestCallback {
    public final UserInfoCallback userInfoCallback;
    public final cRestUser user;

    public AvatarCallback(final UserInfoCallback userInfoCallback, final cRestUser user) {
        this.userInfoCallback = userInfoCallback;
        this.user = user;
    }

    @Override
    public void onFinished(Object Request, cRestfulBase.RequestResultStatus Result, Object data) {
        if (Result == cRestfulBase.RequestResultStatus.Successful) {
            final cRestUserAvatar avatarInfo = (cRestUserAvatar) data;

            final com.selvorix.pos.cloud.components.cProfileInfo.ProfileUpdateTask task = new com.selvorix.pos.cloud.components.cProfileInfo.ProfileUpdateTask(userInfoCallback.nameView, userInfoCallback.emailView, userInfoCallback.avatarView, user, avatarInfo);
            // The string argument is never read by doInBackground; the image URL comes from the
            // avatar given to the constructor.
            task.execute("");
        }
    }

    @Override
    public void onStep(String step) {

    }
}
