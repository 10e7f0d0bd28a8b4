/*
 * Downloads the kiosk stories of the selected company and store and saves each one through
 * cPersistKiosk.saveStoryImages. No table is used, so createDataConnection opens nothing and
 * addRow ignores its connection. processData fetches the full list and saves it in order by
 * recursion. processTracker handles one change: Insert and Edit fetch and save a single story, and
 * Delete clears the stored story images. clearAllData and deleteRow both clear every story image
 * regardless of code.
 */
package com.selvorix.cloud.commons.generators.setup.download;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.restful.setup.download.cRestfulGetKioskStories;
import com.selvorix.cloud.commons.restful.setup.download.cRestfulGetKioskStory;
import com.selvorix.cloud.commons.structs.setup.cKioskStory;
import com.selvorix.cloud.commons.structs.setup.sync.cTracker;
import com.selvorix.pos.commons.persistence.cPersistKiosk;

@SuppressWarnings("Duplicates")
public class cDownloadKioskStories extends cDownloadSkeleton {

    /**
     * Translation key for this download's progress sub-caption; no code here reads it.
     */
    public static String dialogSubCaption = "CLOUD_DOWNLOADING_KIOSKSTORY";

    public cDownloadKioskStories() { }

    @Override
    public void clearAllData() {
        cPersistKiosk.deleteStoryImages();
    }

    @Override
    public void createDataConnection() {
    }

    /**
     * A null tracker reports success; only the Insert, Edit and Delete kinds are handled.
     */
    public static void processTracker(cTracker tracker, final IProcessDataCallback callback) {
        if (tracker == null) {
            if (callback != null)
                callback.completed(true);
        } else {
            switch (tracker.getKind()) {
                case Insert:
                case Edit:
                    new cRestfulGetKioskStory(tracker.idData).setRequestCallback(new cRestfulBase.RequestCallback() {
                        @Override
                        public void onFinished(Object owner, cRestfulBase.RequestResultStatus result, Object resultData) {
                            if (result == cRestfulBase.RequestResultStatus.Successful) {
                                // Both kinds save the fetched story in the same way, and a failed
                                // request saves nothing and reports false.
                                switch (tracker.getKind()) {
                                    case Insert:
                                    case Edit:
                                        cDownloadKioskStories.addRow(null, (cKioskStory) resultData);
                                        break;
                                }
                                if (callback != null)
                                    callback.completed(true);
                            } else {
                                if (callback != null)
                                    callback.completed(false);
                            }
                        }

                        @Override
                        public void onStep(String text) {
                        }
                    }).run();
                    break;
                case Delete:
                    // deleteRow ignores the code, so deleting any single story clears all stored
                    // story images.
                    cDownloadKioskStories.deleteRow(null, tracker.code);
                    if (callback != null)
                        callback.completed(true);
                    break;
            }
        }
    }

    public static void deleteRow(fpGenericDataSource conn, String docode) {
        cPersistKiosk.deleteStoryImages();
    }


    public static void addRow(fpGenericDataSource conn, cKioskStory info) {
        // Only stories whose kind is KSK are saved; any other kind is skipped without error.
        if (pBasics.isEquals("KSK", info.kind)) {
            cPersistKiosk.cKioskStory kioskStory = new cPersistKiosk.cKioskStory();
            kioskStory.storyKind = info.contentKind;
            kioskStory.storyTimeout = info.wakeUpTime;
            kioskStory.delayBetweenSlides = info.changeTime;
            // An empty content kind is replaced by IMG on info, so the switch below treats the
            // story as a slide list and never receives null. The kioskStory copy keeps the empty
            // value.
            if (pBasics.isNotNullAndEmpty(kioskStory.storyKind)) {

            } else {
                info.contentKind = "IMG";
            }
            switch (info.contentKind) {
                case "IMG":
                    // IMG turns every URL into a slide, or gives no slides when urls is null.
                    if (info.urls != null) {
                        kioskStory.slides = info.urls.toArray(new String[info.urls.size()]);
                    } else {
                        kioskStory.slides = new String[0];
                    }
                    break;
                default:
                    // Any other content kind gets exactly one slide, the single url.
                    kioskStory.slides = new String[1];
                    kioskStory.slides[0] = info.url;
                    break;
            }
            cPersistKiosk.saveStoryImages(kioskStory);
        }
    }

    public static void saveStories(cDownloadKioskStories helper, cKioskStory[] infos, int index, IProcessDataCallback callback) {
        helper.saveStoriesFrom(infos, index, callback);
    }

    /**
     * Saves infos[index] and then recurses with index+1. For three stories, addRow runs for 0, 1
     * and 2, and index 3 reports success; each story adds one stack frame.
     */
    public final void saveStoriesFrom(cKioskStory[] infos, int index, IProcessDataCallback callback) {
        if (infos.length <= index) {
            if (callback != null)
                callback.completed(true);
            return;
        }
        cDownloadKioskStories.addRow(genericData, infos[index]);
        saveStoriesFrom(infos, index + 1, callback);
    }

    @Override
    public void processData(final IProcessDataCallback callback) {
        // Fetches all stories for the selected company and store. A null body counts as success
        // with nothing saved, and a failed request reports false without touching the stored
        // stories.
        new cRestfulGetKioskStories(cCloudCommon.getSelectedCompany(), cCloudCommon.getSelectedStore()).setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onFinished(Object owner, cRestfulBase.RequestResultStatus result, Object resultData) {
                if (result == cRestfulBase.RequestResultStatus.Successful) {
                    if (resultData != null) {
                        saveStoriesFrom((cKioskStory[]) resultData, 0, callback);
                    } else {
                        if (callback != null)
                            callback.completed(true);
                    }
                } else {
                    if (callback != null)
                        callback.completed(false);
                }
            }

            @Override
            public void onStep(String text) {
            }
        }).run();
    }

}
