/*
 * Renders one tile of the sales screen's department list: it picks a themed background from the
 * selection, screen-size, special, navigation and reverse flags, then fills in the name, check
 * mark and icon. Icons come from a remote URL through Coil, a bitmap already held by the tile's
 * cSalesFamiliesAdapterItemSimple, a prefixed cache file, or the Imagen blob in the department's
 * table. Blob reads can run inline through loadImage or on background threads. In the threaded
 * path, a static queue feeds one dispatcher thread, which starts an executor thread per tile. A
 * static six-permit semaphore bounds how many executors are in flight, and a Handler applies each
 * result on the thread that created the dispatcher.
 */
package com.selvorix.pos.components.sales;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import coil.Coil;
import coil.ImageLoader;
import coil.request.ImageRequest;

import com.selvorix.base.common.advCursor;
import com.selvorix.base.common.FileUtils;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pImage;
import com.selvorix.base.common.pImageDir;
import com.selvorix.base.common.pImageDir.ImageKind;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.cSquareFrameLayout;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.commons.persistence.cPersistDepartments;
import com.selvorix.pos.themes.api.cInterface;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

/**
 * ConstructView and the image paths call getSimple() without null checks, so setSimple must be
 * called before the view is built.
 */
public class cSalesFamiliesAdapterItem extends LinearLayout {
    protected Context mContext;
    public String codigo;
    public String nombre;
    public byte [] imagen;
    public int color;
    public boolean hasImage;
    public boolean hasColor;
    public cSalesFamiliesAdapterItemSimple Simple;
    /**
     * Shared by every tile: the dispatcher takes a permit before starting an executor, and the
     * handler returns it after the bitmap is applied, so at most six executors are in flight.
     */
    public static BoundedSemaphore semaphore = new BoundedSemaphore(6);
    /**
     * Holds the single dispatcher thread while it runs; the dispatcher resets it to null when the
     * queue is empty, so the next AddItemImageTaskInfoNEW starts a fresh one.
     */
    public static ItemImageThreadPool tPool;
    /**
     * Pending image requests in FIFO order; the list also serves as the monitor guarding both
     * itself and tPool.
     */
    public static ArrayList<ItemImageTaskInfo> itemsTaskInfo_NEW = null;
    /**
     * Serializes the blob queries of all executor threads, so only one database read for images
     * runs at a time.
     */
    public static Object lock = new Object();
    /**
     * Ignored while alwaysUnselected is set; ConstructView reads it to choose between the normal
     * and the selected backgrounds and text colors.
     */
    public boolean selected;
    public boolean noImage = false;
    public boolean biState = false;
    /**
     * Cleared through setImagesVisibility; when false, isShowFamilyIcon returns false and the tile
     * takes the text-only branch.
     */
    public boolean showImages = true;
    public boolean reverse = false;
    public boolean alwaysUnselected = false;
    /**
     * A second switch on the icon frame: in the icon branch the frame is shown only when both this
     * and showImages are true.
     */
    public boolean showImagesParam = true;
    /**
     * Also set as a side effect of CreateFamiliaDrawable; in ConstructView it is the unpressed
     * text color of an unselected tile.
     */
    public int textColor = Color.BLACK;

    public cSalesFamiliesAdapterItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    /**
     * Builds a rounded, solid-fill drawable and sets textColor for contrast against that fill.
     */
    public LayerDrawable CreateFamiliaDrawable(int color) {
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(color);
        gd.setCornerRadius(4.0f);
        gd.setStroke(0, 0xFF5E6B83);

        // The HSV brightness decides the text color: for 0xFF202080 the largest channel is 0x80,
        // giving 128/255 ≈ 0.50, which is below 0.6, so the text turns white.
        float[] hsv = new float[3];
        Color.RGBToHSV(Color.red(color), Color.green(color), Color.blue(color), hsv);
        if (hsv[2] < 0.6f)
            textColor = Color.WHITE;
        else
            textColor = Color.BLACK;

        Drawable[] layers = { gd };
        return new LayerDrawable(layers);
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

    public cSalesFamiliesAdapterItemSimple getSimple() {
        return Simple;
    }

    public boolean isAlwaysUnselected() {
        return alwaysUnselected;
    }

    public boolean isBiState() {
        return biState;
    }

    public boolean isNoImage() {
        return noImage;
    }

    /**
     * True only when the Simple and its department both exist and the department's url is
     * non-empty, so the Coil branch never sees a missing URL.
     */
    public boolean hasRemoteImageUrl() {
        if (getSimple() == null) return false;
        if (getSimple().department == null) return false;
        return pBasics.isNotNullAndEmpty(getSimple().department.url);
    }

    /**
     * Backgrounds are reapplied on every call, while text, check mark and icon are refreshed only
     * when needInvalidate is true, so a selection change can restyle the tile without reloading
     * its image.
     */
    public void ConstructView(boolean needInvalidate) {
        boolean is_selected = selected;

        // An always-unselected tile keeps the normal look even when selected is true.
        if (isAlwaysUnselected()) is_selected = false;

        // Unselected tiles start from black text whether or not the department has a color.
        if (!is_selected) {
            if (!getSimple().getHasColor()) {
                textColor = Color.BLACK;
            } else {
                textColor = Color.BLACK;
            }

            if (pBasics.isPlus8Inch()) {
                if (!getSimple().getIsSpecial()) {
                    // Reverse tiles use the same background names with an _r suffix.
                    if (!reverse) {
                        if (getSimple().getIsNavigationElement())
                            this.setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "drawablefamiliaventaspecial_normal", ""));
                        else
                            this.setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "drawablefamiliaventa_normal", ""));
                    } else {
                        if (getSimple().getIsNavigationElement())
                            this.setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "drawablefamiliaventaspecial_normal_r", ""));
                        else
                            this.setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "drawablefamiliaventa_normal_r", ""));
                    }
                } else {
                    if (!reverse)
                        this.setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "drawablefamiliaventa_hightlighted", ""));
                    else
                        this.setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "drawablefamiliaventa_hightlighted_r", ""));
                }
            } else {
                if (!getSimple().getIsSpecial()) {
                    if (getSimple().getIsNavigationElement())
                        this.setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "drawableproductoventaspecial", ""));
                    else
                        this.setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "drawableproductoventa", ""));
                } else
                    this.setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "drawableproductoventa", ""));
            }
        } else {
            // Selected tiles ignore the special and navigation flags and only vary by screen size
            // and reverse.
            if (pBasics.isPlus8Inch()) {
                if (!reverse)
                    this.setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "drawablefamiliaventa_selected", ""));
                else
                    this.setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "drawablefamiliaventa_selected_r", ""));
            } else {
                this.setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "drawableproductoventa_selected", ""));
            }
        }

        // These views come from the layout inflated into this LinearLayout; a layout without these
        // ids would fail here.
        RelativeLayout Inner = (RelativeLayout) findViewById(R.id.familias_item_innerlayout);
        TextView textMain = (TextView) findViewById(R.id.familias_item_textmain);
        CircleImageView imageMain = (CircleImageView) findViewById(R.id.familias_item_image);
        ImageView imageCheck = (ImageView) findViewById(R.id.familias_item_imagecheck);
        cSquareFrameLayout imageFrame = (cSquareFrameLayout) findViewById(R.id.familias_item_imageframe);

        // Colorless departments get a transparent inner area so the themed background shows
        // through.
        if (!getSimple().getHasColor())
            Inner.setBackgroundColor(Color.TRANSPARENT);

        // While unselected, the text is textColor normally and white while pressed; a selected
        // tile is always white.
        if (!is_selected) {
            textMain.setTextColor(new ColorStateList(new int[][]{new int[]{-android.R.attr.state_pressed}, new int[]{android.R.attr.state_pressed}}, new int[]{textColor, Color.WHITE}));
        } else {
            textMain.setTextColor(Color.WHITE);
        }

        textMain.setTypeface(psCommon.INSTANCE.getTf_Normal());

        // With needInvalidate false, the name, visibility and icon work below is skipped.
        if (needInvalidate) {
            textMain.setText(getNombre());
            textMain.setSingleLine(false);
            // Without family icons, a tile either shows a check mark (bi-state and checked) or
            // text only.
            if (!isShowFamilyIcon()) {
                // The condition reduces to biState and isBiStateChecked(): a checked bi-state tile
                // gets the check icon, struck-through bold text, and a black or white check to
                // match the selection.
                if ((isBiState()) && ((!isBiState()) || (getSimple().isBiStateChecked()))) {
                    if ((psCommon.currentPragma.isKiosk) && (!pBasics.isPlusMiniKiosk()))
                        imageCheck.setVisibility(View.GONE);
                    else
                        imageCheck.setVisibility(View.VISIBLE);
                    textMain.setGravity(Gravity.CENTER);

                    // The strike-through flag is added to the existing paint flags, so other flags
                    // are kept.
                    textMain.setPaintFlags(((TextView) findViewById(R.id.familias_item_textmain)).getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);


                    textMain.setTypeface(psCommon.INSTANCE.getTf_Bold());
                    if (!is_selected) {
                        imageCheck.setImageResource(R.drawable.aa_actionall_black);
                    } else {
                        imageCheck.setImageResource(R.drawable.aa_actionall);
                    }
                } else {
                    // Plain tiles drop the whole icon frame, while unchecked bi-state tiles only
                    // hide the check; either way any earlier strike-through is cleared.
                    if (!isBiState()) {
                        imageMain.setVisibility(View.GONE);
                        imageFrame.setVisibility(View.GONE);
                    } else {
                        imageCheck.setVisibility(View.GONE);
                    }
                    textMain.setGravity(Gravity.CENTER);
                    textMain.setPaintFlags(textMain.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                }
            } else {
                // The frame is visible only when both showImagesParam and showImages are true.
                if (showImagesParam)
                    if (showImages)
                        imageFrame.setVisibility(View.VISIBLE);
                    else
                        imageFrame.setVisibility(View.GONE);
                else
                    imageFrame.setVisibility(View.GONE);

                // Full-size layouts align the text left beside the icon; others center it.
                if (pBasics.IsFullSize()) {
                    textMain.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                } else {
                    textMain.setGravity(Gravity.CENTER);
                }

                // Any exception while choosing or loading the icon is swallowed, leaving whatever
                // image the view already had.
                try {
                    // The code "*****" always shows the star drawable instead of a department
                    // image.
                    if (!pBasics.isEquals(getCodigo(), "*****")) {
                        if (getSimple().getIsRoot()) {
                            imageMain.setImageDrawable(cCommon.getDrawable(R.drawable.departments_home_icon));
                        } else {
                            // Priority is: root home icon, remote URL, bitmap already held by the
                            // Simple, prefixed cache file, background load, then a solid color
                            // swatch.
                            if (hasRemoteImageUrl()) {
                                ImageLoader imageLoader = Coil.imageLoader(mContext);
                                ImageRequest request = new ImageRequest.Builder(mContext)
                                        .data(getSimple().department.url)
                                        .crossfade(false)
                                        .target(imageMain)
                                        .build();
                                imageLoader.enqueue(request);
                            } else if (getSimple().getBITMAP() != null) {
                                imageMain.setImageBitmap(getSimple().getBITMAP());
                            } else if (getSimple().getHasImage()) {
                                String _path = pImageDir.getImageWithPrefix(pImageDir.ImageKind.Articulo, codigo, "SALESFAM");
                                if (pBasics.isNotNullAndEmpty(_path)) {
                                    File file = new File(_path);
                                    if (file.exists()) {
                                        getSimple().setBITMAP(pImage.getImageFromFile(_path));
                                        imageMain.setImageBitmap(getSimple().getBITMAP());
                                    } else {
                                        ItemImageTask(imageMain);
                                    }
                                } else {
                                    ItemImageTask(imageMain);
                                }
                            } else if (getSimple().getHasColor()) {
                                // A 100×100 bitmap filled with the department color stands in as
                                // the icon for departments with a color but no image.
                                Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
                                bitmap.eraseColor(getSimple().getColor());
                                imageMain.setImageBitmap(bitmap);
                            }
                        }
                    } else {
                        imageMain.setImageDrawable(cCommon.getDrawable(R.drawable.star));
                    }
                } catch (Exception ignored) {}
            }

            // Pack groups also refresh the units label and strike-through from the Simple's
            // counts.
            if (getSimple().getIsPackGroup()) {
                updateUnitsText();
                updateStrikeThrough();
            }
        }
    }

    /**
     * Waits for the next pre-draw pass, when the image view has its measured width and height, and
     * then queues or runs a load sized to it.
     */
    public void ItemImageTask(CircleImageView image) {
        if (image != null) {
            final ViewTreeObserver observer = image.getViewTreeObserver();

            final CircleImageView imageView = image;

            // Defer loading until the view is measured so the image can be sized to it
            observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // The listener removes itself, so it runs at most once per call; a dead
                    // observer is replaced by the view's current one before removal.
                    if (observer.isAlive()) observer.removeOnPreDrawListener(this);
                    else if (imageView != null) imageView.getViewTreeObserver().removeOnPreDrawListener(this);

                    // For the star code, the star drawable's bitmap is stored on the Simple and
                    // nothing is queued.
                    if (pBasics.isEquals(getCodigo(), "*****")) {
                        getSimple().setBITMAP(((android.graphics.drawable.BitmapDrawable) cCommon.getDrawable(R.drawable.star)).getBitmap());
                        return true;
                    }

                    // Nothing is loaded if a bitmap has arrived since the request was set up.
                    if (getSimple().getBITMAP() == null) {
                        // The threaded path copies the measured size, the view and the Simple into
                        // a task for the dispatcher; the inline path decodes on the current
                        // thread.
                        if (cMainObject.INSTANCE.getUseThreadsForImages()) {
                            ItemImageTaskInfo taskInfo = new ItemImageTaskInfo();
                            taskInfo.width = imageView.getWidth();
                            taskInfo.height = imageView.getHeight();
                            taskInfo.image = imageView;
                            taskInfo._bitmap = null;
                            taskInfo.codigo = getCodigo();
                            taskInfo.simple = getSimple();

                            AddItemImageTaskInfoNEW(taskInfo);
                        } else {
                            // Once loadImage has found no image, imageIsNull blocks further inline
                            // attempts for this Simple.
                            if (!getSimple().imageIsNull)
                                loadImage(imageView.getWidth(), imageView.getHeight(), imageView);
                        }
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Synchronous load, run on the calling thread: it tries a size-specific cache file, then the
     * department table's Imagen blob, which it resizes into that cache file. The result, or null,
     * goes on the Simple and the view.
     */
    public final void loadImage(int width, int height, CircleImageView image) {

        Bitmap bitmap = null;

        // This cache path is keyed by kind, code and the requested size, unlike the
        // SALESFAM-prefixed path used by ConstructView and the executor.
        String _cachedPath = pImageDir.getImage(toImageKind(getSimple().department), getCodigo(), width, height);

        if (pBasics.isNotNullAndEmpty(_cachedPath) && FileUtils.fileExists(_cachedPath)) {
            bitmap = pImage.getImageFromFile(_cachedPath);
        }

        // On a cache miss, the blob is read from the main connection.
        if (bitmap == null) {
            // Cargamos por defecto, no por resolucion
            fpGenericDataSource sqldb = DataSourceFactory.createDataSource(null, "main");
            // Apostrophes in the code are doubled, so a code like O'K becomes 'O''K' and stays one
            // SQL string literal.
            sqldb.setQuery("SELECT Imagen from " + getTableName(getSimple().department) + " where Codigo = '" + String.valueOf(getCodigo()).replace("'", "''") + "'");
            sqldb.activateDataConnection();
            advCursor lCursor = sqldb.getCursor().getCursor();
            if (lCursor.getCount() > 0) {
                lCursor.moveToFirst();
                if (lCursor.getBlob(lCursor.getColumnIndex("Imagen")) != null)
                    bitmap = pImage.getImageFromBytesNew(lCursor.getBlob(lCursor.getColumnIndex("Imagen")));
            }

            lCursor.close();
            sqldb.closeDataConnection();
            sqldb.destroy();

            // The decoded blob is resized to the view's size and written to the cache, so the next
            // call reads the file instead of the database.
            if ((pBasics.isNotNullAndEmpty(_cachedPath)) && (bitmap != null)) {
                bitmap = pImage.setFileFromBitmapAndResize(bitmap, _cachedPath, width, height);
            }
        }

        if (bitmap != null) {
            getSimple().setBITMAP(bitmap);
            if (image != null)
                image.setImageBitmap(getSimple().getBITMAP());
        } else {
            // A null result sets imageIsNull, which stops the inline path from querying again.
            getSimple().imageIsNull = true;
            getSimple().setBITMAP(bitmap);
            if (image != null)
                image.setImageBitmap(getSimple().getBITMAP());
        }
    }

    /**
     * Maps the department kind to an image kind; any kind not listed, including the top-level
     * department, becomes Familia.
     */
    public static ImageKind toImageKind(cPersistDepartments.cDepartment d) {
        switch (d.kind) {
            case SubDept:  return ImageKind.SubFamilia;
            case Group:    return ImageKind.Grupo;
            case Root:     return ImageKind.TreeNode;
            default:      return ImageKind.Familia;
        }
    }
    /**
     * Picks the table holding the Imagen blob; TreeNode, the Root kind, has no table of its own
     * and falls back to tm_Familias.
     */
    public static String getTableName(cPersistDepartments.cDepartment d) {
        ImageKind kind = toImageKind(d);
        switch (kind) {
            case Familia:    return "tm_Familias";
            case SubFamilia: return "tm_SubFamilias";
            case Grupo:      return "tm_Groups";
            default:         return "tm_Familias";
        }
    }

    /**
     * Icons need both this tile's showImages flag and the current theme's
     * ShowFamilyIconOnSalesScreen setting.
     */
    public final boolean isShowFamilyIcon() {
        if (!showImages) return false;

        return cInterface.getBooleanElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "ShowFamilyIconOnSalesScreen","");
    }

    public void setAlwaysUnselected(boolean alwaysUnselected) {
        this.alwaysUnselected = alwaysUnselected;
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

    public void setImagen(byte [] imagen) {
        this.imagen = imagen;
    }

    public void setImagesVisibility(boolean show) {
        this.showImages = show;
    }

    public void setIsBiState(boolean biState) {
        this.biState = biState;
    }

    public void setNoImage(boolean noImage) {
        this.noImage = noImage;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public void setReverse(boolean reverse) {
        this.reverse = reverse;
    }

    public void setShowImagesParam(boolean showImagesParam) {
        this.showImagesParam = showImagesParam;
    }

    /**
     * Besides storing the Simple, registers callbacks so changes to its units or completion state
     * update the units label and strike-through without a full ConstructView.
     */
    public void setSimple(cSalesFamiliesAdapterItemSimple familiesAdapterItemSimple) {
        this.Simple = familiesAdapterItemSimple;
        this.Simple.setUnitsChangedCallback(new cSalesFamiliesAdapterItemSimple.IUnitsChangedCallback() {
            @Override
            public void onChanged() {
                updateUnitsText();
            }

            @Override
            public void onCompletedChanged() { updateStrikeThrough(); }
        });
    }

    /**
     * Adds or clears only the strike-through bit, based on the Simple's pack-completed state.
     */
    public void updateStrikeThrough() {
        if (getSimple().getIsPackCompleted()) {
            ((TextView) findViewById(R.id.familias_item_textmain)).setPaintFlags(((TextView) findViewById(R.id.familias_item_textmain)).getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            ((TextView) findViewById(R.id.familias_item_textmain)).setPaintFlags(((TextView) findViewById(R.id.familias_item_textmain)).getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        }
    }

    /**
     * The "0" pattern prints whole numbers, so current 3 and max 6 show as "3/6"; fractions are
     * rounded.
     */
    public void updateUnitsText() {
        NumberFormat formatter = new DecimalFormat("0");
        String formatted = formatter.format(Simple.getCurrentUnits()) + "/" + formatter.format(Simple.getMaxUnits());
        ((TextView) findViewById(R.id.innertext)).setText(formatted);
    }

    /**
     * Appends under the list's monitor and starts the dispatcher if none is running, so a request
     * added just as the dispatcher exits still gets a new one.
     */
    public static void AddItemImageTaskInfoNEW(ItemImageTaskInfo item) {
        // The list is created lazily here, before any lock exists to guard that step.
        if (itemsTaskInfo_NEW == null) itemsTaskInfo_NEW = new ArrayList<ItemImageTaskInfo>();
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
     * A request or result for one tile: the target view, its Simple and code, the measured size
     * and, in results, the decoded bitmap.
     */
    public static class ItemImageTaskInfo {
        public int width = 0;
        public int height = 0;
        public CircleImageView image;
        /**
         * Null in queued requests; set by the executor in the result it posts back.
         */
        public Bitmap _bitmap;
        public String codigo;
        public cSalesFamiliesAdapterItemSimple simple;
    }

    // Limits how many image loading threads run at the same time
    public static class BoundedSemaphore {
        /**
         * Number of permits currently held; take and release keep it between 0 and maxPermits.
         */
        public int permits = 0;
        public int maxPermits;

        public BoundedSemaphore(int maxPermits) {
            this.maxPermits = maxPermits;
        }

        /**
         * Blocks while all permits are held, then takes one and wakes a waiter.
         */
        public synchronized void take() throws InterruptedException {
            while (this.permits == this.maxPermits) {
                wait();
            }
            this.permits++;
            notify();
        }

        /**
         * Blocks while no permit is held, then returns one; each call pairs with an earlier take.
         */
        public synchronized void release() throws InterruptedException {
            while (this.permits == 0) {
                wait();
            }
            this.permits--;
            notify();
        }
    }

    /**
     * Dispatcher thread: it drains the queue one task at a time, starting an executor for each
     * once a permit is free, and exits when the queue is empty.
     */
    public static class ItemImageThreadPool extends Thread {
        /**
         * This Handler is created when the dispatcher is constructed, which happens in
         * AddItemImageTaskInfoNEW, normally called from the UI thread's pre-draw listener, so
         * results are applied on that thread's looper.
         */
        public Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ItemImageTaskInfo info = (ItemImageTaskInfo) msg.obj;

                try {
                    // Only what == 0 carries a result; the bitmap, possibly null, goes on both the
                    // Simple and the view.
                    if ((msg.what == 0) && (info != null)) {
                        if (info.simple != null) {
                            info.simple.setBITMAP(info._bitmap);
                        }
                        if (info.image != null) {
                            info.image.setImageBitmap(info._bitmap);
                        }
                    }
                } catch (Exception ignored) {
                } finally {
                    // The permit is returned even if applying the bitmap throws; otherwise six
                    // failures would stall every later load.
                    try {
                        semaphore.release();
                    } catch (InterruptedException ignored) {}
                }
            }
        };

        /**
         * Looper.prepare is called, but the loop never runs on this thread; its Handler is bound
         * to the constructing thread's looper.
         */
        public void run() {
            try
            {
                Looper.prepare();

                boolean continueLoop = true;

                while (continueLoop) {
                    ItemImageTaskInfo taskInfo = null;
                    // Taking the head and deciding whether to exit happen under one lock, so an
                    // add racing with shutdown either is seen here or restarts the dispatcher.
                    synchronized (itemsTaskInfo_NEW)
                    {
                        if (itemsTaskInfo_NEW.size() > 0) {
                            taskInfo = itemsTaskInfo_NEW.get(0);
                            // A copy of the head is handed on, and the queued object is then
                            // removed.
                            ItemImageTaskInfo _taskInfo = new ItemImageTaskInfo();
                            _taskInfo.height = taskInfo.height;
                            _taskInfo.width = taskInfo.width;
                            _taskInfo._bitmap = taskInfo._bitmap;
                            _taskInfo.codigo = taskInfo.codigo;
                            _taskInfo.image = taskInfo.image;
                            _taskInfo.simple = taskInfo.simple;
                            taskInfo = _taskInfo;
                            itemsTaskInfo_NEW.remove(itemsTaskInfo_NEW.get(0));
                        }
                        // An empty queue ends the loop, and tPool is cleared only if it still
                        // points at this thread.
                        if (taskInfo == null) {
                            if (tPool == this) tPool = null;
                            continueLoop = false;
                        }
                    }

                    if (taskInfo != null) {
                        try {
                            // Blocks the dispatcher once six executors are in flight, until the
                            // handler releases a permit.
                            semaphore.take();

                            // Each task gets its own low-priority thread, and its finished
                            // callback posts the result to the handler.
                            ItemImageThreadPoolExecutor executor = new ItemImageThreadPoolExecutor(taskInfo);
                            executor.setPriority(Thread.MIN_PRIORITY);
                            executor.setOnThreadListener(new ItemImageThreadPoolExecutor.OnThreadListener() {
                                @Override
                                public void onFinished(ItemImageTaskInfo itemImageTaskInfo) {
                                    Message msgMain = new Message();
                                    msgMain.obj = itemImageTaskInfo;
                                    msgMain.what = 0;
                                    handler.sendMessage(msgMain);
                                }
                            });
                            executor.start();
                        } catch (InterruptedException ignored) {}
                    }
                }
            } finally {
                // Clears tPool even if the loop ends through an exception, so later adds can start
                // a new dispatcher.
                synchronized (itemsTaskInfo_NEW) {
                    if (tPool == this) tPool = null;
                }
            }
        }
    }

    /**
     * Loads one tile's bitmap off the UI thread and always reports back through the listener.
     */
    public static class ItemImageThreadPoolExecutor extends Thread {
        public ItemImageTaskInfo currentTask = null;
        public ItemImageTaskInfo taskInfo;
        public OnThreadListener listener = null;

        public interface OnThreadListener {
            public void onFinished(ItemImageTaskInfo itemImageTaskInfo);
        }

        public ItemImageThreadPoolExecutor(ItemImageTaskInfo info) {
            taskInfo = info;
        }

        public final void notifyFinished(ItemImageTaskInfo info) {
            if (listener != null) {
                listener.onFinished(info);
            }
        }

        public void setOnThreadListener(OnThreadListener listener) {
            this.listener = listener;
        }

        /**
         * Tries the SALESFAM-prefixed cache file first and falls back to the Imagen blob, resizing
         * it into that file; finally always notifies, with a null bitmap on failure, so the
         * handler still runs and releases the permit.
         */
        public void run() {
            Bitmap bitmap = null;
            try {
                // Uses the same prefixed path as ConstructView's synchronous check, so a file
                // written here is found there on the next bind.
                String _cachedPath = pImageDir.getImageWithPrefix(toImageKind(taskInfo.simple.department), taskInfo.codigo, "SALESFAM");

                if (pBasics.isNotNullAndEmpty(_cachedPath)) {
                    File file = new File(_cachedPath);
                    if (file.exists()) {
                        bitmap = pImage.getImageFromFile(_cachedPath);
                    } else
                        bitmap = null;
                } else bitmap = null;

                if (bitmap == null) {
                    // Holding the static lock keeps blob queries from running in parallel across
                    // executors.
                    synchronized (lock) {
                        fpGenericDataSource sqldb = new fpGenericDataSource(null);
                        sqldb.setConnectionId("main");
                        sqldb.setQuery("SELECT Imagen from " + getTableName(taskInfo.simple.department) + " where Codigo = '"  + String.valueOf(taskInfo.codigo).replace("'", "''") + "'");

                        try {
                            sqldb.activateDataConnection();
                            advCursor lCursor = sqldb.getCursor().getCursor();

                            if (lCursor.getCount() > 0) {
                                lCursor.moveToFirst();
                                if (lCursor.getBlob(lCursor.getColumnIndex("Imagen")) != null)
                                    bitmap = pImage.getImageFromBytesNew(lCursor.getBlob(lCursor.getColumnIndex("Imagen")));
                                else
                                    bitmap = null;
                            } else
                                bitmap = null;
                        } catch (Exception ignored) {
                        } finally {
                            sqldb.closeDataConnection();
                            sqldb.destroy();
                        }
                    }

                    // Resizes the result to the measured view size and stores it at the cache
                    // path.
                    if (pBasics.isNotNullAndEmpty(_cachedPath)) {
                        bitmap = pImage.setFileFromBitmapAndResize(bitmap, _cachedPath, taskInfo.width, taskInfo.height);
                    }
                }
            } finally {
                // A fresh result object carries the bitmap with the original view and Simple to
                // the listener.
                ItemImageTaskInfo info = new ItemImageTaskInfo();
                info._bitmap = bitmap;
                info.codigo = taskInfo.codigo;
                info.height = taskInfo.height;
                info.width = taskInfo.width;
                info.image = taskInfo.image;
                info.simple = taskInfo.simple;
                notifyFinished(info);
            }
        }
    }

}
