/*
 * Builds a round kitchen-order button: a RelativeLayout sized by screen class that holds a centred
 * label over a pill-shaped state-list background, plus two small corner badges when an order
 * exists. The constructor fixes size and layout params, then createVisualComponent binds an order
 * (or null for the default order), creates the children and click wiring, and ends with
 * syncPendingStatus. setIsSendPending and setIsServeDishes update their flags and re-run
 * syncPendingStatus, which shows at most one badge. Clicks reach the host through
 * IKitchenOrderButtonCallback, carrying the order's codigo for real orders.
 */
package com.selvorix.pos.components.sales;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pColors;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.commons.persistence.cPersistOrder;
import com.selvorix.pos.themes.api.cInterface;

public class cKitchenOrderButton extends RelativeLayout {
    /**
     * Side length in dp, 60 where isPlus8Inch holds and 42 otherwise; it also drives the badge
     * size and offsets in createVisualComponent.
     */
    public int buttonSize;
    /**
     * Bound order. Null marks the default-order button, which gets no badges and fires
     * onDefaultOrderClick.
     */
    public cPersistOrder.cOrder order;
    public boolean miniView = false;
    /**
     * When true, the pending badge is shown and the serving badge is hidden, whatever serveDishes
     * says.
     */
    public boolean sendPending = false;
    public boolean serveDishes = false;
    public cKitchenOrderButton.IKitchenOrderButtonCallback callback;
    /**
     * Both badge containers are created only when createVisualComponent receives a non-null order.
     * Otherwise they stay null and syncPendingStatus does nothing.
     */
    public LinearLayout pendingLayout;
    public LinearLayout servingLayout;

    public cKitchenOrderButton(Context context) {
        super(context);

        if (pBasics.isPlus8Inch())
            buttonSize = 60;
        else
            buttonSize = 42;

        // DPtoPixels converts the dp size, but the margins set next go straight to setMargins, so
        // they are raw pixels.
        LayoutParams params = new LayoutParams(pBasics.DPtoPixels(buttonSize), pBasics.DPtoPixels(buttonSize));
        params.setMargins(1, 4, 1, 8);
        setGravity(Gravity.CENTER_VERTICAL);
        setLayoutParams(params);
        setBackgroundColor(Color.TRANSPARENT);
        setClipToPadding(false);
        // Turning off child clipping lets the badges, which get negative margins, draw past the
        // button's edge.
        setClipChildren(false);
    }

    /**
     * Host hooks: default clicks carry no code, while regular clicks and long clicks carry the
     * order's codigo.
     */
    public interface IKitchenOrderButtonCallback {
        void onDefaultOrderClick();

        void onRegularOrderClick(String orderCode);

        void onRegularOrderLongClick(String orderCode);
    }

    /**
     * Returns true regardless of the miniView field, so createVisualComponent always picks the
     * short label (nombrecorto or ORD_DEF_SHORT).
     */
    public boolean getMiniView() {
        return true;
    }

    /**
     * Returns an empty string for the default-order button instead of null.
     */
    public String getOrderCode() {
        if (order != null)
            return order.codigo;
        else
            return "";
    }

    /**
     * Can be called before createVisualComponent; the flag is stored and applied by the
     * syncPendingStatus call at its end. setIsServeDishes works the same way.
     */
    public void setIsSendPending(boolean isSendPending) {
        sendPending = isSendPending;
        syncPendingStatus();
    }

    public void setIsServeDishes(boolean isServeDishes) {
        serveDishes = isServeDishes;
        syncPendingStatus();
    }

    /**
     * Returns this so the call can be chained after createVisualComponent.
     */
    public cKitchenOrderButton setKitchenOrderButtonCallback(cKitchenOrderButton.IKitchenOrderButtonCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Pending has priority. If sendPending is true, only the pending badge shows; otherwise the
     * serving badge follows serveDishes. For example, sendPending=false with serveDishes=true
     * shows only the serving badge, and both false hides both.
     */
    public void syncPendingStatus() {
        if (pendingLayout != null) {
            if (sendPending) {
                pendingLayout.setVisibility(VISIBLE);
                if (servingLayout != null)
                    servingLayout.setVisibility(GONE);
            } else {
                pendingLayout.setVisibility(GONE);
                if (servingLayout != null) {
                    if (serveDishes)
                        servingLayout.setVisibility(VISIBLE);
                    else
                        servingLayout.setVisibility(GONE);
                }

            }
        }
    }

    public void setMiniView(boolean MiniView) {
        miniView = MiniView;
    }

    public void setOffButton() {
        this.setBackground(cInterface.getDrawableElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "drawablekitchenorder", ""));
    }

    public void setOnButton() {
        this.setBackground(cInterface.getDrawableElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "drawablekitchenorderselected", ""));
    }

    /**
     * Shrinks a Button's compound drawables to at most sizepercentage of the button.
     * getCompoundDrawables returns left, top, right, bottom, so indices 0 and 2 are limited by
     * height and 1 and 3 by width. The button must already be laid out, because getHeight and
     * getWidth are read.
     */
    public static void scaleButtonDrawables(Button button, double sizepercentage) {
        Drawable[] drawables = button.getCompoundDrawables();
        float originalWidth;
        float originalHeight;
        float maxHeight;
        float maxWidth;
        float scaleFactor;
        Rect bounds;
        int width;
        int height;
        int newWidth;
        int newHeight;

        for (int i = 0; i < drawables.length; i++) {
            if (drawables[i] != null) {
                width = drawables[i].getIntrinsicWidth();
                height = drawables[i].getIntrinsicHeight();
                // Drawables with no intrinsic size are skipped, which also avoids dividing by
                // zero.
                if (height > 0 && width > 0) {
                    if (i == 0 || i == 2) {
                        maxHeight = (float) (sizepercentage * button.getHeight());
                        originalHeight = height;
                        scaleFactor = maxHeight / originalHeight;
                    } else {
                        maxWidth = (float) (sizepercentage * button.getWidth());
                        originalWidth = width;
                        scaleFactor = maxWidth / originalWidth;
                    }

                    // Only shrinks. With height 100, sizepercentage 0.5 and an 80x80 drawable,
                    // scaleFactor is 50/80 = 0.625, giving 50x50. The left and top edges move in
                    // by (80-50)*0.5 = 15, so the smaller image stays centred in the old area.
                    if (scaleFactor < 1.0) {  // Scale max. 1.0
                        bounds = drawables[i].getBounds();
                        newWidth = (int) (scaleFactor * width);
                        newHeight = (int) (scaleFactor * height);
                        bounds.left += (int) ((width - newWidth) * 0.5);
                        bounds.top += (int) ((height - newHeight) * 0.5);
                        bounds.right = bounds.left + newWidth;
                        bounds.bottom = bounds.top + newHeight;
                        drawables[i].setBounds(bounds);
                    }
                }
            }
        }
    }

    /**
     * Each call adds a new set of children to this view. primario and seleccionado are only passed
     * on to createProductDrawable.
     */
    public cKitchenOrderButton createVisualComponent(cPersistOrder.cOrder o, boolean primario, boolean seleccionado) {
        order = o;

        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        linearLayout.setGravity(Gravity.CENTER);
        // Full-size inner row that centres the label and carries the colour background.
        this.addView(linearLayout);

        final TextView StaticText = new TextView(getContext());
        final LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        StaticText.setLayoutParams(textParams);
        if (o != null) {
            if (!getMiniView())
                StaticText.setText(o.nombre);
            else
                StaticText.setText(o.nombrecorto);
        } else {
            if (!getMiniView())
                StaticText.setText(cCommon.getLanguageString("ORD_DEF_LONG"));
            else
                StaticText.setText(cCommon.getLanguageString("ORD_DEF_SHORT"));
        }
        StaticText.setTextColor(Color.WHITE);
        linearLayout.addView(StaticText);

        if (o != null) {
            pendingLayout = new LinearLayout(getContext());
            pendingLayout.setVisibility(GONE);
            pendingLayout.setOrientation(LinearLayout.HORIZONTAL);
            // The badge side is buttonSize/2.1 dp, truncated; with 60 that is 28 dp.
            final LayoutParams pendingLayoutParams = new LayoutParams(pBasics.DPtoPixels((int) (buttonSize / 2.1)), pBasics.DPtoPixels((int) (buttonSize / 2.1)));
            pendingLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            pendingLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // Negative margins push the badge past the bottom-end corner; with 60, (int)
            // -(60/16.8) = -3 dp.
            pendingLayoutParams.bottomMargin = pBasics.dpToPx(getContext(), (int) -(buttonSize / 16.8));
            pendingLayoutParams.setMarginEnd(pBasics.dpToPx(getContext(), (int) -(buttonSize / 16.8)));
            pendingLayout.setLayoutParams(pendingLayoutParams);
            pendingLayout.setGravity(Gravity.CENTER);
            pendingLayout.setBackground(cInterface.getDrawableElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "drawablekitchenorderpending", ""));

            this.addView(pendingLayout);

            // The serving badge sits in the same corner as the pending badge; syncPendingStatus
            // keeps at most one of them visible.
            servingLayout = new LinearLayout(getContext());
            servingLayout.setVisibility(GONE);
            servingLayout.setOrientation(LinearLayout.HORIZONTAL);
            final LayoutParams servingLayoutParams = new LayoutParams(pBasics.DPtoPixels((int) (buttonSize / 2.1)), pBasics.DPtoPixels((int) (buttonSize / 2.1)));
            servingLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            servingLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            pendingLayoutParams.bottomMargin = pBasics.dpToPx(getContext(), (int) -(buttonSize / 8.4));
            pendingLayoutParams.setMarginEnd(pBasics.dpToPx(getContext(), (int) -(buttonSize / 8.4)));
            servingLayout.setLayoutParams(servingLayoutParams);
            servingLayout.setGravity(Gravity.CENTER);
            servingLayout.setBackground(cInterface.getDrawableElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "drawablekitchenorderpending", ""));

            this.addView(servingLayout);

            ImageView pendingIcon = new ImageView(getContext());
            LayoutParams pendingIconLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            pendingIcon.setLayoutParams(pendingIconLayoutParams);
            pendingIcon.setImageResource(R.drawable.ict_clock_fast);
            // LightingColorFilter multiplies each channel by the first colour and adds the second,
            // which tints the icon with a single fixed colour.
            pendingIcon.setColorFilter(new LightingColorFilter(0xFF212121, 0xFF212121));

            pendingLayout.addView(pendingIcon);

            ImageView servingIcon = new ImageView(getContext());
            LayoutParams servingIconLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            servingIcon.setLayoutParams(servingIconLayoutParams);
            servingIcon.setImageResource(R.drawable.kb_cocina);
            servingIcon.setColorFilter(new LightingColorFilter(0xFF212121, 0xFF212121));

            servingLayout.addView(servingIcon);

            // Regular orders get both a click and a long-click listener; the default button only
            // gets a click listener.
            this.setOnClickListener(regularClickListener);
            this.setOnLongClickListener(regularLongClickListener);

            // The background uses the order's own color field, while the default button uses a
            // fixed colour.
            linearLayout.setBackground(createProductDrawable(o.color, primario, seleccionado));
        } else {
            this.setOnClickListener(defaultClickListener);

            linearLayout.setBackground(createProductDrawable(0xFF9E9E9E, primario, seleccionado));

        }

        this.setClipToPadding(false);

        // Applies any flags that were set before the badges existed.
        syncPendingStatus();

        return this;
    }

    /**
     * State order matters. StateListDrawable uses the first matching entry, and the empty state
     * set matches every state, so the pressed entry must be added first.
     */
    public StateListDrawable createProductDrawable(int pcolor, boolean primario, boolean isSelected) {
        // Create State List Drawable
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, createProductDrawable(pcolor, primario, isSelected, true));
        stateListDrawable.addState(new int[]{}, createProductDrawable(pcolor, primario, isSelected, false));
        return stateListDrawable;
    }

    /**
     * Builds one pill shape. The 100 dp corner radius is more than half of either button size, so
     * the ends are fully rounded. When pressed, the fill goes through GetDarkerColor; the stroke
     * has width 0.
     */
    public LayerDrawable createProductDrawable(int pcolor, boolean primario, boolean isSelected, boolean isPressed) {
        GradientDrawable shape = new GradientDrawable();

        if (!isPressed)
            shape.setColor(pcolor);
        else
            shape.setColor(pBasics.GetDarkerColor(pcolor));

        shape.setCornerRadius(pBasics.DPtoPixels(100));

        if (!isPressed)
            shape.setStroke(0, pBasics.GetDarkerColor(pcolor));
        else
            shape.setStroke(0, pBasics.GetDarkerColor(pBasics.GetDarkerColor(pcolor)));

        pColors.GetTextColorForSpot(pcolor);

        // Create a LayerDrawable from the shape
        Drawable[] versionLayer = new Drawable[1];
        versionLayer[0] = shape;
        return new LayerDrawable(versionLayer);
    }


    /**
     * Fires only for the default-order button, and does nothing if no callback is set.
     */
    public OnClickListener defaultClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (callback != null)
                callback.onDefaultOrderClick();
        }
    };

    /**
     * Reads order.codigo at click time. It is attached only when a non-null order was bound.
     */
    public OnClickListener regularClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (callback != null)
                callback.onRegularOrderClick(order.codigo);
        }
    };

    /**
     * Returning true consumes the long press, so the regular click does not fire as well.
     */
    public OnLongClickListener regularLongClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (callback != null)
                callback.onRegularOrderLongClick(order.codigo);
            return true;
        }
    };
}
