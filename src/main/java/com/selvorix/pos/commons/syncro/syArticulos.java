/*
 * Looks up the stock of one article and passes it as a string to a callback, choosing the source
 * by the core connection kind. Windows and Android connections query the server with a REST
 * request. The local kind reads the stock straight from the document persistence layer, using the
 * flag to pick the training or main store. Either way the answer arrives only through the
 * listener, which may be null.
 */
package com.selvorix.pos.commons.syncro;

import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cDocument;
import com.selvorix.pos.commons.syncro.restful.RestfulServerGetProductStock;
import com.selvorix.pos.commons.syncro.structs.ProductStock;

public class syArticulos {
    public static void getArticuloStock(String articulo, boolean trainingFlag, IGetArticuloStock listener) {
        switch (cCore.INSTANCE.getConnectionKind()) {
            case windows:
            case android:
                new RestfulServerGetProductStock(trainingFlag,articulo).setRequestCallback(new cRestfulBase.RequestCallback() {
                    @Override
                    public void onStep(String step) {

                    }

                    @Override
                    public void onFinished(Object context, cRestfulBase.RequestResultStatus results, Object result) {
                        // A failed request and a successful one with no payload both report null,
                        // so null means no answer; a product that is present but has no stock
                        // value reports "0".
                        if (results==cRestfulBase.RequestResultStatus.Successful) {
                            if (result==null) {
                                if (listener!=null)
                                    listener.completed(null);
                            } else {
                                if (listener!=null) {
                                    ProductStock productStock=(ProductStock)result;
                                    if (productStock.stock!=null) {
                                        // String.valueOf gives the stock value's text form; a
                                        // Double of 3 would become "3.0".
                                        listener.completed(String.valueOf(productStock.stock));
                                    } else {
                                        listener.completed("0");
                                    }
                                }
                            }
                        } else {
                            if (listener!=null)
                                listener.completed(null);
                        }
                    }
                }).run();
                break;
            case local:
                // The training flag picks the store name: true reads "training", false reads
                // "main".
                Double stock=cDocument.GetArticuloStock(articulo,trainingFlag ? "training" : "main");
                if (stock!=null) {
                    if (listener!=null) listener.completed(String.valueOf(stock));
                } else {
                    // Unlike the server path, a missing local stock is reported as "0" and never
                    // as null.
                    if (listener!=null) listener.completed(String.valueOf(0));
                }
        }
    }

    public interface IGetArticuloStock {
        public void completed(String stock);
    }

}
