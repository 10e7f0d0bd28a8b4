/*
 * A base card view: a RelativeLayout whose subclasses build their content in CreateInsideLayout
 * and fill it in bindValues, with two small overlay views (a status icon and an overflow menu
 * button) pinned to the top-end corner. The constructor sets the defaults, sets full-width and
 * wrap-content layout params, calls CreateInsideLayout, and only then adds the overlays, so the
 * overlays come after the subclass content in child order. The status and menu methods apply their
 * changes directly on the main thread. From any other thread they post the same changes to the
 * main looper. The class also offers helpers to animate the background, expand or collapse a child
 * layout by height, capture the card as an image and share it. A logical visible flag is kept
 * apart from View visibility and is reported to a listener only when it changes.
 */
package com.selvorix.components.ui.dateselector;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.selvorix.components.core.CommonFunctions;
import com.selvorix.components.core.CommonVariables;
import com.selvorix.components.ui.GenericCardHolderElement;
import com.selvorix.components.ui.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Subclasses must implement the six abstract hooks; everything else here has a working default.
 */
public abstract class Card_Generic extends RelativeLayout {
    /**
     * Stored by setParams and SetAllValues; this class only keeps it for subclasses to read.
     */
    protected Object mParams;
    /**
     * Typed Object and filled by SetAllValues with the Fragment passed there, despite the field
     * name.
     */
    protected Object mParentActivity;
    protected ImageView mProcessing;
    protected ImageButton mMenuButton;
    protected GenericCardHolderElement mCardHolderElement;
    protected ColorStateList mColorStateList;
    /**
     * Start color for the next AnimateChangeColor; it is set to the target as soon as an animation
     * starts, not when it ends.
     */
    public int currentColor;
    /**
     * Start drawable for the next AnimateChangeDrawable, updated the same way when a transition
     * starts.
     */
    public int currentDrawableRes;
    /**
     * Menu resource inflated by overflowMenuClickListener; it is set by Show3Dot and still holds
     * its value after Hide3Dot.
     */
    public int overflowMenuResId;
    /**
     * Logical visibility flag, starts true; SetVisible and SetInvisible change it without touching
     * the View's own visibility.
     */
    protected boolean ISVISIBLE;
    /**
     * Millisecond delays of the kind taken by the removeTic argument; a value of 0, as
     * PERIOD_PERISTENT, leaves the status icon shown, because the hide timer is scheduled only for
     * positive values.
     */
    public static int PERIOD_SHORT = 1500;
    public static int PERIOD_LONG = 5000;
    public static int PERIOD_PERISTENT = 0;

    /**
     * Default duration in milliseconds for the one-argument CollapseLayout and ExpandLayout
     * overloads.
     */
    public static int STANDARD_ANIM_DURATION = 250;

    /**
     * Called by FireVisibilityChanged with this card and the flag value after the change.
     */
    public interface iVisibilityChanged {
        void onVisibilityChanged(Card_Generic mSender, boolean isVisible);
    }

    /**
     * Called by FireLayoutChangedEvent with this card as sender.
     */
    public interface iLayoutChanged {
        void layoutChanged(Card_Generic mSender);
    }

    public iVisibilityChanged visibilityListener = null;
    public iLayoutChanged layoutListener = null;

    /**
     * Fields are reset explicitly before use, and the holder is nulled and then set through
     * setCardHolderElement, so the setter sees a clean state.
     */
    public Card_Generic(Context context, ColorStateList mColors, GenericCardHolderElement mCardHolderElement) {
        super(context);

        ISVISIBLE = true;
        currentColor = Color.WHITE;
        this.currentDrawableRes = R.drawable.card_status_undefined;
        mProcessing = null;
        mMenuButton = null;
        this.mCardHolderElement = null;
        mParentActivity = null;
        mParams = null;
        visibilityListener = null;
        layoutListener = null;

        mColorStateList = mColors;
        setCardHolderElement(mCardHolderElement);

        // Full width, height wraps the content; the padding below is in raw pixels, unlike the
        // overlay sizes, which go through dpToPx.
        setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        setPadding(10,10,10,10);

        // This runs inside the superclass constructor, so the subclass's field initializers and
        // constructor body have not run yet when CreateInsideLayout is called.
        CreateInsideLayout();
        DrawOverflowMenuButtons();
    }

    /**
     * Called exactly once, from the constructor, before the overlay views exist.
     */
    public abstract void CreateInsideLayout();
    /**
     * Nothing in this class calls it; subclasses decide when params get processed.
     */
    public abstract Object processParams(Object mParams);
    public abstract void onDataChanged(Object payload);
    public abstract void onTaskResult(Object result);
    public abstract void onRelease();
    /**
     * Called by SetAllValues after mParams is stored but before the parent is set, so on a first
     * call getParentActivity still returns null.
     */
    public abstract void bindValues();

    /**
     * Renders the picture at its intrinsic size, which for a PictureDrawable is the picture's own
     * width and height; Bitmap.createBitmap throws IllegalArgumentException when either size is 0.
     */
    public static Bitmap toBitmap(Picture picture) {
        PictureDrawable pictureDrawable = new PictureDrawable(picture);
        Bitmap bitmap = Bitmap.createBitmap(pictureDrawable.getIntrinsicWidth(),
                pictureDrawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawPicture(pictureDrawable.getPicture());
        return bitmap;
    }

    /**
     * Paints an opaque rounded rectangle as a mask, then draws the source with SRC_IN, so source
     * pixels are kept only inside the mask and the corners become transparent; for example, pixels
     * 16 gives a 16 px radius on both axes.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
                .getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xffffffff;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = pixels;

        paint.setAntiAlias(true);
        // Clears the output to fully transparent so the area outside the rounded rectangle has
        // alpha 0 for SRC_IN.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // SRC_IN keeps the source color only where the destination (the mask) is opaque.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    /**
     * Uses the view's current size, so a view not yet laid out has size 0 and createBitmap throws;
     * layout(0, 0, w, h) also moves the view's left and top to 0 until its parent lays it out
     * again.
     */
    public static Bitmap loadBitmapFromView(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.layout(0, 0, v.getWidth(), v.getHeight());
        v.draw(c);
        return b;
    }

    /**
     * Reflection path: finds the declared field named mPopup on the menu's runtime class, reads
     * it, looks up a public setForceShowIcon(boolean) on that object's class and calls it with
     * true. getDeclaredFields sees only fields of that exact class, not of its superclasses. Any
     * failure is swallowed and printed only when extended logging is on.
     */
    public static void setForceShowIcon(PopupMenu popupMenu) {
        try {
            java.lang.reflect.Field[] fields = popupMenu.getClass().getDeclaredFields();
            for (java.lang.reflect.Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popupMenu);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper
                            .getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod(
                            "setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Throwable e) {
            if (CommonVariables.INSTANCE.isExtendedLog())
                e.printStackTrace();
        }
    }

    public void AnimateChangeColor(int newColor)
    {
        // Default fade of 500 ms.
        AnimateChangeColor(newColor, 500);
    }

    /**
     * ArgbEvaluator blends each channel between currentColor and newColor. Because currentColor
     * jumps to the target at once, a second call made during a running fade starts from the first
     * call's target. For example, WHITE to RED followed at once by a call for BLUE runs RED to
     * BLUE, while the first animator also keeps updating the background.
     */
    public void AnimateChangeColor(int newColor, int timeInMillis)
    {
        ValueAnimator colorAnimation = ValueAnimator.ofObject(
                new ArgbEvaluator(),
                currentColor,
                newColor
        );

        colorAnimation.setDuration(timeInMillis); // Definir la duración en milisegundos
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                // setBackgroundColor replaces any background drawable, including a transition set
                // by AnimateChangeDrawable.
                setBackgroundColor((int) animator.getAnimatedValue());
            }
        });

        colorAnimation.start(); // Iniciar la animación

        currentColor = newColor;
    }

    public void AnimateChangeDrawable(int newDrawable)
    {
        // Default cross-fade of 500 ms.
        AnimateChangeDrawable(newDrawable, 500);
    }

    /**
     * Cross-fades from the drawable of currentDrawableRes (card_status_undefined on the first
     * call) to the new one with a TransitionDrawable; it replaces the whole background, so a color
     * set by AnimateChangeColor is dropped.
     */
    public void AnimateChangeDrawable(int newDrawable, int timeInMillis)
    {
        Drawable currentDrawable = ContextCompat.getDrawable(getContext(), currentDrawableRes);
        Drawable newShape = ContextCompat.getDrawable(getContext(), newDrawable);
        Drawable[] drawables = {currentDrawable, newShape};

        TransitionDrawable transitionDrawable = new TransitionDrawable(drawables);
        setBackground(transitionDrawable);
        transitionDrawable.startTransition(timeInMillis);

        currentDrawableRes = newDrawable;
    }

    /**
     * Hands work to the main looper of the context held by CommonVariables, so it can be called
     * from any thread.
     */
    public void TaskPostExecuteNoThreadSafe(Object result) {
        final Handler handler = new Handler(CommonVariables.INSTANCE.getCurrentContext().getMainLooper());
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
            }
        };
        handler.post(runnable);
    }

    /**
     * Runs on the worker thread started by RunTask and reaches the main thread through
     * TaskPostExecuteNoThreadSafe.
     */
    public class FillValuesRunnable implements Runnable {
        public Object payload;

        public FillValuesRunnable(Object payload) {
            this.payload = payload;
        }

        @Override
        public void run() {
            TaskPostExecuteNoThreadSafe(null);
        }
    }

    /**
     * Starts a new, unpooled thread for each call; the thread ends once its post to the main
     * looper is queued.
     */
    public void RunTask(Object payload) {
        FillValuesRunnable runnable = new FillValuesRunnable(payload);
        new Thread(runnable).start();
    }

    public void CollapseLayout(ViewGroup layout)
    {
        CollapseLayout(layout, STANDARD_ANIM_DURATION);
    }

    /**
     * Animates the layout's params height from its current value down to 0 with deceleration; a
     * WRAP_CONTENT height is first measured to get a pixel start. For example, 120 px collapses to
     * 0 over 250 ms by default. Visibility is left as it is, so the layout stays VISIBLE at zero
     * height until ExpandLayout grows it again.
     */
    public void CollapseLayout(final ViewGroup layout, int animationDuration)
    {
        int finalHeight = layout.getLayoutParams().height;
        if (finalHeight == ActionBar.LayoutParams.WRAP_CONTENT)
        {
            layout.measure(ActionBar.LayoutParams.MATCH_PARENT,ActionBar.LayoutParams.WRAP_CONTENT);
            finalHeight = layout.getMeasuredHeight();
        }
        ValueAnimator mAnimator = ValueAnimator.ofInt( finalHeight, 0);
        mAnimator.setInterpolator(new DecelerateInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                ViewGroup.LayoutParams valuesAnimate = layout.getLayoutParams();
                int intValuesAnimate = (Integer) valueAnimator.getAnimatedValue();
                valuesAnimate.height = intValuesAnimate;
                // requestLayout is needed on each frame, because changing params height alone does
                // not trigger a new layout pass.
                layout.requestLayout();
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
        mAnimator.setInterpolator(new DecelerateInterpolator());
        mAnimator.setDuration(animationDuration);
        mAnimator.start();
    }

    public void ExpandLayout(ViewGroup layout)
    {
        ExpandLayout(layout, STANDARD_ANIM_DURATION);
    }

    /**
     * Measures the natural height, then sets the height to 0 and makes the layout VISIBLE before
     * animating, so it grows from nothing; at the end the height goes back to WRAP_CONTENT so
     * later content changes resize it. For example, a measured 200 px animates 0 to 200 and then
     * switches to WRAP_CONTENT.
     */
    public void ExpandLayout(final ViewGroup layout, int animationDuration)
    {
        layout.measure(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
        final int measureHeight = layout.getMeasuredHeight();

        int heightAnimate[]= {0, measureHeight};
        // Setting the height to 0 before VISIBLE keeps the full-height content from showing for
        // one frame.
        layout.getLayoutParams().height = 0;
        layout.setVisibility(VISIBLE);

        ValueAnimator mAnimator = ValueAnimator.ofInt(heightAnimate);

        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                ViewGroup.LayoutParams valuesAnimate = layout.getLayoutParams();
                int intValuesAnimate = (Integer) valueAnimator.getAnimatedValue();
                valuesAnimate.height = intValuesAnimate;
                layout.requestLayout();
            }
        });
        mAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Switching to WRAP_CONTENT replaces the fixed pixel height, so later content
                // changes can resize the layout.
                ViewGroup.LayoutParams valuesAnimate = layout.getLayoutParams();
                int intValuesAnimate = ViewGroup.LayoutParams.WRAP_CONTENT;
                valuesAnimate.height = intValuesAnimate;
                layout.requestLayout();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        mAnimator.setInterpolator(new DecelerateInterpolator());
        mAnimator.setDuration(animationDuration);
        mAnimator.start();
    }

    /**
     * Both overlays are 20 dp, pinned to the top-end corner and start GONE with the same
     * placeholder image; the status icon is half transparent, and the menu button is added last,
     * so it sits above the icon in that corner.
     */
    public void DrawOverflowMenuButtons() {
        mProcessing = new ImageView(getContext());
        mProcessing.setImageResource(R.drawable.cloud_data_checking);

        LayoutParams mProcessingParams = new LayoutParams(
                CommonFunctions.dpToPx(20, getContext()),
                CommonFunctions.dpToPx(20, getContext())
        );
        mProcessingParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        mProcessingParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mProcessing.setLayoutParams(mProcessingParams);
        mProcessing.bringToFront();
        mProcessing.setVisibility(GONE);
        mProcessing.setAlpha(0.5f);
        addView(mProcessing);

        mMenuButton = new ImageButton(getContext());
        mMenuButton.setImageResource(R.drawable.cloud_data_checking);

        LayoutParams mMenuButtonParams = new LayoutParams(
                CommonFunctions.dpToPx(20, getContext()),
                CommonFunctions.dpToPx(20, getContext())
        );
        mMenuButtonParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        mMenuButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        TypedValue typedValue = new TypedValue();
        // Resolves selectableItemBackground from the theme of the CommonVariables context, not
        // this view's context, to give the button its press feedback.
        CommonVariables.INSTANCE.getCurrentContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
        mMenuButton.setBackgroundResource(typedValue.resourceId);
        mMenuButton.setLayoutParams(mMenuButtonParams);
        mMenuButton.bringToFront();
        mMenuButton.setVisibility(GONE);
        mMenuButton.setAlpha(0.8f);
        addView(mMenuButton);
    }

    /**
     * Enlarges the menu button to 32 dp with 6 dp padding on every side, which leaves a 20 dp
     * image area (32 minus 2 × 6) that FIT_CENTER scales the icon into. It dereferences
     * mMenuButton directly; the callers below check it for null first.
     */
    public void Change3DotsRules() {
        LayoutParams menuParams = new LayoutParams(CommonFunctions.dpToPx(32, getContext()), CommonFunctions.dpToPx(32, getContext()));
        menuParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        menuParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        menuParams.setMargins(
                0,
                CommonFunctions.dpToPx(0, getContext()),
                CommonFunctions.dpToPx(0, getContext()),
                CommonFunctions.dpToPx(0, getContext()));
        mMenuButton.setLayoutParams(menuParams);
        mMenuButton.setPadding(
                CommonFunctions.dpToPx(6, getContext()),
                CommonFunctions.dpToPx(6, getContext()),
                CommonFunctions.dpToPx(6, getContext()),
                CommonFunctions.dpToPx(6, getContext())
        );
        mMenuButton.setAdjustViewBounds(true);
        mMenuButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    /**
     * Returns the logical flag, not View.getVisibility.
     */
    public boolean IsVisible() {
        return ISVISIBLE;
    }

    public void FireVisibilityChanged() {
        if (visibilityListener != null)
            visibilityListener.onVisibilityChanged(this, IsVisible());
    }

    public void FireLayoutChangedEvent() {
        if (layoutListener != null)
            layoutListener.layoutChanged(this);
    }

    /**
     * Fires only on a real transition; a repeated call with the same state sends no event.
     */
    public void SetVisible() {
        if (!ISVISIBLE) {
            ISVISIBLE = true;
            FireVisibilityChanged();
        }
    }

    public void SetInvisible() {
        if (ISVISIBLE) {
            ISVISIBLE = false;
            FireVisibilityChanged();
        }
    }

    /**
     * Falls back to false when no holder element has been set.
     */
    public boolean getIsFullSpan() {
        if (mCardHolderElement != null)
            return mCardHolderElement.mFullSpan;
        return false;
    }

    /**
     * Uses the drawing cache when it is available, otherwise draws the view into a fresh bitmap,
     * then records that bitmap into a Picture of the same size; it returns null when no bitmap was
     * produced.
     */
    public Picture GetViewPicture() {
        this.setDrawingCacheEnabled(true);

        this.buildDrawingCache();
        Bitmap b = this.getDrawingCache();

        if (b == null)
            b = loadBitmapFromView(this);

        Picture pic = null;
        if (b != null) {
            pic = new Picture();
            Canvas canvas = pic.beginRecording(b.getWidth(), b.getHeight());
            Paint paint = new Paint();
            canvas.drawBitmap(b, 0, 0, paint);
            pic.endRecording();
            this.setDrawingCacheEnabled(false);
        }
        return pic;
    }

    /**
     * Without WRITE_EXTERNAL_STORAGE it only asks for the permission and returns, so sharing needs
     * another call once the permission is granted. With the permission it renders the card, rounds
     * its corners to the card_corners dimension, writes a PNG and opens a share chooser for it.
     * The CommonVariables context must be an AppCompatActivity, or the casts throw
     * ClassCastException.
     */
    public void ShareContent() {
        int permissionCheck = ContextCompat.checkSelfPermission((AppCompatActivity) CommonVariables.INSTANCE.getCurrentContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions((AppCompatActivity) CommonVariables.INSTANCE.getCurrentContext(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0x232C);
        else {
            // getDimension returns pixels as a float, which the cast truncates.
            int cornerRadius = (int) CommonVariables.INSTANCE.getCurrentContext().getResources().getDimension(com.selvorix.components.core.R.dimen.card_corners);
            Picture myImage = GetViewPicture();
            Bitmap bitmap = toBitmap(myImage);
            bitmap = getRoundedCornerBitmap(bitmap, cornerRadius);
            if (bitmap != null) {
                // The file goes into the app's external Pictures folder under a name like
                // share_image_<millis>.png, so each share gets a new file.
                File imagesFolder = new File(CommonVariables.INSTANCE.getCurrentContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "share_image_" + System.currentTimeMillis() + ".png");
                try {
                    FileOutputStream fos = new FileOutputStream(imagesFolder);
                    // PNG is lossless, so Android ignores the quality value of 90 for this format.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
                    fos.close();
                } catch (FileNotFoundException e) {
                    if (CommonVariables.INSTANCE.isExtendedLog())
                        e.printStackTrace();
                } catch (IOException e) {
                    if (CommonVariables.INSTANCE.isExtendedLog())
                        e.printStackTrace();
                }

                // FileProvider.getUriForFile throws IllegalArgumentException unless this authority
                // matches a provider declared in the manifest whose paths include the target
                // folder.
                Uri contentUri = FileProvider.getUriForFile(CommonVariables.INSTANCE.getCurrentContext(), "com.codepath.fileprovider", imagesFolder);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                // The chooser is started from the CommonVariables context, not from this view's
                // context.
                CommonVariables.INSTANCE.getCurrentContext().startActivity(Intent.createChooser(shareIntent, "Share Image"));
            }
        }

    }

    /**
     * Builds the popup from overflowMenuResId each time the button is clicked, forces icons
     * through the reflection helper, lets subclasses adjust the menu in BeforeShow3DotsMenu before
     * it is shown, and routes item clicks to Selected3DotsMenuItem.
     */
    public View.OnClickListener overflowMenuClickListener = new View.OnClickListener() {
        @SuppressLint("RestrictedApi")
        @Override
        public void onClick(View v) {
            PopupMenu popup = new PopupMenu(getContext(), mMenuButton);
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(overflowMenuResId, popup.getMenu());

            // A MenuPopupHelper over the same menu, anchored to the menu button, has icons forced
            // on; only the PopupMenu below is shown.
            MenuPopupHelper menuHelper = new MenuPopupHelper(getContext(), (MenuBuilder) popup.getMenu(), mMenuButton);
            menuHelper.setForceShowIcon(true);

            setForceShowIcon(popup);
            BeforeShow3DotsMenu(popup.getMenu());

            popup.show();
            // Attaching the listener after show still works, because item clicks are delivered
            // later on the same main thread.
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    return Selected3DotsMenuItem(item);
                }
            });
        }
    };

    /**
     * Hook with an empty default; it runs after inflation and before the popup is displayed.
     */
    public void BeforeShow3DotsMenu(Menu menu) {}

    /**
     * The default returns false, which reports the item as not handled.
     */
    public boolean Selected3DotsMenuItem(MenuItem menuItem) {
        return false;
    }

    /**
     * The menu id is stored before the thread check, so it is kept even when mMenuButton is null.
     * On the main thread the button is restyled, given the cog icon and wired up at once; from
     * other threads the same steps run later on the main looper.
     */
    public void Show3Dot(int overFlowMenuId) {
        overflowMenuResId = overFlowMenuId;

        if (mMenuButton != null) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                Change3DotsRules();
                mMenuButton.setImageResource(R.drawable.ic_cog);
                mMenuButton.setVisibility(VISIBLE);
                mMenuButton.bringToFront();
                mMenuButton.setOnClickListener(overflowMenuClickListener);
            } else {
                // Looper.prepare throws if the calling thread already has a looper, so it is
                // called only when there is none.
                if (Looper.myLooper() == null)
                    Looper.prepare();
                // The posted runnable runs after this method returns, so callers off the main
                // thread should not expect the button to be visible yet.
                final Handler handler = new Handler(Looper.getMainLooper());
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        Change3DotsRules();
                        mMenuButton.setVisibility(VISIBLE);
                        mMenuButton.setImageResource(R.drawable.ic_cog);
                        mMenuButton.bringToFront();
                        mMenuButton.setOnClickListener(overflowMenuClickListener);
                    }
                };
                handler.post(runnable);
            }
        }
    }

    /**
     * Hides the button, resets its icon to the vertical dots, drops its click listener and
     * reapplies the 32 dp sizing; overflowMenuResId keeps its value.
     */
    public void Hide3Dot() {
        if (mMenuButton != null) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                Change3DotsRules();
                mMenuButton.setVisibility(GONE);
                mMenuButton.setImageResource(R.drawable.ic_dots_vertical);
                mMenuButton.bringToFront();
                mMenuButton.setOnClickListener(null);
            } else {
                if (Looper.myLooper() == null)
                    Looper.prepare();
                final Handler handler = new Handler(Looper.getMainLooper());
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        Change3DotsRules();
                        mMenuButton.setVisibility(GONE);
                        mMenuButton.setImageResource(R.drawable.ic_dots_vertical);
                        mMenuButton.bringToFront();
                        mMenuButton.setOnClickListener(null);
                    }
                };
                handler.post(runnable);
            }
        }
    }
    /**
     * Also resets the icon to the clock image. When called from a Timer thread it takes the
     * posting branch, because that thread is not the main looper.
     */
    public void HideCommStatus() {
        if (mProcessing != null) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                mProcessing.setVisibility(GONE);
                mProcessing.setImageResource(R.drawable.tic_clock);
                mProcessing.bringToFront();
            } else {
                if (Looper.myLooper() == null)
                    Looper.prepare();
                final Handler handler = new Handler(Looper.getMainLooper());
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        mProcessing.setVisibility(GONE);
                        mProcessing.setImageResource(R.drawable.tic_clock);
                        mProcessing.bringToFront();
                    }
                };
                handler.post(runnable);
            }
        }
    }

    /**
     * Shows the clock icon with no auto-hide; it stays until another status call replaces or hides
     * it.
     */
    public void ShowCommStatusConnecting() {
        if (mProcessing != null) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                mProcessing.setImageResource(R.drawable.tic_clock);
                mProcessing.setVisibility(VISIBLE);
                mProcessing.bringToFront();
            } else {
                if (Looper.myLooper() == null)
                    Looper.prepare();
                final Handler handler = new Handler(Looper.getMainLooper());
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        mProcessing.setVisibility(VISIBLE);
                        mProcessing.setImageResource(R.drawable.tic_clock);
                        mProcessing.bringToFront();
                    }
                };
                handler.post(runnable);
            }
        }
    }

    /**
     * Shows the close icon. A positive removeTic schedules HideCommStatus on a new Timer thread
     * after that many milliseconds, for example 1500 hides it about 1.5 s later; 0 or a negative
     * value keeps it shown.
     */
    public void ShowCommStatusError(int removeTic) {
        if (mProcessing != null) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                mProcessing.setImageResource(R.drawable.tic_close);
                mProcessing.setVisibility(VISIBLE);
                mProcessing.bringToFront();
                if (removeTic > 0)
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            HideCommStatus();
                        }
                    }, removeTic);
            } else {
                if (Looper.myLooper() == null)
                    Looper.prepare();
                final Handler handler = new Handler(Looper.getMainLooper());
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        mProcessing.setImageResource(R.drawable.tic_close);
                        mProcessing.setVisibility(VISIBLE);
                        mProcessing.bringToFront();
                        if (removeTic > 0)
                            new Timer().schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    HideCommStatus();
                                }
                            }, removeTic);
                    }
                };
                handler.post(runnable);
            }
        }
    }

    /**
     * Same flow as ShowCommStatusError, but with the check icon.
     */
    public void ShowCommStatusOK(int removeTic) {
        if (mProcessing != null) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                mProcessing.setImageResource(R.drawable.tic_check);
                mProcessing.setVisibility(VISIBLE);
                mProcessing.bringToFront();
                if (removeTic > 0)
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            HideCommStatus();
                        }
                    }, removeTic);
            } else {
                if (Looper.myLooper() == null)
                    Looper.prepare();
                final Handler handler = new Handler(Looper.getMainLooper());
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        mProcessing.setImageResource(R.drawable.tic_check);
                        mProcessing.setVisibility(VISIBLE);
                        mProcessing.bringToFront();
                        if (removeTic > 0)
                            new Timer().schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    HideCommStatus();
                                }
                            }, removeTic);
                    }
                };
                handler.post(runnable);
            }
        }
    }

    /**
     * Reassigning replaces the holder that getIsFullSpan reads.
     */
    public void setCardHolderElement(GenericCardHolderElement mCardHolderElement) {
        this.mCardHolderElement = mCardHolderElement;
    }
    public void setParams(Object mParams) {
        this.mParams = mParams;
    }

    public Object getParentActivity() {
        return mParentActivity;
    }

    /**
     * Stores whatever object is passed; SetAllValues passes a Fragment here.
     */
    public void setParentActivity(Object mParentFragment) {
        this.mParentActivity = mParentFragment;
    }
    /**
     * Order matters: params are stored first so bindValues can read them, and the parent is set
     * afterwards; it returns this for chaining.
     */
    public Card_Generic SetAllValues(Object mParams, Fragment mParentFragment) {
        setParams(mParams);
        bindValues();
        setParentActivity(mParentFragment);
        return this;
    }

    /**
     * Replaces any earlier listener; null turns visibility events off.
     */
    public void setVisibilityChanged(iVisibilityChanged mListener) {
        visibilityListener = mListener;
    }

    /**
     * Replaces any earlier listener; null turns layout-change events off.
     */
    public void setLayoutChangedCallback(iLayoutChanged mListener) {
        layoutListener = mListener;
    }
}
