package com.selvorix.pos;

import android.app.Application;
import android.content.res.XmlResourceParser;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Ignore;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import static org.junit.Assert.assertTrue;

/**
 * Every layout of the app's res/layout inflates on the app's theme. R.layout also holds the layouts of the AARs
 * (appcompat, material, zxing ...), which their own code inflates in its own themed contexts: the app's layouts are
 * the files of src/main/res/layout, and each of them must be in R.layout.
 */
@Ignore("until the pos core is in the build")
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LayoutsInflateTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContextThemeWrapper context = new ContextThemeWrapper(app, R.style.FPOSMAINTHEME);
        LayoutInflater inflater = LayoutInflater.from(context);
        TreeSet<String> appLayouts = appLayoutNames();
        assertTrue("no layouts in src/main/res/layout", !appLayouts.isEmpty());
        List<String> failures = new ArrayList<>();
        for (Field field : R.layout.class.getFields()) {
            if (!appLayouts.remove(field.getName())) {
                continue;
            }
            int id = field.getInt(null);
            try {
                if (isMerge(context, id)) {
                    inflater.inflate(id, new FrameLayout(context), true);
                } else {
                    inflater.inflate(id, new FrameLayout(context), false);
                }
            } catch (Throwable e) {
                Throwable cause = e;
                while (cause.getCause() != null && cause.getCause() != cause) {
                    cause = cause.getCause();
                }
                failures.add(field.getName() + ": " + e.getMessage() + (cause != e ? " <- " + cause : ""));
            }
        }
        for (String name : appLayouts) {
            failures.add(name + ": not in R.layout");
        }
        assertTrue(failures.size() + " layouts do not inflate:\n" + String.join("\n", failures), failures.isEmpty());
    }

    private static boolean isMerge(ContextThemeWrapper context, int id) throws Exception {
        try (XmlResourceParser parser = context.getResources().getLayout(id)) {
            int type;
            while ((type = parser.next()) != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
                // up to the root element
            }
            return type == XmlPullParser.START_TAG && "merge".equals(parser.getName());
        }
    }

    /** The names of the files in src/main/res/layout, found from the working directory up (Maven runs in app/). */
    private static TreeSet<String> appLayoutNames() {
        TreeSet<String> names = new TreeSet<>();
        for (File dir = new File(System.getProperty("user.dir")).getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
            File layouts = new File(dir, "src/main/res/layout");
            String[] files = layouts.list();
            if (files != null) {
                for (String file : files) {
                    if (file.endsWith(".xml")) {
                        names.add(file.substring(0, file.length() - 4));
                    }
                }
                break;
            }
        }
        return names;
    }
}
