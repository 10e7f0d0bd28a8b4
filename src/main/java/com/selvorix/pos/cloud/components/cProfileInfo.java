/*
 * Fills the cloud profile header: user name, email, avatar and a "company · store" line. While
 * cCloudCommon's profile cache is fresh, name, email and avatar come straight from it. Otherwise a
 * chain runs: user lookup, then UserInfoCallback, then the avatar request, then AvatarCallback,
 * then ProfileUpdateTask, whose onPostExecute writes the cache and the views and then stamps the
 * cache time. Separately, when a company and store are selected, the company and then the store
 * are fetched one after the other, their names are stored, and the store line is set on the main
 * thread.
 */
package com.selvorix.pos.cloud.components;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.widget.TextView;

import com.selvorix.base.common.FileUtils;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pDownloader;
import com.selvorix.base.common.pImage;
import com.selvorix.base.common.pImageDir;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.restful.cRestfulGetCompanyInfo;
import com.selvorix.cloud.commons.restful.cRestfulGetStoreInfo;
import com.selvorix.cloud.commons.restful.cRestfulGetUserId;
import com.selvorix.cloud.commons.structs.cCompany;
import com.selvorix.cloud.commons.structs.cRestUser;
import com.selvorix.cloud.commons.structs.cRestUserAvatar;
import com.selvorix.cloud.commons.structs.cStore;
import com.selvorix.pos.R;
import com.makeramen.roundedimageview.RoundedImageView;

public class cProfileInfo {

    /**
     * The name, email and avatar views may each be null and are then skipped. invalidateCache
     * clears the stored cache time before the expiry check.
     */
    public static void GenerateUserHeader(final TextView nameView, final TextView emailView, final RoundedImageView avatarView, final TextView storeView, boolean invalidateCache) {
        if (invalidateCache)
            cCloudCommon.clearProfileCacheLastTimeSet();

        // On this path the views are not touched now. They are filled later by ProfileUpdateTask,
        // and only if both the user request and the avatar request succeed.
        if (cCloudCommon.getProfileCacheExpired()) {
            final cRestfulBase getUser = new cRestfulGetUserId(cCloudCommon.getLoginEmail());

            getUser.setRequestCallback(new UserInfoCallback(nameView, emailView, avatarView));
            getUser.run();
        }
        else {
            if (nameView!=null)
                nameView.setText(cCloudCommon.getProfileUserName());
            if (emailView!=null)
                emailView.setText(cCloudCommon.getProfileEmail());
            if (avatarView!=null) {
                if (cCloudCommon.getProfileImage()!=null)
                    avatarView.setImageBitmap(cCloudCommon.getProfileImage());
                else
                    avatarView.setImageResource(R.drawable.generic_cloud_user);
            }
        }

        // This part runs whether or not the profile cache was fresh.
        if (cCloudCommon.isCompanyAndStoreSelected()) {
            final cRestfulBase getCompany = new cRestfulGetCompanyInfo(cCloudCommon.getSelectedCompany());
            getCompany.setRequestCallback(new cRestfulBase.RequestCallback() {
                @Override
                public void onFinished(Object Request, cRestfulBase.RequestResultStatus Result, Object data) {
                    if (Result== cRestfulBase.RequestResultStatus.Successful) {
                        cCompany CompanyInfo = (cCompany)data;
                        if (CompanyInfo!=null) {
                            // Any failure or null company clears the stored name, so a stale name
                            // from an earlier company is not shown.
                            cCloudCommon.setSelectedCompanyName(CompanyInfo.cName);
                        } else {
                            cCloudCommon.removeSelectedCompanyName();
                        }
                    }
                    else
                        cCloudCommon.removeSelectedCompanyName();


                    // The store request starts only inside the company callback, so the company
                    // name is settled before the store line is built.
                    final cRestfulBase getStore = new cRestfulGetStoreInfo(cCloudCommon.getSelectedStore());
                    getStore.setRequestCallback(new cRestfulBase.RequestCallback() {
                        @Override
                        public void onFinished(Object Request, cRestfulBase.RequestResultStatus Result, Object data) {
                            if (Result== cRestfulBase.RequestResultStatus.Successful) {
                                cStore StoreInfo = (cStore)data;
                                if (StoreInfo!=null)
                                    cCloudCommon.setSelectedStoreName(StoreInfo.sName);
                                else
                                    cCloudCommon.removeSelectedStoreName();
                            }
                            else
                                cCloudCommon.removeSelectedStoreName();

                            // Request callbacks are not assumed to run on the UI thread, and
                            // Android views may only be changed on the main thread, so the update
                            // is posted to the main looper.
                            final Handler h = new Handler(Looper.getMainLooper());
                            h.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (pBasics.IsFullSize()) {
                                        SpannableString string = new SpannableString(cCloudCommon.getSelectedCompanyName() + " · " + cCloudCommon.getSelectedStoreName());
                                        // The bold span covers only the company name, from 0 to
                                        // its length. For example, "Acme · Centro" bolds the first
                                        // 4 characters.
                                        string.setSpan(new StyleSpan(Typeface.BOLD), 0, cCloudCommon.getSelectedCompanyName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        storeView.setText(string);
                                    } else {
                                        SpannableString string = new SpannableString(cCloudCommon.getSelectedCompanyName() + " · " + cCloudCommon.getSelectedStoreName());
                                        string.setSpan(new StyleSpan(Typeface.BOLD), 0, cCloudCommon.getSelectedCompanyName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        storeView.setText(string);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onStep(String step) {

                        }
                    });
                    getStore.run();
                }

                @Override
                public void onStep(String step) {

                }
            });
            getCompany.run();
        }
        else {
            // With no selection both names are cleared, so no leftover names remain in
            // cCloudCommon.
            cCloudCommon.removeSelectedStoreName();
            cCloudCommon.removeSelectedCompanyName();
        }

    }

    /**
     * Fetches the avatar image off the UI thread, then stores the profile values in cCloudCommon
     * and fills whichever views are non-null on the UI thread.
     */
    public static class ProfileUpdateTask extends AsyncTask<String, Void, Bitmap> {

        public TextView nameView;
        public TextView emailView;
        public RoundedImageView avatarView;
        public cRestUser user;
        public cRestUserAvatar avatar;

        public ProfileUpdateTask(TextView nameView, TextView emailView, RoundedImageView avatarView, cRestUser user, cRestUserAvatar avatar) {
            if (nameView!=null)
                this.nameView = nameView;
            if (emailView!=null)
                this.emailView = emailView;
            if (avatarView!=null)
                this.avatarView = avatarView;
            this.user=user;
            this.avatar=avatar;
        }

        @Override
        public Bitmap doInBackground(String... urls) {
            if (avatar!=null) {
                // The local file path is derived from the avatar URL. The download runs only when
                // that file is missing, so later header loads reuse the file.
                String img = pImageDir.getImageForUrl(avatar.url);

                if (!FileUtils.fileExists(img))
                    img = pDownloader.LargeDownloadFromUrl(avatar.url,img,null,0);

                if (pBasics.isNotNullAndEmpty(img)) {
                    // Checked again because a download can finish without leaving a file.
                    if (FileUtils.fileExists(img)) {
                        // Decoded with the size limit for avatars rather than at full size.
                        return pImage.getImageFromFileLimited(img, pImage.BitmapSize.Avatar);
                    }
                }
            }
            // Null when there is no avatar info or no usable file. onPostExecute then clears the
            // cached image and shows the generic drawable.
            return null;
        }

        @Override
        public void onPostExecute(Bitmap result) {
            // The cached image is updated even when the views are null, so a later fresh-cache
            // call shows the same result.
            if (result!=null)
                cCloudCommon.setProfileImage(result);
            else
                cCloudCommon.clearProfileImage();

            // The display name is first name, a space, then surname; for example "Ana" and "Ruiz"
            // give "Ana Ruiz". The same text goes to the cache and the view.
            cCloudCommon.setProfileUserName(user.uName + " " + user.surname);
            cCloudCommon.setProfileEmail(user.email);

            if (avatarView!=null) {
                if (result!=null)
                    avatarView.setImageBitmap(result);
                else
                    avatarView.setImageResource(R.drawable.generic_cloud_user);
            }
            if (nameView!=null)
                nameView.setText(user.uName + " " + user.surname);
            if (emailView!=null)
                emailView.setText(user.email);

            // Stamped last, so the cache counts as fresh only after all the values above are
            // stored.
            cCloudCommon.setProfileCacheLastTimeSet();
        }
    }

}
