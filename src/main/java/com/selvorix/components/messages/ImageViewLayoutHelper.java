package com.selvorix.components.messages;

import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Replaces the ImageView's layout params with new LinearLayout params, so it assumes a
 * LinearLayout parent and drops any margins or weight it had.
 */
public final class ImageViewLayoutHelper {
    // Función pública para cambiar las dimensiones del ImageView
    public static void setLayoutSize(int width, int height, ImageView imageView) {
        // Convertir los nuevos valores de width y height a parámetros adecuados
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);

        // Aplicar los nuevos parámetros de diseño al ImageView
        imageView.setLayoutParams(layoutParams);
    }
}
