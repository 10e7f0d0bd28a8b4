/*
 * Holds one ticket line together with its article image, and loads that image by two background
 * routes plus one synchronous one. Each route first looks for a resized copy in the local image
 * cache. If none is found, it reads Url and Imagen for the article code from tm_Articulos, saving
 * a resized file only when no URL is set. AddItemImageTaskInfo appends to a static list that one
 * AsyncTask drains from the head, delivering each result on the UI thread through
 * onProgressUpdate. AddItemImageTaskInfoNEW starts one thread per request, which hands its result
 * to a Handler. In every route the result ends up in setUrl or setBITMAP, both of which notify the
 * registered listener.
 */
package com.selvorix.pos.components.sales;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.selvorix.base.common.FileUtils;
import com.selvorix.base.common.advCursor;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pImage;
import com.selvorix.base.common.pImageDir;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory;
import com.selvorix.pos.commons.persistence.sdTicketLine;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * url and bitmap are the two alternative image sources. The loaders set imageIsNull when neither
 * is found.
 */
public class cTicketViewAdapterItemSimpleV3 {
    protected sdTicketLine ticketLinea;
    /**
     * Article code of the ticket line, taken once when the object is built.
     */
    public String LastArtic = "";
    public OnBitmapChangedListener onBitmapChangedListener = null;
    /**
     * Called whenever setUrl or setBITMAP changes the image, with this item as its argument.
     */
    public interface OnBitmapChangedListener {
        void onBitmapChanged(cTicketViewAdapterItemSimpleV3 i);
    }
    public void setOnBitmapChangedListener(OnBitmapChangedListener onBitmapChangedListener) {
        this.onBitmapChangedListener = onBitmapChangedListener;
    }

    public String url = null;
    public String getUrl() {
        return url;
    }
    public void setUrl(String url) {
        this.url = url;
        if (onBitmapChangedListener != null) onBitmapChangedListener.onBitmapChanged(this);
    }

    public Bitmap bitmap = null;

    public Bitmap getBITMAP() {
        return bitmap;
    }
    /**
     * Recycles the previous bitmap before replacing it, so any other holder of that old bitmap
     * must not draw it afterwards.
     */
    public void setBITMAP(Bitmap bitmap) {
        if (this.bitmap != null) this.bitmap.recycle();

        this.bitmap = bitmap;
        if (onBitmapChangedListener != null) onBitmapChangedListener.onBitmapChanged(this);
    }

    public boolean imageIsNull = false;

    /**
     * Requires a non-null line, because its article code is read straight away.
     */
    public cTicketViewAdapterItemSimpleV3(sdTicketLine linea) {
        setTicketLinea(linea);
        LastArtic = getTicketLinea().getCodigoArticulo();
    }

    // Duplica las comillas simples para usar el valor dentro de un literal SQL
    private static String escapeSql(String value) {
        if (value == null) return null;
        return value.replace("'", "''");
    }

    /**
     * Carries one request into a loader and its result back out. codigo, width and height pick the
     * cache file and the resize target. _url and _bitmap carry the result, and simple is the item
     * that receives it.
     */
    public static class ItemImageTaskInfo {
        public CircleImageView image;
        public String codigo;
        public String _url;
        public Bitmap _bitmap;
        public int width = 0;
        public int height = 0;
        public cTicketViewAdapterItemSimpleV3 simple;
    }

    /**
     * Shared queue and its single draining task, both guarded by the class lock through the
     * synchronized methods.
     */
    public static ArrayList<ItemImageTaskInfo> itemsTaskInfo = null;
    public static ItemImageTaskPool itemImageTaskPool = null;

    /**
     * Starts a draining task only when none is recorded. Later requests just join the list that
     * the running task is already reading.
     */
    public static synchronized void AddItemImageTaskInfo(ItemImageTaskInfo info) {
        if (itemsTaskInfo == null) itemsTaskInfo = new ArrayList<>();
        itemsTaskInfo.add(info);

        if (itemImageTaskPool == null) {
            itemImageTaskPool = new ItemImageTaskPool();
            itemImageTaskPool.execute(itemsTaskInfo);
        }
    }
    /**
     * Does not touch the shared list; each request gets its own thread, and the result arrives
     * through that thread's handler.
     */
    public static void AddItemImageTaskInfoNEW(ItemImageTaskInfo info) {
        ItemImageThreadPool itemImageThreadPool = new ItemImageThreadPool(info);
        itemImageThreadPool.setPriority(Thread.NORM_PRIORITY);
        itemImageThreadPool.start();
    }
    public static synchronized void RemoveItemImageTaskInfo(ItemImageTaskInfo info) {
        if (itemsTaskInfo != null) itemsTaskInfo.remove(info);
    }

    public static class ItemImageThreadPool extends Thread {

        public ItemImageTaskInfo taskInfo;
        public ItemImageTaskInfo currentInfo = null;

        public ItemImageThreadPool(ItemImageTaskInfo info) {
            this.taskInfo = info;
        }

        public static ItemImageTaskInfo getCurrentInfo(ItemImageThreadPool pool) {
            return pool.currentInfo;
        }

        /**
         * Runs on the new thread: it checks the file cache, then the database. A non-empty URL
         * suppresses saving the blob to the cache file.
         */
        @Override
        public void run() {
            String url;
            Bitmap bitmap;
            String fullPath = pImageDir.getImage(pImageDir.ImageKind.Articulo, taskInfo.codigo, taskInfo.width, taskInfo.height);
            if ((!pBasics.isNotNullAndEmpty(fullPath)) || (!FileUtils.fileExists(fullPath)))
                bitmap = null;
            else
                bitmap = pImage.getImageFromFile(fullPath);

            url = null;
            if (bitmap == null) {
                fpGenericDataSource ds = DataSourceFactory.createDataSource(null, "main");
                ds.setQuery("SELECT Url, Imagen from tm_Articulos where Codigo = '" + escapeSql(taskInfo.codigo) + "'");

                try {
                    ds.activateDataConnection();
                    // Only the first row is read. If the row has no Url and no Imagen, both url
                    // and bitmap stay null.
                    advCursor dt = ds.getCursor().getCursor();
                    if (dt.getCount() > 0) {
                        dt.moveToFirst();
                        if (dt.getString(dt.getColumnIndex("Url")) != null)
                            url = dt.getString(dt.getColumnIndex("Url"));
                        if (dt.getBlob(dt.getColumnIndex("Imagen")) != null)
                            bitmap = pImage.getImageFromBytesNew(dt.getBlob(dt.getColumnIndex("Imagen")));

                    }
                } finally {
                    ds.closeDataConnection();
                    ds.destroy();
                }

                if ((!pBasics.isNotNullAndEmpty(url)) && pBasics.isNotNullAndEmpty(fullPath)) { // Con URL no se guarda el fichero local
                    bitmap = pImage.setFileFromBitmapAndResize(bitmap, fullPath, taskInfo.width, taskInfo.height);
                }
            }

            ItemImageTaskInfo _i = new ItemImageTaskInfo();
            _i._bitmap = bitmap;
            _i._url = url;
            _i.codigo = taskInfo.codigo;
            _i.height = taskInfo.height;
            _i.width = taskInfo.width;
            _i.image = taskInfo.image;
            _i.simple = taskInfo.simple;

            deliverResult(_i);
        }

        /**
         * Handler() binds to the looper of the thread that builds this object, so results are
         * handled on that thread. Constructing it on a thread without a looper throws.
         */
        public Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    if (msg.what == 0) {
                        // currentInfo is written by deliverResult just before this message is
                        // sent. Exceptions in the update are caught and ignored.
                        if (getCurrentInfo(ItemImageThreadPool.this) == null) return;
                        if (currentInfo.simple == null) return;

                        // A URL wins over the bitmap. In this path the old bitmap is kept rather
                        // than cleared.
                        if (pBasics.isNotNullAndEmpty(currentInfo._url)) {
                            currentInfo.simple.setUrl(currentInfo._url);
                            currentInfo.simple.imageIsNull = false;
                        } else {
                            currentInfo.simple.setBITMAP(currentInfo._bitmap);

                            if (currentInfo._bitmap == null) {
                                currentInfo.simple.imageIsNull = true;
                            } else
                                currentInfo.simple.imageIsNull = false;
                        }
                    }
                } catch (Exception e) {
                }
            }
        };

        /**
         * The info must be stored before the message is sent, because the handler reads it from
         * the field.
         */
        public final void deliverResult(ItemImageTaskInfo info) {
            currentInfo = info;
            handler.sendEmptyMessage(0);
        }
    }

    public static class ItemImageTaskPool extends AsyncTask<ArrayList<ItemImageTaskInfo>, ItemImageTaskInfo, Void> { // Params, Progress, Result

        @Override
        public Void doInBackground(ArrayList<ItemImageTaskInfo>... params) {
            while (true) {
                ItemImageTaskInfo head;
                synchronized (cTicketViewAdapterItemSimpleV3.class) {
                    if (params[0].size() <= 0)
                        break;
                    head = params[0].get(0);
                }
                String url = null;
                String fullPath = pImageDir.getImage(pImageDir.ImageKind.Articulo, head.codigo, head.width, head.height);
                Bitmap bitmap;
                if ((!pBasics.isNotNullAndEmpty(fullPath)) || (!FileUtils.fileExists(fullPath)))
                    bitmap = null;
                else
                    bitmap = pImage.getImageFromFile(fullPath);

                if (bitmap == null) {
                    fpGenericDataSource ds = DataSourceFactory.createDataSource(null, "main");
                    ds.setQuery("SELECT Url, Imagen from tm_Articulos where Codigo = '" + escapeSql(head.codigo) + "'");

                    try {
                        ds.activateDataConnection();
                        advCursor dt = ds.getCursor().getCursor();
                        if (dt.getCount() > 0) {
                            dt.moveToFirst();
                            if (dt.getString(dt.getColumnIndex("Url")) != null)
                                url = dt.getString(dt.getColumnIndex("Url"));
                            if (dt.getBlob(dt.getColumnIndex("Imagen")) != null)
                                bitmap = pImage.getImageFromBytesNew(dt.getBlob(dt.getColumnIndex("Imagen")));

                        }
                    } finally {
                        ds.closeDataConnection();
                        ds.destroy();
                    }

                    if ((!pBasics.isNotNullAndEmpty(url)) && pBasics.isNotNullAndEmpty(fullPath)) { // Con URL no se guarda el fichero local
                        bitmap = pImage.setFileFromBitmapAndResize(bitmap, fullPath, head.width, head.height);
                    }
                }

                ItemImageTaskInfo _i = new ItemImageTaskInfo();
                _i._bitmap = bitmap;
                _i._url = url;
                _i.codigo = head.codigo;
                _i.height = head.height;
                _i.width = head.width;
                _i.image = head.image;
                _i.simple = head.simple;

                // publishProgress hands the result to onProgressUpdate on the UI thread.
                publishProgress(new ItemImageTaskInfo[]{_i});

                // Removed after publishing; the next pass reads the new head of the list.
                RemoveItemImageTaskInfo(head);
            }

            return null;
        }

        /**
         * Clears the static reference so that the next AddItemImageTaskInfo starts a fresh task.
         */
        @Override
        public void onPostExecute(Void result) {
            itemImageTaskPool = null;
        }

        @Override
        public void onProgressUpdate(ItemImageTaskInfo... progress) {
            super.onProgressUpdate(progress);

            if (progress == null) return;
            if (progress[0].simple == null) return;

            try {
                // With a URL, the bitmap is cleared first, recycling the old one, so the listener
                // fires twice: once for the cleared bitmap and once for the URL.
                if (pBasics.isNotNullAndEmpty(progress[0]._url)) {
                    progress[0].simple.imageIsNull = false;
                    progress[0].simple.setBITMAP(null);
                    progress[0].simple.setUrl(progress[0]._url);
                } else {
                    progress[0].simple.setBITMAP(progress[0]._bitmap);

                    if (progress[0]._bitmap == null) {
                        progress[0].simple.imageIsNull = true;
                    } else
                        progress[0].simple.imageIsNull = false;
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Runs on the calling thread and queries only Imagen, so the URL is not considered. A bitmap
     * loaded from the database is always passed through setFileFromBitmapAndResize when a cache
     * path exists.
     */
    public void GenerateImageFromScratch(int width, int height) {
        String fullPath;

        fullPath = pImageDir.getImage(pImageDir.ImageKind.Articulo, ticketLinea.getCodigoArticulo(), width, height);

        Bitmap bitmap;
        if ((!pBasics.isNotNullAndEmpty(fullPath)) || (!FileUtils.fileExists(fullPath)))
            bitmap = null;
        else
            bitmap = pImage.getImageFromFile(fullPath);

        if (bitmap == null) {
            fpGenericDataSource ds = DataSourceFactory.createDataSource(null, "main");
            ds.setQuery("SELECT Imagen from tm_Articulos where Codigo = '" + escapeSql(ticketLinea.getCodigoArticulo()) + "'");

            try {
                ds.activateDataConnection();
                advCursor dt = ds.getCursor().getCursor();
                if (dt.getCount() > 0) {
                    dt.moveToFirst();
                    if (dt.getBlob(dt.getColumnIndex("Imagen")) != null)
                        bitmap = pImage.getImageFromBytesNew(dt.getBlob(dt.getColumnIndex("Imagen")));
                }
            } finally {
                ds.closeDataConnection();
                ds.destroy();
            }

            if (pBasics.isNotNullAndEmpty(fullPath)) {
                bitmap = pImage.setFileFromBitmapAndResize(bitmap, fullPath, width, height);
            }
        }

        setBITMAP(bitmap);

        // The flag is only set to true here; finding a bitmap leaves it as it was.
        if (bitmap == null)
            imageIsNull = true;
    }

    public sdTicketLine getTicketLinea() {
        return ticketLinea;
    }

    public void setTicketLinea(sdTicketLine linea) {
        ticketLinea = linea;
    }

    /**
     * Only read and written through the getter and setter below.
     */
    public boolean chargingImage = false;

    public boolean isChargingImage() {
        return chargingImage;
    }

    public void setChargingImage(boolean chargingImage) {
        this.chargingImage = chargingImage;
    }
}
