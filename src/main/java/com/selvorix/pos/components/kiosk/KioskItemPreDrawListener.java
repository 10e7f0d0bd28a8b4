/*
 * One-shot pre-draw hook that starts an item's image load once its view has been laid out and has
 * a real size. On its first pre-draw it unregisters itself. Then, if the item's model has no
 * bitmap yet, it either queues a background task through
 * cKioskProductsAdapterItem.AddItemImageTaskInfoNEW or posts a KioskItemDeferredLoad to the view,
 * depending on getUseThreadsForImages.
 */
package com.selvorix.pos.components.kiosk;

import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.selvorix.base.common.psCommon;
import com.selvorix.pos.cMainObject;

public class KioskItemPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
  
  final public ViewTreeObserver observer;
  final public ImageView view;
  final public cKioskProductsAdapterItem item;
  
  public KioskItemPreDrawListener(final cKioskProductsAdapterItem _item, final ViewTreeObserver _observer, final ImageView _view) {
    item = _item;
    observer = _observer;
    view = _view;
  }
  
  @Override
  public boolean onPreDraw() {
    try {
      
      // The observer captured at registration may no longer be alive, so removal falls back to the
      // view's current observer; this keeps the listener from firing again on later frames.
      if (observer.isAlive()){
        observer.removeOnPreDrawListener(this);
      }else if (view != null){
        view.getViewTreeObserver().removeOnPreDrawListener(this);
      }
      
      if (item.getSimple().getBITMAP() == null) {
        if (cMainObject.INSTANCE.getUseThreadsForImages()) {
          psCommon.INSTANCE.isExtendedLog();
            
          com.selvorix.pos.components.kiosk.cKioskProductsAdapterItem.ItemImageTaskInfo newtask = new com.selvorix.pos.components.kiosk.cKioskProductsAdapterItem.ItemImageTaskInfo();
          newtask.width = view.getWidth();
          newtask.height = view.getHeight();
          newtask.image = view;
          newtask._bitmap = null;
          newtask.codigo = item.getCodigo();
          newtask.simple = item.getSimple();
          cKioskProductsAdapterItem.AddItemImageTaskInfoNEW(newtask);
          
        } else {
          psCommon.INSTANCE.isExtendedLog();
  
          // imageIsNull is set by an earlier load that found no picture, so the synchronous path
          // is not retried for that model.
          if (!item.getSimple().imageIsNull)
            view.post(new KioskItemDeferredLoad(this));
        }
      }
      
    } catch (Exception e) {
      
    }
    
    // Returning true lets the current frame draw while the image loads.
    return true;
  }
  
}
