/*
 * Builds and fills one kiosk family tile: the tile's background, caption size and caption colour
 * depend on the products mode and the isSe flag. Its image comes from one of several sources: a
 * star drawable for code "*****", a department URL loaded by Coil, a bitmap cached on the paired
 * cKioskFamiliesAdapterItemSimple, or a file or database blob. When no image is ready,
 * ItemImageTask waits for the view's first pre-draw to learn its size, then either loads at once
 * or queues a request. Queued requests share static state: a list guarded by its own monitor, one
 * dispatcher thread held in tPool, short-lived loader threads limited to six at once by a
 * semaphore, and a lock that serialises their database reads. Results come back through the
 * dispatcher's Handler, which stores the bitmap on the simple item and sets it on the ImageView.
 */
package com.selvorix.pos.components.kiosk;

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
import android.util.TypedValue;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import coil.Coil;
import coil.ImageLoader;
import coil.request.ImageRequest;
import coil.target.Target;
import coil.transform.CircleCropTransformation;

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
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.File;
import java.util.ArrayList;

public class cKioskFamiliesAdapterItem extends LinearLayout {
    public String codigo,nombre;
    public boolean hasImage,hasColor;
    public boolean noImage = false;
    public byte [] imagen;
    public int color;
    /**
     * Data holder read by every image path for the cached bitmap, the hasimage flag, the
     * department URL and imageIsNull, so it must be set before ConstructView is asked to load
     * images.
     */
    public cKioskFamiliesAdapterItemSimple simple;
    public boolean biState = false;
    public boolean isSe;
    protected Context mContext;
    /**
     * Stays -1 until CreateFamiliaDrawable sets white or black for a background colour; nothing in
     * this class applies it to a view.
     */
    public int textColor = -1;

    public cKioskFamiliesAdapterItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    /**
     * Styles the tile and, when loadImage is true, sets the caption and picks an image source. The
     * child views familias_item_innerlayout, familias_item_textmain and familias_item_image must
     * already be inflated inside this layout, or findViewById returns null.
     */
    public void ConstructView(boolean loadImage, cKioskProducts.KioskProductsMode singleMode) {
        if (singleMode== cKioskProducts.KioskProductsMode.SingleFamily) {
            // SingleFamily mode ignores isSe and uses the normal background; the other modes
            // switch to the compound hover background when isSe is set.
            this.setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"drawablefamiliakiosk_normal", ""));

        } else {
            if (this.isSe)  {
                this.setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"drawablefamiliakiosk_normal_compound_hover", ""));

            } else {
                this.setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"drawablefamiliakiosk_normal", ""));
            }
        }

        RelativeLayout hijo = this.findViewById(R.id.familias_item_innerlayout);
        hijo.setBackgroundColor(Color.TRANSPARENT);
        TextView t = this.findViewById(R.id.familias_item_textmain);

        if (singleMode== cKioskProducts.KioskProductsMode.SingleFamily) {
            // In forced portrait on a plus mini kiosk the size is left as the layout defines it;
            // every other case gets 20sp here, or 12sp in the other modes below.
            if (pBasics.isForcedPortrait()) {
                if (!pBasics.isPlusMiniKiosk())
                    t.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            } else t.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        } else {
            if (pBasics.isForcedPortrait()) {
                if (!pBasics.isPlusMiniKiosk())
                    t.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            } else t.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        }

        if (singleMode == cKioskProducts.KioskProductsMode.SingleFamily) {
            // The 0xD0 alpha makes the caption 208 of 255 opaque, about 82%; white text is used
            // only for an isSe tile outside SingleFamily mode.
            t.setTextColor(0xD0000000);
        } else {
            if (this.isSe)
                t.setTextColor(0xD0FFFFFF);
            else
                t.setTextColor(0xD0000000);
        }
        t.setTypeface(psCommon.INSTANCE.getTf_Normal());
        if (loadImage) {
            t.setText(this.getNombre());
            // Lets long family names wrap onto more lines instead of being cut to one.
            t.setSingleLine(false);
            final RoundedImageView roundedImage;

            if (singleMode == cKioskProducts.KioskProductsMode.SingleFamily) {
                ImageView iFamily = this.findViewById(R.id.familias_item_image);
                iFamily.setClipToOutline(true);
                try {
                    // The "*****" code skips every lookup and shows the star drawable.
                    if (!pBasics.isEquals(this.getCodigo(), "*****")) {
                        // A department URL takes precedence over every local source; Coil loads it
                        // straight into the view with no crossfade.
                        if (this.hasImageUrl())
                        {
                            ImageLoader imageLoader = Coil.imageLoader(mContext);
                            ImageRequest request = new ImageRequest.Builder(mContext)
                                    .data(this.getSimple().department.url)
                                    .crossfade(false)
                                    .target(iFamily)
                                    .build();
                            imageLoader.enqueue(request);
                        }
                        else {
                            // Reuses the bitmap already cached on the simple item, so binding the
                            // same family again does not decode again.
                            if (this.getSimple().getBITMAP()!=null)
                                iFamily.setImageBitmap(this.getSimple().getBITMAP());
                            else {
                                // If the simple item reports no image, the view keeps whatever the
                                // layout gave it.
                                if (this.getSimple().getHasImage()) {
                                    // A KIOSKFAM-prefixed file for this code is decoded on this
                                    // thread and cached; if no name comes back or the file is
                                    // absent, loading waits in ItemImageTask until the view has a
                                    // size.
                                    String imageFilename = pImageDir.getImageWithPrefix(pImageDir.ImageKind.Articulo, this.codigo, "KIOSKFAM");
                                    if (pBasics.isNotNullAndEmpty(imageFilename)) {
                                        if (new File(imageFilename).exists()) {
                                            this.getSimple().setBITMAP(pImage.getImageFromFile(imageFilename));
                                            iFamily.setImageBitmap(this.getSimple().getBITMAP());
                                        } else {
                                            ItemImageTask(iFamily);
                                        }
                                    } else ItemImageTask(iFamily);

                                }
                            }
                        }
                    } else iFamily.setImageDrawable(cCommon.getDrawable(R.drawable.star));
                } catch (Exception e) {

                }
            } else {
                // Other modes follow the same order of sources into a RoundedImageView, but the
                // URL result is circle-cropped and delivered through a custom Target.
                roundedImage = this.findViewById(R.id.familias_item_image);
                try {
                    if (!pBasics.isEquals(this.getCodigo(), "*****")) {
                        if (this.hasImageUrl())
                        {
                            ImageLoader imageLoader = Coil.imageLoader(mContext);
                            ImageRequest request = new ImageRequest.Builder(mContext)
                                    .data(this.getSimple().department.url)
                                    .crossfade(false)
                                    .transformations(new CircleCropTransformation())
                                    .target(new Target() {
                                        @Override
                                        public void onStart(@Nullable Drawable placeholder) {
                                            // Clears any earlier image while the request runs;
                                            // onError leaves the view empty.
                                            roundedImage.setImageBitmap(null);
                                        }
                                        @Override
                                        public void onSuccess(@NonNull Drawable result) {
                                            roundedImage.setImageDrawable(result);
                                        }
                                        @Override
                                        public void onError(@Nullable Drawable error) {
                                        }
                                    })
                                    .build();
                            imageLoader.enqueue(request);
                        }
                        else {
                            if (this.getSimple().getBITMAP()!=null)
                                roundedImage.setImageBitmap(this.getSimple().getBITMAP());
                            else {
                                if (this.getSimple().getHasImage()) {
                                    String imageFilename = pImageDir.getImageWithPrefix(pImageDir.ImageKind.Articulo, this.codigo, "KIOSKFAM");
                                    if (pBasics.isNotNullAndEmpty(imageFilename)) {
                                        if (new File(imageFilename).exists()) {
                                            this.getSimple().setBITMAP(pImage.getImageFromFile(imageFilename));
                                            roundedImage.setImageBitmap(this.getSimple().getBITMAP());
                                        } else {
                                            ItemImageTask(roundedImage);
                                        }
                                    } else ItemImageTask(roundedImage);

                                }
                            }
                        }
                    } else roundedImage.setImageDrawable(cCommon.getDrawable(R.drawable.star));
                }catch(Exception e) {

                }

            }

        }
    }

    /**
     * Builds a one-layer background of the given colour with 4px corners and a zero-width stroke,
     * and as a side effect chooses textColor for contrast.
     */
    public LayerDrawable CreateFamiliaDrawable(int color)
    {
        GradientDrawable bgShape = new GradientDrawable();
        bgShape.setColor(color);
        bgShape.setCornerRadius(4);
        bgShape.setStroke(0, 0xFF5E6B83);
        float[] colorArray = new float[3];
        Color.RGBToHSV(Color.red(color),Color.green(color),Color.blue(color), colorArray);
        // Uses the HSV value, the brightest RGB channel over 255: 0xFF203040 gives 64/255 ≈ 0.25,
        // so white text; 0xFFE0E0E0 gives 224/255 ≈ 0.88, so black text.
        if (colorArray[2] < 0.6f) {
            textColor = 0xFFFFFFFF;
        }
        else
            textColor = 0xFF000000;

        Drawable [] layers = {bgShape};
        return new LayerDrawable(layers);
    }

    /**
     * Static entry point that loads synchronously for the given item with the given target size.
     */
    public static void loadImageFor(cKioskFamiliesAdapterItem item, int previousWidth,int previousheight,ImageView image) {
        item.loadImageFromFileOrDb(previousWidth, previousheight, image);
    }

    /* Threading area */
    public static class ItemImageThreadPool extends Thread {
        /**
         * Created when the dispatcher is constructed, so it binds to the Looper of the thread that
         * called AddItemImageTaskInfoNEW; on the path from ItemImageTask's pre-draw listener that
         * is the UI thread, where setting the ImageView is allowed.
         */
        public Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                ItemImageTaskInfo itemInfo = (ItemImageTaskInfo) msg.obj;
                try {
                    if (msg.what == 0) {
                        if (itemInfo != null) {
                            // Stores even a null bitmap on the simple item, so a later pre-draw
                            // still sees no bitmap and can request again.
                            if (itemInfo.simple!=null) itemInfo.simple.setBITMAP(itemInfo._bitmap);
                            if (itemInfo.image!=null) itemInfo.image.setImageBitmap(itemInfo._bitmap);
                        }
                    }

                } finally {
                    try {
                        // Releases in finally so every finished loader frees its semaphore slot
                        // even if setting the image throws; otherwise the dispatcher would block
                        // for good after six failures.
                        cKioskFamiliesAdapterItem.getSemaphore().release();
                    } catch (InterruptedException e) {
                    }
                }
            }
        };

        @Override
        public void run() {
            try {
                Looper.prepare();
                ItemImageTaskInfo info;
                boolean do_exit = false;
                while (!do_exit) {
                    info = null;
                    // Taking a request and clearing tPool happen under the same monitor as
                    // AddItemImageTaskInfoNEW, so an item added as the queue empties is either
                    // picked up here or finds tPool null and starts a new dispatcher.
                    synchronized (cKioskFamiliesAdapterItem.itemsTaskInfo_NEW) {
                        if (cKioskFamiliesAdapterItem.itemsTaskInfo_NEW.size() > 0) {
                            ItemImageTaskInfo _info = cKioskFamiliesAdapterItem.itemsTaskInfo_NEW.get(0);
                            // Copies the request into a fresh record before removing it from the
                            // shared list, so the loader works only with this copy.
                            info = new ItemImageTaskInfo();
                            info.height = _info.height;
                            info.width = _info.width;
                            info._bitmap = _info._bitmap;
                            info.codigo = _info.codigo;
                            info.image = _info.image;
                            info.simple = _info.simple;
                            cKioskFamiliesAdapterItem.itemsTaskInfo_NEW.remove(_info);
                        } else if (cKioskFamiliesAdapterItem.tPool == this) {
                            cKioskFamiliesAdapterItem.tPool = null;
                        }
                    }
                    if (info != null) {
                        try {
                            // Blocks while six loaders are in flight; the slot taken here is given
                            // back by the handler once that loader reports back.
                            cKioskFamiliesAdapterItem.getSemaphore().take();
                            final ItemImageThreadPoolExecutor executor = new ItemImageThreadPoolExecutor(info);
                            executor.setPriority(Thread.MIN_PRIORITY);
                            executor.setOnThreadListener(new ItemImageThreadPoolExecutor.OnThreadListener() {
                                @Override
                                public void onFinished(ItemImageTaskInfo info) {
                                    Message msg = new Message();
                                    msg.obj = info;
                                    msg.what = 0;
                                    // Posts the result to the handler's Looper thread instead of
                                    // touching the view from the loader thread.
                                    handler.sendMessage(msg);
                                }
                            });
                            executor.start();
                        } catch (InterruptedException e) {
                        }
                    } else {
                        do_exit = true;
                    }
                }
            } finally {
                // Clears tPool even on an exception, if it still refers to this dispatcher, so
                // AddItemImageTaskInfoNEW can start a new dispatcher.
                synchronized (cKioskFamiliesAdapterItem.itemsTaskInfo_NEW) {
                    if (cKioskFamiliesAdapterItem.tPool == this) cKioskFamiliesAdapterItem.tPool = null;
                }
            }
        }
    }

    /**
     * The running dispatcher or null; read and changed only under the itemsTaskInfo_NEW monitor.
     */
    public static ItemImageThreadPool tPool = null;
    /**
     * Caps concurrent loader threads at six.
     */
    public static BoundedSemaphore semaphore = new BoundedSemaphore(6);
    /**
     * Carries one request (target size, view, code, simple item) and, on the way back, the loaded
     * bitmap.
     */
    public static class ItemImageTaskInfo {
        public int width = 0;
        public int height = 0;
        public ImageView image;
        public Bitmap _bitmap;
        public String codigo;
        public cKioskFamiliesAdapterItemSimple simple;
    }

    /**
     * FIFO of pending requests, created lazily by the first add and used as the monitor for the
     * queue and tPool.
     */
    public static ArrayList<ItemImageTaskInfo> itemsTaskInfo_NEW = null;
    /**
     * Queues a request and starts a low-priority dispatcher if none is running.
     */
    public static void AddItemImageTaskInfoNEW(ItemImageTaskInfo imageTaskInfo) {
        if (itemsTaskInfo_NEW == null) itemsTaskInfo_NEW = new ArrayList<>();
        synchronized(cKioskFamiliesAdapterItem.itemsTaskInfo_NEW) {
            itemsTaskInfo_NEW.add(imageTaskInfo);
            if (cKioskFamiliesAdapterItem.tPool == null) {
                cKioskFamiliesAdapterItem.tPool = new ItemImageThreadPool();
                cKioskFamiliesAdapterItem.tPool.setPriority(Thread.MIN_PRIORITY);
                cKioskFamiliesAdapterItem.tPool.start();
            }
        }
    }

    /**
     * Loads one request on its own thread: cache file first, then the family's database blob, then
     * writes the cache file.
     */
    public static class ItemImageThreadPoolExecutor extends Thread {
        public ItemImageTaskInfo task = null;
        public ItemImageTaskInfo pendingInfo = null;
        public interface OnThreadListener {
            void onFinished(ItemImageTaskInfo info);
        }

        public ItemImageThreadPoolExecutor.OnThreadListener listener = null;
        public void setOnThreadListener(ItemImageThreadPoolExecutor.OnThreadListener l){
            listener = l;
        }

        public ItemImageThreadPoolExecutor(ItemImageTaskInfo info) {
            this.task = info;
        }
        public final void notifyFinished(ItemImageTaskInfo info) {
            if (listener!=null) listener.onFinished(info);
        }
        @Override
        public void run() {
            Bitmap bitmap = null;
            try {
                // Cache path for the family's image under the KIOSKFAM prefix; a null or empty
                // name skips both the file read and the later write.
                String imageFilename = pImageDir.getImageWithPrefix(pImageDir.ImageKind.Familia, this.task.codigo, "KIOSKFAM");
                /* Si tenemos la imagen definida la cargamos */
                if (pBasics.isNotNullAndEmpty(imageFilename)) {
                    if (new File(imageFilename).exists()) {
                        bitmap = pImage.getImageFromFile(imageFilename);
                    }
                }
                if (bitmap==null) {
                    byte[] item_image = null;
                    // The shared lock keeps loader threads from querying the database at the same
                    // time; decoding the blob also happens inside it.
                    synchronized (getLock()) {
                        fpGenericDataSource familiasSource = new fpGenericDataSource(null);
                        familiasSource.setConnectionId("main");
                        // The code is quoted with escapeSql before it is put into the string
                        // literal.
                        familiasSource.setQuery("SELECT Imagen from tm_FamiliasPad where Codigo = '" + escapeSql(this.task.codigo) + "'");
                        try {
                            familiasSource.activateDataConnection();
                            advCursor dataCursor = familiasSource.getCursor().getCursor();
                            if (dataCursor.getCount() > 0) {
                                dataCursor.moveToFirst();
                                item_image = dataCursor.getBlob(dataCursor.getColumnIndex("Imagen"));
                                if (item_image != null) {
                                    bitmap = pImage.getImageFromBytesNew(item_image);
                                }
                            }
                        } finally {
                            familiasSource.closeDataConnection();
                            familiasSource.destroy();
                            familiasSource = null;
                        }
                    }
                    // Passes the database bitmap, sized to the requested view size, to
                    // setFileFromBitmapAndResizeNoTransparent so later requests find it on disk;
                    // its return value becomes the result.
                    if (pBasics.isNotNullAndEmpty(imageFilename)) {
                        bitmap = pImage.setFileFromBitmapAndResizeNoTransparent(bitmap, imageFilename, this.task.width, this.task.height, false);
                    }
                }
            } finally {
                ItemImageTaskInfo info = new ItemImageTaskInfo();
                info._bitmap = bitmap;
                info.codigo = this.task.codigo;
                info.height = this.task.height;
                info.width = this.task.width;
                info.image = this.task.image;
                info.simple = this.task.simple;
                notifyFinished(info);
            }
        }
    }

    /**
     * Counting semaphore built on the object's monitor; count is the number of slots in use, from
     * 0 to capacity.
     */
    public static class BoundedSemaphore {
        public int count = 0, capacity;
        public BoundedSemaphore(int capacity) {
            this.capacity = capacity;
        }
        public synchronized void take() throws InterruptedException {
            // Loops, not a single check, so a wake-up that finds the semaphore still full waits
            // again.
            while (count == capacity)
                wait();
            count++;
            // Wakes one waiter; takers and releasers share this monitor, so a woken thread
            // rechecks its own condition.
            notify();
        }
        public synchronized void release() throws InterruptedException {
            // Release with no slot taken waits for a take instead of letting count go below zero.
            while (count == 0)
                wait();
            count--;
            notify();
        }
    }

    public static BoundedSemaphore getSemaphore() {
        return cKioskFamiliesAdapterItem.semaphore;
    }

    /**
     * Monitor that serialises the loaders' database reads.
     */
    public static Object getLock() {
        return cKioskFamiliesAdapterItem.lock;
    }
    public static Object lock = new Object();

    // Quotes a value for use inside a SQL string literal; null stays "null" as with concatenation
    private static String escapeSql(String value) {
        // For example O'Neil becomes O''Neil, which SQL reads back as the original text.
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Defers image loading to the view's next pre-draw, when its width and height are laid out and
     * can size the cached file; does nothing for a null view.
     */
    public void ItemImageTask(final ImageView image) {
        if (image !=null) {
            final ViewTreeObserver observer = image.getViewTreeObserver();
            observer.addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            // Removes the listener on its first call, so each ItemImageTask call
                            // loads at most once; a dead observer is replaced by the view's
                            // current one for removal.
                            if(observer.isAlive()) {
                                observer.removeOnPreDrawListener(this);
                            } else {
                                if (image!=null) image.getViewTreeObserver().removeOnPreDrawListener(this);
                            }
                            if (pBasics.isEquals(cKioskFamiliesAdapterItem.this.getCodigo(),"*****")) {
                                // For the "*****" code this caches the star bitmap on the simple
                                // item instead of loading; the drawable must be a BitmapDrawable
                                // for the cast.
                                cKioskFamiliesAdapterItem.this.getSimple().setBITMAP(((BitmapDrawable)cCommon.getDrawable(R.drawable.star)).getBitmap());
                                return true;
                            }
                            if (cKioskFamiliesAdapterItem.this.getSimple().getBITMAP() == null) {
                                // The global setting chooses between queueing a threaded request
                                // and loading on the UI thread here.
                                if (cMainObject.INSTANCE.getUseThreadsForImages()) {
                                    ItemImageTaskInfo info = new ItemImageTaskInfo();
                                    info.width = image.getWidth();
                                    info.height = image.getHeight();
                                    info.image = image;
                                    info._bitmap = null;
                                    info.codigo = cKioskFamiliesAdapterItem.this.getCodigo();
                                    info.simple = cKioskFamiliesAdapterItem.this.getSimple();
                                    AddItemImageTaskInfoNEW(info);
                                } else {
                                    // imageIsNull is set by loadImageFromFileOrDb when neither
                                    // file nor database had an image, so the synchronous path does
                                    // not query again.
                                    if (cKioskFamiliesAdapterItem.this.getSimple().imageIsNull)
                                        return true;
                                    loadImageFromFileOrDb(image.getWidth(), image.getHeight(), image);
                                }
                            }
                            // Returning true lets the current frame draw without waiting for the
                            // image.
                            return true;
                        }
                    });
        }
    }

    public final boolean isShowFamilyIcon() {
        return cInterface.getBooleanElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"ShowFamilyIconOnSalesScreen","");
    }

    /**
     * Synchronous version of the loader: runs on the calling thread, takes no lock, and uses a
     * cache file name that includes the requested size.
     */
    public final void loadImageFromFileOrDb(int previousWidth,int previousheight,ImageView image) {
        String imageFilename = pImageDir.getImage(pImageDir.ImageKind.Familia, this.getCodigo(),previousWidth,previousheight);
        Bitmap bitmap = null;
        if (pBasics.isNotNullAndEmpty(imageFilename)) {
            if (FileUtils.fileExists(imageFilename)) {
                bitmap = pImage.getImageFromFile(imageFilename);
            }
        }

        if (bitmap == null) {
            fpGenericDataSource familiasSource = DataSourceFactory.createDataSource(null,"main");
            familiasSource.setQuery("SELECT Imagen from tm_FamiliasPad where Codigo = '" + escapeSql(this.getCodigo()) + "'");
            familiasSource.activateDataConnection();
            advCursor dataCursor = familiasSource.getCursor().getCursor();
            if (dataCursor.getCount() > 0) {
                dataCursor.moveToFirst();
                byte[] item_image = dataCursor.getBlob(dataCursor.getColumnIndex("Imagen"));
                if (item_image != null) {
                    bitmap = pImage.getImageFromBytesNew(item_image);
                }
            }
            // Closes the cursor before the connection it reads from.
            dataCursor.close();
            familiasSource.closeDataConnection();
            familiasSource.destroy();
            familiasSource = null;
            // Writes the cache file only when a blob was decoded, so a missing image leaves no
            // file behind.
            if (pBasics.isNotNullAndEmpty(imageFilename)) {
                if (bitmap!=null)
                    bitmap = pImage.setFileFromBitmapAndResizeNoTransparent(bitmap, imageFilename, previousWidth, previousheight,false);
            }
        }
        // Both branches store the bitmap on the simple item and show it, the second with null,
        // which clears the view.
        if (bitmap != null) {
            this.getSimple().setBITMAP(bitmap);
            if (image != null) image.setImageBitmap(this.getSimple().getBITMAP());
            return;
        }
        else {
            // Marks the family as having no image so ItemImageTask's synchronous path stops
            // retrying.
            this.getSimple().imageIsNull = true;
            this.getSimple().setBITMAP(bitmap);
            if (image != null) image.setImageBitmap(this.getSimple().getBITMAP());
            return;
        }
    }

    /**
     * False when the simple item, its department or the department URL is null, or the URL is
     * empty.
     */
    public boolean hasImageUrl() {
        if (this.getSimple()==null) return false;
        if (this.getSimple().department==null) return false;
        return pBasics.isNotNullAndEmpty(this.getSimple().department.url);
    }

    public String getCodigo() {
        return codigo;
    }
    public int getColor(){
        return color;
    }

    public boolean getHasColor() {
        return hasColor;
    }

    public boolean getHasImage() {
        return hasImage;
    }

    public byte[] getImagen() {
        return imagen;
    }

    public String getNombre() {
        return nombre;
    }

    public boolean isBiState() {
        return biState;
    }

    public boolean isNoImage() {
        return noImage;
    }

    public void setCodigo(String cod) {
        codigo = cod;
    }

    public void setColor(int col){
        color = col;
    }

    public void setHasColor(boolean hc){
        hasColor = hc;
    }

    public void setHasImage(boolean hi){
        hasImage = hi;
    }

    public void setImagen(byte [] img){
        imagen = img;
    }

    public void setIsBiState(boolean biState) {
        this.biState = biState;
    }

    public void setNoImage(boolean noImage) {
        this.noImage = noImage;
    }

    public void setNombre(String nom){
        nombre = nom;
    }

    public cKioskFamiliesAdapterItemSimple getSimple() {
            return simple;
	}

    public void setSimple(cKioskFamiliesAdapterItemSimple simple) {
    	this.simple = simple;
	}

}
