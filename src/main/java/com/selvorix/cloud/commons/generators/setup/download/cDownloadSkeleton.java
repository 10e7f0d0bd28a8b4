/*
 * Drives each table download through a fixed callback chain. processAllData runs meetRequirements,
 * and only if that succeeds does startProcessing clear the table, open the subclass connection and
 * call processData. finishProcessing then closes the connection and passes processData's result
 * on. Subclasses supply the three abstract steps and share the static helpers for temporary
 * connections, colour parsing and colour images.
 */
package com.selvorix.cloud.commons.generators.setup.download;

import android.graphics.Bitmap;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.data.ConnectionDataSourceOpener;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpConfigData;

import java.io.ByteArrayOutputStream;

public abstract class cDownloadSkeleton {
    /**
     * Connection owned by the instance between createDataConnection and destroyDataConnection; the
     * subclasses' sequential inserts write through it.
     */
    protected fpGenericDataSource genericData = null;
    public static boolean enabled = true;

    public interface IProcessDataCallback {
        void completed(boolean result);
    }

    /**
     * Clearing happens before the fetch, so the old rows are already gone even if processData
     * later reports false; a failed requirement step skips everything and reports false.
     */
    private static void startProcessing(final cDownloadSkeleton manager, final IProcessDataCallback callback, boolean isOK) {
        if (isOK) {
            manager.clearAllData();
            manager.createDataConnection();
            manager.processData(new IProcessDataCallback() {
                @Override
                public void completed(boolean result) {
                    finishProcessing(manager, callback,result);
                }
            });
        } else {
            if (callback != null) callback.completed(false);
        }
    }

    private static void finishProcessing(final cDownloadSkeleton manager, final IProcessDataCallback callback,boolean isOK) {
        manager.destroyDataConnection();
        if (callback != null) callback.completed(isOK);
    }

    /**
     * Builds an 80x80 PNG filled with color; RGB_565 stores no alpha.
     */
    public static byte[] getImageFromColor(int color) {
        final Bitmap bitmap = Bitmap.createBitmap(80, 80, Bitmap.Config.RGB_565);
        bitmap.eraseColor(color);
        final ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    public static boolean isUseUrlForImages() {
        return !pBasics.isEquals("S",fpConfigData.getConfig("CLNT", "CACHE_IMAGES_FACTORYCLOUD"));
    }

    public static fpGenericDataSource createTemporalDataConnection() {
        return ConnectionDataSourceOpener.open(null, "main");
    }

    public static void destroyTemporalDataConnection(fpGenericDataSource gd) {
        gd.closeDataConnection();
        gd.destroy();
    }

    /**
     * Accepts hex with a '#' or a decimal string. "#FF0000" parses to 0xFF0000 and the OR gives
     * 0xFFFF0000, which as an int is opaque red; an eight-digit hex value has its own alpha
     * overwritten with ff. Text that is not a number throws NumberFormatException.
     */
    public static long parseColor(String hexColor) {
        long aux;
        if (hexColor.contains("#"))
            aux = Long.parseLong(hexColor.replace("#",""),16);
        else
            aux = Long.valueOf(hexColor);

        // Forces a fully opaque alpha channel
        return aux | 0x00000000ff000000L;
    }

    /**
     * Clears the table on a connection of its own, and any exception is turned into false.
     */
    public static boolean doDeleteTable(String tableName) {
        try {
            final fpGenericDataSource temp = new fpGenericDataSource(null);
            temp.setConnectionId("main");
            boolean aux = temp.clearData(tableName);
            temp.destroy();
            return aux;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Nulling the field afterwards makes a second call do nothing.
     */
    public void destroyDataConnection() {
        if (this.genericData !=null) {
            this.genericData.closeDataConnection();
            this.genericData.destroy();
            this.genericData = null;
        }
    }

    /**
     * Default requirement step with nothing to fetch; subclasses override it to load data their
     * rows depend on.
     */
    public void meetRequirements(IProcessDataCallback callback) {
        if (callback != null) callback.completed(true);
    }

    public void processAllData(final IProcessDataCallback callback) {
        final cDownloadSkeleton manager = this;
        this.meetRequirements(new IProcessDataCallback() {
            @Override
            public void completed(boolean result) {
                startProcessing(manager, callback, result);
            }
        });
    }

    public abstract void clearAllData();
    public abstract void createDataConnection();
    public abstract void processData(final IProcessDataCallback callback);
}
