/*
 * Runs the synchronous image load for a pre-draw listener's item, sized to its view's current
 * width and height; any exception is swallowed and the view keeps its image.
 */
package com.selvorix.pos.components.kiosk;

final public class KioskItemDeferredLoad implements Runnable {

  final private KioskItemPreDrawListener listener;
  
  public KioskItemDeferredLoad(final KioskItemPreDrawListener _listener) {
    listener = _listener;
  }
  
  public void run() {
	  try {
		  com.selvorix.pos.components.kiosk.cKioskProductsAdapterItem.loadImageFor(listener.item, listener.view.getWidth(), listener.view.getHeight(), listener.view);
	  }catch (Exception e) {
	  }
  }
  
}
