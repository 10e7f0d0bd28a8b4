// Stand-in for dynamic-toasts (com.calranix.android.dynamic, partly present here): only the members the POS calls.
package com.calranix.android.dynamic.toasts;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/** A toast with an icon and a text on a rounded background of the given colours. */
public final class DynamicToast {
    private DynamicToast() {
    }

    public static Toast make(Context context, CharSequence text, Drawable icon, int tintColor, int backgroundColor, int duration) {
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (12 * density);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(pad, pad / 2, pad, pad / 2);
        GradientDrawable background = new GradientDrawable();
        background.setColor(backgroundColor);
        background.setCornerRadius(24 * density);
        layout.setBackground(background);

        if (icon != null) {
            ImageView image = new ImageView(context);
            image.setImageDrawable(icon);
            image.setColorFilter(tintColor);
            int size = (int) (24 * density);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.rightMargin = pad / 2;
            layout.addView(image, lp);
        }

        TextView message = new TextView(context);
        message.setText(text);
        message.setTextColor(tintColor);
        message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        layout.addView(message);

        Toast toast = new Toast(context);
        toast.setDuration(duration);
        toast.setView(layout);
        return toast;
    }
}
