// Stand-in for cameraview-ex (com.priyankvasa.android, not served here): only the members the POS calls.
package com.priyankvasa.android.cameraviewex;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The camera preview view. The camera is a device: this stand-in only keeps whether the preview runs. */
public class CameraView extends FrameLayout {
    private boolean cameraOpened;

    public CameraView(Context context) {
        super(context);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        cameraOpened = true;
    }

    public void stop() {
        cameraOpened = false;
    }

    public boolean isCameraOpened() {
        return cameraOpened;
    }
}
