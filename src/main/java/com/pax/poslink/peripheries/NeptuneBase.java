/*
 * Resolves the ClassLoader from which PAX peripheral (DAL) classes are loaded, and caches it in a
 * static field. loadDex first asks an installed Neptune Diamond service, then Neptune Lite, for a
 * DAL object by reflection, and reuses that object's loader. Failing both, it uses the thread
 * context loader if that loader can already see DALProxy. Otherwise it extracts a bundled
 * POSLinkCore.dex into app storage and wraps it in a DexClassLoader. A null result is not cached,
 * so a later call tries again.
 */
package com.pax.poslink.peripheries;

import android.content.Context;

import com.pax.poslink.internal.ResourceExtractor;
import com.pax.poslink.util.LogStaticWrapper;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;

public class NeptuneBase {
    private static ClassLoader cachedClassLoader;

    /**
     * Synchronized so concurrent first calls build only one loader. A null context returns null
     * without caching anything. Once a loader is cached, the context argument is ignored.
     */
    public static synchronized ClassLoader loadDex(Context context) throws Exception {
        if (cachedClassLoader != null) {
            return cachedClassLoader;
        }
        if (context == null) {
            return null;
        }
        cachedClassLoader = resolveClassLoader(context);
        return cachedClassLoader;
    }

    /**
     * Returns true once loadDex has cached a non-null loader.
     */
    public static boolean isAlreadyLoad() {
        return cachedClassLoader != null;
    }

    private synchronized static ClassLoader resolveClassLoader(Context context) {
        Context appContext = context.getApplicationContext();
        Object dal = findDal(appContext);
        if (dal != null) {
            // Put on the same ClassLoader as the dal
            return dal.getClass().getClassLoader();
        }

        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            LogStaticWrapper.getLog().v("Start init peripheries");
            try {
                // Used only as a probe: if DALProxy is visible, this loader already holds the
                // peripheral classes; if not, a loader over the bundled dex is built.
                loader.loadClass("com.pax.dal.impl.DALProxy");
            } catch (ClassNotFoundException e) {
                loader = createDexClassLoader(appContext);
            }
            return loader;
        } catch (Exception e) {
            LogStaticWrapper.getLog().exceptionLog(e);
            return null;
        }
    }

    /**
     * Finds the DAL of an installed Neptune service (NeptuneDiamondUser or NeptuneLiteUser).
     */
    private static Object findDal(Context context) {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        Object dal = loadNeptuneDiamondDal(context, loader);
        if (dal != null) {
            return dal;
        }

        dal = loadNeptuneLiteDal(context, loader);
        if (dal != null) {
            return dal;
        }

        return null;
    }

    private static Object loadNeptuneDiamondDal(Context context, ClassLoader loader) {
        try {
            Class<?> NeptuneDiamondUser = loader.loadClass("com.pax.neptune.diamond.api.NeptuneDiamondUser");
            // getInstance is static, hence invoke(null). Any reflective failure, including the
            // service class being absent, returns null so findDal moves on to Neptune Lite.
            Object neptuneDiamondUser = NeptuneDiamondUser.getMethod("getInstance").invoke(null);
            Method method = NeptuneDiamondUser.getMethod("getDal", Context.class);
            LogStaticWrapper.getLog().v("Load NeptuneDiamond success");
            return method.invoke(neptuneDiamondUser, context);
        } catch (Exception e) {
            return null;
        }
    }

    private static Object loadNeptuneLiteDal(Context context, ClassLoader loader) {
        try {
            Class<?> NeptuneLiteUser = loader.loadClass("com.pax.neptunelite.api.NeptuneLiteUser");
            Object neptuneLiteUser = NeptuneLiteUser.getMethod("getInstance").invoke(null);
            Method getDalMethod = NeptuneLiteUser.getMethod("getDal", Context.class);
            LogStaticWrapper.getLog().v("Load NeptuneLite success");
            return getDalMethod.invoke(neptuneLiteUser, context);
        } catch (Exception e) {
            return null;
        }
    }

    private static ClassLoader createDexClassLoader(Context context) throws IOException {
        ClassLoader parent = context.getClassLoader();
        String dexName = "POSLinkCore.dex";

        // Extraction runs when any of the three expected files, the dex and two .so libraries, is
        // missing.
        if (!hasResourceFiles(context)) {
            LogStaticWrapper.getLog().v("Unzipping Peripheries Resource Files");
            ResourceExtractor.extract(getResourceDir(context), dexName);
        }

        LogStaticWrapper.getLog().v("Loading Peripheries DEX Files");
        /* 载入dex文件 */
        File dexOutputDir = context.getDir("dex", 0);
        String dexPath = getResourceDir(context) + dexName;
        String libraryPath = context.getApplicationInfo().nativeLibraryDir;
        ClassLoader dexClassLoader = new DexClassLoader(dexPath, dexOutputDir.getAbsolutePath(), libraryPath, parent);
        // The extracted dex is removed after the loader is constructed. hasResourceFiles then
        // reports it missing, so the next call here extracts again.
        File file = new File(getResourceDir(context) + dexName);
        if (file.exists()) {
            file.delete();
        }

        return dexClassLoader;
    }


    private static boolean hasResourceFiles(Context context) {
        String dexDirPath = getResourceDir(context);
        File dexFile = new File(dexDirPath + "POSLinkCore.dex");
        File lightSo = new File(dexDirPath + "libDCL.so");
        File barcodeSo = new File(dexDirPath + "libIGLBarDecoder.so");

        return dexFile.exists() && lightSo.exists() && barcodeSo.exists();
    }

    private static String getResourceDir(Context context) {
        // No separator is placed before "Pax", so a files dir of /x/files gives /x/filesPax/.
        return context.getFilesDir().getAbsolutePath() + "Pax" + File.separator;
    }
}
