/*
 * Opens an Android asset at folder + subfolder + fileName, joined with no separator added, so any
 * slashes must already be in the parts.
 */
package com.selvorix.pos.commons.persistence;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

public final class AssetPathOpener {
    public static InputStream openAsset(String folder, String subfolder, String fileName, AssetManager assetManager) throws IOException {
        return assetManager.open(new StringBuilder(folder).append(subfolder).append(fileName).toString());
    }
}
