/*
 * Static relay between screens that own camera, gallery, barcode and file-explorer flows and code
 * that wants to start them or receive their results. A screen registers a listener with a setter,
 * and callers then use the static methods of the same names. Those methods forward to the
 * currently stored listener and do nothing when none is set. FileExplorerActivityBack is the only
 * forwarder that lets a listener's exception reach the caller; the others discard such exceptions.
 */
package com.selvorix.base.common;

import android.graphics.Bitmap;

public class pPipes {
    public interface OnActivityBarcodeBack { void TakeBarcode(); }
    public interface OnActivityBack { void TakePhoto(pEnum.imageSize ImageSize);  void GetGalleryPicture(pEnum.imageSize ImageSize); }
    public interface OnFileExplorerActivityBack { void ActivityBack(int requestCode, String path, String filename, String extension); }
    public interface OnBarcodeReaded { void BarcodeReaded(String barcode); }
    public interface OnPictureTaken { void PictureTaken(Bitmap bitmap); void RouteToCamera(); }

    /**
     * One static slot per hook. A setter overwrites the slot, and passing null clears it.
     */
    public static OnFileExplorerActivityBack fileExplorerActivityBack = null;
    public static OnActivityBack activityBack = null;
    public static OnActivityBarcodeBack activityBarcodeBack = null;
    public static OnBarcodeReaded barcodeReaded = null;
    public static OnPictureTaken pictureTaken = null;

    public static void setOnActivityBack(OnActivityBack on) { activityBack = on; }
    public static void setOnActivityBarcodeBack(OnActivityBarcodeBack on) { activityBarcodeBack = on; }
    public static void setOnBarcodeReaded(OnBarcodeReaded on) { barcodeReaded = on; }
    public static void setOnFileExplorerActivityBack(OnFileExplorerActivityBack on) { fileExplorerActivityBack = on; }
    public static void setOnPictureTaken(OnPictureTaken on) { pictureTaken = on; }

    public static void TakePhoto(pEnum.imageSize ImageSize) {
        if (activityBack != null) {
            try {
                activityBack.TakePhoto(ImageSize);
            } catch (Exception ignored) { }
        }
    }

    public static void GetGalleryPicture(pEnum.imageSize ImageSize) {
        if (activityBack != null) {
            try {
                activityBack.GetGalleryPicture(ImageSize);
            } catch (Exception ignored) { }
        }
    }

    public static void TakeBarcode() {
        if (activityBarcodeBack != null) {
            try {
                activityBarcodeBack.TakeBarcode();
            } catch (Exception ignored) { }
        }
    }

    /**
     * Delivers a bitmap to the same pictureTaken listener that RouteToCamera uses.
     */
    public static void SetPicture(Bitmap curr) {
        if (pictureTaken != null) {
            try {
                pictureTaken.PictureTaken(curr);
            } catch (Exception ignored) { }
        }

    }

    public static void RouteToCamera() {
        if (pictureTaken != null) {
            try {
                pictureTaken.RouteToCamera();
            } catch (Exception ignored) { }
        }
    }

    public static void SetBarcode(String barcode) {
        if (barcodeReaded != null) {
            try {
                barcodeReaded.BarcodeReaded(barcode);
            } catch (Exception ignored) { }
        }

    }

    /**
     * The only forwarder without a try/catch, so an exception from the listener propagates to the
     * caller.
     */
    public static void FileExplorerActivityBack(int requestCode, String path, String filename, String extension) {
        if (fileExplorerActivityBack != null) {
            fileExplorerActivityBack.ActivityBack(requestCode, path, filename, extension);
        }
    }
}
