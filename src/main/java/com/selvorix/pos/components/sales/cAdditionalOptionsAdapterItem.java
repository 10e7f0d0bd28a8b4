/*
 * A sales-grid product tile: a RelativeLayout that builds one of four child skeletons (flat or
 * rounded, with or without a picture) and then fills them from its
 * cAdditionalOptionsAdapterItemSimple. It shows the caption, the picture or color background, unit
 * and price badges, selection styling, a stock alert and out-of-stock dimming. ConstructView picks
 * a Construct method, which builds the children once through a Create method and, when asked to
 * upgrade, refreshes them through the upgrade methods. Missing pictures come from a cached file,
 * from a URL through Coil, or from the Imagen column of tm_Articulos or tm_ArticulosPad. On the
 * threaded path, requests go into a shared static queue that a dispatcher thread drains, keeping
 * at most six loads in flight and applying each result through a Handler.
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
import android.util.StateSet;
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
import coil.request.ImageRequest;
import coil.target.Target;
import coil.transform.CircleCropTransformation;

import com.amulyakhare.textdrawable.TextDrawable;
import com.selvorix.base.common.DefaultExecutorSupplier;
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
import com.selvorix.pos.commons.persistence.cPersistOutOfStock;
import com.selvorix.pos.commons.persistence.cPersistProducts;
import com.selvorix.pos.themes.api.cInterface;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Callers set the public fields directly or through the setters before ConstructView. The layout
 * decisions read hasImage, hasColor, color, url, bitmap and the selected flag from the simple
 * object, not from this item's own hasImage, hasColor and color fields. So a tile whose simple is
 * null fails on the first Construct call.
 */
public class cAdditionalOptionsAdapterItem extends RelativeLayout {
    protected  Context mContext = null;
    /**
     * Key for the image file name, for the image database queries and for the lookup in the
     * out-of-stock collection in updateOutOfStock.
     */
    public String code;
    public String name;
    public byte[] image = null;
    public int color = 0;
    public boolean hasImage = false;
    public boolean hasColor = false;
    /**
     * When true, the threaded loader and loadImageSized use the KIOSKSUP file prefix and
     * tm_ArticulosPad; when false they use SALES and tm_Articulos. CreateInitialViewWithImage also
     * skips the elevation setup when this is true.
     */
    public boolean IsKiosk = false;
    // Indica si muestra imagenes en los productos
    public boolean imagesVisibility = true;
    /**
     * Second switch for the picture skeleton: ConstructView uses a WITHIMAGE variant only when
     * this and imagesVisibility are both true. upgradeSelected checks both again to choose its
     * styling branch.
     */
    public boolean showImagesParam = true;
    /**
     * Read by the Create methods, so it must be set before the skeleton is built. While false,
     * unitsLayout and unitsText stay null and upgradeUnits does nothing, not even registering the
     * data-change listener.
     */
    public boolean unitsState = false;
    /**
     * Like unitsState but for the price badge: read when the skeleton is built; while false,
     * pricesLayout and pricesText stay null and upgradePrices only reapplies the out-of-stock
     * state.
     */
    public boolean pricesState = false;
    public cAdditionalOptionsAdapterItemSimple simple;
    /**
     * Set at the end of every Create method. The Construct methods check it so the children are
     * added only once per tile, even though Construct can be called many times with upgrade true
     * or false.
     */
    public boolean viewCreated = false;
    public AppCompatImageView productImage = null;
    public RoundedImageView roundedImage = null;
    public ImageView stockAlertIcon = null;
    public LinearLayout rootLayout = null;
    public LinearLayout headerLayout = null;
    public LinearLayout footerLayout = null;

    public TextView captionText = null;
    public LinearLayout unitsLayout = null;
    public TextView unitsText = null;
    public LinearLayout pricesLayout = null;
    public TextView pricesText = null;
    /**
     * Written by CreateProductDrawable, from the cached COLORTEXTO or from
     * pColors.GetTextColorForSpot. The colored caption reads it afterwards, so a colored
     * background drawable must be built before the caption color is set.
     */
    public int textColor = Color.BLACK;


    /**
     * Current dispatcher thread, or null when none runs. It is only replaced under the queue lock,
     * so at most one dispatcher drains the queue after it exists.
     */
    public static ItemImageThreadPool tPool = null;
    /**
     * Shared by all tiles. The dispatcher takes a permit before starting each loader thread, and
     * the Handler releases it only after the result has been applied. So at most six loads are
     * either running or waiting to be shown at any time.
     */
    public static  cAdditionalOptionsAdapterItem.BoundedSemaphore imageSemaphore = new  cAdditionalOptionsAdapterItem.BoundedSemaphore(6);
    /**
     * FIFO queue of pending picture requests from every tile. AddItemImageTaskInfoNEW appends and
     * the dispatcher removes from index 0, both while holding the list's own monitor.
     */
    public static ArrayList<cAdditionalOptionsAdapterItem.ItemImageTaskInfo> itemsTaskInfo_NEW = null;
    /**
     * Held by loader threads around the whole database read, so only one image query runs at a
     * time even when six loader threads are active.
     */
    public static Object imageLock = new Object();

    /**
     * Enqueues one request and, under the same lock, starts a minimum-priority dispatcher if none
     * is registered. Because the dispatcher clears tPool under this lock just before it exits, a
     * request added afterwards always finds tPool null and starts a new dispatcher rather than
     * being stranded.
     */
    public static void AddItemImageTaskInfoNEW(cAdditionalOptionsAdapterItem.ItemImageTaskInfo itemInfo) {
        if (itemsTaskInfo_NEW == null) itemsTaskInfo_NEW = new ArrayList<cAdditionalOptionsAdapterItem.ItemImageTaskInfo>();
        synchronized (itemsTaskInfo_NEW) {
            itemsTaskInfo_NEW.add(itemInfo);
            if (tPool == null) {
                tPool = new cAdditionalOptionsAdapterItem.ItemImageThreadPool();
                tPool.setPriority(Thread.MIN_PRIORITY);
                tPool.start();
            }
        }
    }

    /**
     * Unlike the AttributeSet constructor, this one does not apply the out-of-stock state. That
     * happens later through upgradeUnits or upgradePrices, which call updateOutOfStock first.
     */
    public cAdditionalOptionsAdapterItem(Context context) {
        super(context);
        mContext = context;
    }

    public cAdditionalOptionsAdapterItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        updateOutOfStock();
    }

    /**
     * Wraps the drawable in a SimpleRoundedDrawable built with 2 dp converted to pixels and the
     * fixed color value also used by ConstructRoundedView_WITHOUTIMAGE. The Bitmap overload below
     * does the same for a raw bitmap from the loaders.
     */
    public static void ImageSetRoundedBitmap(AppCompatImageView image,Drawable drawable) {
        image.setImageDrawable(new SimpleRoundedDrawable(
                drawable,
                pBasics.DPtoPixels(2),
                -2039584));

    }

    public static void ImageSetRoundedBitmap(AppCompatImageView image,Bitmap bmp) {
        image.setImageDrawable(new SimpleRoundedDrawable(
                bmp,
                pBasics.DPtoPixels(2),
                -2039584));
    }

    /**
     * Fills the image with a TextDrawable round rectangle in the given color. The text is empty,
     * so only the colored shape with corner radius 500 shows, and the font and size settings have
     * no visible text to style.
     */
    public static void ImageSetRoundedColor(AppCompatImageView image,int colorcode) {
        image.setImageDrawable(TextDrawable.builder()
                .beginConfig()
                .useFont(cMainObject.INSTANCE.getTf_Normal())
                .fontSize(pBasics.DPtoPixels(19))
                .textColor(Color.WHITE)
                .endConfig()
                .buildRoundRect("",colorcode,500)
        );
    }

    public String getCode() {
        return code;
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

    public byte[] getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public cAdditionalOptionsAdapterItemSimple getSimple() {
        return simple;
    }

    /* Tarea para conseguir la imagen de un item */
    public static class ItemImageThreadPool extends Thread {

        /**
         * Created without a Looper argument, so it binds to the thread that constructs this
         * dispatcher, which is the thread running AddItemImageTaskInfoNEW. On the path from
         * ItemImageTask that is the UI thread inside onPreDraw, so views are touched there and not
         * on the loader threads.
         */
        public Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                  cAdditionalOptionsAdapterItem.ItemImageTaskInfo taskInfo = (cAdditionalOptionsAdapterItem.ItemImageTaskInfo) message.obj;
                try {
                    // Only messages with what 0 carry a result; the loader's listener always sends
                    // what 0. A null bitmap is still passed to the simple object and the image
                    // view, which clears any earlier picture.
                    if (message.what == 0 && taskInfo != null) {
                        if (taskInfo.simple != null) taskInfo.simple.setBitmap(taskInfo._bitmap);
                        if (taskInfo.image != null) {
                            if (taskInfo.isRounded) cAdditionalOptionsAdapterItem.ImageSetRoundedBitmap(taskInfo.image, taskInfo._bitmap);
                            else taskInfo.image.setImageBitmap(taskInfo._bitmap);
                        }
                    }
                } catch (Exception ex) {
                } finally {
                    // The permit is released in finally so that a failure while applying the
                    // bitmap still frees a slot. Without this, six failures would block the
                    // dispatcher in take() for good.
                    try {
                        imageSemaphore.release();
                    } catch (InterruptedException e) {
                    }
                }
            }
        };

        /**
         * Loop: copy and remove the queue head under the lock, take a permit, then start one
         * loader thread for it. When the queue is empty it unregisters itself and ends, and a
         * later request starts a fresh dispatcher.
         */
        @Override
        public void run() {
              cAdditionalOptionsAdapterItem.ItemImageThreadPoolExecutor tPoolExecutor;
              cAdditionalOptionsAdapterItem.ItemImageTaskInfo taskInfo;
            try {
                Looper.prepare();
                boolean startpool = true;
                while (startpool) {
                    taskInfo = null;
                    synchronized (itemsTaskInfo_NEW) {
                        // The head is copied field by field into a new task object before being
                        // removed, so the loader thread works on its own object and not the one
                        // passed to AddItemImageTaskInfoNEW.
                        if (itemsTaskInfo_NEW.size() > 0) {
                              cAdditionalOptionsAdapterItem.ItemImageTaskInfo itask = itemsTaskInfo_NEW.get(0);
                            taskInfo = new cAdditionalOptionsAdapterItem.ItemImageTaskInfo();
                            taskInfo.height = itask.height;
                            taskInfo.width = itask.width;
                            taskInfo._bitmap = itask._bitmap;
                            taskInfo.codigo = itask.codigo;
                            taskInfo.image = itask.image;
                            taskInfo.simple = itask.simple;
                            taskInfo.IsKiosk = itask.IsKiosk;
                            taskInfo.isRounded = itask.isRounded;
                            itemsTaskInfo_NEW.remove(itask);

                        }
                        // Breaking inside the synchronized block means no item can be added
                        // between the empty check and the exit decision; tPool is cleared under
                        // the same lock, so a later add starts a new dispatcher.
                        if (taskInfo == null) {
                            if (tPool == this) tPool = null;
                            break;
                        }
                    }
                    try {
                        // Blocks the dispatcher while six loads are in flight. New requests keep
                        // piling up in the queue meanwhile and are served in order once the
                        // Handler releases permits.
                        imageSemaphore.take();
                        tPoolExecutor = new cAdditionalOptionsAdapterItem.ItemImageThreadPoolExecutor(taskInfo);
                        tPoolExecutor.setPriority(Thread.MIN_PRIORITY);
                        // Runs on the loader thread when it finishes. It forwards the result to
                        // the Handler as message what 0, so the bitmap is applied on the Handler's
                        // thread.
                        tPoolExecutor.setOnThreadListener(new cAdditionalOptionsAdapterItem.ItemImageThreadPoolExecutor.OnThreadListener() {
                            @Override
                            public void onFinished(cAdditionalOptionsAdapterItem.ItemImageTaskInfo taskInfo) {
                                Message message = new Message();
                                message.what = 0;
                                message.obj = taskInfo;
                                handler.sendMessage(message);
                            }
                        });
                        tPoolExecutor.start();
                    } catch (InterruptedException ex) {
                    }
                }
            } finally {
                // Clearing the static, if it still refers to this dispatcher, lets
                // AddItemImageTaskInfoNEW start a new dispatcher for later requests.
                synchronized (itemsTaskInfo_NEW) {
                    if (tPool == this) tPool = null;
                }
            }
        }
    }

    /* Tarea para conseguir la imagen de un item */
    public static class ItemImageThreadPoolExecutor extends Thread {
        public interface OnThreadListener {
            void onFinished(cAdditionalOptionsAdapterItem.ItemImageTaskInfo info);
        }

        public  cAdditionalOptionsAdapterItem.ItemImageTaskInfo taskInfo = null;
        public  cAdditionalOptionsAdapterItem.ItemImageThreadPoolExecutor.OnThreadListener listener = null;
        public  cAdditionalOptionsAdapterItem.ItemImageTaskInfo pendingInfo = null;


        public ItemImageThreadPoolExecutor( cAdditionalOptionsAdapterItem.ItemImageTaskInfo tInfo) {
            taskInfo = tInfo;
        }

        public void setOnThreadListener(cAdditionalOptionsAdapterItem.ItemImageThreadPoolExecutor.OnThreadListener listener) {
            this.listener = listener;
        }

        public final void notifyFinished( cAdditionalOptionsAdapterItem.ItemImageTaskInfo taskInfo) {
            if (listener != null) {
                listener.onFinished(taskInfo);
            }
        }

        /**
         * Looks for a cached file first, then reads the blob from the database and writes it back
         * to the cache file resized to the tile's measured size. The finally block reports a
         * result even when loading fails, so the semaphore permit is always released.
         */
        @Override
        public void run() {
            String fn = "";
            Bitmap attemptBitmap = null;
            fpGenericDataSource ds = null;
            advCursor cur = null;

            try {
                // Kiosk tiles use the KIOSKSUP prefix, other tiles SALES, so the two modes keep
                // separate cached files for the same product code.
                if (taskInfo.IsKiosk) {
                    fn = pImageDir.getImageWithPrefix(pImageDir.ImageKind.Articulo,taskInfo.codigo,"KIOSKSUP");
                } else {
                    fn = pImageDir.getImageWithPrefix(pImageDir.ImageKind.Articulo,taskInfo.codigo,"SALES");
                }

                attemptBitmap = null;
                // An empty path or a missing file skips straight to the database.
                // pImage.getImageFromFile may also return null, which leads to the same fallback.
                if (pBasics.isNotNullAndEmpty(fn)) {
                    File f = new File(fn);
                    if (f.exists()) {
                        attemptBitmap = pImage.getImageFromFile(fn);
                    }
                }

                if (attemptBitmap == null) {
                    // One query at a time across all loader threads. The data source is created,
                    // opened, closed and destroyed inside the lock, so no connection outlives it.
                    synchronized (imageLock) {
                        ds = new fpGenericDataSource(null);
                        ds.setConnectionId("main");
                        // Escape quotes so the product code cannot alter the query
                        String safeCode = String.valueOf(taskInfo.codigo).replace("'", "''");
                        if (taskInfo.IsKiosk) {
                            ds.setQuery("SELECT Imagen from tm_ArticulosPad where Codigo = '" + safeCode + "'");
                        } else {
                            ds.setQuery("SELECT Imagen from tm_Articulos where Codigo = '" + safeCode + "'");
                        }
                        try {
                            ds.activateDataConnection();
                            cur = ds.getCursor().getCursor();
                            // Only the first row is used. A missing row or a null Imagen blob
                            // leaves the bitmap null, and the tile then gets a null bitmap through
                            // the Handler.
                            if (cur.getCount() > 0) {
                                cur.moveToFirst();
                                if (cur.getBlob(cur.getColumnIndex("Imagen"))!=null) {
                                    attemptBitmap = pImage.getImageFromBytesNew(cur.getBlob(cur.getColumnIndex("Imagen")));
                                }
                            }
                        } finally {
                            ds.closeDataConnection();
                            ds.destroy();
                        }
                    }
                    // Writes the cache file and replaces the bitmap with whatever
                    // pImage.setFileFromBitmapAndResize returns, using the width and height
                    // measured in ItemImageTask. The next request for the same code and prefix can
                    // then skip the database.
                    if (pBasics.isNotNullAndEmpty(fn)) {
                        attemptBitmap= pImage.setFileFromBitmapAndResize(attemptBitmap,fn,taskInfo.width,taskInfo.height);
                    }
                }
            } finally {
                // The result is sent on a fresh task object carrying the same target views and
                // flags, so the Handler can apply it even if this run threw.
                cAdditionalOptionsAdapterItem.ItemImageTaskInfo i2 = new cAdditionalOptionsAdapterItem.ItemImageTaskInfo();
                i2._bitmap = attemptBitmap;
                i2.codigo = taskInfo.codigo;
                i2.height = taskInfo.height;
                i2.width = taskInfo.width;
                i2.image = taskInfo.image;
                i2.simple = taskInfo.simple;
                i2.IsKiosk = taskInfo.IsKiosk;
                i2.isRounded = taskInfo.isRounded;
                notifyFinished(i2);
            }
        }
    }

    /**
     * A picture request: the tile's measured image size, its product code, the target view and
     * simple object, the kiosk flag for the file prefix and table, and whether to wrap the result
     * in a rounded drawable. _bitmap carries the result back.
     */
    public static class ItemImageTaskInfo {
        public int width = 0;
        public int height = 0;
        public Bitmap _bitmap;
        public String codigo;
        public AppCompatImageView image;
        public cAdditionalOptionsAdapterItemSimple simple;
        public boolean IsKiosk = false;
        public boolean isRounded = false;
    }

    /**
     * Uses only the SALES cache file. When the file exists it decodes it on the calling thread,
     * stores it in the simple object and posts the view update to the main looper. Otherwise it
     * defers to ItemImageTask, which waits for layout before loading.
     */
    public final void loadArticleImage() {
        String fn = "";
        fn = pImageDir.getImageWithPrefix(pImageDir.ImageKind.Articulo,this.code,"SALES");

        if (pBasics.isNotNullAndEmpty(fn)) {
            if (FileUtils.fileExists(fn)) {
                getSimple().setBitmap( pImage.getImageFromFile(fn));
                // Posted to the main looper because this method can also run off the UI thread,
                // and views may only be touched on it. The bitmap is read back from the simple
                // object when the runnable runs.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (isRoundedStyle()) {
                            cAdditionalOptionsAdapterItem.ImageSetRoundedBitmap(productImage, getSimple().getBitmap());
                        } else {
                            productImage.setImageBitmap(getSimple().getBitmap());
                        }
                    }
                });
            } else {
                ItemImageTask(productImage);
            }
        } else {
            ItemImageTask(productImage);
        }

    }

    /**
     * Same steps as loadArticleImage but submitted to the shared lightweight background executor,
     * so the file decode stays off the calling thread.
     */
    public final void loadImageInBackground() {
        DefaultExecutorSupplier.getInstance().forLightWeightBackgroundTasks().submit(() -> {
            String fn = "";
            fn = pImageDir.getImageWithPrefix(pImageDir.ImageKind.Articulo,code,"SALES");
            if (pBasics.isNotNullAndEmpty(fn)) {
                if (FileUtils.fileExists(fn)) {
                    getSimple().setBitmap( pImage.getImageFromFile(fn));
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (isRoundedStyle()) {
                                cAdditionalOptionsAdapterItem.ImageSetRoundedBitmap(productImage, getSimple().getBitmap());
                            } else {
                                productImage.setImageBitmap(getSimple().getBitmap());
                            }
                        }
                    });
                } else {
                    ItemImageTask(productImage);
                }
            } else {
                ItemImageTask(productImage);
            }
        });
    }

    /**
     * Synchronous loader used when image threads are disabled. The cache path comes from
     * pImageDir.getImage with the requested W and H, so each size has its own file. A miss falls
     * back to the database and writes the resized result to that path.
     */
    public final void loadImageSized(int W, int H, AppCompatImageView image) {

        String fn = "";
        Bitmap attemptBitmap = null;

        fn = pImageDir.getImage(pImageDir.ImageKind.Articulo,getCode(),W,H);

        if (pBasics.isNotNullAndEmpty(fn)) {
            if (FileUtils.fileExists(fn)) {
                attemptBitmap = pImage.getImageFromFile(fn);
            }
        }

        if (attemptBitmap==null) {

            fpGenericDataSource ds = DataSourceFactory.createDataSource( null,"main");
            // Escape quotes so the product code cannot alter the query
            String safeCode = String.valueOf(getCode()).replace("'", "''");
            if (IsKiosk) {
                ds.setQuery("SELECT Imagen from tm_ArticulosPad where Codigo = '" + safeCode + "'");
            } else {
                ds.setQuery("SELECT Imagen from tm_Articulos where Codigo = '" + safeCode + "'");
            }
            try {
                ds.activateDataConnection();
                advCursor cur = ds.getCursor().getCursor();
                if (cur.getCount() > 0) {
                    cur.moveToFirst();
                    if (cur.getBlob(cur.getColumnIndex("Imagen"))!=null) {
                        attemptBitmap = pImage.getImageFromBytesNew(cur.getBlob(cur.getColumnIndex("Imagen")));
                    }
                }
            } finally {
                ds.closeDataConnection();
                ds.destroy();
            }
            if (pBasics.isNotNullAndEmpty(fn)) {
                attemptBitmap = pImage.setFileFromBitmapAndResize(attemptBitmap, fn, W, H);
            }
        }

        // Both branches store the result in the simple object and, when an image view is passed,
        // show it rounded or plain.
        if (attemptBitmap != null) {
            getSimple().setBitmap(attemptBitmap);
            if (image != null) {
                if (isRoundedStyle()) cAdditionalOptionsAdapterItem.ImageSetRoundedBitmap(productImage, getSimple().getBitmap());
                else image.setImageBitmap(getSimple().getBitmap());
            }
        } else {
            // Marking imageIsNull stops ItemImageTask from scheduling this method again for the
            // same simple object, so a product with no picture is looked up once and not on every
            // pre-draw.
            this.getSimple().imageIsNull = true;
            getSimple().setBitmap(attemptBitmap);
            if (image != null) {
                if (isRoundedStyle()) cAdditionalOptionsAdapterItem.ImageSetRoundedBitmap(productImage, getSimple().getBitmap());
                else image.setImageBitmap(getSimple().getBitmap());
            }
        }
    }

    public boolean isPricesState() {
        return pricesState;
    }

    public boolean isUnitsState() {
        return unitsState;
    }

    /**
     * Builds the solid background for a colored tile and fills textColor to match. The unfocused
     * version is cached on the simple object. While COLORDRAWABLE is set, every call returns it
     * and restores COLORTEXTO whatever colorPrimary and hasFocus are, so callers must null it
     * before they need new colors.
     */
    public LayerDrawable CreateProductDrawable(int colorPrimary, boolean hasFocus) {

        LayerDrawable ld;
        if ((this.getSimple()!=null) && (this.getSimple().COLORDRAWABLE!=null)) {
            textColor = this.getSimple().COLORTEXTO;
            ld = this.getSimple().COLORDRAWABLE;
            return ld;
        }
        GradientDrawable d1 = new GradientDrawable();

        // The pressed or focused variant uses pBasics.GetDarkerColor of the same color, so a
        // colored tile darkens when touched.
        if (!hasFocus) d1.setColor(colorPrimary);
        else {
            int focusColor = pBasics.GetDarkerColor(colorPrimary);
            d1.setColor(focusColor);
        }

        // The theme element SalesProductsSquared selects square corners; otherwise the corners are
        // 6 dp, converted by pUnits.dpToPx.
        if (cInterface.getBooleanElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "SalesProductsSquared", "")) {
            d1.setCornerRadius(pUnits.dpToPx(0));
        } else {
            d1.setCornerRadius(pUnits.dpToPx(6));
        }

        textColor = pColors.GetTextColorForSpot(colorPrimary);

        Drawable[] layers = new Drawable[]{d1};
        ld = new LayerDrawable(layers);
        // Only the normal-state drawable is cached. Caching the darker one would make later
        // normal-state requests return the pressed look.
        if ((!hasFocus) && (this.getSimple()!=null)) {
            this.getSimple().COLORTEXTO = textColor;
            this.getSimple().COLORDRAWABLE = ld;
        }

        return ld;
    }

    /**
     * Flat picture skeleton. Its children are added in this order: full-size product image, stock
     * alert, optional units and price badges, then a vertical layout holding a header and a
     * caption footer. Children added later draw above earlier ones in a RelativeLayout, so the
     * header and footer drawables sit over the picture.
     */
    public void CreateInitialViewWithImage() {

        if (!this.getSimple().isSelected()) {
            this.setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "drawableproductoventa_normal", ""));
        } else {
            this.setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "drawableproductoventa_normal", ""));
        }

        // Elevation needs clipping turned off on this view and its padding, so the shadow can draw
        // outside the tile bounds.
        if (!IsKiosk) {
            if (cInterface.getBooleanElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "SalesProductsWithElevation", "")) {
                this.setClipChildren(false);
                this.setClipToPadding(false);
                this.setElevation(cInterface.getDimensionElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "SalesProductsElevation",""));
            } else {
                this.setClipChildren(true);
                this.setClipToPadding(true);
            }
        }

        productImage = new AppCompatImageView(mContext);
        RelativeLayout.LayoutParams productImageLayoutParams = RelativeLayoutParamsFactory.createLayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.ALIGN_PARENT_TOP);
        productImage.setLayoutParams(productImageLayoutParams);
        productImage.setAdjustViewBounds(true);
        productImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        productImage.setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "drawableproductoventa_imagebackground", ""));
        this.addView(productImage);

        //----------------------------------------------------------------------
        // Alert StockView
        //----------------------------------------------------------------------

        stockAlertIcon = new ImageView(mContext);
        RelativeLayout.LayoutParams stockAlertIconLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        stockAlertIconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        stockAlertIconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Margen para optimizar el alineado vertical
        stockAlertIconLayoutParams.setMargins(0,-1,-1,0);
        stockAlertIcon.setLayoutParams(stockAlertIconLayoutParams);
        stockAlertIcon.setAdjustViewBounds(true);
        stockAlertIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        stockAlertIcon.setAlpha(0.8F);
        stockAlertIcon.setVisibility(View.GONE);
        this.addView(stockAlertIcon);

        //----------------------------------------------------------------------
        // UnitsView
        //----------------------------------------------------------------------

        int tw=25;
        int ox=2;
        int oy=2;
        String drawable = "";
        // Screens of 8 inches and more get a 40 dp wide units badge and 4 dp offsets; smaller ones
        // get 25 dp and 2 dp. For example, on a 10 inch tablet the units badge is 40 dp wide and
        // set 4 dp in from the top-left corner.
        if (pBasics.isPlus8Inch()) {
            tw=40;
            ox=4;
            oy=4;
        }

        // The badge starts hidden; upgradeUnits shows it only when the unit count is not zero.
        if (isUnitsState()) {
            unitsLayout = new LinearLayout(mContext);
            RelativeLayout.LayoutParams unitsLayoutLayoutParams = new RelativeLayout.LayoutParams(
                    pBasics.dpToPx(mContext, tw),
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            unitsLayoutLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            unitsLayoutLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            unitsLayoutLayoutParams.setMargins(pBasics.dpToPx(mContext, ox), pBasics.dpToPx(mContext, oy), 0, 0);
            unitsLayout.setLayoutParams(unitsLayoutLayoutParams);

            if (!pBasics.isPlus6Inch()) drawable = "drawableunitsinpackpdamini";
            else {
                if (pBasics.isPlus8Inch()) drawable = "drawableunitsinpack";
                else drawable = "drawableunitsinpackpda";
            }
            unitsLayout.setBackground(ResourcesCompat.getDrawable(getResources(), cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, drawable, ""), null));
            unitsLayout.setAlpha(1.0F);
            unitsLayout.setVisibility(View.GONE);

            unitsText = new TextView(mContext);
            LinearLayout.LayoutParams unitsTextLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            unitsText.setLayoutParams(unitsTextLayoutParams);
            unitsText.setGravity(Gravity.CENTER);
            unitsText.setLines(1);
            unitsText.setMaxLines(1);
            // Text size bands by screen diagonal: under 8 inches 10 dip, up to 20 inches 12 dip,
            // above that 20 dip. A 15 inch screen therefore gets 12 dip.
            if (pBasics.screenInches<8) unitsText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            else if (pBasics.screenInches<=20) unitsText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            else unitsText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
            unitsText.setLineSpacing(0.0f, 0.80f);
            unitsText.setTextColor(Color.WHITE);

            unitsLayout.addView(unitsText);
            this.addView(unitsLayout);
        }

        //----------------------------------------------------------------------
        // PricesView
        //----------------------------------------------------------------------

        if (isPricesState()) {
            // Price badge in the top-right corner, hidden until upgradePrices has a non-zero
            // price. Its width wraps the formatted text.
            pricesLayout = new LinearLayout(mContext);
            RelativeLayout.LayoutParams pricesLayoutLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            pricesLayoutLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            pricesLayoutLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            pricesLayoutLayoutParams.setMargins(0, pBasics.dpToPx(mContext, oy), pBasics.dpToPx(mContext, ox), 0);
            pricesLayout.setLayoutParams(pricesLayoutLayoutParams);

            if (!pBasics.isPlus6Inch()) drawable = "drawablepricesinpackpdamini";
            else {
                if (pBasics.isPlus8Inch()) drawable = "drawablepricesinpack";
                else drawable = "drawablepricesinpackpda";
            }
            pricesLayout.setBackground(ResourcesCompat.getDrawable(getResources(), cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, drawable, ""), null));
            pricesLayout.setAlpha(1.0F);
            pricesLayout.setVisibility(View.GONE);

            pricesText = new TextView(mContext);
            LinearLayout.LayoutParams pricesTextLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            pricesText.setLayoutParams(pricesTextLayoutParams);
            pricesText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            pricesText.setLines(1);
            pricesText.setMaxLines(1);
            if (pBasics.screenInches<8) pricesText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            else if (pBasics.screenInches<=20) pricesText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            else pricesText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            pricesText.setLineSpacing(0.0f, 0.80f);
            pricesText.setTextColor(Color.WHITE);

            pricesLayout.addView(pricesText);
            this.addView(pricesLayout);
        }

        //----------------------------------------------------------------------
        // RootLayout (Header + Footer)
        //----------------------------------------------------------------------

        rootLayout = new LinearLayout(mContext);
        RelativeLayout.LayoutParams rootLayoutLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(rootLayoutLayoutParams);
        // Weight sum 8 with weights 5 and 3 splits the height into 5/8 header and 3/8 footer. For
        // a 160 px tall tile that is 100 px of header and 60 px for the caption.
        rootLayout.setWeightSum(8F);
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        //----------------------------------------------------------------------
        // HeaderLayout
        //----------------------------------------------------------------------

        headerLayout = new LinearLayout(mContext);
        LinearLayout.LayoutParams headerLayoutLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                0,
                5.0f);
        headerLayout.setLayoutParams(headerLayoutLayoutParams);
        headerLayout.setOrientation(LinearLayout.VERTICAL);
        headerLayout.setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "drawableproductoventa_header", ""));

        rootLayout.addView(headerLayout);

        //----------------------------------------------------------------------
        // FooterLayout
        //----------------------------------------------------------------------

        footerLayout = new LinearLayout(mContext);
        LinearLayout.LayoutParams footerLayoutLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                0,
                3.0f);
        footerLayout.setLayoutParams(footerLayoutLayoutParams);
        footerLayout.setOrientation(LinearLayout.VERTICAL);
        footerLayout.setGravity(Gravity.CENTER_VERTICAL);
        footerLayout.setPadding(pBasics.dpToPx(mContext,2),0, pBasics.dpToPx(mContext,2),0);
        footerLayout.setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "drawableproductoventa_footer", ""));

        captionText = new TextView(mContext);
        LinearLayout.LayoutParams captionTextLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        captionText.setLayoutParams(captionTextLayoutParams);
        captionText.setGravity(Gravity.CENTER);
        captionText.setLines(2);
        captionText.setMaxLines(2);
        if (pBasics.screenInches<=20) captionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        else captionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 21);
        captionText.setLineSpacing(0.0f, 0.80f);

        footerLayout.addView(captionText);

        rootLayout.addView(footerLayout);

        // Added last, so the header and footer layers sit above the image and the badges.
        this.addView(rootLayout);


        // Later Construct calls with upgrade false now do nothing, and calls with upgrade true
        // only refresh these children.
        viewCreated = true;
    }

    /**
     * Skeleton for tiles without a picture: stock alert, optional badges and a caption that fills
     * the whole tile. productImage, rootLayout, headerLayout and footerLayout are not created here
     * and stay as they were.
     */
    public void CreateInitialViewWithoutImage() {

        String drawable = "";

        if (cInterface.getBooleanElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "SalesProductsWithElevation", "")) {
            this.setClipChildren(false);
            this.setClipToPadding(false);
            this.setElevation(cInterface.getDimensionElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "SalesProductsElevation",""));
        } else {
            this.setClipChildren(true);
            this.setClipToPadding(true);
        }

        //----------------------------------------------------------------------
        // Alert StockView
        //----------------------------------------------------------------------

        stockAlertIcon = new ImageView(mContext);
        RelativeLayout.LayoutParams stockAlertIconLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        stockAlertIconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        stockAlertIconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Margen para optimizar el alineado vertical
        stockAlertIconLayoutParams.setMargins(0,-1,-1,0);
        stockAlertIcon.setLayoutParams(stockAlertIconLayoutParams);
        stockAlertIcon.setAdjustViewBounds(true);
        stockAlertIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        stockAlertIcon.setAlpha(0.8F);
        stockAlertIcon.setVisibility(View.GONE);
        this.addView(stockAlertIcon);

        //----------------------------------------------------------------------
        // UnitsView
        //----------------------------------------------------------------------

        int tw =25;
        int ox=2;
        int oy=2;
        if (pBasics.isPlus8Inch()) {
            tw=40;
            ox=4;
            oy=4;
        }

        if (isUnitsState()) {
            unitsLayout = new LinearLayout(mContext);
            RelativeLayout.LayoutParams unitsLayoutLayoutParams = new RelativeLayout.LayoutParams(
                    pBasics.dpToPx(mContext, tw),
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            unitsLayoutLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            unitsLayoutLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            unitsLayoutLayoutParams.setMargins(pBasics.dpToPx(mContext, ox), pBasics.dpToPx(mContext, oy), 0, 0);
            unitsLayout.setLayoutParams(unitsLayoutLayoutParams);

            if (!pBasics.isPlus6Inch()) drawable = "drawableunitsinpackpdamini";
            else {
                if (pBasics.isPlus8Inch()) drawable = "drawableunitsinpack";
                else drawable = "drawableunitsinpackpda";
            }
            unitsLayout.setBackground(getResources().getDrawable(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, drawable, "")));
            unitsLayout.setAlpha(1.0F);
            unitsLayout.setVisibility(View.GONE);

            unitsText = new TextView(mContext);
            LinearLayout.LayoutParams unitsTextLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            unitsText.setLayoutParams(unitsTextLayoutParams);
            unitsText.setGravity(Gravity.CENTER);
            unitsText.setLines(1);
            unitsText.setMaxLines(1);
            if (pBasics.screenInches<8) unitsText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            else if (pBasics.screenInches<=20) unitsText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            else unitsText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
            unitsText.setLineSpacing(0.0f, 0.80f);
            unitsText.setTextColor(Color.WHITE);

            unitsLayout.addView(unitsText);
            this.addView(unitsLayout);
        }

        //----------------------------------------------------------------------
        // PricesView
        //----------------------------------------------------------------------

        if (isPricesState()) {
            pricesLayout = new LinearLayout(mContext);
            RelativeLayout.LayoutParams pricesLayoutLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            pricesLayoutLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            pricesLayoutLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            pricesLayoutLayoutParams.setMargins(0, pBasics.dpToPx(mContext, oy), pBasics.dpToPx(mContext,ox), 0);
            pricesLayout.setLayoutParams(pricesLayoutLayoutParams);

            if (!pBasics.isPlus6Inch()) drawable = "drawablepricesinpackpdamini";
            else {
                if (pBasics.isPlus8Inch()) drawable = "drawablepricesinpack";
                else drawable = "drawablepricesinpackpda";
            }
            pricesLayout.setBackground(getResources().getDrawable(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, drawable, "")));
            pricesLayout.setAlpha(1.0F);
            pricesLayout.setVisibility(View.GONE);

            pricesText = new TextView(mContext);
            LinearLayout.LayoutParams pricesTextLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            pricesText.setLayoutParams(pricesTextLayoutParams);
            pricesText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            pricesText.setLines(1);
            pricesText.setMaxLines(1);
            if (pBasics.screenInches<8) pricesText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            else if (pBasics.screenInches<=20) pricesText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            else pricesText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            pricesText.setLineSpacing(0.0f, 0.80f);
            pricesText.setTextColor(Color.WHITE);

            pricesLayout.addView(pricesText);
            this.addView(pricesLayout);
        }

        //----------------------------------------------------------------------
        // captionText
        //----------------------------------------------------------------------

        captionText = new TextView(mContext);
        LinearLayout.LayoutParams captionTextLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        captionText.setLayoutParams(captionTextLayoutParams);
        captionText.setGravity(Gravity.CENTER);
        captionText.setPadding(pBasics.dpToPx(mContext,2),0, pBasics.dpToPx(mContext,2),0);
        captionText.setLines(2);
        captionText.setMaxLines(2);
        if (pBasics.screenInches<=20) captionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        else captionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 21);
        captionText.setLineSpacing(0.0f, 0.80f);

        // The caption is a direct child sized to the whole tile, so later Construct calls can give
        // it up to five lines of text centred on the background.
        this.addView(captionText);
        
        viewCreated = true;
    }

    /**
     * Rounded picture skeleton: a 5/8 header holds a square product image and the 3/8 footer holds
     * the caption. The badges and the stock alert are added to this view itself after rootLayout,
     * so they draw above it.
     */
    public void CreateInitialRoundedViewWithImage() {

        int padding;

        String drawable = "";

        setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "drawableproductoventa_normal", ""));

        rootLayout = new LinearLayout(mContext);
        RelativeLayout.LayoutParams rootLayoutLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(rootLayoutLayoutParams);
        rootLayout.setWeightSum(8F);
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        //----------------------------------------------------------------------
        // HeaderLayout
        //----------------------------------------------------------------------

        headerLayout = new LinearLayout(mContext);
        LinearLayout.LayoutParams headerLayoutLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                0,
                5.0f);
        headerLayout.setLayoutParams(headerLayoutLayoutParams);
        headerLayout.setOrientation(LinearLayout.VERTICAL);
        headerLayout.setGravity(Gravity.CENTER);
        headerLayout.setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "drawableproductoventa_header", ""));

        rootLayout.addView(headerLayout);

        //----------------------------------------------------------------------
        // FooterLayout
        //----------------------------------------------------------------------

        footerLayout = new LinearLayout(mContext);
        LinearLayout.LayoutParams footerLayoutLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                0,
                3.0f);
        footerLayout.setLayoutParams(footerLayoutLayoutParams);
        footerLayout.setOrientation(LinearLayout.VERTICAL);
        footerLayout.setGravity(Gravity.CENTER_VERTICAL);
        footerLayout.setPadding(pBasics.dpToPx(mContext,2),0, pBasics.dpToPx(mContext,2),0);
        footerLayout.setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "drawableproductoventa_footer", ""));

        rootLayout.addView(footerLayout);

        this.addView(rootLayout);

        //----------------------------------------------------------------------
        // RoundedView
        //----------------------------------------------------------------------
        productImage = new AppCompatImageView(mContext) {
            @Override
            public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // Forces a square using the smaller of the two offered sizes, so the picture stays
                // a circle or rounded square. For a 120 by 90 px slot the view measures 90 by 90.
                int size = Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
                setMeasuredDimension(size, size);
            }
        };
        RelativeLayout.LayoutParams productImageLayoutParams = RelativeLayoutParamsFactory.createLayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.ALIGN_PARENT_TOP);
        productImage.setLayoutParams(productImageLayoutParams);
        productImage.setAdjustViewBounds(true);
        productImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // The 2 dp padding keeps the picture inside the rounded border drawn by
        // ImageSetRoundedBitmap and ImageSetRoundedColor.
        padding=pBasics.DPtoPixels(2);
        productImage.setPadding(padding,padding, padding,padding);
        productImage.setBackgroundColor(Color.TRANSPARENT);

        headerLayout.addView(productImage);

        //----------------------------------------------------------------------
        // Alert StockView
        //----------------------------------------------------------------------

        stockAlertIcon = new ImageView(mContext);
        RelativeLayout.LayoutParams stockAlertIconLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        stockAlertIconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        stockAlertIconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Margen para optimizar el alineado vertical
        stockAlertIconLayoutParams.setMargins(0,-1,-1,0);
        stockAlertIcon.setLayoutParams(stockAlertIconLayoutParams);
        stockAlertIcon.setAdjustViewBounds(true);
        stockAlertIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        stockAlertIcon.setAlpha(0.8F);
        stockAlertIcon.setVisibility(View.GONE);
        this.addView(stockAlertIcon);

        //----------------------------------------------------------------------
        // UnitsView
        //----------------------------------------------------------------------

        int tw=25;
        int ox=2;
        int oy=2;

        if (pBasics.isPlus8Inch()) {
            tw=40;
            ox=4;
            oy=4;
        }

        if (isUnitsState()) {
            unitsLayout = new LinearLayout(mContext);
            RelativeLayout.LayoutParams unitsLayoutLayoutParams = new RelativeLayout.LayoutParams(
                    pBasics.dpToPx(mContext, tw),
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            unitsLayoutLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            unitsLayoutLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            unitsLayoutLayoutParams.setMargins(pBasics.dpToPx(mContext, ox), pBasics.dpToPx(mContext, oy), 0, 0);
            unitsLayout.setLayoutParams(unitsLayoutLayoutParams);

            if (!pBasics.isPlus6Inch()) drawable = "drawableunitsinpackpdamini";
            else {
                if (pBasics.isPlus8Inch()) drawable = "drawableunitsinpack";
                else drawable = "drawableunitsinpackpda";
            }
            unitsLayout.setBackground(getResources().getDrawable(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, drawable, "")));
            unitsLayout.setAlpha(1.0F);
            unitsLayout.setVisibility(View.GONE);

            unitsText = new TextView(mContext);
            LinearLayout.LayoutParams unitsTextLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            unitsText.setLayoutParams(unitsTextLayoutParams);
            unitsText.setGravity(Gravity.CENTER);
            unitsText.setLines(1);
            unitsText.setMaxLines(1);
            if (pBasics.screenInches<8) unitsText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            else if (pBasics.screenInches<=20) unitsText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            else unitsText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
            unitsText.setLineSpacing(0.0f, 0.80f);
            unitsText.setTextColor(Color.WHITE);

            unitsLayout.addView(unitsText);
            this.addView(unitsLayout);
        }

        //----------------------------------------------------------------------
        // PricesView
        //----------------------------------------------------------------------

        if (isPricesState()) {
            pricesLayout = new LinearLayout(mContext);
            RelativeLayout.LayoutParams pricesLayoutLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            pricesLayoutLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            pricesLayoutLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            pricesLayoutLayoutParams.setMargins(0, pBasics.dpToPx(mContext, oy), pBasics.dpToPx(mContext, ox), 0);
            pricesLayout.setLayoutParams(pricesLayoutLayoutParams);

            if (!pBasics.isPlus6Inch()) drawable = "drawablepricesinpackpdamini";
            else {
                if (pBasics.isPlus8Inch()) drawable = "drawablepricesinpack";
                else drawable = "drawablepricesinpackpda";
            }

            pricesLayout.setBackground(getResources().getDrawable(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, drawable, "")));
            pricesLayout.setAlpha(1.0F);
            pricesLayout.setVisibility(View.GONE);

            pricesText = new TextView(mContext);
            LinearLayout.LayoutParams pricesTextLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            pricesText.setLayoutParams(pricesTextLayoutParams);
            pricesText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            pricesText.setLines(1);
            pricesText.setMaxLines(1);
            if (pBasics.screenInches<8) pricesText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            else if (pBasics.screenInches<=20) pricesText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            else pricesText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            pricesText.setLineSpacing(0.0f, 0.80f);
            pricesText.setTextColor(Color.WHITE);

            pricesLayout.addView(pricesText);
            this.addView(pricesLayout);
        }

        //----------------------------------------------------------------------
        // captionText
        //----------------------------------------------------------------------

        captionText = new TextView(mContext);
        LinearLayout.LayoutParams captionTextLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        captionText.setLayoutParams(captionTextLayoutParams);
        captionText.setGravity(Gravity.CENTER);
        captionText.setLines(2);
        captionText.setMaxLines(2);
        if (pBasics.screenInches<=20) captionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        else captionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 21);
        captionText.setLineSpacing(0.0f, 0.80f);

        footerLayout.addView(captionText);

        viewCreated = true;
    }

    /**
     * Rounded variant without a picture. Unlike the other skeletons it gives the units and price
     * badges a fixed height th, so both badges line up.
     */
    public void CreateInitialRoundedViewWithoutImage() {

        String drawable = "";
        setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "drawableproductoventa_normal", ""));
        //----------------------------------------------------------------------
        // Alert StockView
        //----------------------------------------------------------------------

        stockAlertIcon = new ImageView(mContext);
        RelativeLayout.LayoutParams stockAlertIconLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        stockAlertIconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        stockAlertIconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Margen para optimizar el alineado vertical
        stockAlertIconLayoutParams.setMargins(0,-1,-1,0);
        stockAlertIcon.setLayoutParams(stockAlertIconLayoutParams);
        stockAlertIcon.setAdjustViewBounds(true);
        stockAlertIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        stockAlertIcon.setAlpha(0.8F);
        stockAlertIcon.setVisibility(View.GONE);
        this.addView(stockAlertIcon);

        //----------------------------------------------------------------------
        // UnitsView
        //----------------------------------------------------------------------

        int tw=25;
        // Badge height 22 dp, raised to 40 dp on 8 inch and larger screens together with the width
        // and offsets below.
        int th=22;
        int ox=2;
        int oy=2;

        if (pBasics.isPlus8Inch()) {
            tw=40;
            th=40;
            ox=4;
            oy=4;
        }

        if (isUnitsState()) {
            unitsLayout = new LinearLayout(mContext);
            RelativeLayout.LayoutParams unitsLayoutLayoutParams = new RelativeLayout.LayoutParams(
                    pBasics.dpToPx(mContext, tw),
                    pBasics.dpToPx(mContext, th));
            unitsLayoutLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            unitsLayoutLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            unitsLayoutLayoutParams.setMargins(pBasics.dpToPx(mContext, ox), pBasics.dpToPx(mContext, oy), 0, 0);
            unitsLayout.setLayoutParams(unitsLayoutLayoutParams);

            if (!pBasics.isPlus6Inch()) drawable = "drawableunitsinpackpdamini";
            else {
                if (pBasics.isPlus8Inch()) drawable = "drawableunitsinpack";
                else drawable = "drawableunitsinpackpda";
            }
            unitsLayout.setBackground(getResources().getDrawable(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, drawable, "")));
            unitsLayout.setAlpha(1.0F);
            unitsLayout.setVisibility(View.GONE);

            unitsText = new TextView(mContext);
            LinearLayout.LayoutParams unitsTextLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            unitsText.setLayoutParams(unitsTextLayoutParams);
            unitsText.setGravity(Gravity.CENTER);
            unitsText.setLines(1);
            unitsText.setMaxLines(1);
            if (pBasics.screenInches<8) unitsText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            else if (pBasics.screenInches<=20) unitsText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            else unitsText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
            unitsText.setLineSpacing(0.0f, 0.80f);
            unitsText.setTextColor(Color.WHITE);

            unitsLayout.addView(unitsText);
            this.addView(unitsLayout);
        }

        //----------------------------------------------------------------------
        // PricesView
        //----------------------------------------------------------------------

        if (isPricesState()) {
            pricesLayout = new LinearLayout(mContext);
            RelativeLayout.LayoutParams pricesLayoutLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                    pBasics.dpToPx(mContext, th));
            pricesLayoutLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            pricesLayoutLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            pricesLayoutLayoutParams.setMargins(0, pBasics.dpToPx(mContext, oy), pBasics.dpToPx(mContext, ox), 0);
            pricesLayout.setLayoutParams(pricesLayoutLayoutParams);

            if (!pBasics.isPlus6Inch()) drawable = "drawablepricesinpackpdamini";
            else {
                if (pBasics.isPlus8Inch()) drawable = "drawablepricesinpack";
                else drawable = "drawablepricesinpackpda";
            }

            pricesLayout.setBackground(getResources().getDrawable(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, drawable, "")));
            pricesLayout.setAlpha(1.0F);
            pricesLayout.setVisibility(View.GONE);

            pricesText = new TextView(mContext);
            LinearLayout.LayoutParams pricesTextLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            pricesText.setLayoutParams(pricesTextLayoutParams);
            pricesText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            pricesText.setLines(1);
            pricesText.setMaxLines(1);
            if (pBasics.screenInches<8) pricesText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            else if (pBasics.screenInches<=20) pricesText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            else pricesText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            pricesText.setLineSpacing(0.0f, 0.80f);
            pricesText.setTextColor(Color.WHITE);

            pricesLayout.addView(pricesText);
            this.addView(pricesLayout);
        }

        //----------------------------------------------------------------------
        // captionText
        //----------------------------------------------------------------------

        captionText = new TextView(mContext);
        LinearLayout.LayoutParams captionTextLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        captionText.setLayoutParams(captionTextLayoutParams);
        captionText.setGravity(Gravity.CENTER);
        captionText.setPadding(pBasics.dpToPx(mContext,2),0, pBasics.dpToPx(mContext,2),0);
        captionText.setLines(2);
        captionText.setMaxLines(2);
        if (pBasics.screenInches<=20) captionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        else captionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 21);
        captionText.setLineSpacing(0.0f, 0.80f);

        this.addView(captionText);

        viewCreated = true;
    }

    /**
     * Builds the skeleton once, then with upgrade true sets the caption, starts the picture load
     * and refreshes stock, units, prices and selection. Picture source order: a URL through Coil
     * with a circle crop, then a bitmap already on the simple object, then loadArticleImage.
     */
    public void ConstructRoundedView_WITHIMAGE(boolean upgrade) {

        if (!viewCreated) CreateInitialRoundedViewWithImage();

        if (!upgrade) return;

        float textSize;

        boolean isPlus7Inch = pBasics.isPlus6Inch();
        double dT = pBasics.screenInches;

        textSize =12;
        if (pBasics.isPlus8Inch()) textSize =14;
        // Clips the image to its outline, so the picture follows the shape of its background.
        productImage.setClipToOutline(true);

        captionText.setText(getName());
        captionText.setTypeface(psCommon.INSTANCE.getTf_Normal());
        captionText.setTextColor(cInterface.getColorElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"productoventacaptioncolor",""));
        captionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        captionText.setLines(2);
        captionText.setMaxLines(2);

        try {
            if (pBasics.isNotNullAndEmpty(this.getSimple().getUrl())) {
                ImageLoader imageLoader = Coil.imageLoader(this.mContext);
                ImageRequest.Builder request = new ImageRequest.Builder(this.mContext)
                        .data(this.getSimple().getUrl())
                        .crossfade(false)
                        .transformations(new CircleCropTransformation())
                        .target(new Target() {
                                    @Override
                                    public void onStart(@Nullable Drawable placeholder) {
                                        // Clears the picture as soon as the request starts, so a
                                        // reused tile does not show the previous product while
                                        // loading. A failed load leaves it empty.
                                        productImage.setImageBitmap(null);
                                    }

                                    @Override
                                    public void onError(@Nullable Drawable error) {
                                    }

                                    @Override
                                    public void onSuccess(@NonNull Drawable bitmap) {
                                        cAdditionalOptionsAdapterItem.ImageSetRoundedBitmap(productImage, bitmap);
                                    }
                                });
                imageLoader.enqueue(request.build());
            } else {
                if (this.getSimple().getBitmap() != null) {
                    cAdditionalOptionsAdapterItem.ImageSetRoundedBitmap(productImage, this.getSimple().getBitmap());
                } else {
                    loadArticleImage();
                }
            }
        } catch (Exception ex) {

        }

        // Stock, units, prices and selection are refreshed after the caption so that
        // upgradeSelected can restyle the caption color and footer last.
        upgradeStock();
        upgradeUnits();
        upgradePrices();
        upgradeSelected();

    }

    /**
     * Used for rounded-style tiles that show no picture. With imagesVisibility the rounded picture
     * skeleton holds a colored circle; without it the flat text skeleton gets a colored state-list
     * background. Both hasColor branches build the same skeleton; only the later fill differs.
     */
    public void ConstructRoundedView_WITHOUTIMAGE(boolean upgrade) {

        if (!viewCreated) {
            if (!this.getSimple().getHasColor()) {
                if (imagesVisibility) CreateInitialRoundedViewWithImage();
                else CreateInitialViewWithoutImage();
            } else {
                if (imagesVisibility) CreateInitialRoundedViewWithImage();
                else CreateInitialViewWithoutImage();
            }
        }

        if (!upgrade) return;

        float textSize;

        if (imagesVisibility) {
            // The circle uses the item color, or the same fixed fallback color value used for the
            // rounded picture border when the item has none.
            if (this.getSimple().getHasColor()) {
                cAdditionalOptionsAdapterItem.ImageSetRoundedColor(productImage, this.getSimple().getColor());
            } else {
                cAdditionalOptionsAdapterItem.ImageSetRoundedColor(productImage, -2039584);
            }
        } else {

            if (this.getSimple().getHasColor()) {
                // StateListDrawable uses the first state that matches, so pressed and focused come
                // before the empty state set, which matches every state. Otherwise the normal
                // drawable would also show when pressed.
                StateListDrawable customButtonStyle = new StateListDrawable();
                customButtonStyle.addState(new int[] {android.R.attr.state_pressed},CreateProductDrawable(this.getSimple().getColor(),true));
                customButtonStyle.addState(new int[] {android.R.attr.state_focused},CreateProductDrawable(this.getSimple().getColor(),true));
                customButtonStyle.addState(new int[] { },CreateProductDrawable(this.getSimple().getColor(),false));
                this.setBackgroundDrawable(customButtonStyle);
            } else {
                this.setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "drawableproductoventa", ""));
            }
        }

        if (imagesVisibility) {

            if(pBasics.isPlus6Inch()) textSize =14;
            else textSize =10;
            // Caption size is 10 sp below 6 inches and 14 sp from 6 inches, replaced by 20 sp from
            // 20 inches. A 21 inch screen gets 20.
            if (pBasics.screenInches >= 20) textSize = 20;
            if (productImage != null) productImage.setClipToOutline(true);

            captionText.setText(getName());
            captionText.setTypeface(psCommon.INSTANCE.getTf_Normal());
            captionText.setTextColor(cInterface.getColorElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"productoventacaptioncolor",""));
            captionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            captionText.setLines(2);
            captionText.setMaxLines(2);
        } else {
            if(pBasics.isPlus6Inch()) textSize =14;
            else textSize =10;
            if (pBasics.screenInches >= 20) textSize = 20;
            captionText.setText(getName());
            captionText.setTypeface(psCommon.INSTANCE.getTf_Normal());
            // textColor is valid here because CreateProductDrawable ran above for colored items.
            // Items without a color get black text.
            if (this.getSimple().hasColor) captionText.setTextColor(textColor);
            else captionText.setTextColor(Color.BLACK);
            captionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            captionText.setLines(5);
            captionText.setMaxLines(5);
        }

        upgradeStock();
        upgradeUnits();
        upgradePrices();
        upgradeSelected();
    }

    /**
     * Chooses a builder. The picture variants are used only when the simple object has an image,
     * has no color, and both imagesVisibility and showImagesParam are true. Every other
     * combination goes to the matching WITHOUTIMAGE builder, and isRoundedStyle picks the flat or
     * rounded family.
     */
    public void ConstructView(boolean upgrade) {
        if (!isRoundedStyle()) {
            if ((this.getSimple().hasImage) && (!this.getSimple().hasColor) && (imagesVisibility)) {
                if (showImagesParam) ConstructView_WITHIMAGE(upgrade);
                else ConstructView_WITHOUTIMAGE(upgrade);
            } else {
                if (this.getSimple().hasImage) {
                    ConstructView_WITHOUTIMAGE(upgrade);
                } else {
                    ConstructView_WITHOUTIMAGE(upgrade);
                }
            }
        } else {
            if ((this.getSimple().hasImage) && (!this.getSimple().hasColor) && (imagesVisibility)) {
                if (showImagesParam) ConstructRoundedView_WITHIMAGE(upgrade);
                else ConstructRoundedView_WITHOUTIMAGE(upgrade);
            } else {
                if (this.getSimple().hasImage) {
                    ConstructRoundedView_WITHOUTIMAGE(upgrade);
                } else {
                    ConstructRoundedView_WITHOUTIMAGE(upgrade);
                }
            }
        }
    }

    /**
     * Flat counterpart of ConstructRoundedView_WITHIMAGE: it loads from a URL through Coil
     * straight into productImage without a crop, else shows the cached bitmap, else calls
     * loadArticleImage. Picture errors are swallowed so the caption and badges are still
     * refreshed.
     */
    public void ConstructView_WITHIMAGE(boolean upgrade) {
        float tSize;

        if (!viewCreated) CreateInitialViewWithImage();

        if (!upgrade) return;

        if(!pBasics.isPlus6Inch()) {
            tSize =10;
        } else {
            tSize =14;
        }

        if (pBasics.screenInches >= 20)
            tSize = 20;

        productImage.setClipToOutline(true);

        captionText.setText(getName());
        captionText.setTypeface(psCommon.INSTANCE.getTf_Normal());
        captionText.setTextColor(cInterface.getColorElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"productoventacaptioncolor",""));
        captionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, tSize);
        captionText.setLines(2);
        captionText.setMaxLines(2);

        try {
            // Coil targets the view directly, so the loaded drawable replaces whatever was shown,
            // with no rounding applied here.
            if (pBasics.isNotNullAndEmpty(this.getSimple().getUrl())) {
                ImageLoader imageLoader = Coil.imageLoader(this.mContext);
                ImageRequest request = new ImageRequest.Builder(this.mContext)
                        .data(this.getSimple().getUrl())
                        .crossfade(false)
                        .target(productImage)
                        .build();
                imageLoader.enqueue(request);
            } else {
                if (this.getSimple().getBitmap() != null) {
                    productImage.setImageBitmap(this.getSimple().getBitmap());
                } else {
                    loadArticleImage();
                }
            }
        } catch (Exception ex) {

        }

        upgradeStock();
        upgradeUnits();
        upgradePrices();
        upgradeSelected();
    }

    /**
     * Colored items get a pressed or normal state-list background, and the rest get the theme
     * drawable. The caption allows five lines and is sized 12 sp, 16 sp from 6 inches, or 26 sp
     * from 20 inches.
     */
    public void ConstructView_WITHOUTIMAGE(boolean upgrade) {

        if (!viewCreated) CreateInitialViewWithoutImage();

        if (!upgrade) return;

        if (this.getSimple().getHasColor()) {
            StateListDrawable customButtonStyle = new StateListDrawable();
            customButtonStyle.addState(new int[] {android.R.attr.state_pressed},CreateProductDrawable(this.getSimple().getColor(),true));
            // WILD_CARD matches any state, so it must stay last or the pressed drawable would
            // never be chosen.
            customButtonStyle.addState(StateSet.WILD_CARD,CreateProductDrawable(this.getSimple().getColor(),false));
            this.setBackground(customButtonStyle);
        } else {
            this.setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "drawableproductoventa", ""));
        }

        float textSize;

        if(pBasics.isPlus6Inch()) textSize =16;
        else textSize =12;
        if (pBasics.screenInches >= 20) textSize =26;

        captionText.setText(getName());
        captionText.setTypeface(psCommon.INSTANCE.getTf_Normal());
        if (this.getSimple().hasColor) captionText.setTextColor(textColor);
        else captionText.setTextColor(Color.BLACK);
        captionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        captionText.setLines(5);
        captionText.setMaxLines(5);

        upgradeStock();
        upgradeUnits();
        upgradePrices();
        upgradeSelected();
    }

    public void setCode(String code) {
        this.code = code;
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

    public void setImage(byte[] image) {
        this.image = image;
    }

    public void setImagesVisibility(boolean imagesVisibility) {
        this.imagesVisibility = imagesVisibility;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPricesState(boolean pricesState) {
        this.pricesState = pricesState;
    }

    public void setShowImagesParam(boolean showImagesParam) {
        this.showImagesParam = showImagesParam;
    }

    public void setSimple(cAdditionalOptionsAdapterItemSimple simple) {
        this.simple = simple;
    }

    public void setUnitsState(boolean unitsState) {
        this.unitsState = unitsState;
    }

    /**
     * Reapplies out-of-stock dimming, then shows the price badge only for a non-null, non-zero
     * price. Null and 0.0 both hide the badge and clear its text. The other values are shown as a
     * float through cMain.getNFormat().
     */
    public void upgradePrices() {
        updateOutOfStock();
        if (isPricesState()) {
            if (this.getSimple().getPriceValue() == null) {
                if (pricesLayout!=null) pricesLayout.setVisibility(View.GONE);
                if (pricesText!=null) pricesText.setText("");
            } else {
                if (this.getSimple().getPriceValue() == 0.0) {
                    if (pricesLayout != null) pricesLayout.setVisibility(View.GONE);
                    if (pricesText!=null) pricesText.setText("");
                } else {
                    if (pricesLayout!=null) pricesLayout.setVisibility(View.VISIBLE);
                    if (pricesText!=null) pricesText.setText(cMain.getNFormat().format(this.getSimple().getPriceValue().floatValue()));
                }
            }
        }
    }

    /**
     * Image-style tiles restyle the caption and footer. All other tiles null the cached color
     * drawable and rebuild the background state list, because CreateProductDrawable would
     * otherwise return the drawable cached for the previous selection state.
     */
    public void upgradeSelected() {
        if (((isRoundedStyle()) || ((this.getSimple().hasImage) && (!this.getSimple().hasColor))) && (imagesVisibility) && (showImagesParam)) {
            // Con imagen
            if (headerLayout!=null) {
                if (!this.getSimple().isSelected()) {

                    // Cambiamos el color del texto en función del fondo (CheckedTextView-Selector)
                    int[][] states = new int[][] {
                            new int[] { -android.R.attr.state_pressed },
                            new int[] { android.R.attr.state_pressed }
                    };

                    // The pairs are matched in order: not pressed gives the theme caption color,
                    // pressed gives white, so the text stays readable over the pressed footer.
                    int[] colors = new int[] {
                            cInterface.getColorElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"productoventacaptioncolor",""), //Normal
                            Color.WHITE  //Pressed
                    };
                    ColorStateList myColorList = new ColorStateList(states,colors);
                    captionText.setTextColor(myColorList);

                    footerLayout.setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "drawableproductoventa_footer", ""));
                } else {
                    // Quitamos el color del texto en función del fondo
                    captionText.setTextColor(Color.WHITE);
                    footerLayout.setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "drawableproductoventa_footer_compound_hover", ""));
                }
            }
        } else {
            // Sin imagen
            this.getSimple().COLORDRAWABLE =null;
            // With the cache cleared, each CreateProductDrawable call below builds a new drawable,
            // and the unfocused call caches the color for this selection state.
            if (!this.getSimple().isSelected()) {
                if (this.getSimple().getHasColor()) {
                    StateListDrawable customButtonStyle = new StateListDrawable();
                    customButtonStyle.addState(new int[] {android.R.attr.state_pressed},CreateProductDrawable(this.getSimple().getColor(),true));
                    customButtonStyle.addState(StateSet.WILD_CARD,CreateProductDrawable(this.getSimple().getColor(),false));
                    this.setBackground(customButtonStyle);
                } else {
                    StateListDrawable customButtonStyle = new StateListDrawable();
                    customButtonStyle.addState(new int[] {android.R.attr.state_pressed},CreateProductDrawable(cInterface.getColorElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "bistateColorSelected", ""),true));
                    customButtonStyle.addState(StateSet.WILD_CARD,CreateProductDrawable(Color.WHITE,false));
                    this.setBackground(customButtonStyle);
                }
            } else {
                if (this.getSimple().getHasColor()) {
                    StateListDrawable customButtonStyle = new StateListDrawable();
                    // Selected colored items use the darker shade for both pressed and normal, so
                    // selection stays visible when not touched.
                    customButtonStyle.addState(new int[] {android.R.attr.state_pressed},CreateProductDrawable(pBasics.GetDarkerColor(this.getSimple().getColor()),true));
                    customButtonStyle.addState(StateSet.WILD_CARD,CreateProductDrawable(pBasics.GetDarkerColor(this.getSimple().getColor()),false));
                    this.setBackground(customButtonStyle);
                } else {
                    StateListDrawable customButtonStyle = new StateListDrawable();
                    customButtonStyle.addState(new int[] {android.R.attr.state_pressed},CreateProductDrawable(cInterface.getColorElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "bistateColorSelected", ""),true));
                    customButtonStyle.addState(StateSet.WILD_CARD,CreateProductDrawable(cInterface.getColorElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "bistateColorSelected", ""),false));
                    this.setBackground(customButtonStyle);
                }
            }
        }
    }

    /**
     * Only when the STOCKENVENTA client setting equals "S" does the tile listen for stock data and
     * show the alert icon. Otherwise the icon keeps its current visibility.
     */
    public void upgradeStock() {
        if (pBasics.isEquals("S",fpConfigData.getConfig("CLNT", "STOCKENVENTA"))) {
            bindStockListener();
        } else if (!cCommon.IsStocksAvailable()) {
            // Sin mensaje
        } else {
            if ((this.getSimple()!=null) && (this.getSimple().ARTICULO!=null)) {
                boolean isWarningVisible = this.getSimple().ARTICULO.controlastock;
            } else {
                // TODO : Mensaje?
            }
        }
    }

    /**
     * Reapplies out-of-stock dimming, then shows a signed unit count clipped to the badge. Zero
     * hides it. Values above 9 show ">9", values below -9 show "-9", and the rest use the "+0"
     * pattern, so 3.0 shows "+3" and 12 shows ">9".
     */
    public void upgradeUnits() {
        updateOutOfStock();
        if (isUnitsState()) {
            if (this.getSimple().getUnidades() == 0.0) {
                if (unitsLayout!=null) unitsLayout.setVisibility(View.GONE);
                if (unitsText!=null) unitsText.setText("");
            } else {
                // The pattern has no decimals, so fractions round to a whole number; for example
                // 2.6 shows "+3".
                DecimalFormat df = new DecimalFormat("+0");
                String cad = "";
                if (this.getSimple().getUnidades() > 9.0) { cad = ">9"; } else {
                    if (this.getSimple().getUnidades() < -9.0) { cad = "-9"; } else cad = df.format(this.getSimple().getUnidades());
                }

                if (unitsLayout!=null) unitsLayout.setVisibility(View.VISIBLE);
                if (unitsText!=null) unitsText.setText(cad);
            }

            // Registered on every call while units are enabled. Price, selection and unit changes
            // on the simple object are then routed back to the matching upgrade method of this
            // tile.
            this.getSimple().setDataChangedListener(new cAdditionalOptionsAdapterItemSimple.IDataChanged() {
                @Override
                public void PriceChanged() {
                    upgradePrices();
                }

                @Override
                public void SelectedChanged() {
                    upgradeSelected();
                }

                @Override
                public void UnitsChanged() {
                    upgradeUnits();
                }
            });
        }
    }

    /**
     * Waits for the next pre-draw pass so the image view has its laid-out width and height, then
     * requests the picture once. With image threads enabled it queues a threaded request;
     * otherwise it posts loadImageSized unless an earlier lookup marked the picture as missing.
     */
    public void ItemImageTask(AppCompatImageView image) {
        if (image == null) return;

        // Agregamos el listener de vista para utlizar el método on onPreDraw con las dimensiones del layout
        final ViewTreeObserver viewTreeObserver;
        viewTreeObserver = image.getViewTreeObserver();
        try {
            viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    try {
                        // The listener removes itself on its first call, so one ItemImageTask call
                        // leads to at most one request. If the captured observer is no longer
                        // alive, it is removed from the view's current observer instead.
                        if (viewTreeObserver.isAlive()) {
                            viewTreeObserver.removeOnPreDrawListener(this);
                        } else {
                            if (image != null) {
                                image.getViewTreeObserver().removeOnPreDrawListener(this);
                            }
                        }

                        // Skipped when the simple object already has a bitmap, for example one set
                        // by a loader since the listener was added.
                        if (getSimple().getBitmap() == null) {
                            if (cMainObject.INSTANCE.getUseThreadsForImages()) {
                                cAdditionalOptionsAdapterItem.ItemImageTaskInfo tInfo = new cAdditionalOptionsAdapterItem.ItemImageTaskInfo();

                                // Width and height are read now, after layout, and go into the
                                // cache file name and the resize.
                                tInfo.width = image.getWidth();
                                tInfo.height = image.getHeight();
                                tInfo.image = image;
                                tInfo._bitmap = null;
                                tInfo.codigo = getCode();
                                tInfo.simple = getSimple();
                                tInfo.IsKiosk = IsKiosk;
                                tInfo.isRounded = isRoundedStyle();

                                cAdditionalOptionsAdapterItem.AddItemImageTaskInfoNEW(tInfo);

                            } else {
                                // imageIsNull is set by loadImageSized when neither the file nor
                                // the database had a picture, which prevents repeating the lookup.
                                if (!getSimple().imageIsNull) {
                                    image.post(new Runnable() {
                                        public void run() {
                                            try {
                                                loadImageSized(image.getWidth(), image.getHeight(), image);

                                            } catch (Exception ex) {
                                            }
                                        }});
                                }
                            }
                        }
                    } catch (Exception ex) {
                    }

                    // Returning true lets the current frame draw; the picture arrives in a later
                    // frame.
                    return true;
                }

            });
        } catch (IllegalStateException ise) {
            // TODO: Loguear error
        }
    }

    /**
     * Products whose code is in the shared out-of-stock collection are disabled, not clickable and
     * drawn at half opacity. Every other case, including a null collection, restores enabled,
     * clickable and full opacity, so a tile reused for another product gets reset.
     */
    public void updateOutOfStock() {
        if (cPersistOutOfStock.currentOutOfStockProducts!=null) {
            if (cPersistOutOfStock.currentOutOfStockProducts.contains(code)) {
                this.setEnabled(false);
                this.setClickable(false);
                this.setAlpha(0.5f);
            } else {
                this.setEnabled(true);
                this.setClickable(true);
                this.setAlpha(1.0f);
            }
        } else {
            this.setEnabled(true);
            this.setClickable(true);
            this.setAlpha(1.0f);
        }
    }

    /**
     * stockAlertIcon is created by the Create methods, so this and showStockAlert must only run
     * after the skeleton exists.
     */
    public final void hideStockAlert() {
        stockAlertIcon.setVisibility(View.GONE);
    }

    /**
     * Stock above zero but under the minimum shows the under-minimum icon; zero or negative stock
     * shows the under-zero icon. Each has a normal and a PDA size chosen by the 8 inch check. With
     * a minimum of 5, stock 2 gives under-minimum and stock 0 gives under-zero.
     */
    public final void showStockAlert(Double stock) {
        if (stock > 0.0) {
            if (pBasics.isPlus8Inch()) stockAlertIcon.setImageResource(R.drawable.art_stock_alert_undermin_normal);
            else stockAlertIcon.setImageResource(R.drawable.art_stock_alert_undermin_pda);
        } else {
            if (pBasics.isPlus8Inch()) stockAlertIcon.setImageResource(R.drawable.art_stock_alert_underzero_normal);
            else stockAlertIcon.setImageResource(R.drawable.art_stock_alert_underzero_pda);
        }
        stockAlertIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Registers a listener that shows the alert when stock control is on and stockactual is below
     * stockminimo, and hides it otherwise. If the article already has its stock info, the same
     * rule is applied at once; if not, FillStocksInfo is called.
     */
    public final void bindStockListener() {
        if ((cCommon.IsStocksAvailable()) && (this.getSimple()!=null) && (this.getSimple().ARTICULO!=null)) {
            this.getSimple().ARTICULO.setOnCacheArticuloListener(new cPersistProducts.cArticulo.OnCacheArticuloListener() {
                @Override
                public void onStockInfoUpgraded(cPersistProducts.cArticulo articulo) {
                    if (getSimple().ARTICULO.controlastock) {
                        if (getSimple().ARTICULO.stockactual < getSimple().ARTICULO.stockminimo)
                            showStockAlert(getSimple().ARTICULO.stockactual);
                        else hideStockAlert();
                    } else {
                        hideStockAlert();
                    }
                }
            });
            if (this.getSimple().ARTICULO.isstockinfoupgraded) {
                if (this.getSimple().ARTICULO.controlastock) {
                    if (this.getSimple().ARTICULO.stockactual<this.getSimple().ARTICULO.stockminimo) showStockAlert(this.getSimple().ARTICULO.stockactual);
                    else hideStockAlert();
                } else {
                    hideStockAlert();
                }
            } else {
                this.getSimple().ARTICULO.FillStocksInfo();
            }
        }
    }

    public final boolean isRoundedStyle() {

        if (psCommon.currentPragma.isNewImage) {
            switch (psCommon.currentPragma.pragmaKind) {
                case unicopos_cashr_market:
                case unicopos_market:
                case unicopos_makro:
                case unicopos_cli_market:
                case unicopos_batch:
                    return true;
            }
            if (pBasics.isEquals("R",fpConfigData.getConfig("CAJA","ROUNDPRODUCTS"))) return true;
            return false;
        } else return false;
    }

    // Limits how many image loader threads run at the same time
    public static class BoundedSemaphore {
        /**
         * capacity is the most permits held at once; count is how many are held now. Both are
         * public and read without the lock.
         */
        public int capacity;
        public int count = 0;

        public BoundedSemaphore(int cap){
            capacity = cap;
        }

        /**
         * Waits while all permits are held, then takes one and wakes a waiting thread. With
         * capacity 6, the seventh take blocks until a release brings count back to 5.
         */
        synchronized public void take() throws InterruptedException{
            while(count == capacity){
                wait();
            }
            count++;

            notify();

        }

        /**
         * Waits while no permit is held, then returns one and wakes a waiting thread, such as the
         * dispatcher blocked in take.
         */
        synchronized public void release() throws InterruptedException{
            while(count == 0){
                wait();
            }
            count--;

            notify();
        }
    }
}
