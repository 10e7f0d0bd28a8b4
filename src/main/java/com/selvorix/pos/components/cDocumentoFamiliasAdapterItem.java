/*
 * Draws one family cell and loads its picture. ConstructView sets the background from the
 * selection state and, when asked to reload, the name and icon; the icon comes from the bitmap
 * cached on the shared item, from an image file, or is requested once the view has a size. With
 * threaded loading on, requests go into a static queue drained by one low-priority
 * ItemImageThreadPool thread. That thread starts an ItemImageThreadPoolExecutor per request after
 * taking a permit from a six-slot BoundedSemaphore, and each executor reads the file or the
 * tm_Familias Imagen column. Results come back through a Handler that stores the bitmap on the
 * item, sets it on the ImageView and returns the permit.
 */
package com.selvorix.pos.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvorix.base.common.FileUtils;
import com.selvorix.base.common.advCursor;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pImage;
import com.selvorix.base.common.pImageDir;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.themes.api.cInterface;

import java.io.File;
import java.util.ArrayList;

public class cDocumentoFamiliasAdapterItem extends LinearLayout {
    /**
     * Holds 6 permits: a request takes one before its executor thread starts and gives it back
     * only after the handler has delivered the result, so at most 6 loads are in flight.
     */
    public static BoundedSemaphore imageTaskSemaphore = new BoundedSemaphore(6);
    /**
     * The running dispatcher thread, or null when none runs; read and written under the
     * itemsTaskInfo_NEW lock.
     */
    public static ItemImageThreadPool tPool;
    /**
     * Pending image requests, served first in first out; the list is created by the first request.
     */
    public static ArrayList<ItemImageTaskInfo> itemsTaskInfo_NEW = null;
    /**
     * Serializes database reads across all executor threads.
     */
    public static Object imageLock = new Object();
    public String codigo;
    public int color;
    public boolean hasColor;
    public boolean hasImage;
    public byte[] imagen;
    public boolean noImage = false;
    public String nombre;
    /**
     * True when this widget is drawn as the selected family; set by the adapter before
     * ConstructView.
     */
    public boolean isSe;
    protected Context mContext;
    public cDocumentoFamiliasAdapterItemSimple simple;
    /**
     * Text colour applied in ConstructView; CreateFamiliaDrawable and setUnpressed may change it.
     */
    public int textColor = Color.BLACK;

    public cDocumentoFamiliasAdapterItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    /**
     * Queues a request and starts a dispatcher thread if none runs. The dispatcher clears tPool
     * under this same lock once it finds the queue empty, so a request added after that point
     * finds tPool null and starts a new dispatcher.
     */
    public static void AddItemImageTaskInfoNEW(ItemImageTaskInfo item) {
        if (itemsTaskInfo_NEW == null) {
            itemsTaskInfo_NEW = new ArrayList();
        }
        synchronized (itemsTaskInfo_NEW) {
            itemsTaskInfo_NEW.add(item);
            if (tPool == null) {
                tPool = new ItemImageThreadPool();
                tPool.setPriority(Thread.MIN_PRIORITY);
                tPool.start();
            }
        }
    }

    /**
     * Background and text style are reapplied on every call; with reload_section false the name
     * and image are left as they were, which is how the adapter avoids reloading an unchanged
     * recycled cell.
     */
    public void ConstructView(boolean reload_section)
    {
        if (!isSe) {
            this.setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"btndoc_familia", ""));
        } else {
            this.setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"btndoc_familia_selected", ""));
        }

        TextView itemMain = ((TextView) this.findViewById(R.id.familias_item_textmain));
        itemMain.setTextColor(this.textColor);
        itemMain.setTypeface(psCommon.INSTANCE.getTf_Normal());

        if (reload_section) {
            itemMain = ((TextView) this.findViewById(R.id.familias_item_textmain));
            itemMain.setText(this.getNombre());
            itemMain.setSingleLine(false);
            ImageView image;
            image = (ImageView) this.findViewById(R.id.familias_item_image);
            // The image is hidden when the family has no image, when it uses a colour instead, or
            // when the theme turns family icons off; the text is then centred.
            if (!getSimple().hasimage || getSimple().hascolor || !isShowFamilyIcon()) {
                image.setVisibility(View.GONE);
                itemMain.setGravity(Gravity.CENTER);
            }
            else {
                image.setVisibility(View.VISIBLE);
                if (pBasics.IsFullSize())
                    itemMain.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                else
                    itemMain.setGravity(Gravity.CENTER);
                // Any exception while setting the image is caught and ignored, leaving visibility
                // and text as already set.
                try {
                    // The "*****" family is drawn with the star icon
                    if (pBasics.isEquals(getCodigo(),"*****")) {
                        image.setImageDrawable(cCommon.getDrawable(R.drawable.star));
                    } else {
                        // A bitmap cached on the shared item is reused, so recycled widgets
                        // showing the same family do not load it again.
                        if (getSimple().getBITMAP() != null)
                            image.setImageBitmap(getSimple().getBITMAP());
                        else if (getSimple().getHasImage()) {
                            // Looks for a cached file for this code; if it exists it is decoded on
                            // the calling thread and cached, otherwise loading is deferred to
                            // ItemImageTask.
                            String fname = pImageDir.getImageWithPrefix(pImageDir.ImageKind.Articulo,codigo,"SALESFAM");
                            boolean bValidFileName = pBasics.isNotNullAndEmpty(fname);
                            if (bValidFileName && (new File(fname).exists())) {
                                Bitmap bmp;
                                bmp = pImage.getImageFromFile(fname);
                                getSimple().setBITMAP(bmp);
                                image.setImageBitmap(getSimple().getBITMAP());
                            }
                            else {
                                ItemImageTask(image);
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Builds a rounded single-layer background in a_color and picks a readable text colour from
     * its HSV brightness. For example, 0xFFCCCCCC has value 204/255 = 0.8 and keeps black text,
     * while 0xFF333333 has value 51/255 = 0.2 and gets white text.
     */
    public LayerDrawable CreateFamiliaDrawable(int a_color)
    {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(a_color);
        gradientDrawable.setCornerRadius(4);
        gradientDrawable.setStroke(0, 0xff5e6b83);

        float[] hsv = new float[3];
        Color.RGBToHSV(Color.red(a_color), Color.green(a_color), Color.blue(a_color), hsv);
        if (hsv[2] < 0.6f)
            textColor = Color.WHITE;
        else
            textColor = Color.BLACK;

        Drawable[] ld = new Drawable[1];
        ld[0] = gradientDrawable;

        return new LayerDrawable(ld);
    }

    /**
     * Defers loading until the next pre-draw, when layout has given the ImageView the width and
     * height used to size the stored file.
     */
    public void ItemImageTask(ImageView a_image) {
        if (a_image != null) {
            ImageView image = a_image;
            final ViewTreeObserver viewTreeObserver = image.getViewTreeObserver();
            // The image is loaded once the view has been laid out and its size is known
            viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                public boolean onPreDraw() {
                    if (viewTreeObserver.isAlive()) {
                        // The listener removes itself first, so each call to ItemImageTask
                        // triggers at most one load.
                        viewTreeObserver.removeOnPreDrawListener(this);
                    } else if (a_image != null) {
                        a_image.getViewTreeObserver().removeOnPreDrawListener(this);
                    }

                    // For the "*****" code only the star resource's bitmap is cached; nothing is
                    // read from file or database.
                    if (pBasics.isEquals(getCodigo(),"*****")) {
                        Bitmap bm;
                        bm = ((BitmapDrawable) cCommon.getDrawable(R.drawable.star)).getBitmap();
                        getSimple().setBITMAP(bm);
                    } else if (getSimple().getBITMAP() == null) {
                        if (cMainObject.INSTANCE.getUseThreadsForImages()) {
                            ItemImageTaskInfo ti = new ItemImageTaskInfo();
                            ti.width = a_image.getWidth();
                            ti.height = a_image.getHeight();
                            ti.image = a_image;
                            ti._bitmap = null;
                            ti.codigo = getCodigo();
                            ti.simple = getSimple();
                            cDocumentoFamiliasAdapterItem.AddItemImageTaskInfoNEW(ti);
                        } else {
                            // On the synchronous path, a family whose earlier lookup found nothing
                            // is marked imageIsNull and is not queried again.
                            if (! getSimple().imageIsNull) {
                                loadFamiliaImage(a_image.getWidth(), a_image.getHeight(), a_image);
                            }
                        }
                    }
                    // Returning true lets the current frame draw; the picture appears when the
                    // load finishes.
                    return true;
                }
            });
        }
    }

    /**
     * Dispatcher thread that takes requests from the queue one at a time and hands each to its own
     * executor thread; it exits as soon as the queue is empty.
     */
    public static class ItemImageThreadPool extends Thread {

        public void run() {
            try {
                Looper.prepare();
                boolean finished = false;
                while (!finished) {
                    ItemImageTaskInfo ti = null;
                    synchronized (itemsTaskInfo_NEW) {
                        if (itemsTaskInfo_NEW.size() > 0) {
                            // The request's fields are copied into a new object before it is
                            // removed from the queue, so the executor works on its own instance.
                            ti = itemsTaskInfo_NEW.get(0);
                            ItemImageTaskInfo cp;
                            cp = new ItemImageTaskInfo();
                            cp.height = ti.height;
                            cp.width = ti.width;
                            cp._bitmap = ti._bitmap;
                            cp.codigo = ti.codigo;
                            cp.image = ti.image;
                            cp.simple = ti.simple;
                            itemsTaskInfo_NEW.remove(ti);
                            ti = cp;
                        }
                        // When the queue is empty, the thread gives up its tPool slot under the
                        // queue lock and leaves the loop.
                        if (ti == null) {
                            if (tPool == this) tPool = null;
                            finished = true;
                        }
                    }
                    if (!finished) {
                        try {
                            // Blocks while 6 loads are in flight; the permit is released by
                            // handleMessage, not by the executor.
                            cDocumentoFamiliasAdapterItem.getImageSemaphore().take();
                            ItemImageThreadPoolExecutor tp = new ItemImageThreadPoolExecutor(ti);
                            tp.setPriority(Thread.MIN_PRIORITY);
                            tp.setOnThreadListener(new ItemImageThreadPoolExecutor.OnThreadListener() {
                                public void onFinished(ItemImageTaskInfo taskInfo) {
                                    Message msg = new Message();
                                    msg.obj = taskInfo;
                                    msg.what = 0;
                                    // onFinished runs on the executor thread; sending a message
                                    // moves the view update to the handler's thread.
                                    getHandler().sendMessage(msg);
                                }
                            });
                            tp.start();
                        } catch (InterruptedException e) {
                        }
                    }
                }

            } finally {
                // Clears tPool also when run ends through an exception, so a later request can
                // start a new dispatcher.
                synchronized (itemsTaskInfo_NEW) {
                    if (tPool == this) tPool = null;
                }
            }
        }

        /**
         * A no-argument Handler binds to the looper of the thread that constructs this dispatcher.
         * That is the thread calling AddItemImageTaskInfoNEW, which from ItemImageTask is the UI
         * thread running onPreDraw.
         */
        public Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                ItemImageTaskInfo ti = (ItemImageTaskInfo) msg.obj;
                try {
                    if (msg.what == 0) {
                        if (ti != null) {
                            // A null bitmap is stored as well, replacing any bitmap cached on the
                            // item.
                            if (ti.simple != null)
                                ti.simple.setBITMAP(ti._bitmap);
                            if (ti.image != null)
                                ti.image.setImageBitmap(ti._bitmap);
                        }
                    }
                } catch (Exception e) {
                } finally {
                    // The permit is returned whatever happens above, including a null task or a
                    // failed view update.
                    try {
                        cDocumentoFamiliasAdapterItem.getImageSemaphore().release();
                    } catch (InterruptedException e) {
                    }
                }
            }
        };

        public Handler getHandler() {
            return handler;

        }


    }

    // Counting semaphore that limits how many image loading threads run at the same time
    public static class BoundedSemaphore {
        /**
         * Permits in use, kept between 0 and limit by take and release.
         */
        public int taken = 0;
        public int limit;

        public BoundedSemaphore(int limit) {
            this.limit = limit;
        }

        /**
         * Waits while no permit is out, then returns one and wakes a thread blocked in take.
         */
        public synchronized void release() throws InterruptedException {
            while (taken == 0)
                wait();
            taken--;
            notify();
        }

        /**
         * Waits while all permits are taken, then takes one and wakes a waiting thread.
         */
        public synchronized void take() throws InterruptedException {
            while (taken == limit)
                wait();
            taken++;
            notify();
        }
    }

    /**
     * One image request or result: the target size, the family code, the ImageView to fill and the
     * shared item that caches the bitmap.
     */
    public static class ItemImageTaskInfo {
        public int width;
        public int height;
        public Bitmap _bitmap = null;
        public String codigo;
        public ImageView image = null;
        public cDocumentoFamiliasAdapterItemSimple simple = null;

        public ItemImageTaskInfo() {
            this.width = 0;
            this.height = 0;
        }
    }

    /**
     * Loads one family image away from the dispatcher and reports back through the listener, with
     * a null bitmap when nothing was found.
     */
    public static class ItemImageThreadPoolExecutor extends Thread {
        public OnThreadListener listener = null;
        public ItemImageTaskInfo pendingInfo = null;
        public ItemImageTaskInfo taskInfo;

        public interface OnThreadListener {
            void onFinished(ItemImageTaskInfo itemImageTaskInfo);
        }

        public ItemImageThreadPoolExecutor(ItemImageTaskInfo taskInfo) {
            this.taskInfo = taskInfo;
        }

        public final void notifyFinished(ItemImageTaskInfo tti) {
            if (listener != null)
                listener.onFinished(tti);
        }

        public void setOnThreadListener(OnThreadListener tl) {
            listener = tl;
        }

        public void run() {
            Bitmap bmp = null;
            try {
                boolean bValidFileName;

                // Cached file path for this code with the SALESFAM prefix; a null or empty name
                // means there is no file to read or write.
                String fname = pImageDir.getImageWithPrefix(pImageDir.ImageKind.Familia,taskInfo.codigo,"SALESFAM");

                bValidFileName = pBasics.isNotNullAndEmpty(fname);

                if (bValidFileName && (new File(fname).exists())) {
                    bmp = pImage.getImageFromFile(fname);
                }
                else
                    bmp = null;

                if (bmp == null) {
                    // Database reads run one at a time across executors, while the file check
                    // above runs in parallel.
                    synchronized (cDocumentoFamiliasAdapterItem.getImageLock()) {
                        fpGenericDataSource ds = new fpGenericDataSource(null);
                        ds.setConnectionId("main");

                        String SQL = "SELECT Imagen from tm_Familias where Codigo = '" + (taskInfo.codigo == null ? null : taskInfo.codigo.replace("'", "''")) + "'";
                        ds.setQuery(SQL);
                        try {

                            ds.activateDataConnection();
                            advCursor c = ds.getCursor().getCursor();

                            // Only the first row is read; a missing row or a null blob leaves bmp
                            // null.
                            if (c.getCount() > 0) {
                                c.moveToFirst();
                                if (c.getBlob(c.getColumnIndex("Imagen")) != null)
                                    bmp = pImage.getImageFromBytesNew(c.getBlob(c.getColumnIndex("Imagen")));
                            }


                        } finally {
                            // The connection is closed and released even when the query throws;
                            // the exception then goes on to the outer finally.
                            ds.closeDataConnection();
                            ds.destroy();
                        }
                    }

                    // The database bitmap is written to the cache file, resized to the view size,
                    // so the next load finds the file; the return value of the call replaces bmp.
                    if (bValidFileName) {
                        bmp = pImage.setFileFromBitmapAndResize(bmp,fname,taskInfo.width,taskInfo.height);
                    }
                }

            } finally {
                // Runs even after an exception, so a result is still sent and the handler still
                // releases the semaphore permit.
                ItemImageTaskInfo tti = new ItemImageTaskInfo();
                tti._bitmap = bmp;
                tti.codigo = taskInfo.codigo;
                tti.height = taskInfo.height;
                tti.width = taskInfo.width;
                tti.image = taskInfo.image;
                tti.simple = taskInfo.simple;

                ItemImageThreadPoolExecutor.this.notifyFinished(tti);
            }
        }
    }

    public static BoundedSemaphore getImageSemaphore() {
        return imageTaskSemaphore;
    }

    public String getCodigo() {
        return this.codigo;
    }

    public int getColor() {
        return this.color;
    }

    public boolean getHasColor() {
        return this.hasColor;
    }

    public boolean getHasImage() {
        return this.hasImage;
    }

    public byte[] getImagen() {
        return this.imagen;
    }

    public static Object getImageLock() {
        return imageLock;
    }

    public String getNombre() {
        return this.nombre;
    }

    public cDocumentoFamiliasAdapterItemSimple getSimple() {
        return this.simple;
    }

    public boolean isNoImage() {
        return this.noImage;
    }

    /**
     * Synchronous counterpart of the executor, run on the calling thread. It tries a size-specific
     * cached file, then the database, writes a resized file when a path exists and a bitmap was
     * found, and stores the result on the shared item.
     */
    public final void loadFamiliaImage(int width, int height, ImageView image) {
        boolean found = false;
        Bitmap bmp = null;
        String fname = pImageDir.getImage(pImageDir.ImageKind.Familia,getCodigo(),width,height);

        if (pBasics.isNotNullAndEmpty(fname)) {
            if (FileUtils.fileExists(fname)) {
                bmp = pImage.getImageFromFile(fname);
                if (bmp != null)
                    found = true;
            }
        }

        // Falls back to the tm_Familias row when no file exists or the file could not be decoded.
        if (!found) {
            fpGenericDataSource ds = DataSourceFactory.createDataSource(null, "main");

            String SQL = "SELECT Imagen from tm_Familias where Codigo = '" + (getCodigo() == null ? null : getCodigo().replace("'", "''")) + "'";
            ds.setQuery(SQL);
            ds.activateDataConnection();
            advCursor c = ds.getCursor().getCursor();

            if (c.getCount() > 0) {
                c.moveToFirst();
                if (c.getBlob(c.getColumnIndex("Imagen")) != null)
                    bmp = pImage.getImageFromBytesNew(c.getBlob(c.getColumnIndex("Imagen")));
            }
            // The cursor, connection and data source are released before the bitmap is written to
            // disk.
            c.close();
            ds.closeDataConnection();
            ds.destroy();
            if (pBasics.isNotNullAndEmpty(fname) && bmp != null)
                bmp = pImage.setFileFromBitmapAndResize(bmp,fname, width, height);
        }

        if (bmp != null) {
            getSimple().setBITMAP(bmp);
            if (image != null)
                image.setImageBitmap(getSimple().getBITMAP());
        } else {
            // A miss marks the item imageIsNull, so ItemImageTask will not query it again, and
            // clears the image view.
            getSimple().imageIsNull = true;
            getSimple().setBITMAP(bmp);
            if (image != null)
                image.setImageBitmap(getSimple().getBITMAP());
        }
    }

    public final boolean isShowFamilyIcon() {
        return cInterface.getBooleanElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"ShowFamilyIconOnSalesScreen","");
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setHasColor(boolean hasColor) {
        this.hasColor = hasColor;
    }

    public void setHasImage(boolean hasImage) {
        this.hasImage = hasImage;
    }

    public void setImagen(byte[] imagen) {
        this.imagen = imagen;
    }

    public void setNoImage(boolean noImage) {
        this.noImage = noImage;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    /**
     * Both branches set the same drawable, and the text is forced to black.
     */
    public void setPressed() {
        if (!getSimple().getHasColor()) {
            setBackgroundResource(R.drawable.gridview_closedborder_selected_3);
        }
        else {
            setBackgroundResource(R.drawable.gridview_closedborder_selected_3);
        }
        ((TextView)findViewById(R.id.familias_item_textmain)).setTextColor(Color.BLACK);
    }

    public void setSimple(cDocumentoFamiliasAdapterItemSimple simple) {
        this.simple = simple;
    }

    /**
     * Text colour is reset to black only for items without a colour; coloured items keep the
     * current textColor.
     */
    public void setUnpressed() {
        if (!getSimple().getHasColor()) {
            setBackgroundResource(R.drawable.gridview_closedborder_3);
            textColor = Color.BLACK;
        }
        else {
            setBackgroundResource(R.drawable.gridview_closedborder_3);
        }
        ((TextView)findViewById(R.id.familias_item_textmain)).setTextColor(textColor);
    }
}
