/*
 * Starts a product image load once the image view has been laid out and has real width and height,
 * then unregisters itself. If the item's simple data holds no bitmap, it either queues an
 * ItemImageTaskInfo for the background dispatcher or, when image threads are off and the image is
 * not marked missing, posts an ImageMeasureRunnable.
 */
package com.selvorix.pos.components.sales;

import android.view.ViewTreeObserver;

import androidx.appcompat.widget.AppCompatImageView;

import com.selvorix.pos.cMainObject;

public class ImageLoadPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    public final cSalesProductsAdapterItem item;
    public final ViewTreeObserver observer;
    public final AppCompatImageView view;

    public ImageLoadPreDrawListener(final cSalesProductsAdapterItem item, final ViewTreeObserver observer, final AppCompatImageView view) {
        this.item = item;
        this.observer = observer;
        this.view = view;
    }
    @Override
    public boolean onPreDraw() {
        try {
            // An observer detached from the tree can no longer be used, so the view's current
            // observer is asked instead.
            if (observer.isAlive()) {
                observer.removeOnPreDrawListener(this);
            } else {
                if (view != null)
                    view.getViewTreeObserver().removeOnPreDrawListener(this);
            }

            if (item.getSimple().getBITMAP() == null) {
                if (cMainObject.INSTANCE.getUseThreadsForImages()) {
                    cSalesProductsAdapterItem.ItemImageTaskInfo info = new cSalesProductsAdapterItem.ItemImageTaskInfo();
                    info.width = view.getWidth();
                    info.height = view.getHeight();
                    info.image = view;
                    info._bitmap = null;
                    info.codigo = item.getCodigo();
                    info.simple = item.getSimple();
                    info.IsKiosk = item.IsKiosk;
                    info.isRounded = item.isRoundedProduct();
                    info.IsPackComponent = item.IsPackElement;
                    cSalesProductsAdapterItem.AddItemImageTaskInfoNEW(info);
                } else {
                    // loadImageBitmap sets imageIsNull after finding no image, which stops
                    // repeated lookups.
                    if (item.getSimple().imageIsNull==false) {
                        view.post(new ImageMeasureRunnable(this));
                    }
                }
            }
        } catch (Exception e) {

        }

        // Returning true lets this frame draw.
        return true;
    }
}
