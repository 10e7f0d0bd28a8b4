/*
 * Loads the image for a URL from its local file, or downloads it on a worker thread when no
 * readable file exists, then optionally crops it square, wraps it in a region drawable when border
 * is above 0, and delivers it to an ImageView and/or an IPerformImageLoadingCallback.
 * ImageDownloadThread runs the download, decode and transform steps and reports through an
 * ImageLoadListener, which the perform methods wrap so that results reach callers on the main
 * thread. The cached variants coalesce requests for the same URL in the static pendingRequests
 * list, guarded by the single-permit requestLock: only the first request for a URL starts a load,
 * and its completion serves and removes every queued request with that URL. Views are matched to
 * URLs through their tag, which each call sets, so a view reused for another URL is skipped.
 * ImageWebDownloader is a separate AsyncTask path that reports through
 * IImageWebDownloaderCallback.
 */
package com.selvorix.base.components;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pDownloader;
import com.selvorix.base.common.pImage;
import com.selvorix.base.common.pImageDir;
import com.selvorix.base.common.psCommon;
import com.selvorix.components.ui.BitmapSubsetDrawable;
import com.selvorix.components.ui.UiHelpersKt;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Semaphore;

/**
 * Holds only static members and nested static types; the only shared state is the request queue
 * and its lock.
 */
public class fpWebImage {

    // Clase utilitaria para cargar imágenes desde una URL o desde disco,
    // permitiendo aplicar recorte (border), formato cuadrado/circular, y notificar el resultado mediante callback.

    public interface IPerformImageLoadingCallback {
        // Callback que notifica el resultado (éxito o error), la URL y la imagen Bitmap o Drawable.
        void onComplete(boolean success, String url, Bitmap bitmap, Drawable drawable);
    }

    // Interfaz interna para manejar el resultado de la carga de imagen.
    public interface ImageLoadListener {
        /**
         * Failure paths of ImageDownloadThread call this on the worker thread, while postBitmap
         * and postDrawable call it on the main thread, so implementations cannot assume either
         * thread.
         */
        void onResult(boolean success, Bitmap bitmap, Drawable drawable);
    }

    // Thread que gestiona la descarga y transformación de la imagen.
    public static class ImageDownloadThread extends Thread {
        /**
         * When non-null, its tag must equal url both at the start and after decoding, otherwise
         * the thread reports failure and leaves the view alone.
         */
        public ImageView imageView;                // Vista donde se aplicará la imagen (si se proporciona)
        public String url;                         // URL de origen de la imagen
        /**
         * Zero or negative skips the region drawable, and a plain bitmap is delivered instead.
         */
        public int border;                         // Región a mostrar mediante getDrawableRegion (si es mayor que 0)
        /**
         * Only squares the bitmap; this thread applies no rounding.
         */
        public boolean circle;                     // Si se debe convertir la imagen en cuadrada
        /**
         * May be null; each completion path checks it before calling.
         */
        public ImageLoadListener listener;         // Callback para informar del resultado

        public ImageDownloadThread(ImageView imageView, String url, int border, boolean circle, ImageLoadListener listener) {
            this.imageView = imageView;
            this.url = url;
            this.border = border;
            this.circle = circle;
            this.listener = listener;
        }

        /**
         * Plain alias for cropToSquare; circle requests are squared through this name.
         */
        public static Bitmap toSquare(Bitmap bitmap) {
            return cropToSquare(bitmap);
        }

        // Recorta una imagen Bitmap a formato cuadrado centrado
        public static Bitmap cropToSquare(Bitmap source) {
            // Keeps the centred largest square. Example: a 400x300 source gives size 300, x =
            // (400-300)/2 = 50 and y = 0, so columns 50 to 349 are kept; integer division
            // truncates, so 301x300 gives x = 0.
            int width = source.getWidth();
            int height = source.getHeight();

            int size = Math.min(width, height);   // Lado mínimo para el recorte
            int x = (width - size) / 2;           // Offset horizontal centrado
            int y = (height - size) / 2;          // Offset vertical centrado

            if (x < 0) x = 0;
            if (y < 0) y = 0;

            return Bitmap.createBitmap(source, x, y, size, size);
        }

        // Notifica en el hilo principal que se ha cargado un Bitmap
        public final void postBitmap(Bitmap bitmap) {
            // The view update and the listener call share one posted Runnable, so the listener
            // runs after the view already shows the bitmap; it receives success true and a null
            // drawable.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (imageView != null)
                        imageView.setImageBitmap(bitmap);

                    if (listener != null)
                        listener.onResult(true, bitmap, null);
                }
            });
        }

        // Notifica en el hilo principal que se ha cargado un Drawable
        public final void postDrawable(Drawable drawable) {
            // Same as postBitmap but sets a drawable, so the listener receives a null bitmap and
            // the region drawable.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (imageView != null)
                        imageView.setImageDrawable(drawable);

                    if (listener != null)
                        listener.onResult(true, null, drawable);
                }
            });
        }

        /**
         * Runs on the worker thread: checks the view tag, resolves the local path for url,
         * downloads into it, decodes, transforms and reports; with a view, success is reported
         * only through postBitmap or postDrawable.
         */
        @Override
        public void run() {
            // Validación de tag para evitar carga sobre vista desactualizada
            if (imageView != null && !pBasics.isEquals(url, (String) imageView.getTag())) {
                // The view was re-tagged before this thread got to run, so the download is
                // skipped.
                if (listener != null)
                    listener.onResult(false, null, null);
                return;
            }

            // Obtención de la ruta local de la imagen a partir de la URL
            String localPath = pImageDir.getImageForUrl(url);

            // Descarga de la imagen a la ruta local
            localPath = pDownloader.LargeDownloadFromUrl(url, localPath, null, 0);

            // LargeDownloadFromUrl's return replaces the target path; a null return counts as a
            // failed download and is reported by the final else.
            if (localPath != null) {
                // With a view the result is posted to the main thread; without one the listener is
                // called directly on this worker thread.
                if (imageView != null) {
                    // Carga con vista asociada
                    Bitmap bitmap = null;
                    try {
                        // Decoding happens only for a non-empty path to an existing file; any
                        // exception leaves bitmap null, which is reported as failure below.
                        if (pBasics.isNotNullAndEmpty(localPath) && (new File(localPath)).exists()) {
                            bitmap = pImage.getImageFromFile(localPath);
                        }
                    } catch (Exception e) {
                        bitmap = null;
                    }

                    if (bitmap != null) {
                        try {
                            if (circle) bitmap = toSquare(bitmap);
                            // This crop runs whether or not circle is set, so images shown on a
                            // view by this thread are always square; cropping an already square
                            // bitmap keeps its size.
                            bitmap = cropToSquare(bitmap);
                            // Validación final de tag en caso de cambio de vista
                            if (imageView != null && !pBasics.isEquals(url, (String) imageView.getTag())) {
                                // Re-checked because the view may have been re-tagged during the
                                // download and decode; a stale view receives no image.
                                if (listener != null)
                                    listener.onResult(false, null, null);
                                return;
                            }

                            // getDrawableRegion builds the drawable from the squared bitmap using
                            // the main context's resources.
                            if (border > 0) {
                                BitmapDrawable bdrawable = new BitmapDrawable(psCommon.INSTANCE.getContextMain().getResources(), bitmap);
                                BitmapSubsetDrawable drawableWithBorder = UiHelpersKt.getDrawableRegion(bdrawable, border);

                                postDrawable(drawableWithBorder);
                            } else {
                                postBitmap(bitmap);
                            }
                        } catch (Exception e) {
                            // Any exception while transforming or building the drawable reports
                            // failure, and the view keeps whatever it was showing.
                            if (listener != null)
                                listener.onResult(false, null, null);
                        }
                    } else {
                        if (listener != null)
                            listener.onResult(false, null, null);
                    }
                } else {
                    // Imagen cargada en segundo plano (sin vista directa)
                    try {
                        // Without a view there is no tag check and no forced crop: only circle
                        // squares the bitmap, and the listener runs on this worker thread.
                        if (pBasics.isNotNullAndEmpty(localPath) && (new File(localPath)).exists()) {
                            Bitmap bitmap = pImage.getImageFromFile(localPath);
                            if (circle) bitmap = toSquare(bitmap);

                            if (border > 0) {
                                BitmapDrawable bdrawable = new BitmapDrawable(psCommon.INSTANCE.getContextMain().getResources(), bitmap);
                                BitmapSubsetDrawable drawableWithBorder = UiHelpersKt.getDrawableRegion(bdrawable, border);
                                if (listener != null)
                                    listener.onResult(true, null, drawableWithBorder);
                            } else {
                                if (listener != null)
                                    listener.onResult(true, bitmap, null);
                            }
                        } else {
                            if (listener != null)
                                listener.onResult(false, null, null);
                        }
                    } catch (Exception e) {
                        if (listener != null)
                            listener.onResult(false, null, null);
                    }
                }
            } else {
                // Reached when the download returned null.
                if (listener != null)
                    listener.onResult(false, null, null);
            }
        }
    }

    // Estructura interna para almacenar peticiones de carga pendientes.
    public static class ImageLoadRequest {
        /**
         * Null for requests queued by the view-less performImageLoadingCached.
         */
        public ImageView imageView;
        public String url;
        public int border;
        public boolean circle;
        /**
         * Each queued request keeps its own callback; every request for a URL is called back when
         * that URL's load finishes.
         */
        public IPerformImageLoadingCallback callback;

        public ImageLoadRequest(ImageView imageView, String url, int border, boolean circle, IPerformImageLoadingCallback callback) {
            this.imageView = imageView;
            this.url = url;
            this.border = border;
            this.circle = circle;
            this.callback = callback;
        }
    }

    /**
     * Both performImageLoadingCached variants read and change it only while holding requestLock,
     * including in their main-thread completion runnables; entries for a URL stay from the first
     * request until its load finishes.
     */
    public static ArrayList<ImageLoadRequest> pendingRequests = new ArrayList<>();
    /**
     * One permit makes it a mutex around pendingRequests; a Semaphore is not reentrant, so code
     * already holding it must not acquire it again on the same thread.
     */
    public static Semaphore requestLock = new Semaphore(1);

    /**
     * Returns the live list itself, not a copy.
     */
    public static ArrayList<ImageLoadRequest> getPendingRequests() {
        return pendingRequests;
    }

    public static Semaphore getRequestLock() {
        return requestLock;
    }

    /**
     * Appends with no locking and no de-duplication, so one view or URL can appear several times;
     * both cached loaders call it while holding requestLock.
     */
    public static void addRequest(ImageView imageView, String url, int border, boolean circle, IPerformImageLoadingCallback callback) {
        pendingRequests.add(new ImageLoadRequest(imageView, url, border, circle, callback));
    }

    /**
     * Linear scan with pBasics.isEquals; it takes no lock, so its answer holds only while the
     * caller keeps requestLock.
     */
    public static boolean hasRequest(String url) {
        for (ImageLoadRequest request : pendingRequests) {
            if (pBasics.isEquals(url, request.url)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Uncached variant with no coalescing, so two calls for one URL can start two downloads. The
     * view is tagged first; a file already on disk is decoded and applied on the calling thread,
     * while a miss starts an ImageDownloadThread whose result reaches the callback through
     * ViewImageCallback.
     */
    public static void performImageLoading(ImageView imageView, String url, int border, boolean circle, IPerformImageLoadingCallback callback) {
        // Versión no cacheada, que descarga directamente desde la URL si no está disponible localmente.

        if (imageView != null) {
            // Validación de tag para evitar renderizado sobre vista incorrecta
            if (!pBasics.isEquals(url, (String) imageView.getTag()))
                imageView.setImageBitmap(null);
            // Clearing only when the tag changes keeps the current image during a reload of the
            // same URL, and stops a reused view showing the previous URL's image while it waits.
            imageView.setTag(url);
            String localPath = pImageDir.getImageForUrl(url);

            Bitmap bitmap = null;
            try {
                if (pBasics.isNotNullAndEmpty(localPath) && (new File(localPath)).exists()) {
                    bitmap = pImage.getImageFromFile(localPath);
                }
            } catch (Exception e) {
                bitmap = null;
            }

            // On a miss the thread repeats the tag check, download and transform; the view is not
            // changed here.
            if (bitmap == null) {
                Thread thread = new ImageDownloadThread(imageView, url, border, circle, new ViewImageCallback(callback, url));
                thread.setPriority(Thread.NORM_PRIORITY);
                thread.start();
            } else {
                try {
                    if (circle) bitmap = ImageDownloadThread.toSquare(bitmap);
                    if (pBasics.isEquals(url, (String) imageView.getTag())) {
                        if (border > 0) {
                            BitmapDrawable bdrawable = new BitmapDrawable(psCommon.INSTANCE.getContextMain().getResources(), bitmap);
                            BitmapSubsetDrawable drawableWithBorder = UiHelpersKt.getDrawableRegion(bdrawable, border);
                            imageView.setImageDrawable(drawableWithBorder);
                        } else
                            imageView.setImageBitmap(bitmap);
                    }

                    if (callback != null)
                        callback.onComplete(false, url, null, null);
                } catch (Exception e) {
                }
            }
        } else {
            // Without a view nothing is loaded and the callback hears of failure at once.
            if (callback != null)
                callback.onComplete(false, url, null, null);
        }
    }

    /**
     * When the file is already on disk this builds a rounded drawable, passes it to the callback
     * on the calling thread and returns it; on a miss it returns null and the result arrives later
     * through CircleImageCallback on the main thread.
     */
    public static Drawable performCircleImageLoading(String url, int border, boolean circle, IPerformImageLoadingCallback callback) {
        // Versión no cacheada, que descarga directamente desde la URL si no está disponible localmente.

        String localPath = pImageDir.getImageForUrl(url);

        Bitmap bitmap = null;
        try {
            if (pBasics.isNotNullAndEmpty(localPath) && (new File(localPath)).exists()) {
                bitmap = pImage.getImageFromFile(localPath);
            }
        } catch (Exception e) {
            bitmap = null;
        }

        if (bitmap != null) {
            Drawable drawableWithBorderF = null;
            try {
                if (circle)
                    bitmap = ImageDownloadThread.toSquare(bitmap);
                // The corner radius is a fixed 250, not scaled to the bitmap's size.
                RoundedBitmapDrawable circleDrawable = RoundedBitmapDrawableFactory.create(psCommon.INSTANCE.getContextMain().getResources(), bitmap);
                int radius = 250;
                circleDrawable.setCornerRadius(radius);
                circleDrawable.setAntiAlias(true);
                // Unlike the view paths, getDrawableRegion runs here even when border is 0 or
                // less.
                BitmapSubsetDrawable drawableWithBorder = UiHelpersKt.getDrawableRegion(circleDrawable, border);
                if (callback != null)
                    callback.onComplete(true, url, bitmap, drawableWithBorder);
                drawableWithBorderF=drawableWithBorder;
            } catch (Exception e) {
                if (callback != null)
                    callback.onComplete(false, url, null, null);
                // A failure returns null, the same value as a download in progress, so callers can
                // tell the two apart only through the callback.
                return null;
            }
            return drawableWithBorderF;
        } else {
            // The download path passes circle to the thread, which only squares; the rounded
            // drawable above is built only for images already on disk.
            Thread thread = new ImageDownloadThread(null, url, border, circle, new CircleImageCallback(callback, url));
            thread.setPriority(Thread.NORM_PRIORITY);
            thread.start();
            return null;
        }
    }

    /**
     * Same shape as performCircleImageLoading without rounding: a file on disk gives a region
     * drawable that is passed to the callback synchronously and returned, while a miss returns
     * null and the result comes through PlainImageCallback on the main thread.
     */
    public static Drawable performImageLoading(String url, int border, boolean circle, IPerformImageLoadingCallback callback) {
        String localPath = pImageDir.getImageForUrl(url);

        Bitmap bitmap = null;
        try {
            if (pBasics.isNotNullAndEmpty(localPath) && (new File(localPath)).exists()) {
                bitmap = pImage.getImageFromFile(localPath);
            }
        } catch (Exception e) {
            bitmap = null;
        }

        if (bitmap != null) {
            Drawable drawableWithBorderF = null;
            try {
                if (circle)
                    bitmap = ImageDownloadThread.toSquare(bitmap);
                BitmapDrawable bdrawable = new BitmapDrawable(psCommon.INSTANCE.getContextMain().getResources(), bitmap);
                BitmapSubsetDrawable drawableWithBorder = UiHelpersKt.getDrawableRegion(bdrawable, border);
                if (callback != null)
                    callback.onComplete(true, url, bitmap, drawableWithBorder);
                drawableWithBorderF = drawableWithBorder;
            } catch (Exception e) {
                // The method then returns drawableWithBorderF, which is still null at this point.
                if (callback != null)
                    callback.onComplete(false, url, null, null);
            }
            return drawableWithBorderF;
        } else {
            Thread thread = new ImageDownloadThread(null, url, border, circle, new PlainImageCallback(callback, url));
            thread.setPriority(Thread.NORM_PRIORITY);
            thread.start();
            return null;
        }
    }

    /**
     * Coalesced variant: the first call for a URL queues itself and then loads, while later calls
     * for that URL only tag their view and queue a request. Example: three views ask for URL U and
     * no file exists; the first starts a thread, the other two return at once, and the completion
     * runnable serves all three entries and removes them.
     */
    public static void performImageLoadingCached(ImageView imageView, String url, int border, boolean circle, IPerformImageLoadingCallback callback) {
        // Versión la usada.
        if (imageView != null) {
            try {
                requestLock.acquire();

                // hasRequest and addRequest both run under the lock, so two callers cannot both
                // see no request for a URL and both start a load.
                if (hasRequest(url)) {
                    // Ya hay una descarga en curso: encolamos la nueva vista y salimos
                    // Ya lo hará la descarga que estaba en curso. Pero habrá que guardar todas las solicitudes

                    // Validación adicional antes de encolar la imagen
                    if (!pBasics.isEquals(url, (String) imageView.getTag()))
                        imageView.setImageBitmap(null);

                    // Actualización del tag para futuras validaciones
                    imageView.setTag(url);

                    // The queued request is served by the load already running; returning here
                    // starts no second one.
                    addRequest(imageView, url, border, circle, callback);
                    requestLock.release();
                    return;
                } else {
                    // No hay descarga en curso: registramos la solicitud y continuamos
                    addRequest(imageView, url, border, circle, callback);
                    // The lock is released before the disk read and download so other calls can
                    // queue meanwhile; this request is already in the list and is served below
                    // like the queued ones.
                    requestLock.release();
                }
            } catch (Exception e) {
                // Reached mainly when acquire is interrupted; the caller's callback hears of
                // failure.
                if (psCommon.INSTANCE.isExtendedLog()) e.printStackTrace();
                if (callback != null)
                    callback.onComplete(false, url, null, null);
                requestLock.release();
                return;
            }

            // Validación adicional antes de encolar la imagen
            if (!pBasics.isEquals(url, (String) imageView.getTag()))
                imageView.setImageBitmap(null);

            // Actualización del tag para futuras validaciones
            imageView.setTag(url);
            // Same disk lookup as the uncached loader: a hit is served here on the calling thread,
            // a miss goes to a thread.
            String localPath = pImageDir.getImageForUrl(url);

            Bitmap bitmap = null;
            try {
                if (pBasics.isNotNullAndEmpty(localPath) && (new File(localPath)).exists()) {
                    bitmap = pImage.getImageFromFile(localPath);
                }
            } catch (Exception e) {
                bitmap = null;
            }

            // Imagen ya disponible localmente
            if (bitmap != null) {
                try {
                    // Taken again because other calls may have queued for this URL since the
                    // release above; all of them are served from this one decode.
                    requestLock.acquire();

                    // Atendemos cualquier otra vista que estuviera esperando por la misma imagen
                    for (ImageLoadRequest request : pendingRequests) {
                        if (pBasics.isEquals(url, request.url)) {
                            if (request.circle) bitmap = ImageDownloadThread.toSquare(bitmap);

                            // A queued view whose tag has moved to another URL gets no image, but
                            // its callback below is still called.
                            if (pBasics.isEquals(request.url, (String) request.imageView.getTag())) {
                                // Validación de tag antes de aplicar la imagen
                                if (request.border > 0) {
                                    BitmapDrawable bdrawable = new BitmapDrawable(psCommon.INSTANCE.getContextMain().getResources(), bitmap);
                                    BitmapSubsetDrawable drawableWithBorder = UiHelpersKt.getDrawableRegion(bdrawable, request.border);
                                    request.imageView.setImageDrawable(drawableWithBorder);
                                } else
                                    request.imageView.setImageBitmap(bitmap);
                            }
                            // Callbacks run while requestLock is held; because the semaphore is
                            // not reentrant, a callback that starts another cached load on this
                            // thread blocks in acquire.
                            if (request.callback != null)
                                request.callback.onComplete(false, url, bitmap, null);
                        }
                    }

                    // Limpiamos las solicitudes que ya hemos atendido
                    while (true) {
                        // Removes one match per pass and rescans, since continuing a for-each
                        // after remove would throw ConcurrentModificationException; the break
                        // right after remove avoids that, at quadratic cost in the list length.
                        boolean removed = false;
                        for (ImageLoadRequest request : pendingRequests) {
                            if (pBasics.isEquals(url, request.url)) {
                                pendingRequests.remove(request);
                                removed = true;
                                break;
                            }
                        }
                        if (!removed) break;
                    }
                    requestLock.release();
                } catch (Exception e) {
                    if (psCommon.INSTANCE.isExtendedLog()) e.printStackTrace();
                    requestLock.release();
                }
            } else {
                // Imagen no disponible localmente → se lanza un hilo para descargarla
                Thread thread = new ImageDownloadThread(imageView, url, border, circle, new ImageLoadListener() {
                    // The thread calls this from the main thread after postBitmap or postDrawable,
                    // or from the worker thread on failure; posting again keeps the queue handling
                    // on the main thread either way.
                    @Override

                    public void onResult(boolean success, Bitmap bitmap, Drawable drawable) {
                        // Al completar (o fallar) la carga, notificamos a todas las solicitudes pendientes que coincidan con la URL
                        // Acceso desde el hilo principal
                        new Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    requestLock.acquire();
                                    // By now the list holds every request for url queued while the
                                    // download ran, including this call's own entry.
                                    for (ImageLoadRequest request : pendingRequests) {
                                        if (pBasics.isEquals(url, request.url)) {
                                            // On failure queued views are left untouched, and
                                            // bitmap and drawable are both null. The image comes
                                            // from the first request's border and circle, and each
                                            // queued request's border only picks which setter is
                                            // used.
                                            if (success && request.border > 0)
                                                request.imageView.setImageDrawable(drawable);
                                            else if (success)
                                                request.imageView.setImageBitmap(bitmap);
                                            // Only matching requests reach here, so request.url
                                            // equals url.
                                            if (request.callback != null)
                                                request.callback.onComplete(success, request.url, bitmap, drawable);
                                        }
                                    }
                                    // Same one-removal-per-pass cleanup as the disk-hit branch.
                                    while (true) {
                                        boolean removed = false;
                                        for (ImageLoadRequest request : pendingRequests) {
                                            if (pBasics.isEquals(url, request.url)) {
                                                pendingRequests.remove(request);
                                                removed = true;
                                                break;
                                            }
                                        }
                                        if (!removed) break;
                                    }
                                    requestLock.release();
                                } catch (Exception e) {
                                    if (psCommon.INSTANCE.isExtendedLog()) e.printStackTrace();
                                    requestLock.release();
                                }
                            }
                        });
                    }
                });

                // Started without holding the lock; the thread checks the first view's tag itself.
                thread.setPriority(Thread.NORM_PRIORITY);
                thread.start();
            }
        } else {
            // Without a view nothing is queued or loaded.
            if (callback != null)
                callback.onComplete(false, url, null, null);
        }
    }

    /**
     * A view-less version of the coalescing logic: results arrive only through the callbacks, with
     * success set to true, or to false when the download fails.
     */
    public static void performImageLoadingCached(String url, int border, boolean circle, IPerformImageLoadingCallback callback) {

        // Sincronización con otras solicitudes
        try {
            // Same coalescing as the view variant, with null queued in place of a view, so nothing
            // here touches a view.
            requestLock.acquire();

            if (hasRequest(url)) {
                // Ya hay una descarga en curso: encolamos la nueva vista y salimos
                // Ya lo hará la descarga que estaba en curso. Pero habrá que guardar todas las solicitudes
                addRequest(null, url, border, circle, callback);
                requestLock.release();
                return;
            } else {
                // No hay descarga en curso: registramos la solicitud y continuamos
                addRequest(null, url, border, circle, callback);
                // This request stays in the list and is served together with any that queue before
                // the load finishes.
                requestLock.release();

            }
        } catch (Exception e) {
            if (psCommon.INSTANCE.isExtendedLog()) e.printStackTrace();
            if (callback != null)
                callback.onComplete(false, url, null, null);
            requestLock.release();
            return;
        }

        // Runs on the caller's thread, so on a disk hit every callback below also runs
        // synchronously on this thread.
        String localPath = pImageDir.getImageForUrl(url);

        // Imagen ya disponible localmente
        Bitmap bitmap = null;
        try {
            if (pBasics.isNotNullAndEmpty(localPath) && (new File(localPath)).exists()) {
                bitmap = pImage.getImageFromFile(localPath);
            }
        } catch (Exception e) {
            bitmap = null;
        }

        if (bitmap != null) {
            try {
                // Taken again to serve, in one pass, any requests that queued after the release
                // above.
                requestLock.acquire();

                // Atendemos cualquier otra vista que estuviera esperando por la misma imagen
                for (ImageLoadRequest request : pendingRequests) {
                    if (pBasics.isEquals(url, request.url)) {
                        if (request.circle) bitmap = ImageDownloadThread.toSquare(bitmap);

                        // On a disk hit each request gets a drawable built from its own border,
                        // while on the download path everyone receives the drawable the thread
                        // built for the first request's border.
                        if (request.border > 0) {
                            BitmapDrawable bdrawable = new BitmapDrawable(psCommon.INSTANCE.getContextMain().getResources(), bitmap);
                            BitmapSubsetDrawable drawableWithBorder = UiHelpersKt.getDrawableRegion(bdrawable, request.border);

                            // A success delivers either a drawable or a bitmap, and the other
                            // argument is null.
                            if (request.callback != null)
                                request.callback.onComplete(true, url, null, drawableWithBorder);
                        } else {
                            if (request.callback != null)
                                request.callback.onComplete(true, url, bitmap, null);
                        }
                    }
                }

                // Limpiamos las solicitudes que ya hemos atendido
                while (true) {
                    // One removal per pass, as in the view variant.
                    boolean removed = false;
                    for (ImageLoadRequest request : pendingRequests) {
                        if (pBasics.isEquals(url, request.url)) {
                            pendingRequests.remove(request);
                            removed = true;
                            break;
                        }
                    }
                    if (!removed) break;
                }
                requestLock.release();
            } catch (Exception e) {
                if (psCommon.INSTANCE.isExtendedLog()) e.printStackTrace();
                requestLock.release();
            }
        } else {
            // Imagen no disponible localmente → se lanza un hilo para descargarla
            Thread thread = new ImageDownloadThread(null, url, border, circle, new ImageLoadListener() {
                // With no view the thread calls this on the worker thread for every outcome; the
                // post moves queue handling and callbacks to the main thread.
                @Override
                public void onResult(boolean success, Bitmap bitmap, Drawable drawable) {
                    // Al completar (o fallar) la carga, notificamos a todas las solicitudes pendientes que coincidan con la URL
                    // Acceso desde el hilo principal
                    new Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                requestLock.acquire();

                                for (ImageLoadRequest request : pendingRequests) {
                                    if (pBasics.isEquals(url, request.url)) {
                                        // All waiting callbacks receive the same bitmap or
                                        // drawable, built from the first request's border and
                                        // circle.
                                        if (request.callback != null)
                                            request.callback.onComplete(success, request.url, bitmap, drawable);
                                    }
                                }
                                while (true) {
                                    boolean removed = false;
                                    for (ImageLoadRequest request : pendingRequests) {
                                        if (pBasics.isEquals(url, request.url)) {
                                            pendingRequests.remove(request);
                                            removed = true;
                                            break;
                                        }
                                    }
                                    if (!removed) break;
                                }
                                requestLock.release();
                            } catch (Exception e) {
                                if (psCommon.INSTANCE.isExtendedLog()) e.printStackTrace();
                                requestLock.release();
                            }
                        }
                    });
                }
            });

            thread.setPriority(Thread.NORM_PRIORITY);
            thread.start();
        }
    }

    /**
     * Result of ImageWebDownloader; loadedImage is null whenever success is false.
     */
    public interface IImageWebDownloaderCallback {
        void onComplete(boolean success, Bitmap loadedImage);
    }

    /**
     * Image may be null to fetch and decode without showing; border above 0 selects a region
     * drawable only when image is set.
     */
    public static class ImageWebDownloaderParams {
        public android.widget.ImageView image;
        public String url;
        public int border;
    }

    /**
     * doInBackground checks the tag and downloads on a background thread, and onPostExecute
     * decodes and applies the image on the main thread; the callback must be set before execute
     * for the result to be reported.
     */
    public static class ImageWebDownloader extends AsyncTask<ImageWebDownloaderParams, String, Boolean> {
        /**
         * Stored by doInBackground so onPostExecute reads the same request.
         */
        public ImageWebDownloaderParams params;
        public IImageWebDownloaderCallback callback;
        /**
         * Path returned by the downloader, null when the download failed.
         */
        public String imagePath;

        public ImageWebDownloader() {
        }

        public void setCallback(IImageWebDownloaderCallback callback) {
            this.callback = callback;
        }

        @Override
        public Boolean doInBackground(ImageWebDownloaderParams... paramas) {
            // Only the first parameter is used; an empty call throws
            // ArrayIndexOutOfBoundsException.
            params = paramas[0];

            if (params.image != null) {
                // A view re-tagged to another URL skips the download, and onPostExecute then
                // reports failure.
                if (!pBasics.isEquals(params.url, (String) params.image.getTag()))
                    return false;
            }

            imagePath = pImageDir.getImageForUrl(params.url);

            imagePath = pDownloader.LargeDownloadFromUrl(params.url, imagePath, null, 0);

            if (imagePath != null)
                return true;
            else
                return false;
        }

        @Override
        public void onPostExecute(Boolean result) {
            // The decode happens here, on the main thread, not in the background.
            if (result) {
                if (params.image != null) {
                    Bitmap bitmap = null;
                    try {
                        if (pBasics.isNotNullAndEmpty(imagePath) && (new File(imagePath)).exists()) {
                            bitmap = pImage.getImageFromFile(imagePath);
                        }
                    } catch (Exception e) {
                        bitmap = null;
                    }

                    if (bitmap != null) {
                        try {
                            if (params.image != null) {
                                // Re-checked after the download: a stale view keeps its image, yet
                                // the callback below still gets success and the bitmap.
                                if (pBasics.isEquals(params.url, (String) params.image.getTag())) {
                                    if (params.border > 0) {
                                        BitmapDrawable bdrawable = new BitmapDrawable(psCommon.INSTANCE.getContextMain().getResources(), bitmap);
                                        BitmapSubsetDrawable drawableWithBorder = UiHelpersKt.getDrawableRegion(bdrawable, params.border);
                                        params.image.setImageDrawable(drawableWithBorder);
                                    } else
                                        params.image.setImageBitmap(bitmap);

                                }
                            }

                            if (callback != null)
                                callback.onComplete(true, bitmap);
                        } catch (Exception e) {
                            if (callback != null)
                                callback.onComplete(false, null);
                        }
                    } else {
                        if (callback != null)
                            callback.onComplete(false, null);
                    }
                } else {
                    // Without a view the decoded bitmap only goes to the callback, and border is
                    // not applied.
                    try {
                        if (pBasics.isNotNullAndEmpty(imagePath) && (new File(imagePath)).exists()) {
                            Bitmap bitmap = pImage.getImageFromFile(imagePath);

                            if (callback != null)
                                callback.onComplete(true, bitmap);
                        } else {
                            if (callback != null)
                                callback.onComplete(false, null);
                        }
                    } catch (Exception e) {
                        if (callback != null)
                            callback.onComplete(false, null);
                    }
                }
            } else {
                // Covers a stale tag and a failed download alike.
                if (callback != null)
                    callback.onComplete(false, null);
            }
        }
    }
}
