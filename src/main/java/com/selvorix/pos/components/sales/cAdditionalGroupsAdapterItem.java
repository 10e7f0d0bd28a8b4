/*
 * Renders one family button on the sales screen and loads its picture, first from a cached image
 * file and otherwise from the Imagen column of tm_Familias, then writes a resized copy back to the
 * file cache. ConstructView picks the themed background and text styling. It then shows a bitmap
 * already held by the attached cAdditionalGroupsAdapterItemSimple, or calls ItemImageTask, which
 * waits for the first pre-draw so the image view has a measured size. From there the image loads
 * either synchronously through loadImage or through a static queue drained by one scheduler thread
 * that starts a worker per entry. Each worker hands its result to a Handler that sets the bitmap
 * and frees a slot of a six-permit semaphore.
 */
package com.selvorix.pos.components.sales;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import com.selvorix.base.common.advCursor;
import com.selvorix.base.common.FileUtils;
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

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;

public class cAdditionalGroupsAdapterItem extends LinearLayout {


    /**
     * Item-level copies of the family data. ConstructView reads colour, image and special state
     * from getSimple() instead, and uses only code, name, isSe and reverse from this object.
     */
    public int color;
    public byte[] image;
    public boolean hasImage;
    public boolean hasColor;
    public String code;
    public String name;
    public boolean noImage = false;
    public boolean reverse = false;
    /**
     * When true, ConstructView uses the "selected" backgrounds and white text regardless of colour
     * or special state.
     */
    public boolean isSe;

    public boolean isBiState() {
        return isBiState;
    }

    public void setIsBiState(boolean isBiState) {
        this.isBiState = isBiState;
    }

    /**
     * Enables the check-mark layout in ConstructView. The mark, strike-through and bold name
     * appear only when this is true and the model's isBiStateChecked is also true.
     */
    public boolean isBiState = false;

    protected Context mContext;

    /**
     * Carries one image request and its result: the target size taken from the measured view, the
     * family code, and the view and model that receive the bitmap. Width and height stay 0 unless
     * the caller sets them.
     */
    public static class ItemImageTaskInfo
    {
        public int height;
        public int width;
        public Bitmap _bitmap;
        public String codigo;
        public CircleImageView image;
        public cAdditionalGroupsAdapterItemSimple simple;
        public ItemImageTaskInfo()
        {
            height = 0;
            width = 0;
        }

    }
    /**
     * Worker thread that resolves one family bitmap off the UI thread and reports it through the
     * listener. Despite the name, it runs a single task and ends.
     */
    public static class ItemImageThreadPoolExecutor extends Thread  {

        public interface OnThreadListener {
            void onFinished(ItemImageTaskInfo taskInfo);
        }
        public OnThreadListener listener = null;
        /**
         * Runs on the worker thread, so the listener must not touch views directly. The
         * scheduler's listener forwards the result to its Handler for that reason.
         */
        public final void notifyFinished(ItemImageTaskInfo taskInfo) {
            if (listener != null)
                listener.onFinished(taskInfo);
        }

        public void setOnThreadListener(OnThreadListener listener) {
            this.listener = listener;
        }

        public ItemImageTaskInfo info;
        public ItemImageThreadPoolExecutor(ItemImageTaskInfo info)
        {
            this.info = info;
        }
        public ItemImageTaskInfo taskResult = null;

        /**
         * Always ends in notifyFinished, even when a lookup throws, because the Handler's release
         * of a semaphore permit depends on that callback. A missing result is reported with a null
         * bitmap.
         */
        @Override
        public void run() {
           Bitmap __bitmap = null;
           advCursor cursor;

            try {
                // Looks for a file cached under the SALESFAM prefix first. The database is read
                // only when no file name is produced, the file is absent, or it fails to decode.
                String fileName = pImageDir.getImageWithPrefix(pImageDir.ImageKind.Familia, this.info.codigo, "SALESFAM");
                if (pBasics.isNotNullAndEmpty(fileName)) {
                    if (new File(fileName).exists()) {
                        __bitmap = pImage.getImageFromFile(fileName);
                    }
                }
                if (__bitmap == null) {
                    // Executor threads hold this shared lock around the database read, so at most
                    // one of them queries tm_Familias at a time.
                    synchronized (cAdditionalGroupsAdapterItem.getImageLock()) {
                        fpGenericDataSource ds = new fpGenericDataSource(null);
                        String _pm_terminal = "main";

                        ds.setConnectionId(_pm_terminal);
                        // Single quotes in the code are doubled for the SQL literal: a code of O'X
                        // becomes 'O''X'.
                        ds.setQuery("SELECT Imagen from tm_Familias where Codigo = '" + String.valueOf(this.info.codigo).replace("'", "''") + "'");
                        try {
                            ds.activateDataConnection();
                            cursor = ds.getCursor().getCursor();
                            if (cursor.getCount() > 0) {
                                cursor.moveToFirst();
                                if (cursor.getBlob(cursor.getColumnIndex("Imagen")) != null) {
                                    __bitmap = pImage.getImageFromBytesNew(cursor.getBlob(cursor.getColumnIndex("Imagen")));
                                }
                            }
                        } finally {
                            // Runs whether or not the query succeeds, so each worker releases its
                            // connection and data source.
                            ds.closeDataConnection();
                            ds.destroy();
                        }
                    }
                    // Passes the bitmap, which may be null, to be written and resized to the
                    // requested view size whenever a cache file name exists. The value returned
                    // replaces the decoded bitmap.
                    if (pBasics.isNotNullAndEmpty(fileName)) {
                        __bitmap = pImage.setFileFromBitmapAndResize(__bitmap, fileName, this.info.width, this.info.height);
                    }
                }
            } finally {
                // Builds a fresh result object instead of reusing info, copying the same view and
                // model references so the Handler can apply the bitmap.
                ItemImageTaskInfo taskresult = new ItemImageTaskInfo();
                taskresult._bitmap = __bitmap;
                taskresult.codigo = this.info.codigo;
                taskresult.height = this.info.height;
                taskresult.width = this.info.width;
                taskresult.image = this.info.image;
                taskresult.simple = this.info.simple;
                notifyFinished(taskresult);
            }
        }
    }
    /**
     * Scheduler thread that pulls queued requests and starts one worker per request. The Handler
     * field is created with the no-argument constructor, so it binds to the Looper of the thread
     * that constructs the scheduler, the caller of AddItemImageTaskInfoNEW.
     */
    public static class ItemImageThreadPool extends Thread  {
        public Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg)
            {
                // Applies the result on the Handler's thread. A null bitmap is also applied, which
                // clears the view's image. Exceptions are swallowed so the permit is still
                // returned in finally.
                ItemImageTaskInfo taskInfo = (ItemImageTaskInfo) msg.obj;
                try {
                    switch (msg.what) {
                        case 0:
                            if (taskInfo != null) {
                                if (taskInfo.simple != null) {
                                    taskInfo.simple.setBitmap(taskInfo._bitmap);
                                }
                                if (taskInfo.image != null) {
                                    taskInfo.image.setImageBitmap(taskInfo._bitmap);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                } finally {
                    try {
                        // Balances the take() made before this worker started. Without it the
                        // scheduler would block for good after six loads.
                        getThreadSemaphore().release();
                    } catch (InterruptedException e) {
                    }
                }
            }
        };

        @Override
        public void run()
        {
            try {
                Looper.prepare();

                // Drains the shared queue one task at a time and exits as soon as the queue is
                // empty, clearing tPool under the queue lock; an entry added after that point
                // starts a new scheduler.
                while (true) {
                    ItemImageTaskInfo taskinfo = null;
                    synchronized (cAdditionalGroupsAdapterItem.itemsTaskInfo_NEW) {
                        if (cAdditionalGroupsAdapterItem.itemsTaskInfo_NEW.size() > 0) {
                            ItemImageTaskInfo _taskinfo = cAdditionalGroupsAdapterItem.itemsTaskInfo_NEW.get(0);
                            // Copies the head entry before removing it, so the worker does not
                            // depend on the queued object. The view and model references are the
                            // same ones as in the queued entry.
                            taskinfo = new cAdditionalGroupsAdapterItem.ItemImageTaskInfo();
                            taskinfo.height = _taskinfo.height;
                            taskinfo.width = _taskinfo.width;
                            taskinfo._bitmap = _taskinfo._bitmap;
                            taskinfo.codigo = _taskinfo.codigo;
                            taskinfo.image = _taskinfo.image;
                            taskinfo.simple = _taskinfo.simple;
                            cAdditionalGroupsAdapterItem.itemsTaskInfo_NEW.remove(_taskinfo);
                        }
                        if (taskinfo == null) {
                            if (tPool == this) tPool = null;
                            break;
                        }
                    }
                    try {
                        // Blocks while six workers have been started but not yet delivered, which
                        // caps concurrent image loads.
                        getThreadSemaphore().take();
                        ItemImageThreadPoolExecutor task = new ItemImageThreadPoolExecutor(taskinfo);
                        task.setPriority(Thread.MIN_PRIORITY);
                        task.setOnThreadListener(new ItemImageThreadPoolExecutor.OnThreadListener() {
                            @Override
                            public void onFinished(ItemImageTaskInfo taskInfo) {
                                Message msg = new Message();
                                msg.obj=taskInfo;
                                msg.what = 0;
                                handler.sendMessage(msg);
                            }
                        });
                        task.start();
                    } catch (InterruptedException e) {
                    }
                }
            }
            finally {
                // Also clears tPool on abnormal exit, so the next AddItemImageTaskInfoNEW starts a
                // new scheduler instead of queueing behind a dead thread.
                synchronized (itemsTaskInfo_NEW) {
                    if (tPool == this) tPool = null;
                }
            }
        }

    };

    /**
     * FIFO of pending image requests, created lazily on first add. The list object also serves as
     * the lock that guards itself and tPool.
     */
    public static ArrayList<ItemImageTaskInfo> itemsTaskInfo_NEW = null;
    /**
     * The running scheduler, or null when none is running. It is set by AddItemImageTaskInfoNEW
     * and cleared by the scheduler itself when the queue empties or it exits.
     */
    public static cAdditionalGroupsAdapterItem.ItemImageThreadPool tPool = null;

    /**
     * Enqueues a request and starts a low-priority scheduler only if none is running. Checking
     * tPool under the queue lock keeps a request from being left unprocessed after the scheduler
     * has decided to exit.
     */
    public static void AddItemImageTaskInfoNEW(ItemImageTaskInfo simple) {
        if (itemsTaskInfo_NEW==null) itemsTaskInfo_NEW = new ArrayList<ItemImageTaskInfo>();
        synchronized (itemsTaskInfo_NEW) {
            itemsTaskInfo_NEW.add(simple);
            if (tPool==null) {
                tPool = new cAdditionalGroupsAdapterItem.ItemImageThreadPool();
                tPool.setPriority(Thread.MIN_PRIORITY);
                tPool.start();
            }
        }
    }

    public static void loadFamiliaImage(cAdditionalGroupsAdapterItem Item,int width, int height, CircleImageView image) {
        Item.loadImage(width, height, image);
    }

    // Counting semaphore that limits how many image loader threads run at once
    public static class BoundedSemaphore {
        public int count = 0, maxPermits;

        public BoundedSemaphore(int maxPermits) {
            this.maxPermits = maxPermits;
        }

        public synchronized void release() throws InterruptedException {
            while (count == 0)
                wait();
            count--;
            notify();
        }

        public synchronized void take() throws InterruptedException {
            while (count == maxPermits)
                wait();

            count++;
            notify();
        }
    }
    /**
     * Six permits, so at most six worker threads are between start and result delivery at any
     * time.
     */
    public static cAdditionalGroupsAdapterItem.BoundedSemaphore threadSemaphore = new cAdditionalGroupsAdapterItem.BoundedSemaphore(6);

    public static cAdditionalGroupsAdapterItem.BoundedSemaphore getThreadSemaphore()
    {
        return threadSemaphore;
    }

    public static Object imageLock = new Object();
    public static Object getImageLock()
    {
        return imageLock;
    }

    public cAdditionalGroupsAdapterItemSimple getSimple() {
        return simple;
    }

    public void setSimple(cAdditionalGroupsAdapterItemSimple simple) {
        this.simple = simple;
    }

    public cAdditionalGroupsAdapterItemSimple simple;

    public int textColor;

    public cAdditionalGroupsAdapterItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        textColor = Color.BLACK;
        this.mContext=context;
    }

    /**
     * Chooses the background in two steps: screen size first (isPlus8Inch uses the
     * drawablefamiliaventa_* set with _r variants when reverse is set, smaller screens the
     * drawablefamiliaventa8_* set), then selected, highlighted or normal. The text colour is black
     * in both colour branches. When newImages is true it also sets up either the check-mark layout
     * or the family image.
     */
    public void ConstructView(boolean newImages) {
        if (pBasics.isPlus8Inch()) {
            if (!isSe) {
                if (!getSimple().getHasColor()) {
                    textColor=Color.BLACK;
                }
                else {
                    textColor = Color.BLACK;
                }
                if (!getSimple().getIsSpecial()) {
                    if (!reverse)
                        setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "drawablefamiliaventa_normal", ""));
                    else
                        setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "drawablefamiliaventa_normal_r", ""));
                } else {
                    if (!reverse)
                        setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "drawablefamiliaventa_hightlighted", ""));
                    else
                        setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "drawablefamiliaventa_hightlighted_r", ""));
                }
            } else {
                if (!reverse)
                    setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "drawablefamiliaventa_selected", ""));
                else
                    setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "drawablefamiliaventa_selected_r", ""));
            }
        } else {
            if (!isSe) {
                if (!getSimple().getHasColor()) {
                    textColor = Color.BLACK;   // Color por defecto de los textos cuando la familia no tiene color
                } else {
                    textColor = Color.BLACK;   // Color por defecto de los textos
                }
                if (!getSimple().getIsSpecial())
                    setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "drawablefamiliaventa8_normal", ""));
                else
                    setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "drawablefamiliaventa8_hightlighted", ""));
            } else {
                setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "drawablefamiliaventa8_selected", ""));
            }
        }
        // Child views looked up by id from the inflated item layout. This method fails if the
        // layout lacks them or if no model has been set with setSimple.
        RelativeLayout __innerlayout = (RelativeLayout) findViewById(R.id.familias_item_innerlayout);
        TextView ___name = (TextView) findViewById(R.id.familias_item_textmain);
        CircleImageView __image = (CircleImageView) findViewById(R.id.familias_item_image);
        ImageView ___check = (ImageView) findViewById(R.id.familias_item_imagecheck);

        if (!getSimple().getHasColor()) {
            __innerlayout.setBackgroundColor(Color.TRANSPARENT);
        }

        // Normal items show textColor and turn white while pressed. Selected items are always
        // white.
        if (!isSe)
            ___name.setTextColor(new ColorStateList(
                    new int[][]{
                            new int[]{-android.R.attr.state_pressed}, // not pressed
                            new int[]{android.R.attr.state_pressed} // pressed
                    },
                    new int[]{
                            textColor,
                            Color.WHITE
                    }
            ));
        else
            ___name.setTextColor(Color.WHITE);
        ___name.setSingleLine(true);
        ___name.setLines(1);
        ___name.setMaxLines(1);

        ___name.setTypeface(psCommon.INSTANCE.getTf_Normal());

        ___name.setText(getName());

        if (newImages) {
            if (!isShowFamilyIcon()) {
                if (isBiState() && (!isBiState() || getSimple().isBiStateChecked())) {
                    if (psCommon.currentPragma.isKiosk && !pBasics.isPlusMiniKiosk())
                        ___check.setVisibility(View.GONE);
                    else
                        ___check.setVisibility(View.VISIBLE);
                    ___name.setGravity(Gravity.CENTER);
                    ___name.setPaintFlags(((TextView) findViewById(R.id.familias_item_textmain)).getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    ___name.setTypeface(psCommon.INSTANCE.getTf_Bold());
                    if (isSe) {
                        ___check.setImageResource(R.drawable.aa_actionall);
                    } else {
                        ___check.setImageResource(R.drawable.aa_actionall_black);
                    }
                } else {
                    // Without the family icon, plain items hide the image view and bi-state items
                    // hide the check mark.
                    if (!isBiState())
                        __image.setVisibility(View.GONE);
                    else
                        ___check.setVisibility(View.GONE);
                    ___name.setGravity(Gravity.CENTER);
                }
            } else {

                __image.setVisibility(View.VISIBLE);
                if (pBasics.IsFullSize()) {
                    ___name.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
                } else {
                    ___name.setGravity(Gravity.CENTER);
                }
                try {
                    // The code ***** marks a special entry that always shows the star drawable
                    // instead of a loaded image.
                    if (!pBasics.isEquals(getCode(),"*****")) {
                        if (getSimple().getBitmap() != null) {
                            __image.setImageBitmap(getSimple().getBitmap());
                        } else {
                            if (getSimple().getHasImage()) {
                                // Cache lookup for the synchronous path. When no readable file
                                // name is produced, loading is deferred to ItemImageTask after
                                // layout.
                                String fileName = pImageDir.getImageWithPrefix(pImageDir.ImageKind.Articulo, this.code, "SALESFAM");
                                if (pBasics.isNotNullAndEmpty(fileName)) {
                                    if (new File(fileName).exists()) {
                                        getSimple().setBitmap(pImage.getImageFromFile(fileName));
                                        __image.setImageBitmap(getSimple().getBitmap());
                                    } else
                                        ItemImageTask(__image);
                                } else
                                    ItemImageTask(__image);
                            } else {
                                if (getSimple().getHasColor()) {
                                    // Families with a colour but no image show a 100×100 swatch
                                    // filled with the model's colour.
                                    Bitmap bitmapx = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
                                    bitmapx.eraseColor(getSimple().getColor());
                                    __image.setImageBitmap(bitmapx);
                                }
                            }
                        }
                    } else {
                        Drawable d=cCommon.getDrawable(R.drawable.star);
                        __image.setImageDrawable(d);
                    }
                } catch (Exception e) {}
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Text shrinks uniformly between 1 and 13 sp in 1 sp steps to fit the single line.
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(___name, 1, 13, 1, TypedValue.COMPLEX_UNIT_SP);
            } else {
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(___name, 1, 13, 1, TypedValue.COMPLEX_UNIT_SP);
            }
        }
    }

    /**
     * Defers loading to the first pre-draw, when the view has a measured width and height to use
     * as the target image size. Does nothing for a null view.
     */
    public void ItemImageTask(CircleImageView image) {

        if (image != null) {
            final ViewTreeObserver observer = image.getViewTreeObserver();

            observer.addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw()
                        {
                            // Removes itself on the first call so the load is requested once. A
                            // dead observer is replaced by asking the view for its current one.
                            if (observer.isAlive())
                                observer.removeOnPreDrawListener(this);
                            else {
                                if (image != null) image.getViewTreeObserver().removeOnPreDrawListener(this);
                            }
                            if (pBasics.isEquals(getCode(), "*****")) {
                                Drawable d=cCommon.getDrawable(R.drawable.star);
                                // Assumes the star resource decodes to a BitmapDrawable; the cast
                                // throws otherwise.
                                Bitmap bm=((BitmapDrawable)d).getBitmap();
                                getSimple().setBitmap(bm);
                            } else {
                                // Skips loading when the model already has a bitmap, for example
                                // after an earlier load or on rebind.
                                if (getSimple().getBitmap() == null) {
                                    if (cMainObject.INSTANCE.getUseThreadsForImages()) {
                                        cAdditionalGroupsAdapterItem.ItemImageTaskInfo it = new cAdditionalGroupsAdapterItem.ItemImageTaskInfo();
                                        it.width = image.getWidth();
                                        it.height = image.getHeight();
                                        it.image = image;
                                        it._bitmap = null;
                                        it.codigo = getCode();
                                        it.simple = getSimple();
                                        cAdditionalGroupsAdapterItem.AddItemImageTaskInfoNEW(it);
                                    } else {
                                        // In synchronous mode, imageIsNull records an earlier miss
                                        // from loadImage, so it is not retried on each layout.
                                        if (!getSimple().imageIsNull)
                                            loadImage(image.getWidth(), image.getHeight(), image);
                                    }
                                }
                            }
                            // Returning true lets this frame draw; the image appears when the load
                            // finishes.
                            return true;
                        }
                    });
        }
    }
    public final boolean isShowFamilyIcon() {
        boolean showFamilyIcon = cInterface.getBooleanElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "ShowFamilyIconOnSalesScreen","");
        return showFamilyIcon;
    }
    /**
     * Synchronous load on the calling thread. It checks the size-specific cached file, then the
     * database, and writes a resized cache file only when a bitmap was found. It always stores the
     * outcome in the model and sets imageIsNull on a miss.
     */
    public final void loadImage(int width, int height, CircleImageView image) {
        Bitmap __bitmap = null;
        advCursor cursor;
        String fileName = pImageDir.getImage(pImageDir.ImageKind.Familia, this.getCode(), width, height);

        if (pBasics.isNotNullAndEmpty(fileName)) {
            if (FileUtils.fileExists(fileName)) {
                __bitmap = pImage.getImageFromFile(fileName);
            }
        }
        if (__bitmap == null) {

            fpGenericDataSource ds = DataSourceFactory.createDataSource(null,"main");
            // Same quote doubling as the worker query. Unlike the worker, this path does not take
            // imageLock or use try/finally.
            ds.setQuery("SELECT Imagen from tm_Familias where Codigo = '" + String.valueOf(this.getCode()).replace("'", "''") + "'");
            ds.activateDataConnection();
            cursor = ds.getCursor().getCursor();
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                if (cursor.getBlob(cursor.getColumnIndex("Imagen")) != null) {
                    __bitmap = pImage.getImageFromBytesNew(cursor.getBlob(cursor.getColumnIndex("Imagen")));
                }
            }
            cursor.close();
            ds.closeDataConnection();
            ds.destroy();
            if (pBasics.isNotNullAndEmpty(fileName)) {
                if (__bitmap != null)
                    __bitmap = pImage.setFileFromBitmapAndResize(__bitmap, fileName, width, height);
            }
        }
        if (__bitmap != null) {
            getSimple().setBitmap(__bitmap);
            if (image!=null)
                image.setImageBitmap(getSimple().getBitmap());
        } else {
            getSimple().imageIsNull=true;
            getSimple().setBitmap(__bitmap);
            if (image!=null) image.setImageBitmap(getSimple().getBitmap());
        }


    }

    /**
     * Builds a single-layer rounded fill in the given colour with a zero-width stroke. It also
     * sets textColor as a side effect: an HSV value below 0.6 gives white text, so 0xFF404040
     * (value 64/255 ≈ 0.25) gives white and 0xFFFF0000 (value 1.0) gives black.
     */
    public LayerDrawable CreateFamiliaDrawable(int colorforbutton) {
        GradientDrawable children = new GradientDrawable();
        children.setColor(colorforbutton);
        children.setCornerRadius(4);
        children.setStroke(0,  -10589309);
        float[] hsv = new float[3];
        Color.RGBToHSV(Color.red(colorforbutton), Color.green(colorforbutton), Color.blue(colorforbutton), hsv);
        if (hsv[2] < 0.6f) {
            textColor = Color.WHITE;
        } else {
            textColor = Color.BLACK;
        }
        return new LayerDrawable(new Drawable[]{children});
    }

    public void setName(String name) {
        this.name=name;
    }


    public void setColor(int color) {
        this.color=color;
    }

    public void setHasColor(boolean hascolor) {
        this.hasColor=hascolor;
    }

    public void setHasImage(boolean hasimage) {
        this.hasImage=hasimage;
    }

    public void setImage(byte[] image) {
        this.image=image;
    }

    public void setCode(String code) {
        this.code=code;
    }

    public boolean getHasImage() { return this.hasImage; }

    public int getColor() { return this.color; }

    public boolean getHasColor() { return this.hasColor; }

    public byte[] getImage() { return  this.image; }

    public String getCode() { return this.code; }

    public String getName() { return this.name; }

    public boolean isNoImage() { return noImage; }

    public void setNoImage(boolean value) { noImage = value; }

    public void setReverse(boolean reverse) { this.reverse = reverse; }

}
