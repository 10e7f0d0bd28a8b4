/*
 * Product tile for the sales grid: a RelativeLayout that builds one of several child layouts for a
 * product, fills its name, units and price badges and stock alert, and loads its picture.
 * ConstructView picks the layout from the rounded-product setting and the image and color flags
 * held on the attached simple data; the Create builders record the built layout in currentView so
 * a rebind can reuse it. Pictures come from a URL through Coil, or a cached file read on a
 * short-lived thread, or, failing that, a pre-draw listener that either queues a request to a
 * static dispatcher thread or loads synchronously. The dispatcher runs up to six loader threads
 * and hands results back through a Handler; the queue, dispatcher, semaphore and database lock are
 * static and shared by every tile.
 */
package com.selvorix.pos.components.sales;

import android.content.Context;
import android.content.res.ColorStateList;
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
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.res.ResourcesCompat;

import coil.Coil;
import coil.ImageLoader;
import coil.request.Disposable;
import coil.request.ImageRequest;
import coil.target.Target;
import coil.transform.CircleCropTransformation;

import com.amulyakhare.textdrawable.TextDrawable;
import com.selvorix.base.common.FileUtils;
import com.selvorix.base.common.advCursor;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pColors;
import com.selvorix.base.common.pImage;
import com.selvorix.base.common.pImageDir;
import com.selvorix.base.common.pUnits;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.SimpleRoundedDrawable;
import com.selvorix.base.components.forms.RelativeLayoutParamsFactory;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cMain;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cPersistOutOfStock;
import com.selvorix.pos.commons.persistence.cPersistProducts;
import com.selvorix.pos.themes.api.cInterface;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

public class cSalesProductsAdapterItem extends RelativeLayout {

    /**
     * Caps the loader threads at six: the dispatcher takes a permit before starting each
     * ItemImageThreadPoolExecutor and the result Handler gives it back after applying the bitmap,
     * so a permit is held from thread start until its result has been handled. A seventh request
     * waits in take() until one of the six is handled.
     */
    public static BoundedSemaphore imageSemaphore = new BoundedSemaphore( 6 );
    /**
     * Pending image requests, appended by AddItemImageTaskInfoNEW and drained from the front by
     * the dispatcher. It is created on first use, and its monitor also guards tPool, so starting
     * and stopping the dispatcher are ordered against additions.
     */
    public static ArrayList<ItemImageTaskInfo> itemsTaskInfo_NEW = null;

    /**
     * The running dispatcher, or null when none is running; a dispatcher clears it only while it
     * still points at itself.
     */
    public static ItemImageThreadPool tPool = null;
    /**
     * Monitor held by loader threads around their database read, so at most one executor queries
     * the local database at a time.
     */
    public static Object lock = new Object();

    protected Context mContext;

    /**
     * A kiosk tile reads images from tm_ArticulosPad and the KIOSKSUP file prefix instead of
     * tm_Articulos and the SALES prefixes, and skips the elevation setup in
     * CreateInitialViewWithImage.
     */
    public boolean IsKiosk = false;
    /**
     * Pack components use the SALES_PACKS file prefix instead of SALES when cached image files are
     * looked up.
     */
    public boolean IsPackElement = false;
    /**
     * hasImage, hasColor, imagen and color only pass through their getters and setters here; the
     * layout choices read the matching flags from the simple object instead.
     */
    public boolean hasImage;
    public boolean hasColor;
    public byte[] imagen;
    public int color;
    /**
     * Product code: the key for cached image files, the Codigo in the image query and the entry
     * looked up in the out-of-stock set.
     */
    public String codigo;
    public String nombre;
    /**
     * Whether product pictures are shown at all; false makes ConstructView use a text-only tile
     * and, in rounded mode, a plain background instead of a colored shape.
     */
    public boolean imagesVisibility = true;
    /**
     * A second switch: with it off, a product that has a picture still gets the tile without a
     * picture, even when images are visible.
     */
    public boolean showImagesParam = true;
    /**
     * When set, the builders add the top-left units badge and the top-right price badge;
     * UpgradeUnits and UpgradePrices only touch those badges while the matching flag is set.
     */
    public boolean unitsState = false;
    public boolean pricesState = false;

    /**
     * Which child layout is built: -1 none yet, 1 plain without image, 2 with image, 3 rounded
     * without image, 4 rounded with image. Each Create builder skips its work when its number is
     * already set, so a rebind with the same layout keeps the existing children.
     */
    protected int currentView = -1;

    /**
     * Pending Coil request for the rounded image, kept so the next rounded build can cancel it
     * before starting another.
     */
    private Disposable roundedImageRequest = null;

    /**
     * Replaced by each image builder; loadImageInThread and the rounded branch of loadImageBitmap
     * draw into whatever view the field holds when they run, whereas queued requests keep the view
     * captured when they were made.
     */
    public AppCompatImageView imageView = null;
    public RoundedImageView roundedImageView = null;
    public ImageView stockAlertImage = null;

    public LinearLayout container = null;
    public LinearLayout headerLayout = null;
    public LinearLayout footerLayout = null;
    public TextView nameText = null;
    public LinearLayout unitsLayout = null;
    public TextView unitsText = null;

    public LinearLayout pricesLayout = null;
    public TextView priceText = null;

    public cSalesProductsAdapterItemSimple simple;

    /**
     * Name color for colored tiles; CreateProductDrawable sets it to the value
     * pColors.GetTextColorForSpot gives for the tile color, so it is only meaningful after the
     * background drawable has been built.
     */
    public int textColor = Color.BLACK;

    /**
     * The constructors only store the context and apply the out-of-stock state; no children exist
     * until ConstructView runs a builder.
     */
    public cSalesProductsAdapterItem(Context context) {
        super(context);

        this.mContext = context;

        updateOutOfStock();
    }
    public cSalesProductsAdapterItem(Context context, AttributeSet attrs) {
        super(context,attrs);

        this.mContext = context;

        updateOutOfStock();
    }

    /**
     * Queues one image request and makes sure a dispatcher is running to serve it. It is called
     * from ImageLoadPreDrawListener on the UI thread, which is also where a newly started
     * dispatcher's Handler gets bound.
     */
    public static void AddItemImageTaskInfoNEW(ItemImageTaskInfo info) {
        if (itemsTaskInfo_NEW == null) itemsTaskInfo_NEW = new ArrayList<ItemImageTaskInfo>();

        synchronized (itemsTaskInfo_NEW) {
            itemsTaskInfo_NEW.add(info);
            // Checked under the list lock, under which the dispatcher also clears tPool as it
            // exits, so a request added just as it exits starts a new one.
            if (tPool==null) {
                tPool = new cSalesProductsAdapterItem.ItemImageThreadPool();
                // The dispatcher, and each loader it starts, run at minimum priority.
                tPool.setPriority(Thread.MIN_PRIORITY);
                tPool.start();
            }
        }
    }
    /**
     * One image request: the product code, the flags choosing the file prefix and database table,
     * the target size and view, and the simple object to cache into. The same type carries the
     * result back, with _bitmap filled by the loader.
     */
    public static class ItemImageTaskInfo {
        public Bitmap _bitmap;
        public String codigo;
        public int width = 0;
        public int height = 0;
        public AppCompatImageView image;
        public cSalesProductsAdapterItemSimple simple;
        public boolean IsKiosk = false;
        public boolean IsPackComponent = false;
        public boolean isRounded = false;

        /**
         * File name prefix for the cached image; kiosk requests ignore it and use KIOSKSUP
         * instead.
         */
        public String getPrefix() {
            if (IsPackComponent)
                return "SALES_PACKS";
            else
                return "SALES";
        }

        public ItemImageTaskInfo() {

        }
    }
    /**
     * Single dispatcher thread: pulls requests one at a time from the shared queue, waits for a
     * free permit, and starts one ItemImageThreadPoolExecutor per request. It exits as soon as the
     * queue is empty, and AddItemImageTaskInfoNEW starts a new one for the next request.
     */
    public static class ItemImageThreadPool extends Thread {

        public ItemImageThreadPool() {
            super();
        }

        /**
         * Created with the no-argument Handler constructor while the dispatcher object is being
         * built, so it is bound to the Looper of the thread that calls AddItemImageTaskInfoNEW,
         * the UI thread in the shown flow; loader results therefore touch views on that thread,
         * not on the dispatcher.
         */
        public android.os.Handler handler = new android.os.Handler() {
            public void handleMessage(Message msg) {
                ItemImageTaskInfo info = (ItemImageTaskInfo)msg.obj;
                try {
                    if (msg.what == 0) {
                        if (info!=null) {
                            // The result is cached on the simple object, so a later bind of the
                            // same product with a non-null bitmap draws it at once instead of
                            // loading again.
                            if (info.simple!=null) info.simple.setBITMAP(info._bitmap);
                            // The target is the view captured when the request was queued.
                            if (info.image!=null) {
                                if (info.isRounded)
                                    ImageSetRoundedBitmap(info.image,info._bitmap);
                                else
                                    info.image.setImageBitmap(info._bitmap );
                            }
                        }
                    }
                } catch (Exception e) {
                } finally {
                    // Releasing in finally returns the permit taken for this request even when
                    // applying the result throws, so the dispatcher is not left waiting on a lost
                    // permit.
                    try {
                        getImageSemaphore().release();
                    } catch (InterruptedException e) {
                    }
                }
            }
        };

        /**
         * Lets a loader's listener reach the Handler of the dispatcher that started it.
         */
        public static Handler getHandlerOf(ItemImageThreadPool pool) {
            return(pool.handler);
        }

        /**
         * Loop: take the head of the queue under its lock, stop if there is none, otherwise take a
         * permit and start a loader whose completion message goes to this dispatcher's Handler.
         * Loaders run in parallel up to the semaphore limit, so results can arrive out of queue
         * order.
         */
        public void run() {
            boolean terminated = false;
            try {
                Looper.prepare();
                while ( terminated == false) {
                    cSalesProductsAdapterItem.ItemImageTaskInfo taskInfo = null;

                    synchronized (itemsTaskInfo_NEW) {
                        if (itemsTaskInfo_NEW.size() > 0) {
                            cSalesProductsAdapterItem.ItemImageTaskInfo pending = itemsTaskInfo_NEW.get(0);
                            // The request is copied field by field and the original removed from
                            // the queue, so the loader works on an object nobody else holds.
                            taskInfo = new cSalesProductsAdapterItem.ItemImageTaskInfo();
                            taskInfo.height = pending.height;
                            taskInfo.width = pending.width;
                            taskInfo._bitmap = pending._bitmap;
                            taskInfo.codigo = pending.codigo;
                            taskInfo.image = pending.image;
                            taskInfo.simple = pending.simple;
                            taskInfo.IsKiosk = pending.IsKiosk;
                            taskInfo.isRounded = pending.isRounded;
                            taskInfo.IsPackComponent = pending.IsPackComponent;
                            // Removes that very object; ItemImageTaskInfo has no equals of its
                            // own, so a second request for the same product stays queued and is
                            // loaded again.
                            itemsTaskInfo_NEW.remove(pending);
                        }

                        // An empty queue ends the dispatcher and clears tPool under the same
                        // lock, so a later request restarts it.
                        if (taskInfo == null) {
                            if (tPool == this) tPool = null;
                            terminated = true;
                            break;
                        }
                    }

                    try {
                        // Blocks while six loaders hold permits. If the wait is interrupted, the
                        // request already taken off the queue is not started and the loop moves
                        // on.
                        imageSemaphore.take();
                        ItemImageThreadPoolExecutor myExecutor = new ItemImageThreadPoolExecutor(taskInfo);
                        myExecutor.setPriority(Thread.MIN_PRIORITY);
                        // Runs on the loader thread when it finishes; sending a message hands the
                        // result over to the Handler's thread.
                        ItemImageThreadPoolExecutor.OnThreadListener tListener = new ItemImageThreadPoolExecutor.OnThreadListener() {
                            @Override
                            public void onFinished(ItemImageTaskInfo taskInfo) {
                                Message message = new Message();
                                message.obj = taskInfo;
                                message.what = 0;
                                getHandlerOf(ItemImageThreadPool.this).sendMessage(message);
                            }
                        };
                        myExecutor.setOnThreadListener(tListener);
                        myExecutor.start();
                    } catch (InterruptedException e) {
                    }
                }
            } finally {
                // Also clears tPool when the loop ends by an exception, so the next request can
                // start a dispatcher; comparing with this keeps a newer dispatcher's reference
                // intact.
                synchronized (itemsTaskInfo_NEW) {
                    if (tPool == this) tPool = null;
                }
            }
        }
    }
    /**
     * One loader thread per request: reads the cached image file, or failing that the Imagen blob
     * from the database, and reports the result to the listener once.
     */
    public static class ItemImageThreadPoolExecutor extends Thread {
        public interface OnThreadListener {
            void onFinished(ItemImageTaskInfo info);
        }
        public ItemImageTaskInfo taskInfo;
        public ItemImageTaskInfo pendingInfo = null;

        public OnThreadListener listener = null;

        public ItemImageThreadPoolExecutor(ItemImageTaskInfo taskInfo) {
            this.taskInfo = taskInfo;
        }
        /**
         * The dispatcher sets the listener before start(); without one the result is dropped and
         * the permit taken for it is not released.
         */
        public final void notifyFinished(ItemImageTaskInfo info) {
            if (this.listener!=null) listener.onFinished(info);
        }
        /**
         * Result fields are copied from the request in the finally block, so the listener is
         * called even when the file or database read throws, with whatever bitmap was found so
         * far, possibly null.
         */
        public void run() {
            ItemImageTaskInfo result = new ItemImageTaskInfo();
            Bitmap tBitmap = null;

            try {

                String path = "";
                // Kiosk products look up their file under the KIOSKSUP prefix, others under SALES
                // or SALES_PACKS through getPrefix.
                if (taskInfo.IsKiosk)
                    path = pImageDir.getImageWithPrefix(pImageDir.ImageKind.Articulo, taskInfo.codigo,"KIOSKSUP");
                else
                    path = pImageDir.getImageWithPrefix(pImageDir.ImageKind.Articulo, taskInfo.codigo,taskInfo.getPrefix());

                // A null or empty path skips the file read and also the resize step after the
                // database read.
                if (pBasics.isNotNullAndEmpty(path)) {
                    File file = new File(path);
                    if (file != null) if (file.exists()) {
                        tBitmap = pImage.getImageFromFile(path);
                    }
                }
                if (tBitmap == null) {
                    // The local database is read by one loader at a time
                    synchronized (getLock()) {
                        // Uses the connection named main; the datasource is built, queried and
                        // destroyed within this one locked block.
                        fpGenericDataSource ds = new fpGenericDataSource(null);
                        ds.setConnectionId("main");
                        if (taskInfo.IsKiosk)
                            ds.setQuery("SELECT Imagen from tm_ArticulosPad where Codigo = '" + escapeSqlLiteral(this.taskInfo.codigo) + "'");
                        else
                            ds.setQuery("SELECT Imagen from tm_Articulos where Codigo = '" + escapeSqlLiteral(this.taskInfo.codigo) + "'");

                        try {
                            ds.activateDataConnection();
                            advCursor cursor = ds.getCursor().getCursor();
                            if (cursor != null) {
                                // Only the first row is read; a code matching no row leaves
                                // tBitmap null.
                                if (cursor.getCount() > 0) {
                                    cursor.moveToFirst();
                                    byte[] bIn = cursor.getBlob(cursor.getColumnIndex("Imagen"));
                                    if (bIn != null) {
                                        tBitmap = pImage.getImageFromBytesNew(bIn);
                                    }
                                }
                            }
                        } catch (Exception e) {
                        } finally {
                            // Closing and destroying in finally releases the connection whether or
                            // not the read succeeded, before the lock is let go.
                            ds.closeDataConnection();
                            ds.destroy();
                        }
                    }

                    // The bitmap returned by setFileFromBitmapAndResize, given the cache path and
                    // the requested width and height, becomes the result; this runs outside the
                    // database lock.
                    if (pBasics.isNotNullAndEmpty(path)) {
                        tBitmap = pImage.setFileFromBitmapAndResize(tBitmap,path,taskInfo.width, taskInfo.height);
                    }
                }
            } finally {
                result._bitmap = tBitmap;
                result.codigo = this.taskInfo.codigo;
                result.height = this.taskInfo.height;
                result.width = this.taskInfo.width;
                result.image = this.taskInfo.image;
                result.simple = this.taskInfo.simple;
                result.IsKiosk = this.taskInfo.IsKiosk;
                result.isRounded = this.taskInfo.isRounded;
                result.IsPackComponent = this.taskInfo.IsPackComponent;

                this.notifyFinished(result);
            }
        }
        public void setOnThreadListener(final OnThreadListener listener)
        {
            this.listener = listener;
        }
    }
    // Counts the image loads in progress; take() waits while maxPermits are in use
    public static class BoundedSemaphore {
        /**
         * count is the number of permits in use, from 0 to maxPermits.
         */
        public int count = 0, maxPermits;
        public BoundedSemaphore(int maxPermits) {
            this.maxPermits = maxPermits;
        }
        /**
         * Waits until at least one permit is in use, then frees one and wakes one waiting thread.
         */
        public synchronized void release() throws InterruptedException  {
            while(count == 0) wait();
            count--;
            notify();
        }
        /**
         * Waits while all permits are in use, then claims one; with a limit of 6 the seventh
         * take() blocks until a release() brings count back to 5.
         */
        public synchronized void take() throws InterruptedException {
            while(count == maxPermits) wait();
            count++;
            notify();
        }

    };
    /**
     * Doubles each single quote so the value can sit inside a single-quoted SQL literal, e.g. 12'A
     * becomes 12''A. A null code returns null, which the callers' string concatenation turns into
     * the text null between the quotes.
     */
    private static String escapeSqlLiteral(String value) {
        if (value == null) return(null);
        return(value.replace("'", "''"));
    }
    /**
     * Takes a drawable already built elsewhere, as loadImageInThread does off the UI thread; the
     * other overloads wrap a bitmap or a drawable with pBasics.DPtoPixels(2) and the light grey
     * color (224,224,224) in a SimpleRoundedDrawable.
     */
    public static void ImageSetRoundedBitmap(AppCompatImageView image, SimpleRoundedDrawable drawable) {
        image.setImageDrawable(drawable);
    }
    public static void ImageSetRoundedBitmap(AppCompatImageView image,Bitmap bitmap) {
        SimpleRoundedDrawable drawable = new SimpleRoundedDrawable(bitmap, pBasics.DPtoPixels(2), Color.rgb(224,224,224));
        image.setImageDrawable(drawable);
    }
    public static void ImageSetRoundedBitmap(AppCompatImageView image, Drawable bitmap) {
        SimpleRoundedDrawable drawable = new SimpleRoundedDrawable(bitmap, pBasics.DPtoPixels(2), Color.rgb(224,224,224));
        image.setImageDrawable(drawable);
    }
    /**
     * Fills the image view with a TextDrawable of the given color, empty text and corner radius
     * 500; rounded tiles without a picture show this in place of one.
     */
    public static void ImageSetRoundedColor(AppCompatImageView image,int color) {
        TextDrawable drawable = TextDrawable.builder()
                .beginConfig()
                .textColor(Color.WHITE)
                .useFont(cMainObject.INSTANCE.getTf_Normal())
                .fontSize(pBasics.DPtoPixels(19))
                .endConfig()
                .buildRoundRect("", color, 500);

            image.setImageDrawable(drawable);
    }
    /**
     * Rounded tile with picture. If layout 4 already exists and setup is false it returns without
     * touching anything, so callers pass true to refresh name and picture on a reused tile.
     * Otherwise it sets name text, colors and size, then the picture: a URL through Coil with a
     * circle crop, else the bitmap cached on simple, else a cleared view and loadItemImage;
     * finally the stock, units and price badges.
     */
    public void ConstructRoundedView_WITHIMAGE(boolean setup) {
        float textSize = 12;

        boolean setupV = setup;
        // A builder that had to create layout 4 forces the full setup even when setup is false,
        // since its new children are empty.
        if (CreateInitialRoundedViewWithImage()) setupV = true;

        if (setupV==false) return;

        boolean isPlus6Inch = pBasics.isPlus6Inch();
        double s = pBasics.screenInches;

        // 14 sp on screens of 8 inches and up, 12 sp otherwise.
        if (pBasics.isPlus8Inch())
            textSize = 14;
        else
            textSize = 12;

        imageView.setClipToOutline(true);


        // The name follows the theme's productoventacaptioncolor when not pressed and turns white
        // while pressed.
        ColorStateList csl = new ColorStateList(
                new int[][] {
                        new int[] { -android.R.attr.state_pressed },
                        new int[] { android.R.attr.state_pressed }
                },
                new int[] {
                        cInterface.getColorElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"productoventacaptioncolor",""),
                        Color.WHITE
                }
        );

        nameText.setText(getNombre());
        nameText.setTypeface(psCommon.INSTANCE.getTf_Normal());
        nameText.setTextColor(csl);
        nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
        nameText.setLines(2);
        nameText.setMaxLines(2);

        try {
            // Cancels the previous rounded request so a late result meant for a product shown
            // earlier does not replace this picture.
            if (roundedImageRequest != null) roundedImageRequest.dispose();
            if (hasImageUrl()) {
                ImageRequest request = new ImageRequest.Builder(mContext)
                        .data(getSimple().ARTICULO.url)
                        .crossfade(false)
                        .transformations(new CircleCropTransformation())
                        .target(new Target() {

                            @Override
                            public void onStart(@Nullable Drawable placeholder) {
                                // Clears the previous picture as soon as the request starts; a
                                // failed request leaves the view empty.
                                imageView.setImageBitmap(null);
                            }

                            @Override
                            public void onError(@Nullable Drawable error) {
                            }

                            @Override
                            public void onSuccess(@NonNull Drawable result) {
                                // Coil hands back a drawable, so the Drawable overload wraps it in
                                // the rounded frame.
                                ImageSetRoundedBitmap(imageView,result);
                            }
                        })
                        .build();

                ImageLoader imageLoader = Coil.imageLoader(mContext);
                roundedImageRequest = imageLoader.enqueue(request);
            } else {
                if (getSimple().getBITMAP() != null) {
                    ImageSetRoundedBitmap(imageView, getSimple().getBITMAP());
                } else {
                    // Cleared before loading so the picture of a product shown earlier on this
                    // tile does not stay visible while the new one loads.
                    imageView.setImageBitmap(null);
                    loadItemImage();
                }
            }
        } catch (Exception e) {

        }
        UpgradeStock();
        UpgradeUnits();
        UpgradePrices();


    }
    /**
     * Rounded tile without picture. imagesVisibility alone picks the builder, layout 4 when true
     * and layout 1 when false; the color test leads to the same call in both branches. With images
     * visible the image view shows a colored or light grey shape; otherwise the whole tile takes
     * the color as a pressed- and focus-aware background, or the theme's drawable.
     */
    public void ConstructRoundedView_WITHOUTIMAGE(boolean setup) {
        boolean setupV = setup;

        if (getSimple().getHasColor()) {
            if (imagesVisibility) {
                if (CreateInitialRoundedViewWithImage()) setupV = true;
            } else {
                if (CreateInitialViewWithoutImage()) setupV = true;
            }
        } else {
            if (imagesVisibility) {
                if (CreateInitialRoundedViewWithImage()) setupV = true;
            } else {
                if (CreateInitialViewWithoutImage()) setupV = true;
            }
        }

        // Nothing is refreshed when the layout already matched and setup is false.
        if (setupV==false) return;

        if (imagesVisibility) {
            if (getSimple().getHasColor()) {
                ImageSetRoundedColor(imageView,getSimple().getColor());
            } else {
                ImageSetRoundedColor(imageView,Color.rgb(224,224,224));
            }
        } else {
            if (getSimple().getHasColor()) {
                // Building the background first matters: CreateProductDrawable sets textColor,
                // which the name color below reads.
                StateListDrawable background = new StateListDrawable();
                // The pressed and focused entries come before the empty state set, because a
                // StateListDrawable uses the first matching entry and the empty set matches every
                // state.
                background.addState(new int[] { android.R.attr.state_pressed }, CreateProductDrawable(getSimple().getColor(), true));
                background.addState(new int[] { android.R.attr.state_focused }, CreateProductDrawable(getSimple().getColor(), true));
                background.addState(new int[] { }, CreateProductDrawable(getSimple().getColor(), false));
                setBackgroundDrawable(background);
            } else {
                // Products without their own color use the theme's drawableproductoventa
                // background.
                setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"drawableproductoventa",""));
            }
        }

        float textSize = 12;

        if (imagesVisibility) {
            boolean isPlus6Inch = pBasics.isPlus6Inch();
            double s = pBasics.screenInches;

            if (pBasics.isPlus8Inch())
                textSize = 14;
            else
                textSize = 12;

            if (imageView!=null)
                imageView.setClipToOutline(true);

            ColorStateList csl = new ColorStateList(
                    new int[][] {
                            new int[] { -android.R.attr.state_pressed },
                            new int[] { android.R.attr.state_pressed }
                    },
                    new int[] {
                            cInterface.getColorElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"productoventacaptioncolor",""),
                            Color.WHITE
                    }
            );

            nameText.setText(getNombre());
            nameText.setTypeface(psCommon.INSTANCE.getTf_Normal());
            nameText.setTextColor(csl);
            nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
            nameText.setLines(2);
            nameText.setMaxLines(2);
        } else {

            boolean isPlus6Inch = pBasics.isPlus6Inch();
            double s = pBasics.screenInches;

            if (pBasics.isPlus8Inch())
                textSize = 14;
            else
                textSize = 12;

            nameText.setText(getNombre());
            nameText.setTypeface(psCommon.INSTANCE.getTf_Normal());

            int ncolor = Color.BLACK;
            // Colored tiles use textColor from CreateProductDrawable, other tiles black; pressing
            // always turns the name white.
            if (getSimple().hascolor) ncolor = textColor;

            ColorStateList csl = new ColorStateList(
                    new int[][]{
                            new int[]{-android.R.attr.state_pressed},
                            new int[]{android.R.attr.state_pressed}
                    },
                    new int[]{
                            ncolor,
                            Color.WHITE
                    }
            );

            nameText.setTextColor(csl);
            nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            // Without a picture the name may wrap to five lines instead of two.
            nameText.setLines(5);
            nameText.setMaxLines(5);
        }

        UpgradeStock();
        UpgradeUnits();
        UpgradePrices();


    }
    /**
     * Chooses among the four build methods. A picture layout is used only when the product has an
     * image, has no color, images are visible and showImagesParam is on; e.g. a rounded product
     * with an image but showImagesParam off gets ConstructRoundedView_WITHOUTIMAGE. setup is
     * passed through unchanged.
     */
    public void ConstructView(boolean setup) {
        if (isRoundedProduct()) {
            if ((getSimple().hasimage==true) && (getSimple().hascolor==false) && (imagesVisibility==true))
                if (showImagesParam)
                    ConstructRoundedView_WITHIMAGE(setup);
                else
                    ConstructRoundedView_WITHOUTIMAGE(setup);
            else
                ConstructRoundedView_WITHOUTIMAGE(setup);
        } else {
            if ((getSimple().hasimage==true) && (getSimple().hascolor==false) && (imagesVisibility==true))
                if (showImagesParam)
                    ConstructView_WITHIMAGE(setup);
                else
                    ConstructView_WITHOUTIMAGE(setup);
            else
                ConstructView_WITHOUTIMAGE(setup);
        }
        // Applied again after building so enabled state and alpha match the current out-of-stock
        // set.
        updateOutOfStock();
    }
    /**
     * Square-cornered tile with picture (layout 2), with the same early return as the rounded
     * version when the layout exists and setup is false. The picture comes from the URL through
     * Coil with the image view as target, else the cached bitmap, else a cleared view and
     * loadItemImage.
     */
    public void ConstructView_WITHIMAGE(boolean setup) {
        float textSize = 10;

        boolean setupV = setup;
        if (CreateInitialViewWithImage()) setupV = true;

        if (setupV==false) return;

        boolean isPlus6Inch = pBasics.isPlus6Inch();
        double s = pBasics.screenInches;

        // Text size in sp, since setTextSize without a unit uses sp: 10 by default, 16 from 6
        // inches, 24 from 20 inches; e.g. a 21-inch screen gets 24 even though it also passes the
        // 6-inch test.
        if (isPlus6Inch) textSize = 16; else textSize = 10;
        if (s>=20) textSize = 24;

        imageView.setClipToOutline(true);

        ColorStateList csl = new ColorStateList(
                new int[][] {
                        new int[] { -android.R.attr.state_pressed },
                        new int[] { android.R.attr.state_pressed }
                },
                new int[] {
                        cInterface.getColorElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"productoventacaptioncolor",""),
                        Color.WHITE
                }
        );

        nameText.setText(getNombre());
        nameText.setTypeface(psCommon.INSTANCE.getTf_Normal());
        nameText.setTextColor(csl);
        nameText.setTextSize(textSize);
        nameText.setLines(2);
        nameText.setMaxLines(2);

        try {
            if (hasImageUrl()) {
                ImageRequest request = new ImageRequest.Builder(mContext)
                        .data(getSimple().ARTICULO.url)
                        .crossfade(false)
                        .target(imageView)
                        .build();

                ImageLoader imageLoader = Coil.imageLoader(mContext);
                imageLoader.enqueue(request);
            } else {
                if (getSimple().getBITMAP() != null) {
                    imageView.setImageBitmap(getSimple().getBITMAP());
                } else {
                    imageView.setImageBitmap(null);
                    loadItemImage();
                }
            }
        } catch (Exception e) {

        }
        UpgradeStock();
        UpgradeUnits();
        UpgradePrices();


    }

    /**
     * Square-cornered tile without picture (layout 1): colored state background or theme drawable,
     * then a name of up to five lines.
     */
    public void ConstructView_WITHOUTIMAGE(boolean setup) {

        float textSize = 13;

        boolean setupV = setup;
        if (CreateInitialViewWithoutImage()) setupV = true;

        if (setupV==false) return;

        if (getSimple().getHasColor()) {
            StateListDrawable background = new StateListDrawable();
            background.addState(new int[] { android.R.attr.state_pressed }, CreateProductDrawable(getSimple().getColor(), true));
            background.addState(new int[] { android.R.attr.state_focused }, CreateProductDrawable(getSimple().getColor(), true));
            background.addState(new int[] { }, CreateProductDrawable(getSimple().getColor(), false));
            setBackgroundDrawable(background);
        } else {
            setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"drawableproductoventa",""));
        }

        boolean isPlus6Inch = pBasics.isPlus6Inch();
        double s = pBasics.screenInches;

        // 13 sp by default, 18 from 6 inches, 30 from 20 inches.
        if (isPlus6Inch) textSize = 18; else textSize = 13;
        if (s>=20) textSize = 30;

        nameText.setText(getNombre());
        nameText.setTypeface(psCommon.INSTANCE.getTf_Normal());

        // textColor is meaningful here because the colored background above was built first.
        int ncolor = Color.BLACK;
        if (getSimple().hascolor) ncolor = textColor;

        ColorStateList csl = new ColorStateList(
                new int[][] {
                        new int[] { -android.R.attr.state_pressed },
                        new int[] { android.R.attr.state_pressed }
                },
                new int[] {
                        ncolor,
                        Color.WHITE
                }
        );

        nameText.setTextColor(csl);
        nameText.setTextSize(textSize);
        nameText.setLines(5);
        nameText.setMaxLines(5);

        UpgradeStock();
        UpgradeUnits();
        UpgradePrices();


    }
    /**
     * Builds layout 4: a vertical container with weightSum 8 split 5 to 3 between a header holding
     * a square image and a footer holding the name, plus a hidden stock alert at bottom right and
     * optional hidden units and price badges at the top corners. Returns false without changes
     * when layout 4 already exists, true after rebuilding.
     */
    public boolean CreateInitialRoundedViewWithImage() {
        int cSize = 5;

        if (currentView==4) return(false);

        removeAllViews();
        currentView = 4;

        setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"drawableproductoventa_normal",""));

        this.container = new LinearLayout(mContext);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        this.container.setLayoutParams(layoutParams);

        // With weights 5 and 8 - 5 over a sum of 8, a 160 px tall tile gives the header 100 px and
        // the footer 60 px.
        this.container.setWeightSum(8);
        this.container.setOrientation(LinearLayout.VERTICAL);

        headerLayout = new LinearLayout(mContext);
        LinearLayout.LayoutParams headerLayoutParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 0,cSize);
        headerLayout.setLayoutParams(headerLayoutParams);
        headerLayout.setOrientation(LinearLayout.VERTICAL);
        headerLayout.setGravity(Gravity.CENTER);
        headerLayout.setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"drawableproductoventa_header",""));
        this.container.addView(headerLayout);

        footerLayout = new LinearLayout(mContext);
        LinearLayout.LayoutParams footerLayoutParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 0,8-cSize);
        footerLayout.setLayoutParams(footerLayoutParams);
        footerLayout.setOrientation(LinearLayout.VERTICAL);
        footerLayout.setGravity(Gravity.CENTER_VERTICAL);
        footerLayout.setPadding(pBasics.dpToPx(mContext,2),0,pBasics.dpToPx(mContext,2),0);
        footerLayout.setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"drawableproductoventa_footer",""));
        this.container.addView(footerLayout);

        this.addView(container);

        // With 120 px wide and 90 px high available it measures 90 x 90; the spec modes are not
        // consulted.
        imageView = new AppCompatImageView(mContext) {
            @Override
            public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // Square image sized to the smaller available dimension
                int sizeW = MeasureSpec.getSize(widthMeasureSpec);
                int sizeH = MeasureSpec.getSize(heightMeasureSpec);

                int aux = sizeW;
                if (sizeH < aux) aux = sizeH;

                setMeasuredDimension(aux, aux);
            }
        };


        RelativeLayout.LayoutParams imageViewParams = RelativeLayoutParamsFactory.createLayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.ALIGN_PARENT_TOP);
        imageView.setLayoutParams(imageViewParams);
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        int padding = pBasics.DPtoPixels(2);
        imageView.setPadding(padding,padding,padding,padding);
        imageView.setBackgroundColor(Color.TRANSPARENT);

        headerLayout.addView(imageView);

        stockAlertImage = new ImageView(mContext);
        RelativeLayout.LayoutParams stockAlertImageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        stockAlertImageParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        stockAlertImageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        stockAlertImageParams.setMargins(0,0,0,0);
        stockAlertImage.setLayoutParams(stockAlertImageParams);
        stockAlertImage.setAdjustViewBounds(true);
        stockAlertImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The stock alert starts hidden; showStockAlert and hideStockAlert toggle it later.
        stockAlertImage.setAlpha(0.8f);
        stockAlertImage.setVisibility(View.GONE);
        addView(stockAlertImage);

        // Badge width 25 dp and margin 2 dp, or 40 dp and 4 dp on screens of 8 inches and up.
        int widthUnits = 25;
        int marginUnits = 2;

        if (pBasics.isPlus8Inch()) {
            widthUnits = 40;
            marginUnits = 4;
        }
        if (isUnitsState()) {
            unitsLayout = new LinearLayout(mContext);
            RelativeLayout.LayoutParams unitsLayoutParams = new RelativeLayout.LayoutParams(pBasics.dpToPx(mContext,widthUnits),RelativeLayout.LayoutParams.WRAP_CONTENT);
            unitsLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            unitsLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            unitsLayoutParams.setMargins(pBasics.dpToPx(mContext,marginUnits),pBasics.dpToPx(mContext,marginUnits),0,0);
            unitsLayout.setLayoutParams(unitsLayoutParams);

            // Badge drawable by screen size: the mini variant below 6 inches, the pda variant from
            // 6 inches, and the plain one only when both the 6-inch and 8-inch tests pass.
            String drawableName = "drawableunitsinpackpdamini";
            if (pBasics.isPlus6Inch()==true) {
                drawableName = "drawableunitsinpackpda";
                if (pBasics.isPlus8Inch())
                    drawableName = "drawableunitsinpack";
            }
            unitsLayout.setBackground(ResourcesCompat.getDrawable(getResources(),cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,drawableName,""),null));
            unitsLayout.setAlpha(1.0f);
            // Hidden until UpgradeUnits finds non-zero units.
            unitsLayout.setVisibility(View.GONE);

            unitsText = new TextView(mContext);
            LinearLayout.LayoutParams unitsTextParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            unitsText.setLayoutParams(unitsTextParams);
            unitsText.setGravity(Gravity.CENTER);
            unitsText.setLines(1);
            unitsText.setMaxLines(1);
            // Landscape cash registers get 14 sp; otherwise 10 dp under 8 inches, 12 dp up to 20
            // inches, 20 dp above.
            if (pBasics.isLandscapeCashRegister())
                unitsText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            else if (pBasics.screenInches<8)
                unitsText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            else if (pBasics.screenInches<=20) unitsText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12); else unitsText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);

            unitsText.setLineSpacing(0.0f, 0.8f);
            unitsText.setTextColor(Color.WHITE);

            unitsLayout.addView(unitsText);

            addView(unitsLayout);
        }

        if (isPricesState()) {
            pricesLayout = new LinearLayout(mContext);
            RelativeLayout.LayoutParams pricesLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
            pricesLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            pricesLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            pricesLayoutParams.setMargins(0,pBasics.dpToPx(mContext,marginUnits),pBasics.dpToPx(mContext,marginUnits),0);
            pricesLayout.setLayoutParams(pricesLayoutParams);

            String drawableName = "drawablepricesinpackpdamini";
            if (pBasics.isPlus6Inch()==true) {
                drawableName = "drawablepricesinpackpda";
                if (pBasics.isPlus8Inch())
                    drawableName = "drawablepricesinpack";
            }
            pricesLayout.setBackground(ResourcesCompat.getDrawable(getResources(),cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,drawableName,""),null));
            pricesLayout.setAlpha(1.0f);
            // Hidden until UpgradePrices finds a non-zero price.
            pricesLayout.setVisibility(View.GONE);

            priceText = new TextView(mContext);
            LinearLayout.LayoutParams priceTextParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            priceText.setLayoutParams(priceTextParams);
            priceText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            priceText.setLines(1);
            priceText.setMaxLines(1);
            // Same breakpoints as the units text, but 13 and 16 dp for the two larger sizes.
            if (pBasics.isLandscapeCashRegister())
                priceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            else if (pBasics.screenInches<8)
                priceText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            else if (pBasics.screenInches<=20) priceText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13); else priceText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

            priceText.setLineSpacing(0.0f, 0.8f);
            priceText.setTextColor(Color.WHITE);

            pricesLayout.addView(priceText);

            addView(pricesLayout);
        }

        nameText = new TextView(mContext);
        LinearLayout.LayoutParams nameTextParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        nameText.setLayoutParams(nameTextParams);
        nameText.setGravity(Gravity.CENTER);
        nameText.setLines(2);
        nameText.setMaxLines(2);
        // Name text: 12 sp on landscape cash registers, otherwise 11 dp up to 20 inches and 21 dp
        // above.
        if (pBasics.isLandscapeCashRegister())
            nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        else if (pBasics.screenInches<=20) nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11); else nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 21);

        nameText.setLineSpacing(0.0f, 0.8f);

        footerLayout.addView(nameText);

        return(true);

    }
    /**
     * Builds layout 3, the rounded tile without a picture, with the name placed directly in the
     * tile. Unlike the other builders it neither removes existing children nor reports whether it
     * rebuilt.
     */
    public void CreateInitialRoundedViewWithoutImage() {

        if (currentView==3) return;

        currentView = 3;

        setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"drawableproductoventa_normal",""));

        stockAlertImage = new ImageView(mContext);
        RelativeLayout.LayoutParams stockAlertImageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        stockAlertImageParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        stockAlertImageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        stockAlertImageParams.setMargins(0,0,0,0);
        stockAlertImage.setLayoutParams(stockAlertImageParams);
        stockAlertImage.setAdjustViewBounds(true);
        stockAlertImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        stockAlertImage.setAlpha(0.8f);
        stockAlertImage.setVisibility(View.GONE);
        addView(stockAlertImage);

        // Both badges get the height widthPrices: 22 dp, or 40 dp on screens of 8 inches and up.
        int widthUnits = 25;
        int widthPrices = 22;
        int marginUnits = 2;
        int marginPrices = 2;

        if (pBasics.isPlus8Inch()) {
            widthUnits = 40;
            widthPrices = 40;
            marginUnits = 4;
            marginPrices = 4;
        }

        if (isUnitsState()) {
            unitsLayout = new LinearLayout(mContext);
            RelativeLayout.LayoutParams unitsLayoutParams = new RelativeLayout.LayoutParams(pBasics.dpToPx(mContext,widthUnits),pBasics.dpToPx(mContext,widthPrices));
            unitsLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            unitsLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            unitsLayoutParams.setMargins(pBasics.dpToPx(mContext,marginUnits),pBasics.dpToPx(mContext,marginPrices),0,0);

            unitsLayout.setLayoutParams(unitsLayoutParams);

            String drawableName = "drawableunitsinpackpdamini";
            if (pBasics.isPlus6Inch()==true) {
                drawableName = "drawableunitsinpackpda";
                if (pBasics.isPlus8Inch())
                    drawableName = "drawableunitsinpack";
            }
            unitsLayout.setBackground(ResourcesCompat.getDrawable(getResources(),cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,drawableName,""),null));
            unitsLayout.setAlpha(1.0f);
            unitsLayout.setVisibility(View.GONE);

            unitsText = new TextView(mContext);
            LinearLayout.LayoutParams unitsTextParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            unitsText.setLayoutParams(unitsTextParams);
            unitsText.setGravity(Gravity.CENTER);
            unitsText.setLines(1);
            unitsText.setMaxLines(1);
            // No landscape cash register case here: 10 dp under 8 inches, 12 dp up to 20 inches,
            // 20 dp above.
            if (pBasics.screenInches<8)
                unitsText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            else if (pBasics.screenInches<=20) unitsText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12); else unitsText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);

            unitsText.setLineSpacing(0.0f, 0.8f);

            unitsText.setTextColor(Color.WHITE);

            unitsLayout.addView(unitsText);

            addView(unitsLayout);
        }

        if (isPricesState()) {
            pricesLayout = new LinearLayout(mContext);
            RelativeLayout.LayoutParams pricesLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,pBasics.dpToPx(mContext,widthPrices));
            pricesLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            pricesLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            pricesLayoutParams.setMargins(0,pBasics.dpToPx(mContext,marginPrices),pBasics.dpToPx(mContext,marginUnits),0);
            pricesLayout.setLayoutParams(pricesLayoutParams);

            String drawableName = "drawablepricesinpackpdamini";
            if (pBasics.isPlus6Inch()==true) {
                drawableName = "drawablepricesinpackpda";
                if (pBasics.isPlus8Inch())
                    drawableName = "drawablepricesinpack";
            }
            pricesLayout.setBackground(ResourcesCompat.getDrawable(getResources(),cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,drawableName,""),null));
            pricesLayout.setAlpha(1.0f);
            pricesLayout.setVisibility(View.GONE);

            priceText = new TextView(mContext);
            LinearLayout.LayoutParams priceTextParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            priceText.setLayoutParams(priceTextParams);
            priceText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            priceText.setLines(1);
            priceText.setMaxLines(1);
            if (pBasics.screenInches<8)
                priceText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            else if (pBasics.screenInches<=20) priceText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13); else priceText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

            priceText.setLineSpacing(0.0f, 0.8f);
            priceText.setTextColor(Color.WHITE);

            pricesLayout.addView(priceText);

            addView(pricesLayout);
        }

        // Added straight to the tile with 2 dp side padding rather than inside a footer.
        nameText = new TextView(mContext);
        LinearLayout.LayoutParams nameTextParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        nameText.setLayoutParams(nameTextParams);
        nameText.setGravity(Gravity.CENTER);
        nameText.setPadding(pBasics.dpToPx(mContext,2),0,pBasics.dpToPx(mContext,2),0);
        nameText.setLines(2);
        nameText.setMaxLines(2);
        // 13 dp up to 20 inches, 21 dp above.
        if (pBasics.screenInches<=20) nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13); else nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 21);

        nameText.setLineSpacing(0.0f, 0.8f);

        addView(nameText);

    }
    /**
     * Builds layout 2: the picture fills the tile, badges sit in the top corners, a header and
     * footer container with the name is added after them, and the stock alert is added last so it
     * is drawn on top. Returns false without changes when layout 2 already exists.
     */
    public boolean CreateInitialViewWithImage() {
        int widthUnits = 25;
        int marginUnits = 2;

        if (currentView==2) return(false);

        currentView = 2;

        removeAllViews();

        setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"drawableproductoventa_normal",""));

        // Kiosk tiles skip the elevation setting and keep whatever clipping and elevation the view
        // already had.
        if (IsKiosk) {
        } else {
            // With the theme's elevation flag the tile gets the theme's elevation and stops
            // clipping its children and padding; without it both clips are turned on.
            if (cInterface.getBooleanElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"SalesProductsWithElevation","")) {
                setClipChildren(false);
                setClipToPadding(false);
                setElevation(cInterface.getDimensionElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"SalesProductsElevation",""));
            } else {
                setClipChildren(true);
                setClipToPadding(true);
            }
        }

        imageView = new AppCompatImageView(mContext);
        RelativeLayout.LayoutParams imageViewParams = RelativeLayoutParamsFactory.createLayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.ALIGN_PARENT_TOP);
        imageView.setLayoutParams(imageViewParams);
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"drawableproductoventa_imagebackground",""));

        addView(imageView);

        stockAlertImage = new ImageView(mContext);
        RelativeLayout.LayoutParams stockAlertImageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        stockAlertImageParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        stockAlertImageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        stockAlertImageParams.setMargins(0,0,0,0);
        stockAlertImage.setLayoutParams(stockAlertImageParams);
        stockAlertImage.setAdjustViewBounds(true);
        stockAlertImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        stockAlertImage.setAlpha(0.8f);
        stockAlertImage.setVisibility(View.GONE);

        if (pBasics.isPlus8Inch()) {
            widthUnits = 40;
            marginUnits = 4;
        }

        if (isUnitsState()) {
            unitsLayout = new LinearLayout(mContext);
            RelativeLayout.LayoutParams unitsLayoutParams = new RelativeLayout.LayoutParams(pBasics.dpToPx(mContext,widthUnits),RelativeLayout.LayoutParams.WRAP_CONTENT);
            unitsLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            unitsLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            unitsLayoutParams.setMargins(pBasics.dpToPx(mContext,marginUnits),pBasics.dpToPx(mContext,marginUnits),0,0);
            unitsLayout.setLayoutParams(unitsLayoutParams);

            String drawableName = "drawableunitsinpackpdamini";
            if (pBasics.isPlus6Inch()==true) {
                drawableName = "drawableunitsinpackpda";
                if (pBasics.isPlus8Inch())
                    drawableName = "drawableunitsinpack";
            }
            unitsLayout.setBackground(ResourcesCompat.getDrawable(getResources(),cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,drawableName,""),null));
            unitsLayout.setAlpha(1.0f);
            unitsLayout.setVisibility(View.GONE);

            unitsText = new TextView(mContext);
            LinearLayout.LayoutParams unitsTextParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            unitsText.setLayoutParams(unitsTextParams);
            unitsText.setGravity(Gravity.CENTER);
            unitsText.setLines(1);
            unitsText.setMaxLines(1);
            if (pBasics.isLandscapeCashRegister())
                unitsText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            else if (pBasics.screenInches<8)
                unitsText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            else if (pBasics.screenInches<=20) unitsText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12); else unitsText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);

            unitsText.setLineSpacing(0.0f, 0.8f);
            unitsText.setTextColor(Color.WHITE);

            unitsLayout.addView(unitsText);

            addView(unitsLayout);
        }

        if  (isPricesState()) {
            pricesLayout = new LinearLayout(mContext);
            RelativeLayout.LayoutParams pricesLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
            pricesLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            pricesLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            pricesLayoutParams.setMargins(0,pBasics.dpToPx(mContext,marginUnits),pBasics.dpToPx(mContext,marginUnits),0);
            pricesLayout.setLayoutParams(pricesLayoutParams);

            String drawableName = "drawablepricesinpackpdamini";
            if (pBasics.isPlus6Inch()==true) {
                drawableName = "drawablepricesinpackpda";
                if (pBasics.isPlus8Inch())
                    drawableName = "drawablepricesinpack";
            }
            pricesLayout.setBackground(ResourcesCompat.getDrawable(getResources(),cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,drawableName,""),null));
            pricesLayout.setAlpha(1.0f);
            pricesLayout.setVisibility(View.GONE);

            priceText = new TextView(mContext);
            LinearLayout.LayoutParams priceTextParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            priceText.setLayoutParams(priceTextParams);
            priceText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            priceText.setLines(1);
            priceText.setMaxLines(1);
            if (pBasics.isLandscapeCashRegister())
                priceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            else if (pBasics.screenInches<8)
                priceText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            else if (pBasics.screenInches<=20) priceText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13); else priceText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

            priceText.setLineSpacing(0.0f, 0.8f);
            priceText.setTextColor(Color.WHITE);

            pricesLayout.addView(priceText);

            addView(pricesLayout);
        }

        // Same 5 to 3 split of a weightSum of 8 as layout 4; here the header holds no view of its
        // own.
        int cSize = 5;

        container = new LinearLayout(mContext);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        container.setLayoutParams(layoutParams);
        container.setWeightSum(8);
        container.setOrientation(LinearLayout.VERTICAL);

        headerLayout = new LinearLayout(mContext);
        LinearLayout.LayoutParams headerLayoutParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 0, cSize);
        headerLayout.setLayoutParams(headerLayoutParams);
        headerLayout.setOrientation(LinearLayout.VERTICAL);
        headerLayout.setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"drawableproductoventa_header",""));
        container.addView(headerLayout);

        footerLayout = new LinearLayout(mContext);
        LinearLayout.LayoutParams footerLayoutParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 0, 8 - cSize);
        footerLayout.setLayoutParams(footerLayoutParams);
        footerLayout.setOrientation(LinearLayout.VERTICAL);
        footerLayout.setGravity(Gravity.CENTER_VERTICAL);
        footerLayout.setPadding(pBasics.dpToPx(mContext, 2), 0, pBasics.dpToPx(mContext, 2), 0);
        footerLayout.setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"drawableproductoventa_footer",""));

        nameText = new TextView(mContext);
        LinearLayout.LayoutParams nameTextParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        nameText.setLayoutParams(nameTextParams);
        nameText.setGravity(Gravity.CENTER);
        nameText.setLines(2);
        nameText.setMaxLines(2);
        if (pBasics.isLandscapeCashRegister())
            nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        else if (pBasics.screenInches <= 20) nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13); else nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 21);

        nameText.setLineSpacing(0.0f, 0.8f);

        footerLayout.addView(nameText);

        container.addView(footerLayout);

        addView(container);

        addView(stockAlertImage);

        return(true);

    }
    /**
     * Builds layout 1, the text-only tile: optional badges at the top corners, the name filling
     * the tile below a 25 dp top margin, and the stock alert added last so it is drawn on top.
     * Returns false without changes when layout 1 already exists.
     */
    public boolean CreateInitialViewWithoutImage() {
        int widthUnits = 25;
        int marginUnits = 2;

        if (currentView==1) return(false);

        removeAllViews();

        currentView = 1;

        if (cInterface.getBooleanElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"SalesProductsWithElevation","")) {
            setClipChildren(false);
            setClipToPadding(false);
            setElevation(cInterface.getDimensionElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"SalesProductsElevation",""));
        } else {
            setClipChildren(true);
            setClipToPadding(true);
        }

        stockAlertImage = new ImageView(mContext);
        RelativeLayout.LayoutParams stockAlertImageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        stockAlertImageParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        stockAlertImageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        stockAlertImageParams.setMargins(0,0,0,0);
        stockAlertImage.setLayoutParams(stockAlertImageParams);
        stockAlertImage.setAdjustViewBounds(true);
        stockAlertImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        stockAlertImage.setAlpha(0.8f);
        stockAlertImage.setVisibility(View.GONE);

        if (pBasics.isPlus8Inch()) {
            widthUnits = 40;
            marginUnits = 4;
        }

        if (isUnitsState()) {
            unitsLayout = new LinearLayout(mContext);
            RelativeLayout.LayoutParams unitsLayoutParams = new RelativeLayout.LayoutParams(pBasics.dpToPx(mContext,widthUnits),RelativeLayout.LayoutParams.WRAP_CONTENT);
            unitsLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            unitsLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            unitsLayoutParams.setMargins(pBasics.dpToPx(mContext,marginUnits),pBasics.dpToPx(mContext,marginUnits),0,0);
            unitsLayout.setLayoutParams(unitsLayoutParams);

            String drawableName = "drawableunitsinpackpdamini";
            if (pBasics.isPlus6Inch()==true) {
                drawableName = "drawableunitsinpackpda";
                if (pBasics.isPlus8Inch())
                    drawableName = "drawableunitsinpack";
            }
            unitsLayout.setBackground(ResourcesCompat.getDrawable(getResources(),cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,drawableName,""),null));
            unitsLayout.setAlpha(1.0f);
            unitsLayout.setVisibility(View.GONE);

            unitsText = new TextView(mContext);
            LinearLayout.LayoutParams unitsTextParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            unitsText.setLayoutParams(unitsTextParams);
            unitsText.setGravity(Gravity.CENTER);
            unitsText.setLines(1);
            unitsText.setMaxLines(1);
            if (pBasics.isLandscapeCashRegister())
                unitsText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            else if (pBasics.screenInches<8)
                unitsText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            else if (pBasics.screenInches<=20) unitsText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12); else unitsText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);

            unitsText.setLineSpacing(0.0f, 0.8f);
            unitsText.setTextColor(Color.WHITE);

            unitsLayout.addView(unitsText);

            addView(unitsLayout);
        }
        if  (isPricesState()) {
            pricesLayout = new LinearLayout(mContext);
            RelativeLayout.LayoutParams pricesLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
            pricesLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            pricesLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            pricesLayoutParams.setMargins(0,pBasics.dpToPx(mContext,marginUnits),pBasics.dpToPx(mContext,marginUnits),0);
            pricesLayout.setLayoutParams(pricesLayoutParams);

            String drawableName = "drawablepricesinpackpdamini";
            if (pBasics.isPlus6Inch()==true) {
                drawableName = "drawablepricesinpackpda";
                if (pBasics.isPlus8Inch())
                    drawableName = "drawablepricesinpack";
            }
            pricesLayout.setBackground(ResourcesCompat.getDrawable(getResources(),cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,drawableName,""),null));
            pricesLayout.setAlpha(1.0f);
            pricesLayout.setVisibility(View.GONE);

            priceText = new TextView(mContext);
            LinearLayout.LayoutParams priceTextParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            priceText.setLayoutParams(priceTextParams);
            priceText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            priceText.setLines(1);
            priceText.setMaxLines(1);
            if (pBasics.isLandscapeCashRegister())
                priceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            else if (pBasics.screenInches<8)
                priceText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            else if (pBasics.screenInches<=20) priceText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13); else priceText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

            priceText.setLineSpacing(0.0f, 0.8f);

            priceText.setTextColor(Color.WHITE);

            pricesLayout.addView(priceText);

            addView(pricesLayout);
        }

        nameText = new TextView(mContext);
        LinearLayout.LayoutParams nameTextParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        nameTextParams.topMargin = pBasics.dpToPx(mContext,25);
        nameText.setLayoutParams(nameTextParams);
        nameText.setGravity(Gravity.CENTER);
        nameText.setPadding(pBasics.dpToPx(mContext,2),0,pBasics.dpToPx(mContext,2),0);
        nameText.setLines(2);
        nameText.setMaxLines(2);
        if (pBasics.isLandscapeCashRegister())
            nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        else if (pBasics.screenInches<=20) nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13); else nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 21);

        nameText.setLineSpacing(0.0f, 0.8f);

        addView(nameText);

        addView(stockAlertImage);

        return(true);

    }
    /**
     * Background shape for colored tiles, darker when focused is true, with 0 dp corners under the
     * theme's SalesProductsSquared flag and 6 dp otherwise; it also sets textColor for the name.
     * Only the non-focused drawable is cached on the simple object with its text color, and once
     * cached every call returns it whatever color and focused are. E.g. on a first build the
     * pressed and focused entries get new darker drawables and the normal entry is cached; on the
     * next build all three get the cached one.
     */
    public LayerDrawable CreateProductDrawable(int color, boolean focused) {
        if (getSimple() != null)
            if (getSimple().COLORDRAWABLE != null) {
                this.textColor = getSimple().COLORTEXTO;
                return(getSimple().COLORDRAWABLE);
            }

        GradientDrawable roundedRectangle = new GradientDrawable();
        if (focused) {
            roundedRectangle.setColor(pBasics.GetDarkerColor(color));
        } else {
            roundedRectangle.setColor(color);
        }

        if (cInterface.getBooleanElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"SalesProductsSquared","")) {
            roundedRectangle.setCornerRadius(pUnits.dpToPx(0));
        } else {
            roundedRectangle.setCornerRadius(pUnits.dpToPx(6));
        }

        this.textColor = pColors.GetTextColorForSpot(color);

        Drawable[] layers = new Drawable[1];
        layers[0] = roundedRectangle;

        LayerDrawable drawable = new LayerDrawable(layers);

        if (!focused) {
            if (getSimple() != null) {
                getSimple().COLORTEXTO = this.textColor;
                getSimple().COLORDRAWABLE = drawable;
            }
        }
        return(drawable);
    }
    /**
     * Defers the picture load until just before the image view is drawn, when layout has given it
     * a real width and height; the listener removes itself after its first call.
     */
    public void ItemImageTask(final AppCompatImageView image) {
        if (image==null) return;
        ViewTreeObserver vto = image.getViewTreeObserver();
        try {
            vto.addOnPreDrawListener(
                    new ImageLoadPreDrawListener(cSalesProductsAdapterItem.this, vto, image)
            );
        } catch (Exception e) {

        }
    }
    /**
     * Measures with unspecified specs (0, 0), so the size passed on is the view's own wanted size
     * rather than its laid-out size, then loads on the view's thread.
     */
    public void ItemImageTaskLegacy(final AppCompatImageView image) {
        if (image==null) return;
        image.measure(0,0);
        final int width = image.getMeasuredWidth();
        final int height = image.getMeasuredHeight();
        image.post(new Runnable() {
            @Override
            public void run() {
                try {
                    loadImageFor(cSalesProductsAdapterItem.this,width,height,image);
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Static wrappers around instance members; loadImageFor is what ImageMeasureRunnable calls.
     */
    public static String getCodigoOf(cSalesProductsAdapterItem item) {
        return(item.codigo);
    }
    public static void loadImageFor(cSalesProductsAdapterItem item, int width, int height, final AppCompatImageView view) {
        item.loadImageBitmap(width, height, view);
    }

    public static void hideStockAlertFor(cSalesProductsAdapterItem item) {
        item.hideStockAlert();
    }
    public static void showStockAlertFor(cSalesProductsAdapterItem item, Double stockActual) {
        item.showStockAlert(stockActual);
    }
    public static String getPrefixOf(cSalesProductsAdapterItem item) {
        return(item.getPrefix());
    }
    /**
     * Must give the same prefix as ItemImageTaskInfo.getPrefix, since loadImageInThread looks up
     * the file that the queued path names with that one.
     */
    private String getPrefix() {
        if (IsPackElement)
            return("SALES_PACKS");
        else
            return("SALES");
    }
    public static boolean isRoundedOf(cSalesProductsAdapterItem item) {
        return(item.isRoundedProduct());
    }
    public static BoundedSemaphore getImageSemaphore() {
        return(imageSemaphore);
    }

    public static Object getLock() {
        return(lock);
    }
    /**
     * First step of the picture load. Simple, code and prefix are read on the calling thread so
     * the worker uses this binding's values even if the tile is rebound meanwhile. The worker
     * decodes the cached file if it exists and posts the result to the main looper; with no file
     * it posts ItemImageTask instead, which waits for layout and then queues or loads.
     */
    public final void loadImageInThread() {
        final cSalesProductsAdapterItemSimple itemSimple = getSimple();
        final String itemCodigo = getCodigoOf(cSalesProductsAdapterItem.this);
        final String itemPrefix = getPrefixOf(cSalesProductsAdapterItem.this);
        Runnable r = new Runnable() {
            public void run() {
                String path = "";

                path = pImageDir.getImageWithPrefix(pImageDir.ImageKind.Articulo, itemCodigo, itemPrefix);

                if (pBasics.isNotNullAndEmpty(path) ) {
                    if (FileUtils.fileExists(path)) {
                        itemSimple.setBITMAP(pImage.getImageFromFile(path));
                        // The rounded drawable is built on the worker so the main thread only has
                        // to set it.
                        SimpleRoundedDrawable drawable = new SimpleRoundedDrawable(itemSimple.getBITMAP(), pBasics.DPtoPixels(2), Color.rgb(224,224,224));

                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // A tile rebound to another product has a different simple object,
                                // so the stale picture is dropped.
                                if (getSimple() != itemSimple) return;
                                if (isRoundedOf(cSalesProductsAdapterItem.this))
                                    ImageSetRoundedBitmap(imageView,drawable);
                                else
                                    imageView.setImageBitmap(itemSimple.getBITMAP());
                            }
                        });
                    } else {
                        postItemImageTask(itemSimple);
                    }
                } else {
                    postItemImageTask(itemSimple);
                }
            }
        };

        Thread thread = new Thread(r);
        thread.setPriority(Thread.NORM_PRIORITY);
        thread.start();
    }
    /**
     * Hops back to the main looper because ItemImageTask registers on the view tree; the simple
     * check drops the request if the tile was rebound in between.
     */
    private void postItemImageTask(final cSalesProductsAdapterItemSimple itemSimple) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (getSimple() == itemSimple) ItemImageTask(imageView);
            }
        });
    }
    /**
     * Both branches call loadImageInThread, so isSlowMachine does not change the path.
     */
    public final void loadItemImage() {
        if (pBasics.isSlowMachine()) {
            loadImageInThread();
        } else {
            loadImageInThread();
        }
    }
    /**
     * Synchronous load on the caller's thread, the view's thread when posted by
     * ImageMeasureRunnable: the file at pImageDir.getImage for this size, else the Imagen blob
     * queried without the shared lock. The result goes to simple and into the view; a null result
     * also sets imageIsNull, which stops ImageLoadPreDrawListener from posting this load again
     * when image threads are off. No exception is caught here; the callers swallow them.
     */
    public final void loadImageBitmap(int width, int height,final AppCompatImageView view) {
        Bitmap bitmap = null;

        String path = pImageDir.getImage(pImageDir.ImageKind.Articulo,getCodigo(),width,height);
        if (pBasics.isNotNullAndEmpty(path)) {
           if (FileUtils.fileExists(path))
               bitmap = pImage.getImageFromFile(path);
        }

        if (bitmap == null) {
            // The datasource comes from DataSourceFactory for connection main, and closing in
            // finally releases it even when the query throws.
            fpGenericDataSource ds = DataSourceFactory.createDataSource(null,"main");
            if (IsKiosk)
                ds.setQuery("SELECT Imagen from tm_ArticulosPad where Codigo = '" + escapeSqlLiteral(getCodigo()) + "'");
            else
                ds.setQuery("SELECT Imagen from tm_Articulos where Codigo = '" + escapeSqlLiteral(getCodigo()) + "'");
            try {
                ds.activateDataConnection();
                advCursor cursor = ds.getCursor().getCursor();
                if (cursor.getCount()>0) {
                    cursor.moveToFirst();
                    byte[] bIn = cursor.getBlob(cursor.getColumnIndex("Imagen"));
                    if (bIn!=null) {
                        bitmap = pImage.getImageFromBytesNew(bIn);
                    }
                }
            } finally {
                ds.closeDataConnection();
                ds.destroy();
            }
            if (pBasics.isNotNullAndEmpty(path)) {
                bitmap = pImage.setFileFromBitmapAndResize(bitmap,path,width,height);
            }
        }

        // The two branches differ only in imageIsNull; the rounded case draws into the imageView
        // field, not the view passed in.
        if (bitmap == null) {
            getSimple().imageIsNull = true;
            getSimple().setBITMAP(bitmap);
            if (view != null) {
                if (isRoundedProduct())
                    ImageSetRoundedBitmap(imageView,getSimple().getBITMAP());
                else
                    view.setImageBitmap(getSimple().getBITMAP());
            }
        } else {
            getSimple().setBITMAP(bitmap);
            if (view != null) {
                if (isRoundedProduct())
                    ImageSetRoundedBitmap(imageView, getSimple().getBITMAP());
                else
                    view.setImageBitmap(getSimple().getBITMAP());
            }
        }
    }
    /**
     * With client config STOCKENVENTA equal to S the stock alert is evaluated; otherwise the alert
     * is left as it is.
     */
    public void UpgradeStock() {
        if (pBasics.isEquals("S",fpConfigData.getConfig("CLNT", "STOCKENVENTA"))==true) {
            checkStock();
        } else {
            if (cCommon.IsStocksAvailable()) if (getSimple()!=null)  if (getSimple().ARTICULO!=null) {
                boolean test = getSimple().ARTICULO.controlastock;
            }
        }
    }

    /**
     * Refreshes the units badge from simple.getUnits(): zero hides it and clears the text; a
     * weighed product or fractional units show one fixed symbol; whole counts above 9 show >9,
     * below -9 show -9, and others use the pattern +0, e.g. 3 becomes +3.
     */
    public void UpgradeUnits() {
        updateOutOfStock();

        if (isUnitsState()) {
            if (getSimple().getUnits() == 0) {
                if (this.unitsLayout != null) this.unitsLayout.setVisibility(View.GONE);
                if (this.unitsText != null) this.unitsText.setText("");
            } else {
                NumberFormat formatterUnits = new DecimalFormat("+0");
                String finalUnits = "";

                if (getSimple().ARTICULO.haspeso || cCore.INSTANCE.hasDecimals(getSimple().getUnits())) {
                    finalUnits = ((char) (0x2B24) + "");
                } else {
                    if (getSimple().getUnits() > 9) {
                        finalUnits = ">9";
                    } else if (getSimple().getUnits() < -9) {
                        finalUnits = "-9";
                    } else {
                        finalUnits = formatterUnits.format(getSimple().getUnits());
                    }
                }
                if (this.unitsLayout != null) this.unitsLayout.setVisibility(View.VISIBLE);
                if (this.unitsText != null) this.unitsText.setText(finalUnits);
            }
        }
        // Each call installs a callback on the simple object so later price or unit changes
        // refresh this tile's badges; it is only installed while a badge is enabled.
        if (isUnitsState() || isPricesState()) {
            this.getSimple().setDataChangedListener(new com.selvorix.pos.components.sales.cSalesProductsAdapterItemSimple.DataChangedCallback () {

                @Override
                public void PriceChanged() {
                    cSalesProductsAdapterItem.this.UpgradePrices();
                }

                @Override
                public void UnitsChanged() {
                    cSalesProductsAdapterItem.this.UpgradeUnits();
                }
            });
        }
    }
    /**
     * Refreshes the price badge: a null or zero price hides it and clears the text. Otherwise the
     * badge is shown first, and if simple, its price or the main number format is missing the
     * method returns leaving the old text; else the price is formatted with cMain.getNFormat().
     */
    public void UpgradePrices() {
        updateOutOfStock();

        if (isPricesState()) {
            if (getSimple().getPriceValue() == null) {
                if (this.pricesLayout != null) this.pricesLayout.setVisibility(View.GONE);
                if (this.priceText != null) this.priceText.setText("");
            } else if (getSimple().getPriceValue() == 0) {
                if (this.pricesLayout != null) this.pricesLayout.setVisibility(View.GONE);
                if (this.priceText != null) this.priceText.setText("");
            } else {
                if (this.pricesLayout != null) this.pricesLayout.setVisibility(View.VISIBLE);
                if (this.priceText != null)  {
                    if (getSimple()==null)
                        return;
                    if (getSimple().getPriceValue()==null)
                        return;
                    if (cMainObject.INSTANCE.getNFormat()==null)
                        return;
                    NumberFormat nf = cMain.getNFormat();
                    // floatValue narrows the price before it widens back to double, so e.g. 0.1
                    // becomes 0.10000000149011612; the formatter decides how many decimals appear.
                    double price = getSimple().getPriceValue().floatValue();
                    this.priceText.setText(nf.format(price));
                }
            }
        }
    }
    /**
     * Both assume a builder has created stockAlertImage.
     */
    public final void hideStockAlert() {
        stockAlertImage.setVisibility(View.GONE);
    }
    /**
     * Picks the alert image: stock still above zero gives the under-minimum image, zero or below
     * the under-zero one, each in a normal variant on screens of 8 inches and up and a pda variant
     * otherwise.
     */
    public final void showStockAlert(Double stockActual) {
        if (stockActual > 0) {
            if (pBasics.isPlus8Inch())
                stockAlertImage.setImageResource(R.drawable.art_stock_alert_undermin_normal);
            else
                stockAlertImage.setImageResource(R.drawable.art_stock_alert_undermin_pda);
        } else if (pBasics.isPlus8Inch()) {
            stockAlertImage.setImageResource(R.drawable.art_stock_alert_underzero_normal);
        } else {
            stockAlertImage.setImageResource(R.drawable.art_stock_alert_underzero_pda);
        }
        stockAlertImage.setVisibility(View.VISIBLE);
    }
    /**
     * Shows the stock alert when the product controls stock and stockactual is below stockminimo,
     * e.g. 3 with minimum 5 gives the under-minimum image and 0 with minimum 5 the under-zero one;
     * otherwise hides it. The listener is set before FillStocksInfo so a result delivered during
     * that call is not missed; when stock info is already present the same test runs at once.
     */
    public final void checkStock() {
        if (!cCommon.IsStocksAvailable()) return;
        if (getSimple()==null) return;
        if (getSimple().ARTICULO==null) return;

        getSimple().ARTICULO.setOnCacheArticuloListener(new cPersistProducts.cArticulo.OnCacheArticuloListener() {

            @Override
            public void onStockInfoUpgraded(cPersistProducts.cArticulo articulo) {
                // The callback reads the tile's current simple, not the articulo argument.
                if (getSimple().ARTICULO.controlastock) {
                    if (getSimple().ARTICULO.stockactual < getSimple().ARTICULO.stockminimo) {
                        showStockAlert(getSimple().ARTICULO.stockactual);
                    } else {
                        hideStockAlert();
                    }
                } else
                    hideStockAlert();
            }
        });

        if (!getSimple().ARTICULO.isstockinfoupgraded) {
            getSimple().ARTICULO.FillStocksInfo();
        } else {
            if (getSimple().ARTICULO.controlastock) {
                if (getSimple().ARTICULO.stockactual < getSimple().ARTICULO.stockminimo) {
                    showStockAlert(getSimple().ARTICULO.stockactual);
                } else {
                    hideStockAlert();
                }
            } else
                hideStockAlert();
        }
    }
    public final String toDebugString() {
        return ("hasimage: "+getSimple().hasimage+", hascolor: "+getSimple().hascolor+", imagesVisibility: "+this.imagesVisibility+", showImagesParam: "+showImagesParam);
    }
    /**
     * True only with a non-null simple, a non-null ARTICULO and a non-empty url.
     */
    public boolean hasImageUrl() {
        boolean hasImage = false;
        if (getSimple()==null) return(hasImage);
        if (getSimple().ARTICULO==null) return(hasImage);
        if (pBasics.isNotNullAndEmpty(getSimple().ARTICULO.url)) {
            hasImage = true;
        }
        return(hasImage);
    }
    public final boolean isRoundedProduct() {
        boolean canRoundProducts = false;

        if (psCommon.currentPragma.isNewImage) {
            switch (psCommon.currentPragma.pragmaKind) {
                case unicopos_market:
                case unicopos_makro:
                case unicopos_cashr_market:
                case unicopos_cli_market:
                case unicopos_batch:
                    canRoundProducts=true;
                    break;
                default:
                    if (pBasics.isEquals("R",fpConfigData.getConfig("CAJA","ROUNDPRODUCTS")))
                        canRoundProducts=true;
                    break;

            }
        }

        return(canRoundProducts);
    }
    public String getCodigo() {
        return codigo;
    }

    public int getColor() {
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

    public cSalesProductsAdapterItemSimple getSimple() {
        return simple;
    }

    public boolean isPricesState() {
        return pricesState;
    }

    public boolean isUnitsState() {
        return unitsState;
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

    public void setImagesVisibility(boolean visible) {
        this.imagesVisibility = visible;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public void setPricesState(boolean pricesState) {
        this.pricesState = pricesState;
    }

    public void setShowImagesParam(boolean showImagesParam) {
        this.showImagesParam = showImagesParam;
    }

    public void setSimple(cSalesProductsAdapterItemSimple simple) {
        this.simple = simple;
    }

    public void setUnitsState(boolean unitsState) {
        this.unitsState = unitsState;
    }
    /**
     * Greys out and disables the tile when its code is in the shared out-of-stock set; otherwise
     * restores enabled, clickable and full alpha, which a reused tile needs after showing an
     * out-of-stock product. A null set leaves the tile enabled.
     */
    public void updateOutOfStock() {
        if (cPersistOutOfStock.currentOutOfStockProducts!=null) {
            if (cPersistOutOfStock.currentOutOfStockProducts.contains(codigo)) {
                this.setEnabled(false);
                this.setClickable(false);
                this.setAlpha(0.5f);
                return;
            }
        }
        this.setEnabled(true);
        this.setClickable(true);
        this.setAlpha(1.0f);
    }
}
