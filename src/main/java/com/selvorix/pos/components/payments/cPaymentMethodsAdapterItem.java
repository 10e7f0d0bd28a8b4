/*
 * Draws one payment-method tile as a RelativeLayout whose look comes from the attached
 * cPaymentMethodsAdapterItemSimple. ConstructView sends a tile that has an image, no colour and
 * images shown to the image-plus-caption builder, and every other tile to the colour builder. Each
 * builder first creates the child views once, guarded by initialized, and only when REALLY is true
 * fills in the caption, text size, text colours and background. Colour backgrounds come from
 * CreateProductDrawable, which stores the unpressed drawable and its matching text colour on the
 * simple item and returns that stored pair on later calls. setSimple must run before any Construct
 * call.
 */
package com.selvorix.pos.components.payments;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pColors;
import com.selvorix.base.common.pUnits;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.SimpleRoundedDrawable;
import com.selvorix.base.components.forms.RelativeLayoutParamsFactory;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.themes.api.cInterface;
import com.makeramen.roundedimageview.RoundedImageView;

public class cPaymentMethodsAdapterItem extends RelativeLayout {
    /**
     * Data held on the tile itself; the Construct methods take the caption from nombre here, but
     * decide on image and colour from SIMPLE.
     */
    public String nombre;
    public String codigo;
    public byte[] imagen;
    public boolean hasImage;
    public boolean hasColor;
    public int color;

    /**
     * Source of the image, colour and cached background; ConstructView reads it without a null
     * check, so it must be set first.
     */
    public cPaymentMethodsAdapterItemSimple SIMPLE;
    /**
     * Read when the child views are first built, so changing it after initialization does not
     * rebuild them.
     */
    public boolean IMAGESVISIBLE=true;
    /**
     * Set by either CreateInitial method; while true, the Construct methods reuse the existing
     * children. Calling a CreateInitial method again directly would add a second set.
     */
    public boolean initialized=false;
    /**
     * The child views stay null until a CreateInitial method runs; the text-only tree creates only
     * textView, which is why the image code checks imageView for null.
     */
    public AppCompatImageView imageView=null;
    public RoundedImageView roundedImageView=null;
    public LinearLayout rootLayout=null;
    public LinearLayout imageContainer=null;
    public LinearLayout textContainer=null;
    public TextView textView=null;

    /**
     * Text colour for coloured tiles, set as a side effect of CreateProductDrawable, so the
     * background must be built before this is read.
     */
    public int colorText=Color.BLACK;
    protected Context mContext;

    /**
     * Hands the bitmap to SimpleRoundedDrawable with 2 dp and the same 0xFFE0E0E0 grey used for
     * colourless swatches.
     */
    public static void ImageSetRoundedBitmap(AppCompatImageView imageView, Bitmap bitmap) {
        imageView.setImageDrawable(new SimpleRoundedDrawable(bitmap,pBasics.DPtoPixels(2), 0xFFE0E0E0));
    }

    public static void ImageSetRoundedColor(AppCompatImageView imageView, int color) {
        // The label is empty, so the font settings draw nothing and the result is a plain rounded
        // fill of the given colour.
        TextDrawable drawable = TextDrawable.builder()
                .beginConfig()
                .useFont(cMainObject.INSTANCE.getTf_Normal())
                .fontSize(pBasics.DPtoPixels(19))
                .textColor(Color.WHITE)
                .endConfig()
                .buildRoundRect("", color, 500);

        imageView.setImageDrawable(drawable);
    }

    /**
     * Text size when REALLY is true: 10 unless pBasics.isPlus8Inch() is true, then 16, and any
     * screen of 20 inches or more is raised to 24, so a 21-inch screen gets 24.
     */
    public void ConstructRoundedView_WITHIMAGE(boolean REALLY)
    {
        float TextSize;
        if (!this.initialized) CreateInitialRoundedViewWithImage();

        if (REALLY) {
            if (!pBasics.isPlus8Inch())
                TextSize=10f;
            else
                TextSize=16f;

            if (pBasics.screenInches >= 20)
                TextSize=24f;

            if (imageView!=null) imageView.setClipToOutline(true);

            // The first state set means "not pressed", so captions use the theme caption colour
            // normally and turn white while pressed.
            ColorStateList cs = new ColorStateList(new int[][]{new int[]{-android.R.attr.state_pressed}, new int[]{android.R.attr.state_pressed}}, new int[]{cInterface.getColorElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "paymentmethodcaptioncolor", ""), Color.WHITE});

            textView.setText(getNombre());
            textView.setTypeface(psCommon.INSTANCE.getTf_Normal());
            textView.setTextColor(cs);
            // This one-argument call sets the size in sp and replaces the dip size set when the
            // view was created.
            textView.setTextSize(TextSize);
            textView.setLines(2);
            textView.setMaxLines(2);

            // Any exception, including one from a null SIMPLE, is swallowed, and the image slot
            // keeps whatever it showed before.
            try {
                if (getSimple().getBITMAP()!=null) {
                    ImageSetRoundedBitmap(imageView,getSimple().getBITMAP());
                }
            } catch (Exception ex)
            {

            }
        }
    }

    public void ConstructRoundedView_WITHOUTIMAGE(boolean REALLY)
    {
        float TextSize;

        if (!initialized) {
            // Both branches build the same tree, so only IMAGESVISIBLE decides the layout here.
            if (!getSimple().getHasColor()) {
                if (IMAGESVISIBLE)
                    CreateInitialRoundedViewWithImage();
                else
                    CreateInitialRoundedViewWithoutImage();
            }
            else {
                if (IMAGESVISIBLE)
                    CreateInitialRoundedViewWithImage();
                else
                    CreateInitialRoundedViewWithoutImage();
            }
        }

        // A call with REALLY false only builds the views and sets no content.
        if (!REALLY) return;

        // With images shown, the colour becomes a swatch in the image slot, grey when there is no
        // colour. With images hidden, or with no image slot built, the whole tile background
        // carries the colour.
        if (IMAGESVISIBLE && imageView!=null) {
            if (getSimple().getHasColor())
                ImageSetRoundedColor(imageView,getSimple().getColor());
            else
                ImageSetRoundedColor(imageView,0xFFE0E0E0);
        }
        else {
            if (getSimple().getHasColor()) {
                // A StateListDrawable uses the first entry that matches, so pressed and focused
                // get the darker drawable, and the empty state set, which matches anything, must
                // come last.
                StateListDrawable states = new StateListDrawable();
                states.addState(new int[]{android.R.attr.state_pressed}, CreateProductDrawable(getSimple().getColor(), true));
                states.addState(new int[]{android.R.attr.state_focused}, CreateProductDrawable(getSimple().getColor(), true));
                states.addState(new int[]{}, CreateProductDrawable(getSimple().getColor(), false));

                setBackgroundDrawable(states);
            }
            else
            {
                // Without a colour the tile falls back to the theme's tile drawable, the same one
                // set when the views were created.
                setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "drawableproductoventa", ""));
            }
        }

        if (IMAGESVISIBLE) {

            // This path tests pBasics.isPlus6Inch() rather than the 8-inch check used by the image
            // builder, so the sizes can differ on the same screen.
            if (!pBasics.isPlus6Inch())
                TextSize=10f;
            else
                TextSize=16f;

            if (pBasics.screenInches >= 20)
                TextSize=24f;

            if (imageView!=null) {
                imageView.setClipToOutline(true);
            }

            ColorStateList cs = new ColorStateList(new int[][]{new int[]{-android.R.attr.state_pressed}, new int[]{android.R.attr.state_pressed}}, new int[]{cInterface.getColorElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "paymentmethodcaptioncolor", ""), Color.WHITE});

            textView.setText(getNombre());
            textView.setTypeface(psCommon.INSTANCE.getTf_Normal());
            textView.setTextColor(cs);
            textView.setTextSize(TextSize);
            textView.setLines(2);
            textView.setMaxLines(2);
        }
        else
        {
            // With images hidden the caption fills the whole tile, so it gets larger text and up
            // to five lines.
            if (!pBasics.isPlus6Inch())
                TextSize=13f;
            else
                TextSize=18f;

            if (pBasics.screenInches >= 20)
                TextSize=30f;

            textView.setText(getNombre());
            textView.setTypeface(psCommon.INSTANCE.getTf_Normal());
            int colorText;
            // this.colorText holds the readable colour picked by CreateProductDrawable in the
            // background step above; tiles without a colour use black.
            if (SIMPLE.hascolor) colorText=this.colorText; else colorText=Color.BLACK;
            ColorStateList cs = new ColorStateList(new int[][]{new int[]{-android.R.attr.state_pressed}, new int[]{android.R.attr.state_pressed}}, new int[]{colorText, Color.WHITE});
            textView.setTextColor(cs);
            textView.setTextSize(TextSize);
            textView.setLines(5);
            textView.setMaxLines(5);
        }
    }

    /**
     * Colour wins over image: a tile with both hasimage and hascolor set takes the colour path,
     * and so does an image tile when IMAGESVISIBLE is false.
     */
    public void ConstructView(boolean REALLY)
    {
        if (getSimple().hasimage && !getSimple().hascolor && IMAGESVISIBLE) {
            ConstructRoundedView_WITHIMAGE(REALLY);
            return;
        }

        if (getSimple().hascolor) {
            ConstructRoundedView_WITHOUTIMAGE(REALLY);
            return;
        }

        ConstructRoundedView_WITHOUTIMAGE(REALLY);
    }

    /**
     * Always builds the text-only tree, whatever IMAGESVISIBLE says, and then fills it just like
     * the images-hidden branch above.
     */
    public void ConstructView_WITHOUTIMAGE(boolean REALLY)
    {
        float TextSize;

        if (!initialized) CreateInitialRoundedViewWithoutImage();

        if (!REALLY) return;

        if (getSimple().getHasColor()) {
            StateListDrawable states = new StateListDrawable();
            states.addState(new int[]{android.R.attr.state_pressed}, CreateProductDrawable(getSimple().getColor(), true));
            states.addState(new int[]{android.R.attr.state_focused}, CreateProductDrawable(getSimple().getColor(), true));
            states.addState(new int[]{}, CreateProductDrawable(getSimple().getColor(), false));

            setBackgroundDrawable(states);
        }
        else
        {
            setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "drawableproductoventa", ""));
        }

        if (!pBasics.isPlus6Inch())
            TextSize=13f;
        else
            TextSize=18f;

        if (pBasics.screenInches >= 20)
            TextSize=30f;

        textView.setText(getNombre());
        textView.setTypeface(psCommon.INSTANCE.getTf_Normal());
        int colorText;
        if (SIMPLE.hascolor) colorText=this.colorText; else colorText=Color.BLACK;
        ColorStateList cs = new ColorStateList(new int[][]{new int[]{-android.R.attr.state_pressed}, new int[]{android.R.attr.state_pressed}}, new int[]{colorText, Color.WHITE});
        textView.setTextColor(cs);
        textView.setTextSize(TextSize);
        textView.setLines(5);
        textView.setMaxLines(5);
    }

    /**
     * Out of weightSum 9, the image container has weight 6 and the text container weight 3. With
     * zero heights, the image area takes two thirds of the height and the caption one third.
     */
    public void CreateInitialRoundedViewWithImage()
    {
        setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "drawableproductoventa", ""));


        rootLayout = new LinearLayout(mContext);
        RelativeLayout.LayoutParams lpRootLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(lpRootLayout);
        rootLayout.setWeightSum(9f);
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        imageContainer = new LinearLayout(mContext);
        LinearLayout.LayoutParams lpImageContainer = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0,6f);
        imageContainer.setLayoutParams(lpImageContainer);
        imageContainer.setOrientation(LinearLayout.VERTICAL);
        imageContainer.setGravity(Gravity.CENTER);
        rootLayout.addView(imageContainer);

        textContainer = new LinearLayout(mContext);
        LinearLayout.LayoutParams lpTextContainer = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0,3f);
        textContainer.setLayoutParams(lpTextContainer);
        textContainer.setOrientation(LinearLayout.VERTICAL);
        textContainer.setGravity(Gravity.CENTER_VERTICAL);
        textContainer.setPadding(pBasics.dpToPx(mContext,2),0,pBasics.dpToPx(mContext,2),0);
        rootLayout.addView(textContainer);

        addView(rootLayout);


        // Squares the image view to the smaller spec size, so 120 by 90 is measured as 90 by 90.
        imageView = new AppCompatImageView(mContext) {
            @Override
            public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                int size = Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
                setMeasuredDimension(size, size); // Force dimensions to be equal
            }
        };
        RelativeLayout.LayoutParams lpImageView = RelativeLayoutParamsFactory.createLayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.ALIGN_PARENT_TOP);
        lpImageView.topMargin=pBasics.DPtoPixels(5);
        imageView.setLayoutParams(lpImageView);
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        int padding=pBasics.DPtoPixels(2);
        imageView.setPadding(padding,padding,padding,padding);
        imageView.setBackgroundColor(Color.TRANSPARENT);
        imageContainer.addView(imageView);

        textView = new TextView(mContext);
        LinearLayout.LayoutParams lpTextView = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        textView.setLayoutParams(lpTextView);
        textView.setGravity(Gravity.CENTER);
        textView.setLines(2);
        textView.setMaxLines(2);

        // A starting size only; a later pass with REALLY true replaces it. At exactly 20 inches
        // this picks 13, while the Construct methods pick 24.
        if (pBasics.screenInches <= 20) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        }
        else {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 21);
        }
        // A 0.8 line-spacing multiplier packs the lines closer so two of them fit in the short
        // caption area.
        textView.setLineSpacing(0,0.8f);
        textContainer.addView(textView);

        initialized=true;
    }

    /**
     * Text-only tree: the caption is added straight to the tile, and imageView and the containers
     * stay null.
     */
    public void CreateInitialRoundedViewWithoutImage()
    {
        setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "drawableproductoventa", ""));


        textView = new TextView(mContext);
        LinearLayout.LayoutParams lpTextView = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        textView.setLayoutParams(lpTextView);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(pBasics.dpToPx(mContext,2),0,pBasics.dpToPx(mContext,2),0);
        textView.setLines(2);
        textView.setMaxLines(2);

        if (pBasics.screenInches <= 20) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        }
        else {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 21);
        }
        textView.setLineSpacing(0,0.8f);
        addView(textView);

        initialized=true;
    }

    /**
     * The constructors only keep the context; no children exist until a Construct or CreateInitial
     * method runs.
     */
    public cPaymentMethodsAdapterItem(Context context) {
        super(context);
        mContext = context;
    }

    public cPaymentMethodsAdapterItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    /**
     * When SIMPLE holds a cached drawable, returns it and copies its text colour into colorText,
     * whatever Color and ToUseBuffer are. Otherwise it builds a single-layer fill of Color, or of
     * pBasics.GetDarkerColor(Color) when ToUseBuffer is true, with square corners if the theme
     * flag SalesProductsSquared is set and 6 dp corners if not. The parameter Color hides
     * android.graphics.Color inside this method.
     */
    public LayerDrawable CreateProductDrawable(int Color, boolean ToUseBuffer) {
        LayerDrawable RTO=null;
        Drawable[] layers;
        int sColor=0,sColorDeep=0;

        if ( (getSimple()!=null) && (getSimple().COLORDRAWABLE!=null)) {
            colorText = getSimple().COLORTEXTO;
            return getSimple().COLORDRAWABLE;
        } else {
            GradientDrawable c = new GradientDrawable();
            if (!ToUseBuffer) {
                sColor=Color;
                c.setColor(sColor);
            }
            else {
                sColorDeep=pBasics.GetDarkerColor(Color);
                c.setColor(sColorDeep);
            }


            if (cInterface.getBooleanElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "SalesProductsSquared", "")) {
                c.setCornerRadius(pUnits.dpToPx(0));
            } else {
                c.setCornerRadius(pUnits.dpToPx(6));
            }

            // The text colour comes from the base colour even for the darker variant, so pressed
            // and unpressed tiles get the same text colour.
            colorText = pColors.GetTextColorForSpot(Color);

            layers = new Drawable[]{c};
            RTO = new LayerDrawable(layers);

            // Only the non-pressed drawable is cached on the simple item
            if (!ToUseBuffer) {
                // With the builders' call order (pressed, focused, then normal) and an empty
                // cache, the first two calls build new darker drawables and the third builds and
                // stores the normal one. Later builds get the stored drawable for all three
                // states.
                if (getSimple()!=null) {
                    getSimple().COLORTEXTO = colorText;
                    getSimple().COLORDRAWABLE = RTO;
                }
            }

            return RTO;
        }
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

    public cPaymentMethodsAdapterItemSimple getSimple() {
        return SIMPLE;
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

    /**
     * Only takes effect if called before the first Construct call, because the child views are
     * built once.
     */
    public void setImagesVisibility(boolean imagesVisible) { this.IMAGESVISIBLE=imagesVisible; }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public void setSimple(cPaymentMethodsAdapterItemSimple simple) {
        SIMPLE = simple;
    }

}
