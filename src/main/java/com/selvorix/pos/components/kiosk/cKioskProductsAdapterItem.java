/*
 * A kiosk tile for a product, a department or the home entry: ConstructView styles the inflated
 * layout, binds name, price, units and stock state, and picks the image source. Images come from a
 * URL through Coil, from a bitmap cached on the model, from a KIOSK-prefixed file, or else from a
 * load deferred until the view's first pre-draw. The threaded path feeds a static queue drained by
 * one dispatcher thread. That thread starts one executor thread per task, with at most six running
 * at a time by way of a semaphore. Each executor sends its bitmap to a Handler, which stores it on
 * the model, shows it and frees a permit. Price and units are pulled from a RequestInfoCallback,
 * and out-of-stock state comes from the shared cPersistOutOfStock set.
 */
package com.selvorix.pos.components.kiosk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.text.TextUtilsCompat;

import coil.Coil;
import coil.ImageLoader;
import coil.request.ImageRequest;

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
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cPersistOutOfStock;
import com.selvorix.pos.themes.api.cInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * ConstructView, updateUnitsVisibility and updateWeightIcon dereference getSimple() without a null
 * check, so setSimple must be called before any of them.
 */
public class cKioskProductsAdapterItem extends RelativeLayout {

    // Counting semaphore that limits how many image loading threads run at once
    public static class BoundedSemaphore {
        /**
         * Number of permits currently held, kept between 0 and max by take and release.
         */
        public int signals = 0;
        public int max;

        public BoundedSemaphore(int maxSignals){
            max = maxSignals;
        }

        /**
         * Blocks while all max permits are held, then takes one; notify wakes one waiting thread,
         * which may be a release blocked at zero.
         */
        public synchronized void take() throws InterruptedException {
            while(this.signals == max) {
                wait();
            }
            this.signals++;
            this.notify();
        }

        /**
         * Waits while no permit is held, then returns one and wakes one waiter. For example, with
         * max 6 and six executors outstanding, the dispatcher waits in take until the handler
         * returns a permit here.
         */
        public synchronized void release() throws InterruptedException {
            while(this.signals == 0) {
                wait();
            }
            this.signals--;
            this.notify();
        }
    }

    /**
     * Carries one request (target size, product code, target view, model) to an executor and
     * carries the decoded bitmap back; width and height default to 0.
     */
    public static class ItemImageTaskInfo {
        public int width = 0,height=0;
        public Bitmap _bitmap;
        public String codigo;
        public ImageView image;
        public cKioskProductsAdapterItemSimple simple;
    }

    /**
     * Six permits: a permit is taken by the dispatcher before each executor starts and returned by
     * the handler after its result is applied, so at most six executors are in flight.
     */
    public static BoundedSemaphore imageSemaphore = new BoundedSemaphore(6);

    /**
     * The running dispatcher, or null when none is running; in the shown code it is set and
     * cleared only while holding the itemsTaskInfo_NEW monitor.
     */
    public static ItemImageThreadPool tPool;

    /**
     * Dispatcher thread: takes queued tasks in order, starts one executor per task and exits once
     * the queue is empty.
     */
    public static class ItemImageThreadPool extends Thread {

        public ItemImageThreadPool() {
        }

        /**
         * The no-argument Handler binds to the Looper of the thread that constructs the
         * dispatcher, which is the caller of AddItemImageTaskInfoNEW; from
         * KioskItemPreDrawListener that is the UI thread, so bitmaps are applied there.
         */
        public Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {

                try {
                    ItemImageTaskInfo info = (ItemImageTaskInfo) msg.obj;

                    // 0 is the only code sent by the executor listener; a null bitmap is still
                    // stored and set, which clears the view's image.
                    if (msg.what == 0 && info != null) {
                        if(info.simple != null)
                            info.simple.setBITMAP(info._bitmap);
                        if(info.image != null)
                            info.image.setImageBitmap(info._bitmap);
                    }
                } catch (Exception e) {
                }finally {
                    // Releasing in finally returns the permit even when applying the bitmap
                    // throws; without it, every failed delivery would keep a permit and the
                    // dispatcher would eventually block in take.
                    try {
                        imageSemaphore.release();
                    } catch (InterruptedException e) {
                    }
                }


            }
        };

        @Override
        public void run() {
            try {
                Looper.prepare();

                boolean loop = true;

                while (loop) {

                    ItemImageTaskInfo task = null;

                    // The head entry is copied and removed under the queue lock, so tasks run in
                    // the order they were added and a producer never sees a half-taken entry.
                    synchronized (itemsTaskInfo_NEW) {
                        if (cKioskProductsAdapterItem.itemsTaskInfo_NEW.size() > 0) {
                            ItemImageTaskInfo firstinfo = cKioskProductsAdapterItem.itemsTaskInfo_NEW.get(0);
                            task = new ItemImageTaskInfo();
                            task.height = firstinfo.height;
                            task.width = firstinfo.width;
                            task._bitmap = firstinfo._bitmap;
                            task.codigo = firstinfo.codigo;
                            task.image = firstinfo.image;
                            task.simple = firstinfo.simple;

                            // ItemImageTaskInfo does not override equals, so this removes exactly
                            // the head object that was copied.
                            cKioskProductsAdapterItem.itemsTaskInfo_NEW.remove(firstinfo);
                        }

                        // An empty queue ends the dispatcher and clears tPool under the same
                        // lock, so the next added task starts a fresh one.
                        if (task == null) {
                            if (tPool == this) tPool = null;
                            loop = false;
                            continue;
                        }
                    }
                    try {
                        // Called outside the queue lock, so producers can keep adding while the
                        // dispatcher waits here for one of the six permits.
                        imageSemaphore.take();
                        // realizar y escuchar las llamadas a la tarea..
                        ItemImageThreadPoolExecutor executor = new ItemImageThreadPoolExecutor(task);

                        executor.setPriority(Thread.MIN_PRIORITY);

                        // The listener runs on the executor thread and only sends a message, so
                        // all view and model updates happen on the handler's thread.
                        executor.setOnThreadListener(new com.selvorix.pos.components.kiosk.cKioskProductsAdapterItem.ItemImageThreadPoolExecutor.OnThreadListener() {
                            @Override
                            public void onFinished(ItemImageTaskInfo result) {
                                Message msg = new Message();
                                msg.obj = result;
                                msg.what = 0;
                                cKioskProductsAdapterItem.ItemImageThreadPool.this.handler.sendMessage(msg);
                            }
                        });


                        // The permit taken above travels with this executor until the handler
                        // releases it after the result arrives.
                        executor.start();
                    } catch (InterruptedException e) {
                    }
                }

            } finally {
                // Cleared on any exit, if it still refers to this dispatcher, so
                // AddItemImageTaskInfoNEW will restart the dispatcher.
                synchronized (itemsTaskInfo_NEW) {
                    if (tPool == this) tPool = null;
                }
            }

        }
    }

    /**
     * Worker thread for one task: finds or decodes the bitmap, caches a resized copy and always
     * reports a result.
     */
    public static class ItemImageThreadPoolExecutor extends Thread {
        public ItemImageTaskInfo taskInfo;
        public ItemImageTaskInfo result = null;

        public ItemImageThreadPoolExecutor(ItemImageTaskInfo _taskInfo) {
            taskInfo = _taskInfo;

        }

        public interface OnThreadListener {
            void onFinished(ItemImageTaskInfo result);
        }

        public OnThreadListener listener = null;

        public void setOnThreadListener(OnThreadListener _listener) {
            listener = _listener;
        }

        public final void notifyFinished(ItemImageTaskInfo result) {
            if (listener != null)
                listener.onFinished(result);
        }


        @Override
        public void run() {
            Bitmap imageBitmap = null;
            try {
                // Path of the KIOSK-prefixed cached image for this code; a null or empty path
                // means the database is read and nothing is cached.
                String dir = pImageDir.getImageWithPrefix(pImageDir.ImageKind.Articulo, taskInfo.codigo, "KIOSK");
                if (pBasics.isNotNullAndEmpty(dir))
                    if (new File(dir).exists())
                        imageBitmap = pImage.getImageFromFile(dir);

                if (imageBitmap == null) {
                    // The static lock serialises database reads among executors; loadImage runs
                    // its query without taking it.
                    synchronized (lock) {
                        fpGenericDataSource _recordset = new fpGenericDataSource(null);

                        _recordset.setConnectionId("main");
                        // The code passes through escapeSqlValue, so an apostrophe in it stays
                        // inside the string literal.
                        _recordset.setQuery("SELECT Imagen from tm_ArticulosPad where Codigo = '"+escapeSqlValue(taskInfo.codigo)+"'");
                        try {
                            _recordset.activateDataConnection();
                            advCursor cursor = _recordset.getCursor().getCursor();
                            if (cursor.getCount() > 0) {
                                cursor.moveToFirst();
                                // A null Imagen column leaves imageBitmap null, which the handler
                                // later applies as an empty image.
                                byte[] imageBlob = cursor.getBlob(cursor.getColumnIndex("Imagen"));
                                if (imageBlob != null)
                                    imageBitmap = pImage.getImageFromBytesNew(cursor.getBlob(cursor.getColumnIndex("Imagen")));
                            }

                        } finally {
                            // Closing and destroying in finally frees the data source even when
                            // the query throws; the exception then reaches the outer finally,
                            // which still reports a null bitmap.
                            _recordset.closeDataConnection();
                            _recordset.destroy();
                        }
                    }

                    // Writes a resized copy at the task's size to the cache path and keeps the
                    // returned bitmap, so a later request for this code finds the file and skips
                    // the query.
                    if (pBasics.isNotNullAndEmpty(dir))
                        imageBitmap = pImage.setFileFromBitmapAndResizeNoTransparent(imageBitmap, dir, taskInfo.width, taskInfo.height, false);
                }
            } finally {

                // Reporting from finally means every started executor sends exactly one result, so
                // every permit comes back through the handler even after a failure.
                ItemImageTaskInfo toreturn = new ItemImageTaskInfo();
                toreturn._bitmap = imageBitmap;
                toreturn.codigo = taskInfo.codigo;
                toreturn.height = taskInfo.height;
                toreturn.width = taskInfo.width;
                toreturn.image = taskInfo.image;
                toreturn.simple = taskInfo.simple;

                notifyFinished(toreturn);
            }
        }
    }


    /**
     * Supplies the current price (null hides the price) and unit count for a tile; queried by
     * RequestRefreshPrice and RequestRefreshUnits.
     */
    public interface RequestInfoCallback {
        Double requestPrice(cKioskProductsAdapterItem item);
        double requestUnits(cKioskProductsAdapterItem item);
    }

    /**
     * Receives plus, minus and info taps; the click handlers skip it while the product is out of
     * stock.
     */
    public interface ButtonsCallback {
        void onPlusPress(cKioskProductsAdapterItem item);
        void onMinusPress(cKioskProductsAdapterItem item);
        void onInfoPress(cKioskProductsAdapterItem item);

    }

    protected Context mContext;
    public String codigo;
    public String nombre;
    /**
     * null means no price; setPrice then hides the price view.
     */
    public Double price = null;
    /**
     * Quantity shown in the units badge; 0 hides the badge and disables the minus button.
     */
    public double units = 0.0D;
    public byte[] imagen;
    /**
     * Selects the digital-menu price background instead of the kiosk one in ConstructView.
     */
    public boolean digitalMenu = false;
    public RequestInfoCallback onRequestInfoCallback = null;
    public ButtonsCallback onButtonsCallback = null;
    public cKioskProductsAdapterItemSimple simple;
    public TextView priceView = null;
    public TextView unitsView = null;
    public ImageView weightView = null;
    public ImageView infoView = null;
    public Button plusButton = null;
    public Button minusButton = null;

    /**
     * Pending image tasks in FIFO order; created on first add, and its monitor also guards tPool.
     */
    public static ArrayList<ItemImageTaskInfo> itemsTaskInfo_NEW = null;

    /**
     * Enqueues a task and starts a dispatcher if none is running. Both steps share the monitor the
     * dispatcher holds when it finds the queue empty and clears tPool, so a new task is either
     * taken by the running dispatcher or starts a fresh one.
     */
    public static void AddItemImageTaskInfoNEW(ItemImageTaskInfo info) {
        if (itemsTaskInfo_NEW == null)
            itemsTaskInfo_NEW = new ArrayList<>();

        synchronized (itemsTaskInfo_NEW) {
            itemsTaskInfo_NEW.add(info);

            if (tPool == null) {
                tPool = new ItemImageThreadPool();
                tPool.setPriority(Thread.MIN_PRIORITY);
                tPool.start();
            }
        }
    }

    // Doubles single quotes so the value can be embedded in a SQL string literal
    static String escapeSqlValue(String value) {
        // Example: O'Neil becomes O''Neil; null stays null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Needs the tile layout inflated with the productos_item ids and the model set. With sendData
     * false it only applies styling and returns before binding name, image, stock and price.
     */
    public void ConstructView(boolean sendData){
        // Home and department tiles get the element background; product tiles get the normal one.
        if (getSimple().isHome || getSimple().DEPARTMENT != null) {
            this.setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"drawablefamiliakiosk_element",""));
        } else {
            this.setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"drawablefamiliakiosk_normal",""));
        }
        RelativeLayout innerLayout = (RelativeLayout) this.findViewById(R.id.productos_item_innerlayout);
        innerLayout.setBackgroundColor(Color.TRANSPARENT);

        plusButton = (Button) this.findViewById(R.id.productos_item_button_plus);
        minusButton = (Button) this.findViewById(R.id.productos_item_button_minus);
        infoView = (ImageView) this.findViewById(R.id.productos_item_info);
        // In Kiosk and Table modes showPlusMinus decides which buttons stay; any other value of it
        // leaves both buttons as they are. Every other mode hides both.
        switch (com.selvorix.pos.commons.persistence.cPersistKiosk.getKioskMode()) {
            case Kiosk:
            case Table:
                switch (com.selvorix.pos.commons.persistence.cPersistKiosk.showPlusMinus()) {
                    case None:
                        plusButton.setVisibility(GONE);
                        minusButton.setVisibility(GONE);
                        break;
                    case Plus:
                        minusButton.setVisibility(GONE);
                        break;
                    case Minus:
                        plusButton.setVisibility(GONE);
                        break;
                }
                break;
            default:
                plusButton.setVisibility(GONE);
                minusButton.setVisibility(GONE);
                break;
        }

        // Info and AddNoInfo hide the info button; other behaviours leave it visible.
        switch (com.selvorix.pos.commons.persistence.cPersistKiosk.getProductClickBehavior()) {
            case Info:
                infoView.setVisibility(GONE);
                break;
            case AddNoInfo:
                infoView.setVisibility(GONE);
                break;
        }
        // Only product tiles can show info, so tiles without an article always hide it.
        if (getSimple().ARTICULO == null)
            infoView.setVisibility(GONE);

        // In right-to-left locales the plus and minus buttons are turned 180 degrees to mirror
        // their artwork.
        if (TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
            plusButton.setRotation(180);
            minusButton.setRotation(180);
        }
        priceView = (TextView) this.findViewById(R.id.productos_item_textprice);
        if (!digitalMenu) {
            priceView.setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "kiosk_product_price_text", ""));
        }else{
            priceView.setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "digitalmenu_product_price_text", ""));
        }
        unitsView = (TextView) this.findViewById(R.id.productos_item_unidades);
        unitsView.setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "drawableunitsinkiosk", ""));
        unitsView.setGravity(Gravity.CENTER);
        unitsView.setLines(1);
        unitsView.setMaxLines(1);
        unitsView.setTextColor(Color.WHITE);
        unitsView.setTypeface(cMainObject.INSTANCE.getTf_Bold());
        // Units text size by screen diagonal: a 7-inch screen gets 16sp, 10 inches gets 22sp (up
        // to and including 20), and 21.5 inches gets 30sp.
        if (pBasics.screenInches < 8) {
            unitsView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        } else if (pBasics.screenInches <= 20) {
            unitsView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        } else {
            unitsView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
        }

        // Must run after unitsView and minusButton are assigned, because it sets both.
        updateUnitsVisibility();

        weightView = (ImageView) this.findViewById(R.id.productos_item_weight);
        weightView.setBackground(ResourcesCompat.getDrawable(getResources(),cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"drawableweightinkiosk",""),null));
        int margin = pBasics.DPtoPixels(8);
        weightView.setPadding(margin,margin,margin,margin);
        weightView.setAdjustViewBounds(true);
        updateWeightIcon();

        plusButton.setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "kiosk_button_plus", ""));
        minusButton.setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "kiosk_button_minus", ""));
        infoView.setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "kiosk_button_info", ""));
        infoView.setImageResource(R.drawable.kiosk_product_information);

        // Taps on out-of-stock products are ignored, and a missing callback makes the tap do
        // nothing.
        plusButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isOutOfStock()) {
                    if (onButtonsCallback != null)
                        onButtonsCallback.onPlusPress(cKioskProductsAdapterItem.this);
                }
            }
        });
        minusButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isOutOfStock()) {
                    if (onButtonsCallback != null)
                        onButtonsCallback.onMinusPress(cKioskProductsAdapterItem.this);
                }
            }
        });
        infoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isOutOfStock()) {
                    if (onButtonsCallback != null)
                        onButtonsCallback.onInfoPress(cKioskProductsAdapterItem.this);
                }
            }
        });

        TextView tv1 = (TextView) this.findViewById(R.id.productos_item_textmain);
        // Home and department tiles never show plus, minus or price, whatever the kiosk mode chose
        // above.
        if (getSimple().isHome) {
            plusButton.setVisibility(GONE);
            minusButton.setVisibility(GONE);
            priceView.setVisibility(GONE);
        } else if (getSimple().DEPARTMENT != null) {
            plusButton.setVisibility(GONE);
            minusButton.setVisibility(GONE);
            priceView.setVisibility(GONE);
        }

        tv1.setTextColor(0xd0000000);
        tv1.setTypeface(psCommon.INSTANCE.getTf_Normal());
        // In forced portrait, except on PlusMini kiosks, text is larger and the buttons and price
        // are fixed at 38dp high; outside forced portrait only the name size is set.
        if (pBasics.isForcedPortrait()) {

            if (!pBasics.isPlusMiniKiosk()) {

                tv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                plusButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                minusButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                priceView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);

                RelativeLayout.LayoutParams par1 = (LayoutParams) plusButton.getLayoutParams();
                par1.height = pBasics.DPtoPixels(38);
                plusButton.setLayoutParams(par1);

                RelativeLayout.LayoutParams par2 = (LayoutParams) minusButton.getLayoutParams();
                par2.height = pBasics.DPtoPixels(38);
                minusButton.setLayoutParams(par2);

                RelativeLayout.LayoutParams par3 = (LayoutParams) priceView.getLayoutParams();
                par3.height = pBasics.DPtoPixels(38);
                priceView.setLayoutParams(par3);
            }
        }else{
            tv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        }

        if (!sendData)
            return;
        else
            tv1.setText(getNombre());

        ImageView imageView = (ImageView) this.findViewById(R.id.productos_item_image);
        // Clips the picture to the view's outline so it does not draw past the tile's shape.
        imageView.setClipToOutline(true);

        try {
            // The image source is tried in order: home icon, remote URL, bitmap already cached on
            // the model, KIOSK-prefixed file, and finally a load deferred to pre-draw.
            if (getSimple().isHome) {
                imageView.setImageDrawable(cCommon.getDrawable(R.drawable.departments_home_transparent_icon));
            } else if (hasImageUrl()) {
                String url = "";
                // When both are set, the department URL replaces the article URL here.
                if (getSimple().ARTICULO != null)
                    url = getSimple().ARTICULO.url;
                if (getSimple().DEPARTMENT != null)
                    url = getSimple().DEPARTMENT.url;

                // Coil's shared loader fetches asynchronously and sets the result straight into
                // imageView, with crossfade off.
                ImageLoader mImageLoader = Coil.imageLoader(mContext);
                ImageRequest request = new ImageRequest.Builder(mContext)
                        .data(url)
                        .target(imageView)
                        .crossfade(false) // disable crossfade
                        .build();

                mImageLoader.enqueue(request);
            } else {
                if (getSimple().getBITMAP() != null) {
                    imageView.setImageBitmap(getSimple().getBITMAP());
                } else {
                    // Models without an image keep the layout's default picture and start no load.
                    if (getSimple().getHasImage()) {
                        String dir = pImageDir.getImageWithPrefix(pImageDir.ImageKind.Articulo, codigo, "KIOSK");

                        if (pBasics.isNotNullAndEmpty(dir)) {
                            if (new File(dir).exists()) {
                                // The file is decoded on the calling thread and cached on the
                                // model, so rebinding this model reuses the bitmap.
                                getSimple().setBITMAP(pImage.getImageFromFile(dir));
                                imageView.setImageBitmap(getSimple().getBITMAP());
                            } else {
                                // Without a cached file the load waits for the view's first
                                // pre-draw, when its width and height are known.
                                ItemImageTask(imageView);
                            }
                        } else {
                            ItemImageTask(imageView);
                        }
                    }
                }
            }
        }catch (Exception e){}

        // Runs even when image setup threw, because the surrounding catch swallows it.
        updateOutOfStock();
        RequestRefreshInfo();

    }


    /**
     * Registers a one-shot KioskItemPreDrawListener on the view; if the observer is no longer
     * alive, adding throws IllegalStateException, which is ignored, and no load starts.
     */
    public void ItemImageTask(final ImageView item) {

        if (item != null) {
            final ViewTreeObserver observer = item.getViewTreeObserver();
            try {

                ViewTreeObserver.OnPreDrawListener listener = new KioskItemPreDrawListener(this,observer,item);
                observer.addOnPreDrawListener(listener);
            } catch (java.lang.IllegalStateException ise) {}
        }

    }

    /**
     * Applies stock state at construction; the model is still null here, so the department check
     * is skipped.
     */
    public cKioskProductsAdapterItem(Context context) {
        super(context);
        mContext = context;
        updateOutOfStock();
    }
    public cKioskProductsAdapterItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        updateOutOfStock();
    }

    /**
     * Price is refreshed before units; both are no-ops without a callback.
     */
    public void RequestRefreshInfo() {
        RequestRefreshPrice();
        RequestRefreshUnits();
    }

    public void RequestRefreshPrice() {
        if (onRequestInfoCallback != null) {
            setPrice(onRequestInfoCallback.requestPrice(this));
        }
    }

    public void RequestRefreshUnits() {
        if (onRequestInfoCallback != null) {
            setUnits(onRequestInfoCallback.requestUnits(this));
        }
    }

    /**
     * Monitor shared by executors around their database reads.
     */
    public static Object lock = new Object();
    /**
     * Synchronous load on the calling thread, reached through KioskItemDeferredLoad when threads
     * are off. It uses the size-specific image path from getImage rather than the KIOSK-prefixed
     * one and does not take lock.
     */
    public final void loadImage(int width, int height, ImageView view) {
        Bitmap imageBitmap = null;

            String image = pImageDir.getImage(pImageDir.ImageKind.Articulo, getCodigo(), width, height);
            if (pBasics.isNotNullAndEmpty(image) && FileUtils.fileExists(image))
                imageBitmap = pImage.getImageFromFile(image);

            if (imageBitmap == null) {

                fpGenericDataSource _recordset = DataSourceFactory.createDataSource(null, "main");

                _recordset.setQuery("SELECT Imagen from tm_ArticulosPad where Codigo = '" + escapeSqlValue(getCodigo()) + "'");

                try {
                    _recordset.activateDataConnection();
                    advCursor cursor = _recordset.getCursor().getCursor();
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        if (cursor.getBlob(cursor.getColumnIndex("Imagen")) != null)
                            imageBitmap = pImage.getImageFromBytesNew(cursor.getBlob(cursor.getColumnIndex("Imagen")));
                    }

                } finally {
                    _recordset.closeDataConnection();
                    _recordset.destroy();
                }

                // Caches a copy resized to width and height at the size-specific path, and keeps
                // the returned bitmap.
                if (pBasics.isNotNullAndEmpty(image))
                    imageBitmap = pImage.setFileFromBitmapAndResizeNoTransparent(imageBitmap, image, width, height, false);
            }

        // Both branches store and show the bitmap; only a miss sets imageIsNull, which stops
        // KioskItemPreDrawListener from posting more synchronous loads for this model.
        if (imageBitmap != null) {
            getSimple().setBITMAP(imageBitmap);
            if (view != null)
                view.setImageBitmap(getSimple().getBITMAP());
        } else {
            getSimple().imageIsNull = true;
            getSimple().setBITMAP(imageBitmap);
            if (view != null)
                view.setImageBitmap(getSimple().getBITMAP());
        }
    }

    public static void loadImageFor(cKioskProductsAdapterItem item, int _width, int _height, ImageView _view) {
        item.loadImage(_width,_height,_view);
    }

    /**
     * A null model or a tile without an article or department has no URL; the article URL is
     * checked before the department one.
     */
    public boolean hasImageUrl() {
        if (getSimple() == null)
            return false;
        if (getSimple().ARTICULO == null && getSimple().DEPARTMENT == null)
            return false;

        if (getSimple().ARTICULO != null)
            return pBasics.isNotNullAndEmpty(getSimple().ARTICULO.url);
        else if (getSimple().DEPARTMENT != null)
            return pBasics.isNotNullAndEmpty(getSimple().DEPARTMENT.url);

        return false;
    }

    /**
     * Tiles without an article never show units; for articles it returns early while unitsView is
     * still unassigned.
     */
    public final void updateUnitsVisibility() {
        if (getSimple().ARTICULO == null) {
            unitsView.setVisibility(GONE);
            return;
        }

        if (unitsView == null)
            return;

        // Zero units hides the badge and disables minus; any other value shows it and enables
        // minus.
        if (units != 0D) {
            // Weighed products and fractional unit counts show three decimals; whole counts show
            // none, in bold.
            if (getSimple().ARTICULO.haspeso || cCore.INSTANCE.hasDecimals(getSimple().getUnidades())) {

                String tosend = psCommon.INSTANCE.getValue3Dec().format(units);

                unitsView.setVisibility(VISIBLE);

                StyleSpan characterSpan = new StyleSpan(android.graphics.Typeface.BOLD);
                StyleSpan normalSpan = new StyleSpan(android.graphics.Typeface.NORMAL);
                SpannableString spanString = new SpannableString(tosend);

                // The last four characters get normal weight at 90% size and the rest is bold. For
                // example, if the formatter gives "1.250", its length is 5, so SIZE is 1: "1" is
                // bold and ".250" is smaller.
                int SIZE = tosend.length() - 4;
                int END = tosend.length();

                spanString.setSpan(characterSpan, 0, SIZE, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                spanString.setSpan(normalSpan, SIZE, END, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                spanString.setSpan(new RelativeSizeSpan(0.90f), SIZE, END, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                unitsView.setTypeface(cMainObject.INSTANCE.getTf_Normal());
                unitsView.setText(spanString);
            } else {
                String tosend = psCommon.INSTANCE.getValue0Dec().format(units);
                unitsView.setVisibility(VISIBLE);
                unitsView.setTypeface(cMainObject.INSTANCE.getTf_Bold());
                unitsView.setText(tosend);
            }
            minusButton.setEnabled(true);
        } else {
            unitsView.setVisibility(GONE);
            minusButton.setEnabled(false);
        }
    }

    /**
     * INVISIBLE keeps the icon's space in the layout; only weighed articles show the scale icon.
     */
    public final void updateWeightIcon() {
        if (getSimple().ARTICULO == null) {
            weightView.setVisibility(INVISIBLE);
            return;
        }

        if (getSimple().ARTICULO != null) {
            if (getSimple().ARTICULO.haspeso) {
                weightView.setImageResource(R.drawable.scaleicon1);
                weightView.setVisibility(VISIBLE);
            }else
                weightView.setVisibility(INVISIBLE);
        }else
            weightView.setVisibility(INVISIBLE);
    }


    public String getCodigo() {
		return this.codigo;
	}

    public boolean getDigitalMenu() {
        return this.digitalMenu;
    }

    public byte[] getImagen() {
        return this.imagen;
    }

	public String getNombre() {
		return this.nombre;
	}

    public cKioskProductsAdapterItemSimple getSimple() {
        return this.simple;
    }

    /**
     * A product is out of stock only when its code is in the shared set; a null set counts as in
     * stock.
     */
    public boolean isOutOfStock() {
        if (cPersistOutOfStock.currentOutOfStockProducts != null)
            return cPersistOutOfStock.currentOutOfStockProducts.contains(codigo);
        else
            return false;
    }

	public void setCodigo(String paramString) {
		this.codigo = paramString;
	}

    public void setDigitalMenu(boolean paramBoolean) {
        this.digitalMenu = paramBoolean;
    }

    public void setImagen(byte[] paramArrayOfByte) {
        this.imagen = paramArrayOfByte;
    }

    public void setNombre(String paramString) {
		this.nombre = paramString;
	}

    public void setOnButtonsCallback(ButtonsCallback onButtonsCallback) {
        this.onButtonsCallback = onButtonsCallback;
    }

    public void setOnRequestInfoCallback(RequestInfoCallback onRequestInfoCallback) {
        this.onRequestInfoCallback = onRequestInfoCallback;
    }

    /**
     * Stock state is refreshed first. The price is hidden for a null price or a non-article tile;
     * out-of-stock products show the unavailable label instead of a price.
     */
    public void setPrice(Double price) {
        this.price = price;

        updateOutOfStock();

        if (priceView != null) {
            if (this.price == null || getSimple().ARTICULO == null) {
                priceView.setVisibility(GONE);
                priceView.setText("");
            } else {
                priceView.setVisibility(VISIBLE);

                if (cPersistOutOfStock.currentOutOfStockProducts != null)
                    if (cPersistOutOfStock.currentOutOfStockProducts.contains(codigo)) {
                        priceView.setText(psCommon.INSTANCE.getMasterLanguageString("oss_unavailable_product_label"));
                        return;
                    }

                // With no number format available the previous text stays.
                if (psCommon.INSTANCE.getNFormat() != null)
                    priceView.setText(psCommon.INSTANCE.getNFormat().format(price));
            }
        }
    }

    public void setSimple(cKioskProductsAdapterItemSimple simple) {
        this.simple = simple;
    }

    /**
     * Stores the count and redraws the badge at once; this needs the model set.
     */
    public void setUnits(double units) {
        this.units = units;
        updateUnitsVisibility();
    }

    /**
     * Department tiles are never greyed out. Out-of-stock products are disabled, made unclickable,
     * drawn at half alpha and lose their plus and minus buttons.
     */
    public void updateOutOfStock() {
        if (getSimple() != null && getSimple().DEPARTMENT != null)
            return;

        if (cPersistOutOfStock.currentOutOfStockProducts != null)
            if (cPersistOutOfStock.currentOutOfStockProducts.contains(codigo)) {
                this.setEnabled(false);
                this.setClickable(false);
                this.setAlpha(0.5f);
                if (minusButton != null)
                    minusButton.setVisibility(View.INVISIBLE);

                if (plusButton != null)
                    plusButton.setVisibility(View.INVISIBLE);

                return;
            }

        // In-stock tiles are re-enabled at full alpha; plus and minus keep whatever visibility
        // they have.
        this.setEnabled(true);
        this.setClickable(true);
        this.setAlpha(1f);
    }

}
