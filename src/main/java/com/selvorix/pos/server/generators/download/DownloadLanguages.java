/*
 * Downloads the language list into t0_IdiomasTextos, calling cTranslations.clearLanguagesText
 * after every write. processData fetches all languages in one response, and storeLanguagesFrom
 * inserts them one by one through the genericData that createDataConnection opens, with no paging
 * and no transaction. processTracker handles single changes, and deleting a language also clears
 * its translations.
 */
package com.selvorix.pos.server.generators.download;

import android.content.ContentValues;

import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.pos.commons.persistence.cTranslations;
import com.selvorix.pos.commons.persistence.trackers.Tracker;
import com.selvorix.pos.commons.syncro.restful.RestfulServerGetLanguage;
import com.selvorix.pos.commons.syncro.restful.RestfulServerGetLanguages;
import com.selvorix.pos.commons.syncro.structs.Language;

public class DownloadLanguages extends DownloadSkeleton {
    public static String dialogSubCaption = "CLOUD_DOWNLOADING_LANGUAGES";

    /**
     * Maps a language onto t0_IdiomasTextos. The status, kitchen and print flags become "A" when
     * true and "I" when false, and IdiomaRef holds psCommon's language for the ISO code. Imagen is
     * left out entirely when there is no image, unlike the group mapping, which writes NULL.
     */
    public static ContentValues toContentValues(Language item) {
        ContentValues row = new ContentValues();

        row.put("Codigo", item.code );
        row.put("Nombre", item.lName );
        row.put("Orden", item.order );
        row.put("IdiomaRef", psCommon.INSTANCE.getLanguageForIso(item.iso) );
        if (item.status)
            row.put("Estado", "A" );
        else
            row.put("Estado", "I" );

        if (item.kitchen)
            row.put("Cocina", "A" );
        else
            row.put("Cocina", "I" );

        if (item.print)
            row.put("Imprimir", "A" );
        else
            row.put("Imprimir", "I" );

        if (item.image!=null) {
            // Base64 text is decoded to bytes; malformed input throws IllegalArgumentException.
            row.put("Imagen", android.util.Base64.decode(item.image, android.util.Base64.DEFAULT));
        }

        return row;
    }

    public static void addRow(fpGenericDataSource genericData,Language item) {
        genericData.insert("t0_IdiomasTextos",toContentValues(item));
        cTranslations.clearLanguagesText();
    }

    /**
     * id must be numeric, since Integer.parseInt throws otherwise. The code is turned into an ISO
     * code and then into the int that GetLanguageFromIso returns for it, which both the
     * translation and the pad-translation clear calls receive.
     */
    public static void deleteRow(fpGenericDataSource genericData,String id) {
        genericData.delete("t0_IdiomasTextos","Codigo=?",new String[]{id});
        int theIso = cTranslations.GetLanguageFromIso(cTranslations.GetLanguageIsoFromCode(Integer.parseInt(id)));
        cTranslations.ClearTranslationsForIsoCode(theIso);
        cTranslations.ClearTranslationsPadForIsoCode(theIso);
        cTranslations.clearLanguagesText();
    }

    /**
     * Static entry to storeLanguagesFrom; count is the index to start from.
     */
    public static void storeLanguages(DownloadLanguages me,Language[] items,final int count,IProcessDataCallback onDone) {
        me.storeLanguagesFrom(items, count, onDone);
    }

    public static void modifyRow(fpGenericDataSource genericData,Language item,String id) {
        genericData.modify("t0_IdiomasTextos",toContentValues(item),"Codigo=?",new String[]{id});
        cTranslations.clearLanguagesText();
    }

    /**
     * After a successful fetch, Insert and Edit are handled alike: the row is deleted and
     * re-inserted, so an edit also passes through deleteRow and clears that language's
     * translations. The connection is temporary and no transaction is used. Delete and a null
     * tracker report true straight away.
     */
    public static void processTracker(Tracker item,IProcessDataCallback onDone) {
        if (item!=null) {
            switch (item.getKindValue()) {
                case Insert:
                case Edit:
                    RestfulServerGetLanguage data = new RestfulServerGetLanguage(item.getCode());
                    data.setRequestCallback(new cRestfulBase.RequestCallback() {
                        @Override
                        public void onStep(String newStep)  {}

                        @Override
                        public void onFinished(Object requestResult, cRestfulBase.RequestResultStatus success, Object processData) {
                            if (success == cRestfulBase.RequestResultStatus.Successful) {
                                switch (item.getKindValue()) {
                                    case Insert:
                                    case Edit:
                                        fpGenericDataSource genericData = createTemporalDataConnection();
                                        deleteRow(genericData,item.getCode());
                                        addRow(genericData, (Language) processData);
                                        destroyTemporalDataConnection(genericData);
                                        break;
                                }
                                if (onDone!=null) onDone.completed(true);
                            } else {
                                if (onDone!=null) onDone.completed(false);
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
     * Writable source on "main" over t0_IdiomasTextos; storeLanguagesFrom inserts through it.
     */
    @Override
    public void createDataConnection() {
        genericData = new fpGenericDataSource(null);
        genericData.setConnectionId("main");
        genericData.setQuery("SELECT * FROM t0_IdiomasTextos order by Codigo");
        genericData.setIsReadOnly(false);
        genericData.activateDataConnection(false);
    }

    /**
     * Only the table is emptied; no cTranslations call is made here.
     */
    @Override
    public void clearAllData() {
        doDeleteTable("t0_IdiomasTextos");
    }

    /**
     * Inserts recursively, with count as the next index to add. Each call adds items[count] and
     * recurses with count + 1 until count reaches the array length, where onDone gets true. For
     * three items, the calls with 0, 1 and 2 insert, and the call with 3 completes; an empty array
     * completes at once.
     */
    public final void storeLanguagesFrom(Language[] items,int count,IProcessDataCallback onDone) {
        if (items.length>count) {
            addRow(genericData,items[count]);
            storeLanguagesFrom(items,count + 1,onDone);
        } else {
            if (onDone!=null) onDone.completed(true);
        }
    }

    /**
     * One request returns every language as a Language[]. A null payload counts as success with
     * nothing stored, and a failed request reports false.
     */
    @Override
    public void processData(IProcessDataCallback onDone) {
        RestfulServerGetLanguages data = new RestfulServerGetLanguages();
        data.setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onStep(String newStep)  {}

            @Override
            public void onFinished(Object requestResult, cRestfulBase.RequestResultStatus success, Object processData) {
                if (success == cRestfulBase.RequestResultStatus.Successful) {
                    if (processData!=null) {
                        storeLanguagesFrom((Language[]) processData, 0, onDone);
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
