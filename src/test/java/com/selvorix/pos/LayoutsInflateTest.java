/*
 * Checks that every layout file the app itself ships can be inflated. It finds the app's layout
 * folder on disk and collects the file names without ".xml", then walks the fields of R.layout and
 * inflates each one that matches a file. Each failure is recorded with its deepest cause, and any
 * file name with no R.layout field counts as a failure too. One final assertion reports them all.
 */
package com.selvorix.pos;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import static org.junit.Assert.assertTrue;

/**
 * Every layout of src/main/res/layout inflates through the generated R, on the app's theme, under the manifest's
 * application. R.layout also holds the AARs' layouts, which their own code inflates: only the app's files are tried.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsInflateTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.FPOSMAINTHEME);
        LayoutInflater inflater = LayoutInflater.from(context);
        TreeSet<String> appLayouts = new TreeSet<>();
        File dir = new File(System.getProperty("user.dir")).getAbsoluteFile();
        // The working directory may be the module or a folder above it, so the search climbs
        // parents until it finds the layout folder.
        while (!new File(dir, "src/main/res/layout").isDirectory()) {
            dir = dir.getParentFile();
        }
        for (String file : new File(dir, "src/main/res/layout").list()) {
            appLayouts.add(file.replaceFirst("\\.xml$", ""));
        }
        assertTrue("no layouts in src/main/res/layout", !appLayouts.isEmpty());
        List<String> failures = new ArrayList<>();
        for (Field field : R.layout.class.getFields()) {
            // remove() keeps the test to the app's own files. Whatever stays in the set afterwards
            // has no R field, and those names are reported below.
            if (appLayouts.remove(field.getName())) {
                try {
                    // attached to a parent, so that <merge> roots inflate too
                    inflater.inflate(field.getInt(null), new FrameLayout(context), true);
                } catch (Throwable e) {
                    Throwable cause = e;
                    // Follows the chain to its innermost cause, stopping at a throwable that names
                    // itself as its cause. For example, an InflateException wrapping the real
                    // error gives "name: message <- real error".
                    while (cause.getCause() != null && cause.getCause() != cause) {
                        cause = cause.getCause();
                    }
                    failures.add(field.getName() + ": " + e.getMessage() + (cause != e ? " <- " + cause : ""));
                }
            }
        }
        for (String name : appLayouts) {
            failures.add(name + ": not in R.layout");
        }
        // Failures are collected instead of failing fast, so a single run lists every broken
        // layout.
        assertTrue(failures.size() + " layouts do not inflate:\n" + String.join("\n", failures), failures.isEmpty());
    }
}
