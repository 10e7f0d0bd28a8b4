/*
 * A card view that shows one user as a tile. The adapter copies a user's fields and the shared
 * cUsersAdapterItemSimple into it, sets itemState and then calls ConstructView. ConstructView
 * picks the background from the theme style and the state. It then fills the child views with the
 * name, the access-type badge and the last in/out line, and sizes the name text by whether the
 * picture is shown. The view must already hold children with the users_* and user_item_image ids,
 * because every findViewById result is used without a null check.
 */
package com.selvorix.pos.components;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;
import com.selvorix.pos.R;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.database.cDBInOut;
import com.selvorix.pos.themes.api.cInterface;
import com.selvorix.pos.LanguageAppender;
import com.makeramen.roundedimageview.RoundedImageView;

public class cUsersAdapterItem extends CardView {
    public String codigo;
    /**
     * 0 means no in/out status is shown. In ConstructView, 1 selects the green style with the
     * "Fecha entrada" label, and any other nonzero value selects the orange style with the "Fecha
     * salida" label.
     */
    public int itemState=0;
    /**
     * When false, ConstructView hides the picture and lets the name take up to three lines at a
     * larger size.
     */
    public boolean imagesVisible = true;
    public String nombre;
    public String type;
    /**
     * Recomputed by CreateProductDrawable, but ConstructView resets it to black before building
     * the text color list.
     */
    public int textColor = Color.BLACK;
    /**
     * Shared row data, which holds the bitmap shown in the tile and caches the drawable and text
     * color made by CreateProductDrawable.
     */
    public cUsersAdapterItemSimple simple;
    public byte[] imagen;
    protected Context mContext;
    /**
     * Two-argument constructor used when the view is inflated from a layout; the context is kept
     * for later use.
     */
    public cUsersAdapterItem(Context Context, AttributeSet Attr) {
        super(Context, Attr);
        mContext = Context;
    }
    public void setItemState(int State) {
        this.itemState = State;
    }

    public void setNombre(String Nombre) {
        this.nombre = Nombre;
    }
    public void setCodigo(String Codigo) {
        this.codigo = Codigo;
    }
    public void setImagen(byte[] Imagen) {
        this.imagen = Imagen;
    }
    public void setType(String Type) {
        this.type = Type;
    }
    /**
     * Builds a solid rounded background of the given color and chooses a readable text color. Both
     * are stored on the shared item, so once the item has a drawable, later calls return that same
     * drawable and ignore the color argument.
     */
    public LayerDrawable CreateProductDrawable(int color) {
        // Reuse the drawable and text color cached on the shared item
        if (getSimple()!=null)
            if (getSimple().COLORDRAWABLE!=null) {
                this.textColor = getSimple().COLORTEXTO;
                return getSimple().COLORDRAWABLE;
            }

        GradientDrawable gradient = new GradientDrawable();
        gradient.setColor(color);
        gradient.setCornerRadius(4);
        // A stroke width of 0 means no border is drawn, whatever the stroke color.
        gradient.setStroke(0, 0xff5e6b83);
        float[] hsv = new float[3];
        // The HSV value component decides the text color: 0xff333333 gives 0x33/255 ≈ 0.2, below
        // 0.6, so white text; 0xffcccccc gives 0.8, so black text.
        Color.RGBToHSV(Color.red(color),Color.green(color),Color.blue(color), hsv);
        // Light text on dark backgrounds
        if (hsv[2]<0.6f) this.textColor=Color.WHITE; else this.textColor=Color.BLACK;

        Drawable[] backgrounds = {gradient};
        LayerDrawable tempBackground =  new LayerDrawable(backgrounds);

        // With no shared item there is nowhere to cache, so a new drawable is built on every call.
        if (getSimple()!=null) {
            getSimple().COLORTEXTO = this.textColor;
            getSimple().COLORDRAWABLE=tempBackground;
        }

        return tempBackground;

    }

    public String getNombre() {
        return this.nombre;
    }
    public String getCodigo() {
        return this.codigo;
    }
    public byte[] getImagen() {
        return this.imagen;
    }
    public String getType() {
        return this.type;
    }
    /**
     * With Reuse false nothing is changed. Otherwise every visual part is set again, so a recycled
     * view shows only the newly bound user.
     */
    public void ConstructView(boolean Reuse) {
        if (!Reuse) return;
        // Resource id of the generic button background for the current theme kind, used as the
        // fallback background in both styles.
        int currentTheme = cInterface.getDrawableElementAsResource(psCommon.currentPragma.pragmaKind, "stdbtn_generic", "");

        // In the new-image style, only state 0 can be highlighted, and only when the tile's code
        // equals the current user. In the older style, state 1 is green and any other nonzero
        // state is orange.
        if (psCommon.currentPragma.isNewImage) {
            if (this.itemState == 0) {
                if (pBasics.isEquals(cMainObject.INSTANCE.getUSUARIO(), this.getCodigo()))
                    this.setBackgroundDrawable(getResources().getDrawable(R.drawable.stdbtn_highlight_generic));
                else this.setBackgroundResource(currentTheme);
            } else {
                this.setBackgroundResource(currentTheme);
            }
        } else {
            if (this.itemState == 0) {
                if (pBasics.isEquals(cMainObject.INSTANCE.getUSUARIO(), this.getCodigo()))
                    this.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_producto_drawable_blue));
                else this.setBackgroundResource(currentTheme);
            } else if (this.itemState == 1) {
                this.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_producto_drawable_green));
            } else {
                this.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_producto_drawable_orange));
            }
        }

        this.textColor=Color.BLACK;

        // ColorStateList takes the first matching entry: the not-pressed entry gives textColor
        // (black here), and pressed gives white.
        ColorStateList textColorStateList = new ColorStateList(
                new int[][] {
                        new int[] { -android.R.attr.state_pressed},
                        new int[] { android.R.attr.state_pressed },

                },
                new int[] {
                        this.textColor,
                        Color.WHITE,
                }
        );

        TextView tv = (TextView) findViewById(R.id.users_text_name);
        tv.setTextColor(textColorStateList);

        if (Reuse) {
            ((TextView) this.findViewById(R.id.users_text_name)).setText(this.getNombre());
            ((TextView) this.findViewById(R.id.users_text_name)).setTypeface(psCommon.INSTANCE.getTf_Bold());

            // Any type other than "T", including "N", gets the normal badge. type must not be
            // null, because a switch on a String throws NullPointerException for null.
            switch (this.type) {
                case "T":
                    ((TextView) this.findViewById(R.id.users_text_kind)).setBackgroundResource(R.drawable.background_user_type_training);
                    ((TextView) this.findViewById(R.id.users_text_kind)).setText(cCore.INSTANCE.getMasterLanguageString("Training").toUpperCase());
                    break;
                default:
                    ((TextView) this.findViewById(R.id.users_text_kind)).setBackgroundResource(R.drawable.background_user_type_normal);
                    ((TextView) this.findViewById(R.id.users_text_kind)).setText(cCore.INSTANCE.getMasterLanguageString("Normal").toUpperCase());
                    break;
            }

            ((TextView) this.findViewById(R.id.users_text_winwout)).setTextColor(textColorStateList);

            // State 0 shrinks the in/out text to size 0, so it takes no visible space. The new
            // style also removes the status strip with GONE.
            if (psCommon.currentPragma.isNewImage) {
                if (this.itemState == 0) {
                    ((TextView) this.findViewById(R.id.users_text_winwout)).setTextSize(0);
                    this.findViewById(R.id.users_line_status).setVisibility(View.GONE);
                } else {
                    ((TextView) this.findViewById(R.id.users_text_winwout)).setTextSize(9);
                    if (this.itemState == 1) {
                        ((LinearLayout) this.findViewById(R.id.users_line_status)).setBackgroundResource(cInterface.getDrawableElementAsResource(psCommon.currentPragma.pragmaKind, "winwout_green", ""));
                        ((TextView) this.findViewById(R.id.users_text_winwout)).setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                        StringBuilder builder = new StringBuilder();
                        // The label built from the language key and the "\n" argument comes first,
                        // and the last in/out date-time for this code is appended after it.
                        LanguageAppender.appendLocalized(cCore.INSTANCE, "Fecha entrada", builder, "\n");
                        ((TextView) this.findViewById(R.id.users_text_winwout)).setText(builder.append(cDBInOut.GetLastInOutDateTime(this.codigo)).toString());
                    } else {
                        ((LinearLayout) this.findViewById(R.id.users_line_status)).setBackgroundResource(cInterface.getDrawableElementAsResource(psCommon.currentPragma.pragmaKind, "winwout_orange", ""));
                        ((TextView) this.findViewById(R.id.users_text_winwout)).setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                        StringBuilder builder = new StringBuilder();
                        LanguageAppender.appendLocalized(cCore.INSTANCE, "Fecha salida", builder, "\n");
                        ((TextView) this.findViewById(R.id.users_text_winwout)).setText(builder.append(cDBInOut.GetLastInOutDateTime(this.codigo)).toString());
                    }
                }
            } else {
                if (this.itemState == 0) {
                    ((TextView) this.findViewById(R.id.users_text_winwout)).setTextSize(0);
                } else {
                    ((TextView) this.findViewById(R.id.users_text_winwout)).setTextSize(11);
                    // The older style has no status strip, so only the text size (11 instead of 9)
                    // and the label change here.
                    if (this.itemState == 1) {
                        ((TextView) this.findViewById(R.id.users_text_winwout)).setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                        StringBuilder builder = new StringBuilder();
                        LanguageAppender.appendLocalized(cCore.INSTANCE, "Fecha entrada", builder, "\n");
                        ((TextView) this.findViewById(R.id.users_text_winwout)).setText(builder.append(cDBInOut.GetLastInOutDateTime(this.codigo)).toString());
                    } else {
                        ((TextView) this.findViewById(R.id.users_text_winwout)).setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                        StringBuilder builder = new StringBuilder();
                        LanguageAppender.appendLocalized(cCore.INSTANCE, "Fecha salida", builder, "\n");
                        ((TextView) this.findViewById(R.id.users_text_winwout)).setText(builder.append(cDBInOut.GetLastInOutDateTime(this.codigo)).toString());
                    }
                }
            }


            // The oval outline spans the view's full bounds, and clipping to it turns the picture
            // into a circle. Elevation 0 keeps the outline from casting a shadow.
            final ImageView iv = this.findViewById(R.id.user_item_image);
            ((RoundedImageView)this.findViewById(R.id.user_item_image)).setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setOval(0, 0, view.getWidth(), view.getHeight());
                }
            });
            ((RoundedImageView)this.findViewById(R.id.user_item_image)).setClipToOutline(true);
            ((RoundedImageView)this.findViewById(R.id.user_item_image)).setElevation(0);


            // Without a picture, the name fills the tile: 22 or 18 sp depending on isPlus8Inch,
            // exactly three lines, and full height. The height changes only when the parent is a
            // RelativeLayout.
            if (!this.imagesVisible) {
                iv.setVisibility(View.GONE);
                if (pBasics.isPlus8Inch())
                    ((TextView) this.findViewById(R.id.users_text_name)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 22f);
                else
                    ((TextView) this.findViewById(R.id.users_text_name)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);

                ((TextView) this.findViewById(R.id.users_text_name)).setMaxLines(3);
                ((TextView) this.findViewById(R.id.users_text_name)).setLines(3);
                ((TextView) this.findViewById(R.id.users_text_name)).setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                if (((TextView) this.findViewById(R.id.users_text_name)).getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) ((TextView) this.findViewById(R.id.users_text_name)).getLayoutParams();
                    param.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                    ((TextView) this.findViewById(R.id.users_text_name)).setLayoutParams(param);
                }
            } else {
                // With a picture, the name is one line of 15 or 13 sp, and its height is put back
                // to wrap content, undoing the hidden-image layout on recycled views.
                iv.setVisibility(View.VISIBLE);
                if (pBasics.isPlus8Inch())
                    ((TextView) this.findViewById(R.id.users_text_name)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
                else
                    ((TextView) this.findViewById(R.id.users_text_name)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
                ((TextView) this.findViewById(R.id.users_text_name)).setMaxLines(1);
                ((TextView) this.findViewById(R.id.users_text_name)).setLines(1);
                ((TextView) this.findViewById(R.id.users_text_name)).setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                if (((TextView) this.findViewById(R.id.users_text_name)).getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) ((TextView) this.findViewById(R.id.users_text_name)).getLayoutParams();
                    param.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                    ((TextView) this.findViewById(R.id.users_text_name)).setLayoutParams(param);
                }
                // A null bitmap clears the picture. If getSimple() is null, the exception is
                // caught and the view keeps the bitmap it already showed.
                try {
                    iv.setImageBitmap(this.getSimple().getBITMAP());
                } catch (Exception ex) {
                }
            }
        }
    }

    private boolean getFastClick() {
        return cMainObject.INSTANCE.getFastClick();
    }

    public void setImagesVisibility(boolean imagesVisible) {
        this.imagesVisible  = imagesVisible;
    }
    /**
     * Overrides the state background from ConstructView with the selected border until the next
     * ConstructView or setUnpressed call.
     */
    public void setPressed() {
        this.setBackgroundResource(R.drawable.gridview_closedborder_selected_3);
        TextView tv = (TextView)this.findViewById(R.id.users_text_name);
        tv.setTextColor(Color.BLACK);
    }
    /**
     * Also resets textColor to black, so a later CreateProductDrawable result no longer applies to
     * the name.
     */
    public void setUnpressed() {
        this.setBackgroundResource(R.drawable.gridview_closedborder_3);
        TextView tv = (TextView)this.findViewById(R.id.users_text_name);
        this.textColor = Color.BLACK;
        tv.setTextColor(this.textColor);
    }

    public cUsersAdapterItemSimple getSimple() {
        return this.simple;
    }
    public void setSimple(cUsersAdapterItemSimple Simple) {
        this.simple=Simple;
    }
}
