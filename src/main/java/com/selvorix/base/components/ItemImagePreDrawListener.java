/*
 * A one-shot pre-draw callback that starts loading an item's image once its view has a measured
 * size. It then either hands the request to a new loader thread or posts an ItemImageDrawRunnable,
 * and returns true so the current frame still draws.
 */
package com.selvorix.base.components;

import android.view.View;
import android.view.ViewTreeObserver;

import com.selvorix.base.common.psCommon;

public class ItemImagePreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    public final fpEditGridViewItem item;
    public final ViewTreeObserver observer;
    public final View view;

    public ItemImagePreDrawListener(final fpEditGridViewItem item, final ViewTreeObserver observer, final View view) {
        this.item = item;
        this.observer = observer;
        this.view = view;
    }

    @Override
    public boolean onPreDraw() {
        // Removing itself makes this run only once. A stored observer that is no longer alive
        // cannot be used, so the view's current observer is used instead.
        if (observer.isAlive()) {
            observer.removeOnPreDrawListener(this);
        } else if (view != null) {
            view.getViewTreeObserver().removeOnPreDrawListener(this);
        }
        psCommon.INSTANCE.isExtendedLog();
        if (item.getSimple().getBITMAP() == null) {
            if (cComponentsCommon.INSTANCE.getUseThreadsForImages()) {

                // itemKind keeps its Custom default, so the loader thread skips the file lookup
                // and decodes the simple's image bytes.
                fpEditGridViewItem.ItemImageTaskInfo newItem = new fpEditGridViewItem.ItemImageTaskInfo();

                newItem.width = view.getWidth();
                newItem.height = view.getHeight();
                newItem.image = view;
                newItem._bitmap = null;
                newItem.codigo = item.getCodigo();
                newItem.simple = item.getSimple();

                fpEditGridViewItem.AddItemImageTaskInfoNEW(newItem);

            } else {
                // drawImage sets imageIsNull after a load finds no image, which stops later passes
                // from trying again.
                if (!item.getSimple().imageIsNull)
                    view.post(new ItemImageDrawRunnable(this));
            }
        }
        return true;
    }
}
