/*
 * Shows the live camera image on this surface. The constructor registers the view as its own
 * holder callback, so the preview starts when the surface appears, restarts when the surface
 * changes, and stops when it goes away. The camera is passed in and is never opened or released
 * here.
 */
package com.selvorix.base.components;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.selvorix.base.common.psCommon;

import java.io.IOException;

/**
 * Surface that shows what the camera sees while a picture is being taken.
 */
@SuppressWarnings("deprecation")
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private final Camera camera;

    public CameraPreview(Context context, Camera camera) {
        super(context);
        this.camera = camera;
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // The preview display must be set before startPreview. Failures are printed only when
            // extended logging is on, and the surface stays blank.
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            if (psCommon.isExtendedLog()) e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (holder.getSurface() == null) return;
        try {
            // The preview is stopped, pointed at the holder again and restarted, so it follows the
            // surface's new size or format.
            camera.stopPreview();
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            if (psCommon.isExtendedLog()) e.printStackTrace();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        try {
            camera.stopPreview();
        } catch (RuntimeException ignored) {
        }
    }
}
