/*
 * An image field editor that displays a picture or a solid color taken from a data cursor and lets
 * the user replace or clear it. CreateVisualComponent copies the editor's styling, builds one of
 * three layouts into a shared imageView, wires tap and long-press listeners and loads the initial
 * value from the cursor. A tap opens an action bar, whose actions reach actionListener, then
 * CallDialog, then the picker's accept callback, which runs SetValue and SetColorValue, notifies
 * the cursor and reports the value. A long press goes through DeleteImage instead. The circle and
 * rounded flags must be set before CreateVisualComponent, because later calls cast imageView
 * according to them.
 */
package com.selvorix.base.components;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import coil.Coil;
import coil.request.ImageRequest;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pImage;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.forms.inoutImagePicker;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.pos.themes.api.cInterface;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.ByteArrayOutputStream;

public class fpEditImage extends fpEditBaseControl {
    public RelativeLayout container;
    /**
     * Chooses the styled RoundedImageView layout. showDrawable, loadImageUrl and Dispose read it
     * to pick their cast, and the image view itself gets tap listeners only while it is false.
     */
    public boolean rounded = false;
    /**
     * Takes priority over rounded in CreateVisualComponent: when set, the fixed white oval layout
     * is built whatever rounded says.
     */
    public boolean circle = false;
    /**
     * Read only by createStyledRoundedView; the circle layout always uses white instead.
     */
    public int imageBackgroundColor = Color.WHITE;
    public int imageBorderColor = Color.WHITE;
    
    /**
     * Typed as View because it holds either an ImageView or a RoundedImageView, depending on the
     * layout built; every use casts it.
     */
    public View imageView;

    public TextView hintView;
    /**
     * Exists only from CallDialog until the accept or cancel callback dismisses it, disposes it
     * and sets it back to null.
     */
    public inoutImagePicker picker;
    public pEnum.imageSize ImageSize= pEnum.imageSize.Normal;
    /**
     * Current value returned by GetValue; null means no image. A String URL or a
     * RoundedBitmapDrawable passed to SetValue leaves it unchanged.
     */
    public byte[] imageBytes;
    /**
     * Set to true on every picker accept, and to false when DeleteImage starts, before the user
     * has answered.
     */
    public Boolean imageModified;
    /**
     * The bar most recently shown. Any action hides it first, so the picker or confirmation dialog
     * replaces it on screen.
     */
    public fpActionBar actionBar;
    
    public fpEditImage(Context context) {
        super(context);
    }

    /**
     * Opens the picker with every kind of choice allowed, not only colors.
     */
    public void CallDialog(final int Pantalla) {
        CallDialog(Pantalla, false);
    }

    /**
     * Builds a new picker on each call; Pantalla goes straight to SetPantalla. actionListener
     * passes 0 for web catalog, 1 for color, 2 for gallery and 3 for camera. After the picker is
     * asked to show, onControlClickListener is also notified.
     */
    public void CallDialog(final int Pantalla, final boolean onlyColor) {
        picker = new inoutImagePicker(getContext());
        picker.ImageSize = ImageSize;
        picker.setOnlyColor(onlyColor);
        picker.setCaption(this.getCaption());
        picker.setCancelable(true);
        // A back press or outside tap only dismisses the dialog; picker stays set until the next
        // CallDialog replaces it.
        picker.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                picker.dismiss();
            }
        });

        picker.setOnDialogResultListener(new inoutImagePicker.OnDialogResultListener() {
            @Override
            public void onAccept(Object tag, pEnum.ImagePickerKind imagePickerKind, Object value, Integer color,ProgressDialog viewProgress) {
                imageModified = true;
                // Premade and Camera images clear the color field, while Color stores both the
                // rendered bytes and the chosen color. Any other kind only marks the value
                // modified and closes the dialogs.
                switch (imagePickerKind) {
                    case Premade:
                    case Camera:
                        SetValue((byte[]) value);
                        SetColorValue(null);
                        // The cursor is told of the column change before ControlChangeValue
                        // reports the bytes that SetValue just stored in imageBytes.
                        if (getDataCursor() != null) getDataCursor().ColumnChange(getDataCursor(),null);
                        ControlChangeValue(GetValue());
                        break;
                    case Color:
                        SetValue((byte[]) value);
                        SetColorValue(color);
                        if (getDataCursor() != null) getDataCursor().ColumnChange(getDataCursor(),null);
                        ControlChangeValue(GetValue());
                        break;
                }
                // Closes the progress dialog handed over by the picker, then disposes the picker
                // and drops it so the next CallDialog starts fresh.
                if (viewProgress!=null)
                    viewProgress.dismiss();
                if (picker!=null) {
                    picker.dismiss();
                    picker.Dispose();
                    picker = null;
                }
            }

            @Override
            public void onCancel(Object tag) {
                picker.dismiss();
                picker.Dispose();
                picker = null;
            }
        });

        // The view is created before the footer, the screen and the default category are applied
        // to it.
        picker.setDialogKind(pEnum.fposDialogKind.Help);
        picker.setCaption(this.getCaption());
        picker.CreateView();
        picker.SetFooterDimension(2, 1);
        picker.SetPantalla(Pantalla);
        // The editor's default image category is applied only when it is neither null nor empty.
        if (this.getEditor() != null) {
            if (pBasics.isNotNullAndEmpty(this.getEditor().getImageDefaultCategory()))
                picker.SetInitialValueForCategory(this.getEditor().getImageDefaultCategory());
        }
        picker.Show();

        if (this.onControlClickListener!=null)
            this.onControlClickListener.onClick(this,getEditor());
    }

    /**
     * Shared by every action made in CreateAction. Codes are lowercased before the switch, so case
     * does not matter, and an unknown code only hides the bar.
     */
    public fpAction.IActionListener actionListener = new fpAction.IActionListener() {
        @Override
        public void doAction(fpAction action, String senderCode, String isKeyPressed) {
            if (actionBar != null) actionBar.Hide();

            switch (action.getCode().toLowerCase()) {
                case "image_web_catalog":
                    CallDialog(0);
                    break;
                case "image_color":
                    CallDialog(1);
                    break;
                case "image_gallery":
                    CallDialog(2);
                    break;
                case "image_camera":
                    CallDialog(3);
                    break;
                case "image_delete":
                    DeleteImage();
                    break;
            }
        }

        @Override
        public void enabledChanged(fpAction action) {

        }
    };

    /**
     * Builds an enabled custom toolbar action wired to actionListener; every caller in this class
     * passes null for infoExtra.
     */
    public fpAction CreateAction(String code, String caption, Drawable image, Object infoExtra) {
        fpAction action = new fpAction();
        action.setCode(code);
        action.setCaption(caption);
        action.setIsEnabled(true);
        action.setBitmapResource(image);
        action.setToolBarAction(pEnum.ToolBarAction.Custom);
        action.addActionListener(actionListener);
        action.infoExtra = infoExtra;
        return action;
    }

    /**
     * Plain image layout. With the editor's fit-Y flag the image uses CENTER_INSIDE, so it is
     * shown whole; otherwise, or with no editor, CENTER_CROP fills the area and trims the
     * overflow.
     */
    public void CreateRegularComponent() {
        imageView = new ImageView(context);
        RelativeLayout.LayoutParams bk2params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(bk2params);
        ((ImageView) imageView).setAdjustViewBounds(true);
        if (getEditor() != null) {
            if (getEditor().getEditorFitY()) {
                ((ImageView) imageView).setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            } else ((ImageView) imageView).setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else ((ImageView) imageView).setScaleType(ImageView.ScaleType.CENTER_CROP);

        // InitializeMessage later adds its hint view to this container, so a create method must
        // have run before it.
        container = new RelativeLayout(context);
        android.widget.AbsListView.LayoutParams bk1params = new android.widget.AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        container.setLayoutParams(bk1params);
        contentView.addView(container);

        container.addView(imageView);

        ((ImageView) imageView).setBackgroundResource(cInterface.getDrawableElementAsResource(psCommon.currentPragma.pragmaKind, "stdbtn_fpos_transparent", ""));

        // Read-only editors lose their background and padding, so the image sits flat in the
        // control.
        if (getEditor()!=null) {
            if (getEditor().getEditorReadOnly()) {
                setBackgroundColor(Color.TRANSPARENT);
                imageView.setBackgroundColor(Color.TRANSPARENT);
                imageView.setPadding(0, 0, 0, 0);
            }
        }
    }

    /**
     * Editor styling is copied before the layout choice, because that choice reads the circle and
     * rounded flags. Circle builds the fixed oval, otherwise rounded builds the styled oval, and
     * otherwise the plain view is built.
     */
    @SuppressLint("WrongThread")
    @Override
    public void CreateVisualComponent() {

        if (getEditor()!=null) {
            setCircle(getEditor().isImageCircle());
            setRounded(getEditor().isImageRounded());
            setImageBackgroundColor(getEditor().getImageBackgroundColor());
            setImageBorderColor(getEditor().getImageBorderColor());
        }

        super.CreateVisualComponent();

        // Circle mode builds the fixed-style circular view instead of the regular or styled one.
        if (!isCircle()) {
            if (isRounded()) {
                createStyledRoundedView();
            } else {
                CreateRegularComponent();
            }
        } else {
            createFixedRoundedView();
        }

        // The styled rounded layout skips these listeners and relies on the control-level ones
        // below. A circle layout gets them only while rounded is false.
        if (!isRounded()) {
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Disabled controls and read-only editors ignore taps. Color-only editors open
                    // the picker at screen 1 limited to colors; all others get the action bar.
                    if (!isEnabled()) return;

                    if (getEditor() != null) {
                        if (!getEditor().getEditorReadOnly()) {
                            if (getEditor().getOnlyColor()) {
                                CallDialog(1, true);
                            } else showImageActionBar();
                        }
                    } else showImageActionBar();
                }
            });
            imageView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Returns true even when it does nothing, which consumes the long press so no
                    // click follows. Color-only editors never delete this way.
                    if (!isEnabled()) return true;

                    if (getEditor() != null) {
                        if (!getEditor().getEditorReadOnly()) {
                            if (!getEditor().getOnlyColor()) {
                                DeleteImage();
                            }
                        }
                    } else DeleteImage();

                    return true;
                }
            });
        }

        // Without both a cursor and an editor no initial value is loaded, and imageBytes stays
        // null.
        if ((getDataCursor() != null) && (getEditor() != null)) {

            if (!getEditor().getNewRecord()) {
                if (getEditor().getEditorField() != null) {
                    // The checks on position and count stop a read from an empty cursor, or one
                    // still before its first row at position -1; both cases show the placeholder.
                    if ((getDataCursor().getCursor().getPosition() >= 0) && (getDataCursor().getCursor().getCount() > 0)) {
                        SetValue(getDataCursor().getCursor().getBlob(getDataCursor().getCursor().getColumnIndex(getEditor().getEditorField().getFieldName())));
                    } else SetValue(null);
                } else {
                    // For color-only editors without an image field, the stored int color fills an
                    // 80x80 RGB_565 bitmap. That bitmap is encoded as lossless PNG, where the
                    // quality argument has no effect, and the bytes pass through SetValue.
                    // GetValue then returns that PNG.
                    if (getEditor().getOnlyColor() && (getDataCursor().getCursor().getPosition() >= 0) && (getDataCursor().getCursor().getCount() > 0)) {
                        int color = getDataCursor().getCursor().getInt(getDataCursor().getCursor().getColumnIndex(getEditor().getFieldColor().getFieldName()));
                        Bitmap bitmap = Bitmap.createBitmap(80, 80, Bitmap.Config.RGB_565);
                        bitmap.eraseColor(color);
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                        byte[] byteArray = stream.toByteArray();

                        SetValue(byteArray);

                    } else SetValue(null);
                }
            } else SetValue(null);
        }
        // Runs once the image view exists, so _EnableDisable can pass the state on to it.
        InitializeEnabledStatus();

        // Control-level listeners repeat the image view's rules. They catch taps outside the
        // image, and every tap in the styled rounded layout.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isEnabled()) return;

                if (getEditor() != null) {
                    if (!getEditor().getEditorReadOnly()) {
                        if (getEditor().getOnlyColor()) {
                            CallDialog(1, true);
                        } else showImageActionBar();
                    }
                } else showImageActionBar();
            }
        });
        this.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (!isEnabled()) return true;

                if (getEditor() != null) {
                    if (!getEditor().getEditorReadOnly()) {
                        if (!getEditor().getOnlyColor()) DeleteImage();
                    }
                } else DeleteImage();

                return true;
            }
        });
    }

    /**
     * The confirmation is non-modal. Only OK clears the image and the color, notifies the cursor
     * and reports the now-null value; any other answer changes nothing else.
     */
    public void DeleteImage() {
        imageModified = false;
        pQuestion.RunNoModal(cComponentsCommon.INSTANCE.getMasterLanguageString("Confirmación"), cComponentsCommon.INSTANCE.getMasterLanguageString("¿Desea eliminar la imagen asignada?"),getContext(), new pQuestion.OnDialogResult() {
            @Override
            public void onResult(Object tag, pQuestion.DialogResult result) {
                if (result == pQuestion.DialogResult.OK) {
                    SetValue(null);
                    SetColorValue(null);
                    if (getDataCursor() != null) getDataCursor().ColumnChange(getDataCursor(),null);
                    ControlChangeValue(GetValue());
                }
            }
        });
    }

    /**
     * The release follows rounded. A circle layout with rounded false goes through
     * releaseImageView, which works because RoundedImageView is an ImageView.
     */
    @Override
    public void Dispose() {
        super.Dispose();

        if (isRounded()) releaseRoundedImageView();
        else releaseImageView();
    }

    @Override
    public Object GetValue() {
        return imageBytes;
    }

    /**
     * Adds a tap hint over the image, only when the control is enabled and the editor is not
     * read-only. container must already exist.
     */
    public void InitializeMessage() {
        Boolean readOnly = getEditor() != null && getEditor().getEditorReadOnly();

        if (!isEnabled() || readOnly) return;
        hintView = new TextView(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        hintView.setLayoutParams(layoutParams);
        // getLayoutParams returns the params object just set, so adding the rule here centers the
        // hint vertically.
        RelativeLayout.LayoutParams lprms = (RelativeLayout.LayoutParams) hintView.getLayoutParams();
        lprms.addRule(RelativeLayout.CENTER_VERTICAL);
        hintView.setBackgroundResource(R.drawable.image_presstoedit);
        hintView.setTextColor(Color.WHITE);
        hintView.setTypeface(psCommon.INSTANCE.getTf_Normal());
        hintView.setTextSize(12);
        hintView.setText(psCommon.INSTANCE.getMasterLanguageString("Pulse para seleccionar una imagen"));
        hintView.setGravity(Gravity.CENTER_HORIZONTAL);

        // Unlike the other tap handlers, a tap on the hint opens the image view's context menu,
        // not the action bar.
        hintView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isEnabled()) return;

                if (getEditor()!=null) {
                    if (!getEditor().getEditorReadOnly()) {
                        if (getEditor().getOnlyColor()) {
                            CallDialog(1,true);
                        } else
                            imageView.showContextMenu();
                    }
                } else imageView.showContextMenu();
            }
        });
        hintView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (!isEnabled()) return true;

                if (getEditor()!=null) {
                    if (!getEditor().getEditorReadOnly()) {
                        if (!getEditor().getOnlyColor()) DeleteImage();
                    }
                } else DeleteImage();

                return true;
            }
        });

        container.addView(hintView);
    }
    
    /**
     * Writes the color into the editor's color field, or clears it with null. Without a cursor, an
     * editor or a color field it does nothing.
     */
    public void SetColorValue(Integer color) {
        if ((getDataCursor() != null) && (getEditor() != null)) {
            if (getEditor().getFieldColor()!=null)
                getEditor().getFieldColor().setValue(color);
        }
    }
    
    @Override
    public void SetValue(Object value) {
        Drawable imagedraw;
        
        // Null clears imageBytes. A read-only editor then keeps whatever picture is showing;
        // otherwise the placeholder image replaces it.
        if (value==null) {
            imageBytes = (byte[]) value;
            if (getEditor()!=null) {
                if (getEditor().getEditorReadOnly()) {
                    return;
                }
            }
            
            imagedraw = cComponentsCommon.INSTANCE.getContext().getResources().getDrawable(R.drawable.noimagen);
            showDrawable(imagedraw);
            return;
        }

        // A String is loaded as a URL through Coil without touching imageBytes, so GetValue keeps
        // returning the previous bytes.
        if (value instanceof String) {
            loadImageUrl((String) value);
            return;
        }

        // Read-only editors show any drawable as given and only try to derive bytes from it. A
        // conversion failure leaves imageBytes null instead of throwing.
        if (getEditor() != null) {
            if (getEditor().getEditorReadOnly()) {
                if (value instanceof RoundedBitmapDrawable) {
                    imagedraw = (Drawable) value;
                    showDrawable(imagedraw);
                    return;
                } else if (value instanceof Drawable) {
                    // Vector drawables skip the conversion, so GetValue reports null even though a
                    // picture is on screen.
                    if ((!((value instanceof VectorDrawable)) && (!(value instanceof VectorDrawableCompat)))) {
                        try {
                            imageBytes = pImage.getBytesFromDrawable((Drawable) value);
                        } catch (Exception e) {
                            imageBytes = null;
                        }
                    } else {
                        imageBytes = null;
                    }
                    imagedraw = (Drawable) value;
                    showDrawable(imagedraw);
                    return;
                } else {
                    imageBytes = (byte[]) value;
                    showDrawable(pImage.getImageFromBytes(imageBytes, getContext()));
                    return;
                }
            }
        }

        // A RoundedBitmapDrawable is shown as it is and leaves imageBytes unchanged.
        if (value instanceof RoundedBitmapDrawable) {
            imagedraw = (Drawable) value;
            showDrawable(imagedraw);
            return;
        } else if (value instanceof Drawable) {
            imagedraw = (Drawable) value;
            // If a drawable cannot be turned into bytes, the placeholder is shown instead of the
            // drawable, and imageBytes stays null.
            imageBytes = pImage.getBytesFromDrawable(imagedraw);
            if (imageBytes!=null) {
                showDrawable(imagedraw);
            } else {
                if (getEditor()!=null) {
                    if (getEditor().getEditorReadOnly()) {
                        return;
                    }
                }
                imagedraw = cComponentsCommon.INSTANCE.getContext().getResources().getDrawable(R.drawable.noimagen);
                showDrawable(imagedraw);
            }
            return;
        }

        // Any remaining value must be a byte array, because another type fails this cast. A null
        // image decoded from the bytes is passed straight to showDrawable.
        imageBytes = (byte[]) value;
        showDrawable(pImage.getImageFromBytes(imageBytes, getContext()));
    }

    /**
     * Before a layout is built imageView is null, and only the base class state changes.
     */
    @Override
    public void _EnableDisable(Boolean enabled) {
        super._EnableDisable(enabled);
        if (imageView!=null)
            imageView.setEnabled(enabled);
    }

    public int getImageBackgroundColor() {
        return imageBackgroundColor;
    }

    public int getImageBorderColor() {
        return imageBorderColor;
    }

    /**
     * The oval comes from both the outline clip and RoundedImageView's own oval mode. Border and
     * background are fixed to white, and elevation is added only for enabled read-only editors.
     * With clipToPadding false the view may draw into the container's padding, which is 1dp on the
     * left and top and 3dp on the right and bottom.
     */
    public final void createFixedRoundedView() {
        imageView = new RoundedImageView(context);
        RelativeLayout.LayoutParams imgparams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(imgparams);

        ((RoundedImageView) imageView).setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setOval(0, 0, view.getWidth(), view.getHeight());
            }
        });
        ((RoundedImageView) imageView).setClipToOutline(true);

        ((RoundedImageView) imageView).setCropToPadding(false);
        ((RoundedImageView) imageView).setOval(true);
        ((RoundedImageView) imageView).setCornerRadius(200);
        if (isEnabled() && getEditor()!=null) {
            if (getEditor().getEditorReadOnly())
                ((RoundedImageView) imageView).setElevation(pBasics.DPtoPixels(3));
        }
        ((RoundedImageView) imageView).setBorderColor(Color.WHITE);
        ((RoundedImageView) imageView).setBackgroundColor(Color.WHITE);
        ((RoundedImageView) imageView).setBorderWidth((float) pBasics.DPtoPixels(2));
        ((RoundedImageView) imageView).setScaleType(ImageView.ScaleType.CENTER_CROP);

        container = new SquareRelativeLayout(context);
        container.setClipToPadding(false);
        AbsListView.LayoutParams bk1params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        container.setLayoutParams(bk1params);
        container.setPadding(pBasics.DPtoPixels(1), pBasics.DPtoPixels(1), pBasics.DPtoPixels(3), pBasics.DPtoPixels(3));

        contentView.addView(container);

        container.addView(imageView);

        container.setBackgroundResource(cInterface.getDrawableElementAsResource(psCommon.currentPragma.pragmaKind, "stdbtn_fpos_transparent", ""));
    }

    /**
     * Same layout as the circle, except that the border and background colors come from fields
     * that CreateVisualComponent copied from the editor.
     */
    public final void createStyledRoundedView() {
        imageView = new RoundedImageView(context);
        RelativeLayout.LayoutParams imgparams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(imgparams);

        ((RoundedImageView) imageView).setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setOval(0, 0, view.getWidth(), view.getHeight());
            }
        });
        ((RoundedImageView) imageView).setClipToOutline(true);

        ((RoundedImageView) imageView).setCropToPadding(false);
        ((RoundedImageView) imageView).setOval(true);
        ((RoundedImageView) imageView).setCornerRadius(200);
        if (isEnabled() && getEditor()!=null) {
            if (getEditor().getEditorReadOnly())
                ((RoundedImageView) imageView).setElevation(pBasics.DPtoPixels(3));
        }
        ((RoundedImageView) imageView).setBorderColor(getImageBorderColor());
        ((RoundedImageView) imageView).setBackgroundColor(getImageBackgroundColor());
        ((RoundedImageView) imageView).setBorderWidth((float) pBasics.DPtoPixels(2));
        ((RoundedImageView) imageView).setScaleType(ImageView.ScaleType.CENTER_CROP);

        container = new SquareRelativeLayout(context);
        container.setClipToPadding(false);
        AbsListView.LayoutParams bk1params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        container.setLayoutParams(bk1params);
        container.setPadding(pBasics.DPtoPixels(1), pBasics.DPtoPixels(1), pBasics.DPtoPixels(3), pBasics.DPtoPixels(3));

        contentView.addView(container);

        container.addView(imageView);

        container.setBackgroundResource(cInterface.getDrawableElementAsResource(psCommon.currentPragma.pragmaKind, "stdbtn_fpos_transparent", ""));
    }

    public boolean isCircle() {
        return circle;
    }

    public boolean isRounded() {
        return rounded;
    }

    public final void releaseImageView() {
        ((ImageView) imageView).setImageDrawable(null);
        imageView = null;
    }

    public final void releaseRoundedImageView() {
        ((RoundedImageView) imageView).setImageDrawable(null);
        imageView = null;
    }

    public void setCircle(boolean circle) {
        this.circle = circle;
    }

    public void setImageBackgroundColor(int imageBackgroundColor) {
        this.imageBackgroundColor = imageBackgroundColor;
    }

    public void setImageBorderColor(int imageBorderColor) {
        this.imageBorderColor = imageBorderColor;
    }

    public void setRounded(boolean rounded) {
        this.rounded = rounded;
    }

    /**
     * The cast follows rounded. A circle layout with rounded false takes the ImageView branch,
     * which is valid for a RoundedImageView.
     */
    public final void showDrawable(Drawable bitmap) {
        if (isRounded()) ((RoundedImageView) imageView).setImageDrawable(bitmap);
        else ((ImageView) imageView).setImageDrawable(bitmap);
    }

    /**
     * The Coil request runs asynchronously with crossfade off. It targets the view present at call
     * time, and the image appears when the load finishes.
     */
    public final void loadImageUrl(String url) {
        if (isRounded()) Coil.imageLoader(context).enqueue(new ImageRequest.Builder(context).data(url).crossfade(false).target((RoundedImageView) imageView).build());
        else Coil.imageLoader(context).enqueue(new ImageRequest.Builder(context).data(url).crossfade(false).target((ImageView) imageView).build());
    }

    /**
     * Builds a new windowed bar on each tap, with three columns on a landscape cash register and
     * two otherwise. Color, gallery and delete are always offered; web catalog needs access to be
     * granted, and camera needs the device to report a camera. The action codes must match the
     * cases in actionListener.
     */
    public final void showImageActionBar () {
        actionBar = new fpActionBar(getContext());
        actionBar.setParentView(null);
        actionBar.setActionBarKind(fpActionBar.gsActionBarKindEnum.Windowed);
        if (pBasics.isLandscapeCashRegister()) actionBar.setNumColumns(3); else actionBar.setNumColumns(2);
        actionBar.setIconPosition(fpActionBar.gsActionBarIconPosition.Top);

        if (psCommon.INSTANCE.isWebCatalogAccessGranted())
            actionBar.AddAction(CreateAction("image_web_catalog", psCommon.INSTANCE.getMasterLanguageString("IMAGEN_CATALOGO_WEB"), ContextCompat.getDrawable(getContext(), R.drawable.icon_image_web), null));
        actionBar.AddAction(CreateAction("image_color", psCommon.INSTANCE.getMasterLanguageString("IMAGEN_COLORES"), ContextCompat.getDrawable(getContext(), R.drawable.icon_image_color), null));
        actionBar.AddAction(CreateAction("image_gallery", psCommon.INSTANCE.getMasterLanguageString("IMAGEN_GALERIA"), ContextCompat.getDrawable(getContext(), R.drawable.icon_image_picture), null));
        PackageManager pm = getContext().getPackageManager();
        boolean isFront = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
        if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            actionBar.AddAction(CreateAction("image_camera", psCommon.INSTANCE.getMasterLanguageString("IMAGEN_CAMARA"), ContextCompat.getDrawable(getContext(), R.drawable.icon_image_camera), null));
        }
        actionBar.AddAction(CreateAction("image_delete", psCommon.INSTANCE.getMasterLanguageString("IMAGEN_ELIMINAR"), ContextCompat.getDrawable(getContext(), R.drawable.icon_image_delete), null));
        actionBar.CreateVisualComponent();
        actionBar.Show();
    }
}
