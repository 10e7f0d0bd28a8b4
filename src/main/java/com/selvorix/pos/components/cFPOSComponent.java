/*
 * Screen queries used for layout choices. isDisplayPortrait prefers the orientation cached in
 * psCommon and otherwise reads the context configuration, while isXLarge tests the screen-size
 * bits. isHoneycomb returns true unconditionally.
 */
package com.selvorix.pos.components;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Display;
import android.view.WindowManager;

import com.selvorix.base.common.psCommon;
import com.selvorix.pos.cMainObject;

public class cFPOSComponent {

    public cFPOSComponent() {

    }

	public static Boolean isHoneycomb() {
		return true;
	}

	public Boolean isDisplayPortrait() {

        // A cached non-null value wins; the configuration is read only when nothing is stored.
        if (psCommon.INSTANCE.getLAST_ORIENTATION_PORTRAIT() != null) {
            return psCommon.INSTANCE.getLAST_ORIENTATION_PORTRAIT();
        } else {
            final WindowManager wm = ((WindowManager) cMainObject.INSTANCE.getContext().getSystemService(Context.WINDOW_SERVICE));
            final Display display = wm.getDefaultDisplay();
            int orientation = cMainObject.INSTANCE.getContext().getResources().getConfiguration().orientation;
            // An undefined orientation falls back to the display size and returns true when the
            // width exceeds the height. Square counts as portrait, and any unrecognised value
            // reaches the final false.
            if (orientation == Configuration.ORIENTATION_UNDEFINED) {
                if (display.getWidth() > display.getHeight()) {
                    return true;
                } else {
                    return false;
                }
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                return false;
            } else if ((orientation == Configuration.ORIENTATION_PORTRAIT) || (orientation == Configuration.ORIENTATION_SQUARE)) {
                return true;
            }
        }
        return false;
	}

	public Boolean isXLarge() {
		// Masking keeps only the size-class bits of screenLayout.
		final int screenSize = cMainObject.INSTANCE.getContext().getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;

		if(screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE)
			return true;
		return false;
	}

}
