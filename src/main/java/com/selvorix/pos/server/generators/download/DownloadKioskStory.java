/*
 * Downloads the single kiosk story and saves it through cPersistKiosk as story settings and slide
 * images, not as table rows. processData fetches the story once and hands it to storeStory.
 * processTracker applies one insert, edit or delete using the same request. addRow, modifyRow and
 * deleteRow accept a connection and an id, yet each saves or removes the whole story.
 */
package com.selvorix.pos.server.generators.download;

import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.pos.commons.persistence.cPersistKiosk;
import com.selvorix.pos.commons.persistence.trackers.Tracker;
import com.selvorix.pos.commons.syncro.restful.RestfulServerGetKioskStory;
import com.selvorix.pos.commons.syncro.structs.Kiosk;

public class DownloadKioskStory extends DownloadSkeleton {
    public static String dialogSubCaption = "CLOUD_DOWNLOADING_KIOSKSTORY";

    public static void addRow(fpGenericDataSource genericData,Kiosk item) {
        saveStory(item);
    }

    /**
     * The id is ignored: there is one story, so any delete removes all story images.
     */
    public static void deleteRow(fpGenericDataSource genericData,String id) {
        cPersistKiosk.deleteStoryImages();
    }

    public static void applyStory(DownloadKioskStory me,Kiosk item,final int currentPage,IProcessDataCallback onDone) {
        me.storeStory(item,currentPage, onDone);
    }

    /**
     * Copies kind, timeout, slide delay and slides into a cKioskStory and passes it to
     * cPersistKiosk.saveStoryImages, which is the story's only write here.
     */
    public static void saveStory(Kiosk item) {
        cPersistKiosk.cKioskStory story = new cPersistKiosk.cKioskStory();
        story.storyKind = item.storyKind;
        story.storyTimeout = item.storyTimeout;
        story.delayBetweenSlides = item.delayBetweenSlides;
        story.slides = item.slides;
        cPersistKiosk.saveStoryImages(story);
    }

    public static void modifyRow(fpGenericDataSource genericData,Kiosk item,String id) {
        saveStory(item);
    }

    /**
     * Insert and Edit both refetch the whole story, because RestfulServerGetKioskStory is built
     * without a code. On success, Insert clears stored images before saving, while Edit saves over
     * them. No transaction is opened. Delete and a null tracker report true at once.
     */
    public static void processTracker(Tracker item,IProcessDataCallback onDone) {
        if (item!=null) {
            switch (item.getKindValue()) {
                case Insert:
                case Edit:
                    RestfulServerGetKioskStory data = new RestfulServerGetKioskStory();
                    data.setRequestCallback(new cRestfulBase.RequestCallback() {
                        @Override
                        public void onStep(String newStep) {

                        }

                        @Override
                        public void onFinished(Object requestResult, cRestfulBase.RequestResultStatus success, Object processData) {
                            if (success == cRestfulBase.RequestResultStatus.Successful) {
                                fpGenericDataSource genericData = createTemporalDataConnection();
                                switch (item.getKindValue()) {
                                    case Insert:
                                        deleteRow(genericData, item.getCode());
                                        addRow(genericData, (Kiosk) processData);
                                        break;
                                    case Edit:
                                        modifyRow(genericData, (Kiosk) processData, item.getCode());
                                        break;
                                }
                                destroyTemporalDataConnection(genericData);
                                if (onDone != null) onDone.completed(true);
                            } else {
                                if (onDone != null) onDone.completed(false);
                            }
                        }
                    });
                    data.run();
                    break;
                case Delete:
                    fpGenericDataSource genericData = createTemporalDataConnection();
                    deleteRow(genericData,item.getCode());
                    destroyTemporalDataConnection(genericData);
                    if (onDone!=null) onDone.completed(true);
                    break;
            }
        } else {
            if (onDone!=null) onDone.completed(true);
        }
    }

    /**
     * No table backs the story, so no connection is opened and genericData is left as it is.
     */
    @Override
    public void createDataConnection() {

    }

    /**
     * Removes the story images only.
     */
    @Override
    public void clearAllData() {
        cPersistKiosk.deleteStoryImages();
    }


    /**
     * Saves synchronously, then reports true to onDone.
     */
    public final void storeStory(Kiosk item,final int currentPage,IProcessDataCallback onDone) {
        addRow(genericData,item);
        if (onDone!=null) onDone.completed(true);
    }

    /**
     * Reports true immediately without performing any check.
     */
    @Override
    public void meetRequirements(IProcessDataCallback onDone) {
        if (onDone!=null) onDone.completed(true);
    }

    /**
     * Fetches the story once. A null payload counts as success with nothing saved, and a failed
     * request reports false.
     */
    @Override
    public void processData(IProcessDataCallback onDone) {
        RestfulServerGetKioskStory data = new RestfulServerGetKioskStory();
        data.setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onStep(String newStep) {

            }

            @Override
            public void onFinished(Object requestResult, cRestfulBase.RequestResultStatus success, Object processData) {
                if (success == cRestfulBase.RequestResultStatus.Successful) {
                    if (processData!=null) {
                        storeStory((Kiosk) processData,0,onDone);
                    } else {
                        if (onDone!=null) onDone.completed(true);
                    }
                } else {
                    if (onDone!=null) onDone.completed(false);
                }
            }
        });
        data.run();
    }
}
