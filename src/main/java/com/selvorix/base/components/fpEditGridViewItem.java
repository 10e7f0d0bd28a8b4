/*
 * A CardView grid cell that shows a name, an optional image or colour swatch, a price and a
 * selection mark, all driven by an fpEditGridViewItemSimple that also caches the decoded bitmap
 * and the colour drawable. ConstructView rebuilds the visuals only when forced or when
 * mustberemade is set, which setIsSelected does on a change. URL images go through Coil. Byte
 * images go through ItemImageTask, whose pre-draw listener waits until the view is measured and
 * then starts an ItemImageThreadPool thread or posts drawImage. Each loader looks for a cached
 * file by kind, code and size, and otherwise decodes the bytes and writes a resized file; the
 * result is stored in the simple and set on the ImageView. A separate static AsyncTask,
 * ItemImageTaskPool, drains a shared queue the same way.
 */
package com.selvorix.base.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import coil.Coil;
import coil.ImageLoader;
import coil.request.ImageRequest;

import com.selvorix.base.common.FileUtils;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pColors;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pImage;
import com.selvorix.base.common.pImageDir;
import com.selvorix.base.common.pUnits;
import com.selvorix.base.common.psCommon;
import com.selvorix.pos.themes.api.cInterface;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

public class fpEditGridViewItem extends CardView {
    /**
     * Context used to obtain Coil's image loader and to build its requests.
     */
    protected Context mContext;
    /**
     * Data source for the cell; setSimple also copies its colour and price into this view.
     */
    public fpEditGridViewItemSimple simple;
    public String nombre;
    public String codigo;

    public boolean isSelected;
    public boolean hasImage;
    public boolean hasColor;
    public int color;

    /**
     * Chooses the image directory in drawImage: Product uses Articulo and Family uses Familia,
     * while any other kind skips the file lookup entirely.
     */
    public pEnum.enumItemKind itemKind = pEnum.enumItemKind.Custom;

    /**
     * When set, ConstructView hides the name text so the image fills the cell.
     */
    public boolean isFullImage = false;
    /**
     * When set, the name is passed through the master language lookup before it is shown.
     */
    public boolean mustbetranslated=false;
    /**
     * Set by setIsSelected when the selection changes and cleared by ConstructView, so the next
     * unforced ConstructView call rebuilds the cell once.
     */
    public boolean mustberemade=false;
    public boolean isKiosk=false;
    /**
     * Fancy cells show selection with a mark view; plain cells show it through the background and
     * the text colour.
     */
    public boolean isFancy=false;

    /**
     * Fancy cells with this flag get a generated colour background, and their colour swatch image
     * is hidden.
     */
    public boolean isColorFillButton=false;

    /**
     * Picks the kiosk text size by threshold: below 2, below 3, below 4, or otherwise. For
     * example, 2.5 gives 24sp on a mini kiosk and 16sp on other kiosks.
     */
    public float correctTextLevel=0;


    /**
     * Queues a request on the shared list under the list's lock and starts one ItemImageTaskPool
     * when none is running. That task drains the list, including entries added while it runs, and
     * onPostExecute clears IITP so a later add starts a fresh task.
     */
    public static void AddItemImageTaskInfo(ItemImageTaskInfo itTaskInfo) {
        if (itemsTaskInfo == null)
            itemsTaskInfo = new ArrayList<ItemImageTaskInfo>();

        synchronized (itemsTaskInfo) {
            itemsTaskInfo.add(itTaskInfo);
        }

        if (IITP == null) {
            IITP = new ItemImageTaskPool();
            IITP.execute(itemsTaskInfo);
        }
    }

    /**
     * Starts one low-priority thread per request. The thread object is built here, so its Handler
     * binds to the calling thread's Looper; calling from a thread without a Looper throws.
     */
    public static void AddItemImageTaskInfoNEW(ItemImageTaskInfo itTaskInfo) {
        ItemImageThreadPool newPool = new ItemImageThreadPool(itTaskInfo);
        newPool.setPriority(Thread.MIN_PRIORITY);
        newPool.start();
    }

    /**
     * Removes the first entry equal to the given object, which is the same instance since
     * ItemImageTaskInfo does not override equals here.
     */
    public static void RemoveItemImageTaskInfo(ItemImageTaskInfo itTaskInfo) {
        if (itemsTaskInfo != null)
            synchronized (itemsTaskInfo) {
                itemsTaskInfo.remove(itTaskInfo);
            }
    }

    /**
     * Carries one image request (code, kind, target size, target view, data object) and, once
     * copied, its result bitmap. image is cast to ImageView by the code that applies the result.
     */
    public static class ItemImageTaskInfo {
        public byte[] TTT;
        public pEnum.enumItemKind itemKind;
        public int width = 0;
        public int height = 0;
        public Bitmap _bitmap;
        public String codigo;
        public Object image;
        public fpEditGridViewItemSimple simple;

        public ItemImageTaskInfo() {
            itemKind = pEnum.enumItemKind.Custom;
        }
    }

    /**
     * Created lazily on the first add; it also serves as the lock for every access to the queue.
     */
    public static ArrayList<ItemImageTaskInfo> itemsTaskInfo;

    /**
     * Drains the shared queue in the background: it peeks at the head, loads the bitmap, publishes
     * it to the UI thread, then removes the head, until the list is empty.
     */
    public static class ItemImageTaskPool extends AsyncTask<ArrayList<ItemImageTaskInfo>, ItemImageTaskInfo, Void> {
        @Override
        public Void doInBackground(ArrayList<ItemImageTaskInfo>... params) {
            // The list is shared and guarded by its own lock; removal is by object, so adding the
            // same info twice removes only one copy per pass.
            while (true) {
                ItemImageTaskInfo head;
                // Only the peek holds the lock, so other threads can keep adding while the slow
                // file and decode work runs.
                synchronized (params[0]) {
                    if (params[0].size() == 0) break;
                    head = params[0].get(0);
                }
                Bitmap _bitmap = null;
                String fileName = null;
                // Product and Family codes map to cached image files sized for the target. Other
                // kinds leave fileName null, so nothing is read or written.
                switch (head.itemKind) {
                    case Product:
                        fileName = pImageDir.getImage(pImageDir.ImageKind.Articulo, head.codigo, head.width, head.height);
                        if ((pBasics.isNotNullAndEmpty(fileName)) && (FileUtils.fileExists(fileName)))
                            _bitmap = pImage.getImageFromFile(fileName);
                        break;
                    case Family:
                        fileName = pImageDir.getImage(pImageDir.ImageKind.Familia, head.codigo, head.width, head.height);
                        if ((pBasics.isNotNullAndEmpty(fileName)) && (FileUtils.fileExists(fileName)))
                            _bitmap = pImage.getImageFromFile(fileName);
                        break;
                    default:
                        break;
                }
                // With no cached file, the item's raw bytes are decoded. If a file name was
                // resolved, a resized copy is written there and returned, so the next load of that
                // code and size hits the file.
                if (_bitmap == null) {
                    if (head.simple != null)
                        if (head.simple.getImagen() != null) {
                            _bitmap = cImage.GetImagefromBytesNew(head.simple.getImagen());
                            if (pBasics.isNotNullAndEmpty(fileName))
                                _bitmap = pImage.setFileFromBitmapAndResize(_bitmap, fileName, head.width, head.height);
                        }
                }
                // Results go out in a new info object, so the queued entry is never changed and
                // can still be matched for removal.
                ItemImageTaskInfo taskInfo = new ItemImageTaskInfo();
                taskInfo._bitmap = _bitmap;
                taskInfo.codigo = head.codigo;

                taskInfo.height = head.height;
                taskInfo.width = head.width;
                taskInfo.image = head.image;
                taskInfo.simple = head.simple;

                // AsyncTask delivers this to onProgressUpdate on the UI thread, where views may be
                // touched.
                publishProgress(taskInfo);


                // Removal happens only after publishing, so the head stays in the list, and keeps
                // the loop going, while it is being loaded.
                fpEditGridViewItem.RemoveItemImageTaskInfo(head);
            }
            return null;
        }

        @Override
        public void onProgressUpdate(ItemImageTaskInfo... values) {
            super.onProgressUpdate(values);

            if (values != null) {
                if (values[0].simple != null) {
                    values[0].simple.setBITMAP(values[0]._bitmap);
                }

                if (values[0].image != null) {
                    if (values[0].image instanceof RoundedImageView) {
                        RoundedImageView iv = (RoundedImageView) values[0].image;
                        iv.setImageBitmap(values[0]._bitmap);
                    } else {
                        ImageView iv = (ImageView) values[0].image;
                        iv.setImageBitmap(values[0]._bitmap);
                    }
                }
            }
        }

        @Override
        public void onPostExecute(Void result) {
            // Lets the next AddItemImageTaskInfo call start a new task once this one has drained
            // the list.
            fpEditGridViewItem.IITP = null;
        }
    }


    /**
     * A thread that loads exactly one request and then ends. The result goes back through its
     * Handler to the Looper of the thread that created this object.
     */
    public static class ItemImageThreadPool extends Thread {
        /**
         * The request to load; it is read only by run.
         */
        public ItemImageTaskInfo taskInfo;
        /**
         * The result, written by the worker in deliverResult and read by the handler.
         */
        public ItemImageTaskInfo currentTask=null;

        // Applies the loaded bitmap on the thread that created this handler
        public Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    // Message 0 is the only one sent. getTaskInfo returns currentTask, so the two
                    // null checks test the same field, and any failure while applying the result
                    // is swallowed.
                    if (msg.what == 0) {
                        if (getTaskInfo(ItemImageThreadPool.this) != null) {
                            if (currentTask != null) {
                                if (currentTask.simple != null)
                                    currentTask.simple.setBITMAP(currentTask._bitmap);

                                if (currentTask.image != null) {
                                    if (currentTask.image instanceof RoundedImageView) {
                                        RoundedImageView iv = (RoundedImageView) currentTask.image;
                                        iv.setImageBitmap(currentTask._bitmap);
                                    } else {
                                        ImageView iv = (ImageView) currentTask.image;
                                        iv.setImageBitmap(currentTask._bitmap);
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        };


        public ItemImageThreadPool(ItemImageTaskInfo taskInfo) {
            this.taskInfo = taskInfo;
        }

        /**
         * Static accessor for the pool's current result.
         */
        public static ItemImageTaskInfo getTaskInfo(ItemImageThreadPool pool) {
            return pool.currentTask;
        }

        /**
         * currentTask is set before the message is sent, so the handler sees this result.
         */
        public final void deliverResult(final ItemImageTaskInfo taskInfo) {
            currentTask = taskInfo;
            handler.sendEmptyMessage(0);
        }

        /**
         * Runs on the worker thread and uses the same lookup as ItemImageTaskPool: cached file
         * first, then decoded bytes, written back as a resized file when a name was resolved.
         */
        @Override
        public void run() {
            Bitmap _bitmap = null;
            String fileName = null;
            switch (taskInfo.itemKind) {
                case Product:
                    fileName = pImageDir.getImage(pImageDir.ImageKind.Articulo, taskInfo.codigo, taskInfo.width, taskInfo.height);
                    if ((pBasics.isNotNullAndEmpty(fileName)) && (FileUtils.fileExists(fileName)))
                        _bitmap = pImage.getImageFromFile(fileName);
                    break;
                case Family:
                    fileName = pImageDir.getImage(pImageDir.ImageKind.Familia, taskInfo.codigo, taskInfo.width, taskInfo.height);
                    if ((pBasics.isNotNullAndEmpty(fileName)) && (FileUtils.fileExists(fileName)))
                        _bitmap = pImage.getImageFromFile(fileName);
                    break;
                default:
                    break;
            }
            if (_bitmap == null) {
                if (taskInfo.simple != null) {
                    if (taskInfo.simple.getImagen() != null) {
                        _bitmap = cImage.GetImagefromBytesNew(taskInfo.simple.getImagen());
                        if (pBasics.isNotNullAndEmpty(fileName))
                            _bitmap = pImage.setFileFromBitmapAndResize(_bitmap, fileName, taskInfo.width, taskInfo.height);
                    }
                }
            }

            // A new info object carries the result, leaving the request untouched.
            ItemImageTaskInfo innerItem = new ItemImageTaskInfo();

            innerItem._bitmap = _bitmap;
            innerItem.codigo = taskInfo.codigo;

            innerItem.height = taskInfo.height;
            innerItem.width = taskInfo.width;
            innerItem.image = taskInfo.image;
            innerItem.simple = taskInfo.simple;

            deliverResult(innerItem);
        }
    }


    /**
     * Non-null while an ItemImageTaskPool is draining itemsTaskInfo; used to avoid starting a
     * second one.
     */
    public static ItemImageTaskPool IITP;

    /**
     * Only the inflation constructor is provided, so the cell is built from a layout that must
     * contain the text, image, selected and price child views.
     */
    public fpEditGridViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    /**
     * Does nothing unless forceBuild or mustberemade is true. It then sets the background, price,
     * text, image source, kiosk text size and enabled state, in that order.
     */
    @SuppressLint("NewApi")
    public void ConstructView(boolean forceBuild) {
        if ((forceBuild) || (mustberemade)) {
            int normalBackground = cInterface.getDrawableElementAsResource(psCommon.currentPragma.pragmaKind, "stdbtn_generic", "");
            int selectedBackground = cInterface.getDrawableElementAsResource(psCommon.currentPragma.pragmaKind, "stdbtn_generic_selected", "");

            if (!isFancy) {
                if (!isSelected)  this.setBackgroundResource(normalBackground);
                else this.setBackgroundResource(selectedBackground);
            } else {
                if (!isColorFillButton) {
                    this.setBackgroundResource(normalBackground);
                    if (this.isSelected)  this.showSelected();
                    else  this.hideSelected();
                } else  {
                    // forceNotDefault is false, so the drawable is cached on the simple and reused
                    // by later rebuilds.
                    Drawable d=CreateColorDrawable(this.color,false);
                    setBackgroundDrawable(d);

                    if (this.isSelected)  this.showSelected();
                    else  this.hideSelected();
                }
            }

            // The price is shown only when it is set and non-zero; for example, a price of 0.0
            // hides the label.
            if (this.price != null) {
                if (this.price.floatValue() != 0.0F) {
                    this.showPrice();
                } else {
                    this.hidePrice();
                }
            } else {
                this.hidePrice();
            }


            // Cleared here so that later unforced calls skip the rebuild until the selection
            // changes again.
            mustberemade=false;

            if (!isFancy) {
                if (isSelected)
                    ((TextView) this.findViewById(R.id.gridview_item_textmain)).setTextColor(Color.WHITE);
                else
                    ((TextView) this.findViewById(R.id.gridview_item_textmain)).setTextColor(0xFF242424);
            }
            if (isFullImage) {
                ((TextView) this.findViewById(R.id.gridview_item_textmain)).setVisibility(View.GONE);
                if (psCommon.INSTANCE.getTf_Bold() != null)
                    ((TextView) this.findViewById(R.id.gridview_item_textmain)).setTypeface(psCommon.INSTANCE.getTf_Normal());
            } else {
                if (psCommon.INSTANCE.getTf_Bold() != null)
                    ((TextView) this.findViewById(R.id.gridview_item_textmain)).setTypeface(psCommon.INSTANCE.getTf_Normal());
                if (!mustbetranslated) {
                    ((TextView) this.findViewById(R.id.gridview_item_textmain)).setText(this.getNombre());
                } else {
                    ((TextView) this.findViewById(R.id.gridview_item_textmain)).setText(cComponentsCommon.INSTANCE.getMasterLanguageString(this.getNombre()));
                }
                // A limit of 1 makes the text single-line; any other value is used as the maximum
                // line count.
                if (this.getMaxTextLines() == 1)
                    ((TextView) this.findViewById(R.id.gridview_item_textmain)).setSingleLine(true);
                else
                    ((TextView) this.findViewById(R.id.gridview_item_textmain)).setMaxLines(this.getMaxTextLines());
            }
            // Image source priority: a URL through Coil, then raw image bytes, then a solid colour
            // swatch, else no image.
            if (this.getSimple() != null) {
                if (pBasics.isNotNullAndEmpty(this.getSimple().getUrl())) {
                    ImageView iv = this.findViewById(R.id.gridview_item_image);
                    if (this.findViewById(R.id.gridview_item_image).getVisibility() != View.VISIBLE)
                        this.findViewById(R.id.gridview_item_image).setVisibility(View.VISIBLE);

                    // Coil loads asynchronously into the ImageView; crossfade is off, so the image
                    // appears at once.
                    ImageLoader imageLoader = Coil.imageLoader(mContext);
                    ImageRequest request = new ImageRequest.Builder(mContext)
                            .data(this.getSimple().getUrl())
                            .crossfade(false)
                            .target(iv).build();
                    imageLoader.enqueue(request);
                } else {
                    if (this.getSimple().getImagen() != null) {
                        View iv = this.findViewById(R.id.gridview_item_image);
                        if (this.findViewById(R.id.gridview_item_image).getVisibility() != View.VISIBLE)
                            this.findViewById(R.id.gridview_item_image).setVisibility(View.VISIBLE);
                        // The name text is pinned to the bottom with wrap-content height, so the
                        // image keeps the space above it. The params are replaced only when the
                        // height is not already wrap-content.
                        if (((TextView) this.findViewById(R.id.gridview_item_textmain)).getLayoutParams().height != RelativeLayout.LayoutParams.WRAP_CONTENT) {
                            RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                    RelativeLayout.LayoutParams.WRAP_CONTENT);
                            p1.topMargin = 2;
                            p1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                            ((TextView) this.findViewById(R.id.gridview_item_textmain)).setLayoutParams(p1);
                        }
                        // A cached bitmap is shown at once; otherwise loading waits for the view's
                        // measured size.
                        if (this.getSimple().getBITMAP() == null) {
                            ItemImageTask(iv);
                        } else {
                            // A recycled bitmap cannot be drawn, so it is dropped from the cache
                            // and loaded again.
                            if (this.getSimple().getBITMAP().isRecycled()) {
                                this.getSimple().setBITMAP(null);
                                ItemImageTask(iv);
                            } else {
                                ImageView iv2 = (ImageView) iv;
                                iv2.setImageBitmap(this.getSimple().getBITMAP());
                            }
                        }
                    } else if (this.getSimple().hascolor) {
                        if (!this.isColorFillButton) {
                            ImageView iv = this.findViewById(R.id.gridview_item_image);
                            if (this.findViewById(R.id.gridview_item_image).getVisibility() != View.VISIBLE)
                                this.findViewById(R.id.gridview_item_image).setVisibility(View.VISIBLE);
                            if (((TextView) this.findViewById(R.id.gridview_item_textmain)).getLayoutParams().height != RelativeLayout.LayoutParams.WRAP_CONTENT) {
                                RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                                p1.topMargin = 2;
                                p1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                ((TextView) this.findViewById(R.id.gridview_item_textmain)).setLayoutParams(p1);
                            }
                            // A 100x100 bitmap filled with the item colour serves as the swatch,
                            // and the ImageView scales it to fit.
                            Bitmap b = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
                            b.eraseColor(this.getSimple().getColor());
                            iv.setImageBitmap(b);
                        } else  {
                            if (this.findViewById(R.id.gridview_item_image).getVisibility()!=View.INVISIBLE)
                                this.findViewById(R.id.gridview_item_image).setVisibility(View.INVISIBLE);
                        }
                    } else {
                        // With no image and no colour, the image view is cleared and made
                        // invisible. Image-less items may wrap their name over several lines.
                        ImageView iv = this.findViewById(R.id.gridview_item_image);
                        iv.setImageDrawable(null);
                        if (this.findViewById(R.id.gridview_item_image).getVisibility() != View.INVISIBLE)
                            this.findViewById(R.id.gridview_item_image).setVisibility(View.INVISIBLE);
                        if (this.getSimple().imageLess) {
                            ((TextView) this.findViewById(R.id.gridview_item_textmain)).setSingleLine(false);
                        }
                    }
                }
            } else {
                ImageView iv = this.findViewById(R.id.gridview_item_image);
                iv.setImageDrawable(null);
                if (this.findViewById(R.id.gridview_item_image).getVisibility() != View.INVISIBLE)
                    this.findViewById(R.id.gridview_item_image).setVisibility(View.INVISIBLE);
                ((TextView) this.findViewById(R.id.gridview_item_textmain)).setSingleLine(false);
            }

            ((TextView) this.findViewById(R.id.gridview_item_textmain)).setHorizontallyScrolling(false);

            // Kiosk cells get larger text at lower correctTextLevel values, with larger sizes on a
            // mini kiosk.
            if (isKiosk) {
                if (pBasics.isPlusMiniKiosk()) {
                    if ((TextView) this.findViewById(R.id.gridview_item_textmain) != null) {
                        if (correctTextLevel<2) {
                            ((TextView) this.findViewById(R.id.gridview_item_textmain)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
                        } else if (correctTextLevel<3) {
                            ((TextView) this.findViewById(R.id.gridview_item_textmain)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                        } else if (correctTextLevel<4) {
                            ((TextView) this.findViewById(R.id.gridview_item_textmain)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                        } else {
                            ((TextView) this.findViewById(R.id.gridview_item_textmain)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        }
                    }
                } else {
                    if (correctTextLevel<2) {
                        ((TextView) this.findViewById(R.id.gridview_item_textmain)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                    } else if (correctTextLevel<3) {
                        ((TextView) this.findViewById(R.id.gridview_item_textmain)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    } else if (correctTextLevel<4) {
                        ((TextView) this.findViewById(R.id.gridview_item_textmain)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    } else {
                        ((TextView) this.findViewById(R.id.gridview_item_textmain)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    }
                }

                // On a kiosk, only product cells keep the configured line limit; every other kind
                // may use up to three lines.
                if (itemKind != pEnum.enumItemKind.Product)
                    ((TextView) this.findViewById(R.id.gridview_item_textmain)).setMaxLines(3);
            }
            // A disabled item is made non-clickable and drawn at half opacity; showPrice also
            // shows the unavailable label in its place.
            if (simple != null) {
                if (simple.enabled) {
                    this.setEnabled(true);
                    this.setAlpha(1);
                } else {
                    this.setEnabled(false);
                    this.setAlpha((float) 0.5);
                }
            }
        }
    }

    /**
     * Returns the simple's cached drawable when there is one, ignoring the color argument.
     * Otherwise it builds a rounded fill with a darker pressed state and sets textColor to
     * contrast with the colour. Only the default, non-forced drawable is cached, together with its
     * text colour.
     */
    public StateListDrawable CreateColorDrawable(int color, boolean forceNotDefault) {
        if (this.getSimple()!=null)
            if (this.getSimple().COLORDRAWABLE!=null) {
                textColor = this.getSimple().COLORTEXTO;
                return this.getSimple().COLORDRAWABLE;
            }
        GradientDrawable shape =  new GradientDrawable();
        if (!forceNotDefault)
            shape.setColor(color);
        else
            shape.setColor(pBasics.GetDarkerColor(color));
        // Corners use 6dp converted to pixels, so they look the same across densities.
        shape.setCornerRadius(pUnits.dpToPx(6));
        // A stroke width of 0 draws no visible border.
        shape.setStroke(0, pBasics.GetDarkerColor(color));

        textColor = pColors.GetTextColorForSpot(color);

        Drawable[] drArray = new Drawable[1];
        drArray[0] = shape;

        LayerDrawable layerDrawable = new LayerDrawable(drArray);

        StateListDrawable states = new StateListDrawable();
        // StateListDrawable uses the first state that matches. The empty state matches everything,
        // so the pressed state must be added before it.
        states.addState(new int[] {android.R.attr.state_pressed}, CreatePressDrawable(color));
        states.addState(new int[] { }, layerDrawable);

        if ((!forceNotDefault) && (this.getSimple()!=null)) {
            this.getSimple().COLORTEXTO = textColor;
            this.getSimple().COLORDRAWABLE = states;
        }

        return states;
    }

    /**
     * Builds the pressed look: a darker fill with a 1px border that is darker still, with the same
     * 6dp corners.
     */
    public LayerDrawable CreatePressDrawable(int color) {
        GradientDrawable shape =  new GradientDrawable();
        shape.setColor(pBasics.GetDarkerColor(color));
        shape.setCornerRadius(pUnits.dpToPx(6));
        shape.setStroke(1, pBasics.GetDarkerColor(pBasics.GetDarkerColor(color)));

        Drawable[] drArray = new Drawable[1];
        drArray[0] = shape;

        return new LayerDrawable(drArray);
    }


    /**
     * Builds an uncached bordered drawable with a 5px corner radius. The text colour is chosen by
     * HSV value: for example, 0xFF808080 has value 128/255, about 0.50, which is below 0.6, so the
     * text is white.
     */
    public LayerDrawable CreateProductDrawable(int color) {
        GradientDrawable shape =  new GradientDrawable();
        shape.setColor(color);
        shape.setCornerRadius(5);
        shape.setStroke(2, 0xFF5E6B83);

        float[] hsv= new float[3];
        Color.RGBToHSV(Color.red(color),Color.green(color), Color.blue(color),hsv);

        if (hsv[2] < 0.6F) {
            textColor = 0xFFFFFFFF;
        } else {
            textColor = 0xFF000000;
        }

        Drawable[] drArray = new Drawable[1];
        drArray[0] = shape;

        LayerDrawable layerDrawable = new LayerDrawable(drArray);

        return layerDrawable;
    }

    /**
     * Uses the same cache slot on the simple as CreateColorDrawable, so whichever of the two runs
     * first supplies the drawable for both. Its border is a light grey.
     */
    public StateListDrawable CreateProductDrawableArticulo(int color) {
        if (this.getSimple()!=null)
            if (this.getSimple().COLORDRAWABLE!=null) {
                textColor = this.getSimple().COLORTEXTO;
                return this.getSimple().COLORDRAWABLE;
            }

        GradientDrawable shape =  new GradientDrawable();
        shape.setColor(color);
        shape.setCornerRadius(pUnits.dpToPx(6));
        shape.setStroke(1, 0xFFE0E0E0);

        textColor = pColors.GetTextColorForSpot(color);

        Drawable[] drArray = new Drawable[1];
        drArray[0] = shape;

        LayerDrawable layerDrawable = new LayerDrawable(drArray);

        StateListDrawable states = new StateListDrawable();
        states.addState(new int[] {android.R.attr.state_pressed}, CreatePressDrawable(color));
        states.addState(new int[] { }, layerDrawable);

        if (this.getSimple()!=null) {
            this.getSimple().COLORTEXTO = textColor;
            this.getSimple().COLORDRAWABLE = states;
        }

        return states;
    }

    /**
     * A null view is ignored. Otherwise a one-shot pre-draw listener is attached, since the loader
     * needs the view's measured width and height.
     */
    public void ItemImageTask(View view) {
        if (view != null) {
            psCommon.INSTANCE.isExtendedLog();

            // The image is loaded once the view has been measured
            final ViewTreeObserver observer = view.getViewTreeObserver();
            observer.addOnPreDrawListener(new ItemImagePreDrawListener(this, observer, view));
        }
    }

    /**
     * Loads this item's image on the calling thread with the same file-then-bytes lookup as the
     * loader threads. getSimple() must be non-null, since both outcomes write to it.
     */
    public final void drawImage(int width, int height, View iv) {
        String fileName = null;
        Bitmap bitmap = null;

        switch (itemKind) {
            case Product:
                fileName = pImageDir.getImage(pImageDir.ImageKind.Articulo, getCodigo(), width, height);
                if ((pBasics.isNotNullAndEmpty(fileName)) && (FileUtils.fileExists(fileName)))
                    bitmap = pImage.getImageFromFile(fileName);
                break;
            case Family:
                fileName = pImageDir.getImage(pImageDir.ImageKind.Familia, getCodigo(), width, height);
                if ((pBasics.isNotNullAndEmpty(fileName)) && (FileUtils.fileExists(fileName)))
                    bitmap = pImage.getImageFromFile(fileName);
                break;
            default:
                break;
        }
        if (bitmap == null) {
            if (getSimple() != null)
                if (getSimple().getImagen() != null) {
                    bitmap = cImage.GetImagefromBytesNew(getSimple().getImagen());
                    if (pBasics.isNotNullAndEmpty(fileName))
                        bitmap = pImage.setFileFromBitmapAndResize(bitmap, fileName, width, height);
                }
        }

        // imageIsNull records the outcome; the non-threaded pre-draw path checks it to avoid
        // retrying an item known to have no image.
        if (bitmap != null) {
            getSimple().imageIsNull = false;

            getSimple().setBITMAP(bitmap);

            if (iv != null)
                if (iv instanceof RoundedImageView) {
                    RoundedImageView riv = (RoundedImageView) iv;
                    riv.setImageBitmap(getSimple().getBITMAP());
                } else {
                    ImageView iv2 = (ImageView) iv;
                    iv2.setImageBitmap(getSimple().getBITMAP());
                }
        } else {
            // Storing null and setting it on the view clears any earlier image.
            getSimple().imageIsNull = true;
            getSimple().setBITMAP(bitmap);

            if (iv != null)
                if (iv instanceof RoundedImageView) {
                    RoundedImageView riv = (RoundedImageView) iv;
                    riv.setImageBitmap(getSimple().getBITMAP());
                } else {
                    ImageView iv2 = (ImageView) iv;
                    iv2.setImageBitmap(getSimple().getBITMAP());
                }
        }
    }

    /**
     * Default of 1 makes the name single-line.
     */
    public int maxTextLines = 1;

    public int getMaxTextLines() {
        return maxTextLines;
    }

    public void setMaxTextLines(int maxTextLines) {
        this.maxTextLines = maxTextLines;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public boolean getHasImage() {
        return hasImage;
    }

    public void setHasImage(boolean hasImage) {
        this.hasImage = hasImage;
    }

    public boolean getHasColor() {
        return hasColor;
    }

    public void setHasColor(boolean hasColor) {
        this.hasColor = hasColor;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public void setIsFancy(boolean isFancy) {
        this.isFancy=isFancy;
    }

    /**
     * Marks the cell for a rebuild only when the value actually changes.
     */
    public void setIsSelected(boolean isSelected) {
        if (this.isSelected!=isSelected) this.mustberemade=true;
        this.isSelected=isSelected;
    }

    public fpEditGridViewItemSimple getSimple() {
        return simple;
    }

    /**
     * The colour and price are copied once, so later changes in simple are not reflected until
     * setSimple is called again. simple must be non-null.
     */
    public void setSimple(fpEditGridViewItemSimple simple) {
        this.simple=simple;
        this.hasColor=simple.hascolor;
        this.color=simple.color;
        this.price=simple.price;
    }

    /**
     * Unlike the price view, the selected mark is not null-checked, so the layout must contain it.
     */
    public final void showSelected() {
        ImageView imageMarkSelected=((ImageView)this.findViewById(R.id.gridview_item_selected));
        imageMarkSelected.setVisibility(View.VISIBLE);

    }
    public final void hideSelected() {
        ImageView imageMarkSelected=((ImageView)this.findViewById(R.id.gridview_item_selected));
        imageMarkSelected.setVisibility(View.GONE);
    }

    /**
     * Null means no price is shown.
     */
    public Double price= null;

    /**
     * Shows the themed price label. A disabled item shows the unavailable text instead of its
     * price; otherwise the price is formatted with the shared number format.
     */
    public final void showPrice() {
        TextView textPrice=((TextView)this.findViewById(R.id.gridview_item_price));
        if (textPrice==null) return;
        textPrice.setVisibility(View.VISIBLE);
        textPrice.setBackground(getResources().getDrawable(cInterface.getDrawableElementAsResource(psCommon.currentPragma.pragmaKind, "drawablepricesinpack", "")));
        if (simple!=null)
            if (simple.enabled==false)  {
                textPrice.setText(psCommon.INSTANCE.getMasterLanguageString("oss_unavailable_product_label"));
                return;
            }

        textPrice.setText(psCommon.INSTANCE.getNFormat().format(this.price));

    }
    public final void hidePrice() {
        TextView textPrice=((TextView)this.findViewById(R.id.gridview_item_price));
        if (textPrice==null) return;
        textPrice.setVisibility(View.GONE);
    }

    /**
     * Written as a side effect by the drawable builders, giving the text colour that contrasts
     * with the last background built.
     */
    public int textColor=Color.BLACK;
}
