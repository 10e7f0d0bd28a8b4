/*
 * When run on the view's thread, loads the item's image synchronously at the view's current size
 * through loadImageFor, dropping any exception.
 */
package com.selvorix.pos.components.sales;

public class ImageMeasureRunnable implements Runnable {

    public final ImageLoadPreDrawListener loader;

    public ImageMeasureRunnable(final ImageLoadPreDrawListener loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        try {
            cSalesProductsAdapterItem.loadImageFor(loader.item, loader.view.getWidth(),loader.view.getHeight(),loader.view);
        } catch (Exception e) {

        }
    }
}
