/*
 * Shows a dialog where the user picks an image from one of three swipeable pages: a web catalog
 * browsed by category, a color palette with shade variants, or the camera and gallery. The chosen
 * result goes to an OnDialogResultListener as bytes. Callers construct the dialog, set options
 * such as onlyColor, ImageSize and caption, then call a CreateView overload to build the pager.
 * SetFooterDimension must come after that, because it looks up footer views from the layout
 * CreateView installs; Show comes last. The visible page is mirrored into sourceMode, which the
 * Accept button reads, and catalog requests share one busy indicator guarded by the static
 * busyLock.
 */
package com.selvorix.base.components.forms;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pColors;
import com.selvorix.base.common.pCommonClases;
import com.selvorix.base.common.pCursor;
import com.selvorix.base.common.pDownloader;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pImage;
import com.selvorix.base.common.pImageDir;
import com.selvorix.base.common.pPipes;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.CameraPreview;
import com.selvorix.base.components.R;
import com.selvorix.base.components.cCameraPictures;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.components.fpEditBaseControl;
import com.selvorix.base.components.fpEditButtonSimple;
import com.selvorix.base.components.fpEditComboBox;
import com.selvorix.base.components.fpEditGrid;
import com.selvorix.base.components.fpEditGridView;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.base.persistence.fpField;
import com.selvorix.components.core.CommonFunctions;
import com.selvorix.components.messages.ProgressDialogIndeterminate;
import com.priyankvasa.android.cameraviewex.CameraView;
import com.viewpagerindicator.TabPageIndicator;
import com.viewpagerindicator.TitleProvider;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Dialog that also implements View.OnClickListener, but its onClick is empty. Every button in the
 * picker gets its own listener instead.
 */
public class inoutImagePicker extends Dialog implements android.view.View.OnClickListener {
    /**
     * Number of pager pages when onlyColor is false. The adapter returns 1 instead when onlyColor
     * is true, and the constructor sets this to 3 again.
     */
    public int pageCount = 3;

    /* View elements */

    public fpEditComboBox webCatalogCombo;
    /**
     * Frame around previewImage. It is rebuilt each time the camera page is instantiated, so it
     * always refers to the latest page copy.
     */
    public FrameLayout previewFrame;
    public ImageView previewImage;
    /**
     * Grid of catalog thumbnails. The Accept handler reads its selected index and Url list, so the
     * web page must have been built before Accept is pressed on that page.
     */
    public fpEditGridView webImageGrid;
    public fpEditGrid categoryGrid;
    public fpEditGridView colorGrid;
    public fpEditGridView colorVariantGrid;
    public fpEditComboBox colorCombo;
    /**
     * Shade chosen in colorVariantGrid. Null means nothing is chosen, and it is reset to null
     * whenever the base color changes. In that state, Accept on the color page makes no listener
     * call.
     */
    public Integer selectedColor = null;
    /* Page management */
    public interface OnDialogResultListener {
        /**
         * resultData holds image bytes or null. resultColor is set only for color results.
         * busyDialog is the progress dialog created at Accept time for web-catalog results and is
         * null for every other source, so the listener decides what to do with it.
         */
        void onAccept(Object dialogHolder, pEnum.ImagePickerKind resultKind, Object resultData, Integer resultColor, ProgressDialog busyDialog);
        void onCancel(Object dialogHolder);
    }



    /**
     * Content area taken from the layout in CreateViewInternal. It is null until a CreateView
     * overload has run, so AddBodyComponent depends on that call.
     */
    public LinearLayout bodyLayout;
    public ViewPager pager;
    /**
     * Adapter that builds the page views. It is created in CreateViewInternal and reads onlyColor
     * at page-count time, so set onlyColor before CreateView.
     */
    public CameraPagerAdapter pagerAdapter;
    protected Context context;
    protected Context supercontext;
    public pEnum.fposDialogKind dialogKind;
    /**
     * Tab titles indexed by page position. The constructor fills slots 0 to 2, and the adapter's
     * getTitle reads them.
     */
    public String[] pageTitles = new String[4];
    public boolean onlyColor = false;

    /**
     * Static, so every picker instance shares this lock. It guards busyDialog, so overlapping
     * catalog requests open one indicator, and the first callback to finish destroys it and clears
     * the field.
     */
    public static final Object busyLock = new Object();
    public inoutBusy busyDialog = null;
    /**
     * Index of the visible pager page, kept in sync by PageChangeListener: 0 is the web catalog, 1
     * is colors, 2 is camera and gallery. The Accept handler branches on this value.
     */
    public int sourceMode = 0;

    public static class ImageWebDownloaderParams {
        public String url;
    }

    public interface iImageWebDownloaderCallback {
        public void completed(boolean result,String File);
    }

    /**
     * Runs the download on a new thread into the local path that pImageDir maps the URL to. It
     * then posts the callback to the main looper, so completed always runs on the UI thread.
     * Success is judged only by the returned path being non-null.
     */
    public static void ImageWebDownloader(ImageWebDownloaderParams param,iImageWebDownloaderCallback iCallback) {
        Thread backgroundThread = new Thread(() -> {
            final String fURL = param.url;
            // The trailing arguments are passed as null and 0, and a null return is treated as
            // failure.
            final String fPath = pDownloader.LargeDownloadFromUrl(fURL, pImageDir.getImageForUrl(fURL), null, 0);

            Handler uiHandler = new Handler(Looper.getMainLooper());
            uiHandler.post(() -> {
                iCallback.completed(fPath != null, fPath);
            });
        });
        backgroundThread.start();
    }

    /**
     * AsyncTask form of the same download. filePath first holds the target path and is then
     * overwritten with the downloader's return value, so after a failure it is null and the
     * callback receives false with a null path.
     */
    public static class ImageWebDownloaderKK extends AsyncTask<ImageWebDownloaderParams, String, Boolean> {
        public ImageWebDownloaderParams params;
        public String filePath;
        public iImageWebDownloaderCallback callback;

        public void setImageWebDownloaderCallback(iImageWebDownloaderCallback callback) {
            this.callback = callback;
        }

        @Override
        public Boolean doInBackground(ImageWebDownloaderParams... allParams) {
            // Only the first params object is used; any further ones are ignored.
            params = allParams[0];
            String targetPath = filePath = pImageDir.getImageForUrl(params.url);
            filePath = pDownloader.LargeDownloadFromUrl(params.url, targetPath, null, 0);
            return filePath != null;
        }

        @Override
        public void onPostExecute(Boolean result) {
            // The callback is read only here, after the background work, so one set after execute
            // started is still honoured; with none set the result is dropped.
            if (callback != null) {
                callback.completed(result, filePath);
            }
        }
    }

    /**
     * Image bytes for the web catalog source. They are set when the image grid value changes, and
     * again at Accept time from the downloaded thumbnail.
     */
    public byte[] selectedBytes = null;

    /* Specific variables */
    public pEnum.imageSize ImageSize = pEnum.imageSize.Normal;

    /**
     * Receives bitmaps from camera or gallery pickup started through pPipes. Each one is encoded
     * to lossless PNG bytes in previewBytes and shown in previewImage. The Accept handler later
     * reads previewBytes for the camera page.
     */
    public pPipes.OnPictureTaken pictureTakenListener = new pPipes.OnPictureTaken() {
        @Override
        public void PictureTaken(Bitmap bmp) {
            // A null bitmap clears both the preview and the bytes, so a following Accept on the
            // camera page reports null data.
            if (bmp == null) {
                previewBitmap = null;
                previewBytes = null;
                if (previewImage != null) previewImage.setImageBitmap(null);
            } else {
                // Only the encoded bytes are kept, not the bitmap itself, so Dispose has no bitmap
                // to recycle from this path.
                previewBitmap = null;

                // A recycled bitmap cannot be compressed. It is skipped, which leaves any earlier
                // previewBytes and preview image in place.
                if (!bmp.isRecycled()) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // PNG ignores the quality argument, so the 100 has no effect and the result is
                    // lossless.
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);

                    previewBytes = baos.toByteArray();
                    if (previewImage != null) {
                        previewImage.setImageBitmap(bmp);
                    }
                }
            }
        }

        @Override
        public void RouteToCamera() {
        }
    };

    /**
     * Sets up only the window: the dialog style, no title, a rounded inset background with no
     * padding, optional fullscreen, resize on keyboard, a dimmed backdrop and immersive mode. It
     * also prepares the page titles and registers the picture listener. No views exist until
     * CreateView runs.
     */
    public inoutImagePicker(Context mContext) {
        super(mContext, R.style.SELVORIXDialog);

        // The caller's context is kept apart from getContext(), which the Dialog may wrap with the
        // style's theme.
        this.supercontext = mContext;

        context = getContext();
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().getDecorView().setBackgroundResource(R.drawable.dialog_rounded_background_inset);
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        if (pBasics.forceFullScreen()) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // Resizing on soft-keyboard display keeps the combos and grids visible instead of panning
        // the whole window.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        Window window = getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // Half-strength dim of the activity behind the dialog.
            window.setDimAmount(0.5f);
        }

        CommonFunctions.ApplyForInmersive(getWindow(),getWindow().getDecorView());

        // Set again here, so a subclass or caller sees 3 pages until it changes the value after
        // construction.
        pageCount = 3;

        // Titles are looked up through the language service by key, so they follow the current UI
        // language.
        pageTitles[0] = cComponentsCommon.INSTANCE.getMasterLanguageString("Catalogo WEB");
        pageTitles[1] = cComponentsCommon.INSTANCE.getMasterLanguageString("Colores");
        pageTitles[2] = cComponentsCommon.INSTANCE.getMasterLanguageString("Seleccionar Imagen");

        // Hands pictureTakenListener to pPipes, the same helper that starts camera and gallery
        // pickup in TakePhoto and GetGalleryPicture.
        pPipes.setOnPictureTaken(pictureTakenListener);


    }

    /**
     * Appends a view below the tab indicator and pager. It requires a prior CreateView, since
     * bodyLayout is assigned there.
     */
    public void AddBodyComponent(View mye) {
        bodyLayout.addView(mye);
    }

    /**
     * Footer views in display order, including the spacer buttons EndFooter inserts. ButtonAdapter
     * reads this list directly, so its order is the grid's cell order.
     */
    public ArrayList<View> footerComponents = new ArrayList<>();
    public GridView footerGrid;
    public int footerColumns;

    /**
     * Sizes each footer view to the full cell width and one global minimum button height,
     * converted from dp to pixels for the current display. A null view skips the sizing but is
     * still appended to the list.
     */
    public void AddFooterComponent(final View myc) {
        if (myc != null) {
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) psCommon.INSTANCE.getGLOBAL_MIN_BUTTON_HEIGHT(), this.context.getResources().getDisplayMetrics()));
            myc.setLayoutParams(layoutParams);
        }

        footerComponents.add(myc);
    }

    /**
     * Builds a placeholder button with a hidden caption, 10 dp wide and one minimum-button-height
     * tall. EndFooter uses these to pad and centre the real footer buttons.
     */
    public fpEditButtonSimple CreateDummyFooterComponent() {
        fpEditButtonSimple dummyComponent = null;

        dummyComponent = new fpEditButtonSimple(this.context);
        dummyComponent.setViewTop(0);
        dummyComponent.setViewLeft(0);
        dummyComponent.setViewWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        dummyComponent.setViewHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        dummyComponent.setCaption("Dummy");
        dummyComponent.setHideCaption(true);
        dummyComponent.setNoCaption(false);

        fpEditor myc4 = new fpEditor();
        myc4.setWebClass("DUMMY");
        myc4.setEditorLabel("Dummy");
        myc4.setEditorHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        myc4.setEditorWidth(ViewGroup.LayoutParams.WRAP_CONTENT);

        dummyComponent.setEditor(myc4);

        AbsListView.LayoutParams layoutParams2 = new AbsListView.LayoutParams(pBasics.DPtoPixels(10), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                (float) psCommon.INSTANCE.getGLOBAL_MIN_BUTTON_HEIGHT(), this.context.getResources().getDisplayMetrics()));
        dummyComponent.setLayoutParams(layoutParams2);

        dummyComponent.CreateVisualComponent();

        return dummyComponent;
    }


    /**
     * Returns the spot colors of every region whose RegionColor equals colorBase. No match gives
     * an empty list, and several matches are concatenated in region order. Both colour-selection
     * listeners call this to refill the shade grid.
     */
    public ArrayList<Integer> CreateColorVariants(int colorBase) {
        ArrayList<Integer> results = new ArrayList();

        for (pColors.ColorRegion reg : pColors.Regions) {
            if (reg.RegionColor == colorBase) {
                for (pColors.ColorSpot spot : reg.Spots) {
                    results.add(spot.SpotColor);
                }
            }
        }

        return results;
    }

    /**
     * Builds Cancel and Accept buttons and then calls EndFooter to lay them out. footerGrid and
     * footerColumns must already be set, which SetFooterDimension does just before calling this.
     */
    public void CreateDefaultFooter() {
        fpEditButtonSimple dummyComponent = new fpEditButtonSimple(this.context);
        fpEditor editor = new fpEditor();
        editor.setWebClass("UNBOUND_CANCEL");
        dummyComponent.setEditor(editor);
        dummyComponent.setCaption(cComponentsCommon.INSTANCE.getLanguageString(R.string.Cancelar));
        dummyComponent.setOnControlClickListener(new fpEditBaseControl.OnControlClickListener() {
            @Override
            public void onClick(Object sender, fpEditor editor) {
                // Cancel only notifies the listener; the dialog itself is not dismissed here.
                setDialogCancel();
            }
        });
        dummyComponent.CreateVisualComponent();
        this.AddFooterComponent(dummyComponent);

        fpEditButtonSimple dummyComponent2 = new fpEditButtonSimple(this.context);
        fpEditor editor2 = new fpEditor();
        editor2.setWebClass("UNBOUND_OK");
        dummyComponent2.setEditor(editor2);

        dummyComponent2.setCaption(cComponentsCommon.INSTANCE.getLanguageString(R.string.Aceptar));
        dummyComponent2.setOnControlClickListener(new fpEditBaseControl.OnControlClickListener() {
            @Override
            public void onClick(Object sender, fpEditor editor) {
                // In color-only mode the pager has a single color page at position 0, so
                // sourceMode would read as the web page. The branch is therefore chosen by
                // onlyColor first and the color path is repeated below.
                if (!getOnlyColor()) {
                    if (sourceMode == 0) {// WEB
                        // A negative selected index means no catalog image is chosen. Accept then
                        // reports null bytes immediately, without a busy dialog or any web
                        // request.
                        if (webImageGrid.getSelectedElement()>=0) {
                            boolean isglobal = webImageGrid.getUrls().get(webImageGrid.getSelectedElement()).isglobal;
                            // The selected entry's id and global flag drive a second lookup that
                            // returns the full catalog record, including its thumbnail URL.
                            String theID = webImageGrid.getUrls().get(webImageGrid.getSelectedElement()).id;

                            // Created once here and passed to the listener in every web outcome,
                            // failures included. The listener therefore always receives it for the
                            // web source.
                            ProgressDialog busyDialogLocal = ProgressDialogIndeterminate.newInstance(getContext(), psCommon.INSTANCE.getMasterLanguageString("Procesando____"), psCommon.INSTANCE.getMasterLanguageString("PleaseWait___"), psCommon.currentPragma.indeterminateColor);// a WebService

                            psCommon.INSTANCE.PerformGetImage(isglobal, theID, new psCommon.iWebImageResultCallback() {
                                @Override
                                public void processFinished(boolean result, psCommon.WebCatalogItem theResult) {
                                    if (result) {
                                        ImageWebDownloaderParams param = new ImageWebDownloaderParams();
                                        // Only the record's thumbnail URL is downloaded, not its
                                        // url field.
                                        param.url = theResult.thumbnail;
                                        iImageWebDownloaderCallback iCallback = new iImageWebDownloaderCallback() {
                                            @Override
                                            public void completed(boolean result, String File) {
                                                if (result) {
                                                    // Big uses the Kiosk size limit; Normal and any
                                                    // other value use the Pos limit.
                                                    switch (ImageSize) {
                                                        case Big:
                                                            selectedBytes = pImage.getBytesFromFileLimited(File, pImage.BitmapSize.Kiosk);
                                                            break;
                                                        case Normal:
                                                        default:
                                                            selectedBytes = pImage.getBytesFromFileLimited(File, pImage.BitmapSize.Pos);
                                                            break;
                                                    }
                                                } else {
                                                    selectedBytes = null;
                                                }
                                                // A failed download still fires onAccept as Premade
                                                // with null bytes, so listeners must accept null
                                                // data for this kind.
                                                setDialogAccept(pEnum.ImagePickerKind.Premade, selectedBytes, null, busyDialogLocal);// a WebService y a Media directory
                                            }
                                        };
                                        ImageWebDownloader(param, iCallback);
                                    } else {
                                        // A failed record lookup reports the same way as a failed
                                        // download: Premade with null bytes and the busy dialog.
                                        selectedBytes = null;
                                        setDialogAccept(pEnum.ImagePickerKind.Premade, selectedBytes, null, busyDialogLocal);// a WebService
                                    }
                                }
                            });
                        } else {
                            selectedBytes = null;
                            setDialogAccept(pEnum.ImagePickerKind.Premade, null, null, null);
                        }
                    } else if (sourceMode == 1) {// Colores
                        // With no shade selected, no listener call is made and the dialog stays
                        // open.
                        if (selectedColor != null) {
                            // Encodes the color as an 80x80 solid PNG, so color results carry
                            // image bytes like the other sources. The color itself is sent too, in
                            // resultColor.
                            Bitmap colorBitmap = Bitmap.createBitmap(80, 80, Bitmap.Config.RGB_565);
                            colorBitmap.eraseColor(selectedColor);

                            ByteArrayOutputStream baosColor = new ByteArrayOutputStream();
                            colorBitmap.compress(Bitmap.CompressFormat.PNG, 100, baosColor);
                            byte[] colorBytesLocal = baosColor.toByteArray();
                            setDialogAccept(pEnum.ImagePickerKind.Color, colorBytesLocal, selectedColor, null);
                        }
                    } else if (sourceMode == 2) {// Imagen de Telefono o camara
                        // previewBytes is PNG when it comes from pictureTakenListener and raw JPEG
                        // when it comes from the embedded capture. It is null if nothing was
                        // taken; both cases report as the Camera kind.
                        if (previewBytes != null) {
                            setDialogAccept(pEnum.ImagePickerKind.Camera, previewBytes, null, null);
                        } else {
                            setDialogAccept(pEnum.ImagePickerKind.Camera, null, null, null);
                        }
                    }
                } else {
                    // Color-only mode ignores sourceMode and always encodes the selected shade,
                    // with the same 80x80 PNG rule as the color page.
                    if (selectedColor != null) {
                        Bitmap colorBitmap = Bitmap.createBitmap(80, 80, Bitmap.Config.RGB_565);
                        colorBitmap.eraseColor(selectedColor);

                        ByteArrayOutputStream baosColor = new ByteArrayOutputStream();
                        colorBitmap.compress(Bitmap.CompressFormat.PNG, 100, baosColor);
                        byte[] colorBytesLocal = baosColor.toByteArray();
                        setDialogAccept(pEnum.ImagePickerKind.Color, colorBytesLocal, selectedColor, null);
                    }
                }
            }
        });
        dummyComponent2.CreateVisualComponent();

        AddFooterComponent(dummyComponent2);

        // Runs only after both buttons are in footerComponents, because EndFooter inserts spacers
        // around the existing entries.
        EndFooter();
    }

    /**
     * Inserts spacer buttons so the real buttons sit centred with full rows, then sets the grid's
     * column count and adapter. For example, on a large screen with footerColumns 2, the list
     * [Cancel, Accept] becomes [spacer, Cancel, spacer, Accept, spacer] across 2*2+1 = 5 columns.
     * On smaller screens only footerColumns 1 is padded, to 3 columns; any other count is used as
     * given.
     */
    public void EndFooter() {
        if (pBasics.isPlus8Inch()) {
            if (footerColumns <= 2) {
                if (footerColumns == 1) {
                    footerComponents.add(0, CreateDummyFooterComponent());
                    // Appending at size() puts the trailing spacer after everything already
                    // listed.
                    footerComponents.add(footerComponents.size(), CreateDummyFooterComponent());
                }
                if (footerColumns == 2) {
                    footerComponents.add(0, CreateDummyFooterComponent());
                    // Index 2 falls between the two real buttons once the leading spacer has
                    // shifted them to positions 1 and 2.
                    footerComponents.add(2, CreateDummyFooterComponent());
                    footerComponents.add(footerComponents.size(), CreateDummyFooterComponent());
                }
            } else {
                footerComponents.add(0, CreateDummyFooterComponent());
                footerComponents.add(footerComponents.size(), CreateDummyFooterComponent());
            }

            int columnsFinal;
            // With three or more columns only the two end spacers are added, so for example
            // footerColumns 4 gives 6 columns.
            if (footerColumns >= 3) {
                columnsFinal = footerColumns + 2;
            } else {
                columnsFinal = (footerColumns * 2) + 1;
            }

            footerGrid.setNumColumns(columnsFinal);
        } else {
            if (footerColumns == 1) {
                footerComponents.add(0, CreateDummyFooterComponent());
                footerComponents.add(footerComponents.size(), CreateDummyFooterComponent());
            }

            int columnsFinal;
            if (footerColumns == 1) {
                columnsFinal = 3;
            } else {
                columnsFinal = footerColumns;
            }

            footerGrid.setNumColumns(columnsFinal);
        }

        // The adapter reads footerComponents live, so it is set only after all padding is done.
        footerGrid.setAdapter(new ButtonAdapter(this.getContext()));
    }

    /**
     * Turns off child and padding clipping on the footer containers and stores the column count.
     * It then builds the default Cancel and Accept footer. It must follow CreateView, since the
     * views it looks up come from the layout installed there.
     */
    public void SetFooterDimension(int columns, int height) {
        ((LinearLayout) this.findViewById(R.id.componentspopup_pie)).setClipChildren(false);
        ((LinearLayout) this.findViewById(R.id.componentspopup_pie)).setClipToPadding(false);
        ((GridView) this.findViewById(R.id.componentspopup_piegrid)).setClipChildren(false);
        ((GridView) this.findViewById(R.id.componentspopup_piegrid)).setClipToPadding(false);

        footerGrid = (GridView) this.findViewById(R.id.componentspopup_piegrid);
        footerGrid.setNumColumns(columns);
        // GridView spacing is in pixels, so this gap is 20 px on every screen density.
        footerGrid.setHorizontalSpacing(20);

        // Stored before CreateDefaultFooter because EndFooter bases its padding and column
        // arithmetic on it.
        this.footerColumns = columns;

        CreateDefaultFooter();
    }

    public void CreateMasterColors() {
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Stores the code for loadCategories, which applies it once categories arrive. On large
     * screens it also selects the translated code in categoryGrid at once, if that grid exists and
     * the item's position is above 0.
     */
    public void SetInitialValueForCategory(String code) {
        categoryCode = code;
        if ((pBasics.isNotNullAndEmpty(code)) && (pBasics.isPlus8Inch())) {
            if (categoryGrid != null) {
                int current = categoryGrid.getAdapter().getItemPosition(cComponentsCommon.INSTANCE.getMasterLanguageString(code));
                if (current>0) {
                    categoryGrid.setSelectedElementNEWANDPOSITION(current);
                }
            }
        }
    }


    /**
     * Category to preselect. loadCategories applies it after the asynchronous fetch, through the
     * combo on small screens or through the category grid plus a select event on large ones.
     */
    public String categoryCode = null;

    /**
     * Attached to the tab indicator in CreateViewInternal. Each page change overwrites sourceMode
     * with the new position.
     */
    public class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            sourceMode = position;
        }
    }

    /**
     * Builds each page view on demand: position 0 is the web catalog, 1 the colors and 2 the
     * camera and gallery, or only the color page in color-only mode. Every instantiation creates
     * new views and overwrites the dialog's widget fields, so those fields point at the most
     * recently built copy of each page.
     */
    public class CameraPagerAdapter extends PagerAdapter implements TitleProvider {
        /**
         * Read only by captureClickListener, which does nothing while this is null.
         */
        public Camera camera;
        public CameraPreview mPreview;
        /* Controls */
        public CameraView cameraView;
        public Button galleryButton, cameraButton;


        @Override
        public int getCount() {
            if (!getOnlyColor())
                return pageCount;
            else
                return 1;
        }

        @Override
        public void startUpdate(View view) {
        }

        /**
         * Uses the View-based PagerAdapter overloads. The page view is added to the pager at index
         * 0 and returned as its own key, which isViewFromObject relies on.
         */
        @Override
        public Object instantiateItem(View collection, int position) {
            Object returnObject = null;

            if (!getOnlyColor()) {
                switch (position) {
                    case 0:

                        returnObject = createImagePage(collection);

                        break;
                    case 1:

                        returnObject = CreateColorPage(collection);

                        break;
                    case 2:

                        returnObject = createCameraPage(collection);

                        break;
                }
            } else {
                // Color-only mode ignores the position, since getCount reports a single page.
                returnObject = CreateColorPage(collection);
            }

            ((ViewPager) collection).addView((View) returnObject, 0);

            return returnObject;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Works because instantiateItem returns the page view itself as the key.
            return view == ((View) object);
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        /**
         * No state is saved, so restored pagers rebuild their pages from scratch.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        /**
         * Returns pageTitles for the position. The array has four slots, of which 0 to 2 are
         * filled by the constructor.
         */
        @Override
        public String getTitle(int position) {
            return pageTitles[position];
        }


        /**
         * If any installed app can handle ACTION_IMAGE_CAPTURE, capture is delegated to
         * pPipes.TakePhoto and its result arrives through pictureTakenListener. Otherwise, when
         * the device has camera hardware and cameraView is set, the live view replaces the preview
         * image and the buttons switch to capture mode.
         */
        public View.OnClickListener cameraClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // check if an app can capture images
                Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // resolveActivity returns null when no activity can handle the intent.
                if (intentCamera.resolveActivity(context.getPackageManager()) != null) {
                    pPipes.TakePhoto(ImageSize);
                } else {
                    // check if the device has a camera
                    if (cCameraPictures.checkCameraHardware(context)) {
                        if (cameraView != null) {
                            cameraView.setVisibility(View.VISIBLE);
                            previewImage.setVisibility(View.GONE);
                            cameraView.start();
                            showCaptureControls();
                        }
                    }
                }
            }
        };

        public View.OnClickListener galleryClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The picked image comes back through pictureTakenListener, sized according to
                // ImageSize.
                pPipes.GetGalleryPicture(ImageSize);
            }
        };

        /**
         * Takes a still with the legacy Camera API. The third callback receives JPEG data, which
         * is stored unchanged as previewBytes and decoded only for display. Controls then return
         * to the normal camera and gallery mode.
         */
        public View.OnClickListener captureClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (camera != null) {
                    camera.takePicture(null, null, new Camera.PictureCallback() {

                        @Override
                        public void onPictureTaken(byte[] data, Camera camera) {
                            previewBytes = data;
                            final Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
                            previewImage.setImageBitmap(bmp);
                            showCameraControls();
                        }
                    });
                }
            }
        };

        public View.OnClickListener cancelClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancelling a live capture just restores the normal controls; previewBytes stays
                // as it was.
                showCameraControls();
            }
        };

        /**
         * Stops the live camera view, shows the still preview again and restores the Camera and
         * Gallery captions and listeners. It is used after a capture and by the cancel button.
         */
        public final void showCameraControls() {
            if (cameraView != null) {
                cameraView.stop();
            }

            getPreviewImage(inoutImagePicker.this).setVisibility(View.VISIBLE);
            if (cameraView != null) {
                cameraView.setVisibility(View.GONE);
            }
            cameraButton.setText(cComponentsCommon.INSTANCE.getMasterLanguageString("Camara"));
            cameraButton.setBackgroundResource(R.drawable.btn_components_green);
            cameraButton.setOnClickListener(cameraClickListener);

            galleryButton.setText(cComponentsCommon.INSTANCE.getMasterLanguageString("Galeria"));
            galleryButton.setBackgroundResource(R.drawable.btn_components_green);
            galleryButton.setOnClickListener(galleryClickListener);
        }

        /**
         * Rewires the same two buttons for live capture: the camera button now takes the picture,
         * and the gallery button turns red and cancels back to showCameraControls.
         */
        public final void showCaptureControls() {
            cameraButton.setText(cComponentsCommon.INSTANCE.getMasterLanguageString("Capturar_foto"));
            cameraButton.setBackgroundResource(R.drawable.btn_components_green);
            cameraButton.setOnClickListener(captureClickListener);

            galleryButton.setText(cComponentsCommon.INSTANCE.getMasterLanguageString("Cancelar_captura"));
            galleryButton.setBackgroundResource(R.drawable.btn_components_red);
            galleryButton.setOnClickListener(cancelClickListener);
        }

        /**
         * On large screens, builds a base-color grid in a quarter-width left column and a shade
         * grid on the right; other screens get a combo of base colors above the shade grid. In
         * both layouts, choosing a base color refills colorVariantGrid via CreateColorVariants and
         * clears selectedColor. Choosing a shade sets selectedColor, which the Accept button
         * encodes.
         */
        public final Object CreateColorPage(View pager) {

            if (pBasics.isPlus8Inch()) {

                RelativeLayout externRL = createGroupLayout();

                RelativeLayout leftRL = new RelativeLayout(context);
                Boolean isPlus8Inch = pBasics.isPlus8Inch();

                // Left column width in pixels, for example 200 px on an 800 px wide screen.
                int width = pBasics.getScreenWidth() / 4;

                RelativeLayout.LayoutParams rl1 = new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
                rl1.setMargins(5, 5, 5, 5);
                leftRL.setLayoutParams(rl1);
                // The right column is placed END_OF this id, so the two sit side by side.
                leftRL.setId(28601);
                externRL.addView(leftRL);

                RelativeLayout rightRL = new RelativeLayout(context);
                RelativeLayout.LayoutParams rl2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                rl2.setMargins(5, 5, 5, 5);
                rl2.addRule(RelativeLayout.END_OF, 28601);
                rightRL.setLayoutParams(rl2);
                rightRL.setId(28602);
                externRL.addView(rightRL);

                final ArrayList<Integer> colorList = new ArrayList<Integer>();

                colorGrid = new fpEditGridView(context);
                colorGrid.setViewKind(pEnum.GridViewKind.Colors);
                colorGrid.setCaption(cComponentsCommon.INSTANCE.getMasterLanguageString("Colores_"));
                colorGrid.setViewWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                colorGrid.setViewHeight(ViewGroup.LayoutParams.MATCH_PARENT);

                fpEditor editor = new fpEditor();
                editor.setEditorLabel(cComponentsCommon.INSTANCE.getMasterLanguageString("Colores_"));
                editor.setGridViewKind(pEnum.GridViewKind.Colors);
                editor.setGridCols(1);
                editor.setGridColsLow(1);

                colorGrid.setEditor(editor);
                // No cursor backs this grid; its entries come only from setColores.
                colorGrid.setDataCursor(null);
                for (pColors.ColorRegion reg : pColors.Regions)
                    colorList.add(reg.RegionColor);

                colorGrid.setOnControlSelectListener(new fpEditGridView.OnControlSelectListener() {
                    @Override
                    public void onSelect(Object data, Object newval, boolean changedUser, int position) {
                        // colorVariantGrid is created after this listener is attached, so it may
                        // still be null, or an older copy, when a selection arrives.
                        if (colorVariantGrid != null) {
                            colorVariantGrid.setColores(CreateColorVariants((Integer) newval));
                            selectedColor = null;
                            // -1 clears the visible selection so the shade grid agrees with the
                            // null selectedColor.
                            colorVariantGrid.setSelectedElement(-1);
                        }
                    }

                    @Override
                    public void onLongSelect(Object data, Object newval, int position) {
                    }
                });
                colorGrid.CreateVisualComponent();
                // Base colors are supplied only once the grid reports its binding complete,
                // through setColores in this callback.
                colorGrid.setEditGridViewBindingCallback(new fpEditGridView.IEditGridViewBindingCallback() {
                    @Override
                    public void bindCompleted() {
                        colorGrid.setColores(colorList);
                    }
                });

                leftRL.addView(colorGrid);
                // -----------------------------------------------------
                colorVariantGrid = new fpEditGridView(context);
                colorVariantGrid.setViewKind(pEnum.GridViewKind.Colors);
                colorVariantGrid.setIsFullImage(true);
                colorVariantGrid.setCaption("");
                colorVariantGrid.setViewWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                colorVariantGrid.setViewHeight(ViewGroup.LayoutParams.MATCH_PARENT);

                fpEditor editor2 = new fpEditor();
                editor2.setEditorLabel("");
                editor2.setGridCols(4);
                editor2.setGridColsLow(3);
                editor2.setGridViewKind(pEnum.GridViewKind.Colors);
                colorVariantGrid.setEditor(editor2);
                colorVariantGrid.setDataCursor(null);
                colorVariantGrid.CreateVisualComponent();
                colorVariantGrid.setOnControlSelectListener(new fpEditGridView.OnControlSelectListener() {
                    @Override
                    public void onSelect(Object data, Object newval, boolean changedUser, int position) {
                        // Only shade selections set selectedColor; base-color choices always clear
                        // it.
                        selectedColor = (Integer) newval;
                    }

                    @Override
                    public void onLongSelect(Object data, Object newval, int position) {
                    }
                });
                rightRL.addView(colorVariantGrid);

                return (externRL);
            } else {
                final LinearLayout linearLayout;
                int width = LinearLayout.LayoutParams.MATCH_PARENT;
                int height = LinearLayout.LayoutParams.MATCH_PARENT;
                LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(width, height);

                linearLayout = new LinearLayout(context);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                linearLayout.setPadding(15, 5, 15, 5);
                linearLayout.setLayoutParams(leftParams);

                colorCombo = new fpEditComboBox(getDialogContext());
                colorCombo.setBackgroundResource(R.drawable.btn_components_dummy);
                colorCombo.setCaption("");
                colorCombo.setHideCaption(true);
                colorCombo.setViewWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                colorCombo.setViewHeight(70);
                fpEditor myc = new fpEditor();
                myc.setEditorLabel("");
                myc.setMustBeTranslated(true);
                myc.setGridHideHeader(true);
                myc.setWebClass("BIG_BOLD");

                colorCombo.setEditor(myc);
                colorCombo.isColors = true;

                ArrayList<pCommonClases.ComboBoxData> myData = new ArrayList<>();

                // Items get codes "1", "2" and so on in region order. The region color travels
                // with each item, and the change listener reads it back through getItemObject.
                int current = 1;
                for (pColors.ColorRegion reg : pColors.Regions) {
                    myData.add(new pCommonClases.ComboBoxData(String.valueOf(current), "", reg.RegionColor));
                    current++;
                }

                colorCombo.setComboBoxData(myData);
                colorCombo.setOnControlChangeValueListener(new fpEditBaseControl.OnControlChangeValueListener() {
                    @Override
                    public void onChangeValue(Object sender, Object newVal) {
                        if (colorVariantGrid != null) {
                            // The new value is the selected ComboBoxData, and its item object is
                            // cast to the Integer region color.
                            colorVariantGrid.setColores(CreateColorVariants((Integer) ((pCommonClases.ComboBoxData) newVal).getItemObject()));
                            selectedColor = null;
                            colorVariantGrid.setSelectedElement(-1);
                        }
                    }
                });
                colorCombo.CreateVisualComponent();
                linearLayout.addView(colorCombo);

                // -----------------------------------------------------
                colorVariantGrid = new fpEditGridView(context);
                colorVariantGrid.setViewKind(pEnum.GridViewKind.Colors);
                colorVariantGrid.setIsFullImage(true);
                colorVariantGrid.setCaption("");
                colorVariantGrid.setViewWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                colorVariantGrid.setViewHeight(ViewGroup.LayoutParams.MATCH_PARENT);

                fpEditor editor2 = new fpEditor();
                editor2.setEditorLabel("");
                editor2.setGridCols(4);
                editor2.setGridColsLow(3);
                editor2.setGridViewKind(pEnum.GridViewKind.Colors);
                colorVariantGrid.setEditor(editor2);
                colorVariantGrid.setDataCursor(null);
                colorVariantGrid.CreateVisualComponent();
                colorVariantGrid.setOnControlSelectListener(new fpEditGridView.OnControlSelectListener() {
                    @Override
                    public void onSelect(Object data, Object newval, boolean changedUser, int position) {
                        selectedColor = (Integer) newval;
                    }

                    @Override
                    public void onLongSelect(Object data, Object newval, int position) {
                    }
                });
                linearLayout.addView(colorVariantGrid);

                return (linearLayout);
            }
        }

        /**
         * Builds the preview image with Camera and Gallery buttons. Large screens split into equal
         * halves, with the preview on the left and the buttons stacked on the right. Other screens
         * put Gallery at the bottom, Camera above it and the preview filling the rest. The camera
         * button is disabled when the device reports no camera.
         */
        public final Object createCameraPage(View collection) {
            int width, height2;
            RelativeLayout.LayoutParams cameraButtonParams;
            RelativeLayout.LayoutParams galleryButtonParams;
            RelativeLayout.LayoutParams frameparams;

            RelativeLayout externRL;

            FrameLayout.LayoutParams ivparams = null;

            externRL = new RelativeLayout(context);
            externRL.setId(28600);
            RelativeLayout.LayoutParams rl1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            rl1.setMargins(5, 5, 5, 5);

            if (pBasics.isPlus8Inch())
                externRL.setLayoutParams(rl1);
            externRL.setPadding(5, 5, 5, 5);

            // Button width capped by pBasics at 1.5 inches; the comparison below shows the result
            // can also be MATCH_PARENT.
            width = pBasics.setMaxWidthInInches(1.5);
            if (width == RelativeLayout.LayoutParams.MATCH_PARENT) {
                height2 = pBasics.getScreenWidth();
            }


            if (pBasics.isPlus8Inch()) {
                LinearLayout bigLayout = new LinearLayout(context);
                RelativeLayout.LayoutParams rl2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                bigLayout.setLayoutParams(rl2);
                // A weight sum of 2 with each child at weight 1 gives two equal halves.
                bigLayout.setWeightSum(2);
                bigLayout.setOrientation(LinearLayout.HORIZONTAL);
                externRL.addView(bigLayout);

                //LEFT LAYOUT
                LinearLayout leftRLL = new LinearLayout(context);
                LinearLayout.LayoutParams rl3 = new LinearLayout.LayoutParams(0, RelativeLayout.LayoutParams.MATCH_PARENT);
                rl3.weight = 1;
                leftRLL.setLayoutParams(rl3);
                bigLayout.addView(leftRLL);

                //RIGHT LAYOUT
                LinearLayout rightRLL = new LinearLayout(context);
                LinearLayout.LayoutParams rl4 = new LinearLayout.LayoutParams(0, RelativeLayout.LayoutParams.MATCH_PARENT);
                rl4.weight = 1;
                rightRLL.setLayoutParams(rl4);
                rightRLL.setOrientation(LinearLayout.VERTICAL);
                bigLayout.addView(rightRLL);

                previewFrame = new FrameLayout(context);
                LinearLayout.LayoutParams frameparams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                frameparams2.setMargins(0, 0, 0, 0);
                previewFrame.setLayoutParams(frameparams2);
                previewFrame.setId(28601);

                previewImage = new ImageView(context);
                FrameLayout.LayoutParams ivparams2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                frameparams2.setMargins(5, 5, 5, 5);
                previewImage.setLayoutParams(ivparams2);
                previewImage.setId(28602);
                previewImage.setAdjustViewBounds(true);
                previewImage.setBackgroundResource(R.drawable.image_border);

                previewFrame.addView(previewImage);
                leftRLL.addView(previewFrame);

                // On large screens both buttons use the capped width and stack vertically in the
                // right half.
                cameraButton = new Button(context);
                LinearLayout.LayoutParams rl5 = new LinearLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
                rl5.setMargins(5, 5, 5, 5);
                cameraButton.setLayoutParams(rl5);
                cameraButton.setText(cComponentsCommon.INSTANCE.getMasterLanguageString("Camara"));
                cameraButton.setId(28603);
                cameraButton.setBackgroundResource(R.drawable.btn_components_green);
                cameraButton.setTypeface(psCommon.INSTANCE.getTf_Normal());
                cameraButton.setTextColor(Color.WHITE);
                rightRLL.addView(cameraButton);

                galleryButton = new Button(context);
                LinearLayout.LayoutParams rl6 = new LinearLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
                rl6.setMargins(5, 5, 5, 5);
                galleryButton.setLayoutParams(rl6);
                galleryButton.setText(cComponentsCommon.INSTANCE.getMasterLanguageString("Galeria"));
                galleryButton.setId(28604);
                galleryButton.setBackgroundResource(R.drawable.btn_components_green);
                galleryButton.setTypeface(psCommon.INSTANCE.getTf_Normal());
                galleryButton.setTextColor(Color.WHITE);
                rightRLL.addView(galleryButton);

            } else {
                galleryButton = new Button(context);
                galleryButtonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                galleryButtonParams.setMargins(5, 5, 5, 5);
                galleryButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 28600);
                galleryButton.setLayoutParams(galleryButtonParams);
                galleryButton.setText(cComponentsCommon.INSTANCE.getMasterLanguageString("Galeria"));
                galleryButton.setId(28603);
                galleryButton.setBackgroundResource(R.drawable.btn_components_green);
                galleryButton.setTypeface(psCommon.INSTANCE.getTf_Normal());
                galleryButton.setTextColor(Color.WHITE);

                externRL.addView(galleryButton);

                // Camera is placed ABOVE id 28603, which is the gallery button's id in this
                // branch.
                cameraButton = new Button(context);
                cameraButtonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                cameraButtonParams.setMargins(5, 5, 5, 5);
                cameraButtonParams.addRule(RelativeLayout.ABOVE, 28603);
                cameraButton.setLayoutParams(cameraButtonParams);
                cameraButton.setText(cComponentsCommon.INSTANCE.getMasterLanguageString("Camara"));
                cameraButton.setId(28602);
                cameraButton.setBackgroundResource(R.drawable.btn_components_green);
                cameraButton.setTypeface(psCommon.INSTANCE.getTf_Normal());
                cameraButton.setTextColor(Color.WHITE);

                externRL.addView(cameraButton);

                frameparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                frameparams.setMargins(0, 0, 0, 0);
                frameparams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 28600);
                // The preview frame fills from the top down to the camera button, whose id here is
                // 28602.
                frameparams.addRule(RelativeLayout.ABOVE, 28602);
                previewFrame = new FrameLayout(context);
                previewFrame.setLayoutParams(frameparams);
                previewFrame.setId(28605);

                previewImage = new ImageView(context);
                ivparams = new FrameLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                ivparams.setMargins(5, 5, 5, 5);
                previewImage.setLayoutParams(ivparams);
                previewImage.setId(28601);
                previewImage.setAdjustViewBounds(true);
                previewImage.setBackgroundResource(R.drawable.image_border);
                previewFrame.addView(previewImage);

                externRL.addView(previewFrame);
            }
            PackageManager pm = context.getPackageManager();

            boolean hasFrontCam = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
            boolean hasCam = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);

            // Only the camera button is disabled; the gallery stays usable on devices without a
            // camera.
            if (!hasCam) {
                cameraButton.setEnabled(false);
            }

            // Listeners are attached after both layout branches, so they apply whichever branch
            // built the buttons.
            cameraButton.setOnClickListener(cameraClickListener);

            galleryButton.setOnClickListener(galleryClickListener);

            return (externRL);

        }

        /**
         * Copies each catalog item into a grid Url record, appending to newUrls. It then hands the
         * whole list to webImageGrid, replacing what the grid showed.
         */
        public final void fillUrls(ArrayList<psCommon.WebCatalogItem> images, ArrayList<fpEditGridView.Url> newUrls) {
            for (psCommon.WebCatalogItem item : images) {

                fpEditGridView.Url newUrl = new fpEditGridView.Url();
                newUrl.isglobal = item.isglobal;
                newUrl.id = item.id;
                newUrl.url = item.url;
                newUrl.thumbnail = item.thumbnail;
                newUrls.add(newUrl);
            }
            webImageGrid.setUrls(newUrls);
        }

        /**
         * Full-size container with 5-pixel margins and padding, shared by the two-column
         * large-screen pages.
         */
        public final RelativeLayout createGroupLayout() {
            RelativeLayout externRL = null;

            ViewGroup.MarginLayoutParams paramBase;

            externRL = new RelativeLayout(context);
            paramBase = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            paramBase.setMargins(5, 5, 5, 5);
            externRL.setLayoutParams(paramBase);
            externRL.setPadding(5, 5, 5, 5);

            return (externRL);
        }

        /**
         * Shows the shared busy indicator unless one is already up, then fetches catalog
         * categories for the current language. The callback destroys the indicator and builds a
         * list with a leading company-gallery entry followed by the server's categories. It then
         * applies categoryCode through the combo on small screens or through the grid on large
         * ones.
         */
        public final void loadCategories() {
            synchronized (busyLock) {
                if (busyDialog == null) {
                    busyDialog = inoutBusy.show(context, true);
                }
            }
            psCommon.INSTANCE.PerformGetWebCatalogCategory(psCommon.INSTANCE.getCURRENT_LANGUAGE(), new psCommon.iWebCatalogCategoryResultCallback() {
                @Override
                public void processFinished(boolean result, ArrayList<psCommon.WebCatalogCategoryItem> theResult) {
                    synchronized (busyLock) {
                        // Destroyed and cleared under the lock before any UI work, so a later
                        // request creates a fresh indicator.
                        inoutBusy.destroy(busyDialog);
                        busyDialog = null;
                    }
                    // Any exception while filling the views is swallowed, leaving them as they
                    // were.
                    try {
                        //Update the categoriesList. This is ASYNC
                        if (result) {
                            if (!pBasics.isPlus8Inch()) {
                                ArrayList<pCommonClases.ComboBoxData> myData = new ArrayList<>();
                                pCommonClases.ComboBoxData myi = new pCommonClases.ComboBoxData();

                                myi.setItemCodigo("");
                                myi.setItemText(psCommon.INSTANCE.getMasterLanguageString("COMPANY_GALLERY"));
                                myData.add(myi);
                                for (psCommon.WebCatalogCategoryItem item : theResult) {
                                    myi = new pCommonClases.ComboBoxData();
                                    myi.setItemCodigo(item.code);
                                    myi.setItemText(item.name);
                                    myData.add(myi);
                                }
                                webCatalogCombo.setComboBoxData(myData);

                                // Applies the preselected category after the combo has its items;
                                // setting the value before the data arrived would find no match.
                                webCatalogCombo.SetValue(categoryCode);
                            } else {
                                ArrayList<pCommonClases.ComboBoxData> myData = new ArrayList<>();
                                pCommonClases.ComboBoxData myi = new pCommonClases.ComboBoxData();

                                myi.setItemCodigo("");
                                myi.setItemText(psCommon.INSTANCE.getMasterLanguageString("COMPANY_GALLERY"));
                                myData.add(myi);
                                for (psCommon.WebCatalogCategoryItem item : theResult) {
                                    myi = new pCommonClases.ComboBoxData();
                                    myi.setItemCodigo(item.code);
                                    myi.setItemText(item.name);
                                    myData.add(myi);
                                }

                                // On large screens the same list is turned into a cursor for the
                                // grid; a null cursor leaves the grid untouched.
                                pCursor catalog = psCommon.INSTANCE.PerformGetWebCatalogCategoriesDatabase(myData);
                                if (catalog != null) {
                                    categoryGrid.setDataCursor(catalog);
                                    categoryGrid.DoNow();
                                    categoryGrid.SetValueNEW(categoryCode, "code");
                                    ContentValues cv = new ContentValues();
                                    cv.put("code", categoryCode);
                                    // The synthetic select event carries only the code key, which
                                    // is the only key the category grid's select listener reads.
                                    // Its catalog images therefore load as if the user had tapped
                                    // the category.
                                    categoryGrid.fireControlSelect(cv);
                                }
                            }
                        } else {
                            // A failed category fetch clears only the image grid; the category
                            // widgets keep any earlier data.
                            webImageGrid.setUrls(null);
                        }
                    } catch (Exception e) {
                        //Do nothing.
                    }
                }
            });
        }

        /**
         * Builds the web catalog page. Large screens show a category grid on the left and an image
         * grid on the right; other screens show a category combo above the image grid. Picking a
         * category fetches its items asynchronously into webImageGrid through fillUrls. Picking an
         * image loads its local file into selectedBytes at the size ImageSize selects.
         */
        public final Object createImagePage(View collection) {
            if (pBasics.isPlus8Inch()) {
                // SPLIT IT!
                RelativeLayout externRL;

                RelativeLayout leftRL;

                externRL = createGroupLayout();

                leftRL = new RelativeLayout(context);
                // Category column width in pixels, for example 900 px / 4.5 = 200 px.
                int width = (int) (pBasics.getScreenWidth() / 4.5);
                RelativeLayout.LayoutParams rl1 = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.MATCH_PARENT);
                rl1.setMargins(5, 5, 5, 5);
                leftRL.setLayoutParams(rl1);
                leftRL.setId(28601);
                externRL.addView(leftRL);

                RelativeLayout rightRL = new RelativeLayout(context);
                RelativeLayout.LayoutParams rl2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                rl2.setMargins(5, 5, 5, 5);
                rl2.addRule(RelativeLayout.END_OF, 28601);

                rightRL.setLayoutParams(rl2);
                rightRL.setId(28602);
                externRL.addView(rightRL);

                //--------
                categoryGrid = new fpEditGrid(context);
                categoryGrid.setCaption(cComponentsCommon.INSTANCE.getMasterLanguageString("Categorias_"));
                categoryGrid.setViewWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                categoryGrid.setViewHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                categoryGrid.bigText = true;

                fpEditor editor = new fpEditor();
                editor.setEditorLabel(cComponentsCommon.INSTANCE.getMasterLanguageString("Categorias_"));
                editor.setMustBeTranslated(true);
                editor.setGridHideHeader(true);
                categoryGrid.setEditor(editor);

                fpField mField = new fpField();
                mField.setFieldDomain("DM_NOMBRE_60");
                mField.setFieldName("categoria");

                fpEditor myeI = new fpEditor();
                myeI.setEditorDomain("DM_NOMBRE_60");
                myeI.setEditorKind(pEnum.EditorKindEnum.Edit);
                myeI.setEditorField(mField);
                myeI.setEditorWidth(180);
                myeI.setMustBeTranslated(false);
                myeI.setEditorReadOnly(true);

                categoryGrid.AddColumn(myeI);
                categoryGrid.CreateVisualComponent();

                // Categories keep the server's order here, while the small-screen combo is sorted.
                categoryGrid.isSorted = false;
                categoryGrid.sortEditor = myeI;

                categoryGrid.setOnControlSelectListener(new fpEditGrid.OnControlSelectListener() {
                    @Override
                    public void onSelect(Object data, Object newval, boolean changedUser, int position) {
                        synchronized (busyLock) {
                            if (busyDialog == null) {
                                busyDialog = inoutBusy.show(context, true);
                            }
                        }
                        // The selection value is a ContentValues row, and its code column names
                        // the category to fetch.
                        psCommon.INSTANCE.PerformGetWebCatalog(((ContentValues) newval).getAsString("code"), new psCommon.iWebCatalogResultCallback() {
                            @Override
                            public void processFinished(boolean result, ArrayList<psCommon.WebCatalogItem> images) {
                                // Each response destroys the shared indicator, even if another
                                // request is still pending.
                                synchronized (busyLock) {
                                    inoutBusy.destroy(busyDialog);
                                    busyDialog = null;
                                }
                                try {
                                    //Update the webImageGrid. This is ASYNC
                                    if (result) {
                                        ArrayList<fpEditGridView.Url> newUrls = new ArrayList<fpEditGridView.Url>();
                                        fillUrls(images, newUrls);
                                    } else {
                                        webImageGrid.setUrls(null);
                                    }
                                } catch (Exception e) {
                                    //Do nothing.
                                }
                            }
                        });
                    }

                    @Override
                    public void onLongSelect(Object data, Object newval, int position) {
                    }
                });

                leftRL.addView(categoryGrid);
                //---
                webImageGrid = new fpEditGridView(context);
                webImageGrid.setIsFullImage(true);
                webImageGrid.setCaption("");
                webImageGrid.setViewWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                webImageGrid.setViewHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                webImageGrid.setViewKind(pEnum.GridViewKind.WebImages);

                fpEditor myei3 = new fpEditor();
                myei3.setEditorLabel("");
                myei3.setGridCols(6);
                myei3.setGridColsLow(3);
                myei3.setButtonsGridMode(pEnum.ButtonsGridModeEnum.SelectionONEPLUS);
                myei3.setGridViewKind(pEnum.GridViewKind.WebImages);
                webImageGrid.setEditor(myei3);
                webImageGrid.setOnControlChangeValueListener(new fpEditBaseControl.OnControlChangeValueListener() {
                    @Override
                    public void onChangeValue(Object sender, Object newVal) {
                        // The new value is the image URL. It is mapped to the same local path
                        // ImageWebDownloader writes to, and bytes are read from there.
                        String File = pImageDir.getImageForUrl((String) newVal);

                        switch (ImageSize) {
                            case Big:
                                selectedBytes = pImage.getBytesFromFileLimited(File, pImage.BitmapSize.Kiosk);
                                break;
                            case Normal:
                            default:
                                selectedBytes = pImage.getBytesFromFileLimited(File, pImage.BitmapSize.Pos);
                                break;
                        }
                    }
                });
                webImageGrid.CreateVisualComponent();
                rightRL.addView(webImageGrid);

                // Runs after both widgets exist, because its callback writes into categoryGrid or
                // webCatalogCombo.
                loadCategories();
                return (externRL);
            } else {
                int width = LinearLayout.LayoutParams.MATCH_PARENT;
                int height = LinearLayout.LayoutParams.MATCH_PARENT;

                LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(width, height);

                LinearLayout linearLayout = new LinearLayout(context);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                // Landscape cash-register layouts use slimmer vertical padding.
                if (pBasics.isLandscapeCashRegister())
                    linearLayout.setPadding(15, 2, 15, 2);
                else
                    linearLayout.setPadding(15, 5, 15, 5);
                linearLayout.setLayoutParams(leftParams);

                webCatalogCombo = new fpEditComboBox(getDialogContext());
                webCatalogCombo.setBackgroundResource(R.drawable.btn_components_dummy);
                webCatalogCombo.setCaption("");
                webCatalogCombo.setHideCaption(true);
                webCatalogCombo.setViewWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                webCatalogCombo.setViewHeight(75);
                fpEditor myc = new fpEditor();
                myc.setEditorLabel("");
                myc.setMustBeTranslated(true);
                myc.setGridHideHeader(true);
                myc.setWebClass("BIG_BOLD");

                webCatalogCombo.setEditor(myc);
                webCatalogCombo.isSorted = true;
                webCatalogCombo.sortEditor = myc;
                webCatalogCombo.CreateVisualComponent();

                webCatalogCombo.setOnControlChangeValueListener(new fpEditBaseControl.OnControlChangeValueListener() {
                    @Override
                    public void onChangeValue(Object sender, Object newVal) {
                        synchronized (busyLock) {
                            if (busyDialog == null) {
                                busyDialog = inoutBusy.show(context, true);
                            }
                        }
                        // The selected ComboBoxData's code names the category whose images are
                        // fetched.
                        psCommon.INSTANCE.PerformGetWebCatalog(((pCommonClases.ComboBoxData) newVal).getItemCodigo(), new psCommon.iWebCatalogResultCallback() {
                            @Override
                            public void processFinished(boolean result, ArrayList<psCommon.WebCatalogItem> images) {
                                synchronized (busyLock) {
                                    inoutBusy.destroy(busyDialog);
                                    busyDialog = null;
                                }
                                try {
                                    //Update the webImageGrid. This is ASYNC
                                    if (result) {
                                        ArrayList<fpEditGridView.Url> newUrls = new ArrayList<fpEditGridView.Url>();
                                        fillUrls(images, newUrls);
                                    } else {
                                        webImageGrid.setUrls(null);
                                    }
                                } catch (Exception e) {
                                    //Do nothing.
                                }
                            }
                        });
                    }
                });
                linearLayout.addView(webCatalogCombo);

                // -----------------------------------------------------
                webImageGrid = new fpEditGridView(context);
                webImageGrid.setIsFullImage(true);
                webImageGrid.setCaption("");
                webImageGrid.setViewWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                webImageGrid.setViewHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                webImageGrid.setViewKind(pEnum.GridViewKind.WebImages);

                fpEditor myei3 = new fpEditor();
                myei3.setEditorLabel("");
                myei3.setGridCols(6);
                // Landscape cash registers keep 6 columns even in the low-column layout and add 5
                // dp separators.
                if (pBasics.isLandscapeCashRegister()) {
                    myei3.setGridVerticalSeparatorDp(5);
                    myei3.setGridHorizontalSeparatorDp(5);
                    myei3.setGridColsLow(6);
                } else
                    myei3.setGridColsLow(3);
                myei3.setButtonsGridMode(pEnum.ButtonsGridModeEnum.SelectionONEPLUS);
                myei3.setGridViewKind(pEnum.GridViewKind.WebImages);
                webImageGrid.setEditor(myei3);
                webImageGrid.setOnControlChangeValueListener(new fpEditBaseControl.OnControlChangeValueListener() {
                    @Override
                    public void onChangeValue(Object sender, Object newVal) {
                        String File = pImageDir.getImageForUrl((String) newVal);

                        switch (ImageSize) {
                            case Big:
                                selectedBytes = pImage.getBytesFromFileLimited(File, pImage.BitmapSize.Kiosk);
                                break;
                            case Normal:
                            default:
                                selectedBytes = pImage.getBytesFromFileLimited(File, pImage.BitmapSize.Pos);
                                break;
                        }
                    }
                });
                webImageGrid.CreateVisualComponent();

                linearLayout.addView(webImageGrid);

                // Categories load only after webCatalogCombo and webImageGrid are both built,
                // since the callback fills them.
                loadCategories();
                return (linearLayout);
            }
        }
    }

    /**
     * Records startAction for Show and moves the pager. 0 and 1 select those pages, 2 and 3 both
     * select the camera page, and other values leave the page unchanged. It needs a prior
     * CreateView, because pager is set there.
     */
    public void SetPantalla(int what) {
        startAction = what;

        switch (what) {
            case 0:
                pager.setCurrentItem(0);
                break;
            case 1:
                pager.setCurrentItem(1);
                break;
            case 2:
            case 3:
                pager.setCurrentItem(2);
                break;
            default:
                break;
        }
    }

    /**
     * Recycles any kept preview bitmap, drops previewBytes, and disposes each built combo and
     * grid, nulling the fields so a repeated call skips them. The preview image reference is
     * dropped last.
     */
    public void Dispose() {
        if (previewBitmap != null) {
            previewBitmap.recycle();
            previewBitmap = null;
        }
        previewBitmap = null;
        previewBytes = null;

        if (webCatalogCombo!=null) {
            webCatalogCombo.Dispose();
            webCatalogCombo = null;
        }

        if (categoryGrid!=null) {
            categoryGrid.Dispose();
            categoryGrid = null;
        }

        if (colorGrid!=null) {
            colorGrid.Dispose();
            colorGrid = null;
        }

        if (colorVariantGrid!=null) {
            colorVariantGrid.Dispose();
            colorVariantGrid = null;
        }


        if (webImageGrid!=null) {
            webImageGrid.Dispose();
            webImageGrid = null;
        }

        previewImage  = null;
    }

    /**
     * Read by CreateViewInternal, so set the caption before CreateView for it to appear.
     */
    protected String caption;

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    /**
     * Stored only; nothing here reads it.
     */
    public boolean autoShow = false;
    public boolean isPositionned = false;

    /**
     * Scales to exactly newWidth by newHeight without keeping the aspect ratio; note the
     * height-then-width argument order. For example, a 400x200 bitmap with newHeight 100 and
     * newWidth 100 scales x by 0.25 and y by 0.5. Filtering is off, so pixels are sampled without
     * smoothing.
     */
    public Bitmap getResizedBitmap(Bitmap bitmap, int newHeight, int newWidth) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale((float) newWidth / width, (float) newHeight / height);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
    }

    /**
     * Builds the content, then sets the window attributes to fill the screen, centred, with a 0.6
     * dim amount.
     */
    public void CreateView() {
        CreateViewInternal();

        WindowManager.LayoutParams myWindowParameters = getWindow().getAttributes();
        myWindowParameters.width = WindowManager.LayoutParams.MATCH_PARENT;
        myWindowParameters.height = WindowManager.LayoutParams.MATCH_PARENT;
        myWindowParameters.gravity = Gravity.CENTER;
        myWindowParameters.dimAmount = 0.6f;
    }

    public void CreateView(int width, int height) {
        CreateViewInternal();

        WindowManager.LayoutParams myWindowParameters = this.getWindow().getAttributes();
        myWindowParameters.width = width;
        myWindowParameters.height = height;
        myWindowParameters.gravity = Gravity.CENTER;
        myWindowParameters.dimAmount = 0.6f;
    }

    /**
     * Anchors at the top-left, so x and y are pixel offsets from that corner.
     */
    public void CreateView(int x, int y, int width, int height) {
        CreateViewInternal();

        WindowManager.LayoutParams myWindowParameters = this.getWindow().getAttributes();
        myWindowParameters.x = x;
        myWindowParameters.y = y;
        myWindowParameters.width = width;
        myWindowParameters.height = height;
        myWindowParameters.gravity = Gravity.TOP | Gravity.LEFT;
        myWindowParameters.dimAmount = 0.6f;
    }

    /**
     * Installs the picker layout and sets the caption in upper case, or null when no caption is
     * set. It then places a tab indicator above a new ViewPager inside bodyLayout. The indicator
     * receives the page-change listener that keeps sourceMode matching the visible page.
     */
    public void CreateViewInternal() {
        this.setContentView(R.layout.componentsimagepicker_fpos);
        // Checked for null so toUpperCase is never called on a missing caption.
        if (getCaption() != null) {
            ((TextView) this.findViewById(R.id.componentspopup_caption)).setText(getCaption().toUpperCase());
        } else {
            ((TextView) this.findViewById(R.id.componentspopup_caption)).setText(getCaption());
        }
        ((TextView) this.findViewById(R.id.componentspopup_caption)).setTypeface(psCommon.INSTANCE.getTf_Normal());

        bodyLayout = (LinearLayout) this.findViewById(R.id.componentspopup_cuerpo);
        bodyLayout.setBackgroundColor(Color.TRANSPARENT);

        // A new adapter on each call, so its pages and the widget fields they set are rebuilt from
        // scratch.
        pagerAdapter = new CameraPagerAdapter();
        pager = new ViewPager(context);
        RelativeLayout.LayoutParams paramsPager = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        pager.setLayoutParams(paramsPager);

        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TabPageIndicator indicator = (TabPageIndicator) mInflater.inflate(R.layout.tab_component_template, null);
        LinearLayout.LayoutParams paramsIndicator = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        indicator.setLayoutParams(paramsIndicator);
        indicator.setBackgroundColor(Color.TRANSPARENT);
        indicator.setTextScroll(true);
        indicator.setTextMaxLines(2);
        indicator.setColorDominant(psCommon.currentPragma.colorDominant);
        bodyLayout.addView(indicator);

        bodyLayout.addView(pager);

        // The adapter is set before setViewPager because the indicator builds its tabs from the
        // pager's adapter.
        pager.setAdapter(pagerAdapter);

        indicator.setViewPager(pager);

        // Registered on the indicator, which takes over the pager's page-change callback and
        // forwards the events.
        indicator.setOnPageChangeListener(new PageChangeListener());
    }

    public Context getDialogContext() {
        return this.getContext();
    }

    /**
     * This and the static helpers below take the instance explicitly and read or write its public
     * fields directly, with no checks; the footer and preview helpers are also used inside this
     * class.
     */
    public static Object getBusyLock() {
        return inoutImagePicker.busyLock;
    }

    public static byte[] getSelectedBytes(inoutImagePicker instance) {
        return instance.selectedBytes;
    }

    public static void setSelectedBytes(inoutImagePicker instance, byte[] selectedBytes) {
        instance.selectedBytes = selectedBytes;
    }

    public boolean getOnlyColor() {
        return onlyColor;
    }

    public void setOnlyColor(boolean onlyColor) {
        this.onlyColor = onlyColor;
    }

    public static String getCategoryCode(inoutImagePicker instance) {
        return instance.categoryCode;
    }

    public static int getPageCount(inoutImagePicker instance) {
        return instance.pageCount;
    }


    public static fpEditComboBox getWebCatalogCombo(inoutImagePicker instance) {
        return instance.webCatalogCombo;
    }

    public static fpEditComboBox getColorCombo(inoutImagePicker instance) {
        return instance.colorCombo;
    }


    public static android.widget.FrameLayout getPreviewFrame(inoutImagePicker instance) {
        return instance.previewFrame;
    }


    public static int getSourceMode(inoutImagePicker instance) {
        return instance.sourceMode;
    }


    public static fpEditGridView getColorGrid(inoutImagePicker instance) {
        return instance.colorGrid;
    }

    public static fpEditGridView getColorVariantGrid(inoutImagePicker instance) {
        return instance.colorVariantGrid;
    }


    public static fpEditGrid getCategoryGrid(inoutImagePicker instance) {
        return instance.categoryGrid;
    }

    public static fpEditGridView getWebImageGrid(inoutImagePicker instance) {
        return instance.webImageGrid;
    }

    public static android.widget.ImageView getPreviewImage(inoutImagePicker instance) {
        return instance.previewImage;
    }

    public static ArrayList getFooterComponents(inoutImagePicker instance) {
        return instance.footerComponents;
    }


    public static void setWebCatalogCombo(inoutImagePicker instance, fpEditComboBox webCatalogCombo) {
        instance.webCatalogCombo = webCatalogCombo;
    }


    public static void setPreviewFrame(inoutImagePicker instance, FrameLayout previewFrame) {
        instance.previewFrame = previewFrame;
    }


    public static void setSourceMode(inoutImagePicker instance, int sourceMode) {
        instance.sourceMode = sourceMode;
    }

    public static void setCategoryGrid(inoutImagePicker instance, fpEditGrid webCategoryGrid) {
        instance.categoryGrid = webCategoryGrid;
    }


    public static void setColorGrid(inoutImagePicker instance, fpEditGridView webColorGrid) {
        instance.colorGrid = webColorGrid;
    }

    public static void setColorVariantGrid(inoutImagePicker instance, fpEditGridView webColorVariantGrid) {
        instance.colorVariantGrid = webColorVariantGrid;
    }


    public static void setColorCombo(inoutImagePicker instance, fpEditComboBox colorCombo) {
        instance.colorCombo = colorCombo;
    }


    public static void setWebImageGrid(inoutImagePicker instance, fpEditGridView webImageGrid) {
        instance.webImageGrid = webImageGrid;
    }

    public static void setPreviewImage(inoutImagePicker instance, ImageView imageCamera) {
        instance.previewImage = imageCamera;
    }


    /**
     * Serves the footer views themselves as grid cells and ignores the recycled view argument.
     * Each footer view therefore appears in exactly one cell, at its list index.
     */
    public class ButtonAdapter extends BaseAdapter {

        public Context context;

        /**
         * Constructor.
         */
        public ButtonAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return getFooterComponents(inoutImagePicker.this).size();
        }

        @Override
        public Object getItem(int i) {
            return getFooterComponents(inoutImagePicker.this).get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A null entry added through AddFooterComponent would be returned here as a null view.
            return (View) getFooterComponents(inoutImagePicker.this).get(i);
        }
    }

    public pEnum.fposDialogKind getDialogKind() {
        return dialogKind;
    }

    public void setDialogKind(pEnum.fposDialogKind kind) {
        dialogKind = kind;
    }

    public OnDialogResultListener onDialogResultListener = null;
    public void setOnDialogResultListener(OnDialogResultListener listener) {
        onDialogResultListener =listener;
    }
    /**
     * Forwards the result to the listener; with no listener set the result is dropped. The dialog
     * is not dismissed here.
     */
    public void setDialogAccept(pEnum.ImagePickerKind resultKind, Object resultData, Integer resultColor, ProgressDialog busyDialog) {

        if (onDialogResultListener!=null)
            onDialogResultListener.onAccept(this,resultKind, resultData, resultColor, busyDialog);
    }
    public void setDialogCancel() {
        if (onDialogResultListener!=null) onDialogResultListener.onCancel(this);
    }

    /**
     * Recycled by Dispose when set; pictureTakenListener only ever sets it to null.
     */
    public Bitmap previewBitmap = null;
    /**
     * Camera-page result: PNG bytes from pictureTakenListener, raw JPEG from the embedded capture,
     * or null when nothing was taken.
     */
    public byte[] previewBytes = null;
    /**
     * Stored only; nothing here reads it.
     */
    public int thumbnailSize = 200;
    public int sourceComponent;
    /**
     * -1 means no automatic action. SetPantalla sets it, and Show then opens the gallery for 2 or
     * the camera for 3.
     */
    public int startAction = -1;

    public Method reflectMethod = null;
    public Field reflectField = null;

    /**
     * Shows the dialog first, then starts the pickup recorded by SetPantalla, so the picker is
     * already visible when the picture arrives through pictureTakenListener.
     */
    public void Show() {

        this.show();

        if (startAction == 3)
            pPipes.TakePhoto(this.ImageSize);

        if (startAction == 2)
            pPipes.GetGalleryPicture(this.ImageSize);
    }
}
