/*
 * Finds storage locations on the device and keeps the results in companion state. getStorageSet
 * gathers candidate roots from a table file, from the output of the mount command (through
 * externalMounts) and from the primary external storage directory. getStoredFile searches those
 * roots for a file under a siodroid folder and remembers the first root that holds one.
 * getExternalStoragePath checks the storage state and writes a probe file before it returns the
 * app's external files folder, and it caches that answer even when it is null.
 * getExternalStoragePath and getInternalStoragePath both need CommonVariables.mainContext to be
 * set first.
 */
package com.selvorix.components.core

import android.os.Environment
import android.os.StatFs
import com.selvorix.base.common.FileUtils
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileWriter
import java.io.IOException
import java.io.InputStreamReader
import java.util.Locale
import java.util.regex.Pattern

class ExternalStorage {
    companion object {
        private var foundStorageRoot: String? = null

        @JvmStatic
        private fun parseVoldLine(line: String?): HashSet<String>? {
            if (line == null) return null;
            if (line.isEmpty()) return null;
            if (line.startsWith("#")) return null;
            val columns = HashSet<String>();
            val patron = Pattern.compile("/dev/block/vold.*?(/mnt/.+?) vfat .*");
            val expreg = patron.matcher(line);
            if (expreg.find()) {
                columns.add(expreg.group(1));
            }
            return columns;
        }

        /**
         * Returns null for a null, empty or comment line, and otherwise a set with at most one
         * /mnt/ path. The first pattern needs the path followed by spaces and then auto or a
         * number column: "dev_mount sdcard /mnt/sdcard auto /devices/x" gives /mnt/sdcard. The
         * looser second pattern, from /mnt/ to the next space, is used only when the first finds
         * nothing, so a line without /mnt/ yields an empty set.
         */
        @JvmStatic
        private fun parseMountLine(line: String?): HashSet<String>? {
            if (line == null) return null;
            if (line.isEmpty()) return null;
            if (line.startsWith("#")) return null;
            val columns = HashSet<String>();
            val pattern1 = Pattern.compile("(/mnt/[^ ]+?)((?=[ ]+auto[ ]+)|(?=[ ]+(\\d*[ ]+)))");
            val pattern2 = Pattern.compile("(/mnt/.+?)[ ]+");
            var expreg = pattern1.matcher(line);
            val check1 = expreg.find();
            if (check1) {
                columns.add(expreg.group(1));
            }
            expreg = pattern2.matcher(line);
            val check2 = expreg.find();
            if (!check1 && check2) {
                columns.add(expreg.group(1));
            }
            return columns;
        }

        /**
         * Computed again on each read, so every access starts a new mount process.
         */
        @JvmStatic
        val externalMounts: HashSet<String>
            get() {
                val out = HashSet<String>();
                var s = "";
                try {
                    val vproc = ProcessBuilder()
                        .command("mount")
                        .redirectErrorStream(true)
                        .start();

                    val `in` = vproc.inputStream;
                    val re = ByteArray(1024);
                    var count: Int
                    while (`in`.read(re).also { count = it } != -1) {
                        s += String(re, 0, count, Charsets.UTF_8);
                    }
                    `in`.close();
                    // Waited for only after the output is read to its end, so a full pipe cannot
                    // block the command.
                    vproc.waitFor();
                } catch (e: java.lang.Exception) {
                    // A failed command is only logged, and whatever text was read is still parsed;
                    // with no text the result is empty.
                    if (CommonVariables.isExtendedLog) e.printStackTrace();
                }

                // A line is kept when it does not mention asec in any case and names vold, then
                // one of the listed filesystems, then rw. From that line, each token that starts
                // with / is added unless it contains vold. For example, "/dev/block/vold/179:1
                // /mnt/sdcard vfat rw,dirsync 0 0" adds only /mnt/sdcard.
                for (line in s.split("\n").dropLastWhile { it.isEmpty() }
                    .toTypedArray()) {
                    val check1 = line.lowercase(Locale.US).contains("asec");
                    val check2 = Regex("(?i).*vold.*(vfat|ntfs|exfat|fat32|ext3|ext4).*rw.*").matches(line);
                    if ((!check1) && (check2)) {
                        val parts = line.split(" ").dropLastWhile { it.isEmpty() }
                            .toTypedArray()

                        for (host in parts) {
                            if (host.startsWith("/")) {
                                if (host.lowercase(Locale.US).contains("vold")) {
                                    continue;
                                }

                                out.add(host);
                            }
                        }
                    }
                }

                return out;
            }

        /**
         * After the first call the cached answer is returned, even a cached null, so later changes
         * to the mount state are not seen.
         */
        @JvmStatic
        @Suppress("DEPRECATION")
        fun getExternalStoragePath(): String? {
            if (externalPathCached) {
                return cachedExternalPath
            }

            var mExternalStorageAvailable = false
            var mExternalStorageWriteable = false
            val state = Environment.getExternalStorageState()

            if (Environment.MEDIA_MOUNTED == state) {
                mExternalStorageAvailable = true
                mExternalStorageWriteable = true
            } else if (Environment.MEDIA_MOUNTED_READ_ONLY == state) {
                mExternalStorageAvailable = true
                mExternalStorageWriteable = false
            } else {
                mExternalStorageAvailable = false
                mExternalStorageWriteable = false
            }

            var mExternalWriteable = false
            val sdCard = Environment.getExternalStorageDirectory()
            val stat = StatFs(sdCard.absolutePath)
            val blockSize = stat.blockSize
            val availBlocks = stat.availableBlocks
            // The probe file is created and then deleted at the storage root to test real write
            // access. An IOException leaves mExternalWriteable false.
            val temporal: String = Environment.getExternalStorageDirectory()
                .absolutePath + "/siodroidtemporalfile"
            val fTemporal: File
            try {
                val testFile = FileWriter(temporal)
                testFile.close()
                fTemporal = File(temporal)
                fTemporal.delete()
                mExternalWriteable = true
            } catch (ex: IOException) {
                if (CommonVariables.isExtendedLog) ex.printStackTrace()
            }
            if (mExternalStorageWriteable && mExternalStorageAvailable && mExternalWriteable) {
                val mainContext = CommonVariables.mainContext
                val externalFilesDir = mainContext!!.getExternalFilesDir(null)
                // The app-specific directory from the context is preferred, and the fallback
                // builds a fixed path under the storage root. Both paths end with a slash, so
                // callers can append file names directly.
                if (externalFilesDir != null) {
                    cachedExternalPath = externalFilesDir.absolutePath + "/"
                } else {
                    val externalDir: File? = Environment.getExternalStorageDirectory()
                    cachedExternalPath = if (externalDir != null) externalDir.absolutePath + "/" +
                            "Android/data/factory.com/files/" else null
                }
                externalPathCached = true
                return cachedExternalPath
            } else {
                externalPathCached = true
                cachedExternalPath = null
                return null
            }
        }

        /**
         * Returns the app cache directory without a trailing slash. It throws if mainContext is
         * null.
         */
        @JvmStatic
        fun getInternalStoragePath(): String {
            val mainContext = CommonVariables.mainContext
            return mainContext!!.cacheDir.absolutePath
        }

        @JvmStatic
        fun getStorageSet(): HashSet<String> {
            var output = getStorageSet(File("/system/etc/vold.fstab"), true);
            output.addAll(getStorageSet(File("/proc/mounts"), false));

            // nos aseguramos de que dispongamos de al menos los datos que nos da getExternalStorageDirectory()
            if (output.isEmpty()) {
                output = HashSet()
                output.add(Environment.getExternalStorageDirectory().absolutePath)
            }

            return output
        }

        /**
         * Builds root + "/siodroid/" + theFile, for example /mnt/sdcard/siodroid/config.xml. Until
         * the first hit, every root is tried in set order. After the first hit, foundStorageRoot
         * fixes the root for all later calls, and a file missing there returns null without a new
         * search.
         */
        @JvmStatic
        fun getStoredFile(theFile: String): String? {
            if (foundStorageRoot != null) {
                var res = foundStorageRoot + "/siodroid/" + theFile
                if (FileUtils.fileExists(res)) {
                    return res;
                }
                return null;
            } else {
                val s = getStorageSet();
                for (root in s) {
                    var res = root + "/siodroid/" + theFile
                    if (FileUtils.fileExists(res)) {
                        foundStorageRoot = root
                        return res;
                    }
                }
            }
            return null;
        }

        /**
         * The result always holds /system/vendor and the primary external storage directory, even
         * when the file cannot be read. With stricted true, each line goes through parseMountLine.
         * With false, the line text is ignored and each line read adds the externalMounts set.
         */
        @JvmStatic
        fun getStorageSet(file: File, stricted: Boolean): HashSet<String> {
            val out = HashSet<String>();
            out.add("/system/vendor")
            var reader: BufferedReader? = null;
            try {
                reader = BufferedReader(InputStreamReader(FileInputStream(file)));
                // readLine() returns null at end of file, which ends the loop with an exception
                var line: String = reader.readLine();
                while (true) {
                    var columns = if (stricted) parseMountLine(line) else ExternalStorage.externalMounts
                    if (columns != null) out.addAll(columns)
                    line = reader.readLine()
                }

            } catch (e: Exception) {
                if (CommonVariables.isExtendedLog) e.printStackTrace();
            } finally {
                try {
                    reader!!.close();
                } catch (ex: Exception) {
                    if (CommonVariables.isExtendedLog) ex.printStackTrace()
                }
            }

            out.add(Environment.getExternalStorageDirectory().absolutePath)

            return out;
        }

        /**
         * Cache for getExternalStoragePath. externalPathCached becomes true once an answer is
         * stored, null or not, and nothing shown resets it.
         */
        private var cachedExternalPath: String? = null;
        private var externalPathCached = false;
    }
}
