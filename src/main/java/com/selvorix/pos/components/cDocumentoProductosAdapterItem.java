/*
 * A product tile for a sales-document grid. ConstructView styles the tile from the product held in
 * simple: it picks a background for the fast-click or normal mode, sets the name, and decides
 * whether an image shows. It then binds stock figures from the article. An image comes from the
 * bitmap cached on simple, from a file, or from a deferred load. A deferred load is posted to the
 * UI thread or queued on a static list. One pool thread drains that list and starts one loader
 * thread per task, up to a semaphore limit. Each loader reads a file or a database blob and
 * reports back through the pool's Handler, which stores the bitmap on simple and releases the
 * permit.
 */
package com.selvorix.pos.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvorix.base.common.FileUtils;
import com.selvorix.base.common.advCursor;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pColors;
import com.selvorix.base.common.pImage;
import com.selvorix.base.common.pImageDir;
import com.selvorix.base.common.pUnits;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.cSquareFrameLayout;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory;
import com.selvorix.pos.R;
import com.selvorix.pos.assist.LanguageStringAppender;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.commons.persistence.cPersistDocArticulos;
import com.selvorix.pos.themes.api.cInterface;

import java.io.File;
import java.util.ArrayList;

/**
 * The view's tag holds its ItemViewHolder, so the tag must not be used for anything else.
 * Per-product render caches live on simple, not on the view.
 */
public class cDocumentoProductosAdapterItem extends LinearLayout {
    protected Context mContext;
    public String nombre;
    public String codigo;
    /**
     * hasImage, hasColor, color and imagen are only read and written through the accessors below.
     * ConstructView takes these flags and the color from simple instead.
     */
    public boolean hasImage;
    public boolean hasColor;
    public int color;
    public byte[] imagen;
    /**
     * Shared per-product state: the cached BITMAP, COLORDRAWABLE and COLORTEXTO, the imageIsNull
     * flag and ARTICULO. ConstructView, setPressed and setUnpressed dereference it without a null
     * check, so it must be set first.
     */
    public cDocumentoProductosAdapterItemSimple simple;
    /**
     * When false, ConstructView hides the image even for products that have one.
     */
    public boolean imagesVisible=true;
    /**
     * Besides being set directly, this is overwritten as a side effect of CreateProductDrawable,
     * and then copied to the holder's text views.
     */
    public int textColor = Color.BLACK;

    public cDocumentoProductosAdapterItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    };

    /**
     * Does nothing unless translate is true. Every later step reads simple and the holder, so
     * setSimple and an inflated layout with the productos_item ids are preconditions.
     */
    public void ConstructView(boolean translate) {
        if (translate) {
            // Elevation casts a shadow outside the bounds, so clipping is turned off to let it
            // show; otherwise clipping is restored, since recycled tiles may have had it turned
            // off.
            if (cInterface.getBooleanElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "SalesProductsWithElevation", "")) {
                setClipChildren(false);
                setClipToPadding(false);
                setElevation(cInterface.getDimensionElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "SalesProductsElevation", ""));
            } else {
                setClipChildren(true);
                setClipToPadding(true);
            }


            // Normal mode: pressed and focused always show the selected border. Only the resting
            // state depends on whether the product has a color.
            if (!getFastClick()) {
                StateListDrawable sld = new StateListDrawable();
                sld.addState(new int[]{android.R.attr.state_pressed}, this.getResources().getDrawable(R.drawable.gridview_closedborder_selected_3));
                sld.addState(new int[]{android.R.attr.state_focused}, this.getResources().getDrawable(R.drawable.gridview_closedborder_selected_3));
                if (!getSimple().getHasColor()) {
                    sld.addState(new int[]{}, getResources().getDrawable(R.drawable.gridview_closedborder_3));
                    textColor = Color.BLACK;
                } else {
                    // CreateProductDrawable also sets textColor to a contrast color, or to the
                    // cached COLORTEXTO, before the text colors are applied below.
                    sld.addState(new int[]{}, CreateProductDrawable(getSimple().getColor(), false));
                    // The colored drawable fills the whole tile, so the padding from the border
                    // drawable is dropped.
                    this.setPadding(0,0,0,0);
                }
                setBackgroundDrawable(sld);
                // This must come after the background is chosen, because choosing a colored
                // background changes textColor.
                GetHolder().nameText.setTextColor(textColor);
                GetHolder().stockText.setTextColor(textColor);
                GetHolder().unitsText.setTextColor(textColor);
                GetHolder().lastDocText.setTextColor(textColor);
            } else {
                // Fast-click mode without a color uses the theme's btndoc_producto resource for
                // all states.
                if (!getSimple().getHasColor()) {
                    setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "btndoc_producto", ""));
                    textColor = Color.BLACK;
                } else {
                    // Pressed and focused ask for a darker fill. Once the resting drawable is
                    // cached on simple, though, every call returns that cached drawable whatever
                    // isPressed says. The last call leaves textColor set for the resting color.
                    StateListDrawable sld = new StateListDrawable();
                    sld.addState(new int[]{android.R.attr.state_pressed}, CreateProductDrawable(getSimple().getColor(), true));
                    sld.addState(new int[]{android.R.attr.state_focused}, CreateProductDrawable(getSimple().getColor(), true));
                    sld.addState(new int[]{}, CreateProductDrawable(getSimple().getColor(), false));
                    setBackgroundDrawable(sld);
                }
                GetHolder().nameText.setTextColor(textColor);
                GetHolder().stockText.setTextColor(textColor);
                GetHolder().unitsText.setTextColor(textColor);
                GetHolder().lastDocText.setTextColor(textColor);
            }

            if (translate) {

                float fontSize;

                // Compact screens get 12 sp names, full-size screens 17 sp.
                if (!pBasics.IsFullSize()) fontSize = 12;
                else fontSize =17;

                GetHolder().nameText.setText(getNombre());
                GetHolder().nameText.setTypeface(psCommon.INSTANCE.getTf_Bold());
                // The image is hidden if any one of these holds: no image, a color fill, images
                // turned off, or not a full-size screen. A full-size tile with an image, no color
                // and images on is the only case that shows one.
                if ((!getSimple().hasimage) || (getSimple().hascolor) || (!imagesVisible) || (!pBasics.IsFullSize())) {
                    GetHolder().image.setVisibility(View.GONE);
                    GetHolder().squareImage.setVisibility(View.GONE);
                    // The name gets the full height when there is no image and only its own height
                    // beside an image. Only a RelativeLayout parent is adjusted; other parents
                    // keep their params.
                    if (GetHolder().nameText.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ((TextView) findViewById(R.id.productos_item_textmain)).getLayoutParams();
                        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                        GetHolder().nameText.setLayoutParams(params);
                    }
                    GetHolder().nameText.setTextSize(fontSize);
                    GetHolder().nameText.setLines(1);
                    GetHolder().nameText.setMaxLines(1);
                } else {
                    GetHolder().image.setVisibility(View.VISIBLE);
                    GetHolder().squareImage.setVisibility(View.VISIBLE);
                    if (GetHolder().nameText.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ((TextView) findViewById(R.id.productos_item_textmain)).getLayoutParams();
                        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        GetHolder().nameText.setLayoutParams(params);
                    }
                    GetHolder().nameText.setTextSize(fontSize);
                    GetHolder().nameText.setLines(1);
                    GetHolder().nameText.setMaxLines(1);

                    // Sources are tried in this order: the bitmap already cached on simple, then
                    // the SALES-prefixed file on disk, then a deferred load once the view has a
                    // size. Exceptions are swallowed, leaving the image view unchanged.
                    try {
                        if (getSimple().getBITMAP() != null) {
                            GetHolder().image.setImageBitmap(getSimple().getBITMAP());
                        } else {
                            String cFile = pImageDir.getImageWithPrefix(pImageDir.ImageKind.Articulo, this.codigo, "SALES");
                            if (pBasics.isNotNullAndEmpty(cFile)) {
                                if (new File(cFile).exists()) {
                                    getSimple().setBITMAP(pImage.getImageFromFile(cFile));
                                    GetHolder().image.setImageBitmap(getSimple().getBITMAP());
                                }  else {
                                    // A missing file or empty path defers the load to
                                    // ItemImageTask, which waits for layout so the real width and
                                    // height are known.
                                    ItemImageTask(GetHolder().image);
                                }
                            } else {
                                ItemImageTask(GetHolder().image);
                            }
                        }
                    } catch (Exception e) {
                        // Nothing
                    }
                }

                // Compact tiles shrink the three info lines to 10 sp. Full-size tiles keep the
                // layout's sizes.
                if (!pBasics.IsFullSize()) {
                    GetHolder().lastDocText.setTextSize(10);
                    GetHolder().stockText.setTextSize(10);
                    GetHolder().unitsText.setTextSize(10);
                }

                // Binding stock info runs last, after styling and image handling.
                this.bindArticleInfo();
            }
        }
    }

    private boolean getFastClick() {
        return cMainObject.INSTANCE.getFastClick();
    }

    /**
     * Defers loading until the first pre-draw, when the ImageView has been measured, so the loader
     * gets its real width and height.
     */
    public void ItemImageTask(final ImageView a_ImageView)   {
        if (a_ImageView == null) return;
        final ViewTreeObserver viewTreeObserver = a_ImageView.getViewTreeObserver();
        viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // A dead observer can no longer remove listeners, so the view's current observer
                // is used instead. Either way the listener runs only once.
                if (viewTreeObserver.isAlive()) {
                    viewTreeObserver.removeOnPreDrawListener(this);
                } else {
                    if( a_ImageView !=null) {
                        a_ImageView.getViewTreeObserver().removeOnPreDrawListener(this);
                    }
                }
                // The bitmap may have arrived between scheduling and the first draw. Then nothing
                // more is loaded.
                if (getSimple().getBITMAP()==null) {
                    if (cMainObject.INSTANCE.getUseThreadsForImages()) {
                        // The size, view, codigo and simple are captured now because the pool
                        // handles the task later on other threads.
                        ItemImageTaskInfo taskInfo = new ItemImageTaskInfo();
                        taskInfo.width = a_ImageView.getWidth();
                        taskInfo.height = a_ImageView.getHeight();
                        taskInfo.image = a_ImageView;
                        taskInfo._bitmap = null;
                        taskInfo.codigo = getCodigo();
                        taskInfo.simple = getSimple();
                        AddItemImageTaskInfoNEW(taskInfo);
                    } else {
                        // Skips products already known to have no image, so rebinding such a tile
                        // does not query the database again.
                        if (getSimple().imageIsNull==false) {
                            ImageView imageView = a_ImageView;
                            // The posted runnable runs loadImage on the UI thread after the
                            // current draw pass.
                            imageView.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        loadItemImage(cDocumentoProductosAdapterItem.this, a_ImageView.getWidth(), a_ImageView.getHeight(), a_ImageView);
                                    } catch (Exception e) {
                                    }
                                }
                            });
                        }
                    }
                }
                // Returning true lets the current frame draw without waiting for the image.
                return true;
            }
        });
    }

    /**
     * Caps how many loader threads run at once. The pool thread blocks when this many are in
     * flight.
     */
    private final static int MAX_ITEM_THREADS = 6;
    /**
     * The running pool thread, or null. It is read and written only while holding the
     * itemsTaskInfo_NEW lock, so at most one pool drains the queue.
     */
    public static ItemImageThreadPool tPool;
    public static BoundedSemaphore imageSemaphore = new BoundedSemaphore(MAX_ITEM_THREADS);
    /**
     * Created on the first enqueue. The list itself is the lock for the queue and for tPool.
     */
    public static ArrayList<ItemImageTaskInfo> itemsTaskInfo_NEW = null;
    /**
     * Serializes database reads across loader threads, so at most one executor queries at a time.
     */
    public static Object cacheLock = new Object();

    /**
     * Carries one image request to a loader thread and its result (_bitmap) back to the Handler.
     */
    public static class ItemImageTaskInfo {
        public int width = 0;
        public int height = 0;
        public ImageView image;
        public Bitmap _bitmap;
        public String codigo;
        public cDocumentoProductosAdapterItemSimple simple;
    }

    // Counting semaphore that limits how many image loader threads run at the same time
    public static class BoundedSemaphore {
        /**
         * Number of permits taken and not yet released, from 0 up to maxPermits.
         */
        public int maxPermits;
        public int count = 0;

        public BoundedSemaphore(int maxPermits) {
            this.maxPermits = maxPermits;
        }

        /**
         * Blocks while no permit is out. The Handler calls this once per finished load.
         */
        synchronized public void release() throws InterruptedException {
            while (count == 0) wait();
            count--;
            notify();
        }

        /**
         * Blocks while all permits are out. Example: with 6 loads in flight, the pool's seventh
         * take waits until a Handler message releases one.
         */
        synchronized public void take() throws InterruptedException {
            while (count == maxPermits) wait();
            count++;
            notify();
        }
    }

    /**
     * A single consumer thread. It takes queued tasks in FIFO order and starts one executor thread
     * per task, each gated by the semaphore.
     */
    public static class ItemImageThreadPool extends Thread {
        /**
         * A no-argument Handler binds to the Looper of the thread that builds the pool. Pools are
         * built from AddItemImageTaskInfoNEW, which ItemImageTask calls inside onPreDraw, so
         * results are handled on the UI thread.
         */
        public Handler handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg){
                ItemImageTaskInfo taskInfo = ((ItemImageTaskInfo) msg.obj);
                try {
                    // Only what 0 carries a result. The bitmap is stored on simple first, so a
                    // tile rebound later finds it without reloading.
                    if ((msg.what == 0) && (taskInfo != null)) {
                        if (taskInfo.simple!=null) {
                            taskInfo.simple.setBITMAP(taskInfo._bitmap);
                        }
                        if (taskInfo.image != null) {
                            taskInfo.image.setImageBitmap(taskInfo._bitmap);
                        }
                    }
                } catch (Exception e) {
                } finally {
                    // The permit is released even if applying the bitmap throws; otherwise the
                    // pool would eventually block forever in take.
                    try {
                        getImageSemaphore().release();
                    } catch (InterruptedException e) {
                    }

                }
            }
        };

        /**
         * The loop runs until it finds the queue empty, then the thread ends.
         */
        public void run() {
            boolean bDisponible = true;

            try {
                Looper.prepare();
                while (bDisponible) {
                    ItemImageTaskInfo taskInfo = null;

                    // Taking the head and deciding to stop happen under the same lock that
                    // AddItemImageTaskInfoNEW uses. A concurrent add therefore either lands in
                    // this queue or sees tPool cleared and starts a new pool.
                    synchronized (itemsTaskInfo_NEW) {
                        if (itemsTaskInfo_NEW.size() > 0) {
                            // The head is copied into a fresh info and the original is removed
                            // from the list.
                            ItemImageTaskInfo originInfo = itemsTaskInfo_NEW.get(0);
                            taskInfo = new ItemImageTaskInfo();
                            taskInfo.height = originInfo.height;
                            taskInfo.width = originInfo.width;
                            taskInfo._bitmap = originInfo._bitmap;
                            taskInfo.codigo = originInfo.codigo;
                            taskInfo.image = originInfo.image;
                            taskInfo.simple = originInfo.simple;
                            itemsTaskInfo_NEW.remove(originInfo);
                        }

                        // The pool ends as soon as the queue is empty; the next added task starts
                        // a fresh pool because tPool is cleared here, under the same lock.
                        if (taskInfo == null) {
                            if (tPool == this) tPool = null;
                            bDisponible = false;
                        }
                    }

                    if (taskInfo != null) {
                        try {
                            // The semaphore wait happens outside the queue lock, so callers can
                            // keep enqueuing while the pool is blocked here.
                            getImageSemaphore().take();

                            // Each task gets its own thread at priority 1, the lowest Java
                            // priority.
                            ItemImageThreadPoolExecutor executor = new ItemImageThreadPoolExecutor(taskInfo);
                            executor.setPriority(1);
                            executor.setOnThreadListener(new ItemImageThreadPoolExecutor.OnThreadListener() {
                                @Override
                                public void onFinished(ItemImageTaskInfo taskInfo) {
                                    Message msg = new Message();
                                    msg.obj = taskInfo;
                                    msg.what = 0;
                                    // onFinished runs on the executor thread, so the result is
                                    // handed to the Handler instead of touching views here.
                                    ItemImageThreadPool.this.handler.sendMessage(msg);
                                }
                            });
                            executor.start();
                        } catch (InterruptedException e) {
                        }
                    }
                }
            } finally {
                // Clearing tPool, if it still refers to this pool, lets AddItemImageTaskInfoNEW
                // start a new pool the next time work is queued.
                synchronized (itemsTaskInfo_NEW) {
                    if (tPool == this) tPool = null;
                }
            }
        }
    }

    /**
     * A one-shot loader thread: it resolves a bitmap for task.codigo and always reports through
     * the listener.
     */
    public static class ItemImageThreadPoolExecutor extends Thread {
        public ItemImageTaskInfo task;
        public ItemImageTaskInfo pendingTask = null;
        public OnThreadListener listener = null;

        public interface OnThreadListener {
            void onFinished(ItemImageTaskInfo info);
        }

        public ItemImageThreadPoolExecutor(ItemImageTaskInfo taskInfo) {
            task = taskInfo;
        }

        /**
         * Runs on the calling thread, here the executor. Does nothing if no listener is set.
         */
        public final void notifyFinished(ItemImageTaskInfo info) {
            if (listener != null) {
                listener.onFinished(info);
            }
        }

        /**
         * Tries the SALES-prefixed file first and falls back to the database blob.
         */
        public void run() {
            Bitmap bmp = null;

            try {
                String cFile = pImageDir.getImageWithPrefix(pImageDir.ImageKind.Articulo, task.codigo, "SALES");
                if (pBasics.isNotNullAndEmpty(cFile)) {
                    if (new File(cFile).exists()) {
                        bmp = pImage.getImageFromFile(cFile);
                    }
                }

                // A null bmp here means no path, no file, or a file that did not decode. Only then
                // is the database queried.
                if (bmp==null) {
                    // The whole query runs under cacheLock, so at most one executor reads the
                    // database at a time.
                    synchronized (getCacheLock()) {
                        fpGenericDataSource ds = new fpGenericDataSource(null);
                        ds.setConnectionId("main");
                        // Single quotes are doubled for the SQL literal. A codigo of A'1 becomes
                        // the literal 'A''1'.
                        ds.setQuery("SELECT Imagen from tm_Articulos where Codigo = '"+String.valueOf(task.codigo).replace("'", "''")+"'");
                        try {
                            ds.activateDataConnection();

                            advCursor c = ds.getCursor().getCursor();
                            if (c.getCount() > 0) {
                                c.moveToFirst();
                                if (c.getBlob(c.getColumnIndex("Imagen"))!=null) {
                                    bmp = pImage.getImageFromBytesNew(c.getBlob(c.getColumnIndex("Imagen")));
                                }
                            }
                        } finally {
                            ds.closeDataConnection();
                            ds.destroy();
                        }
                    }
                    // With a path, the bitmap is written to that file at the task's size, and the
                    // returned bitmap replaces bmp. This makes the next request a file hit.
                    if (pBasics.isNotNullAndEmpty(cFile)) {
                        bmp = pImage.setFileFromBitmapAndResize(bmp,cFile,task.width,task.height);
                    }
                }
            } finally {
                // The finally block always reports, even when loading threw and bmp is null. The
                // Handler therefore releases the permit in every case.
                ItemImageTaskInfo info = new ItemImageTaskInfo();
                info._bitmap = bmp;
                info.codigo = task.codigo;
                info.height = task.height;
                info.width = task.width;
                info.image = task.image;
                info.simple = task.simple;
                notifyFinished(info);
            }
        }

        public void setOnThreadListener(OnThreadListener listener) {
            this.listener = listener;
        }
    }

    /**
     * Queues a task and makes sure a pool thread is running.
     */
    public static void AddItemImageTaskInfoNEW(ItemImageTaskInfo taskInfo) {
        if (itemsTaskInfo_NEW == null) {
            itemsTaskInfo_NEW = new ArrayList<ItemImageTaskInfo>();
        }
        synchronized (itemsTaskInfo_NEW) {
            itemsTaskInfo_NEW.add(taskInfo);
            // tPool is null when no pool has started or the last one has cleared itself after
            // draining. A new pool then starts and takes this task.
            if (tPool == null) {
                tPool = new ItemImageThreadPool();
                tPool.setPriority(1);
                tPool.start();
            }
        }
    }

    /**
     * A static wrapper that loads into the given view using the item's own codigo and simple.
     */
    public static void loadItemImage(cDocumentoProductosAdapterItem item,int width,int height,ImageView image) {
        item.loadImage(width, height,image);
    }

    public static BoundedSemaphore getImageSemaphore() {
        return imageSemaphore;
    }

    public static Object getCacheLock() {
        return cacheLock;
    }

    /**
     * A synchronous load run on the UI thread through the posted runnable. It looks up a
     * size-specific file rather than the SALES-prefixed one that ConstructView and the executors
     * use.
     */
    public final void loadImage(int width,int height,ImageView image) {
        String cFile = pImageDir.getImage(pImageDir.ImageKind.Articulo, getCodigo(), width,height);
        Bitmap bmp = null;
        if (pBasics.isNotNullAndEmpty(cFile) && FileUtils.fileExists(cFile)) {
            bmp = pImage.getImageFromFile(cFile);
        }

        // With no file bitmap, the database row for this codigo is read, quoting it the same way
        // the executor does.
        if (bmp == null) {
            fpGenericDataSource ds = DataSourceFactory.createDataSource(null,"main");
            ds.setQuery("SELECT Imagen from tm_Articulos where Codigo = '"+String.valueOf(getCodigo()).replace("'", "''")+"'");
            try {
                ds.activateDataConnection();
                advCursor c = ds.getCursor().getCursor();
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    if (c.getBlob(c.getColumnIndex("Imagen"))!=null) {
                        bmp = pImage.getImageFromBytesNew(c.getBlob(c.getColumnIndex("Imagen")));
                    }
                }
            } finally {
                ds.closeDataConnection();
                ds.destroy();
            }

            // The database result is written to the sized file, so later requests find it on disk.
            if (pBasics.isNotNullAndEmpty(cFile)) {
                bmp = pImage.setFileFromBitmapAndResize(bmp,cFile,width,height);
            }
        }
        if (bmp != null) {
            getSimple().setBITMAP(bmp);
            if (image != null) {
                image.setImageBitmap(getSimple().getBITMAP());
            }
        } else {
            // Para que la próxima vez sea instantaneo
            getSimple().imageIsNull = true;
            // bmp is null here, so simple's bitmap and the view are cleared, and imageIsNull stops
            // ItemImageTask's posted path from retrying.
            getSimple().setBITMAP(bmp);

            if (image != null) {
                image.setImageBitmap(getSimple().getBITMAP());
            }
        }

    }

    /**
     * Builds a rounded tile background from mColor and, as a side effect, sets textColor to match.
     * A cached drawable on simple short-circuits all of this.
     */
    public LayerDrawable CreateProductDrawable(int mColor,boolean isPressed) {
        // Once cached, the same drawable and text color are returned for pressed and unpressed
        // requests alike.
        if ((getSimple()!=null) && (getSimple().COLORDRAWABLE != null)) {
            textColor = getSimple().COLORTEXTO;
            return getSimple().COLORDRAWABLE;
        }
        GradientDrawable drawable;
        drawable = new GradientDrawable();
        // Pressed fills one step darker. The border is one step darker than the fill: one step for
        // resting, two for pressed.
        if (isPressed==false) {
            drawable.setColor(mColor);
        } else {
            drawable.setColor(pBasics.GetDarkerColor(mColor));
        }
        // 6 dp corners, converted to pixels. The 1 passed to setStroke is already in pixels.
        float radius = pUnits.dpToPx(6);
        drawable.setCornerRadius(radius);
        if (isPressed==false) {
            drawable.setStroke(1,pBasics.GetDarkerColor(mColor));
        } else {
            drawable.setStroke(1,pBasics.GetDarkerColor(pBasics.GetDarkerColor(mColor)));
        }

        // The text color is derived from the fill so the name stays readable on it.
        textColor = pColors.GetTextColorForSpot(mColor);

        LayerDrawable result =  new LayerDrawable(
            new Drawable[] { drawable } );
        // Only the resting drawable is cached. Pressed variants are rebuilt on each call until a
        // resting drawable is cached.
        if (isPressed==false) {
            if (getSimple() != null) {
                getSimple().COLORTEXTO = textColor;
                getSimple().COLORDRAWABLE = result;
            }
        }
        return result;
    }

    /**
     * Child views looked up once per tile and kept in the view's tag.
     */
    public static class ItemViewHolder {
        public RelativeLayout innerLayout;
        public TextView nameText;
        public ImageView image;
        public cSquareFrameLayout squareImage;
        public TextView lastDocText;
        public TextView unitsText;
        public TextView stockText;
        public ImageView usedIcon;
    }

    /**
     * Returns the tag's holder if present; otherwise it finds each child by id, stores the holder
     * and returns it. Later calls skip findViewById.
     */
    public ItemViewHolder GetHolder() {
        ItemViewHolder holder = (ItemViewHolder)this.getTag();

        if (holder != null) {
            return holder;
        }

        holder = new ItemViewHolder();
        holder.innerLayout = (RelativeLayout) findViewById(R.id.productos_item_innerlayout);
        holder.nameText = (TextView)findViewById(R.id.productos_item_textmain);
        holder.image = (ImageView)findViewById(R.id.productos_item_image);
        holder.squareImage = (cSquareFrameLayout)findViewById(R.id.productos_item_square_image);
        holder.lastDocText = (TextView) findViewById(R.id.tv_fecultdoc);
        holder.unitsText = (TextView) findViewById(R.id.tv_univen);
        holder.stockText = (TextView) findViewById(R.id.tv_stock);
        holder.usedIcon = (ImageView) findViewById(R.id.productos_item_used);

        // The tag becomes the cache. Any non-holder tag set before the first call would fail the
        // cast above.
        this.setTag(holder);

        return holder;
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

    public String getNombre() {
        return this.nombre;
    }

    public cDocumentoProductosAdapterItemSimple getSimple() {
        return this.simple;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public void setColor(int c) {
        this.color = c;
    }

    public void setHasColor(boolean value) {
        this.hasColor = value;
    }

    public void setHasImage(boolean value) {
        this.hasImage = value;
    }

    public void setImagen(byte[] img) {
        this.imagen = img;
    }

    public void setImagesVisibility(boolean value) {
        this.imagesVisible = value;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;

    }

    /**
     * Both branches set the same selected border resource, and the name text turns black whatever
     * the product color.
     */
    public void setPressed() {
        if (!getSimple().getHasColor()) {
            this.setBackgroundResource(R.drawable.gridview_closedborder_selected_3);
        } else {
            this.setBackgroundResource(R.drawable.gridview_closedborder_selected_3);
        }

        ((TextView)findViewById(R.id.productos_item_textmain)).setTextColor(Color.BLACK);


    }

    public void setSimple( cDocumentoProductosAdapterItemSimple value ) {
        this.simple = value;
    }

    /**
     * Both branches restore the plain border. textColor is reset to black only for uncolored
     * products; colored ones keep the last value set by CreateProductDrawable.
     */
    public void setUnpressed() {
        if (!getSimple().getHasColor()) {
            this.setBackgroundResource(R.drawable.gridview_closedborder_3);
            textColor = Color.BLACK;
        } else {
            this.setBackgroundResource(R.drawable.gridview_closedborder_3);
        }
        ((TextView)findViewById(R.id.productos_item_textmain)).setTextColor(textColor);
    }

    /**
     * Fills the stock, units and last-document lines and the in-use icon from ARTICULO. If the
     * stock data is not ready yet, it requests it and shows placeholders. It returns silently when
     * simple or ARTICULO is null.
     */
    public final void bindArticleInfo() {
        if (getSimple()==null) return;
        if (getSimple().ARTICULO == null) return;

        // The listener is registered before FillStocksInfo is called, so updates raised while
        // filling still reach this tile.
        getSimple().ARTICULO.setOnCacheArticuloListener(new cPersistDocArticulos.cArticulo.OnCacheArticuloListener() {
            @Override
            public void onProducUseInfoUpgraded(cPersistDocArticulos.cArticulo sender) {
                // The callbacks read getSimple() when they run, not when they were registered, so
                // a tile rebound to another product shows that product's state.
                if (getSimple().ARTICULO.getProductIsInUse()) {
                    if (cDocumentoProductosAdapterItem.this.GetHolder().usedIcon.getVisibility()!=View.VISIBLE) cDocumentoProductosAdapterItem.this.GetHolder().usedIcon.setVisibility(View.VISIBLE);
                } else {
                    if (cDocumentoProductosAdapterItem.this.GetHolder().usedIcon.getVisibility()!=View.GONE) cDocumentoProductosAdapterItem.this.GetHolder().usedIcon.setVisibility(View.GONE);
                }
            }

            @Override
            public void onStockInfoUpgraded(cPersistDocArticulos.cArticulo sender) {
                // ARTICULO is checked again because it may be cleared after the listener was
                // registered.
                if (getSimple().ARTICULO == null) return;

                // A null figure shows as three dashes after the label rather than a formatted
                // number.
                if (getSimple().ARTICULO.stockactual != null) {
                    StringBuilder builder = new StringBuilder();
                    LanguageStringAppender.appendLanguageString(R.string.Stock_actual_, builder, " ");
                    cDocumentoProductosAdapterItem.this.GetHolder().stockText.setText(builder.append(cMainObject.INSTANCE.getUFormat().format(getSimple().ARTICULO.stockactual)).toString());
                } else {
                    cDocumentoProductosAdapterItem.this.GetHolder().stockText.setText(cCommon.getLanguageString(R.string.Stock_actual_) + " " + "---");
                }
                if (getSimple().ARTICULO.udvendidas != null) {
                    StringBuilder builder = new StringBuilder();
                    LanguageStringAppender.appendLanguageString(R.string.Unid__Vendidas__, builder, " ");
                    cDocumentoProductosAdapterItem.this.GetHolder().unitsText.setText(builder.append(cMainObject.INSTANCE.getUFormat().format(getSimple().ARTICULO.udvendidas)).toString());
                } else {
                    cDocumentoProductosAdapterItem.this.GetHolder().unitsText.setText(cCommon.getLanguageString(R.string.Unid__Vendidas__) + " " + "---");
                }

                if (getSimple().ARTICULO.fechaultimodoc != null) {
                    StringBuilder builder = new StringBuilder();
                    LanguageStringAppender.appendLanguageString(R.string.Fecha_Ult__Doc___, builder, " ");
                    cDocumentoProductosAdapterItem.this.GetHolder().lastDocText.setText(builder.append(pBasics.getStringFromDate(getSimple().ARTICULO.fechaultimodoc)).toString());
                } else {
                    cDocumentoProductosAdapterItem.this.GetHolder().lastDocText.setText(cCommon.getLanguageString(R.string.Fecha_Ult__Doc___) + " " + "---");
                }
            }
        });

        // Already-computed figures are written now, with the same formatting the callback uses.
        if (getSimple().ARTICULO.isstockinfoupgraded) {
            if (getSimple().ARTICULO.stockactual != null) {
                StringBuilder builder = new StringBuilder();
                LanguageStringAppender.appendLanguageString(R.string.Stock_actual_, builder, " ");
                GetHolder().stockText.setText(builder.append(cMainObject.INSTANCE.getUFormat().format(getSimple().ARTICULO.stockactual)).toString());
            } else {
                GetHolder().stockText.setText(cCommon.getLanguageString(R.string.Stock_actual_) + " " + "---");
            }
            if (getSimple().ARTICULO.udvendidas != null) {
                StringBuilder builder = new StringBuilder();
                LanguageStringAppender.appendLanguageString(R.string.Unid__Vendidas__, builder, " ");
                GetHolder().unitsText.setText(builder.append(cMainObject.INSTANCE.getUFormat().format(getSimple().ARTICULO.udvendidas)).toString());
            } else {
                GetHolder().unitsText.setText(cCommon.getLanguageString(R.string.Unid__Vendidas__) + " " + "---");
            }

            if (getSimple().ARTICULO.fechaultimodoc != null) {
                GetHolder().lastDocText.setText(cCommon.getLanguageString(R.string.Fecha_Ult__Doc___) + " " + pBasics.getStringFromDate(getSimple().ARTICULO.fechaultimodoc));
            } else {
                GetHolder().lastDocText.setText(cCommon.getLanguageString(R.string.Fecha_Ult__Doc___) + " " + "---");
            }
        } else {
            // These placeholders stay until onStockInfoUpgraded runs or bindArticleInfo is called
            // again.
            GetHolder().stockText.setText(cCommon.getLanguageString(R.string.Stock_actual_) + " ... " + cCommon.getLanguageString(R.string.calculando));
            GetHolder().lastDocText.setText(cCommon.getLanguageString(R.string.Fecha_Ult__Doc___) + " ... " + cCommon.getLanguageString(R.string.calculando));
            GetHolder().unitsText.setText(cCommon.getLanguageString(R.string.Unid__Vendidas__) + " ... " + cCommon.getLanguageString(R.string.calculando));
            getSimple().ARTICULO.FillStocksInfo();
        }
        // Visibility is changed only when it differs from the current value, whether or not stock
        // info was ready.
        if (getSimple().ARTICULO.getProductIsInUse()) {
            if (GetHolder().usedIcon.getVisibility()!=View.VISIBLE) GetHolder().usedIcon.setVisibility(View.VISIBLE);
        } else {
            if (GetHolder().usedIcon.getVisibility()!=View.GONE) GetHolder().usedIcon.setVisibility(View.GONE);
        }
    }
}
